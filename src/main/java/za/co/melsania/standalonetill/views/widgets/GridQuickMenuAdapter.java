/*
 * Grid adapter for quick-scan menu entries. Each cell shows the entry's short name (or
 * DESCRIPTION1 when that is empty), an optional thumbnail, and an accent background when CHECKED
 * is set. Settings 903 and 960 and the URL prefix are read once in the constructor, so a changed
 * setting only shows after a new adapter is built. Menu-type entries get a button image through
 * TILL_UTIL. Stock entries either load from the local image table, downloading and saving a
 * missing image on bgExecutor and posting it back through mainHandler, or load straight from a
 * server URL. A per-cell token keeps a late download from painting a recycled cell.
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

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.STKImage;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;

public class GridQuickMenuAdapter extends BaseAdapter
{
    private final List<STKQuickScan> feedItemList;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final sysimgDB img_db;
    /**
     * A cached pool starts threads as needed, so several downloads can run at once.
     */
    private final Executor bgExecutor = Executors.newCachedThreadPool();//Use cached thread pool
    private final Handler mainHandler;
    private final boolean view_image;
    private static class ViewHolder
    {
        TextView sub;
        ImageView thumbnail;
        /**
         * Identity token of the latest download started for this cell; null when no download is
         * pending for its current item.
         */
        Object imageToken;
    }
    private final String imageUrlBase;
    private final String branchImageParam;
    private final int colorAccent;
    private final int colorBackground;
    public GridQuickMenuAdapter(Context mContext, List<STKQuickScan> feedItemList)
    {
        this.feedItemList = feedItemList;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.img_db = sysimgDB.getInstance(mContext.getApplicationContext());
        // Read once here, so every cell of this adapter shows or hides thumbnails the same way.
        view_image= Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 903).equalsIgnoreCase("Y");

        // Precompute static URL components
        this.imageUrlBase = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/";

        // Precompute branch image setting
        this.branchImageParam = "&branch_image=" + Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 960).toUpperCase();

        // Precompute selected color
        this.colorAccent = ContextCompat.getColor(mContext, R.color.colorAccentText);

        // Precompute background color
        this.colorBackground = ContextCompat.getColor(mContext, R.color.colorBackgroundButton);

    }

    @Override
    public int getCount()
    {
        return feedItemList.size();
    }

    @Override
    public STKQuickScan getItem(int position)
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
        View thisRow;
        ViewHolder holder;
        // No recycled row, so a new one is inflated and its views are cached in a ViewHolder on
        // the row tag; later calls reuse them through convertView.
        if (convertView == null)
        {
            thisRow = mInflater.inflate(R.layout.grid_item_card_sub, parent, false);
            holder = new ViewHolder();
            holder.sub = (TextView) thisRow.findViewById(R.id.sub);
            holder.thumbnail = (ImageView) thisRow.findViewById(R.id.thumbnail);
            thisRow.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
            thisRow=convertView;
        }

        try
        {
            final STKQuickScan i = getItem(position);
            // Cleared first so that a download still running for this cell's previous item fails
            // the token check when it finishes, and leaves the new content alone.
            holder.imageToken = null;
            holder.thumbnail.setTag(null);

            String desc;
            // An empty ShortName falls back to DESCRIPTION1; the chosen text also names the
            // category image below.
            if(i.ShortName.isEmpty()){desc=i.DESCRIPTION1;}else{desc=i.ShortName;}

            holder.sub.setText(Utils.fromHtml(desc));

            if(view_image)
            {
                holder.thumbnail.setVisibility(View.VISIBLE);

                try
                {
                    String C= i.ITEMTYPE;
                    // Comparisons ignore case. ITEMTYPE "m" with an empty STOCKCODE takes this
                    // category branch, while "M" with STOCKCODE "A1" falls to the stock branch;
                    // types D, Q and F always take this branch.
                    if((C.equalsIgnoreCase("M") && i.STOCKCODE.isEmpty()) || C.equalsIgnoreCase("D") || C.equalsIgnoreCase("Q") || C.equalsIgnoreCase("F"))
                    {
                        // Menu entries are keyed by MENUCODE under "BUTTONS", and the helper
                        // receives this adapter's executor and handler for its own background
                        // loading.
                        TILL_UTIL.DisplayCategoryImage(mContext,holder.thumbnail,img_db,bgExecutor,mainHandler,"BUTTONS",i.MENUCODE,Utils.CodeFormat(desc),"","","");
                    }
                    else if(!i.STOCKCODE.isEmpty())
                    {
                        try
                        {
                            // Setting 987 "Y" selects the local-table path; any other value loads
                            // straight from the server URL below. This setting is read on every
                            // call, unlike 903.
                            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y"))
                            {
                                // The placeholder goes in first so the cell never shows the
                                // recycled row's old image while the lookup or download runs.
                                holder.thumbnail.setImageDrawable(Utils.getDrawable(mContext, R.drawable.power_logo_64));

                                STKImage existing = img_db.getSTKImages(i.CO,i.BRANCH,i.STOCKCODE,i.LINKCODE);

                                // A stored row whose IMAGEDATA is empty counts as missing and goes
                                // to download.
                                if(existing != null && existing.IMAGEDATA.length>0)
                                {
                                    holder.thumbnail.setImageBitmap(Utils.getImage(existing.IMAGEDATA));
                                }
                                else
                                {
                                    //Fall back to web image
                                    final STKImage sync_image = new STKImage();
                                    sync_image.CO = i.CO;
                                    sync_image.BRANCH = i.BRANCH;
                                    sync_image.STOCKCODE = i.STOCKCODE;
                                    sync_image.LINKCODE = i.LINKCODE;
                                    sync_image.IMAGENO = 1;

                                    // Without a profile no download starts and the placeholder
                                    // stays.
                                    if(GENESIS.CurrentProfile!=null)
                                    {
                                        final Object token = new Object();
                                        // A fresh object per request; only the request whose token
                                        // still matches the holder may paint.
                                        holder.imageToken = token;

                                        // Captured as finals for the lambdas; the holder's token
                                        // is read again at paint time.
                                        final ImageView thumbnail = holder.thumbnail;
                                        final ViewHolder currentHolder = holder;

                                        bgExecutor.execute(() ->
                                        {
                                            try
                                            {
                                                // Requests height 300, while the direct path
                                                // below uses height 150.
                                                String url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/" + sync_image.STOCKCODE + "/" + sync_image.LINKCODE + "?h=300" + branchImageParam;
                                                String imageQuery = url + "&client=" + GENESIS.CurrentProfile.ServerCode;
                                                imageQuery += "&co=" + sync_image.CO + "&branch=" + sync_image.BRANCH;
                                                sync_image.IMAGEDATA = Utils.downloadFileAsync(imageQuery);
                                                //Save
                                                img_db.updateSTKImage(sync_image);
                                                //Update UI
                                                mainHandler.post(() ->
                                                {
                                                    // Paints only if the cell still belongs to this
                                                    // request and bytes came back; a null or empty
                                                    // download leaves the placeholder.
                                                    if (currentHolder.imageToken == token && sync_image.IMAGEDATA != null && sync_image.IMAGEDATA.length > 0)
                                                    {
                                                        thumbnail.setImageBitmap(Utils.getImage(sync_image.IMAGEDATA));
                                                    }
                                                });
                                            }
                                            catch (Exception e)
                                            {
                                                Log.e("IMAGE_ERROR",  String.valueOf(e.getMessage()));
                                            }
                                        });
                                    }
                                }
                            }
                            else
                            {
                                // Built from the precomputed prefix: STOCKCODE "A1" and LINKCODE
                                // "B" give the prefix plus "A1/B?h=150", then the branch image
                                // flag, client, co and branch parameters.
                                final String imageQuery = imageUrlBase + i.STOCKCODE + "/" + i.LINKCODE + "?h=150" + branchImageParam + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + i.CO + "&branch=" + i.BRANCH;

                                Utils.DisplayImage(mContext, imageQuery, holder.thumbnail);
                            }
                        }
                        catch (Exception ex)
                        {
                            Log.e("GENESIS-SYSTEMS", "Error loading image", ex);
                        }
                    }

                }
                catch (Exception ex)
                {
                    Log.e("GENESIS-SYSTEMS", "Error loading image", ex);
                }
            }
            else
            {
                holder.thumbnail.setVisibility(View.GONE);
            }

            // Set on every call, whether the row is new or reused, so a recycled row never keeps
            // the previous item's highlight.
            thisRow.setBackgroundColor(i.CHECKED ? colorAccent : colorBackground);
        }
        catch (Exception ex)
        {
            // Any failure while filling the cell is logged and the row is still returned, possibly
            // only partly updated.
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        return thisRow;
    }
}
