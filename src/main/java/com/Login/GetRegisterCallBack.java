/*
 * Package-private callback whose single done method hands a String result back to the caller.
 */
package com.Login;

interface GetRegisterCallBack {
    public abstract void done(String returnedUser);
}
