package com.talbeza.android.nfbookreader.epub;

/**
 * A document worth rendering ahead, with how it is to be paginated.
 */
interface RenderingController$HintedRenderingParameter {
    RenderingParameter getRenderingParameter();

    PaginationType getPaginationType();
}
