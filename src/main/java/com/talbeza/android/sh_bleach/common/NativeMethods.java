/*
 * Static helpers for Base64 decoding, SHA-1 signing and RC4 decryption, each done in native code.
 * Every helper returns null for null input without touching the library. Otherwise it brackets the
 * native call with MGNativeManager.acquireNative and releaseNative, so the shared library stays
 * initialized during the call. Unlike MGNativeManager's decrypt helpers, nothing is caught here,
 * so any throwable propagates after releaseNative runs. These methods lock NativeMethods.class
 * rather than MGNativeManager.class, so they run one at a time among themselves but not with
 * MGNativeManager's wrappers, apart from acquire and release.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * ネイティブライブラリによる暗号関連の共通処理を提供する native static メソッド集合クラス
 *
 */
public class NativeMethods {

    /**
     * 指定したデータをbase64デコードして返す。
     *
     * @param encoded base64エンコードされたデータ
     * @return　デコードされたデータ
     */
    public static synchronized byte[] decodeBase64(byte[] encoded) {
        byte[] decodedData = null;
        if (encoded == null) {
            return decodedData;
        }
        try {
            // acquireNative sits inside try, so the finally clause always performs the matching
            // releaseNative and keeps the reference count balanced.
            MGNativeManager.acquireNative();
            decodedData = nativeBase64Decode(encoded);
        } finally {
            MGNativeManager.releaseNative();
        }

        return decodedData;
    }

    /**
     * 指定したデータのSHA1署名を作成して返す。
     *
     * @param original 署名するデータ
     * @return 署名データ
     */
    public static synchronized byte[] signSHA1(byte[] original) {
        byte[] singedData = null;
        if (original == null) {
            return singedData;
        }
        try {
            MGNativeManager.acquireNative();
            singedData = nativeSHA1Sign(original);
        } finally {
            MGNativeManager.releaseNative();
        }

        return singedData;
    }

    /**
     * 指定したデータをRC4ストリームアルゴリズムで復号化して返す。
     *
     * @param encrypted 暗号化されたデータ
     * @param key 復号化に用いるキー
     * @return 復号化されたデータ
     */
    public static synchronized byte[] decryptRC4(byte[] encrypted, byte[] key) {
        byte[] decryptedData = null;
        // Both the data and the key must be non-null; if either is null, null is returned without
        // any native call.
        if (encrypted != null && key != null) {
            try {
                MGNativeManager.acquireNative();
                decryptedData = nativeRC4Decrypt(encrypted, key);
            } finally {
                MGNativeManager.releaseNative();
            }
        }

        return decryptedData;
    }

    /** Base64デコードを行うnative */
    private static native byte[] nativeBase64Decode(byte[] param);
    /** SHA1署名を作成するnative */
    private static native byte[] nativeSHA1Sign(byte[] param);
    /** RC4ストリーム暗号の復号を行うnative */
    private static native byte[] nativeRC4Decrypt(byte[] byteContent, byte[] key);
}
