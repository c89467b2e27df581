/*
 * Reads a content's encrypted top or end layer file, verifies and decrypts it, and parses it into
 * end-of-content dialog info or enquete info for the viewers. Both public getters go through
 * readLayerData, which picks the file, checks it with the content check helper, and decrypts it
 * with the license key plus the key string. prepareTask, isPrepared and nextContentId are not set
 * in this class; the preparation result listener writes them when preparation ends.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.app.Activity;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.viewer.magazine.MGLayerView;
import com.talbeza.android.sh_bleach.viewer.magazine.MGLayerView$MGLayerItem;
import com.talbeza.android.sh_bleach.viewer.magazine.MGLayerView$PrepareNextContentTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * ビューア部の各ビューアから共通で使用する、コンテンツの終わりの処理を行うクラスです。
 */
public class EndFunctionUtils {
    public MGLayerView$PrepareNextContentTask prepareTask = null;
    public boolean isPrepared = false;
    public String nextContentId = null;
    public final Activity activity;
    public final String contentId;
    public final MGPurchaseContentsManager purchaseContentsManager;
    private final MGFileManager fileManager;
    public final String keyString;
    private final ContentCheckUtil$ContentCheckUtilForViewer contentCheckUtil;

    public EndFunctionUtils(Activity activity, String contentId, MGPurchaseContentsManager purchaseContentsManager,
            MGFileManager fileManager, String keyString, ContentCheckUtil$ContentCheckUtilForViewer contentCheckUtil) {
        this.activity = activity;
        this.contentId = contentId;
        this.purchaseContentsManager = purchaseContentsManager;
        this.fileManager = fileManager;
        this.keyString = keyString;
        this.contentCheckUtil = contentCheckUtil;
    }

    // 先頭(top)または末尾(end)のレイヤーファイルを読み込み、復号したデータを返す
    private byte[] readLayerData(boolean isTop) {
        // getBytes uses the platform default charset, so for non-ASCII key strings the key bytes
        // depend on it.
        byte[] keyBytes = keyString.getBytes();
        byte[] contentKey = MGContentsManager.readLicenseFile(this.contentId);
        String layerType;
        if (!isTop) {
            layerType = new String("end");
        } else {
            layerType = new String("top");
        }
        // For ID abc and the end layer, abc/abc_end_layer.enc under the storage root is tried
        // first, then abc/abc_end_layer.json.enc; if neither exists the result is null.
        String path = MGFileManager.resolveStoragePath(this.contentId + File.separatorChar + this.contentId + "_" + layerType + "_layer.enc", false);
        if (!MGFileManager.fileExists(path)) {
            path = MGFileManager.resolveStoragePath(this.contentId + File.separatorChar + this.contentId + "_" + layerType + "_layer.json.enc", false);
            if (!MGFileManager.fileExists(path)) {
                return null;
            }
        }
        boolean isValid;
        // A failed check or an IOException from it yields null. A failed check has also posted the
        // warning dialog that leads to deletion.
        try {
            isValid = contentCheckUtil.checkContent(path);
        } catch (IOException e) {
            e.printStackTrace();
            isValid = false;
        }
        byte[] data;
        if (!isValid) {
            data = null;
        } else {
            byte[] encrypted;
            try {
                // A read error is logged and yields null, before any item lookup.
                encrypted = MGFileManager.readFileBytes(path);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(this.contentId);
            // The online item's seriesNumber selects the decryption below, so without the item
            // nothing is decrypted and null is returned.
            if (item == null) {
                Log.e("PUBLIS", "EndFunctionUtils:getJsonArray() item is null");
                data = null;
            } else {
                // Format 12 selects the AES decryption, and every other type the keyed one. Both
                // receive the same content key and key bytes.
                data = item.seriesNumber == 12 ? MGNativeManager.decryptAESContent(encrypted, contentKey, keyBytes) : MGNativeManager.decryptContentWithKey(encrypted, contentKey, keyBytes);
            }
        }
        return data;
    }

    /**
     * Returns true only when the end layer decrypts, parses with argument 1, and
     * parseEndFunctionInfo reports success; info and enqueteInfo are filled in place. A
     * JSONException is logged and yields false.
     */
    public final boolean getEndFunctionInfo(EndFunction$EndFunctionDlgInfo info, EndFunction$EnqueteDlgInfo enqueteInfo) {
        boolean result = false;
        byte[] data = readLayerData(false);
        if (data != null) {
            ArrayList<MGLayerView$MGLayerItem> list;
            try {
                list = MGLayerView.parseLayerItems(data, 1);
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
            if (MGLayerView.parseEndFunctionInfo(list, info, enqueteInfo)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Follows the same steps for the top layer, parsed with argument 0, and reads only enquete
     * info.
     */
    public final boolean getTopEnqueteInfo(EndFunction$EnqueteDlgInfo info) {
        boolean result = false;
        byte[] data = readLayerData(true);
        if (data != null) {
            ArrayList<MGLayerView$MGLayerItem> list;
            try {
                list = MGLayerView.parseLayerItems(data, 0);
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
            if (MGLayerView.parseEnqueteInfo(list, info)) {
                result = true;
            }
        }
        return result;
    }
}
