/*
 * Lists the company's stock variants from the local stock database ten rows at a time, filtered by
 * a keyword, with numbered pager buttons, and offers a menu action that downloads all variants
 * from the server into that database. onCreateView must set curActivity, its dialog helper and
 * both database handles before loadMain_Controls runs, because that method starts the first page
 * load. Each search, whether from the keyboard, the pager, swipe-to-refresh or the end of an
 * import, goes through RefreshMethod. RefreshMethod stores the page in last_page and cancels the
 * previous search before starting a new one. The keyword lives in query_keyword and the current
 * page in last_page, and every load path reads both.
 */
package za.co.melsania.standalonetill.views.stk;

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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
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
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKVARIANT;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKVARIANTAdapter;

/**
 * Screen state is split between fields that survive a rebuilt view (page, keyword, disposables)
 * and widget handles that loadMain_Controls and loadEmpty_Controls fill in on each onCreateView.
 */
public class VariantsFragment extends CoreFragment {

    /**
     * Rows per screen page, passed to searchSTKVARIANT. The import uses its own page size of 1000
     * for server requests.
     */
    final int page_max = 10;
    /**
     * Page last asked for through RefreshMethod, so swipe-to-refresh reloads that page rather than
     * going back to page 1.
     */
    int last_page = 1;
    /**
     * Current search text; an empty string means no filter. It is written back into the text box
     * when the view is rebuilt, so a search carries over.
     */
    String query_keyword = "";

    private LinearLayout vwPager;
    TextView txtFooter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView MessageEmpty;
    private RecyclerView listDoc;
    private TextInputEditText edtWords;
    private View EmptyView;
    RecyclerSTKVARIANTAdapter objAdapter;

    /**
     * Holds every search and import subscription so onDestroy can cancel any that have not
     * finished.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Only the newest search subscription; RefreshMethod disposes it so an older, slower query
     * cannot overwrite a newer result.
     */
    private Disposable searchDisposable;

    /**
     * Finds the placeholder shown in place of the list when a search returns no rows.
     */
    void loadEmpty_Controls(View x) {
        EmptyView = x.findViewById(R.id.EmptyForm);
        MessageEmpty = x.findViewById(R.id.txtEmpty);
    }

    /**
     * Wires the menu button, the search box, the list and the pager, then loads page 1. Any
     * failure while wiring is shown as a toast, because the dialog helper may not be usable yet.
     */
    void loadMain_Controls(View x) {
        try {

            ImageButton btnMenu = x.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());

            edtWords = x.findViewById(R.id.edtWords);

            listDoc = x.findViewById(R.id.lstEvents);
            swipeRefreshLayout = x.findViewById(R.id.swiperefresh);

            vwPager = x.findViewById(R.id.pagePager);
            txtFooter = x.findViewById(R.id.txtFooter);

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());
            // The spinner is turned off at once because RefreshMethod shows its own status view
            // while it loads.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // Hide the refresh spinner and reload the current page.
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // Only ACTION_DOWN is handled, so one Enter press runs one search and not a second
                // one on key up. Returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH))) {

                    // A new keyword always restarts at page 1, because the old page number may be
                    // past the end of the filtered results.
                    query_keyword = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // Puts the kept keyword back into the recreated text box so what the box shows matches
            // the filter in use.
            edtWords.setText(query_keyword);
            // Tapping the box opens the app's full keyboard. Its reply comes back as a SparseArray
            // with the code at key 0, the error text at key 1 and the typed text at key 2.
            edtWords.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String ResCODE = Utils.Number_Map_String(response, 0);
                            String ResERROR = Utils.Number_Map_String(response, 1);
                            String ResDATA = Utils.Number_Map_String(response, 2);

