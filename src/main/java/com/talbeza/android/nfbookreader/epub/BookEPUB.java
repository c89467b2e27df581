/*
 * Presents an OCFContainer as a book. The constructor resolves a URI converter for the container,
 * builds the chapter list from the default publication's spine and hands it to the rendering
 * controller. Many public operations do not act at once: they post a numbered message to
 * renderingController.handler or queue a RenderingController task on its executor, and return
 * before that work runs. URIs move between external and internal form through uriConverter, and
 * the cache serialization uses the same converter so saved state can be restored. isOpen fills the
 * book's metadata fields from the opened publication.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;

import com.talbeza.android.nfbookreader.ContentMessage;

import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.google.common.collect.Iterables;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.EPUBPublication$SpineItemRef;
import com.talbeza.util.epub.ManifestItem;
import com.talbeza.util.epub.OCFContainer;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BookEPUB extends AbstractBookEPUB {
    // コンテント内部URIに変換するためのOCFコンテナと、そのURIコンバータ。
    protected final OCFContainer container;
    /**
     * Obtained from OCFContentProvider for this container; close later uses it to look the
     * container up again.
     */
    protected final OCFContentProvider$URIConverter uriConverter;

    public BookEPUB(Context context, OCFContainer container) {
        super(context);

        // The container is checked before any use, because getConverter and loadChapters both
        // depend on it.
        if (container == null) {
            throw new NullPointerException("container");
        }

        this.container = container;
        uriConverter = OCFContentProvider.getConverter(container);

        // Message 4 carries the chapter list, wrapped in a HighlightSet, to the rendering thread;
        // loadChapters gives null when there is no default publication.
        renderingController.handler.obtainMessage(4, new HighlightSet(loadChapters(container
                .getDefaultPublication()))).sendToTarget();
    }

    /**
     * Parses uri and maps it through uriConverter.toInternal; returns null for null input, for
     * text that is not a valid URI (one containing a space, say), or when the converter gives no
     * result.
     */
    private String convertToInternal(String uri) {
        String result = null;

        if (uri != null) {
            URI u;
            try {
                u = new URI(uri);
            } catch (URISyntaxException ex) {
                return result;
            }

            u = uriConverter.toInternal(u);
            if (u != null) {
                result = u.toString();
            }
        }

        return result;
    }

    @Override
    protected final List<Chapter> loadChapters(EPUBPublication publication) {
        if (publication != null) {
            EPUBPublication$SpineItemRef[] spine = publication.getSpine();
            // Sized for one chapter per spine entry, although skipped and duplicate entries make
            // the list shorter.
            List<Chapter> chapters = new ArrayList<>(spine.length);
            Set<URI> knownUris = new HashSet<>();

            for (EPUBPublication$SpineItemRef ref : spine) {
                List<ManifestItem> itemRefs = Arrays.asList(ref.getManifestItems());

                // Guava's find returns the default null when no manifest item matches, and that
                // spine entry is then skipped.
                ManifestItem chapterItem = Iterables.find(itemRefs, new ManifestItemPredicate(this), null);

                Chapter chapter = null;
                if (chapterItem != null) {
                    String contentUri = chapterItem.getHref();
                    String contentId = chapterItem.getId();
                    String mediaType = chapterItem.getMediaType();

                    // 表示できないメディアタイプなら代替アイテムを探します。
                    String fallbackUri = null;
                    if (!isRenderableType(mediaType)) {
                        // chapterItem is reused for the fallback search, but the href, id and
                        // media type were read beforehand, so the chapter keeps the primary item's
                        // values and only fallbackUri comes from the second item.
                        if ((chapterItem = Iterables.find(itemRefs, new AbstractBookEPUB$2(), null)) !=
                                null) {
                            fallbackUri = chapterItem.getHref();
                        }
                    }

                    chapter = new Chapter(contentUri, fallbackUri, uriConverter,
                            contentId, mediaType, ref.getLayoutSpec(), ref.getIndex());
                }

                if (chapter != null) // URI が無ければ無視します
                {
                    // 重複URIは無視します
                    if (knownUris.add(chapter.contentUri)) {
                        chapters.add(chapter);
                    }
                }
            }

            return Collections.unmodifiableList(chapters);
        } else {
            return null;
        }
    }

    @Override
    public final void addMessageListener(
            final ContentMessage.ContentMessageListener listener) {
        // The listener is registered on the rendering executor, not on the calling thread.
        RenderingController.getExecutor().execute(new RenderingController$21(renderingController, listener));
    }


    @Override
    public final void postMessage(ContentMessage message) {
        renderingController.handler.obtainMessage(9, message).sendToTarget();
    }

    @Override
    public final void addHighlight(ExtraHighlight highlight) {
        // Null is rejected on the calling thread, before anything is posted.
        if (highlight == null) {
            throw new NullPointerException();
        }
        renderingController.handler.obtainMessage(7, highlight).sendToTarget();
    }

    @Override
    public final void setHighlightChangeListener(HighlightChangeListener listener) {
        // The adapter pairs the listener with LooperExecutor.current() of the calling thread; a
        // null listener yields a null adapter, which is still sent.
        RenderingController$HighlightListenerAdapter adapter = listener == null ? null
                : new RenderingController$HighlightListenerAdapter(listener, LooperExecutor.current());
        RenderingController.getExecutor().execute(new RenderingController$19(renderingController, adapter));
    }

    @Override
    public final void setVideoSettingCallback(VideoSettingCallback callback) {
        RenderingController.getExecutor().execute(new RenderingController$20(renderingController, callback));
    }

    @Override
    public final void setPath(String fontName) {
        // The viewer passes its font name here; it is the font family of the standard and serif
        // fonts. Without one the default family stays.
        if (fontName != null) {
            paginationParams.standardFontFamily = fontName;
        }
    }

    @Override
    public final void setLoaded(boolean loaded) {
        renderingController.handler.obtainMessage(10, loaded).sendToTarget();
    }

    @Override
    public boolean isOpen() {
        // With no publication the metadata fields keep their previous values and false is
        // returned.
        EPUBPublication pub = openPublication();

        if (pub == null)
            return false;

        //メタデータ
        Date date = pub.getDate();
        // bookId is the publication date as year-month-day text in the default time zone, or empty
        // when there is no date.
        bookId = date != null ? new SimpleDateFormat("yyyy-MM-dd").format(date) : "";
        filePath = pub.getFilePath();
        filePath = (filePath == null)? "" : filePath;
        String[] fileNames = pub.getFileNames();
        // fileName is the first entry of getFileNames, or empty when there are none.
        fileName = (fileNames.length == 0)? "" : fileNames[0];
        return true;
    }

    @Override
    public final void setTitle(String title) {
        if (title == null) {
            throw new NullPointerException();
        }
        renderingController.handler.obtainMessage(6, title).sendToTarget();
    }

    private String publicationPath;

    @Override
    protected final EPUBPublication openPublication() {
        // With no publicationPath the container's default publication is opened, otherwise the one
        // at that path.
        return (publicationPath == null)? container.getDefaultPublication() : container.getPublication(publicationPath);
    }

    @Override
    public void close() throws IOException {
        // The superclass closes first; then the container registered for uriConverter, if the
        // provider still has one, is closed.
        super.close();

        OCFContainer content = OCFContentProvider.getContainer(uriConverter);
        if (content != null) {
            content.close();
        }
    }

    @Override
    public final void onPause() {
        renderingController.handler.obtainMessage(8).sendToTarget();
    }

    /**
     * Tells the renderers that a file of the container (a container path) can now be read, so
     * documents waiting for it are rendered again.
     */
    public final void notifyFileAvailable(String outUri) {
        // A URI that cannot be parsed or converted is dropped without any message.
        outUri = convertToInternal(outUri);
        if (outUri != null) {
            renderingController.handler.obtainMessage(2, outUri).sendToTarget();
        }
    }

    /**
     * Streams the book: from now on a document whose resources are not all in the container yet
     * is not used until they have been published with notifyFileAvailable.
     */
    public final void startStreaming() {
        // Sets the controller's flag directly, from the calling thread.
        renderingController.ready = true;
    }

    /** The highlights of the book, as a JSON array; read on the rendering thread. */
    public final String getReadingState() {
        return ThreadUtils.callOn(new BookEPUB$2(renderingController), RenderingController.getExecutor());
    }

    /** Adds the highlights saved by getReadingState to the book. */
    public final void setReadingState(String readingState) {
        renderingController.handler.obtainMessage(5, readingState).sendToTarget();
    }

    /**
     * JSON 文字列からキャッシュを復元します。
     * @param info 文字列化されたキャッシュ情報
     */
    public final void restoreCache(String info) {
        // Uses the same converter as serializeCache, so a string produced there can be read back.
        CacheEncoder encoder = new CacheEncoder(uriConverter);
        try {
            // A JSONException, whether from parsing info or from restoreCache, is swallowed, so
            // bad input returns normally.
            encoder.restoreCache(new JSONObject(info), cache);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Mirror of convertToInternal using toExternal; BookEPUB$1 calls it for every file the WebView
     * reads.
     */
    public final String convertToExternal(String uri) {
        String result = null;

        if (uri != null) {
            URI u;
            try {
                u = new URI(uri);
            } catch (URISyntaxException ex) {
                return result;
            }

            u = uriConverter.toExternal(u);
            if (u != null) {
                result = u.toString();
            }
        }

        return result;
    }

    public final void cancelPagination() {
        // Only sets the flag; the pagination code is expected to check it.
        renderingController.paginationCancelled = true;
    }

    /**
     * キャッシュを文字列にして返します。
     * @return 文字列化されたキャッシュ
     */
    public final String serializeCache() {
        return (new CacheEncoder(uriConverter)).serialize(cache);
    }
}
