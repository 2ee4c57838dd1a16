/*
 * Presents BluetoothDevice objects in a spinner. Each row shows the device alias from
 * Utils.getDeviceAlias and the device's hardware address on separate bold lines. A null entry
 * becomes a coloured prompt asking the user to select a valid device. The closed view adds a
 * Bluetooth icon, while drop-down rows hide it. Both methods inflate a new combo_item row on each
 * call and swallow exceptions.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;

public class spBTDevices extends ArrayAdapter<BluetoothDevice> {
    private final LayoutInflater inflater;
    public spBTDevices(Activity context,  int resource,  int textViewResourceId,  List<BluetoothDevice> objects) {
        super(context, resource, textViewResourceId, objects);
        // Requires an Activity, because the inflater is taken from it. The resource ids go to
        // ArrayAdapter, but the rows built below ignore them.
        inflater = context.getLayoutInflater();
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {

        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            // getItem returns whatever the list holds at this position, including null, which is
            // what leads to the prompt branch.
            BluetoothDevice item = getItem(position);
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);

            StringBuilder sb = new StringBuilder();
            if (item!=null){
                // The trailing <br> after the address leaves an empty line at the end of the
                // label.
                sb.append("Name: <strong>").append(Utils.getDeviceAlias(item))
                        .append("</strong><br>Address: <strong>").append(item.getAddress()).append("</strong><br>");
            }else{
                // Used for a null slot in the list, so the list can hold a placeholder entry with
                // no device.
                sb.append("<font color='#ff0000'>Please select a valid device</font>");
            }
            txtTitle.setText(Utils.fromHtml(sb.toString()));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            // The icon is set only on the collapsed view.
            imageView.setImageDrawable(Utils.getDrawable(getContext(),R.drawable.icons8_bluetooth_2_32px));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }
    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {

        View parentView = inflater.inflate(R.layout.combo_item, null, true);
        try {
            // Builds the same two-line label as getView for each entry in the open list.
            BluetoothDevice item = getItem(position);
            TextView txtTitle = parentView.findViewById(R.id.txtTitle);
            StringBuilder sb = new StringBuilder();
            if (item!=null){
                sb.append("Name: <strong>").append(Utils.getDeviceAlias(item))
                        .append("</strong><br>Address: <strong>").append(item.getAddress()).append("</strong><br>");
            }else{
                sb.append("<font color='#ff0000'>Please select a valid device</font>");
            }
            txtTitle.setText(Utils.fromHtml(sb.toString()));
            ImageView imageView = parentView.findViewById(R.id.imageView);
            // Hiding the icon with GONE lets the two-line label use the full row width in the
            // drop-down.
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return parentView;
    }
}
