/*
 * Defines a two-method Binder contract plus a stub and proxy that carry an int action code and an
 * optional Bundle between processes. Callers turn an IBinder into this interface with
 * Stub.asInterface, which returns the local object in-process and a Proxy otherwise. The Proxy
 * writes the interface token, the code, a presence flag and the Bundle into a Parcel and calls
 * transact. The remote Stub.onTransact reads them back in the same order and dispatches to the
 * implementation. executeAction is a two-way call returning a Bundle; executeSysAction is one-way
 * and returns nothing.
 */
package com.samsung.android.mateservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAgentService extends IInterface {
    Bundle executeAction(int i, Bundle bundle) throws RemoteException;

    void executeSysAction(int i, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IAgentService {
        private static class Proxy implements IAgentService {
            private IBinder binder;

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public String getInterfaceDescriptor() {
                return "com.samsung.android.mateservice.IAgentService";
            }

            public Bundle executeAction(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.samsung.android.mateservice.IAgentService");
                    obtain.writeInt(i);
                    // A leading int of 1 or 0 marks whether a Bundle follows, so a null argument
                    // survives the crossing; onTransact reads the same flag before deciding to
                    // unparcel.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Code 1 with flags 0 is a blocking call, and readException rethrows any
                    // exception the remote side wrote before the reply flag and Bundle are read.
                    this.binder.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    // Both pooled parcels are recycled in finally, so they go back to the pool
                    // even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void executeSysAction(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.samsung.android.mateservice.IAgentService");
                    obtain.writeInt(i);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Code 2 with the one-way flag 1 and no reply parcel returns without waiting,
                    // so remote exceptions never reach this caller.
                    this.binder.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface find this object, so
            // asInterface skips the proxy for callers in the same process.
            attachInterface(this, "com.samsung.android.mateservice.IAgentService");
        }

        public static IAgentService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.samsung.android.mateservice.IAgentService");
            // A null or foreign local interface means the binder lives elsewhere; each asInterface
            // call then wraps it in a new Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAgentService)) {
                return new Proxy(iBinder);
            }
            return (IAgentService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case must read in exactly the order the Proxy wrote: enforceInterface checks the
         * token first, then the action int, then the flag and the optional Bundle.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            Bundle bundle = null;
            Bundle executeAction;
            switch (i) {
                case 1:
                    parcel.enforceInterface("com.samsung.android.mateservice.IAgentService");
                    int readInt = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    executeAction = executeAction(readInt, bundle);
                    parcel2.writeNoException();
                    if (executeAction != null) {
                        parcel2.writeInt(1);
                        // Write flag 1 marks the Bundle as being written as a return value.
                        executeAction.writeToParcel(parcel2, 1);
                    } else {
                        parcel2.writeInt(0);
                    }
                    return true;
                case 2:
                    parcel.enforceInterface("com.samsung.android.mateservice.IAgentService");
                    int readInt2 = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    executeSysAction(readInt2, bundle);
                    // Nothing is written to the reply, matching the Proxy, which passes no reply
                    // parcel for this one-way code.
                    return true;
                // This code is the platform's interface-descriptor query, answered with the
                // descriptor string; other codes fall through to Binder's own handling.
                case 1598968902:
                    parcel2.writeString("com.samsung.android.mateservice.IAgentService");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
}
