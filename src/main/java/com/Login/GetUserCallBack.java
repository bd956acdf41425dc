/*
 * Package-private callback whose done method delivers a User object back to whoever requested it.
 */
package com.Login;

interface GetUserCallBack {
    public abstract void done(User returnedUser);
}
