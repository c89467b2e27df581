/*
 * Holds one entry of an online contents list. Catalogue values are fixed at construction: titles
 * and names are kept as char arrays or compressed bytes, and tag groups drive the type, serial and
 * sort lookups. Download, purchase, reading and billing state can change. Most reads and writes of
 * that state go through a read/write lock pair passed in from outside, which the copy constructor
 * shares with the copy. Cover and preview state use their own per-item monitors, and sub texts use
 * the object's own monitor. A ContentsListStatus object runs the download/purchase state machine.
 * This item forwards events and status changes to it under the write lock and answers status
 * queries, including bit-mask queries, under the read lock. Static and nested comparators order
 * items by title, dates, sub name, sort order or tag-group counts, and most fall back to title on
 * a tie.
 */
package com.talbeza.android.sh_bleach.common;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbeza.android.util.CompressUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MGOnlineContentsListItem implements ContentsListStatus.ContentsListStatusInterface {
    /**
     * The lock pair is handed in by the caller and the copy constructor reuses src's pair, so
     * several items can share one lock; both locks are reentrant, which lets the locked methods
     * here call other locked methods of the same item.
     */
    private final ReentrantReadWriteLock.ReadLock readLock;
    /**
     * Public so callers can hold the write lock across several changes; while the write lock is
     * held, the same thread may also take the read lock, which dispatchEvent relies on through
     * isNotifyPending.
     */
    public final ReentrantReadWriteLock.WriteLock writeLock;

    public final String contentsId;
    private final char[] titleChars;
    private final char[] titleKanaChars;
    /**
     * Leading and trailing name concatenated and compressed as one block; leadingNameLength marks,
     * in chars, where the leading part ends inside the decoded text.
     */
    private final byte[] nameBytes;
    private final int leadingNameLength;
    final char[] subtitleChars;
    public final int count;
    public final Date publishDate;
    public final long id;
    private final char[] authorChars;
    public final int volume;
    private final char[] subNameChars;
    /**
     * Not final because setExtra replaces the array after construction; EXTRA_COMPARATOR reads it
     * through getExtra.
     */
    private char[] extraChars;
    private final byte[] extraBytes;
    private final int extraLength;
    public final int pages;
    private final char[] shelfCodeChars;
    public final int seriesNumber;
    public final int seriesCount;
    /**
     * Starts true; setAvailable and copyFrom change it, and isPurchasable, isSaleStopped and
     * isPurchaseDisabled read it.
     */
    volatile boolean available = true;
    /**
     * Copies made by the copy constructor share this renderer object, so cover observers added on
     * one item are also registered for the others that share it.
     */
    MGOnlineContentsListItem.CoverBitmapRendere coverRenderer = null;
    private boolean coverLoading = false;
    private boolean previewLoading = false;

    public String kind;
    /**
     * Null means "no parent"; the text PARENT_ID_NONE is turned into null on input (constructor,
     * setParentId) and back into that text by getParentIdString.
     */
    private volatile char[] parentIdChars;
    volatile char[] statusCodeChars;
    volatile int sortCode;
    volatile boolean purchaseFlag;
    /** 購入日 (未購入・不明は null) */
    private volatile Date purchaseDate;

    /**
     * Compressed concatenation of all sub texts; subTextOffsets holds the start offset of the
     * second and later texts, and both are guarded by this object's monitor through the
     * synchronized getSubTexts/setSubTexts.
     */
    private byte[] subTextBytes = null;
    private int[] subTextOffsets = null;

    /**
     * Arrays built from the constructor's lists; a null list stays null, and getAuthors then
     * returns a fresh empty array.
     */
    final String[] categories;
    private final String[] authors;
    private String[] tags;
    public final boolean limited;
    /**
     * Computed once at construction from the HIDDEN_CONTENT tag group, so later tag changes do not
     * alter it.
     */
    public final boolean hiddenContent;

    /**
     * Stored as given and copied by the copy constructor; getContentsType does not read it and
     * derives the type from the CONTENT_TYPE tag group instead.
     */
    private final MGOnlineContentsListItem.ContentsType declaredType;
    public final MGOnlineContentsListItem.TagGroup[] tagGroups;
    MGDatabaseManager databaseManager;

    /**
     * A new monitor per item, even in copies, so cover state of copies is locked separately
     * although the renderer itself is shared.
     */
    final Object coverLock;
    MGOnlineContentsListItem.CoverLoadingListener coverListener = null;
    final Object previewLock;
    private MGOnlineContentsListItem.PreviewLoadingListener previewListener = null;
    /**
     * Volatile because shareStatusFrom can swap in another item's status object after
     * construction.
     */
    volatile ContentsListStatus listStatus;

    /**
     * Uses the kana reading when present, else the title, separately for each side; for example,
     * lhs with kana "あ" against rhs with no kana and title "Book" compares "あ" with "Book" by
     * String.compareTo.
     */
    public static final Comparator<MGOnlineContentsListItem> TITLE_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            String lhk = lhs.getTitleKana();
            String rhk = rhs.getTitleKana();
            String lht = lhk != null ? lhk : lhs.getTitle();
            String rht = rhk != null ? rhk : rhs.getTitle();
            return lht.compareTo(rht);
        }
    };
    /**
     * Newest first with null dates last: for an earlier lhs and a later rhs, compareTo gives a
     * negative value and the * -1 turns it positive, so rhs sorts first; a null lhs returns 1 and
     * goes after a dated rhs.
     */
    public static final Comparator<MGOnlineContentsListItem> PUBLISH_DATE_DESC_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            Date lhd = lhs.publishDate;
            Date rhd = rhs.publishDate;
            return lhd == null && rhd == null ? 0 : (lhd == null ? 1 : (rhd == null ? -1 : lhd.compareTo(rhd) * -1));
        }
    };
    /**
     * Oldest first, but null dates still go last, as in the descending form, rather than first.
     */
    public static final Comparator<MGOnlineContentsListItem> PUBLISH_DATE_ASC_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            Date lhd = lhs.publishDate;
            Date rhd = rhs.publishDate;
            return lhd == null && rhd == null ? 0 : (lhd == null ? 1 : (rhd == null ? -1 : lhd.compareTo(rhd)));
        }
    };
    /**
     * Compares the extra text, putting items without extra after those with one; package-private
     * because EXTRA_SUBNAME_COMPARATOR builds on it.
     */
    static final Comparator<MGOnlineContentsListItem> EXTRA_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            String le = lhs.getExtra();
            String re = rhs.getExtra();
            return le == null ? (re == null ? 0 : 1) : (re == null ? -1 : le.compareTo(re));
        }
    };
    /**
     * Breaks an extra tie by sub name, again with null sub names last.
     */
    public static final Comparator<MGOnlineContentsListItem> EXTRA_SUBNAME_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result = MGOnlineContentsListItem.EXTRA_COMPARATOR.compare(lhs, rhs);
            if (result == 0) {
                String ls = lhs.getSubName();
                String rs = rhs.getSubName();
                return (ls == null && rs == null) ? 0 : ((ls == null) ? 1 : (rs == null) ? -1
                        : ls.compareTo(rs));
            } else {
                return result;
            }
        }
    };
    /**
     * Newest publish date first, then title; LIST_COMPARATOR refers to this same instance.
     */
    public static final Comparator<MGOnlineContentsListItem> PUBLISH_DATE_DESC_TITLE_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result = PUBLISH_DATE_DESC_COMPARATOR.compare(lhs, rhs);
            if (result == 0) {
                result = TITLE_COMPARATOR.compare(lhs, rhs);
            }
            return result;
        }
    };
    /**
     * Oldest publish date first (nulls still last), then title.
     */
    public static final Comparator<MGOnlineContentsListItem> PUBLISH_DATE_ASC_TITLE_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result = PUBLISH_DATE_ASC_COMPARATOR.compare(lhs, rhs);
            if (result == 0) {
                result = TITLE_COMPARATOR.compare(lhs, rhs);
            }
            return result;
        }
    };
    /**
     * Refers to LAST_READ_DATE_DESC_COMPARATOR before that field is declared; this works because
     * the reference sits inside compare and is resolved only when compare runs, after class
     * initialisation.
     */
    public static final Comparator<MGOnlineContentsListItem> LAST_READ_DATE_DESC_TITLE_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result = LAST_READ_DATE_DESC_COMPARATOR.compare(lhs, rhs);
            if (result == 0) {
                result = TITLE_COMPARATOR.compare(lhs, rhs);
            }
            return result;
        }
    };
    /**
     * Most recently read first, never-read items (null) last; each getLastReadDate takes that
     * item's read lock.
     */
    public static final Comparator<MGOnlineContentsListItem> LAST_READ_DATE_DESC_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            Date lhd = lhs.getLastReadDate();
            Date rhd = rhs.getLastReadDate();
            return lhd == null && rhd == null ? 0 : (lhd == null ? 1 : (rhd == null ? -1 : lhd.compareTo(rhd) * -1));
        }
    };

    /** 著者名順, 同じならタイトル順. 著者の無い項目は後ろ. */
    public static final Comparator<MGOnlineContentsListItem> AUTHOR_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        // The key compared here is getSubName(), not the authors array; items with a null sub name
        // go after the others, and equal sub names fall back to TITLE_COMPARATOR.
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            String la = lhs.getSubName();
            String ra = rhs.getSubName();
            int result = la == null ? (ra == null ? 0 : 1) : (ra == null ? -1 : la.compareTo(ra));
            return result != 0 ? result : TITLE_COMPARATOR.compare(lhs, rhs);
        }
    };
    /** コンテンツ ID 順. 同じコンテンツなら 0. */
    public static final Comparator<MGOnlineContentsListItem> CONTENTS_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            return lhs.contentsId.compareTo(rhs.contentsId);
        }
    };
    /** 並び順 (sortOrder) の小さい順, 同じならタイトル順. */
    public static final Comparator<MGOnlineContentsListItem> ORDER_COMPARATOR = new Comparator<MGOnlineContentsListItem>() {
        // Integer.compare avoids the overflow that subtracting two large sort orders could cause;
        // for example sort orders 2 and 5 give -1, so the item with 2 comes first.
        public int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result = Integer.compare(lhs.getSortOrder(), rhs.getSortOrder());
            return result != 0 ? result : TITLE_COMPARATOR.compare(lhs, rhs);
        }
    };
    /** 一覧の既定の並び: 配信開始日の新しい順, 同じならタイトル順. */
    public static final Comparator<MGOnlineContentsListItem> LIST_COMPARATOR = PUBLISH_DATE_DESC_TITLE_COMPARATOR;
    /** 並びの指定が無いときの並び: タイトル順. */
    public static final Comparator<MGOnlineContentsListItem> DEFAULT_COMPARATOR = TITLE_COMPARATOR;

    /**
     * Position in a user order; ORDER_COMPARATOR reads it, setSortOrder writes it under the write
     * lock, and resetDownloadError sets it back to 0.
     */
    volatile int sortOrder = 0;
    /**
     * Null until setLastReadDate or copyFrom sets it; notifyViewerStarted sets it to the current
     * time.
     */
    volatile Date lastReadDate = null;
    /**
     * Copied into a new ContentsListStatus at construction and pushed into a shared one by
     * shareStatusFrom and enableLookInsideMode.
     */
    private volatile boolean lookInsideMode = false;
    volatile int bookmarkNumber = 0;
    volatile boolean downloadAlerted = false;

    /**
     * 画像描画したBitmapへの弱参照。
     * coverLock をロックしてアクセスする（getCoverBitmap() を参照）。
     */
    WeakReference<Bitmap> coverBitmapRef = null;

    /**
     * Written by setDownloadProgress and cancelProgress; cancelProgress sets it back to 0.
     */
    volatile int downloadProgress = 0;

    /**
     * Cleared by applyContentsStatus and by dispatchEvent for any event other than
     * RECEIVE_DOWNLOAD_ERROR.
     */
    volatile boolean notifyPending = false;

    volatile boolean pendingRemoval = false;

    /**
     * Created lazily by getExtras and dropped by clearExtras; copyFrom and the copy constructor
     * share the same Bundle object with the source.
     */
    volatile Bundle extras = null;

    volatile boolean downloadSuspended = false;

    volatile boolean downloadCancelled = false;

    volatile int downloadPriority = 0;

    volatile boolean hidden = false;

    volatile boolean displayable;

    volatile boolean readable;

    /**
     * Builds a second item over the same contents. It shares the lock pair, renderer, tag groups,
     * arrays and cover weak reference with src, but gets its own cover and preview monitors and a
     * new status object. Sub texts and the fields declared after the constructors are not copied
     * and start at their defaults.
     */
    protected MGOnlineContentsListItem(MGOnlineContentsListItem src) {
        readLock = src.readLock;
        writeLock = src.writeLock;
        coverLock = new Object();
        previewLock = new Object();
        contentsId = src.contentsId;
        kind = src.kind;
        parentIdChars = src.parentIdChars;
        titleChars = src.titleChars;
        titleKanaChars = src.titleKanaChars;
        nameBytes = src.nameBytes;
        leadingNameLength = src.leadingNameLength;
        statusCodeChars = src.statusCodeChars;
        sortCode = src.sortCode;
        purchaseFlag = src.purchaseFlag;
        subtitleChars = src.subtitleChars;
        authorChars = src.authorChars;
        volume = src.volume;
        subNameChars = src.subNameChars;
        extraChars = src.extraChars;
        pages = src.pages;
        shelfCodeChars = src.shelfCodeChars;
        seriesNumber = src.seriesNumber;
        seriesCount = src.seriesCount;
        extraBytes = src.extraBytes;
        id = src.id;
        extraLength = src.extraLength;
        sortOrder = src.sortOrder;
        coverRenderer = src.coverRenderer;
        lastReadDate = src.lastReadDate;
        lookInsideMode = src.lookInsideMode;
        count = src.count;
        publishDate = src.publishDate;
        coverBitmapRef = src.coverBitmapRef;
        bookmarkNumber = src.bookmarkNumber;
        // The status object is built from the already-copied lookInsideMode, so this assignment
        // has to come after it; the copy does not share status with src until shareStatusFrom is
        // called.
        listStatus = new ContentsListStatus(lookInsideMode);
        listStatus.setStatusInterface(this);
        available = src.available;
        notifyPending = src.notifyPending;
        pendingRemoval = src.pendingRemoval;
        declaredType = src.declaredType;
        tagGroups = src.tagGroups;
        databaseManager = src.databaseManager;
        purchaseDate = src.purchaseDate;
        purchaseInfo = src.purchaseInfo;
        extras = src.extras;
        limited = src.limited;
        downloadSuspended = src.downloadSuspended;
        downloadCancelled = src.downloadCancelled;
        downloadPriority = src.downloadPriority;
        // hasHiddenContentTag reads tagGroups, so it must stay after tagGroups is assigned; before
        // that it would find no groups and report false.
        hiddenContent = hasHiddenContentTag();
        tags = src.tags;
        displayable = src.displayable;
        readable = src.readable;
        authors = src.authors;
        categories = src.categories;
    }

    MGOnlineContentsListItem(String contentsId, String title, String titleKana, long id, String leadingName, String trailingName, String statusCode, int sortCode, String author, int volume, String subName, String extra, int pages, String shelfCode, int count, Date publishDate, MGOnlineContentsListItem.ContentsType declaredType, String kind, String parentId, ArrayList<MGOnlineContentsListItem.TagGroup> detailTagGroups, boolean limited, boolean lookInsideMode, int seriesNumber, int seriesCount, MGOnlineContentsListItem.CoverBitmapRendere coverRenderer, MGDatabaseManager databaseManager, ArrayList<String> tags, ArrayList<String> authors, ArrayList<String> categories, ReentrantReadWriteLock.ReadLock readLock, ReentrantReadWriteLock.WriteLock writeLock) {
        // Delegates with no subtitle, no purchase flag and no purchase date, and with displayable
        // and readable false. The renderer is set afterwards because the target constructor takes
        // none.
        this(contentsId, title, titleKana, id, leadingName, trailingName, statusCode, sortCode, null, author, volume, subName, extra, pages, shelfCode, count, publishDate, declaredType, kind, parentId, detailTagGroups, limited, false, null, lookInsideMode, seriesNumber, seriesCount, databaseManager, tags, false, false, authors, categories, readLock, writeLock);
        this.coverRenderer = coverRenderer;
    }

    /**
     * Main constructor. Text values are stored as char arrays, the leading and trailing names as
     * one compressed block, and the lists as arrays. It also creates the item's own
     * ContentsListStatus and registers this item as that status object's interface.
     */
    MGOnlineContentsListItem(String contentsId, String title, String titleKana, long id, String leadingName, String trailingName, String statusCode, int sortCode, String subtitle, String author, int volume, String subName, String extra, int pages, String shelfCode, int count, Date publishDate, MGOnlineContentsListItem.ContentsType declaredType, String kind, String parentId, ArrayList<MGOnlineContentsListItem.TagGroup> detailTagGroups, boolean limited, boolean purchaseFlag, Date purchaseDate, boolean lookInsideMode, int seriesNumber, int seriesCount, MGDatabaseManager databaseManager, ArrayList<String> tags, boolean displayable, boolean readable, ArrayList<String> authors, ArrayList<String> categories, ReentrantReadWriteLock.ReadLock readLock, ReentrantReadWriteLock.WriteLock writeLock) {
        this.readLock = readLock;
        this.writeLock = writeLock;
        this.coverLock = new Object();
        this.previewLock = new Object();
        this.contentsId = contentsId;
        titleChars = title != null ? title.toCharArray() : null;
        titleKanaChars = titleKana != null ? titleKana.toCharArray() : null;

        // For leadingName "AB" and trailingName "CD", leadingNameLength is 2 and nameBytes holds
        // "ABCD" compressed; getLeadingName then gives "AB" and getTrailingName gives "CD". A null
        // or empty leading name gives 0.
        leadingNameLength = MGOnlineContentsListItem.lengthOf(leadingName);
        StringBuilder str = new StringBuilder();
        if (leadingName != null && leadingName.length() != 0) {
            str.append(leadingName);
        }
        if (trailingName != null && trailingName.length() != 0) {
            str.append(trailingName);
        }
        nameBytes = MGOnlineContentsListItem.encodeBytes(str.toString());

        statusCodeChars = statusCode != null ? statusCode.toCharArray() : null;
        this.sortCode = sortCode;

        subtitleChars = subtitle != null ? subtitle.toCharArray() : null;
        authorChars = author != null ? author.toCharArray() : null;
        this.volume = volume;
        subNameChars = subName != null ? subName.toCharArray() : null;
        extraChars = extra != null ? extra.toCharArray() : null;
        this.pages = pages;
        shelfCodeChars = shelfCode != null ? shelfCode.toCharArray() : null;
        extraBytes = null;
        extraLength = 0;
        this.id = id;
        this.count = count;
        this.publishDate = publishDate;

        // The status object is created before declaredType and the purchase fields are set, so the
        // status interface must not be queried inside the ContentsListStatus constructor or in
        // setStatusInterface.
        listStatus = new ContentsListStatus(lookInsideMode);
        listStatus.setStatusInterface(this);
        this.declaredType = declaredType;

        this.kind = kind;
        // The sentinel text is not stored; hasParentId then reports false and getParentIdString
        // returns the sentinel again.
        parentIdChars = parentId != null && !parentId.equals("PARENT_ID_NONE") ? parentId.toCharArray() : null;
        tagGroups = detailTagGroups != null ? detailTagGroups.toArray(new MGOnlineContentsListItem.TagGroup[0]) : null;

        this.limited = limited;
        this.purchaseFlag = purchaseFlag;
        // Must come after purchaseFlag and contentsId are set, because setPurchasedDate builds
        // purchaseInfo only when purchaseFlag is already true.
        setPurchasedDate(purchaseDate);
        this.lookInsideMode = lookInsideMode;
        this.seriesNumber = seriesNumber;
        this.seriesCount = seriesCount;

        this.databaseManager = databaseManager;
        // Placed after tagGroups is assigned, since the lookup walks tagGroups.
        hiddenContent = hasHiddenContentTag();

        this.tags = tags != null ? tags.toArray(new String[0]) : null;
        this.displayable = displayable;
        this.readable = readable;

        this.authors = authors != null ? authors.toArray(new String[0]) : null;
        this.categories = categories != null ? categories.toArray(new String[0]) : null;
    }

    /**
     * Null maps to none without going through fromName. An unknown name makes valueOf throw
     * IllegalArgumentException, which is caught, its stack trace printed, and the result falls
     * back to none; so "Comic" gives comic, and "poster" gives none.
     */
    public static MGOnlineContentsListItem.ContentsType parseContentsType(String typeString)
    {
        MGOnlineContentsListItem.ContentsType type = MGOnlineContentsListItem.ContentsType.none;
        if (typeString == null) {
            type = MGOnlineContentsListItem.ContentsType.none;
        } else {
            try {
                type = MGOnlineContentsListItem.ContentsType.fromName(typeString);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                type = MGOnlineContentsListItem.ContentsType.none;
            }
        }

        return type;
    }

    /**
     * A null input gives null. Otherwise the bytes returned by CompressUtils.decompress are read in the
     * platform default charset.
     */
    private static String decodeBytes(byte[] bytes) {
        return bytes == null ? null : new String(CompressUtils.decompress(bytes));
    }

    /**
     * The private is...Status predicates read listStatus without locking; the public wrappers
     * further down take the read lock around them.
     */
    private boolean isPurchasedAndDownloadedStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED;
    }

    private boolean isLookInsideDownloadNotifyWaitingStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
    }

    private boolean isDownloadNotifyWaitingStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING;
    }

    private boolean isDownloadWaitingStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.DOWNLOAD_WAITING;
    }

    private boolean isNoPurchasedNoDownloadedStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED;
    }

    private boolean isPurchasedNoDownloadedStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED;
    }

    /**
     * True when the HIDDEN_CONTENT group has an info whose name matches "SHXM03A" ignoring case.
     */
    private boolean hasHiddenContentTag() {
       return findTagGroupInfo(SLIM_CONFIG$TagGroupType.HIDDEN_CONTENT, "SHXM03A") != null;
    }

    /**
     * CONTENTS_PROGRESSIVE_DOWNLOADING also counts as contents downloading below, so one status
     * can satisfy both predicates and both mask bits 0x1 and 0x40.
     */
    private boolean isProgressiveDownloadingStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING || this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING;
    }

    /**
     * Queued, downloading and progressive downloading of the full contents all count; the
     * look-inside states are tested separately by the next predicate.
     */
    private boolean isContentsDownloadingStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOAD_QUEUING || this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING || this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING;
    }

    private boolean isLookInsideDownloadingStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING || this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADING || this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING;
    }

    private boolean isLookInsideDownloadedStatus() {
        return this.listStatus.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADED;
    }

    /**
     * Exact, case-sensitive matches only: "1M" gives MONTH and "1Y" gives YEAR, while null, "1m"
     * or any other text gives NONE; getAutoRenewables upper-cases names before calling this.
     */
    public static MGOnlineContentsListItem.AutoRenewable parseAutoRenewable(String typeString) {
        return typeString == null ? MGOnlineContentsListItem.AutoRenewable.NONE : (typeString.equals("1M") ? MGOnlineContentsListItem.AutoRenewable.MONTH : (typeString.equals("1Y") ? MGOnlineContentsListItem.AutoRenewable.YEAR : MGOnlineContentsListItem.AutoRenewable.NONE));
    }

    /**
     * Looks only in the first tag group of the given type, as returned by getTagGroupInfos, and
     * returns the first info whose name matches ignoring case, or null when the type has no group
     * or no name matches.
     */
    private MGOnlineContentsListItem.TagGroupInfo findTagGroupInfo(@NonNull SLIM_CONFIG$TagGroupType type, @NonNull String name) {
        MGOnlineContentsListItem.TagGroupInfo result = null;
        MGOnlineContentsListItem.TagGroupInfo[] infos = this.getTagGroupInfos(type);
        if (infos != null) {
            MGOnlineContentsListItem.TagGroupInfo[] candidates = infos;
            int infoCount = infos.length;

            for(int infoIndex = 0; infoIndex < infoCount; ++infoIndex) {
                MGOnlineContentsListItem.TagGroupInfo tagGroupInfo = candidates[infoIndex];
                // The special name "TagNameAtFirst" matches any info, so it returns the group's
                // first info whatever its name.
                if (tagGroupInfo.name.equalsIgnoreCase(name) || name.equals("TagNameAtFirst")) {
                    result = tagGroupInfo;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Compresses the string's bytes in the platform default charset, which decodeBytes also uses
     * for the reverse step; a null string gives null.
     */
    private static byte[] encodeBytes(String s) {
        return s != null && s != "" ? CompressUtils.compress(s.getBytes()) : null;
    }

    /**
     * Returns 0 for null and the char count otherwise; for example "AB" gives 2.
     */
    private static int lengthOf(String s) {
        return s == null ? 0 : (s.length() == 0 ? 0 : s.length());
    }

    /**
     * Read under the shared read lock so that a purchase-flag change made under the write lock is
     * seen as a whole.
     */
    public boolean isPurchaseFlag() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.purchaseFlag;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /** ダウンロード処理の状態 (受信済みファイル数、待ちファイル数、リトライ回数、更新中・削除中・キャンセル中) */
    private volatile int downloadedCount = 0;
    private volatile int pendingCount = 0;
    private volatile int retryCount = 0;
    private volatile boolean updating = false;
    private volatile boolean deleting = false;
    private volatile boolean cancelling = false;

    public int getDownloadedCount() {
        return this.downloadedCount;
    }

    public void setDownloadedCount(int count) {
        this.downloadedCount = count;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    public void setPendingCount(int count) {
        this.pendingCount = count;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public boolean isUpdating() {
        return this.updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isDeleting() {
        return this.deleting;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    public boolean isCancelling() {
        return this.cancelling;
    }

    public void setCancelling(boolean cancelling) {
        this.cancelling = cancelling;
    }

    /** 閲覧ページ (最後に開いたページ、最大ページ、進捗) と受信サイズ、予約・更新済みフラグ */
    private volatile int lastPage = 0;
    private volatile int maxPage = 0;
    private volatile int pageProgress = 0;
    private volatile int receivedSize = 0;
    private volatile int totalSize = 0;
    private volatile boolean reserved = false;
    private volatile boolean updated = false;

    public int getLastPage() {
        return this.lastPage;
    }

    public void setLastPage(int page) {
        this.lastPage = page;
    }

    public int getMaxPage() {
        return this.maxPage;
    }

    public void setMaxPage(int page) {
        this.maxPage = page;
    }

    public int getPageProgress() {
        return this.pageProgress;
    }

    public void setPageProgress(int progress) {
        this.pageProgress = progress;
    }

    public int getReceivedSize() {
        return this.receivedSize;
    }

    public void setReceivedSize(int size) {
        this.receivedSize = size;
    }

    public int getTotalSize() {
        return this.totalSize;
    }

    public void setTotalSize(int size) {
        this.totalSize = size;
    }

    public boolean isReserved() {
        return this.reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public boolean isUpdated() {
        return this.updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public Date getPurchaseDate() {
        return this.purchaseDate;
    }

    /**
     * Rebuilds purchaseInfo from the current purchaseFlag, so the flag has to be set before
     * calling this; with the flag false, purchaseInfo becomes null whatever date is given.
     */
    public void setPurchasedDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
        this.purchaseInfo = this.purchaseFlag ? new PurchasedSubscriptionInfo(this.contentsId, purchaseDate, null) : null;
    }

    /**
     * Free when the status code text starts with '0'; for example "0" is free and "120" is not,
     * and a null status code is never free.
     */
    public boolean isFreeCode() {
        boolean b = false;
        this.readLock.lock();

        try {
            if (this.statusCodeChars != null && this.statusCodeChars[0] == '0') {
                b = true;
            }
        } finally {
            this.readLock.unlock();
        }

        return b;
    }

    /**
     * Decided by the kind text alone, not by the AUTO_RENEWABLE tag group that getAutoRenewables
     * reads.
     */
    public boolean isAutoRenewable() {
        // 自動更新商品の場合は true を返す
        return this.kind == null ? false : this.kind.equals("autorenewable");
    }

    /**
     * Asks the status object to work the state out again; it runs under the write lock because the
     * status object may change its fields.
     */
    public void refreshStatus() {
        this.writeLock.lock();

        try {
            this.listStatus.updateStatus();
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Each of these status getters reads the status object under the read lock, so it never sees a
     * half-applied dispatchEvent or setContentsStatus.
     */
    public ContentsListStatus.DoActionType getActionType() {
        this.readLock.lock();

        ContentsListStatus.DoActionType result;
        try {
            result = this.listStatus.getActionType();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public ContentsListStatus.ContentsStatus getContentsStatus() {
        this.readLock.lock();

        ContentsListStatus.ContentsStatus result;
        try {
            result = this.listStatus.getContentsStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public ContentsListStatus.ButtonStatus getButtonStatus() {
        this.readLock.lock();

        ContentsListStatus.ButtonStatus result;
        try {
            result = this.listStatus.getButtonStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public ContentsListStatus.ButtonStatus getSubButtonStatus() {
        this.readLock.lock();

        ContentsListStatus.ButtonStatus result;
        try {
            result = this.listStatus.getSubButtonStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isDownloadAlerted() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.downloadAlerted;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public int getSortOrder() {
        this.readLock.lock();

        int result;
        try {
            result = this.sortOrder;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public int getBookmarkNumber() {
        this.readLock.lock();

        int result;
        try {
            result = this.bookmarkNumber;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public Date getLastReadDate() {
        this.readLock.lock();

        Date result;
        try {
            result = this.lastReadDate;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public int getDownloadProgress() {
        this.readLock.lock();

        int result;
        try {
            result = this.downloadProgress;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isAvailable() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.available;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isNotifyPending() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.notifyPending;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isPendingRemoval() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.pendingRemoval;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public void resetLookInside() {
        this.writeLock.lock();

        try {
            this.listStatus.resetLookInside();
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Takes the first CONTENT_TYPE group that has infos, parses every info name in lower case, and
     * returns the first parsed type; with no such group the result is none. A tag named "Magazine"
     * gives magazine.
     */
    @NonNull
    public MGOnlineContentsListItem.ContentsType getContentsType() {
        ArrayList list = null;
        if (this.tagGroups != null && this.tagGroups.length != 0) {
            MGOnlineContentsListItem.TagGroup[] typeList = this.tagGroups;
            int groupCount = typeList.length;

            for(int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                MGOnlineContentsListItem.TagGroup list1 = typeList[groupIndex];
                if (list1.type == SLIM_CONFIG$TagGroupType.CONTENT_TYPE && list1.infos != null && list1.infos.length != 0) {
                    list = new ArrayList();
                    MGOnlineContentsListItem.TagGroupInfo[] infos = list1.infos;
                    int infoCount = list1.infos.length;

                    for(int infoIndex = 0; infoIndex < infoCount; ++infoIndex) {
                        MGOnlineContentsListItem.TagGroupInfo tagGroupInfo = infos[infoIndex];
                        MGOnlineContentsListItem.ContentsType type = parseContentsType(tagGroupInfo.name.toLowerCase());
                        list.add(type);
                    }
                    break;
                }
            }
        }

        return list != null && !list.isEmpty() ? (MGOnlineContentsListItem.ContentsType) list.get(0) : MGOnlineContentsListItem.ContentsType.none;
    }

    /**
     * Returns null when no AUTO_RENEWABLE group has infos. Otherwise it returns a list for the
     * first such group holding only the names that parse to MONTH or YEAR, which can be empty;
     * names "1m" and "x" give [MONTH].
     */
    @Nullable
    public ArrayList<MGOnlineContentsListItem.AutoRenewable> getAutoRenewables() {
        ArrayList result = null;
        if (this.tagGroups != null && this.tagGroups.length != 0) {
            MGOnlineContentsListItem.TagGroup[] group = this.tagGroups;
            int groupCount = group.length;

            for(int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                MGOnlineContentsListItem.TagGroup list = group[groupIndex];
                if (list.type == SLIM_CONFIG$TagGroupType.AUTO_RENEWABLE && list.infos != null && list.infos.length != 0) {
                    result = new ArrayList();
                    MGOnlineContentsListItem.TagGroupInfo[] tagGroup = list.infos;
                    int infoCount = tagGroup.length;

                    for(int infoIndex = 0; infoIndex < infoCount; ++infoIndex) {
                        MGOnlineContentsListItem.TagGroupInfo tagGroupInfo = tagGroup[infoIndex];
                        MGOnlineContentsListItem.AutoRenewable renewable = parseAutoRenewable(tagGroupInfo.name.toUpperCase(Locale.ENGLISH));
                        if (renewable != MGOnlineContentsListItem.AutoRenewable.NONE) {
                            result.add(renewable);
                        }
                    }

                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Rebuilds the texts from the compressed block and the offsets. For texts ["ab","","cde"], the
     * offsets are [2,2] and the block is "abcde", so the slices are 0..2, 2..2 and 2..5. A slice
     * whose end is 0 gives a new empty string without calling substring.
     */
    @Nullable
    public synchronized String[] getSubTexts() {
        String[] result = null;

        if (this.subTextBytes == null) {
            result = null;
        } else {
            result = new String[this.subTextOffsets.length + 1];
            String stbr = decodeBytes(this.subTextBytes);

            for(int i = 0; i <= this.subTextOffsets.length; ++i) {
                int start = i == 0 ? 0 : this.subTextOffsets[i - 1];
                int end = i == this.subTextOffsets.length ? stbr.length() : this.subTextOffsets[i];
                result[i] = end == 0 ? new String() : stbr.substring(start, end);
            }
        }

        return result;
    }

    public void clearExtras() {
        this.writeLock.lock();

        try {
            this.extras = null;
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Creates the Bundle under the write lock if needed, then returns it under the read lock; the
     * returned object is the live one, so setTag's putString writes straight into the item's
     * extras until clearExtras drops it.
     */
    @NonNull
    public Bundle getExtras() {
        this.writeLock.lock();

        try {
            if (this.extras == null) {
                this.extras = new Bundle();
            }
        } finally {
            this.writeLock.unlock();
        }

        this.readLock.lock();

        Bundle result;
        try {
            result = this.extras;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /**
     * Joins the info names of the first SERIAL group that has infos with "/"; for example names
     * "S1" and "S2" give "S1/S2". It returns null when no such group exists.
     */
    @Nullable
    public String getSerialText() {
        StringBuilder result = null;
        if (this.tagGroups != null && this.tagGroups.length != 0) {
            MGOnlineContentsListItem.TagGroup[] info = this.tagGroups;
            int groupCount = info.length;

            for(int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                MGOnlineContentsListItem.TagGroup tg = info[groupIndex];
                if (tg.type == SLIM_CONFIG$TagGroupType.SERIAL && tg.infos != null && tg.infos.length != 0) {
                    MGOnlineContentsListItem.TagGroupInfo[] infos = tg.infos;
                    int infoCount = tg.infos.length;

                    for(int infoIndex = 0; infoIndex < infoCount; ++infoIndex) {
                        MGOnlineContentsListItem.TagGroupInfo generation = infos[infoIndex];
                        if (result == null) {
                            result = new StringBuilder(generation.name);
                        } else {
                            result.append("/");
                            result.append(generation.name);
                        }
                    }

                    return result.toString();
                }
            }
        }

        return result == null ? null : result.toString();
    }

    /**
     * Decompresses the whole name block and takes the first leadingNameLength chars; when that
     * length is 0 it skips decoding and returns "".
     */
    @NonNull
    public String getLeadingName() {
        String ln = null;
        byte[] ntb = this.nameBytes;
        int lnl = this.leadingNameLength;
        if (lnl != 0) {
            String ntr = decodeBytes(ntb);
            if (ntr != null) {
                ln = ntr.substring(0, lnl);
            }
        }

        return ln == null ? "" : ln;
    }

    @NonNull
    public String getTrailingName() {
        String tn = null;
        byte[] ntb = this.nameBytes;
        int lnl = this.leadingNameLength;
        String ntr = decodeBytes(ntb);
        // Returns "" when the block cannot be decoded, is empty, or consists only of the leading
        // part, for example leading "AB" with no trailing name.
        if (ntr != null && lnl != ntr.length() && ntr.length() != 0) {
            if (lnl == 0) {
                tn = ntr;
            } else {
                tn = ntr.substring(lnl);
            }
        }

        return tn == null ? "" : tn;
    }

    /**
     * Looks the value up in the shelf data on every call, keyed by contentsId; databaseManager
     * must be set, as it is not null-checked here.
     */
    @Nullable
    public String getCoverUrl() {
        return this.databaseManager.loadShelfString(this.contentsId, "COVER_URL");
    }

    /**
     * Runs the caller's evaluator under the read lock, so the evaluator sees one consistent state;
     * it must not try to take the write lock, which a read-lock holder cannot get.
     */
    public int evaluateInt(MGOnlineContentsListItem.ContentsStatusCheckableRetInt expected) {
        this.readLock.lock();

        int result;
        try {
            result = expected.evaluate(this);
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /**
     * Returns the cached bitmap while the weak reference still holds it. Otherwise it clears the
     * stale reference and asks the renderer to draw into a fresh BitmapInfo, caching the result
     * only when renderCover returns true. Either way it returns whatever the renderer left in
     * bi.bitmap, which is null with no renderer.
     */
    @Nullable
    public Bitmap getCoverBitmap(boolean displayed) {
        synchronized(this.coverLock) {
            if (this.coverBitmapRef != null && !this.coverBitmapRef.isEnqueued()) {
                Bitmap decoded = this.coverBitmapRef.get();
                if (decoded != null) {
                    return decoded;
                }

                this.coverBitmapRef = null;
            }

            MGOnlineContentsListItem.BitmapInfo bi = new MGOnlineContentsListItem.BitmapInfo(this);
            if (this.getCoverRenderer() != null && this.getCoverRenderer().renderCover(bi, displayed)) {
                this.coverBitmapRef = new WeakReference(bi.bitmap);
            }

            return bi.bitmap;
        }
    }

    @Override
    public String getContentsId() {
        this.readLock.lock();

        String result;
        try {
            result = this.contentsId;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    final void setSortOrder(int order) {
        this.writeLock.lock();

        try {
            this.sortOrder = order;
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Forwards the event, then records whether it was a download error. Any other event clears a
     * pending notification, while an error leaves it set. The nested isNotifyPending and
     * setNotifyPending calls take the read or write lock again, which the reentrant pair allows
     * while the write lock is held.
     */
    public void dispatchEvent(ContentsListStatus.ActionEventType event) {
        this.writeLock.lock();

        try {
            this.listStatus.dispatchEvent(event);
            this.downloadFailed = event == ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR;
            if (this.isNotifyPending() && event != ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR) {
                this.setNotifyPending(false);
            }
        } finally {
            this.writeLock.unlock();
        }

    }

    public void setButtonStatus(ContentsListStatus.ButtonStatus btnStatus) {
        this.writeLock.lock();

        try {
            this.listStatus.setButtonStatus(btnStatus);
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Goes through applyContentsStatus, so setting a status also clears notifyPending.
     */
    public void setContentsStatus(ContentsListStatus.ContentsStatus contentStatus) {
        this.writeLock.lock();

        try {
            this.applyContentsStatus(contentStatus);
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Guarded by coverLock so that getCoverBitmap, which reads the renderer under the same
     * monitor, sees either the old or the new one.
     */
    public void setCoverRenderer(MGOnlineContentsListItem.CoverBitmapRendere renderer) {
        synchronized(this.coverLock) {
            this.coverRenderer = renderer;
        }
    }

    public void setPreviewListener(MGOnlineContentsListItem.PreviewLoadingListener listener) {
        synchronized(this.previewLock) {
            this.previewListener = listener;
        }
    }

    /**
     * After this call both items use one status object; the look-inside mode of this item is
     * pushed into it, which also changes what the other item sees. No lock is taken here.
     */
    final void shareStatusFrom(MGOnlineContentsListItem another) {
        this.listStatus = another.listStatus;
        this.listStatus.applyLookInsideMode(this.lookInsideMode);
    }

    final void setLastReadDate(Date date) {
        this.writeLock.lock();

        try {
            this.lastReadDate = date;
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Stores the texts as one compressed block plus start offsets; for ["ab","","cde"], the
     * offsets are [2,2] and the block is "abcde". A null or empty array clears both fields, so
     * getSubTexts returns null again.
     */
    public synchronized void setSubTexts(@Nullable String[] texts) {
        if (texts != null && texts.length != 0) {
            this.subTextOffsets = new int[texts.length - 1];
            StringBuilder stb = new StringBuilder();

            for(int i = 0; i < texts.length; ++i) {
                String str = texts[i];
                if (i > 0) {
                    this.subTextOffsets[i - 1] = MGOnlineContentsListItem.lengthOf(stb.toString());
                }

                stb.append(str);
            }

            this.subTextBytes = MGOnlineContentsListItem.encodeBytes(stb.toString());
        } else {
            this.subTextBytes = null;
            this.subTextOffsets = null;
        }

    }

    /**
     * Runs the caller's check under the read lock; like evaluateInt, the check must not take the
     * write lock.
     */
    public boolean checkStatus(MGOnlineContentsListItem.ContentsStatusCheckable match) {
        this.readLock.lock();

        boolean result;
        try {
            result = match.check(this);
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean hasTagGroupInfo(@NonNull SLIM_CONFIG$TagGroupType type, @NonNull String name) {
        return this.findTagGroupInfo(type, name) != null;
    }

    /**
     * Registers the observer on the renderer (an Observable), not on the item, and returns whether
     * a cover load is running so the caller knows whether to wait for a notification.
     */
    public boolean addCoverObserver(Observer observer) {
        synchronized(this.coverLock) {
            if (this.coverRenderer != null) {
                this.coverRenderer.addObserver(observer);
            }

            return this.coverLoading;
        }
    }

    /**
     * Returns the infos of the first group whose type equals the given one, or null when there are
     * no groups or none of that type; the infos array itself may also be null.
     */
    public MGOnlineContentsListItem.TagGroupInfo[] getTagGroupInfos(SLIM_CONFIG$TagGroupType type) {
        MGOnlineContentsListItem.TagGroupInfo[] infos;
        if (this.tagGroups != null) {
            for (MGOnlineContentsListItem.TagGroup tg : this.tagGroups) {
                if (tg.type == type) {
                    infos = tg.infos;
                    return infos;
                }
            }
        }

        infos = null;
        return infos;
    }

    public String getPreviewUrl() {
        return this.databaseManager.loadShelfString(this.contentsId, "PREVIEW");
    }

    public String getPid() {
        return this.databaseManager.loadShelfString(this.contentsId, "PID");
    }

    public String getParentId() {
        this.readLock.lock();

        String result;
        try {
            result = this.getParentIdString();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /**
     * Takes no lock; getParentId calls it under the read lock, and other callers must hold one of
     * the pair for a consistent read.
     */
    final String getParentIdString() {
        return this.parentIdChars == null ? "PARENT_ID_NONE" : String.valueOf(this.parentIdChars);
    }

    public boolean hasParentId() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.parentIdChars != null;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    @Nullable
    public String getTitle() {
        return this.titleChars == null ? null : String.valueOf(this.titleChars);
    }

    public String getTitleKana() {
        return this.titleKanaChars == null ? null : String.valueOf(this.titleKanaChars);
    }

    public String getStatusCode() {
        this.readLock.lock();

        String result;
        try {
            result = this.statusCodeChars == null ? null : String.valueOf(this.statusCodeChars);
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isReadable() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.readable;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public int getSortCode() {
        this.readLock.lock();

        int result;
        try {
            result = this.sortCode;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public String getCver() {
        return this.databaseManager.loadShelfString(this.contentsId, "CVER");
    }

    public String getSubName() {
        return this.subNameChars == null ? null : String.valueOf(this.subNameChars);
    }

    public String getExtra() {
        return this.extraChars == null ? null : String.valueOf(this.extraChars);
    }

    public String getShelfCode() {
        return this.shelfCodeChars == null ? null : String.valueOf(this.shelfCodeChars);
    }

    boolean isDownloadSuspended() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.downloadSuspended;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    boolean isDownloadCancelled() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.downloadCancelled;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    int getDownloadPriority() {
        this.readLock.lock();

        int result;
        try {
            result = this.downloadPriority;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isHidden() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.hidden;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to it are seen by the
     * item; a null array gives a new empty one.
     */
    @NonNull
    public String[] getTags() {
        return this.tags == null ? new String[0] : this.tags;
    }

    @NonNull
    public String[] getAuthors() {
        return this.authors == null ? new String[0] : this.authors;
    }

    public boolean isDisplayable() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.displayable;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /**
     * Count of the matching tag-group info, or 0 when there is none; the SortCode comparators sort
     * by this number.
     */
    public int getTagGroupCount(SLIM_CONFIG$TagGroupType type, String name) {
        MGOnlineContentsListItem.TagGroupInfo tagGroup = this.findTagGroupInfo(type, name);
        return tagGroup == null ? 0 : tagGroup.count;
    }

    /**
     * Purchased means the purchase flag is set and the status code is not a free one; a free item
     * with the flag set returns false. Both nested getters take the read lock again, which is
     * allowed while it is held.
     */
    @Override
    @NonNull
    public Boolean isPurchased() {
        this.readLock.lock();

        try {
            return this.isPurchaseFlag() && !this.isFreeCode();
        } finally {
            this.readLock.unlock();
        }
    }

    final void setBookmarkNumber(int bookmarkNumber) {
        this.writeLock.lock();

        try {
            this.bookmarkNumber = bookmarkNumber;
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Takes no lock; setContentsStatus and setDownloadWaiting call it while holding the write
     * lock.
     */
    final void applyContentsStatus(ContentsListStatus.ContentsStatus contentsStatus) {
        this.listStatus.setContentsStatus(contentsStatus);
        this.notifyPending = false;
    }

    public void removeCoverObserver(Observer observer) {
        if (this.coverRenderer != null) {
            this.coverRenderer.deleteObserver(observer);
        }

    }

    /**
     * Sets the flag that isCoverLoading and addCoverObserver read under the same monitor.
     */
    public void setCoverLoading(boolean loading) {
        synchronized(this.coverLock) {
            this.coverLoading = loading;
            MGOnlineContentsListItem.CoverLoadingListener listener = this.getCoverListener();
        }
    }

    public MGOnlineContentsListItem.CoverBitmapRendere getCoverRenderer() {
        synchronized(this.coverLock) {
            return this.coverRenderer;
        }
    }

    final void setDownloadProgress(int progress) {
        this.writeLock.lock();

        try {
            this.downloadProgress = progress;
        } finally {
            this.writeLock.unlock();
        }

    }

    final void setParentId(String parentId) {
        this.parentIdChars = parentId != null && !parentId.equals("PARENT_ID_NONE") ? parentId.toCharArray() : null;
    }

    /**
     * When loading turns false, the listener is called on the caller's thread while previewLock is
     * still held, so the listener should not wait for another thread that needs this item's
     * preview lock.
     */
    public void setPreviewLoading(boolean loading) {
        synchronized(this.previewLock) {
            this.previewLoading = loading;
            MGOnlineContentsListItem.PreviewLoadingListener listener = this.getPreviewListener();
            if (!loading && listener != null) {
                listener.onPreviewReady(this);
            }

        }
    }

    public MGOnlineContentsListItem.CoverLoadingListener getCoverListener() {
        synchronized(this.coverLock) {
            return this.coverListener;
        }
    }

    final void setDownloadPriority(int priority) {
        this.writeLock.lock();

        try {
            this.downloadPriority = priority;
        } finally {
            this.writeLock.unlock();
        }

    }

    final void setPurchaseFlag(boolean aPurchaseFlag) {
        this.writeLock.lock();

        try {
            this.purchaseFlag = aPurchaseFlag;
        } finally {
            this.writeLock.unlock();
        }

    }

    public MGOnlineContentsListItem.PreviewLoadingListener getPreviewListener() {
        synchronized(this.previewLock) {
            return this.previewListener;
        }
    }

    public void setDownloadAlerted(boolean flag) {
        this.writeLock.lock();

        try {
            this.downloadAlerted = flag;
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Locked wrapper around matchesStatusMask; a flags value of 0 always gives false.
     */
    public boolean matchesStatusFlags(int flags) {
        this.readLock.lock();

        boolean result;
        try {
            result = this.matchesStatusMask(flags);
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /**
     * Turns look-inside mode on, never off, and passes it to the current status object, which may
     * be shared with another item.
     */
    final void enableLookInsideMode() {
        this.lookInsideMode = true;
        this.listStatus.applyLookInsideMode(this.lookInsideMode);
    }

    public void setAvailable(boolean available) {
        this.writeLock.lock();

        try {
            this.available = available;
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * Each bit selects one status test, and the result is true when any selected test holds. The
     * bits are: 0x1 contents downloading, 0x2 download notify waiting, 0x4 download waiting, 0x8
     * look-inside downloading, 0x10 look-inside notify waiting, 0x20 not purchased, not
     * downloaded, 0x40 progressive, 0x80 purchased and downloaded, 0x100 look-inside downloaded,
     * 0x200 purchased, not downloaded. For example, 0x202 matches DOWNLOAD_NOTIFY_WAITING or
     * PURCHASED_AND_NODOWNLOADED.
     */
    boolean matchesStatusMask(int flags) {
        return (flags & 0x1) != 0 && this.isContentsDownloadingStatus()
            || (flags & 0x2) != 0 && this.isDownloadNotifyWaitingStatus()
            || (flags & 0x4) != 0 && this.isDownloadWaitingStatus()
            || (flags & 0x8) != 0 && this.isLookInsideDownloadingStatus()
            || (flags & 0x10) != 0 && this.isLookInsideDownloadNotifyWaitingStatus()
            || (flags & 0x20) != 0 && this.isNoPurchasedNoDownloadedStatus()
            || (flags & 0x40) != 0 && this.isProgressiveDownloadingStatus()
            || (flags & 0x80) != 0 && this.isPurchasedAndDownloadedStatus()
            || (flags & 0x100) != 0 && this.isLookInsideDownloadedStatus()
            || (flags & 0x200) != 0 && this.isPurchasedNoDownloadedStatus();
    }

    public void setNotifyPending(boolean notifyPending) {
        this.writeLock.lock();

        try {
            this.notifyPending = notifyPending;
        } finally {
            this.writeLock.unlock();
        }

    }

    public boolean isLookInsideMode() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.lookInsideMode;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public void setPendingRemoval(boolean pendingRemoval) {
        this.writeLock.lock();

        try {
            this.pendingRemoval = pendingRemoval;
        } finally {
            this.writeLock.unlock();
        }

    }

    public boolean isProgressiveDownloading() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isProgressiveDownloadingStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    void setDownloadSuspended(boolean suspended) {
        this.writeLock.lock();

        try {
            this.downloadSuspended = suspended;
        } finally {
            this.writeLock.unlock();
        }

    }

    public boolean isCoverLoading() {
        synchronized(this.coverLock) {
            return this.coverLoading;
        }
    }

    void setDownloadCancelled(boolean cancelled) {
        this.writeLock.lock();

        try {
            this.downloadCancelled = cancelled;
        } finally {
            this.writeLock.unlock();
        }

    }

    public boolean isPreviewLoading() {
        synchronized(this.previewLock) {
            return this.previewLoading;
        }
    }

    public void setHidden(boolean hidden) {
        this.writeLock.lock();

        try {
            this.hidden = hidden;
        } finally {
            this.writeLock.unlock();
        }

    }

    public boolean isContentsDownloading() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isContentsDownloadingStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isLookInsideDownloading() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isLookInsideDownloadingStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isLookInsideDownloaded() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isLookInsideDownloadedStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isPurchasedAndDownloaded() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isPurchasedAndDownloadedStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isLookInsideDownloadNotifyWaiting() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isLookInsideDownloadNotifyWaitingStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isDownloadNotifyWaiting() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isDownloadNotifyWaitingStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isDownloadWaiting() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isDownloadWaitingStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /**
     * True for a queued or progressive look-inside download; getContentsStatus takes the read lock
     * again inside the held one.
     */
    public boolean isLookInsideQueuedOrProgressive() {
        this.readLock.lock();

        try {
            if (this.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) {
                return true;
            }

            if (this.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING) {
                return true;
            }
        } finally {
            this.readLock.unlock();
        }

        return false;
    }

    /**
     * These button checks compare the status object's button value under the read lock; READ on
     * the sub button is checked separately by isSubReadButton.
     */
    public boolean isDownloadButton() {
        this.readLock.lock();

        try {
            return this.getButtonStatus() == ContentsListStatus.ButtonStatus.DOWNLOAD;
        } finally {
            this.readLock.unlock();
        }
    }

    public boolean isReadButton() {
        this.readLock.lock();

        try {
            return this.getButtonStatus() == ContentsListStatus.ButtonStatus.READ;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Sends the error event straight to the status object rather than through dispatchEvent, so
     * downloadFailed and notifyPending are left as they were, and then sets sort order and
     * bookmark back to 0.
     */
    public void resetDownloadError() {
        this.writeLock.lock();

        try {
            this.listStatus.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR);
            this.setSortOrder(0);
            this.setBookmarkNumber(0);
        } finally {
            this.writeLock.unlock();
        }

    }

    /**
     * The early return inside try still runs finally, so the read lock is released on both paths.
     */
    public boolean isComicOrMagazine() {
        this.readLock.lock();

        boolean result;
        try {
            MGOnlineContentsListItem.ContentsType type = this.getContentsType();
            if (type != MGOnlineContentsListItem.ContentsType.comic && type != MGOnlineContentsListItem.ContentsType.magazine) {
                return false;
            }

            result = true;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isNovelOrBunko() {
        this.readLock.lock();

        boolean result;
        try {
            MGOnlineContentsListItem.ContentsType type = this.getContentsType();
            if (type != MGOnlineContentsListItem.ContentsType.novel && type != MGOnlineContentsListItem.ContentsType.bunko) {
                return false;
            }

            result = true;
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isSubReadButton() {
        this.readLock.lock();

        try {
            return this.getSubButtonStatus() == ContentsListStatus.ButtonStatus.READ;
        } finally {
            this.readLock.unlock();
        }
    }

    public boolean isNoPurchasedNoDownloaded() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isNoPurchasedNoDownloadedStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public boolean isPurchasedNoDownloaded() {
        this.readLock.lock();

        boolean result;
        try {
            result = this.isPurchasedNoDownloadedStatus();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /*
     * State the contents managers keep on the item besides the list values: the user-dependent
     * purchase data (MGPurchaseContentsManager$16$...), the merged display values
     * (MGPurchaseContentsManager$10), the billing flags (MGPurchaseContentsManager$17/$18) and the
     * processing flags (MGContentsManager).
     */
    /** ユーザー依存リストで更新済みか */
    volatile boolean contentsUpdated = false;
    /**
     * The fields from here down are not set by either constructor; they hold their defaults until
     * the managers or copyFrom write them.
     */
    volatile long coverSize = 0;
    volatile char[] coverPath = null;
    volatile int revision = 0;
    volatile boolean skipCover = false;
    private volatile String versionString = null;
    /** 購入情報 (購入していなければ null. 定期購読でない購入は終了日時が null) */
    volatile PurchasedSubscriptionInfo purchaseInfo = null;
    /** 定期購読による配信か */
    volatile boolean rightFlag = false;
    /**
     * Read by isLocked and isPurchaseDisabled, and copied by copyFrom.
     */
    volatile boolean isLocked = false;
    volatile boolean isRental = false;
    /**
     * Plain volatile fields with no lock, written directly by other classes in the package.
     */
    volatile int statusFlags = 0;
    volatile int readingState = 0;
    volatile Date lastUpdated = null;
    volatile String extraInfo = null;
    volatile int coverFlag = 0;
    volatile int ranking = 0;
    volatile int viewCount = 0;
    volatile int rating = 0;
    volatile String sortKey = null;
    volatile String groupKey = null;
    volatile int badge = 0;
    /** tags と extra を書き換えるときのロック */
    final Object tagLock = new Object();
    /** 状態を初期化するときのロック */
    public final ReentrantLock statusLock = new ReentrantLock();
    /** 強制でない削除・更新の要求を受けたか */
    volatile boolean updateRequested = false;
    private volatile boolean billingReplied = false;
    private volatile boolean restoreRequested = false;
    private volatile int billingState = 0;
    private volatile boolean requesting = false;

    /** ダウンロードを終える前から読める (プログレッシブ) フォーマットか. seriesNumber が一覧のフォーマット番号を持つ. */
    public boolean isStreamable() {
        return MGContentsManager.isNewFormat(this.seriesNumber);
    }

    public String getSubTitle() {
        return this.subtitleChars == null ? null : String.valueOf(this.subtitleChars);
    }

    public boolean isLocked() {
        return this.isLocked;
    }

    public String getVersionString() {
        return this.versionString;
    }

    public void setVersion(String versionString) {
        this.versionString = versionString;
    }

    public void setPurchaseInfo(PurchasedSubscriptionInfo info) {
        this.purchaseInfo = info;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setExtra(String extra) {
        this.extraChars = extra != null ? extra.toCharArray() : null;
    }

    /** 描画済みの表紙 (まだ無いか回収されていれば null). 描画はしない. */
    @Nullable
    public Bitmap getCoverBitmap() {
        synchronized (this.coverLock) {
            return this.coverBitmapRef != null ? this.coverBitmapRef.get() : null;
        }
    }

    /**
     * A null bitmap clears the cache, so the next getCoverBitmap(boolean) call renders again.
     */
    public void setCoverBitmap(@Nullable Bitmap bitmap) {
        synchronized (this.coverLock) {
            this.coverBitmapRef = bitmap != null ? new WeakReference<Bitmap>(bitmap) : null;
        }
    }

    /**
     * Takes over the changeable state of another item for the same contents: purchase, parent,
     * price, availability, reading, the user-dependent data and the merged display values. The
     * list values fixed at construction stay.
     */
    public void copyFrom(MGOnlineContentsListItem src) {
        // Locks only this item's write lock and reads src's fields directly; when both items share
        // one lock pair, as copies do, that lock also covers src.
        this.writeLock.lock();
        try {
            this.purchaseFlag = src.purchaseFlag;
            this.purchaseDate = src.purchaseDate;
            this.parentIdChars = src.parentIdChars;
            this.statusCodeChars = src.statusCodeChars;
            this.sortCode = src.sortCode;
            this.available = src.available;
            this.lastReadDate = src.lastReadDate;
            this.bookmarkNumber = src.bookmarkNumber;
            this.downloadProgress = src.downloadProgress;
            this.extras = src.extras;
            this.contentsUpdated = src.contentsUpdated;
            this.coverSize = src.coverSize;
            this.coverPath = src.coverPath;
            this.revision = src.revision;
            this.skipCover = src.skipCover;
            this.versionString = src.versionString;
            this.purchaseInfo = src.purchaseInfo;
            this.rightFlag = src.rightFlag;
            this.isLocked = src.isLocked;
            this.isRental = src.isRental;
        } finally {
            this.writeLock.unlock();
        }
    }

    /** ダウンロード・購入の処理中でなく、一覧の状態を保存内容から決め直せるか */
    public boolean isStatusUpdatable() {
        // 0x5F is 0x1|0x2|0x4|0x8|0x10|0x40, so any queued, downloading, notify-waiting,
        // download-waiting or progressive state, for contents or look-inside, blocks a status
        // update, as does an update or delete in progress.
        return !this.matchesStatusFlags(0x5F) && !this.isUpdating() && !this.isDeleting();
    }

    /** 中断された処理の印 (更新中・削除中・取消中・要求済み) が残っているか */
    public boolean needsReset() {
        // updateRequested counts here but is not read by isStatusUpdatable.
        return this.isUpdating() || this.isDeleting() || this.isCancelling() || this.updateRequested;
    }

    /** 処理中の印と受信の数を消す */
    public void reset() {
        // Clears the flags and counts one at a time without a lock, so another thread may see a
        // partly reset state while this runs.
        this.setUpdating(false);
        this.setDeleting(false);
        this.setCancelling(false);
        this.updateRequested = false;
        this.setDownloadedCount(0);
        this.setPendingCount(0);
        this.setRetryCount(0);
    }

    public boolean isProcessing() {
        return this.isUpdating() || this.updateRequested;
    }

    /**
     * Sets and clears updating and updateRequested together, so isProcessing follows the last
     * value passed in.
     */
    public void setProcessing(boolean processing) {
        this.setUpdating(processing);
        this.updateRequested = processing;
    }

    /** 定期購読の期限が切れているか (購入情報が無いか、終了日時の無い購入なら false) */
    public boolean isExpired() {
        // Only an info with an end date can expire; the check against the current time is done by
        // MGPurchaseContentsManager.isExpired.
        PurchasedSubscriptionInfo info = this.purchaseInfo;
        return info != null && info.endDate != null && MGPurchaseContentsManager.isExpired(info.endDate);
    }

    public boolean hasPurchaseAuthority() {
        // Boolean.TRUE.equals turns the boxed result into a plain boolean and treats null as
        // false.
        return Boolean.TRUE.equals(this.isPurchased());
    }

    /** 期限内の定期購読で読めるか */
    public boolean hasRentalAuthority() {
        // True for an info with an end date that isExpired does not report as expired.
        return this.purchaseInfo != null && this.purchaseInfo.endDate != null && !this.isExpired();
    }

    /** 立ち読みで読めるか */
    public boolean hasTrialAuthority() {
        return this.isLookInsideMode();
    }

    /** 立ち読みでない本体の項目か */
    public boolean isContentsItem() {
        return !this.isLookInsideMode();
    }

    /** 未購入で配信中 (購入できる) か */
    public boolean isPurchasable() {
        return !Boolean.TRUE.equals(this.isPurchased()) && this.isAvailable();
    }

    public boolean isRequesting() {
        return this.requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public boolean isBillingAlreadyReplied() {
        return this.billingReplied;
    }

    public void setBillingReplied(boolean replied) {
        this.billingReplied = replied;
    }

    public boolean isRestoreRequested() {
        return this.restoreRequested;
    }

    public void setRestoreRequested(boolean requested) {
        this.restoreRequested = requested;
    }

    public int getBillingState() {
        return this.billingState;
    }

    public void setBillingState(int state) {
        this.billingState = state;
    }

    /** 購入が成立しなかった: 課金の印を消し、一覧の状態をダウンロード失敗と同じく元に戻す */
    public void cancelPurchasing() {
        // Goes through dispatchEvent, so after this call isFailed reports true and any pending
        // notification stays set.
        this.billingReplied = false;
        this.restoreRequested = false;
        this.billingState = 0;
        this.setRequesting(false);
        this.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR);
    }

    /** 購入状態 (購入フラグ・購入日・価格・通貨・親 ID・定期購読による配信) をデータベースに書く */
    public void updateDatabase() {
        // Reads every value first, each under its own read lock, so the transaction body uses one
        // snapshot. The transaction is marked successful only when updatePurchaseStatus reports
        // success; the eighth argument is always false here.
        final boolean purchased = this.isPurchaseFlag();
        final Date date = this.getPurchaseDate();
        final int currency = this.getSortCode();
        final String price = this.getStatusCode();
        final String parentId = this.getParentId();
        final boolean byRight = this.rightFlag;
        final MGDatabaseManager manager = this.databaseManager;
        manager.runInTransaction(db -> {
            if (manager.updatePurchaseStatus(db, contentsId, purchased, date, currency, price, parentId, false, byRight)) {
                db.setTransactionSuccessful();
                return 1;
            }
            return 0;
        });
    }

    /*
     * ストア・ビューア・書棚の画面が項目に持たせる表示と操作の状態.
     */
    /** 最後に受けたイベントがダウンロードエラーだったか (dispatchEvent が次のイベントで下ろす) */
    private volatile boolean downloadFailed = false;
    /** 簡易アプリで開いているか */
    private volatile boolean usingSmallApp = false;
    /** ビューアで開く対象に選ばれているか */
    private volatile boolean viewerTarget = false;
    /** ダウンロードの前に確認を出すか */
    private volatile boolean confirmDownload = false;
    /** 定額キャンペーンの案内をまだ出すか (出したら下ろす) */
    private volatile boolean flateRateCampaignNotice = true;
    /**
     * 無料でなければ次のコンテンツとして出さない印. 一覧のデータには無いので既定は false.
     */
    public volatile boolean requiresFree = false;

    /** 内容の種別名 (content_type の名前) を種別の番号にする. 知らない名前は none の番号 */
    public static int getContentsKind(String name) {
        // Gives the enum position, so reordering ContentsType changes these numbers; for example
        // "comic" gives 5 and an unknown name gives 0 (none).
        return parseContentsType(name).ordinal();
    }

    /** 本棚に置いた日 (SHELF_CONTENT_INFO の DOWNLOAD_DATE, 無ければ 1970-01-01). データベースが無ければ null */
    @Nullable
    public Date getDownloadDate() {
        MGDatabaseManager manager = this.databaseManager;
        return manager == null ? null : manager.loadShelfTimestamp(this.contentsId, "DOWNLOAD_DATE");
    }

    /** 購入済みでまだダウンロードしていない (一括ダウンロードの対象) か */
    public boolean isDownloadTarget() {
        // 0x200 is the PURCHASED_AND_NODOWNLOADED bit of matchesStatusMask.
        return this.matchesStatusFlags(0x200);
    }

    /** 無料で未購入・未ダウンロード (一括ダウンロードで追加して落とせる) か */
    public boolean isExtraDownloadTarget() {
        // 0x20 is the NOPURCHASED_NODOWNLOADED bit, combined with a status code starting with '0'.
        return this.isFreeCode() && this.matchesStatusFlags(0x20);
    }

    /** 次に読むコンテンツとしてすぐダウンロードできるか */
    public boolean isDownloadReady() {
        return this.isDownloadTarget() || this.isExtraDownloadTarget();
    }

    /** 本棚に出さない (隠しコンテンツか非表示) か */
    public boolean isExcludedFromShelf() {
        return this.hiddenContent || this.isHidden();
    }

    /** 一覧の詳細に出す一行: 著者と、あればシリーズを " / " でつなぐ */
    public String getInfoText() {
        // For sub name "A" and serial "S1/S2", the result is "A / S1/S2"; with no serial it is the
        // sub name, which may be null, and with no sub name it is the serial alone.
        String author = this.getSubName();
        String serial = this.getSerialText();
        if (serial == null || serial.length() == 0) {
            return author;
        }
        return author == null || author.length() == 0 ? serial : author + " / " + serial;
    }

    public int getBadgeType() {
        return this.badge;
    }

    /** 自動で要求を出し直している (リトライ回数が 1 以上) か */
    public boolean isAutoRetry() {
        return this.getRetryCount() > 0;
    }

    /** true でダウンロード待ちにする. false でダウンロード待ちを取り消し、状態を保存内容から決め直す */
    public void setDownloadWaiting(boolean waiting) {
        // Setting goes through applyContentsStatus and so also clears notifyPending; clearing
        // recomputes the status only when the item is still in DOWNLOAD_WAITING, so another state
        // reached in the meantime is kept.
        this.writeLock.lock();
        try {
            if (waiting) {
                this.applyContentsStatus(ContentsListStatus.ContentsStatus.DOWNLOAD_WAITING);
            } else if (this.isDownloadWaitingStatus()) {
                this.listStatus.updateStatus();
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    /** まだ案内していない定額 (自動更新の定期購読) キャンペーンがあるか */
    public boolean checkFlateRateCampaign() {
        // The notice flag starts true and is changed only by noticeFlateRateCampaign.
        return this.flateRateCampaignNotice && this.isAutoRenewable();
    }

    public void noticeFlateRateCampaign(boolean notice) {
        this.flateRateCampaignNotice = notice;
    }

    /** 一覧を更新するダウンロード済みの大きさ: 全体の大きさ (まだ分からなければ 0) */
    public int getDownloadThreshold() {
        return this.getTotalSize();
    }

    public boolean isUsingSmallApp() {
        return this.usingSmallApp;
    }

    public void setUsingSmallApp(boolean usingSmallApp) {
        this.usingSmallApp = usingSmallApp;
    }

    /** 購入済みでダウンロードしてあり、一覧の版 (CVER) が手元の版より新しいか */
    public boolean needsRedownload() {
        String local = this.getVersionString();
        String latest = this.getCver();
        // Needs a purchased-and-downloaded status and both version texts; the order of the two
        // versions is decided by MGContentsManager.isVersionOlder.
        return this.isPurchasedAndDownloaded() && local != null && latest != null
                && MGContentsManager.isVersionOlder(local, latest);
    }

    /** 最後に受けたイベントがダウンロードエラーだったか */
    public boolean isFailed() {
        return this.downloadFailed;
    }

    public boolean isDownloadFailed() {
        return this.isFailed();
    }

    /** エラーの印を下ろし、状態を保存内容から決め直す */
    public void resetStatus() {
        // Clears the error mark before recomputing, under one write-lock hold.
        this.writeLock.lock();
        try {
            this.downloadFailed = false;
            this.listStatus.updateStatus();
        } finally {
            this.writeLock.unlock();
        }
    }

    /** 進捗表示から戻す: 進捗を 0 にし、状態を保存内容から決め直す */
    public void cancelProgress() {
        this.writeLock.lock();
        try {
            this.downloadProgress = 0;
            this.listStatus.updateStatus();
        } finally {
            this.writeLock.unlock();
        }
    }

    public void setConfirmDownload(boolean confirmDownload) {
        this.confirmDownload = confirmDownload;
    }

    public void setViewerTarget(boolean viewerTarget) {
        this.viewerTarget = viewerTarget;
    }

    /** ビューアを開いた: ビューアの対象の印を下ろし、最後に読んだ日を今にする */
    public void notifyViewerStarted() {
        // setLastReadDate takes the write lock again, which the reentrant lock allows while it is
        // held.
        this.writeLock.lock();
        try {
            this.viewerTarget = false;
            this.setLastReadDate(new Date());
        } finally {
            this.writeLock.unlock();
        }
    }

    /** 価格を出さない (価格が無い) か */
    public boolean isPriceHidden() {
        // An empty status code counts the same as null.
        String price = this.getStatusCode();
        return price == null || price.length() == 0;
    }

    /** 売っていない (価格が無い) か */
    public boolean isNotForSale() {
        return this.isPriceHidden();
    }

    /** 配信が止まっているか */
    public boolean isSaleStopped() {
        return !this.isAvailable();
    }

    /** 購入ボタンを使えない (配信停止かロック中) か */
    public boolean isPurchaseDisabled() {
        return !this.isAvailable() || this.isLocked();
    }

    /** ファイルの受信や展開がまだ続いているか */
    public boolean isDownloadRunning() {
        return this.isUpdating() || this.getPendingCount() > 0;
    }

    /** ダウンロードが中断か取り消しで止まっているか */
    public boolean isStopped() {
        return this.isDownloadSuspended() || this.isDownloadCancelled();
    }

    public boolean isDownloadPaused() {
        return this.isDownloadSuspended();
    }

    /** 受信したファイルを展開している (更新中) か */
    public boolean isInstalling() {
        return this.isUpdating();
    }

    /** 項目だけが持つタグ (PDF の設定など) を、種別の名前で extras に置く */
    public void setTag(SLIM_CONFIG$TagGroupType type, String value) {
        // The key is the enum constant's name, so a second value for the same type replaces the
        // first; getExtras creates the Bundle if needed.
        this.getExtras().putString(type.name(), value);
    }

    public enum AutoRenewable {
        NONE,
        MONTH,
        YEAR;

    }

    /**
     * Passed to the renderer, which reads the item and leaves the drawn bitmap in the bitmap field
     * for getCoverBitmap(boolean).
     */
    public static class BitmapInfo {
        public MGOnlineContentsListItem item = null;
        public Bitmap bitmap = null;

        BitmapInfo(MGOnlineContentsListItem item) {
            this.item = item;
        }
    }

    /**
     * Observable, so cover observers attach to the renderer; renderCover returns whether the
     * bitmap it produced should be cached.
     */
    public abstract static class CoverBitmapRendere extends Observable {
        public abstract void notifyCoverChanged(String cid);

        public abstract boolean renderCover(MGOnlineContentsListItem.BitmapInfo info, boolean displayed);
    }

    /**
     * Callbacks run by checkStatus and evaluateInt while the item's read lock is held.
     */
    public interface ContentsStatusCheckable {
        boolean check(MGOnlineContentsListItem item);
    }

    public interface ContentsStatusCheckableRetInt {
        int evaluate(MGOnlineContentsListItem item);
    }

    public enum ContentsType {
        none,
        wallpaper,
        video,
        sound,
        novel,
        comic,
        bunko,
        magazine,
        bulk_buying;

        private ContentsType() {
        }

        /**
         * Lower-cases before valueOf, so mixed-case names match; an unknown name throws
         * IllegalArgumentException, which parseContentsType catches.
         */
        public static MGOnlineContentsListItem.ContentsType fromName(@Nullable String name) {
            return name != null ? MGOnlineContentsListItem.ContentsType.valueOf(name.toLowerCase()) : MGOnlineContentsListItem.ContentsType.none;
        }
    }

    public interface CoverLoadingListener {
    }

    public interface PreviewLoadingListener {
        void onPreviewReady(MGOnlineContentsListItem item);
    }

    /**
     * Higher tag count first, then oldest publish date, then title.
     */
    public static final class SortCodeAndADateAndTitleComparator implements Comparator<MGOnlineContentsListItem> {
        private final MGOnlineContentsListItem.SortCodeAndADateComparator dateComparator;

        public SortCodeAndADateAndTitleComparator(SLIM_CONFIG$TagGroupType tagGroupType, String tagName) {
            this.dateComparator = new MGOnlineContentsListItem.SortCodeAndADateComparator(tagGroupType, tagName);
        }

        public final int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result = this.dateComparator.compareItems(lhs, rhs);
            if (result == 0) {
                result = MGOnlineContentsListItem.TITLE_COMPARATOR.compare(lhs, rhs);
            }

            return result;
        }
    }

    /**
     * Higher tag count first, then oldest publish date (null dates last).
     */
    public static final class SortCodeAndADateComparator implements Comparator<MGOnlineContentsListItem> {
        private final MGOnlineContentsListItem.SortCodeComparator sortCodeComparator;

        public SortCodeAndADateComparator(SLIM_CONFIG$TagGroupType tagGroupType, String tagName) {
            this.sortCodeComparator = new MGOnlineContentsListItem.SortCodeComparator(tagGroupType, tagName);
        }

        public final int compareItems(MGOnlineContentsListItem obj1, MGOnlineContentsListItem obj2) {
            int result = this.sortCodeComparator.compareItems(obj1, obj2);
            if (result == 0) {
                result = MGOnlineContentsListItem.PUBLISH_DATE_ASC_COMPARATOR.compare(obj1, obj2);
            }

            return result;
        }

        public final int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            return this.compareItems(lhs, rhs);
        }
    }

    /**
     * Higher tag count first, then newest publish date, then title.
     */
    public static final class SortCodeAndDateAndTitleComparator implements Comparator<MGOnlineContentsListItem> {
        private final MGOnlineContentsListItem.SortCodeAndDateComparator sortCodeAndDateComparator;

        public SortCodeAndDateAndTitleComparator(SLIM_CONFIG$TagGroupType tagGroupType, String tagName) {
            this.sortCodeAndDateComparator = new MGOnlineContentsListItem.SortCodeAndDateComparator(tagGroupType, tagName);
        }

        public final int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result = this.sortCodeAndDateComparator.compareItems(lhs, rhs);
            if (result == 0) {
                result = MGOnlineContentsListItem.TITLE_COMPARATOR.compare(lhs, rhs);
            }

            return result;
        }
    }

    /**
     * Higher tag count first, then newest publish date (null dates last).
     */
    public static final class SortCodeAndDateComparator implements Comparator<MGOnlineContentsListItem> {
        private final MGOnlineContentsListItem.SortCodeComparator sortCodeComparator;

        public SortCodeAndDateComparator(SLIM_CONFIG$TagGroupType tagGroupType, String tagName) {
            this.sortCodeComparator = new MGOnlineContentsListItem.SortCodeComparator(tagGroupType, tagName);
        }

        public final int compareItems(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result = this.sortCodeComparator.compareItems(lhs, rhs);
            if (result == 0) {
                result = MGOnlineContentsListItem.PUBLISH_DATE_DESC_COMPARATOR.compare(lhs, rhs);
            }

            return result;
        }

        public final int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            return this.compareItems(lhs, rhs);
        }
    }

    /**
     * Higher tag count first, then title.
     */
    public static final class SortCodeAndTitleComparator implements Comparator<MGOnlineContentsListItem> {
        private final MGOnlineContentsListItem.SortCodeComparator sortCodeComparator;

        public SortCodeAndTitleComparator(SLIM_CONFIG$TagGroupType tagGroupType, String tagName) {
            this.sortCodeComparator = new MGOnlineContentsListItem.SortCodeComparator(tagGroupType, tagName);
        }

        public final int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            int result = this.sortCodeComparator.compareItems(lhs, rhs);
            if (result == 0) {
                result = MGOnlineContentsListItem.TITLE_COMPARATOR.compare(lhs, rhs);
            }

            return result;
        }
    }

    /**
     * Orders by the count of the named tag-group info, larger first; an item without that info
     * counts as 0. For counts 5 and 3, compareItems returns -1, so the item with 5 comes first.
     */
    public static final class SortCodeComparator implements Comparator<MGOnlineContentsListItem> {
        private final SLIM_CONFIG$TagGroupType tagGroupType;
        private final String tagName;

        public SortCodeComparator(@NonNull SLIM_CONFIG$TagGroupType tagGroupType, @NonNull String tagName) {
            this.tagGroupType = tagGroupType;
            this.tagName = tagName;
        }

        public final int compareItems(@NonNull MGOnlineContentsListItem obj1, @NonNull MGOnlineContentsListItem obj2) {
            int code1 = obj1.getTagGroupCount(this.tagGroupType, this.tagName);
            int code2 = obj2.getTagGroupCount(this.tagGroupType, this.tagName);
            return code1 == code2 ? 0 : (code1 < code2 ? 1 : -1);
        }

        @Override
        public final int compare(MGOnlineContentsListItem lhs, MGOnlineContentsListItem rhs) {
            return this.compareItems(lhs, rhs);
        }
    }

    /**
     * One group of tag infos of a single type; a null list leaves infos null, which the lookups
     * above test for.
     */
    public static class TagGroup {
        public final SLIM_CONFIG$TagGroupType type;
        public final MGOnlineContentsListItem.TagGroupInfo[] infos;

        TagGroup(SLIM_CONFIG$TagGroupType type, ArrayList<MGOnlineContentsListItem.TagGroupInfo> groupInfos) {
            this.type = type;
            this.infos = groupInfos != null ? groupInfos.toArray(new MGOnlineContentsListItem.TagGroupInfo[0]) : null;
        }
    }

    /**
     * A tag name with a count; findTagGroupInfo matches on name, and getTagGroupCount returns the
     * count for sorting.
     */
    public static class TagGroupInfo {
        public final String name;
        public final int count;

        TagGroupInfo(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }
}
