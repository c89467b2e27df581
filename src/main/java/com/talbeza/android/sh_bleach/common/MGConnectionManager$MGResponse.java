/*
 * Mutable result of one HTTP request, filled in field by field by the connection code. Defaults
 * mark "nothing happened yet": errorCode "L08", statusCode, totalPages and nonce -1, and null for
 * the references, including lastModified and storeKey.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Date;
import java.util.HashMap;

public class MGConnectionManager$MGResponse
{
    public String errorCode;
    public int statusCode;
    public byte[] body;
    public int totalPages;
    public Date purchasedDate;
    public long nonce;
    public String etag;
    public String url;
    public String lastModified;
    public String storeKey;
    public HashMap<String, String> cookies;

    public MGConnectionManager$MGResponse() {
        this.errorCode = "L08";
        this.statusCode = -1;
        this.body = null;
        this.totalPages = -1;
        this.purchasedDate = null;
        this.nonce = -1;
        this.etag = null;
        this.url = null;
        this.cookies = null;
    }
}
