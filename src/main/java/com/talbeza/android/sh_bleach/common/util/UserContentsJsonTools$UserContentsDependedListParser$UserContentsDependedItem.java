/*
 * Value record for one entry of the user dependent contents list, built by
 * UserContentsDependedListParser.next. The constructor sets the identity, text, dates,
 * dependencies, revision and skipCover, and these stay final. versionString, coverSize, coverPath
 * and status are assigned afterwards, so they stay null or zero when the entry lacks them.
 */
package com.talbeza.android.sh_bleach.common.util;

import java.util.Date;
import java.util.List;

/**
 * One content of the user dependent contents list.
 */
public class UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem {
    public final String contentsId;
    public final String title;
    public final String author;
    public final String publisher;
    public final String category;
    /**
     * The three dates are null when the key is absent, is JSON null or fails to parse.
     */
    public final Date purchaseDate;
    /**
     * False when the entry has no enabled key.
     */
    public final boolean enabled;
    /** Contents this one brings with it (a bulk purchase lists its volumes). */
    public final List<String> dependencies;
    public final String parentId;
    public final int revision;
    /** Subscription period (auto renewable contents). */
    public final Date startDate;
    public final Date endDate;
    public final boolean skipCover;
    public String versionString;
    public long coverSize;
    public String coverPath;
    public int status;

    public UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem(String contentsId, String title,
            String author, String publisher, String category, Date purchaseDate, boolean enabled,
            List<String> dependencies, String parentId, int revision, Date startDate, Date endDate, boolean skipCover) {
        this.contentsId = contentsId;
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.category = category;
        this.purchaseDate = purchaseDate;
        this.enabled = enabled;
        // The parser always passes a list that is not null and is empty when the entry has no
        // dependencies.
        this.dependencies = dependencies;
        this.parentId = parentId;
        this.revision = revision;
        this.startDate = startDate;
        this.endDate = endDate;
        this.skipCover = skipCover;
    }
}
