/*
 * Callback signalled when nonce generation completes; it carries no data.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

/**
 * nonce生成完了を受け取るjobインタフェース
 */
public interface IBillingGenerateNoncePostJob {
    public void onNonceGenerated();
}
