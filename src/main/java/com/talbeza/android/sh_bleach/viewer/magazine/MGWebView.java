/*
 * Drives one sliding text panel that shows a page's text in a WebView. loadPage asks the activity
 * for the page's path, derives candidate file names, and loads the first that passes the signature
 * and content checks, decrypting names that contain ".enc" through the native layer. showPanel and
 * hidePanel animate the panel in and out and share the activity's isInitializing flag with the
 * animation listeners, so a panel is only hidden after a show animation has finished. Position 0
 * spans the width, 1 is aligned left and 2 right; the prev and next buttons of the side panels
 * hand over to the other panel through MGViewManager.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MGWebView implements View.OnClickListener {
    /**
     * Root of the inflated panel layout; shown and hidden as a whole.
     */
    final View view;
    final MGViewerActivity activity;
    private final MGViewManager viewManager;
    private final ArrayList<MGWebView$LoadFileNameGenerater> fileNameGenerators;
    private final android.view.animation.Animation.AnimationListener showAnimationListener;
    private final android.view.animation.Animation.AnimationListener hideAnimationListener;
    private final MGWebView$LoadFileNameGenerater htmlNameGenerator;
    private final MGWebView$LoadFileNameGenerater encNameGenerator;
    private final MGWebView$LoadFileNameGenerater doubleExtHtmlGenerator;
    private final MGWebView$LoadFileNameGenerater doubleExtEncGenerator;
    private final MGWebView$LoadFileNameGenerater appendHtmlGenerator;
    private final MGWebView$LoadFileNameGenerater appendEncGenerator;
    final WebView webView;
    /**
     * Animated part of the panel; its width is slideWidth.
     */
    final LinearLayout slideLayout;
    /**
     * Holds the panel at panelWidth by panelHeight, aligned by position.
     */
    private final LinearLayout contentLayout;
    private final ImageView closeButton;
    private final ImageView toggleButton;
    final ImageView nextButton;
    final ImageView prevButton;
    /**
     * One more than the page last loaded (page 4 gives 5), or -1 when nothing is loaded.
     */
    int pageIndex;
    /**
     * Must be true for the prev and next buttons to switch panels.
     */
    boolean navigable;
    /**
     * Set by updateSizeAndPosition; the next loadPage then runs applyLayout first.
     */
    boolean needsLayout;
    /**
     * 90% of the display size, or of the size given to updateSizeAndPosition.
     */
    private int panelWidth;
    private int panelHeight;
    /**
     * 80% of panelWidth for positions 1 and 2, MATCH_PARENT for position 0.
     */
    private int slideWidth;
    /**
     * 0, 1 or 2; applyLayout lays out any value other than 1 or 2 like 0.
     */
    int position;
    WebSettings.TextSize textSize;

    public MGWebView(Context context, View rootView, int position) {
        this.needsLayout = false;
        this.fileNameGenerators = new ArrayList<>();
        this.showAnimationListener = new MGWebView$1(this);
        this.hideAnimationListener = new MGWebView$2(this);
        this.htmlNameGenerator = new MGWebView$3(this);
        this.encNameGenerator = new MGWebView$4(this);
        this.doubleExtHtmlGenerator = new MGWebView$5(this);
        this.doubleExtEncGenerator = new MGWebView$6(this);
        this.appendHtmlGenerator = new MGWebView$7(this);
        this.appendEncGenerator = new MGWebView$8(this);
        this.activity = (MGViewerActivity)context;
        this.viewManager = this.activity.viewManager;
        this.view = rootView;
        this.pageIndex = -1;
        this.navigable = false;
        // This order is the lookup order in loadContent: swapped .enc, swapped .html, appended
        // .enc, appended .html.
        this.fileNameGenerators.add(this.encNameGenerator);
        this.fileNameGenerators.add(this.htmlNameGenerator);
        this.fileNameGenerators.add(this.appendEncGenerator);
        this.fileNameGenerators.add(this.appendHtmlGenerator);
        // A 1280 by 800 display gives a 1152 by 720 panel; the cast truncates.
        this.panelWidth = (int)((double)this.activity.getDisplayWidth() * 0.9D);
        this.panelHeight = (int)((double)this.activity.getDisplayHeight() * 0.9D);
        this.position = position;
        if(this.position == 0) {
            // Position 0 fills the width.
            this.slideWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            // For a 1152-wide panel: (int)(1152 * 0.8) = 921.
            this.slideWidth = (int)((double)this.panelWidth * 0.8D);
        }

        this.textSize = WebSettings.TextSize.NORMAL;
        this.webView = (WebView)this.view.findViewById(R.id.text_web);
        this.contentLayout = (LinearLayout)this.view.findViewById(R.id.text_frame);
        this.slideLayout = (LinearLayout)this.view.findViewById(R.id.text_container);
        this.view.setVisibility(View.GONE);
        this.slideLayout.setVisibility(View.GONE);
        if(2 == this.position) {
            this.contentLayout.setGravity(Gravity.RIGHT);
        } else {
            this.contentLayout.setGravity(Gravity.LEFT);
        }

        this.closeButton = (ImageView)this.view.findViewById(R.id.text_closebtn);
        this.toggleButton = (ImageView)this.view.findViewById(R.id.text_fontbtn);
        this.nextButton = (ImageView)this.view.findViewById(R.id.text_leftbtn);
        this.prevButton = (ImageView)this.view.findViewById(R.id.text_rightbtn);
        this.closeButton.setOnClickListener(this);
        this.toggleButton.setOnClickListener(this);
        if(2 == this.position) {
            this.nextButton.setImageResource(R.drawable.mg_text_panel_next_edge);
        } else {
            this.nextButton.setImageResource(R.drawable.mg_text_panel_next);
        }

        this.nextButton.setOnClickListener(this);
        if(1 == this.position) {
            this.prevButton.setImageResource(R.drawable.mg_text_panel_prev_edge);
        } else {
            this.prevButton.setImageResource(R.drawable.mg_text_panel_prev);
        }

        this.prevButton.setOnClickListener(this);
        this.webView.setHorizontalScrollbarOverlay(false);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setBackgroundResource(R.drawable.mg_text_panel_background);
        this.webView.getSettings().setTextSize(this.textSize);
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(this.panelWidth, this.panelHeight));
        this.slideLayout.setLayoutParams(new LinearLayout.LayoutParams(this.slideWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        this.hidePanel(false);
    }

    /**
     * Both checks must pass: the file manager's signature check, then the activity's content
     * check.
     */
    private boolean canLoad(String filePath) {
        MGFileManager fileManager = this.activity.fileManager;
        if(fileManager.isSignatureValid(filePath)) {
            boolean isContentValid = this.activity.verifyContent(filePath);
            if(isContentValid) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when the file fails canLoad, cannot be read (the IOException is printed) or
     * does not decrypt; the decrypted bytes become a String in the platform's default charset.
     */
    private String loadEncryptedContent(String filePath) {
        String content = null;
        if(!this.canLoad(filePath)) {
            return content;
        } else {
            byte[] fileData = null;

            try {
                fileData = MGFileManager.readFileBytes(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(fileData != null) {
                byte[] receivedData = MGNativeManager.decryptContentBytes(fileData);
                if(receivedData != null) {
                    content = new String(receivedData);
                }
            }

            return content;
        }
    }

    /**
     * Switches between NORMAL and LARGEST based on the WebView's current setting; any other size
     * becomes NORMAL.
     */
    private void toggleTextSize() {
        WebSettings settings = this.webView.getSettings();
        if (WebSettings.TextSize.NORMAL == settings.getTextSize()) {
            this.textSize = WebSettings.TextSize.LARGEST;
        } else {
            this.textSize = WebSettings.TextSize.NORMAL;
        }

        settings.setTextSize(this.textSize);
    }

    /**
     * Same as loadEncryptedContent without the decryption step.
     */
    private String loadPlainContent(String filePath) {
        String content = null;
        if(!this.canLoad(filePath)) {
            return content;
        } else {
            byte[] fileData = null;

            try {
                fileData = MGFileManager.readFileBytes(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(fileData != null) {
                content = new String(fileData);
            }

            return content;
        }
    }

    // Tries each candidate file name in order and returns the first content that could be loaded.
    final String loadContent(String epubPath) {
        String prevContent = null;
        String fileName;
        Iterator<MGWebView$LoadFileNameGenerater> iterator = this.fileNameGenerators.iterator();

        while(iterator.hasNext()) {
            MGWebView$LoadFileNameGenerater generator = iterator.next();
            fileName = generator.generateFileName(epubPath);
            // Any name containing ".enc" goes to the decrypting loader. For "/c/p3.jpg" the tries
            // are "/c/p3.enc", "/c/p3.html", "/c/p3.jpg.enc" and "/c/p3.jpg.html"; null is
            // returned when all four fail.
            if(fileName.lastIndexOf(".enc") != -1) {
                prevContent = this.loadEncryptedContent(fileName);
                if(prevContent == null) {
                    continue;
                }
                break;
            }

            prevContent = this.loadPlainContent(fileName);
            if(prevContent != null) {
                break;
            }
        }

        return prevContent;
    }

    public final void showPanel() {
        // The condition reduces to isInitializing being false and the panel not being visible. The
        // flag lives on the activity, so while any panel has finished showing and has not been
        // hidden, no panel can show.
        if(!this.activity.isInitializing && (this.activity.isInitializing || View.VISIBLE != this.view.getVisibility())) {
            this.view.setVisibility(View.VISIBLE);
            this.slideLayout.setVisibility(View.VISIBLE);
            // Start offset of the slide: position 0 enters from a full panel width to the left, 2
            // from slideWidth to the left, and 1 from slideWidth to the right. With slideWidth
            // 921, position 1 starts 921 px right of its place.
            int startOffset = -this.panelWidth;
            if(2 == this.position) {
                startOffset = -this.slideWidth;
            } else if(1 == this.position) {
                startOffset = this.slideWidth;
            }

            AnimationSet fadeInAnimation = new AnimationSet(true);
            TranslateAnimation slideAnimation = new TranslateAnimation((float)startOffset, 0.0F, 0.0F, 0.0F);
            slideAnimation.setDuration(500L);
            fadeInAnimation.addAnimation(slideAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(500L);
            fadeInAnimation.addAnimation(alphaAnimation);
            // Slide and fade both last 500 ms; fill-after keeps the final state, and the listener
            // sets isInitializing when the animation ends.
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setAnimationListener(this.showAnimationListener);
            this.slideLayout.startAnimation(fadeInAnimation);
        }

    }

    public final void loadPage(int page) {
        // A pending size or position change is applied before the content is loaded.
        if(this.needsLayout) {
            this.applyLayout();
        }

        String filePath = this.activity.purchaseManager6.getImagePath(page, 4);
        String content = this.loadContent(filePath);
        if(content == null) {
            // When nothing loads, the panel is blanked and pageIndex is reset to -1.
            this.pageIndex = -1;
            this.webView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
        } else {
            // pageIndex is 1-based: page 4 stores 5.
            this.pageIndex = page + 1;
            // Clearing and scrolling to the top keep the last page's content and scroll position
            // from showing.
            this.webView.clearView();
            this.webView.scrollTo(0, 0);
            this.webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
        }

    }

    /**
     * Only records the new size (90% of it: 1280 by 800 gives 1152 by 720) and the position;
     * nothing is laid out again until applyLayout runs at the next loadPage.
     */
    public final void updateSizeAndPosition(int width, int height, int position) {
        this.panelWidth = (int)((double)width * 0.9D);
        this.panelHeight = (int)((double)height * 0.9D);
        this.position = position;
        this.needsLayout = true;
    }

    public final void hidePanel(boolean useAnimation) {
        // The condition reduces to the panel being visible and isInitializing being set, which
        // MGWebView$1 does when the show animation ends; a panel still sliding in is not hidden.
        if(View.VISIBLE == this.view.getVisibility() && (this.activity.isInitializing || View.VISIBLE != this.view.getVisibility())) {
            // The animated path leaves the panel visible until MGWebView$2 finishes the fade; the
            // immediate path removes it and asks for a render right away.
            if(useAnimation) {
                AlphaAnimation hideAnimation = new AlphaAnimation(1.0F, 0.0F);
                hideAnimation.setDuration(500L);
                hideAnimation.setFillAfter(true);
                hideAnimation.setAnimationListener(this.hideAnimationListener);
                this.slideLayout.startAnimation(hideAnimation);
            } else {
                this.view.setVisibility(View.GONE);
                this.slideLayout.setVisibility(View.GONE);
                this.activity.glSurfaceView.handler.scheduleRender(0, true);
            }

            // Clearing the shared flag here, before any fade ends, lets showPanel run again, on
            // this panel or the other one.
            this.activity.isInitializing = false;
        }

    }

    /**
     * The key goes to the root view and is always reported as handled.
     */
    public final boolean forwardKeyDown(int keyCode, KeyEvent event) {
        this.view.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * Position 1 and 2 panels slide over 80% of their width and differ in which button uses the
     * edge image; other positions use the full width. needsLayout is cleared once the new sizes
     * are set.
     */
    public final void applyLayout() {
        if(2 == this.position) {
            this.slideWidth = (int)((double)this.panelWidth * 0.8D);
            this.contentLayout.setGravity(Gravity.RIGHT);
            this.nextButton.setImageResource(R.drawable.mg_text_panel_next_edge);
            this.prevButton.setImageResource(R.drawable.mg_text_panel_prev);
        } else if(1 == this.position) {
            this.slideWidth = (int)((double)this.panelWidth * 0.8D);
            this.contentLayout.setGravity(Gravity.LEFT);
            this.nextButton.setImageResource(R.drawable.mg_text_panel_next);
            this.prevButton.setImageResource(R.drawable.mg_text_panel_prev_edge);
        } else {
            this.slideWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            this.contentLayout.setGravity(Gravity.LEFT);
            this.nextButton.setImageResource(R.drawable.mg_text_panel_next);
            this.prevButton.setImageResource(R.drawable.mg_text_panel_prev);
        }

        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(this.panelWidth, this.panelHeight));
        this.slideLayout.setLayoutParams(new LinearLayout.LayoutParams(this.slideWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        this.view.requestLayout();
        this.needsLayout = false;
    }

    public final boolean handleKeyUp(int keyCode, KeyEvent event) {
        // Back hides the panel and menu is swallowed. Every key is reported handled.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            this.hidePanel(true);
        } else if(KeyEvent.KEYCODE_MENU != keyCode) {
            this.view.onKeyUp(keyCode, event);
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if(view == this.closeButton) {
            this.hidePanel(true);
        } else if(view == this.toggleButton) {
            // Text size changes on both panels together; either getter creates its panel, adding
            // it to the activity, if it does not exist yet.
            this.viewManager.getPrimaryWebView().toggleTextSize();
            this.viewManager.getSecondaryWebView().toggleTextSize();
        } else {
            int page;
            // On the position 1 panel showing pageIndex 5 (page 4), prev gives 4; the secondary
            // panel then loads page 3 and holds pageIndex 4, unless it already did.
            if(view == this.prevButton && 1 == this.position && this.navigable) {
                page = this.pageIndex - 1;
                if(page != this.viewManager.getSecondaryWebView().pageIndex) {
                    this.viewManager.getSecondaryWebView().loadPage(page - 1);
                }

                // Hiding first clears activity.isInitializing, which must be false before
                // showPanel lets the other panel appear.
                this.hidePanel(true);
                this.viewManager.getSecondaryWebView().showPanel();
            } else if(view == this.nextButton && 2 == this.position && this.navigable) {
                page = this.pageIndex + 1;
                if(page != this.viewManager.getPrimaryWebView().pageIndex) {
                    this.viewManager.getPrimaryWebView().loadPage(page - 1);
                }

                this.hidePanel(true);
                this.viewManager.getPrimaryWebView().showPanel();
            }
        }

    }
}
