/*
 * Shows pending work items as trolley_item_row rows. Each ComboItem's subtext1, one of PARK,
 * STKTAKE, GRV, DIARY, ORD or ORDPICK, chooses the row's thumbnail, button caption and button
 * icon; for ORD the thumbnail also depends on subtext5, subtext6 and subtext7. Binding is posted
 * to the main looper, so a row is filled on a later main-thread pass rather than inside
 * onBindViewHolder. The select button reports to onItemClick, and a long press on it or a tap on
 * the title reports to onMainClick, each with the ComboItem itself. setOnItemClickListener must be
 * called before rows are touched.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerMainEventsAdapter extends RecyclerView.Adapter<RecyclerMainEventsAdapter.CustomViewHolder> {

    /**
     * Used for drawables, remote image loading and the error toast, and kept for the adapter's
     * whole life.
     */
    private final Context mContext;
    /**
     * The caller's list, read directly; a null list is reported as zero rows.
     */
    private final List<ComboItem> feedItemList;
    private ItemClickListener itemClickListener;

    public RecyclerMainEventsAdapter(Context mContext, List<ComboItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = mContext;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the root layout parameters, which are replaced by the
        // full-width, wrap-height ones below.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trolley_item_row, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {

        try {
            // Posting defers the whole bind until after this method returns, even on the main
            // thread, so the try/catch covers only creating and posting the task; an exception
            // inside the posted code is not caught here.
            Handler iHandler = new Handler(Looper.getMainLooper());
            iHandler.post(() -> {
                // The list is read when the task runs, so the row shows whatever item is at the
                // captured position at that moment.
                final ComboItem holder = feedItemList.get(position);
                if (holder != null) {

                    String desc = holder.title;
                    String subitem = holder.description;
                    customViewHolder.imgThump.setVisibility(View.VISIBLE);
                    // subtext1 must be non-null and is matched ignoring case; a value that matches
                    // no branch leaves the thumbnail image and the button exactly as the view
                    // already had them.
                    if (holder.subtext1.equalsIgnoreCase("PARK")) {
                        customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.cash_register_accent));
                        customViewHolder.btnSelect.setText("Import");
                        customViewHolder.btnSelect.setVisibility(View.VISIBLE);

                        customViewHolder.btnSelect.setCompoundDrawablesWithIntrinsicBounds(null,
                                Utils.getDrawable(mContext, R.drawable.import_32), null, null);
                    } else if (holder.subtext1.equalsIgnoreCase("STKTAKE")) {
                        customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.stocktaking_64));
                        customViewHolder.btnSelect.setText("Open");
                        customViewHolder.btnSelect.setVisibility(View.VISIBLE);

                        customViewHolder.btnSelect.setCompoundDrawablesWithIntrinsicBounds(null,
                                Utils.getDrawable(mContext, R.drawable.folder_open_32), null, null);
                    } else if (holder.subtext1.equalsIgnoreCase("GRV")) {
                        customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.delivery_bosvgrepo_com));
                        customViewHolder.btnSelect.setText("Open");
                        customViewHolder.btnSelect.setVisibility(View.VISIBLE);

                        customViewHolder.btnSelect.setCompoundDrawablesWithIntrinsicBounds(null,
                                Utils.getDrawable(mContext, R.drawable.folder_open_32), null, null);
                    } else if (holder.subtext1.equalsIgnoreCase("DIARY")) {
                        customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.calendar));
                        customViewHolder.btnSelect.setText("Open");
                        customViewHolder.btnSelect.setVisibility(View.VISIBLE);

                        customViewHolder.btnSelect.setCompoundDrawablesWithIntrinsicBounds(null,
                                Utils.getDrawable(mContext, R.drawable.folder_open_32), null, null);
                    } else if (holder.subtext1.equalsIgnoreCase("ORD")) {

                        // Thumbnail depends on where the order came from
                        switch (holder.subtext5) {
                            // subtext5 must be non-null, since a switch on a null String throws
                            // NullPointerException; the match here is case-sensitive.
                            case "GENESIS":
                                customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.power_logo_64));
                                break;
                            // B2B_APP falls through to share the BEES thumbnail.
                            case "B2B_APP":
                            case "BEES":
                                customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.bees));
                                break;
                            case "ONLINE":
                                customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.buying));
                                break;
                            case "GENCHAT": {
                                // A null or empty subtext6 falls back to "SYS"; for example,
                                // subtext6 "" builds the logo path with SYS as the store part.
                                String storeCode = holder.subtext6 != null && !holder.subtext6.isEmpty() ?
                                        holder.subtext6 : "SYS";

                                // Without a connection the row keeps its current image and no logo
                                // request is made.
                                if (GENESIS.connection == null) break;
                                // The path joins the store code and the current profile's S2SCODE,
                                // and Utils.DisplayImage loads the result into the thumbnail.
                                String url = "https://files.store-host.example/FILE/COMPANY_STORE/"
                                        + storeCode + "/"
                                        + GENESIS.CurrentProfile.S2SCODE + "/LOGO?h=64";

                                Utils.DisplayImage(mContext, url, customViewHolder.imgThump);
                            }
                            break;
                            default:
                                // For any other source, subtext7 "CUTTING" in any case picks the
                                // cutting-table image and every other value picks the cart;
                                // subtext7 must be non-null.
                                if (holder.subtext7.equalsIgnoreCase("CUTTING")) {
                                    customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.cutting_table_64));
                                } else
                                    customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.shopping_cart_64));
                                break;
                        }

                        // An order whose subtext4 is "3" or "5" gets an Import caption and all
                        // others get Open; the icon is folder_open either way.
                        if (holder.subtext4.equalsIgnoreCase("3") ||
                                holder.subtext4.equalsIgnoreCase("5")) {
                            customViewHolder.btnSelect.setText("Import");
                        } else
                            customViewHolder.btnSelect.setText("Open");
                        customViewHolder.btnSelect.setVisibility(View.VISIBLE);

                        customViewHolder.btnSelect.setCompoundDrawablesWithIntrinsicBounds(null,
                                Utils.getDrawable(mContext, R.drawable.folder_open_32), null, null);
                    } else if (holder.subtext1.equalsIgnoreCase("ORDPICK")) {
                        customViewHolder.imgThump.setImageDrawable(Utils.getDrawable(mContext, R.drawable.shopping_cart_pick_64));
                        customViewHolder.btnSelect.setText("Open");
                        customViewHolder.btnSelect.setVisibility(View.VISIBLE);

                        customViewHolder.btnSelect.setCompoundDrawablesWithIntrinsicBounds(null,
                                Utils.getDrawable(mContext, R.drawable.folder_open_32), null, null);
                    }

                    customViewHolder.txtTitle.setText(Utils.fromHtml(desc));
                    customViewHolder.txtsub.setText(Utils.fromHtml(subitem));

                    // The select tap passes the whole ComboItem, not the position, so the listener
                    // gets the item that was current when the task ran.
                    customViewHolder.btnSelect.setOnClickListener((View view) ->
                            itemClickListener.onItemClick(view, holder));
                }

                // These two handlers are attached outside the null check, so for a null entry they
                // pass null to onMainClick.
                customViewHolder.btnSelect.setOnLongClickListener(view -> {
                    itemClickListener.onMainClick(view, holder);
                    return true;
                });

                customViewHolder.txtTitle.setOnClickListener((View view) ->
                        itemClickListener.onMainClick(view, holder));
            });

        } catch (Exception e) {
            e.fillInStackTrace();
            // Reached only when creating or posting the handler task fails; UserMessage.friendly
            // supplies the text shown to the user.
            Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnItemClickListener(final ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Both callbacks get the ComboItem itself: onItemClick comes from a tap on the select button,
     * and onMainClick from a long press on it or a tap on the title.
     */
    public interface ItemClickListener {
        void onItemClick(View view, ComboItem code);

        void onMainClick(View view, ComboItem code);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtsub;
        final Button btnSelect;
        final ImageView imgThump;

        CustomViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtDesc);
            txtsub = view.findViewById(R.id.txtSub);
            btnSelect = view.findViewById(R.id.btnSelect);
            imgThump = view.findViewById(R.id.imgThump);

            // The button starts hidden; only the matching subtext1 branches in onBindViewHolder
            // show it, and nothing there hides it again.
            btnSelect.setVisibility(View.GONE);
        }
    }
}
