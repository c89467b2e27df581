package com.talbeza.android.nfbookreader.rendering;

/**
 * Zoom limits a content asks for (an EPUB viewport's initial, minimum and maximum scale, and
 * whether the user may zoom at all).
 */
public final class ScaleSetting {
    public final float initialScale;
    public final float minimumScale;
    public final float maximumScale;
    public final boolean userScalable;

    public ScaleSetting(float initialScale, float minimumScale, float maximumScale, boolean userScalable) {
        this.initialScale = initialScale;
        this.minimumScale = minimumScale;
        this.maximumScale = maximumScale;
        this.userScalable = userScalable;
    }
}
