/*
 * Keeps the app's contents on disk and in memory in step. A static online-item cache, guarded by
 * one fair read-write lock, is shared by all instances. Each instance also holds a map of
 * downloaded contents, guarded by its own lock, and the state of the content being viewed: info,
 * page, link history and tag. Static helpers read each content's "license" file, decrypt it
 * natively with the user key, parse it with Gson and check the files it lists against storage;
 * files that must be fetched again are collected in the license's pendingFiles. Info JSON files
 * become ContentsInfo records that are saved to the database and used to build page and image
 * paths. setManagers must run before any method that uses the database, file or task manager, and
 * observers hear of status changes through Observable.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.util.EpubFileListComparator;
import com.talbeza.android.sh_bleach.util.ContentPermissionUtil;
import com.talbeza.android.sh_bleach.util.CoverRenderer;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.magazine.MGLinkHistory;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Observable so notifyStatusChanged and notifyContentsListReceived can push
 * ObserverNotificationInfo objects to every registered observer; the static members below are
 * shared by all instances.
 */
public class MGContentsManager extends Observable {
    /**
     * Fixed once at class load from the running platform's API level: 100 on Ice Cream Sandwich or
     * later, 20 on older releases.
     */
    static int cacheSizeLimit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 100 : 20;
    /**
     * Guards onlineContentsCache and cachedOnlineContentsList. Lookups such as getOnlineItem take
     * the read view; clearOnlineCache, restoreOnlineCache and updateDate take the write view.
     */
    protected static final ReentrantReadWriteLock globalLock;
    protected static final ReentrantReadWriteLock.ReadLock globalReadLock;
    protected static final ReentrantReadWriteLock.WriteLock globalWriteLock;
    protected static final OnlineContentsItemCache onlineContentsCache;
    /**
     * Unmodifiable snapshot of the cache values, built lazily by getOnlineItemList and set back to
     * null by clearOnlineCache so that the next read rebuilds it.
     */
    protected static volatile List<MGOnlineContentsListItem> cachedOnlineContentsList;

    /**
     * GSON用の静的final変数.<br>
     * 使いまわすことで生成回数を抑える.
     */
    private static final Type contentsListType;

    /**
     * Built in setManagers from this manager, the database manager, the shared cache, both global
     * lock views and the cover renderer, so it is null before that call.
     */
    volatile ContentsV1Tool contentsV1Tool;
    /**
     * Like fileManager and coverRenderer, stays null until setManagers runs; any method that
     * dereferences it earlier throws NullPointerException.
     */
    MGDatabaseManager databaseManager;
    public MGFileManager fileManager;
    CoverRenderer coverRenderer;

    /**
     * Fair lock for downloadedContentsMap. getDownloadedItem, hasDownloadedContents,
     * runOnDownloadedList and removeMissingDownloads read under it; reloadDownloadedContents and
     * removeContents write under it.
     */
    protected final ReentrantReadWriteLock listLock = new ReentrantReadWriteLock(true);
    protected final ReentrantReadWriteLock.ReadLock listReadLock = this.listLock.readLock();
    protected final ReentrantReadWriteLock.WriteLock listWriteLock = this.listLock.writeLock();
    /**
     * Keyed by content id and refilled from the database by reloadDownloadedContents; an entry
     * here is what setItemStatus treats as downloaded.
     */
    protected volatile Map<String, MGDownloadedContentsListItem> downloadedContentsMap = new HashMap();
    /**
     * Info for the content being viewed, set by setContentsInfo or loadContentsInfo. While it is
     * null, the path getters return null, the page getters return -1, and getFileSuffixNum,
     * getReversedPage and getFilePageNumber throw IllegalStateException.
     */
    private volatile ContentsInfo currentContentsInfo = null;
    protected String currentTag = null;
    /**
     * currentContentId, currentPage, totalPages and pageDirection are set together by
     * setCurrentPage and reset to null, -1, -1 and 0 by resetPageState; getPagePath returns null
     * while any of them is still unset.
     */
    protected volatile String currentContentId = null;
    protected volatile int currentPage = -1;
    protected volatile int totalPages = -1;
    protected volatile int pageDirection = 0;
    /**
     * Stack of page and link entries used for back navigation; clearHistoryAndList sets it to
     * null, after which addLinkHistory and pushLinkHistory return -1 until clearLinkHistory makes
     * a new list.
     */
    protected ArrayList<MGLinkHistory> linkHistory = new ArrayList();
    protected ArrayList<ContentsInfo> contentsInfoList = new ArrayList();
    final Object lastUpdateLock = new Object();
    String selectedContentId = null;
    private final Object contentsLock = new Object();
    protected String lastOpenedId = null;
    protected final String checkoutsDirectory = SLIM.getPath("checkouts/pnew2");
    /**
     * Static, so removeContentsDirectory calls are serialized across every instance, not just
     * within one manager.
     */
    private static final Object directoryLock = new Object();
    protected Context context;
    protected String userKey;
    private MGTaskManager taskManager;
    private volatile int refreshCount = 0;
    /**
     * Backs internString: the first String seen for a value is returned for every later equal
     * value, so tag names read repeatedly share one instance.
     */
    private final Map<String, String> internedStrings = new HashMap();
    /**
     * Attached to each item that goes through setItemStatus, so status changes on those items
     * report back to this manager.
     */
    private final MGContentsManager$OnContentsStatusChangedListener contentsStatusListener = new MGContentsManager$9(this);

    /**
     * The user key's bytes are the key handed to nativeDecryptLicense by loadLicense,
     * readContentFormat and the look-inside loaders; setManagers must still be called before the
     * manager is used.
     */
    public MGContentsManager(Context context, String userKey) {
        this.context = context;
        this.userKey = userKey;
    }

    /**
     * Answers one of three questions about the look-inside range: pageType 0 asks for the page
     * count, 1 for the first page and 2 for the last page. It returns -1 when the bounds are not
     * loaded yet or the type is unknown.
     */
    private static int getLookInsidePage(ContentsInfo contentsInfo, int pageType) {
        int ret = -1;
        // A bound of -1 means loadLookInsideInfoIfNecessary has not filled this info yet, so
        // nothing is computed and -1 is returned.
        if (contentsInfo.lookInsideFirstPage != -1 && contentsInfo.lookInsideLastPage != -1) {
            // A bound of -2 is set for a license whose permission type is none; the whole content
            // is then reported, with the count and the last page both equal to numberOfPages and
            // the first page 1.
            if (contentsInfo.lookInsideFirstPage == -2 || contentsInfo.lookInsideLastPage == -2) {
                switch (pageType) {
                    case 0:
                    case 2:
                        ret = contentsInfo.numberOfPages;
                        break;
                    case 1:
                        ret = 1;
                        break;
                    default:
                        Log.w("PUBLIS", "MGContentsManager:getDummyPageNumOnNoPermissionTypeLookInside requestType is invalid");
                }
            } else {
                switch (pageType) {
                    case 0:
                        // The range is inclusive: a look-inside range of pages 3 to 10 gives 10 -
                        // 3 + 1 = 8 pages.
                        ret = contentsInfo.lookInsideLastPage - contentsInfo.lookInsideFirstPage + 1;
                        break;
                    case 1:
                        ret = contentsInfo.lookInsideFirstPage;
                        break;
                    case 2:
                        ret = contentsInfo.lookInsideLastPage;
                        break;
                    default:
                        Log.e("PUBLIS", "MGContentsManager:getLookInsidePage requestType is invalid");
                }
            }
        } else {
            Log.e("PUBLIS", "MGContentsManager:getLookInsidePage lookinside info is uninitialized");
        }

        return ret;
    }

    /**
     * Runs the runner on the snapshot list while holding the global read lock and returns its
     * result. A runner that tries to take globalWriteLock on the same thread would block forever,
     * because a read lock cannot be upgraded to a write lock.
     */
    public static int runOnContentsList(MGContentsManager$ContentsListOperationRunner runner) {
        globalReadLock.lock();

        int result;
        try {
            result = runner.runOnList(getOnlineItemList());
        } finally {
            globalReadLock.unlock();
        }

        return result;
    }

    /**
     * Read under the license's monitor because the verify methods update downloadedCount while
     * holding it. The value is -1 after resetLicenseState and until updateLicenseDownloadCount
     * recounts.
     */
    public static int getLicenseDownloadedCount(MGContentsManager$MGLicense license) {
        synchronized(license) {
            return license.downloadedCount;
        }
    }

    /**
     * Reads "<id>/license", decrypts it with the user key and parses it; null comes back when
     * parsing fails. NONE keeps the file order, SORT_MINIMAL passes true to the comparator, and
     * any other mode passes false.
     */
    private static MGContentsManager$MGLicense loadLicenseSorted(String id, String userKey, MGContentsManager$LoadLicenseSortMode sort) {
        byte[] encryptedData = readLicenseFile(id);
        byte[] data = nativeDecryptLicense(encryptedData, userKey.getBytes());
        MGContentsManager$MGLicense license = parseLicense(data);
        if(license != null && sort != MGContentsManager$LoadLicenseSortMode.NONE) {
            boolean isBrowsing = sort == MGContentsManager$LoadLicenseSortMode.SORT_MINIMAL;
            // Types 6, 9, 11 and 12, the EPUB layouts in formatToName, are sorted by
            // EpubFileListComparator; every other type is rearranged by the passes below.
            switch(license.type) {
            case 6:
            case 9:
            case 11:
            case 12:
                Collections.sort((List<MGContentsManager$MGDLFileItem>) license.downloadedFiles, new EpubFileListComparator(isBrowsing));
                break;
            default:
                List fileList = license.downloadedFiles;
                int index = 0;

                // Only the first info json entry is moved to the front, because the break ends the
                // scan after one move. The test is a substring match, so the aozora and wallpaper
                // variants count too.
                while(index < fileList.size()) {
                    MGContentsManager$MGDLFileItem fileItem = (MGContentsManager$MGDLFileItem) fileList.get(index);
                    if(isInfoJson(fileItem.path)) {
                        fileList.remove(fileItem);
                        fileList.add(0, fileItem);
                        break;
                    }

                    ++index;
                }

                // Every loading image is dropped. The index is stepped back after each removal so
                // the entry that shifts into the freed slot is checked as well.
                for(index = 0; index < fileList.size(); ++index) {
                    MGContentsManager$MGDLFileItem fileItem = (MGContentsManager$MGDLFileItem) fileList.get(index);
                    if(isLoadingImage(fileItem.path)) {
                        fileList.remove(fileItem);
                        --index;
                    }
                }

                // Each dummy image is moved to the front, so the dummies end up ahead of the info
                // json in reverse order. For example, [a, info, dummy1, layer1, dummy2] becomes
                // [dummy2, dummy1, info, a, layer1].
                for(index = 0; index < fileList.size(); ++index) {
                    MGContentsManager$MGDLFileItem fileItem = (MGContentsManager$MGDLFileItem) fileList.get(index);
                    if(isDummyImage(fileItem.path)) {
                        fileList.remove(fileItem);
                        fileList.add(0, fileItem);
                    }
                }

                // The layer pass runs last, so layer images lead the list. Continuing the example,
                // [dummy2, dummy1, info, a, layer1] becomes [layer1, dummy2, dummy1, info, a].
                for(index = 0; index < fileList.size(); ++index) {
                    MGContentsManager$MGDLFileItem fileItem = (MGContentsManager$MGDLFileItem) fileList.get(index);
                    if(isLayerImage(fileItem.path)) {
                        fileList.remove(fileItem);
                        fileList.add(0, fileItem);
                    }
                }
            }
        }

        return license;
    }

    /**
     * Zero-pads the number to at least three digits, then joins the groups with dots: 120 gives
     * "1.2.0", 5 gives "005" and so "0.0.5", and 1234 gives "12.3.4". A negative number such as -5
     * prints as "-05", which the default pattern does not match, so null is returned.
     */
    public static String formatVersionString(int version, Pattern versionPattern) {
        if(versionPattern == null) {
            versionPattern = Pattern.compile("^(\\d+)(\\d)(\\d)$");
        }

        Matcher matcher = versionPattern.matcher(String.format("%03d", new Object[]{Integer.valueOf(version)}));
        String ret = null;
        // A custom pattern must have at least three groups; only groups 1 to 3 are used.
        if(matcher.matches() && matcher.groupCount() >= 3) {
            StringBuilder builder = new StringBuilder(matcher.group(1));

            for(int n = 2; n < 4; ++n) {
                builder.append('.');
                builder.append(matcher.group(n));
            }

            ret = builder.toString();
        }

        return ret;
    }

    /**
     * Builds "<contentId>/<fileName>" and leaves resolution to MGFileManager.resolveStoragePath,
     * passing on whether missing directories are created; a null info gives null.
     */
    private static String getContentsFilePath(ContentsInfo contentsInfo, String fileName, boolean makesDirectory) {
        if(contentsInfo == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder(contentsInfo.contentId);
            builder.append(File.separatorChar);
            builder.append(fileName);
            return MGFileManager.resolveStoragePath(builder.toString(), makesDirectory);
        }
    }

    /**
     * Plain concatenation with no separator added; callers pass suffixes such as imageSuffix as
     * path2.
     */
    public static String concatPath(String path1, String path2) {
        StringBuilder strb = new StringBuilder(path1);
        strb.append(path2);
        return strb.toString();
    }

    /**
     * Null when no info json could be read, when it fails to parse, or when it lists no issues.
     */
    public static ArrayList<ContentsInfo> loadContentsInfoList(String id) {
        byte[] infoJsonData = readInfoJson(id);
        ArrayList result;
        if(infoJsonData == null) {
            result = null;
        } else {
            result = parseContentsInfoJson(infoJsonData);
        }

        return result;
    }

