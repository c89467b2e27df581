/*
 * Callback that receives a task's result once it finishes. RssParserTask uses it with the Integer
 * status.
 */
package com.talbeza.android.sh_bleach.news;

interface RssParserTask$AsyncTaskListener<T> {
    void onResult(T result);
}
