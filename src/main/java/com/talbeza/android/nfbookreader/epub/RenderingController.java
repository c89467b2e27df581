package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.android.nflifebrowser.webkit.WebView$FileScrambleListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller class to be used when more than one renderers need to be created in the same time.
 */
final class RenderingController {
    /**
     * Every controller shares this one thread. Handler messages and executor commands from all
     * instances run on it one at a time.
     */
    private static final HandlerThread renderingThread;
    private static final Executor executor;
    static {
        renderingThread = new HandlerThread("EPUB WebView");
        renderingThread.start();
        // The executor is bound to the rendering looper, so commands given to execute() run on the
        // same thread as handler messages.
        executor = new LooperExecutor(renderingThread.getLooper());
    }

    public static Looper getRenderingLooper() {
        return renderingThread.getLooper();
    }

    final Context context;
    final Cache cache;

    /**
     * Holds at most 6 renderers, the same limit used by createRenderer and setHintedParameters.
     * findRenderer moves a hit to the end, so the front holds the least recently found renderers.
     */
    final List<Renderer> renderers = new ArrayList<Renderer>(6);
    /**
     * Renderers handed out through a RendererState and not yet released. removeRenderers skips
     * them, and createRenderer never evicts them.
     */
    final Set<Renderer> lockedRenderers = new HashSet<Renderer>();
    /**
     * The list index is the priority: index 0 is the most wanted. Holds at most 6 entries.
     */
    final List<RenderingController$HintedRenderingParameter> hintedParameters = new ArrayList<RenderingController$HintedRenderingParameter>();
    /**
     * Explicit requests are served before hints, one per Process pass.
     */
    final Queue<RenderingController$RenderingRequest> requestQueue = new LinkedList<RenderingController$RenderingRequest>();
    private final RenderingController$ListenerImpl listenerImpl = new RenderingController$ListenerImpl(this);
    final ResourceAvailability resourceAvailability = new ResourceAvailability();
    /**
     * Weak keys, so registering a listener does not keep it alive. The values are unused.
     */
    final Map<RenderingController$RenderabilityListener, Void> renderabilityListeners = new WeakHashMap<RenderingController$RenderabilityListener, Void>();

    /**
     * Reports whether the renderer's path has any highlight in the set current at the time of the
     * call.
     */
    private WebViewController.HighlightManager highlightManager = new WebViewController.HighlightManager() {
        @Override
        public final boolean useScriptBookmarks(Renderer renderer) {
            String path = renderer.parameter.path;
            JSONArray highlights = RenderingController.this.highlights.getHighlightsForUri(path);
            return highlights.length() != 0;
        }
    };
    // contain both normal highlights and extra-highlights.
    HighlightSet highlights = new HighlightSet(Collections.emptyList());
    /** Highlight colour (ARGB) of text selection, given to each renderer that starts a selection. */
    int selectionStyle;
    /** Raised to ask the pagination in progress to stop. */
    volatile boolean paginationCancelled = false;
    private int renderingMode = 0;
    private WebView$FileScrambleListener fileScrambleListener = null;
    /**
     * Kept so that renderers created later start with the same setting.
     */
    private boolean touchEnabled = false;

