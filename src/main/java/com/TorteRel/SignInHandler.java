/*
 * Handles the sign-in result. On success it announces the provider in the log and in a long toast,
 * then opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing
 * MainActivity are finished. A cancel returns true and does nothing else.
 */
package com.TorteRel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobile.auth.core.DefaultSignInResultHandler;
import com.amazonaws.mobile.auth.core.IdentityProvider;

/**
 * Custom SignInResultHandler so we can do something custom on successful sign-in
 */
public class SignInHandler extends DefaultSignInResultHandler {
    private static final String LOG_TAG = "SignInHandler";

    @Override
    public void onSuccess(final Activity activity, final IdentityProvider identityProvider) {
        // A null provider skips the log and the toast, but navigation still happens.
        if (identityProvider != null) {
            Log.d(LOG_TAG, String.format("User sign-in with %s provider succeeded",
                    identityProvider.getDisplayName()));
            Toast.makeText(activity, String.format(
                    activity.getString(R.string.sign_in_succeeded_message_format),
                    identityProvider.getDisplayName()), Toast.LENGTH_LONG).show();
        }

        // Send user to the home screen
        activity.startActivity(new Intent(activity, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public boolean onCancel(final Activity activity) {
        // Returns true for every cancel without taking any other action.
        return true;
    }
}
