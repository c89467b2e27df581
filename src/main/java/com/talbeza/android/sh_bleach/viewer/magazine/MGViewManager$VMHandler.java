/*
 * Runs the viewer's deferred UI changes: MGViewManager posts messages keyed by a what-code, and
 * handleMessage applies them to the manager's dialog, view menu, layer view and slide controls.
 * Nothing runs until initialized is set, which MGViewManager does right after construction. The
 * page for a page change travels in pendingPage rather than in the message, so the value read is
 * whatever was written last. cancelMessages lets a poster drop an older queued message of the same
 * code before adding a new one.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

class MGViewManager$VMHandler extends Handler {
    /**
     * Gate for handleMessage; while false, arriving messages are consumed and ignored.
     */
    boolean initialized;
    /**
     * Page read by message 9; MGViewManager.postPageChange writes it just before posting that
     * message.
     */
    int pendingPage;
    private String dialogTitle;
    private String dialogMessage;
    private boolean dialogCancelable;
    final MGViewManager owner;

    private MGViewManager$VMHandler(MGViewManager manager) {
        super();
        this.owner = manager;
    }

    /**
     * The byte argument is ignored; it only tells this package-visible constructor apart from the
     * private one.
     */
    MGViewManager$VMHandler(MGViewManager viewManager, byte b) {
        this(viewManager);
    }

    /**
     * Removes every queued message with this what-code; does nothing when none is queued.
     */
    final void cancelMessages(int type) {
        if(this.hasMessages(type)) {
            this.removeMessages(type);
        }

    }

    /**
     * Codes 16 and 17, the view menu show and hide, are not in this list, so a queued menu change
     * still runs after this call.
     */
    final void cancelAllMessages() {
        this.cancelMessages(1);
        this.cancelMessages(2);
        this.cancelMessages(4);
        this.cancelMessages(5);
        this.cancelMessages(6);
        this.cancelMessages(7);
        this.cancelMessages(8);
        this.cancelMessages(9);
        this.cancelMessages(12);
        this.cancelMessages(19);
        this.cancelMessages(18);
        this.cancelMessages(21);
        this.cancelMessages(20);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before initialized is set are dropped, not requeued.
        if(this.initialized) {
            switch(msg.what) {
                case 4:
                    // Uses the title, message and cancelable flag held in this handler's fields.
                    owner.dialogManager.showProgressDialog(this.dialogTitle, this.dialogMessage, this.dialogCancelable);
                    break;
                case 5:
                    owner.dialogManager.dismissProgressDialog();
                    break;
                case 9:
                    MGViewManager e = owner;
                    int currentMode = this.pendingPage;
                    // Called for its side effect: it creates and adds the view menu if it does not
                    // exist yet.
                    e.getViewMenu();
                    int i = e.activity.glSurfaceView.displayMode;
                    // Display mode 2 skips loading the layer view for the page.
                    if(2 != i) {
                        e.layerView.load(currentMode);
                    }

                    // Modes 7 and 9 keep the slide controls; every other mode hides them through
                    // hideSlideControl, which posts message 19.
                    boolean isSlideMode = i == 7 || i == 9;
                    if(!isSlideMode) {
                        e.activity.viewManager.hideSlideControl();
                    }
                    break;
                case 16:
                    // Opens the menu only when it is closed, since toggle would otherwise close
                    // it.
                    if(!owner.getViewMenu().isMenuShown()) {
                        owner.getViewMenu().toggle();
                    }
                    break;
                case 17:
                    if(owner.getViewMenu().isMenuShown()) {
                        owner.getViewMenu().hide();
                    }
                    break;
                case 18:
                    if(!owner.getSlideControlView().isVisible()) {
                        MGSlideControlView control = owner.getSlideControlView();
                        // arg1 == 1 asks for the fade-in; showSlideControl always sets it.
                        boolean animate = msg.arg1 == 1;
                        // Nothing happens while an earlier fade-in listener is still attached or
                        // the controls are marked hidden.
                        if(control.endListener == null && !control.controlsHidden) {
                            control.controls.setVisibility(View.VISIBLE);
                            control.actionButton.setVisibility(View.VISIBLE);
                            if(animate) {
                                // The action button fades from transparent to opaque over 500 ms
                                // and keeps its final alpha.
                                AlphaAnimation visible = new AlphaAnimation(0.0F, 1.0F);
                                visible.setDuration(500L);
                                visible.setFillAfter(true);
                                control.endListener = new MGSlideControlView$1(control);
                                visible.setAnimationListener(control.endListener);
                                control.actionButton.startAnimation(visible);
                                // Any fade listener is told at once that its animation ended, with
                                // no Animation argument.
                                if(control.fadeListener != null) {
                                    control.fadeListener.onAnimationEnd(null);
                                }
                            } else {
                                // Without animation the controls stay visible and controlsHidden
                                // is set, so later message 18s skip this block.
                                control.controlsHidden = true;
                            }
                        }
                    }
                    break;
                case 19:
                    if(owner.hasSlideControlView() && owner.getSlideControlView().isVisible()) {
                        MGSlideControlView slideControl = owner.getSlideControlView();
                        // arg1 == 1 makes the hide animate; hideSlideControl always sends 1.
                        slideControl.hide(msg.arg1 == 1);
                    }
                    break;
                case 20:
                    if(owner.hasSlideControlView()) {
                        MGSlideControlView slideControl = owner.getSlideControlView();
                        // The progress bar is only shown while the controls are
                        // visible.
                        if(slideControl.controls.getVisibility() == View.VISIBLE && slideControl.progressBar.getVisibility() != View.VISIBLE) {
                            slideControl.progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 21:
                    if(owner.hasSlideControlView()) {
                        MGSlideControlView slideControl = owner.getSlideControlView();
                        // Hides only a visible bar, using GONE so it takes no layout space.
                        if(slideControl.progressBar.getVisibility() == View.VISIBLE) {
                            slideControl.progressBar.setVisibility(View.GONE);
                        }
                    }
            }
        }

    }
}
