/*
 * Moments at which the end-of-content dialog may be shown.
 */
package com.talbeza.android.sh_bleach.viewer.common;

/**
 * ダイアログを表示するタイミングの列挙値です。
 * 該当値を元に挙動を切り替えます。
 */
public enum ViewerConfig$ShowEndFunctionDialogType {
    SHOW_LAST_PAGE,
    FLICK_ON_LAST_PAGE
}
