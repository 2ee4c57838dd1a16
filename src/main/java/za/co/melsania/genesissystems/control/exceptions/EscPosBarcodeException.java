package za.co.melsania.genesissystems.control.exceptions;

/**
 * Thrown when the barcode or QR code data cannot be encoded.
 */
public class EscPosBarcodeException extends Exception {

    public EscPosBarcodeException(String message) {
        super(message);
    }
}
