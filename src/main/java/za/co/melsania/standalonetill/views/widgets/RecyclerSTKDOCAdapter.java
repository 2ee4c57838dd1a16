package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.standalonetill.R;

/**
 * Lists STKDocHdr stock documents (adjustments, transfers and the like) on doc_item_card cards.
 * With select_only set, rows act as pickers and the action strip is hidden.
 */
public class RecyclerSTKDOCAdapter extends RecyclerView.Adapter<DocItemCardHolder> {
    private final List<STKDocHdr> feedItemList;
    private final boolean select_only;
    private ClickListener clickListener;

    public RecyclerSTKDOCAdapter(List<STKDocHdr> feederItems, boolean select_only) {
        this.feedItemList = feederItems;
        this.select_only = select_only;
    }

    @NonNull
    @Override
    public DocItemCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View doc_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item_card, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        doc_item.setLayoutParams(layoutParams);
        return new DocItemCardHolder(doc_item);
    }

    @Override
    public void onBindViewHolder(@NonNull DocItemCardHolder holder, int position) {
        try {
            STKDocHdr feederItem = feedItemList.get(position);

            StringBuilder strMsg = new StringBuilder();
            strMsg.append("Type: <b>").append(feederItem.TxTp).append("</b>");
            if (!feederItem.Reference.isEmpty())
                strMsg.append("<br>Ref.: <b>").append(feederItem.Reference).append("</b>");
            if (!feederItem.AdjReason.isEmpty())
                strMsg.append("<br>Reason: <b>").append(feederItem.AdjReason).append("</b>");
            // Warehouse and branch lines appear only when the document names them.
            if (!feederItem.FromWH.isEmpty() || !feederItem.ToWH.isEmpty())
                strMsg.append("<br>Warehouse: <b>").append(feederItem.FromWH).append("</b> to <b>").append(feederItem.ToWH).append("</b>");
            if (!feederItem.ToBranch.isEmpty() && !feederItem.ToBranch.equalsIgnoreCase(feederItem.BRANCH))
                strMsg.append("<br>Branch: <b>").append(feederItem.FromBranch).append("</b> to <b>").append(feederItem.ToBranch).append("</b>");
            strMsg.append("<br>Total Incl.: <b>").append(Utils.format2Decimal(feederItem.TotalIncl)).append("</b>");
            // Status is upper-cased first, so "o" also reads as OPEN. "0" and "O" both mean open,
            // and unknown codes are printed as they are.
            switch (feederItem.Status.toUpperCase()) {
                case "0":
                case "O": strMsg.append("<br>Status: <b>OPEN</b>"); break;
                case "P": strMsg.append("<br>Status: <b>PIN IMPORTED</b>"); break;
                case "V": strMsg.append("<br>Status: <b>PIN VERIFIED</b>"); break;
                case "R": strMsg.append("<br>Status: <b>READY.Auth</b>"); break;
                case "C": strMsg.append("<br>Status: <b>AUTHORIZED</b>"); break;
                case "X": strMsg.append("<br>Status: <b>PARKED</b>"); break;
                case "S": strMsg.append("<br>Status: <b>SCANNING</b>"); break;
                case "T": strMsg.append("<br>Status: <b>SCAN DONE/OPEN</b>"); break;
                case "W": strMsg.append("<br>Status: <b>WAITING PINS</b>"); break;
                default: strMsg.append("<br>Status: <b>").append(feederItem.Status).append("</b>"); break;
            }

            StringBuilder footer = new StringBuilder();
            if (feederItem.DetailLines > 0)
                footer.append("Line(s): <b>").append(feederItem.DetailLines).append("</b><br>");
            footer.append("Trans. Date: <b>").append(feederItem.TranDate).append("</b>");
            holder.edtBodyEnd.setText(Utils.fromHtml(footer.toString()));
            holder.edtBottomLine.setText(Utils.fromHtml("<b>" + feederItem.CreateDate + " " + feederItem.CreateTime + "</b> " + feederItem.CreateUser));
            holder.edtBody.setText(Utils.fromHtml(strMsg.toString()));

            holder.edtTitle.setText(Utils.fromHtml(feederItem.DocNo + " - <b>" + feederItem.Details + "</b>"));

            // select_only is fixed for the adapter's lifetime, so recycled holders never switch
            // between the two modes.
            if (select_only) {
                holder.vwAction.setVisibility(View.GONE);
                // In this mode the whole row is the click target.
                holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
            } else {
                holder.vwAction.setVisibility(View.VISIBLE);
                // Clicks go on the three text views, not itemView, so taps on the action strip
                // reach only its own buttons.
                holder.edtBottomLine.setOnClickListener(v -> clickListener.onItemClick(v, position));
                holder.edtBody.setOnClickListener(v -> clickListener.onItemClick(v, position));
                holder.edtTitle.setOnClickListener(v -> clickListener.onItemClick(v, position));
                // Hidden first because holders are recycled. Only open documents show delete.
                holder.btnDelete.setVisibility(View.GONE);
                if (feederItem.Status.equalsIgnoreCase("0") || feederItem.Status.equalsIgnoreCase("O"))
                    holder.btnDelete.setVisibility(View.VISIBLE);
            }

            // These are wired in both modes, whatever the buttons' visibility.
            holder.btnPrint.setOnClickListener(v -> clickListener.onPrintClick(v, position));
            holder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, position));
            holder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, position));
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (feedItemList != null)
            return feedItemList.size();
        else
            return 0;
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onPrintClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
