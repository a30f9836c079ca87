/*
 * Profiling entry points with empty bodies; GetTime always returns 0 and records nothing.
 */
package com.utils;

public class CProfile {


    public static void init() {
    }

    public static void Reset(String strMessage) {
    }

    public static void StartProfile(String strMessage) {
    }

    public static long GetTime(String strMessage) {
        return 0;
    }
}
