package com.talbeza.android.nfbookreader.epub;

import com.google.common.base.Predicate;
import com.talbeza.util.epub.ManifestItem;

/**
 * Accepts the manifest items of a type the reader can render: the fallback of a chapter whose own
 * item cannot be shown.
 */
final class AbstractBookEPUB$2 implements Predicate<ManifestItem> {
    @Override
    public boolean apply(ManifestItem input) {
        return AbstractBookEPUB.isRenderableType(input.getMediaType());
    }
}
