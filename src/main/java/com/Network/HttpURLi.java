/*
 * Sends a GET with 15-second connect and read timeouts and, on a 200 reply, reads the body line by
 * line as UTF-8. The lines are joined without their line breaks. Any other status or an
 * IOException gives an empty string, so an error and an empty body return the same value.
 */
package com.Network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET; call it off the UI thread.
 */
public class HttpURLi {
    private static final String TAG = "HttpURLi";
    /**
     * In milliseconds; it limits both connecting and each read.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Returns the body of a 200 reply, or an empty string on any other status or a connection error.
     */
    public String performGetCall(String requestURL) {
        StringBuilder response = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
            } else {
                Log.e(TAG, "performGetCall: " + requestURL + " answered " + conn.getResponseCode());
            }
        } catch (IOException e) {
            Log.e(TAG, "performGetCall: " + e.toString());
        } finally {
            // disconnect runs on success and on error alike, and a URL that failed to open leaves
            // conn null.
            if (conn != null) conn.disconnect();
        }
        return response.toString();
    }
}
