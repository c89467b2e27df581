package com.talbeza.android.foxit;

/***
 * Thrown when a file cannot be accessed.
 */
public class FileAccessException extends FoxitException {

    /**
     * A fixed value keeps serialized instances compatible while the class shape stays the same.
     */
    private static final long serialVersionUID = -8501137258193855639L;

    /**
     * Constructor.
     */
    public FileAccessException() {
        super("Error in accessing file");
    }

    /**
     * Constructor.
     * @param cause underlying exception
     */
    public FileAccessException(Throwable cause) {
        super("Error in accessing file", cause);
    }

}
