/*
 * Comparator that RssNotification.showNotification uses to put the newest notification first.
 * Dates are parsed with a US-locale day, date, time and zone pattern.
 */
package com.talbeza.android.sh_bleach.news;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders items newest first by pubDate. Equal dates return 0.
 */
final class RssNotification$SortPubDateComparator implements Comparator {
    final RssNotification owner;
    //  sort from newer (bigger Date) to older (smaller Date)
    private final SimpleDateFormat dateFormat;

    RssNotification$SortPubDateComparator(final RssNotification r) {
        owner = r;
        // Each comparator has its own SimpleDateFormat, which is not thread-safe.
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US); //$NON-NLS-1$
    }

    /**
     * A null or unparseable pubDate becomes the epoch, so such items sort after every dated item.
     */
    private Date parseDate(final String pubDate) {
        Date date;
        if (pubDate == null) {
            return new Date(0);
        }
        try {
            date = dateFormat.parse(pubDate);
        } catch (ParseException e) {
            date = new Date(0);
        }
        return date;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final RSSTextView$RssItem lhs = (RSSTextView$RssItem)o1;
        final RSSTextView$RssItem rhs = (RSSTextView$RssItem)o2;
        // Each comparison parses both dates again, up to four parses per call.
        if (parseDate(lhs.pubDate).after(parseDate(rhs.pubDate))) {
            return -1;
        } else if (parseDate(lhs.pubDate).equals(parseDate(rhs.pubDate))) {
            return 0;
        } else {
            return 1;
        }
    }
}
