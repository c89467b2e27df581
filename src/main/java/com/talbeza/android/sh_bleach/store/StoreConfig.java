/*
 * Static store configuration: screen settings keyed by screen id, banner and list promotion
 * tables, view builders, comparator tables, a launch name mapping, and the creaters that filter
 * items into tag lists. Screen lookups such as loadViewInfos, getCheckedIds and getInitialScreenId
 * fetch the setting for a screen id, switch on its screen type and cast to the standard or product
 * list setting class. Most creaters call addMatchingContents, which maps their list item to a tag
 * group through tagGroupListItems and collects displayable items whose tags in that group match.
 * Lock state comes from the required contents tag group, which isLocked checks against purchase
 * data.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsListStatus;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;
import com.talbeza.android.sh_bleach.news.NewsPvListView;
import com.talbeza.android.sh_bleach.news.RSSTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;


public class StoreConfig {

    /**
     * Maps a screen id to its settings. Every screen lookup below dereferences get(screenId)
     * directly, and SparseArray.get returns null for a missing key, so an id not put here throws
     * NullPointerException.
     */
    static final SparseArray<StoreConfig$StoreActivityViewSettingBase> viewSettingsByScreenId = new SparseArray<>();

    static{
        // Registers one standard activity screen whose getters each return five entries. Entry i
        // of every array belongs to the same view, so adding a view means adding one entry to
        // every getter, including the reload listener list.
        viewSettingsByScreenId.put(R.id.product_list_view_id,
                new StoreConfig$StandardActivityViewSetting() {
                    @Override
                    public StoreConfig$StoreScreenType getScreenType() {
                        return StoreConfig$StoreScreenType.STORE_ACTIVITY_VIEW;
                    }
                    @Override
                    int[] getViewIds() {
                        // The first id is the initial view, because getInitialScreenId takes
                        // element 0. 1008 also matches getDefaultScreenId, 1008 to 1010 are the
                        // keys of textIdsByScreenId, 1011 is the promotion and 1012 the search.
                        return new int[]{
                                1008,
                                1009,
                                1010,
                                1011,
                                1012,
                        };
                    }
                    @Override
                    int[] getTitleIds() {
                        return new int[]{
                                R.string.productlist_comic,
                                R.string.store_novelty,
                                R.string.wall_papers,
                                R.string.tag_featured,
                                R.string.store_toolbar_search,
                        };
                    }
                    @Override
                    int[] getLayoutIds() {
                        return new int[]{
                                R.layout.store_tab_store_front,
                                R.layout.store_tab_required_contents,
                                R.layout.store_tab_content_type,
                                R.layout.store_tab_content_type,
                                R.layout.store_tab_store_front,
                        };
                    }
                    @Override
                    StoreConfig$StoreScreenType[] getScreenTypes() {
                        return new StoreConfig$StoreScreenType[]{
                                StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW,
                                StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW,
                                StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW,
                                StoreConfig$StoreScreenType.PROMOTION_VIEW,
                                StoreConfig$StoreScreenType.CONTENTS_SEARCH_VIEW,
                        };
                    }
                    @Override
                    StoreContentsArrayListCreater$ListCreateType[] getListCreateTypes() {
                        return new StoreContentsArrayListCreater$ListCreateType[]{
                                StoreContentsArrayListCreater$ListCreateType.TAGGROUP,
                                StoreContentsArrayListCreater$ListCreateType.TAGGROUP,
                                StoreContentsArrayListCreater$ListCreateType.TAGGROUP,
                                StoreContentsArrayListCreater$ListCreateType.NONE,
                                StoreContentsArrayListCreater$ListCreateType.SEARCH,
                        };
                    }
                    @Override
                    SLIM_CONFIG$TagGroupType[] getTagGroupTypes() {
                        return new SLIM_CONFIG$TagGroupType[]{
                                SLIM_CONFIG$TagGroupType.STORE_FRONT,
                                SLIM_CONFIG$TagGroupType.REQUIRED_CONTENTS,
                                SLIM_CONFIG$TagGroupType.CONTENT_TYPE,
                                SLIM_CONFIG$TagGroupType.NONE,
                                SLIM_CONFIG$TagGroupType.NONE,
                        };
                    }
                    // These codes go to StoreUtils.getSortComparator together with the tag group
                    // at the same index. "XMMixed" is the key that sortComparatorsByCode pairs
                    // with defaultComparator, and the search slot has a null code.
                    @Override
                    String[] getSortCodes() {
                        return new String[]{
                                "XMMixed",
                                "none",
                                "wallpaper",
                                "none",
                                null,
                        };
                    }
                    @Override
                    String[] getLinkUrls() {
                        // Only index 2, the slot with the wall_papers title, carries a link URL;
                        // the others pass null into StoreViewInfo.
                        return new String[]{null, null, "www.store.example", null, null};
                    }
                    @Override
                    String[] getExtraTexts() {
                        return new String[]{null, null, null, null, null};
                    }
                    @Override
                    ArrayList<StoreWebView.WebViewExtendReloadButtonListener> getReloadButtonListeners() {
                        // Built as a list of five nulls, not an empty list, because
                        // createViewInfos calls get(ii) for each view index and an empty list
                        // would throw IndexOutOfBoundsException.
                        ArrayList<StoreWebView.WebViewExtendReloadButtonListener> reloadbuttonListeners = new ArrayList<>();
                        reloadbuttonListeners.add(null);
                        reloadbuttonListeners.add(null);
                        reloadbuttonListeners.add(null);
                        reloadbuttonListeners.add(null);
                        reloadbuttonListeners.add(null);
                        return reloadbuttonListeners;
                    }
                }
        );
    }

    /**
     * Three banner view ids; the image path, banner type and ad URL tables that follow also hold
     * three entries each.
     */
    static final int bannerLayoutIds[] = new int[]{
            R.id.store_banner0,
            R.id.store_banner1,
            R.id.store_banner2,
    };

    static final String bannerImagePaths[] = {
            "promotion/promotion_iphone_01.png",
            "promotion/promotion_iphone_02.png",
            "promotion/promotion_iphone_02.png",
    };
    static final PromotionHeaderView.PromotionBannerType bannerTypes[] = {
            PromotionHeaderView.PromotionBannerType.BANNER_SWITCH,
            PromotionHeaderView.PromotionBannerType.BANNER_SWITCH,
            PromotionHeaderView.PromotionBannerType.BANNER_SWITCH,
    };
    static final String bannerAdUrls[] = {
            "ads?f=json&amp;v=1.0&amp;a=YOUR_AD_APP_ID&amp;s=storeapp_spot1_ipad",
            "ads?f=json&amp;v=1.0&amp;a=YOUR_AD_APP_ID&amp;s=storeapp_spot2_iphone",
            "ads?f=json&amp;v=1.0&amp;a=YOUR_AD_APP_ID&amp;s=storeapp_spot3_iphone",
    };

    /**
     * Four list promotion entries that all point at the same image; listAdUrls below holds four ad
     * query strings that are also all the same.
     */
    static final String listImagePaths[] = {
            "promotion/promotion_list_iphone_01.png",
            "promotion/promotion_list_iphone_01.png",
            "promotion/promotion_list_iphone_01.png",
            "promotion/promotion_list_iphone_01.png",
    };
    static final String listAdUrls[] = {
            "ads?f=json&amp;v=1.0&amp;a=YOUR_AD_APP_ID&amp;s=storeapp_spot5_iphone",
            "ads?f=json&amp;v=1.0&amp;a=YOUR_AD_APP_ID&amp;s=storeapp_spot5_iphone",
            "ads?f=json&amp;v=1.0&amp;a=YOUR_AD_APP_ID&amp;s=storeapp_spot5_iphone",
            "ads?f=json&amp;v=1.0&amp;a=YOUR_AD_APP_ID&amp;s=storeapp_spot5_iphone",
    };

    /**
     * Every builder the store can use to create a view, covering promotion, contents lists,
     * detail, search, series and author lists, activity views and web views.
     */
    @SuppressWarnings("unchecked")
    static final StoreViewBuilder.ViewBuilder[] viewBuilders = new StoreViewBuilder.ViewBuilder[]{
            PromotionView.viewBuilder,
            StoreContentsListView.contentsListBuilder,
            StoreContentsListView.titleListBuilder,
            StoreContentsListView.authorListBuilder,
            StoreContentsListView.contentsListWithTitleBuilder,
            NewsPvListView.viewBuilder,
            ContentsDetailView.viewBuilder,
            SearchView.viewBuilder,
            SeriesAuthorListView.viewBuilder,
            StoreActivityView.ACTIVITY_VIEW_BUILDER,
            StoreActivityView.ACTIVITY_VIEW_WITH_NEWS_BUILDER,
            StoreWebView.WEBVIEW_BUILDER,
            StoreWebView.WEBVIEW_WITH_TITLE_BUILDER,
            StoreWebView.TOP_WEBVIEW_BUILDER,
            StoreWebView.ZIPPED_WEBVIEW_BUILDER,
            StoreWebView.ZIPPED_WEBVIEW_WITH_TITLE_BUILDER,
            StoreWebView.TOP_ZIPPED_WEBVIEW_BUILDER,
            };

    /**
     * Result comparators by search type. Only TITLE and AUTHOR have entries, while
     * indexComparators also covers INCREMENTAL.
     */
    @SuppressWarnings("unchecked")
    static final ArrayList<Pair<SearchView$SearchType, Comparator<MGOnlineContentsListItem>>> searchComparators =
            new ArrayList<>();
    static {
        searchComparators.add(new Pair<>(SearchView$SearchType.TITLE, MGOnlineContentsListItem.TITLE_COMPARATOR));
        searchComparators.add(new Pair<>(SearchView$SearchType.AUTHOR, MGOnlineContentsListItem.AUTHOR_COMPARATOR));
    }

    /**
     * Orders by count in descending order, by returning 1 when the first count is smaller. Counts
     * 5 and 3 give -1, so the 5 comes first; equal counts give 0 and leave the tie to the caller.
     */
    @SuppressWarnings("unchecked")
    static final Comparator<MGOnlineContentsListItem> rankComparator = new Comparator<MGOnlineContentsListItem>() {
        @Override
        public int compare(MGOnlineContentsListItem info1, MGOnlineContentsListItem info2) {
            if (info1.count == info2.count) {
                return 0;
            }

            return (info1.count < info2.count ? 1 : -1);
        }
    };

    /**
     * Ranks by count first, then breaks ties by title. Items with counts 5, 3 and 3 come out as
     * the 5 first, then the two 3s in title order.
     */
    @SuppressWarnings("unchecked")
    private static final Comparator<MGOnlineContentsListItem> defaultComparator = new Comparator<MGOnlineContentsListItem>() {
        @Override
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result;

            result = rankComparator.compare(lhs, rhs);
            if (result == 0) {
                result = MGOnlineContentsListItem.TITLE_COMPARATOR.compare(lhs, rhs);
            }

            return result;
        }
    };

    /**
     * Pairs each sort code with its comparator. NEW, FEATURED, FREE and POPULAR each get a
     * comparator built on the STORE_FRONT tag group with that same code, NEW also ordering by
     * date. XMMixed, the first sort code of the registered screen, gets rank-then-title.
     */
    @SuppressWarnings("unchecked")
    static final ArrayList<Pair<String, Comparator<MGOnlineContentsListItem>>> sortComparatorsByCode =
            new ArrayList<>();
    static {
        MGOnlineContentsListItem.SortCodeAndDateAndTitleComparator newComparator =
                new MGOnlineContentsListItem.SortCodeAndDateAndTitleComparator(SLIM_CONFIG$TagGroupType.STORE_FRONT,
                        "NEW");
        sortComparatorsByCode.add(new Pair<String, Comparator<MGOnlineContentsListItem>>("NEW", newComparator));

        MGOnlineContentsListItem.SortCodeAndTitleComparator featuredComparator =
                new MGOnlineContentsListItem.SortCodeAndTitleComparator(SLIM_CONFIG$TagGroupType.STORE_FRONT,
                        "FEATURED");
        sortComparatorsByCode.add(new Pair<String, Comparator<MGOnlineContentsListItem>>("FEATURED", featuredComparator));

        MGOnlineContentsListItem.SortCodeAndTitleComparator freeComparator =
                new MGOnlineContentsListItem.SortCodeAndTitleComparator(SLIM_CONFIG$TagGroupType.STORE_FRONT,
                        "FREE");
        sortComparatorsByCode.add(new Pair<String, Comparator<MGOnlineContentsListItem>>("FREE", freeComparator));

        MGOnlineContentsListItem.SortCodeAndTitleComparator popularComparator =
                new MGOnlineContentsListItem.SortCodeAndTitleComparator(SLIM_CONFIG$TagGroupType.STORE_FRONT,
                        "POPULAR");
        sortComparatorsByCode.add(new Pair<String, Comparator<MGOnlineContentsListItem>>("POPULAR", popularComparator));

        sortComparatorsByCode.add(new Pair<>("XMMixed", defaultComparator));
    }

    /**
     * Pairs each tag group with its comparator. CONTENT_TYPE and REQUIRED_CONTENTS use rank then
     * title, while SERIAL, GENRE and SORT50ON use the sort code and title comparator with the code
     * "TagNameAtFirst". STORE_FRONT has no entry here.
     */
    @SuppressWarnings("unchecked")
    static final ArrayList<Pair<SLIM_CONFIG$TagGroupType, Comparator<MGOnlineContentsListItem>>> tagGroupComparators =
            new ArrayList<>();
    static {
        tagGroupComparators.add(new Pair<SLIM_CONFIG$TagGroupType, Comparator<MGOnlineContentsListItem>>(
                SLIM_CONFIG$TagGroupType.CONTENT_TYPE, defaultComparator));
        MGOnlineContentsListItem.SortCodeAndTitleComparator serialComparator =
                new MGOnlineContentsListItem.SortCodeAndTitleComparator(SLIM_CONFIG$TagGroupType.SERIAL,
                        "TagNameAtFirst");
        tagGroupComparators.add(new Pair<SLIM_CONFIG$TagGroupType, Comparator<MGOnlineContentsListItem>>(
                SLIM_CONFIG$TagGroupType.SERIAL, serialComparator));
        MGOnlineContentsListItem.SortCodeAndTitleComparator genreComparator =
                new MGOnlineContentsListItem.SortCodeAndTitleComparator(SLIM_CONFIG$TagGroupType.GENRE,
                        "TagNameAtFirst");
        tagGroupComparators.add(new Pair<SLIM_CONFIG$TagGroupType, Comparator<MGOnlineContentsListItem>>(
                SLIM_CONFIG$TagGroupType.GENRE, genreComparator));
        MGOnlineContentsListItem.SortCodeAndTitleComparator sort50onComparator =
                new MGOnlineContentsListItem.SortCodeAndTitleComparator(SLIM_CONFIG$TagGroupType.SORT50ON,
                        "TagNameAtFirst");
        tagGroupComparators.add(new Pair<SLIM_CONFIG$TagGroupType, Comparator<MGOnlineContentsListItem>>(
                SLIM_CONFIG$TagGroupType.SORT50ON, sort50onComparator));
        tagGroupComparators.add(new Pair<SLIM_CONFIG$TagGroupType, Comparator<MGOnlineContentsListItem>>(
                SLIM_CONFIG$TagGroupType.REQUIRED_CONTENTS, defaultComparator));
    }


    @SuppressWarnings("unchecked")
    static final Comparator<MGOnlineContentsListItem> defaultListComparator = MGOnlineContentsListItem.LIST_COMPARATOR;

    /**
     * All three search types, INCREMENTAL included, sort index entries with the same key
     * comparator.
     */
    @SuppressWarnings("unchecked")
    static final ArrayList<Pair<SearchView$SearchType, Comparator<SearchView$IndexContentsItem>>> indexComparators =
        new ArrayList<>();
    static {
        indexComparators.add(new Pair<>(SearchView$SearchType.TITLE, SearchView$IndexContentsItem.keyComparator));
        indexComparators.add(new Pair<>(SearchView$SearchType.AUTHOR, SearchView$IndexContentsItem.keyComparator));
        indexComparators.add(new Pair<>(SearchView$SearchType.INCREMENTAL, SearchView$IndexContentsItem.keyComparator));
    }


    /**
     * A single cover gallery, built as a tag group list of STORE_FRONT items with the tag name
     * FEATURED.
     */
    @SuppressWarnings("unchecked")
    static final StoreConfig$CoverGalleryConfig[] coverGalleryConfigs = new StoreConfig$CoverGalleryConfig[] {
            new StoreConfig$CoverGalleryConfig(StoreContentsArrayListCreater$ListCreateType.TAGGROUP,
                    SLIM_CONFIG$TagGroupType.STORE_FRONT, "FEATURED"),
    };


    // Lower-case launch names; "none" stands for a missing name and is never returned as a name
    private static final ArrayList<Pair<String,StoreConfig$LaunchType>> launchTypeByName = new ArrayList<>();
    static {
        // The first match wins. Because "none" maps to COMIC, parseLaunchType(null) and
        // parseLaunchType("") both yield COMIC, while an unknown name such as "music" yields NONE.
        launchTypeByName.add(new Pair<>("none", StoreConfig$LaunchType.COMIC));
        // Each type accepts both the singular and the plural spelling.
        launchTypeByName.add(new Pair<>("novel", StoreConfig$LaunchType.NOVEL));
        launchTypeByName.add(new Pair<>("novels", StoreConfig$LaunchType.NOVEL));
        launchTypeByName.add(new Pair<>("comic", StoreConfig$LaunchType.COMIC));
        launchTypeByName.add(new Pair<>("comics", StoreConfig$LaunchType.COMIC));
        launchTypeByName.add(new Pair<>("bonus", StoreConfig$LaunchType.NOVELTY));
        launchTypeByName.add(new Pair<>("bonuses", StoreConfig$LaunchType.NOVELTY));
        launchTypeByName.add(new Pair<>("wallpaper", StoreConfig$LaunchType.WALLPAPER));
        launchTypeByName.add(new Pair<>("wallpapers", StoreConfig$LaunchType.WALLPAPER));
    }
    /**
     * Turns a launch name into a type regardless of case: "Comics" lower-cases to "comics" and
     * gives COMIC. After the null check launchName is never null, so the loop only guards against
     * null keys in the table.
     */
    public static StoreConfig$LaunchType parseLaunchType(String launchName) {
        if (launchName == null || launchName.equals("")) {
            launchName = "none";
        }
        launchName = launchName.toLowerCase();
        StoreConfig$LaunchType result = StoreConfig$LaunchType.NONE;

        for (Pair<String,StoreConfig$LaunchType> kv : launchTypeByName) {
            if (launchName != null && kv.first != null && kv.first.equals(launchName)) {
                result = kv.second;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first name listed for the type, skipping "none". COMIC gives "comic", not "none"
     * or "comics", and NONE has no entry, so it gives null. Feeding the result back through
     * parseLaunchType returns the same type for NOVEL, COMIC, NOVELTY and WALLPAPER.
     */
    public static String getLaunchName(StoreConfig$LaunchType launchType) {
        for (Pair<String,StoreConfig$LaunchType> kv : launchTypeByName) {
            if (!kv.first.equals("none") && kv.second == launchType) {
                return kv.first;
            }
        }
        return null;
    }

    /**
     * Screen id for each launch type. COMIC's 1008 equals getDefaultScreenId and the first view
     * id, and NOVELTY and WALLPAPER match view ids 1009 and 1010.
     */
    static final ArrayList<Pair<StoreConfig$LaunchType,Integer>> launchTypeIds = new ArrayList<>();
    static {
        launchTypeIds.add(new Pair<>(StoreConfig$LaunchType.NOVEL, 1007));
        launchTypeIds.add(new Pair<>(StoreConfig$LaunchType.COMIC, 1008));
        launchTypeIds.add(new Pair<>(StoreConfig$LaunchType.NOVELTY, 1009));
        launchTypeIds.add(new Pair<>(StoreConfig$LaunchType.WALLPAPER, 1010));
    }


    /**
     * Builds view infos according to the screen's setting type. Standard settings build their own.
     * Product list settings are combined here, one entry per checked id, with link, extra text and
     * reload listener left null. An unexpected type logs a warning and returns null, and an
     * unregistered screen id throws NullPointerException at the switch.
     */
    static ArrayList<StoreViewInfo> loadViewInfos(int screenId) {
        ArrayList<StoreViewInfo> viewInfos = null;
        switch (viewSettingsByScreenId.get(screenId).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                viewInfos = ((StoreConfig$StandardActivityViewSetting) viewSettingsByScreenId.get(screenId)).createViewInfos();
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                viewInfos = ((StoreConfig$StandardActivityViewSetting) viewSettingsByScreenId.get(screenId)).createViewInfos();
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                StoreConfig$ProductListActivityViewSetting viewSetting =
                        ((StoreConfig$ProductListActivityViewSetting) viewSettingsByScreenId.get(screenId));
                viewInfos = new ArrayList<>();
                for (int ii = 0; ii < viewSetting.getCheckedIds().length; ii++) {
                    // Unlike createViewInfos, the comparator lookup always uses STORE_FRONT, not
                    // the slot's own tag group, which still goes into the StoreViewInfo unchanged.
                    Comparator<MGOnlineContentsListItem> comparator = StoreUtils.getSortComparator(SLIM_CONFIG$TagGroupType.STORE_FRONT, viewSetting.getSortCodes()[ii]);
                    viewInfos.add(new StoreViewInfo(viewSetting.getScreenTypes()[ii], viewSetting.getCheckedIds()[ii], viewSetting.getListCreateTypes()[ii],
                            viewSetting.getTagGroupTypes()[ii], viewSetting.getSortCodes()[ii], comparator, null, null, null));
                }
                break;
            default:
                Log.w("PUBLIS", "StoreConfigloadStoreInitialConfig() Unexpected case.");
                break;
        }
        return viewInfos;
    }

    /**
     * Callers get null as the empty value, not an empty string.
     */
    static String getEmptyValue() {
        return null;
    }

    /**
     * Takes only items that have required contents, which addMatchingContents always skips, so no
     * item goes into both kinds of list. sortKey is not read; membership depends only on the
     * REQUIRED_CONTENTS entries.
     */
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface requiredContentsCreater =
            new StoreContentsArrayListCreater$ContentsArrayListCreateInterface() {
                    @Override
                    public StoreConfig$ListCreateItem getListCreateItem() {
                        return StoreConfig$ListCreateItem.TAGS_REQUIRED_CONTENTS;
                    }

                    @Override
                    public void createContents(String sortKey, Collection<MGOnlineContentsListItem> contentsInCategory,
                                               ArrayList<MGOnlineContentsListItem> allContentsInTag) {
                        for(MGOnlineContentsListItem contents : contentsInCategory) {

                            if (StoreUtils.isDisplayable(contents) &&StoreConfig.hasRequiredContents(contents)) {
                                 MGOnlineContentsListItem.TagGroup[] tagGroups = contents.tagGroups;
                                for (MGOnlineContentsListItem.TagGroup tagGroup : tagGroups) {
                                    if (tagGroup.type == SLIM_CONFIG$TagGroupType.REQUIRED_CONTENTS) {
                                        if (tagGroup.infos != null && tagGroup.infos.length != 0) {
                                            // Listed when always unlocked or when one required item can be shown
                                            for (MGOnlineContentsListItem.TagGroupInfo requiredContent : tagGroup.infos) {
                                                if (!requiredContent.name.equals("ALWAYS_UNLOCKED")) {
                                                    // Names are looked up through MGContentsManager. A
                                                    // name with no online item counts the same as an
                                                    // item that cannot be displayed, and the loop moves
                                                    // on to the next entry.
                                                    MGOnlineContentsListItem requiredItem = MGContentsManager.getOnlineItem(requiredContent.name);
                                                    if (requiredItem == null || !StoreUtils.isDisplayable(requiredItem)) {
                                                        continue;
                                                    }
                                                }
                                                // The break after adding means an item is added
                                                // once, however many of its entries qualify.
                                                allContentsInTag.add(contents);
                                                break;
                                            }

                                            // Only the first non-empty REQUIRED_CONTENTS group is
                                            // examined; later groups of that type are ignored
                                            // whether or not the item was added.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                };

    /**
     * Passes its list item and the whole sortKey straight to addMatchingContents, without
     * splitting on "/"; sort50onCreater and contentsTypeCreater below work the same way with their
     * own items.
     */
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface storeFrontCreater = new StoreContentsArrayListCreater$ContentsArrayListCreateInterface() {
        @Override
        public StoreConfig$ListCreateItem getListCreateItem() {
            return StoreConfig$ListCreateItem.TAGS_STORE_FRONT;
        }

        @Override
        public void createContents(String sortKey, Collection<MGOnlineContentsListItem> contentsInCategory,
                                   ArrayList<MGOnlineContentsListItem> allContentsInTag) {
            addMatchingContents(StoreConfig$ListCreateItem.TAGS_STORE_FRONT, sortKey, contentsInCategory, allContentsInTag);
        }
    };
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface sort50onCreater = new StoreContentsArrayListCreater$ContentsArrayListCreateInterface() {
        @Override
        public StoreConfig$ListCreateItem getListCreateItem() {
            return StoreConfig$ListCreateItem.TAGS_SORT50ON;
        }

        @Override
        public void createContents(String sortKey, Collection<MGOnlineContentsListItem> contentsInCategory,
                                   ArrayList<MGOnlineContentsListItem> allContentsInTag) {
            addMatchingContents(StoreConfig$ListCreateItem.TAGS_SORT50ON, sortKey, contentsInCategory, allContentsInTag);
        }
    };
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface contentsTypeCreater = new StoreContentsArrayListCreater$ContentsArrayListCreateInterface() {
        @Override
        public StoreConfig$ListCreateItem getListCreateItem() {
            return StoreConfig$ListCreateItem.TAGS_CONTENTS_TYPE;
        }

        @Override
        public void createContents(String sortKey, Collection<MGOnlineContentsListItem> contentsInCategory,
                                   ArrayList<MGOnlineContentsListItem> allContentsInTag) {
            addMatchingContents(StoreConfig$ListCreateItem.TAGS_CONTENTS_TYPE, sortKey, contentsInCategory, allContentsInTag);
        }
    };
    // The creaters below take "/"-separated tags and merge the matches without duplicates
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface seriesCreater = new StoreContentsArrayListCreater$ContentsArrayListCreateInterface() {
        @Override
        public StoreConfig$ListCreateItem getListCreateItem() {
            return StoreConfig$ListCreateItem.SERIES;
        }

        @Override
        public void createContents(String sortKey, Collection<MGOnlineContentsListItem> contentsInCategory,
                                   ArrayList<MGOnlineContentsListItem> allContentsInTag) {
            // sortKey must not be null. For "A/B", the matches for A are added first, then the
            // matches for B whose contentsId is not already present, so an item tagged with both
            // appears once, at its place in A's results.
            String[] tagArray = sortKey.split("/");
            ArrayList<MGOnlineContentsListItem> contentsInTag =
                    new ArrayList<>();
            for (String tagStr : tagArray) {
                // The buffer is cleared on each pass so that each merge scans only the current
                // tag's matches.
                contentsInTag.clear();
                addMatchingContents(StoreConfig$ListCreateItem.SERIES, tagStr, contentsInCategory, contentsInTag);
                // While nothing has been collected yet, matches are copied without the contentsId
                // scan. If the caller passes a non-empty list, even the first tag's matches are
                // checked for duplicates.
                if (allContentsInTag.isEmpty()) {
                    allContentsInTag.addAll(contentsInTag);
                } else {
                    // The duplicate check is a linear scan by contentsId, so each merge takes time
                    // proportional to the product of the two list sizes.
                    for (MGOnlineContentsListItem contentsTag : contentsInTag) {
                        boolean already = false;
                        for (MGOnlineContentsListItem contents : allContentsInTag) {
                            if (contents.contentsId.equals(contentsTag.contentsId)) {
                                already = true;
                                break;
                            }
                        }
                        if (!already) {
                            allContentsInTag.add(contentsTag);
                        }
                    }
                }
            }
        }
    };
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface genreCreater = new StoreContentsArrayListCreater$ContentsArrayListCreateInterface() {
        @Override
        public StoreConfig$ListCreateItem getListCreateItem() {
            return StoreConfig$ListCreateItem.GENRE;
        }

        @Override
        public void createContents(String sortKey, Collection<MGOnlineContentsListItem> contentsInCategory,
                                   ArrayList<MGOnlineContentsListItem> allContentsInTag) {
            // Uses the same split-and-merge as seriesCreater, matching against the GENRE tag
            // group.
            String[] tagArray = sortKey.split("/");
            ArrayList<MGOnlineContentsListItem> contentsInTag =
                    new ArrayList<>();
            for (String tagStr : tagArray) {
                contentsInTag.clear();
                addMatchingContents(StoreConfig$ListCreateItem.GENRE, tagStr, contentsInCategory, contentsInTag);
                if (allContentsInTag.isEmpty()) {
                    allContentsInTag.addAll(contentsInTag);
                } else {
                    for (MGOnlineContentsListItem contentsTag : contentsInTag) {
                        boolean already = false;
                        for (MGOnlineContentsListItem contents : allContentsInTag) {
                            if (contents.contentsId.equals(contentsTag.contentsId)) {
                                already = true;
                                break;
                            }
                        }
                        if (!already) {
                            allContentsInTag.add(contentsTag);
                        }
                    }
                }
            }
        }
    };
    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface hiddenContentCreater = new StoreContentsArrayListCreater$ContentsArrayListCreateInterface() {
        @Override
        public StoreConfig$ListCreateItem getListCreateItem() {
            return StoreConfig$ListCreateItem.TAGS_HIDDEN_CONTENT;
        }

        @Override
        public void createContents(String sortKey, Collection<MGOnlineContentsListItem> contentsInCategory,
                                   ArrayList<MGOnlineContentsListItem> allContentsInTag) {
            // Uses the same split-and-merge as seriesCreater, matching against the HIDDEN_CONTENT
            // tag group.
            String[] tagArray = sortKey.split("/");
            ArrayList<MGOnlineContentsListItem> contentsInTag =
                    new ArrayList<>();
            for (String tagStr : tagArray) {
                contentsInTag.clear();
                addMatchingContents(StoreConfig$ListCreateItem.TAGS_HIDDEN_CONTENT, tagStr, contentsInCategory, contentsInTag);
                if (allContentsInTag.isEmpty()) {
                    allContentsInTag.addAll(contentsInTag);
                } else {
                    for (MGOnlineContentsListItem contentsTag : contentsInTag) {
                        boolean already = false;
                        for (MGOnlineContentsListItem contents : allContentsInTag) {
                            if (contents.contentsId.equals(contentsTag.contentsId)) {
                                already = true;
                                break;
                            }
                        }
                        if (!already) {
                            allContentsInTag.add(contentsTag);
                        }
                    }
                }
            }
        }
    };

    private static final StoreContentsArrayListCreater$ContentsArrayListCreateInterface
            searchListItemsCreater = new StoreContentsArrayListCreater$ContentsArrayListCreateInterface() {
        @Override
        public StoreConfig$ListCreateItem getListCreateItem() {
            return StoreConfig$ListCreateItem.TAGS_SEARCH_LIST_ITEMS;
        }

        @Override
        public void createContents(String sortKey, Collection<MGOnlineContentsListItem> contentsInCategory,
                                   ArrayList<MGOnlineContentsListItem> allContentsInTag) {
            // Uses the same split-and-merge as seriesCreater, matching against the
            // SEARCH_LIST_ITEMS tag group.
            String[] tagArray = sortKey.split("/");
            ArrayList<MGOnlineContentsListItem> contentsInTag =
                    new ArrayList<>();
            for (String tagStr : tagArray) {
                contentsInTag.clear();
                addMatchingContents(StoreConfig$ListCreateItem.TAGS_SEARCH_LIST_ITEMS, tagStr, contentsInCategory, contentsInTag);
                if (allContentsInTag.isEmpty()) {
                    allContentsInTag.addAll(contentsInTag);
                } else {
                    for (MGOnlineContentsListItem contentsTag : contentsInTag) {
                        boolean already = false;
                        for (MGOnlineContentsListItem contents : allContentsInTag) {
                            if (contents.contentsId.equals(contentsTag.contentsId)) {
                                already = true;
                                break;
                            }
                        }
                        if (!already) {
                            allContentsInTag.add(contentsTag);
                        }
                    }
                }
            }
        }
    };


    /**
     * The eight creaters, each reporting its list item through getListCreateItem. Every
     * ListCreateItem except NONE and AUTHOR has exactly one creater here.
     */
    static final ArrayList<StoreContentsArrayListCreater$ContentsArrayListCreateInterface> contentsCreaters =
            new ArrayList<StoreContentsArrayListCreater$ContentsArrayListCreateInterface>();
    static {
        contentsCreaters.add(storeFrontCreater);
        contentsCreaters.add(sort50onCreater);
        contentsCreaters.add(contentsTypeCreater);
        contentsCreaters.add(seriesCreater);
        contentsCreaters.add(genreCreater);
        contentsCreaters.add(requiredContentsCreater);
        contentsCreaters.add(hiddenContentCreater);
        contentsCreaters.add(searchListItemsCreater);
    }

    /**
     * addMatchingContents reads this table backwards, from list item to tag group, and takes the
     * first pair found. AUTHOR and NONE have no pair, so a request for them logs an error and adds
     * nothing.
     */
    static final ArrayList<Pair<SLIM_CONFIG$TagGroupType, StoreConfig$ListCreateItem>> tagGroupListItems
            = new ArrayList<>();
    static {
        tagGroupListItems.add(new Pair<>(SLIM_CONFIG$TagGroupType.STORE_FRONT,
                StoreConfig$ListCreateItem.TAGS_STORE_FRONT));
        tagGroupListItems.add(new Pair<>(SLIM_CONFIG$TagGroupType.CONTENT_TYPE,
                StoreConfig$ListCreateItem.TAGS_CONTENTS_TYPE));
        tagGroupListItems.add(new Pair<>(SLIM_CONFIG$TagGroupType.SERIAL,
                StoreConfig$ListCreateItem.SERIES));
        tagGroupListItems.add(new Pair<>(SLIM_CONFIG$TagGroupType.GENRE,
                StoreConfig$ListCreateItem.GENRE));
        tagGroupListItems.add(new Pair<>(SLIM_CONFIG$TagGroupType.SORT50ON,
                StoreConfig$ListCreateItem.TAGS_SORT50ON));
        tagGroupListItems.add(new Pair<>(SLIM_CONFIG$TagGroupType.REQUIRED_CONTENTS,
                StoreConfig$ListCreateItem.TAGS_REQUIRED_CONTENTS));
        tagGroupListItems.add(new Pair<>(SLIM_CONFIG$TagGroupType.HIDDEN_CONTENT,
                StoreConfig$ListCreateItem.TAGS_HIDDEN_CONTENT));
        tagGroupListItems.add(new Pair<>(SLIM_CONFIG$TagGroupType.SEARCH_LIST_ITEMS,
                StoreConfig$ListCreateItem.TAGS_SEARCH_LIST_ITEMS));
    }

    /**
     * 1008 is also the COMIC entry in launchTypeIds.
     */
    static int getDefaultScreenId() {
        return 1008;
    }

    /**
     * Title text for the view ids 1008 to 1010 only. For any other id, SparseIntArray.get returns
     * 0 unless a default is passed.
     */
    static final SparseIntArray textIdsByScreenId = new SparseIntArray();

    static {
        textIdsByScreenId.put(1008, R.string.product_list);
        textIdsByScreenId.put(1009, R.string.product_list_novelty_title);
        textIdsByScreenId.put(1010, R.string.wallpaper_activity_title);
    }

    /**
     * Pairs a view class with a view id; it holds one entry, for RSSTextView.
     */
    static final ArrayList<Pair<Class<?>, Integer>> viewClassIds = new ArrayList<>();
    static {
        viewClassIds.add(new Pair<Class<?>, Integer>(RSSTextView.class, R.id.store_webview_with_title_top_id));
    }


    /**
     * Throws NullPointerException for an unregistered screen id, because SparseArray.get then
     * returns null.
     */
    static StoreConfig$StoreScreenType getScreenType(int screenId) {
        return viewSettingsByScreenId.get(screenId).getScreenType();
    }

    /**
     * Title string ids for each tab. Standard settings return getTitleIds and product list
     * settings return getCheckedStringIds; any other type logs a warning and returns null.
     */
    static int[] getCheckedStringIds(int screenId) {
        int checkedStringIds[] = null;
        switch (viewSettingsByScreenId.get(screenId).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                checkedStringIds = ((StoreConfig$StandardActivityViewSetting)viewSettingsByScreenId.get(screenId)).getTitleIds();
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                checkedStringIds = ((StoreConfig$StandardActivityViewSetting)viewSettingsByScreenId.get(screenId)).getTitleIds();
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                checkedStringIds = ((StoreConfig$ProductListActivityViewSetting)viewSettingsByScreenId.get(screenId)).getCheckedStringIds();
                break;
            default:
                Log.w("PUBLIS", "StoreConfiggetStoreConfigCheckedStringIds() Unexpected case.");
        }
        return checkedStringIds;
    }

    /**
     * Layout ids for each tab, chosen the same way as in getCheckedStringIds. For the registered
     * screen it returns five layouts, two of which are store_tab_store_front and two
     * store_tab_content_type.
     */
    static int[] getCheckedLayoutIds(int screenId) {
        int checkedLayoutIds[] = null;
        switch (viewSettingsByScreenId.get(screenId).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                checkedLayoutIds = ((StoreConfig$StandardActivityViewSetting)viewSettingsByScreenId.get(screenId)).getLayoutIds();
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                checkedLayoutIds = ((StoreConfig$StandardActivityViewSetting)viewSettingsByScreenId.get(screenId)).getLayoutIds();
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                checkedLayoutIds = ((StoreConfig$ProductListActivityViewSetting)viewSettingsByScreenId.get(screenId)).getCheckedLayoutIds();
                break;
            default:
                Log.w("PUBLIS", "StoreConfiggetStoreConfigCheckedLayoutIds() Unexpected case.");
                break;
        }
        return checkedLayoutIds;
    }

    /**
     * Standard settings give their first view id, 1008 for the registered screen, and throw on an
     * empty id array. Product list settings supply their own id. Any other type logs a warning and
     * returns 0.
     */
    static int getInitialScreenId(int ActivityScreenId){
        int initialScreenId = 0;
        switch (viewSettingsByScreenId.get(ActivityScreenId).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                initialScreenId = ((StoreConfig$StandardActivityViewSetting)viewSettingsByScreenId.get(ActivityScreenId)).getViewIds()[0];
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                initialScreenId = ((StoreConfig$StandardActivityViewSetting)viewSettingsByScreenId.get(ActivityScreenId)).getViewIds()[0];
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                initialScreenId = ((StoreConfig$ProductListActivityViewSetting)viewSettingsByScreenId.get(ActivityScreenId)).getInitialScreenId();
                break;
            default:
                Log.w("PUBLIS", "StoreConfiggetInitialScreenID() Unexpected case.");

        }
        return initialScreenId;

    }

    /**
     * NONE is also the marker addMatchingContents uses when a list item has no tag group.
     */
    public static SLIM_CONFIG$TagGroupType defaultTagGroupType() {
        return SLIM_CONFIG$TagGroupType.NONE;
    }

    /**
     * Returns upper-case "NONE", unlike the lower-case "none" used in the sort codes and the
     * launch name table.
     */
    public static String getNoneCode() {
        return "NONE";
    }

    /**
     * True when any REQUIRED_CONTENTS group has at least one info. A null or empty tag group
     * array, and groups with null or empty infos, count as no required contents. A null contents
     * throws NullPointerException on the first access.
     */
    public static boolean hasRequiredContents(MGOnlineContentsListItem contents) {
        if (contents.tagGroups != null && contents.tagGroups.length != 0) {
            MGOnlineContentsListItem.TagGroup[] tagGroups = contents.tagGroups;
            for (MGOnlineContentsListItem.TagGroup tagGroup : tagGroups) {
                if (tagGroup.type == SLIM_CONFIG$TagGroupType.REQUIRED_CONTENTS
                        && tagGroup.infos != null && tagGroup.infos.length != 0) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    // Tags containing "/" match by substring, content type tags by contents kind, others by name
    static void addMatchingContents(StoreConfig$ListCreateItem createItem, String sortKey,
                                    Collection<MGOnlineContentsListItem> orgContentsInCategory, ArrayList<MGOnlineContentsListItem> contentsInTag) {
        // sortKey is upper-cased once here and each tag when it is compared, so a key "new"
        // matches a tag "New". A null sortKey throws here.
        sortKey = sortKey.toUpperCase();
        SLIM_CONFIG$TagGroupType tagGroupType = SLIM_CONFIG$TagGroupType.NONE;
        // Reverse lookup from list item to tag group; the first matching pair wins.
        for (Pair<SLIM_CONFIG$TagGroupType, StoreConfig$ListCreateItem> matchGroupAndItem : tagGroupListItems) {
            if (matchGroupAndItem.second == createItem) {
                tagGroupType = matchGroupAndItem.first;
                break;
            }
        }

        if (tagGroupType == SLIM_CONFIG$TagGroupType.NONE) {
            Log.e("PUBLIS", "StoreConfig::createContentsArrayList request parameter error ListCreateItem=" + createItem);
        } else {
            for(MGOnlineContentsListItem contents : orgContentsInCategory) {
                if (StoreUtils.isDisplayable(contents) && contents.tagGroups != null) {
                    // Items with required contents are left out of every list built here;
                    // requiredContentsCreater lists them instead.
                    if (StoreConfig.hasRequiredContents(contents)) {
                        continue;
                    }
                    MGOnlineContentsListItem.TagGroup[] tagGroups = contents.tagGroups;
                    for (MGOnlineContentsListItem.TagGroup tagGroup : tagGroups) {
                        if (tagGroup.type == tagGroupType) {
                            if (tagGroup.infos != null && tagGroup.infos.length != 0) {
                                // Each match is followed by a break, so an item is added at most
                                // once per call.
                                for (MGOnlineContentsListItem.TagGroupInfo tagGroupInfo : tagGroup.infos) {
                                    String tag = tagGroupInfo.name;
                                    // Any substring counts, so sortKey "NEW" matches the tag
                                    // "Comic/New" and also "Comic/Newest".
                                    if (tag.contains("/")) {
                                        if (tag.toUpperCase().contains(sortKey)) {
                                            contentsInTag.add(contents);
                                            break;
                                        }
                                    } else {
                                        // For the content type list, the key and the tag match
                                        // when getContentsKind returns the same value for both,
                                        // whatever their spelling. Only the key was upper-cased;
                                        // the tag is passed as stored.
                                        if (createItem == StoreConfig$ListCreateItem.TAGS_CONTENTS_TYPE) {
                                            int contentsKindSrc = MGOnlineContentsListItem.getContentsKind(sortKey);
                                            int contentsKindObj = MGOnlineContentsListItem.getContentsKind(tag);
                                            if (contentsKindSrc == contentsKindObj) {
                                                contentsInTag.add(contents);
                                                break;
                                            }
                                        } else {
                                            if (tag.toUpperCase().equals(sortKey)) {
                                                contentsInTag.add(contents);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Only the first non-empty group of the wanted type is searched.
                                // If none of its tags match, later groups of the same type are not
                                // tried.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * View ids for each tab: getViewIds for standard settings, which gives 1008 to 1012 for the
     * registered screen, and getCheckedIds for product list settings. Any other type logs a
     * warning and returns null.
     */
    static int[] getCheckedIds(int ActivityScreenId) {
        int checkedIds[] = null;
        switch (viewSettingsByScreenId.get(ActivityScreenId).getScreenType()) {
            case STORE_ACTIVITY_VIEW:
                checkedIds = ((StoreConfig$StandardActivityViewSetting)viewSettingsByScreenId.get(ActivityScreenId)).getViewIds();
                break;
            case STORE_ACTIVITY_VIEW_WITH_NEWS:
                checkedIds = ((StoreConfig$StandardActivityViewSetting)viewSettingsByScreenId.get(ActivityScreenId)).getViewIds();
                break;
            case PRODUCT_LIST_WITH_TAB_ACTIVITY_VIEW:
                checkedIds = ((StoreConfig$ProductListActivityViewSetting)viewSettingsByScreenId.get(ActivityScreenId)).getCheckedIds();
                break;
            default:
                Log.w("PUBLIS", "StoreConfiggetStoreConfigCheckedIds() Unexpected case.");
                break;
        }
        return checkedIds;
    }

    /**
     * Only items with required contents get a label. NORMAL gives the store_retreive_novelty text
     * and ALREADY_PURCHASED the store_already_retreived_novelty text; any other status, or an item
     * without required contents, gives null.
     */
    static String getButtonLabel(Context context, MGOnlineContentsListItem contentsInfo, ContentsListStatus.ButtonStatus buttonStatus) {
        if(!StoreConfig.hasRequiredContents(contentsInfo)) {
            return null;
        }
        String label = null;
        switch(buttonStatus) {
            case NORMAL:
                label = context.getString(R.string.store_retreive_novelty);
                break;
            case ALREADY_PURCHASED:
                label = context.getString(R.string.store_already_retreived_novelty);
                break;
            default:
                break;
        }

        return label;
    }

    /**
     * The detail's bar is shown over a locked item, whose buttons the detail disables and whose
     * price and look-inside buttons it leaves unwired.
     */
    static boolean shouldShowButtonBar(MGOnlineContentsListItem contentsInfo) {
        return isLocked(contentsInfo);
    }

    /**
     * An item without required contents is never locked. Otherwise it starts locked, and the
     * entries of each non-empty REQUIRED_CONTENTS group are checked in order until one unlocks it.
     */
    public static boolean isLocked(MGOnlineContentsListItem contentsInfo) {
        if(!StoreConfig.hasRequiredContents(contentsInfo)) {
            return false;
        }
        boolean locked = true;
        if (StoreConfig.hasRequiredContents(contentsInfo)) {
            MGOnlineContentsListItem.TagGroup[] tagGroups = contentsInfo.tagGroups;
            for (MGOnlineContentsListItem.TagGroup tagGroup : tagGroups) {
                if (tagGroup.type == SLIM_CONFIG$TagGroupType.REQUIRED_CONTENTS) {
                    if (tagGroup.infos != null && tagGroup.infos.length != 0) {
                        for (MGOnlineContentsListItem.TagGroupInfo requiredContent : tagGroup.infos) {
                            // ALWAYS_UNLOCKED unlocks at once, with no purchase lookup.
                            if (requiredContent.name.equals("ALWAYS_UNLOCKED")) {
                                locked = false;
                                break;
                            }
                            // This name marks the item rather than naming a required item, so it
                            // is never looked up itself; it is read back below through
                            // hasTagGroupInfo.
                            if (requiredContent.name.equals("UNLOCKED_BY_EXTERNAL_SERVICE")) {
                                continue;
                            }
                            // Required items are looked up through MGPurchaseContentsManager. An
                            // unknown or unpurchased item leaves the lock as it is and the next
                            // entry is tried.
                            MGOnlineContentsListItem requiredContentItem = MGPurchaseContentsManager.getOnlineItem(requiredContent.name);
                            if (requiredContentItem != null && requiredContentItem.isPurchased()) {
                                // With the external service entry, a purchased required item
                                // unlocks even when expired; without it, only an unexpired
                                // purchase unlocks. For example, a purchased but expired item with
                                // no such entry keeps the item locked unless a later entry unlocks
                                // it.
                                if (contentsInfo.hasTagGroupInfo(SLIM_CONFIG$TagGroupType.REQUIRED_CONTENTS, "UNLOCKED_BY_EXTERNAL_SERVICE")) {
                                    locked = false;
                                    break;
                                } else if (!requiredContentItem.isExpired()) {
                                    locked = false;
                                    break;
                                }
                            }

                        }
                        // Once unlocked, the remaining groups are skipped; while still locked, the
                        // search moves on to the next REQUIRED_CONTENTS group.
                        if (!locked) {
                            break;
                        }
                    }
                }
            }
        }
        return locked;
    }
}
