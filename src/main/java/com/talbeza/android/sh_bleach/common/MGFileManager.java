/*
 * Manages the app's files on the device: it resolves relative paths against two swappable lists of
 * storage directories, writes streams and byte arrays to files, extracts JAR, ZIP and GZIP
 * archives, and maintains "_dat" companion files holding keyed digests that later validate cached
 * files. The static helpers share two pieces of state: a fair two-permit semaphore that limits how
 * many file-system calls run at once across all threads, and a read-write lock guarding the
 * directory arrays, which setStorageDirs swaps under the write lock. JAR extraction runs from
 * extractRawResource or extractJarFile into extractJarEntries, which writes each entry with
 * copyStreamToFile and then calls writeChecksumFile. Info JSON entries are handed to
 * MGContentsManager instead of being written. Many failure paths delete their partial output,
 * usually through deleteFileAndBackup so the companion goes too, and integer results use 0 for
 * success and negative codes for failures.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.content.IntentFilter;
import android.text.format.Formatter;
import android.util.Log;

import com.talbeza.android.util.FileUtils;
import com.talbeza.android.util.MDUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MGFileManager
{
    /**
     * Directory list used when a lookup passes external=false, and by the readiness,
     * writable-storage and multi-location delete routines. Only setStorageDirs replaces it, under
     * writeLock; volatile lets a new array be seen even where it is read outside the lock.
     */
    private static volatile String[] internalStorageDirs = StorageManager.getWritableEntries();
    /**
     * Directory list used when external=true: extraction targets, makeDirectory, moveFiles, and
     * the free-space queries, which read its first entry.
     */
    private static volatile String[] externalStorageDirs = StorageManager.getReadableEntries();

    public static final String defaultStoragePath = StorageConfig.cachePath;
    public static final String fallbackStoragePath = StorageConfig.dataDirPath;
    /**
     * Fair semaphore with two permits: at most two guarded file-system calls run at once across
     * every instance and thread, and waiting threads are served in arrival order. Each block
     * acquires it uninterruptibly and releases it in a finally clause.
     */
    private static final Semaphore ioSemaphore = new Semaphore(2, true);

    private final Context context;
    private final StorageManager storageManager;
    /**
     * Counts copyStreamToFile calls so that every third one requests System.gc().
     */
    private final AtomicInteger gcCounter = new AtomicInteger(0);

    /**
     * Passed to MGContentsManager.addContentsInfos, holding whatever value it has at that moment,
     * whenever an extraction with parseContentsInfo meets an info JSON entry.
     */
    public volatile MGDatabaseManager databaseManager;

    /**
     * Its bytes, in the platform default charset, key every new digest companion and are tried
     * first when verifying one; it must be non-null whenever writeChecksumFile runs.
     */
    private final String primaryKey;
    /**
     * Fallback key, tried only when verification with primaryKey fails; null skips the second
     * attempt.
     */
    private final String secondaryKey;

    /**
     * Readers of the two directory arrays share this lock, and setStorageDirs takes the exclusive
     * side so both arrays change together.
     */
    private static final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static final Lock readLock = rwLock.readLock(), writeLock = rwLock.writeLock();

    public MGFileManager(Context context, String primaryKey, String secondaryKey) {
        this.context = context;
        this.storageManager = new StorageManager(context);
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }

    /**
     * Extracts with contents-info parsing on but with no listener or cancellation, so the zero
     * total size is never used as a divisor.
     */
    private int extractJarStream(JarInputStream jarStream, String outDir) throws IOException {
        return this.extractJarEntries(jarStream, outDir, true, 0L, (FileCopyNotifycationListener)null, (MGTaskManager$Cancellable)null);
    }

    /**
     * Opens a raw resource as a JAR archive and extracts it into outDir, returning
     * extractJarEntries' code. Only the underlying resource stream is closed, under the semaphore;
     * an IOException from extraction still propagates after the close.
     */
    final int extractRawResource(int resId, String outDir) throws IOException {
        InputStream in = null;

        int result;
        try {
            in = this.context.getResources().openRawResource(resId);
            JarInputStream jarStream = new JarInputStream(in);
            result = this.extractJarStream(jarStream, outDir);
        } finally {
            if(in != null) {
                ioSemaphore.acquireUninterruptibly();

                try {
                    in.close();
                } finally {
                    ioSemaphore.release();
                }
            }

        }

        return result;
    }

    /**
     * Writes to outPath resolved through the external directory list (useInternal=false), keeping
     * progress and cancellation; the return codes are those of copyStreamToFile.
     */
    public final int copyStream(InputStream in, String outPath, long fileSize, MGConnectionManager$DownloadProgressNotifycationListener listener, MGTaskManager$Cancellable cancel) throws IOException {
        return this.copyStreamToFile(in, outPath, true, fileSize, listener, cancel, false);
    }

    /**
     * Copies imp into a freshly created file and returns 0 on success, -51 when the file cannot be
     * prepared or an exception escapes, -50 when free space is short, or -52 when cancelled. The
     * input stream is never closed here, so extractJarEntries can go on reading the next JAR entry
     * from the same stream. useInternal=true places relative paths under the data directory
     * instead of the external list.
     */
    public final int copyStreamToFile(InputStream imp, String outpath, boolean isCopy, long fileSize, MGConnectionManager$DownloadProgressNotifycationListener listener, MGTaskManager$Cancellable cancel, boolean useInternal) throws IOException {
        // Starts at -51 so that an exception thrown anywhere leaves a failure code and the finally
        // block deletes the partial file.
        int res = -51;
        File fi = null;

        byte[] buf;
        int read;
        long size = 0;
        // Last reported percentage; starting at 5 means the first report needs a computed value
        // above 10.
        int percent = 5;
        int newPercent;
        OutputStream os = null;
        try {
            // With overwrite true, any existing file is deleted first; null means createNewFile
            // still found a file there.
            fi = prepareFile(outpath, true, useInternal);
            if (fi == null) {
                return -51;
            }

            // not enough free space for the file
            if (!hasSpaceFor(fi.getAbsolutePath(), fileSize)) {
                // res is still -51 here, so the finally block also deletes the empty file that
                // prepareFile just created.
                return -50;
            }

            // The permit is taken for each operation rather than for the whole copy, so other
            // threads can interleave between chunks.
            ioSemaphore.acquireUninterruptibly();
            try {
                os = new FileOutputStream(fi);
            } finally {
                ioSemaphore.release();
            }

            // The buffer is the file size when that is known and under 256000 bytes, and 256000
            // otherwise. A 1000-byte file gets a 1000-byte buffer, while a size of 0 (unknown) or
            // 5 MB gets 256000.
            buf = new byte[(int) ((256000L > fileSize && fileSize > 0L) ? fileSize : 256000L)];
            while (true) {
                // The read and the write of one chunk share a single permit; a negative read marks
                // end of stream and success.
                ioSemaphore.acquireUninterruptibly();
                try {
                    read = imp.read(buf, 0, buf.length);
                    if (read < 0) {
                        res = 0;
                        break;
                    }
                    os.write(buf, 0, read);
                } finally {
                    ioSemaphore.release();
                }
                // Cancellation is checked after each written chunk; returning -52 makes the
                // finally block delete the partial file.
                if (cancel != null && cancel.checkCancelled()) {
                    res = -52;
                    return res;
                }
                // Progress needs a known size, so fileSize 0 skips it, which also avoids dividing
                // by zero.
                if (listener != null && fileSize != 0L) {
                    size += read;
                    // Maps byte progress onto the range 10 to 100. For fileSize 1000 with 500
                    // bytes copied: 500*100/1000 = 50, times 0.9 = 45, plus 10 gives 55.
                    newPercent = (int) ((size * 100L / fileSize) * 0.9D) + 10;
                    // Reports only rises of more than five points, so after a report of 55 the
                    // next one needs at least 61.
                    if (listener != null && percent + 5 < newPercent) {
                        listener.onProgress(newPercent);
                        percent = newPercent;
                    }
                }
            }
            return res;

        } finally {
            if (os != null) {
                ioSemaphore.acquireUninterruptibly();
                try {
                    os.close();
                } finally {
                    ioSemaphore.release();
                }
            }

            // Any code other than 0 or -53 removes the output, including after an exception; a
            // null fi means nothing was created.
            if (res != 0 && -53 != res && fi != null && fi.exists()) {
                ioSemaphore.acquireUninterruptibly();

                try {
                    fi.delete();
                } finally {
                    ioSemaphore.release();
                }

            }

            // Runs on every exit, including early returns and exceptions, so every third call
            // requests garbage collection.
            if (gcCounter.incrementAndGet() % 3 == 0) {
                System.gc();
            }

        }
    }

    /**
     * Treats srcPath as a JAR archive and extracts it into outDir, without contents-info parsing
     * and without cancellation.
     */
    final int copyFile(String srcPath, String outDir, FileCopyNotifycationListener listener) throws IOException {
        return this.extractJarFile(srcPath, outDir, false, listener, (MGTaskManager$Cancellable)null);
    }

    /**
     * Resolves srcPath through the internal directory list and returns -51 unless it is an
     * existing regular file. The archive's byte length becomes the progress total, and the file
     * stream is closed under the semaphore on every exit.
     */
    final int extractJarFile(String srcPath, String outDir, boolean parseContentsInfo, FileCopyNotifycationListener listener, MGTaskManager$Cancellable cancel) throws IOException {
        InputStream in = null;

        try {
            File srcFile = getFile(srcPath, false);
            ioSemaphore.acquireUninterruptibly();

            try {
                if (srcFile == null || !srcFile.exists() || !srcFile.isFile()) {
                    return -51;
                }

                in = new FileInputStream(srcFile);
            } finally {
                ioSemaphore.release();
            }

            JarInputStream jarStream = new JarInputStream(in);
            int result = this.extractJarEntries(jarStream, outDir, parseContentsInfo, srcFile.length(), listener, cancel);
            return result;
        } finally {
            if(in != null) {
                ioSemaphore.acquireUninterruptibly();

                try {
                    in.close();
                } finally {
                    ioSemaphore.release();
                }
            }

        }
    }

    /**
     * Walks the JAR entries in order and returns at the first failure code. Directory entries are
     * created, an info JSON entry is parsed into the database when parseContentsInfo is set, and
     * every other entry is written below outDir and then given a digest companion by
     * writeChecksumFile(..., true). Entries written before a failure stay on disk.
     */
    private int extractJarEntries(JarInputStream jarStream, String outDir, boolean parseContentsInfo, long totalSize, FileCopyNotifycationListener listener, MGTaskManager$Cancellable cancel) throws IOException {
        int progressStep = 5;
        long copiedSize = 0L;
        int lastPercent = 0;

        JarEntry entry;
        // The containment base is resolved through the external list, the same way makeDirectory
        // and copyStream resolve the paths built below.
        File outBase = getFile(outDir, true);
        while((entry = jarStream.getNextJarEntry()) != null) {
            // Rejects any entry whose canonical path leaves the output base, such as a name with
            // "../" segments, before anything for it is written.
            if(!isInsideDirectory(outBase, new File(outBase, entry.getName()))) {
                return -51;
            }
            if(entry.isDirectory()) {
                // A directory entry named "./" also requires outDir itself. Every directory entry
                // then needs outDir/name to exist or be creatable; otherwise the result is -51.
                if((entry.getName().equals("./") && !makeDirectory(outDir)) || !makeDirectory(new StringBuilder(outDir).append(File.separatorChar).append(entry.getName()).toString())) {
                    return -51;
                }
                continue;
            }

            // The info entry is read into memory and never written to disk; readAllBytes stops at
            // the entry's end without closing the JAR stream.
            if(parseContentsInfo && entry.getName().endsWith("info_1_0_0.json")) {
                byte[] sindex = readAllBytes(jarStream);
                if(listener != null) {
                    // entry.getSize() is the uncompressed size (or -1 when unknown) while
                    // totalSize is the archive's length, so percentages can pass 100. With
                    // totalSize 2000 and 3000 uncompressed bytes counted, the value is 150.
                    copiedSize += entry.getSize();
                    int percent = (int)(100L * copiedSize / totalSize);
                    // Info entries report after a rise of more than 5 points; regular files,
                    // below, need more than 10.
                    if(lastPercent + progressStep < percent) {
                        listener.onProgress(percent);
                        lastPercent = percent;
                    }
                }
                if(!MGContentsManager.addContentsInfos(sindex, databaseManager, primaryKey)){
                    return -51;
                }
                continue;
            }
            // Only the first path segment of the entry name is created here; prepareFile later
            // creates the full parent chain of each output file.
            int separatorIndex = entry.getName().indexOf(File.separatorChar);
            if(-1 != separatorIndex && !makeDirectory(new StringBuilder(outDir).append(File.separatorChar).append(entry.getName().substring(0, separatorIndex)).toString())) {
                return -51;
            }
            StringBuilder fileName = new StringBuilder(outDir);
            fileName.append(File.separatorChar);
            fileName.append(entry.getName());
            // Size 0 selects the full 256000-byte buffer and turns off per-file progress;
            // copyStream leaves the JAR stream open for the next entry.
            int ret = this.copyStream(jarStream, fileName.toString(), 0L, (MGConnectionManager$DownloadProgressNotifycationListener)null, cancel);

            // -53 is accepted like 0; any other nonzero code, such as -50 for low space, is passed
            // straight back.
            if(ret != 0 && -53 != ret) {
                return ret;
            }

            // The digest companion is written for the same resolved path; a false result stops
            // extraction with -51.
            if(writeChecksumFile(fileName.toString(), true)){
                if(listener != null) {
                    copiedSize += entry.getSize();
                    int percent = (int)(100L * copiedSize / totalSize);
                    if(lastPercent + progressStep * 2 < percent) {
                        listener.onProgress(percent);
                        lastPercent = percent;
                    }
                }
            }else {
                return -51;
            }
        }
        return 0;
    }

    /**
     * Compares canonical paths, so symbolic links and "." or ".." segments are resolved before the
     * check. The separator suffix blocks sibling prefixes: with dir /data/app, both /data/app and
     * /data/app/a pass, but /data/apple/a fails.
     */
    private static boolean isInsideDirectory(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(dirPath) || targetPath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * Absolute paths come back unchanged. A relative path resolves to the first listed directory
     * where it already exists, else to the first listed directory that lies under a mounted volume
     * and is writable, else to the first listed directory, so the list must hold at least one
     * entry. The returned file need not exist.
     */
    public static File getFile(String path, boolean external) {
        String[] dirs = external?externalStorageDirs:internalStorageDirs;
        File file = new File(path);
        if(!file.isAbsolute()) {
            readLock.lock();

            try {
                // an existing file in any storage directory is preferred
                file = null;
                for(int i = 0; i < dirs.length; ++i) {
                    File candidate = new File(dirs[i], path);
                    if(candidate.exists()) {
                        file = candidate;
                        break;
                    }
                }

                if(file == null) {
                    // otherwise the first writable directory on a mounted storage
                    List<String> roots = StorageManager.getMountedVolumes();

                    // Directories are tried in list order, each against every mounted root; the
                    // first matching pair ends both loops.
                    for(String dir : dirs) {
                        for(String root : roots) {
                            if(dir.startsWith(root) && new File(dir).canWrite()) {
                                file = new File(dir, path);
                                break;
                            }
                        }

                        if(file != null) {
                            break;
                        }
                    }

                    // This fallback is used even when that directory is not writable.
                    if(file == null) {
                        file = new File(dirs[0], path);
                    }
                }
            } finally {
                readLock.unlock();
            }

        }

        return file;
    }

    /**
     * Returns a new empty file, or null when the file exists and overwrite is false, or when
     * createNewFile finds the file already present. useStorageDir selects the data-directory base
     * instead of the external directory list. Throws IOException when the parent directory cannot
     * be created.
     */
    private static File prepareFile(String path, boolean overwrite, boolean useStorageDir) throws IOException {
        File file = null;
        if(!useStorageDir) {
            file = getFile(path, true);
        } else {
            file = toStorageFile(path);
        }
        ioSemaphore.acquireUninterruptibly();
        try {
            if(file.exists()) {
                if(!overwrite) {
                    return null;
                }
                // The delete result is ignored; if the file remains, createNewFile below returns
                // false and the method returns null.
                file.delete();
            }
        } finally {
            ioSemaphore.release();
        }

        // makeDirectory creates the whole missing parent chain; an absolute parent passes through
        // getFile unchanged.
        if(!makeDirectory(file.getParent())) {
            throw new IOException("can not create directory.");
        }

        ioSemaphore.acquireUninterruptibly();
        try {
            if(!file.createNewFile()) {
                file = null;
            }
        } finally {
            ioSemaphore.release();
        }
        return file;
    }

    public static boolean hasEnoughSpace(long size) {
        return FileUtils.hasEnoughSpace(size);
    }

    /**
     * Reports the free bytes on the first external directory. The permit is taken before the read
     * lock, in the same order as in hasPrimaryStorageSpace.
     */
    public static long getAvailableSpace() {
        ioSemaphore.acquireUninterruptibly();
        readLock.lock();

        long space;
        try {
            space = FileUtils.getAvailableSpace(externalStorageDirs[0]);
        } finally {
            readLock.unlock();
            ioSemaphore.release();
        }
        return space;
    }

    /**
     * Uses the same lookup as getAvailableSpace, but asks FileUtils whether spaceRequired bytes
     * fit on the first external directory.
     */
    public static boolean hasPrimaryStorageSpace(long spaceRequired) {
        ioSemaphore.acquireUninterruptibly();
        readLock.lock();

        try {
            return FileUtils.hasSpaceFor(externalStorageDirs[0], spaceRequired);
        } finally {
            readLock.unlock();
            ioSemaphore.release();
        }
    }

    /**
     * Sums file lengths recursively. Directories add nothing themselves, an unlistable directory
     * (listFiles returning null) counts as 0, and a null argument gives 0. Only the length read is
     * guarded by the semaphore.
     */
    public static long computeSize(File fi) {
        long res = 0L;
        if(fi != null) {
            File[] tmp = null;
            if (fi.isDirectory()) {
                tmp = fi.listFiles();
                if (tmp != null) {
                    for (int i = 0; i < tmp.length; ++i) {
                        res += computeSize(tmp[i]);
                    }
                }
            } else {
                ioSemaphore.acquireUninterruptibly();
                try {
                    res += fi.length();
                } finally {
                    ioSemaphore.release();
                }

            }
        }
        return res;
    }

    /**
     * Resolves phSrc through the external directory list and creates it with all missing parents;
     * the result is true when it exists afterwards, even as a regular file.
     */
    public static boolean makeDirectory(String phSrc) {
        File dir = getFile(phSrc, true);
        return ensureDirectory(dir.getAbsolutePath(), true);
    }

    public static List<String> getStorageRoots() {
        return StorageManager.getWritablePaths();
    }

    public static String getExternalRoot() {
        return StorageManager.getDefaultPath();
    }

    public static String getSdCardState() {
        return StorageManager.getPreferredPath();
    }

    public static List<String> getStorageLabels() {
        return StorageManager.getReadablePaths();
    }

    public static StorageType[] getStorageTypes() {
        return StorageManager.getWritableTypes();
    }

    public static List<String> getStoragePaths(StorageType type) {
        return StorageManager.getStoragePaths(type, true);
    }

    public static IntentFilter getStorageIntentFilter() {
        return StorageManager.getStorageUpdateFilter();
    }

    public static IntentFilter getUpdateIntentFilter() {
        return StorageManager.getDownloadListFilter();
    }

    /**
     * Formats the free space at path, not the size of a file there, as a human-readable string.
     * Returns an empty string and logs when either argument is null.
     */
    public static String formatFileSize(Context context, String path) {
        if(context != null && path != null) {
            long hs = FileUtils.getAvailableSpace(path);
            return (new Formatter()).formatFileSize(context, hs);
        } else {
            Log.e("PUBLIS", "MGFileManager#formatFileSize failed. args is null.");
            return "";
        }
    }

    public static boolean isStorageAvailable(String sourceStore) {
        return StorageManager.isUsableDir(sourceStore, true);
    }

    /**
     * Relative targets resolve through the external directory list before FileUtils checks the
     * free space; absolute targets, as passed by copyStreamToFile, are used as given.
     */
    public static boolean hasSpaceFor(String target, long spaceRequired) {
        String path = resolveStoragePath(target, true);
        ioSemaphore.acquireUninterruptibly();

        boolean hasSpace;
        try {
            hasSpace = FileUtils.hasSpaceFor(path, spaceRequired);
        } finally {
            ioSemaphore.release();
        }

        return hasSpace;
    }

    /**
     * True when at least one internal directory exists after trying to create all of them. The
     * read lock keeps the array from being swapped during the scan.
     */
    public static boolean isStorageReady() {
        readLock.lock();

        boolean ready;
        try {
            ready = ensureDirectories(internalStorageDirs);
        } finally {
            readLock.unlock();
        }
        return ready;
    }

    // creates all directories, true if at least one of them exists afterwards
    private static boolean ensureDirectories(String[] dirs) {
        // The first pass ignores individual failures. Null entries are skipped in both passes, and
        // an empty array returns false.
        for (String dir : dirs) {
            if (dir != null) {
                ensureDirectory(dir, true);
            }
        }
        for (String dir : dirs) {
            if (dir != null && ensureDirectory(dir, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the absolute path of a writable internal directory under a mounted volume, or null.
     * The break leaves only the inner loop, so scanning continues, and when several directories
     * qualify the last one in the list is returned.
     */
    static String findWritableStorage() {
        String result = null;
        readLock.lock();

        try {
            List<String> roots = StorageManager.getMountedVolumes();

            for (String dir : internalStorageDirs) {
                for (String root : roots) {
                    if (!dir.startsWith(root)) {
                        continue;
                    }

                    File file = new File(dir);
                    if (file.canWrite()) {
                        result = file.getAbsolutePath();
                        break;
                    }
                }
            }

        } finally {
            readLock.unlock();
        }
        return result;
    }

    /**
     * Resolves path through the external directories, then removes matching files beneath it; the
     * status result is dropped.
     */
    public static void cleanDirectory(String path, String pattern) {
        File dir = getFile(path, true);
        deleteMatchingFiles(dir.getAbsolutePath(), pattern);
    }

    /**
     * Reports whether path exists, creating it with mkdirs when create is true. Existence alone
     * counts, so a regular file at path yields true, and a failed mkdirs yields false. The path is
     * used as given, without directory-list resolution.
     */
    public static boolean ensureDirectory(String path, boolean create) {
        File dir = new File(path);
        ioSemaphore.acquireUninterruptibly();

        boolean exists;
        try {
            if(dir.exists()) {
                exists = true;
                return exists;
            }

            if(!create) {
                exists = false;
                return exists;
            }

            if(dir.mkdirs()) {
                exists = true;
                return exists;
            }

            exists = false;
        } finally {
            ioSemaphore.release();
        }
        return exists;
    }

    /**
     * Moves the direct children of srcPath (resolved through the external list) into destPath by
     * renaming them. Each subdirectory is first recreated at the destination and its contents
     * moved recursively before its own rename is attempted. Returns false if srcPath is not a
     * directory or at the first failed step, leaving entries already moved where they are.
     */
    public static boolean moveFiles(String srcPath, String destPath) {
        File srcDir = getFile(srcPath, true);
        if(srcDir.isDirectory()) {
            File[] lst = srcDir.listFiles();
            int len = lst.length;

            for(int i = 0; i < len; ++i) {
                File fi = lst[i];
                StringBuilder sb = new StringBuilder();
                sb.append(destPath);
                sb.append(File.separatorChar);
                sb.append(fi.getName());

                if(fi.isDirectory() && (!makeDirectory(sb.toString()) || !moveFiles(srcDir.getAbsolutePath() + File.separatorChar + fi.getName(), sb.toString()))) {
                    return false;
                }

                ioSemaphore.acquireUninterruptibly();
                try {
                    // The target also resolves through getFile, so a relative destPath lands in
                    // the external directory list.
                    if(!fi.renameTo(getFile(sb.toString(), true))) {
                        return false;
                    }
                } finally {
                    ioSemaphore.release();
                }
            }
            return true;
        }

        return false;
    }

    /**
     * コンテンツを置くディレクトリ (書き込み先、続いて読み込み先) のパス.
     */
    public static String[] getContentsDirPaths() {
        // Internal entries come first in their own order, followed by external ones not already
        // seen; duplicates are dropped by string equality.
        readLock.lock();
        try {
            ArrayList<String> paths = new ArrayList<String>();
            for (String dir : internalStorageDirs) {
                if (!paths.contains(dir)) paths.add(dir);
            }
            for (String dir : externalStorageDirs) {
                if (!paths.contains(dir)) paths.add(dir);
            }
            return paths.toArray(new String[0]);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Both arrays are stored as passed, with no copy, so callers must not modify them afterwards.
     * Readers holding the read lock see either both old arrays or both new ones.
     */
    public static void setStorageDirs(String[] internalDirs, String[] externalDirs) {
        writeLock.lock();
        try {
            internalStorageDirs = internalDirs;
            externalStorageDirs = externalDirs;
        } finally {
            writeLock.unlock();
        }

    }

    /**
     * Deletes every regular file under path whose whole name matches the regular expression
     * pattern, recursing into subdirectories; directories themselves stay. With pattern ".*_",
     * "a.bin_" is deleted but "a.bin_x" is not. A non-directory path returns OK untouched, and
     * ERROR comes only from a failed top-level listing, since subdirectory results are discarded.
     */
    static StorageUpdateResult deleteMatchingFiles(String path, String pattern) {
        File dir = new File(path);
        StorageUpdateResult result;
        if(dir.isDirectory()) {
            File[] files = dir.listFiles();
            if(files == null) {
                result = StorageUpdateResult.ERROR;
                return result;
            }

            for(File file : files) {
                if(file.isDirectory()) {
                    cleanDirectory(new StringBuilder(path).append(File.separatorChar).append(file.getName()).toString(), pattern);
                } else if(file.getName().matches(pattern)) {
                    ioSemaphore.acquireUninterruptibly();
                    try {
                        file.delete();
                    } finally {
                        ioSemaphore.release();
                    }
                }
            }
        }
        result = StorageUpdateResult.OK;
        return result;
    }

    /**
     * Relative paths are placed under SLIM.dataDirectory; absolute ones pass through.
     */
    private static File toStorageFile(String path) {
        File file = new File(path);
        return !file.isAbsolute()?new File(SLIM.dataDirectory, path):file;
    }

    /**
     * Works like getFile but collects every candidate instead of the first. It returns all
     * internal directories where the relative path exists; failing that, every writable directory
     * under a mounted root, where a directory under two listed roots appears twice; failing that,
     * only the first internal directory. An absolute path gives a one-element array.
     */
    private static File[] resolveFiles(String path) {
        List<File> files = new ArrayList<File>();
        String[] dirs = internalStorageDirs;
        File file = new File(path);
        if(file.isAbsolute()) {
            files.add(file);
            return files.toArray(new File[files.size()]);
        } else {
            readLock.lock();

            try {
                for(String dir : dirs) {
                    File candidate = new File(dir, path);
                    if(!candidate.exists()) {
                        continue;
                    }

                    files.add(candidate);
                }

                if(files.size() <= 0) {
                    List<String> roots = StorageManager.getMountedVolumes();
                    for(String dir : dirs) {
                        for(String root : roots) {
                            if(dir.startsWith(root) && new File(dir).canWrite()) {
                                files.add(new File(dir, path));
                            }
                        }
                    }
                    if(files.size() == 0) {
                        files.add(new File(dirs[0], path));
                    }
                }
                return files.toArray(new File[files.size()]);
            } finally {
                readLock.unlock();
            }
        }
    }

    /**
     * Companion name for a data file: "books/a.bin" becomes "books/a.bin_dat".
     */
    private static String getBackupName(String path) {
        return path + "_dat";
    }

    /**
     * The companion resolves through getFile on its own, so it can land in a different directory
     * from the data file when only one of them already exists.
     */
    private static String getBackupPath(String path, boolean external) {
        return resolveStoragePath(getBackupName(path), external);
    }

    /**
     * Deletes every resolved copy of fileName, recursing into directories so that their contents
     * and companions go first, then deletes the "_dat" companion at each location resolved for it.
     * Missing files are skipped, and delete results are ignored.
     */
    public static void deleteFileAndBackup(String fileName) {
        for(File fi : resolveFiles(fileName)) {
            if(fi.isDirectory()) {
                // Children are passed as absolute paths, so each recursive call resolves to
                // exactly that file and its adjacent companion.
                for(String child : fi.list()) {
                    deleteFileAndBackup(fi.getAbsolutePath() + File.separatorChar + child);
                }
            }

            ioSemaphore.acquireUninterruptibly();
            try {
                if(fi.exists()) {
                    fi.delete();
                }
            } finally {
                ioSemaphore.release();
            }
        }

        String bktFilePath = getBackupName(fileName);
        File[] bktFiles = resolveFiles(bktFilePath);

        // A directory whose name looks like a companion is left alone.
        for(File fi2 : bktFiles) {
            if(!fi2.isDirectory()) {
                ioSemaphore.acquireUninterruptibly();
                try {
                    if(fi2.exists()) {
                        fi2.delete();
                    }
                } finally {
                    ioSemaphore.release();
                }
            }
        }
    }

    /**
     * Checks the literal path without resolving it against the directory lists; null logs and
     * returns false.
     */
    public static boolean directoryExists(String path) {
        if (path == null) {
            Log.e("PUBLIS", "MGFileManager#checkDirectoryExists failed. input directory is null!!");
            return false;
        }

        File fi = new File(path);
        ioSemaphore.acquireUninterruptibly();
        try {
            if (fi.exists() && fi.isDirectory()) {
                return true;
            }
        } finally {
            ioSemaphore.release();
        }

        return false;
    }

    /**
     * Resolves through the internal directory list, so a relative path counts as existing if it is
     * present in any internal directory; null returns false.
     */
    public static boolean fileExists(String path) {
        if(path != null) {
            File fi = getFile(path, false);

            ioSemaphore.acquireUninterruptibly();
            try {
                boolean exists = fi.exists();
                return exists;
            } finally {
                ioSemaphore.release();
            }
        } else {
            return false;
        }
    }

    /**
     * Reads until read returns 0 or less, holding one permit the whole time. The input stream is
     * left open, which extractJarEntries relies on.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        int len = 0;
        byte[] buf = new byte[4096];
        ioSemaphore.acquireUninterruptibly();
        ByteArrayOutputStream out = null;

        byte[] sindex;
        try {
            for(out = new ByteArrayOutputStream(); (len= in.read(buf, 0, buf.length)) > 0;) {
                out.write(buf, 0, len);
            }

            sindex = out.toByteArray();
        } finally {
            if(out != null) {
                out.close();
            }

            ioSemaphore.release();
        }

        return sindex;
    }

    /**
     * Fills a len-byte buffer from in and stops early at end of stream. A short stream leaves the
     * remaining bytes zero, so the array length does not show how much was read. Always closes in,
     * and returns null if the buffer cannot be allocated.
     */
    public static byte[] readBytes(InputStream in, int len) throws IOException {
        int offset = 0;
        ioSemaphore.acquireUninterruptibly();

        byte[] buf;
        int read;
        int remain;
        try {
            for(buf = new byte[len]; len > 0; len -= read) {
                remain = len;
                if((read = in.read(buf, offset, remain)) <= 0) {
                    break;
                }

                offset += read;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            buf = null;
        } finally {
            in.close();
            ioSemaphore.release();
        }

        return buf;
    }

    /**
     * Gives the length of the file resolved through the internal directory list, or -1 when that
     * file does not exist.
     */
    public static long getFileSize(String filename) {
        File fi = getFile(filename, false);
        ioSemaphore.acquireUninterruptibly();
        try {
            if(!fi.exists()) {
                return -1L;
            } else {
                long length = fi.length();
                return length;
            }
        } finally {
            ioSemaphore.release();
        }
    }

    /**
     * The result is exactly what FileUtils.isSymbolicLink reports for the literal path.
     */
    public static boolean isFileValid(String path) {
        return FileUtils.isSymbolicLink(path);
    }

    /**
     * Compares the upper-cased path against SLIM_CONFIG.mediaExtensions, so list entries must be
     * upper case to match. Returns false for a path ending in any listed extension and true
     * otherwise; an empty list makes every path true.
     */
    private static boolean shouldKeepFile(String path) {
        String upperPath = path.toUpperCase();
        String[] mediaExts = SLIM_CONFIG.mediaExtensions;
        int i = 0;

        for(int i_len = mediaExts.length; i < i_len; ++i) {
            String ext = mediaExts[i];
            if (upperPath.endsWith(ext)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the whole content of the file resolved through the internal list, or null when it is
     * not an existing regular file or the buffer cannot be allocated. The length goes through an
     * int cast, so sizes above Integer.MAX_VALUE do not fit.
     */
    public static byte[] readFileBytes(String phSrc) throws IOException {
        File fi = getFile(phSrc, false);
        ioSemaphore.acquireUninterruptibly();

        byte[] buf;
        try {
            if(fi == null || !fi.exists() || !fi.isFile()) {
                buf = null;
                return buf;
            }
        } finally {
            ioSemaphore.release();
        }

        InputStream in = null;

        try {
            in = new FileInputStream(fi);
           buf = readBytes(in, (int)fi.length());
        } finally {
            if(in != null)
            {
                ioSemaphore.acquireUninterruptibly();
                try {
                    in.close();
                } finally {
                    ioSemaphore.release();
                }
            }
        }
        return buf;
    }

    /**
     * Calls FileUtils.mkdirsIfAbsent on the literal path while holding a permit.
     */
    public static boolean createDirectories(String path) {
        ioSemaphore.acquireUninterruptibly();

        boolean created;
        try {
            created = FileUtils.mkdirsIfAbsent(path);
        } finally {
            ioSemaphore.release();
        }
        return created;
    }

    /**
     * Existence of the parent is checked through the internal-list lookup in fileExists, while
     * creation uses the literal parent path.
     */
    public static boolean ensureParentDirectory(String path) {
        String parent = new File(path).getParent();
        return fileExists(parent) ? true : createDirectories(parent);
    }

    /**
     * Creates strFilePath through prepareFile (external directory list, replacing any existing
     * file) and writes all of arrData under one permit. Returns false when the file cannot be
     * created; if the write throws, the new file is deleted and the exception propagates.
     */
    public static boolean writeBytesToFile(byte[] arrData, String strFilePath)
            throws IOException
    {
        boolean retval = false;
        File outputFile = prepareFile(strFilePath, true, false);

        if (outputFile != null) {
            ioSemaphore.acquireUninterruptibly();

            OutputStream writer = null;
            try {
                writer = new FileOutputStream(outputFile);
                writer.write(arrData, 0, arrData.length);
                retval = true;
            }
            finally {
                if (retval == false && outputFile != null && outputFile.exists()) {
                    outputFile.delete();
                }
                if(writer != null) {
                    writer.close();
                }
                ioSemaphore.release();
            }
        }
        return retval;
    }

    /**
     * Writes the byte array to the literal path, creating missing parents and replacing an
     * existing file. On any failure the output and its "_dat" companion are removed; IOExceptions
     * are caught and give false, and a null path logs and returns false.
     */
    private static boolean writeFileData(String outputStrFile, byte outputByteData[])
    {
        if (outputStrFile == null) {
            Log.e("PUBLIS",
                    "MGFileManager#createFileFromByteData failed. input parameter error!!");
            return false;
        }

        boolean written = false;
        try {
            OutputStream os = null;
            File file = new File(outputStrFile);
            String filename = file.getParent();
            // If the parent cannot be created, opening the stream below throws and the failure
            // path runs.
            if (!directoryExists(filename)) {
                createDirectories(filename);
            }

            ioSemaphore.acquireUninterruptibly();
            try {
                if (file.exists()) {
                    file.delete();
                }

                os = new FileOutputStream(file);
                os.write(outputByteData, 0, outputByteData.length);
            }
            finally {
               if(os != null) {
                   os.close();
               }
               ioSemaphore.release();
            }


            written = true;
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // a partially written file is removed
            if (!written) {
                // deleteFileAndBackup resolves the path itself and removes the companion too. It
                // runs after the permit is released because it takes a permit for each deletion.
                deleteFileAndBackup(outputStrFile);
            }
        }

        return false;
    }

    /**
     * Extracts the ZIP at zipPath (resolved through the internal list) into destPath (resolved
     * through the external list). cancel is dereferenced for every entry, so it must not be null.
     * Returns true when at least one entry was extracted; returns false on a null zipPath,
     * cancellation, an entry that escapes the destination, or an IOException.
     */
    public static boolean unzipFile(String zipPath, String destPath, MGTaskManager$Cancellable cancel)
    {
        if (zipPath == null) {
            Log.e("PUBLIS", "MGFileManager#unzipFile failed. in_zip_file is null!!");
            return false;
        }

        ZipInputStream zis = null;
        FileInputStream fis = null;
        boolean result = true;
        boolean completed = false;
        try {
            File destDir = getFile(destPath, true);
            if (!destDir.exists()) {
                createDirectories(destDir.getAbsolutePath());
            }
            fis = new FileInputStream(resolveStoragePath(zipPath, false));
            zis = new ZipInputStream(fis);
            int count = 0;

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Checked before each entry; returning here leaves completed false, so the finally
                // block deletes destPath.
                if (cancel.checkCancelled()) {
                    return false;
                }

                File entryFile = new File(destDir.getAbsolutePath(), entry.getName());
                // Stops before writing when an entry name, such as "../x", would resolve outside
                // destDir.
                if (!isInsideDirectory(destDir, entryFile)) {
                    Log.e("PUBLIS", "MGFileManager#unzipFile failed. entry outside of destination.");
                    return false;
                }
                if (entry.isDirectory()) {
                    createDirectories(entryFile.getAbsolutePath());
                    count++;
                    continue;
                }
                String parent = entryFile.getParent();
                if (!directoryExists(parent)) {
                    createDirectories(parent);
                }

                boolean exists;
                ioSemaphore.acquireUninterruptibly();
                try {
                    exists = entryFile.exists();
                } finally {
                    ioSemaphore.release();
                }
                if (exists) {
                    // Removes an existing file together with its "_dat" companion, so the old
                    // digest does not stay next to the new content.
                    deleteFileAndBackup(entryFile.toString());
                }

                ioSemaphore.acquireUninterruptibly();
                try {
                    // The whole entry is copied while one permit is held.
                    org.openintents.filemanager.util.FileUtils.copyStreamToFile(zis, entryFile);
                } finally {
                    ioSemaphore.release();
                }
                count++;
            }

            // an archive without entries counts as a failure
            if (count <= 0) {
                result = false;
            }
            // An empty archive returns false with completed set to true, so destPath is kept.
            completed = true;
            return result;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (zis != null) {
                ioSemaphore.acquireUninterruptibly();
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ioSemaphore.release();
                }
            }
            if (fis != null) {
                ioSemaphore.acquireUninterruptibly();
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ioSemaphore.release();
                }
            }
            // Runs after cancellation, a rejected entry, an IOException or an unchecked exception,
            // and removes the whole destination tree with its companions.
            if (!completed) {
                deleteFileAndBackup(destPath);
            }
        }
    }

    /**
     * Decompresses the GZIP file at sourceFile (internal list) into destFile (external list). Null
     * arguments throw IllegalArgumentException. Other errors are logged and give false, and
     * destFile is then removed with its companion.
     */
    public static boolean extractGZipFile(String sourceFile, String destFile)
    {
        if (sourceFile == null || destFile == null) {
            throw new IllegalArgumentException(
                    "MGFileManager#extractGZipFile failed. invalid parameter");
        }

        boolean result = false;
        // One permit is held for the entire decompression, which leaves a single permit for every
        // other thread.
        ioSemaphore.acquireUninterruptibly();

        int length = 0;
        // 0x3E800 is 256000 bytes, the same cap that copyStreamToFile uses.
        final int BUFFER_SIZE = 0x3E800;

        FileInputStream fis = null;
        GZIPInputStream gzipIS = null;
        BufferedInputStream bis = null;
        OutputStream os = null;
        BufferedOutputStream bos = null;

        try {

            fis = new FileInputStream(resolveStoragePath(sourceFile, false));
            gzipIS = new GZIPInputStream(fis);
            bis = new BufferedInputStream(gzipIS);
            os = new FileOutputStream(resolveStoragePath(destFile, true));
            bos = new BufferedOutputStream(os);
            byte buf[] = new byte[BUFFER_SIZE];
            // With a nonzero length, read returns at least one byte or -1, so the loop ends
            // exactly at end of stream.
            while ((length = bis.read(buf, 0, BUFFER_SIZE)) >= 0)
            {
                bos.write(buf, 0, length);
            }
            result = true;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("PUBLIS", "MGFileManager#extractGZipFile failed. FileNotFound");
            result = false;
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.e("PUBLIS", "MGFileManager#extractGZipFile failed. I/O error");
            result = false;
        }

        finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close BufferedInputStream");
                }
            }
            if (gzipIS != null) {
                try {
                    gzipIS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close GZIPInputStream");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close FileInputStream");
                }
            }
            // Close failures on the output turn the result false, because the buffered stream
            // writes its remaining bytes when closed and the file may be incomplete.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close BufferedOutputStream");
                    result = false;
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close FileOutputStream");
                    result = false;
                }
            }
            // The permit is released before cleanup because deleteFileAndBackup acquires one for
            // each deletion.
            ioSemaphore.release();

            if (result == false) {
                deleteFileAndBackup(destFile);
            }
        }

        return result;
    }

    /**
     * Ensures the internal directories and both "tmp" folders exist, one under the external list
     * and one under the data directory. When cleanTemporary is set, it deletes files whose names
     * end in "_" from the data-directory "tmp" and returns at once if that fails. Otherwise it
     * returns the storage manager's own update result.
     */
    public final StorageUpdateResult updateStorage(boolean cleanTemporary) {
        StorageUpdateResult result = StorageUpdateResult.OK;
        readLock.lock();

        try {
            if(!ensureDirectories(internalStorageDirs)) {
                result = StorageUpdateResult.ERROR;
            }
        } finally {
            readLock.unlock();
        }
        if(!makeDirectory("tmp")) {
            result = StorageUpdateResult.ERROR;
        }
        ensureDirectory(toStorageFile("tmp").getAbsolutePath(), true);
        if(cleanTemporary) {
            // The regular expression ".*_" matches whole names ending in an underscore, such as
            // "part_", and nested folders are cleaned too.
            result = deleteMatchingFiles(toStorageFile("tmp").getAbsolutePath(), ".*_");
            if(result != StorageUpdateResult.OK) {
                return result;
            }
        }

        // The storage manager sets this class's directories itself (the preferred storage first).
        result = this.storageManager.updateStorage();
        return result;
    }

    /**
     * Synchronized on this instance, as the other digest-related methods are, so that checks and
     * companion writes do not interleave. For an existing file, it is true when shouldKeepFile is
     * false for the path; otherwise it is true only when the "_dat" companion exists and size
     * equals the file's length. A missing file gives false, and no digest is verified here.
     */
    final synchronized boolean isCachedFileValid(String path, long size) {
        String filePath = resolveStoragePath(path, false);
        String backupPath = getBackupPath(path, false);
        boolean valid = false;
        if(fileExists(filePath)) {
            if(valid = !shouldKeepFile(path)) {
                return valid;
            }

            // Both lookups use the internal directory list: a 4096-byte file with size 4096 and a
            // companion is valid, while size 4000 is not.
            if(fileExists(backupPath) && size == getFileSize(filePath)) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * For an existing file: it returns true at once when shouldKeepFile is false. When size
     * matches the file's length, it returns the result of writeChecksumFile, which writes a new
     * companion when createChecksum is set and verifies the existing one otherwise. A size
     * mismatch gives false. When the file is missing, the companion path is deleted, along with
     * that path's own "_dat", and false is returned.
     */
    final synchronized boolean restoreCachedFile(String path, long size, boolean createChecksum) throws IOException {
        String filePath = resolveStoragePath(path, false);
        String backupPath = getBackupPath(path, false);
        boolean valid = false;
        if(fileExists(filePath)) {
            if(!shouldKeepFile(filePath)) {
                valid = true;
                return valid;
            }

            if(size == getFileSize(filePath)) {
                valid = this.writeChecksumFile(filePath, createChecksum);
            }
        } else {
            deleteFileAndBackup(backupPath);
        }
        return valid;
    }

    /**
     * Recursively copies the contents of srcDir into destDir, reading each file wholly into memory
     * and writing it with writeFileData. Both paths are used literally, with a "/" appended when
     * missing. Returns false on null arguments, a missing source, cancellation (checked before
     * each entry) or any copy failure, and the last two also remove destDir. An empty source
     * returns true.
     */
    public final boolean copyFilesFromDirToDir(String srcDir, String destDir, MGTaskManager$Cancellable cancel) {
        if(srcDir != null && destDir != null) {
            if(!srcDir.endsWith("/")) {
                srcDir = srcDir + "/";
            }

            if(!directoryExists(srcDir)) {
                Log.e("PUBLIS", "MGFileManager#copyFilesFromDirToDir failed. no source directory exist.");
            } else {
                if(!destDir.endsWith("/")) {
                    destDir = destDir + "/";
                }

                if(!directoryExists(destDir)) {
                    createDirectories(destDir);
                }

                // the destination is removed again when copying fails
                boolean succeeded = false;
                try {
                    String[] fileNames = (new File(srcDir)).list();
                    // list returns null when srcDir cannot be listed; both that and an empty
                    // directory count as success with nothing copied.
                    if(fileNames == null || fileNames.length == 0) {
                        Log.w("PUBLIS", "MGFileManager#copyFilesFromDirToDir end. no source file exist.");
                        succeeded = true;
                        return true;
                    }

                    for(String strFileName : fileNames) {
                        if(cancel != null && cancel.checkCancelled()) {
                            return false;
                        }

                        File currentFile = new File(srcDir + strFileName);

                        boolean isDirectory;
                        ioSemaphore.acquireUninterruptibly();
                        try {
                            isDirectory = currentFile.isDirectory();
                        } finally {
                            ioSemaphore.release();
                        }

                        if(isDirectory) {
                            // A failing nested call has already removed its own destination, and
                            // this level then removes its whole destDir as well.
                            if(!this.copyFilesFromDirToDir(currentFile.toString(), destDir + strFileName, cancel)) {
                                return false;
                            }
                            continue;
                        }

                        try {
                            // The read happens under the semaphore, but writeFileData takes its
                            // own permit, so no permit is held across the read and the write.
                            byte[] arrBuffer = new byte[(int)currentFile.length()];
                            ioSemaphore.acquireUninterruptibly();

                            try {
                                InputStream in = new FileInputStream(currentFile);

                                try {
                                    in.read(arrBuffer);
                                } finally {
                                    in.close();
                                }
                            } finally {
                                ioSemaphore.release();
                            }

                            if(!writeFileData(destDir + strFileName, arrBuffer)) {
                                return false;
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return false;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    succeeded = true;
                    return true;
                } finally {
                    if(!succeeded) {
                        deleteFileAndBackup(destDir);
                    }
                }
            }
        } else {
            Log.e("PUBLIS", "MGFileManager#copyFilesFromDirToDir failed. input dir is null!!");
        }

        return false;
    }

    /**
     * Sets the storage manager's busy flag and, when it is true, clears needsSetting; false leaves
     * needsSetting as it was.
     */
    public final void setStorageFlags(boolean busy) {
        StorageManager manager = this.storageManager;
        manager.busy = busy;
        if(manager.busy) {
            manager.needsSetting = false;
        }

    }

    /**
     * True only when the file and its "_dat" companion both exist (internal list) and the
     * companion's length equals MDUtils' MD5 digest length; the digest contents are not checked
     * here.
     */
    public final synchronized boolean isSignatureValid(String path) {
        String filePath = resolveStoragePath(path, false);
        String backupPath = getBackupPath(path, false);
        int digestLength = MDUtils.getMd5DigestLength();
        return !fileExists(filePath)?false:(!fileExists(backupPath)?false:digestLength == getFileSize(backupPath));
    }

    /**
     * With create, writes a fresh digest companion for the file keyed by primaryKey and returns
     * true, or returns false if the digest algorithm is unavailable. Without create, it returns
     * false when no companion exists. Otherwise it verifies the companion with primaryKey, then
     * with secondaryKey if one is set, and deletes it when neither matches. The data file itself
     * is never deleted here.
     */
    public final synchronized boolean writeChecksumFile(String path, boolean create) throws IOException {
        String filePath = resolveStoragePath(path, false);
        String backupPath = getBackupPath(path, false);
        boolean valid = false;
        if(!fileExists(backupPath) && !create) {
            return valid;
        }

        if(create) {
            // The new companion resolves through the external list while checks use the internal
            // one. For absolute paths, as passed during extraction, both name the same file.
            String externalBackupPath = getBackupPath(path, true);

            ioSemaphore.acquireUninterruptibly();
            try {
                MDUtils.writeFileWithDigest(filePath, externalBackupPath, this.primaryKey.getBytes());
                return true;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } finally {
                ioSemaphore.release();
            }

            return valid;
        }

        ioSemaphore.acquireUninterruptibly();
        try {
            valid = MDUtils.verifyFile(backupPath, filePath, this.primaryKey.getBytes());
            if(!valid && this.secondaryKey != null) {
                valid = MDUtils.verifyFile(backupPath, filePath, this.secondaryKey.getBytes());
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            ioSemaphore.release();
        }

        if(!valid) {
            // Once a failed companion is removed, isSignatureValid and later verifications return
            // false until a new one is written.
            deleteFileAndBackup(backupPath);
        }

        return valid;
    }

    /**
     * Relative paths are placed under SLIM.dataDirectory, and the result is always absolute.
     */
    public static String resolvePath(String path) {
        return toStorageFile(path).getAbsolutePath();
    }

    /**
     * Resolves exactly as getFile does: absolute paths stay unchanged, and relative ones are
     * matched against the chosen directory list.
     */
    public static String resolveStoragePath(String path, boolean external) {
        String[] dirs = external?externalStorageDirs:internalStorageDirs;
        File file = getFile(path, external);
        return file.getAbsolutePath();
    }

    /**
     * Copies srcDirName, recursively, as a folder with the same name inside destParentDirName,
     * overwriting files that share a name. Each file is copied by one FileChannel.transferTo call
     * while a permit is held.
     */
    public static void copyDirectory(final String srcDirName, final String destParentDirName) throws IOException {
        File srcDir = new File(srcDirName);

        StringBuffer strBName = new StringBuffer();
        strBName.append(destParentDirName);
        strBName.append(File.separatorChar);
        strBName.append(srcDir.getName());
        File destDir = new File(strBName.toString());

        if(!destDir.exists()) {
            createDirectories(strBName.toString());
        }
        File srcFiles[] = srcDir.listFiles();

        if(srcFiles != null) {
            for (File eFile : srcFiles) {
                if (eFile.exists()) {
                    if (eFile.isDirectory()) {
                        StringBuffer fileName = new StringBuffer();
                        fileName.append(destDir.getAbsolutePath());
                        fileName.append(File.separatorChar);
                        fileName.append(eFile.getName());
                        createDirectories(fileName.toString());
                        // The recursive call appends the subdirectory's name to destDir, so the
                        // directory created just above is reused.
                        copyDirectory(eFile.getAbsolutePath(), destDir.getAbsolutePath());
                    } else if (eFile.isFile()) {
                        StringBuffer fileName = new StringBuffer();
                        fileName.append(destDir.getAbsolutePath());
                        fileName.append(File.separatorChar);
                        fileName.append(eFile.getName());
                        ioSemaphore.acquireUninterruptibly();

                        try {
                            String inputFilePath = eFile.getAbsolutePath();
                            String outputFilePath = fileName.toString();
                            FileInputStream ins = new FileInputStream(inputFilePath);
                            FileChannel inChannel = ins.getChannel();
                            FileOutputStream out;
                            try {
                                out = new FileOutputStream(outputFilePath);
                            } catch (IOException e) {
                                // The input is closed when the output cannot be opened, before the
                                // exception is rethrown.
                                ins.close();
                                throw e;
                            }
                            FileChannel outChannel = out.getChannel();
                            try {
                                inChannel.transferTo(0, inChannel.size(), outChannel);
                            } finally {

                                if (inChannel != null) {
                                    inChannel.close();
                                }
                                if (outChannel != null) {
                                    outChannel.close();
                                }
                                ins.close();
                                out.close();
                            }
                        } finally {
                            ioSemaphore.release();
                        }
                    }
                }
            }
        }

    }

    /**
     * Receives extraction progress as a percentage of the archive's length, which can pass 100
     * because entry sizes are uncompressed.
     */
    interface FileCopyNotifycationListener {
        void onProgress(int progress);
    }

    /**
     * The directory checks and cleanup here produce OK and ERROR; updateStorage also returns
     * whatever the storage manager reports.
     */
    public enum StorageUpdateResult {
        OK,
        ERROR,
        SETTING_REQUEST
    }

}
