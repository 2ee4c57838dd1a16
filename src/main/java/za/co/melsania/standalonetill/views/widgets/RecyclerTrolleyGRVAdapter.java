package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Adapter for the lines of a goods received (or returned) voucher. Each row shows the received
 * price line, the ordered and invoiced quantities and the on-hand balance from stockDB. Editable
 * quantity and box fields report changes through ItemClickListener.
 */
public class RecyclerTrolleyGRVAdapter extends RecyclerView.Adapter<RecyclerTrolleyGRVAdapter.CustomViewHolder>{

    /**
     * Held by reference, not copied, so changes the caller makes to this list show on the next
     * bind.
     */
    private final List<STKGRVDETL> feedItemList;
    private final stockDB STKDB;
    /**
     * The header's TAXINDICATOR: "E" shows exclusive line totals, anything else inclusive ones.
     */
    private final String VAT_INDICATOR;
    private final Context mContext;

    private ItemClickListener itemClickListener;

    private boolean edit_qty;

    private boolean validate_before_edit;

    public RecyclerTrolleyGRVAdapter(Context context, stockDB STKDB, List<STKGRVDETL> feedItemList, String VAT_INDICATOR, boolean edit_qty, boolean validate_before_edit) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.STKDB = STKDB;
        this.VAT_INDICATOR = VAT_INDICATOR;
        this.edit_qty = edit_qty;
        this.validate_before_edit = validate_before_edit;
    }

    @Override
    @NonNull
    public RecyclerTrolleyGRVAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root's XML layout params are discarded. They are
        // replaced below with full width and wrapped height.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trolley_item_till, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new RecyclerTrolleyGRVAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, final int position) {
        try{
            customViewHolder.btnDelete.setVisibility(View.VISIBLE);
            customViewHolder.btnEdit.setVisibility(View.VISIBLE);
            customViewHolder.btnQtyAdd.setVisibility(View.GONE);
            customViewHolder.btnQtyMinus.setVisibility(View.GONE);
            // Typing in the inputs is allowed only when validate_before_edit is false. In that
            // mode the plus/minus buttons are shown as well.
            customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
            customViewHolder.btnBoxAdd.setVisibility(View.GONE);
            customViewHolder.btnBoxMinus.setVisibility(View.GONE);
            customViewHolder.vwBox.setVisibility(View.GONE);
            customViewHolder.txtBoxInput.setEnabled(!validate_before_edit);
            customViewHolder.vwControls.setVisibility(View.VISIBLE);
            if(!validate_before_edit){
                customViewHolder.btnQtyAdd.setVisibility(View.VISIBLE);
                customViewHolder.btnQtyMinus.setVisibility(View.VISIBLE);
                customViewHolder.btnBoxAdd.setVisibility(View.VISIBLE);
                customViewHolder.btnBoxMinus.setVisibility(View.VISIBLE);
            }


            // The Runnable runs on the main thread in a later message-loop pass, after
            // onBindViewHolder has returned. Exceptions thrown inside it are not caught by the
            // surrounding try/catch, and position is the value captured at bind time.
            new Handler(Looper.getMainLooper()).post(()-> {
                STKGRVDETL item = feedItemList.get(position);
                // Tax indicator "E" shows exclusive amounts; every other value inclusive ones.
                boolean excl = VAT_INDICATOR.equalsIgnoreCase("E");
                double retprice = item.RECVPRICE;
                double linetotal = excl ? item.RECVTOTAL : item.RECVTOTALINCL;
                // The line total comes from the received total and is not recomputed from price
                // times quantity. The "Unit" prefix is shown only when UNITS is above zero.
                String strngPriceInfo = (item.UNITS > 0) ? "Unit " + Utils.formatWeight(item.UNITS) + " - <font size=2 ><big><b>@ " + Utils.formatDecimal(retprice) + " * " + Utils.formatWeight(item.RECVQTY) + "</b></big></font>  =  <font color='"+Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorGreen)+"'><strong>" + Utils.formatDecimal(linetotal) + "</strong></font>" : "<font size=2 ><big><b>@ " + Utils.formatDecimal(retprice) + " * " + Utils.formatWeight(item.RECVQTY) + "</b></big></font>  =  <font color='"+Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorGreen)+"'><strong>" + Utils.formatDecimal(linetotal) + "</strong></font>";

                String displaystockcode = item.STOCKCODE;
                // A non-empty LINKCODE is shown in place of STOCKCODE.
                if(!item.LINKCODE.isEmpty()){
                    displaystockcode = item.LINKCODE;
                }

                customViewHolder.edtSub.setText(Utils.fromHtml(strngPriceInfo));

                StringBuilder descB = new StringBuilder();
                if (!displaystockcode.isEmpty()) {
                    descB.append("<b>").append(TextUtils.htmlEncode(displaystockcode)).append("</b> - ").append(TextUtils.htmlEncode(item.DESCRIPTION1.trim())); //stock code and Description 1
                }
                else{
                    descB.append("<b>").append(TextUtils.htmlEncode(item.DESCRIPTION1.trim())).append("</b>"); //Description 1
                }

                StringBuilder subDesc = new StringBuilder();
                // Ordered and invoiced quantities appear only when the line came from an order or
                // an invoice, so a receipt can be checked against them.
                if (item.ORDERQTY > 0) subDesc.append("Ordered: <b>").append(Utils.formatWeight(item.ORDERQTY)).append("</b><br>");
                if (item.INVQTY > 0) subDesc.append("Invoiced: <b>").append(Utils.formatWeight(item.INVQTY)).append("</b><br>");
                if (item.RECVFREEQTY > 0) subDesc.append("Free: <b>").append(Utils.formatWeight(item.RECVFREEQTY)).append("</b><br>");
                if (item.RECVDISCOUNT != 0) subDesc.append("Discount: <b>").append(Utils.formatDecimal(item.RECVDISCOUNT)).append("</b><br>");
                if (item.ReturnLine.equalsIgnoreCase("Y") && !item.ReturnReason.isEmpty()) subDesc.append("Return Reason: <b>").append(item.ReturnReason).append("</b><br>");
                // The warehouse balance before this receipt, for stock types that keep one.
                if (STKDB != null && stockDB.BALANCE_STOCK_SET.contains(item.STOCKTYPE.toUpperCase())) {
                    STKBalance balance = STKDB.getSTKBalance(item.CO, item.Branch, item.STOCKCODE, item.WH);
                    if (balance != null) subDesc.append("OnHand: <b>").append(Utils.formatWeight(balance.Onhand)).append("</b><br>");
                }

                // Only items whose TileItem is "Y" (any case) show the box controls and the
                // square-metres line. vwBox was hidden above so a recycled row does not keep it.
                if(item.TileItem.equalsIgnoreCase("Y")){
                    customViewHolder.vwBox.setVisibility(View.VISIBLE);
                    subDesc.append("Square Meters per Box: <b>").append(item.SQMBOX).append("</b><br>");
                }
                else{
                    customViewHolder.vwBox.setVisibility(View.GONE);
                }

                customViewHolder.edtDesc.setText(Utils.fromHtml(descB.toString()));
                customViewHolder.txtSubDesc.setText(Utils.fromHtml(subDesc.toString()));
                // Both the read-only label and the quantity field show the received quantity; the
                // box field shows the received cases.
                customViewHolder.lblTot.setText(Utils.fromHtml(Utils.formatWeight(item.RECVQTY)));
                customViewHolder.txtQtyInput.setText(Utils.fromHtml(Utils.formatWeight(item.RECVQTY)));
                customViewHolder.txtBoxInput.setText(String.valueOf(item.RecvCases));

                // itemClickListener must be set before any row button is pressed, or these
                // handlers throw.
                customViewHolder.btnDelete.setOnClickListener(v -> itemClickListener.onDeleteClick(v, position));

                // edit_qty chooses between the editable inputs and the read-only total label.
                if(!edit_qty){
                    customViewHolder.vwInputs.setVisibility(View.GONE);
                    customViewHolder.lblTot.setVisibility(View.VISIBLE);
                }
                else{
                    customViewHolder.vwInputs.setVisibility(View.VISIBLE);
                    customViewHolder.lblTot.setVisibility(View.GONE);
                }

                customViewHolder.btnEdit.setOnClickListener(v -> itemClickListener.onItemClick(v, position));
                customViewHolder.btnInfo.setOnClickListener(v -> itemClickListener.onInfoClick(v, position));

                // Only an Enter ACTION_DOWN is consumed. Other keys return false so the field
                // still handles them.
                customViewHolder.txtQtyInput.setOnKeyListener((view, keyCode, keyEvent) -> {
                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        try {
                            double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                            // The box field is read and parsed even for non-tile rows, where it is
                            // hidden. Every update passes both values.
                            int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                            // A negative quantity is not reported. The field is reset to 0 and the
                            // listener is not called.
                            if (d >= 0)
                                itemClickListener.onUpdateClick(view, position, d, b);
                            else
                                customViewHolder.txtQtyInput.setText(String.valueOf(0));
                            // This reapplies the same enabled state the bind set, whatever the
                            // outcome.
                            customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
                        } catch (Exception ex) {
                            // Parse or listener failures are shown as a toast and the event is
                            // still consumed.
                            Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                            ex.fillInStackTrace();
                        }
                        return true;
                    }
                    return false;
                });

                // Same path as the Enter key, triggered by the keyboard's Done action.
                customViewHolder.txtQtyInput.setOnEditorActionListener((view, actionId, keyEvent) -> {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                            int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                            if (d >= 0)
                                itemClickListener.onUpdateClick(view, position, d, b);
                            else
                                customViewHolder.txtQtyInput.setText(String.valueOf(0));
                            customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
                        } catch (Exception ex) {
                            Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                            ex.fillInStackTrace();
                        }
                        handled = true;
                    }
                    return handled;
                });

                customViewHolder.txtQtyInput.setOnClickListener(v -> {

                    try{
                        // Opens the on-screen number pad seeded with the current quantity.
                        Utils.OpenNumberKeyboard(mContext, 10, "Enter Quantity", false, Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> returnvalue) {
                                // Index 0 is the result code, 1 a message, 2 the entered text.
                                // Only code "0" applies the value; anything else toasts the
                                // message.
                                String resultcode = Utils.Number_Map_String(returnvalue,0);
                                String message = Utils.Number_Map_String(returnvalue,1);
                                String msg = Utils.Number_Map_String(returnvalue,2);
                                if(resultcode.equalsIgnoreCase("0")){
                                    // The text is written to the field first and then parsed back,
                                    // so the listener gets the same value the field shows.
                                    customViewHolder.txtQtyInput.setText(msg);
                                    try {
                                        double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                                        int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                                        if (d >= 0)
                                            itemClickListener.onUpdateClick(v, position, d, b);
                                        else
                                            customViewHolder.txtQtyInput.setText(String.valueOf(0));
                                        customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
                                    } catch (Exception ex) {
                                        Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                        ex.fillInStackTrace();
                                    }
                                }
                                else{
                                    Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            public void onActionError(Throwable throwable) {
                                Toast.makeText(mContext, UserMessage.friendly(throwable),Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                    catch(Exception e){
                        Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });

                // The field itself is not changed here. Only the listener receives the incremented
                // value, and there is no upper limit.
                customViewHolder.btnQtyAdd.setOnClickListener(v -> {
                    try {
                        double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        d+=1;
                        int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                        itemClickListener.onUpdateClick(v, position, d, b);
                    }
                    catch (Exception ex){
                        Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                });

                customViewHolder.btnQtyMinus.setOnClickListener(v -> {
                    try {
                        double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                        // A step below zero is dropped silently, so a quantity of 0 stays 0. A
                        // value between 0 and 1 also cannot be reduced.
                        d-=1;
                        if(d>=0){
                            itemClickListener.onUpdateClick(v,position, d, b);
                        }
                    }
                    catch (Exception ex){
                        Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                });

                customViewHolder.txtBoxInput.setOnClickListener(v -> {

                    try{
                        Utils.OpenNumberKeyboard(mContext, 10, "Enter Box", false, Utils.String2Double(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> returnvalue) {
                                String resultcode = Utils.Number_Map_String(returnvalue,0);
                                String message = Utils.Number_Map_String(returnvalue,1);
                                String msg = Utils.Number_Map_String(returnvalue,2);
                                if(resultcode.equalsIgnoreCase("0")){
                                    customViewHolder.txtBoxInput.setText(msg);
                                    try {
                                        double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                                        int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                                        // Box entry validates the box count, not the quantity. A
                                        // negative box count resets the box field to 0.
                                        if (b >= 0)
                                            itemClickListener.onUpdateClick(v, position, d, b);
                                        else
                                            customViewHolder.txtBoxInput.setText(String.valueOf(0));
                                        customViewHolder.txtBoxInput.setEnabled(!validate_before_edit);
                                    } catch (Exception ex) {
                                        Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                        ex.fillInStackTrace();
                                    }
                                }
                                else{
                                    Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            public void onActionError(Throwable throwable) {
                                Toast.makeText(mContext, UserMessage.friendly(throwable),Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                    catch(Exception e){
                        Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });

                // Mirrors the quantity Enter handler, but validates and resets the box field.
                customViewHolder.txtBoxInput.setOnKeyListener((view, keyCode, keyEvent) -> {
                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        try {
                            double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                            int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                            if (b >= 0)
                                itemClickListener.onUpdateClick(view, position, d, b);
                            else
                                customViewHolder.txtBoxInput.setText(String.valueOf(0));
                            customViewHolder.txtBoxInput.setEnabled(!validate_before_edit);
                        } catch (Exception ex) {
                            Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                            ex.fillInStackTrace();
                        }
                        return true;
                    }
                    return false;
                });

                // Mirrors the quantity Done handler, but validates and resets the box field.
                customViewHolder.txtBoxInput.setOnEditorActionListener((view, actionId, keyEvent) -> {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                            int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                            if (b >= 0)
                                itemClickListener.onUpdateClick(view, position, d, b);
                            else
                                customViewHolder.txtBoxInput.setText(String.valueOf(0));
                            customViewHolder.txtBoxInput.setEnabled(!validate_before_edit);
                        } catch (Exception ex) {
                            Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                            ex.fillInStackTrace();
                        }
                        handled = true;
                    }
                    return handled;
                });

                // Box counts are ints. The quantity is passed through unchanged.
                customViewHolder.btnBoxAdd.setOnClickListener(v -> {
                    try {
                        double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                        b+=1;
                        itemClickListener.onUpdateClick(v, position, d, b);
                    }
                    catch (Exception ex){
                        Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                });

                customViewHolder.btnBoxMinus.setOnClickListener(v -> {
                    try {
                        double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
                        // As with quantity, a step below zero is not reported.
                        b-=1;
                        if(b>=0){
                            itemClickListener.onUpdateClick(v,position, d, b);
                        }
                    }
                    catch (Exception ex){
                        Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                });
            });
        }catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
        }
    }

    /*******
     * View holder class
     ********/
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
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
        CustomViewHolder(View view) {
            super(view);
            edtDesc =  view.findViewById(R.id.txtDesc);
            edtSub =  view.findViewById(R.id.txtQty);
            txtSubDesc =  view.findViewById(R.id.txtSubDesc);
            btnDelete = view.findViewById(R.id.btnDelete);
            btnEdit = view.findViewById(R.id.btnEdit);
            btnInfo = view.findViewById(R.id.btnInfo);
            txtQtyInput = view.findViewById(R.id.txtQtyInput);
            btnQtyAdd = view.findViewById(R.id.btnQtyAdd);
            btnQtyMinus = view.findViewById(R.id.btnQtyMinus);
            lblTot = view.findViewById(R.id.lblTot);
            vwControls = view.findViewById(R.id.vwControls);
            txtBoxInput = view.findViewById(R.id.txtBoxInput);
            btnBoxAdd = view.findViewById(R.id.btnBoxAdd);
            btnBoxMinus = view.findViewById(R.id.btnBoxMinus);
            vwBox = view.findViewById(R.id.vwBox);
            vwInputs = view.findViewById(R.id.vwInputs);
            // Bind sets these two visible again, so this only covers the state before the first
            // bind.
            btnDelete.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
        void onDeleteClick(View v, int position);
        void onInfoClick(View v, int position);
        /**
         * Called for every quantity or box change with both current values. box is 0 or more from
         * the entry paths and minus buttons; the plus button does not check it.
         */
        void onUpdateClick(View v, int position, double quantity, int box);
    }

    /**
     * Must be called before the rows are used, since every click handler calls this listener
     * without a null check.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
