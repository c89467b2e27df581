/*
 * Builds an ordered run of Sheets from pages added one at a time, so the run can grow at either
 * its head or its tail. A RECTO or VERSO page may wait in pendingHead or pendingTail until its
 * partner arrives, and then the two are combined into one two-page sheet. A SPREAD page becomes a
 * sheet of its own. addPage chooses the end by comparing the page number with the current head and
 * tail. Each insertion notifies newSheetListener. finalizeHead and finalizeTail turn any waiting
 * page into a half-empty sheet and block further growth at that end. Page counts and numbers come
 * from the sheets alone, so pending pages are not included.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.PageNoManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Sheetを先頭側・末尾側の両方向に連結して保持するリスト。
 */
public final class SheetList<P extends Page> implements Iterable<Sheet>, PageNoManager {
    private final LinkedList<Sheet> sheets = new LinkedList<Sheet>();
    private final SheetFactory<? super P> factory;
    // paperの片面のページとしてpendingだけがadd済みで合成待ち
    public P pendingHead = null, pendingTail = null;
    // sheetsの前/後ろにこれ以上Sheetを付け加えられないかを表す。
    public boolean headFinalized = false, tailFinalized = false;
    
    public SheetList$NewSheetListener<P> newSheetListener = null;
    
    public SheetList(SheetFactory<? super P> factory) {
        this.factory = factory;
    }
    
    private Sheet createSheet(P left, P right) {
        return factory.createSheet(left, right);
    }
    
    /**
     * Every head insertion passes through here, so the finalize check and the listener
     * notification cover all paths.
     */
    private void addHeadSheet(Sheet inserted) {
        if (headFinalized) throw new IllegalStateException("finalizeHead has been called");
        sheets.addFirst(inserted);
        if (newSheetListener != null) {
            newSheetListener.onNewSheet(inserted);
        }
    }
    
    /**
     * At the head, pages arrive in falling order. A RECTO page opens a new pair, first flushing an
     * older waiting page. A VERSO page closes the pair with itself on the left: if 5 is waiting
     * and VERSO 4 arrives, the sheet is (4, 5). Without a waiting page it becomes (4, null).
     */
    private void addPageToHead(P page, LogicalPageSide side) {
        switch (side) {
        case RECTO:
            flushHead();
            pendingHead = page;
            break;
        case VERSO:
            addHeadSheet(createSheet(page, pendingHead));
            pendingHead = null;
            break;
        case SPREAD:
            flushHead();
            addHeadSheet(factory.createSheet(page));
            break;
        }
    }
    
    private void addTailSheet(Sheet inserted) {
        if (tailFinalized) throw new IllegalStateException("finalizeTail has been called");
        sheets.addLast(inserted);
        if (newSheetListener != null) {
            newSheetListener.onNewSheet(inserted);
        }
    }
    
    /**
     * This mirrors the head side. A VERSO page waits, and a RECTO page closes the pair with itself
     * on the right: if 6 is waiting and RECTO 7 arrives, the sheet is (6, 7).
     */
    private void addPageToTail(P page, LogicalPageSide side) {
        switch (side) {
        case RECTO:
            addTailSheet(createSheet(pendingTail, page));
            pendingTail = null;
            break;
        case VERSO:
            flushTail();
            pendingTail = page;
            break;
        case SPREAD:
            flushTail();
            addTailSheet(factory.createSheet(page));
            break;
        }
    }
    
    /**
     * The waiting RECTO page is emitted with an empty left side.
     */
    private void flushHead() {
        if (pendingHead != null) {
            addHeadSheet(createSheet(null, pendingHead));
            pendingHead = null;
        }
    }
    
    /**
     * The waiting VERSO page is emitted with an empty right side.
     */
    private void flushTail() {
        if (pendingTail != null) {
            addTailSheet(createSheet(pendingTail, null));
            pendingTail = null;
        }
    }
    
    /**
     * The scan starts from whichever end is nearer. With sheets covering pages 1 to 10, page 3 is
     * at or below the midpoint 5, so the scan runs forward.
     */
    public final Sheet findSheet(int pageNum) {
        if (pageNum == Integer.MIN_VALUE) return null;
        if (pageNum <= (getFirstPageNo() + getLastPageNo()) / 2) {
            // 前半にあるページは先頭から探す
            ListIterator<Sheet> it = sheets.listIterator();
            while (it.hasNext()) {
            	Sheet sheet = it.next();
                if (pageNum > sheet.getMaxIndex()) continue;
                // The scan has passed the place where the page would be, so the page lies in a gap
                // and no sheet holds it.
                if (pageNum < sheet.getMinIndex()) break;
                return sheet;
            }
        } else {
            ListIterator<Sheet> it = sheets.listIterator(sheets.size());
            while (it.hasPrevious()) {
                Sheet sheet = it.previous();
                if (pageNum < sheet.getMinIndex()) continue;
                // This is the reverse scan's version of the same early stop.
                if (pageNum > sheet.getMaxIndex()) break;
                return sheet;
            }
        }
        return null;
    }
    
