// Stand-in for the Facebook Android SDK 3 GraphUser: the user a "me" request answers with.
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getFirstName();

    String getLastName();

    /** A field of the user's Graph object (e.g. "email", "verified", "gender"), or null. */
    Object getProperty(String propertyName);
}
