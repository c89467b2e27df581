/*
 * Holds image views keyed by an int category in a WeakHashMap, so releaseAll can pass each view
 * still present to ImageViewUtil.releaseImage and then empty the map; putting a category again
 * replaces its earlier view.
 */
package com.talbeza.android.sh_bleach.util;

import android.widget.ImageView;

import com.talbeza.android.util.ImageViewUtil;

import java.util.WeakHashMap;

/**
 * 表示している画像ビューをWeakHashMapで保持し、まとめて解放するクラス。
 */
public class WeakSaveImageView {

    private final WeakHashMap<Integer, ImageView> images = new WeakHashMap<Integer, ImageView>();
    
    public final void releaseAll() {
        for (int i : images.keySet()) {
            ImageView image = images.get(i);
            if (image != null) {
                ImageViewUtil.releaseImage(image);
            }
        }
        images.clear();
    }

    public final void putImage(int Category, ImageView image) {
        images.put(Category, image);
    }
}
