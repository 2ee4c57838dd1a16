package za.co.melsania.standalonetill.views;

/**
 * Gives the PayTerminalActivity$16$1$1..3 dialog listeners their PayTerminalActivity$16.
 */
class PayTerminalActivity$16$1 {
    final PayTerminalActivity$16 this$1;

    PayTerminalActivity$16$1(PayTerminalActivity$16 outer) {
        this.this$1 = outer;
    }
}
