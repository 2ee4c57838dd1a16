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
import za.co.melsania.genesissystems.model.DEBMstAddresses;

/**
 * Selection list of a debtor's delivery and billing addresses: the description with the contact, address and phone lines. The whole card is the click target; it has no buttons.
 */
public class RecyclerDEBMstAddressesSelAdapter extends RecyclerView.Adapter<RecyclerDEBMstAddressesSelAdapter.CustomViewHolder> {

    private final List<DEBMstAddresses> feedItemList;
    private ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * The list is kept by reference, so changes show only after a notify call.
     */
    public RecyclerDEBMstAddressesSelAdapter(List<DEBMstAddresses> feedItemList) {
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
            final DEBMstAddresses item = feedItemList.get(i);
            StringBuilder b = new StringBuilder();
            String contact = (item.FirstName + " " + item.Surname).trim();
            if (!contact.isEmpty())
                b.append("Contact: <b>").append(contact).append("</b><br>");
            StringBuilder address = new StringBuilder();
            for (String part : new String[]{item.Address1, item.Address2, item.Address3, item.Address4, item.PostCode}) {
                if (part != null && !part.isEmpty()) {
                    if (address.length() > 0) address.append(", ");
                    address.append(part);
                }
            }
            if (address.length() > 0)
                b.append("Address: <b>").append(address).append("</b><br>");
            if (!item.Telephone.isEmpty())
                b.append("Telephone: <b>").append(item.Telephone).append("</b><br>");
            if (!item.Cellphone.isEmpty())
                b.append("Cellphone: <b>").append(item.Cellphone).append("</b><br>");
            // The flags mark which address is used for billing and which for shipping.
            if (item.BillingAddr.equalsIgnoreCase("Y"))
                b.append("<b>BILLING ADDRESS</b><br>");
            if (item.ShippingAddr.equalsIgnoreCase("Y"))
                b.append("<b>SHIPPING ADDRESS</b><br>");
            holder.txtTitle.setText(Utils.fromHtml("<b>" + item.Description + "</b>"));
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
