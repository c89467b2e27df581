/*
 * Hosts the book reader screen: it resolves a shared BookInfo (kept in the Config singleton under
 * "BookInfo"), builds a Book of the matching format, hands it to a PublisPageView, and runs the
 * menus, seek bar, read-aloud, streaming downloads, preview licences and purchase dialogs around
 * it. onCreate prepares BookInfo, configuration keys, observers and receivers. onResume calls
 * forceResume, which prepares content and reaches openBook; onPause repairs broken bookmarks,
 * saves the resume position and, when resumeNeeded is set, calls forcePause to close the book
 * again. Work done on other threads comes back through uiHandler messages, posted runnables and
 * the package-level static helpers that take the activity as their first argument, while the flags
 * resumeNeeded and forceResumeNeeded gate which of forcePause and forceResume does any work.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.talbeza.android.ibunko.BookEPUBIBunko;
import com.talbeza.android.ibunko.BookImage;
import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookPdf;
import com.talbeza.android.ibunko.BookWebView;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.ibunko.CustomConfig;
import com.talbeza.android.ibunko.FontUnit;
import com.talbeza.android.ibunko.OutOfMemoryErrorDlgHolder;
import com.talbeza.android.ibunko.ReaderSettingsDlg;
import com.talbeza.android.ibunko.TapView;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.FadeInFadeOutDrawable;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.OutOfMemoryErrorHandler;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.ProgressDialogManager;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.nfbookreader.epub.AbstractBookEPUB;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.epub.Utils;
import com.talbeza.android.nfbookreader.publis.PublisPageView;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.sh_bleach.BrowserStarter;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;
import com.talbeza.android.sh_bleach.sync.SyncConfig;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.twitter.TwitterStarter;
import com.talbeza.android.sh_bleach.util.BookInfoUtils;
import com.talbeza.android.sh_bleach.util.ContentPermissionUtil;
import com.talbeza.android.sh_bleach.util.DownloadErrDialogUtils;
import com.talbeza.android.sh_bleach.viewer.ViewerStarter;
import com.talbeza.android.sh_bleach.viewer.common.ActivityOrientationController;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkDialog;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction;
import com.talbeza.android.sh_bleach.viewer.common.EndFunctionUtils;
import com.talbeza.android.sh_bleach.viewer.common.EndFunctionUtils$NextContentCallback;
import com.talbeza.android.sh_bleach.viewer.common.IndexDialog;
import com.talbeza.android.sh_bleach.viewer.common.SettingViewerActivity;
import com.talbeza.android.sh_bleach.viewer.common.ViewMenuUtils;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;
import com.talbeza.android.sh_bleach.viewer.ibunko.epub.EpubPageSwitcherDialog;
import com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer;
import com.talbeza.android.sh_bleach.viewer.ibunko.pdf.PdfPageSwitcherDialog;
import com.talbeza.android.sh_bleach.widget.PopupOptionMenu;
import com.talbeza.android.sh_bleach.widget.TapAreaIndicator;
import com.talbeza.android.util.MDUtils;
import com.talbeza.android.util.ScreenUtils;
import com.talbeza.android.util.TextToSpeechManager;
import com.talbeza.android.util.WindowUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.talbeza.android.ibunko.BookEPUBIBunko$ContentType;
import com.talbeza.android.ibunko.BookInfo$Category;
import com.talbeza.android.ibunko.BookInfo$FileMode;
import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.nfbookreader.PageView$AnimationType;
import com.talbeza.android.nfbookreader.PageView$BadContentListener;
import com.talbeza.android.nfbookreader.PageView$OnPageChangedListener;
import com.talbeza.android.nfbookreader.PageView$PageChangeFailureListener;
import com.talbeza.android.nfbookreader.ProgressDialogManager$Situation;
import com.talbeza.android.nfbookreader.epub.BookEPUB$OMFPageViewType;
import com.talbeza.android.sh_bleach.common.MGContentsManager$LoadLicenseSortMode;
import com.talbeza.android.sh_bleach.common.MGContentsManager$MGLicense;
import com.talbeza.android.sh_bleach.common.MGContentsManager$MGLicensePermissionType;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.viewer.common.ContentBuyDlg$RequestInterface;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$Enquete;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$RequestInterface;
import com.talbeza.android.sh_bleach.viewer.common.EndFunctionUtils$CheckAndPrepareNextContentTask;
import com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer$DownloadNotifyType;
import com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer$NotifyDownloadTargetInterface;
import com.talbeza.android.util.MDUtils$NoSpaceLeftOnDeviceException;

/**
 * Receives its own gesture callbacks, since onCreate passes this activity to
 * ReaderActivity$ReaderGestureDetector, and implements OutOfMemoryErrorHandler so rendering code
 * can report memory failures back to the screen.
 */
