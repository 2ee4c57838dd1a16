/*
 * Shows a list of document headers as cards in a RecyclerView: each DOCHeader becomes HTML text
 * for a title, a body and a footer, plus a logo and action buttons chosen from its type, status
 * and origin. The constructor fixes the list and the display flags, and onBindViewHolder reads
 * them again on every bind. Clicks go to one ClickListener, registered through setOnClickListner,
 * along with the position the card had when it was bound.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.standalonetill.R;

public class RecyclerDOCHeadersAdapter extends RecyclerView.Adapter<DocItemCardHolder> {

    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current list contents.
     */
    private final List<DOCHeader> feedItemList;
    /**
     * These three flags are fixed at construction. select_only hides the action bar and makes the
     * whole card one click target. is_invoice narrows which rows get a logo and status. is_parkdoc
     * lets delete show for any row whose status is not I.
     */
    private final boolean is_invoice;
    private final boolean is_parkdoc;
    private final boolean select_only;
    private final String  genChatCo;

    public interface ClickListener {
        void onItemClick(View v, int pos);

        void onPrintClick(View v, int pos);

        void onEditClick(View v, int pos);

        void onDeleteClick(View v, int pos);
    }

    /**
     * Compared case-insensitively with E to choose between the exclusive and the inclusive total.
     * Any other value, including an empty one, shows the inclusive total.
     */
    private final String VAT_Indicator;
    /**
     * Read inside each click lambda when the click happens, not when the card is bound, so it may
     * be set after binding. It must be set before the first click.
     */
    private ClickListener clicklistener;

    /**
     * Keeps the list as given; a null list gives zero items.
     */
    public RecyclerDOCHeadersAdapter(List<DOCHeader> feedItemList, String _VatIndicator, String _GenChatCo, boolean _select_only, boolean _is_invoice, boolean _is_parkdoc) {
        this.feedItemList = feedItemList;
        select_only = _select_only;
        VAT_Indicator = _VatIndicator;
        is_invoice = _is_invoice;
        is_parkdoc = _is_parkdoc;
        genChatCo = _GenChatCo;
    }

    @Override
    public DocItemCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The inflate call has no parent, so the root's XML layout params are dropped; the next
        // line replaces them with full width and content height.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doc_item_card, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DocItemCardHolder(view);
    }

    @Override
    public void onBindViewHolder(DocItemCardHolder viewHolder, final int i) {

        try {

            final DOCHeader feedItem = feedItemList.get(i);
            // Debit rows (DrCr D in any case) get a green title and every other value gets red.
            // For example, DrCr C gives red unless the type check below turns it green.
            String color = feedItem.DrCr.equalsIgnoreCase("D") ? Utils.getColorHex(viewHolder.itemView.getContext(), R.color.colorGreen) : Utils.getColorHex(viewHolder.itemView.getContext(), R.color.colorRed);

            // The types DEBPMX and DEBPMT always get a green title, whatever their DrCr.
            if (feedItem.TXTP.equalsIgnoreCase("DEBPMX") || feedItem.TXTP.equalsIgnoreCase("DEBPMT")) {
                color = Utils.getColorHex(viewHolder.itemView.getContext(), R.color.colorGreen);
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

            if (!feedItem.DocOrigin.isEmpty()) {
                if (!feedItem.DocOriginRef.isEmpty()) {
                    body.append("Origin: ").append("<b>").append(feedItem.DocOrigin).append(" [#").append(feedItem.DocOriginRef).append("]").append("</b><br>");
                } else {
                    body.append("Origin: ").append("<b>").append(feedItem.DocOrigin).append("</b><br>");
                }
            }

            // Exactly one total line is shown. With the indicator e and TotalExcl 100 and
            // TotalIncl 115, the card shows Total Excl.: with 100 run through
            // Utils.format2Decimal.
            if (VAT_Indicator.equalsIgnoreCase("E")) {
                body.append("<br>Total Excl.: ").append("<b>").append(Utils.format2Decimal(feedItem.TotalExcl)).append("</b>");
            } else {
                body.append("<br>Total Incl.: ").append("<b>").append(Utils.format2Decimal(feedItem.TotalIncl)).append("</b>");
            }

            if (feedItem.Tendered > 0) {
                body.append("<br>Tendered: ").append("<b>").append(Utils.format2Decimal(feedItem.Tendered)).append("</b>");
            }

            // The cash figure shown adds TenderChange back to Cash. For example, Cash 80 with
            // change 20 shows 100, the amount handed over before change was given.
            if (feedItem.Cash > 0) {
                body.append("<br>Tendered Cash: ").append("<b>").append(Utils.format2Decimal(feedItem.Cash + feedItem.TenderChange)).append("</b>");
            }

            if (feedItem.CreditCards > 0) {
                body.append("<br>Tendered Cards: ").append("<b>").append(Utils.format2Decimal(feedItem.CreditCards)).append("</b>");
            }

            if (feedItem.Vouchers > 0) {
                body.append("<br>Tendered Vouchers: ").append("<b>").append(Utils.format2Decimal(feedItem.Vouchers)).append("</b>");
            }

            if (feedItem.Cheques > 0) {
                body.append("<br>Tendered Cheques: ").append("<b>").append(Utils.format2Decimal(feedItem.Cheques)).append("</b>");
            }

            if (feedItem.Transfers > 0) {
                body.append("<br>Tendered Transfers: ").append("<b>").append(Utils.format2Decimal(feedItem.Transfers)).append("</b>");
            }

            if (feedItem.Wallets > 0) {
                body.append("<br>Tendered Wallets: ").append("<b>").append(Utils.format2Decimal(feedItem.Wallets)).append("</b>");
            }

            if (feedItem.Cheques > 0) {
                body.append("<br>Tendered Manual Cards: ").append("<b>").append(Utils.format2Decimal(feedItem.Cheques)).append("</b>");
            }

            // The four extra tender amounts are summed into one line. For example, 10, 0, 5 and 0
            // show Tendered Other as 15, and a total that is not above zero shows no line.
            double _other = (feedItem.TenderAmount1 + feedItem.TenderAmount2 + feedItem.TenderAmount3 + feedItem.TenderAmount4);
            if (_other > 0) {
                body.append("<br>Tendered Other: ").append("<b>").append(Utils.format2Decimal(_other)).append("</b>");
            }

            if (feedItem.TenderChange > 0) {
                body.append("<br>Change: ").append("<b>").append(Utils.format2Decimal(feedItem.TenderChange)).append("</b>");
            }

            /* setup logo */
            viewHolder.imgLogo.setVisibility(View.GONE);
            // Logo and status are set only outside invoice lists, or for the types DEBSOR and
            // DEBQOT. Otherwise the logo stays hidden and the body has no status line.
            if (!is_invoice || feedItem.TXTP.equalsIgnoreCase("DEBSOR") || feedItem.TXTP.equalsIgnoreCase("DEBQOT")) {
                // Visibility depends only on the tablet flag; the image below is still set on
                // phones, just not shown.
                if (GENESIS.IS_TABLET)
                    viewHolder.imgLogo.setVisibility(View.VISIBLE);
                else
                    viewHolder.imgLogo.setVisibility(View.GONE);

                // String switch on the origin, matched exactly and case-sensitively. BEES and
                // B2B_APP share one drawable. Unmatched origins fall to the default, which picks
                // the cutting table icon when UField3 is CUTTING in any case, and the shopping
                // cart otherwise.
                switch (feedItem.DocOrigin) {
                    case "BEES":
                        viewHolder.imgLogo.setImageDrawable(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.bees));
                        break;
                    case "B2B_APP":
                        viewHolder.imgLogo.setImageDrawable(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.bees));
                        break;
                    case "GENCHAT":
                        // A null or empty company code falls back to SYS. The logo path adds that
                        // code and the current profile's S2SCODE, and Utils.DisplayImage loads the
                        // result into the logo view.
                        String company_genChat = genChatCo != null && !genChatCo.isEmpty() ? genChatCo : "SYS";
                        String logoPath = "https://sys.company.example/FILE/COMPANY_STORE/" + company_genChat + "/" + GENESIS.CurrentProfile.S2SCODE + "/LOGO?h=64";
                        Utils.DisplayImage(viewHolder.itemView.getContext(), logoPath, viewHolder.imgLogo);
                        break;
                    case "ONLINE":
                        viewHolder.imgLogo.setImageDrawable(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.buying));
                        break;
                    case "GENESIS":
                        viewHolder.imgLogo.setImageDrawable(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.power_logo_64));
                        break;
                    default:
                        if (feedItem.UField3.equalsIgnoreCase("CUTTING")) {
                            viewHolder.imgLogo.setImageDrawable(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.cutting_table_64));
                        } else {
                            viewHolder.imgLogo.setImageDrawable(Utils.getDrawable(viewHolder.itemView.getContext(), R.drawable.shopping_cart_64));
                        }
                        break;
                }

                if (!feedItem.TXTP.equalsIgnoreCase("DEBSOR") && !feedItem.TXTP.equalsIgnoreCase("DEBQOT")) {
                    switch (feedItem.Status) {
                        case "0":
                            body.append("<br>Status: ").append("<b>OPEN</b>");
                            break;
                        case "1":
                            body.append("<br>Status: ").append("<b>PICKING</b>");
                            break;
                        case "2":
                            body.append("<br>Status: ").append("<b>INVOICING</b>");
                            break;
                        case "5":
                            body.append("<br>Status: ").append("<b>PARTIAL INVOICE</b>");
                            break;
                        case "6":
                            body.append("<br>Status: ").append("<b>On Delivery</b><br>");
                            break;
                        case "8":
                            body.append("<br>Status: ").append("<b>Deleted</b><br>");
                            break;
                        case "9":
                            body.append("<br>Status: ").append("<b>CLOSED</b>");
                            break;
                        case "A":
                            body.append("<br>Status: ").append("<b>ACTIVE</b>");
                            break;
                        case "I":
                            body.append("<br>Status: ").append("<b>IMPORTED</b>");
                            break;
                        default:
                            body.append("<br>Status: ").append("<b>").append(feedItem.Status).append("</b>");
                            break;
                    }
                } else {
                    // Any code not listed, for example 4, is shown raw in bold after Status:.
                    switch (feedItem.Status) {
                        case "0":
                            body.append("<br>Status: ").append("<b>OPEN</b><br>");
                            break;
                        case "1":
                            body.append("<br>Status: ").append("<b>READY TO PICK</b><br>");
                            break;
                        case "2":
                            body.append("<br>Status: ").append("<b>PICKING</b><br>");
                            break;
                        case "3":
                            body.append("<br>Status: ").append("<b>INVOICING</b><br>");
                            break;
                        case "5":
                            body.append("<br>Status: ").append("<b>PARTIAL INV.</b><br>");
                            break;
                        case "6":
                            body.append("<br>Status: ").append("<b>On Delivery</b><br>");
                            break;
                        case "8":
                            body.append("<br>Status: ").append("<b>Deleted</b><br>");
                            break;
                        case "9":
                            body.append("<br>Status: ").append("<b>CLOSED</b><br>");
                            break;
                        default:
                            body.append("<br>Status: ").append("<b>").append(feedItem.Status).append("</b>");
                            break;
                    }
                }
            }

            StringBuilder footer = new StringBuilder();
            if (feedItem.DetailLines > 0) {
                footer.append("Line(s): ").append("<b>").append(feedItem.DetailLines).append("</b>").append("<br>");
            }

            if (!feedItem.BaseRef.isEmpty()) {
                footer.append("Base Ref.: ").append("<b>").append(feedItem.BaseRef).append("</b>").append("<br>");
            }

            if (!feedItem.BaseType.isEmpty()) {
                footer.append("Base Type: ").append("<b>").append(feedItem.BaseType).append("</b>").append("<br>");
            }

            // Delivery date and transaction date and time are always appended, so the footer is
            // never empty, even when the optional lines above are skipped.
            footer.append("Delivery Date: ").append("<b>").append(feedItem.DeliveryDate).append("</b>").append("<br>");
            footer.append("Trans. Time: ").append("<b>").append(feedItem.TranDate).append(" ").append(feedItem.TranTime).append("</b>");

            // Each section is converted from HTML by Utils.fromHtml. Footer, body and title are
            // set in that order, so an exception in any of them skips the ones after it.
            viewHolder.edtBodyEnd.setText(Utils.fromHtml(footer.toString()));
            viewHolder.edtBody.setText(Utils.fromHtml(body.toString()));
            // The title uses the document number and the name, or the account when the name is
            // empty, inside a font tag coloured as chosen above.
            viewHolder.edtTitle.setText(Utils.fromHtml("<font color='" + color + "'>" + feedItem.DocNo + " - <b>" + (feedItem.Name.isEmpty() ? feedItem.Account : feedItem.Name) + "<b></font>"));

            // In select-only mode the action bar is hidden and the whole card sends onItemClick.
            // Otherwise only the bottom line, the body and the title do.
            if (select_only) {
                viewHolder.vwAction.setVisibility(View.GONE);
                // Each lambda captures i from this bind, so the reported position is the one the
                // card had when last bound.
                viewHolder.itemView.setOnClickListener(arg -> clicklistener.onItemClick(arg, i));
            } else {
                viewHolder.vwAction.setVisibility(View.VISIBLE);
                viewHolder.edtBottomLine.setOnClickListener(arg -> clicklistener.onItemClick(arg, i));
                viewHolder.edtBody.setOnClickListener(arg -> clicklistener.onItemClick(arg, i));
                viewHolder.edtTitle.setOnClickListener(arg -> clicklistener.onItemClick(arg, i));

                viewHolder.btnDelete.setVisibility(View.GONE);
                // For orders and quotes, delete shows only when the status is not 8, 1, 2, 9 or 5.
                // For example, status 0 shows it and status 2 hides it.
                if ((feedItem.TXTP.equalsIgnoreCase("DEBSOR") || feedItem.TXTP.equalsIgnoreCase("DEBQOT"))
                        && !feedItem.Status.equalsIgnoreCase("8")
                        && !feedItem.Status.equalsIgnoreCase("1")
                        && !feedItem.Status.equalsIgnoreCase("2")
                        && !feedItem.Status.equalsIgnoreCase("9")
                        && !feedItem.Status.equalsIgnoreCase("5")
                ) {
                    viewHolder.btnDelete.setVisibility(View.VISIBLE);
                }

                // In park-document lists this check runs after the one above, so delete shows for
                // any status other than I, whatever the type.
                if (is_parkdoc && !feedItem.Status.equalsIgnoreCase("I")) {
                    viewHolder.btnDelete.setVisibility(View.VISIBLE);
                }
            }

            // These three listeners are attached in both modes, including select-only mode, where
            // their action bar is hidden.
            viewHolder.btnPrint.setOnClickListener(arg -> clicklistener.onPrintClick(arg, i));
            viewHolder.btnEdit.setOnClickListener(arg -> clicklistener.onEditClick(arg, i));
            viewHolder.btnDelete.setOnClickListener(arg -> clicklistener.onDeleteClick(arg, i));

        } catch (Exception e) {
            // Any exception while binding, such as a null string field on the header, stops
            // binding at that point. The card keeps whatever text, visibility and listeners were
            // already set, and no error is shown or logged.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is attempted.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Replaces any listener set earlier; cards already bound use the new one, because their
     * lambdas read the field when they are clicked.
     */
    public void setOnClickListner(ClickListener listener) {
        clicklistener = listener;
    }
}
