/*
 * Base for a started and bound service that talks to one client through the IClient callback
 * binder. It accepts that binder either from the "clientStub" Messenger in a start intent or from
 * a "____setClientStub____" request. onBind returns `serviceStub`, which passes every other
 * command to the subclass's handleRequest. The `client` field is shared by both registration
 * routes and is cleared on unbind. callClient forwards requests to the client. shutdown notifies
 * the client, stops the service and kills its process.
 */
package com.velrivex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class BaseService extends Service
{
	private IClient client = null;
	
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * Final, so subclasses react to starts through onHandleCommand instead. Every start intent
	 * that carries a stub replaces `client` and calls onClientConnected, even when a client is
	 * already set.
	 */
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				Messenger msgStub = extras.getParcelable("clientStub");
				if (msgStub != null)
				{
					client = IClient.Stub.asInterface(msgStub.getBinder());
					onClientConnected();
				}
			}
		}
		int m = super.onStartCommand(intent, flags, startId);
		// Runs after the client is registered, so onHandleCommand can already reach it through
		// callClient.
		onHandleCommand(intent, flags, startId);
		return m;
	}
	
	public final void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}
	
	public abstract void onHandleCommand(Intent intent, int flags, int startId);
	
	public void onDestroy()
	{
		super.onDestroy();
	}

	public IBinder onBind(Intent intent)
	{
		return serviceStub;
	}
	
	public void onRebind(Intent intent)
	{
		System.out.println("onRebind");
		super.onRebind(intent);
	}
	
	/**
	 * Android calls this once every bound client has unbound; clearing `client` makes callClient
	 * and isClientBound report no client.
	 */
	public boolean onUnbind(Intent intent)
	{
		System.out.println("onUnbind");
		client = null;
		return super.onUnbind(intent);
	}
	
	/**
	 * Returns the client's reply, or null (and prints a failure line) when there is no client or
	 * the call throws RemoteException.
	 */
	public Bundle callClient(String name, Bundle params)
	{
		if (client != null)
		{
			try
			{
				return client.request(name, params);
			}
			catch (RemoteException ex)
			{
			}
		}
		System.out.println("call client fail");
		return null;
	}

	public boolean isClientBound()
	{
		return client != null;
	}
	
	public void shutdown()
	{
		// The client is told first so that it can unbind; this binder call blocks until the client
		// returns.
		callClient("____onStop____", null);
		stopSelf();
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public abstract Bundle handleRequest(String name, Bundle args);

	public abstract void onClientConnected();
	
	private IService.Stub serviceStub = new IService.Stub()
	{
		@Override
		public Bundle request(String name, Bundle params) throws RemoteException
		{
			if (name != null)
			{
				// the client registers its callback binder through this command
				if (name.equals("____setClientStub____"))
				{
					if (params != null)
					{
						try
						{
							Messenger msgStub = (Messenger) params.getParcelable("clientStub");
							if (msgStub != null)
							{
								// onClientConnected fires only when no client was set; a later
								// stub replaces the old one without calling onClientConnected
								// again.
								if (client == null)
								{
									client = IClient.Stub.asInterface(msgStub.getBinder());
									onClientConnected();
								}
								else
								{
									client = IClient.Stub.asInterface(msgStub.getBinder());
								}
							}
						}
						catch (Exception ex)
						{
						}
					}
				}
				else
				{
					return handleRequest(name, params);
				}
			}
			return null;
		}
	};
}