public class ReaderActivity extends CustomActivity implements
    GestureDetector.OnDoubleTapListener,
    GestureDetector.OnGestureListener,
    View.OnClickListener,
    OutOfMemoryErrorHandler {

    /**
     * Broadcast actions scoped to this app. Showing, dismissing and closing are sent from this
     * class with setPackage set, and createIntentFilter registers all seven together with
     * SCREEN_ON. The four DETECT actions are the ones isContentActionIntent reports as content
     * problems.
     */
    public static final String ACTION_SHOW_LOADING_DIALOG = new String("com.talbeza.android.sh_bleachReaderActivity.ACTION_SHOW_LOADING_DIALOG");
    public static final String ACTION_DISMISS_LOADING_DIALOG = new String("com.talbeza.android.sh_bleachReaderActivity.ACTION_DISMISS_LOADING_DIALOG");
    public static final String ACTION_CLOSE_ACTIVITY = new String("com.talbeza.android.sh_bleachReaderActivity.ACTION_CLOSE_ACTIVITY");
    public static final String ACTION_DETECT_EMPTY_SPACE = new String("com.talbeza.android.sh_bleachReaderActivity.ACTION_DETECT_EMPTY_SPACE");
    public static final String ACTION_DETECT_BAD_CONTENT = new String("com.talbeza.android.sh_bleachReaderActivity.ACTION_DETECT_BAD_CONTENT");
    public static final String ACTION_DETECT_NO_SUCH_FILE = new String("com.talbeza.android.sh_bleachReaderActivity.ACTION_DETECT_NO_SUCH_FILE");
    public static final String ACTION_DETECT_UNCERTAIN_ERROR = new String("com.talbeza.android.sh_bleachReaderActivity.ACTION_DETECT_UNCERTAIN_ERROR");

    /**
     * The two animators are flipped together by showMenuIfHidden and onKeyUp, so both show the
     * reading view or both show the main menu; isContentShown looks at contentFlipper alone.
     */
    ViewAnimator contentFlipper;
    ViewAnimator sideFlipper;
    private ViewAnimator menuFlipper;
    /**
     * Posted and removed on hideDelayHandler by toggleMenu, scheduleHideMenu and
     * rescheduleHideMenu; onDestroy removes it so no pending run outlives the activity.
     */
    Runnable hideMenuTask;
    Context context;
    private View overlay;
    ProgressBar downloadProgress;
    private Button progressButton;
    private Button contentsButton;
    ProgressBar licenseProgress;
    SeekBar pageSeekBar;
    ProgressBar analyzingProgress;
    BookInfo$PageDirection pageDirection;
    Button actionButton;
    /**
     * Reset to -1 in onCreate and onDestroy; volatile so a write from one thread is seen by the
     * others without locking.
     */
    volatile int startPos;
    volatile EndFunctionUtils endFunctionUtils;
    private ActivityOrientationController orientationController;
    OutOfMemoryErrorDlgHolder outOfMemoryDialogHolder;
    ContentCheckUtil$ContentCheckUtilForViewer contentCheckUtil;
    private Observer fileDownloadObserver;
    private Observer licenseObserver;
    private Observer lookInsideObserver;
    Observer sessionObserver;
    private Observer resumeObserver;
    private Observer contentsObserver;
    private Observer purchaseObserver;
    private Observer syncObserver;
    private TapView tapView;
    PBApplication application;
    MGDatabaseManager databaseManager;
    MGPurchaseContentsManager purchaseManager5;
    MGFileManager fileManager;
    private MGContentsManager contentsManager;
    MGDownloadServiceManager downloadServiceManager;
    MGDownloadManager downloadManager;
    MGDialogManager loadingDialogManager;
    private BroadcastReceiver screenReceiver;
    NetworkConnection networkConnection;
    SyncManager syncManager;
    PublisPageView pageView;
    TextToSpeechManager ttsManager;
    TextManagerForReadAloud readAloudTextManager;
    /**
     * Text the read-aloud feature is working through; stopReadAloud empties it to "" rather than
     * nulling it, so readers of the field need no null check after a stop.
     */
    String readAloudText;
    private String pendingIndexKey = null;
    TapAreaIndicator tapAreaIndicator = null;
    ContentBuyDlg contentBuyDialog = null;
    ContentBuyDlg secondContentBuyDialog = null;
    /**
     * Toggled by the text-to-speech menu item and cleared by onStop, forcePause and, when
     * closingAfterPause is set, onReadAloudDone. onConfigurationChanged stops speech only while
     * this is true.
     */
    boolean readAloudActive = false;
    /**
     * Lets onReadAloudDone ignore its first completion after clearFirstPass resets it; only
     * completions after that turn the page.
     */
    boolean firstPassDone = false;
    boolean pageMoved = false;
    /**
     * Read-aloud restore position; startReadAloud resets it to -1 whenever reading starts over
     * instead of resuming.
     */
    int restorePos = -1;
    /**
     * Handler on the "ReadAloudThread" started in onCreate. startReadAloud posts
     * ReaderActivity$ReadAloudTask here and keeps the latest one in backgroundTask so an older,
     * not yet run task can be removed.
     */
    private Handler backgroundHandler = null;
    private Runnable backgroundTask = null;
    boolean autoSpeak = false;
    /**
     * Created in onCreate only for encrypted PDFs (no raw path), on its own HandlerThread;
     * onDestroy sends it a final message and quits its looper.
     */
    private ReaderActivity$PdfContentsDecryptHandler pdfDecryptHandler = null;
    /**
     * Where the PDF is decrypted to; openBook passes it to BookInfo.setDecryptedPath. For a raw
     * PDF it is the raw file itself, so no decryption target is needed.
     */
    String pdfTmpPath = null;
    String pdfEncPath = null;
    /**
     * Stays true for non-PDF books; for PDFs onCreate leaves it true only for a raw file. While it
     * is false, forceResume returns without calling openBook, and openBook never calls
     * setContents.
     */
    volatile boolean firstLoad = true;
    PageSwitcherDialogInterface pageSwitcherDialog = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * While false, dispatchTouchEvent consumes every touch and onFirstPageDrawn postpones closing
     * the loading dialog by 2000 ms instead of closing it at once. forcePause clears it for
     * fixed-layout EPUB and EPUB3 modes and setViewable sets it again.
     */
    boolean viewable = true;
    /**
     * Set by startNextViewer before finishing; onDestroy then leaves the BookMarkDialog
     * dependencies in place instead of clearing them.
     */
    boolean skipPersist = false;
    private final LinkedList<Serializable> pendingMessages = new LinkedList<>();
    /**
     * These handler and listener objects are created once per instance, so the same object that is
     * registered in one callback can be removed in another.
     */
    final Handler uiHandler = new ReaderActivity$UiHandler(this);
    final ProgressDialogManager progressDialogManager = new ReaderActivity$ReaderProgressDialogManager(this);
    final OCFPublisFileSystemContainer$NotifyDownloadTargetInterface downloadTargetListener = new ReaderActivity$DownloadTargetNotifier(this);
    /**
     * Kept apart from uiHandler so removing hideMenuTask never touches the other messages queued
     * on uiHandler.
     */
    final Handler hideDelayHandler = new Handler();

    // UIの非表示までの遅延時間(ミリ秒)
    private final int hideDelayMs;
    private View indicatorView;
    /**
     * True from construction until onResume and again from onPause; touch dispatch, single taps
     * and handleOutOfMemory all check it.
     */
    volatile boolean isPaused;
    volatile boolean resumed;
    /**
     * forcePause works only while resumeNeeded is set and forceResume only while forceResumeNeeded
     * is set; a successful run of either clears its own flag and sets the other's. onResume also
     * sets resumeNeeded, and menu routes that open another activity clear it.
     */
    boolean resumeNeeded;
    boolean forceResumeNeeded;
    boolean autoHideAllowed;
    /**
     * Makes openBook hand the book to pageView only once per open; forcePause sets it again after
     * closing the book.
     */
    private boolean needsFirstContent;
    /**
     * Set when the loading timeout fires; onFirstPageDrawn then schedules the menu hide and clears
     * it.
     */
    boolean loadingTimedOut;
    private volatile boolean isStreaming;
    /**
     * From the "isLookInside" extra: a preview read under a licence, which limits pages, hides the
     * contents button and menu keys, and saves resume data apart from a full read.
     */
    volatile boolean isLookInside;
    /**
     * START_INDEX extra; onResume jumps to it once for Aozora books and then clears it, so later
     * resumes do not jump again.
     */
    private String startIndex;
    /**
     * START_POS extra; openBook uses it once as a one-based EPUB position and then resets it to
     * -1.
     */
    private int startPosValue;
    /**
     * Updated from download notifications in notifyChangeDownloadState: false after a failed
     * download result, true after a start, a success or the -11 result.
     */
    volatile boolean isOnline;
    private BroadcastReceiver stateReceiver;
    private PublisPreferenceManager preferenceManager;
    volatile EndFunction endFunction;
    volatile EndFunction$Enquete enquete;
    boolean finishAfterLoad;
    /**
     * Read by saveResumePosition, where it decides whether finished reading is recorded, and by
     * onReadAloudDone, where it ends read-aloud instead of turning the page.
     */
    boolean closingAfterPause;
    volatile boolean destroyed;
    CancellableThread tapThread;
    private ReaderMenuGenerator menuGenerator;
    /**
     * Starts as none; for previews onCreate derives it from the licence, and openBook limits the
     * EPUB preview page count for epub_last_page and page.
     */
    private MGContentsManager$MGLicensePermissionType licensePermission;
    /**
     * Inclusive preview page range from an epub_last_page licence; with the defaults 1 and 1 the
     * preview length computed in openBook is one page.
     */
    private int lastPageStart;
    private int lastPageEnd;
    private final Observer networkObserver;
    volatile String licenseId;
    /**
     * Guarded by synchronizing on the list itself; forcePause empties it inside that lock.
     */
    final ArrayList<String> pendingUris;
    final DownloadErrDialogUtils downloadErrDialogUtils;
    /**
     * Single-thread executor created in openBook for streamed comic EPUBs and per-file-encrypted
     * EPUBs; forcePause shuts it down and nulls it, after which getContentsByHttpGet only logs.
     */
    ExecutorService executor;
    private final Observer preferenceObserver;
    final ContentBuyDlg$RequestInterface contentBuyRequest;
    final EndFunction$RequestInterface endFunctionRequest;
    private final PageView$OnPageChangedListener pageChangedListener;
    private final PageView$PageChangeFailureListener pageChangeFailureListener;
    private final PageView$BadContentListener badContentListener;
    private final BookMarkDialog.BookMarkDialogInterface bookMarkRequest;

    /**
     * Initial state: paused, nothing opened (forceResumeNeeded true, resumeNeeded false), first
     * content still to be set, online assumed, preview range 1..1, and every listener object built
     * up front so registration and removal use the same instances.
     */
    public ReaderActivity() {
        hideDelayMs = 5000;
        indicatorView = null;
        isPaused = true;
        resumed = false;
        resumeNeeded = false;
        forceResumeNeeded = true;
        autoHideAllowed = false;
        needsFirstContent = true;
        loadingTimedOut = false;
        isStreaming = false;
        isLookInside = false;
        startIndex = null;
        startPosValue = -1;
        isOnline = true;
        stateReceiver = null;
        preferenceManager = null;
        endFunction = null;
        enquete = null;
        finishAfterLoad = false;
        closingAfterPause = false;
        destroyed = false;
        tapThread = null;
        menuGenerator = null;
        licensePermission = MGContentsManager$MGLicensePermissionType.none;
        lastPageStart = 1;
        lastPageEnd = 1;
        networkObserver = new ReaderActivity$NetworkObserver(this);
        licenseId = null;
        pendingUris = new ArrayList<>();
        downloadErrDialogUtils = new DownloadErrDialogUtils();
        executor = null;
        preferenceObserver = new ReaderActivity$PreferenceObserver(this);
        contentBuyRequest = new ReaderActivity$ContentBuyRequest(this);
        endFunctionRequest = new ReaderActivity$EndFunctionRequest(this);
        pageChangedListener = new ReaderActivity$PageChangedListener(this);
        pageChangeFailureListener = new ReaderActivity$PageChangeFailureListener(this);
        badContentListener = new ReaderActivity$BadContentListener(this);
        bookMarkRequest = new ReaderActivity$BookMarkDialogRequest(this);
    }

    /**
     * Moves to page from any thread: the move is posted to the UI thread.
     */
    final void setPendingState(int page) {
        // Posts a ReaderActivity$ReadAloudPageTask for the page to the UI thread, so callers on
        // other threads never touch views directly; postReadAloudPage does the same for callers
        // that hold only the activity.
        uiHandler.post(new ReaderActivity$ReadAloudPageTask(this, page));
    }

    final void sendRefreshMessage() {
        // Queues code 13 on the UI handler, whose own code does the work;
        // notifyChangeDownloadState uses it when the book has no container to notify.
        uiHandler.sendEmptyMessage(13);
    }

    final void stopReadAloud() {
        // The text and autoSpeak are cleared even when the speech manager is absent or not ready;
        // stop() is called only on a ready engine.
        readAloudText = "";
        autoSpeak = false;
        if (ttsManager != null && ttsManager.ready) {
            ttsManager.tts.stop();
        }
    }

    /**
     * synchronized together with releaseWakeLock, so the lock reference is checked and set
     * atomically. The null check means repeated calls keep one lock instead of stacking
     * acquisitions; it is acquired with no timeout and held until releaseWakeLock.
     */
    private synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(10, getPackageName());
            wakeLock.acquire();
        }
    }

    /**
     * Releases and forgets the lock; a second call finds null and does nothing, so onStop,
     * forcePause, openBook and the read-aloud paths can all call it freely.
     */
    final synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    final void updateBookmarkList() {
        // Reloads the bookmark list from the database into a fresh list and replaces
        // BookInfo.bookmarks with it; without a BookInfo in Config the reader cannot work and
        // finishes.
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        if (null == bookInfo) {
            Log.e("PUBLIS", "ReaderActivity:updateBookmarkListIfNecessary() bookInfo is null");
            finish();
        } else {
            ArrayList<BookMarkListItem> bookmarks = new ArrayList<>();
            databaseManager.loadBookmarks(bookmarks, bookInfo.contentId);
            bookInfo.bookmarks = bookmarks;
        }
    }

    /**
     * Called when a spoken passage completes. The first completion after clearFirstPass only marks
     * firstPassDone. Later ones either end read-aloud and release the wake lock (closingAfterPause
     * set) or turn one page forward, animated only for curl or slide, and set autoSpeak so speech
     * goes on with the new page.
     */
    static void onReadAloudDone(ReaderActivity activity) {
        if (activity.firstPassDone) {
            if (activity.closingAfterPause) {
                activity.readAloudActive = false;
                activity.releaseWakeLock();
            } else {
                PageView pageView = activity.pageView;
                boolean animated = activity.isCurlOrSlide();
                pageView.movePage(LogicalDirection.FORWARD, animated);
                activity.autoSpeak = true;
            }
        } else {
            activity.firstPassDone = true;
        }
    }

    static boolean setViewable(ReaderActivity activity) {
        activity.viewable = true;
        return true;
    }

    static void setResumeNeeded(ReaderActivity activity) {
        activity.resumeNeeded = true;
    }

    /**
     * Clears only a highlight that is not FILL_AND_STROKE; highlightLinkAndOpen switches the paint
     * to that style, so a link that is being opened keeps its highlight.
     */
    static void clearHighlightIfNotFilled(ReaderActivity activity) {
        Paint paint = activity.pageView.highlightPaint;
        if (paint != null && paint.getStyle() != Paint.Style.FILL_AND_STROKE) {
            activity.pageView.clearHighlight();
        }
    }

    static void clearHighlight(ReaderActivity activity) {
        activity.pageView.clearHighlight();
    }

    static void updatePdfSettingsTag(ReaderActivity activity) {
        activity.setPdfSettingsTag(true);
    }

    /**
     * Maps a page to a 0..100 position in the book. Example: first page 10, 5 pages, page 12 gives
     * index 2, then 2*100/(5-1) = 50. A single-page or empty book gives 0, a page before the first
     * clamps to 0, and any overshoot clamps to 100.
     */
    static int calcProgressPercent(int page, PageNoManager pageNoManager) {
        int percent = 0;
        int index = page - pageNoManager.getFirstPageNo();
        int count = pageNoManager.getPageCount();
        int value;
        if (count > 1) {
            count--;
            value = index * 100 / count;
        } else {
            value = 0;
        }
        if (value >= 0) {
            percent = value;
        }
        return percent <= 100 ? percent : 100;
    }

    /**
     * Inverse of the seek bar mapping in updateSeekBar. For right-to-left reading the bar is
     * mirrored: with max 9 and progress 2 the index is 7, so the page is the first page + 7.
     * Integer.MIN_VALUE, the same "no page" value followLinkTarget checks, is returned while there
     * is no PageNoManager.
     */
    static int progressToPage(ReaderActivity activity, int progress) {
        PageNoManager pageNoManager = activity.pageView.contentOperator.pageNoManager;
        int page;
        if (pageNoManager == null) {
            page = Integer.MIN_VALUE;
        } else {
            int index = activity.isRightToLeft() ? activity.pageSeekBar.getMax() - progress : progress;
            page = pageNoManager.getFirstPageNo() + index;
        }
        return page;
    }

    /**
     * Returns 0 when the checksum file was written; a storage-full IOException gives -50, any
     * other IOException -51, and a plain false return -4. On every failure the file and its backup
     * are deleted, so no half-written copy is left behind.
     */
    private int ensureFileCopied(String path) {
        boolean copied;
        int errorCode;
        try {
            copied = fileManager.writeChecksumFile(path, true);
            errorCode = 0;
        } catch (IOException e) {
            if (e instanceof MDUtils$NoSpaceLeftOnDeviceException) {
                errorCode = -50;
                copied = false;
            } else {
                errorCode = -51;
                copied = false;
            }
        }
        if (!copied) {
            MGFileManager.deleteFileAndBackup(path);
            if (errorCode == 0) {
                errorCode = -4;
            }
        }
        return errorCode;
    }

    /**
     * Builds a notification for a transfer that has reached its end: progress is always 100 and
     * only the id, file name and type vary between callers.
     */
    static ObserverNotificationInfo$DownloadingInfo createDownloadingInfo(String contentId, String fileName,
            ObserverNotificationInfo$DownloadingInfo$NotifyType type) {
        ObserverNotificationInfo$DownloadingInfo info = new ObserverNotificationInfo$DownloadingInfo();
        info.contentId = contentId;
        info.fileName = fileName;
        info.progress = 100;
        info.notifyType = type;
        return info;
    }

    /**
     * Compares the binding preference with config_binding_to_left; any other value, including one
     * not known to the preference, means TO_RIGHT.
     */
    private void setPageDirectionFromConfig(BookInfo bookInfo) {
        if (((Integer) preferenceManager.getValue(R.string.setting_key_binding)).intValue() == getResources().getInteger(R.integer.config_binding_to_left)) {
            bookInfo.pageDirection = BookInfo$PageDirection.TO_LEFT;
        } else {
            bookInfo.pageDirection = BookInfo$PageDirection.TO_RIGHT;
        }
    }

    /**
     * A null type leaves the view untouched. The first switch picks how a move past the page edge
     * behaves: portrait double switches page, landscape single scrolls to the end before switching
     * sheet, the other types switch sheet. The second switch tells the user whether one or two
     * pages are now shown.
     */
    private void applyOmfPageViewType(BookEPUB$OMFPageViewType type) {
        if (null != type) {
            switch (type) {
                case PORTRAIT_DOUBLE:
                    pageView.setGoNeighborPageScrollAction(ScrollAction.SWITCH_PAGE);
                    break;
                case LANDSCAPE_SINGLE:
                    pageView.setGoNeighborPageScrollAction(ScrollAction.SCROLL_TO_END_OR_SWITCH_SHEET);
                    break;
                default:
                    pageView.setGoNeighborPageScrollAction(ScrollAction.SWITCH_SHEET);
                    break;
            }

            switch (type) {
                case PORTRAIT_DOUBLE:
                case LANDSCAPE_DOUBLE:
                    Toast.makeText(context, getString(R.string.reader_double_page_view), Toast.LENGTH_SHORT).show();
                    break;
                case LANDSCAPE_SINGLE:
                case PORTRAIT_SINGLE:
                    Toast.makeText(context, getString(R.string.reader_single_page_view), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Brings the main menu in only when the reading view is up, flipping both animators together
     * and refreshing the seek bar; a missing current view counts as nothing to do.
     */
    static void showMenuIfHidden(ReaderActivity activity) {
        View currentView = activity.contentFlipper.getCurrentView();
        if (currentView != null && currentView.getId() != R.id.reader_mainmenu) {
            activity.contentFlipper.showNext();
            activity.sideFlipper.showNext();
            activity.updateSeekBar();
        }
    }

    /**
     * Draws a 3 px stroked outline in the link highlight colour at the tapped point, reusing the
     * view's paint when it already has one.
     */
    static void highlightAt(ReaderActivity activity, float x, float y) {
        Paint paint = activity.pageView.highlightPaint;
        if (paint == null) {
            paint = new Paint();
        }
        paint.setColor(activity.context.getResources().getColor(R.color.default_linkhighlight_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0F);
        activity.pageView.setHighlightPaint(paint);
        activity.pageView.highlightAt(x, y);
    }

    /**
     * Code 2 reapplies window and animation settings, code 1 refreshes the page view with the
     * given flag, and other codes are ignored.
     */
    static void applySettingChange(ReaderActivity activity, int changeType, boolean flag) {
        if (changeType == 2) {
            activity.applyViewerSettings();
        } else if (changeType == 1) {
            activity.pageView.refresh(flag);
        }
    }

    /**
     * Hands the uri to whatever app handles ACTION_VIEW; unlike openUri, no browser confirmation
     * is shown.
     */
    static void openExternalUri(ReaderActivity activity, Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        activity.context.startActivity(intent);
    }

    static void setPageDirectionFromConfig(ReaderActivity activity, BookInfo bookInfo) {
        activity.setPageDirectionFromConfig(bookInfo);
    }

    /**
     * Translates a download notification into a container notify type. A finished file becomes
     * FINISH_DOWNLOAD; a downloaded notice with result -11 becomes FAIL_CHANGE_REQUEST, any other
     * non-zero result sets isOnline false and becomes DISCONNECT, and result 0 sends nothing; a
     * file start becomes CONNECTED. Other notice types are ignored.
     */
    static void notifyChangeDownloadState(ReaderActivity activity, ObserverNotificationInfo$DownloadingInfo info) {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        if (bookInfo == null) {
            Log.e("PUBLIS", "ReaderActivity:notifyChangeDownloadState() bookInfo is null");
        } else {
            OCFPublisFileSystemContainer$DownloadNotifyType type;
            if (info.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
                type = OCFPublisFileSystemContainer$DownloadNotifyType.FINISH_DOWNLOAD;
            } else if (info.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                if (info != null
                        && info.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                        && info.resultCode == -11) {
                    activity.isOnline = true;
                    type = OCFPublisFileSystemContainer$DownloadNotifyType.FAIL_CHANGE_REQUEST;
                } else if (info.resultCode != 0) {
                    activity.isOnline = false;
                    type = OCFPublisFileSystemContainer$DownloadNotifyType.DISCONNECT;
                } else {
                    activity.isOnline = true;
                    type = null;
                }
            } else if (info.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE) {
                activity.isOnline = true;
                type = OCFPublisFileSystemContainer$DownloadNotifyType.CONNECTED;
            } else {
                type = null;
            }
            if (type != null) {
                OCFPublisFileSystemContainer container = (OCFPublisFileSystemContainer) bookInfo.container;
                // With no container, the UI handler is asked to refresh instead of the container
                // being notified.
                if (container == null) {
                    activity.sendRefreshMessage();
                } else {
                    // The EPUB is told a file became available only when the container accepts the
                    // notification and a book is loaded.
                    if (container.onDownloadNotify(type, info.fileName)) {
                        Book book = activity.pageView.contentOperator.book;
                        if (book != null) {
                            // 暗号化ファイル名は拡張子 .enc を除いて通知する
                            String fileName = info.fileName.endsWith(".enc")
                                    ? info.fileName.substring(0, info.fileName.length() - 4) : info.fileName;
                            ((BookEPUB) book).notifyFileAvailable(fileName);
                        }
                    }
                    // Result -7 on a downloaded notice makes the container reload its root files.
                    // The returned target is requested only when contentId plus separator plus
                    // target is not on disk, e.g. "abc" and "p1.xhtml" check "abc/p1.xhtml".
                    if (info.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                            && info.resultCode == -7) {
                        String contentId = bookInfo.contentId;
                        String nextTarget = container.loadRootFiles();
                        if (nextTarget != null) {
                            StringBuilder builder = new StringBuilder(contentId).append(File.separatorChar).append(nextTarget);
                            if (!activity.fileManager.fileExists(builder.toString())) {
                                activity.requestFileDownload(nextTarget);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the bookmark jump on its own new thread rather than on the caller's.
     */
    static void startBookmarkJump(ReaderActivity activity, BookMarkListItem item) {
        new ReaderActivity$BookmarkJumpThread(activity, item).start();
    }

    /**
     * Runs each request on the single executor thread, so downloads go out one at a time in the
     * order queued.
     */
    static void getContentsByHttpGet(ReaderActivity activity, String uri) {
        if (activity.executor == null) {
            Log.e("PUBLIS", "ReaderActivity:getContentsByHttpGet() mExecutorService is null");
        } else {
            activity.executor.execute(new ReaderActivity$HttpGetTask(activity, uri));
        }
    }

    /**
     * Opens the next content's viewer only when its online item is known, but finishes either way;
     * skipPersist keeps onDestroy from clearing BookMarkDialog's dependencies.
     */
    static void startNextViewer(ReaderActivity activity, String contentId, Bundle bundle) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(contentId);
        if (item != null) {
            ViewerStarter.startViewer(activity, item, bundle, activity.databaseManager, activity.purchaseManager5);
        }
        activity.skipPersist = true;
        activity.finish();
    }

    /**
     * Start-of-file notices use code 12, finish-of-file 11 and downloaded 7; sendDownloadMessage
     * drops a duplicate only when the same info instance is still queued.
     */
    static void notifyDownloadStart(ReaderActivity activity, String contentId, String fileName) {
        activity.sendDownloadMessage(12,
                createDownloadingInfo(contentId, fileName,
                        ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE));
    }

    /**
     * At most one purchase dialog is open at a time: nothing happens while either one is showing.
     * Each dialog is created on first use and then reused, so its contentId and flag stay those of
     * the first call. Memory, null, resource and inflation failures all go to handleOutOfMemory.
     */
    static void showContentBuyDialog(ReaderActivity activity, String contentId, boolean flag, boolean primary) {
        if ((activity.contentBuyDialog == null || !activity.contentBuyDialog.isDialogShowing())
                && (activity.secondContentBuyDialog == null || !activity.secondContentBuyDialog.isDialogShowing())) {
            try {
                if (primary) {
                    if (activity.contentBuyDialog == null) {
                        activity.contentBuyDialog = new ContentBuyDlg(activity, contentId, flag, activity.purchaseManager5,
                                activity.downloadManager, activity.downloadServiceManager, activity.fileManager,
                                activity.databaseManager, activity.syncManager, activity.networkConnection,
                                activity.contentBuyRequest, primary);
                    }
                    activity.contentBuyDialog.show();
                } else {
                    if (activity.secondContentBuyDialog == null) {
                        activity.secondContentBuyDialog = new ContentBuyDlg(activity, contentId, flag,
                                activity.purchaseManager5, activity.downloadManager, activity.downloadServiceManager,
                                activity.fileManager, activity.databaseManager, activity.syncManager,
                                activity.networkConnection, activity.contentBuyRequest, primary);
                    }
                    activity.secondContentBuyDialog.show();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                activity.handleOutOfMemory();
            } catch (NullPointerException e) {
                e.printStackTrace();
                activity.handleOutOfMemory();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                activity.handleOutOfMemory();
            } catch (InflateException e) {
                e.printStackTrace();
                activity.handleOutOfMemory();
            }
        }
    }

    static void startReadAloud(ReaderActivity activity, boolean resume) {
        activity.startReadAloud(resume);
    }

    /**
     * Acts only for PDFs with a known online item: sets the item's PDF_SETTINGS tag to the
     * no_cover string and, when sendMessage is true, queues code 10 on the UI handler. openBook
     * calls it with false, updatePdfSettingsTag with true.
     */
    private void setPdfSettingsTag(boolean sendMessage) {
        if (ViewerUtil.isPdf()) {
            BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
            if (bookInfo != null) {
                MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(bookInfo.contentId);
                if (item != null) {
                    item.setTag(SLIM_CONFIG$TagGroupType.PDF_SETTINGS, getResources().getString(R.string.no_cover));
                    ContentOperatorProxy proxy = pageView.contentOperator;
                    if (sendMessage) {
                        uiHandler.sendEmptyMessage(10);
                    }
                }
            }
        }
    }

    /**
     * Result codes such as those of ensureFileCopied use 0 for success and negative values for
     * failures.
     */
    static boolean isSucceeded(int result) {
        return result == 0;
    }

    /**
     * True only for the four DETECT actions; an empty action gives false, and the intent must
     * carry a non-null action.
     */
    public static boolean isContentActionIntent(Intent intent) {
        boolean result = false;
        String action = intent.getAction();
        if (action.length() != 0) {
            if (action.equals(ACTION_DETECT_EMPTY_SPACE)) {
                result = true;
            } else if (action.equals(ACTION_DETECT_BAD_CONTENT)) {
                result = true;
            } else if (action.equals(ACTION_DETECT_NO_SUCH_FILE)) {
                result = true;
            } else if (action.equals(ACTION_DETECT_UNCERTAIN_ERROR)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Order of preference: an http or "page:" URL through openUri, then an in-book anchor, then a
     * page number, where Integer.MIN_VALUE means no page. A null target, or one with none of
     * these, returns false.
     */
    private boolean followLinkTarget(LinkTarget linkTarget) {
        boolean followed = false;
        if (linkTarget != null) {
            if (linkTarget.url != null) {
                followed = openUri(linkTarget.url);
            } else if (linkTarget.anchor != null) {
                pageView.jumpTo(linkTarget.anchor);
                followed = true;
            } else if (linkTarget.page != Integer.MIN_VALUE) {
                pageView.jumpToPage(linkTarget.page);
                followed = true;
            }
        }
        return followed;
    }

    /**
     * A bookmark whose page is -1 has lost its location; onPause tries to rebuild it from the
     * current pagination.
     */
    private static boolean isBrokenBookmark(BookMarkListItem bookmark) {
        return bookmark.page == -1;
    }

    /**
     * The tap counts as handled when a link was followed, or else when the first entry of the page
     * view's hit test at the tap point is positive.
     */
    static boolean handleTapLink(ReaderActivity activity, MotionEvent event, LinkTarget linkTarget) {
        return activity.followLinkTarget(linkTarget) || activity.pageView.hitTest(event.getX(), event.getY())[0] > 0;
    }

    static boolean followLinkTarget(ReaderActivity activity, LinkTarget linkTarget) {
        return activity.followLinkTarget(linkTarget);
    }

    /**
     * Returns false only when the animator has no current view. If the main menu is up, pending
     * hides are cancelled; otherwise one is queued for 5000 ms. In both cases hideMenuTask is also
     * posted to run at once, and the seek bar is refreshed.
     */
    static boolean toggleMenu(ReaderActivity activity) {
        View currentView = activity.contentFlipper.getCurrentView();
        boolean toggled;
        if (currentView == null) {
            toggled = false;
        } else {
            if (currentView.getId() == R.id.reader_mainmenu) {
                activity.hideDelayHandler.removeCallbacks(activity.hideMenuTask);
            } else {
                activity.hideDelayHandler.postDelayed(activity.hideMenuTask, 5000L);
            }
            activity.hideDelayHandler.post(activity.hideMenuTask);
            activity.updateSeekBar();
            toggled = true;
        }
        return toggled;
    }

    /**
     * Like the other one-line static helpers here, it writes one field and returns the value it
     * wrote.
     */
    static CancellableThread clearTapThread(ReaderActivity activity) {
        activity.tapThread = null;
        return null;
    }

    static boolean setDestroyed(ReaderActivity activity) {
        activity.destroyed = true;
        return true;
    }

    static PageSwitcherDialogInterface clearPageSwitcherDialog(ReaderActivity activity) {
        activity.pageSwitcherDialog = null;
        return null;
    }

    static boolean clearFirstPass(ReaderActivity activity) {
        activity.firstPassDone = false;
        return false;
    }

    static void updatePageIndicator(ReaderActivity activity, int page) {
        activity.updatePageIndicator(page);
    }

    /**
     * Switches the highlight to FILL_AND_STROKE, which clearHighlightIfNotFilled leaves in place,
     * shows the progress dialog and opens the link 100 ms later on the UI handler. The view's
     * highlightPaint must already exist, as highlightAt creates it.
     */
    static void highlightLinkAndOpen(ReaderActivity activity, LinkTarget linkTarget) {
        Paint paint = activity.pageView.highlightPaint;
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        activity.pageView.setHighlightPaint(paint);
        long uptimeMillis = SystemClock.uptimeMillis();
        activity.progressDialogManager.show();
        activity.uiHandler.postAtTime(new ReaderActivity$LinkHighlightTask(activity, linkTarget), uptimeMillis + 100L);
    }

    static void requestFileDownload(ReaderActivity activity, String fileName) {
        activity.requestFileDownload(fileName);
    }

    static void notifyDownloadFinish(ReaderActivity activity, String contentId, String fileName) {
        activity.sendDownloadMessage(11,
                createDownloadingInfo(contentId, fileName,
                        ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE));
    }

    /**
     * Queues one download request per file name on the UI handler. hasMessages matches obj by
     * reference, so a request is skipped only if that same String instance is still waiting.
     */
    private void requestFileDownload(String fileName) {
        if (!uiHandler.hasMessages(17, fileName)) {
            Message message = new Message();
            message.what = 17;
            message.obj = fileName;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Without the read-aloud handler nothing is queued. A queued task not yet run is dropped
     * first. A fresh start (resume false) stops speech and clears restorePos; the new task gets
     * the page view's current position range. When resuming, autoSpeak is cleared after the task
     * is posted.
     */
    private void startReadAloud(boolean resume) {
        if (backgroundHandler != null) {
            if (backgroundTask != null) {
                backgroundHandler.removeCallbacks(backgroundTask);
            }
            if (!resume) {
                stopReadAloud();
                restorePos = -1;
            }
            int[] range = pageView.getCurrentPositions();
            backgroundTask = new ReaderActivity$ReadAloudTask(this, range, resume);
            backgroundHandler.post(backgroundTask);
        }
        if (resume) {
            autoSpeak = false;
        }
    }

    /**
     * True for the ten setting keys listed, which change text layout or page arrangement; any
     * other key gives false.
     */
    static boolean isReflowSettingKey(int key) {
        boolean result = false;
        switch (key) {
            case R.string.setting_key_background:
            case R.string.setting_key_binding:
            case R.string.setting_key_doublespread:
            case R.string.setting_key_font:
            case R.string.setting_key_fontcolor_and_backgroundcolor:
            case R.string.setting_key_fontsize:
            case R.string.setting_key_fontsize_percent:
            case R.string.setting_key_line_space:
            case R.string.setting_key_rubi_size:
            case R.string.setting_key_text_direction:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Saves only when a book is open and not loading; otherwise nothing is written and true is
     * returned. false comes back only when there is no PageNoManager, which makes onPause skip
     * forcePause and the config save. EPUBs store page, position string and reading state; PDFs
     * only the target page in ex1; Aozora books the box position of the page.
     */
    private boolean saveResumePosition(BookInfo bookInfo) {
        String position = null;
        boolean result = true;
        if (bookInfo != null) {
            Book book = pageView.contentOperator.book;
            if (book != null && !pageView.isLoading()) {
                int page = pageView.contentOperator.targetPage;
                PageNoManager pageNoManager = pageView.contentOperator.pageNoManager;
                if (pageNoManager == null) {
                    result = false;
                } else {
                    int[] positions = {-1, -1, -1};
                    if (bookInfo.isEpub()) {
                        // The EPUB page is stored one-based: target page 12 with first page 10
                        // gives lastPage 3. totalPages stays 0 until pagination completes.
                        bookInfo.lastPage = page - pageNoManager.getFirstPageNo() + 1;
                        bookInfo.position = pageView.getPosition((PointF) null);
                        bookInfo.totalPages = pageNoManager.isAllFinalized() ? pageNoManager.getPageCount() : 0;
                        position = (String) bookInfo.position;
                        bookInfo.setReadingState(((BookEPUB) book).getReadingState());
                    } else if (ViewerUtil.isPdf()) {
                        positions[0] = page;
                    } else {
                        positions = (int[]) ((BookAozora) book).boxPosition(page);
                    }
                    // Resume data carries the target page, three extra ints (-1 where a format has
                    // none) and the EPUB position string, which stays null for other formats.
                    MGDatabaseManager$ResumePageData data = new MGDatabaseManager$ResumePageData(page, positions[0],
                            positions[1], positions[2], position);
                    ViewerUtil.saveResumePageData(databaseManager, isLookInside, bookInfo.contentId, data);
                    // Finished reading is recorded only for a full, non-preview read with
                    // closingAfterPause set.
                    databaseManager.saveFinishReading(bookInfo.contentId, !isLookInside && closingAfterPause);
                }
            }
        }
        return result;
    }

    static boolean saveResumePosition(ReaderActivity activity, BookInfo bookInfo) {
        return activity.saveResumePosition(bookInfo);
    }

    /**
     * Shows a one-based page and the total: first page 10, page 12 and 40 pages show 3 of 40. A
     * negative count is shown as 0. A PageNoManager must exist.
     */
    private void updatePageIndicator(int page) {
        PageNoManager pageNoManager = pageView.contentOperator.pageNoManager;
        int current = page - pageNoManager.getFirstPageNo() + 1;
        int max = Math.max(0, pageNoManager.getPageCount());
        try {
            indicatorView = ViewMenuUtils.createSeekThumb(context, current, max, pageSeekBar, indicatorView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            handleOutOfMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
            handleOutOfMemory();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            handleOutOfMemory();
        } catch (InflateException e) {
            e.printStackTrace();
            handleOutOfMemory();
        }
    }

    /**
     * Runs when loading takes too long. Streamed comic EPUBs that are viewable only stop
     * auto-hiding; otherwise, for status 0 or -1, the loading broadcast is sent and one progress
     * dialog is shown, worded as a boot message while auto-hiding is still allowed. Other statuses
     * show nothing.
     */
    static void onHandleLoadingTimeout(ReaderActivity activity) {
        if (activity.context != null) {
            activity.loadingTimedOut = true;
            BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
            if (bookInfo == null) {
                Log.e("PUBLIS", "ReaderActivity:onHandleLoadingTimeout() bookInfo is null");
                activity.finish();
            } else if (ViewerUtil.isComicEpub() && activity.viewable) {
                activity.autoHideAllowed = false;
            } else {
                int status = bookInfo.getStatusCode();
                if (status == 0 || status == -1) {
                    Intent intent = new Intent(ACTION_SHOW_LOADING_DIALOG);
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                    if (activity.loadingDialogManager == null) {
                        String message = activity.autoHideAllowed ? activity.getString(R.string.MSG_DURING_BOOT)
                                : activity.getString(R.string.MSG_LOADING);
                        activity.loadingDialogManager = new MGDialogManager(activity.context);
                        try {
                            activity.loadingDialogManager.showProgressDialog(null, message, false);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            activity.handleOutOfMemory();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            activity.handleOutOfMemory();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            activity.handleOutOfMemory();
                        } catch (InflateException e) {
                            e.printStackTrace();
                            activity.handleOutOfMemory();
                        }
                    }
                }
            }
        }
    }

    static void postReadAloudPage(ReaderActivity activity, int page) {
        activity.uiHandler.post(new ReaderActivity$ReadAloudPageTask(activity, page));
    }

    static void notifyDownloaded(ReaderActivity activity, String contentId, String fileName) {
        activity.sendDownloadMessage(7, createDownloadingInfo(contentId, fileName,
                ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED));
    }

    /**
     * Builds a Book for the file mode and resume position. An empty or null path, or an
     * unsupported mode, finishes the activity and returns false. Reflow EPUB goes through
     * createReflowBook, every fixed-layout, per-file-encrypted and EPUB3 mode through
     * createFixedLayoutBook, and Aozora, Mojimono and plain text through BookAozora.
     */
    private boolean openBook(BookInfo bookInfo) {
        Book book = null;
        if (ViewerUtil.isPdf()) {
            bookInfo.setDecryptedPath(pdfTmpPath);
        }
        bookInfo.downloadTargetListener = downloadTargetListener;
        bookInfo.contentCheckUtil = contentCheckUtil;
        String path = bookInfo.getFilePath();
        if (path != null && path.length() != 0) {
            switch (bookInfo.fileMode) {
                case FILEMODE_EPUB:
                    book = bookInfo.createReflowBook(this);
                    break;
                case FILEMODE_EPUB_FIXEDLAYOUT:
                case FILEMODE_EPUB_OMF:
                case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
                    book = bookInfo.createFixedLayoutBook(this);
                    break;
                case FILEMODE_EPUB_EACH_ENC:
                    book = bookInfo.createFixedLayoutBook(this);
                    break;
                case FILEMODE_EPUB3:
                    book = bookInfo.createFixedLayoutBook(this);
                    break;
                case FILEMODE_AOZORA:
                case FILEMODE_MOJIMONO:
                case FILEMODE_TEXT:
                    book = new BookAozora(this, path);
                    break;
                case FILEMODE_HTML:
                    book = new BookWebView(this, path);
                    break;
                case FILEMODE_IMG:
                    book = new BookImage(path);
                    break;
                case FILEMODE_PDF:
                    book = new BookPdf(this, path);
                    break;
                default:
                    com.talbeza.android.nfbookreader.Log.error("Unsupported file type.");
                    break;
            }
        } else {
            book = null;
        }
        boolean opened;
        if (book == null) {
            finish();
            opened = false;
        } else {
            MGDatabaseManager$ResumePageData data = ViewerUtil.getResumePageData(databaseManager, isLookInside,
                    bookInfo.contentId);
            // EPUB position: START_POS wins once when it is positive, and START_POS 5 gives
            // position 4 since it counts from one; otherwise the saved pageRef is used.
            if (bookInfo.isEpub()) {
                Serializable position;
                if (startPosValue > 0) {
                    position = startPosValue - 1;
                    startPosValue = -1;
                } else {
                    position = data.pageRef;
                }
                bookInfo.position = position;
                String readingState = bookInfo.getReadingState();
                if (readingState != null) {
                    ((BookEPUB) book).setReadingState(readingState);
                }
                // Streamed comic EPUBs and per-file-encrypted EPUBs get a loading image, start
                // streaming, listen for network changes and get the single download executor that
                // forcePause later shuts down.
                if (ViewerUtil.isComicEpub() || bookInfo.fileMode == BookInfo$FileMode.FILEMODE_EPUB_EACH_ENC) {
                    if (bookInfo.fileMode == BookInfo$FileMode.FILEMODE_EPUB_OMF) {
                        AbstractBookEPUB epub = (BookEPUB) book;
                        int color = context.getResources().getColor(R.color.viewer_omf_background_color);
                        // An existing background style is removed and styles reapplied before the
                        // OMF colour is set, so two background rules never stack; a colour of 0
                        // leaves no rule at all.
                        if (epub.backgroundColor != 0) {
                            epub.extraStyles.remove("-acs-backgroundcolor");
                            epub.applyStyles();
                        }
                        epub.backgroundColor = color;
                        if (color != 0) {
                            String style = "*:not(rt):not(.-acs-highlight) {background-color: "
                                    + Utils.toCssColor(epub.backgroundColor) + " !important;} ";
                            epub.extraStyles.put("-acs-backgroundcolor", style);
                            epub.applyStyles();
                        }
                    }
                    pageView.setLoadingImage(context.getResources().getDrawable(R.drawable.reader_loading_image));
                    pageView.setLoadingImageBackgroundColor(context.getResources().getColor(R.color.viewer_epub_loading_image_background));
                    ((BookEPUB) book).startStreaming();
                    networkConnection.addObserver(networkObserver);
                    executor = Executors.newSingleThreadExecutor(new ReaderActivity$HttpGetThreadFactory(this));
                }
            } else if (ViewerUtil.isPdf()) {
                // PDFs resume at the page stored in ex1. Other formats restore a three-int
                // position only when ex1 is set and either ex2 is set or ex3 is positive.
                bookInfo.position = data.ex1;
            } else if (data.ex1 >= 0 && (data.ex2 >= 0 || data.ex3 > 0)) {
                bookInfo.position = new int[]{data.ex1, data.ex2, data.ex3};
            }
            databaseManager.saveShelfDate(bookInfo.contentId, "LAST_OPEN_DATE", new java.util.Date());
            // A preview licensed by last page or page is cut to lastPageEnd - lastPageStart + 1
            // pages, e.g. range 3 to 7 gives 5.
            if (isLookInside && bookInfo.isEpub()) {
                switch (licensePermission) {
                    case epub_last_page:
                    case page:
                        ((BookEPUB) book).previewPageCount = lastPageEnd - lastPageStart + 1;
                        break;
                    default:
                        break;
                }
            }
            // Contents are set only on the first open after creation or forcePause, and only when
            // firstLoad allows it.
            if (needsFirstContent && firstLoad) {
                pageView.setContents(book, bookInfo.position);
                needsFirstContent = false;
            }
            // The wake lock is dropped once a book is open, even if read-aloud had taken it
            // before.
            releaseWakeLock();
            setPdfSettingsTag(false);
            opened = true;
        }
        return opened;
    }

    static boolean openBook(ReaderActivity activity, BookInfo bookInfo) {
        return activity.openBook(bookInfo);
    }

    /**
     * "page:N" jumps to page N (substring(5) skips the five-character prefix, so "page:42" gives
     * 42) and returns true; an unparsable number falls through to URL handling. Only the http
     * scheme is opened: other schemes, no scheme, null or empty give false.
     */
    private boolean openUri(String uriString) {
        boolean opened = true;
        if (uriString != null && uriString.length() != 0) {
            if (uriString.startsWith("page:")) {
                try {
                    int page = Integer.parseInt(uriString.substring(5));
                    pageView.jumpToPage(page);
                    return opened;
                } catch (NumberFormatException e) {
                }
            }
            Uri uri = Uri.parse(uriString);
            if (uri.getScheme() == null) {
                opened = false;
            } else if (!uri.getScheme().contentEquals("http")) {
                opened = false;
            } else {
                // URIs for which ReaderUtils.isComAccessBrowser is false ask for confirmation
                // first, and when no dialog can be shown the confirmation counts as given; the
                // others go straight to BrowserStarter with useExtInterface set and orientation
                // -1.
                if (!ReaderUtils.isComAccessBrowser(uri)) {
                    MGDialogManager$TwinBtnAlertDlgListenerWithCancel listener = new ReaderActivity$OpenUriDialogListener(this, uri);
                    String message = String.format(context.getString(R.string.reader_move_other_confirm), context.getString(R.string.reader_move_other_confirm_browser));
                    if (MGDialogManager.showTwinButtonAlertDialogWithCancel(context, message, context.getString(R.string.reader_ok),
                            context.getString(R.string.reader_cancel), true, listener) == null) {
                        listener.onResult(true);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("useExtInterface", true);
                    bundle.putInt("screenOrientation", -1);
                    try {
                        BrowserStarter.startBrowser(context, uri.toString(), bundle);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        handleOutOfMemory();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        handleOutOfMemory();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        handleOutOfMemory();
                    } catch (InflateException e) {
                        e.printStackTrace();
                        handleOutOfMemory();
                    }
                }
                // After either route, an EPUB dismisses the DRAWING_CURRENT progress dialog; a
                // missing BookInfo returns false although the browser step has already run.
                BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
                if (bookInfo == null) {
                    Log.e("PUBLIS", "ReaderActivity:openUri() bookInfo is null");
                    opened = false;
                } else if (progressDialogManager != null && bookInfo.isEpub()) {
                    progressDialogManager.dismiss(ProgressDialogManager$Situation.DRAWING_CURRENT);
                }
            }
        } else {
            opened = false;
        }
        return opened;
    }

    static int ensureFileCopied(ReaderActivity activity, String path) {
        return activity.ensureFileCopied(path);
    }

    /**
     * Receivers built from this filter also get SCREEN_ON besides the seven app actions.
     */
    public static final IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_LOADING_DIALOG);
        filter.addAction(ACTION_DISMISS_LOADING_DIALOG);
        filter.addAction(ACTION_CLOSE_ACTIVITY);
        filter.addAction(ACTION_DETECT_EMPTY_SPACE);
        filter.addAction(ACTION_DETECT_BAD_CONTENT);
        filter.addAction(ACTION_DETECT_NO_SUCH_FILE);
        filter.addAction(ACTION_DETECT_UNCERTAIN_ERROR);
        filter.addAction("android.intent.action.SCREEN_ON");
        return filter;
    }

    /**
     * Ignored while the page view is still loading. Otherwise it cancels pending code 2, then
     * closes the loading dialog, or, when the book is not yet viewable, queues code 19 for 2000 ms
     * later unless one is already pending.
     */
    static void onFirstPageDrawn(ReaderActivity activity) {
        if (!activity.pageView.isLoading()) {
            activity.uiHandler.removeMessages(2);
            if (activity.viewable) {
                activity.dismissLoadingDialog();
            } else if (!activity.uiHandler.hasMessages(19)) {
                activity.uiHandler.sendEmptyMessageDelayed(19, 2000L);
            }
            if (activity.loadingTimedOut) {
                activity.scheduleHideMenu();
                activity.loadingTimedOut = false;
            }
            boolean isComicEpub = ViewerUtil.isComicEpub();
            boolean isPdf = ViewerUtil.isPdf();
            // The tap-area hint is shown once per kind of book: the novel or comic key is set to
            // false after the first showing, and previews never show it.
            Config config = Config.getInstance();
            boolean showIndicator = !isComicEpub && !isPdf
                    ? config.getBoolean("novel_show_tap_page_move_area_indicator", true)
                    : config.getBoolean("comic_show_tap_page_move_area_indicator", true);
            if (!activity.isLookInside && showIndicator) {
                if (activity.tapAreaIndicator == null) {
                    if (activity.isPageScrollable()) {
                        activity.tapAreaIndicator = new TapAreaIndicator(activity, true);
                    } else {
                        activity.tapAreaIndicator = new TapAreaIndicator(activity, false);
                    }
                }
                activity.tapAreaIndicator.show(activity.context);
                if (!isComicEpub && !isPdf) {
                    config.putValue("novel_show_tap_page_move_area_indicator", Boolean.valueOf(false));
                } else {
                    config.putValue("comic_show_tap_page_move_area_indicator", Boolean.valueOf(false));
                }
            }
        }
    }

    /**
     * Reports a download failure for one file through the shared error dialog, using a
     * downloaded-type notice.
     */
    static void showDownloadError(ReaderActivity activity, String contentId, String fileName) {
        ObserverNotificationInfo$DownloadingInfo info = createDownloadingInfo(contentId, fileName,
                ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED);
        MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(contentId);
        activity.downloadErrDialogUtils.notifyDownloadError(activity.context, info, item);
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Closes the dialog only if one is tracked, resetting any zoom and, once a book is open,
     * ending auto-hide; the dismiss broadcast goes out either way so other receivers close theirs
     * too.
     */
    final void dismissLoadingDialog() {
        if (loadingDialogManager != null) {
            loadingDialogManager.dismissProgressDialog();
            loadingDialogManager = null;
            if (pageView.getZoomScale() != 1.0F) {
                pageView.setScale(1.0F);
            }
            if (hasBook()) {
                autoHideAllowed = false;
            }
        }
        Intent intent = new Intent(ACTION_DISMISS_LOADING_DIALOG);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Non-EPUB books with custom colours use colorback forced opaque, so 0x00FFEECC becomes
     * 0xFFFFEECC; other text books get opaque white (-1), and comic EPUBs and PDFs opaque black.
     */
    final void updatePageDefaultColor() {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        if (null == bookInfo) {
            Log.e("PUBLIS", "ReaderActivity:updatePageViewDefaultColor() bookInfo is null");
        } else if (!bookInfo.isEpub() && !Config.getInstance().getBoolean("usedefaultcolor", true)) {
            pageView.setDefaultColor(((Integer) Config.getInstance().getObject("colorback", Integer.valueOf(-1))).intValue()
                    | 0xff000000);
        } else if (!ViewerUtil.isComicEpub() && !ViewerUtil.isPdf()) {
            pageView.setDefaultColor(-1);
        } else {
            pageView.setDefaultColor(-16777216);
        }
    }

    /**
     * Any non-zero double-spread preference turns synthetic spreads on; 0 turns them off.
     */
    final void updateSyntheticSpread() {
        boolean value = ((Integer) preferenceManager.getValue(R.string.setting_key_doublespread)).intValue() != 0;
        Config.getInstance().putValue("disp_synthetic_spread", Boolean.valueOf(value));
    }

    /**
     * Labels the price button from the online item: free while downloading with status "0",
     * already bought while downloading otherwise, yen for sort code 0, and US dollars for sort
     * code 1 where the status holds cents ("250" gives 2.5). The status must parse as an int in
     * both price cases.
     */
    final void setupDownloadButton() {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        if (bookInfo != null) {
            progressButton = (Button) findViewById(R.id.reader_price);
            progressButton.setVisibility(View.VISIBLE);
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(bookInfo.contentId);
            if (item != null) {
                if (item.isContentsDownloading() && item.getStatusCode().equals("0")) {
                    progressButton.setText(getString(R.string.MGV_BOOKSELECT_FREE_LABEL));
                } else if (item.isContentsDownloading()) {
                    progressButton.setText(getString(R.string.MGV_ALREADY_BOUGHT));
                } else if (item.getSortCode() == 0) {
                    int value = Integer.valueOf(item.getStatusCode());
                    progressButton.setText(String.format(getString(R.string.price_format_JPY), Integer.valueOf(value)));
                } else if (1 == item.getSortCode()) {
                    Float value = Integer.valueOf(item.getStatusCode()).intValue() / 100.0F;
                    progressButton.setText(String.format(getString(R.string.MGV_BOOKLIST_LABEL_FORMAT_PRICE_USD), value));
                } else {
                    progressButton.setText("***");
                }
            }
            progressButton.setOnClickListener(new ReaderActivity$DownloadButtonClickListener(this, bookInfo));
        }
    }

    /**
     * Closes the open book and drops per-open resources: speech, its receiver, the download
     * executor, queued URIs and the network observer. Returns true at once when resumeNeeded is
     * clear. When finishing, it also clears the shared BookInfo and, for a preview whose item
     * passes matchesStatusFlags(24), requests the full download.
     */
    final boolean forcePause() {
        boolean result;
        if (!resumeNeeded) {
            result = true;
        } else {
            uiHandler.removeMessages(19);
            if (ttsManager != null) {
                stopReadAloud();
                ttsManager = null;
                readAloudActive = false;
                releaseWakeLock();
            }
            if (stateReceiver != null) {
                unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            synchronized (pendingUris) {
                pendingUris.clear();
            }
            networkConnection.deleteObserver(networkObserver);
            Book book = pageView.contentOperator.book;
            BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
            if (bookInfo == null) {
                Log.e("PUBLIS", "ReaderActivity:onForcePause() bookInfo is null");
                finish();
                result = false;
            } else {
                resumed = false;
                // Rendering stops before content is released and the book closed;
                // needsFirstContent is set again only when close succeeds.
                pageView.stopRendering();
                bookInfo.releaseContent();
                if (book != null) {
                    try {
                        book.close();
                        needsFirstContent = true;
                        pageView.setContents(null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (isFinishing()) {
                    BookInfo.clearInstance();
                    dismissLoadingDialog();
                    MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(bookInfo.contentId);
                    if (isLookInside && item != null && item.matchesStatusFlags(24)) {
                        downloadManager.requestDownload(bookInfo.contentId, true);
                    }
                }
                // Fixed-layout, text fixed-layout and EPUB3 modes become not viewable, so touches
                // are consumed until setViewable runs.
                switch (bookInfo.fileMode) {
                    case FILEMODE_EPUB_FIXEDLAYOUT:
                    case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
                    case FILEMODE_EPUB3:
                        viewable = false;
                        break;
                    default:
                        break;
                }
                // Swapping the flags lets the next forceResume open the book again; a failing
                // config save is ignored.
                resumeNeeded = false;
                forceResumeNeeded = true;
                try {
                    Config.getInstance().save();
                } catch (Exception e) {
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Reopens content after forcePause. A status other than 0 or -1 goes to the bad-content
     * listener and returns false with the flags unchanged. Otherwise it prepares content, sends
     * code 16 to the content operator, swaps the flags, starts text-to-speech with its completion
     * receiver and opens the book.
     */
    final boolean forceResume() {
        boolean result;
        if (!forceResumeNeeded) {
            result = true;
        } else {
            BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
            if (null == bookInfo) {
                Log.e("PUBLIS", "ReaderActivity:onForceResume() bookInfo is null");
                finish();
                result = false;
            } else {
                int status = bookInfo.getStatusCode();
                if (status != 0 && status != -1) {
                    badContentListener.onBadContent();
                    result = false;
                } else {
                    bookInfo.prepareContent();
                    pageView.contentOperator.operatorHandler.send(16);
                    forceResumeNeeded = false;
                    resumeNeeded = true;
                    ttsManager = TextToSpeechManager.getInstance();
                    ttsManager.init(this);
                    // This receiver is unregistered in forcePause, so each successful open
                    // registers exactly one.
                    stateReceiver = new ReaderActivity$OtherAppReceiver(this);
                    registerReceiver(stateReceiver, new IntentFilter("com.talbeza.android.sh_bleachTextToSpeechManager.ACTION_SPEAK_COMPLETED"), Context.RECEIVER_NOT_EXPORTED);
                    // PDFの復号待ちの間は本を開かない
                    result = !firstLoad && ViewerUtil.isPdf() ? true : openBook(bookInfo);
                }
            }
        }
        return result;
    }

    /**
     * Runs garbage collection, broadcasts dismiss and close within the app and marks the
     * application busy; it calls finish only while resumed, leaving a paused activity to the close
     * broadcast's receivers.
     */
    final void handleOutOfMemory() {
        System.gc();
        Intent intent = new Intent(ACTION_DISMISS_LOADING_DIALOG);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        Intent closeIntent = new Intent(ACTION_CLOSE_ACTIVITY);
        closeIntent.setPackage(getPackageName());
        sendBroadcast(closeIntent);
        ((PBApplication) getApplication()).markBusy();
        if (!isPaused) {
            finish();
        }
    }

    /**
     * null for books that are not BookEPUB.
     */
    final BookEPUB$OMFPageViewType getOMFPageViewType() {
        Book book = pageView.contentOperator.book;
        return !(book instanceof BookEPUB) ? null : ((BookEPUB) book).paginationParams.resolvePageViewType();
    }

    /**
     * Needs a current view. With the main menu up, pending hides are cancelled; otherwise one runs
     * now. Either way a hide is queued for 5000 ms and code 4 is sent to the UI handler.
     */
    final void scheduleHideMenu() {
        if (contentFlipper.getCurrentView() != null) {
            if (isContentShown()) {
                hideDelayHandler.removeCallbacks(hideMenuTask);
            } else {
                hideDelayHandler.post(hideMenuTask);
            }
            hideDelayHandler.postDelayed(hideMenuTask, 5000L);
            uiHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Only while the main menu is up: cancels queued hides and posts one to run at once.
     */
    final void rescheduleHideMenu() {
        if (isContentShown()) {
            hideDelayHandler.removeCallbacks(hideMenuTask);
            hideDelayHandler.post(hideMenuTask);
        }
    }

    /**
     * Curl and slide are the animated page turns; onReadAloudDone uses this to decide whether its
     * page move is animated.
     */
    final boolean isCurlOrSlide() {
        PageView$AnimationType animationType = pageView.animationType;
        boolean result;
        switch (animationType) {
            case CURL:
            case SLIDE:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The seek bar is mirrored when the direction is TO_RIGHT; updateSeekBar and progressToPage
     * both rely on this.
     */
    final boolean isRightToLeft() {
        return pageDirection == BookInfo$PageDirection.TO_RIGHT;
    }

    /**
     * Reapplies window and page-view settings from Config. Text books read "nobel_brightness" and
     * the chosen animation, saving an unknown animation back as slide; comics and PDFs read
     * "comic_brightness" and the static comic animation, with curl replaced by slide for
     * OMF_ADVANCED, and a speed of 250.
     */
    final void applyViewerSettings() {
        boolean isComicEpub = ViewerUtil.isComicEpub();
        boolean isPdf = ViewerUtil.isPdf();
        Config config = Config.getInstance();
        WindowUtil.setFullScreen(getWindow(), !config.getBoolean("disp_statusbar", false));
        new ReaderSettingsDlg();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        float brightness;
        int animType;
        int animSpeed;
        if (!isComicEpub && !isPdf) {
            brightness = config.getInteger("nobel_brightness", Integer.valueOf(50)).intValue();
            animType = ReaderSettingsDlg.getAnimationTypeOrdinal(ReaderSettingsDlg.getAnimationRadioId());
            if (animType == PageView$AnimationType.UNKNOWN.ordinal()) {
                animType = PageView$AnimationType.SLIDE.ordinal();
            }
            config.putValue("pageanim", Integer.valueOf(animType));
            animSpeed = config.getInteger("slideanimspeed",
                    Integer.valueOf(context.getResources().getInteger(R.integer.config_default_slide_anim_speed)));
        } else {
            brightness = config.getInteger("comic_brightness", Integer.valueOf(50)).intValue();
            int comicAnimType = StaticConfig.comicAnimationType;
            animType = comicAnimType == PageView$AnimationType.CURL.ordinal()
                    && ViewerUtil.getContentType() == BookEPUBIBunko$ContentType.OMF_ADVANCED
                    ? PageView$AnimationType.SLIDE.ordinal() : comicAnimType;
            animSpeed = 250;
        }
        // A brightness of 50 becomes 0.5, and 0 is raised to 0.01 so the window is never set to
        // zero. While the system brightness is followed (1, the default) the window attributes are
        // left alone.
        if (config.getInteger("follow_system_brightness", Integer.valueOf(1)).intValue() != 1) {
            layoutParams.screenBrightness = brightness / 100.0F;
            if (layoutParams.screenBrightness <= 0.0F) {
                layoutParams.screenBrightness = 0.01F;
            }
            getWindow().setAttributes(layoutParams);
        }
        boolean pinchEnabled = config.getBoolean("oppinch", true);
        pageView.setPinchEnabled(pinchEnabled);

        PageView$AnimationType animationType;
        // Ordinals other than none, curl and slide map to UNKNOWN.
        if (animType == PageView$AnimationType.NONE.ordinal()) {
            animationType = PageView$AnimationType.NONE;
        } else if (animType == PageView$AnimationType.CURL.ordinal()) {
            animationType = PageView$AnimationType.CURL;
        } else if (animType == PageView$AnimationType.SLIDE.ordinal()) {
            animationType = PageView$AnimationType.SLIDE;
        } else {
            animationType = PageView$AnimationType.UNKNOWN;
        }
        pageView.setAnimationType(animationType);

        // With no animation a 5% drag switches pages, otherwise 40%.
        float ratio = animationType == PageView$AnimationType.NONE ? 0.05F : 0.4F;
        pageView.setPageSwitchThresholdRatio(ratio);
        pageView.setSlideAnimationDuration(animSpeed);
        pageView.setKeepScale(config.getBoolean("disp_keep_scale", false));
    }

    /**
     * Starts the next-content check at most once per EndFunctionUtils; a later call while the task
     * exists does nothing.
     */
    final void checkNextContent() {
        EndFunctionUtils utils = this.endFunctionUtils;
        ReaderActivity$NextContentListener listener = new ReaderActivity$NextContentListener(this);
        if (utils.prepareTask == null) {
            utils.prepareTask = new EndFunctionUtils$CheckAndPrepareNextContentTask(utils, utils.activity,
                    utils.purchaseContentsManager, new EndFunctionUtils$NextContentCallback(utils, listener));
            utils.prepareTask.execute(new String[]{utils.contentId});
        }
    }

    private boolean isContentShown() {
        View currentView = contentFlipper.getCurrentView();
        return currentView != null && currentView.getId() == R.id.reader_mainmenu;
    }

    /**
     * Can be called from rendering code on any thread, so the handling is run on the UI thread.
     */
    @Override
    public final void onOutOfMemoryError() {
        runOnUiThread(new ReaderActivity$OutOfMemoryTask(this));
    }

    /**
     * Skips sending when a message with this code and the same info instance is still queued; a
     * new info object always goes through.
     */
    public final void sendDownloadMessage(int what, ObserverNotificationInfo$DownloadingInfo info) {
        if (!uiHandler.hasMessages(what, info)) {
            Message message = Message.obtain(uiHandler, what, info);
            uiHandler.sendMessage(message);
        }
    }

    public final void sendUpdateMessage() {
        uiHandler.sendEmptyMessage(3);
    }

    /**
     * While paused, loading or not viewable, every touch is consumed here and never reaches the
     * views. Otherwise a move or lift hides the tap-area hint before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled;
        if (!isPaused && pageView != null && !pageView.isLoading() && viewable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    if (tapAreaIndicator != null) {
                        tapAreaIndicator.hide();
                    }
                    break;
                default:
                    break;
            }
            handled = super.dispatchTouchEvent(event);
        } else {
            handled = true;
        }
        return handled;
    }

    public final boolean hasBook() {
        return pageView != null && pageView.contentOperator.book != null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Without a page view the answer is true; otherwise it follows whether the progression
     * direction is horizontal.
     */
    public final boolean isPageScrollable() {
        return pageView != null ? pageView.contentOperator.progressionDirection.isHorizontal() : true;
    }

    /**
     * Pagination counts as finished only when every page number is final; bookmarks, settings, the
     * index and bookmark repair wait for this.
     */
    final boolean isPaged() {
        PageNoManager pageNoManager = pageView.contentOperator.pageNoManager;
        return pageNoManager != null ? pageNoManager.isAllFinalized() : false;
    }

    /**
     * Once paged, the bar runs 0..count-1 with the current page as progress, mirrored for
     * right-to-left: 10 pages and page index 2 give 7. While analysing, the bar is disabled with
     * max 0 and the spinner shown; the visibility check means that set-up runs once per analysis.
     */
    public final void updateSeekBar() {
        int progress = 0;
        int page = pageView.contentOperator.targetPage;
        if (pageSeekBar != null) {
            PageNoManager pageNoManager = pageView.contentOperator.pageNoManager;
            if (isPaged()) {
                analyzingProgress.setVisibility(View.GONE);
                pageSeekBar.setEnabled(true);
                pageSeekBar.setMax(Math.max(0, pageNoManager.getPageCount() - 1));
                SeekBar seekBar = pageSeekBar;
                PageNoManager currentPageNoManager = pageView.contentOperator.pageNoManager;
                if (currentPageNoManager != null) {
                    progress = page - currentPageNoManager.getFirstPageNo();
                    if (isRightToLeft()) {
                        progress = pageSeekBar.getMax() - progress;
                    }
                }
                seekBar.setProgress(progress);
                updatePageIndicator(page);
            } else if (analyzingProgress.getVisibility() != View.VISIBLE) {
                analyzingProgress.setVisibility(View.VISIBLE);
                pageSeekBar.setMax(0);
                pageSeekBar.setEnabled(false);
                try {
                    indicatorView = ViewMenuUtils.createSeekThumb(context, -1, -1, pageSeekBar, indicatorView);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                } catch (InflateException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                }
            }
        }
    }

    /**
     * menuFlipper must have a current view when this is called.
     */
    public final boolean isMenuShown() {
        return menuFlipper.getCurrentView().getId() == R.id.popup_option_menu_area;
    }

    public final void hideMenuIfShown() {
        if (isMenuShown()) {
            menuFlipper.showNext();
        }
    }

    /**
     * Ignored after destruction and for a request code 0 result without data, code 0 being the one
     * the bookmark dialog is started with. Other results are handled on a new thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (!destroyed && (requestCode != 0 || intent != null)) {
            new ReaderActivity$ActivityResultThread(this, intent).start();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Sends a synthetic ACTION_CANCEL (action 3) so a gesture in progress before the change is
        // abandoned.
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 3, 1.0F, 1.0F, 0));
        if (tapAreaIndicator != null) {
            tapAreaIndicator.updateAreaSizes(context);
        }
        // For OMF_ADVANCED content the current page type is mapped to its counterpart in the other
        // orientation with the opposite single/double setting, and then applied; an unknown type
        // is logged and nothing is applied.
        if (ViewerUtil.getContentType() == BookEPUBIBunko$ContentType.OMF_ADVANCED) {
            BookEPUB$OMFPageViewType type = getOMFPageViewType();
            BookEPUB$OMFPageViewType reverseType;
            if (type == null) {
                reverseType = null;
            } else {
                switch (type) {
                    case PORTRAIT_DOUBLE:
                        reverseType = BookEPUB$OMFPageViewType.LANDSCAPE_SINGLE;
                        break;
                    case LANDSCAPE_SINGLE:
                        reverseType = BookEPUB$OMFPageViewType.PORTRAIT_DOUBLE;
                        break;
                    case PORTRAIT_SINGLE:
                        reverseType = BookEPUB$OMFPageViewType.LANDSCAPE_DOUBLE;
                        break;
                    case LANDSCAPE_DOUBLE:
                        reverseType = BookEPUB$OMFPageViewType.PORTRAIT_SINGLE;
                        break;
                    default:
                        Log.e("PUBLIS", "getReverseOMFPageType illegal value");
                        reverseType = null;
                        break;
                }
            }
            applyOmfPageViewType(reverseType);
        }
        // The page switcher is closed and speech stopped on every configuration change.
        if (pageSwitcherDialog != null) {
            pageSwitcherDialog.dismiss();
            pageSwitcherDialog = null;
        }
        if (ttsManager != null && ttsManager.ready && readAloudActive) {
            stopReadAloud();
        }
    }

    /**
     * Reads the launch extras, decides which BookInfo to use and stores it in Config, then sets up
     * fonts, colours, display keys, licence limits, listeners, observers and receivers. The book
     * is not opened here; onResume does that through forceResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader);
        context = this;
        outOfMemoryDialogHolder = new OutOfMemoryErrorDlgHolder(this);
        FrameLayout container = (FrameLayout) findViewById(R.id.reader_glarea);
        contentFlipper = (ViewAnimator) findViewById(R.id.reader_top_animator);
        sideFlipper = (ViewAnimator) findViewById(R.id.reader_bottom_animator);
        menuFlipper = (ViewAnimator) findViewById(R.id.popup_option_menu_animator);

        application = (PBApplication) getApplication();
        databaseManager = application.getDatabaseManager();
        purchaseManager5 = application.getPurchaseContentsManager();
        fileManager = application.getFileManager();
        contentsManager = application.getPurchaseContentsManager();
        downloadServiceManager = application.getDownloadServiceManager();
        downloadManager = application.getDownloadManager();
        preferenceManager = PublisPreferenceManager.getInstance();
        networkConnection = application.getNetworkConnection();
        syncManager = application.getSyncManager();
        // Registers the activity with the purchase manager; onPause removes it when finishing.
        purchaseManager5.addActivity(this);
        String did = application.getDid();

        orientationController = new ActivityOrientationController(this);

        Intent intent = getIntent();
        // Launch extras; a missing flag reads as false and a missing START_POS as -1.
        isStreaming = intent.getBooleanExtra("IsStreaming", false);
        isLookInside = intent.getBooleanExtra("isLookInside", false);
        autoHideAllowed = true;
        startIndex = intent.getStringExtra("START_INDEX");
        startPosValue = intent.getIntExtra("START_POS", -1);
        // Clears the download service's current file name before any streaming starts.
        downloadServiceManager.currentFileName = "";

        Config config = Config.getInstance();
        String contentId = intent.getStringExtra("CONTENT_ID");
        // A file of the user's own (the file browser's) is read from the file itself.
        String rawPath = intent.getStringExtra("RAW_FILE_FULLPATH");

        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        // A raw path builds BookInfo from the file; otherwise it is built from the content id and
        // the database.
        BookInfo newBookInfo = rawPath != null ? BookInfoUtils.createBookInfo(rawPath, contentId)
                : BookInfoUtils.createBookInfo(contentId, databaseManager, contentsManager);
        // The stored BookInfo is reused only for the same store content. When a fresh BookInfo can
        // be built, reuse also requires the same file mode and category; otherwise the fresh one
        // replaces it.
        if (bookInfo != null && rawPath == null && !bookInfo.rawFile && bookInfo.contentId.equals(contentId)
                && (newBookInfo == null || bookInfo.fileMode == newBookInfo.fileMode
                && bookInfo.category == newBookInfo.category)) {
            // newBookInfo is null only when nothing usable was found, which finishes the activity
            // below.
            newBookInfo = bookInfo;
        }

        if (null == newBookInfo) {
            Log.e("PUBLIS", "ReaderActivity:onCreate bookInfo is null");
            finish();
            return;
        }
        // Clears any decrypted path left from an earlier session (a raw file is its own path); for
        // PDFs, openBook sets it again.
        newBookInfo.setDecryptedPath(rawPath);
        // Every later lookup of "BookInfo" in Config returns this object until forcePause clears
        // it on finishing.
        config.putValue("BookInfo", newBookInfo);

        actionButton = (Button) findViewById(R.id.reader_btn_back_page_history);

        if (ViewerUtil.isPdf()) {
            setPageDirectionFromConfig(newBookInfo);
            // The encrypted store file is contentId/contentId.pdf.enc; the decrypted copy goes to
            // tmp/contentId_hash.pdf, the instance hash keeping copies of two viewers apart.
            pdfEncPath = MGFileManager.resolveStoragePath(
                    newBookInfo.contentId + File.separatorChar + newBookInfo.contentId + ".pdf.enc", false);
            pdfTmpPath = rawPath != null ? rawPath : MGFileManager.resolvePath(
                    "tmp/" + newBookInfo.contentId + "_" + context.hashCode() + ".pdf");

            // removeMessages before each send keeps at most one of each request queued on the
            // decrypt thread.
            if (ViewerUtil.isPdf() && pdfDecryptHandler == null && rawPath == null) {
                HandlerThread handlerThread = new HandlerThread("PdfContentsDecryptThread", 5);
                handlerThread.start();
                pdfDecryptHandler = new ReaderActivity$PdfContentsDecryptHandler(this, handlerThread.getLooper());
                pdfDecryptHandler.removeMessages(3);
                pdfDecryptHandler.sendEmptyMessage(3);
            }
            if (pdfDecryptHandler != null) {
                // The progress dialog stays up while decryption runs.
                progressDialogManager.show();
                pdfDecryptHandler.removeMessages(1);
                pdfDecryptHandler.sendEmptyMessage(1);
            }
            // With firstLoad false, forceResume does not open the PDF here; opening is left to the
            // decrypt handler (a raw PDF needs none).
            firstLoad = rawPath != null;
        }

        contentCheckUtil = new ContentCheckUtil$ContentCheckUtilForViewer(this, fileManager, purchaseManager5,
                newBookInfo.contentId);
        // The check utility's listener is set before BookInfo and EndFunctionUtils receive it.
        contentCheckUtil.listener = new ReaderActivity$ContentCheckListener(this);
        newBookInfo.purchaseManager = purchaseManager5;
        newBookInfo.fileManager = fileManager;
        newBookInfo.did = did;
        newBookInfo.licenseKey = application.getContentKey();
        BookInfo$FileMode fileMode = newBookInfo.fileMode;
        CustomConfig customConfig;
        // A per-book custom config is used only when noCustomConfig is exactly FALSE; null or TRUE
        // fall back to the shared "syscfg", created with defaults for this file mode on first use.
        if (newBookInfo != null && Boolean.FALSE.equals(newBookInfo.noCustomConfig)) {
            customConfig = newBookInfo.customConfig;
        } else {
            customConfig = (CustomConfig) config.getObject("syscfg", null);
            if (customConfig == null) {
                customConfig = new CustomConfig();
                customConfig.initDefaults(this, fileMode);
                config.putValue("syscfg", customConfig);
            }
        }

        // OMF books start as OMF_STANDARD and all others as EPUB_STANDARD.
        if (fileMode == BookInfo$FileMode.FILEMODE_EPUB_OMF) {
            config.putValue("epubcontenttype", Integer.valueOf(BookEPUBIBunko$ContentType.OMF_STANDARD.ordinal()));
        } else {
            config.putValue("epubcontenttype", Integer.valueOf(BookEPUBIBunko$ContentType.EPUB_STANDARD.ordinal()));
        }
        // checkNextContent runs its next-content task through this object.
        endFunctionUtils = new EndFunctionUtils(this,
                newBookInfo.contentId,
                purchaseManager5,
                fileManager,
                ((PBApplication) getApplication()).getDid(),
                contentCheckUtil);

        // Novels get a font name from the font-path preference for text fixed layout or from the
        // custom config otherwise, and a font size converted from the config's unit to the unit
        // for this file mode.
        if (newBookInfo.isNovel()) {
            preferenceManager.setFileMode(fileMode);
            preferenceManager.bookInfo = new WeakReference<BookInfo>(newBookInfo);
            config.putValue("fontname", fileMode == BookInfo$FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT
                    ? (String) preferenceManager.getDisplayValue(R.string.setting_key_fontpath)
                    : customConfig.fontName);
            float fontSize;
            if (newBookInfo.fileMode == BookInfo$FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT) {
                Integer prefFontSize = (Integer) preferenceManager.getDisplayValue(R.string.setting_key_fontsize);
                fontSize = FontUnit.convert(context.getResources(), customConfig.fontUnit,
                        BookInfo.fontUnitFor(newBookInfo.fileMode), prefFontSize.floatValue());
            } else {
                Resources resources = context.getResources();
                FontUnit fontUnit = BookInfo.fontUnitFor(newBookInfo.fileMode);
                fontSize = FontUnit.convert(resources, customConfig.fontUnit, fontUnit, customConfig.fontSize);
            }
            config.putValue("fontsize", Float.valueOf(fontSize));
            if (!config.getBoolean("usedefaultcolor", true)) {
                config.putValue("colorfore", Integer.valueOf(customConfig.foregroundColor));
                config.putValue("colorback", Integer.valueOf(customConfig.backgroundColor));
            }
            // Writing directionindex back stores the default 0 when the key is unset; 0 means
            // vertical text.
            config.putValue("directionindex", config.getInteger("directionindex", Integer.valueOf(0)));
            newBookInfo.vertical = config.getInteger("directionindex", Integer.valueOf(0)) == 0;
            if (newBookInfo.fileMode == BookInfo$FileMode.FILEMODE_TEXT) { // an own text turns as 文字の向き gives (PublisPreferenceManager)
                newBookInfo.pageDirection = newBookInfo.vertical ? BookInfo$PageDirection.TO_RIGHT : BookInfo$PageDirection.TO_LEFT;
            }
        }

        config.putValue("background", Integer.valueOf(customConfig.background));
        config.putValue("background_index", Integer.valueOf(customConfig.backgroundIndex));
        config.putValue("bgfile", customConfig.backgroundFile);
        // Both receivers are registered not exported, so only broadcasts from this app reach them;
        // screenReceiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talbeza.android.sh_bleach.ViewerUtil.ACTION_ONCHANGE_OTHER_APP");
        filter.addAction("com.talbeza.android.sh_bleach.ViewerUtil.ACTION_RESTART_RENDERING");
        screenReceiver = new ReaderActivity$OtherAppReceiver(this);
        registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        pageView = (PublisPageView) findViewById(R.id.reader_area);
        readAloudTextManager = new TextManagerForReadAloud();
        readAloudTextManager.pageView = pageView;
        // Read-aloud work runs on this thread; onDestroy quits its looper.
        HandlerThread readAloudThread = new HandlerThread("ReadAloudThread");
        readAloudThread.start();
        backgroundHandler = new Handler(readAloudThread.getLooper());

        // A preview needs a licence and a usable permission: index permissions must name a
        // non-empty index, epub_last_page must give a range, none needs nothing, and any other
        // type finishes the activity.
        if (isLookInside) {
            MGContentsManager$MGLicense license = purchaseManager5.loadLicense(newBookInfo.contentId,
                    MGContentsManager$LoadLicenseSortMode.NONE);
            if (license == null) {
                Log.e("PUBLIS", "ReaderActivity:onCreate license is null");
                finish();
                return;
            }
            licenseId = license.url;
            String previewId = null;
            licensePermission = ContentPermissionUtil.decidePermissionType(license);
            switch (licensePermission) {
                case epub_index:
                    previewId = ContentPermissionUtil.getPermissionEpubIndex(license);
                    if (previewId != null && previewId.length() != 0) {
                        break;
                    }
                    Log.e("PUBLIS", "ReaderActivity:onCreate nothing epub_index in license");
                    finish();
                    return;

                case index:
                    previewId = ContentPermissionUtil.getPermissionIndex(license);
                    if (previewId != null && previewId.length() != 0) {
                        break;
                    }
                    Log.e("PUBLIS", "ReaderActivity:onCreate nothing index in license");
                    finish();
                    return;

                case epub_last_page:
                    int[] lastPage = ContentPermissionUtil.getPermissionEPUBLastPage(license);
                    if (lastPage == null) {
                        Log.e("PUBLIS", "ReaderActivity:onCreate nothing epub_last_page in license");
                        finish();
                        return;
                    }
                    lastPageStart = lastPage[0];
                    lastPageEnd = lastPage[1];
                    break;

                case none:
                    break;

                default:
                    Log.e("PUBLIS", "ReaderActivity:onCreate nothing permission in license");
                    finish();
                    return;
            }
            if (previewId != null) {
                pageView.setContentsPreviewID(previewId);
            }
        }

        // Zoom may go up to 12x, and both scroll indicators fade in and out.
        pageView.setMaxClampedScale(12.0F);
        pageView.setProgressDialogManager(progressDialogManager);
        Drawable horizontalIndicator = getResources().getDrawable(R.drawable.scroll_indicator_horizontal);
        pageView.setHorizontalScrollIndicator(new FadeInFadeOutDrawable(horizontalIndicator));
        Drawable verticalIndicator = getResources().getDrawable(R.drawable.scroll_indicator_vertical);
        pageView.setVerticalScrollIndicator(new FadeInFadeOutDrawable(verticalIndicator));
        pageView.setScaleListener(new ReaderActivity$ScaleListener(this));
        pageView.setLowResolutionModeListener(new ReaderActivity$LowResolutionModeListener(this));
        pageView.setOnPageChangedListener(pageChangedListener);
        pageView.setPageChangeFailureListener(pageChangeFailureListener);
        pageView.setBadContentListener(badContentListener);

        // Comic EPUBs and PDFs get gaps between pages: white gaps and a coloured scaling frame for
        // OMF_ADVANCED, black gaps and no frame otherwise.
        if (ViewerUtil.isComicEpub() || ViewerUtil.isPdf()) {
            int interpageSpace = context.getResources().getDimensionPixelSize(R.dimen.viewer_epubcomic_interpage_space);
            pageView.setInterpageSpace(interpageSpace);
            int interpageSpaceColor;
            int scalingFrameColor;
            if (ViewerUtil.getContentType() == BookEPUBIBunko$ContentType.OMF_ADVANCED) {
                interpageSpaceColor = -1;
                scalingFrameColor = context.getResources().getColor(R.color.viewer_omf_advanced_scaling_frame_color);
            } else {
                interpageSpaceColor = -16777216;
                scalingFrameColor = 0;
            }
            pageView.setInterpageSpaceColor(interpageSpaceColor);
            pageView.setScalingFrameColor(scalingFrameColor);
        }
        BookInfo$Category category = newBookInfo.category;
        Config displayConfig = Config.getInstance();
        // Fixed-layout modes, and EPUB3 that is not a novel, hide the title, join adjoining pages
        // and draw no gutter; EPUB3 novels and all other modes show the title and keep pages
        // apart.
        switch (fileMode) {
            case FILEMODE_EPUB_FIXEDLAYOUT:
            case FILEMODE_EPUB_OMF:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
                displayConfig.putValue("disp_title", Boolean.valueOf(false));
                displayConfig.putValue("disp_adjoined", Boolean.valueOf(true));
                pageView.setGutterIsDrawn(false);
                break;

            case FILEMODE_EPUB3:
                if (category == BookInfo$Category.NOVEL) {
                    displayConfig.putValue("disp_title", Boolean.valueOf(true));
                    displayConfig.putValue("disp_adjoined", Boolean.valueOf(false));
                    break;
                }
                displayConfig.putValue("disp_title", Boolean.valueOf(false));
                displayConfig.putValue("disp_adjoined", Boolean.valueOf(true));
                pageView.setGutterIsDrawn(false);
                break;

            default:
                displayConfig.putValue("disp_title", Boolean.valueOf(true));
                displayConfig.putValue("disp_adjoined", Boolean.valueOf(false));
                break;
        }
        // A black overlay is added hidden over the reading area; the tap view is added after it,
        // so it lies above the overlay.
        overlay = new View(this);
        overlay.setBackgroundColor(Color.BLACK);
        container.addView(overlay);
        overlay.setVisibility(View.INVISIBLE);

        updatePageDefaultColor();
        updateSyntheticSpread();
        tapView = new TapView(this);
        container.addView(tapView);
        // Gesture callbacks land in this activity's onSingleTapConfirmed, onDoubleTap and
        // onScroll.
        pageView.setGestureDetector(new ReaderActivity$ReaderGestureDetector(this, context, this));
        pageView.setAnalysisListener(new ReaderActivity$AnalysisListener(this));

        // For streaming, download progress is tracked, and previews hide the bar. If checkStatus
        // returns false, the observer is dropped and a downloaded message with result 0 is sent at
        // once, the same message a completed download produces.
        if (isStreaming) {
            downloadProgress = (ProgressBar) findViewById(R.id.reader_progress_bar);
            fileDownloadObserver = new ReaderActivity$StreamingDownloadObserver(this, newBookInfo);
            downloadServiceManager.addObserver(fileDownloadObserver);
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(newBookInfo.contentId);
            if (item != null) {
                downloadProgress.setProgress(item.getDownloadProgress());
                if (isLookInside) {
                    downloadProgress.setVisibility(View.GONE);
                } else {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
                if (!item.checkStatus(new ReaderActivity$DownloadStateCallback(this))) {
                    downloadServiceManager.deleteObserver(fileDownloadObserver);
                    ObserverNotificationInfo$DownloadingInfo info = new ObserverNotificationInfo$DownloadingInfo();
                    info.contentId = newBookInfo.contentId;
                    info.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED;
                    info.progress = 100;
                    info.resultCode = 0;
                    sendDownloadMessage(7, info);
                }
            }
            contentsObserver = new ReaderActivity$ContentsObserver(this);
            purchaseManager5.addObserver(contentsObserver);
        }
        // When online updates are possible, licence and purchase observers are attached and the
        // preparing spinner is shown.
        if (purchaseManager5.canUpdateOnline()) {
            licenseProgress = (ProgressBar) findViewById(R.id.reader_prepare_progress);
            licenseProgress.setVisibility(View.VISIBLE);
            licenseObserver = new ReaderActivity$LicenseObserver(this);
            purchaseManager5.addObserver(licenseObserver);
            purchaseObserver = new ReaderActivity$PurchaseObserver(this);
            purchaseManager5.addObserver(purchaseObserver);
        }
        // While content sync runs, the sync observer is attached instead of loading bookmarks;
        // otherwise they are loaded now.
        if (syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
            syncObserver = new ReaderActivity$SyncObserver(this);
            syncManager.addObserverForType(syncObserver, SyncConfig$SyncType.CONTENT);
        } else {
            updateBookmarkList();
        }
        if (!isLookInside) {
            contentsButton = (Button) findViewById(R.id.option_menu_button);
            contentsButton.setVisibility(View.VISIBLE);
            contentsButton.setOnClickListener(new ReaderActivity$ContentsButtonClickListener(this));
        }
        // Previews either wait for the look-inside observer or, without online updates, set up the
        // price button now.
        if (isLookInside) {
            if (purchaseManager5.canUpdateOnline()) {
                lookInsideObserver = new ReaderActivity$LookInsideObserver(this);
                purchaseManager5.addObserver(lookInsideObserver);
            } else {
                setupDownloadButton();
            }
        }
        sessionObserver = new ReaderActivity$SessionObserver(this);
        resumeObserver = new ReaderActivity$ResumeObserver(this);

        ((TextView) findViewById(R.id.reader_title)).setText(newBookInfo.title);
        // hideMenuTask must exist before any menu scheduling, since onFirstPageDrawn and the key
        // handlers post it.
        hideMenuTask = new ReaderActivity$HideMenuTask(this);

        pageSeekBar = (SeekBar) findViewById(R.id.reader_seekbar);
        pageSeekBar.setOnSeekBarChangeListener(new ReaderActivity$PageSeekBarListener(this));
        analyzingProgress = (ProgressBar) findViewById(R.id.reader_seek_progress);
        startPos = -1;
        // Applies brightness, animation and zoom settings before the first page is shown.
        applyViewerSettings();
        // BookMarkDialog gets its dependencies statically; onDestroy clears them unless
        // skipPersist is set.
        BookMarkDialog.setDependencies(bookMarkRequest, newBookInfo, purchaseManager5, databaseManager, syncManager);
        SettingViewerActivity.setParentActivity(this);
        preferenceManager.addObserver(preferenceObserver);
        PublisPreferenceManager manager = preferenceManager;
        if (newBookInfo != null) {
            manager.bookInfo = new WeakReference<>(newBookInfo);
        }
    }

    /**
     * The menu is inflated only while the generator is not expanded; the reader menu type decides
     * whether contents, index or neither is visible, and the popup list receives the actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = false;
        if (menuGenerator == null) {
            menuGenerator = new ReaderMenuGenerator(this, isLookInside);
            menuGenerator.listener = new ReaderActivity$MenuCallback(this);
        }
        ReaderMenuGenerator generator = menuGenerator;
        if (!generator.expanded) {
            generator.activity.getMenuInflater().inflate(R.menu.reader, menu);
            ViewerUtil.ReaderMenuType menuType = ViewerUtil.getReaderMenuType();
            if (menuType == ViewerUtil.ReaderMenuType.CONTENTS) {
                menu.findItem(R.id.reader_contents).setVisible(true);
                menu.findItem(R.id.reader_index).setVisible(false);
            } else if (menuType == ViewerUtil.ReaderMenuType.NONE) {
                menu.findItem(R.id.reader_contents).setVisible(false);
                menu.findItem(R.id.reader_index).setVisible(false);
            } else {
                menu.findItem(R.id.reader_contents).setVisible(false);
                menu.findItem(R.id.reader_index).setVisible(true);
            }
            generator.popupMenu = (PopupOptionMenu) generator.activity.findViewById(R.id.option_menu_list);
            generator.popupMenu.setMenuActionListener(new ReaderMenuGenerator$PopupMenuListener(generator));
            created = true;
        }
        return created;
    }

    /**
     * Saves Config, tells the PDF decrypt thread to finish, sends code 17 to the content operator,
     * detaches the book and every observer and receiver added in onCreate, then stops the
     * read-aloud and decrypt loopers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Config.getInstance().save();
        } catch (Exception e) {
        }
        if (ViewerUtil.isPdf() && pdfDecryptHandler != null) {
            pdfDecryptHandler.removeMessages(2);
            pdfDecryptHandler.sendEmptyMessage(2);
            pdfDecryptHandler = null;
        }
        if (pageView != null) {
            pageView.contentOperator.operatorHandler.send(17);
            pageView.setContents(null);
        }
        if (!skipPersist) {
            BookMarkDialog.setDependencies(null, null, null, null, null);
        }
        downloadServiceManager.deleteObserver(fileDownloadObserver);
        purchaseManager5.deleteObserver(licenseObserver);
        purchaseManager5.deleteObserver(lookInsideObserver);
        purchaseManager5.deleteObserver(sessionObserver);
        purchaseManager5.deleteObserver(resumeObserver);
        purchaseManager5.deleteObserver(contentsObserver);
        purchaseManager5.deleteObserver(purchaseObserver);
        syncManager.removeObserverForType(syncObserver, SyncConfig$SyncType.CONTENT);
        SettingViewerActivity.setParentActivity(null);
        preferenceManager.deleteObserver(preferenceObserver);
        PublisPreferenceManager manager = preferenceManager;
        if (manager.bookInfo != null) {
            manager.bookInfo.clear();
        }
        manager.bookInfo = null;
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        startPos = -1;
        hideDelayHandler.removeCallbacks(hideMenuTask);
        // The looper is quit before the callback is removed; either way the queued read-aloud task
        // never runs.
        if (backgroundHandler != null) {
            backgroundHandler.getLooper().quit();
            if (backgroundTask != null) {
                backgroundHandler.removeCallbacks(backgroundTask);
            }
            backgroundTask = null;
            backgroundHandler = null;
        }
        if (pdfDecryptHandler != null) {
            pdfDecryptHandler.getLooper().quit();
            pdfDecryptHandler = null;
        }
    }

    /**
     * On an OMF EPUB a double tap toggles single and double page view in the same orientation and
     * reloads at the tapped position. Otherwise, with "opdouble" on, it zooms between 1x and 2x
     * around the tap. It always returns true.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean handled = false;
        if (pageView.contentOperator.book != null) {
            Book book = pageView.contentOperator.book;
            if (book instanceof BookEPUB) {
                BookEPUB epub = (BookEPUB) book;
                BookEPUB$OMFPageViewType omfPageViewType = epub.paginationParams.pageViewType;
                if (omfPageViewType != null) {
                    PointF point = new PointF(event.getX(), event.getY());
                    Serializable position = pageView.getPosition(point);
                    boolean portrait = omfPageViewType.portrait;
                    boolean doublePage = !omfPageViewType.doublePage;
                    epub.setPageViewType(BookEPUB$OMFPageViewType.fromFlags(portrait, doublePage));
                    pageView.setContents(epub, position);
                    BookEPUB$OMFPageViewType currentType = getOMFPageViewType();
                    applyOmfPageViewType(currentType == null ? BookEPUB$OMFPageViewType.PORTRAIT_SINGLE : currentType);
                    handled = true;
                }
            }
            if (!handled && Config.getInstance().getBoolean("opdouble", true)) {
                if (pageView.getZoomScale() != 1.0F) {
                    pageView.setScale(1.0F);
                } else {
                    pageView.setScale(2.0F, new PointF(event.getX(), event.getY()));
                }
                rescheduleHideMenu();
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back first closes the popup menu in a full read; otherwise the default handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode && !isLookInside && isMenuShown()) {
            hideMenuIfShown();
            rescheduleHideMenu();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key in a full read closes an open popup and schedules the hide, or brings up
        // the main menu, cancels its pending hide and shows the popup on top.
        if (KeyEvent.KEYCODE_MENU == keyCode && !isLookInside) {
            if (isMenuShown()) {
                hideMenuIfShown();
                scheduleHideMenu();
            } else {
                if (!isContentShown()) {
                    contentFlipper.showNext();
                    sideFlipper.showNext();
                } else {
                    hideDelayHandler.removeCallbacks(hideMenuTask);
                }
                if (!isMenuShown()) {
                    menuFlipper.showNext();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (!Config.getInstance().getBoolean("oplong", true)) {
        }
    }

    /**
     * Each route that leaves for another activity clears resumeNeeded, so onPause skips forcePause
     * and the book stays open underneath. Returning false lets normal menu processing go on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        hideMenuIfShown();
        rescheduleHideMenu();
        switch (menuItem.getItemId()) {
            case R.id.reader_tweet: {
                TwitterStarter.startTwitter(context);
                resumeNeeded = false;
                rescheduleHideMenu();
                break;
            }
            case R.id.reader_pages: {
                // The pages route needs a BookInfo in Config; PDFs get the PDF page switcher and
                // everything else the EPUB one.
                BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
                if (bookInfo.isPdf()) {
                    pageSwitcherDialog = new PdfPageSwitcherDialog(this, pageView, bookInfo);
                } else {
                    pageSwitcherDialog = new EpubPageSwitcherDialog(this, pageView, bookInfo);
                }
                pageSwitcherDialog.show();
                pageSwitcherDialog.setOnDismissListener(new ReaderActivity$PageSwitcherDismissListener(this));
                break;
            }
            case R.id.reader_bookmark: {
                // Bookmark, settings and index all need finished pagination; the toast shown for
                // all three reuses bookmark_cannot_save.
                if (!isPaged()) {
                    Toast.makeText(context, getString(R.string.bookmark_cannot_save), Toast.LENGTH_SHORT).show();
                    break;
                }
                if ((BookInfo) Config.getInstance().getObject("BookInfo", null) == null) {
                    Log.e("PUBLIS", "ReaderActivity:onOptionsItemSelected bookInfo is null");
                    break;
                }
                Intent bookmarkIntent = new Intent();
                bookmarkIntent.setPackage(getPackageName());
                bookmarkIntent.setClass(this, BookMarkDialog.class);
                try {
                    startActivityForResult(bookmarkIntent, 0);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                } catch (InflateException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                }
                resumeNeeded = false;
                break;
            }
            case R.id.reader_setting: {
                if (!isPaged()) {
                    Toast.makeText(context, getString(R.string.bookmark_cannot_save), Toast.LENGTH_SHORT).show();
                    break;
                }
                BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
                if (null == bookInfo) {
                    Log.e("PUBLIS", "ReaderActivity:onOptionsItemSelected bookInfo is null");
                    break;
                }
                Intent settingIntent = new Intent();
                settingIntent.setClass(this, SettingViewerActivity.class);
                BookInfo$FileMode fileMode = bookInfo.fileMode;
                // Settings screen: reflow and per-file-encrypted EPUB use common; fixed layout
                // uses the OMF screen for OMF_ADVANCED and the comic EPUB screen otherwise; EPUB3
                // novels use common and other EPUB3 the comic screen; PDFs their own; every other
                // mode the text screen.
                if (fileMode != BookInfo$FileMode.FILEMODE_EPUB && fileMode != BookInfo$FileMode.FILEMODE_EPUB_EACH_ENC) {
                    if (fileMode != BookInfo$FileMode.FILEMODE_EPUB_FIXEDLAYOUT
                            && fileMode != BookInfo$FileMode.FILEMODE_EPUB_OMF
                            && fileMode != BookInfo$FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT) {
                        if (fileMode == BookInfo$FileMode.FILEMODE_EPUB3) {
                            if (bookInfo.category == BookInfo$Category.NOVEL) {
                                settingIntent.putExtra("data", R.xml.setting_viewer_common);
                            } else {
                                settingIntent.putExtra("data", R.xml.setting_viewer_comic_epub);
                            }
                        } else if (ViewerUtil.isPdf()) {
                            settingIntent.putExtra("data", R.xml.setting_viewer_pdf);
                        } else {
                            settingIntent.putExtra("data", R.xml.setting_viewer_nihongo);
                        }
                    } else if (ViewerUtil.getContentType() == BookEPUBIBunko$ContentType.OMF_ADVANCED) {
                        settingIntent.putExtra("data", R.xml.setting_viewer_epub_omf);
                    } else {
                        settingIntent.putExtra("data", R.xml.setting_viewer_comic_epub);
                    }
                } else {
                    settingIntent.putExtra("data", R.xml.setting_viewer_common);
                }
                settingIntent.putExtra("asDialog", true);
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try {
                    startActivity(settingIntent);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                } catch (InflateException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                }
                resumeNeeded = false;
                rescheduleHideMenu();
                break;
            }
            case R.id.reader_rot_ctrl:
                orientationController.toggleOrientationLock();
                break;
            case R.id.reader_index:
            case R.id.reader_contents: {
                if (!isPaged()) {
                    Toast.makeText(context, getString(R.string.bookmark_cannot_save), Toast.LENGTH_SHORT).show();
                    break;
                }
                BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
                if (null == bookInfo) {
                    Log.e("PUBLIS", "ReaderActivity:onOptionsItemSelected bookInfo is null");
                    break;
                }
                IndexDialog indexDialog = new IndexDialog(context, bookInfo,
                        new ReaderActivity$IndexSelectListener(this, bookInfo), syncManager);
                indexDialog.onDoneIndexAdoptionListener = new ReaderActivity$IndexDialogCallback(this);
                try {
                    indexDialog.show();
                    break;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                } catch (InflateException e) {
                    e.printStackTrace();
                    handleOutOfMemory();
                    break;
                }
            }
            // Only with a ready engine: the first press starts reading from the current page and
            // keeps the screen awake, the next press stops both.
            case R.id.reader_texttospeech:
                if (ttsManager != null && ttsManager.ready) {
                    readAloudActive = !readAloudActive;
                    if (readAloudActive) {
                        startReadAloud(false);
                        acquireWakeLock();
                        break;
                    }
                    stopReadAloud();
                    releaseWakeLock();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Closes transient UI, marks the activity paused and cancels any tap thread. A finishing
     * activity has resumeNeeded forced true, so forcePause runs whenever the save succeeds. Broken
     * bookmarks are repaired before the resume position is saved.
     */
    @Override
    protected void onPause() {
        if (pageSwitcherDialog != null) {
            pageSwitcherDialog.dismiss();
            pageSwitcherDialog = null;
        }
        if (tapAreaIndicator != null) {
            tapAreaIndicator.hide();
            tapAreaIndicator = null;
        }
        super.onPause();
        isPaused = true;
        if (isFinishing()) {
            resumeNeeded = true;
        }
        sendUpdateMessage();
        if (tapThread != null) {
            tapThread.cancelled = true;
            tapThread = null;
        }
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        if (null == bookInfo) {
            Log.e("PUBLIS", "ReaderActivity:onCreate bookInfo is null");
            finish();
        } else {
            // 位置情報が失われたしおりを、現在の解析結果から修復する
            if (!syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
                // Repair is skipped while content sync runs and while pagination is unfinished,
                // since page positions are not yet final.
                if (!isPaged()) {
                    Log.w("PUBLIS", "ReaderActivity:requestRepairBrokenBookmark() is analyzing");
                } else {
                    BookInfo currentBookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
                    if (currentBookInfo == null) {
                        Log.e("PUBLIS", "ReaderActivity:requestRepairBrokenBookmark() bookInfo is null");
                    } else {
                        ArrayList<BookMarkListItem> bookmarks = currentBookInfo.bookmarks;
                        if (bookmarks.size() != 0) {
                            boolean noBrokenBookmark = true;
                            for (BookMarkListItem bookmark : bookmarks) {
                                noBrokenBookmark = isBrokenBookmark(bookmark) ? false : noBrokenBookmark;
                            }
                            if (!noBrokenBookmark) {
                                ArrayList<BookMarkListItem> removedList = new ArrayList<>();
                                Iterator<BookMarkListItem> iterator = bookmarks.iterator();
                                while (iterator.hasNext()) {
                                    BookMarkListItem bookmark = iterator.next();
                                    if (isBrokenBookmark(bookmark)) {
                                        boolean repaired;
                                        repair: {
                                            if (pageView.contentOperator.book == null) {
                                                repaired = false;
                                            } else {
                                                PageNoManager pageNoManager = pageView.contentOperator.pageNoManager;
                                                Book book = pageView.contentOperator.book;
                                                int page;
                                                // Aozora bookmarks are located from their three
                                                // stored ints, which must all be non-negative;
                                                // BookEPUBIBunko ones from pageRef. Other book types
                                                // cannot be repaired.
                                                if (book instanceof BookAozora) {
                                                    if (bookmark.ex1 < 0 || bookmark.ex2 < 0 || bookmark.ex3 < 0) {
                                                        repaired = false;
                                                        break repair;
                                                    }
                                                    page = ((BookAozora) book).renderer.findPosition(bookmark.ex1,
                                                            bookmark.ex2, bookmark.ex3);
                                                } else {
                                                    if (!(book instanceof BookEPUBIBunko)) {
                                                        Log.e("PUBLIS",
                                                                "ReaderActivity:tryRepairBookmarkPagePos() does not support file mode");
                                                        repaired = false;
                                                        break repair;
                                                    }
                                                    page = pageView.getPageForPosition(bookmark.pageRef);
                                                }
                                                // The page is stored as a percentage (page 12 of 5
                                                // pages starting at 10 gives 50), which also lifts
                                                // it out of the -1 broken state; bookmarks that
                                                // cannot be repaired are removed from the list.
                                                int progress = calcProgressPercent(page, pageNoManager);
                                                if (progress < -1) {
                                                    repaired = false;
                                                } else {
                                                    bookmark.page = progress;
                                                    repaired = true;
                                                }
                                            }
                                        }
                                        if (!repaired) {
                                            removedList.add(bookmark);
                                            iterator.remove();
                                        }
                                    }
                                }
                                currentBookInfo.bookmarks = bookmarks;
                            }
                        }
                    }
                }
            }
            // Nothing more happens when the save reports no PageNoManager. When closing, a
            // finishing activity also releases the page view and leaves the purchase manager; a
            // failed forcePause skips the config save.
            if (saveResumePosition(bookInfo)) {
                if (resumeNeeded) {
                    boolean paused = forcePause();
                    if (isFinishing()) {
                        pageView.setContents(null);
                        pageView.release();
                        purchaseManager5.removeActivity(this);
                        System.gc();
                    }
                    if (!paused) {
                        return;
                    }
                }
                try {
                    Config.getInstance().save();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Updates the rotation item and fills the popup list. Rotation counts as locked when the
     * requested orientation is 1, 0, 9 or 8 (portrait, landscape and their reverses). Returning
     * false keeps the system options menu from showing, so only the popup list is used.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean rotationLocked = true;
        ReaderMenuGenerator generator = menuGenerator;
        if (!generator.expanded) {
            Resources resources = generator.activity.getResources();
            MenuItem rotateItem = menu.findItem(R.id.reader_rot_ctrl);
            if (rotateItem != null) {
                int requestedOrientation = generator.activity.getRequestedOrientation();
                rotateItem.setVisible(ScreenUtils.canRotate(generator.activity));
                if (requestedOrientation != 1 && requestedOrientation != 0 && requestedOrientation != 9
                        && requestedOrientation != 8) {
                    rotationLocked = false;
                }
                rotateItem.setIcon(resources.getDrawable(R.drawable.reader_menu_rotation_lock));
                rotateItem.setTitle(resources.getString(R.string.reader_rot_lock));
            } else {
                rotationLocked = false;
            }
            if (generator.listener != null) {
                generator.listener.onPrepareMenu(menu);
            }
            generator.popupMenu.populate(menu, rotationLocked);
        }
        return false;
    }

    @Override
    protected void onResume() {
        // A finishing or destroyed activity does nothing more. Otherwise it marks itself resumed
        // and reopens the book, except while either purchase dialog has a purchase started. After
        // a successful reopen, hidden end screens return, an Aozora start index is jumped to once,
        // and a full read starts the next-content check at once offline or once resumeObserver
        // fires.
        super.onResume();
        if (isFinishing()) {
            Log.e("PUBLIS", "ReaderActivity:onResume() activity is finishing");
        } else if (!destroyed) {
            isPaused = false;
            resumeNeeded = true;
            resumed = true;
            BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
            if (null == bookInfo) {
                Log.e("PUBLIS", "ReaderActivity:onResume bookInfo is null");
                finish();
            } else if ((contentBuyDialog == null || !contentBuyDialog.purchaseStarted)
                    && (secondContentBuyDialog == null || !secondContentBuyDialog.purchaseStarted)
                    && forceResume()) {
                if (endFunction != null) {
                    endFunction.showIfHidden();
                }
                if (enquete != null) {
                    enquete.showIfHidden();
                }
                if (bookInfo.fileMode == BookInfo$FileMode.FILEMODE_AOZORA) {
                    if (startIndex != null && startIndex.length() != 0) {
                        pageView.jumpTo("aozora-index:" + startIndex);
                    }
                    startIndex = null;
                }
                if (!isLookInside && !endFunctionUtils.isPrepared) {
                    if (purchaseManager5.canUpdateOnline()) {
                        purchaseManager5.addObserver(resumeObserver);
                    } else {
                        checkNextContent();
                    }
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        // Only a two-finger move restarts the menu hide; single-finger scrolls leave it alone.
        if (event2.getAction() == MotionEvent.ACTION_MOVE && event2.getPointerCount() >= 2) {
            rescheduleHideMenu();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * Taps are consumed while paused. Otherwise any earlier tap thread is marked cancelled and a
     * new thread handles this tap with the current BookInfo.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean handled;
        if (isPaused) {
            handled = true;
        } else {
            BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
            if (null == bookInfo) {
                Log.e("PUBLIS", "ReaderActivity:onSingleTapConfirmed() bookInfo is null");
                handled = false;
            } else {
                if (tapThread != null) {
                    tapThread.cancelled = true;
                }
                tapThread = new ReaderActivity$SingleTapThread(this, event, bookInfo);
                tapThread.start();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends code 13 to the content operator unless the activity was destroyed.
        if (!destroyed && pageView != null) {
            pageView.contentOperator.operatorHandler.send(13);
        }
    }

    /**
     * Stopping pauses rendering and always ends read-aloud and releases the wake lock, whether or
     * not they were active.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pageView != null) {
            pageView.pauseRendering();
        }
        stopReadAloud();
        readAloudActive = false;
        releaseWakeLock();
    }
}
