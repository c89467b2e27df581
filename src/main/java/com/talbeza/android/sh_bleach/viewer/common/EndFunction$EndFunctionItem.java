/*
 * Pairs an entry's position in the end dialog's list with its click listener. The dialog's item
 * handler calls the listener whose index equals the tapped position; the type is only kept
 * privately.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.content.DialogInterface;

class EndFunction$EndFunctionItem {
    final int index;
    final DialogInterface.OnClickListener listener;
    private final EndFunction$EndFunctionItem$ItemType type;
    
    public EndFunction$EndFunctionItem(final int anIndex, final EndFunction$EndFunctionItem$ItemType aType, final DialogInterface.OnClickListener aListener) {
        super();
        this.index = anIndex;
        this.type = aType;
        this.listener = aListener;
    }
}
