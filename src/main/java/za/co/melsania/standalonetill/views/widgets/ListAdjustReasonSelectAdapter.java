/*
 * Lists STKAdjReason items as buttons, each labelled with the item's Description. A button tap is
 * reported, with the tapped view and the row position, to the listener set through
 * setOnManipulateListener.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKAdjReason;
import za.co.melsania.standalonetill.R;

public class ListAdjustReasonSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<STKAdjReason> MyList;
    /**
     * Read at click time, so it must be set before any button is tapped, though it may be set
     * after the rows are built.
     */
    private ManipulateListener onManipulateListener;

    public ListAdjustReasonSelectAdapter(Context context, List<STKAdjReason> feedItemList) {
        this.context = context;
        this.MyList = feedItemList;
    }

    /**
     * Callback for a tapped row; it receives the tapped button and the row's position in the list.
     */
    public interface ManipulateListener {
        public void OnClickListener(View v, int pos);
    }

    @Override
    public int getCount() {
        return MyList.size();

    }

    @Override
    public Object getItem(int position) {
        return MyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // Recycled rows keep their inflated layout; only new rows are inflated, and without a
            // parent.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.selectable_item, null);
            }

            Button btn = convertView.findViewById(R.id.button_selectable_item);
            STKAdjReason cls = (STKAdjReason) getItem(position);

            btn.setText(Utils.fromHtml(cls.Description));

            // Rebound on every call, so a recycled button reports its current position rather than
            // the one it was first built for.
            btn.setOnClickListener(v -> onManipulateListener.OnClickListener(v, position));
        } catch (Exception e) {
            // Binding errors are swallowed and the row is returned as it is.
            e.fillInStackTrace();
        }
        return convertView;
    }

    public void setOnManipulateListener(ManipulateListener onManipulateListener) {
        this.onManipulateListener = onManipulateListener;
    }
}
