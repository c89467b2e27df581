/*
 * Callback contract that runs an operation over a list of content items and returns an int.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

public interface MGContentsManager$ContentsListOperationRunner {
    int runOnList(final List<MGOnlineContentsListItem> p0);
}
