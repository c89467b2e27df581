/*
 * Callback whose abort NetAdRestClient.handleMessage calls and then clears before handling each
 * message.
 */
package com.talbeza.netad;

public interface NetAdRestClient$InlineAbortInterface {
    void abort();
}
