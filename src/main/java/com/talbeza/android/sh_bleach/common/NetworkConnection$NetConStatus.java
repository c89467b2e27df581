/*
 * Enumerates the two status constants CONNECTION_CHECKED and CONTENTS_UPDATED.
 */
package com.talbeza.android.sh_bleach.common;

enum NetworkConnection$NetConStatus {
    CONNECTION_CHECKED,
    CONTENTS_UPDATED,
}
