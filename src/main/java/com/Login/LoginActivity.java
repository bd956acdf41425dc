/*
 * Checks the fields in order, name then password, and shows a toast at the first problem. Only
 * then does it ask AppHelper's user pool to sign the user in. The pool is set up in onCreate
 * before the button gets its listener, so signIn can rely on AppHelper.getPool() being set. On
 * success the user record and the logged-in flag are written before MainActivity is started in a
 * fresh task.
 */
package com.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TorteRel.MainActivity;
import com.TorteRel.R;

/**
 * Sign-in screen: user name and password, signed in through AppHelper's user pool; on success the
 * user is kept in UserLocalStore and the app starts again from MainActivity.
 */
public class LoginActivity extends Activity {
    EditText etUserName, etPassword;
    Button bLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // signIn reads AppHelper.getPool(), so the pool is created here even when this screen is
        // reached before MainActivity has set it up.
        AppHelper.init(this);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        bLogin = (Button) findViewById(R.id.bLogin);
        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The user name is trimmed but the password is not, so spaces around a password are sent
        // as typed.
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (userName.isEmpty()) {
            Toast.makeText(this, "Please enter your user name", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "Please enter your password", Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty fields never reach the pool, because the checks above return first with their own
        // toast.
        if (!AppHelper.getPool().getUser(userName).signIn(password)) {
            Toast.makeText(this, "Sign-in failed", Toast.LENGTH_SHORT).show();
            return;
        }
        UserLocalStore userLocalStore = new UserLocalStore(this);
        userLocalStore.storeUserData(new User(userName, userName.contains("@") ? userName : ""));
        userLocalStore.setUserLoggedIn(true);

        // A fresh start: the screens left open from before signing out go.
        startActivity(new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
