/*
 * Receives the MenuItem chosen from a PopupOptionMenu row or from its night-mode checkbox.
 */
package com.talbeza.android.sh_bleach.widget;

import android.view.MenuItem;

public interface PopupOptionMenu$MenuActionListener {
    public boolean onMenuItemSelected(MenuItem item);
}
