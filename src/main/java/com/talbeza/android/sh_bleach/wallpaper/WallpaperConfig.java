package com.talbeza.android.sh_bleach.wallpaper;

import android.os.Environment;

import java.io.File;

/**
 * 壁紙ビューワの各種設定値を格納するクラス
 */
/* package */class WallpaperConfig {

    /** 壁紙機能が有効かどうか */
    static boolean enabled = false;

    /** 外部ストレージの画像ディレクトリ内の保存先ディレクトリ */
    static final String externalDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separatorChar + "com.talbeza.android.sh_bleach";
}
