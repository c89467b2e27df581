/*
 * Runs an incremental text search over a paginated book, one chapter at a time. search normalizes
 * the query according to the chosen options and asks the current chapter for the pages of all its
 * matches through an asynchronous callback. That callback picks the match nearest the starting
 * page; if there is none, it moves on to the neighbouring chapter. findNext and findPrevious step
 * through the cached page numbers and cross into other chapters when they run out. The active and
 * pending flags are shared with the callback and gate every request.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.SearchManager;

import java.util.Set;
import com.talbeza.android.nfbookreader.SearchManager$Option;
import com.talbeza.android.nfbookreader.SearchManager$Result;
import com.talbeza.android.nfbookreader.SearchManager$ResultReceiver;

public final class EPUBSearchManager implements SearchManager {

    /**
     * Supplies chapters to the search: getChapter maps a page to its chapter, findChapter gives
     * the neighbour in a direction (wrapping only when asked), and cancel calls onSearchEnd; a
     * null neighbour ends the search with NOT_FOUND.
     */
    public interface ChapterManager {
        PaginatedChapter getChapter(int pageNo);
        PaginatedChapter findChapter(PaginatedChapter chapter, LogicalDirection direction,
                boolean wrap);
        void onSearchEnd();
    }

    private final ChapterManager chapterManager;
    /**
     * May be null, in which case reportResult drops every result.
     */
    SearchManager$ResultReceiver receiver;

    /**
     * Set by search and cleared by cancel; while it is false, findNext and findPrevious report
     * ERROR and a late chapter callback returns without acting.
     */
    boolean active;
    /**
     * True while a chapter's findAll has not called back yet; search, findNext and findPrevious
     * return at once while it is set.
     */
    boolean pending;
    private Set<SearchManager$Option> options;
    private String query;
    private String normalizedQuery;
    /**
     * Chapter the search began in: moving back into it ends the search with NOT_FOUND, but the
     * callback clears it at the first match, so after that a wrapping search may pass it again.
     */
    PaginatedChapter startChapter;
    private PaginatedChapter currentChapter;
    /**
     * Match pages of currentChapter as delivered by findAll, or null; the callback's selection
     * loops treat it as ascending, and matchIndex points into it.
     */
    int[] matchPageNos;
    int matchIndex;

    public EPUBSearchManager(EPUBSearchManager.ChapterManager chapterManager) {
        this.chapterManager = chapterManager;
    }

    /**
     * Shifts each hiragana character (U+3041..U+3096 and U+309D..U+309E) up by 0x60 to the
     * matching katakana, e.g. U+3042 becomes U+30A2; all other characters are copied unchanged.
     */
    private static String toKatakana(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            if (('\u3041' <= ch && ch <= '\u3096') || ('\u309D' <= ch && ch <= '\u309E')) {
                // ch is an Hiragana.
                ch += 0x60;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Stores the query pair and the selected index on the current chapter for rendering, then
     * reports FOUND with that match's page; matchPageNos must be non-null and matchIndex in range.
     */
    final void showCurrentMatch() {
        currentChapter.searchState = new Renderer$SearchState(query, normalizedQuery, matchIndex);
        reportResult(SearchManager$Result.FOUND, matchPageNos[matchIndex]);
    }

    /**
     * fromPos is the page to search from; moveToChapter passes MIN_VALUE forward or MAX_VALUE
     * backward so the first or the last match passes the callback's comparison.
     */
    private void searchChapter(int fromPos, LogicalDirection direction) {
        // Set before findAll so that a callback arriving during the call still clears it.
        pending = true;
        // Cleared so that if this chapter has no match, later findNext and findPrevious calls
        // don't step through the previous chapter's pages against the new currentChapter.
        matchPageNos = null;

        MatchPageNosCallback callback =
                new MatchPageNosCallback(this, fromPos, direction);
        currentChapter.findAll(query, normalizedQuery, callback);
    }

    /**
     * Searches the neighbouring chapter from its first match (forward) or last match (backward).
     * It stops with NOT_FOUND when there is no neighbour or when the neighbour is startChapter,
     * meaning the search came full circle without a hit.
     */
    private void moveToChapter(LogicalDirection direction) {
        boolean wrap = options.contains(SearchManager$Option.WRAP);
        PaginatedChapter next = chapterManager.findChapter(currentChapter, direction, wrap);
        if (next != null && next != startChapter) {
            currentChapter = next;

            switch (direction) {
            case FORWARD:
                searchChapter(Integer.MIN_VALUE, direction);
                break;
            case BACKWARD:
                searchChapter(Integer.MAX_VALUE, direction);
                break;
            }
        }
        else {
            // Results without a page carry Integer.MIN_VALUE, as in reportError.
            reportResult(SearchManager$Result.NOT_FOUND, Integer.MIN_VALUE);
        }
    }

    private void reportResult(SearchManager$Result result, int pageNo) {
        if (receiver != null) {
            receiver.onResult(result, pageNo);
        }
    }

    private void reportError() {
        reportResult(SearchManager$Result.ERROR, Integer.MIN_VALUE);
    }

    @Override
    public final void setResultReceiver(SearchManager$ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void search(String query, final int currentPageNo,
            final Set<SearchManager$Option> options) {
        // Ignored while a lookup is outstanding; otherwise the old search is reset first, which
        // also calls onSearchEnd.
        if (pending) {
            return;
        }
        cancel();

        final PaginatedChapter chapter = chapterManager.getChapter(currentPageNo);
        // An unknown page reports ERROR and leaves the manager inactive.
        if (chapter == null) {
            reportError();
            return;
        }

        active = true;
        this.options = options;
        startChapter = chapter;
        currentChapter = startChapter;

        String normalizedQuery;
        // With IGNORE_CASE, query is lower-cased and normalizedQuery upper-cased, e.g. "Abc" gives
        // "abc" and "ABC"; both forms go to findAll and into the chapter's search state.
        if (options.contains(SearchManager$Option.IGNORE_CASE)) {
            normalizedQuery = query.toUpperCase();
            query = query.toLowerCase();
        }
        else {
            normalizedQuery = query;
        }
        // The kana option splits the same way: query turns katakana into hiragana (minus 0x60,
        // e.g. U+30A2 to U+3042) while normalizedQuery turns hiragana into katakana, on top of any
        // case change.
        if (options.contains(SearchManager$Option.IGNORE_KANA_TYPE)) {
            // Convert Katakana in the query into Hiragana.
            {
                StringBuilder sb = new StringBuilder(query.length());
                for (int i = 0; i < query.length(); ++i) {
                    char ch = query.charAt(i);
                    if (('\u30A1' <= ch && ch <= '\u30F6') || ('\u30FD' <= ch && ch <= '\u30FE')) {
                        // ch is a Katakana.
                        ch -= 0x60;
                    }
                    sb.append(ch);
                }
                query = sb.toString();
            }
            normalizedQuery = toKatakana(normalizedQuery);
        }
        this.query = query;
        this.normalizedQuery = normalizedQuery;

        // Starts at the current page, so the first hit shown is the nearest one at or after it, or
        // at or before it when searching backward.
        if (options.contains(SearchManager$Option.BACKWARD)) {
            searchChapter(currentPageNo, LogicalDirection.BACKWARD);
        }
        else {
            searchChapter(currentPageNo, LogicalDirection.FORWARD);
        }
    }

    @Override
    public final void findNext() {
        if (!active) {
            reportError();
            return;
        }
        if (pending) {
            // A chapter search is still running; ignore the request.
            return;
        }
        // Steps within the cached matches; at the last one, or with none cached, the search moves
        // on to the next chapter.
        if (matchPageNos != null && matchIndex + 1 < matchPageNos.length) {
            ++matchIndex;
            showCurrentMatch();
        }
        else {
            moveToChapter(LogicalDirection.FORWARD);
        }
    }

    @Override
    public final void findPrevious() {
        if (!active) {
            reportError();
            return;
        }
        if (pending) {
            // A chapter search is still running; ignore the request.
            return;
        }
        // At the first cached match, or with none cached, the search moves on to the previous
        // chapter.
        if (matchPageNos != null && matchIndex > 0) {
            --matchIndex;
            showCurrentMatch();
        }
        else {
            moveToChapter(LogicalDirection.BACKWARD);
        }
    }

    @Override
    public final void cancel() {
        // pending is left alone: an in-flight lookup still clears it when its callback runs, and
        // that callback then returns early because active is false.
        active = false;
        query = null;
        normalizedQuery = null;
        options = null;
        startChapter = null;
        currentChapter = null;
        matchPageNos = null;

        chapterManager.onSearchEnd();
    }

    /**
     * Chooses where to land in one chapter's matches: forward, the first page at or after
     * targetPage; backward, the last at or before it. For example, with matches {3, 7, 12} and
     * targetPage 8, forward picks index 2 (page 12) and backward index 1 (page 7). With nothing
     * suitable, it moves on to the next chapter in the same direction.
     */
    static final class MatchPageNosCallback implements ResultCallback<int[]> {

        private final int targetPage;
        private final LogicalDirection direction;

        final EPUBSearchManager manager;

        public MatchPageNosCallback(EPUBSearchManager manager, int targetPage, LogicalDirection direction) {
            this.manager = manager;
            this.targetPage = targetPage;
            this.direction = direction;
        }

        @Override
        public final void onResult(int[] matchPageNos) {
            // Cleared before the active check so a cancelled search can't leave later searches
            // blocked.
            manager.pending = false;
            if (!manager.active) {
                return;
            }

            EPUBSearchManager manager = this.manager;
            boolean success = false;
            if (matchPageNos.length != 0) {
                // Once a match has been found, the start chapter no longer ends the search.
                manager.startChapter = null;
                manager.matchPageNos = matchPageNos;
                if (direction == LogicalDirection.BACKWARD) {
                    // A target of MIN_VALUE backward or MAX_VALUE forward would match nothing in
                    // the loops, so it takes the first or the last match directly.
                    if (targetPage == Integer.MIN_VALUE) {
                        manager.matchIndex = 0;
                        success = true;
                    }
                    else {
                        for (int i = matchPageNos.length - 1; i >= 0 ; --i) {
                            if (matchPageNos[i] <= targetPage) {
                                manager.matchIndex = i;
                                success = true;
                                break;
                            }
                        }
                    }
                }
                else {
                    if (targetPage == Integer.MAX_VALUE) {
                        manager.matchIndex = matchPageNos.length - 1;
                        success = true;
                    }
                    else {
                        for (int i = 0; i < matchPageNos.length; ++i) {
                            if (matchPageNos[i] >= targetPage) {
                                manager.matchIndex = i;
                                success = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (success) {
                manager.showCurrentMatch();
            }
            else {
                manager.moveToChapter(direction);
            }
        }

    }

}
