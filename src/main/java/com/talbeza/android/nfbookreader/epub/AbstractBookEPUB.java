/*
 * Holds an EPUB book's display settings, copies them into a PaginationParameter builder, and runs
 * pagination when asked. Setters and public fields record the settings. updatePaginationParams
 * scales sizes by density, and applyStyles embeds CSS as data URIs, both writing into
 * paginationParams. isPageValid stores an accepted view size. createContent checks that size,
 * loads chapters through the subclass hooks, starts a Paginator and blocks for its
 * PaginatedContent. close cancels any pending run and then closes the RenderingController on the
 * rendering looper.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Base class of EPUB books, holding the settings used for pagination.
 */
public abstract class AbstractBookEPUB extends Book {
    /**
     * Read by ManifestItemPredicate: while false, manifest items of type application/pdf are
     * rejected.
     */
    public boolean pdfAllowed = false;
    /**
     * The setters, isPageValid, updatePaginationParams and applyStyles all write into this
     * builder, and createContent calls build() on it for each run.
     */
    public final PaginationParameter$Builder paginationParams =
        new PaginationParameter$Builder();

    /**
     * Becomes fontSizePercent only when updatePaginationParams runs; with density 1.0, 125 stays
     * 125, and with scaleByDensity and a scaledDensity of 2.0 it becomes 250.
     */
    public float fontSize = 125;
    private int viewWidth = 0;
    /**
     * Handed to the Paginator as its priority by createContent.
     */
    public int startPage = 0;
    private int layoutFlags = 0;
    private float lineSpacing = -1;
    private boolean scaleByDensity = false;
    /**
     * Number of sheets a look-inside preview shows from the start of the book; 0 for the whole
     * book.
     */
    public int previewPageCount = 0;
    /**
     * Background colour the viewer forces on the content through extraStyles; 0 for none.
     */
    public int backgroundColor = 0;
    private Drawable loadingImage = null;
    private int loadingColor = 0;
    /**
     * Shared by the RenderingController and by every Paginator run that createContent starts.
     */
    protected final Cache cache = new Cache();
    protected final RenderingController renderingController;
    private final DropShadowSet dropShadows;
    /**
     * Read once from the display metrics; it multiplies sizes only while scaleByDensity is true.
     */
    private final float scaledDensity;
    /**
     * Each value is CSS that buildCssDataUri appends after the built-in rules. The keys only tell
     * entries apart, and HashMap keeps no order, so rules from different entries can come out in
     * any order.
     */
    public final HashMap<String, String> extraStyles;
    private final MarginSet margins;
    /**
     * Scaled by updatePaginationParams into paginationParams.startPage; at its initial -1 with
     * density 1.0, that gives -1.
     */
    private int lineHeight = -1;
    /**
     * Broker of the latest pagination run, or null when none is pending; createContent and close
     * cancel it through cancelPagination.
     */
    private TaskBroker<?, ?> paginationBroker;

    /**
     * Needs a Context for the rendering controller, the drop shadows and the display's
     * scaledDensity. Margins start at 24 left and right and 10 top and bottom, in unscaled units.
     */
    public AbstractBookEPUB(Context context) {
        renderingController = new RenderingController(context, cache);
        dropShadows = new DropShadowSet(context);
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        extraStyles = new HashMap<String, String>();

        margins = new MarginSet();
        this.margins.marginLeft = 24;
        this.margins.marginRight = 24;
        this.margins.marginTop = 10;
        this.margins.marginBottom = 10;

        // This local is the same object as this.margins, so each check below keeps a non-negative
        // margin unchanged and resets a negative one to its default of 24 or 10.
        MarginSet margins = this.margins;
        // 未設定の場合にデフォルトにする
        if (margins == null) {
            // 設定されていなければ初期化だけをしておく
            this.margins.marginLeft = 24;
            this.margins.marginRight = 24;
            this.margins.marginTop = 10;
            this.margins.marginBottom = 10;
        } else {
            // 未設定の場合にはデフォルトにする
            if (margins.marginLeft >= 0) {
                this.margins.marginLeft = margins.marginLeft;
            } else {
                this.margins.marginLeft = 24;
            }
            if (margins.marginRight >= 0) {
                this.margins.marginRight = margins.marginRight;
            } else {
                this.margins.marginRight = 24;
            }
            if (margins.marginTop >= 0) {
                this.margins.marginTop = margins.marginTop;
            } else {
                this.margins.marginTop = 10;
            }
            if (margins.marginBottom >= 0) {
                this.margins.marginBottom = margins.marginBottom;
            } else {
                this.margins.marginBottom = 10;
            }
        }
        // create rendering parameter.
        updatePaginationParams();
        updatePaginationParams();
        // At this point extraStyles is still empty, so both stylesheets hold only the built-in rules.
        applyStyles();
    }

