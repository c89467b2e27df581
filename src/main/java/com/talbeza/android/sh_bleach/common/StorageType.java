package com.talbeza.android.sh_bleach.common;

/**
 * ストレージの種類
 */
public enum StorageType{
    /**
     * Keys for StorageManager's per-type path, suffix and match-mode maps.
     */
    DEFAULT, // 本体ストレージ
    EXTERNAL, // 外部ストレージ
    EXTERNAL_OLD, // 旧外部ストレージ
}
