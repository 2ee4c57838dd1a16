/*
 * Shows the lines of a stock document as rows in a RecyclerView, each with a price line, a
 * description with an on-hand adjustment summary, and quantity and box inputs. onCreateViewHolder
 * inflates the row and CustomViewHolder looks up its child views once. onBindViewHolder resets
 * control visibility, then posts the text filling and listener wiring to the main thread. Every
 * edit path (Enter key, IME done, number keypad, plus and minus buttons) reads both the quantity
 * and box fields and passes them to ItemClickListener.onUpdateClick; the adapter never writes into
 * the list itself. The listener must be set through setOnItemClickListener before a row is
 * touched, because every row handler calls it directly.
 */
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
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Reads rows from the caller's list by index at each bind, so the list's changes appear only after
 * the caller notifies the adapter and the rows are bound again.
 */
public class RecyclerTrolleyStockDetAdapter extends RecyclerView.Adapter<RecyclerTrolleyStockDetAdapter.CustomViewHolder>{

    /**
     * Held by reference and never modified here; a null list is treated as zero rows by
     * getItemCount.
     */
    private final List<STKDocDet> feedItemList;
    /**
     * Used for colours, toasts and the number keypad; the price line instead takes its colour from
     * the row view's own context.
     */
    private final Context mContext;

    /**
     * The only receiver of row events; it is null until setOnItemClickListener is called, and
     * every click, key and keypad handler dispatches to it.
     */
    private ItemClickListener itemClickListener;

    /**
     * When true, the input group (quantity and box fields with their buttons) is shown and the
     * read-only lblTot is hidden; when false, the reverse. It is set only in the constructor.
     */
    private boolean edit_qty;

    /**
     * When true, both text inputs are disabled and the four plus and minus buttons stay hidden;
     * when false, the inputs are enabled and the buttons shown. It is set only in the constructor.
     */
    private boolean validate_before_edit;

