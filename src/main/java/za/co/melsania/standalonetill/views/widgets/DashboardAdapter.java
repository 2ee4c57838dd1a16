/*
 * A RecyclerView adapter that lays out fixed-width dashboard tiles, wires their click and
 * long-click handling, and decorates each tile with either a count badge or a blinking icon. A
 * system setting read once in the constructor decides which decoration runs. With badges on, each
 * bound tile starts a background count query for its code, and the result is applied on the main
 * thread. With badges off, the tile's icon blinks while the session holds an open document, batch
 * or cart that matches its code. Each ViewHolder keeps its own animator and the Disposable of its
 * pending query, which rebinding and recycling dispose, and refresh swaps in a new session and
 * rebinds all tiles.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.genChatCartItem;
import za.co.melsania.standalonetill.R;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    /**
     * The list is kept as passed in, so any change to it needs a notify call before the adapter
     * shows it.
     */
    private final List<DashboardItem> items;
    /**
     * Fallback for long clicks on items that have no long-click listener of their own.
     */
    private ClickListener clickListener;
    /**
     * Not final because refresh replaces it; it is read by the blink checks and by the ORDER badge
     * callback.
     */
    private LOCAL_SESSION session;
    private LayoutInflater mInflater;
    /**
     * Zero means not yet computed; it is set once, from 120 dp, on the first onCreateViewHolder.
     */
    private int itemWidthPx = 0;

    private final documentDB DOCDB;
    private final hubDB myDB;
    private final boolean showBadges;
    private final String oneSupplier;
    private final String purchaseCompany;

    private final POSTillMaster curPOSTill;

    public DashboardAdapter(LOCAL_SESSION mSession, POSTillMaster mCurPOSTill, documentDB mDBDB, hubDB mDB, List<DashboardItem> newItems) {
        this.items = newItems;
        this.session  = mSession;

        DOCDB = mDBDB;
        myDB = mDB;
        curPOSTill = mCurPOSTill;

        // These three settings are read only once, here, so a later setting change needs a new
        // adapter; showBadges is true only when the value equals Y, ignoring case.
        showBadges= Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 958).equalsIgnoreCase("Y");
        oneSupplier = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 895);
        purchaseCompany = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 896);
    }//DashboardAdapter constructor

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater and the tile width are created lazily from the first parent's context and
        // then reused for every later holder.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        //Setup item width
        if(itemWidthPx == 0){
            itemWidthPx = Utils.dpToPx(parent.getContext(), 120);
        }

        View view = mInflater.inflate(R.layout.dashboard_item, parent, false);

        // Each tile's layout width is replaced by the fixed pixel width, whatever width the layout
        // file gives.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = itemWidthPx;
        view.setLayoutParams(lp);

        return new ViewHolder(view);
    }//onCreateViewHolder

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        // Disposing the pending query stops its result from being written into this holder after
        // the holder is rebound to another item.
        if (holder.subscription != null) {
            holder.subscription.dispose();
            holder.subscription = null;
        }
    }//onViewRecycled

    /**
     * Stops the blink, drops its listeners and restores full opacity, so an icon stopped mid-fade
     * is not left dim. It does not check the animator for null, so callers must only pass a holder
     * that has one.
     */
    private static void cancelIconAnimation(ViewHolder holder)
    {
        holder.ani_imgIcon.cancel();
        holder.ani_imgIcon.removeAllListeners();
        holder.imgIcon.setAlpha(1f);
    }//cancelIconAnimation

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DashboardItem item = items.get(position);

        //Show the label and image
        holder.txtLabel.setText(Utils.fromHtml(item.title));
        // The icon and label are set again on every bind, so a reused holder never keeps the
        // previous item's drawable or text.
        holder.imgIcon.setImageDrawable(Utils.getDrawable(holder.itemView.getContext(), item.iconRes));
        holder.txtLabel.setVisibility(View.VISIBLE);
        holder.imgIcon.setVisibility(View.VISIBLE);

        // Holders are reused, so both badges are hidden and any blink is stopped before this
        // item's state is applied; the right badge shows again only if a count above zero arrives.
        holder.txtLeftBadge.setVisibility(View.GONE);
        holder.txtRightBadge.setVisibility(View.GONE);
        if (holder.ani_imgIcon != null) cancelIconAnimation(holder);

        //Click item listener
        holder.itemView.setOnClickListener(view -> {
            try {
                // The position is read at click time rather than captured at bind, because items
                // may have moved since. NO_POSITION means the holder is no longer tied to a list
                // entry.
                int iPosition = holder.getBindingAdapterPosition();
                if (iPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                final DashboardItem selectedItem = items.get(iPosition);
                // An item's own click listener takes priority over its action; if neither is set,
                // the click does nothing.
                if (selectedItem.clickListener != null) {
                    selectedItem.clickListener.onItemClick(view, iPosition);
                } else if (selectedItem.action != null) {
                    selectedItem.action.run();
                }
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }//try catch
        });//onClick

        //Long click item listener
        holder.itemView.setOnLongClickListener(view -> {
            try {
                int iPosition = holder.getBindingAdapterPosition();
                if (iPosition == RecyclerView.NO_POSITION) {
                    return true;
                }
                final DashboardItem selectedItem = items.get(iPosition);
                // The item's own long-click listener takes priority; otherwise the adapter-wide
                // ClickListener receives the item itself rather than its position. Every path
                // returns true, so the long press is always consumed.
                if(selectedItem.longClickListener != null) {
                    selectedItem.longClickListener.onItemLongClick(view, iPosition);
                } else if (clickListener != null) {
                    clickListener.onItemLongClick(view, selectedItem);
                }
                return true;
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                return true;
            }//try catch
        });//onLongClick

        final String code = item.code;

        try {
            //region Items that have counts/badges
            if(showBadges) {
                // A null code or a null profile leaves the tile with no badge and no blink.
                if ((code == null) || (GENESIS.CurrentProfile == null)) {
                    return;
                }

                // The previous query is disposed before a new one replaces it, so only the latest
                // bind can update this holder.
                if (holder.subscription != null) holder.subscription.dispose(); //-- dispose previous

                holder.subscription = Observable.fromCallable(() -> {
                    // The value -1 marks codes that have no count query, and also PAY-IN or
                    // PAY-OUT when there is no till; in those cases the callback leaves the badge
                    // hidden.
                    int TotalCount = -1;

                    switch (code) {
                        case "NEWSROOM":
                            TotalCount = myDB.Total_NewsArticles(
                                    GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH,
                                    new String[0],
                                    new String[]{
                                            "STKBADKIT",
                                            "STKREFILL",
                                            "STKNEGATIVE",
                                            "STKNOPRICE",
                                            "STKBELOWCOSTAV"
                                    },
                                    new String[0]);
                            break;

                        case "STKGRV":
                            TotalCount = DOCDB.Total_STKGRVHEADs(10,
                                    GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH,
                                    new String[]{"STKGRV"},
                                    new String[]{"5", "X", "0", "O"});
                            break;

                        case "STKRTD":
                            TotalCount = DOCDB.Total_STKGRVHEADs(10,
                                    GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH,
                                    new String[]{"STKRTD"},
                                    new String[]{"5", "X", "0", "O"});
                            break;

                        case "PAY-OUT":
                        // Both codes share one query, and the code picks the document type passed
                        // in: POSDBP for PAY-OUT and POSDBR for PAY-IN.
                        case "PAY-IN": {
                            if (curPOSTill == null) break;
                            TotalCount = DOCDB.Total_POSPayouts(10,
                                    GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH,
                                    curPOSTill.TILLNO,
                                    curPOSTill.CASHUPNO,
                                    (code.equals("PAY-OUT")) ? "POSDBP" : "POSDBR");
                        }
                        break;

                        case "ORDER":
                            TotalCount = DOCDB.Total_ORDHeaders(10,
                                    GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH,
                                    new String[]{},
                                    new String[]{"0", "3", "5"});
                            break;

                        case "ORD_PICKING":
                            TotalCount = DOCDB.Total_ORDPickSlipHdrs(10,
                                    GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH,
                                    new String[]{"0"});
                            break;

                    }//Switch

                    return TotalCount;
                })
                        .subscribeOn(Schedulers.io()) //-- background thread
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(TotalCount -> { //-- success result
                            if (TotalCount < 0) {
                                return; //no valid count
                            }

                            //Above 9 show 9+
                            holder.txtRightBadge.setText(Utils.fromHtml(String.valueOf(TotalCount > 9 ? "9+" : TotalCount)));
                            holder.txtRightBadge.setVisibility(TotalCount > 0 ? View.VISIBLE : View.GONE);
                            // ORDER tiles also blink while the session has a non-empty
                            // CURRENT_DOCNO whose CURRENT_TXTP is DEBSOR or DEBQOT, which repeats
                            // the check from the non-badge path.
                            if (code.equals("ORDER")) {
                                try {
                                    if ((this.session != null) && (this.session.CURRENT_DOCNO != null) && (!this.session.CURRENT_DOCNO.isEmpty())
                                            && (this.session.CURRENT_TXTP.equalsIgnoreCase("DEBSOR") || this.session.CURRENT_TXTP.equalsIgnoreCase("DEBQOT"))) {
                                        //Blink order icon.
                                        holder.ani_imgIcon.start();
                                    } else {
                                        cancelIconAnimation(holder);
                                    }//CURRENT_TXTP==DEBSOR
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }//try catch
                            }//Order
                        }, e -> {              //-- error result
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                        });
                return;
            }//showBadges

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
            return;
        }
        //endregion

        //region Items that blink while a document is open
        try {
            // Each case blinks its icon while the session holds the matching open state and stops
            // the blink otherwise; codes not listed keep the stopped state from the bind reset.
            switch (code){
                case "CASH_SALE": //Run Animation for POS Current Doc number
                case "QUICK_SALE": //Run Animation for POS Current Doc number
                    // A document counts as open only when CURRENT_DOCNO is non-empty and its type
                    // matches; both sale tiles share the POSCSH check.
                    if((this.session != null) && (this.session.CURRENT_DOCNO != null) && (!this.session.CURRENT_DOCNO.isEmpty())
                            && this.session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")) {
                        //Blink cash icon.
                        holder.ani_imgIcon.start();
                    }//CURRENT_TXTP==POSCSH
                    else{
                        cancelIconAnimation(holder);
                    }//else
                    break;

                case "ACCOUNT_SALE":
                    if((this.session != null)&&
                            (this.session.CURRENT_DOCNO != null) &&
                            (!this.session.CURRENT_DOCNO.isEmpty()) &&
                            this.session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                        //Blink cash icon.
                        holder.ani_imgIcon.start();
                    }//CURRENT_TXTP==POSASL
                    else{
                        cancelIconAnimation(holder);
                    }//else
                    break;

                case "ACCOUNT_RETURN":
                    if((this.session != null)&&
                            (this.session.CURRENT_DOCNO != null) &&
                            (!this.session.CURRENT_DOCNO.isEmpty()) &&
                            this.session.CURRENT_TXTP.equalsIgnoreCase("POSART")) {
                        //Blink cash icon.
                        holder.ani_imgIcon.start();
                    }//CURRENT_TXTP==POSART
                    else{
                        cancelIconAnimation(holder);
                    }//else
                    break;
                case "CASH_RETURN":
                    if((this.session != null)&&
                            (this.session.CURRENT_DOCNO != null) &&
                            (!this.session.CURRENT_DOCNO.isEmpty()) &&
                            this.session.CURRENT_TXTP.equalsIgnoreCase("POSCSR")) {
                        //Blink cash icon.
                        holder.ani_imgIcon.start();
                    }//CURRENT_TXTP==POSCSR
                    else{
                        cancelIconAnimation(holder);
                    }//else
                    break;

                case "STKGRV":
                case "STKRTD":
                    // Both GRV tiles depend only on GRV_NO being set, not on any document type.
                    if((this.session != null)&&
                            (this.session.GRV_NO != null) &&
                            (!this.session.GRV_NO.isEmpty())){
                        //Blink cash icon.
                        holder.ani_imgIcon.start();
                    }//GRV_NO
                    else{
                        cancelIconAnimation(holder);
                    }//else
                    break;

                case "ORDER": //Run Animation for POS Current Doc number
                    if((this.session != null)&&
                            (this.session.CURRENT_DOCNO != null) &&
                            (!this.session.CURRENT_DOCNO.isEmpty()) &&
                            (this.session.CURRENT_TXTP.equalsIgnoreCase("DEBSOR") || this.session.CURRENT_TXTP.equalsIgnoreCase("DEBQOT"))) {
                        //Blink order icon.
                        holder.ani_imgIcon.start();
                    }//CURRENT_TXTP==DEBSOR
                    else{
                       cancelIconAnimation(holder);
                    }//else
                    break;


                case "STOCKTAKE": //Run Animation for the current stocktake batch
                    if((this.session != null)&&
                            (this.session.CURRENT_BATCHNO != null) &&
                            (!this.session.CURRENT_BATCHNO.isEmpty())){
                        //Blink stocktake icon.
                        holder.ani_imgIcon.start();
                    }//Batch number exist
                    else{
                       cancelIconAnimation(holder);
                    }//else
                    break;

                case "ONLINE_ORDER": //Run Animation while an online cart is open
                    // The open cart is looked up only when the one-supplier setting is Y;
                    // otherwise this tile never blinks.
                    if(oneSupplier.equalsIgnoreCase("Y")){
                        Observable.fromCallable(() -> {
                            try{
                                // A failed lookup becomes an empty list, so onNext stops the blink
                                // and onError is not reached.
                                return GENESIS.connection.Get_GenChat_OpenCart(purchaseCompany, "", "", "", GENESIS.CurrentProfile.S2SCODE);
                            }
                            catch(Throwable e){
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                return new ArrayList<genChatCartItem>();
                            }
                        })
                                .subscribeOn(Schedulers.io()) //-- background thread
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<List<genChatCartItem>>() {
                                               @Override
                                               public void onSubscribe(Disposable d) {
                                                   //Dispose previous subscription
                                                   if (holder.subscription != null) holder.subscription.dispose();
                                                   holder.subscription = d;
                                               }

                                               @Override
                                               public void onNext(List<genChatCartItem> cartItems) {
                                                   try {
                                                       // Any open cart item makes the icon blink, and an
                                                       // empty result stops it.
                                                       if (!cartItems.isEmpty()) {
                                                           //Blink Order icon.
                                                           holder.ani_imgIcon.start();
                                                       }//Cart exist
                                                       else{
                                                           cancelIconAnimation(holder);
                                                       }
                                                   } catch (Throwable e) {
                                                       Log.e("GENESIS-SYSTEMS", "Error", e);
                                                       cancelIconAnimation(holder);
                                                   }//try catch
                                               }//onNext

                                               @Override
                                               public void onError(Throwable e) {
                                                   // A stream error also stops the blink, so the tile
                                                   // does not keep blinking from an earlier item.
                                                   cancelIconAnimation(holder);
                                               }//onError

                                               @Override
                                               public void onComplete() {
                                               }//onComplete
                                           }
                                );
                    }//ONLINE_ORDER
                    break;
            }//Switch(item.code)
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }//try catch
        //endregion
    }//onBindViewHolder

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the tile's views along with per-holder state: the icon's blink animator and the
     * Disposable of whichever background query is pending for this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        final ImageView imgIcon;
        final TextView txtLabel;
        final TextView txtLeftBadge;
        final TextView txtRightBadge;
        /**
         * Stays null if creating the animator throws, which is why the bind reset checks it first.
         */
        ObjectAnimator ani_imgIcon;
        Disposable subscription;

        public ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtLabel = itemView.findViewById(R.id.txtLabel);
            txtLeftBadge = itemView.findViewById(R.id.txtLeftBadge);
            txtRightBadge = itemView.findViewById(R.id.txtRightBadge);

            try{
                // The animator is built once per holder and cancelled if it is already running, so
                // a new tile starts still and binding decides when it blinks.
                ani_imgIcon = UIUtils.setBlinkAnimation(imgIcon, 500, false);
                if(ani_imgIcon != null){
                    if(ani_imgIcon.isRunning()){
                        ani_imgIcon.cancel();
                    }
                }
            }
            catch(Exception e){
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }
    }//ViewHolder

    /* Set the long click listener for dashboard items. */
    public void setOnClickListener(ClickListener mClickListener){
        // Used only for items that have no longClickListener of their own; because the field is
        // read at press time, replacing it takes effect without a rebind.
        this.clickListener = mClickListener; }

    /**
     * Receives the DashboardItem itself, looked up at the moment of the long press.
     */
    public interface ClickListener {
        void onItemLongClick(View view, DashboardItem dashboardItem);
    }//ClickListener

    public void refresh(LOCAL_SESSION mSession) {
        try{
            this.session  = mSession;
            // Rebinds every tile with the new session, which reruns all badge queries and blink
            // decisions.
            notifyDataSetChanged();
        }
        catch(Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
            Log.d("DASHBOARD", "Refresh Error:" + e.getMessage());
        }
    }//refresh
}//DashboardAdapter
