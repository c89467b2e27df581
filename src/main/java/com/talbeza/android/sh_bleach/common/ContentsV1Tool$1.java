/*
 * Supplies the Gson type for one title entry: a map from string keys to values.
 */
package com.talbeza.android.sh_bleach.common;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * タイトル情報1件を表すMapの型です。
 */
class ContentsV1Tool$1 extends TypeToken<Map<String, Object>> {
	final ContentsV1Tool tool;

	ContentsV1Tool$1(ContentsV1Tool tool) {
		super();
		this.tool = tool;
	}
}
