/*
 * Binds a list of PROMO_COMBO_PRICE records to cards built from the select_card_grid layout and
 * held in SelectCardButtonsHolder. For each row, onBindViewHolder builds small HTML strings for
 * the title, the left body and the right body from the record's fields, then wires a tap on the
 * card to the caller's ClickListener. When the adapter is built with manipulate_record true, the
 * holder's first two buttons become Edit and Delete and report to onEditClick and onDeleteClick.
 * setOnClickListener must be called before any card is tapped, because the click lambdas read
 * clickListener only when they run.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerPromoComboAdapter extends RecyclerView.Adapter<SelectCardButtonsHolder> {
    private final List<PROMO_COMBO_PRICE> feedItemList;
    private final Context mContext;
    private ClickListener clickListener;
    /**
     * Fixed at construction; when true, every row that binds without error gets the Edit and
     * Delete buttons.
     */
    private final boolean manipulate_record ;

    /**
     * Callback for the three kinds of tap; each method receives the tapped view and the adapter
     * position captured when the row was bound.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onEditClick(View v, int position);
        void onDeleteClick(View v, int position);
    }

    public RecyclerPromoComboAdapter(Context context, List<PROMO_COMBO_PRICE> feedItemList, boolean manipulate_record) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.manipulate_record = manipulate_record ;
    }

    @Override
    public SelectCardButtonsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated without a parent, so the layout root's own parameters are not
        // applied; the explicit params below make each card full width and as tall as its content.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_card_grid, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        SelectCardButtonsHolder mh = new SelectCardButtonsHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(SelectCardButtonsHolder customViewHolder, final int i) {
        try {

            PROMO_COMBO_PRICE feedItem = feedItemList.get(i);
            String body = ""  ;
            // The bold description line is added only when DESCRIPTION is non-empty; a null
            // DESCRIPTION throws here and is handled by the catch below.
            if  (feedItem.DESCRIPTION.isEmpty() == false ) {
                body = body + "<b>" + TextUtils.htmlEncode(feedItem.DESCRIPTION) + "</b><br>";
            }
            body = body + "Org. Sell Incl. : <b>" + Utils.format2Decimal(feedItem.DEFSELLINCL) + "</b><br>";
            body = body + "Cost Incl. : <b>" + Utils.format2Decimal(feedItem.COSTINCL) + "</b><br>";
            body = body + "Sell Incl. : <b>" + Utils.format2Decimal(feedItem.SELLINCL) + "</b><br>";


            String rightBody = "Quantity: <b>" + Utils.formatWeight(feedItem.QUANTITY) + "</b>";

            // VARIANTCODE takes precedence over LINKCODE, which takes precedence over STOCKCODE.
            // For example, STOCKCODE "A", LINKCODE "B" and an empty VARIANTCODE give "B".
            String stockCode = feedItem.STOCKCODE ;
            if (!feedItem.LINKCODE.isEmpty() ){ stockCode = feedItem.LINKCODE ; }
            if (!feedItem.VARIANTCODE.isEmpty() ){ stockCode = feedItem.VARIANTCODE ; }

            // stockCode is HTML-escaped so that characters such as < or & show literally instead
            // of being taken as tags.
            customViewHolder.txtTitle.setText(Utils.fromHtml("<b>" + feedItem.COMBONO + "</b> - " + TextUtils.htmlEncode(stockCode)));
            customViewHolder.txtBody.setText(Utils.fromHtml(body));
            customViewHolder.txtBodyRight.setText(Utils.fromHtml(rightBody));
            // The lambda captures i at bind time, so the position reported is the one this row had
            // when it was last bound.
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
            // Action Buttons
            if (manipulate_record == true) {

                // Edit goes on btn1 and Delete on btn2, each with its icon drawn above the text.
                customViewHolder.btn1.setText(Utils.fromHtml("Edit"));
                customViewHolder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.edit_32), null, null);
                customViewHolder.btn1.setVisibility(View.VISIBLE);
                customViewHolder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, i));

                customViewHolder.btn2.setText(Utils.fromHtml("Delete"));
                customViewHolder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.remove_32), null, null);
                customViewHolder.btn2.setVisibility(View.VISIBLE);
                customViewHolder.btn2.setOnClickListener(view -> clickListener.onDeleteClick(view, i));

            }

        } catch (Exception err) {
            // Any failure during the bind is shown as a long Toast with UserMessage.friendly's
            // text, using the Context passed to the constructor.
            err.fillInStackTrace();
            Toast toast = Toast.makeText(mContext, UserMessage.friendly(err), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
