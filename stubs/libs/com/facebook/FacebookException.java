// Stand-in for the Facebook Android SDK 3 FacebookException: the error a Session or Request reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
