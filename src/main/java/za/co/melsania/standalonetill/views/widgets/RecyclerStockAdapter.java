/*
 * Binds a list of STKMaster stock records to RecyclerView rows, each inflated from the
 * select_item_button layout. For every row, onBindViewHolder builds two HTML strings and renders
 * both through Utils.fromHtml. The body holds the barcode, a coloured status, the stock type, pack
 * size and units, then costs and/or price. The title holds the code and the description. The VAT
 * indicator and the two display flags fixed at construction decide which money figures appear and
 * whether VAT-exclusive or VAT-inclusive values are used. Row taps, long presses and button taps
 * go to a ClickListener that the caller supplies through setOnClickListener after construction.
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
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.standalonetill.R;

/**
 * Adapter for the stock list
 *
 */

public class RecyclerStockAdapter extends RecyclerView.Adapter<RecyclerStockAdapter.CustomViewHolder> {
    /**
     * Held by reference, not copied, so getItemCount always reports the owner's current list size.
     */
    private final List<STKMaster> feedItemList;
    /**
     * Compared case-insensitively with "E": "E" or "e" selects the Excl cost and price fields, and
     * any other value selects the Incl fields.
     */
    private final String VAT_Indicator;
    /**
     * Set only through setOnClickListener; the lambdas attached in onBindViewHolder read this
     * field when an event fires, not when the row is bound.
     */
    private ClickListener clickListener;
    /**
     * show_cost_and_prices outranks show_costs: when it is true, both costs and the price are
     * shown whatever show_costs holds.
     */
    private boolean show_costs, show_cost_and_prices;

