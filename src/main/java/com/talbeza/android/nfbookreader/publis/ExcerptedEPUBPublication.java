/*
 * Wraps an EPUB publication so that its spine lists only the refs having at least one manifest
 * item whose id is in an allowed set. Every other query passes straight through to the wrapped
 * publication. On each call getSpine builds an id predicate, wraps it in a spine-ref predicate,
 * and filters the wrapped spine in its original order.
 */
package com.talbeza.android.nfbookreader.publis;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.EPUBPublication$NavPoint;
import com.talbeza.util.epub.EPUBPublication$NavigationList;
import com.talbeza.util.epub.EPUBPublication$SpineItemRef;
import com.talbeza.util.epub.PageProgressionDirection;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

public class ExcerptedEPUBPublication implements EPUBPublication {

    private final EPUBPublication publication;
    private final Set<String> allowedIds;

    public ExcerptedEPUBPublication(EPUBPublication publication, Set<String> allowedIds) {
        // Both arguments are checked for null here, so getSpine can use them without checks.
        this.publication = Preconditions.checkNotNull(publication);
        this.allowedIds = Preconditions.checkNotNull(allowedIds);
    }

    @Override
    public EPUBPublication$NavigationList getNavigationList(String type) {
        // Navigation lists, like nav points, are passed through unfiltered.
        return publication.getNavigationList(type);
    }

    @Override
    public EPUBPublication$SpineItemRef[] getSpine() {
        final EPUBPublication$SpineItemRef[] refs = publication.getSpine();
        final Predicate predicate = new ExcerptedEPUBPublication$1(allowedIds);
        // Builds a new array on each call and drops a ref whose items all lie outside the set;
        // with only "c1" allowed, refs with items [c1, img] and [c2] leave just the first.
        return Iterables.toArray(Iterables.filter(Arrays.asList(refs), new ExcerptedEPUBPublication$2(predicate)), EPUBPublication$SpineItemRef.class);
    }

    @Override
    public PageProgressionDirection getPageProgressionDirection() {
        return publication.getPageProgressionDirection();
    }

    @Override
    public String getTitle() {
        return publication.getTitle();
    }

    @Override
    public String[] getCreators() {
        return publication.getCreators();
    }

    @Override
    public Date getDate() {
        return publication.getDate();
    }

    @Override
    public EPUBPublication$NavPoint[] getNavPoints() {
        return publication.getNavPoints();
    }

    @Override
    public String getFilePath() {
        return publication.getFilePath();
    }

    @Override
    public String[] getFileNames() {
        return publication.getFileNames();
    }
}
