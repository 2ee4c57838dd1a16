package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.standalonetill.R;

/**
 * Lists STKGRVHEAD goods received (STKGRV) and returned (STKRTD) on doc_item_card cards. A header
 * without a supplier name takes it from the creditor in accountDB. With select_only set, rows act
 * as pickers and the action strip is hidden.
 */
public class RecyclerSTKGRVAdapter extends RecyclerView.Adapter<DocItemCardHolder> {
    private final List<STKGRVHEAD> feedItemList;
    private final accountDB ACCDB;
    private final boolean select_only;
    private ClickListener clickListener;

    public RecyclerSTKGRVAdapter(accountDB ACCDB, List<STKGRVHEAD> feederItems, boolean select_only) {
        this.ACCDB = ACCDB;
        this.feedItemList = feederItems;
        this.select_only = select_only;
    }

    @NonNull
    @Override
    public DocItemCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View doc_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item_card, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        doc_item.setLayoutParams(layoutParams);
        return new DocItemCardHolder(doc_item);
    }

    @Override
    public void onBindViewHolder(@NonNull DocItemCardHolder holder, int position) {
        try {
            STKGRVHEAD gh = feedItemList.get(position);

            String name = gh.Name;
            // An empty name is looked up on the creditor; an unknown creditor leaves the account.
            if (name.isEmpty() && ACCDB != null) {
                CRDMaster m = ACCDB.getCRDMaster(gh.CO, gh.Branch, gh.Account, gh.AP);
                name = (m != null) ? m.Name : gh.Account;
            }
            // Receipts are green and returns red.
            boolean receipt = gh.TXTP.equalsIgnoreCase("STKGRV");
            String color = Utils.getColorHex(holder.itemView.getContext(), receipt ? R.color.colorGreen : R.color.colorRed);

            StringBuilder LOG = new StringBuilder();
            LOG.append("Account: <b>").append(gh.Account).append("</b><br>");
            if (!gh.DocNo.isEmpty())
                LOG.append("Invoice No.: <b>").append(gh.DocNo).append("</b><br>");
            if (!gh.DOCREFERENCE.isEmpty())
                LOG.append("Invoice Ref.: <b>").append(gh.DOCREFERENCE).append("</b><br>");
            if (!gh.WH.isEmpty())
                LOG.append("Warehouse: <b>").append(gh.WH).append("</b><br>");
            // Tax indicator "E" shows the exclusive total. Every other value shows the inclusive
            // total. STKGRV amounts get a "+", any other TXTP a "-".
            if (gh.TAXINDICATOR.equalsIgnoreCase("E"))
                LOG.append("Total Excl.: <b>").append(receipt ? "+" : "-").append(Utils.format2Decimal(gh.GRVTOTALEXCL)).append("</b>");
            else
                LOG.append("Total Incl.: <b>").append(receipt ? "+" : "-").append(Utils.format2Decimal(gh.GRVTOTALINCL)).append("</b>");
            // Status codes are compared in upper case. An unknown code is shown as stored.
            switch (gh.GRVSTATUS.toUpperCase()) {
                case "O": LOG.append("<br>Status: <b>OPEN</b>"); break;
                case "C": LOG.append("<br>Status: <b>AUTHORIZED</b>"); break;
                case "P": LOG.append("<br>Status: <b>PIN IMPORTED</b>"); break;
                case "T": LOG.append("<br>Status: <b>SCAN DONE/OPEN</b>"); break;
                case "R": LOG.append("<br>Status: <b>READY.Auth</b>"); break;
                case "S": LOG.append("<br>Status: <b>SCANNING</b>"); break;
                case "W": LOG.append("<br>Status: <b>WAITING PINS</b>"); break;
                case "V": LOG.append("<br>Status: <b>PIN VERIFIED</b>"); break;
                case "X": LOG.append("<br>Status: <b>PARKED</b>"); break;
                default: LOG.append("<br>Status: <b>").append(gh.GRVSTATUS).append("</b>"); break;
            }

            StringBuilder footer = new StringBuilder();
            footer.append("Line(s): <b>").append(gh.DETAILLINES).append("</b><br>");
            footer.append("GRV Date: <b>").append(gh.GRVDATE).append("</b>");
            holder.edtBodyEnd.setText(Utils.fromHtml(footer.toString()));
            holder.edtBottomLine.setText(Utils.fromHtml("<b>" + gh.CREATEDATE + " " + gh.CREATETIME + "</b> " + gh.CREATEUSER));
            holder.edtBody.setText(Utils.fromHtml(LOG.toString()));
            holder.edtTitle.setText(Utils.fromHtml("<font color='" + color + "'>" + gh.GRVNO + " - <b>" + name + "</b></font>"));

            // select_only is fixed for the adapter's lifetime, so recycled holders never switch
            // between the two modes.
            if (select_only) {
                holder.vwAction.setVisibility(View.GONE);
                // In this mode the whole row is the click target.
                holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
            } else {
                holder.vwAction.setVisibility(View.VISIBLE);
                // Clicks go on the three text views, not itemView, so taps on the action strip
                // reach only its own buttons.
                holder.edtBottomLine.setOnClickListener(v -> clickListener.onItemClick(v, position));
                holder.edtBody.setOnClickListener(v -> clickListener.onItemClick(v, position));
                holder.edtTitle.setOnClickListener(v -> clickListener.onItemClick(v, position));
                // Hidden first because holders are recycled. Delete shows for the statuses the
                // delete accepts: open, parked and 5.
                holder.btnDelete.setVisibility(View.GONE);
                if (gh.GRVSTATUS.equalsIgnoreCase("O") || gh.GRVSTATUS.equalsIgnoreCase("X") || gh.GRVSTATUS.equalsIgnoreCase("5"))
                    holder.btnDelete.setVisibility(View.VISIBLE);
            }

            // These are wired in both modes, whatever the buttons' visibility.
            holder.btnPrint.setOnClickListener(v -> clickListener.onPrintClick(v, position));
            holder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, position));
            holder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, position));
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (feedItemList != null)
            return feedItemList.size();
        else
            return 0;
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onPrintClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
