/*
 * Shows till pickups as cards built from inv_item_card. Each card lists every tender amount above
 * zero and the cash-up number, takes its title from the pickup date and time, and ends with a line
 * holding the sum of all ten amounts. Print and Delete appear only when the adapter is built with
 * manipulate true, and Edit is always hidden. Clicks on the three buttons go to the ClickListener
 * with the bound position. setOnClickListner must be called before rows are bound, because the
 * handlers use the listener without a null check.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.STKGRVHEAD;

public class RecyclerPickupsAdapter extends RecyclerView.Adapter<RecyclerPickupsAdapter.CustomViewHolder> {

    /**
     * Held by reference and only read here, so the caller owns any change to it.
     */
    private final List<POSTillPickup> feedItemList;
    /**
     * Fixed at construction, so every card shows the same buttons: Print and Delete when true,
     * neither when false.
     */
    private final boolean manipulate;
    private ClickListener clickListener;

    public RecyclerPickupsAdapter(List<POSTillPickup> feedItemList, boolean manipulate) {
        this.feedItemList = feedItemList;
        this.manipulate = manipulate;
    }

    @Override
    public RecyclerPickupsAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the next lines set full width and wrapped height
        // themselves.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inv_item_card, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        return new RecyclerPickupsAdapter.CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerPickupsAdapter.CustomViewHolder viewHolder, final int i) {
        try {
            POSTillPickup item = feedItemList.get(i);

            StringBuilder sb = new StringBuilder();

            // Each amount line is added only when it is strictly above zero, so zero and negative
            // amounts are left out of the body.
            if (item.CASH > 0) {
                sb.append("Cash: <b>").append(Utils.format2Decimal(item.CASH)).append("</b><br>");
            }

            if (item.CHEQUES > 0) {
                sb.append("Cheques: <b>").append(Utils.format2Decimal(item.CHEQUES)).append("</b><br>");
            }

            if (item.CREDITCARDS > 0) {
                sb.append("Cards: <b>").append(Utils.format2Decimal(item.CREDITCARDS)).append("</b><br>");
            }

            if (item.VOUCHERS > 0) {
                sb.append("Vouchers: <b>").append(Utils.format2Decimal(item.VOUCHERS)).append("</b><br>");
            }

            if (item.TRANSFERS > 0) {
                sb.append("Transfers: <b>").append(Utils.format2Decimal(item.TRANSFERS)).append("</b><br>");
            }

            if (item.Wallets > 0) {
                sb.append("Wallets: <b>").append(Utils.format2Decimal(item.Wallets)).append("</b><br>");
            }

            if (item.TENDERAMOUNT1 > 0) {
                sb.append("Tender #1: <b>").append(Utils.format2Decimal(item.TENDERAMOUNT1)).append("</b><br>");
            }

            if (item.TENDERAMOUNT2 > 0) {
                sb.append("Tender #2: <b>").append(Utils.format2Decimal(item.TENDERAMOUNT2)).append("</b><br>");
            }

            if (item.TENDERAMOUNT3 > 0) {
                sb.append("Tender #3: <b>").append(Utils.format2Decimal(item.TENDERAMOUNT3)).append("</b><br>");
            }

            if (item.TENDERAMOUNT4 > 0) {
                sb.append("Tender #4: <b>").append(Utils.format2Decimal(item.TENDERAMOUNT4)).append("</b><br>");
            }

            // The cash-up number is shown as a plain integer and is not part of the total.
            if (item.CASHUPNO > 0) {
                sb.append("Cash-Up No.: <b>").append(item.CASHUPNO).append("</b><br>");
            }

            // All ten amounts are summed whatever their sign, so the total can differ from the
            // listed lines. For example, CASH 100, CREDITCARDS 50.5 and VOUCHERS -10 list two
            // lines but give a total of 140.5.
            double total = item.CASH + item.CHEQUES + item.CREDITCARDS + item.VOUCHERS + item.TRANSFERS + item.Wallets
                    + item.TENDERAMOUNT1 + item.TENDERAMOUNT2 + item.TENDERAMOUNT3 + item.TENDERAMOUNT4;

            viewHolder.edtBottomLine.setText(Utils.fromHtml("Full Amount: <b>" + Utils.format2Decimal(total) + "</b> "));
            viewHolder.edtBody.setText(Utils.fromHtml(sb.toString()));
            // The title is the date, a space, then the time, all in bold.
            viewHolder.edtTitle.setText(Utils.fromHtml("<b>" + item.PICKUPDATE + " " + item.PICKUPTIME + "<b>"));

            // Edit is hidden on every card, though a click handler is still set on it below.
            viewHolder.btnEdit.setVisibility(View.GONE);

            if (!manipulate) {
                viewHolder.btnPrint.setVisibility(View.GONE);
                viewHolder.btnDelete.setVisibility(View.GONE);
            } else {
                viewHolder.btnPrint.setVisibility(View.VISIBLE);
                viewHolder.btnDelete.setVisibility(View.VISIBLE);
            }

            // Each handler keeps the position i from the time of binding.
            viewHolder.btnPrint.setOnClickListener(view -> clickListener.onPrintClick(view, i));
            viewHolder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, i));
            viewHolder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, i));
        } catch (Exception e) {
            // An exception during binding ends binding for this card without being rethrown, so
            // text set before it stays in place.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Looks up the title, body and bottom-line text views and the three buttons once for each
     * inflated card, so binding does not search the view tree again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected View vwAction;

        protected TextView edtTitle;
        protected TextView edtBody;
        protected TextView edtBottomLine;

        protected Button btnPrint;
        protected Button btnEdit;
        protected Button btnDelete;

        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = (TextView) view.findViewById(R.id.txtTitle);
            this.edtBody = (TextView) view.findViewById(R.id.txtBody);
            this.edtBottomLine = (TextView) view.findViewById(R.id.txtBottomLine);

            this.btnPrint = (Button) view.findViewById(R.id.btnPrint);
            this.btnEdit = (Button) view.findViewById(R.id.btnEdit);
            this.btnDelete = (Button) view.findViewById(R.id.btnDelete);
            this.vwAction = view.findViewById(R.id.vwAction);

            btnPrint = (Button) view.findViewById(R.id.btnPrint);
            btnEdit = (Button) view.findViewById(R.id.btnEdit);
            btnDelete = (Button) view.findViewById(R.id.btnDelete);
        }
    }

    /**
     * Callbacks for pickup cards. Positions are the ones captured when the card was bound.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);

        void onUpdateClick(View v2, int indexInList, STKGRVHEAD updatedReceipt);

        void onDeleteClick(View view, int position);

        void onEditClick(View view, int position);

        void onPrintClick(View view, int position);
    }
}
