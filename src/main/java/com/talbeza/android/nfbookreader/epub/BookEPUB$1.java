/*
 * Bridges the WebView's per-file read callback to a BookEPUB$FileScrambleListener: the path goes
 * through book.convertToExternal, then questioner.shouldScramble gives the answer, so both fields
 * must be set before any read.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nflifebrowser.webkit.WebView$FileScrambleListener;

// WebView がファイルを読み込むたびに、難読化の要否を質問先のリスナに問い合わせます。
class BookEPUB$1 implements WebView$FileScrambleListener {
    /**
     * 難読化の要否を問い合わせる質問先のリスナ
     */
    BookEPUB$FileScrambleListener questioner;

    /**
     * ファイルパス変換を行うEPUB
     */
    BookEPUB book;

    @Override
    public boolean onFileRead(String filePath) {
        book.convertToExternal(filePath);
        return questioner.shouldScramble();
    }
}
