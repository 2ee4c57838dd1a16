/*
 * Lists SysUserShift records in profile_card cards, with the user code in bold as the title and
 * the shift's start and end date and time as the body. The edit and delete buttons are made
 * visible on every card. Taps on the card or its buttons are sent, with the row position, to the
 * ClickListener registered through setOnClickListener. removeItem takes a row out of the shared
 * list and rebinds the rows after it so their handlers get the new positions.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysUserShift;

public class RecyclerUserShiftAdapter extends RecyclerView.Adapter<ProfileCardHolder> {

    private final List<SysUserShift> feedItemList;
    private ClickListener clickListener;

    public RecyclerUserShiftAdapter(List<SysUserShift> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public ProfileCardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_card, viewGroup, false);
        return new ProfileCardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileCardHolder profileCardHolder, int position) {
        try{
            SysUserShift SysUserShift =feedItemList.get(position);
            profileCardHolder.lblName.setText(Utils.fromHtml("<strong>"+ SysUserShift.USERCODE +"</strong>"));
            // Both lines are always shown, each as date then time; a null part appears as the text
            // null through string concatenation.
            profileCardHolder.textDesc.setText(Utils.fromHtml("From: <b>"+SysUserShift.SHIFTDATE_START +" "+
                    SysUserShift.SHIFTTIME_START +"</b><br/>"+
                    "To: <b>"+SysUserShift.SHIFTDATE_END+" "+SysUserShift.SHIFTTIME_END +"</b>"));

            profileCardHolder.lblAcc.setText(Utils.fromHtml(""));

            // Handle item clicks
            profileCardHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, position));

            // Both buttons are made visible on every bind instead of being left to the layout's
            // defaults.
            profileCardHolder.btnEdit.setVisibility(View.VISIBLE);
            profileCardHolder.btnDelete.setVisibility(View.VISIBLE);
            profileCardHolder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, position));
            profileCardHolder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, position));

        }catch (Exception e){
            // A failure while binding ends here, so any handlers not yet attached stay unset on
            // this card.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList != null ? feedItemList.size() : 0;
    }

    /**
     * There is no bounds check; an index outside 0..size-1 throws from the list.
     */
    public SysUserShift getItem(int position) {
        return feedItemList.get(position);
    }

    public void removeItem(int position) {
        feedItemList.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed index are rebound because their handlers captured the old
        // positions.
        notifyItemRangeChanged(position, feedItemList.size());
    }

    public void setOnClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }

    public interface ClickListener{
        void onItemClick(View v,int pos);
        void onDeleteClick(View v,int pos);
        void onEditClick(View v,int pos);
    }
}