    /**
     * Uses the left and top margins that updatePaginationParams has already scaled, so the answer
     * reflects the margins only as of its last run.
     */
    private boolean canLayout(int width, int height) {
        return ChapterLayout.isLargeEnough(width, height,
                paginationParams.marginLeft, paginationParams.marginTop);
    }

    /**
     * Exact, case-sensitive comparison; a null mimeType throws NullPointerException because equals
     * is called on it.
     */
    public static boolean isRenderableType(String mimeType) {
        return mimeType.equals("application/xhtml+xml") ||
               mimeType.equals("application/x-dtbook+xml") ||
               mimeType.equals("text/x-oeb1-document") ||
               mimeType.equals("image/jpeg") ||
               mimeType.equals("image/png") ||
               mimeType.equals("image/gif") ||
               mimeType.equals("image/svg+xml");
    }

    /**
     * Appends the extra CSS to the given CSS and encodes the result as a
     * base64 data URI.
     *
     * @param css Original CSS string provided by system.
     */
    private String buildCssDataUri(String css) {
        StringBuilder builder = new StringBuilder(css);
        // Values are appended with no separator, so each one must close its own rules; an empty
        // map leaves the CSS unchanged.
        for (String key: extraStyles.keySet())
            builder.append(extraStyles.get(key));

        // The whole stylesheet travels inside the URI itself, so the renderer needs no file to
        // load it.
        return "data:text/css;charset=utf-8;base64," +
            Base64.encodeToString(builder.toString().getBytes(), Base64.DEFAULT);
    }

    /**
     * Cancel ongoing asynchronous pagination process.
     */
    private void cancelPagination() {
        // cancel(false) stops the run without interrupting its thread, and clearing the field
        // makes a second call do nothing.
        if (paginationBroker != null) {
            paginationBroker.cancel(false);
            paginationBroker = null;
        }
    }

    /**
     * Returns the ordered list of chapters of the publication.
     */
    protected abstract List<Chapter> loadChapters(final EPUBPublication publication);

    /**
     * Process created PaginatedContent.
     *
     * @param source the PaginatedContent instance to be filtered or edit.
     * @return The PaginatedContent instance to be passed to the caller of
     *         createContent().
     */
    public PaginatedContent postProcess(PaginatedContent source) {
        // Passes content through unchanged by default, including the null that createContent gets
        // when pagination is cancelled.
        return source;
    }

    @Override
    public final void setPageSpacing(int color) {
        // The colour is stored as loadingColor; any non-zero value makes createContent build a
        // LoadingImage$Builder and use the colour as its position.
        loadingColor = color;
    }

    @Override
    public final void setCoverDrawable(Drawable loadingImage) {
        // A non-null drawable also makes createContent attach a loading image.
        this.loadingImage = loadingImage;
    }

    /**
     * A null mode is rejected here, at the time it is set.
     */
    public final void setLayoutMode(BookEPUB$LayoutMode mode) {
        if (mode == null)
            throw new NullPointerException();

        paginationParams.layoutMode = mode;
    }

    /**
     * Unlike setLayoutMode and setPageSide, this setter accepts null.
     */
    public final void setPageViewType(BookEPUB$OMFPageViewType type) {
        paginationParams.pageViewType = type;
    }

    public final void setPageSide(SpreadLayoutSpec$PageSide side) {
        if (side == null)
            throw new NullPointerException();

        paginationParams.defaultPageSide = side;
    }

    @Override
    public final boolean isPageValid(int width, int height) {
        boolean singleSpread = false;
        boolean allowSinglePage = false;
        // a portrait view shows one page, otherwise the width is shared by two pages
        if (width < height) {
            allowSinglePage = true;
        }
        if (!allowSinglePage) {
            width /= 2;
        }

        // Stores the size only when it fits. pageCount receives the page width. A failed check
        // leaves the last accepted size in place for createContent.
        boolean validate = canLayout(width, height);
        if (validate) {
            singleSpread = allowSinglePage;
            paginationParams.singleSpread = singleSpread;
            paginationParams.pageCount = width;
            paginationParams.pageHeight = height;
        }

        return validate;
    }

