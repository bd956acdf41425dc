/*
 * Stand-in for StringUtil of the AWS Pinpoint SDK (aws-android-sdk-pinpoint), which no registry serves.
 * Only the member the app calls.
 */
package com.amazonaws.mobileconnectors.pinpoint.internal.core.util;

public class StringUtil {
    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
