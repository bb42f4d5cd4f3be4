// Stand-in for the Facebook Android SDK 3 Request: the "me" request answers with the GraphUser handed to setMeUser(), never an invented one.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * There is no Graph API here. A run or a test hands the user that "me" stands for with
 * {@link #setMeUser(GraphUser)} (stand-in only); with none handed, or without an open session, the
 * request fails as the real one does: a null user and a Response with an error.
 */
public class Request {

    private static volatile GraphUser meUser;

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    /** Stand-in: the user the "me" request answers with (null: the request fails). */
    public static void setMeUser(GraphUser user) {
        meUser = user;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers each request's callback later on the main thread, as the real async batch does. */
    public static void executeBatchAsync(Request... requests) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    request.complete();
                }
            });
        }
    }

    private void complete() {
        GraphUser user = null;
        FacebookException error;
        if (session == null || !session.isOpened()) {
            error = new FacebookException("Session provided to a Request in un-opened state.");
        } else if (meUser == null) {
            error = new FacebookException("No user is available for the \"me\" request.");
        } else {
            user = meUser;
            error = null;
        }
        if (callback != null) {
            callback.onCompleted(user, new Response(error));
        }
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
