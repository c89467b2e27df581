package com.talbeza.util.epub;

import java.util.Date;

/**
 * One publication (rendition) of an OCF container, read from its package document.
 */
public interface EPUBPublication {
    /** The navigation list of the given type ("toc", "page-list", "landmarks", ...), or null. */
    EPUBPublication$NavigationList getNavigationList(String type);

    /** The spine in reading order. */
    EPUBPublication$SpineItemRef[] getSpine();

    /** Null when the spine does not set a direction. */
    PageProgressionDirection getPageProgressionDirection();

    String getTitle();

    String[] getCreators();

    /** Null when the package gives no date that can be read. */
    Date getDate();

    /** The nav points of the NCX in document order, parents before their children. */
    EPUBPublication$NavPoint[] getNavPoints();

    /** The container path of the package document. */
    String getFilePath();

    /** The container paths of the spine's content documents in reading order. */
    String[] getFileNames();
}
