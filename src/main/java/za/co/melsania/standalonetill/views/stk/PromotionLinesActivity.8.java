package za.co.melsania.standalonetill.views.stk;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Screen for the lines of a promotion combo, with page navigation drawn under the list.
 */
public class PromotionLinesActivity extends MyAppActivity  {

    /**
     * Disposed in onDestroy, so any subscription added here stops when the screen closes.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    hubDB myDB;

    private PROMO_COMBO_HDR COMBOHDR;
    private stockDB STKDB;
    private SQLliteDB sDB;
    private LOCAL_SESSION session;
    private MyAppActivity curActivity;
    TextView txtFooter;
    private LinearLayout vwPager;

    /**
     * Page RecalculateHeader reloads after saving, so the user stays on the page they were
     * viewing. Starts at 1 because pages are numbered from 1.
     */
    private int last_page = 1;


    /**
     * Rebuilds the combo header totals from its price lines. It then shares the combo selling
     * price out across those lines and saves each line and the header. The header must be saved
     * only after every line is updated.
     */
    void RecalculateHeader() {

        HashMap<String, String> map = new HashMap<>();
        List<PROMO_COMBO_PRICE> lst = STKDB.browserPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO,
                GENESIS.CurrentProfile.BRANCH, String.valueOf(COMBOHDR.COMBONO), map, "", 0, 0);

        // The totals are built with += below, so they must start from zero here. Otherwise each
        // run would add onto the previous totals.
        COMBOHDR.DEFSELLEXCL = 0.0;
        COMBOHDR.DEFSELLINCL = 0.0;
        COMBOHDR.COSTEXCL = 0.0;
        COMBOHDR.COSTINCL = 0.0;

        for (PROMO_COMBO_PRICE price : lst) {
            COMBOHDR.DEFSELLEXCL += price.TOTALEXCL;
            COMBOHDR.DEFSELLINCL += price.TOTALINCL;
            COMBOHDR.COSTEXCL += price.TOTCOSTEXCL;
            COMBOHDR.COSTINCL += price.TOTCOSTINCL;
        }

        String vatCode = Utils.Number_Map_String(GENESIS.CO_Param, 9);
        double vatRate = Utils.sld_GetVATRate(myDB, vatCode);

        // spread the combo selling price over the lines by their share of the default price
        for (PROMO_COMBO_PRICE price : lst) {
            // Each line's share of the default selling price, rounded to 2 decimals. For example,
            // line totals of 60 and 40 make DEFSELLEXCL 100, so the shares are 60.00 and 40.00.
            price.PERCOFTOTAL = Utils.sg_RoundTo(price.TOTALEXCL / COMBOHDR.DEFSELLEXCL * 100.0, 2);
            // With a combo SELLEXCL of 90, the shares 60.00 and 40.00 give 54.00 and 36.00.
            // Rounding each line on its own can leave the lines a cent off the combo price. Three
            // equal lines at 100 get 33.33 each, which sums to 99.99.
            price.SELLEXCL = Utils.sg_RoundTo(COMBOHDR.SELLEXCL * (price.PERCOFTOTAL / 100.0), 2);
            // The VAT-inclusive price comes from the rounded exclusive price, so both figures on a
            // line stay consistent.
            price.SELLINCL = Utils.CalculateIncl(price.SELLEXCL, vatRate);
            STKDB.updatePROMO_COMBO_PRICE(price);
        }

        // The app trigger is created only when the header update succeeds. A failed update shows
        // an error and leaves the list as it was.
        if (STKDB.updatePROMO_COMBO_HDR(COMBOHDR)) {
            myDB.createAppTrigger(COMBOHDR.CO, COMBOHDR.BRANCH, "COMBOHDR", "UPDATE", "", COMBOHDR.COMBONO, "", "", "",
                    "", "");
            RefreshMethod(last_page);
        }else{
            curActivity.dlg.ErrorDialog("Failed to update promotion");
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_lines);

