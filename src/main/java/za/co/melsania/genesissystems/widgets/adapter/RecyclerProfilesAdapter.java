/*
 * Shows AppProfile entries as cards with a title and an HTML body listing the profile's non-empty
 * settings. onCreateViewHolder inflates a profile_card, and onBindViewHolder fills it from the
 * list entry at the bound position. Taps on the card and on its delete, edit and database buttons
 * are forwarded with that position to the ClickListener. That listener is installed by
 * setOnClickListner and must be present before any tap.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AppProfile;

public class RecyclerProfilesAdapter extends RecyclerView.Adapter<ProfileCardHolder> {

	private final List<AppProfile> feedItemList;
	private ClickListener clickListener;

	public RecyclerProfilesAdapter(List<AppProfile> feedItemList) {
		this.feedItemList = feedItemList;
	}

	@Override
	public ProfileCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_card, viewGroup, false);

		return new ProfileCardHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ProfileCardHolder holder, final int pos) {
		AppProfile fmt;
		try {
			fmt = feedItemList.get(pos);
			StringBuilder sb = new StringBuilder();
			if (fmt != null) {
				// Each optional field adds its line only when it is non-null and non-empty, but
				// the Customer Number line is always added.
				if (fmt.Name != null && !fmt.Name.isEmpty())
					sb.append("Name: <b>").append(fmt.Name).append("</b><br/>");
				if (fmt.Account != null && !fmt.Account.isEmpty())
					sb.append("Debtor Account: <b>").append(fmt.Account).append("</b><br/>");
				sb.append("Customer Number: <b>").append(fmt.ServerCode).append("</b><br/>");
				if (fmt.PROFILE_GROUP != null && !fmt.PROFILE_GROUP.isEmpty())
					sb.append("Group: <b>").append(fmt.PROFILE_GROUP).append("</b><br/>");
				if (fmt.S2SCODE != null && !fmt.S2SCODE.isEmpty())
					sb.append("Shop Code: <b>").append(fmt.S2SCODE).append("</b><br/>");
				if (fmt.Primary_DB_HOST != null && !fmt.Primary_DB_HOST.isEmpty())
					sb.append("Primary: <b>").append(fmt.Primary_DB_HOST).append("</b><br/>");
				if (fmt.Primary_DB_NAME != null && !fmt.Primary_DB_NAME.isEmpty())
					sb.append("Database: <b>").append(fmt.Primary_DB_NAME).append("</b><br/>");
				if (fmt.ServerHost != null && !fmt.ServerHost.isEmpty())
					sb.append("Server: <b>").append(fmt.ServerProtocol).append(fmt.ServerHost).append("</b><br/>");
				if (fmt.TEMPLATE_CO != null && !fmt.TEMPLATE_CO.isEmpty())
					sb.append("Template Store: <b>").append(fmt.TEMPLATE_CO).append("/").append(fmt.TEMPLATE_BRANCH).append("</b><br/>");
			}
			holder.textDesc.setText(Utils.fromHtml(sb.toString()));
			// The title falls back to Genesis Profile when the entry is null or its Name is null
			// or empty.
			if (fmt != null && fmt.Name != null) holder.lblName.setText(Utils.fromHtml((fmt.Name.isEmpty() ? "Genesis Profile" : fmt.Name)));
			else holder.lblName.setText(Utils.fromHtml("Genesis Profile"));
			// Cleared on every bind because this adapter puts nothing in that label and the holder
			// may be recycled.
			holder.lblAcc.setText(Utils.fromHtml(""));
			// All three buttons are made visible on every bind, so a recycled holder shows them
			// whatever its earlier state.
			holder.btnDB.setVisibility(View.VISIBLE);
			holder.btnEdit.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.VISIBLE);

			holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, pos));
			holder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view, pos));
			holder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view, pos));
			// The database button reports through onDBClick, which only this adapter's listener
			// has.
			holder.btnDB.setOnClickListener(view -> clickListener.onDBClick(view, pos));

		}catch (Exception e){
			e.fillInStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return (null != feedItemList ? feedItemList.size() : 0);
	}

	public void setOnClickListner(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
	public interface ClickListener {
		void onItemClick(View v, int position);
		void onDeleteClick(View v, int position);
		void onEditClick(View v, int position);
		void onDBClick(View v, int position);
	}
}
