/*
 * Loads the contents list that follows a given sequence id and reports to a listener. Its code
 * handling matches the CID loader, but it starts no thread of its own, so the request runs on the
 * caller's thread. retryCount is per instance and allows four re-authentication rounds before the
 * loader reports "L06".
 */
package com.talbeza.android.sh_bleach.common.connect;

import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;

import android.content.Context;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$GetContentsListJsonListener;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG;

/**
 * シーケンスIDを使用してコンテンツ一覧情報を取得する.
 */
public class ContentsListBySequelId {
    private final Context context;
    private final MGAccountManager accountManager;
    private final MGFileManager fileManager;
    private final String sequelId;

    /**
     * 現在のリトライ回数.
     */
    private volatile int retryCount = 0;

    public ContentsListBySequelId(final Context context, final MGAccountManager manager, final MGFileManager fileManager,
                                  final String sequelId) {
        this.context = context;
        this.accountManager = manager;
        this.fileManager = fileManager;
        this.sequelId = sequelId;
    }

    /**
     * コンテンツ一覧情報を読み込む.
     *
     * @param sequelId  シーケンスID
     * @param listener  リスナー
     * @param deviceId デバイスID
     */
    public final void loadBySequelId(final String sequelId, final MGTaskManager$GetContentsListJsonListener listener,
                                     final String deviceId) {
        // The sequelId parameter, not the field of the same name, is sent as sequel_id; deviceId
        // serves as the cache key and no CID list is sent.
        MGConnectionManager$MGResponse response = ConnectV1Contents.requestContents(context, null, "SHXM03A",
                                                                       "1.0.4", sequelId, MGConnectionManager
                                                                        .contentsV1Path,
                                                                       SLIM_CONFIG.supportedFormats, null, null, null, fileManager,
                                                                       deviceId);

        // A missing response becomes the local "L08" error so parseErrorCode always receives a
        // code.
        if (response == null) {
            response = new MGConnectionManager$MGResponse();
            response.errorCode = "L08";
        }

        int errorCode = MGConnectionManager.parseErrorCode(response.errorCode);
        // 0, 3, -17 and -24 are forwarded with the store key, -5 triggers re-authentication, and
        // any other code becomes -1 with "L08".
        switch (errorCode) {
            case -24:
            case -17:
            case 0:
            case 3:
                retryCount = 0;     //リトライカウントを初期化
                if (listener != null) {
                    listener.onJsonResult(errorCode, response.storeKey, response.errorCode);
                }
                break;
            case -5:
                // Because the check precedes the increment, -5 responses at counter 0, 1, 2 and 3
                // each re-authenticate, and the fifth consecutive one reports -5 and "L06".
                if (retryCount > 3) {
                    if (listener != null) {
                        listener.onJsonResult(-5, null, "L06");
                    }
                    break;
                }
                // The counter is not reset between re-authentication and reload, which lets the
                // limit span the recursive calls.
                retryCount++;
                // basic認証情報失効
                accountManager.enqueueAuthRequest(accountManager.getStoredAccountName(), accountManager.getAccountName(),
                                                      new MGAccountManager$AccountManagerAuthListener() {
                                                          @Override
                                                          public void onAuthResult(final boolean isSucceeded, final int auErrorCode, final
                                                          String auErrorMsg) {
                                                              // A successful re-authentication calls
                                                              // loadBySequelId again with the same sequence id,
                                                              // listener and device id, on the thread that
                                                              // delivers this callback.
                                                              if (isSucceeded) {
                                                                  // シーケンスID指定コンテンツ一覧を再取得
                                                                  loadBySequelId(sequelId, listener, deviceId);
                                                              } else {
                                                                  // A failed re-authentication forwards its own code
                                                                  // and message and leaves the counter as is, so a
                                                                  // later -5 on this instance keeps counting from
                                                                  // there.
                                                                  if (listener != null) {
                                                                      listener.onJsonResult(auErrorCode, null, auErrorMsg);
                                                                  }
                                                              }
                                                          }

                                                          @Override
                                                          public boolean onAuthError(final int auErrorCode, final String auErrorMsg) {
                                                              return false;
                                                          }
                                                      });
                break;
            default:
                // Resetting here and on success means only consecutive -5 results count toward the
                // limit.
                retryCount = 0;     //失敗でリトライカウントを初期化
                if (listener != null) {
                    listener.onJsonResult(-1, null, "L08");
                }
                break;
        }
    }
}
