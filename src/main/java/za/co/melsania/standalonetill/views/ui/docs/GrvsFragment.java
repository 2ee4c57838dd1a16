/*
 * A fragment that lists stock receiving and return headers (STKGRVHEAD) one page at a time,
 * filtered by search words, a document date and a type spinner, and lets the user view, print,
 * export to PDF, email, WhatsApp or delete each one. Every filter change, swipe, pager tap and
 * post-action reload goes through RefreshMethod. RefreshMethod reads the views on the main thread,
 * searches documentDB on a single background thread, then rebuilds the pager, adapter and empty
 * view from the result. The fields q, zDate, zTxtp, last_page and params carry the search state
 * between these calls. The menu parks an invoiced GRV through a creditor picker whose result comes
 * back in launchActivity. onCreateView must assign the activity, dialog helper and database
 * handles before loadMain_Controls, because the spinner's first selection starts the first load.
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
import androidx.appcompat.widget.SwitchCompat;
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
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.views.selects.SelectCreditorActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKGRVAdapter;

/**
 * Extends CoreFragment, and all screen state lives in the fields below. Background work is always
 * subscribed through disposables, so onDestroy can cut every pending callback before the views and
 * database handles go away.
 */
public class GrvsFragment extends CoreFragment {

    /**
     * Shown in place of lstEvents by ShowRecords when a search returns no rows. Bound once in
     * loadEmpty_Controls.
     */
    private View EmptyView;
    /**
     * Its text is reset to the "No GRV found" message on every ShowRecords call, so any other text
     * set here is overwritten on the next load.
     */
    private TextView MessageEmpty;

    /**
     * A pull only reloads last_page with the current filters. The spinner indicator is cleared at
     * once because StatusView shows the progress instead.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the page buttons. ShowPagination empties it with removeAllViews and refills it after
     * every search result.
     */
    private LinearLayout vwPager;
    TextView txtFooter;

    private MyPrinter myPrinter;

    /**
     * txtWords supplies q, and edtDocDate supplies zDate as text in yyyy/MM/dd form, the same
     * pattern the date picker parses when it opens.
     */
    private TextInputEditText txtWords, edtDocDate;
    /**
     * Search words passed to searchSTKGRVHEADs. They are set from the trimmed text on Enter, on
     * keyboard confirm, or when the date or type changes. RefreshMethod turns null into "" before
     * the query runs.
     */
    String q;
    /**
     * Recomputed from edtDocDate at the start of every RefreshMethod call, so a value assigned
     * elsewhere lasts only until the next load.
     */
    String zDate;
    /**
     * Type code stripped from the spinner text. In RefreshMethod "1" selects STKGRV, "2" selects
     * STKRTD, and anything else leaves the type list empty.
     */
    String zTxtp;
    private RecyclerView lstEvents;
    private Spinner spType;
    /**
     * Recreated for each result page, so it always wraps the list r from the most recent onNext.
     */
    RecyclerSTKGRVAdapter objAdapter;

    /**
     * Collects every subscription this fragment starts. onDestroy disposes it first so that late
     * results cannot reach views or dialogs after teardown.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The subscription of the most recent list load. RefreshMethod disposes it before starting
     * another, so a superseded query never replaces the newer page in the list.
     */
    private Disposable searchDisposable;

    /**
     * Server connection used by ParkInvoicedGRV from an io thread. It is created with the
     * fragment.
     */
    final ServerSTKConnection SRV_STK = new ServerSTKConnection();
    /**
     * Extra search filters for searchSTKGRVHEADs, cleared and refilled inside each load. Loads run
     * on Schedulers.single, which runs them one after another, so two queries never fill this map
     * at the same time.
     */
    private final HashMap<String, String> params = new HashMap<>();

    /**
     * Binds the empty-state views that ShowRecords toggles. It must run before the first search
     * result arrives.
     */
    void loadEmpty_Controls(View view){
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
    }

    /**
     * Clears the words, date and type filters, then reloads page 1. If the spinner was on another
     * type, setSelection(0) also fires onItemSelected and starts its own page-1 load. Because
     * searchDisposable is disposed on each new load, only the last of these loads updates the
     * screen.
     */
    protected void ResetSearch(){

        try {

            q = "";
            zDate = "";
            zTxtp = "";
            txtWords.setText("");
            edtDocDate.setText("");
            spType.setSelection(0);

            RefreshMethod(1);

        }
        catch (Exception ex)
        {
            // Any failure here is dropped without a message, and the fields keep whatever was
            // already cleared.
            ex.fillInStackTrace();
        }

    }

    /**
     * Binds the list screen's views and wires their listeners. The spinner adapter is attached
     * last. Android fires onItemSelected for position 0 once the spinner is laid out, and that
     * callback performs the screen's first RefreshMethod(1).
     */
    void loadMain_Controls(View view){

        try {

            // The menu button opens PageOptions, whose single entry starts the park-invoiced-GRV
            // flow.
            ImageButton btnMenu = view.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> {

                PageOptions();

            });

            // Some ids come from the app's own R and others from the genesissystems R, so each
            // lookup must use the class that defines that id in the layout.
            Button btnReset = view.findViewById(za.co.melsania.standalonetill.R.id.btnReset);
            btnReset.setOnClickListener(v -> {

                ResetSearch();

            });

            txtWords = view.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            lstEvents = view.findViewById(R.id.lstEvents);
            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            vwPager = view.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = view.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);
            edtDocDate = view.findViewById(za.co.melsania.standalonetill.R.id.edtDate);

            spType = view.findViewById(za.co.melsania.standalonetill.R.id.spTypes);

            // The layout manager must be set before RefreshMethod attaches an adapter, or
            // RecyclerView shows no rows.
            lstEvents.setLayoutManager(new LinearLayoutManager(getContext()));
            lstEvents.setItemAnimator(new DefaultItemAnimator());

            // The refresh keeps the current page and filters rather than returning to page 1.
            swipeRefreshLayout.setOnRefreshListener(() -> {

                swipeRefreshLayout.setRefreshing(false);

                RefreshMethod(last_page);

            });

