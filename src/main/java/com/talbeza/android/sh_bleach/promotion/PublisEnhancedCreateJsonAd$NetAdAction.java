/*
 * Base for action handlers: matches tests whether a handler accepts a parsed action, and execute
 * carries that action out.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;

public abstract class PublisEnhancedCreateJsonAd$NetAdAction {
    PublisEnhancedCreateJsonAd$NetAdAction() {
    }

    public abstract boolean matches(PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action);
    public abstract void execute(Context context, PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action);
}
