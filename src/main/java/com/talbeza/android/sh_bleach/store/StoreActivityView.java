/*
 * Builds a tabbed store screen. setup stacks an optional RSSTextView, a RadioGroup of tabs and a
 * container, and creates one RadioButton per configured id. It then checks the initial id, so the
 * change listener builds the first tab screen through showScreen. Tab screens are created lazily
 * by createScreen through StoreViewBuilder and kept in screens, keyed by tab id. Switching tabs
 * pauses and hides the current screen, then shows and resumes the next one, or creates it the
 * first time. Back handling, resume and pause act on the screen stored under currentScreenId,
 * while stop reaches every created screen.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.news.RSSTextView;

import java.util.ArrayList;

/**
 * The view of a store activity screen: a row of tabs and, below it, the screen of the selected
 * tab. The tabs, their titles and layouts and the screen of each tab come from StoreConfig for the
 * activity screen id given as BuildViewInfo.extraData. The _WITH_NEWS variant shows the news
 * ticker above the tabs.
 */
public class StoreActivityView extends StoreScreenBaseView {

    /**
     * Registered builders for the two screen types; both go through build and differ only in
     * whether the news ticker is added.
     */
    static final StoreViewBuilder.ViewBuilder ACTIVITY_VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.STORE_ACTIVITY_VIEW;
        }

        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            return build(info, false);
        }
    };

    static final StoreViewBuilder.ViewBuilder ACTIVITY_VIEW_WITH_NEWS_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.STORE_ACTIVITY_VIEW_WITH_NEWS;
        }

        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            return build(info, true);
        }
    };

    static StoreActivityView build(StoreViewBuilder.BuildViewInfo info, boolean withNews) {
        StoreActivityView view = new StoreActivityView(info.context);
        view.setManager(info.downloadManager, info.fileManager, info.databaseManager, info.purchaseContentsManager,
                info.downloadServiceManager, info.taskManager, info.networkConnection, info.accountManager,
                info.syncManager);
        // extraData carries the activity screen id; anything other than an Integer falls back to
        // R.id.product_list_view_id.
        int activityScreenId = (info.extraData instanceof Integer) ? (Integer) info.extraData : R.id.product_list_view_id;
        view.setup(info, activityScreenId, withNews);
        return view;
    }

    /** タブ */
    RadioGroup tabGroup;
    /** タブの画面を置くコンテナ */
    FrameLayout screenContainer;
    /** タブごとの画面情報 */
    ArrayList<StoreViewInfo> viewInfos;
    /** 生成済みのタブの画面(タブのIDがキー) */
    final SparseArray<StoreScreenBaseView> screens = new SparseArray<StoreScreenBaseView>();
    /** 表示中のタブのID */
    int currentScreenId = 0;
    /** 画面生成用のパラメータ */
    private StoreViewBuilder.BuildViewInfo baseInfo;

    public StoreActivityView(Context context) {
        super(context);
    }

    final void setup(StoreViewBuilder.BuildViewInfo info, int activityScreenId, boolean withNews) {
        this.baseInfo = info;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (withNews) {
            RSSTextView news = new RSSTextView(context, null);
            root.addView(news, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        tabGroup = new RadioGroup(context);
        tabGroup.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(tabGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        screenContainer = new FrameLayout(context);
        // Zero height with weight 1 lets the tab screens take all the height left under the news
        // and tab rows.
        root.addView(screenContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        viewInfos = StoreConfig.loadViewInfos(activityScreenId);
        int[] ids = StoreConfig.getCheckedIds(activityScreenId);
        int[] titleIds = StoreConfig.getCheckedStringIds(activityScreenId);
        int[] layoutIds = StoreConfig.getCheckedLayoutIds(activityScreenId);
        LayoutInflater inflater = LayoutInflater.from(context);
        // ids, titleIds and layoutIds are matched by index. A null ids array adds no tabs. When
        // the title or layout array is null or shorter, the later tabs get no text or a plain
        // RadioButton.
        for (int ii = 0; ids != null && ii < ids.length; ii++) {
            RadioButton tab;
            if (layoutIds != null && ii < layoutIds.length) {
                // Inflated against tabGroup without attaching it, then added below with zero width
                // and weight 1, so all tabs share the row width equally.
                tab = (RadioButton) inflater.inflate(layoutIds[ii], tabGroup, false);
            } else {
                tab = new RadioButton(context);
            }
            // The tab's view id doubles as the screen id that selectScreen, showScreen and the
            // screens map use.
            tab.setId(ids[ii]);
            if (titleIds != null && ii < titleIds.length) {
                tab.setText(titleIds[ii]);
            }
            tabGroup.addView(tab, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        // The listener is set before the initial check, so checking the initial id builds and
        // shows the first screen; if that id has no StoreViewInfo, no screen is shown.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showScreen(checkedId);
            }
        });
        tabGroup.check(StoreConfig.getInitialScreenId(activityScreenId));
    }

    /**
     * タブを選ぶ。登録されていないIDなら何もしない
     */
    public final void selectScreen(int screenId) {
        // Only ids with a StoreViewInfo are checked, so an id without one leaves the current tab
        // as it is.
        if (findViewInfo(screenId) != null) {
            tabGroup.check(screenId);
        }
    }

    private StoreViewInfo findViewInfo(int screenId) {
        if (viewInfos != null) {
            for (StoreViewInfo vi : viewInfos) {
                if (vi.id == screenId) {
                    return vi;
                }
            }
        }
        return null;
    }

    /**
     * タブの画面を表示する。初めて表示する画面はここで作る
     */
    final void showScreen(int screenId) {
        StoreViewInfo vi = findViewInfo(screenId);
        // Unknown ids and the id already shown are ignored; on the first call screens is still
        // empty, so there is nothing to pause or hide.
        if (vi == null || screenId == currentScreenId) {
            return;
        }
        StoreScreenBaseView current = screens.get(currentScreenId);
        if (current != null) {
            current.onPauseView();
            current.setVisibility(View.GONE);
        }
        StoreScreenBaseView next = screens.get(screenId);
        // A screen is built only the first time its tab is shown; a freshly built screen is added
        // to the container as it is, while a cached one is made visible and resumed.
        if (next == null) {
            next = createScreen(vi);
            // When the builder returns null, the previous screen is shown and resumed again and
            // currentScreenId keeps its old value.
            if (next == null) {
                if (current != null) {
                    current.setVisibility(View.VISIBLE);
                    current.onResumeView();
                }
                return;
            }
            screens.put(screenId, next);
            screenContainer.addView(next, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            next.setVisibility(View.VISIBLE);
            next.onResumeView();
        }
        currentScreenId = screenId;
    }

    private StoreScreenBaseView createScreen(StoreViewInfo vi) {
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(context, downloadManager,
                fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager,
                networkConnection, accountManager, syncManager);
        info.listCreateType = vi.listCreateType;
        // The tag group is passed by enum name in extraData; the sort code, comparator, link,
        // extra text and reload listener all come from the tab's StoreViewInfo.
        info.extraData = (vi.tagGroupType != null) ? vi.tagGroupType.name() : null;
        info.extraObject = vi.sortCode;
        info.comparator = vi.comparator;
        info.caption = vi.linkUrl;
        info.subtitle = vi.extraText;
        info.reloadListener = vi.reloadButtonListener;
        info.parentView = this;
        // Only the title is inherited from the info this view was built with; every other value is
        // set per tab.
        if (baseInfo != null) {
            info.title = baseInfo.title;
        }
        return StoreViewBuilder.getInstance().createView(vi.screenType, info);
    }

    /** 表示中のタブの画面 */
    final StoreScreenBaseView getCurrentScreen() {
        return screens.get(currentScreenId);
    }

    @Override
    public boolean canGoBack() {
        StoreScreenBaseView current = getCurrentScreen();
        // Back is possible when either this view's own stack or the shown tab screen can go back.
        return super.canGoBack() || (current != null && current.canGoBack());
    }

    @Override
    public boolean goBack() {
        // このViewに積まれた子画面から先に戻す
        if (super.canGoBack()) {
            return super.goBack();
        }
        StoreScreenBaseView current = getCurrentScreen();
        return current != null && current.goBack();
    }

    @Override
    public void onResumeView() {
        // Only the shown tab is resumed or paused here; a hidden tab was already paused when the
        // user switched away from it.
        StoreScreenBaseView current = getCurrentScreen();
        if (current != null) {
            current.onResumeView();
        }
    }

    @Override
    public void onPauseView() {
        StoreScreenBaseView current = getCurrentScreen();
        if (current != null) {
            current.onPauseView();
        }
    }

    @Override
    public void onStopView() {
        // Stop reaches every screen created so far, hidden or not, because each one stays in
        // screens.
        for (int ii = 0; ii < screens.size(); ii++) {
            screens.valueAt(ii).onStopView();
        }
    }
}
