package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.DialogInterface;

/**
 * ページ位置移動ダイアログのインターフェイス
 */
public interface PageSwitcherDialogInterface {
    /**
     * ダイアログを画面上に表示する．
     */
    public void show();

    /**
     * ダイアログを画面上から消す．
     */
    public void dismiss();

    /**
     * リスナを登録する．
     * @param l ダイアログが閉じられたときに呼ばれるリスナ
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener l);
}
