/*
 * Displays DEBArea records in a spinner, labelling each with AREA in bold and DESCRIPTION after a
 * dash when the description is not empty. getView and getDropDownView follow the same steps:
 * inflate a new combo_item row, build the label and set it on txtTitle via Utils.fromHtml. The
 * collapsed view shows a checkbox icon, and drop-down rows hide it. Exceptions are caught without
 * logging, and the row is returned either way.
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
import za.co.melsania.genesissystems.model.DEBArea;

public class spDEBAreaAdapter extends ArrayAdapter<DEBArea> {
    /**
     * Shared by both view methods; it comes from the Activity, while the resource ids in the
     * constructor only reach ArrayAdapter.
     */
    final LayoutInflater inflater;
    public spDEBAreaAdapter(Activity context,  int resource,  int textViewResourceId,  List<DEBArea> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {

        // A new row is inflated per call; convertView and parent are not used.
        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            DEBArea item = getItem(position);
            StringBuilder sb = new StringBuilder();
            if (item!=null){
                // An empty DESCRIPTION leaves the label as the bold area alone. A null DESCRIPTION
                // throws here, and the row keeps its layout default text.
                if (!item.DESCRIPTION.isEmpty()){
                    // For AREA "N1" and DESCRIPTION "North" the label is "<b>N1</b> - North".
                    sb.append("<b>").append(item.AREA).append("</b>").append(" - ").append(item.DESCRIPTION);
                }else{
                    sb.append("<b>").append(item.AREA).append("</b>");
                }
            }
            else {
                // Gives a null list entry a visible placeholder label.
                sb.append("<b>").append("UNTITLED").append("</b>");
            }
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(sb.toString()));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            // Only the collapsed view shows this icon.
            imageView.setImageDrawable(Utils.getDrawable(getContext(),R.drawable.checkbox_30));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }
    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {
        // Mirrors getView so the open list and the closed view label an area the same way.
        View parentView = inflater.inflate(R.layout.combo_item, null, true);

        try {
            DEBArea item = getItem(position);
            StringBuilder sb = new StringBuilder();
            if (item!=null){
                if (!item.DESCRIPTION.isEmpty()){
                    sb.append("<b>").append(item.AREA).append("</b>").append(" - ").append(item.DESCRIPTION);
                }else{
                    sb.append("<b>").append(item.AREA).append("</b>");
                }
            }
            else {
                sb.append("<b>").append("UNTITLED").append("</b>");
            }
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(sb.toString()));

            ImageView imageView = parentView.findViewById(R.id.imageView);
            // GONE frees the icon's space so the area label fills each drop-down entry.
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }
}
