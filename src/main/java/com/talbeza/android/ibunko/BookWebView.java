/*
 * Presents a single XHTML file as an EPUB-style book with exactly one chapter and no publication
 * object. isOpen derives bookId from the file's modification time, and loadChapters supplies the
 * one reflowable chapter, addressed through the file's URI. supportsPagination applies the shared
 * display settings before reporting true, and postProcess records the content's progression
 * direction.
 */
package com.talbeza.android.ibunko;

import android.content.Context;

import com.talbeza.android.nfbookreader.epub.AbstractBookEPUB;
import com.talbeza.android.nfbookreader.epub.Chapter;
import com.talbeza.android.nfbookreader.epub.OCFContentProvider$URIConverter;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.SpreadLayoutSpec$AccessOrientation;
import com.talbeza.util.epub.SpreadLayoutSpec$AccessScroll;
import com.talbeza.util.epub.SpreadLayoutSpec$DeviceOrientation;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSpread;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionLayout;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionSpread;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 単一のXHTMLファイルを表すBookのサブクラス。
 */
public final class BookWebView extends AbstractBookEPUB {

    private final File file;

    public BookWebView(Context context, String path) {
		super(context);
		this.file = new File(path);
		// Both names start empty, and nothing in this class sets them later.
		this.filePath = "";
		this.fileName = "";
    }

	/**
	 * コンテントのページ進行方向を保存する。
	 */
    @Override
    public final PaginatedContent postProcess(PaginatedContent content) {
        // Null content is passed through unchanged, and no direction is saved for it.
        if (content != null) {
            BookEPUBIBunko.savePageDirection(content.getProgressionDirection());
        }
        return content;
    }

    /** ファイル全体をリフロー形式のXHTMLの章1つとして返す。 */
    @Override
    public List<Chapter> loadChapters(EPUBPublication publication) {
        URI uri = file.toURI();
        OCFContentProvider$URIConverter converter = new OCFContentProvider$URIConverter(uri);

        // The layout is reflowable, with automatic spread, both device orientations allowed and
        // scrolling turned off.
        SpreadLayoutSpec layoutSpec;
        layoutSpec = new SpreadLayoutSpec(
        		SpreadLayoutSpec$PageSpread.AUTO,
        		SpreadLayoutSpec$PageSide.DEFAULT,
        		SpreadLayoutSpec$DeviceOrientation.BOTH,
        		null,
        		SpreadLayoutSpec$RenditionLayout.REFLOWABLE,
        		SpreadLayoutSpec$RenditionSpread.AUTO,
        		SpreadLayoutSpec$AccessScroll.NONE,
        		SpreadLayoutSpec$AccessOrientation.BOTH);
        // The chapter has an empty title, the XHTML media type, and 0 as its final argument.
        return Collections.singletonList(new Chapter("", null, converter, null, "application/xhtml+xml", layoutSpec, 0));
    }

    /**
     * ファイルの更新日時を設定する。常にtrueを返す。
     */
    @Override
    public boolean isOpen() {
        Date updated = new Date(file.lastModified());

        // Gives a four-digit year, two-digit month and two-digit day joined by hyphens, formatted
        // in the default time zone.
        this.bookId = new SimpleDateFormat("yyyy-MM-dd").format(updated);

        return true;
    }

	@Override
	public boolean supportsPagination() {
		// Runs each time pagination support is queried, so display settings are reapplied on every
		// call.
		BookEPUBIBunko.applyDisplaySettings(this);
		return true;
	}

	@Override
	public EPUBPublication openPublication() {
		return null;
	}

	@Override
	public void close() {
	}
}
