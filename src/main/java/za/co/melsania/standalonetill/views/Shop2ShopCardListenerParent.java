package za.co.melsania.standalonetill.views;

/**
 * Gives the three Shop2ShopCard…DialogListener dialog listeners their Shop2ShopCardActivityHolder.
 */
class Shop2ShopCardListenerParent {
    final Shop2ShopCardActivityHolder activityHolder;

    Shop2ShopCardListenerParent(Shop2ShopCardActivityHolder activityHolder) {
        this.activityHolder = activityHolder;
    }
}
