/*
 * Callback that receives the request, the activity and the generated developer payload string.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.app.Activity;

/**
 * Developer Payload生成完了を受け取るjobインタフェース
 */
public interface IBillingGenerateDeveloperPayloadPostJob {
    public void onDeveloperPayloadGenerated(BillingRequestId requestId, Activity activity, String developerPayload);
}
