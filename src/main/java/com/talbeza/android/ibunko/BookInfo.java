/*
 * Holds one book's metadata and turns it into a readable file path or a Book for the viewer.
 * getFilePath and prepareContent resolve cachePath once through resolveContentPath, which picks by
 * fileMode between filePath, a storage directory, or a temporary file decrypted from the encrypted
 * content with its license and licenseKey. getStatusCode checks download, space, license and
 * validity, and decryption consults it. releaseContent and setContentId delete the temporary file
 * so a later lookup decrypts again. A custom writeObject/readObject pair serialises fields in a
 * fixed order and also stores the HTML cache as a gzip file.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.graphics.Bitmap;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer;
import com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer;
import com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer$NotifyDownloadTargetInterface;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.util.epub.OCFZipContainer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class BookInfo implements Serializable {

    public String title;
    public String author;
    public String filePath;
    public int width;
    public int height;
    public int sortOrder;
    public boolean hasCover;
    public Boolean vertical;
    public BookInfo$PageLayout pageLayout;
    public BookInfo$FileMode fileMode;
    public BookInfo$PageDirection pageDirection;
    public CustomConfig customConfig;
    /**
     * Must be non-null when serialising, since writeObject and readObject both unbox it; true
     * means customConfig is left out of the stream.
     */
    public Boolean noCustomConfig = null;
    /**
     * Reading position saved with the book; readObject keeps it only if the stored object reads
     * back as Serializable.
     */
    public Serializable position;

    public String contentId;
    public int lastPage;
    public String subTitle;
    public String publisher;
    public String fileName;
    public int volume;

    public boolean favorite; // true(お気に入りあり), false(お気に入りなし)

    public String seriesName;

    public String description;
    public Date addedDate;

    public Date updatedDate;
    public BookInfo$Category category;
    public String isbn;
    private String subCode;
    public Date lastReadDate;
    public String language;
    public int pageCount;
    public int fileSize;

    private transient boolean loaded = false;
    /**
     * Resolved path to read the content from: null means not yet resolved, so getFilePath resolves
     * it; an empty string means resolution found nothing and is not retried. It survives
     * serialisation because writeObject writes it.
     */
    private String cachePath;
    /**
     * Rendered HTML text, kept out of default serialisation and stored instead as a gzip file
     * under renderCacheDir named by contentId.
     */
    private transient String htmlCache;
    public transient Bitmap thumbnail;
    private transient BookInfo$BookInfoIconRenderer iconRenderer = null;

    public transient ArrayList<BookMarkListItem> bookmarks = new ArrayList<BookMarkListItem>();

    public int totalPages; // 総ページ数

    public int progress;

    /** A file of the user's own (the file browser's): read from filePath itself, with no licence and no decryption. */
    public boolean rawFile;

    /** The device id the content is licensed to. */
    public transient String did;

    /** What the reader saved about the reading (an EPUB's reading state). */
    private transient String readingState;

    /**
     * Directory of the gzip HTML caches, one file per contentId.
     */
    private static final String renderCacheDir = StaticConfig.assetDir + "RenderInfoEPUB";

    static public FontUnit fontUnitFor(final BookInfo$FileMode fileMode0) {
        // normalizeMode maps HTML and the EPUB variants except fixed-layout and OMF to
        // FILEMODE_EPUB. For example, HTML reaches this switch as FILEMODE_EPUB and gets PERCENT.
        BookInfo$FileMode fileMode = normalizeMode(fileMode0);
        switch (fileMode) {
            case FILEMODE_EPUB:
                return FontUnit.PERCENT;
            case FILEMODE_AOZORA:
            case FILEMODE_MOJIMONO:
            case FILEMODE_HTML:
            default:
                return FontUnit.POINT;
        }
    }

    /**
     * Folds every mode into one of two families. FIXEDLAYOUT, OMF, PDF, IMG and the rest become
     * AOZORA, and a null mode throws NullPointerException at the switch.
     */
    static public BookInfo$FileMode normalizeMode(final BookInfo$FileMode fileMode) {
        switch (fileMode) {
            case FILEMODE_EPUB:
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
            case FILEMODE_EPUB3:
            case FILEMODE_HTML:
                return BookInfo$FileMode.FILEMODE_EPUB;
            default:
                return BookInfo$FileMode.FILEMODE_AOZORA;
        }
    }

    /**
     * Status codes from getStatusCode: zero is the only success value, and every error is
     * negative.
     */
    public static final int STATUS_ERROR_NO_SPACE = -4;
    public static final int STATUS_ERROR_NOLICENSE = -5;
    public static final int STATUS_ERROR_NOTAVAILABLE = -1;
    public static final int STATUS_ERROR_NOTDOWNLOADED = -2;

    public static final int STATUS_ERROR_NODATA = -3;

    public static final int STATUS_OK = 0;
    private static final long serialVersionUID = 6980451698391581624L;
    /**
     * Set by the caller after construction or deserialisation. While fileManager is null,
     * getStatusCode reports STATUS_ERROR_NOTDOWNLOADED and no path is resolved.
     */
    public transient volatile MGPurchaseContentsManager purchaseManager;
    public transient volatile MGFileManager fileManager;
    public transient volatile String licenseKey;
    public transient OCFPublisFileSystemContainer$NotifyDownloadTargetInterface downloadTargetListener;
    public transient ContentCheckUtil$ContentCheckUtilForViewer contentCheckUtil;
    public transient OCFContainer container;

    private void deleteTempFile() {
        // The temporary path comes from contentId and fileMode, not from cachePath itself. A null
        // or empty cachePath skips the delete.
        if (cachePath != null && cachePath.length() != 0) {
            MGFileManager.deleteFileAndBackup(buildTempPath());
        }
    }

    private final String decodeHtmlFile() throws IOException {

        // htmlファイルを復号化するメソッド

        // ライセンスキーかＭＧ管理がnullの場合空文字を返す
        if (purchaseManager == null || licenseKey == null)
            return "";

        // すでに復号化ファイルが存在し削除されていない場合はそれを返す　ないなら作る
        // zipファイルをtmpディレクトリに作成
        final String zipPath = buildTempPath();
        if (!MGFileManager.fileExists(zipPath)) {
            final byte[] licenseData;
            try {
                final MGPurchaseContentsManager purchaseManager = this.purchaseManager;
                licenseData = MGContentsManager.readLicenseFile(contentId);
            } catch (Throwable t) {
                throw t;
            }
            if (licenseData == null) {
                Log.error("BookInfo#decHTMLFile license is null");
                return "";
            }
            // While the path is first being resolved, cachePath is still null, so getStatusCode
            // gives STATUS_ERROR_NOTAVAILABLE at best. Accepting that code lets the first
            // decryption go ahead.
            final int condition = getStatusCode();
            if (condition != STATUS_OK && condition != STATUS_ERROR_NOTAVAILABLE) {
                Log.error("BookInfo#decHTMLFile condision is bud");
                return "";
            }
            final String encPath = buildEncPath();
            // Decrypts the file at buildEncPath into zipPath using the license bytes and the key's
            // bytes in the platform charset. A false result leaves the caller with an empty path.
            if (!MGNativeManager.decryptContentData(licenseData, licenseKey.getBytes(), encPath, zipPath)) {
                Log.error("BookInfo#decHTMLFile decode is failed");
                return "";
            }
        }
        // Returns the decrypted archive itself; later calls reuse it until deleteTempFile removes
        // it.
        return zipPath;
    }

    private String extractMainText() throws IOException {
        final String mainFile = "main.txt";
        if (purchaseManager == null) {
            return "";
        }
        final String zipPath = buildTempPath();
        // Same decrypt-once step as decodeHtmlFile, but it also creates the tmp directory first.
        if (!MGFileManager.fileExists(zipPath)) {
            MGFileManager.makeDirectory("tmp");
            final byte[] licenseData;
            try {
                final MGPurchaseContentsManager purchaseManager = this.purchaseManager;
                licenseData = MGContentsManager.readLicenseFile(contentId);
            } catch (Throwable t) {
                throw t;
            }
            final int condition = getStatusCode();
            if (condition != STATUS_OK && condition != STATUS_ERROR_NOTAVAILABLE) {
                return "";
            }
            final String encPath = buildEncPath();
            if (!MGNativeManager.decryptContentData(licenseData, licenseKey.getBytes(), encPath, zipPath)) {
                return "";
            }
        }
        final ZipFile zipFile = new ZipFile(zipPath);
        try {
            final Enumeration entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                final ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                final String fileName = zipEntry.getName();
                // Only a file entry named exactly main.txt counts; the result joins the archive
                // path and the entry name with a separator.
                if (!zipEntry.isDirectory() && fileName.equals(mainFile)) {
                    return zipPath + File.separatorChar + fileName;
                }
            }
            return "";
        } finally {
            zipFile.close();
        }
    }

    private void resolveContentPath() {
        // Any mode not listed below, or any failure in the helpers, leaves path as "" and so marks
        // the book as resolved with nothing to read.
        String path = "";
        switch (fileMode) {
            case FILEMODE_AOZORA:
            case FILEMODE_MOJIMONO:
                try {
                    path = extractMainText();
                } catch (final IOException ignore) {
                    Log.error(ignore.getMessage());
                }
                break;
            case FILEMODE_TEXT:
            case FILEMODE_IMG:
            case FILEMODE_PDF:
                path = filePath;
                break;
            case FILEMODE_HTML:
                try {
                    path = decodeHtmlFile();
                } catch (final IOException ignore) {
                    Log.error(ignore.getMessage());
                }
                break;
            case FILEMODE_EPUB:
                path = buildTempPath();
                break;
            case FILEMODE_EPUB_FIXEDLAYOUT:
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB_OMF:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
            case FILEMODE_EPUB3:
                if (contentId != null) {
                    path = MGFileManager.resolveStoragePath(contentId, false);
                } else {
                    // Without a contentId there is no storage directory to point at, so cachePath
                    // stays null and a later call tries again.
                    return;
                }
                break;
        }
        cachePath = path;
    }

    private synchronized void loadHtmlCache() {
        if (htmlCache == null) {
            final StringBuilder str = new StringBuilder(1024);
            final String assetName = renderCacheDir + "/" + contentId;
            try {
                // Reads renderCacheDir/contentId as gzip-compressed UTF-8.
                final FileInputStream fis = new FileInputStream(assetName);
                final BufferedInputStream is = new BufferedInputStream(fis, 8 * 1024);
                final InputStreamReader reader =
                        new InputStreamReader(new GZIPInputStream(is), "UTF-8");
                readAllInto(reader, str);
                reader.close();
            } catch (FileNotFoundException e) {
                // A missing cache file leaves htmlCache null, so the next getHtmlCache looks for
                // the file again.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After any other IOException, the text read so far is still cached, and it may be
            // partial.
            htmlCache = str.toString();
        }
    }

    private static void readAllInto(final Reader reader, final StringBuilder str)
            throws IOException {
        // Copies the reader in 1024-char chunks until read returns -1.
        final char[] cbuff = new char[1024];
        while (true) {
            final int len = reader.read(cbuff);
            if (len < 0) {
                break;
            }
            str.append(cbuff, 0, len);
        }
    }

    private synchronized void saveHtmlCache() {
        if (htmlCache != null) {
            final File renderCache = new File(renderCacheDir);
            if (!renderCache.exists()) {
                // mkdir creates only the last level, so StaticConfig.assetDir must already exist
                // for the cache to be written.
                renderCache.mkdir();
            }
            final String assetName = renderCacheDir + "/" + contentId;
            try {
                FileOutputStream fos = new FileOutputStream(assetName);
                BufferedOutputStream bufos = new BufferedOutputStream(fos);
                OutputStreamWriter zos = new OutputStreamWriter(new GZIPOutputStream(bufos), "UTF-8");
                zos.write(htmlCache);
                zos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void noOp() {
    }

    private String buildEncPath() {
        // For contentId "abc" this builds abc/abc.epub.enc for EPUB, abc/abc.pdf.enc for PDF and
        // abc/abc.enc otherwise, using the platform separator.
        final StringBuilder sb = new StringBuilder(contentId);
        sb.append(File.separatorChar);
        sb.append(contentId);
        if (fileMode == BookInfo$FileMode.FILEMODE_EPUB) {
            sb.append(".epub");
        } else if (fileMode == BookInfo$FileMode.FILEMODE_PDF) {
            sb.append(".pdf");
        }
        sb.append(".enc");
        return MGFileManager.resolveStoragePath(sb.toString(), false);
    }

    private String buildTempPath() {
        // For contentId "abc" this gives tmp/abc_.epub, tmp/abc_.pdf or tmp/abc_, resolved by
        // MGFileManager.resolvePath.
        final StringBuilder filename = new StringBuilder("tmp");
        filename.append(File.separatorChar);
        filename.append(contentId + "_");
        if (fileMode == BookInfo$FileMode.FILEMODE_EPUB) {
            filename.append(".epub");
        } else if (fileMode == BookInfo$FileMode.FILEMODE_PDF) {
            filename.append(".pdf");
        }
        return MGFileManager.resolvePath(filename.toString());
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // defaultReadObject fills the non-transient fields, and the explicit reads below then
        // overwrite them. They must follow writeObject's order exactly.
        in.defaultReadObject();

        title = (String) in.readObject();
        author = (String) in.readObject();
        filePath = (String) in.readObject();
        cachePath = (String) in.readObject();
        width = (Integer) in.readObject();
        height = (Integer) in.readObject();
        sortOrder = (Integer) in.readObject();
        hasCover = (Boolean) in.readObject();
        vertical = (Boolean) in.readObject();
        pageLayout = (BookInfo$PageLayout) in.readObject();
        fileMode = (BookInfo$FileMode) in.readObject();
        pageDirection = (BookInfo$PageDirection) in.readObject();
        noCustomConfig = (Boolean) in.readObject();
        contentId = (String) in.readObject();
        lastPage = (Integer) in.readObject();
        subTitle = (String) in.readObject();
        publisher = (String) in.readObject();
        fileName = (String) in.readObject();
        volume = (Integer) in.readObject();
        favorite = (Boolean) in.readObject();
        // Transient fields skip their initialisers on deserialisation, so bookmarks would be null
        // without this line.
        bookmarks = new ArrayList<BookMarkListItem>();
        seriesName = (String) in.readObject();
        // The same flag decides in writeObject whether customConfig was written, which keeps the stream
        // aligned.
        if (!noCustomConfig) {
            customConfig = (CustomConfig) in.readObject();
        } else {
            customConfig = null;
        }
        Object data = null;
        // A failure while reading position is swallowed. Only a Serializable result replaces the
        // value set by defaultReadObject.
        try {
            data = in.readObject();
        } catch (Exception e) {
            // noop
        }
        if (data instanceof Serializable) {
            position = (Serializable) data;
        }
        // These reads assume a position object was present in the stream; writeObject always
        // writes one, null included.
        description = (String) in.readObject();
        addedDate = (Date) in.readObject();
        updatedDate = (Date) in.readObject();
        category = (BookInfo$Category) in.readObject();
        isbn = (String) in.readObject();
        subCode = (String) in.readObject();
        lastReadDate = (Date) in.readObject();
        language = (String) in.readObject();
        pageCount = (Integer) in.readObject();
        fileSize = (Integer) in.readObject();
        totalPages = (Integer) in.readObject();
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        // Primitive fields are written boxed, and readObject casts them back from Integer or
        // Boolean.
        out.defaultWriteObject();

        out.writeObject(title);
        out.writeObject(author);
        out.writeObject(filePath);
        out.writeObject(cachePath);
        out.writeObject(width);
        out.writeObject(height);
        out.writeObject(sortOrder);
        out.writeObject(hasCover);
        out.writeObject(vertical);
        out.writeObject(pageLayout);
        out.writeObject(fileMode);
        out.writeObject(pageDirection);
        out.writeObject(noCustomConfig);
        out.writeObject(contentId);
        out.writeObject(lastPage);
        out.writeObject(subTitle);
        out.writeObject(publisher);
        out.writeObject(fileName);
        out.writeObject(volume);
        out.writeObject(favorite);
        out.writeObject(seriesName);
        if (!noCustomConfig) {
            out.writeObject(customConfig);
        }
        out.writeObject(position);
        out.writeObject(description);
        out.writeObject(addedDate);
        out.writeObject(updatedDate);
        out.writeObject(category);
        out.writeObject(isbn);
        out.writeObject(subCode);
        out.writeObject(lastReadDate);
        out.writeObject(language);
        out.writeObject(pageCount);
        out.writeObject(fileSize);
        out.writeObject(totalPages);
        // Serialising also flushes the HTML cache to its gzip file, if the cache is loaded.
        saveHtmlCache();
    }

    /**
     * The listener and checker are attached only when set, and the container is kept in
     * this.container.
     */
    public final Book createFixedLayoutBook(final Context context) {
        final OCFPublisFileSystemContainer container =
                    new OCFPublisFileSystemContainer(purchaseManager, fileManager, licenseKey,
                            contentId, fileMode);
        if (downloadTargetListener != null) {
            container.setNotifyDownloadTarget(downloadTargetListener);
        }
        if (contentCheckUtil != null) {
            container.setContentCheckUtil(contentCheckUtil);
        }
        // Replaces any earlier container, which callers can reach through this public field.
        this.container = container;
        final BookEPUBIBunko book = new BookEPUBIBunko(context, this, container);
        book.createdFromBookInfo = true;
        return book;
    }

    public final synchronized void releaseContent() {
        deleteTempFile();
        // Resetting to null makes the next getFilePath decrypt or resolve again, while a raw file
        // points straight back at filePath.
        cachePath = rawFile ? filePath : null;
    }

    public final void setContentId(final String contentId) {
        this.contentId = contentId;
        // The temporary file removed here is named after the new contentId, because the assignment
        // comes first.
        deleteTempFile();
    }

    /**
     * The archive path comes from getFilePath, which may resolve it lazily. Returns null when the
     * container cannot be opened.
     */
    public final Book createReflowBook(final Context context) {
        final OCFZipContainer container;
        try {
            container =
                    new OCFZipContainer(new File(getFilePath()), purchaseManager, fileManager,
                            licenseKey, contentId);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        final BookEPUBIBunko book = new BookEPUBIBunko(context, this, container);
        book.createdFromBookInfo = true;
        return book;
    }

    public final synchronized void prepareContent() {
        // Resolution runs only once the file manager is set and contentId exists; an empty
        // cachePath counts as resolved.
        if (cachePath == null && fileManager != null && MGFileManager.fileExists(contentId)) {
            resolveContentPath();
        }
    }

    public final synchronized void setDecryptedPath(final String cachePath) {
        // Setting a path here bypasses lazy resolution, because getFilePath only resolves while
        // cachePath is null.
        this.cachePath = cachePath;
    }

    public final synchronized String getFilePath() {
        // Same guard as prepareContent. Holding this lock while resolving lets the nested
        // getStatusCode call re-enter it.
        if (cachePath == null && fileManager != null && MGFileManager.fileExists(contentId)) {
            resolveContentPath();
        }
        return cachePath;
    }

    public final synchronized void setHtmlCache(final String htmlCache) {
        this.htmlCache = htmlCache;
    }

    public final synchronized String getHtmlCache() {
        loadHtmlCache();
        return htmlCache;
    }

    public final boolean isEpub() {
        // FILEMODE_HTML is not counted here, although normalizeMode groups it with EPUB.
        switch (fileMode) {
            case FILEMODE_EPUB:
            case FILEMODE_EPUB_FIXEDLAYOUT:
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB_OMF:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
            case FILEMODE_EPUB3:
                return true;
            default:
                return false;
        }
    }

    /** Books laid out in fixed pages (fixed-layout, OMF and per-file encrypted EPUB, EPUB 3). */
    public final boolean isFixedLayout() {
        switch (fileMode) {
            case FILEMODE_EPUB_FIXEDLAYOUT:
            case FILEMODE_EPUB_OMF:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB3:
                return true;
            default:
                return false;
        }
    }

    /** Books made of page images. */
    public final boolean isImageBook() {
        return fileMode == BookInfo$FileMode.FILEMODE_IMG;
    }

    /** Whether a position in the text (rather than a page) can be kept, as in reflowed books. */
    public final boolean supportsLocation() {
        return !isFixedLayout() && !isPdf() && !isImageBook();
    }

    public final synchronized String getReadingState() {
        return readingState;
    }

    public final synchronized void setReadingState(final String readingState) {
        this.readingState = readingState;
    }

    /** Drops the book shared under "BookInfo" in the Config. */
    public static void clearInstance() {
        Config.getInstance().remove("BookInfo");
    }

    public final boolean isPdf() {
        return fileMode == BookInfo$FileMode.FILEMODE_PDF;
    }

    /**
     * The checks run in a fixed order: file manager, then free space for the encrypted file, then
     * the license and encrypted file, then content validity, then cachePath; a raw file of the
     * user's own is STATUS_OK once a file manager is set. Only AOZORA,
     * MOJIMONO, EPUB and HTML go past the space check. Every other mode is STATUS_OK once space
     * suffices.
     */
    public final synchronized int getStatusCode() {
        if (fileManager == null) {
            return STATUS_ERROR_NOTDOWNLOADED;
        }
        // Raw files return before contentId is used, so they may have no contentId; past this
        // point a null contentId makes the StringBuilder throw.
        if (rawFile) {
            return STATUS_OK;
        }

        final StringBuilder sb = new StringBuilder(contentId);
        sb.append(File.separatorChar);
        sb.append(contentId);
        if (fileMode == BookInfo$FileMode.FILEMODE_EPUB) {
            sb.append(".epub");
        } else if (fileMode == BookInfo$FileMode.FILEMODE_PDF) {
            sb.append(".pdf");
        }
        sb.append(".enc");

        // The path is built like buildEncPath, but resolveStoragePath is called with true here.
        final String encPath = MGFileManager.resolveStoragePath(sb.toString(), true);

        final long encFileSize = MGFileManager.getFileSize(encPath);
        // The free-space test uses the size of the encrypted file.
        if (!MGFileManager.hasEnoughSpace(encFileSize)) {
            return STATUS_ERROR_NO_SPACE;
        }

        switch (fileMode) {
            case FILEMODE_AOZORA:
            case FILEMODE_MOJIMONO:
                // fall through
            case FILEMODE_EPUB:
            case FILEMODE_HTML:
                boolean licenseExists = false;
                if (fileManager != null) {
                    final String encPath2 = buildEncPath();
                    final String licensePath =
                            MGFileManager.resolveStoragePath(contentId + File.separatorChar
                                    + "license", false);
                    licenseExists =
                            MGFileManager.fileExists(encPath2) && MGFileManager.fileExists(licensePath);
                }
                if (!licenseExists) {
                    return STATUS_ERROR_NOLICENSE;
                }
                try {
                    boolean valid = false;
                    if (fileManager != null) {
                        final String encPath2 = buildEncPath();
                        final ContentCheckUtil util = new ContentCheckUtil(fileManager);
                        valid = util.hasContentFile(encPath2);
                    }
                    if (!valid) {
                        break;
                    }
                } catch (IOException ignore) {
                    break;
                }
                if (cachePath == null) {
                    // A valid download that has not been resolved yet reports NOTAVAILABLE; a
                    // resolved empty path reports NODATA.
                    return STATUS_ERROR_NOTAVAILABLE;
                }
                return cachePath.length() != 0 ? STATUS_OK : STATUS_ERROR_NODATA;
            default:
                return STATUS_OK;
        }
        // Reached only through the breaks above, when the content check fails or throws.
        return STATUS_ERROR_NODATA;
    }

    public final boolean isNovel() {
        switch (fileMode) {
            case FILEMODE_AOZORA:
            case FILEMODE_MOJIMONO:
            case FILEMODE_HTML:
            case FILEMODE_TEXT:
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_XMDF:
            case FILEMODE_EPUB:
                return true;
            case FILEMODE_EPUB3:
                // EPUB 3 books count as novels only when their category is NOVEL; fixed-layout,
                // OMF, image and PDF books never do.
                return category == BookInfo$Category.NOVEL;
            default:
                return false;
        }
    }
}
