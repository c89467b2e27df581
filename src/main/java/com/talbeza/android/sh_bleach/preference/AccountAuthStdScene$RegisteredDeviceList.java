/*
 * Lists the devices registered to an account and lets the user unregister one by tapping it. The
 * constructor argument is the map SignIn builds for result -112: key 1 holds the executor fetching
 * the list, and keys 2 and 3 hold the account id and password. start() shows progress until the
 * executor notifies its observer with the list. A tap asks for confirmation and sends an
 * unregister request for that device. connectionListener removes the device from the adapter on
 * success.
 */
package com.talbeza.android.sh_bleach.preference;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class AccountAuthStdScene$RegisteredDeviceList extends AccountAuthSceneHandler {

    /**
     * Set in start(), and null before it runs.
     */
    AccountAuthDeviceListLayout deviceListLayout = null;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AccountAuthActivity activity = AccountAuthStdScene$RegisteredDeviceList.this.getActivity();
            // The tapped adapter entry supplies the model name for the question and the id for the
            // request.
            final AccountAuthConnection$ListDevicesResponseData$RegisteredDevice item = (AccountAuthConnection$ListDevicesResponseData$RegisteredDevice) ((BaseAdapter) parent.getAdapter()).getItem(position);
            // The model name fills the format's placeholder. The yes text is passed first and the
            // no text second.
            activity.showTwinButtonDialog(activity, String.format(activity.getResources().getString(R.string.signin_msg_comfirm_device_unregistration), item.deviceModel),
                    activity.getResources().getString(R.string.signin_btn_yes), activity.getResources().getString(R.string.signin_btn_no),
                    new MGDialogManager$TwinBtnAlertDlgListenerWithCancel() {
                        @Override
                        public final void onCancel() {
                        }

                        @Override
                        public final void onResult(boolean confirmed) {
                            AccountAuthActivity current = AccountAuthStdScene$RegisteredDeviceList.this.getActivity();
                            AccountAuthConnection connection = AccountAuthStdScene$RegisteredDeviceList.this.getConnection();
                            // A confirmed choice shows progress and sends an UNREGISTER_DEVICE
                            // request with the credentials from the constructor. A declined choice
                            // does nothing.
                            if (confirmed) {
                                current.showProgressMessage(current.getResources().getString(R.string.signin_progress_request_to_server));
                                connection.sendRequestUnregister(accountId, password, item.deviceId, connectionListener,
                                        AccountAuthConnection$RequestUnregisterOperation.UNREGISTER_DEVICE);
                            }
                        }
                    });
        }
    };
    protected final AccountAuthConnection$ConnectionResultListener connectionListener = new AccountAuthConnection$ConnectionResultListener() {
        @Override
        public final void onResult(String accountId, int result, Object o) {
            AccountAuthActivity activity = AccountAuthStdScene$RegisteredDeviceList.this.getActivity();
            activity.dismissProgressDialog();
            // Results 0, -110 and -108 count as removal. Any other code shows an error and keeps
            // the activity open.
            if (result == 0 || result == -110 || result == -108) {
                // 解除したデバイスを一覧から取り除く
                AccountAuthDeviceListLayout layout = AccountAuthStdScene$RegisteredDeviceList.this.deviceListLayout;
                // The result object is read as the id of the unregistered device and matched
                // against the adapter entries.
                String deviceId = (String) o;
                AccountAuthDeviceListLayout$RegisteredDeviceListAdapter adapter = layout.adapter;
                // Only the first matching entry is removed; when no entry matches, the list is
                // left as it was.
                for (int index = 0; index < adapter.devices.size(); index++) {
                    if (adapter.devices.get(index).deviceId.equals(deviceId)) {
                        adapter.devices.remove(index);
                        break;
                    }
                }

                AccountAuthDeviceListLayout currentLayout = AccountAuthStdScene$RegisteredDeviceList.this.deviceListLayout;
                // notifyDataSetChanged makes the list redraw without the removed entry.
                currentLayout.adapter.notifyDataSetChanged();
                // Once the last device is gone, the list is set to View.INVISIBLE and the
                // title text is replaced.
                if (currentLayout.adapter.getCount() <= 0) {
                    ListView listView = (ListView) currentLayout.findViewById(R.id.unregist_device_list);
                    listView.setVisibility(View.INVISIBLE);
                    currentLayout.titleView.setText(R.string.signin_msg_no_registered_device);
                }
                return;
            }
            AccountAuthStdScene.showError(activity, result, AccountAuthStdScene$DialogResultBehavior.STAY_ACTIVITY);
        }
    };
    /**
     * The same executor SignIn started when sign-in hit the device limit, so the fetch may already
     * be done or still running.
     */
    private final AccountAuthActivity$DeviceListAsyncTaskExecutor executor;
    final String accountId;
    final String password;

    public AccountAuthStdScene$RegisteredDeviceList(AccountAuthActivity activity, Object arg) {
        super(activity);
        HashMap params = (HashMap)arg;
        // Keys 1 to 3 follow SignIn.deviceListParams; a missing key leaves the field null.
        this.executor = (AccountAuthActivity$DeviceListAsyncTaskExecutor)params.get(1);
        this.accountId = (String)params.get(2);
        this.password = (String)params.get(3);
    }

    @Override
    public final void start() {
        View view = this.addLayout(R.layout.accountauth_device_list);
        TextView title = (TextView)view.findViewById(16908310);
        title.setText(this.getActivity().getResources().getString(R.string.signin_title_unregist_device));
        this.deviceListLayout = (AccountAuthDeviceListLayout)view.findViewById(R.id.unregist_device_list_layout);
        if(this.deviceListLayout != null) {
            this.deviceListLayout.setOnItemClickListener(this.itemClickListener);
        }

        // 一覧の取得が終わっていなければ進捗表示を出す
        if(this.executor.deviceListResponse == null) {
            this.deviceListLayout.setProgressVisibility(View.VISIBLE);
        }

        // Each notification passes the list data as the update argument; the list is set first and
        // the progress view hidden afterwards.
        this.executor.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                AccountAuthConnection$ListDevicesResponseData data = (AccountAuthConnection$ListDevicesResponseData)o;
                AccountAuthStdScene$RegisteredDeviceList.this.deviceListLayout.setDeviceList(data);
                AccountAuthStdScene$RegisteredDeviceList.this.deviceListLayout.setProgressVisibility(View.GONE);
            }
        });
    }

}
