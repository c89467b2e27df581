/*
 * LinearLayout holding the registered-device list, a title text and a progress bar. The title and
 * progress views are looked up once after inflation, while the list view is looked up each time it
 * is needed. setDeviceList shows the list through a new adapter with a prompt when devices exist,
 * or hides the list and shows a no-devices message otherwise.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.talbeza.android.sh_bleach.R;

public class AccountAuthDeviceListLayout extends LinearLayout {
    AccountAuthDeviceListLayout$RegisteredDeviceListAdapter adapter;
    private ProgressBar progressBar;
    TextView titleView;

    public AccountAuthDeviceListLayout(Context context) {
        super(context);
    }

    public AccountAuthDeviceListLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Called only after inflation from XML, so setDeviceList and setProgressVisibility rely on
     * this layout being inflated with these ids present.
     */
    @Override
    public void onFinishInflate() {
        this.titleView = (TextView) findViewById(R.id.unregist_device_text);
        this.progressBar = (ProgressBar) findViewById(R.id.unregist_device_progress);
    }

    public void setDeviceList(AccountAuthConnection$ListDevicesResponseData accountAuthConnection$ListDevicesResponseData) {
        ListView listView = (ListView) findViewById(R.id.unregist_device_list);
        // The response and its device list must not be null. Each call with devices builds a new
        // adapter over the response's own list.
        if (accountAuthConnection$ListDevicesResponseData.devices.size() > 0) {
            this.adapter = new AccountAuthDeviceListLayout$RegisteredDeviceListAdapter(this, getContext(), accountAuthConnection$ListDevicesResponseData.devices);
            listView.setAdapter(this.adapter);
            listView.setVisibility(View.VISIBLE);
            this.titleView.setText(R.string.signin_msg_ask_unregist_device);
            return;
        }
        // INVISIBLE keeps the list's space in the layout, and an adapter set by an earlier call
        // stays attached.
        listView.setVisibility(View.INVISIBLE);
        this.titleView.setText(R.string.signin_msg_no_registered_device);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        ((ListView) findViewById(R.id.unregist_device_list)).setOnItemClickListener(onItemClickListener);
    }

    public void setProgressVisibility(int i) {
        // Takes a View visibility constant, such as View.GONE, straight through to the progress
        // bar.
        this.progressBar.setVisibility(i);
    }
}
