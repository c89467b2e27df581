/*
 * Turns store link actions into screen requests. Each open method packs the view's context and the
 * shared managers into a new BuildViewInfo, fills the fields that screen type reads, and passes it
 * to the listener. The bookshelf, news and product list actions are not handled here and return
 * false.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.ExtendUriAction$ExtendActionInterface;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;
import com.talbeza.android.sh_bleach.sync.SyncManager;

public class ImplExtendActionInterfaceStoreScreenBaseView implements ExtendUriAction$ExtendActionInterface {

    /**
     * Public and unsynchronized. While it is null, each open method still builds its info and then
     * drops it without showing anything.
     */
    public ImplExtendActionInterfaceStoreScreenBaseView$ExtendActionStoreScreenBaseViewListener listener = null;

    private final StoreScreenBaseView storeView;
	private final MGFileManager fileManager;
	private final MGPurchaseContentsManager purchaseManager;
	private final MGDatabaseManager databaseManager;
	private final MGDownloadManager downloadManager;
	private final MGDownloadServiceManager downloadServiceManager;
	private final MGTaskManager taskManager;
	private final NetworkConnection networkConnection;
	private final MGAccountManager accountManager;
	private final SyncManager syncManager;

	/**
	 * Bundles the view's current context with the managers given to the constructor. Every call
	 * creates a fresh info, so screens never share one set of mutable fields.
	 */
	private StoreViewBuilder.BuildViewInfo buildViewInfo(){
		return new StoreViewBuilder.BuildViewInfo(storeView.getContext(),
				this.downloadManager, this.fileManager, this.databaseManager,
			this.purchaseManager, this.downloadServiceManager,
			this.taskManager, this.networkConnection,
			this.accountManager, this.syncManager);
	}

	@Override
	public final void openStoreContentDetail(String id) {
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(storeView.getContext(),
                this.downloadManager, this.fileManager, this.databaseManager,
                this.purchaseManager, this.downloadServiceManager,
                this.taskManager, this.networkConnection, this.accountManager, this.syncManager);
        // Only the label is set here: the detail request carries the content id in it and leaves
        // the list fields at their defaults.
        info.label = id;
        if (this.listener != null) {
            this.listener.onScreenRequested(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, info);
        }
    }

    @Override
    public final void openSequelContent(String uriStr, String thumbUrl) {
		StoreViewBuilder.BuildViewInfo info = buildViewInfo();
		info.listCreateType = StoreContentsArrayListCreater$ListCreateType.NOTIFIED_SEQUEL_CONTENTS;
		// The sequel URI and the thumbnail URL reuse the genre and author fields, so the receiving
		// screen has to read them from there. The list is ordered by the title search comparator.
		info.genre = uriStr;
        info.author = thumbUrl;
        info.comparator = StoreUtils.getSearchComparator(SearchView$SearchType.TITLE);
        if (this.listener != null) {
            this.listener.onScreenRequested(StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, info);
        }
	}

	@Override
	public final void openStoreTagList(String uriStr, String name, String thumbUrl){
		StoreViewBuilder.BuildViewInfo info = buildViewInfo();
		info.listCreateType = StoreContentsArrayListCreater$ListCreateType.TAGGROUP;
		SLIM_CONFIG$TagGroupType type;
		try {
			// An unknown tag group name throws; the stack trace is printed and no screen is
			// requested.
			type = SLIM_CONFIG$TagGroupType.fromName(uriStr);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The tag group type and the display name go in the generic extra fields, and the sort
		// comparator is chosen from both.
		info.extraData = type;
		info.extraObject = name;
        info.author = thumbUrl;
		info.comparator = StoreUtils.getSortComparator(type, name);
        if (this.listener != null) {
            this.listener.onScreenRequested(StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, info);
        }
	}

	/**
	 * Returns false in every case without calling the listener.
	 */
	@Override
	public final boolean openBookShelfScreen() {
        return false;
    }

    @Override
    public final boolean openNewsScreen() {
        return false;
    }

    @Override
    public final boolean showProductList() {
        return false;
    }


	/**
	 * Stores each dependency as given, with no null checks. storeView must be usable whenever an
	 * open method runs, because its context is read at that point.
	 */
	public ImplExtendActionInterfaceStoreScreenBaseView(StoreScreenBaseView storeView, MGFileManager fileManager,
		MGPurchaseContentsManager purchaseManager, MGDatabaseManager databaseManager,
		MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager,
		MGTaskManager taskManager, NetworkConnection networkConnection,
		MGAccountManager accountManager, SyncManager syncManager) {
		this.storeView = storeView;
		this.fileManager = fileManager;
		this.purchaseManager = purchaseManager;
		this.databaseManager = databaseManager;
		this.downloadManager = downloadManager;
		this.downloadServiceManager = downloadServiceManager;
		this.taskManager = taskManager;
		this.networkConnection = networkConnection;
		this.accountManager = accountManager;
		this.syncManager = syncManager;
	}
}
