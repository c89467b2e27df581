/*
 * Holder for the enquete URL, mail URL and twitter text; a null URL leaves its entry out of the
 * enquete list.
 */
package com.talbeza.android.sh_bleach.viewer.common;

public class EndFunction$EnqueteDlgInfo {
    public String enqueteUrl;
    public String mailUrl;
    public String twitterText;
    
    public EndFunction$EnqueteDlgInfo() {
        super();
        this.enqueteUrl = null;
        this.mailUrl = null;
        this.twitterText = null;
    }
}
