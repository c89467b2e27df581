package com.talbeza.android.nfbookreader.epub;

/**
 * Paginator for books with an OMF page view mode. The mode is carried by the pagination parameter,
 * which already lays every chapter out as pre-paginated, adjoined pages centred in the spread in
 * the given view type; the chapters are then paged as by the standard paginator.
 */
final class OMFAdvancedPaginator extends StandardPaginator {
    OMFAdvancedPaginator(Paginator$Starter starter) {
        super(starter);
    }
}
