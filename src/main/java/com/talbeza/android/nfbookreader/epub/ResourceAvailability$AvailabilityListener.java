package com.talbeza.android.nfbookreader.epub;

/**
 * Told when every resource a document was waiting for has been published.
 */
interface ResourceAvailability$AvailabilityListener {
    void onDocumentAvailable(String uri);
}
