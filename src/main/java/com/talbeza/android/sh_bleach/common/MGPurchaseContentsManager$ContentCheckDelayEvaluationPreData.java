/*
 * Immutable snapshot of a content-check request, made when the request is kept. It stores the
 * listener and five flags as given, so the delayed run sees the original call's options even if
 * later calls differ.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * The request that startContentCheckDelayEvaluation keeps for the delayed full evaluation run by
 * MGContentsManagerDoCheckContentDelayEvaluationFullIntentService.
 */
class MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData {
    final MGTaskManager$ConnectionNotifyListener listener;
    final boolean wantLicense;
    final boolean wantLatest;
    final boolean checkOrder;
    final boolean forceDownload;
    final boolean versionCheckEnabled;

    /**
     * No argument is checked; a null listener is stored as null.
     */
    MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData(MGTaskManager$ConnectionNotifyListener listener,
            boolean wantLicense, boolean wantLatest, boolean checkOrder, boolean forceDownload,
            boolean versionCheckEnabled) {
        this.listener = listener;
        this.wantLicense = wantLicense;
        this.wantLatest = wantLatest;
        this.checkOrder = checkOrder;
        this.forceDownload = forceDownload;
        this.versionCheckEnabled = versionCheckEnabled;
    }
}
