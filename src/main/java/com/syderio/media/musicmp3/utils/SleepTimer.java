/*
 * Persists the sleep-timer deadline as an absolute wall-clock time under KEY_DEADLINE in the given
 * preferences.
 */
package com.syderio.media.musicmp3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syderio.media.musicmp3.SharedPreferencesCompat;

public class SleepTimer {
    public static final String KEY_DEADLINE = "sleep_timer_deadline";

    /** Keeps the sleep deadline, now + delayMs, in these preferences. */
    public static void setTimer(Context context, SharedPreferences prefs, long delayMs) {
        // Stored as an absolute time: at 1000 ms now with delayMs 120000 the value is 121000.
        SharedPreferencesCompat.apply(prefs.edit().putLong(KEY_DEADLINE, System.currentTimeMillis() + delayMs));
    }
}
