package com.talbeza.android.ibunko;

import android.content.Context;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;

import java.io.File;
import java.io.Serializable;
import java.sql.Date;

/**
 * PDFファイルを表すBookのサブクラス
 */
public final class BookPdf extends Book {
    private final Context context;
    private final File file;
    private int width; // PdfContentのレイアウトパラメータを決める画面サイズをisPageValid()で保存する。
    private int height;

	/**
	 * Creates a {@code Book} object for a file at {@code path}.
	 */
	public BookPdf(Context context, String path) {
		// filePath and fileName stay null until isOpen succeeds.
		this.filePath = null;
		this.fileName = null;

		this.context = context;
		this.file = new File(path);
	}

    public static SizeF getDefaultSize() {
        return new SizeF(1f, 1f);
    }

    /**
     * ファイルが読めるかどうかを判定し、読めればファイルの更新日時とファイル名から情報を設定する。
     *
     * @return
     */
    @Override
	public boolean isOpen() {
    	if (!file.canRead()) {
    	    return false;
    	}

        Date updated = new Date(file.lastModified());
        // The deprecated getters count the year from 1900 and the month from 0.
        this.bookId = String.format("%d-%d-%d", updated.getYear() + 1900, updated.getMonth() + 1, updated.getDate());

        // Cuts at the last dot, so "vol.1.pdf" becomes "vol.1"; a leading dot is kept.
        this.filePath = file.getName(); // 拡張子は除いておく
        int pos = filePath.lastIndexOf('.');
        if (pos > 0) {
        	this.filePath = filePath.substring(0, pos);
        }
        this.fileName = "";

        return true;
    }

    /**
     * ページサイズが正の値であれば保存してtrueを返す。
     */
    @Override
	public boolean isPageValid(int pageWidth, int pageHeight) {
        if (pageWidth <= 0 || pageHeight <= 0) {
        	return false;
        }

    	// Kept for createContent. Until a valid call, both are 0.
    	this.width = pageWidth;
        this.height = pageHeight;
        return true;
    }

    /**
     * 保持しているファイルとページサイズを使ってPdfContentを作成する。開けないPDFはnullを返す。
     */
    @Override
    public PaginatedContent createContent(TaskBroker<Serializable, ?> broker) {
        BookPdf$PdfContent content = new BookPdf$PdfContent(context, file, width, height);
        return content.document == null ? null : content;
    }
    
    @Override
    public void close() {
    }
}
