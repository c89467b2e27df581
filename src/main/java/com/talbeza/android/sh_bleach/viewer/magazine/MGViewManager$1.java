/*
 * An empty class with no fields, constructors or methods.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGViewManager$1 {}
