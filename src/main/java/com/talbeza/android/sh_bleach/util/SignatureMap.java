/*
 * EnumMap keyed by ImageType, filled at construction with the JPG signature; OTHER has no entry,
 * so detection falls through to it.
 */
package com.talbeza.android.sh_bleach.util;

import com.talbeza.android.sh_bleach.util.ImageUtil.ImageType;

import java.util.EnumMap;

/**
 * ファイルシグネチャ定義のマップ。
 */
final class SignatureMap extends EnumMap<ImageType, byte[]> {
    /**
     * コンストラクタ。
     *
     * @param keyType   キーの型。
     */
    SignatureMap(final Class<ImageType> keyType) {
        super(keyType);
        put(ImageType.JPG, ImageUtil.JPG_SIGNATURE);
    }
}
