/*
 * Holds the views of a profile card for a RecyclerView adapter. It hides the delete, edit and DB
 * buttons when the holder is created, so an adapter must make each one visible itself to show it.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import za.co.melsania.genesissystems.R;

public class ProfileCardHolder extends RecyclerView.ViewHolder
{
    public final TextView textDesc, lblName, lblAcc;
    public final Button btnDelete, btnEdit, btnDB;
    public final View myView;

    public ProfileCardHolder(@NonNull View itemView)
    {
        super(itemView);
        myView = itemView.findViewById(R.id.myView);
        textDesc = itemView.findViewById(R.id.description);
        lblName = itemView.findViewById(R.id.lblName);
        lblAcc = itemView.findViewById(R.id.lblAcc);
        btnDelete = itemView.findViewById(R.id.btnDelete);
        btnEdit = itemView.findViewById(R.id.btnEdit);
        btnDB = itemView.findViewById(R.id.btnDB);

        // All three buttons start hidden; any binding that shows one must also hide it again if
        // the holder is reused for a row that should not have it.
        btnDelete.setVisibility(View.GONE);
        btnEdit.setVisibility(View.GONE);
        btnDB.setVisibility(View.GONE);
    }
}
