/*
 * Defines the binder interface the service side uses to reach back to the app: callback delivers a
 * PushUnreadMsg one-way, and isActivityFrontGround asks synchronously whether an activity is in
 * front. Stub decodes incoming parcels in onTransact and calls its subclass; Proxy encodes calls
 * on the caller's side; asInterface returns the local object in-process or a Proxy across
 * processes. Each Proxy method and its onTransact case must write and read values in the same
 * order, since the parcel carries no field names.
 */
package com.yy.pushsvc.aidl;

public interface IPushUnreadCallback extends android.os.IInterface {

    public void callback(PushUnreadMsg msg) throws android.os.RemoteException;

    public boolean isActivityFrontGround() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IPushUnreadCallback {
        public static final String DESCRIPTOR = "com.yy.pushsvc.aidl.IPushUnreadCallback";
        public static final int TRANSACTION_callback = 1;
        public static final int TRANSACTION_isActivityFrontGround = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }


        public static IPushUnreadCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPushUnreadCallback))) {
                return ((IPushUnreadCallback) iin);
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
                case TRANSACTION_callback: {
                    data.enforceInterface(DESCRIPTOR);
                    PushUnreadMsg msg;
                    // A leading int marks presence: 0 means the proxy sent null, any other value
                    // means a PushUnreadMsg follows and is rebuilt by its CREATOR.
                    if ((0 != data.readInt())) {
                        msg = PushUnreadMsg.CREATOR.createFromParcel(data);
                    } else {
                        msg = null;
                    }
                    this.callback(msg);
                    return true;
                }
                case TRANSACTION_isActivityFrontGround: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isActivityFrontGround();
                    // writeNoException goes first so the proxy's readException finds no error
                    // marker, then the boolean travels as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IPushUnreadCallback {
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

            public void callback(PushUnreadMsg msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a non-null msg is sent as int 1 followed by its own fields; null is
                    // sent as a lone int 0, matching the Stub's presence check.
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // One-way: the call returns at once and neither the receiver's work nor its
                    // exceptions are seen here.
                    mRemote.transact(Stub.TRANSACTION_callback, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public boolean isActivityFrontGround() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the reply parcel.
                    mRemote.transact(Stub.TRANSACTION_isActivityFrontGround, _data, _reply, 0);
                    // readException rethrows any exception the remote side reported before the int
                    // is read; any nonzero int reads as true.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
