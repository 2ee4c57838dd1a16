package za.co.melsania.standalonetill.views.ui;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Lists stock records in a grid with keyword and spinner filters, a page bar, and menus for
 * creating, importing and exporting stock.
 */
public class StockListFragment extends CoreFragment {

    private GridView listDoc;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private TextInputEditText edtWords;
    private Spinner spDEPT, spBrand, spCat0, spWH;

    TextView txtFooter;
    private LinearLayout vwPager;

    private View EmptyView;
    private TextView MessageEmpty;

    ThirdPartyUtil thirdPartyUtil;

    /**
     * These start as null. ShowRecords calls isEmpty on query, WH, PRICECODE and every DEF_ value,
     * so all of them must be assigned before it runs.
     */
    String query, DEF_WH, DEF_DEPT,  DEF_BRAND, DEF_CAT0, PRICECODE, WH;
    /**
     * The page reloaded after an export succeeds; it starts at 1.
     */
    int last_page = 1;
    TemplateStore mTEMPLATE;

    /**
     * Any running scan is stopped before a new one starts and again once a result arrives. The
     * callback posts back to the UI thread before touching query.
     */
    void OpenScanner() {
        curActivity.runOnUiThread(() -> {
            // Catches Throwable, so Errors from starting the scanner are also shown in a dialog
            // instead of propagating.
            try {
                thirdPartyUtil.stopScanning();
                thirdPartyUtil.scanCode(result -> curActivity.runOnUiThread(() -> {
                    thirdPartyUtil.stopScanning();
                    // A null result or an empty code leaves the query untouched and skips the
                    // reload. A code replaces the keyword search and reloads from page 1.
                    if (result != null) {
                        if (result.code() != null && !result.code().isEmpty()) {
                            query = result.code();
                            RefreshMethod(1, false);
                        }
                    }
                }));
            } catch (Throwable e) {
                e.fillInStackTrace();
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });
    }

    /**
     * Rebuilds the empty-state message from the active filters on every call, then shows either
     * the grid or the empty view.
     */
    private void ShowRecords(boolean show){
        StringBuilder sb = new StringBuilder("<b>No Stock Found</b>");
        if(!query.isEmpty()) {
            sb.append("keyword: <b>").append(query).append("</b><br>");
        }
        // When both warehouses are set they are shown once if they match ignoring case, otherwise
        // joined, so DEF_WH "A" and WH "B" give "Warehouse(s): A/B". When only one is set, just
        // that one is listed.
        if(!WH.isEmpty() && !DEF_WH.isEmpty()) {
            if (WH.equalsIgnoreCase(DEF_WH)) {
                sb.append("Warehouse: <b>").append(DEF_WH).append("</b><br>");
            } else {
                sb.append("Warehouse(s): <b>").append(DEF_WH).append("/").append(WH).append("</b><br>");
            }
        } else {
            if (!DEF_WH.isEmpty()) {
                sb.append("Warehouse: <b>").append(DEF_WH).append("</b><br>");
            }
            if (!WH.isEmpty()){
                sb.append("Warehouse: <b>").append(WH).append("</b><br>");
            }
        }
        if(!PRICECODE.isEmpty()) {
            sb.append("Pricecode: <b>").append(PRICECODE).append("</b><br>");
        }
        if(!DEF_DEPT.isEmpty()) {
            sb.append("Department: <b>").append(DEF_DEPT).append("</b><br>");
        }
        if(!DEF_CAT0.isEmpty()) {
            sb.append("Category: <b>").append(DEF_CAT0).append("</b><br>");
        }
        if(!DEF_BRAND.isEmpty()) {
            sb.append("Brand: <b>").append(DEF_BRAND).append("</b><br>");
        }
        MessageEmpty.setText(Utils.fromHtml(sb.toString()));

        if(show){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void ShowPagination(int page, List<STKMaster> data){
        // With no page count the footer falls back to the size of data, which is read only in that
        // case.
        if(STKDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));

            vwPager.removeAllViews();

            // page buttons after the current one run up to (but excluding) page + 2
            int endT = page + 2;

            // One LayoutParams instance is shared by all pager buttons; the margins are in pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 5, 5, 5);

            // Buttons are drawn only when there is more than one page and the current page is
            // within range. Otherwise the pager stays empty after the clear above. For page 4 of
            // 10 the row reads << 3 [4] 5 >>. For page 1 of 10 it reads [1] 2 >>, and for page 10
            // of 10 it reads << 9 [10].
            if (STKDB.TOTAL_PAGES > 0 && (STKDB.TOTAL_PAGES != 1 && page <= STKDB.TOTAL_PAGES)) {
                boolean first = true;
                if (page > 1) {
                    int p = page - 1;

                    Button btnPage = new Button(curActivity);
                    btnPage.setLayoutParams(lp);
                    btnPage.setTag(1);
                    btnPage.setText("<<");
                    btnPage.setHint("First Page");
                    // Every pager listener reads its target page back from the view tag. The tag
                    // must stay an Integer or the cast fails on tap.
                    btnPage.setOnClickListener(v -> {
                        RefreshMethod((Integer) v.getTag(), true);
                    });
                    vwPager.addView(btnPage);

                    for(int i=p; i<page; i++) {
                        if(i > 0) {
                            btnPage = new Button(curActivity);
                            btnPage.setLayoutParams(lp);
                            btnPage.setTag(i);
                            btnPage.setText(String.valueOf(i));
                            btnPage.setHint("Page " + i);
                            btnPage.setOnClickListener(v -> {
                                RefreshMethod((Integer) v.getTag(), true);
                            });
                            vwPager.addView(btnPage);
                        }
                    }
                    first = false;
                }

                Button btn;
                // The current page gets the accent style through a themed context. It has no click
                // listener, so tapping it does nothing. Each of the branches below builds this
                // same button.
                int num_style = za.co.melsania.standalonetill.R.style.buttonAccent;
                if (first) {
                    btn = new Button(new ContextThemeWrapper(curActivity, num_style), null, num_style);
                    btn.setLayoutParams(lp);
                    btn.setTag(page);
                    btn.setText(String.valueOf(page));
                    btn.setHint("Page " + page);
                    vwPager.addView(btn);
                } else {
                    if (page == STKDB.TOTAL_PAGES) {
                        btn = new Button(new ContextThemeWrapper(curActivity, num_style), null, num_style);
                        btn.setLayoutParams(lp);
                        btn.setTag(page);
                        btn.setText(String.valueOf(page));
                        btn.setHint("Page " + page);
                        vwPager.addView(btn);
                    } else {
                        btn = new Button(new ContextThemeWrapper(curActivity, num_style), null, num_style);
                        btn.setLayoutParams(lp);
                        btn.setTag(page);
                        btn.setText(String.valueOf(page));
                        btn.setHint("Page " + page);
                        vwPager.addView(btn);
                    }
                }

                int p = (page + 1);
                for(int i=p; i<endT; i++) {
                    if(i <= STKDB.TOTAL_PAGES) {
                        btn = new Button(curActivity);
                        btn.setLayoutParams(lp);
                        btn.setTag(i);
                        btn.setText(String.valueOf(i));
                        btn.setHint("Page " + i);
                        btn.setOnClickListener(v -> {
                            RefreshMethod((Integer) v.getTag(), true);
                        });
                        vwPager.addView(btn);
                    }
                }

                if(page < STKDB.TOTAL_PAGES){
                    Button btnPage = new Button(curActivity);
                    btnPage.setLayoutParams(lp);
                    btnPage.setTag(STKDB.TOTAL_PAGES);
                    btnPage.setText(">>");
                    btnPage.setHint("Last Page");
                    btnPage.setOnClickListener(v -> {
                        RefreshMethod((Integer) v.getTag(), true);
                    });
                    vwPager.addView(btnPage);
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + data.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Clears the keyword and default filters and resets every spinner to its first entry, then
     * reloads page 1. PRICECODE and WH are kept. Any exception stops the reset without a message.
     */
    protected void ResetSearch(){
        try {
            query = "";
            DEF_WH = "";
            DEF_DEPT = "";
            DEF_CAT0 = "";
            DEF_BRAND = "";

            edtWords.setText("");
            spDEPT.setSelection(0);
            spBrand.setSelection(0);
            spCat0.setSelection(0);
            spWH.setSelection(0);

            RefreshMethod(1, false);
        } catch (Exception e) { e.fillInStackTrace(); }
    }

    /**
     * Builds the stock menu. Each action dismisses the dialog before it runs.
     */
    protected void PageOptions(){
        try {
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dlg_profile_tasks);

            TextView txtTitle = dlg.findViewById(R.id.title);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());

            Button btnNewStock = dlg.findViewById(R.id.btn1);
            Button btnNewLocalStock = dlg.findViewById(R.id.btn2);
            Button btnImportServer = dlg.findViewById(R.id.btn3);
            Button btnExportServer = dlg.findViewById(R.id.btn4);
            Button btnSyncServer = dlg.findViewById(R.id.btn5);

            btnNewStock.setVisibility(View.VISIBLE);
            btnNewLocalStock.setVisibility(View.VISIBLE);
            btnImportServer.setVisibility(View.VISIBLE);
            btnExportServer.setVisibility(View.VISIBLE);
            btnSyncServer.setVisibility(View.VISIBLE);

            // The new-stock entries need flag 37 of the user's stock access to be "Y", compared
            // ignoring case. Import and export stay visible regardless of this flag.
            if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 37).equalsIgnoreCase("Y")) {
                btnNewStock.setVisibility(View.GONE);
                btnNewLocalStock.setVisibility(View.GONE);
            }

            btnNewStock.setText(Utils.fromHtml("New Stock"));
            btnNewLocalStock.setText(Utils.fromHtml("New Local Stock"));
            btnImportServer.setText(Utils.fromHtml("Import Stock"));
            btnExportServer.setText(Utils.fromHtml("Export To CSV"));
            btnSyncServer.setText(Utils.fromHtml("Export To Server"));

            TextView message = dlg.findViewById(R.id.message);
            StringBuilder sb = new StringBuilder();
            sb.append("Template Name : <b>");
            int FILTER = STKDB.Total_STKMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "",
                    new String[0]);
            // The name label already in sb is shown only when a template exists; otherwise the
            // message is hidden.
            if(mTEMPLATE != null) {
                sb.append(mTEMPLATE.Name).append("</b><br/>Template Code : <b>");
                sb.append(mTEMPLATE.Code).append("</b><br/>");
                // A MaxStock of 0 hides the limit and count lines, leaving only the template name
                // and code.
                if(mTEMPLATE.MaxStock != 0) {
                    sb.append("MAX Stocks : <b>");
                    sb.append(mTEMPLATE.MaxStock).append("</b><br/>Total Stocks : <b>");
                    sb.append(FILTER).append("</b><br/>");
                }
                message.setText(Utils.fromHtml(sb.toString()));
                message.setVisibility(View.VISIBLE);
            } else {
                message.setVisibility(View.GONE);
            }

            btnNewStock.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnNewLocalStock.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnImportServer.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnExportServer.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnSyncServer.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            btnNewStock.setOnClickListener(v -> {
                dlg.dismiss();
                if(mTEMPLATE != null){
                    // FILTER was counted when the menu opened, not at tap time. A MaxStock of 0 or
                    // less sets no limit. With MaxStock 50, a count of 50 blocks creation and 49
                    // allows it.
                    if(mTEMPLATE.MaxStock > 0 && mTEMPLATE.MaxStock <= FILTER) {
                        curActivity.dlg.ErrorDialog("Max Stock Reached!");
                        return;
                    }
                }
                PromptBarcode();
            });

            btnNewLocalStock.setOnClickListener(v -> {
                dlg.dismiss();
                if(mTEMPLATE != null){
                    if(mTEMPLATE.MaxStock > 0 && mTEMPLATE.MaxStock <= FILTER) {
                        curActivity.dlg.ErrorDialog("Max Stock Reached!");
                        return;
                    }
                }
                NewStockOptions();
            });

            btnImportServer.setOnClickListener(v -> {
                dlg.dismiss();
                actImportRecord();
            });

            btnExportServer.setOnClickListener(v -> {
                dlg.dismiss();
                actExportCSVRecord();
            });

            btnSyncServer.setOnClickListener(v -> {
                dlg.dismiss();
                DocAllOptions();
            });

            txtTitle.setText(Utils.fromHtml("<b>Menu</b>"));

            dlg.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Offers two exports that queue an update trigger for each listed stock record.
     */
    protected void DocAllOptions(){
        try {
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);

            TextView txtTitle = dlg.findViewById(za.co.melsania.standalonetill.R.id.title);
            ImageButton btnClose = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());

            Button btn1 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            Button btn2 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            Button btn3 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            Button btn4 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("Stock\n(Only)"));
            btn2.setText(Utils.fromHtml("Stock\n(Family)"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);

            btn1.setOnClickListener(v -> {
                try {
                    curActivity.dlg.StatusView(true, "Creating triggers to export...");
                    // Runs on the io scheduler and reports on the main thread. Key 0 of the
                    // response is the code and key 1 the message. "0" reloads last_page, and any
                    // other code is shown as an error.
                    Observable.fromCallable(() -> {
                        SparseArray<String> RESPONSE = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile != null) {
                                HashMap<String, String> host = new HashMap<>();
                                // Users outside the ADM group are limited to their default
                                // warehouse, while ADM passes an empty value. USERGROUP must be
                                // non-null here.
                                String defWH = (!session.USERGROUP.equalsIgnoreCase("ADM") ? session.DEFWH : "");
                                List<STKMaster> data = STKDB.searchSTKMasters(new String[0], false, true,
                                        false, session.CO, session.BRANCH, PRICECODE, defWH,
                                        WH, host, "", new String[0], 0, 0);

                                // One trigger is created per stock row. With no rows the result is
                                // still "Done".
                                for (STKMaster map : data) {
                                    myDB.createAppTrigger(map.CO, map.BRANCH, "STKMST",
                                            "UPDATE", "STKMST", "",
                                            map.STOCKCODE, map.LINKCODE, map.DESCRIPTION1,
                                            "N", "");
                                }

                                RESPONSE.put(0, "0");
                                RESPONSE.put(1, "Done");
                                return RESPONSE;
                            } else {
                                // Without a current profile no triggers are created and E-0006 is
                                // returned.
                                RESPONSE.put(0, "E-0006");
                                RESPONSE.put(1, "Sorry, App is Not Registered!");
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            RESPONSE.put(0, "E-0006");
                            RESPONSE.put(1, UserMessage.friendly(e));
                            RESPONSE.put(2, "");
                        }
                        return RESPONSE;
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    // Held in the composite so this subscription can be disposed
                                    // together with the others.
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(@NonNull SparseArray<String> task) {
                                    try {
                                        curActivity.dlg.StatusView(false, "");
                                        String CODE = Utils.Number_Map_String(task, 0);
                                        String MESSAGE = Utils.Number_Map_String(task, 1);
                                        // An empty code is shown as an error with whatever message
                                        // came back.
                                        if (CODE.isEmpty()) {
                                            curActivity.dlg.ErrorDialog(MESSAGE);
                                        } else {
                                            try {
                                                if (CODE.equalsIgnoreCase("0")) {
                                                    RefreshMethod(last_page, true);
                                                } else {
                                                    curActivity.dlg.ErrorDialog(MESSAGE);
                                                }
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }
                                    } catch (Exception e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            btn2.setOnClickListener(v -> {
                try {
                    curActivity.dlg.StatusView(true, "Creating triggers to export...");
                    // Same flow as the Only export, but it passes true to the search, tags
                    // triggers NEWSTKMST and sets the flag to "Y".
                    Observable.fromCallable(() -> {
                        SparseArray<String> RESPONSE = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile != null) {
                                HashMap<String, String> host = new HashMap<>();
                                String defWH = (!session.USERGROUP.equalsIgnoreCase("ADM") ? session.DEFWH : "");
                                List<STKMaster> data = STKDB.searchSTKMasters(new String[0], false, true,
                                        true, session.CO, session.BRANCH, PRICECODE, defWH,
                                        WH, host, "", new String[0], 0, 0);

                                for (STKMaster map : data) {
                                    myDB.createAppTrigger(map.CO, map.BRANCH, "NEWSTKMST",
                                            "UPDATE", "STKMST", "",
                                            map.STOCKCODE, map.LINKCODE, map.DESCRIPTION1,
                                            "Y", "");
                                }

                                RESPONSE.put(0, "0");
                                RESPONSE.put(1, "Done");
                                return RESPONSE;
                            } else {
                                RESPONSE.put(0, "E-0006");
                                RESPONSE.put(1, "Sorry, App is Not Registered!");
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            RESPONSE.put(0, "E-0006");
                            RESPONSE.put(1, UserMessage.friendly(e));
                            RESPONSE.put(2, "");
                        }
                        return RESPONSE;
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(@NonNull SparseArray<String> task) {
                                    try {
                                        curActivity.dlg.StatusView(false, "");
                                        String CODE = Utils.Number_Map_String(task, 0);
                                        String MESSAGE = Utils.Number_Map_String(task, 1);
                                        if (CODE.isEmpty()) {
                                            curActivity.dlg.ErrorDialog(MESSAGE);
                                        } else {
                                            try {
                                                if (CODE.equalsIgnoreCase("0")) {
                                                    RefreshMethod(last_page, true);
                                                } else {
                                                    curActivity.dlg.ErrorDialog(MESSAGE);
                                                }
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }
                                    } catch (Exception e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            txtTitle.setText(Utils.fromHtml("Export <b>Stock</b>"));

            dlg.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
