/*
 * Runs viewer work on a Looper thread: each public scheduler stores its arguments in fields,
 * removes any queued message with the same id, and enqueues that id, usually with no delay.
 * handleMessage later reads those fields back by message id. Because the fields are overwritten on
 * every call, only the latest arguments for an id survive until dispatch. Each dispatch takes the
 * global read lock and then the surface view's state lock. It does nothing if the window is not
 * initialized or the view is closing. Cases drive the native engine through MGNativeManager,
 * request GL frames, and open video, web, map, settings, store or book screens and the
 * end-function, questionnaire and content-buy dialogs.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.common.SLIM;
import com.talbeza.android.sh_bleach.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.sh_bleach.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction;
import com.talbeza.android.sh_bleach.viewer.common.SettingViewerActivity;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$EndFunctionDlgInfo;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$Enquete;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$EnqueteDlgInfo;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig$ShowEndFunctionDialogType;

public class MgvGLSurfaceView$GLHandler extends Handler {
  /**
   * Type codes compared by openStore: modeId adds an id query, modeSearch adds a search query, and
   * any other value adds no query.
   */
  public int modeNone;
  public int modeId;
  public int modeSearch;
  boolean videoPlaying;
  /**
   * View mode for message 13; case 47 also resets it to 0 after a successful switch to view mode
   * 0.
   */
  private int pendingAction;
  /**
   * Page for message 19; values of 0 or less skip the page and panel handling, and the field
   * returns to -1 once contents info exists.
   */
  int pendingPage;
  /**
   * Kept until case 40 or 41 builds its dialog, then cleared, so a deferred case 40 can still use
   * it on retry.
   */
  EndFunction$EnqueteDlgInfo enqueteInfo;
  EndFunction$EndFunctionDlgInfo endFunctionInfo;
  /**
   * URL that case 34 opens after the user confirms; it is cleared on confirm, on cancel, or if the
   * dialog cannot be shown.
   */
  String pendingMessage;
  /**
   * Book identifier passed to openView by case 45.
   */
  String pendingLabel;
  private int pendingPageIndex;
  /**
   * Passed as openView's page argument; null opens the book with no page query.
   */
  String pendingBookId;
  /**
   * Passed by case 44 as openStore's type, so 1 and 2 select the id and search queries and -1
   * builds a store URI with no query.
   */
  int pendingEventPage;
  /**
   * startX/startY, currentX/currentY and endX/endY feed mouse events 2, 3 and 4; case 4 also
   * compares start and end to classify the flick.
   */
  int startX;
  int startY;
  int endX;
  int endY;
  int currentX;
  int currentY;
  String pendingSearchWord;
  String pendingQuery;
  private boolean pendingScrollFlag;
  private boolean pendingContentBuy;
  /**
   * Video state read by case 29; the file names are cleared after the video activity is launched.
   */
  String videoFileName;
  String subtitleFileName;
  int playMode;
  boolean inlineMode;
  /**
   * Read by case 30: webMode 0 opens the default web activity, 2 opens the mini browser, and any
   * other value asks for confirmation first.
   */
  String webUrl;
  int webMode;
  /**
   * The eight slide fields are passed unchanged to nativeSetSlideContent by case 31.
   */
  int slideTypeId;
  int slideFirstPage;
  int slideLastPage;
  boolean slideReversed;
  int slideDirection;
  int slideStartPage;
  int slideEndPage;
  int slideOffset;
  int mapId;
  /**
   * Arguments for key, scroll and scaling, mouse, video and touch messages, written by the
   * matching scheduler just before it enqueues its id.
   */
  private int keyCode;
  private int scrollAmount;
  private int mouseX;
  private int mouseY;
  private int videoX;
  private int videoY;
  private int videoWidth;
  private int videoHeight;
  private boolean centerAligned;
  private boolean controllable;
  private int touchX;
  private int touchY;
  /**
   * Set by scheduleRender and read by case 1; a later call overwrites the flag of a render that is
   * still queued.
   */
  private boolean forceRender;
  /**
   * Owning surface view; every case reaches the activity, managers and dialogs through it.
   */
  final MgvGLSurfaceView surfaceView;
  
  /**
   * Binds the handler to the given looper so that every message runs on that thread; page fields
   * start at -1 and pending strings at null to mean nothing is pending.
   */
  public MgvGLSurfaceView$GLHandler(MgvGLSurfaceView surfaceView, Looper looper) {
    super(looper);
    this.modeNone = 0;
    this.modeId = 1;
    this.modeSearch = 2;
    this.videoPlaying = false;
    this.pendingPage = -1;
    this.enqueteInfo = null;
    this.endFunctionInfo = null;
    this.pendingLabel = null;
    this.pendingPageIndex = -1;
    this.pendingBookId = null;
    this.pendingEventPage = -1;
    this.pendingSearchWord = null;
    this.pendingQuery = null;
    this.pendingScrollFlag = false;
    this.pendingContentBuy = false;
    this.surfaceView = surfaceView;
  }

  /**
   * Builds a store URI and routes it through the translator activity. For example, type modeId
   * with value "12" appends "?id=12", while type -1 appends only the bare scheme.
   */
  private void openStore(int type, String value) {
    StringBuilder builder = new StringBuilder();
    builder.append("com-access-store://");
    if (type == modeId) {
      builder.append("?id=");
      builder.append(value);
    } else if (type == modeSearch) {
      builder.append("?search=");
      builder.append(value);
    }
    Intent intent = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(surfaceView.viewerActivity, builder.toString());
    surfaceView.viewerActivity.startActivity(intent);
  }

  /**
   * Opens the URL with an implicit ACTION_VIEW intent, so the system chooses the app that handles
   * it.
   */
  private void openUrl(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    surfaceView.viewerActivity.startActivity(intent);
  }

  /**
   * Calls prepareForLeaving before building the URI so the viewer is prepared before another
   * screen opens. For example, bookId "B1" and page "5" give the book URI followed by "?page=5".
   */
  private void openView(String bookId, String page) {
    surfaceView.prepareForLeaving();
    StringBuilder builder = new StringBuilder();
    builder.append("com-access-view:///");
    builder.append(bookId);
    if (page != null) {
      builder.append("?page=");
      builder.append(page);
    }
    Intent intent = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(surfaceView.viewerActivity, builder.toString());
    surfaceView.viewerActivity.startActivity(intent);
  }
  
  /**
   * Skips the frame when displayMode is 6 unless forced. Otherwise it drops any queued render
   * message 1, because a frame is being requested now, and calls requestRender only on API level
   * Eclair or higher.
   */
  private void requestRenderFrame(boolean aForce) {
    if (!aForce && surfaceView.displayMode == 6) {
      return;
    }
    this.cancelMessage(1);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
      this.surfaceView.requestRender();
    }
  }
  
  /**
   * Both messages go through this same looper with zero delay, so the action-8 message 13 is
   * queued ahead of the render message 1 that resetPageAndRender enqueues.
   */
  public final void resetViewerState() {
    MGViewerActivity viewerActivity = this.surfaceView.viewerActivity;
    MGViewManager dialogViewManager = viewerActivity.viewManager;
    dialogViewManager.resetViews();
    viewerActivity = this.surfaceView.viewerActivity;
    MgvGLSurfaceView$GLHandler handler = viewerActivity.glSurfaceView.handler;
    handler.scheduleAction(8);
    viewerActivity = this.surfaceView.viewerActivity;
    handler = viewerActivity.glSurfaceView.handler;
    handler.resetPageAndRender();
  }

  /**
   * Removes queued messages with this id; nothing is removed if none are waiting.
   */
  public final void cancelMessage(int a_msg_id) {
    if (hasMessages(a_msg_id) == true) {
      this.removeMessages(a_msg_id);
    }
  }
  
  /**
   * Replaces any pending copy of the message with one delayed by a_time milliseconds; case 28 uses
   * it to poll every 50 ms.
   */
  public final void resendMessageDelayed(int a_msg_id, int a_time) {
    cancelMessage(a_msg_id);
    scheduleMessage(a_msg_id, a_time);
  }
  
  /**
   * Event 1 goes out as message 7 and every other value as message 8. Both share mouseX and
   * mouseY, so a second call before dispatch replaces the coordinates of a queued one.
   */
  public final void sendMouseEvent(int x, int y, int event) {
    mouseX = x;
    mouseY = y;
    if (1 == event) {
      cancelMessage(7);
      scheduleMessage(7, 0L);
    } else {
      cancelMessage(8);
      scheduleMessage(8, 0L);
    }
  }

  /**
   * Always selects inline mode and stores the native-space geometry; case 29 transforms it to
   * display coordinates only when the message runs.
   */
  public final void playVideo(int a_param_x, int a_param_y, int a_param_width, int a_param_height,
                              boolean a_centerAligned, boolean a_controllable, String a_filename) {
    videoX = a_param_x;
    videoY = a_param_y;
    videoWidth = a_param_width;
    videoHeight = a_param_height;
    this.centerAligned = a_centerAligned;
    controllable = a_controllable;
    videoFileName = a_filename;
    inlineMode = true;
    cancelMessage(29);
    scheduleMessage(29, 0L);
  }
  
  /**
   * Enqueues without removing earlier copies; the other schedulers call cancelMessage first so
   * that only one copy of each id is pending.
   */
  public final void scheduleMessage(int a_msg_id, long a_delay_msec) {
    Message msg = obtainMessage(a_msg_id);
    sendMessageDelayed(msg, a_delay_msec);
  }
  
  /**
   * Stores the force flag and coalesces renders: an earlier queued render is replaced by this one
   * with the new delay.
   */
  public final void scheduleRender(int a_render_delay_msec, boolean a_force) {
    forceRender = a_force;
    cancelMessage(1);
    scheduleMessage(1, a_render_delay_msec);
  }

  /**
   * Stores both infos for case 40, which builds the end-function dialog only when both are
   * non-null.
   */
  public final void showEndFunction(EndFunction$EndFunctionDlgInfo a_info, EndFunction$EnqueteDlgInfo a_enquete) {
    endFunctionInfo = a_info;
    enqueteInfo = a_enquete;
    cancelMessage(40);
    scheduleMessage(40, 0L);
  }
  
  public final void showAlert(String a_message) {
    pendingMessage = a_message;
    cancelMessage(34);
    scheduleMessage(34, 0L);
  }

  /**
   * The flag picks which of the two cached ContentBuyDlg instances case 50 shows.
   */
  public final void scheduleContentBuy(boolean forBookshelf) {
    pendingContentBuy = forBookshelf;
    cancelMessage(50);
    scheduleMessage(50, 0L);
  }

  /**
   * Resets the surface view's currentPage to -1 and then queues an immediate render without
   * forcing it.
   */
  public final void resetPageAndRender() {
    surfaceView.currentPage = -1;
    scheduleRender(0, false);
  }

  public final void sendKeyEvent(int key) {
    keyCode = key;
    cancelMessage(6);
    scheduleMessage(6, 0L);
  }
  
  /**
   * Shared by messages 23, 24 and 25, which pass scrollAmount to the wide-pane scaling calls.
   */
  public final void scheduleWithValue(int a_msg_id, int a_value) {
    scrollAmount = a_value;
    cancelMessage(a_msg_id);
    scheduleMessage(a_msg_id, 0L);
  }

  /**
   * The flag decides whether case 47 also moves the seek bar to the new page.
   */
  public final void schedulePageChange(int pageIndex, boolean scrollViewData) {
    pendingPageIndex = pageIndex;
    pendingScrollFlag = scrollViewData;
    cancelMessage(47);
    scheduleMessage(47, 0L);
  }
  
  public final void scheduleAction(int a_action) {
    pendingAction = a_action;
    cancelMessage(13);
    scheduleMessage(13, 0L);
  }
  
  public final void scheduleTouch(int x, int y) {
    touchX = x;
    touchY = y;
    cancelMessage(39);
    scheduleMessage(39, 0L);
  }
  
  /**
   * Locks are taken in a fixed order, the read lock then the state lock, and finally blocks
   * release them on every return path, including the early exit before the state lock is taken.
   */
  @Override
  public void handleMessage(Message msg) {
    MgvGLSurfaceView.readLock.lock();
    try {
      // Dropped messages are not re-queued; any work scheduled before initialization or during
      // closing is simply lost.
      if (surfaceView.windowInitialized.get() == false ||
          surfaceView.closing.get() == true) {
        return;
      }
      surfaceView.stateLock.lock();
      try {
      switch(msg.what) {
      case 1: { // render
        // forceRender decides whether the displayMode 6 check in requestRenderFrame is bypassed
        // for this frame.
        requestRenderFrame(forceRender);
        int page = MGNativeManager.getCurrentPage();
        // The dialog and seek bar work below runs only when the native page differs from the last
        // page seen.
        if (page != surfaceView.lastPage) {
          surfaceView.lastPage = page;
          
          // Dismisses the end-function dialog when the new page is not an end-function page, but
          // only if the dialog allows dismissal and is showing.
          if (!surfaceView.viewerActivity.pageManager.isEndFunctionPage(page, surfaceView.nativeGetDisplayMode()) &&
              null != surfaceView.endFunction && surfaceView.endFunction.canDismiss() && surfaceView.endFunction.isShowing()) {
            surfaceView.endFunction.dismissDialog();
            surfaceView.endFunction = null;
          }
          if (!surfaceView.viewerActivity.pageManager.isEnquetePage(page, surfaceView.nativeGetDisplayMode()) &&
              null != surfaceView.enquete && surfaceView.enquete.isShowing()) {
            surfaceView.enquete.dismiss();
            surfaceView.enquete = null;
          }
          // In SHOW_LAST_PAGE mode, arriving on a content-buy page opens the non-bookshelf buy
          // dialog.
          if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
            showContentBuyIfNeeded(page);
          }
          surfaceView.viewerActivity.viewManager.getViewMenu().syncSeekBar(page);
        }
        return;
      }
      case 2: {
        surfaceView.nativeSetMouseEvent(2, startX, startY);
        requestRenderFrame(false);
        return;
      }
      case 3: {
        surfaceView.nativeSetMouseEvent(3, currentX, currentY);
        requestRenderFrame(false);
        
        MGLayerView layerView = surfaceView.viewerActivity.viewManager.getLayerView();
        // Records the page after the drag move so the layer view can compare it later.
        layerView.previousPage = MGNativeManager.getCurrentPage();
        return;
      }
      case 4: {
        surfaceView.nativeSetMouseEvent(4, endX, endY);
        // The page is read after the mouse-up event is passed to the native engine, so it reflects
        // any page turn the gesture caused.
        int currentPage = MGNativeManager.getCurrentPage();
        surfaceView.viewerActivity.viewManager.getViewMenu().syncSeekBar(currentPage);
        requestRenderFrame(false);

        MGLayerView layerView = surfaceView.viewerActivity.viewManager.getLayerView();
        // flickLength is assigned only when landscapeScroll is true, because && short-circuits;
        // otherwise it stays 0 in the direction tests.
        int flickLength = 0;
        boolean showContentBuy;
        boolean landscapeScroll = layerView.activity.glSurfaceView.nativeGetDisplayMode() == 1
            && layerView.activity.viewerSettings.mUseLandscapeScroll;
        if (landscapeScroll && (flickLength = Math.abs(startX - endX)) < Math.abs(startY - endY)) { // vertical flick
          showContentBuy = false;
        } else { // horizontal flick
          ContentsInfo info = layerView.activity.purchaseManager6.getCurrentContentsInfo();
          if (info == null) {
            showContentBuy = false;
          } else if (info.pageDirection == 1 && startX - flickLength + 20 >= endX) {
            showContentBuy = false;
          } else if (info.pageDirection == 0 && flickLength + startX <= endX + 20) {
            showContentBuy = false;
          } else {
            // A flick that passes the direction test shows the dialog only when the layer view
            // reports being on the tail page.
            showContentBuy = layerView.isOnTailPage();
          }
        }
        // The result matters only in FLICK_ON_LAST_PAGE mode; showEndFunctionOnLastPage ignores it
        // otherwise.
        showEndFunctionOnLastPage(currentPage, showContentBuy);
        return;
      }
      case 6: { // key event
        // Passes the stored key code to the native layer after SLIM.getFormatFlags converts it.
        MGNativeManager.nativeSetKeyEvent(6, SLIM.getFormatFlags(keyCode));
        requestRenderFrame(false);
        return;
      }
      case 7: {
        surfaceView.nativeSetMouseEvent(7, mouseX, mouseY);
        requestRenderFrame(false);
        return;
      }
      case 8: {
        surfaceView.nativeSetMouseEvent(8, mouseX, mouseY);
        requestRenderFrame(false);
        return;
      }
      case 9: {
        requestRenderFrame(false);
        return;
      }
      case 13: { // action
        // View mode 6 first saves the resume position when contents info exists.
        if (6 == pendingAction) {
          if (surfaceView.viewerActivity.purchaseManager6.hasContentsInfo()) {
            surfaceView.saveResumePosition(MGNativeManager.getCurrentPage());
            surfaceView.viewerActivity.purchaseManager6.onResumePositionSaved();
          }

          // wait for the layer view to settle
          MGViewManager vm = surfaceView.viewerActivity.viewManager;
          MGLayerView layerView = vm.getLayerView();
          // Spins, yielding, until the layer view's loadingCount drops to zero; this thread keeps
          // both locks the whole time.
          while (layerView.loadingCount > 0) {
            Thread.yield();
          }
        } else if (10 == pendingAction) {
          // View mode 10 forces portrait orientation before the mode switch.
          surfaceView.viewerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A forced frame is requested only when setViewMode reports success.
        if (MGNativeManager.setViewMode(pendingAction)) {
          requestRenderFrame(true);
        }
        return;
      }
      case 14: { // setup contents
        surfaceView.setContents();
        return;
      }
      case 19: {
        MGViewManager viewManager = surfaceView.viewerActivity.viewManager;
        // Lays out the views at the native simple-view size, then hides the option menu popup if
        // one exists.
        viewManager.updateLayout(MGNativeManager.nativeGetSimpleViewWidth(),
                                MGNativeManager.nativeGetSimpleViewHeight());
        ViewMenu viewMenu = viewManager.viewMenu;
        // The option menu's popup (ViewerOptionMenu) closes when the view is resized.
        if (viewManager.optionMenu.popupMenu != null) {
          viewManager.optionMenu.popupMenu.setVisibility(android.view.View.GONE);
        }
        
        if (surfaceView.viewerActivity.purchaseManager6 != null &&
            surfaceView.viewerActivity.purchaseManager6.hasContentsInfo()) {
          // In portrait, an even pendingPage moves the native page back one; for example,
          // pendingPage 4 sets page 3 before the layer view loads it.
          if (pendingPage > 0 &&
              surfaceView.viewerActivity.getDisplayWidth() < surfaceView.viewerActivity.getDisplayHeight() &&
              pendingPage % 2 == 0) {
            MGNativeManager.setCurrentPage(pendingPage - 1);
          }
          int current = MGNativeManager.getCurrentPage();
          surfaceView.viewerActivity.viewManager.getViewMenu();
          surfaceView.viewerActivity.viewManager.getLayerView().load(current);
          if (pendingPage > 0) {
            // Landscape with an even pendingPage loads index pendingPage-1 into the secondary web
            // view, so pendingPage 4 loads 3. Any other case uses the primary view, so pendingPage
            // 3 loads 2.
            if (surfaceView.viewerActivity.getDisplayWidth() >= surfaceView.viewerActivity.getDisplayHeight() && pendingPage % 2 == 0) {
              surfaceView.viewerActivity.viewManager.getSecondaryWebView().loadPage(pendingPage - 1);
              surfaceView.viewerActivity.viewManager.getSecondaryWebView().showPanel();
            } else {
              surfaceView.viewerActivity.viewManager.getPrimaryWebView().loadPage(pendingPage - 1);
              surfaceView.viewerActivity.viewManager.getPrimaryWebView().showPanel();
            }            
          }
          // Cleared only inside the contents-info branch, so without contents info the pending
          // page is kept for a later message 19.
          pendingPage = -1;
        }
        return;
      }
      case 23: {
        MGNativeManager.startWidePaneScaling(scrollAmount);
        requestRenderFrame(false);
        return;
      }
      case 24: {
        MGNativeManager.setWidePaneScaling(scrollAmount);
        requestRenderFrame(false);
        return;
      }
      case 25: {
        MGNativeManager.finishWidePaneScaling(scrollAmount);
        requestRenderFrame(false);
        return;
      }
      case 26: { // simple view scroll left
        // The page before the scroll is saved for the layer view, then the page after it syncs the
        // seek bar and feeds the last-page flick check.
        surfaceView.viewerActivity.viewManager.getLayerView().previousPage = MGNativeManager.getCurrentPage();
        MGNativeManager.nativeSimpleViewScrollLeft();
        int currentPage = MGNativeManager.getCurrentPage();
        surfaceView.viewerActivity.viewManager.getViewMenu().syncSeekBar(currentPage);
        requestRenderFrame(false);
        checkLastPageFlick(currentPage);
        return;
      }
      case 27: { // simple view scroll right
        surfaceView.viewerActivity.viewManager.getLayerView().previousPage = MGNativeManager.getCurrentPage();
        MGNativeManager.nativeSimpleViewScrollRight();
        int currentPage = MGNativeManager.getCurrentPage();
        surfaceView.viewerActivity.viewManager.getViewMenu().syncSeekBar(currentPage);
        requestRenderFrame(false);
        checkLastPageFlick(currentPage);
        return;
      }
      case 28: { // retry until the render queue is empty
        // Polls the native render queue every 50 ms and renders only once it is empty.
        if (surfaceView.nativeIsRenderQueueEmpty()) {
          requestRenderFrame(false);
        } else {
          resendMessageDelayed(28, 50);
        }
        return;
      }
      case 29: { // playVideo
        // In displayMode 1, sends mouse event 8 at the video's display position and leaves
        // videoPlaying true and the file names set.
        if (1 == surfaceView.displayMode) {
          videoPlaying = true;
          int xd = MGNativeManager.nativeTransformXCoordinateNative2Display(videoX);
          int yd = MGNativeManager.nativeTransformYCoordinateNative2Display(videoY);
          surfaceView.nativeSetMouseEvent(8, xd, yd);
        } else {
          MGViewManager vm = surfaceView.viewerActivity.viewManager;
          vm.closeMenus();

          Intent i;
          int resultCode = 0;
          if (inlineMode) {
            int actualX = MGNativeManager.nativeTransformXCoordinateNative2Display(videoX);
            // Unless centerAligned, half the simple-view width is added; for example, transformed
            // x 100 with width 800 gives 500.
            if (!centerAligned) {
              actualX += MGNativeManager.nativeGetSimpleViewWidth() / 2;
            }
            int actualY = MGNativeManager.nativeTransformYCoordinateNative2Display(videoY);
            int actualWidth = MGNativeManager.nativeTransformWHCoordinateNative2Display(videoWidth);
            int actualHeight = MGNativeManager.nativeTransformWHCoordinateNative2Display(videoHeight);
            // Stops GL from pausing before the video activity covers the view.
            MgvGLSurfaceView.disableGLPause(surfaceView);
            i = new Intent(surfaceView.viewerActivity, MGInlineVideoActivity.class);
            i.putExtra("inline", true);
            i.putExtra("x_pos", actualX);
            i.putExtra("y_pos", actualY);
            i.putExtra("width", actualWidth);
            i.putExtra("height", actualHeight);
            i.putExtra("controllable", controllable);
            resultCode = MGViewerActivity.REQUEST_INLINE_VIDEO;
          } else {
            i = new Intent(surfaceView.viewerActivity, MGVideoActivity.class);
            resultCode = MGViewerActivity.REQUEST_VIDEO;
          }
          i.putExtra("fname", videoFileName);
          i.putExtra("playmode", playMode);
          if (subtitleFileName != null) {
            i.putExtra("subtitle_fname", subtitleFileName);
          }
          // The request code tells the viewer activity whether an inline or full-screen video has
          // returned.
          surfaceView.viewerActivity.startActivityForResult(i, resultCode);
          videoFileName = null;
          subtitleFileName = null;
          videoPlaying = false;
        }
        requestRenderFrame(false);
        return;
      }
      case 30: { // open web link
        if (0 == webMode) {
          // Opens the URL full screen, passing the option in a Bundle under the "extra" key.
          Intent www = new Intent(surfaceView.viewerActivity, MGDefaultWebActivityForMGViewer.class);
          www.setData(Uri.parse(webUrl));
          MgvGLSurfaceView.disableGLPause(surfaceView);
          Bundle intentOptionBundle = new Bundle();
          intentOptionBundle.putBoolean("fullscreen", true); // pass full screen option to activity
          www.putExtra("extra", intentOptionBundle);
          surfaceView.viewerActivity.startActivity(www);
          webUrl = null;
        } else if (2 == webMode) {
          Intent miniBrowser = new Intent(surfaceView.viewerActivity, MGMiniBrowserActivity.class);
          miniBrowser.putExtra("url", webUrl);
          MgvGLSurfaceView.disableGLPause(surfaceView);
          surfaceView.viewerActivity.startActivity(miniBrowser);
          webUrl = null;
        } else {
          // Any other webMode asks for confirmation first; webUrl is cleared on confirm, on
          // cancel, or if the dialog cannot be shown.
          String templateString = surfaceView.viewerActivity.getString(R.string.reader_move_other_confirm);
          String alertString = surfaceView.viewerActivity.getString(R.string.reader_move_other_confirm_browser);
          String alertMessage = String.format(templateString, alertString);
          String proceedBtnLabel = surfaceView.viewerActivity.getString(R.string.reader_ok);
          String cancelBtnLabel = surfaceView.viewerActivity.getString(R.string.reader_cancel);

          MGDialogManager$TwinBtnAlertDlgListenerWithCancel listener = new MGDialogManager$TwinBtnAlertDlgListenerWithCancel() {
            @Override
            public void onResult(boolean isPositive) {
              if (!isPositive) {
                onCancel();
                return;
              }
              openUrl(webUrl);
              webUrl = null;
            }

            @Override
            public void onCancel() {
              webUrl = null;
            }
          };

          if (MGDialogManager.showTwinButtonAlertDialogWithCancel(surfaceView.viewerActivity, alertMessage, proceedBtnLabel, cancelBtnLabel, true, listener) == null) {
            listener.onCancel(); // the dialog could not be shown
          }
        }
        requestRenderFrame(false);
        return;
      }
      case 31: { // slide
        MGNativeManager.nativeSetSlideContent(slideTypeId,
                                                 slideFirstPage,
                                                 slideLastPage,
                                                 slideReversed,
                                                 slideDirection,
                                                 slideStartPage,
                                                 slideEndPage,
                                                 slideOffset);
        surfaceView.viewerActivity.viewManager.prepareSlideShow();
        surfaceView.viewerActivity.viewManager.postMessage(20);
        requestRenderFrame(false);
        return;
      }
      case 32: { // activity pause
        surfaceView.viewerActivity.onPause();
        return;
      }
      case 33: { // opens map view
        // Reads the map file named "map" plus the content id, decrypts it natively, and passes it
        // as text with mapId to the map activity. An IOException drops the request silently.
        ContentsInfo contentsInfo = surfaceView.viewerActivity.purchaseManager6.getCurrentContentsInfo();
        if (contentsInfo != null) {
          String mapDataFilePath = surfaceView.viewerActivity.purchaseManager6.getContentsPath("map" + contentsInfo.contentId);
          if (MGFileManager.fileExists(mapDataFilePath) &&
              surfaceView.viewerActivity.isValidFile(mapDataFilePath)) {
            try {
              Intent intent = new Intent(surfaceView.viewerActivity, MGMapViewActivity.class);
              intent.putExtra("id", mapId);
              byte[] data = MGFileManager.readFileBytes(mapDataFilePath);
              // new String uses the platform default charset for the decrypted bytes.
              String decrypted = new String(MGNativeManager.decryptContentBytes(data));
              intent.putExtra("mapdata", decrypted);
              surfaceView.viewerActivity.startActivityForResult(intent, MGViewerActivity.REQUEST_MAP);
            } catch (IOException e) {
              // ignore
            }
          }
        }
        requestRenderFrame(false);
        return;
      }
      case 34: {
        // Uses pendingMessage as the URL to open once the user confirms; it is cleared whether the
        // user proceeds or cancels.
        MGDialogManager$TwinBtnAlertDlgListenerWithCancel listener = new MGDialogManager$TwinBtnAlertDlgListenerWithCancel() {
          @Override
          public void onResult(boolean isPositive) {
            if (!isPositive) {
              onCancel();
              return;
            }
            openUrl(pendingMessage);
            pendingMessage = null;
          }

          @Override
          public void onCancel() {
            pendingMessage = null;
          }
        };

        // Formats the shared confirmation template with the phone-specific phrase.
        String text = String.format(surfaceView.viewerActivity.getString(R.string.reader_move_other_confirm),
                                    surfaceView.viewerActivity.getString(R.string.reader_move_other_confirm_phone));

        String proceedBtnLabel = surfaceView.viewerActivity.getString(R.string.reader_ok);
        String cancelBtnLabel = surfaceView.viewerActivity.getString(R.string.reader_cancel);
        if (MGDialogManager.showTwinButtonAlertDialogWithCancel(surfaceView.viewerActivity, text, proceedBtnLabel, cancelBtnLabel, true, listener) == null) {
          listener.onCancel(); // the dialog could not be shown
        }
        requestRenderFrame(false);
        return;
      }
      case 35: {
        // Re-initializes the purchase manager's state before recreating GL resources.
        surfaceView.viewerActivity.purchaseManager6.initializeState();
        surfaceView.viewerActivity.initGLResources();
        return;
      }
      case 38: { // shows a preference dialog
        // Turns off GL pausing before the settings activity opens as a dialog, passing the
        // preference XML and the sound manager's enabled flag.
        surfaceView.setUseGLPause(false);
        Intent intent = new Intent();
        intent.setClass(surfaceView.viewerActivity, SettingViewerActivity.class);
        intent.putExtra("data", R.xml.setting_viewer_comic);
        intent.putExtra("asDialog", true);
        intent.putExtra("SHOW_SOUND_SETTINGS", surfaceView.viewerActivity.soundManager.enabled);
        SettingViewerActivity.setParentActivity(surfaceView.viewerActivity);
        surfaceView.viewerActivity.startActivity(intent);
        requestRenderFrame(false);
        return;
      }
      case 39: { // touch event
        // Builds a synthetic ACTION_UP event at the stored touch point and offers it to the layer
        // view first.
        MotionEvent touchEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                                    MotionEvent.ACTION_UP, touchX, touchY, 0);
        if (!surfaceView.viewerActivity.viewManager.getLayerView().onClick(touchEvent)) {
          // Only when the layer view does not consume the touch is the native target page looked
          // up from x; both outcomes return without further work.
          int bookPos = MGNativeManager.nativeGetEventTargetPage((int)touchEvent.getX());
          if (-1 == bookPos) { // not on a page
            // When the layer view doesn't consume the touch and no page lies under x, the touch
            // is dropped.
            return;
          }
        }
        return;
      }
      case 40: { // Show EndFunctionDialog
        // A new dialog is built only when none exists and both infos are present; otherwise the
        // existing dialog is reused.
        if (null == surfaceView.endFunction &&
            null != endFunctionInfo && null != enqueteInfo) {
          // While purchase info is still pending, nothing is shown. In SHOW_LAST_PAGE mode, a
          // one-time observer re-queues message 40 on the next notification and removes itself
          // first so it fires once; the infos stay set for that retry.
          if (surfaceView.viewerActivity.purchaseManager6.hasBuyContentsInfo()) {
            if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
              surfaceView.viewerActivity.purchaseManager6.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                  observable.deleteObserver(this);
                  cancelMessage(40);
                  scheduleMessage(40, 0L);
                }
              });
            }
            return;
          }
          String userId = ((PBApplication)surfaceView.viewerActivity.getApplication()).getDid();
          surfaceView.endFunction = new EndFunction(surfaceView.viewerActivity, surfaceView.viewerActivity.purchaseManager6.getCurrentContentsInfo(),
              true, surfaceView.endRequestListener, surfaceView.viewerActivity.databaseManager, surfaceView.viewerActivity.purchaseManager6, surfaceView.viewerActivity.downloadServiceManager, surfaceView.viewerActivity.fileManager, surfaceView.viewerActivity.downloadManager,
              surfaceView.viewerActivity.syncManager, surfaceView.viewerActivity.networkManager, endFunctionInfo, enqueteInfo, userId);
          DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              // Cancelling clears the reference so the next message 40 builds a fresh dialog, then
              // queues a render.
              surfaceView.endFunction = null;
              surfaceView.handler.scheduleRender(0, false);
            }
          };
          surfaceView.endFunction.cancelListener = cancelListener;
          // Cleared after the dialog takes the infos, so a later message 40 without new infos
          // reuses the existing dialog.
          endFunctionInfo = null;
          enqueteInfo = null;
        }
        if (!surfaceView.endFunction.isShowing()) {
          surfaceView.endFunction.show();
          surfaceView.handler.scheduleRender(0, false);
        }
        return;
      }
      case 41: { // Show Enquete Dialog
        // Builds the questionnaire dialog only when none exists and enqueteInfo is set; cancelling
        // clears the reference so the next message 41 can rebuild it.
        if (null == surfaceView.enquete && null != enqueteInfo) {
          surfaceView.enquete = new EndFunction$Enquete(surfaceView.viewerActivity, surfaceView.endRequestListener, enqueteInfo, true);
          DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              surfaceView.enquete = null;
            }
          };
          surfaceView.enquete.setOnCancelListener(cancelListener);
          enqueteInfo = null;
        }
        if (!surfaceView.enquete.isShowing()) {
          surfaceView.enquete.show();
        }
        return;
      }
      case 44: {
        MGDialogManager$TwinBtnAlertDlgListenerWithCancel listener = new MGDialogManager$TwinBtnAlertDlgListenerWithCancel() {
          @Override
          public void onResult(boolean isPositive) {
            if (!isPositive) {
              onCancel();
              return;
            }
            // pendingEventPage is used as the store type and pendingSearchWord as its value; both
            // are reset whichever button is chosen.
            openStore(pendingEventPage, pendingSearchWord);
            pendingSearchWord = null;
            pendingEventPage = -1;
          }

          @Override
          public void onCancel() {
            pendingSearchWord = null;
            pendingEventPage = -1;
          }
        };

        String text = String.format(surfaceView.viewerActivity.getString(R.string.reader_move_other_confirm),
                                    surfaceView.viewerActivity.getString(R.string.reader_move_other_confirm_content));

        String proceedBtnLabel = surfaceView.viewerActivity.getString(R.string.reader_ok);
        String cancelBtnLabel = surfaceView.viewerActivity.getString(R.string.reader_cancel);
        if (MGDialogManager.showTwinButtonAlertDialogWithCancel(surfaceView.viewerActivity, text, proceedBtnLabel, cancelBtnLabel, true, listener) == null) {
          listener.onCancel(); // the dialog could not be shown
        }
        return;
      }
      case 45: {
        MGDialogManager$TwinBtnAlertDlgListenerWithCancel listener = new MGDialogManager$TwinBtnAlertDlgListenerWithCancel() {
          @Override
          public void onResult(boolean isPositive) {
            if (!isPositive) {
              onCancel();
              return;
            }
            // pendingLabel (content_id) is the book; pendingBookId (move page or index) is used as the
            // page query, and null opens the book without one.
            openView(pendingLabel, pendingBookId);
            pendingBookId = null;
            pendingLabel = null;
          }

          @Override
          public void onCancel() {
            pendingBookId = null;
            pendingLabel = null;
          }
        };

        // Formats the shared confirmation template with the store phrase before asking to open the
        // other book.
        String text = String.format(surfaceView.viewerActivity.getString(R.string.reader_move_other_confirm),
                                    surfaceView.viewerActivity.getString(R.string.reader_move_other_confirm_store));

        String proceedBtnLabel = surfaceView.viewerActivity.getString(R.string.reader_ok);
        String cancelBtnLabel = surfaceView.viewerActivity.getString(R.string.reader_cancel);
        if (MGDialogManager.showTwinButtonAlertDialogWithCancel(surfaceView.viewerActivity, text, proceedBtnLabel, cancelBtnLabel, true, listener) == null) {
          listener.onCancel(); // the dialog could not be shown
        }
        return;
      }
      case 46: {
        // Hands pendingQuery to the end-request listener's link handling.
        surfaceView.endRequestListener.handleLink(pendingQuery);
        return;
      }
      case 47: { // page change
        // A page change to the page already recorded as last does nothing, not even a render.
        if (pendingPageIndex != surfaceView.lastPage) {
          if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
            showContentBuyIfNeeded(pendingPageIndex); // note: we show the dialog before .lastPage changes!
          }
          surfaceView.lastPage = pendingPageIndex;
          MGNativeManager.setCurrentPage(pendingPageIndex);
          // Outside display mode 0, switches the native view to mode 0 and records pendingAction 0
          // only when the switch succeeds.
          if (0 != surfaceView.displayMode) {
            if (MGNativeManager.setViewMode(0)) {
              pendingAction = 0;
            }
          }
          if (pendingScrollFlag) {
            surfaceView.viewerActivity.viewManager.getViewMenu().syncSeekBar(pendingPageIndex);
          }
          requestRenderFrame(false);
        }
      }
      return;
      case 48: {
        final MGDialogManager dm = new MGDialogManager(surfaceView.viewerActivity);
        // Posted as a Runnable on this same handler, so the dismissal runs only after the current
        // message returns and both locks are released.
        surfaceView.handler.post(new Runnable() {
          @Override
          public void run() {
            dm.dismissProgressDialog();
          }
        });
        return;
      }
      case 50: {
        // pendingContentBuy chooses between the bookshelf and non-bookshelf dialogs.
        showContentBuyDialog(pendingContentBuy);
        return;
      }
      default:
        break;
      }
      } finally {
        surfaceView.stateLock.unlock();
      }
    } finally {
      MgvGLSurfaceView.readLock.unlock();
    }
  }

  /**
   * Shows the non-bookshelf buy dialog only when the page manager marks this page as a content-buy
   * page in the current display mode.
   */
  private void showContentBuyIfNeeded(int page) {
    if (surfaceView.viewerActivity.pageManager.isContentBuyPage(page, surfaceView.nativeGetDisplayMode())) {
      showContentBuyDialog(false);
    }
  }

  /**
   * Used after simple-view scrolls; the layer view's tail-page check stands in for the flick test
   * that case 4 does.
   */
  private void checkLastPageFlick(int page) {
    MGLayerView layerView = surfaceView.viewerActivity.viewManager.getLayerView();
    showEndFunctionOnLastPage(page, layerView.isOnTailPage());
  }

  /**
   * Acts only in FLICK_ON_LAST_PAGE mode with show true. Look-inside content gets the buy dialog;
   * otherwise the layer items of the logical tail page go to handleEndFunction, and null items do
   * nothing.
   */
  private void showEndFunctionOnLastPage(int page, boolean show) {
    if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.FLICK_ON_LAST_PAGE && show) {
      MGLayerView layerView = surfaceView.viewerActivity.viewManager.getLayerView();
      if (surfaceView.viewerActivity.isLookInside) {
        showContentBuyIfNeeded(page);
      } else {
        ArrayList<MGLayerView$MGLayerItem> items = layerView.readLayerItems(layerView.activity.pageManager.getLogicalTailPage());
        if (items != null) {
          layerView.handleEndFunction(items);
        }
      }
    }
  }

  /**
   * Two dialogs are created lazily, one for each forBookshelf value, and reused on later calls.
   */
  private void showContentBuyDialog(boolean forBookshelf) {
    // ContentBuyDlg を既に表示している時は何もしない
    if ((surfaceView.contentBuyDlg != null && surfaceView.contentBuyDlg.isDialogShowing()) ||
        (surfaceView.contentBuyDlgAlt != null && surfaceView.contentBuyDlgAlt.isDialogShowing())) {
      return;
    }

    if (forBookshelf) {
      if (surfaceView.contentBuyDlg == null) {
        surfaceView.contentBuyDlg = new ContentBuyDlg(surfaceView.viewerActivity, surfaceView.viewerActivity.contentId,
                                                      true, surfaceView.viewerActivity.purchaseManager6, surfaceView.viewerActivity.downloadManager,
                                                      surfaceView.viewerActivity.downloadServiceManager, surfaceView.viewerActivity.fileManager, surfaceView.viewerActivity.databaseManager,
                                                      surfaceView.viewerActivity.syncManager, surfaceView.viewerActivity.networkManager, surfaceView.viewerActivity.glSurfaceView.contentBuyListener, forBookshelf);
      }
      surfaceView.contentBuyDlg.show();
    } else {
      if (surfaceView.contentBuyDlgAlt == null) {
        surfaceView.contentBuyDlgAlt = new ContentBuyDlg(surfaceView.viewerActivity, surfaceView.viewerActivity.contentId,
                                                         true, surfaceView.viewerActivity.purchaseManager6, surfaceView.viewerActivity.downloadManager,
                                                         surfaceView.viewerActivity.downloadServiceManager, surfaceView.viewerActivity.fileManager, surfaceView.viewerActivity.databaseManager,
                                                         surfaceView.viewerActivity.syncManager, surfaceView.viewerActivity.networkManager, surfaceView.viewerActivity.glSurfaceView.contentBuyListener, forBookshelf);
      }
      surfaceView.contentBuyDlgAlt.show();
    }
  }
}
