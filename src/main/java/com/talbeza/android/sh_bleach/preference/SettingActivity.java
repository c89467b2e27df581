/*
 * Settings activity that turns the preference XML resource into a tree of screen and row objects
 * and shows it as a stack of pages inside one frame. onCreate calls loadPreferences, which builds
 * the rows, attaches their processes through parseProcesses and nests screens, and then shows the
 * top screen. pushView and onKeyDown keep viewStack and contentFrame in step: only the top page is
 * attached to the frame, and Back swaps it for the page below. Processes call back into the static
 * helpers here, and onDestroy releases the whole tree.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.store.ContentsDetailView;
import com.talbeza.android.util.AnimationUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingActivity extends CustomActivity implements MainActivity.MainActivityInterface {

    /**
     * Root of the preference tree; releasing it in onDestroy frees every nested screen and row.
     */
    SettingActivity$PublisPreferenceScreen                      topPreference     = null;
    
    /**
     * Holds only the top page of viewStack; replaceView removes the old page before adding the new
     * one.
     */
    private FrameLayout                                         contentFrame      = null;
    private final WindowManager.LayoutParams                    layoutParams      = null;
    private final WindowManager                                 windowManager     = null;

    /**
     * Views pushed by pushView, oldest first. The last entry is the one shown. It must exist
     * before showView pushes the first screen.
     */
    ArrayList<View> viewStack = null;

    /**
     * Reads the "data" attribute of a process tag.
     */
    static String readDataAttribute(Context context, AttributeSet attrs) {
        // Only the data attribute is requested, so index 0 is the only case; the result is null
        // when the tag has no data attribute.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.data });
        int num = typedArray.getIndexCount();

        String key = null;

        for (int i = 0; i < num; ++i) {
            int attr = typedArray.getIndex(i);

            switch (attr) {
            case 0: // "data"
                key = typedArray.getString(attr);
                break;
            default:
                break;
            }
        }

        return key;
    }

    /**
     * Reads the process child tags of one preference tag. The parser must be on that preference's
     * START_TAG, and it returns with the parser on the matching END_TAG, so loadPreferences
     * carries on after the element.
     */
    private void parseProcesses(XmlResourceParser parser, SettingActivity$PublisPreference preference) {
        try {
            int type = parser.getEventType();
            if (type == XmlPullParser.START_TAG) {
                final String startTag = parser.getName();

                while (true) {
                    int state = parser.next();
                    // getName is null for text events, so the name is only compared after a
                    // START_TAG has been confirmed.
                    final String endTag = parser.getName();
                    if (state == XmlPullParser.START_TAG) {

                        if (endTag.equals("process")) {
                            AttributeSet attrs = Xml.asAttributeSet(parser);

                            TypedArray typedArray = obtainStyledAttributes(attrs, new int[] { android.R.attr.process });
                            String process = typedArray.getString(0);
                            // A process tag without the attribute throws
                            // Resources.NotFoundException, which is unchecked and caught neither
                            // here nor in loadPreferences, so it propagates out of onCreate.
                            if (process == null) {
                                throw new Resources.NotFoundException("\"process\"tag must have \"process\" attribute");
                            }
                            SettingActivity$PublisPreferenceProcessInterface processInterface = null;
                            if (process.equals("intent")) {
                                processInterface = new SettingActivity$launchIntent(this, this, attrs);
                            } else if (process.equals("initializeSetting")) {
                                processInterface = new SettingActivity$initializeSetting(this, this);
                            } else if (process.equals("get_version_number")) {
                                processInterface = new SettingActivity$getVersionNumber(this, this);
                            } else if (process.equals("checkaccountavailable")) {
                                processInterface = new SettingActivity$checkAccountAvailable(this, this, attrs);
                            } else if (process.equals("observeaccount")) {
                                processInterface = new SettingActivity$observeAccount(this, this, attrs);
                            } else {
                                Log.w("PUBLIS", "Invalid \"process\" attribute found");
                                // An unknown process name is logged and its tag skipped; the tag's
                                // end is later passed over as a non-matching END_TAG.
                                continue;
                            }

                            // Pre processes run once now, on the preference as parsed so far, and
                            // are not kept; onclick and observe processes are kept in tag order
                            // for later.
                            if (processInterface.getProcessType() == SettingActivity$PublisPreferenceProcessInterface.PPP_TYPE_PRE) {
                                ((SettingActivity$PreProcess)processInterface).execute(preference, null);
                            } else {
                                preference.processes.add(processInterface);
                            }
                        }
                    } else if (state == XmlPullParser.END_TAG && startTag.equals(parser.getName())) {
                        // Only an END_TAG with the same name as the preference tag ends the loop;
                        // the end tags of process tags pass through.
                        break;
                    }
                }
            }
        } catch (XmlPullParserException xppe) {
            logException(xppe);
        } catch (IOException ioe) {
            logException(ioe);
        }
    }

    /*
     * Removes view from the content frame and adds newView to it.
     * @param view : View to remove, may be null.
     * @param newView : View to add, may be null.
     * @return void
     */
    private void replaceView(View view, View newView) {
        if (view != null) {
            // Removes only the given view; together with pushView and Back, this keeps one page in
            // the frame.
            contentFrame.removeView(view);
        }
        
        if (newView != null) {
            contentFrame.addView(newView);
            // 表示し直した一覧を更新する
            ViewGroup contents = (ViewGroup) newView.findViewById(R.id.setting_preference_contents);
            // A screen page's content frame holds the ListView that showView added as its only
            // child; invalidating rebuilds the rows, so values changed on deeper pages, such as a
            // reset or a toggle, show on return.
            if (contents != null) {
                ((AbsListView) contents.getChildAt(0)).invalidateViews();
            }
        }
    }

    /**
     * Enables or disables the preference from the sign-in state and the "data" key
     * ("disable_if_signin" or "disable_if_signout").
     */
    static void applySignInState(SettingActivity$PublisPreference preference, String preferenceKey, Boolean signedIn) {
        // Worked cases: a null key gives enabled equal to signedIn; signed in with
        // disable_if_signin gives false and any other key true; signed out with disable_if_signout
        // gives false and any other key true.
        if (null == preferenceKey) {
            preference.enabled = signedIn;
        } else if (signedIn) {
            if (preferenceKey.equals("disable_if_signin")) {
                preference.enabled = false;
            } else {
                preference.enabled = true;
            }
        } else {
            if (preferenceKey.equals("disable_if_signout")) {
                preference.enabled = false;
            } else {
                preference.enabled = true;
            }
        }
    }

    /**
     * Shows newView in place of the top of the view stack and pushes it.
     */
    static void pushView(SettingActivity activity, View newView) {
        View previous = null;
        // viewStack must already exist, as onCreate ensures before the first showView.
        int size = activity.viewStack.size();
        if (size > 0) {
            previous = activity.viewStack.get(size - 1);
        }
        // The previous top is detached from the frame but stays in viewStack for Back.
        activity.replaceView(previous, newView);
        activity.viewStack.add(newView);
    }

    private static void logException(Exception ex) {
        // A null message is logged as an empty string.
        Log.e("SettingActivity", ex.getClass().getName() + ":" + (ex.getMessage() == null ? "" : ex.getMessage()));
        ex.printStackTrace();
    }

    /**
     * Parses the preference XML and creates the preference objects.
     */
    private SettingActivity$PublisPreferenceScreen loadPreferences() {
        // Parses the whole preference resource in one pass. stack holds the open PreferenceScreen
        // tags and root is the innermost open screen; each new tag is added to root, and a nested
        // screen is first added to its parent and then becomes root.
        XmlResourceParser parser = getResources().getXml(R.xml.preference);
        ArrayList<SettingActivity$PublisPreferenceScreen> stack = new ArrayList<SettingActivity$PublisPreferenceScreen>();
        SettingActivity$PublisPreferenceScreen root = null;
        
        try {
            for (;;) {
                int state = parser.next();
                // The order of the checks below matters: text events have a null name, which is
                // only compared after a START_TAG or END_TAG has been confirmed.
                final String endTag = parser.getName();

                if (state == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                if (state == XmlPullParser.START_TAG) {

                    final AttributeSet attrs = Xml.asAttributeSet(parser);
                    int numAttributes = attrs.getAttributeCount();

                    SettingActivity$PublisPreference preference = null;
                    // Tag names are matched with the Publis prefix added; for example, a
                    // CheckBoxPreference tag becomes PublisCheckBoxPreference.
                    String tagName = "Publis" + parser.getName();
                    if (tagName.equals("PublisPreferenceScreen")) {
                        preference = new SettingActivity$PublisPreferenceScreen(this, this, attrs);
                    } else if (tagName.equals("PublisPreference")) {
                        preference = new SettingActivity$PublisPreference(this, this, attrs);
                        // Only plain Preference tags read process children; child tags of any
                        // other kind are read by this loop as rows in their own right.
                        parseProcesses(parser, preference);
                    } else if (tagName.equals("PublisPreferenceCategory")) {
                        preference = new SettingActivity$PublisPreferenceCategory(this, this, attrs);
                    } else if (tagName.equals("PublisCheckBoxPreference")) {
                        preference = new SettingActivity$PublisPreferenceCheckBox(this, this, attrs);
                    } else if (tagName.equals("PublisPurchaseHistoryScreen")) {
                        preference = new SettingActivity$PublisPurchaseHistoryScreen(this, this, attrs);
                    } else {
                        preference = null;
                    }

                    if (preference == null) {
                        // An unknown tag stops parsing; the catch below logs it, and root as it
                        // stands, the innermost open screen, is returned.
                        throw new IOException("Can't create" + tagName);
                    }

                    if (endTag.equals("PreferenceScreen")) {
                        stack.add((SettingActivity$PublisPreferenceScreen)preference);
                        if (root != null) {
                            root.addPreference(preference);
                        }
                        root = (SettingActivity$PublisPreferenceScreen)preference;
                    } else if (root != null) {
                        root.addPreference(preference);
                    }
                } else if (state == XmlPullParser.END_TAG && endTag.equals("PreferenceScreen")) {
                    stack.remove(stack.size() - 1);
                    int size = stack.size();
                    // When the outermost screen closes the stack is empty and root keeps pointing
                    // at it, which is what the method returns. For Screen A containing Screen B,
                    // root is A again after B closes, and stays A after A closes.
                    if (size > 0) {
                        root = stack.get(size - 1);
                    }
                }
            }

            return root;

        } catch (XmlPullParserException xppe) {
            Log.w("PUBLIS", "XmlPullParserException :" + xppe.getMessage());
        } catch (IOException ioe) {
            Log.w("PUBLIS", "IOException :" + ioe.getMessage());
        } finally {
            // The parser is closed on every path, including the return inside try.
            parser.close();
        }
        return root;
    }

    /************************************************************************
     * Overridden methods from Activity.
     ************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkStorageOnResume = false;
        
        // Must exist before loadPreferences and showView, since pushView appends to it.
        viewStack = new ArrayList<View>();
        
        // Created before parsing, because the first showView pushes into it through replaceView.
        contentFrame = new FrameLayout(this);

        // Build the preference tree from the XML resource.
        topPreference = loadPreferences();
        if (topPreference == null) {
            // Parsing yields null only when the file has no screen tag, or when it fails before a
            // screen tag opens.
            throw new NullPointerException("mTopPreference is null.");
        }

        setContentView(contentFrame);

        // Pushes the top screen as the bottom entry of viewStack. Back never pops it, because
        // canGoBack needs two entries.
        topPreference.showView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the whole tree and unsubscribes the screens from the account manager.
        topPreference.release();
        topPreference = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        
        // Back is handled here only while a page is shown above the top screen; otherwise super
        // handles the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && canGoBack()) {
            int size = viewStack.size();
            if (size > 1) {
                View previous = (size >= 2) ? viewStack.get(size - 2) : null;
                View currentView = viewStack.get(size - 1);
                // True means the purchase history view handles Back internally and the page stays:
                // either something is stacked above its list in normal mode, or it is in delete
                // mode.
                boolean bNeedBackKey = false;
                
                // PurchaseHistoryView
                if (currentView instanceof PurchaseHistoryView) {
                    PurchaseHistoryView historyView = (PurchaseHistoryView)currentView;
                    switch (historyView.viewMode) {
                    case VIEW_MODE_NORMAL:
                        // More than one child means at least one view is stacked above the history
                        // view's first child.
                        bNeedBackKey = historyView.getChildCount() > 1;
                        break;
                    case VIEW_MODE_DELETE:
                        bNeedBackKey = true;
                        break;
                    default:
                        Log.e("PurchaseHistoryView ", "checkBackKeyNeededByMode mode unknown");
                        bNeedBackKey = false;
                        break;
                    }
                }
                
                // if history detail visible, need give back key
                if (bNeedBackKey) {
                    PurchaseHistoryView historyView = (PurchaseHistoryView)currentView;
                    switch (historyView.viewMode) {
                    case VIEW_MODE_NORMAL:
                        {
                            // A detail view that can step back itself takes the key first;
                            // otherwise the top child is removed and the child beneath is made
                            // visible again.
                            View topChild = historyView.getChildAt(historyView.getChildCount() - 1);
                            if (topChild instanceof ContentsDetailView && ((ContentsDetailView)topChild).canGoBack()) {
                                ((ContentsDetailView)topChild).goBack();
                                break;
                            }
                            AnimationUtils.clearViewAnimation(topChild);
                            historyView.removeViewAt(historyView.getChildCount() - 1);
                            View shownChild = historyView.getChildAt(historyView.getChildCount() - 1);
                            AnimationUtils.clearViewAnimation(shownChild);
                            shownChild.setVisibility(View.VISIBLE);
                            shownChild.bringToFront();
                            break;
                        }
                    case VIEW_MODE_DELETE:
                        // Back in delete mode only returns the view to normal mode.
                        historyView.setViewMode(PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_NORMAL, false);
                        break;
                    default:
                        Log.e("PurchaseHistoryView ", "onBackKeyByMode mode unknown");
                        break;
                    }
                } else {                
                    // Replace the view to be deleted with the above view.
                    replaceView(currentView, previous);
                    // Pops the top page after re-attaching the page below; the refreshed list
                    // shows values changed on the popped page.
                    viewStack.remove(currentView);
                }
            }
            // The key is consumed whenever a page could be popped, even when the history view
            // handled it internally.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onResume() {
        // The frame's last child is the page on screen, because pushView keeps one page attached.
        View contentsView = contentFrame.getChildAt(contentFrame.getChildCount() - 1);
        if(contentsView instanceof PurchaseHistoryView) {
            // show list if detail visible
            ((PurchaseHistoryView)contentsView).closeDetailView();
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        // Leaving the activity also returns a history page from its detail view to its list.
        View contentsView = contentFrame.getChildAt(contentFrame.getChildCount() - 1);
        if(contentsView instanceof PurchaseHistoryView) {
            // show list if detail visible
            ((PurchaseHistoryView)contentsView).closeDetailView();
        }

        super.onStop();
    }
    
    /************************************************************************
     * implement methods from MainActivityInterface.
     ************************************************************************/
    @Override
    public final boolean canGoBack() {
        // Two entries are needed, so the top screen at the bottom of the stack is never popped.
        return viewStack.size() >= 2;
    }

    @Override
    public final void navigateBack() {
        // Currently NOOP.
        return;
    }
    
    @Override
    public final void setLoading(boolean hasFocus) {
        // Currently NOOP.
        return;        
    }

    @Override
    public final void onShow() {
        // Currently NOOP.
        return;        
    }

    @Override
    public final boolean handleStartUpNotify(MainActivity.OnStartUpNotifyInterface notify) {
        // Currently NOOP.
        return false;
    }
}
