/*
 * Shows the wallpapers of a purchased content item by rebuilding its stored contents record,
 * counting the image files on disk and giving WallpaperView a source that decrypts images.
 * onCreate asks the contents manager to load the item and then replaces the manager's record with
 * a copy of the database record. Only when both steps succeed does it count images and set up the
 * view; otherwise the activity finishes. The anonymous interface reads contentId and contentKey,
 * which onCreate sets, and decrypts each image file when the view asks for it.
 */
package com.talbeza.android.sh_bleach.viewer.wallpaper;

import android.os.Bundle;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.wallpaper.WallpaperView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * 購入した製品の壁紙を表示するためのActivity
 */
public class WallpaperViewerActivity extends CustomActivity {
    private WallpaperView wallpaperView;
    MGContentsManager contentsManager;
    private MGFileManager fileManager;
    /**
     * Set in onCreate from the CONTENT_ID extra and read again by openThumbnail to find the
     * license file.
     */
    String contentId;
    /**
     * Value of PBApplication.getDid(), passed as bytes to every decrypt call.
     */
    String contentKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaper_viewer_activity);

        contentId = getIntent().getStringExtra("CONTENT_ID");
        PBApplication app = (PBApplication) getApplication();
        contentKey = app.getDid();
        contentsManager = app.getPurchaseContentsManager();
        fileManager = app.getFileManager();
        boolean isOK = false;
        if (contentsManager.loadContentsInfo(contentId)) {
            // The copy below takes each argument from this record except three: the literal 0
            // after screenOrientation, the ".enc" literal after imagePrefix, and a new Date as the
            // last argument.
            ContentsInfo orgContentsInfo = ((PBApplication) getApplication()).getDatabaseManager().loadContentsInfo(contentId);

            // 壁紙画像のドキュメント情報を作成し直して登録
            ContentsInfo contentsInfo = new ContentsInfo(
                    orgContentsInfo.version,
                    orgContentsInfo.lastUpdate,
                    orgContentsInfo.contentId,
                    orgContentsInfo.contentVersion,
                    orgContentsInfo.contentName,
                    orgContentsInfo.contentDescription,
                    orgContentsInfo.contentFormat,
                    orgContentsInfo.isMultiLanguage,
                    orgContentsInfo.multiLanguages,
                    orgContentsInfo.hasIndexView,
                    orgContentsInfo.indexViewPages,
                    orgContentsInfo.isDailyPage,
                    orgContentsInfo.dailyPages,
                    orgContentsInfo.dailyIndexPages,
                    orgContentsInfo.contentCover,
                    orgContentsInfo.contentCoverSuffix,
                    orgContentsInfo.screenOrientation,
                    0,
                    orgContentsInfo.bindingType,
                    orgContentsInfo.imagePrefix,
                    ".enc",
                    orgContentsInfo.textPrefix,
                    orgContentsInfo.textSuffix,
                    orgContentsInfo.jsonSuffix,
                    orgContentsInfo.coverType,
                    orgContentsInfo.mediumImageWidth,
                    orgContentsInfo.mediumImageHeight,
            orgContentsInfo.largeImageWidth,
            orgContentsInfo.largeImageHeight,
            orgContentsInfo.copyright,
            orgContentsInfo.issuerName,
            orgContentsInfo.issuerUrl,
                    new Date());
            // Counting runs only when the manager accepts the rebuilt record; a false return skips
            // it and leaves isOK false.
            if (contentsManager.setContentsInfo(contentsInfo)) {
                // 先頭の画像から順にファイルが存在するかをチェックして画像の枚数を決定
                int imageCount;
                // The loop has an empty body and stops at the first index whose file is missing.
                // With files 0, 1 and 2 present and 3 absent, imageCount ends at 3; a gap ends the
                // count early, and a missing first file gives 0.
                for (imageCount = 0;
                     MGFileManager.fileExists(contentsManager.getImagePath(imageCount, 1));
                     ++imageCount) ;
                // The count is written to the rebuilt record, and the view's wallpaper count is
                // later read from the manager's current record.
                contentsInfo.numberOfPages = imageCount;
                isOK = true;
            }
        }
        // Finishing and returning here leaves wallpaperView unassigned, so none of the view setup
        // below runs.
        if (!isOK) {
            finish();
            return;
        }

        // WallpaperView を初期化
        int wallpaperCount = contentsManager.getCurrentContentsInfo().numberOfPages;
        wallpaperView = (WallpaperView)findViewById(R.id.wallpaper_viewer_contents);
        wallpaperView.setWallpaperViewInterface(wallpaperViewInterface);
        wallpaperView.setWallpaperCount(wallpaperCount);
        wallpaperView.setManager(fileManager, contentsManager);
    }

    /**
     * Each request re-reads the license file and the encrypted image file and decrypts in memory.
     * It returns null when there is no license, when the file read throws IOException, or when
     * decryption returns null.
     */
    private final WallpaperView.WallpaperViewInterface wallpaperViewInterface = new WallpaperView.WallpaperViewInterface() {
        @Override
        public InputStream openThumbnail(int pageNumber) {
            // 暗号化された画像ファイルを復号して返す
            InputStream is = null;
            String imagePath = contentsManager.getImagePath(pageNumber, 1);
            byte[] sessionKeyByte = MGContentsManager.readLicenseFile(contentId);
            if (sessionKeyByte != null) {
                byte[] ciphertext;
                try {
                    ciphertext = MGFileManager.readFileBytes(imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return is;
                }
                // contentKey.getBytes() uses the platform default charset.
                byte[] out = MGNativeManager.decryptContentWithKey(ciphertext, sessionKeyByte, contentKey.getBytes());
                if (out != null) {
                    is = new ByteArrayInputStream(out);
                }
            }
            return is;
        }
        @Override
        public InputStream openImage(int pageNumber) {
            // Full-size images come from the same decrypted file as thumbnails.
            return openThumbnail(pageNumber);
        }
        @Override
        public String getImageName(int pageNumber) {
            // Returns the path of the encrypted file.
            return contentsManager.getImagePath(pageNumber, 1);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view gets the first chance at each key; only keys it does not consume reach the
        // default Activity handling.
        if (wallpaperView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
