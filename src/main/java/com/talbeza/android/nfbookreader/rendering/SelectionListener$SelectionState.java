/*
 * Holds one selection snapshot for SelectionListener.onSelectionChanged: the start and end handles
 * and the selected text. The constructor stores the references as given, with no null checks, in
 * final fields.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.SelectionHandleParameters;

/**
 * The two selection handles and the selected text.
 */
public class SelectionListener$SelectionState {
    public final SelectionHandleParameters start;
    public final SelectionHandleParameters end;
    public final String text;

    public SelectionListener$SelectionState(SelectionHandleParameters start, SelectionHandleParameters end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
