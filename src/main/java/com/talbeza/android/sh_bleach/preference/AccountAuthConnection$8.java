/*
 * Lists the account's registered devices. createResponseData posts with flag 0xD, which is 13, to
 * URL_LIST_DEVICES. handleResult parses the body as a JSON array and turns each element's
 * device_id, device_model and created_at into a RegisteredDevice in the list sent to the listener.
 * A top-level value that is not an array yields an empty list. A JSON error stops parsing and
 * sends the devices read so far.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class AccountAuthConnection$8 extends AccountAuthConnection$RequestExector {
    final AccountAuthConnection outerConnection;

    AccountAuthConnection$8(AccountAuthConnection connection) {
        super(connection, (byte) 0);
        outerConnection = connection;
    }

    @Override
    public final AccountAuthConnection$AccountAuthResponseData createResponseData(HashMap<Integer, String> params) {
        // リクエストパラメータの作成とPOSTリクエストの発行
        String createRequestParam = AccountAuthConnection.createRequestParams(this.outerConnection, 0xD, params);
        MGConnectionManager$MGResponse mgResponse = AccountAuthConnection.sendPostRequest(
                this.outerConnection.URL_LIST_DEVICES, createRequestParam);

        return new AccountAuthConnection$AccountAuthResponseData(this.outerConnection, mgResponse, null);
    }

    @Override
    public final void handleResult(AccountAuthConnection$AccountAuthConnTask task,
            AccountAuthConnection$AccountAuthResponseData result) {
        // 取得結果から、デバイス一覧を作成して送信
        JSONTokener tokener = new JSONTokener(result.response.body != null ? new String(result.response.body) : "");
        AccountAuthConnection$ListDevicesResponseData resultDevices = new AccountAuthConnection$ListDevicesResponseData(this.outerConnection);
        try {
            // A null body is tokenized as an empty string, whose nextValue throws JSONException,
            // so the listener gets an empty list.
            Object value = tokener.nextValue();
            // Any other top-level value, such as a JSON object, is treated as zero devices.
            JSONArray devicies = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
            for (int ii = 0; ii < devicies.length(); ii++) {
                JSONObject device = devicies.getJSONObject(ii);
                // getString throws when a key is missing or null, which ends the loop. Devices
                // added before that element stay in the list.
                String device_id = device.getString("device_id");
                String device_model = device.getString("device_model");
                String created_at = device.getString("created_at");
                AccountAuthConnection$ListDevicesResponseData$RegisteredDevice registerdDevice = 
                        new AccountAuthConnection$ListDevicesResponseData$RegisteredDevice(
                        resultDevices, device_id, device_model, created_at);
                resultDevices.devices.add(registerdDevice);
            }
        } catch (JSONException e) {}

        // This runs even after a parse error, so the listener always receives a non-null list,
        // possibly empty.
        task.listener.onResult(result.response.errorCode, result.response.statusCode, resultDevices);
    }
}
