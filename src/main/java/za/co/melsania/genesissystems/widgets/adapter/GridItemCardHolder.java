package za.co.melsania.genesissystems.widgets.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;

/**
 * View holder for item_card shown as a grid tile: a title, an HTML body and five action buttons.
 */
public class GridItemCardHolder extends RecyclerView.ViewHolder
{
    public final TextView txtTitle, txtBody;
    public final Button btn1, btn2, btn3, btn4, btn5;

    public GridItemCardHolder(@NonNull View itemView)
    {
        super(itemView);

        // Every tile is 300 dp wide whatever the layout says, so a flexbox list wraps them into
        // columns. itemView must be inflated against its parent, or it has no layout params.
        int width = Utils.dpToPx(itemView.getContext(), 300);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = width;
        itemView.setLayoutParams(lp);

        txtTitle = itemView.findViewById(R.id.txtTitle);
        txtBody = itemView.findViewById(R.id.txtBody);
        btn1 = itemView.findViewById(R.id.btn1);
        btn2 = itemView.findViewById(R.id.btn2);
        btn3 = itemView.findViewById(R.id.btn3);
        btn4 = itemView.findViewById(R.id.btn4);
        btn5 = itemView.findViewById(R.id.btn5);

        // All buttons start hidden, so whoever binds the tile shows only the ones it sets up.
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        btn4.setVisibility(View.GONE);
        btn5.setVisibility(View.GONE);
    }
}
