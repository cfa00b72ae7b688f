package com.obdavan.android.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.m;
import com.android.volley.toolbox.a_2;
import com.android.volley.toolbox.c_2;
import com.android.volley.toolbox.f;
import com.android.volley.toolbox.j;
import com.obdavan.android.util.CookieJar;
import com.obdavan.android.util.FileUtils;

import java.io.File;

public class VolleyFactory {
	/**
	 * A null cacheDir, or a null result from FileUtils, gives the queue a j; otherwise a c_2 is
	 * built on that directory.
	 */
	public static m newRequestQueue(Context context, CookieJar cookieJar, String cacheDir) {
        File rootCache = null;
        if(cacheDir != null) {
        	rootCache = FileUtils.getExternalCacheFile(context, cacheDir);
        }

        f stack;
        // SDK 9 and up uses UserAgentHttpStack; older versions use CookieHttpStack with an
        // AndroidHttpClient carrying the same User-Agent string.
        if (Build.VERSION.SDK_INT >= 9) {
            stack = new UserAgentHttpStack(cookieJar);
        } else {
            stack = new CookieHttpStack(cookieJar, AndroidHttpClient.newInstance("Mozilla/5.0 (Macintosh; Intel Mac OS X 10.10; rv:34.0) Gecko/20100101 Firefox/34.0"));
        }

        a_2 network = new a_2(stack);
        m queue = new m(rootCache == null ? new j() : new c_2(rootCache), network);
        return queue;
    }
}
