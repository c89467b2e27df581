/*
 * Applies a finished contents list to the gallery on its handler. The update is skipped when the
 * view is detached or the ids are unchanged, and the gallery is hidden when there is nothing to
 * show. Otherwise the adapter is created or reset, the new ids are copied in, and the adapter is
 * reattached. Then the gallery moves to the initial position and fades in.
 */
package com.talbeza.android.sh_bleach.store;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class CoverGalleryListCreatedListener implements StoreActivity$ContentsListCreatedListener {
    final CoverGalleryView galleryView;
    CoverGalleryListCreatedListener(CoverGalleryView coverGalleryView) {
        this.galleryView = coverGalleryView;
    }

    @Override
    public final void onContentsListCreated(final StoreContentsArrayListCreater$ListCreateType listCreateType, final List<StoreListViewAdapter$ContentIdWithIndex> list) {
        this.galleryView.handler.post(new Runnable() {
            public void run() {
                // A detached view has released its loader, so late results are dropped.
                if (galleryView.detached) {
                    return;
                }
                boolean hasSpecialContentIds;
                // With list type NONE, the gallery shows its own contentIds instead of the built
                // list, so those count as content.
                if (galleryView.listCreateType == StoreContentsArrayListCreater$ListCreateType.NONE
                        && galleryView.contentIds != null
                        && !galleryView.contentIds.isEmpty()) {
                    hasSpecialContentIds = true;
                } else {
                    hasSpecialContentIds = false;
                }
                if (list.isEmpty() && !hasSpecialContentIds) {
                    galleryView.setVisibility(View.GONE);
                    return;
                }
                ArrayList<String> currentList;
                if (galleryView.adapter != null) {
                    boolean differenceFound;
                    currentList = galleryView.adapter.getContentIdList();
                    // The list has changed when the sizes differ or a non-null new id is missing
                    // from the current list. Order is ignored: [a, b] followed by [b, a] counts as
                    // unchanged.
                    if (list.size() != currentList.size()) {
                        differenceFound = true;
                    } else {
                        differenceFound = false;
                        for (StoreListViewAdapter$ContentIdWithIndex item : list) {
                            if (item.contentId != null && !currentList.contains(item.contentId)) {
                                differenceFound = true;
                                break;
                            }
                        }
                    }
                    // An empty current list always rebuilds, even when nothing differs.
                    if (!(currentList.isEmpty() || differenceFound)) {
                        return;
                    }
                }
                if (galleryView.adapter == null) {
                    galleryView.adapter = new CoverGalleryAdapter(galleryView, galleryView.fileManager);
                } else {
                    // When the adapter is reused, cached views and loaded state are dropped, the
                    // loader restarts, and the gallery redraws at once.
                    galleryView.adapter.imageCache.releaseAll();
                    galleryView.adapter.maxLoadedPosition = 0;
                    galleryView.adapter.coverLoader.release();
                    galleryView.adapter.coverLoader.startLoading();
                    galleryView.adapter.notifyBaseDataSetChanged();
                }
                currentList = new ArrayList<>();
                if (galleryView.listCreateType == StoreContentsArrayListCreater$ListCreateType.NONE) {
                    currentList.addAll(galleryView.contentIds);
                } else {
                    for (StoreListViewAdapter$ContentIdWithIndex item : list) {
                        // Null ids are dropped from the new list.
                        if (item.contentId != null) {
                            currentList.add(item.contentId);
                        }
                    }
                }
                // Swapped under the adapter's lock, so getCount and getItem never see a
                // half-filled list.
                synchronized (galleryView.adapter) {
                    galleryView.adapter.contentIds.clear();
                    galleryView.adapter.contentIds.addAll(currentList);
                }
                galleryView.setAdapter(galleryView.adapter);
                galleryView.setSelection(galleryView.getInitialPosition());
                galleryView.setVisibility(View.VISIBLE);
                galleryView.playFadeIn();
            }
        });
    }
}
