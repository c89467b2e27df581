/*
 * Empty package-private class with no members.
 */
package com.talbeza.android.sh_bleach.preference;

class CustomPreferenceManager {
}
