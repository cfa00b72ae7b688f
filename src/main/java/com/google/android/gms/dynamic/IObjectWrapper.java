package com.google.android.gms.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface
{
    public static class Stub extends Binder
        implements IObjectWrapper
    {

        /**
         * Null binder gives null. A binder from this process that answers the descriptor with an
         * IObjectWrapper is returned as-is; any other binder is wrapped in ObjectWrapperProxy.
         */
        public static IObjectWrapper asInterface(IBinder ibinder)
        {
            if (ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (iinterface != null && (iinterface instanceof IObjectWrapper))
                return (IObjectWrapper)iinterface;
            else
                return new ObjectWrapperProxy(ibinder);
        }

        public Stub()
        {
            // Registering the descriptor makes queryLocalInterface on this binder return this
            // object.
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }

}
