// Stand-in for the old Facebook Android SDK (com.facebook.android) DialogError: a dialog that failed to load.
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
    }
}