    /**
     * Stores the list itself without copying it, so later changes to the caller's list are what
     * the adapter shows on its next bind.
     */
    public RecyclerTrolleyStockDetAdapter(Context context, List<STKDocDet> feedItemList, boolean edit_qty, boolean validate_before_edit) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.edit_qty = edit_qty;
        this.validate_before_edit = validate_before_edit;
    }

    @Override
    @NonNull
    public RecyclerTrolleyStockDetAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent ignores the layout root's layout_* attributes, so the next
        // two lines set explicit width and height: full width and content height.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trolley_item_till, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new RecyclerTrolleyStockDetAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, final int position) {
        try{
            // Every control is reset on each bind because holders are recycled; without this, a
            // row could inherit, for example, a visible vwBox or hidden step buttons from the item
            // it showed before.
            customViewHolder.btnDelete.setVisibility(View.VISIBLE);
            customViewHolder.btnEdit.setVisibility(View.VISIBLE);
            customViewHolder.btnQtyAdd.setVisibility(View.GONE);
            customViewHolder.btnQtyMinus.setVisibility(View.GONE);
            // Inputs are editable only when validation before edit is off; the same rule is
            // applied again after each update so the field ends in the state bind gave it.
            customViewHolder.txtQtyInput.setEnabled(!validate_before_edit);
            customViewHolder.btnBoxAdd.setVisibility(View.GONE);
            customViewHolder.btnBoxMinus.setVisibility(View.GONE);
            customViewHolder.vwBox.setVisibility(View.GONE);
            customViewHolder.txtBoxInput.setEnabled(!validate_before_edit);
            customViewHolder.vwControls.setVisibility(View.VISIBLE);
            // Step buttons for both quantity and box appear only in direct-edit mode; with
            // validate_before_edit set, the only way to change a line is through the edit button.
            if(!validate_before_edit){
                customViewHolder.btnQtyAdd.setVisibility(View.VISIBLE);
                customViewHolder.btnQtyMinus.setVisibility(View.VISIBLE);
                customViewHolder.btnBoxAdd.setVisibility(View.VISIBLE);
                customViewHolder.btnBoxMinus.setVisibility(View.VISIBLE);
            }


            // Runs after onBindViewHolder returns. The position captured here is the bind-time
            // index, used both to read the item and in every callback below.
            new Handler(Looper.getMainLooper()).post(()-> {
                STKDocDet item = feedItemList.get(position);
                double retprice = item.Price;
                double linetotal = item.TotalIncl;
                // Builds the price line from stored fields without recomputing the total. For
                // example, Units 2, Price 10, Quantity 3 and TotalIncl 30 give roughly "Unit 2 - @
                // 10 * 3 = 30", with the total in green; with Units 0 or below, the "Unit" prefix
                // is omitted.
                String strngPriceInfo = (item.Units > 0) ? "Unit " + Utils.formatWeight(item.Units) + " - <font size=2 ><big><b>@ " + Utils.formatDecimal(retprice) + " * " + Utils.formatWeight(item.Quantity) + "</b></big></font>  =  <font color='"+Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorGreen)+"'><strong>" + Utils.formatDecimal(linetotal) + "</strong></font>" : "<font size=2 ><big><b>@ " + Utils.formatDecimal(retprice) + " * " + Utils.formatWeight(item.Quantity) + "</b></big></font>  =  <font color='"+Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorGreen)+"'><strong>" + Utils.formatDecimal(linetotal) + "</strong></font>";

                StringBuilder subDesc = new StringBuilder();

                // A non-empty LinkCode is shown in place of StockCode; otherwise StockCode is
                // used.
                String displaystockcode = item.StockCode;
                if(!item.LinkCode.isEmpty()){
                    displaystockcode = item.LinkCode;
                }

                customViewHolder.edtSub.setText(Utils.fromHtml(strngPriceInfo));

                StringBuilder descB = new StringBuilder();
                // Codes and descriptions are HTML-encoded because the string is later parsed as
                // HTML, so a character such as < in a description cannot break the markup. The
                // code is bold and followed by the description; with no code, the description
                // itself is bold.
                if (!displaystockcode.isEmpty()) {
                    descB.append("<b>").append(TextUtils.htmlEncode(displaystockcode)).append("</b> - ").append(TextUtils.htmlEncode(item.Description1.trim())); //stock code and Description 1
                }
                else{
                    descB.append("<b>").append(TextUtils.htmlEncode(item.Description1.trim())).append("</b>"); //Description 1
                }

                double adj;

                // Starts the projected stock level from the current on-hand, which the default
                // branch leaves unchanged.
                adj = item.Onhand;

                String colorvalue2 = "";
                String lbltxt = "Unchanged";
                // Projects on-hand after the adjustment. With Onhand 10 and Quantity 4, type A
                // gives 14 in green and S gives 6 in red. Type R replaces the level with
                // CaptureQty: for CaptureQty 7 it gives 7, in red because stock falls, while 12
                // would be green. Any other value leaves 10 and no colour.
                switch(item.AdjustType){
                    case "A":
                        adj+=item.Quantity;
                        colorvalue2 = Utils.getColorHex(mContext, R.color.colorGreen);
                        lbltxt = "Add to Onhand";
                        break;
                    case "S":
                        adj-=item.Quantity;
                        colorvalue2 = Utils.getColorHex(mContext, R.color.colorRed);
                        lbltxt = "Subtract from Onhand";
                        break;
                    case "R":
                        adj = item.CaptureQty;
                        colorvalue2 = (item.Onhand > item.CaptureQty) ? Utils.getColorHex(mContext, R.color.colorRed) : Utils.getColorHex(mContext, R.color.colorGreen);
                        lbltxt = "Replace Onhand";
                        break;
                    default:
                        lbltxt = "Unchanged";
                        break;
                }

                // The colour attribute is added only when a branch chose a colour, so an Unchanged
                // line renders in the default text colour.
                String deschtml="<font ";
                deschtml+=(!colorvalue2.isEmpty()) ? "color='"+colorvalue2+"'" : "";
                deschtml+=">Adjustment: <b>"+lbltxt+"</b></font><br>";
                // Shows quantity, captured quantity and both on-hand figures so the user can check
                // the projected value against its inputs.
                deschtml+="Quantity: <b>"+Utils.formatWeight(item.Quantity)+"</b><br>";
                deschtml+="Captured Qty.: <b>"+Utils.formatWeight(item.CaptureQty)+"</b><br>";
                deschtml+="OnHand Before: <b>"+Utils.formatWeight(item.Onhand)+"</b><br>";
                deschtml+="OnHand After: <b>"+Utils.formatWeight(adj)+"</b>";
                descB.append("<br/>").append(deschtml);

                // The check is case-insensitive on "Y" and only this path adds text to subDesc;
                // for other items the sub-description is set to empty text.
                if(item.TileItem.equalsIgnoreCase("Y")){
                    customViewHolder.vwBox.setVisibility(View.VISIBLE);
                    subDesc.append("Square Meters per Box: <b>").append(item.Sqmbox).append("</b><br>");
                }
                else{
                    customViewHolder.vwBox.setVisibility(View.GONE);
                }

                customViewHolder.edtDesc.setText(Utils.fromHtml(descB.toString()));
                customViewHolder.txtSubDesc.setText(Utils.fromHtml(subDesc.toString()));
                // The read-only total and the quantity input both show CaptureQty, not Quantity,
                // so edits start from the captured count.
                customViewHolder.lblTot.setText(Utils.fromHtml(Utils.formatWeight(item.CaptureQty)));
                customViewHolder.txtQtyInput.setText(Utils.fromHtml(Utils.formatWeight(item.CaptureQty)));
                // Box count is shown as a plain integer, without the weight formatting used for
                // quantities.
                customViewHolder.txtBoxInput.setText(String.valueOf(item.NoOfBox));

                // Delete, edit and info only report the view and the bind-time position; acting on
                // them is left to the listener.
                customViewHolder.btnDelete.setOnClickListener(v -> itemClickListener.onDeleteClick(v, position));

                // Chooses between editable inputs and the read-only captured total; only one of
                // the two is visible at a time.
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

                // Handles a hardware Enter on key down only, so the key-up event returns false and
                // is not consumed. A non-negative quantity is reported together with the current
                // box count; a negative one resets the field to 0 without reporting. A parse
                // exception shows a friendly toast instead.
                customViewHolder.txtQtyInput.setOnKeyListener((view, keyCode, keyEvent) -> {
                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        return true;
                    }
                    return false;
                });

                // Same commit logic for the soft keyboard's Done action, so both keyboards report
                // the same values; other IME actions are left unhandled.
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

                // Tapping opens the number keypad seeded with the current quantity. Slot 0 of the
                // result is a code where "0" means success; slot 2 then holds the entered text and
                // slot 1 holds the message toasted on failure.
                customViewHolder.txtQtyInput.setOnClickListener(v -> {

                    try{
                        Utils.OpenNumberKeyboard(mContext, 10, "Enter Quantity", false, Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> returnvalue) {
                                String resultcode = Utils.Number_Map_String(returnvalue,0);
                                String message = Utils.Number_Map_String(returnvalue,1);
                                String msg = Utils.Number_Map_String(returnvalue,2);
                                if(resultcode.equalsIgnoreCase("0")){
                                    // The entered text is written to the field before parsing, so
                                    // the update below uses exactly what the user sees; a negative
                                    // entry is then replaced by 0 and not reported.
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

                // Adds one to the displayed quantity and reports it, with no upper bound; for
                // example, 2.5 becomes 3.5. The field itself is not changed here, so it shows the
                // new value only if the listener refreshes the row.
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

                // Subtracts one and reports only a result of zero or more: 1 becomes 0 and is
                // reported, but 0.5 would become -0.5 and nothing happens.
                customViewHolder.btnQtyMinus.setOnClickListener(v -> {
                    try {
                        double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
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

                // Box keypad mirrors the quantity keypad, but seeds it with the box count parsed
                // as a double and checks the box value, resetting the box field to 0 when
                // negative.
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

                // Enter on the box field commits both values like the quantity field does, but
                // validates the box count instead of the quantity.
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

                // Done on the box field's soft keyboard uses the same box validation as the Enter
                // key path above.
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

                // Adds one box and reports it alongside the unchanged quantity; as with quantity,
                // the field updates only through a refresh.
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

                // Removes one box only when the result stays at zero or above, so 0 never becomes
                // -1.
                customViewHolder.btnBoxMinus.setOnClickListener(v -> {
                    try {
                        double d = Utils.String2Double(Objects.requireNonNull(customViewHolder.txtQtyInput.getText()).toString());
                        int b = Utils.String2Int(Objects.requireNonNull(customViewHolder.txtBoxInput.getText()).toString());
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
            // Reports failures from the synchronous reset above as a friendly toast; the row keeps
            // whatever state it had reached.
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
            // Delete and edit start visible at creation; onBindViewHolder sets them visible again
            // on every bind.
            btnDelete.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Callbacks the host implements. Each receives the bind-time position. onUpdateClick gets the
     * parsed quantity and box count and must store them itself, since the adapter only reports
     * them.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
        void onDeleteClick(View v, int position);
        void onInfoClick(View v, int position);
        void onUpdateClick(View v, int position, double quantity, int box);
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one for every row, including rows
     * already bound, since handlers read the field when they fire.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
