/*
 * Thin wrappers that send messages to android.util.Log at error or warn level, all under the same
 * fixed tag. The Format variants call String.format first, so a format string that does not match
 * its arguments throws in the caller instead of being logged.
 */
package com.talbeza.android.nfbookreader;

public final class Log {
    public static void checkDebug() {
        boolean debugEnabled = StaticConfig.debugEnabled;
    }

    public static void error(String text) {
        android.util.Log.e("Publis", text);
    }

    public static void error(String text, Throwable exception) {
        android.util.Log.e("Publis", text, exception);
    }

    public static void errorFormat(String text, Object... args) {
        android.util.Log.e("Publis", String.format(text, args));
    }

    public static void warn(String text) {
        android.util.Log.w("Publis", text);
    }

    public static void warn(String text, Throwable exception) {
        android.util.Log.w("Publis", text, exception);
    }

    public static void warnFormat(String text, Object... args) {
        android.util.Log.w("Publis", String.format(text, args));
    }
}