        try {

            // Must be set before the getInstance calls and before anything that uses
            // curActivity.dlg.
            curActivity = this;

            this.myDB = hubDB.getInstance(curActivity);
            this.STKDB = stockDB.getInstance(curActivity);
            this.sDB =SQLliteDB.getInstance(curActivity);

            Binding();

            session = new LOCAL_SESSION(curActivity);

            INI();

            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();



        }catch (Exception e){

            // Any failure during setup is reported as a dialog instead of ending the activity.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }


    @Override
    public void onBackPressed() {
        Out();
    }

    @Override
    protected void onDestroy() {

        // Disposed before super.onDestroy so no subscription can act on a screen being torn down.
        disposables.dispose();

        super.onDestroy();
        // Each database is closed in its own try, so a failure closing one still lets the other
        // close.
        try {
            this.myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {
            this.STKDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Shows the footer and page buttons for the CPR list. The list is used only for its size when
     * there are no pages.
     */
    private void ShowPaginationCPR(int PAGE_NUM, List<STKCprDet> lst) {

            // The page counter is read from STKDB, so it reflects the last query STKDB ran.
            if (STKDB.TOTAL_PAGES > 0 ) {
                txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));
            }else{
                txtFooter.setText(Utils.fromHtml("Records <b>" + lst.size() + "</b>"));
            }

            vwPager.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(5,5,5,5);

            // Buttons are drawn only for more than one page and a page within range. In any other
            // case the pager stays empty after removeAllViews.
            if (STKDB.TOTAL_PAGES > 0  && STKDB.TOTAL_PAGES != 1 && PAGE_NUM <= STKDB.TOTAL_PAGES) {

                // Only one page after the current one is shown, because the loop below stops
                // before PAGE_NUM + 2.
                int navLen = PAGE_NUM + 2;
                boolean isFirstPage = false;

                if (PAGE_NUM > 1) {
                    Button btnPG1 = new Button(curActivity);
                    btnPG1.setLayoutParams(layoutParams);
                    btnPG1.setTag(1);
                    btnPG1.setText("<<");
                    btnPG1.setHint("First Page");
                    btnPG1.setOnClickListener(view -> {
                        RefreshMethod((int) view.getTag());
                    });
                    vwPager.addView(btnPG1);

                    // This loop runs once, for the page just before the current one. The i > 0
                    // check keeps page 0 out.
                    for (int i = PAGE_NUM - 1; i < PAGE_NUM; i++) {
                        if (i > 0) {
                            Button btnPG = new Button(curActivity);
                            btnPG.setLayoutParams(layoutParams);
                            btnPG.setTag(i);
                            btnPG.setText(String.valueOf(i));
                            btnPG.setHint("Page " + i);
                            btnPG.setOnClickListener(view -> {
                                RefreshMethod((int) view.getTag());
                            });
                            vwPager.addView(btnPG);
                        }
                    }

                }else{
                    isFirstPage = true;
                }

                // The current page gets the accent style and no click listener, so pressing it
                // does nothing. For page 3 of 7 the row reads << 2 [3] 4 >>. For page 1 of 5 it
                // reads [1] 2 >>. For page 5 of 5 it reads << 4 [5].
                if (isFirstPage) {
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }else{
                    if (PAGE_NUM == STKDB.TOTAL_PAGES){
                        Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(PAGE_NUM);
                        btnPG.setText(String.valueOf(PAGE_NUM));
                        btnPG.setHint("Page " + PAGE_NUM);
                        vwPager.addView(btnPG);
                    }else {
                        Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(PAGE_NUM);
                        btnPG.setText(String.valueOf(PAGE_NUM));
                        btnPG.setHint("Page " + PAGE_NUM);
                        vwPager.addView(btnPG);
                    }
                }

                // Skips pages past TOTAL_PAGES, so the last page shows no next-page button.
                for (int t = PAGE_NUM+1; t < navLen; t++) {
                    if (t <= STKDB.TOTAL_PAGES) {
                        Button btnPG = new Button(curActivity);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(t);
                        btnPG.setText(String.valueOf(t));
                        btnPG.setHint("Page " + t);
                        btnPG.setOnClickListener(view -> {
                            RefreshMethod((int) view.getTag());
                        });

                        vwPager.addView(btnPG);
                    }
                }

                // The ">>" tag is set from TOTAL_PAGES at draw time. A click reloads whatever that
                // count was then.
                if (PAGE_NUM < STKDB.TOTAL_PAGES) {
                    Button btnPG1 = new Button(curActivity);
                    btnPG1.setLayoutParams(layoutParams);
                    btnPG1.setTag(STKDB.TOTAL_PAGES);
                    btnPG1.setText(">>");
                    btnPG1.setHint("Last Page");
                    btnPG1.setOnClickListener(view -> {
                        RefreshMethod((int) view.getTag());
                    });
                    vwPager.addView(btnPG1);
                }

             }

    }

    /**
     * Same layout and rules as ShowPaginationCPR, for the variant price list. Keep any change to
     * the page window in step across all three methods.
     */
    private void ShowPaginationVAR(int PAGE_NUM, List<PROMO_VARIANT_PRICE> lst) {

        if (STKDB.TOTAL_PAGES > 0 ) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));
        }else{
            txtFooter.setText(Utils.fromHtml("Records <b>" + lst.size() + "</b>"));
        }

        vwPager.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(5,5,5,5);

