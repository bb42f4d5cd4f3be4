// Stand-in for the Facebook Android SDK 3 Session (sign-in): a session opens when asked; no Facebook server is contacted.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * openForRead() opens the session at once (state OPENED, callbacks called). When the OpenRequest
 * was made with an Activity, the stand-in LoginActivity is also started for result with
 * DEFAULT_AUTHORIZE_ACTIVITY_CODE and answers RESULT_OK at once, so the activity's
 * onActivityResult runs as after a real login.
 */
public class Session {

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static Session activeSession;
    /** Callbacks that follow whichever session is active (registered by UiLifecycleHelper). */
    private static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private List<String> permissions = Collections.emptyList();
    private int pendingRequestCode = -1;

    public Session(Context context) {
        this.context = context;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void openForRead(OpenRequest openRequest) {
        if (state.isOpened() || state == SessionState.OPENING) {
            throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
        }
        if (openRequest != null) {
            addCallback(openRequest.callback);
            permissions = Collections.unmodifiableList(new ArrayList<String>(openRequest.permissions));
        }
        // Unlike the SDK, which passes through OPENING and reaches OPENED only after the login
        // activity returns a token, this stub sets OPENED at once, before the login activity is
        // started, with no token and no server call.
        setState(SessionState.OPENED, null);
        if (openRequest != null && openRequest.activity != null) {
            pendingRequestCode = openRequest.requestCode;
            openRequest.activity.startActivityForResult(new Intent(openRequest.activity, LoginActivity.class), pendingRequestCode);
        }
    }

    /** Answer of the login activity, handed on by UiLifecycleHelper; true if it was this session's. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode) {
            return false;
        }
        pendingRequestCode = -1;
        if (resultCode != Activity.RESULT_OK && state.isOpened()) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt was cancelled."));
        }
        return true;
    }

    public final void closeAndClearTokenInformation() {
        if (state.isClosed()) {
            return;
        }
        permissions = Collections.emptyList();
        setState(state.isOpened() ? SessionState.CLOSED : SessionState.CLOSED_LOGIN_FAILED, null);
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", permissions:" + permissions + "}";
    }

    static synchronized void addActiveSessionCallback(StatusCallback callback) {
        if (!activeSessionCallbacks.contains(callback)) {
            activeSessionCallbacks.add(callback);
        }
    }

    static synchronized void removeActiveSessionCallback(StatusCallback callback) {
        activeSessionCallbacks.remove(callback);
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        List<StatusCallback> toCall = new ArrayList<StatusCallback>(callbacks);
        synchronized (Session.class) {
            if (this == activeSession) {
                for (StatusCallback callback : activeSessionCallbacks) {
                    if (!toCall.contains(callback)) {
                        toCall.add(callback);
                    }
                }
            }
        }
        // Callbacks run synchronously on the calling thread here, inside openForRead,
        // onActivityResult or closeAndClearTokenInformation, whereas the SDK posts state changes
        // to a handler.
        for (StatusCallback callback : toCall) {
            callback.call(this, newState, exception);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static class OpenRequest {
        private final Activity activity;
        private List<String> permissions = Collections.emptyList();
        private StatusCallback callback;
        private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions != null ? permissions : Collections.<String>emptyList();
            return this;
        }

        public final OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }
    }
}
