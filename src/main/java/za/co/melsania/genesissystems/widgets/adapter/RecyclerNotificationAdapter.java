/*
 * Lists app notifications as profile cards showing the title, an optional summary and the creation
 * text, all rendered from HTML. Card, delete and edit clicks go to the ClickListener with the
 * position bound at that time.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AppNotifications;

public class RecyclerNotificationAdapter extends RecyclerView.Adapter<ProfileCardHolder> {
    /**
     * Held by reference and never changed here; the caller notifies the adapter after changing it.
     */
    private final List<AppNotifications> feedItemList;
    private ClickListener clickListener;


    public RecyclerNotificationAdapter(List<AppNotifications> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public ProfileCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        view = mInflater.inflate(R.layout.profile_card, viewGroup, false);
        return new ProfileCardHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfileCardHolder customViewHolder, int i) {
        try {
            AppNotifications mObj = feedItemList.get(i);
            StringBuilder subTitle = new StringBuilder();
            if (mObj != null) {
                // A null or empty summary adds nothing, leaving the description empty rather than
                // an empty paragraph.
                if (mObj.SUMMARY != null && !mObj.SUMMARY.isEmpty()) {
                    subTitle.append("<p>");
                    subTitle.append(mObj.SUMMARY);
                    subTitle.append("</p>");
                }
                customViewHolder.lblName.setText(Utils.fromHtml(mObj.TITLE));
                customViewHolder.textDesc.setText(Utils.fromHtml(subTitle.toString()));
                // Title, description and time are set only for a non-null entry; for a null one
                // the recycled holder keeps its previous texts while the listeners below are still
                // replaced.
                customViewHolder.lblAcc.setText(Utils.fromHtml(mObj.CREATED_DTO));            }
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
            customViewHolder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, i));
            customViewHolder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, i));
        } catch (Exception e) {
            // Failures while binding are caught and only have their trace refilled; nothing is
            // shown to the user.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);
    }


}
