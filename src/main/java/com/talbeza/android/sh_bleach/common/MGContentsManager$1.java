/*
 * Subclasses Gson's TypeToken so the generic type ArrayList<Object> is kept at runtime for
 * deserialization.
 */
package com.talbeza.android.sh_bleach.common;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MGContentsManager$1 extends TypeToken<ArrayList<Object>> {
}
