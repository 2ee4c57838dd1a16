/*
 * Shows STKGRVHDISC discount records in three-line rows built the same way as the detail-discount
 * list. The title joins Code and DESCRIPTION, the body covers discount value, type, method, costed
 * flag and the incl., excl. and VAT figures, and the bottom line holds DISCOUNT, all rendered
 * through Utils.fromHtml. Each row tap sends its bind-time position to the listener set with
 * setOnClickListner, which must be set before any row is tapped.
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
import za.co.melsania.genesissystems.model.STKGRVHDISC;
import za.co.melsania.standalonetill.R;

public class RecyclerGRVHDISCAdapter extends RecyclerView.Adapter<RecyclerGRVHDISCAdapter.CustomViewHolder> {
    /**
     * The list given to the constructor, read directly on every call; null counts as empty.
     */
    private final List<STKGRVHDISC> feedItemList;
    private ClickListener clickListener;

    /**
     * Holds the title, body and bottom-line views of a select_item_3_lines row so that binding
     * reuses them.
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

    public RecyclerGRVHDISCAdapter(List<STKGRVHDISC> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // A null parent means the root layout parameters are not applied, so full width and
        // wrapped height are set explicitly below.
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
            // The flag fields DISCTYPE, DISCMETHOD and COSTED must be non-null; a null one throws
            // inside the try, and the row keeps only what was already set.
            STKGRVHDISC item = feedItemList.get(position);

            String code = item.Code;
            String Body = "Discount Value: <b>" + Utils.formatWeight(item.DISCVALUE) + "</b><br>";

            // The match ignores case: "P" or "p" shows Percentage and anything else shows Value;
            // "R" for method and "Y" for costed work the same way.
            if (item.DISCTYPE.equalsIgnoreCase("P"))
                Body += "Discount Type: <b>Percentage</b><br>";
            else
                Body += "Discount Type: <b>Value</b><br>";

            if (item.DISCMETHOD.equalsIgnoreCase("R"))
                Body += "Discount Method: <b>Reducing</b><br>";
            else
                Body += "Discount Method: <b>Fixed Method</b><br>";

            Body += "Costed: <b>" + (item.COSTED.equalsIgnoreCase("Y") ? "Yes" : "No") + "</b><br>";

            // The three amounts use formatWeight, while the bottom line uses format2Decimal.
            Body += "Discount Incl.: <b>" + Utils.formatWeight(item.DiscountIncl) + "</b><br>";

            Body += "Discount Excl.: <b>" + Utils.formatWeight(item.DiscountExcl) + "</b><br>";

            Body += "Discount VAT: <b>" + Utils.formatWeight(item.DiscountVAT) + "</b><br>";

            String BottomLine = "Discount: <b>" + Utils.format2Decimal(item.DISCOUNT) + "</b>";

            customViewHolder.edtBottomLine.setText(Utils.fromHtml(BottomLine));
            customViewHolder.edtBody.setText(Utils.fromHtml(Body));

            String Title = code + " - <b>"
                    + item.DESCRIPTION + "<b>";

            customViewHolder.edtTitle.setText(Utils.fromHtml(Title));

            // The captured position is the index at bind time and stays correct only until the
            // list changes and the row is rebound.
            customViewHolder.itemView.setOnClickListener((View) -> {
                clickListener.onItemClick(View, position);
            });

        } catch (Exception e) {
            // The exception is only filled in, never logged or shown.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows when the list is null.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(final ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
    }
}
