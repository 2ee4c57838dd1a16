package za.co.melsania.standalonetill.views.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SYSCRDPAYMTHD;

/**
 * Spinner adapter showing each creditor payment method (SYSCRDPAYMTHD) by its bold PAYMTHD, using
 * combo_item for both the closed spinner and the list.
 */
public class spSYSCRDPAYMTHDAdapter extends ArrayAdapter<SYSCRDPAYMTHD> {
    final LayoutInflater inflater;
    public spSYSCRDPAYMTHDAdapter(Activity context,  int resource,  int textViewResourceId,  List<SYSCRDPAYMTHD> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        // A new combo_item is inflated on every call, so convertView is never reused.
        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            SYSCRDPAYMTHD item = getItem(position);
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(getTitle(item)));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            imageView.setImageDrawable(Utils.getDrawable(getContext(),R.drawable.checkbox_30));
        } catch (Exception e) {
            // Failures are swallowed, and the partly filled view is returned.
            e.fillInStackTrace();
        }
        return parentView;
    }
    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {
        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            SYSCRDPAYMTHD item = getItem(position);
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(getTitle(item)));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            // Drop-down rows hide the checkbox icon shown in the closed spinner.
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }

    /**
     * The payment method is the only text the row has.
     */
    private String getTitle(SYSCRDPAYMTHD item) {
        StringBuilder sb = new StringBuilder();
        if (item!=null){
            sb.append("<b>").append(item.PAYMTHD).append("</b>");
        }
        else {
            // A null item falls back to bold UNTITLED.
            sb.append("<b>").append("UNTITLED").append("</b>");
        }
        return sb.toString();
    }
}
