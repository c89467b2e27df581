/*
 * Three sort modes for loading licenses: full, minimal or none.
 */
package com.talbeza.android.sh_bleach.common;

public enum MGContentsManager$LoadLicenseSortMode {
    SORT_FULL,
    SORT_MINIMAL,
    NONE;
}
