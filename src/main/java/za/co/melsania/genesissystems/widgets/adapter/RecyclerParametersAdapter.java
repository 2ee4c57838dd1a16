/*
 * Shows system parameters as cards built from the item_card layout, one card per SysParameter.
 * Binding builds an HTML title from the parameter number and name, and an HTML body with the
 * module code and the value. The value may be swapped for a description taken from the parameter's
 * SQLSTRING. Taps, long presses and the optional Edit button are passed, with the bound position,
 * to a ClickListener, which must be set through setOnClickListener before rows are bound. The list
 * given to the constructor is the one that addItem, removeItem and restoreItem change in place.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysParameter;

public class RecyclerParametersAdapter extends RecyclerView.Adapter<ItemCardHolder> {

    /**
     * Held by reference, so the caller's list and the shown rows are the same data. The add,
     * remove and restore methods change it and send the matching notify call.
     */
    private final List<SysParameter> feedItemList;
    boolean editable;
    private ClickListener clickListener;

    public RecyclerParametersAdapter(boolean editable, List<SysParameter> feedItemList) {
        this.feedItemList = feedItemList;
        this.editable = editable;
    }

    @Override
    public ItemCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the params set next are what make the card span the full
        // width and wrap its height.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        return new ItemCardHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemCardHolder viewHolder, final int i) {
        try {
            SysParameter item = feedItemList.get(i);

            StringBuilder sb = new StringBuilder();

            if (!item.MODCODE.isEmpty()) {
                sb.append("Module: <b>").append(item.MODCODE).append("</b><br>");
            }

            if (!item.paramValue.isEmpty()) {
                // The value is looked up only when SQLSTRING, RUNSQL and FIELDTYPE are all
                // non-null, RUNSQL is N in either case and SQLSTRING is not empty. Every other
                // branch below shows paramValue as stored.
                if (item.SQLSTRING != null && item.RUNSQL != null && item.FIELDTYPE != null) {
                    if (item.RUNSQL.equalsIgnoreCase("N") && !item.SQLSTRING.isEmpty()) {
                        String[] data = Utils.breakToStringArray(item.SQLSTRING);
                        if (data.length > 0) {
                            int idx = Utils.getIndex(data, item.paramValue);
                            // The entry at the index that Utils.getIndex returns is used only when
                            // that index is above zero and the entry is not empty. For example,
                            // index 2 holding "Daily" shows Value: Daily, while index 0 falls back
                            // to the raw value.
                            if (idx > 0) {
                                String desc = data[idx];
                                if (!desc.isEmpty()) {
                                    sb.append("Value: <b>").append(desc).append("</b><br>");
                                } else {
                                    sb.append("Value: <b>").append(item.paramValue).append("</b><br>");
                                }
                            } else {
                                sb.append("Value: <b>").append(item.paramValue).append("</b><br>");
                            }
                        } else {
                            sb.append("Value: <b>").append(item.paramValue).append("</b><br>");
                        }
                    } else {
                        sb.append("Value: <b>").append(item.paramValue).append("</b><br>");
                    }
                } else {
                    sb.append("Value: <b>").append(item.paramValue).append("</b><br>");
                }
            }

            // For example, paramNO 12 and name "Tax rate" give a bold "#12" followed by two spaces
            // and "Tax rate".
            viewHolder.txtTitle.setText(Utils.fromHtml("<b>#" + item.paramNO + "</b>  " + item.paramName));
            viewHolder.txtBody.setText(Utils.fromHtml(sb.toString()));

            // Each handler keeps the position i from the time of binding, so a row reports the
            // position it was last bound at.
            viewHolder.itemView.setOnLongClickListener(view -> {
                clickListener.onItemLongClick(view, i);
                // Returning false reports the long press as not consumed.
                return false;
            });

            viewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));

            // Only editable mode sets the button's text, icon and visibility and routes its clicks
            // to onEditClick.
            if (editable) {
                viewHolder.btn1.setText("Edit");
                viewHolder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.edit), null, null, null);
                viewHolder.btn1.setVisibility(View.VISIBLE);
                viewHolder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, i));
            }

        } catch (Exception e) {
            // Any exception while binding stops binding this row without being rethrown, so fields
            // set before the failure keep their new values.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void addItem(SysParameter item) {
        feedItemList.add(item);
        // The new item sits at the old size, so a list growing from 4 to 5 items announces an
        // insert at 4.
        notifyItemInserted(feedItemList.size() - 1);
    }

    public void removeItem(int position) {
        feedItemList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed position onward are rebound, so their click handlers take up their
        // new, lower positions.
        notifyItemRangeChanged(position, feedItemList.size());
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void restoreItem(SysParameter item, int position) {
        // Later items shift up by one. The position must lie between zero and the current size.
        feedItemList.add(position, item);
        notifyItemInserted(position);
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
