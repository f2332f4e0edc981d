/*
 * Defines a binder interface for querying and dismissing the keyguard. It has a service-side Stub
 * that decodes transactions, a client-side Proxy that encodes them, and a DefaultImpl that answers
 * false. A Proxy call writes the interface token into a pooled Parcel and sends it over mRemote
 * with a numeric code. The Stub's onTransact checks the token, runs the matching method, and
 * writes an exception marker followed by a 1/0 int for boolean results. The codes in onTransact
 * and the TRANSACTION constants must stay in step, and both sides must write and read fields in
 * the same order.
 */
package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWindowManager extends IInterface {

    boolean inKeyguardRestrictedInputMode() throws RemoteException;
    boolean isKeyguardLocked() throws RemoteException;
    boolean isKeyguardSecure() throws RemoteException;

    void dismissKeyguard() throws RemoteException;

    /**
     * Base for the service side: subclasses supply the four methods, and the binder runtime routes
     * incoming calls through onTransact.
     */
    static abstract class Stub extends Binder implements IWindowManager {
        public Stub() {
            // Registering this object under the descriptor lets a same-process queryLocalInterface
            // lookup get this instance back instead of a Proxy.
            this.attachInterface(this, "android.view.IWindowManager");
        }

        /**
         * Returns the fallback the Proxy uses when a transaction is not handled; it is whatever is
         * stored in Proxy.sDefaultImpl and may be null.
         */
        public static IWindowManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays true for the codes handled here; unknown codes take the Binder result from the
            // default branch.
            boolean retVal = true;
            switch (code) {
                // Answers the standard interface query with the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.view.IWindowManager");
                    break;
                }
                case 1: {
                    // Rejects data that does not start with the matching interface token, so each
                    // case checks it before doing anything else.
                    data.enforceInterface("android.view.IWindowManager");
                    this.dismissKeyguard();
                    // Only the no-exception marker is written and no value follows, matching the
                    // Proxy, which only calls readException.
                    reply.writeNoException();
                    break;
                }
                case 2: {
                    data.enforceInterface("android.view.IWindowManager");
                    // Booleans travel as ints, with true as 1 and false as 0; the Proxy turns any
                    // non-zero value back into true.
                    int result = this.isKeyguardLocked() ? 1 : 0;
                    // The exception marker must come before the value because the Proxy reads it
                    // first.
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 3: {
                    data.enforceInterface("android.view.IWindowManager");
                    int result = this.isKeyguardSecure() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 4: {
                    data.enforceInterface("android.view.IWindowManager");
                    int result = this.inKeyguardRestrictedInputMode() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                default: {
                    // Hands every other code to Binder, which handles its own built-in
                    // transactions and returns false for codes it does not know.
                    retVal = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return retVal;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: each method encodes a call into a Parcel and sends it through mRemote,
         * which must be assigned before use because no constructor sets it.
         */
        public static class Proxy implements IWindowManager {

            public IBinder mRemote;
            /**
             * Shared fallback for every Proxy, read through Stub.getDefaultImpl.
             */
            public static IWindowManager sDefaultImpl;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean inKeyguardRestrictedInputMode() throws android.os.RemoteException {
                // Both parcels come from the pool and go back in the finally block, even when
                // transact throws or the fallback branch returns early.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_inKeyguardRestrictedInputMode, _data, _reply, 0);
                    // When transact reports false and a fallback exists, the answer comes from the
                    // fallback; with no fallback the code goes on to read the reply as usual.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().inKeyguardRestrictedInputMode();
                    }
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // value is read.
                    _reply.readException();
                    // Example: a reply int of 1 gives true, and 0 gives false.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isKeyguardLocked() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isKeyguardLocked, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isKeyguardLocked();
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isKeyguardSecure() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isKeyguardSecure, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isKeyguardSecure();
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void dismissKeyguard() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_dismissKeyguard, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback runs and the method returns at once, skipping readException
                        // on the unused reply.
                        getDefaultImpl().dismissKeyguard();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Must equal the string passed to enforceInterface and attachInterface, or the Stub
         * rejects Proxy calls.
         */
        private static final String DESCRIPTOR = "android.view.IWindowManager";
        /**
         * These values must equal the case labels in onTransact; for example, isKeyguardLocked is
         * sent as 2 and handled by case 2.
         */
        static final int TRANSACTION_dismissKeyguard = 1;
        static final int TRANSACTION_isKeyguardLocked = 2;
        static final int TRANSACTION_isKeyguardSecure = 3;
        static final int TRANSACTION_inKeyguardRestrictedInputMode = 4;
    }

    /**
     * Fallback that does nothing: every query answers false, dismissKeyguard has no effect, and
     * asBinder returns null because no binder backs it.
     */
    class DefaultImpl implements IWindowManager {

        @Override
        public boolean inKeyguardRestrictedInputMode() throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean isKeyguardLocked() throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean isKeyguardSecure() throws android.os.RemoteException {
            return false;
        }

        @Override
        public void dismissKeyguard() throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

}
