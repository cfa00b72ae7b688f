/*
 * Joins Volley's success and error listeners so one object serves both roles.
 */
package com.obdavan.android.network;

import com.android.volley.Response;

public interface RequestCallback<T> extends Response.ErrorListener, Response.Listener<T> {

}
