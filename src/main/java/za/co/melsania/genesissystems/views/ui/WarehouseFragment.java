/*
 * Shows a paged, searchable list of warehouse records from the local database, and lets the user
 * pull warehouse rows from a remote SQL server into that database or export records to CSV.
 * onCreateView reads the SELECT_BRANCH flag and sets up the dialog helper and the database
 * instance. It then reloads parameters on a background executor, if needed, before posting control
 * setup back to the main thread, where loadMain_Controls ends by loading page 1. Every list load
 * goes through RefreshMethod, which stores the page in last_page, runs the search on a single
 * background thread and rebuilds the adapter and pager buttons on the main thread. Import and
 * export run on the io scheduler and report back through a SparseArray whose key 0 holds a code
 * ("0" for success) and key 1 a message.
 */
package za.co.melsania.genesissystems.views.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerWHAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * curActivity, myDB, bgExecutor, mainHandler and loadHeader_Controls are not declared here, so
 * they come from CoreFragment, and onCreateView assigns the first two before anything else uses
 * them.
 */
public class WarehouseFragment extends CoreFragment {

    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    /**
     * Replaced by a new instance on every successful load in RefreshMethod, so it always reflects
     * the most recent page.
     */
    RecyclerWHAdapter objAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shown in place of the list by ShowRecords when a load returns no rows or fails while
     * binding.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    private LinearLayout vwPager;
    TextView txtFooter;
    /**
     * Set in onCreateView from the saved state bundle when one exists, otherwise from the host
     * activity's intent extras; it stays false when neither holds the key.
     */
    boolean SELECT_BRANCH = false;

    public WarehouseFragment() {

    }


