// Stand-in for a Cognito user pool user (a sign-in service, not rebuilt): see CognitoUserPool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUser {
    private final CognitoUserPool mPool;
    private final String mUserId;

    CognitoUser(CognitoUserPool pool, String userId) {
        mPool = pool;
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Signs in and becomes the pool's current user; refuses an empty user name or password.
     */
    public boolean signIn(String password) {
        if (mUserId == null || mUserId.isEmpty() || password == null || password.isEmpty()) {
            return false;
        }
        mPool.mPrefs.edit().putString(CognitoUserPool.KEY_CURRENT_USER, mUserId).apply();
        return true;
    }

    public void signOut() {
        mPool.mPrefs.edit().remove(CognitoUserPool.KEY_CURRENT_USER).apply();
    }
}