    /**
     * Only the first element of the root array is used. Its version and last_update are copied
     * into every ContentsInfo built from its "issues" array. Any JSON error, such as a missing
     * content_id, content_version or content_name, makes the whole result null rather than
     * skipping one entry.
     */
    private static ArrayList<ContentsInfo> parseContentsInfoJson(byte[] infoJsonData) {
        ArrayList result;
        if(infoJsonData == null) {
            result = null;
        } else {
            result = new ArrayList();

            try {
                // The bytes are decoded with the platform's default charset.
                String jsonString = new String(infoJsonData);
                JSONArray rootArray = new JSONArray(jsonString);
                if(rootArray.length() > 0) {
                    JSONObject rootObject = rootArray.getJSONObject(0);
                    String version = rootObject.getString("version");
                    String lastUpate = rootObject.getString("last_update");
                    JSONArray contentsInfoArray = rootObject.getJSONArray("issues");

                    for(int i = 0; i < contentsInfoArray.length(); ++i) {
                        JSONObject contentsInfoObject = contentsInfoArray.getJSONObject(i);
                        String contentId = contentsInfoObject.getString("content_id");
                        String contentVersion = contentsInfoObject.getString("content_version");
                        String contentName = contentsInfoObject.getString("content_name");
                        String contentDescription;
                        // Optional keys fall back to defaults. Descriptions and image and text
                        // suffixes become "", the cover, image prefix and text prefix become the
                        // four-letter text "null" rather than a null reference, and the JSON
                        // suffix becomes ".enc".
                        if(contentsInfoObject.has("content_description")) {
                            contentDescription = contentsInfoObject.getString("content_description");
                        } else {
                            contentDescription = "";
                        }

                        boolean isMultiLanguage = false;
                        ArrayList<String> multiLanguages = null;
                        JSONArray multiLanguageArray;
                        // isMultiLanguage is true only for a non-empty array, whose entries each
                        // give their "language" value.
                        if(contentsInfoObject.has("multi_language")) {
                            multiLanguageArray = contentsInfoObject.getJSONArray("multi_language");
                            if(multiLanguageArray.length() > 0) {
                                isMultiLanguage = true;
                                multiLanguages = new ArrayList();

                                for(int languageIndex = 0; languageIndex < multiLanguageArray.length(); ++languageIndex) {
                                    multiLanguages.add(multiLanguageArray.getJSONObject(languageIndex).getString("language"));
                                }
                            }
                        }

                        boolean isDailyPage = false;
                        ArrayList<Integer> dailyPages = null;
                        // The value is a list of pages and ranges; the regex admits only digits,
                        // commas and hyphens. "1,3,5-7" gives [1, 3, 5, 6, 7], and "9-7" is
                        // swapped into 7, 8, 9.
                        if(contentsInfoObject.has("daily_page")) {
                            String dailyPageString = contentsInfoObject.getString("daily_page");
                            if(dailyPageString.matches("[0-9,-]+")) {
                                dailyPages = new ArrayList();
                                String[] dailyPageTokens = dailyPageString.split(",");

                                for(int tokenIndex = 0; tokenIndex < dailyPageTokens.length; ++tokenIndex) {
                                    // A token such as "5-" splits into one part and is skipped. An
                                    // empty token, as in "1,,2", or a leading hyphen, as in "-5",
                                    // reaches Integer.valueOf with "" and throws, which empties
                                    // the whole parse.
                                    if(-1 == dailyPageTokens[tokenIndex].indexOf("-")) {
                                        dailyPages.add(Integer.valueOf(dailyPageTokens[tokenIndex]));
                                    } else {
                                        String[] rangeBounds = dailyPageTokens[tokenIndex].split("-");
                                        if(2 == rangeBounds.length) {
                                            int rangeStart = Integer.valueOf(rangeBounds[0]);
                                            int rangeEnd = Integer.valueOf(rangeBounds[1]);
                                            if(rangeEnd < rangeStart) {
                                                int swap = rangeStart;
                                                rangeStart = rangeEnd;
                                                rangeEnd = swap;
                                            }

                                            for(int page = rangeStart; page <= rangeEnd; ++page) {
                                                dailyPages.add(Integer.valueOf(page));
                                            }
                                        }
                                    }
                                }

                                if(dailyPages.size() > 0) {
                                    isDailyPage = true;
                                }
                            }
                        }

                        boolean hasIndexView = false;
                        ArrayList<Integer> indexViewPages = null;
                        ArrayList<Integer> dailyIndexPages = null;
                        // Each link_page is stored zero-based, so link_page 1 becomes 0. This
                        // relies on the daily pages above having been parsed already, since
                        // isDailyPage gates the daily index pages.
                        if(contentsInfoObject.has("index_view")) {
                            JSONArray indexViewArray = contentsInfoObject.getJSONArray("index_view");
                            if(indexViewArray.length() > 0) {
                                hasIndexView = true;
                                indexViewPages = new ArrayList();

                                for(int indexViewIndex = 0; indexViewIndex < indexViewArray.length(); ++indexViewIndex) {
                                    JSONObject indexViewObject = indexViewArray.getJSONObject(indexViewIndex);
                                    indexViewPages.add(Integer.valueOf(indexViewObject.getInt("link_page") - 1));
                                    if(isDailyPage && indexViewObject.has("daily_index") && indexViewObject.getBoolean("daily_index")) {
                                        if(dailyIndexPages == null) {
                                            dailyIndexPages = new ArrayList();
                                        }

                                        // Each daily index entry claims two numbers from its
                                        // position: entry 0 adds 1 and 2, and entry 2 adds 5 and
                                        // 6. checkItemAgainstInfo matches these against
                                        // "<prefix>_index_NNN" files.
                                        dailyIndexPages.add(Integer.valueOf((indexViewIndex + 1) * 2 - 1));
                                        dailyIndexPages.add(Integer.valueOf((indexViewIndex + 1) * 2));
                                    }
                                }
                            }
                        }

                        // "landscape" maps to 1 and "portrait" to 2; an absent key or any other
                        // text leaves 0.
                        int screenOrientation = 0;
                        if(contentsInfoObject.has("screen_orientation")) {
                            String orientationString = contentsInfoObject.getString("screen_orientation");
                            if(orientationString != null) {
                                if(orientationString.equals("landscape")) {
                                    screenOrientation = 1;
                                } else if(orientationString.equals("portrait")) {
                                    screenOrientation = 2;
                                }
                            }
                        }

                        // The default 1 is the jpg code; formatToCode also returns 1 for unknown
                        // names.
                        int contentFormat = 1;
                        if(contentsInfoObject.has("content_format")) {
                            contentFormat = formatToCode(contentsInfoObject.getString("content_format"));
                        }

                        String contentCover;
                        if(contentsInfoObject.has("content_cover")) {
                            contentCover = contentsInfoObject.getString("content_cover");
                        } else {
                            contentCover = "null";
                        }

                        String contentCoverSuffix = null;
                        if(contentsInfoObject.has("content_cover_suffix")) {
                            contentCoverSuffix = contentsInfoObject.getString("content_cover_suffix");
                        }

                        int numberOfPages = 0;
                        if(contentsInfoObject.has("number_of_pages")) {
                            numberOfPages = contentsInfoObject.getInt("number_of_pages");
                        }

                        // Only the exact text "BoundOnTheLeftHandSide" gives 0; any other value
                        // gives 1, and an absent key leaves 0.
                        int bindingType = 0;
                        if(contentsInfoObject.has("binding_type")) {
                            String bindingTypeString = contentsInfoObject.getString("binding_type");
                            if(bindingTypeString.equals("BoundOnTheLeftHandSide")) {
                                bindingType = 0;
                            } else {
                                bindingType = 1;
                            }
                        }

                        String imagePrefix;
                        if(contentsInfoObject.has("image_prefix")) {
                            imagePrefix = contentsInfoObject.getString("image_prefix");
                        } else {
                            imagePrefix = "null";
                        }

                        String imageSuffix;
                        if(contentsInfoObject.has("image_suffix")) {
                            imageSuffix = contentsInfoObject.getString("image_suffix");
                        } else {
                            imageSuffix = "";
                        }

                        String textPrefix;
                        if(contentsInfoObject.has("text_prefix")) {
                            textPrefix = contentsInfoObject.getString("text_prefix");
                        } else {
                            textPrefix = "null";
                        }

                        String textSuffix;
                        if(contentsInfoObject.has("text_suffix")) {
                            textSuffix = contentsInfoObject.getString("text_suffix");
                        } else {
                            textSuffix = "";
                        }

                        String jsonSuffix;
                        if(contentsInfoObject.has("json_suffix")) {
                            jsonSuffix = contentsInfoObject.getString("json_suffix");
                        } else {
                            jsonSuffix = ".enc";
                        }

                        // Values 1 to 3 are kept and anything else becomes 0.
                        int coverType = 0;
                        if(contentsInfoObject.has("cover_type")) {
                            int coverTypeValue = contentsInfoObject.getInt("cover_type");
                            if(1 == coverTypeValue) {
                                coverType = 1;
                            } else if(2 == coverTypeValue) {
                                coverType = 2;
                            } else if(3 == coverTypeValue) {
                                coverType = 3;
                            }
                        }

                        int mediumImageWidth = 0;
                        if(contentsInfoObject.has("medium_image_width")) {
                            mediumImageWidth = contentsInfoObject.getInt("medium_image_width");
                        }

                        int mediumImageHeight = 0;
                        if(contentsInfoObject.has("medium_image_height")) {
                            mediumImageHeight = contentsInfoObject.getInt("medium_image_height");
                        }

                        int largeImageWidth = 0;
                        if(contentsInfoObject.has("large_image_width")) {
                            largeImageWidth = contentsInfoObject.getInt("large_image_width");
                        }

                        int largeImageHeight = 0;
                        if(contentsInfoObject.has("large_image_height")) {
                            largeImageHeight = contentsInfoObject.getInt("large_image_height");
                        }

                        String copyright = null;
                        if(contentsInfoObject.has("copyright")) {
                            copyright = contentsInfoObject.getString("copyright");
                        }

                        String issuerName = null;
                        String issuerUrl = null;
                        // Both "name" and "URL" are required once "issuer" is present; a missing
                        // one throws and empties the whole result.
                        if(contentsInfoObject.has("issuer")) {
                            JSONObject issuerObject = contentsInfoObject.getJSONObject("issuer");
                            if(issuerObject != null) {
                                issuerName = issuerObject.getString("name");
                                issuerUrl = issuerObject.getString("URL");
                            }
                        }

                        // The cover suffix falls back to the JSON suffix when content_cover_suffix
                        // is absent, and each record is stamped with the current time.
                        ContentsInfo contentsInfo = new ContentsInfo(version, lastUpate, contentId, contentVersion, contentName, contentDescription, contentFormat, Boolean.valueOf(isMultiLanguage), multiLanguages, Boolean.valueOf(hasIndexView), indexViewPages, Boolean.valueOf(isDailyPage), dailyPages, dailyIndexPages, contentCover, contentCoverSuffix != null ? contentCoverSuffix : jsonSuffix, screenOrientation, numberOfPages, bindingType, imagePrefix, imageSuffix, textPrefix, textSuffix, jsonSuffix, coverType, mediumImageWidth, mediumImageHeight, largeImageWidth, largeImageHeight, copyright, issuerName, issuerUrl, new Date());
                        result.add(contentsInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // An empty list is turned into null, so callers need only a null check.
            if(result.size() <= 0) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Fills the look-inside bounds from the license only while either bound is still -1, so later
     * calls cost nothing. A license that cannot be read or parsed leaves the bounds at -1, so the
     * next call tries again. The bounds are set on the object only and are not saved here.
     */
    private static void loadLookInsideInfoIfNecessary(ContentsInfo contentsInfo, String userKey) {
        if(contentsInfo.lookInsideFirstPage == -1 || contentsInfo.lookInsideLastPage == -1) {
            byte[] data = readLicenseFile(contentsInfo.contentId);
            byte[] decryptedData = nativeDecryptLicense(data, userKey.getBytes());
            MGContentsManager$MGLicense license = parseLicense(decryptedData);
            if(license == null) {
                Log.e("PUBLIS", "loadLookInSideInfoIfNecessary license is null");
            } else {
                // {1, 1} stays in place only for a permission type the switch does not handle.
                int[] lookInsidePage = new int[] { 1, 1 };
                MGContentsManager$MGLicensePermissionType permissionType = ContentPermissionUtil.decidePermissionType(license);
                switch(permissionType) {
                case page:
                    lookInsidePage = ContentPermissionUtil.getPermissionPage(license);
                    break;
                case epub_last_page:
                    lookInsidePage = ContentPermissionUtil.getPermissionEPUBLastPage(license);
                    break;
                // -2 on both bounds marks the no-permission case, which getLookInsidePage reports
                // as the whole content and getLookInsideType as NO_PERMISSION_TYPE.
                case none:
                    lookInsidePage[1] = -2;
                    lookInsidePage[0] = -2;
                    break;
                default:
                    Log.w("PUBLIS", "MGContentsManager:loadLookInSideInfoIfNecessary unknown lookinside permission type");
                }

                contentsInfo.lookInsideFirstPage = lookInsidePage[0];
                contentsInfo.lookInsideLastPage = lookInsidePage[1];
            }
        }

    }

    /**
     * A file is counted when no entry in pendingFiles has the same name and its name suits the
     * format. A format that isAcceptedFileForType rejects entirely leaves the count at 0.
     */
    private static void updateLicenseDownloadCount(MGContentsManager$MGLicense license, int format) {
        // Reset to 0 first, so the count replaces the -1 left by resetLicenseState; each
        // downloaded file is checked against the whole pending list.
        license.downloadedCount = 0;
        Iterator fileIterator = license.downloadedFiles.iterator();

        while(fileIterator.hasNext()) {
            MGContentsManager$MGDLFileItem item = (MGContentsManager$MGDLFileItem)fileIterator.next();
            boolean isDownloading = false;
            Iterator missingIterator = license.pendingFiles.iterator();

            while(missingIterator.hasNext()) {
                MGContentsManager$MGDLFileItem dlItem = (MGContentsManager$MGDLFileItem)missingIterator.next();
                if(item.path.equals(dlItem.path)) {
                    isDownloading = true;
                    break;
                }
            }

            if(!isDownloading && isAcceptedFileForType(format, item.path)) {
                ++license.downloadedCount;
            }
        }

    }

    /**
     * Raises maxPage and lastPage to the given page but never lowers them. With max 10, last 5 and
     * lastPage 8, the item ends with max 10 and last 8; an id not in the cache is ignored.
     */
    public static void updateOnlineItemPages(String contentId, int lastPage) {
        MGOnlineContentsListItem onlineItem = getOnlineItem(contentId);
        if(onlineItem != null) {
            if(onlineItem.getMaxPage() < lastPage) {
                onlineItem.setMaxPage(lastPage);
            }

            if(onlineItem.getLastPage() < lastPage) {
                onlineItem.setLastPage(lastPage);
            }
        }

    }

    /**
     * Caps the cache at 10000 ids, though an id already present can always be replaced. It takes
     * no lock itself.
     */
    static void putOnlineItemCache(boolean inTransaction, MGOnlineContentsListItem item) {
        if(onlineContentsCache.size() < 10000 || onlineContentsCache.containsKey(item.contentsId)) {
            onlineContentsCache.totalItems.put(item.contentsId, item);
            // During a transaction only the first item put for an id is recorded in pendingItems;
            // later puts for that id change totalItems only. restoreOnlineCache copies
            // pendingItems back.
            if(inTransaction && onlineContentsCache.pendingItems != null && !onlineContentsCache.pendingItems.containsKey(item.contentsId)) {
                onlineContentsCache.pendingItems.put(item.contentsId, item);
            }
        }

    }

    /**
     * Read under the global read lock so it does not see the cache while a writer is changing it.
     */
    public static boolean isOnlineItemCacheEmpty() {
        globalReadLock.lock();

        boolean isEmpty;
        try {
            isEmpty = onlineContentsCache.isEmpty();
        } finally {
            globalReadLock.unlock();
        }

        return isEmpty;
    }

    /**
     * Synchronized on the instance, so two threads cannot both find the file missing and write it
     * at the same time. An existing file counts as success without its size being checked, and an
     * OutOfMemoryError while decoding or scaling gives false.
     */
    private synchronized boolean createImageIfNotExists(int width, int height, String path, int id) {
        boolean ret;
        if(MGFileManager.fileExists(path)) {
            ret = true;
        } else {
            try {
                ret = this.createScaledImage(path, width, height, id);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ret = false;
            }
        }

        return ret;
    }

    /**
     * An empty list gives false. The content is marked changed for the shelf sync only after the
     * save succeeds.
     */
    private static boolean saveBookmarksAndClear(int bookmarkType, MGDatabaseManager databaseManager, String contentsId, ArrayList<BookMarkListItem> bookmarkList) {
        // An empty list is reported as false here, while the public wrappers turn an empty list
        // into true before ever reaching this method.
        boolean ret;
        if(bookmarkList.isEmpty()) {
            ret = false;
        } else {
            ret = databaseManager.updateBookmarks(bookmarkType, bookmarkList);
            if(ret) {
                databaseManager.setShelfContentChanged(contentsId);
            }
        }

        return ret;
    }

    /**
     * Decides whether a file counts toward downloadedCount for a format. Format 1 needs "_large"
     * with that exact case, so "p_001_large.jpg" passes. Formats 6, 8, 9 and 12 need an image
     * extension anywhere in the lower-cased name, so "a.png.enc" passes too. Format 11 needs
     * ".xhtml", and every other format is rejected.
     */
    static boolean isAcceptedFileForType(int format, String fileName) {
        boolean isAccepted = true;
        switch(format) {
        case 1:
            if(fileName.indexOf("_large") == -1) {
                isAccepted = false;
            }
            break;
        case 6:
        case 8:
        case 9:
        case 12:
            String imageSetting = fileName.toLowerCase();
            boolean isImageSetting = imageSetting.indexOf(".jpeg") != -1 || imageSetting.indexOf(".jpg") != -1 || imageSetting.indexOf(".png") != -1 || imageSetting.indexOf(".gif") != -1;
            if(!isImageSetting) {
                isAccepted = false;
            }
            break;
        case 11:
            String textSuffix = fileName.toLowerCase();
            if(!textSuffix.contains(".xhtml")) {
                isAccepted = false;
            }
            break;
        default:
            isAccepted = false;
        }

        return isAccepted;
    }

    /**
     * Checks one listed file in size-check mode against "<contentId>/<path>". Returns true only
     * when the file is present and valid, or when checkItemAgainstInfo allows it to be missing;
     * otherwise the item lands in pendingFiles.
     */
    private static boolean verifyDownloadedItem(MGContentsManager$MGDLFileItem item, MGContentsManager$MGLicense license, boolean hasDaily, ContentsInfo contentsInfo, MGFileManager fileManager) {
        boolean result = false;
        String path = (new StringBuilder(license.contentId)).append(File.separatorChar).append(item.path).toString();
        if(MGFileManager.fileExists(path)) {
            // A present info json is always deleted and queued, so it is fetched again whatever
            // its size.
            if(isInfoFileName(item.path)) {
                MGFileManager.deleteFileAndBackup(path);
                license.pendingFiles.add(item);
            } else {
                boolean isFailed = false;
                // Present files are checked by isCachedFileValid against the length listed in the
                // license; a mismatch deletes the file and queues it.
                if(!fileManager.isCachedFileValid(path, item.length)) {
                    isFailed = true;
                }

                if(isFailed) {
                    MGFileManager.deleteFileAndBackup(path);
                    license.pendingFiles.add(item);
                } else {
                    result = true;
                }
            }
        } else {
            result = checkItemAgainstInfo(license, item, path, contentsInfo, hasDaily);
        }

        return result;
    }

    /**
     * Size-check mode of verifyLicenseFilesOrInfo: present files are compared to their listed size
     * rather than restored.
     */
    static boolean verifyLicenseContents(MGContentsManager$MGLicense license, ContentsInfo contentsInfo, MGFileManager fileManager) {
        return verifyLicenseFilesOrInfo(license, contentsInfo, fileManager, true);
    }

    /**
     * Under the license's monitor, it clears pendingFiles and the count, re-checks the license
     * jar, then checks each listed file except the jar itself. Individual results are ignored, so
     * the outcome is whatever ends up in pendingFiles. It returns true for any non-null license.
     */
    private static boolean verifyLicenseItems(MGContentsManager$MGLicense license, ContentsInfo contentsInfo, MGFileManager fileManager, boolean checkErrorLicense) {
        Boolean result = Boolean.valueOf(false);
        boolean hasLicense = license == null ? false : true;
        if(hasLicense) {
            synchronized(license) {
                resetLicenseState(license);
                addLicenseFile(license, fileManager);
                boolean hasDaily = hasDailyPages(contentsInfo);
                Iterator fileIterator = license.downloadedFiles.iterator();

                while(fileIterator.hasNext()) {
                    MGContentsManager$MGDLFileItem item = (MGContentsManager$MGDLFileItem)fileIterator.next();
                    if(!item.path.equals(license.hash)) {
                        if(checkErrorLicense) {
                            // checkErrorLicense picks the check: true compares sizes through
                            // verifyDownloadedItem, and false restores the cached file through
                            // verifyLicenseItem.
                            verifyDownloadedItem(item, license, hasDaily, contentsInfo, fileManager);
                        } else {
                            verifyLicenseItem(license, item, contentsInfo, hasDaily, fileManager);
                        }
                    }
                }

                result = Boolean.valueOf(true);
            }
        }

        return result.booleanValue();
    }

    /**
     * Restore-mode check of one file. A present file must be restored by restoreCachedFile at its
     * listed length; a false result or an IOException deletes it and queues it. A missing file is
     * left to checkItemAgainstInfo.
     */
    private static boolean verifyLicenseItem(MGContentsManager$MGLicense license, MGContentsManager$MGDLFileItem item, ContentsInfo contentsInfo, boolean hasDaily, MGFileManager fileManager) {
        boolean result = false;
        String path = (new StringBuilder(license.contentId)).append(File.separatorChar).append(item.path).toString();
        if(MGFileManager.fileExists(path)) {
            boolean isFailed = false;

            try {
                if(!fileManager.restoreCachedFile(path, item.length, false)) {
                    isFailed = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                isFailed = true;
            }

            if(isFailed) {
                MGFileManager.deleteFileAndBackup(path);
                license.pendingFiles.add(item);
            } else {
                result = true;
            }
        } else {
            result = checkItemAgainstInfo(license, item, path, contentsInfo, hasDaily);
        }

        return result;
    }

    /**
     * Decides whether a missing file may stay missing. A non-info file stays missing only for
     * daily content whose three-digit page number is listed; an info file stays missing only when
     * the info is already known. A file that may not stay missing is queued, and false is
     * returned.
     */
    private static boolean checkItemAgainstInfo(MGContentsManager$MGLicense license, MGContentsManager$MGDLFileItem item, String path, ContentsInfo contentsInfo, boolean hasDaily) {
        if(!isInfoFileName(item.path)) {
            boolean deleteFile = true;
            if(hasDaily) {
                // With image prefix "p", "p_012_large.jpg" yields page 12, checked against
                // dailyPages, and "p_index_002_x" yields 2, checked against dailyIndexPages. The
                // index prefix is tested first because it also starts with "p_".
                String deleteIndexFile = contentsInfo.imagePrefix + "_";
                String indexPrefix = contentsInfo.imagePrefix + "_index_";
                if(item.path.startsWith(indexPrefix)) {
                    deleteFile = true;
                    if(contentsInfo.dailyIndexPages != null && contentsInfo.dailyIndexPages.size() > 0) {
                        int prefixLength = indexPrefix.length();

                        try {
                            deleteFile = true;
                            // A path too short for three digits after the prefix, or one whose
                            // next three characters are not a number, throws and leaves the file
                            // marked for deletion.
                            int pageNumber = Integer.parseInt(item.path.substring(prefixLength, prefixLength + 3));
                            Iterator<Integer> pageIterator = contentsInfo.dailyIndexPages.iterator();

                            while(pageIterator.hasNext()) {
                                Integer index = pageIterator.next();
                                if(pageNumber == index.intValue()) {
                                    deleteFile = false;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // an unparsable page number leaves the file marked for deletion
                        }
                    }
                } else if(item.path.startsWith(deleteIndexFile)) {
                    int prefixLength = deleteIndexFile.length();

                    try {
                        deleteFile = true;
                        int pageNumber = Integer.parseInt(item.path.substring(prefixLength, prefixLength + 3));
                        Iterator<Integer> pageIterator = contentsInfo.dailyPages.iterator();

                        while(pageIterator.hasNext()) {
                            Integer page = pageIterator.next();
                            if(pageNumber == page.intValue()) {
                                deleteFile = false;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // an unparsable page number leaves the file marked for deletion
                    }
                }
            }

            // The companion file with "_dat" appended is removed before the item is queued.
            if(deleteFile) {
                MGFileManager.deleteFileAndBackup(path + "_dat");
                license.pendingFiles.add(item);
                return false;
            }
        } else if(contentsInfo == null) {
            MGFileManager.deleteFileAndBackup(path + "_dat");
            license.pendingFiles.add(item);
            return false;
        }

        return true;
    }

    /**
     * A null license gives false; otherwise every listed file is restored through
     * verifyLicenseFileList.
     */
    static boolean isLicenseValid(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        Boolean result = Boolean.valueOf(false);
        boolean isLicense = license == null ? false : true;
        if(isLicense) {
            result = Boolean.valueOf(verifyLicenseFileList(license, fileManager));
        }

        return result.booleanValue();
    }

    /**
     * An empty list counts as success. The first item's cid names the content that is marked
     * changed for the shelf sync.
     */
    public static boolean saveBookmarkList(MGDatabaseManager databaseManager, ArrayList<BookMarkListItem> bookmarkList) {
        // Type 1 is passed to updateBookmarks here, while saveBookmarkListAlt passes 2.
        return bookmarkList.size() > 0?saveBookmarksAndClear(1, databaseManager, bookmarkList.get(0).cid, bookmarkList):true;
    }

    /**
     * Saves the infos from the info json to the database. Only when that succeeds and deleteFlag
     * is set are all three info json names deleted and true returned. With deleteFlag false the
     * infos are still saved but false is returned.
     */
    public static boolean deleteInfoFiles(String contentsId, MGFileManager fileManager, MGDatabaseManager databaseManager, String userKey, boolean deleteFlag) {
        byte[] infoJsonDat = readInfoJson(contentsId);
        boolean result = false;
        if(infoJsonDat != null && addContentsInfos(infoJsonDat, databaseManager, userKey) && deleteFlag) {
            MGFileManager.deleteFileAndBackup((new StringBuilder(contentsId)).append(File.separatorChar).append("info_1_0_0.json").toString());
            MGFileManager.deleteFileAndBackup((new StringBuilder(contentsId)).append(File.separatorChar).append("aozora_info_1_0_0.json").toString());
            MGFileManager.deleteFileAndBackup((new StringBuilder(contentsId)).append(File.separatorChar).append("wallpaper_info_1_0_0.json").toString());
            result = true;
        }

        return result;
    }

    /**
     * Every content in the info json must have a readable license; the first missing one returns
     * false before anything is saved.
     */
    static boolean addContentsInfos(byte[] infoJsonData, MGDatabaseManager databaseManager, String userKey) {
        ArrayList contentsInfoList = parseContentsInfoJson(infoJsonData);
        if(contentsInfoList == null) {
            return false;
        } else {
            ArrayList<ContentsInfo> publicFormatContentsInfoList = new ArrayList();
            Iterator infoIterator = contentsInfoList.iterator();

            while(infoIterator.hasNext()) {
                ContentsInfo currentContentsInfo = (ContentsInfo)infoIterator.next();
                MGContentsManager$MGLicense license = loadLicenseSorted(currentContentsInfo.contentId, userKey, MGContentsManager$LoadLicenseSortMode.NONE);
                if(license == null) {
                    Log.e("PUBLIS", "MGContentsManager:addContentInfo() license == null");
                    return false;
                }

                // The copy differs from the parsed record only in the fourth constructor argument,
                // where the license's getPermissionName() takes the place of the content version.
                ContentsInfo publicFormatContentsInfo = new ContentsInfo(currentContentsInfo.version, currentContentsInfo.lastUpdate, currentContentsInfo.contentId, license.getPermissionName(), currentContentsInfo.contentName, currentContentsInfo.contentDescription, currentContentsInfo.contentFormat, currentContentsInfo.isMultiLanguage, currentContentsInfo.multiLanguages, currentContentsInfo.hasIndexView, currentContentsInfo.indexViewPages, currentContentsInfo.isDailyPage, currentContentsInfo.dailyPages, currentContentsInfo.dailyIndexPages, currentContentsInfo.contentCover, currentContentsInfo.contentCoverSuffix, currentContentsInfo.screenOrientation, currentContentsInfo.numberOfPages, currentContentsInfo.bindingType, currentContentsInfo.imagePrefix, currentContentsInfo.imageSuffix, currentContentsInfo.textPrefix, currentContentsInfo.textSuffix, currentContentsInfo.jsonSuffix, currentContentsInfo.coverType, currentContentsInfo.mediumImageWidth, currentContentsInfo.mediumImageHeight, currentContentsInfo.largeImageWidth, currentContentsInfo.largeImageHeight, currentContentsInfo.copyright, currentContentsInfo.issuerName, currentContentsInfo.issuerUrl, currentContentsInfo.date);
                publicFormatContentsInfoList.add(publicFormatContentsInfo);
            }

            return databaseManager.saveContentsList(publicFormatContentsInfoList);
        }
    }

    /**
     * The size is read under the global read lock.
     */
    public static int getOnlineItemCacheSize() {
        globalReadLock.lock();

        int size;
        try {
            size = onlineContentsCache.size();
        } finally {
            globalReadLock.unlock();
        }

        return size;
    }

    /**
     * Turns a zero-based index into a one-based file number. With pageCount 10, -1 gives 1, 4
     * gives 5 and 12 gives 9; only indexes above pageCount are clamped, so 10 gives 11.
     */
    public static int clampPageIndex(int pageIndex, int pageCount) {
        return pageIndex < 0?1:(pageIndex > pageCount?pageCount - 1:pageIndex + 1);
    }

    /**
     * For runners that change items, it holds the write lock. The read lock taken inside
     * getOnlineItemList is still granted, because the thread holding the write lock may also take
     * the read lock.
     */
    public static int runOnContentsListLocked(MGContentsManager$ContentsListOperationRunner runner) {
        globalWriteLock.lock();

        int result;
        try {
            result = runner.runOnList(getOnlineItemList());
        } finally {
            globalWriteLock.unlock();
        }

        return result;
    }

    /**
     * Builds a license from the first element of the decrypted JSON array. A missing or wrongly
     * typed required value, such as agreement, content_id, jar_file_name, jar_file_size or an
     * entry of contents, throws and gives null.
     */
    private static MGContentsManager$MGLicense parseLicense(byte[] jsonByte) {
        MGContentsManager$MGLicense license = null;
        if(jsonByte == null) {
            license = null;
        } else {
            try {
                Gson gson = new Gson();
                // contentsListType asks Gson for ArrayList<Object>, so objects arrive as maps and
                // every number as a Double, hence the Double casts below.
                ArrayList licenseRootElementList = (ArrayList)gson.fromJson(new InputStreamReader(new ByteArrayInputStream(jsonByte)), contentsListType);
                if(licenseRootElementList.size() > 0) {
                    Map basicLicenseObject = (Map)licenseRootElementList.get(0);
                    basicLicenseObject.get("version");
                    Map aggreementObject = (Map)basicLicenseObject.get("agreement");
                    String contentsId = (String)aggreementObject.get("content_id");
                    aggreementObject.get("key");
                    String permissionList = null;
                    if(aggreementObject.containsKey("permission")) {
                        // The permission map's toString form has '=' swapped for ':', so {a=1}
                        // becomes {a:1}.
                        permissionList = aggreementObject.get("permission").toString().replace('=', ':');
                    }

                    aggreementObject.get("content_type");
                    String rootUrl = (String)aggreementObject.get("url_prefix");
                    if(aggreementObject.containsKey("datetime")) {
                        aggreementObject.get("datetime");
                    }

                    String contentVersion = null;
                    if(aggreementObject.containsKey("content_version")) {
                        // The numeric version goes through formatVersionString: 120.0 becomes 120
                        // and then "1.2.0".
                        contentVersion = formatVersionString(((Double)aggreementObject.get("content_version")).intValue(), (Pattern)null);
                    }

                    int oldType = 1;
                    if(aggreementObject.containsKey("content_format")) {
                        String fileName = (String)aggreementObject.get("content_format");
                        oldType = formatToCode(fileName);
                    }

                    String jarFileName = (String)aggreementObject.get("jar_file_name");
                    int jarFileSize = ((Double)aggreementObject.get("jar_file_size")).intValue();
                    String layerJarFileName = null;
                    long layerJarFileSize = 0L;
                    if(aggreementObject.containsKey("layer_jar_file_name")) {
                        layerJarFileName = (String)aggreementObject.get("layer_jar_file_name");
                        if(layerJarFileName.length() != 0) {
                            // layer_jar_file_size is read only when the layer jar name is
                            // non-empty; otherwise the size stays 0.
                            layerJarFileSize = ((Double)aggreementObject.get("layer_jar_file_size")).intValue();
                        }
                    }

                    ArrayList<MGContentsManager$MGDLFileItem> files = new ArrayList();
                    ArrayList contentsObjectList = (ArrayList)basicLicenseObject.get("contents");

                    for(int i = 0; i < contentsObjectList.size(); ++i) {
                        Map contentsObject = (Map)contentsObjectList.get(i);
                        String fileName1 = (String)contentsObject.get("content_file_name");
                        int fileSize = ((Double)contentsObject.get("content_file_size")).intValue();
                        MGContentsManager$MGDLFileItem file = new MGContentsManager$MGDLFileItem(fileName1, fileSize);
                        files.add(file);
                    }

                    license = new MGContentsManager$MGLicense(contentsId, permissionList, rootUrl, contentVersion, oldType, jarFileName, jarFileSize, layerJarFileName, layerJarFileSize, files);
                }
            } catch (Exception e) {
                e.printStackTrace();
                license = null;
            }
        }

        return license;
    }

    /**
     * Empties pendingFiles and sets downloadedCount to -1, marking it as not yet counted until
     * updateLicenseDownloadCount runs.
     */
    private static void resetLicenseState(MGContentsManager$MGLicense license) {
        if(!license.pendingFiles.isEmpty()) {
            license.pendingFiles.clear();
        }

        license.downloadedCount = -1;
    }

    /**
     * Under the static directoryLock. recursive deletes "<contentPath>/" through
     * deleteFileAndBackup; otherwise deleteMatchingFiles receives a pattern.
     */
    public static void removeContentsDirectory(String contentPath, boolean recursive) {
        synchronized(directoryLock) {
            StringBuilder pathBuild = new StringBuilder(contentPath);
            pathBuild.append(File.separatorChar);
            if(recursive) {
                MGFileManager.deleteFileAndBackup(pathBuild.toString());
            } else {
                // The three alternatives match names that do not start with "license", names with
                // text before "license" and names with text after it, so only the exact name
                // "license" is left out of the match.
                String exceptionPattern = "^(?!license).*$|.+license.*|license.+";
                MGFileManager.deleteMatchingFiles(pathBuild.toString(), exceptionPattern);
            }

        }
    }

    /**
     * Size-check verification under the license's monitor. No pending files gives true. Otherwise
     * the count is redone with contentsInfo's format, which is skipped when the info is null and
     * leaves -1, and false is returned.
     */
    static boolean verifyLicenseAndContents(MGContentsManager$MGLicense license, ContentsInfo contentsInfo, MGFileManager fileManager) {
        Boolean result = Boolean.valueOf(false);
        boolean hasLicense = license == null?false:true;
        if(hasLicense) {
            synchronized(license) {
                if(verifyLicenseItems(license, contentsInfo, fileManager, true)) {
                    if(license.pendingFiles.size() > 0) {
                        if(contentsInfo != null) {
                            updateLicenseDownloadCount(license, contentsInfo.contentFormat);
                        }

                        result = Boolean.valueOf(false);
                    } else {
                        result = Boolean.valueOf(true);
                    }
                }
            }
        }

        return result.booleanValue();
    }

    /**
     * Scans the listed files in order, skipping the license jar; the first failed file returns
     * false. Reaching an info json returns true at once without checking later entries. With no
     * info supplied, that info json must exist and parse into at least one record, or false is
     * returned.
     */
    private static boolean verifyLicenseFilesOrInfo(MGContentsManager$MGLicense license, ContentsInfo contentsInfo, MGFileManager fileManager, boolean checkErrorLicense) {
        boolean result = false;
        boolean hasLicense = license == null?false:true;
        if(hasLicense) {
            resetLicenseState(license);
            addLicenseFile(license, fileManager);
            boolean hasDaily = hasDailyPages(contentsInfo);
            for(int i = 0; i < license.downloadedFiles.size(); ++i) {
                MGContentsManager$MGDLFileItem item = (MGContentsManager$MGDLFileItem)license.downloadedFiles.get(i);
                if(!item.path.equals(license.hash)) {
                    if(isInfoFileName(item.path)) {
                        ContentsInfo contentsInfoForCheck;
                        if(contentsInfo == null) {
                            String infoPath = license.contentId + File.separatorChar + item.path;
                            if(!MGFileManager.fileExists(infoPath)) {
                                return result;
                            }

                            ArrayList loadedContentsInfo = loadContentsInfoList(license.contentId);
                            if(loadedContentsInfo == null || loadedContentsInfo.isEmpty()) {
                                return result;
                            }

                            contentsInfoForCheck = (ContentsInfo)loadedContentsInfo.get(0);
                        } else {
                            contentsInfoForCheck = contentsInfo;
                        }

                        if(contentsInfoForCheck.contentFormat == 1 && contentsInfoForCheck.bindingType == 1) {
                            return true;
                        }

                        return true;
                    }

                    if(checkErrorLicense ? !verifyDownloadedItem(item, license, hasDaily, contentsInfo, fileManager) : !verifyLicenseItem(license, item, contentsInfo, hasDaily, fileManager)) {
                        return result;
                    }
                }
            }

            return true;
        }

        return result;
    }

    /**
     * Restore-mode verification under the license's monitor, with no info, so an info json entry
     * is checked by reading it from storage.
     */
    static boolean verifyLicenseSync(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        synchronized(license) {
            return verifyLicenseFilesOrInfo(license, null, fileManager, false);
        }
    }

    public static boolean saveBookmarkListAlt(MGDatabaseManager databaseManager, ArrayList<BookMarkListItem> bookmarkList) {
        return bookmarkList.size() > 0?saveBookmarksAndClear(2, databaseManager, bookmarkList.get(0).cid, bookmarkList):true;
    }

    /**
     * Decodes the drawable at its native size (inScaled off) in RGB_565, two bytes per pixel,
     * scales it without filtering and writes a JPEG at quality 100. A 600x800 target takes about
     * 960,000 bytes. Returns true only when compression and both closes succeed; otherwise the
     * partial file is deleted. OutOfMemoryError is not caught here.
     */
    private boolean createScaledImage(String path, int imageWidth, int imageHeight, int imageId) {
        OutputStream imageStream = null;
        OutputStream fos = null;
        boolean result = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        System.gc();
        Resources resources = this.context.getResources();
        Bitmap srcBitmap = BitmapFactory.decodeResource(resources, imageId, options);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, imageWidth, imageHeight, false);
        boolean isDone = false;

        try {
            // When the parent directory cannot be made, fos stays null, so result takes isDone,
            // which is still false, and the finally block deletes the path.
            if(!MGFileManager.ensureParentDirectory(path)) {
                Log.e("PUBLIS", "MGContentsManager:createImage fail to create parent directory");
            } else {
                fos = new FileOutputStream(path);
                imageStream = new BufferedOutputStream(fos);
                isDone = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);
                scaledBitmap.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    isDone = false;
                }
            }

            // result picks up isDone only after fos closes without error; a failed close leaves
            // result false, and the file is deleted.
            if(fos != null) {
                try {
                    fos.close();
                    result = isDone;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                result = isDone;
            }

            if(!result) {
                MGFileManager.deleteFileAndBackup(path);
                Log.e("PUBLIS", "MGContentsManager:createImage fail to create image file");
            }
        }

        return result;
    }

    /**
     * Compares major, then minor, then micro: "1.2.9" against "1.3.0" gives true, and equal
     * versions give false.
     */
    public static boolean isVersionOlder(String olderString, String newerString) {
        MGContentsManager$MGVersion olderVersion = new MGContentsManager$MGVersion(olderString);
        MGContentsManager$MGVersion newerVersion = new MGContentsManager$MGVersion(newerString);
        return olderVersion.major < newerVersion.major || olderVersion.major == newerVersion.major && olderVersion.minor < newerVersion.minor || olderVersion.major == newerVersion.major && olderVersion.minor == newerVersion.minor && olderVersion.micro < newerVersion.micro;
    }

    /**
     * Parsing sets isDailyPage only together with a non-empty dailyPages, so the size check reads
     * a list that exists.
     */
    private static boolean hasDailyPages(ContentsInfo contentsInfo) {
        return contentsInfo != null && contentsInfo.isDailyPage && contentsInfo.dailyPages.size() > 0;
    }

    /**
     * Restore-mode verification under the license's monitor. No pending files gives true; a
     * content with pending files is recounted by license.type and gives false.
     */
    static boolean validateLicenseContents(MGContentsManager$MGLicense license, ContentsInfo contentsInfo, MGFileManager fileManager) {
        Boolean result = Boolean.valueOf(false);
        boolean hasLicense = license == null?false:true;
        if(!hasLicense) {
            return result.booleanValue();
        } else {
            synchronized(license) {
                boolean isValid = verifyLicenseItems(license, contentsInfo, fileManager, false);
                if(!isValid) {
                    result = Boolean.valueOf(false);
                    return result.booleanValue();
                }

                // When the info is already known, a lone pending info json is dropped, so a
                // missing info file alone does not fail the check.
                if(contentsInfo != null && 1 == license.pendingFiles.size() && isInfoFileName(((MGContentsManager$MGDLFileItem)license.pendingFiles.get(0)).path)) {
                    license.pendingFiles.clear();
                }

                if(license.pendingFiles.size() > 0) {
                    updateLicenseDownloadCount(license, license.type);
                    result = Boolean.valueOf(false);
                    return result.booleanValue();
                }

                result = Boolean.valueOf(true);
            }

            return result.booleanValue();
        }
    }

    /**
     * Checks the license jar named by license.hash. No hash or a zero size means there is no jar,
     * which gives true. Otherwise the jar must pass isCachedFileValid, and each of its entries
     * must appear in downloadedFiles with the same name and size; on failure the jar file is
     * deleted.
     */
    private static boolean verifyJarEntries(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        boolean result = false;
        if(license.hash != null && license.size != 0L) {
            StringBuilder filePath = new StringBuilder(license.contentId);
            filePath.append(File.separatorChar);
            filePath.append(license.hash);
            if(!fileManager.isCachedFileValid(filePath.toString(), license.size)) {
                result = false;
            } else {
                JarInputStream encFileStream = null;
                FileInputStream fileStream = null;
                try {
                    String filePathNoEnc = MGFileManager.resolveStoragePath(filePath.toString(), false);
                    fileStream = new FileInputStream(filePathNoEnc);
                    // Reads the stored file through the non-creating resolved path, so a missing
                    // directory is not made just to check the jar.
                    encFileStream = new JarInputStream(fileStream);
                    result = true;

                    JarEntry jarEntry;
                    // every entry of the jar has to be listed in the license with the same size
                    label60:
                    while((jarEntry = encFileStream.getNextJarEntry()) != null) {
                        int i = 0;

                        while(true) {
                            if(i >= license.downloadedFiles.size()) {
                                result = false;
                                break label60;
                            }

                            MGContentsManager$MGDLFileItem jarEntryItem = (MGContentsManager$MGDLFileItem)license.downloadedFiles.get(i);
                            if(jarEntry.getName().equals(jarEntryItem.path)) {
                                if(jarEntry.getSize() == jarEntryItem.length) {
                                    result = true;
                                } else {
                                    result = false;
                                }
                                break;
                            }

                            ++i;
                        }

                        if(!result) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                } finally {
                    try {
                        if(encFileStream != null) {
                            encFileStream.close();
                        } else if(fileStream != null) {
                            fileStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if(!result) {
                MGFileManager.deleteFileAndBackup(filePath.toString());
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * A jar that fails its check is added as a downloaded file and put at the head of
     * pendingFiles.
     */
    private static void addLicenseFile(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        if(!verifyJarEntries(license, fileManager)) {
            MGContentsManager$MGDLFileItem licenseItem = new MGContentsManager$MGDLFileItem(license.hash, license.size);
            license.downloadedFiles.add(licenseItem);
            license.pendingFiles.add(0, licenseItem);
        }

    }

    /**
     * Any failed or unreadable item stops the scan and deletes the file named by license.hash,
     * not the failed item. The endsWith test also skips the aozora and wallpaper info json
     * variants, since their names end the same way.
     */
    private static boolean verifyLicenseFileList(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        StringBuilder filepath = new StringBuilder(license.contentId);
        filepath.append(File.separatorChar);
        String contentsPath = filepath.toString();
        filepath.append(license.hash);
        boolean result = true;
        boolean isFailed = false;

        for(Iterator fileIterator = license.downloadedFiles.iterator(); fileIterator.hasNext(); isFailed = false) {
            MGContentsManager$MGDLFileItem item = (MGContentsManager$MGDLFileItem)fileIterator.next();

            try {
                String itemPath = contentsPath + item.path;
                isFailed = false;
                if(!itemPath.endsWith("info_1_0_0.json")) {
                    isFailed = !fileManager.restoreCachedFile(itemPath, item.length, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                isFailed = true;
            }

            if(isFailed) {
                MGFileManager.deleteFileAndBackup(filepath.toString());
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Null when the id is not in the cache; the lookup runs under the global read lock.
     */
    public static MGOnlineContentsListItem getOnlineItem(String id) {
        globalReadLock.lock();

        MGOnlineContentsListItem item;
        try {
            item = onlineContentsCache.getItem(id);
        } finally {
            globalReadLock.unlock();
        }

        return item;
    }

    /**
     * Codes 6 and up count as new, which by formatToName covers the EPUB layouts, xmdf (7) and pdf
     * (10).
     */
    public static boolean isNewFormat(int format) {
        return format >= 6;
    }

    /**
     * Reverse of formatToCode; 1 and any unknown code give jpg. Codes round-trip except ibunko,
     * which formatToCode maps to 0 and which comes back as aozora.
     */
    public static String formatToName(int format) {
        SLIM$ContentFormat retType = SLIM$ContentFormat.jpg;
        switch(format) {
        case 0:
            retType = SLIM$ContentFormat.aozora;
            break;
        case 1:
        default:
            retType = SLIM$ContentFormat.jpg;
            break;
        case 2:
            retType = SLIM$ContentFormat.wallpaper;
            break;
        case 3:
            retType = SLIM$ContentFormat.sound;
            break;
        case 4:
            retType = SLIM$ContentFormat.video;
            break;
        case 5:
            retType = SLIM$ContentFormat.epub;
            break;
        case 6:
            retType = SLIM$ContentFormat.epub_fixedlayout;
            break;
        case 7:
            retType = SLIM$ContentFormat.xmdf;
            break;
        case 8:
            retType = SLIM$ContentFormat.epub_secured;
            break;
        case 9:
            retType = SLIM$ContentFormat.epub_omf;
            break;
        case 10:
            retType = SLIM$ContentFormat.pdf;
            break;
        case 11:
            retType = SLIM$ContentFormat.epub_text_fixedlayout;
            break;
        case 12:
            retType = SLIM$ContentFormat.epub3;
        }

        return retType.toString();
    }

    /**
     * Reads "<id>/license"; an IOException gives null instead of propagating.
     */
    public static byte[] readLicenseFile(String id) {
        byte[] data = null;
        StringBuilder path = (new StringBuilder(id)).append(File.separatorChar).append("license");

        try {
            data = MGFileManager.readFileBytes(path.toString());
        } catch (IOException e) {
            // a missing or unreadable license yields null
        }

        return data;
    }

    /**
     * These three checks look for a case-sensitive substring anywhere in the path, so any name
     * containing "loading", "dummy_medium" or "layer" matches.
     */
    public static boolean isLoadingImage(String fileName) {
        return fileName.contains("loading");
    }

    public static boolean isDummyImage(String fileName) {
        return fileName.contains("dummy_medium");
    }

    public static boolean isLayerImage(String fileName) {
        return fileName.contains("layer");
    }

    public static void init() {
    }

    /**
     * A substring test, so it also matches "aozora_info_1_0_0.json" and
     * "wallpaper_info_1_0_0.json"; isInfoFileName needs an exact name.
     */
    public static boolean isInfoJson(String fileName) {
        return fileName.contains("info_1_0_0.json");
    }

    /**
     * Implemented natively. Callers pass the user key as String.getBytes(), which uses the
     * platform's default charset.
     */
    private static native byte[] nativeDecryptLicense(byte[] data, byte[] key);

    public static void deleteLicenseFile(String contentsId) {
        StringBuilder path = (new StringBuilder(contentsId)).append(File.separatorChar).append("license");
        MGFileManager.deleteFileAndBackup(path.toString());
    }

    /**
     * Exact names only, so a path with a directory in front does not match.
     */
    protected static boolean isInfoFileName(String fileName) {
        return fileName.equals("info_1_0_0.json") || fileName.equals("aozora_info_1_0_0.json") || fileName.equals("wallpaper_info_1_0_0.json");
    }

    /**
     * Under the write lock, a non-empty pendingItems replaces totalItems wholesale. pendingItems
     * is set to null in every case, which stops putOnlineItemCache from recording further items.
     */
    static void restoreOnlineCache() {
        globalWriteLock.lock();

        try {
            try {
                if(onlineContentsCache.pendingItems != null && !onlineContentsCache.pendingItems.isEmpty()) {
                    onlineContentsCache.totalItems.clear();
                    onlineContentsCache.totalItems.putAll(onlineContentsCache.pendingItems);
                }
            } finally {
                onlineContentsCache.pendingItems = null;
            }
        } finally {
            globalWriteLock.unlock();
        }

    }

    /**
     * Dropping the snapshot makes the next getOnlineItemList rebuild it from the cleared cache.
     */
    static void clearOnlineCache() {
        globalWriteLock.lock();

        try {
            onlineContentsCache.clearTotalItems();
            cachedOnlineContentsList = null;
        } finally {
            globalWriteLock.unlock();
        }

    }

    /**
     * Series numbers 8 and 11 give true and 10 gives false. Series 12 gives true unless the item
     * is a novel. Other series go by whether the type is comic or magazine, and an id not in the
     * cache gives false.
     */
    public static boolean isComicOrMagazine(String contentId) {
        boolean bReturn = false;
        MGOnlineContentsListItem item = getOnlineItem(contentId);
        if(item != null) {
            if(item.seriesNumber == 8) {
                bReturn = true;
            } else if(item.seriesNumber == 11) {
                bReturn = true;
            } else if(item.seriesNumber == 10) {
                bReturn = false;
            } else {
                MGOnlineContentsListItem.ContentsType type = item.getContentsType();
                if(item.seriesNumber == 12) {
                    if(type != MGOnlineContentsListItem.ContentsType.novel) {
                        bReturn = true;
                    }
                } else if(type == MGOnlineContentsListItem.ContentsType.comic || type == MGOnlineContentsListItem.ContentsType.magazine) {
                    bReturn = true;
                }
            }
        }

        return bReturn;
    }

    /**
     * The name must match a SLIM$ContentFormat constant exactly: "epub3" gives 12 but "EPUB3"
     * throws inside valueOf, is logged and treated as jpg, giving 1. Null or empty text also gives
     * 1.
     */
    public static int formatToCode(String fileName) {
        int retType;
        if(fileName != null && fileName.length() != 0) {
            SLIM$ContentFormat format;
            try {
                format = SLIM$ContentFormat.valueOf(fileName);
            } catch (Exception e) {
                e.printStackTrace();
                format = SLIM$ContentFormat.jpg;
            }

            switch(format) {
            case aozora:
            case ibunko:
                retType = 0;
                break;
            case epub:
                retType = 5;
                break;
            case epub_fixedlayout:
                retType = 6;
                break;
            case epub_secured:
                retType = 8;
                break;
            case epub_omf:
                retType = 9;
                break;
            case epub_text_fixedlayout:
                retType = 11;
                break;
            case epub3:
                retType = 12;
                break;
            case sound:
                retType = 3;
                break;
            case video:
                retType = 4;
                break;
            case wallpaper:
                retType = 2;
                break;
            case xmdf:
                retType = 7;
                break;
            case pdf:
                retType = 10;
                break;
            default:
                retType = 1;
            }
        } else {
            retType = 1;
        }

        return retType;
    }

    /**
     * Strips the dots and reads the rest as one integer: "1.2.0" gives 120 and "1.10.0" gives
     * 1100. Text that is not numeric throws NumberFormatException.
     */
    static int parseVersionNumber(String version) {
        version = version.replaceAll("\\.", "");
        return Integer.parseInt(version);
    }

    /**
     * The same pattern formatVersionString uses by default; a new Pattern is compiled on each
     * call.
     */
    static Pattern getVersionPattern() {
        return Pattern.compile("^(\\d+)(\\d)(\\d)$");
    }

    /**
     * Builds the unmodifiable snapshot on first use under the read lock; later calls return that
     * same list until clearOnlineCache drops it.
     */
    private static List<MGOnlineContentsListItem> getOnlineItemList() {
        globalReadLock.lock();

        List list;
        try {
            if(cachedOnlineContentsList == null) {
                cachedOnlineContentsList = Collections.unmodifiableList(new ArrayList(onlineContentsCache.values()));
                list = cachedOnlineContentsList;
                return list;
            }

            list = cachedOnlineContentsList;
        } finally {
            globalReadLock.unlock();
        }

        return list;
    }

    /**
     * Tries "<id>/info_1_0_0.json" first. Only a null result, not an IOException, leads to the
     * fallback, which picks the aozora variant for bunko and novel items and the wallpaper variant
     * for wallpaper items. An IOException from either read gives null.
     */
    private static byte[] readInfoJson(String id) {
        byte[] data = null;
        StringBuilder path = (new StringBuilder(id)).append(File.separatorChar).append("info_1_0_0.json");

        try {
            data = MGFileManager.readFileBytes(path.toString());
            MGOnlineContentsListItem basicTempListItem;
            String infoJsonDat;
            if(data == null) {
                basicTempListItem = getOnlineItem(id);
                if(basicTempListItem == null) {
                    infoJsonDat = null;
                } else {
                    MGOnlineContentsListItem.ContentsType contentsType = basicTempListItem.getContentsType();
                    switch(contentsType) {
                    case bunko:
                    case novel:
                        infoJsonDat = "aozora_info_1_0_0.json";
                        break;
                    case wallpaper:
                        infoJsonDat = "wallpaper_info_1_0_0.json";
                        break;
                    default:
                        infoJsonDat = "info_1_0_0.json";
                    }
                }

                StringBuilder basicPath = new StringBuilder(id);
                basicPath.append(File.separatorChar);
                basicPath.append(infoJsonDat);
                data = MGFileManager.readFileBytes(basicPath.toString());
            }
        } catch (IOException e) {
            data = null;
        }

        return data;
    }

    /**
     * Runs the runner while holding the list read lock and always returns 0, whatever the runner
     * does.
     */
    public final int runOnDownloadedList(MGContentsManager$DownloadedListOperationRunner runner) {
        this.listReadLock.lock();

        try {
            Collections.unmodifiableList(new ArrayList(this.downloadedContentsMap.values()));
            runner.runOnDownloaded();
        } finally {
            this.listReadLock.unlock();
        }

        return 0;
    }

    /**
     * Requires the cache to hold saved items and throws IllegalStateException otherwise. A full
     * update first reads the database list in batches: each call returns how many items it read,
     * which advances the start offset until a batch of 0. For batches of 500, 500, 120 and 0, the
     * offsets passed are 0, 500, 1000 and 1120.
     */
    final int refreshContentsList(boolean doFullUpdate, boolean a_bForceUpdate) {
        if(!onlineContentsCache.hasSavedItems()) {
            throw new IllegalStateException("this method MUST be called while contents list is updating.");
        } else {
            HashMap<String, MGOnlineContentsListItem> contentsMap = new HashMap();
            int updateCount = 0;
            if(doFullUpdate) {
                globalReadLock.lock();

                int offset;
                try {
                    offset = 1;

                    for(updateCount = 0; offset > 0; updateCount += offset) {
                        offset = this.databaseManager.getContentsList(contentsMap, globalReadLock, globalWriteLock, updateCount);
                    }
                } finally {
                    globalReadLock.unlock();
                }
            }

            globalReadLock.lock();

            int count;
            try {
                MGContentsManager$2 operator = new MGContentsManager$2(this, doFullUpdate, contentsMap, a_bForceUpdate);
                // The operator is applied under the read lock, and the count returned is the cache
                // size afterwards.
                onlineContentsCache.applyOperator(operator);
                count = onlineContentsCache.totalItems.size();
            } finally {
                globalReadLock.unlock();
            }

            return count;
        }
    }

    /**
     * Uses this manager's user key for decryption.
     */
    public final MGContentsManager$MGLicense loadLicense(String id, MGContentsManager$LoadLicenseSortMode sort) {
        return loadLicenseSorted(id, this.userKey, sort);
    }

    final MGContentsManager$UpdateDbResult runDatabaseTransaction(MGDatabaseManager$WriteTransactinableRunner t) {
        MGContentsManager$UpdateDbResult result;
        try {
            // System.gc runs in the finally block whether the transaction returns or throws.
            result = MGContentsManager$UpdateDbResult.valueOf(this.databaseManager.runInTransaction(t));
        } finally {
            System.gc();
        }

        return result;
    }

    /**
     * Builds "<cid>/<prefix>_<page>_<id>_<n><imageSuffix>". With cid "c1", prefix "p", currentPage
     * 3, id "c1", index 4 and suffix ".jpg" it gives "c1/p_003_c1_005.jpg". The page number is
     * printed as stored, already one-based.
     */
    public final String getPagePath(int pageIndex) {
        String path = null;
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        if(contentsInfo != null && this.currentPage != -1 && this.totalPages != -1 && this.currentContentId != null) {
            int page = this.currentPage;
            int direction = this.pageDirection;
            int totalPages = this.totalPages;
            String id = this.currentContentId;
            if(contentsInfo != null) {
                // Direction 1 mirrors the index: with 20 pages, index 0 becomes 19 and prints as
                // "_020".
                if(direction == 1) {
                    pageIndex = totalPages - 1 - pageIndex;
                }

                StringBuilder pathBuilder = new StringBuilder(contentsInfo.contentId);
                pathBuilder.append(File.separatorChar);
                pathBuilder.append(contentsInfo.imagePrefix);
                pathBuilder.append(String.format("_%03d_", new Object[]{Integer.valueOf(page)}));
                pathBuilder.append(id);
                pathBuilder.append(String.format("_%03d", new Object[]{Integer.valueOf(pageIndex + 1)}));
                String pagePath = pathBuilder.toString();
                path = concatPath(pagePath, contentsInfo.imageSuffix);
            }
        }

        return path;
    }

    /**
     * Builds "<cid>/<prefix>_NNN" from the one-based page number plus a marker for the type. Type
     * 1 adds "_large", 2 "_medium" and 3 "_thumbnail", each with the image suffix; type 4 adds
     * only the text suffix, and type 5 adds "_layer" with the JSON suffix. Index 0, type 1, prefix
     * "p" and suffix ".jpg" give "c1/p_001_large.jpg"; an unknown type gives null.
     */
    public final String getImagePath(int pageIndex, int imageType) {
        String path = null;
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        if(contentsInfo != null && contentsInfo != null) {
            StringBuilder pathBuilder = new StringBuilder(contentsInfo.contentId);
            pathBuilder.append(File.separatorChar);
            pathBuilder.append(contentsInfo.imagePrefix);
            pathBuilder.append(String.format("_%03d", new Object[]{Integer.valueOf(pageIndex + 1)}));
            switch(imageType) {
            case 1:
                pathBuilder.append("_large");
                path = concatPath(pathBuilder.toString(), contentsInfo.imageSuffix);
                break;
            case 2:
                pathBuilder.append("_medium");
                path = concatPath(pathBuilder.toString(), contentsInfo.imageSuffix);
                break;
            case 3:
                pathBuilder.append("_thumbnail");
                path = concatPath(pathBuilder.toString(), contentsInfo.imageSuffix);
                break;
            case 4:
                path = concatPath(pathBuilder.toString(), contentsInfo.textSuffix);
                break;
            case 5:
                pathBuilder.append("_layer");
                path = concatPath(pathBuilder.toString(), contentsInfo.jsonSuffix);
            }
        }

        return path;
    }

    /**
     * The order matters: the cover renderer needs the file and task managers, and contentsV1Tool
     * needs the renderer. The cast means the instance must be an MGPurchaseContentsManager, or
     * ClassCastException is thrown.
     */
    public final void setManagers(MGDatabaseManager databaseManager, MGFileManager fileManager, MGTaskManager taskManager) {
        this.databaseManager = databaseManager;
        this.fileManager = fileManager;
        this.taskManager = taskManager;
        this.coverRenderer = new CoverRenderer(this.context, this.fileManager, this.taskManager, (MGPurchaseContentsManager)this);
        this.contentsV1Tool = new ContentsV1Tool(this, this.databaseManager, onlineContentsCache, globalReadLock, globalWriteLock, this.coverRenderer);
    }

    /**
     * The page is stored one-based (a given 2 is stored as 3), and getPagePath prints it as is.
     */
    public final void setCurrentPage(String contentsId, int currentPage, int totalPages, int pageDirection) {
        this.currentContentId = contentsId;
        this.currentPage = currentPage + 1;
        this.pageDirection = pageDirection;
        this.totalPages = totalPages;
    }

    /**
     * setChanged must come before notifyObservers, because Observable delivers nothing unless the
     * changed flag is set.
     */
    protected final void notifyStatusChanged(String contentId, ContentsListStatus.ContentsStatus status) {
        ObserverNotificationInfo observerNotificationInfo = new ObserverNotificationInfo();
        observerNotificationInfo.observerType = ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER;
        observerNotificationInfo.contentsStatusInfo = new ObserverNotificationInfo$ContentsStatusInfo();
        observerNotificationInfo.contentsStatusInfo.contentId = contentId;
        observerNotificationInfo.contentsStatusInfo.status = status;
        this.setChanged();
        this.notifyObservers(observerNotificationInfo);
    }

    /**
     * The date update runs as a cache operator under the global write lock.
     */
    public final void updateDate(String contentID, Date time) {
        globalWriteLock.lock();

        try {
            MGContentsManager$5 updater = new MGContentsManager$5(this, contentID, time);
            onlineContentsCache.applyOperator(updater);
        } finally {
            globalWriteLock.unlock();
        }

    }

    /**
     * The thread is started even when there is no online item for the id.
     */
    protected final void startDownloadThread(final String contentsId, final boolean forceDownload) {
        // A null id does nothing. A forced download marks the item as updating, otherwise
        // updateRequested is set; the worker thread runs at minimum priority.
        if(contentsId != null) {
            final MGOnlineContentsListItem item = getOnlineItem(contentsId);
            if(item != null) {
                if(forceDownload) {
                    item.setUpdating(true);
                } else {
                    item.updateRequested = true;
                }
            }

            MGContentsManager$4 thread = new MGContentsManager$4(this, contentsId, item);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }

    }

    /**
     * Starts a non-forced download thread for each downloaded id that the given map lacks; the
     * threads are started while the list read lock is held.
     */
    protected final void removeMissingDownloads(Map<String, MGOnlineContentsListItem> contentsMap) {
        this.listReadLock.lock();

        try {
            for(String contentId : this.downloadedContentsMap.keySet()) {
                if(!contentsMap.containsKey(contentId)) {
                    this.startDownloadThread(contentId, false);
                }
            }
        } finally {
            this.listReadLock.unlock();
        }

    }

    /**
     * The value lookup works with the interned key because the interned string is equal to the
     * original key. Counts arrive as Doubles from Gson.
     */
    final void buildTagGroups(Map<String, Object> tagInfoGroup, ArrayList<MGOnlineContentsListItem.TagGroupInfo> tagGroups) {
        for(String key : tagInfoGroup.keySet()) {
            String tagName = this.internString(key);
            int tagCount = ((Double)tagInfoGroup.get(tagName)).intValue();
            tagGroups.add(new MGOnlineContentsListItem.TagGroupInfo(tagName, tagCount));
        }

    }

    /**
     * Deletes one downloaded look-inside content once there are too many. The first comparator
     * picks the maximum, whose id is passed to the second one only when its last-open date is not
     * the epoch. The content chosen as minimum is removed and its item reset to
     * NOPURCHASED_NODOWNLOADED.
     */
    final void cleanOldContents(boolean isPermChanged) {
        ArrayList<ContentsInfo> contentsInfo = new ArrayList();
        ArrayList permittedList = new ArrayList();
        this.databaseManager.loadContents(contentsInfo, null);
        Iterator infoIterator = contentsInfo.iterator();

        while(infoIterator.hasNext()) {
            ContentsInfo info = (ContentsInfo)infoIterator.next();
            if(info.isLookInside) {
                permittedList.add(info);
            }
        }

        // Without a permission change, more than 3 look-inside contents are needed; with one, 3
        // are enough. So 4 removes one when isPermChanged is false, 3 removes none then, and 3
        // removes one when isPermChanged is true.
        if((isPermChanged || permittedList.size() > 3) && (!isPermChanged || permittedList.size() >= 3)) {
            ContentsInfo maxInfo = (ContentsInfo)Collections.max(permittedList, new MGContentsManager$6(this));
            Date maxViewDate = this.databaseManager.loadLastOpenDate(maxInfo.contentId);
            String maxContentsId = null;
            if(maxViewDate.compareTo(new Date(0L)) != 0) {
                maxContentsId = maxInfo.contentId;
            }

            ContentsInfo minInfo = (ContentsInfo)Collections.min(permittedList, new MGContentsManager$7(this, maxContentsId));
            String deleteTargetId = minInfo.contentId;
            this.removeContents(deleteTargetId);
            MGOnlineContentsListItem item = getOnlineItem(deleteTargetId);
            if(item != null) {
                item.setContentsStatus(ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED);
            }
        }

    }

    /**
     * Bundles the four flags and the count into one CONTENTS_LIST_RECEIVED notification for every
     * observer.
     */
    protected final void notifyContentsListReceived(boolean isNewAdded, boolean isCancelPurchased, boolean isNewDownloaded, int updatedCount) {
        ObserverNotificationInfo$ContentsListReceivedInfo contentsListReceivedInfo = new ObserverNotificationInfo$ContentsListReceivedInfo(isNewAdded, isCancelPurchased, isNewDownloaded, updatedCount);
        ObserverNotificationInfo observerNotificationInfo = new ObserverNotificationInfo();
        observerNotificationInfo.observerType = ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER;
        observerNotificationInfo.contentsListReceivedInfo = contentsListReceivedInfo;
        this.setChanged();
        this.notifyObservers(observerNotificationInfo);
    }

    /**
     * Only format 1 gets local images: medium and large dummy images, then medium and large
     * loading images, sized from the info and saved under the content's directory. True is
     * returned once both dummies exist, even if the loading images fail, which is only logged;
     * every other format gives false.
     */
    public final boolean createLocalImages(ContentsInfo contentsInfo) {
        boolean result = false;
        if(contentsInfo == null) {
            Log.e("PUBLIS", "MGContentsManager:createLocalImageIfNecessary contentsInfo is null");
        } else if(contentsInfo.contentFormat == 1) {
            boolean isDummyCreated;
            if(contentsInfo == null) {
                Log.e("PUBLIS", "MGContentsManager:createDummyImageIfNecessary contentsInfo is null");
                isDummyCreated = false;
            } else {
                String middlePath = getContentsFilePath(contentsInfo, "dummy_middle", true);
                if(middlePath == null) {
                    Log.e("PUBLIS", "MGContentsManager:createDummyImageIfNecessary fail to create path to middle dummy image");
                    isDummyCreated = false;
                } else if(!this.createImageIfNotExists(contentsInfo.mediumImageWidth, contentsInfo.mediumImageHeight, middlePath, R.drawable.cover_dummy_image)) {
                    // R.drawable.cover_dummy_image: drawable resource of the dummy image
                    Log.e("PUBLIS", "MGContentsManager:createDummyImageIfNecessary fail to create middle dummy image");
                    isDummyCreated = false;
                } else {
                    String largePath = getContentsFilePath(contentsInfo, "dummy_large", true);
                    if(largePath == null) {
                        Log.e("PUBLIS", "MGContentsManager:createDummyImageIfNecessary fail to create path to large dummy image");
                        isDummyCreated = false;
                    } else if(!this.createImageIfNotExists(contentsInfo.largeImageWidth, contentsInfo.largeImageHeight, largePath, R.drawable.cover_dummy_image)) {
                        Log.e("PUBLIS", "MGContentsManager:createDummyImageIfNecessary fail to create large dummy image");
                        isDummyCreated = false;
                    } else {
                        isDummyCreated = true;
                    }
                }
            }

            if(!isDummyCreated) {
                Log.e("PUBLIS", "MGContentsManager:createLocalImageIfNecessary fail to create dummy image for " + contentsInfo.contentId);
            } else {
                boolean isLoadingCreated = false;
                if(contentsInfo == null) {
                    Log.e("PUBLIS", "MGContentsManager:createLoadingImagIfNecessarye contentsInfo is null");
                } else {
                    String middlePath = getContentsFilePath(contentsInfo, "loading_middle", true);
                    if(middlePath == null) {
                        Log.e("PUBLIS", "MGContentsManager:createLoadingImageIfNecessary fail to create path to middle loading image");
                    } else if(!this.createImageIfNotExists(contentsInfo.mediumImageWidth, contentsInfo.mediumImageHeight, middlePath, R.drawable.cover_loading_image)) {
                        // R.drawable.cover_loading_image: drawable resource of the loading image
                        Log.e("PUBLIS", "MGContentsManager:createLoadingImageIfNecessary fail to create middle loading image");
                    } else {
                        String largePath = getContentsFilePath(contentsInfo, "loading_large", true);
                        if(largePath == null) {
                            Log.e("PUBLIS", "MGContentsManager:createLoadingImageIfNecessary fail to create path to large loading image");
                        } else if(!this.createImageIfNotExists(contentsInfo.largeImageWidth, contentsInfo.largeImageHeight, largePath, R.drawable.cover_loading_image)) {
                            Log.e("PUBLIS", "MGContentsManager:createLoadingImageIfNecessary fail to create large loading image");
                        } else {
                            isLoadingCreated = true;
                        }
                    }
                }

                if(!isLoadingCreated) {
                    Log.e("PUBLIS", "MGContentsManager:createLocalImageIfNecessary fail to create loading image for " + contentsInfo.contentId);
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Sets an item's status from its downloaded and purchase state and attaches the shared status
     * listener; any non-null item gives true. forceDownload decides between setContentsStatus and
     * applyContentsStatus, and whether a download thread is started as forced.
     */
    protected final boolean setItemStatus(MGOnlineContentsListItem item, boolean hasDownload, boolean forceDownload) {
        boolean result = false;
        if(item == null) {
            Log.w("PUBLIS", "MGContentsManager:refreshOnlineContentsList skip because item == null");
        } else {
            // An item with a downloaded entry is LOOKINSIDE_DOWNLOADED when that entry is marked
            // downloaded. Otherwise it is PURCHASED_AND_DOWNLOADED when purchased,
            // PURCHASED_AND_NODOWNLOADED when purchased with no entry, and
            // NOPURCHASED_NODOWNLOADED otherwise.
            if(item != null && this.downloadedContentsMap.containsKey(item.contentsId)) {
                MGDownloadedContentsListItem downloadedItem = this.downloadedContentsMap.get(item.contentsId);
                if(item.isStatusUpdatable()) {
                    ContentsListStatus.ContentsStatus tempStatus;
                    if(downloadedItem != null && downloadedItem.isDownloaded) {
                        tempStatus = ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADED;
                    } else if(downloadedItem != null && item.isPurchased()) {
                        tempStatus = ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED;
                    } else if(item.isPurchased()) {
                        tempStatus = ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED;
                    } else {
                        tempStatus = ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED;
                    }

                    if(forceDownload) {
                        item.setContentsStatus(tempStatus);
                    } else {
                        item.applyContentsStatus(tempStatus);
                    }
                }

                if(hasDownload && downloadedItem != null && item.isStatusUpdatable()) {
                    this.startDownloadThread(item.contentsId, forceDownload);
                }
            } else {
                Log.w("PUBLIS", "MGContentsManager:setDownloadedStatus skip because item == null or not saved mDownloadContentsList");
            }

            // This block runs after the downloaded-entry block, so any status it sets replaces the
            // one chosen there.
            if(item == null) {
                Log.w("PUBLIS", "MGContentsManager:setInitialStatus skip because item == null");
            } else {
                if(item.needsReset()) {
                    // Only a forced reset holds the item's statusLock while resetting.
                    if(forceDownload) {
                        item.statusLock.lock();

                        try {
                            item.reset();
                        } finally {
                            item.statusLock.unlock();
                        }
                    } else {
                        item.reset();
                    }
                }

                if(item.isPurchasedAndDownloaded()) {
                    if(forceDownload) {
                        item.setContentsStatus(ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED);
                    } else {
                        item.applyContentsStatus(ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED);
                    }
                } else {
                    MGContentsManager$3 filter = new MGContentsManager$3(this);
                    if(item.checkStatus(filter)) {
                        if(!item.isPurchased() || item.isExpired()) {
                            if(forceDownload) {
                                item.setContentsStatus(ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED);
                            } else {
                                item.applyContentsStatus(ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED);
                            }
                        } else if(forceDownload) {
                            item.setContentsStatus(ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED);
                        } else {
                            item.applyContentsStatus(ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED);
                        }
                    }
                }
            }

            MGContentsManager$OnContentsStatusChangedListener listener = this.contentsStatusListener;
            item.listStatus.setStatusListener(listener);
            result = true;
        }

        return result;
    }

    /**
     * Applies clampPageIndex to the current content's page count, so with 10 pages index 4 gives
     * 5; it throws when no info is set.
     */
    public final int getFileSuffixNum(int pageIndex) {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        if(contentsInfo == null) {
            throw new IllegalStateException("MGContentsManager:convertNativePageToFileSuffixNum ContentsInfo is null");
        } else {
            return clampPageIndex(pageIndex, contentsInfo.numberOfPages);
        }
    }

    /**
     * A null argument clears the current info and returns false.
     */
    public final boolean setContentsInfo(ContentsInfo currentContentsId) {
        this.currentContentsInfo = currentContentsId;
        return currentContentsId != null;
    }

    /**
     * Takes the first record from the stored info json rather than the database; no readable info
     * gives false.
     */
    public final boolean createLocalImagesById(String contentsId) {
        boolean result = false;
        if(contentsId == null) {
            Log.e("PUBLIS", "MGContentsManager:createLocalImageIfNecessary contentId is null");
        } else {
            ArrayList loadedContentsInfo = loadContentsInfoList(contentsId);
            if(loadedContentsInfo != null && !loadedContentsInfo.isEmpty()) {
                ContentsInfo contentsInfo = (ContentsInfo)loadedContentsInfo.get(0);
                result = this.createLocalImages(contentsInfo);
            } else {
                Log.e("PUBLIS", "MGContentsManager:createLocalImageIfNecessary fail to get ContentsInfo for " + contentsId);
            }
        }

        return result;
    }

    /** ダウンロード済みのコンテンツが一つでもあるか */
    public final boolean hasDownloadedContents() {
        this.listReadLock.lock();
        try {
            return !this.downloadedContentsMap.isEmpty();
        } finally {
            this.listReadLock.unlock();
        }
    }

    /**
     * Clears the map before loading, under the write lock, so entries removed from the database do
     * not linger; returns the loader's count.
     */
    public final int reloadDownloadedContents() {
        this.listWriteLock.lock();

        int count;
        try {
            this.downloadedContentsMap.clear();
            count = this.databaseManager.loadDownloadedContents(this.downloadedContentsMap);
        } finally {
            this.listWriteLock.unlock();
        }

        return count;
    }

    /**
     * With 10 pages, 5 gives 4, -1 gives 9 and 11 gives 1; 0 gives -1.
     */
    public final int getReversedPage(int pageIndex) {
        int newPageIndex = 0;
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        if(contentsInfo == null) {
            throw new IllegalStateException("MGContentsManager:convertNativePageToFileSuffixNum ContentsInfo is null");
        } else {
            int pageNum = contentsInfo.numberOfPages;
            if(pageIndex < 0) {
                newPageIndex = pageNum - 1;
            } else if(pageIndex > pageNum) {
                newPageIndex = 1;
            } else {
                newPageIndex = pageIndex - 1;
            }

            return newPageIndex;
        }
    }

    /**
     * Synchronized because the backing HashMap has no locking of its own.
     */
    final synchronized String internString(String key) {
        String internedKey = this.internedStrings.get(key);
        if(internedKey == null) {
            this.internedStrings.put(key, key);
            internedKey = key;
        }

        return internedKey;
    }

    /**
     * Mirrors an index into the file order. A look-inside content uses the look-inside page count
     * and treats the index as one-based: with count 8, index 1 becomes 0 and then 7. Otherwise,
     * with 10 pages, index 2 gives 7. An index equal to the count gives -1.
     */
    public final int getFilePageNumber(int pageIndex) {
        int newPageIndex = 0;
        int pageNum = 0;
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        if(contentsInfo == null) {
            throw new IllegalStateException("MGContentsManager:convertNativePageToFileSuffixNum ContentsInfo is null");
        } else {
            if(contentsInfo.isLookInside) {
                pageNum = this.getPageCount();
                --pageIndex;
            } else {
                pageNum = contentsInfo.numberOfPages;
            }

            if(pageIndex < 0) {
                newPageIndex = 0;
            } else if(pageIndex > pageNum) {
                newPageIndex = pageNum - 1;
            } else {
                newPageIndex = pageNum - pageIndex - 1;
            }

            return newPageIndex;
        }
    }

    /**
     * Null when the id has no downloaded entry.
     */
    public final MGDownloadedContentsListItem getDownloadedItem(String id) {
        this.listReadLock.lock();

        MGDownloadedContentsListItem item;
        try {
            item = this.downloadedContentsMap.get(id);
        } finally {
            this.listReadLock.unlock();
        }

        return item;
    }

    public final boolean hasContentsInfo() {
        return this.currentContentsInfo != null;
    }

    /**
     * Adds a page entry when the history is empty, or when the last entry is a page entry (type 0)
     * for a different page. A repeat of the same page, or a link entry at the top, adds nothing.
     * Returns the size, or -1 when the history is null.
     */
    public final int addLinkHistory(int pageIndex) {
        int ret = -1;
        if(this.linkHistory == null) {
            ret = -1;
        } else {
            if(this.linkHistory.size() == 0) {
                this.linkHistory.add(MGLinkHistory.createPageHistory(pageIndex));
            } else {
                MGLinkHistory history = this.linkHistory.get(this.linkHistory.size() - 1);
                if(history.type == 0 && pageIndex != history.page) {
                    this.linkHistory.add(MGLinkHistory.createPageHistory(pageIndex));
                }
            }

            ret = this.linkHistory.size();
        }

        return ret;
    }

    public final ContentsInfo getCurrentContentsInfo() {
        return this.currentContentsInfo != null?this.currentContentsInfo:null;
    }

    /**
     * Marks the item as updating while it is removed. The database entry and map entry go under
     * the write lock; the directory is deleted outside that lock.
     */
    protected final void removeContents(String contentId) {
        MGOnlineContentsListItem onlineItem = getOnlineItem(contentId);
        if(onlineItem != null) {
            onlineItem.setUpdating(true);
        }

        this.listWriteLock.lock();

        try {
            this.databaseManager.deleteDownloadEntry(contentId);
            this.downloadedContentsMap.remove(contentId);
        } finally {
            this.listWriteLock.unlock();
        }

        removeContentsDirectory(contentId, true);
        if(onlineItem != null) {
            onlineItem.setUpdating(false);
        }

    }

    /**
     * Always pushes a link entry, even when it repeats the top; -1 means the history was nulled.
     */
    public final int pushLinkHistory(int pageIndex) {
        int ret = -1;
        if(this.linkHistory == null) {
            ret = -1;
        } else {
            MGLinkHistory history = MGLinkHistory.createLinkHistory(pageIndex);
            this.linkHistory.add(history);
            ret = this.linkHistory.size();
        }

        return ret;
    }

    /**
     * With prefix "p" and suffix ".jpg" this is "<cid>/p_common_dummy_large.jpg"; null when no
     * content is current.
     */
    public final String getCommonDummyPath() {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        String path = null;
        if(contentsInfo != null && contentsInfo != null) {
            StringBuilder pathBuilder = new StringBuilder(contentsInfo.contentId);
            pathBuilder.append(File.separatorChar);
            pathBuilder.append(contentsInfo.imagePrefix);
            pathBuilder.append("_common_dummy_large");
            pathBuilder.append(contentsInfo.imageSuffix);
            path = pathBuilder.toString();
        }

        return path;
    }

    /**
     * Passes false, so no directories are created for the path.
     */
    public final String getContentsPath(String file) {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        return contentsInfo == null?null:getContentsFilePath(contentsInfo, file, false);
    }

    /**
     * Sets the tag to "" and returns true only when it was something else, a null tag included;
     * false when no content is current.
     */
    public final boolean clearCurrentTag() {
        boolean changed = false;
        if(this.currentContentsInfo != null) {
            this.currentContentsInfo.isMultiLanguage.booleanValue();
            if(!"".equals(this.currentTag)) {
                this.currentTag = "";
                changed = true;
            }
        }

        return changed;
    }

    public final String getCurrentTag() {
        return this.currentTag;
    }

    /**
     * Loads the look-inside bounds lazily, then asks for the count; -1 means no current content or
     * bounds still unknown.
     */
    public final int getPageCount() {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        int retNum = -1;
        if(contentsInfo == null) {
            retNum = -1;
        } else {
            loadLookInsideInfoIfNecessary(contentsInfo, this.userKey);
            retNum = getLookInsidePage(contentsInfo, 0);
        }

        return retNum;
    }

    /**
     * Reads only agreement.content_format from the decrypted license. A missing license, a null
     * decryption or an empty root or agreement gives -1. A JSON error or an absent key leaves the
     * format null, which formatToCode turns into 1.
     */
    public final int readContentFormat(String contentsId) {
        int formatCode = -1;
        byte[] licenseData = readLicenseFile(contentsId);
        if(licenseData == null) {
            formatCode = -1;
        } else {
            byte[] decryptedLicenseData = nativeDecryptLicense(licenseData, this.userKey.getBytes());
            if(decryptedLicenseData == null) {
                formatCode = -1;
            } else {
                String contentFormat = null;

                try {
                    Gson gson = new Gson();
                    ArrayList rootList = (ArrayList)gson.fromJson(new InputStreamReader(new ByteArrayInputStream(decryptedLicenseData)), contentsListType);
                    if(rootList.size() == 0) {
                        return -1;
                    }

                    Map rootObject = (Map)rootList.get(0);
                    if(rootObject.size() == 0) {
                        return -1;
                    }

                    Map agreementObject = (Map)rootObject.get("agreement");
                    if(agreementObject.size() == 0) {
                        return -1;
                    }

                    contentFormat = (String)agreementObject.get("content_format");
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    contentFormat = null;
                } catch (JsonIOException e) {
                    e.printStackTrace();
                    contentFormat = null;
                }

                formatCode = formatToCode(contentFormat);
            }
        }

        return formatCode;
    }

    /**
     * The first look-inside page, loaded lazily; -1 when no content is current or the bounds are
     * unknown.
     */
    public final int getFirstPage() {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        int retNum = -1;
        if(contentsInfo == null) {
            retNum = -1;
        } else {
            loadLookInsideInfoIfNecessary(contentsInfo, this.userKey);
            retNum = getLookInsidePage(contentsInfo, 1);
        }

        return retNum;
    }

    /**
     * The last look-inside page, loaded the same lazy way.
     */
    public final int getLastPage() {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        int retNum = -1;
        if(contentsInfo == null) {
            retNum = -1;
        } else {
            loadLookInsideInfoIfNecessary(contentsInfo, this.userKey);
            retNum = getLookInsidePage(contentsInfo, 2);
        }

        return retNum;
    }

    /**
     * -2 on either bound gives NO_PERMISSION_TYPE; any other value, including -1 left by an
     * unreadable license, gives PERMISSION_TYPE.
     */
    public final MGContentsManager$LookInsideType getLookInsideType() {
        MGContentsManager$LookInsideType lookInsideType = MGContentsManager$LookInsideType.ERROR;
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        if(contentsInfo == null) {
            lookInsideType = MGContentsManager$LookInsideType.ERROR;
        } else {
            loadLookInsideInfoIfNecessary(contentsInfo, this.userKey);
            boolean isNoPermission = contentsInfo.lookInsideFirstPage == -2 || contentsInfo.lookInsideLastPage == -2;
            if(!isNoPermission) {
                lookInsideType = MGContentsManager$LookInsideType.PERMISSION_TYPE;
            } else {
                lookInsideType = MGContentsManager$LookInsideType.NO_PERMISSION_TYPE;
            }
        }

        return lookInsideType;
    }

    /**
     * Puts the page fields back to their unset values, so getPagePath returns null until
     * setCurrentPage runs again.
     */
    public final void resetPageState() {
        this.currentContentId = null;
        this.currentPage = -1;
        this.totalPages = -1;
        this.pageDirection = 0;
    }

    /**
     * When the database has no record, the current info stays as it was.
     */
    public final boolean loadContentsInfo(String contentsId) {
        ContentsInfo contentsInfo = this.databaseManager.loadContentsInfo(contentsId);
        boolean result = false;
        if(contentsInfo == null) {
            result = false;
        } else {
            this.currentContentsInfo = contentsInfo;
            result = true;
        }

        return result;
    }

    /**
     * Always ends with a fresh empty list, so it also brings the history back after
     * clearHistoryAndList.
     */
    public final void clearLinkHistory() {
        if(this.linkHistory != null && this.linkHistory.size() > 0) {
            this.linkHistory.clear();
            this.linkHistory = null;
        }

        this.linkHistory = new ArrayList();
    }

    /**
     * Removes and returns the top entry; null when the history is empty or nulled.
     */
    public final MGLinkHistory popLinkHistory() {
        MGLinkHistory retHistory = null;
        if(this.linkHistory != null && this.linkHistory.size() != 0) {
            MGLinkHistory currentHistory = this.linkHistory.get(this.linkHistory.size() - 1);
            this.linkHistory.remove(this.linkHistory.size() - 1);
            retHistory = currentHistory;
        } else {
            retHistory = null;
        }

        return retHistory;
    }

    /**
     * Rewrites the stored look-inside state from the item's current rights. With any purchase,
     * rental or trial authority, the bounds come from the license's permission type and older
     * look-inside contents may be evicted. Without one, the look-inside flag and bounds are
     * cleared. The item's page progress is then reset, the downloaded list reloaded and
     * RECEIVE_DOWNLOADED dispatched.
     */
    public final void updatePermission(String contentId) {
        MGOnlineContentsListItem onlineItem = getOnlineItem(contentId);
        if(onlineItem != null) {
            ContentsInfo contentsInfo = this.databaseManager.loadContentsInfo(contentId);
            if(contentsInfo != null) {
                boolean hasAuthority = onlineItem.hasPurchaseAuthority() || onlineItem.hasRentalAuthority() || onlineItem.hasTrialAuthority();
                if(hasAuthority) {
                    MGContentsManager$MGLicense license = this.loadLicense(contentId, MGContentsManager$LoadLicenseSortMode.NONE);
                    // Permission types other than page and epub_last_page leave -1, which
                    // loadLookInsideInfoIfNecessary treats as not yet loaded.
                    int[] lookInsidePage = new int[] { -1, -1 };
                    MGContentsManager$MGLicensePermissionType permissionType = ContentPermissionUtil.decidePermissionType(license);
                    switch(permissionType) {
                    case page:
                        lookInsidePage = ContentPermissionUtil.getPermissionPage(license);
                        break;
                    case epub_last_page:
                        lookInsidePage = ContentPermissionUtil.getPermissionEPUBLastPage(license);
                        break;
                    default:
                        break;
                    }

                    contentsInfo.isLookInside = true;
                    contentsInfo.lookInsideFirstPage = lookInsidePage[0];
                    contentsInfo.lookInsideLastPage = lookInsidePage[1];
                    this.databaseManager.saveContents(contentsInfo);
                    this.cleanOldContents(false);
                } else {
                    contentsInfo.isLookInside = false;
                    contentsInfo.lookInsideFirstPage = -1;
                    contentsInfo.lookInsideLastPage = -1;
                    this.databaseManager.saveContents(contentsInfo);
                }
            }

            // Runs whenever the item is cached, even without a database record.
            onlineItem.setLastPage(0);
            onlineItem.setMaxPage(0);
            onlineItem.setPageProgress(0);
            if(onlineItem.isUpdated()) {
                onlineItem.setUpdated(false);
            }
        }

        // Runs even for an id not in the cache.
        this.reloadDownloadedContents();
        if(onlineItem != null) {
            onlineItem.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOADED);
        }

    }

    /**
     * After this, addLinkHistory and pushLinkHistory return -1 until clearLinkHistory makes a new
     * list.
     */
    public final void clearHistoryAndList() {
        if(this.linkHistory != null) {
            this.linkHistory.clear();
            this.linkHistory = null;
        }

    }

    /**
     * Removes only the in-memory entry; unlike removeContents, the database entry and files are
     * left in place.
     */
    public final void removeDownloaded(String id) {
        this.downloadedContentsMap.remove(id);
    }

    /**
     * Reads the stored "LIST_LASTUP" preference while holding lastUpdateLock.
     */
    public final String getLastUpdate() {
        synchronized(this.lastUpdateLock) {
            String lastUpdate = this.databaseManager.getPreference("LIST_LASTUP");
            return lastUpdate;
        }
    }

    static {
        // Fair mode hands the lock out roughly in arrival order, so a waiting writer is not
        // starved by a stream of new readers.
        globalLock = new ReentrantReadWriteLock(true);
        globalReadLock = globalLock.readLock();
        globalWriteLock = globalLock.writeLock();
        onlineContentsCache = new OnlineContentsItemCache();
        cachedOnlineContentsList = null;
        // Asking for ArrayList<Object> makes Gson return maps for objects and Doubles for numbers,
        // which is why parseLicense and readContentFormat cast that way.
        contentsListType = (new TypeToken<ArrayList<Object>>() {
        }).getType();
    }

    /**
     * コンテンツ共通の画像 ("dummy_large", "loading_middle" など) のパス. 接頭辞 "p"、接尾辞 ".jpg" で
     * "dummy_large" なら "cid/p_common_dummy_large.jpg" (getCommonDummyPath と同じ形).
     */
    public final String getResourcePath(String name) {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        if (contentsInfo == null) {
            return null;
        }
        StringBuilder pathBuilder = new StringBuilder(contentsInfo.contentId);
        pathBuilder.append(File.separatorChar);
        pathBuilder.append(contentsInfo.imagePrefix);
        pathBuilder.append("_common_");
        pathBuilder.append(name);
        return concatPath(pathBuilder.toString(), contentsInfo.imageSuffix);
    }

    /** 最後のページの拡大画像のパス (getImagePath の種別 1) */
    public final String getLastPagePath() {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        // With 24 pages this is index 23, so "<cid>/<prefix>_024_large<suffix>".
        return contentsInfo == null ? null : this.getImagePath(contentsInfo.numberOfPages - 1, 1);
    }

    /** 今のコンテンツ情報をデータベースから読み直す (立ち読み範囲も次に使うとき読み直される). 今のコンテンツが無ければ false */
    public final boolean refresh() {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        return contentsInfo != null && this.loadContentsInfo(contentsInfo.contentId);
    }

    /**
     * 表紙のキャッシュ ("tmp/<cid>") を消し、項目が持つ描画済みの表紙を忘れる. キャッシュが残って
     * 消せなかったときは IOException.
     */
    public static void clearCover(String contentsId) throws IOException {
        String path = "tmp" + File.separatorChar + contentsId;
        if (MGFileManager.fileExists(path)) {
            // The item's cover bitmap is cleared only after the delete succeeds; a failed delete
            // throws first and leaves the bitmap in place.
            File file = new File(MGFileManager.resolveStoragePath(path, false));
            if (!file.delete()) {
                throw new IOException("cannot delete " + file.getPath());
            }
        }
        MGOnlineContentsListItem item = getOnlineItem(contentsId);
        if (item != null) {
            item.setCoverBitmap(null);
        }
    }

    /** 立ち読み (サンプル) として開くコンテンツか: 一覧の項目が立ち読みモードにある (一覧に無ければ false) */
    public static boolean isSampleContent(String contentId) {
        MGOnlineContentsListItem item = getOnlineItem(contentId);
        return item != null && item.isLookInsideMode();
    }

    /** ダウンロード済み (本体 0x80 または立ち読み 0x100) のコンテンツか (一覧に無ければ false) */
    public static boolean hasContent(String contentId) {
        MGOnlineContentsListItem item = getOnlineItem(contentId);
        return item != null && item.matchesStatusFlags(0x180);
    }

    /** 今のコンテンツがリンク (先頭ページのレイヤー, getImagePath の種別 5) を持つか */
    public final boolean supportsLinks() {
        // Checks for "<cid>/<prefix>_001_layer<jsonSuffix>", the layer file of the first page.
        return this.getCurrentContentsInfo() != null && MGFileManager.fileExists(this.getImagePath(0, 5));
    }

    /** 読書位置を保存したあとに呼ぶ: 今のコンテンツを書棚同期の変更ありにする. 今のコンテンツが無ければ false */
    public final boolean onResumePositionSaved() {
        ContentsInfo contentsInfo = this.getCurrentContentsInfo();
        // Returns setShelfContentChanged's own result when a content is current.
        return contentsInfo != null && this.databaseManager.setShelfContentChanged(contentsInfo.contentId);
    }
}
