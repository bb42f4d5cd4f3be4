// Stand-in for Google Cloud Messaging (play-services-gcm) GoogleCloudMessaging: register() answers a registration id derived locally; no push service is contacted.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getPackageName());
    }

    /**
     * Returns a registration id made from the app's package name and the sender ids (the same
     * inputs always give the same id). IllegalArgumentException when no sender id is given, as the
     * real method.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder source = new StringBuilder(packageName);
        for (String senderId : senderIds) {
            source.append('|').append(senderId);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("gcm-local-");
            for (byte b : digest) {
                id.append(String.format("%02x", b & 0xff));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE", e);
        }
    }
}
