/*
 * Connects a client object to a service class so that each side can send the other a command name
 * plus a Bundle and get a Bundle back. The `service` field holds the service's IService interface
 * once the binding completes, and `clientStub` is the IClient binder that the service calls back
 * on. bindAndStart puts a Messenger wrapping `clientStub` into the intent extras, binds, then
 * starts the service. onServiceConnected hands the same stub over again through
 * "____setClientStub____". Subclasses answer service-to-client commands in handleRequest. The
 * `bound` flag is shared by stop and the "____onStop____" callback.
 */
package com.velrivex.framework.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class BaseClient
{
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected Context context;
	protected Class<?> serviceClass;
	/**
	 * Null until onServiceConnected runs, and set back to null by stop, by a lost connection or by
	 * "____onStop____"; call and isConnected depend only on this field.
	 */
	protected IService service;
	// true from bindService until the connection is unbound, so it is unbound only once
	private volatile boolean bound;
	
	public BaseClient(Context appContext, Class<?> cls)
	{
		context = appContext;
		serviceClass = cls;
	}

	/**
	 * Returns true only when bindService accepts the binding and startService names a component;
	 * returns false when context or serviceClass is null. A non-null extras Bundle is changed in
	 * place, because the client stub is added to it.
	 */
	public boolean bindAndStart(Bundle extras)
	{
		if (context != null && serviceClass != null)
		{
			Bundle bundle = extras;
			if (extras == null)
			{
				bundle = new Bundle();
			}
			Intent intent = new Intent(context, serviceClass);
			bundle.putParcelable("clientStub", new Messenger(clientStub));
			intent.putExtras(bundle);
			bound = true;
			if(context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
			{
				// Starting the service as well as binding it keeps it running after an unbind,
				// until stopService or stopSelf is called.
				ComponentName className = context.startService(intent);
				return className != null;
			}
		}
		return false;
	}
	
	public void stop()
	{
		if (context != null && serviceClass != null)
		{
			// Cleared before unbinding, so call returns null and isConnected reports false from
			// this point on.
			service = null;
			// The service's "____onStop____" may have unbound already; a second unbind throws.
			if (bound)
			{
				bound = false;
				context.unbindService(serviceConnection);
			}
			Intent intent = new Intent(context, serviceClass);
			// Needed because bindAndStart also started the service, and unbinding alone does not
			// stop a started service.
			context.stopService(intent);
		}
	}
	
	/**
	 * Makes a blocking binder call and returns the service's reply Bundle; returns null when not
	 * connected or when the call throws RemoteException.
	 */
	public Bundle call(String command, Bundle extras)
	{
		if (service != null)
		{
			try
			{
				return service.request(command, extras);
			}
			catch (RemoteException ex)
			{
				System.out.println("call service fail");
			}
		}
		return null;
	}
	
	public boolean isConnected()
	{
		return service != null;
	}
	
	protected abstract Bundle handleRequest(String command, Bundle args);
	
	protected abstract void onConnected();
	
	protected abstract void onDisconnected();

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder remoteService)
		{
			try
			{
				// Yields the service's own stub object when it runs in this process, and a Proxy
				// that marshals each call when it does not.
				service = IService.Stub.asInterface(remoteService);
				Bundle extras = new Bundle();
				extras.putParcelable("clientStub", new Messenger(clientStub));
				// Sends the callback binder through the bound interface as well as through the
				// start intent's extras. Any exception here is swallowed, and onConnected still
				// runs.
				service.request("____setClientStub____", extras);
			}
			catch (Exception ex)
			{
			}
			BaseClient.this.onConnected();
		}
		public void onServiceDisconnected(ComponentName name)
		{
			// Android calls this only when the connection is lost, for example when the service
			// process dies. It is not called for an unbind made by this client.
			service = null;
			BaseClient.this.onDisconnected();
		}
	};
	
	/**
	 * Incoming calls reach this stub on the thread that delivers the binder call, so handleRequest
	 * implementations may run off the main thread.
	 */
	private IClient.Stub clientStub = new IClient.Stub()
	{
		@Override
		public Bundle request(String name, Bundle params) throws RemoteException
		{
			// "____onStop____" is handled here and never reaches handleRequest; the service gets
			// null back for it.
			if (name != null && name.equals("____onStop____"))
			{
				if (bound)
				{
					bound = false;
					context.unbindService(serviceConnection);
				}
				service = null;
			}
			else
			{
				return handleRequest(name, params);
			}
			return null;
		}
	};
}
