/*
 * Binds a list of stock items to list rows, each showing a code and description title and an HTML
 * sub line with units, status, stock type, optional warehouse on-hand, and either cost or price
 * figures. Each getView call first fills the sub line at once. It then queues a price-grid load on
 * one background thread and posts a rebuilt sub line, now with promotion entries, back to the main
 * thread. A tag on the sub-line TextView links each posted result to the item it was loaded for,
 * so a recycled row drops results meant for an earlier item. Row button taps go to a
 * BtnClickListener with the row position.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.PriceGrid;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.standalonetill.R;

public class StockItemAdapter2 extends BaseAdapter {
    /**
     * Used to inflate rows, resolve colour resources and load price grids.
     */
    private final Context context;
    /**
     * Held as passed in, not copied, so getCount and getItem read whatever the list holds at the
     * time of each call.
     */
    private final List<STKMaster> MyList;
    /**
     * Used, together with myDB, only as an argument to the price-grid load.
     */
    private final stockDB STKDB;
    private final hubDB myDB;
    /**
     * Stays null until setOnBtnClickListener is called, and each row's button calls it.
     */
    private BtnClickListener onBtnClickListener;
    /**
     * When true, last and average cost replace the price line, and no promotion entries are added.
     */
    private boolean show_costs = false;
    private boolean show_onhands = false;
    /**
     * Printed as is above the on-hand figure; no lookup in this code uses it.
     */
    private String WH = "";

    /**
     * Caches the four child views of an inflated row so findViewById runs once per row and not on
     * every bind; it is kept in the row's tag.
     */
    private static class ViewHolder {
        final View main_view;
        final TextView txtTitle;
        final TextView txtsub;
        final Button btnSelect;

        ViewHolder(View view) {
            main_view = view.findViewById(R.id.viewMain);
            txtTitle = view.findViewById(R.id.txtDesc);
            txtsub = view.findViewById(R.id.txtSub);
            btnSelect = view.findViewById(R.id.btnSelect);
        }
    }

    /**
     * Posts the rebuilt sub line back to the UI thread, because the background task must not touch
     * the TextView itself.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs grid loads one at a time in bind order. Fast scrolling queues one load
     * for every bind, including rows already off screen; the tag check later discards those
     * results, but each load still runs.
     */
    private final Executor bgExecutor = Executors.newSingleThreadExecutor();

    /**
     * Only stores references and flags; no loading happens until rows are bound.
     */
    public StockItemAdapter2(Context context, hubDB MyDb, stockDB STKDB, String WH, List<STKMaster> MyList, boolean show_costs, boolean show_onhands) {
        this.context = context;
        this.MyList = MyList;
        this.WH = WH;
        this.STKDB = STKDB;
        this.myDB = MyDb;

        this.show_costs = show_costs;
        this.show_onhands = show_onhands;
    }

    @Override
    public int getCount() {
        return MyList.size();
    }

    @Override
    public Object getItem(int i) {
        return MyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {

            ViewHolder holder;
            // A recycled row already carries its holder in its tag; a new row is inflated and
            // tagged so that the next time it is recycled it takes this branch.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.trolley_item_row, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            STKMaster item = (STKMaster) getItem(position);
            // The listener is set again on each bind so that a recycled row reports the position
            // it shows now, not the one it was inflated for.
            holder.btnSelect.setOnClickListener(v -> onBtnClickListener.OnBtnClickListener(v, position));
            String StockCode = item.STOCKCODE;
            // A non-empty LINKCODE replaces the stock code in the title, so an item with both set
            // shows only its LINKCODE.
            if (!item.LINKCODE.isEmpty()) StockCode = item.LINKCODE;

            StringBuilder sub_line = new StringBuilder();
            sub_line.append("Units <b>").append(item.UNITS).append("</b><br/>");

            //TWGSTATUS
            switch (item.STATUS) {
                // An empty status shows the same green Active as "A"; any code not listed is shown
                // as the raw text in red.
                case "X":
                    sub_line.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status. <b>Archived</b></font>").append("<br>");
                    break;
                case "A":
                    sub_line.append("<font color='").append(Utils.getColorHex(context, R.color.colorGreen)).append("'>Status. <b>Active</b></font>").append("<br>");
                    break;
                case "H":
                    sub_line.append("<font color='").append(Utils.getColorHex(context, R.color.colorAccentText)).append("'>Status. <b>Hold</b></font>").append("<br>");
                    break;
                case "D":
                    sub_line.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status. <b>Pending Delete</b></font>").append("<br>");
                    break;
                case "R":
                    sub_line.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status. <b>Restricted</b></font>").append("<br>");
                    break;
                case "":
                    sub_line.append("<font color='").append(Utils.getColorHex(context, R.color.colorGreen)).append("'>Status. <b>Active</b></font>").append("<br>");
                    break;
                default:
                    sub_line.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status. <b>").append(item.STATUS).append("</b></font>").append("<br>");
            }

            //STKSTOCKTYPE
            switch (item.STOCKTYPE) {
                // Matching is case-sensitive, and "S" has no label of its own, so it shows as the
                // raw letter through the default branch.
                case "N":
                    sub_line.append("Stock Type:<b>NORMAL</b><br>");
                    break;
                case "X":
                    sub_line.append("Stock Type:<b>SERVICE</b><br>");
                    break;
                case "K":
                    sub_line.append("Stock Type:<b>KIT</b><br>");
                    break;
                case "E":
                    sub_line.append("Stock Type:<b>EMPTIES</b><br>");
                    break;
                case "C":
                    sub_line.append("Stock Type:<b>CHILD</b><br>");
                    break;
                case "P":
                    sub_line.append("Stock Type:<b>PARENT</b><br>");
                    break;
                case "M":
                    sub_line.append("Stock Type:<b>MISCELLANEOUS</b><br>");
                    break;
                default:
                    sub_line.append("Stock Type:<b>").append(item.STOCKTYPE).append("</b><br>");
            }

            //TWG STOCKTYPE
            if (!item.STOCKTYPE.equalsIgnoreCase("K")) {
                // On-hand appears only when show_onhands is set and the stock type is none of K,
                // X, P, M or S, ignoring case; a lowercase "k" therefore prints the raw label "k"
                // above yet still hides on-hand.
                if (!item.STOCKTYPE.equalsIgnoreCase("X")) {
                    if (!item.STOCKTYPE.equalsIgnoreCase("P")) {
                        if (!item.STOCKTYPE.equalsIgnoreCase("M")) {
                            if (!item.STOCKTYPE.equalsIgnoreCase("S")) {
                                if (show_onhands) {
                                    sub_line.append("WH <b>").append(WH).append("</b><br/>");
                                    // On-hand is divided by UNITS so it counts packs; for example,
                                    // 24 on hand with 12 units shows 2, formatted to QTYDECIMAL
                                    // places.
                                    sub_line.append("On Hand <b>").append(Utils.formatDecimal((item.DEFAULT_ONHAND / item.UNITS), item.QTYDECIMAL)).append("</b><br/>");
                                }
                            }
                        }
                    }
                }
            }

            //TWGCOSTS
            if (show_costs) {
                // This first pass never lists promotions; they are added only by the background
                // pass, and only in price mode.
                sub_line.append("Last Cost. <b>").append(Utils.format2Decimal(item.LastCostIncl)).append(" Incl.").append("</b><br/>");
                sub_line.append("Ave Cost. <b>").append(Utils.format2Decimal(item.AvgCostIncl)).append(" Incl.").append("</b>");
            } else sub_line.append("Price <b>").append(Utils.format2Decimal(item.DEFAULT_INCL)).append(" Incl.").append("</b>");
            // The sub line is built as markup, so fromHtml is needed to render the bold, colour
            // and line-break tags.
            holder.txtsub.setText(Utils.fromHtml(sub_line.toString()));

            // The code and description are HTML-escaped so that a character such as & or < in them
            // shows as text and not as markup.
            String ItemTitle = TextUtils.htmlEncode(StockCode) + " - <b>" + TextUtils.htmlEncode(item.DESCRIPTION1) + "</b>";
            holder.txtTitle.setText(Utils.fromHtml(ItemTitle));
            // setPadding takes pixels, so this is 10 px on each side whatever the screen density.
            holder.main_view.setPadding(10, 10, 10, 10);

            // The TextView is captured and tagged with this item so the posted task only writes
            // into the view while it still shows the item bound in this call.
            TextView txtsub = holder.txtsub;
            // The tag holds this item object, and the posted task compares against it by
            // reference.
            txtsub.setTag(item);
            // Load the price grid off the main thread, then rebuild the sub line with promotions
            bgExecutor.execute(() -> {
                try {
                    // Runs on the executor thread, with the same context and databases the adapter
                    // was built with.
                    List<PriceGrid> pricegrids = GENESIS.LoadStockPriceGrid(context, myDB, STKDB, item, null);
                    mainHandler.post(() -> {
                        // If the row has since been bound to another item, its tag now points
                        // elsewhere and this stale result is dropped; a rebind to the same item
                        // object lets both posted results write identical text.
                        if (txtsub.getTag() != item) return;
                        try {

                            // The whole text is replaced, so every line from the first pass is
                            // rebuilt here before the promotion entries are added.
                            StringBuilder sub_line1 = new StringBuilder();
                            sub_line1.append("Units <b>").append(item.UNITS).append("</b><br/>");

                            //TWGSTATUS
                            switch (item.STATUS) {
                                case "X":
                                    sub_line1.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status. <b>Archived</b></font>").append("<br>");
                                    break;
                                case "A":
                                    sub_line1.append("<font color='").append(Utils.getColorHex(context, R.color.colorGreen)).append("'>Status. <b>Active</b></font>").append("<br>");
                                    break;
                                case "H":
                                    sub_line1.append("<font color='").append(Utils.getColorHex(context, R.color.colorAccentText)).append("'>Status. <b>Hold</b></font>").append("<br>");
                                    break;
                                case "D":
                                    sub_line1.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status. <b>Pending Delete</b></font>").append("<br>");
                                    break;
                                case "R":
                                    sub_line1.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status. <b>Restricted</b></font>").append("<br>");
                                    break;
                                case "":
                                    sub_line1.append("<font color='").append(Utils.getColorHex(context, R.color.colorGreen)).append("'>Status. <b>Active</b></font>").append("<br>");
                                    break;
                                default:
                                    sub_line1.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status. <b>").append(item.STATUS).append("</b></font>").append("<br>");
                            }

                            //STKSTOCKTYPE
                            switch (item.STOCKTYPE) {
                                case "N":
                                    sub_line1.append("Stock Type:<b>").append("NORMAL").append("</b><br>");
                                    break;
                                case "X":
                                    sub_line1.append("Stock Type:<b>").append("SERVICE").append("</b><br>");
                                    break;
                                case "K":
                                    sub_line1.append("Stock Type:<b>").append("KIT").append("</b><br>");
                                    break;
                                case "E":
                                    sub_line1.append("Stock Type:<b>").append("EMPTIES").append("</b><br>");
                                    break;
                                case "C":
                                    sub_line1.append("Stock Type:<b>").append("CHILD").append("</b><br>");
                                    break;
                                case "P":
                                    sub_line1.append("Stock Type:<b>").append("PARENT").append("</b><br>");
                                    break;
                                case "M":
                                    sub_line1.append("Stock Type:<b>").append("MISCELLANEOUS").append("</b><br>");
                                    break;
                                default:
                                    sub_line1.append("Stock Type:<b>").append(item.STOCKTYPE).append("</b><br>");
                            }

                            // In this pass on-hand uses the same stock-type check as the
                            // first pass.
                            if (show_onhands && !item.STOCKTYPE.equalsIgnoreCase("K") && !item.STOCKTYPE.equalsIgnoreCase("X") && !item.STOCKTYPE.equalsIgnoreCase("P") && !item.STOCKTYPE.equalsIgnoreCase("M") && !item.STOCKTYPE.equalsIgnoreCase("S")) {
                                sub_line1.append("WH <b>").append(WH).append("</b><br/>");
                                sub_line1.append("On Hand <b>").append(Utils.formatDecimal((item.DEFAULT_ONHAND / item.UNITS), item.QTYDECIMAL)).append("</b><br/>");
                            }

                            //TWGCOSTS
                            if (show_costs) {
                                sub_line1.append("Last Cost. <b>").append(Utils.format2Decimal(item.LastCostIncl)).append(" Incl.").append("</b><br/>");
                                sub_line1.append("Ave Cost. <b>").append(Utils.format2Decimal(item.AvgCostIncl)).append(" Incl.").append("</b>");
                            } else {
                                // Promotion entries follow the price only in price mode; in cost
                                // mode the loaded grids go unused.
                                sub_line1.append("Price <b>").append(Utils.format2Decimal(item.DEFAULT_INCL)).append(" Incl.").append("</b>");

                                // Each grid whose Code is not DEFLT, in any case, adds one block
                                // in list order; an empty list leaves only the price line.
                                for (PriceGrid pgrid : pricegrids)
                                    if (!pgrid.Code.equalsIgnoreCase("DEFLT")) {

                                        StringBuilder grid_string = new StringBuilder();
                                        grid_string.append("<font color='").append(Utils.getColorHex(context, R.color.colorCPRPromo)).append("'>");
                                        // A non-empty Description takes the place of the PromoCode
                                        // label; with an empty description, "CONTV" shows
                                        // "Contract Promotion" and an unlisted code shows plain
                                        // "Promotion".
                                        if (!pgrid.Description.isEmpty())
                                            grid_string.append("<br><b>").append(pgrid.Description).append("</b><br>");
                                        else
                                            switch (pgrid.PromoCode) {
                                                case "COMBO":
                                                    grid_string.append("<br><b>Combo Promotion</b><br>");
                                                    break;
                                                case "V":
                                                    grid_string.append("<br><b>Variant Promotion</b><br>");
                                                    break;
                                                case "D":
                                                    grid_string.append("<br><b>Deal Promotion</b><br>");
                                                    break;
                                                case "CONTR":
                                                case "CONTV":
                                                    grid_string.append("<br><b>Contract Promotion</b><br>");
                                                    break;
                                                case "CSTPN":
                                                    grid_string.append("<br><b>Cost Plus Promotion</b><br>");
                                                    break;
                                                case "SELLM":
                                                    grid_string.append("<br><b>Sell Minus Promotion</b><br>");
                                                    break;
                                                case "SELLP":
                                                    grid_string.append("<br><b>Sell Plus Promotion</b><br>");
                                                    break;
                                                default:
                                                    grid_string.append("<br><b>Promotion</b><br>");
                                                    break;
                                            }
                                        if (!pgrid.PromoNo.isEmpty()) {
                                            grid_string.append("Promotion: <b>#").append(pgrid.PromoNo).append("</b><br>");
                                        }
                                        // Only ValidFrom is checked, and ValidTo is appended as it
                                        // is after the dash.
                                        if (!pgrid.ValidFrom.isEmpty()) {
                                            grid_string.append("Valid Date(s): <b>").append(pgrid.ValidFrom).append(" - ").append(pgrid.ValidTo).append("</b><br>");
                                        }
                                        // The font tag opened at the start of the block closes
                                        // here, so the heading, number, dates and promo price all
                                        // take the promo colour.
                                        grid_string.append("Promo Price <b>").append(Utils.format2Decimal(pgrid.PriceIncl)).append(" Incl.").append("</b>").append("</font>");

                                        sub_line1.append(grid_string);
                                    }
                            }
                            // This replaces the first-pass text, which the row keeps if anything
                            // above throws.
                            txtsub.setText(Utils.fromHtml(sub_line1.toString()));
                        } catch (Exception e) {
                            // A failure while building the promotion text is caught here, and the
                            // first-pass text stays in place.
                            e.fillInStackTrace();
                        }
                    });
                } catch (Exception e) {
                    // If the grid load throws, nothing is posted and the row keeps its first-pass
                    // text.
                    e.fillInStackTrace();
                }
            });

        } catch (Exception e) {
            // A failure anywhere in binding is caught, and the view is returned with whatever was
            // set before the failure.
            e.fillInStackTrace();
        }
        return view;
    }

    /**
     * Must be called before any row button is tapped, since each tap calls this listener directly.
     */
    public void setOnBtnClickListener(BtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Receives the tapped button and the position of its row, which can be passed to getItem.
     */
    public interface BtnClickListener {
        void OnBtnClickListener(View v, int position);
    }
}
