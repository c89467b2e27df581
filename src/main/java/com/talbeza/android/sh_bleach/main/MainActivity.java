/*
 * Hosts the app's tabbed root screen: one child activity per bottom tab runs under a
 * LocalActivityManager, with a splash overlay during startup and an optional store overlay
 * (currentView) drawn over the visible tab. onCreate takes the shared managers from the
 * application, registers this activity as their observer and runs setupTabs either at once or
 * after the network AUTH_RESULT notification. switchToTab then schedules resumeStartup, which
 * shows the EULA or calls finishSplash; finishSplash may wait for running syncs and then delete
 * contents in obsolete formats on a background task. Navigation requests from URIs, ads and other
 * screens are posted to MainHandler, where a newer request cancels queued ones. Dialogs raised
 * while paused are queued and replayed in onResume.
 */
package com.talbeza.android.sh_bleach.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.ExtendUriAction;
import com.talbeza.android.sh_bleach.ExtendUriAction$ExtendActionInterface;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.UriAction;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager$LoadLicenseSortMode;
import com.talbeza.android.sh_bleach.common.MGContentsManager$MGLicense;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager$ListByCidSubHandler;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager$ListBySequelIdSubHandlerController;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager$UpdateDbSubHandler;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG;
import com.talbeza.android.sh_bleach.inapp_billing.BillingManager;
import com.talbeza.android.sh_bleach.news.NewsPvListActivity;
import com.talbeza.android.sh_bleach.news.RSSItemCache;
import com.talbeza.android.sh_bleach.preference.SettingActivity;
import com.talbeza.android.sh_bleach.preference.SettingDownloadTargetActivity;
import com.talbeza.android.sh_bleach.promotion.PublisEnhancedCreateJsonAd$NetAdActionViewController;
import com.talbeza.android.sh_bleach.promotion.PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface;
import com.talbeza.android.sh_bleach.promotion.PublisEnhancedCreateJsonAd$NetAdJsonInfoAction;
import com.talbeza.android.sh_bleach.store.ContentsDetailActivity;
import com.talbeza.android.sh_bleach.store.ContentsDetailView;
import com.talbeza.android.sh_bleach.store.SearchView$SearchType;
import com.talbeza.android.sh_bleach.store.StoreActivity;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreConfig$StoreScreenType;
import com.talbeza.android.sh_bleach.store.StoreContentsArrayListCreater$ListCreateType;
import com.talbeza.android.sh_bleach.store.StoreContentsListActivity;
import com.talbeza.android.sh_bleach.store.StoreScreenBaseView;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder;
import com.talbeza.android.sh_bleach.sync.SyncConfig;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase;
import com.talbeza.android.sh_bleach.util.DownloadErrDialogUtils;
import com.talbeza.android.sh_bleach.util.EulaTools;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

/**
 * Also the RadioGroup listener for the tab bar and the Observer of the network, download-service
 * and purchase managers; update() casts every notification to ObserverNotificationInfo.
 */
