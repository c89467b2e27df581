package com.talbeza.android.util;

/** ダイジェストを計算するときに読み出すファイルの位置 */
public enum MDUtils$ReadPos {
	/** 先頭から読み出す */
	HEAD,
	/** 末尾から読み出す */
	TAIL,
}
