/*
 * Shows diary entries (SYSDIARY) as rows of an HTML title and detail text, with Edit and Delete
 * buttons shown only to an allowed user. Each bind reads the entry at its position, then posts the
 * filling of the row to the main looper. That posted step builds the detail text from the entry's
 * dates and looks up a supplier or customer name through the accountDB given to the constructor.
 * The list passed in is kept and changed in place by updateItem, addItem, deleteItem and
 * restoreItem, and getItems returns that same list. Clicks go to the ItemClickListener, which
 * receives the entry itself rather than its position.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.SYSDIARY;

public class RecyclerDiaryEventsAdapter extends RecyclerView.Adapter<RecyclerDiaryEventsAdapter.CustomViewHolder> {
    /**
     * Held by reference from the constructor, so every mutator below changes the caller's list.
     */
    private final List<SYSDIARY> feedItemList;
    private final Context mContext;
    private final accountDB ACCDB;
    /**
     * Bound to the main looper, so each posted row fill runs on the UI thread in the order it was
     * posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not set by the constructor; the click lambdas read it only when a click happens, so it must
     * be set before the user taps a row.
     */
    private ItemClickListener itemClickListener;

    public RecyclerDiaryEventsAdapter(Context context, accountDB accdb, List<SYSDIARY> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        ACCDB = accdb;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated without a parent, so the root's layout params are replaced on the next line
        // with full width and content height.
        view = mInflater.inflate(R.layout.event_item_row, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        try {
            // Today's date, formatted by GENESIS.APFormat and parsed as an int once per bind
            // before the post, is passed to getCRDMaster and getDEBMaster below.
            int pdate = Utils.String2Int(GENESIS.APFormat.format(new Date()));
            // The row is filled later by a message on the main looper, not during this call. The
            // entry is read at index i during this call, before the post. The catch below only
            // covers the work before the post; errors inside the runnable are not caught there.
            final SYSDIARY mObj = feedItemList.get(i);
            mainHandler.post(() -> {
                if (mObj != null) {
                    String TITLE = mObj.TITLE;
                    // The notepad text passed through Utils.WrapText with 255 opens the detail
                    // text; this <br/> plus each section's own leading <br/> leave an empty line
                    // before the first detail.
                    StringBuilder SUB_TITLE = new StringBuilder(Utils.WrapText(mObj.NOTEPAD, 255));
                    SUB_TITLE.append("<br/>");
                    // Each date line is added only when its field is non-empty, so an entry with
                    // no dates has just the notes and the account line.
                    if (!mObj.CREATEDATE.isEmpty()) {
                        SUB_TITLE.append("<br/>Create Time: <b>").append(mObj.CREATEDATE).append(" ").append(mObj.CREATETIME).append("</b>");
                    }
                    if (!mObj.COMPLETEDATE.isEmpty()) {
                        SUB_TITLE.append("<br/>Complete Date: <b>").append(mObj.COMPLETEDATE).append("</b>");
                    }
                    if (!mObj.DUEDATE.isEmpty()) {
                        SUB_TITLE.append("<br/>DUE Date: <b>").append(mObj.DUEDATE).append("</b>");
                    }
                    // MODCODE picks the account label: CRD looks up a supplier, DEB a customer,
                    // anything else shows the raw account. Example: MODCODE "DEB" with no matching
                    // DEBMaster gives "Customer: <b>" followed by ACCOUNT. Both lookups run inside
                    // the posted runnable, so on the main thread.
                    switch (mObj.MODCODE) {
                        case "CRD":
                            CRDMaster crd = ACCDB.getCRDMaster(mObj.CO, mObj.BRANCH, mObj.ACCOUNT, pdate);
                            if (crd != null) {
                                SUB_TITLE.append("<br/>Supplier: <b>").append(crd.Name).append("</b>");
                            } else {
                                SUB_TITLE.append("<br/>Supplier: <b>").append(mObj.ACCOUNT).append("</b>");
                            }
                            break;
                        case "DEB":
                            DEBMaster deb = ACCDB.getDEBMaster(mObj.CO, mObj.BRANCH, mObj.ACCOUNT, pdate, "");
                            if (deb != null) {
                                SUB_TITLE.append("<br/>Customer: <b>").append(deb.Name).append("</b>");
                            } else {
                                SUB_TITLE.append("<br/>Customer: <b>").append(mObj.ACCOUNT).append("</b>");
                            }
                            break;
                        default:
                            SUB_TITLE.append("<br/>Account: <b>").append(mObj.ACCOUNT).append("</b>");
                            break;
                    }
                    String content = SUB_TITLE.toString();
                    // Reset buttons of a recycled holder before deciding whether this entry may be edited
                    customViewHolder.btnSelect.setVisibility(View.GONE);
                    customViewHolder.btnDelete.setVisibility(View.GONE);
                    // Buttons appear only when Utils.Number_Map_String with 5 returns Y in any
                    // case for GENESIS.USER_APP_Access, a current user code is set and non-empty,
                    // and that user either created the entry or is its USERCODE; otherwise they
                    // stay hidden from the reset above.
                    if (Utils.Number_Map_String(GENESIS.USER_APP_Access, 5).equalsIgnoreCase("Y")) {
                        if (GENESIS.CURRENT_USERCODE != null) {
                            if (!GENESIS.CURRENT_USERCODE.isEmpty()) {
                                if (mObj.CREATEUSER.equalsIgnoreCase(GENESIS.CURRENT_USERCODE) || mObj.USERCODE.equalsIgnoreCase(GENESIS.CURRENT_USERCODE)) {
                                    customViewHolder.btnSelect.setText("Edit");
                                    customViewHolder.btnSelect.setVisibility(View.VISIBLE);
                                    customViewHolder.btnSelect.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(mContext, R.drawable.edit), null, null);
                                    customViewHolder.btnDelete.setText("Delete");
                                    customViewHolder.btnDelete.setVisibility(View.VISIBLE);
                                    customViewHolder.btnDelete.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(mContext, R.drawable.remove_32), null, null);
                                }
                            }
                        }
                    } else {
                        customViewHolder.btnSelect.setVisibility(View.GONE);
                        customViewHolder.btnDelete.setVisibility(View.GONE);
                    }
                    customViewHolder.txtTitle.setText(Utils.fromHtml(TITLE));
                    customViewHolder.txtsub.setText(Utils.fromHtml(content));
                    // Listeners are set on every fill and capture mObj, so a click reports the
                    // entry this holder last showed, whatever position it has moved to.
                    customViewHolder.btnSelect.setOnClickListener(v -> itemClickListener.onItemClick(v, mObj));
                    customViewHolder.btnDelete.setOnClickListener(v -> itemClickListener.onDeleteClick(v, mObj));
                    customViewHolder.itemView.setOnClickListener(view -> itemClickListener.onInfoClick(view, mObj));
                }
            });
        } catch (Exception e) {
            // The exception's trace is refilled and its message shown to the user in a long toast.
            e.fillInStackTrace();
            Toast.makeText(mContext, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Moves an equal item, found by equals, to the top, or inserts a new one at the top; either
     * way the whole list is redrawn. Example: [A, B, C] with updateItem(C) gives [C, A, B].
     */
    public void updateItem(SYSDIARY item) {
        final int index = feedItemList.indexOf(item);
        if (index >= 0) {
            feedItemList.remove(index);
            feedItemList.add(0, item);
        } else {
            feedItemList.add(0, item);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends the item only when no equal item is present, then reverses the whole list, so the
     * order flips on every call, duplicate or not. Example: [A, B] plus C gives [C, B, A]; calling
     * again with C gives [A, B, C].
     */
    public void addItem(SYSDIARY item) {
        if (!feedItemList.contains(item)) {
            feedItemList.add(item);
        }
        Collections.reverse(feedItemList);
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first equal item; a missing item leaves the list unchanged but still redraws
     * every row.
     */
    public void deleteItem(SYSDIARY item) {
        feedItemList.remove(item);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it reach no notify call.
     */
    public List<SYSDIARY> getItems() {
        return this.feedItemList;
    }

    /**
     * Inserts at position, which must be from 0 to the list size, and animates just that row
     * instead of redrawing the whole list.
     */
    public void restoreItem(SYSDIARY item, int position) {
        feedItemList.add(position, item);
        notifyItemInserted(position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, SYSDIARY item);

        void onInfoClick(View view, SYSDIARY item);

        void onDeleteClick(View view, SYSDIARY item);
    }

    /**
     * Looks up the row's views once per inflated layout; both buttons start hidden until a fill
     * decides whether to show them.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle, txtsub;
        final Button btnSelect, btnDelete;
        final View main_view;

        CustomViewHolder(View view) {
            super(view);
            main_view = view.findViewById(R.id.viewMain);
            txtTitle = (TextView) view.findViewById(R.id.txtDesc);
            txtsub = (TextView) view.findViewById(R.id.txtSub);
            btnSelect = (Button) view.findViewById(R.id.btnSelect);
            btnSelect.setVisibility(View.GONE);
            btnDelete = (Button) view.findViewById(R.id.btnDelete);
            btnDelete.setVisibility(View.GONE);
        }
    }


}
