/*
 * Shows the lines of a till trolley in a RecyclerView and forwards the user's edits on each line
 * to a listener. The constructor reads till settings and theme colours once; onBindViewHolder then
 * builds an HTML price line, a description and a sub-description for each TrolleyItem and decides
 * which buttons and inputs to show. CustomViewHolder wires every button and input once, looks up
 * the current row at click time and passes the new quantity and box count to
 * ItemClickListener.onUpdateClick. The adapter changes no item fields itself: the caller applies
 * the change and then calls updateItem, deleteItem, restoreItem or clearItems, which edit the
 * shared list and send the matching RecyclerView notification.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerTrolleyAdapter extends RecyclerView.Adapter<RecyclerTrolleyAdapter.CustomViewHolder> {
    /**
     * Holds the same list object the caller passed in, not a copy. getItems returns this object,
     * so any change a caller makes to it directly is not reported to the RecyclerView unless the
     * caller also notifies it.
     */
    private final List<TrolleyItem> feedItemList;
    private final Context mContext;
    /**
     * Read only when a line is not editable: when true, the delete button stays visible on such
     * lines.
     */
    private final boolean new_doc;
    private final LayoutInflater mInflater;
    /**
     * Trimmed once so that the "I" and "E" checks in onBindViewHolder are not thrown off by
     * surrounding spaces.
     */
    private final String trimmedVATIndicator;
    private final String TXTP;
    /**
     * When true, the quantity and box fields start disabled and the plus and minus buttons stay
     * hidden on every row.
     */
    private final boolean validate_before_edit;
    /**
     * Compared with "CUTTING" in onBindViewHolder to apply the extra delete and edit access
     * checks.
     */
    private final String curPROCESS_TYPE;
    /**
     * Set from entry 82 of GENESIS.USER_TIL_Param and used only to negate line totals for stock
     * type "E" on the two POS transaction types.
     */
    private final boolean allowNegSign;
    /**
     * These colour strings are put straight into font color attributes in the HTML built for each
     * row, so they are fetched once instead of on every bind.
     */
    private final String colorPrimaryHex;
    private final String colorGreenHex;
    private final String colorDealPromoHex;
    private final String colorCprPromoHex;
    private final String colorVarPromoHex;
    /**
     * Stays null until setOnItemClickListener is called. Every handler in CustomViewHolder checks
     * for null before forwarding a click, except the number keyboard callbacks.
     */
    private ItemClickListener itemClickListener;
    /**
     * Not final because the constructor can clear it after the argument is stored.
     * onBindViewHolder copies it into a local variable so that it can be turned off for one row
     * without changing other rows.
     */
    private boolean edit_qty;

    /**
     * VAT_INDICATOR must not be null because it is trimmed at once. The stored edit_qty is forced
     * to false unless entry 7 of GENESIS.USER_TIL_Param is "Y", whatever the caller passed.
     */
    public RecyclerTrolleyAdapter(Context context, List<TrolleyItem> feedItemList, String TXTP, String VAT_INDICATOR, final String curPROCESS_TYPE, boolean edit_qty, boolean validate_before_edit, boolean new_doc) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        trimmedVATIndicator = VAT_INDICATOR.trim();
        this.TXTP = TXTP;
        this.edit_qty = edit_qty;
        this.new_doc = new_doc;
        this.validate_before_edit = validate_before_edit;
        this.curPROCESS_TYPE = curPROCESS_TYPE;
        // The till setting can only remove quantity editing, never grant it. With edit_qty passed
        // as false the field stays false even when the setting is "Y".
        if (!Utils.Number_Map_String(GENESIS.USER_TIL_Param, 7).equalsIgnoreCase("Y")) {
            this.edit_qty = false;
        }

        // A missing or unset entry that does not read "Y" leaves negative totals off.
        allowNegSign = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 82).equalsIgnoreCase("Y");

        // Fetch colors once
        this.colorPrimaryHex = Utils.getColorHex(context, R.color.colorPrimary);
        this.colorGreenHex = Utils.getColorHex(context, R.color.colorGreen);
        this.colorDealPromoHex = Utils.getColorHex(context, R.color.colorDealPromo);
        this.colorCprPromoHex = Utils.getColorHex(context, R.color.colorCPRPromo);
        this.colorVarPromoHex = Utils.getColorHex(context, R.color.colorVARPromo);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        // Attaching it here as well would add the view twice.
        View view = mInflater.inflate(R.layout.trolley_item_till, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        try {
            // Row views are reused for different items, so every visibility and enabled state is
            // first reset to a base state. Without this a button shown for an earlier item could
            // stay visible on the next item bound to the same view.
            customViewHolder.btnDelete.setVisibility(View.GONE);
            customViewHolder.btnEdit.setVisibility(View.GONE);
            customViewHolder.btnQtyAdd.setVisibility(View.GONE);
            customViewHolder.btnQtyMinus.setVisibility(View.GONE);
            customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
            customViewHolder.btnBoxAdd.setVisibility(View.GONE);
            customViewHolder.btnBoxMinus.setVisibility(View.GONE);
            customViewHolder.vwBox.setVisibility(View.GONE);
            customViewHolder.txtBoxInput.setEnabled(!validate_before_edit);
            // The controls area is made visible on every bind; which controls inside it show is
            // decided further down.
            customViewHolder.vwControls.setVisibility(View.VISIBLE);
            // The plus and minus buttons appear only when editing does not need validation first,
            // in step with the enabled state of the two text inputs set above.
            if (!validate_before_edit) {
                customViewHolder.btnQtyAdd.setVisibility(View.VISIBLE);
                customViewHolder.btnQtyMinus.setVisibility(View.VISIBLE);
                customViewHolder.btnBoxAdd.setVisibility(View.VISIBLE);
                customViewHolder.btnBoxMinus.setVisibility(View.VISIBLE);
            }

            // i comes from RecyclerView, so it is expected to be in range of feedItemList. An
            // index error or any other failure below is caught at the end of this method and shown
            // as a toast.
            TrolleyItem feedItem = feedItemList.get(i);

            // VAT-inclusive values are the default, so an indicator other than "I" or "E" still
            // shows inclusive prices; the "I" branch sets the same values again.
            double Price = feedItem.Incl;
            double LineTotal = feedItem.LineTotalIncl;
            if (trimmedVATIndicator.equalsIgnoreCase("I")) {
                LineTotal = feedItem.LineTotalIncl;
                Price = feedItem.Incl;
            } else if (trimmedVATIndicator.equalsIgnoreCase("E")) {
                LineTotal = feedItem.LineTotalExcl;
                Price = feedItem.Excl;
            }

            // Example: with the setting on, type POSCSH and stock type "E", a LineTotalIncl of
            // 150.00 is shown as -150.00. Other transaction types show the total unchanged.
            if (allowNegSign && (TXTP.equalsIgnoreCase("POSCSH") || TXTP.equalsIgnoreCase("POSASL")) && feedItem.StockType.equalsIgnoreCase("E")) {
                LineTotal = LineTotal * -1;
            }

            String txtQty;

            // This first text is a default that the scale and tile branches below may replace. A
            // line with units shows the unit count; otherwise the total gets a minus prefix
            // whenever DRCR is not "D".
            if (feedItem.Units > 0) {
                txtQty = "Unit " + Utils.formatWeight(feedItem.Units) + " - <font size=2 ><big><b>@ " + Utils.format2Decimal(Price) + "<b></big></font>  =  <font color='" + colorPrimaryHex + "'><strong>" + Utils.format2Decimal(LineTotal) + "</strong></font>";
            } else {
                // Any DRCR value other than "D", including an empty one, gives the "-" prefix.
                String signPrefix = feedItem.DRCR.equalsIgnoreCase("D") ? "" : "-";
                txtQty = "<font size=2 ><big><b>@ " + Utils.format2Decimal(Price) + "<b></big></font>  =  <font color='" + colorPrimaryHex + "'><strong>" + signPrefix + Utils.format2Decimal(LineTotal) + "</strong></font>";
            }

            // Scale items replace the text above with weight @ price = total, so neither the Units
            // text nor the DRCR sign prefix appears for them.
            if (feedItem.ScaleItem.equalsIgnoreCase("Y")) {
                txtQty = " <font size=2 ><big><b>" + Utils.formatWeight(feedItem.Quantity) + " @ " + Utils.format2Decimal(Price) + "<b></big></font>  =  <font color='" + colorPrimaryHex + "'><strong>" + Utils.format2Decimal(LineTotal) + "</strong></font>";
            } else {
                // Tile items that are not scale items also show quantity and box count; non-tile,
                // non-scale items keep the text built above.
                if (feedItem.TileItem.equalsIgnoreCase("Y")) {
                    if (feedItem.Units > 0) {
                        txtQty = "Unit " + Utils.formatWeight(feedItem.Units) + " - Qty. <font size=2 ><big><b>" + Utils.formatWeight(feedItem.Quantity) + "(BOX: " + feedItem.NOOFBOX + ") @ " + Utils.format2Decimal(Price) + "<b></big></font>  =  <font color='" + colorPrimaryHex + "'><strong>" + Utils.format2Decimal(LineTotal) + "</strong></font>";
                    } else {
                        txtQty = "Qty. <font size=2 ><big><b>" + Utils.formatWeight(feedItem.Quantity) + "(BOX: " + feedItem.NOOFBOX + ") @ " + Utils.format2Decimal(Price) + "<b></big></font>  =  <font color='" + colorPrimaryHex + "'><strong>" + Utils.format2Decimal(LineTotal) + "</strong></font>";
                    }
                }
            }

            // Two texts are built: desc (code, variant and line number) goes to edtDesc, and
            // txtDesc (tile size, free stock and promotion) goes to txtSubDesc.
            StringBuilder txtDesc = new StringBuilder();
            String txtStockCode;
            // A non-empty LinkCode is shown in place of the item's own StockCode.
            if (feedItem.LinkCode.isEmpty()) {
                txtStockCode = feedItem.StockCode;
            } else {
                txtStockCode = feedItem.LinkCode;
            }
            customViewHolder.edtSub.setText(Utils.fromHtml(txtQty));

            StringBuilder desc = new StringBuilder();

            // The code and the first description are passed through htmlEncode so that characters
            // such as < or & in them show as text rather than being read as markup by fromHtml.
            if (!txtStockCode.isEmpty()) {
                desc.append("<b>").append(TextUtils.htmlEncode(txtStockCode)).append("</b>").append(" - ").append(TextUtils.htmlEncode(feedItem.Description1.trim()));
            } else {
                // With no code to show, the bold line holds the description followed by the stock
                // type, for example "Bolt[Type: *S]".
                desc.append("<b>").append(TextUtils.htmlEncode(feedItem.Description1.trim())).append("[Type: *").append(feedItem.StockType).append("]").append("</b>");
            }

            if (!feedItem.Variant.isEmpty()) {
                if (desc.length() > 0) {
                    desc.append("<br/>");
                }
                desc.append("Variant: <b>").append(feedItem.Variant).append("</b>");
            }

            // Only positive line numbers are shown, so a line number of 0 leaves the "Line" entry
            // out.
            if (feedItem.LineNo > 0) {
                if (desc.length() > 0) {
                    desc.append("<br/>");
                }
                desc.append("Line: <b>#").append(feedItem.LineNo).append("</b>");
            }

            // Tile items show the box controls and add the tile size (when given) and the square
            // metres per box to the sub-description.
            if (feedItem.TileItem.equalsIgnoreCase("Y")) {
                customViewHolder.vwBox.setVisibility(View.VISIBLE);
                if (txtDesc.length() > 0) {
                    txtDesc.append("<br/>");
                }
                if (!feedItem.TILESIZE.isEmpty()) {
                    txtDesc.append("Size: <b>").append(feedItem.TILESIZE).append("</b><br>");
                }
                txtDesc.append("Square Meters per Box: <b>").append(feedItem.SQMBOX).append("</b>");
            } else {
                customViewHolder.vwBox.setVisibility(View.GONE);
            }

            // The free stock is granted once per whole FreePerQty bought. Example: Quantity 7,
            // FreePerQty 3 and FreeStockQty 1 give floor(7/3) = 2, so 2 free items are shown.
            int Times = (int) Math.floor(feedItem.Quantity / feedItem.FreePerQty);
            double FreeQty = feedItem.FreeStockQty * Times;
            // The free-item note is shown only when the line has a free-item description and at
            // least one free item results.
            if (!feedItem.FreeDescription01.isEmpty()) {
                if (FreeQty > 0) {
                    if (txtDesc.length() > 0) {
                        txtDesc.append("<br/>");
                    }
                    txtDesc.append("<small><small>Free Item: <font color='").append(colorGreenHex).append("' size=2>** [").append(Utils.formatWeight(FreeQty)).append("] FREE **</font> ").append(feedItem.FreeDescription01).append("</small></small>");
                }
            }

            // Promotion lines add a coloured block to the sub-description. Its title is the
            // promotion description, or a label picked by promotion type when the description is
            // empty.
            if (feedItem.Promotion.equalsIgnoreCase("Y")) {
                StringBuilder txtPromos = new StringBuilder();
                if (!feedItem.PromotionDescription.isEmpty()) {
                    // A promotion description equal to the item description (ignoring case) is
                    // left out so the same text is not shown twice.
                    if (!feedItem.PromotionDescription.equalsIgnoreCase(feedItem.Description1)) {
                        if (txtPromos.length() > 0) {
                            txtPromos.append("<br/>");
                        }
                        txtPromos.append("<b>").append(feedItem.PromotionDescription).append("</b>");
                    }
                } else {
                    if (txtPromos.length() > 0) {
                        txtPromos.append("<br/>");
                    }

                    // Types are matched exactly as written, so a lower-case "d" falls through to
                    // "Unknown Promotion".
                    switch (feedItem.PromotionType) {
                        case "D":
                            txtPromos.append("<b>Deal Promotion</b>");
                            break;
                        case "C":
                            txtPromos.append("<b>Contract Promotion</b>");
                            break;
                        case "V":
                            txtPromos.append("<b>Variant Promotion</b>");
                            break;
                        case "COMBO":
                            txtPromos.append("<b>Combo Promotion</b>");
                            break;
                        default:
                            txtPromos.append("<b>Unknown Promotion</b>");
                            break;
                    }
                }

                // The promotion number and the date range are added only when they are not empty.
                // The end date is shown only when a start date is present.
                if (!feedItem.PromotionNo.isEmpty()) {
                    if (txtPromos.length() > 0) {
                        txtPromos.append("<br/>");
                    }
                    txtPromos.append("Promotion: <b>#").append(feedItem.PromotionNo).append("</b>");
                }

                if (!feedItem.PromotionFromDate.isEmpty()) {
                    if (txtPromos.length() > 0) {
                        txtPromos.append("<br/>");
                    }
                    txtPromos.append("Valid Date(s): <b>").append(feedItem.PromotionFromDate).append(" - ").append(feedItem.PromotionToDate).append("</b>");
                }
                if (txtDesc.length() > 0) {
                    txtDesc.append("<br/>");
                }

                // "D" and "C" get their own colours; every other type, including "V", "COMBO" and
                // unknown types, uses the variant promotion colour.
                switch (feedItem.PromotionType) {
                    case "D":
                        txtDesc.append("<font color='").append(colorDealPromoHex).append("'>").append(txtPromos).append("</font>");
                        break;
                    case "C":
                        txtDesc.append("<font color='").append(colorCprPromoHex).append("'>").append(txtPromos).append("</font>");
                        break;
                    default:
                        txtDesc.append("<font color='").append(colorVarPromoHex).append("'>").append(txtPromos).append("</font>");
                }
            } else {
                // Clears any compound drawables that a reused view may still carry on the price
                // line of a non-promotion item.
                customViewHolder.edtSub.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }

            customViewHolder.edtDesc.setText(Utils.fromHtml(desc.toString()));
            customViewHolder.txtSubDesc.setText(Utils.fromHtml(txtDesc.toString()));
            // The quantity appears in two places: lblTot shows it read-only and txtQtyInput shows
            // it for editing. The checks below decide which of the two is visible.
            customViewHolder.lblTot.setText(Utils.fromHtml(Utils.formatWeight(feedItem.Quantity)));
            customViewHolder.txtQtyInput.setText(Utils.fromHtml(Utils.formatWeight(feedItem.Quantity)));
            customViewHolder.txtBoxInput.setText(Utils.fromHtml(Utils.formatWeight(feedItem.NOOFBOX)));

            // Local copy: a non-editable line clears it below without changing the field, so later
            // rows still see the value set in the constructor.
            boolean edit_qty = this.edit_qty;

            // Scale items never show the quantity and box inputs, the info button or a delete or
            // edit change in this block; the delete and edit buttons keep the hidden state set at
            // the top.
            if (feedItem.ScaleItem.equalsIgnoreCase("Y")) {
                customViewHolder.btnInfo.setVisibility(View.GONE);
                customViewHolder.vwInputs.setVisibility(View.GONE);
                customViewHolder.lblTot.setVisibility(View.VISIBLE);
            } else {
                // Non-combo lines get delete and, when Editable is "Y", edit. Combo lines get only
                // the info button and keep the hidden inputs or label chosen by edit_qty below.
                if (!feedItem.PromotionType.equalsIgnoreCase("COMBO")) {
                    customViewHolder.btnDelete.setVisibility(View.VISIBLE);
                    customViewHolder.btnInfo.setVisibility(View.GONE);
                    if (feedItem.Editable.equalsIgnoreCase("Y")) {
                        customViewHolder.btnEdit.setVisibility(View.VISIBLE);
                    } else {
                        customViewHolder.btnEdit.setVisibility(View.GONE);
                        // On a non-editable line, delete stays only while the document is new, and
                        // the quantity becomes read-only in either case.
                        if (!new_doc) {
                            customViewHolder.btnDelete.setVisibility(View.GONE);
                        }
                        edit_qty = false;
                    }

                } else {
                    customViewHolder.btnInfo.setVisibility(View.VISIBLE);
                    customViewHolder.btnDelete.setVisibility(View.GONE);
                    customViewHolder.btnEdit.setVisibility(View.GONE);
                }

                // Either the editable inputs or the read-only total label is shown, never both.
                if (!edit_qty) {
                    customViewHolder.vwInputs.setVisibility(View.GONE);
                    customViewHolder.lblTot.setVisibility(View.VISIBLE);
                } else {
                    customViewHolder.vwInputs.setVisibility(View.VISIBLE);
                    customViewHolder.lblTot.setVisibility(View.GONE);
                }
            }

            // For the CUTTING process, entries 3 and 2 of GENESIS.USER_CTB_Access decide delete
            // and edit. Only "Y" or "S" keep a button visible, and this check can only hide
            // buttons that the steps above showed.
            if (curPROCESS_TYPE.equalsIgnoreCase("CUTTING")) {
                String CTBDelete = Utils.Number_Map_String(GENESIS.USER_CTB_Access, 3);
                String CTBEdit = Utils.Number_Map_String(GENESIS.USER_CTB_Access, 2);

                if ((!CTBDelete.equalsIgnoreCase("Y")) && (!CTBDelete.equalsIgnoreCase("S"))) {
                    customViewHolder.btnDelete.setVisibility(View.GONE);
                }

                if ((!CTBEdit.equalsIgnoreCase("Y")) && (!CTBEdit.equalsIgnoreCase("S"))) {
                    customViewHolder.btnEdit.setVisibility(View.GONE);
                }
            }


        } catch (Exception e) {
            // Any failure while binding one row is shown to the user as a toast instead of
            // stopping the list; the row keeps whatever state was set before the failure.
            e.fillInStackTrace();
            Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null. The other methods of this class use feedItemList
        // without this check.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Puts an updated item back into the list and tells the RecyclerView. The position is found
     * with List.indexOf, so it depends on how TrolleyItem defines equals, and the first match
     * wins.
     */
    public void updateItem(TrolleyItem trolleyItem) {
        int pos = feedItemList.indexOf(trolleyItem);
        int newPos = 0;

        // Unless system setting 980 is "N", an updated line moves to the top of the list. With "N"
        // it keeps its place, and an item that is not found gives newPos -1.
        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 980).equalsIgnoreCase("N")) {
            newPos = pos;
        }

        // Example with the setting not "N": an item at index 3 is removed and inserted at 0, then
        // notifyItemMoved(3, 0) and notifyItemChanged(0) let the list animate the move and redraw
        // the row.
        if (pos >= 0) {
            feedItemList.remove(pos);
            feedItemList.add(newPos, trolleyItem);

            // An item already at index 0, or any item when the setting is "N", stays where it is
            // and only needs a redraw.
            if (newPos == pos) {
                notifyItemChanged(pos);
            } else {
                notifyItemMoved(pos, newPos);
                notifyItemChanged(newPos);
            }
        } else {
            // An item not in the list is inserted: appended at the end when the setting is "N"
            // (newPos is -1), otherwise placed at the top.
            if (newPos < 0) {
                feedItemList.add(trolleyItem);
                notifyItemInserted(feedItemList.size() - 1);
            } else {
                feedItemList.add(newPos, trolleyItem);
                notifyItemInserted(newPos);
            }
        }


    }

    /**
     * Removes the first item equal to the argument and notifies the removal. Nothing happens if it
     * is not in the list.
     */
    public void deleteItem(TrolleyItem trolleyItem) {
        int pos = feedItemList.indexOf(trolleyItem);
        if (pos >= 0) {
            feedItemList.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public List<TrolleyItem> getItems() {
        return feedItemList;
    }

    /**
     * position must be between 0 and the current size, as List.add(int, E) requires; the item is
     * inserted without checking for duplicates.
     */
    public void restoreItem(TrolleyItem trolleyItemt, int position) {
        feedItemList.add(position, trolleyItemt);
        notifyItemInserted(position);
    }

    /**
     * Empties the shared list itself, so the caller's reference is emptied too, and redraws the
     * whole list.
     */
    public void clearItems() {
        feedItemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; passing null stops most row events from being forwarded.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callbacks for row actions. The adapter never changes the TrolleyItem; the receiver is
     * expected to apply the change and call updateItem or deleteItem.
     */
    public interface ItemClickListener {
        void onItemClick(View v, TrolleyItem selectedItem);

        void onInfoClick(View v, TrolleyItem selectedItem);

        /**
         * Qty and noBox are the values read from the row's two input fields after any plus or
         * minus step, together with the item currently bound to that row.
         */
        void onUpdateClick(View v, TrolleyItem selectedItem, double Qty, int noBox);

        void onDeleteClick(View v, TrolleyItem selectedItem);
    }

    /**
     * Listeners are attached once here, not in onBindViewHolder. Each one looks up the current row
     * with getBindingAdapterPosition at the moment of the event, so a reused view always acts on
     * the item it now shows.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView edtDesc;
        final TextView edtSub;
        final TextView txtSubDesc;
        final Button btnDelete;
        final Button btnEdit;
        final Button btnInfo;
        final TextInputEditText txtQtyInput;
        final ImageButton btnQtyAdd;
        final ImageButton btnQtyMinus;
        final TextView lblTot;
        final View vwControls;
        final TextInputEditText txtBoxInput;
        final ImageButton btnBoxAdd;
        final ImageButton btnBoxMinus;
        final View vwBox;
        final View vwInputs;

        /**
         * The ids must exist in the trolley_item_till layout, because every field below has
         * listeners set on it or is used in onBindViewHolder without a null check.
         */
        CustomViewHolder(View view) {
            super(view);
            this.edtDesc = view.findViewById(R.id.txtDesc);
            this.edtSub = view.findViewById(R.id.txtQty);
            this.txtSubDesc = view.findViewById(R.id.txtSubDesc);
            this.btnDelete = view.findViewById(R.id.btnDelete);
            this.btnEdit = view.findViewById(R.id.btnEdit);
            this.btnInfo = view.findViewById(R.id.btnInfo);
            this.txtQtyInput = view.findViewById(R.id.txtQtyInput);
            this.btnQtyAdd = view.findViewById(R.id.btnQtyAdd);
            this.btnQtyMinus = view.findViewById(R.id.btnQtyMinus);
            this.lblTot = view.findViewById(R.id.lblTot);
            this.vwControls = view.findViewById(R.id.vwControls);
            this.txtBoxInput = view.findViewById(R.id.txtBoxInput);
            this.btnBoxAdd = view.findViewById(R.id.btnBoxAdd);
            this.btnBoxMinus = view.findViewById(R.id.btnBoxMinus);
            this.vwBox = view.findViewById(R.id.vwBox);
            this.vwInputs = view.findViewById(R.id.vwInputs);

            this.btnDelete.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                // NO_POSITION is returned while the row is being removed or the data is changing;
                // such clicks are dropped.
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onDeleteClick(v, feedItemList.get(position));
                }
            });

            this.btnEdit.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(v, feedItemList.get(position));
                }
            });

            this.btnInfo.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onInfoClick(v, feedItemList.get(position));
                }
            });

            // Quantity steps by 1 from the value currently in the input, not from the item's
            // stored Quantity. For example "2.5" becomes 3.5, and the box count is passed
            // unchanged.
            this.btnQtyAdd.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    try {
                        // A field whose text cannot be turned into a number, or a null text from
                        // requireNonNull, ends in the catch below as a toast.
                        double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString()) + 1;
                        int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString());
                        itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                    } catch (Exception e) {
                        Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                }
            });

            this.btnQtyMinus.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    try {
                        double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString()) - 1;
                        int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString());
                        // Stepping down from 1 gives 0 and is sent; stepping down from 0 gives -1
                        // and is dropped, so the quantity is never sent below zero.
                        if (Qty >= 0) {
                            itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                }
            });

            this.btnBoxAdd.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    try {
                        double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString());
                        // Box count steps by 1 from the box input while the quantity input is
                        // passed unchanged.
                        int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString()) + 1;
                        itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                    } catch (Exception e) {
                        Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                }
            });

            this.btnBoxMinus.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    try {
                        double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString());
                        int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString()) - 1;
                        // A result of zero or below is held back, so stepping down from 1 box
                        // does not reach 0 boxes.
                        if (noBox > 0) {
                            itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Enter on a hardware keyboard sends the typed quantity. Only key-down is handled, so
            // the matching key-up does not send it a second time.
            this.txtQtyInput.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                        try {
                            double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString());
                            int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString());
                            // A negative quantity is not sent; the field is reset to "0" and the
                            // user must confirm again.
                            if (Qty >= 0) {
                                itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                            } else {
                                txtQtyInput.setText("0");
                            }
                            // Puts the enabled state back to the one set on bind, in step with
                            // validate_before_edit.
                            txtQtyInput.setEnabled(!validate_before_edit);
                        } catch (Exception e) {
                            Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Returning true consumes the Enter key even when no listener is set or the
                    // row has no position.
                    return true;
                }
                return false;
            });

            // The Done action of the soft keyboard sends the quantity by the same rules as the
            // Enter key above.
            this.txtQtyInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                        try {
                            double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString());
                            int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString());
                            if (Qty >= 0) {
                                itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                            } else {
                                txtQtyInput.setText("0");
                            }
                            txtQtyInput.setEnabled(!validate_before_edit);
                        } catch (Exception e) {
                            Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
                return false;
            });

            // Tapping the quantity field opens the number keyboard with the current value. Its
            // result is written into the field and then sent like a confirmed entry.
            this.txtQtyInput.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    try {
                        Utils.OpenNumberKeyboard(mContext, 18, "Enter Quantity", false, Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> stringStringSparseArray) {
                                // Entries 0, 1 and 2 of the result are read as the response code,
                                // a message and the entered value. A code of "0" is taken as
                                // success; anything else shows the message as a toast.
                                String Response = Utils.Number_Map_String(stringStringSparseArray, 0);
                                String Message = Utils.Number_Map_String(stringStringSparseArray, 1);
                                String Value = Utils.Number_Map_String(stringStringSparseArray, 2);
                                if (Response.equalsIgnoreCase("0")) {
                                    txtQtyInput.setText(Value);
                                    // The position is read again because the list may have changed
                                    // while the keyboard was open. A row that has since gone away
                                    // only gets the new text.
                                    int position = getBindingAdapterPosition();
                                    if (position != RecyclerView.NO_POSITION) {
                                        try {
                                            double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString());
                                            int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString());
                                            if (Qty >= 0) {
                                                itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                                            } else {
                                                txtQtyInput.setText("0");
                                            }
                                            txtQtyInput.setEnabled(!validate_before_edit);
                                        } catch (Exception e) {
                                            Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext, Message, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onActionError(Throwable throwable) {
                                Toast.makeText(mContext, UserMessage.friendly(throwable), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Enter on a hardware keyboard sends the typed box count. Unlike the box minus button,
            // 0 boxes is accepted here and only a negative count is reset to "0".
            this.txtBoxInput.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                        try {
                            double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString());
                            int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString());
                            if (noBox >= 0) {
                                itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                            } else {
                                txtBoxInput.setText("0");
                            }
                            txtBoxInput.setEnabled(!validate_before_edit);
                        } catch (Exception e) {
                            Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
                return false;
            });

            // The Done action sends the box count by the same rules as the Enter key above.
            this.txtBoxInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                        try {
                            double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString());
                            int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString());
                            if (noBox >= 0) {
                                itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                            } else {
                                txtBoxInput.setText("0");
                            }
                            txtBoxInput.setEnabled(!validate_before_edit);
                        } catch (Exception e) {
                            Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
                return false;
            });

            // Tapping the box field opens the number keyboard with the current box count. A
            // successful result is written into the field and sent unless it is negative.
            this.txtBoxInput.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    try {
                        Utils.OpenNumberKeyboard(mContext, 10, "Enter Box", false, Utils.String2Double(Objects.requireNonNull(txtBoxInput.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> stringStringSparseArray) {
                                String Response = Utils.Number_Map_String(stringStringSparseArray, 0);
                                String Message = Utils.Number_Map_String(stringStringSparseArray, 1);
                                String Value = Utils.Number_Map_String(stringStringSparseArray, 2);
                                if (Response.equalsIgnoreCase("0")) {
                                    txtBoxInput.setText(Value);
                                    int position = getBindingAdapterPosition();
                                    if (position != RecyclerView.NO_POSITION) {
                                        try {
                                            double Qty = Utils.String2Double(Objects.requireNonNull(txtQtyInput.getText()).toString());
                                            int noBox = Utils.String2Int(Objects.requireNonNull(txtBoxInput.getText()).toString());
                                            // The quantity sent is read from the quantity field as
                                            // it is now, so an unconfirmed edit there is sent
                                            // along with the new box count.
                                            if (noBox >= 0) {
                                                itemClickListener.onUpdateClick(v, feedItemList.get(position), Qty, noBox);
                                            } else {
                                                txtBoxInput.setText("0");
                                            }
                                            txtBoxInput.setEnabled(!validate_before_edit);
                                        } catch (Exception e) {
                                            Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext, Message, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onActionError(Throwable throwable) {
                                Toast.makeText(mContext, UserMessage.friendly(throwable), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
