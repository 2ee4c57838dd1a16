/*
 * Shows BitmapDesc items in a grid as image_card views. Each item's DESC is rendered with
 * Html.fromHtml into the title. Glide loads its DATA into the thumbnail, resized to 200 by 200 and
 * center-cropped. Recycled views are reused and rebound.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.model.BitmapDesc;

public class GridImageAdapter extends BaseAdapter {
    private final List<BitmapDesc> feedItemList;
    private final Context mContext;

    public GridImageAdapter(Context context, List<BitmapDesc> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return feedItemList.size();
    }

    @Override
    public BitmapDesc getItem(int position) {
        return feedItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        try {
            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the card's root layout parameters come from the
                // containing grid rather than the XML.
                rowView = inflater.inflate(R.layout.image_card, null);
            }

            TextView title = rowView.findViewById(R.id.title);
            ImageView thumbnailImg = rowView.findViewById(R.id.thumbnail);

            BitmapDesc feedItem = getItem(position);



            // Uses the one-argument Html.fromHtml directly, not the project's Utils.fromHtml
            // helper.
            title.setText(Html.fromHtml(feedItem.DESC));

            try {
                // Glide loads asynchronously into the ImageView. The inner catch covers only
                // exceptions thrown while starting the load, and the title is already set by then.
                Glide.with(mContext).load(feedItem.DATA)
                        .override(200, 200)
                        .centerCrop().into(thumbnailImg);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
        }

        return rowView;
    }
}
