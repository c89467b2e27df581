package com.talbeza.android.nfbookreader.epub;

import java.util.EventListener;

/**
 * Called from BookEPUB$1 for each file the WebView reads.
 */
public interface BookEPUB$FileScrambleListener extends EventListener {
    /**
     * ページ描画中に難読化するかどうかを questioner が呼び出します.
     * @return true は、このパスのファイルに対する後続のアクセスをすべて難読化すべきだ、という意味です.
     *         false は、このパスのファイルに対する後続のアクセスをすべて無視すべきだ、という意味です.
     */
    boolean shouldScramble();
}
