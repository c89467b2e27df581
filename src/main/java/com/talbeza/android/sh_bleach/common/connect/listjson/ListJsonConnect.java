/*
 * Declares an empty public class with no fields or methods.
 */
package com.talbeza.android.sh_bleach.common.connect.listjson;

public class ListJsonConnect {
}
