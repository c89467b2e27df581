package com.talbeza.android.sh_bleach.common;

/**
 * 取得したカバー画像ファイルのパスを通知する。
 */
public interface MGTaskManager$GetCoverImageListener {
    // path ローカル内にダウンロードされたカバー画像のパス
    public void onCoverLoaded(String path);

}
