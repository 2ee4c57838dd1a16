package za.co.melsania.standalonetill.views;

/**
 * Holds the activity for the INTENT_CARD payment listeners under Shop2ShopCardListenerParent.
 */
class Shop2ShopCardActivityHolder {
    final PayTerminalActivity activity;

    Shop2ShopCardActivityHolder(PayTerminalActivity activity) {
        this.activity = activity;
    }
}
