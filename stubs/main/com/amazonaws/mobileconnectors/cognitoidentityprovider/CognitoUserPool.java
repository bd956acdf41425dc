// Stand-in for the Cognito user pool (a sign-in service, not rebuilt): any non-empty user name and password sign in.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user in SharedPreferences, so the app stays signed in across restarts.
 */
public class CognitoUserPool {
    static final String KEY_CURRENT_USER = "current_user";
    final SharedPreferences mPrefs;

    public CognitoUserPool(Context context) {
        mPrefs = context.getSharedPreferences("CognitoUserPool", Context.MODE_PRIVATE);
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    /**
     * Never null; its user id is null when nobody is signed in.
     */
    public CognitoUser getCurrentUser() {
        return new CognitoUser(this, mPrefs.getString(KEY_CURRENT_USER, null));
    }
}
