/*
 * Lists variant promotion headers as grid cards. Each card shows the promo number and description
 * as its title, the status and date range in the body, and Items, Edit and Delete buttons. Each
 * tap is passed to a ClickListener with the bound position. setOnClickListner has to be called
 * before the first tap because the lambdas read clickListener only when clicked.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.standalonetill.R;

public class RecyclerPROMO_VARIANT_HDRAdapter extends RecyclerView.Adapter<SelectCardButtonsHolder> {
    private ClickListener clickListener;
    private final List<PROMO_VARIANT_HDR> feedItemList;

    public RecyclerPROMO_VARIANT_HDRAdapter(List<PROMO_VARIANT_HDR> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public SelectCardButtonsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With no parent passed to inflate, the root's XML layout params are dropped, so full
        // width and wrapped height are set by hand.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_card_grid, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new SelectCardButtonsHolder(v);
    }

    @Override
    public void onBindViewHolder(final SelectCardButtonsHolder holder, final int i) {
        try {
            PROMO_VARIANT_HDR model = feedItemList.get(i);
            String line = "Status Code: <b>" + model.STATUS + "</b><br/>" +
                    "From: <b>" + model.FROMDATE + "</b><br>" +
                    "To: <b>" + model.TODATE + "</b>";
            holder.txtTitle.setText(Utils.fromHtml("<b>" + model.VARIANTPROMO + "</b> - " + model.DESCRIPTION));
            holder.txtBody.setText(Utils.fromHtml(line));
            // The right column is cleared explicitly so a reused holder shows no text left from an
            // earlier bind.
            holder.txtBodyRight.setText(Utils.fromHtml(""));
            // Card taps and the Items button both report onItemClick with the same position.
            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));

            holder.btn1.setText("Items");
            holder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.scan_stock_32), null, null);
            // Buttons are configured in full on each bind so every reused holder shows all three.
            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn1.setOnClickListener(view -> clickListener.onItemClick(view, i));

            holder.btn2.setText("Edit");
            holder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.edit_32), null, null);
            holder.btn2.setVisibility(View.VISIBLE);
            holder.btn2.setOnClickListener(view -> clickListener.onEditClick(view, i));

            holder.btn3.setText("Delete");
            holder.btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.remove_32), null, null);
            holder.btn3.setVisibility(View.VISIBLE);
            holder.btn3.setOnClickListener(view -> clickListener.onDeleteClick(view, i));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public interface ClickListener {
        void onItemClick(View itemView, int pos);

        void onEditClick(View itemView, int pos);

        void onDeleteClick(View itemView, int pos);
    }

}
