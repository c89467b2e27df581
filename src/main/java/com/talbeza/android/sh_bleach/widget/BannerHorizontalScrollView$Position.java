/*
 * Names the two banner slots, LEFT and RIGHT, that setImage can target.
 */
package com.talbeza.android.sh_bleach.widget;

public enum BannerHorizontalScrollView$Position {
    LEFT,
    RIGHT
}
