/*
 * Keeps a single static listener and forwards detail actions to it; each call to setListener
 * replaces the previous listener.
 */
package com.talbeza.android.sh_bleach.promotion;

public class PublisEnhancedCreateJsonAd$NetAdActionViewController {
    /**
     * Static, so one listener is shared across the whole process; passing null to setListener
     * unregisters it.
     */
    private static PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface listener;

    static {
        listener = null;
    }

    private PublisEnhancedCreateJsonAd$NetAdActionViewController() {
    }

    public static void setListener(PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface listener_) {
        listener = listener_;
    }

    public static void dispatchAction(PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        // When no listener is registered, the action is dropped without any error.
        if (listener != null) {
            // 渡された作品情報を登録されたリスナーに伝播する。
            listener.onAction(action);
        }
    }
}
