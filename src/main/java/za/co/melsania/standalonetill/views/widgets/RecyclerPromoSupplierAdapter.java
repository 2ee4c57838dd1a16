/*
 * Shows PROMO_CONTRACT_SUPPLIER records as display-only cards from the select_card layout. Each
 * card's title joins the record's CPRNO with its ACCOUNT in bold. Unlike the other promo adapters
 * in this package, it uses its own CustomViewHolder and has no click listener or action buttons.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.PROMO_CONTRACT_SUPPLIER;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerPromoSupplierAdapter extends RecyclerView.Adapter<RecyclerPromoSupplierAdapter.CustomViewHolder> {
    private final List<PROMO_CONTRACT_SUPPLIER> feedItemList;
    private final Context mContext;

    public RecyclerPromoSupplierAdapter(Context context, List<PROMO_CONTRACT_SUPPLIER> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // No parent is given to inflate, so the row gets full-width, wrap-content params set
        // explicitly.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_card, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        CustomViewHolder mh = new CustomViewHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        try {

            PROMO_CONTRACT_SUPPLIER feedItem = feedItemList.get(i);

            String body = "";

            // The body is set to an empty string, so a recycled card does not keep a previous
            // row's body text.
            customViewHolder.edtBody.setText(Utils.fromHtml(body));
            String acc = "<b>" + feedItem.ACCOUNT + "<b>" ;
            // For example, CPRNO 5 and ACCOUNT "A" give the title "5 - A", with A in bold.
            customViewHolder.edtTitle.setText(Utils.fromHtml(feedItem.CPRNO + " - " + acc ));


        } catch (Exception err) {
            // A failing bind is reported as a long Toast with UserMessage.friendly's text.
            err.fillInStackTrace();
            Toast toast = Toast.makeText(mContext, UserMessage.friendly(err), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Finds the title and body TextViews once per inflated card, so binding does not repeat
     * findViewById.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        protected final TextView edtTitle;
        protected final TextView edtBody;

        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = (TextView) view.findViewById(R.id.txtTitle);
            this.edtBody = (TextView) view.findViewById(R.id.txtBody);

        }
    }
}
