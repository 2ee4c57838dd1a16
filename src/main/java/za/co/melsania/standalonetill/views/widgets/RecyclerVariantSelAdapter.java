/*
 * Shows stock variants as rows in a RecyclerView, each with its code, its description in bold and
 * a checkbox icon when the database reports the variant as checked. Each bind re-reads the
 * variant's CHECKED flag from SQLliteDB, so the icon follows the database rather than whatever the
 * list held. Taps, long presses and button taps are forwarded to the ClickListener registered with
 * setOnClickListener. updateItem puts a new variant at the top and rebinds every row.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.STKVARIANT;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;

public class RecyclerVariantSelAdapter extends RecyclerView.Adapter<RecyclerVariantSelAdapter.CustomViewHolder> {

    /**
     * Held by reference, not copied, so items inserted by updateItem also appear in the caller's
     * list.
     */
    private final List<STKVARIANT> feedItemList;
    private ClickListener clickListener;
    /**
     * Queried on every bind to decide whether a row shows the checkbox icon.
     */
    private final SQLliteDB sDB;

    public RecyclerVariantSelAdapter(SQLliteDB sDB, List<STKVARIANT> feedItemList) {
        this.feedItemList = feedItemList;
        this.sDB = sDB;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Inflated with no parent, so the root's XML layout params are lost; the next two lines
        // replace them so each row spans the full width and wraps its height.
        View view = inflater.inflate(R.layout.select_item_button, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {

        // Any failure here, such as a bad index, is swallowed and leaves a recycled holder showing
        // its previous row's content.
        try {
            final STKVARIANT feedItem = feedItemList.get(i);
            try {
                // The lookup key is built from the variant code and description; if the lookup
                // throws, CHECKED keeps its earlier value.
                CheckItem variant = new CheckItem();
                variant.VARIANTCODE = feedItem.VARIANTCODE;
                variant.NAME = feedItem.DESCRIPTION;
                feedItem.CHECKED = sDB.checkCheckedItem(variant);
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
            String ItemDesc = feedItem.VARIANTCODE;
            // Cleared on every bind because holders are recycled between rows.
            customViewHolder.edtBody.setText(Utils.fromHtml(""));
            // Parsed as HTML, so code V01 with description Red shows as "V01 - Red" with Red in
            // bold.
            customViewHolder.edtTitle.setText(Utils.fromHtml(ItemDesc + " - <b>" + feedItem.DESCRIPTION + "<b>"));
            // The button gets an icon and label but is then hidden, while its click handler below
            // is still wired.
            customViewHolder.btnSelect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.info_32, 0, 0);
            customViewHolder.btnSelect.setText("Info");
            customViewHolder.btnSelect.setVisibility(View.GONE);
            // Reports the position captured at bind time; updateItem rebinds all rows, which keeps
            // that position current after an insert. Exceptions from the listener, including a
            // missing one, are swallowed.
            customViewHolder.itemView.setOnClickListener(view -> {
                try {
                    clickListener.onItemClick(view, i);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            // Passes the variant object itself rather than its position.
            customViewHolder.itemView.setOnLongClickListener(view -> {
                // setOnClickListener must have been called first, because this handler has no
                // catch. Returning true consumes the long press, so onItemClick does not fire on
                // release and undo the check it started.
                clickListener.onItemLongClick(view, feedItem);
                return true;
            });

            customViewHolder.btnSelect.setOnClickListener(view -> {
                try {
                    clickListener.onButtonClick(view, i);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            // Both branches set the drawables, so a recycled row never keeps a stale checkbox.
            if (feedItem.CHECKED) {
                Drawable cbox = Utils.getDrawable(customViewHolder.itemView.getContext(),R.drawable.checkbox_40);
                customViewHolder.edtTitle.setCompoundDrawablesWithIntrinsicBounds(cbox,null,null,null);
            }else{
                customViewHolder.edtTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (feedItemList != null) ? feedItemList.size() : 0;
    }

    /**
     * Returns null instead of throwing for an out-of-range position, e.g. getItem(5) on a
     * three-item list.
     */
    public STKVARIANT getItem(int pos){
        STKVARIANT selItem;
        try{
            selItem = feedItemList.get(pos);
        }catch (Exception ex){
            ex.fillInStackTrace();
            selItem = null;
        }
        return selItem;
    }

    /**
     * indexOf relies on STKVARIANT equality, so a variant already present is neither moved nor
     * replaced. A new one goes to index 0 and shifts the others down by one. notifyDataSetChanged
     * then rebinds every row, refreshing all checked states from the database.
     */
    public void updateItem(STKVARIANT item){

        if (feedItemList.indexOf(item) < 0){
            feedItemList.add(0,item);
        }
        notifyDataSetChanged();
    }

    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Finds the three child views once per inflated row so binds don't search again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected final TextView edtTitle;
        protected final TextView edtBody;
        protected final Button btnSelect;

        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = (TextView) view.findViewById(R.id.txtTitle);
            this.edtBody = (TextView) view.findViewById(R.id.txtBody);
            this.btnSelect = (Button) view.findViewById(R.id.btnSelect);
        }
    }

    /**
     * Taps and button taps report a position, while long presses report the variant.
     */
    public interface ClickListener {
        void onItemClick(View v, int pos);

        void onItemLongClick(View v, STKVARIANT col);

        void onButtonClick(View v, int pos);
    }
}
