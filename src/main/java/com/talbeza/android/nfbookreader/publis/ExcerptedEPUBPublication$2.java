package com.talbeza.android.nfbookreader.publis;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.talbeza.util.epub.EPUBPublication$SpineItemRef;

import java.util.Arrays;

/**
 * Decides whether one spine ref is kept by passing its items and the item predicate to
 * Iterables.any.
 */
final class ExcerptedEPUBPublication$2 implements Predicate {

    ExcerptedEPUBPublication$2(final Predicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public final boolean apply(final Object ref) {
        return Iterables.any(Arrays.asList(((EPUBPublication$SpineItemRef) ref).getManifestItems()), predicate);
    }

    final Predicate predicate;
}
