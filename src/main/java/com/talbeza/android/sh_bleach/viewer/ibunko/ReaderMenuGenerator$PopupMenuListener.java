/*
 * Forwards each item chosen in the popup option menu to the owning activity's
 * onOptionsItemSelected, so both menus share one handler; it always reports the item as handled.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.view.MenuItem;

import com.talbeza.android.sh_bleach.widget.PopupOptionMenu$MenuActionListener;

class ReaderMenuGenerator$PopupMenuListener implements PopupOptionMenu$MenuActionListener {
    final ReaderMenuGenerator generator;

    ReaderMenuGenerator$PopupMenuListener(ReaderMenuGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        this.generator.activity.onOptionsItemSelected(item);
        return true;
    }
}
