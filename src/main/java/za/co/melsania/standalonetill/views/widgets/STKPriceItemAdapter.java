package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.standalonetill.R;

/**
 * List adapter for a stock item's prices. Each row shows the price code with its prices and
 * margins; tapping the row reports it through OnItemClickListener (edit) and its Remove button
 * through OnBtnClickListener (delete).
 */
public class STKPriceItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<STKPrice> MyList;

    private BtnClickListener onBtnClickListener;

    public interface BtnClickListener {
        /**
         * The Remove button of the row at position was pressed.
         */
        void OnBtnClickListener(View view, int position);

        /**
         * The row at position was tapped.
         */
        void OnItemClickListener(View view, int position);
    }

    /**
     * The list is kept as given, not copied, so positions reported to the listener index the
     * caller's own list.
     */
    public STKPriceItemAdapter(Context context, List<STKPrice> MyItemList) {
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

            final STKPrice item = (STKPrice) getItem(position);

            descView.setText(Utils.fromHtml("<b>" + item.PRICECODE + "</b> - " + item.DESCRIPTION));

            StringBuilder sub = new StringBuilder();
            sub.append("Incl. <b>").append(Utils.formatDecimal(item.INCL)).append("</b>  Excl. <b>").append(Utils.formatDecimal(item.EXCL)).append("</b><br/>");
            sub.append("GP <b>").append(Utils.formatDecimal(item.GP)).append("%</b>  MUP <b>").append(Utils.formatDecimal(item.MUP)).append("%</b>");
            if (!item.FROMDATE.isEmpty()) sub.append("<br/>From <b>").append(item.FROMDATE).append("</b>");
            subView.setText(Utils.fromHtml(sub.toString()));

            btnSelect.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setText("Remove");
            // Both handlers are set again on every bind so a recycled row reports its current
            // position.
            btnDelete.setOnClickListener(v -> onBtnClickListener.OnBtnClickListener(v, position));
            mainView.setOnClickListener(v -> onBtnClickListener.OnItemClickListener(v, position));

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
