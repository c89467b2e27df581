package com.talbeza.android.sh_bleach.util;

import java.util.ArrayList;

/**
 * カバー画像削除リスナ
 *
 */
public interface CoverUtils$DeleteCoverListener {

    /**
     * カバー画像の削除処理が終わった時に通知されるメソッドです。
     *
     */
    void onCoversDeleted(ArrayList<String> deleteKoushinIds);
}
