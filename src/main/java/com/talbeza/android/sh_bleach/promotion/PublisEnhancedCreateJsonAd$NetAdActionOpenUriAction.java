/*
 * Handles actions of type uriaction by handing the action's url to a new UriAction built on the
 * given context.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;

import com.talbeza.android.sh_bleach.UriAction;

class PublisEnhancedCreateJsonAd$NetAdActionOpenUriAction extends PublisEnhancedCreateJsonAd$NetAdAction {
    public final static PublisEnhancedCreateJsonAd$NetAdActionOpenUriAction instance;

    static {
        // Created in the static initializer when the class first loads, which happens at the
        // latest when the factory fills its list.
        instance = new PublisEnhancedCreateJsonAd$NetAdActionOpenUriAction();
    }

    private PublisEnhancedCreateJsonAd$NetAdActionOpenUriAction() {
        // no-op
    }

    @Override
    public final boolean matches(PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        if (action == null) {
            return false;
        } else {
            String actionType = action.type.toLowerCase();
            // createUriAction sets type to "UriAction", which lowercases to this string, so every
            // action built from a plain action string lands here.
            if (actionType.equals("uriaction")) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void execute(Context context, PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        // 遷移先のURIをUriActionで処理する。
        UriAction uriAction = new UriAction(context);
        uriAction.dispatchUri(action.url);
    }
}