public class MainActivity extends ActivityGroup
		implements RadioGroup.OnCheckedChangeListener, Observer
{
	/**
	 * Filled by MainConfig.addTabStrategies in setupTabs, one entry per tab; switchToTab searches
	 * it by radio button id.
	 */
	final private List<IntentContentStrategy> strategies = new ArrayList<IntentContentStrategy>();

	/**
	 * The tab whose child activity is on screen; null until the first switchToTab and again after
	 * release.
	 */
	IntentContentStrategy currentStrategy;
	/**
	 * Store overlay built by showStoreScreen and stacked over the tab's view in main_content; null
	 * when no overlay is shown, and back handling, tab changes and selectTab all remove it.
	 */
	View currentView = null;
	/**
	 * Inflated in setupTabs and kept invisible until finishSplash; onResume treats its visibility
	 * as the sign that the splash has finished.
	 */
	private View loadingView;
	/**
	 * Splash overlay; it stays GONE when the splash is disabled in resources. Several startup
	 * steps wait while it is VISIBLE.
	 */
	View splashView;

	RadioGroup tabGroup;

	private BroadcastReceiver customReceiver;

	NetworkConnection networkConnection = null;

	/**
	 * Two-step exit: the first back press at the root only shows a toast, the second finishes; any
	 * other key, touch or trackball event resets it.
	 */
	private boolean backPressed = false;
	/**
	 * True from onCreate until setupTabs runs, so update() can still build the tabs when a network
	 * connection was in progress at creation time.
	 */
	private boolean pendingTabSetup = false;
	/**
	 * Time the splash appeared; switchToTab keeps the splash up until 2000 ms after it. It is 0
	 * when the splash is disabled, so that wait has already passed.
	 */
	private long startTime;

	/**
	 * Bound to the thread that creates the activity, the main thread, so queued navigation and
	 * startup runnables run on the UI thread.
	 */
	final MainHandler handler = new MainHandler(this);

	// ExtendUriAction
	private ExtendUriAction extendUriAction = null;

	/**
	 * Deep link to dispatch once the splash is gone and the EULA is accepted; set by
	 * loadPendingUri, cleared by openPendingUri after dispatch.
	 */
	private Uri pendingUri = null;

	/**
	 * Limits the low-storage warning in onResume to once per activity instance.
	 */
	private boolean lowStorageWarned = false;

	/**
	 * Starts true so notifications arriving before the first onResume are queued rather than
	 * shown; while true, touches are also swallowed.
	 */
	boolean paused = true;
	DownloadErrDialogUtils downloadErrDialogUtils = null;

	/**
	 * Dialogs requested while paused, replayed in insertion order and then cleared in onResume; no
	 * duplicate check, so the same error queued twice shows twice.
	 */
	private final ArrayList<DialogInfo> pendingDialogs = new ArrayList<DialogInfo>();

	MGDialogManager dialogManager;
	MGDownloadManager downloadManager;
	MGFileManager fileManager;
	MGPurchaseContentsManager purchaseContentsManager;
	MGDownloadServiceManager downloadServiceManager;
	MGDatabaseManager databaseManager;
	MGTaskManager taskManager;
	SyncManager syncManager;
	MGAccountManager accountManager;

	/**
	 * Makes release run once even though both onPause (when finishing) and onDestroy call it.
	 */
	private boolean active = true;

	private AsyncTask<ArrayList<ContentsInfo>, Void, Boolean> licenseCheckTask = null;

	/**
	 * Holds only the storage-error dialog opened by onResume, so onPause and a later onResume can
	 * dismiss it.
	 */
	private Dialog currentDialog = null;

	/**
	 * Registered in onResume and cleared in onPause; an ad action whose content id has no online
	 * item is ignored, otherwise the content detail is opened through the handler.
	 */
	private final PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface netAdListener = new PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface()
	{
		public final void onAction(final PublisEnhancedCreateJsonAd$NetAdJsonInfoAction item)
		{
			if (item == null || item.contentId == null)
				return;
			final MGOnlineContentsListItem c = MGPurchaseContentsManager.getOnlineItem(item.contentId);
			if (c != null)
			{
				handler.requestContentDetail(c.contentsId);
			}
		}
	};

	/**
	 * Lets other screens show the tab bar or select a tab; installed in onStart and onResume and
	 * removed in onPause.
	 */
	private final ExternalMainAccessInterface$ExternalTabControlInterface externalTabControl = new ExternalMainAccessInterface$ExternalTabControlInterface()
	{
		public final void showTabBar()
		{
			final View tabs = findViewById(R.id.tab_bar);
			if (tabs != null)
			{
				tabs.setVisibility(View.VISIBLE);
			}
		}

		public final void selectTab(final int id_tab)
		{
			// check() also reaches onCheckedChanged. The overlay is then dropped and its images
			// released. The tab already checked reaches no listener: it is shown again here.
			if (currentStrategy != null && currentStrategy.matchesId(id_tab))
			{
				currentStrategy.view.setVisibility(View.VISIBLE);
				((MainActivityInterface) currentStrategy.getActivity()).onShow();
			}
			tabGroup.check(id_tab);
			if (currentView != null)
			{
				final FrameLayout view = (FrameLayout) findViewById(R.id.main_content);
				view.removeView(currentView);
				if (currentView instanceof ViewGroup)
				{
					ImageViewUtil.releaseImages((ViewGroup)currentView);
				}
				currentView = null;
			}
		}
	};

	/**
	 * Ends the whole application process, not just this activity, when the timer runs it.
	 */
	static class ProcessKillTask extends TimerTask {

		@Override
		public void run()
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * A dialog deferred because the activity was paused; onResume rebuilds the dialog from the
	 * type and the saved notification.
	 */
	static class DialogInfo
	{
		public enum DialogType
		{
			APPLICATION_VERSION_UP,
			SERVER_ERROR,
			DOWNLOAD_ERROR,
		}

		/**
		 * For APPLICATION_VERSION_UP info is null. SERVER_ERROR reads info.networkConnectionInfo, and
		 * DOWNLOAD_ERROR reads info.downloadingInfo.
		 */
		public DialogType type;
		public ObserverNotificationInfo info;

		public DialogInfo(DialogType type, ObserverNotificationInfo info)
		{
			this.type = type;
			this.info = info;
		}
	}

	public interface MainActivityInterface
	{
		void setLoading(boolean loading);
		boolean handleStartUpNotify(OnStartUpNotifyInterface receiver);
		void onShow();
		boolean canGoBack();
	}

	public interface OnStartUpNotifyInterface
	{
		void onStartUpNotify();
	}

	/**
	 * One tab: id is both the radio button id and, as a decimal string, the LocalActivityManager
	 * key of its child activity; view holds the decor view of the child's window from the last
	 * switchToTab.
	 */
	static class IntentContentStrategy
	{
		final Context context;
		View view = null;
		final int id;
		final Class<?> activityClass;
		int flags = 0;
		final LocalActivityManager localActivityManager;

		public IntentContentStrategy(final Context aContext, final int aId,
				                     final Class<?> activityClass,
				                     final LocalActivityManager localActivityManager)
		{
			context = aContext;
			id = aId;
			this.activityClass = activityClass;
			this.localActivityManager = localActivityManager;
			// A missing manager is only logged; construction still completes.
			if (this.localActivityManager == null) {
				Log.e("iBunkoHD", "can not get LocalActivityManager.");
			}
		}

		public final boolean hasActivity()
		{
			return this.getActivity() != null;
		}

		public final boolean matchesId(final int id)
		{
			return this.id == id;
		}

		/**
		 * Uses the same "%d" key as switchToTab, so e.g. id 42 looks up "42"; returns null until
		 * the tab's activity has been started.
		 */
		public final Activity getActivity() {
			String id = String.format("%d", this.id);
			return this.localActivityManager.getActivity(id);
		}
	}


	/**
	 * Storage broadcasts registered in onCreate and unregistered in release: errors and finish
	 * requests close the activity, setting requests and bad removal open the download target
	 * settings. Other actions are ignored.
	 */
	final class CustomReceiver extends BroadcastReceiver
	{
		final MainActivity activity;

		private CustomReceiver(final MainActivity activity)
		{
			this.activity = activity;
		}

		public final void onReceive(final Context context, final Intent intent)
		{
			if (intent.getAction().equals("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_ERROR") ||
				intent.getAction().equals("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_FINISH_REQUEST"))
			{
				// ストレージ利用不可のためアプリの終了が要求されたときは強制的に終了させる
				Toast.makeText(activity, R.string.m_storage_unavailable_finish, Toast.LENGTH_LONG).show();
				activity.finish();
			}
			else if (intent.getAction().equals("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST") ||
					 intent.getAction().equals("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_BAD_REMOVAL"))
			{
				// ストレージ設定画面の表示が要求されたときは設定画面を表示する
				activity.openDownloadTargetSettings(context);
			}
		}
	}

	/**
	 * Serialises navigation requests: each request cancels queued ones, and handleMessage cancels
	 * the rest in its finally block, so a burst of requests usually ends with only the first
	 * queued one run.
	 */
	static class MainHandler extends Handler
	{
		private final int contentDetailWhat = 1;
		private final int searchWhat = 2;
		private final int tagGroupWhat = 3;
		private final int newsWhat = 4;
		private final int sequelWhat = 5;
		final MainActivity activity;

		private MainHandler(final MainActivity activity)
		{
			super();
			this.activity = activity;
		}

		/**
		 * Drops every queued message with this what code; the hasMessages check only skips the
		 * call when none is queued.
		 */
		private void removeTypedMessages(final int aWhat)
		{
			if (this.hasMessages(aWhat))
			{
				this.removeMessages(aWhat);
			}
		}

		/**
		 * Clears only content-detail, search and tag-group messages; queued news and sequel
		 * messages are not removed here.
		 */
		public final void cancelPendingMessages()
		{
			this.removeTypedMessages(this.contentDetailWhat);
			this.removeTypedMessages(this.searchWhat);
			this.removeTypedMessages(this.tagGroupWhat);
		}

		/**
		 * A delay of 0 still queues the message, so the detail activity starts after the current
		 * callback returns.
		 */
		final void requestContentDetail(final String contentId)
		{
			this.cancelPendingMessages();

			final Message message = new Message();
			message.what = this.contentDetailWhat;
			message.obj = contentId;
			this.sendMessageDelayed(message, 0);
		}

		/**
		 * Payload of a search message; requestSearch sets only extraData, so author stays null.
		 */
		static class RequestSearch {
			String extraData;
			String author;
		}

		/**
		 * Payload of a tag-group message; handleMessage passes only tagGroupType and tagGroupItem
		 * to the list activity.
		 */
		static class RequestTagGroup {
			final MainHandler handler;
			final String tagGroupType;
			final String tagGroupItem;
			final String tagGroupExtra;
			RequestTagGroup(final MainHandler handler, final String tagGroupType, final String tagGroupItem,
					final String tagGroupExtra)
			{
				this.handler = handler;
				this.tagGroupType = tagGroupType;
				this.tagGroupItem = tagGroupItem;
				this.tagGroupExtra = tagGroupExtra;
			}
		}

		static class RequestSequel {
			final MainHandler handler;
			final String genre;
			final String author;
			RequestSequel(final MainHandler handler, final String genre, final String author)
			{
				this.handler = handler;
				this.genre = genre;
				this.author = author;
			}
		}

		/**
		 * Each case first checks that msg.obj has the expected type and otherwise does nothing.
		 * Search and sequel build a store overlay through showStoreScreen; content detail, tag
		 * group and news start separate activities. All but content detail first unwind the store
		 * or settings tab with popSubScreens.
		 */
		@Override
		public void handleMessage(final Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case contentDetailWhat:
				{
					if (!(msg.obj instanceof String))
					{
						break;
					}
					final Intent i = new Intent(this.activity, ContentsDetailActivity.class);
					final String contentId = (String) msg.obj;
					i.putExtra("contentId", contentId);
					i.setAction(Intent.ACTION_VIEW);
					this.activity.startActivity(i);
					break;
				}
				case searchWhat:
				{
					if (!(msg.obj instanceof RequestSearch))
					{
						break;
					}

					// Unwinds the store or settings tab first so the new screen does not sit over
					// stale sub-screens.
					this.activity.popSubScreens();

					final RequestSearch request = (RequestSearch) msg.obj;
					final StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(
							this.activity,
							this.activity.downloadManager,
							this.activity.fileManager,
							this.activity.databaseManager,
							this.activity.purchaseContentsManager,
							this.activity.downloadServiceManager,
							this.activity.taskManager,
							this.activity.networkConnection,
							this.activity.accountManager,
							this.activity.syncManager
					);
					info.listCreateType = StoreContentsArrayListCreater$ListCreateType.SEARCH;
					info.extraData = request.extraData;
					info.author = request.author;

					// Search results are sorted by title.
					info.comparator = StoreUtils.getSearchComparator(SearchView$SearchType.TITLE);
					this.activity.showStoreScreen(info, StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE);
					break;
				}
				case tagGroupWhat:
				{
					if (!(msg.obj instanceof RequestTagGroup))
					{
						break;
					}
					this.activity.popSubScreens();

					final RequestTagGroup request = (RequestTagGroup) msg.obj;
					final Intent intent = new Intent(this.activity, StoreContentsListActivity.class);
					// The list type is passed as the enum's string form, e.g. "TAGGROUP".
					intent.putExtra("listCreateType", String.valueOf(StoreContentsArrayListCreater$ListCreateType.TAGGROUP));
					intent.putExtra("tagGroupType", request.tagGroupType);
					intent.putExtra("tagGroupItem", request.tagGroupItem);
					this.activity.startActivity(intent);
					break;
				}
				case newsWhat:
				{
					this.activity.popSubScreens();
					final Intent intent = new Intent(this.activity, NewsPvListActivity.class);
					intent.putExtra("listMode", "news");
					this.activity.startActivity(intent);
					break;
				}
				case sequelWhat:
				{
					if (!(msg.obj instanceof RequestSequel))
					{
						break;
					}
					this.activity.popSubScreens();

					final RequestSequel request = (RequestSequel) msg.obj;
					final StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(
							this.activity,
							this.activity.downloadManager,
							this.activity.fileManager,
							this.activity.databaseManager,
							this.activity.purchaseContentsManager,
							this.activity.downloadServiceManager,
							this.activity.taskManager,
							this.activity.networkConnection,
							this.activity.accountManager,
							this.activity.syncManager
					);
					info.listCreateType = StoreContentsArrayListCreater$ListCreateType.NOTIFIED_SEQUEL_CONTENTS;
					info.genre = request.genre;
					info.author = request.author;
					// Sequel lists use the default tag-group sort with the "none" code.
					info.comparator = StoreUtils.getSortComparator(StoreConfig.defaultTagGroupType(), StoreConfig.getNoneCode());
					this.activity.showStoreScreen(info, StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE);
				}
				}
			}
			finally
			{
				// Runs even after an exception, so requests queued while this one ran are dropped
				// rather than replayed afterwards.
				this.cancelPendingMessages();
			}
		}
	}

	/**
	 * ストアの検索結果を表示する (検索語のストアリンクから)
	 */
	public final boolean requestSearch(final String searchText)
	{
		this.handler.cancelPendingMessages();

		final MainHandler.RequestSearch request = new MainHandler.RequestSearch();
		request.extraData = searchText;
		final Message message = new Message();
		message.what = this.handler.searchWhat;
		message.obj = request;
		this.handler.sendMessageDelayed(message, 0);
		return true;
	}

	/**
	 * SINGLE_TOP with REORDER_TO_FRONT brings an existing settings screen forward instead of
	 * stacking another.
	 */
	private void openDownloadTargetSettings(final Context context)
	{
		final Intent intent = new Intent(context, SettingDownloadTargetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				   		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * While paused the error is queued as SERVER_ERROR and shown by onResume from
	 * info.networkConnectionInfo.
	 */
	private void showNetworkError(final ObserverNotificationInfo info)
	{
		if (this.paused)
		{
			this.queueDialog(DialogInfo.DialogType.SERVER_ERROR, info);
		}
		else
		{
			MGDialogManager.showConnectionErrorDialog(this, info.networkConnectionInfo);
		}
	}

	private void queueDialog(final DialogInfo.DialogType type, final ObserverNotificationInfo info)
	{
		final DialogInfo dialog = new DialogInfo(type, info);
		this.pendingDialogs.add(dialog);
	}

	/**
	 * Replaces any previous overlay with a new store view filling main_content, then animates from
	 * the current tab's view to it; currentStrategy must be set.
	 */
	private void showStoreScreen(final StoreViewBuilder.BuildViewInfo info, final StoreConfig$StoreScreenType whichScreen)
	{
		final FrameLayout viewFrame = (FrameLayout) findViewById(R.id.main_content);
		if (currentView != null)
		{
			viewFrame.removeView(currentView);
		}
		currentView = StoreViewBuilder.getInstance().createView(whichScreen, info);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		viewFrame.addView(currentView, new FrameLayout.LayoutParams
				(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		AnimationUtils.slideSwap(currentStrategy.view, currentView);
	}

	/**
	 * 必要であれば EULA 表示ダイアログを表示するのみ。
	 * isEulaRequired()でEULAが必要かを調べる
	 * @param waitIfShown true なら EULA の結果を受けて終了または続行する
	 * @param showListener EULA表示ダイアログの表示完了時のリスナ
	 */
	private void showEulaThen(final boolean waitIfShown, final DialogInterface.OnShowListener showListener)
	{
		if (!isFinishing() && EulaTools.isEulaRequired(this, databaseManager))
		{
			final EulaTools tools = EulaTools.getInstance();
			if (waitIfShown)
			{
				tools.addObserver(new Observer(){
					@Override
					public void update(final Observable observable, final Object data)
					{
						tools.deleteObserver(this);

						if (!(Boolean)data)
						{
							MainActivity.this.finish();
						}
						else
						{
							MainActivity.this.openPendingUri();

							MainActivity.this.checkVendingVersion();
						}
					}
				});
			}
			// EULAを表示
			tools.showEulaDialog(this, this.databaseManager, showListener);
		}
	}

	/**
	 * Returns true when there is no overlay or when either the overlay or the tab view is not
	 * visible; false only when both are visible. The back-key handlers consume the key when this
	 * is false.
	 */
	private boolean isContentShowing() {
		if (currentView == null || currentStrategy == null || currentStrategy.view == null ||
				currentStrategy.view.getVisibility() != View.VISIBLE || currentView.getVisibility() != View.VISIBLE)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns false when no strategy has aId, after hiding the current tab view anyway. Otherwise
	 * it starts or resumes that tab's activity and puts its decor view into main_content. On a
	 * tab's first start it may schedule resumeStartup for when the 2000 ms splash time is over:
	 * startTime 10000 and now 10800 give d = 1200, so it runs 1200 ms later; now 12500 gives d =
	 * -500, so it is posted at once.
	 */
	private boolean switchToTab(final int aId)
	{
		boolean result = false;
		// 現在のアクティビティを隠す
		if (this.currentStrategy != null && this.currentStrategy.view != null)
		{
			this.currentStrategy.view.setVisibility(View.GONE);
		}

		for (final IntentContentStrategy i : strategies)
		{
			if (!i.matchesId(aId))
			{
				continue;
			}

			ExternalMainAccessInterface.showTabBar();

			// Read before startActivity, so it tells whether the tab already had a running
			// activity.
			final boolean hasActivity = i.hasActivity();
			final View prevView = i.view;
			final Intent intent = new Intent(i.context, i.activityClass);
			intent.putExtra("MainActivity.ActivityIdentifer", i.id);
			if (i.flags != 0)
			{
				intent.addFlags(i.flags);
			}
			final String activityId = String.format("%d", i.id);
			// The LocalActivityManager reuses an activity already started under this key, so the
			// same window may come back.
			final Window window = i.localActivityManager.startActivity(activityId, intent);
			i.view = window == null ? null : window.getDecorView();
			final View newView = i.view;
			this.currentStrategy = i;

			if (hasActivity)
			{
				((MainActivityInterface) i.getActivity()).onShow();

				final FrameLayout viewFrame = (FrameLayout) findViewById(R.id.main_content);
				// A different decor view means the child's window was rebuilt; the old view is
				// swapped out for the new one.
				if (!prevView.equals(newView))
				{
					viewFrame.removeView(prevView);
					viewFrame.addView(newView);
				}
			}
			else
			{
				if (this.splashView.getVisibility() == View.VISIBLE)
				{
					((MainActivityInterface) i.getActivity()).setLoading(true);
				}

				// Without a splash, or if the activity does not take the startup notification, the
				// splash timer starts here; a handled startup notify calls startUpNotify later
				// instead.
				if (this.splashView.getVisibility() != View.VISIBLE ||
					(this.splashView.getVisibility() == View.VISIBLE &&
					(!((MainActivityInterface) i.getActivity()).handleStartUpNotify(startUpNotify))))
				{
					// Splashを消す
					long d = (startTime + 2000) - System.currentTimeMillis();
					if (d <= 0)
					{
						handler.post(new Runnable(){
							@Override
							public void run()
							{
								MainActivity.this.resumeStartup();
							}
						});
					}
					else
					{
						handler.postDelayed(new Runnable(){
							@Override
							public void run()
							{
								MainActivity.this.resumeStartup();
							}

						}, d);
					}
				}

				((FrameLayout) findViewById(R.id.main_content)).addView(newView);
			}
			// Focus goes into the tab view so key events reach its activity;
			// FOCUS_AFTER_DESCENDANTS lets a child take focus first.
			newView.setVisibility(View.VISIBLE);

			newView.setFocusableInTouchMode(true);
			newView.requestFocus();

			final ViewGroup vg = (ViewGroup)newView;
			vg.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			result = true;

			break;
		}

		return result;
	}

	/**
	 * Called by a tab's activity that accepted handleStartUpNotify, once its startup work is done.
	 * While the splash is still up it reveals that tab's view and continues startup; in every
	 * case, unless finishing, it tries the pending URI.
	 */
	private final OnStartUpNotifyInterface startUpNotify = new OnStartUpNotifyInterface(){
		public final void onStartUpNotify()
		{
			if (!MainActivity.this.isFinishing())
			{
				if (MainActivity.this.splashView.getVisibility() == View.VISIBLE)
				{
					if (MainActivity.this.currentStrategy == null)
					{
						return;
					}
					View v = MainActivity.this.currentStrategy.view;
					v.setVisibility(View.VISIBLE);

					v.setFocusableInTouchMode(true);
					v.requestFocus();

					final ViewGroup vg = (ViewGroup)v;
					vg.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					MainActivity.this.resumeStartup();
				}
				MainActivity.this.openPendingUri();
			}
		}
	};

	/**
	 * EULA が必要なら表示してからスプラッシュを閉じる。不要ならそのままスプラッシュを閉じる。
	 */
	private void resumeStartup()
	{
		// With a EULA required the splash closes when the EULA dialog appears, and the URI and
		// version check wait for the user's acceptance in showEulaThen.
		if (!isFinishing() && EulaTools.isEulaRequired(this, this.databaseManager))
		{
			this.showEulaThen(true, new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(final DialogInterface dialog)
				{
					MainActivity.this.finishSplash();
				}
			});
		}
		else
		{
			// The version check runs only while the splash is still up, i.e. on the first pass
			// through startup.
			if (this.splashView.getVisibility() == View.VISIBLE)
			{
				this.checkVendingVersion();
			}
			this.finishSplash();
			if (!this.isFinishing())
			{
				this.openPendingUri();
			}
		}
	}

	/**
	 * ストアまたは設定タブで戻れる限りの画面を戻す
	 */
	private void popSubScreens()
	{
		if (this.currentStrategy != null)
		{
			final Activity act = this.currentStrategy.getActivity();
			if (act instanceof StoreActivity || act instanceof SettingActivity)
			{
				final MainActivityInterface mai = (MainActivityInterface) act;
				while (mai.canGoBack())
				{
					act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
			}
		}
	}

	/**
	 * Runs on the license task's background thread. For each obsolete format and each content it
	 * loads the license, skips contents without one, and for a matching format updates the
	 * bookmarks, removes the download entry and downloaded state and deletes its folder. Returns
	 * true if anything was deleted, and saves the checked format list either way so the check is
	 * not repeated.
	 */
	private boolean deleteObsoleteContents(final ArrayList<ContentsInfo> contentsList)
	{
		boolean deleted = false;

		// format check
		for (final String format: SLIM_CONFIG.OBSOLETE_FORMATS)
		{
			for (final ContentsInfo contentsInfo : contentsList)
			{
				final MGContentsManager$MGLicense mgl = this.purchaseContentsManager.loadLicense(
						contentsInfo.contentId, MGContentsManager$LoadLicenseSortMode.NONE);
				if (mgl == null)
				{
					Log.e("PUBLIS", "## MainActivity::CheckFormatAndDeleteIfNeeded: skip process because license is null.");
					continue;
				}

				// Comparison is by the format's name from formatToName, against the configured
				// name.
				if (MGContentsManager.formatToName(mgl.type).equals(format))
				{
					final ArrayList<BookMarkListItem> bookmarks = new ArrayList<BookMarkListItem>();
					this.databaseManager.loadBookmarks((List) bookmarks, contentsInfo.contentId);
					this.databaseManager.updateBookmarks(2, bookmarks);

					this.databaseManager.deleteDownloadEntry(contentsInfo.contentId);
					this.purchaseContentsManager.removeDownloaded(contentsInfo.contentId);
					// 該当フォルダおよびファイルの削除
					final String absContentsDirPath = MGFileManager.resolveStoragePath(
							contentsInfo.contentId, false);
					MGFileManager.deleteFileAndBackup(absContentsDirPath);

					deleted = true;
				}
			}
		}

		// 現在の形式サポート状態を保存する。
		this.saveObsoleteFormatList();

		return deleted;
	}

	/**
	 * Cancels the three tasks without interrupting them, so running ones finish but are dropped
	 * from the task manager. Then it detaches every observer registered in onCreate, clears the
	 * current tab and unregisters the storage receiver.
	 */
	private void release()
	{
		if (this.active)
		{
			this.active = false;

			final MGTaskManager tasks = this.taskManager;
			if (tasks.downloadConnectionTask != null)
			{
				tasks.downloadConnectionTask.cancel(false);
				tasks.downloadConnectionTask = null;
			}
			if (tasks.authConnectionTask != null)
			{
				tasks.authConnectionTask.cancel(false);
				tasks.authConnectionTask = null;
			}
			if (tasks.loadJarContentsTask != null)
			{
				tasks.loadJarContentsTask.cancel(false);
				tasks.loadJarContentsTask = null;
			}

			this.purchaseContentsManager.shutdownHandlers();

			this.networkConnection.deleteObserver(this);
			final NetworkConnection connection = this.networkConnection;
			// cancelled is written under connection.lock, as in onStart.
			synchronized (connection.lock)
			{
				connection.cancelled = true;
			}
			// connecting is reset outside the lock, unlike cancelled.
			connection.connecting = false;
			this.downloadServiceManager.deleteObserver(this);
			this.purchaseContentsManager.deleteObserver(this);

			this.currentStrategy = null;

			RSSItemCache.reset();

			if (this.customReceiver != null)
			{
				this.unregisterReceiver(this.customReceiver);
				this.customReceiver = null;
			}
		}
	}

	/**
	 * On a back press with no overlay and a root tab that cannot go back, the first press shows a
	 * toast and the second finishes. Otherwise backPressed is reset and the key is consumed when
	 * isContentShowing is false. Other events go to the normal dispatch, which reaches onKeyDown.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			boolean doFinish = false;
			if (this.currentView == null){
				Activity act = currentStrategy != null ? currentStrategy.getActivity() : null;
				if (act == null || !(((MainActivityInterface)act).canGoBack())) {
					doFinish = true;
				}
			}
			if (doFinish)
			{
				if (!this.backPressed)
				{
					this.backPressed = true;

					Toast.makeText(MainActivity.this, R.string.m_quit, Toast.LENGTH_SHORT).show();

					return true;
				}
				else
				{
					finish();
					return true;
				}
			}
			else
			{
				this.backPressed = false;
				if (!this.isContentShowing()) {
					return true;
				}
			}
		}
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK)
		{
			this.backPressed = false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Touches are consumed while paused, so a screen that is being left or covered cannot react to
	 * them.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev)
	{
		this.backPressed = false;

		if (this.paused)
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(final MotionEvent ev)
	{
		this.backPressed = false;
		return super.dispatchTrackballEvent(ev);
	}

	/**
	 * The loading view goes on top of main's content. switchToTab runs before check, so the
	 * onCheckedChanged that check triggers finds the tab already current and does nothing.
	 * pendingTabSetup is cleared even when finishing.
	 */
	private void setupTabs()
	{
		if (!this.isFinishing())
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.loadingView = inflater.inflate(R.layout.loading, null);
			this.addContentView(this.loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			this.loadingView.setVisibility(View.INVISIBLE);

			this.tabGroup = (RadioGroup) this.findViewById(R.id.main_bottom_radiogroup);
			this.tabGroup.setOnCheckedChangeListener(this);
			MainConfig.addTabStrategies(this.strategies, this, this.getLocalActivityManager());
			this.switchToTab(R.id.main_top);
			this.tabGroup.check(R.id.main_top);
		}

		this.pendingTabSetup = false;
	}

	/**
	 * スプラッシュとアクティビティを切り替える
	 */
	final void finishSplash()
	{
		if (this.isFinishing())
		{
			return;
		}

		if (this.currentStrategy == null)
		{
			Log.w("PUBLIS", "MainActivity::finishSplash() mCurrentActivity is null");
			return;
		}
		else if (!this.currentStrategy.hasActivity())
		{
			// Activityが用意されていない。
			// 200ms待ってからやり直す
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.finishSplash();
				}
			}, 200);
			return;
		}

		// Splashを消す
		this.splashView.setVisibility(View.GONE);
		ViewUtil.releaseViews(this.splashView);

		this.loadingView.setVisibility(View.VISIBLE);

		// 現在のActivityに通知する
		((MainActivityInterface) this.currentStrategy.getActivity()).setLoading(false);

		final ArrayList<ContentsInfo> contentsList = new ArrayList<ContentsInfo>();
		// The int returned by loadContents decides, through needsFormatCheck, whether the check
		// runs at all; 0 skips it.
		final int obsoleteFormatCount = this.databaseManager.loadContents(contentsList, null);
		if (this.needsFormatCheck(obsoleteFormatCount))
		{
			// 使用できなくなったフォルダ等の削除中はダイアログを出して操作させない
			this.dialogManager = new MGDialogManager(MainActivity.this);
			this.dialogManager.showProgressDialog(null, MainActivity.this.getString(R.string.i_checking_contents_state), false);

			if (!this.hasNothingToSync())
			{
				// 必要なシンクがなくなるまで待ってから、使用できなくなったフォルダ等の削除を実施する
				final Observer startupObserver = new Observer()
				{
					// 通知から1秒後にシンク状態を確認する
					private final Runnable checkRunnable = new Runnable()
					{
						public void run()
						{
							MainActivity.this.syncManager.cancelAll();
							MainActivity.this.purchaseContentsManager.cancelAllTasks();
							MainActivity.this.downloadManager.retryPendingRequests();

							if (MainActivity.this.hasNothingToSync())
							{
								finishStartupObserver();
							}
							else
							{
								scheduleCheck();
							}
						}
					};

					public void update(final Observable observable, final Object data)
					{
						if (data instanceof SyncNotifyData)
						{
							scheduleCheck();
						}
						else if (data instanceof ObserverNotificationInfo &&
								 ((ObserverNotificationInfo) data).observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER)
						{
							if (((ObserverNotificationInfo) data).contentsListReceivedInfo.isError == false)
							{
								scheduleCheck();
							}
						}
						else if (data instanceof ObserverNotificationInfo &&
								 ((ObserverNotificationInfo) data).observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER)
						{
							if (((ObserverNotificationInfo) data).downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED)
							{
								scheduleCheck();
							}
						}
						else
						{
							scheduleCheck();
						}
					}

					// removeCallbacks first, so a burst of notifications gives one check 1000 ms
					// after the last of them.
					void scheduleCheck()
					{
						MainActivity.this.handler.removeCallbacks(this.checkRunnable);
						MainActivity.this.handler.postDelayed(this.checkRunnable, 1000);
					}

					void finishStartupObserver()
					{
						MainActivity.this.syncManager.removeObserver(this);
						MainActivity.this.purchaseContentsManager.deleteObserver(this);
						MainActivity.this.downloadServiceManager.deleteObserver(this);

						MainActivity.this.startLicenseCheck(contentsList);
					}
				};

				this.syncManager.addObserver(startupObserver);
				this.purchaseContentsManager.addObserver(startupObserver);
				this.downloadServiceManager.addObserver(startupObserver);

				// この時点でのシンク要求を全部キャンセルする
				this.handler.post(new Runnable()
				{
					public void run()
					{
						MainActivity.this.syncManager.cancelAll();
						MainActivity.this.purchaseContentsManager.cancelAllTasks();
						MainActivity.this.downloadManager.retryPendingRequests();

						MainActivity.this.handler.post(new Runnable(){
							public void run()
							{
								startupObserver.update(null, null);
							}
						});
					}
				});
				return;
			}

			// 未実行のシンクがないためすぐに行う
			this.startLicenseCheck(contentsList);
		}
		else
		{
			// When no check is needed the current format list is still saved.
			this.saveObsoleteFormatList();
		}
	}

	/**
	 * Only one task is held in licenseCheckTask; a second call replaces the reference.
	 */
	private void startLicenseCheck(final ArrayList<ContentsInfo> contentsList)
	{
		// doInBackground runs off the UI thread and onPostExecute back on it. onPostExecute
		// dismisses the progress dialog that finishSplash created, so dialogManager must be set
		// before the task starts.
		class LicenseCheckTask extends AsyncTask<ArrayList<ContentsInfo>, Void, Boolean>
		{
			@Override
			protected Boolean doInBackground(final ArrayList<ContentsInfo>... params)
			{
				return MainActivity.this.deleteObsoleteContents(params[0]);
			}

			@Override
			protected void onPostExecute(final Boolean deleted)
			{
				MainActivity.this.dialogManager.dismissProgressDialog();

				if (deleted)
				{
					MGDialogManager.showSingleButtonAlertDialog(MainActivity.this,
							MainActivity.this.getString(R.string.o_database_update_error), MainActivity.this.getString(R.string.b_ok), null);
					MGPurchaseContentsManager.clearSharedCache();
				}

				MainActivity.this.networkConnection.updateContentsIfNeeded();
			}
		}


		this.licenseCheckTask = new LicenseCheckTask();
		this.licenseCheckTask.execute(contentsList);
	}

	/**
	 * True only when none of the four sync types is running, the download manager has no requests
	 * and the purchase manager has no pending work.
	 */
	final boolean hasNothingToSync()
	{
		return !this.syncManager.isRunning(SyncConfig$SyncType.CONTENT) &&
			   !this.syncManager.isRunning(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND) &&
			   !this.syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF) &&
			   !this.downloadManager.hasRequests() &&
			   !this.purchaseContentsManager.hasPendingWork() &&
			   !this.syncManager.isRunning(SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL);
	}

	/**
	 * False when no obsolete format is configured (first entry null) or the count is 0. True when
	 * no list was saved yet; otherwise true if any configured name is missing from the saved
	 * string, e.g. saved "A,B," with formats {A, B, C} gives true because C is absent.
	 */
	private boolean needsFormatCheck(final int obsoleteFormatCount)
	{
		// 保存された形式サポート状態を読み込む。
		final String cachedObsoleteFormatList = this.databaseManager.getPreference("CHECKED_OBSOLETE_FORMAT_LIST");

		// 未チェックの形式がある場合にチェック開始。
		final String[] obsoleteFormatList = SLIM_CONFIG.OBSOLETE_FORMATS;
		if (obsoleteFormatList[0] == null || obsoleteFormatCount == 0)
		{
			return false;
		}
		else if (cachedObsoleteFormatList == null ||
				 cachedObsoleteFormatList.split(",", 0)[0] == null)
		{
			return true;
		}
		for (final String obsoleteFormat: obsoleteFormatList)
		{
			if (!cachedObsoleteFormatList.contains(obsoleteFormat))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins every configured format with a trailing comma, e.g. {A, B} becomes "A,B,", the form
	 * needsFormatCheck reads back.
	 */
	private void saveObsoleteFormatList()
	{
		final String[] obsoleteFormatList = SLIM_CONFIG.OBSOLETE_FORMATS;
		final StringBuilder obsoleteFormatBuilder = new StringBuilder();
		for (int i = 0; i < obsoleteFormatList.length; i++)
		{
			obsoleteFormatBuilder.append(obsoleteFormatList[i]);
			obsoleteFormatBuilder.append(",");
		}
		this.databaseManager.setPreference("CHECKED_OBSOLETE_FORMAT_LIST", obsoleteFormatBuilder.toString());
	}

	/**
	 * While paused it queues APPLICATION_VERSION_UP with no notification; onResume shows it.
	 */
	private void showVersionUpDialog()
	{
		if (this.paused)
		{
			this.queueDialog(DialogInfo.DialogType.APPLICATION_VERSION_UP, null);
		}
		else
		{
			MGDialogManager.showAppUpdateDialog((Context)this, (MGDialogManager$SingleBtnAlertDlgListener) null);
		}
	}

	private void dismissDialog()
	{
		if (this.currentDialog != null)
		{
			this.currentDialog.dismiss();
			this.currentDialog = null;
		}
	}

	/**
	 * Marketアプリのバージョンを確認し、古い場合は警告を表示する。
	 */
	final void checkVendingVersion()
	{
		// market アプリのバージョンチェック
		boolean upToDate = false;
		try
		{
			upToDate = this.getPackageManager().getPackageInfo("com.android.vending", 0).versionCode >= 80230010;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// Marketアプリがない場合も警告する
		}
		finally
		{
			if (!upToDate)
			{
				MGDialogManager.showSingleButtonAlertDialog(this,
						MainActivity.this.getString(R.string.x_market_old_alert), MainActivity.this.getString(R.string.b_confirm), null);
			}
		}
	}

	/**
	 * Checking the tab that is already current does nothing. Any other tab is switched to, and the
	 * store overlay, if any, is dropped from main_content.
	 */
	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId)
	{
		boolean isHandled = false;
		if (this.currentStrategy != null)
		{
			if (this.currentStrategy.matchesId(checkedId))
			{
				isHandled = true;
			}
		}
		if (!isHandled)
		{
			this.switchToTab(checkedId);
			if (this.currentView != null)
			{
				final FrameLayout layout = (FrameLayout)findViewById(R.id.main_content);
				layout.removeView(currentView);
				currentView = null;
			}
		}
	}

	/**
	 * Order matters: managers come from the application first, because the URI action, observers
	 * and tab setup all use them. Tabs are built here only when storage is ready; if a network
	 * connection is in progress, update() builds them on the AUTH_RESULT notification.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final PBApplication application = (PBApplication) this.getApplication();
		this.databaseManager = application.getDatabaseManager();
		this.fileManager = application.getFileManager();
		this.purchaseContentsManager = application.getPurchaseContentsManager();
		this.downloadManager = application.getDownloadManager();
		this.downloadServiceManager = application.getDownloadServiceManager();
		this.networkConnection = application.getNetworkConnection();
		this.taskManager = application.getTaskManager();
		this.syncManager = application.getSyncManager();
		this.accountManager = application.getAccountManager();

		loadPendingUri();

		// ExtendUriAction の生成
		this.extendUriAction = new ExtendUriAction(this);
		this.extendUriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager, fileManager, syncManager);

		// URI callbacks: most are routed through the handler so only the newest queued navigation
		// survives; the shelf and product list switch tabs directly.
		this.extendUriAction.extendAction = new ExtendUriAction$ExtendActionInterface(){
			public final void openStoreContentDetail(final String aTargetContentId)
			{
				MainActivity.this.handler.requestContentDetail(aTargetContentId);
			}

			public final void openSequelContent(final String genre, final String author)
			{
				MainHandler h = MainActivity.this.handler;
				h.cancelPendingMessages();

				final Message message = new Message();
				message.what = h.sequelWhat;
				message.obj = new MainHandler.RequestSequel(h, genre, author);
				h.sendMessageDelayed(message, 0);
			}

			public final void openStoreTagList(final String tagGroupType, final String tagGroupItem,
					final String tagGroupExtra)
			{
				MainHandler h = MainActivity.this.handler;
				h.cancelPendingMessages();

				final Message message = new Message();
				message.what = h.tagGroupWhat;
				message.obj = new MainHandler.RequestTagGroup(h, tagGroupType, tagGroupItem, tagGroupExtra);
				h.sendMessageDelayed(message, 0);
			}

			public final boolean openBookShelfScreen()
			{
				// As setupTabs does, so that the tab shown before is a tab button's change again.
				final boolean shown = switchToTab(R.id.tab_shelf);
				tabGroup.check(R.id.tab_shelf);
				return shown;
			}

			public final boolean showProductList()
			{
				ExternalMainAccessInterface.selectTab(R.id.main_product);
				return true;
			}

			public final boolean openNewsScreen()
			{
				MainHandler h = MainActivity.this.handler;
				h.cancelPendingMessages();

				final Message message = new Message();
				message.what = h.newsWhat;
				h.sendMessageDelayed(message, 0);
				return true;
			}
		};

		// タブバーとタブの表示領域を持つ画面。スプラッシュはこの上に重ねる
		this.setContentView(R.layout.main);
		// Inflated every time; it is added over the layout only when the splash is enabled.
		this.splashView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.splash, null);

		// The splash is shown only when enable_start_splash_screen is true. Otherwise startTime is 0 and the
		// minimum splash time has already passed.
		if (!this.getResources().getBoolean(R.bool.enable_start_splash_screen))
		{
			this.splashView.setVisibility(View.GONE);
			this.startTime = 0;
		}
		else
		{
			this.addContentView(this.splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			this.splashView.setVisibility(View.VISIBLE);
			this.startTime = System.currentTimeMillis();
		}
		RSSItemCache.observeNetwork(((PBApplication)getApplication()).getDid(), this);
		this.networkConnection.addObserver(this);
		this.downloadServiceManager.addObserver(this);
		// All three observers are removed again in release.
		this.purchaseContentsManager.addObserver(this);

		this.purchaseContentsManager.foregroundActivity = this;

		// IAB
		BillingManager billingManager = application.getBillingManager();
		if (this == null) {
			if (billingManager.activityRef != null) {
				billingManager.activityRef.clear();
			}
			billingManager.activityRef = null;
		} else if (this instanceof MainActivity) {
			// A weak reference lets the billing manager reach the activity without keeping it
			// alive after it is destroyed.
			billingManager.activityRef = new WeakReference<>(this);
		}
		// END IAB

		this.downloadErrDialogUtils = new DownloadErrDialogUtils();

		this.customReceiver = new CustomReceiver(this);
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
		this.registerReceiver(this.customReceiver, MGFileManager.getStorageIntentFilter(), Context.RECEIVER_NOT_EXPORTED);

		this.active = true;
		if (MGFileManager.isStorageReady() && !this.isFinishing())
		{
			this.pendingTabSetup = true;
			if (!this.networkConnection.connecting)
			{
				this.setupTabs();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		release();
		super.onDestroy();
	}

	/**
	 * Back with an overlay: it is consumed when isContentShowing is false; detail and store views
	 * first step back internally; otherwise the overlay is removed, its images released and the
	 * tab view shown again. Back with no overlay goes to the framework except on the product tab,
	 * where it is consumed like every other key.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && this.currentView != null)
		{
			if (!this.isContentShowing())
			{
				return true;
			}
			if (this.currentView instanceof ContentsDetailView)
			{
				final ContentsDetailView detailView = (ContentsDetailView) this.currentView;
				if (detailView.canGoBack())
				{
					detailView.goBack();
					return true;
				}
			}
			else if(this.currentView instanceof StoreScreenBaseView)
			{
				final StoreScreenBaseView storeView = (StoreScreenBaseView) this.currentView;
				if (storeView.canGoBack())
				{
					storeView.goBack();
					return true;
				}
			}
			final FrameLayout layout = (FrameLayout)findViewById(R.id.main_content);
			layout.removeView(currentView);
			if (currentView instanceof ViewGroup) {
				ImageViewUtil.releaseImages((ViewGroup)currentView);
			}
			currentView = null;
			this.currentStrategy.view.setVisibility(View.VISIBLE);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && this.currentStrategy != null &&
				!currentStrategy.matchesId(R.id.main_product))
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * The URI is only loaded here; onResume, which follows, dispatches it through openPendingUri.
	 */
	@Override
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);

		loadPendingUri();
	}

	/**
	 * Suspends the purchase and sync managers and marks the connection as updating under its lock,
	 * drops queued navigation, and removes the ad and tab-control listeners so nothing drives this
	 * screen in the background. A finishing activity releases here without waiting for onDestroy.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		this.dismissDialog();
		this.paused = true;

		this.purchaseContentsManager.suspended = true;

		this.syncManager.suspended = true;
		final NetworkConnection connection = this.networkConnection;
		synchronized (connection.lock)
		{
			connection.updating = true;
		}

		this.handler.cancelPendingMessages();

		PublisEnhancedCreateJsonAd$NetAdActionViewController.setListener(null);

		ExternalMainAccessInterface.setTabControl(null);

		if (this.currentView != null && this.currentView instanceof ContentsDetailView) {
			((ContentsDetailView)this.currentView).onPauseView();
		}
		if (this.isFinishing())
		{
			release();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		this.paused = false;
		// DOWNLOAD_ERROR entries carry downloadingInfo, SERVER_ERROR entries
		// networkConnectionInfo; APPLICATION_VERSION_UP has no info.
		for (final DialogInfo dialog : this.pendingDialogs)
		{
			switch (dialog.type)
			{
			case APPLICATION_VERSION_UP:
				MGDialogManager.showAppUpdateDialog((Context) MainActivity.this, (MGDialogManager$SingleBtnAlertDlgListener) null);
				break;
			case SERVER_ERROR:
				MGDialogManager.showConnectionErrorDialog(MainActivity.this, dialog.info.networkConnectionInfo);
				break;
			case DOWNLOAD_ERROR:
				final MGOnlineContentsListItem c2 = MGPurchaseContentsManager.getOnlineItem(dialog.info.downloadingInfo.contentId);
				this.downloadErrDialogUtils.notifyDownloadError(MainActivity.this, dialog.info.downloadingInfo, c2);
				break;
			}
		}
		this.pendingDialogs.clear();

		boolean canContinue = true;

		// FileManager を更新する
		final MGFileManager.StorageUpdateResult r = this.fileManager.updateStorage(true);
		if (r == MGFileManager.StorageUpdateResult.ERROR) {
			final String errorMessage = this.getString(R.string.i_sdcard_is_not_available);
			this.dismissDialog();
			this.currentDialog = MGDialogManager.showSingleButtonAlertDialog(this,
					errorMessage,
					getString(R.string.b_ok),
					new MGDialogManager$SingleBtnAlertDlgListener() {
				public final void onConfirm() {
					MainActivity.this.finish();
				}
			});
			canContinue = false;
		}
		else if (r == MGFileManager.StorageUpdateResult.SETTING_REQUEST) {
			this.openDownloadTargetSettings(this);
			canContinue = false;
		}
		// 処理を続けて良い場合のみ以下へ進む
		if (canContinue)
		{
			// A busy application flag shows a process-kill dialog whose confirm and cancel both
			// clear the flag, reset the retry count and finish.
			if (((PBApplication) getApplication()).isBusy())
			{
				MGDialogManager.showSingleButtonAlertDialogWithFlag(this,
						getString(R.string.x_kill_process),
						getString(R.string.b_confirm_and_finish_process),
						true,
						new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {
							public final void onCancel()
							{
								this.onConfirm();
							}

							public final void onConfirm()
							{
								((PBApplication) MainActivity.this.getApplication()).clearBusy();

								MainActivity.this.purchaseContentsManager.resetRetryCount();
								MainActivity.this.finish();
							}
						});
			}
			else
			{
				// A visible loading view means the splash has finished; the EULA is then shown
				// without waiting for its result.
				if (this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE)
				{
					this.showEulaThen(false, null);
				}

				// IAB
				this.purchaseContentsManager.setContentsInfo((ContentsInfo) null);
				// END IAB

				this.purchaseContentsManager.suspended = false;

				final NetworkConnection connection = this.networkConnection;
				synchronized (connection.lock)
				{
					connection.updating = false;
				}

				this.syncManager.suspended = false;
				// Types are visited in declaration order: non-cancelable targets are scheduled if
				// needed, and the first cancelable one is started, at once for priority 0 or
				// delayed by its priority, ending the loop. E.g. X non-cancelable, Y cancelable
				// with priority 3, then Z: X is scheduled, Y is requested with delay 3, Z is left
				// alone.
				if (this.syncManager.startUpDone) {
					for (final SyncConfig$SyncType syncType : SyncConfig$SyncType.values()) {
						final SyncTargetBase target = SyncConfig.getTarget(syncType);
						if (target != null) {
							if (target.isCancelable())
							{
								if (target.getPriority() == 0)
								{
									this.syncManager.requestStartSync(syncType);
								}
								else
								{
									this.syncManager.requestStartSyncDelayed(syncType, target.getPriority());
								}
								break;
							}
							else
							{
								this.syncManager.scheduleIfNeeded(syncType);
							}
						}
					}
				}

				PublisEnhancedCreateJsonAd$NetAdActionViewController.setListener(this.netAdListener);

				// Authentication runs only after the EULA is accepted; a successful result
				// refreshes the contents.
				if (!EulaTools.isEulaRequired(this, this.databaseManager))
				{
					this.accountManager.enqueueAuthRequest(null, null, new MGAccountManager$AccountManagerAuthListener()
					{
						public final void onAuthResult(final boolean success, final int aTargetResult, final String errorMessage)
						{
							if (success)
							{
								MainActivity.this.networkConnection.updateContentsIfNeeded();
							}
						}

						public final boolean onAuthError(final int aTargetResult, final String errorMessage)
						{
							return false;
						}
					});
				}

				// The RSS fetch starts only when no refresh is scheduled, the connection manager
				// is disabled and no network connection is in progress.
				if (!RSSItemCache.isRefreshScheduled() && !MGConnectionManager.isEnabled())
				{
					if (!this.networkConnection.connecting)
					{
						RSSItemCache.startFetch(((PBApplication)getApplication()).getDid(), this);
					}
				}

				ExternalMainAccessInterface.setTabControl(this.externalTabControl);

				if (this.currentView != null && this.currentView instanceof ContentsDetailView) {
					((ContentsDetailView)this.currentView).onResumeView();
				}
				this.openPendingUri();

				this.downloadManager.cancelOtherRequest(null);

				// Warned once per instance when the free space is 500000 bytes or less.
				final long availableSpace = MGFileManager.getAvailableSpace();
				if (availableSpace <= 500000 && !this.lowStorageWarned) // 500 KB
				{
					this.lowStorageWarned = true;
					Log.e("PUBLIS", "### SD free area is not enough. SD free size=" + availableSpace);

					// SDカードの容量が 500 KB を切った
					MGDialogManager.showSingleButtonAlertDialogWithFlag(this,
							getString(R.string.x_free_space_is_less_than_500k),
							getString(R.string.b_confirm),
							true,
							null);
				}
			}
		}
	}

	/**
	 * Clears the connection's cancelled flag under its lock and registers the URI callbacks. The
	 * purchase manager's missing sub-handlers get lowest-priority background HandlerThreads. Each
	 * JSON cache directory is deleted only when no work that uses it is under way.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ExternalMainAccessInterface.setTabControl(this.externalTabControl);

		final NetworkConnection connection = this.networkConnection;
		synchronized (connection.lock)
		{
			connection.cancelled = false;
		}

		UriAction.addExtendInterface(extendUriAction);

		if (this.purchaseContentsManager.updateDbSubHandler == null) {
			HandlerThread handlerThread = new HandlerThread("UpdateDbSubHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.setPriority(Thread.MIN_PRIORITY);
			handlerThread.start();

			this.purchaseContentsManager.updateDbSubHandler = new MGPurchaseContentsManager$UpdateDbSubHandler(this.purchaseContentsManager, handlerThread.getLooper());
		}
		if (this.purchaseContentsManager.listByCidSubHandler == null) {
			HandlerThread handlerThread = new HandlerThread("ListByCidSubHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.setPriority(Thread.MIN_PRIORITY);
			handlerThread.start();

			this.purchaseContentsManager.listByCidSubHandler = new MGPurchaseContentsManager$ListByCidSubHandler(this.purchaseContentsManager, handlerThread.getLooper());
		}
		MGPurchaseContentsManager$ListBySequelIdSubHandlerController.ensureHandler(
				this.purchaseContentsManager.listBySequelIdController);

		if (!this.purchaseContentsManager.isContentsListUpdateBusy())
		{
			MGFileManager.deleteFileAndBackup(
				MGPurchaseContentsManager.CONTENTS_LIST_JSON_DIR);
		}
		if (this.purchaseContentsManager.listByCidExecutors.isEmpty())
		{
			MGFileManager.deleteFileAndBackup(
					MGPurchaseContentsManager.LIST_BY_CID_JSON_DIR);
		}
		if (!MGPurchaseContentsManager$ListBySequelIdSubHandlerController.hasExecutors(
				this.purchaseContentsManager.listBySequelIdController)) {
			MGFileManager.deleteFileAndBackup(
					MGPurchaseContentsManager.LIST_BY_SEQUEL_ID_JSON_DIR);
		}
	}

	/**
	 * The URI callbacks are removed before super.onStop, matching their registration in onStart.
	 */
	@Override
	protected void onStop()
	{
		UriAction.removeExtendInterface(this.extendUriAction);

		super.onStop();
	}

	/**
	 * Dispatches only once the splash is gone and no EULA is required; clearing pendingUri
	 * afterwards makes each URI dispatch once.
	 */
	final void openPendingUri()
	{
		if (this.pendingUri != null && this.splashView.getVisibility() != View.VISIBLE &&
				!EulaTools.isEulaRequired(this, this.databaseManager))
		{
			new UriAction(this).dispatchUri(this.pendingUri.toString());
			this.pendingUri = null;
		}
	}

	/**
	 * A null result leaves any URI already pending untouched.
	 */
	private void loadPendingUri()
	{
		final String uri = ((PBApplication) getApplication()).takePendingData();
		if (uri != null) {
			this.pendingUri = Uri.parse(uri);
		}
	}

	/**
	 * AUTH_RESULT and UPDATE_CONTENTS_RESULT with error code -17 show the version-up dialog, and
	 * every other code goes to showNetworkError. AUTH_RESULT also builds the tabs if onCreate
	 * deferred them. DOWNLOADINGINFO_DOWNLOADED notifications reach downloadErrDialogUtils; other
	 * types are ignored.
	 */
	@Override
	public void update(Observable observable, final Object data)
	{
		final ObserverNotificationInfo info = (ObserverNotificationInfo) data;

		if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER)
		{
			if (info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT)
			{
				if (info.networkConnectionInfo.errorCode == -17)
				{
					this.showVersionUpDialog();
				}
				else
				{
					this.showNetworkError(info);
				}

				if (this.pendingTabSetup)
				{
					this.setupTabs();
				}
			}
			else if (info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.UPDATE_CONTENTS_RESULT)
			{
				if (info.networkConnectionInfo.errorCode == -17)
				{
					this.showVersionUpDialog();
				}
				else
				{
					this.showNetworkError(info);
				}
			}
		}
		else if (info.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER)
		{
			if (info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED)
			{
				// Posted to the main thread, where paused is read again when the runnable runs, so
				// a notification from another thread is queued or shown according to the state at
				// that time.
				this.handler.post(new Runnable() {
					public void run()
					{
						if (MainActivity.this.paused)
						{
							MainActivity.this.queueDialog(DialogInfo.DialogType.DOWNLOAD_ERROR, info);
						}
						else
						{
							final MGOnlineContentsListItem c = MGPurchaseContentsManager.getOnlineItem(info.downloadingInfo.contentId);
							MainActivity.this.downloadErrDialogUtils.notifyDownloadError(MainActivity.this, info.downloadingInfo, c);
						}
					}
				});
			}
		}
	}
}
