/*
 * Binds a list of POSTillMaster records to item_card cards in a RecyclerView. Each record becomes
 * an HTML title and body, and the code decides which of five card buttons to show. Button
 * visibility depends on the editable and isHistory flags given at construction, on the record's
 * STATUS and CASHUPNO, and on access strings read from GENESIS. A match in GENESIS.bad_user
 * bypasses those access checks. Every tap is forwarded to the ClickListener registered through
 * setOnClickListener, and addItem, removeItem and restoreItem edit the list passed to the
 * constructor in place and notify the view.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSTillMaster;

public class RecyclerTillMasterAdapter extends RecyclerView.Adapter<GridItemCardHolder> {
    /**
     * editable turns on the action buttons. isHistory removes the status line and limits the
     * actions to Print and Stats.
     */
    boolean editable, isHistory;
    /**
     * Stored as given by the caller, so the add, remove and restore methods below change the
     * caller's list as well.
     */
    private final List<POSTillMaster> feedItemList;
    private ClickListener clickListener;

    public RecyclerTillMasterAdapter(boolean editable, boolean isHistory, List<POSTillMaster> feedItemList) {
        this.feedItemList = feedItemList;
        this.editable = editable;
        this.isHistory = isHistory;
    }

    @NonNull
    @Override
    public GridItemCardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without attaching, because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, viewGroup, false);
        return new GridItemCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GridItemCardHolder customViewHolder, final int position) {
        try {
            // In editable mode all five buttons are hidden first, so a recycled holder does not
            // keep buttons from a previous row; the permission checks further down then reveal
            // only the allowed ones.
            if (editable) {
                customViewHolder.btn1.setVisibility(View.GONE);
                customViewHolder.btn2.setVisibility(View.GONE);
                customViewHolder.btn3.setVisibility(View.GONE);
                customViewHolder.btn4.setVisibility(View.GONE);
                customViewHolder.btn5.setVisibility(View.GONE);
            }
            POSTillMaster feedItem = feedItemList.get(position);
            StringBuilder description = new StringBuilder();
            // History lists show no status line. Otherwise the STATUS code picks the colour and
            // label: "O" gives a green OPEN, "X" a red LOCKED, and an unknown code such as "P" is
            // shown as-is in black. A null STATUS throws in the switch and ends binding in the
            // catch below.
            if (!isHistory) {
                //Status
                Context context = customViewHolder.itemView.getContext();
                switch (feedItem.STATUS) {
                    case "O":
                        description.append("<font color='");
                        description.append(Utils.getColorHex(context, R.color.colorGreen));
                        description.append("'>Status: <b>OPEN</b></font><br>");
                        break;
                    case "C":
                        description.append("<font color='");
                        description.append(Utils.getColorHex(context, R.color.colorRed));
                        description.append("'>Status: <b>CLOSED</b></font><br>");
                        break;
                    case "X":
                        description.append("<font color='");
                        description.append(Utils.getColorHex(context, R.color.colorRed));
                        description.append("'>Status: <b>LOCKED</b></font><br>");
                        break;
                    default:
                        description.append("<font color='");
                        description.append(Utils.getColorHex(context, R.color.colorBlack));
                        description.append("'>Status: <b>");
                        description.append(feedItem.STATUS);
                        description.append("</b></font><br>");
                        break;
                }

            }

            //Cashup No
            if (feedItem.CASHUPNO > 0) {
                description.append("Cash-Up NO.: <b>");
                description.append(feedItem.CASHUPNO);
                description.append("</b><br>");
            }

            //Admin Till
            description.append("Admin Till: <b>");
            // Any AdminTill value other than Y, in any letter case, is shown as NO.
            description.append(feedItem.AdminTill.equalsIgnoreCase("Y") ? "YES" : "NO");
            description.append("</b><br>");

            //Last TxTp
            if (!feedItem.LASTTXTP.isEmpty()) {
                description.append("Last TxTp: <b>");
                description.append(feedItem.LASTTXTP);
                description.append("</b><br>");
            }

            //Last DocNo.
            if (!feedItem.LASTDOCNO.isEmpty()) {
                description.append("Last DocNo.: <b>");
                description.append(feedItem.LASTDOCNO);
                description.append("</b><br>");
            }


            //OTL LicKey
            if (!feedItem.OTLLICKEY.isEmpty()) {
                description.append("Device: <b>");
                description.append(feedItem.OTLLICKEY);
                description.append("</b><br>");
            }

            //CO/Branch
            if (!feedItem.CO.isEmpty()) {
                description.append("Store: <b>");
                // Branch is shown only when CO is non-empty, so CO 01 with Branch 3 reads Store:
                // 01/3.
                description.append(feedItem.CO).append("/").append(feedItem.Branch);
                description.append("</b><br>");
            }

            //DateOpenTime
            if (!feedItem.DATEOPEN.isEmpty()) {
                description.append("Open Time: <b>");
                description.append(feedItem.DATEOPEN).append(" ").append(feedItem.TIMEOPEN);
                description.append("</b><br>");
            }

            //DateCloseTime
            if (!feedItem.DATECLOSE.isEmpty()) {
                description.append("Close Time: <b>");
                description.append(feedItem.DATECLOSE).append(" ").append(feedItem.TIMECLOSE);
                description.append("</b><br>");
            }

            //DTO Access
            if (!feedItem.DTODATE.isEmpty()) {
                // Only DTODATE decides whether this line appears; DTOTIME and DTOUSER are appended
                // whatever they hold.
                description.append("DTO Time: <b>");
                description.append(feedItem.DTODATE)
                        .append(" ").append(feedItem.DTOTIME)
                        .append(" ").append(feedItem.DTOUSER);
                description.append("</b><br>");
            }


            // The title shows TILLNO in bold, then a dash and NAME; Utils.fromHtml renders the
            // font, bold and br tags built above.
            customViewHolder.txtTitle.setText(Utils.fromHtml("<b>" + feedItem.TILLNO + "</b>" + " - " + feedItem.NAME));
            customViewHolder.txtBody.setText(Utils.fromHtml(description.toString()));
            // The handlers capture the position at bind time. Returning false reports the long
            // press as not consumed.
            customViewHolder.itemView.setOnLongClickListener(view -> {
                clickListener.onItemLongClick(view, position);
                return false;
            });
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, position));
            // If either the system user or the user code matches an entry in GENESIS.bad_user,
            // ignoring case, every access check below passes.
            boolean m_SuperAdmin = Arrays.stream(GENESIS.bad_user).anyMatch(s -> s.equalsIgnoreCase(GENESIS.CURRENT_SYSUSER));
            if (!m_SuperAdmin) {
                m_SuperAdmin = Arrays.stream(GENESIS.bad_user).anyMatch(s -> s.equalsIgnoreCase(GENESIS.CURRENT_USERCODE));
            }
            if (editable) {
                if (!isHistory) {
                    // Edit is offered only for tills in status C and reports the position to
                    // onEditClick. It needs Utils.Number_Map_String(GENESIS.USER_POS_Access, 15)
                    // to return Y, or the bypass above.
                    if ((Utils.Number_Map_String(GENESIS.USER_POS_Access, 15).equalsIgnoreCase("Y") || m_SuperAdmin) && feedItem.STATUS.equalsIgnoreCase("C")) {
                        customViewHolder.btn1.setText("Edit");
                        customViewHolder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.edit), null, null);
                        customViewHolder.btn1.setVisibility(View.VISIBLE);
                        customViewHolder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, position));
                    }
                    // Close is offered for any status other than C, including X, and is routed to
                    // onDeleteClick.
                    if ((Utils.Number_Map_String(GENESIS.USER_POS_Access, 26).equalsIgnoreCase("Y") || m_SuperAdmin) && !feedItem.STATUS.equalsIgnoreCase("C")) {
                        customViewHolder.btn2.setText("Close");
                        customViewHolder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.remove_32), null, null);
                        customViewHolder.btn2.setVisibility(View.VISIBLE);
                        customViewHolder.btn2.setOnClickListener(view -> clickListener.onDeleteClick(view, position));
                    }
                    // History depends only on permission, not on the record's state, and passes
                    // the record itself rather than its position.
                    if ((Utils.Number_Map_String(GENESIS.USER_COF_Access, 26).equalsIgnoreCase("Y") || m_SuperAdmin)) {
                        customViewHolder.btn4.setText("History");
                        customViewHolder.btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.time_machine32), null, null);
                        customViewHolder.btn4.setVisibility(View.VISIBLE);
                        customViewHolder.btn4.setOnClickListener(view -> clickListener.onHistoryClick(view, feedItem));
                    }

                    // On live lists Print also needs a positive CASHUPNO, while in the history
                    // branch below permission alone is enough.
                    if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 28).equalsIgnoreCase("Y") || m_SuperAdmin) && feedItem.CASHUPNO > 0) {
                        customViewHolder.btn3.setText("Print");
                        customViewHolder.btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.print_32), null, null);
                        customViewHolder.btn3.setVisibility(View.VISIBLE);
                        customViewHolder.btn3.setOnClickListener(view -> clickListener.onPrintClick(view, feedItem));
                    }

                } else {
                    if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 28).equalsIgnoreCase("Y") || m_SuperAdmin)) {
                        customViewHolder.btn3.setText("Print");
                        customViewHolder.btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.print_32), null, null);
                        customViewHolder.btn3.setVisibility(View.VISIBLE);
                        customViewHolder.btn3.setOnClickListener(view -> clickListener.onPrintClick(view, feedItem));
                    }
                }

                // Stats applies to both live and history lists whenever CASHUPNO is positive and
                // the permission or bypass holds.
                if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 20).equalsIgnoreCase("Y") || m_SuperAdmin) && feedItem.CASHUPNO > 0) {
                    customViewHolder.btn5.setText("Stats");
                    customViewHolder.btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.stats_32), null, null);
                    customViewHolder.btn5.setVisibility(View.VISIBLE);
                    customViewHolder.btn5.setOnClickListener(view -> clickListener.onStatsClick(view, feedItem));
                }
            }

        } catch (Exception e) {
            // Any exception while binding is caught here, so the steps after the failing one are
            // not applied to this card.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    public void addItem(POSTillMaster master) {
        feedItemList.add(master);
        // The new item is at the last index, size minus one.
        notifyItemInserted(feedItemList.size() - 1);
    }

    public void removeItem(int position) {
        feedItemList.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound because their click handlers captured the old
        // positions at bind time.
        notifyItemRangeChanged(position, feedItemList.size());
    }

    /**
     * The lambdas read this field when clicked, so a listener set after binding still receives the
     * clicks.
     */
    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * This reverses removeItem: the item is reinserted at an index that must lie in 0..size, and
     * every row from there to the end is rebound so captured positions shift by one.
     */
    public void restoreItem(POSTillMaster item, int position) {
        feedItemList.add(position, item);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, feedItemList.size() - position);
    }

    /**
     * Tap callbacks from the cards. Edit and delete receive the adapter position, while history,
     * print and stats receive the POSTillMaster itself. onDeleteClick is fired by the Close
     * button.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);

        void onHistoryClick(View view, POSTillMaster feedItem);

        void onPrintClick(View view, POSTillMaster feedItem);

        void onStatsClick(View view, POSTillMaster feedItem);
    }
}
