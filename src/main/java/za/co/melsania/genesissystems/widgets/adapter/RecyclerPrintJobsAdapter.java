/*
 * Shows MyPrintJob records as cards, each with the job id as title, an optional red status
 * message, printer and device details, the time and the job body. onCreateViewHolder inflates a
 * profile_card per holder, and onBindViewHolder fills it from the list entry at the given position
 * by building HTML passed through Utils.fromHtml. Taps on the card, the delete button and the edit
 * button go to one ClickListener with that position, so setOnClickListener must be called before
 * any card is tapped.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.MyPrintJob;

public class RecyclerPrintJobsAdapter extends RecyclerView.Adapter<ProfileCardHolder> {

	/**
	 * Kept by reference as passed in; getItemCount reports 0 when it is null.
	 */
	private final List<MyPrintJob> feedItemList;
	private ClickListener clickListener;

	public RecyclerPrintJobsAdapter(List<MyPrintJob> feedItemList) {
		this.feedItemList = feedItemList;
	}

	@Override
	public ProfileCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_card, viewGroup, false);
		return new ProfileCardHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ProfileCardHolder holder, final int pos) {
		MyPrintJob fmt = null;
		try {

			fmt = feedItemList.get(pos);
			StringBuilder sb = new StringBuilder();
			if (fmt != null) {
				if (!fmt.PRINTER_CODE.isEmpty()) {
					sb.append("Printer Code: <b>").append(fmt.PRINTER_CODE).append("</b><br/>");
				}
				if (!fmt.PRINTER_TYPE.isEmpty()) {
					sb.append("Printer Com.: <b>").append(fmt.PRINTER_TYPE).append("</b><br/>");
				}
				// Adds a device line chosen by connection type: BT shows the MAC id, NET shows
				// host and port joined by a colon, and USB shows product and vendor ids joined by
				// a slash. Any other type adds no device line.
				switch (fmt.PRINTER_TYPE) {
					case "BT":
						sb.append("Device : <b>").append(fmt.PRINTER_MACID).append("</b><br/>");
						break;
					case "NET":
						sb.append("Device : <b>").append(fmt.PRINTER_HOST).append(":").append(fmt.PRINTER_PORT).append("</b><br/>");
						break;
					case "USB":
						sb.append("Device : <b>").append(fmt.PRINTER_PRODUCT_ID).append("/").append(fmt.PRINTER_VENDOR_ID).append("</b><br/>");
						break;
				}
				sb.append("Time: <b>").append(fmt.DTO).append("</b><br/><p>").append(fmt.PRINT_BODY).append("</p>");

				holder.lblName.setText(Utils.fromHtml(fmt.JOB_ID));
				// When the status message is not empty, it goes before the details in red,
				// followed by two line breaks.
				holder.textDesc.setText(Utils.fromHtml(
						(fmt.JOB_STATUS_MESSAGE.isEmpty() ? "" :
								"<font color='" + Utils.getColorHex(holder.itemView.getContext(),R.color.colorRed) + "'>" + fmt.JOB_STATUS_MESSAGE + "</font><br/><br/>")
								+ sb.toString() ));
				// A status of ERROR, matched ignoring case, gets a red label, and an empty status
				// shows as yellow PENDING.
				if (fmt.JOB_STATUS.equalsIgnoreCase("ERROR")) {
					holder.lblAcc.setText(Utils.fromHtml("<font color='" + Utils.getColorHex(holder.itemView.getContext(),R.color.colorRed) + "'>ERROR</font>" ));
				} else if (fmt.JOB_STATUS.isEmpty()) {
					holder.lblAcc.setText(Utils.fromHtml("<font color='" + Utils.getColorHex(holder.itemView.getContext(),R.color.colorYellow) + "'>PENDING</font>" ));
				}
			}
			// The edit button is turned into a print action with a print icon on top, so a print
			// tap arrives as onEditClick.
			holder.btnEdit.setHint("Print");
			holder.btnEdit.setCompoundDrawablesWithIntrinsicBounds(null,  Utils.getDrawable(holder.itemView.getContext(),R.drawable.print_32), null, null);

			// Each lambda captures the position at bind time.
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
