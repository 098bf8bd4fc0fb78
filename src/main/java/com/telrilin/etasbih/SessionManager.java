package com.telrilin.etasbih;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login flag of the backup account in SharedPreferences, so it outlives a restart.
 */
public class SessionManager {

    private static final String PREF_NAME = "eTasbihLogin";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_IS_LOGGEDIN, isLoggedIn).apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }
}
