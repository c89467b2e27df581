package com.talbeza.android.nfbookreader;

/**
 * Reading-order direction: FORWARD goes to the following page, BACKWARD to the preceding one.
 */
public enum LogicalDirection {
    FORWARD,
    BACKWARD;
}
