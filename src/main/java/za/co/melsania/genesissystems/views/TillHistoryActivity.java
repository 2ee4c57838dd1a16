/*
 * Drives the history screen for one till. onCreate obtains the shared database helpers, INI reads
 * the till and any starting search word from the intent, and loadMain_Controls wires the search
 * box and starts the first RefreshMethod call. RefreshMethod is the single path that fills the
 * list and rebuilds the pager. Page buttons, swipe refresh, the search box, the Reset menu item
 * and a successful import all call it again. Each list card routes to PrintOptions or DocOptions,
 * whose buttons lead to printing, file export, mail queuing, WhatsApp sending or child screens.
 * Those paths share the query text, last_page and the paging totals held on myDB, and child
 * screens report back through launchActivity.
 */
package za.co.melsania.genesissystems.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.REPImage;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTillMasterAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Lists the cash-up history of one till, ten records per page, with search, a menu to import
 * history from the server, and per-record print, export, stats, email and WhatsApp actions. Every
 * database, report and network step runs on an RxJava background scheduler. Results come back to the main
 * thread before any view is touched.
 */
public class TillHistoryActivity extends CoreActivity {

    //Screen Controls
    private LinearLayout vwPager;
    /**
     * Placeholder panel shown instead of the list when a page comes back empty; ShowRecords
     * switches between it and listDoc.
     */
    private View EmptyView;
    /**
     * Replaced by a new adapter on every page RefreshMethod loads, so the card click listener is
     * attached again each time instead of being kept across pages.
     */
    private RecyclerTillMasterAdapter objAdapter;
    /**
     * Text inside the placeholder panel; ShowRecords rewrites it on every call.
     */
    private TextView MessageEmpty;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Till record passed in under the POSTILLMASTER extra. Its TILLNO filters every page search
     * and the server import query, so RefreshMethod and actImportRecord expect INI to have set it
     * first.
     */
    private POSTillMaster TILL;

    //Vars
    private MyPrinter myPrinter;
    /**
     * Current search text. It starts from the WORD extra and is then replaced on each edit of
     * edtWords. RefreshMethod turns a null value into an empty string before searching.
     */
    private String query="";
    /**
     * Page most recently requested through RefreshMethod, starting at 1. Swipe refresh reloads
     * this page instead of jumping back to the first.
     */
    private int last_page=1;
    /**
     * Page size passed to searchPOSTillHistories with every search.
     */
    final private int pagemax=10;
    /**
     * The running page search, replaced when a newer search starts.
     */
    private Disposable searchDisposable;

    /**
     * One launcher serves every child screen opened from here: further history screens, the stats
     * and pick-up screens, and the file viewers started by Utils.OpenPDF and Utils.OpenFile.
     * Results are acted on only when the code is RESULT_OK and the intent is present; any other
     * result is ignored.
     */
    final protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    String Status = "", Message="";
                    Intent data = result.getData();

