package com.talbeza.android.ibunko;

/**
 * The way pages turn: decided by the book (AUTO), toward the left, or toward the right.
 */
public enum BookInfo$PageDirection {
    AUTO,
    TO_LEFT,
    TO_RIGHT;
}
