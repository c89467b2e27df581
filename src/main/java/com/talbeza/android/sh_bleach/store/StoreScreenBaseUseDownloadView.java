/*
 * Links one shared Observer to three observable sources (the network connection, the download
 * service manager and the purchase contents manager) and turns their notifications into calls on a
 * StoreCommon's update listener and handler. setManager builds that StoreCommon from the inherited
 * manager fields. Attaching to a window registers the observers and detaching removes them.
 * Download-service observation also follows view and window visibility and the subclass's
 * shouldObserveDownloadService answer, each guarded by its own lock and flag. Back navigation asks
 * the parent's child stack first and falls back to a stack the subclass manages itself.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talbeza.android.sh_bleach.common.ContentsListStatus.ContentsStatus;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;

public abstract class StoreScreenBaseUseDownloadView extends StoreScreenBaseView {
	/**
	 * Each lock guards only its matching registered flag, so one thread's check-then-add cannot
	 * interleave with another thread's check-then-delete of the same observer.
	 */
	private final Object serviceObserverLock = new Object();
	private final Object networkObserverLock = new Object();
	/**
	 * Null until setManager runs; the observer ignores every notification while it is null.
	 */
	protected StoreCommon storeCommon;
	/**
	 * Tracks whether the observer is currently added, so register and unregister calls pair up and
	 * each becomes a no-op when the state already matches.
	 */
	private boolean serviceObserverRegistered;
	private boolean networkObserverRegistered;

	public StoreScreenBaseUseDownloadView(Context context) {
		super(context);
	}

	public StoreScreenBaseUseDownloadView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * No-op when already registered or when networkConnection is still unset; setManager calls
	 * this again for a view that is already attached.
	 */
	private void registerNetworkObserver() {
		synchronized (networkObserverLock) {
			if (networkObserverRegistered == false && networkConnection != null) {
				networkObserverRegistered = true;
				networkConnection.addObserver(observer);
			}
		}
	}

	private void unregisterNetworkObserver() {
		synchronized (networkObserverLock) {
			if (networkObserverRegistered && networkConnection != null) {
				networkObserverRegistered = false;
				networkConnection.deleteObserver(observer);
			}
		}
	}

	/**
	 * Consulted only after the inherited child stack reports it cannot go back; popInnerView is
	 * the matching pop.
	 */
	protected abstract boolean hasInnerBackStack();

	/**
	 * Re-read on every register and unregister attempt, so a subclass may change its answer over
	 * time.
	 */
	protected abstract boolean shouldObserveDownloadService();

	/**
	 * Registers only when not yet registered, the subclass wants observation and
	 * downloadServiceManager is set; the flag changes inside the lock before addObserver.
	 */
	protected final void registerServiceObserver() {
		synchronized (serviceObserverLock) {
			if (serviceObserverRegistered == false && shouldObserveDownloadService()) {
				if (downloadServiceManager != null) {
					serviceObserverRegistered = true;
					downloadServiceManager.addObserver(observer);
				}
			}
		}
	}

	/**
	 * Removes the observer only once the subclass stops asking for observation. Example: a view
	 * hidden while shouldObserveDownloadService still returns true keeps its observer registered.
	 */
	protected final void unregisterServiceObserver() {
		synchronized (serviceObserverLock) {
			if (serviceObserverRegistered && shouldObserveDownloadService() == false) {
				if (downloadServiceManager != null) {
					serviceObserverRegistered = false;
					downloadServiceManager.deleteObserver(observer);
				}
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		// purchaseContentsManager is used without a null check, so setManager must run before the
		// view is attached. Registration happens before super runs, and the base clears detached
		// in super, so a notification arriving in between is still dropped.
		registerNetworkObserver();
		registerServiceObserver();
		purchaseContentsManager.addObserver(observer);
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		unregisterNetworkObserver();
		// 画面から外れる場合は監視要否に関わらず登録を解除する
		synchronized (serviceObserverLock) {
			// Done inline because unregisterServiceObserver's shouldObserveDownloadService check
			// could leave the observer registered.
			if (serviceObserverRegistered && downloadServiceManager != null) {
				serviceObserverRegistered = false;
				downloadServiceManager.deleteObserver(observer);
			}
		}
		// Pairs with the unconditional addObserver in onAttachedToWindow.
		purchaseContentsManager.deleteObserver(observer);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Window visibility and the view's own setVisibility both drive service observation
		// through the same guarded methods.
		if (visibility == View.VISIBLE) {
			registerServiceObserver();
		} else {
			unregisterServiceObserver();
		}
	}

	@Override
	public void setManager(MGDownloadManager downloadManager, MGFileManager fileManager, MGDatabaseManager databaseManager,
			MGPurchaseContentsManager purchaseContentsManager, MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager, NetworkConnection networkConnection,
			MGAccountManager accountManager, SyncManager syncManager) {
		// A new StoreCommon replaces any previous one on each call and receives six of the
		// managers just stored by super; downloadServiceManager, taskManager and networkConnection
		// are not copied into it.
		super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);
		storeCommon = new StoreCommon(context);
		storeCommon.fileManager = this.fileManager;
		storeCommon.databaseManager = this.databaseManager;
		storeCommon.purchaseContentsManager = this.purchaseContentsManager;
		storeCommon.downloadManager = this.downloadManager;
		storeCommon.accountManager = this.accountManager;
		storeCommon.syncManager = this.syncManager;
		// A non-null window token means the view is already attached, so the network registration
		// attempted in onAttachedToWindow may have found networkConnection still null.
		if (getWindowToken() != null) {
			registerNetworkObserver();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			registerServiceObserver();
		} else {
			unregisterServiceObserver();
		}
	}
	@Override
	public final boolean canGoBack() {
		// True if either the inherited child stack or the subclass's inner stack can go back.
		if (super.canGoBack())
			return true;

		return hasInnerBackStack();
	}

	@Override
	public final boolean goBack() {
		// The inner stack is popped only when the inherited stack cannot go back. Example: no
		// child views and hasInnerBackStack true leads to popInnerView and a true return.
		if (super.canGoBack() == false && hasInnerBackStack()) {
			popInnerView();
			return true;
		}
		return super.goBack();
	}
	protected abstract void popInnerView();

	/**
	 * One instance is added to all three sources and dispatches on info.observerType; data is cast
	 * to ObserverNotificationInfo without a type check.
	 */
	protected final Observer observer = new Observer() {
		public void update(Observable observable, Object data) {
			// detached is volatile in the base class, so notifications delivered on other threads
			// see a detach promptly.
			if (detached) {	
				return;
			}
			
			if(storeCommon == null){
				return;
			}
			
			ObserverNotificationInfo info = (ObserverNotificationInfo) data;
			// The local copy keeps the whole handling on one StoreCommon even if setManager
			// replaces the field meanwhile.
			StoreCommon common = storeCommon;
			if (info.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
				// ダウンロード監視Observerからの通知

				// itemIDをキーに、MGOnlineContentsListItemを取得する
				MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(info.downloadingInfo.contentId);
				// A missing item ends handling for every download notify type, including the
				// finish and downloaded branches below.
				if (item == null) {
					// 想定外
					Log.e("PUBLIS", "receiveUpdateNotify::item == null, error return!!");
					return;
				}

				if (info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADING) {
					// ダウンロード開始/進捗通知
					if (common.updateListener != null) {
						common.updateListener.onItemUpdated();
					}

					// アイテムの状態を更新する
					boolean updated = item.checkStatus(new StoreCommonStatusChecker(common));
					// If checkStatus reports no change, the item is looked up again and the list
					// is refreshed only once progress reaches the item's threshold. Example:
					// threshold 30 and progress 45 refreshes; progress 20 does nothing further.
					if (updated == false) {
						item = MGPurchaseContentsManager.getOnlineItem(info.downloadingInfo.contentId);
						if (item != null && item.getDownloadThreshold() <= info.downloadingInfo.progress) {
							// しきい値以上をダウンロード済みである場合
							if (common.updateListener != null) {
								common.updateListener.onListRefreshed();
							}
						}
					}
				} else if (info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
					if(StoreUtils.getCurrentItem() != null && StoreUtils.getCurrentItem().contentsId.equals(info.downloadingInfo.contentId) == true){ // 一つ読みダウンロード完了かつ強制読み上がりリザーブが取られている場合
						// Clearing the current item after requestStartViewer means the viewer
						// starts only once per reservation; this finish-file path passes true as
						// the third argument, and the downloaded path below passes false.
						if (item.getContentsStatus() == ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
							// 第一ファイルのDL完了
							common.handler.requestStartViewer(item, false, true);
							StoreUtils.setCurrentItem((MGOnlineContentsListItem)null);
						} else if (item.getContentsStatus() == ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
							common.handler.requestStartViewer(item, true, true);
							StoreUtils.setCurrentItem((MGOnlineContentsListItem)null);
						}
					}
					if (common.updateListener != null) {
						common.updateListener.onListRefreshed();
					}
				}
				// ダウンロード完了通知
				if (info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
					// This check is separate from the if-else above, so a DOWNLOADED notification
					// reaches only this block.
					int result = info.downloadingInfo.resultCode;
					if (StoreCommon.isDownloadError(result)) {
						if (StoreCommon.needsErrorHandling(result, item)) {
							// For -7, an item using the small app is switched off it and the list
							// refreshed without onErrorShown; an item not using it also gets
							// onErrorShown. Other errors call both listener methods.
							if (-7 == result) {
								boolean isUsingSmallApp = item.isUsingSmallApp();
								if (isUsingSmallApp) {
									item.setUsingSmallApp(false);
								}
								if (common.updateListener != null) {
									common.updateListener.onListRefreshed();
									if (!isUsingSmallApp) {
										common.updateListener.onErrorShown();
									}
								}
							} else {
								// A detail shows its own work's errors (ContentsDetailView's downloadObserver).
								if (!(StoreScreenBaseUseDownloadView.this instanceof ContentsDetailView)) {
									common.notifyDownloadError(result);
								}
								if (common.updateListener != null) {
									common.updateListener.onListRefreshed();
									common.updateListener.onErrorShown();
								}
							}
						}
					} else if (result != -11) {
						if (common.updateListener != null) {
							common.updateListener.onErrorShown();
							common.updateListener.onListRefreshed();
						}
						if (item.getContentsStatus() == ContentsStatus.LOOKINSIDE_DOWNLOADED || item.getContentsStatus() == ContentsStatus.LOOKINSIDE_DOWNLOADING || item.getContentsStatus() == ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
							// 強制読み上がりDL完了処理開始
							if(StoreUtils.getCurrentItem() != null && StoreUtils.getCurrentItem().contentsId.equals(item.contentsId) == true){ // 強制読み上がりリザーブが取られている場合
								common.handler.requestStartViewer(item, true, false);
								StoreUtils.setCurrentItem((MGOnlineContentsListItem)null);
							}
						} else {
							// DL完了通知
							if(StoreUtils.getCurrentItem() != null && StoreUtils.getCurrentItem().contentsId.equals(item.contentsId) == true){ // 強制ダウンロードリザーブが取られている場合
								common.handler.requestStartViewer(item, false, false);
								StoreUtils.setCurrentItem((MGOnlineContentsListItem)null);
							}
						}
					}
				}

			} else if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
				// Only a successful contents-update result triggers the refresh request and item
				// update; a failed one is ignored.
				if(info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.UPDATE_CONTENTS_RESULT){
					if(info.networkConnectionInfo.result){
						if(common.updateListener != null) {
							common.updateListener.onRefreshRequested();
							common.updateListener.onItemUpdated();
						}
					}
				}
			} else if (info.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER) {
				// Any contents-status change just refreshes the list.
				if( common.updateListener != null ){
					common.updateListener.onListRefreshed();
				}
			}
		}
	};
}
