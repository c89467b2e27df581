/*
 * Loads the contents list for a set of CIDs on a background thread and reports the outcome to a
 * listener. The parsed error code is forwarded, retried after re-authentication, or mapped to a
 * generic failure. retryCount is shared by all loads on the same instance and caps
 * re-authentication rounds before the loader gives up with "L06". Each retry re-enters loadByCid
 * and so starts a new thread.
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

import java.util.List;

/**
 * CIDを指定してコンテンツ一覧情報を取得する.
 */
public class ContentsListByCid {
    final Context           context;
    final MGAccountManager  accountManager;
    final MGFileManager     fileManager;
    private final String    cid;

    /**
     * 現在のリトライ回数.
     */
    volatile int            retryCount = 0;

    public ContentsListByCid(final Context context, final MGAccountManager manager, final MGFileManager fileManager, final String cid) {
        this.context        = context;
        this.accountManager = manager;
        this.fileManager    = fileManager;
        this.cid            = cid;
    }

    /**
     * コンテンツ一覧情報を読み込む.
     * @param cidList コンテンツ
     * @param listener リスナー
     * @param deviceId デバイスID
     */
    public final void loadByCid(final List<String> cidList, final MGTaskManager$GetContentsListJsonListener listener, final String deviceId) {
        Thread thread;
        // Runs at minimum priority on a new thread, so loadByCid returns at once and the listener
        // is called from that thread.
        thread = new Thread(new Runnable() {
            public void run() {
                // App id and version are fixed, deviceId is passed as the cache key, and no
                // sequence id or hashtags are sent.
                MGConnectionManager$MGResponse response = ConnectV1Contents.requestContents(context, null, "SHXM03A", "1.0.4",
                                                                               MGConnectionManager.contentsV1Path, SLIM_CONFIG.supportedFormats,
                                                                               null, null, cidList, fileManager, deviceId);

                // A null response is treated as the local "L08" error so the switch below always
                // has a code.
                if (response == null) {
                    response = new MGConnectionManager$MGResponse();
                    response.errorCode = "L08";
                }

                int errorCode = MGConnectionManager.parseErrorCode(response.errorCode);
                // These four codes count as results: the counter resets and the listener gets the
                // parsed code, store key and raw code.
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
                        // The check comes before the increment, so four re-authentication rounds
                        // run (counter 1 to 4); a fifth -5 with the counter at 4 reports -5 and
                        // "L06".
                        if (retryCount > 3) {
                            if (listener != null) {
                                listener.onJsonResult(-5, null, "L06");
                            }
                            break;
                        }
                        // Re-authenticates with the stored and current account names; only success
                        // re-runs the load with the same arguments.
                        retryCount++;
                        // basic認証情報失効
                        accountManager.enqueueAuthRequest(accountManager.getStoredAccountName(),
                                                      accountManager.getAccountName(),
                                                      new MGAccountManager$AccountManagerAuthListener() {
                           @Override
                           public void onAuthResult(final boolean isSucceeded, final int auErrorCode, final String auErrorMsg) {
                               if (isSucceeded) {
                                   // CID指定コンテンツ一覧を再取得
                                   loadByCid(cidList, listener, deviceId);
                               } else {
                                   if (listener != null) {
                                       // On failure the auth code and message go to the listener
                                       // unchanged, and the counter is not reset.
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
                        // Any other code resets the counter and reports -1 with "L08", dropping
                        // the server's code.
                        retryCount = 0;     //失敗でリトライカウントを初期化
                        if (listener != null) {
                            listener.onJsonResult(-1, null, "L08");
                        }
                        break;
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
