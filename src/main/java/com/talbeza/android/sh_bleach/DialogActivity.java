/*
 * Shows one or more alert dialogs for other components and finishes itself once all of them are
 * dismissed. Each shown dialog gets an entry in pendingDialogs, keyed by its alert type for the
 * fixed dialogs (types 1 and 2) or by its listener's hash code for message dialogs. Every dialog
 * callback removes its own entry and calls finish() when the map becomes empty. Intents that
 * arrive while the activity is alive go through onNewIntent, which skips a dialog that is already
 * pending.
 */
package com.talbeza.android.sh_bleach;

import android.content.Intent;
import android.os.Bundle;

import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

import java.util.HashMap;

public class DialogActivity
        extends CustomActivity
{
    /**
     * Maps a dialog key to its message resource id, or to -1 for the fixed app-update and
     * maintenance dialogs; an empty map means no dialog remains open.
     */
    final HashMap<Integer, Integer> pendingDialogs = new HashMap();

    /**
     * alertType 1 shows the app-update dialog and 2 the maintenance dialog. Any other value builds
     * a message dialog from messageId, with two buttons when negativeLabel is non-null and one
     * button otherwise.
     */
    private void showAlert(final int alertType, int messageId, String positiveLabel, String negativeLabel)
    {
        switch (alertType)
        {
            case 1:
                pendingDialogs.put(Integer.valueOf(alertType), Integer.valueOf(-1));
                MGDialogManager.showAppUpdateDialog(this, new MGDialogManager$SingleBtnAlertDlgListener()
                {
                    @Override
                    public final void onConfirm()
                    {
                        // Removing the entry by type and finishing on an empty map closes the
                        // activity only after the last open dialog is dismissed.
                        pendingDialogs.remove(Integer.valueOf(alertType));
                        if (pendingDialogs.size() <= 0) {
                            finish();
                        }
                    }
                });
                break;
            case 2:
                pendingDialogs.put(Integer.valueOf(alertType), Integer.valueOf(-1));
                MGDialogManager.showMaintenanceModeDialog(this, new MGDialogManager$SingleBtnAlertDlgListener()
                {
                    @Override
                    public final void onConfirm()
                    {
                        pendingDialogs.remove(Integer.valueOf(alertType));
                        if (pendingDialogs.size() <= 0) {
                            finish();
                        }
                    }
                });
                break;
            default:
                String message = getResources().getString(messageId);
                if (negativeLabel != null)
                {
                    MGDialogManager$TwinBtnAlertDlgListenerWithCancel twinListener = new MGDialogManager$TwinBtnAlertDlgListenerWithCancel()
                    {
                        @Override
                        public final void onCancel()
                        {
                            // Inside the anonymous listener, hashCode() is the listener's own,
                            // which matches the key stored when it was registered, so each dialog
                            // removes exactly its own entry.
                            pendingDialogs.remove(Integer.valueOf(hashCode()));
                            if (pendingDialogs.size() <= 0) {
                                finish();
                            }
                        }

                        @Override
                        public final void onResult(boolean positive)
                        {
                            pendingDialogs.remove(Integer.valueOf(hashCode()));
                            if (pendingDialogs.size() <= 0) {
                                finish();
                            }
                        }
                    };
                    // Stored under the listener's hash code with the message id as value, which
                    // lets onNewIntent recognise a repeat of the same message.
                    pendingDialogs.put(Integer.valueOf(twinListener.hashCode()), Integer.valueOf(messageId));
                    MGDialogManager.showTwinButtonAlertDialogWithCancel(this, message, positiveLabel, negativeLabel, true, twinListener);
                }
                else
                {
                    MGDialogManager$SingleBtnAlertDlgListenerWithCancel singleListener = new MGDialogManager$SingleBtnAlertDlgListenerWithCancel()
                    {
                        @Override
                        public final void onCancel()
                        {
                            pendingDialogs.remove(Integer.valueOf(hashCode()));
                            if (pendingDialogs.size() <= 0) {
                                finish();
                            }
                        }

                        @Override
                        public final void onConfirm()
                        {
                            pendingDialogs.remove(Integer.valueOf(hashCode()));
                            if (pendingDialogs.size() <= 0) {
                                finish();
                            }
                        }
                    };
                    pendingDialogs.put(Integer.valueOf(singleListener.hashCode()), Integer.valueOf(messageId));
                    MGDialogManager.showSingleButtonAlertDialogWithFlag(this, message, positiveLabel, true, singleListener);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires extras on the starting intent; alert_type defaults to 0, which selects a
        // message dialog.
        showAlert(getIntent().getExtras().getInt("alert_type", 0), getIntent().getExtras().getInt("messageid"), getIntent().getExtras().getString("btn_label_positive"), getIntent().getExtras().getString("btn_label_negative"));
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        int alertType = intent.getExtras().getInt("alert_type", 0);
        int messageId = intent.getExtras().getInt("messageid");
        // A fixed dialog counts as a repeat when its type is already a key, and any dialog counts
        // as one when its message id is already a value. For example, a second type 2 intent while
        // the maintenance dialog is open is ignored.
        boolean alreadyShown = (alertType != 0 && pendingDialogs.containsKey(Integer.valueOf(alertType)))
                || pendingDialogs.containsValue(Integer.valueOf(messageId));
        if (!alreadyShown) {
            showAlert(intent.getExtras().getInt("alert_type", 0), intent.getExtras().getInt("messageid"), intent.getExtras().getString("btn_label_positive"), intent.getExtras().getString("btn_label_negative"));
        }
    }
}
