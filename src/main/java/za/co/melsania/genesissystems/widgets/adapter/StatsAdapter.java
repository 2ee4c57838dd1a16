package za.co.melsania.genesissystems.widgets.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DashboardItem;

/**
 * Binds String[] rows whose shape depends on STATS_TYPE: [id, title, total] for "TOTAL" and [id,
 * title, sales, mtd, lmtd] for "SALES".
 */
public class StatsAdapter extends RecyclerView.Adapter<StatsAdapter.ViewHolder> {


    private final List<String[]> items;
    private String STATS_TYPE;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtBody;
        final TextView txtSubText;

        public ViewHolder(View view) {
            super(view);
            // Every card is forced to 150dp wide, overriding the stats_item width. The params
            // exist because onCreateViewHolder inflates with the parent.
            int itemWidth = Utils.dpToPx(view.getContext(),150);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = itemWidth;
            view.setLayoutParams(layoutParams);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtBody = view.findViewById(R.id.txtBody);
            txtSubText = view.findViewById(R.id.txtSubText);
        }
    }

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param TYPE stats type, "TOTAL" or "SALES".
     * @param items rows of String[] containing the data to populate views to be used
     * by RecyclerView.
     */


    public StatsAdapter( String TYPE, List<String[]> items) {
        this.items = items;
        this.STATS_TYPE = TYPE;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.stats_item, viewGroup, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {

        final String[] row = items.get(position);
        try {

            String dataID = row[0];
            String title = row[1];

            Log.e("STATS_ITEM_HDR",title+"|"+STATS_TYPE);

            holder.txtTitle.setText(Utils.fromHtml(title));

            // Any STATS_TYPE other than "TOTAL" or "SALES" sets only the title. txtBody and
            // txtSubText then keep whatever a recycled holder last showed.
            switch(STATS_TYPE){
                case "TOTAL":

                    // Only row[2] is read for TOTAL, so a row needs at least three entries.
                    double TOTAL = Utils.String2Double(row[2]);
                    holder.txtBody.setText(Utils.fromHtml(Utils.format2Decimal(TOTAL)));
                    Log.e("STATS_ITEM_TOTAL",title+"|"+TOTAL);

                break;

                case "SALES":
                    double SALES = Utils.String2Double(row[2]);
                    // SALES rows need at least five entries. A shorter row throws, and the catch
                    // leaves the holder half bound.
                    double MTD   = Utils.String2Double(row[3]);
                    double LMTD  = Utils.String2Double(row[4]);

                    holder.txtBody.setText(Utils.fromHtml(Utils.format2Decimal(SALES)));

                    // The subtext reads "MTD: <b>m</b>  |  LMTD: <b>l</b>", with each figure
                    // passed through format2Decimal.
                    StringBuilder sb = new StringBuilder();
                    sb.append("MTD: <b>").append(Utils.format2Decimal(MTD)).append("</b>  |  ");
                    sb.append("LMTD: <b>").append(Utils.format2Decimal(LMTD)).append("</b>");

                    holder.txtSubText.setText(Utils.fromHtml(sb.toString()));
                    Log.e("STATS_ITEM_SALES",title+"|"+SALES);
                break;
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("STATS_ITEM",e.getMessage());
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * items must be a mutable list. The row is appended and only that last slot is animated in.
     */
    public void addItem(String[] item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }


    /**
     * position must be in range. Rows after it shift up, so the range change below rebinds them
     * with their new positions.
     */
    public void removeItem(int position) {
        items.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }



    /**
     * position may be 0 to size inclusive, which lets a just-removed row go back in its old place.
     */
    public void restoreItem(String[] item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Full rebind, for when items was changed outside addItem, removeItem or restoreItem.
     */
    public void refresh() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Callbacks for tap, long-press, edit and delete actions, each handed the view and its
     * DashboardItem.
     */
    public interface ClickListener {
        void onItemClick(View v, DashboardItem item);

        void onItemLongClick(View v, DashboardItem item);

        void onEditClick(View v, DashboardItem item);

        void onDeleteClick(View v, DashboardItem item);
    }

}
