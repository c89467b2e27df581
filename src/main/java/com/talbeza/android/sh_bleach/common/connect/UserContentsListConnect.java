/*
 * Fetches the user's bookshelf data with a request whose parameters are all in the URL: device id,
 * the stored account name as EMAIL and the account name as PIN. The response body goes to a
 * listener. fetch runs the request on the calling thread; on server code -9 it re-authenticates
 * and retries from a new low-priority thread, up to four times per instance through retryCount.
 * Local failures (empty device id, encoding error, no response) become response objects with code
 * "100" or "L08" instead of exceptions.
 */
package com.talbeza.android.sh_bleach.common.connect;

import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGTaskManager$GetUserDependedDataConnectionListener;
import com.talbeza.android.sh_bleach.common.SLIM;
import com.talbeza.android.sh_bleach.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 本棚情報を取得する.
 */
public class UserContentsListConnect {
    private final MGAccountManager accountManager;
    private final String deviceId;
    /**
     * Resolved once when the class loads, so every instance posts to the same store URL.
     */
    private static final String userContentsListUrl = SLIM
                                                              .getStoreUrl("api4app/v1/users/my/user_contents/list");

    /**
     * 現在のリトライ回数.
     */
    private volatile int retryCount = 0;

    public UserContentsListConnect(final MGAccountManager manager, final String deviceId) {
        this.accountManager = manager;
        this.deviceId = deviceId;
    }

    /**
     * Used for both the encoding failure and the missing response, so both reach fetch as "L08".
     */
    private static MGConnectionManager$MGResponse createErrorResponse() {
        MGConnectionManager$MGResponse result = new MGConnectionManager$MGResponse();
        result.errorCode = "L08";
        return result;
    }

    private static MGConnectionManager$MGResponse requestUserContentsList(final String did, final String aid,
                                                         final String aver, final String email,
                                                         final String key) {
        MGConnectionManager$MGResponse result;
        // did must be non-null; an empty one returns "100" without sending a request.
        if (did.length() == 0) {
            result = new MGConnectionManager$MGResponse();
            result.errorCode = "100";
        } else {
            StringBuilder url;
            try {
                url = new StringBuilder(userContentsListUrl);
                url.append("?DID=");
                url.append(did);

                // EMAIL and PIN are URL-encoded and omitted when null, while DID, AID and AVER are
                // appended without encoding.
                if (email != null) {
                    url.append("&EMAIL=");
                    url.append(StringUtils.urlEncode(email));
                }

                if (key != null) {
                    url.append("&PIN=");
                    url.append(StringUtils.urlEncode(key));
                }

                url.append("&AID=");
                url.append(aid);

                url.append("&AVER=");
                url.append(aver);

            } catch (UnsupportedEncodingException e) {
                // An encoding failure abandons the request and returns the local "L08" response.
                e.printStackTrace();
                return createErrorResponse();
            }

            // All parameters travel in the URL, so the body argument is null. Sent once, without
            // auto retry, as the other callers with a retry limit of 0 do.
            result = MGConnectionManager.postRequest(url.toString(), null, false,
                                                             0, 0);
            // 通信失敗
            if (result == null) {
                result = createErrorResponse();
            }
        }
        return result;
    }

    /**
     * 本棚情報を取得.
     *
     * @param listener リスナー
     */
    public final void fetch(final MGTaskManager$GetUserDependedDataConnectionListener listener) {
        MGConnectionManager$MGResponse response = requestUserContentsList(deviceId, "SHXM03A", "1.0.4",
                                                              accountManager
                                                                      .getStoredAccountName(),
                                                              accountManager.getAccountName());
        // response is never null here, since requestUserContentsList replaces a missing response.
        int errorCode = MGConnectionManager.parseErrorCode(response.errorCode);
        switch (errorCode) {
            case -9:
                // As in the contents loaders, the check precedes the increment, allowing four
                // re-authentication rounds; the next -9 is reported as -5 with "L06", not as -9.
                if (retryCount > 3) {
                    listener.onUserDataResult(-5, null, "L06");
                    break;
                }

                // Unlike the contents loaders, re-authentication is queued with null account
                // names, and the counter carries over into the retried fetch.
                retryCount++;
                // basic認証情報失効
                accountManager.enqueueAuthRequest(null, null,
                                                  new MGAccountManager$AccountManagerAuthListener() {
                                                      @Override
                                                      public void onAuthResult(final boolean isSucceeded, final int errorCode, final String
                                                              errorMsg) {
                                                          Thread thread;
                                                          // The retried fetch runs its network request on a
                                                          // new minimum-priority thread, not on the thread
                                                          // that delivers this callback.
                                                          thread = new Thread(new Runnable() {
                                                              public void run() {
                                                                  if (isSucceeded) {
                                                                      fetch(listener);
                                                                  } else {
                                                                      // An auth failure whose message is "010" is reported
                                                                      // as -17 and any other as -5, with the message as
                                                                      // the error string; errorMsg must be non-null here.
                                                                      int error = errorMsg.equals("010")
                                                                              ? -17 : -5;
                                                                      listener.onUserDataResult
                                                                              (error,
                                                                               null,
                                                                               errorMsg);
                                                                  }
                                                              }
                                                          });
                                                          thread.setPriority(Thread.MIN_PRIORITY);
                                                          thread.start();
                                                      }

                                                      @Override
                                                      public boolean onAuthError(final int errorCode, final String errorMsg) {
                                                          // Returns true, where both contents loaders return
                                                          // false from this callback.
                                                          return true;
                                                      }
                                                  });
                break;
            case 0:
            case 3:
                retryCount = 0;
                // Only codes 0 and 3 deliver the response body; the listener is called without a
                // null check in every branch, so it must be non-null.
                listener.onUserDataResult(errorCode, response.body, response.errorCode);
                break;
            default:
                // Resetting on every result other than -9 means only consecutive -9 responses
                // count toward the limit.
                retryCount = 0;
                listener.onUserDataResult(-1, null, "L08");
                break;
        }
    }
}
