/*
 * Singleton Observable that shows the EULA dialog and broadcasts the user's answer to its
 * observers as a Boolean. isEulaRequired combines a resource flag with a stored preference.
 * showEulaDialog builds the dialog and wires three listener classes. On cancel or agree, those
 * listeners clear dialogRef and call notifyEulaResult.
 */
package com.talbeza.android.sh_bleach.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;

import java.lang.ref.WeakReference;
import java.util.Observable;

/**
 * ユーザーに対しEula(エンドユーザーライセンス契約書)の確認を行うための
 * ダイアログを表示する機能を提供するクラス
 *
 */
public class EulaTools extends Observable {

    private static EulaTools instance = null;

    /** EULA表示ダイアログ */
    WeakReference<EulaTools$EulaDialog> dialogRef = null;

    /** デフォルトコンストラクタ */
    private EulaTools() {
    }

    public static EulaTools getInstance() {
        // Created on the first call and then kept in the static field for reuse.
        if (instance == null) {
            instance = new EulaTools();
        }
        return instance;
    }

    /**
     * Eulaへの同意結果をObserverに通知する
     * @param agreed 同意した場合true
     */
    void notifyEulaResult(boolean agreed) {
        // Observable only delivers notifications after setChanged, so without this call observers
        // would never hear the result.
        setChanged();
        notifyObservers(Boolean.valueOf(agreed));
    }

    /**
     * <pre>
     * 下記すべての条件を満たす場合にtrueを返す。
     * ・Eula表示の設定が有効である
     * ・まだEulaに同意していない
     * </pre>
     */
    public static boolean isEulaRequired(Context context, MGDatabaseManager databaseManager) {
        // When the resource flag is false, the EULA is never required, whatever the preference
        // holds.
        boolean ret = context.getResources().getBoolean(
                R.bool.show_eula_screen);
        if (ret) {
            String val = databaseManager.getPreference("ALREADY_AGREED_EULA");
            // Any value other than exactly "TRUE", including a missing one, means not yet agreed.
            if (val == null || !val.equals("TRUE")) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Eulaの内容が書かれた文章をダイアログで表示するメソッド.
     * @param context ダイアログ表示のコンテキスト
     * @param databaseManager MGDatabaseManager
     * @param onShowListener ダイアログの表示が完了後、呼ばれるリスナ
     */
    public final void showEulaDialog(Context context, final MGDatabaseManager databaseManager,
            DialogInterface.OnShowListener onShowListener) {
        // A new dialog is built only when none is stored or the stored one was collected.
        // Otherwise the call does nothing and the given onShowListener is not used.
        if (dialogRef == null || dialogRef.get() == null) {
            final EulaTools$EulaDialog dialog = new EulaTools$EulaDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling with back is allowed but touching outside is not; a cancel reports false
            // through EulaTools$1.
            dialog.setCancelable(true);

            dialog.setOnCancelListener(new EulaTools$1(this));
            dialog.setOnKeyListener(new EulaTools$2(this));

            final RelativeLayout contentView = (RelativeLayout) dialog
                    .findViewById(R.id.eula_message);
            final Button button = (Button) dialog.findViewById(R.id.eula_button);
            //enable background visibility through this layer
            contentView.getBackground().setAlpha(198);

            //eulaのボタン押下時の処理
            button.setOnClickListener(new EulaTools$3(this, dialog, databaseManager));

            // The listener is set before show() so it fires for this display.
            if (onShowListener != null) {
                dialog.setOnShowListener(onShowListener);
            }

            // The weak reference is stored after show() and does not by itself keep the dialog
            // alive.
            dialog.show();

            //生成したダイアログインスタンスを保存
            dialogRef = new WeakReference<EulaTools$EulaDialog>(dialog);
        }
    }
}
