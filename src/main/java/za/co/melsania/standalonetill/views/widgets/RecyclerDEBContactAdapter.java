/*
 * Shows each contact in a list as a card with bold labelled fields, a coloured status line, a
 * second column of three OTP yes/no flags, and action buttons, all built as HTML.
 * onCreateViewHolder inflates the card, and onBindViewHolder fills it from the item at the given
 * position. Every click, long-click and button press goes to the single ClickListener set through
 * setOnClickListener, so that listener must be set before the user touches a row. The editable
 * flag, fixed at construction, decides whether the Edit button is set up.
 */
package za.co.melsania.standalonetill.views.widgets;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static za.co.melsania.genesissystems.control.Utils.fromHtml;
import static za.co.melsania.genesissystems.control.Utils.getDrawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.standalonetill.R;

public class RecyclerDEBContactAdapter extends RecyclerView.Adapter<SelectCardHolder> {

    /**
     * Holds the caller's list itself, not a copy; if it is null, the list shows no rows.
     */
    private final List<DEBContact> feedItemList;
    private ClickListener clickListener;
    /**
     * When true, bind sets up the first button as Edit; when false, bind leaves that button as the
     * layout or an earlier bind left it.
     */
    final boolean editable;

    public RecyclerDEBContactAdapter(accountDB accountDB, boolean editable, List<DEBContact> feedItemlist) {
        super();
        this.feedItemList = feedItemlist;
        this.editable = editable;
    }

    @Override
    public SelectCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the layout params of the XML root are not
        // applied; the next line gives each card full width and content height instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_card_grid, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return new SelectCardHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectCardHolder selectCardHolder, @SuppressLint("RecyclerView") final int position) {
        // Any exception while binding is caught and dropped, so a failing row stays partly filled
        // rather than stopping the whole list.
        try {
            final Context context = selectCardHolder.itemView.getContext();
            final DEBContact item = feedItemList.get(position);
            final StringBuilder foo = new StringBuilder();

            // Each field line is added only when that field is non-empty, so a contact with only a
            // surname and an email gets exactly those two lines.
            if(!item.TITLE.isEmpty()) foo.append("Title: <b>").append(item.TITLE).append("</b><br>");
            if(!item.DESIGNATION.isEmpty()) foo.append("Designation: <b>").append(item.DESIGNATION).append("</b><br>");
            if(!item.SURNAME.isEmpty()) foo.append("Surname: <b>").append(item.SURNAME).append("</b><br>");
            if(!item.CELLPHONE.isEmpty()) foo.append("Cellphone: <b>").append(item.CELLPHONE).append("</b><br>");
            if(!item.EMAIL.isEmpty()) foo.append("Email: <b>").append(item.EMAIL).append("</b><br>");

            if(!item.Status.isEmpty())
            {
                // Known codes map to a word and a colour: A is green ACTIVE, H is red ON-HOLD and
                // X is red REMOVED; any other code, e.g. Q, is shown as it stands in black.
                switch(item.Status)
                {
                    case "A"   :   foo.append("<font color='").append(Utils.getColorHex(context, R.color.colorGreen)).append("'>Status: <b>ACTIVE</b></font><br>"); break;
                    case "H"   :   foo.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status: <b>ON-HOLD</b></font><br>"); break;
                    case "X"   :   foo.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed)).append("'>Status: <b>REMOVED</b></font><br>"); break;
                    default    :   foo.append("<font color='").append(Utils.getColorHex(context, R.color.colorBlack)).append("'>Status: <b>").append(item.Status).append("</b></font><br>"); break;
                }
            }

            // Only Y in either case counts as YES; any other value, empty included, shows NO. Each
            // string extends the one before it, so whatsappotp holds all three lines.
            String mailotp = "Mail OTP: <b>" + (item.MailOTP.equalsIgnoreCase("Y") ? "YES" : "NO") + "</b><br>";
            String smsotp = mailotp + "SMS OTP: <b>" + (item.SMSOTP.equalsIgnoreCase("Y") ? "YES" : "NO") + "</b><br>";
            String whatsappotp = smsotp + "WhatsApp OTP: <b>" + (item.WhatsAppOTP.equalsIgnoreCase("Y") ? "YES" : "NO") + "</b><br>";

            selectCardHolder.txtTitle.setText(fromHtml(item.Name));
            selectCardHolder.txtBody.setText(fromHtml(foo.toString()));
            selectCardHolder.txtBodyRight.setText(fromHtml(whatsappotp));

            // Returning false leaves the long press unconsumed. These lambdas report the position
            // captured at this bind, not the holder's current position.
            selectCardHolder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, position);
                return false;
            });

            selectCardHolder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));

            // The hint, icon, visibility and listener are set on every bind because holders are
            // reused between rows.
            if(editable)
            {
                        selectCardHolder.btn1.setText("");
                        selectCardHolder.btn1.setHint("Edit");
                        selectCardHolder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(selectCardHolder.itemView.getContext(), za.co.melsania.genesissystems.R.drawable.edit), null, null);
                        selectCardHolder.btn1.setVisibility(View.VISIBLE);
                        selectCardHolder.btn1.setOnClickListener(v -> clickListener.onEditClick(v, position));

                selectCardHolder.btn2.setText("");
            }

                selectCardHolder.btn2.setHint("Call");
                selectCardHolder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(selectCardHolder.itemView.getContext(), R.drawable.call_32), null, null);
                selectCardHolder.btn2.setVisibility(View.VISIBLE);
                // The Call and WhatsApp buttons pass the contact record itself rather than its
                // position.
                selectCardHolder.btn2.setOnClickListener(v -> clickListener.onClick01(v, item));

                selectCardHolder.btn3.setText("");
                selectCardHolder.btn3.setHint("WhatsApp");
                selectCardHolder.btn3.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(selectCardHolder.itemView.getContext(), R.drawable.whatsapp_32), null, null);
                selectCardHolder.btn3.setVisibility(View.VISIBLE);
                selectCardHolder.btn3.setOnClickListener(v -> clickListener.onClick02(v, item));

        } catch (Exception ex) { ex.fillInStackTrace(); }
    }

    @Override
    public int getItemCount() {
        return (feedItemList != null ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callbacks for one row: a whole-card click, a long-click and Edit report the position, while
     * the two other buttons report the record.
     */
    public interface ClickListener
    {
        void onItemClick(View v, int pos);
        void onItemLongClick(View v, int pos);
        void onEditClick(View v, int pos);
        void onClick01(View v, DEBContact record);
        void onClick02(View v, DEBContact record);
    }
}
