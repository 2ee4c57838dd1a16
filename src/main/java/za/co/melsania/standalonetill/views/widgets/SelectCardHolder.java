package za.co.melsania.standalonetill.views.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import za.co.melsania.standalonetill.R;

/**
 * Holder for a select_card_grid card: a title, a body with a right-hand column, and three action
 * buttons. The buttons start hidden; an adapter shows the ones it sets up.
 */
public class SelectCardHolder extends RecyclerView.ViewHolder {
    public final TextView txtTitle;
    public final TextView txtBody;
    public final TextView txtBodyRight;
    public final Button btn1;
    public final Button btn2;
    public final Button btn3;

    public SelectCardHolder(View itemView) {
        super(itemView);
        txtTitle = itemView.findViewById(R.id.txtTitle);
        txtBody = itemView.findViewById(R.id.txtBody);
        txtBodyRight = itemView.findViewById(R.id.txtBodyRight);
        btn1 = itemView.findViewById(R.id.btn1);
        btn2 = itemView.findViewById(R.id.btn2);
        btn3 = itemView.findViewById(R.id.btn3);

        // Binding code makes a button visible when it gives it a label and a listener, so a card
        // whose adapter sets up no buttons (a read-only list) shows none.
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
    }
}
