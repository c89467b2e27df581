/*
 * Choices for how the seek bar thumb shows the page position.
 */
package com.talbeza.android.sh_bleach.viewer.common;

/**
 * シークバーに表示するページ番号のスタイル
 */
public enum ViewMenuUtils$PageNumberForm {
    FRACTION,
    PERCENT
}
