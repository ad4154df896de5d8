package com.TalviMex.android.TCY_K12.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * All of the app's settings, kept in one SharedPreferences file. A value never stored reads as
 * "", 0, 0L or false.
 */
public class SharedPrefManager {
    private static final String PREF_FILE = "TCY_K12_prefs";

    /**
     * Values that belong to the device, not to the signed-in user, and so survive a log-out: the
     * server domains, the push token, the app version and the help overlays already shown.
     */
    private static final List<String> KEEP_ON_LOGOUT = Arrays.asList(
            Constants.DOMAIN_1, Constants.DOMAIN_2, Constants.DOMAIN_3, Constants.DOMAIN_4,
            Constants.FCM_TOKEN, "registration_id", "appVersion", Constants.VERSION_KEY,
            Constants.OVERLAY_DASHBOARD_SCREEN, Constants.OVERLAY_DIRECT_UPLOAD_SCREEN,
            Constants.OVERLAY_K12_PAPERS_SCREEN, Constants.OVERLAY_TEST_LIST_SCREEN,
            Constants.OVERLAY_CREDITS_SCREEN);

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static String getPrefVal(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setPrefVal(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPrefVal(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntPrefVal(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPrefVal(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void setLongPrefVal(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBooleanPrefVal(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBooleanPrefVal(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Forgets the signed-in user: every value a log-in stored (user ids, credentials, linked
     * accounts, the base URLs of the log-in answer) is removed, the KEEP_ON_LOGOUT values stay.
     */
    public static void logOut(Context context) {
        SharedPreferences preferences = prefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (!KEEP_ON_LOGOUT.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
