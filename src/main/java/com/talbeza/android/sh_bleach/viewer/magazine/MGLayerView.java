/*
 * Drives the interactive layer of a magazine page. It loads per-page JSON layer items off the main
 * thread, keeps them as the active item list, and turns taps and onload events into actions: text
 * panels, slide shows, page jumps, media playback, and web, map, phone, content, store and tweet
 * requests. load starts an MGLayerLoader whose result the MGLayerView$15 handler applies; after
 * that, onClick, onDoubleTap, onLongTap and onload dispatches all go through dispatchEvent. Static
 * helpers recognise an end-of-content layout and an enquete triplet among the items.
 * prepareNextContent resolves the following content in the background for the end function dialog.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$EndFunctionDlgInfo;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$EnqueteDlgInfo;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig$ShowEndFunctionDialogType;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MGLayerView {
    /**
     * The constructor casts the given Context to this type, so the view can only be built from an
     * MGViewerActivity.
     */
    final MGViewerActivity activity;
    /**
     * Set true only when a loaded page has at least one item, and lowered by clear(). While it is
     * false, every dispatch returns false.
     */
    boolean active;
    /**
     * The page whose items load last requested. The handler discards loader results for any other
     * page, and restartSound passes this value to the sound handler.
     */
    int currentPage;
    /**
     * The display mode at the last load. load compares it with the current mode to decide whether
     * to reset endFunctionShown.
     */
    private int displayMode;
    final Handler handler;
    /**
     * Counts loader threads that have started and not yet finished. load increments it and each
     * loader decrements it at the end of run.
     */
    int loadingCount;
    /**
     * Items of the current page in file order; selectedIndex indexes into this list.
     */
    ArrayList<MGLayerView$MGLayerItem> layerItems;
    private final MGPurchaseContentsManager purchaseManager;
    private boolean ready;
    /**
     * Index of the onload item dispatched last, or -1. It stops the same onload item from being
     * dispatched twice in a row, and resetSelection uses it.
     */
    int selectedIndex;
    /**
     * Tried in insertion order by parseLayerItems. Each parser matches a different action name, so
     * the first match is the only match.
     */
    private static final ArrayList<MGLayerView$LayerParser> parsers;
    // Action sequence of an end-of-content layout: content link, two web links, tweet.
    private static final int[] requiredActionTypes;
    private static final MGLayerView$LayerParser textParser;
    private static final MGLayerView$LayerParser slideShowParser;
    private static final MGLayerView$LayerParser movePageParser;
    /**
     * Package-visible because the inline video parser delegates to it.
     */
    static final MGLayerView$LayerParser videoParser;
    private static final MGLayerView$LayerParser inlineVideoParser;
    /**
     * Package-visible because the bgm parser delegates to it.
     */
    static final MGLayerView$LayerParser soundParser;
    private static final MGLayerView$LayerParser bgmParser;
    private static final MGLayerView$LayerParser logParser;
    private static final MGLayerView$LayerParser webParser;
    private static final MGLayerView$LayerParser mapParser;
    private static final MGLayerView$LayerParser telParser;
    private static final MGLayerView$LayerParser tweetParser;
    private static final MGLayerView$LayerParser contentParser;
    private static final MGLayerView$LayerParser storeParser;
    /**
     * Stays false until an onload dispatch finds no enabled onload item left. Until then touch
     * items are ignored, and every onload dispatch checks the enquete and end function layouts
     * again.
     */
    boolean endFunctionShown;
    /**
     * Set by the renderer once the native layer view was woken up for the loaded items; clear()
     * lowers it, so each newly loaded page is woken up again.
     */
    boolean wokenUp;
    /**
     * The page that was current before the last scroll or flick (GLHandler 3, 26, 27).
     */
    int previousPage = -1;
    volatile boolean itemsReady;
    /**
     * Content id for the end function dialog. It is null before any check, "" after a failed
     * check, and the verified id otherwise; the MGLayerView$17 callback writes it.
     */
    volatile String nextContentId;
    /**
     * False while a next-content check is running; handleEndFunction defers the dialog until this
     * becomes true.
     */
    volatile boolean nextContentChecked;
    /**
     * Set when the end function was due before the check finished. The MGLayerView$17 callback
     * clears it and then shows the dialog.
     */
    volatile boolean pendingEndFunction;
    volatile MGLayerView$CheckAndPrepareNextContentTask nextContentTask;
    int verifiedPage;

    static {
        parsers = new ArrayList<MGLayerView$LayerParser>();
        requiredActionTypes = new int[]{13, 9, 9, 12};
        textParser = new MGLayerView$1();
        slideShowParser = new MGLayerView$2();
        movePageParser = new MGLayerView$3();
        videoParser = new MGLayerView$4();
        inlineVideoParser = new MGLayerView$5();
        soundParser = new MGLayerView$6();
        bgmParser = new MGLayerView$7();
        logParser = new MGLayerView$8();
        webParser = new MGLayerView$9();
        mapParser = new MGLayerView$10();
        telParser = new MGLayerView$11();
        tweetParser = new MGLayerView$12();
        contentParser = new MGLayerView$13();
        storeParser = new MGLayerView$14();
        MGLayerView.parsers.add(MGLayerView.textParser);
        MGLayerView.parsers.add(MGLayerView.slideShowParser);
        MGLayerView.parsers.add(MGLayerView.movePageParser);
        MGLayerView.parsers.add(MGLayerView.videoParser);
        MGLayerView.parsers.add(MGLayerView.inlineVideoParser);
        MGLayerView.parsers.add(MGLayerView.soundParser);
        MGLayerView.parsers.add(MGLayerView.bgmParser);
        MGLayerView.parsers.add(MGLayerView.logParser);
        MGLayerView.parsers.add(MGLayerView.webParser);
        MGLayerView.parsers.add(MGLayerView.mapParser);
        MGLayerView.parsers.add(MGLayerView.telParser);
        MGLayerView.parsers.add(MGLayerView.tweetParser);
        MGLayerView.parsers.add(MGLayerView.contentParser);
        MGLayerView.parsers.add(MGLayerView.storeParser);
    }

    public MGLayerView(Context context, MGPurchaseContentsManager purchaseManager) {
        super();
        this.currentPage = -1;
        this.displayMode = -1;
        this.selectedIndex = -1;
        this.endFunctionShown = false;
        this.itemsReady = false;
        this.loadingCount = 0;
        this.nextContentId = null;
        this.nextContentChecked = false;
        this.pendingEndFunction = false;
        this.nextContentTask = null;
        this.verifiedPage = -1;
        // Handler() binds to the Looper of the constructing thread, so loader results are applied
        // on that thread. The view must therefore be built on a thread that has a Looper.
        this.handler = new MGLayerView$15(this);
        this.activity = ((MGViewerActivity) context);
        this.active = false;
        this.layerItems = new ArrayList<MGLayerView$MGLayerItem>();
        this.purchaseManager = purchaseManager;
        this.ready = true;
    }

    /**
     * Parses every item of a page into a fresh list, onload items included. A JSONException from
     * malformed data or a missing required key propagates to the caller.
     */
    public static ArrayList<MGLayerView$MGLayerItem> parseLayerItems(byte[] content, int event_page) throws JSONException {
        ArrayList<MGLayerView$MGLayerItem> items = new ArrayList<MGLayerView$MGLayerItem>();
        MGLayerView.parseLayerItems(content, event_page, items, true);
        return items;
    }

    /**
     * Appends the page's items to the given list instead of replacing its contents, which lets the
     * loader collect two pages into one list. Entries with an unknown event type or action are
     * skipped without notice, and a parser may reject an entry by returning false. A missing
     * required key throws, and the entries after it are not parsed.
     */
    public static void parseLayerItems(byte[] content, int event_page, ArrayList<MGLayerView$MGLayerItem> items,
            boolean includeOnload) throws JSONException {
        // new String(byte[]) decodes the bytes with the platform default charset.
        String json = new String(content);
        JSONArray array = new JSONArray(json);
        for (int index = 0; index < array.length(); ++index) {
            JSONObject object = array.getJSONObject(index);
            MGLayerView$MGLayerItem item = new MGLayerView$MGLayerItem();
            item.enable = true;
            item.event_page = event_page;
            String eventType = object.getString("event_type");
            int eventTypeId;
            // Event type codes are click 1, double_tap 2, long_tap 3, onload 4 and delegate 5;
            // dispatchEvent compares against these values.
            if (eventType.equals("click")) {
                eventTypeId = 1;
            }
            else if (eventType.equals("double_tap")) {
                eventTypeId = 2;
            }
            else if (eventType.equals("long_tap")) {
                eventTypeId = 3;
            }
            else if (eventType.equals("onload")) {
                eventTypeId = 4;
            }
            else if (eventType.equals("delegate")) {
                eventTypeId = 5;
            }
            else {
                continue;
            }

            item.event_type = eventTypeId;
            item.str_params = new ArrayList<String>();
            item.int_params = new ArrayList<Integer>();
            // Items without area_x keep a zero rectangle. Once area_x is present, the other three
            // keys are required.
            if (object.has("area_x")) {
                item.area_x = object.getInt("area_x");
                item.area_y = object.getInt("area_y");
                item.area_w = object.getInt("area_w");
                item.area_h = object.getInt("area_h");
            }

            String action = object.getString("action");
            MGLayerView$LayerParser parser = null;
            Iterator<MGLayerView$LayerParser> iterator = MGLayerView.parsers.iterator();
            while (iterator.hasNext()) {
                MGLayerView$LayerParser candidate = iterator.next();
                if (candidate.matches(action)) {
                    parser = candidate;
                    break;
                }
            }

            // onload items of pages other than the first/last one are only kept for media actions
            if (parser != null && (4 != item.event_type || includeOnload || MGLayerView.isMediaAction(parser.actionType()))) {
                // org.json's getJSONObject throws when action_params is missing, so such an entry
                // aborts the parse.
                JSONObject params = object.getJSONObject("action_params");
                if (params != null && parser.parse(params, event_page, item)) {
                    items.add(item);
                }
            }
        }
    }

    /**
     * Only delegate and onload items can supply end-function strings; hasValidString and
     * parseEnqueteInfo rely on this test.
     */
    private static boolean isDelegateOrOnload(MGLayerView$MGLayerItem item) {
        return item.event_type == 5 || item.event_type == 4;
    }

    /**
     * Fills the enquete dialog info from a web, web, tweet triplet. The first web link gives
     * enqueteUrl, the second gives mailUrl and the tweet gives twitterText. Each is null when its
     * item is not a delegate or onload item, or holds the string "null". It returns true and
     * disables the triplet only when all three items carry at least one string; on false, the
     * output may already be partly filled.
     */
    public static boolean parseEnqueteInfo(ArrayList<MGLayerView$MGLayerItem> layerItems, EndFunction$EnqueteDlgInfo out_enq_dlg_info) {
        boolean parsed = false;
        ArrayList<MGLayerView$MGLayerItem> enqueteItems = new ArrayList<MGLayerView$MGLayerItem>();
        if (MGLayerView.collectEnqueteItems(layerItems, enqueteItems)) {
            MGLayerView$MGLayerItem item = enqueteItems.get(0);
            if (item.str_params.size() > 0) {
                if (!MGLayerView.hasValidString(item)) {
                    out_enq_dlg_info.enqueteUrl = null;
                }
                else {
                    out_enq_dlg_info.enqueteUrl = item.str_params.get(0);
                }

                item = enqueteItems.get(1);
                if (item.str_params.size() > 0) {
                    if (!MGLayerView.hasValidString(item)) {
                        out_enq_dlg_info.mailUrl = null;
                    }
                    else {
                        out_enq_dlg_info.mailUrl = item.str_params.get(0);
                    }

                    item = enqueteItems.get(2);
                    if (item.str_params.size() > 0) {
                        // Unlike hasValidString, this keeps an empty tweet text as it is; only the
                        // string "null" clears it.
                        if (!MGLayerView.isDelegateOrOnload(item) || (item.str_params.get(0).equals("null"))) {
                            out_enq_dlg_info.twitterText = null;
                        }
                        else {
                            out_enq_dlg_info.twitterText = item.str_params.get(0);
                        }

                        MGLayerView.disableItems(enqueteItems);
                        parsed = true;
                    }
                }
            }
        }

        return parsed;
    }

    /**
     * Selects the enquete triplet. With no delegate item, the list must be exactly three onload
     * items. Otherwise exactly three delegate items are taken in list order and all other items
     * are ignored. For example, delegate actions 9, 9, 12 next to any number of onload items
     * qualify, but 9, 12, 9 do not. Fewer than three items in total never qualify.
     */
    private static boolean collectEnqueteItems(ArrayList<MGLayerView$MGLayerItem> layerItems,
            ArrayList<MGLayerView$MGLayerItem> enqueteItems) {
        boolean collected = false;
        if (layerItems.size() < 3) {
        }
        else if (!MGLayerView.hasDelegateItem(layerItems)) {
            if (layerItems.size() != 3) {
                return false;
            }

            // without delegate items, all three items have to be onload items
            Iterator<MGLayerView$MGLayerItem> iterator = layerItems.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().event_type != 4) {
                    return false;
                }
            }

            enqueteItems.addAll(layerItems);
            collected = MGLayerView.isEnqueteTriplet(enqueteItems);
        }
        else {
            Iterator<MGLayerView$MGLayerItem> iterator = layerItems.iterator();
            while (iterator.hasNext()) {
                MGLayerView$MGLayerItem item = iterator.next();
                if (item.event_type == 5) {
                    enqueteItems.add(item);
                }
            }

            if (enqueteItems.size() != 3) {
                return false;
            }

            collected = MGLayerView.isEnqueteTriplet(enqueteItems);
        }

        return collected;
    }

    /**
     * Returns true at the first item with event type 5; an empty list gives false.
     */
    private static boolean hasDelegateItem(List<MGLayerView$MGLayerItem> layerItems) {
        boolean found;
        Iterator<MGLayerView$MGLayerItem> iterator = layerItems.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                found = false;
                break;
            }

            if (iterator.next().event_type != 5) {
                continue;
            }

            found = true;
            break;
        }

        return found;
    }

    /**
     * Extracts the end function dialog data from the four-item content, web, web, tweet sequence
     * built by composeEndFunctionItems. The content item supplies contentId, startPos from its
     * first int and startIndex from a non-empty second string. The other three items go to
     * parseEnqueteInfo. It returns true and disables all four items only when the enquete part
     * also parses; on false, out_dlg_info may be partly filled.
     */
    public static boolean parseEndFunctionInfo(List<MGLayerView$MGLayerItem> layerItems, EndFunction$EndFunctionDlgInfo out_dlg_info,
            EndFunction$EnqueteDlgInfo out_enq_dlg_info) {
        boolean parsed = false;
        ArrayList<MGLayerView$MGLayerItem> endFuncItems = new ArrayList<MGLayerView$MGLayerItem>();
        if (MGLayerView.composeEndFunctionItems(layerItems, endFuncItems)) {
            if (endFuncItems.size() == MGLayerView.requiredActionTypes.length) {
                MGLayerView$MGLayerItem item = endFuncItems.get(0);
                if (item.str_params.size() > 0) {
                    if (!MGLayerView.hasValidString(item)) {
                        out_dlg_info.contentId = null;
                    }
                    else {
                        out_dlg_info.contentId = item.str_params.get(0);
                    }
                }

                // A move_page value, or the -1 fallback from the contentto parser or a
                // placeholder, lands in startPos. A move_index item has no int, so startPos is
                // left untouched.
                if (item.int_params.size() > 0) {
                    out_dlg_info.startPos = item.int_params.get(0).intValue();
                }

                if (item.str_params.size() >= 2 && item.str_params.get(1) != null
                        && item.str_params.get(1).length() != 0) {
                    out_dlg_info.startIndex = item.str_params.get(1);
                }
            }

            ArrayList<MGLayerView$MGLayerItem> enqueteItems = new ArrayList<MGLayerView$MGLayerItem>();
            if (endFuncItems.size() == MGLayerView.requiredActionTypes.length) {
                enqueteItems.addAll(endFuncItems.subList(1, MGLayerView.requiredActionTypes.length));
            }
            else {
                enqueteItems.addAll(endFuncItems);
            }

            if (MGLayerView.parseEnqueteInfo(enqueteItems, out_enq_dlg_info)) {
                MGLayerView.disableItems(endFuncItems);
                parsed = true;
            }
        }

        return parsed;
    }

    /**
     * Path for pages without delegate items. The page must hold exactly four items, all onload,
     * and they must already be in content, web, web, tweet order; nothing is reordered or filled
     * in.
     */
    private static boolean collectEndFunctionItems(List<MGLayerView$MGLayerItem> layerItems,
            ArrayList<MGLayerView$MGLayerItem> endFuncItems) {
        boolean collected = false;
        if (layerItems.size() == MGLayerView.requiredActionTypes.length) {
            // without delegate items, every item has to be an onload item
            Iterator<MGLayerView$MGLayerItem> iterator = layerItems.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    endFuncItems.addAll(layerItems);
                    collected = MGLayerView.isEndFunctionLayout(endFuncItems);
                    break;
                }

                if (iterator.next().event_type != 4) {
                    collected = false;
                    break;
                }
            }
        }

        return collected;
    }

    /**
     * Shows the end function dialog for the given items once the next-content check has finished.
     * While the check is still running, the dialog is deferred through pendingEndFunction, and
     * only under the SHOW_LAST_PAGE setting; the MGLayerView$17 callback then calls this method
     * again. A non-null nextContentId replaces the parsed contentId, including the empty string a
     * failed check leaves. The return value only tells whether the layout parsed, not whether a
     * dialog was shown.
     */
    final boolean handleEndFunction(ArrayList<MGLayerView$MGLayerItem> layerItems) {
        EndFunction$EndFunctionDlgInfo dlgInfo = new EndFunction$EndFunctionDlgInfo();
        EndFunction$EnqueteDlgInfo enqueteInfo = new EndFunction$EnqueteDlgInfo();
        boolean parsed = MGLayerView.parseEndFunctionInfo(layerItems, dlgInfo, enqueteInfo);
        if (!parsed) {
        }
        else if (!this.nextContentChecked) {
            // shown once the next content check has finished
            if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                this.pendingEndFunction = true;
            }
        }
        else {
            if (this.nextContentId != null) {
                dlgInfo.contentId = this.nextContentId;
            }

            this.activity.glSurfaceView.handler.showEndFunction(dlgInfo, enqueteInfo);
        }

        return parsed;
    }

    /**
     * Disabled onload items no longer match in dispatchEvent.
     */
    private static void disableItems(ArrayList<MGLayerView$MGLayerItem> items) {
        Iterator<MGLayerView$MGLayerItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            iterator.next().enable = false;
        }
    }

    /**
     * A usable string must come from a delegate or onload item and be neither empty nor the
     * literal "null" that placeholders carry. Callers check that str_params is non-empty first.
     */
    private static boolean hasValidString(MGLayerView$MGLayerItem item) {
        return MGLayerView.isDelegateOrOnload(item) && !(item.str_params.get(0).equals("null"))
                && !(item.str_params.get(0).equals(""));
    }

    /**
     * When delegate items are present, it takes them in list order and repairs the sequence
     * against requiredActionTypes. It inserts a placeholder delegate item wherever the expected
     * action is missing, then keeps the first four. For example, delegate actions 9, 9, 12 become
     * placeholder 13, 9, 9, 12, and actions 13, 12 become 13, placeholder 9, placeholder 9, 12.
     * Without delegate items it falls back to collectEndFunctionItems.
     */
    private static boolean composeEndFunctionItems(List<MGLayerView$MGLayerItem> layerItems,
            ArrayList<MGLayerView$MGLayerItem> out_items) {
        boolean composed;
        if (MGLayerView.hasDelegateItem(layerItems)) {
            Iterator<MGLayerView$MGLayerItem> iterator = layerItems.iterator();
            while (iterator.hasNext()) {
                MGLayerView$MGLayerItem item = iterator.next();
                if (item.event_type == 5) {
                    out_items.add(item);
                }
            }

            // fill gaps in the expected action sequence with placeholder items
            for (int index = 0; index < MGLayerView.requiredActionTypes.length; ++index) {
                int actionType = MGLayerView.requiredActionTypes[index];
                // Placeholders carry the string "null", which hasValidString rejects, so a
                // filled-in slot yields a null URL, text or content id. A content placeholder also
                // carries the int -1.
                MGLayerView$MGLayerItem placeholder = new MGLayerView$MGLayerItem();
                placeholder.event_type = 5;
                placeholder.action = actionType;
                placeholder.str_params = new ArrayList<String>();
                placeholder.int_params = new ArrayList<Integer>();
                switch (actionType) {
                    case 9: {
                        placeholder.str_params.add("null");
                        placeholder.int_params.add(Integer.valueOf(1));
                        break;
                    }
                    case 12: {
                        placeholder.str_params.add("null");
                        break;
                    }
                    case 13: {
                        placeholder.str_params.add("null");
                        placeholder.int_params.add(Integer.valueOf(-1));
                        break;
                    }
                    default: {
                        Log.w("PUBLIS", String.format
                                ("MGLayerView#composeNullMGLayerItem() actionType[%d] is not expected or cannot be handled.",
                                Integer.valueOf(actionType)));
                        placeholder = null;
                        break;
                    }
                }

                // A placeholder is built in every round but inserted only when slot index is empty
                // or holds a different action. The insertion shifts later items right, so a
                // mismatched item is compared again against the next expected action.
                if (out_items.size() < (index + 1) || out_items.get(index).action !=
                        MGLayerView.requiredActionTypes[index]) {
                    out_items.add(index, placeholder);
                }
            }

            // The head is copied before clear() because subList returns a view that clear would
            // empty. Surplus delegate items beyond the fourth are dropped.
            if (out_items.size() > MGLayerView.requiredActionTypes.length) {
                ArrayList<MGLayerView$MGLayerItem> head = new ArrayList<MGLayerView$MGLayerItem>(out_items.subList(0,
                        MGLayerView.requiredActionTypes.length));
                out_items.clear();
                out_items.addAll(head);
            }

            composed = MGLayerView.isEndFunctionLayout(out_items);
        }
        else {
            composed = MGLayerView.collectEndFunctionItems(layerItems, out_items);
        }

        return composed;
    }

    /**
     * A four-item list must start with a content item (13) and continue with the enquete triplet.
     * A list of any other length is checked as a bare triplet using its first three items.
     */
    private static boolean isEndFunctionLayout(ArrayList<MGLayerView$MGLayerItem> layerItems) {
        boolean matches = false;
        if (layerItems.size() == MGLayerView.requiredActionTypes.length) {
            if (layerItems.get(0).action != 13) {
                return matches;
            }
        }

        ArrayList<MGLayerView$MGLayerItem> enqueteItems = new ArrayList<MGLayerView$MGLayerItem>();
        if (layerItems.size() == MGLayerView.requiredActionTypes.length) {
            enqueteItems.addAll(layerItems.subList(1, MGLayerView.requiredActionTypes.length));
        }
        else {
            enqueteItems.addAll(layerItems);
        }

        matches = MGLayerView.isEnqueteTriplet(enqueteItems);
        return matches;
    }

    /**
     * The media actions are video 5, inline video 4, sound 6 and bgm 7. Only these onload items
     * survive parsing on pages other than the first and last, and only these run on an onload
     * dispatch.
     */
    private static boolean isMediaAction(int actionType) {
        boolean isMedia;
        if (5 != actionType) {
            if (4 != actionType) {
                if (7 != actionType) {
                    isMedia = 6 == actionType ? true : false;
                }
                else {
                    isMedia = true;
                }
            }
            else {
                isMedia = true;
            }
        }
        else {
            isMedia = true;
        }

        return isMedia;
    }

    /**
     * Checks that the first three actions are web 9, web 9 and tweet 12. The list must hold at
     * least three items.
     */
    private static boolean isEnqueteTriplet(ArrayList<MGLayerView$MGLayerItem> layerItems) {
        boolean matches = false;
        if (layerItems.get(0).action != 9) {
            return matches;
        }

        if (layerItems.get(1).action != 9) {
            return matches;
        }

        matches = layerItems.get(2).action == 12 ? true : false;
        return matches;
    }

    /**
     * Posts a COMMAND_VOLUME request that carries currentPage in the sound handler's volume field.
     * Removing any queued request first leaves a single pending request.
     */
    final void restartSound() {
        MGSoundManager soundManager = this.activity.soundManager;
        soundManager.handler.volume = this.currentPage;
        soundManager.handler.removeMessages(MGSoundManager$SMHandler.COMMAND_VOLUME);
        soundManager.handler.sendEmptyMessage(MGSoundManager$SMHandler.COMMAND_VOLUME);
    }

    /**
     * True only for viewer types 0 and 1 when contents info is available. Look-inside mode uses
     * its own tail-page rule.
     */
    final boolean isOnTailPage() {
        boolean onTail = false;
        ContentsInfo info = this.activity.contentsManager.getCurrentContentsInfo();
        if (info == null) {
        }
        else if (info.viewerType != 0 && info.viewerType != 1) {
        }
        else {
            MGPageManager pageManager = this.activity.pageManager;
            int page = MGNativeManager.getCurrentPage();
            int mode = this.activity.glSurfaceView.nativeGetDisplayMode();
            if (this.activity.isLookInside) {
                onTail = pageManager.isLookInsideTailPage(page, mode);
            }
            else {
                onTail = pageManager.isLogicalTailPage(page, mode);
            }
        }

        return onTail;
    }

    /**
     * Lowers active and the selection, empties the item list in place and clears the native copy.
     * endFunctionShown and currentPage are left unchanged, so load decides about them.
     */
    public final void clear() {
        this.active = false;
        this.selectedIndex = -1;
        this.layerItems.clear();
        this.itemsReady = false;
        this.wokenUp = false;
        MGNativeManager.nativeLayerViewClearLayerItems();
    }

    /**
     * Ends the current selection only when the selected item has the given action. A selected
     * onload item is also disabled.
     */
    public final void resetSelection(int actionType) {
        if (-1 != this.selectedIndex) {
            MGLayerView$MGLayerItem item = this.layerItems.get(this.selectedIndex);
            if (item.action == actionType) {
                if (4 == item.event_type) {
                    item.enable = false;
                }

                this.selectedIndex = -1;
            }
        }
    }

    /**
     * Handles one event of the given type (1 click, 2 double tap, 3 long tap, 4 onload) against
     * the current items. An onload dispatch may first trigger the enquete dialog on the first page
     * or the end function on the tail page, then runs the first enabled onload item. A touch event
     * runs the first item of its type whose area on the event's page contains the point. The
     * matched item is disabled, so each item fires once per load. Returns true when an action was
     * started.
     */
    public final boolean dispatchEvent(int event_type, MotionEvent e) {
        if (!this.active) {
            return false;
        }

        int targetPage;
        int nativeX;
        int nativeY;
        // With no MotionEvent, the page and coordinates are -1, so no touch item can match.
        if (e != null) {
            targetPage = MGNativeManager.nativeGetEventTargetPage(((int) e.getX()));
            nativeX = MGNativeManager.nativeTransformXCoordinateDisplay2Native(((int) e.getX()));
            nativeY = MGNativeManager.nativeTransformYCoordinateDisplay2Native(((int) e.getY()));
        }
        else {
            targetPage = -1;
            nativeX = -1;
            nativeY = -1;
        }

        boolean onFirstPage = false;
        boolean onTailPage = false;
        // Look-inside mode never counts as a first or tail page here, so neither dialog is
        // triggered.
        if (!this.activity.isLookInside) {
            ContentsInfo info = this.activity.contentsManager.getCurrentContentsInfo();
            if (info != null) {
                int page = MGNativeManager.getCurrentPage();
                // Viewer type 1 uses the page manager's logical head page; viewer type 0 accepts
                // any current page of 1 or less.
                if (info.viewerType == 1 && (this.activity.pageManager.isLogicalHeadPage(page,
                        this.activity.glSurfaceView.nativeGetDisplayMode()))) {
                    onFirstPage = true;
                }
                else if (info.viewerType == 0 && 1 >= page) {
                    onFirstPage = true;
                }
            }

            onTailPage = this.isOnTailPage();
        }

        if (!this.endFunctionShown && event_type == 4) {
            if (onFirstPage) {
                EndFunction$EnqueteDlgInfo enqueteInfo = new EndFunction$EnqueteDlgInfo();
                if (MGLayerView.parseEnqueteInfo(this.layerItems, enqueteInfo)) {
                    MgvGLSurfaceView$GLHandler glHandler = this.activity.glSurfaceView.handler;
                    glHandler.enqueteInfo = enqueteInfo;
                    glHandler.cancelMessage(41);
                    glHandler.scheduleMessage(41, 0L);
                }
            }
            else if (onTailPage) {
                if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                    this.handleEndFunction(this.layerItems);
                }
            }
        }

        boolean found = false;
        MGLayerView$MGLayerItem item = null;
        int index;
        for (index = 0; index < this.layerItems.size(); ++index) {
            boolean matched = false;
            item = this.layerItems.get(index);
            if (event_type == item.event_type) {
                if (4 != event_type) {
                    // touch items react only after the onload items ran, and only inside their area
                    if (!this.endFunctionShown) {
                    }
                    else {
                        // A touch item needs a known event page equal to its own and a point
                        // inside its area. Bounds are inclusive, so an item at x 100 with width 50
                        // matches native x values 100 through 150.
                        if (targetPage == -1) {
                        }
                        else if (targetPage != item.event_page) {
                        }
                        else if (nativeX >= item.area_x && item.area_x + item.area_w >=
                                nativeX && nativeY >= item.area_y && item.area_y + item.area_h >= nativeY) {
                            matched = true;
                        }
                    }
                }
                else {
                    // Onload items match by their enable flag alone, in list order.
                    matched = item.enable;
                }
            }

            if (matched) {
                // Disabling the hit item makes it one-shot until the page is loaded again.
                item.enable = false;
                found = true;
                break;
            }
        }

        if (found) {
            if (4 == event_type) {
                // Dispatching the already selected onload item again does nothing.
                if (index == this.selectedIndex) {
                    return false;
                }

                this.selectedIndex = index;
                // Non-media onload items are only consumed here. Returning false leaves
                // endFunctionShown unset, so a later onload dispatch moves on to the next enabled
                // onload item.
                if (!MGLayerView.isMediaAction(item.action)) {
                    return false;
                }
            }
            else {
                MGNativeManager.nativeLayerViewFinishShowIcon();
            }

            // Text action: loads the HTML named by the item's file into the primary web view's
            // panel, or an empty page when loadContent returns null. The panel position decides
            // which navigation button gets the swapped image, and navigation is turned off.
            if (2 == item.action) {
                MGWebView webView = this.activity.viewManager.getPrimaryWebView();
                String path = this.activity.contentsManager.getContentsPath(item.str_params.get(0));
                if (webView.needsLayout) {
                    webView.applyLayout();
                }

                if (2 == webView.position) {
                    webView.prevButton.setImageResource(R.drawable.mg_text_panel_next);
                    webView.navigable = false;
                }
                else if (1 == webView.position) {
                    webView.nextButton.setImageResource(R.drawable.mg_text_panel_prev);
                    webView.navigable = false;
                }

                String html = webView.loadContent(path);
                if (html == null) {
                    webView.webView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
                }
                else {
                    webView.webView.clearView();
                    webView.webView.scrollTo(0, 0);
                    webView.webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
                }

                this.activity.viewManager.getPrimaryWebView().showPanel();
                return true;
            }

            // Slide show: copies int_params indices 0 to 7 into the surface handler's slide fields
            // and passes the prefix, the event page, the first int and the fifth int to the
            // contents manager. It then schedules message 31. reversed is true when the fourth int
            // is 0.
            if (8 == item.action) {
                boolean reversed = item.int_params.get(3).intValue() == 0 ? true : false;
                this.activity.contentsManager.setCurrentPage(item.str_params.get(0), item.event_page,
                        item.int_params.get(0).intValue(), item.int_params.get(4).intValue());
                MgvGLSurfaceView$GLHandler glHandler = this.activity.glSurfaceView.handler;
                int typeId = item.int_params.get(0).intValue();
                int firstPage = item.int_params.get(2).intValue();
                int lastPage = item.int_params.get(1).intValue();
                int direction = item.int_params.get(4).intValue();
                int startPage = item.int_params.get(5).intValue();
                int endPage = item.int_params.get(6).intValue();
                int offset = item.int_params.get(7).intValue();
                glHandler.slideTypeId = typeId;
                glHandler.slideFirstPage = firstPage;
                glHandler.slideLastPage = lastPage;
                glHandler.slideReversed = reversed;
                glHandler.slideDirection = direction;
                glHandler.slideStartPage = startPage;
                glHandler.slideEndPage = endPage;
                glHandler.slideOffset = offset;
                glHandler.cancelMessage(31);
                glHandler.scheduleMessage(31, 0L);
                return true;
            }

            // Page jump: records the source page in the link history, then converts the one-based
            // target, so page 5 becomes index 4.
            if (3 == item.action) {
                this.activity.contentsManager.addLinkHistory(item.event_page);
                this.activity.glSurfaceView.handler.schedulePageChange(item.int_params.get(0).intValue() - 1, false);
                this.activity.viewManager.updateViews();
                this.activity.glSurfaceView.handler.scheduleRender(0, false);
                return true;
            }

            if (5 == item.action) {
                String file = item.str_params.get(0);
                String subtitle = item.str_params.get(1);
                String suffix = item.str_params.get(2);
                int playMode = item.int_params.get(0).intValue();
                if (subtitle != null) {
                    subtitle = new StringBuilder(this.activity.contentsManager.getContentsPath(subtitle))
                            .append(this.activity.contentsManager.getCurrentTag()).append(suffix).toString();
                    if (!MGFileManager.fileExists(subtitle)) {
                        subtitle = null;
                    }
                }

                String videoPath = -1 == file.indexOf("http://") && -1 == file.indexOf("https://")
                        ? this.activity.contentsManager.getContentsPath(file) : file;
                MgvGLSurfaceView$GLHandler glHandler = this.activity.glSurfaceView.handler;
                glHandler.videoFileName = videoPath;
                glHandler.subtitleFileName = subtitle;
                glHandler.playMode = playMode;
                glHandler.inlineMode = false;
                glHandler.cancelMessage(29);
                glHandler.scheduleMessage(29, 0L);
                return true;
            }

            // Inline video reads the geometry block at ints 0 to 3, so the JSON needs x_pos.
            // repeat is true when the fifth int, the video parser's play mode, is 1, which is that
            // parser's code for an absent or unrecognised play_mode.
            if (4 == item.action) {
                int x = item.int_params.get(0).intValue();
                int y = item.int_params.get(1).intValue();
                int width = item.int_params.get(2).intValue();
                int height = item.int_params.get(3).intValue();
                boolean onCurrentPage = this.currentPage != item.event_page ? false : true;
                boolean repeat = item.int_params.get(4).intValue() == 1 ? true : false;
                String file = item.str_params.get(0);
                if (-1 == file.indexOf("http://") && -1 == file.indexOf("https://")) {
                    this.activity.glSurfaceView.handler.playVideo(x, y, width, height, onCurrentPage, repeat,
                            this.activity.contentsManager.getContentsPath(file));
                    return true;
                }

                this.activity.glSurfaceView.handler.playVideo(x, y, width, height, onCurrentPage, repeat, file);
                return true;
            }

            if (9 == item.action) {
                String url = item.str_params.get(0);
                int webMode = item.int_params.get(0).intValue();
                if (-1 != url.indexOf("http://") || -1 != url.indexOf("https://")) {
                    MgvGLSurfaceView$GLHandler glHandler = this.activity.glSurfaceView.handler;
                    if (-1 != url.indexOf("http://") || -1 != url.indexOf("https://")) {
                        glHandler.webUrl = url;
                        glHandler.webMode = webMode;
                        glHandler.cancelMessage(30);
                        glHandler.scheduleMessage(30, 0L);
                    }
                }

                return true;
            }

            if (11 == item.action) {
                String telUrl = item.str_params.get(0);
                // numbers with a "+" are confirmed first
                if (-1 != telUrl.indexOf("+")) {
                    MGDialogManager.showTwinButtonAlertDialog(this.activity, this.activity.getString(R.string.MGV_DLG_MSG_WARNING_INTERNATIONALCALL),
                            this.activity.getString(R.string.MGV_DLG_LABEL_OK), this.activity.getString(R.string.MGV_DLG_LABEL_CANCEL),
                            new MGLayerView$16(this, telUrl));
                }
                else {
                    this.activity.glSurfaceView.handler.showAlert(telUrl);
                }

                return true;
            }

            // Map jump records the link history like a page jump, then passes the map id through
            // message 33.
            if (10 == item.action) {
                this.activity.contentsManager.addLinkHistory(item.event_page);
                int mapId = item.int_params.get(0).intValue();
                MgvGLSurfaceView$GLHandler glHandler = this.activity.glSurfaceView.handler;
                glHandler.mapId = mapId;
                glHandler.cancelMessage(33);
                glHandler.scheduleMessage(33, 0L);
                return true;
            }

            if (6 == item.action) {
                String file = item.str_params.get(0);
                String path = -1 == file.indexOf("http://") && -1 == file.indexOf("https://")
                        ? "file://" + this.activity.contentsManager.getContentsPath(file) : file;
                int loopCount = item.int_params.get(0).intValue();
                int fadeFrom = item.int_params.get(1).intValue();
                int fadeTo = item.int_params.get(2).intValue();
                MGSoundManager soundManager = this.activity.soundManager;
                soundManager.enabled = true;
                if (ViewerUtil.isMuteSettingOn()) {
                    soundManager.handler.path = path;
                    soundManager.handler.loopCount = loopCount;
                    soundManager.handler.fadeFrom = fadeFrom;
                    soundManager.handler.fadeTo = fadeTo;
                    soundManager.handler.removeMessages(MGSoundManager$SMHandler.COMMAND_PLAY_FIRST);
                    soundManager.handler.sendEmptyMessage(MGSoundManager$SMHandler.COMMAND_PLAY_FIRST);
                }

                return true;
            }

            // Same inputs as sound, but written to the handler's next* fields and sent as
            // COMMAND_PLAY_SECOND.
            if (7 == item.action) {
                String file = item.str_params.get(0);
                String path = -1 == file.indexOf("http://") && -1 == file.indexOf("https://")
                        ? "file://" + this.activity.contentsManager.getContentsPath(file) : file;
                int loopCount = item.int_params.get(0).intValue();
                int fadeFrom = item.int_params.get(1).intValue();
                int fadeTo = item.int_params.get(2).intValue();
                MGSoundManager soundManager = this.activity.soundManager;
                soundManager.enabled = true;
                if (ViewerUtil.isMuteSettingOn()) {
                    soundManager.handler.nextPath = path;
                    soundManager.handler.nextFadeFrom = fadeFrom;
                    soundManager.handler.nextFadeTo = fadeTo;
                    soundManager.handler.nextLoopCount = loopCount;
                    soundManager.handler.removeMessages(MGSoundManager$SMHandler.COMMAND_PLAY_SECOND);
                    soundManager.handler.sendEmptyMessage(MGSoundManager$SMHandler.COMMAND_PLAY_SECOND);
                }

                return true;
            }

            // Log items only consume the event.
            if (1 == item.action) {
                return true;
            }

            // Content link: the target is the move_page number as text when it is present and not
            // -1, otherwise a non-empty move_index string, otherwise null. It travels with the
            // content id through message 45.
            if (13 == item.action) {
                if (item.str_params.size() > 0) {
                    String label = item.str_params.get(0);
                    String bookId = null;
                    if (item.int_params.size() > 0 && item.int_params.get(0).intValue() != -1) {
                        bookId = Integer.toString(item.int_params.get(0).intValue());
                    }
                    else if (item.str_params.size() >= 2 && item.str_params.get(1) != null
                            && item.str_params.get(1).length() != 0) {
                        bookId = item.str_params.get(1);
                    }

                    MgvGLSurfaceView$GLHandler glHandler = this.activity.glSurfaceView.handler;
                    glHandler.pendingLabel = label;
                    glHandler.pendingBookId = bookId;
                    glHandler.cancelMessage(45);
                    glHandler.scheduleMessage(45, 0L);
                }

                return true;
            }

            // Store: detail wins over search. A detail value selects modeId, otherwise a search
            // value selects modeSearch, otherwise modeNone is used with a null word. The mode
            // travels in pendingEventPage.
            if (14 == item.action) {
                int mode = this.activity.glSurfaceView.handler.modeNone;
                String word = null;
                if (item.str_params.get(0) != null) {
                    mode = this.activity.glSurfaceView.handler.modeId;
                    word = item.str_params.get(0);
                }
                else if (item.str_params.get(1) != null) {
                    mode = this.activity.glSurfaceView.handler.modeSearch;
                    word = item.str_params.get(1);
                }

                MgvGLSurfaceView$GLHandler glHandler = this.activity.glSurfaceView.handler;
                glHandler.pendingEventPage = mode;
                glHandler.pendingSearchWord = word;
                glHandler.cancelMessage(44);
                glHandler.scheduleMessage(44, 0L);
                return true;
            }

            // Tweet: the message, or null when none was parsed, is passed through message 46.
            if (12 == item.action) {
                String message = item.str_params.size() > 0 ? item.str_params.get(0) : null;
                MgvGLSurfaceView$GLHandler glHandler = this.activity.glSurfaceView.handler;
                glHandler.pendingQuery = message;
                glHandler.cancelMessage(46);
                glHandler.scheduleMessage(46, 0L);
                return true;
            }
        }
        else {
            // No item matched, so only the sound state is refreshed.
            this.restartSound();
        }

        // For onload, this line is reached only when no enabled onload item was found, because
        // every found onload item returned above. From then on touch items respond and the dialogs
        // above are no longer checked.
        if (4 == event_type) {
            this.endFunctionShown = true;
        }

        return false;
    }

    /**
     * Each touch entry point maps to one event type: long tap 3, double tap 2, click 1.
     */
    public final boolean onLongTap(MotionEvent e) {
        return this.active ? this.dispatchEvent(3, e) : false;
    }

    /**
     * Starts loading the items of display_page. Both branches clear the current items.
     * endFunctionShown is reset only when the page changed while the display mode stayed the same,
     * so re-entering the same page or switching mode keeps it. In view mode 6 no loader starts and
     * currentPage is left unchanged.
     */
    public final void load(int display_page) {
        int mode = this.activity.glSurfaceView.nativeGetDisplayMode();
        if (display_page != this.currentPage && (this.displayMode == mode)) {
            this.endFunctionShown = false;
            this.clear();
        }
        else {
            this.clear();
        }

        if (MGNativeManager.nativeGetViewMode() == 6) {
            this.restartSound();
        }
        else {
            this.currentPage = display_page;
            this.displayMode = mode;
            // currentPage is set before the thread starts, so the handler accepts results only for
            // this page.
            new MGLayerView$MGLayerLoader(this, this.currentPage).start();
            ++this.loadingCount;
        }
    }

    /**
     * True on the tail page only once verifiedPage equals the native current page.
     */
    final boolean isReadyForCurrentPage() {
        return (this.isOnTailPage()) && this.verifiedPage == MGNativeManager.getCurrentPage() ?
                true : false;
    }

    public final boolean onDoubleTap(MotionEvent e) {
        return this.active ? this.dispatchEvent(2, e) : false;
    }

    /**
     * Synchronous load of one page's items. It returns null when the file is missing, fails
     * verifyContent, cannot be read or does not parse; otherwise it returns every item, onload
     * ones included.
     */
    final ArrayList<MGLayerView$MGLayerItem> readLayerItems(int pageNumber) {
        byte[] content;
        ArrayList<MGLayerView$MGLayerItem> items = null;
        String path = this.activity.contentsManager.getImagePath(pageNumber, 5);
        if (!MGFileManager.fileExists(path)) {
        }
        else if (!this.activity.verifyContent(path)) {
        }
        else {
            try {
                content = MGFileManager.readFileBytes(path);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return items;
            }

            byte[] decrypted = MGNativeManager.decryptContentBytes(content);
            try {
                items = MGLayerView.parseLayerItems(decrypted, pageNumber);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Starts the background check for the content after this one, using the tail page's items.
     * Clearing nextContentChecked first makes handleEndFunction defer until the check ends. When
     * the tail page has no readable items, the check counts as done at once and nextContentId
     * keeps its previous value.
     */
    public final void prepareNextContent() {
        this.nextContentChecked = false;
        ArrayList<MGLayerView$MGLayerItem> items = this.readLayerItems(this.activity.pageManager.getLogicalTailPage());
        if (items == null) {
            this.nextContentChecked = true;
        }
        else {
            this.nextContentTask = new MGLayerView$CheckAndPrepareNextContentTask(this.activity,
                    this.purchaseManager, items, new MGLayerView$17(this, items));
            // The activity's content id is the task's only argument.
            this.nextContentTask.execute(new String[]{this.activity.contentId});
        }
    }

    public final boolean onClick(MotionEvent e) {
        return this.active ? this.dispatchEvent(1, e) : false;
    }
}
