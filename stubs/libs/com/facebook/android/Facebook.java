// Stand-in for the old Facebook Android SDK (com.facebook.android) Facebook: authorize() opens a session at once; the feed dialog posts at once with an open session.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

    /** Lifetime of the token authorize() gives (Facebook's long-lived tokens: 60 days). */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
        }
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long timeInMsecs) {
        this.accessExpires = timeInMsecs;
    }

    /** A token is held and has not expired (an expiry of 0 never expires). */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * Opens a session at once: a token made here (no Facebook server issues one) that lasts 60
     * days, then listener.onComplete with "access_token" and "expires_in" (seconds).
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = "local-" + appId + "-" + UUID.randomUUID();
        accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
        listener.onComplete(values);
    }

    /**
     * The feed dialog with an open session posts at once: onComplete with the "post_id" made here
     * (no Facebook server keeps the post). Without a session the dialog can't post: onError.
     */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        if (!isSessionValid()) {
            listener.onError(new DialogError("No session to post the " + action + " dialog with.", -1,
                    "https://m.facebook.com/dialog/" + action));
            return;
        }
        Bundle values = new Bundle();
        values.putString("post_id", UUID.randomUUID().toString());
        listener.onComplete(values);
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
