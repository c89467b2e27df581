/*
 * Adapts the popup option menu's callback to ViewerOptionMenu.handleItemSelected.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.MenuItem;

import com.talbeza.android.sh_bleach.widget.PopupOptionMenu$MenuActionListener;

class ViewerOptionMenuActionListener implements PopupOptionMenu$MenuActionListener {
    final ViewerOptionMenu owner;

    ViewerOptionMenuActionListener(ViewerOptionMenu owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        // The handler's result is discarded, so every selection reports handled, even a bookmark
        // request that returned false.
        owner.handleItemSelected(item);
        return true;
    }
}
