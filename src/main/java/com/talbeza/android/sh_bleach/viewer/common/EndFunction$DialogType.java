/*
 * Declares a closed set of two dialog kinds, NO_NEXT and WITH_NEXT.
 */
package com.talbeza.android.sh_bleach.viewer.common;

enum EndFunction$DialogType {
    NO_NEXT, 
    WITH_NEXT;
}
