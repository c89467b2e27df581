package com.talbeza.android.sh_bleach.sync.contents;

/** メンバを持たないマーカーインターフェース。 */
public interface SyncTargetContents$SyncTargetContentsChild {
}
