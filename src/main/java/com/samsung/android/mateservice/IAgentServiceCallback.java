/*
 * Declares a single-method Binder callback interface with a stub for the receiving side and a
 * proxy for the calling side. asInterface returns the local implementation when in-process and
 * wraps a remote binder in a Proxy otherwise. Proxy.executeAction marshals the action int and an
 * optional Bundle, then waits for a reply Bundle. onTransact produces that reply by unmarshalling
 * in the same order and calling the implementation.
 */
package com.samsung.android.mateservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAgentServiceCallback extends IInterface {
    Bundle executeAction(int i, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IAgentServiceCallback {
        /**
         * Used whenever the binder belongs to another process; it holds only the IBinder and
         * forwards each call through transact.
         */
        private static class Proxy implements IAgentServiceCallback {
            private IBinder binder;

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public String getInterfaceDescriptor() {
                return "com.samsung.android.mateservice.IAgentServiceCallback";
            }

            public Bundle executeAction(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.samsung.android.mateservice.IAgentServiceCallback");
                    obtain.writeInt(i);
                    // Flag 1 followed by the Bundle, or just 0 for null, so the receiver can
                    // rebuild a null argument.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Synchronous call: transact blocks until the other side replies, and
                    // readException rethrows any exception it reported before the result is read.
                    this.binder.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    // The reply format mirrors the request: a 1 then the Bundle, or 0 for a null
                    // result.
                    return obtain2.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            // attachInterface lets asInterface return this object directly to callers in the same
            // process.
            attachInterface(this, "com.samsung.android.mateservice.IAgentServiceCallback");
        }

        public static IAgentServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.samsung.android.mateservice.IAgentServiceCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAgentServiceCallback)) {
                return new Proxy(iBinder);
            }
            return (IAgentServiceCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Only code 1 and the descriptor query are handled here; reads follow the Proxy's write
         * order once enforceInterface has rejected any mismatched token.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            Bundle bundle = null;
            Bundle executeAction;
            switch (i) {
                case 1:
                    parcel.enforceInterface("com.samsung.android.mateservice.IAgentServiceCallback");
                    int readInt = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    executeAction = executeAction(readInt, bundle);
                    // writeNoException comes before the result so that the Proxy's readException
                    // finds the header it expects.
                    parcel2.writeNoException();
                    if (executeAction != null) {
                        parcel2.writeInt(1);
                        executeAction.writeToParcel(parcel2, 1);
                    } else {
                        parcel2.writeInt(0);
                    }
                    return true;
                // Answers the platform's descriptor query with this interface's name.
                case 1598968902:
                    parcel2.writeString("com.samsung.android.mateservice.IAgentServiceCallback");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
}
