package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.VIPCategory;
import za.co.melsania.standalonetill.R;

/**
 * Card list of VIP categories. Edit and Transactions appear unless the list is select-only.
 */
public class RecyclerVIPCategoryAdapter extends RecyclerView.Adapter<SelectCardHolder> {
    private final List<VIPCategory> feedItemList;
    /**
     * A select-only list has no Edit and Transactions buttons; a tap on the card is the only action.
     */
    final boolean select_only;

    private ClickListener clickListener;

    public RecyclerVIPCategoryAdapter(boolean select_only, List<VIPCategory> feedItemList) {
        this.feedItemList = feedItemList;
        this.select_only = select_only;
    }

    @Override
    public SelectCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the layout's own root sizing, so full width and
        // content height are set on the next lines.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_card_grid, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return new SelectCardHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectCardHolder RecyclerCardHolder, int i) {

        try {
            VIPCategory feedItem = feedItemList.get(i);

            StringBuilder sb = new StringBuilder();
            // A "<br>" goes in front of a field only when something is already written, so lines
            // are separated with no leading or trailing break.
            if(!feedItem.VIPCatCode.isEmpty()) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("Category: <b>").append(feedItem.VIPCatCode).append("</b>");
            }

            String title = "<b>" + feedItem.VIPCatCode + "</b> - " + feedItem.Description;
            String body = sb.toString();
            // The right column is still set, so a recycled card loses text from its previous row.
            String bodyR = "";

            RecyclerCardHolder.txtTitle.setText(Utils.fromHtml(title));
            RecyclerCardHolder.txtBody.setText(Utils.fromHtml(body));
            RecyclerCardHolder.txtBodyRight.setText(Utils.fromHtml(bodyR));

            //form listener
            RecyclerCardHolder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                // Returning false leaves the long press unconsumed, so releasing it also fires the
                // click listener.
                return false;
            });

            RecyclerCardHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));

            // Both buttons are set up unless the list is select-only, with a text label and the icon
            // on the left.
            if(!select_only) {
                RecyclerCardHolder.btn1.setText("Edit");
                RecyclerCardHolder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(RecyclerCardHolder.itemView.getContext(), za.co.melsania.genesissystems.R.drawable.edit), null, null, null);
                RecyclerCardHolder.btn1.setVisibility(View.VISIBLE);
                RecyclerCardHolder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, i));

                RecyclerCardHolder.btn2.setText("Transactions");
                RecyclerCardHolder.btn2.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(RecyclerCardHolder.itemView.getContext(), R.drawable.ledger_32), null, null, null);
                RecyclerCardHolder.btn2.setVisibility(View.VISIBLE);
                RecyclerCardHolder.btn2.setOnClickListener(view -> { if (null != clickListener) clickListener.onClick01(view, feedItem); });
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onEditClick(View v, int position);
        void onClick01(View v, VIPCategory category);
    }
}
