// Stand-in for the Xtify push SDK XtifySDK: start() keeps an XID for the app key (kept in the app's preferences), getXidKey() returns it.
package com.xtify.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class XtifySDK {

    private static final String PREFS = "xtify_sdk_standin";
    private static final String KEY_XID = "xid";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_SENDER_ID = "sender_id";

    private XtifySDK() {
    }

    /**
     * Registers the device for the app key: the first start gives it an XID, which later starts
     * (and process restarts) keep, as the real SDK keeps the XID the Xtify server assigned. A new
     * app key gives a new XID.
     */
    public static void start(Context context, String appKey, String senderId) {
        SharedPreferences prefs = prefs(context);
        String xid = prefs.getString(KEY_XID, null);
        String oldKey = prefs.getString(KEY_APP_KEY, null);
        if (xid == null || oldKey == null || !oldKey.equals(appKey)) {
            xid = UUID.randomUUID().toString();
        }
        prefs.edit()
                .putString(KEY_XID, xid)
                .putString(KEY_APP_KEY, appKey)
                .putString(KEY_SENDER_ID, senderId)
                .commit();
    }

    /** The XID given by start(), or null if start() was never called. */
    public static String getXidKey(Context context) {
        return prefs(context).getString(KEY_XID, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
