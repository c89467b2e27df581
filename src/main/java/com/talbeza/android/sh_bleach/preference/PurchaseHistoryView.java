/*
 * Shows the user's purchased contents as a list and opens a content's detail view on top of it.
 * reloadList asks MGPurchaseContentsManager to run listOperationRunner over the owned contents.
 * The runner posts a copy of the list to this view's handler, and showList then builds a fresh
 * adapter. Selection for deletion lives in the adapter's selectedIds. The edit button, the delete
 * button and each row's delete button all go through setViewMode, which asks for confirmation
 * before anything is deleted. Child 0 is always the list, and detail views are stacked above it.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.store.ContentsDetailView;
import com.talbeza.android.sh_bleach.store.StoreConfig$StoreScreenType;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 設定画面の購入履歴。<br>
 * 子Viewの一番下が一覧で、その上にコンテンツ詳細が積まれる（戻るキーはSettingActivityが処理する）。
 * 削除モードでは選んだコンテンツのファイルを削除できる。
 */
public class PurchaseHistoryView extends FrameLayout {

    /** 表示モード。 */
    PurchaseHistoryView$PurchaseHistoryViewMode viewMode = PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_NORMAL;

    /**
     * None of these managers or buildViewInfo is set by the constructor. The delete task reads
     * purchaseManager, and openDetailView needs buildViewInfo, so the owner must assign them
     * before those paths are used.
     */
    MGPurchaseContentsManager purchaseManager;
    MGDatabaseManager databaseManager;
    MGFileManager fileManager;
    MGDownloadServiceManager downloadServiceManager;
    SyncManager syncManager;
    /** 詳細画面を作るためのパラメータ。 */
    StoreViewBuilder.BuildViewInfo buildViewInfo;

    /** 一覧の画面（子Viewの一番下）。 */
    final View listContainer;
    final ListView listView;
    /** 一覧の読み込み中表示。 */
    final View loadingView;
    final TextView emptyText;
    final Button editButton;
    final Button deleteButton;

    PurchaseHistoryAdapter adapter;

    /**
     * Created on the constructing thread, which is the UI thread for a view, so showList posted
     * through it runs there.
     */
    private final Handler handler = new Handler();

