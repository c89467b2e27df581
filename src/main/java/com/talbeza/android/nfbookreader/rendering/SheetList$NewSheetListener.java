/*
 * Receives each Sheet that SheetList adds at either end.
 */
package com.talbeza.android.nfbookreader.rendering;

import java.util.EventListener;

public interface SheetList$NewSheetListener<P extends Page> extends EventListener {
    void onNewSheet(Sheet sheet);
}
