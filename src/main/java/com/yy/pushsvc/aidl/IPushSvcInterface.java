/*
 * Defines a binder interface with one call, setDispacthUnreadMsg, that hands an
 * IPushUnreadCallback to the other side. Stub is the receiving end: a service extends it, and
 * onTransact unpacks incoming parcels and calls the subclass's method. Proxy is the sending end:
 * it packs the call into a parcel and sends it one-way. asInterface picks between them, returning
 * the local object when the binder lives in the same process and a Proxy otherwise.
 */
package com.yy.pushsvc.aidl;

public interface IPushSvcInterface extends android.os.IInterface {

    public void setDispacthUnreadMsg(IPushUnreadCallback clb) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IPushSvcInterface {
        public static final String DESCRIPTOR = "com.yy.pushsvc.aidl.IPushSvcInterface";
        public static final int TRANSACTION_setDispacthUnreadMsg = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPushSvcInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPushSvcInterface))) {
                return ((IPushSvcInterface) iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setDispacthUnreadMsg: {
                    // enforceInterface checks the token written by the proxy's writeInterfaceToken
                    // and throws for a parcel meant for another interface; reads must follow the
                    // proxy's write order.
                    data.enforceInterface(DESCRIPTOR);
                    IPushUnreadCallback clb;
                    // The callback arrives as a raw binder and is wrapped back into an
                    // IPushUnreadCallback; a null binder gives a null callback. Nothing is written
                    // to reply because the call is one-way.
                    clb = IPushUnreadCallback.Stub.asInterface(data.readStrongBinder());
                    this.setDispacthUnreadMsg(clb);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IPushSvcInterface {
            public android.os.IBinder mRemote;


            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void setDispacthUnreadMsg(IPushUnreadCallback clb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((clb != null)) ? (clb.asBinder()) : (null)));
                    // FLAG_ONEWAY with a null reply parcel: transact returns without waiting for
                    // the service, so exceptions thrown on the remote side never reach this
                    // caller.
                    mRemote.transact(Stub.TRANSACTION_setDispacthUnreadMsg, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
