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
import za.co.melsania.genesissystems.model.DEBContact;

/**
 * Selection list of debtor contacts: the contact's full name with designation, phone and email lines. The whole card is the click target; it has no buttons.
 */
public class RecyclerDEBContactSelAdapter extends RecyclerView.Adapter<RecyclerDEBContactSelAdapter.CustomViewHolder> {

    private final List<DEBContact> feedItemList;
    private ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * The list is kept by reference, so changes show only after a notify call.
     */
    public RecyclerDEBContactSelAdapter(List<DEBContact> feedItemList) {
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
            final DEBContact item = feedItemList.get(i);
            StringBuilder b = new StringBuilder();
            if (!item.DESIGNATION.isEmpty())
                b.append("Designation: <b>").append(item.DESIGNATION).append("</b><br>");
            if (!item.DEPARTMENT.isEmpty())
                b.append("Department: <b>").append(item.DEPARTMENT).append("</b><br>");
            if (!item.CELLPHONE.isEmpty())
                b.append("Cellphone: <b>").append(item.CELLPHONE).append("</b><br>");
            if (!item.TELPHONE.isEmpty())
                b.append("Telephone: <b>").append(item.TELPHONE).append("</b><br>");
            if (!item.EMAIL.isEmpty())
                b.append("Email: <b>").append(item.EMAIL).append("</b><br>");
            // Title and surname are added only when set, so "Mr", "John", "Smith" reads "Mr John Smith".
            StringBuilder name = new StringBuilder();
            for (String part : new String[]{item.TITLE, item.Name, item.SURNAME}) {
                if (!part.isEmpty()) {
                    if (name.length() > 0) name.append(" ");
                    name.append(part);
                }
            }
            holder.txtTitle.setText(Utils.fromHtml("<b>" + name + "</b>"));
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
