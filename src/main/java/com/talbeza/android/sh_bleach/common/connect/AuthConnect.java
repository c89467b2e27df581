/*
 * Builds and posts the authentication request. It turns the caller's identifiers into a parameter
 * string and, when seid is given, adds the old device id with a signed token. The mode picks
 * either the create path or the session path, and the connection manager's response is returned.
 * An empty did skips the network and returns a local response with error code "100".
 */
package com.talbeza.android.sh_bleach.common.connect;

import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.NativeMethods;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG;
import com.talbeza.android.sh_bleach.util.GeneralWebApiParamCreater;
import com.talbeza.android.util.MDUtils;

public class AuthConnect {
    public static MGConnectionManager$MGResponse connectAuth(String mode, String key, String eid, String aid,
                                         String aver, String did, String seid) {
        MGConnectionManager$MGResponse response;

        // did must be non-null; an empty one yields errorCode "100" without any request.
        if (did.length() == 0) {
            response = new MGConnectionManager$MGResponse();
            response.errorCode = "100";
        } else {
            // Bit 0x10 is added only when eid is given and bit 0x20 only when key is given, so
            // with both present the mask is 463 | 0x30 = 511; createParams receives the mask along
            // with the values.
            int options = 463;
            if (eid != null) {
                options |= 0x10;
            }
            if (key != null) {
                options |= 0x20;
            }
            StringBuilder params = new StringBuilder(GeneralWebApiParamCreater
                    .createParams(options, aid, aver, did, eid, key));

            if (seid != null) {
                // 旧DIDと認証トークンを付与
                params.append("&OLDDID=");
                params.append(seid);
                params.append("&auth_token=");

                // The token signs the bytes of did followed by seid and is appended as a hex
                // string after auth_token=.
                byte[] hash = NativeMethods.signSHA1((did + seid).getBytes());
                if (hash == null) {
                    Log.e("PUBLIS", "AuthConnect : connectAuth auth token is null");
                }

                String digestString = MDUtils.toHexString(hash);
                params.append(digestString);
            }

            String uri;
            // Any mode other than "ADD" goes to the session path, and only that path carries
            // MTIME, and only when storeCode is set.
            if (mode.equals("ADD")) {
                uri = MGConnectionManager.userCreatePath;
            } else {
                uri = MGConnectionManager.userSessionCreatePath;
                if (SLIM_CONFIG.storeCode != null) {
                    params.append("&MTIME=");
                    params.append(SLIM_CONFIG.storeCode);
                }
            }

            response = MGConnectionManager.postRequest(uri, params.toString(), true,
                                                       3, 2000L);
        }
        return response;
    }
}
