/*
 * Shows SysAudit records as cards, each titled with the changed field name and an upload-state
 * icon, with an HTML body listing the audit details and a label showing the change date and time.
 * onCreateViewHolder inflates a profile_card, and onBindViewHolder fills it from the list entry at
 * the bound position. Taps on the card and on its delete and edit buttons go with that position to
 * the ClickListener, which setOnClickListener must install before any tap.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysAudit;

public class RecyclerSysAuditAdapter extends RecyclerView.Adapter<ProfileCardHolder> {

    private final List<SysAudit> feedItemList;
	private ClickListener clickListener;

    public RecyclerSysAuditAdapter(List<SysAudit> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public ProfileCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_card, viewGroup, false);

        return new ProfileCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProfileCardHolder holder, final int pos) {
		SysAudit fmt;
		try {

			fmt = feedItemList.get(pos);
			StringBuilder sb = new StringBuilder();
			if (fmt != null) {
				// Each text field is listed only when it is non-null and non-empty.
				if (fmt.DTOUser != null && !fmt.DTOUser.isEmpty()) {
					sb.append("DTO User: <b>").append(fmt.DTOUser).append("</b><br>");
				}
				if (fmt.ModCode != null && !fmt.ModCode.isEmpty()) {
					sb.append("Module: <b>").append(fmt.ModCode).append("</b><br>");
				}
				if (fmt.FormCode != null && !fmt.FormCode.isEmpty()) {
					sb.append("Form Code: <b>").append(fmt.FormCode).append("</b><br>");
				}
				if (fmt.Account != null && !fmt.Account.isEmpty()) {
					sb.append("Account: <b>").append(fmt.Account).append("</b><br>");
				}
				if (fmt.StockCode != null && !fmt.StockCode.isEmpty()) {
					// Stock and link codes are HTML-escaped so characters such as < or & show
					// literally instead of being read as markup; the other fields go in unescaped.
					sb.append("Stock Code: <b>").append(TextUtils.htmlEncode(fmt.StockCode)).append("</b><br>");
				}
				if (fmt.LinkCode != null && !fmt.LinkCode.isEmpty()) {
					sb.append("Link Code: <b>").append(TextUtils.htmlEncode(fmt.LinkCode)).append("</b><br>");
				}
				if (fmt.FieldDesc != null && !fmt.FieldDesc.isEmpty()) {
					sb.append("Field Desc: <b>").append(fmt.FieldDesc).append("</b><br>");
				}
				if (fmt.OldText != null && !fmt.OldText.isEmpty()) {
					sb.append("Old Text: <b>").append(fmt.OldText).append("</b><br/>");
				}
				if (fmt.NewText != null && !fmt.NewText.isEmpty()) {
					sb.append("New Text: <b>").append(fmt.NewText).append("</b><br/>");
				}
				// The numeric values appear only when greater than zero, so 0 or a negative value
				// adds no line.
				if (fmt.OldValue > 0) {
					sb.append("Old Value: <b>").append(fmt.OldValue).append("</b><br/>");
				}
				if (fmt.NewValue > 0) {
					sb.append("New Value: <b>").append(fmt.NewValue).append("</b><br/>");
				}

				holder.lblName.setText(Utils.fromHtml(fmt.FieldName));
				// Starts with the plain cloud icon, and an Uploaded value of Y, in any case, swaps
				// in cloud_ok_32.
				Drawable d = Utils.getDrawable(holder.itemView.getContext(), R.drawable.cloud_32);
				if (fmt.Uploaded.equalsIgnoreCase("Y")) {
					d = Utils.getDrawable(holder.itemView.getContext(), R.drawable.cloud_ok_32);
				}
				holder.lblName.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				holder.textDesc.setText(Utils.fromHtml(sb.toString()));
				// Date and time are joined with one space.
				holder.lblAcc.setText(Utils.fromHtml(fmt.DTODate + " " + fmt.DTOTime));
			}

			// Listeners are attached even when the entry is null, and each passes the bind-time
			// position.
			holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, pos));
			holder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, pos));
			holder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, pos));
		}catch (Exception e){
			e.fillInStackTrace();
		}
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }
	public void setOnClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
	public interface ClickListener {
		void onItemClick(View v, int position);
		void onDeleteClick(View v, int position);
		void onEditClick(View v, int position);
	}

}
