/*
 * Binder interface for one generic call that passes a method name and an optional Bundle and
 * returns an optional Bundle. Stub receives the call and hands it to call; Proxy sends it and
 * waits for the reply. Each Bundle travels as an int flag, 1 when present and 0 when null,
 * followed by its contents, and both sides read it back in that order.
 */
package cn.garmevio.jane.pagepuzzle.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SaveBitmapClient extends IInterface {

    Bundle call(String method, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements SaveBitmapClient {

        /**
         * Proxy writes this token and Stub enforces it, so both ends must use this exact value.
         */
        private static final String DESCRIPTOR = "IClient";

        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in the same process comes back as the local object and any other as a Proxy;
         * null gives null.
         */
        public static SaveBitmapClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);

            if (iface != null && iface instanceof SaveBitmapClient) {
                return (SaveBitmapClient) iface;
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_call:
                    data.enforceInterface(DESCRIPTOR);
                    String method = data.readString();
                    Bundle bundle = null;
                    // The flag Proxy wrote says whether a Bundle follows, so a null argument
                    // arrives as null.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    bundle = this.call(method, bundle);

                    reply.writeNoException();

                    if (bundle != null) {
                        reply.writeInt(1);
                        // Flag 1 is the return-value write flag, because this Bundle is written as
                        // a reply.
                        bundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements SaveBitmapClient {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bundle call(String method, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(method);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_call, _data, _reply, 0);
                    _reply.readException();

                    // The reply's flag decides whether a Bundle follows; the caller's bundle
                    // variable is reused to hold the result.
                    if (_reply.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        bundle = null;
                    }

                    return bundle;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
