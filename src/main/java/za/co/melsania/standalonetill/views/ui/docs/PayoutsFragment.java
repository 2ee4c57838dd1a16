/*
 * Shows a paged, filterable list of till pay-out or pay-in documents and lets the user reprint,
 * view, email or WhatsApp each one. onCreateView picks the document type from the TYPE argument,
 * sets up the database handles and wires the controls. Every filter change leads into
 * RefreshMethod, which queries DOCDB on a background thread and then rebuilds the list, the pager
 * buttons and the empty view on the main thread. Tapping print on a row opens PrintOptions, whose
 * buttons lead to PrintingExpense with PrintLoop, PDF generation, Email_Document_Expense or
 * WhatsApp_Document_Expense. Each of these reports back through an ActionListenerCallback whose
 * array holds a code at index 0 and a message at index 1. All background work is tracked in one
 * CompositeDisposable, which onDestroy disposes before the databases and printer are closed.
 */
package za.co.melsania.standalonetill.views.ui.docs;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerPOSPayoutAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSysCodeMasterAdapter;

/**
 * Filter state (query, queryDate, queryType, last_page) lives in fields so that the swipe-refresh,
 * pager and reset handlers can re-run or clear the same search. TXTP is set once in onCreateView
 * and decides both the document type searched and the wording of the empty-list message.
 */
public class PayoutsFragment extends CoreFragment {

    /**
     * Placeholder shown instead of the list when a search returns no rows; ShowRecords switches
     * between the two.
     */
    private View EmptyView;
    private TextView MessageEmpty;

    /**
     * Type filter; item 0 is the inserted ALL entry, and the CODE of the selected item becomes the
     * PAYOUTCODE filter when it is not empty.
     */
    private Spinner spTypes;
    private TextInputEditText edtWords,edtDate;
    private RecyclerView listDoc;
    /**
     * Created on first use by PrintLoop on its background thread, reused for later prints and
     * closed in onDestroy.
     */
    private MyPrinter myPrinter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vwPager;
    /**
     * Owns every subscription this screen starts, so onDestroy can stop all pending callbacks
     * before they reach released views and database handles.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds only the latest search, so RefreshMethod can cancel it before starting another one.
     */
    private Disposable searchDisposable;

    /**
     * Page shown by the last search; swipe-to-refresh reloads this page instead of going back to
     * page 1.
     */
    int last_page = 1;
    /**
     * Rows requested per page, passed to searchPOSPayouts as the page size.
     */
    final int  page_max = 10;
    /**
     * Slips waiting to print, keyed by job id; PrintingExpense fills it and PrintLoop works from a
     * copy.
     */
    final HashMap<String, StringBuilder> mySlips = new HashMap<>();
    /**
     * queryType starts empty, which adds no type filter; onCreateView replaces TXTP with POSDBR
     * for pay-ins or POSDBP for pay-outs.
     */
    String query,queryDate,queryType = "",TXTP = "";
    TextView txtFooter;
    /**
     * Filter map shared by searches and rebuilt on the background thread for each one; only a
     * non-empty date or type is put in.
     */
    private final HashMap<String, String> params = new HashMap<>();

    /**
     * Binds the placeholder and its message; this must run before any search result arrives,
     * because ShowRecords writes to both views.
     */
    void loadEmpty_Controls(@NonNull View root)
    {
        EmptyView = root.findViewById(R.id.EmptyForm);
        MessageEmpty = root.findViewById(R.id.txtEmpty);
    }

    /**
     * Clears the words, date and type filters both in the fields and in their widgets, then loads
     * page 1. Any exception is swallowed, so a reset does not close the screen.
     */
    protected void ResetSearch(){
        try{
            query = "";queryDate = "";queryType = "";
            edtWords.setText("");
            edtDate.setText("");
            spTypes.setSelection(0);
            // The widgets are cleared before this call because RefreshMethod reads the date from
            // edtDate and the type from the spinner rather than from the fields.
            RefreshMethod(1);
        } catch (Exception ex){
            ex.fillInStackTrace();
        }
    }