    public RecyclerStockAdapter(List<STKMaster> feedItemList, String VAT_Indicator, boolean show_costs, boolean show_cost_and_prices) {
        this.feedItemList = feedItemList;
        this.VAT_Indicator = VAT_Indicator;
        this.show_costs = show_costs;
        this.show_cost_and_prices = show_cost_and_prices;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout root's own params are not applied; the next
        // line sets full width and wrapped height instead.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_button, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        try {
            // Any exception during binding, such as an index outside the list, is caught at the
            // end of the method, leaving the holder with whatever its views already showed.
            final STKMaster feedItem = feedItemList.get(i);
            String _StockCode = feedItem.STOCKCODE;
            // A non-empty link code replaces the stock code in the title; for example, STOCKCODE
            // "A1" with LINKCODE "B2" shows "B2".
            if ((!feedItem.LINKCODE.isEmpty()))
                _StockCode = feedItem.LINKCODE;

            StringBuilder content = new StringBuilder();

            // The barcode line is added only when a barcode exists; otherwise the body starts with
            // the status line.
            if(!feedItem.BARCODE.isEmpty()){
                content.append("Barcode. <b>")
                        .append(feedItem.BARCODE)
                        .append("</b><br>");
            }
            String _StockStatus = "";
            // Known codes map to a label and a colour, and an empty status counts as Active. An
            // unknown code is shown as-is in red, so "Q" becomes "Status. Q".
            switch (feedItem.STATUS) {
                case "A":
                case "":
                    _StockStatus = "<font color='" + Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorGreen) + "'>Status. <b>Active</b></font><br>";
                    break;
                case "R":
                    _StockStatus = "<font color='"+ Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorRed) + "'>Status. <b>Restricted</b></font><br>";
                    break;
                case "X":
                    _StockStatus = "<font color='"+ Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorRed) + "'>Status. <b>Archived</b></font><br>";
                    break;
                case "H":
                    _StockStatus = "<font color='"+ Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorAccentText) + "'>Status. <b>Hold</b></font><br>";
                    break;
                case "D":
                    _StockStatus = "<font color='"+ Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorRed) + "'>Status. <b>Pending Delete</b></font><br>";
                    break;
                default:
                    _StockStatus = "<font color='" + Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorRed) + "'>Status. <b>" + feedItem.STATUS + "</b></font><br>";
                    break;
            }

            content.append(_StockStatus);

            // An unknown stock type reaches default, which prints the raw code; default is last,
            // so it needs no break.
            switch (feedItem.STOCKTYPE){
                case "N":
                    content.append("Stock Type:<b>NORMAL</b><br>");
                    break;
                case "M":
                    content.append("Stock Type:<b>MISCELLANEOUS</b><br>");
                    break;
                case "X":
                    content.append("Stock Type:<b>SERVICE</b><br>");
                    break;
                case "K":
                    content.append("Stock Type:<b>KIT</b><br>");
                    break;
                case "C":
                    content.append("Stock Type:<b>CHILD</b><br>");
                    break;
                case "P":
                    content.append("Stock Type:<b>PARENT</b><br>");
                    break;
                case "E":
                    content.append("Stock Type:<b>EMPTIES</b><br>");
                    break;
                default:
                    content.append("Stock Type:<b>").append(feedItem.STOCKTYPE).append("</b><br>") ;
            }

            // Pack size and units always appear. The money lines that follow carry no trailing
            // break because they end the body.
            content.append("Size. <b>")
                    .append(feedItem.PACKSIZE)
                    .append("</b><br>")
                    .append("Units. <b>")
                    .append(feedItem.UNITS)
                    .append("</b><br/>");

            // There are three outcomes. If show_cost_and_prices is true, the body shows last cost,
            // average cost and price. If only show_costs is true, it shows the two costs. If
            // neither flag is true, it shows the price only.
            if(show_cost_and_prices){

                if (VAT_Indicator.equalsIgnoreCase("E"))
                    content.append("Last Cost. <b>").append(Utils.format2Decimal(feedItem.LastCostExcl)).append("</b><br/>Ave Cost. <b>").append(Utils.format2Decimal(feedItem.AvgCostExcl)).append("</b><br/>Price. <b>").append(Utils.format2Decimal(feedItem.DEFAULT_EXCL)).append("</b>");
                else
                    content.append("Last Cost. <b>").append(Utils.format2Decimal(feedItem.LastCostIncl)).append("</b><br/>Ave Cost. <b>").append(Utils.format2Decimal(feedItem.AvgCostIncl)).append("</b><br/>Price. <b>").append(Utils.format2Decimal(feedItem.DEFAULT_INCL)).append("</b>");

            }else{


                if (show_costs) {
                    if (VAT_Indicator.equalsIgnoreCase("E"))
                        content.append("Last Cost. <b>").append(Utils.format2Decimal(feedItem.LastCostExcl)).append("</b><br/>Ave Cost. <b>").append(Utils.format2Decimal(feedItem.AvgCostExcl)).append("</b>");
                    else
                        content.append("Last Cost. <b>").append(Utils.format2Decimal(feedItem.LastCostIncl)).append("</b><br/>Ave Cost. <b>").append(Utils.format2Decimal(feedItem.AvgCostIncl)).append("</b>");
                } else {
                    if (VAT_Indicator.equalsIgnoreCase("E"))
                        content.append("Price. <b>").append(Utils.format2Decimal(feedItem.DEFAULT_EXCL)).append("</b>");
                    else
                        content.append("Price. <b>").append(Utils.format2Decimal(feedItem.DEFAULT_INCL)).append("</b>");
                }
            }

            // Utils.fromHtml turns the tags into styled text. The title below escapes the code and
            // the description with htmlEncode before adding its own bold markup.
            customViewHolder.edtBody.setText(Utils.fromHtml(content.toString()));
            customViewHolder.edtTitle.setText(Utils.fromHtml(TextUtils.htmlEncode(_StockCode) + " - <b>" + TextUtils.htmlEncode(feedItem.DESCRIPTION1) + "<b>"));

            // The button is labelled but hidden, so in this list only the row itself can be
            // tapped, although the button's listener is still attached.
            customViewHolder.btnSelect.setText("Info");
            customViewHolder.btnSelect.setVisibility(View.GONE);

            // i is the position captured at bind time and is the value passed to the listener;
            // exceptions thrown by the listener are caught inside the lambda.
            customViewHolder.itemView.setOnClickListener(view -> {
                try {
                    clickListener.onItemClick(view, i);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            // A long press passes the record itself rather than its position; returning false
            // leaves the event unconsumed.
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
        // A null list reports zero rows, so no binding is requested.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Can be set or replaced at any time without rebinding, since the bound lambdas read this
     * field only when an event occurs.
     */
    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callbacks for a row tap and a button tap, both given the bound position, and for a long
     * press, given the bound STKMaster.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, STKMaster stkMaster);

        void onButtonClick(View v, int position);
    }

    /**
     * Looks up the three views once per inflated row, so each rebind reuses them instead of
     * searching the layout again.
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

}
