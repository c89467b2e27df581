package com.talbeza.android.foxit;

/***
 * Thrown when a file is not in a valid Foxit-supported format.
 */
public class FileFormatException extends FoxitException {

    /**
     * A fixed value keeps serialized instances readable across builds with the same class shape.
     */
    private static final long serialVersionUID = 6350357687222298475L;

    /**
     * Constructor.
     */
    public FileFormatException() {
        super("Invalid file format");
    }

    /**
     * Constructor.
     * @param cause underlying exception
     */
    public FileFormatException(Throwable cause) {
        super("Invalid file format", cause);
    }

}
