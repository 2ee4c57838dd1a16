/*
 * Shows AppTrigger records in profile_card cards. The record's RecID is the title, and each
 * non-empty trigger field becomes a bold HTML line in the body. The request line is always
 * present, while the response time, message, sync method and status appear only when set. Taps on
 * the card and on its delete and edit buttons go, with the row position, to the ClickListener
 * registered through setOnClickListner.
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
import za.co.melsania.genesissystems.model.AppTrigger;

public class RecyclerTriggersAdapter extends RecyclerView.Adapter<ProfileCardHolder>{

    /**
     * Stored as given; getItemCount treats a null list as empty.
     */
    private final List<AppTrigger> feedItemList;
    private ClickListener clickListener;

    public RecyclerTriggersAdapter(List<AppTrigger> feedItemList) {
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
            // This local variable shares the model class's name, so inside this method AppTrigger
            // refers to the record, not the type.
            AppTrigger AppTrigger =feedItemList.get(position);
            StringBuilder description = new StringBuilder();
            // For a null entry the description stays empty and the title is not set, but the body,
            // account label and click handlers below are still applied.
            if(AppTrigger != null){
                // Each optional field is added only when it is non-null and non-empty, and these
                // blocks set the line order on the card. For example, a trigger with only TASK and
                // DOCNO set shows those two lines before the request line.
                if(AppTrigger.TASK != null && !AppTrigger.TASK.isEmpty()){
                    description.append("Task: <b>");
                    description.append(AppTrigger.TASK);
                    description.append("</b><br/>");
                }
                if(AppTrigger.TASK_ACTION != null && !AppTrigger.TASK_ACTION.isEmpty()){
                    description.append("Task's Action: <b>");
                    description.append(AppTrigger.TASK_ACTION);
                    description.append("</b><br/>");
                }
                if(AppTrigger.ACCOUNT != null && !AppTrigger.ACCOUNT.isEmpty()){
                    description.append("ACCOUNT : <b>");
                    description.append(AppTrigger.ACCOUNT);
                    description.append("</b><br/>");
                }
                if(AppTrigger.TXTP != null && !AppTrigger.TXTP.isEmpty()){
                    description.append("TxTp: <b>");
                    description.append(AppTrigger.TXTP);
                    description.append("</b><br/>");
                }
                if(AppTrigger.DOCNO != null && !AppTrigger.DOCNO.isEmpty()){
                    description.append("Doc.No.: <b>");
                    description.append(AppTrigger.DOCNO);
                    description.append("</b><br/>");
                }
                if(AppTrigger.STOCKCODE != null && !AppTrigger.STOCKCODE.isEmpty()){
                    description.append("Code: <b>");
                    description.append(AppTrigger.STOCKCODE);
                    description.append("</b><br/>");
                }
                if(AppTrigger.LINKCODE != null && !AppTrigger.LINKCODE.isEmpty()){
                    description.append("Link Code: <b>");
                    description.append(AppTrigger.LINKCODE);
                    description.append("</b><br/>");
                }

                if(AppTrigger.PARAM_1 != null && !AppTrigger.PARAM_1.isEmpty()){
                    description.append("Param #1: <b>");
                    description.append(AppTrigger.PARAM_1);
                    description.append("</b><br/>");
                }

                if(AppTrigger.PARAM_2 != null && !AppTrigger.PARAM_2.isEmpty()){
                    description.append("Param #2: <b>");
                    description.append(AppTrigger.PARAM_2);
                    description.append("</b><br/>");
                }

                if(AppTrigger.PARAM_3 != null && !AppTrigger.PARAM_3.isEmpty()){
                    description.append("Param #3: <b>");
                    description.append(AppTrigger.PARAM_3);
                    description.append("</b><br/>");
                }

                if(AppTrigger.PARAM_4 != null && !AppTrigger.PARAM_4.isEmpty()){
                    description.append("Param #4: <b>");
                    description.append(AppTrigger.PARAM_4);
                    description.append("</b><br/>");
                }

                if(AppTrigger.PARAM_5 != null && !AppTrigger.PARAM_5.isEmpty()){
                    description.append("Param #5: <b>");
                    description.append(AppTrigger.PARAM_5);
                    description.append("</b><br/>");
                }

                // The request line has no emptiness check, so a null REQ_DATE, REQ_TIME or
                // REQ_USER is appended by StringBuilder as the text null.
                description.append("Req.Time: <b>");
                description.append(AppTrigger.REQ_DATE).append(" ").append(AppTrigger.REQ_TIME);
                description.append(" By:").append(AppTrigger.REQ_USER);
                description.append("</b><br/>");

                // Only RES_DATE decides whether the response line appears; RES_TIME and RES_USER
                // are appended as they are.
                if(AppTrigger.RES_DATE != null && !AppTrigger.RES_DATE.isEmpty()){
                    description.append("Resp.Time: <b>");
                    description.append(AppTrigger.RES_DATE).append(" ").append(AppTrigger.RES_TIME);
                    description.append(" By:").append(AppTrigger.RES_USER);
                    description.append("</b><br/>");
                }

                if(AppTrigger.RES_MSG != null && !AppTrigger.RES_MSG.isEmpty()){
                    description.append("Resp.MSG: <b>");
                    description.append(AppTrigger.RES_MSG);
                    description.append("</b><br/>");
                }
                if(AppTrigger.SYNC_METHOD != null && !AppTrigger.SYNC_METHOD.isEmpty()){
                    description.append("Sync. Method: <b>");
                    description.append(AppTrigger.SYNC_METHOD);
                    description.append("</b><br/>");
                }
                if(AppTrigger.STATUS != null && !AppTrigger.STATUS.isEmpty()){
                    description.append("Status: <b>");
                    description.append(AppTrigger.STATUS);
                    description.append("</b><br/>");
                }



                // The title is the record id after a hash sign, so RecID 42 shows as #42.
                profileCardHolder.lblName.setText(Utils.fromHtml("#"+ AppTrigger.RecID));

            }
            profileCardHolder.textDesc.setText(Utils.fromHtml(description.toString()));
            // The account label is always set to empty text on this card.
            profileCardHolder.lblAcc.setText(Utils.fromHtml(""));

            // Each handler reports the position captured at bind time, and clickListener must be
            // set before the first tap.
            profileCardHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, position));

            profileCardHolder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, position));

            profileCardHolder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, position));

        }catch (Exception e){
            // An exception here leaves the remaining steps, including the click handlers,
            // unapplied for this card.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList != null ? feedItemList.size() : 0;
    }

    /**
     * Replaces any earlier listener. The lambdas read the field when clicked, so a later call
     * still applies to rows that are already bound.
     */
    public void setOnClickListner(ClickListener clickListner) {
        this.clickListener = clickListner;
    }

    /**
     * Every callback passes the adapter position rather than the record, so the receiver looks up
     * the AppTrigger itself.
     */
    public interface ClickListener{
        void onItemClick(View v, int pos);
        void onDeleteClick(View v, int pos);
        void onEditClick(View v, int pos);
    }
}
