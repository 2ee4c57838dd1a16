package za.co.melsania.genesissystems.control.exceptions;

/**
 * This is a checked exception, so every caller must catch or declare it.
 */
public final class ReEnrollRequiredException extends Exception {

    public ReEnrollRequiredException(String message, Throwable cause) {
        super(message, cause);
    }
}
