/*
 * Shows the store detail screen for one content id: title, info text, description, cover with
 * download progress, type icon, price and look-inside buttons, three list buttons, and either a
 * preview gallery or, for bulk items, a cover gallery. setContentsId takes the item from the
 * in-memory purchase cache, or shows a placeholder and asks the server for it, and then showDetail
 * fills a ContentsDetail binder built over the inflated layout. Background callbacks (cover
 * observer, preview-loaded listener, download observer, sync observers) check the shared destroyed
 * flag under lock and pass UI work to DetailHandler or to posted runnables. List buttons push a
 * SeriesAuthorListView as a child; stop, resume, visibility and detach clear, redraw or unhook the
 * screen.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsListStatus.ContentsStatus;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.AutoRenewable;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.ContentsType;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.ContentsStatusCheckable;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.PreviewLoadingListener;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.store.SeriesAuthorListView.ListType;
import com.talbeza.android.sh_bleach.store.StoreCommon$NotifyUpdateListListener;
import com.talbeza.android.sh_bleach.store.StoreCommon$OnLookInsideButtonClickedListener;
import com.talbeza.android.sh_bleach.store.StoreCommon$OnPriceButtonClickedListener;
import com.talbeza.android.sh_bleach.store.StoreConfig$StoreScreenType;
import com.talbeza.android.sh_bleach.store.StoreContentsArrayListCreater$ListCreateType;
import com.talbeza.android.sh_bleach.store.StoreUtils.ScreenType;
import com.talbeza.android.sh_bleach.store.StoreViewBuilder.BuildViewInfo;
import com.talbeza.android.sh_bleach.sync.SyncConfig;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.util.CoverRenderer;
import com.talbeza.android.sh_bleach.util.CoverUtils;
import com.talbeza.android.sh_bleach.util.DownloadErrDialogUtils;
import com.talbeza.android.sh_bleach.widget.PreviewView;
import com.talbeza.android.sh_bleach.widget.TextViewMultilineEllipse;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.MGTaskManager$GetContentsListConnectionListener;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$State;

/**
 * Serves as the StoreCommon update listener once setManager has run, so list refreshes and item
 * updates reach it as handler message 1.
 */
public class ContentsDetailView extends StoreScreenBaseUseDownloadView implements StoreCommon$NotifyUpdateListListener {
    /**
     * Volatile because background callbacks read it without the lock; setContentsId writes it
     * under the lock, and onDetachedFromWindow sets it to null at the very end.
     */
    volatile String contentId;
    /**
     * Both sizes are set only in onSizeChanged and stay 0 until the first layout; relayout skips
     * sizing the gallery while either one is 0.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /** ビューを構成するすべてのコンポーネント */
    ContentsDetail detail;
    /** シリーズ作品一覧・作者作品一覧のビュー */
    SeriesAuthorListView seriesAuthorList = null;
    /** ビューの各コンポーネントをバインドするインスタンス */
    static class ContentsDetail {
        /**
         * Back reference to the owning view; its lock, destroyed flag, context, handler and
         * contentId are all read from here.
         */
        final ContentsDetailView view;
        /**
         * These listeners stay null until showDetail sets them, which it does only when the button
         * bar is hidden; the click handlers check for null, so a click that comes earlier does
         * nothing.
         */
        StoreCommon$OnPriceButtonClickedListener priceListener = null;
        OnAuthorsListButtonClickListener authorsListener = null;
        OnSeriesListButtonClickListener seriesListener = null;
        OnSubContentsListButtonClickListener subContentsListener = null;
        StoreCommon$OnLookInsideButtonClickedListener lookInsideListener = null;
        /**
         * Same object as the view's previewRenderer, set by showDetail for normal (not bulk, not
         * auto-renewable) items; loadPreview does nothing while it is null, and the adapter's
         * getView reads it.
         */
        PreviewImageRenderer previewRenderer = null;
        /**
         * True from the moment loadPreview starts a load or shows a ready image until
         * clearPreviews runs, so repeated refreshes never start a second load for the same screen.
         */
        boolean previewPending = false;
        /**
         * While true, setCoverFromItem returns at once, so the real cover can then only arrive
         * through coverObserver; clearCover resets it.
         */
        boolean coverPlaceholderShown = false;
        final TextView nameText;
        final ImageView coverImage;
        final ProgressBar coverProgress;
        final ImageView typeIcon;
        final TextViewMultilineEllipse nameEllipsis;
        final Button buyButton;
        final Button actionButton;
        final ProgressBar actionProgress;
        final Button extraButton;
        final TextView infoText;
        final TextViewMultilineEllipse descriptionText;
        final PreviewImageAdapter previewAdapter;
        final Button firstButton;
        final Button secondButton;
        final Button thirdButton;
        final ProgressBar previewProgress;
        /**
         * Registered on the item's CoverRenderer by setCoverFromItem; it fires when a cover is
         * ready and swaps the placeholder for the real bitmap.
         */
        final Observer coverObserver;
        final ContentsDetail self = this;

