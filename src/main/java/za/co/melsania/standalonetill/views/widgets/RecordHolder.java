/*
 * Holds the views of one record row for a RecyclerView: a name label, a description, and edit,
 * options and delete buttons. Edit and options are hidden at construction, so only delete shows by
 * default.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import za.co.melsania.genesissystems.R;

public class RecordHolder extends RecyclerView.ViewHolder {

    protected final TextView lblName, textDesc;
    protected final Button btnEdit, btnOptions, btnDelete;

    public RecordHolder(View itemView) {
        super(itemView);

        // Ids resolve against the genesissystems R class, so the row layout must define all five
        // views; subclasses can reach these fields and show the hidden buttons again.
        textDesc = itemView.findViewById(R.id.description);
        lblName = itemView.findViewById(R.id.lblName);
        btnDelete = itemView.findViewById(R.id.btnDelete);
        btnEdit = itemView.findViewById(R.id.btnEdit);
        btnOptions = itemView.findViewById(R.id.btnOptions);

        btnOptions.setVisibility(View.GONE);
        btnEdit.setVisibility(View.GONE);
    }
}
