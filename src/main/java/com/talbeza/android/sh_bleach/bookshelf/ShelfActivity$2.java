/*
 * Passes a popup menu selection to the activity's onOptionsItemSelected and always returns true,
 * ignoring that method's own return value.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.MenuItem;

import com.talbeza.android.sh_bleach.widget.PopupOptionMenu$MenuActionListener;

class ShelfActivity$2 implements PopupOptionMenu$MenuActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$2(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        this.shelfActivity.onOptionsItemSelected(menuItem);
        return true;
    }
}
