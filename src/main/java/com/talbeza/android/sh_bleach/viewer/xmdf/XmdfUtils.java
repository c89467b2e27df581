/*
 * Declares an empty public class with no members.
 */
package com.talbeza.android.sh_bleach.viewer.xmdf;

public class XmdfUtils {
}
