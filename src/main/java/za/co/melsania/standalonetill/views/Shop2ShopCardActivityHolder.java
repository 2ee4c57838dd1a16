package za.co.melsania.standalonetill.views;

/**
 * Holds the activity for the INTENT_CARD payment listeners under PayTerminalActivity$16$1.
 */
class PayTerminalActivity$16 {
    final PayTerminalActivity this$0;

    PayTerminalActivity$16(PayTerminalActivity activity) {
        this.this$0 = activity;
    }
}
