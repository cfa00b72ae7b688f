package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.vk;

public interface IObjectWrapper extends IInterface
{
    public static class a_3 extends vk
        implements IObjectWrapper
    {

        /**
         * Null binder gives null. A binder from this process that answers the descriptor with an
         * IObjectWrapper is returned as-is; any other binder is wrapped in b_2.
         */
        public static IObjectWrapper a(IBinder ibinder)
        {
            if (ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (iinterface != null && (iinterface instanceof IObjectWrapper))
                return (IObjectWrapper)iinterface;
            else
                return new b_2(ibinder);
        }

        public a_3()
        {
            // Registering the descriptor makes queryLocalInterface on this binder return this
            // object.
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }
    }

}
