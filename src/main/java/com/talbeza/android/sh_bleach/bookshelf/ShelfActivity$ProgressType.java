/*
 * Labels for the progress indicators the shelf activity shows and hides.
 */
package com.talbeza.android.sh_bleach.bookshelf;

enum ShelfActivity$ProgressType {
    CONTENT_UPDATA,
    SYNC,
    GENERATE_LIST
}
