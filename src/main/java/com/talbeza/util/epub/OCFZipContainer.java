/*
 * Opens an EPUB's ZIP archive as an OCF container, creating the archive first from its encrypted
 * copy when it is not yet on disk. The constructor decrypts if needed, opens the ZipFile and then
 * checks for a default publication. openStream, getContentLength and close all work on that one
 * ZipFile, so none of them may be called after close.
 */
package com.talbeza.util.epub;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An OCF container read from a ZIP archive. When the archive file does not exist yet, it is first
 * decrypted from the content's "&lt;contentId&gt;/&lt;contentId&gt;.epub.enc" with the content's licence.
 * An archive whose container names no publication it holds is refused as damaged.
 */
public class OCFZipContainer extends AbstractOCFContainer {
    private final ZipFile zipFile;

    public OCFZipContainer(File file, MGPurchaseContentsManager purchaseManager, MGFileManager fileManager,
            String key, String contentId) throws IOException {
        if (!file.exists()) {
            decrypt(file, purchaseManager, key, contentId);
        }
        // The archive is opened before the publication check so the container's own stream methods
        // have something to read; on refusal it is closed here, because the caller never gets an
        // instance to close.
        zipFile = new ZipFile(file);
        if (getDefaultPublication() == null) {
            zipFile.close();
            throw new IOException("no publication in " + file);
        }
    }

    private static void decrypt(File file, MGPurchaseContentsManager purchaseManager, String key, String contentId)
            throws IOException {
        // A missing manager, key or id fails before any file or directory is created.
        if (purchaseManager == null || key == null || contentId == null) {
            throw new IOException("no licence to open " + file);
        }
        byte[] license = MGContentsManager.readLicenseFile(contentId);
        if (license == null) {
            throw new IOException("license of " + contentId + " is missing");
        }
        File parent = file.getParentFile();
        // The decrypted archive is written into this directory, so it must exist first; mkdirs
        // returning false counts as failure.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // For the content id "abc" the relative path is "abc/abc.epub.enc", using the platform
        // separator.
        String encPath = MGFileManager.resolveStoragePath(contentId + File.separatorChar + contentId + ".epub.enc", false);
        // The key becomes bytes in the platform's default charset.
        if (!MGNativeManager.decryptContentData(license, key.getBytes(), encPath, file.getPath())) {
            throw new IOException("cannot decrypt " + encPath);
        }
    }

    /** Null when the archive has no such entry. */
    @Override
    public InputStream openStream(String path) throws IOException {
        ZipEntry entry = zipFile.getEntry(path);
        return entry == null ? null : zipFile.getInputStream(entry);
    }

    @Override
    public long getContentLength(String path) {
        ZipEntry entry = zipFile.getEntry(path);
        // ZipEntry also reports -1 when an entry's size is unknown, so -1 does not prove the entry
        // is missing.
        return entry == null ? -1 : entry.getSize();
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
