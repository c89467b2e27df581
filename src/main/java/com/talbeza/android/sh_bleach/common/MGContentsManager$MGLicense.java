/*
 * Holds one license for a content item: its name, URL, hash, size, key, expiry, type and a version
 * number parsed from a string, plus lists of downloaded and pending file items. The lists and
 * cached counters are volatile. The clear methods swap in a fresh list rather than emptying the
 * old one, so anyone still holding the old list sees no change from the clear.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MGContentsManager$MGLicense {
    final String                              contentId;
    private final  int                              version;
    public final  String                             name;
    final  String                             hash;
    final  long                               size;
    public final  String                             url;
    final  String                             key;
    final  long                               expiry;
    public final  int                                type;
    volatile ArrayList<MGContentsManager$MGDLFileItem>   downloadedFiles;
    volatile ArrayList<MGContentsManager$MGDLFileItem>   pendingFiles;
    /**
     * -1 means the permission type has not been computed yet; the constructor sets this.
     */
    volatile int                              cachedPermissionType;
    /** 受信済みで形式に合うファイルの数. -1 は未計算 */
    volatile int                              downloadedCount = -1;

    public MGContentsManager$MGLicense(
    final String contentId, 
    final String name, 
    final String url, 
    final String s, 
    final int type, 
    final String hash, 
    final long size, 
    final String key, 
    final long expiry, 
    final ArrayList<MGContentsManager$MGDLFileItem> downloadedFiles) {
        this.cachedPermissionType = -1;
        this.contentId = contentId;
        this.name = name;
        this.url = url;
        // Only the int from parseVersionNumber is kept. getPermissionName turns it back into a
        // string through formatVersionString with a null pattern.
        this.version = MGContentsManager.parseVersionNumber(s);
        this.type = type;
        this.hash = hash;
        this.size = size;
        this.key = key;
        this.expiry = expiry;
        // downloadedFiles is whatever the caller passes and is not checked here, while
        // pendingFiles always starts empty.
        this.downloadedFiles = downloadedFiles;
        this.pendingFiles = new ArrayList<MGContentsManager$MGDLFileItem>();
    }

    public final void clearDownloadedFiles() {
        this.downloadedFiles = new ArrayList<MGContentsManager$MGDLFileItem>();
    }

    public final void clearPendingFiles() {
        this.pendingFiles = new ArrayList<MGContentsManager$MGDLFileItem>();
    }

    final String getPermissionName() {
        return MGContentsManager.formatVersionString(this.version, (Pattern)null);
    }
}
