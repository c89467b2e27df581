/*
 * Supplies the rows of the purchase history list. The constructor turns a contents collection into
 * a flat list of HistoryItem ID pairs, sorted so that each purchase is followed by the parts of a
 * bulk_buying purchase. getView looks each ID up again through MGPurchaseContentsManager to fill
 * in the title, subtitle, type icon, price and date text, and download progress. What a row shows
 * depends on parentView.viewMode. Normal mode shows delete buttons and enables the rows. Delete
 * mode shows a select image; tapping it toggles the row's ID in selectedIds, which
 * PurchaseHistoryAdapter$1 uses after the delete dialog.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsListStatus;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.store.StoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * {@link PurchaseHistoryView} で使われる{@link BaseAdapter}。<br>
 * リストアイテムとしてのViewを返す。<br>
 */
class PurchaseHistoryAdapter extends BaseAdapter {

    /** コンテンツ選択用Viewのクリックリスナー。 **/
    private View.OnClickListener itemClickListener;
    /** {@link PurchaseHistoryAdapter$HistoryItem}のリスト。 **/
    private final ArrayList<PurchaseHistoryAdapter$HistoryItem> items;
    /** 常にnull。 **/
    private final View headerView;
    /** 常にnull。 **/
    private final View footerView;
    /** レイアウトを展開するインスタンス。 **/
    private final LayoutInflater inflater;
    /** 選択中のコンテンツIDのリスト。 **/
    final List<String> selectedIds;
    /** 親の{@link PurchaseHistoryView}。 */
    PurchaseHistoryView parentView;
    /** OnGetViewListener。 */
    PurchaseHistoryAdapter$OnGetViewListener onGetViewListener;
    /** Context。 */
    final Context context;
    private final boolean initialized;
    /** 日時のフォーマット。 */
    private final SimpleDateFormat dateFormat;
    /** 購入日表示用のフォーマット。 */
    private final SimpleDateFormat dateDisplayFormat;
    /** HistoryItemのための比較オブジェクト。 **/
    private final Comparator<PurchaseHistoryAdapter$HistoryItem> itemComparator;

