/*
 * Both writers use apply(), which updates the in-memory preferences at once and saves to disk in
 * the background. The getters fall back to defaults, so a fresh install reads an empty user and a
 * logged-out flag.
 */
package com.Login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user and the logged-in flag in SharedPreferences.
 */
public class UserLocalStore {
    public static final String SP_NAME = "userDetails";
    private SharedPreferences userLocalDatabase;

    public UserLocalStore(Context context) {
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void storeUserData(User user) {
        // Both strings go in one edit, so the id and the email are saved together.
        userLocalDatabase.edit().putString("userID", user.getUserID())
                .putString("userEmail", user.getUserEmail()).apply();
    }

    /**
     * Never null: with nothing stored, the fields are empty.
     */
    public User getStoredUser() {
        return new User(userLocalDatabase.getString("userID", ""), userLocalDatabase.getString("userEmail", ""));
    }

    public void setUserLoggedIn(boolean loggedIn) {
        userLocalDatabase.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public boolean getUserLoggedIn() {
        return userLocalDatabase.getBoolean("loggedIn", false);
    }
}
