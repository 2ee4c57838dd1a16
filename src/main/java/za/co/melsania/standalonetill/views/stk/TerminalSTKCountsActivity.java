/*
 * Runs one page of a stock-take count: a code is typed, picked or scanned, searched in the stock
 * master, checked, and opened in a quantity dialog whose value is saved as a count line. SetupPage
 * loads rounding settings and the batch header off the main thread, then RefreshMethod reloads the
 * page's lines, totals and list. Every input path ends in ScanRecords, StockBrowser,
 * launchActivity or ValidateCost, and all of them open EditItem. Each save or delete writes the
 * line, records an app trigger, starts background server work and refreshes. curHEADER, PAGENO and
 * the database handles are shared by every path.
 */
package za.co.melsania.standalonetill.views.stk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerPageStockDetAdapter;
import za.co.melsania.standalonetill.views.widgets.StockItemAdapter2;

public class TerminalSTKCountsActivity extends MyAppActivity {
    private LOCAL_SESSION session;
    private GenesisDialog dialog_browser;
    private hubDB      myDB;
    private stockDB    STKDB;
    private documentDB DOCDB;
    private ThirdPartyUtil thirdPartyUtil;

    /**
     * Collects the subscriptions made by SetupPage and ScanRecords; onDestroy disposes them so a
     * result arriving after the activity closes does not reach its views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    //Header
    TextView txtLogo;

    //Page
    private RecyclerView listDoc;
    private View EmptyView, HeaderView;
    private TextView MessageEmpty;
    private TextView txtSubTotal;
    private TextView txtTotal;
    /**
     * Package-visible so StockCodeFocusCallback can return focus to it; the input listeners clear
     * it right after reading, so it only holds text still being typed.
     */
    TextInputEditText edtStockcode;
    /**
     * Loaded by SetupPage from the session's current batch number and null until that background
     * load finishes; its CO, BRANCH, BatchNo and WH key every count lookup and save.
     */
    private STKSTakeHead curHEADER;
    /**
     * Defaults used until SetupPage reads company parameters 41, 40 and 39; sell and cost fall
     * back to 2 and 5 when the parameter is zero or less, while qty_decimal keeps whatever is
     * read, including 0.
     */
    int sell_decimal = 2;
    int cost_decimal = 5;
    int qty_decimal = 0;
    /**
     * Read from system setting 900 in SetupPage and handed to each new list adapter built in
     * RefreshMethod.
     */
    private boolean ForceLineInput;

    private final boolean ForceValidateInputs = false;
    /**
     * Sent as the PRICECODE extra whenever the stock picker is launched.
     */
    private final String PRICECODE = "01";
    private MyAppActivity curActivity = null;
    /**
     * Holds the last entered or scanned code; each input path overwrites it before calling
     * ScanRecords.
     */
    private String query = "";
    /**
     * Page number taken from the launching intent by DB_INI; every count lookup, each saved line
     * and the header text use it.
     */
    private String PAGENO = "";
    /**
     * Backs the adapter built in RefreshMethod; the click handlers index into this same list by
     * position, so it is only replaced together with a new adapter.
     */
    private List<STKSTakeCounts> resultItems = new ArrayList<>();

    protected final ActivityResultLauncher<Intent> launchActivity;
    {
        // Registered in an instance initializer so registration happens while the activity is
        // being constructed, before it is started, as AndroidX requires for
        // registerForActivityResult.
        launchActivity =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                // Each result rebuilds the session from stored values before any
                                // branch below uses it.
                                session = new LOCAL_SESSION(curActivity);
                                String status = "",message = "";
                                STKMaster STKMASTER;
                                STKSTakeCounts curTrolleyItem = null;
                                if (result.getResultCode() == Activity.RESULT_OK) {
                                    Intent data = result.getData();
                                    Bundle extras = (data != null ? data.getExtras() : null);
                                    if (extras != null) {
                                        // Message is read from Message, then MSG overrides it when
                                        // both are present; each stays an empty string when its
                                        // key is absent.
                                        if (extras.containsKey("Status"))
                                            status = extras.getString("Status");
                                        if (extras.containsKey("Message"))
                                            message = extras.getString("Message");
                                        if (extras.containsKey("MSG"))
                                            message = extras.getString("MSG");

                                        // Status is lower-cased, so PAID or X-1 match the same
                                        // cases; statuses not listed fall through and are ignored.
                                        // Example: Status Done only refreshes the page.
                                        switch (Objects.requireNonNull(status).toLowerCase()) {
                                            // Status 0 comes back from the stock picker; when it
                                            // carries an STKMASTER, the item goes through the same
                                            // checks as a scanned code before the quantity dialog
                                            // opens.
                                            case "0": {

                                                boolean isInputValid = true;
                                                {
                                                    if (extras.containsKey("STKMASTER")) {
                                                        STKMASTER = (STKMaster) extras.get("STKMASTER");

                                                        if (STKMASTER != null && !STKMASTER.STOCKCODE.isEmpty()) {
                                                            // Any status other than A also fails the check at
                                                            // the end of this group; a single failure is enough
                                                            // to stop the item.
                                                            if (STKMASTER.STATUS.equalsIgnoreCase("H")) {
                                                                edtStockcode.setText("");
                                                                TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                                                                isInputValid = false;
                                                            }
                                                            if (STKMASTER.STATUS.equalsIgnoreCase("X")) {
                                                                edtStockcode.setText("");
                                                                TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                                                                isInputValid = false;
                                                            }

                                                            if (!STKMASTER.STATUS.equalsIgnoreCase("A")) {
                                                                edtStockcode.setText("");
                                                                TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER.DESCRIPTION1 + "] is NOT ACTIVE!!");
                                                                isInputValid = false;
                                                            }
                                                            if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")) //START PROCESS: AIRTIM SALES ONLY
                                                            {
                                                                if (Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(STKMASTER.STOCKCODE)) //START PROCESS: AIRTIM SELECT ITEM PRICE
                                                                {
                                                                    edtStockcode.setText("");
                                                                    TerminalSTKCountsActivity.this.dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                                    isInputValid = false;
                                                                }
                                                            }
                                                            // An item that passed every check but has no
                                                            // excluding cost goes to ValidateCost, which may
                                                            // open the quantity dialog itself later;
                                                            // isInputValid is cleared so this path does not open
                                                            // it too.
                                                            if(isInputValid && STKMASTER.LastCostExcl <= 0){
                                                                edtStockcode.setText("");
                                                                ValidateCost(STKMASTER);
                                                                isInputValid = false;
                                                            }
                                                            if (isInputValid) {
                                                                //UPDATE DETAILS
                                                                if (!STKMASTER.SCALEITEM.equalsIgnoreCase("Y"))
                                                                    curTrolleyItem = DOCDB.getSTKSTakeCount(curHEADER.CO, curHEADER.BRANCH, curHEADER.BatchNo, PAGENO, STKMASTER.STOCKCODE, STKMASTER.LINKCODE);

                                                                // Scale items skip the lookup and always get a new
                                                                // line; other items reuse the page's existing line
                                                                // for the same stock and link code, and only a miss
                                                                // builds a new line from the master.
                                                                if (curTrolleyItem == null) {
                                                                    curTrolleyItem = Utils.GetSTKSTakeCount(myDB, STKMASTER, Utils.Number_Map_String(GENESIS.CO_Param, 3));
                                                                }

                                                                // Closes the multi-match browser if it is still
                                                                // open, so only the quantity dialog remains.
                                                                if (dialog_browser != null && dialog_browser.isShowing()) {
                                                                    dialog_browser.dismiss();
                                                                }
                                                                EditItem(curTrolleyItem, false);
                                                            }
                                                        }
                                                    }
                                                }

                                                // Runs whether or not an item was found;
                                                // RefreshMethod then reloads the page lines and
                                                // totals.
                                                if (!Objects.requireNonNull(message).isEmpty()) {
                                                    TerminalSTKCountsActivity.this.dlg.SuccessDialog(message);
                                                }

                                                RefreshMethod();

                                                break;
                                            }
                                            case "1": {
                                                if (!Objects.requireNonNull(message).isEmpty()) {
                                                    TerminalSTKCountsActivity.this.dlg.ErrorDialog(message);
                                                }
                                                break;
                                            }
                                            case "paid": {
                                                if (!Objects.requireNonNull(message).isEmpty()) {
                                                    TerminalSTKCountsActivity.this.dlg.SuccessDialog(message);
                                                }
                                                RefreshMethod();
                                                break;
                                            }
                                            case "done": {
                                                RefreshMethod();
                                                break;
                                            }
                                            // x closes this screen without a result; x-1 below
                                            // closes it and passes the message back to the caller
                                            // with Status 0.
                                            case "x": {
                                                curActivity.finish();
                                                break;
                                            }
                                            case "x-1": {
                                                Intent intent = new Intent();

                                                intent.putExtra("Status", "0");
                                                intent.putExtra("MSG", message);
                                                setResult(Activity.RESULT_OK, intent);

                                                curActivity.finish();
                                                break;
                                            }
                                            // xx re-reads the page number and re-initialises the
                                            // shared settings when they need it.
                                            case "xx": {
                                                DB_INI();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        });
    }

    /**
     * Hides the header's edit button and makes Back close the screen; the header text itself is
     * set later by RefreshMethod.
     */
    void loadHeader_Controls(){
        HeaderView  = findViewById(R.id.pageTop);
        txtLogo	    = findViewById(R.id.txtHeader);

        Button   btnEdit = findViewById(R.id.btnEdit);
        btnEdit.setVisibility(View.GONE);

        Button btnBack   = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> Out());
    }

