/*
 * Holds storage location constants: the storage-type sets to scan, candidate mount paths for a
 * removable SD card, and relative directory paths built from the package name.
 */
package com.talbeza.android.sh_bleach.common;

import android.annotation.SuppressLint;

import java.io.File;

/**
 * Suppresses the lint check that flags hard-coded /sdcard paths, such as those in externalSdPaths.
 */
@SuppressLint("SdCardPath")
class StorageConfig {
    /**
     * デフォルトStorageとExternalのStorage
     */
    static final StorageType[] defaultStorageTypes;
    /**
     * デフォルトStorageとExternalとOld ExternalのStorage
     */
    static final StorageType[] allStorageTypes = new StorageType[]{
            StorageType.DEFAULT,
            StorageType.EXTERNAL,
            StorageType.EXTERNAL_OLD
    };
    /**
     * 外部SDカードの候補パス。
     */
    static final String[] externalSdPaths = new String[]{
            "/mnt/sdcard/external_sd",
            "/mnt/sdcard/ext_sd",
            "/mnt/sdcard/extsd",
            "/mnt/sdcard/extStorages",
            "/mnt/sdcard-ext",
            "/mnt/external_sd",
            "/mnt/external1",
            "/mnt/ext_card",
            "/mnt/extSdCard",
            "/mnt/ext_sdcard",
            "/mnt/sdcard/removable_sd",
            "/mnt/sdcard2",
            "/sdcard/_ExternalSD",
            "/sdcard/ext-sd",
            "/sdcard/external_sd",
            "/sdcard/extsd",
            "/storage/extSdCard",
            "/storage/external_SD",
            "/storage/ext_sd",
            "/storage/sdcard_ext",
            "/storage/sdcard0/external_sd",
            "/storage/removable/sdcard1",
            "/storage/sdcard1",
            "/storage/MicroSD",
            "/Removable/MicroSD"
    };
    /**
     * ストレージのディレクトリパス
     */
    static final String dataDirPath = new StringBuilder().append(File.separatorChar).append("Android")
            .append(File.separatorChar).append("data").toString() + getPackageDirName();
    /**
     * Package directory name only, "/com.talbeza.android.sh_bleach", with no parent path.
     */
    static final String cachePath = getPackageDirName();

    static {
        // Assigned in the static block after the field initializers; it matches allStorageTypes
        // without EXTERNAL_OLD.
        defaultStorageTypes = new StorageType[]{
                StorageType.DEFAULT,
                StorageType.EXTERNAL
        };
    }

    /**
     * パッケージ名のディレクトリ名を返す。
     */
    private static final String getPackageDirName() {
        // Adding a char to a String concatenates them, so on Android, where separatorChar is '/',
        // this returns "/com.talbeza.android.sh_bleach". dataDirPath then becomes
        // "/Android/data/com.talbeza.android.sh_bleach", and cachePath holds only the package
        // part.
        return File.separatorChar + "com.talbeza.android.sh_bleach";
    }
}