    public final void addPage(P page, LogicalPageSide side) {
        if (page == null) throw new NullPointerException();
        if (side == null) throw new NullPointerException();
        int pageNum = page.getPageNumber();
        // 先頭側SheetかpendingHeadのページ番号。
        int head = (pendingHead != null ? pendingHead.getPageNumber() :
            (!sheets.isEmpty() ? sheets.getFirst().getMinIndex() :
            (pendingTail != null ? pendingTail.getPageNumber() : Integer.MIN_VALUE)));
        // 末尾側SheetかpendingTailのページ番号。
        int tail = (pendingTail != null ? pendingTail.getPageNumber() :
            (!sheets.isEmpty() ? sheets.getLast().getMaxIndex() :
            (pendingHead != null ? pendingHead.getPageNumber() : Integer.MIN_VALUE)));
        // With no sheet and nothing pending, the first page only fills a slot according to its
        // side, except a SPREAD page, which becomes a sheet at once.
        if (head == Integer.MIN_VALUE) {
            assert tail == Integer.MIN_VALUE;
            switch (side) {
            case RECTO:
                pendingHead = page;
                return;
            case VERSO:
                pendingTail = page;
                return;
            case SPREAD:
                addHeadSheet(factory.createSheet(page));
                return;
            default: break;
            }
        }
        // Only the number directly next to an end is accepted. With head 10, page 9 joins the head
        // and page 8 throws.
        if (pageNum < head) {
            if (pageNum >= head - 1) {
                addPageToHead(page, side);
            } else {
                throw new IllegalArgumentException("too small page number");
            }
        } else if (pageNum > tail) {
            if (pageNum <= tail + 1) {
                addPageToTail(page, side);
            } else {
                throw new IllegalArgumentException("too large page number");
            }
        } else {
            // A number equal to a waiting page's number is accepted only as that page's partner
            // side, VERSO at the head or RECTO at the tail. Anything else counts as a duplicate.
            if (pageNum == head && pendingHead != null) {
                assert pageNum == pendingHead.getPageNumber();
                if (side == LogicalPageSide.VERSO) {
                    addPageToHead(page, side);
                    return;
                }
            }
            if (pageNum == tail && pendingTail != null) {
                assert pageNum == pendingTail.getPageNumber();
                if (side == LogicalPageSide.RECTO) {
                    addPageToTail(page, side);
                    return;
                }
            }
            throw new IllegalArgumentException("a page already exists that has the same page number");
        }
    }
    
    @Override
    public final boolean isAllFinalized() {
        return headFinalized && tailFinalized;
    }
    
    @Override
    public final boolean isHeadFinalized() {
        return headFinalized;
    }
    
    @Override
    public final boolean isTailFinalized() {
        return tailFinalized;
    }
    
    @Override
    public final int getPageCount() {
        // This is the span from the first sheet's minimum index to the last sheet's maximum index,
        // so sheets from 1 to 10 give 10.
        return sheets.isEmpty() ? 0 : getLastPageNo() - getFirstPageNo() + 1;
    }
    
    /** The number of sheets made so far. */
    public final int getSheetCount() {
        return sheets.size();
    }

    @Override
    public final int getFirstPageNo() {
        // Integer.MIN_VALUE marks an empty list, the same value findSheet rejects.
        return sheets.isEmpty() ? Integer.MIN_VALUE : sheets.getFirst().getMinIndex();
    }
    
    @Override
    public final int getLastPageNo() {
        return sheets.isEmpty() ? Integer.MIN_VALUE : sheets.getLast().getMaxIndex();
    }
    
    /**
     * 先頭側の合成待ちページを確定させ、以降は先頭側へのSheetの追加を禁止する。
     */
    public final void finalizeHead() {
        flushHead(); // 当然のことだが、これ自体が副作用を持つ。
        // The flag is set only after flushing, because addHeadSheet throws once it is true.
        headFinalized = true;
    }
    
    /**
     * 末尾側の合成待ちページを確定させ、以降は末尾側へのSheetの追加を禁止する。
     */
    public final void finalizeTail() {
        flushTail();
        tailFinalized = true;
    }

    @Override
    public final Iterator<Sheet> iterator() {
        // Iteration runs from head to tail, in page order.
        return sheets.iterator();
    }
}
