/*
 * Shows stock transaction records in a RecyclerView list, one card per record, and sends taps on
 * each card and its buttons to a single listener. For each row the adapter builds HTML text from
 * the record, coloured by its credit or debit flag, and looks up a description for its transaction
 * type in the database. The listener must be registered through the setter before any row is
 * tapped, because the handlers call it without checking.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.standalonetill.R;

/**
 * Adapter over a fixed list of transactions, using the shared RecordHolder card layout.
 */
public class RecyclerStockTxanAdapter extends RecyclerView.Adapter<RecordHolder> {
    private final List<STKTxan> feedItemList;
    /**
     * Used only to look up transaction type descriptions while binding rows.
     */
    final hubDB myDB;
    /**
     * Stays null until setOnClickListener is called.
     */
    private ClickListener clickListener;

    public RecyclerStockTxanAdapter(hubDB myDB, List<STKTxan> feedItemList) {
        this.feedItemList = feedItemList;
        this.myDB = myDB;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout attributes, so full width and
        // wrapped height are set explicitly below.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.record_card, null);

        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RecordHolder rh = new RecordHolder(view);

        return rh;
    }

    @Override
    public void onBindViewHolder(RecordHolder topListHolder, int i) {
        // Exceptions are caught and not rethrown, so a row that fails partway keeps whatever text
        // and handlers were set before the failure.
        try {
            STKTxan stkTxan = feedItemList.get(i);

            String CRColor;
            // A credit flag of "C" in either case gives green, and anything else gives red; the
            // same colour is reused for both quantities.
            if (stkTxan.DRCR.equalsIgnoreCase("C")) {
                CRColor = Utils.getColorHex(topListHolder.itemView.getContext(), R.color.colorGreen);
            } else {
                CRColor = Utils.getColorHex(topListHolder.itemView.getContext(), R.color.colorRed);
            }

            topListHolder.lblName.setText(Utils.fromHtml("<font color='" + CRColor + "'><b>#" + stkTxan.DOCNO + "</b> - " + stkTxan.DETAILS + "</font>"));
            StringBuilder description = new StringBuilder();

            if (!stkTxan.TXTP.isEmpty()) {
                // The record's type is first looked up under the "STK" module.
                SysTxTp txType = myDB.getSysTxtp("STK", stkTxan.TXTP);

                // Fall back to the type's own three-letter prefix as the module
                if (txType == null) {
                    // Only codes longer than three characters get a second lookup, for example
                    // "ABCD1" is tried under module "ABC".
                    if (stkTxan.TXTP.length() > 3) {
                        txType = myDB.getSysTxtp(stkTxan.TXTP.substring(0,3), stkTxan.TXTP);
                    }
                }

                if (txType != null) {
                    description.append("Transaction Type: <strong>").append(txType.TxTp).append(" (").append(txType.TxTpDesc).append(")</strong>");
                } else {
                    description.append("Transaction Type: <strong>").append(stkTxan.TXTP).append("</strong>");
                }
            }

            if (!stkTxan.REFNO.isEmpty()) {
                description.append("<br/>Reference: <strong>").append(stkTxan.REFNO).append("</strong>");
            }

            // A line break is added only when type or reference text came first, so Quantity is
            // never preceded by an empty line.
            if (!description.toString().isEmpty()) {
                description.append("<br/>");
            }

            // A credit shows the quantity with "-" and a debit with "+".
            description.append("Quantity: <font color='").append(CRColor).append("'><strong>").append(stkTxan.DRCR.equalsIgnoreCase("C") ? "-" : "+").append(Utils.formatWeight(stkTxan.QTY)).append("</strong></font>");
            // The negated test gives the same signs as the line above.
            description.append("<br/>Link Quantity: <font color='").append(CRColor).append("'><strong>").append(!stkTxan.DRCR.equalsIgnoreCase("C") ? "+" : "-").append(Utils.formatWeight(stkTxan.LINKQTY)).append("</strong></font>");
            description.append("<br/>Time: <strong>").append(stkTxan.TRANDATE).append(" ").append(stkTxan.TRANTIME).append("</strong>");

            // A blank or whitespace-only DTOMacID leaves out the whole DTO line.
            if (!stkTxan.DTOMacID.trim().isEmpty()) {
                description.append("<br/>DTO: <strong>").append(stkTxan.DTODate).append(" ").append(stkTxan.DTOTime).append(" [").append(stkTxan.DTOUser).append(" - ").append(stkTxan.DTOMacID).append("]</strong>");
            }

            topListHolder.textDesc.setText(Utils.fromHtml(description.toString()));

            topListHolder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                return false;
            });

            // The listener's return value decides whether the long press is consumed.
            topListHolder.itemView.setOnLongClickListener(v -> clickListener.onItemLongClick(v, i));

            topListHolder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, i));

            // Each handler passes the position captured when the row was bound.
            topListHolder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, i));

            topListHolder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, i));

            topListHolder.btnOptions.setOnClickListener(v -> clickListener.onOptionsClick(v, i));

            topListHolder.lblName.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(topListHolder.itemView.getContext(), R.drawable.scan_stock_32), null, null, null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives row events, each with the tapped view and its position in the list.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);

        boolean onItemLongClick(View v, int position);

        void onDeleteClick(View v, int position);

        void onEditClick(View v, int position);

        void onOptionsClick(View v, int position);

    }
}
