/*
 * Shows delivery tasks as read-only cards built as HTML, each with a title of API type and task
 * ID, a body with the status message and document number, and a bottom line with the creation date
 * and time. It keeps only the list given at construction and registers no click handlers on the
 * rows.
 */
package za.co.melsania.standalonetill.views.widgets;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static za.co.melsania.genesissystems.control.Utils.fromHtml;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCDeliveryTasks;
import za.co.melsania.standalonetill.R;

public class RecyclerDOCDeliveryTasksAdapter extends RecyclerView.Adapter<DocItemCardHolder> {

    /**
     * Holds the caller's list itself, not a copy; if it is null, no rows are shown.
     */
    private final List<DOCDeliveryTasks> feedItemList;

    public RecyclerDOCDeliveryTasksAdapter(List<DOCDeliveryTasks> feedItemlist) {
        super();
        this.feedItemList = feedItemlist;
    }

    @Override
    public DocItemCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the next line sets full-width, content-height
        // params on it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item_card, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return new DocItemCardHolder(view);
    }

    @Override
    public void onBindViewHolder(final DocItemCardHolder docItemCardHolder, @SuppressLint("RecyclerView") final int position) {
        // Any exception while binding is caught and dropped, which leaves the row partly filled
        // instead of stopping the list.
        try {
            final DOCDeliveryTasks feedItem = feedItemList.get(position);

            String cStatus = Utils.getColorHex(docItemCardHolder.itemView.getContext(), R.color.colorGreen);
            if(feedItem.TXTP.equalsIgnoreCase("DEBPMX") || feedItem.TXTP.equalsIgnoreCase("DEBPMT"))
            {
                cStatus = Utils.getColorHex(docItemCardHolder.itemView.getContext(), R.color.colorGreen);
            }

            String desc = "<b>" + feedItem.STATUS_MSG + "</b><br>" + "DocNo: <b>" + feedItem.DOCNO + "</b><br>";

            // The date is shown bold and the time plain after it.
            docItemCardHolder.edtBottomLine.setText(fromHtml("<b>" + feedItem.CREATEDATE + "</b> " + feedItem.CREATETIME));
            docItemCardHolder.edtBody.setText(fromHtml(desc));
            docItemCardHolder.edtTitle.setText(fromHtml("<font color='" + cStatus + "'>" + feedItem.APITYPE + " - <b>" + feedItem.TASKID + "<b></font>"));
        } catch (Exception ex) { ex.fillInStackTrace(); }
    }

    @Override
    public int getItemCount() { return (feedItemList != null ? feedItemList.size() : 0); }

    public void setOnClickListner(ClickListener mcl) {}

    public interface ClickListener
    {
    }
}
