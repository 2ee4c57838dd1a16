package za.co.melsania.genesissystems.control.interfaces;

import android.view.View;

public interface ItemLongClickListener {
    /**
     * Gets the long-pressed view and its position.
     */
    void onItemLongClick(View view, int position);
}