        /**
         * Looks up child views by id, so it needs the layout that init inflated; it also writes
         * the outer view's previewView and coverGallery, so each new ContentsDetail rebinds the
         * same view objects.
         */
        private ContentsDetail(final ContentsDetailView view) {
            this.view = view;
            nameText = (TextView)view.findViewById(R.id.contentsdetail_name);
            coverImage = (ImageView) view.findViewById(R.id.contentsdetail_coverimage);
            coverProgress = (ProgressBar) view.findViewById(R.id.contentsdetail_coverprogress);
            typeIcon = (ImageView) view.findViewById(R.id.contentsdetail_type);
            nameEllipsis = (TextViewMultilineEllipse) view.findViewById(R.id.contentsdetail_name_ellipsis);
            buyButton = (Button) view.findViewById(R.id.contentsdetail_buy_button);
            actionButton = (Button) view.findViewById(R.id.contentsdetail_action_button);
            extraButton = (Button) view.findViewById(R.id.contentsdetail_extra_button);
            actionProgress = (ProgressBar) view.findViewById(R.id.contentsdetail_action_progress);
            infoText = (TextView) view.findViewById(R.id.contentsdetail_info);
            descriptionText = (TextViewMultilineEllipse) view.findViewById(R.id.contentsdetail_description);
            view.previewView = (PreviewView) view.findViewById(R.id.contentsdetail_preview);
            view.coverGallery = (CoverGalleryView) view.findViewById(R.id.contentsdetail_bulk_buying_cover_gallery);
            firstButton = (Button) view.findViewById(R.id.contentsdetail_first_button);
            secondButton = (Button) view.findViewById(R.id.contentsdetail_second_button);
            thirdButton = (Button) view.findViewById(R.id.contentsdetail_third_button);
            // The adapter is created here but is attached to the gallery only by
            // setupPreviewGallery.
            previewAdapter = new PreviewImageAdapter(this, view.context);
            previewProgress = (ProgressBar)view.findViewById(R.id.contentsdetail_preview_progress);
            coverObserver = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    // The notification argument is expected to be the content id string; any other
                    // type fails this cast.
                    final String itemId = (String)arg;
                    final MGOnlineContentsListItem item;
                    synchronized (view.lock) {
                        // Only the destroyed check holds the lock; everything after it runs
                        // outside the lock.
                        if (view.destroyed) return;
                    }
                    // Notifications for other items are ignored; because contentId is volatile,
                    // this compares against the latest id.
                    if (itemId == null || !itemId.equals(view.contentId)) return;
                    item = MGPurchaseContentsManager.getOnlineItem(itemId);
                    if (item == null) return;
                    // The observer removes itself before posting, so each registration gives at
                    // most one bitmap update until setCoverFromItem registers it again.
                    removeCoverObserver(item);
                    // update may come on another thread, while the ImageView must be changed on
                    // the handler's thread, the thread that built the view.
                    view.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            coverImage.setImageBitmap(item.getCoverBitmap(false));
                        }
                    });
                }
            };
        }

        /** ボタンを無効状態の見た目にする */
        final void disableSecondButton() {
            // Alpha 100 out of 255 draws the background at about 39% opacity; bindButtons sets it
            // back to 255 when the button is enabled again.
            secondButton.setEnabled(false);
            Drawable background = secondButton.getBackground();
            background.setAlpha(100);
        }

        final void disableFirstButton() {
            firstButton.setEnabled(false);
            Drawable background = firstButton.getBackground();
            background.setAlpha(100);
        }

        final void disableThirdButton() {
            thirdButton.setEnabled(false);
            Drawable background = thirdButton.getBackground();
            background.setAlpha(100);
        }

        /** ビューのサイズの8割をプレビュー画像のサイズとして設定する。
         * @param adapter 設定を適用するadapter
         */
        private void configureGallery(PreviewImageAdapter adapter)
        {
            // The (int) cast truncates, for example a 1001 by 600 view gives 800 by 480, since
            // 800.8 becomes 800.
            int width = (int)(view.viewWidth * 0.8);
            int height = (int)(view.viewHeight * 0.8);
            adapter.layoutParams = new Gallery.LayoutParams(width, height);
            // These two fixed settings are what addPreview reads to choose where a new picture
            // goes and which position stays selected.
            adapter.orientation = OrientationType.ORIENTATION_LEFT_TO_RIGHT;
            adapter.startPosition = StartPositionType.START_POSITION_LEFT_END;
            // The gallery lays its pictures out again at the new size.
            adapter.notifyDataSetChanged();
        }

        final void setupPreviewGallery()
        {
            // When this runs before onSizeChanged the sizes are still 0, so configureGallery sets
            // 0 by 0; onSizeChanged later posts relayout, which sizes the pictures again.
            view.previewView.setAdapter(previewAdapter);
            configureGallery(previewAdapter);
        }

        final void relayout() {
            // Skipping while a dimension is 0 avoids giving pictures a size taken from a view that
            // has not been measured yet.
            if (view.viewWidth != 0 && view.viewHeight != 0) {
                configureGallery(previewAdapter);
            }
        }

        final void clearPreviews() {
            // Acts only after a load was started; it frees the gallery's images, empties the item
            // list and resets previewPending so loadPreview can run again, while the caller must
            // notify the adapter (clearDetail does).
            if (previewPending && previewAdapter != null) {
                ImageViewUtil.releaseImages(view.previewView);
                previewAdapter.items.clear();
                previewPending = false;
            }
        }

        final void setDefaultCover() {
            // 仮のカバー画像を表示する
            coverImage.setImageBitmap(CoverUtils.getNoImageBitmap(view.context));
        }

        final void bindButtons() {
            synchronized (view.lock) {
                if (view.destroyed) return;
            }
            // The item is looked up again by id; if it is not cached, as in setContentsId's server
            // branch, nothing is bound and showDetail binds again once the item arrives.
            final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(view.contentId);
            if (item == null) return;
            // Each click handler captures the item found at bind time but reads the listener
            // fields at click time, so showDetail can set the listeners after this call.
            buyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lookInsideListener != null) {
                        lookInsideListener.onClick(item);
                    }
                }
            });
            // The action button forwards to the price listener, while the buy button above
            // forwards to the look-inside listener.
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (priceListener != null) {
                        priceListener.onClick(item);
                    }
                }
            });
            //リストを開くボタン(左)
            if (item.hiddenContent) {
                // The button objects are shared by every ContentsDetail built over this view, so a
                // button dimmed earlier must be re-enabled with full alpha when the item is not
                // hidden.
                disableFirstButton();
            } else {
                firstButton.setEnabled(true);
                firstButton.getBackground().setAlpha(255);
            }
            firstButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesListener != null) {
                        seriesListener.onListButtonClick(item);
                    }
                }
            });
            //リストを開くボタン（中央）
            if (item.hiddenContent) {
                disableSecondButton();
            } else {
                secondButton.setEnabled(true);
                secondButton.getBackground().setAlpha(255);
            }
            secondButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (authorsListener != null) {
                        authorsListener.onListButtonClick(item);
                    }
                }
            });
            // リストを開くボタン（右）
            if (item.hiddenContent) {
                disableThirdButton();
            } else {
                thirdButton.setEnabled(true);
                thirdButton.getBackground().setAlpha(255);
            }
            // 「対象商品一覧」ボタン
            if (item.isAutoRenewable()) {
	            // The size is given in raw pixels from a dimension resource, so it is not scaled a
	            // second time as sp.
	            extraButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.context.getResources().getDimensionPixelSize(R.dimen.contents_detail_button_text_size));
	            extraButton.setText(view.context.getString(R.string.StoreDetailViewAssainedContentsList));
	            extraButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
					}
				});
	            extraButton.setVisibility(View.VISIBLE);
            }
            else {
            	// GONE, unlike INVISIBLE, also removes the button's space from the layout.
            	extraButton.setVisibility(View.GONE);
            }
            // サブコンテンツ一覧ボタン
            thirdButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (subContentsListener != null) {
                        subContentsListener.onListButtonClick(item);
                    }
                }
            });
        }

        final void setDescription(String desc) {
            // Collapsing first makes every new text start in its short, ellipsized form.
            if (descriptionText.expanded) {
                descriptionText.collapse();
            }
            if (desc == null) {
                descriptionText.setText("");
            } else {
                descriptionText.setText(desc);
            }
            // setPadding takes raw pixels, so these values are not scaled by screen density.
            descriptionText.setPadding(2, 7, 2, 32);
            descriptionText.setEllipsisMore(view.context.getString(R.string.StoreDetailViewShowDescription));
            descriptionText.setRightAlignEllipsizeMoreString(true);
        }

        final void loadPreview(MGOnlineContentsListItem item) {
            // Runs only once per pending cycle, with a renderer and a preview URL present and the
            // item's preview data no longer loading; showDetail waits for that data through a
            // PreviewLoadingListener.
            final String previewUrl = item.getPreviewUrl();
            if (!previewPending && previewRenderer != null && previewUrl != null
                    && !item.isPreviewLoading()) {
                // Set before any loading, so refreshes that come in meanwhile (resume, visibility)
                // see the flag and do not load twice.
                previewPending = true;
                // The file name is built from the content id plus a suffix taken from the URL, for
                // example id A1 with a URL ending in jpg gives A1_preview.jpg; a URL ending in
                // none of the three suffixes keeps the name without an extension.
                StringBuilder idBuilder = new StringBuilder(item.contentsId).append("_preview");

                //プレビューファイルのチェック
                boolean isJson = previewUrl.endsWith("json");
                // For a json URL no ready image is tried, and control goes straight to
                // loadPreviews.
                if (isJson) {
                    idBuilder.append(".json");
                } else {
                    boolean isJpeg = previewUrl.endsWith("jpg");
                    if (isJpeg) {
                        idBuilder.append(".jpg");
                    } else {
                        boolean isPng = previewUrl.endsWith("png");
                        if (isPng) {
                            idBuilder.append(".png");
                        }
                    }
                    ImageView imageView = new ImageView(view.context);
                    // When the renderer can show the image at once it is added directly and no
                    // load is started.
                    boolean tryLoaded = previewRenderer.tryShowImage(idBuilder.toString(), imageView);
                    if (tryLoaded) {
                        addPreview(idBuilder.toString(), imageView);
                        view.previewView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                //プレビュー画像を読み込む
                previewRenderer.loadPreviews(item);
            }
        }

        final void addPreviewIfAvailable(String path, ImageView imageView) {
            // Only the picture expected next is added, so pictures that come late, out of order or
            // for an earlier item are dropped.
            if (isPreviewAvailable(path)) {
                addPreview(path, imageView);
            }
        }

        final void addPreview(String path, ImageView imageView) {
            // The PrevImg constructor always sets shouldAdd to true, so the insert branch below
            // runs on every call.
            PrevImg prevImg = new PrevImg(this, path, imageView);
            int currentPos = view.previewView.gallery.getSelectedItemPosition();
            int lastPos = previewAdapter.items.size();
            if (prevImg.shouldAdd) {
                // Left to right appends at the end, the other orientation inserts at 0, for
                // example with 3 pictures and position 1 selected the new one becomes index 3 and
                // the selection stays 1; with a right-end start an insert at 0 moves the selection
                // to 2 so the same picture stays in view.
                int newIndex = (previewAdapter.orientation == OrientationType.ORIENTATION_LEFT_TO_RIGHT) ? lastPos : 0;
                int newPos = (previewAdapter.startPosition == StartPositionType.START_POSITION_LEFT_END) ? currentPos : currentPos + 1;
                previewAdapter.items.add(newIndex, prevImg);
                view.previewView.setSelection(newPos);
            }
            // The posted runnable makes the gallery visible only after the current message has
            // finished.
            previewAdapter.notifyDataSetChanged();
            view.handler.post(new Runnable() {
                @Override
                public void run() {
                    view.previewView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * 指定したパスが次に表示すべきプレビュー画像かどうかを判定する
         */
        private boolean isPreviewAvailable(String path) {
            // getSubTexts lists the expected preview names in order, and the number of pictures
            // already held is the index of the next one, for example with two names and one
            // picture held, the second name is checked for containing path.
            synchronized (view.lock) {
                if (view.destroyed) return false;
            }
            final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(view.contentId);
            if (item == null)
                return false;
            String[] preview = item.getSubTexts();
            if (preview == null) return false;
            int count = previewAdapter.getCount();
            // An empty list, or a gallery that already holds as many pictures as there are names,
            // accepts nothing more.
            if (preview.length == 0 || preview.length <= count) {
                return false;
            }
            return preview[count].contains(path);
        }

        final void setCoverFromItem(MGOnlineContentsListItem item) {
            if (coverPlaceholderShown)
                return; //もうプレースホルダーが表示されている
            if (item.getCoverRenderer() == null) {
                return;
            }
            CoverRenderer coverRenderer = (CoverRenderer) item.getCoverRenderer();
            // The observer is registered before the loading state is read, so a cover that
            // finishes just after the check still triggers coverObserver.
            coverRenderer.addObserver(coverObserver);
            // Despite its name, the local holds whether the cover is still loading.
            boolean isBannerImage = item.isCoverLoading();
            if (!isBannerImage) {
                // A cover that is already loaded is shown at once, but the observer stays
                // registered until it fires or removeCoverObserver runs.
                coverImage.setImageBitmap(item.getCoverBitmap(false));
            } else {
                //プレースホルダーを表示する
                coverImage.setImageBitmap(CoverUtils.getNoImageBitmap(view.context));
                coverPlaceholderShown = true;
            }
        }

        final void clearCover() {
            // coverImage comes from findViewById, so this condition holds whenever the view was
            // found; clearing also lets the next setCoverFromItem run again.
            if (coverPlaceholderShown || coverImage != null) {
                coverImage.setImageDrawable(null);
                coverPlaceholderShown = false;
            }
        }

        final void removeCoverObserver(MGOnlineContentsListItem item) {
            // A null item is ignored, and an item without a renderer is only logged, so detach
            // goes on without throwing.
            if (item != null) {
                CoverRenderer coverRenderer = (CoverRenderer) item.getCoverRenderer();
                if (coverRenderer == null) {
                    Log.e("PUBLIS", "ContentsDetailView:ContentsDetail#deleteCoverRendererObserver CoverRenderer is null! content id = " + item.contentsId);
                } else {
                    coverRenderer.deleteObserver(coverObserver);
                }
            }
        }

        /** ビュー上の各コンポーネント(とくにボタン)に依存する情報を最新のものに更新する */
        final void refresh() {
            synchronized (view.lock) {
                if (view.destroyed) return;
            }
            // Each refresh reads the item again from the cache, so it shows the latest download
            // state; the lookup uses the view's current contentId.
            final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(view.contentId);
            if (item == null)
                return;
            //ダウンロード進捗を表示
            if (item.checkStatus(new ContentsStatusCheckable() {
                @Override
                public boolean check(MGOnlineContentsListItem item) {
                    ContentsStatus status = item.getContentsStatus();
                    // The bar is shown in any of the six downloading, queuing or notify-waiting
                    // states, each for full content or look-inside; all other states hide it.
                    if (status == ContentsStatus.CONTENTS_DOWNLOADING
                            || status == ContentsStatus.LOOKINSIDE_DOWNLOADING
                            || status == ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                            || status == ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                            || status == ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                            || status == ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING) {
                        return true;
                    }
                    return false;
                }
            })) {
                // getDownloadProgress feeds the bar directly, so its value must fit the
                // ProgressBar's max.
                coverProgress.setProgress(item.getDownloadProgress());
                coverProgress.setVisibility(View.VISIBLE);
            } else {
                coverProgress.setVisibility(View.GONE);
            }
            //購読ステータスに合わせてボタンを設定する
            if (item.isAutoRenewable()) {
                AutoRenewable renewStatus = StoreUtils.getAutoRenewable(item);
                // The passed observer gets subscription sync notifications: it ignores SYNC_START,
                // and on any other state unregisters itself and redraws the price button from the
                // reloaded item with no observer, so it acts once per finished sync.
                StoreUtils.updatePriceButton(view.context, actionButton, actionProgress, item, ScreenType.SCREEN_TYPE_DETAIL, renewStatus, view.syncManager, new Observer() {

                    @Override
                    public void update(Observable observable, Object syncData) {
                        SyncNotifyData syncNotifyData = (SyncNotifyData)syncData;
                        if(syncNotifyData.state == SyncNotifyData$State.SYNC_START) {
                            // 同期開始時はなにもしない
                            return;
                        }
                        view.syncManager.removeObserverForType(this, SyncConfig$SyncType.SUBSCRIPTION_INFO);
                        // アイテムデータをPurchaseContentsManagerより再取得しリフレッシュ
                        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(view.contentId);

                        // アイテムの情報に合わせてボタン切り替え.
                        AutoRenewable renewStatus = StoreUtils.getAutoRenewable(item);
                        StoreUtils.updatePriceButton(view.context, actionButton, actionProgress, item, ScreenType.SCREEN_TYPE_DETAIL, renewStatus, view.syncManager, null);
                    }

                });
            } else {
                // Items that do not renew are drawn with AutoRenewable.NONE, and no sync observer
                // is passed.
                StoreUtils.updatePriceButton(view.context, actionButton, actionProgress, item, ScreenType.SCREEN_TYPE_DETAIL, AutoRenewable.NONE, view.syncManager, null);
            }
            // The look-inside button is redrawn on every refresh, alongside the price button.
            StoreUtils.updateLookInsideButton(view.context, buyButton, item);
        }

        final void setupActionButton(Context context , MGOnlineContentsListItem item) {
            // Repeats refresh's price-button logic and also makes the action button visible; the
            // first call uses the given context and the observer uses the view's own.
            actionButton.setVisibility(View.VISIBLE);
            if (item.isAutoRenewable()) {
                // 購読ステータスに合わせてラベル切り替え
                AutoRenewable renewStatus = StoreUtils.getAutoRenewable(item);
                StoreUtils.updatePriceButton(context, actionButton, actionProgress, item, ScreenType.SCREEN_TYPE_DETAIL, renewStatus, view.syncManager, new Observer() {

                    @Override
                    public void update(Observable observable, Object syncData) {
                        SyncNotifyData syncNotifyData = (SyncNotifyData)syncData;
                        if(syncNotifyData.state == SyncNotifyData$State.SYNC_START) {
                            // 同期開始時はなにもしない
                            return;
                        }
                        view.syncManager.removeObserverForType(this, SyncConfig$SyncType.SUBSCRIPTION_INFO);
                        // アイテムデータをPurchaseContentsManagerより再取得しリフレッシュ
                        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(view.contentId);

                        // アイテムの情報に合わせてボタン切り替え.
                        AutoRenewable renewStatus = StoreUtils.getAutoRenewable(item);
                        StoreUtils.updatePriceButton(view.context, actionButton, actionProgress, item, ScreenType.SCREEN_TYPE_DETAIL, renewStatus, view.syncManager, null);
                    }

                });
            }else{
                StoreUtils.updatePriceButton(context, actionButton, actionProgress, item, ScreenType.SCREEN_TYPE_DETAIL, AutoRenewable.NONE, view.syncManager, null);
            }
        }

        /** プレビューアダプタ内部で使うアイテムオブジェクト */
        static class PrevImg {
            final ContentsDetail detail;
            String path;
            ImageView imageView;
            /**
             * Always true from the constructor, and nothing shown here changes it.
             */
            boolean shouldAdd;

            PrevImg(ContentsDetail detail, String path, ImageView imageView) {
                this.detail = detail;
                this.path = path;
                this.imageView = imageView;
                this.shouldAdd = true;
            }
        }

        /** プレビュー画像をGalleryに表示するためのアダプタ */
        static class PreviewImageAdapter extends BaseAdapter {
            final ContentsDetail detail;
            final ArrayList<PrevImg> items;
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            OrientationType orientation = OrientationType.ORIENTATION_LEFT_TO_RIGHT;
            StartPositionType startPosition = StartPositionType.START_POSITION_LEFT_END;
            private final Context context;

            PreviewImageAdapter(ContentsDetail detail, Context context) {
                this.detail = detail;
                this.context = context;
                items = new ArrayList<PrevImg>();
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so each entry keeps and reuses its own ImageView;
                // positions past the end get an empty ImageView.
                if (position < items.size()) {
                    PrevImg item = items.get(position);
                    if (item.imageView == null) {
                        // An entry whose view was dropped gets a new one on demand.
                        item.imageView = new ImageView(context);
                    }
                    // Entries exist only after showDetail set a renderer, because pictures are
                    // added only through loadPreview or the renderer's loaded listener; scale type
                    // and layout params are set only when the image could be shown.
                    if (detail.previewRenderer.tryShowImage(item.path, item.imageView)) {
                        item.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        item.imageView.setLayoutParams(layoutParams);
                    }
                    return item.imageView;
                } else {
                    return new ImageView(context);
                }
            }
        }
    }
    /** 表示更新のメッセージを処理するハンドラ */
    final DetailHandler handler = new DetailHandler(this);
    /**
     * what 1 redraws the buttons and progress through refresh; what 2 carries a PreviewImg in obj
     * and offers that picture to the gallery.
     */
    static class DetailHandler extends Handler {
        final ContentsDetailView view;
        private DetailHandler(ContentsDetailView view) {
            this.view = view;
        }
        /**
         * Drops the pending refresh and preview messages when the back key leaves the detail.
         */
        static void handleBackKey(DetailHandler handler) {
            handler.removePending(1);
            handler.removePending(2);
        }

        /**
         * Removes every queued message with that what code.
         */
        final void removePending(int id) {
            if (hasMessages(id)) {
                removeMessages(id);
            }
        }
        @Override
        public void handleMessage(Message msg) {
            // detached comes from the base view; messages still queued after detach are ignored.
            if (view.detached)
                return; //すでにdetachされている
            switch (msg.what) {
            case 1:
                //各コンポーネントの再表示
                view.detail.refresh();
                break;
            case 2:
                //プレビュー画像が読み込まれたので表示する
                PreviewImg imageInfo = (PreviewImg)msg.obj;
                // The path here is the name the loader reported, checked by isPreviewAvailable
                // against the item's expected names.
                view.detail.addPreviewIfAvailable(imageInfo.path, imageInfo.imageView);
                break;
            }
        }
        /**
         * Carries a loaded picture and its name from the loader callback to handleMessage; the
         * handler field is not read in this code.
         */
        static class PreviewImg {
            final DetailHandler handler;
            final String path;
            final ImageView imageView;
            PreviewImg(DetailHandler handler, String path, ImageView imageView) {
                this.handler = handler;
                this.path = path;
                this.imageView = imageView;
            }
        }
    }
    /** プレビュー画像をLoadingする場所 */
    private PreviewRenderer previewRenderer = null;
    /** プレビュー画像を表示するGallery */
    PreviewView previewView = null;
    /** バルク商品のカバーをGalleryで表示する場合使うビュー */
    CoverGalleryView coverGallery = null;
    /** モジュールがdestroyされたかどうか */
    boolean destroyed = false;
    /**
     * Guards destroyed and the whole of setContentsId; callbacks take it only to check destroyed.
     */
    final Object lock = new Object();
    /** 停止中はtrue。onResumeViewでfalse、onStopViewでtrueになる */
    boolean resumed = true;
    /** 停止中に受け取ったダウンロード完了通知 */
    final ArrayList<ObserverNotificationInfo$DownloadingInfo> pendingDownloads = new ArrayList<ObserverNotificationInfo$DownloadingInfo>();
    /**
     * Shared helper that shows download error dialogs, used by both the download observer and
     * onResumeView.
     */
    final DownloadErrDialogUtils downloadErrDialogUtils = new DownloadErrDialogUtils();
    /** プレビュー画像の読み込み完了を受け取るリスナー */
    private final PreviewRenderer$PreviewLoadedListener previewLoadedListener = new PreviewRenderer$PreviewLoadedListener() {
        @Override
        public void onImageLoaded(String contentId, ImageView imageView) {
            // Holding the lock while checking and sending means detach cannot mark the view
            // destroyed in between; detach then removes any message 2 still queued.
            synchronized (lock) {
                if (destroyed) return;
                // A loaded name must contain the current content id, for example A1_preview.jpg
                // contains A1, so pictures for an earlier content are dropped.
                if (contentId.contains(ContentsDetailView.this.contentId)) {
                    Message msg = Message.obtain(handler, 2, new DetailHandler.PreviewImg(handler, contentId, imageView));
                    // A delay of 0 queues the message like sendMessage does, after anything
                    // already queued.
                    handler.sendMessageDelayed(msg, 0);
                }
            }
        }
    };
    /** ダウンロード状態の通知を受け取るオブザーバ */
    private final Observer downloadObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Every notification is cast to ObserverNotificationInfo; only downloaded events for
            // the current content id go further.
            ObserverNotificationInfo info = (ObserverNotificationInfo) data;
            if (info.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
                final ObserverNotificationInfo$DownloadingInfo downloadingInfo = info.downloadingInfo;
                if (downloadingInfo != null) {
                    if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                            && contentId != null
                            && contentId.equals(downloadingInfo.contentId)) {
                        // This lookup uses MGContentsManager, while the rest of the view uses
                        // MGPurchaseContentsManager.
                        final MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(downloadingInfo.contentId);
                        if (item == null) {
                            return;
                        }
                        // The decision to queue or show is made on the handler's thread, so it
                        // reads resumed as set by the lifecycle methods.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resumed) {
                                    //停止中は保留し、再開時にダイアログを表示する
                                    pendingDownloads.add(downloadingInfo);
                                } else {
                                    // notifyPending is true only during the dialog call and is
                                    // reset right after it.
                                    item.setNotifyPending(true);
                                    downloadErrDialogUtils.notifyDownloadError(getContext(), downloadingInfo, item);
                                    item.setNotifyPending(false);
                                }
                            }
                        });
                    }
                }
            }
        }
    };
    /** ビューを構成するコンポーネントのルート */
    LinearLayout contentsLayout;
    /** ボタンバーのView */
    private View buttonBar;

    /**
     * tryShowImage returns whether the named picture could be put into the view at once;
     * loadPreviews starts loading the item's previews, which report back through the loaded
     * listener.
     */
    interface PreviewImageRenderer {
        boolean tryShowImage(String path, ImageView imageView);

        void loadPreviews(MGOnlineContentsListItem item);
    }

    /** Galleryの方向を表す */
    enum OrientationType {
        ORIENTATION_RIGHT_TO_LEFT,
        ORIENTATION_LEFT_TO_RIGHT,
    }

    /** Galleryの開始位置を表す */
    enum StartPositionType {
        START_POSITION_RIGHT_END,
        START_POSITION_LEFT_END,
    }

    /** シリーズ作品一覧へ遷移するためのコールバックインターフェイス */
    interface OnSeriesListButtonClickListener {
        /**
         * リストを開くボタンが押された際に呼ばれる。
         * @param item
         *            一覧を開くコンテンツ。
         */
        void onListButtonClick(MGOnlineContentsListItem item);
    }

    /** 作者作品一覧へ遷移するためのコールバックインターフェイス */
    interface OnAuthorsListButtonClickListener {
        /**
         * リストを開くボタンが押された際に呼ばれる。
         * @param item
         *            一覧を開くコンテンツ。
         */
        void onListButtonClick(MGOnlineContentsListItem item);
    }

    /**
    * サブコンテンツ一覧へ遷移するためのコールバックインターフェイス。
    */
    interface OnSubContentsListButtonClickListener {
        /**
         * リストを開くボタンが押された際に呼ばれる。
         *
         * @param item
         *            一覧を開くコンテンツ。
         */
        void onListButtonClick(MGOnlineContentsListItem item);
    }

    /**
     * Registers how the detail screen is built; the inflated root must be a ContentsDetailView or
     * the cast fails.
     */
    static final StoreViewBuilder.ViewBuilder viewBuilder = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreConfig$StoreScreenType getScreenType() {
            return StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW;
        }

        @Override
        public StoreScreenBaseView buildView(BuildViewInfo info) {
            LayoutInflater layoutInflater = (LayoutInflater) info.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ContentsDetailView view = (ContentsDetailView) layoutInflater.inflate(
                    R.layout.store_contents_detail_view, null);
            // Managers come first because showDetail, reached through setContentsId, reads
            // storeCommon's listeners and downloadServiceManager.
            view.setManager(info.downloadManager, info.fileManager, info.databaseManager, info.purchaseContentsManager, info.downloadServiceManager, info.taskManager, info.networkConnection, info.accountManager, info.syncManager);
            view.setContentsId(info.label);
            // Runs after setContentsId because it uses detail, which setContentsId creates.
            view.hideSecondaryButtons();
            return view;
        }
    };

    public ContentsDetailView(Context context) {
        super(context);
        // Both constructors inflate the base layout, so the child views exist before setContentsId
        // looks them up.
        init();
    }

    public ContentsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The base layout is added as a child of this view, which is where ContentsDetail's
        // findViewById calls find their views.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout view = (FrameLayout) layoutInflater.inflate(
                R.layout.store_contents_detail_base_view, null);
        addView(view);

    }

    /** ビューを構成する各コンポーネントに値をセットします */
    private void showDetail(final MGOnlineContentsListItem item, LinearLayout layout, final ContentsDetail detail) {
        // A reply from the server or a refresh may come after detach; a destroyed view is left
        // untouched.
        synchronized (lock) {
            if (destroyed)
                return;
        }
        detail.previewProgress.setVisibility(View.GONE);
        // Binding comes before the listener setup below; click handlers read the listener fields
        // only when clicked.
        detail.bindButtons();
        boolean updatesButton;
        // With the button bar shown, the list listeners stay unset and the three list buttons are
        // disabled; with it hidden, the listeners are set and the download observer is registered.
        if (StoreConfig.shouldShowButtonBar(item)) {
            // bringToFront makes the bar draw above its siblings in the same parent.
            buttonBar.bringToFront();
            buttonBar.setVisibility(View.VISIBLE);
            updatesButton = false;
        } else {
            buttonBar.setVisibility(View.GONE);
            updatesButton = true;
        }
        // タイトル、情報、説明、カバー画像
        detail.nameText.setText(item.getTitle());
        detail.nameEllipsis.setText(item.getTitle());
        detail.infoText.setText(item.getInfoText());
        // The description text comes from getLeadingName, which may be null; setDescription turns
        // null into empty text.
        detail.setDescription(item.getLeadingName());
        detail.setCoverFromItem(item);
        //ダウンロード進捗を表示
        if (item.checkStatus(new ContentsStatusCheckable() {
            @Override
            public boolean check(MGOnlineContentsListItem item) {
                ContentsStatus status = item.getContentsStatus();
                if (status == ContentsStatus.CONTENTS_DOWNLOADING
                        || status == ContentsStatus.LOOKINSIDE_DOWNLOADING
                        || status == ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                        || status == ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                        || status == ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                        || status == ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING) {
                    return true;
                }
                return false;
            }
        })) {
            detail.coverProgress.setProgress(item.getDownloadProgress());
            detail.coverProgress.setVisibility(View.VISIBLE);
        } else {
            detail.coverProgress.setVisibility(View.GONE);
        }

        StoreUtils.setContentsTypeIcon(detail.typeIcon, item.getContentsType());
        detail.setupActionButton(context, item);
        detail.buyButton.setVisibility(View.VISIBLE);
        StoreUtils.updateLookInsideButton(context, detail.buyButton, item);
        if (updatesButton) {
            detail.priceListener = storeCommon.priceListener;
            detail.lookInsideListener = storeCommon.lookInsideListener;
            // showDetail can run again for the same content through onRefreshRequested, which
            // reaches this call again.
            downloadServiceManager.addObserver(downloadObserver);
            // The series and author lists open with their next-list button disabled; the
            // sub-contents list opens with SUBCONTENTS_LIST.
            detail.seriesListener = new OnSeriesListButtonClickListener() {
                @Override
                public void onListButtonClick(MGOnlineContentsListItem item) {
                    //シリーズ一覧を開き、次のリストボタンを押せないようにする
                    openListView(item, ListType.SERIES_LIST_DISABLE_NEXT_LIST_BUTTON);
                }
            };
            detail.authorsListener = new OnAuthorsListButtonClickListener() {
                @Override
                public void onListButtonClick(MGOnlineContentsListItem item) {
                    //作者一覧ボタン
                    openListView(item, ListType.AUTHOR_LIST_DISABLE_NEXT_LIST_BUTTON);
                }
            };
            detail.subContentsListener = new OnSubContentsListButtonClickListener() {
                @Override
                public void onListButtonClick(MGOnlineContentsListItem item) {
                    //サブコンテンツ一覧ボタン
                    openListView(item, ListType.SUBCONTENTS_LIST);
                }
            };
        } else {
            detail.disableSecondButton();
            detail.disableFirstButton();
            detail.disableThirdButton();
        }
        // プレビューの設定
        // バルク商品の場合はプレビューの代わりにカバーのGalleryを表示する
        if (item.getContentsType() == ContentsType.bulk_buying) {
            detail.secondButton.setVisibility(View.GONE);
            detail.firstButton.setVisibility(View.GONE);
            detail.buyButton.setVisibility(View.GONE);
            if (coverGallery != null) {
                coverGallery.bind(purchaseContentsManager, networkConnection, fileManager);
                coverGallery.listCreateType = StoreContentsArrayListCreater$ListCreateType.SUB_CONTENTS;
                // The gallery loads the sub-contents of this item, tagged by its id, and
                // loadContents runs only after all settings are in place.
                coverGallery.tagId = item.contentsId;
                coverGallery.scrollMode = "ITEM_CENTER";
                coverGallery.loadContents();
                coverGallery.setVisibility(View.VISIBLE);
            }
        } else {
            // Auto-renewable items show no preview and hide all three list buttons and the
            // look-inside button.
            if (item.isAutoRenewable()) {
                //リストを開くボタンと立ち読みボタンを非表示にする
                detail.thirdButton.setVisibility(View.GONE);
                detail.secondButton.setVisibility(View.GONE);
                detail.firstButton.setVisibility(View.GONE);
                detail.buyButton.setVisibility(View.GONE);
            } else {
                detail.thirdButton.setVisibility(View.GONE);
                detail.setupPreviewGallery(); //ここでGalleryのプレビュー設定
                // A new renderer is made on every pass for normal items, and detail shares it, so
                // loadPreview and getView use the same one.
                previewRenderer = new PreviewRenderer(context, fileManager);
                detail.previewRenderer = previewRenderer;
                previewRenderer.setLoadedListener(previewLoadedListener);
                if (item.isPreviewLoading()) {
                    //プレビューの読み込み完了を待ってから表示する
                    item.setPreviewListener(new PreviewLoadingListener() {

                        @Override
                        public void onPreviewReady(final MGOnlineContentsListItem item) {
                            // 画面が破棄済みなら何もしない
                            synchronized (lock) {
                                if (destroyed) {
                                    return;
                                }
                            }
                            if (item.contentsId.equals(contentId)) {
                                item.setPreviewListener((PreviewLoadingListener)null);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (lock) {
                                            if (destroyed) {
                                                return;
                                            }
                                        }
                                        detail.loadPreview(item);
                                    }
                                });
                            }
                        }

                    });
                } else {
                    detail.loadPreview(item);
                }
            }
        }
        // The layout is made visible only after every part above has been filled.
        layout.setVisibility(View.VISIBLE);
    }

    /** シリーズ作品一覧・作者作品一覧等一覧ビューに遷移する。 */
    private void openListView(MGOnlineContentsListItem item, ListType listType) {
        // The child list gets the same managers as this view, plus the item and the list type.
        BuildViewInfo buildViewInfo = new BuildViewInfo(context, downloadManager,
                fileManager, databaseManager, purchaseContentsManager,
                downloadServiceManager, taskManager,  networkConnection, accountManager, syncManager);
        buildViewInfo.contentsItem = item;
        buildViewInfo.listType = listType;
        StoreViewBuilder viewBuilder = StoreViewBuilder.getInstance();
        seriesAuthorList = (SeriesAuthorListView) viewBuilder.createView(
                StoreConfig$StoreScreenType.SERIES_AUTHOR_CONTENTS_LIST_VIEW,
                buildViewInfo);
        // Only when the child is accepted is it shown and this screen's previews and cover
        // dropped; otherwise the detail stays as it was.
        if (addChildView(seriesAuthorList)) {
            seriesAuthorList.setVisibility(View.VISIBLE);
            clearDetail();
        }
    }

    /** プレビューとカバー画像をクリアし、プレビューの読み込み通知を止める */
    final void clearDetail() {
        // Detaching the listener first stops late-loading pictures from being added after the
        // gallery was emptied; refreshCurrentItem attaches it again.
        if (previewRenderer != null) {
            previewRenderer.setLoadedListener(null);
        }
        detail.clearPreviews();
        // The adapter is notified even when clearPreviews did nothing, so the gallery always
        // matches the list.
        detail.previewAdapter.notifyDataSetChanged();
        detail.clearCover();
        if (coverGallery != null) {
            coverGallery.hide();
        }
    }

    /** コンテンツの状態を PurchaseContentsManager から取得し直して、画面上に再描画を要求する。 */
    private void refreshCurrentItem() {
        // Counterpart of clearDetail: it reattaches the loaded listener, loads previews again
        // (which does nothing while previewPending is true) and shows the cover and cover gallery.
        synchronized (lock) {
            if (destroyed)
                return;
        }
        if (previewRenderer != null) {
            previewRenderer.setLoadedListener(previewLoadedListener);
        }
        final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentId);
        if (item != null) {
            detail.loadPreview(item);
            detail.setCoverFromItem(item);
            if (this.coverGallery != null) {
                this.coverGallery.show();
            }
        }
    }

    @Override
    public final void onResumeView() {
        resumed = false;
        // Queued download notices are shown one dialog per entry matching this content, then the
        // list is cleared; if the item is not cached the list is kept.
        if (!resumed && contentId != null) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(contentId);
            if (item != null) {
                item.setNotifyPending(true);
                for (ObserverNotificationInfo$DownloadingInfo info : pendingDownloads) {
                    if (contentId.equals(info.contentId)) {
                        downloadErrDialogUtils.notifyDownloadError(getContext(), info, item);
                    }
                }
                item.setNotifyPending(false);
                pendingDownloads.clear();
            }
        }
        if (detail != null) {
            // When the child list is on top, the resume goes to it only; otherwise this screen
            // reloads its preview and cover.
            if (isTopChildActive()) {
                seriesAuthorList.onResumeView();
            } else {
                refreshCurrentItem();
            }
        }
    }

    /** 指定したIDに対応するアイテムの情報をメモリ上保持しているデータから読み込み、その後、画面への描画を行います */
    public final void setContentsId(String contentId) {
        // The whole switch runs under the lock, so callbacks that check destroyed or compare
        // detail see either the old or the new state.
        synchronized (lock) {
            if (contentId == null || destroyed) {
                return;
            }
            // The same id with an existing detail is ignored, so repeated calls do not rebuild the
            // screen.
            if (detail != null && contentId.equals(this.contentId)) {
                return;
            }
            // Notices queued for the previous content are dropped before the id changes.
            pendingDownloads.clear();
            this.contentId = contentId;
            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentId);
            contentsLayout = (LinearLayout)findViewById(R.id.contentsdetail);
            buttonBar = findViewById(R.id.contentsdetail_linear_buttonbar);
            // A new binder over the same views replaces the old one; replies addressed to the old
            // one are then rejected by the identity check below.
            detail = new ContentsDetail(this);
            if (item == null) {
                //アイテムがメモリ上にないため、仮表示をしてからサーバーに問い合わせる
                detail.self.bindButtons();
                detail.setDefaultCover();
                detail.disableFirstButton();
                detail.disableSecondButton();
                detail.disableThirdButton();
                detail.previewProgress.setVisibility(View.VISIBLE);

                // Local copies let the callback load the item for the id it asked about and
                // compare against the binder that was current when it asked.
                final String id = contentId;
                final ContentsDetail detail1 = detail;
                purchaseContentsManager.requestContentsListById(contentId, new MGTaskManager$GetContentsListConnectionListener() {

                    @Override
                    public void onContentsResult(final int result, String contentsID) {
                        // The reply can come after the screen was destroyed or moved to another
                        // content; in that case nothing is shown.
                        synchronized (lock) {
                            if (destroyed || detail != detail1) {
                                return;
                            }
                        }
                        detail1.previewProgress.setVisibility(View.GONE);
                        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(id);
                        // Success needs both result 0 and the item now being cached; any other
                        // case shows a dialog.
                        if (result == 0 && item != null) {
                            showDetail(item, contentsLayout, detail1);
                        } else {
                            MGDialogManager$SingleBtnAlertDlgListener onConfirm = new MGDialogManager$SingleBtnAlertDlgListener() {
                                @Override
                                public void onConfirm() {
                                    // A full key press needs both down and up; together they leave
                                    // the screen the same way the back key does.
                                    ContentsDetailView.this.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                    ContentsDetailView.this.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                }
                            };
                            switch (result) {
                            // -17 shows the app update dialog and -24 the maintenance dialog;
                            // any other failure shows the connection error dialog.
                            case -17:
                                MGDialogManager.showAppUpdateDialog(getContext(), onConfirm);
                                break;
                            case -24:
                                MGDialogManager.showMaintenanceModeDialog(getContext(), onConfirm);
                                break;
                            default:
                                //デフォルトはコンテンツ取得の通信失敗
                                MGDialogManager.showSingleButtonAlertDialogWithFlag(getContext(), getContext().getString(R.string.StoreDialogConnectErrorNextProc_Contents), getContext().getString(R.string.ID_COMMON_CLOSE),
                                        true, new MGDialogManager$SingleBtnAlertDlgListenerWithCancel() {

                                            @Override
                                            public void onConfirm() {
                                                ContentsDetailView.this.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                                ContentsDetailView.this.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                            }

                                            @Override
                                            public void onCancel() {
                                                // Cancelling the dialog leaves the screen in the
                                                // same way as confirming.
                                                ContentsDetailView.this.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                                ContentsDetailView.this.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                                            }

                                        });
                                break;
                            }
                        }
                    }

                });
            } else {
                showDetail(item, contentsLayout, detail);
            }
        }
    }

    @Override
    public final void onPauseView() {
        // Only the child list gets the pause; this view itself keeps its state.
        if (this.detail != null && this.seriesAuthorList != null) {
            this.seriesAuthorList.onPauseView();
        }
    }

    @Override
    public final void onStopView() {
        // From now on the download observer queues notices into pendingDownloads instead of
        // showing them, until onResumeView.
        resumed = true;
        if (this.detail != null) {
            if (this.seriesAuthorList != null) {
                this.seriesAuthorList.onStopView();
            }
            // Images are dropped while stopped and reloaded by refreshCurrentItem on resume or
            // when visible again.
            clearDetail();
        }
    }

    final void hideSecondaryButtons() {
        // Needs detail, which exists only after a non-null setContentsId.
        detail.secondButton.setVisibility(View.GONE);
        detail.firstButton.setVisibility(View.GONE);
    }

    /** 表示の更新を要求する */
    @Override
    public final void onListRefreshed() {
        // The redraw runs later on the handler's thread through message 1, so callers on other
        // threads do not touch the views; several calls can queue several redraws.
        handler.sendMessageDelayed(handler.obtainMessage(1), 0);
    }

    /** 表示の更新を要求する */
    @Override
    public final void onItemUpdated() {
        handler.sendMessageDelayed(handler.obtainMessage(1), 0);
    }

    @Override
    public final void onViewerStarting() {
        // Service observation is switched on when a viewer starts and off again in onErrorShown.
        this.registerServiceObserver();
    }

    @Override
    public final boolean isInactive() {
        // The view counts as inactive once the base view has marked it detached.
        return detached;
    }

    @Override
    public final void onErrorShown() {
        this.unregisterServiceObserver();
    }

    @Override
    public final void onRefreshRequested() {
        synchronized (lock) {
            if (destroyed)
                return;
        }
        final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentId);
        // Only a visible view with a cached item is redrawn, and it reuses the existing binder.
        if (item == null || this.getVisibility() != View.VISIBLE) {
            return;
        }
        showDetail(item, contentsLayout, detail);
    }

    @Override
    protected final boolean shouldObserveDownloadService() {
        synchronized (lock) {
            if (destroyed) {
                return false;
            }
        }
        final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentId);
        // Download service events are wanted only for a cached item that StoreUtils says needs
        // them; a destroyed view never wants them.
        return item != null && StoreUtils.needsDownloadObserver(item);
    }

    @Override
    protected final boolean hasInnerBackStack() {
        synchronized (lock) {
            if (destroyed) {
                return false;
            }
        }
        final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentId);
        // True only while the item is in DOWNLOAD_WAITING; popInnerView then cancels that waiting
        // state.
        return item != null && item.getContentsStatus() == ContentsStatus.DOWNLOAD_WAITING;
    }

    @Override
    protected final void popInnerView() {
        synchronized (lock) {
            if (destroyed)
                return;
        }
        final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentId);
        if (item != null) {
            StoreUtils.cancelDownloadWaiting(item);
            // After cancelling, a redraw is queued so the buttons and progress show the new state.
            handler.sendMessageDelayed(handler.obtainMessage(1), 0);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        synchronized (lock) {
            // A second detach does nothing, because the first one already set destroyed.
            if (destroyed)
                return;
        }
        if (storeCommon != null) {
            storeCommon.updateListener = null;
            storeCommon = null;
        }
        MGOnlineContentsListItem item = StoreUtils.getCurrentItem();
        if (item != null && item.contentsId.equals(contentId)) {
            // The shared current item is cleared only when it belongs to this screen.
            StoreUtils.setCurrentItem(null);
        }
        synchronized (lock) {
            // From here on every callback that checks destroyed returns, and the queued messages
            // are removed right after.
            destroyed = true;
        }
        handler.removePending(0);
        handler.removePending(1);
        handler.removePending(2);
        if (previewRenderer != null) {
            previewRenderer.setLoadedListener(null);
        }
        // A preview-ready listener still waiting on the item is removed so it cannot fire for this
        // view.
        MGOnlineContentsListItem item2 = MGPurchaseContentsManager.getOnlineItem(contentId);
        if (item2 != null && item2.isPreviewLoading()) {
            item2.setPreviewListener((PreviewLoadingListener)null);
        }
        if (detail != null) {
            detail.clearPreviews();
            detail.clearCover();
        }
        ImageViewUtil.releaseImages(this);
        if (seriesAuthorList != null) {
            ImageViewUtil.releaseImages(seriesAuthorList);
        }
        //カバーレンダラーのオブザーバを削除

        MGOnlineContentsListItem item1 = MGPurchaseContentsManager.getOnlineItem(contentId);
        if (detail != null && item1 != null) {
            detail.removeCoverObserver(item1);
            detail = null;
        }
        downloadServiceManager.deleteObserver(downloadObserver);

        // Clearing the id last keeps the lookups above working.
        contentId = null;

        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // These are the sizes configureGallery scales to 80 percent for each preview picture.
        this.viewWidth = w;
        this.viewHeight = h;
        // Run after this layout pass, so that the gallery is measured again at the new picture size.
        post(new Runnable() {
            @Override
            public void run() {
                if (detail != null) {
                    detail.relayout();
                }
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, the buttons and download progress are redrawn from
        // the cache.
        if (visibility == View.VISIBLE) {
            detail.refresh();
        }
    }

    @Override
    public void setManager(MGDownloadManager downloadManager, MGFileManager fileManager,
            MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager,
            MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager, NetworkConnection networkConnection,
            MGAccountManager accountManager, SyncManager syncManager) {
        super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager,
                downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);
        // Registers this view for list refresh and item update calls and turns those notifications
        // on; onDetachedFromWindow unregisters it.
        storeCommon.updateListener = this;
        storeCommon.suppressNotify = false;
    }

    /**
     * 表示時は再描画し、非表示時は表示内容をクリアする
     */
    @Override
    public void setVisibility(int visibility) {
        // Visible redraws the buttons and reloads preview and cover, while GONE or INVISIBLE drop
        // the images through clearDetail.
        super.setVisibility(visibility);
        switch (visibility) {
        case View.VISIBLE:
            detail.refresh();
            refreshCurrentItem();
            break;
        default:
            clearDetail();
            break;
        }
    }
}
