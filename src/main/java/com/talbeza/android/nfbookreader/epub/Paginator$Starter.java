/*
 * Gathers the inputs for one pagination run. start picks the paginator class by whether the
 * parameter has a page view type, and hands its paginate call to RenderingController.execute. It
 * returns the paginator's content broker at once, for the caller to wait on.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.PageProgressionDirection;

import java.io.Serializable;
import java.util.List;

public final class Paginator$Starter {

    public TaskBroker<?, ?> broker;

    public RenderingController renderingController;

    public EPUBPublication publication;

    public List<Chapter> chapters;

    public PageProgressionDirection progressionDirection;

    public PaginationParameter parameter;

    public Serializable extra;

    public int pageOffset;

    public Cache cache;

    public int priority;

    public LoadingImage$Builder loadingImageBuilder;

    public DropShadowSet dropShadows;

    public final TaskBroker<?, PaginatedContent> start() {
        // OMFのPAGE-VIEWMODEが受け渡されていたらアドバンスドパージネーターを利用
        Paginator paginator = parameter.pageViewType != null ?
            new OMFAdvancedPaginator(this) : new StandardPaginator(this);
        RenderingController.execute(new Runnable(){
            @Override
            public void run() {
                paginator.paginate();
            }

        });
        return paginator.contentBroker;
    }

}
