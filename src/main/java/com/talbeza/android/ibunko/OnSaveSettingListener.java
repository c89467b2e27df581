/*
 * Declares a package-private interface with no methods.
 */
package com.talbeza.android.ibunko;

interface OnSaveSettingListener {
}
