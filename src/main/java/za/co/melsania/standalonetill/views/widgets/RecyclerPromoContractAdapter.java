/*
 * Binds STKCprDet records to cards from the select_card_grid layout held in
 * SelectCardButtonsHolder. Each bind builds three HTML strings. The title holds CPRNO and a stock
 * code. The left body holds the description, the quantity range, the price and the maximum
 * quantity. The right body holds free-item details, filled only when the record has a free item. A
 * tap on the card goes to the caller's ClickListener. With manipulate_record true, Edit and Delete
 * buttons are also shown. setOnClickListener must be called before any tap, since each lambda
 * reads clickListener only when it fires.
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
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerPromoContractAdapter extends RecyclerView.Adapter<SelectCardButtonsHolder> {
    private final List<STKCprDet> feedItemList;
    private final Context mContext;
    private ClickListener clickListener;
    /**
     * Fixed at construction; when true, every row that binds without error shows Edit on btn1 and
     * Delete on btn2.
     */
    private final boolean manipulate_record ;


    /**
     * Callback for card, edit and delete taps; each method receives the tapped view and the
     * position captured at bind time.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onEditClick(View v, int position);
        void onDeleteClick(View v, int position);
    }

    public RecyclerPromoContractAdapter(Context context, List<STKCprDet> feedItemList, boolean manipulate_record) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.manipulate_record = manipulate_record ;
    }

    @Override
    public SelectCardButtonsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the layout root's params, so full-width, wrap-content
        // params are set here by hand.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_card_grid, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        SelectCardButtonsHolder mh = new SelectCardButtonsHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(SelectCardButtonsHolder customViewHolder, final int i) {
        try {

            STKCprDet feedItem = feedItemList.get(i);
            String body = "";

            // DESCRIPTION1 leads the body in bold, followed by a blank line, only when it is
            // non-empty.
            body = !feedItem.DESCRIPTION1.isEmpty() ? body + "<b>" + TextUtils.htmlEncode(feedItem.DESCRIPTION1) + "</b><br><br>" : body;
            // FROMQTY and TOQTY form a single range line, for example "QTY. : 1 - 10" when they
            // are 1 and 10, each passed through Utils.formatWeight.
            body = body + "QTY. : <b>" + Utils.formatWeight(feedItem.FROMQTY) + "</b>";
            body = body + " - <b>" + Utils.formatWeight(feedItem.TOQTY) + "</b><br>";

            body = body + "Incl. : <b>" + Utils.format2Decimal(feedItem.PRICEINCL) + "</b><br>";
            body = body + "MAX QTY. : <b>" + Utils.formatWeight(feedItem.MAXQTY) + "</b>";

            // The right column stays empty unless FREEDESCRIPTION1 is non-empty. In that case it
            // shows the free item in green, then the free quantity and the FREEPER figure.
            String rightBody = "";
            if (feedItem.FREEDESCRIPTION1.isEmpty() == false) {
                // The colour comes from Utils.getColorHex for R.color.colorGreen and is placed
                // inside a font tag. The free item's codes and description are HTML-escaped before
                // joining. With FREESTOCKCODE "X", FREELINKCODE "Y" and FREEDESCRIPTION1 "Z", the
                // green text reads **X(Y) - Z. With an empty FREELINKCODE it reads **X - Z.
                rightBody = "FREE ITEM: <font color='" + Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorGreen) + "' size=2>**" + TextUtils.htmlEncode(feedItem.FREESTOCKCODE);
                rightBody = feedItem.FREELINKCODE.isEmpty() == false ? rightBody + "(" + TextUtils.htmlEncode(feedItem.FREELINKCODE) + ")" : rightBody;
                rightBody = rightBody + " - " + TextUtils.htmlEncode(feedItem.FREEDESCRIPTION1);
                rightBody = rightBody + "</font><br>";
                rightBody = rightBody + "Free QTY. : <b>" + Utils.formatWeight(feedItem.FREEQTY) + "</b><br>";
                rightBody = rightBody + "For Every  : <b>" + Utils.formatWeight(feedItem.FREEPER) + "</b><br>";
            }


            // The title uses LINKCODE in place of STOCKCODE when LINKCODE is non-empty; the chosen
            // code is escaped before display.
            String stockCode = feedItem.STOCKCODE ;

            if (!feedItem.LINKCODE.isEmpty() ){ stockCode = feedItem.LINKCODE ; }

            customViewHolder.txtTitle.setText(Utils.fromHtml("<b>" + feedItem.CPRNO + "</b> - " + TextUtils.htmlEncode(stockCode)));
            customViewHolder.txtBody.setText(Utils.fromHtml(body));
            customViewHolder.txtBodyRight.setText(Utils.fromHtml(rightBody));
            // i is captured when the row binds, so the position passed to onItemClick is the one
            // from the last bind.
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));

            // Action Buttons
            if (manipulate_record == true) {

                // The icons are drawn above the button text.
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
            // A failure anywhere in the bind is shown as a long Toast with UserMessage.friendly's
            // text.
            err.fillInStackTrace();
            Toast toast = Toast.makeText(mContext, UserMessage.friendly(err), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
