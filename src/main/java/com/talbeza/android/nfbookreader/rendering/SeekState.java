package com.talbeza.android.nfbookreader.rendering;

/**
 * Progress of ContentOperatorProxy's seek: IDLE, waiting for the current reference
 * (REQUESTING_REFERENCE), paginating, then resolving the reference to a page.
 */
public enum SeekState {
    IDLE,
    PAGINATING,
    REQUESTING_REFERENCE,
    RESOLVING_REFERENCE;
}
