/*
 * Four outcomes of a database update, with conversion to and from their ordinal positions.
 */
package com.talbeza.android.sh_bleach.common;

import android.util.Log;

enum MGContentsManager$UpdateDbResult {
    RESULT_OK,
    RESULT_OK_RECEIVE_CONTENT_EMPTY,
    RESULT_NG,
    RESULT_CANCEL;

    static int getIntegerValue(final MGContentsManager$UpdateDbResult result) {
        final MGContentsManager$UpdateDbResult[] results = values();
        // A linear search returns the position, so RESULT_NG gives 2. Only null falls through to
        // the log and -1.
        for (int i = 0; i < results.length; i++) {
            if (results[i] == result) {
                return i;
            }
        }
        Log.e("PUBLIS", "MGContentsManager:UpdateDbResult getIntegerValue failed input=" + result);
        return -1;
    }

    /**
     * Takes an int, separate from the enum's built-in valueOf(String).
     */
    static MGContentsManager$UpdateDbResult valueOf(final int value) {
        final MGContentsManager$UpdateDbResult[] results = values();
        // Out-of-range input such as -1 or 4 is logged and mapped to RESULT_NG rather than
        // throwing.
        if (value >= 0 && value < results.length) {
            return results[value];
        }
        Log.e("PUBLIS", "MGContentsManager:UpdateDbResult valueOf failed input=" + value);
        return RESULT_NG;
    }
}
