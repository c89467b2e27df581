/*
 * Loads preview images for store content items and hands each one to a listener. loadPreviews
 * marks an item as loading, then does one of two things. It may read an image list file,
 * downloading it first if absent, showing cached images at once and queuing the rest. Or it queues
 * the single preview URL. Queued images are grouped per content id in requests and fetched in
 * order by one loader thread. Each completion delivers every loaded image, drops finished groups,
 * clears their loading flag and, once nothing is pending, fires allLoadedListener. requestLock
 * guards requests and loadingItems, listenerLock guards loadedListener, and allLoadedLock guards
 * allLoadedListener.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.util.ImageViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PreviewRenderer implements ContentsDetailView.PreviewImageRenderer {

    /**
     * Passed to the download threads, which save into the temporary store with it.
     */
    final MGFileManager fileManager;
    private final Context context;

    /**
     * Pending image groups, one per content id. The list is null rather than empty when nothing is
     * pending, and is guarded by requestLock.
     */
    ArrayList<PreviewRenderer$RequestPrev> requests = null;
    /**
     * Items whose previews are loading, keyed by content id, guarded by requestLock.
     */
    private final HashMap<String, MGOnlineContentsListItem> loadingItems = new HashMap<String, MGOnlineContentsListItem>();
    /**
     * When null, delivered image views are released instead of shown. It is replaced through
     * setLoadedListener under listenerLock.
     */
    PreviewRenderer$PreviewLoadedListener loadedListener = null;

    /**
     * Read under the public allLoadedLock, which callers can hold while replacing it.
     */
    public PreviewRenderer$PreviewAllLoadedListener allLoadedListener = null;
    /**
     * Written by loadPreviews with the most recent item accepted for loading.
     */
    volatile MGOnlineContentsListItem currentItem = null;
    final Object requestLock = new Object();
    final Object listenerLock = new Object();
    public final Object allLoadedLock = new Object();

    /**
     * Holds one loader thread at a time. startImageLoader creates it, and the thread itself resets
     * this to null when its queue empties.
     */
    private PreviewRenderer$PreviewImageLoader imageLoader = null;

    public
    PreviewRenderer(Context context, MGFileManager fileManager) {
        this.context = context;
        this.fileManager = fileManager;
    }

    /**
     * Synchronized on the renderer, like startImageLoader, so this reset cannot interleave with
     * that method's check-and-create.
     */
    final synchronized void clearImageLoader() {
        this.imageLoader = null;
    }

    /**
     * Takes the item's cached image name list, or parses the saved list file and caches the result
     * on the item. Each name is tried from the temporary store first: a hit is delivered at once,
     * a miss is queued for download. If nothing was queued, including when the list is empty or
     * unreadable, the item stops loading and allLoadedListener fires here, because no download
     * callback will.
     */
    final void loadItemPreviews(MGOnlineContentsListItem item, String downloadUrl, String savedPath) {
        String[] imageList = item.getSubTexts();
        if (imageList == null) {
            imageList = parseImageList(savedPath);
            item.setSubTexts(imageList);
        }
        boolean imageRequested = false;

        if (imageList != null) {
            for (String filename : imageList) {
                ImageView imageView = new ImageView(this.context);
                String id = stripExtension(filename);

                if (tryShowImage(id, imageView)) {
                    synchronized (listenerLock) {
                        if (loadedListener != null) {
                            loadedListener.onImageLoaded(id, imageView);
                        } else {
                            ImageViewUtil.releaseImage(imageView);
                        }
                    }
                } else {
                    // Builds the image URL by replacing the list file name in the list URL. For
                    // example, with savedPath 42_preview and filename a.jpg, .../42_preview.json
                    // becomes .../a.jpg.
                    String downloadUrlImage = downloadUrl.replace(savedPath + ".json", filename);
                    // The id without its extension is both the cache key for tryShowImage and
                    // the path the callback matches on.
                    queueImage(item.contentsId, downloadUrlImage, id, imageView);
                    imageRequested = true;
                }
            }
        }

        if (!imageRequested) {
            item.setPreviewLoading(false);
            synchronized (allLoadedLock) {
                if (this.allLoadedListener != null) {
                    this.allLoadedListener.onAllLoaded();
                }
            }
        }
    }

    /**
     * Adds the image to the request group for sku, creating the list or the group when needed,
     * then enqueues its download. The completion callback below runs on the loader thread.
     */
    private void queueImage(String sku, String url, String dstPath, ImageView targetImage) {
        PreviewRenderer$PrevImg info = new PreviewRenderer$PrevImg(dstPath, targetImage);
        synchronized (requestLock) {
            if (requests != null) {
                boolean firstRequest = true;
                final Iterator<PreviewRenderer$RequestPrev> itr1 = requests.iterator();
                while (itr1.hasNext()) {
                    final PreviewRenderer$RequestPrev request = itr1.next();
                    // The search stops at the first group with a matching key, so each sku keeps
                    // at most one group.
                    if (request.key.equals(sku)) {
                        request.images.add(info);
                        firstRequest = false;
                        break;
                    }
                }
                if (firstRequest) {
                    PreviewRenderer$RequestPrev req = new PreviewRenderer$RequestPrev(sku, new ArrayList<PreviewRenderer$PrevImg>());
                    req.images.add(info);
                    requests.add(req);
                }
            } else {
                requests = new ArrayList<PreviewRenderer$RequestPrev>();
                PreviewRenderer$RequestPrev req = new PreviewRenderer$RequestPrev(sku, new ArrayList<PreviewRenderer$PrevImg>());
                req.images.add(info);
                requests.add(req);
            }
        }
        // The download is enqueued only after the group is registered, so the callback can find
        // the group by key.
        startImageLoader(sku, url, dstPath, targetImage, new PreviewRenderer$GetPreviewImageListener() {
            @Override
            public final void onImageReady(String key, String filename) {
                synchronized (requestLock) {
                    loop:
                    for (PreviewRenderer$RequestPrev request : requests) {
                        // Finds the image by group key and path; only the first match is marked as
                        // loaded before the sweep.
                        if (request.key.equals(key)) {
                            for (PreviewRenderer$PrevImg image : request.images) {
                                if (image.path.equals(filename)) {
                                    image.loaded = true;

                                    // Deliver every ready image and drop requests that have no pending images left
                                    if (requests != null) {
                                        for (int j = 0; j < requests.size(); j++) {
                                            final PreviewRenderer$RequestPrev req = requests.get(j);
                                            for (int k = 0; k < req.images.size(); k++) {
                                                final PreviewRenderer$PrevImg img = req.images.get(k);
                                                if (img.loaded) {
                                                    synchronized (listenerLock) {
                                                        if (loadedListener != null) {
                                                            loadedListener.onImageLoaded(img.path, img.imageView);
                                                        } else {
                                                            ImageViewUtil.releaseImage(img.imageView);
                                                        }
                                                    }
                                                    // Removing shifts the later images left, so k--
                                                    // revisits the same index. The j-- below does the
                                                    // same for groups.
                                                    req.images.remove(k);
                                                    k--;

                                                    if (req.images.size() == 0) {
                                                        requests.remove(j);
                                                        j--;
                                                        // A finished group clears its item's loading flag,
                                                        // which lets loadPreviews start that item again.
                                                        MGOnlineContentsListItem doneItem = loadingItems.remove(req.key);
                                                        if (doneItem != null) {
                                                            doneItem.setPreviewLoading(false);
                                                        }

                                                        // requests goes back to null when empty. The break
                                                        // is needed because the next loop test,
                                                        // requests.size(), would then dereference null.
                                                        if (requests.size() == 0) {
                                                            requests = null;
                                                            synchronized (allLoadedLock) {
                                                                if (allLoadedListener != null) {
                                                                    allLoadedListener.onAllLoaded();
                                                                }
                                                            }
                                                            break loop;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break loop;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the loader thread if none exists and appends the request, unless an entry with the
     * same file name is already queued; in that case this listener is not queued. The thread
     * starts only after its first request is in the queue, so its first takeRequest finds an
     * entry.
     */
    private synchronized void startImageLoader(String key, String url, String filename, ImageView targetImage, PreviewRenderer$GetPreviewImageListener listener) {
        boolean newLoader = false;
        if (this.imageLoader == null) {
            this.imageLoader = new PreviewRenderer$PreviewImageLoader(this);
            this.imageLoader.setPriority(Thread.MIN_PRIORITY);
            newLoader = true;
        }
        boolean existDuplicateRequestParam = false;
        synchronized (requestLock) {
            for (int i = 0; i < this.imageLoader.requestQueue.size(); i++) {
                PreviewRenderer$PreviewImageLoader$RequestParam param = this.imageLoader.requestQueue.get(i);
                if (filename.equals(param.fileName)) {
                    existDuplicateRequestParam = true;
                    break;
                }
            }
            if (!existDuplicateRequestParam) {
                PreviewRenderer$PreviewImageLoader$RequestParam newRequestParam =
                        new PreviewRenderer$PreviewImageLoader$RequestParam(this.imageLoader, key, url, filename, targetImage, listener);
                this.imageLoader.requestQueue.add(newRequestParam);
            }
        }
        if (newLoader) {
            this.imageLoader.start();
        }
    }

    /**
     * Removes every '[', ']' and '"' character; for example, ["a.jpg" becomes a.jpg. The i--
     * rechecks the position that the deletion shifted into.
     */
    private static String stripString(String s) {
        StringBuilder builder = new StringBuilder(s);
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (c == '[' || c == ']' || c == '\"') {
                builder.deleteCharAt(i);
                i--;
            }
        }
        return builder.toString();
    }

    /**
     * Cuts at the last dot: a.b.jpg gives a.b, and a name without a dot is returned whole.
     */
    private static String stripExtension(String s) {
        String removed = null;
        StringBuilder builder = new StringBuilder(s);
        for (int i = builder.length() - 1; i >= 0; i--) {
            char c = builder.charAt(i);
            if (c == '.') {
                removed = builder.substring(0, i);
                break;
            }
        }
        if (removed == null) {
            removed = s;
        }
        return removed;
    }

    /**
     * Reads tmp/savedPath as a flat JSON string array by splitting on commas and stripping
     * brackets and quotes. For example, ["a.jpg","b.jpg"] gives a.jpg and b.jpg. A read failure is
     * swallowed, and a missing file or one with no names yields null.
     */
    private static String[] parseImageList(String savedPath) {
        StringBuilder builder = new StringBuilder("tmp");
        builder.append(File.separatorChar).append(savedPath);
        String[] imageList = null;
        byte[] data = null;
        try {
            data = MGFileManager.readFileBytes(builder.toString());
        } catch (IOException ex) {
        }
        if (data != null) {
            String jsonInfo = new String(data);
            String split[] = jsonInfo.split(",");

            ArrayList<String> nameList = new ArrayList<String>();

            for (int i = 0; i < split.length; i++) {
                jsonInfo = stripString(split[i]);
                if (jsonInfo.length() != 0) {
                    nameList.add(jsonInfo);
                }
            }
            if (!nameList.isEmpty()) {
                imageList = nameList.toArray(new String[]{});
            }
        }
        return imageList;
    }

    /**
     * Looks for tmp/info and, if it decodes to a bitmap, sets it on the view and returns true. A
     * file that exists but fails to decode is deleted along with its backup, so loadItemPreviews
     * queues it for download instead.
     */
    @Override
    public final boolean tryShowImage(String info, ImageView imageView) {
        String filename = "tmp" + File.separatorChar + info;
        if (MGFileManager.fileExists(filename)) {
            Bitmap image = BitmapUtils.decodeFile(MGFileManager.resolveStoragePath(filename, false), -1);
            boolean loaded = false;
            if (image != null) {
                imageView.setImageBitmap(image);
                loaded = true;
            }
            if (!loaded) {
                MGFileManager.deleteFileAndBackup(filename);
            }
            return loaded;
        }
        return false;
    }

    /**
     * With no item, no preview URL, or a load already running for the item, only allLoadedListener
     * fires. Otherwise the item is marked loading and recorded by content id, and its files are
     * saved under contentsId_preview. A URL ending in json is an image list, read from tmp if
     * present or downloaded first. Any other URL is queued as the single preview image.
     */
    @Override
    public final void loadPreviews(MGOnlineContentsListItem item) {
        String savedPath, downloadUrl;
        if (item == null) {
            synchronized (allLoadedLock) {
                if (allLoadedListener != null) {
                    allLoadedListener.onAllLoaded();
                }
            }
        } else if ((downloadUrl = item.getPreviewUrl()) == null || item.isPreviewLoading()) {
            synchronized (allLoadedLock) {
                if (allLoadedListener != null) {
                    allLoadedListener.onAllLoaded();
                }
            }
        } else {
            this.currentItem = item;
            item.setPreviewLoading(true);
            synchronized (requestLock) {
                loadingItems.put(item.contentsId, item);
            }
            StringBuilder builder = new StringBuilder(item.contentsId);
            builder.append("_preview");
            if (downloadUrl.endsWith("json")) {
                savedPath = builder.toString();
                if (MGFileManager.fileExists("tmp" + File.separatorChar + savedPath)) {
                    loadItemPreviews(item, downloadUrl, savedPath);
                } else {
                    PreviewRenderer$DownloadPreviewListener listener = new PreviewRenderer$DownloadPreviewListener() {
                        @Override
                        public final void onDownloaded(int result) {
                            // 0 means the image list was downloaded
                            if (result == 0) {
                                // Called on the download thread, so loadItemPreviews and the
                                // listeners it fires run on that thread too.
                                loadItemPreviews(item, downloadUrl, savedPath);
                            } else {
                                // On failure the item stops loading, so a later loadPreviews call
                                // can try it again.
                                item.setPreviewLoading(false);
                                synchronized (allLoadedLock) {
                                    if (allLoadedListener != null) {
                                        allLoadedListener.onAllLoaded();
                                    }
                                }
                            }
                        }
                    };
                    new PreviewRenderer$DownloadPreviewTask(this, listener, downloadUrl, savedPath).start();
                }
            } else {
                // The single preview uses contentsId_preview both as its save name and as the path
                // matched in the completion callback.
                ImageView targetImage = new ImageView(context);
                String dstpath = builder.toString();
                queueImage(item.contentsId, downloadUrl, dstpath, targetImage);
            }

        }
    }

    /**
     * Swapped under listenerLock, so a delivery in progress finishes with the old listener before
     * the new one takes over.
     */
    final void setLoadedListener(PreviewRenderer$PreviewLoadedListener loadedListener) {
        synchronized (listenerLock) {
            this.loadedListener = loadedListener;
        }
    }

}
