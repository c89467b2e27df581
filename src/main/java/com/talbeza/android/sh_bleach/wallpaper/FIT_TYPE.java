/*
 * Chooses decodeBitmap's placement: FIT_START fits the whole image inside the wallpaper, FIT_END
 * crops it to fill.
 */
package com.talbeza.android.sh_bleach.wallpaper;

/**
 * フィッティング種別
 * 
 */
enum FIT_TYPE {
    FIT_START, FIT_END;
}
