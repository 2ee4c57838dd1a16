/*
 * Shows account transactions as cards, each with a header of document number and details coloured
 * by debit or credit, and a body of type, reference, signed amount and dates built as HTML. While
 * binding, it looks up a description for the transaction type in the hubDB passed at construction.
 * Clicks, long-clicks and the delete, edit and options buttons all go to the one ClickListener set
 * through setOnClickListener, which must be set before rows are touched.
 */
package za.co.melsania.standalonetill.views.widgets;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.standalonetill.R;

public class RecyclerDEBTxanAdapter extends RecyclerView.Adapter<RecordHolder> {

    private final List<DEBTxan> feedItemList;
    private ClickListener clickListener;
    /**
     * Used only during binding, to look up descriptions of transaction types.
     */
    final hubDB myDB;

    public RecyclerDEBTxanAdapter(hubDB hubDB, List<DEBTxan> feedItemlist) {
        super();
        this.feedItemList = feedItemlist;
        this.myDB = hubDB;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_card, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecordHolder recordHolder, @SuppressLint("RecyclerView") final int position) {
        try {
            final DEBTxan items = feedItemList.get(position);

            // A DrCr of C in either case picks green; every other value, D or empty included,
            // picks red. The same colour is used again for the amount below.
            final String color = (items.DrCr.equalsIgnoreCase("C") ? Utils.getColorHex(recordHolder.itemView.getContext(), R.color.colorGreen) : Utils.getColorHex(recordHolder.itemView.getContext(), R.color.colorRed));
            recordHolder.lblName.setText(Utils.fromHtml("<font color='" + color + "'><b>#" + items.DocNo + "</b> - " + items.Details + "</font>"));

            final StringBuilder foo = new StringBuilder();

            if (!items.TxTp.isEmpty()) {
                // The type is looked up under the STK module first.
                SysTxTp sysTxTp = myDB.getSysTxtp("STK", items.TxTp);

                // Fall back to the module encoded in the first three characters of the type
                if (sysTxTp == null && items.TxTp.length() > 3) sysTxTp = myDB.getSysTxtp(items.TxTp.substring(0, 3), items.TxTp);

                // With no match, the bare code is shown, e.g. "Transaction Type: XYZ" with no
                // description.
                if (sysTxTp != null) foo.append("Transaction Type: <strong>").append(items.TxTp).append(" (").append(sysTxTp.TxTpDesc).append(")</strong><br/>");
                else foo.append("Transaction Type: <strong>").append(items.TxTp).append("</strong><br/>");
            }

            if (!items.Reference.isEmpty()) foo.append("Reference: <strong>").append(items.Reference).append("</strong><br/>");
            // A blank line is added between the type/reference block and the amount only when that
            // block has content.
            if (!foo.toString().isEmpty()) foo.append("<br/>");

            // Credits are shown with a minus sign and everything else with a plus, so a C entry is
            // green and starts with "-".
            foo.append("Amount: <font color='").append(color).append("'><strong>").append((items.DrCr.equalsIgnoreCase("C") ? "-" : "+")).append(Utils.format2Decimal(items.Amount)).append("</strong></font><br/>Trans. Date: <strong>").append(items.TranDate).append("</strong><br/>DTO Time: <strong>").append(items.DTODate).append(" ").append(items.DTOTime).append("</strong>");

            recordHolder.textDesc.setText(Utils.fromHtml(foo.toString()));

            recordHolder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, position);
                return false;
            });

            // A view keeps only one long-click listener, so this one is the one in effect. It
            // returns the listener's boolean, which decides whether the press is consumed.
            recordHolder.itemView.setOnLongClickListener(v -> clickListener.onItemLongClick(v, position));

            recordHolder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));

            recordHolder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, position));

            recordHolder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, position));

            recordHolder.btnOptions.setOnClickListener(v -> clickListener.onOptionsClick(v, position));

            recordHolder.lblName.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(recordHolder.itemView.getContext(), R.drawable.scan_stock_32), null, null, null);
        } catch (Exception ex) { ex.fillInStackTrace(); }
    }

    @Override
    public int getItemCount() {
        return (feedItemList != null ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) { this.clickListener = clickListener; }

    /**
     * Every callback gets the adapter position captured at bind time; the result of
     * onItemLongClick is passed back to the view.
     */
    public interface ClickListener {
        void onItemClick(View v, int pos);
        boolean onItemLongClick(View v, int pos);
        void onDeleteClick(View v, int pos);
        void onEditClick(View v, int pos);
        void onOptionsClick(View v, int pos);
    }
}
