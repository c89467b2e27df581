/*
 * Holds one cover download: the source URL, the local path the file is written to, the listener
 * told that path afterwards, and the owning loader.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * リクエストパラメータ
 *
 */
public class MGTaskManager$CoverImageLoader$RequestParam {
    final MGTaskManager$CoverImageLoader loader;
    final String url;
    final MGTaskManager$GetCoverImageListener listener;
    public final String path;
    
    public MGTaskManager$CoverImageLoader$RequestParam(MGTaskManager$CoverImageLoader loader, String url, String path, MGTaskManager$GetCoverImageListener listener) {
        this.loader = loader;
        this.url = url;
        this.path = path;
        this.listener = listener;
    }
}
