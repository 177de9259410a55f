/*
 * Shows the current user's name from UserModule in a single TextView, or a fixed text when nobody
 * is signed in.
 */
package com.aigo.usermodule.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.aigo.usermodule.business.UserModule;

/**
 * Stand-in for the sign-in module's user info screen (com.aigo.usermodule), which is not rebuilt
 * here: it shows the signed-in user's name.
 */
public class UpdateUserInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        UserModule.User user = UserModule.getInstance().getUser();
        name.setText(user != null ? user.getUsername() : "未登录");
        setContentView(name);
    }
}
