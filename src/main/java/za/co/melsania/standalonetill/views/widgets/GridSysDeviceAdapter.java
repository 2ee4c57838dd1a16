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
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.standalonetill.R;

/**
 * Grid adapter for picking a payment device (card, Shop2Shop or AddPay terminal). Each tile shows
 * the device's bank or issuer with its serial number under an icon for the issuer.
 */
public class GridSysDeviceAdapter extends BaseAdapter
{
    private final List<SysCardDevice> feedItemList;
    private final Context mContext;
    private final LayoutInflater mInflater;

    public GridSysDeviceAdapter(Context mContext, List<SysCardDevice> feedItemList)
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
    public SysCardDevice getItem(int position)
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

            final SysCardDevice i = getItem(position);

            // The bank name is the device's label; a device without one is named by its issuer.
            String name = i.BANKNAME.isEmpty() ? i.ISSUER : i.BANKNAME;
            StringBuilder sb = new StringBuilder();
            sb.append("<b>").append(name).append("</b>");
            if (!i.SERIALNO.isEmpty()) sb.append("<br>").append(i.SERIALNO);
            else if (!i.DEVICEID.isEmpty()) sb.append("<br>").append(i.DEVICEID);
            holder.sub.setText(Utils.fromHtml(sb.toString()));

            holder.thumbnail.setVisibility(View.VISIBLE);
            // AddPay terminals show their own logo; every other issuer a card.
            if (i.ISSUER.equalsIgnoreCase("ADDPAY"))
                holder.thumbnail.setImageDrawable(Utils.getDrawable(mContext, R.drawable.addpay_48));
            else
                holder.thumbnail.setImageDrawable(Utils.getDrawable(mContext, R.drawable.credit_card_48));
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
