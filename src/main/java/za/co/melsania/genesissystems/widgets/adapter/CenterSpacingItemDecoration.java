/*
 * Spaces the cells of a grid RecyclerView by column, so every column gets the same total
 * horizontal inset and every row after the first gets a gap above it.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CenterSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;


    public CenterSpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // Worked example with spanCount 3 and spacing 12: column 0 gets left 12 and right 4,
        // column 1 gets left 8 and right 8, and column 2 gets left 4 and right 12, so each cell
        // gets 16 in all.
        int leftOffset = (column * spacing) / spanCount;
        outRect.left = spacing - leftOffset;
        outRect.right = (column+1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
