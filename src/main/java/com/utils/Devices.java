/*
 * Exposes getDeviceName, which returns null on every call.
 */
package com.utils;

public class Devices {
    public static String getDeviceName() {
        return null;
    }
}
