package za.co.melsania.genesissystems.control.interfaces;

/**
 * Result of a multiple-choice list: onActionComplete receives one flag per item, in list order.
 */
public interface ActionCheckListenerCallback {
    void onActionComplete(boolean[] selected);

    void onActionError(Throwable error);
}
