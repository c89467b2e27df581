/*
 * Pairs the destination URL with the encoded form body passed in handler messages.
 */
package com.talbeza.android.sh_bleach.preference;

class InquiryMessage {
    String message;
    String url;

    /**
     * コンストラクター
     */
    public InquiryMessage(String url, String message) {
        this.message = message;
        this.url = url;
    }
}