    /** 所持コンテンツ一覧から購入履歴の一覧を作る。 */
    final MGContentsManager$ContentsListOperationRunner listOperationRunner = new MGContentsManager$ContentsListOperationRunner() {
        @Override
        public int runOnList(List<MGOnlineContentsListItem> list) {
            // The incoming list is copied before posting, so the deferred showList works on its
            // own list rather than on the one passed in. The runner returns the number of items.
            final ArrayList<MGOnlineContentsListItem> contents = new ArrayList<MGOnlineContentsListItem>(list);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showList(contents);
                }
            });
            return contents.size();
        }
    };

    /** 行の削除ボタン: そのコンテンツのファイルを（削除できるものなら）確認のうえ削除する。 */
    final View.OnClickListener deleteOneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row's delete button carries its HistoryItem as its tag, which gives the
            // contents ID.
            String contentsId = ((PurchaseHistoryAdapter$HistoryItem) v.getTag()).contentsId;
            // Only deletable contents are selected. Calling setViewMode with the current mode and
            // deleteSelected set to true then finds a non-empty selection and shows the delete
            // confirmation without changing the mode.
            if (MGDownloadManager.isDeletable(contentsId)) {
                adapter.selectedIds.add(contentsId);
                setViewMode(viewMode, true);
            }
        }
    };

    /** コンテンツ一覧の更新が終わったら一覧を作り直す。 */
    final Observer contentsObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (!(data instanceof ObserverNotificationInfo)) {
                return;
            }
            ObserverNotificationInfo info = (ObserverNotificationInfo) data;
            // Only the final notification of a contents list update triggers a rebuild, so a
            // partial result does not reload the list.
            if (info.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER
                    && info.contentsListReceivedInfo != null && info.contentsListReceivedInfo.isFinished) {
                reloadList();
            }
        }
    };

    public PurchaseHistoryView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without attaching and then added, so it becomes child 0.
        // closeDetailView keeps that child and removes everything above it.
        listContainer = inflater.inflate(R.layout.purchase_history_view, this, false);
        addView(listContainer);
        listView = (ListView) listContainer.findViewById(R.id.purchase_history_list);
        loadingView = listContainer.findViewById(R.id.purchase_history_title_progress);
        emptyText = (TextView) listContainer.findViewById(R.id.purchase_history_error_text);
        editButton = (Button) listContainer.findViewById(R.id.purchase_history_top_btn_edit);
        deleteButton = (Button) listContainer.findViewById(R.id.purchase_history_top_btn_delete);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering delete mode deletes nothing. It only switches the buttons and the row
                // display.
                setViewMode(PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_DELETE, false);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving delete mode with deleteSelected set to true shows the confirmation when
                // something is selected. With nothing selected, the view simply returns to normal
                // mode.
                setViewMode(PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_NORMAL, true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter stays null until the first showList, so taps before the list loads
                // are ignored.
                Object item = adapter == null ? null : adapter.getItem(position);
                if (item != null) {
                    openDetailView(((PurchaseHistoryAdapter$HistoryItem) item).contentsId);
                }
            }
        });
        // With no adapter yet, updateButtons leaves the edit button disabled until a non-empty
        // list arrives.
        updateButtons();
    }

    /** 一覧を作り直す（UIスレッドで呼ぶこと）。 */
    final void reloadList() {
        // The loading indicator stays visible until showList hides it.
        loadingView.setVisibility(View.VISIBLE);
        MGPurchaseContentsManager.runOnContentsList(listOperationRunner);
    }

    private void showList(List<MGOnlineContentsListItem> contents) {
        // Each rebuild creates a new adapter, and selectedIds belongs to the adapter, so any
        // selection made earlier is dropped.
        adapter = new PurchaseHistoryAdapter(getContext(), contents, this);
        adapter.onGetViewListener = new PurchaseHistoryAdapter$OnGetViewListener() {
            @Override
            public void onGetView(int position, View view) {
                ((View) view.getTag(R.id.data_store_contents_delete_button)).setOnClickListener(deleteOneListener);
            }
        };
        listView.setAdapter(adapter);
        loadingView.setVisibility(View.GONE);
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    /**
     * 表示モードを切り替える。<br>
     * @param mode 新しいモード
     * @param deleteSelected trueの場合、選択中のコンテンツがあれば削除を確認してから切り替える
     */
    final void setViewMode(PurchaseHistoryView$PurchaseHistoryViewMode mode, boolean deleteSelected) {
        // With a selection, this step only shows the dialog and returns. The mode stays unchanged
        // here, and the dialog listener is given the adapter and the requested mode.
        if (deleteSelected && adapter != null && !adapter.selectedIds.isEmpty()) {
            MGDialogManager.showTwinButtonAlertDialogWithCancel(getContext(),
                    getContext().getString(R.string.purchase_history_msg_delete_alert),
                    getContext().getString(R.string.strOK), getContext().getString(R.string.strCancel),
                    true, new PurchaseHistoryAdapter$1(adapter, mode));
            return;
        }
        viewMode = mode;
        // Returning to normal mode clears the selection, while entering delete mode keeps it.
        if (mode == PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_NORMAL && adapter != null) {
            adapter.selectedIds.clear();
        }
        updateButtons();
        if (adapter != null) {
            // Redraws the rows so that they reflect the new mode.
            adapter.notifyDataSetChanged();
        }
    }

    private void updateButtons() {
        boolean deleteMode = viewMode == PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_DELETE;
        editButton.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
        // Editing is offered only when the list has at least one row. For example, a count of 0
        // disables the edit button.
        editButton.setEnabled(adapter != null && adapter.getCount() > 0);
        deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
    }

    /** コンテンツ詳細を一覧の上に積む。 */
    private void openDetailView(String contentsId) {
        // Without buildViewInfo there is nothing to build from, so the tap does nothing.
        if (buildViewInfo == null) {
            return;
        }
        // The same buildViewInfo is reused for every detail view, with only its label overwritten
        // by the tapped contents ID.
        buildViewInfo.label = contentsId;
        ContentsDetailView detailView = (ContentsDetailView) StoreViewBuilder.getInstance()
                .createView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, buildViewInfo);
        if (detailView == null) {
            return;
        }
        // Hides whatever is on top, either the list or an earlier detail view, so only the new
        // detail view is visible.
        getChildAt(getChildCount() - 1).setVisibility(View.GONE);
        addView(detailView);
        detailView.setVisibility(View.VISIBLE);
    }

    /** 詳細が開いていれば閉じて一覧を表示する。 */
    final void closeDetailView() {
        // Removes detail views from the top down until only child 0, the list, is left. The list
        // is then made visible again, because openDetailView hid it.
        while (getChildCount() > 1) {
            removeViewAt(getChildCount() - 1);
        }
        listContainer.setVisibility(View.VISIBLE);
    }
}
