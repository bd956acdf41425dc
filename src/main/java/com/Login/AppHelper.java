package com.Login;

import android.content.Context;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;

/**
 * Holds the user pool the app signs in through. init() runs at start-up (MainActivity) and in
 * LoginActivity.
 */
public class AppHelper {
    private static CognitoUserPool userPool;

    public static void init(Context context) {
        // The application context is passed, so the pool does not hold on to the activity that
        // called init().
        userPool = new CognitoUserPool(context.getApplicationContext());
    }

    public static CognitoUserPool getPool() {
        return userPool;
    }

    /**
     * The signed-in user's id, or null when nobody is signed in.
     */
    public static String getCognitoSub() {
        // Null before init() has run.
        return userPool == null ? null : userPool.getCurrentUser().getUserId();
    }
}
