/*
 * Adapts a list of STKCageItems records into select_card_grid cards. For each card, the title is
 * the CAGECODE followed by the LINKCODE, or by the STOCKCODE when there is no link code, and the
 * body is DESCRIPTION1. The constructor's manipulate_record flag decides at bind time whether the
 * Edit and Delete buttons are set up; Delete is shown and Edit stays hidden. Taps go to a
 * ClickListener set through setOnClickListener, and a binding failure is reported to the user as a
 * Toast through the stored context.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerSTKCageItemAdapter extends RecyclerView.Adapter<SelectCardButtonsHolder> {
    private ClickListener clickListener;
    private final List<STKCageItems> feedItemList;
    /**
     * Used only to show the Toast when binding fails.
     */
    private final Context mContext;
    /**
     * When false, binding leaves btn1 and btn2 as the layout or an earlier bind left them.
     */
    private final boolean manipulate_record;

    public RecyclerSTKCageItemAdapter(Context context,List<STKCageItems> feedItemList, boolean manipulate_record) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.manipulate_record = manipulate_record;
    }

    @NonNull
    @Override
    public SelectCardButtonsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_card_grid, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new SelectCardButtonsHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectCardButtonsHolder holder, final int position) {
        try {
            STKCageItems order = feedItemList.get(position);
            // Encoded before being wrapped in markup, so characters such as "<" or "&" in the
            // description show as text rather than being read as HTML.
            String body = (order.DESCRIPTION1.isEmpty() ? "" : "<b>"+TextUtils.htmlEncode(order.DESCRIPTION1)+"</b><br><br>");
            String itemCode = order.STOCKCODE;
            // LINKCODE takes priority; for example, STOCKCODE "A1" with LINKCODE "B2" shows "B2",
            // and an empty LINKCODE shows "A1".
            if (!order.LINKCODE.isEmpty()){
                itemCode = order.LINKCODE;
            }
            holder.txtTitle.setText(Utils.fromHtml("<b>"+order.CAGECODE+"</b>"+" - "+TextUtils.htmlEncode(itemCode)));
            holder.txtBody.setText(Utils.fromHtml(body));
            holder.txtBodyRight.setText(Utils.fromHtml(""));
            // A tap on the card body calls onItemClick with the position captured in this bind.
            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view,position));
            if(manipulate_record){
                holder.btn1.setText(Utils.fromHtml("Edit"));
                holder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.edit_32), null, null);
                // The Edit button is configured but kept hidden, so onEditClick is reachable only
                // if other code shows btn1.
                holder.btn1.setVisibility(View.GONE);
                holder.btn1.setOnClickListener(view -> clickListener.onEditClick(view,position));
                holder.btn2.setText(Utils.fromHtml("Delete"));
                holder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.remove_32), null, null);
                // Delete is the only action button made visible, and only when manipulate_record
                // is true.
                holder.btn2.setVisibility(View.VISIBLE);
                holder.btn2.setOnClickListener(view -> clickListener.onDeleteClick(view,position));
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
            // UserMessage.friendly turns the exception into the text shown; the card itself may
            // stay partly bound.
            Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);
    }

    public void setOnClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }
}
