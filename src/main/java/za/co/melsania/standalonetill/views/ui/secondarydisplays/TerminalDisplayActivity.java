/*
 * A Presentation for a secondary display that shows a title, a total, an optional change amount,
 * an image and the last few basket lines. onCreate binds the views, and each update method checks
 * its view first, so calls made before creation are skipped. updateLastItems turns trolley items
 * into formatted Spanned lines and hands them to updateLastLines, which fills a fixed row of text
 * views with the newest line first.
 */
package za.co.melsania.standalonetill.views.ui.secondarydisplays;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.standalonetill.R;

public class TerminalDisplayActivity extends Presentation {
    TextView lblTotal;
    TextView lblChange;
    TextView txtTitle;
    ImageView picMain;
    /**
     * Holds three rows, set in onCreate; its length decides how many of the most recent lines are
     * shown.
     */
    TextView[] txtLastItems;

    public void updateTitle(final Spanned newText)
    {
            if(txtTitle != null) {
                txtTitle.setText(newText);
            }
    }

    public void updateTotal(final Spanned newText)
    {
        if(lblTotal != null) {
            lblTotal.setText(newText);
        }
    }
    public void updateChange(final Spanned newText)  {
        if(lblChange != null) {
            lblChange.setText(newText);
            // The label is made visible again here because hideChange sets it to GONE, so each new
            // change value brings it back.
            lblChange.setVisibility(View.VISIBLE);
        }
    }
    public void hideChange() {
        if(lblChange != null) {
            lblChange.setVisibility(View.GONE);
        }
    }

    public void updateImageUrl(final String URL_PIC) {
        if(picMain != null) {
            Utils.DisplayImage(getContext(),URL_PIC, picMain);
        }
    }

    public void updateLastItems(final List<TrolleyItem> newLines)
    {
        if((txtLastItems == null) || (newLines == null)) return;

        int linesSize = newLines.size();
        // Only the tail of the list fits. With 5 items and 3 views, start is 2 and items 2 to 4
        // are formatted; with 2 items, start is 0 and both are used.
        int start = Math.max(0, linesSize - txtLastItems.length) ;
        TrolleyItem curItem;
        List<Spanned> list = new ArrayList<>();

        for(int i = start; i < linesSize; i++){
            curItem = newLines.get(i);
            // The description is HTML-encoded before it is wrapped in markup, so characters such
            // as < or & in it show as text; only the line total is bold.
            list.add(Utils.fromHtml(Utils.formatWeight(curItem.Quantity) + " x " + TextUtils.htmlEncode(curItem.Description1) + " <strong>"+Utils.format2Decimal(curItem.LineTotal) + "</strong>"));
        }
        updateLastLines(list);
    }
    public void updateLastLines(final List<Spanned> newLines)
    {
        if((txtLastItems == null) || (newLines == null)) return;

        int linesSize = newLines.size();
        TextView curTextView;
        int listIndex;
        for(int i = 0; i < txtLastItems.length; i++){
            curTextView = txtLastItems[i];
            if(curTextView == null) continue;
            listIndex = linesSize - 1- i;
            if(listIndex >= 0) {
                curTextView.setText(newLines.get(listIndex));
                curTextView.setVisibility(View.VISIBLE);
            }
            else {
                curTextView.setText("");
                curTextView.setVisibility(View.GONE);
            }
        }/// for(int i = 0; i < txtLastItems.length; i++)
    }

    public TerminalDisplayActivity(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_display);

        lblTotal = findViewById(R.id.lblTotal);
        lblChange = findViewById(R.id.lblChange);
        txtTitle = findViewById(R.id.txtTitle);
        picMain = findViewById(R.id.picMain);
        txtLastItems = new TextView[]{(TextView)findViewById(R.id.txtItem1),(TextView)findViewById(R.id.txtItem2),(TextView)findViewById(R.id.txtItem3)};
    }

}
