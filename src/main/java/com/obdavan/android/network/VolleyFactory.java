/*
 * Builds a Volley RequestQueue whose HTTP stack sends the CookieJar's cookies and a fixed
 * User-Agent, and stores cookies from responses. The queue is returned unstarted, so callers must
 * call start before any request runs.
 */
package com.obdavan.android.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.NoCache;
import com.obdavan.android.util.CookieJar;
import com.obdavan.android.util.FileUtils;

import java.io.File;

public class VolleyFactory {
	/**
	 * A null cacheDir, or a null result from FileUtils, gives the queue a NoCache; otherwise a DiskBasedCache is
	 * built on that directory.
	 */
	public static RequestQueue newRequestQueue(Context context, CookieJar cookieJar, String cacheDir) {
        File rootCache = null;
        if(cacheDir != null) {
        	rootCache = FileUtils.getExternalCacheFile(context, cacheDir);
        }

        HttpStack stack;
        // API 9 (Gingerbread) and later get the HttpURLConnection stack; API 8 and lower get the
        // Apache client stack, whose User-Agent is set on the AndroidHttpClient.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new UserAgentHttpStack(cookieJar);
        } else {
            stack = new CookieHttpStack(cookieJar, AndroidHttpClient.newInstance("Mozilla/5.0 (Macintosh; Intel Mac OS X 10.10; rv:34.0) Gecko/20100101 Firefox/34.0"));
        }

        BasicNetwork network = new BasicNetwork(stack);
        return new RequestQueue(rootCache == null ? new NoCache() : new DiskBasedCache(rootCache), network);
    }
}
