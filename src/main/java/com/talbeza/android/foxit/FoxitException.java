package com.talbeza.android.foxit;

/***
 * Base class for exceptions due to Foxit-specific errors.
 */
public abstract class FoxitException extends Exception {

    /**
     * A fixed value keeps serialized subclasses compatible.
     */
    private static final long serialVersionUID = 6610592273702041554L;

    /**
     * Constructor.
     */
    public FoxitException() {
    }

    /**
     * Constructor.
     * @param message a human-readable error message. should not be null.
     */
    public FoxitException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message a human-readable error message. Should not be null.
     * @param cause underlying exception (should not be <code>this</code>).
     */
    public FoxitException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor.
     * @param cause underlying exception
     */
    public FoxitException(Throwable cause) {
        // The message becomes the cause's toString, or null when cause is null.
        super(cause);
    }

}
