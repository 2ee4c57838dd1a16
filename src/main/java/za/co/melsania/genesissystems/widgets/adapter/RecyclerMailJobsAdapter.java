/*
 * Lists mail trigger jobs as profile cards with an ID title, a description built from any error
 * message, the subject and the body, and a coloured status label. Status "9" is done, "2" and "5"
 * are error states, and empty or "0" is pending. The edit button is relabelled as Reset with its
 * own icon. Clicks go to the ClickListener with the position bound at that time.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.MailTrigger;

public class RecyclerMailJobsAdapter extends RecyclerView.Adapter<ProfileCardHolder> {
    private final List<MailTrigger> feedItemList;
    private ClickListener clickListener;

    public RecyclerMailJobsAdapter(List<MailTrigger> feedItemList) {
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
            MailTrigger mObj = feedItemList.get(i);
            StringBuilder subTitle = new StringBuilder();
            if (mObj != null) {
                // The response message is shown in red only for jobs whose status is not 9 and
                // that carry one, so a done job hides any leftover message. Example: status "5"
                // with RES_MSG "timeout" starts the text with "timeout" in red, then a line break.
                if (!mObj.STATUS.equalsIgnoreCase("9") && !mObj.RES_MSG.isEmpty()) {
                    subTitle.append("<font color='");
                    subTitle.append(Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorRed));
                    subTitle.append("'>");
                    subTitle.append(mObj.RES_MSG);
                    subTitle.append("</font>");
                    subTitle.append("<br/>");
                }
                if (!mObj.MAIL_SUBJECT.isEmpty()) {
                    subTitle.append("<b>");
                    subTitle.append(mObj.MAIL_SUBJECT);
                    subTitle.append("</b>");
                    subTitle.append("<br/>");
                }
                // The body is added even when empty, so the description always ends with a
                // paragraph.
                subTitle.append("<p>");
                subTitle.append(mObj.MAIL_BODY);
                subTitle.append("</p>");
                customViewHolder.lblName.setText(Utils.fromHtml("ID: <b>" + mObj.RecID + "</b>"));
                customViewHolder.textDesc.setText(Utils.fromHtml(subTitle.toString()));
                // Only four status cases set the label; any other value, such as "1", leaves
                // lblAcc with whatever text the recycled holder showed before.
                if (mObj.STATUS.equalsIgnoreCase("9")) {
                    customViewHolder.lblAcc.setText(Utils.fromHtml("<font color='" + Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorGreen) + "'>DONE</font>"));
                } else if (mObj.STATUS.equalsIgnoreCase("2")) {
                    customViewHolder.lblAcc.setText(Utils.fromHtml("<font color='" + Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorRed) + "'>SYNTAX ERROR</font>"));
                } else if (mObj.STATUS.equalsIgnoreCase("5")) {
                    customViewHolder.lblAcc.setText(Utils.fromHtml("<font color='" + Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorRed) + "'>MAILBOX ERROR</font>"));
                } else if (mObj.STATUS.isEmpty() || mObj.STATUS.equalsIgnoreCase("0")) {
                    customViewHolder.lblAcc.setText(Utils.fromHtml("<font color='" + Utils.getColorHex(customViewHolder.itemView.getContext(), R.color.colorYellow) + "'>PENDING</font>"));
                }
            }
            // Set on every bind; the same profile_card layout and ProfileCardHolder are used by
            // the log and notification lists, which do not relabel this button.
            customViewHolder.btnEdit.setHint("Reset");
            customViewHolder.btnEdit.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.reset), null, null);
            // Handlers capture the bound position i; an exception anywhere above is caught and
            // only has its trace refilled.
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
            customViewHolder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, i));
            customViewHolder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, i));
        } catch (Exception e) {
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
