package za.co.melsania.genesissystems.widgets.adapter;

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
import za.co.melsania.genesissystems.model.CRDContact;

/**
 * Selection list of creditor contacts: the contact name with designation, phone and email lines. The whole card is the click target; it has no buttons.
 */
public class RecyclerCRDContactSelAdapter extends RecyclerView.Adapter<RecyclerCRDContactSelAdapter.CustomViewHolder> {

    private final List<CRDContact> feedItemList;
    private ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * The list is kept by reference, so changes show only after a notify call.
     */
    public RecyclerCRDContactSelAdapter(List<CRDContact> feedItemList) {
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
            final CRDContact item = feedItemList.get(i);
            StringBuilder b = new StringBuilder();
            if (!item.DESIGNATION.isEmpty())
                b.append("Designation: <b>").append(item.DESIGNATION).append("</b><br>");
            if (!item.CELLPHONE.isEmpty())
                b.append("Cellphone: <b>").append(item.CELLPHONE).append("</b><br>");
            if (!item.TELPHONE.isEmpty())
                b.append("Telephone: <b>").append(item.TELPHONE).append("</b><br>");
            if (!item.EMAIL.isEmpty())
                b.append("Email: <b>").append(item.EMAIL).append("</b><br>");
            holder.txtTitle.setText(Utils.fromHtml("<b>" + item.CONTACTNAME + "</b>"));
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
