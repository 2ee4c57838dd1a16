/*
 * Shows bank accounts as cards in a RecyclerView, one GLGBankMaster per row. Each card takes the
 * bank code and name as its title, and the account number, branch code and linked GL account
 * numbers as an HTML body. onBindViewHolder builds the text and wires row taps to the
 * ClickListener given through setOnClickListener. It adds Edit and Transactions buttons only when
 * editable is set, and that listener must be in place before a row is tapped.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.GLGBankMaster;
import za.co.melsania.standalonetill.R;

public class RecyclerGLBankAdapter extends RecyclerView.Adapter<SelectCardHolder> {
    /**
     * Held by reference and read directly; a null list shows as zero rows.
     */
    private final List<GLGBankMaster> feedItemList;
    /**
     * When true, each row gets both Edit and Transactions buttons; when false, neither is touched.
     */
    final boolean editable;

    private ClickListener clickListener;

    public RecyclerGLBankAdapter(documentDB documentD, boolean editable, List<GLGBankMaster> feedItemList) {
        this.feedItemList = feedItemList;
        this.editable = editable;
    }

    @Override
    public SelectCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so explicit params give the card full width and wrapped height.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_card_grid, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return new SelectCardHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectCardHolder RecyclerCardHolder, int i) {

        try {
            GLGBankMaster feedItem = feedItemList.get(i);

            StringBuilder sb = new StringBuilder();
            if(! feedItem.BankAccNo.isEmpty()) {
                // A break is added only when text already exists, so lines are separated without a
                // leading break.
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("Bank Acc.No.: <b>").append(feedItem.BankAccNo).append("</b>");
            }
            if(! feedItem.BranchCode.isEmpty()) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("Bank Branch Code: <b>").append(feedItem.BranchCode).append("</b>");
            }
            // A GL account number of 0 counts as unset and is left out: account 1000 with
            // sub-account 0 shows only the account line.
            if(feedItem.GLAccNo!=0) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("GL Acc. No.: <b>").append(feedItem.GLAccNo).append("</b>");
            }
            if(feedItem.GLSubAccNo!=0) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("GL SubAcc. No.: <b>").append(feedItem.GLSubAccNo).append("</b>");
            }

            String title = "<b>" + feedItem.BankCode + "</b> - " + feedItem.BankName;
            String body = sb.toString();
            // Left empty, so the right-hand text of a reused card is cleared.
            String bodyR = "";

            RecyclerCardHolder.txtTitle.setText(Utils.fromHtml(title));
            RecyclerCardHolder.txtBody.setText(Utils.fromHtml(body));
            RecyclerCardHolder.txtBodyRight.setText(Utils.fromHtml(bodyR));

            //form listener
            RecyclerCardHolder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                // Returning false reports the long press as not consumed.
                return false;
            });

            RecyclerCardHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));

            // When editable is false, both buttons keep the state from the layout or an earlier
            // bind of a recycled holder.
            if(editable) {
                RecyclerCardHolder.btn1.setText("Edit");
                RecyclerCardHolder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(RecyclerCardHolder.itemView.getContext(), za.co.melsania.genesissystems.R.drawable.edit), null, null, null);
                RecyclerCardHolder.btn1.setVisibility(View.VISIBLE);
                RecyclerCardHolder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, i));

                RecyclerCardHolder.btn2.setText("Transactions");
                RecyclerCardHolder.btn2.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(RecyclerCardHolder.itemView.getContext(), R.drawable.ledger_32), null, null, null);
                RecyclerCardHolder.btn2.setVisibility(View.VISIBLE);
                // Only this handler checks the listener for null; Edit and the row taps call it
                // directly.
                RecyclerCardHolder.btn2.setOnClickListener(view -> { if (null != clickListener) clickListener.onClick01(view, feedItem); });
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding takes place.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onEditClick(View v, int position);
        /**
         * Receives the row's GLGBankMaster from the Transactions button rather than its position.
         */
        void onClick01(View v, GLGBankMaster masterView);
    }
}
