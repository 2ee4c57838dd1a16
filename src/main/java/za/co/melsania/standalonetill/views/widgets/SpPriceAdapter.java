/*
 * Spinner adapter that shows each STKPrice's DESCRIPTION in a combo_item row, both in the closed
 * spinner and in its dropdown. Items are supplied through the inherited ArrayAdapter methods.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Objects;

import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.standalonetill.R;

public class SpPriceAdapter extends ArrayAdapter<STKPrice> {
    final LayoutInflater flater;

    public SpPriceAdapter(Context context, int resourceId, LayoutInflater flater) {
        super(context, resourceId);
        this.flater = flater;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent){
        STKPrice rowItem = getItem(position);

        // Inflates a new row on every call and never reuses convertView.
        View layout = flater.inflate(R.layout.combo_item,null,true);

        TextView txtTitle = layout.findViewById(R.id.txtTitle);
        // A null item throws NullPointerException rather than showing a blank row.
        txtTitle.setText(Objects.requireNonNull(rowItem).DESCRIPTION);
        return layout;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Dropdown rows use the same layout and text as the selected view.
        return getView(position, convertView, parent);
    }
}
