/*
 * Holds the first entry of an ad's action element: the handler type that the factory matches on,
 * the target url that the handlers read, and optional display fields. Custom serialization writes
 * all eight strings explicitly after the default fields, in a fixed order that readObject must
 * follow.
 */
package com.talbeza.android.sh_bleach.promotion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PublisEnhancedCreateJsonAd$NetAdJsonInfoAction implements Serializable {
    /**
     * Must stay the same for stored actions to deserialize; changing it makes older serialized
     * data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1430481363000352146L; // クラスバージョンID
    public String contentId;
    String type;
    String url;

    private String naviHeader;
    private String tableHeader;
    private String titleLikes;
    private String actionFilename;
    private String initialPage;

    /**
     * Any argument may be null or empty: parseAction passes null for absent optional keys, and
     * createUriAction passes empty strings.
     */
    public PublisEnhancedCreateJsonAd$NetAdJsonInfoAction(String type, String contentId, String naviHeader, String tableHeader, String titleLikes, String actionUrl, String actionFilename, String initialPage) {
        this.type = type;
        this.contentId = contentId;
        this.naviHeader = naviHeader;
        this.tableHeader = tableHeader;
        this.titleLikes = titleLikes;
        this.url = actionUrl;
        this.actionFilename = actionFilename;
        this.initialPage = initialPage;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        // The reads must follow writeObject's order exactly (type, contentId, naviHeader,
        // tableHeader, titleLikes, url, actionFilename, initialPage); since all are strings, a
        // reordering would swap values without any error.
        in.defaultReadObject();
        // String
        this.type = (String)in.readObject();
        this.contentId = (String)in.readObject();
        this.naviHeader = (String)in.readObject();
        this.tableHeader = (String)in.readObject();
        this.titleLikes = (String)in.readObject();
        this.url = (String)in.readObject();
        this.actionFilename = (String)in.readObject();
        this.initialPage = (String)in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Each string is written after the default fields, nulls included.
        out.defaultWriteObject();
        // String
        out.writeObject(this.type);
        out.writeObject(this.contentId);
        out.writeObject(this.naviHeader);
        out.writeObject(this.tableHeader);
        out.writeObject(this.titleLikes);
        out.writeObject(this.url);
        out.writeObject(this.actionFilename);
        out.writeObject(this.initialPage);
    }
}
