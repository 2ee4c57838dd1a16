package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.standalonetill.R;

/**
 * Lists ORDPickSlipHdr picking slips on doc_item_card cards. With select_only set, rows act as
 * pickers and the action strip is hidden.
 */
public class RecyclerPickSlipsAdapter extends RecyclerView.Adapter<DocItemCardHolder> {
    private final List<ORDPickSlipHdr> feedItemList;
    private final boolean select_only;
    private ClickListener clickListener;

    public RecyclerPickSlipsAdapter(List<ORDPickSlipHdr> feederItems, boolean select_only) {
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
            ORDPickSlipHdr feederItem = feedItemList.get(position);

            StringBuilder strMsg = new StringBuilder();
            // "0" is an open slip (the only one that can be deleted), "X" a parked one and "9" a
            // closed one; an unknown code is shown as stored.
            switch (feederItem.Status.toUpperCase()) {
                case "0": strMsg.append("Status: <b>OPEN</b><br>"); break;
                case "X": strMsg.append("Status: <b>PARKED</b><br>"); break;
                case "9": strMsg.append("Status: <b>CLOSED</b><br>"); break;
                default: strMsg.append("Status: <b>").append(feederItem.Status).append("</b><br>"); break;
            }
            strMsg.append("Account: <b>").append(feederItem.Account).append("</b>");
            // The document the slip picks for is shown only when there is one.
            if (!feederItem.DocNo.isEmpty())
                strMsg.append("<br>Document: <b>").append(feederItem.TxTp).append(" #").append(feederItem.DocNo).append("</b>");
            if (!feederItem.Picker.isEmpty())
                strMsg.append("<br>Picker: <b>").append(feederItem.Picker).append("</b>");
            if (!feederItem.WH.isEmpty())
                strMsg.append("<br>Warehouse: <b>").append(feederItem.WH).append("</b>");
            if (!feederItem.ImportDocNo.isEmpty())
                strMsg.append("<br>Imported To: <b>").append(feederItem.ImportTxTp).append(" #").append(feederItem.ImportDocNo).append("</b>");

            holder.edtBottomLine.setText(Utils.fromHtml("<b>" + feederItem.CreateDate + " " + feederItem.CreateTime + "</b> " + feederItem.CreateUser));
            holder.edtBody.setText(Utils.fromHtml(strMsg.toString()));

            holder.edtTitle.setText(Utils.fromHtml(feederItem.PickSlipNo + " - <b>" + feederItem.Account + "</b>"));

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
                // Hidden first because holders are recycled. Only open slips (status "0") show
                // delete again.
                holder.btnDelete.setVisibility(View.GONE);
                if (feederItem.Status.equalsIgnoreCase("0"))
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
