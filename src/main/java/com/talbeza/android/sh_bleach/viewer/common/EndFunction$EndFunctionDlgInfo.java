/*
 * Holder for the open position, the open index and the content id used by the next action; the
 * defaults are -1 and null.
 */
package com.talbeza.android.sh_bleach.viewer.common;

public class EndFunction$EndFunctionDlgInfo {
    public int startPos;
    public String startIndex;
    public String contentId;
    
    public EndFunction$EndFunctionDlgInfo() {
        super();
        this.contentId = null;
        this.startPos = -1;
        this.startIndex = null;
    }
}
