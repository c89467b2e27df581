/*
 * Builds store lists off the UI thread. Each createList call replaces the worker field with a new
 * thread. That thread copies the shared online contents list, filters it in collect by list type,
 * sorts it when a comparator is given and wraps each item's content id into a StoreListViewAdapter
 * row. It reports to the listener only while it is still the thread stored in worker and cancel
 * has not run, so a newer createList call silently supersedes an older one. createList and cancel
 * are synchronized, and both fields are volatile because the worker reads them from its own
 * thread.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.util.Pair;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.SLIM_CONFIG$TagGroupType;
import com.talbeza.android.sh_bleach.util.SearchUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds store lists from the online contents list held by the contents manager. The list is
 * built on a worker thread and handed to a StoreActivity$ContentsListCreatedListener as content
 * ids. A cancelled creater reports nothing more.
 */
public class StoreContentsArrayListCreater {
    /** コンテンツ情報管理 */
    final MGPurchaseContentsManager purchaseContentsManager;
    /** コンテキスト */
    final Context context;
    /** 取り消されたかどうか */
    private volatile boolean cancelled = false;
    /** 生成中のスレッド */
    private volatile Thread worker = null;

    public StoreContentsArrayListCreater(MGPurchaseContentsManager purchaseContentsManager, Context context) {
        this.purchaseContentsManager = purchaseContentsManager;
        this.context = context;
    }

    /**
     * リストを非同期に生成する。
     *
     * @param listCreateType 生成の種類
     * @param category 検索文字列(SEARCH)
     * @param tagGroupType タググループ(TAGGROUP系)
     * @param tagItem タグ名、タイトル、著者名または親コンテンツID
     * @param sequelIds 続刊のコンテンツID(続刊系)
     * @param comparator 並び順(nullなら並べ替えない)
     * @param listener 生成完了の通知先
     */
    public final void load(StoreContentsArrayListCreater$ListCreateType listCreateType, String category,
            SLIM_CONFIG$TagGroupType tagGroupType, String tagItem, ArrayList<String> sequelIds,
            Comparator<MGOnlineContentsListItem> comparator, StoreActivity$ContentsListCreatedListener listener) {
        // load is createList with search flags 0 and no extra id; category is passed on as the
        // search text.
        createList(listCreateType, 0, category, tagGroupType, tagItem, sequelIds, comparator, listener, null);
    }

