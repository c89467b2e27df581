/*
 * Handles storage-update result broadcasts for a CustomActivity, which registers this receiver in
 * onResume and unregisters it in onPause. An error result always finishes the activity. A
 * setting-request result finishes it unless the context passed to onReceive is the main screen or
 * the download-target settings screen. This repeats the same rule onResume applies to the
 * synchronous storage check.
 */
package com.talbeza.android.sh_bleach.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.preference.SettingDownloadTargetActivity;

class CustomActivity$3 extends BroadcastReceiver {
    final CustomActivity activity;

    CustomActivity$3(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_ERROR")) {
            activity.finish();
            return;
        } else {
            if (intent.getAction().equals("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST")) {
                // ストレージ設定が必要な場合、MainActivityとSettingDownloadTargetActivity以外は終了する。
                if (!(context instanceof MainActivity.MainActivityInterface || context instanceof SettingDownloadTargetActivity)) {
                    activity.finish();
                }
            }
            // Any other action falls through to here and leaves the activity running.
            return;
        }
    }
}
