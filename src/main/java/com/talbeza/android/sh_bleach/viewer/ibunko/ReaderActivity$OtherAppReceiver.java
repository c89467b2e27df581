/*
 * Broadcast receiver that reacts to three actions. A change to another app, while the activity is
 * paused and not finishing, marks that a resume is needed and forces a pause. A restart-rendering
 * request restarts page rendering and shows the progress dialog, but only when forceResume returns
 * true. A speech-completed notice, while read-aloud is active, calls onReadAloudDone only when its
 * utterance id equals the activity's readAloudText.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbeza.android.nfbookreader.ProgressDialogManager$Situation;

class ReaderActivity$OtherAppReceiver extends BroadcastReceiver {
    final ReaderActivity activity;

    ReaderActivity$OtherAppReceiver(ReaderActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.talbeza.android.sh_bleach.ViewerUtil.ACTION_ONCHANGE_OTHER_APP")) {
            // A running or finishing activity ignores the other-app notice.
            if((this.activity.isFinishing()) || !this.activity.isPaused) {
                return;
            }

            ReaderActivity.setResumeNeeded(this.activity);
            this.activity.forcePause();
        }
        else if(intent.getAction().equals("com.talbeza.android.sh_bleach.ViewerUtil.ACTION_RESTART_RENDERING")) {
            if(this.activity.forceResume()) {
                this.activity.pageView.restartRendering(true);
                this.activity.progressDialogManager.show();
            }
        }
        else if((intent.getAction().equals("com.talbeza.android.sh_bleachTextToSpeechManager.ACTION_SPEAK_COMPLETED")) && (this.activity.readAloudActive)) {
            String utteranceId = intent.getExtras().getString("com.talbeza.android.sh_bleachTextToSpeechManager.NAME_UTTERANCE_ID");
            // A notice without an utterance id is ignored, and so is one for a different
            // utterance.
            if(utteranceId != null) {
                if(!utteranceId.equals(this.activity.readAloudText)) {
                    return;
                }

                ReaderActivity.onReadAloudDone(this.activity);
            }
        }
    }
}
