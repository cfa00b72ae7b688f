package com.obdavan.dropboxstub;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;

import com.dropbox.core.android.AuthActivity;

import java.lang.reflect.Field;

/**
 * Stand-in for Dropbox's sign-in (the Dropbox app, or www.dropbox.com/1/connect in a browser), a service
 * that is not rebuilt here. AuthActivity of dropbox-core-sdk 3.0.11 sends the user there with a state
 * nonce (extra AUTH_STATE of the com.dropbox.android.AUTHENTICATE_V2 intent for the app, or the "state"
 * parameter of the web URL) and takes the answer in onNewIntent: extras ACCESS_TOKEN/ACCESS_SECRET/UID/AUTH_STATE
 * from the app, or db-&lt;app key&gt;://1/connect?oauth_token=oauth2:&amp;oauth_token_secret=&lt;token&gt;&amp;uid=&lt;uid&gt;&amp;state=&lt;nonce&gt;
 * from the web. When the state matches, AuthActivity sets AuthActivity.result and finishes, and
 * Auth.getOAuth2Token() returns the token (Auth.getUid() the uid). This class gives that answer. Runs and tests only.
 */
public final class DropboxSignInStub {
    /** What Dropbox puts in oauth_token / ACCESS_TOKEN for an OAuth 2 sign-in; the token itself is the secret. */
    public static final String OAUTH2 = "oauth2:";

    private DropboxSignInStub() {
    }

    /**
     * The answer Dropbox's sign-in gives to the request AuthActivity started (after its onResume has run and
     * the main looper has run its post): the web URL intent (ACTION_VIEW https://www.dropbox.com/1/connect?k=..&amp;state=..)
     * or the Dropbox app intent (com.dropbox.android.AUTHENTICATE_V2 with CONSUMER_KEY and AUTH_STATE).
     */
    public static Intent reply(Intent request, String token, String uid) {
        // Unlike Dropbox's sign-in, nothing is checked and no user is asked: whatever token and
        // uid are passed come back, along with the request's own state and app key.
        Uri uri = request.getData();
        if (uri != null && uri.getPath() != null && uri.getPath().endsWith("/connect")) {
            Uri answer = new Uri.Builder().scheme("db-" + uri.getQueryParameter("k")).authority("1").path("/connect")
                    .appendQueryParameter("oauth_token", OAUTH2)
                    .appendQueryParameter("oauth_token_secret", token)
                    .appendQueryParameter("uid", uid)
                    .appendQueryParameter("state", uri.getQueryParameter("state"))
                    .build();
            return new Intent(Intent.ACTION_VIEW, answer);
        }
        return appAnswer(request.getStringExtra(AuthActivity.EXTRA_AUTH_STATE), token, uid);
    }

    /** Hands the answer to that request to the running AuthActivity, as its onNewIntent. Call on the main thread. */
    public static void answer(Activity authActivity, Intent request, String token, String uid) {
        new Instrumentation().callActivityOnNewIntent(authActivity, reply(request, token, uid));
    }

    /**
     * As above when the request was not captured: answers as the Dropbox app would, with the state nonce the
     * running AuthActivity is waiting for. Its onResume must have run and the main looper its post.
     */
    public static void answer(Activity authActivity, String token, String uid) {
        String state;
        try {
            Field nonce = AuthActivity.class.getDeclaredField("mAuthStateNonce");
            nonce.setAccessible(true);
            state = (String) nonce.get(authActivity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("not the AuthActivity of dropbox-core-sdk 3.0.11", e);
        }
        if (state == null) {
            throw new IllegalStateException("AuthActivity has not sent its sign-in request yet (run the main looper)");
        }
        new Instrumentation().callActivityOnNewIntent(authActivity, appAnswer(state, token, uid));
    }

    private static Intent appAnswer(String state, String token, String uid) {
        Intent answer = new Intent();
        answer.putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, OAUTH2);
        answer.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token);
        answer.putExtra(AuthActivity.EXTRA_UID, uid);
        answer.putExtra(AuthActivity.EXTRA_AUTH_STATE, state);
        return answer;
    }
}
