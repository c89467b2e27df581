/*
 * Completes a future with a TextAndIndex built from a handler reply, using the message's obj as
 * the text and arg1 and arg2 as its two integers.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Message;

import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.MessageFuture;

class TextAndIndexFuture extends MessageFuture<TextAndIndex>
{
    TextAndIndexFuture()
    {
    }

    @Override
    public final void handleResult(Message message)
    {
        String s = (String)message.obj;
        int i = message.arg1;
        int j = message.arg2;
        set(new TextAndIndex(s, i, j));
    }
}
