package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.standalonetill.R;

/**
 * List adapter for the contract price lines of one stock item. Each row shows the item, its
 * quantity band and the contract price, and its Edit button reports the row position through
 * BtnClickListener.
 */
public class STKCprDetItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<STKCprDet> MyList;

    private BtnClickListener onBtnClickListener;

    public interface BtnClickListener {
        /**
         * position is the index of the row whose button was pressed.
         */
        void OnBtnClickListener(View v, int position);
    }

    /**
     * The list is kept as given, not copied, so positions reported to the listener index the
     * caller's own list.
     */
    public STKCprDetItemAdapter(Context context, List<STKCprDet> MyItemList) {
        this.context = context;
        this.MyList = MyItemList;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return (MyList != null ? MyList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return MyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift whenever MyList is reordered or changed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Rows are recycled: inflate only when no view is offered. Everything below rebinds
            // the reused view.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.user_item_row, null);
            }

            View mainView = convertView.findViewById(R.id.viewMain);
            TextView descView = convertView.findViewById(R.id.txtDesc);
            TextView subView = convertView.findViewById(R.id.txtSub);
            Button btnSelect = convertView.findViewById(R.id.btnSelect);
            Button btnDelete = convertView.findViewById(R.id.btnDelete);

            final STKCprDet item = (STKCprDet) getItem(position);

            // LINKCODE is shown in place of STOCKCODE for a link item.
            String code = item.LINKCODE.isEmpty() ? item.STOCKCODE : item.LINKCODE;
            descView.setText(Utils.fromHtml("<b>" + TextUtils.htmlEncode(code) + "</b> - " + TextUtils.htmlEncode(item.DESCRIPTION1)));

            StringBuilder sub = new StringBuilder();
            sub.append("Qty. <b>").append(Utils.formatWeight(item.FROMQTY)).append("</b> to <b>").append(Utils.formatWeight(item.TOQTY)).append("</b><br/>");
            sub.append("Price <b>").append(Utils.formatDecimal(item.PRICEINCL)).append("</b> incl. <b>").append(Utils.formatDecimal(item.PRICEEXCL)).append("</b> excl.");
            // The free-goods line appears only when the line gives something away.
            if (item.FREEQTY > 0) {
                String freeCode = item.FREELINKCODE.isEmpty() ? item.FREESTOCKCODE : item.FREELINKCODE;
                sub.append("<br/>Free <b>").append(Utils.formatWeight(item.FREEQTY)).append("</b> per <b>").append(Utils.formatWeight(item.FREEPER)).append("</b>");
                if (!freeCode.isEmpty()) sub.append(" of <b>").append(TextUtils.htmlEncode(freeCode)).append("</b> ").append(TextUtils.htmlEncode(item.FREEDESCRIPTION1));
            }
            subView.setText(Utils.fromHtml(sub.toString()));

            // The only action on a row is its select button, which opens the line; there is no
            // delete on this list.
            btnDelete.setVisibility(View.GONE);
            btnSelect.setVisibility(View.VISIBLE);
            btnSelect.setText("Edit");
            // The click handler is set again on every bind so a recycled button reports its
            // current position.
            btnSelect.setOnClickListener(v -> onBtnClickListener.OnBtnClickListener(v, position));

            // Padding is in raw pixels, not dp.
            mainView.setPadding(10, 10, 10, 10);

        } catch (Exception e) {
            // On failure the row is returned as far as it was bound.
            e.fillInStackTrace();
        }
        return convertView;
    }

    /**
     * The listener field is read at click time, so this must be called before any tap.
     */
    public void setOnBtnClickListener(BtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
