package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Google Play services internal binder base that IObjectWrapper.a_3 extends
 * (the real one is not served by any registry): a local Binder that is its own interface.
 */
public class vk extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
