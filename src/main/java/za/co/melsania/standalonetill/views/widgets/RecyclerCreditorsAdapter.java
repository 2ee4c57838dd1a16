/*
 * Renders CRDMaster creditor accounts in select_card_grid cards. The title shows the account code
 * and name. The body lists the supplier account, cross-order and Genesis store flags, the GRV and
 * sales VAT modes, and a coloured status. A right-hand block gives the credit limit, amount owing
 * and open-to-buy, worked out from CRLIMIT and DEFAULT_BALANCE. Editable accounts other than CASH
 * also get Edit, Trans. and Statement buttons. Taps and buttons go to the ClickListener set
 * through setOnClickListener.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.standalonetill.R;

public class RecyclerCreditorsAdapter extends RecyclerView.Adapter<SelectCardHolder> {
    private final List<CRDMaster> feedItemList;
    /**
     * Together with the account check, this decides whether the three action buttons are shown.
     */
    final boolean editable;
    private ClickListener clickListener;
    /**
     * onClick01 is wired to the Trans. button and onClick03 to the Statement button, and both
     * receive the bound CRDMaster. Tap, long press and Edit report the position.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onEditClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onClick01(View view, CRDMaster m);
        void onClick03(View view, CRDMaster m);
    }


    public RecyclerCreditorsAdapter(accountDB db, boolean editable, List<CRDMaster> feedItemList){
        this.feedItemList = feedItemList;
        this.editable = editable;
    }

    @Override
    public SelectCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.select_card_grid, null);
        // With a null parent, inflation ignores the XML root params, so the card's width and
        // height are set here.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SelectCardHolder( view);
    }

    @Override
    public void onBindViewHolder(SelectCardHolder holder, int i) {
        try{
            // This context resolves the status colours below.
            Context c = holder.itemView.getContext();
            final CRDMaster item = feedItemList.get(i);

            // Multiplication binds first, so this is CRLIMIT + DEFAULT_BALANCE. With a limit of
            // 1000 and a balance of -300, owing is 300 and open to buy is 700.
            double openToBuy = item.CRLIMIT - item.DEFAULT_BALANCE * -1;
            // A zero balance is mapped to 0 explicitly, because 0.0 * -1 gives -0.0 for a double.
            double owing = item.DEFAULT_BALANCE == 0 ? 0
                    : item.DEFAULT_BALANCE * -1;
            double cr_limit = item.CRLIMIT;

            String strBal = "CREDIT LIMIT: <b>" + Utils.format2Decimal(cr_limit) + "</b><br>";

            strBal += "OWING: <b>" + Utils.format2Decimal(owing) + "</b><br>";

            // A zero or negative figure shows as 0. A limit of 500 and a balance of -800 give
            // -300, which is displayed as 0.
            if (openToBuy > 0)
                strBal += "OPEN TO BUY: <b>" + Utils.format2Decimal(openToBuy) + "</b><br>";
            else
                strBal += "OPEN TO BUY: <b>" + Utils.format2Decimal(0.0) + "</b><br>";

            StringBuilder b = new StringBuilder();

            if(!item.SUPPACC.isEmpty())
                b.append("Supplier Account: <b>")
                        .append(item.SUPPACC)
                        .append("</b><br/>");

            // CROSSORDER equal to "Y" in any case shows YES, and every other value shows NO. The
            // field must be non-null.
            b.append("Cross Order: <b>")
                    .append(item.CROSSORDER.equalsIgnoreCase("Y") ? "YES" : "NO")
                    .append("</b><br/>");

            // Any non-empty GENESIS_API_CLIENT counts as a Genesis store.
            if(!item.GENESIS_API_CLIENT.isEmpty())
                b.append("Genesis Store: <b>YES</b><br/>");
            else
                b.append("Genesis Store: <b>NO</b><br/>");

            // The switch is case-sensitive, so a lowercase "i" falls to the default and shows NO
            // VAT. An empty value adds no line.
            if(!item.GRVVATInd.isEmpty())
                switch (item.GRVVATInd) {
                    case "I":
                        b.append("GRV VAT: <b>INCLUSIVE</b><br/>");
                        break;
                    case "E":
                        b.append("GRV VAT: <b>EXCLUSIVE</b><br/>");
                        break;
                    default:
                        b.append("GRV VAT: <b>NO VAT</b><br/>");
                        break;
                }

            // This follows the same mapping as the GRV VAT line: "I" inclusive, "E" exclusive,
            // anything else non-empty NO VAT.
            if(!item.VATIndicator.isEmpty())
                switch (item.VATIndicator) {
                    case "I":
                        b.append("VAT: <b>INCLUSIVE</b><br/>");
                        break;
                    case "E":
                        b.append("VAT: <b>EXCLUSIVE</b><br/>");
                        break;
                    default:
                        b.append("VAT: <b>NO VAT</b><br/>");
                        break;
                }

            // "O" is green, "X" and "H" are red, and any other code is printed as-is in black. An
            // empty status adds no line.
            if(!item.Status.isEmpty())
                switch (item.Status){
                    case "O":
                        b.append("<font color='")
                                .append(Utils.getColorHex(c, R.color.colorGreen))
                                .append("'>Status: <b>OPEN</b></font><br>");
                        break;
                    case "X":
                        b.append("<font color='")
                                .append(Utils.getColorHex(c, R.color.colorRed))
                                .append("'>Status: <b>REMOVED</b></font><br>");
                        break;
                    case "H":
                        b.append("<font color='")
                                .append(Utils.getColorHex(c, R.color.colorRed))
                                .append("'>Status: <b>ON-HOLD</b></font><br>");
                        break;
                    default:
                        b.append("<font color='")
                                .append(Utils.getColorHex(c, R.color.colorBlack))
                                .append("'>Status: <b>")
                                .append(item.Status)
                                .append("</b></font><br>");
                        break;
                }

            holder.txtTitle.setText(Utils.fromHtml("<b>" + item.Account + "</b> - " + item.Name));
            holder.txtBody.setText(Utils.fromHtml(b.toString()));
            // The balance block built from strBal goes in the right-hand text.
            holder.txtBodyRight.setText(Utils.fromHtml(strBal));

            // Returning false leaves the long press unconsumed, so a click may follow it.
            holder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                return false;
            });
            holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, i));

            // CASH is matched in any case and never gets these buttons. When this block is
            // skipped, the buttons are hidden.
            if(editable && !item.Account.equalsIgnoreCase("CASH")){
                holder.btn1.setText("Edit");
                holder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(),
                        za.co.melsania.genesissystems.R.drawable.edit), null, null);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setOnClickListener(v -> clickListener.onEditClick(v, i));
                holder.btn2.setText("Trans.");
                holder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(),
                        R.drawable.ledger_32), null, null);
                holder.btn2.setVisibility(View.VISIBLE);
                // This button skips the call when no listener is set; the other buttons call the
                // listener directly.
                holder.btn2.setOnClickListener(view -> {
                    if(clickListener != null)
                        clickListener.onClick01(view, item);
                });

                holder.btn3.setText("");
                holder.btn3.setHint("Statement");
                holder.btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(),
                        R.drawable.statement_32), null, null);
                holder.btn3.setVisibility(View.VISIBLE);
                holder.btn3.setOnClickListener(v -> clickListener.onClick03(v, item));
            } else {
                // Hiding all three also clears buttons that stayed visible from an editable
                // account this recycled holder showed before.
                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                holder.btn3.setVisibility(View.GONE);
            }

        }catch (Exception e){
            // A failure stops the rest of this bind, and views not yet set keep their previous
            // content.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
