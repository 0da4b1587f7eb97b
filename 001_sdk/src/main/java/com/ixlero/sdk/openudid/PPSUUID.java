package com.ixlero.sdk.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this device: the ANDROID_ID where the device has a usable one, else a random UUID,
 * kept in the app's preferences from the first call on.
 */
public class PPSUUID {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    /** the ANDROID_ID that many devices of one model share */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    /**
     * Synchronized so that two concurrent first calls in one process cannot create and store two
     * different ids.
     */
    public static synchronized String getLocalUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREF_KEY, null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty or shared ANDROID_ID, or one shorter than 15 characters, is replaced by a
            // random UUID. Removing its dashes turns 36 characters into 32.
            if (TextUtils.isEmpty(androidId) || BAD_ANDROID_ID.equals(androidId) || androidId.length() < 15) {
                uuid = UUID.randomUUID().toString().replace("-", "");
            } else {
                uuid = androidId;
            }
            // commit writes synchronously, so the id is stored before it is returned. Later calls
            // reuse it until the preferences are cleared.
            prefs.edit().putString(PREF_KEY, uuid).commit();
        }
        return uuid;
    }
}
