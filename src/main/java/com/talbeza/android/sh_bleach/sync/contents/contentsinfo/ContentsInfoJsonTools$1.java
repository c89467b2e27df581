/*
 * A Gson TypeToken subclass that captures the generic type Map<String, Object>, so a JSON object
 * can be parsed into a map.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class ContentsInfoJsonTools$1 extends TypeToken<Map<String, Object>> {
}
