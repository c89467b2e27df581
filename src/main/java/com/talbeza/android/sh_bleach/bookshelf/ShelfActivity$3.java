/*
 * Click listener that sends key-down (action 0) and then key-up (action 1) for key code 82,
 * KEYCODE_MENU, to the window's decor view, so the window receives a complete key press.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.KeyEvent;
import android.view.View;

class ShelfActivity$3 implements View.OnClickListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$3(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public void onClick(View view) {
        // Simulate a press of the menu key
        view = this.shelfActivity.getWindow().getDecorView();
        view.dispatchKeyEvent(new KeyEvent(0, 82));
        view.dispatchKeyEvent(new KeyEvent(1, 82));
    }
}
