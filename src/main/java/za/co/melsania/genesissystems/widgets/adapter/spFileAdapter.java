package za.co.melsania.genesissystems.widgets.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;

/**
 * Spinner adapter for File entries (serial ports under /dev and the like). It shows each file's
 * name in bold with its full path below.
 */
public class spFileAdapter extends ArrayAdapter<File> {
    private final LayoutInflater inflater;
    public spFileAdapter(Activity context,  int resource,  int textViewResourceId,  List<File> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        // Each call inflates a fresh combo_item, and convertView is ignored.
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
            // The closed spinner shows the icon, while drop-down rows hide it.
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }

    /**
     * A null item shows a red prompt to pick a valid port instead of an UNTITLED label.
     */
    private static String label(File item) {
        StringBuilder sb = new StringBuilder();
        if (item != null) {
            sb.append("<strong>").append(item.getName()).append("</strong><br>")
                    .append(item.getAbsolutePath());
        } else {
            sb.append("<font color='#ff0000'>Please select a valid port</font>");
        }
        return sb.toString();
    }
}
