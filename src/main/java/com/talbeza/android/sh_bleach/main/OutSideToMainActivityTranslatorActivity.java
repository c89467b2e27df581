/*
 * Receives an outside launch, copies its data URI with an extra query parameter added, and passes
 * it on to ToMainActivityAndOtherTranslatorActivity in a new task, then closes itself.
 */
package com.talbeza.android.sh_bleach.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

/**
 * 受け取ったURIにダミーパラメータを付けて ToMainActivityAndOtherTranslatorActivity へ渡すためのクラス。
 */
public class OutSideToMainActivityTranslatorActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        Intent intentTop = getIntent();
        
        Intent intentMain = new Intent(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        intentMain.setComponent(new ComponentName(this, ToMainActivityAndOtherTranslatorActivity.class));
        Uri uri = intentTop.getData();
        if (uri != null) {
            // The current time in milliseconds makes each forwarded URI differ from the last, even
            // for the same link opened twice.
            uri = uri.buildUpon().appendQueryParameter("dummy", String.valueOf(System.currentTimeMillis())).build();
        }
        intentMain.setData(uri);
        // NO_HISTORY keeps the next relay activity off the back stack once it has left the screen.
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.startActivity(intentMain);
        // Finishing right after the hand-off means this activity never stays on screen or in the
        // back stack.
        finish();
    }
}
