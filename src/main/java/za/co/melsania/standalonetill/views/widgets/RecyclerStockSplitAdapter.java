/*
 * Shows split-code records in the same row layout as the stock list, with the split code and
 * description as title and a body of stock code, link code, units and inclusive price. Taps and
 * button presses report the position from the row's last bind, and long presses pass the record to
 * the ClickListener set through setOnClickListener.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.standalonetill.R;

public class RecyclerStockSplitAdapter extends RecyclerView.Adapter<RecyclerStockSplitAdapter.CustomViewHolder> {

    private final List<STKMstSplitCode> feedItemList;

    private ClickListener clickListener;

    public RecyclerStockSplitAdapter(List<STKMstSplitCode> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_button, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int i) {
        try {
            STKMstSplitCode current = this.feedItemList.get(i);
            // Concatenation turns the numeric split code into text for the title.
            String descriptionTxt = ""+current.SplitCode;
            StringBuilder info = new StringBuilder();
            // Empty codes are left out, and the others are HTML-encoded before going into the
            // markup.
            if (!current.StockCode.isEmpty())
                info.append("Stock Code. <b>").append(TextUtils.htmlEncode(current.StockCode)).append("</b><br>");
            if (!current.LinkCode.isEmpty())
                info.append("Link Code. <b>").append(TextUtils.htmlEncode(current.LinkCode)).append("</b><br>");
            // Units and price are always shown, even when both codes are empty.
            info.append("Units. <b>").append(current.Units).append("</b>");
            info.append("<br/>Price. <b>").append(Utils.format2Decimal(current.PriceIncl)).append("</b> Incl.");
            holder.edtBody.setText(Utils.fromHtml(info.toString()));
            holder.edtTitle.setText(Utils.fromHtml(descriptionTxt+" - <b>"+TextUtils.htmlEncode(current.Description1)+"<b>"));
            holder.btnSelect.setText("Info");
            holder.btnSelect.setVisibility(View.GONE);
            // Taps report the position as of this row's last bind, not its current adapter
            // position.
            final int iCount = i;
            holder.itemView.setOnClickListener(view -> {
                try {
                    clickListener.onItemClick(view, iCount);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            final STKMstSplitCode stock = current;
            holder.itemView.setOnLongClickListener(view -> {
                clickListener.onItemLongClick(view,stock);
                // Returning false leaves the long press unconsumed, so Android also performs a
                // click on release and onItemClick fires after onItemLongClick.
                return false;
            });
            // Button listener
            holder.btnSelect.setOnClickListener(view -> {
                try {
                    clickListener.onButtonClick(view, iCount);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    /**
     * The txtBodyEnd view is never looked up, so it keeps whatever the layout gives it.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected final TextView edtTitle;
        protected final TextView edtBody;
        protected final Button btnSelect;
        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = view.findViewById(R.id.txtTitle);
            this.edtBody = view.findViewById(R.id.txtBody);
            this.btnSelect = view.findViewById(R.id.btnSelect);
        }
    }

    // Allows clicks events to be caught
    public void setOnClickListener(ClickListener clickListener) {
        // The row lambdas read this field when tapped, so a new listener applies to rows already
        // bound.
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, STKMstSplitCode item);
        void onButtonClick(View v, int position);
    }
}
