/*
 * Renders CRDTxan transactions into record_card cards. Each card has a coloured heading with the
 * document number and details, and an HTML description. The description lists the transaction type
 * looked up through hubDB, the GRV number, the reference, a signed total and the dates. Credits
 * ("C" in any case) are green and every other DrCr value is red. Taps, long presses and the
 * delete, edit and options buttons pass the row position to the ClickListener set through
 * setOnClickListener, which must exist before any touch.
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
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.standalonetill.R;

public class RecyclerCRDTxanAdapter extends RecyclerView.Adapter<RecordHolder> {
    private final List<CRDTxan> feedItemList;
    private ClickListener clickListener;
    /**
     * Queried during each bind to turn a transaction type code into its description.
     */
    final hubDB myDB;

    /**
     * The boolean returned by onItemLongClick is handed back to Android as the consumed flag of
     * the long press.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);
        boolean onItemLongClick(View v, int position);
        void onDeleteClick(View view, int position);
        void onEditClick(View view, int position);
        void onOptionsClick(View view, int position);
    }


    public RecyclerCRDTxanAdapter(hubDB myDB, List<CRDTxan> feedItemList){
        this.feedItemList = feedItemList;
        this.myDB = myDB;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.record_card, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecordHolder( view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int i) {
        try{
            // Get throws for an out-of-range index, which ends the bind in the catch.
            final CRDTxan item = feedItemList.get(i);

            // The colour is chosen once and reused for both the heading and the total, so the two
            // always match.
            String pinkHtml = Utils.getColorHex(holder.itemView.getContext(),
                    item.DrCr.equalsIgnoreCase("C") ? R.color.colorGreen : R.color.colorRed);

            String tnName = "<font color='" + pinkHtml + "'><b>#" + item.DocNo + "</b> - "
                    + item.Details + "</font>";
            holder.lblName.setText(Utils.fromHtml(tnName));

            StringBuilder b = new StringBuilder();
            if(!item.TxTp.isEmpty()){
                // The type is first looked up under the "STK" group. If that finds nothing and the
                // code is longer than three characters, its first three characters are used as the
                // group: "ABCD1" is retried as getSysTxtp("ABC", "ABCD1").
                SysTxTp docType = myDB.getSysTxtp("STK", item.TxTp);
                if(docType == null && item.TxTp.length() > 3){
                    String s = item.TxTp.substring(0, 3);
                    docType = myDB.getSysTxtp(s, item.TxTp);
                }
                // A resolved type shows its code and description; an unresolved one shows the raw
                // code alone.
                if(docType != null)
                    b.append("Transaction Type: ")
                            .append("<strong>").append(docType.TxTp)
                            .append(" (").append(docType.TxTpDesc)
                            .append(")</strong>");
                else
                    b.append("Transaction Type: ")
                            .append("<strong>").append(item.TxTp)
                            .append("</strong>");
            }
            // A GRV number of zero or below is left out.
            if(item.GRVNO > 0)
                b.append("<br/>GRVNO: <strong>")
                        .append(item.GRVNO)
                        .append("</strong>");

            if(!item.Reference.isEmpty())
                b.append("<br/>Reference: <strong>")
                        .append(item.Reference)
                        .append("</strong>");

            // A line break goes before the total only when earlier lines exist, so a row with no
            // type, GRV number or reference starts with TOTAL.
            if(!b.toString().isEmpty())
                b.append("<br/>");
            b.append("TOTAL: <font color='")
                    .append(pinkHtml).append("'><strong>")
                    .append(item.DrCr.equalsIgnoreCase("D") ? "-" : "+")
                    .append(Utils.format2Decimal(item.Amount))
                    .append("</strong></font>");
            if(!item.TranDate.isEmpty())
                b.append("<br/>Date: <strong>")
                        .append(item.TranDate)
                        .append("</strong>");
            if(!item.GRVDATE.isEmpty())
                b.append("<br/>GRV Date: <strong>")
                        .append(item.GRVDATE)
                        .append("</strong>");

            holder.textDesc.setText(Utils.fromHtml(b.toString()));

            holder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                return false;
            });
            // This listener replaces the one set just above, and it returns the ClickListener's
            // own result, so the listener decides whether the long press is consumed.
            holder.itemView.setOnLongClickListener(v -> clickListener.onItemLongClick(v, i));
            holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, i));

            // The three buttons report the position captured at bind time.
            holder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, i));
            holder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, i));
            holder.btnOptions.setOnClickListener(v -> clickListener.onOptionsClick(v, i));

            // The stock icon is drawn to the left of the heading on every bind.
            holder.lblName.setCompoundDrawablesWithIntrinsicBounds(
                    Utils.getDrawable(holder.itemView.getContext(), R.drawable.scan_stock_32),
                    null, null, null);

        }catch (Exception e){
            // A failed bind stops at the failing step, and the later listeners and icon are not
            // set for that holder.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
