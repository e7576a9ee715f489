package com.banana.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.time.Instant;

/**
 * Stand-in for the maker's promotion library, which no registry serves: only the members the app
 * calls, with no network.
 */
public class AppSelfLib {
    /**
     * Counts this call under key and answers true once now is past dtStart (ISO-8601, UTC) and
     * the count is more than showAfterCount.
     */
    public static boolean isEnableBannerAds(Context context, String key, String dtStart, int showAfterCount) {
        SharedPreferences prefs = context.getSharedPreferences("AppSelfLib", Context.MODE_PRIVATE);
        int count = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, count).apply();
        return System.currentTimeMillis() > Instant.parse(dtStart).toEpochMilli() && count > showAfterCount;
    }

    public static void openGooglePlayCallRecorder(Context context) {
        openStore(context, CoreService.callRecorderPackageName);
    }

    public static void openGooglePlayVoiceRecorder(Context context) {
        openStore(context, CoreService.voiceRecorderPackageName);
    }

    public static void openGooglePlayNewApp(Context context) {
        openStore(context, CoreService.packageName);
    }

    /** Throws ActivityNotFoundException when no app takes the store page. */
    private static void openStore(Context context, String id) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
    }
}
