/*
 * Handles actions whose type is detail by passing them to the listener registered with the view
 * controller instead of starting any activity, so the context goes unused.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;

class PublisEnhancedCreateJsonAd$NetAdActionOpenDetail extends PublisEnhancedCreateJsonAd$NetAdAction {
    public final static PublisEnhancedCreateJsonAd$NetAdActionOpenDetail instance = new PublisEnhancedCreateJsonAd$NetAdActionOpenDetail();

    private PublisEnhancedCreateJsonAd$NetAdActionOpenDetail() {
        // no-op
    }

    @Override
    public final boolean matches(PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        if (action == null) {
            return false;
        } else {
            // The comparison ignores case, so "Detail" and "DETAIL" match too; a null type throws
            // NullPointerException instead of returning false.
            String type = action.type.toLowerCase();
            if (type.equals("detail")) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void execute(Context context, PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        // 渡された作品情報をリスナーに伝播する。
        PublisEnhancedCreateJsonAd$NetAdActionViewController.dispatchAction(action);
    }
}
