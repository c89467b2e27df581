package com.talbeza.android.sh_bleach.inapp_billing;

/**
 * 課金結果取得完了を受け取るjobインタフェース
 */
public interface IBillingInAppNotifyJob {
}