                            // Code "0" means the keyboard returned text. It becomes the new filter
                            // and the list reloads from page 1; any other code shows the error
                            // text.
                            if (ResCODE.equalsIgnoreCase("0")) {
                                edtWords.setText(ResDATA);
                                query_keyword = ResDATA;
                                RefreshMethod(1);
                                edtWords.requestFocus();

                            } else {
                                curActivity.dlg.ErrorDialog(ResERROR);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });

            // First load happens here, so every widget used by RefreshMethod, ShowPagination and
            // ShowRecords must already be found above.
            RefreshMethod(1);
            edtWords.requestFocus();

        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(e), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds a menu from the shared four-button profile dialog, showing only the second button,
     * which starts the variant import.
     */
    protected void PageOptions() {

        try {

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView txtHeader = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            Button btnOption1 = dialog.findViewById(R.id.btn1);
            Button btnOption2 = dialog.findViewById(R.id.btn2);
            Button btnOption3 = dialog.findViewById(R.id.btn3);
            Button btnOption4 = dialog.findViewById(R.id.btn4);

            // The dialog layout always has four buttons; the ones this screen does not use are
            // hidden rather than removed.
            btnOption1.setVisibility(View.GONE);
            btnOption2.setVisibility(View.VISIBLE);
            btnOption3.setVisibility(View.GONE);
            btnOption4.setVisibility(View.GONE);

            btnOption2.setText(Utils.fromHtml("Import Variants"));
            btnOption2.setCompoundDrawablesWithIntrinsicBounds(null,
                    Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            // A normal tap imports without asking the server to reset.
            btnOption2.setOnClickListener(v -> {
                dialog.dismiss();
                actImportRecord(false);
            });
            // Long click imports with a server-side memory reset
            btnOption2.setOnLongClickListener(v -> {
                dialog.dismiss();
                actImportRecord(true);
                return true;
            });


            txtHeader.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();

        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Runs the variant download on the io scheduler while a status view is shown, then reports the
     * outcome on the main thread. The callable never throws: every outcome is packed into a
     * SparseArray with a code at key 0 and a message at key 1. Code "0" means success, "X" means
     * one or more pages failed, and "E-0006" covers no profile, no network or an exception.
     */
    void actImportRecord(final boolean hard_reset) {
        try {

            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {

                int total_pages = 1;
                int current_page = 1;
                int total_number_of_records = 0;

                StringBuilder ERROR = new StringBuilder();
                StringBuilder SUCCESS = new StringBuilder();


                String CO_CODE = "";
                SparseArray<String> results = new SparseArray<>();

                try {

                    // Without a current profile there is no company code to import for, so the
                    // import ends with the "App is Not Registered" result.
                    if (GENESIS.CurrentProfile != null) {

                        // The license-skip flag is saved and set to "Y" for the length of the
                        // import requests.
                        String old_api_license_skip = GENESIS.API_LICENSE_SKIP;
                        GENESIS.API_LICENSE_SKIP = "Y";
                        CO_CODE = GENESIS.CurrentProfile.CO.toUpperCase();

                        String API_END_POINT = GENESIS.connection.ServerURL;


                        STKVARIANT objSTKVARIANT = null;
                        if (Utils.isNetworkConnected(curActivity)) {

                            // Server calls go to the "V2" form of the base URL.
                            API_END_POINT += "V2";

                            ListMultimap<String, String> POST_PARAMETERS = ArrayListMultimap.create();

                            Object JSONData;

                            // Server page size is 1000 rows, much larger than the ten-row screen
                            // page, to keep the number of round trips low.
                            final String page_max_v = String.valueOf(1000);
                            boolean is_successful = true;
                            // Loops over server pages until the last page reported by the server
                            // has been stored or a page fails. With total_pages at its start value
                            // of 1, the first pass always runs.
                            do {
                                // Status text such as "Importing Stock Variants [2/5]*1000" once
                                // the total is known; on the first pass the "/total" part is left
                                // out because total_pages is still 1.
                                curActivity.dlg.publishStatus("Importing <strong>Stock Variants ["
                                        + current_page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + 1000 + "</strong>...");

                                String URL = "LOCAL-STOCK/STKVARIANT";

                                URL = Utils.CombineURL(API_END_POINT, URL);

                                // Parameters are rebuilt on every pass because
                                // ArrayListMultimap.put appends; reusing the map would send
                                // several "page" values.
                                POST_PARAMETERS = ArrayListMultimap.create();
                                POST_PARAMETERS.put("stkco", CO_CODE);

                                POST_PARAMETERS.put("page", String.valueOf(current_page));
                                POST_PARAMETERS.put("pagemax", page_max_v);
                                POST_PARAMETERS.put("pagination", "Y");

                                // "mem-reset" is sent only when the menu button was long-pressed,
                                // and it goes on every page request.
                                if (hard_reset) {
                                    POST_PARAMETERS.put("mem-reset", "Y");
                                }
                                POST_PARAMETERS = GENESIS.connection.AddGlobalParams(POST_PARAMETERS, false);
                                JsonObject objResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, POST_PARAMETERS, "");

                                if (objResponse != null) {
                                    String status = ObjectJsonUtils.JSON_String(objResponse, "CODE");
                                    // A CODE of "0" with an array RESULT is a good page. A RESULT
                                    // that is not an array ends the loop with no error message, so
                                    // the import can still report success.
                                    if (status.equalsIgnoreCase("0")) {
                                        JSONData = objResponse.get("RESULT");
                                        if (JSONData instanceof JsonArray) {
                                            JsonArray ArrData = objResponse.getAsJsonArray("RESULT");
                                            // Totals and the page number are taken from the server
                                            // reply. The loop then moves on from the page the
                                            // server says it sent, not from the page that was
                                            // asked for.
                                            total_pages = ObjectJsonUtils.JSON_Int(objResponse, "TOTAL_PAGES");
                                            total_number_of_records = ObjectJsonUtils.JSON_Int(objResponse, "RESULT_TOTAL");
                                            current_page = ObjectJsonUtils.JSON_Int(objResponse, "PAGE");

                                            for (int i = 0; i < ArrData.size(); i++) {

                                                JsonObject objItem = ArrData.get(i).getAsJsonObject();
                                                if (objItem != null) {
                                                    objSTKVARIANT = JSONObjectConvert.JSON2STKVARIANT(objItem);
                                                    // Rows with an empty VARIANTCODE are skipped. A row
                                                    // with an empty company gets the profile's company
                                                    // code, so every stored row belongs to a company.
                                                    if (!objSTKVARIANT.VARIANTCODE.isEmpty()) {
                                                        if (objSTKVARIANT.CO.isEmpty()) {
                                                            objSTKVARIANT.CO = CO_CODE;
                                                        }
                                                        STKDB.updateSTKVARIANT(objSTKVARIANT);
                                                    }
                                                } //objItem
                                            } //for
                                            // Example: the server returns PAGE 2 with TOTAL_PAGES
                                            // 3, current_page becomes 3, the loop test 3 <= 3
                                            // passes, and page 3 is fetched next.
                                            current_page += 1;
                                        } else {
                                            is_successful = false;
                                        }
                                    } else {
                                        // A non-zero CODE stops the loop and keeps the server's
                                        // MESSAGE, tagged with the table name, for the final error
                                        // dialog.
                                        is_successful = false;
                                        ERROR.append("[STKVARIANT]").
                                                append(ObjectJsonUtils.JSON_String(objResponse, "MESSAGE")).append("<br/>");
                                    }
                                } else {
                                    is_successful = false;
                                    ERROR.append("[STKVARIANT]No response from server<br/>");
                                }

                            } while (current_page <= total_pages && is_successful);

                            // The success text is built from the last RESULT_TOTAL the server
                            // sent, not from a count of rows stored here.
                            if (total_number_of_records > 0) {
                                SUCCESS.append("Stock Variants <strong>").append(total_number_of_records)
                                        .append("</strong> Imported!<br/>");
                            }

                            // Runs after any completed loop, even a failed one, so the rows stored
                            // before a failure are still cleaned of duplicates.
                            STKDB.deleteSTKVARIANT_Duplicates(CO_CODE);
                        } else {
                            // Offline returns before any request and before the license flag is
                            // put back.
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, No Network Connection Found!");
                            return results;
                        } //connect


                        // Puts back the license-skip value saved before the import.
                        GENESIS.API_LICENSE_SKIP = old_api_license_skip;
                        // The code is "0" whenever no error was collected. That includes a
                        // non-array RESULT, where the message falls back to "nothing Found" unless
                        // an earlier page set a total.
                        if (ERROR.toString().isEmpty()) {
                            results.put(0, "0");
                            if (SUCCESS.toString().isEmpty()) {
                                results.put(1, "Done, nothing Found To Imported");
                            } else {
                                results.put(1, SUCCESS.toString());
                            }
                        } else {
                            results.put(0, "X");
                            results.put(1, ERROR.toString());

                        }
                    } else {
                        results.put(0, "E-0006");
                        results.put(1, "Sorry, App is Not Registered!");
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    results.put(0, "E-0006");
                    results.put(1, UserMessage.friendly(ex));
                    results.put(2, "");
                }
                return results;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> response) {
                            // On the main thread the status view is closed before any dialog
                            // appears.
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String ResCODE = Utils.Number_Map_String(response, 0);
                                String ResERROR = Utils.Number_Map_String(response, 1);

                                // An empty code means the result array carried no code, so the
                                // message at key 1 is shown as an error.
                                if (ResCODE.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(ResERROR);
                                } else {
                                    if (ResCODE.equalsIgnoreCase("0")) {
                                        // After a successful import the list reloads page 1
                                        // whether the success dialog closes normally or reports an
                                        // error, so new rows appear either way.
                                        curActivity.dlg.SuccessDialog(ResERROR, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                RefreshMethod(1);
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(ResERROR);
                                    }
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Switches between the list and the empty placeholder. The placeholder text is set on every
     * call, so it is always the same message.
     */
    private void ShowRecords(boolean hasRecords) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (hasRecords) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the pager row from the TOTAL_PAGES and PAGE_NUM fields of STKDB as they stand after
     * the search. When TOTAL_PAGES is zero or less, the footer shows the row count of the result
     * instead.
     */
    private void ShowPagination(int page, List<STKVARIANT> records) {

        int PAGE_CELL_RECORDS = STKDB.TOTAL_PAGES;

        if (PAGE_CELL_RECORDS > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));

            // The row is cleared before buttons are added, so each load replaces the previous
            // buttons instead of adding to them.
            vwPager.removeAllViews();

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lparams.setMargins(5, 5, 5, 5);

            // Buttons are drawn only when there is more than one page and the requested page is
            // not past the end. With a single page the footer reads "1/1" and the pager stays
            // empty.
            if (STKDB.TOTAL_PAGES > 0 && STKDB.TOTAL_PAGES != 1 && page <= STKDB.TOTAL_PAGES) {

                int i;
                // Number of pages after the current one that get their own button; the loop below
                // goes up to page + ok - 1, so one next-page button at most.
                int ok = 2;

                boolean boolIsFirstPage = false;

                // Example with page 3 of 5: the buttons are "<<" (to page 1), "2", an
                // accent-styled "3", "4" and ">>" (to page 5). Page 1 of 5 gives an accent "1",
                // "2" and ">>", with no "<<".
                if (page > 1) {
                    Button btnFirstPage = new Button(curActivity);
                    btnFirstPage.setLayoutParams(lparams);
                    btnFirstPage.setTag(1);
                    btnFirstPage.setText("<<");
                    btnFirstPage.setHint("First Page");
                    btnFirstPage.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(btnFirstPage);
                } else {
                    boolIsFirstPage = true;
                }

                ///////////////////////////////////////////////////////////////////////////////
                for (i = page - 1; i < page; ) {
                    if (i > 0) {
                        Button btnPage_ = new Button(curActivity);
                        btnPage_.setLayoutParams(lparams);
                        btnPage_.setTag(i);
                        btnPage_.setText(String.valueOf(i));
                        btnPage_.setHint("Page " + String.valueOf(i));
                        btnPage_.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(btnPage_);
                    }
                    i++;
                }
                ///////////////////////////////////////////////////////////////////////////////

                if (boolIsFirstPage) {
                    Button btnPageN = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    btnPageN.setLayoutParams(lparams);
                    btnPageN.setTag(page);
                    btnPageN.setText(String.valueOf(page));
                    btnPageN.setHint("Page " + String.valueOf(page));
                    vwPager.addView(btnPageN);
                } else {
                    if (page == STKDB.TOTAL_PAGES) {
                        Button btnPageN = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnPageN.setLayoutParams(lparams);
                        btnPageN.setTag(page);
                        btnPageN.setText(String.valueOf(page));
                        btnPageN.setHint("Page " + String.valueOf(page));
                        vwPager.addView(btnPageN);
                    } else {
                        Button btnPageN = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnPageN.setLayoutParams(lparams);
                        btnPageN.setTag(page);
                        btnPageN.setText(String.valueOf(page));
                        btnPageN.setHint("Page " + String.valueOf(page));
                        vwPager.addView(btnPageN);
                    }
                }

                ///////////////////////////////////////////////////////////////////////////////
                for (i = page + 1; i < (page + ok); i++) {
                    if (i <= STKDB.TOTAL_PAGES) {
                        Button btnPageM = new Button(curActivity);
                        btnPageM.setLayoutParams(lparams);
                        btnPageM.setTag(i);
                        btnPageM.setText(String.valueOf(i));
                        btnPageM.setHint("Page " + String.valueOf(i));
                        btnPageM.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(btnPageM);
                    }
                }
                ///////////////////////////////////////////////////////////////////////////////
                if (page < STKDB.TOTAL_PAGES) {
                    Button btnLastPage = new Button(curActivity);
                    btnLastPage.setLayoutParams(lparams);
                    btnLastPage.setTag(STKDB.TOTAL_PAGES);
                    btnLastPage.setText(">>");
                    btnLastPage.setHint("Last Page");
                    btnLastPage.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(btnLastPage);
                }
            } //PAGE_CELL_RECORDS
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + records.size() + "</b>"));
            vwPager.removeAllViews();
        }

    }

    /**
     * Closes both database handles; each close is in its own try block, so a failure closing the
     * stock database still lets the hub database close.
     */
    void CloseAllDB() {
        try {
            if (STKDB != null) STKDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            if (myDB != null) myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Runs the keyword search for one page on the single scheduler, so searches run one at a time,
     * then rebuilds the pager, the adapter and the empty state on the main thread. Any error
     * thrown by the query is rethrown and reaches onError, which closes the status view.
     */
    private void RefreshMethod(final int page) {

        last_page = page;
        // Cancels the previous search so its result cannot arrive after this one and replace the
        // newer page.
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading Variants...");
        Observable.fromCallable(() -> {

            List<STKVARIANT> objProducts = new ArrayList<>();

            try {

                // A null keyword is turned into an empty string before the query, so the search
                // never gets null.
                if (query_keyword == null) query_keyword = "";
                String CO = GENESIS.CurrentProfile.CO;
                objProducts = STKDB.searchSTKVARIANT(CO, query_keyword, page, page_max);

            } catch (Exception ex) {
                ex.fillInStackTrace();
                throw ex;
            }

            return objProducts;
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKVARIANT>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        // Kept so the next RefreshMethod call can cancel this search; it is also
                        // in disposables so onDestroy can cancel it.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<STKVARIANT> result) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // The pager is drawn before the adapter is replaced. A fresh adapter
                            // is made for each result, so click handlers always index the list
                            // that is on screen.
                            ShowPagination(page, result);
                            objAdapter = new RecyclerSTKVARIANTAdapter(result);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerSTKVARIANTAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                }

                                @Override
                                public void onEditClick(View view, int position) {
                                    STKVARIANT objListItem = result.get(position);
                                    if (objListItem != null) {
                                        try {
                                            EditItem(objListItem);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                }
                            });
                            ShowRecords(!result.isEmpty());
                            // Any error text that STKDB left in DBERROR is shown as a dialog on
                            // top of the list; the rows that were returned stay visible.
                            if (!STKDB.DBERROR.isEmpty()) curActivity.dlg.ErrorDialog(STKDB.DBERROR);
                        } catch (Exception ex) {
                            // If drawing the result fails, the empty placeholder is shown instead
                            // of a half-built list.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Specify the layout to use when inflating the fragment
        View x = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_variants, container, false);

        //Main program dialogs
        curActivity = (MyAppActivity) getActivity();
        // Without a MyAppActivity host nothing is set up, and only a toast explains why; the
        // returned view has no listeners.
        if (curActivity != null) {
            curActivity.setTitle("Stock Variants");
            curActivity.dlg = new DialogUtils(curActivity);

            STKDB = stockDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);

            // Header, empty view and main controls load in this order; the main controls come last
            // because they start the first search, which needs the empty view.
            loadHeader_Controls(x);
            loadEmpty_Controls(x);
            loadMain_Controls(x);

        } else {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return x;
    }


    @Override
    public void onDestroy() {
        // Pending searches and imports are cancelled before teardown, so no callback touches
        // widgets or dialogs after the fragment is destroyed.
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both database handles are closed whenever the screen is paused.
        CloseAllDB();
    }

    void EditItem(STKVARIANT objSTKVARINT) {

    }
}