    /**
     * リストを非同期に生成する。
     *
     * @param listCreateType 生成の種類
     * @param searchFlags 検索対象(SearchUtils.matchesAnyVariantのフラグ。SEARCHで0ならタイトルと著者)
     * @param searchText 検索文字列(SEARCH)
     * @param tagGroupType タググループ(TAGGROUP系)
     * @param tagItem タグ名、タイトル、著者名または親コンテンツID
     * @param sequelIds 続刊のコンテンツID(続刊系)
     * @param comparator 並び順(nullなら並べ替えない)
     * @param listener 生成完了の通知先
     * @param extraId 各行に付けるID
     */
    public final synchronized void createList(final StoreContentsArrayListCreater$ListCreateType listCreateType,
            final int searchFlags, final String searchText, final SLIM_CONFIG$TagGroupType tagGroupType,
            final String tagItem, final ArrayList<String> sequelIds, final Comparator<MGOnlineContentsListItem> comparator,
            final StoreActivity$ContentsListCreatedListener listener, final String extraId) {
        // Clearing the flag lets a cancelled creater be reused; any earlier thread still stops
        // reporting because worker no longer points to it.
        cancelled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MGOnlineContentsListItem> allContents = new ArrayList<MGOnlineContentsListItem>();
                // The items are copied inside runOnContentsList, so the filtering and sorting
                // below work on a snapshot rather than on the list passed to runOnList.
                MGContentsManager.runOnContentsList(new MGContentsManager$ContentsListOperationRunner() {
                    @Override
                    public int runOnList(List<MGOnlineContentsListItem> list) {
                        if (list != null) {
                            allContents.addAll(list);
                        }
                        return 0;
                    }
                });
                // This first check skips the filtering when the run was cancelled or superseded
                // during the copy. The check is repeated before reporting because either can also
                // happen during collect and the sort.
                if (cancelled || worker != Thread.currentThread()) {
                    return;
                }
                ArrayList<MGOnlineContentsListItem> matched = collect(listCreateType, searchFlags, searchText,
                        tagGroupType, tagItem, sequelIds, allContents);
                // Sorting happens after collect, so a comparator replaces the sequel-id order
                // built for the sequel types.
                if (comparator != null) {
                    Collections.sort(matched, comparator);
                }
                final ArrayList<StoreListViewAdapter$ContentIdWithIndex> result =
                        new ArrayList<StoreListViewAdapter$ContentIdWithIndex>();
                for (MGOnlineContentsListItem item : matched) {
                    // Rows carry only the content id plus the caller's extraId; the listener
                    // receives ids, not items.
                    result.add(new StoreListViewAdapter$ContentIdWithIndex(false, null, extraId, item.contentsId));
                }
                if (!cancelled && worker == Thread.currentThread() && listener != null) {
                    listener.onContentsListCreated(listCreateType, result);
                }
            }
        });
        worker.start();
    }

    /**
     * 生成を取り消す。以後、結果は通知されない。
     */
    public final synchronized void cancel() {
        cancelled = true;
        worker = null;
    }

    /**
     * 種類ごとに対象のコンテンツを選ぶ。表示できないコンテンツは除く。
     */
    static ArrayList<MGOnlineContentsListItem> collect(StoreContentsArrayListCreater$ListCreateType listCreateType,
            int searchFlags, String searchText, SLIM_CONFIG$TagGroupType tagGroupType, String tagItem,
            ArrayList<String> sequelIds, ArrayList<MGOnlineContentsListItem> allContents) {
        ArrayList<MGOnlineContentsListItem> displayable = new ArrayList<MGOnlineContentsListItem>();
        // Items that are not displayable are removed before any type-specific rule, so no list
        // type can return them.
        for (MGOnlineContentsListItem item : allContents) {
            if (StoreUtils.isDisplayable(item)) {
                displayable.add(item);
            }
        }
        ArrayList<MGOnlineContentsListItem> result = new ArrayList<MGOnlineContentsListItem>();
        // A null type returns an empty list, the same as NONE.
        if (listCreateType == null) {
            return result;
        }
        switch (listCreateType) {
            case TAGGROUP:
            case TAGGROUP_WITH_BULK_BUYING: {
                // Both the tag group and the tag name are needed; if either is missing, the list
                // is empty.
                if (tagGroupType == null || tagItem == null) {
                    break;
                }
                ArrayList<MGOnlineContentsListItem> inTag = new ArrayList<MGOnlineContentsListItem>();
                // A creater configured for the tag group chooses the items; without one, items are
                // matched by hasTagGroupInfo.
                StoreContentsArrayListCreater$ContentsArrayListCreateInterface creater = findCreater(tagGroupType);
                if (creater != null) {
                    creater.createContents(tagItem, displayable, inTag);
                } else {
                    for (MGOnlineContentsListItem item : displayable) {
                        if (item.hasTagGroupInfo(tagGroupType, tagItem)) {
                            inTag.add(item);
                        }
                    }
                }
                // For example, a tag holding three items, one of them bulk_buying, gives two rows
                // for TAGGROUP and three for TAGGROUP_WITH_BULK_BUYING.
                for (MGOnlineContentsListItem item : inTag) {
                    // まとめ買いはTAGGROUP_WITH_BULK_BUYINGの場合のみ含める
                    if (listCreateType == StoreContentsArrayListCreater$ListCreateType.TAGGROUP
                            && item.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying) {
                        continue;
                    }
                    result.add(item);
                }
                break;
            }
            case SEARCH: {
                // A null search text gives an empty list; otherwise each displayable item that
                // matchesAnyVariant accepts is kept, in list order.
                if (searchText == null) {
                    break;
                }
                // Zero search flags are replaced by a fixed default mask.
                int flags = (searchFlags != 0) ? searchFlags : (2 | 8);
                for (MGOnlineContentsListItem item : displayable) {
                    if (SearchUtils.matchesAnyVariant(flags, searchText, item)) {
                        result.add(item);
                    }
                }
                break;
            }
            case TITLE: {
                for (MGOnlineContentsListItem item : displayable) {
                    // Titles are compared with equals, so only exact, case-sensitive matches
                    // count; a null tagItem matches nothing.
                    if (tagItem != null && tagItem.equals(item.getTitle())) {
                        result.add(item);
                    }
                }
                break;
            }
            case AUTHOR: {
                for (MGOnlineContentsListItem item : displayable) {
                    String[] authors = item.getAuthors();
                    if (tagItem == null || authors == null) {
                        continue;
                    }
                    for (String author : authors) {
                        // The break keeps an item from being added twice when the same author name
                        // appears more than once in its authors.
                        if (tagItem.equals(author)) {
                            result.add(item);
                            break;
                        }
                    }
                }
                break;
            }
            case NOTIFIED_SEQUEL_CONTENTS:
            case ALL_SEQUEL_CONTENTS: {
                if (sequelIds == null) {
                    break;
                }
                // 続刊IDの順に並べる
                for (String id : sequelIds) {
                    // Each sequel id adds at most the first displayable item with that id. Ids
                    // that are not found are skipped, and a repeated id adds the item again: for
                    // example, ids [b, a, b] give rows b, a, b.
                    for (MGOnlineContentsListItem item : displayable) {
                        if (item.contentsId.equals(id)) {
                            result.add(item);
                            break;
                        }
                    }
                }
                break;
            }
            case SUB_CONTENTS: {
                for (MGOnlineContentsListItem item : displayable) {
                    // Sub contents are the items whose parent id equals tagItem exactly.
                    if (tagItem != null && tagItem.equals(item.getParentId())) {
                        result.add(item);
                    }
                }
                break;
            }
            case NONE:
            default:
                break;
        }
        return result;
    }

    /**
     * タググループを読むcreaterを返す。なければnull
     */
    private static StoreContentsArrayListCreater$ContentsArrayListCreateInterface findCreater(SLIM_CONFIG$TagGroupType tagGroupType) {
        StoreConfig$ListCreateItem listCreateItem = null;
        // The lookup takes two steps: the first pair whose tag group matches gives a
        // ListCreateItem, and then the first creater returning that same instance, compared by
        // reference, is used.
        for (Pair<SLIM_CONFIG$TagGroupType, StoreConfig$ListCreateItem> pair : StoreConfig.tagGroupListItems) {
            if (pair.first == tagGroupType) {
                listCreateItem = pair.second;
                break;
            }
        }
        if (listCreateItem == null) {
            return null;
        }
        for (StoreContentsArrayListCreater$ContentsArrayListCreateInterface creater : StoreConfig.contentsCreaters) {
            if (creater.getListCreateItem() == listCreateItem) {
                return creater;
            }
        }
        return null;
    }
}
