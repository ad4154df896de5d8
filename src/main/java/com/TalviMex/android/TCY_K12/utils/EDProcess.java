/*
 * Loads the native library "native-lib" once, when the enum is first initialized, and exposes
 * three static methods implemented in it.
 */
package com.TalviMex.android.TCY_K12.utils;

public enum EDProcess {
    INSTANCE;

    static {
        System.loadLibrary("native-lib");
    }

    public static native String encKey(String key);

    public static native String encVal(String val);

    public static native boolean decKey(String token, String key, String iv);

}
