package com.talbeza.android.foxit;

/***
 * Thrown for Foxit error codes that have no more specific exception.
 */
public class FoxitRuntimeException extends RuntimeException {

    /**
     * A fixed value keeps serialized instances compatible while the class shape stays the same.
     */
    private static final long serialVersionUID = 8773488624534192016L;

    /**
     * Constructor.
     * @param errorCode an unrecognized error code
     */
    public FoxitRuntimeException(int errorCode) {
        // The code is kept in the message as well as the field. For example, code 2 produces
        // "Error code = 2".
        super("Error code = " + errorCode);
        mErrorCode = errorCode;
    }

    /**
     * Constructor.
     * @param errorCode an unrecognized error code
     * @param cause underlying exception
     */
    public FoxitRuntimeException(int errorCode, Throwable cause) {
        super("Error code = " + errorCode, cause);
        mErrorCode = errorCode;
    }

    private final int mErrorCode;

    /**
     * Returns the unrecognized Foxit error code.
     * @return the error code
     */
    public int getErrorCode() {
        // Callers can compare this value against the constants in Result.
        return mErrorCode;
    }

}
