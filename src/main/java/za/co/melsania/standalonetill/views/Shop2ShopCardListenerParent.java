package za.co.melsania.standalonetill.views;

/**
 * Gives the three Shop2ShopCard…DialogListener dialog listeners their Shop2ShopCardActivityHolder.
 */
class Shop2ShopCardListenerParent {
    final Shop2ShopCardActivityHolder this$1;

    Shop2ShopCardListenerParent(Shop2ShopCardActivityHolder outer) {
        this.this$1 = outer;
    }
}
