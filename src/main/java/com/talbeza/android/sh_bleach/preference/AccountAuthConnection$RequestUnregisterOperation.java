/*
 * Defines three enum constants, one for each kind of unregister request operation.
 */
package com.talbeza.android.sh_bleach.preference;

public enum AccountAuthConnection$RequestUnregisterOperation {
    UNREGISTER_ACCOUNT,    UNREGISTER_DEVICE,    UNREGISTER_MANDATORILY;
}
