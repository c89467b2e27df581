package com.talbeza.android.nfbookreader.epub;

import java.util.concurrent.Callable;

/**
 * Reads the highlights of the rendering controller, as a JSON array.
 */
final class BookEPUB$2 implements Callable<String> {
    final RenderingController controller;

    BookEPUB$2(RenderingController controller) {
        this.controller = controller;
    }

    @Override
    public String call() {
        return controller.highlights.toString();
    }
}
