/*
 * Lists EncryptedProfile entries as rows of the user_item_row layout. Each row shows the profile
 * id and bold name, with the group in bold on a second line. Each row's select button reports the
 * row's position to one BtnClickListener. That listener is stored through setOnBtnClickListener
 * and read only when a button is tapped.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.EncryptedProfile;

public class EncryptedProfileItemAdapter extends BaseAdapter
{
    private final Context context;
    private final List<EncryptedProfile> MyList;
    /**
     * Must be set before any select button is tapped, since the click lambda calls it without a
     * null check and that call runs outside getView's try block.
     */
    private BtnClickListener onBtnClickListener;

    public interface BtnClickListener
    {
        void OnBtnClickListener(View view, int position);
    }

    public EncryptedProfileItemAdapter(Context context, List<EncryptedProfile> MyList)
    {
        super();
        this.context=context;
        this.MyList = MyList;
    }

    public int getCount() {
        return MyList.size();
    }

    @NonNull
    public Object getItem(int position) {
        return MyList.get(position);
    }

    /**
     * The row id is simply its index, so ids change when the list is reordered.
     */
    public long getItemId(int position) { return position; }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        try {
            // A recycled convertView is reused, and every field below is rebound so it shows the
            // current item.
            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.user_item_row, null);
            }

            View viewMain = rowView.findViewById(R.id.viewMain);

            TextView txtDesc = rowView.findViewById(R.id.txtDesc);
            TextView txtSub = rowView.findViewById(R.id.txtSub);
            Button btnSelect = rowView.findViewById(R.id.btnSelect);

            EncryptedProfile item = (EncryptedProfile) getItem(position);

            // The position is captured at bind time. The listener field is read at tap time, so a
            // listener set after binding still receives the click.
            btnSelect.setOnClickListener(view -> {
                onBtnClickListener.OnBtnClickListener(view, position);
            });


            // For example, GROUP "A" gives "Group <b>A</b><br/>", which is passed to
            // Utils.fromHtml.
            String sub = "Group <b>" + item.GROUP + "</b><br/>";
            txtSub.setText(Utils.fromHtml(sub));


            // Set the profile id and name in the TextView
            String details = item.profileId + " - <b>" + item.NAME + "</b>";
            txtDesc.setText(Utils.fromHtml(details));



            // setPadding takes raw pixels, so this is 10 px on each side whatever the screen
            // density.
            viewMain.setPadding(10, 10, 10, 10);
        } catch (Exception e)
        {
            // Any failure while binding is swallowed, and the row is returned as far as it was
            // bound.
            e.fillInStackTrace();
        }

        return rowView;
    }

    public void setOnBtnClickListener(BtnClickListener buttonListener){
        this.onBtnClickListener = buttonListener;
    }
}
