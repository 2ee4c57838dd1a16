/*
 * Supplies the rows of a drop-down list of VIP categories from an ArrayAdapter. The collapsed view
 * and the drop-down rows both inflate the combo_item layout and pick the same label: the
 * description when it is non-empty, otherwise the category code in bold, or UNTITLED in bold for a
 * null item. Only the collapsed view shows a checkbox icon; drop-down rows hide the image.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.VIPCategory;

public class VIPCategoryAdapter extends ArrayAdapter<VIPCategory> {
    /**
     * Taken from the activity at construction and reused for every row inflation in both view
     * methods.
     */
    final LayoutInflater flater;


    public VIPCategoryAdapter(@NonNull Activity activity, int resource, int textViewResourceId, @NonNull List<VIPCategory> objects) {
        super(activity, resource, textViewResourceId, objects);
        flater = activity.getLayoutInflater();
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call; with a null root the attach flag has no effect
        // and the returned view has no parent layout params.
        View rowView = flater.inflate(R.layout.combo_item, null, true);
        try {

            VIPCategory item = getItem(position);

            StringBuilder theOut=new StringBuilder();
            if(item != null) {
                // Example: Description "Gold" gives plain "Gold"; an empty Description with code
                // "G1" gives "<b>G1</b>", which Utils.fromHtml renders in bold.
                if (!item.Description.isEmpty()) {
                    theOut.append(item.Description);
                } else {
                    theOut.append("<b>"+item.VIPCatCode + "</b>");
                }


            }else
                theOut.append("<b>UNTITLED</b>");

            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(theOut.toString()));
            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
            // The icon comes from this app's own resource class, while the layout and view ids
            // come from the library's R.
            imageView.setImageDrawable(Utils.getDrawable(getContext(), za.co.melsania.standalonetill.R.drawable.checkbox_30));

        } catch (Exception exp) {
            exp.fillInStackTrace();
        }

        return rowView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView = flater.inflate(R.layout.combo_item, null, true);
        try {

            VIPCategory item = getItem(position);
            StringBuilder theOut=new StringBuilder();
            if(item != null) {
                if(!item.Description.isEmpty()) {
                    theOut.append(item.Description);

                }else{
                    theOut.append("<b>" + item.VIPCatCode + "</b>");
                }
            }else
                theOut.append("<b>UNTITLED</b>");


            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(theOut.toString()));
            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
            // GONE, unlike INVISIBLE, also frees the space the image would take in the row.
            imageView.setVisibility(View.GONE);

        }catch (Exception exp){
            exp.fillInStackTrace();
        }

        return rowView;
    }
}
