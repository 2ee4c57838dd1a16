/*
 * Feeds PROMO_COMBO_PRICE rows into combo_trolley_item views through a BaseAdapter. Each row shows
 * the quantity, a code with a description, and a price chosen by the VAT indicator passed to the
 * constructor. A view handed back for reuse is refilled; otherwise a new one is inflated. The
 * delete button sends the row position to the ManipulationClickListener, which must be set through
 * setOnManipulationClickListner before any delete tap.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerComboItemsAdapter extends BaseAdapter {
    private final List<PROMO_COMBO_PRICE> feedItemList;
    private final Context mContext;
    /**
     * The value is trimmed and compared without regard to case: "I" selects SELLINCL and "E"
     * selects SELLEXCL. It must not be null, since it is trimmed on every row.
     */
    private final String VATIndicator;
    private ManipulationClickListener manipulationClickListener;

    public interface ManipulationClickListener {
        void onDeleteClick(View v, int position);
    }

    public RecyclerComboItemsAdapter(Context c, List<PROMO_COMBO_PRICE> feedItemList, String VATIndicator) {
        this.feedItemList = feedItemList;
        this.mContext = c;
        this.VATIndicator = VATIndicator;
    }

    @Override
    public int getCount() {
        // Unlike the RecyclerView adapters here, this calls size directly and needs a non-null
        // list.
        return feedItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return feedItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try {
            // A view passed in for reuse skips inflation, but all fields below are rewritten, so
            // no old row data survives.
            if (view == null) {
                LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.combo_trolley_item, null);
            }

            final TextView txtCost = view.findViewById(R.id.txtCost);
            final TextView txtDesc = view.findViewById(R.id.txtDesc);
            final TextView txtQty = view.findViewById(R.id.txtQty);
            Button btnDelete = view.findViewById(R.id.btnDelete);
            try {
                final PROMO_COMBO_PRICE row = feedItemList.get(i);
                // The inclusive price is the default, so a blank or unknown indicator such as "N"
                // shows SELLINCL.
                double cost = row.SELLINCL;
                if (VATIndicator.trim().equalsIgnoreCase("I"))
                    cost = row.SELLINCL;
                else if (VATIndicator.trim().equalsIgnoreCase("E"))
                    cost = row.SELLEXCL;
                // The quantity is rounded to three decimals before formatWeight: 1.23456 becomes
                // 1.235.
                String strQTY = "Qty. <font size=2 ><big><b>"
                        + Utils.formatWeight(Utils.sg_RoundTo(row.QUANTITY, 3))
                        + "<b></big></font>";
                // The code shown falls back from LINKCODE to STOCKCODE to VARIANTCODE. With an
                // empty link code and a stock code of "A1", "A1" is shown.
                String LinkCode = row.LINKCODE;
                if(LinkCode.isEmpty())
                    LinkCode = row.STOCKCODE;
                if(LinkCode.isEmpty())
                    LinkCode = row.VARIANTCODE;
                txtQty.setText(Utils.fromHtml(strQTY));
                // The code and description are HTML-escaped, so characters like < or & in them
                // appear literally instead of being read as markup.
                txtDesc.setText(Utils.fromHtml("<b>" + TextUtils.htmlEncode(LinkCode) + "</b> - " + TextUtils.htmlEncode(row.DESCRIPTION.trim())));
                txtCost.setText(Utils.fromHtml(Utils.formatDecimal(cost)));
                btnDelete.setOnClickListener(v -> manipulationClickListener.onDeleteClick(v, i));
                // The colours are reset to black on every call, so a reused view does not keep a
                // colour set elsewhere.
                txtDesc.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                txtCost.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                txtQty.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
            } catch (Exception ex) {
                // Row-level failures also show a long toast with UserMessage.friendly's text, and
                // the view is still returned.
                ex.fillInStackTrace();
                Toast.makeText(mContext, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // This catches failures in inflation or lookup. The view is returned as it stands,
            // which is still null if inflation itself failed.
            ex.fillInStackTrace();
        }
        return view;
    }

    public void setOnManipulationClickListner(ManipulationClickListener manipulationClickListener) {
        this.manipulationClickListener = manipulationClickListener;
    }

}
