/*
 * Broadcast receiver tied to one activity that listens, unexported, for the actions in the static
 * list. When a matching broadcast arrives, it asks the activity for its inquiry result if the
 * activity implements the callback interface. register and unregister are meant to be called as a
 * pair on the same activity.
 */
package com.talbeza.android.sh_bleach.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;

public class CustomEventReceiver extends BroadcastReceiver {

    // 受信するアクション
    public static final String[] actions = {};

    private final Activity activity;

    private final MGAccountManager accountManager;
    private final MGDatabaseManager databaseManager;

    public CustomEventReceiver(Activity activity, MGDatabaseManager databaseManager, MGAccountManager accountManager) {
        this.activity = activity;
        this.databaseManager = databaseManager;
        this.accountManager = accountManager;
    }

    public final void register() {

        // Registration is skipped when the action list is empty, since a filter with no actions
        // would match no intent.
        if (actions.length > 0) {

            IntentFilter filter = new IntentFilter();
            for (String action : actions)
                filter.addAction(action);

            activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public final void unregister() {

        // Guarded by the same check as register, because Android throws IllegalArgumentException
        // when unregistering a receiver that was never registered.
        if (actions.length > 0)
            activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        boolean resultFlag = false;
        // Only intents whose action is in the list reach the activity check; a null action matches
        // nothing.
        for (String e : actions) {
            if (e.equals(action)) {
                resultFlag = true;
                break;
            }
        }

        if (resultFlag && activity instanceof CustomEventReceiver$CustomEventInterface) {
            CustomEventReceiver$InquiryResult.isOk(((CustomEventReceiver$CustomEventInterface) activity).getResult());
        }
    }
}
