/*
 * Runs a camera-driven point-of-sale scanning screen. Barcodes decoded by the ML Kit processor are
 * looked up in the stock database and checked against hold, archive, sale-group, airtime, scale
 * and return-document rules. Matching items are priced, confirmed in a quantity dialog and written
 * to the local trolley table, which is then listed with a running total. Context objects arrive as
 * intent extras in DB_INI and must be present before the header and list are built. Database and
 * pricing work runs on RxJava io threads and reports back in a SparseArray whose key 0 holds "0"
 * on success and key 1 a message, with every subscription kept in one CompositeDisposable.
 */
package za.co.melsania.standalonetill.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;

import org.jetbrains.annotations.NotNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PriceGrid;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.model.TrolleyItemSubs;
import za.co.melsania.genesissystems.views.SettingsActivity;
import za.co.melsania.genesissystems.views.selects.SelectDebtorActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.genesissystems.widgets.mlkit.barcodescanner.BarcodeScannerProcessor;
import za.co.melsania.genesissystems.widgets.mlkit.vision.CameraSource;
import za.co.melsania.genesissystems.widgets.mlkit.vision.CameraSourcePreview;
import za.co.melsania.genesissystems.widgets.mlkit.vision.GraphicOverlay;
import za.co.melsania.genesissystems.widgets.mlkit.vision.preference.PreferenceUtils;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.TerminalDisplayActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerComboItemsAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerTrolleyAdapter;
import za.co.melsania.standalonetill.views.widgets.StockItemAdapter2;

/**
 * Implements the checked-change listener so a camera-facing toggle can switch between front and
 * back lenses. onCheckedChanged restarts the preview after each change.
 */
