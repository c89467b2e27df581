/*
 * Filters EPUB manifest items: a PDF item passes only while the book's pdfAllowed flag is set, and
 * any other item passes only if AbstractBookEPUB counts its media type as renderable.
 */
package com.talbeza.android.nfbookreader.epub;

import com.google.common.base.Predicate;
import com.talbeza.util.epub.ManifestItem;

class ManifestItemPredicate implements Predicate<ManifestItem> {
    final AbstractBookEPUB epub;

    ManifestItemPredicate(AbstractBookEPUB epub) {
        this.epub = epub;
    }

    @Override
    public final boolean apply(ManifestItem input) {
        String type = input.getMediaType();
        if (type.equals("application/pdf")) {
            return epub.pdfAllowed;
        } else if (!AbstractBookEPUB.isRenderableType(type)) {
            return false;
        }
        return true;
    }
}
