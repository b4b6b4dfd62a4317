package de.zaltevex.spinfo.stocknews.exceptions;

/**
 * Thrown when no quote exists for a symbol and time.
 */
public class NoQuoteDataException extends Exception {

    /**
     * Fixed, so serialized instances stay readable while the class changes.
     */
    private static final long serialVersionUID = 1L;

    public NoQuoteDataException(String message) {
        super(message);
    }
}
