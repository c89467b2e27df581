package com.talbeza.android.foxit;

/***
 * Representation of a PDF document.
 */
public final class Document extends NativeObject {

    /**
     * Constructor. Instances should only be obtained through
     * {@link Foxit#loadDocument}.
     * 
     * @param nativePointer pointer to the actual document in native code
     */
    private Document(int nativePointer) {
        super(nativePointer);
    }

    /**
     * Native code for {@link Document#close}.
     */
    private native void nativeClose();

    /**
     * Native code for {@link Document#getPageCount}.
     */
    private native int nativeGetPageCount();

    /**
     * Native code for {@link Document#loadPage}.
     */
    private native Page nativeLoadPage(int pageIndex);

    /**
     * Finds out how many pages are there.
     * @return number of pages
     * @throws IllegalStateException if this document has been closed
     */
    public final int getPageCount() {
        // Every public method checks the closed state before reaching native code.
        throwIfClosed();
        return nativeGetPageCount();
    }

    /**
     * Opens a page.
     * @param pageIndex zero-based page index
     * @return a Page object representing the opened page
     * @throws IllegalStateException if the document has been closed
     * @throws FoxitException if the native page can't be loaded
     */
    public final Page loadPage(int pageIndex) throws FoxitException {
        throwIfClosed();
        // The returned Page takes its own library share through NativeObject, independent of this
        // document.
        return nativeLoadPage(pageIndex);
    }

    @Override
    protected final void onClose() {
        // Runs once per document from NativeObject.close or the finalizer.
        nativeClose();
    }

}
