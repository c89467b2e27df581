/*
 * Opens an image archive book: the constructor creates the renderer, isOpen loads the archive
 * named by the book key and builds the book id from its modification date, and canPaginate
 * initializes the renderer.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.ibunko.IBunkoBook;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Date;

public final class BookImage extends IBunkoBook<RendererImage> {
    public BookImage(final String bookKey) {
		super(bookKey);
		this.filePath = null;
        this.fileName = null;

        this.renderer = new RendererImage();
		
	}

    /**
     * ブックデータを開く
     */
    @Override
    public final boolean isOpen() {
        try {
            this.renderer.loadArchive(this.bookKey);
            
            /** 日付ID */
            final File safArchive = new File(this.bookKey);
            // File.lastModified gives 0 for a missing file, and Date uses the default time zone;
            // month and day are not zero-padded in the id.
            final Date date = new Date(safArchive.lastModified());
            // Date.getYear counts from 1900 and getMonth is zero-based, so both are adjusted;
            // getDate gives the day of the month.
            this.bookId = String.format("%d-%d-%d", date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        }
        catch (final IOException e) {
            // A failed archive load reports the book as not open and leaves bookId unchanged.
            return false;
        }
       
        return true;
    }

    /**
     * ブックのページネーションを行う
     */
    @Override
    public final boolean canPaginate(final TaskBroker<Serializable, ?> taskBroker) {
        this.renderer.initialize();
        return true;
    }

    @Override
    public final void close() {
    }
}
