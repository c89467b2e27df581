/*
 * Synchronizes per-content reading state between the server and the local database: shelf entries,
 * resume positions, user bookmarks and read page counts. sync pulls changes newer than the stored
 * last-sync date through connectPullContentsInfoData, and applyData then writes them and stores
 * the server's date for the next pull. connectPushContentsInfoData sends a JSON string the other
 * way. On a session timeout (code -5), both network paths queue a re-authentication and retry on a
 * new low-priority thread. They share retryCount, and they give up once authentication has failed
 * and the count has reached CONNECT_RETRY. initialize must run before any network or database
 * method, and results arrive through listeners, which may be called on the caller's thread or on a
 * retry thread.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import android.util.Log;
import android.util.Pair;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager$ShelfContentsInfo;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$Cancellable;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncListener$Result;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents$SyncTargetContentsChild;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * コンテンツの本棚表示順，既読ページ等の情報を同期するためのクラスです．同期のメイン処理が並んでいます．
 */

public class ContentsInfoSync implements SyncTargetContents$SyncTargetContentsChild {
    /**
     * Set only by initialize; the fields are volatile so values written there are visible to the
     * retry threads started after a session timeout.
     */
    public volatile MGDatabaseManager databaseManager;
    private volatile MGPurchaseContentsManager purchaseContentsManager;
    private volatile MGAccountManager accountManager;
    private volatile String appId;
    private volatile String deviceId;
    private volatile String serviceKey;
    /**
     * キャンセル要求待ち合わせオブジェクトです．
     */
    public volatile MGTaskManager$Cancellable cancellable;
    /**
     * リトライ回数です。セッションエラー発生後、CONNECT_RETRY回再接続を行っても成功しない場合は失敗とします。
     */
    volatile int retryCount = 0;
    
    /**
     * セッションエラー時の再接続の上限回数
     */
    private final static int CONNECT_RETRY = 3;

    private final ContentsInfoSyncConnect connect;

    /**
     * Every field except connect stays null until initialize is called.
     */
    public ContentsInfoSync() {
        connect = new ContentsInfoSyncConnect();
    }

    /**
     * JSONデータを解析し，{@link ContentsInfoJsonTools$ContentsInfoJsonData} オブジェクトを生成して返します．
     * <p/>
     * 本メソッドはnullを返すことがあります．
     * @return JSONデータを格納した {@link ContentsInfoJsonTools$ContentsInfoJsonData} オブジェクト．
     * @see ContentsInfoJsonTools#parse(InputStream)
     */
    public static ContentsInfoJsonTools$ContentsInfoJsonData parseJsonData(InputStream input) {
        // Static and free of instance state, so it can be used before initialize.
        return ContentsInfoJsonTools.parse(input);
    }

