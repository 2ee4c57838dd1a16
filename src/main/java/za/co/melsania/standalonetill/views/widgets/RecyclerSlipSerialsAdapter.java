/*
 * Lists picked serial numbers for a pick slip. Each row shows the serial as its title, the link
 * code (or the stock code when the link code is empty) as its body, and a Delete button. A tap on
 * the button goes to DeleteClickListener and a tap elsewhere on the row goes to EditClickListener,
 * both with the position bound at that time. Binding posts its view updates to the main looper
 * instead of applying them directly.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class RecyclerSlipSerialsAdapter extends RecyclerView.Adapter<RecyclerSlipSerialsAdapter.CustomViewHolder> {

        private final List<ORDPickSlipSerials> feedItemList;
        private final Context mContext;
        private DeleteClickListener deleteClickListener;
        private EditClickListener editClickListener;

        /**
         * Caches the title, body and action button of the shared select-item layout.
         */
        public static class CustomViewHolder extends RecyclerView.ViewHolder {
            final TextView edtDesc, txtSubDesc;
            final Button btnDelete;

            CustomViewHolder(View view) {
                super(view);
                this.edtDesc=view.findViewById(R.id.txtBody);
                this.txtSubDesc=view.findViewById(R.id.txtTitle);
                this.btnDelete=view.findViewById(R.id.btnSelect);

            }
        }

        /**
         * The list is stored by reference, so any change to it appears only after the adapter is
         * notified.
         */
        public RecyclerSlipSerialsAdapter(Context context, List<ORDPickSlipSerials> feedItemList) {
            this.feedItemList = feedItemList;
            this.mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(final ViewGroup p1, final int p2) {
            View view;
            // The null parent drops the root's XML layout params, so full-width, wrap-height
            // params are set explicitly.
            view = LayoutInflater.from(p1.getContext()).inflate(R.layout.select_item_button, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
            try {
                // The posted task runs on a later main-loop turn and reads feedItemList at that
                // time, using the position captured now.
                new Handler(Looper.getMainLooper()).post(() -> {
                    ORDPickSlipSerials ITEM = feedItemList.get(i);
                    String main_code = ITEM.StockCode;
                    if (!ITEM.LinkCode.isEmpty()) {
                        main_code = ITEM.LinkCode;
                    }
                    customViewHolder.txtSubDesc.setText(Utils.fromHtml(ITEM.SerialNo));
                    customViewHolder.edtDesc.setText(Utils.fromHtml(main_code));

                    // Neither listener is null-checked, so both must be set before rows can be
                    // tapped.
                    customViewHolder.btnDelete.setOnClickListener(v -> deleteClickListener.onItemClick(v, i));
                    customViewHolder.itemView.setOnClickListener(v -> editClickListener.onItemClick(v, i));

                    // The text, icon and visibility are set on every bind, so a reused holder
                    // always shows the delete form of the button.
                    customViewHolder.btnDelete.setText("Delete");
                    customViewHolder.btnDelete.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(customViewHolder.itemView.getContext(), R.drawable.remove_32), null, null);

                    customViewHolder.btnDelete.setVisibility(View.VISIBLE);
                });
            }catch (Exception e){
                e.fillInStackTrace();
                Toast.makeText(mContext, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return (null != feedItemList ? feedItemList.size() : 0);
        }

        public void setOnEditClickListner(EditClickListener editClickListener) {
            this.editClickListener = editClickListener;
        }

        public void setOnDeleteClickListner(DeleteClickListener deleteClickListener) {
            this.deleteClickListener = deleteClickListener;
        }

        public interface DeleteClickListener {
            void onItemClick(View v, int position);
        }

        /**
         * Receives a tap on the row body together with its bound position.
         */
        public interface EditClickListener {
            void onItemClick(View v, int position);
        }
}
