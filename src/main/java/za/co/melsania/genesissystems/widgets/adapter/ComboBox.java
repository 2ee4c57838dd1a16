/*
 * Backs a Spinner or similar list of ComboItem entries. The closed view and the drop-down rows are
 * built the same way: each call inflates a fresh combo_item layout and shows the item's title,
 * passed through Utils.fromHtml, in txtTitle. The inflater is taken once from the Activity given
 * to the constructor.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ComboItem;

public class ComboBox extends ArrayAdapter<ComboItem>
{
    final LayoutInflater flater;

    public ComboBox(Activity context, int resource, int textViewResourceId, List<ComboItem> list)
    {
        super(context, resource, textViewResourceId, list);
        flater = context.getLayoutInflater();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so no recycled row
        // can carry old text.
        View view = flater.inflate(R.layout.combo_item, null, true);

        try
        {
            ComboItem item = getItem(position);

            TextView txtTitle = view.findViewById(R.id.txtTitle);
            // If getItem returns null, requireNonNull throws, and the catch below returns the row
            // with the layout's own txtTitle text.
            txtTitle.setText(Utils.fromHtml(Objects.requireNonNull(item).title));
        }
        catch (Exception e)
        {
            // The exception only has its stack trace refilled; nothing is logged or rethrown, and
            // the inflated view is still returned.
            e.fillInStackTrace();
        }
        return view;
    }


    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Same steps as getView, so the open list shows each entry exactly as the closed control
        // does.
        View view = flater.inflate(R.layout.combo_item, null, true);

        try
        {
            ComboItem item = getItem(position);

            TextView txtTitle = view.findViewById(R.id.txtTitle);
            txtTitle.setText(Utils.fromHtml(Objects.requireNonNull(item).title));
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
        }
        return view;
    }
}
