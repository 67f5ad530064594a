// Replacement for the OpenUDID library (not served): makes a random id once and keeps it in
// shared preferences.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    private static String openUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        openUDID = prefs.getString(PREF_KEY, null);
        if (openUDID == null) {
            openUDID = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString(PREF_KEY, openUDID).commit();
        }
    }
}
