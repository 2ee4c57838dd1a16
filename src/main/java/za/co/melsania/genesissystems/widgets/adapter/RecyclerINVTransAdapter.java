package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;

/**
 * Lists document headers (a till's sales) on inv_item_card: the document number and customer in
 * the title, details, totals and tenders in the body, lines and times in the bottom line.
 */
public class RecyclerINVTransAdapter extends RecyclerView.Adapter<RecyclerINVTransAdapter.CustomViewHolder> {

    private final List<DOCHeader> feedItemList;
    private final String VAT_Indicator;
    private final boolean select_only;
    private final boolean is_invoice;
    private final boolean is_parkdoc;
    private ClickListener clickListener;

    /**
     * The list is kept as given, not copied. VAT_Indicator decides which total is shown; in
     * select-only mode the action bar is hidden and the whole card is the click target; the
     * invoice and parked-document flags pick the status lines and the delete rules.
     */
    public RecyclerINVTransAdapter(List<DOCHeader> feedItemList, String _VatIndicator, boolean _select_only, boolean _is_invoice, boolean _is_parkdoc) {
        this.feedItemList = feedItemList;
        this.VAT_Indicator = _VatIndicator;
        this.select_only = _select_only;
        this.is_invoice = _is_invoice;
        this.is_parkdoc = _is_parkdoc;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated without a parent, so full-width and wrap-content params are applied
        // here.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inv_item_card, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, final int i) {
        try {
            Context context = viewHolder.itemView.getContext();
            final DOCHeader feedItem = feedItemList.get(i);

            // The title is green for DrCr "D" and for debtor payments, red otherwise.
            String color = feedItem.DrCr.equalsIgnoreCase("D") ? Utils.getColorHex(context, R.color.colorGreen) : Utils.getColorHex(context, R.color.colorRed);
            if (feedItem.TXTP.equalsIgnoreCase("DEBPMX") || feedItem.TXTP.equalsIgnoreCase("DEBPMT")) {
                color = Utils.getColorHex(context, R.color.colorGreen);
            }

            StringBuilder body = new StringBuilder();
            body.append("<b>").append(feedItem.Details).append("</b>").append("<br>Account: ").append("<b>").append(feedItem.Account).append("</b><br>");
            if (!feedItem.SalesRep.isEmpty()) {
                body.append("Rep. : ").append("<b>").append(feedItem.SalesRep).append("</b><br>");
            }
            if (!feedItem.Vipno.isEmpty()) {
                body.append("VIP : #").append("<b>").append(feedItem.Vipno).append("</b><br>");
            }
            if (!feedItem.TXTP.isEmpty()) {
                body.append("Type: ").append("<b>").append(feedItem.TXTP).append("</b><br>");
            }
            if (!feedItem.Reference.isEmpty()) {
                body.append("Ref.: ").append("<b>").append(feedItem.Reference).append("</b><br>");
            }

            // "E" (any case) shows the exclusive total; any other indicator the inclusive one.
            if (VAT_Indicator.equalsIgnoreCase("E")) {
                body.append("<br>Total Excl.: ").append("<b>").append(Utils.format2Decimal(feedItem.TotalExcl)).append("</b>");
            } else {
                body.append("<br>Total Incl.: ").append("<b>").append(Utils.format2Decimal(feedItem.TotalIncl)).append("</b>");
            }

            // Tender lines are added only for amounts above zero.
            appendAmount(body, "Tendered", feedItem.Tendered);
            // Cash plus change is the amount handed over before change.
            if (feedItem.Cash > 0) {
                appendAmount(body, "Tendered Cash", feedItem.Cash + feedItem.TenderChange);
            }
            appendAmount(body, "Tendered Cards", feedItem.CreditCards);
            appendAmount(body, "Tendered Vouchers", feedItem.Vouchers);
            appendAmount(body, "Tendered Cheques", feedItem.Cheques);
            appendAmount(body, "Tendered Transfers", feedItem.Transfers);
            appendAmount(body, "Tendered Wallets", feedItem.Wallets);
            appendAmount(body, "Tendered Other", feedItem.TenderAmount1 + feedItem.TenderAmount2 + feedItem.TenderAmount3 + feedItem.TenderAmount4);
            appendAmount(body, "Change", feedItem.TenderChange);

            // Sales lists show no status, except for orders and quotes.
            if (!is_invoice || feedItem.TXTP.equalsIgnoreCase("DEBSOR") || feedItem.TXTP.equalsIgnoreCase("DEBQOT")) {
                body.append("<br>Status: <b>").append(statusName(feedItem)).append("</b>");
            }

            StringBuilder footer = new StringBuilder();
            if (feedItem.DetailLines > 0) {
                footer.append("Line(s): ").append("<b>").append(feedItem.DetailLines).append("</b>").append("<br>");
            }
            if (!feedItem.BaseRef.isEmpty()) {
                footer.append("Base Ref.: ").append("<b>").append(feedItem.BaseRef).append("</b>").append("<br>");
            }
            footer.append("Trans. Time: ").append("<b>").append(feedItem.TranDate).append(" ").append(feedItem.TranTime).append("</b>");

            viewHolder.edtBottomLine.setText(Utils.fromHtml(footer.toString()));
            viewHolder.edtBody.setText(Utils.fromHtml(body.toString()));
            // The title falls back to the account when Name is empty.
            viewHolder.edtTitle.setText(Utils.fromHtml("<font color='" + color + "'>" + feedItem.DocNo + " - <b>" + (feedItem.Name.isEmpty() ? feedItem.Account : feedItem.Name) + "</b></font>"));

            if (select_only) {
                viewHolder.vwAction.setVisibility(View.GONE);
                viewHolder.itemView.setOnClickListener(arg -> clickListener.onItemClick(arg, i));
            } else {
                viewHolder.vwAction.setVisibility(View.VISIBLE);
                viewHolder.edtBottomLine.setOnClickListener(arg -> clickListener.onItemClick(arg, i));
                viewHolder.edtBody.setOnClickListener(arg -> clickListener.onItemClick(arg, i));
                viewHolder.edtTitle.setOnClickListener(arg -> clickListener.onItemClick(arg, i));

                // Delete is reset to hidden on every bind because holders are recycled. Orders and
                // quotes not yet picked, invoiced, deleted or closed may be deleted, and so may
                // parked documents not yet imported.
                viewHolder.btnDelete.setVisibility(View.GONE);
                if ((feedItem.TXTP.equalsIgnoreCase("DEBSOR") || feedItem.TXTP.equalsIgnoreCase("DEBQOT"))
                        && !feedItem.Status.equalsIgnoreCase("8")
                        && !feedItem.Status.equalsIgnoreCase("1")
                        && !feedItem.Status.equalsIgnoreCase("2")
                        && !feedItem.Status.equalsIgnoreCase("9")
                        && !feedItem.Status.equalsIgnoreCase("5")) {
                    viewHolder.btnDelete.setVisibility(View.VISIBLE);
                }
                if (is_parkdoc && !feedItem.Status.equalsIgnoreCase("I")) {
                    viewHolder.btnDelete.setVisibility(View.VISIBLE);
                }
            }

            viewHolder.btnPrint.setOnClickListener(arg -> clickListener.onPrintClick(arg, i));
            viewHolder.btnEdit.setOnClickListener(arg -> clickListener.onEditClick(arg, i));
            viewHolder.btnDelete.setOnClickListener(arg -> clickListener.onDeleteClick(arg, i));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    private static void appendAmount(StringBuilder body, String label, double amount) {
        if (amount > 0) {
            body.append("<br>").append(label).append(": ").append("<b>").append(Utils.format2Decimal(amount)).append("</b>");
        }
    }

    /**
     * Orders and quotes use their own status table; unknown codes are shown as stored.
     */
    private static String statusName(DOCHeader feedItem) {
        boolean order = feedItem.TXTP.equalsIgnoreCase("DEBSOR") || feedItem.TXTP.equalsIgnoreCase("DEBQOT");
        switch (feedItem.Status) {
            case "0": return "OPEN";
            case "1": return order ? "READY TO PICK" : "PICKING";
            case "2": return order ? "PICKING" : "INVOICING";
            case "3": return order ? "INVOICING" : feedItem.Status;
            case "5": return order ? "PARTIAL INV." : "PARTIAL INVOICE";
            case "6": return "On Delivery";
            case "8": return "Deleted";
            case "9": return "CLOSED";
            case "A": return order ? feedItem.Status : "ACTIVE";
            case "I": return order ? feedItem.Status : "IMPORTED";
            default: return feedItem.Status;
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Caches the card's views once per holder so binding does no lookups.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected final View vwAction;
        protected final TextView edtTitle;
        protected final TextView edtBody;
        protected final TextView edtBottomLine;
        protected final Button btnPrint;
        protected final Button btnEdit;
        protected final Button btnDelete;

        public CustomViewHolder(View view) {
            super(view);
            edtTitle = view.findViewById(R.id.txtTitle);
            edtBody = view.findViewById(R.id.txtBody);
            edtBottomLine = view.findViewById(R.id.txtBottomLine);
            btnPrint = view.findViewById(R.id.btnPrint);
            btnEdit = view.findViewById(R.id.btnEdit);
            btnDelete = view.findViewById(R.id.btnDelete);
            vwAction = view.findViewById(R.id.vwAction);
        }
    }

    /**
     * Callbacks receive the position captured at bind time.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);

        void onEditClick(View view, int position);

        void onUpdateClick(View view, int position, DOCHeader obj);

        void onPrintClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
