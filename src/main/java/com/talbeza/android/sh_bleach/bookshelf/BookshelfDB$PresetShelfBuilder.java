package com.talbeza.android.sh_bleach.bookshelf;

/**
 * Marks the application's preset-shelf builder. It declares no members; the preset shelves
 * themselves are set by BookshelfDB.initialize.
 */
public interface BookshelfDB$PresetShelfBuilder {
}
