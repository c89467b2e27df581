/*
 * Callback fired when a preview load finishes, fails or is skipped.
 */
package com.talbeza.android.sh_bleach.store;

public interface PreviewRenderer$PreviewAllLoadedListener {
        public abstract void onAllLoaded();
    }