    /**
     * 各コンテンツのレジュームページのリストを返します．
     *
     * @return 各コンテンツのレジュームページ\<コンテンツID, レジュームページ\>のリスト．
     */
    private static List<Pair<String, MGDatabaseManager$ResumePageData>> buildResumePages(List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo> remoteContents) {
        // Entries are skipped rather than defaulted when a location is missing or unreadable, so
        // the result can be shorter than the input; an empty input gives an empty list.
        List<Pair<String, MGDatabaseManager$ResumePageData>> result = new ArrayList<Pair<String, MGDatabaseManager$ResumePageData>>();
        for (ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo ci : remoteContents) {
            if (ci.bookmarkLocation == null) {
                continue;
            }
            // Fields that a format does not use keep -1; gothicId is never assigned, so every
            // entry carries -1 for it.
            int gothicId = -1;
            int page = -1;
            int lineNum = -1;
            int overflowNum = -1;
            String locationString = null;
            switch (ci.formatType) {
                case PDF:
                case MAGAZINE:
                    try {
                        // The whole location must be an integer: "15" gives page 15, while "15a"
                        // throws and the content is skipped.
                        page = Integer.valueOf(ci.bookmarkLocation);
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                        // Inside the switch, continue advances the for loop, so only this content
                        // is dropped.
                        continue;
                    }
                    break;
                case NOVEL: {
                    // カンマ区切りの位置文字列をほどいて値を設定する
                    String[] splited = ci.bookmarkLocation.split(",");
                    if (splited.length == 3) {
                        try {
                            page = Integer.valueOf(splited[0]);
                            lineNum = Integer.valueOf(splited[1]);
                            overflowNum = Integer.valueOf(splited[2]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }
                    } else {
                        continue;
                    }
                    break;
                }
                case EPUB:
                case XMDF:
                    // Stored verbatim; the page, line and overflow values stay -1 for these
                    // formats.
                    locationString = ci.bookmarkLocation;
                    break;
                default:
                    // Contents of any other format get no resume entry.
                    continue;
            }
            result.add(new Pair<String, MGDatabaseManager$ResumePageData>(ci.contentId, new MGDatabaseManager$ResumePageData(gothicId, page, lineNum, overflowNum, locationString)));
        }
        return result;
    }

    /**
     * 各コンテンツの既読ページ数のリストを返します．
     *
     * @return 各コンテンツの既読ページ数\<コンテンツID, 既読ページ数\>のリスト．
     */
    private static List<Pair<String, Integer>> buildPageNumberPairs(List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo> remoteContents) {
        // Adds one pair per content with no filtering, so the list size equals the input size,
        // which is also its initial capacity.
        List<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>>(remoteContents.size());
        for (ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo ci : remoteContents) {
            result.add(new Pair<String, Integer>(ci.contentId, ci.bookmarkNumber));
        }
        return result;
    }
    /**
     * サーバ上のしおり情報を取得します．
     * @throws IOException
     * @throws ParseException
     */
    private void connectPullContentsInfoData(final ContentsInfoSync$ConnectPullResultListener connectResultListener) throws IOException, ParseException {
        // 前回の同期日時を取得する（未同期の場合は時刻0とする）
        final String syncDateString;
        {
            // applyData writes jsonData.serverDate here using the same DateUtils format, so each
            // pull sends the server's own date from the last successful apply.
            String dateString = databaseManager.getPreference("CONTENTS_INFO_LAST_SYNC_DATE");
            if (dateString == null) {
                dateString = DateUtils.getDateFormat().format(new Date(0));
            }
            syncDateString = dateString;
        }

        // ネットワークコネクトする
        MGConnectionManager$MGResponse response = ContentsInfoSyncConnect.pullBookmarkInfo(appId, accountManager.getStoredAccountName(), deviceId, serviceKey, accountManager.getAccountName(), syncDateString);
        // A missing response is replaced by a local failure carrying code L08 and status -1, so
        // parseErrorCode and the listener always get a non-null response.
        if(response == null){
          response = new MGConnectionManager$MGResponse();
          response.errorCode = "L08";
          response.statusCode = -1;
        }
        // The string code from the server is turned into the integer this switch dispatches on.
        int errorCode = MGConnectionManager.parseErrorCode(response.errorCode);
        switch (errorCode) {
            case 0: // 正常応答
                // Gson exceptions from parsing propagate to the caller: sync's catch blocks on the
                // first attempt, or the retry thread's catch blocks on a retry.
                ContentsInfoJsonTools$ContentsInfoJsonData jsonData = ContentsInfoJsonTools.parse(response.body);
                // A body that yields no data is reported as a failure with null data, which sync
                // turns into RESULT_NG.
                if (null == jsonData) {
                    Log.e("PUBLIS", "jsonData == null in connectPullContentsInfoData case MGV_HTTP_RESPONSECODE_OK");
                    connectResultListener.onResult(false, response, jsonData);
                    return;
                }
                connectResultListener.onResult(true, response, jsonData);
                return;
            case -5: // セッションタイムアウト
                // The method returns right after queuing the re-authentication, so the listener is
                // called later from the auth callback's thread, not from this call.
                accountManager.enqueueAuthRequest(null, null, new MGAccountManager$AccountManagerAuthListener()
                {
                    @Override
                    public void onAuthResult(final boolean success, final int code, final String errorCode)
                    {
                        // Each auth result starts its own minimum-priority thread; within it,
                        // errorCode means the callback's String parameter, which hides the outer
                        // int of the same name.
                        Thread th = new Thread(new Runnable() {
                            public void run() {
                                // The counter is shared with the push path and grows even when
                                // authentication succeeds.
                                retryCount++;
                                // A successful authentication always retries; a failed one retries
                                // until the count reaches 3. Starting from 0, three failed
                                // authentications give counts 1 and 2, which retry, and then 3,
                                // which gives up.
                                if(!success && retryCount>= CONNECT_RETRY)
                                {
                                    // An auth error code of "010" gives status -17; any other code
                                    // gives -5.
                                    int ret = errorCode.equals("010") ? -17 : -5;
                                    MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                    response.errorCode = errorCode;
                                    response.statusCode = ret;
                                    // The counter is reset here so the next timeout on either path
                                    // starts from zero.
                                    retryCount = 0;
                                    // セッションエラーで，しおり情報の同期を失敗として返す
                                    Log.e("PUBLIS", "ContentsInfoSync#connectPullContentsInfoData() auth error");
                                    connectResultListener.onResult(false, response, null);
                                } else {
                                    try {
                                        // The retry re-reads the last-sync date and repeats the
                                        // request; another -5 starts a further authentication
                                        // round, nested on this thread.
                                        connectPullContentsInfoData(connectResultListener);
                                    }
                                    catch(JsonSyntaxException e) {
                                        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                        response.errorCode = "L08";
                                        response.statusCode = -1;
                                        connectResultListener.onResult(false, response, null);
                                        e.printStackTrace();
                                    }
                                    catch(JsonIOException e) {
                                        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                        response.errorCode = "L08";
                                        response.statusCode = -1;
                                        connectResultListener.onResult(false, response, null);
                                        e.printStackTrace();
                                    }
                                    catch(IOException e){
                                        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                        response.errorCode = "L08";
                                        response.statusCode = -1;
                                        connectResultListener.onResult(false, response, null);
                                        e.printStackTrace();
                                    }
                                    catch(ParseException e){
                                        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                        response.errorCode = "L08";
                                        response.statusCode = -1;
                                        connectResultListener.onResult(false, response, null);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        th.setPriority(Thread.MIN_PRIORITY);
                        th.start();
                    }

                    @Override
                    public boolean onAuthError(int responseCode, String errorCode)
                    {
                        return false;
                    }
                });
                Log.e("PUBLIS", "ContentsInfoSync#connectPullContentsInfoData() session timeout");
                return;
            // Counted as success without data; sync maps this case to RESULT_OK_NOUPDATE.
            case 3: // 更新データなし
                connectResultListener.onResult(true, response, null);
                return;
            default:
                // Every other code lands here as a failure with null data, including whatever L08
                // from a missing response maps to.
                Log.e("PUBLIS", "ContentsInfoSync#connectPullContentsInfoData code="+errorCode+" res="+response.errorCode);
                connectResultListener.onResult(false, response, null);
                break;
        }
    }

    /**
     * Must be called before sync, connectPushContentsInfoData, generateJsonData or applyData,
     * which otherwise dereference null fields.
     */
    public final void initialize(MGPurchaseContentsManager p,MGDatabaseManager dm, MGAccountManager accountManager, String appId, String deviceId, String serviceKey) {
        databaseManager = dm;
        purchaseContentsManager = p;
        this.accountManager = accountManager;
        this.appId = appId;
        this.deviceId = deviceId;
        this.serviceKey = serviceKey;
    }

    /**
     * With no cancellable set, nothing is ever cancelled; applyData and sync poll this at several
     * points between steps.
     */
    final boolean isCancelled() {
        return (cancellable == null) ? false : cancellable.checkCancelled();
    }

    /**
     * Reports exactly one result per call, possibly on a retry thread. Without data, the outcome
     * comes from the code alone; with data, the outcome comes from applyData and the cancel state.
     */
    public final void sync(final SyncTargetContents$SyncListener listener) {
        try {
            connectPullContentsInfoData(new ContentsInfoSync$ConnectPullResultListener() {
                
                @Override
                public void onResult(boolean connectSuccess, MGConnectionManager$MGResponse response,
                        ContentsInfoJsonTools$ContentsInfoJsonData jsonData) {
                    // For example, success with code 3 gives RESULT_OK_NOUPDATE, while a body that
                    // failed to parse or an auth failure gives RESULT_NG.
                    if(jsonData == null){
                        // 更新なしの応答はデータを伴わない
                        SyncTargetContents$SyncListener$Result result = (connectSuccess && MGConnectionManager.parseErrorCode(response.errorCode) == 3)
                                ? SyncTargetContents$SyncListener$Result.RESULT_OK_NOUPDATE : SyncTargetContents$SyncListener$Result.RESULT_NG;
                        listener.onSyncResult(result, response);
                        return;
                    }
                    if (!connectSuccess) {
                        SyncTargetContents$SyncListener$Result result = SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_NETWORK;
                        listener.onSyncResult(result, response);
                        return;
                    }
                    
                    // Even when data is present, code 3 means it is not written to the database.
                    int resCode = MGConnectionManager.parseErrorCode(response.errorCode);
                    switch (resCode) {
                    case 3: // 更新データなし
                        listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_OK_NOUPDATE, response);
                        break;
                    default:
                       boolean apply = applyData(jsonData);
                       // A cancel seen after applyData wins over its result, even if some tables
                       // were already written.
                       if(isCancelled()) {
                           SyncTargetContents$SyncListener$Result result = SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_APPLY_DATABASE;
                           listener.onSyncResult(result, response);
                           return;
                       }
                       if(apply){
                           // Successful applies pass a null response to the listener.
                           listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_OK, null);
                       }else{
                           // A false result from applyData means either cancellation or that
                           // nothing changed; a second cancel check picks which result to report.
                           listener.onSyncResult(isCancelled() ? SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_APPLY_DATABASE : SyncTargetContents$SyncListener$Result.RESULT_OK_NOUPDATE, null);
                       }
                       break;
                   }
                }
            });
        }
        catch(JsonSyntaxException e) {
            // Only exceptions thrown synchronously by the first pull attempt reach here, so the
            // listener gets RESULT_NG with no response.
            e.printStackTrace();
            SyncTargetContents$SyncListener$Result result = SyncTargetContents$SyncListener$Result.RESULT_NG;
            listener.onSyncResult(result, null);
        }
        catch(JsonIOException e) {
            e.printStackTrace();
            SyncTargetContents$SyncListener$Result result = SyncTargetContents$SyncListener$Result.RESULT_NG;
            listener.onSyncResult(result, null);
        } catch (IOException e) {
            e.printStackTrace();
            SyncTargetContents$SyncListener$Result result = SyncTargetContents$SyncListener$Result.RESULT_NG;
            listener.onSyncResult(result, null);
        } catch (ParseException e) {
            e.printStackTrace();
            SyncTargetContents$SyncListener$Result result = SyncTargetContents$SyncListener$Result.RESULT_NG;
            listener.onSyncResult(result, null);
        }
    }
   
    /**
     * しおり情報をサーバへ送信します．
     */
    public final void connectPushContentsInfoData(final String json, final boolean isOverride, final ContentsInfoSync$ConnectPushResultListener connectResultListener) {
        // ネットワークコネクトする
        MGConnectionManager$MGResponse response = ContentsInfoSyncConnect.pushBookmarkInfo(appId, accountManager.getStoredAccountName(), deviceId, serviceKey, accountManager.getAccountName(), json, isOverride);
       
        // Same substitution as the pull path, but with status -15 instead of -1.
        if(response == null){
          response = new MGConnectionManager$MGResponse();
          response.errorCode = "L08";
          response.statusCode = -15;
        }
        // Dispatches on the same integer codes as connectPullContentsInfoData.
        int errorCode = MGConnectionManager.parseErrorCode(response.errorCode);
        switch (errorCode) {
            case 0: // 正常応答
                connectResultListener.onResult(true, response);
                return;
            case -5: // セッションタイムアウト
                // Queues re-authentication and returns; the final result comes from the auth
                // callback's thread.
                accountManager.enqueueAuthRequest(null, null, new MGAccountManager$AccountManagerAuthListener()
                {
                    @Override
                    public void onAuthResult(final boolean success, final int code, final String errorCode)
                    {
                        Thread th = new Thread(new Runnable() {
                            public void run() {
                                // Shares the counter and the give-up rule with the pull path:
                                // authentication must have failed and the shared count must have
                                // reached 3.
                                retryCount++;
                                if(!success && retryCount>= CONNECT_RETRY)
                                {
                                    // セッションエラーで，しおり情報の同期を失敗として返す
                                    Log.e("PUBLIS", "ContentsInfoSync#connectPushContentsInfoData() auth error");
                                    // As on the pull path, "010" gives status -17 and any other
                                    // auth code gives -5; the counter is reset before reporting.
                                    int ret = errorCode.equals("010") ? -17 : -5;
                                    MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                    response.errorCode = errorCode;
                                    response.statusCode = ret;
                                    retryCount = 0;
                                    connectResultListener.onResult(false, response);
                                } else {
                                    // Resends the same json and isOverride; no catch is needed
                                    // because this method declares no checked exceptions.
                                    connectPushContentsInfoData(json, isOverride, connectResultListener);
                                }
                            }
                        });
                        th.setPriority(Thread.MIN_PRIORITY);
                        th.start();
                    }

                    @Override
                    public boolean onAuthError(int responseCode, String errorCode)
                    {
                        return false;
                    }
                });
                Log.e("PUBLIS", "ContentsInfoSync#connectPushContentsInfoData() session timeout");
                return;
            case 3: // 更新データなし
                // Code 3 counts as a successful push, so a ContentsInfoSync$4 listener goes on to
                // run sync.
                connectResultListener.onResult(true, response);
                return;
            default:
                Log.e("PUBLIS", "ContentsInfoSync#connectPushContentsInfoData() error code="+errorCode+" res="+response.errorCode);
                // Every other code, including whatever L08 maps to, is reported as a failed push
                // with the response attached.
                connectResultListener.onResult(false, response);
                return;
        }
        
    }
    
    /**
     * Builds outgoing data from the local database and purchase manager, so initialize must have
     * run first.
     */
    public final ContentsInfoJsonTools$ContentsInfoJsonData generateJsonData(){
      return new ContentsInfoJsonDataGererator(databaseManager, purchaseContentsManager).generate();
    }

    
    /**
     * サーバから取得したコンテンツ情報を保存します．
     *
     * @param jsonData   サーバから取得したコンテンツ情報．
     * @return DBに何かの変更を行ったとき true
     */
    public final boolean applyData(ContentsInfoJsonTools$ContentsInfoJsonData jsonData) {
        // Without data, nothing is written, and the last-sync date also stays as it was.
        if(jsonData == null) {
          return false;
        }
        // All four write steps iterate this same list, which is used without a null check.
        List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo> contentsInfoList = jsonData.contents;

        boolean result = false;

        // A cancel before any write returns false with the database unchanged.
        if(isCancelled()) {
            return result;
        }
        
        // コンテンツ本棚情報
        {
            // Each shelf row is stamped with the current time at the moment it is built.
            List<MGDatabaseManager$ShelfContentsInfo> shelfContentsList = new ArrayList<MGDatabaseManager$ShelfContentsInfo>(contentsInfoList.size());
            for (ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo contentsInfo : contentsInfoList) {
                MGDatabaseManager$ShelfContentsInfo shelfContents = new MGDatabaseManager$ShelfContentsInfo(
                    contentsInfo.contentId, contentsInfo.lastViewDate, contentsInfo.isBookEnd, false, new Date()
                );
                shelfContentsList.add(shelfContents);
            }
            // コンテンツ本棚情報を記録する。
            if(databaseManager.saveShelfContentsInfos(shelfContentsList)) {
                result = true;
            }
        }

        // A cancel here returns false even if the shelf save above already changed rows.
        if(isCancelled()) {
            return false;
        }

        // レジュームページ (Viewで最後に表示していたページ番号)
        if(databaseManager.syncResumePages(buildResumePages(contentsInfoList))) {
            result = true;
        }

        // しおり情報ユーザ任意登録内容
        if(databaseManager.setBookmarks(convertBookmarks(contentsInfoList))) {
            result = true;
        }

        // 既読ページ数
        if(databaseManager.syncBookmarkNumbers(buildPageNumberPairs(contentsInfoList))) {
            result = true;
        }
        // "最終同期日時"を更新
        databaseManager.setPreference("CONTENTS_INFO_LAST_SYNC_DATE", DateUtils.getDateFormat().format(jsonData.serverDate));
        return result;
    }
    
    private static List<BookMarkListItem> convertBookmarks(List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo> remoteContents){
        // Flattens the bookmarks of all contents into one list, dropping any bookmark whose
        // location or label cannot be read.
        List<BookMarkListItem> items = new ArrayList<BookMarkListItem>();
        for(ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo contentInfo : remoteContents){
          for(ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo info: contentInfo.bookmarks){
              int page = -1;
              int lineNum = -1;
              int overflowNum = -1;
              // An unused location stays "" here, whereas resume pages use null.
              String locationString = "";
              // The test is on the bookmark's own location. A bookmark whose location is null is
              // dropped.
              if (info.location == null) {
                  continue;
              }
              // The format of the owning content decides how each of its bookmarks' locations is
              // read.
              switch (contentInfo.formatType) {
              case PDF:
              case MAGAZINE:
                  try {
                      page = Integer.valueOf(info.location);
                  }catch (NumberFormatException e) {
                      e.printStackTrace();
                      // This continue skips only the current bookmark; the content's other
                      // bookmarks are still converted.
                      continue;
                  }
                  break;
              case NOVEL: {
                  // カンマ区切りの位置文字列をほどいて値を設定する
                  String[] splited = info.location.split(",");
                  if (splited.length == 3) {
                      try {
                          page = Integer.valueOf(splited[0]);
                          lineNum = Integer.valueOf(splited[1]);
                          overflowNum = Integer.valueOf(splited[2]);
                      } catch (NumberFormatException e) {
                          e.printStackTrace();
                          continue;
                      }
                  } else {
                      continue;
                  }
                  break;
              }
              case EPUB:
              case XMDF:
                  locationString = info.location;
                  break;
              default:
                  continue;
              }
              
              int contentPage = -1;
              // An empty label gives contentPage -1; "7" gives 7; "p7" fails to parse and drops
              // the bookmark.
              if(info.label.equals("")){
                  contentPage = -1;
              } else {
                  try{
                      contentPage = Integer.valueOf(info.label);
                  }catch(NumberFormatException e){
                      e.printStackTrace();
                      Log.e("PUBLIS", "ContentsInfoSync:convertBookMarkListItem fail to parce label as integer.");
                      continue;
                  }
              }
              // updatedAt is passed as milliseconds since the epoch, boxed as a Long.
              BookMarkListItem item = new BookMarkListItem(contentInfo.contentId, contentPage, page, lineNum, overflowNum, info.memo,
                      Long.valueOf(info.updatedAt.getTime()), locationString);
              items.add(item);
          }
        }
        return items;
    }

}
