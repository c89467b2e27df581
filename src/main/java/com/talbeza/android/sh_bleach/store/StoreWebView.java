package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.ExtendUriAction;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.UriAction;
import com.talbeza.android.sh_bleach.WebViewWithFooter;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.util.OperateRemoteZipFile;
import com.talbeza.android.sh_bleach.util.ReceiveAndExtractZipTask;
import com.talbeza.android.sh_bleach.util.TaskCanceller;
import com.talbeza.android.sh_bleach.widget.BackGroundDecoratedFrameLayout;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.MDUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.HttpStatus;
import org.openintents.filemanager.util.FileUtils;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGTaskManager$Cancellable;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;

/**
 * create() builds the view and starts loading. onResumeView and setVisibility(VISIBLE) call
 * onStart, which may reload. onStopView, setVisibility with any other value, and detachment
 * release the WebView and set stopped, so loadUrl ignores requests until onStart clears the flag.
 */
class StoreWebView extends StoreScreenBaseView {

    interface WebViewExtendReloadButtonListener {
    }

    /** Observable whose setChanged() can be called by the enclosing view. */
    private class FileOperationObservable extends Observable {

        /**
         * Re-declaring the protected method inside this nested class is what lets StoreWebView
         * code call it. Observable.notifyObservers does nothing unless setChanged was called
         * first.
         */
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Routes URI actions that ask to open a web view into this view's own loadUrl, so this view's
     * flags and zipped-content handling apply.
     */
    class StoreWebViewExtendUriAction extends ExtendUriAction {
        public StoreWebViewExtendUriAction(Context context) {
            super(context);
        }

        @Override
        public boolean openWebView(String url) {
            // Returns true (handled) even when webView is null after detachment, in which case
            // nothing is loaded.
            if (webView != null) {
                loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Intercepts the custom scheme, drives the progress bar and title, and turns load errors into
     * fallback or error-page loads.
     */
    private class ExtendWebViewClint extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            Uri actionUrl = Uri.parse(url);

            // Views built with COMMON_FLAG_DISABLE_FOCUS intercept no URL, so the WebView follows
            // every link itself.
            if ((flags & COMMON_FLAG_DISABLE_FOCUS) == 0) {
                if (actionUrl.getScheme() != null && actionUrl.getScheme().equals("com-access-webview")) {
                    final String PARAMKEY_WEB_URL = "url";
                    final String loadingWebUrl = actionUrl.getQueryParameter(PARAMKEY_WEB_URL);
                    if (loadingWebUrl != null) {
                        loadUrl(loadingWebUrl);
                    }
                    // True is returned even without a url parameter, so the WebView never tries to
                    // navigate to the custom scheme.
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // progressBar is nulled on detachment, so it is touched only while the view is
            // attached.
            if (!detached) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // usingCachedHtml is set by updateCachedContents just before it loads freshly copied
            // html. It is cleared by whichever comes first, finish or error.
            if (usingCachedHtml) {
                usingCachedHtml = false;
                if (reloadButtonListener != null) {
                    getContext();
                }
            }
            if (detached) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            String tmpTitle = view.getTitle();
            titleView.setText(tmpTitle);
            // needsReload marks that a placeholder (the fallback or a cached page) was shown
            // first. When it finishes, the real url is requested once. The flag is cleared after
            // that call, so a needsReload set inside it is dropped.
            if (needsReload) {
                loadUrl(StoreWebView.this.url);
                needsReload = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (usingCachedHtml) {
                usingCachedHtml = false;
                if (reloadButtonListener != null) {
                    getContext();
                }
            }
            if (detached) {
                return;
            }
            // If the cached html page itself failed, the cache is treated as broken. The pending
            // and current marks are cleared and the stored last-modified value is set to null, so
            // the next fetch runs without the old value.
            final String htmlContents = findHtmlContentsFile();
            if ((htmlContents != null) && htmlContents.equals(failingUrl)) {
                pendingUrl = null;
                currentUrl = null;
                databaseManager.setPreference(getLastModifiedKey(), currentUrl);
            }
            // The fallback is used unless it is the page that failed, which would loop. In that
            // case the error page from resources is loaded.
            if ((fallbackUrl != null) && !failingUrl.equals(fallbackUrl)) {
                // Example: the main url fails, so needsReload stays false because retrying would
                // fail again. If a cached page fails instead, the main url is requested again once
                // the fallback finishes.
                if (failingUrl.equals(url)) {
                    needsReload = false;
                } else {
                    needsReload = true;
                }
                loadUrl(fallbackUrl);
            } else {
                loadUrl(getContext().getString(R.string.error_url));
            }
        }

    }

    private static final String LOG_TAG = "PUBLIS";

    /**
     * Bit flags combined with | by the builders and tested with &. For example,
     * ZIPPED_WEBVIEW_WITH_TITLE_BUILDER passes 0x01 | 0x20 | 0x10 = 0x31.
     */
    static final int COMMON_FLAG_LOAD_LOCAL_FILE = 0x01;
    static final int COMMON_FLAG_DISABLE_FOCUS = 0x02;
    static final int COMMON_FLAG_DISPLAY_TITLE = 0x10;
    static final int COMMON_FLAG_OPERATE_REMOTE_ZIPPED_FILE = 0x20;

    /**
     * contentsDir, tmpContentsDir and htmlFileUrl are computed lazily and cached. All three are
     * reset to null on detachment.
     */
    private String contentsDir;
    private String htmlFileUrl;
    /**
     * url comes from info.caption. In zipped mode it is the archive address, and its MD5 hash
     * names the cache directories and the preference key.
     */
    String url;
    /**
     * currentUrl holds the last-modified value of the contents now in the contents directory,
     * persisted under getLastModifiedKey(). pendingUrl holds the value from a 200 response until
     * the copy commits it.
     */
    String currentUrl;
    String pendingUrl;

    /**
     * Taken from info.subtitle. It is shown first for non-zipped views, used on load errors, and
     * preferred by loadCachedContents while the cache is busy or missing.
     */
    String fallbackUrl = null;

    private String tmpContentsDir;
    final int flags;

    WebViewWithFooter webView;
    ProgressBar progressBar;

    TextView titleView;
    private BackGroundDecoratedFrameLayout backgroundFrame;
    private FrameLayout rootFrame;
    private StoreScreenProgressWidgetInterface progressWidget;

    /**
     * cacheTask is non-null while the temporary directory is being copied into the contents
     * directory. Observers added to fileOperationObservable are told the Boolean result once and
     * then removed.
     */
    AsyncTask<Void, Void, Boolean> cacheTask;
    final FileOperationObservable fileOperationObservable = new FileOperationObservable();

    /**
     * removeTask is non-null while a directory removal runs, and directoryRemoveObservable
     * collects that removal's one-shot observers. reloadPending is true while the contents
     * directory is being deleted before a re-copy.
     */
    AsyncTask<Void, Void, Void> removeTask;
    final FileOperationObservable directoryRemoveObservable = new FileOperationObservable();
    boolean reloadPending = false;

    WebViewExtendReloadButtonListener reloadButtonListener = null;
    boolean usingCachedHtml = false;

    /**
     * Each builder maps one StoreConfig$StoreScreenType to a flag set and a title setting. The
     * plain builder loads info.caption directly, or the fallback first when one is set.
     */
    static final StoreViewBuilder.ViewBuilder WEBVIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.STORE_WEBVIEW;
        }

        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            final StoreWebView view = create(info, COMMON_FLAG_LOAD_LOCAL_FILE);
            view.setTitleVisible(false);
            return view;
        }
    };

