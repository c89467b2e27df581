/*
 * Fixes the end-function dialog timing to SHOW_LAST_PAGE for all code that reads it.
 */
package com.talbeza.android.sh_bleach.viewer.common;

/**
 * コードの振る舞いを変化させるパラメータのセットです。
 */
public class ViewerConfig {
    public static final ViewerConfig$ShowEndFunctionDialogType showEndFunctionDialogType = ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE;
}
