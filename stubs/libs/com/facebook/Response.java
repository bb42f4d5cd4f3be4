// Stand-in for the Facebook Android SDK 3 Response: the answer to a Request, with its error if it failed.
package com.facebook;

public class Response {

    private final FacebookException error;

    Response(FacebookException error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: error: " + (error != null ? error.getMessage() : "none") + "}";
    }
}
