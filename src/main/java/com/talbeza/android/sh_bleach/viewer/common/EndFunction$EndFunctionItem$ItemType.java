/*
 * Three tags for entries of the end dialog; the EndFunction constructor tags NEXT and ENQUETE
 * items.
 */
package com.talbeza.android.sh_bleach.viewer.common;

public enum EndFunction$EndFunctionItem$ItemType {
	NEXT, 
    ENQUETE, 
    CLOSE
}
