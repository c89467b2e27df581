/*
 * Holds one banner's image: a bitmap when set, otherwise a drawable resource id.
 */
package com.talbeza.android.sh_bleach.widget;

import android.graphics.Bitmap;

// 以下、画像リクエスト時に必要となる情報格納用クラス
class BannerHorizontalScrollView$RequestImage {
    Bitmap bitmap;
    int resourceId;
}
