/*
 * Lists the kit components of one pick slip line and records how many of each have been picked,
 * keeping the parent line's pick quantity in step. The line and its slip header arrive as intent
 * extras, and onCreate checks them and binds the views. SetupPage then loads local parameters on a
 * background thread and hands over to RefreshMethod, which reads the kit items, fills the list and
 * sets the total. A typed or scanned code goes through ScanRecords to a kit item, which is then
 * either counted up by one in EditItem or has its row's quantity field opened, depending on a
 * branch flag; each accepted change is saved by AddTrolley, which rereads the kit and writes the
 * parent line back. Every background subscription goes into one CompositeDisposable that onDestroy
 * disposes.
 */
package za.co.melsania.standalonetill.views.stk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSlipKitsAdapter;

public class PickKitsActivity extends MyAppActivity
{
    //Activity Local Variables
    TextView txtLogo;
    /**
     * Price code passed unchanged to the stock search in ScanRecords.
     */
    private final String PRICECODE = "01";
    // Context
    private MyAppActivity curActivity = null;
    //Databases
    private stockDB STKDB;
    /**
     * Pick slip store: reads and writes the kit items and the parent detail line.
     */
    private documentDB DOCDB;
    /**
     * Used only in SetupPage, to load the shared branch record when it is absent.
     */
    private hubDB myDB;
    /**
     * Slip header from the intent; ScanRecords takes the company, branch, slip number, transaction
     * type, document number and warehouse from it.
     */
    private ORDPickSlipHdr HEADER;
    /**
     * Detail line whose kit items are listed; its PickQty is recalculated and saved after every
     * reload of the kit.
     */
    private ORDPickSlipDet LINE;

    //UI
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Rebuilt by each RefreshMethod call around the resultSerials list of that moment.
     */
    RecyclerSlipKitsAdapter objAdapter;
    private RecyclerView listDoc;
    private TextView txtTotal;
    private SwipeRefreshLayout swipeRefreshLayout;				// Needed For Refreshing
    private TextInputEditText edtStockcode;                     //Search

    private LOCAL_SESSION session;                                	// Management Of Sessions (eg. UserDetails)

    /**
     * Collects every background subscription made here so that onDestroy can stop them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set in SetupPage from branch parameter 187. When true, a scan adds one to the matched item;
     * otherwise the scan opens that row's quantity field for typing.
     */
    boolean VALIDATE_BARCODE = false;

    /**
     * Kit items as last read from DOCDB. The whole list is replaced by RefreshMethod and after
     * each save, while ScanRecords finds a row's position in it.
     */
    private List<ORDPickSlipKitItems> resultSerials = new ArrayList<>();

    /**
     * Last text searched, from either the key listener or the scanner.
     */
    private String query = "";

    /**
     * Closes the screen; used by the header back button and when the intent lacks a line or
     * header.
     */
    void Out() {

        curActivity.finish();
    }

    /**
     * Starts the data load; it only delegates to SetupPage, whose work runs asynchronously.
     */
    void DB_Connect() {
        SetupPage();
        return;
    }

