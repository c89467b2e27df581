package com.talbeza.netad;

import android.content.Context;

/**
 * 広告JSONから独自の広告を作るための拡張。Ad.createFromJsonに渡すと、これだけで広告を作る。
 */
public interface EnhancedCreateJsonAd {
    /**
     * @param context コンテキスト
     * @param adClassName 取得先(広告のキー)
     * @param json 広告JSON
     * @return 作った広告。作れない場合はnull
     */
    Ad createAd(Context context, String adClassName, String json);
}
