/*
 * Lists the three modes that decide how an ad's action element is read from JSON.
 */
package com.talbeza.android.sh_bleach.promotion;

public enum PublisEnhancedCreateJsonAd$JsonType {
    AUTO,
    NORMAL,
    TOP_BANNER;
}
