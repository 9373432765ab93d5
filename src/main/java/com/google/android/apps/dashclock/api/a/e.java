package com.google.android.apps.dashclock.api.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

/**
 * Wraps an IBinder for IExtensionHost and forwards calls to it as one-way transactions.
 */
final class e implements IExtensionHost {
    /** The remote IExtensionHost object. */
    private IBinder a;

    e(IBinder remote) {
        a = remote;
    }

    @Override
    public IBinder asBinder() {
        return a;
    }

    @Override
    public void publishUpdate(ExtensionData update) throws RemoteException {
        Parcel data = Parcel.obtain();
        // Stays null because one-way calls return at once with no reply, so only data needs
        // recycling.
        Parcel reply = null;
        try {
            // The interface token comes first and the arguments follow in order; the receiver
            // reads them back in that same layout.
            data.writeInterfaceToken("com.google.android.apps.dashclock.api.internal.IExtensionHost");
            if (update != null) {
                // A leading flag of 1 means an ExtensionData follows. A null update is sent as the
                // flag 0 alone.
                data.writeInt(1);
                update.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            a.transact(1, data, reply, 1 /*IBinder.FLAG_ONEWAY*/);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            data.recycle();
        }
    }

    @Override
    public void addWatchContentUris(String[] contentUris) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = null;
        try {
            data.writeInterfaceToken("com.google.android.apps.dashclock.api.internal.IExtensionHost");
            // A null array is accepted and written as length -1.
            data.writeStringArray(contentUris);
            a.transact(2, data, reply, 1 /*IBinder.FLAG_ONEWAY*/);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void setUpdateWhenScreenOn(boolean visible) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = null;
        try {
            data.writeInterfaceToken("com.google.android.apps.dashclock.api.internal.IExtensionHost");
            // The boolean travels as an int, 1 for true and 0 for false.
            data.writeInt(visible ? 1 : 0);
            a.transact(3, data, reply, 1 /*IBinder.FLAG_ONEWAY*/);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void removeAllWatchContentUris() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = null;
        try {
            data.writeInterfaceToken("com.google.android.apps.dashclock.api.internal.IExtensionHost");
            // Transaction 4 carries only the interface token.
            a.transact(4, data, reply, 1 /*IBinder.FLAG_ONEWAY*/);
        } finally {
            data.recycle();
        }
    }
}
