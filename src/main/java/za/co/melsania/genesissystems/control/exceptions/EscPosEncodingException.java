package za.co.melsania.genesissystems.control.exceptions;

/**
 * Thrown when the text cannot be encoded in the printer's charset.
 */
public class EscPosEncodingException extends Exception {

    public EscPosEncodingException(String message) {
        super(message);
    }
}
