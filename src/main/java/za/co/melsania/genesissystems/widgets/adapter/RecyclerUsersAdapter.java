package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysUser;

/**
 * Card list of system users: the title is the bold USERCODE with its USERNAME, the body the
 * group, status and defaults. editable turns on the Edit button; a plain list only selects.
 */
public class RecyclerUsersAdapter extends RecyclerView.Adapter<ItemCardHolder> {

    private final List<SysUser> feedItemList;
    private ClickListener clickListener;
    boolean editable;

    public RecyclerUsersAdapter(boolean editable, List<SysUser> feedItemList) {
        this.feedItemList = feedItemList;
        this.editable = editable;
    }

    @NonNull
    @Override
    public ItemCardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With no parent given, the XML width and height are not applied, so full-width,
        // wrap-height parameters are set here.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ItemCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCardHolder holder, final int pos) {
        try {
            Context context = holder.itemView.getContext();
            SysUser item = feedItemList.get(pos);
            StringBuilder sb = new StringBuilder();

            if (!item.USERGROUP.isEmpty()) {
                sb.append("Group: <b>").append(item.USERGROUP).append("</b><br>");
            }

            // The same status codes as the edit dialog: A active, H on hold, X removed; any
            // other code is shown as stored.
            if (!item.STATUS.isEmpty()) {
                switch (item.STATUS.toUpperCase()) {
                    case "A":
                        sb.append("<font color='").append(Utils.getColorHex(context, R.color.colorGreen))
                                .append("'>Status: <b>ACTIVE</b></font><br>");
                        break;
                    case "H":
                        sb.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed))
                                .append("'>Status: <b>ON-HOLD</b></font><br>");
                        break;
                    case "X":
                        sb.append("<font color='").append(Utils.getColorHex(context, R.color.colorRed))
                                .append("'>Status: <b>REMOVED</b></font><br>");
                        break;
                    default:
                        sb.append("Status: <b>").append(item.STATUS).append("</b><br>");
                        break;
                }
            }

            sb.append("Supervisor: <b>").append(item.SUPERVISOR.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b><br>");

            if (!item.DEFTILLNO.isEmpty()) {
                sb.append("Till: <b>").append(item.DEFTILLNO).append("</b><br>");
            }
            if (!item.DEFSALESREP.isEmpty()) {
                sb.append("Sales Rep.: <b>").append(item.DEFSALESREP).append("</b><br>");
            }
            if (!item.DEFWH.isEmpty()) {
                sb.append("Warehouse: <b>").append(item.DEFWH).append("</b><br>");
            }
            if (!item.EMAIL.isEmpty()) {
                sb.append("Email: <b>").append(item.EMAIL).append("</b><br>");
            }
            if (!item.PHONE.isEmpty()) {
                sb.append("Phone: <b>").append(item.PHONE).append("</b><br>");
            }

            holder.txtTitle.setText(Utils.fromHtml("<b>" + item.USERCODE + "</b> - " + item.USERNAME));
            holder.txtBody.setText(Utils.fromHtml(sb.toString()));

            // Returning false leaves the long press unhandled, so the plain click can still fire
            // on release.
            holder.itemView.setOnLongClickListener(view -> {
                clickListener.onItemLongClick(view, pos);
                return false;
            });
            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, pos));

            if (editable) {
                holder.btn1.setText("Edit");
                holder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(context, R.drawable.edit), null, null, null);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, pos));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onEditClick(View v, int position);
        void onDeleteClick(View v, int position);
        void onResetClick(View v, int position);
        void onSysAccessClick(View v, SysUser user);
        void onSysParamsClick(View v, SysUser user);
    }
}
