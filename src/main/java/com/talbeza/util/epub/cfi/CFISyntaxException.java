package com.talbeza.util.epub.cfi;

/**
 * Thrown when a string is not an EPUB canonical fragment identifier.
 */
public class CFISyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CFISyntaxException(String message) {
        super(message);
    }
}
