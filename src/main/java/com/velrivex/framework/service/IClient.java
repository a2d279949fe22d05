/*
 * Binder interface for service-to-client calls, written in the same shape as AIDL-generated code,
 * with a single method `request(name, Bundle)` that returns a Bundle. Stub is the receiving side:
 * onTransact unpacks a Parcel and calls `request`. Proxy is the sending side: it packs the
 * arguments and calls `transact`. asInterface picks between them. Both sides use the same wire
 * format: an interface token, the name string, and an int flag of 1 or 0 followed by the Bundle
 * when the flag is 1. The reply holds an exception header, then a flag and an optional Bundle in
 * the same way.
 */
package com.velrivex.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IClient extends IInterface
{
	abstract class Stub extends Binder implements IClient
	{
		/**
		 * Must match on both ends; `enforceInterface` throws SecurityException when an incoming
		 * token differs.
		 */
		private static final String DESCRIPTOR = "IClient";
		
		/**
		 * The only call code. IService uses the same value and is told apart only by its
		 * descriptor.
		 */
		static final int TRANSACTION_request = (IBinder.FIRST_CALL_TRANSACTION + 0);
		
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns the local Stub itself when the binder lives in this process, so calls are
		 * direct, and wraps a remote binder in a Proxy. Returns null for a null binder.
		 */
		public static IClient asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IClient)))
			{
				return ((IClient) iin);
			}
			return new Proxy(obj);
		}
		
		public IBinder asBinder()
		{
			return this;
		}
		
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// Answers interface-descriptor queries that the framework makes on any binder.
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
				// The presence flag must be read in the same order in which Proxy writes it, or
				// the name and Bundle would be misread.
				if ((data.readInt() != 0))
				{
					args = android.os.Bundle.CREATOR.createFromParcel(data);
				}
				android.os.Bundle result = this.request(name, args);
				// The header is written before the result so that `readException` on the proxy
				// side finds it first.
				reply.writeNoException();
				if ((result != null))
				{
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IClient
		{
			private IBinder remote;
			
			Proxy(IBinder remote)
			{
				this.remote = remote;
			}
			
			public IBinder asBinder()
			{
				return remote;
			}
			
			@Override
			public android.os.Bundle request(java.lang.String name, android.os.Bundle params) throws RemoteException
			{
				// Parcels come from a shared pool; the finally block returns both of them even
				// when `transact` or `readException` throws.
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
					// Flag 0 makes the call synchronous, so this thread blocks until the remote
					// `request` returns.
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