            // Only ACTION_DOWN is handled, so one key press gives one search. Returning true for
            // Enter, numpad Enter and Search consumes the key, and every other key falls through
            // to normal editing.
            txtWords.setOnKeyListener((v, keyCode, event) -> {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:

                            // For example, typing "  abc " and pressing Enter searches for "abc"
                            // from page 1. requireNonNull throws if getText is null, and the
                            // exception is not caught in this listener.
                            q = Objects.requireNonNull(txtWords.getText()).toString().trim();
                            RefreshMethod(1);
                            return true;
                    }
                }
                return false;
            });
            // Restores the last search words when the view is rebuilt, because q outlives the
            // view. q is null before the first search, which TextView shows as empty text.
            txtWords.setText(q);
            // A tap opens Utils.OpenFullKeyboard instead of the system keyboard. Its callback list
            // follows the convention used across this class: key 0 holds the result code, where
            // "0" means success, key 1 holds a message and key 2 holds the entered text.
            txtWords.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity,txtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String>list) {

                            String result = Utils.Number_Map_String(list,0);
                            String result_msg = Utils.Number_Map_String(list,1);
                            String str_rights = Utils.Number_Map_String(list,2);

                            // On success the text becomes both the field content and q, and page 1
                            // is reloaded. Any other code shows key 1 as an error and leaves the
                            // search unchanged.
                            if(result.equalsIgnoreCase("0")){
                                txtWords.setText(str_rights);
                                q = str_rights;
                                RefreshMethod(1);
                                txtWords.requestFocus();

                            }
                            else
                            {
                                curActivity.dlg.ErrorDialog(result_msg);
                            }

                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                }
                catch (Exception ex)
                {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });

            // Opens a date picker seeded with the current field text parsed as yyyy/MM/dd, using
            // the field hint as the picker title. A parse failure reaches the catch below as an
            // error dialog.
            edtDocDate.setOnClickListener(v -> {

                try {
                    Date curDate = Utils.String2Date("yyyy/MM/dd",Objects.requireNonNull(edtDocDate.getText()).toString());

                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(edtDocDate.getHint()).toString(), "", curDate, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> list) {

                            String result = Utils.Number_Map_String(list,0);
                            String result_msg = Utils.Number_Map_String(list,1);
                            String str_rights = Utils.Number_Map_String(list,2);

                            if(result.equalsIgnoreCase("0")){

                                // q is re-read from txtWords so that words typed but not yet
                                // submitted take part in the date-filtered search.
                                q = Objects.requireNonNull(txtWords.getText()).toString().trim();
                                edtDocDate.setText(str_rights);
                                RefreshMethod(1);

                            }
                            else
                            {
                                curActivity.dlg.ErrorDialog(result_msg);
                            }

                        }

                        // Picker errors are ignored, so the date and list stay as they were.
                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                }
                catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }

            });

            // The leading digit of each entry is the code that Utils.StripCode extracts and
            // RefreshMethod compares with "1" and "2". Changing the wording or order of these
            // entries changes which transaction types are searched.
            String[] items0 = new String[]{"0 - ALL", "1 - Receiving", "2 - Returns"};

            // Fires on each user change and also on the spinner's first layout, which is where the
            // initial page-1 load comes from.
            spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override

                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    // As with the date picker, the current words are picked up before reloading
                    // page 1 with the new type.
                    q = Objects.requireNonNull(txtWords.getText()).toString().trim();
                    RefreshMethod(1);

                }

                @Override

                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });

            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(curActivity,
                    android.R.layout.simple_spinner_item, items0);

            // Drop down layout style - list view with radio button

            dataAdapter1
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner

            spType.setAdapter(dataAdapter1);
            // Fixes position 0 ("ALL") as the starting filter.
            spType.setSelection(0);

            txtWords.requestFocus();

        }
        catch (Exception e)
        {

            // The failure is logged locally, and the toast tells the user the screen could not be
            // set up. Any listeners wired before the failing step stay active.
            e.fillInStackTrace();

            Toast.makeText(getContext(), UserMessage.friendly(e,"open this screen"), Toast.LENGTH_LONG).show();

        }



    }

    /**
     * Reuses the five-button task dialog layout and shows btn1 only. The other buttons are hidden
     * and blanked.
     */
    protected void PageOptions(){

        try {

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);

            TextView txtTitle = dialog.findViewById(R.id.title);

            ImageButton btnClose = dialog.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);
            Button btn4 = dialog.findViewById(R.id.btn4);
            Button btn5 = dialog.findViewById(R.id.btn5);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);
            btn5.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("Park Invoiced GRV"));
            btn2.setText(Utils.fromHtml(""));
            btn3.setText(Utils.fromHtml(""));
            btn4.setText(Utils.fromHtml(""));
            btn5.setText(Utils.fromHtml(""));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            // The menu is dismissed before the creditor picker opens. If no STK/STKGRV transaction
            // type is configured, getSysTxtp gives null and nothing further happens. Otherwise the
            // chosen creditor returns through launchActivity, which calls ParkInvoicedGRV when the
            // account status is "O".
            btn1.setOnClickListener(v -> {


                dialog.dismiss();

                // The TXTP extra passes the whole SysTxTp object to SelectCreditorActivity.
                SysTxTp txTp = myDB.getSysTxtp("STK", "STKGRV");
                if(txTp != null){

                    Intent session = new Intent(curActivity, SelectCreditorActivity.class);
                    session.putExtra("TXTP", txTp);
                    launchActivity.launch(session);

                }

            });

            txtTitle.setText(Utils.fromHtml("<b>Menu</b>"));

            dialog.show();

        }
        catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Swaps the list and the empty view. The empty message is set on every call even when rows are
     * shown, so it is ready the next time the list is empty.
     */
    private void ShowRecords(boolean bOk){

        MessageEmpty.setText(Utils.fromHtml("No GRV found!!"));

        if(bOk){
            lstEvents.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else
        {
            lstEvents.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows a form prefilled from the creditor's API settings, validates it, and asks the server
     * to park the supplier's invoice as a GRV. With a null client no dialog is shown and nothing
     * happens.
     */
    private void ParkInvoicedGRV(CRDMaster client){

        try{

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_park_invoiced_grv);

            TextView txtTitle = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);

            TextInputEditText txtAccount = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtAccount);
            TextInputEditText txtGenesisClient = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtGenesisClient);
            TextInputEditText txtGenesisShopCode = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtGenesisShopCode);
            TextInputEditText txtGenesisCO = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtGenesisCO);
            TextInputEditText txtGenesisBranch = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtGenesisBranch);
            TextInputEditText txtInvoiceNum = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtInvoiceNum);

            SwitchCompat swtEnroll = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtEnroll);
            SwitchCompat swtBackground = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtBackground);

            if(client != null){

                // The form is refused before it is shown only when both the client and shop code
                // are empty; either one is enough. For example, client "" and shop "S1" passes.
                if(client.GENESIS_API_CLIENT.isEmpty() && client.GENESIS_API_SHOPCODE.isEmpty()){

                    curActivity.dlg.ErrorDialog("Missing Genesis API Settings On Supplier");
                    return;

                }

                // The prefilled values can be edited. The values sent are read from the fields at
                // submit time, not from client.
                txtAccount.setText(client.Account);
                txtGenesisClient.setText(client.GENESIS_API_CLIENT);
                txtGenesisShopCode.setText(client.GENESIS_API_SHOPCODE);
                txtGenesisCO.setText(client.GENESIS_API_CO);
                txtGenesisBranch.setText(client.GENESIS_API_BRANCH);

                txtTitle.setText(Utils.fromHtml("Park GRV From <strong>" + client.Name + "</strong>"));

                ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);

                btnClose.setOnClickListener(v -> dialog.dismiss());

                Button button = dialog.findViewById(za.co.melsania.standalonetill.R.id.button);
                // The checks run in field order and stop at the first empty value. Each field's
                // error is cleared just before its own check, so a field further down keeps an
                // older error mark until validation reaches it.
                button.setOnClickListener(v -> {

                    try {

                        String taxAccount = Objects.requireNonNull(txtAccount.getText()).toString();
                        String genesisClient = Objects.requireNonNull(txtGenesisClient.getText()).toString();
                        String genesisShopCode = Objects.requireNonNull(txtGenesisShopCode.getText()).toString();
                        String genesisCO = Objects.requireNonNull(txtGenesisCO.getText()).toString();
                        String genesisBranch = Objects.requireNonNull(txtGenesisBranch.getText()).toString();
                        String strInvoiceNum = Objects.requireNonNull(txtInvoiceNum.getText()).toString();
                        boolean bEnroll = swtEnroll.isChecked();
                        boolean bBackground = swtBackground.isChecked();
                        // The two switches travel to the server as "Y" or "N" strings.
                        String strEnroll = bEnroll ? "Y" : "N";
                        String strBackground = bBackground ? "Y" : "N";

                        txtAccount.setError(null);
                        if(taxAccount.isEmpty()){
                            txtAccount.setError("Please enter Supplier's Account Number");
                            return;
                        }

                        txtGenesisClient.setError(null);
                        // The same either-or rule as above applies to the edited fields: client
                        // number or shop code.
                        if(genesisClient.isEmpty() && genesisShopCode.isEmpty()){
                            txtGenesisClient.setError("Please enter Supplier's Client Number Or Shop Code");
                            return;
                        }

                        txtGenesisCO.setError(null);
                        if(genesisCO.isEmpty()){
                            txtGenesisCO.setError("Please enter Supplier's Company Code");
                            return;
                        }

                        txtGenesisBranch.setError(null);
                        if(genesisBranch.isEmpty()){
                            txtGenesisBranch.setError("Please enter Supplier's Branch Code");
                            return;
                        }

                        txtInvoiceNum.setError(null);
                        if(strInvoiceNum.isEmpty()){
                            txtInvoiceNum.setError("Please enter Invoice Number");
                            return;
                        }

                        // The wait indicator stays up until onNext hides it.
                        curActivity.dlg.StatusView(true, "Please wait...");

                        // Runs on an io thread. Exceptions are folded into an "E-0006" response
                        // with a readable message, so failures usually reach onNext as data rather
                        // than onError.
                        Observable.fromCallable(() -> {

                            SparseArray<String> response = new SparseArray<>();

                            try {

                                // An unregistered app (no CurrentProfile) gets the same "E-0006"
                                // code with its own message and never calls the server.
                                if(GENESIS.CurrentProfile != null) {

                                    // The server's response list is returned as is. It must follow
                                    // the key-0 code and key-1 message convention that onNext
                                    // reads.
                                    return SRV_STK.ParkInvoicedGRV_GENESIS(DOCDB, genesisClient, genesisShopCode, genesisCO, genesisBranch, taxAccount, strInvoiceNum, strBackground, strEnroll);

                                }
                                else
                                {
                                    response.put(0,"E-0006");
                                    response.put(1,"Sorry, App is Not Registered!");
                                }

                            }
                            catch (Exception e) {

                                e.fillInStackTrace();

                                response.put(0,"E-0006");
                                response.put(1, UserMessage.friendly(e));
                                response.put(2,"");

                            }

                            return response;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> list) {

                                try {

                                    curActivity.dlg.StatusView(false, "");

                                    String Result_Code = Utils.Number_Map_String(list,0);
                                    String Result_Msg = Utils.Number_Map_String(list,1);

                                    // An empty code is treated as failure just like a non-"0"
                                    // code. The park dialog stays open on failure so the user can
                                    // correct the inputs and retry.
                                    if(!Result_Code.isEmpty()){

                                        if(Result_Code.equalsIgnoreCase("0")){

                                            // On success the current page is reloaded when the
                                            // success dialog closes or errors, so the newly parked
                                            // GRV appears in place.
                                            curActivity.dlg.SuccessDialog(Result_Msg, new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    RefreshMethod(last_page);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    RefreshMethod(last_page);
                                                }
                                            });

                                            // Only a successful park closes the form.
                                            dialog.dismiss();

                                        }
                                        else
                                        {
                                            curActivity.dlg.ErrorDialog(Result_Msg);
                                        }

                                    }
                                    else
                                    {
                                        curActivity.dlg.ErrorDialog(Result_Msg);
                                    }

                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }

                            }

                            @Override
                            public void onError(Throwable errorException) {

                                curActivity.dlg.ErrorDialog(UserMessage.friendly(errorException));

                            }

                            @Override
                            public void onComplete() {

                            }

                        });


                    }
                    catch (Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                });

                // Each form field below opens the on-screen keyboard and copies its confirmed text
                // into the field on code "0". Other codes show the message.
                txtAccount.setOnClickListener(v -> {

                    try {

                        Utils.OpenFullKeyboard(curActivity, txtAccount, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> list) {

                                String result = Utils.Number_Map_String(list, 0);
                                String result_msg = Utils.Number_Map_String(list, 1);
                                String str_rights = Utils.Number_Map_String(list, 2);

                                if (result.equalsIgnoreCase("0")) {

                                    txtAccount.setText(str_rights);

                                } else {
                                    curActivity.dlg.ErrorDialog(result_msg);
                                }

                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                });

                txtGenesisClient.setOnClickListener(v -> {

                    try {

                        Utils.OpenFullKeyboard(curActivity, txtGenesisClient, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> list) {

                                String result = Utils.Number_Map_String(list, 0);
                                String result_msg = Utils.Number_Map_String(list, 1);
                                String str_rights = Utils.Number_Map_String(list, 2);

                                if (result.equalsIgnoreCase("0")) {

                                    txtGenesisClient.setText(str_rights);

                                } else {
                                    curActivity.dlg.ErrorDialog(result_msg);
                                }

                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                });

                txtGenesisShopCode.setOnClickListener(v -> {

                    try {

                        Utils.OpenFullKeyboard(curActivity, txtGenesisShopCode, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> list) {

                                String result = Utils.Number_Map_String(list, 0);
                                String result_msg = Utils.Number_Map_String(list, 1);
                                String str_rights = Utils.Number_Map_String(list, 2);

                                if (result.equalsIgnoreCase("0")) {

                                    txtGenesisShopCode.setText(str_rights);

                                } else {
                                    curActivity.dlg.ErrorDialog(result_msg);
                                }

                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                });

                txtGenesisCO.setOnClickListener(v -> {

                    try {

                        Utils.OpenFullKeyboard(curActivity, txtGenesisCO, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> list) {

                                String result = Utils.Number_Map_String(list, 0);
                                String result_msg = Utils.Number_Map_String(list, 1);
                                String str_rights = Utils.Number_Map_String(list, 2);

                                if (result.equalsIgnoreCase("0")) {

                                    txtGenesisCO.setText(str_rights);

                                } else {
                                    curActivity.dlg.ErrorDialog(result_msg);
                                }

                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                });

                txtGenesisBranch.setOnClickListener(v -> {

                    try {

                        Utils.OpenFullKeyboard(curActivity, txtGenesisBranch, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> list) {

                                String result = Utils.Number_Map_String(list, 0);
                                String result_msg = Utils.Number_Map_String(list, 1);
                                String str_rights = Utils.Number_Map_String(list, 2);

                                if (result.equalsIgnoreCase("0")) {

                                    txtGenesisBranch.setText(str_rights);

                                } else {
                                    curActivity.dlg.ErrorDialog(result_msg);
                                }

                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                });

                txtInvoiceNum.setOnClickListener(v -> {

                    try {

                        Utils.OpenFullKeyboard(curActivity, txtInvoiceNum, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> list) {

                                String result = Utils.Number_Map_String(list, 0);
                                String result_msg = Utils.Number_Map_String(list, 1);
                                String str_rights = Utils.Number_Map_String(list, 2);

                                if (result.equalsIgnoreCase("0")) {

                                    txtInvoiceNum.setText(str_rights);
                                    // Confirming the invoice number submits the form at once,
                                    // running the full validation chain above as if the button had
                                    // been pressed.
                                    button.performClick();

                                } else {
                                    curActivity.dlg.ErrorDialog(result_msg);
                                }

                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                });

                // The dialog is shown only after every listener is attached.
                dialog.show();

            }
        }
        catch (Exception e){
            e.fillInStackTrace();
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Rebuilds the pager from DOCDB.TOTAL_PAGES and DOCDB.PAGE_NUM, which the last search set.
     * With more than one page it shows "<<", the page before, the current page with accent styling
     * and no click listener, the page after, and ">>". For example, page 3 of 6 gives << 2 3 4 >>,
     * page 1 of 6 gives 1 2 >>, and page 6 of 6 gives << 5 6.
     */
    private void ShowPagination(int page_number, List<STKGRVHEAD> events){

        // When the search reports no page count, the footer shows the returned row count and the
        // pager is emptied.
        if(DOCDB.TOTAL_PAGES > 0){

            // The footer reads as "current/total", for example "3/6".
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/"  + DOCDB.TOTAL_PAGES + "</b>"));

            vwPager.removeAllViews();

            // This local params shadows the search-filter field of the same name and holds only
            // button layout settings.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); //Layout Parameters for button
            params.setMargins(5, 5, 5, 5);

            if(DOCDB.TOTAL_PAGES > 0){

                // A single page, or a page number beyond the total, leaves the pager empty while
                // the footer still shows the page count.
                if(DOCDB.TOTAL_PAGES != 1 && page_number <= DOCDB.TOTAL_PAGES){

                    // i0 and i1 bound the neighbour buttons: one page before the current page (i0
                    // to page-1) and one after it (page+1 to i1-1).
                    int i0 = page_number - 1;
                    int i1 = page_number + 2;

                    boolean bPrevRange = false;

                    if(page_number > 1){

                        Button starting = new Button(curActivity);
                        starting.setLayoutParams(params);

                        starting.setTag(1);
                        starting.setText("<<");
                        starting.setHint("First Page");
                        // Each pager button stores its target page in its tag and reloads that
                        // page. If the tag is missing, page 1 is loaded.
                        starting.setOnClickListener(view -> {

                            int p_ = 1;
                            if (view.getTag() != null) {
                                p_ = (int) view.getTag();
                            }

                            RefreshMethod(p_);

                        });

                        vwPager.addView(starting);

                        // bPrevRange is set on the last page, but all three branches below add the
                        // same accent-styled current-page button.
                        if(page_number >= DOCDB.TOTAL_PAGES){
                            bPrevRange = true;
                        }

                        for(int i = i0; i < page_number; i++){

                            // Skips page 0, which arises when i0 is 0 on page 1, although the
                            // enclosing check already excludes page 1.
                            if(i > 0){

                                Button next = new Button(curActivity);
                                next.setLayoutParams(params);

                                next.setTag(i);
                                final String n = String.valueOf(i);
                                next.setText(n);

                                next.setHint("Page " + i);
                                next.setOnClickListener(view -> {

                                    int p_ = 1;
                                    if (view.getTag() != null) {
                                        p_ = (int) view.getTag();
                                    }

                                    RefreshMethod(p_);

                                });

                                vwPager.addView(next);

                            }

                        }

                    }

                    if(bPrevRange){

                        Button button = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        button.setLayoutParams(params);

                        button.setTag(page_number);

                        final String n_g = String.valueOf(page_number);
                        button.setText(n_g);

                        button.setHint("Page " + page_number);

                        vwPager.addView(button);

                    }
                    else if(page_number == DOCDB.TOTAL_PAGES){

                        Button button = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        button.setLayoutParams(params);

                        button.setTag(page_number);

                        final String n_g = String.valueOf(page_number);
                        button.setText(n_g);

                        button.setHint("Page " + page_number);

                        vwPager.addView(button);
                    }
                    else
                    {

                        Button button = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        button.setLayoutParams(params);

                        button.setTag(page_number);

                        final String n_g = String.valueOf(page_number);
                        button.setText(n_g);

                        button.setHint("Page " + page_number);

                        vwPager.addView(button);

                    }

                    // Stops at TOTAL_PAGES, so no button points past the last page.
                    for(int i = page_number + 1; i < i1; i++){

                        if(i <= DOCDB.TOTAL_PAGES){

                            Button button = new Button(curActivity);
                            button.setLayoutParams(params);

                            button.setTag(i);
                            final String n = String.valueOf(i);
                            button.setText(n);
                            button.setHint("Page " + i);
                            button.setOnClickListener(view -> {

                                int p_ = 1;
                                if (view.getTag() != null) {
                                    p_ = (int) view.getTag();
                                }

                                RefreshMethod(p_);

                            });

                            vwPager.addView(button);

                        }

                    }

                    // The ">>" button is added only when the current page is before the last one,
                    // and its tag holds TOTAL_PAGES.
                    if(page_number < DOCDB.TOTAL_PAGES){

                        Button ending = new Button(curActivity);
                        ending.setLayoutParams(params);

                        ending.setTag(DOCDB.TOTAL_PAGES);

                        ending.setText(">>");
                        ending.setHint("Last Page");
                        ending.setOnClickListener(view -> {

                            int p_ = 1;
                            if (view.getTag() != null) {
                                p_ = (int) view.getTag();
                            }

                            RefreshMethod(p_);

                        });

                        vwPager.addView(ending);

                    }

                }
            }

        }
        else {

            // For example, a search returning 7 rows with no page count shows "Records 7".
            txtFooter.setText(Utils.fromHtml("Records <b>" +  events.size() + "</b>"));

            vwPager.removeAllViews();

        }

    }

    /**
     * The page shown by the latest RefreshMethod. Swipe refresh, park success and delete reload
     * it, so their results appear without losing the user's place.
     */
    int last_page = 1;
    /**
     * Rows requested per page from searchSTKGRVHEADs.
     */
    final int page_max = 10;

    /**
     * The single loader for the list. It records the page, captures the filters from the views,
     * runs the query on Schedulers.single, and on the main thread rebuilds the pager, adapter, row
     * handlers and empty state.
     */
    private void RefreshMethod(int page_number){

        last_page = page_number;
        // Views are read here on the main thread. The background lambda reads only the captured
        // fields q, zDate and zTxtp.
        zDate = Objects.requireNonNull(edtDocDate.getText()).toString();
        // For example, "2 - Returns" is stripped to its code and later selects STKRTD.
        zTxtp = Utils.StripCode((String)spType.getSelectedItem());

        if(q == null){
            q = "";
        }

        curActivity.dlg.StatusView(true, "Loading Records...");

        // Disposing the previous load means its onNext never runs, so tapping pages quickly shows
        // only the last one requested.
        if (searchDisposable != null) searchDisposable.dispose();
        Observable.fromCallable(() -> {

            List<STKGRVHEAD> rr = new ArrayList<>();

            try {

                // The map is rebuilt for each query, so a date cleared since the last search is
                // not sent again.
                params.clear();

                if(zDate != null){
                    if(!zDate.isEmpty()){
                        params.put("GRVDATE", zDate);
                    }
                }

                // For the ALL entry, or any code other than "1" and "2", txns stays empty when
                // passed to the search.
                String[] txns = new String[]{};

                // A fixed set of status codes sent with every search, whatever filters are set.
                String[] status_items = new String[]{"5", "9", "7", "8", "C", "X", "O", "0"};

                if(zTxtp != null){
                    if(!zTxtp.isEmpty()){

                        if(zTxtp.equalsIgnoreCase("1")){
                            txns = new String[]{"STKGRV"};
                        }
                        else if(zTxtp.equalsIgnoreCase("2")){
                            txns = new String[]{"STKRTD"};
                        }

                    }
                }

                // An exception anywhere in this block, including a missing CurrentProfile, is
                // caught below. rr stays empty, and the screen then shows the empty view.
                rr = DOCDB.searchSTKGRVHEADs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, txns, status_items, q, params, page_number, page_max);


            }
            catch (Exception e) {
                e.fillInStackTrace();
            }

            return rr;
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKGRVHEAD>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
                // Kept so the next RefreshMethod can cancel this load.
                searchDisposable = d;
            }

            @Override
            public void onNext(List<STKGRVHEAD> r) {

                curActivity.dlg.StatusView(false, "");

                try {

                    // The pager is built before the adapter so that footer and buttons match the
                    // page whose rows are about to be shown.
                    ShowPagination(page_number, r);

                    objAdapter = new RecyclerSTKGRVAdapter(ACCDB, r,false);
                    lstEvents.setAdapter(objAdapter);
                    // The handlers close over r, the list for this page, so each position indexes
                    // the rows currently on screen.
                    objAdapter.setOnClickListner(new RecyclerSTKGRVAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {

                            // A row tap opens DocOptions for that header. A null entry is ignored.
                            STKGRVHEAD dh = r.get(position);
                            if (dh != null) {

                                try {

                                    DocOptions(dh);

                                }
                                catch (Exception e0) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e0));
                                }

                            }

                        }

                        @Override
                        public void onDeleteClick(View v, int position) {

                            try {

                                STKGRVHEAD gh = r.get(position);

                                if(gh != null) {

                                    // Asks for confirmation before deleting, using the shared
                                    // yes/no query layout.
                                    final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                    dialog.setContentView(R.layout.dialog_query);

                                    TextView txtTitle = dialog.findViewById(R.id.title);
                                    TextView txtMessage = dialog.findViewById(R.id.message);

                                    ImageButton btnClose = dialog.findViewById(R.id.btnClose);

                                    btnClose.setOnClickListener(v0 -> dialog.dismiss());

                                    Button btnYes = dialog.findViewById(R.id.btnYes);
                                    Button btnNo = dialog.findViewById(R.id.btnNo);

                                    btnNo.setOnClickListener(view -> dialog.dismiss());

                                    btnYes.setOnClickListener(view -> {

                                        try {

                                            // Only headers with status "O", "X" or "5" are
                                            // deleted. For any other status, pressing Yes leaves
                                            // the record and the dialog as they are.
                                            if(gh.GRVSTATUS.equalsIgnoreCase("O") || gh.GRVSTATUS.equalsIgnoreCase("X") || gh.GRVSTATUS.equalsIgnoreCase("5")){

                                                // The delete is keyed by company, branch,
                                                // transaction type and GRV number.
                                                boolean success = DOCDB.deleteSTKGRVHEAD(gh.CO, gh.Branch, gh.TXTP, gh.GRVNO);
                                                if(success){

                                                    // After a successful delete, a REMOVE AppTrigger for
                                                    // task STKGRV with status "0" records which document
                                                    // was removed, by whom and when. TASK is STKGRV even
                                                    // for STKRTD returns.
                                                    AppTrigger tk = new AppTrigger();
                                                    tk.CO = gh.CO;
                                                    tk.BRANCH = gh.Branch;
                                                    tk.TASK_ACTION = "REMOVE";
                                                    tk.TASK = "STKGRV";
                                                    tk.TXTP = gh.TXTP;
                                                    tk.DOCNO = gh.GRVNO;
                                                    tk.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                                    tk.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                                    tk.REQ_USER = GENESIS.CURRENT_USERCODE;
                                                    tk.STATUS = "0";
                                                    myDB.createAppTrigger(tk);

                                                    // The list reloads on the same page that was showing
                                                    // before the delete, or the one before it when this
                                                    // removes the only row of a later page.
                                                    RefreshMethod(r.size() == 1 && last_page > 1 ? last_page - 1 : last_page);
                                                    // The dialog closes after the reload has started.
                                                    dialog.dismiss();

                                                }
                                                else
                                                {
                                                    // A false result from deleteSTKGRVHEAD keeps the
                                                    // dialog open with this error.
                                                    curActivity.dlg.ErrorDialog("Whoops, Failed to delete GRV!");
                                                }

                                            }

                                        }
                                        catch (Exception e){
                                            // Exceptions from the delete path appear as a toast
                                            // rather than an error dialog.
                                            Toast.makeText(curActivity, UserMessage.friendly(e,"close this screen"), Toast.LENGTH_LONG).show();
                                        }

                                    });

                                    btnNo.setText(za.co.melsania.standalonetill.R.string.no);
                                    btnYes.setText(za.co.melsania.standalonetill.R.string.yes);
                                    txtTitle.setText(Utils.fromHtml("Delete"));
                                    // The prompt names the document by TXTP and DocNo, while the
                                    // delete itself uses GRVNO.
                                    txtMessage.setText(Utils.fromHtml("Are you sure you want to delete <b>" + gh.TXTP + "/" + gh.DocNo + "</b>?"));


                                    dialog.show();

                                }

                            }
                            catch (Exception ex){
                                // Failures while building the confirmation dialog are dropped, and
                                // no dialog appears.
                                ex.fillInStackTrace();
                            }

                        }

                        @Override
                        public void onEditClick(View v, int position) {

                            STKGRVHEAD gh = r.get(position);

                        }

                        @Override
                        public void onPrintClick(View view, int position) {

                            // The print icon on a row goes straight to PrintOptions, skipping
                            // DocOptions.
                            STKGRVHEAD dh = r.get(position);
                            if (dh != null) {

                                try {

                                    PrintOptions(dh, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> list) {

                                            String result = Utils.Number_Map_String(list,0);
                                            String result_msg = Utils.Number_Map_String(list,1);

                                            // A "0" code finishes quietly. Any other code, or an
                                            // empty code, is shown as an error, so a cancelled
                                            // email or WhatsApp dialog shows its "Cancelled"
                                            // message here.
                                            if(!result.isEmpty()){

                                                if(!result.equalsIgnoreCase("0")){
                                                    curActivity.dlg.ErrorDialog(result_msg);
                                                }

                                            }
                                            else
                                            {
                                                curActivity.dlg.ErrorDialog(result_msg);
                                            }

                                        }

                                        @Override
                                        public void onActionError(Throwable e) {

                                            // Null errors are ignored.
                                            if(e != null){
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }

                                        }
                                    });

                                }
                                catch (Exception e0) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e0));
                                }

                            }

                        }

                    });

                    // Chooses between the list and the empty view by whether this page has rows.
                    ShowRecords(!r.isEmpty());

                    // A database error recorded during the search is shown even when some rows
                    // came back.
                    if(!DOCDB.DBERROR.isEmpty()){
                        curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                    }

                }
                catch (Exception e) {

                    // If building the page fails, the list is hidden and the error is reported.
                    ShowRecords(false);

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

                }

            }

            @Override
            public void onError(Throwable errorException) {

                curActivity.dlg.ErrorDialog(UserMessage.friendly(errorException));

            }

            @Override
            public void onComplete() {

            }

        });


    }

    /**
     * Row menu with two actions: View opens the line items and Print leads to PrintOptions. It
     * reuses the app's own dlg_profile_tasks layout with btn3 and btn4 hidden.
     */
    protected void DocOptions(STKGRVHEAD gh){

        try {

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);

            TextView txtTitle = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);

            ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);

            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            Button btn2 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            Button btn3 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            Button btn4 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("View"));
            btn2.setText(Utils.fromHtml("Print"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);

            btn1.setOnClickListener(v -> {

                // DOCLinesActivity receives the whole header as the STKGRVHEAD extra, and its
                // result is handled by launchActivity.
                Intent lines = new Intent(curActivity, DOCLinesActivity.class);
                lines.putExtra("STKGRVHEAD",  gh);
                launchActivity.launch(lines);

                dialog.dismiss();

            });

            btn2.setOnClickListener(v -> {

                // PrintOptions opens its own dialog, and this menu is dismissed right after, so
                // only the print menu remains.
                PrintOptions(gh, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> list) {

                        String result = Utils.Number_Map_String(list,0);
                        String result_msg = Utils.Number_Map_String(list,1);

                        if(!result.isEmpty()){

                            if(!result.equalsIgnoreCase("0")){
                                curActivity.dlg.ErrorDialog(result_msg);
                            }

                        }
                        else
                        {
                            curActivity.dlg.ErrorDialog(result_msg);
                        }

                    }

                    @Override
                    public void onActionError(Throwable e) {

                        if(e != null){
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                    }
                });

                dialog.dismiss();

            });


            txtTitle.setText(Utils.fromHtml("<b>#" + gh.GRVNO + "</b>"));

            dialog.show();

        }
        catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Offers Slip, PDF, eMail and, when enabled, WhatsApp. Every path reports back through
     * callback with the same code and message list, so the caller's handler decides what the user
     * sees.
     */
    protected void PrintOptions(STKGRVHEAD gh, ActionListenerCallback callback){

        try {

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);

            TextView txtTitle = dialog.findViewById(R.id.title);

            ImageButton btnClose = dialog.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);
            Button btn4 = dialog.findViewById(R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // The WhatsApp button appears only when system parameter 197 equals "Y", ignoring
            // case.
            if(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y")){
                btn4.setVisibility(View.VISIBLE);
            }
            else
            {
                btn4.setVisibility(View.GONE);
            }

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));


            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);

            btn1.setOnClickListener(v -> {

                // Slip printing is asynchronous. The menu closes right away, and the outcome
                // arrives later through callback.
                PrintingSale(gh, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> list) {
                        callback.onActionComplete(list);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });

                dialog.dismiss();

            });

            btn2.setOnClickListener(v -> {

                // The menu closes before the file is generated, and StatusView shows progress
                // until onNext.
                dialog.dismiss();

                curActivity.dlg.StatusView(true, "Generating file...");

                Observable.fromCallable(() -> {

                    try {

                        // The branch, creditor master and detail lines are all loaded on the io
                        // thread before the PDF is built.
                        SysBranch myBR = myDB.getSysBranch(gh.CO, gh.Branch);
                        CRDMaster m = ACCDB.getCRDMaster(gh.CO, gh.Branch, gh.Account, gh.AP);
                        List<STKGRVDETL> details = DOCDB.getSTKGRVDETLs(gh.CO, gh.Branch, gh.TXTP, gh.GRVNO);

                        // Passes an empty output path, whereas the email and WhatsApp paths name
                        // the file TXTP_GRVNO.pdf in GENESIS.PDF_DIR.
                        return PrintUtil.GenerateGRV_PDF(curActivity, myBR, "", m, gh, details);

                    }
                    catch (Exception e){
                        e.fillInStackTrace();
                    }

                    // A failed generation returns null, which onNext reports as code "X" with a
                    // retry message.
                    return null;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(File r) {

                        curActivity.dlg.StatusView(false, "");

                        try {

                            if(r != null){

                                // The PDF is opened for viewing first, then success is reported as
                                // "0" with "Done".
                                Utils.OpenPDF(curActivity, r);

                                SparseArray<String> list = new SparseArray<>();
                                list.put(0,"0");
                                list.put(1,"Done");

                                callback.onActionComplete(list);

                            }
                            else
                            {
                                SparseArray<String> list = new SparseArray<>();
                                list.put(0,"X");
                                list.put(1,"Whoops, the file could not be created. Please try again.");

                                callback.onActionComplete(list);
                            }

                        } catch (Exception e) {

                            callback.onActionError(e);

                        }

                    }

                    @Override
                    public void onError(Throwable errorException) {

                        callback.onActionError(errorException);

                    }

                    @Override
                    public void onComplete() {

                    }

                });

            });

            // The print menu closes before the email form opens. The form's outcome is forwarded
            // unchanged.
            btn3.setOnClickListener(v -> {

                dialog.dismiss();
                Email_Document(gh, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> list) {
                        callback.onActionComplete(list);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }

                });

            });

            // The same forwarding as eMail, through WhatsApp_Document.
            btn4.setOnClickListener(v -> {

                dialog.dismiss();
                WhatsApp_Document(gh, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> list) {
                        callback.onActionComplete(list);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }

                });

            });

            // The title shows the document as TXTP/GRVNO, for example "STKRTD/15".
            txtTitle.setText(Utils.fromHtml("Print <b>#" + gh.TXTP + "/" + gh.GRVNO + "</b>"));

            dialog.show();

        }
        catch (Exception e){
            // Any failure while building the menu goes to callback.onActionError instead of a
            // dialog here.
            callback.onActionError(e);
        }

    }

    /**
     * Shows a send form with an HTML summary of the header, then on Send generates the PDF and
     * stores a MailTrigger pointing at it. The mail itself goes out later through the work
     * registered by Utils.RegisterMailWork.
     */
    private void Email_Document(STKGRVHEAD gh, ActionListenerCallback callback){

        try {

            // The creditor is loaded first because its Email fills the To field and it is passed
            // into the PDF. A null creditor fails at setText below and is reported through
            // onActionError.
            CRDMaster m = ACCDB.getCRDMaster(gh.CO, gh.Branch, gh.Account, gh.AP);

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            TextView txtTitle = dialog.findViewById(R.id.title);
            TextView txtInfo = dialog.findViewById(R.id.message);

            ImageButton btnClose = dialog.findViewById(R.id.btnClose);

            // Closing reports code "X" with "Cancelled" rather than staying silent, so the caller
            // always hears back once the form was shown.
            btnClose.setOnClickListener(v -> {

                SparseArray<String> list = new SparseArray<>();
                list.put(0,"X");
                list.put(1,"Cancelled");

                callback.onActionComplete(list);

                dialog.dismiss();

            });

            NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {

                try {

                    // The keyboard callbacks here follow the key 0, 1, 2 convention, and keyboard
                    // errors are ignored.
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> list) {

                            String result = Utils.Number_Map_String(list,0);
                            String result_msg = Utils.Number_Map_String(list,1);
                            String str_rights = Utils.Number_Map_String(list,2);

                            if(result.equalsIgnoreCase("0")){
                                txtTo.setText(str_rights);
                            }
                            else
                            {
                                curActivity.dlg.ErrorDialog(result_msg);
                            }

                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                }
                catch (Exception e) {
                    e.fillInStackTrace();
                }

            });
            NoImeEditText txtSubject = dialog.findViewById(R.id.txtSubject);
            txtSubject.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> list) {

                            String result = Utils.Number_Map_String(list,0);
                            String result_msg = Utils.Number_Map_String(list,1);
                            String str_rights = Utils.Number_Map_String(list,2);

                            if(result.equalsIgnoreCase("0")){
                                txtSubject.setText(str_rights);
                            }
                            else
                            {
                                curActivity.dlg.ErrorDialog(result_msg);
                            }

                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                }
                catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            TextInputLayout vwSubject = dialog.findViewById(R.id.vwSubject);

            NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> list) {

                            String result = Utils.Number_Map_String(list,0);
                            String result_msg = Utils.Number_Map_String(list,1);
                            String str_rights = Utils.Number_Map_String(list,2);

                            if(result.equalsIgnoreCase("0")){
                                txtMessage.setText(str_rights);
                            }
                            else
                            {
                                curActivity.dlg.ErrorDialog(result_msg);
                            }

                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                }
                catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            Button btnToSend = dialog.findViewById(R.id.button);

            // The subject row is made visible for email.
            vwSubject.setVisibility(View.VISIBLE);

            // The summary is built as HTML for Utils.fromHtml: type in green or red, account,
            // optional invoice number, date and reference, line count, total and status.
            StringBuilder LOG = new StringBuilder();
            if(gh.TXTP.equalsIgnoreCase("STKGRV")){
                String color = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen);
                LOG.append("Type: <font color='").append(color).append("'><b>Receiving</b></font><br>");
            } else if(gh.TXTP.equalsIgnoreCase("STKRTD")){
                String color = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed);
                LOG.append("Type: <font color='").append(color).append("'><b>Return</b></font><br>");
            }
            LOG.append("Account: <b>").append(gh.Account).append("</b><br>");
            if(!gh.DocNo.isEmpty()){
                String color = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText);
                LOG.append("Invoice No.: <font color='").append(color).append("'><b>").append(gh.DocNo).append("</b></font><br>");
            }
            if(!gh.DOCDATE.isEmpty()){
                LOG.append("Invoice Date: <b>").append(gh.DOCDATE).append("</b><br>");
            }
            if(!gh.DOCREFERENCE.isEmpty()){
                LOG.append("Invoice Ref.: <b>").append(gh.DOCREFERENCE).append("</b><br>");
            }
            LOG.append("Line(s): <b>").append(gh.DETAILLINES).append("</b>");
            // TAXINDICATOR "E" shows the exclusive total, and any other value shows the inclusive
            // total. The sign is "+" for STKGRV and "-" for every other type, so a return of 150
            // shows as "-" followed by the formatted 150.
            if(gh.TAXINDICATOR.equalsIgnoreCase("E")){
                LOG.append("<br>Total Excl.: <b>").append(gh.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(gh.GRVTOTALEXCL)).append("</b>");
            }
            else
            {
                LOG.append("<br>Total Incl.: <b>").append(gh.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(gh.GRVTOTALINCL)).append("</b>");
            }
            // The status is upper-cased before matching, so "x" also shows PARKED. Unlisted codes
            // are shown as stored.
            switch (gh.GRVSTATUS.toUpperCase()){
                case "O":
                    LOG.append("<br>Status: <b>OPEN</b>");
                    break;
                case "C":
                    LOG.append("<br>Status: <b>AUTHORIZED</b>");
                    break;
                case "P":
                    LOG.append("<br>Status: <b>PIN IMPORTED</b>");
                    break;
                case "T":
                    LOG.append("<br>Status: <b>SCAN DONE/OPEN</b>");
                    break;
                case "R":
                    LOG.append("<br>Status: <b>READY.Auth</b>");
                    break;
                case "S":
                    LOG.append("<br>Status: <b>SCANNING</b>");
                    break;
                case "W":
                    LOG.append("<br>Status: <b>WAITING PINS</b>");
                    break;
                case "V":
                    LOG.append("<br>Status: <b>PIN VERIFIED</b>");
                    break;
                case "X":
                    LOG.append("<br>Status: <b>PARKED</b>");
                    break;
                default:
                    LOG.append("<br>Status: <b>").append(gh.GRVSTATUS).append("</b>");
                    break;
            }
            // The authorisation line appears only when AUTHDATE is set.
            if(!gh.AUTHDATE.isEmpty()){
                LOG.append("<br>Auth Time: <b>").append(gh.AUTHDATE).append(" ").append(gh.AUTHTIME).append(" BY: ").append(gh.AUTHUSER).append("</b><br>");
            }

            txtInfo.setText(Utils.fromHtml(LOG.toString()));
            txtInfo.setVisibility(View.VISIBLE);

            txtTo.setText(m.Email);
            // The default subject depends on type, for example "Receiving #42" for STKGRV, "Stock
            // Return #42" for STKRTD, and "GRV #42" otherwise.
            String zDocTitle = "GRV #" + gh.GRVNO;
            if(gh.TXTP.equalsIgnoreCase("STKGRV")){
                zDocTitle = "Receiving #" + gh.GRVNO;
            }
            else if(gh.TXTP.equalsIgnoreCase("STKRTD")){
                zDocTitle = "Stock Return #" + gh.GRVNO;
            }

            txtSubject.setText(zDocTitle);
            txtMessage.setText("Please find attached document.");

            final NoImeEditText finalTxtTo = txtTo;
            final NoImeEditText finalTxtSubject = txtSubject;
            final NoImeEditText finalTxtMessage = txtMessage;
            // To, subject and message are checked in that order, and the first empty one gets an
            // error and stops the send.
            btnToSend.setOnClickListener(v0 -> {

                String To = Objects.requireNonNull(finalTxtTo.getText()).toString();
                String message = Objects.requireNonNull(finalTxtMessage.getText()).toString();
                String subject = Objects.requireNonNull(finalTxtSubject.getText()).toString();

                if(To.isEmpty()){
                    finalTxtTo.setError("Please enter to address(s)");
                    return;
                }

                if(subject.isEmpty()){
                    finalTxtSubject.setError("Please enter subject");
                    return;
                }

                if(message.isEmpty()){
                    finalTxtMessage.setError("Please enter message body");
                    return;
                }

                curActivity.dlg.StatusView(true, "Generating file(s)...");

                Observable.fromCallable(() -> {

                    SparseArray<String> list = new SparseArray<>();

                    try {

                        // The trigger starts with TRIES 0 and STATUS "0", stamped with the current
                        // date, time and user.
                        MailTrigger trigger = new MailTrigger();
                        trigger.CO = gh.CO;
                        trigger.BRANCH = gh.Branch;
                        trigger.TASK_ACTION = "";
                        trigger.TRIES = 0;
                        trigger.TASK = "GRV";
                        trigger.MAIL_TO = To;
                        trigger.MAIL_BODY = message;
                        trigger.MAIL_SUBJECT = subject;
                        trigger.TXTP = String.valueOf(gh.TXTP);
                        trigger.DOCNO = String.valueOf(gh.GRVNO);
                        trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                        trigger.STATUS = "0";

                        trigger.STOCKCODE = "";
                        trigger.LINKCODE = "";
                        trigger.ACCOUNT = gh.Account;

                        // Generate the GRV PDF to attach
                        SysBranch myBR = myDB.getSysBranch(gh.CO, gh.Branch);
                        List<STKGRVDETL> details = DOCDB.getSTKGRVDETLs(gh.CO, gh.Branch, gh.TXTP, gh.GRVNO);

                        // The file name is TXTP_GRVNO.pdf, for example STKGRV_42.pdf. Any existing
                        // file is deleted first so the regenerated one replaces it, and a failed
                        // delete is ignored.
                        String zFilename = gh.TXTP + "_" + gh.GRVNO + ".pdf";
                        File myFile = new File(GENESIS.PDF_DIR, zFilename);
                        try {
                            if (myFile.exists()) {
                                myFile.delete();
                            }
                        }
                        catch (Exception e1) {
                            e1.fillInStackTrace();
                        }

                        File f = PrintUtil.GenerateGRV_PDF(curActivity, myBR, myFile.getPath(), m, gh, details);

                        // If PDF generation returns null, no trigger is saved, and the user is told.
                        if(f == null){
                            list.put(0,"X");
                            list.put(1,"Whoops, the file could not be created. Please try again.");
                            return list;
                        }
                        // PARAM_1 carries the absolute path of the generated PDF, for the later
                        // mail step to attach.
                        trigger.PARAM_1 = f.getAbsolutePath();

                        // The outcome of updateMailTrigger decides between "Mail Trigger Saved"
                        // and a failure message.
                        boolean success = myDB.updateMailTrigger(trigger);
                        if(success){

                            list.put(0,"0");
                            list.put(1,"Mail Trigger Saved");

                        }
                        else
                        {

                            list.put(0,"X");
                            list.put(1,"Failed to create Mail trigger");

                        }

                    }
                    catch (Exception ex){
                        ex.fillInStackTrace();

                        list.put(0,"X");
                        list.put(1,UserMessage.friendly(ex));

                    }

                    return list;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> list) {

                        curActivity.dlg.StatusView(false, "");

                        try {

                            // The mail work is registered after every outcome, including failures,
                            // under a name that ends with the current app id.
                            Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                            callback.onActionComplete(list);

                        }
                        catch (Exception e) {

                            callback.onActionError(e);

                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        callback.onActionError(e);

                    }

                    @Override
                    public void onComplete() {

                    }
                });

                // The form closes as soon as the background work starts, and the result arrives
                // through callback.
                dialog.dismiss();

            });

            txtTitle.setText(Utils.fromHtml("eMail <b>#" + gh.TXTP + "/" + gh.GRVNO + "</b>"));

            dialog.show();


        }
        catch (Exception e) {
            e.fillInStackTrace();
            callback.onActionError(e);
        }


    }

    /**
     * Works like Email_Document but sends straight away through GenChatUtil.SendPrepaidPDF to the
     * creditor's CellPhone. It checks the prepaid balance and generates the same TXTP_GRVNO.pdf
     * first.
     */
    private void WhatsApp_Document(STKGRVHEAD gh, ActionListenerCallback callback){

        try {

            // A null creditor fails at setText on CellPhone and is reported through onActionError.
            CRDMaster m = ACCDB.getCRDMaster(gh.CO, gh.Branch, gh.Account, gh.AP);

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            TextView txtTitle = dialog.findViewById(R.id.title);
            TextView txtInfo = dialog.findViewById(R.id.message);

            ImageButton btnClose = dialog.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(v -> {

                SparseArray<String> list = new SparseArray<>();
                list.put(0,"X");
                list.put(1,"Cancelled");

                callback.onActionComplete(list);

                dialog.dismiss();

            });

            NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> list) {

                            String result = Utils.Number_Map_String(list,0);
                            String result_msg = Utils.Number_Map_String(list,1);
                            String str_rights = Utils.Number_Map_String(list,2);

                            if(result.equalsIgnoreCase("0")){
                                txtTo.setText(str_rights);
                            }
                            else
                            {
                                curActivity.dlg.ErrorDialog(result_msg);
                            }

                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                }
                catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> list) {

                            String result = Utils.Number_Map_String(list,0);
                            String result_msg = Utils.Number_Map_String(list,1);
                            String str_rights = Utils.Number_Map_String(list,2);

                            if(result.equalsIgnoreCase("0")){
                                txtMessage.setText(str_rights);
                            }
                            else
                            {
                                curActivity.dlg.ErrorDialog(result_msg);
                            }

                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                }
                catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            Button btnToSend = dialog.findViewById(R.id.button);

            StringBuilder LOG = new StringBuilder();
            if(gh.TXTP.equalsIgnoreCase("STKGRV")){
                String color = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen);
                LOG.append("Type: <font color='").append(color).append("'><b>Receiving</b></font><br>");
            } else if(gh.TXTP.equalsIgnoreCase("STKRTD")){
                String color = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed);
                LOG.append("Type: <font color='").append(color).append("'><b>Return</b></font><br>");
            }
            LOG.append("Account: <b>").append(gh.Account).append("</b><br>");
            if(!gh.DocNo.isEmpty()){
                String color = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText);
                LOG.append("Invoice No.: <font color='").append(color).append("'><b>").append(gh.DocNo).append("</b></font><br>");
            }
            if(!gh.DOCDATE.isEmpty()){
                LOG.append("Invoice Date: <b>").append(gh.DOCDATE).append("</b><br>");
            }
            if(!gh.DOCREFERENCE.isEmpty()){
                LOG.append("Invoice Ref.: <b>").append(gh.DOCREFERENCE).append("</b><br>");
            }
            LOG.append("Line(s): <b>").append(gh.DETAILLINES).append("</b>");
            if(gh.TAXINDICATOR.equalsIgnoreCase("E")){
                LOG.append("<br>Total Excl.: <b>").append(gh.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(gh.GRVTOTALEXCL)).append("</b>");
            }
            else
            {
                LOG.append("<br>Total Incl.: <b>").append(gh.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(gh.GRVTOTALINCL)).append("</b>");
            }
            switch (gh.GRVSTATUS.toUpperCase()){
                case "O":
                    LOG.append("<br>Status: <b>OPEN</b>");
                    break;
                case "C":
                    LOG.append("<br>Status: <b>AUTHORIZED</b>");
                    break;
                case "P":
                    LOG.append("<br>Status: <b>PIN IMPORTED</b>");
                    break;
                case "T":
                    LOG.append("<br>Status: <b>SCAN DONE/OPEN</b>");
                    break;
                case "R":
                    LOG.append("<br>Status: <b>READY.Auth</b>");
                    break;
                case "S":
                    LOG.append("<br>Status: <b>SCANNING</b>");
                    break;
                case "W":
                    LOG.append("<br>Status: <b>WAITING PINS</b>");
                    break;
                case "V":
                    LOG.append("<br>Status: <b>PIN VERIFIED</b>");
                    break;
                case "X":
                    LOG.append("<br>Status: <b>PARKED</b>");
                    break;
                default:
                    LOG.append("<br>Status: <b>").append(gh.GRVSTATUS).append("</b>");
                    break;
            }
            if(!gh.AUTHDATE.isEmpty()){
                LOG.append("<br>Auth Time: <b>").append(gh.AUTHDATE).append(" ").append(gh.AUTHTIME).append(" BY: ").append(gh.AUTHUSER).append("</b><br>");
            }

            txtInfo.setText(Utils.fromHtml(LOG.toString()));
            txtInfo.setVisibility(View.VISIBLE);

            // Unlike the email form, no field is checked for empty before sending.
            txtTo.setText(m.CellPhone);
            txtMessage.setText("Please find attached document.");

            final NoImeEditText finalTxtTo = txtTo;
            final NoImeEditText finalTxtMessage = txtMessage;
            btnToSend.setOnClickListener(v0 -> {

                String To = Objects.requireNonNull(finalTxtTo.getText()).toString();
                String content = Objects.requireNonNull(finalTxtMessage.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");

                Observable.fromCallable(() -> {

                    SparseArray<String> rsp = new SparseArray<>();

                    try {

                        // An unregistered app, a missing chat account or an account with an empty
                        // ACCOUNT each returns "E-0006" with its own message, without generating a
                        // file.
                        if(GENESIS.CurrentProfile != null) {

                            genChatPrepaid chat_acc = GenChatUtil.getAccount();

                            if (chat_acc != null && !chat_acc.ACCOUNT.isEmpty()) {

                                // The balance must cover two chat rates. For example, balance 10
                                // and rate 4 gives 6, which is not below 4, so the send proceeds.
                                // Balance 7 gives 3, which is refused.
                                double max_Duration = (chat_acc.BALANCE - chat_acc.CHAT_RATE);
                                if (max_Duration < chat_acc.CHAT_RATE) {

                                    rsp.put(0, "E-0006");
                                    rsp.put(1, "Sorry, insufficient funds to send WhatsApp!");

                                    return rsp;

                                }

                                // The same type-based title as the email subject is sent as the
                                // document title.
                                String zDocTitle = "GRV #" + gh.GRVNO;
                                if(gh.TXTP.equalsIgnoreCase("STKGRV")){
                                    zDocTitle = "Receiving #" + gh.GRVNO;
                                }
                                else if(gh.TXTP.equalsIgnoreCase("STKRTD")){
                                    zDocTitle = "Stock Return #" + gh.GRVNO;
                                }

                                // Generate the GRV PDF to send
                                SysBranch myBR = myDB.getSysBranch(gh.CO, gh.Branch);
                                List<STKGRVDETL> details = DOCDB.getSTKGRVDETLs(gh.CO, gh.Branch, gh.TXTP, gh.GRVNO);

                                String zFilename = gh.TXTP + "_" + gh.GRVNO + ".pdf";
                                File myFile = new File(GENESIS.PDF_DIR, zFilename);
                                try {
                                    if (myFile.exists()) {
                                        myFile.delete();
                                    }
                                }
                                catch (Exception e1) {
                                    e1.fillInStackTrace();
                                }

                                File f = PrintUtil.GenerateGRV_PDF(curActivity, myBR, myFile.getPath(), m, gh, details);

                                // The send result list is returned as is for onNext to hand to
                                // callback.
                                return GenChatUtil.SendPrepaidPDF(myBR.BRName, To, zDocTitle, content, f);

                            } else {
                                rsp.put(0, "E-0006");
                                rsp.put(1, "Sorry, genChat Account not found!");
                            }

                        }
                        else
                        {
                            rsp.put(0,"E-0006");
                            rsp.put(1,"Sorry, App is Not Registered!");
                        }

                    }
                    catch (Exception e) {

                        e.fillInStackTrace();

                        rsp.put(0,"E-0006");
                        rsp.put(1, UserMessage.friendly(e));
                        rsp.put(2,"");

                    }

                    return rsp;

                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> list) {

                        try {

                            curActivity.dlg.StatusView(false, "");

                            callback.onActionComplete(list);

                        } catch (Exception e) {
                            callback.onActionError(e);
                        }

                    }

                    @Override
                    public void onError(Throwable errorException) {
                        callback.onActionError(errorException);
                    }

                    @Override
                    public void onComplete() {

                    }

                });

                // The form closes once sending has started.
                dialog.dismiss();

            });

            txtTitle.setText(Utils.fromHtml("WhatsApp <b>#" + gh.TXTP + "/" + gh.GRVNO + "</b>"));

            dialog.show();


        }
        catch (Exception e) {
            e.fillInStackTrace();
            callback.onActionError(e);
        }

    }


    /**
     * Slip text waiting to print, keyed by job id. PrintingSale clears it and fills one entry, and
     * PrintLoop works from a copy.
     */
    final HashMap<String, StringBuilder> mySlips = new HashMap<>();

    /**
     * Builds the GRV slip text on an io thread and, when that succeeds with code "0", hands it to
     * PrintLoop. Every outcome ends in callback.
     */
    private void PrintingSale(STKGRVHEAD gh, ActionListenerCallback callback){

        curActivity.dlg.StatusView(true, "Printing The Slip...");

        // Cleared before the background build so slips from an earlier print are not printed
        // again.
        mySlips.clear();

        Observable.fromCallable(() -> {

            SparseArray<String> list = new SparseArray<>();

            try {

                if(gh != null){

                    //region Printing The Transaction...

                    Bitmap myLogo = null;

                    try {

                        // A logo is fetched only when system setting 956 equals "Y". A failed
                        // fetch leaves myLogo null, and the slip is built without it.
                        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")){

                            String zLOGO_URL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";

                            myLogo = Utils.getBitmapFromURL(zLOGO_URL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);

                        }

                    }
                    catch (Exception e1) {
                        e1.fillInStackTrace();
                    }

                    // The branch and detail lines are loaded on the io thread along with the slip.
                    SysBranch myBR = myDB.getSysBranch(gh.CO, gh.Branch);
                    List<STKGRVDETL> details = DOCDB.getSTKGRVDETLs(gh.CO, gh.Branch, gh.TXTP, gh.GRVNO);

                    //Print The GRV...

                    StringBuilder sb0 = PrintUtil.GRV_Slip(myLogo, "Y", myBR, gh, details, "3");
                    // The key is type, number and "_0", for example "STKGRV42_0", and it becomes
                    // the print job id.
                    mySlips.put(gh.TXTP + gh.GRVNO + "_0", sb0);

                    //endregion

                }

                // A null header still reports "0", in which case PrintLoop runs with no slips.
                list.put(0, "0");
                list.put(1, "Ready");

            }
            catch (Exception e) {

                e.fillInStackTrace();

                // Build failures return "E-PRINT" with the exception text, which is passed to
                // callback without printing.
                list.put(0, "E-PRINT");
                list.put(1, "Exception: " + e.getMessage());

            }

            return list;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> list) {

                curActivity.dlg.StatusView(false, "");

                try {

                    String result = Utils.Number_Map_String(list,0);

                    // Only "0" continues to printing. Any other code goes straight to callback.
                    if(result.equalsIgnoreCase("0")){

                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> list) {
                                callback.onActionComplete(list);
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                callback.onActionError(e);
                            }
                        });

                    }
                    else
                    {

                        callback.onActionComplete(list);

                    }

                }
                catch (Exception e){
                    callback.onActionError(e);
                }

            }

            @Override
            public void onError(Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {

            }

        });

    }

    /**
     * Closes myDB and DOCDB in separate try blocks, so a failure closing one does not skip the
     * other. ACCDB is not closed here.
     */
    void CloseAllDB(){

        try {
            if(myDB != null){
                myDB.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }

        try {
            if(DOCDB != null){
                DOCDB.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }

    }

    /**
     * Sends each prepared slip to the slip printer on an io thread. PrintUtil.PrintJobs's result
     * list is passed on to callback.
     */
    private void PrintLoop(ActionListenerCallback callback){
        // The map is copied on the calling thread before the background step, so a later clear of
        // mySlips does not change this batch.
        final HashMap<String, StringBuilder> slips = new HashMap<>(mySlips);

        Observable.fromCallable(() -> {

            // The printer is created on first use on the io thread, then reused for later prints
            // and released in onDestroy.
            if(myPrinter == null){
                myPrinter = new MyPrinter(curActivity);
            }

            List<MyPrintJob> jobs = new ArrayList<>();

            for (Map.Entry<String, StringBuilder> entry : slips.entrySet()){

                MyPrintJob  job = new MyPrintJob();
                job.JOB_ID = entry.getKey();
                job.PRINT_BODY = entry.getValue().toString();
                // Every job goes to SLIP_PRINTER, whatever its key.
                job.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;

                jobs.add(job);

            }

            return PrintUtil.PrintJobs(curActivity, myDB, jobs);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> list) {

                try {

                    callback.onActionComplete(list);

                }
                catch (Exception e) {
                    callback.onActionError(e);
                }

            }

            @Override
            public void onError(Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {

            }

        });

    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. It handles returns from both SelectCreditorActivity and
     * DOCLinesActivity.
     */
    final protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

        int resultCode = result.getResultCode();
        String zStatus = "";
        String zMESSAGE = "";
        String zRESULT = "";

        // Only RESULT_OK with data is handled. Cancelled or data-less returns are ignored.
        if (resultCode == Activity.RESULT_OK) {

            Intent data = result.getData();
            if (data != null) {

                Bundle extras = data.getExtras();
                if (extras != null) {

                    // Text is read into zRESULT. When both Message and MSG are present, MSG wins
                    // because it is read last.
                    if (extras.containsKey("Text")) {
                        zRESULT = extras.getString("Text");
                    }

                    if (extras.containsKey("Status")) {
                        zStatus = extras.getString("Status");
                    }

                    if (extras.containsKey("Message")) {
                        zMESSAGE = extras.getString("Message");
                    }
                    if (extras.containsKey("MSG")) {
                        zMESSAGE = extras.getString("MSG");
                    }

                }

                // Status "0" shows an optional success message and may start parking, "1" shows an
                // optional error, and "XX" closes the host activity. Other values do nothing.
                switch (Objects.requireNonNull(zStatus).trim()) {
                    case "0":

                        if (!Objects.requireNonNull(zMESSAGE).isEmpty()) {
                            curActivity.dlg.SuccessDialog(zMESSAGE);
                        }

                        // extras is non-null here because Status can only be "0" if it was read
                        // from extras.
                        if (extras.containsKey("CRDMASTER")) {

                            CRDMaster m = (CRDMaster) extras.get("CRDMASTER");
                            if(m != null){

                                // Parking is offered only for creditors whose Status is "O". Other
                                // accounts get an error and no form.
                                if (m.Status.equalsIgnoreCase("O")) {

                                    ParkInvoicedGRV(m);

                                } else {
                                    curActivity.dlg.ErrorDialog("Account is not <strong>OPEN</strong>.");
                                }

                            }

                        }

                        break;
                    case "1":

                        if (!Objects.requireNonNull(zMESSAGE).isEmpty()) {
                            curActivity.dlg.ErrorDialog(zMESSAGE);
                        }

                        break;
                    case "XX":

                        // "XX" is passed up to the host activity, which is finished with RESULT_OK
                        // and the same status, so a close request from a child screen closes the
                        // whole stack.
                        Intent data0 = new Intent();
                        data0.putExtra("Status", "XX");
                        data0.putExtra("Message", "");
                        curActivity.setResult(Activity.RESULT_OK, data0);
                        curActivity.finish();

                        break;
                }

            }

        }

    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the list layout and, when hosted by a MyAppActivity, sets up the title, dialog
     * helper and database handles before binding controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_grvs, container, false);

        // Every later dialog and status call goes through curActivity.dlg, which is created here.
        // If the activity is null, no controls are bound and only the toast below appears.
        curActivity = (MyAppActivity) getActivity();
        if(curActivity != null){

            curActivity.setTitle("GRVs & Returns");
            curActivity.dlg = new DialogUtils(curActivity);

            // The handles must be assigned before loadMain_Controls, because the spinner's first
            // selection triggers RefreshMethod, which queries DOCDB.
            DOCDB = documentDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);

            session = new LOCAL_SESSION(getContext());

            loadHeader_Controls(view);

            loadEmpty_Controls(view);

            // Binding the main controls comes last, because it attaches the spinner adapter that
            // starts the first load.
            loadMain_Controls(view);

        }
        else
        {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }

        return view;

    }

    /**
     * Subscriptions are disposed before the databases and printer are closed, so no pending result
     * runs against closed resources.
     */
    @Override
    public void onDestroy() {

        disposables.dispose();
        super.onDestroy();

        CloseAllDB();

        try {

            if(myPrinter != null){
                myPrinter.closeAll();
            }

        }
        catch (Exception e){
            e.fillInStackTrace();
        }

    }

    /**
     * Closes myDB and DOCDB whenever the fragment pauses, as onDestroy does.
     */
    @Override
    public void onPause() {
        super.onPause();
        CloseAllDB();
    }
}
