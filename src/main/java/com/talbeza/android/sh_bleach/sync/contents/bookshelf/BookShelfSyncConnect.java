/*
 * Sends shelf sync requests to the store server through MGConnectionManager: pullShelfInfo
 * requests shelf data with its parameters in the URL query, and pushShelfInfo posts a form body
 * carrying the shelf JSON. Both return an MGResponse, and both build that response themselves,
 * with only errorCode set, when the device id is empty or URL encoding fails, skipping the
 * request.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.SLIM;
import com.talbeza.android.sh_bleach.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class BookShelfSyncConnect {
    /**
     * Endpoint URLs are resolved once, when the class loads.
     */
    private static final String pushPath = SLIM.getStoreUrl("account_shelf_info/push");
    private static final String pullPath = SLIM.getStoreUrl("account_shelf_info/pull");
    private static final String listPath = SLIM.getStoreUrl("user_contents/list");

    /**
     * Returned when URL encoding fails; only errorCode is set.
     */
    private static MGConnectionManager$MGResponse errorResponse() {
        MGConnectionManager$MGResponse ret = new MGConnectionManager$MGResponse();
        ret.errorCode = "L08";
        return ret;
    }

    public static MGConnectionManager$MGResponse pullShelfInfo(String deviceId, String email, String appId, String appVer, String pin, String lastSync) {
        // An empty device id returns error code 100 without any network call.
        if (deviceId.length() == 0) {
            MGConnectionManager$MGResponse er = new MGConnectionManager$MGResponse();
            er.errorCode = "100";
            return er;
        } else {
            try {
                StringBuilder sb = new StringBuilder(pullPath);
                // Only email, pin and lastSync are URL-encoded; deviceId, appId and appVer are
                // appended as given.
                sb.append("?DID=").append(deviceId);
                sb.append("&EMAIL=").append(StringUtils.urlEncode(email));
                sb.append("&PIN=").append(StringUtils.urlEncode(pin));
                sb.append("&AID=").append(appId);
                sb.append("&AVER=").append(appVer);
                // LAST_SYNC is omitted entirely when lastSync is null.
                if (lastSync != null) {
                    sb.append("&LAST_SYNC=").append(StringUtils.urlEncode(lastSync));
                }

                return MGConnectionManager.requestWithTimeouts(sb.toString(), null, true, -1, -1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return errorResponse();
            }
        }
    }

    public static MGConnectionManager$MGResponse pushShelfInfo(String deviceId, String email, String appId, String appVer, String pin, String json, boolean firstSync) {
        if (deviceId.length() == 0) {
            MGConnectionManager$MGResponse er = new MGConnectionManager$MGResponse();
            er.errorCode = "100";
            return er;
        } else {
            try {
                // The body follows the same encoding rules as the pull query and adds PVER=1.
                StringBuilder sb = new StringBuilder("DID=");
                sb.append(deviceId);
                sb.append("&EMAIL=").append(StringUtils.urlEncode(email));
                sb.append("&PIN=").append(StringUtils.urlEncode(pin));
                sb.append("&AID=").append(appId);
                sb.append("&AVER=").append(appVer);
                sb.append("&PVER=").append("1");
                // first_sync is sent only as true; when false the key is left out.
                if (firstSync) {
                    sb.append("&first_sync=").append("true");
                }

                // json goes last and is URL-encoded because it holds characters such as & and =
                // that would otherwise split the form fields.
                sb.append("&json=").append(StringUtils.urlEncode(json));
                return MGConnectionManager.postRequest(pushPath, sb.toString(), false, 0, 5000L);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return errorResponse();
            }
        }
    }
}
