package za.co.melsania.genesissystems.control.exceptions;

/**
 * Thrown when the printer connection cannot be opened or written.
 */
public class EscPosConnectionException extends Exception {

    public EscPosConnectionException(String message) {
        super(message);
    }
}
