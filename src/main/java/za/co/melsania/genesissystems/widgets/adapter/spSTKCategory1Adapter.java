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
import za.co.melsania.genesissystems.model.STKCategory1;

/**
 * Spinner adapter showing each STKCategory1 as a bold Category1 code with its Description, built on combo_item for both the closed and the drop-down view.
 */
public class spSTKCategory1Adapter extends ArrayAdapter<STKCategory1> {
    final LayoutInflater inflater;
    public spSTKCategory1Adapter(Activity context,  int resource,  int textViewResourceId,  List<STKCategory1> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        // A fresh combo_item is inflated per call, and convertView is not reused.
        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(label(getItem(position))));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            imageView.setImageDrawable(Utils.getDrawable(getContext(),R.drawable.checkbox_30));
        } catch (Exception e) {
            // Exceptions are swallowed, and the partly filled view is still returned.
            e.fillInStackTrace();
        }
        return parentView;
    }
    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {
        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(label(getItem(position))));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            // The icon appears only in the closed spinner, not in drop-down rows.
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }

    /**
     * A null or empty Description drops the " - " part, so only the bold Category1 shows; a null item renders
     * as a bold UNTITLED placeholder.
     */
    private static String label(STKCategory1 item) {
        StringBuilder sb = new StringBuilder();
        if (item!=null){
            if (item.Description != null && !item.Description.isEmpty()){
                sb.append("<b>").append(item.Category1).append("</b>").append(" - ").append(item.Description);
            }else{
                sb.append("<b>").append(item.Category1).append("</b>");
            }
        }
        else {
            sb.append("<b>").append("UNTITLED").append("</b>");
        }
        return sb.toString();
    }
}
