/*
 * Key listener for the progress dialog of ShelfUtils$1. It passes every key press to
 * MGDialogManager.shouldPassKeyEvent and returns that result as onKey's consumed flag, so true
 * stops the dialog from handling the key.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.common.MGDialogManager;

class ShelfUtils$1$1 implements DialogInterface.OnKeyListener {
   final ShelfUtils$1 task;

   ShelfUtils$1$1(ShelfUtils$1 task) {
      this.task = task;
   }

   @Override
   public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
      return MGDialogManager.shouldPassKeyEvent(keyCode);
   }
}
