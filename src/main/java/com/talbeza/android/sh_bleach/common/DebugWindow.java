/*
 * Builds a translucent overlay in the bottom-right corner with live status lines: contents list
 * fetching, three sync types, contents count, login state, shelf editing, network state and the
 * last server response. Each line is drawn once from current state. It is then kept current by an
 * observer on the contents, sync, account or network object, or for shelf editing by a 200 ms
 * polling loop. create() builds the single instance and getInstance() reads it. DebugUtils later
 * toggles the overlay through the package-private visible, rootView, layoutParams and
 * windowManager fields.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.bookshelf.ShelfState;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

public class DebugWindow {

	final MGPurchaseContentsManager contentsManager;
	private final NetworkConnection networkConnection;
	private final SyncManager syncManager;
	private final MGAccountManager accountManager;
	/**
	 * Added to windowManager at construction; DebugUtils removes and re-adds it to hide and show
	 * the overlay.
	 */
	ViewGroup rootView;

	final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	final WindowManager windowManager;
	/**
	 * Tracks whether rootView is currently attached to windowManager.
	 */
	boolean visible = false;

	/**
	 * Null until create() runs; each call to create() replaces it.
	 */
	private static DebugWindow instance;
	private TextView serverResponseView;

	private DebugWindow(Context context,
			MGPurchaseContentsManager contentsManager,
			NetworkConnection networkConnection,
			SyncManager syncManager,
			MGAccountManager accountManager) {
		super();
		this.contentsManager = contentsManager;
		this.networkConnection = networkConnection;
		this.syncManager = syncManager;
		this.accountManager = accountManager;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		rootView = (ViewGroup) ((LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.debugwindow, null );
		rootView.setDrawingCacheEnabled(false);

		// A toast-type window that takes neither focus nor touches keeps the overlay on top while
		// input passes to the app beneath, and 0.6 alpha keeps that app visible.
		layoutParams.alpha = 0.6f;
		layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Attached at once, so the overlay is visible as soon as create() returns.
		windowManager.addView(rootView, layoutParams);
		visible = true;

		// サーバの環境名を表示
		TextView serverNameView = ((TextView) rootView.findViewById( R.id.debug_window_server ));
		serverNameView.setText("サーバ : " + "contents-server.example"
				.replace("-staging.cloudhost.example", "")
				.replace("-staging.devserver.example", ""));

		// list.json取得状態を表示
		final TextView listJsonView = (TextView)rootView.findViewById( R.id.debug_window_list_json );
        // Each status line is drawn once here and then redrawn by its observer; in the sync lines,
        // busy shows red and idle shows white.
        setSyncText(listJsonView, "list.json:", contentsManager.isContentsListUpdateBusy());
        contentsManager.addObserver(new Observer() {
			@Override
    		public void update(Observable observable, Object obj_data) {
				// Only contents-list-received notifications redraw this line; the manager's other
				// notifications are ignored.
				if( ((ObserverNotificationInfo) obj_data).observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER ){
					setSyncText(listJsonView, "list.json:", DebugWindow.this.contentsManager.isContentsListUpdateBusy());
				}
			}
        });

		// ユーザ依存情報同期状態を表示
		final TextView userDependView = (TextView)rootView.findViewById( R.id.debug_window_user_depended_list );
        setSyncText(userDependView, "ユーザ依存情報:", syncManager.isRunning(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND));
        syncManager.addObserverForType(
        		new Observer() {
					@Override
		    		public void update(Observable observable, Object obj_data) {
						// Only SYNC_START and SYNC_END change the line; other states leave it as
						// it was.
						SyncNotifyData data = (SyncNotifyData) obj_data;
		        		switch (data.state) {
		        		case SYNC_START:
		        			setSyncText(userDependView, "ユーザ依存情報:", true);
		        			break;
		        		case SYNC_END:
		        			setSyncText(userDependView, "ユーザ依存情報:", false);
		        			break;
		        		default:
		        			break;
		        		}
					}
		        },
		        SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);

		// コンテンツ数を表示
		final TextView contentsCountView = (TextView)rootView.findViewById( R.id.debug_window_content_count );
		// Reads a static cache size, so the count is refreshed only when a contents-list-received
		// notification arrives.
		contentsCountView.setText("コンテンツ数:" + MGPurchaseContentsManager.getOnlineItemCacheSize());
        contentsManager.addObserver(new Observer() {
			@Override
    		public void update(Observable observable, Object obj_data) {
				if( ((ObserverNotificationInfo) obj_data).observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER ){
					contentsCountView.setText("コンテンツ数:" + MGPurchaseContentsManager.getOnlineItemCacheSize());
				}
			}
        });

		// コンテンツ同期状態を表示
		final TextView contentSyncView = (TextView)rootView.findViewById( R.id.debug_window_content_sync );
		setSyncText(contentSyncView, "コンテンツ同期:", syncManager.isRunning(SyncConfig$SyncType.CONTENT));
        syncManager.addObserverForType(
        		new Observer() {
					@Override
		    		public void update(Observable observable, Object obj_data) {
						SyncNotifyData data = (SyncNotifyData) obj_data;
		        		switch (data.state) {
		        		case SYNC_START:
		        			setSyncText(contentSyncView, "コンテンツ同期:", true);
		        			break;
		        		case SYNC_END:
		        			setSyncText(contentSyncView, "コンテンツ同期:", false);
		        			break;
		        		default:
		        			break;
		        		}
					}
		        },
		        SyncConfig$SyncType.CONTENT);

		// メイン本棚同期状態を表示
		final TextView mainShelfSyncView = (TextView)rootView.findViewById( R.id.debug_window_mainshelf_sync );
        setSyncText(mainShelfSyncView, "メイン本棚同期:", syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF));
        syncManager.addObserverForType(
        		new Observer() {
					@Override
		    		public void update(Observable observable, Object obj_data) {
						SyncNotifyData data = (SyncNotifyData) obj_data;
		        		switch (data.state) {
		        		case SYNC_START:
		        			setSyncText(mainShelfSyncView, "メイン本棚同期:", true);
		        			break;
		        		case SYNC_END:
		        			setSyncText(mainShelfSyncView, "メイン本棚同期:", false);
		        			break;
		        		default:
		        			break;
		        		}
					}
		        },
		        SyncConfig$SyncType.MAIN_SHELF);

		// ログイン状態を表示
		final TextView loginView = (TextView)rootView.findViewById( R.id.debug_window_signin_state );
        // Logged in means a stored account name exists; a null name shows No in red.
        final boolean isLogin = this.accountManager.getStoredAccountName() != null;
		loginView.setText("ログイン状態:" + (isLogin? "Yes" : "No"));
		setStatusColor(loginView, !isLogin);
        accountManager.addObserver(new Observer() {
			@Override
    		public void update(Observable observable, Object obj_data) {
				// The account manager signals with Integers: 1 shows Yes in white, 2 shows No in
				// red, and any other value or type leaves the line untouched.
				if(obj_data instanceof Integer) {
					switch((Integer)obj_data) {
					case 1:
						loginView.setText("ログイン状態:Yes");
						setStatusColor(loginView, false);
						break;
					case 2:
						loginView.setText("ログイン状態:No");
						setStatusColor(loginView, true);
						break;
					}
				}
			}
        });

        // 本棚編集状態を表示
		final TextView shelfEditView = (TextView)rootView.findViewById( R.id.debug_window_bookshelf_edit );
		shelfEditView.setText("本棚編集:" + ( ShelfState.isGenerating() ? "編集中" : "待機中"));
		setStatusColor(shelfEditView, !ShelfState.isGenerating());
		// Shelf state has no observer here, so the line polls every 200 ms. The runnable reposts
		// itself each time, so the polling never stops on its own.
		shelfEditView.postDelayed(new Runnable() {
			@Override
			public void run() {
				shelfEditView.setText("本棚編集:" + ( ShelfState.isGenerating() ? "編集中" : "待機中"));
				setStatusColor(shelfEditView, !ShelfState.isGenerating());
				shelfEditView.postDelayed(this, 200);
			}
		}, 200);

		// ネットワーク接続状態を表示
		final TextView networkView = (TextView)rootView.findViewById( R.id.debug_window_network );
		// The label is chosen by MGConnectionManager.isEnabled(), and the text turns red when that
		// call returns true.
		networkView.setText("ネットワーク:" + ( MGConnectionManager.isEnabled() ?
				"オフライン" : "オンライン"));
		setStatusColor(networkView, !MGConnectionManager.isEnabled());
		this.networkConnection.addObserver(new Observer() {
			@Override
            public void update(Observable observable, Object obj_data) {
                // Only network-connection notifications redraw this line.
                if( ( ((ObserverNotificationInfo) obj_data).observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER ) ){
                    networkView.setText("ネットワーク:" + ( MGConnectionManager.isEnabled() ?
                            "オフライン" : "オンライン"));
                    setStatusColor(networkView, !MGConnectionManager.isEnabled());
                }
            }
		});

		// サーバレスポンス部分のviewを保存（showServerResponse()で書き換える）
		this.serverResponseView = (TextView)rootView.findViewById(R.id.debug_window_last_server_response);
		// Starts with an empty response so the label is shown before any print call.
		showServerResponse("");
	}


	/**
	 * Returns null if create() has not run.
	 */
	public static DebugWindow getInstance() {
		return instance;
	}

	/**
	 * Must run before DebugUtils can use the overlay; each call builds a new window and adds
	 * another view to the window manager.
	 */
	public static void create(Context context,
			MGPurchaseContentsManager contentsManager,
			NetworkConnection networkConnection,
			SyncManager syncManager,
			MGAccountManager accountManager) {
		instance = new DebugWindow(context, contentsManager, networkConnection, syncManager, accountManager);
	}

	/**
	 * Appends the busy or idle label; busy is painted red and idle white, e.g. isSync true passes
	 * ok false and gives 0xffff0000.
	 */
	static void setSyncText(TextView view, String name, boolean isSync) {
		view.setText(name + (isSync ? "同期中" : "待機中"));
		setStatusColor(view, !isSync);
	}

	// 状態に応じてtextViewの色を変更する
	static void setStatusColor(TextView view, boolean ok) {
		// ok true gives opaque white 0xffffffff; false gives opaque red 0xffff0000.
		if(ok) {
			view.setTextColor(0xffffffff);
		}
		else {
			view.setTextColor(0xffff0000);
		}
	}

	// サーバレスポンスを表示する
	final void showServerResponse(String response) {
		// Called from DebugUtils.print on the main thread; each call replaces the previous
		// response.
		serverResponseView.setText("サーバレスポンス:"+response);
	}
}
