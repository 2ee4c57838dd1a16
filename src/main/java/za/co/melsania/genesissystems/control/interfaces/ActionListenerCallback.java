package za.co.melsania.genesissystems.control.interfaces;

import android.util.SparseArray;

/**
 * Result of an action that runs in the background or behind a dialog: onActionComplete receives
 * the action's result map, onActionError the failure.
 */
public interface ActionListenerCallback {
    void onActionComplete(SparseArray<String> result);

    void onActionError(Throwable e);
}