    static final StoreViewBuilder.ViewBuilder WEBVIEW_WITH_TITLE_BUILDER = new StoreViewBuilder.ViewBuilder() {

        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.STORE_WEBVIEW_WITH_TITLE;
        }

        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            final StoreWebView view = create(info,
                    COMMON_FLAG_LOAD_LOCAL_FILE
                    | COMMON_FLAG_DISPLAY_TITLE);
            view.setTitleVisible(true);
            return view;
        }
    };

    /**
     * The top variant sets COMMON_FLAG_DISABLE_FOCUS, which also disables custom-scheme
     * interception and URI-action registration and adds a fade-in on start. It further turns off
     * zoom and hides the footer.
     */
    static final StoreViewBuilder.ViewBuilder TOP_WEBVIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {

        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.STORE_TOP_WEBVIEW;
        }

        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            final StoreWebView view = create(info, COMMON_FLAG_DISABLE_FOCUS);
            view.setTitleVisible(false);
            view.webView.webSettings.setSupportZoom(false);
            view.webView.hideFooter();
            return view;
        }
    };

    /**
     * COMMON_FLAG_OPERATE_REMOTE_ZIPPED_FILE makes loadUrl treat non-file URLs as zip archives to
     * fetch rather than pages to display.
     */
    static final StoreViewBuilder.ViewBuilder ZIPPED_WEBVIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.STORE_WEBVIEW_OPERATE_REMOTE_ZIPPED_CONTENTS;
        }

        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            final StoreWebView view = create(info, COMMON_FLAG_LOAD_LOCAL_FILE | COMMON_FLAG_OPERATE_REMOTE_ZIPPED_FILE);
            view.setTitleVisible(false);
            return view;
        }
    };

    static final StoreViewBuilder.ViewBuilder ZIPPED_WEBVIEW_WITH_TITLE_BUILDER = new StoreViewBuilder.ViewBuilder() {

        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.STORE_WEBVIEW_WITH_TITLE_OPERATE_REMOTE_ZIPPED_CONTENTS;
        }

        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            final StoreWebView view = create(info,
                    COMMON_FLAG_LOAD_LOCAL_FILE | COMMON_FLAG_OPERATE_REMOTE_ZIPPED_FILE | COMMON_FLAG_DISPLAY_TITLE);
            view.setTitleVisible(true);
            return view;
        }
    };

    static final StoreViewBuilder.ViewBuilder TOP_ZIPPED_WEBVIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.STORE_TOP_WEBVIEW_OPERATE_REMOTE_ZIPPED_CONTENTS;
        }

        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            final StoreWebView view = create(info, COMMON_FLAG_OPERATE_REMOTE_ZIPPED_FILE | COMMON_FLAG_DISABLE_FOCUS);
            view.setTitleVisible(false);
            view.webView.webSettings.setSupportZoom(false);
            view.webView.hideFooter();
            return view;
        }
    };

    /**
     * loading is true while uriAction is registered with UriAction. extendAction is built once, on
     * the first registration, and reused.
     */
    private boolean loading = false;
    private ImplExtendActionInterfaceStoreScreenBaseView extendAction;
    /**
     * firstLoad stays true until a load is issued and becomes true again in releaseWebView.
     * onStart reloads only while it is true, and zipped loadUrl shows cached contents first while
     * it is true.
     */
    private boolean firstLoad = true;
    private final StoreWebViewExtendUriAction uriAction;

    boolean needsReload = false;
    /**
     * Bound to the thread that constructs the view. Background callbacks post through it, so view
     * state is only changed on that thread.
     */
    final Handler handler = new Handler();
    boolean stopped = false;

    /**
     * Read from resources for zipped views. When true, a successful extraction deletes the
     * contents directory before copying the new files in.
     */
    boolean inErrorState = false;

    private StoreWebView(Context context, int flags) {
        super(context);
        this.flags = flags;

        // Fills the parent; the inflated container supplies the title, progress bar and WebView.
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootFrame = (FrameLayout) lf.inflate(R.layout.store_webview_container, null);

        titleView = (TextView) rootFrame.findViewById(R.id.title);
        progressBar = (ProgressBar) rootFrame.findViewById(R.id.webview_caching_progress);
        backgroundFrame = (BackGroundDecoratedFrameLayout) rootFrame.findViewById(R.id.root_container);

        addView(rootFrame);
        webView = (WebViewWithFooter) rootFrame.findViewById(R.id.webview);

        // Top screens keep the WebView from taking focus, in both touch and key modes.
        if ((flags & COMMON_FLAG_DISABLE_FOCUS) != 0) {
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
        }
        // Managers are attached to uriAction later, in findParentView, because they are only set
        // after construction.
        uriAction = new StoreWebViewExtendUriAction(context);
    }

    /**
     * With a title, the inline progress bar is used; otherwise the external widget is used, if one
     * is set. For example, GONE is not passed to the widget while purchaseContentsManager reports
     * a contents list update is busy, whereas VISIBLE is always passed.
     */
    private void setProgressVisibility(int visibility) {
        if ((flags & COMMON_FLAG_DISPLAY_TITLE) != 0) {
            progressBar.setVisibility(visibility);
        } else if (progressWidget != null){
            if ((visibility == View.VISIBLE) || !purchaseContentsManager.isContentsListUpdateBusy()) {
                progressWidget.setProgress(visibility);
            }
        }
    }

    /**
     * The title sits inside backgroundFrame, so hiding the frame hides the title and its
     * background together.
     */
    private void setTitleVisible(boolean visible) {
        if (visible) {
            backgroundFrame.setVisibility(View.VISIBLE);
        } else {
            backgroundFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the given directories on a background task. A return of false means none existed and
     * the observer was not added, so the caller must run its follow-up itself. A return of true
     * means the observer will get a Boolean result. If a removal is already running, the observer
     * joins it, and only that task's own paths are deleted.
     */
    final boolean removeDirectoriesAsync(final ArrayList<String> input, final Observer observer) {
        final ArrayList<String> existing = new ArrayList<String>();
        for (String path: input) {
            if (MGFileManager.directoryExists(path)){
                existing.add(path);
            }
        }
        if (existing.isEmpty()) {
            Log.w(LOG_TAG,
                    "StoreWebView#executeAsyncRemoveDirectory skip. no need to remove directories because they are not exist.");
            return false;
        }
        if (observer != null) {
            directoryRemoveObservable.addObserver(observer);
        }
        if (removeTask != null) {
            return true;
        }
        removeTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs at minimum priority so deleting files does not compete with UI work.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                for (String path: existing) {
                    MGFileManager.deleteFileAndBackup(path);
                }
                return null;
            }

            // removeTask is cleared before observers run, so an observer can start another removal
            // or pass the busy check in loadUrl. deleteObservers makes every observer one-shot.
            private void postResult(final boolean success) {
                handler.post(new Runnable() {
                    public void run() {
                        removeTask = null;
                        directoryRemoveObservable.setChanged();
                        directoryRemoveObservable.notifyObservers(success);
                        directoryRemoveObservable.deleteObservers();
                    }
                });
            }

            @Override
            protected void onCancelled() {
                // A cancelled removal reports false; a completed one reports true.
                postResult(false);
            }

            @Override
            protected void onPostExecute(final Void result) {
                postResult(true);
            }
        };
        removeTask.execute();
        return true;
    }

    /**
     * Builds a view from BuildViewInfo with the given flags and starts its first load. setManager
     * must come first, since it registers the network observer and later steps use
     * databaseManager.
     */
    static StoreWebView create(StoreViewBuilder.BuildViewInfo info, int flags) {
        final StoreWebView view = new StoreWebView(info.context, flags);

        view.setManager(info.downloadManager, info.fileManager,
                info.databaseManager, info.purchaseContentsManager,
                info.downloadServiceManager, info.taskManager,
                info.networkConnection, info.accountManager,
                info.syncManager);

        // subtitle becomes the fallback and caption becomes the main url.
        view.fallbackUrl = info.subtitle;
        view.reloadButtonListener = info.reloadListener;
        view.url = info.caption;
        view.webView.setShowErrorDlg(false);

        // The client is installed before any load, so every navigation and error goes through
        // ExtendWebViewClint.
        view.webView.setWebViewClient(view.new ExtendWebViewClint());
        view.webView.setEnableErrorAction(false);

        // Non-zipped view: when a fallback exists it is shown first, and needsReload brings in url
        // after it finishes.
        if ((view.flags & COMMON_FLAG_OPERATE_REMOTE_ZIPPED_FILE) == 0) {
            if (view.fallbackUrl != null) {
                view.loadUrl(view.fallbackUrl);
                view.needsReload = true;
            } else {
                view.loadUrl(view.url);
            }
        } else {
            // Zipped view: restore the stored last-modified value and show cached contents at
            // once. The archive is fetched only after the temporary directory is removed, or
            // immediately if it does not exist. postResult clears removeTask before notifying,
            // which lets the observer's loadUrl pass the busy check.
            view.currentUrl = view.databaseManager.getPreference(view.getLastModifiedKey());
            view.inErrorState = view.getContext().getResources().getBoolean(R.bool.error_occured);

            view.loadCachedContents();
            ArrayList<String> remove = new ArrayList<String>();
            remove.add(view.getTmpContentsDir());
            if (!view.removeDirectoriesAsync(remove, new Observer() {
                @Override
                public void update(final Observable observable, final Object data) {
                    view.loadUrl(view.url);
                }
            })) {
                view.loadUrl(view.url);
            }
        }
        // These are set after the first loads, so progress changes during create() do not reach
        // the widget.
        view.externalParentView = info.parentView;
        view.progressWidget = info.progressWidget;

        return view;
    }

    /**
     * Compares against R.string.error_url; a null url is never an error url.
     */
    private boolean isErrorUrl(String url) {
        return (url != null) ? url.equals(getContext().getString(R.string.error_url)) : false;
    }

    private boolean isFallbackUrl(String url) {
        return (url != null) ? url.equals(fallbackUrl) : false;
    }

    /**
     * Receives fetch and extraction events from ReceiveAndExtractZipTask and re-posts each one
     * onto handler. Each event first checks stopped and detached, then abandons the fetch by
     * clearing fetchTask, removing the temporary directory and hiding progress.
     */
    private final OperateRemoteZipFile.ReceiveAndExtractZipListener zipListener =
            new OperateRemoteZipFile.ReceiveAndExtractZipListener() {
        @Override
        public void onStart() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stopped || detached) {
                        fetchTask = null;
                        ArrayList<String> input = new ArrayList<String>();
                        input.add(getTmpContentsDir());
                        removeDirectoriesAsync(input, null);
                        setProgressVisibility(View.GONE);
                        return;
                    }
                    if (reloadButtonListener != null) {
                        getContext();
                    }
                }
            });
        }

        @Override
        public void onResponse(final MGConnectionManager$MGResponse response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean cleanup = true;
                    try {
                        if (stopped || detached) {
                            return;
                        }
                        // A parsed error code of 0 means the transfer succeeded; any other value
                        // returns early, and the finally block cleans up.
                        boolean isSucceeded = MGConnectionManager.parseErrorCode(response.errorCode) == 0;

                        if (reloadButtonListener != null) {
                            getContext();
                        }

                        if (!isSucceeded) {
                            Log.e(LOG_TAG, "StoreWebView#onZipContentsReceiveFinished skipped, code =" + response.errorCode);
                            return;
                        }

                        switch (response.statusCode) {

                        // 200: a new archive is coming, so progress and the temporary directory
                        // are kept and response.lastModified waits in pendingUrl until the copy
                        // commits it.
                        case HttpStatus.SC_OK:
                            cleanup = false;
                            pendingUrl = response.lastModified;
                            break;

                        // 304: the server copy is unchanged. The cache is re-scanned and shown
                        // unless it is already shown. If no html is found, the stored value is
                        // forgotten and the fallback, or else url, is loaded.
                        case HttpStatus.SC_NOT_MODIFIED:
                            final String cachedHtml = findCachedHtmlContents();
                            if (cachedHtml == null) {
                                Log.e(LOG_TAG,
                                        "StoreWebView#onZipContentsReceiveFinished can not find received html contents.");
                                pendingUrl = null;
                                currentUrl = null;
                                databaseManager.setPreference(getLastModifiedKey(), currentUrl);
                                if (fallbackUrl != null) {
                                    loadUrl(fallbackUrl);
                                } else {
                                    loadUrl(url);
                                }
                            } else {
                                String currentPage = webView.getCurrentUrl();
                                if (currentPage == null || !currentPage.equals(cachedHtml)) {
                                    loadUrl(cachedHtml);
                                }
                            }
                            break;

                        default:
                            Log.e(LOG_TAG,
                                    "StoreWebView#onZipContentsReceiveFinished response failed, http response ="
                                            + response.statusCode);
                            break;
                        }
                    } finally {
                        if (cleanup) {
                            fetchTask = null;
                            ArrayList<String> input = new ArrayList<String>();
                            input.add(getTmpContentsDir());
                            removeDirectoriesAsync(input, null);
                            setProgressVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @Override
        public void onExtracting() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stopped || detached) {
                        fetchTask = null;
                        ArrayList<String> input = new ArrayList<String>();
                        input.add(getTmpContentsDir());
                        removeDirectoriesAsync(input, null);
                        setProgressVisibility(View.GONE);
                        return;
                    }
                    if (reloadButtonListener != null) {
                        getContext();
                    }
                }
            });
        }

        @Override
        public void onFinished(final boolean isSucceeded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fetch is over either way, so fetchTask is cleared before anything else,
                    // which unblocks later loadUrl fetches.
                    fetchTask = null;
                    boolean cleanup = true;
                    try {
                        if (stopped || detached) {
                            return;
                        }

                        if (reloadButtonListener != null) {
                            getContext();
                        }

                        if (isSucceeded) {
                            cleanup = false;
                            // In error state the old contents directory is deleted first, then the
                            // pending files are copied in. reloadPending stays true during the
                            // deletion so loadCachedContents prefers the fallback.
                            if (inErrorState) {
                                final String pending = pendingUrl;
                                ArrayList<String> input = new ArrayList<String>();
                                input.add(getContentsDir());
                                if (!removeDirectoriesAsync(input, new Observer() {
                                    @Override
                                    public void update(final Observable observable, final Object data) {
                                        reloadPending = false;
                                        updateCachedContents(pending);
                                    }
                                })) {
                                    updateCachedContents(pending);
                                } else {
                                    reloadPending = true;
                                }
                            } else {
                                // Otherwise no copy starts here. The cached page is loaded only
                                // when it is not already the current page.
                                String currentPage = webView.getCurrentUrl();
                                final String htmlContents = findHtmlContentsFile();
                                if ((currentPage == null) || !currentPage.equals(htmlContents)) {
                                    loadCachedContents();
                                }
                            }
                        }

                    } finally {
                        // Failure or stop: drop the temporary files and hide progress. Success in
                        // error state leaves progress visible, because updateCachedContents hides
                        // it when the copy ends.
                        if (cleanup) {
                            ArrayList<String> input = new ArrayList<String>();
                            input.add(getTmpContentsDir());
                            removeDirectoriesAsync(input, null);
                            setProgressVisibility(View.GONE);
                        } else if (!inErrorState) {
                            setProgressVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    };

    /**
     * Handle of the running fetch. While it is non-null, loadUrl starts no new fetch, and
     * releaseWebView cancels it.
     */
    OperateRemoteZipFile.TaskInterface fetchTask;

    /**
     * Copies the temporary directory into the contents directory in the background, then shows the
     * copied html and commits htmlUrl as the stored last-modified value. If a copy is already
     * running, this call's observer attaches to it and no second copy starts, but the observer
     * still commits this call's htmlUrl.
     */
    final void updateCachedContents(final String htmlUrl) {
        final String tmpPath = getTmpContentsDir();
        final String contentsPath = getContentsDir();
        final Observer observer = new Observer() {
            @Override
            public void update(final Observable observable, final Object data) {
                boolean loadingContents = false;
                // data is the Boolean passed by postResult: false when the copy failed or was
                // cancelled.
                final boolean success = (Boolean) data;

                try {
                    // A failed copy leaves the cache untrustworthy. The stored value is forgotten,
                    // both directories are deleted, and url is requested again once they are gone.
                    if (!success) {
                        Log.e(LOG_TAG, "StoreWebView#doUpdateCachedContents failed to copy received files!!");
                        pendingUrl = null;
                        currentUrl = null;
                        databaseManager.setPreference(getLastModifiedKey(), currentUrl);
                        ArrayList<String> remove = new ArrayList<String>();
                        remove.add(tmpPath);
                        remove.add(contentsPath);
                        // needRetry is true when neither directory existed; then the observer was
                        // not registered, so url is loaded right away.
                        boolean needRetry = !removeDirectoriesAsync(remove, new Observer() {
                            @Override
                            public void update(final Observable observable, final Object data) {
                                if (!stopped && !detached) {
                                    loadUrl(url);
                                }
                            }
                        });
                        if (!stopped && needRetry && !detached) {
                            loadUrl(url);
                        }
                        return;
                    }

                    // The lookup is forced to re-scan, because htmlFileUrl may still point to a
                    // file from before the copy.
                    final String cachedHtml = findCachedHtmlContents();
                    if (cachedHtml == null) {
                        Log.e(LOG_TAG, "StoreWebView#findAndLoadCachedHtmlContents can not find cached html contents!!");
                        // With no html, loadCachedContents loads the fallback if one is set, since
                        // cacheTask is already null here. Otherwise nothing is loaded.
                        loadCachedContents();
                    } else {
                        loadingContents = true;
                        usingCachedHtml = true;
                        loadUrl(cachedHtml);

                        // The value is committed only after a successful copy with html present,
                        // and it is persisted so the next create() starts from it.
                        pendingUrl = null;
                        currentUrl = htmlUrl;
                        databaseManager.setPreference(getLastModifiedKey(), currentUrl);
                    }
                    ArrayList<String> remove = new ArrayList<String>();
                    remove.add(tmpPath);
                    removeDirectoriesAsync(remove, null); // not wait result
                } finally {
                    setProgressVisibility(View.GONE);
                    pendingUrl = null;
                    if (!loadingContents) {
                        if (reloadButtonListener != null) {
                            getContext();
                        }
                    }
                }
            }
        };

        fileOperationObservable.addObserver(observer);
        if (cacheTask != null) {
            return;
        }
        cacheTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // Passes the task's isCancelled() through, so the copy can see the cancel(true)
                // issued on detachment.
                final MGTaskManager$Cancellable cancellable = new MGTaskManager$Cancellable() {
                    @Override
                    public boolean checkCancelled() {
                        return isCancelled();
                    }
                };
                return fileManager.copyFilesFromDirToDir(tmpPath, contentsPath, cancellable);
            }

            private void postResult(final boolean success) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cacheTask = null;

                        fileOperationObservable.setChanged();
                        fileOperationObservable.notifyObservers(success);
                        fileOperationObservable.deleteObservers();
                    }
                });
            }

            @Override
            protected void onCancelled() {
                postResult(false);
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                // A null result counts as failure.
                boolean result = (success != null) ? success.booleanValue() : false;
                postResult(result);
            }
        };
        cacheTask.execute();
    }

    /**
     * Registers uriAction with UriAction so URI actions reach this view. It does nothing while
     * already registered or on DISABLE_FOCUS views.
     */
    private void findParentView() {
        if (!loading && (flags & StoreWebView.COMMON_FLAG_DISABLE_FOCUS) == 0) {
            if (extendAction == null) {
                extendAction = new ImplExtendActionInterfaceStoreScreenBaseView(this, fileManager,
                        purchaseContentsManager, databaseManager, downloadManager,
                        downloadServiceManager, taskManager, networkConnection, accountManager,
                        syncManager);

                extendAction.listener = extendActionListener;

                uriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager,
                        downloadServiceManager, fileManager, syncManager);
                uriAction.extendAction = extendAction;
            }
            UriAction.addExtendInterface(uriAction);

            loading = true;
        }
    }

    /**
     * Unregisters uriAction when registered. It is also called after a child screen is added, so
     * that the child handles URI actions instead.
     */
    final void findTopmostChild() {
        if (loading) {
            UriAction.removeExtendInterface(uriAction);

            loading = false;
        }
    }

    /**
     * Clears stopped so loadUrl works again. It reloads only when firstLoad is true, which
     * releaseWebView sets.
     */
    private void onStart() {
        stopped = false;
        if ((flags & COMMON_FLAG_DISABLE_FOCUS) == COMMON_FLAG_DISABLE_FOCUS) {
            AnimationUtils.clearViewAnimation(this);
            // Fade-in lasts 1700 ms, after any running animation is cleared.
            AnimationUtils.fadeInWithDuration(this, 1700);
        }
        if (firstLoad) {
            reloadContents();
        }
    }

    /**
     * Stops and frees the WebView, cancels a running fetch and hides its progress. Setting stopped
     * makes loadUrl ignore requests until onStart. cacheTask and removeTask keep running; only
     * detachment cancels the copy.
     */
    private void releaseWebView() {
        webView.webView.stopLoading();
        webView.clearCache();
        WebViewWithFooter.noOp();
        webView.clearDisappearingChildren();
        webView.destroyDrawingCache();
        webView.freeMemory();
        firstLoad = true;
        stopped = true;

        if (fetchTask != null) {
            fetchTask.cancel();
            fetchTask = null;
            setProgressVisibility(View.GONE);
        }
        AnimationUtils.clearViewAnimation(this);
    }

    /**
     * If the current page is none, the error page, the fallback or the cached html, url is
     * requested again, which in zipped mode checks the server. Any other page is simply reloaded.
     * For example, after a network error shows error_url, reconnecting calls loadUrl(url).
     */
    final void reloadContents() {
        String currentPage = webView.getCurrentUrl();
        final String htmlContents = findHtmlContentsFile();
        if ((currentPage == null) || isErrorUrl(currentPage) || isFallbackUrl(currentPage)
                || ((htmlContents != null) && htmlContents.equals(currentPage))) {
            loadUrl(url);
        } else {
            webView.reload();
            firstLoad = false;
        }
    }

    private String urlHash;

    /**
     * MD5 hex of the url bytes, computed once and cached. If url is null or MD5 is unavailable it
     * returns null, and the key then ends in the text "null".
     */
    private String getUrlHash() {
        if (urlHash == null && url != null) {
            try {
                urlHash = MDUtils.md5Hex(url.getBytes());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
        return urlHash;
    }

    final String getLastModifiedKey() {
        return "ZIPPED_CONTENTS_LAST_MODIFIED_" + getUrlHash();
    }

    /**
     * One directory per url hash under the app data directory, for example
     * /data/data/<package>/cached_contents/<hash>/. Returns null while url is null.
     */
    final String getContentsDir() {
        if (url == null) {
            return null;
        }
        if (contentsDir == null) {
            contentsDir = String.format("/data/data/%1$s/cached_contents/%2$s/",
                    "com.talbeza.android.sh_bleach", getUrlHash());
        }
        return contentsDir;
    }

    final String getTmpContentsDir() {
        if (url == null) {
            return null;
        }
        if (tmpContentsDir == null) {
            tmpContentsDir = String.format("/data/data/%1$s/cached_contents_tmp/%2$s/",
                    "com.talbeza.android.sh_bleach", getUrlHash());
        }
        return tmpContentsDir;
    }

    final String findHtmlContentsFile() {
        if (htmlFileUrl == null) {
            String path = getContentsDir();
            String htmlPath = null;

            searchDir:
            while (true) {
                if (!MGFileManager.directoryExists(path)) {
                    Log.e(LOG_TAG, "StoreWebView#findHtmlContentsFile input path is not exist!!");
                    break;
                }
                final String dirPath = path.endsWith("/") ? path : path + "/";
                final String[] fileNames = new File(dirPath).list();
                if (fileNames == null || fileNames.length == 0) {
                    Log.e(LOG_TAG, "StoreWebView#findHtmlContentsFile file is not exist!!");
                    break;
                }
                for (String fileName : fileNames) {
                    final boolean isHtmlFile = (fileName.endsWith(".html") || fileName.endsWith(".htm"));
                    if (isHtmlFile) {
                        htmlPath = dirPath + fileName;
                        break searchDir;
                    }
                }
                // no html file here: continue in the first subdirectory
                for (String fileName : fileNames) {
                    path = dirPath + fileName;
                    if (new File(path).isDirectory()) {
                        continue searchDir;
                    }
                }
                break;
            }

            if (htmlPath != null) {
                htmlFileUrl = "file://" + htmlPath;
            }
        }
        return htmlFileUrl;
    }

    /**
     * Shows the cached page, or the fallback when there is no page, a copy is running or the
     * contents directory is being deleted. Returns whether a load was requested. For example, with
     * no html and no fallback it returns false and loads nothing.
     */
    final boolean loadCachedContents() {
        String loadUrl = findHtmlContentsFile();
        if ((loadUrl == null || cacheTask != null || reloadPending) && fallbackUrl != null) {
            loadUrl = fallbackUrl;
        }
        if (loadUrl == null) {
            return false;
        } else {
            loadUrl(loadUrl);
            return true;
        }
    }

    /**
     * Drops the cached path so the next lookup reflects the directory's current files.
     */
    final String findCachedHtmlContents() {
        htmlFileUrl = null;
        return findHtmlContentsFile();
    }

    /**
     * Deletes the contents directory, then re-copies the temporary files with the pendingUrl
     * captured at click time. It copies at once when there is nothing to delete.
     */
    final View.OnClickListener reloadClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (reloadButtonListener != null) {
                getContext();
            }

            final String pending = pendingUrl;
            final ArrayList<String> input = new ArrayList<String>();
            input.add(getContentsDir());
            if (!removeDirectoriesAsync(input, new Observer() {
                @Override
                public void update(final Observable observable, final Object data) {
                    reloadPending = false;
                    updateCachedContents(pending);
                }
            })) {
                updateCachedContents(pending);
            } else {
                reloadPending = true;
            }
        }
    };

    /**
     * Calls reloadContents when the network reconnects, so error and fallback pages are replaced.
     * Every notification is cast to ObserverNotificationInfo.
     */
    private final Observer networkObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            ObserverNotificationInfo noti = (ObserverNotificationInfo) data;
            if (noti.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
                if (noti.networkConnectionInfo.notifyType
                        == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED) {
                    reloadContents();
                }
            }
        }
    };

    /**
     * Builds and adds a child screen for the requested type, except NEWS_PV_LIST_VIEW, which
     * returns false and is left unhandled here. It returns true even when addChildView fails;
     * uriAction is unregistered only when the child was added.
     */
    private final ImplExtendActionInterfaceStoreScreenBaseView$ExtendActionStoreScreenBaseViewListener extendActionListener =
            new ImplExtendActionInterfaceStoreScreenBaseView$ExtendActionStoreScreenBaseViewListener() {
                @Override
                public boolean onScreenRequested(final StoreConfig$StoreScreenType type,
                        final StoreViewBuilder.BuildViewInfo info) {
                    if (type == StoreConfig$StoreScreenType.NEWS_PV_LIST_VIEW) {
                        return false;
                    }
                    final StoreScreenBaseView view = StoreViewBuilder.getInstance().createView(type, info);
                    if (addChildView(view)) {
                        findTopmostChild();
                    }
                    return true;
                }
    };

    /** {@inheritDoc} */
    @Override
    public final void onResumeView() {
        // Registers this view for URI actions only when no child screen is on top; otherwise the
        // top child is resumed.
        onStart();
        if (!isTopChildActive()) {
            findParentView();
        } else {
            resumeTopChild();
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onPauseView() {
        if (isTopChildActive()) {
            resumeTopChild();
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onStopView() {
        // The child is stopped and URI routing removed before the WebView is released.
        stopTopChild();
        findTopmostChild();
        releaseWebView();
    }

    @Override
    public void onDetachedFromWindow() {
        // The network observer is removed first, so a reconnect cannot trigger a reload during
        // teardown.
        if (networkConnection != null) {
            networkConnection.deleteObserver(networkObserver);
        }
        findTopmostChild();
        releaseWebView();
        // Cancelling the copy reaches its isCancelled() check; its postResult still runs later on
        // handler.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // getTmpContentsDir() is read before url and the directory fields are nulled below.
        ArrayList<String> remove = new ArrayList<String>();
        remove.add(getTmpContentsDir());
        removeDirectoriesAsync(remove, null); // not wait result
        // The removal keeps running; its postResult sets removeTask to null again when it ends.
        removeTask = null;
        rootFrame = null;
        webView = null;
        titleView = null;
        progressBar = null;
        backgroundFrame = null;
        url = null;
        extendAction = null;
        fallbackUrl = null;
        tmpContentsDir = null;
        contentsDir = null;
        htmlFileUrl = null;
        currentUrl = null;
        pendingUrl = null;
        progressWidget = null;
        urlHash = null;
        reloadButtonListener = null;
        super.onDetachedFromWindow();
    }

    /**
     * Also registers networkObserver; java.util.Observable ignores a second addObserver of the
     * same observer.
     */
    @Override
    public void setManager(final MGDownloadManager downloadManager,
            final MGFileManager fileManager, final MGDatabaseManager databaseManager,
            final MGPurchaseContentsManager purchaseContentsManager,
            final MGDownloadServiceManager downloadServiceManager,
            final MGTaskManager taskManager, final NetworkConnection networkConnection,
            final MGAccountManager accountManager, final SyncManager syncManager) {
        super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager,
                downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);

        this.networkConnection.addObserver(networkObserver);
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);

        // Becoming visible registers URI routing and then starts; any other visibility unregisters
        // and releases the WebView.
        if (visibility == View.VISIBLE) {
            findParentView();

            onStart();
        } else {
            findTopmostChild();
            releaseWebView();
        }
    }

    private void loadUrl(final String loadUrl) {
        if (stopped || detached) {
            return;
        }
        String currentPage = webView.getCurrentUrl();
        // The back/forward history is cleared when leaving or entering the error or fallback page.
        if ((currentPage != null && (isErrorUrl(currentPage) || isFallbackUrl(currentPage)))
                || isErrorUrl(loadUrl) || isFallbackUrl(loadUrl)) {
            webView.clearHistory();
        }

        if ((flags & COMMON_FLAG_OPERATE_REMOTE_ZIPPED_FILE) == 0 || loadUrl.startsWith("file://")) {
            webView.loadUrl(loadUrl);
            firstLoad = false;
            return;
        }

        // On the first zipped load, cached contents are shown if available, and needsReload makes
        // onPageFinished request the real url afterwards.
        if (firstLoad) {
            firstLoad = false;
            if (loadCachedContents()) {
                needsReload = true;
                return;
            }
        }
        // At most one copy, removal or fetch runs at a time. No fetch starts either when
        // MGConnectionManager.isEnabled() returns true.
        if (cacheTask != null || removeTask != null || fetchTask != null || MGConnectionManager.isEnabled()) {
            return;
        }
        // Progress is hidden again by the zipListener callbacks or by releaseWebView.
        setProgressVisibility(View.VISIBLE);
        final OperateRemoteZipFile util = new OperateRemoteZipFile();
        final MGFileManager fileManager = this.fileManager;
        final String remoteZipUrl = loadUrl;
        // The archive's file name is taken from url, not from loadUrl, and it is saved in the
        // temporary directory.
        final String fileName = FileUtils.getFileName(url);
        final String destinationPath = getTmpContentsDir() + fileName;
        // The stored last-modified value goes to the task together with the destination path.
        final String zippedContentsLastModifiedKey = currentUrl;
        final OperateRemoteZipFile.ReceiveAndExtractZipListener listener = zipListener;
        AsyncTask<Void, Void, Void> task = new ReceiveAndExtractZipTask(util, fileManager, remoteZipUrl,
                destinationPath, zippedContentsLastModifiedKey, listener);
        final OperateRemoteZipFile.TaskInterface taskHandle = new TaskCanceller(util, remoteZipUrl, task);
        task.execute();
        // Since listener callbacks are posted through handler, they run after this assignment when
        // loadUrl runs on the handler's thread.
        fetchTask = taskHandle;
    }
}
