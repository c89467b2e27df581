/*
 * Shared helpers for cover images. Two resource images come from weak static caches, and cover
 * files stored as tmp/<id> are decoded with downsampling to about 180px. saveCoverTimestamp stores
 * the online item's id value as the cover timestamp, and isCoverOutdated compares the current
 * value against the map from loadCoverTimestamps. deleteCovers runs that comparison in a
 * background task that removes stale files. decodeCoverFile also deletes a file it cannot decode,
 * so callers should expect that cover to be gone afterwards.
 */
package com.talbeza.android.sh_bleach.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * カバー画像に関する共通処理をまとめたクラスです。
 *
 */
public class CoverUtils {
    /**
     * カバー画像なしの画像を保持するキャッシュ
     */
    private static WeakReference<Bitmap> noImageCache;
    /**
     * カバー設定中の画像を保持するキャッシュ
     */
    private static WeakReference<Bitmap> placeholderCache;

    /**
     * カバー画像なしの画像をリソースIDから取得します。
     * @param context Context
     * @return カバー画像なし画像
     */
    public static Bitmap getNoImageBitmap(Context context) {
        // The weak reference lets the bitmap be collected once no view holds it; a collected or
        // recycled bitmap is decoded again and re-cached.
        Bitmap bitmap = noImageCache == null ? null : noImageCache.get();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decodeCoverResource(context, R.drawable.noimage_b);
            noImageCache = new WeakReference<Bitmap>(bitmap);
        }
        return bitmap;
    }

    /**
     * リソースをRGB_565フォーマットで読み込みます。
     * @param context デコードに使用するContext
     * @param resourceId 読み込むリソースのID
     * @return 読み取った結果のBitmap
     */
    private static Bitmap decodeCoverResource(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //カバー画像をScaleしない
        options.inScaled = false;
        //ARGB8888ではなくRGB565で読み込む
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha channel.
        return BitmapFactory.decodeResource(context.getResources(), resourceId,
                options);
    }

    /**
     * MGFileManagerにてローカルストレージのtmpディレクトリに保存してあるbitmapを返します。
     * @param koushinId 取り出したいbitmapの孝新ID
     * @return ローカルストレージのtmpディレクトリに保存してあるbitmap
     *         存在しない場合はnullを返します。
     */
    public static Bitmap decodeCoverFile(String koushinId) {
        // Stays null on every failing path, so null means missing or undecodable.
        Bitmap ret = null;
        String realURI = "tmp" + File.separatorChar + koushinId;

        // The existence check comes first, so a missing cover returns null without opening a
        // stream.
        if (isCoverCached(koushinId)) {
            String filePath = MGFileManager.resolveStoragePath(realURI, false);
            //originalサイズを取得するために一旦読み込む
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the first pass only fills outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            options.inScaled = false;

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                BitmapFactory.decodeStream(fis, null, options);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                // Returns null if the file cannot be opened even though the existence check
                // passed.
                return ret;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // If the header could not be read these are -1, and sampling stays 1.
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            //縦横のどちらかが180pxを超える場合、180px程度になるような2のべき乗のサンプリングサイズを求める
            // http://developer.android.com/training/displaying-bitmaps/load-bitmap.html
            int samplingSize = 1;
            if (imageHeight > 180 || imageWidth > 180) {
                // Example: 720x480 gives a ratio of 180/720 = 0.25, log(0.25)/log(0.5) = 2, so
                // sampling is 2^2 = 4 and the decode is 180x120. For 500px the ratio is 0.36 and
                // the exponent 1.47 rounds to 1, giving sampling 2 and a 250px result, so the
                // output is only near 180.
                double sizeRatio = 180.0 / Math.max(imageHeight, imageWidth);
                samplingSize = (int) Math.pow(2.0, (int) Math.round(Math.log(sizeRatio) / Math.log(0.5)));
            }

            //カバー画像をサンプリングしながらRGB_565フォーマットで読み込む
            try {
                // A second stream is opened because the first one was read by the bounds pass and
                // closed.
                fis = new FileInputStream(filePath);
                BitmapFactory.Options scalingOption = new BitmapFactory.Options();
                scalingOption.inSampleSize = samplingSize;
                scalingOption.inScaled = false;
                scalingOption.inPreferredConfig = Bitmap.Config.RGB_565;

                // The computed inSampleSize is already a power of two, which is what the decoder
                // uses.
                ret = BitmapFactory.decodeStream(fis, null, scalingOption);
                if (ret == null) {
                    //デコードできないファイルは削除する
                    MGFileManager.deleteFileAndBackup(realURI);
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 引数に渡された孝新IDをもつカバー画像のうち更新日時が変わっているカバー画像を削除します。
     * @param idList カバー画像チェック対象の孝新IDリスト
     * @param databaseManager データベースマネージャ
     * @param listener カバー画像が削除された時に通知されるリスナ
     * @return 実行しているAsyncTaskオブジェクト
     */
    public static AsyncTask<Void, Void, Void> deleteCovers(final ArrayList<String> idList,
            final MGDatabaseManager databaseManager, final CoverUtils$DeleteCoverListener listener) {
        //ファイルにアクセスしているためAsyncTaskを使用
        final ArrayList<String> deletedIdList = new ArrayList<String>();
        // The result list is created here, filled by the task on its worker thread, and then
        // handed to the listener.
        AsyncTask<Void, Void, Void> task = new CoverUtils$1(databaseManager, idList, deletedIdList, listener);
        // AsyncTask requires execute to be called from the UI thread. The returned task lets the
        // caller cancel it, which stops the loop and suppresses the listener call.
        task.execute(new Void[0]);
        return task;
    }

    /**
     * カバー画像更新日時データベースに保存されたカバー画像更新日時マップを返します。
     * @param databaseManager データベースマネージャ
     * @return カバー画像更新日時マップ
     */
    public static HashMap<String, Long> loadCoverTimestamps(MGDatabaseManager databaseManager) {
        HashMap<String, Long> timestamps = new HashMap<String, Long>();
        // The database manager fills the passed map, keyed by id with the stored timestamp values.
        databaseManager.loadCoverTimestamps(timestamps);
        return timestamps;
    }

    /**
     * カバー画像更新日時情報をデータベースに保存します。
     * @param koushinId 孝新ID
     * @param databaseManager データベースマネージャ
     */
    public static void saveCoverTimestamp(String koushinId, MGDatabaseManager databaseManager) {
        MGOnlineContentsListItem onlineItem = MGContentsManager.getOnlineItem(koushinId);
        if (onlineItem != null) {
            // The online item's id field serves as the cover timestamp; isCoverOutdated compares
            // against the same value.
            long timestamp = onlineItem.id;
            // Zero means no timestamp, so nothing is saved; isCoverOutdated likewise never flags a
            // zero value.
            if (timestamp != 0) {
                databaseManager.saveCoverTimestamp(koushinId, timestamp);
            }
        }
    }

    /**
     * @param koushinId 孝新ID
     * @param coverTimestamps カバー画像更新日時マップ
     * @return 孝新IDに対してローカルに保存されたカバー画像が、更新日時でチェックして古いかどうか
     */
    public static boolean isCoverOutdated(String koushinId, HashMap<String, Long> coverTimestamps) {
        boolean ret = false;
        MGOnlineContentsListItem contentsListItem = MGContentsManager.getOnlineItem(koushinId);
        // An id with no online item is never considered outdated, so its cover is kept.
        if (contentsListItem == null) {
            return ret;
        }

        //配信サーバからの更新日時情報無いものはfalse
        if (contentsListItem.id == 0) {
            return ret;
        }

        //更新日時が保存されていないもの、変わっているものはtrue
        Long timestamp = coverTimestamps.get(koushinId);
        // Example: with 100 stored for an id, an online value of 100 returns false and 120 returns
        // true. An id absent from the map returns true.
        if (timestamp == null) {
            ret = true;
        } else if (contentsListItem.id != timestamp) {
            ret = true;
        }

        return ret;
    }

    /**
     * カバー画像セット中画像のBitmapを取得
     * @param context 表示処理を行っているクラスのAndroid Context
     * @return カバー画像セット中画像のBitmap
     */
    public static Bitmap getPlaceholderBitmap(Context context) {
        // Same weak-cache pattern as getNoImageBitmap, with its own reference so the two images
        // are cached independently.
        Bitmap bitmap = placeholderCache == null ? null : placeholderCache.get();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decodeCoverResource(context, R.drawable.ic_setting_cover);
            placeholderCache = new WeakReference<Bitmap>(bitmap);
        }
        return bitmap;
    }

    /**
     * カバー画像キャッシュが存在するかどうか
     * @param koushinId 孝新ID
     * @return true:対応するカバー画像キャッシュが存在している、false:存在しない
     */
    public static boolean isCoverCached(String koushinId) {
        // Same tmp/<id> path that decodeCoverFile and the deletion task use.
        return MGFileManager.fileExists("tmp" + File.separatorChar + koushinId);
    }
}
