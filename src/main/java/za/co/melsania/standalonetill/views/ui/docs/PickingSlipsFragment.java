/*
 * Lists picking slips one page at a time from the document database, filtered by free text,
 * creation date and a document type chosen in a spinner, and offers actions on each slip: viewing
 * its lines, deleting, printing to a slip printer, building a PDF, and queuing an e-mail or
 * sending a WhatsApp message with the PDF attached. Every search control leads to RefreshMethod,
 * which runs the query off the main thread and then rebuilds the pager buttons, the list adapter
 * and the row handlers from the returned page. The action dialogs start background work and report
 * back through ActionListenerCallback with a SparseArray: key 0 holds a status code, where "0"
 * means success, and key 1 holds a message. All subscriptions go into one CompositeDisposable that
 * onDestroy disposes, and the inherited database handles are closed on pause and on destroy.
 */
package za.co.melsania.standalonetill.views.ui.docs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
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
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerPickSlipsAdapter;

/**
 * Relies on inherited fields (curActivity, session, DOCDB, myDB, STKDB, ACCDB) that onCreateView
 * assigns before any control is wired. Every handler below assumes onCreateView ran with a
 * non-null host activity.
 */
public class PickingSlipsFragment extends CoreFragment {

    /**
     * Slip print bodies keyed by print job id. PrintingSale clears it on the main thread and fills
     * it on a background thread, and PrintLoop copies it before printing, so each print request
     * sees at most the one entry it built.
     */
    final HashMap<String, StringBuilder> mySlips;
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Page most recently requested through RefreshMethod, starting at 1. The swipe refresh and the
     * delete handler reload this page rather than the first.
     */
    int last_page = 1;
    /**
     * Number of rows requested per page; passed to searchORDPickSlipHdrs together with the page
     * number.
     */
    final int page_max = 10;
    private MyPrinter myPrinter;
    /**
     * Search filters for RefreshMethod: queryDate is the raw text of the date field and queryType
     * is the stripped code of the spinner item. Both are read again from the controls on every
     * search, so values set elsewhere are overwritten.
     */
    String queryDate, queryType;
    private LinearLayout vwPager;
    TextView txtFooter;
    private RecyclerView listDoc;
    RecyclerPickSlipsAdapter objAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds every subscription the fragment starts, so onDestroy can stop pending callbacks before
     * the views and databases go away.
     */
    private final CompositeDisposable disposables;
    /**
     * Subscription of the latest search only. RefreshMethod disposes it before starting another,
     * so a slow earlier query cannot overwrite the list with stale rows.
     */
    private Disposable searchDisposable;
    private TextInputEditText edtWords,edtDate;
    private Spinner spTypes;

    /**
     * Free-text search words. Set from edtWords on Enter, on keyboard completion, and on date or
     * type changes; RefreshMethod turns null into an empty string.
     */
    String query;
    /**
     * Extra named filters for the search. The background callable in RefreshMethod rebuilds it on
     * every query, and CreateDate is the only key ever put into it.
     */
    private final HashMap<String, String> params = new HashMap<>();