public class ScanTerminalActivity extends MyAppActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Tag used by every Log call in this activity, so scanner diagnostics can be filtered in
     * logcat.
     */
    private static final String TAG = "ML KIT SCANNER";

    /**
     * The database and printer handles are assigned in onCreate only after DB_INI has run, so
     * DB_INI can rely on session but not on any of these. Each handle is obtained through a
     * getInstance call with the current activity.
     */
    private hubDB myDB;
    private SQLliteDB sDB;
    private LOCAL_SESSION session;
    private stockDB STKDB;
    private documentDB DOCDB;
    private MyPrinter myPrinter;
    private DisplayManager displayManager;
    /**
     * Cached array of the displays currently attached. It is refreshed on every display listener
     * callback before a customer display is picked from it.
     */
    private Display[] displays;
    private DisplayManager.DisplayListener displayListener;
    /**
     * The customer-facing presentation currently shown on a secondary display, or null when there
     * is none. onPause dismisses it but keeps the reference, so onResume can show it again.
     */
    private TerminalDisplayActivity presentation;
    /**
     * Starts as true, but onCreate overwrites it from system setting 904 before
     * SetupSecondaryDisplay runs. When it is false, no display service or listener is ever set up.
     */
    private boolean activate_secondary_screen = true;

    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View EmptyView;
    private TextView MessageEmpty;
    TextView txtLogo;
    private TextView txtTotal;
    private View HeaderView;
    /**
     * Holds every RxJava subscription started by this screen. onDestroy disposes them first, so a
     * background job that finishes late does not call back into views that are being torn down.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * The context objects below are filled from intent extras in DB_INI. Each one stays null, or
     * keeps its earlier value when DB_INI runs again, if its key is missing or holds a value of
     * another type.
     */
    private DEBMaster curDebtor;
    private DOCHeader curDocument;
    private SysUser curUser;
    private SysUserGroup curUserGroup;
    private SYSWH curWH;
    private SysTxTp curTxTp;
    private SysSalesRep curRep;
    private SysBranch curBranch;
    private SysCompany curCompany;
    private POSTillMaster curPOSTill;

    /**
     * Starts true and is set to false in SetupPage when the document's DocOrigin is non-empty and
     * is not "ANDROID". It is passed to the trolley adapter each time the list is rebuilt.
     */
    boolean new_doc = true;
    final boolean wait_scan = false;
    /**
     * Cashier string from the TILLUSER extra. It is forwarded unchanged to TrolleyScaleActivity
     * whenever a scale item is opened.
     */
    private String TillUser;

    private final String gHReturnInvoice = "";
    /**
     * Starts empty. RefreshMethod sets it to "POSCSR" once the transaction type description
     * contains "RETURN". ScanRecords uses it as the document type when looking up return lines.
     */
    private String gHReturnTxTp = "";

    /**
     * gHSupervisor comes from the SUPERVISOR extra and is forwarded to the scale screen.
     * gDSupervisor2 is set once, from the DealUser of the first DDEAL price grid met while
     * re-adding combo components in DeleteTrolleyCombo.
     */
    private String gHSupervisor = "";
    private String gDSupervisor2 = "";
    /**
     * Created on the first multi-result search and reused after that. StockBrowser sets its
     * content view again on each use, so the list and listeners are rebuilt every time.
     */
    private GenesisDialog dialog_browser;

    /**
     * Set to this in onCreate and used as the context inside lambdas and callbacks. Out and
     * Process call finish through it, so it must be set before either can run.
     */
    private MyAppActivity curActivity = null;
    /**
     * Transaction type codes used to colour the header: sales in green, returns in red. DB_INI
     * clears and refills both lists. Comparisons upper-case the document's TXTP first.
     */
    private final List<String> transSales = new ArrayList<>();
    private final List<String> transReturns = new ArrayList<>();
    /**
     * Created lazily by createCameraSource. startCameraSource releases it and sets it back to null
     * when the preview cannot start, so the next onResume builds a fresh source.
     */
    private CameraSource cameraSource = null;
    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;

    private ToneGenerator toneGenerator;

    /**
     * Both flags are read from system settings 900 and 901 on the background thread in SetupPage
     * and passed to the trolley adapter. When ForceValidateInputs is true, tapping a line asks for
     * a barcode scan instead of opening the editor.
     */
    private boolean ForceLineInput;
    private boolean ForceValidateInputs;

    /**
     * Default price code. DB_INI replaces it with branch parameter 6 when that is non-empty. Every
     * trolley line takes session.ACCOUNT_PRICECODE instead when the session has one.
     */
    private String PRICECODE = "01";

    /**
     * Registers a listener that re-runs updateDisplays when any display is added, changed or
     * removed. A null handler makes Android deliver those callbacks on the calling thread's
     * looper, here the main thread. The direct call at the end shows the presentation on a display
     * that is already connected, without waiting for an event. onDestroy unregisters the listener.
     */
    void SetupSecondaryDisplay(){

        if(activate_secondary_screen) {
            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            displays = displayManager.getDisplays();
            displayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                    updateDisplays();
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    updateDisplays();
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                    updateDisplays();
                }
            };
            displayManager.registerDisplayListener(displayListener, null);
            updateDisplays();
        }

    }

    /**
     * Keeps the presentation in step with the display that DisplayUtils picks as "CUSTOMER" from
     * the current list, which needs myDB to be set already. It creates and shows a presentation
     * when a customer display appears, and moves it when the chosen display's id changes. It
     * dismisses it and clears the field when no customer display remains.
     */
    private void updateDisplays() {
        if (activate_secondary_screen) {
            displays = displayManager.getDisplays();
            final Display customerDisplay = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");

            // The field is copied first, so the checks below test the presentation as it was
            // before this call replaces it.
            TerminalDisplayActivity currentPresentation = presentation;
            // If there is a new customer display, display a presentation on it.
            if (customerDisplay != null) {
                if (currentPresentation == null) {
                    presentation = new TerminalDisplayActivity(this, customerDisplay);
                    presentation.show();
                } else if (currentPresentation.getDisplay().getDisplayId() != customerDisplay.getDisplayId()) {

                    // The saved presentation is not showing on the correct display.
                    currentPresentation.dismiss();
                    presentation = new TerminalDisplayActivity(this, customerDisplay);
                    presentation.show();
                } else {
                    // Presentation is already showing on the correct display.
                }
            } else if (currentPresentation != null) {
                currentPresentation.dismiss();
                presentation = null;
            } else {
                // No desired presentation display.
            }
        }

    }

    /**
     * Leaves the screen with RESULT_OK and Status "0". The back button, onBackPressed and DB_INI,
     * when no profile is loaded, all use this exit. The caller sees the same status in each case.
     */
    void Out(){
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }

    /**
     * Reads the screen's context from the launching intent and makes sure GENESIS parameters are
     * loaded. It exits through Out when no current profile exists, and then skips the price code
     * step. It runs from onCreate and again when a child activity returns Status "xx". That is why
     * the transaction lists are cleared before they are refilled.
     */
    void DB_INI(){
        transSales.clear();
        transSales.addAll(Arrays.asList("POSCSH", "POSASL"));
        transReturns.clear();
        transReturns.addAll(Arrays.asList("POSCSR", "POSART"));

        // getExtras can return null when the intent carries no extras. In that case every context
        // field keeps its current value.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("POSTILL")) {
                // Each value is tested with instanceof before it is cast. A wrong-typed extra is
                // ignored rather than throwing a ClassCastException.
                Object obj = extras.get("POSTILL");
                if (obj instanceof POSTillMaster) {
                    curPOSTill = (POSTillMaster) obj;
                }
            }

            if (extras.containsKey("USERGROUP")) {
                Object obj = extras.get("USERGROUP");
                if (obj instanceof SysUserGroup) {
                    curUserGroup = (SysUserGroup) obj;
                }
            }

            if (extras.containsKey("USER")) {
                Object obj = extras.get("USER");
                if (obj instanceof SysUser) {
                    curUser = (SysUser) obj;
                }
            }
            if (extras.containsKey("DOCUMENT")) {
                Object obj = extras.get("DOCUMENT");
                if (obj instanceof DOCHeader) {
                    curDocument = (DOCHeader) obj;
                }
            }
            if (extras.containsKey("ACCOUNT")) {
                Object obj = extras.get("ACCOUNT");
                if (obj instanceof DEBMaster) {
                    curDebtor = (DEBMaster) obj;
                }
            }
            if (extras.containsKey("REP")) {
                Object obj = extras.get("REP");
                if (obj instanceof SysSalesRep) {
                    curRep = (SysSalesRep) obj;
                }
            }
            if (extras.containsKey("WH")) {
                Object obj = extras.get("WH");
                if (obj instanceof SYSWH) {
                    curWH = (SYSWH) obj;
                }
            }
            if (extras.containsKey("TXTP")) {
                Object obj = extras.get("TXTP");
                if (obj instanceof SysTxTp) {
                    curTxTp = (SysTxTp) obj;
                }
            }
            if (extras.containsKey("BRANCH")) {
                Object obj = extras.get("BRANCH");
                if (obj instanceof SysBranch) {
                    curBranch = (SysBranch) obj;
                }
            }
            if (extras.containsKey("COMPANY")) {
                Object obj = extras.get("COMPANY");
                if (obj instanceof SysCompany) {
                    curCompany = (SysCompany) obj;
                }
            }
            // These two are read as strings. A key that holds a non-string value gives null here.
            if (extras.containsKey("SUPERVISOR")) {
                gHSupervisor = extras.getString("SUPERVISOR");
            }
            if (extras.containsKey("TILLUSER")) {
                TillUser = extras.getString("TILLUSER");
            }
        }
        // Re-initialises the shared GENESIS state with the session's app id and module when it
        // reports that a restart is needed, then reloads the local parameters.
        if(GENESIS.NeedsRestart()){
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
        // With no profile the screen cannot look up company or branch data, so it finishes at once
        // with Status "0".
        if(GENESIS.CurrentProfile == null){
           Out();
           return;
        }
        // Reads branch parameter 6 as the price code. For example, "03" is used as given, while an
        // empty value falls back to "01".
        PRICECODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
        if(PRICECODE.isEmpty()){
            PRICECODE = "01";
        }

    }

    /**
     * Wires the Done button to Process (Status "DONE") and the Back button to Out (Status "0"). It
     * then colours the header from the document's transaction type. It needs curDocument to be
     * set, since TXTP is read without a null check. A type in neither list, such as "DEBQOT",
     * leaves the header colours unchanged.
     */
    void loadHeader_Controls(){
        HeaderView = findViewById(R.id.pageTop);
        txtLogo = findViewById(R.id.txtHeader);

        Button btnMenu = findViewById(R.id.btnDone);
        btnMenu.setOnClickListener(v-> Process());

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v->{
            Out();
        });

        // TXTP is upper-cased before the lookup, so "poscsr" matches the returns list as well.
        if(transReturns.contains(curDocument.TXTP.toUpperCase())){

            HeaderView.setBackgroundColor(getResources().getColor(R.color.colorRed));
            txtLogo.setTextColor(getResources().getColor(R.color.colorWhite));

        }else if(transSales.contains(curDocument.TXTP.toUpperCase())){

            HeaderView.setBackgroundColor(getResources().getColor(R.color.colorGreen));
            txtLogo.setTextColor(getResources().getColor(R.color.colorWhite));

        }

    }

    /**
     * Finds the empty-state views and loads the 360 image URL from GENESIS into the placeholder
     * picture. ShowRecords needs these views, so this runs before loadMain_Controls.
     */
    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity, GENESIS.Full_IMAGE_URL_360, imgEmpty);

    }

    /**
     * Shows the trolley list when show_list is true, otherwise the empty panel with a "No Record
     * Found" message. The message is set on every call, even when the list is shown.
     */
    private void ShowRecords(boolean show_list) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (show_list) {

            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);

        } else {

            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the list, total, preview and overlay views, and creates the beep tone at full volume,
     * which is 100 on ToneGenerator's 0 to 100 scale, on the notification stream. It wires the
     * edit and swipe-refresh actions and then starts SetupPage. SetupPage comes last, because its
     * result calls RefreshMethod and createCameraSource, which use the views found here.
     */
    void loadMain_Controls(){
        Button btnEdit = findViewById(R.id.btnEdit);
        listDoc = findViewById(R.id.lstEvents);
        txtTotal = findViewById(R.id.txtTotal);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        preview = findViewById(R.id.preview_view);
        // Missing preview or overlay views are only logged. Execution continues either way.
        if (preview == null) {
            Log.d(TAG, "Preview is null");
        }
        graphicOverlay = findViewById(R.id.graphic_overlay);
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null");
        }
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

        btnEdit.setOnClickListener(view -> DocMenu());
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The spinner is cleared before RefreshMethod runs. RefreshMethod does its work
        // synchronously on the main thread, so there is no later point at which to stop it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        SetupPage();
    }

    /**
     * Shows the components of the combo promotion behind one trolley line. The main button removes
     * the whole combo by passing a null component to DeleteTrolleyCombo, which deletes only the
     * combo line. A row's delete passes that component, so the other components are re-added as
     * normal lines before the combo line is removed.
     */
    protected void ComboDialog(TrolleyItem master) {
        try {
            GenesisDialog dialog_product_spec = new GenesisDialog(curActivity, Gravity.CENTER);

            dialog_product_spec.setContentView(R.layout.dialog_combo_items);
            TextView title = dialog_product_spec.findViewById(R.id.title);
            Button btnClose = dialog_product_spec.findViewById(R.id.button);
            TextView txtContent = dialog_product_spec.findViewById(R.id.message);
            ListView lstItems = dialog_product_spec.findViewById(R.id.lstItems);

            // The description is HTML-encoded before fromHtml, so any markup characters in it are
            // shown as text.
            txtContent.setText(Utils.fromHtml(TextUtils.htmlEncode(master.Description1)));

            // The component list is read from the stock database on the UI thread, for the current
            // profile's company and branch and the line's promotion number.
            List<PROMO_COMBO_PRICE> lstDetails = STKDB.getPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, master.PromotionNo);

            RecyclerComboItemsAdapter adapter = new RecyclerComboItemsAdapter(dialog_product_spec.getContext(), lstDetails, curDocument.VATIndicator);
            lstItems.setAdapter(adapter);

            ImageButton btnCancel = dialog_product_spec.findViewById(R.id.btnClose);
            btnCancel.setOnClickListener(v -> dialog_product_spec.dismiss());

            btnClose.setOnClickListener(v->{
                try {
                    DeleteTrolleyCombo(master, null);
                    dialog_product_spec.dismiss();
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                    dialog_product_spec.dismiss();
                }
            });

            adapter.setOnManipulationClickListner(new RecyclerComboItemsAdapter.ManipulationClickListener() {
                @Override
                public void onDeleteClick(View v, int position) {

                    try{
                        PROMO_COMBO_PRICE item;
                        // A position outside the list raises an exception here. It is reported as
                        // an error and nothing is deleted.
                        try {
                            item = lstDetails.get(position);
                        }catch (Exception e){
                            dlg.ErrorDialog(UserMessage.friendly(e));
                            return;
                        }

                        try {
                            if(item == null){
                                dlg.ErrorDialog("Combo Item Can Not be Zero!!");
                                return;
                            }

                            DeleteTrolleyCombo(master, item);
                            dialog_product_spec.dismiss();
                        } catch (Exception e) {
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                    }catch (Exception e){
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

            });

            title.setText(Utils.fromHtml("Combo: <b>"+master.PromotionNo+"</b>"));

            // Asks for the soft keyboard to show with the dialog. requireNonNull throws, and the
            // outer catch reports it, if the dialog has no window.
            Objects.requireNonNull(dialog_product_spec.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog_product_spec.setOnDismissListener(dialog1 -> { });
            dialog_product_spec.show();

        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Builds the document menu: a summary of till, cashier, document number and account, plus
     * buttons for settings and document import. The summary reads curPOSTill.NAME and curDocument
     * without null checks. Screens opened from here report back through launchActivity.
     */
    protected void DocMenu() {
        try {
            CalculatePoints();
            GenesisDialog dialog_doc_menu = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_doc_menu.setContentView(R.layout.dialog_terminal_menu);
            TextView title = dialog_doc_menu.findViewById(R.id.title);
            TextView txtContent = dialog_doc_menu.findViewById(R.id.message);
            ImageButton btnCancel = dialog_doc_menu.findViewById(R.id.btnClose);
            btnCancel.setOnClickListener(v -> dialog_doc_menu.dismiss());
            Button btnAccount = dialog_doc_menu.findViewById(R.id.btnAccount);
            Button btnSettings = dialog_doc_menu.findViewById(R.id.btnSettings);
            Button btnImport = dialog_doc_menu.findViewById(R.id.btnImport);

            // The account button is hidden, so its listener below runs only if the button is made
            // visible again. Even then it opens the debtor picker only when curDebtor is set.
            btnAccount.setVisibility(View.GONE);

            btnAccount.setOnClickListener(v -> {
                try {
                    dialog_doc_menu.dismiss();
                    if(curDebtor != null){
                        Intent i = new Intent(curActivity, SelectDebtorActivity.class);
                        i.putExtra("RECORD", curDebtor);
                        launchActivity.launch(i);
                    }
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });

            btnSettings.setOnClickListener(v -> {
                try {
                    dialog_doc_menu.dismiss();
                    final Intent i = new Intent(curActivity, SettingsActivity.class);
                    // Settings gets the session's user code and SHOW_RESET true. Its result comes
                    // back through launchActivity, where a Status of "xx" makes DB_INI reload the
                    // context.
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SHOW_RESET", true);
                    launchActivity.launch(i);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });
            btnImport.setOnClickListener(v -> {
                try {
                    dialog_doc_menu.dismiss();
                    DocImport();
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });

            StringBuilder sb = new StringBuilder();

            sb.append("Till No / Cashier: ").append("<b>").append(curDocument.TillNo).append(" / ").append(curPOSTill.NAME).append("</b><br>");
            sb.append("Document No: ").append("<b>").append(curDocument.DocNo).append("</b><br>");
            sb.append("Account: ").append("<b>").append(curDocument.Account).append(" [").append(curDocument.Name).append("]</b><br>");

            // Only the POSASL and POSART transaction types get an Open To Buy line. It always
            // shows the formatted value of 0.
            if(curDocument.TXTP.equalsIgnoreCase("POSASL") || curDocument.TXTP.equalsIgnoreCase("POSART")){
                sb.append("Open To Buy: ").append("<b>").append(Utils.formatDecimal(0)).append("</b><br>");
            }

            txtContent.setText(Utils.fromHtml(sb.toString()));
            txtContent.setVisibility(View.VISIBLE);
            title.setText(Utils.fromHtml("<b>"+curDocument.Details+"</b>"));

            dialog_doc_menu.show();

        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Offers three imports, each opening SelectDocumentActivity with a DOC_TYPE of ORDER_QUOT,
     * PARK or INVOICE. The chosen document comes back through launchActivity. The PARK button is
     * shown and enabled only when user module access 48 is "Y".
     */
    protected void DocImport() {
        try {
            GenesisDialog dialog_doc_import = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_doc_import.setContentView(R.layout.dialog_import_headers);

            TextView title = dialog_doc_import.findViewById(R.id.title);
            TextView txtContent = dialog_doc_import.findViewById(R.id.message);
            ImageButton btnCancel = dialog_doc_import.findViewById(R.id.btnClose);
            btnCancel.setOnClickListener(v -> dialog_doc_import.dismiss());
            Button btnOrder = dialog_doc_import.findViewById(R.id.btnOrder);
            Button btnPack = dialog_doc_import.findViewById(R.id.btnPackSale);
            Button btnInvoice = dialog_doc_import.findViewById(R.id.btnInvoice);

            // Hiding the button and disabling it keeps the PARK import unreachable for users
            // without access 48.
            if(Utils.Number_Map_String(GENESIS.USER_MOD_Access, 48).equalsIgnoreCase("Y")){
                btnPack.setVisibility(View.VISIBLE);
                btnPack.setEnabled(true);
            }else{
                btnPack.setVisibility(View.GONE);
                btnPack.setEnabled(false);
            }

            btnOrder.setOnClickListener(v -> {
                try {
                    dialog_doc_import.dismiss();
                    final Intent i = new Intent(curActivity, SelectDocumentActivity.class);
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SHOW_RESET", true);
                    i.putExtra("DOC_TYPE", "ORDER_QUOT");
                    launchActivity.launch(i);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });
            btnPack.setOnClickListener(v -> {
                try {
                    dialog_doc_import.dismiss();
                    final Intent i = new Intent(curActivity, SelectDocumentActivity.class);
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SHOW_RESET", true);
                    i.putExtra("DOC_TYPE", "PARK");
                    launchActivity.launch(i);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });
            btnInvoice.setOnClickListener(v -> {
                try {
                    dialog_doc_import.dismiss();
                    final Intent i = new Intent(curActivity, SelectDocumentActivity.class);
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SHOW_RESET", true);
                    i.putExtra("DOC_TYPE", "INVOICE");
                    launchActivity.launch(i);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });

            StringBuilder sb = new StringBuilder();
            sb.append("Till No / Cashier: ").append("<b>").append(curDocument.TillNo).append(" / ").append(curPOSTill.NAME).append("</b><br>");
            txtContent.setText(Utils.fromHtml(sb.toString()));
            txtContent.setVisibility(View.VISIBLE);
            title.setText(Utils.fromHtml("<b>Import Document</b>"));
            dialog_doc_import.show();

        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Redraws the header, total and trolley list from the local database. A sales rep must be
     * selected: without curRep the screen finishes with Status "1" and a message asking for a
     * valid rep. It runs after every change to the trolley and after child results.
     */
    protected void RefreshMethod(){
        if(curRep != null) {

            txtLogo.setText("#"+curDocument.DocNo);
            // curTxTp must be set, since its description is read directly. Once the description
            // contains "RETURN", in any case, the return document type is fixed at "POSCSR" and is
            // never reset here.
            if(curTxTp.TxTpDesc.toUpperCase().contains("RETURN")){
                gHReturnTxTp = "POSCSR";
            }

            if(transReturns.contains(curDocument.TXTP.toUpperCase())){

                HeaderView.setBackgroundColor(getResources().getColor(R.color.colorRed));
                txtLogo.setTextColor(getResources().getColor(R.color.colorWhite));

            }else if(transSales.contains(curDocument.TXTP.toUpperCase())){

                HeaderView.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                txtLogo.setTextColor(getResources().getColor(R.color.colorWhite));
            }

            // Sums LineTotal over every trolley line. For example, lines of 10.50 and 4.25 show a
            // total of 14.75.
            double gTotal = 0;
            // Reads the whole trolley on the UI thread, so a large trolley delays redrawing.
            List<TrolleyItem> myRecords = sDB.getTrolleyItems("DESC", false);
            for (TrolleyItem record : myRecords){
                gTotal = gTotal + record.LineTotal;
            }
            txtTotal.setText(Utils.formatDecimal(gTotal));

            // A new adapter is built on every refresh with the current flags. Listeners from the
            // previous adapter are dropped with it.
            RecyclerTrolleyAdapter trolleyAdapter = new RecyclerTrolleyAdapter(curActivity, myRecords, curDocument.TXTP, curDocument.VATIndicator, session.PROCESS_TYPE, ForceLineInput, ForceValidateInputs, new_doc);
            listDoc.setAdapter(trolleyAdapter);

            // Tapping a line opens the editor only when all of these hold: the stock code is
            // non-empty, the stock type is not "H", the Pin is empty (a non-empty Pin marks a
            // voucher), and ForceValidateInputs is off. Each failed condition shows its own
            // message, except an empty stock code, which is ignored.
            trolleyAdapter.setOnItemClickListener(new RecyclerTrolleyAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View v, TrolleyItem item) {
                    if(item == null){
                        return;
                    }

                    if(!item.StockCode.isEmpty()){
                        if (item.StockType.equalsIgnoreCase("H")) {
                            dlg.ErrorDialog("Item Cannot be Edited!!");
                        } else {
                            if (item.Pin.isEmpty()) {
                                if (!ForceValidateInputs) {
                                    EditItem(item, true);
                                } else {
                                    dlg.ErrorDialog("Scan Item Barcode!", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {}

                                        @Override
                                        public void onError(Throwable error) {}
                                    });
                                }
                            } else {
                                dlg.ErrorDialog("You can not edit Voucher!!");
                            }
                        }
                    }
                }

                // The adapter supplies the new quantity and box count. They are written into the
                // line, which is revalidated with EDITING true, so it is saved through
                // updateTrolleyItem_Editable.
                @Override
                public void onUpdateClick(View v, TrolleyItem item, double quantity, int box) {
                    try {
                        if (item != null) {
                            if (!item.StockCode.isEmpty()) {
                                item.Quantity = quantity;
                                item.NOOFBOX = box;
                                /*Important --> Validate Stock Items*/
                                ValidateTrolleyStock(item, true);
                            }
                        }

                    } catch (Exception e) {
                        e.fillInStackTrace();
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

                // Deleting from the list goes through DeleteTrolley, which removes one unit at a
                // time and deletes the row only when the quantity reaches zero or less.
                @Override
                public void onDeleteClick(View v, TrolleyItem item) {
                    try {
                        if (item != null) {
                            if (!item.StockCode.isEmpty()) {
                                DeleteTrolley(item);
                            }
                        }

                    } catch (Exception e) {
                        e.fillInStackTrace();
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

                // Opens the combo components for this line. Exceptions are only filled in, so a
                // failure here shows nothing.
                @Override
                public void onInfoClick(View v, TrolleyItem item) {
                    if(item != null) {
                        try {
                            ComboDialog(item);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                }

            });

            ShowRecords(!myRecords.isEmpty());

        }else{
            Intent intent = new Intent();
            intent.putExtra("Status", "1");
            intent.putExtra("MSG", "Please Select Valid Rep.");
            setResult(Activity.RESULT_OK, intent);
            curActivity.finish();

        }

    }

    /**
     * Opens the quantity editor for one stock line. It first stamps the current warehouse on the
     * item and loads its prices for the debtor on an io thread. On success it builds a dialog
     * showing barcode, stock on hand, price and any deal. Three inputs confirm it: the button, and
     * Done on the box or quantity field. All three share the same tile, price code and price steps
     * before ValidateTrolleyStock saves the line with the given EDITING flag.
     */
    protected void EditItem(final TrolleyItem stk_temp, final boolean EDITING){
        dlg.StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();

            try {

                // The item's warehouse is replaced only when a current warehouse with a non-empty
                // code exists. Otherwise the item keeps the warehouse it came with.
                if (curWH != null) {
                    if (!curWH.WH.isEmpty()) {
                        stk_temp.WH = curWH.WH;
                    }
                }
                GENESIS.LoadStockPrice(curActivity, myDB, STKDB, stk_temp, curDebtor);

                results.put(0, "0");
                results.put(1, "Done!!");

            } catch (Exception e) {
                e.fillInStackTrace();
                // Failures are reported with code "E-0006" and a readable message. onNext then
                // shows that message instead of the editor.
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    final String err_code = Utils.Number_Map_String(result, 0);
                    final String err_descr = Utils.Number_Map_String(result, 1);
                    if (!err_code.isEmpty()){
                        if(err_code.equalsIgnoreCase("0")){
                            // onNext already runs on the main thread. The post queues the dialog
                            // building as a separate message that runs after this callback
                            // returns.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try {
                                    if(stk_temp == null){
                                        dlg.ErrorDialog("Invalid Stock Selected");
                                        dlg.StatusView(false, "");
                                        return;
                                    }

                                    // An empty price grid after loading stops the edit with
                                    // "Invalid Stock Prices", since no price or deal can be shown.
                                    if(!GENESIS.PRICEGRID.isEmpty()){

                                        // The rest of the dialog reads and changes the item
                                        // returned by UpdatePricing, so later edits go to
                                        // trolley_temp.
                                        final TrolleyItem trolley_temp = TILL_UTIL.UpdatePricing(sDB, stk_temp, curDocument.VATIndicator);

                                        // The lowest grid price is picked here only to describe
                                        // the deal text. Pricing of the line itself happens when
                                        // the dialog is confirmed.
                                        final PriceGrid spg = Utils.spg_PickLowestPrice(-1, 0);
                                        String stockCode = trolley_temp.StockCode;
                                        // The dialog title shows the link code when the item has
                                        // one, otherwise the stock code.
                                        if(trolley_temp.LinkCode != null && !trolley_temp.LinkCode.isEmpty()) { stockCode = trolley_temp.LinkCode; }

                                        StringBuilder sb = new StringBuilder();
                                        sb.append("<b>").append(TextUtils.htmlEncode(trolley_temp.Description1)).append("</b>").append("<br>");
                                        GenesisDialog dialog_item = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialog_item.setContentView(R.layout.dialog_qty_box);

                                        TextView title = dialog_item.findViewById(R.id.title);
                                        final EditText edtQty = dialog_item.findViewById(R.id.txtQty);
                                        final EditText edtBox = dialog_item.findViewById(R.id.txtBox);
                                        ImageButton btnBoxAdd = dialog_item.findViewById(R.id.btnBoxAdd);
                                        ImageButton btnBoxMinus = dialog_item.findViewById(R.id.btnBoxMinus);
                                        ImageButton btnQtyAdd = dialog_item.findViewById(R.id.btnQtyAdd);
                                        ImageButton btnQtyMinus = dialog_item.findViewById(R.id.btnQtyMinus);
                                        View vwBox = dialog_item.findViewById(R.id.vwBox);
                                        View vwNotes = dialog_item.findViewById(R.id.vwNotes);
                                        View vwDesc = dialog_item.findViewById(R.id.vwDesc);
                                        TextView txtContent = dialog_item.findViewById(R.id.message);
                                        TextInputEditText edtNotes = dialog_item.findViewById(R.id.edtNotes);
                                        TextInputEditText edtDesc = dialog_item.findViewById(R.id.edtDesc);

                                        if(!trolley_temp.Barcode.isEmpty()){
                                            sb.append("<br/>").append("Barcode").append(" ").append("<b>").append(TextUtils.htmlEncode(trolley_temp.Barcode)).append("</b>");
                                        }

                                        // Stock on hand is rounded to a whole number for display.
                                        // This line reads curWH.WHNAME, so a current warehouse is
                                        // required.
                                        sb.append("<br/>").append("On Hand: ").append("<b>").append(Math.round(trolley_temp.onHand)).append("</b>").append(" ").append("[").append(curWH.WHNAME).append("]").append("<br/>");
                                        sb.append("Price:").append(" ").append("<b>").append(Utils.formatDecimal(trolley_temp.Price)).append("</b>");
                                        if(spg != null){
                                            sb.append("<h2>").append("<b>").append(spg.Description).append("</b>").append("</h2>");
                                            if(!spg.PromoNo.isEmpty()){
                                                // With equal from and to quantities the deal is
                                                // shown as a bundle price: a 3-for deal at 10.00
                                                // each reads "Qty. 3 For 30.00". Otherwise it shows
                                                // the range and the price each.
                                                if(spg.FromQty == spg.ToQty){
                                                    sb.append("Deal:").append(" ").append("Qty.").append(" ").append("<b>").append(Math.round(spg.ToQty)).append("</b>").append(" ").append("For").append(" ").append("<b>").append(Utils.formatDecimal(spg.ToQty * spg.PriceIncl)).append("<b>");
                                                }else{
                                                    sb.append("Deal:").append(" ").append("Qty").append(" ").append("<b>").append(Math.round(spg.FromQty)).append("</b>").append(" ").append("-").append(" ").append("<b>").append(Math.round(spg.ToQty)).append("</b>").append(" ").append("For").append(" ").append("<b>").append(Utils.formatDecimal(spg.PriceIncl)).append("<b>").append(" ").append("each.");
                                                }
                                            }
                                        }

                                        // Only tile items show the box field. Its starting value
                                        // is the line's current box count.
                                        if(trolley_temp.TileItem.equalsIgnoreCase("Y")){
                                            vwBox.setVisibility(View.VISIBLE);
                                            if(trolley_temp.NOOFBOX > 0) {
                                                sb.append("<br/>").append("<h2>").append("Trolley No. Of Box").append(" ").append("<b>").append(trolley_temp.NOOFBOX).append("</b>").append("</h2>");
                                            }
                                            edtBox.setText(String.valueOf(trolley_temp.NOOFBOX));
                                        }else{
                                            vwBox.setVisibility(View.GONE);
                                        }

                                        ImageButton btnClose = dialog_item.findViewById(R.id.btnClose);
                                        btnClose.setOnClickListener(v -> dialog_item.dismiss());

                                        txtContent.setText(Utils.fromHtml(sb.toString()));

                                        final Button btnConfirm = dialog_item.findViewById(R.id.button);

                                        edtDesc.setText(stk_temp.Description1);
                                        edtNotes.setText(stk_temp.LineNotes);

                                        // The description can be edited only for stock types "S"
                                        // and "M". For other types the field stays hidden, but its
                                        // text is still written back on confirm.
                                        if (trolley_temp.StockType.equalsIgnoreCase("S") || trolley_temp.StockType.equalsIgnoreCase("M")) {
                                            vwDesc.setVisibility(View.VISIBLE);
                                        } else {
                                            vwDesc.setVisibility(View.GONE);
                                        }

                                        // A line with no quantity yet starts at 1, so a fresh scan
                                        // can be confirmed in one step. An existing line shows its
                                        // current quantity.
                                        double quantity = 1;
                                        if (trolley_temp.Quantity > 0) {
                                            quantity = trolley_temp.Quantity;
                                        }

                                        String temp_qty = Utils.formatWeight(quantity);
                                        edtQty.setText(temp_qty);
                                        // Select-all on focus makes a typed number replace the
                                        // shown quantity instead of being appended to it.
                                        edtQty.setSelectAllOnFocus(true);

                                        edtQty.setOnFocusChangeListener((v, hasFocus) -> {
                                            if (hasFocus) {
                                                edtQty.selectAll();
                                            }
                                        });

                                        // The plus and minus buttons change the parsed quantity by
                                        // one and write the double back as text, for example
                                        // "2.0". Going below 1 is not stopped here; a quantity of
                                        // zero or less is rejected on confirm.
                                        btnQtyAdd.setOnClickListener(v->{
                                            try{
                                                double newQty = Utils.String2Float(Objects.requireNonNull(edtQty.getText()).toString())+1.0;
                                                String temp_qty1 = newQty+"";
                                                edtQty.setText(temp_qty1);
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        });
                                        btnQtyMinus.setOnClickListener(v->{
                                            try{
                                                double newQty = Utils.String2Float(Objects.requireNonNull(edtQty.getText()).toString())-1.0;
                                                String temp_qty2 = newQty+"";
                                                edtQty.setText(temp_qty2);
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        });

                                        // The box buttons use the same float arithmetic on the box
                                        // field. The box count is parsed back with String2Int on
                                        // confirm.
                                        btnBoxAdd.setOnClickListener(v->{
                                            try{
                                                double newQty = Utils.String2Float(Objects.requireNonNull(edtBox.getText()).toString())+1.0;
                                                String temp_qty3 = newQty+"";
                                                edtBox.setText(temp_qty3);
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        });
                                        btnBoxMinus.setOnClickListener(v->{
                                            try{
                                                double newQty = Utils.String2Float(Objects.requireNonNull(edtBox.getText()).toString())-1.0;
                                                String temp_qty4 = newQty+"";
                                                edtBox.setText(temp_qty4);
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        });

                                        txtContent.setText(Utils.fromHtml(sb.toString()));

                                        // Confirms the edit. For tile items a typed quantity sets
                                        // the box count to the quantity times SQMBOX rounded up,
                                        // and the quantity is then recomputed from whole boxes.
                                        // For example, quantity 2.5 with SQMBOX 1.44 gives
                                        // ceil(3.6) = 4 boxes and quantity 4 / 1.44 = 2.778. With
                                        // quantity 0 and 3 boxes, the quantity becomes 2.083.
                                        btnConfirm.setOnClickListener(v-> {
                                            try{
                                                trolley_temp.LineNotes = Objects.requireNonNull(edtNotes.getText()).toString();
                                                trolley_temp.Description1 = Objects.requireNonNull(edtDesc.getText()).toString();
                                                double quantity1 = Utils.String2Float(edtQty.getText().toString());
                                                int box_temp = Utils.String2Int(edtBox.getText().toString());

                                                if (trolley_temp.TileItem.equalsIgnoreCase("Y")) {
                                                    double var = 0;
                                                    double sqm = trolley_temp.SQMBOX;
                                                    if (quantity1 != var) {
                                                        box_temp = (int) Math.ceil(quantity1 * sqm);
                                                        quantity1 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                    } else {
                                                        if (box_temp != 0) {
                                                            quantity1 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                        }
                                                    }
                                                }

                                                // The account's price code takes precedence over the
                                                // branch default held in PRICECODE.
                                                trolley_temp.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                                trolley_temp.Quantity = quantity1;
                                                trolley_temp.NOOFBOX = box_temp;
                                                // A quantity of zero or less, including a tile line
                                                // with no quantity and no boxes, marks the quantity
                                                // field with an error and keeps the dialog open.
                                                if (trolley_temp.Quantity > 0) {

                                                    TILL_UTIL.CalculatePrice(trolley_temp);
                                                    TILL_UTIL.CalculateLineTotal(trolley_temp);
 /*Important --> Validate Stock Items*/
                                                    if (trolley_temp.Price > 0) {
                                                        dlg.StatusView(true, "Re-Valuate Trolley");
                                                        ValidateTrolleyStock(trolley_temp, EDITING);
                                                        dialog_item.dismiss();
                                                    } else {
                                                        dlg.ErrorDialog("Price Can Not Be ZERO!");
                                                    }

                                                } else {
                                                    edtQty.setError("Please Enter Quantity!");
                                                }
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                                dialog_item.dismiss();
                                            }

                                        });

                                        // The keyboard's Done action confirms from the box field
                                        // for tile items and from the quantity field otherwise.
                                        // Either way it repeats the confirm button's steps
                                        // exactly.
                                        if (trolley_temp.TileItem.equalsIgnoreCase("Y")) {
                                            edtBox.setOnEditorActionListener((v, actionId, event) ->{
                                                if(actionId == EditorInfo.IME_ACTION_DONE) {
                                                    try{
                                                        trolley_temp.LineNotes = Objects.requireNonNull(edtNotes.getText()).toString();
                                                        trolley_temp.Description1 = Objects.requireNonNull(edtDesc.getText()).toString();
                                                        double quantity2 = Utils.String2Float(edtQty.getText().toString());
                                                        int box_temp = Utils.String2Int(edtBox.getText().toString());

                                                        if (trolley_temp.TileItem.equalsIgnoreCase("Y")) {
                                                            double var = 0;
                                                            double sqm = trolley_temp.SQMBOX;
                                                            if (quantity2 != var) {
                                                                box_temp = (int) Math.ceil(quantity2 * sqm);
                                                                quantity2 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                            } else {
                                                                if (box_temp != 0) {
                                                                    quantity2 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                                }
                                                            }
                                                        }

                                                        trolley_temp.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                                        trolley_temp.Quantity = quantity2;
                                                        trolley_temp.NOOFBOX = box_temp;
                                                        if (trolley_temp.Quantity > 0) {
                                                            TILL_UTIL.CalculatePrice(trolley_temp);
                                                            TILL_UTIL.CalculateLineTotal(trolley_temp);
 /*Important --> Validate Stock Items*/
                                                            if (trolley_temp.Price > 0) {
                                                                dlg.StatusView(true, "Re-Valuate Trolley");
                                                                ValidateTrolleyStock(trolley_temp, EDITING);
                                                                dialog_item.dismiss();
                                                            } else {
                                                                dlg.ErrorDialog("Price Can Not Be ZERO!");
                                                            }
                                                        } else {
                                                            edtQty.setError("Please Enter Quantity!");
                                                        }
                                                        // Returning true consumes the Done action so the
                                                        // keyboard does not also handle it.
                                                        return true;
                                                    }catch (Exception e){
                                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                                        dialog_item.dismiss();
                                                        return true;
                                                    }
                                                }

                                                // Other editor actions return false and keep their
                                                // default behaviour.
                                                return false;
                                            });
                                        } else {
                                            edtQty.setOnEditorActionListener((v, actionId, event) -> {
                                                if(actionId == EditorInfo.IME_ACTION_DONE) {
                                                    try{
                                                        trolley_temp.LineNotes = Objects.requireNonNull(edtNotes.getText()).toString();
                                                        trolley_temp.Description1 = Objects.requireNonNull(edtDesc.getText()).toString();
                                                        double quantity2 = Utils.String2Float(edtQty.getText().toString());
                                                        int box_temp = Utils.String2Int(edtBox.getText().toString());

                                                        if (trolley_temp.TileItem.equalsIgnoreCase("Y")) {
                                                            double var = 0;
                                                            double sqm = trolley_temp.SQMBOX;
                                                            if (quantity2 != var) {
                                                                box_temp = (int) Math.ceil(quantity2 * sqm);
                                                                quantity2 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                            } else {
                                                                if (box_temp != 0) {
                                                                    quantity2 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                                }
                                                            }
                                                        }

                                                        trolley_temp.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                                        trolley_temp.Quantity = quantity2;
                                                        trolley_temp.NOOFBOX = box_temp;
                                                        if (trolley_temp.Quantity > 0) {
                                                            TILL_UTIL.CalculatePrice(trolley_temp);
                                                            TILL_UTIL.CalculateLineTotal(trolley_temp);
 /*Important --> Validate Stock Items*/
                                                            if (trolley_temp.Price > 0) {
                                                                dlg.StatusView(true, "Re-Valuate Trolley");
                                                                ValidateTrolleyStock(trolley_temp, EDITING);
                                                                dialog_item.dismiss();
                                                            } else {
                                                                dlg.ErrorDialog("Price Can Not Be ZERO!");
                                                            }
                                                        } else {
                                                            edtQty.setError("Please Enter Quantity!");
                                                        }
                                                        return true;
                                                    }catch (Exception e){
                                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                                        dialog_item.dismiss();
                                                        return true;
                                                    }
                                                }
                                                return false;
                                            });

                                        }

                                        title.setText(Utils.fromHtml("CODE: " + TextUtils.htmlEncode(stockCode)));
                                        dlg.StatusView(false, "");
                                        // The keyboard is requested only once the dialog is on
                                        // screen, so it attaches to the quantity field.
                                        dialog_item.setOnShowListener(dialogInterface -> Utils.showKeyboardFrom(curActivity, edtQty));
                                        dialog_item.show();

                                    }else{
                                        dlg.ErrorDialog("Invalid Stock Prices");
                                        dlg.StatusView(false, "");
                                    }

                                } catch (Exception e) {
                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                    dlg.StatusView(false, "");
                                }
                            });

                        }else{
                            dlg.ErrorDialog(err_descr);
                        }
                    }else{
                        dlg.ErrorDialog(err_descr);
                    }

                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    /**
     * Lists several search hits so the cashier can pick one. This is allowed only when user till
     * parameter 40 is "Y" or the user's SUPERCARDNO equals "&&SUPER&&". A picked item goes through
     * the hold, archive, airtime and scale checks used for scans. It then opens the editor with
     * any quantity already in the trolley.
     */
    protected void StockBrowser(final List<STKMaster> lst_Stock, final String searchWord) {

        try {
            if (Utils.Number_Map_String(GENESIS.USER_TIL_Param, 40).equalsIgnoreCase("Y") || curUser.SUPERCARDNO.equalsIgnoreCase("&&SUPER&&")) {
                if(dialog_browser == null) {
                    dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
                }
                dialog_browser.setContentView(R.layout.dialog_list);
                TextView title = dialog_browser.findViewById(R.id.title);
                ListView lstResults = dialog_browser.findViewById(R.id.lstResults);

                ImageButton btnCancel = dialog_browser.findViewById(R.id.btnClose);
                btnCancel.setOnClickListener(v -> dialog_browser.dismiss());

                final StockItemAdapter2 mAdapter = new StockItemAdapter2(curActivity, myDB, STKDB, curWH.WH, lst_Stock, false, true);
                lstResults.setAdapter(mAdapter);

                mAdapter.setOnBtnClickListener((v, pos) -> {
                    try {
                        STKMaster master = lst_Stock.get(pos);
                        if (master != null) {
                            if (!master.STOCKCODE.isEmpty()) {


                                // Every failing check shows its own dialog and clears passfail, so
                                // one item can raise several messages. Only an item that passes
                                // every check reaches the editor.
                                boolean passfail = true;

                                if (master.STATUS.equalsIgnoreCase("H")) {
                                    dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                                    passfail = false;
                                }

                                if (master.STATUS.equalsIgnoreCase("X")) {
                                    dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                                    passfail = false;
                                }

                                // When branch parameter 101 is "Y", the stock code held in branch
                                // parameter 107 cannot be sold through this screen.
                                if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")) {
                                    if (Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(master.STOCKCODE)) {
                                        dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                        passfail = false;
                                    }
                                }

                                if (master.SCALEITEM.equalsIgnoreCase("Y") && master.SCALETYPE.equalsIgnoreCase("P")) {
                                    dlg.ErrorDialog("The Item is Marked As a SCALE Item, Please SCAN its Barcode!!");
                                    passfail = false;
                                }

                                // Scale items of type "P" or "W" are handed to
                                // TrolleyScaleActivity with the full context. A "P" item also gets
                                // the scan-barcode message shown just above. The scale screen
                                // reports back through launchActivity.
                                if (master.SCALEITEM.equalsIgnoreCase("Y") && (master.SCALETYPE.equalsIgnoreCase("P") || master.SCALETYPE.equalsIgnoreCase("W"))) {
                                    final Intent i = new Intent(curActivity, TrolleyScaleActivity.class);
                                    i.putExtra("POSTILL", curPOSTill);
                                    i.putExtra("USERGROUP", curUserGroup);
                                    i.putExtra("USER", curUser);
                                    i.putExtra("ACCOUNT", curDebtor);
                                    i.putExtra("REP", curRep);
                                    i.putExtra("WH", curWH);
                                    i.putExtra("TXTP", curTxTp);
                                    i.putExtra("UPDATEORDER", false);
                                    i.putExtra("IMPORTCSV", false);
                                    i.putExtra("BRANCH", curBranch);
                                    i.putExtra("COMPANY", curCompany);
                                    i.putExtra("STKMaster", master);
                                    i.putExtra("SUPERVISOR", gHSupervisor);
                                    i.putExtra("TILLUSER", TillUser);
                                    launchActivity.launch(i);
                                    passfail = false;
                                }

                                if (passfail) {
                                    double quantity = 0;
                                    TrolleyItem trolley_item_edit = null;
                                    // Scale items skip the trolley lookup and start from quantity
                                    // 0. Other items start from the quantity already on a matching
                                    // editable line, so an item already held at 2 opens the editor
                                    // showing 2.
                                    if (master.SCALEITEM.equalsIgnoreCase("Y")) {

                                    } else {
                                        trolley_item_edit = sDB.getTrolleyItemEditable(master.STOCKCODE, master.LINKCODE, master.BARCODE, 0, "");
                                        if (trolley_item_edit != null) {
                                            if (trolley_item_edit.recID > 0) {
                                                quantity = trolley_item_edit.Quantity;
                                            }
                                        }

                                    }
                                    final TrolleyItem trolleyItem = Utils.GetTrolleyItem(myDB, master, Utils.Number_Map_String(GENESIS.CO_Param, 3), curDocument.VATIndicator, curTxTp.TxTp, quantity);
                                    if (trolley_item_edit != null) {
                                        if (trolley_item_edit.recID > 0) {
                                            // A matching line's Editable flag is carried over, so
                                            // a line locked at "N" stays locked after the edit.
                                            trolleyItem.Editable = trolley_item_edit.Editable;
                                        }
                                    }
                                    trolleyItem.Quantity = quantity;
                                    trolleyItem.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                    // The item's default inclusive and exclusive prices seed both
                                    // the old and the first price fields before EditItem loads the
                                    // current prices.
                                    trolleyItem.OldIncl = master.DEFAULT_INCL;
                                    trolleyItem.OldExcl = master.DEFAULT_EXCL;
                                    trolleyItem.Incl01 = master.DEFAULT_INCL;
                                    trolleyItem.Excl01 = master.DEFAULT_EXCL;
                                    // The browser closes before the editor opens, so only one
                                    // dialog is on screen.
                                    dialog_browser.dismiss();

                                    EditItem(trolleyItem, false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                title.setText(Utils.fromHtml("Stocks: <b>" + searchWord + "</b>"));
                dlg.StatusView(false, "");
                dialog_browser.show();
            } else {
                dlg.ErrorDialog("Multiple Result Found With '" + searchWord + "', Please enter full stock/link code, you are not allowed to browse Stock.");
            }
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
            dlg.StatusView(false, "");
        }
    }

    /**
     * Ends the screen with Status "DONE" so the caller can carry on with the finished trolley.
     */
    void Process(){
        Intent intent = new Intent();
        intent.putExtra("Status", "DONE");
        setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }

    /**
     * Setup order matters here. session must exist before DB_INI, which reads it when GENESIS
     * needs a restart. myDB must be set before SetupSecondaryDisplay, whose first updateDisplays
     * reads it. The empty, header and main controls are found last, and loadMain_Controls starts
     * the background page setup. Any exception is shown as an error and leaves the screen open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_terminal);

        try {

            Binding();
            curActivity = this;
            session = new LOCAL_SESSION(this);

            DB_INI();
            sDB = SQLliteDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            accountDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            myPrinter = new MyPrinter(curActivity);

            // System setting 904 decides whether a customer presentation is attempted at all.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");

            /*
             *   Secondary Screen Setup
             * */
            SetupSecondaryDisplay();

            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            e.fillInStackTrace();
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    @Override
    public void onBackPressed() {
        Out();
    }

    /**
     * Returning true for both the key-down and key-up events keeps the system from changing the
     * volume. All other keys get the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try{
            int keyCode = event.getKeyCode();
            // Volume keys are swallowed while scanning
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }catch (Exception e){
            Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Handles only this screen's camera request. Granted access starts the preview. Denial, or an
     * empty result when the request is cancelled, closes the screen with RESULT_CANCELED and the
     * launching intent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraSource();
        } else {
            Intent intent = getIntent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Request code that matches onRequestPermissionsResult to the camera request made in onResume.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1001;

    /**
     * Plays a short beep when a barcode is read. Nothing sounds once onDestroy has released the
     * generator, or if it was never created.
     */
    private void playSystemBeep() {
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    }

    /**
     * Switches the camera between front and back, then stops and restarts the preview so the new
     * facing takes effect. With no camera source, the restart does nothing after the stop.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, "Set facing");
        if (cameraSource != null) {
            if (isChecked) {
                cameraSource.setFacing(CameraSource.CAMERA_FACING_FRONT);
            } else {
                cameraSource.setFacing(CameraSource.CAMERA_FACING_BACK);
            }
        }
        preview.stop();
        startCameraSource();
    }

    /**
     * Attaches a fresh barcode processor to the camera source, creating the source first if
     * needed. It runs after SetupPage succeeds and on every onResume, so the processor is replaced
     * each time. The beep setting, system setting 22, is read once here, so a change to it takes
     * effect only on the next call.
     */
    private void createCameraSource() {

        if (cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
        }
        try {
            boolean beep_on_scan = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 22).equalsIgnoreCase("Y");
            Log.i(TAG, "Using Barcode Detector Processor");
            ZoomSuggestionOptions.ZoomCallback zoomCallback = null;
            // Auto-zoom is wired only when the stored preference enables it. The processor then
            // passes suggested zoom ratios straight to the camera source.
            if (PreferenceUtils.shouldEnableAutoZoom(this)) {
                zoomCallback = zoomRatio -> cameraSource.setZoom(zoomRatio);
            }
            BarcodeScannerProcessor barcodeProcessor = new BarcodeScannerProcessor(this, "", zoomCallback);

            // Only the decoded barcode text is used; result and code are ignored. An empty barcode
            // is skipped. A scan with no current warehouse shows an error and is not searched.
            barcodeProcessor.setOnResultCallback((result, barcode, code) -> {
                if (!barcode.isEmpty()) {

                    if (beep_on_scan) {
                        playSystemBeep();
                    }

                    if (curWH != null) {
                        dlg.StatusView(true, "Getting Stock Details..");
                        ScanRecords(curWH.WH, barcode);
                    } else {
                        dlg.ErrorDialog("Please Select valid Warehouse!");
                    }
                }
            });

            cameraSource.setMachineLearningFrameProcessor(barcodeProcessor);
        } catch (RuntimeException e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Starts the preview with the current source and overlay, and does nothing when no source
     * exists. If the camera cannot open, the source is released and cleared so the next call to
     * createCameraSource builds a new one.
     */
    private void startCameraSource() {

        if (cameraSource != null) {
            try {
                if (preview == null) {
                    Log.d(TAG, "resume: Preview is null");
                }
                if (graphicOverlay == null) {
                    Log.d(TAG, "resume: graphOverlay is null");
                }
                preview.start(cameraSource, graphicOverlay);

            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Marks a transaction in progress in the app-named private preferences. onDestroy clears the
     * flag. It then re-initialises GENESIS if needed, and shows the presentation again after
     * onPause hid it. Finally it rebuilds the camera source and either starts it or asks for
     * camera permission. Failures in each step are swallowed so the later steps still run.
     */
    @Override
    public void onResume() {
        super.onResume();

        try{
            SharedPreferences.Editor pref = (getSharedPreferences(curActivity.getResources().getString(R.string.app_name), 0)).edit();
            pref.putBoolean("IN_TRANSACTION", true);
            pref.apply();
        }catch (Exception e){
            e.fillInStackTrace();
        }

        try{
            if(GENESIS.NeedsRestart()){
                GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                GENESIS.LoadLocalParameters(curActivity);
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }

        try {
            Log.d(TAG, "onResume");
            if(presentation != null){
                presentation.show();
            }
            createCameraSource();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startCameraSource();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Stops the camera preview and hides the customer presentation while the screen is in the
     * background. The presentation reference is kept for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        preview.stop();
        if(presentation != null){
            presentation.dismiss();
        }
    }

    /**
     * Subscriptions are disposed before anything else so pending background results are not
     * delivered. Then the transaction flag is cleared and the camera, tone generator, display
     * listener and printer are released. A failure while closing the printer is swallowed.
     */
    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();

        try{
            SharedPreferences.Editor pref = (getSharedPreferences(curActivity.getResources().getString(R.string.app_name), 0)).edit();
            pref.putBoolean("IN_TRANSACTION", false); pref.apply();
        }catch (Exception e){
            e.fillInStackTrace();
        }
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        if (displayManager != null && displayListener != null) {
            displayManager.unregisterDisplayListener(displayListener);
        }
        try {
            if (myPrinter != null) {
                myPrinter.closeAll();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Registered as a field initializer, so it exists before onCreate, as the Activity Result API
     * requires. It handles results from every screen opened here by switching on the lower-cased
     * Status extra, so "PAID" also matches. MSG overrides Message when both are present. Results
     * that are not RESULT_OK, lack extras, or carry an unknown status are ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult o) {
            // The session is rebuilt on every result so settings changed in a child screen, such
            // as ACCOUNT_PRICECODE, are picked up here.
            session = new LOCAL_SESSION(curActivity);
            if (o.getResultCode() == Activity.RESULT_OK) {
                Intent data = o.getData();
                session = new LOCAL_SESSION(curActivity);
                Bundle extras = null;
                if (data != null) {
                    extras = data.getExtras();
                }

                if (extras != null) {
                    String status = "";
                    if (extras.containsKey("Status")) {
                        status = extras.getString("Status");
                    }

                    String message = "";
                    if (extras.containsKey("Message")) {
                        message = extras.getString("Message");
                    }

                    if (extras.containsKey("MSG")) {
                        message = extras.getString("MSG");
                    }

                    // requireNonNull throws if the Status extra is present but holds null. A
                    // missing key leaves the status as the empty string.
                    switch (Objects.requireNonNull(status).toLowerCase()) {
                        case "paid": {
                            if(!Objects.requireNonNull(message).isEmpty()) {
                                dlg.SuccessDialog(message);
                            }

                            RefreshMethod();
                        }

                        break;
                        // Status "0" may carry a stock item picked elsewhere. It is turned into a
                        // trolley line the same way a scan is, except that the split code is
                        // passed on and the document's TXTP is used as the transaction type. The
                        // trolley is refreshed afterwards in every case.
                        case "0": {

                            if(extras.containsKey("STKMASTER")){

                                STKMaster selMaster = (STKMaster) extras.get("STKMASTER");
                                if (selMaster != null) {
                                    double quantity = 0;
                                    TrolleyItem trolley_item_edit = null;
                                    if (selMaster.SCALEITEM.equalsIgnoreCase("Y")) {

                                    } else {
                                        trolley_item_edit = sDB.getTrolleyItemEditable(selMaster.STOCKCODE, selMaster.LINKCODE, selMaster.BARCODE, selMaster.SplitCode, "");
                                        if (trolley_item_edit != null) {
                                            if (trolley_item_edit.recID > 0) {
                                                quantity = trolley_item_edit.Quantity;
                                            }
                                        }
                                    }
                                    TrolleyItem trolley = Utils.GetTrolleyItem(myDB, selMaster, Utils.Number_Map_String(GENESIS.CO_Param, 3), curDocument.VATIndicator, curDocument.TXTP, quantity);
                                    // A line that comes back with no warehouse gets the current
                                    // warehouse's code. This reads curWH, so a current warehouse
                                    // is required.
                                    if(trolley.WH.isEmpty()){ trolley.WH = curWH.WH; }
                                    if (trolley_item_edit != null) {
                                        if (trolley_item_edit.recID > 0) {
                                            trolley.Editable = trolley_item_edit.Editable;
                                        }
                                    }
                                    trolley.Quantity = quantity;
                                    trolley.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                    trolley.OldIncl = selMaster.DEFAULT_INCL;
                                    trolley.OldExcl = selMaster.DEFAULT_EXCL;
                                    trolley.Incl01 = selMaster.DEFAULT_INCL;
                                    trolley.Excl01 = selMaster.DEFAULT_EXCL;

                                    EditItem(trolley, false);

                                }
                            }

                            if(!Objects.requireNonNull(message).isEmpty()) {
                                dlg.SuccessDialog(message);
                            }

                            RefreshMethod();
                        }

                        break;
                        // "xx" reloads the context and parameters through DB_INI without redrawing
                        // the screen.
                        case "xx":
                            DB_INI();
                            break;
                        case "x": curActivity.finish();
                            break;
                        // "x-1" closes this screen and passes the child's message up to the caller
                        // with Status "0".
                        case "x-1": {

                            Intent intent = new Intent();
                            intent.putExtra("Status", "0");
                            intent.putExtra("MSG", message);
                            setResult(Activity.RESULT_OK, intent);
                            curActivity.finish();
                        }

                        break;
                        // "1" reports the child's message as an error and leaves the screen open.
                        case "1": {
                            if(!Objects.requireNonNull(message).isEmpty()) {
                                dlg.ErrorDialog(message);
                            }
                        }

                        break;
                    }
                }

            }
        }
    });

    /**
     * Loads local parameters on an io thread and sets the input flags and new_doc from them before
     * the first draw. The parameter loader's own result array replaces the local one, so its key 0
     * decides success. On "0" the camera source is built and the trolley drawn. On any other code
     * the error is shown, and closing it finishes with Status "1" and an empty DEBMaster. An empty
     * code only shows the error.
     */
    private void SetupPage() {
        dlg.StatusView(true, "Please Wait...");

        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {

                dlg.publishStatus("Getting Parameters...");
                results = GENESIS.LoadLocalParameters(curActivity);

                // These fields are written on the io thread and read only after onNext moves back
                // to the main thread and calls RefreshMethod.
                ForceLineInput = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 900).equalsIgnoreCase("Y"));
                ForceValidateInputs = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 901).equalsIgnoreCase("Y"));

                if(curDocument != null){
                    if(curDocument.DocOrigin != null){
                        if(!curDocument.DocOrigin.isEmpty() && !curDocument.DocOrigin.equalsIgnoreCase("ANDROID")){
                            new_doc = false;
                        }
                    }
                }


            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    final String err_code = Utils.Number_Map_String(result, 0);
                    final String err_descr = Utils.Number_Map_String(result, 1);
                    if (!err_code.isEmpty()){
                        if(err_code.equalsIgnoreCase("0")){
                            createCameraSource();
                            RefreshMethod();
                        }else{
                            dlg.ErrorDialog(err_descr, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "1");
                                    intent.putExtra("DEBMASTER", new DEBMaster());
                                    curActivity.setResult(Activity.RESULT_OK, intent);
                                    curActivity.finish();
                                }

                                @Override
                                public void onError(Throwable error) { }
                            });
                        }
                    }else{
                        dlg.ErrorDialog(err_descr);
                    }

                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    /**
     * Searches stock for the scanned word on an io thread. Exceptions are rethrown so onError
     * reports them. One hit goes through the sale checks and opens the editor, several hits open
     * StockBrowser, and none shows a not-found message. A null result hides the list and asks for
     * a refresh.
     */
    private void ScanRecords(final String wh, final String Word) {
        dlg.StatusView(true, "Please Wait...");
        final long start_time = System.currentTimeMillis();
        Observable.fromCallable(() -> {
            List<STKMaster> result = new ArrayList<>();
            try {
                dlg.publishStatus("Searching '" + Word + "'...");
                HashMap<String, String> filters = new HashMap<>();
                // The search uses the session's company, branch and default warehouse with the
                // current price code and warehouse, and passes an empty filter map.
                result = STKDB.searchSTKMasters(new String[0], false, false, false, session.CO, session.BRANCH, PRICECODE, session.DEFWH, curWH.WH, filters, Word, new String[0],0, 0);
            } catch (Exception e) {
                e.fillInStackTrace();
                throw e;
            }
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKMaster>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(List<STKMaster> result) {
                dlg.StatusView(false, "");
                try {
                    if (result==null){
                        ShowRecords(false);
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog("Oops, that record could not be found.<br/><br/>Please refresh and try again.");
                        return;
                    }

                    int rowCount = result.size();

                    if (rowCount == 1){

                        final STKMaster master = result.get(0);
                        boolean passfail = true;

                        if (master.STATUS.equalsIgnoreCase("H")) {
                            dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                            passfail = false;
                        }

                        if (master.STATUS.equalsIgnoreCase("X")) {
                            dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                            passfail = false;
                        }

                        // Blocked only when the user group names an allowed sale group and the
                        // item's group differs, compared case-insensitively. For example, allowed
                        // "A" blocks an item in group "B", while an empty allowed group lets any
                        // item through.
                        if (!master.SaleGroup.equalsIgnoreCase(curUserGroup.AllowSaleGroup) && !curUserGroup.AllowSaleGroup.isEmpty()) {
                            dlg.ErrorDialog("Sales to this Sale Group is BLOCKED'+#13+'Allowed Sales Only to Group : " + curUserGroup.AllowSaleGroup + "!!");
                            passfail = false;
                        }

                        if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")) {
                            if (Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(master.STOCKCODE)) {
                                dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                passfail = false;
                            }
                        }

                        if (master.SCALEITEM.equalsIgnoreCase("Y") && master.SCALETYPE.equalsIgnoreCase("P")) {
                            dlg.ErrorDialog("The Item is Marked As a SCALE Item, Please SCAN its Barcode!!");
                            passfail = false;
                        }

                        if (master.SCALEITEM.equalsIgnoreCase("Y") && (master.SCALETYPE.equalsIgnoreCase("P") || master.SCALETYPE.equalsIgnoreCase("W"))) {
                            final Intent i = new Intent(curActivity, TrolleyScaleActivity.class);
                            i.putExtra("POSTILL", curPOSTill);
                            i.putExtra("USERGROUP", curUserGroup);
                            i.putExtra("USER", curUser);
                            i.putExtra("ACCOUNT", curDebtor);
                            i.putExtra("REP", curRep);
                            i.putExtra("WH", curWH);
                            i.putExtra("TXTP", curTxTp);
                            i.putExtra("UPDATEORDER", false);
                            i.putExtra("IMPORTCSV", false);
                            i.putExtra("BRANCH", curBranch);
                            i.putExtra("COMPANY", curCompany);
                            i.putExtra("STKMaster", master);
                            i.putExtra("SUPERVISOR", gHSupervisor);
                            i.putExtra("TILLUSER", TillUser);
                            launchActivity.launch(i);
                            passfail = false;

                        }

                        // On return types POSCSR and POSART the item must appear on a document
                        // detail of the return type, looked up by link code or, when that is
                        // empty, by stock code. If no detail is found, the sale is stopped.
                        if (curDocument.TXTP.equalsIgnoreCase("POSCSR") || curDocument.TXTP.equalsIgnoreCase("POSART")) {
                            DOCDetails doc_det;
                            // Blocks the main thread until the lookup finishes, so the result must not be posted back to it
                            doc_det = Observable.fromCallable(() -> {
                                dlg.publishStatus("Searching '" + Word + "'...");
                                return DOCDB.getDOCDetail(session.CO, session.BRANCH, gHReturnTxTp, "", (master.LINKCODE.isEmpty()) ? master.STOCKCODE : master.LINKCODE);
                            }).subscribeOn(Schedulers.io()).blockingLast();
                            if (doc_det == null) {
                                dlg.ErrorDialog("Stock [" + master.STOCKCODE + "/" + master.LINKCODE + "] Not Found On Document[/" + gHReturnTxTp + "]!!");
                                passfail = false;
                            }
                        }

                        if (passfail) {
                            double quantity = 0;
                            TrolleyItem trolley_item_edit = null;
                            if (master.SCALEITEM.equalsIgnoreCase("Y")) {

                            } else {
                                trolley_item_edit = sDB.getTrolleyItemEditable(master.STOCKCODE, master.LINKCODE, master.BARCODE, master.SplitCode, "");
                                if (trolley_item_edit != null) {
                                    if (trolley_item_edit.recID > 0) {
                                        quantity = trolley_item_edit.Quantity;
                                    }
                                }
                            }
                            // On the scan path the VAT indicator argument to GetTrolleyItem is the
                            // literal "I" rather than the document's indicator.
                            final TrolleyItem trolleyItem = Utils.GetTrolleyItem(myDB, master, Utils.Number_Map_String(GENESIS.CO_Param, 3), "I", curTxTp.TxTp, quantity);
                            if (trolley_item_edit != null) {
                                if (trolley_item_edit.recID > 0) {
                                    trolleyItem.Editable = trolley_item_edit.Editable;
                                }
                            }
                            trolleyItem.Quantity = quantity;
                            trolleyItem.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                            trolleyItem.OldIncl = master.DEFAULT_INCL;
                            trolleyItem.OldExcl = master.DEFAULT_EXCL;
                            trolleyItem.Incl01 = master.DEFAULT_INCL;
                            trolleyItem.Excl01 = master.DEFAULT_EXCL;
                            // As with picks from the browser, the editor opens pre-filled with any
                            // quantity already on a matching editable line.
                            EditItem(trolleyItem, false);

                        }

                    } else {
                        if (rowCount > 1){
                            StockBrowser(result, Word);
                        }else {
                            dlg.ErrorDialog("Sorry, Product[" + Word + "] Not Found!!");
                        }

                    }

                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    /**
     * Checks and saves one trolley line on an io thread. It revalues multi-contract lines and
     * pricing, rejects negative stock where the rules apply, and recalculates price and line
     * total. It sets the sales rep and saves the line, then reprocesses variant promotions and the
     * trolley's combo lines. On failure the error dialog reopens EditItem with the same item and
     * flag so the cashier can correct it.
     */
    private void ValidateTrolleyStock(final TrolleyItem temp_, final boolean EDITING){
        dlg.StatusView(true, "Please Wait...");

        final long start_time = System.currentTimeMillis();
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                if(temp_.StockType.equalsIgnoreCase("K")){
                    Utils.isNetworkConnected(curActivity);
                }

                // Multi-contract lines are revalued with the literal "I" before UpdatePricing
                // applies the document's VAT indicator.
                TILL_UTIL.Revalue_MultiContractLines(sDB, temp_, "I");
                TILL_UTIL.UpdatePricing(sDB, temp_, curDocument.VATIndicator);

                final boolean rv81 = (curDocument.TXTP.equalsIgnoreCase("POSCSR") || curDocument.TXTP.equalsIgnoreCase("POSART") || curDocument.TXTP.equalsIgnoreCase("DEBQOT") || curDocument.TXTP.equalsIgnoreCase("DEBSOR"));
                final boolean rv_grvqty = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 13).equalsIgnoreCase("N");
                final boolean rv_stkneg = temp_.NegativeQty.equalsIgnoreCase("N");

                final double on_hand = temp_.onHand;
                final double on_check = temp_.Quantity * temp_.Units;

                double remaining = on_hand - on_check;
                // Negative stock is refused only on types other than POSCSR, POSART, DEBQOT and
                // DEBSOR, when user till parameter 13 is "N" and the item's NegativeQty is "N".
                // For example, 5 on hand with quantity 3 of 2 units leaves 5 - 6 = -1, so it is
                // refused. The early return skips saving.
                if (!rv81 && rv_grvqty && rv_stkneg && remaining < 0) {
                    results.put(0, "E-0006");
                    results.put(1, "The Net Result of the Quantity is not Allowed to be Negative.");
                    return results;
                }
                TILL_UTIL.CalculatePrice(temp_);
                Utils.CalculateLineTotal_LITE(temp_);

                // Success is recorded before the rep is set and the line is saved. Any later
                // exception overwrites it with "E-0006".
                results.put(0, "0");
                results.put(1, "Done!!");

                temp_.SalesRep = curRep.RepCode;

                // A promotion limit between 0 and 999999 locks the line once the quantity reaches
                // it. For example, limit 2 with quantity 2 sets Editable to "N", which later edits
                // and picks carry over.
                if(temp_.PromoMaxQuantity > 0 && temp_.PromoMaxQuantity < 999999){
                    if(temp_.Quantity >= temp_.PromoMaxQuantity){
                        temp_.Editable = "N";
                    }
                }

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
                return results;
            }

            try {
                // Edits of an existing line go through updateTrolleyItem_Editable. New picks and
                // scans go through updateTrolleyItem with both flags true.
                if (EDITING) {
                    sDB.updateTrolleyItem_Editable(temp_);
                } else {
                    sDB.updateTrolleyItem(temp_, true, true);
                }

                // Variant promotions are added for variant lines unless the line is a DDEAL or has
                // its price changed manually ("Y").
                if (temp_.Variant.isEmpty() == false){
                    if (!temp_.PromotionCode.equalsIgnoreCase("DDEAL") && !temp_.PriceChange.equalsIgnoreCase("Y")){
                        TILL_UTIL.svp_Process_VariantPromo("PLUS", temp_, sDB, STKDB, curDocument.VATIndicator);
                    }

                }

                // Combo lines are reprocessed across the whole trolley after every save, since one
                // changed line can complete or break a combo.
                TILL_UTIL.Process_ComboLines(sDB, STKDB, curDocument.VATIndicator);

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    if (result != null) {
                        final String err_code = Utils.Number_Map_String(result, 0);
                        if (err_code.equalsIgnoreCase("0")) {
                            dlg.StatusView(false, "");
                            RefreshMethod();
                        }else{
                            dlg.ErrorDialog(Utils.Number_Map_String(result, 1) , new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    EditItem(temp_, EDITING);
                                }

                                @Override
                                public void onError(Throwable error) { }
                            });
                            dlg.StatusView(false, "");
                        }
                    }else{
                        dlg.ErrorDialog("Whoops, the till got no answer back. Please try again.");
                        dlg.StatusView(false, "");
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    /**
     * Removes one unit from a trolley line on an io thread. Editable is set to "Y" to unlock the
     * line, the price is reloaded and the line recalculated, and the line is updated in place or
     * deleted when nothing is left. It then revalues multi-contract lines, takes back variant
     * promotions and reprocesses combos. On success only key 0 is set, and onNext just redraws.
     */
    private void DeleteTrolley(final TrolleyItem item){
        dlg.StatusView(true, "Please Wait...");
        final long start_time = System.currentTimeMillis();
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                GENESIS.LoadStockPrice(curActivity, myDB, STKDB, item, curDebtor);

                item.Editable = "Y";
                // For example, 3 becomes 2 and the line is updated by id; 1 becomes 0 and the row
                // is deleted by recID.
                item.Quantity = item.Quantity - 1;

                TILL_UTIL.UpdatePricing(sDB, item, curDocument.VATIndicator);
                TILL_UTIL.CalculatePrice(item);
                Utils.CalculateLineTotal_LITE(item);

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
                return results;
            }
            try {
                if (item.Quantity > 0){
                    sDB.updateTrolleyItem_ID(item, true, true);
                }else{
                    sDB.deleteTrolley(item.recID);
                }

                // Unlike ValidateTrolleyStock, this revaluation passes the document's VAT
                // indicator.
                TILL_UTIL.Revalue_MultiContractLines(sDB, item, curDocument.VATIndicator);

                if (item.Variant.isEmpty() == false) {
                    if (!item.PromotionCode.equalsIgnoreCase("DDEAL") && !item.PriceChange.equalsIgnoreCase("Y")) {

                        TILL_UTIL.svp_Process_VariantPromo("MINUS", item, sDB, STKDB, curDocument.VATIndicator);
                    }
                }
                TILL_UTIL.Process_ComboLines(sDB, STKDB, curDocument.VATIndicator);

                results.put(0, "0");

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    if (result != null) {
                        final String err_code = Utils.Number_Map_String(result, 0);
                        if (err_code.equalsIgnoreCase("0")){
                            dlg.StatusView(false, "");
                            RefreshMethod();
                        }else{
                            dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
                            dlg.StatusView(false, "");
                        }
                    }else{
                        dlg.ErrorDialog("Whoops, the till got no answer back. Please try again.");
                        dlg.StatusView(false, "");
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    /**
     * Removes a combo line. With a null component the combo's trolley row is simply deleted. With
     * a component, every other component of the promotion is re-added as a normal priced line
     * first. The combo's detail rows are then reset and its row deleted, but only if every
     * component was found and saved. Any lookup or save failure leaves the combo in place and
     * reports all collected messages.
     */
    private void DeleteTrolleyCombo(final TrolleyItem comboMaster, final PROMO_COMBO_PRICE comboMaster_ID){
        dlg.StatusView(true, "Deleting Combo: <b>"+comboMaster.PromotionNo+"</b>...");
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            String err = "";
            try {
                if (comboMaster_ID != null) {

                    List<TrolleyItem> lst_return = new ArrayList<>();
                    List<PROMO_COMBO_PRICE> lst_combo_details = STKDB.getPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, comboMaster.PromotionNo);
                    List<STKMaster> LookUp = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();

                    for (PROMO_COMBO_PRICE itm: lst_combo_details){
                        // The component being deleted is matched on link code, stock code and
                        // variant code, ignoring case, and skipped. All other components are
                        // re-added.
                        if(itm.LINKCODE.equalsIgnoreCase(comboMaster_ID.LINKCODE) && itm.STOCKCODE.equalsIgnoreCase(comboMaster_ID.STOCKCODE) && itm.VARIANTCODE.equalsIgnoreCase(comboMaster_ID.VARIANTCODE)){
                        }else{

                            String stockCode = itm.STOCKCODE;
                            String linkCode = itm.LINKCODE;

                            // Components with no stock or link code are resolved through the
                            // variant sub-line stored against the combo's UUID. A variant that
                            // cannot be found adds a failure message.
                            if(stockCode.isEmpty() && linkCode.isEmpty()){
                                TrolleyItemSubs ivr = sDB.getTrolleyItemSub_UUID(comboMaster.UUID, itm.VARIANTCODE);
                                if(ivr != null){
                                    stockCode = ivr.STOCKCODE;
                                    linkCode = ivr.LINKCODE;
                                }else{
                                    sb.append("Failed To Find Variant Item: ").append("<b>").append(itm.VARIANTCODE).append(" On ").append(itm.COMBONO).append(" ").append("</b>").append("<br>");
                                }
                            }

                            STKMaster st_det = STKDB.getSTKMaster(session.CO, session.BRANCH, stockCode, linkCode);
                            if(st_det != null){
                                TrolleyItem trolley_item_edit = null;
                                double quantity = 0;
                                if (st_det.SCALEITEM.equalsIgnoreCase("Y")) {

                                } else {
                                    trolley_item_edit = sDB.getTrolleyItemEditable(st_det.STOCKCODE, st_det.LINKCODE, st_det.BARCODE, 0, "");
                                    if (trolley_item_edit != null) {
                                        if (trolley_item_edit.recID > 0) {
                                            quantity = trolley_item_edit.Quantity;
                                        }
                                    }
                                }

                                if (st_det.SCALEITEM.equalsIgnoreCase("Y")) {

                                } else {
                                    trolley_item_edit = sDB.getTrolleyItemEditable(st_det.STOCKCODE, st_det.LINKCODE, st_det.BARCODE, 0, "");
                                    if (trolley_item_edit != null) {
                                        if (trolley_item_edit.recID > 0) {
                                            quantity = trolley_item_edit.Quantity;
                                        }
                                    }
                                }
                                // Each re-added component keeps what is already in the trolley.
                                // For example, 1 already held plus a component quantity of 2 gives
                                // a line of 3.
                                quantity = quantity + itm.QUANTITY;
                                final TrolleyItem t_temp = Utils.GetTrolleyItem(myDB, st_det, Utils.Number_Map_String(GENESIS.CO_Param, 3), curDocument.VATIndicator, curTxTp.TxTp, quantity);
                                if (trolley_item_edit != null) {
                                    if (trolley_item_edit.recID > 0) {
                                        t_temp.Editable = trolley_item_edit.Editable;
                                    }
                                }
                                t_temp.Quantity = quantity;
                                t_temp.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                t_temp.OldIncl = st_det.DEFAULT_INCL;
                                t_temp.OldExcl = st_det.DEFAULT_EXCL;
                                t_temp.Incl01 = st_det.DEFAULT_INCL;
                                t_temp.Excl01 = st_det.DEFAULT_EXCL;

                                GENESIS.LoadStockPrice(curActivity, myDB, STKDB, t_temp, curDebtor);

                                // The deal price is chosen from both the line quantity and the
                                // total after this change. For example, 4 counted by
                                // svp_Sum_Item_Quantity plus a line of 3 gives 7.
                                final double tA = sDB.svp_Sum_Item_Quantity(t_temp);
                                final double tB = t_temp.Quantity;
                                final double QtyAfterTrans = tA + tB;

                                final PriceGrid spg2 = Utils.spg_PickLowestPrice(t_temp.Quantity, QtyAfterTrans);

                                if (spg2 != null) {
                                    t_temp.Incl = spg2.PriceIncl;
                                    t_temp.Excl = spg2.PriceExcl;

                                    // Exclusive documents ("E") price the line exclusive of VAT.
                                    // Any other indicator prices it inclusive.
                                    if (curDocument.VATIndicator.equalsIgnoreCase("E")) {
                                        t_temp.Price = t_temp.Excl;
                                    } else {
                                        t_temp.Price = t_temp.Incl;
                                    }

                                    t_temp.DEBDeal = spg2.DebDeal;
                                    t_temp.PromotionNo = spg2.PromoNo;
                                    t_temp.PromotionCode = spg2.Code;

                                    t_temp.FreeStockCode = spg2.FreeStCode;
                                    t_temp.FreeLinkCode = spg2.FreeLCode;
                                    t_temp.FreeDescription01 = spg2.FreeDescr;
                                    t_temp.FreePerQty = spg2.FreePer;
                                    t_temp.FreeQuantity = spg2.FreeQty;
                                    t_temp.Promotion = "N";

                                    // The promotion code sets the promotion type. An exact DDEAL
                                    // gives D, an exact PROMO gives P, and the prefixes CONT,
                                    // SELL, CSTP, DEP and ITM, compared ignoring case, give C, S,
                                    // T, E and I. For example, "DEP10" gives E. A code matching
                                    // none of them leaves Promotion at "N".
                                    if (t_temp.PromotionCode.equalsIgnoreCase("DDEAL")) {
                                        t_temp.PromotionType = "D";
                                        t_temp.Promotion = "Y";
                                        // Only the first deal user met is kept. Later DDEAL
                                        // components do not replace it.
                                        if (gDSupervisor2.isEmpty()) {
                                            gDSupervisor2 = spg2.DealUser;
                                        }
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "CONT", 0, 4)) {
                                        t_temp.PromotionType = "C";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.equalsIgnoreCase("PROMO")) {
                                        t_temp.PromotionType = "P";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "SELL", 0, 4)) {
                                        t_temp.PromotionType = "S";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "CSTP", 0, 4)) {
                                        t_temp.PromotionType = "T";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "DEP", 0, 3)) {
                                        t_temp.PromotionType = "E";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "ITM", 0, 3)) {
                                        t_temp.PromotionType = "I";
                                        t_temp.Promotion = "Y";
                                    }

                                }else{
                                    // With no matching price grid the component is priced at zero
                                    // before the totals are worked out.
                                    t_temp.Incl = 0;
                                    t_temp.Excl = 0;
                                    t_temp.Price = 0;
                                }

                                TILL_UTIL.CalculatePrice(t_temp);
                                TILL_UTIL.CalculateLineTotal(t_temp);

                                lst_return.add(t_temp);

                            }else{
                                sb.append("Failed To Find Stock Item: ").append("<b>").append(itm.DESCRIPTION).append(" ").append("</b>").append("<br>");
                            }

                        }

                    }

                    SparseArray<String> resus;
                    // Each re-added line is saved. Any save that does not return "0" appends its
                    // message, which later blocks deleting the combo.
                    for (TrolleyItem itm: lst_return){
                        resus = sDB.updateTrolleyItem(itm, true, true);
                        if (!Utils.Number_Map_String(resus, 0).equalsIgnoreCase("0")) {
                            sb.append("ERR| ").append(Utils.Number_Map_String(resus, 1)).append("<br>");
                        }
                    }

                    err = sb.toString();
                    if(err.isEmpty()){

                        // The combo's detail rows are cleared back to a grid quantity of 0 and an
                        // empty status before the combo row goes.
                        for (PROMO_COMBO_PRICE itm: lst_combo_details){
                            itm.GRIDQTY = 0;
                            itm.STATUS = "";
                            STKDB.updatePROMO_COMBO_PRICE(itm);
                        }
                        // deleteTrolley reports the number of rows removed. Zero means the combo
                        // row was not found and counts as a failure.
                        if (sDB.deleteTrolley(comboMaster.recID) > 0){
                            results.put(0, "0");
                            results.put(1, "Done!!");
                        }else{
                            results.put(0, "E-0003");
                            results.put(1, "Failed To Delete Combo!!");
                        }

                    }else{
                        results.put(0, "E-0003");
                        results.put(1, err);
                    }

                }else{
                    if (sDB.deleteTrolley(comboMaster.recID) > 0){
                        results.put(0, "0");
                        results.put(1, "Done!!");
                    }else{
                        results.put(0, "E-0003");
                        results.put(1, "Failed To Delete Combo!!");
                    }
                }

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    final String err_code = Utils.Number_Map_String(result, 0);
                    final String err_descr = Utils.Number_Map_String(result, 1);
                    if (!err_code.isEmpty()){
                        if(err_code.equalsIgnoreCase("0")){
                            // After a successful delete, variant promotions tied to the combo line
                            // are taken back on the main thread, unless it was a DDEAL or a manual
                            // price change. Combos are then reprocessed and the trolley redrawn.
                            if (!comboMaster.Variant.isEmpty() && !comboMaster.PromotionCode.equalsIgnoreCase("DDEAL") && !comboMaster.PriceChange.equalsIgnoreCase("Y")){
                                TILL_UTIL.svp_Process_VariantPromo("MINUS", comboMaster, sDB, STKDB, curDocument.VATIndicator);
                            }
                            TILL_UTIL.Process_ComboLines(sDB, STKDB, curDocument.VATIndicator);
                            RefreshMethod();
                        }else{
                            dlg.ErrorDialog(err_descr);
                        }
                    }else{
                        dlg.ErrorDialog(err_descr);
                    }

                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    private void CalculatePoints(){
    }
}
