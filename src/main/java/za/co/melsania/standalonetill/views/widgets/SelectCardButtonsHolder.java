package za.co.melsania.standalonetill.views.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import za.co.melsania.standalonetill.R;

/**
 * Holder for a select_card_grid card with up to five action buttons: a title, a body with a
 * right-hand column, and btn1 to btn5. The buttons start hidden; an adapter shows the ones it sets
 * up.
 */
public class SelectCardButtonsHolder extends RecyclerView.ViewHolder {
    public final TextView txtTitle;
    public final TextView txtBody;
    public final TextView txtBodyRight;
    public final Button btn1;
    public final Button btn2;
    public final Button btn3;
    public final Button btn4;
    public final Button btn5;

    public SelectCardButtonsHolder(View itemView) {
        super(itemView);
        txtTitle = itemView.findViewById(R.id.txtTitle);
        txtBody = itemView.findViewById(R.id.txtBody);
        txtBodyRight = itemView.findViewById(R.id.txtBodyRight);
        btn1 = itemView.findViewById(R.id.btn1);
        btn2 = itemView.findViewById(R.id.btn2);
        btn3 = itemView.findViewById(R.id.btn3);
        btn4 = itemView.findViewById(R.id.btn4);
        btn5 = itemView.findViewById(R.id.btn5);

        // Every button starts hidden; binding code makes visible the ones it labels and wires.
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        btn4.setVisibility(View.GONE);
        btn5.setVisibility(View.GONE);
    }
}
