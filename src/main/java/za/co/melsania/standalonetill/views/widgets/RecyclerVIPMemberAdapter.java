package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.standalonetill.R;

/**
 * Card list of VIP members: card number, category, contact details and the linked debtor account,
 * with the status on the right. Edit and Transactions appear only when editable.
 */
public class RecyclerVIPMemberAdapter extends RecyclerView.Adapter<SelectCardHolder> {
    private final List<VIPMember> feedItemList;
    final boolean editable;

    private ClickListener clickListener;

    public RecyclerVIPMemberAdapter(accountDB accountDB, boolean editable, List<VIPMember> feedItemList) {
        this.feedItemList = feedItemList;
        this.editable = editable;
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
            VIPMember feedItem = feedItemList.get(i);

            StringBuilder sb = new StringBuilder();
            // A "<br>" goes in front of a field only when something is already written, so lines
            // are separated with no leading or trailing break.
            if(!feedItem.VIPCardNo.isEmpty()) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("Card No.: <b>").append(feedItem.VIPCardNo).append("</b>");
            }
            if(!feedItem.VIPCatCode.isEmpty()) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("Category: <b>").append(feedItem.VIPCatCode).append("</b>");
            }
            if(!feedItem.CellNo.isEmpty()) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("Cell No.: <b>").append(feedItem.CellNo).append("</b>");
            }
            if(!feedItem.Telephone.isEmpty()) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("Telephone: <b>").append(feedItem.Telephone).append("</b>");
            }
            if(!feedItem.EMail.isEmpty()) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("Email: <b>").append(feedItem.EMail).append("</b>");
            }
            if(!feedItem.DEBAccount.isEmpty()) {
                if(!sb.toString().isEmpty()) sb.append("<br>");
                sb.append("Account: <b>").append(feedItem.DEBAccount).append("</b>");
            }

            String title = "#<b>" + feedItem.VIPNo + "</b> - " + feedItem.Name;
            String body = sb.toString();
            // A is ACTIVE, H ON-HOLD and X REMOVED; any other code is shown as it is.
            String status;
            switch (feedItem.Status) {
                case "A": status = "ACTIVE"; break;
                case "H": status = "ON-HOLD"; break;
                case "X": status = "REMOVED"; break;
                default: status = feedItem.Status; break;
            }
            String bodyR = status.isEmpty() ? "" : "Status: <b>" + status + "</b>";
            if (!feedItem.DateJoined.isEmpty()) bodyR += (bodyR.isEmpty() ? "" : "<br>") + "Joined: <b>" + feedItem.DateJoined + "</b>";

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

            // Both buttons are set up only in editable mode, with a text label and the icon on the
            // left.
            if(editable) {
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
        void onClick01(View v, VIPMember currentItem);
    }
}
