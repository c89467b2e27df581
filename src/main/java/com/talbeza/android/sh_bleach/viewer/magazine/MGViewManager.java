/*
 * Owns the viewer's overlay views and routes UI changes through a message handler. The view menu,
 * the two text panels and the slide controls are built on first request and added to the activity
 * as full-screen content views, so each exists at most once and later additions sit above earlier
 * ones. Show, hide, page-change and loading calls do not touch views directly: they cancel any
 * queued message of the same code and post a new one, which the handler applies later.
 * updateLayout decides from the display's orientation where the two text panels sit and passes the
 * size on to any panel that already exists.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.R;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

public class MGViewManager {

    /**
     * Last size given to updateLayout; -1 until then.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Panel positions passed to MGWebView: 0 for both in portrait, 1 and 2 in landscape.
     */
    private int primaryMode;
    private int secondaryMode;
    final MGPurchaseContentsManager purchaseContentsManager;
    final MGViewerActivity activity;
    final MGDialogManager dialogManager;
    private final LayoutInflater layoutInflater;
    MGViewManager$VMHandler handler;
    final ViewerOptionMenu optionMenu;
    MGWebView primaryWebView;
    MGWebView secondaryWebView;
    MGLayerView layerView;
    ViewMenu viewMenu;
    MGSlideControlView slideControlView;
    
    public MGViewManager(Context context, MGPurchaseContentsManager purchaseContentsManager) {
        this.activity = (MGViewerActivity)context;
        this.purchaseContentsManager = purchaseContentsManager;
        // A Handler built with no looper argument uses the constructing thread's looper, so queued
        // messages run on that thread.
        this.handler = new MGViewManager$VMHandler(this, (byte) 0);
        // Set at once so messages posted from here on are handled.
        this.handler.initialized = true;
        this.layoutInflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        this.dialogManager = new MGDialogManager(this.activity);
        this.viewWidth = -1;
        this.viewHeight = -1;
        this.optionMenu = new ViewerOptionMenu((MGViewerActivity)context);
    }

    public final ViewMenu getViewMenu() {
        if(this.viewMenu == null) {
            this.viewMenu = new ViewMenu(this.activity, this.layoutInflater.inflate(R.layout.magazine_view_menu, (ViewGroup)null));
            // Views added later are drawn above earlier ones, so creation
            // order sets stacking.
            this.activity.addContentView(this.viewMenu.rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return this.viewMenu;
    }

    /**
     * Cancelling first keeps at most one message of this code queued from this path; a delay of 0
     * still defers the work until the handler's looper reaches it.
     */
    public final void postMessage(int type) {
        this.handler.cancelMessages(type);
        android.os.Message msg = this.handler.obtainMessage(type);
        this.handler.sendMessageDelayed(msg, 0L);
    }

    /**
     * Orientation comes from the display size, not from the arguments: on a 1280 by 800 display
     * the primary panel gets position 1 and the secondary position 2, while on 800 by 1280 both
     * get 0. Panels not yet created pick up the stored values when their getters build them.
     */
    public final void updateLayout(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        if(this.activity.getDisplayWidth() < this.activity.getDisplayHeight()) {
            this.primaryMode = 0;
            this.secondaryMode = 0;
        } else {
            this.primaryMode = 1;
            this.secondaryMode = 2;
        }

        if(this.hasPrimaryWebView()) {
            this.getPrimaryWebView().updateSizeAndPosition(this.viewWidth, this.viewHeight, this.primaryMode);
        }

        if(this.hasSecondaryWebView()) {
            this.getSecondaryWebView().updateSizeAndPosition(this.viewWidth, this.viewHeight, this.secondaryMode);
        }

    }

    public final MGWebView getPrimaryWebView() {
        if(this.primaryWebView == null) {
            // The position given here is computed from the display, then replaced by primaryMode
            // in the next line. Before updateLayout has run, viewWidth and viewHeight are -1,
            // which stores a 0 by 0 panel size ((int)(-0.9) is 0) until updateLayout supplies one.
            this.primaryWebView = new MGWebView(this.activity, this.layoutInflater.inflate(R.layout.magazine_text_panel, (ViewGroup)null), this.activity.getDisplayWidth() < this.activity.getDisplayHeight()?0:1);
            this.activity.addContentView(this.primaryWebView.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.primaryWebView.updateSizeAndPosition(this.viewWidth, this.viewHeight, this.primaryMode);
        }

        return this.primaryWebView;
    }

    /**
     * Only the latest page survives: pendingPage is overwritten and any queued message 9 is
     * dropped before a new one is posted.
     */
    public final void postPageChange(int page) {
        this.handler.pendingPage = page;
        this.handler.cancelMessages(9);
        android.os.Message msg = this.handler.obtainMessage(9);
        this.handler.sendMessageDelayed(msg, 0L);
    }

    public final boolean hasPrimaryWebView() {
        return this.primaryWebView != null;
    }

    public final MGWebView getSecondaryWebView() {
        if(this.secondaryWebView == null) {
            // Same as getPrimaryWebView, but with position 2 in landscape and secondaryMode.
            this.secondaryWebView = new MGWebView(this.activity, this.layoutInflater.inflate(R.layout.magazine_text_panel, (ViewGroup)null), this.activity.getDisplayWidth() < this.activity.getDisplayHeight()?0:2);
            this.activity.addContentView(this.secondaryWebView.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.secondaryWebView.updateSizeAndPosition(this.viewWidth, this.viewHeight, this.secondaryMode);
        }

        return this.secondaryWebView;
    }

    public final boolean hasSecondaryWebView() {
        return this.secondaryWebView != null;
    }

    public final MGSlideControlView getSlideControlView() {
        if(this.slideControlView == null) {
            // Only the controls view is added to the activity.
            this.slideControlView = new MGSlideControlView(this.activity, this.layoutInflater.inflate(R.layout.magazine_slide_control, (ViewGroup)null));
            this.activity.addContentView(this.slideControlView.controls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return this.slideControlView;
    }

    public final boolean hasSlideControlView() {
        return this.slideControlView != null;
    }

    public final MGLayerView getLayerView() {
        if(this.layerView == null) {
            // Unlike the other getters, the layer view is not added as a content view here.
            this.layerView = new MGLayerView(this.activity, this.purchaseContentsManager);
        }

        return this.layerView;
    }

    public final void hideViewMenu() {
        this.handler.cancelMessages(17);
        android.os.Message msg = this.handler.obtainMessage(17);
        this.handler.sendMessageDelayed(msg, 0L);
    }

    public final void showViewMenu() {
        this.handler.cancelMessages(16);
        android.os.Message msg = this.handler.obtainMessage(16);
        this.handler.sendMessageDelayed(msg, 0L);
    }

    public final void showSlideControl() {
        this.handler.cancelMessages(18);
        Message msg = this.handler.obtainMessage(18);
        // arg1 = 1 makes the controls fade in.
        msg.arg1 = 1;
        this.handler.sendMessage(msg);
    }

    public final void hideSlideControl() {
        this.handler.cancelMessages(19);
        Message msg = this.handler.obtainMessage(19);
        // arg1 = 1 asks the handler to hide with animation.
        msg.arg1 = 1;
        this.handler.sendMessage(msg);
    }

    /**
     * The text panels belong to a page, so they close when the page or the view mode changes.
     */
    public final void updateViews() {
        // Only panels that already exist are touched, so none is created just to be hidden.
        if(this.hasPrimaryWebView()) {
            this.getPrimaryWebView().hidePanel(true);
        }

        if(this.hasSecondaryWebView()) {
            this.getSecondaryWebView().hidePanel(true);
        }

    }

    /**
     * The first page is on screen: the view menu is built and the loading progress closes.
     */
    public final void onFirstPageShown() {
        this.getViewMenu();
        this.setLoadingState(2);
    }

    /**
     * 1 while a page is being loaded (the progress dialog shows), 2 once it is done.
     */
    public final void setLoadingState(int state) {
        // Any state other than 1, not only 2, dismisses the dialog.
        this.postMessage(state == 1 ? 4 : 5);
    }

    /**
     * Closes the text panels, the view menu and the slide controls.
     */
    public final void hideAllPanels() {
        // The text panels start closing at once, while the menu and slide controls close later,
        // when the handler reaches messages 17 and 19.
        this.updateViews();
        this.hideViewMenu();
        this.hideSlideControl();
    }

    public final void closeMenus() {
        this.hideViewMenu();
    }

    /**
     * Drops the queued view changes and closes every panel, before the viewer is rebuilt.
     */
    public final void resetViews() {
        // Cancelling first clears older queued work; hideAllPanels then posts fresh hide messages
        // 17 and 19, so those still run.
        this.handler.cancelAllMessages();
        this.hideAllPanels();
    }

    /**
     * A pinch starts: a drag still queued on the GL handler (move 3, up 4) is dropped.
     */
    public final void clearGrabScroll() {
        this.activity.glSurfaceView.handler.cancelMessage(3);
        this.activity.glSurfaceView.handler.cancelMessage(4);
    }

    /**
     * The slide show content is set: its controls are shown.
     */
    public final void prepareSlideShow() {
        this.showSlideControl();
    }
}
