/*
 * Plain stand-in for Google Play services' GoogleCloudMessaging (no registry serves it, and
 * Google's push service is not rebuilt here): register hands this install a new registration id.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return "stand-in:" + senderIds[0] + ":" + UUID.randomUUID();
    }
}
