package za.co.melsania.genesissystems.control.exceptions;

/**
 * Thrown when the print text cannot be read into printer commands.
 */
public class EscPosParserException extends Exception {

    public EscPosParserException(String message) {
        super(message);
    }
}
