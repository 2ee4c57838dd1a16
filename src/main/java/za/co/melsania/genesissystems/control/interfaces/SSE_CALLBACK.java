package za.co.melsania.genesissystems.control.interfaces;

/**
 * Events of a payment or registration that waits on a server-sent event stream (Shop2Shop card
 * and QR payments, S2S terminal registration): progress, the QR/LCD address to show, the final
 * answer and the ways the wait can end.
 */
public interface SSE_CALLBACK {
    /** The request was accepted and is being processed. */
    void onProcessing(String data);

    /** The final answer (a JSON text). */
    void onComplete(String data);

    /** The server or the payment answered with an error code and message. */
    void onError(String code, String message);

    /** The wait failed with an exception. */
    void onThrowable(Throwable error);

    /** The address to show on the customer display (QR / LCD). */
    void onLCDRefreshURL(String url);

    /** Text for the waiting window (the count-down); empty hides it. */
    void onUpdateDisplay(String message);

    /** The user chose to go on without the third party. */
    void onBypass(String data);

    /** The user cancelled the wait. */
    void onCancel(String reason);

    /** The stream or window was closed. */
    void onClosed(String reason);

    /** The user asked to print the QR slip. */
    void onPrint();

    /** The user asked to send the request again. */
    void onRetransmit();
}
