package com.talbeza.android.nfbookreader.rendering;

/**
 * Told of changes of a text selection and of the text finally selected.
 */
public interface SelectionListener {
    void onSelectionChanged(SelectionListener$SelectionState state);

    void onTextSelected(String text);
}
