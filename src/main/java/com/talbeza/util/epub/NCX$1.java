package com.talbeza.util.epub;

import java.util.Comparator;

/**
 * Orders nav points by play order.
 */
final class NCX$1 implements Comparator<NCX$NavPoint> {
    @Override
    public int compare(NCX$NavPoint a, NCX$NavPoint b) {
        return Integer.compare(a.playOrder, b.playOrder);
    }
}