    //MAIN CONTROLS
    void loadMain_Controls(View view) {
        // Every view lookup and listener is inside this try, so a missing view id fails with a
        // NullPointerException and ends in the catch below, which shows both an error dialog and a
        // toast.
        try {
            ImageButton btnMenu = (ImageButton) view.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(view1 -> PageOptions());

            edtWords = (TextInputEditText) view.findViewById(R.id.edtWords);
            listDoc = (RecyclerView) view.findViewById(R.id.lstEvents);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            vwPager = (LinearLayout) view.findViewById(R.id.pagePager);
            txtFooter = (TextView) view.findViewById(R.id.txtFooter);
            //initLists
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // RefreshMethod shows its own status view, so the pull spinner is stopped at once to
            // avoid two progress indicators.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                // Reloads last_page rather than page 1, so a pull-to-refresh keeps the user on the
                // page and search text they were viewing.
                RefreshMethod(last_page);
            });
            // Only the key-down event of Enter, numpad Enter or Search starts a search. Returning
            // true consumes that key, while every other key returns false so normal typing still
            // reaches the field.
            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // If the event is a key-down event on an "enter" or "search" key
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // Perform action on key press
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    // A new search always restarts at page 1, because the previous page number may
                    // be past the end of the new result set.
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // query is a fragment field, so text from an earlier search is put back into the field
            // when the view is rebuilt on the same fragment instance.
            edtWords.setText(query);
            edtWords.setOnClickListener(v -> {
                try {
                    // Tapping the field opens the full keyboard helper, whose callback returns key
                    // 0 as a code, key 1 as a message and key 2 as the entered text.
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> sValue) {
                            String errCode = Utils.Number_Map_String(sValue, 0);
                            String errMessage = Utils.Number_Map_String(sValue, 1);
                            String errText = Utils.Number_Map_String(sValue, 2);
                            // Only code "0" is treated as accepted input: the text goes into both
                            // the field and query, and page 1 is reloaded. Any other code shows
                            // the message as an error.
                            if (errCode.equalsIgnoreCase("0")) {
                                edtWords.setText(errText);
                                query = errText;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(errMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(throwable.getMessage());
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            });
            //refresh
            edtWords.requestFocus();
            // The first load of the screen; it uses whatever query was restored into the field
            // above.
            RefreshMethod(1);
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
            // fillInStackTrace only resets the exception's recorded stack; nothing is logged here,
            // and the user sees the dialog and toast instead.
            ex.fillInStackTrace();
            Toast.makeText(getContext(), "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run before loadMain_Controls, because that method's first RefreshMethod call can reach
     * ShowRecords, which dereferences EmptyView and MessageEmpty.
     */
    void loadEmpty_Controls(View view) {
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = (TextView) view.findViewById(R.id.txtEmpty);
    }


    /**
     * Current search text shared by the key listener, the keyboard callback and RefreshMethod. An
     * empty string is passed straight to searchSysWH.
     */
    String query = "";
    /**
     * Last page requested through RefreshMethod, reused by swipe-to-refresh.
     */
    int last_page = 1;
    /**
     * Subscription of the search in flight, disposed by the next RefreshMethod call so that a
     * stale result is never delivered.
     */
    private Disposable searchDisposable;
    /**
     * Rows per page passed to searchSysWH.
     */
    final int page_max = 10;
    /**
     * Builds the menu from the dlg_profile_tasks layout. Only btn2 (Import) is made visible, so
     * btn1 and btn3 keep their listeners but cannot be tapped while GONE, and btn4 gets no
     * listener at all.
     */
    protected void PageOptions() {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);
            Button btn4 = dialog.findViewById(R.id.btn4);
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New Warehouse"));
            btn2.setText(Utils.fromHtml("Import Warehouse"));
            btn3.setText(Utils.fromHtml("Export To CSV"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn1.setOnClickListener(v -> {
                // The menu is dismissed before each action so it does not stay open over the
                // status view or dialogs that the action opens.
                dialog.dismiss();
                EditItem(null);
            });
            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                actImportRecord();
            });
            btn3.setOnClickListener(v -> {
                dialog.dismiss();
                actExportCSVRecord();
            });
            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Copies warehouse rows for the profile's company and branch from the server into the local
     * database, 1000 rows per request, then shows a combined success or error report and reloads
     * page 1.
     */
    void actImportRecord() {
        try {
            // The status view is shown on the main thread before the work is handed to the io
            // scheduler.
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                        SparseArray<String> resultMap = new SparseArray<String>();
                        try {
                            // Without a current profile the server is never contacted; code E-0006
                            // with a registration message is returned at once.
                            if (GENESIS.CurrentProfile == null) {
                                resultMap.put(0, "E-0006");
                                resultMap.put(1, "This app is not registered.");
                                return resultMap;
                            }
                            // The previous API_LICENSE_SKIP value is kept so it can be put back
                            // once all pages have been processed.
                            String oldSkip = GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP = "Y";
                            //Variables
                            String LocalProfileCO = GENESIS.CurrentProfile.CO.toUpperCase();
                            String LocalProfileBRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            String sCondition = "";



                            List<SYSWH> lstReconcile = new ArrayList<>();
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sbSuccess = new StringBuilder();
                            // The filter is added only when both company and branch are non-empty;
                            // if either is empty, every row in SYSWH is counted and fetched.
                            if (!LocalProfileCO.isEmpty() && !LocalProfileBRANCH.isEmpty()) {
                                sCondition = " WHERE [CO]=" + Utils.QuotedStr(LocalProfileCO) + " AND [BRANCH]=" + Utils.QuotedStr(LocalProfileBRANCH) + " ";
                            }

                            // Counts the rows first so the number of 1000-row pages is known
                            // before fetching. WITH(NOLOCK) is the SQL Server hint that reads
                            // without taking shared locks.
                            String sQuery = "SELECT COUNT([RecID]) AS 'TOT'   " +
                                    "FROM [SYSWH] WITH(NOLOCK)" + sCondition;
                            JsonObject jsonRes = GENESIS.connection.GetSQLResultJson(sQuery, "T", "");
                            int iCount = 0;
                            if (jsonRes != null) {
                                String sCode = ObjectJsonUtils.JSON_String(jsonRes, "CODE");
                                if (sCode.equalsIgnoreCase("0")) {
                                    if (jsonRes.get("RESULT") instanceof JsonArray) {
                                        JsonArray jsonArray = jsonRes.getAsJsonArray("RESULT");
                                        // The count query returns one row, so iCount ends as its
                                        // TOT value. A null response, a non-"0" CODE or a missing
                                        // RESULT leaves iCount at 0, so no page is fetched and the
                                        // run ends with the "nothing Found" message.
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                            if (jsonObject != null) {
                                                iCount =  ObjectJsonUtils.JSON_Int(jsonObject, "TOT");
                                            }
                                        }
                                    }
                                }
                            }
                            // Dividing by 1000.00 keeps the fraction so ceil rounds partial pages
                            // up: 2345 rows gives 2.345, which becomes 3 pages; exactly 1000 gives
                            // 1 page; 0 gives 0 pages.
                            double TOTAL_PAGES = (iCount / 1000.00);
                            int totalNoOfPages = (int) Math.ceil(TOTAL_PAGES);
                            for (int i = 1; i <= totalNoOfPages; i++) {
                                //Show Progress
                                int finalI = i;
                                // Updates the status text from the io thread with the page being
                                // fetched, for example "Warehouse[2/3]".
                                curActivity.dlg.StatusView(true, "Importing <strong>Warehouse[" + finalI + "/" + totalNoOfPages + "]</strong>...");
                                // The server evaluates the offset, so page 3 skips (3-1)*1000 =
                                // 2000 rows and takes the next 1000. SQL Server requires ORDER BY
                                // with OFFSET/FETCH, and ordering by RECID keeps page boundaries
                                // stable between requests.
                                sQuery = "SELECT [CO],[BRANCH],[WH],[WHNAME] " +
                                        "  FROM [SYSWH] WITH(NOLOCK)" + sCondition +
                                        " ORDER BY [RECID] " +
                                        " OFFSET (" + i + "-1)*1000 ROWS FETCH NEXT 1000 ROWS ONLY;";
                                jsonRes = GENESIS.connection.GetSQLResultJson(sQuery, "T", "");
                                if (jsonRes != null) {
                                    String sCode = ObjectJsonUtils.JSON_String(jsonRes, "CODE");
                                    if (sCode.equalsIgnoreCase("0")) {
                                        if (jsonRes.get("RESULT") instanceof JsonArray) {
                                            JsonArray jsonArray = jsonRes.getAsJsonArray("RESULT");
                                            for (int x = 0; x < jsonArray.size(); x++) {
                                                JsonObject jsonObject = jsonArray.get(x).getAsJsonObject();
                                                if (jsonObject != null) {
                                                    // Rows whose converted WH is empty are skipped
                                                    // without being saved or reported.
                                                    SYSWH objReconcile = JSONObjectConvert.JSON2WH(jsonObject);
                                                    if (!objReconcile.WH.isEmpty()) {
                                                        // A row without a company takes both the profile's
                                                        // company and branch, so its own Branch value is
                                                        // overwritten in that case.
                                                        if (objReconcile.CO.isEmpty()) {
                                                            objReconcile.CO = LocalProfileCO;
                                                            objReconcile.Branch = LocalProfileBRANCH;
                                                        }
                                                        // updateSysWH returning false adds an HTML line
                                                        // naming the warehouse, which later turns the whole
                                                        // import into an error result.
                                                        boolean saveStatus = myDB.updateSysWH(objReconcile);
                                                        if (!saveStatus) {
                                                            sb.append("Failed Local Save <strong>").append(objReconcile.WHNAME).append("(").append(objReconcile.WH).append(")").append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            // Counts every row returned for the page, including
                                            // rows skipped for an empty WH and rows whose local
                                            // save failed.
                                            sbSuccess.append("Warehouses <strong>").append(jsonArray.size()).append("</strong> Imported!<br/>");
                                        }
                                    } else {
                                        // A page with a non-"0" CODE adds the server's MESSAGE to
                                        // the error text; a null response for a page adds nothing.
                                        sb.append(ObjectJsonUtils.JSON_String(jsonRes, "MESSAGE"));
                                    }
                                }
                            }
                            GENESIS.API_LICENSE_SKIP = oldSkip;
                            // Any error text makes the overall code "X" and discards the success
                            // lines, even when other pages were saved.
                            if (!sb.toString().isEmpty()) {
                                resultMap.put(0, "X");
                                resultMap.put(1, sb.toString());
                                return resultMap;
                            }
                            resultMap.put(0, "0");
                            // Reached with no success text when no page returned a RESULT array,
                            // for example when the count was 0.
                            if (sbSuccess.toString().isEmpty()) {
                                resultMap.put(1, "Done, nothing Found To Imported");
                            } else {
                                resultMap.put(1, sbSuccess.toString());
                            }
                            return resultMap;
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        resultMap.put(0, "E-0006");
                        resultMap.put(1, ex.getMessage());
                        resultMap.put(2, "");
                        return resultMap;
                    }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(SparseArray<String> values) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String errCode = Utils.Number_Map_String(values, 0);
                                String errMessage = Utils.Number_Map_String(values, 1);
                                // An empty code is reported the same way as a failure code, using
                                // the message from key 1.
                                if (errCode.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(errMessage);
                                } else if (errCode.equalsIgnoreCase("0")) {
                                    // Closing the success dialog, or an error while showing it,
                                    // reloads page 1 so the imported rows appear.
                                    curActivity.dlg.SuccessDialog(errMessage, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            RefreshMethod(1);
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            RefreshMethod(1);
                                        }
                                    });
                                } else {
                                    curActivity.dlg.ErrorDialog(errMessage);
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }  catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }
    ////////////////Import Batch END

    // Request storage permission needed for the CSV export
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Only the write permission is checked, although both read and write are requested below.
     */
    private boolean hasFilePermission() {
        return (ContextCompat.checkSelfPermission(curActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
    void actExportCSVRecord() {
        try {
            String[] requiredPermissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            // Without permission, both storage permissions are requested and the method returns
            // without exporting. The request result is delivered to the activity.
            if (!hasFilePermission()) {
                Toast.makeText(curActivity, "Storage permission is required to continue.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(curActivity, requiredPermissions, REQUEST_STORAGE_PERMISSION);
                return;
            }

            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                SparseArray<String> resultMap = new SparseArray<String>();
                try {
                    // The database call's SparseArray is passed through unchanged. A null
                    // CurrentProfile throws here, and the catch turns that into code E-0006.
                    return myDB.exportSysBranchToCSV(GENESIS.CurrentProfile.CO, "", 1000);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    resultMap.put(0, "E-0006");
                    resultMap.put(1, ex.getMessage());
                    resultMap.put(2, "");
                    return resultMap;
                }
            }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SparseArray<String> values) {
                        try {
                            curActivity.dlg.StatusView(false, "");
                            String errCode = Utils.Number_Map_String(values, 0);
                            String errMessage = Utils.Number_Map_String(values, 1);
                            if (errCode.isEmpty()) {
                                curActivity.dlg.ErrorDialog(errMessage);
                            } else if (errCode.equalsIgnoreCase("0")) {
                                // On success, closing the dialog, or an error while showing it,
                                // opens the exports folder so the new CSV can be found.
                                curActivity.dlg.SuccessDialog(errMessage, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                    }
                                });
                            } else {
                                curActivity.dlg.ErrorDialog(errMessage);
                            }
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });


        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }



    //LISTINGS
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No warehouse found."));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads TOTAL_PAGES and PAGE_NUM from myDB, and RefreshMethod calls it only after searchSysWH
     * has run. For page 3 of 5 it draws "<<", "2", a highlighted "3", "4" and ">>"; for page 1 of
     * 3 it draws "1", "2" and ">>".
     */
    private void ShowPagination(int page, List<SYSWH> lstSelected) {
        if (myDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));
            //Pagination
            vwPager.removeAllViews();
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.setMargins(5, 5, 5, 5);
            // With exactly one page the footer shows "1/1" and the pager is left empty, since it
            // was already cleared above.
            if ((myDB.TOTAL_PAGES > 0) && (myDB.TOTAL_PAGES != 1)) {
                // A page number beyond TOTAL_PAGES draws no buttons, though the footer is still
                // set.
                if (page <= myDB.TOTAL_PAGES) {
                    boolean prevPaged = false;
                    int loopMax = 2;
                    // The "<<" button carries tag 1, and its click handler reads the page back
                    // from the view's tag rather than capturing a loop variable.
                    if (page > 1) {
                        prevPaged = true;
                        //First Page
                        Button btnPage1 = new Button(curActivity);
                        btnPage1.setLayoutParams(lps);
                        btnPage1.setTag(1);
                        btnPage1.setText("<<");
                        btnPage1.setHint("First Page");
                        btnPage1.setOnClickListener(view -> RefreshMethod((Integer) view.getTag()));
                        vwPager.addView(btnPage1);
                        // This range holds only page-1, and since page is above 1 here, the guard
                        // always passes; one "previous" button is added.
                        for (int i = (page - 1); i < page; i++) {
                            if (i > 0) { //not page 0 and less
                                //Before Current page, but above 0 && greater than 0
                                Button btnPage = new Button(curActivity);
                                btnPage.setLayoutParams(lps);
                                btnPage.setTag(i);
                                btnPage.setText(String.valueOf(i));
                                btnPage.setHint("Page " + i);
                                btnPage.setOnClickListener(view -> RefreshMethod((Integer) view.getTag()));
                                vwPager.addView(btnPage);
                            }
                        }
                    }
                    // The current page button is styled with buttonAccent through a
                    // ContextThemeWrapper and has no click listener, so tapping it does nothing.
                    int styleAttr = R.style.buttonAccent;
                    if (prevPaged) {
                        Button btnPage = new Button(new ContextThemeWrapper(curActivity, styleAttr), null, styleAttr);
                        btnPage.setLayoutParams(lps);
                        btnPage.setTag(page);
                        btnPage.setText(String.valueOf(page));
                        btnPage.setHint("Page " + page);
                        vwPager.addView(btnPage);
                    } else {
                        if (page == myDB.TOTAL_PAGES) {
                            Button btnPage = new Button(new ContextThemeWrapper(curActivity, styleAttr), null, styleAttr);
                            btnPage.setLayoutParams(lps);
                            btnPage.setTag(page);
                            btnPage.setText(String.valueOf(page));
                            btnPage.setHint("Page " + page);
                            vwPager.addView(btnPage);
                        } else {
                            Button btnPage = new Button(new ContextThemeWrapper(curActivity, styleAttr), null, styleAttr);
                            btnPage.setLayoutParams(lps);
                            btnPage.setTag(page);
                            btnPage.setText(String.valueOf(page));
                            btnPage.setHint("Page " + page);
                            vwPager.addView(btnPage);
                        }
                    }
                    //Show Next Page
                    for (int i = (page + 1); i < (page + loopMax); i++) {
                        if (i <= myDB.TOTAL_PAGES) {
                            Button btnPage = new Button(curActivity);
                            btnPage.setLayoutParams(lps);
                            btnPage.setTag(i);
                            btnPage.setText(String.valueOf(i));
                            btnPage.setHint("Page " + i);
                            btnPage.setOnClickListener(view -> RefreshMethod((Integer) view.getTag()));
                            vwPager.addView(btnPage);
                        }
                    }
                    ///Last Page
                    if (page < myDB.TOTAL_PAGES) {
                        Button btnPage = new Button(curActivity);
                        btnPage.setLayoutParams(lps);
                        btnPage.setTag(myDB.TOTAL_PAGES);
                        btnPage.setText(">>");
                        btnPage.setHint("Last Page");
                        btnPage.setOnClickListener(view -> RefreshMethod((Integer) view.getTag()));
                        vwPager.addView(btnPage);
                    }
                }
            }
        } else {
            // TOTAL_PAGES of 0 or less means no paging information is available, so the footer
            // shows the row count of the returned list and no pager buttons.
            int iCount = lstSelected.size();
            txtFooter.setText(Utils.fromHtml("Records <b>" + iCount + "</b>"));
            vwPager.removeAllViews();
        }
    }



    //REFRESH
    private void RefreshMethod(int numPage) {
        last_page = numPage;
        // Disposing the earlier subscription stops its onNext from firing, so a slower previous
        // search cannot overwrite this one's results.
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading records...");
        Observable.fromCallable(() -> {
                    List<SYSWH> lstSelected = new ArrayList<>();
                    try {
                        // A null CurrentProfile throws here and is rethrown, so it reaches onError
                        // rather than showing an empty list.
                        lstSelected = myDB.searchSysWH(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, query, numPage, page_max);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        throw ex;
                    }
                    return lstSelected;
                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SYSWH>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that the next RefreshMethod call can cancel this search.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<SYSWH> lstSelected) {
                        // The status view is hidden before binding, and the catch below still
                        // hides the list if binding fails.
                        curActivity.dlg.StatusView(false, "");
                        try {
                            ShowPagination(numPage, lstSelected);
                            //Adapter
                            objAdapter = new RecyclerWHAdapter(true, lstSelected);
                            listDoc.setAdapter(objAdapter);
                            //////////Click
                            objAdapter.setOnClickListener(new RecyclerWHAdapter.ClickListener() {
                                @Override
                                public void onEditClick(View view, int position) {
                                    // Only edit clicks are handled; reset, delete, item and long
                                    // clicks have empty handlers and do nothing.
                                    SYSWH item = lstSelected.get(position);
                                    if (item != null) {
                                        try {
                                            EditItem(item);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(ex.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onResetClick(View view, int position) {

                                }

                                @Override
                                public void onDeleteClick(View view, int position) {

                                }

                                @Override
                                public void onItemClick(View view, int position) {

                                }

                                @Override
                                public void onItemLongClick(View view, int position) {

                                }
                            });
                            // The list is shown only when the page returned at least one row;
                            // otherwise the "No warehouse found." view is shown.
                            ShowRecords(!lstSelected.isEmpty());
                        } catch (Exception ex) {
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    void EditItem(SYSWH objSelected) {

    }


    ////////////////////////
    final protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = result.getData();
                        if (resultData != null) {
                            Bundle bundle = resultData.getExtras();
                            String str_Text = "";
                            String sStatus = "";
                            String sMessage = "";
                            if (bundle != null) {
                                if(bundle.containsKey("Text")){
                                    str_Text = bundle.getString("Text");
                                }
                                if(bundle.containsKey("Status")){
                                    sStatus = bundle.getString("Status");
                                }
                                if(bundle.containsKey("Message")){
                                    sMessage = bundle.getString("Message");
                                }
                                // When both are present, MSG overrides Message because it is read
                                // last.
                                if(bundle.containsKey("MSG")){
                                    sMessage = bundle.getString("MSG");
                                }
                            }

                            // Status "0" shows a success dialog and "1" an error dialog, in each
                            // case only if the message is non-empty. An empty or unknown status
                            // matches no case and is ignored.
                            switch (Objects.requireNonNull(sStatus).trim()) {
                                case "0":
                                    if (!Objects.requireNonNull(sMessage).isEmpty()) {
                                        curActivity.dlg.SuccessDialog(sMessage);
                                    }
                                    break;
                                case "1":
                                    if (!Objects.requireNonNull(sMessage).isEmpty()) {
                                        curActivity.dlg.ErrorDialog(sMessage);
                                    }
                                    break;
                                // "XX" is passed on to this activity's own caller with RESULT_OK
                                // and an empty message, and the activity is finished, so the close
                                // chains back through the screens.
                                case "XX":
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "XX");
                                    intent.putExtra("Message", "");
                                    curActivity.setResult(Activity.RESULT_OK, intent);
                                    curActivity.finish();
                                    break;
                            }

                        }
                    }
                }
            });

    /**
     * Inflates the layout and returns it at once; the controls are wired later on the main thread,
     * after the background parameter check.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warehouse, container, false);
        // The cast throws ClassCastException if the host is not a MyAppActivity. A null activity
        // skips all setup and only shows a toast.
        curActivity = (MyAppActivity)getActivity();
        if (curActivity != null) {
            // Detect whether the flag comes from Intent extras, or saved state bundle
            if (savedInstanceState != null) {
                if(savedInstanceState.containsKey("SELECT_BRANCH")){
                    SELECT_BRANCH = savedInstanceState.getBoolean("SELECT_BRANCH");
                }
            } else {
                Bundle bundle = getActivity().getIntent().getExtras();
                if (bundle != null) {
                    if(bundle.containsKey("SELECT_BRANCH")) {
                        SELECT_BRANCH = bundle.getBoolean("SELECT_BRANCH");
                    }
                }
            }
            curActivity.setTitle("Warehouses");
            // Every dialog and status call in this class goes through this helper, so it must
            // exist before any control setup or loading runs.
            curActivity.dlg = new DialogUtils(curActivity);
            myDB = hubDB.getInstance(curActivity);
            // Reload parameters in the background, then build the controls on the main thread
            bgExecutor.execute(() -> {
                if (GENESIS.NeedsParamRestart()) {
                    GENESIS.ReLoadLocalParameters(myDB, null);
                }
                mainHandler.post(() -> {
                    // The fragment may have been detached while the background work ran, so views
                    // are wired only if it is still added to an activity.
                    if (isAdded() && getActivity() != null) {
                        // loadEmpty_Controls is called before loadMain_Controls, because the
                        // latter starts the first load, which may call ShowRecords.
                        loadHeader_Controls(view);
                        loadEmpty_Controls(view);
                        loadMain_Controls(view);
                    }
                });
            });
        } else {
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }
        return view;
    }


    @Override
    public void onDestroy() {
        // Closing failures are swallowed here so that destroying the fragment never throws.
        super.onDestroy();
        try {
            myDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }
}
