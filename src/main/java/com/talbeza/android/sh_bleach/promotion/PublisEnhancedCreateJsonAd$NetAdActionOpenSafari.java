/*
 * Handles actions of type safari by starting an ACTION_VIEW intent for the action's url, built
 * from the given context.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class PublisEnhancedCreateJsonAd$NetAdActionOpenSafari extends PublisEnhancedCreateJsonAd$NetAdAction {
    public final static PublisEnhancedCreateJsonAd$NetAdActionOpenSafari instance = new PublisEnhancedCreateJsonAd$NetAdActionOpenSafari();

    private PublisEnhancedCreateJsonAd$NetAdActionOpenSafari() {
        // no-op
    }

    @Override
    public final boolean matches(PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        if (action == null) {
            return false;
        } else {
            // Lowercased first, so "Safari" also matches.
            String actionType = action.type.toLowerCase();
            if (actionType.equals("safari")) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void execute(Context context, PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        // 遷移先のURLを引数にブラウザを表示する。
        Uri uri = Uri.parse(action.url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pins the intent to the com.android.browser activity. Falls back to any
        // browser where that activity is absent.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        // resolveActivity returns null when no installed activity fits the explicit component, and
        // clearing the component makes the intent implicit again.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setComponent(null);
        }
        // After the component is cleared, no second resolve check is made, and startActivity
        // throws ActivityNotFoundException if nothing can view the URI.
        context.startActivity(intent);
    }
}
