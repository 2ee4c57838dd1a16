package za.co.melsania.genesissystems.widgets.adapter;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;

/**
 * Spinner adapter for UsbDevice entries. It shows each device's product name (or its device name
 * when the product has none) and its vendor and product ids on separate bold lines.
 */
public class spUsbDevices extends ArrayAdapter<UsbDevice> {
    private final LayoutInflater inflater;
    public spUsbDevices(Activity context,  int resource,  int textViewResourceId,  List<UsbDevice> objects) {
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
     * A null item shows a red prompt to pick a valid device instead of an UNTITLED label.
     */
    private static String label(UsbDevice item) {
        StringBuilder sb = new StringBuilder();
        if (item != null) {
            String name = item.getProductName();
            if (name == null || name.isEmpty()) name = item.getDeviceName();
            sb.append("Name: <strong>").append(name)
                    .append("</strong><br>VID/PID: <strong>").append(item.getVendorId())
                    .append("/").append(item.getProductId()).append("</strong><br>");
        } else {
            sb.append("<font color='#ff0000'>Please select a valid device</font>");
        }
        return sb.toString();
    }
}
