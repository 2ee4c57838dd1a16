/*
 * Shows POSPayout records as cards in a RecyclerView, each built from HTML strings of the payout's
 * fields. Taps are forwarded to a ClickListener along with the card's position. The select_only
 * flag decides whether the card is a plain picker or shows its action area. setOnClickListner must
 * be called before any card is tapped, because every click lambda reads clickListener only when it
 * fires.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.standalonetill.R;

public class RecyclerPOSPayoutAdapter extends RecyclerView.Adapter<DocItemCardHolder> {
    private ClickListener clickListener;
    private final List<POSPayout> feedItemList;
    /**
     * When true, cards act as pickers: the action area is hidden and a tap anywhere on the card
     * reports onItemClick.
     */
    private final boolean select_only;

    public RecyclerPOSPayoutAdapter(List<POSPayout> feedItemList, boolean select_only) {
        this.feedItemList = feedItemList;
        this.select_only = select_only;
    }

    @Override
    public DocItemCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated without a parent, so its XML layout params are not applied; the
        // next line supplies full width and wrapped height instead.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doc_item_card, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new DocItemCardHolder(v);
    }

    @Override
    public void onBindViewHolder(final DocItemCardHolder docItemCardHolder, final int i) {
        try {
            POSPayout model = feedItemList.get(i);
            StringBuilder line = new StringBuilder();
            line.append("Payout Code: <b>")
                    .append(model.PAYOUTCODE)
                    .append("</b><br>");
            // The Details and Reference lines are left out when their string is empty, so a payout
            // with neither shows only code, any cash-up number and amount.
            if (!model.DETAILS.isEmpty()) {
                line.append("Details: <b>")
                        .append(model.DETAILS)
                        .append("</b><br>");
            }
            if (!model.REFERENCE.isEmpty()) {
                line.append("Reference: <b>")
                        .append(model.REFERENCE)
                        .append("</b><br>");
            }
            // A cash-up number of zero or less means no cash-up line is shown.
            if (model.CASHUPNO > 0) {
                line.append("Cash-Up No.: <b>")
                        .append(model.CASHUPNO)
                        .append("</b><br>");
            }
            line.append("<br>Amount: <b>")
                    .append(Utils.format2Decimal(model.AMOUNT))
                    .append("</b>");
            docItemCardHolder.edtBottomLine.setText(Utils.fromHtml("<b>" + model.PAYDATE + " " + model.PAYTIME + "</b> "));
            docItemCardHolder.edtBody.setText(Utils.fromHtml(line.toString()));
            docItemCardHolder.edtTitle.setText(Utils.fromHtml(model.DocNo + " - <b>" + model.PAYEE + "<b>"));

            // Because select_only is fixed per adapter, a holder is always bound in the same mode
            // and never keeps a listener from the other branch.
            if (select_only) {
                docItemCardHolder.vwAction.setVisibility(View.GONE);
                docItemCardHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
            } else {
                docItemCardHolder.vwAction.setVisibility(View.VISIBLE);
                // In normal mode the three text views forward to onItemClick instead of the card
                // root, so taps on the action area reach only its buttons.
                docItemCardHolder.edtBottomLine.setOnClickListener(view -> clickListener.onItemClick(view, i));
                docItemCardHolder.edtBody.setOnClickListener(view -> clickListener.onItemClick(view, i));
                docItemCardHolder.edtTitle.setOnClickListener(view -> clickListener.onItemClick(view, i));
            }
            // Print, edit and delete are wired in both modes, each passing the position i captured
            // when the row was bound.
            docItemCardHolder.btnPrint.setOnClickListener(view -> clickListener.onPrintClick(view, i));
            docItemCardHolder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, i));
            docItemCardHolder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, i));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public interface ClickListener {
        void onItemClick(View itemView, int pos);

        void onPrintClick(View itemView, int pos);

        void onEditClick(View itemView, int pos);

        void onDeleteClick(View itemView, int pos);

        // TillStatsActivity's listener also handles this one; the adapter never calls it.
        default void onUpdateClick(View itemView, int pos, STKGRVHEAD obj) {
        }
    }

}
