/*
 * Declares an empty final class with no fields or methods.
 */
package com.talbeza.android.nfbookreader.aozora;

final class RendererAozora$PageNakiwakareCache {
}
