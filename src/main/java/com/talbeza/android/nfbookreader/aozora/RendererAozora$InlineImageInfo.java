package com.talbeza.android.nfbookreader.aozora;

import com.talbeza.android.nfbookreader.Size2D;

/**
 * An image placed within a line: its file name(s) and the size of the (first) image.
 */
final class RendererAozora$InlineImageInfo {
    final String fileName;
    final Size2D size;

    RendererAozora$InlineImageInfo(String fileName, Size2D size) {
        this.fileName = fileName;
        this.size = size;
    }
}