    @Override
    public final PaginatedContent createContent(TaskBroker<Serializable, ?> broker) {
        // Cancels any earlier run first, so only the newest broker stays referenced.
        cancelPagination();

        // The caller's payload reaches the Paginator as its extra.
        Serializable cookie = broker.payload;

        supportsPagination();
        // レイアウトに失敗しないためのチェック。
        if (!canLayout(paginationParams.pageCount, paginationParams.pageHeight)) {
            // No work starts when the stored page size cannot hold the scaled margins.
            return null;
        }

        // A null publication leaves the progression direction below null.
        EPUBPublication publication = openPublication();
        List<Chapter> chapters = loadChapters(publication);
        // A null chapter list ends the call before any pagination starts.
        if (chapters == null)
            return null;

        renderingController.setHintedParameters(null);

        PageProgressionDirection direction =
            publication == null ? null : publication.getPageProgressionDirection();
        // Built once and shared by the font preload and the Paginator, so both use the same
        // fontSet.
        final PaginationParameter parameter = paginationParams.build();
        final RenderingController properties = renderingController;
        final String fontSet = parameter.fontSet;
        // The preload is posted to the rendering executor and not awaited, so it can still be
        // running when pagination starts.
        RenderingController.getExecutor().execute(new Runnable() {
            public void run() {
                properties.preloadFontSet(fontSet);
            }
        });

        // Each run gets a new broker, stored so that a later createContent or close can cancel it.
        paginationBroker = new TaskBroker<>(null);
        Paginator$Starter builder = new Paginator$Starter();
        builder.broker = paginationBroker;
        builder.renderingController = renderingController;
        builder.publication = publication;
        builder.chapters = chapters;
        builder.progressionDirection = direction;
        builder.parameter = parameter;
        builder.pageOffset = previewPageCount;
        builder.extra = cookie;
        builder.cache = cache;
        builder.priority = startPage;
        LoadingImage$Builder image = null;
        // A loading image is built only when a colour or a drawable has been set; otherwise the
        // Paginator gets null.
        if (loadingColor != 0 || loadingImage != null) {
            image = new LoadingImage$Builder();
            image.position = loadingColor;
            image.drawable = loadingImage;
        }
        builder.loadingImageBuilder = image;
        builder.dropShadows = dropShadows;
        PaginatedContent result;
        try {
            // Blocks the calling thread until the run ends. A CancellationException gives a null
            // result, and that null still goes through postProcess.
            result = builder.start().getUninterruptibly();
        } catch (CancellationException ignored) {
            result = null;
        } catch (ExecutionException e) {
            // An ExecutionException is treated as impossible and becomes an AssertionError.
            throw new AssertionError();
        }

        return postProcess(result);
    }

    /**
     * Holds four margins in unscaled units; updatePaginationParams multiplies them by the density.
     */
    public static class MarginSet {
        public int marginLeft,
                   marginRight,
                   marginTop,
                   marginBottom;
    }

    @Override
    public final void setPageMode(int highlightColor) {
        // The viewer passes the highlight colour of text selection here.
        renderingController.selectionStyle = highlightColor;
    }

    protected boolean supportsPagination() {
        return true;
    }

    /**
     * Open the EPUBPublication instance of the book. Caller is responsible for
     * calling close() method to release the returned instance.
     */
    protected abstract EPUBPublication openPublication();

    @Override
    public void close() throws IOException {
        // Cancels pending pagination before the controller closes.
        cancelPagination();
        RenderingController controller = renderingController;
        // On the rendering looper itself, the controller is closed directly, because waiting there
        // for a message handled on the same thread would never return.
        if (Looper.myLooper() == RenderingController.getRenderingLooper()) {
            controller.close();
        } else {
            // let the rendering thread close the controller and wait until it is done
            CountDownLatch latch = new CountDownLatch(1);
            controller.handler.obtainMessage(3, latch).sendToTarget();
            try {
                // Waits with no timeout until the rendering thread counts the latch down; an
                // interrupt becomes an AssertionError.
                latch.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
    /**
     * Recomputes the scaled sizes from fontSize, margins and lineHeight, so it has to run after
     * any of them changes. With scaleByDensity on and a scaledDensity of 1.5, a margin of 24
     * becomes 36, and fontSize 125 becomes 187 after the cast truncates 187.5.
     */
    public final void updatePaginationParams() {
        float density = scaleByDensity ? scaledDensity : 1.0f;
        paginationParams.fontSizePercent = (int)(fontSize * density);
        paginationParams.marginTop = (int)(margins.marginTop * density);
        paginationParams.marginBottom = (int)(margins.marginBottom * density);
        paginationParams.marginLeft = (int)(margins.marginLeft * density);
        paginationParams.marginRight = (int)(margins.marginRight * density);
        paginationParams.startPage = (int)(lineHeight * density);
    }

    /**
     * Init user-defined style-sheet.
     */
    public final void applyStyles() {
        // extraStyles is read only when these URIs are built, so later changes to it take effect only
        // after applyStyles runs again.
        paginationParams.userStyleSheetLocationReflowable =
            buildCssDataUri(
                "div, p, span, img, svg {max-width:100%;max-height:100%} "
                        + "body {margin: 0; width: auto !important; height: auto !important;} ");

        // Pre-paginated content keeps its own body size; only the reflowable sheet forces width
        // and height to auto.
        paginationParams.userStyleSheetLocationPrepaginated =
            buildCssDataUri(
                "div, p, span, img, svg {max-width:100%;max-height:100%} " + "body {margin: 0} ");
    }
}
