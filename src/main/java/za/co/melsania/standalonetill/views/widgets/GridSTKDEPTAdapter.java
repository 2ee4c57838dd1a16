/*
 * Grid adapter for STKDEPT entries. It shows each Description and, when setting 903 was "Y" at
 * construction, a drawable that TILL_UTIL.getCategoryDrawable chooses from that Description.
 * Images are resolved on the calling thread with no background loading, and rows are recycled
 * through a ViewHolder stored on the row tag.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;

public class GridSTKDEPTAdapter extends BaseAdapter
{
    private final List<STKDEPT> feedItemList;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final boolean view_image;

    public GridSTKDEPTAdapter(Context mContext, List<STKDEPT> feedItemList)
    {
        this.feedItemList = feedItemList;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        // Read once here, so a changed setting needs a new adapter.
        view_image= Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 903).equalsIgnoreCase("Y");
    }

    @Override
    public int getCount()
    {
        return feedItemList.size();
    }

    @Override
    public STKDEPT getItem(int position)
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
            // Inflate only when no recycled row is given; otherwise the holder stored on its tag
            // is reused, saving view lookups.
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

            final STKDEPT i = getItem(position);

            holder.sub.setText(Utils.fromHtml(i.Description));

            if(view_image)
            {
                holder.thumbnail.setVisibility(View.VISIBLE);

                // The drawable depends on Description alone, so entries with the same Description
                // get the same image; a failure here is logged and the text still shows.
                try
                {
                    //Load category image
                    holder.thumbnail.setImageDrawable(TILL_UTIL.getCategoryDrawable(mContext, i.Description));
                }
                catch (Exception ex)
                {
                    Log.e("GENESIS-SYSTEMS", "Error loading image", ex);
                }
            }
            else
            {
                // GONE removes the thumbnail from the layout, so the cell holds just the text.
                holder.thumbnail.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            // Any failure filling the cell is logged and whatever row exists is returned.
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        return thisRow;
    }

    /**
     * Holds the two child views of a row so rebinding skips repeated lookups.
     */
    private static class ViewHolder
    {
        TextView sub;
        ImageView thumbnail;
    }


}
