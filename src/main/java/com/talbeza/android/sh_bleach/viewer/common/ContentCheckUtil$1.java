/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.talbeza.android.sh_bleach.viewer.common;

class ContentCheckUtil$1 {}
