/*
 * An immutable pair of user id and email, kept exactly as given, empty or null values included.
 */
package com.Login;

/**
 * The signed-in user as UserLocalStore keeps it.
 */
public class User {
    private String userID;
    private String userEmail;

    public User(String userID, String userEmail) {
        this.userID = userID;
        this.userEmail = userEmail;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
