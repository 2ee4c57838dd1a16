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

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.genChatShop;
import za.co.melsania.standalonetill.R;

/**
 * Grid adapter for picking the genChat shop an order is taken for. Each tile shows the shop's
 * name and code under a shop icon.
 */
public class GridGenChatShopAdapter extends BaseAdapter
{
    private final List<genChatShop> feedItemList;
    private final Context mContext;
    private final LayoutInflater mInflater;

    public GridGenChatShopAdapter(Context mContext, List<genChatShop> feedItemList)
    {
        this.feedItemList = feedItemList;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        return feedItemList.size();
    }

    @Override
    public genChatShop getItem(int position)
    {
        return feedItemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0.
        return 0;
    }

    /**
     * Reuses the recycled view and its holder when one is given. Any exception is logged, and the
     * tile is returned as far as it was built.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View thisRow = convertView;
        ViewHolder holder;

        try
        {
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

            final genChatShop i = getItem(position);

            // A shop without a code (an unset default shop) shows only its name.
            if (i.Code.isEmpty())
                holder.sub.setText(Utils.fromHtml("<b>" + i.Name + "</b>"));
            else
                holder.sub.setText(Utils.fromHtml("<b>" + i.Name + "</b><br>" + i.Code));

            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageDrawable(Utils.getDrawable(mContext, R.drawable.shopping_cart_64));
        }
        catch (Exception ex)
        {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        return thisRow;
    }

    /**
     * Holds the tile's child views so a recycled tile skips findViewById.
     */
    private static class ViewHolder
    {
        TextView sub;
        ImageView thumbnail;
    }
}
