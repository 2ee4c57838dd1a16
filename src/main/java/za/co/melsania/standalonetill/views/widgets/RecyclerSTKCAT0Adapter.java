/*
 * Binds STKCategory0 records to DocItemCardHolder cards from the doc_item_card layout. Each card
 * shows Category0 as the title and Description in bold as the body. The print, edit and delete
 * buttons are wired to the caller's ClickListener, then hidden together with vwAction, so the card
 * stays display-only while those views are GONE. Without a stored Context, a failing bind is not
 * reported to the user.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.standalonetill.R;

public class RecyclerSTKCAT0Adapter extends RecyclerView.Adapter<DocItemCardHolder> {
    private final List<STKCategory0> feedItemList;
    /**
     * Dereferenced only when a wired button is tapped, so setOnClickListener must be called before
     * such a tap.
     */
    private ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(View v, int position);
        void onEditClick(View v, int position);
        void onDeleteClick(View v, int position);
    }

    public RecyclerSTKCAT0Adapter(List<STKCategory0> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public DocItemCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // No parent is passed to inflate, so explicit full-width, wrap-content params are applied
        // to the card.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doc_item_card, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        DocItemCardHolder mh = new DocItemCardHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(DocItemCardHolder customViewHolder, final int i) {
        try {

            STKCategory0 feedItem = feedItemList.get(i);

            String docDetails = "<b>" + feedItem.Description + "</b>";

            // Clearing the bottom line keeps a recycled card from showing a previous row's text.
            customViewHolder.edtBottomLine.setText("");
            customViewHolder.edtBody.setText(Utils.fromHtml( docDetails));

            customViewHolder.edtTitle.setText(Utils.fromHtml(feedItem.Category0));
            // btnPrint is relabelled Stocks with the scan_stock_32 icon drawn above the text. It,
            // Edit and Delete all report the position i captured at bind time.
            customViewHolder.btnPrint.setText("Stocks");
            customViewHolder.btnPrint.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.scan_stock_32), null, null);

            customViewHolder.btnPrint.setOnClickListener(view -> clickListener.onItemClick(view, i));

            customViewHolder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, i));

            customViewHolder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, i));


            // Every action view is set to GONE after wiring, so while hidden the listeners above
            // receive no taps.
            customViewHolder.vwAction.setVisibility(View.GONE) ;
            customViewHolder.btnEdit.setVisibility(View.GONE) ;
            customViewHolder.btnPrint.setVisibility(View.GONE) ;
            customViewHolder.btnDelete.setVisibility(View.GONE) ;

        } catch (Exception err) {
            // An exception stops the bind with no message shown, and the card keeps whatever was
            // set before it.
            err.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows are reported when the list is null.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
