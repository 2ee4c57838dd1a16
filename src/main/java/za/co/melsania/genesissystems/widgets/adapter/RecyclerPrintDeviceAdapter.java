/*
 * Lists configured peripherals as cards built from profile_card_device. Binding turns each
 * DevPeripheral into an HTML description: a readable device type with a matching icon, the
 * connection type, the name, and then only the address details that belong to that connection.
 * Those are host and port for NET, the MAC ID for BT, and product and vendor IDs for USB. Clicks
 * on the card and on Delete, Edit and Copy, and moves made through swapItems, go to the
 * ClickListener, which has to be set before binding or moving. The caller's list is changed in
 * place by restoreItem, swapItems, addItem and removeItem.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DevPeripheral;

public class RecyclerPrintDeviceAdapter extends RecyclerView.Adapter<RecyclerPrintDeviceAdapter.CustomViewHolder> {

    /**
     * Shared with the caller. The mutating methods below change it directly and then notify the
     * RecyclerView.
     */
    private final List<DevPeripheral> feedItemList;
    private ClickListener clickListener;

    public RecyclerPrintDeviceAdapter(List<DevPeripheral> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public RecyclerPrintDeviceAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching lets the card's layout params resolve as
        // a RecyclerView child. The RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_card_device, viewGroup, false);
        return new RecyclerPrintDeviceAdapter.CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerPrintDeviceAdapter.CustomViewHolder viewHolder, final int i) {
        try {
            DevPeripheral item = feedItemList.get(i);

            // A null item adds nothing, so its card gets an empty description.
            StringBuilder sb = new StringBuilder();

            if (item != null) {
                // Cleared first because holders are reused. Without this, a card with a missing or
                // unknown type would keep the previous device's icon.
                viewHolder.imgType.setImageDrawable(null);
                if (item.DEVICE_TYPE != null && !item.DEVICE_TYPE.isEmpty()) {
                    // Type codes are matched ignoring case. An unknown type is shown as stored and
                    // leaves imgType empty.
                    switch (item.DEVICE_TYPE.toUpperCase()) {
                        case "LCD":
                            sb.append("Type: <b>LCD Pole Device</b><br/>");
                            viewHolder.imgType.setImageDrawable(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.display_64));
                            break;
                        case "SCALE":
                            sb.append("Type: <b>Scale Device</b><br/>");
                            viewHolder.imgType.setImageDrawable(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.weigh_inventory_64));
                            break;
                        case "PRINTER":
                            sb.append("Type: <b>Printer</b><br/>");
                            viewHolder.imgType.setImageDrawable(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.printer_accent));
                            break;
                        default:
                            sb.append("Type: <b>").append(item.DEVICE_TYPE).append("</b><br/>");
                            break;
                    }
                }

                if (item.COM_TYPE != null && !item.COM_TYPE.isEmpty()) {
                    // Matched ignoring case, so "bt" reads as Bluetooth. Codes not listed are
                    // shown as stored.
                    switch (item.COM_TYPE.toUpperCase()) {
                        case "SUNMI":
                            sb.append("COM: <b>Sunmi Internal Device</b><br/>");
                            break;
                        case "USB":
                            sb.append("COM: <b>USB</b><br/>");
                            break;
                        case "BT":
                            sb.append("COM: <b>Bluetooth</b><br/>");
                            break;
                        case "SERIAL":
                            sb.append("COM: <b>Serial</b><br/>");
                            break;
                        case "NET":
                            sb.append("COM: <b>Network</b><br/>");
                            break;
                        default:
                            sb.append("COM: <b>").append(item.COM_TYPE).append("</b><br/>");
                            break;
                    }
                }

                // An empty or null name adds no line.
                if (item.DEVICE_NAME != null && !item.DEVICE_NAME.isEmpty()) {
                    sb.append("Name: <b>").append(item.DEVICE_NAME).append("</b><br/>");
                }

                // Host and port belong only to NET devices, and each is shown only when non-empty.
                if (item.COM_TYPE != null && item.COM_TYPE.equalsIgnoreCase("NET")) {
                    if (item.DEVICE_HOST != null && !item.DEVICE_HOST.isEmpty()) {
                        sb.append("Host: <b>").append(item.DEVICE_HOST).append("</b><br/>");
                    }

                    if (item.DEVICE_PORT != null && !item.DEVICE_PORT.isEmpty()) {
                        sb.append("Port: <b>").append(item.DEVICE_PORT).append("</b><br/>");
                    }
                }

                // The MAC ID is shown only for Bluetooth devices.
                if (item.COM_TYPE != null && item.COM_TYPE.equalsIgnoreCase("BT")) {
                    if (item.DEVICE_MACID != null && !item.DEVICE_MACID.isEmpty()) {
                        sb.append("Mac ID: <b>").append(item.DEVICE_MACID).append("</b><br/>");
                    }
                }

                if (item.COM_TYPE != null && item.COM_TYPE.equalsIgnoreCase("USB")) {
                    // USB IDs are shown only when above zero, so an ID of 0 is left out.
                    if (item.DEVICE_PRODUCT_ID > 0) {
                        sb.append("Product ID: <b>").append(item.DEVICE_PRODUCT_ID).append("</b><br/>");
                    }
                    if (item.DEVICE_VENDOR_ID > 0) {
                        sb.append("Vendor ID: <b>").append(item.DEVICE_VENDOR_ID).append("</b><br/>");
                    }
                }

                // The device code becomes the bold heading. It is set only for a non-null item.
                viewHolder.lblName.setText(Utils.fromHtml("<strong>" + item.DEVICE_CODE + "</strong>"));
            }

            viewHolder.textDesc.setText(Utils.fromHtml(sb.toString()));
            // Emptied on every bind, so a reused card shows no leftover text in this field.
            viewHolder.lblAcc.setText(Utils.fromHtml(""));

            // Each handler keeps the position i from the time of binding.
            viewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
            viewHolder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, i));
            viewHolder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, i));
            viewHolder.btnCopy.setOnClickListener(view -> clickListener.onDuplicateClick(view, i));
        } catch (Exception e) {
            // Exceptions during binding are not rethrown, so the card keeps whatever was set
            // before the failure.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void restoreItem(DevPeripheral item, int position) {
        // Later items shift up by one. The position must be between zero and the current size.
        feedItemList.add(position, item);
        notifyItemInserted(position);
    }

    public void swapItems(int fromPosition, int toPosition) {
        // Only the two entries trade places. Swapping 1 and 3 leaves the entry at 2 where it is.
        // Both positions must be inside the list.
        Collections.swap(feedItemList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The listener hears about the move after the list and the view have changed. If no
        // listener is set, this call fails after the swap.
        clickListener.onMovedItem(fromPosition, toPosition);
    }

    public void addItem(DevPeripheral item) {
        feedItemList.add(item);
        // The new item's position is the old size, for example 3 for a list that grows to 4.
        notifyItemInserted(feedItemList.size() - 1);
    }

    public void removeItem(int position) {
        feedItemList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed position onward are rebound so their handlers pick up the shifted
        // positions.
        notifyItemRangeChanged(position, feedItemList.size());
    }

    public DevPeripheral getItem(int position) {
        // A position outside 0 to size minus 1 makes List.get throw IndexOutOfBoundsException.
        return feedItemList.get(position);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Positions passed here are those captured at bind time, or the two ends of a swap.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);

        void onEditClick(View view, int position);

        void onDuplicateClick(View view, int position);

        void onMovedItem(int fromPosition, int toPosition);
    }

    /**
     * Holds the description, name and extra labels, the Delete, Edit and Copy buttons and the type
     * icon, looked up once for each inflated card.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected final TextView textDesc;
        protected final TextView lblName;
        protected final TextView lblAcc;
        protected final Button btnDelete;
        protected final Button btnEdit;
        protected final Button btnCopy;
        protected final ImageView imgType;
        protected final View myView;

        public CustomViewHolder(View view) {
            super(view);
            this.myView = view.findViewById(R.id.myView);
            this.textDesc = (TextView) view.findViewById(R.id.description);
            this.lblName = (TextView) view.findViewById(R.id.lblName);
            this.lblAcc = (TextView) view.findViewById(R.id.lblAcc);
            this.btnDelete = (Button) view.findViewById(R.id.btnDelete);
            this.btnEdit = (Button) view.findViewById(R.id.btnEdit);
            this.btnCopy = (Button) view.findViewById(R.id.btnCopy);
            this.imgType = (ImageView) view.findViewById(R.id.img);
        }
    }
}
