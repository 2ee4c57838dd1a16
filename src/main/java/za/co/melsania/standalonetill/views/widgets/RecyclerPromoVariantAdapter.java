/*
 * Binds PROMO_VARIANT_PRICE records to SelectCardButtonsHolder cards from the select_card_grid
 * layout. Each card is titled with VARIANTPROMO and a variant label, and its body shows a rounded
 * quantity range and the inclusive price. Card taps go to the caller's ClickListener. With
 * manipulate_record true, three buttons appear: Edit, Delete and Stocks. Stocks reports through
 * the same onItemClick as a card tap. setOnClickListener has to be called before any tap, because
 * the lambdas read clickListener only when they fire.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerPromoVariantAdapter extends RecyclerView.Adapter<SelectCardButtonsHolder> {
    private final List<PROMO_VARIANT_PRICE> feedItemList;
    private final Context mContext;
    private ClickListener clickListener;
    /**
     * Set once in the constructor; controls whether the three action buttons are configured and
     * shown.
     */
    private final boolean manipulate_record ;

    /**
     * Callback for taps; the position passed is the one captured when the row was bound.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onEditClick(View v, int position);
        void onDeleteClick(View v, int position);
    }

    public RecyclerPromoVariantAdapter(Context context, List<PROMO_VARIANT_PRICE> feedItemList, boolean manipulate_record) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.manipulate_record = manipulate_record ;
    }

    @Override
    public SelectCardButtonsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated without a parent, so explicit full-width, wrap-content params
        // replace the ones that would otherwise come from the layout root.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_card_grid, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        SelectCardButtonsHolder mh = new SelectCardButtonsHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(SelectCardButtonsHolder customViewHolder, final int i) {
        try {

            PROMO_VARIANT_PRICE feedItem = feedItemList.get(i);
            // Quantities are rounded with Math.round rather than formatted, so FROMQTY 2.6 and
            // TOQTY 10.4 show as "3 - 10".
            String body = "QTY. : <b>" + Math.round(feedItem.FROMQTY) + "</b>" ;
            body = body + " - <b>" + Math.round(feedItem.TOQTY) + "</b><br>";

            body = body + "Incl. : <b>" + Utils.format2Decimal(feedItem.PRICEINCL) + "</b><br>";


            // The title falls back to VARIANTCODE when VARIANTNAME is empty; a null VARIANTNAME
            // throws and is handled by the catch below.
            String var_name = feedItem.VARIANTNAME ;
            if (feedItem.VARIANTNAME.isEmpty() == true)
                var_name = feedItem.VARIANTCODE ;

            customViewHolder.txtTitle.setText(Utils.fromHtml("<b>" + feedItem.VARIANTPROMO + "</b> - " + var_name));
            customViewHolder.txtBody.setText(Utils.fromHtml(body));
            // The right column is explicitly set to empty text, since this adapter has nothing to
            // show there.
            customViewHolder.txtBodyRight.setText(Utils.fromHtml(""));
            // i is fixed at bind time, so the reported position is the row's position when it was
            // last bound.
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
            // Action Buttons
            if (manipulate_record == true) {

                // Edit on btn1 and Delete on btn2 each get their icon drawn above the text.
                customViewHolder.btn1.setText(Utils.fromHtml("Edit"));
                customViewHolder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.edit_32), null, null);
                customViewHolder.btn1.setVisibility(View.VISIBLE);
                customViewHolder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, i));
                customViewHolder.btn2.setText(Utils.fromHtml("Delete"));
                customViewHolder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.remove_32), null, null);
                customViewHolder.btn2.setVisibility(View.VISIBLE);
                customViewHolder.btn2.setOnClickListener(view -> clickListener.onDeleteClick(view, i));

               // Add button to show Stocks
                customViewHolder.btn3.setText(Utils.fromHtml("Stocks"));
                // Stocks on btn3 reports through onItemClick, so the listener can tell it apart
                // from a card tap only by the view it receives.
                customViewHolder.btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.scan_stock_32), null, null);
                customViewHolder.btn3.setVisibility(View.VISIBLE);
                customViewHolder.btn3.setOnClickListener(view -> clickListener.onItemClick(view, i));
            }

        } catch (Exception err) {
            // Any exception during the bind is shown to the user as a long Toast from
            // UserMessage.friendly.
            err.fillInStackTrace();
            Toast toast = Toast.makeText(mContext, UserMessage.friendly(err), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
