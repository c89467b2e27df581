/*
 * Observer that CustomActivity attaches to the account manager; an Integer payload of any value
 * triggers navigateBack, and other payloads are ignored.
 */
package com.talbeza.android.sh_bleach.app;

import java.util.Observable;
import java.util.Observer;

class CustomActivity$6 implements Observer {
    final CustomActivity activity;

    CustomActivity$6(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Integer) {
            activity.navigateBack();
        }
    }
}
