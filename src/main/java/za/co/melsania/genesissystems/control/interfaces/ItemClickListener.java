package za.co.melsania.genesissystems.control.interfaces;

import android.view.View;

public interface ItemClickListener {
    /**
     * Gets the clicked view and its position.
     */
    void onItemClick(View view, int pos);
}
