package com.google.android.gms.a;

import android.os.IBinder;

/**
 * Stand-in for the Google Play services proxy that wraps a remote IObjectWrapper binder (the real
 * one is not served by any registry): it only hands the binder back.
 */
class b_2 implements IObjectWrapper {
    private final IBinder remote;

    b_2(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
