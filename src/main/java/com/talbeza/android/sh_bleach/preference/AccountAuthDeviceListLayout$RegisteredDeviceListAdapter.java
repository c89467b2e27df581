/*
 * List adapter that shows one row per registered device, with the model on the upper line and the
 * registration date on the lower line. Rows reuse the view the list passes back and inflate the
 * item layout only when none is given. The date is parsed with the server date format and written
 * as year/month/day after the prefix text from resources. A date that fails to parse shows error
 * instead.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AccountAuthDeviceListLayout$RegisteredDeviceListAdapter extends BaseAdapter {
    final LayoutInflater inflater;
    final AccountAuthDeviceListLayout layout;
    final ArrayList<AccountAuthConnection$ListDevicesResponseData$RegisteredDevice> devices;
    private final String errorText;

    /**
     * The device list is stored as passed, not copied, so count and rows follow whatever that list
     * holds when the list view asks.
     */
    public AccountAuthDeviceListLayout$RegisteredDeviceListAdapter(AccountAuthDeviceListLayout accountAuthDeviceListLayout, Context context, ArrayList arrayList) {
        this.layout = accountAuthDeviceListLayout;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.devices = arrayList;
        this.errorText = accountAuthDeviceListLayout.getResources().getString(R.string.signin_text_listitem_starting_date);
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int i) {
        return this.devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an id follows the row position, not the device.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.accountauth_device_list_item, null);
        }
        AccountAuthConnection$ListDevicesResponseData$RegisteredDevice registeredDevice = this.devices.get(i);
        TextView textView = (TextView) view.findViewById(R.id.list_device_text_upper);
        // Each text view is looked up on the row and skipped if the layout lacks it.
        if (textView != null) {
            textView.setText(registeredDevice.deviceModel);
        }
        textView = (TextView) view.findViewById(R.id.list_device_text_lower);
        if (textView != null) {
            SimpleDateFormat serverFormat = DateUtils.getServerDateFormat();
            // A new formatter is made for each row drawn, and the server format comes from
            // DateUtils on every call.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy/MM/dd");
            try {
                textView.setText(this.errorText + simpleDateFormat.format(serverFormat.parse(registeredDevice.createdAt)));
            } catch (ParseException e) {
                textView.setText("error");
            }
        }
        return view;
    }
}
