/*
 * Wraps an HttpRequestor: forBaseUrl decides whether a wrapper is needed at all, and each GET,
 * POST or PUT rewrites its URL through redirect before handing it, with the original headers, to
 * the wrapped requestor. The rewrite swaps only the Dropbox host prefix and keeps the path and
 * query, so the server at the base URL has to serve the same paths.
 */
package com.obdavan.android.password.dropbox.v2;

import android.text.TextUtils;

import com.dropbox.core.http.HttpRequestor;

import java.io.IOException;

/**
 * Sends the SDK's api and content calls to another base URL (the setting
 * DropboxFragment.DROPBOX_API_URL, e.g. a replacement server on 127.0.0.1) through the wrapped
 * requestor. Other URLs pass unchanged.
 */
class RedirectingHttpRequestor extends HttpRequestor {

    /**
     * Matched as whole prefixes including scheme and trailing slash; for the api prefix followed
     * by 2/files/list_folder, only 2/files/list_folder is kept.
     */
    private static final String[] HOSTS = {
            "https://api.dropboxapi.com/",
            "https://content.dropboxapi.com/"
    };

    private final HttpRequestor requestor;
    private final String baseUrl;

    private RedirectingHttpRequestor(HttpRequestor requestor, String baseUrl) {
        this.requestor = requestor;
        // Adding a missing slash makes base and kept path join with exactly one slash: a base
        // ending in :8080 becomes :8080/, and a kept path 2/files/download is appended after it.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * An empty base URL keeps Dropbox itself: the requestor is returned as it is.
     */
    static HttpRequestor forBaseUrl(HttpRequestor requestor, String baseUrl) {
        if (baseUrl == null || TextUtils.isEmpty(baseUrl.trim())) {
            return requestor;
        }
        // Trimmed here so surrounding spaces never reach the rewritten URLs.
        return new RedirectingHttpRequestor(requestor, baseUrl.trim());
    }

    private String redirect(String url) {
        for (String host : HOSTS) {
            if (url.startsWith(host)) {
                return baseUrl + url.substring(host.length());
            }
        }
        return url;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return requestor.doGet(redirect(url), headers);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
        return requestor.startPost(redirect(url), headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return requestor.startPut(redirect(url), headers);
    }
}
