/*
 * Binds stock items into grid cards showing a description, a code, an optional stock-count badge
 * and an optional thumbnail. getView recycles cards through a ViewHolder kept in the view tag and
 * fills the text and badge synchronously. It then picks an image source from system settings:
 * either a local image store, filled by a background download when empty, or a URL handed to
 * Utils.DisplayImage. Downloads run on a shared cached thread pool and post their results back
 * through a main-thread Handler, where a per-holder token decides whether the card still wants
 * that result.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.STKImage;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.standalonetill.R;

public class GridStockAdapter extends BaseAdapter {

    private final List<STKMaster> feedItemList;
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Read once from system setting 903 in the constructor; when it is not "Y", every card hides
     * its thumbnail.
     */
    private final boolean view_image;
    private final sysimgDB img_db;
    private final boolean show_onhand;
    /**
     * The URL prefix and the branch_image query fragment are built once in the constructor from
     * the server URL, the app id and setting 960, then reused for every direct-URL thumbnail.
     */
    private final String imageUrlBase;
    private final String branchImageParam;
    private final Handler mainHandler;
    /**
     * A cached pool shared by every download this adapter starts: it reuses idle threads and
     * creates new ones as needed, so scrolling past many uncached rows can run many downloads at
     * once.
     */
    private final Executor bgExecutor = Executors.newCachedThreadPool();

    /**
     * Per-card view references are stored in the view tag so recycled cards skip findViewById.
     * imageToken identifies the latest download started for the card, or is null when no pending
     * download should land on it.
     */
    private static class ViewHolder {
        TextView title, sub, badge;
        ImageView thumbnail;
        Object imageToken;
    }

    public GridStockAdapter(boolean show_onhand, stockDB db, Context mContext, String query_WH, List<STKMaster> feedItemList) {

        this.feedItemList = feedItemList;
        this.mContext = mContext;
        this.img_db = sysimgDB.getInstance(mContext.getApplicationContext());
        mInflater = LayoutInflater.from(mContext);
        mainHandler = new Handler(Looper.getMainLooper());
        this.show_onhand = show_onhand;
        view_image = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 903).equalsIgnoreCase("Y");
        imageUrlBase = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/";
        branchImageParam = "&branch_image=" + Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 960).toUpperCase();
    }

    @Override
    public int getCount() {
        return feedItemList.size();
    }

    @Override
    public STKMaster getItem(int position) {
        return feedItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            final ViewHolder holder;

            // A null convertView means a new card must be inflated and its holder attached;
            // otherwise the holder stored on the recycled card is reused.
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

            STKMaster item = getItem(position);

            // The sub-line shows the link code when it is set and falls back to the stock code
            // when the link code is empty.
            String Code = item.LINKCODE.isEmpty() ? item.STOCKCODE : item.LINKCODE;

            // Zero units is replaced with 1 in the list item itself, before the badge divides by
            // it, so the change persists in the caller's list.
            if (item.UNITS == 0) item.UNITS = 1;

            // Text is encoded with TextUtils.htmlEncode first, so characters like < and & in the
            // data are passed to Utils.fromHtml as entities rather than as markup.
            holder.title.setText(Utils.fromHtml(TextUtils.htmlEncode(item.DESCRIPTION1)));
            holder.sub.setText(Utils.fromHtml(TextUtils.htmlEncode(Code)));

            // Types K, X, M and S never show a badge, and P is hidden by the inner check, so only
            // other types can show a count.
            if (item.STOCKTYPE.equalsIgnoreCase("K") || item.STOCKTYPE.equalsIgnoreCase("X") || item.STOCKTYPE.equalsIgnoreCase("M") || item.STOCKTYPE.equalsIgnoreCase("S"))
                holder.badge.setVisibility(View.GONE);
            else {
                if (show_onhand && !item.STOCKTYPE.equalsIgnoreCase("P")) {

                    holder.badge.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));

                    // Whole packs on hand: the on-hand quantity is divided by units per pack,
                    // floored and cast to int. For example, 25 on hand at 12 units gives 2.
                    int onhand = ((int) Math.floor(item.DEFAULT_ONHAND / item.UNITS));

                    holder.badge.setText(Utils.fromHtml(Utils.formatWeight(Utils.sg_RoundTo(onhand, item.QTYDECIMAL))));

                    // The badge is green only when on hand is strictly above the minimum quantity;
                    // for example, 5 on hand with MinQty 5 shows red.
                    holder.badge.setBackground(Utils.getDrawable(mContext, item.DEFAULT_ONHAND > item.MinQty ? R.drawable.item_count_green : R.drawable.item_count_red));

                    holder.badge.setVisibility(View.VISIBLE);
                } else
                    holder.badge.setVisibility(View.GONE);
            }

            if (view_image) {
                holder.thumbnail.setVisibility(View.VISIBLE);

                try {
                    // Setting 987 "Y" selects the local image store path; any other value loads
                    // straight from the server URL.
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y")) {

                        // The placeholder is set and imageToken cleared first, so a recycled card
                        // neither keeps the previous item's picture nor accepts that item's
                        // pending download.
                        holder.thumbnail.setImageDrawable(Utils.getDrawable(mContext, R.drawable.power_logo_64));
                        holder.imageToken = null;

                        // A stored image with data is shown at once. A missing or empty one starts
                        // a download that also saves into the store, so later binds of the same
                        // item find it there.
                        STKImage image = img_db.getSTKImages(item.CO, item.BRANCH, item.STOCKCODE, item.LINKCODE);

                        if (image == null || image.IMAGEDATA.length <= 0) {
                            image = new STKImage();

                            image.CO = item.CO;
                            image.BRANCH = item.BRANCH;
                            image.STOCKCODE = item.STOCKCODE;
                            image.LINKCODE = item.LINKCODE;
                            image.IMAGENO = 1;

                            // With no current profile the download is skipped and the card keeps
                            // the placeholder, because the URL needs the profile's server code.
                            if (GENESIS.CurrentProfile != null) {
                                final STKImage finalImage = image;
                                // Token guards against setting the image on a recycled view
                                final Object token = new Object();
                                holder.imageToken = token;
                                final ImageView target = holder.thumbnail;

                                // Runs off the main thread: it builds the request URL with h=300,
                                // downloads the bytes and saves them to the image store, then
                                // posts the bitmap update to the main thread.
                                bgExecutor.execute(() -> {
                                    try {
                                        String url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/" + finalImage.STOCKCODE + "/" + finalImage.LINKCODE + "?h=300" + branchImageParam;

                                        url += "&client=" + GENESIS.CurrentProfile.ServerCode;
                                        url += "&co=" + finalImage.CO + "&branch=" + finalImage.BRANCH;

                                        finalImage.IMAGEDATA = Utils.downloadFileAsync(url);
                                        img_db.updateSTKImage(finalImage);

                                        mainHandler.post(() -> {
                                            // The bitmap is applied only if the card still carries
                                            // the token captured here. A rebind in between
                                            // replaces or clears that token, so the picture is not
                                            // shown, although the bytes were already saved.
                                            if (holder.imageToken == token && finalImage != null && finalImage.IMAGEDATA != null && finalImage.IMAGEDATA.length > 0)
                                                target.setImageBitmap(Utils.getImage(finalImage.IMAGEDATA));
                                        });

                                    } catch (Exception e) {
                                        // A failed download or save is only logged, and the card
                                        // keeps its placeholder.
                                        Log.e("IMAGE_ERROR", String.valueOf(e.getMessage()));
                                    }
                                });
                            }
                        } else holder.thumbnail.setImageBitmap(Utils.getImage(image.IMAGEDATA));
                    } else {
                        // The direct path requests h=150 and passes the card's ImageView to
                        // Utils.DisplayImage for loading.
                        String url = imageUrlBase + item.STOCKCODE + "/" + item.LINKCODE + "?h=150" + branchImageParam;

                        url += "&client=" + GENESIS.CurrentProfile.ServerCode;
                        url += "&co=" + item.CO + "&branch=" + item.BRANCH;

                        Utils.DisplayImage(mContext, url, holder.thumbnail);
                    }
                } catch (Exception ex) {
                    // Image failures are caught separately, so the text and badge already bound
                    // still show.
                    Log.e("GENESIS-SYSTEMS","Error loading image",ex);
                }
            } else {
                holder.thumbnail.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any other binding failure is logged and the card is returned as far as it was bound,
            // so one bad item does not stop the grid.
            Log.e("GENESIS-SYSTEMS","Error",e);
        }

        return convertView;
    }
}
