/*
 * Empty package-private class; it declares no fields or methods.
 */
package com.talbeza.android.sh_bleach.common;

class LocalContentsArrayItem {
}
