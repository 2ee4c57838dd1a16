/*
 * Shows POSCashier records in a spinner, each labelled with EMPLNO in bold and EMPLNAME appended
 * after a dash when it is not empty. Both view methods inflate a new combo_item row on each call,
 * build the label through Utils.fromHtml and set it on txtTitle. The closed view adds a checkbox
 * icon, and drop-down rows hide it. Exceptions are swallowed, so the caller always gets the
 * inflated row back.
 */
package za.co.melsania.genesissystems.widgets.adapter;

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
import za.co.melsania.genesissystems.model.POSCashier;

public class spCashierAdapter extends ArrayAdapter<POSCashier> {
    /**
     * Taken from the Activity in the constructor. The resource ids also passed there go to
     * ArrayAdapter, but neither override uses them.
     */
    final LayoutInflater inflater;
    public spCashierAdapter(Activity context,  int resource,  int textViewResourceId,  List<POSCashier> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        // A null root means the layout's root parameters are not applied against parent, and
        // convertView is ignored.
        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            POSCashier item = getItem(position);
            StringBuilder sb = new StringBuilder();
            if (item!=null){
                // A null EMPLNAME throws at isEmpty, and the catch returns the row with its
                // default title text.
                if (!item.EMPLNAME.isEmpty()){
                    // For EMPLNO "7" and EMPLNAME "CLERK" the label is "<b>7</b> - CLERK"; with an
                    // empty name it is "<b>7</b>" alone.
                    sb.append("<b>").append(item.EMPLNO).append("</b>").append(" - ").append(item.EMPLNAME);
                }else{
                    sb.append("<b>").append(item.EMPLNO).append("</b>");
                }
            }
            else {
                // Reached when the list holds null at this position.
                sb.append("<b>").append("UNTITLED").append("</b>");
            }
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(sb.toString()));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            // The icon is set only in the collapsed view.
            imageView.setImageDrawable(Utils.getDrawable(getContext(),R.drawable.checkbox_30));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }
    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {
        // Same label as getView, built again for each drop-down entry.
        View parentView = inflater.inflate(R.layout.combo_item, null, true);

        try {
            POSCashier item = getItem(position);
            StringBuilder sb = new StringBuilder();
            if (item!=null){
                if (!item.EMPLNAME.isEmpty()){
                    sb.append("<b>").append(item.EMPLNO).append("</b>").append(" - ").append(item.EMPLNAME);
                }else{
                    sb.append("<b>").append(item.EMPLNO).append("</b>");
                }
            }
            else {
                sb.append("<b>").append("UNTITLED").append("</b>");
            }
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(sb.toString()));

            ImageView imageView = parentView.findViewById(R.id.imageView);
            // The drop-down hides the icon entirely so it takes no space.
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }
}
