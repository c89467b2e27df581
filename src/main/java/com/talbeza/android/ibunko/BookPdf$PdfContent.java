/*
 * Wraps a PDF opened through the Foxit engine as paginated content. The constructor loads the
 * native library, opens the file and adds one PdfPage per PDF page to a SheetList, which then
 * serves as both the page-number manager and the source of sheets. The book's default progression
 * direction sets the sheet factory's left-to-right flag and maps each page's side to a logical
 * side. If the engine throws FoxitException, onChanged releases it and document stays null, which
 * BookPdf checks to reject the content. Positions are 1-based page numbers, and the content has no
 * indices and no search.
 */
package com.talbeza.android.ibunko;

import android.content.Context;

import com.talbeza.android.foxit.Document;
import com.talbeza.android.foxit.Foxit;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.ibunko.IBunkoBook;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetFactory$StandardSheetFactory;
import com.talbeza.android.nfbookreader.rendering.SheetList;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/** BookPdfで利用するPaginatedContentのサブクラス。 */
final class BookPdf$PdfContent extends PaginatedContent {
	/**
	 * Built once in the constructor and finalized at head and tail whether or not loading
	 * succeeded, so it may end up holding no pages.
	 */
	private final SheetList<PdfPage> sheets;
	private Foxit foxit;
	/**
	 * Package-visible so BookPdf.createContent can test it after construction; null means loading
	 * failed or onChanged has released it.
	 */
	Document document;

	public BookPdf$PdfContent(final Context context,
			final File file,
			final int bookPageWidth,
			final int bookPageHeight) {
		PageProgressionDirection direction = IBunkoBook.defaultProgressionDirection();
		boolean isLeftToRight = direction == PageProgressionDirection.LEFT_TO_RIGHT;
		this.sheets = new SheetList<>(new SheetFactory$StandardSheetFactory(isLeftToRight,
				false));

		Config config = Config.getInstance();
		boolean fitScreen = config.getBoolean("disp_fit_screen", false);

		// JNI連携用ライブラリを読み込む
		Foxit.loadLibrary(context.getApplicationInfo().dataDir + "/lib");
		// A FoxitException releases the engine and leaves no document.
		try {
			foxit = Foxit.init();

			document = foxit.loadDocument(file);
			int count = document.getPageCount();
			for (int i = 0; i < count; i++) {
				PdfPage page = new PdfPage(i, document, bookPageWidth,
						bookPageHeight, direction, fitScreen);
				// Pages are added in PDF order with 0-based index i, and each page's side is
				// converted to a logical side using that page's own progression direction.
				sheets.addPage(page, page.side.toLogical(page.progressionDirection));
			}
		} catch (FoxitException e) {
			e.printStackTrace();
			onChanged();
		}
		// Reached on both the success and the failure path.
		sheets.finalizeHead();
		sheets.finalizeTail();
	}

	// ==== implements ====

	@Override
	public int indexOf(Serializable position) {
		// A page number of 1 gives index 0; any position that is not an Integer gives
		// Integer.MIN_VALUE as a no-match result.
		if (position instanceof Integer) {
			// ここでのpageNoは1ベースで扱っているので0ベースのインデックスに変換する。
			return ((Integer) position).intValue() - 1;
		} else {
			return Integer.MIN_VALUE;
		}
	}

	@Override
	public PageNoManager getPageNoManager() {
		return sheets;
	}

	@Override
	public Sheet getSheet(int index) {
		return sheets.findSheet(index);
	}

	@Override
	public PageProgressionDirection getProgressionDirection() {
		return IBunkoBook.defaultProgressionDirection();
	}

	@Override
	public List<Index> getIndices() {
		return Collections.emptyList();
	}

	@Override
	public SearchManager getSearchManager() {
		// 検索は未対応
		return null;
	}

	@Override
	public void onChanged() {
		// The document is closed before the engine, and both fields are nulled so a second call
		// closes nothing again.
		try {
			if (document != null) {
				document.close();
			}
			document = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		if (foxit != null) {
			foxit.close();
		}
		foxit = null;
	}
}
