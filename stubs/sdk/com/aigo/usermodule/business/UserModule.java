/*
 * Keeps the signed-in user as two SharedPreferences strings in the file usermodule. init() must
 * run before login() or logout(), which otherwise meet null prefs; isLogin() instead answers false
 * until then. A stored token is what counts as signed in, and getUser() and getToken() read it
 * back. getToken() answers at once on the calling thread, with an empty reason, or calls onError
 * when nobody is signed in.
 */
package com.aigo.usermodule.business;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the sign-in module (com.aigo.usermodule), which is not rebuilt here. It keeps the
 * signed-in user (name and token) in SharedPreferences and is signed out by default. login()
 * stands for the module's own sign-in screen: the app never calls it.
 */
public class UserModule {
    private static final String PREFS = "usermodule";
    private static UserModule sInstance;
    private SharedPreferences mPrefs;

    public interface OnReceiveTokenListener {
        void onReceive(String token, String reason);

        void onError(String error);
    }

    public static class User {
        private final String username;

        User(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }
    }

    public static UserModule getInstance() {
        if (sInstance == null) {
            sInstance = new UserModule();
        }
        return sInstance;
    }

    public void init(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void login(String username, String token) {
        mPrefs.edit().putString("username", username).putString("token", token).apply();
    }

    public void logout() {
        mPrefs.edit().clear().apply();
    }

    public boolean isLogin() {
        return mPrefs != null && mPrefs.getString("token", null) != null;
    }

    public User getUser() {
        return isLogin() ? new User(mPrefs.getString("username", null)) : null;
    }

    public void getToken(OnReceiveTokenListener listener) {
        if (isLogin()) {
            listener.onReceive(mPrefs.getString("token", null), "");
        } else {
            listener.onError("未登录");
        }
    }
}
