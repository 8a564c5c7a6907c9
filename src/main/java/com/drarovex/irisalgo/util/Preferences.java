/*
 * Wraps a private SharedPreferences file holding one string. getInstance builds a new wrapper on
 * each call, but every wrapper opens the same file through the application context, so no Activity
 * context is kept.
 */
package com.drarovex.irisalgo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String FILE_NAME = "iris_preferences";
    private static final String KEY_REGISTER_NAME = "register_name";

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    /** The name of the person being enrolled, set by the app. */
    public String getRegisterName() {
        // Returns an empty string when no name has been set.
        return preferences.getString(KEY_REGISTER_NAME, "");
    }

    public void setRegisterName(String name) {
        // apply commits the change in memory at once and writes it to disk in the background.
        preferences.edit().putString(KEY_REGISTER_NAME, name).apply();
    }
}
