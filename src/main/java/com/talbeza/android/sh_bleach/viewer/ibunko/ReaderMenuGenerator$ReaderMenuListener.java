/*
 * Callback through which a listener receives a Menu to prepare.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.view.Menu;

import java.util.EventListener;

public interface ReaderMenuGenerator$ReaderMenuListener extends EventListener {
    void onPrepareMenu(Menu menu);
}
