package com.elrolin.cloudprinter.application;

import android.app.Application;

import com.elrolin.cloudprinter.utils.PreferencesUtils;

/**
 * The application: holds the instance for static access and the login state kept in the
 * preferences.
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * A user is logged in while both a userId and a sessionId are stored.
     */
    public static boolean isLogin() {
        return PreferencesUtils.getString(instance, "userId", "").length() > 0
                && PreferencesUtils.getString(instance, "sessionId", "").length() > 0;
    }

    /**
     * Ends the session; the phone stays so the login form is prefilled.
     */
    public static void logout() {
        PreferencesUtils.putString(instance, "sessionId", "");
        PreferencesUtils.putString(instance, "userId", "");
        PreferencesUtils.putString(instance, "alias", "");
    }

    /**
     * Keeps the push alias of the logged-in user.
     */
    public static void addAlias(String alias) {
        PreferencesUtils.putString(instance, "alias", alias);
    }
}
