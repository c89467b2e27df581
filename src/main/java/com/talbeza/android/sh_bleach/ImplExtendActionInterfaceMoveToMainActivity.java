/*
 * Starts MainActivity with an intent carrying a request URI, built by
 * ToMainActivityAndOtherTranslatorActivity.createIntentWithUri, so that MainActivity performs the
 * action.
 */
package com.talbeza.android.sh_bleach;

import android.app.Activity;
import android.content.Intent;

import com.talbeza.android.sh_bleach.main.ToMainActivityAndOtherTranslatorActivity;

/**
 * 拡張アクションを MainActivity に移って実行させるクラス。
 * 要求を URI にして MainActivity に渡し、MainActivity の ExtendUriAction に処理させる。
 */
public class ImplExtendActionInterfaceMoveToMainActivity {
    /** 呼び出し元のアクティビティ */
    final Activity activity;

    /**
     * The activity is used both to build the intent and to start it.
     */
    public ImplExtendActionInterfaceMoveToMainActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * NEWS画面を表示する。
     * @return 成功した場合はtrue、失敗した場合はfalse
     */
    public boolean openNewsScreen() {
        Intent mainAct = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(activity, "com-access-news://");
        // The switch to MainActivity runs without a transition animation.
        mainAct.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(mainAct);
        // true is reached whenever startActivity returns; its exceptions are not caught here.
        return true;
    }
}
