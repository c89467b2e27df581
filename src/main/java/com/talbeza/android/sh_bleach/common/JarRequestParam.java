/*
 * Tracks one download request for a content item, either a single fixed file (mode 1) or a list of
 * files kept as a compressed serialized list (mode 2). In list mode, selectNextFile picks the next
 * index not in doneIndexes, walking forward or, after requestReverseDownload, backward from
 * lastIndex, and copies that item's path and length into fileName and fileSize. markCurrentDone
 * then records that index and moves lastIndex to it. setPendingName makes the next selection jump
 * to a given path. The index state is changed only in methods synchronized on the instance, while
 * the volatile fields can be read without the lock.
 */
package com.talbeza.android.sh_bleach.common;

import android.util.Log;

import com.talbeza.android.util.CompressUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;

class JarRequestParam {
    /**
     * Single-file request (mode 1): the file is fixed by fileName and fileSize, so selectNextFile
     * and markCurrentDone return at once and fileCount stays 0.
     */
    JarRequestParam(final String contentsId, final String fileName, final long fileSize, final String contentsKey, final String contentsName, final int type, final boolean allowMobile, final boolean active, final int totalCount) {
        this.contentsId = contentsId;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.contentsKey = contentsKey;
        this.contentsName = contentsName;
        this.type = type;
        this.mode = 1;
        extra = null;
        this.allowMobile = allowMobile;
        this.active = active;
        this.totalCount = totalCount;
        startIndex = 0;
        this.currentIndex = 0;
        compressedList = null;
        fileCount = 0;
        doneIndexes = null; //未使用
        fileManager = null; //未使用
    }
    /**
     * List request (mode 2): compressedList has to decode to a serialized ArrayList of
     * MGContentsManager$MGDLFileItem with at least fileCount entries, because selection indexes it
     * from 0 to fileCount - 1.
     */
    JarRequestParam(final String contentsId, final byte[] compressedList, final int fileCount, final String contentsKey, final String contentsName, final int type, final boolean allowMobile, final boolean active, final int startIndex, final int totalCount, MGFileManager fileManager) {
        this.contentsId = contentsId;
        this.compressedList = compressedList;
        this.fileCount = fileCount;
        this.contentsKey = contentsKey;
        this.contentsName = contentsName;
        this.type = type;
        this.mode = 2;
        extra = null;
        this.allowMobile = allowMobile;
        this.active = active;
        this.startIndex = startIndex;
        this.totalCount = totalCount;
        this.currentIndex = -1;
        this.doneIndexes = new ArrayList<Integer>();
        this.fileManager = fileManager;
    }
    final String contentsId;
    final String contentsKey;
    final String contentsName;
    final int type;
    final int mode;
    volatile boolean active;
    volatile long fileSize;
    volatile String fileName;
    final boolean allowMobile;
    private int currentIndex;
    private final byte[] compressedList;
    /**
     * Holds the decoded list only while cacheEnabled is true; otherwise each loadFileList call
     * decompresses and deserializes again.
     */
    private ArrayList<MGContentsManager$MGDLFileItem> cachedItems;
    final int startIndex;
    final int totalCount;
    final int fileCount;
    int state = 0;
    volatile int revision = 0;
    /** 通知済みの進捗 (0-100) */
    volatile int counter = 0;
    final String extra;
    /**
     * Starts at -1 and rises by one on each markCurrentDone, so after n completed files it reads n
     * - 1.
     */
    private int downloadCount = -1;
    private boolean reverse = false;
    /**
     * Index of the last completed file; -1 makes a forward search start at 0, and fileCount makes
     * a reverse search start at the last index.
     */
    private int lastIndex = -1;
    private String pendingName = null;
    private final ArrayList<Integer> doneIndexes;
    volatile boolean paused = false;
    volatile boolean enabled = true;
    volatile boolean loading = false;
    volatile boolean cacheEnabled = false;
    private final MGFileManager fileManager;

