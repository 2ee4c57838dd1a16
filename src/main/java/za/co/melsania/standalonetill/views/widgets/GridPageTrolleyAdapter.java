package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.STKPAGES;
import za.co.melsania.standalonetill.R;

/**
 * Card grid adapter for the pages of a stock take batch. Each tile shows the page number and
 * name, with the lines counted and the quantity counted on the page; the badge holds the line
 * count, green once the page has lines and red while it is empty.
 */
public class GridPageTrolleyAdapter extends BaseAdapter {

    private final List<STKPAGES> feedItemList;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final documentDB DOCDB;
    private final Handler mainHandler;
    /**
     * The page totals are read from the counts table on this pool and posted through mainHandler.
     */
    private final Executor bgExecutor = Executors.newCachedThreadPool();
    private final int colorWhite;

    private static class ViewHolder {
        TextView title, sub, badge;
        ImageView thumbnail;
        /**
         * Marks the latest totals load started for this recycled view. A load finishing with a
         * different token is ignored.
         */
        Object token;
    }

    public GridPageTrolleyAdapter(Context mContext, List<STKPAGES> feedItemList, documentDB DOCDB) {
        this.feedItemList = feedItemList;
        this.mContext = mContext;
        this.DOCDB = DOCDB;
        mInflater = LayoutInflater.from(mContext);
        mainHandler = new Handler(Looper.getMainLooper());
        colorWhite = ContextCompat.getColor(mContext, R.color.colorWhite);
    }

    @Override
    public int getCount() {
        return feedItemList.size();
    }

    @Override
    public STKPAGES getItem(int position) {
        return feedItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item_card, parent, false);
                holder = new ViewHolder();

                holder.title = convertView.findViewById(R.id.title);
                holder.sub = convertView.findViewById(R.id.sub);
                holder.badge = convertView.findViewById(R.id.badge);
                holder.thumbnail = convertView.findViewById(R.id.thumbnail);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final STKPAGES item = getItem(position);

            holder.title.setText(Utils.fromHtml("Page <b>#" + item.PAGE + "</b>"));
            holder.sub.setText(Utils.fromHtml(item.PAGE_NAME));
            holder.thumbnail.setVisibility(View.GONE);
            holder.badge.setVisibility(View.GONE);

            // A page's DOCNO is its batch number. The totals are read off the main thread, and a
            // recycled tile drops a result meant for the page it showed before.
            final int batchNo = Utils.String2Int(item.DOCNO);
            final Object token = new Object();
            holder.token = token;
            bgExecutor.execute(() -> {
                try {
                    final int lines = DOCDB.getSTKSTakeCounts_PageLines(item.CO, item.BRANCH, batchNo, item.PAGE);
                    final float qty = DOCDB.getSTKSTakeCounts_PageCounts(item.CO, item.BRANCH, batchNo, item.PAGE);
                    mainHandler.post(() -> {
                        if (holder.token != token) return;
                        StringBuilder sb = new StringBuilder(item.PAGE_NAME);
                        if (sb.length() > 0) sb.append("<br>");
                        sb.append("Lines: <b>").append(lines).append("</b>  Qty: <b>").append(Utils.formatWeight(qty)).append("</b>");
                        holder.sub.setText(Utils.fromHtml(sb.toString()));
                        holder.badge.setText(String.valueOf(lines));
                        holder.badge.setTextColor(colorWhite);
                        holder.badge.setBackground(Utils.getDrawable(mContext, lines > 0 ? R.drawable.item_count_green : R.drawable.item_count_red));
                        holder.badge.setVisibility(View.VISIBLE);
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        return convertView;
    }
}
