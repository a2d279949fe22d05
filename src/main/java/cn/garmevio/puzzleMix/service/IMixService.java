/*
 * Defines a Binder IPC contract with one call, processMix(int, String), together with the Stub and
 * Proxy pair that carries it between processes. A client passes an IBinder to Stub.asInterface,
 * which returns the local object when the binder lives in the same process and otherwise wraps it
 * in a Proxy. The Proxy writes the descriptor token, the int and the string into a Parcel and
 * sends transaction 1. The service-side Stub.onTransact checks the token, reads the values in the
 * same order and calls processMix.
 */
package cn.garmevio.puzzleMix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMixService extends IInterface {

    void processMix(int type, String posters) throws RemoteException;

    abstract class Stub extends Binder implements IMixService {

        private static final String DESCRIPTOR = "cn.garmevio.puzzleMix.service.IMixService";
        /**
         * Transaction code shared by Proxy.processMix and the case 1 branch of onTransact, so both
         * sides must use the same value.
         */
        static final int TRANSACTION_mix = 1;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object for same-process callers, skipping Parcel marshalling.
            this.attachInterface(this, "cn.garmevio.puzzleMix.service.IMixService");
        }

        public static IMixService asInterface(IBinder binder) {
            IMixService service = null;

            // A null binder yields null rather than a Proxy.
            if (binder != null) {
                IInterface iInterface = binder.queryLocalInterface("cn.garmevio.puzzleMix.service.IMixService");
                if (iInterface != null && iInterface instanceof IMixService)
                    service = (IMixService) iInterface;
                else {
                    service = new Proxy(binder);
                }
            }
            return service;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                case 1:
                    // enforceInterface throws if the caller's token differs from the descriptor;
                    // the int then string read order must match the Proxy's write order.
                    data.enforceInterface("cn.garmevio.puzzleMix.service.IMixService");
                    int type = data.readInt();
                    String posters = data.readString();
                    processMix(type, posters);
                    reply.writeNoException();
                    break;
                // INTERFACE_TRANSACTION is the framework's descriptor query, answered with the
                // same descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString("cn.garmevio.puzzleMix.service.IMixService");
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }


        private static class Proxy implements IMixService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void processMix(int i, String s) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    data.writeString(s);
                    remote.transact(TRANSACTION_mix, data, reply, 0);
                    // readException rethrows on the caller side any exception the service reported
                    // in the reply.
                    reply.readException();
                } finally {
                    // Parcels from obtain() are pooled and are recycled in finally, so they are
                    // returned even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
