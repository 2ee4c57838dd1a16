/*
 * A RecyclerView holder that looks up a document card's views once, when the holder is created, so
 * an adapter can bind them through its public final fields without repeated findViewById calls.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import za.co.melsania.standalonetill.R;

public class DocItemCardHolder extends RecyclerView.ViewHolder {
    public final ImageView imgLogo;
    public final TextView edtTitle;
    public final TextView edtBody;
    public final TextView edtBodyEnd;
    public final TextView edtBottomLine;
    public final Button btnPrint;
    public final Button btnEdit;
    public final Button btnDelete;
    public final View vwAction;

    public DocItemCardHolder(View itemView) {
        super(itemView);
        //LogoHolder + TitleHolder + BodyHolder + BottomLineHolder + ActionsHolder
        imgLogo = itemView.findViewById(R.id.imgLogo);
        // The edt-named fields point at txt-prefixed ids in the card layout, so a field name does
        // not match its id.
        edtTitle = itemView.findViewById(R.id.txtTitle);
        edtBody = itemView.findViewById(R.id.txtBody);
        edtBodyEnd = itemView.findViewById(R.id.txtBodyEnd);
        edtBottomLine = itemView.findViewById(R.id.txtBottomLine);
        btnPrint= itemView.findViewById(R.id.btnPrint);
        btnEdit = itemView.findViewById(R.id.btnEdit);
        btnDelete = itemView.findViewById(R.id.btnDelete);
        // vwAction is kept as a plain View, so any view type in the layout works for it.
        vwAction  = itemView.findViewById(R.id.vwAction);
    }
}//DocItemCardHolder
