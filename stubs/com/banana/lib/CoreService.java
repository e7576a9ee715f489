package com.banana.lib;

import android.content.Context;

/** Stand-in for the maker's promotion library: keeps the store ids that AppSelfLib opens. */
public class CoreService {
    static String packageName;
    static String callRecorderPackageName;
    static String voiceRecorderPackageName;

    public static void initPackageName(Context context) {
        packageName = context.getPackageName();
    }

    public static void initCallRecorderPackageName(Context context) {
        callRecorderPackageName = "com.toh.callrecord";
    }

    /** A placeholder id: the app names none. */
    public static void initVoiceRecorderPackageName(Context context) {
        voiceRecorderPackageName = "com.toh.voicerecorder";
    }
}
