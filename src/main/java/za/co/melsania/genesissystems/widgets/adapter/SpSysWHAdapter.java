/*
 * Renders SYSWH records as rows of a spinner-style list, using the combo_item layout both for the
 * closed view and for each drop-down entry. Both overridden methods read the item at the given
 * position, build an HTML label with WH in bold, pass it to Utils.fromHtml and set the result on
 * txtTitle. They differ only in the icon, which the closed view shows and the drop-down rows hide.
 * Every call inflates a new row, and any exception is caught so a row is still returned.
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
import za.co.melsania.genesissystems.model.SYSWH;

public class SpSysWHAdapter extends ArrayAdapter<SYSWH> {
    /**
     * Obtained once from the Activity in the constructor and shared by both view methods.
     */
    final LayoutInflater inflater;
    /**
     * The resource ids go to ArrayAdapter, but both overrides below inflate combo_item themselves,
     * so these ids do not pick the row layout.
     */
    public SpSysWHAdapter(Activity context,  int resource,  int textViewResourceId,  List<SYSWH> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        // With a null root the attach flag is ignored, so the combo_item root comes back
        // unattached and convertView is never reused.
        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            SYSWH item = getItem(position);
            StringBuilder sb = new StringBuilder();
            if (item!=null){
                // A null WHNAME throws here, and the catch below returns the row with txtTitle
                // still showing its layout default.
                if (!item.WHNAME.isEmpty()){
                    // For WH "01" and WHNAME "Main" the label is "<b>01</b> - Main".
                    sb.append("<b>").append(item.WH).append("</b>").append(" - ").append(item.WHNAME);
                }else{
                    sb.append("<b>").append(item.WH).append("</b>");
                }
            }
            else {
                sb.append("<b>").append("UNTITLED").append("</b>");
            }
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(sb.toString()));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            imageView.setImageDrawable(Utils.getDrawable(getContext(),R.drawable.checkbox_30));
        } catch (Exception e) {
            // Nothing is logged, and the caller receives whatever part of the row was filled
            // before the failure.
            e.fillInStackTrace();
        }
        return parentView;
    }
    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {

        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            SYSWH item = getItem(position);
            StringBuilder sb = new StringBuilder();
            if (item!=null){
                if (!item.WHNAME.isEmpty()){
                    sb.append("<b>").append(item.WH).append("</b>").append(" - ").append(item.WHNAME);
                }else{
                    sb.append("<b>").append(item.WH).append("</b>");
                }
            }
            else {
                sb.append("<b>").append("UNTITLED").append("</b>");
            }
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(sb.toString()));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            // GONE removes the icon from layout, so the title takes its space in each drop-down
            // entry.
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }
}
