/*
 * Lists SysUser records in user_item_row rows, each showing the user code and bold name above the
 * user's group, with a select button. A button press reports its row position to the listener
 * registered through setOnBtnClickListener. Rows are recycled: a layout is inflated only when
 * convertView is null, and otherwise the given view is rebound. The list reference from the
 * constructor is kept, and getCount and getItem read it directly.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysUser;

public class SysUserItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<SysUser> MyList;

    /**
     * Null until setOnBtnClickListener is called. The click lambda uses it without a null check
     * and runs outside the try, so the listener must be set before any button is pressed.
     */
    private BtnClickListener onBtnClickListener;

    public interface BtnClickListener {
        void OnBtnClickListener(View v, int position);
    }


    public SysUserItemAdapter(Context context, List<SysUser> MyItemList) {
        this.context = context;
        this.MyList = MyItemList;
    }

    @Override
    public int getCount() {
        return MyList.size();
    }

    @Override
    public Object getItem(int position) {
        return MyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.user_item_row, null);
            }


            View mainView = convertView.findViewById(R.id.viewMain);
            TextView descView = convertView.findViewById(R.id.txtDesc);
            TextView subView = convertView.findViewById(R.id.txtSub);

            Button button = convertView.findViewById(R.id.btnSelect);
            final SysUser item = (SysUser) getItem(position);

            // A new listener is attached on every bind, so a recycled button reports the position
            // of the item it now shows.
            button.setOnClickListener(v -> {
                onBtnClickListener.OnBtnClickListener(v, position);
            });

            // For USERGROUP "ADMIN" this shows "Group" followed by ADMIN in bold, then a line
            // break.
            subView.setText(
                    Utils.fromHtml("Group <b>"+item.USERGROUP+"</b><br/>")
            );

            // For USERCODE "U01" and USERNAME "CLERK" the text is "U01 - <b>CLERK</b>".
            descView.setText(
                    Utils.fromHtml(item.USERCODE+" - "+ "<b>"+item.USERNAME+"</b>")
            );


            // These padding values are raw pixels, not dp.
            mainView.setPadding(10, 10, 10, 10);

        } catch (Exception e) {
            // If inflation itself failed, convertView may still be null here, and that null is
            // returned.
            e.fillInStackTrace();
        }
        return convertView;
    }

    public void setOnBtnClickListener(BtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
