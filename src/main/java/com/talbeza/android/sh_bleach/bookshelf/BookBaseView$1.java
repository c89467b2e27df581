/*
 * Refreshes the view's adapter; BookBaseView posts it one second after scrolling becomes idle.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class BookBaseView$1 implements Runnable {
    final BookBaseView view;

    BookBaseView$1(BookBaseView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.adapter.notifyDataSetChanged();
    }
}
