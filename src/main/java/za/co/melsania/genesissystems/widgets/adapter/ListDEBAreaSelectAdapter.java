/*
 * Lists DEBArea entries as selectable_item rows whose single button shows the area's DESCRIPTION.
 * A tap on the button reports the row's position to the ManipulateListener stored by
 * setOnManipulateListener. getView first clears a recycled button's text and click handler, then
 * binds the current item, so a failed bind never leaves the previous item on screen.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.annotation.NonNull;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBArea;

public class ListDEBAreaSelectAdapter extends BaseAdapter {
    private final Context context;
    private final List<DEBArea> MyList;
    /**
     * Read at tap time without a null check, so it must be set before any button can be tapped.
     */
    private ManipulateListener onManipulateListener;

    public interface ManipulateListener
    {
        void OnClickListener(View view, int position);
    }

    public ListDEBAreaSelectAdapter(Context context, List<DEBArea> MyList)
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
        // The row id is its index in MyList.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        try {
            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.selectable_item, null);
            }

            Button button_selectable_item = rowView.findViewById(R.id.button_selectable_item);
            // Clearing comes before getItem and the cast, so that an exception in either leaves a
            // blank, inert button rather than one still tied to another position.
            button_selectable_item.setText(null);
            button_selectable_item.setOnClickListener(null);

            // The cast relies on MyList holding only DEBArea, which the constructor's generic type
            // ensures.
            DEBArea item = (DEBArea) getItem(position);


            button_selectable_item.setText(Utils.fromHtml(item.DESCRIPTION));

            // The position is captured when the row is bound; the listener is looked up only when
            // the button is clicked.
            button_selectable_item.setOnClickListener(view -> onManipulateListener.OnClickListener(view, position));


        } catch (Exception e) {

            // A bind failure is logged, and the row is returned with its text and click handler
            // cleared.
            Log.e("ListDEBAreaSelectAdapter", "Failed to bind row " + position, e);
        }

        return rowView;
    }

    public void setOnManipulateListener(ManipulateListener manipulateListener){
        this.onManipulateListener = manipulateListener;
    }

}
