package com.talbeza.util.epub;

/**
 * A spine entry: its item followed by the item's fallbacks.
 */
final class EPUBPublicationImpl$SpineItemRefImpl implements EPUBPublication$SpineItemRef {
    private final SpreadLayoutSpec layoutSpec;
    private final int index;
    private final ManifestItem[] items;

    EPUBPublicationImpl$SpineItemRefImpl(SpreadLayoutSpec layoutSpec, int index, ManifestItem[] items) {
        this.layoutSpec = layoutSpec;
        this.index = index;
        this.items = items;
    }

    @Override
    public SpreadLayoutSpec getLayoutSpec() {
        return layoutSpec;
    }

    /** The CFI step of the itemref in the spine: 2 for the first, 4 for the second, ... */
    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public ManifestItem[] getManifestItems() {
        return items.clone();
    }
}
