package com.talbeza.android.nfbookreader.publis;

import com.talbeza.guava.base.Predicate;
import com.talbeza.guava.collect.Iterables;
import com.talbeza.util.epub.EPUBPublication.SpineItemRef;

import java.util.Arrays;

/**
 * Decides whether one spine ref is kept by passing its items and the item predicate to
 * Iterables.c.
 */
final class ExcerptedEPUBPublication$2 implements Predicate {

    ExcerptedEPUBPublication$2(final Predicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public final boolean apply(final Object ref) {
        return Iterables.c(Arrays.asList(((SpineItemRef) ref).getItems()), predicate);
    }

    final Predicate predicate;
}
