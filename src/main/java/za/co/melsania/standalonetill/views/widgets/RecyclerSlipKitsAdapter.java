/*
 * Lists the kit components of a pick slip (ORDPickSlipKitItems) as trolley_item_pick rows whose
 * picked quantity can be changed. Each bind shows the kit quantity in blue, the link code (falling
 * back to the stock code) with the description, and the picked quantity in an input box. A
 * quantity typed and confirmed with Enter or Done, or stepped with the plus and minus buttons, is
 * sent to the ItemClickListener's onUpdateClick. updateItem takes a changed item, replaces it in
 * the list and redraws every row. Typing and stepping stay on only when branch parameter 187 is
 * not "Y".
 */
package za.co.melsania.standalonetill.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerSlipKitsAdapter extends RecyclerView.Adapter<RecyclerSlipKitsAdapter.CustomViewHolder> {
    /**
     * Held by reference, so the list updateItem changes is the same list the caller passed in.
     */
    private final List<ORDPickSlipKitItems> feedItemList;
    private final Context mContext;
    private ItemClickListener itemclickListener;
    /**
     * True when branch parameter 187 of GENESIS.BR_Param is "Y" in any case. It is read once in
     * the constructor, so a later change to the parameter only takes effect in a new adapter.
     */
    private boolean validate_before_edit = false;

    public RecyclerSlipKitsAdapter(Context context, List<ORDPickSlipKitItems> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        validate_before_edit = (Utils.Number_Map_String(GENESIS.BR_Param, 187).equalsIgnoreCase("Y"));
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the next lines set the full-width, wrap-content size the
        // card would otherwise lose.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trolley_item_pick, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(layoutParams);
        return new CustomViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            // Visibility and enabled state are reset at the start of each bind because holders are
            // recycled and would otherwise keep the previous row's state.
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.btnQtyAdd.setVisibility(View.GONE);
            holder.btnQtyMinus.setVisibility(View.GONE);
            holder.vwControls.setVisibility(View.VISIBLE);
            holder.txtQtyInput.setEnabled(!validate_before_edit);

            if (!validate_before_edit) {
                holder.btnQtyAdd.setVisibility(View.VISIBLE);
                holder.btnQtyMinus.setVisibility(View.VISIBLE);
            }

            ORDPickSlipKitItems feederItem = feedItemList.get(position);
            // The kit quantity is shown through Utils.formatDecimal with four decimals and
            // coloured blue in the sub line.
            @SuppressLint({"DefaultLocale", "StringFormatInvalid"})
            String strQty = "<font color='#0000ff'>" + String.format("Kit Qty. <b>%s</b>", Utils.formatDecimal(feederItem.OrdQty, 4)) + "</font>";
            StringBuilder message2 = new StringBuilder();
            String msKitStockCode = feederItem.KitStockCode;
            // The link code is shown when present; otherwise the kit stock code is used, so
            // KitStockCode "A1" with an empty KitLinkCode shows "A1".
            String msKitLinkCode = msKitStockCode;
            if (!feederItem.KitLinkCode.isEmpty())
                msKitLinkCode = feederItem.KitLinkCode;

            holder.edtSub.setText(Utils.fromHtml(strQty));

            StringBuilder strBody = new StringBuilder("<b>");
            // Codes and description are HTML-escaped so characters such as & or < show literally
            // instead of being read as markup by Utils.fromHtml.
            strBody.append(TextUtils.htmlEncode(msKitLinkCode)).append("</b> - ").append(TextUtils.htmlEncode(feederItem.Description1.trim()));

            if (!message2.toString().isEmpty()) {
                strBody.append("<br>");
                strBody.append(message2);
            }

            holder.txtSubDesc.setText(Utils.fromHtml("Loading..."));
            holder.edtDesc.setText(Utils.fromHtml(strBody.toString()));
            holder.txtQtyInput.setText(Utils.fromHtml(Utils.formatDecimal(feederItem.PickQty, 4)));
            holder.lblTot.setText(Utils.fromHtml(Utils.formatDecimal(feederItem.PickQty, 4)));

            // The callbacks use the position captured at bind time. updateItem rebinds every row
            // with notifyDataSetChanged, which refreshes these captured positions.
            holder.btnDelete.setOnClickListener(v -> itemclickListener.onDeleteClick(v, position));
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.vwInputs.setVisibility(View.VISIBLE);
            holder.lblTot.setVisibility(View.GONE);

            // Tapping the edit button or any of the three text areas opens the item through
            // onItemClick.
            holder.btnEdit.setOnClickListener(v -> {
                if (itemclickListener != null)
                    itemclickListener.onItemClick(v, position);
            });

            holder.edtDesc.setOnClickListener(v -> {
                if (itemclickListener != null)
                    itemclickListener.onItemClick(v, position);
            });

            holder.edtSub.setOnClickListener(v -> {
                if (itemclickListener != null)
                    itemclickListener.onItemClick(v, position);
            });

            holder.txtSubDesc.setOnClickListener(v -> {
                if (itemclickListener != null)
                    itemclickListener.onItemClick(v, position);
            });

            holder.txtSubDesc.setText("");
            holder.txtSubDesc.setVisibility(View.GONE);
            // Enter on key down is consumed. A value of 0 or more goes to onUpdateClick; a
            // negative one such as "-2" resets the box to "0" without calling the listener.
            // Returning true keeps the Enter from also reaching the text field.
            holder.txtQtyInput.setOnKeyListener((view, key_id, key_event) -> {

                if ((key_event.getAction() == KeyEvent.ACTION_DOWN) && (key_id == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        float r_qty = Utils.String2Float(Objects.requireNonNull(holder.txtQtyInput.getText()).toString());
                        if (r_qty >= 0)
                            itemclickListener.onUpdateClick(view, position, r_qty);
                        else
                            holder.txtQtyInput.setText("0");

                        // Re-applies the enabled state from validate_before_edit after the update.
                        holder.txtQtyInput.setEnabled(!validate_before_edit);

                    } catch (Exception ex) {
                        // A parse or listener failure is shown to the user as a toast with
                        // UserMessage.friendly's text instead of escaping the key handler.
                        Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                    return true;
                }
                return false;
            });

            // The soft keyboard's Done action follows the same rules as Enter above; other actions
            // return false so the keyboard handles them.
            holder.txtQtyInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        float r_qty = Utils.String2Float(Objects.requireNonNull(holder.txtQtyInput.getText()).toString());
                        if (r_qty >= 0)
                            itemclickListener.onUpdateClick(v, position, r_qty);
                        else
                            holder.txtQtyInput.setText("0");

                        holder.txtQtyInput.setEnabled(!validate_before_edit);
                    } catch (Exception ex) {
                        Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        ex.fillInStackTrace();
                    }
                    return true;
                }
                return false;
            });

            // Steps from the number currently in the box, not from the stored PickQty: "3" sends 4
            // to onUpdateClick. The box itself is not changed here.
            holder.btnQtyAdd.setOnClickListener(v->{
                try {
                    float r_qty = Utils.String2Float(Objects.requireNonNull(holder.txtQtyInput.getText()).toString());
                    r_qty++;
                    itemclickListener.onUpdateClick(v, position, r_qty);

                } catch (Exception ex) {
                    Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    ex.fillInStackTrace();
                }
            });

            // Minus never sends a negative: "1" sends 0, while "0.5" gives -0.5 and nothing is
            // sent.
            holder.btnQtyMinus.setOnClickListener(v->{
                try {
                    float r_qty = Utils.String2Float(Objects.requireNonNull(holder.txtQtyInput.getText()).toString());
                    r_qty--;
                    if (r_qty >= 0)
                        itemclickListener.onUpdateClick(v, position, r_qty);

                } catch (Exception ex) {
                    Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    ex.fillInStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.fillInStackTrace();
            // A failure while binding is reported as a toast so the row's problem is visible to
            // the user.
            Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        if (feedItemList != null)
            return feedItemList.size();
        else
            return 0;
    }

    /**
     * Matches by equals through indexOf. A found item is replaced at the same index so row order
     * is kept; an unknown item is appended at the end. notifyDataSetChanged then rebinds every
     * row, refreshing the positions captured by the listeners.
     */
    public void updateItem(ORDPickSlipKitItems item) {
        int index = feedItemList.indexOf(item);

        if (index >= 0) {
            feedItemList.remove(index);
            feedItemList.add(index, item);
        } else
            feedItemList.add(item);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemclickListener = listener;
    }


    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets content
     * and listeners.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView edtDesc;
        final TextView edtSub;
        final TextView txtSubDesc;
        final Button btnDelete;
        final Button btnEdit;
        final TextInputEditText txtQtyInput;
        final ImageButton btnQtyAdd;
        final ImageButton btnQtyMinus;
        final TextView lblTot;
        final View vwInputs;
        final View vwControls;

        CustomViewHolder(View mView) {
            super(mView);
            this.edtDesc = (TextView) mView.findViewById(R.id.txtDesc);
            this.edtSub = (TextView) mView.findViewById(R.id.txtQty);
            this.txtSubDesc = (TextView) mView.findViewById(R.id.txtSubDesc);

            this.btnDelete = (Button) mView.findViewById(R.id.btnDelete);
            this.btnEdit = (Button) mView.findViewById(R.id.btnEdit);
            this.txtQtyInput = (TextInputEditText) mView.findViewById(R.id.txtQtyInput);

            this.btnQtyAdd = (ImageButton) mView.findViewById(R.id.btnQtyAdd);
            this.btnQtyMinus = (ImageButton) mView.findViewById(R.id.btnQtyMinus);
            this.lblTot = (TextView) mView.findViewById(R.id.lblTot);
            this.vwInputs = mView.findViewById(R.id.vwInputs);
            this.vwControls = mView.findViewById(R.id.vwControls);
        }
    }

    /**
     * qty is the requested picked quantity; Enter, Done and minus send it only when it is 0 or
     * more.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);

        void onUpdateClick(View view, int position, float qty);
    }
}
