/*
 * Runs one purchase attempt on screen and turns its outcome into an alert or a finished screen.
 * onCreate reads the request from Intent extras and registers this activity and an Observer with
 * the application's shared BillingManager. It then either shows an alert chosen by messageType, or
 * stores the request on the manager and posts a message to BillingService. onActivityResult maps
 * the store's reply to a BillingPurchaseResult and passes it to notifyResult, and results that
 * reach the observer go to handlePurchaseResult. A result that arrives while the activity is
 * paused is held in pendingResult and replayed in onResume, and onDestroy unregisters the observer
 * and detaches the activity.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGDialogManager;

import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;

/**
 * 課金フロー全体を制御するActivity
 */
public class BillingPurchaseActivity extends CustomActivity {
    /**
     * Maps Activity result codes to two outcomes: only RESULT_OK becomes OK, and every other code,
     * including RESULT_CANCELED, becomes ERROR.
     */
    public enum ActivityResult {
        /**
         * {@link #OK}以外のActivityResultが得られる
         */
        ERROR(Activity.RESULT_CANCELED),
        /**
         * startActivityForResult後、意図通りのActivityResultが得られる
         */
        OK(Activity.RESULT_OK);

        private final int resultCode;

        ActivityResult(int resultCode) {
            this.resultCode = resultCode;
        }

