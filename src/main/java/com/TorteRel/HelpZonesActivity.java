/*
 * Shows a bundled HTML help page in a WebView, above a user-profile block whose ID, email and
 * logout button are filled from UserLocalStore but kept hidden. bLogoutOnClick marks the stored
 * user as logged out and opens LoginActivity.
 */
package com.TorteRel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.Login.LoginActivity;
import com.Login.UserLocalStore;

public class HelpZonesActivity extends Activity {
    TextView tvUserID, tvEmailAddress;
    Button bLogout;

    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_zones);

        // Help Page
        WebView myWebView = (WebView) findViewById(R.id.helpPage);
        // Loads the help page from the app's assets folder; the transparent background lets the
        // layout behind it show through.
        myWebView.loadUrl("file:///android_asset/help/help.html");
        myWebView.setBackgroundColor(Color.TRANSPARENT);

        // User Profile
        tvUserID = (TextView) findViewById(R.id.tvUserID);
        tvEmailAddress = (TextView) findViewById(R.id.tvEmailAddress);
        bLogout = (Button) findViewById(R.id.blogout);

        // hide the "User Profile"
        tvUserID.setVisibility(View.GONE);
        tvEmailAddress.setVisibility(View.GONE);
        bLogout.setVisibility(View.GONE);

        userLocalStore = new UserLocalStore(this);
        // Text is set even though the views are hidden, so making them visible would need no
        // further loading.
        tvUserID.setText("UserID: " + userLocalStore.getStoredUser().getUserID());
        tvEmailAddress.setText("EmailAddress: " + userLocalStore.getStoredUser().getUserEmail());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help_zones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void bLogoutOnClick(View view) {
        // Clears the logged-in flag before leaving, so the stored user no longer counts as logged
        // in.
        userLocalStore.setUserLoggedIn(false);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
