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
import za.co.melsania.genesissystems.model.SysCodeMaster;

/**
 * Spinner adapter showing each SysCodeMaster as a bold CODE with its DESCRIPTION, using combo_item for
 * both the closed spinner and the list.
 */
public class spSysCodeMasterAdapter extends ArrayAdapter<SysCodeMaster> {
    final LayoutInflater inflater;
    public spSysCodeMasterAdapter(Activity context,  int resource,  int textViewResourceId,  List<SysCodeMaster> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        // A new combo_item is inflated on every call, so convertView is never reused.
        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            SysCodeMaster item = getItem(position);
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
            SysCodeMaster item = getItem(position);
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
     * Bold CODE - DESCRIPTION; an empty DESCRIPTION leaves the code alone, and an empty CODE (a
     * blank "no choice" entry) shows only the description.
     */
    private String getTitle(SysCodeMaster item) {
        StringBuilder sb = new StringBuilder();
        if (item!=null){
            if (item.CODE.isEmpty()){
                sb.append("<b>").append(item.DESCRIPTION).append("</b>");
            }else if (!item.DESCRIPTION.isEmpty()){
                sb.append("<b>").append(item.CODE).append("</b>").append(" - ").append(item.DESCRIPTION);
            }else{
                sb.append("<b>").append(item.CODE).append("</b>");
            }
        }
        else {
            // A null item falls back to bold UNTITLED.
            sb.append("<b>").append("UNTITLED").append("</b>");
        }
        return sb.toString();
    }
}
