/*
 * Shows stock master records as selectable rows, each with an HTML title, a body of barcode,
 * status, stock type, pack size and units, and a price panel chosen by three display flags and the
 * VAT indicator. Each bind fills every text synchronously, then queues a job on a single
 * background thread that looks up the item's checked state in the SQLite store and loads its price
 * grid. The job posts back to the main thread to set the checkbox icon and rebuild the price
 * panel, with promotions in price-only mode. Taps and long presses go to the ClickListener set
 * through setOnClickListener, and updateItem either refreshes a row or inserts a new one at the
 * top.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.PriceGrid;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;

public class RecyclerStockSelAdapter extends RecyclerView.Adapter<RecyclerStockSelAdapter.CustomViewHolder> {

    /**
     * Held by reference, not copied; updateItem inserts into this same list, and the background
     * pass reads it to check that a holder still shows its item.
     */
    private final List<STKMaster> feedItemList;
    private boolean show_onhands = false;

    /**
     * "E" (any case) selects the exclusive cost and price fields in bind; any other value selects
     * the inclusive ones.
     */
    private final String VAT_Indicator;

    /**
     * When true, the price panel shows costs and price; this flag is checked before show_costs, so
     * it wins when both are set.
     */
    private boolean show_cost_and_prices = false;
    private boolean show_costs = false;

    private ClickListener clickListener;
    private final SQLliteDB sDB;
    private final hubDB myDB;
    private final stockDB STKDB;
    /**
     * Posts background results back to the main thread, where views may be changed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so the checked-state and price-grid lookups run one at a time in the order
     * rows are bound.
     */
    private final Executor bgExecutor = Executors.newSingleThreadExecutor();

    public RecyclerStockSelAdapter(SQLliteDB sdb, hubDB mdb, stockDB stkdb, String VAT_Ind, List<STKMaster> feedItemList, String VATIND, boolean showprices, boolean showcosts, boolean showOnhands) {
        this.feedItemList = feedItemList;
        this.VAT_Indicator = VATIND;
        this.sDB = sdb;
        this.show_costs = showcosts;
        this.show_cost_and_prices = showprices;
        this.STKDB = stkdb;
        this.myDB = mdb;
        this.show_onhands = showOnhands;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so no layout params come from the list; the next two lines set
        // full width and content height explicitly.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_button, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int i) {
        try {
            STKMaster current = this.feedItemList.get(i);
            String descriptionTxt = current.STOCKCODE;
            // A non-empty link code replaces the stock code in the title: stock code "A1" with
            // link code "" shows "A1", with link code "L9" shows "L9".
            if (!current.LINKCODE.isEmpty()) descriptionTxt = current.LINKCODE;
            StringBuilder info = new StringBuilder();
            if (!current.BARCODE.isEmpty())
                info.append("Barcode. <b>").append(current.BARCODE).append("</b><br>");
            // Case-sensitive status mapping: an empty status shows as Active like "A", and any
            // unknown code is printed as it is in red.
            switch (current.STATUS){
                case "D":
                    info.append("<font color='").append(Utils.getColorHex(holder.itemView.getContext(),R.color.colorRed)).append("'>Status. <b>").append("Pending Delete").append("</b></font><br>");
                break;
                case "H":
                    info.append("<font color='").append(Utils.getColorHex(holder.itemView.getContext(),R.color.colorAccentText)).append("'>Status. <b>").append("Hold").append("</b></font><br>");
                    break;
                case "A":
                    info.append("<font color='").append(Utils.getColorHex(holder.itemView.getContext(),R.color.colorGreen)).append("'>Status. <b>").append("Active").append("</b></font><br>");
                    break;
                case "":
                    info.append("<font color='").append(Utils.getColorHex(holder.itemView.getContext(),R.color.colorGreen)).append("'>Status. <b>").append("Active").append("</b></font><br>");
                    break;
                case "X":
                    info.append("<font color='").append(Utils.getColorHex(holder.itemView.getContext(),R.color.colorRed)).append("'>Status. <b>").append("Archived").append("</b></font><br>");
                    break;
                case "R":
                    info.append("<font color='").append(Utils.getColorHex(holder.itemView.getContext(),R.color.colorRed)).append("'>Status. <b>").append("Restricted").append("</b></font><br>");
                    break;
                default:
                    info.append("<font color='").append(Utils.getColorHex(holder.itemView.getContext(),R.color.colorRed)).append("'>Status. <b>").append(current.STATUS).append("</b></font><br>");
                    break;

            }
            // Unknown stock type codes are printed as they are; "X" reads SERVICE here, unlike "X"
            // for status.
            switch (current.STOCKTYPE){
                case "N":
                    info.append("Stock Type:<b>").append("NORMAL").append("</b><br>");
                    break;
                case "K":
                    info.append("Stock Type:<b>").append("KIT").append("</b><br>");
                    break;
                case "E":
                    info.append("Stock Type:<b>").append("EMPTIES").append("</b><br>");
                    break;
                case "M":
                    info.append("Stock Type:<b>").append("MISCELLANEOUS").append("</b><br>");
                    break;
                case "C":
                    info.append("Stock Type:<b>").append("CHILD").append("</b><br>");
                    break;
                case "P":
                    info.append("Stock Type:<b>").append("PARENT").append("</b><br>");
                    break;
                case "X":
                    info.append("Stock Type:<b>").append("SERVICE").append("</b><br>");
                    break;
                default:
                    info.append("Stock Type:<b>").append(current.STOCKTYPE).append("</b><br>");
                    break;
            }
            info.append("Size. <b>").append(current.PACKSIZE).append("</b><br>");
            info.append("Units. <b>").append(current.UNITS).append("</b>");


            StringBuilder prices = new StringBuilder();
            // On hand is shown only for types other than K, X, P, M and S, compared
            // case-insensitively, unlike the case-sensitive switch above.
            if(!current.STOCKTYPE.equalsIgnoreCase("K") && !current.STOCKTYPE.equalsIgnoreCase("X") && !current.STOCKTYPE.equalsIgnoreCase("P") && !current.STOCKTYPE.equalsIgnoreCase("M") && !current.STOCKTYPE.equalsIgnoreCase("S")) {
                if (show_onhands)
                    prices.append("On Hand <b>").append(Utils.formatDecimal(current.DEFAULT_ONHAND / current.UNITS, current.QTYDECIMAL)).append("</b>");
            }
            // Three exclusive modes: costs and price, costs only, or price only; the break tag is
            // added only when the on-hand line came first.
            if (show_cost_and_prices) {
                if (prices.length()>0) prices.append("<br/>");
                if (VAT_Indicator.equalsIgnoreCase("E")) {
                    prices.append("Last Cost. <b>").append(Utils.format2Decimal(current.LastCostExcl)).append("</b>");
                    prices.append("<br/>Ave Cost. <b>").append(Utils.format2Decimal(current.AvgCostExcl)).append("</b>");
                    prices.append("<br/>Price. <b>").append(Utils.format2Decimal(current.DEFAULT_EXCL)).append("</b>");
                } else {
                    prices.append("Last Cost. <b>").append(Utils.format2Decimal(current.LastCostIncl)).append("</b>");
                    prices.append("<br/>Ave Cost. <b>").append(Utils.format2Decimal(current.AvgCostIncl)).append("</b>");
                    prices.append("<br/>Price. <b>").append(Utils.format2Decimal(current.DEFAULT_INCL)).append("</b>");
                }
            } else if (show_costs) {
                if (prices.length()>0) prices.append("<br/>");
                if (VAT_Indicator.equalsIgnoreCase("E")) {
                    prices.append("Last Cost. <b>").append(Utils.format2Decimal(current.LastCostExcl)).append("</b>");
                    prices.append("<br/>Ave Cost. <b>").append(Utils.format2Decimal(current.AvgCostExcl)).append("</b>");
                } else {
                    prices.append("Last Cost. <b>").append(Utils.format2Decimal(current.LastCostIncl)).append("</b>");
                    prices.append("<br/>Ave Cost. <b>").append(Utils.format2Decimal(current.AvgCostIncl)).append("</b>");
                }
            } else {
                if (prices.length()>0) prices.append("<br/>");
                if (VAT_Indicator.equalsIgnoreCase("E")) {
                    prices.append("Price. <b>").append(Utils.format2Decimal(current.DEFAULT_EXCL)).append("</b>");
                } else {
                    prices.append("Price. <b>").append(Utils.format2Decimal(current.DEFAULT_INCL)).append("</b>");
                }
            }
            // Set now so the panel is not blank while the background pass runs; that pass
            // overwrites it.
            holder.edtBodyEnd.setText(Utils.fromHtml(prices.toString()));
            holder.edtBody.setText(Utils.fromHtml(info.toString()));
            holder.edtTitle.setText(Utils.fromHtml(TextUtils.htmlEncode(descriptionTxt)+" - <b>"+TextUtils.htmlEncode(current.DESCRIPTION1)+"<b>"));
            // The button is given an icon and label but is hidden, so onButtonClick is not reached
            // while it stays GONE.
            holder.btnSelect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.info_32, 0, 0);
            holder.btnSelect.setText("Info");
            holder.btnSelect.setVisibility(View.GONE);
            // The position is captured at bind time for the button. Item clicks read the current
            // adapter position, so rows inserted above this one are accounted for.
            final int iCount = i;
            // getAdapterPosition can be NO_POSITION while the row is being removed or awaits
            // layout; whatever the listener throws is caught here.
            holder.itemView.setOnClickListener(view -> {
                try {
                    clickListener.onItemClick(view, holder.getAdapterPosition());
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            final STKMaster stock = current;
            // Long press passes the record itself rather than a position, so the listener gets the
            // item even if rows have moved.
            holder.itemView.setOnLongClickListener(view -> {
                clickListener.onItemLongClick(view,stock);
                // Consumed, so onItemClick does not fire on release and undo the check it started.
                return true;
            });

            // Button listener
            holder.btnSelect.setOnClickListener(view -> {
                try {
                    clickListener.onButtonClick(view, iCount);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            // Clears any checkbox left from the item this recycled view showed before, until the
            // background pass sets the real state.
            holder.edtTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Taken on the main thread so the background job and its posted update use the same
            // context.
            final Context context = holder.itemView.getContext();
            // Load checked state and price grid off the main thread
            bgExecutor.execute(() -> {
                try {
                    // The check lookup key is built from the stock's codes and name, with the
                    // numeric split code turned into text.
                    final CheckItem cItem = new CheckItem();
                    cItem.STOCKCODE = stock.STOCKCODE;
                    cItem.LINKCODE = stock.LINKCODE;
                    cItem.SPLITCODE = String.valueOf(stock.SplitCode);
                    cItem.NAME = stock.DESCRIPTION1;
                    // Writes CHECKED on the shared record from the background thread; the posted
                    // runnable reads it afterwards on the main thread.
                    stock.CHECKED = sDB.checkCheckedItem(cItem);
                    final List<PriceGrid> gridItems = GENESIS.LoadStockPriceGrid(context, myDB, STKDB, stock, null);

                    mainHandler.post(() -> {
                        try {
                            // Skip if the holder has been recycled for another item
                            int pos = holder.getAdapterPosition();
                            // Compares by identity, so the result is dropped unless this exact
                            // record is still at the holder's current position.
                            if (pos == RecyclerView.NO_POSITION || feedItemList.get(pos) != stock) return;
                            // The checkbox icon is drawn on the title's left only when the lookup
                            // reported the item as checked.
                            if (stock.CHECKED) {
                                holder.edtTitle.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(context, R.drawable.checkbox_40), null, null, null);
                            } else {
                                holder.edtTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }
                            // This pass replaces the text set during bind. On hand follows the
                            // same stock type rule as bind, the costs-only and price-only branches
                            // always use inclusive values whatever the VAT indicator, and
                            // promotions are listed only in the price-only branch.
                            StringBuilder prices1 = new StringBuilder();
                            if (show_onhands && !stock.STOCKTYPE.equalsIgnoreCase("K") && !stock.STOCKTYPE.equalsIgnoreCase("X") && !stock.STOCKTYPE.equalsIgnoreCase("P") && !stock.STOCKTYPE.equalsIgnoreCase("M") && !stock.STOCKTYPE.equalsIgnoreCase("S"))
                                prices1.append("On Hand <b>").append(Utils.formatDecimal(stock.DEFAULT_ONHAND / stock.UNITS, stock.QTYDECIMAL)).append("</b><br/>");
                            if (show_cost_and_prices) {
                                if (prices1.length()>0) prices1.append("<br/>");
                                if (VAT_Indicator.equalsIgnoreCase("E")) {
                                    prices1.append("Last Cost. <b>").append(Utils.format2Decimal(stock.LastCostExcl)).append("</b>");
                                    prices1.append("<br/>Ave Cost. <b>").append(Utils.format2Decimal(stock.AvgCostExcl)).append("</b>");
                                    prices1.append("<br/>Price. <b>").append(Utils.format2Decimal(stock.DEFAULT_EXCL)).append("</b>");
                                } else {
                                    prices1.append("Last Cost. <b>").append(Utils.format2Decimal(stock.LastCostIncl)).append("</b>");
                                    prices1.append("<br/>Ave Cost. <b>").append(Utils.format2Decimal(stock.AvgCostIncl)).append("</b>");
                                    prices1.append("<br/>Price. <b>").append(Utils.format2Decimal(stock.DEFAULT_INCL)).append("</b>");
                                }
                            } else if (show_costs) {
                                if (prices1.length()>0) prices1.append("<br/>");
                                prices1.append("Last Cost. <b>").append(Utils.format2Decimal(stock.LastCostIncl)).append(" Incl.</b><br/>");
                                prices1.append("Ave Cost. <b>").append(Utils.format2Decimal(stock.AvgCostIncl)).append(" Incl.</b>");
                            } else {
                                if (prices1.length()>0) prices1.append("<br/>");
                                prices1.append("Price <b>").append(Utils.format2Decimal(stock.DEFAULT_INCL)).append(" Incl.</b>");
                                // Grid entries whose code is "DEFLT" (any case) are skipped; each
                                // other entry adds one promotion block in the promotion colour.
                                for (PriceGrid grid : gridItems) {
                                    if (!grid.Code.equalsIgnoreCase("DEFLT")) {
                                        StringBuilder promotionDetail = new StringBuilder();
                                        promotionDetail.append("<font color='").append(Utils.getColorHex(context, R.color.colorCPRPromo)).append("'>");
                                        // A description on the grid entry wins; otherwise a label
                                        // comes from the promo code, with CONTR and CONTV sharing
                                        // one label and unknown codes shown as plain Promotion.
                                        if (!grid.Description.isEmpty())
                                            promotionDetail.append("<br><b>").append(grid.Description).append("</b><br>");
                                        else {
                                            switch (grid.PromoCode){
                                                case "V":
                                                    promotionDetail.append("<br><b>").append("Variant Promotion").append("</b><br>");
                                                    break;
                                                case "D":
                                                    promotionDetail.append("<br><b>").append("Deal Promotion").append("</b><br>");
                                                    break;
                                                case "CSTPN":
                                                    promotionDetail.append("<br><b>").append("Cost Plus Promotion").append("</b><br>");
                                                    break;
                                                case "CONTR":
                                                    promotionDetail.append("<br><b>").append("Contract Promotion").append("</b><br>");
                                                    break;
                                                case "CONTV":
                                                    promotionDetail.append("<br><b>").append("Contract Promotion").append("</b><br>");
                                                    break;
                                                case "SELLM":
                                                    promotionDetail.append("<br><b>").append("Sell Minus Promotion").append("</b><br>");
                                                    break;
                                                case "SELLP":
                                                    promotionDetail.append("<br><b>").append("Sell Plus Promotion").append("</b><br>");
                                                    break;
                                                case "COMBO":
                                                    promotionDetail.append("<br><b>").append("Combo Promotion").append("</b><br>");
                                                    break;
                                                default:
                                                    promotionDetail.append("<br><b>").append("Promotion").append("</b><br>");
                                                    break;
                                            }
                                        }
                                        if (!grid.PromoNo.isEmpty())
                                            promotionDetail.append("Promotion: ").append("<b>#").append(grid.PromoNo).append("</b><br>");
                                        // The date range is added only when a start date exists;
                                        // the end date is printed as it is, even if empty.
                                        if (!grid.ValidFrom.isEmpty())
                                            promotionDetail.append("Valid Date(s): ").append("<b>").append(grid.ValidFrom).append(" - ").append(grid.ValidTo).append("</b><br>");
                                        promotionDetail.append("Promo Price <b>").append(Utils.format2Decimal(grid.PriceIncl)).append(" Incl.</b>").append("</font>");

                                        prices1.append(promotionDetail);
                                    }
                                }
                            }
                            // Replaces the text set during bind for this row.
                            holder.edtBodyEnd.setText(Utils.fromHtml(prices1.toString()));
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    });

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
        // A null list gives zero rows instead of failing.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    /**
     * Returns null for an index outside the list, because the lookup error is caught.
     */
    public STKMaster getItem(int iOffset){
        try {
            return feedItemList.get(iOffset);
        }catch (Exception e){
            e.fillInStackTrace();
        }
        return null;
    }

    /**
     * Matches with indexOf, so equals on STKMaster decides whether the item is new; a change
     * notice rebinds the row and reruns the background lookups.
     */
    public void updateItem(STKMaster item){
        int idItem = feedItemList.indexOf(item);
        if (idItem < 0) {
            // A new item goes to the top: list [A, B] with new C becomes [C, A, B], shifting every
            // existing row down by one.
            feedItemList.add(0,item);
            notifyItemInserted(0);
        } else {
            notifyItemChanged(idItem);
        }
    }

    /**
     * Holds the four views of the select_item_button layout, looked up once per inflated row.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected final TextView edtTitle;
        protected final TextView edtBody;
        protected final Button btnSelect;
        protected final TextView edtBodyEnd;
        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = view.findViewById(R.id.txtTitle);
            this.edtBody = view.findViewById(R.id.txtBody);
            this.edtBodyEnd = view.findViewById(R.id.txtBodyEnd);
            this.btnSelect = view.findViewById(R.id.btnSelect);
        }
    }

    // Allows clicks events to be caught
    public void setOnClickListener(ClickListener clickListener) {
        // Replaces any earlier listener; the row lambdas read this field when tapped, so rows
        // already bound use the new listener.
        this.clickListener = clickListener;
    }

    /**
     * Taps and button presses report positions, while long presses report the record.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, STKMaster item);
        void onButtonClick(View v, int position);
    }
}