        /**
         * For example, RESULT_OK (-1) gives OK, while RESULT_CANCELED (0) or any custom code such
         * as 1 falls to the default and gives ERROR.
         */
        public static ActivityResult fromResultCode(int resultCode) {
            ActivityResult fromResultCode;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    fromResultCode = OK;
                    break;
                default:
                    fromResultCode = ERROR;
                    break;
            }
            return fromResultCode;
        }
    }

    /**
     * 処理結果を表示する{@link AlertDialog}<br>
     */
    AlertDialog dialog = null;
    /**
     * 課金処理を管理するマネージャ。
     * Activity生成・再生成の都度インスタンスを取得する
     */
    BillingManager billingManager = null;
    /**
     * BillingManagerへのコールバックを受け取るためのリスナ
     */
    private Observer observer = null;
    /**
     * When true, onCreate shows an alert chosen by messageType instead of sending a new request to
     * BillingService.
     */
    private boolean restartBilling = false;
    /**
     * Deserialized from the extra_product_id extra; onActivityResult reads its productId, so it
     * must be non-null whenever a store result comes back.
     */
    private BillingRequestId requestId;
    /**
     * Only read when restartBilling is true: 6 and 12 get their own messages, and any other value,
     * including the default 107, shows the restart message.
     */
    private int messageType;
    /**
     * True between onPause and onResume; while it is set, handlePurchaseResult stores results
     * instead of showing dialogs.
     */
    private boolean paused = false;
    /**
     * Holds a result received while paused so onResume can replay it; each handlePurchaseResult
     * call clears it first.
     */
    private BillingPurchaseResult pendingResult = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restartBilling = getIntent().getBooleanExtra("extra_is_restart_billing", false);
        requestId = (BillingRequestId) getIntent().getSerializableExtra("extra_product_id");
        messageType = getIntent().getIntExtra("extra_message_type", 107);

        observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                handlePurchaseResult((BillingPurchaseResult) data);
            }
        };

        // If the application has no BillingManager, onCreate returns here with the observer
        // created but not registered and no request sent.
        billingManager = ((PBApplication) getApplication()).getBillingManager();
        if (null == billingManager) {
            return;
        }

        // The activity and observer are registered before either branch below, so results and
        // dialog callbacks can reach this screen.
        billingManager.setActivity(this);
        billingManager.addObserver(observer);
        if (restartBilling) {
            final String message;
            final String button;
            MGDialogManager$SingleBtnAlertDlgListener l = null;

            // Confirming the alert for types 6 and 12 only closes the screen; confirming the
            // default alert also restarts the manager's service thread, detaches the activity and
            // calls onPurchaseFinished before closing.
            if (messageType == 6) {
                message = getResources().getString(R.string.contents_purchase_alert_missing_under_ten_minutes_message);
                button = getResources().getString(R.string.contents_purchase_alert_button_purchase_cancel);
                l = new MGDialogManager$SingleBtnAlertDlgListener() {
                    public void onConfirm() {
                        finish();
                    }
                };
            } else if (messageType == 12) {
                message = getResources().getString(R.string.contents_purchase_alert_checking_failed_message);
                button = getResources().getString(R.string.contents_purchase_alert_button_purchase_cancel);
                l = new MGDialogManager$SingleBtnAlertDlgListener() {
                    public void onConfirm() {
                        finish();
                    }
                };
            } else {
                message = getResources().getString(R.string.contents_purchase_alert_restart_message);
                button = getResources().getString(R.string.contents_purchase_alert_button_purchase_cancel);
                l = new MGDialogManager$SingleBtnAlertDlgListener() {
                    public void onConfirm() {
                        billingManager.startServiceThread();
                        billingManager.setActivity(null);
                        billingManager.onPurchaseFinished();

                        finish();
                    }
                };

            }

            dialog = MGDialogManager.showSingleButtonAlertDialog(BillingPurchaseActivity.this, message, button, l);

            // Each branch above assigns l, so it is non-null when it is called directly here.
            if (dialog == null) {
                // ダイアログを表示できなかった場合はコールバックに任せずにすぐ呼び出す
                l.onConfirm();
            }
        } else {
            // 保持しているリクエスト情報を保存
            billingManager.currentRequestId = requestId;
            billingManager.currentActivity = this;

            final BillingService service = billingManager.service;
            // If BillingService reports ready, message 11 is sent with this job wrapping the
            // service; otherwise message 5 is sent with no job.
            BillingService$1 job = new BillingService$1(service);
            if (BillingService.isReady()) {
                BillingService.sendMessage(11, job);
            } else {
                BillingService.sendMessage(5, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog stops its window from outliving the destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;

        // observer is already null if handlePurchaseResult removed it, which avoids a second
        // removal.
        if (observer != null) {
            billingManager.deleteObserver(observer);
        }
        observer = null;

        billingManager.setActivity(null);

        pendingResult = null;
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused is cleared before the replay, so handlePurchaseResult shows the stored result's
        // dialog instead of storing it again.
        paused = false;

        if (pendingResult != null) {
            handlePurchaseResult(pendingResult);
        }
    }

    /**
     * ストアの購入画面から戻った結果をBillingManagerへ通知する
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A missing intent, a request code other than 10001, or a result code other than OK or
        // CANCELED all produce code 5; the response code, purchase data and signature are read
        // only when none of these apply.
        BillingManager billingManager = this.billingManager;
        ActivityResult result = ActivityResult.fromResultCode(resultCode);
        BillingManager.checkCallerClass(BillingPurchaseActivity.class.getName());
        // The mapped ActivityResult is recorded on the manager before the purchase result is
        // built.
        billingManager.lastResult = result;

        // This throws if no BillingRequestId was passed in the launching Intent.
        final String currentProductId = requestId.productId;

        BillingPurchaseResult purchaseResult = null;

        if (data == null) {
            purchaseResult = billingManager.buildPurchaseResult(5, currentProductId);
        } else {
            if (requestCode != 10001) {
                purchaseResult = billingManager.buildPurchaseResult(5, currentProductId);
            } else if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                purchaseResult = billingManager.buildPurchaseResult(5, currentProductId);
            } else {
                // The numeric response code is read from the intent and turned into a
                // BillingConsts$ResponseCodeV3Api value with fromIndex.
                long responseCode = BillingService.getResponseCode(data);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                BillingConsts$ResponseCodeV3Api responseCodeV3Api = BillingConsts$ResponseCodeV3Api
                        .fromIndex((int) responseCode);
                if (BillingConsts$ResponseCodeV3Api.BILLING_RESPONSE_RESULT_OK.equals(responseCodeV3Api)) {
                    // A success code needs both purchase data and signature; if either is missing,
                    // code 5 is used, the same as a user cancel.
                    if (purchaseData == null || signature == null) {
                        purchaseResult = billingManager.buildPurchaseResult(5,
                                currentProductId);
                    } else {
                        // 購入データと署名をBillingServiceに渡して処理させる
                        Intent purchaseStateChangeIntent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
                        // The explicit Intent sends the purchase data to BillingService wrapped in
                        // square brackets, so a JSON object {"a":1} is sent as the one-element
                        // array [{"a":1}].
                        purchaseStateChangeIntent.setClass(getApplicationContext(), BillingService.class);
                        purchaseStateChangeIntent.putExtra("inapp_request_type",
                                "inapp_purchas");
                        StringBuilder buf = new StringBuilder();
                        buf.append("[");
                        buf.append(purchaseData);
                        buf.append("]");
                        purchaseStateChangeIntent.putExtra("inapp_signed_data", buf.toString());
                        purchaseStateChangeIntent.putExtra("inapp_signature", signature);

                        // The service is started and code 0 is built right away, without waiting
                        // for the service to process the data.
                        getApplicationContext().startService(purchaseStateChangeIntent);

                        purchaseResult = billingManager.buildPurchaseResult(0,
                                currentProductId);
                    }
                } else {
                    // User cancel gives 5, billing unavailable gives 110 and item unavailable
                    // gives 106; developer error, error, already owned, not owned and any other
                    // code give 105. handlePurchaseResult shows an alert for 110 and 106, while 5
                    // and 105 fall to its default and finish the screen.
                    switch (responseCodeV3Api) {
                        case BILLING_RESPONSE_RESULT_USER_CANCELED:
                            purchaseResult = billingManager.buildPurchaseResult(5,
                                    currentProductId);
                            break;
                        case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                            purchaseResult = billingManager.buildPurchaseResult(110,
                                    currentProductId);
                            break;
                        case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                            purchaseResult = billingManager.buildPurchaseResult(106, currentProductId);
                            break;
                        case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                            purchaseResult = billingManager.buildPurchaseResult(105,
                                    currentProductId);
                            break;
                        case BILLING_RESPONSE_RESULT_ERROR:
                            purchaseResult = billingManager.buildPurchaseResult(105,
                                    currentProductId);
                            break;
                        case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                            purchaseResult = billingManager.buildPurchaseResult(105,
                                    currentProductId);
                            break;
                        case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                            purchaseResult = billingManager.buildPurchaseResult(105,
                                    currentProductId);
                            break;
                        default:
                            purchaseResult = billingManager.buildPurchaseResult(105,
                                    currentProductId);
                            break;
                    }
                }
            }
        }

        // Exactly one result is sent to the manager for each store reply, whichever branch built
        // it.
        billingManager.notifyResult(purchaseResult);
    }

    /**
     * Only codes 7, 101, 106 and 110 lead to an alert, or are stored in pendingResult if paused.
     * Every other code, including 0 from a success and 5 or 105 from onActivityResult, finishes
     * the activity and calls onPurchaseFinished.
     */
    private void handlePurchaseResult(BillingPurchaseResult data) {
        if (data == null) {
            return;
        }
        BillingPurchaseResult purchaseResult = data;
        int errorCode = purchaseResult.resultCode;
        pendingResult = null;

        // 一時停止中は結果を保持し、onResumeで改めて処理する
        switch (errorCode) {
            case 7:
                if (paused) {
                    pendingResult = purchaseResult;
                } else {
                    dialog = createDialog(R.string.contents_purchase_alert_unrecoverable_restarting_message);
                }
                break;
            case 101:
                if (paused) {
                    pendingResult = purchaseResult;
                } else {
                    dialog = createDialog(R.string.contents_purchase_alert_billing_unavailable_message);
                }
                break;
            case 106:
                if (paused) {
                    pendingResult = purchaseResult;
                } else {
                    dialog = createDialog(R.string.contents_purchase_alert_off_sale_message);
                }
                break;
            case 110:
                if (paused) {
                    pendingResult = purchaseResult;
                } else {
                    dialog = createDialog(R.string.store_http_network_error);
                }
                break;
            default:
                finish();
                billingManager.onPurchaseFinished();
                break;
        }

        // The observer is removed after any result, so later notifications are not received; a
        // stored result returns only through pendingResult in onResume.
        billingManager.deleteObserver(observer);
        observer = null;
    }

    /**
     * Builds a single-button alert whose confirm closes the activity if it is not already
     * finishing, dismisses and clears the dialog field, detaches the activity and calls
     * onPurchaseFinished. Returns null if the alert could not be shown, and in that case the
     * listener has already run.
     */
    private AlertDialog createDialog(int messageId) {
        final String message = getResources().getString(messageId);
        final String button = getResources().getString(R.string.contents_purchase_alert_button_purchase_cancel);
        MGDialogManager$SingleBtnAlertDlgListener listener = new MGDialogManager$SingleBtnAlertDlgListener() {
            public void onConfirm() {
                if (!isFinishing()) {
                    finish();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;

                billingManager.setActivity(null);
                billingManager.onPurchaseFinished();
            }
        };

        // This local shadows the field; the caller stores the return value in the field, and the
        // listener reads the field when the user confirms.
        AlertDialog dialog = MGDialogManager.showSingleButtonAlertDialog(this, message, button, listener);
        if (dialog == null) {
            // ダイアログを表示できなかった場合はコールバックに頼らずここで呼ぶ
            listener.onConfirm();
        }

        return dialog;
    }
}
