/*
 * Entry in a navigation history, made by the two factory methods. Type 0 holds a page number and
 * type 1 holds a link number; the field not set stays 0.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

public class MGLinkHistory {
    public int type;
    public int page;
    public int link;
    
    public static MGLinkHistory createPageHistory(int page) {
        MGLinkHistory history = new MGLinkHistory();
        history.type = 0;
        history.page = page;
        return history;
    }

    public static MGLinkHistory createLinkHistory(int linkNo) {
        MGLinkHistory history = new MGLinkHistory();
        history.type = 1;
        history.link = linkNo;
        return history;
    }

}
