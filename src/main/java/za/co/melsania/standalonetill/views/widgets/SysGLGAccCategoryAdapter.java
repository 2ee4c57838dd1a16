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
import za.co.melsania.genesissystems.model.GLGAccCategory;

/**
 * Spinner adapter showing each GLGAccCategory as a bold GLCategory with its Description, using
 * combo_item for both the closed spinner and the list.
 */
public class SysGLGAccCategoryAdapter extends ArrayAdapter<GLGAccCategory> {
    final LayoutInflater inflater;
    public SysGLGAccCategoryAdapter(Activity context,  int resource,  int textViewResourceId,  List<GLGAccCategory> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        // A new combo_item is inflated on every call, so convertView is never reused.
        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            GLGAccCategory item = getItem(position);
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
            GLGAccCategory item = getItem(position);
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
     * Bold GLCategory - Description; the "All" entry has an empty GLCategory and shows only its
     * description.
     */
    private String getTitle(GLGAccCategory item) {
        StringBuilder sb = new StringBuilder();
        if (item!=null){
            if (item.GLCategory.isEmpty()){
                sb.append("<b>").append(item.Description).append("</b>");
            }else if (!item.Description.isEmpty()){
                sb.append("<b>").append(item.GLCategory).append("</b>").append(" - ").append(item.Description);
            }else{
                sb.append("<b>").append(item.GLCategory).append("</b>");
            }
        }
        else {
            // A null item falls back to bold UNTITLED.
            sb.append("<b>").append("UNTITLED").append("</b>");
        }
        return sb.toString();
    }
}
