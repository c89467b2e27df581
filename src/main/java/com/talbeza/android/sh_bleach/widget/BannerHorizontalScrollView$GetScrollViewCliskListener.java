/*
 * Declares an empty interface with no methods.
 */
package com.talbeza.android.sh_bleach.widget;

public interface BannerHorizontalScrollView$GetScrollViewCliskListener {
}
