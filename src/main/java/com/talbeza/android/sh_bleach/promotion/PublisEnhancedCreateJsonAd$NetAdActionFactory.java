/*
 * Chooses and runs the handler for a parsed ad action. It walks a lazily filled list of singleton
 * handlers in a fixed order and executes the first one whose matches returns true.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;

import java.util.ArrayList;

public class PublisEnhancedCreateJsonAd$NetAdActionFactory {
    private static final ArrayList<PublisEnhancedCreateJsonAd$NetAdAction> actions;

    static {
        actions = new ArrayList<>();
    }

    public static boolean executeAction(Context context, PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        if (action == null) {
            return false;
        }

        // The list is filled on the first call with a non-null action, in the order browser,
        // detail, then URI handler.
        if (actions.isEmpty() == true) {
            actions.add(PublisEnhancedCreateJsonAd$NetAdActionOpenSafari.instance);
            actions.add(PublisEnhancedCreateJsonAd$NetAdActionOpenDetail.instance);
            actions.add(PublisEnhancedCreateJsonAd$NetAdActionOpenUriAction.instance);
        }

        PublisEnhancedCreateJsonAd$NetAdAction actionToPerform = null;
        // The first match wins, but each handler compares the lowercased type with a different
        // string, so at most one can match.
        for (PublisEnhancedCreateJsonAd$NetAdAction action_ : actions) {
            if (action_.matches(action) == true) {
                actionToPerform = action_;
                break;
            }
        }

        // Returns false when no handler accepts the type, for example an open value of "store", so
        // the caller can tell that nothing ran.
        if (actionToPerform != null) {
            actionToPerform.execute(context, action);
            return true;
        } else {
            return false;
        }
    }
}
