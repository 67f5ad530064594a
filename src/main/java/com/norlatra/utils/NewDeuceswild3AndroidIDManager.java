/*
 * Gives the device one identifier string that lasts across app runs. The first call reads it from
 * a private SharedPreferences file. If nothing is stored, it makes a UUID from ANDROID_ID, or a
 * random one, and saves it. The result is then cached in a static field for later calls.
 */
package com.norlatra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.norlatra.NewDeuceswild3AppActivity;

import java.util.UUID;

public class NewDeuceswild3AndroidIDManager {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static String uuid;

    private static String newDeuceswild3GetUniqueID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID devUuid;
        try {
            // "9774d56d682e549c" is an ANDROID_ID shared by many devices, so a random UUID is used instead
            if (!"9774d56d682e549c".equals(androidId)) {
                // A name-based UUID, so the same ANDROID_ID always yields the same string. A null
                // ANDROID_ID makes getBytes throw, and the catch below rethrows that as a
                // RuntimeException.
                devUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                devUuid = UUID.randomUUID();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return devUuid.toString();
    }

    private static void newDeuceswild3SaveID(SharedPreferences prefs, String value) {
        // commit writes synchronously. Its boolean result is ignored, so a failed write only means
        // the ID is made again on the next process start.
        prefs.edit().putString(PREFS_DEVICE_ID, value).commit();
    }

    private static String newDeuceswild3ReadID(SharedPreferences prefs) {
        return prefs.getString(PREFS_DEVICE_ID, null);
    }

    /**
     * Synchronized on the class, so two concurrent first calls cannot each create and save a
     * different ID. It needs NewDeuceswild3AppActivity.getContext() to be non-null on first use.
     */
    static synchronized String newDeuceswild3GetID() {
        if (uuid == null) {
            Context context = NewDeuceswild3AppActivity.getContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            uuid = newDeuceswild3ReadID(prefs);
            if (uuid == null) {
                uuid = newDeuceswild3GetUniqueID(context);
                newDeuceswild3SaveID(prefs, uuid);
            }
        }

        return uuid;
    }

}
