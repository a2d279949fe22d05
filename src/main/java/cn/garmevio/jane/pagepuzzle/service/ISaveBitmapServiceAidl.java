/*
 * Binder interface with a single call, save, that sends one string to a service, possibly in
 * another process. Stub is the receiving side: onTransact unpacks the call and dispatches it to
 * save. Proxy is the sending side: it packs the string and blocks on transact until the reply
 * comes back.
 */
package cn.garmevio.jane.pagepuzzle.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISaveBitmapServiceAidl extends IInterface {

    void save(String saveInfo) throws RemoteException;

    abstract class Stub extends Binder implements ISaveBitmapServiceAidl {

        /**
         * Proxy writes this as the interface token and Stub checks it, so both sides must use the
         * same string.
         */
        private static final String DESCRIPTOR = "cn.garmevio.jane.pagepuzzle.service.ISaveBitmapServiceAidl";

        static final int TRANSACTION_save = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, which skips parceling;
         * otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static ISaveBitmapServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);

            if (iface != null && iface instanceof ISaveBitmapServiceAidl) {
                return (ISaveBitmapServiceAidl) iface;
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
                case TRANSACTION_save:
                    // enforceInterface throws if the caller's token differs from DESCRIPTOR; the
                    // string is then read in the order Proxy wrote it.
                    data.enforceInterface(DESCRIPTOR);
                    String saveInfo = data.readString();
                    this.save(saveInfo);

                    reply.writeNoException();

                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISaveBitmapServiceAidl {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void save(String saveInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveInfo);
                    // Flags 0 make this a two-way call, and readException rethrows any exception
                    // the remote side reported. Both parcels are recycled in finally, even when
                    // the call throws.
                    mRemote.transact(TRANSACTION_save, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

}
