package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

    @Override
    public void onFinishInflate() {
        // The child views are found only once inflation completes. Until then these fields are
        // null, so setProgressVisibility must not run earlier.
        this.titleView = (TextView) findViewById(2131427350);
        this.progressBar = (ProgressBar) findViewById(2131427349);
    }

    /**
     * The argument must not be null. With at least one device, the list gets an adapter and the
     * populated title. With none, the list is made invisible (4), keeping its space, and the
     * empty-list title is shown.
     */
    public void setDeviceList(AccountAuthConnection$ListDevicesResponseData accountAuthConnection$ListDevicesResponseData) {
        ListView listView = (ListView) findViewById(2131427351);
        if (accountAuthConnection$ListDevicesResponseData.devices.size() > 0) {
            this.adapter = new AccountAuthDeviceListLayout$RegisteredDeviceListAdapter(this, getContext(), accountAuthConnection$ListDevicesResponseData.devices);
            listView.setAdapter(this.adapter);
            listView.setVisibility(0);
            this.titleView.setText(2131100505);
            return;
        }
        listView.setVisibility(4);
        this.titleView.setText(2131100507);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        ((ListView) findViewById(2131427351)).setOnItemClickListener(onItemClickListener);
    }

    public void setProgressVisibility(int i) {
        this.progressBar.setVisibility(i);
    }
}
