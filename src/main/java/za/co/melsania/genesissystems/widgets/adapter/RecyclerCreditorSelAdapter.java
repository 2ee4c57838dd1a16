package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.model.CRDMaster;

/**
 * Selection list of creditors: the bold account with its name, supplier account, status, phone and balance lines. The whole card is the click target; it has no buttons.
 */
public class RecyclerCreditorSelAdapter extends RecyclerView.Adapter<RecyclerCreditorSelAdapter.CustomViewHolder> {

    private final List<CRDMaster> feedItemList;
    private ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * The db argument is not stored. The list is kept by reference, so changes show only after a
     * notify call.
     */
    public RecyclerCreditorSelAdapter(accountDB db, List<CRDMaster> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // A null parent drops the root layout size, hence the explicit params below.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_card, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int i) {
        try {
            Context c = holder.itemView.getContext();
            final CRDMaster item = feedItemList.get(i);
            StringBuilder b = new StringBuilder();
            if (!item.SUPPACC.isEmpty())
                b.append("Supplier Account: <b>").append(item.SUPPACC).append("</b><br>");
            // H = on hold, O = open, X = removed; any other code is shown as stored.
            if (!item.Status.isEmpty()) {
                switch (item.Status) {
                    case "O":
                        b.append("<font color='").append(Utils.getColorHex(c, R.color.colorGreen)).append("'>Status: <b>OPEN</b></font><br>");
                        break;
                    case "H":
                        b.append("<font color='").append(Utils.getColorHex(c, R.color.colorRed)).append("'>Status: <b>ON-HOLD</b></font><br>");
                        break;
                    case "X":
                        b.append("<font color='").append(Utils.getColorHex(c, R.color.colorRed)).append("'>Status: <b>REMOVED</b></font><br>");
                        break;
                    default:
                        b.append("Status: <b>").append(item.Status).append("</b><br>");
                        break;
                }
            }
            if (!item.Telephone.isEmpty())
                b.append("Telephone: <b>").append(item.Telephone).append("</b><br>");
            if (!item.Email.isEmpty())
                b.append("Email: <b>").append(item.Email).append("</b><br>");
            // The balance is negated for display, as the creditors list shows it: a balance of
            // -1200 is 1200 owing.
            double owing = item.DEFAULT_BALANCE == 0 ? 0 : item.DEFAULT_BALANCE * -1;
            b.append("Credit Limit: <b>").append(Utils.format2Decimal(item.CRLIMIT)).append("</b><br>");
            b.append("Owing: <b>").append(Utils.format2Decimal(owing)).append("</b>");
            holder.txtTitle.setText(Utils.fromHtml("<b>" + item.Account + "</b> - " + item.Name));
            holder.txtBody.setText(Utils.fromHtml(b.toString()));

            // The listener field is read when the tap happens, so setOnClickListner may follow
            // setAdapter; the position is the one captured at bind time.
            holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, i));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds select_card's title and body.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected final TextView txtTitle;
        protected final TextView txtBody;

        public CustomViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtBody = view.findViewById(R.id.txtBody);
        }
    }
}