    /**
     * Builds the long-lived collections in the constructor so they exist before any view is
     * created. queryType starts empty, but RefreshMethod replaces it from the spinner before every
     * query.
     */
    public PickingSlipsFragment() {
        disposables = new CompositeDisposable();
        mySlips = new HashMap<>();
        queryType = "";
    }
    /**
     * Looks up the empty-state panel and its message label. This must run before any search result
     * arrives, because ShowRecords dereferences both.
     */
    void loadEmpty_Controls(View v){
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }
    /**
     * Clears the text, date and type filters, both in the fields and in the controls, then reloads
     * page 1. An exception stops the reset at that step and is swallowed.
     */
    protected void ResetSearch(){
        try {
            query = "";
            queryDate = "";
            queryType = "";
            edtWords.setText("");
            edtDate.setText("");
            // Moving the spinner back to its first entry, ALL, can also fire its selection
            // listener and start another search. Because RefreshMethod disposes the previous
            // search, only the newest one updates the list.
            spTypes.setSelection(0);
            RefreshMethod(1);
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }
    /**
     * Binds the search bar, list, swipe refresh and pager views, and attaches their listeners. The
     * spinner listener is attached before the adapter is set, so the spinner's initial selection
     * reaches onItemSelected; that is what runs the first search, because nothing else loads
     * records when the screen opens. A failure anywhere here is shown as a toast instead of
     * breaking view creation.
     */
    void loadMain_Controls(View v){
        try {
            Button btnReset = v.findViewById(za.co.melsania.standalonetill.R.id.btnReset);
            btnReset.setOnClickListener(view -> {
                ResetSearch();
            });

            edtWords = v.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            edtDate = v.findViewById(za.co.melsania.standalonetill.R.id.edtDate);
            spTypes = v.findViewById(za.co.melsania.standalonetill.R.id.spTypes);
            listDoc =  v.findViewById(R.id.lstEvents);
            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
            vwPager = v.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = v.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());
            // The refresh spinner is switched off at once because RefreshMethod shows its own
            // status view. The reload keeps the current page, so a user on page 3 stays on page 3.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            // Only ACTION_DOWN is handled, so one Enter press, which also produces an ACTION_UP,
            // starts exactly one search. Returning true consumes the key so the field does not act
            // on it further.
            edtWords.setOnKeyListener((view, keyCode, keyEvent) -> {
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                                || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // Puts back the query kept in the field, so a recreated view shows the same words the
            // last search used.
            edtWords.setText(query);
            // A tap opens the app's own full keyboard. Its callback puts a status code at index 0,
            // a message at 1 and the typed text at 2. Only status 0 copies the text into the field
            // and searches from page 1; any other status shows the message.
            edtWords.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String statusCode = Utils.Number_Map_String(result, 0);
                            String statusMsg = Utils.Number_Map_String(result, 1);
                            String keyText = Utils.Number_Map_String(result, 2);

                            if (statusCode.equalsIgnoreCase("0")) {
                                edtWords.setText(keyText);
                                query = keyText;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(statusMsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            // The current field text is parsed with the pattern yyyy/MM/dd to seed the picker.
            // Whatever text the picker returns at index 2 is stored as is and later sent as the
            // CreateDate filter.
            edtDate.setOnClickListener(view -> {
                try {
                    Date currentDate = Utils.String2Date("yyyy/MM/dd",Objects.requireNonNull(edtDate.getText()).toString());
                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(edtDate.getHint()).toString(), "", currentDate, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String statusCode = Utils.Number_Map_String(result,0);
                            String statusMsg = Utils.Number_Map_String(result,1);
                            String keyText = Utils.Number_Map_String(result,2);

                            if(statusCode.equalsIgnoreCase("0")){
                                // Reads the words field again, so text typed but not yet submitted
                                // with Enter is included in the date-filtered search.
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                edtDate.setText(keyText);
                                RefreshMethod(1);
                            }else
                                curActivity.dlg.ErrorDialog(statusMsg);
                        }
                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            // Every selection change, including the first one after the adapter is set, reads the
            // words again and restarts the search at page 1.
            spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Each entry starts with the code that RefreshMethod strips out and compares: 1
            // selects the DEBSOR type, 2 selects DEBQOT, and 0 leaves the type list empty.
            String[] Documents ={"0 - ALL","1 - ORDERS","2 - QUOTATIONS"};
            final ArrayAdapter<String> objAdapter = new ArrayAdapter<>(curActivity,
                    android.R.layout.simple_spinner_item, Documents);
            objAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTypes.setAdapter(objAdapter);
            spTypes.setSelection(0);
            edtWords.requestFocus();
        }catch (Exception e){
            e.fillInStackTrace();
            Toast.makeText(getContext(),UserMessage.friendly(e,"open this screen"),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches between the list and the empty-state panel. The panel's message is set on every
     * call, so it is in place whenever the list is hidden.
     */
    private void ShowRecords(boolean isTi){
        String warned = "No invoice found!!";

        MessageEmpty.setText(Utils.fromHtml(warned));
        if(isTi){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the footer and the pager row from DOCDB.TOTAL_PAGES and DOCDB.PAGE_NUM as they stand
     * after the search. With no page count, the footer shows the number of rows returned and no
     * buttons appear. Otherwise the footer shows current/total and up to five buttons: first, one
     * page before, the current page in the accent style, one page after, and last.
     */
    private void ShowPagination(int page_number, List<ORDPickSlipHdr> result){
        if (DOCDB.TOTAL_PAGES <=0){
            String footer = "Records <b>" + result.size() + "</b>";
            txtFooter.setText(Utils.fromHtml(footer));
            // Old buttons are removed on every call, so buttons never pile up across searches.
            vwPager.removeAllViews();
        }else{
            String footer = "<b>" + DOCDB.PAGE_NUM + "/" +DOCDB.TOTAL_PAGES + "</b>";
            txtFooter.setText(Utils.fromHtml(footer));
            vwPager.removeAllViews();
            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
            layParams.setMargins(5, 5, 5, 5);

            // Only a page count above 1 produces buttons. A single page gets the footer alone.
            if (DOCDB.TOTAL_PAGES <=0) return;
            if (DOCDB.TOTAL_PAGES ==1) return;

            // A page number beyond the last page leaves the pager row empty, with only the footer.
            if (page_number > DOCDB.TOTAL_PAGES) return;
            int start_num = 1;
            // r is the exclusive upper bound of the following-page loop, so exactly one page after
            // the current one is offered when it exists.
            int r = page_number+2;
            boolean needsFirst = true;
            boolean needsCenter = true;

            // From page 2 on, a << button tagged with page 1 is added, and the preceding-page loop
            // is narrowed to start one page back. needsFirst then sends the current-page button
            // through the needsCenter branch.
            if (page_number>1){
                Button btnFirst = new Button(curActivity );
                btnFirst.setLayoutParams(layParams );
                btnFirst.setTag(1);
                btnFirst.setText("<<");
                btnFirst.setHint("First Page");
                btnFirst.setOnClickListener(view -> {
                    int page_numClick = (int) view.getTag();
                    RefreshMethod(page_numClick);
                });
                vwPager.addView(btnFirst);

                start_num = page_number -1;
                needsFirst = false;
            }
            // Traced with 5 pages: on page 3 this loop adds 2 and the row reads << 2 [3] 4 >>; on
            // page 1 it adds nothing and the row reads [1] 2 >>; on page 5 it adds 4 and the row
            // reads << 4 [5].
            for (int i = start_num; i < page_number; i++) {
                if(i > 0){
                    Button btnPager = new Button(curActivity );
                    btnPager.setLayoutParams(layParams );
                    btnPager.setTag(i);
                    btnPager.setText(String.valueOf(i));
                    btnPager.setHint("Page " + i);
                    // Each button reads its target page back from its tag, because a lambda cannot
                    // capture the changing loop variable i.
                    btnPager.setOnClickListener(view -> {
                        int page_numClick = (int) view.getTag();
                        RefreshMethod(page_numClick);
                    });
                    vwPager.addView(btnPager);

                }
            }
            // The current-page button is built with the accent style and gets no click listener,
            // so tapping it does not reload.
            if(needsFirst){
                Button btnCenter =new  Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                btnCenter.setLayoutParams(layParams);
                btnCenter.setTag(page_number);
                btnCenter.setText(String.valueOf(page_number));
                btnCenter.setHint("Page " + page_number);
                vwPager.addView(btnCenter);
                needsCenter = false;
            }
            if(needsCenter){
                if(page_number == DOCDB.TOTAL_PAGES){
                    Button btnCenter =new  Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    btnCenter.setLayoutParams(layParams);
                    btnCenter.setTag(page_number);
                    btnCenter.setText(String.valueOf(page_number));
                    btnCenter.setHint("Page " + page_number);
                    vwPager.addView(btnCenter);
                }else{
                    Button btnCenter =new  Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    btnCenter.setLayoutParams(layParams);
                    btnCenter.setTag(page_number);
                    btnCenter.setText(String.valueOf(page_number));
                    btnCenter.setHint("Page " + page_number);
                    vwPager.addView(btnCenter);
                }
            }
            // Adds the page after the current one only while it does not exceed TOTAL_PAGES.
            for (int i = page_number+1; i < r; i++) {
                if(i <= DOCDB.TOTAL_PAGES){
                    Button btnPager = new Button(curActivity );
                    btnPager.setLayoutParams(layParams );
                    btnPager.setTag(i);
                    btnPager.setText(String.valueOf(i));
                    btnPager.setHint("Page " + i);
                    btnPager.setOnClickListener(view -> {
                        int page_numClick = (int) view.getTag();
                        RefreshMethod(page_numClick);
                    });
                    vwPager.addView(btnPager);
                }
            }

            // The >> button is tagged with TOTAL_PAGES and appears on every page except the last.
            if(page_number<DOCDB.TOTAL_PAGES){
                Button btnLast =new  Button(curActivity);
                btnLast.setLayoutParams(layParams);
                btnLast.setTag(DOCDB.TOTAL_PAGES);
                btnLast.setText(">>");
                btnLast.setHint("Last Page");
                btnLast.setOnClickListener(view -> {
                    int page_numClick = (int) view.getTag();
                    RefreshMethod(page_numClick);
                });
                vwPager.addView(btnLast);
            }
        }
    }
    /**
     * Runs one page of the search. The filters are read from the controls on the main thread; the
     * query itself runs on RxJava's single shared thread, so searches run one after another. An
     * exception inside the callable is swallowed and an empty list is returned, which shows the
     * empty-state panel instead of an error. Back on the main thread, the result rebuilds the
     * pager, replaces the adapter and wires the row actions to this page's rows.
     */
    private void RefreshMethod(int page_number) {
        // Stored before the query runs, so the swipe refresh and the delete handler reload this
        // page even if this search fails.
        last_page = page_number;
        queryDate = Objects.requireNonNull(edtDate.getText()).toString();
        // The spinner item, for example "1 - ORDERS", is reduced by Utils.StripCode to the value
        // compared below.
        queryType = Utils.StripCode((String)spTypes.getSelectedItem());
        if (query == null) query = "";
        curActivity.dlg.StatusView(true, "Loading Records...");

        // Disposing the previous search keeps its late result from reaching onNext, so only the
        // newest query changes the list and pager.
        if (searchDisposable != null) searchDisposable.dispose();
        Observable.fromCallable(() -> {
                    List<ORDPickSlipHdr> myRecords = new ArrayList<>();
                    try {
                        // params is a field shared by all searches, so it is cleared first. It is
                        // filled here on the background thread and read by the search call inside
                        // the same callable.
                        params.clear();
                        if (queryDate != null) {
                            if (!queryDate.isEmpty())
                                params.put("CreateDate", queryDate);
                        }
                        String[] DocTypes = new String[0];
                        // The area-code list passed to the search is empty for every search from
                        // this screen.
                        String[] AREACODES = new String[0];

                        // Type code 1 limits the search to DEBSOR documents and code 2 to DEBQOT.
                        // Any other code, including 0 for ALL, passes an empty DocTypes array.
                        if (queryType != null) {
                            if (!queryType.isEmpty()) {
                                if (queryType.equalsIgnoreCase("1"))
                                    DocTypes = new String[]{"DEBSOR"};
                                else if (queryType.equalsIgnoreCase("2"))
                                    DocTypes = new String[]{"DEBQOT"};
                            }
                        }

                        // Passes company and branch from the session, the type and area lists, the
                        // trimmed words, the date filter, the page number and page_max rows.
                        return DOCDB.searchORDPickSlipHdrs(session.CO, session.BRANCH, DocTypes, AREACODES, query, params, page_number, page_max);

                    }catch (Exception e){
                        e.fillInStackTrace();
                   }
                    return myRecords;
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ORDPickSlipHdr>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each search is added to the composite for onDestroy, and it is also kept
                        // on its own so the next search can cancel just this one.
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<ORDPickSlipHdr> result) {
                        // The loading status is cleared before any view work, so it goes away even
                        // if building the page throws.
                        curActivity.dlg.StatusView(false, "");
                        try {
                            ShowPagination(page_number,result);
                            // A new adapter is built for every page, and the listeners below close
                            // over this page's result list, so a clicked position indexes the rows
                            // on screen.
                            objAdapter = new RecyclerPickSlipsAdapter(result,false);
                            listDoc.setAdapter(objAdapter);

                            // Row taps open DocOptions, the delete icon asks for confirmation, and
                            // the print icon opens PrintOptions. Each handler looks its row up in
                            // this page's result.
                            objAdapter.setOnClickListner(new RecyclerPickSlipsAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    ORDPickSlipHdr model = result.get(position);
                                    if(model !=null){
                                        try{
                                            DocOptions(model);
                                        }catch (Exception e){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }
                                @Override
                                public void onDeleteClick(View v, int position){
                                    try {
                                        // Only slips whose Status is 0 can be deleted. For a
                                        // missing row or any other status, the tap does nothing
                                        // and shows no message.
                                        ORDPickSlipHdr hdr = result.get(position);
                                        if(hdr ==null)return;
                                        if(!hdr.Status.equalsIgnoreCase("0"))return;

                                        // Builds a yes/no confirmation dialog. Both the close
                                        // button and No only dismiss it.
                                        final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
                                        dialog.setContentView(R.layout.dialog_query);

                                        TextView title = dialog.findViewById(R.id.title);
                                        TextView message = dialog.findViewById(R.id.message);
                                        ImageButton mCloseButton = dialog.findViewById(R.id.btnClose);
                                        mCloseButton.setOnClickListener(v1 -> dialog.dismiss());

                                        Button btnYes = dialog.findViewById(R.id.btnYes);
                                        Button btnNo = dialog.findViewById(R.id.btnNo);

                                        btnNo.setOnClickListener(v12 -> dialog.dismiss());
                                        // The status is checked again when Yes is pressed. The
                                        // header delete decides the rest: detail lines, serials
                                        // and kit items are removed only after it succeeds, and
                                        // then an AppTrigger records the removal.
                                        btnYes.setOnClickListener(view1 -> {
                                            try{
                                                if(hdr.Status.equalsIgnoreCase("0")){
                                                    boolean fail = true;
                                                    if(DOCDB.deleteORDPickSlipHdr(hdr.CO,hdr.BRANCH,hdr.PickSlipNo)){
                                                        DOCDB.deleteORDPickSlipDet(hdr.CO,hdr.BRANCH,hdr.PickSlipNo);
                                                        DOCDB.deleteORDPickSlipSerials(hdr.CO,hdr.BRANCH,hdr.PickSlipNo);
                                                        DOCDB.deleteORDPickSlipKitItems(hdr.CO,hdr.BRANCH,hdr.PickSlipNo);

                                                        // The trigger carries action REMOVE, task ORDPICK,
                                                        // type DEBPIK, the slip number as DOCNO, the current
                                                        // date and time in the app's formats, the current
                                                        // user, and status 0.
                                                        AppTrigger trigger = new AppTrigger();
                                                        trigger.CO = hdr.CO;
                                                        trigger.BRANCH = hdr.BRANCH;
                                                        trigger.TASK_ACTION = "REMOVE";
                                                        trigger.TASK = "ORDPICK";
                                                        trigger.TXTP = "DEBPIK";
                                                        trigger.DOCNO = String.valueOf(hdr.PickSlipNo);

                                                        trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                                        trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                                        trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                                                        trigger.STATUS = "0";
                                                        myDB.createAppTrigger(trigger);
                                                        // If the deleted slip was the only row on a page
                                                        // after the first, the list steps back one page. For
                                                        // example, deleting the single row on page 3 reloads
                                                        // page 2, while a deletion on page 1 reloads page 1.
                                                        RefreshMethod(result.size() == 1 && last_page > 1 ? last_page - 1 : last_page);
                                                        dialog.dismiss();
                                                        fail = false;
                                                    }
                                                    // fail stays true only when the header delete
                                                    // returns false. An exception skips this line and is
                                                    // shown as a toast by the catch below.
                                                    if(fail) curActivity.dlg.ErrorDialog("Whoops, Failed to delete Picking Slip!");
                                                }
                                            }
                                            catch (Exception sx){
                                                Toast.makeText(curActivity, UserMessage.friendly(sx, "close this screen"), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        btnNo.setText(za.co.melsania.standalonetill.R.string.no);
                                        btnYes.setText(za.co.melsania.standalonetill.R.string.yes);

                                        title.setText(Utils.fromHtml("Delete"));
                                        // The slip number is shown in bold so the user can confirm
                                        // which slip will go.
                                        message.setText(Utils.fromHtml("Are you sure you want to delete Picking Slip <b>"+ hdr.PickSlipNo + "</b>?"));
                                        dialog.show();
                                    }catch (Exception e){
                                        e.fillInStackTrace();
                                    }
                                }
                                @Override
                                public void onEditClick(View v, int position) {
                                    ORDPickSlipHdr model = result.get(position);
                                }
                                @Override
                                public void onPrintClick(View v, int position) {
                                    ORDPickSlipHdr model = result.get(position);
                                    if(model !=null){
                                        try {
                                            PrintOptions(model,new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> result) {
                                                    String statusCode = Utils.Number_Map_String(result,0);
                                                    String statusMsg = Utils.Number_Map_String(result,1);
                                                    if (statusCode.isEmpty()) {
                                                        curActivity.dlg.ErrorDialog(statusMsg);
                                                    } else {
                                                        if(!statusCode.equalsIgnoreCase("0")) {
                                                            curActivity.dlg.ErrorDialog(statusMsg);
                                                        }
                                                    }
                                                }
                                                @Override
                                                public void onActionError(Throwable throwable) {
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                                                }
                                            });
                                        }catch (Exception e){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }
                            });
                            // The list is shown only when the page has rows. A non-empty DBERROR
                            // on DOCDB is shown afterwards, even when rows came back.
                            ShowRecords(!result.isEmpty());
                            if(!DOCDB.DBERROR.isEmpty()) curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                        }catch (Exception ex){
                            // A failure while building the page hides the list and shows the error
                            // in friendly form.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    /**
     * Shows the action dialog for a tapped row. Buttons btnPage1, btnPage3, btnPage4, btnPage5,
     * btnPage6 and btnPage7 are bound to btn1 to btn6 in that order. View, Print and PDF are
     * always shown; btnPage4 and btnPage5 are always hidden; WhatsApp shows only when system
     * parameter 197 reads Y. Each action closes the dialog after starting its work.
     */
    protected void DocOptions(ORDPickSlipHdr chosenHeader) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);
            TextView title = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);

            ImageButton mCloseButton = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            mCloseButton.setOnClickListener(view -> dialog.dismiss());

            Button btnPage1 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            Button btnPage3 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            Button btnPage4 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            Button btnPage5 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn4);
            Button btnPage6 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn5);
            Button btnPage7 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn6);

            btnPage1.setVisibility(View.VISIBLE);
            btnPage3.setVisibility(View.VISIBLE);
            btnPage4.setVisibility(View.GONE);
            btnPage5.setVisibility(View.GONE);

            // The parameter is compared case-insensitively with Y; any other value, including an
            // empty one, hides the WhatsApp button.
            boolean hasWhatsApp = Utils.Number_Map_String(GENESIS.SYS_Param,197).equalsIgnoreCase("Y");
            btnPage6.setVisibility(hasWhatsApp?View.VISIBLE:View.GONE);
            btnPage7.setVisibility(View.VISIBLE);

            btnPage1.setText(Utils.fromHtml("View"));
            btnPage3.setText(Utils.fromHtml("Print"));
            btnPage6.setText(Utils.fromHtml("WhatsApp"));
            btnPage7.setText(Utils.fromHtml("PDF"));

            btnPage1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btnPage3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);
            btnPage4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,za.co.melsania.standalonetill.R.drawable.export_db_50), null, null);
            btnPage5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);
            btnPage6.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,za.co.melsania.standalonetill.R.drawable.whatsapp), null, null);
            btnPage7.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,za.co.melsania.standalonetill.R.drawable.pdf_50), null, null);

            // View opens DOCLinesActivity with the header as the ORDPICKSLIPHDR extra. Its result
            // comes back to launchActivity at the end of this class.
            btnPage1.setOnClickListener(view -> {
                Intent objView = new Intent(curActivity, DOCLinesActivity.class);
                objView.putExtra("ORDPICKSLIPHDR", chosenHeader);
                launchActivity.launch(objView);
                dialog.dismiss();
            });
            btnPage3.setOnClickListener(view -> {
                // Print goes straight to PrintingSale without the print menu. Status 0 shows
                // nothing; an empty or any other status shows the message at index 1.
                PrintingSale(chosenHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String statusCode = Utils.Number_Map_String(result,0);
                        String statusMsg = Utils.Number_Map_String(result,1);
                        if (statusCode.isEmpty()) {
                            curActivity.dlg.ErrorDialog(statusMsg);
                        } else {
                            if(!statusCode.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(statusMsg);
                            }
                        }
                    }
                    @Override
                    public void onActionError(Throwable throwable) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                    }
                });
                dialog.dismiss();
            });
            // WhatsApp opens the send dialog directly. Its result is handled the same way as
            // Print's.
            btnPage6.setOnClickListener(view -> {
                WhatsApp_Document(chosenHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String statusCode = Utils.Number_Map_String(result,0);
                        String statusMsg = Utils.Number_Map_String(result,1);
                        if (statusCode.isEmpty()) {
                            curActivity.dlg.ErrorDialog(statusMsg);
                        } else {
                            if(!statusCode.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(statusMsg);
                            }
                        }
                    }
                    @Override
                    public void onActionError(Throwable throwable) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                    }
                });
                dialog.dismiss();
            });
            // PDF builds the slip on the IO scheduler. The branch, the order header, the customer
            // and the picking details are loaded, and an empty path is passed to
            // GeneratePICKSLIP_PDF. An exception inside the callable is caught and turned into a
            // null return.
            btnPage7.setOnClickListener(view -> {
                curActivity.dlg.StatusView(true,"Generating file...");

                Observable.fromCallable(() -> {
                            try {
                                SysBranch sysBranch = myDB.getSysBranch(chosenHeader.CO, chosenHeader.BRANCH);
                                DOCHeader objORDHDR = DOCDB.getORDHeader_DOCNO(chosenHeader.CO,chosenHeader.BRANCH, chosenHeader.TxTp, chosenHeader.DocNo);
                                // The customer is looked up by the slip's account and the AP value
                                // from the order header, so the order header must exist for this
                                // step.
                                DEBMaster customer = ACCDB.getDEBMaster(chosenHeader.CO, chosenHeader.BRANCH, chosenHeader.Account, objORDHDR.AP,"");
                                List<ORDPickSlipDet> chosenDetails = DOCDB.getORDPickSlipDets(chosenHeader.CO, chosenHeader.BRANCH, chosenHeader.PickSlipNo);
                                return PrintUtil.GeneratePICKSLIP_PDF(curActivity, sysBranch, "", customer, chosenHeader, chosenDetails);
                            }catch (Exception ignored){
                                ignored.fillInStackTrace();
                                return null;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }
                            @Override
                            public void onNext(File myPDF) {
                                curActivity.dlg.StatusView(false,"");
                                try{
                                    if(myPDF!=null)
                                        Utils.OpenPDF(curActivity,myPDF);
                                    else
                                        curActivity.dlg.ErrorDialog("Whoops, the file could not be created. Please try again.");
                                }catch (Exception io){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(io));
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                if(e !=null)
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                            @Override
                            public void onComplete() {
                            }
                        });
                dialog.dismiss();
            });
            // The title shows the order document number, while the print and send dialogs use the
            // picking slip number in their titles.
            title.setText(Utils.fromHtml("<b>#" +chosenHeader.DocNo + "</b>"));
            dialog.show();
        }catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Each handle is closed in its own try block, so a failure closing one still lets the others
     * close. Null handles are skipped.
     */
    void CloseAllDB(){
        try {
            if(myDB!=null)
                myDB.close();
        }catch (Exception e){
            e.fillInStackTrace();
        }
        try {
            if(DOCDB!=null)
                DOCDB.close();
        }catch (Exception e){
            e.fillInStackTrace();
        }
        try {
            if(STKDB!=null)
                STKDB.close();
        }catch (Exception e){
            e.fillInStackTrace();
        }
        try {
            if(ACCDB!=null)
                ACCDB.close();
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }
    /**
     * Print menu for a row: Slip, PDF, eMail and, when system parameter 197 reads Y, WhatsApp.
     * Slip, eMail and WhatsApp pass their results unchanged to listenerCallback. PDF opens the
     * file itself, leaves this dialog open and does not call listenerCallback. An exception while
     * building the dialog goes to onActionError.
     */
    protected void PrintOptions(ORDPickSlipHdr chosenHeader, ActionListenerCallback listenerCallback) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dialog.findViewById(R.id.title);

            ImageButton mCloseButton = dialog.findViewById(R.id.btnClose);
            // Closing reports status 0, so the caller treats a dismissed menu as success and shows
            // no error.
            mCloseButton.setOnClickListener(view -> {
                dialog.dismiss();
                SparseArray<String> response = new SparseArray<>();
                response.put(0,"0");
                listenerCallback.onActionComplete(response);

            });
            Button btnPage1 = dialog.findViewById(R.id.btn1);
            Button btnPage2 = dialog.findViewById(R.id.btn2);
            Button btnPage3 = dialog.findViewById(R.id.btn3);
            Button btnPage4 = dialog.findViewById(R.id.btn4);

            btnPage1.setVisibility(View.VISIBLE);
            btnPage2.setVisibility(View.VISIBLE);
            btnPage3.setVisibility(View.VISIBLE);
            btnPage4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param,197).equalsIgnoreCase("Y")? View.VISIBLE:View.GONE);

            btnPage1.setText(Utils.fromHtml("Slip"));
            btnPage2.setText(Utils.fromHtml("PDF"));
            btnPage3.setText(Utils.fromHtml("eMail"));
            btnPage4.setText(Utils.fromHtml("Whatsapp"));

            btnPage1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.print_50), null, null);
            btnPage2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.pdf_50), null, null);
            btnPage3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.mail_50), null, null);
            btnPage4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.whatsapp_50), null, null);

            // Slip prints through PrintingSale and passes both outcomes on to the caller's
            // callback.
            btnPage1.setOnClickListener(view -> {
                PrintingSale(chosenHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        listenerCallback.onActionComplete(result);
                    }
                    @Override
                    public void onActionError(Throwable throwable) {
                        listenerCallback.onActionError(throwable);
                    }
                });
                dialog.dismiss();
            });
            // Builds the PDF the same way as in DocOptions. Any stream error is reported with a
            // fixed message instead of the exception text, and onNext only opens a non-null file.
            btnPage2.setOnClickListener(view -> {
                curActivity.dlg.StatusView(true,"Generating file...");

                Observable.fromCallable(() -> {
                            try {
                                SysBranch sysBranch = myDB.getSysBranch(chosenHeader.CO, chosenHeader.BRANCH);
                                DOCHeader objORDHDR = DOCDB.getORDHeader_DOCNO(chosenHeader.CO,chosenHeader.BRANCH, chosenHeader.TxTp, chosenHeader.DocNo);
                                DEBMaster customer = ACCDB.getDEBMaster(chosenHeader.CO, chosenHeader.BRANCH, chosenHeader.Account, objORDHDR.AP,"");
                                List<ORDPickSlipDet> chosenDetails = DOCDB.getORDPickSlipDets(chosenHeader.CO, chosenHeader.BRANCH, chosenHeader.PickSlipNo);
                                return PrintUtil.GeneratePICKSLIP_PDF(curActivity, sysBranch, "", customer, chosenHeader, chosenDetails);
                            }catch (Exception ignored){
                                ignored.fillInStackTrace();
                                return null;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }
                            @Override
                            public void onNext(File myPDF) {
                                curActivity.dlg.StatusView(false,"");
                                if(myPDF!=null){
                                    try{
                                        Utils.OpenPDF(curActivity,myPDF);
                                    }catch (Exception e){
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.ErrorDialog("Failed to generate file");
                            }
                            @Override
                            public void onComplete() {
                            }
                        });
            });
            // The menu is dismissed before the e-mail dialog opens, so only the e-mail dialog is
            // showing.
            btnPage3.setOnClickListener(view -> {
                dialog.dismiss();
                Email_Document(chosenHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        listenerCallback.onActionComplete(result);
                    }
                    @Override
                    public void onActionError(Throwable throwable) {
                        listenerCallback.onActionError(throwable);
                    }
                });
            });
            // Same pattern as eMail, with the WhatsApp dialog.
            btnPage4.setOnClickListener(view -> {
                dialog.dismiss();
                WhatsApp_Document(chosenHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        listenerCallback.onActionComplete(result);
                    }
                    @Override
                    public void onActionError(Throwable throwable) {
                        listenerCallback.onActionError(throwable);
                    }
                });
            });
            // The title shows the picking slip number, not the order document number.
            title.setText(Utils.fromHtml("Print <b>#" +chosenHeader.PickSlipNo + "</b>"));
            dialog.show();
        }catch (Exception e){
            listenerCallback.onActionError(e);
        }
    }

    /**
     * Queues an e-mail of the picking slip PDF instead of sending it here. The order header and
     * customer are read on the calling thread before the dialog opens, and the customer's Email
     * fills the To field. Send checks the three fields, then on the IO scheduler writes the PDF
     * and saves a MailTrigger pointing at it. Back on the main thread it calls
     * Utils.RegisterMailWork and then forwards the result.
     */
    private void Email_Document(ORDPickSlipHdr chosenHeader, ActionListenerCallback listenerCallback){
        try {
            DOCHeader DOCHDR = DOCDB.getORDHeader_DOCNO(chosenHeader.CO,chosenHeader.BRANCH,chosenHeader.TxTp,chosenHeader.DocNo);
            DEBMaster customer = ACCDB.getDEBMaster(chosenHeader.CO,chosenHeader.BRANCH,chosenHeader.Account,DOCHDR.AP,"");

            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            TextView title = dialog.findViewById(R.id.title);
            TextView message = dialog.findViewById(R.id.message);

            ImageButton mCloseButton = dialog.findViewById(R.id.btnClose);
            // Closing reports status X with the message Cancelled, so the caller knows nothing was
            // queued.
            mCloseButton.setOnClickListener(view -> {
                SparseArray<String> response = new SparseArray<>();
                response.put(0,"X");
                response.put(1,"Cancelled");
                listenerCallback.onActionComplete(response);
                dialog.dismiss();
            });

            NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try{
                    // Keyboard text reaches the field only when the callback returns status 0; any
                    // other status shows its message. The same pattern repeats for the subject and
                    // message fields.
                    Utils.OpenFullKeyboard(curActivity, txtTo , false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String statusCode = Utils.Number_Map_String(result,0);
                            String statusMsg = Utils.Number_Map_String(result,1);
                            String keyText = Utils.Number_Map_String(result,2);
                            if(statusCode.equalsIgnoreCase("0")){
                                txtTo.setText(keyText);
                            }else
                                curActivity.dlg.ErrorDialog(statusMsg);
                        }
                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            });

            NoImeEditText txtSubject = dialog.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = dialog.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String statusCode = Utils.Number_Map_String(result,0);
                            String statusMsg = Utils.Number_Map_String(result,1);
                            String keyText = Utils.Number_Map_String(result,2);
                            if(statusCode.equalsIgnoreCase("0")){
                                txtSubject.setText(keyText);
                            }else
                                curActivity.dlg.ErrorDialog(statusMsg);
                        }
                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            });

            NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String statusCode = Utils.Number_Map_String(result,0);
                            String statusMsg = Utils.Number_Map_String(result,1);
                            String keyText = Utils.Number_Map_String(result,2);
                            if(statusCode.equalsIgnoreCase("0")){
                                txtMessage.setText(keyText);
                            }else
                                curActivity.dlg.ErrorDialog(statusMsg);
                        }
                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            });

            Button button = dialog.findViewById(R.id.button);
            // The subject row is made visible here. The WhatsApp dialog uses the same layout and
            // leaves this row as the layout defines it.
            vwSubject.setVisibility(View.VISIBLE);

            // The summary shows the account and, when the slip has a document number, that number
            // in the accent text colour. The label reads Invoice No. for every document type.
            StringBuilder body = new StringBuilder();
            body.append("Account: <b>").append(chosenHeader.Account).append("</b><br>");
            if (!chosenHeader.DocNo.isEmpty()) {
                String hexColor = Utils.getColorHex(curActivity,za.co.melsania.standalonetill.R.color.colorAccentText);
                body.append("Invoice No.: <font color='") .append(hexColor)
                        .append("'><b>").append(chosenHeader.DocNo).append("</b></font><br>");
            }
            message.setText(Utils.fromHtml(body.toString()));
            message.setVisibility(View.VISIBLE);
            txtTo.setText(customer.Email);
            // Default subject and body. The user can change both, but neither may be left empty.
            txtSubject.setText("Picking #" + chosenHeader.PickSlipNo);
            txtMessage.setText("Please find attached document.");

            // Fields are checked in the order To, subject, body. Only the first empty one is
            // flagged before returning, so each tap reports one missing field.
            button.setOnClickListener(view -> {
                String mailTo = Objects.requireNonNull(txtTo.getText()).toString();
                String mailBody = Objects.requireNonNull(txtMessage.getText()).toString();
                String mailSubject = Objects.requireNonNull(txtSubject.getText()).toString();

                if (mailTo.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                    return;
                }
                if (mailSubject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                    return;
                }
                if (mailBody.isEmpty()) {
                    txtMessage.setError("Please enter message body");
                    return;
                }
                // The work starts only after all three fields are non-empty. The field values are
                // captured here, so later edits do not affect this send.
                curActivity.dlg.StatusView(true,"Generating file(s)...");

                Observable.fromCallable(() -> {
                            SparseArray<String> myResult = new SparseArray<>();
                            try{
                                // The trigger carries task ORDER, the slip number as DOCNO and the
                                // slip's account. TRIES and STATUS start at 0, and PARAM_1 is
                                // filled with the PDF path once the file exists.
                                MailTrigger trigger = new MailTrigger();
                                trigger.CO = chosenHeader.CO;
                                trigger.BRANCH = chosenHeader.BRANCH;
                                trigger.TASK_ACTION = "";
                                trigger.TRIES = 0;
                                trigger.TASK = "ORDER";
                                trigger.MAIL_TO = mailTo;
                                trigger.MAIL_BODY = mailBody;
                                trigger.MAIL_SUBJECT = mailSubject;

                                trigger.TXTP = "";
                                trigger.DOCNO = String.valueOf(chosenHeader.PickSlipNo);
                                trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                                trigger.STATUS = "0";

                                trigger.STOCKCODE = "";
                                trigger.LINKCODE = "";
                                trigger.ACCOUNT = chosenHeader.Account;

                                SysBranch sysBranch = myDB.getSysBranch(chosenHeader.CO, chosenHeader.BRANCH);
                                List<ORDPickSlipDet> chosenDetails = DOCDB.getORDPickSlipDets(chosenHeader.CO, chosenHeader.BRANCH, chosenHeader.PickSlipNo);

                                // Every send of the same slip reuses the name PICK_<slip>.pdf in
                                // PDF_DIR, so any older copy is deleted first. Whether the delete
                                // succeeds is not checked, and generation runs either way.
                                String myFile = "PICK_" + chosenHeader.PickSlipNo + ".pdf";
                                File myPDF = new File(GENESIS.PDF_DIR,myFile);
                                try{
                                    if (myPDF.exists()) {
                                        myPDF.delete();
                                    }
                                }catch (Exception e){
                                    e.fillInStackTrace();
                                }
                                File filePath = PrintUtil.GeneratePICKSLIP_PDF(curActivity, sysBranch, myPDF.getPath(), customer, chosenHeader, chosenDetails);
                                // If no file comes back, no trigger is saved, and the user is told.
                                if(filePath==null){
                                    myResult.put(0,"X");
                                    myResult.put(1,"Whoops, the file could not be created. Please try again.");
                                    return myResult;
                                }
                                // The absolute path is stored, so whatever reads the trigger finds
                                // the file wherever PDF_DIR points.
                                trigger.PARAM_1 = filePath.getAbsolutePath();

                                // The boolean from updateMailTrigger becomes status 0 or X. An
                                // exception anywhere in the callable becomes X with a friendly
                                // message.
                                boolean success = myDB.updateMailTrigger(trigger);
                                if(success){
                                    myResult.put(0,"0");
                                    myResult.put(1,"Mail Trigger Saved");
                                }else{
                                    myResult.put(0,"X");
                                    myResult.put(1,"Failed to create Mail trigger");
                                }
                            }catch (Exception e){
                                e.fillInStackTrace();
                                myResult.put(0,"X");
                                myResult.put(1, UserMessage.friendly(e));
                            }
                            return myResult;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }
                            @Override
                            public void onNext(SparseArray<String> result) {
                                // The status view is cleared first, so it goes away even if the
                                // next calls throw.
                                curActivity.dlg.StatusView(false,"");
                                try{
                                    // RegisterMailWork is called for every result, including X
                                    // results where no trigger was saved, and only then is the
                                    // result forwarded.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    listenerCallback.onActionComplete(result);
                                }catch (Exception e){
                                    listenerCallback.onActionError(e);
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                listenerCallback.onActionError(e);
                            }
                            @Override
                            public void onComplete() {
                            }
                        });
                // The dialog closes as soon as the work starts; the outcome arrives later through
                // listenerCallback.
                dialog.dismiss();
            });
            title.setText(Utils.fromHtml("eMail <b>#" + chosenHeader.PickSlipNo + "</b>"));
            dialog.show();
        }catch (Exception e){
            e.fillInStackTrace();
            listenerCallback.onActionError(e);
        }
    }
    /**
     * Sends the slip PDF over WhatsApp through GenChatUtil's prepaid account. As with e-mail, the
     * order header and customer are read before the dialog opens, and the customer's CellPhone
     * fills the To field. There is no subject here, and the send button does not check for empty
     * fields. Every failure path returns status E-0006 with a message, and on a send the map
     * returned by SendPrepaidPDF replaces the local one.
     */
    private void WhatsApp_Document(ORDPickSlipHdr chosenHeader, ActionListenerCallback listenerCallback){
        try {
            DOCHeader DOCHDR = DOCDB.getORDHeader_DOCNO(chosenHeader.CO,chosenHeader.BRANCH,chosenHeader.TxTp,chosenHeader.DocNo);
            DEBMaster customer = ACCDB.getDEBMaster(chosenHeader.CO,chosenHeader.BRANCH,chosenHeader.Account,DOCHDR.AP,"");

            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            TextView title = dialog.findViewById(R.id.title);
            TextView message = dialog.findViewById(R.id.message);

            ImageButton mCloseButton = dialog.findViewById(R.id.btnClose);
            // Closing reports status X with Cancelled, the same contract as the e-mail dialog.
            mCloseButton.setOnClickListener(view -> {
                SparseArray<String> response = new SparseArray<>();
                response.put(0,"X");
                response.put(1,"Cancelled");
                listenerCallback.onActionComplete(response);
                dialog.dismiss();
            });

            NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String statusCode = Utils.Number_Map_String(result,0);
                            String statusMsg = Utils.Number_Map_String(result,1);
                            String keyText = Utils.Number_Map_String(result,2);
                            if(statusCode.equalsIgnoreCase("0")){
                                txtTo.setText(keyText);
                            }else
                                curActivity.dlg.ErrorDialog(statusMsg);
                        }
                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            });

            NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String statusCode = Utils.Number_Map_String(result,0);
                            String statusMsg = Utils.Number_Map_String(result,1);
                            String keyText = Utils.Number_Map_String(result,2);
                            if(statusCode.equalsIgnoreCase("0")){
                                txtMessage.setText(keyText);
                            }else
                                curActivity.dlg.ErrorDialog(statusMsg);
                        }
                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            });

            Button button = dialog.findViewById(R.id.button);

            StringBuilder body = new StringBuilder();
            body.append("Account: <b>").append(chosenHeader.Account).append("</b><br>");
            if (!chosenHeader.DocNo.isEmpty()) {
                String hexColor = Utils.getColorHex(curActivity,za.co.melsania.standalonetill.R.color.colorAccentText);
                body.append("Invoice No.: <font color='") .append(hexColor)
                        .append("'><b>").append(chosenHeader.DocNo).append("</b></font><br>");
            }
            message.setText(Utils.fromHtml(body.toString()));
            message.setVisibility(View.VISIBLE);
            // The To field holds a phone number here, taken from the customer record, but the
            // variable reading it is still named mailTo.
            txtTo.setText(customer.CellPhone);
            txtMessage.setText("Please find attached document.");

            // The values are captured when the button is pressed, and the dialog closes right
            // after the work starts.
            button.setOnClickListener(view -> {
                String mailTo = Objects.requireNonNull(txtTo.getText()).toString();
                String mailBody = Objects.requireNonNull(txtMessage.getText()).toString();
                curActivity.dlg.StatusView(true,"Sending...");

                Observable.fromCallable(() -> {
                            SparseArray<String> myResult = new SparseArray<>();
                            try{
                                // A null CurrentProfile is reported as not registered, and a
                                // missing or blank prepaid account is reported as not found. Both
                                // checks run before any file work.
                                if(GENESIS.CurrentProfile!=null) {
                                    genChatPrepaid prepaid_Account = GenChatUtil.getAccount();
                                    if(prepaid_Account!=null && !prepaid_Account.ACCOUNT.isEmpty()){
                                        // Keep at least one message's rate in reserve after sending
                                        double balance = prepaid_Account.BALANCE-prepaid_Account.CHAT_RATE;
                                        // Example: with CHAT_RATE 0.50, a BALANCE of 1.00 leaves
                                        // 0.50 and the message is sent, while 0.90 leaves 0.40 and
                                        // is refused. The balance must therefore be at least twice
                                        // the rate.
                                        if(balance<prepaid_Account.CHAT_RATE){
                                            myResult.put(0,"E-0006");
                                            myResult.put(1,"Sorry, insufficient funds to send WhatsApp!");
                                            return myResult;
                                        }

                                        String docTitle = "Picking #" + chosenHeader.PickSlipNo;
                                        SysBranch sysBranch = myDB.getSysBranch(chosenHeader.CO, chosenHeader.BRANCH);
                                        List<ORDPickSlipDet> chosenDetails = DOCDB.getORDPickSlipDets(chosenHeader.CO, chosenHeader.BRANCH, chosenHeader.PickSlipNo);

                                        // Uses the same PICK_<slip>.pdf name as the e-mail path,
                                        // so a WhatsApp send replaces any earlier copy in PDF_DIR.
                                        String myFile = "PICK_" + chosenHeader.PickSlipNo + ".pdf";
                                        File myPDF = new File(GENESIS.PDF_DIR,myFile);
                                        try{
                                            if (myPDF.exists()) {
                                                myPDF.delete();
                                            }
                                        }catch (Exception e){
                                            e.fillInStackTrace();
                                        }
                                        File filePath = PrintUtil.GeneratePICKSLIP_PDF(curActivity, sysBranch, myPDF.getPath(), customer, chosenHeader, chosenDetails);
                                        // The branch's BRName is passed as the sender name, and
                                        // the title Picking #<slip> travels with the typed
                                        // message.
                                        myResult = GenChatUtil.SendPrepaidPDF(sysBranch.BRName,mailTo,docTitle,mailBody,filePath);
                                    }else{
                                        myResult.put(0,"E-0006");
                                        myResult.put(1,"Sorry, genChat Account not found!");
                                    }
                                }else{
                                    myResult.put(0,"E-0006");
                                    myResult.put(1,"Sorry, App is Not Registered!");
                                }
                            }catch (Exception e){
                                e.fillInStackTrace();
                                myResult.put(0,"E-0006");
                                myResult.put(1, UserMessage.friendly(e));
                                // The exception path also sets index 2 to empty; the other paths
                                // leave it unset.
                                myResult.put(2,"");
                            }
                            return myResult;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }
                            @Override
                            public void onNext(SparseArray<String> result) {
                                try{
                                    // The status view is cleared inside the try, so an exception
                                    // from it is also reported through onActionError.
                                    curActivity.dlg.StatusView(false,"");
                                    listenerCallback.onActionComplete(result);
                                }catch (Exception er){
                                    listenerCallback.onActionError(er);
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                listenerCallback.onActionError(e);
                            }
                            @Override
                            public void onComplete() {
                            }
                        });
                dialog.dismiss();
            });
            title.setText(Utils.fromHtml("WhatsApp <b>#" + chosenHeader.PickSlipNo + "</b>"));
            dialog.show();
        }catch (Exception e){
            e.fillInStackTrace();
            listenerCallback.onActionError(e);
        }
    }
    /**
     * Builds the text of one picking slip and then passes it to PrintLoop. mySlips is cleared on
     * the main thread and filled on the IO thread, with the job key PICK_<slip>_0. Status 0 goes
     * on to printing; E-PRINT and its exception text go straight back to the caller.
     */
    private void PrintingSale(ORDPickSlipHdr chosenHeader, ActionListenerCallback listenerCallback) {
        curActivity.dlg.StatusView(true,"Printing The Slip...");
        mySlips.clear();

        Observable.fromCallable(() -> {
                    SparseArray<String> myResult = new SparseArray<>();
                    try {
                        // A null header skips the build but still reports status 0, so PrintLoop
                        // then runs with no jobs.
                        if (chosenHeader != null) {
                            Bitmap b = null;
                            try {
                                // When system setting 956 reads Y, an image is fetched from the
                                // server's V2/LOCAL-IMAGE path for this app id. The request asks
                                // for height 100 and sends the profile's server code, company and
                                // branch as query values. Any failure here leaves the image null,
                                // and the slip still prints.
                                if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,956).equalsIgnoreCase("Y")) {
                                    String imagesUrl = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/" + "IMAGESMALL";
                                    imagesUrl = imagesUrl + "?h=100";
                                    imagesUrl += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                                    b = Utils.getBitmapFromURL( imagesUrl );
                                }
                            }catch (Exception io){
                                io.fillInStackTrace();
                            }
                            String myFile = "PICK_" + chosenHeader.PickSlipNo + "_" + 0;

                            SysBranch sysBranch = myDB.getSysBranch(chosenHeader.CO, chosenHeader.BRANCH);
                            DOCHeader objORDHDR = DOCDB.getORDHeader_DOCNO(chosenHeader.CO,chosenHeader.BRANCH, chosenHeader.TxTp, chosenHeader.DocNo);
                            List<ORDPickSlipDet> chosenDetails = DOCDB.getORDPickSlipDets(chosenHeader.CO, chosenHeader.BRANCH, chosenHeader.PickSlipNo);
                            // The slip body is built from the image, the branch, the order header,
                            // the picking header and its detail lines. The N flag is passed as is.
                            StringBuilder myPrint = PrintUtil.PICKING_Slip(b,"N", sysBranch, objORDHDR, chosenHeader, chosenDetails);
                            mySlips.put(myFile, myPrint);
                        }
                        myResult.put(0,"0");
                        myResult.put(1,"Ready");
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        myResult.put(0,"E-PRINT");
                        myResult.put(1,"Exception: " + e.getMessage());
                    }
                    return myResult;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(SparseArray<String> result) {
                        curActivity.dlg.StatusView(false,"");
                        try{
                            // Only status 0 moves on to PrintLoop; anything else goes to the
                            // caller unchanged.
                            if(Utils.Number_Map_String(result,0).equalsIgnoreCase("0"))
                                PrintLoop(new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> result) {
                                        listenerCallback.onActionComplete(result);
                                    }
                                    @Override
                                    public void onActionError(Throwable throwable) {
                                        listenerCallback.onActionError(throwable);
                                    }
                                });
                            else
                                listenerCallback.onActionComplete(result);
                        }catch (Exception e){
                            listenerCallback.onActionError(e);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        listenerCallback.onActionError(e);
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends every prepared slip to the slip printer on the IO scheduler. The map is copied first,
     * so a later PrintingSale that clears mySlips cannot change the jobs of this print. MyPrinter
     * is created on the first print and kept until onDestroy closes it. The result map from
     * PrintJobs is forwarded as is.
     */
    private void PrintLoop(ActionListenerCallback listenerCallback) {
        final HashMap<String, StringBuilder> slips = new HashMap<>(mySlips);
        Observable.fromCallable(() -> {
                    if(myPrinter==null)
                        myPrinter = new MyPrinter(curActivity);

                    List<MyPrintJob> jobs= new ArrayList<>();
                    MyPrintJob job;
                    for (Map.Entry<String, StringBuilder> entry: slips.entrySet()) {
                        job = new MyPrintJob();
                        job.JOB_ID = entry.getKey();
                        job.PRINT_BODY = entry.getValue().toString();
                        // Every job goes to the same device, the one recorded as SLIP_PRINTER on
                        // the shared MyPrinter.
                        job.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                        jobs.add(job);
                    }
                    // PrintJobs also receives the hub database handle myDB along with the job
                    // list.
                    return PrintUtil.PrintJobs(curActivity, myDB, jobs);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> value) {
                        try{
                            listenerCallback.onActionComplete(value);
                        }catch (Exception e){
                            listenerCallback.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        listenerCallback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Inflates the layout and, only when the host activity is present, sets the title, a new
     * DialogUtils on the activity, the four database singletons and the session before binding any
     * control. The empty-state views are bound here, before any search can return, so ShowRecords
     * has them. Without an activity, only a toast is shown and the bare layout is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_picking_slips, container, false);
        curActivity = (MyAppActivity) getActivity();
        if(curActivity !=null) {
            curActivity.setTitle("Picking Slips");
            // The DialogUtils is stored on the activity itself, and every dialog and status view
            // in this class goes through curActivity.dlg.
            curActivity.dlg = new DialogUtils(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            session = new LOCAL_SESSION(getContext()) ;

            // Header controls are bound first, then the empty-state views, then the search
            // controls whose listeners start the first search.
            loadHeader_Controls(root);
            loadEmpty_Controls(root);
            loadMain_Controls(root);
        }
        else
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();

        return root;
    }
    /**
     * Disposes all subscriptions first, so no pending callback reaches the views after
     * destruction, then closes the databases and the printer. A failure closing the printer is
     * swallowed.
     */
    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
        try {
            if(myPrinter !=null)
                myPrinter.closeAll();
        }catch (Exception err){
            err.fillInStackTrace();
        }
    }
    /**
     * The databases are closed on every pause, not only on destroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        CloseAllDB();
    }

    /**
     * Handles the result of DOCLinesActivity from the View action. It must be registered before
     * the fragment is started, and a field initializer guarantees that. Status 0 with a message
     * shows success; 1 with a message shows an error; XX sets the same status as the host
     * activity's result and finishes it.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle bundle = data.getExtras();

                        String sharedText = "";
                        String message = "";
                        String statusCode = "";
                        if (bundle != null) {
                            if (bundle.containsKey("Text")) {
                                sharedText = bundle.getString("Text");
                            }
                            if (bundle.containsKey("Status")) {
                                statusCode = bundle.getString("Status");
                            }
                            if (bundle.containsKey("Message")) {
                                message = bundle.getString("Message");
                            }
                            // When both Message and MSG are present, MSG wins because it is read
                            // last.
                            if (bundle.containsKey("MSG")) {
                                message = bundle.getString("MSG");
                            }
                        }
                        // A missing Status key leaves the empty string, which matches no case, so
                        // nothing happens.
                        statusCode = Objects.requireNonNull(statusCode).trim();
                        switch (statusCode) {
                            case "0":
                                if (!Objects.requireNonNull(message).isEmpty())
                                    curActivity.dlg.SuccessDialog(message);
                                break;
                            case "1":
                                if (!Objects.requireNonNull(message).isEmpty()) {
                                    curActivity.dlg.ErrorDialog(message);
                                    return;
                                }
                                break;
                            // XX is passed up one level with an empty message, so the host
                            // activity closes as well and its own caller sees XX.
                            case "XX":
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("Status", "XX");
                                returnIntent.putExtra("Message", "");

                                curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                curActivity.finish();
                                break;
                        }
                    }
                }
            }
    );
}
