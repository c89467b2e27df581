package com.talbeza.android.foxit;

/***
 * Thrown when the specified file is password-protected and cannot be opened.
 */
public class PasswordException extends FoxitException {

    /**
     * A fixed value keeps serialized instances compatible while the class shape stays the same.
     */
    private static final long serialVersionUID = 4558934554555217779L;

    /**
     * Constructor.
     */
    public PasswordException() {
        super("Cannot open password-protected file");
    }

    /**
     * Constructor.
     * @param cause underlying exception
     */
    public PasswordException(Throwable cause) {
        super("Cannot open password-protected file", cause);
    }

}
