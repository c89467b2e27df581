/*
 * Shows wallpapers bundled in the app's assets. onCreate reads two string arrays of asset paths
 * from resources and gives WallpaperView an interface that opens those assets by page index. The
 * wallpaper count is the length of the wallpapers array, so wallpapers_thumb needs at least as
 * many entries for every page to open.
 */
package com.talbeza.android.sh_bleach.wallpaper;

import android.os.Bundle;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * プレインストールした製品の壁紙を表示するためのActivity
 */
public class WallpaperActivity extends CustomActivity {
    private WallpaperView wallpaperView;

    /**
     * The arrays are read when a method is called, and onCreate assigns them before handing this
     * interface to the view.
     */
    private final WallpaperView.WallpaperViewInterface wallpaperViewInterface = new WallpaperView.WallpaperViewInterface() {
        @Override
        public InputStream openThumbnail(int pageNumber) {
            InputStream is = null;
            // Opens the entry from the wallpapers array; an IOException is printed and null is
            // returned.
            try {
                is = getAssets().open(assetPaths[pageNumber]);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return is;
        }
        @Override
        public InputStream openImage(int pageNumber) {
            InputStream is = null;
            // Opens the wallpapers_thumb entry at the same index; a failure also returns null.
            try {
                is = getAssets().open(thumbnailPaths[pageNumber]);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return is;
        }
        @Override
        public String getImageName(int pageNumber) {
            // The name is the asset path from the wallpapers array.
            return assetPaths[pageNumber];
        }
    };

    String[] assetPaths;
    String[] thumbnailPaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_viewer_activity);
        wallpaperView = (WallpaperView)findViewById(R.id.wallpaper_viewer_contents);
        assetPaths = getResources().getStringArray(R.array.wallpapers);
        thumbnailPaths = getResources().getStringArray(R.array.wallpapers_thumb);
        wallpaperView.setWallpaperViewInterface(wallpaperViewInterface);
        wallpaperView.setWallpaperCount(assetPaths.length);

        // The view gets the application-wide file manager and purchase-contents manager, the same
        // ones the purchased-wallpaper viewer uses.
        PBApplication app = (PBApplication) getApplication();
        MGFileManager fileManager = app.getFileManager();
        MGPurchaseContentsManager contentsManager = app.getPurchaseContentsManager();
        wallpaperView.setManager(fileManager, contentsManager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (wallpaperView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
