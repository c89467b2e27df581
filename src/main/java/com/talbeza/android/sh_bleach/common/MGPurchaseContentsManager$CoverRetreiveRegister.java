/*
 * Holds a list of content items and one cover-loaded listener shared between threads. Every access
 * is synchronized on the register, so callers on different threads see a consistent list. Items
 * are appended with addItem, read from the front with getFirstItem, and dropped with removeItem or
 * clearItems. A consumer can therefore peek at the head, handle it, then remove it.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;

class MGPurchaseContentsManager$CoverRetreiveRegister
{
    private final ArrayList<MGOnlineContentsListItem> items;
    private MGPurchaseContentsManager$coverLoadedListener coverLoadedListener;

    public MGPurchaseContentsManager$CoverRetreiveRegister(final int initialCapacity)
    {
        coverLoadedListener = null;
        items = new ArrayList<MGOnlineContentsListItem>(initialCapacity);
    }

    public final synchronized MGOnlineContentsListItem getFirstItem()
    {
        if (items.isEmpty())
        {
            // An empty list yields null rather than throwing, so callers must check the result for
            // null.
            return null;
        }
        return items.get(0);
    }

    public final synchronized void addItem(final MGOnlineContentsListItem contentsListItem)
    {
        items.add(contentsListItem);
    }

    public final synchronized void setCoverLoadedListener(final MGPurchaseContentsManager$coverLoadedListener listener)
    {
        coverLoadedListener = listener;
    }

    public final synchronized void clearItems()
    {
        items.clear();
    }

    public final synchronized void removeItem(final MGOnlineContentsListItem item)
    {
        // Removes the first element equal to the argument; an item not in the list leaves it
        // unchanged.
        items.remove(item);
    }

    public final synchronized boolean isEmpty()
    {
        return items.isEmpty();
    }

    public final synchronized MGPurchaseContentsManager$coverLoadedListener getCoverLoadedListener()
    {
        return coverLoadedListener;
    }
}
