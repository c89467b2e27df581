/*
 * Background task that shows a non-cancelable horizontal progress dialog, merges the purchase
 * contents list into a bookshelf on a worker thread, and dismisses the dialog when done.
 * onPreExecute sets up and shows the dialog, and doInBackground runs a ShelfUtils$1$2. That runner
 * sends {done, total} pairs through reportProgress to onProgressUpdate on the UI thread.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

final class ShelfUtils$1 extends AsyncTask {
   final ProgressDialog dialog;
   final PBApplication application;
   final String contentsId;
   final MGPurchaseContentsManager purchaseContentsManager;

   ShelfUtils$1(ProgressDialog dialog, PBApplication application, String contentsId, MGPurchaseContentsManager purchaseContentsManager) {
      this.dialog = dialog;
      this.application = application;
      this.contentsId = contentsId;
      this.purchaseContentsManager = purchaseContentsManager;
   }

   // publishProgress is protected; this lets the list runner in this package report progress
   final void reportProgress(Integer[] values) {
      publishProgress((Object[]) values);
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // The runner goes through the static runOnContentsList, and its int result is ignored; null
      // is passed to onPostExecute.
      MGPurchaseContentsManager.runOnContentsList(new ShelfUtils$1$2(this));
      return null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      this.dialog.dismiss();
   }

   @Override
   protected final void onPreExecute() {
      this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      this.dialog.setCancelable(false);
      this.dialog.setOnKeyListener(new ShelfUtils$1$1(this));
      // This placeholder max of 1 holds until the runner reports the real list size.
      this.dialog.setMax(1);
      this.dialog.setMessage("loading…");
      this.dialog.show();
   }

   @Override
   protected final void onProgressUpdate(Object... values) {
      // Each values array is an Integer pair {done, total} built by ShelfUtils$1$2.
      Integer[] progress = (Integer[])values;
      this.dialog.setProgress(progress[0]);
      this.dialog.setMax(progress[1]);
      // Equal values mean every item has been merged, for example 35 of 35, so the message moves
      // to the save step. An empty list also matches at 0 of 0, but the earlier 0 of -1 pair does
      // not.
      if(progress[0].equals(progress[1])) {
         this.dialog.setMessage("save to database…");
      }

   }
}
