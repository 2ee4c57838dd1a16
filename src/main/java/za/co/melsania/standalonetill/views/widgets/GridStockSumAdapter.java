/*
 * Binds summed stock items into the same grid cards as the plain stock grid. The on-hand badge
 * shows at once from the item's stored totals and is then refreshed by a background balance
 * calculation from the stock database for query_WH. Cards are recycled through a ViewHolder in the
 * view tag. The balance task and the image download share one cached thread pool and post their
 * results to the main thread through a Handler. Two per-holder tokens, one for the balance and one
 * for the image, let a late result be dropped once the card has been rebound.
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
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKImage;
import za.co.melsania.genesissystems.model.STKMasterSum;
import za.co.melsania.standalonetill.R;

public class GridStockSumAdapter extends BaseAdapter {

    private final List<STKMasterSum> feedItemList;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final boolean view_image;
    private final boolean show_onhand;
    private final stockDB STKDB;
    private final sysimgDB img_db;
    private final String imageUrlBase;
    private final String branchImageParam;
    private final Handler mainHandler;
    private final Executor bgExecutor = Executors.newCachedThreadPool();
    /**
     * Resolved once in the constructor rather than on every bind.
     */
    private final int colorWhite;

    private static class ViewHolder {
        TextView title, sub, badge;
        ImageView thumbnail;
        Object imageToken;
        /**
         * Identity of the newest balance task started for this card; posted badge text is applied
         * only while it still matches.
         */
        Object balanceToken;
    }
    /**
     * Passed unchanged to CalcSTKBalances as its last argument for every balance task.
     */
    final String query_WH;

    public GridStockSumAdapter(boolean show_onhand, stockDB db, Context mContext, String query_WH, List<STKMasterSum> feedItemList) {

        this.feedItemList = feedItemList;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mainHandler = new Handler(Looper.getMainLooper());
        this.show_onhand = show_onhand;
        this.STKDB = db;
        this.img_db = sysimgDB.getInstance(mContext.getApplicationContext());
        this.query_WH = query_WH;
        view_image = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 903).equalsIgnoreCase("Y");
        imageUrlBase = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/";
        branchImageParam = "&branch_image=" + Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 960).toUpperCase();
        colorWhite = ContextCompat.getColor(mContext,R.color.colorWhite);
    }

    @Override
    public int getCount() {
        return feedItemList.size();
    }

    @Override
    public STKMasterSum getItem(int position) {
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

            STKMasterSum item = getItem(position);

            // Zero units become 1 in the list item itself, before the balance task starts and
            // before the synchronous badge is set, since both divide by UNITS.
            if (item.UNITS == 0) item.UNITS = 1;

            // The task is queued before the synchronous badge text is set below. Its posted update
            // can only run after this getView returns on the main thread, so a live balance
            // replaces the stored estimate.
            if (show_onhand) {
                // Calculate the live balance off the main thread and update the badge when done
                final TextView badge = holder.badge;
                final Object balanceToken = new Object();
                holder.balanceToken = balanceToken;
                bgExecutor.execute(() -> {
                    try {
                        // Only stock types in stockDB.BALANCE_STOCK_SET get a live balance; other
                        // types keep the synchronous value.
                        if (stockDB.BALANCE_STOCK_SET.contains(item.STOCKTYPE.toUpperCase())) {
                            STKBalance balance = STKDB.CalcSTKBalances(item.CO, item.BRANCH, item.STOCKCODE, query_WH);
                            if (balance != null) {

                                // The live count is on hand less sales orders, per pack: for
                                // example, Onhand 30 and SalesOrder 6 at 12 units gives 2 before
                                // rounding. Only the text changes; the badge colour stays as set
                                // from the stored value.
                                CharSequence text = Utils.fromHtml(Utils.formatWeight(Utils.sg_RoundTo((balance.Onhand - balance.SalesOrder) / item.UNITS, item.QTYDECIMAL)));
                                mainHandler.post(() -> {
                                    // A rebind of this card creates a new token, so a slower task
                                    // for the previous item cannot overwrite the badge.
                                    if (holder.balanceToken == balanceToken) badge.setText(text);
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Errors in the balance task are swallowed, and the badge keeps the value
                        // from the stored totals.
                        e.fillInStackTrace();
                    }
                });
            }

            String Code = item.LINKCODE.isEmpty() ? item.STOCKCODE : item.LINKCODE;

            holder.title.setText(Utils.fromHtml(TextUtils.htmlEncode(item.DESCRIPTION1)));
            holder.sub.setText(Utils.fromHtml(TextUtils.htmlEncode(Code)));

            // Types K, X, P, M and S never show a badge, although the balance task above may still
            // set text on the hidden badge.
            if (item.STOCKTYPE.equalsIgnoreCase("K") || item.STOCKTYPE.equalsIgnoreCase("X") || item.STOCKTYPE.equalsIgnoreCase("P") || item.STOCKTYPE.equalsIgnoreCase("M") || item.STOCKTYPE.equalsIgnoreCase("S"))
                holder.badge.setVisibility(View.GONE);
            else {
                if (show_onhand) {

                    holder.badge.setTextColor(colorWhite);

                    // Immediate estimate from stored totals, on hand less on sales per pack: for
                    // example, 30 and 6 at 12 units gives 2.
                    double onhand = ((item.DEFAULT_ONHAND - item.DEFAULT_ONSALES) / item.UNITS);

                    holder.badge.setText(Utils.fromHtml(Utils.formatWeight(Utils.sg_RoundTo(onhand, item.QTYDECIMAL))));

                    // The colour depends only on stored on hand being above zero, not on the
                    // sales-adjusted count; 0 or less shows red.
                    holder.badge.setBackground(Utils.getDrawable(mContext, item.DEFAULT_ONHAND > 0 ? R.drawable.item_count_green : R.drawable.item_count_red));

                    holder.badge.setVisibility(View.VISIBLE);
                } else
                    holder.badge.setVisibility(View.GONE);
            }

            // Cleared on every bind, before an image source is chosen, so no earlier download can
            // land on this card unless a new one is started below.
            holder.imageToken = null;

            if (view_image) {
                holder.thumbnail.setVisibility(View.VISIBLE);

                try {
                    // Setting 987 "Y" uses the local image store with a download fallback; any
                    // other value takes the image straight from the server URL.
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y")) {

                        holder.thumbnail.setImageDrawable(Utils.getDrawable(mContext, R.drawable.power_logo_64));

                        // A stored image with data shows immediately; otherwise a download is
                        // started, and it saves into the store for later binds.
                        STKImage image = img_db.getSTKImages(item.CO, item.BRANCH, item.STOCKCODE, item.LINKCODE);

                        if (image == null || image.IMAGEDATA.length <= 0) {
                            image = new STKImage();

                            image.CO = item.CO;
                            image.BRANCH = item.BRANCH;
                            image.STOCKCODE = item.STOCKCODE;
                            image.LINKCODE = item.LINKCODE;
                            image.IMAGENO = 1;

                            // The download URL needs the profile's server code, so without a
                            // profile the placeholder stays.
                            if (GENESIS.CurrentProfile != null) {
                                final STKImage finalImage = image;
                                // Token guards against setting the image on a recycled view
                                final Object token = new Object();
                                holder.imageToken = token;
                                final ImageView target = holder.thumbnail;

                                // Background download with h=300: it fetches the bytes, saves them
                                // to the store, then posts the bitmap to the main thread.
                                bgExecutor.execute(() -> {
                                    try {
                                        String url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/" + finalImage.STOCKCODE + "/" + finalImage.LINKCODE + "?h=300" + branchImageParam;

                                        url += "&client=" + GENESIS.CurrentProfile.ServerCode;
                                        url += "&co=" + finalImage.CO + "&branch=" + finalImage.BRANCH;

                                        finalImage.IMAGEDATA = Utils.downloadFileAsync(url);
                                        img_db.updateSTKImage(finalImage);

                                        mainHandler.post(() -> {
                                                    // The bitmap is shown only if the card still carries
                                                    // this token and some bytes arrived.
                                                    if (holder.imageToken == token && finalImage != null && finalImage.IMAGEDATA != null && finalImage.IMAGEDATA.length > 0)
                                                        target.setImageBitmap(Utils.getImage(finalImage.IMAGEDATA));
                                                });

                                    } catch (Exception e) {
                                        // A failed download or save is only logged, and the
                                        // placeholder remains.
                                        Log.e("IMAGE_ERROR", String.valueOf(e.getMessage()));
                                    }
                                });
                            }
                        } else holder.thumbnail.setImageBitmap(Utils.getImage(image.IMAGEDATA));
                    } else if (GENESIS.CurrentProfile == null) {
                        holder.thumbnail.setImageDrawable(Utils.getDrawable(mContext, R.drawable.power_logo_64));
                    } else {
                        // The direct path requests h=150 and leaves loading to Utils.DisplayImage.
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
            // Binding failures are swallowed and the card is returned as far as it was bound.
            e.fillInStackTrace();
        }

        return convertView;
    }
}
