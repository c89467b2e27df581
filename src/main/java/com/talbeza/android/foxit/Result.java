package com.talbeza.android.foxit;

/***
 * Enumeration of Foxit-related results.
 */
public final class Result {

    /**
     * Constructor.
     */
    private Result() {
    }

    /**
     * These values are raw engine result codes, and throwIfFailed maps them to exceptions.
     */
    public static final int ERROR           = 2;
    public static final int FILE            = 5;
    public static final int FORMAT          = 4;
    public static final int INVALID_LICENSE = 128;
    public static final int INVALID_TYPE    = 12;
    public static final int MEMORY          = 1;
    public static final int NOT_FOUND       = 9;
    public static final int NO_TEXT_ON_PAGE = 11;
    public static final int PARAM           = 6;
    public static final int PASSWORD        = 3;
    public static final int SECURITY_HANDLER = 15;
    public static final int STATUS          = 7;
    public static final int SUCCESS         = 0;
    public static final int TO_BE_CONTINUED = 8;
    public static final int UNPARSED_PAGE   = 10;
    public static final int UNRECOVERABLE   = 14;
    public static final int UNSUPPORTED     = 13;

    /**
     * Throws an exception based on the specified error.
     * @param result a Foxit result code
     * @throws FileAccessException if result corresponds to a file IO error
     * @throws FileFormatException if result corresponds to a file format
     *             specification error
     * @throws PasswordException if result corresponds to a document password
     *             mismatch error
     */
    public static void throwIfFailed(int result)
        throws FileAccessException, FileFormatException, PasswordException {
        // Only SUCCESS returns normally. Every other code, including TO_BE_CONTINUED, throws.
        switch (result) {
        case SUCCESS:
                return;

            // Only FILE, FORMAT and PASSWORD map to checked exceptions. The rest are unchecked or
            // Errors.
            case FILE:
                throw new FileAccessException();

            case FORMAT:
                throw new FileFormatException();

            // MEMORY becomes an Error, so catch blocks for Exception do not catch it.
            case MEMORY:
                throw new OutOfMemoryError("Foxit needs more memory");

            case PARAM:
                throw new IllegalArgumentException();

            case PASSWORD:
                throw new PasswordException();

            case SECURITY_HANDLER:
                throw new SecurityException();

            // STATUS and UNPARSED_PAGE share one exception type, and the code in the message tells
            // them apart.
            case STATUS:
            case UNPARSED_PAGE:
                throw new IllegalStateException("Error code = " + result);

            case UNSUPPORTED:
                throw new UnsupportedOperationException();

            // ERROR, NOT_FOUND, INVALID_LICENSE and other unlisted codes keep their raw value in
            // FoxitRuntimeException.
            default:
                throw new FoxitRuntimeException(result);
        }
    }

}
