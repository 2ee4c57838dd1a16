/*
 * Shows debtor accounts as cards in a RecyclerView, one DEBMaster per row, each with a title, an
 * HTML detail body and a right-hand credit summary. onCreateViewHolder inflates the shared
 * select_card_grid layout. onBindViewHolder builds the three HTML strings, then wires the row and
 * its buttons. Every tap goes to the single ClickListener given through setOnClickListener, and it
 * must be set before any row is tapped, because these handlers call it without a null check. The
 * default cash account passed to the constructor is shown with all of its action buttons hidden.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.standalonetill.R;

public class RecyclerDebtorAdapter extends RecyclerView.Adapter<SelectCardButtonsHolder> {
    /**
     * Held by reference, not copied, and read directly by getItemCount and onBindViewHolder; a
     * null list shows as zero rows.
     */
    private final List<DEBMaster> feedItemList;
    /**
     * When true, each row except the account returned by Utils.Number_Map_String(GENESIS.CO_Param,
     * 76) gets Edit and Trans. buttons.
     */
    final boolean editable;
    /**
     * Compared case-insensitively with each row's Account; a match hides all five action buttons
     * on that card.
     */
    final String DEF_CASH_ACCOUNT;

    /**
     * The one receiver for all row and button taps; it stays null until setOnClickListener is
     * called.
     */
    private ClickListener clickListener;

    public RecyclerDebtorAdapter(accountDB accountD, String DEF_CASH_ACCOUNT, boolean editable, List<DEBMaster> feedItemList) {
        this.feedItemList = feedItemList;
        this.editable = editable;
        this.DEF_CASH_ACCOUNT = DEF_CASH_ACCOUNT;
    }

    @Override
    public SelectCardButtonsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout's own root parameters are dropped; the params set
        // below make the card fill the width and wrap its content in height.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_card_grid, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return new SelectCardButtonsHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectCardButtonsHolder RecyclerCardHolder, int i) {

        try {
            Context self = RecyclerCardHolder.itemView.getContext();

            // The tap handlers below also capture position i, so they report the index the row had
            // when it was bound.
            DEBMaster feedItem = feedItemList.get(i);

            double balance = 0;
            String title, body, bodyR, openToBuy;
            // Open to buy is the credit limit minus the amount owed: a limit of 5000 with 1200
            // owing gives 3800.
            balance = feedItem.CreditLimit - feedItem.DEFAULT_BALANCE;

            openToBuy = "";
            openToBuy += "CREDIT  LIMIT: <b>" + Utils.format2Decimal(feedItem.CreditLimit) + "</b><br>";
            // Any positive amount owed is shown in red, and zero or a credit balance is shown in
            // green.
            if(feedItem.DEFAULT_BALANCE>0) {
                openToBuy += "<font color='" + Utils.getColorHex(self, R.color.colorRed) + "'>BALANCE OWING: <b>" +
                        Utils.format2Decimal(feedItem.DEFAULT_BALANCE) + "</b></font><br>";
            }else{
                openToBuy += "<font color='" + Utils.getColorHex(self, R.color.colorGreen) +
                        "'>BALANCE OWING: <b>" + Utils.format2Decimal(feedItem.DEFAULT_BALANCE) + "</b></font><br>";
            }
            // A zero or negative remainder is shown as 0 in red: a limit of 1000 with 1500 owing
            // gives -500, which is displayed as zero.
            if(balance>0){
                openToBuy += "<font color='" + Utils.getColorHex(self, R.color.colorGreen) + "'>OPEN TO BUY: <b>" +
                        Utils.format2Decimal(balance) + "</b></font><br>";
            }else{
                openToBuy += "<font color='" + Utils.getColorHex(self, R.color.colorRed) + "'>OPEN TO BUY: <b>" + Utils.format2Decimal((float) 0) + "</b></font><br>";
            }

            StringBuilder sb = new StringBuilder();
            // Each optional line is added only when its field is non-empty, and these isEmpty
            // calls expect the model strings to be non-null.
            if(!feedItem.TradeName.isEmpty())
                sb.append("Trade Name: <b>").append(feedItem.TradeName).append("</b><br>");
            if(!feedItem.Status.isEmpty()) {
                // H = on hold, O = open, X = removed; any other code is shown as-is
                switch (feedItem.Status) {
                    case "H":
                        sb.append("<font color='").append(Utils.getColorHex(self, R.color.colorRed)).append("'>Status: <b>ON-HOLD</b></font><br>");
                        break;
                    case "O":
                        sb.append("<font color='").append(Utils.getColorHex(self, R.color.colorGreen)).append("'>Status: <b>OPEN</b></font><br>");
                        break;
                    case "X":
                        sb.append("<font color='").append(Utils.getColorHex(self, R.color.colorRed)).append("'>Status: <b>REMOVED</b></font><br>");
                        break;
                    default:
                        sb.append("<font color='").append(Utils.getColorHex(self, R.color.colorBlack)).append("'>Status: <b>").append(feedItem.Status).append("</b></font><br>");
                        break;
                }
            }

            String Address = "";
            if(!feedItem.BusAddress1.isEmpty())
                Address += feedItem.BusAddress1;
            if(!feedItem.BusAddress2.isEmpty()) {
                // The separator is added only once Address already holds text, so skipped parts
                // leave no stray commas: "12 Main Rd", an empty second line and "Cape Town" give
                // "12 Main Rd, Cape Town".
                if(!Address.isEmpty()) Address+=", ";
                Address += feedItem.BusAddress2;
            }
            if(!feedItem.BusAddress3.isEmpty()) {
                if(!Address.isEmpty()) Address+=", ";
                Address += feedItem.BusAddress3;
            }
            if(!feedItem.BusAddress4.isEmpty()) {
                if(!Address.isEmpty()) Address+=", ";
                Address += feedItem.BusAddress4;
            }
            if(!feedItem.BusPostCode.isEmpty()) {
                if(!Address.isEmpty()) Address+=", ";
                Address += feedItem.BusPostCode;
            }
            if(!Address.isEmpty()) sb.append("Address: <b>").append(Address).append("</b><br>");
            // The line appears if either coordinate is present, so the missing one prints as an
            // empty value inside its brackets.
            if(!feedItem.Latitude.isEmpty() || !feedItem.Longitude.isEmpty())
                sb.append("Geo Location: <b>[lat:").append(feedItem.Latitude).append("][long:")
                        .append(feedItem.Longitude).append("]</b><br>");
            // Only Y, in either case, reads as YES; any other value, empty included, reads as NO.
            sb.append("Allow Promotion: <b>").append((feedItem.AllowPromo.equalsIgnoreCase("Y")?"YES":"NO")).append("</b><br>");
            sb.append("Allow Debtor Deals: <b>").append((feedItem.DebDeal.equalsIgnoreCase("Y")?"YES":"NO")).append("</b><br>");

            title = "<b>" + feedItem.Account + "</b> - " + feedItem.Name;
            body = sb.toString();
            bodyR = openToBuy;

            // Utils.fromHtml parses all three texts, which is why the strings above are built from
            // b, br and font tags.
            RecyclerCardHolder.txtTitle.setText(Utils.fromHtml(title));
            RecyclerCardHolder.txtBody.setText(Utils.fromHtml(body));
            RecyclerCardHolder.txtBodyRight.setText(Utils.fromHtml(bodyR));

            //form listener
            RecyclerCardHolder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                // Returning false reports the long press as not consumed.
                return false;
            });

            RecyclerCardHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));

            // When this test fails, the first three buttons are left untouched, so a recycled
            // holder keeps whatever state the layout or an earlier bind gave them.
            if(editable && !feedItem.Account.equalsIgnoreCase(Utils.Number_Map_String(GENESIS.CO_Param, 76))) {
                RecyclerCardHolder.btn1.setText("");
                RecyclerCardHolder.btn1.setHint("Edit");
                RecyclerCardHolder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(RecyclerCardHolder.itemView.getContext(), za.co.melsania.genesissystems.R.drawable.edit), null, null);
                RecyclerCardHolder.btn1.setVisibility(View.VISIBLE);
                RecyclerCardHolder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, i));

                RecyclerCardHolder.btn2.setText("");
                RecyclerCardHolder.btn2.setHint("Trans.");
                RecyclerCardHolder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(RecyclerCardHolder.itemView.getContext(), R.drawable.ledger_32), null, null);
                RecyclerCardHolder.btn2.setVisibility(View.VISIBLE);
                // Trans. and Statement pass the listener the row's DEBMaster itself rather than
                // its position.
                RecyclerCardHolder.btn2.setOnClickListener(view -> clickListener.onClick01(view, feedItem));

                RecyclerCardHolder.btn3.setText("");
                RecyclerCardHolder.btn3.setHint("Statement");
                RecyclerCardHolder.btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(RecyclerCardHolder.itemView.getContext(), R.drawable.statement_32), null, null);
                RecyclerCardHolder.btn3.setVisibility(View.GONE);
                RecyclerCardHolder.btn3.setOnClickListener(view -> clickListener.onClick03(view, feedItem));
            }

            // Map and Contacts are labelled and wired on every row but kept hidden.
            RecyclerCardHolder.btn4.setText("Map");
            RecyclerCardHolder.btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(RecyclerCardHolder.itemView.getContext(), R.drawable.place_maker_32), null, null);
            RecyclerCardHolder.btn4.setVisibility(View.GONE);
            RecyclerCardHolder.btn4.setOnClickListener(view -> clickListener.onClick04(view, feedItem));

            RecyclerCardHolder.btn5.setText("Contacts");
            RecyclerCardHolder.btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(RecyclerCardHolder.itemView.getContext(), R.drawable.contact_32), null, null);
            RecyclerCardHolder.btn5.setVisibility(View.GONE);
            RecyclerCardHolder.btn5.setOnClickListener(view -> clickListener.onClick05(view, feedItem));

            // This runs after all the button setup, so for the cash account it overrides any
            // visibility set above.
            if(DEF_CASH_ACCOUNT.equalsIgnoreCase(feedItem.Account)) {
                RecyclerCardHolder.btn5.setVisibility(View.GONE);
                RecyclerCardHolder.btn4.setVisibility(View.GONE);
                RecyclerCardHolder.btn3.setVisibility(View.GONE);
                RecyclerCardHolder.btn2.setVisibility(View.GONE);
                RecyclerCardHolder.btn1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding takes place.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Replaces any earlier listener; rows that are already bound use whichever listener is current
     * when they are tapped, because the handlers read this field at tap time.
     */
    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    /**
     * onItemClick, onItemLongClick and onEditClick receive the bound position, while onClick01,
     * onClick03, onClick04 and onClick05 receive the row's DEBMaster from the Trans., Statement,
     * Map and Contacts buttons.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onEditClick(View v, int position);
        void onClick01(View v, DEBMaster masterView);
        void onClick03(View v, DEBMaster masterView);
        void onClick04(View v, DEBMaster masterView);
        void onClick05(View v, DEBMaster masterView);
    }
}
