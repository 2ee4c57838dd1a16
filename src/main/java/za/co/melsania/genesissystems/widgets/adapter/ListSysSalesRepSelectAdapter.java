/*
 * Lists SysSalesRep entries as selectable_item rows whose button shows the rep's RepName. A tap
 * reports the row's position to the ManipulateListener set through setOnManipulateListener. Unlike
 * the area adapter, the button is cleared only when binding fails, and it stays untouched on
 * success.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.annotation.NonNull;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysSalesRep;

public class ListSysSalesRepSelectAdapter extends BaseAdapter {
    private final Context context;
    private final List<SysSalesRep> MyList;
    private ManipulateListener onManipulateListener;

    public interface ManipulateListener
    {
        void OnClickListener(View view, int position);
    }

    public ListSysSalesRepSelectAdapter(Context context, List<SysSalesRep> MyList)
    {
        super();
        this.context=context;
        this.MyList = MyList;
    }


    @Override
    public int getCount() {
        return MyList.size();
    }

    @NonNull
    @Override
    public Object getItem(int position) {
        return MyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list indices.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Declared outside the try so the catch block can reach the button if it was found before
        // the failure.
        Button button_selectable_item = null;

        try {
            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.selectable_item, null);
            }

            button_selectable_item = rowView.findViewById(R.id.button_selectable_item);

            SysSalesRep item = (SysSalesRep) getItem(position);


            // On a recycled row this replaces the text left from the item it showed before.
            button_selectable_item.setText(Utils.fromHtml(item.RepName));

            // The listener field is read when the button is clicked, so it must be non-null by the
            // first tap.
            button_selectable_item.setOnClickListener(view -> onManipulateListener.OnClickListener(view, position));


        } catch (Exception e) {

            // A bind failure is caught and the row's button is cleared, so a recycled row does not
            // keep showing or selecting another item.
            e.fillInStackTrace();
            // The button is still null if inflation or findViewById failed, and then there is
            // nothing to clear.
            if (button_selectable_item != null) {
                button_selectable_item.setText("");
                button_selectable_item.setOnClickListener(null);
            }
        }

        return rowView;
    }

    public void setOnManipulateListener(ManipulateListener manipulateListener){
        this.onManipulateListener = manipulateListener;
    }

}
