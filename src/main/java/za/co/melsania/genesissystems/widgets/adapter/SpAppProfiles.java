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
import za.co.melsania.genesissystems.model.AppProfile;

/**
 * Spinner adapter showing each AppProfile by its own label (AppProfile.toString) in bold, with its
 * company and branch after it, built on combo_item for both views.
 */
public class SpAppProfiles extends ArrayAdapter<AppProfile> {
    final LayoutInflater inflater;
    public SpAppProfiles(Activity context,  int resource,  int textViewResourceId,  List<AppProfile> objects) {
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
     * "CO/BRANCH" is added only when CO is non-empty; a null item renders as a bold UNTITLED.
     */
    private static String label(AppProfile item) {
        StringBuilder sb = new StringBuilder();
        if (item != null) {
            sb.append("<b>").append(item).append("</b>");
            if (item.CO != null && !item.CO.isEmpty()) {
                sb.append(" [").append(item.CO).append("/").append(item.BRANCH).append("]");
            }
        } else {
            sb.append("<b>").append("UNTITLED").append("</b>");
        }
        return sb.toString();
    }
}
