package za.co.melsania.standalonetill.views;

/**
 * Holds the activity for the INTENT_CARD payment listeners under Shop2ShopCardListenerParent.
 */
class Shop2ShopCardActivityHolder {
    final PayTerminalActivity this$0;

    Shop2ShopCardActivityHolder(PayTerminalActivity activity) {
        this.this$0 = activity;
    }
}
