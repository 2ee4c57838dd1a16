/*
 * Shows STKVARIANT records as doc_item_card rows, with the variant code as the title and the bold
 * description as the body. The bottom line is cleared of any text left by an earlier use of the
 * holder. Print (relabelled "Stocks" with a scan icon), edit and delete are wired to the
 * ClickListener, but every action control is hidden at the end of each bind, so the rows show no
 * actions.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKVARIANT;
import za.co.melsania.standalonetill.R;

public class RecyclerSTKVARIANTAdapter extends RecyclerView.Adapter<DocItemCardHolder> {
    private final List<STKVARIANT> feedItemList;
    private ClickListener clickListener;

    public RecyclerSTKVARIANTAdapter(List<STKVARIANT> feederItems) {
        this.feedItemList = feederItems;
    }

    @NonNull
    @Override
    public DocItemCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View doc_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item_card, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        doc_item.setLayoutParams(layoutParams);
        return new DocItemCardHolder(doc_item);
    }

    @Override
    public void onBindViewHolder(@NonNull DocItemCardHolder holder, int position) {
        try {
            STKVARIANT feederItem = feedItemList.get(position);
            // Wrapped in bold tags and passed to Utils.fromHtml so the description appears bold in
            // the body.
            String strMsg = "<b>" + feederItem.DESCRIPTION + "</b>";

            // Cleared explicitly because holders are recycled and the bottom line may still hold
            // text from a previous row.
            holder.edtBottomLine.setText("");

            holder.edtBody.setText(Utils.fromHtml(strMsg));
            holder.edtTitle.setText(Utils.fromHtml(feederItem.VARIANTCODE));

            holder.btnPrint.setText("Stocks");
            holder.btnPrint.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.scan_stock_32), null, null);

            holder.btnPrint.setOnClickListener(v -> clickListener.onItemClick(v, position));
            holder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, position));
            holder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, position));
            // Hiding comes after the wiring, so each bind ends with no visible actions, whatever
            // state a recycled holder had.
            holder.vwAction.setVisibility(View.GONE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.btnPrint.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        if (feedItemList != null)
            return feedItemList.size();
        else
            return 0;
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
        void onEditClick(View view, int position);
        void onDeleteClick(View view, int position);
    }

}
