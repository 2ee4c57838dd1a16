/*
 * Shows STKGRVDDISC discount records in three-line select_item_3_lines rows. The title comes from
 * Code and DESCRIPTION, the body lists the discount value, type, method, costed flag and the
 * incl., excl. and VAT amounts, and the bottom line shows DISCOUNT. All three texts are built as
 * HTML strings and passed through Utils.fromHtml. Tapping a row sends its bind-time position to
 * the ClickListener given to setOnClickListner, which must be set before any tap.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.standalonetill.R;

public class RecyclerGRVDDISCAdapter extends RecyclerView.Adapter<RecyclerGRVDDISCAdapter.CustomViewHolder> {
    /**
     * The caller's list, used without copying; null is treated as an empty list.
     */
    private final List<STKGRVDDISC> feedItemList;
    private ClickListener clickListener;

    /**
     * Keeps the three TextViews of one row so that each bind reuses them instead of looking them
     * up again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected final TextView edtTitle, edtBody, edtBottomLine;

        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = (TextView) view.findViewById(R.id.txtTitle);
            this.edtBody = (TextView) view.findViewById(R.id.txtBody);
            this.edtBottomLine = (TextView) view.findViewById(R.id.txtBottomLine);
        }
    }

    public RecyclerGRVDDISCAdapter(List<STKGRVDDISC> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the layout's root parameters, so the explicit
        // full-width, wrap-height parameters below replace them.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_3_lines, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {

        try {
            // DISCTYPE, DISCMETHOD and COSTED must be non-null; if one is null the comparison
            // throws and the catch leaves the row partly updated.
            STKGRVDDISC item = feedItemList.get(position);

            String code = item.Code;
            String Body =
                    "Discount Value: <b>" +
                            Utils.formatWeight(item.DISCVALUE) + "</b><br>";

            // The comparison ignores case, so "P" or "p" gives Percentage and any other value
            // gives Value; DISCMETHOD "R" and COSTED "Y" follow the same pattern.
            if (item.DISCTYPE.equalsIgnoreCase("P"))
                Body += "Discount Type: <b>Percentage</b><br>";
              else
                Body += "Discount Type: <b>Value</b><br>";

            if (item.DISCMETHOD.equalsIgnoreCase("R"))
                Body += "Discount Method: <b>Reducing</b><br>";
              else
                Body += "Discount Method: <b>Fixed Method</b><br>";

            Body += "Costed: <b>" + (item.COSTED.equalsIgnoreCase("Y") ? "Yes" : "No") + "</b><br>";

            // The incl., excl. and VAT amounts use Utils.formatWeight, while the bottom-line
            // DISCOUNT uses Utils.format2Decimal.
            Body += "Discount Incl.: <b>" + Utils.formatWeight(item.DiscountIncl) + "</b><br>";

            Body += "Discount Excl.: <b>" + Utils.formatWeight(item.DiscountExcl) + "</b><br>";

            Body += "Discount VAT: <b>" + Utils.formatWeight(item.DiscountVAT) + "</b><br>";


            String BottomLine = "Discount: <b>" +
                    Utils.format2Decimal(item.DISCOUNT) + "</b>";

            customViewHolder.edtBottomLine.setText(Utils.fromHtml(BottomLine));
            customViewHolder.edtBody.setText(Utils.fromHtml(Body));

            String Title = code + " - <b>"
                    + item.DESCRIPTION + "<b>";

            customViewHolder.edtTitle.setText(Utils.fromHtml(Title));

            // The lambda holds the position captured at bind time, so it matches the list only
            // until the row is rebound.
            customViewHolder.itemView.setOnClickListener((View) -> {
                clickListener.onItemClick(View, position);
            });

        } catch (Exception e) {
            // fillInStackTrace only fills in the exception's stack; nothing is logged or shown.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(final ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
    }
}
