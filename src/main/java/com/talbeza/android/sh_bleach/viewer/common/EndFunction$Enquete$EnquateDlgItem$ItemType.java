/*
 * Four tags for entries of the enquete list; the Enquete constructor uses each of them.
 */
package com.talbeza.android.sh_bleach.viewer.common;

public enum EndFunction$Enquete$EnquateDlgItem$ItemType {
	ENQUETE, 
    MAIL, 
    TWITTER, 
    CLOSE
}
