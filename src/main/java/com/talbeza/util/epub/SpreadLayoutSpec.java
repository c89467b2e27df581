package com.talbeza.util.epub;

/**
 * Layout settings of one spine item, resolved from its itemref properties, the global rendition
 * and access metadata and the package defaults.
 */
public final class SpreadLayoutSpec {
    public final SpreadLayoutSpec$PageSpread pageSpread;
    public final SpreadLayoutSpec$PageSide pageSide;
    public final SpreadLayoutSpec$DeviceOrientation deviceOrientation;
    /** Null when the package gives no viewport. */
    public final ViewportProperties viewport;
    public final SpreadLayoutSpec$RenditionLayout renditionLayout;
    public final SpreadLayoutSpec$RenditionSpread renditionSpread;
    public final SpreadLayoutSpec$AccessScroll accessScroll;
    public final SpreadLayoutSpec$AccessOrientation accessOrientation;

    public SpreadLayoutSpec(SpreadLayoutSpec$PageSpread pageSpread, SpreadLayoutSpec$PageSide pageSide,
            SpreadLayoutSpec$DeviceOrientation deviceOrientation, ViewportProperties viewport,
            SpreadLayoutSpec$RenditionLayout renditionLayout, SpreadLayoutSpec$RenditionSpread renditionSpread,
            SpreadLayoutSpec$AccessScroll accessScroll, SpreadLayoutSpec$AccessOrientation accessOrientation) {
        this.pageSpread = pageSpread;
        this.pageSide = pageSide;
        this.deviceOrientation = deviceOrientation;
        this.viewport = viewport;
        this.renditionLayout = renditionLayout;
        this.renditionSpread = renditionSpread;
        this.accessScroll = accessScroll;
        this.accessOrientation = accessOrientation;
    }
}
