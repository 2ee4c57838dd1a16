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
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.standalonetill.R;

/**
 * List adapter for a stock item's alternative barcodes. Each row shows the barcode and the item's
 * description, and its Remove button reports the row position through BtnClickListener.
 */
public class BarcodeAdapter extends BaseAdapter {
    private final Context context;
    private final List<STKAltBarcode> MyList;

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
    public BarcodeAdapter(Context context, List<STKAltBarcode> MyItemList) {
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

            final STKAltBarcode item = (STKAltBarcode) getItem(position);

            descView.setText(Utils.fromHtml("<b>" + TextUtils.htmlEncode(item.BARCODE) + "</b>"));
            // LINKCODE is shown in place of STOCKCODE when the barcode belongs to a link item.
            String code = item.LINKCODE.isEmpty() ? item.STOCKCODE : item.LINKCODE;
            subView.setText(Utils.fromHtml(TextUtils.htmlEncode(code) + " - " + TextUtils.htmlEncode(item.DESCRIPTION1)));

            // The only action on a row is its delete button; the select button is not used here.
            btnSelect.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setText("Remove");
            // The click handler is set again on every bind so a recycled button reports its
            // current position.
            btnDelete.setOnClickListener(v -> onBtnClickListener.OnBtnClickListener(v, position));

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