    /**
     * Binds the search controls and the list, and wires each filter so that a change reloads page
     * 1. It then fills the type spinner, which starts the first load. myDB must already be set
     * because the type list is read from it. Any failure is shown as a toast instead of closing
     * the screen.
     */
    void loadMain_Controls(@NonNull View root)
    {
        try
        {
            Button btnReset = root.findViewById(za.co.melsania.standalonetill.R.id.btnReset);
            btnReset.setOnClickListener(v -> ResetSearch());

            edtWords = root.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            listDoc = root.findViewById(R.id.lstEvents);
            swipeRefreshLayout = root.findViewById(R.id.swiperefresh);
            vwPager = root.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = root.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);
            edtDate = root.findViewById(za.co.melsania.standalonetill.R.id.edtDate);
            spTypes = root.findViewById(za.co.melsania.standalonetill.R.id.spTypes);

            // The list needs a layout manager before an adapter is set in RefreshMethod, or no
            // rows would be laid out.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // The pull-to-refresh spinner is hidden at once because RefreshMethod shows its own
            // status view while it reloads the current page.
            swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    swipeRefreshLayout.setRefreshing(false);
                    RefreshMethod(last_page);
                }
            );

            // Enter, numpad Enter or Search on key-down commits the trimmed words and restarts
            // from page 1. Returning true consumes the key; every other key returns false and is
            // handled normally.
            edtWords.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Puts any earlier query back into the field when the view is rebuilt.
            edtWords.setText(query);
            // A tap opens the app's full-screen keyboard. Its result array holds a code at index
            // 0, a message at index 1 and the entered text at index 2. Code "0" makes the text the
            // new query and reloads page 1; any other code shows the message, and thrown errors
            // are shown as friendly messages.
            edtWords.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,edtWords,true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> results) {
                            String Code,Message, DataResult;

                            Code = Utils.Number_Map_String(results,0);
                            Message = Utils.Number_Map_String(results,1);
                            DataResult = Utils.Number_Map_String(results,2);

                            if(Code.equalsIgnoreCase("0")){
                                edtWords.setText(DataResult);
                                query = DataResult;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else
                                curActivity.dlg.ErrorDialog(Message);
                        }
                        @Override
                        public void onActionError(Throwable err) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(err));
                        }
                    });
                }
                catch (Exception ex){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Opens a date picker seeded with the field's current date, read in yyyy/MM/dd form,
            // and titled with the field's hint. On code "0" the chosen text goes into edtDate,
            // where RefreshMethod reads it as the PAYDATE filter. The words field is read again so
            // that typed but unsent words apply to the same search. Picker errors are ignored.
            edtDate.setOnClickListener(v -> {
                try {
                    Date select = Utils.String2Date("yyyy/MM/dd",Objects.requireNonNull(edtDate.getText()).toString());
                    Utils.OpenDatePicker(curActivity,Objects.requireNonNull(edtDate.getHint()).toString(),"",select, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> results) {
                            String Code,Message, DataResult;
                            Code = Utils.Number_Map_String(results,0);
                            Message = Utils.Number_Map_String(results,1);
                            DataResult = Utils.Number_Map_String(results,2);

                            if(Code.equalsIgnoreCase("0")){
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                edtDate.setText(DataResult);
                                RefreshMethod(1);
                            } else
                                curActivity.dlg.ErrorDialog(Message);
                        }
                        @Override
                        public void onActionError(Throwable err) {}
                    });
                } catch (Exception ex){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Any type selection reads the words again and reloads page 1; RefreshMethod takes the
            // selected item's CODE itself.
            spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View rows, int position, long id) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            // Type entries come from the POSCPC code master for the current company. An ALL entry
            // for the same company is inserted at position 0, so the adapter always has at least
            // one item.
            List<SysCodeMaster> tcmA = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO,"POSCPC");
            SysCodeMaster tcm = new SysCodeMaster(GENESIS.CurrentProfile.CO,"POSCPC","");
            tcm.DESCRIPTION = "ALL";
            tcmA.add(0,tcm);
            spSysCodeMasterAdapter adapter = new spSysCodeMasterAdapter(curActivity,R.layout.combo_item , R.id.txtTitle, tcmA);
            spTypes.setAdapter(adapter);

            // When there are entries, the first load is left to the spinner's selection listener;
            // otherwise page 1 is loaded directly.
            if(!tcmA.isEmpty())
                spTypes.setSelection(0);
            else
                RefreshMethod(1);
            edtWords.requestFocus();
        }
        catch (Exception ex){
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex,"open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The empty-list wording follows TXTP: POSDBR reads as a pay-in, and any other value,
     * including null, as a pay-out.
     */
    private void ShowRecords(boolean hasRecords){
        if(TXTP != null && TXTP.equalsIgnoreCase("POSDBR"))
            MessageEmpty.setText(Utils.fromHtml("No Pay in found!!"));
        else
            MessageEmpty.setText(Utils.fromHtml("No Pay out found!!"));
        if(hasRecords){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Rebuilds the footer and pager row from DOCDB.TOTAL_PAGES and DOCDB.PAGE_NUM, which the
     * search has just left behind, so it must run after that search. When no page count is given,
     * the footer shows the number of rows in list and the pager is emptied.
     */
    private void ShowPagination(int page,@NonNull List<POSPayout> list){
        if(DOCDB.TOTAL_PAGES > 0){
            // The footer shows the current page over the total in bold, for example 3/5.
            String txtPagerRecords = "<b>"+ DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>";
            txtFooter.setText(Utils.fromHtml(txtPagerRecords));

            // Old buttons are removed first so that repeated searches do not stack pager rows.
            vwPager.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Every pager button shares these wrap-content parameters with a 5-pixel margin on
            // each side.
            lp.setMargins(5, 5, 5, 5);
            boolean isFirstButton = false;

            //Build the Pages
            if(DOCDB.TOTAL_PAGES > 0){
                // A single page gets no buttons; only the footer text is shown.
                if(DOCDB.TOTAL_PAGES == 1){
                    //It came with only one Page to show data
                }
                else{
                    // For a page in range, the row holds a << button to page 1 and the previous
                    // page once past page 1, then the current page, then the next page, then a >>
                    // button to the last page unless this is the last page. With 5 pages: page 3
                    // gives << 2 3 4 >>, page 1 gives 1 2 >>, and page 5 gives << 4 5.
                    if(page <= DOCDB.TOTAL_PAGES){
                        // Exclusive upper bound for the forward loop, so it visits only page + 1;
                        // for page 3 that is page 4 alone.
                        int _pageS = page + 2;
                        if(page > 1){
                            // Records that a back section was drawn; it only decides which branch
                            // below draws the current page.
                            isFirstButton = true;
                            Button btn;
                            btn = new Button(curActivity);

                            btn.setLayoutParams(lp);
                            // Each pager button stores its target page in its tag, and its click
                            // handler casts the tag back to int to reload that page.
                            btn.setTag(1);
                            btn.setText("<<");
                            btn.setHint("First Page");
                            btn.setOnClickListener(v -> RefreshMethod(((int) v.getTag())));
                            vwPager.addView(btn);

                            // Runs once, for page - 1; the guard skips any page number of zero or
                            // below.
                            for(int cur = (page - 1);cur < page;cur++){
                                if(cur <= 0){}
                                else{
                                    Button btnC;
                                    btnC = new Button(curActivity);
                                    btnC.setLayoutParams(lp);
                                    btnC.setTag(cur);
                                    btnC.setText(String.valueOf(cur));
                                    btnC.setHint("Page " + cur);

                                    btnC.setOnClickListener(v -> RefreshMethod(((int) v.getTag())));
                                    vwPager.addView(btnC);
                                }
                            }
                        }
                        int accentStyle = za.co.melsania.standalonetill.R.style.buttonAccent; // your custom style

                        // Whichever branch runs, the current page gets an accent-styled button
                        // with no click listener, so tapping it does nothing.
                        if(isFirstButton){
                            Button btnC = new Button(new ContextThemeWrapper(curActivity, accentStyle), null, accentStyle);
                            btnC.setLayoutParams(lp);
                            btnC.setTag(page);
                            btnC.setText(String.valueOf(page));
                            btnC.setHint("Page " + page);
                            vwPager.addView(btnC);
                        } else {
                            if(page == DOCDB.TOTAL_PAGES){
                                Button btnC = new Button(new ContextThemeWrapper(curActivity, accentStyle), null, accentStyle);
                                btnC.setLayoutParams(lp);
                                btnC.setTag(page);
                                btnC.setText(String.valueOf(page));
                                btnC.setHint("Page " + page);
                                vwPager.addView(btnC);
                            } else {
                                Button btnC = new Button(new ContextThemeWrapper(curActivity, accentStyle), null, accentStyle);
                                btnC.setLayoutParams(lp);
                                btnC.setTag(page);
                                btnC.setText(String.valueOf(page));
                                btnC.setHint("Page " + page);
                                vwPager.addView(btnC);
                            }
                        }

                        //----------------------- Forward
                        for(int cur = (page+1);cur < _pageS;cur++){
                            // Pages beyond TOTAL_PAGES are skipped, so the last page shows no
                            // forward number.
                            if(cur <= DOCDB.TOTAL_PAGES){
                                Button btnC;
                                btnC = new Button(curActivity);
                                btnC.setLayoutParams(lp);
                                btnC.setTag(cur);
                                btnC.setText(String.valueOf(cur));
                                btnC.setHint("Page " + cur);

                                btnC.setOnClickListener(v -> RefreshMethod(((int) v.getTag())));
                                vwPager.addView(btnC);
                            }
                        }
                        // The >> button targets TOTAL_PAGES and is left out when this already is
                        // the last page.
                        if(page < DOCDB.TOTAL_PAGES){
                            Button btn;
                            btn = new Button(curActivity);

                            btn.setLayoutParams(lp);
                            btn.setTag(DOCDB.TOTAL_PAGES);
                            btn.setText(">>");
                            btn.setHint("Last Page");
                            btn.setOnClickListener(v -> RefreshMethod(((int) v.getTag())));
                            vwPager.addView(btn);
                        }
                    }
                }
            }
        } else{
            txtFooter.setText(Utils.fromHtml("Records <b>" + list.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Adapter for the rows on screen; every search replaces it.
     */
    RecyclerPOSPayoutAdapter objAdapter;

    /**
     * Runs one search for the given page with the current filters and redraws the list. The
     * widgets are read on the main thread. DOCDB.searchPOSPayouts then runs on the single-thread
     * scheduler, so searches run one at a time, with the company, branch, TXTP, filters, words,
     * page and page size. The rows are handled on the main thread.
     */
    private void RefreshMethod(final int page) {
        last_page = page;
        // A null selection leaves queryType at its earlier value.
        final SysCodeMaster cm = ((SysCodeMaster) spTypes.getSelectedItem());

        queryDate = Objects.requireNonNull(edtDate.getText()).toString();
        if(cm != null)
            queryType = cm.CODE;
        // The search always receives a string for the words, never null.
        if(query == null)
            query = "";
        // The status view stays up until onNext hides it.
        curActivity.dlg.StatusView(true, "Loading Records...");
        // Disposing the earlier search means its result, if still pending, is never delivered, so
        // the rows shown always belong to the latest request.
        if (searchDisposable != null) searchDisposable.dispose();
        // params is cleared and refilled here, on the background thread, so it holds only this
        // search's date and type.
        Observable.fromCallable(() -> {
            List<POSPayout> rVal = new ArrayList<>();
            try{
                params.clear();
                if(queryDate != null && !queryDate.isEmpty())
                    params.put("PAYDATE",queryDate);
                if(queryType != null && !queryType.isEmpty())
                    params.put("PAYOUTCODE",queryType);
                rVal = DOCDB.searchPOSPayouts(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"",0L,TXTP,
                        params,query,page,page_max);
            } catch(Exception ex){
                ex.fillInStackTrace();
                // Rethrowing sends the failure to onError, which shows it in an error dialog.
                throw ex;
            }
            return rVal;
        }).subscribeOn(Schedulers.single())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<POSPayout>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
                // Kept so that the next RefreshMethod call can cancel this search; it also stays
                // in disposables for onDestroy.
                searchDisposable = d;
            }

            @Override
            public void onNext(@NonNull List<POSPayout> result) {
                curActivity.dlg.StatusView(false,"");
                try {
                    // Pager and footer are drawn from this page number and the page counts this
                    // search left on DOCDB.
                    ShowPagination(page, result);
                    // A new adapter is set for each search instead of updating the old one, so the
                    // click listener below is attached afresh each time.
                    objAdapter = new RecyclerPOSPayoutAdapter(result, false);
                    listDoc.setAdapter(objAdapter);
                    // Only print is handled on this screen; item, edit and delete taps do nothing.
                    objAdapter.setOnClickListner(new RecyclerPOSPayoutAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {

                        }
                        @Override
                        public void onEditClick(View v, int position) {

                        }
                        @Override
                        public void onDeleteClick(View v, int position) {

                        }
                        @Override
                        public void onPrintClick(View v, int position) {
                            // position indexes the result list captured by this callback, which is
                            // the same list the adapter shows.
                            POSPayout main = result.get(position);
                            if(main != null){
                                try {
                                    PrintOptions(main, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(@NonNull SparseArray<String> results) {
                                            String Code = Utils.Number_Map_String(results,0);
                                            String Message = Utils.Number_Map_String(results,1);
                                            // A code of "0" is silent success. Any other code,
                                            // such as X with Cancelled when the email or WhatsApp
                                            // dialog is closed, or an empty code, shows the
                                            // message in an error dialog.
                                            if(!Code.isEmpty()){
                                                if(!Code.equalsIgnoreCase("0"))
                                                    curActivity.dlg.ErrorDialog(Message);
                                            }
                                            else
                                                curActivity.dlg.ErrorDialog(Message);
                                        }
                                        @Override
                                        public void onActionError(Throwable err) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(err));
                                        }
                                    });
                                }
                                catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }
                        }
                    });

                    // Called after the adapter is set, so the list becomes visible already holding
                    // its rows.
                    ShowRecords(!result.isEmpty());

                    // A database message left in DOCDB.DBERROR is shown even when rows came back.
                    if(!DOCDB.DBERROR.isEmpty())
                        curActivity.dlg.ErrorDialog(DOCDB.DBERROR);

                } catch (Exception ex){
                    // A failure while drawing hides the list, shows the placeholder and reports
                    // the error.
                    ShowRecords(false);
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            }
            @Override
            public void onError(@NonNull Throwable e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
            @Override
            public void onComplete() {}
        });
    }

    /**
     * Builds the print slip for one payout on the io scheduler and, if that succeeds, hands it to
     * PrintLoop. mySlips is cleared first so that only this payout's slip is printed. On success
     * the listener gets PrintLoop's results; if the slip could not be built it gets code E-PRINT
     * with the exception message.
     */
    private void PrintingExpense(final POSPayout mPayout,@NonNull ActionListenerCallback listener){
        curActivity.dlg.StatusView(true, "Printing The Slip...");
        mySlips.clear();
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                String slipType = "Y";

                StringBuilder myEFT;
                if(mPayout!= null) {
                    SysBranch mBranch = myDB.getSysBranch(mPayout.CO,mPayout.BRANCH);

                    // The till record is looked up by till and cash-up number, then in the till
                    // history with the same keys, then by till number alone, so a later lookup
                    // runs only when the one before it returned null.
                    POSTillMaster mPOSTill = myDB.getPOSTillMaster(mPayout.CO,mPayout.BRANCH,mPayout.TILLNO,mPayout.CASHUPNO);
                    if(mPOSTill == null)
                        mPOSTill = myDB.getPOSTillHistory(mPayout.CO,mPayout.BRANCH,mPayout.TILLNO,mPayout.CASHUPNO);
                    if(mPOSTill == null)
                        mPOSTill = myDB.getPOSTillMaster(mPayout.CO,mPayout.BRANCH,mPayout.TILLNO);

                    myEFT = PrintUtil.Expense_Slip(null,slipType,mBranch,mPOSTill,mPayout);
                    // The key is TXTP, then DocNo, then _0; for TXTP POSDBP and DocNo 42 it is
                    // POSDBP42_0, and PrintLoop uses it as the job id.
                    mySlips.put(mPayout.TXTP + mPayout.DocNo + "_" + 0, myEFT);
                }

                // Success is reported even when mPayout is null; PrintLoop then runs with no
                // slips.
                results.put(0,"0");
                results.put(1,"Ready");
            }
            catch (Exception ex){
                ex.fillInStackTrace();
                results.put(0,"E-PRINT");
                results.put(1,"Exception: " + ex.getMessage());
            }
            return results;
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> results) {
                curActivity.dlg.StatusView(false,"");
                try {
                    String Code = Utils.Number_Map_String(results,0);
                    // Only code "0" goes on to printing; an E-PRINT result is passed to the
                    // listener unchanged.
                    if(Code.equalsIgnoreCase("0")){
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(@NonNull SparseArray<String> results) {
                                listener.onActionComplete(results);
                            }
                            @Override
                            public void onActionError(Throwable err) {
                                listener.onActionError(err);
                            }
                        });
                    }
                    else {
                        listener.onActionComplete(results);
                    }
                } catch (Exception ex){
                    listener.onActionError(ex);
                }
            }
            @Override
            public void onError(@NonNull Throwable e) {
                listener.onActionError(e);
            }
            @Override
            public void onComplete() {}
        });
    }

    /**
     * Shows the send-message dialog filled in for emailing this payout. On send, it queues a mail
     * trigger with a newly generated PDF attached. The listener receives X with Cancelled if the
     * dialog is closed, or the trigger outcome once the background work finishes.
     */
    private void Email_Document_Expense(final POSPayout mPayout,@NonNull ActionListenerCallback listener){
        try {
            SysBranch sb = myDB.getSysBranch(mPayout.CO,mPayout.BRANCH);
            final GenesisDialog dButtons = new GenesisDialog(curActivity, Gravity.CENTER);
            dButtons.setContentView(R.layout.dialog_send_message);

            TextView title = dButtons.findViewById(R.id.title);
            TextView message = dButtons.findViewById(R.id.message);
            ImageButton ib = dButtons.findViewById(R.id.btnClose);
            // Closing reports code X, so callers can tell a cancel apart from success.
            ib.setOnClickListener(v -> {
                SparseArray<String> results = new SparseArray<>();
                results.put(0,"X");
                results.put(1,"Cancelled");
                listener.onActionComplete(results);
                dButtons.dismiss();
            });

            final NoImeEditText nlEmail = dButtons.findViewById(R.id.txtTo);
            // Each text field opens the full keyboard on tap. Code "0" copies the entered text
            // back into the field, other codes show the message, and keyboard errors are ignored.
            nlEmail.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,nlEmail,false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> results) {
                            String Code,Message, DataResult;

                            Code = Utils.Number_Map_String(results,0);
                            Message = Utils.Number_Map_String(results,1);
                            DataResult = Utils.Number_Map_String(results,2);

                            if(Code.equalsIgnoreCase("0")){
                                nlEmail.setText(DataResult);
                            } else
                                curActivity.dlg.ErrorDialog(Message);
                        }
                        @Override
                        public void onActionError(Throwable err) {}
                    });
                }
                catch (Exception ex){
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText nlSubject = dButtons.findViewById(R.id.txtSubject);
            TextInputLayout vwS = dButtons.findViewById(R.id.vwSubject);

            nlSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,nlSubject,false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> results) {
                            String Code,Message, DataResult;

                            Code = Utils.Number_Map_String(results,0);
                            Message = Utils.Number_Map_String(results,1);
                            DataResult = Utils.Number_Map_String(results,2);

                            if(Code.equalsIgnoreCase("0")){
                                nlSubject.setText(DataResult);
                            } else
                                curActivity.dlg.ErrorDialog(Message);
                        }
                        @Override
                        public void onActionError(Throwable err) {}
                    });
                }
                catch (Exception ex){
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText nlContent = dButtons.findViewById(R.id.txtMessage);

            nlContent.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,nlContent,false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> results) {
                            String Code,Message, DataResult;

                            Code = Utils.Number_Map_String(results,0);
                            Message = Utils.Number_Map_String(results,1);
                            DataResult = Utils.Number_Map_String(results,2);

                            if(Code.equalsIgnoreCase("0")){
                                nlContent.setText(DataResult);
                            } else
                                curActivity.dlg.ErrorDialog(Message);
                        }
                        @Override
                        public void onActionError(Throwable err) {}
                    });
                }
                catch (Exception ex){
                    ex.fillInStackTrace();
                }
            });
            final Button button = dButtons.findViewById(R.id.button);
            // The subject row is made visible for email; the WhatsApp dialog leaves it as the
            // layout defines it.
            vwS.setVisibility(View.VISIBLE);

            // Summary shown above the fields: the payout code always, then details, reference and
            // cash-up number only when present, and last the amount to two decimals. DETAILS and
            // REFERENCE are checked with isEmpty, so they must not be null.
            StringBuilder myBody = new StringBuilder();
            myBody.append("Payout Code: <b>").append(mPayout.PAYOUTCODE).append("</b>").append("<br>");
            if(!mPayout.DETAILS.isEmpty())
                myBody.append("Details: <b>").append(mPayout.DETAILS).append("</b>").append("<br>");
            if(!mPayout.REFERENCE.isEmpty())
                myBody.append("Reference: <b>").append(mPayout.REFERENCE).append("</b>").append("<br>");
            if(mPayout.CASHUPNO > 0)
                myBody.append("Cash-Up No.: <b>").append(mPayout.CASHUPNO).append("</b>").append("<br>");
            myBody.append("<br>Amount: <b>").append(Utils.format2Decimal(mPayout.AMOUNT)).append("</b>");
            message.setText(Utils.fromHtml(myBody.toString()));
            message.setVisibility(View.VISIBLE);

            // Defaults are the branch email as recipient, Expense # plus DocNo as subject, and a
            // fixed body line.
            nlEmail.setText(sb.BREmail);
            nlSubject.setText("Expense #" + mPayout.DocNo);
            nlContent.setText("Please find attached document.");

            button.setOnClickListener(v -> {
                String mEmail = Objects.requireNonNull(nlEmail.getText()).toString();
                String mMessage = Objects.requireNonNull(nlContent.getText()).toString();
                String mSubject = Objects.requireNonNull(nlSubject.getText()).toString();
                // Fields are checked in the order recipient, subject, body; the first empty one
                // gets an inline error and nothing is sent.
                if(mEmail.isEmpty()) {
                    nlEmail.setError("Please enter to address(s)");
                } else if(mSubject.isEmpty()) {
                    nlSubject.setError("Please enter subject");
                } else if (mMessage.isEmpty()) {
                    nlContent.setError("Please enter message body");
                } else {
                    curActivity.dlg.StatusView(true, "Generating file(s)...");
                    Observable.fromCallable(() -> {
                        SparseArray<String> results = new SparseArray<>();
                        try {
                            // The trigger is saved with status "0" and zero tries. The cash-up
                            // number goes in DOCNO and the till number in ACCOUNT, and the request
                            // date, time and user come from the current session.
                            MailTrigger mt = new MailTrigger();
                            mt.CO = mPayout.CO;
                            mt.BRANCH = mPayout.BRANCH;
                            mt.TASK_ACTION = "";
                            mt.TRIES = 0;
                            mt.TASK = "PAYOUT";

                            //-------------Mail Details
                            mt.MAIL_TO = mEmail;
                            mt.MAIL_BODY = mMessage;
                            mt.MAIL_SUBJECT = mSubject;

                            mt.DOCNO = String.valueOf(mPayout.CASHUPNO);
                            mt.REQ_DATE = GENESIS.dateFormat.format(new Date());
                            mt.REQ_TIME = GENESIS.timeFormat.format(new Date());
                            mt.REQ_USER = GENESIS.CURRENT_USERCODE;
                            mt.STATUS = "0";
                            mt.STOCKCODE = "";
                            mt.LINKCODE = "";
                            mt.ACCOUNT = mPayout.TILLNO;

                            POSTillMaster mPOSTill = myDB.getPOSTillMaster(mPayout.CO,mPayout.BRANCH,mPayout.TILLNO,mPayout.CASHUPNO);
                            // The file name is EXPENSE_, then TXTP, an underscore and DocNo, for
                            // example EXPENSE_POSDBP_42.pdf under GENESIS.PDF_DIR. Any file of
                            // that name is deleted first so that the attachment is built anew; a
                            // failed delete is ignored.
                            String myFile = "EXPENSE_" + mPayout.TXTP + "_" + mPayout.DocNo;
                            myFile += ".pdf";
                            final File PDF_FILE = new File(GENESIS.PDF_DIR, myFile);
                            try {
                                if(PDF_FILE.exists())
                                    //noinspection ResultOfMethodCallIgnored
                                    PDF_FILE.delete();
                            }
                            catch (Exception ex) {
                                ex.fillInStackTrace();
                            }

                            // Here the till is looked up only by till and cash-up number, with no
                            // fallback.
                            File attach = PrintUtil.GenerateExpense_PDF(curActivity,sb,PDF_FILE.getPath(),mPOSTill,mPayout);
                            // Without a generated file, no trigger is saved, and the user is told.
                            if(attach == null){
                                results.put(0,"X");
                                results.put(1,"Whoops, the file could not be created. Please try again.");
                                return results;
                            }
                            // The trigger carries the attachment's absolute path in PARAM_1.
                            mt.PARAM_1 = attach.getAbsolutePath();

                            // The result is 0 when updateMailTrigger reports success, and X with a
                            // failure message otherwise.
                            if(myDB.updateMailTrigger(mt)){
                                results.put(0,"0");
                                results.put(1,"Mail Trigger Saved");
                            }
                            else {
                                results.put(0,"X");
                                results.put(1,"Failed to create Mail trigger");
                            }
                        }
                        catch (Exception ex) {
                            ex.fillInStackTrace();
                            results.put(0,"X");
                            results.put(1,UserMessage.friendly(ex));
                        }
                        return  results;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> rVal) {
                            curActivity.dlg.StatusView(false,"");
                            try {
                                // Mail work is registered under a name built from
                                // GENESIS.CURRENT_APPID after every attempt that reaches onNext,
                                // whatever its code; the result then goes to the listener.
                                String mailServer = "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID;
                                Utils.RegisterMailWork(curActivity, mailServer);
                                listener.onActionComplete(rVal);
                            } catch (Exception ex){
                                listener.onActionError(ex);
                            }
                        }
                        @Override
                        public void onError(@NonNull Throwable ex) {
                            listener.onActionError(ex);
                        }
                        @Override
                        public void onComplete() {}
                    });
                    // The dialog closes as soon as the work starts; the outcome arrives later
                    // through the listener.
                    dButtons.dismiss();
                }
            });

            // The title shows the cash-up number, while the subject uses the document number.
            title.setText(Utils.fromHtml("eMail <b>#" + mPayout.CASHUPNO + "</b>"));
            dButtons.show();
        } catch (Exception ex){
            ex.fillInStackTrace();
            listener.onActionError(ex);
        }
    }
    /**
     * Sends this payout as a PDF over WhatsApp through the prepaid chat account. It uses the same
     * dialog as email, filled with a phone number and a message, and has no subject field. Unlike
     * the email path, the fields are not checked before sending. The listener receives X with
     * Cancelled on close, or the send result.
     */
    private void WhatsApp_Document_Expense(final POSPayout mPayout,@NonNull ActionListenerCallback listener){
        try {
            SysBranch sb = myDB.getSysBranch(mPayout.CO,mPayout.BRANCH);
            final GenesisDialog dButtons = new GenesisDialog(curActivity, Gravity.CENTER);
            dButtons.setContentView(R.layout.dialog_send_message);

            TextView title = dButtons.findViewById(R.id.title);
            TextView message = dButtons.findViewById(R.id.message);
            ImageButton ib = dButtons.findViewById(R.id.btnClose);
            ib.setOnClickListener(v -> {
                SparseArray<String> results = new SparseArray<>();
                results.put(0,"X");
                results.put(1,"Cancelled");
                listener.onActionComplete(results);
                dButtons.dismiss();
            });

            final NoImeEditText nlPhone = dButtons.findViewById(R.id.txtTo);
            nlPhone.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,nlPhone,true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> results) {
                            String Code,Message, DataResult;

                            Code = Utils.Number_Map_String(results,0);
                            Message = Utils.Number_Map_String(results,1);
                            DataResult = Utils.Number_Map_String(results,2);

                            if(Code.equalsIgnoreCase("0")){
                                nlPhone.setText(DataResult);
                            } else
                                curActivity.dlg.ErrorDialog(Message);
                        }
                        @Override
                        public void onActionError(Throwable err) {}
                    });
                }
                catch (Exception ex){
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText nlContent = dButtons.findViewById(R.id.txtMessage);

            nlContent.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,nlContent,true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> results) {
                            String Code,Message, DataResult;

                            Code = Utils.Number_Map_String(results,0);
                            Message = Utils.Number_Map_String(results,1);
                            DataResult = Utils.Number_Map_String(results,2);

                            if(Code.equalsIgnoreCase("0")){
                                nlContent.setText(DataResult);
                            } else
                                curActivity.dlg.ErrorDialog(Message);
                        }
                        @Override
                        public void onActionError(Throwable err) {}
                    });
                }
                catch (Exception ex){
                    ex.fillInStackTrace();
                }
            });

            final Button button = dButtons.findViewById(R.id.button);

            StringBuilder myBody = new StringBuilder();
            myBody.append("Payout Code: <b>").append(mPayout.PAYOUTCODE).append("</b>").append("<br>");
            if(!mPayout.DETAILS.isEmpty())
                myBody.append("Details: <b>").append(mPayout.DETAILS).append("</b>").append("<br>");
            if(!mPayout.REFERENCE.isEmpty())
                myBody.append("Reference: <b>").append(mPayout.REFERENCE).append("</b>").append("<br>");
            if(mPayout.CASHUPNO > 0)
                myBody.append("Cash-Up No.: <b>").append(mPayout.CASHUPNO).append("</b>").append("<br>");
            myBody.append("<br>Amount: <b>").append(Utils.format2Decimal(mPayout.AMOUNT)).append("</b>");
            message.setText(Utils.fromHtml(myBody.toString()));
            message.setVisibility(View.VISIBLE);

            // Defaults are the branch telephone as recipient and a fixed message line.
            nlPhone.setText(sb.BRTel);
            nlContent.setText("Please find attached document.");

            button.setOnClickListener(v -> {
                String mPhone = Objects.requireNonNull(nlPhone.getText()).toString();
                String mMessage = Objects.requireNonNull(nlContent.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");
                // Background checks, in order: without CurrentProfile the result is App is Not
                // Registered; without an account or an account number it is account not found;
                // after that, funds are checked before the PDF is built and sent.
                Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    //---------------------CHECK THE AMOUNTS
                    try {
                        if(GENESIS.CurrentProfile != null){
                            genChatPrepaid myAccount = GenChatUtil.getAccount();
                            if(myAccount == null || myAccount.ACCOUNT.isEmpty()){
                                results.put(0,"E-0006");
                                results.put(1, "Sorry, genChat Account not found!");
                            }
                            else {
                                String mySubj = "";
                                String myMessage = mMessage;
                                // Sending needs the balance minus one rate to still be at least
                                // one rate, which means at least twice the rate. With CHAT_RATE 4,
                                // a BALANCE of 8 passes (8 - 4 = 4) and a BALANCE of 7 fails (7 -
                                // 4 = 3 < 4).
                                if ((myAccount.BALANCE - myAccount.CHAT_RATE) < myAccount.CHAT_RATE) {
                                    results.put(0, "E-0006");
                                    results.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                } else {
                                    // The till is found by till and cash-up number, and the PDF
                                    // uses the same EXPENSE_ file name as the email path, deleted
                                    // first.
                                    POSTillMaster mPOSTill = myDB.getPOSTillMaster(mPayout.CO,mPayout.BRANCH,mPayout.TILLNO,mPayout.CASHUPNO);
                                    mySubj = "Expense #" + mPayout.DocNo;
                                    String myFile  = "EXPENSE_" + mPayout.TXTP + "_" + mPayout.DocNo;
                                    myFile += ".pdf";
                                    final File PDF_FILE = new File(GENESIS.PDF_DIR, myFile);
                                    try {
                                        if(PDF_FILE.exists())
                                            //noinspection ResultOfMethodCallIgnored
                                            PDF_FILE.delete();
                                    }
                                    catch (Exception ex) {
                                        ex.fillInStackTrace();
                                    }
                                    File attach = PrintUtil.GenerateExpense_PDF(curActivity,sb,PDF_FILE.getPath(),mPOSTill,mPayout);
                                    // The array returned by the chat call replaces the local one,
                                    // so its codes and messages reach the listener unchanged.
                                    results = GenChatUtil.SendPrepaidPDF(sb.BRName, mPhone, mySubj, myMessage,attach);
                                }
                            }
                        } else {
                            results.put(0,"E-0006");
                            results.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception ex) {
                        // An exception reports E-0006 with its friendly message and an empty entry
                        // at index 2.
                        ex.fillInStackTrace();
                        results.put(0,"E-0006");
                        results.put(1, UserMessage.friendly(ex));
                        results.put(2,"");
                    }
                    return  results;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> rVal) {
                        try {
                            // The status view is hidden inside the try, so a failure there is also
                            // reported to the listener.
                            curActivity.dlg.StatusView(false,"");
                            listener.onActionComplete(rVal);
                        } catch (Exception ex){
                            listener.onActionError(ex);
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable ex) {
                        listener.onActionError(ex);
                    }
                    @Override
                    public void onComplete() {}
                });
                // Dismissed straight after the send starts, as in the email dialog.
                dButtons.dismiss();
            });

            title.setText(Utils.fromHtml("WhatsApp <b>#" + mPayout.TXTP + "/" + mPayout.DocNo + "</b>"));
            dButtons.show();
        } catch (Exception ex){
            ex.fillInStackTrace();
            listener.onActionError(ex);
        }
    }
    /**
     * Offers four actions for one payout: Slip, PDF, eMail and, only when the system parameter is
     * Y, Whatsapp. Each action passes its outcome to listener; the close button only dismisses the
     * dialog and never calls it.
     */
    protected void PrintOptions(final POSPayout mPayout, @NonNull ActionListenerCallback listener){
        try {
            final GenesisDialog dButtons = new GenesisDialog(curActivity, Gravity.CENTER);
            dButtons.setContentView(R.layout.dlg_profile_tasks);

            TextView title = dButtons.findViewById(R.id.title);
            ImageButton imageButton = dButtons.findViewById(R.id.btnClose);
            imageButton.setOnClickListener(v -> dButtons.dismiss());
            Button btn1 = dButtons.findViewById(R.id.btn1);
            Button btn2 = dButtons.findViewById(R.id.btn2);
            Button btn3 = dButtons.findViewById(R.id.btn3);
            Button btn4 = dButtons.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // Index 197 of GENESIS.SYS_Param is compared with Y, ignoring case; any other value
            // hides the Whatsapp button.
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param,197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.whatsapp_50), null, null);

            // Starts building and printing the slip, then closes the dialog; the results pass
            // straight through to listener.
            btn1.setOnClickListener(v -> {
                PrintingExpense(mPayout, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull final SparseArray<String> results) {
                        listener.onActionComplete(results);
                    }
                    @Override
                    public void onActionError(final Throwable err) {
                        listener.onActionError(err);
                    }
                });
                dButtons.dismiss();
            });

            // Generates the expense PDF on the io scheduler with an empty target path, looking up
            // the till by till number alone, and opens the returned file in a viewer with code 0
            // and Done. An exception while generating sets the result to null.
            btn2.setOnClickListener(v -> {
                dButtons.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    File rVal;
                    try
                    {
                        SysBranch sb = myDB.getSysBranch(mPayout.CO,mPayout.BRANCH);
                        POSTillMaster mPOSTill = myDB.getPOSTillMaster(mPayout.CO,mPayout.BRANCH,mPayout.TILLNO);
                        rVal = PrintUtil.GenerateExpense_PDF(curActivity,sb,"",mPOSTill,mPayout);
                    }
                    catch (Exception ex){
                        ex.fillInStackTrace();
                        rVal = null;
                    }
                    return rVal;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull File file) {
                        curActivity.dlg.StatusView(false,"");
                        try {
                            if(file != null){
                                Utils.OpenPDF(curActivity, file);
                                SparseArray<String> results = new SparseArray<>();
                                results.put(0,"0");
                                results.put(1,"Done");
                                listener.onActionComplete(results);
                            }
                            else {
                                SparseArray<String> results = new SparseArray<>();
                                results.put(0,"X");
                                results.put(1,"Whoops, the file could not be created. Please try again.");
                                listener.onActionComplete(results);
                            }
                        } catch (Exception ex){
                            listener.onActionError(ex);
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable ex) {
                        listener.onActionError(ex);
                    }
                    @Override
                    public void onComplete() {}
                });
            });

            // eMail and Whatsapp close this dialog before opening their own send dialog, and pass
            // that dialog's results straight through.
            btn3.setOnClickListener(v -> {
                dButtons.dismiss();
                Email_Document_Expense(mPayout, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> results) {
                        listener.onActionComplete(results);
                    }
                    @Override
                    public void onActionError(Throwable err) {
                        listener.onActionError(err);
                    }
                });
            });
            
            btn4.setOnClickListener(v -> {
                dButtons.dismiss();
                WhatsApp_Document_Expense(mPayout, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> results) {
                        listener.onActionComplete(results);
                    }
                    @Override
                    public void onActionError(Throwable err) {
                        listener.onActionError(err);
                    }
                });
            });

            // The title shows the document type and number, for example Print #POSDBP/42.
            title.setText(Utils.fromHtml("Print <b>#" + mPayout.TXTP + "/" + mPayout.DocNo + "</b>"));
            dButtons.show();
        } catch (Exception ex){
            listener.onActionError(ex);
        }
    }

    /**
     * Closes both database handles. Each close has its own try, so a failure on one still lets the
     * other close. Called from both onPause and onDestroy.
     */
    void CloseAllDB()
    {
        try{
            if(myDB != null)
                myDB.close();
        } catch (Exception ex){
            ex.fillInStackTrace();
        }
        try{
            if(DOCDB != null)
                DOCDB.close();
        } catch (Exception ex){
            ex.fillInStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends every slip in mySlips to the slip printer on the io scheduler and passes the result
     * array from PrintUtil.PrintJobs to listener unchanged, or any thrown error to onActionError.
     */
    private void PrintLoop(@NonNull ActionListenerCallback listener){
        // The map is copied on the calling thread, so a later PrintingExpense call that clears
        // mySlips cannot change the jobs while this loop runs.
        final HashMap<String, StringBuilder> slips = new HashMap<>(mySlips);
        Observable.fromCallable(() -> {
            // The printer is created on first use on the background thread and kept until
            // onDestroy closes it.
            if(myPrinter == null)
                myPrinter = new MyPrinter(curActivity);

            List<MyPrintJob> jobs = new ArrayList<>();
            MyPrintJob mpj;
            for (Map.Entry<String, StringBuilder> entry : slips.entrySet()) {
                mpj = new MyPrintJob();
                mpj.JOB_ID = entry.getKey();
                mpj.PRINT_BODY = entry.getValue().toString();
                // Every job is sent to the device code of the printer's SLIP_PRINTER.
                mpj.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                jobs.add(mpj);
            }

            return PrintUtil.PrintJobs(curActivity,myDB,jobs);
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> results) {
                try {
                    listener.onActionComplete(results);
                } catch (Exception ex){
                    listener.onActionError(ex);
                }
            }
            @Override
            public void onError(@NonNull Throwable e) {
                listener.onActionError(e);
            }
            @Override
            public void onComplete() {}
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_payouts, container, false);
        curActivity = (MyAppActivity) getActivity();

        if (curActivity != null) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                if(bundle.containsKey("TYPE")){
                    String mType = bundle.getString("TYPE");
                    if(mType != null && mType.equalsIgnoreCase("PAYIN")){
                        TXTP = "POSDBR";
                        curActivity.setTitle("Pay In");
                    } else {
                        TXTP = "POSDBP";
                        curActivity.setTitle("Pay Out");
                    }
                } else {
                    TXTP = "POSDBP";
                    curActivity.setTitle("Pay Out");
                }
            } else {
                TXTP = "POSDBP";
                curActivity.setTitle("Pay Out");
            }
            // The dialog helper and both database handles are set before the controls load,
            // because loadMain_Controls reads the type list from myDB and its handlers use
            // curActivity.dlg.
            curActivity.dlg = new DialogUtils(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            session = new LOCAL_SESSION(getContext());

            loadHeader_Controls(root);
            loadEmpty_Controls(root);
            loadMain_Controls(root);
        }
        else {
            // Without a host activity no controls are bound; the bare inflated view is returned
            // after the toast.
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // Disposing first stops pending background results from reaching views, databases and the
        // printer, which are released next.
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
        try {
            if (myPrinter != null)
                myPrinter.closeAll();
        } catch (Exception ex){
            ex.fillInStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Database handles are closed whenever the screen is paused.
        CloseAllDB();
    }
}
