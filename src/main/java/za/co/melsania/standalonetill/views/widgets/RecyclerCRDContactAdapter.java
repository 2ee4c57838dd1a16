/*
 * Binds CRDContact rows into select_card_grid cards. Each card shows the contact name as its title
 * and an HTML body with designation, cellphone and email, each only when it is non-empty. Taps,
 * long presses and the Edit, Call and WhatsApp buttons are passed to the ClickListener given
 * through setOnClickListener. The click lambdas call that listener without a null check, so it
 * must be set before the user can touch a card. Edit reports the row position, while Call and
 * WhatsApp pass the CRDContact itself.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.standalonetill.R;

public class RecyclerCRDContactAdapter extends RecyclerView.Adapter<SelectCardHolder> {
    /**
     * The caller's list is stored as given and read on every bind and count, so it stands for the
     * current rows.
     */
    private final List<CRDContact> feedItemList;
    /**
     * When true, btn1 is set up as an Edit button that reports through onEditClick.
     */
    final boolean editable;
    private ClickListener clickListener;
    /**
     * Card tap, long press and Edit report the adapter position. onClick01 is wired to the Call
     * button and onClick02 to the WhatsApp button, and both receive the bound contact.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onEditClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onClick01(View view, CRDContact c);
        void onClick02(View view, CRDContact c);
    }


    public RecyclerCRDContactAdapter(accountDB db, boolean editable, List<CRDContact> feedItemList){
        this.feedItemList = feedItemList;
        this.editable = editable;
    }

    @Override
    public SelectCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.select_card_grid, null);
        // The view was inflated with a null parent, so the root's XML layout params are not
        // applied; this gives the card full width and content height.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SelectCardHolder( view);
    }

    @Override
    public void onBindViewHolder(SelectCardHolder holder, int i) {
        try{
            holder.itemView.getContext();
            // An out-of-range index throws here and lands in the catch, which leaves the holder's
            // previous content in place.
            final CRDContact item = feedItemList.get(i);

            StringBuilder b = new StringBuilder();

            // DESIGNATION, CELLPHONE and EMAIL must be non-null, because isEmpty on null throws
            // and stops the bind. A contact with only an email gets a body of "Email:
            // <b>…</b><br>".
            if(!item.DESIGNATION.isEmpty())
                b.append("Designation: <b>")
                        .append(item.DESIGNATION)
                        .append("</b><br>");

            if(!item.CELLPHONE.isEmpty())
                b.append("Cellphone: <b>")
                        .append(item.CELLPHONE)
                        .append("</b><br>");

            if(!item.EMAIL.isEmpty())
                b.append("Email: <b>")
                        .append(item.EMAIL)
                        .append("</b><br>");

            holder.txtTitle.setText(Utils.fromHtml(item.CONTACTNAME));
            holder.txtBody.setText(Utils.fromHtml(b.toString()));
            // The right-hand text is cleared so a recycled holder shows nothing left over from its
            // previous row.
            holder.txtBodyRight.setText(Utils.fromHtml(""));

            // Returning false leaves the long press unconsumed, so Android may also deliver
            // onItemClick when the finger lifts.
            holder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                return false;
            });
            holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, i));
            if(editable){
                holder.btn1.setText("");
                holder.btn1.setHint("Edit");
                holder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(),
                        za.co.melsania.genesissystems.R.drawable.edit), null, null);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setOnClickListener(v -> clickListener.onEditClick(v, i));
                holder.btn2.setText("");
            }

            // Call and WhatsApp are set up for every row, whether or not it is editable. Their
            // labels come from hints, with icons drawn above.
            holder.btn2.setHint("Call");
            holder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(),
                    R.drawable.call_32), null, null);
            holder.btn2.setVisibility(View.VISIBLE);
            // The contact captured at bind time is passed, not looked up again from the position
            // at click time.
            holder.btn2.setOnClickListener(v -> clickListener.onClick01(v, item));

            holder.btn3.setText("");
            holder.btn3.setHint("WhatsApp");
            holder.btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(),
                    R.drawable.whatsapp_32), null, null);
            holder.btn3.setVisibility(View.VISIBLE);
            holder.btn3.setOnClickListener(v -> clickListener.onClick02(v, item));



        }catch (Exception e){
            // Any failure ends this row's binding early, and the remaining views keep whatever
            // they showed before.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as no rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
