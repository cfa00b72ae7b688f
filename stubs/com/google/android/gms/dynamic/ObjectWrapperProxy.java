package com.google.android.gms.dynamic;

import android.os.IBinder;

/**
 * Stand-in for the Google Play services proxy that IObjectWrapper.Stub.asInterface wraps a remote
 * IObjectWrapper binder in (the real one is not served by any registry): it only hands the binder
 * back.
 */
class ObjectWrapperProxy implements IObjectWrapper {
    private final IBinder remote;

    ObjectWrapperProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
