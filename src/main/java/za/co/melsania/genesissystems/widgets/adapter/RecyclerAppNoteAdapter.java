/*
 * Binds AppNote entries to ItemCardHolder cards for a RecyclerView. The body is the note text
 * followed by a bold type label chosen from the note's one-letter TYPE. Taps and long presses go
 * to one ClickListener with the row's position, and the add, remove and restore methods change the
 * shared list and notify the view.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AppNote;

public class RecyclerAppNoteAdapter extends RecyclerView.Adapter<ItemCardHolder> {
    private final List<AppNote> feedItemList;
    private ClickListener clickListener;
    /**
     * Always false here; the only constructor sets it, and no binding step reads it.
     */
    final boolean editable;

    public RecyclerAppNoteAdapter(List<AppNote> feedItemList)
    {
        editable = false;
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public ItemCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated without a parent, so full width and content height are set explicitly on the
        // next line.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ItemCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCardHolder holder, final int position)
    {
        try
        {
            final AppNote feedItem = feedItemList.get(position);

            StringBuilder note = new StringBuilder();
            // A null NOTES is appended as the text "null" by StringBuilder.
            note.append(feedItem.NOTES);

            // Switching on a null TYPE throws, and the catch then leaves the row partly bound. Any
            // other unlisted code adds no type line. For example, "B" appends "<br>Type: <b>Bug
            // Fix</b>".
            switch (feedItem.TYPE)
            {
                case "I":
                    note.append("<br>Type: <b>Information</b>");
                    break;
                case "F":
                    note.append("<br>Type: <b>Feature</b>");
                    break;
                case "B":
                    note.append("<br>Type: <b>Bug Fix</b>");
                    break;
            }


            // Only the body is set; txtTitle keeps whatever the layout or an earlier bind put
            // there.
            holder.txtBody.setText(Utils.fromHtml(note.toString()));

            holder.itemView.setOnLongClickListener(view -> {
                // clickListener has no null check, so it must be set before rows can be pressed;
                // returning false leaves the long press unconsumed.
                clickListener.onItemLongClick(view, position);
                return false;
            });

            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, position));

        } catch (Exception e)
        {
            e.fillInStackTrace();
        }

    }


    @Override
    public int getItemCount() {return (null != feedItemList ? feedItemList.size() : 0);}

    public void addItem(AppNote feedItem)
    {
        this.feedItemList.add(feedItem);
        notifyItemInserted(feedItemList.size() - 1);
    }


    public void removeItem(int position)
    {
        this.feedItemList.remove(position);
        notifyItemRemoved(position);
        // Later rows are rebound so the positions captured by their click lambdas match the
        // shrunken list.
        notifyItemRangeChanged(position, feedItemList.size());
    }


    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onDeleteClick(View view, int position);
        void onEditClick(View view, int position);

        void onItemLongClick(View view, int position);
        void onItemClick(View item, int position);
    }

    /**
     * Puts an item back at the given index and announces only that insertion.
     */
    public void restoreItem(AppNote feedItem, int position)
    {
        feedItemList.add(position, feedItem);
        notifyItemInserted(position);
    }
}
