package com.talbeza.android.sh_bleach.bookshelf;

/**
 * Which of the shelf views PseudoSlideLayout shows: the cover grid or the list.
 */
public enum PseudoSlideLayout$ViewMode {
    GRID,
    LIST
}