                    // Status stays empty when the child sets no Status extra. An empty status
                    // matches no case in the switch, so nothing is shown.
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (extras.containsKey("Status")) {
                                Status = extras.getString("Status");
                            }
                            if (extras.containsKey("Message")) {
                                Message = extras.getString("Message");
                            }
                            // MSG is read after Message, so when a child sets both, the MSG text
                            // is the one displayed.
                            if (extras.containsKey("MSG")) {
                                Message = extras.getString("MSG");
                            }
                        }

                        assert Message != null;
                        switch ((Status.trim())) {
                            // A child that finishes with XX makes this screen finish with XX as
                            // well. A stack of nested history screens therefore closes one after
                            // another, back to whatever opened the first one.
                            case "XX": {
                                Intent intent = new Intent();
                                intent.putExtra("Status", "XX");
                                intent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, intent);
                                curActivity.finish();
                                break;
                            }
                            // Status 0 maps to a success dialog and 1 to an error dialog. An empty
                            // message suppresses the dialog, and the result is still consumed.
                            case "0":
                                if (!Message.isEmpty()) {
                                    dlg.SuccessDialog(Message);
                                }
                                break;
                            case "1":
                                if (!Message.isEmpty()) {
                                    dlg.ErrorDialog(Message);
                                }
                                break;
                        }
                    }
                }
            });

    /**
     * Reads the launch extras and checks session state. onCreate calls this before
     * loadHeader_Controls because the header title depends on TILL.
     */
    void INI(){
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            if(extras.containsKey("WORD")){
                query=extras.getString("WORD");
            }
            //POSTILLMASTER
            if(extras.containsKey("POSTILLMASTER")){
                // The untyped Bundle value is cast to POSTillMaster. A value of another type
                // throws ClassCastException, which the catch in onCreate turns into an error
                // dialog.
                TILL = (POSTillMaster)extras.get("POSTILLMASTER");
            }
        }

        // When GENESIS reports that it needs a restart, global initialisation runs again with the
        // current app id and module, before the profile check below relies on it.
        if(GENESIS.NeedsRestart()){
            GENESIS.ini(curActivity,GENESIS.CURRENT_APPID,GENESIS.CURRENT_MODULE);
        }

        // Without a current profile the screen leaves through Out. The remaining setup calls in
        // onCreate still execute after this method returns.
        if(GENESIS.CurrentProfile==null){
           Out();
        }
    }

    /**
     * Binds the shared header views. The title includes the till number only when INI found a
     * till, for example Till[3] History; otherwise it reads Till History.
     */
    @Override
    public void loadHeader_Controls() {
        imgLogo = findViewById(R.id.imgLogo);
        ImageView btnPower =  findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        if(TILL!=null){
            txtHeader.setText(Utils.fromHtml("Till["+TILL.TILLNO+"] History"));
        }else {
            txtHeader.setText(Utils.fromHtml("Till History"));
        }
        // The power button leaves through Out, the same handler that system back uses on TIRAMISU
        // and later.
        btnPower.setOnClickListener(v -> Out());
    }

    /**
     * Binds the placeholder views. ShowRecords uses them when the first search result arrives.
     */
    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }


    /**
     * Pass true to show the list and hide the placeholder, false for the reverse. The placeholder
     * message is reset on every call, so any other text placed there is overwritten.
     */
    private void ShowRecords(boolean show){
        MessageEmpty.setText(Utils.fromHtml("No history found."));
        if(show){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the menu button, list layout, swipe refresh and search box, then starts the first page
     * load. onCreate calls this last because its listeners reach views and state prepared by INI
     * and the other load methods.
     */
    void loadMain_Controls(){
        ImageButton btnMenu = findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(view -> PageOptions());

        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);

        // Flexbox with row direction, wrapping and centred content lays the till cards out in
        // centred rows that wrap to the screen width, rather than in a single column.
        final FlexboxLayoutManager linearlayoutManager = new FlexboxLayoutManager(TillHistoryActivity.this);
        linearlayoutManager.setFlexDirection(FlexDirection.ROW);
        linearlayoutManager.setFlexWrap(FlexWrap.WRAP);
        linearlayoutManager.setJustifyContent(JustifyContent.CENTER);
        listDoc.setLayoutManager(linearlayoutManager);

        // The swipe spinner is cleared at once because RefreshMethod shows its own status view.
        // The reload keeps the current page by passing last_page.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        edtWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke restarts the search from page 1. RefreshMethod disposes the
                // previous search, so only the newest text's results reach the list.
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // setText also fires onTextChanged, which starts a search for page 1. The explicit
        // RefreshMethod(1) just below then disposes that search and starts its own.
        edtWords.setText(query);

        RefreshMethod(1);

        // Focus is placed on the search box. Tapping it opens the app's full keyboard through
        // Utils.OpenFullKeyboard instead of relying on the system keyboard.
        edtWords.requestFocus();
        edtWords.setOnClickListener(v -> {
            try{
                Utils.OpenFullKeyboard(curActivity, edtWords,true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> array) {
                        // The keyboard callback puts the status at key 0, the message at key 1 and
                        // the entered text at key 2. Status 0 means the text was confirmed;
                        // anything else is shown as an error.
                        String Status = Utils.Number_Map_String(array,0);
                        String Message = Utils.Number_Map_String(array,1);
                        String Text = Utils.Number_Map_String(array,2);
                        if(Status.equalsIgnoreCase("0")){
                            // setText fires the watcher, which already searches page 1. The
                            // explicit call repeats the search, and the second one disposes the
                            // first.
                            edtWords.setText(Text);
                            query = Text;
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        }else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }
                });
            }catch (Exception e){
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        });
    }

    /**
     * curActivity is set first because the database helpers, StatsUtils and MyPrinter are all
     * built from it. An exception during setup shows an error dialog. It does not stop the status,
     * network and messaging registration after the try block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_till_history);

        try {

            curActivity = this;

            // Each database helper is obtained only while the inherited field is still null, so a
            // helper already held by this instance is reused.
            if(myDB == null){
                myDB = hubDB.getInstance(curActivity);
            }

            if(DOCDB == null){
                DOCDB = documentDB.getInstance(curActivity);
            }

            if(STKDB == null){
                STKDB = stockDB.getInstance(curActivity);
            }

            if(ACCDB == null){
                ACCDB = accountDB.getInstance(curActivity);
            }

            // StatsUtils receives all four database helpers, so it is built only after each of
            // them has been obtained.
            STATS = new StatsUtils(curActivity,myDB,DOCDB,STKDB,ACCDB);
            myPrinter = new MyPrinter(curActivity);
            
            Binding();
            INI();
            // The flag is set to true only when system setting 904 is Y, and it is assigned before
            // SetupSecondaryDisplay is called.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        }catch (Exception e){
            dlg.ErrorDialog(e.getMessage());
        }

        // These registrations sit outside the setup try block, so they run even when setup failed
        // and an error dialog is showing.
        IniStatus();
        NetStatus();
        registerRabbitMQ();
        try {
            // The back-invoked dispatcher exists only from TIRAMISU onward, so older devices skip
            // this registration. On supported versions, system back calls Out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
            }
        }catch (Exception error){
            error.fillInStackTrace();
        }
    }

    /**
     * Each helper is closed in its own try block. A failure closing one still lets the others, the
     * printer connections and the secondary display be released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            if (STKDB != null) {
                STKDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            if (DOCDB != null) {
                DOCDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            if (myPrinter != null) {
                myPrinter.closeAll();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        CloseSecondaryDisplay();
    }

    /**
     * Builds the till cash-up slip text off the main thread, then hands it to the printer on the
     * main thread. The callable returns an empty StringBuilder when myDOC is null or a lookup
     * throws. An empty result skips printing and only closes the status view.
     */
    private void PrintingTIllReport(POSTillMaster myDOC){
        curActivity.dlg.StatusView(true,"Printing till report...");
        Observable.fromCallable(() -> {
            StringBuilder results = new StringBuilder();
            if(myDOC!=null){
                try{
                    // Logo handling: system setting 956 set to Y asks for a logo on the slip. With
                    // any other value, logo stays null and the slip prints without an image.
                    Bitmap logo = null;
                    //**Print Logo Image
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                        try {
                            // When setting 987 is Y, the logo is cached in the local image table.
                            // A stored IMAGESMALL entry with bytes is used directly; otherwise the
                            // image is downloaded once and saved for later slips. With any other
                            // value it is downloaded on every print.
                            final boolean USE_REMOTE_IMAGES = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y");
                            if(USE_REMOTE_IMAGES){
                                sysimgDB mySysIMG = sysimgDB.getInstance(curActivity);
                                REPImage repImage =  mySysIMG.getREPImage(myDOC.CO,myDOC.Branch,"IMAGESMALL");
                                if(repImage!=null&&repImage.IMAGEDATA.length>0){
                                    logo = Utils.getImage(repImage.IMAGEDATA);
                                }else {
                                    if(GENESIS.CurrentProfile!=null){
                                        // The URL requests the IMAGESMALL image at height 100. It
                                        // names the client, company and branch from the current
                                        // profile, while the cached copy is stored under the
                                        // printed record's company and branch.
                                        String logo_url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/"+GENESIS.CURRENT_APPID+"/IMAGESMALL?h=100";

                                        logo_url+= "&client="+GENESIS.CurrentProfile.ServerCode+"&co="+GENESIS.CurrentProfile.CO+"&branch="+GENESIS.CurrentProfile.BRANCH;
                                        logo = Utils.getBitmapFromURL(logo_url);
                                        if(logo!=null){
                                            //update the local db
                                            repImage = new REPImage();
                                            repImage.CO = myDOC.CO;
                                            repImage.BRANCH = myDOC.Branch;
                                            repImage.CODE = "IMAGESMALL";
                                            repImage.IMAGEDATA = Utils.getBitmapBytes(logo);
                                            mySysIMG.updateREPImage(repImage);
                                        }
                                    }
                                }
                            }else {
                                String logo_url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/"+GENESIS.CURRENT_APPID+"/IMAGESMALL?h=100";
                                logo_url+= "&client="+GENESIS.CurrentProfile.ServerCode+"&co="+GENESIS.CurrentProfile.CO+"&branch="+GENESIS.CurrentProfile.BRANCH;
                                logo = Utils.getBitmapFromURL(logo_url);
                            }
                        } catch (Exception e) {
                            // Any logo failure, whether network or database, is swallowed here, so
                            // the slip still prints, just without an image.
                            e.fillInStackTrace();
                        }
                    } else {
                        logo = null;
                    }

                    SysBranch branch = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
                    // The cash-back totals, payouts (POSDBP), pay-ins (POSDBR) and pickups are all
                    // scoped to this record's company, branch, till and cash-up number. The
                    // remaining arguments are passed empty or zero.
                    double CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                    double CASHBACKFEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                    List<POSPayout> payouts = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0,0);
                    List<POSPayout> payins = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0,0);
                    List<POSTillPickup> pickups = myDB.getPOSTillPickups(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO);

                    //Print the document...
                    return myPrinter.MyTillReport(myDB, DOCDB, STKDB, logo, myDOC, branch, payouts, payins, pickups, CASHBACK, CASHBACKFEE);
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StringBuilder>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {}

            @Override
            public void onNext(@io.reactivex.rxjava3.annotations.NonNull StringBuilder strings) {
                curActivity.dlg.StatusView(false,"");
                try {
                    if(strings!=null&&!strings.toString().isEmpty()){
                        // PrintSlip reports status at key 0 and message at key 1. Any status other
                        // than 0 is shown as an Oops error; success shows nothing further.
                        myPrinter.PrintSlip(curActivity, myDOC.TILLNO, strings, array -> {
                            String Status = Utils.Number_Map_String(array,0);
                            String Message = Utils.Number_Map_String(array,1);
                            if(!Status.equalsIgnoreCase("0")){
                                curActivity.dlg.ErrorDialog("Oops "+Message, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onError(Throwable t) {}
                                });
                            }
                        });
                    }
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            }

            @Override
            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Follows the same background-then-print pattern as PrintingTIllReport, but for the daily Z
     * reading. No logo and no cash-back fee are gathered, and the slip text comes from
     * Daily_Z_Reading_Slip with false as its first argument.
     */
    private void PrintingDailyZReport(POSTillMaster myDOC){
        curActivity.dlg.StatusView(true,"Printing daily Z reading...");
        Observable.fromCallable(() -> {
            StringBuilder results = new StringBuilder();
            if(myDOC!=null){
                try{
                    // The branch, cash-back, payout, pay-in and pickup lookups match the ones the
                    // till slip uses for the same cash-up.
                    SysBranch branch = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
                    double CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                    List<POSPayout> payouts = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0,0);
                    List<POSPayout> payins = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0,0);
                    List<POSTillPickup> pickups = myDB.getPOSTillPickups(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO);

                    //Print the document...
                    return myPrinter.Daily_Z_Reading_Slip(false, DOCDB, STKDB, myDOC, branch, payouts, payins, pickups, CASHBACK);
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StringBuilder>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.rxjava3.annotations.NonNull StringBuilder strings) {
                curActivity.dlg.StatusView(false,"");
                try {
                    if(strings!=null&&!strings.toString().isEmpty()){
                        myPrinter.PrintSlip(curActivity, myDOC.TILLNO, strings, array -> {
                            String Status = Utils.Number_Map_String(array,0);
                            String Message = Utils.Number_Map_String(array,1);
                            if(!Status.equalsIgnoreCase("0")){
                                curActivity.dlg.ErrorDialog("Oops "+Message, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onError(Throwable t) {}
                                });
                            }
                        });
                    }
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            }
            @Override
            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Loads one page of history for the profile's company and branch, the current till and the
     * query, then rebuilds the list and pager. It stores PAGE_NUM in last_page and disposes any
     * search still running. Schedulers.single() runs queued searches one at a time, in the order
     * they were started.
     */
    private void RefreshMethod(int PAGE_NUM){
        last_page = PAGE_NUM;
        if(query==null){query="";}
        dlg.StatusView(true,"Loading records...");
        if(searchDisposable!=null){searchDisposable.dispose();}
        Observable.fromCallable(() -> {
            // The callable reads query and TILL when it runs, not when it was queued, so it uses
            // whatever text is current at that moment.
            return myDB.searchPOSTillHistories(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,TILL.TILLNO,query,PAGE_NUM,pagemax);
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<POSTillMaster>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Keeping this Disposable lets the next RefreshMethod call cancel the search
                // before its result is delivered.
                searchDisposable = d;

            }

            @Override
            public void onNext(List<POSTillMaster> recordset) {
                dlg.StatusView(false,"");
                try {
                    // Page totals come from fields on myDB, read once the search has returned, not
                    // from the returned list. The footer shows them as current over total, for
                    // example 2/5.
                    int TOTAL_PAGES = myDB.TOTAL_PAGES;
                    if (TOTAL_PAGES > 0) {
                        txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));

                        vwPager.removeAllViews();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        params.setMargins(5, 5, 5, 5);

                        // Page buttons appear only when there is more than one page and the
                        // requested page is in range. For page 3 of 5 the row is <<, 2, accented
                        // 3, 4, >>. Page 1 of 5 gives accented 1, 2, >>. Page 5 of 5 gives <<, 4,
                        // accented 5.
                        if (myDB.TOTAL_PAGES > 0 && myDB.TOTAL_PAGES != 1 && PAGE_NUM <= myDB.TOTAL_PAGES) {

                            boolean NEXTNEXTP = true;
                            // nextpage is two past the current page, so the forward loop below
                            // adds at most one following page number.
                            int nextpage = PAGE_NUM + 2;
                            // After page 1, a << button to page 1 is added, followed by one button
                            // for the previous page. The loop below runs only for the single value
                            // PAGE_NUM - 1.
                            if (PAGE_NUM > 1) {
                                NEXTNEXTP = false;

                                Button btnPage1 = new Button(TillHistoryActivity.this.curActivity);
                                btnPage1.setLayoutParams(params);
                                btnPage1.setTag(1);
                                btnPage1.setText("<<");
                                btnPage1.setHint("First Page");
                                // Each page button carries its target page in its tag, and its
                                // click handler reloads that page through RefreshMethod.
                                btnPage1.setOnClickListener(v -> {
                                    int Page = (Integer) v.getTag();
                                    RefreshMethod(Page);
                                });
                                vwPager.addView(btnPage1);

                                for (int xx = PAGE_NUM - 1; xx < PAGE_NUM; xx++) {
                                    if (xx > 0) {
                                        Button btnPage = new Button(TillHistoryActivity.this.curActivity);
                                        btnPage.setLayoutParams(params);
                                        btnPage.setTag(xx);
                                        btnPage.setText(Utils.fromHtml(xx + ""));
                                        btnPage.setHint("Page " + xx);
                                        btnPage.setOnClickListener(v -> {
                                            int Page = (Integer) v.getTag();
                                            RefreshMethod(Page);
                                        });
                                        vwPager.addView(btnPage);
                                    }
                                }
                            }

                            //add current
                            if (NEXTNEXTP) {
                                // The current page uses the buttonAccent style and has no click
                                // listener, so tapping it does nothing.
                                Button btnPage = new Button(new ContextThemeWrapper(TillHistoryActivity.this.curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                                btnPage.setLayoutParams(params);
                                btnPage.setTag(PAGE_NUM);
                                btnPage.setText(Utils.fromHtml(PAGE_NUM + ""));
                                btnPage.setHint("Page " + PAGE_NUM);
                                vwPager.addView(btnPage);
                            } else {
                                if (PAGE_NUM == myDB.TOTAL_PAGES) {
                                    Button btnPage = new Button(new ContextThemeWrapper(TillHistoryActivity.this.curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                                    btnPage.setLayoutParams(params);
                                    btnPage.setTag(PAGE_NUM);
                                    btnPage.setText(Utils.fromHtml(PAGE_NUM + ""));
                                    btnPage.setHint("Page " + PAGE_NUM);
                                    vwPager.addView(btnPage);
                                } else {
                                    Button btnPage = new Button(new ContextThemeWrapper(TillHistoryActivity.this.curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                                    btnPage.setLayoutParams(params);
                                    btnPage.setTag(PAGE_NUM);
                                    btnPage.setText(Utils.fromHtml(PAGE_NUM + ""));
                                    btnPage.setHint("Page " + PAGE_NUM);
                                    vwPager.addView(btnPage);
                                }
                            }

                            //add to next page
                            for (int xx = PAGE_NUM + 1; xx < nextpage; xx++) {
                                // Page numbers beyond TOTAL_PAGES are skipped, so the last page
                                // shows no forward number button.
                                if (xx <= myDB.TOTAL_PAGES) {
                                    Button btnPage = new Button(TillHistoryActivity.this.curActivity);
                                    btnPage.setLayoutParams(params);
                                    btnPage.setTag(xx);
                                    btnPage.setText(Utils.fromHtml(xx + ""));
                                    btnPage.setHint("Page " + xx);
                                    btnPage.setOnClickListener(v -> {
                                        int Page = (Integer) v.getTag();
                                        RefreshMethod(Page);
                                    });
                                    vwPager.addView(btnPage);
                                }
                            }

                            // The >> button jumps to the last page and is left out when that page
                            // is already showing.
                            if (PAGE_NUM < myDB.TOTAL_PAGES) {
                                Button btnLast = new Button(TillHistoryActivity.this.curActivity);
                                btnLast.setLayoutParams(params);
                                btnLast.setTag(myDB.TOTAL_PAGES);
                                btnLast.setText(">>");
                                btnLast.setHint("Last Page");
                                btnLast.setOnClickListener(v -> {
                                    int Page = (Integer) v.getTag();
                                    RefreshMethod(Page);
                                });
                                vwPager.addView(btnLast);
                            }
                        }
                    } else {
                        // When the total page count is zero, the footer shows the returned list's
                        // row count instead, and the pager is emptied.
                        txtFooter.setText(Utils.fromHtml("Records <b>" + recordset.size() +"</b>"));
                        vwPager.removeAllViews();
                    }

                    // A new adapter replaces the previous one for each page, and its click
                    // listener is attached straight after.
                    objAdapter = new RecyclerTillMasterAdapter(true, true, recordset);
                    listDoc.setAdapter(objAdapter);

                    objAdapter.setOnClickListener(new RecyclerTillMasterAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View v, int pos) {}

                        @Override
                        public void onItemLongClick(View v, int pos) {}

                        @Override
                        public void onEditClick(View v, int pos) {}

                        @Override
                        public void onDeleteClick(View v, int pos) {}

                        // Print and stats taps open the option dialogs for the tapped record.
                        // Item, long, edit and delete taps do nothing on this screen.
                        @Override
                        public void onPrintClick(View v, POSTillMaster myDOC) {
                            if(myDOC!=null){
                                PrintOptions(myDOC);
                            }
                        }

                        @Override
                        public void onStatsClick(View v, POSTillMaster myDOC) {
                            DocOptions(myDOC);
                        }

                        @Override
                        public void onHistoryClick(View v, POSTillMaster myDOC) {
                            // Opens another instance of this screen for the tapped record's till
                            // through launchActivity, so an XX result from that screen also closes
                            // this one.
                            Intent intent = new Intent(curActivity,TillHistoryActivity.class);
                            intent.putExtra("POSTILLMASTER",myDOC);
                            launchActivity.launch(intent);
                        }
                    });
                    // An empty page shows the placeholder. Any exception while rebuilding also
                    // falls back to the placeholder and shows the error text.
                    ShowRecords(!recordset.isEmpty());
                }catch (Exception E){
                    ShowRecords(false);
                    dlg.StatusView(false,"");
                    dlg.ErrorDialog(E.getMessage());
                }
            }
            @Override
            public void onError(Throwable e) {
                dlg.ErrorDialog(e.getMessage());
            }
            @Override
            public void onComplete() {}
        });
    }

    /**
     * Pulls recent history rows for the current till from the server through a SQL query, saves
     * them locally, and reports a summary. RemoveData true clears the local till masters first.
     * The menu passes false, so existing local rows are kept.
     */
    void actImportRecord(boolean RemoveData){
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                SparseArray<String> results = new SparseArray<>();
                try {
                    if(GENESIS.CurrentProfile!=null){
                        //temporarily enable the API_LICENSE_SKIP
                        String API_LICENSE_SKIP_COPY = GENESIS.API_LICENSE_SKIP;
                        // API_LICENSE_SKIP is forced to Y for the import. The saved value is put
                        // back after the duplicate cleanup further down.
                        GENESIS.API_LICENSE_SKIP = "Y";
                        //configure co and branch
                        String XCO = GENESIS.CurrentProfile.CO.toUpperCase();
                        // Company and branch are upper-cased, and together with the till number
                        // they are quoted with Utils.QuotedStr before being placed in the SQL
                        // text.
                        String XBRANCH= GENESIS.CurrentProfile.BRANCH.toUpperCase();
                        StringBuilder ErrorStr = new StringBuilder();
                        StringBuilder SuccessStr = new StringBuilder();
                        String var_Message,var_TABLE,var_FIELD,var_VALUE,var_XCO,var_XBRANCH;

                        // The clear happens before the query, so a failed download with RemoveData
                        // true leaves the local table empty of till masters.
                        if(RemoveData){
                            //Remove Old Till Masters
                            myDB.clearPOSTillMaster();
                        }

                        curActivity.dlg.StatusView(true,"Importing <strong>Till Masters</strong>...");
                        var_TABLE = "POSTILLHISTORY";
                        var_FIELD = "TILLNO";
                        var_XCO = Utils.QuotedStr(XCO);
                        var_XBRANCH = Utils.QuotedStr(XBRANCH);
                        var_VALUE = Utils.QuotedStr(TILL.TILLNO);

                        // TOP 100 with CASHUPDATE and RECID descending fetches the 100 most recent
                        // cash-ups for this company, branch and till. Older cash-ups are not
                        // imported.
                        String sql_statement = "SELECT TOP 100 [RECID], [CO], [BRANCH], [TILLNO], [CASHUPDATE], [CASHUPNO], [NAME], [OPENFLOAT], [CLOSEFLOAT], [CASH], [CHEQUES], [CREDITCARDS], [VOUCHERS], [TRANSFERS], [TENDERAMOUNT1], [TENDERAMOUNT2], [TENDERAMOUNT3], [TENDERAMOUNT4], [CASHCOUNT], [CHEQUESCOUNT], [CREDITCARDSCOUNT], [VOUCHERSCOUNT], [TRANSFERSCOUNT], [TENDER1COUNT], [TENDER2COUNT], [TENDER3COUNT], [TENDER4COUNT], [TENDERCODE1], [TENDERCODE2], [TENDERCODE3], [TENDERCODE4], [PICKUPS], [PAYOUTS], [OVERUNDER], [LASTCASHUPDATE], [LASTCASHUPTIME], [LASTTXTP], [LASTDOCNO], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [TILLMESSAGE], [SEALNO], [SEALSECURITY], [DEFAULTFLOAT], [VOIDCOUNT], [ROUNDINGUP], [ROUNDINGDOWN], [CASHCOUNTGROSS], [TENDERFORM1], [TENDERFORM2], [TENDERFORM3], [TENDERFORM4], [MANDISCOUNT], [MANTOTAL], [RETURNTILL], [RETURNVOUCHERS], [DEPOSITSLIPNO], [DEPOSITDATE], [DEPOSITTIME], [RELIEFTILL], [ADMINTILL], [SYSLOCK], [DEFAULTNAME], [EXPRESSTILL], [EXPRESSSTATUS], [TELLERTILL], [EXPRESSCALLTIME], [EXPRESSCALLTILL], [WALLETS], [WALLETSCOUNT], [COFTILLNO], [OFFLINETILL], [CASHIERID], [CASHDEVICE], [PARKSALESONLY], [PARKSALESMAXLIMIT], [CCYAMOUNT1], [CCYAMOUNT2], [CCYAMOUNT3], [CCYAMOUNT4], [CCYAMOUNT5], [CCYCOUNT1], [CCYCOUNT2], [CCYCOUNT3], [CCYCOUNT4], [CCYCOUNT5], [CCYCODE1], [CCYCODE2], [CCYCODE3], [CCYCODE4], [CCYCODE5], [BIOID], [OTLLICKEY] FROM ["+var_TABLE+"] WITH(NOLOCK) ";

                        sql_statement+=" WHERE [CO]="+ var_XCO +" AND [BRANCH]="+ var_XBRANCH +" ";
                        sql_statement+=" AND ["+var_FIELD+"]="+var_VALUE+" ";

                        sql_statement+=" ORDER BY [CASHUPDATE] DESC,[RECID] DESC ";
                        // A CODE of 0 with RESULT as a JSON array is processed row by row. Any
                        // other CODE has its MESSAGE added to the error text.
                        JsonObject response = GENESIS.connection.GetSQLResultJson(sql_statement,"T","");
                        // A null response adds neither error nor success text, so the import ends
                        // with the nothing-found message.
                        if(response!=null){
                            var_Message = ObjectJsonUtils.JSON_String(response,"CODE");
                            if(var_Message.equalsIgnoreCase("0")){
                                if(response.get("RESULT") instanceof JsonArray){
                                    JsonArray im_masters = response.getAsJsonArray("RESULT");
                                    for (int xy=0;xy<im_masters.size(); xy++){
                                        JsonObject jTILL = im_masters.get(xy).getAsJsonObject();
                                        if(jTILL!=null){
                                            POSTillMaster objTILLMASTER = JSONObjectConvert.JSON2TILL(jTILL);
                                            // Rows without a till number are skipped. Rows without
                                            // a company get the current company and branch filled
                                            // in, so they are saved under this profile.
                                            if(!objTILLMASTER.TILLNO.isEmpty()){
                                                if(objTILLMASTER.CO.isEmpty()){
                                                    objTILLMASTER.CO = XCO;
                                                    objTILLMASTER.Branch = XBRANCH;
                                                }
                                                // A false return from updatePOSTillHistory is
                                                // recorded as a failed local save, naming the till
                                                // and its number.
                                                boolean Exists = myDB.updatePOSTillHistory(objTILLMASTER);
                                                if(!Exists){
                                                    ErrorStr.append("Failed Local Save <strong>").append(objTILLMASTER.NAME).append("(").append(objTILLMASTER.TILLNO).append(")").append("</strong>!<br/>");
                                                }
                                            }
                                        }
                                    }
                                    // The count is the size of the returned array, so skipped rows
                                    // are still counted. For example, 100 rows with 2 blank till
                                    // numbers still reports 100 imported.
                                    SuccessStr.append("Till History <strong>").append(im_masters.size()).append("</strong> Imported!<br/>");
                                }
                            }else {
                                ErrorStr.append(ObjectJsonUtils.JSON_String(response,"MESSAGE"));
                            }
                        }

                        // Duplicate cleanup runs after every import attempt that reaches this
                        // point, whether or not any rows came back.
                        myDB.deletePOSTillMaster_Duplicates();
                        myDB.deletePOSTillHistory_Duplicates();

                        //restore the API_LICENSE_SKIP
                        GENESIS.API_LICENSE_SKIP = API_LICENSE_SKIP_COPY;

                        // Any error text sets the status to X. Otherwise the status is 0, with
                        // either the success summary or the nothing-found message. The no-profile
                        // case and the outer catch use E-0006.
                        if(!ErrorStr.toString().isEmpty()){
                            results.put(0,"X");
                            results.put(1,ErrorStr.toString());
                        }else {
                            results.put(0,"0");
                            if(SuccessStr.toString().isEmpty()){
                                results.put(1,"Done, nothing Found To Imported");
                            }else {
                                results.put(1,SuccessStr.toString());
                            }
                        }
                    }else {
                        results.put(0,"E-0006");
                        results.put(1,"This app is not registered.");
                    }
                }catch (Exception e){
                    e.fillInStackTrace();
                    results.put(0,"E-0006");
                    results.put(1,e.getMessage());
                    results.put(2,"");
                }
                return results;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                }

                @Override
                public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> array) {
                    try {
                        curActivity.dlg.StatusView(false,"");
                        String Status = Utils.Number_Map_String(array,0);
                        String Message = Utils.Number_Map_String(array,1);
                        // An empty status means nothing was stored at key 0, and it is treated as
                        // an error.
                        if(Status.isEmpty()){
                            dlg.ErrorDialog(Message);
                            return;
                        }
                        if(Status.equalsIgnoreCase("0")){
                            // After a successful import, the list reloads from page 1 once the
                            // success dialog closes, and also when the dialog reports an error.
                            dlg.SuccessDialog(Message, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    RefreshMethod(1);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    RefreshMethod(1);
                                }
                            });
                        } else {
                            dlg.ErrorDialog(Message);
                        }
                    }catch (Exception e){
                        dlg.ErrorDialog(e.getMessage());
                    }
                }
                @Override
                public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                    dlg.ErrorDialog(e.getMessage());
                }
                @Override
                public void onComplete() {
                }
            });
        }catch (Exception e){
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }


    /**
     * Shows the screen menu using the shared task dialog layout. Two of its five buttons are
     * visible: Import History and Reset.
     */
    protected void PageOptions(){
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
            Button btn5 = dialog.findViewById(R.id.btn5);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);
            btn5.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("Import History"));
            btn2.setText(Utils.fromHtml("Reset"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);

            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                // Import passes false, so the local till masters are not cleared first.
                actImportRecord(false);
            });

            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                try {
                    // Reset clears the search. setText fires the watcher, which already reloads
                    // page 1, and the explicit call then supersedes that search.
                    query="";
                    edtWords.setText("");
                    RefreshMethod(1);
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }


    /**
     * Per-record output menu. Slip and Daily Z print through the printer helpers. PDF, Excel and
     * Daily Z PDF build a file in the background and open it through launchActivity. eMail and
     * WhatsApp open the send dialogs.
     */
    protected void PrintOptions(POSTillMaster myDOC){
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
            Button btn5 = dialog.findViewById(R.id.btn5);
            Button btn6 = dialog.findViewById(R.id.btn6);
            Button btn7 = dialog.findViewById(R.id.btn7);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            // eMail is offered only when company parameter 58 is non-empty, and WhatsApp only when
            // system parameter 197 is Y. The other five buttons always show.
            boolean EMAIL_CHECK = !Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty();
            if (EMAIL_CHECK) {
                btn3.setVisibility(View.VISIBLE);
            } else {
                btn3.setVisibility(View.GONE);
            }

            boolean WHATSAPP_CHECK = Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y");
            if (WHATSAPP_CHECK) {
                btn4.setVisibility(View.VISIBLE);
            } else {
                btn4.setVisibility(View.GONE);
            }

            btn5.setVisibility(View.VISIBLE);
            btn6.setVisibility(View.VISIBLE);
            btn7.setVisibility(View.VISIBLE);

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));
            btn5.setText(Utils.fromHtml("Excel"));
            btn6.setText(Utils.fromHtml("Daily Z"));
            btn7.setText(Utils.fromHtml("Daily Z PDF"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.whatsapp_50), null, null);
            btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.excel_50), null, null);
            btn6.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.print_50), null, null);
            btn7.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.pdf_50), null, null);

            // The two print handlers start printing and then dismiss the menu. The file handlers
            // dismiss first and show a status view while the file is generated.
            btn1.setOnClickListener(v -> {
                PrintingTIllReport(myDOC);
                dialog.dismiss();
            });

            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                curActivity.dlg.StatusView(true,"Generating file...");
                Observable.fromCallable(() -> {
                    try{

                        // The PDF uses the same branch, cash-back, cash-back fee, payout and
                        // pay-in lookups as the slip, but no pickups. It passes an empty path
                        // string, while the email flow passes a named file path.
                        SysBranch OBJBR = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
                        double CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                        double CASHBACK_FEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                        List<POSPayout> payouts = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0,0);
                        List<POSPayout> payins = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0,0);

                        //HTML2PDF FOR PRINT...
                        return ReportUtils.GenerateTill_Report(curActivity,myDB, DOCDB, STKDB, "", OBJBR, myDOC, payouts, payins, CASHBACK, CASHBACK_FEE);
                    }catch (Exception e){
                        e.fillInStackTrace();
                    }
                    // RxJava's fromCallable turns a null return into a NullPointerException
                    // delivered to onError, so after a failure the could-not-create message is
                    // shown from onError.
                    return null;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull File pdf_file) {
                        curActivity.dlg.StatusView(false,"");
                        try {
                            if(pdf_file!=null){
                                // Utils.OpenPDF receives launchActivity, so the viewer's result
                                // comes back through the shared result handler.
                                Utils.OpenPDF(curActivity,pdf_file, launchActivity);
                                dialog.dismiss();
                            }else {
                                curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                            }
                        }catch (Exception e){
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        curActivity.dlg.StatusView(false,"");
                        curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            });

            btn3.setOnClickListener(v -> {
                dialog.dismiss();
                Email_Document(myDOC);
            });

            btn4.setOnClickListener(v -> {
                dialog.dismiss();
                WhatsApp_Document(myDOC);
            });

            btn5.setOnClickListener(v -> {
                dialog.dismiss();
                curActivity.dlg.StatusView(true,"Generating file...");
                Observable.fromCallable(() -> {
                    try{
                        // The spreadsheet export uses the StatsUtils instance built in onCreate,
                        // the three database helpers and an empty path.
                        return ReportUtils.GenerateTill_Report_Excel(curActivity,STATS, myDB, DOCDB, STKDB, "", myDOC);
                    }catch (Exception e){
                        e.fillInStackTrace();
                    }
                    return null;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull File excel_file) {
                        curActivity.dlg.StatusView(false,"");
                        try {
                            if(excel_file!=null){
                                // A non-empty message returned by OpenFile is shown as an error.
                                // The menu dialog is dismissed in both cases.
                                String Message = Utils.OpenFile(curActivity, excel_file, launchActivity);
                                if(!Message.isEmpty()){
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                                dialog.dismiss();
                            }else {
                                curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                            }
                        }catch (Exception e){
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        curActivity.dlg.StatusView(false,"");
                        curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            });

            btn6.setOnClickListener(v -> {
                PrintingDailyZReport(myDOC);
                dialog.dismiss();
            });

            btn7.setOnClickListener(v -> {
                dialog.dismiss();
                curActivity.dlg.StatusView(true,"Generating file...");
                Observable.fromCallable(() -> {
                    try{

                        SysBranch OBJBR = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
                        double CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                        List<POSPayout> payouts = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0,0);
                        List<POSPayout> payins = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0,0);
                        List<POSTillPickup> pickups = myDB.getPOSTillPickups(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO);
                        // The Daily Z PDF first builds a DailyZReport from the same cash-back,
                        // payout, pay-in and pickup data that the Daily Z slip uses. That object
                        // is then rendered to PDF.
                        MyPrinter.DailyZReport dailyZ = myPrinter.buildDailyZReport(DOCDB, STKDB, myDOC, OBJBR, payouts,payins, pickups, CASHBACK);


                        //HTML2PDF FOR PRINT...
                        return ReportUtils.GenerateDailyZ_Report(curActivity,"", OBJBR, myDOC, dailyZ);
                    }catch (Exception e){
                        e.fillInStackTrace();
                    }
                    return null;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull File pdf_file) {
                        curActivity.dlg.StatusView(false,"");
                        try {
                            if(pdf_file!=null){
                                Utils.OpenPDF(curActivity,pdf_file, launchActivity);
                                dialog.dismiss();
                            }else {
                                curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                            }
                        }catch (Exception e){
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        curActivity.dlg.StatusView(false,"");
                        curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            });

            // The menu title shows the record's NAME after a # sign.
            title.setText(Utils.fromHtml("Print <b>#"+myDOC.NAME+"</b>"));
            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Per-record drill-down menu. Sales, Pay-out and Pay-in Stats open TillStatsActivity with TYPE
     * set to SALES, PAYOUTS or PAYINS. Pick Ups opens TillPickUpsActivity. Each passes the record
     * under POSTILLMASTER and launches through launchActivity.
     */
    protected void DocOptions(POSTillMaster myDOC){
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
            Button btn5 = dialog.findViewById(R.id.btn5);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);

            // Pick Ups is offered only when system setting 926 is Y.
            boolean PICKUP_CHECK = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 926).equalsIgnoreCase("Y");
            if (PICKUP_CHECK) {
                btn4.setVisibility(View.VISIBLE);
            } else {
                btn4.setVisibility(View.GONE);
            }

            // The Report button stays hidden. Its handler below still opens the stats screen with
            // TYPE REPORT.
            btn5.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("Sales Stats"));
            btn2.setText(Utils.fromHtml("Pay-out Stats"));
            btn3.setText(Utils.fromHtml("Pay-in Stats"));
            btn4.setText(Utils.fromHtml("Pick Ups"));
            btn5.setText(Utils.fromHtml("Report"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);
            btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);

            // Each handler dismisses the menu before launching, so returning from the child screen
            // lands back on the list.
            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER",myDOC);
                intent.putExtra("TYPE","SALES");
                launchActivity.launch(intent);
            });

            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER",myDOC);
                intent.putExtra("TYPE","PAYOUTS");
                launchActivity.launch(intent);
            });

            btn3.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER",myDOC);
                intent.putExtra("TYPE","PAYINS");
                launchActivity.launch(intent);
            });

            btn4.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(curActivity, TillPickUpsActivity.class);
                intent.putExtra("POSTILLMASTER",myDOC);
                launchActivity.launch(intent);
            });

            btn5.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER",myDOC);
                intent.putExtra("TYPE","REPORT");
                launchActivity.launch(intent);
            });

            // The title shows the till number rather than the record name used by the print menu.
            title.setText(Utils.fromHtml("<b>Till: #"+myDOC.TILLNO+"</b>"));
            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Opens a compose dialog prefilled from the branch and the record. On send it queues a mail
     * trigger with the cash-up PDF and spreadsheet as attachments rather than sending directly,
     * then registers the mail worker.
     */
    private void Email_Document(POSTillMaster myDOC){

        try{

            // The record's branch supplies BREmail, which prefills the recipient field.
            SysBranch OBJBR = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
            //**Create the Dialog...
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            TextView message = (TextView) dialog.findViewById(R.id.message);
            ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            final NoImeEditText txtTo = (NoImeEditText) dialog.findViewById(R.id.txtTo);
            // Tapping a field opens the app's full keyboard. Status 0 writes the typed text back;
            // another status shows its message; keyboard errors are ignored.
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> array) {
                            String Status = Utils.Number_Map_String(array,0);
                            String Message = Utils.Number_Map_String(array,1);
                            String Text = Utils.Number_Map_String(array,2);
                            if(Status.equalsIgnoreCase("0")){
                                txtTo.setText(Text);
                            }else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }
                        @Override
                        public void onActionError(Throwable e) {}
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            final NoImeEditText txtSubject = (NoImeEditText) dialog.findViewById(R.id.txtSubject);
            final TextInputLayout vwSubject = (TextInputLayout) dialog.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> array) {
                            String Status = Utils.Number_Map_String(array,0);
                            String Message = Utils.Number_Map_String(array,1);
                            String Text = Utils.Number_Map_String(array,2);
                            if(Status.equalsIgnoreCase("0")){
                                txtSubject.setText(Text);
                            }else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }
                        @Override
                        public void onActionError(Throwable e) {}
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = (NoImeEditText) dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> array) {
                            String Status = Utils.Number_Map_String(array,0);
                            String Message = Utils.Number_Map_String(array,1);
                            String Text = Utils.Number_Map_String(array,2);
                            if(Status.equalsIgnoreCase("0")){
                                txtMessage.setText(Text);
                            }else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }
                        @Override
                        public void onActionError(Throwable e) {}
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            Button button = (Button) dialog.findViewById(R.id.button);

            // The subject row is made visible for email. The message panel below summarises the
            // record in HTML.
            vwSubject.setVisibility(View.VISIBLE);
            StringBuilder html = new StringBuilder("<b>"+myDOC.NAME+"</b>");
            html.append("<br>Till Number: <b>").append(myDOC.TILLNO).append("</b>").append("<br>");
            if (myDOC.CASHUPNO > 0) {
                html.append("Cashup Number: <b>").append(myDOC.CASHUPNO).append("</b>");
            }

            // Only positive tender amounts are listed, so a cash-up with no card takings has no
            // cards line.
            if (myDOC.CASH > 0) {
                html.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(myDOC.CASH)).append("</b>");
            }

            if (myDOC.CREDITCARDS > 0) {
                html.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(myDOC.CREDITCARDS)).append("</b>");
            }

            if (myDOC.VOUCHERS > 0) {
                html.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(myDOC.VOUCHERS)).append("</b>");
            }

            if (myDOC.CHEQUES > 0) {
                html.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(myDOC.CHEQUES)).append("</b>");
            }

            if (myDOC.TRANSFERS > 0) {
                html.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(myDOC.TRANSFERS)).append("</b>");
            }

            // Tender amounts 1 to 4 are summed into one Other line. For example, 10, 0, 5.5 and 0
            // total 15.5, which Utils.format2Decimal formats for display.
            double OTHERS = myDOC.TENDERAMOUNT1 + myDOC.TENDERAMOUNT2 + myDOC.TENDERAMOUNT3 + myDOC.TENDERAMOUNT4;
            if(OTHERS>0){
                html.append("<br>Tendered Other: <b>")
                        .append(Utils.format2Decimal(OTHERS))
                        .append("</b>");
            }

            message.setText(Utils.fromHtml(html.toString()));
            message.setVisibility(View.VISIBLE);

            txtTo.setText(OBJBR.BREmail);
            // The subject combines the cash-up and till numbers, for example Cashup Report #45[3]
            // for cash-up 45 on till 3.
            txtSubject.setText("Cashup Report #"+myDOC.CASHUPNO+"["+myDOC.TILLNO+"]");
            txtMessage.setText("Please find attached document.");

            //callback when sending the message
            button.setOnClickListener(v -> {
                // Recipient, subject and message are checked in that order. Only the first empty
                // one gets an error, and nothing is sent.
                String TO = Objects.requireNonNull(txtTo.getText()).toString();
                String MESSAGE = Objects.requireNonNull(txtMessage.getText()).toString();
                String SUBJECT = Objects.requireNonNull(txtSubject.getText()).toString();
                if(TO.isEmpty()){
                    txtTo.setError("Please enter at least one recipient.");
                }else if(SUBJECT.isEmpty()){
                    txtSubject.setError("Please enter a subject.");
                }else if(MESSAGE.isEmpty()){
                    txtMessage.setError("Please enter a message.");
                }else {
                    //**Send the message...
                    curActivity.dlg.StatusView(true,"Generating files...");
                    Observable.fromCallable(() -> {
                        SparseArray<String> results = new SparseArray<>();
                        try {
                            // The trigger starts with status 0 and zero tries and is tagged
                            // CASHUP_REPORT. The cash-up number goes in DOCNO and the till number
                            // in ACCOUNT.
                            MailTrigger mail = new MailTrigger();
                            mail.CO = myDOC.CO;
                            mail.BRANCH = myDOC.Branch;
                            mail.TASK_ACTION = "";
                            mail.TRIES = 0;
                            mail.TASK = "CASHUP_REPORT";
                            mail.MAIL_TO = TO;
                            mail.MAIL_BODY = MESSAGE;
                            mail.MAIL_SUBJECT = SUBJECT;
                            mail.DOCNO = String.valueOf(myDOC.CASHUPNO);
                            // Request date and time are formatted with the shared GENESIS formats
                            // when the background work runs.
                            mail.REQ_DATE = GENESIS.dateFormat.format(new Date());
                            mail.REQ_TIME = GENESIS.timeFormat.format(new Date());
                            mail.REQ_USER = GENESIS.CURRENT_USERCODE;
                            mail.STATUS = "0";
                            mail.STOCKCODE = "";
                            mail.LINKCODE = "";
                            mail.ACCOUNT = myDOC.TILLNO;

                            SysBranch branch = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
                            double CASHBACK_FEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                            List<POSPayout> payouts = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0,0);
                            List<POSPayout> payins = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0,0);
                            // Files are named after the cash-up number, for example CASHUP_45.pdf
                            // and CASHUP_45_SHEETS.xlsx. Any existing file with that name is
                            // deleted first, so each send builds a fresh copy.
                            String filename="CASHUP_"+myDOC.CASHUPNO+".pdf";
                            File path = new File(GENESIS.PDF_DIR, filename);
                            try {
                                if(path.exists()){path.delete();}
                            }catch (Exception e){e.fillInStackTrace();}

                            //HTML2PDF FOR PRINT...
                            double CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                            File pdf_file = ReportUtils.GenerateTill_Report(curActivity,myDB, DOCDB, STKDB, path.getPath(), branch, myDOC, payouts, payins, CASHBACK, CASHBACK_FEE);
                            if(pdf_file!=null){
                                // PARAM_1 holds the PDF path and PARAM_2 the spreadsheet path. A
                                // report that fails to generate just leaves its parameter unset,
                                // and the trigger is still saved.
                                mail.PARAM_1 = pdf_file.getAbsolutePath();
                            }

                            String SHEETNAME="CASHUP_"+myDOC.CASHUPNO+"_SHEETS.xlsx";
                            path = new File(GENESIS.EXCEL_DIR, SHEETNAME);
                            try {
                                if(path.exists()){path.delete();}
                            }catch (Exception e){e.fillInStackTrace();}

                            File excel_file = ReportUtils.GenerateTill_Report_Excel(curActivity,STATS, myDB, DOCDB, STKDB, path.getPath(), myDOC);
                            if(excel_file!=null){
                                mail.PARAM_2 = excel_file.getAbsolutePath();
                            }

                            // Saving the trigger decides the status: 0 when saved, X otherwise.
                            // Any step that throws also gives X, with the exception text.
                            boolean Success = myDB.updateMailTrigger(mail);
                            if(Success){
                                results.put(0,"0");
                                results.put(1,"Mail Trigger Saved");
                            }else {
                                results.put(0,"X");
                                results.put(1,"Couldn't create the mail trigger. Please try again.");
                            }
                        }catch (Exception e){
                            e.fillInStackTrace();
                            results.put(0,"X");
                            results.put(1,e.getMessage());
                        }
                        return results;
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> array) {
                            curActivity.dlg.StatusView(false,"");
                            // The mail worker is registered under a name built from the app id
                            // before the status is checked, so it is scheduled whatever the save
                            // result was.
                            try {
                                //✅✅✅ Schedule Mail Server Work ✅✅✅
                                Utils.RegisterMailWork(curActivity,"MAIL_SERVER_GENESIS-SYSTEMS-"+GENESIS.CURRENT_APPID);

                                String STATUS = Utils.Number_Map_String(array,0);
                                String MESSAGE = Utils.Number_Map_String(array,1);
                                if(STATUS.isEmpty()){
                                    dlg.ErrorDialog(MESSAGE);
                                    return;
                                }
                                if(STATUS.equalsIgnoreCase("0")){
                                    dlg.SuccessDialog(MESSAGE);
                                } else {
                                    dlg.ErrorDialog(MESSAGE);
                                }
                            }catch (Exception e){
                                dlg.ErrorDialog(e.getMessage());
                            }
                        }
                        @Override
                        public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                            dlg.ErrorDialog("Couldn't create the file. Please try again.");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    // The compose dialog closes as soon as the background work starts. The outcome
                    // appears later in a separate dialog.
                    dialog.dismiss();
                }
            });

            title.setText(Utils.fromHtml("eMail <b>#"+myDOC.CASHUPNO+"</b>"));
            dialog.show();

        }catch (Exception e){
            e.fillInStackTrace();
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Works like Email_Document, but sends straight away through the prepaid chat account with
     * only the PDF attached. The subject is built from the cash-up number instead of being typed.
     */
    private void WhatsApp_Document(POSTillMaster myDOC){

        try{


            SysBranch OBJBR = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
            //**Create the Dialog...
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            TextView message = (TextView) dialog.findViewById(R.id.message);
            ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            final NoImeEditText txtTo = (NoImeEditText) dialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> array) {
                            String Status = Utils.Number_Map_String(array,0);
                            String Message = Utils.Number_Map_String(array,1);
                            String Text = Utils.Number_Map_String(array,2);
                            if(Status.equalsIgnoreCase("0")){
                                txtTo.setText(Text);
                            }else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }
                        @Override
                        public void onActionError(Throwable e) {}
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = (NoImeEditText) dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> array) {
                            String Status = Utils.Number_Map_String(array,0);
                            String Message = Utils.Number_Map_String(array,1);
                            String Text = Utils.Number_Map_String(array,2);
                            if(Status.equalsIgnoreCase("0")){
                                txtMessage.setText(Text);
                            }else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }
                        @Override
                        public void onActionError(Throwable e) {}
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            Button button = (Button) dialog.findViewById(R.id.button);

            StringBuilder html = new StringBuilder("<b>"+myDOC.NAME+"</b>");
            html.append("<br>Till Number: <b>").append(myDOC.TILLNO).append("</b>").append("<br>");
            if (myDOC.CASHUPNO > 0) {
                html.append("Cashup Number: <b>").append(myDOC.CASHUPNO).append("</b>");
            }

            if (myDOC.CASH > 0) {
                html.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(myDOC.CASH)).append("</b>");
            }

            if (myDOC.CREDITCARDS > 0) {
                html.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(myDOC.CREDITCARDS)).append("</b>");
            }

            if (myDOC.VOUCHERS > 0) {
                html.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(myDOC.VOUCHERS)).append("</b>");
            }

            if (myDOC.CHEQUES > 0) {
                html.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(myDOC.CHEQUES)).append("</b>");
            }

            if (myDOC.TRANSFERS > 0) {
                html.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(myDOC.TRANSFERS)).append("</b>");
            }

            double OTHERS = myDOC.TENDERAMOUNT1 + myDOC.TENDERAMOUNT2 + myDOC.TENDERAMOUNT3 + myDOC.TENDERAMOUNT4;
            if(OTHERS>0){
                html.append("<br>Tendered Other: <b>")
                        .append(Utils.format2Decimal(OTHERS))
                        .append("</b>");
            }

            message.setText(Utils.fromHtml(html.toString()));
            message.setVisibility(View.VISIBLE);

            // The branch telephone prefills the recipient, and the body starts with the same
            // default text as the email dialog.
            txtTo.setText(OBJBR.BRTel);
            txtMessage.setText("Please find attached document.");

            //callback when sending the message
            button.setOnClickListener(v -> {
                // The field values are read when send is tapped, before the background work
                // starts.
                String TO = Objects.requireNonNull(txtTo.getText()).toString();
                String MESSAGE = Objects.requireNonNull(txtMessage.getText()).toString();
                //**Send the message...
                curActivity.dlg.StatusView(true,"Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {
                        if(GENESIS.CurrentProfile!=null){
                            // The chat account must exist and have a non-empty ACCOUNT. Otherwise
                            // the error names the profile's S2SCODE.
                            genChatPrepaid DEBTOR = GenChatUtil.getAccount();
                            if(DEBTOR != null && !DEBTOR.ACCOUNT.isEmpty()){

                                //CHECK IF WE CAN PERFORM THE TASK...
                                double balance = DEBTOR.BALANCE - DEBTOR.CHAT_RATE;
                                // The check subtracts one message rate and then requires the
                                // remainder to cover another. With a rate of 0.40, a balance of
                                // 1.00 leaves 0.60 and passes, while 0.70 leaves 0.30 and is
                                // refused.
                                if(balance < DEBTOR.CHAT_RATE){
                                    results.put(0,"E-0006");
                                    results.put(1,"There are not enough funds to send a WhatsApp message.");
                                    return results;
                                }

                                String SUBJECT= "Cashup Report #"+myDOC.CASHUPNO;

                                double CASHBACK_FEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                                List<POSPayout> payouts = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0,0);
                                List<POSPayout> payins = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0,0);
                                String filename="CASHUP_"+myDOC.CASHUPNO+".pdf";
                                File path = new File(GENESIS.PDF_DIR, filename);
                                try {
                                    if(path.exists()){path.delete();}
                                }catch (Exception e){e.fillInStackTrace();}

                                //HTML2PDF FOR PRINT...
                                double CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO,myDOC.Branch,myDOC.TILLNO,myDOC.CASHUPNO,new String[0],new String[0]);
                                File pdf_file = ReportUtils.GenerateTill_Report(curActivity,myDB,DOCDB, STKDB, path.getPath(), OBJBR, myDOC, payouts, payins, CASHBACK, CASHBACK_FEE);
                                // The array from SendPrepaidPDF replaces the local results, so its
                                // keys 0 and 1 become the status and message shown.
                                results = GenChatUtil.SendPrepaidPDF(OBJBR.BRName,TO,SUBJECT,MESSAGE,pdf_file);
                            }else {
                                results.put(0,"E-0006");
                                results.put(1,"Sorry, genChat Account["+GENESIS.CurrentProfile.S2SCODE+"] not found!");
                            }
                        }else {
                            results.put(0,"E-0006");
                            results.put(1,"This app is not registered.");
                        }
                    }catch (Exception e){
                        e.fillInStackTrace();
                        results.put(0,"E-0006");
                        results.put(1,e.getMessage());
                        results.put(2,"");
                    }
                    return results;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> array) {
                        try{
                            curActivity.dlg.StatusView(false,"");
                            // An empty status is treated as an error, status 0 shows a success
                            // dialog, and any other code shows the message as an error.
                            String Status = Utils.Number_Map_String(array,0);
                            String Message = Utils.Number_Map_String(array,1);
                            if(Status.isEmpty()){
                                dlg.ErrorDialog(Message);
                                return;
                            }
                            if(Status.equalsIgnoreCase("0")){
                                dlg.SuccessDialog(Message);
                            } else {
                                dlg.ErrorDialog(Message);
                            }
                        }catch (Exception e){
                            dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

                dialog.dismiss();
            });

            // The title shows the cash-up number, matching the subject sent with the PDF.
            title.setText(Utils.fromHtml("WhatsApp <b>#"+myDOC.CASHUPNO+"</b>"));
            dialog.show();

        }catch (Exception e){
            e.fillInStackTrace();
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

}
