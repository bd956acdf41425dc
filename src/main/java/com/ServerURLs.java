package com;

import android.net.Uri;

/**
 * Addresses of the cloud services that are not built by a device class itself.
 */
public class ServerURLs {
    public static class DeviceState {
        /**
         * The last state the named device reported to the cloud (JSON: created_at and a list of
         * registers).
         */
        public static String getDeviceStateURL(String name) {
            Uri.Builder builder = new Uri.Builder();
            // appendQueryParameter escapes the name, so spaces and symbols in it stay inside the
            // query value.
            builder.scheme("http").authority("api.example").appendPath("service").appendPath("state")
                    .appendPath("get.php").appendQueryParameter("name", name);
            return builder.toString();
        }
    }
}
