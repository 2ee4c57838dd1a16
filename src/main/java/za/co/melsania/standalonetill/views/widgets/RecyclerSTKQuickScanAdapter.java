/*
 * Shows a list of STKQuickScan records as record_card rows. onBindViewHolder puts the bold
 * BUTTONSEQ in the title, builds an HTML body from only the non-empty fields and adds a scan icon
 * beside the title. Every tap, long press and button press on a row is forwarded to the one
 * ClickListener, along with the row's position. So setOnClickListener has to be called before the
 * user touches a row. The list given to the constructor is kept by reference, and a null list
 * shows as empty.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.standalonetill.R;

public class RecyclerSTKQuickScanAdapter extends RecyclerView.Adapter<RecordHolder> {
    /**
     * Backing list kept by reference; the adapter reads it on each bind and never changes it.
     */
    private final List<STKQuickScan> feedItemList;
    private ClickListener clickListener;

    public RecyclerSTKQuickScanAdapter(List<STKQuickScan> feederItems) {
        this.feedItemList = feederItems;
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's root size attributes, so the next lines
        // set match-parent width and wrap-content height to make each card span the list.
        View record = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_card, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        record.setLayoutParams(layoutParams);
        return new RecordHolder(record);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecordHolder recordHolder, int i) {
        try {
            STKQuickScan feederItem = feedItemList.get(i);
            recordHolder.lblName.setText(Utils.fromHtml("<b>" + feederItem.BUTTONSEQ + "</b>"));

            // Each field adds a line only when it is non-empty: for ShortName "Cola" with all the
            // others empty, the body is "Name : <strong>Cola</strong><br/>". A null field throws
            // here and is caught below.
            StringBuilder strBody = new StringBuilder();
            if (!feederItem.ShortName.isEmpty())
                strBody.append("Name : <strong>").append(feederItem.ShortName).append("</strong><br/>");
            if (!feederItem.DESCRIPTION1.isEmpty())
                strBody.append("Description : <strong>").append(TextUtils.htmlEncode(feederItem.DESCRIPTION1)).append("</strong><br/>");
            if (!feederItem.MENUCODE.isEmpty())
                strBody.append("Menu Code: <strong>").append(feederItem.MENUCODE).append("</strong><br/>");
            if (!feederItem.STOCKCODE.isEmpty())
                strBody.append("Stock Code: <strong>").append(TextUtils.htmlEncode(feederItem.STOCKCODE)).append("</strong><br/>");
            if (!feederItem.LINKCODE.isEmpty())
                strBody.append("Link Code: <strong>").append(TextUtils.htmlEncode(feederItem.LINKCODE)).append("</strong><br/>");


            recordHolder.textDesc.setText(Utils.fromHtml(strBody.toString()));
            recordHolder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                return false;
            });
            // The boolean returned by onItemLongClick tells the framework whether the long press
            // was consumed.
            recordHolder.itemView.setOnLongClickListener(v -> clickListener.onItemLongClick(v, i));
            recordHolder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, i));
            recordHolder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, i));
            recordHolder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, i));
            recordHolder.btnOptions.setOnClickListener(v -> clickListener.onOptionsClick(v, i));
            recordHolder.lblName.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(recordHolder.itemView.getContext(), R.drawable.scan_stock_32), null, null, null);

        } catch (Exception ex) {
            // Any failure while binding is swallowed so one bad record does not stop the rest of
            // the list from drawing.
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

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);

        boolean onItemLongClick(View view, int position);

        void onOptionsClick(View view, int position);
    }


}
