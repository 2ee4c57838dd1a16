/*
 * Supplies SysPrintTemplate records to a spinner, labelling each one with its CODE in bold
 * followed by its DESCRIPTION. getView and getDropDownView build the same label and inflate a new
 * combo_item row on every call. The closed view carries a statement icon, while drop-down rows
 * hide it. Exceptions in either method are caught, and the inflated row is returned as it stands.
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
import za.co.melsania.genesissystems.model.SysPrintTemplate;

public class SysPrintTemplateAdapter extends ArrayAdapter<SysPrintTemplate> {
    /**
     * Taken from the Activity in the constructor; the ArrayAdapter resource ids are not used to
     * build rows, because both overrides inflate combo_item.
     */
    final LayoutInflater inflater;
    public SysPrintTemplateAdapter(Activity context,  int resource,  int textViewResourceId,  List<SysPrintTemplate> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {

        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            SysPrintTemplate item = getItem(position);
            StringBuilder sb = new StringBuilder();
            if (item!=null){
                    // The separator is appended unconditionally. CODE "INV" with an empty
                    // DESCRIPTION renders as "<b>INV</b> - ", and a null DESCRIPTION appends the
                    // literal text "null".
                    sb.append("<b>").append(item.CODE).append("</b>").append(" - ").append(item.DESCRIPTION);
            }
            else {
                // Reached only when the list holds null at this position.
                sb.append("<b>").append("UNTITLED").append("</b>");
            }
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(sb.toString()));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            // Only the collapsed view gets an icon; the drop-down version below hides it.
            imageView.setImageDrawable(Utils.getDrawable(getContext(),R.drawable.statement_32));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }
    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {

        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            SysPrintTemplate item = getItem(position);
            StringBuilder sb = new StringBuilder();
            if (item!=null){
                    sb.append("<b>").append(item.CODE).append("</b>").append(" - ").append(item.DESCRIPTION);
            }
            else {
                sb.append("<b>").append("UNTITLED").append("</b>");
            }
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(sb.toString()));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            // The icon is collapsed rather than made invisible, so it takes no space in the list
            // entry.
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }
}
