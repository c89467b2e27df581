package com.talbeza.android.nfbookreader.rendering;

/**
 * Receives the showing and hiding of a custom view. The shown container carries both the view and
 * its callback.
 */
public interface CustomViewListener {
    /**
     * Called when a custom view has been shown.
     */
    void onCustomViewShown(CustomViewListener$CustomViewContainer container);

    /**
     * Called when a custom view has been hidden.
     */
    void onCustomViewHidden();
}
