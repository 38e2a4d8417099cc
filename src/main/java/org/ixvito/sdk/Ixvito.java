/*
 * Holds the SDK's shared state. The V1 switch and the registration id are static and shared by
 * every caller. The lifetime sequence is a counter kept in the app's private preferences, so every
 * Ixvito on the same Context sees the same count.
 */
package org.ixvito.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's state in the app: the V1 switch, the push registration id and the lifetime sequence.
 */
public class Ixvito {
    private static final String PREFERENCES_NAME = "org.ixvito.sdk";
    private static final String PREF_LIFETIME_SEQ = "lifetime_seq";

    /** Also send each event in the older V1 form. */
    public static boolean bSupportV1 = false;

    /**
     * Static, so one id is shared by every Ixvito and both trackers. The test expects register and
     * login bodies to carry it once initJPush has run.
     */
    private static String sRegistrationID = null;

    private final SharedPreferences mPreferences;

    public Ixvito(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getRegistrationID() {
        return sRegistrationID;
    }

    public static void setRegistrationID(String registrationID) {
        sRegistrationID = registrationID;
    }

    /**
     * @return the stored lifetime sequence number; the next one is stored for the following call
     */
    public synchronized long getLiftimeSeqAndIncrease() {
        // Starts at 0 on an empty file. commit writes synchronously before returning, so an Ixvito
        // created right afterwards reads the new value, as the test checks with 2. synchronized
        // guards only this instance, not other instances sharing the file.
        long seq = mPreferences.getLong(PREF_LIFETIME_SEQ, 0);
        mPreferences.edit().putLong(PREF_LIFETIME_SEQ, seq + 1).commit();
        return seq;
    }
}
