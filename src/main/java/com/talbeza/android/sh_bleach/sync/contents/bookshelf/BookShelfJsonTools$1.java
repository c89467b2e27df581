/*
 * Captures the generic type Map<String, Object> so Gson can read and write shelf JSON as plain
 * maps.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class BookShelfJsonTools$1 extends TypeToken<Map<String, Object>> {
}