    /**
     * Reads LINE and HEADER from the intent extras and makes sure GENESIS has a current profile. A
     * missing line, header or profile closes the screen.
     */
    void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey("LINE"))
            {LINE = (ORDPickSlipDet) extras.get("LINE");}
            if (extras.containsKey("HEADER"))
            {HEADER = (ORDPickSlipHdr) extras.get("HEADER");}
        }
        if (HEADER == null) {Out();};
        if (LINE == null) {Out();};
        // When GENESIS reports it needs a restart, it is re-initialised with this session's
        // application id and module, and its local parameters are reloaded.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID,session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
        if ( GENESIS.CurrentProfile == null ) { curActivity.finish(); }
    }

    /**
     * Wires the back button and titles the header with the line's description; RefreshMethod later
     * replaces this title.
     */
    void loadHeader_Controls() {
        txtLogo = findViewById(R.id.txtHeader);

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> {Out();});

        // The description is HTML-escaped before fromHtml, so any markup characters in it show as
        // plain text.
        if (LINE != null) {txtLogo.setText(Utils.fromHtml(TextUtils.htmlEncode(LINE.Description1)+"'s Kit Items"));}

    }
    void loadEmpty_Controls() {
        // ListView

        EmptyView 		= findViewById(R.id.EmptyForm);
        MessageEmpty	= findViewById(R.id.txtEmpty);
    }
    /**
     * Switches between the list and the empty-state view, with true showing the list. Scan errors
     * also call it with false.
     */
    private void ShowRecords( boolean status){
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if ( status ){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the kit items for LINE, recalculates the total and the parent line's pick quantity,
     * saves the line and rebuilds the adapter. It runs on the main thread, from SetupPage or a
     * swipe refresh, so the database reads and the write happen on that thread.
     */
    void RefreshMethod()
    {
        if ( LINE != null ) {
            txtLogo.setText( Utils.fromHtml("Serials: #<b>"+ TextUtils.htmlEncode(LINE.Description1)+"</b>") );
            // Kit items are keyed by the line's company, branch, slip number, stock code and link
            // code.
            resultSerials = DOCDB.getORDPickSlipKitItems(LINE.CO, LINE.BRANCH, LINE.PickSlipNo, LINE.StockCode, LINE.LinkCode);
            float totalQty = 0.0f;
            // Stays true only if no item has an outstanding quantity. With items of OrdQty 2 and
            // PickQty 2, and OrdQty 3 and PickQty 1, the second leaves 2 open and clears it.
            boolean allpicked = true;
            for (ORDPickSlipKitItems item : resultSerials) {
                totalQty += (float) item.PickQty;
                if ((item.OrdQty - item.PickQty) > 0) {
                    allpicked = false;
                }
            }
            // When all items are complete, the line's PickQty becomes what is still open on it, so
            // OrdQty 10 with AlreadyPicked 4 gives 6; otherwise it is reset to 0. An empty kit
            // list never clears allpicked, so it counts as complete.
            if (allpicked) {LINE.PickQty = LINE.OrdQty - LINE.AlreadyPicked;} else LINE.PickQty = 0;
            DOCDB.updateORDPickSlipDet_ID(LINE);

            // The total is the sum of the items' PickQty, so picks of 2 and 1.5 show 3.5 through
            // formatDecimal with 4 places.
            txtTotal.setText(String.valueOf(Utils.formatDecimal(totalQty, 4)));

            objAdapter = new RecyclerSlipKitsAdapter(curActivity, resultSerials);
            // Only update clicks act; the item click and delete click handlers are empty.
            objAdapter.setOnItemClickListener(new RecyclerSlipKitsAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }

                @Override
                public void onUpdateClick(View view, int position, float updatedQty) {
                    // Perform the update operation on the data model
                    ORDPickSlipKitItems stk = resultSerials.get(position);
                    // A missing item or an item with an empty kit stock code is ignored.
                    if (stk == null || stk.KitStockCode.isEmpty()) {
                        return;
                    }
                    // An entered quantity up to and including the kit item's OrdQty is accepted.
                    // With OrdQty 5, 5 is saved and 6 brings up the error dialog.
                    // The float is read back through its text, so 0.1 stays 0.1 and not 0.100000001.
                    double newQty = Double.parseDouble(String.valueOf(updatedQty));
                    if ((stk.OrdQty - newQty) >= 0) {
                        stk.PickQty = newQty;
                        AddTrolley(stk);
                    } else {
                        // On rejection the stored PickQty is left as it was, and focus returns to
                        // the search field when the dialog closes.
                        dlg.ErrorDialog("Sorry, Only <b>" + Utils.formatDecimal(stk.OrdQty, 4) + "</b> Needed For <strong>" + stk.Description1 + "</strong>", new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                edtStockcode.requestFocus();
                            }

                            @Override
                            public void onError(Throwable err) {
                                edtStockcode.requestFocus();
                            }
                        });
                    }
                }

                @Override
                public void onDeleteClick(View view, int position) {
                }
            });
            listDoc.setAdapter(objAdapter);
            // An empty kit shows the empty view instead of the list.
            ShowRecords(!resultSerials.isEmpty());
            edtStockcode.requestFocus();
        } else {
            Out();
        }
    }

    /**
     * Binds the list, total, search field and refresh control and attaches the input listeners,
     * then starts the data load through DB_Connect. It runs after DB_INI because the load reads
     * LINE and HEADER.
     */
    void loadMain_Controls() {
        // ListView

        listDoc                 = findViewById(R.id.lstEvents);
        // loadHeader_Controls also sets a listener on this button; this later call replaces it,
        // and this listener finishes the activity directly.
        Button btnBack          = findViewById(R.id.btnBack);
        txtTotal                = findViewById(R.id.txtTotal);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        btnBack.setOnClickListener(v -> {
            curActivity.finish();
        });

        // use a linear layout manager

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        edtStockcode = findViewById(R.id.edtStockcode);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner is stopped at once, since RefreshMethod reloads synchronously on the
            // main thread.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            // Enter or search on key-down runs a search on the trimmed field text and consumes the
            // key; every other key event goes on to the field.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                dlg.StatusView(true,"Scanning <strong>"+query+"</strong>..");
                ScanRecords(query);
                return true;
            }
            return false;
        });
        // Hardware scanner input is searched directly and the field is cleared; an empty scan is
        // ignored.
        setOnScanListener((strBarcode, barcodeType) -> {
            query = strBarcode;
            edtStockcode.setText("");
            if (!query.isEmpty()) {
                dlg.StatusView(true,"Scanning <strong>"+query+"</strong>..");
                ScanRecords(query);
            }
        });
        // The load is started only after every view and listener above is bound, because
        // RefreshMethod and the save path use them.
        DB_Connect();
        edtStockcode.requestFocus();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_kits);

        try {
            Binding();

            // The database helpers, DB_INI and the later setup call through curActivity, so it is set before them.
            curActivity = this;
            myDB = hubDB.getInstance(curActivity );
            STKDB = stockDB.getInstance(curActivity );
            DOCDB = documentDB.getInstance(curActivity );
            session 			= new LOCAL_SESSION(this);

            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch ( Exception err ) { err.fillInStackTrace(); dlg.ErrorDialog(UserMessage.friendly(err)); }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending background work so that no result is delivered to the finished screen.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without going through the superclass.
        curActivity.finish();
    }

    /**
     * Handles one scan in barcode-validation mode. The work is posted to the main looper, so it
     * runs after the current callback returns.
     */
    void EditItem(ORDPickSlipKitItems stk) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // With barcode validation the rows' quantity fields are locked, so each scan picks one
            // more, within the kit quantity, as a row's + button does without it.
            if (stk != null) {
                // With OrdQty 3, a PickQty of 2 becomes 3. At 3 the check gives 3 - 4 = -1, so the
                // error dialog shows and PickQty is unchanged.
                if ((stk.OrdQty - (stk.PickQty + 1)) >= 0) {
                    stk.PickQty = stk.PickQty + 1;
                    AddTrolley(stk);
                } else {
                    dlg.ErrorDialog("Sorry, Only <b>" + Utils.formatDecimal(stk.OrdQty, 4) + "</b> Needed For <strong>" + TextUtils.htmlEncode(stk.Description1) + "</strong>");
                }
                return;
            }
            // A null item is reported as an invalid selection and the status view is hidden.
            try {
                dlg.ErrorDialog("Invalid Stock Selected");
                dlg.StatusView(false,"");
            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
                dlg.StatusView(false,"");
            }

        });

    }

    /**
     * Saves one kit item on an IO thread, then on the main thread rereads the kit, recomputes the
     * total and the parent line as RefreshMethod does, and saves the line. The caller must set
     * stk.PickQty first, because this method does not check it against OrdQty.
     */
    private void AddTrolley(ORDPickSlipKitItems stk) {
        dlg.StatusView(true, "Update..." + stk.Description1);
        Observable.fromCallable(() -> {
            // The parameter map from LoadLocalParameters carries the result. Keys 0 and 1 are
            // overwritten with this save's status code and message, where "0" means success.
            SparseArray<String> ret = GENESIS.LoadLocalParameters(curActivity);
            try {
                DOCDB.updateORDPickSlipKitItems_ID(stk);
                ret.put(0, "0");
                ret.put(1, "Done");
            } catch (Exception err) {
                err.fillInStackTrace();
                // A failed write comes back as a value rather than an exception, so onNext shows
                // its message.
                ret.put(0, "E-0006");
                ret.put(1, UserMessage.friendly(err));
            }
            return ret;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> ret) {
                dlg.StatusView(false, "");
                try {
                    // Any status other than "0" counts as failure, with the comparison ignoring
                    // letter case.
                    boolean failed = Utils.Number_Map_String(ret, 0).equalsIgnoreCase("0") ? false : true;
                    if (!failed) {
                        edtStockcode.setText("");
                        if (objAdapter != null) {
                            // The edited row is refreshed through the existing adapter, which is
                            // not rebuilt here.
                            objAdapter.updateItem(stk);
                        }
                        // The recount below repeats the logic in RefreshMethod, so the two must be
                        // changed together.
                        resultSerials = DOCDB.getORDPickSlipKitItems(LINE.CO, LINE.BRANCH, LINE.PickSlipNo, LINE.StockCode, LINE.LinkCode);
                        float totalQty = 0.0f;
                        boolean allpicked = true;
                        for (ORDPickSlipKitItems item : resultSerials) {
                            totalQty += (float) item.PickQty;
                            if ((item.OrdQty - item.PickQty) > 0) {
                                allpicked = false;
                            }
                        }
                        if (allpicked) {LINE.PickQty = LINE.OrdQty - LINE.AlreadyPicked;} else LINE.PickQty = 0;
                        DOCDB.updateORDPickSlipDet_ID(LINE);
                        txtTotal.setText(String.valueOf(Utils.formatDecimal(totalQty, 4)));
                        edtStockcode.requestFocus();
                    } else {
                        dlg.ErrorDialog(Utils.Number_Map_String(ret, 1), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                edtStockcode.requestFocus();
                            }

                            @Override
                            public void onError(Throwable err) {
                                edtStockcode.requestFocus();
                            }
                        });
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            edtStockcode.requestFocus();
                        }

                        @Override
                        public void onError(Throwable err) {
                            edtStockcode.requestFocus();
                        }
                    });
                }
            }


            @Override
            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                // An error in the stream itself, as opposed to a failed write, also hides the
                // status view and sends focus back to the search field.
                dlg.StatusView(false, "");
                dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        edtStockcode.requestFocus();
                    }

                    @Override
                    public void onError(Throwable err) {
                        edtStockcode.requestFocus();
                    }
                });
            }

            @Override
            public void onComplete() {
                // For this single-value stream, onComplete runs after onNext.
                dlg.StatusView(false, "");
            }
        });
    }

    /**
     * Loads local parameters on an IO thread and sets VALIDATE_BARCODE, filling
     * GENESIS.SHARE_BRANCH from the database when it is missing or its SHSTK is empty. Back on the
     * main thread, a "0" status leads to RefreshMethod and any other status shows the returned
     * message.
     */
    private void SetupPage() {
        // Posting defers the start until the current main-thread work, such as onCreate, has
        // returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            Observable.fromCallable(() -> {
                SparseArray<String> ret = GENESIS.LoadLocalParameters(curActivity);
                // Branch data and the barcode flag are read only when the parameters loaded;
                // otherwise VALIDATE_BARCODE keeps its earlier value.
                if (Utils.Number_Map_String(ret, 0).equalsIgnoreCase("0")) {
                    if ( GENESIS.SHARE_BRANCH == null || GENESIS.SHARE_BRANCH.SHSTK == null || GENESIS.SHARE_BRANCH.SHSTK.isEmpty()){
                        GENESIS.SHARE_BRANCH = myDB.getSysBrShare(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH);
                    }
                    // Only "Y", in either case, turns barcode validation on.
                    VALIDATE_BARCODE = Utils.Number_Map_String(GENESIS.BR_Param, 187).equalsIgnoreCase("Y") ? true : false;
                }
                return ret;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> ret) {
                    dlg.StatusView(false, "");
                    // If the status cannot be read, the error is shown and the method stops before
                    // RefreshMethod.
                    boolean failed = true;
                    try {
                        failed = Utils.Number_Map_String(ret, 0).equalsIgnoreCase("0") ? false : true;
                    } catch (Exception e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                        return;
                    }
                    try {
                        if (!failed) {
                            RefreshMethod();
                        } else {
                            dlg.ErrorDialog(Utils.Number_Map_String(ret, 1));
                        }
                    } catch (Exception e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }


                @Override
                public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }

                @Override
                public void onComplete() {

                }
            });
        });
    }

    /**
     * Looks up the query among stock masters on an IO thread. On the main thread it maps the match
     * to this line's kit item and then counts it up or opens its quantity field, according to
     * VALIDATE_BARCODE.
     */
    private void ScanRecords(String query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The search is scoped to the profile's company and branch, PRICECODE, the session's
            // default warehouse, the slip's warehouse and the query; the other arguments are
            // passed as they stand.
            Observable.fromCallable(() -> STKDB.searchSTKMasters(new String[]{"N", "C", "X", "E"}, false, true, false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE, session.DEFWH, HEADER.WH, new HashMap<>(), query, new String[]{}, 0, 0)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKMaster>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(List<STKMaster> result) {
                    dlg.StatusView(false, "");
                    try {
                        result.size();
                        // With exactly one product found, it must be a component of this kit, or
                        // the not-on-kit dialog shows.
                        if (result.size() == 1){
                            STKMaster STOCK = result.get(0);
                            // The lookup uses the slip header, the parent line's stock and link
                            // codes and the product's own codes; null means the product is not
                            // part of this kit.
                            ORDPickSlipKitItems stk = DOCDB.getORDPickSlipKitItems(HEADER.CO,HEADER.BRANCH,HEADER.PickSlipNo,HEADER.TxTp,HEADER.DocNo,LINE.StockCode,LINE.LinkCode,STOCK.STOCKCODE,STOCK.LINKCODE);
                            if (stk != null) {
                                // indexOf matches with equals against the list loaded into the
                                // adapter.
                                int position = resultSerials.indexOf(stk);
                                listDoc.scrollToPosition(position);
                                edtStockcode.setText("");
                                if (VALIDATE_BARCODE) {
                                    EditItem(stk);
                                } else {
                                    // The row's view may not exist until the list lays out after
                                    // the scroll, so its quantity field is handled in the next
                                    // layout pass. The listener removes itself so that this
                                    // happens only once.
                                    listDoc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                        listDoc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        RecyclerView.ViewHolder viewHolder = listDoc.findViewHolderForAdapterPosition(position);
                                        if (viewHolder != null) {
                                            TextInputEditText edtQtyInput = viewHolder.itemView.findViewById(R.id.txtQtyInput);
                                            if (edtQtyInput != null) {
                                                edtQtyInput.setEnabled(true);
                                                edtQtyInput.requestFocus();
                                                // Selecting all lets the typed quantity replace the
                                                // current one.
                                                edtQtyInput.selectAll();
                                            }
                                        }
                                        }
                                    });
                                }
                            } else {
                                edtStockcode.setText("");
                                dlg.ErrorDialog("Sorry, Product[" + STOCK.DESCRIPTION1 + "] Is Not On The Kit!!");
                                edtStockcode.requestFocus();
                            }
                        } else if (result.size() > 1){
                            ORDPickSlipKitItems stk = null;
                            for ( STKMaster STOCK : result) {
                                stk = DOCDB.getORDPickSlipKitItems(HEADER.CO,HEADER.BRANCH,HEADER.PickSlipNo,HEADER.TxTp,HEADER.DocNo,LINE.StockCode,LINE.LinkCode,STOCK.STOCKCODE,STOCK.LINKCODE);
                                if ( stk != null) {break;}
                            }
                           if (stk != null) {
                                int position = resultSerials.indexOf(stk);
                                listDoc.scrollToPosition(position);
                                edtStockcode.setText("");
                                if (VALIDATE_BARCODE) {
                                    EditItem(stk);
                                } else {
                                    listDoc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                        listDoc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        RecyclerView.ViewHolder viewHolder = listDoc.findViewHolderForAdapterPosition(position);
                                        if (viewHolder != null) {
                                            TextInputEditText edtQtyInput = viewHolder.itemView.findViewById(R.id.txtQtyInput);
                                            if (edtQtyInput != null) {
                                                edtQtyInput.setEnabled(true);
                                                edtQtyInput.requestFocus();
                                                edtQtyInput.selectAll();
                                            }
                                        }
                                        }
                                    });
                                }
                            }
                        } else {
                            // With no match at all, the query is reported and focus returns to the
                            // field.
                            edtStockcode.setText("");
                            dlg.ErrorDialog("Sorry, Product[" + query + "] Not Found!!", new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    edtStockcode.requestFocus();
                                }

                                @Override
                                public void onError(Throwable err) {
                                    edtStockcode.requestFocus();
                                }
                            });
                            edtStockcode.requestFocus();
                        }
                        edtStockcode.requestFocus();
                    } catch (Exception e) {
                        // Any failure while mapping the result hides the list and shows the error.
                        ShowRecords(false);
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                edtStockcode.requestFocus();
                            }

                            @Override
                            public void onError(Throwable err) {
                                edtStockcode.requestFocus();
                            }
                        });
                        edtStockcode.requestFocus();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A search that fails in the stream shows a friendly message and gives focus
                    // back to the search field.
                    dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            edtStockcode.requestFocus();
                        }

                        @Override
                        public void onError(Throwable err) {
                            edtStockcode.requestFocus();
                        }
                    });
                }

                @Override
                public void onComplete() {

                }
            });
        });
    }

}
