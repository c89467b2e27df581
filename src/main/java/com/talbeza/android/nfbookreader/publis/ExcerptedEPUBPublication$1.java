/*
 * Accepts a manifest item only when its id is in the given set; getSpine wraps it to test the
 * items of each spine ref.
 */
package com.talbeza.android.nfbookreader.publis;

import com.google.common.base.Predicate;
import com.talbeza.util.epub.ManifestItem;

import java.util.Set;

final class ExcerptedEPUBPublication$1 implements Predicate {

    ExcerptedEPUBPublication$1(final Set set) {
        allowedIds = set;
    }

    @Override
    public final boolean apply(final Object ref) {
        final String id = ((ManifestItem) ref).getId();
        return allowedIds.contains(id);
    }

    final Set allowedIds;
}
