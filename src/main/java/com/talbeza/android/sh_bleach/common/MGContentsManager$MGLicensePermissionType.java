/*
 * Six license permission kinds, the last two being unknown and none.
 */
package com.talbeza.android.sh_bleach.common;

public enum MGContentsManager$MGLicensePermissionType {
    epub_index,
    index,
    epub_last_page,
    page,
    unknown,
    none;
}
