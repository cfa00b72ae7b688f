package com.obdavan.android.network;

import com.android.volley.n;

/**
 * Lets one object serve as both GenericRequest's response listener and its error listener.
 */
public interface RequestCallback extends n.a_2, n.b_2 {

}
