package com.talbeza.util.epub;

/**
 * The page-progression-direction of a package's spine.
 */
public enum PageProgressionDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
}
