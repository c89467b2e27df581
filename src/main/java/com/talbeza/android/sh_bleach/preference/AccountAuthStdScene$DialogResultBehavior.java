/*
 * Tells the shared dialog helpers whether closing the dialog keeps the activity open or finishes
 * it.
 */
package com.talbeza.android.sh_bleach.preference;

public enum AccountAuthStdScene$DialogResultBehavior {
    STAY_ACTIVITY,
    EXIT_ACTIVITY
}
