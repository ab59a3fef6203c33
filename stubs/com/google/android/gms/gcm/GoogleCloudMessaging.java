/*
 * Makes registration ids locally, unlike GCM, whose register fetches them from Google's servers.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging: a plain stand-in that hands out a registration id for a
 * sender id. No message is ever delivered through it.
 */
public class GoogleCloudMessaging {
    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        this.packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return "gcm:" + packageName + ":" + senderIds[0] + ":" + UUID.randomUUID();
    }
}
