/*
 * Preset-shelf builder for the bookshelf database that adds no members of its own.
 */
package com.talbeza.android.sh_bleach;

import com.talbeza.android.sh_bleach.bookshelf.BookshelfDB$PresetShelfBuilder;

class PBApplication$PBApplicationForStandard$3
    implements BookshelfDB$PresetShelfBuilder {
    PBApplication$PBApplicationForStandard$3() {}

}
