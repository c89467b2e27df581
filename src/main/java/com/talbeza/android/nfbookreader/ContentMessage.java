/*
 * Carries one text message to a ContentMessageListener, such as those passed to Book.postMessage
 * and addMessageListener.
 */
package com.talbeza.android.nfbookreader;

public class ContentMessage {

    public interface ContentMessageListener {
        void onMessage(ContentMessage message);
    }
    
    public String text;

    public ContentMessage(String text) {
        this.text = text;
    }
}