    /**
     * Looks up the empty-state view and its message text, which ShowRecords toggles against the
     * list.
     */
    void loadEmpty_Controls(){
        try
        {
            EmptyView   	= findViewById(R.id.EmptyForm);
            MessageEmpty 	= findViewById(R.id.txtEmpty);
        }
        catch(Exception ex)
        {ex.fillInStackTrace();
        }
    }
    /**
     * Shows the list when the page has lines and the empty view otherwise, then moves focus back
     * to the code field so the next scan or entry lands there.
     */
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }

        edtStockcode.requestFocus();
    }
    /**
     * Wires every way a code can be entered: Enter or Search on the field, the device scanner
     * listener, the on-screen keyboard opened by tapping the field, and the floating scanner
     * button. It ends with SetupPage, so the header load starts only after the views it updates
     * exist.
     */
    void loadMain_Controls(){
        FloatingActionButton vwScanner = findViewById(R.id.btnScanner);
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);

        txtTotal = findViewById(R.id.txtTotal);
        txtSubTotal = findViewById(R.id.txtSubTotal);

        Button   btnEdit = findViewById(R.id.btnEdit);
        listDoc.setLayoutManager(new LinearLayoutManager(this));

        listDoc.setItemAnimator(new DefaultItemAnimator());

        btnEdit.setOnClickListener(view -> DocMenu());

        edtStockcode.setOnKeyListener((v, keyCode, event) ->
        {
            // Acts only on the key-down event so one press handles the code once; the matching
            // key-up falls through and returns false.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&  (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH))
            {
                // The field is cleared at once, so its text is read first. A lone ? or . opens the
                // stock picker for the header's warehouse, whose result arrives in launchActivity;
                // anything else is searched. Example: typing 6001 then Enter searches for 6001.
                query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                edtStockcode.setText("");
                if (!query.isEmpty()) {
                    if(query.equalsIgnoreCase("?") || query.equalsIgnoreCase(".")){
                        Intent intent = new Intent(curActivity, SelectStockActivity.class);
                        intent.putExtra("USERCODE", session.USERCODE);
                        intent.putExtra("SELECTABLE", true);
                        intent.putExtra("PRICECODE", PRICECODE);
                        intent.putExtra("WH", curHEADER.WH);
                        launchActivity.launch(intent);
                    }
                    else {
                        // ScanRecords replaces this status text at once and its callback hides it
                        // when the search ends.
                        TerminalSTKCountsActivity.this.dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                        ScanRecords(query);
                    }
                }
                // Consumes Enter and Search even when the field was empty, so no other handler
                // sees them.
                return true;
            }

            return false;
        });
        vwScanner.setOnClickListener(view -> OpenScanner());
        // Codes from the device's own scanner skip the ? and . picker shortcut and are searched
        // directly.
        setOnScanListener((code, codeType) -> {
            query = code;
            edtStockcode.setText("");
            if (!query.isEmpty()) {
                TerminalSTKCountsActivity.this.dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                ScanRecords(query);
            }
        });

        edtStockcode.setOnClickListener(view -> {
            try {
                // The keyboard returns a SparseArray: key 0 holds the status, 1 an error message
                // and 2 the entered text; only status 0 uses the text, with the same picker
                // shortcut as the Enter key.
                Utils.OpenFullKeyboard(curActivity, edtStockcode,false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String status = Utils.Number_Map_String(result, 0);
                        String message = Utils.Number_Map_String(result, 1);
                        String data= Utils.Number_Map_String(result, 2);
                        if (status.equalsIgnoreCase("0")) {
                            query = data;
                            if (!query.isEmpty()) {
                                if(query.equalsIgnoreCase("?") || query.equalsIgnoreCase(".")){
                                    Intent intent = new Intent(curActivity, SelectStockActivity.class);
                                    intent.putExtra("USERCODE", session.USERCODE);
                                    intent.putExtra("SELECTABLE", true);
                                    intent.putExtra("PRICECODE", PRICECODE);
                                    intent.putExtra("WH", curHEADER.WH);
                                    launchActivity.launch(intent);
                                }
                                else {
                                    TerminalSTKCountsActivity.this.dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                                    ScanRecords(query);
                                }
                                edtStockcode.setText("");
                            }
                        } else {
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        Toast.makeText(TerminalSTKCountsActivity.this.curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });
            }
            catch(Exception ex)
            {
                Toast.makeText(TerminalSTKCountsActivity.this.curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
            }
        });

        SetupPage();
    }


    /**
     * Closes the screen without setting any result for the caller.
     */
    void Out(){
        try
        {curActivity.finish();}
        catch(Exception ex)
        {ex.fillInStackTrace();}
    }
    /**
     * Reads PAGENO from the launching intent and closes the screen when it is missing or empty.
     * Reinitialises GENESIS and its local parameters when it reports a restart is needed, which
     * relies on session already being set, and closes the screen when no current profile is
     * loaded.
     */
    void DB_INI(){
        Intent prev= getIntent();
        Bundle extras = prev.getExtras();
        if(extras != null){
            if(extras.containsKey("PAGENO"))
                PAGENO = extras.getString("PAGENO");
        }

        if(Objects.requireNonNull(PAGENO).isEmpty())
            Out();

        if(GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }

        if(GENESIS.CurrentProfile == null)
            curActivity.finish();
    }

    /**
     * Stops any scan in progress before starting a new one, and stops again on the result, so each
     * call yields one code. The callback is moved onto the UI thread because it updates views; a
     * null or empty code is ignored.
     */
    void OpenScanner(){
        thirdPartyUtil.stopScanning();
        thirdPartyUtil.scanCode(scannerResults -> runOnUiThread(() -> {
            thirdPartyUtil.stopScanning();
            //Process Barcode Bytes
            if (scannerResults != null && scannerResults.code() != null && !scannerResults.code().isEmpty()) {
                query = scannerResults.code();
                edtStockcode.setText("");
                TerminalSTKCountsActivity.this.dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                ScanRecords(query);
            }
        }));
    }


    /**
     * Reloads the page's count lines in descending order and rebuilds the header, totals, lcd text
     * and list adapter. Any failure, including a call before curHEADER is loaded, returns Status 1
     * with a friendly message to the caller and closes the screen.
     */
    protected void RefreshMethod()
    {
        try
        {
            txtLogo.setText(Utils.fromHtml("Page: <strong>" + "#"+curHEADER.BatchNo+"/"+PAGENO + "</strong>"));
            HeaderView.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorBackgroundTop));

            resultItems = DOCDB.getSTKSTakeCounts_PageSortScanner(curHEADER.CO, curHEADER.BRANCH, curHEADER.BatchNo, PAGENO, "DESC");

            // Sums counted quantities over all lines on the page. Example: lines counted at 2.5
            // and 3 give a total of 5.5, shown together with Lines: 2.
            double total_qty = 0f;
            for (STKSTakeCounts item : resultItems) {
                total_qty += item.CountQty;
            }
            txtTotal.setText(Utils.formatWeight(total_qty));
            txtSubTotal.setText(Utils.fromHtml("Lines: <strong>" + resultItems.size() + "</strong>  "));

            // Sends the same total to the activity's lcd as two text lines.
            curActivity.lcd.SetLCDTextLines(new String[]{"Total:", Utils.formatWeight(total_qty)});

            // A new adapter is built on every refresh over the freshly loaded list, so the
            // positions passed to the handlers below match resultItems.
            RecyclerPageStockDetAdapter adapter = new RecyclerPageStockDetAdapter(curActivity, resultItems, ForceLineInput, false);
            listDoc.setAdapter(adapter);
            adapter.setOnItemClickListener(new RecyclerPageStockDetAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    STKSTakeCounts cart_item = resultItems.get(position);
                    if (cart_item != null && !cart_item.StockCode.isEmpty()) {
                        boolean isEditable = true;
                        // Lines with StockType H cannot be edited; any other line reopens the
                        // quantity dialog with its saved count.
                        if (cart_item.StockType.equalsIgnoreCase("H"))
                            isEditable = false;

                        if (isEditable) {
                            EditItem(cart_item, true);
                        } else {
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog("Item Cannot be Edited!!");
                        }
                    }
                }

                @Override
                public void onUpdateClick(View view, int position, double value, int type) {
                try {
                    STKSTakeCounts cart_item = resultItems.get(position);

                    if (cart_item != null && !cart_item.StockCode.isEmpty()) {
                        // An inline value above zero replaces the counted quantity and saves the
                        // line; zero or less deletes the line instead. Example: changing 4 to 0
                        // removes the line and refreshes the page.
                        if(value > 0) {

                            // The new quantity is rounded later, in CalculateLineTotal, as part of
                            // the save.
                            cart_item.CountQty = value;
                            ValidateTrolleyStock(cart_item);
                        } else {
                            //Remove Item
                            DeleteTrolley(cart_item, true);
                        }

                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                }
                }

                @Override
                public void onDeleteClick(View view, int position) {
                    try {
                        STKSTakeCounts cart_item = resultItems.get(position);

                        if (cart_item != null && !cart_item.StockCode.isEmpty()) {
                            // Deletes the line by its record id and refreshes the page, without a
                            // confirmation step.
                            DeleteTrolley(cart_item, false);
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

                @Override
                public void onInfoClick(View view, int position) {
                    try {
                        STKSTakeCounts cart_item = resultItems.get(position);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                }
            });

            ShowRecords(!resultItems.isEmpty());
            edtStockcode.findFocus();
        } catch(Exception ex) {
            ex.fillInStackTrace();
            Intent intent = new Intent();

            intent.putExtra("Status", "1");
            intent.putExtra("MSG", UserMessage.friendly(ex));
            setResult(Activity.RESULT_OK, intent);

            curActivity.finish();
        }
    }

    /**
     * Opens the quantity dialog for a count line, posted to the main looper so it is built on the
     * UI thread whichever callback calls it. A null line or a parent item shows an error;
     * otherwise a confirmed quantity is stored on the line and saved through ValidateTrolleyStock.
     */
    protected void EditItem(STKSTakeCounts curTrolleyItem, boolean lstSelect){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            try {
                if (curTrolleyItem == null) {
                    this.dlg.ErrorDialog("Invalid Stock Selected");
                    this.dlg.StatusView(false, "");
                    return;
                }

                // Parent items are refused here as well, which covers the scan and picker paths
                // that do not check stock type themselves.
                if (curTrolleyItem.StockType.equalsIgnoreCase("P")) {
                    edtStockcode.setText("");
                    TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + curTrolleyItem.Description1 + "] is Parent, Cannot be Counted!");
                } else {
                    String curCODE;

                    // The dialog title shows the link code when one is set, else the stock code.
                    curCODE = curTrolleyItem.StockCode;
                    if (curTrolleyItem.LinkCode != null && !curTrolleyItem.LinkCode.isEmpty())
                        curCODE = curTrolleyItem.LinkCode;

                    StringBuilder Msg;
                    Msg = new StringBuilder("<b>");
                    // The description is HTML-encoded before being wrapped in bold markup, so
                    // characters such as < in it show as text.
                    Msg.append(TextUtils.htmlEncode(curTrolleyItem.Description1));
                    Msg.append("</b>");

                    final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog.setContentView(R.layout.dialog_qty_adjust);

                    TextView title     = dialog.findViewById(R.id.title);
                    EditText txtQty  = dialog.findViewById(R.id.txtQty);
                    View    vwAdjustment= dialog.findViewById(R.id.vwAdjustment);
                    ImageButton btnPlus  = dialog.findViewById(R.id.btnQtyAdd);
                    ImageButton btnMinus  = dialog.findViewById(R.id.btnQtyMinus);

                    TextView message  = dialog.findViewById(R.id.message);
                    ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(view -> dialog.dismiss());
                    message.setText(Utils.fromHtml(Msg.toString()));

                    final Button Btn1 = dialog.findViewById(R.id.button);

                    // A line with no count yet opens at 1. Example: a new line with CountQty 0
                    // shows 1; a saved line counted at 4 shows 4.
                    double qty = curTrolleyItem.CountQty;
                    if(qty <= 0){
                        qty = 1d;
                    }
                    txtQty.setText(Utils.formatWeight(qty));
                    txtQty.setSelectAllOnFocus(true);

                    vwAdjustment.setVisibility(View.GONE);

                    txtQty.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            txtQty.selectAll();
                        }
                    });

                    txtQty.setOnClickListener(v -> {
                        try {
                            // The number keyboard writes its text into the field only on status 0;
                            // any other status shows its message.
                            Utils.OpenNumberKeyboard(curActivity, 18, "Enter Quantity", false, 0.0, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String status = Utils.Number_Map_String(result, 0);
                                    String message = Utils.Number_Map_String(result, 1);
                                    String data = Utils.Number_Map_String(result, 2);
                                    if (status.equalsIgnoreCase("0")) {
                                        txtQty.setText(data);
                                    } else {
                                        TerminalSTKCountsActivity.this.dlg.ErrorDialog(message);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {
                                    Toast.makeText(TerminalSTKCountsActivity.this.curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception ex) {
                            Toast.makeText(TerminalSTKCountsActivity.this.curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        }
                    });

                    btnPlus.setOnClickListener(view -> {
                        try {
                            // Plus adds one to whatever the field parses to; minus skips any
                            // result below zero. Example: 0.5 minus 1 gives -0.5, so the field
                            // stays at 0.5.
                            double qty_val = Utils.String2Double(Objects.requireNonNull(txtQty.getText()).toString());
                            qty_val = qty_val + 1;
                            txtQty.setText(String.valueOf(qty_val));
                        } catch (Exception e) {
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                    btnMinus.setOnClickListener(view -> {
                        try {
                            double qty_val = Utils.String2Double(Objects.requireNonNull(txtQty.getText()).toString());
                            qty_val = qty_val - 1;
                            if (qty_val >= 0)
                                txtQty.setText(String.valueOf(qty_val));
                        } catch (Exception e) {
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                    message.setText(Utils.fromHtml(Msg.toString()));
                    Btn1.setOnClickListener(view -> {
                        try {
                            String qty_val = txtQty.getText().toString();
                            double Qty = Utils.String2Double(qty_val);

                            // Only a positive quantity is accepted: it is rounded to qty_decimal
                            // and the line is stamped with the header keys before
                            // ValidateTrolleyStock saves it and refreshes. Zero or less keeps the
                            // dialog open with an error on the field.
                            if (Qty > 0)
                            {
                                curTrolleyItem.CountQty = Utils.sg_RoundTo(Qty, qty_decimal);
                                curTrolleyItem.CO = curHEADER.CO;
                                curTrolleyItem.BRANCH = curHEADER.BRANCH;
                                curTrolleyItem.BatchNo = curHEADER.BatchNo;

                                // The status view is hidden again at the end of
                                // ValidateTrolleyStock.
                                TerminalSTKCountsActivity.this.dlg.StatusView(true, "Re-Valuate Page");
                                ValidateTrolleyStock(curTrolleyItem);

                                dialog.dismiss();
                                return;
                            }

                            txtQty.setError("Please Enter Quantity..");
                        } catch (Exception e) {
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                            dialog.dismiss();
                        }
                    });

                    title.setText(Utils.fromHtml("CODE: " + TextUtils.htmlEncode(curCODE)));

                    this.dlg.StatusView(false, "");
                    // Focus returns to the code field however the dialog is closed, and the
                    // keyboard opens on the quantity once the dialog is shown.
                    dialog.setOnDismissListener(dialog1 -> edtStockcode.requestFocus());
                    dialog.setOnShowListener(dialog12 -> Utils.showKeyboardFrom(curActivity, txtQty));
                    dialog.show();
                }
            } catch (Exception e) {
                this.dlg.ErrorDialog(UserMessage.friendly(e));
                this.dlg.StatusView(false, "");
            }
        });
    }

    /**
     * Settles a missing cost before an item can be counted, using stock access right 78 of the
     * user and the supervisor. With Y for either, a cost dialog opens; with S for the user only, a
     * supervisor sign-in is requested and this method runs again if it grants Y. With none of
     * these, system setting 983 set to Y refuses the item; otherwise the operator may count it
     * without a cost.
     */
    void ValidateCost(STKMaster STKMASTER){
        if(Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {
            if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")) {
                GENESIS.ResetSupervisor();

                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_input);

                TextView title = dialog.findViewById(R.id.title);
                TextView message = dialog.findViewById(R.id.message);
                TextInputLayout input_layout = dialog.findViewById(R.id.vwInput);
                TextInputEditText input = dialog.findViewById(R.id.txtInput);

                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> dialog.dismiss());
                final Button Btn1 = dialog.findViewById(R.id.button);
                message.setVisibility(View.VISIBLE);
                message.setText(Utils.fromHtml("Stock Does Not have Cost Price.<br/><b>" + TextUtils.htmlEncode(STKMASTER.DESCRIPTION1) + "</b><br/>Stock Code: <b>" + TextUtils.htmlEncode(STKMASTER.STOCKCODE) + "</b>"));
                input_layout.setHint("Cost Incl.");

                Btn1.setOnClickListener(view -> {
                    try {
                        String input_val = Objects.requireNonNull(input.getText()).toString();
                        double CostIncl = Utils.String2Double(input_val);
                        // A cost of zero or less is refused while setting 983 is Y, keeping the
                        // dialog open; otherwise it is let through and the master cost stays as it
                        // was.
                        if(CostIncl <= 0){
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                                TerminalSTKCountsActivity.this.dlg.ErrorDialog("Sorry, Cost Price Required");
                                return;
                            }
                        }

                        dialog.dismiss();
                        // The excluding cost is derived from the entered including cost and the
                        // item's VAT rate via Utils.CalculateExcl; the master is saved and an
                        // STKMST UPDATE app trigger is recorded for it.
                        double VATRATE = Utils.sld_GetVATRate(myDB, STKMASTER.VATCODE);

                        if(CostIncl > 0) {
                            STKMASTER.LastCostIncl = CostIncl;
                            STKMASTER.LastCostExcl = Utils.CalculateExcl(STKMASTER.LastCostIncl, VATRATE);
                            STKDB.updateSTKMaster(STKMASTER);

                            myDB.createAppTrigger(STKMASTER.CO, STKMASTER.BRANCH, "STKMST", "UPDATE", "STKMST", "", STKMASTER.STOCKCODE, STKMASTER.LINKCODE, STKMASTER.DESCRIPTION1, "N", "");
                        }

                        // From here the flow matches the scan path: reuse the page's existing line
                        // unless the item is a scale item, else build one, copy the master costs
                        // onto it and open the quantity dialog.
                        STKSTakeCounts curTrolleyItem = null;
                        if (!STKMASTER.SCALEITEM.equalsIgnoreCase("Y"))
                            curTrolleyItem = DOCDB.getSTKSTakeCount(curHEADER.CO, curHEADER.BRANCH, curHEADER.BatchNo, PAGENO, STKMASTER.STOCKCODE, STKMASTER.LINKCODE);

                        if (curTrolleyItem == null) {
                            curTrolleyItem = Utils.GetSTKSTakeCount(myDB, STKMASTER, Utils.Number_Map_String(GENESIS.CO_Param, 3));
                        }

                        // The line takes the master costs, which hold the new values when a cost
                        // was entered and the old ones otherwise.
                        curTrolleyItem.CostIncl= STKMASTER.LastCostIncl;
                        curTrolleyItem.CostExcl= STKMASTER.LastCostExcl;

                        if(dialog_browser != null && dialog_browser.isShowing()){
                            dialog_browser.dismiss();
                        }
                            EditItem(curTrolleyItem, false);
                    } catch (Exception e) {
                        this.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                title.setText(Utils.fromHtml("Update Cost Price"));
                input.setOnClickListener(view -> {
                    try {
                        // The number keyboard starts from the current input as its initial value
                        // and writes back only on status 0.
                        Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(input.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(input.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String status = Utils.Number_Map_String(result, 0);
                                String message = Utils.Number_Map_String(result, 1);
                                String data= Utils.Number_Map_String(result, 2);
                                if (status.equalsIgnoreCase("0")) {
                                    input.setText(data);
                                } else {
                                    curActivity.dlg.ErrorDialog(message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    } catch (Exception ex) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                });

                dialog.show();
                input.requestFocus();

            } else if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {
                // After a successful sign-in the method re-enters itself only when the
                // supervisor's right 78 is now Y, which leads to the cost dialog; any other grant
                // ends without a message.
                GENESIS.SupervisorSignIn(this, myDB, "", "STK", 78,null, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String status = Utils.Number_Map_String(result, 0);
                        String message = Utils.Number_Map_String(result, 1);
                        if (status.equalsIgnoreCase("0")) {
                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y"))
                                ValidateCost(STKMASTER);
                        } else {
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog("Supervisor override failed. "+UserMessage.friendly(message));
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        TerminalSTKCountsActivity.this.dlg.ErrorDialog("Supervisor override failed. "+UserMessage.friendly(e));
                    }
                });
                curActivity.dlg.StatusFullView(false, "");
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("You Don't Have Access Rights For Task");
                sb.append("<br/><h2>Access Error</h2>");
                sb.append("Usergroup: <strong>").append(session.USERGROUP).append("</strong><br/>");
                sb.append("Usercode: <strong>").append(session.USERCODE).append("</strong><br/>");
                sb.append("Module: <strong>").append("STK").append("</strong><br/>");
                sb.append("Number: <strong>").append(78).append("</strong><br/>");

                this.dlg.ErrorDialog(sb.toString());
                curActivity.dlg.StatusFullView(false, "");
            }
        }
        else{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                this.dlg.ErrorDialog("Sorry, Stock Does Not have Cost Price.");
            } else {
                Log.e("NO_COST", "NO COST PRICE");
                // Ask whether to count the item anyway without a cost price
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);

                TextView title = dialog.findViewById(R.id.title);
                TextView message = dialog.findViewById(R.id.message);

                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> dialog.dismiss());
                final Button btnYes = dialog.findViewById(R.id.btnYes);
                final Button btnNo = dialog.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(view -> dialog.dismiss());
                // Yes counts the item with its master costs as they are, reusing the page line or
                // building a new one as on the scan path; No or close drops the item.
                btnYes.setOnClickListener(view -> {
                    dialog.dismiss();

                    STKSTakeCounts curTrolleyItem = null;
                    if (!STKMASTER.SCALEITEM.equalsIgnoreCase("Y"))
                        curTrolleyItem = DOCDB.getSTKSTakeCount(curHEADER.CO, curHEADER.BRANCH, curHEADER.BatchNo, PAGENO, STKMASTER.STOCKCODE, STKMASTER.LINKCODE);

                    if (curTrolleyItem == null) {
                        curTrolleyItem = Utils.GetSTKSTakeCount(myDB, STKMASTER, Utils.Number_Map_String(GENESIS.CO_Param, 3));
                    }

                    if (dialog_browser != null && dialog_browser.isShowing()) {
                        dialog_browser.dismiss();
                    }

                    curTrolleyItem.CostIncl = STKMASTER.LastCostIncl;
                    curTrolleyItem.CostExcl = STKMASTER.LastCostExcl;
                    EditItem(curTrolleyItem, false);
                });
                btnNo.setText(getString(R.string.no));
                btnYes.setText(getString(R.string.yes));
                title.setText(Utils.fromHtml("Cost Missing"));
                message.setText(Utils.fromHtml("Do you want to continue with stock missing cost?"));

                dialog.show();
            }
        }
    }

    /**
     * Shows several matching items in one reused dialog whose content view is reset on each call,
     * so its views bind to the current list. Tapping an item's button applies the stock checks,
     * including a parent-type check, then either hands a costless item to ValidateCost or closes
     * the browser and opens the quantity dialog.
     */
    protected void StockBrowser(final List<STKMaster> List, String keywords)
    {
        try {
            edtStockcode.setText("");

            if(dialog_browser == null) {
                dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
            }
            dialog_browser.setContentView(R.layout.dialog_list);

            final TextView title = dialog_browser.findViewById(R.id.title);
            final ListView listStock = dialog_browser.findViewById(R.id.lstResults);

            ImageButton btnClose = dialog_browser.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog_browser.dismiss());

            final StockItemAdapter2 adapter = new StockItemAdapter2(curActivity,myDB, STKDB, curHEADER.WH, List, false, false);

            adapter.setOnBtnClickListener((view, position) -> {
                try {
                    STKMaster STKMASTER1 = List.get(position);
                    if (STKMASTER1 != null && !STKMASTER1.STOCKCODE.isEmpty()) {

                        boolean isOk = true;
                        if (STKMASTER1.STATUS.equalsIgnoreCase("H")) {
                            edtStockcode.setText("");
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER1.DESCRIPTION1 + "] is on HOLD. Cannot be Counted!!");
                            isOk = false;
                        }
                        if (STKMASTER1.STATUS.equalsIgnoreCase("X")) {
                            edtStockcode.setText("");
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER1.DESCRIPTION1 + "] is ARCHIVED. Cannot be Counted!!");
                            isOk = false;
                        }
                        if (STKMASTER1.STOCKTYPE.equalsIgnoreCase("P")) {
                            edtStockcode.setText("");
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER1.DESCRIPTION1 + "] is Parent, Cannot be Counted!");
                            isOk = false;
                        }

                        if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")) //START PROCESS: AIRTIM SALES ONLY
                        {
                            if (Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(STKMASTER1.STOCKCODE)) //START PROCESS: AIRTIM SELECT ITEM PRICE
                            {
                                edtStockcode.setText("");
                                TerminalSTKCountsActivity.this.dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                isOk = false;
                            }
                        }

                        if (!STKMASTER1.STATUS.equalsIgnoreCase("A")) {
                            edtStockcode.setText("");
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER1.DESCRIPTION1 + "] is NOT ACTIVE!!");
                            isOk = false;
                        }

                        // Returning here leaves the browser open; ValidateCost closes it if the
                        // item goes on to be counted.
                        if(isOk && STKMASTER1.LastCostExcl <= 0){
                            edtStockcode.setText("");

                            ValidateCost(STKMASTER1);
                            return;
                        }

                        if (isOk) {

                            STKSTakeCounts curTrolleyItem = null;
                            if (!STKMASTER1.SCALEITEM.equalsIgnoreCase("Y"))
                                curTrolleyItem = DOCDB.getSTKSTakeCount(curHEADER.CO, curHEADER.BRANCH, curHEADER.BatchNo, PAGENO, STKMASTER1.STOCKCODE, STKMASTER1.LINKCODE);

                            if (curTrolleyItem == null) {
                                curTrolleyItem = Utils.GetSTKSTakeCount(myDB, STKMASTER1, Utils.Number_Map_String(GENESIS.CO_Param, 3));
                            }

                            if (dialog_browser != null && dialog_browser.isShowing()) {
                                dialog_browser.dismiss();
                            }
                            EditItem(curTrolleyItem, false);
                        }
                    }
                } catch(Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            listStock.setAdapter(adapter);

            title.setText(Utils.fromHtml("Stocks: <b>"+keywords + "</b>"));

            this.dlg.StatusView(false, "");
            dialog_browser.show();

            edtStockcode.requestFocus();
        } catch(Exception e){
            this.dlg.ErrorDialog(UserMessage.friendly(e));
            this.dlg.StatusView(false, "");
            edtStockcode.requestFocus();
        }
    }


    /**
     * Order matters: curActivity and session must be set before DB_INI, which uses session and may
     * finish curActivity, and the three databases before loadMain_Controls, whose last step
     * SetupPage reads the header from DOCDB. Any exception is shown in an error dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_stkcounts);
        try {
            Binding();
            iniSunmiScanner();

            curActivity = this;
            thirdPartyUtil = new ThirdPartyUtil(curActivity);

            session = new LOCAL_SESSION(this);

            DB_INI();

            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);

            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception ex){
            dlg.ErrorDialog(UserMessage.friendly(ex));
            ex.fillInStackTrace();
        }
    }
    /**
     * Volume keys are consumed on both press and release so they do not change the volume; the
     * scanner opens only on release, once per press. All other keys go through the normal
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            final int action = event.getAction();
            final int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    if (action == KeyEvent.ACTION_UP) {
                        OpenScanner();
                    }
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }catch(Exception ex)
        {
            Toast.makeText(this.curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed(){
        Out();
    }

    /**
     * Disposes pending background results first so they cannot update a closing screen, then
     * releases the scanner and closes the hub and document databases, each in its own try so one
     * failure does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
        try{if(thirdPartyUtil!=null)thirdPartyUtil.Release(); }catch(Exception ex){ex.fillInStackTrace();}
        try{if(myDB!=null)myDB.close(); }catch(Exception ex){ ex.fillInStackTrace();}
        try{if(DOCDB!=null)DOCDB.close(); }catch(Exception ex){ ex.fillInStackTrace();}
    }

    /**
     * Reads the rounding settings and loads the batch header on an io thread, then reports on the
     * main thread through a SparseArray with the code at key 0 and the message at key 1. Code 0
     * refreshes the page; any other code shows the message and, once it is closed, returns Status
     * 1 to the caller and closes the screen.
     */
    private void SetupPage() {
        this.dlg.StatusView(true, "Please Wait...");

        Observable<SparseArray> record = Observable.fromCallable(() -> {
            SparseArray<Object> map = new SparseArray<>();
            try {
                sell_decimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
                if (sell_decimal <= 0) sell_decimal = 2;

                cost_decimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
                if (cost_decimal <= 0) cost_decimal = 5;

                qty_decimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));
                ForceLineInput =  Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 900).equalsIgnoreCase("Y");

                dlg.publishStatus("Loading Header...");
                // The header is keyed by the current profile's company and branch and the
                // session's current batch number; a missing header or batch number 0 yields code
                // E-0013 instead of throwing.
                curHEADER = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(session.CURRENT_BATCHNO));
                if (curHEADER == null || curHEADER.BatchNo == 0) {
                    map.put(0, "E-0013");
                    map.put(1, "Header["+session.LOCAL_DOCNO+"] Record Was Not Found!!");
                    return map;
                }

                map.put(0, "0");
                map.put(1, "Done");
                return map;
            } catch (Exception e) {
                e.fillInStackTrace();
                // Errors are turned into code E-0006 with a friendly message, so they arrive
                // through onNext rather than onError.
                map.put(0, "E-0006");
                map.put(1, UserMessage.friendly(e));
                return map;
            }
        });

        // The callable runs on an io thread and its result is delivered on the main thread, where
        // views are updated.
        record.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray result) {
                String message;
                boolean isOk;

                TerminalSTKCountsActivity.this.dlg.StatusView(false, "");
                try {
                    String code = Utils.Number_Map_String(result, 0);
                    message = Utils.Number_Map_String(result, 1);

                    // An empty code only shows the message and leaves the screen open.
                    if (code.isEmpty()) {
                        TerminalSTKCountsActivity.this.dlg.ErrorDialog(message);
                        return;
                    }
                    // Any code other than 0 counts as failure; for example E-0013 when the header
                    // is missing.
                    isOk = code.equalsIgnoreCase("0");

                } catch (Exception ex) {
                    TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(ex));
                    return;
                }

                try {
                    if (isOk) {
                        TerminalSTKCountsActivity.this.RefreshMethod();
                    } else {
                        TerminalSTKCountsActivity.this.dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                Intent intent = new Intent();

                                intent.putExtra("Status", "1");
                                // The caller receives Status 1 with an empty DEBMaster in the
                                // result extras.
                                intent.putExtra("DEBMASTER", new DEBMaster());
                                curActivity.setResult(Activity.RESULT_OK, intent);

                                curActivity.finish();
                            }

                            @Override
                            public void onError(Throwable error) {

                            }
                        });
                    }
                } catch (Exception ex) {
                    TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onError(Throwable e) {
                TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Searches the stock master for the entered word on an io thread and acts on the matches on
     * the main thread: one match goes through the stock checks and opens the quantity dialog,
     * several open StockBrowser, none shows a not-found error. Search failures are rethrown so
     * onError shows them and returns focus to the code field.
     */
    private void ScanRecords(String Word) {
        this.dlg.StatusView(true, "Please Wait...");
        final long start_time = System.currentTimeMillis();

        Observable<List<STKMaster>> record = Observable.fromCallable(() -> {
            List<STKMaster> records = new ArrayList<>();
            try {
                dlg.publishStatus("Searching '" + Word + "'...");

                HashMap<String, String> stk_details = new HashMap<>();
                // The search uses the current profile's company and branch, price code 01, the
                // session's default warehouse and the header's warehouse; if curHEADER is not
                // loaded yet this throws and ends in onError.
                records = STKDB.searchSTKMasters(new String[]{"N", "C", "E", "K"}, false, true, false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "01", session.DEFWH, curHEADER.WH, stk_details, Word, new String[0], 0, 0);

                return records;
            } catch (Exception error) {
                error.fillInStackTrace();

                throw error;
            }
        });

        record.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<STKMaster> list) {
                        TerminalSTKCountsActivity.this.dlg.StatusView(false, "");

                        try {
                            // A null list shows the empty view and asks the operator to refresh
                            // and retry.
                            if (list == null) {
                                ShowRecords(false);
                                TerminalSTKCountsActivity.this.dlg.StatusView(false, "");
                                TerminalSTKCountsActivity.this.dlg.ErrorDialog("Oops, that record could not be found.<br/><br/>Please refresh and try again.");
                            }
                            else {
                                // Exactly one match is checked the same way as a picker result;
                                // each failing check clears the field and shows an error, and only
                                // an item passing all of them keeps isOk true.
                                if(list.size() == 1)
                                {
                                    STKMaster STKMASTER= list.get(0);

                                    if (STKMASTER != null && !STKMASTER.STOCKCODE.isEmpty()) {

                                        boolean isOk = true;
                                        if (STKMASTER.STATUS.equalsIgnoreCase("H")) {
                                            edtStockcode.setText("");
                                            TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                                            isOk = false;
                                        }
                                        if (STKMASTER.STATUS.equalsIgnoreCase("X")) {
                                            edtStockcode.setText("");
                                            TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                                            isOk = false;
                                        }

                                        if (!STKMASTER.STATUS.equalsIgnoreCase("A")) {
                                            edtStockcode.setText("");
                                            TerminalSTKCountsActivity.this.dlg.ErrorDialog("The Stock Item[" + STKMASTER.DESCRIPTION1 + "] is NOT ACTIVE!!");
                                            isOk = false;
                                        }
                                        if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")) //START PROCESS: AIRTIM SALES ONLY
                                        {
                                            if (Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(STKMASTER.STOCKCODE)) //START PROCESS: AIRTIM SELECT ITEM PRICE
                                            {
                                                edtStockcode.setText("");
                                                TerminalSTKCountsActivity.this.dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                isOk = false;
                                            }
                                        }
                                        if(isOk && STKMASTER.LastCostExcl <= 0){
                                            edtStockcode.setText("");
                                            ValidateCost(STKMASTER);
                                            isOk = false;
                                        }
                                        if (isOk) {

                                            //UPDATE DETAILS
                                            STKSTakeCounts curTrolleyItem = null;
                                            // Reuses the page's saved line for the item, so a
                                            // repeat scan opens its existing count; scale items
                                            // always get a new line.
                                            if (!STKMASTER.SCALEITEM.equalsIgnoreCase("Y"))
                                                curTrolleyItem = DOCDB.getSTKSTakeCount(curHEADER.CO, curHEADER.BRANCH, curHEADER.BatchNo, PAGENO, STKMASTER.STOCKCODE, STKMASTER.LINKCODE);

                                            if (curTrolleyItem == null) {
                                                curTrolleyItem = Utils.GetSTKSTakeCount(myDB, STKMASTER, Utils.Number_Map_String(GENESIS.CO_Param, 3));
                                            }

                                            if (dialog_browser != null && dialog_browser.isShowing()) {
                                                dialog_browser.dismiss();
                                            }
                                            EditItem(curTrolleyItem, false);
                                        }
                                    }
                                }
                                else if(list.size() > 1){
                                    // Several matches open the browser titled with the searched
                                    // word.
                                    StockBrowser(list, Word);
                                    edtStockcode.requestFocus();
                                }
                                else {
                                    edtStockcode.setText("");
                                    TerminalSTKCountsActivity.this.dlg.ErrorDialog("Sorry, Product[" + Word + "] Not Found!!");
                                }
                            }
                        } catch (Exception ex) {
                            TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                        // Focus goes back to the code field after every outcome, ready for the
                        // next scan.
                        edtStockcode.requestFocus();
                    }

                    @Override
                    public void onError(Throwable e) {
                        TerminalSTKCountsActivity.this.dlg.StatusView(false, "");
                        TerminalSTKCountsActivity.this.dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                edtStockcode.requestFocus();
                            }

                            @Override
                            public void onError(Throwable error) {

                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Completes a count line and saves it. A line without a number gets the batch's highest line
     * number plus one, counted across all pages; for example, if the batch's last line is 7, the
     * new line becomes 8. It also stamps the counter's user code and id, the ANDROID scanner
     * source and the current time, then rounds the quantities before saving.
     */
    private void ValidateTrolleyStock(STKSTakeCounts curTrolleyItem) {
        curTrolleyItem.CO = curHEADER.CO;
        curTrolleyItem.BRANCH = curHEADER.BRANCH;
        curTrolleyItem.BatchNo = curHEADER.BatchNo;
        curTrolleyItem.PageNo = PAGENO;
        if(curTrolleyItem.LineNo == 0)
            curTrolleyItem.LineNo = DOCDB.lastBatchLineno(curHEADER.CO, curHEADER.BRANCH, curHEADER.BatchNo) + 1;

        curTrolleyItem.CountName= GENESIS.CURRENT_USERCODE;
        curTrolleyItem.CounterID= Utils.String2Int(GENESIS.CURRENT_USERID);
        curTrolleyItem.ScannerFile= "ANDROID";
        curTrolleyItem.ScannerDTO= GENESIS.DTO.format(new Date());

        CalculateLineTotal(curTrolleyItem);

        // Lines carrying a RecID above zero are updated by that id; others go through
        // updateSTKSTakeCount.
        if (curTrolleyItem.RecID > 0)
            DOCDB.updateSTKSTakeCount_ID(curTrolleyItem);
        else
            DOCDB.updateSTKSTakeCount(curTrolleyItem);

        // Records an STKCNTLINE UPDATE app trigger carrying batch, stock and link codes, page,
        // line number and counter of the saved line.
        myDB.createAppTrigger(curTrolleyItem.CO, curTrolleyItem.BRANCH, "STKCNTLINE", "UPDATE", "", "", "", "", "", String.valueOf(curTrolleyItem.BatchNo), curTrolleyItem.StockCode, curTrolleyItem.LinkCode, curTrolleyItem.PageNo, String.valueOf(curTrolleyItem.LineNo), curTrolleyItem.CountName, "");

        // A failure to start the background work is only logged; the page still refreshes.
        try {
            RegisterOnceService();
        } catch (Throwable e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }

        this.dlg.StatusView(false, "");
        RefreshMethod();
    }

    /**
     * Deletes the line by its RecID, records an STKCNTLINE DELETE trigger with the line's keys,
     * starts background server work and refreshes the page.
     */
    private void DeleteTrolley(STKSTakeCounts curTrolleyItem, boolean btnReduce) {

        DOCDB.deleteSTKSTakeCounts(curTrolleyItem.RecID);
        myDB.createAppTrigger(curTrolleyItem.CO, curTrolleyItem.BRANCH, "STKCNTLINE", "DELETE", "", "", "", "", "", String.valueOf(curTrolleyItem.BatchNo), curTrolleyItem.StockCode, curTrolleyItem.LinkCode, curTrolleyItem.PageNo, String.valueOf(curTrolleyItem.LineNo), curTrolleyItem.CountName, "");
        try {
            RegisterOnceService();
        } catch (Throwable e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        RefreshMethod();
    }

    /**
     * Rounds the counted quantity with qty_decimal and derives the linked quantity from it times
     * Units, rounded the same way. Example: with qty_decimal 0, a count of 3 and Units 12 give a
     * CountLinkQty of 36.
     */
    void CalculateLineTotal(STKSTakeCounts line){
        line.CountQty = Utils.sg_RoundTo(line.CountQty, qty_decimal);

        line.CountLinkQty = Utils.sg_RoundTo(line.CountQty * line.Units, qty_decimal);
    }

    void DocMenu(){
    }

    /**
     * Calls Utils.RegisterOnceServerWork on a new background thread so the UI thread is not held;
     * the work name joins a fixed prefix with GENESIS.CURRENT_APPID, and errors on either thread
     * are only logged.
     */
    public void RegisterOnceService() {
        try {
            Log.d("GENESIS-SYSTEMS", "Run Once Trigger Check");
            Thread bkgrThread = new Thread(() -> {
                try {
                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            bkgrThread.start();
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", String.valueOf(e.getMessage()));
        }
    }
}
