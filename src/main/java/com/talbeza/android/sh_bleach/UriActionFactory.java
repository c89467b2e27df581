/*
 * Declares an empty package-private class with no members.
 */
package com.talbeza.android.sh_bleach;

class UriActionFactory {

}
