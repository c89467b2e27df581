/*
 * Three look-inside outcomes: with permission, without permission, or error.
 */
package com.talbeza.android.sh_bleach.common;

public enum MGContentsManager$LookInsideType {
    PERMISSION_TYPE,
    NO_PERMISSION_TYPE,
    ERROR;
}
