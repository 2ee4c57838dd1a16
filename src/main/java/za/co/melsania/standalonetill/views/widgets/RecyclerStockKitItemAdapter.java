/*
 * Shows the STKKitMaster entries of a stock kit as RecyclerView rows, using the same
 * select_item_button layout as the stock list. onBindViewHolder builds an HTML body of quantity,
 * units and the VAT-inclusive price, plus an HTML title of code and description, and renders both
 * through Utils.fromHtml. Taps, long presses and taps on the hidden button go to a ClickListener
 * set after construction with setOnClickListener.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.standalonetill.R;

/**
 * Adapter for the stock kit item list
 *
 */

public class RecyclerStockKitItemAdapter extends RecyclerView.Adapter<RecyclerStockKitItemAdapter.CustomViewHolder> {
    /**
     * Kept by reference; getItemCount reports zero rows when it is null.
     */
    private final List<STKKitMaster> feedItemList;
    private ClickListener clickListener;

    public RecyclerStockKitItemAdapter(List<STKKitMaster> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so width and height are set explicitly on the next line to fill
        // the row horizontally and wrap its content.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_button, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        try {
            // An exception here or later in binding is caught at the end of the method and not
            // rethrown to the RecyclerView.
            final STKKitMaster feedItem = feedItemList.get(i);
            // A non-empty kit link code is shown in the title in place of the kit stock code.
            String _StockCode = feedItem.KITSTOCKCODE;
            if (!feedItem.KITLINKCODE.isEmpty())
                _StockCode = feedItem.KITLINKCODE;


            StringBuilder content = new StringBuilder();
            // No VAT setting or display flag is consulted here: the price is always the inclusive
            // figure, marked by the trailing "Incl.".
            content.append("Qty. <b>")
                    .append(feedItem.KITQTY)
                    .append("</b><br/>Units. <b>")
                    .append(feedItem.KITUNITS)
                    .append("</b><br/>Price. <b>")
                    .append(Utils.format2Decimal(feedItem.KITPRICEINCL))
                    .append("</b> Incl.");
            customViewHolder.edtBody.setText(Utils.fromHtml(content.toString()));
            // The code and description are HTML-escaped before being wrapped in the bold markup
            // that fromHtml renders.
            customViewHolder.edtTitle.setText(Utils.fromHtml(TextUtils.htmlEncode(_StockCode) + " - <b>" + TextUtils.htmlEncode(feedItem.DESCRIPTION1) + "<b>"));

            customViewHolder.btnSelect.setText("Info");
            // The button is hidden, so only the row itself can be tapped.
            customViewHolder.btnSelect.setVisibility(View.GONE);

            // A row tap reports the position captured at bind time; exceptions raised by the
            // listener are caught inside the lambda.
            customViewHolder.itemView.setOnClickListener(view -> {
                try {
                    clickListener.onItemClick(view, i);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            // A long press hands over the kit entry object itself and returns false, so the event
            // is not consumed.
            customViewHolder.itemView.setOnLongClickListener(view -> {
                clickListener.onItemLongClick(view, feedItem);
                return false;
            });

            customViewHolder.btnSelect.setOnClickListener(view -> {
                try {
                    clickListener.onButtonClick(view, i);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Matches the stock list's listener, except that a long press passes an STKKitMaster.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, STKKitMaster stkKitMaster);

        void onButtonClick(View v, int position);
    }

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

}