    /**
     * コンストラクタ。<br>
     * @param context コンテキスト。
     * @param contentsList コンテンツのコレクション。
     * @param parent 親の{@link PurchaseHistoryView}
     */
    public PurchaseHistoryAdapter(Context context, Collection<MGOnlineContentsListItem> contentsList, PurchaseHistoryView parent) {
        super();
        this.initialized = true;
        // Starts empty and holds the IDs toggled on in delete mode. isSelected reads it, and
        // PurchaseHistoryAdapter$1 clears it after a confirmed deletion.
        this.selectedIds = new ArrayList<String>();
        this.dateFormat = new SimpleDateFormat("yyyy'/'MM'/'dd HH':'mm");
        // Must be created before buildItems runs below, because buildItems sorts with it.
        // Collections.sort with a null comparator would fall back to natural ordering, which
        // HistoryItem does not provide.
        this.itemComparator = new PurchaseHistoryAdapter$2(this);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = buildItems(contentsList);
        // The pattern comes from a string resource and is used only to print purchase dates in
        // getView.
        this.dateDisplayFormat = new SimpleDateFormat(context.getString(R.string.periodic_util_date_format));
        this.parentView = parent;
        // 削除モードでコンテンツ選択用Viewをタップすると選択状態を切り替える
        this.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the view tags back to the row's item. The ID is null when the row's
                // delete button carries no item.
                String contentsId = getContentsId((ImageView) v);
                // remove returns true when the ID was already selected, so a second tap deselects
                // it; otherwise the ID is added. Example: with [a] selected, tapping a gives []
                // and tapping b gives [a, b].
                if (contentsId != null && !selectedIds.remove(contentsId)) {
                    selectedIds.add(contentsId);
                }
                // Redraws every row so arrangeViewByMode swaps the selected and unselected images.
                // This also happens when the ID was null and nothing changed.
                notifyDataSetChanged();
            }
        };
        // With header and footer always null, positions map one to one onto items, which is why
        // getCount and getItem use an offset of 0.
        this.headerView = null;
        this.footerView = null;
    }

    /**
     * 履歴アイテムのリストを構築する。<br>
     * @return {@link PurchaseHistoryAdapter$HistoryItem}のリスト
     */
    private ArrayList<PurchaseHistoryAdapter$HistoryItem> buildItems(final Collection<MGOnlineContentsListItem> contentsList) {
        ArrayList<PurchaseHistoryAdapter$HistoryItem> itemList = new ArrayList<PurchaseHistoryAdapter$HistoryItem>();

        // 所持コンテンツリストから履歴アイテムを構築する
        for (MGOnlineContentsListItem contents : contentsList) {
            // Only top-level entries start a group here; part contents come in through their
            // bulk_buying parent in addItemWithChildren. The purchase date check means every
            // top-level row built here has a date to print.
            if (contents.hasParentId() || !contents.isPurchased() || contents.getPurchaseDate() == null) {
                // 部分冊子はトップレベルアイテムにせず、購入済みでないものや購入日のないものは除外する
                continue;
            }
            if (contents.isAutoRenewable()) {
                // 購読系コンテンツは除外する
                continue;
            }
            PurchaseHistoryAdapter.addItemWithChildren(itemList, contents);
        }
        // Sorting with itemComparator puts each child right after its parent and orders the groups
        // by CONTENTS_COMPARATOR.
        Collections.sort(itemList, this.itemComparator);
        return itemList;
    }

    /**
     * 指定されたアイテムをリストに追加する。<br>
     * 複冊子の場合はさらにその部分冊子のアイテムたちも追加する。<br>
     */
    private static void addItemWithChildren(List<PurchaseHistoryAdapter$HistoryItem> itemList, MGOnlineContentsListItem contents) {
        // The parent is always added first with the "PARENT_ID_NONE" marker. The comparator,
        // getView and removeItem use this marker to tell top-level rows from parts.
        itemList.add(new PurchaseHistoryAdapter$HistoryItem(contents.contentsId, "PARENT_ID_NONE"));
        // Only bulk_buying contents get children, and their tags are read as child contents IDs.
        if (contents.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying) {
            // 複冊子の場合は部分冊子も追加する
            for (String childContentsId : contents.getTags()) {
                final MGOnlineContentsListItem childContents = MGPurchaseContentsManager.getOnlineItem(childContentsId);
                // A tag is also skipped when no online item exists for it. Example: for bundle B,
                // a tag X whose parent is C is left out.
                if (childContents == null || !childContents.hasParentId() || !childContents.getParentId().equals(contents.contentsId)) {
                    // 部分冊子でない、または親が指定の親コンテンツと一致しない場合は追加しない
                    continue;
                }
                // Children store the bundle's ID as parentId, which is how removeItem later
                // removes them together with the bundle.
                itemList.add(new PurchaseHistoryAdapter$HistoryItem(childContentsId, contents.contentsId));
            }
        }
    }

    /**
     * 削除ボタンまたはコンテンツ選択用Viewのどちらかが表示されているかどうかを判定する。<br>
     * @param deleteButton 削除ボタン
     * @param contentsSelectView コンテンツ選択用View
     * @return どちらかが表示されている場合はtrue
     */
    private static boolean isAnyVisible(Button deleteButton, ImageView contentsSelectView) {
        // Used to hide a row's main container when neither control is shown. This happens for
        // bulk_buying rows in both modes.
        return (deleteButton.getVisibility() == View.VISIBLE)
                || (contentsSelectView.getVisibility() == View.VISIBLE);
    }

    /**
     * コンテンツ選択用Viewが属するリストアイテムのコンテンツIDを取得する。<br>
     * @param contentsSelectView リストアイテムViewのコンテンツ選択用View
     */
    static String getContentsId(ImageView contentsSelectView) {
        // Walks the tags set in getView: the select image's tag is the row view, the row's tag
        // under data_store_contents_delete_button is the delete button, and the button's tag is
        // the HistoryItem. Only pass a select image that getView has prepared.
        View itemView = (View) contentsSelectView.getTag();
        Button deleteButton = (Button) itemView.getTag(R.id.data_store_contents_delete_button);
        Object data = deleteButton.getTag();
        final PurchaseHistoryAdapter$HistoryItem historyItem = (PurchaseHistoryAdapter$HistoryItem) data;
        return historyItem == null ? null : historyItem.contentsId;
    }

    /**
     * 指定されたアイテムのインデックスを返す。<br>
     * @param item アイテム
     * @return インデックス。
     */
    public final synchronized int indexOfItem(PurchaseHistoryAdapter$HistoryItem item) {
        int offset = 0;
        // indexOf compares with equals, which HistoryItem does not override, so only the same
        // instance is found. A new HistoryItem with equal IDs gives -1.
        return offset + items.indexOf(item);
    }

    /**
     * 指定されたコンテンツIDを持つアイテムを返す。<br>
     * 該当するアイテムがない場合はnullを返す。<br>
     * @param contentsId コンテンツID
     * @return 該当する場合は {@link PurchaseHistoryAdapter$HistoryItem} インスタンス。
     */
    public final synchronized PurchaseHistoryAdapter$HistoryItem findItem(String contentsId) {
        PurchaseHistoryAdapter$HistoryItem targetItem = null;
        // Linear scan that returns the first match in sorted order, or null when no item has the
        // ID.
        for (PurchaseHistoryAdapter$HistoryItem item : items) {
            if (item.contentsId.equals(contentsId)) {
                targetItem = item;
                break;
            }
        }
        return targetItem;
    }

    /**
     * 表示モードに応じてリストアイテムViewの各ボタンの表示を設定する。<br>
     * @param contents コンテンツ
     * @param itemView ボタンを含むView
     * @param deleteButton 削除ボタン
     * @param contentsSelectView コンテンツ選択用View
     * @see #getView(int, View, ViewGroup)
     */
    final void arrangeViewByMode(MGOnlineContentsListItem contents, View itemView,
                                 Button deleteButton, ImageView contentsSelectView) {
        if (parentView == null) {
            Log.e("PUBLIS", "arrangeViewByMode mParent == null");
            // Parentへのアクセスが必要なので、Parentがnullの場合は表示設定処理を何も実施しない。
            return;
        }
        // The mode is read from the parent on every call, so a change to parentView.viewMode takes
        // effect the next time rows are drawn.
        switch (parentView.viewMode) {
            case VIEW_MODE_DELETE:
                // Delete mode hides every delete button and shows the select image instead, except
                // on bulk_buying rows, which cannot be selected.
                deleteButton.setVisibility(View.GONE);
                if (contents.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying) {
                    // 複冊子は選択できない
                    contentsSelectView.setVisibility(View.GONE);
                } else {
                    contentsSelectView.setVisibility(View.VISIBLE);
                    // isSelected resolves the row's ID through the tags, so the image reflects
                    // selectedIds at draw time.
                    if (isSelected(contentsSelectView)) {
                        contentsSelectView.setImageResource(R.drawable.btn_contents_list_edit_selectd);
                    } else {
                        contentsSelectView.setImageResource(R.drawable.btn_contents_list_edit_select);
                    }
                }
                // A bulk_buying row in delete mode has both controls gone, so its main container
                // is hidden.
                if (isAnyVisible(deleteButton, contentsSelectView)) {
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView.setVisibility(View.GONE);
                }
                // 削除可能なコンテンツのみ選択できるようにし、そうでないものは暗く表示する
                if (MGDownloadManager.isDeletable(getContentsId(contentsSelectView))) {
                    // Rows that MGDownloadManager does not report as deletable get no click
                    // listener, so taps on them never reach selectedIds. The listener is set again
                    // on every draw because row views are reused.
                    contentsSelectView.setOnClickListener(itemClickListener);
                    contentsSelectView.setAlpha(context.getResources().getInteger(R.integer.purchase_history_alpha_normalize));
                } else {
                    contentsSelectView.setOnClickListener(null);
                    contentsSelectView.setAlpha(context.getResources().getInteger(R.integer.purchase_history_alpha_darken));
                }
                break;
            default:
                // Normal mode gives every row except bulk_buying a delete button and hides the
                // select image, so bulk_buying rows again end up with a hidden container.
                if (contents.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying) {
                    // 複冊子に対する削除ボタンは非表示
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                contentsSelectView.setVisibility(View.GONE);
                if (isAnyVisible(deleteButton, contentsSelectView)) {
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView.setVisibility(View.GONE);
                }
        }
    }

    /**
     * 指定されたコンテンツ選択用Viewの属するリストアイテムが選択状態であるかどうかを取得する。<br>
     * @param contentsSelectView コンテンツ選択用View
     * @return 選択状態の場合、true
     */
    final boolean isSelected(ImageView contentsSelectView) {
        String contentsId = getContentsId(contentsSelectView);
        // selectedIds.contains(null) is false, so a row without an item never shows as selected.
        return selectedIds.contains(contentsId);
    }

    /**
     * 指定されたコンテンツのアイテムをリストに追加する。<br>
     * @param contents {@link MGOnlineContentsListItem}
     * @return 既に同じコンテンツIDのアイテムがある場合はfalse
     */
    public final synchronized boolean addItem(MGOnlineContentsListItem contents) {
        // Duplicates are checked against every item, children included, so contents already listed
        // as part of a bundle are refused.
        for (PurchaseHistoryAdapter$HistoryItem item : items) {
            if (item.contentsId.equals(contents.contentsId)) {
                return false;
            }
        }
        // Unlike buildItems, no purchased, date, parent or auto-renewal filter applies here.
        // Re-sorting after each add keeps every child directly after its parent. Neither addItem
        // nor removeItem calls notifyDataSetChanged.
        addItemWithChildren(this.items, contents);
        // 追加するごとにソートをかける。
        Collections.sort(this.items, itemComparator);
        return true;
    }

    /**
     * 指定されたコンテンツのアイテムとその部分冊子のアイテムをリストから削除する。<br>
     * @param contents {@link MGOnlineContentsListItem}
     * @return 削除した場合はtrue
     */
    public final synchronized boolean removeItem(MGOnlineContentsListItem contents) {
        boolean remove = false;
        final Iterator<PurchaseHistoryAdapter$HistoryItem> itemsIter = items.iterator();
        while (itemsIter.hasNext()) {
            final PurchaseHistoryAdapter$HistoryItem item = itemsIter.next();
            // Removes the matching item and every item whose parentId is that ID. Example:
            // removing bundle B deletes B, B1 and B2; removing part B1 deletes only B1. The
            // remaining items keep their order, so no re-sort is needed.
            if (item.contentsId.equals(contents.contentsId)) {
                // コンテンツIDが一致したらそのアイテムを削除する
                itemsIter.remove();
                remove = true;
            } else if (item.parentId.equals(contents.contentsId)) {
                // 親のコンテンツIDが一致するアイテムも削除する
                itemsIter.remove();
                remove = true;
            }
        }
        return remove;
    }

    @Override
    public synchronized int getCount() {
        int offset = 0;
        return offset + items.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        int itemCount = getCount();
        // Out-of-range positions give null, and getView then returns the view without filling it.
        if (position >= 0 && itemCount > position) {
            return items.get(position - 0);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it changes whenever add or remove shifts the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Negative positions return null instead of a view.
        if (position < 0) {
            return null;
        }
        // Views with either of these two IDs are never reused; a fresh view_preference_list_item
        // is inflated without a parent.
        if (convertView == null || convertView.getId() == R.id.data_view_preference_listitem_purchcthist
                || convertView.getId() == R.id.data_view_preference_listitem_purchcthist_file) {
            // convertViewがnullまたは再利用不可のViewの場合
            convertView = inflater.inflate(R.layout.view_preference_list_item, null);
        }

        TextView ccpPrice = (TextView) convertView.findViewById(R.id.view_preference_list_item_purchcth_pockprice);
        if (ccpPrice.getVisibility() == View.VISIBLE) {
            ccpPrice.setVisibility(View.GONE);
        }
        ImageView packImage = (ImageView) convertView.findViewById(R.id.view_preference_list_item_purchcth_ccpsecimg);
        // The same ccpsecimg view later serves as the select image, so this hide only lasts on
        // rows that are not filled. On filled rows, arrangeViewByMode sets its visibility again.
        packImage.setVisibility(View.GONE);

        PurchaseHistoryAdapter$HistoryItem contentsItem = (PurchaseHistoryAdapter$HistoryItem) getItem(position);
        if (contentsItem != null) {
            // A part is any item whose parentId is not "PARENT_ID_NONE"; parts get an indent and a
            // date-only text.
            boolean isChild = (!contentsItem.parentId.equals("PARENT_ID_NONE"));

            // The contents are fetched by ID on every draw, so the row shows current state such as
            // download progress.
            final MGOnlineContentsListItem contents = MGPurchaseContentsManager.getOnlineItem(contentsItem.contentsId);

            final ImageView imageViewItem =
                    (ImageView) convertView.findViewById(R.id.view_preference_list_item_purchcth_imgitem);
            final TextView textViewItem = (TextView) convertView.findViewById(R.id.view_preference_list_item_purchcth_textitem);
            final TextView textViewSubItem = (TextView) convertView.findViewById(R.id.view_preference_list_item_purchcth_textsubitem);

            final TextView fill_ccpPrice = (TextView) convertView.findViewById(R.id.view_preference_list_item_purchcth_purchaseinfo);

            // If the ID has no online item, the row is hidden but is still counted by getCount.
            if (contents == null) {
                convertView.setVisibility(View.GONE);
                Log.w("PurchaseHistoryAdapter", "(MGOnlineContentsListItem) getItem(" + String.valueOf(position) + ") is null");
            } else {

                // Visibility and padding are set in both branches because a reused view may still
                // carry the state of another row.
                convertView.setVisibility(View.VISIBLE);
                // 部分冊子の項目はインデントする
                if (isChild) {
                    int padding = convertView.getContext().getResources().getDimensionPixelSize(R.dimen.purchase_history_lower_offset);
                    convertView.setPadding(padding, 0, 0, 0);
                } else {
                    convertView.setPadding(0, 0, 0, 0);
                }
                if (textViewItem != null) {
                    // コンテンツのタイトルを表示。
                    textViewItem.setText(contents.getTitle());
                }
                if (textViewSubItem != null) {
                    // コンテンツのサブタイトルを表示。
                    textViewSubItem.setText(contents.getSubTitle());
                }
                if (imageViewItem != null) {
                    // コンテンツ種別の画像を表示。
                    StoreUtils.setContentsTypeIcon(imageViewItem, contents.getContentsType());
                }
                if (fill_ccpPrice != null) {
                    String prefix = "";
                    // The status code is used as the price. Above 0 it is formatted with the
                    // simple pattern when the sort code is 0, and divided by 100 otherwise; 0 or
                    // below shows the free text. Example: 250 with sort code 0 passes 250, and
                    // with sort code 1 passes 2.5.
                    int ccp = Integer.valueOf(contents.getStatusCode()).intValue();
                    if (ccp > 0) {
                        if (contents.getSortCode() == 0) {
                            prefix = String.format(context.getString(R.string.contcthist_purchase_ccp_simpl), Integer.valueOf(contents.getStatusCode()));
                        } else {
                            Float conv = Float.valueOf(Integer.valueOf(contents.getStatusCode()).intValue() / 100.0f);
                            prefix = String.format(context.getString(R.string.contcthist_purchase_ccp_cent), conv);
                        }
                    } else {
                        prefix = context.getText(R.string.contcthist_purchase_ccp_free).toString();
                    }
                    String infix = "";
                    // The date part stays empty when there is no purchase date, which can happen
                    // for parts or for items added through addItem.
                    if (contents.getPurchaseDate() != null) {
                        infix = dateDisplayFormat.format(contents.getPurchaseDate());
                    }
                    // 価格と購入日を表示
                    if (isChild) {
                        // 部分冊子は購入日のみ表示
                        fill_ccpPrice.setText(infix);
                    } else {
                        // Top-level rows show the price and the date joined by " / ".
                        fill_ccpPrice.setText(prefix + " / " + infix);
                    }
                }

                // The row view is tagged with its child views so other code can reach them from
                // the row.
                convertView.setTag(R.id.data_store_contents_price, fill_ccpPrice);
                final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.view_preference_list_item_purchcth_dwnpgbr);
                // INVISIBLE rather than GONE keeps the bar's layout space while no download runs.
                if (contents.getButtonStatus() == ContentsListStatus.ButtonStatus.DOWNLAODING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // The progress value is set even while the bar is hidden.
                progressBar.setProgress(contents.getDownloadProgress());
                convertView.setTag(R.id.data_store_contents_progressbar, progressBar);
                Button deleteButton = (Button) convertView.findViewById(R.id.view_preference_list_item_purchcth_deletebutton);
                // The delete button carries the row's item, which getContentsId reads back.
                deleteButton.setTag(contentsItem);
                convertView.setTag(R.id.data_store_contents_delete_button, deleteButton);
                ImageView contentsSelectView = (ImageView) convertView.findViewById(R.id.view_preference_list_item_purchcth_ccpsecimg);
                // Together with the tags on the row and the delete button, this lets getContentsId
                // go from a tapped select image to its HistoryItem.
                contentsSelectView.setTag(convertView);
                convertView.setTag(R.id.data_store_contents_select_view, contentsSelectView);
                View itemView = convertView.findViewById(R.id.view_preference_list_item_purchcth_maincontainer);
                // arrangeViewByMode must run after these tags are set, because isSelected and the
                // deletability check read the row's ID through them.
                convertView.setTag(R.id.data_store_contents_item_detail_view, itemView);
                // 表示モードに応じてボタンの表示を切り替える
                arrangeViewByMode(contents, itemView, deleteButton, contentsSelectView);

                // The listener runs last, after the mode layout, so it sees the finished row and
                // may change it.
                if (onGetViewListener != null) {
                    onGetViewListener.onGetView(position, convertView);
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are clickable only in normal mode; in delete mode the select image's click listener
        // is the only action. With a null parent, no row is enabled.
        return parentView != null && parentView.viewMode == PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_NORMAL;
    }
}
