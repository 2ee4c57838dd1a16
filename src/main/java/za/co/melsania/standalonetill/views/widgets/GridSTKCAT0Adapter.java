/*
 * Grid adapter for STKCategory0 entries. Each cell shows the entry's Description and, when setting
 * 903 was "Y" at construction, a thumbnail loaded by TILL_UTIL.DisplayCategoryImage under
 * "BUTTONS" and keyed by Category0. The adapter's own cached thread pool and main-thread handler
 * are handed to that helper, which does any background loading. Row views are recycled through a
 * ViewHolder kept on the row tag.
 */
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

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;

public class GridSTKCAT0Adapter extends BaseAdapter
{
    private final List<STKCategory0> feedItemList;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final sysimgDB img_db;
    /**
     * Shared by every image request from this adapter; the cached pool adds threads as demand
     * grows.
     */
    private final Executor bgExecutor = Executors.newCachedThreadPool();//Use cached thread pool
    private final Handler mainHandler;

    private static class ViewHolder
    {
        TextView sub;
        ImageView thumbnail;
    }
    private final boolean view_image;

    public GridSTKCAT0Adapter(Context mContext, List<STKCategory0> feedItemList)
    {
        this.feedItemList = feedItemList;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.img_db = sysimgDB.getInstance(mContext.getApplicationContext());
        // Read once, so all cells share one show-or-hide choice until a new adapter is built.
        view_image= Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 903).equalsIgnoreCase("Y");
    }

    @Override
    public int getCount()
    {
        return feedItemList.size();
    }

    @Override
    public STKCategory0 getItem(int position)
    {
        return feedItemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View thisRow = convertView;
        ViewHolder holder;

        try
        {
            // New rows are inflated and their views cached on the tag; recycled rows reuse that
            // holder instead of looking the views up again.
            if (thisRow == null)
            {
                thisRow = mInflater.inflate(R.layout.grid_item_card_sub, parent, false);
                holder = new ViewHolder();
                holder.sub = (TextView) thisRow.findViewById(R.id.sub);
                holder.thumbnail = (ImageView) thisRow.findViewById(R.id.thumbnail);
                thisRow.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final STKCategory0 i = getItem(position);

            holder.sub.setText(Utils.fromHtml(i.Description));

            if(view_image)
            {
                holder.thumbnail.setVisibility(View.VISIBLE);

                try
                {
                    // Category0 is the lookup key and the formatted Description is the image name;
                    // the three empty strings fill the helper's remaining arguments.
                    TILL_UTIL.DisplayCategoryImage(mContext,holder.thumbnail,img_db,bgExecutor,mainHandler,"BUTTONS",i.Category0,Utils.CodeFormat(i.Description),"","","");
                }
                catch (Exception ex)
                {
                    Log.e("GENESIS-SYSTEMS", "Error loading image", ex);
                }
            }
            else
            {
                // GONE rather than INVISIBLE, so the hidden thumbnail takes no space in the cell.
                holder.thumbnail.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            // Failures are logged and whatever row exists is still returned, possibly half filled.
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        return thisRow;
    }
}
