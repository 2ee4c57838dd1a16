package za.co.melsania.genesissystems.widgets.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import za.co.melsania.genesissystems.R;

/**
 * View holder for item_card: a title, an HTML body and five action buttons for list rows.
 */
public class ItemCardHolder extends RecyclerView.ViewHolder
{
    public final TextView txtTitle, txtBody;
    public final Button btn1, btn2, btn3, btn4, btn5;

    public ItemCardHolder(@NonNull View itemView)
    {
        super(itemView);
        txtTitle = itemView.findViewById(R.id.txtTitle);
        txtBody = itemView.findViewById(R.id.txtBody);
        btn1 = itemView.findViewById(R.id.btn1);
        btn2 = itemView.findViewById(R.id.btn2);
        btn3 = itemView.findViewById(R.id.btn3);
        btn4 = itemView.findViewById(R.id.btn4);
        btn5 = itemView.findViewById(R.id.btn5);

        // All buttons start hidden, so whoever binds the card shows only the ones it sets up.
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        btn4.setVisibility(View.GONE);
        btn5.setVisibility(View.GONE);
    }
}