        if (STKDB.TOTAL_PAGES > 0  && STKDB.TOTAL_PAGES != 1 && PAGE_NUM <= STKDB.TOTAL_PAGES) {

            int navLen = PAGE_NUM + 2;
            boolean isFirstPage = false;

            if (PAGE_NUM > 1) {
                Button btnPG1 = new Button(curActivity);
                btnPG1.setLayoutParams(layoutParams);
                btnPG1.setTag(1);
                btnPG1.setText("<<");
                btnPG1.setHint("First Page");
                btnPG1.setOnClickListener(view -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnPG1);

                for (int i = PAGE_NUM - 1; i < PAGE_NUM; i++) {
                    if (i > 0) {
                        Button btnPG = new Button(curActivity);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(i);
                        btnPG.setText(String.valueOf(i));
                        btnPG.setHint("Page " + i);
                        btnPG.setOnClickListener(view -> {
                            RefreshMethod((int) view.getTag());
                        });
                        vwPager.addView(btnPG);
                    }
                }

            }else{
                isFirstPage = true;
            }

            if (isFirstPage) {
                Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnPG.setLayoutParams(layoutParams);
                btnPG.setTag(PAGE_NUM);
                btnPG.setText(String.valueOf(PAGE_NUM));
                btnPG.setHint("Page " + PAGE_NUM);
                vwPager.addView(btnPG);
            }else{
                if (PAGE_NUM == STKDB.TOTAL_PAGES){
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }else {
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }
            }

            for (int t = PAGE_NUM+1; t < navLen; t++) {
                if (t <= STKDB.TOTAL_PAGES) {
                    Button btnPG = new Button(curActivity);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(t);
                    btnPG.setText(String.valueOf(t));
                    btnPG.setHint("Page " + t);
                    btnPG.setOnClickListener(view -> {
                        RefreshMethod((int) view.getTag());
                    });

                    vwPager.addView(btnPG);
                }
            }

            if (PAGE_NUM < STKDB.TOTAL_PAGES) {
                Button btnPG1 = new Button(curActivity);
                btnPG1.setLayoutParams(layoutParams);
                btnPG1.setTag(STKDB.TOTAL_PAGES);
                btnPG1.setText(">>");
                btnPG1.setHint("Last Page");
                btnPG1.setOnClickListener(view -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnPG1);
            }

        }

    }

    /**
     * Same layout and rules as ShowPaginationCPR, for the combo price list. The tags hold int page
     * numbers, and the click listeners cast them back to int.
     */
    private void ShowPaginationCOMBO(int PAGE_NUM, List<PROMO_COMBO_PRICE> lst) {

        if (STKDB.TOTAL_PAGES > 0 ) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));
        }else{
            txtFooter.setText(Utils.fromHtml("Records <b>" + lst.size() + "</b>"));
        }

        vwPager.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(5,5,5,5);

        if (STKDB.TOTAL_PAGES > 0  && STKDB.TOTAL_PAGES != 1 && PAGE_NUM <= STKDB.TOTAL_PAGES) {

            int navLen = PAGE_NUM + 2;
            boolean isFirstPage = false;

            if (PAGE_NUM > 1) {
                Button btnPG1 = new Button(curActivity);
                btnPG1.setLayoutParams(layoutParams);
                btnPG1.setTag(1);
                btnPG1.setText("<<");
                btnPG1.setHint("First Page");
                btnPG1.setOnClickListener(view -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnPG1);

                for (int i = PAGE_NUM - 1; i < PAGE_NUM; i++) {
                    if (i > 0) {
                        Button btnPG = new Button(curActivity);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(i);
                        btnPG.setText(String.valueOf(i));
                        btnPG.setHint("Page " + i);
                        btnPG.setOnClickListener(view -> {
                            RefreshMethod((int) view.getTag());
                        });
                        vwPager.addView(btnPG);
                    }
                }

            }else{
                isFirstPage = true;
            }

            if (isFirstPage) {
                Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnPG.setLayoutParams(layoutParams);
                btnPG.setTag(PAGE_NUM);
                btnPG.setText(String.valueOf(PAGE_NUM));
                btnPG.setHint("Page " + PAGE_NUM);
                vwPager.addView(btnPG);
            }else{
                if (PAGE_NUM == STKDB.TOTAL_PAGES){
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }else {
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }
            }

            for (int t = PAGE_NUM+1; t < navLen; t++) {
                if (t <= STKDB.TOTAL_PAGES) {
                    Button btnPG = new Button(curActivity);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(t);
                    btnPG.setText(String.valueOf(t));
                    btnPG.setHint("Page " + t);
                    btnPG.setOnClickListener(view -> {
                        RefreshMethod((int) view.getTag());
                    });

                    vwPager.addView(btnPG);
                }
            }

            if (PAGE_NUM < STKDB.TOTAL_PAGES) {
                Button btnPG1 = new Button(curActivity);
                btnPG1.setLayoutParams(layoutParams);
                btnPG1.setTag(STKDB.TOTAL_PAGES);
                btnPG1.setText(">>");
                btnPG1.setHint("Last Page");
                btnPG1.setOnClickListener(view -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnPG1);
            }

        }

    }
}
