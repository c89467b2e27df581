/*
 * Declares an empty package-private interface with no methods.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

interface MGActivity {
}
