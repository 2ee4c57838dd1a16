/*
 * Shows ReportTemplate entries as grid cards whose buttons depend on two flags fixed at
 * construction. The selectable flag adds detail lines and labels the first button Select instead
 * of View. The editable flag adds Edit and Delete buttons, subject to the template's system flag
 * and report type. Tap and long press report the position to the ClickListener, while the buttons
 * hand over the ReportTemplate itself. addItem, removeItem and restoreItem change the shared list
 * and send matching change notices so the list stays in step with the views.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ReportTemplate;

public class RecyclerReportTemplatesAdapter extends RecyclerView.Adapter<GridItemCardHolder> {

	private final List<ReportTemplate> feedItemList;
	private ClickListener clickListener;
    /**
     * Turns on the Edit and Delete buttons in onBindViewHolder.
     */
    boolean editable;
    /**
     * Adds code, platform, database and date lines, and switches btn1 to a Select label with a
     * checkmark icon.
     */
    boolean selectable;

	public RecyclerReportTemplatesAdapter(boolean editable, boolean selectable, List<ReportTemplate> feedItemList) {
		this.feedItemList = feedItemList;
		this.editable = editable;
		this.selectable = selectable;
	}

	@Override
	public GridItemCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card,viewGroup,false);

		return new GridItemCardHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final GridItemCardHolder holder, final int pos) {
        ReportTemplate fmt;
		try {

			fmt = feedItemList.get(pos);
			// The description always opens the body, and the lines below are added only when
			// selectable is set.
			String desc = "<p>" + fmt.DESCRIPTION + "</p><br>";
			if (selectable) {
				desc += "Code: <b>" + fmt.CODE + "</b><br>";
				if (!fmt.PLATFORM.isEmpty()) {
					desc += "Platform: <b>" + fmt.PLATFORM + "</b><br>";
				}
				// The four known database codes map to readable names, so STOCK becomes Stock
				// Control. Any other code is shown as stored.
				switch (fmt.DATABASE) {
					case "CORE":
						desc += "Database: <b>Core</b><br>";
						break;
					case "DOCUMENT":
						desc += "Database: <b>Documents</b><br>";
						break;
					case "STOCK":
						desc += "Database: <b>Stock Control</b><br>";
						break;
					case "ACCOUNT":
						desc += "Database: <b>Account Profiles</b><br>";
						break;
					default:
						desc += "Database: <b>" + fmt.DATABASE + "</b><br>";
						break;
				}
				desc += "DTO: <b>" + fmt.DTODATE + " " + fmt.DTOTIME + "</b>";
			}

			holder.txtTitle.setText(Utils.fromHtml(fmt.NAME));
			holder.txtBody.setText(Utils.fromHtml(desc));

			// Returns false so the long press is not marked as consumed.
			holder.itemView.setOnLongClickListener(view -> {
				clickListener.onItemLongClick(view, pos);
				return false;
			});
			holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, pos));

			if (selectable) {
				holder.btn1.setText("Select");
				holder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.checkmark_32), null, null, null);

			} else {
				holder.btn1.setText("View");
				holder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.folder_open_32), null, null, null);
			}
			holder.btn1.setVisibility(View.VISIBLE);
			// btn1, btn3 and btn4 pass the bound ReportTemplate rather than its position.
			holder.btn1.setOnClickListener(view -> clickListener.onViewClick(view, fmt));
			// btn3 and btn4 are hidden on every bind so a recycled card does not keep buttons from
			// a previous item. The editable branch below shows them again only where allowed.
			holder.btn3.setVisibility(View.GONE);
			holder.btn4.setVisibility(View.GONE);

			if (editable) {
				// A template whose IsSystem is not Y always gets Delete, and gets Edit only when
				// REPORT_TYPE is empty.
				if (!fmt.IsSystem.equalsIgnoreCase("Y")) {
					if (fmt.REPORT_TYPE.isEmpty()) {
						holder.btn3.setText("Edit");
						holder.btn3.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.edit), null, null, null);
						holder.btn3.setVisibility(View.VISIBLE);
						holder.btn3.setOnClickListener(view -> clickListener.onEditClick(view, fmt));
					}
					holder.btn4.setText("Delete");
					holder.btn4.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.remove_32), null, null, null);
					holder.btn4.setVisibility(View.VISIBLE);
					holder.btn4.setOnClickListener(view -> clickListener.onDeleteClick(view, fmt));
				} else {
					if (!fmt.REPORT_TYPE.isEmpty()) { //a system template can only be deleted if it has a report type
						holder.btn4.setText("Delete");
						holder.btn4.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.remove_32), null, null, null);
						holder.btn4.setVisibility(View.VISIBLE);
						holder.btn4.setOnClickListener(view -> clickListener.onDeleteClick(view, fmt));
					}
				}
			}
		}catch (Exception e){
			e.fillInStackTrace();
		}

	}

	@Override
	public int getItemCount() {
		return (null != feedItemList ? feedItemList.size() : 0);
	}


	public void addItem(ReportTemplate b) {
		// Appends to the end and notifies that last index, so a list of 3 that grows to 4 reports
		// index 3.
		feedItemList.add(b);
		notifyItemInserted(feedItemList.size() - 1);
	}
	// method to remove a card view
	public void removeItem(int position) {
		// After the removal, rows from position onward are rebound so their click lambdas capture
		// new indexes. For example, removing index 2 from five items moves the old items 3 and 4
		// to indexes 2 and 3.
		feedItemList.remove(position);
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, feedItemList.size());
	}

	public void setOnClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
	// method to restore a deleted card view
	public void restoreItem(ReportTemplate item, int position) {
		// The position must be from 0 to the current size, or List.add throws
		// IndexOutOfBoundsException.
		feedItemList.add(position, item);
		notifyItemInserted(position);
	}

    public interface ClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onViewClick(View v, ReportTemplate fmt);
        void onEditClick(View v, ReportTemplate fmt);
        void onDeleteClick(View v, ReportTemplate fmt);
    }
}
