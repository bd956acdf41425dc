package com.TorteRel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.CONFIG;
import com.Login.AppHelper;
import com.Login.LoginActivity;
import com.Login.UserLocalStore;
import com.PreferenceHelper;

/**
 * The launcher: sets up the settings, then opens the sign-in screen when nobody is signed in,
 * else the zones, and closes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings, configuration and the sign-in helper are set up before anything below reads
        // them.
        PreferenceHelper.init(this);
        CONFIG.init(this);
        AppHelper.init(this);

        // Signing out of the pool (ZoneCreationActivity) or clearing the stored user
        // (HelpZonesActivity) both count as signed out.
        boolean isSignedIn = AppHelper.getCognitoSub() != null && new UserLocalStore(this).getUserLoggedIn();
        startActivity(new Intent(this, isSignedIn ? ZonesActivity.class : LoginActivity.class));
        // Finished so that Back from the next screen leaves the app instead of coming here again.
        finish();
    }
}
