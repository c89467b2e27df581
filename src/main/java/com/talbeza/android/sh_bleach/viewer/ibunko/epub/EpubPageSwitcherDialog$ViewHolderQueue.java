package com.talbeza.android.sh_bleach.viewer.ibunko.epub;

/**
 * Ring buffer of view holders waiting for their thumbnail.
 */
class EpubPageSwitcherDialog$ViewHolderQueue {
    final EpubPageSwitcherDialog$ViewHolder[] holders;
    /**
     * Index of the oldest entry.
     */
    int head;
    /**
     * Index where the next entry is stored.
     */
    int tail;

    EpubPageSwitcherDialog$ViewHolderQueue() {
        super();
        // 21 slots; head == tail means empty, so one slot stays unused and at most 20 holders fit.
        holders = new EpubPageSwitcherDialog$ViewHolder[21];
        head = tail = 0;
    }

    /**
     * @return the oldest entry, or null when the queue is empty
     */
    final EpubPageSwitcherDialog$ViewHolder poll() {
        EpubPageSwitcherDialog$ViewHolder holder = null;
        if (tail != head) {
            // The read index wraps, e.g. after slot 20 comes slot 0.
            holder = holders[head++];
            head %= holders.length;
        }
        return holder;
    }
 }
