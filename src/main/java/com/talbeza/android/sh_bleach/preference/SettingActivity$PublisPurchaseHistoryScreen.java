/*
 * Models the row that opens the purchase history page. A tap builds a fresh PurchaseHistoryView,
 * hands it the application's managers, subscribes its contents observer to the purchase manager,
 * and starts or waits for the contents list. It then pushes the view onto the activity's view
 * stack, where onKeyDown, onResume and onStop treat it specially.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder;
import com.talbeza.android.sh_bleach.sync.SyncManager;

/**
* Preference that opens the purchase history view.
*/
class SettingActivity$PublisPurchaseHistoryScreen extends SettingActivity$PublisPreference {

  private final View historyView = null;
  private final ListView historyList = null;
  private final TextView emptyText = null;
  private final MGPurchaseContentsManager contentsManager;
  
  public SettingActivity$PublisPurchaseHistoryScreen(SettingActivity activity, Context context, AttributeSet attrs) {
      super(activity, context, attrs);
      contentsManager = ((PBApplication)activity.getApplication()).getPurchaseContentsManager();
      // Row type 3 in the list adapter.
      this.viewType = 3;
  }

  @Override
  public final void runClickProcesses(View view) {

      // A new view is made on each tap, so no list or detail state carries over from an earlier
      // visit.
      PurchaseHistoryView historyView = new PurchaseHistoryView(context);

      final PBApplication application = ((PBApplication)activity.getApplication());
      MGPurchaseContentsManager purchaseManager = application.getPurchaseContentsManager();
      MGDatabaseManager databaseManager         = application.getDatabaseManager();
      MGFileManager fileManager                 = application.getFileManager();
      MGDownloadServiceManager downloadServiceManager = application.getDownloadServiceManager();
      SyncManager syncManager                         = application.getSyncManager();
      
      if (purchaseManager == null || databaseManager == null || fileManager == null || downloadServiceManager == null) {
          new NullPointerException("PurchaseHistoryView.setManager()");
      }
      historyView.purchaseManager        = purchaseManager;
      historyView.databaseManager        = databaseManager;
      historyView.fileManager            = fileManager;
      historyView.downloadServiceManager = downloadServiceManager;
      historyView.syncManager            = syncManager;
      
      // contents list operation busy check
      historyView.purchaseManager.addObserver(historyView.contentsObserver);
      // When no contents list update is running, the view's list operation is run at once;
      // otherwise only the loading indicator is shown.
      if(!historyView.purchaseManager.isContentsListUpdateBusy()) {
          MGPurchaseContentsManager.runOnContentsList(historyView.listOperationRunner);
      } else {
          historyView.loadingView.setVisibility(View.VISIBLE);
      }
      // Bundles the context and the managers for StoreViewBuilder; it is set before the push, so
      // it is in place when the view is shown.
      historyView.buildViewInfo = new StoreViewBuilder.BuildViewInfo(context, 
                                                    application.getDownloadManager(),
                                                    application.getFileManager(),
                                                    application.getDatabaseManager(), 
                                                    application.getPurchaseContentsManager(), 
                                                    application.getDownloadServiceManager(), 
                                                    application.getTaskManager(), 
                                                    application.getNetworkConnection(), 
                                                    application.getAccountManager(),
                                                    application.getSyncManager());
      // Pushing makes the history view the page on screen; Back then goes through the
      // PurchaseHistoryView branch of onKeyDown.
      SettingActivity.pushView(activity, historyView);
  }
  
}