    // Processes the messages on the rendering thread.
    final Handler handler = new Handler(renderingThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageType.Process:
                    // Drops any Process messages still pending, so several schedule calls collapse
                    // into one pass. Each pass creates at most one renderer.
                    removeMessages(MessageType.Process);
                    // While any renderer is still loading, nothing new is created. Its completion
                    // schedules the next pass through ListenerImpl.
                    for (Renderer renderer : renderers) {
                        if (!renderer.loaded) {
                            return;
                        }
                    }

                    final RenderingController$RenderingRequest request = requestQueue.peek();
                    if (request != null) {
                        // Priority 0 lets an explicit request evict any loaded, unlocked renderer,
                        // starting with the one lowest in the hints or absent from them.
                        Renderer renderer = createRenderer(0, request.parameter, request.paginationType);
                        if (renderer != null) {
                            requestQueue.poll();
                            renderer.addRenderingListener(request.listener);
                        }
                    } else if (!closed) {
                        // Hints are walked in priority order. findRenderer also moves an existing
                        // match to the end of renderers, marking it recently used.
                        for (int i = 0; i < hintedParameters.size(); ++i) {
                            RenderingController$HintedRenderingParameter hint = hintedParameters.get(i);
                            RenderingParameter parameter = hint.getRenderingParameter();
                            boolean alreadyCreated = findRenderer(parameter) != null;
                            if (!alreadyCreated) {
                                // Create only one renderer per call.
                                // Will retry in the next call, after the last one finishes initializing.
                                createRenderer(i, parameter, hint.getPaginationType());
                                return;
                            }
                        }
                    }
                    break;
                case MessageType.ResourcePublished: {
                    String documentUri = (String) msg.obj;
                    ResourceAvailability availability = resourceAvailability;
                    // msg.obj is the published resource URI. A URI already recorded returns false,
                    // so a duplicate notifies no one.
                    if (availability.availableResources.add(documentUri)) {
                        Iterator<Map.Entry<String, Set<String>>> iterator = availability.missingResources.entrySet().iterator();
                        ResourceAvailability$AvailabilityListener listener = availability.listener;
                        while (iterator.hasNext()) {
                            Map.Entry<String, Set<String>> entry = iterator.next();
                            Set<String> missing = entry.getValue();
                            // The resource is cleared from every waiting document. A document is
                            // reported only once, when its set becomes empty, because its entry is
                            // then removed.
                            missing.remove(documentUri);
                            if (missing.isEmpty()) {
                                // Every resource of this document is available now.
                                iterator.remove();
                                if (listener != null) {
                                    listener.onDocumentAvailable(entry.getKey());
                                }
                            }
                        }
                    }
                    break;
                }

                case MessageType.Destroy:
                    // Ensure all the renderers are closed on this thread, using this thread's message queue.
                    close();
                    // The sender waits on this latch. Counting down only after close() means it
                    // resumes once unlocked renderers are destroyed and closed is set.
                    CountDownLatch latch = (CountDownLatch) msg.obj;
                    latch.countDown();
                    break;

                case MessageType.ResetHighlight:
                    // Renderers receive highlights only when created, so unlocked ones are
                    // destroyed and later recreated with the new set. Locked ones keep what they
                    // were given.
                    removeRenderers(null);
                    highlights = (HighlightSet) msg.obj;
                    break;

                case MessageType.AddHighlight:
                    // msg.obj is a JSON array string. Malformed JSON is logged and nothing is
                    // added.
                    String json = (String) msg.obj;
                    try {
                        highlights.addHighlights(new JSONArray(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MessageType.ChangeFontSet:
                    setFontSet((String) msg.obj);
                    break;
                case MessageType.AddExtraHighlight:
                    addHighlight((ExtraHighlight) msg.obj);
                    break;
                case MessageType.ClearExtraHighlights:
                    clearExtraHighlights();
                    break;
                case MessageType.ReceiveContentMessage:
                    dispatchContentMessage((ContentMessage) msg.obj);
                    break;
                case MessageType.SetTouchEnabled:
                    // msg.obj must be a non-null Boolean, or unboxing throws.
                    setTouchEnabled((Boolean) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces the stored highlight with the renderer's version by removing it and then adding it
     * back. The JSON is parsed before either step, so invalid JSON leaves the set unchanged.
     */
    private final HighlightChangeListener highlightChangeListener = new HighlightChangeListener() {
        @Override
        public final void onHighlightChanged(String json) {
            try {
                JSONObject highlight = new JSONObject(json);
                highlights.removeHighlight(highlight);
                highlights.addHighlight(highlight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onHighlightRemoved(String json) {
            // do nothing
        }
    };

    /**
     * Until ready is set, findMissingResources treats any loaded renderer as usable. Once closed
     * is set, new renderers are destroyed at creation and released ones are destroyed.
     */
    volatile boolean ready = false;
    volatile boolean closed = false;
    VideoSettingCallback videoSettingCallback;
    /**
     * Every renderer gets this one adapter. It reads videoSettingCallback on each call, so
     * replacing the callback also affects existing renderers. Returns null while none is set.
     */
    private final VideoSettingCallback videoSettingAdapter = new VideoSettingCallback() {
        @Override
        public final Bitmap getVideoFrame() {
            return videoSettingCallback == null ? null : videoSettingCallback.getVideoFrame();
        }

        @Override
        public final View getVideoView() {
            return videoSettingCallback == null ? null : videoSettingCallback.getVideoView();
        }
    };
    /**
     * Given only to renderers created after it is set. May be null.
     */
    ContentMessage.ContentMessageListener contentMessageListener;

    public RenderingController(Context context, Cache cache) {
        // Both arguments are required, and the check fails at once with NullPointerException.
        if (context == null || cache == null) {
            throw new NullPointerException();
        }

        this.context = context;
        this.cache = cache;

        // Published resources are reported to listenerImpl, which re-renders the documents that
        // were waiting for them.
        resourceAvailability.listener = listenerImpl;
    }

    private boolean isRendererLocked(Renderer renderer) {
        return lockedRenderers.contains(renderer);
    }

    /**
     * Returns null when the renderer can be used, otherwise the resources it still misses
     * (an empty set while the renderer has not finished loading).
     */
    Set<String> findMissingResources(Renderer renderer) {
        Set<String> missingResources = null;
        if (!renderer.loaded) {
            missingResources = Collections.emptySet();
        } else if (ready) {
            Set<String> resources = renderer.getFailedPaths();
            // An empty result maps to null, so callers can test usability with == null.
            if (!resources.isEmpty()) {
                missingResources = resources;
            }
        }
        return missingResources;
    }

    /**
     * Create a new renderer with given parameter.
     * Unlocked renderers of the same path are released first. When the limit is reached, the loaded
     * unlocked renderer with the lowest hint priority is removed from {@link #renderers} to leave
     * space for the creation of new renderer.
     *
     * @return null if the renderer cannot be created yet.
     */
    private Renderer createRenderer(int hintPriority, RenderingParameter parameter, PaginationType paginationType) {
        // Afterwards, only locked renderers for this path remain.
        removeRenderers(parameter.path);
        boolean canBeCreated = renderers.size() < 6;
        if (!canBeCreated) {
            // Find a slot to place the new renderer
            int selected = -1;
            // Only renderers whose hint index is at least hintPriority qualify, or unhinted ones
            // (MAX_VALUE), and the largest index wins. For example, creating hint 2 beside
            // renderers at hints 0 and 3 and one unhinted renderer evicts the unhinted one. With
            // only hints 0 and 1 present, nothing is evicted and null is returned.
            int maxValue = hintPriority - 1;
            for (int j = 0; j < renderers.size(); ++j) {
                Renderer renderer = renderers.get(j);
                // Unloaded renderers are still initializing, and locked ones are in use through a
                // RendererState.
                if (renderer.loaded && !isRendererLocked(renderer)) {
                    RenderingParameter candidate = renderer.parameter;
                    // Find the priority of the existing renderer in the hint.
                    // Set the priority of infinity if not in the hint.
                    int candidatePriority = Integer.MAX_VALUE;
                    for (int k = 0; k < hintedParameters.size(); ++k) {
                        if (candidate.equalsParameter(hintedParameters.get(k).getRenderingParameter())) {
                            candidatePriority = k;
                            break;
                        }
                    }
                    // Any renderer with priority value less than the hint priority is left.
                    if (candidatePriority > maxValue) {
                        // The strict > keeps the earliest of equal candidates, which is the least
                        // recently found because of findRenderer's ordering.
                        selected = j;
                        maxValue = candidatePriority;
                    }
                }
            }
            if (selected >= 0) {
                Renderer discarded = renderers.remove(selected);
                discarded.destroy();
                canBeCreated = true;
            }
        }

        Renderer renderer = null;
        if (canBeCreated) {
            switch(parameter.rendererType) {
                case WEBVIEW:
                    WebView webView = new WebView(context);
                    renderer = new WebViewController(webView, parameter, paginationType, highlightManager, renderingMode, fileScrambleListener,touchEnabled);
                    break;
                case PDF:
                    renderer = new PdfRenderer(parameter, context, renderingMode, fileScrambleListener);
                    break;
                default:
                    // Any type without a case throws, so renderer is never null after the switch.
                    throw new IncompatibleClassChangeError(parameter.rendererType.toString());
            }
            String path = renderer.parameter.path;
            // The renderer gets only the highlights of its own path, as they are at creation.
            JSONArray highlights = this.highlights.getHighlightsForUri(path);
            renderer.setHighlights(highlights);
            // To receive callback from renderer.
            renderer.addRenderingListener(listenerImpl);
            // For being requested from Renderer.
            renderer.highlightChangeListener = highlightChangeListener;
            renderer.setVideoSettingCallback(videoSettingAdapter);
            renderer.setContentMessageListener(contentMessageListener);

            if (!closed) {
                renderers.add(renderer);
            } else {
                // RenderingController has been closed.
                // This renderer is no longer necessary.
                renderer.destroy();
            }
        }
        return renderer;
    }

    /**
     * Get the Renderer instance with the given RenderingParameter if it exists. And modify renderers cache
     * such that the returned Renderer is at the end.
     *
     * @return null if Renderer does not exist.
     */
    Renderer findRenderer(RenderingParameter parameter) {
        Renderer renderer = null;
        for (int i = 0; i < renderers.size(); ++i) {
            Renderer candidate = renderers.get(i);
            if (candidate.parameter.equalsParameter(parameter)) {
                // Moving the hit to the end keeps renderers in least-recently-found order, which
                // createRenderer relies on to break eviction ties.
                renderer = renderers.remove(i);
                renderers.add(renderer);
                break;
            }
        }
        return renderer;
    }

    /**
     * Runs the command on the rendering thread and returns it typed as given, so the caller can
     * keep using it.
     */
    public static <R extends Runnable> R execute(R command) {
        executor.execute(command);
        return command;
    }

    public static Executor getExecutor() {
        return executor;
    }

    /** Executor for tasks whose caller waits for them; they run on the rendering thread. */
    static Executor syncExecutor() {
        return executor;
    }

    /** Executor for tasks whose caller does not wait; they run on the rendering thread. */
    static Executor asyncExecutor() {
        return executor;
    }

    /** Loads a font set into the engine ahead of the renderers that use it. */
    final void preloadFontSet(String fontSet) {
        new RenderingController$22(this, fontSet).run();
    }

    /**
     * Removes and releases {@link Renderer}s from {@link #renderers}, unless
     * {@link #lockedRenderers} contains the renderer.
     *
     * @param path path to remove, or when null, all.
     */
    final void removeRenderers(String path) {
        Iterator<Renderer> iterator = renderers.iterator();
        while (iterator.hasNext()) {
            Renderer renderer = iterator.next();
            // A null path matches every renderer. Otherwise the path must match exactly.
            if (!isRendererLocked(renderer) && (path == null || renderer.parameter.path.contentEquals(path))) {
                iterator.remove();
                renderer.destroy();
            }
        }
    }

    final void scheduleProcessing() {
        // Repeated calls before the pass runs merge into one, because the handler removes pending
        // Process messages first.
        handler.sendEmptyMessage(MessageType.Process);
    }

    /**
     * Resolves to a RendererState that locks the renderer until released. Resolves to null when
     * resources are missing or another state already holds the lock.
     */
    public final ListenableFuture<RenderingController$RendererState> render(RenderingParameter parameter, PaginationType paginationType) {
        final SettableFuture<RenderingController$RendererState> future = SettableFuture.create();

        runTask(parameter, paginationType, new Renderer$RenderingListener() {
            @Override
            public final void onRenderingFinished(Renderer renderer) {
                if (findMissingResources(renderer) == null && !isRendererLocked(renderer)) {
                    lockedRenderers.add(renderer);
                    RenderingController$RendererState state = new RenderingController$RendererState(RenderingController.this, renderer);
                    future.set(state);
                } else {
                    future.set(null);
                }
            }
        });
        return future;
    }

    public final void dispatchContentMessage(ContentMessage message) {
        // Only renderers that exist now receive the message.
        for (Renderer renderer : renderers) {
            renderer.postContentMessage(message);
        }
    }

    public final void addHighlight(ExtraHighlight highlight) {
        // Finds the URI associated with the CFI.
        URI uri = highlights.uriForCfi(highlight.cfi);
        if (uri != null) {            // Distributes the extra highlight data to active renderers.
            for (Renderer renderer : renderers) {
                String rendererUri = renderer.parameter.path;
                // Only renderers already showing that document receive it.
                if (rendererUri.contentEquals(uri.toString())) {
                    renderer.addExtraHighlight(highlight);
                }
            }
        }
    }

    public final void renderAsync(final RenderingParameter parameter, PaginationType paginationType, final ResultCallback<? super Renderer$RenderingSummary> callback) {
        if (callback == null) {
            throw new NullPointerException();
        }
        // Try the cache first.
        Renderer$RenderingSummary summary = cache.renderingSummaries.get(parameter);
        if (summary != null) {
            callback.onResult(summary);
            return;
        }
        // Do a real rendering.
        runTask(parameter, paginationType, new Renderer$RenderingListener() {
            @Override
            public final void onRenderingFinished(Renderer renderer) {
                if (findMissingResources(renderer) != null) {
                    // null means the renderer is not usable yet.
                    callback.onResult(null);
                } else {
                    callback.onResult(renderer.renderingSummary);
                }
            }
        });
    }

    /**
     * Renders the given RenderingParameter if Renderer does not exist already.
     *
     * @see #render
     */
    final void runTask(RenderingParameter parameter, PaginationType paginationType, Renderer$RenderingListener listener) {
        Renderer renderer = findRenderer(parameter);
        if (renderer != null) {
            // A renderer for this parameter already exists; register the listener with it.
            renderer.addRenderingListener(listener);
        } else {
            // The next Process pass serves this request, once every existing renderer has loaded.
            requestQueue.add(new RenderingController$RenderingRequest(parameter, paginationType, listener));
            scheduleProcessing();
        }
    }

    public final void setFontSet(String fontSetName) {
        // Only existing renderers are updated here.
        for (Renderer renderer : renderers) {
            renderer.setFontSet(fontSetName);
        }
        highlights.removeById(fontSetName);
    }

    public final void setHintedParameters(List<? extends RenderingController$HintedRenderingParameter> list) {
        // A null list clears the hints without scheduling a pass.
        hintedParameters.clear();
        if (list != null) {
            if (list.size() > 6) {
                // Keeps indexes 0 to 5, so every hint can hold a renderer at the same time. For
                // example, 8 hints keep the first 6. addAll copies the elements, so the caller's
                // list is not retained.
                list = list.subList(0, 6);
            }
            hintedParameters.addAll(list);
            scheduleProcessing();
        }
    }

    public final void setTouchEnabled(boolean enabled) {
        // Stored so that WebView renderers created later start with this value.
        this.touchEnabled = enabled;
        for (Renderer renderer : renderers) {
            renderer.setTouchEventsEnabled(enabled);
        }
    }

    public final void renderText(RenderingParameter parameter, PaginationType paginationType, final ResultCallback<? super String> callback) {
        runTask(parameter, paginationType, new Renderer$RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                String text;
                if (findMissingResources(renderer) != null) {
                    // The renderer is not usable yet, so no text is reported.
                    text = null;
                } else {
                    text = renderer.getTitle();
                    if (text == null) {
                        // An empty string marks a usable renderer with no text, so null only means
                        // not usable.
                        text = "";
                    }
                }

                callback.onResult(text);
            }
        });
    }

    public final void clearExtraHighlights() {
        // Clear extra-highlights that are already registered with existing Renderers.
        for (final Renderer renderer : renderers) {
            renderer.clearExtraHighlights();
        }

        // Remove extra-highlights from the internal copy of the highlight set.
        HighlightSet highlights = this.highlights;
        for (HighlightSet$SpineItem spineItem : highlights.spineItems) {
            for (Iterator<JSONObject> iterator = spineItem.highlights.iterator(); iterator.hasNext(); ) {
                JSONObject highlight = iterator.next();
                // Only type "extra" is removed. An entry without a type counts as "normal" and
                // stays.
                String type = highlight.optString("type", "normal");
                if (type.contentEquals("extra")) {
                    iterator.remove();
                }
            }
        }
        for (Iterator<Object> iterator = highlights.unanchoredItems.iterator(); iterator.hasNext(); ) {
            Object item = iterator.next();
            // Items that are not JSON objects are kept.
            if (item instanceof JSONObject) {
                JSONObject highlight = (JSONObject) item;
                String type = highlight.optString("type", "normal");
                if (type.contentEquals("extra")) {
                    iterator.remove();
                }
            }
        }
    }

    final void close() {
        // Destroy all the unlocked Renderers.
        removeRenderers(null);
        closed = true;
    }

    /**
     * Values for Message.what, handled by handler on the rendering thread.
     */
    private interface MessageType {
        int Process = 1;

        int ResourcePublished = 2;

        int Destroy = 3;

        int ResetHighlight = 4;

        int AddHighlight = 5;

        int ChangeFontSet = 6;

        int AddExtraHighlight = 7;

        int ClearExtraHighlights = 8;

        int ReceiveContentMessage = 9;

        int SetTouchEnabled = 10;
    }
}
