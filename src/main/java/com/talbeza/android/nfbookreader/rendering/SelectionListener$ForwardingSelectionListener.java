package com.talbeza.android.nfbookreader.rendering;

/**
 * Passes every call on to another listener, which may be null; subclasses change what they need.
 */
public class SelectionListener$ForwardingSelectionListener implements SelectionListener {
    private final SelectionListener delegate;

    public SelectionListener$ForwardingSelectionListener(SelectionListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSelectionChanged(SelectionListener$SelectionState state) {
        if (delegate != null) {
            delegate.onSelectionChanged(state);
        }
    }

    @Override
    public void onTextSelected(String text) {
        if (delegate != null) {
            delegate.onTextSelected(text);
        }
    }
}