    private boolean isDone(int i) {
        return doneIndexes.contains(i);
    }
    /**
     * Scans upward from i for the first index not in doneIndexes, giving -1 when every index up to
     * fileCount - 1 is done.
     */
    private int findNextForward(int i) {
        for (; i < fileCount; ++i) {
            if (!isDone(i)) {
                return i;
            }
        }
        return -1;
    }
    private int findNextBackward(int i) {
        for (; i >= 0; --i) {
            if (!isDone(i)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Returns cachedItems if present, otherwise decodes compressedList; any deserialization
     * failure yields an empty list, and with neither a cache nor compressed data it returns null.
     */
    private synchronized ArrayList<MGContentsManager$MGDLFileItem> loadFileList() {
        ArrayList<MGContentsManager$MGDLFileItem> list = null;
        if (cachedItems != null) {
            list = cachedItems;
        } else if (compressedList != null) {
            byte[] uncompressedList = CompressUtils.decompress(compressedList);
            ByteArrayInputStream bais = new ByteArrayInputStream(uncompressedList);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                list = (ArrayList<MGContentsManager$MGDLFileItem>) ois.readObject();
                if (cacheEnabled) {
                    cachedItems = list;
                }
            } catch (OptionalDataException e) {
                e.printStackTrace();
                list = new ArrayList<MGContentsManager$MGDLFileItem>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                list = new ArrayList<MGContentsManager$MGDLFileItem>();
            } catch (IOException e) {
                e.printStackTrace();
                list = new ArrayList<MGContentsManager$MGDLFileItem>();
            } finally {
                try {
                    if (ois != null)
                        ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
    final synchronized void setPendingName(final String path) {
        pendingName = path;
    }
    /**
     * Turning caching off also drops the held list, so the next load decodes afresh.
     */
    final synchronized void setCacheEnabled(final boolean enbale) {
        cacheEnabled = enbale;
        if (!cacheEnabled) {
            cachedItems = null;
        }
    }
    /**
     * Also true for a mode 1 request, because that constructor leaves fileCount at 0.
     */
    final boolean isEmpty() {
        return fileCount == 0;
    }
    final synchronized void selectNextFile() {
        // 単一ファイルモードでは選択するものがない
        if (1 == mode) {
            return;
        }
        // A pending path overrides the position: lastIndex is set one step before its index in the
        // current direction, so the search below starts exactly on it. If several items share the
        // path the last one wins, and if none matches the position is unchanged.
        if (pendingName != null) {
            int pendingIndex = -1;
            for (int i = 0; i < fileCount; ++i) {
                if (loadFileList().get(i).path.equals(pendingName)){
                    pendingIndex = i;
                }
            }
            if (pendingIndex != -1) {
                lastIndex = pendingIndex + (reverse ? 1 : -1);
            }
            pendingName = null;
        }

        // Example, forward with fileCount 5, done {1, 3, 4} and lastIndex 3: i0 is 4, the forward
        // scan finds nothing, so the fallback scans backward from 3 and picks 2.
        int i0 = lastIndex + (reverse ? -1 : 1);
        int ni = -1;

        if (!reverse) {
            ni = findNextForward(i0);
        } else {
            ni = findNextBackward(i0);
        }

        if (ni == -1) {
            if (!reverse) {
                ni = findNextBackward(i0 - 1);
            } else {
                ni = findNextForward(i0 + 1);
            }
        }
        // ダウンロードしていないファイルが残っていない
        if (ni == -1) {
            throw new IllegalStateException("MGDownloadService$JarRequestParam$calcAndSetDownloadFile() error");
        }
        currentIndex = ni;
        MGContentsManager$MGDLFileItem file = loadFileList().get(ni);
        fileName = file.path;
        fileSize = file.length;
    }

    final synchronized int getDownloadCount() {
        return downloadCount;
    }

    /**
     * Does nothing in mode 1; in mode 2 it has to follow selectNextFile, since it records whatever
     * currentIndex holds, which starts at -1.
     */
    final synchronized void markCurrentDone() {
        if (mode == 1) {
            return;
        }
        doneIndexes.add(currentIndex);
        lastIndex = currentIndex;
        downloadCount += 1;
    }

    /**
     * Switches to backward order at most once, and only when the first ContentsInfo for
     * contentsKey has both reverse flags equal to 1; an empty list leaves the order unchanged.
     */
    final synchronized void requestReverseDownload() {
        if (!reverse) {
            ArrayList<ContentsInfo> infoList = MGContentsManager.loadContentsInfoList(contentsKey);
            if (infoList == null) {
                Log.e("PUBLIS", "JarRequestParam::requestSetReverceDownload infoList == null");
                return;
            }
            if (!infoList.isEmpty()) {
                ContentsInfo info = infoList.get(0);
                if (info.reverseTypeFlag == 1 && info.reverseStatusFlag == 1) {
                    reverse = true;
                    lastIndex = fileCount;
                }
            }
        }
    }
}
