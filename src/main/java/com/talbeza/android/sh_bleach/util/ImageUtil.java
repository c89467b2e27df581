/*
 * Identifies an image format from the leading bytes of an array by comparing them with each
 * signature held in a SignatureMap, returning OTHER when none matches or the array is null. During
 * class initialisation the map is built first and then scanned once for its longest signature,
 * which getMaxSignatureLength exposes.
 */
package com.talbeza.android.sh_bleach.util;

import java.util.Map;

/**
 * 画像ユーティリティクラス。
 */
public final class ImageUtil {
    /**
     * JPG画像のファイルシグネチャ。
     */
    static final byte[] JPG_SIGNATURE = {(byte)0xFF, (byte)0xD8};
    /**
     * 画像タイプに対するファイルシグネチャのマップ。
     */
    private static final Map<ImageType, byte[]> signaturesByType = new SignatureMap(ImageType.class);
    /**
     * ファイルシグネチャの最大バイト数。
     */
    private final static int maxSignatureLength;

    static {
        // 静的初期化ブロック。
        int max = 0;
        // JPG_SIGNATURE is declared above signaturesByType, so SignatureMap's constructor, which
        // reads it during this class's initialisation, sees it already assigned; the map itself is
        // built before this block runs.
        for (byte[] signature : signaturesByType.values()) {
            // Keeps the longest length seen; with only the two-byte JPG entry the result is 2.
            max = (max >= signature.length) ? max: signature.length;
        }
        maxSignatureLength = max;
    }

    private ImageUtil() {
        // 静的クラスなので、このクラスのインスタンスは作られない。
    }

    /**
     * maxSignatureLengthへのアクセサ。
     *
     * @return  ファイルシグネチャの最大バイト数。
     */
    public static int getMaxSignatureLength() {
        return maxSignatureLength;
    }

    /**
     * 引数のバイト配列が保持する画像タイプを返す。
     * ファイルシグネチャに基づいて判別され、
     * signaturesByTypeにエントリがない画像タイプの配列に対しては、ImageType.OTHERが返される。
     *
     * @param byteArray 対象オブジェクトとなるByte配列。
     * @return          バイト配列が保持する画像タイプ。
     */
    public static ImageType detectImageType(final byte[] byteArray) {
        if (byteArray == null) {
            return ImageType.OTHER;
        }

        // 記憶されているファイルシグネチャに則って、それぞれの画像タイプに対して判別処理を行う。
        for (ImageType imageType : signaturesByType.keySet()) {
            // EnumMap iterates keys in enum declaration order, so if two signatures overlapped,
            // the type declared first would win.
            byte[] signature = signaturesByType.get(imageType);
            int signatureLength = signature.length;
            // An array shorter than the signature cannot match and is skipped, so {0xFF} yields
            // OTHER while {0xFF, 0xD8, ...} yields JPG.
            if (signature.length >= signatureLength && byteArray.length >= signatureLength) {
                boolean matched = true;
                for (int i = 0; i < signatureLength; i++) {
                    if (signature[i] != byteArray[i]) {
                        matched = false;
                        break;
                    }
                }
                if (matched) {
                    return imageType;
                }
            }
        }
        return ImageType.OTHER;
    }

    /**
     * 画像タイプ
     */
    public enum ImageType {
        JPG,
        OTHER,
    }
}
