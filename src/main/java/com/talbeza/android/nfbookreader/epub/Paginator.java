/*
 * Base class for the paginators. The constructor checks and copies the Starter's fields, and
 * subclasses implement paginate, which Starter runs through RenderingController. The result is
 * meant to be delivered through contentBroker. isCancelled lets a running pagination check whether
 * the starter's broker was cancelled.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Looper;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.PageProgressionDirection;

import java.util.List;

/**
 * フォントサイズ・マージンなどを指定してEPUBを組版するためのクラス。
 */
abstract class Paginator {

    protected final Looper looper;

    protected Paginator(Paginator$Starter starter) {

        // renderingController, chapters, parameter, cache and dropShadows are required. broker,
        // publication, progressionDirection and loadingImageBuilder may be null.
        if(starter.renderingController == null) {
            throw new NullPointerException("rendering controller");
        } else if(starter.chapters == null) {
            throw new NullPointerException("chapters");
        } else if(starter.parameter == null) {
            throw new NullPointerException("parameter");
        } else if(starter.cache == null) {
            throw new NullPointerException("cache");
        } else if(starter.dropShadows == null) {
            throw new NullPointerException("dropShadowSet");
        }

        broker = starter.broker;
        renderingController = starter.renderingController;
        publication = starter.publication;
        chapters = starter.chapters;
        progressionDirection = starter.progressionDirection;
        parameter = starter.parameter;
        pageOffset = starter.pageOffset;
        cache = starter.cache;
        priority = starter.priority;
        loadingImageBuilder = starter.loadingImageBuilder;
        dropShadows = starter.dropShadows;
        // Looper.myLooper returns the looper of the constructing thread, which is the thread that
        // called start and not necessarily the one where paginate runs. It is null when that
        // thread has no looper.
        looper = Looper.myLooper();
    }

    private final TaskBroker<?, ?> broker;

    protected final RenderingController renderingController;

    protected final EPUBPublication publication;

    protected final List<Chapter> chapters;

    protected final PageProgressionDirection progressionDirection;

    protected final PaginationParameter parameter;

    protected final int pageOffset;

    protected final Cache cache;

    protected final int priority;

    protected final LoadingImage$Builder loadingImageBuilder;

    protected final DropShadowSet dropShadows;

    /**
     * Each paginator creates its own broker with no payload, and Starter.start returns it to the
     * caller.
     */
    protected final TaskBroker<?, PaginatedContent> contentBroker = new TaskBroker<Void, PaginatedContent>(null);

    protected abstract void paginate();

    public boolean isCancelled() {
        // Without a broker, the pagination is never reported as cancelled.
        TaskBroker<?, ?> broker = this.broker;
        return broker != null && broker.isCancelled();
    }

}
