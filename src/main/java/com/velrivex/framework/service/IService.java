/*
 * Binder interface for client-to-service calls, laid out exactly like IClient but using its own
 * descriptor, so one binder cannot be taken for the other. Stub.onTransact turns an incoming
 * Parcel back into name and Bundle and calls the service-side `request`. Proxy packs the same
 * fields, sends them with a blocking `transact`, and unpacks the reply Bundle. asInterface returns
 * the Stub directly within one process and a Proxy across processes.
 */
package com.velrivex.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IService extends IInterface
{
	abstract class Stub extends Binder implements IService
	{
		/**
		 * Checked on every incoming request; a caller that writes a different token gets
		 * SecurityException.
		 */
		private static final String DESCRIPTOR = "IService";
		
		static final int TRANSACTION_request = (IBinder.FIRST_CALL_TRANSACTION + 0);
		
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Null in, null out. A binder whose local interface is an IService is used as-is; any
		 * other binder is wrapped in a Proxy.
		 */
		public static IService asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IService)))
			{
				return ((IService) iin);
			}
			return new Proxy(obj);
		}
		
		public android.os.IBinder asBinder()
		{
			return this;
		}
		
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_request:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String name = data.readString();
				android.os.Bundle args = null;
				// Flag 0 means the caller passed a null Bundle, and `args` stays null for
				// `request`.
				if ((data.readInt() != 0))
				{
					args = android.os.Bundle.CREATOR.createFromParcel(data);
				}
				android.os.Bundle result = this.request(name, args);
				reply.writeNoException();
				if ((result != null))
				{
					reply.writeInt(1);
					// Writing with the return-value flag lets Parcelables in the Bundle release
					// resources that exist only for returning.
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}
				return true;
			}
			}
			// Codes other than the two handled here fall through to Binder.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IService
		{
			private IBinder remote;
			
			Proxy(android.os.IBinder remote)
			{
				this.remote = remote;
			}
			
			public android.os.IBinder asBinder()
			{
				return remote;
			}
			
			@Override
			public android.os.Bundle request(java.lang.String name, android.os.Bundle params) throws RemoteException
			{
				// Both Parcels are recycled in the finally block, so the result must be fully read
				// before it runs.
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				android.os.Bundle result;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(name);
					if ((params != null))
					{
						data.writeInt(1);
						params.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// A RemoteException here, for example when the service process has died,
					// propagates to the caller after the Parcels are recycled.
					remote.transact(Stub.TRANSACTION_request, data, reply, 0);
					reply.readException();
					if ((0 != reply.readInt()))
					{
						result = android.os.Bundle.CREATOR.createFromParcel(reply);
					}
					else
					{
						result = null;
					}
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}
	
	public android.os.Bundle request(java.lang.String name, android.os.Bundle params) throws RemoteException;
	
}
