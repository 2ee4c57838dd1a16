package za.co.melsania.standalonetill.views.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.adapter.spSTKBrandsAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory0Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKDEPTAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.LocalIMGDB;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GridStockAdapter;
import za.co.melsania.genesissystems.widgets.adapter.SpSysWHAdapter;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.BitmapDesc;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKKitSales;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysPrintTemplate;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.spCRDMasterAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory1Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory2Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKSUBDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spVATadapter;
import za.co.melsania.genesissystems.widgets.camera.Camera2Activity;
import za.co.melsania.standalonetill.views.StockViewActivity;
import za.co.melsania.standalonetill.views.selects.SelectSTKQuickScanActivity;
import za.co.melsania.standalonetill.views.stk.KitItemsActivity;
import za.co.melsania.standalonetill.views.stk.NewStockActivity;
import za.co.melsania.standalonetill.views.stk.SplitCodesActivity;

/*
 * Stock list screen: binds the views, fills the warehouse, department,
 * category and brand spinners, and handles the result returned by the
 * scanner or image picker activity.
 */
public class StockListFragment extends CoreFragment {

    /**
     * Shared helper. Its SaveSTKDoc writes the on-hand adjustment document that EditStock and
     * NewStock build when an opening quantity above zero is entered.
     */
    final DocumentUtil documentUtil = new DocumentUtil();
    /**
     * query is the keyword RefreshMethod searches with. The scanner, the search box and the
     * keyboard dialog all write it, and RefreshMethod may cut it down to a code taken from a
     * longer scan. WH and PRICECODE are recalculated on each refresh and export, then reused by
     * UpdateStock, the label printer and the export jobs. The DEF_ fields hold the codes behind
     * the current spinner selections, where an empty string means All. DEF_WH, DEF_DEPT, DEF_CAT0
     * and PRICECODE stay null until the first refresh or export assigns them.
     */
    String query = "", WH = "", DEF_BRAND = "", DEF_WH, DEF_DEPT, DEF_CAT0, PRICECODE;
    private Spinner spDEPT, spCat0, spWH , spBrand;
    private LinearLayout vwPager;
    private TextInputEditText edtWords;
    private TextView lblNotes;
    private View EmptyView;
    private TextView MessageEmpty;
    TextView txtFooter;
    private GridView listDoc;
    /**
     * Used only by the long press on a stock's options title, which uploads that stock and its
     * related rows. Global barcode lookups in CheckGlobal go through the separate conSTK instance.
     */
    private final ServerSTKConnection serverSTKConnection = new ServerSTKConnection();
    /**
     * Page most recently passed to RefreshMethod. It is written before the searching check, so a
     * dropped refresh still moves it. Dialog callbacks pass it back to RefreshMethod to redraw the
     * page the user was on, and the delete action steps it back by one when the last row of a page
     * is removed.
     */
    int last_page = 1;
    /**
     * Holds 25, the same page size RefreshMethod passes to searchSTKMasters as a literal.
     */
    final int page_max = 25;
    /**
     * PHOTO_WIDTH and PHOTO_HEIGHT are the target size for sampled decoding of returned images, so
     * a large photo is decoded at a reduced sample size rather than at full resolution.
     * COMPRESS_QUALITY is handed to Bitmap.compress in the resize step of the result handler.
     */
    final int COMPRESS_QUALITY = 90, PHOTO_WIDTH = 1920, PHOTO_HEIGHT = 1080;
    /**
     * True from the moment RefreshMethod subscribes until its onNext or onError runs. While it is
     * set, further refresh calls return at once, so spinner events fired during a load are dropped
     * rather than queued.
     */
    boolean searching = false;
    final ServerSTKConnection conSTK = new ServerSTKConnection();
    /**
     * Rebuilt with a fresh item list on every successful refresh. The grid click handler reads
     * items from it by position, and the delete action reads its count.
     */
    GridStockAdapter objAdapter;
    /**
     * Template for the profile's template company and branch, read once when the controls load.
     * When it is null the menu hides the template text and the maximum-stock checks are skipped; a
     * MaxStock of zero skips them too.
     */
    TemplateStore mTEMPLATE;
    /**
     * Stock chosen for an image upload. DocOptions clears it on open and the Upload Image button
     * sets it before TakePic. ManipulateImage saves only when it is non-null, because the picked
     * image arrives later through launchActivity with no stock attached.
     */
    STKMaster SELECTED_STK;
    /**
     * The one dialog shared by PromptBarcode, EditStock and NewStock. UpdateStock dismisses
     * whichever of them is showing once a save succeeds, and EditStock checks isShowing afterwards
     * to tell success from failure.
     */
    GenesisDialog dialog_new;
    /**
     * Image store. A full import clears its stock images before fetching records, and CloseAllDB
     * closes it.
     */
    sysimgDB imgDB;
    /**
     * Scanner helper created in onCreateView, driven by OpenScanner and released in onDestroy.
     */
    ThirdPartyUtil thirdPartyUtil;

    /**
     * Binds the empty-result panel and its message. It must run before the first ShowRecords call,
     * which writes to MessageEmpty and toggles EmptyView.
     */
    void loadEmpty_Controls(View v) {
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the search screen, wires its listeners and fills the four filter spinners. It reads
     * myDB, STKDB and session, so onCreateView opens those first. Any exception during setup is
     * shown as a toast naming the action "open this screen", and the fragment stays open.
     */
    void loadMain_Controls(View v) {
        try {
            // Connect UI events to methods
            ((ImageButton) v.findViewById(R.id.btnMenu)).setOnClickListener(v1 -> PageOptions());
            ((Button) v.findViewById(za.co.melsania.standalonetill.R.id.btnReset)).setOnClickListener(v12 -> ResetSearch());
            lblNotes = v.findViewById(R.id.lblNotes);
            spBrand =  v.findViewById(za.co.melsania.standalonetill.R.id.spBrand);
            spCat0 = v.findViewById(za.co.melsania.standalonetill.R.id.spCat0);
            spWH = v.findViewById(za.co.melsania.standalonetill.R.id.spWH);
            spDEPT = v.findViewById(za.co.melsania.standalonetill.R.id.spDEPT);
            edtWords = v.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            listDoc = v.findViewById(R.id.lstEvents);
            FloatingActionButton btnScan = v.findViewById(za.co.melsania.standalonetill.R.id.btnScanner);
            btnScan.setOnClickListener(v13 -> OpenScanner());
            vwPager = v.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = v.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);
            // A null template is allowed here. PageOptions, NewStock and both new-stock buttons
            // test for it before reading MaxStock.
            this.mTEMPLATE = this.myDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);

            //This will be used to accept the result when the scanner barcode is used
            curActivity.setOnScanListener((text, format) -> {
                // A scanned code goes straight into query without touching the search box. It
                // always restarts at page 1 with ignore_new false, so an unknown numeric code can
                // lead to the global lookup in CheckGlobal.
                query = text;
                RefreshMethod(1, false);
            });

            // Reacts only to key-down of Enter, numpad Enter or Search, and returns true so the
            // key is consumed. The matching key-up and every other key return false and reach the
            // text box normally.
            this.edtWords.setOnKeyListener((v14, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            // requireNonNull turns a null Editable into an exception instead of a
                            // search for the text "null". Trimming means a keyword of only spaces
                            // searches with an empty query.
                            query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                            RefreshMethod(1, false);
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            });
            edtWords.setText(query);
            // Tapping the box opens the app's full on-screen keyboard. A callback with status "0"
            // carries the typed text at key 2, which replaces both the box and query and starts a
            // page 1 search. Any other status shows the message at key 1, and a thrown error is
            // shown through UserMessage.friendly.
            edtWords.setOnClickListener(v1 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> mData) {

                            String status = Utils.Number_Map_String(mData, 0);
                            String message = Utils.Number_Map_String(mData, 1);
                            String value = Utils.Number_Map_String(mData, 2);

                            if(status.equalsIgnoreCase("0")){
                                edtWords.setText(value);
                                query = value;
                                RefreshMethod(1, false);
                                edtWords.requestFocus();
                            }else {
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable mError) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(mError));
                        }
                    });
                }catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // Each spinner listener re-reads the box and refreshes from page 1. It passes
            // ignore_new true when the box is empty, so a filter change never triggers the global
            // lookup. Android also calls onItemSelected once after an adapter is set and laid out,
            // so the four spinners together start the initial load; the searching flag drops the
            // calls that arrive while that first load is still running.
            spBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1,query.isEmpty());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spDEPT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {

                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1,query.isEmpty());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spCat0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1,query.isEmpty());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spWH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {

                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1,query.isEmpty());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Warehouse choices depend on system setting 948 and the user group. When the setting
            // is not Y, every branch warehouse is listed under an All entry. When it is Y, an ADM
            // user still gets the full list, but any other user gets a single entry for
            // session.DEFWH, so that user's searches are pinned to one warehouse.
            List<SYSWH> mWH = new ArrayList<>();

            if(!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")){
                mWH = this.myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                mWH.add(0, new SYSWH("", "All"));
            }else{
                if(!session.USERGROUP.equalsIgnoreCase("ADM")){
                    mWH.add(0, new SYSWH(session.DEFWH, "My Warehouse(" + session.DEFWH + ")"));
                }else{
                    mWH = this.myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                    mWH.add(0, new SYSWH("", "All"));
                }
            }

            // Each lookup list gets an All entry with an empty code at position 0. RefreshMethod
            // treats an empty code as no filter, so selecting All removes that criterion, and
            // ResetSearch returns to it with setSelection(0).
            List<STKDEPT> mDEPT = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO, "", 0, 0);
            mDEPT.add(0, new STKDEPT(GENESIS.CurrentProfile.CO, "", "All"));

            List<STKCategory0> mCat0 = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO, "", 0, 0);
            mCat0.add(0, new STKCategory0(GENESIS.CurrentProfile.CO, "", "All"));

            List<STKBrand> mBrand = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "", 0, 0);
            mBrand.add(0, new STKBrand(GENESIS.CurrentProfile.CO, "", "All"));

            // Setting each adapter selects position 0 and, after layout, fires that spinner's
            // listener, which is what loads the first page.
            spSTKDEPTAdapter dp_adapter = new spSTKDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle,
                    mDEPT);
            spDEPT.setAdapter(dp_adapter);

            spSTKCategory0Adapter cat0 = new spSTKCategory0Adapter(curActivity, R.layout.combo_item, R.id.txtTitle,
                    mCat0);
            spCat0.setAdapter(cat0);

            spSTKBrandsAdapter adapter = new spSTKBrandsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle,
                    mBrand);
            spBrand.setAdapter(adapter);

            SpSysWHAdapter mAdapter = new SpSysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, mWH);
            spWH.setAdapter(mAdapter);

            // For a non-ADM user with setting 948 on, the warehouse spinner is disabled because
            // its only entry is the user's own warehouse. With the setting off it stays enabled
            // for everyone.
            if(!session.USERGROUP.equalsIgnoreCase("ADM")){
                spWH.setEnabled(!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y"));
            }

            // The note follows the same warehouse rule: a restricted user is told that only stock
            // in session.DEFWH is shown, and everyone else that all stock is shown.
            String note = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y") && !session.USERGROUP.equalsIgnoreCase("ADM")
                    ? "<b>NOTE:</b> You can view <b>Only</b> Stocks on warehouse <b>" + session.DEFWH + "</b> (should have transaction records)."
                    : "<b>NOTE:</b> You can view All Stocks."
                    ;

            lblNotes.setText(Utils.fromHtml(note));

            edtWords.requestFocus();
        } catch (Exception ex) {
            // fillInStackTrace records the throw site on the exception; the user sees the friendly
            // message in a long toast.
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex,"open this screen"), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * One launcher for every child screen, camera and picker started here. Its callback first
     * redraws the list, then reads the returned extras in priority order: raw image bytes, then an
     * image file, then a status code. The status code decides between closing the host, showing a
     * message, adding a quick-menu button, or decoding a camera or gallery result.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            // Redrawing last_page with ignore_new true runs on every return, cancel included, so
            // edits made in the child screen show up without starting the global barcode lookup.
            RefreshMethod(last_page, true);

            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Bundle extras = data.getExtras();

                    // Defaults for a result with no extras. An empty byte array and a null file
                    // send the result on to the status switch below.
                    byte[] FILE_IMAGE = new byte[0];
                    File filename = null;
                    String status = "", message = "";

                    if (extras != null) {
                        // Both Message and MSG keys are accepted; when both are present MSG wins
                        // because it is read second.
                        status = extras.containsKey("Status") ? extras.getString("Status") : "";
                        message = extras.containsKey("Message") ? extras.getString("Message") : "";
                        message = extras.containsKey("MSG") ? extras.getString("MSG") : message;
                        // IMAGE carries encoded image bytes and FILE_IMAGE carries a File. Either
                        // one skips the status switch entirely.
                        FILE_IMAGE = extras.containsKey("IMAGE") ? extras.getByteArray("IMAGE") : FILE_IMAGE;
                        filename = extras.containsKey("FILE_IMAGE") ? (File) extras.get("FILE_IMAGE") : filename;
                    }

                    // Image bytes take priority over a file. Only when neither is present is the
                    // status code examined.
                    if(FILE_IMAGE != null && FILE_IMAGE.length > 0){
                        Log.e("FILE_BYTE", FILE_IMAGE.length + " SIZE");

                        // The bytes are decoded sampled toward 1920 by 1080 to bound memory before
                        // any further handling.
                        Bitmap myBitmap = LocalIMGDB.decodeSampledBitmapFromByteArray(FILE_IMAGE, PHOTO_WIDTH, PHOTO_HEIGHT);

                        //Resize the image when system setting 51 is enabled
                        Bitmap bitmap = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 51).equalsIgnoreCase("Y")
                                ? Utils.resizeImage(myBitmap, 1920, 1080)
                                : myBitmap;

                        // With setting 51 on, the resized bitmap is encoded to PNG in memory and
                        // decoded back, so the bitmap handed to the image dialog is the one that
                        // went through that encoding. With the setting off, the sampled bitmap is
                        // used as decoded.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 51).equalsIgnoreCase("Y")) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, bos);
                            InputStream in = new ByteArrayInputStream(bos.toByteArray());
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        // TITLE, when present, prefills the description box of the image dialog;
                        // otherwise the box starts empty.
                        String image_type = extras.containsKey("TITLE")
                                ? extras.getString("TITLE") : "";

                        ManipulateImage(bitmap, image_type);
                    } else if (filename != null) {
                        Log.e("FILE_PATH", filename.getAbsolutePath());
                        // Same sampled decode as the byte path, but read from the file's absolute
                        // path.
                        Bitmap myBitmap = LocalIMGDB.decodeSampledBitmapFromFile(filename.getAbsolutePath(),
                                PHOTO_WIDTH, PHOTO_HEIGHT);
                        String image_type = "";

                        // filename is only ever assigned from extras, so extras is non-null in
                        // this branch. A failure while reading TITLE is rethrown unchecked and
                        // leaves this callback.
                        try {
                            image_type = extras.containsKey("TITLE") ? extras.getString("TITLE") : "";
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        ManipulateImage(myBitmap, image_type);
                    } else {
                        // Status XX closes the host activity, 0 shows a success message and may
                        // add a quick-menu button, and 1 shows an error. Anything else, an empty
                        // status included, falls to the image handling in default. requireNonNull
                        // throws if Status was present but held null.
                        switch (Objects.requireNonNull(status).trim()) {
                        case "XX":
                            // XX is passed on to the host activity's own caller with an empty
                            // message before the host finishes, so a chain of screens can close
                            // together.
                            Intent result_back = new Intent();
                            result_back.putExtra("Status", "XX");
                            result_back.putExtra("Message", "");
                            curActivity.setResult(Activity.RESULT_OK, result_back);
                            curActivity.finish();
                            break;
                        case "0":
                            // An empty message shows nothing; a non-empty one is shown before any
                            // quick-menu work.
                            if (!Objects.requireNonNull(message).isEmpty())
                                curActivity.dlg.SuccessDialog(message);

                            // A button is added only when both STKQUICKSCAN and STKMASTER come
                            // back, as the menu picker opened from Add To Menu returns them; a
                            // null object in either extra skips the addition.
                            if(extras.containsKey("STKQUICKSCAN") && extras.containsKey("STKMASTER")){
                                STKQuickScan obj = (STKQuickScan) extras.get("STKQUICKSCAN");
                                STKMaster mstk = (STKMaster) extras.get("STKMASTER");

                                if(obj != null && mstk != null){
                                    // Builds the new quick-menu entry from the chosen stock and
                                    // the chosen menu. BUTTONSEQ is one past the menu's current
                                    // last sequence for the profile's company and branch, so the
                                    // button lands at the end: a menu whose last button is 7 gets
                                    // the new one at 8.
                                    STKQuickScan mScan = new STKQuickScan();
                                    mScan.CO = mstk.CO;
                                    mScan.BRANCH = mstk.BRANCH;
                                    mScan.BUTTONSEQ = STKDB.LAST_STKQuickScanSubMenu_SEQ(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, obj.MENUCODE);

                                    mScan.BUTTONSEQ++;
                                    mScan.QUANTITY = 1;
                                    mScan.STOCKCODE = mstk.STOCKCODE;
                                    mScan.LINKCODE = mstk.LINKCODE;
                                    mScan.MENUCODE = obj.MENUCODE;
                                    mScan.ShortName = mstk.DESCRIPTION1;
                                    mScan.DESCRIPTION1 = mstk.DESCRIPTION1;
                                    // The entry is created with quantity 1 and item type S, and
                                    // its short name and description both come from the stock's
                                    // first description.
                                    mScan.ITEMTYPE = "S";

                                    // Only a successful save writes the STKQCKMENUSUB trigger and
                                    // shows success. Both the success dialog and the failure
                                    // dialog redraw the list, whether they close normally or with
                                    // an error.
                                    boolean is_success = STKDB.updateSTKQuickScanSubMenu(mScan, false);
                                    if(is_success){
                                        myDB.createAppTrigger(mScan.CO, mScan.BRANCH, "STKQCKMENUSUB", "UPDATE", "", "",
                                                mScan.STOCKCODE, mScan.LINKCODE, mScan.MENUCODE, "", "");

                                        curActivity.dlg.SuccessDialog("Stock[" + mstk.DESCRIPTION1 + "] added to <strong>Quick Menu["
                                                + obj.ShortName + "]</strong>!", new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(last_page, true);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                RefreshMethod(last_page, true);
                                            }
                                        });
                                    }else{
                                        curActivity.dlg.ErrorDialog("Whoops, Failed To Save Quick Menu!", new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(last_page, true);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                RefreshMethod(last_page, true);
                                            }
                                        });
                                    }
                                }
                            }
                            break;
                        // Status 1 reports an error from the child screen; an empty message shows
                        // nothing.
                        case "1":
                            if (!Objects.requireNonNull(message).isEmpty())
                                curActivity.dlg.ErrorDialog(message);
                            break;
                        // Covers the system camera and the gallery picker. The system camera
                        // returns a small bitmap under the data extra when no output file is
                        // requested; the picker returns a content Uri. The outer catch shows any
                        // decode failure and returns.
                        default:
                            Bitmap bitmap;
                            try {
                                if (data.getExtras() != null) {
                                    // When the intent has extras but no data bitmap, the switch
                                    // ends here without reading the Uri, so the Uri branch below
                                    // applies only to results that carry no extras at all.
                                    bitmap = (Bitmap) data.getExtras().get("data");
                                    if (bitmap == null)
                                        break;

                                    String image_type = extras != null && extras.containsKey("TITLE")
                                            ? extras.getString("TITLE") : "";
                                    ManipulateImage(bitmap, image_type);
                                } else if (Objects.requireNonNull(data).getData() != null) {
                                        // Read only the image bounds first.
                                        BitmapFactory.Options o1 = new BitmapFactory.Options();
                                        o1.inJustDecodeBounds = true;

                                        // The first stream is read only to fill o1.outWidth and
                                        // o1.outHeight, and try-with-resources closes it.
                                        // decodeStream returns no bitmap while inJustDecodeBounds
                                        // is set.
                                        try (InputStream input = curActivity.getContentResolver().openInputStream(data.getData())) {
                                            BitmapFactory.decodeStream(input, null, o1);
                                        }

                                        // Decode with inSampleSize
                                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                                        // calculateInSampleSize compares the real image size with
                                        // 1920 by 1080 and picks the sample size, so a large photo
                                        // is decoded at a reduced size rather than at full
                                        // resolution.
                                        o2.inSampleSize = LocalIMGDB.calculateInSampleSize(o1.outWidth, o1.outHeight, PHOTO_WIDTH,
                                                PHOTO_HEIGHT);

                                        // Decode the uri into an input stream.
                                        InputStream input = curActivity.getContentResolver().openInputStream(data.getData());

                                        try {
                                            // A second stream is needed because the bounds pass
                                            // consumed the first. decodeStream returns null for
                                            // unreadable data, and in that case nothing is shown.
                                            Bitmap finalBitmap = BitmapFactory.decodeStream(input, null, o2);

                                            if (finalBitmap != null) {
                                                String image_type = extras != null && extras.containsKey("TITLE")
                                                        ? extras.getString("TITLE") : "";
                                                ManipulateImage(finalBitmap, image_type);
                                            }
                                        } catch (Throwable decodeError) {
                                            // On a decode failure the stream is closed, any close
                                            // failure is attached as suppressed, and the original
                                            // error is rethrown, matching what a
                                            // try-with-resources block would do. The success path
                                            // closes the stream just below.
                                            if (input != null) {
                                                try {
                                                    input.close();
                                                } catch (Throwable closeError) {
                                                    decodeError.addSuppressed(closeError);
                                                }
                                            }
                                            throw decodeError;
                                        }
                                        if (input != null) {
                                                input.close();
                                        }
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                // Errors from either decode path are shown here, and the callback
                                // returns.
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                return;
                            }
                            break;
                    }
                    }
                }
            }
        }
    });


    /**
     * Starts a camera barcode scan through thirdPartyUtil on the UI thread. Scanning is stopped
     * before starting, so a scan left running is not doubled, and stopped again in the callback,
     * so the scanner closes after one result. A non-empty code replaces query and searches page 1
     * with ignore_new false; a null result or an empty code changes nothing.
     */
    void OpenScanner() {
        curActivity.runOnUiThread(() -> {
            try {
                thirdPartyUtil.stopScanning();
                thirdPartyUtil.scanCode(result -> curActivity.runOnUiThread(() -> {
                    thirdPartyUtil.stopScanning();
                    if (result != null) {
                        if (result.code() != null && !result.code().isEmpty()) {
                            query = result.code();
                            RefreshMethod(1, false);
                        }
                    }
                }));
            } catch (Throwable e) {
                // Throwable is caught, so errors from the scanner helper also reach the error
                // dialog instead of leaving the UI-thread task.
                e.fillInStackTrace();
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });
    }

    /**
     * Builds the text of the empty-result panel from the active criteria, then shows either the
     * grid or that panel. With DEF_WH 02 and WH 01 both set, the warehouse line reads
     * Warehouse(s): 02/01; when they match, or only one is set, a single Warehouse line is
     * written. RefreshMethod copies DEF_WH into WH whenever a warehouse is chosen, so the two
     * usually match. The method dereferences DEF_WH, PRICECODE and the other filters, so it must
     * run after RefreshMethod has set them.
     */
    private void ShowRecords(boolean show){
        StringBuilder sb = new StringBuilder("<b>No Stock Found</b>");
        if(!query.isEmpty()) {
            sb.append("keyword: <b>").append(query).append("</b><br>");
        }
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
        // PRICECODE is non-empty after every refresh, because RefreshMethod falls back to 01, so
        // the Pricecode line always appears.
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

        // show true displays the grid and hides the panel, and false does the reverse. The message
        // text is rebuilt in both cases.
        if(show){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the footer and page buttons from STKDB.PAGE_NUM and STKDB.TOTAL_PAGES, which the last
     * searchSTKMasters call left behind. The buttons are << to page 1, the page before the current
     * one, the current page in the accent style, the page after, and >> to the last page. Page 3
     * of 5 gives << 2 3 4 >>, page 1 of 5 gives 1 2 >>, and page 5 of 5 gives << 4 5. A single
     * page shows only the 1/1 footer.
     */
    private void ShowPagination(int page, List<STKMaster> data){
        // A TOTAL_PAGES of zero is handled in the else branch, where data.size() gives the footer
        // count and no buttons are drawn.
        if(STKDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));

            // Old buttons are removed first because the pager is rebuilt from scratch on every
            // refresh.
            vwPager.removeAllViews();

            // page buttons after the current one run up to (but excluding) page + 2
            int endT = page + 2;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 5, 5, 5);

            // A page beyond TOTAL_PAGES draws no buttons, only the footer; for example page 4
            // after the total drops to 3.
            if (STKDB.TOTAL_PAGES > 0 && (STKDB.TOTAL_PAGES != 1 && page <= STKDB.TOTAL_PAGES)) {
                boolean first = true;
                // Only pages after the first get a back section: << and then a single button for
                // page - 1, because the loop runs from page - 1 up to but not including page.
                if (page > 1) {
                    int p = page - 1;

                    Button btnPage = new Button(curActivity);
                    btnPage.setLayoutParams(lp);
                    // Each button stores its page number in its tag, and the shared click handler
                    // reads it back, so the lambdas capture no loop variable.
                    btnPage.setTag(1);
                    btnPage.setText("<<");
                    btnPage.setHint("First Page");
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
                int num_style = za.co.melsania.standalonetill.R.style.buttonAccent;
                // The current page's button gets the accent style and no listener, which marks it
                // and makes tapping it do nothing. All three branches build the same button.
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

                // At most one forward button is drawn. The loop runs from page + 1 to endT - 1,
                // which is page + 1, and it is skipped when that page passes TOTAL_PAGES.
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

                // >> is tagged with TOTAL_PAGES and added whenever the current page is not the
                // last.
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
            // For an unpaged result the record count is shown and any old buttons are removed.
            txtFooter.setText(Utils.fromHtml("Records <b>" + data.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Clears the keyword and every filter and searches page 1 with ignore_new false.
     * setSelection(0) may also fire each spinner's listener; those refreshes and this one overlap,
     * and the searching flag keeps only the one that starts first. Exceptions are swallowed.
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
     * Opens the list menu. New Stock (barcode lookup) and New Local Stock (typed entry) are hidden
     * unless user stock access entry 37 is Y; Import, CSV export and server export are always
     * offered. The template summary shows the template's name and code, plus MaxStock and the
     * current stock count when a limit is set.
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
            // The stock count is taken once, when the menu opens, and both new-stock buttons reuse
            // it, so it reflects the count at that moment.
            int FILTER = STKDB.Total_STKMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "",
                    new String[0]);
            if(mTEMPLATE != null) {
                sb.append(mTEMPLATE.Name).append("</b><br/>Template Code : <b>");
                sb.append(mTEMPLATE.Code).append("</b><br/>");
                // A MaxStock of zero hides the limit lines; the name and code are still shown.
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
                // A positive MaxStock blocks new stock once the count reaches it. With MaxStock
                // 100, a count of 100 or more stops here with Max Stock Reached, while 99 goes on
                // to the barcode prompt. With no template, or MaxStock zero, there is no limit.
                if(mTEMPLATE != null){
                    if(mTEMPLATE.MaxStock > 0 && mTEMPLATE.MaxStock <= FILTER) {
                        curActivity.dlg.ErrorDialog("Max Stock Reached!");
                        return;
                    }
                }
                PromptBarcode();
            });

            // Applies the same limit, then opens the type chooser in NewStockOptions instead of
            // the barcode prompt.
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

            // The remaining three actions close the menu first and then start their own job: full
            // import from the server, CSV export, or the export-trigger dialog.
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
     * Offers two ways to queue every stock in the current view for export. Both search the local
     * masters with the last PRICECODE and WH, plus the user's own warehouse for a non-ADM user,
     * and write one UPDATE trigger per stock. They differ in the fourth searchSTKMasters argument
     * and in the trigger: STKMST with N versus NEWSTKMST with Y. A successful run redraws the
     * current page.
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
                    // The status view stays up until onNext or onError. The search and the trigger
                    // writes run on the io scheduler.
                    curActivity.dlg.StatusView(true, "Creating triggers to export...");
                    Observable.fromCallable(() -> {
                        SparseArray<String> RESPONSE = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile != null) {
                                HashMap<String, String> host = new HashMap<>();
                                // An ADM user's search covers all warehouses; anyone else is
                                // limited to session.DEFWH.
                                String defWH = (!session.USERGROUP.equalsIgnoreCase("ADM") ? session.DEFWH : "");
                                List<STKMaster> data = STKDB.searchSTKMasters(new String[0], false, true,
                                        false, session.CO, session.BRANCH, PRICECODE, defWH,
                                        WH, host, "", new String[0], 0, 0);

                                // One trigger is written per returned stock. Its first description
                                // is stored with it, and the second-to-last argument is N for this
                                // button.
                                for (STKMaster map : data) {
                                    myDB.createAppTrigger(map.CO, map.BRANCH, "STKMST",
                                            "UPDATE", "STKMST", "",
                                            map.STOCKCODE, map.LINKCODE, map.DESCRIPTION1,
                                            "N", "");
                                }

                                // Success returns early. A missing profile and any exception fall
                                // through to the common return with code E-0006 and a message.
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
                                    // Adding the subscription lets onDestroy cancel a job that is
                                    // still running.
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(@NonNull SparseArray<String> task) {
                                    try {
                                        curActivity.dlg.StatusView(false, "");
                                        // An empty status and any non-zero code both show MESSAGE
                                        // as an error. Only 0 redraws the list, keeping the
                                        // current page.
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

            // Same flow as Stock (Only), but with true as the fourth search argument and a
            // NEWSTKMST trigger whose second-to-last argument is Y.
            btn2.setOnClickListener(v -> {
                try {
                    curActivity.dlg.StatusView(true, "Creating triggers to export...");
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


    /**
     * Collects every subscription this fragment starts. onDestroy disposes it so that no callback
     * touches views after the fragment is gone.
     */
    private final   io.reactivex.rxjava3.disposables.CompositeDisposable disposables           = new CompositeDisposable();

    /**
     * Loads one page of matching stock into the grid. Filters are read from the spinners on the
     * main thread, the search runs on the io scheduler, and onNext redraws the pager, grid and
     * empty panel. page is 1-based. ignore_new true suppresses the global barcode lookup that a
     * numeric keyword with no local match would otherwise start.
     */
    private void RefreshMethod(final int page, final boolean ignore_new) {

        // Written before the searching check, so even a dropped call changes the page that later
        // callbacks return to.
        last_page=page;

        // searching is set on the main thread just before the background work is subscribed and
        // cleared in onNext or onError. Overlapping refreshes are ignored, not queued.
        if (searching) {
            return;
        }

        // The filter codes are reset and re-read on every call, so the All entry or a null
        // selection becomes an empty code, which means no filter.
        DEF_WH="";
        DEF_DEPT="";
        DEF_CAT0="";
        DEF_BRAND="";

        // Each selected item is cast to the type its adapter holds. A null item or a null code
        // leaves the empty default.
        if (spWH.getSelectedItem()!=null){
            SYSWH s=(SYSWH)spWH.getSelectedItem();
            if (s!=null && s.WH!=null){
                DEF_WH=s.WH;
            }
        }

        if (spDEPT.getSelectedItem()!=null){
            STKDEPT s=(STKDEPT) spDEPT.getSelectedItem();
            if (s!=null && s.DEPTCODE!=null){
                DEF_DEPT=s.DEPTCODE;
            }
        }

        if (spCat0.getSelectedItem()!=null){
            STKCategory0 s=(STKCategory0) spCat0.getSelectedItem();
            if (s!=null && s.Category0!=null){
                DEF_CAT0=s.Category0;
            }
        }

        if (spBrand.getSelectedItem()!=null){
            STKBrand s=(STKBrand) spBrand.getSelectedItem();
            if (s!=null && s.BrandID!=null){
                DEF_BRAND=s.BrandID;
            }
        }

        Log.e("SEARCH","PAGE");

        // The status view is raised before the flag is set; onNext or onError clears both.
        curActivity.dlg.StatusView(true, "Loading Records...");

        searching=true;

        Observable.fromCallable(() -> {


            List<STKMaster> items=new ArrayList<>();

            try{

                // PRICECODE comes from the session, then branch parameter 6, then the literal 01;
                // an empty session price code with branch parameter 6 also empty gives 01. The
                // result is stored in the field, so exports, labels and UpdateStock use the same
                // code.
                PRICECODE=session.PRICECODE;
                WH=session.DEFWH;

                if (PRICECODE.isEmpty()){
                    PRICECODE=Utils.Number_Map_String(GENESIS.BR_Param,6);
                }

                if (PRICECODE.isEmpty()){
                    PRICECODE="01";
                }

                // WH starts as the session's default warehouse and falls back to branch parameter
                // 1. It is then replaced by the spinner's warehouse when a warehouse other than
                // All is chosen.
                if (WH.isEmpty()){
                    WH=Utils.Number_Map_String(GENESIS.BR_Param,1);
                }

                // filter2 carries only the chosen filters, keyed DEPTCODE, CATEGORY0 and BrandID;
                // an All selection adds no key.
                HashMap<String, String> filter2=new HashMap<>();

                if (DEF_WH!=null && !DEF_WH.isEmpty()){
                    WH=DEF_WH;
                }

                if (DEF_DEPT!=null && !DEF_DEPT.isEmpty()){
                    filter2.put("DEPTCODE",DEF_DEPT);
                }

                if (DEF_CAT0!=null && !DEF_CAT0.isEmpty()){
                    filter2.put("CATEGORY0",DEF_CAT0);
                }

                if (DEF_BRAND!=null && !DEF_BRAND.isEmpty()){
                    filter2.put("BrandID",DEF_BRAND);
                }

                String[] SRCHFLDS = new String[0];

                try{

                    // When stock parameter 164 or 165 is set and the keyword starts with that
                    // character, a code is cut out of the keyword, using stock parameter 151 as a
                    // 1-based start and 152 as a length. With start 2 and length 5 the end is 6,
                    // so the keyword 2123456789 becomes its characters 2 to 6, which is 12345. The
                    // keyword must be longer than both the start and the end, or it is left
                    // unchanged. The cut is stored back into query.
                    if (!query.isEmpty()){

                        // substring(0,1) only runs on a non-empty query, which the check above
                        // guarantees.
                        if (!Utils.Number_Map_String(GENESIS.STK_Param,164).isEmpty() && query.substring(0,1).equalsIgnoreCase(Utils.Number_Map_String(GENESIS.STK_Param,164))){

                            int CODESTART=Utils.String2Int(Utils.Number_Map_String(GENESIS.STK_Param,151));
                            int CODELEN=Utils.String2Int(Utils.Number_Map_String(GENESIS.STK_Param,152));
                            int CODEEND= CODESTART + CODELEN -1;

                            String buffer="";

                            if (query.length() > CODESTART) {
                                if (query.length() > CODEEND) {
                                    buffer = query.substring(CODESTART-1, CODEEND);
                                }
                            }

                            if (!buffer.isEmpty()){
                                query = buffer;
                            }

                        }else if(!Utils.Number_Map_String(GENESIS.STK_Param,165).isEmpty() && query.substring(0,1).equalsIgnoreCase(Utils.Number_Map_String(GENESIS.STK_Param,165))){

                            // The second prefix uses the same start and length parameters, so both
                            // prefixes yield the same cut.
                            int CODESTART=Utils.String2Int(Utils.Number_Map_String(GENESIS.STK_Param,151));
                            int CODELEN=Utils.String2Int(Utils.Number_Map_String(GENESIS.STK_Param,152));
                            int CODEEND= CODESTART + CODELEN -1;

                            String buffer="";

                            if (query.length() > CODESTART){
                                if (query.length() > CODEEND){
                                    buffer = query.substring(CODESTART -1, CODEEND);
                                }
                            }

                            if (!buffer.isEmpty()){
                                query = buffer;
                            }

                        }
                    }

                }catch (Exception e){
                    // A failure while cutting the code is recorded only on the exception, and the
                    // search goes on with the keyword as it stands.
                    e.fillInStackTrace();
                }

                // For a non-ADM user the default warehouse is passed as SHOWQTY; an ADM user
                // passes an empty value.
                String SHOWQTY="";

                if (!session.USERGROUP.equalsIgnoreCase("ADM")) {
                    SHOWQTY=session.DEFWH;
                }

                // Searches the masters of the session's company and branch with the chosen price
                // code, warehouse, filters and keyword, 25 rows per page.
                items = STKDB.searchSTKMasters(SRCHFLDS, false, true, false,
                        session.CO, session.BRANCH,
                        PRICECODE, SHOWQTY, WH,
                        filter2, query, new String[0], page, 25);

            }catch (Exception e){
                // Failures are passed on to onError, which shows the error instead of an empty
                // grid.
                e.fillInStackTrace();
                throw e;
            }

            return items;

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<STKMaster> items) {

                        // The flag is cleared before anything else, so a failure while drawing
                        // does not leave later refreshes blocked.
                        searching=false;

                        curActivity.dlg.StatusView(false, "");

                        try {

                            // Runs before the adapter is replaced, using the page totals the
                            // search just left in STKDB.
                            ShowPagination(page,items);

                            // The adapter receives WH, the warehouse the search actually used.
                            objAdapter = new GridStockAdapter(true, STKDB, curActivity, WH, items);

                            listDoc.setAdapter(objAdapter);

                            // Tapping a row opens the options dialog of that stock; a null item
                            // shows Invalid Quick Menu.
                            listDoc.setOnItemClickListener((adapterView, view, position, l) -> {

                                try{
                                    STKMaster r=objAdapter.getItem(position);
                                    try{
                                        if (r!=null){
                                            DocOptions(r);
                                        }else{
                                            curActivity.dlg.ErrorDialog("Invalid Quick Menu");
                                        }
                                    }catch (Exception e){
                                        e.fillInStackTrace();
                                    }
                                }catch (Exception e){e.fillInStackTrace();}

                            });

                            // An empty page shows the panel listing the criteria that produced it.
                            ShowRecords(!items.isEmpty());

                            // The box is cleared after every load while query keeps the keyword.
                            // The next spinner change therefore reads an empty box and searches
                            // without the keyword.
                            edtWords.setText("");

                            // A database error recorded by myDB takes precedence and is shown, and
                            // the global lookup is skipped.
                            boolean noDbErr = myDB.DBERROR.isEmpty();

                            if (!noDbErr) {
                                curActivity.dlg.ErrorDialog(myDB.DBERROR);
                            } else {
                                // The global lookup starts only for a non-empty numeric keyword
                                // with no local hits, and only when ignore_new is false. An
                                // unknown scanned code such as 1234567890123 reaches CheckGlobal;
                                // an unknown word such as cola just shows the empty panel.
                                if (!query.isEmpty() && items.isEmpty() && !ignore_new){
                                    if (Utils.isNumber(query)){
                                        CheckGlobal(query);
                                    }
                                }
                            }

                        } catch (Exception e) {

                            // A failure while drawing shows the empty panel together with the
                            // error.
                            ShowRecords(false);

                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

                        }
                    }
                    // Errors thrown by the search, including the one rethrown inside the callable,
                    // land here; the flag is reset after the dialog is shown.
                    @Override public void onError(Throwable throwable) {

                        curActivity.dlg.StatusView(false, "");

                        curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));

                        searching=false;
                    }
                    @Override public void onComplete() {  }
                });


    }

    /**
     * Looks a barcode up on the server, first among stock masters and then through
     * SearchGSMMaster, and routes the outcome. A GSM match opens the NewStock import dialog, any
     * other match is saved locally with UpdateStock under an STKMST trigger, and no match opens
     * NewStockActivity through QueryStock.
     */
    void CheckGlobal(String barcode){

        curActivity.dlg.StatusView(true, "Looking For Stock <strong>" + barcode + "</strong>");

        Observable.fromCallable(() -> {

            //Do your intensive tasks here will e called in a background thread
            STKMaster s=null;
            try {

                // API_LICENSE_SKIP and CURRENT_USERCODE are global. They are switched for the
                // lookup, with the user code set to T only when it is empty, and both are put back
                // after the searches.
                String API_SKIP=GENESIS.API_LICENSE_SKIP;
                GENESIS.API_LICENSE_SKIP="Y";
                String CUR_USER=GENESIS.CURRENT_USERCODE;

                if (CUR_USER.isEmpty()){
                    GENESIS.CURRENT_USERCODE="T";
                }

                // The PRICECODE chosen by the last refresh is sent, so the returned record carries
                // that price.
                s = conSTK.SearchStkMaster(barcode,PRICECODE);

                // The GSM flag is set only on records from the second search, and it is what sends
                // them to NewStock below.
                if (s==null){
                    s = conSTK.SearchGSMMaster(barcode,PRICECODE);
                    if (s!=null){
                        s.GSM=true;
                    }
                }

                GENESIS.API_LICENSE_SKIP=API_SKIP;
                GENESIS.CURRENT_USERCODE=CUR_USER;

            } catch (Exception e) {
                e.fillInStackTrace();
            }
            // RxJava 3 does not allow fromCallable to return null. A lookup that finds nothing, or
            // one whose failure was caught above, therefore reaches onError, which opens the same
            // new-stock screen as the null branch in onNext.
            return s;

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<STKMaster>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(STKMaster s) {

                        // The status view closes first on every outcome.
                        curActivity.dlg.StatusView(false, "");

                        try {

                            edtWords.setText("");

                            if (s==null){
                                QueryStock(barcode);
                                edtWords.setText("");
                                edtWords.requestFocus();
                            }else{
                                // The record is rebound to the current profile's company and
                                // branch and takes the scanned barcode, whatever the server
                                // returned for those fields.
                                s.CO=GENESIS.CurrentProfile.CO;
                                s.BRANCH=GENESIS.CurrentProfile.BRANCH;
                                s.BARCODE=barcode;

                                if (s.GSM){
                                    NewStock(s);
                                }else{
                                    UpdateStock(s,"STKMST",false);
                                }
                            }

                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    // Any error, the no-match case included, sends the barcode to NewStockActivity
                    // and clears the box for the next scan.
                    @Override public void onError(Throwable throwable) {
                        curActivity.dlg.StatusView(false, "");
                        QueryStock(barcode);
                        edtWords.setText("");
                        edtWords.requestFocus();
                    }
                    @Override public void onComplete() {  }
                });
    }

    /**
     * Opens NewStockActivity with the barcode. Its result comes back through launchActivity, which
     * redraws the list.
     */
    void QueryStock(String barcode){

        Intent intent = new Intent(curActivity, NewStockActivity.class);
        intent.putExtra("BARCODE", barcode);
        launchActivity.launch(intent);
    }

    /**
     * Asks for a barcode in dialog_new and hands it to CheckGlobal. An empty entry shows Barcode
     * missing and leaves the dialog open; a non-empty one closes the dialog first. The text is
     * passed on untrimmed.
     */
    void PromptBarcode(){

        dialog_new = new GenesisDialog(curActivity, Gravity.CENTER);

        dialog_new.setContentView(za.co.melsania.standalonetill.R.layout.dialog_input);

        TextView title = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.title);
        TextView message = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.message);
        TextInputLayout vwInput = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwInput);

        TextInputEditText txtInput = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtInput);

        ImageButton btnClose = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(view -> dialog_new.dismiss());

        Button button = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.button);

        message.setVisibility(View.GONE);
        vwInput.setHint("Barcode");

        button.setOnClickListener(btnView -> {
            try {

                String barcode = Objects.requireNonNull(txtInput.getText()).toString();

                if (barcode.isEmpty()){
                    curActivity.dlg.ErrorDialog("Barcode missing!!");
                    return;
                }

                dialog_new.dismiss();
                CheckGlobal(barcode);

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        title.setText(Utils.fromHtml("Check Barcode"));

        // Tapping the field opens the full keyboard. A status 0 result fills the field; anything
        // else shows the message.
        txtInput.setOnClickListener(view -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtInput, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        String CODE = Utils.Number_Map_String(results,0);
                        String MESSAGE = Utils.Number_Map_String(results,1);
                        String OUT=Utils.Number_Map_String(results,2);

                        if (CODE.equalsIgnoreCase("0")){
                            txtInput.setText(OUT);
                        }else{
                            curActivity.dlg.ErrorDialog(MESSAGE);
                        }
                    }

                    @Override
                    public void onActionError(Throwable th) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(th));
                    }
                });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        dialog_new.show();

        // Focus is requested after show, so the field is ready for typing or a hardware scanner
        // straight away.
        txtInput.requestFocus();
    }


	/**
	 * Builds the local new-stock form for StockType N, E, X, M or K and saves it. On save it
	 * generates a code when none is typed, checks for a duplicate, fills the master from the form
	 * and calls UpdateStock. Only if that closed the dialog does it post an on-hand adjustment for
	 * a positive opening quantity.
	 */
	void EditStock(String StockType) {
		// The status view covers the database lookups that fill the form, and it is lowered once
		// the dialog is shown.
		curActivity.dlg.StatusView(true, "New Item...");

		dialog_new = new GenesisDialog(curActivity, Gravity.CENTER, -1, -1);
		dialog_new.setContentView(za.co.melsania.standalonetill.R.layout.dialog_new_stock_local);

		TextView title = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.title);
		TextInputEditText txtPrice = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtPrice);
		TextInputEditText txtCost = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtCost);
		TextInputEditText txtDescription = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtDescription);
		TextInputEditText txtUnits = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtUnits);
		TextInputEditText txtCode = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtCode);

		Spinner spVAT = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spVAT);
		Spinner spScaleType = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spScaleType);
		Spinner spDepartment = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spDepartment);
		Spinner spSubDepartment = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spSubDepartment);
		Spinner spCategory0 = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spCategory0);
		Spinner spCategory1 = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spCategory1);
		Spinner spCategory2 = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spCategory2);
		Spinner spBrand = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spBrand);
		Spinner spSupplier = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spSupplier);

		View vwScaleType = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwScaleType);
		TextInputEditText txtOnHand = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtOnHand);
		View vwOnHand = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwOnHand);
		dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwCost);
		dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwPrice);
		View vwUnits = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwUnits);
		Switch swtScaleItem = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.swtScaleItem);


		// VAT choices are limited to the tax codes Z, S and C.
		List<SysTax> sysTAXes = myDB.getSysTAXes(new String[]{"Z", "S","C"});
		spVAT.setAdapter(new spVATadapter(curActivity, R.layout.combo_item, R.id.txtTitle, sysTAXes));


		// Suppliers are searched for the current period built from APFormat. A blank supplier is
		// inserted first, so choosing no supplier is possible.
		List<CRDMaster> suppliers = ACCDB.searchCRDMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{}, new String[]{}, Utils.String2Int(GENESIS.APFormat.format(new Date())), "", 0, 0);
		suppliers.add(0, new CRDMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ""));
		spSupplier.setAdapter(new spCRDMasterAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, suppliers));

		List<STKDEPT> departments = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO, "", 0, 0);
		// Every lookup spinner in the form starts with a blank entry. A blank selection leaves the
		// matching master field unset when saving.
		departments.add(0, new STKDEPT(GENESIS.CurrentProfile.CO, ""));
		spDepartment.setAdapter(new spSTKDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, departments));

		// Choosing a department reloads the sub-department list for it, with its own blank first
		// entry. Failures are swallowed so the form stays usable.
		spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				try {
					STKDEPT uCombo = (STKDEPT) spDepartment.getSelectedItem();
					if (uCombo != null) {
						List<STKSUBDEPT> departments = STKDB.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, uCombo.DEPTCODE, "", 0, 0);
						departments.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, uCombo.DEPTCODE, ""));
						spSTKSUBDEPTAdapter otAdapter = new spSTKSUBDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, departments);
						spSubDepartment.setAdapter(otAdapter);
					}
				} catch (Exception e) {
					e.fillInStackTrace();
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		List<STKCategory0> categories0 = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO, "", 0, 0);
		categories0.add(0, new STKCategory0(GENESIS.CurrentProfile.CO, ""));
		spCategory0.setAdapter(new spSTKCategory0Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, categories0));

		// Category 0 drives category 1, and category 1 drives category 2, in the same way. Each
		// level is rebuilt with a blank first entry whenever its parent changes.
		spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					STKCategory0 uCombo = (STKCategory0) spCategory0.getSelectedItem();
					if (uCombo != null) {
						List<STKCategory1> categories1 = STKDB.searchSTKCategory1(GENESIS.CurrentProfile.CO, uCombo.Category0, "", 0, 0);
						categories1.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, uCombo.Category0, ""));
						spSTKCategory1Adapter otAdapter = new spSTKCategory1Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, categories1);
						spCategory1.setAdapter(otAdapter);
					}
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					STKCategory1 uCombo = (STKCategory1) spCategory1.getSelectedItem();
					if (uCombo != null) {
						List<STKCategory2> categories2 = STKDB.searchSTKCategory2(GENESIS.CurrentProfile.CO, uCombo.Category1, "", 0, 0);
						categories2.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, uCombo.Category1, ""));
						spSTKCategory2Adapter otAdapter = new spSTKCategory2Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, categories2);
						spCategory2.setAdapter(otAdapter);
					}
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		List<STKBrand> brands = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "", 0, 0);
		brands.add(0, new STKBrand(GENESIS.CurrentProfile.CO, ""));
		spBrand.setAdapter(new spSTKBrandsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, brands));


		ImageButton btnClose = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
		btnClose.setOnClickListener(v -> dialog_new.dismiss());

		Button button = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.button);
		// The scale type row is shown only while the scale switch is on.
		swtScaleItem.setOnCheckedChangeListener((buttonView, isChecked) -> vwScaleType.setVisibility(isChecked ? View.VISIBLE : View.GONE));

		button.setOnClickListener(v -> {
			try {
				// requireNonNull rejects a null Editable; each field's text is then parsed by the
				// Utils String2Double or String2Int helper.
				double onhand = Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString());
				SysTax oVAT = (SysTax) spVAT.getSelectedItem();
				String code = Objects.requireNonNull(txtCode.getText()).toString();
				String description = Objects.requireNonNull(txtDescription.getText()).toString();
				int units = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());
				double price = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
				double cost = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());
				// The scale type is the code StripCode takes from the selected row's text. With
				// the switch off it is forced to N.
				String Scaletype = Utils.StripCode(spScaleType.getSelectedItem().toString());
				if (!swtScaleItem.isChecked())
					Scaletype = "N";

				// An empty code is filled by generating STKMST numbers until checkSTKMasterCode
				// reports one that is not in use, so a clash with an existing code simply draws
				// the next number.
				if (code.isEmpty()) {
					do {
						code = myDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKMST","STK",1000 ,"");
					} while (STKDB.checkSTKMasterCode(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, code));
				}

				// An empty code after generation, or an empty description, stops the save with the
				// field marked in error.
				if (code.isEmpty()) {
					txtCode.setError("Failed to generate Code");
					curActivity.dlg.ErrorDialog("Failed to generate Code!");
				} else if (description.isEmpty()) {
					txtDescription.setError("Missing Description");
					curActivity.dlg.ErrorDialog("Missing Description!");
				} else {

					STKMaster oItem = new STKMaster();
					oItem.CO = GENESIS.CurrentProfile.CO;
					oItem.BRANCH = GENESIS.CurrentProfile.BRANCH;
					oItem.STOCKTYPE = StockType;
					// An empty StockType defaults to N, and the VAT code defaults to Z when
					// nothing is selected.
					if (oItem.STOCKTYPE.isEmpty())
						oItem.STOCKTYPE = "N";
					oItem.VATCODE = oVAT != null ? oVAT.taxCode : "Z";
					oItem.STOCKCODE = code;

					oItem.SCALEITEM = swtScaleItem.isChecked() ? "Y" : "N";
					oItem.SCALETYPE = Scaletype;
					oItem.DEFAULTWH = session.DEFWH;

					txtCode.setError(null);
					// A typed code that already exists is rejected; generated codes have already
					// passed this check.
					if (STKDB.checkSTKMasterCode(oItem.CO, oItem.BRANCH, oItem.STOCKCODE)) {
						txtCode.setError("Stock Code Already Exists!");
						curActivity.dlg.ErrorDialog("Stock Code Already Exists!");
					} else {


						oItem.DESCRIPTION1 = description;
						oItem.UNITS = units;
						// Units of zero or less become 1. Types M and X are saved as
						// non-inventory; every other type is saved as inventory.
						if (oItem.UNITS <= 0) oItem.UNITS = 1;
						if (oItem.STOCKTYPE.equalsIgnoreCase("M") || oItem.STOCKTYPE.equalsIgnoreCase("X")) {
							oItem.INVENTORYITEM = "N";
						} else
							oItem.INVENTORYITEM = "Y";
						// Price is stored as DEFAULT_INCL and cost as LastCostIncl; UpdateStock
						// derives the exclusive values from them.
						oItem.DEFAULT_INCL = price;
						oItem.LastCostIncl = cost;

						// Each classification is copied only for a non-blank selection, so the
						// blank first entries leave the master's defaults in place.
						STKDEPT uCombo = (STKDEPT) spDepartment.getSelectedItem();
						if (uCombo != null) if (!uCombo.DEPTCODE.isEmpty()) oItem.DEPTCODE = uCombo.DEPTCODE;
						STKSUBDEPT uComboSUBDEPT = (STKSUBDEPT) spSubDepartment.getSelectedItem();
						if (uComboSUBDEPT != null) if (!uComboSUBDEPT.SUBDEPT.isEmpty()) oItem.SUBDEPT = uComboSUBDEPT.SUBDEPT;
						STKCategory0 uCombo0 = (STKCategory0) spCategory0.getSelectedItem();
						if (uCombo0 != null) if (!uCombo0.Category0.isEmpty()) oItem.CATEGORY0 = uCombo0.Category0;
						STKCategory1 uCombo1 = (STKCategory1) spCategory1.getSelectedItem();
						if (uCombo1 != null) if (!uCombo1.Category1.isEmpty()) oItem.CATEGORY1 = uCombo1.Category1;
						STKCategory2 uCombo2 = (STKCategory2) spCategory2.getSelectedItem();
						if (uCombo2 != null) if (!uCombo2.Category2.isEmpty()) oItem.CATEGORY2 = uCombo2.Category2;
						STKBrand uBrand = (STKBrand) spBrand.getSelectedItem();
						if (uBrand != null) if (!uBrand.BrandID.isEmpty()) oItem.BRANDID = uBrand.BrandID;
						CRDMaster uSupplier = (CRDMaster) spSupplier.getSelectedItem();
						if (uSupplier != null) if (!uSupplier.Account.isEmpty()) oItem.SUPPLIER = uSupplier.Account;

						UpdateStock(oItem, "STKMST", false);
						// UpdateStock closes the dialog only once master, price and trigger are saved.
						if (dialog_new.isShowing()) return;

						// A positive opening quantity is posted as a completed STKADJ document
						// with one STKADD line, so the quantity enters through a stock transaction
						// rather than being written onto the master.
						if (onhand > 0) {
							STKDocHdr Hdr = new STKDocHdr();
							Hdr.CO = GENESIS.CurrentProfile.CO;
							Hdr.BRANCH = GENESIS.CurrentProfile.BRANCH;
							Hdr.FromBranch = Hdr.BRANCH;
							Hdr.ToBranch = Hdr.BRANCH;
							Hdr.FromWH = session.DEFWH;
							// The warehouse is the session's default, else branch parameter 2. The
							// adjustment goes from and to that same warehouse.
							if (Hdr.FromWH.isEmpty()) Hdr.FromWH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
							Hdr.ToWH = Hdr.FromWH;

							Hdr.TxTp = "STKADJ";
							Hdr.Details = "Stock Adjustment";
							Hdr.Status = "C";
							Hdr.StockTake = "N";
							Hdr.AdjReason = "STOCKITEM";


							// TranDate, AP, CreateDate and CreateTime each come from their own new
							// Date() call at save time.
							Hdr.TranDate = GENESIS.dateFormat.format(new Date());
							Hdr.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
							Hdr.CreateDate = GENESIS.dateFormat.format(new Date());
							Hdr.CreateTime = GENESIS.timeFormat.format(new Date());
							Hdr.CreateUser = session.USERCODE;
							Hdr.CreateMacID = GENESIS.DEVICE_ID;

							// Save details
							List<STKDocDet> Lins = new ArrayList<>();
							STKDocDet Lin = new STKDocDet();
							double LineVal;
							// The quantity is copied into both Quantity and CaptureQty.
							LineVal = Lin.Quantity = onhand;

							Lin.CO = Hdr.CO;
							Lin.BRANCH = Hdr.BRANCH;
							Lin.StockCode = oItem.STOCKCODE;
							Lin.LinkCode = oItem.LINKCODE;
							Lin.AdjustType = "A";
							Lin.CaptureType = "A";
							Lin.TxTp = "STKADD";
							Lin.Status = "9";
							Lin.VATCode = oItem.VATCODE;
							Lin.VATRate = Utils.sld_GetVATRate(myDB, Lin.VATCode);
							Lin.Description1 = oItem.DESCRIPTION1;
							Lin.Description2 = oItem.DESCRIPTION2;
							Lin.BarCode = oItem.BARCODE;
							// The line is valued at the last inclusive cost, not at the selling
							// price.
							Lin.Price = oItem.LastCostIncl;
							Lin.CaptureQty = LineVal;
							Lin.Units = oItem.UNITS;
							Lin.LineNo = 1;
							// Units below 1 become 1 before LinkQty is computed. Quantity 3 with
							// units 6 gives LinkQty 18; with units 0 it gives 3.
							if (Lin.Units <= 0) Lin.Units = 1;
							Lin.LinkQty = Lin.Quantity * Lin.Units;
							Lin.Onhand = 0;
							Lin.Onhand2 = 0;
							Lin.LastCostExcl = oItem.LastCostExcl;
							Lin.LastCostIncl = oItem.LastCostIncl;
							// Cost 10.00 and quantity 3 give TotalIncl 30.00. CalculateExcl
							// removes VAT at VATRate to give TotalExcl, and TotalVAT is the
							// difference.
							Lin.TotalIncl = Lin.LastCostIncl * Lin.Quantity;
							Lin.TotalExcl = Utils.CalculateExcl(Lin.TotalIncl, Lin.VATRate);
							Lin.TotalVAT = Lin.TotalIncl - Lin.TotalExcl;
							Lin.AvgCostExcl = oItem.AvgCostExcl;
							Lin.AvgCostIncl = oItem.AvgCostIncl;
							Lin.SuppCode = oItem.SUPPCODE;
							Lin.StockType = oItem.STOCKTYPE;
							Lin.Sqmbox = oItem.SQMBOX;
							Lin.RebAmnt = oItem.LastRebateExcl;
							Lin.LineibtRebate = oItem.LastRebateExcl;
							Lin.Rebavgamnt = oItem.AvgRebateExcl;
							Lin.Virtualcard = oItem.VirtualCard;
							Lin.IBTType = "N";
							Lin.SizeItem = oItem.SIZEITEM;
							Lin.SerialTrack = oItem.SERIALTRACK;
							Lin.TileItem= oItem.TILEITEM;
							Lin.TileBatchTrack= oItem.TileBatchTrack;
							Lins.add(Lin);

							// The header takes its line count and totals from the single line, so
							// header and detail agree.
							Hdr.DetailLines = 1;
							Hdr.TotalIncl = Lin.TotalIncl;
							Hdr.TotalExcl = Lin.TotalExcl;
							Hdr.DocVAT = Lin.TotalVAT;
							Hdr.Reference = "NEW ITEM";

							// Saves header and line with the session user and the till number.
							documentUtil.SaveSTKDoc(myDB, documentDB.getInstance(curActivity), STKDB, Hdr, Lins, session.USERCODE, Utils.String2Int(session.TILLNO));
						}
						// Reached only after a successful UpdateStock, which has already closed
						// the dialog; dismissing a dialog that is not showing has no effect.
						dialog_new.dismiss();
					}
				}
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});


		// Adjusts the form to the type. E hides only the scale switch. M, X and K also hide the
		// on-hand and units rows. Any other type is titled New Normal Stock and shows the switch.
		if (StockType.equalsIgnoreCase("E")) {
			title.setText(Utils.fromHtml("New Empty Stock"));
			swtScaleItem.setVisibility(View.GONE);
			swtScaleItem.setChecked(false);
		} else if (StockType.equalsIgnoreCase("M")) {
			title.setText(Utils.fromHtml("New Miscellaneous Stock"));
			vwOnHand.setVisibility(View.GONE);
			vwUnits.setVisibility(View.GONE);
			swtScaleItem.setVisibility(View.GONE);
			swtScaleItem.setChecked(false);
		} else if (StockType.equalsIgnoreCase("X")) {
			title.setText(Utils.fromHtml("New Service Stock"));
			vwOnHand.setVisibility(View.GONE);
			vwUnits.setVisibility(View.GONE);
			swtScaleItem.setVisibility(View.GONE);
			swtScaleItem.setChecked(false);
		} else if (StockType.equalsIgnoreCase("K")) {
			title.setText(Utils.fromHtml("New Kit Item"));
			vwOnHand.setVisibility(View.GONE);
			vwUnits.setVisibility(View.GONE);
			swtScaleItem.setVisibility(View.GONE);
			swtScaleItem.setChecked(false);
		} else {
			swtScaleItem.setVisibility(View.VISIBLE);
			title.setText(Utils.fromHtml("New Normal Stock"));
		}

		// Each keyboard result moves the user on to the next field: code, then description, then
		// units and price for normal and empty stock or straight to price for M, X and K, then
		// cost and on-hand. A non-zero status shows the message and stops the chain.
		txtCode.setOnClickListener(v -> {
			try {
				Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
					@Override
					public void onActionComplete(SparseArray<String> output) {
						String Status = Utils.Number_Map_String(output, 0);
						String Message = Utils.Number_Map_String(output, 1);
						String Value = Utils.Number_Map_String(output, 2);

						if (Status.equalsIgnoreCase("0")) {
							txtCode.setText(Value);
							txtDescription.performClick();
						} else {
							curActivity.dlg.ErrorDialog(Message);
						}
					}

					@Override
					public void onActionError(Throwable t) {
						curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
					}
				});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});

		txtDescription.setOnClickListener(v -> {
			try {
				Utils.OpenFullKeyboard(curActivity, txtDescription, true, new ActionListenerCallback() {
					@Override
					public void onActionComplete(SparseArray<String> output) {
						String Status = Utils.Number_Map_String(output, 0);
						String Message = Utils.Number_Map_String(output, 1);
						String Value = Utils.Number_Map_String(output, 2);

						if (Status.equalsIgnoreCase("0")) {
							txtDescription.setText(Value);
							// Types without a units row go straight from description to price.
							if (StockType.equalsIgnoreCase("M") || StockType.equalsIgnoreCase("X") || StockType.equalsIgnoreCase("K"))
								txtPrice.performClick();
							else
								txtUnits.performClick();
						} else {
							curActivity.dlg.ErrorDialog(Message);
						}

					}

					@Override
					public void onActionError(Throwable t) {
						curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
					}
				});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});
		txtPrice.setOnClickListener(v -> {
			try {
				// The number keyboard opens with the field's hint as its title and the field's
				// current value. Its status 0 result replaces the text and moves on to cost.
				Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(), true,
						Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()),
						new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> output) {
								String Status = Utils.Number_Map_String(output, 0);
								String Message = Utils.Number_Map_String(output, 1);
								String Value = Utils.Number_Map_String(output, 2);

								if (Status.equalsIgnoreCase("0")) {
									txtPrice.setText(Value);
									txtCost.performClick();
								} else {
									curActivity.dlg.ErrorDialog(Message);
								}

							}

							@Override
							public void onActionError(Throwable t) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
							}
						});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});
		txtCost.setOnClickListener(v -> {
			try {
				Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtCost.getHint()).toString(), true,
						Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()),
						new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> output) {
								String Status = Utils.Number_Map_String(output, 0);
								String Message = Utils.Number_Map_String(output, 1);
								String Value = Utils.Number_Map_String(output, 2);

								if (Status.equalsIgnoreCase("0")) {
									txtCost.setText(Value);
									// M and X stop after cost; every other type moves on to the
									// on-hand keyboard.
									if (!StockType.equalsIgnoreCase("M") && !StockType.equalsIgnoreCase("X"))
										txtOnHand.performClick();
								} else {
									curActivity.dlg.ErrorDialog(Message);
								}
							}

							@Override
							public void onActionError(Throwable t) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
							}
						});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});

		txtUnits.setOnClickListener(v -> {
			try {
				Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtUnits.getHint()).toString(), true,
						Utils.String2Double(Objects.requireNonNull(txtUnits.getText()).toString()),
						new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> output) {
								String Status = Utils.Number_Map_String(output, 0);
								String Message = Utils.Number_Map_String(output, 1);
								String Value = Utils.Number_Map_String(output, 2);

								if (Status.equalsIgnoreCase("0")) {
									txtUnits.setText(Value);
									txtPrice.performClick();
								} else {
									curActivity.dlg.ErrorDialog(Message);
								}

							}

							@Override
							public void onActionError(Throwable t) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
							}
						});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});

		txtOnHand.setOnClickListener(v -> {
			try {
				Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtOnHand.getHint()).toString(), true,
						Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString()),
						new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> output) {
								String Status = Utils.Number_Map_String(output, 0);
								String Message = Utils.Number_Map_String(output, 1);
								String Value = Utils.Number_Map_String(output, 2);

								if (Status.equalsIgnoreCase("0")) {
									txtOnHand.setText(Value);

								} else {
									curActivity.dlg.ErrorDialog(Message);
								}

							}

							@Override
							public void onActionError(Throwable t) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
							}
						});
			} catch (Exception e) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
			}
		});

		// After the dialog is shown, the description keyboard opens at once through a simulated
		// click, so typing starts without a tap.
		dialog_new.show();
		curActivity.dlg.StatusView(false, "");
		txtDescription.performClick();



	}


    /* Shows the import dialog for a stock item: optionally posts an on-hand adjustment and fetches its alternative barcodes */
    void NewStock(STKMaster stock) {

        /* Check Max Records */
        if(mTEMPLATE != null && mTEMPLATE.MaxStock != 0) {
            // A set MaxStock blocks an import only when the stored count already exceeds it. With
            // MaxStock 100, 101 stored masters stop here, while 100 proceed.
            int records = STKDB.Total_STKMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", new String[0]);
            if (mTEMPLATE.MaxStock < records) {
                curActivity.dlg.ErrorDialog("Maximum Records Reached!");
                return;
            }
        }

        // Reuses dialog_new, so UpdateStock can close it once the import saves.
        dialog_new = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog_new.setContentView(za.co.melsania.standalonetill.R.layout.dialog_new_stock);
        TextView title = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.title);
        TextView message = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.message);

        TextInputEditText txtPrice = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtPrice);
        TextInputEditText txtCost = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtCost);
        TextInputEditText txtOnHand = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtOnHand);
        Switch swtIncludeFam = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.swtIncludeFam);
        ImageButton btnClose = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_new.dismiss());
        Button btnOK = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.button);

        // The header text shows the stock code, the link code and barcode when present, and the
        // description. Each value is HTML-escaped because the text is rendered with fromHtml.
        if(stock != null){
            StringBuilder info = new StringBuilder();
            info.append("Stock Code: <b>").append(TextUtils.htmlEncode(stock.STOCKCODE)).append("</b>").append("<br>");
            if(!stock.LINKCODE.isEmpty()){
                info.append("Link Code: <b>").append(TextUtils.htmlEncode(stock.LINKCODE)).append("</b>").append("<br>");
            }
            if(!stock.BARCODE.isEmpty()){
                info.append("Barcode: <b>").append(TextUtils.htmlEncode(stock.BARCODE)).append("</b>").append("<br>");
            }
            info.append("<b>").append(TextUtils.htmlEncode(stock.DESCRIPTION1)).append("</b>");
            message.setText(Utils.fromHtml(info.toString()));

            // Price and cost start from the server record, so the user only edits what differs.
            txtPrice.setText(Utils.formatDecimal(stock.DEFAULT_INCL));
            txtCost.setText(Utils.formatDecimal(stock.LastCostIncl));
        }

        // The three fields are read on the main thread before the background job starts. The
        // on-hand text is parsed with String2Int and widened to double.
        btnOK.setOnClickListener(view -> {


            try {

                double YieldQty = Utils.String2Int(Objects.requireNonNull(txtOnHand.getText()).toString());
                double vPrice = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
                double vCost = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                // The background job posts the adjustment and fetches alternative barcodes. The
                // stock master itself is saved afterwards, on the main thread, by UpdateStock.
                curActivity.dlg.StatusView(true, "Importing Stock...");
                Observable.fromCallable(() -> {

                    SparseArray<String> response = new SparseArray<>();

                    try {

                        /* Disable License Check */
                        GENESIS.API_LICENSE_SKIP = "Y";
                        String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                        String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                        // A null stock returns X with the not-found message.
                        if(stock != null){

                            // A positive quantity is posted as an STKADJ adjustment with one
                            // STKADD line, built as in EditStock, with the server record supplying
                            // cost, VAT code and units.
                            if(YieldQty > 0) {

                                /* Build OnHand Header */
                                STKDocHdr aDocHd = new STKDocHdr();
                                aDocHd.CO = GENESIS.CurrentProfile.CO;
                                aDocHd.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                aDocHd.FromBranch = aDocHd.BRANCH;
                                aDocHd.ToBranch = aDocHd.BRANCH;
                                aDocHd.FromWH = session.DEFWH;
                                // The warehouse falls back from the session's default to branch
                                // parameter 2; the document moves stock from and to that one
                                // warehouse.
                                if(aDocHd.FromWH.isEmpty()) {
                                    aDocHd.FromWH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                                }
                                aDocHd.ToWH = aDocHd.FromWH;
                                aDocHd.TxTp = "STKADJ";
                                aDocHd.Details = "Stock Adjustment";
                                aDocHd.Status = "C";
                                aDocHd.StockTake = "N";
                                aDocHd.AdjReason = "STOCKITEM";
                                aDocHd.TranDate = GENESIS.dateFormat.format(new Date());
                                aDocHd.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                                aDocHd.CreateDate = GENESIS.dateFormat.format(new Date());
                                aDocHd.CreateTime = GENESIS.timeFormat.format(new Date());
                                aDocHd.CreateUser = session.USERCODE;
                                aDocHd.CreateMacID = GENESIS.DEVICE_ID;

                                /* Build OnHand Detail And Tally Totals */
                                List<STKDocDet> localitems = new ArrayList<>();
                                STKDocDet aLine = new STKDocDet();
                                aLine.Quantity = YieldQty;
                                aLine.CO = aDocHd.CO;
                                aLine.BRANCH = aDocHd.BRANCH;
                                aLine.StockCode = stock.STOCKCODE;
                                aLine.LinkCode = stock.LINKCODE;
                                aLine.AdjustType = "A";
                                aLine.CaptureType = "A";
                                aLine.TxTp = "STKADD";
                                aLine.Status = "9";
                                aLine.VATCode = stock.VATCODE;
                                aLine.VATRate = Utils.sld_GetVATRate(myDB, aLine.VATCode);
                                aLine.Description1 = stock.DESCRIPTION1;
                                aLine.Description2 = stock.DESCRIPTION2;
                                aLine.BarCode = stock.BARCODE;
                                aLine.Price = stock.LastCostIncl;
                                aLine.CaptureQty = YieldQty;
                                aLine.Units = stock.UNITS;
                                aLine.LineNo = 1;
                                if(aLine.Units <= 0){
                                    aLine.Units = 1;
                                }
                                // LinkQty is quantity times units, with units below 1 becoming 1.
                                // TotalIncl is cost times quantity, so 4 of a 12.50 item gives
                                // 50.00 before VAT is split out.
                                aLine.LinkQty = (aLine.Quantity * aLine.Units);
                                aLine.Onhand = 0;
                                aLine.Onhand2 = 0;
                                aLine.LastCostExcl = stock.LastCostExcl;
                                aLine.LastCostIncl = stock.LastCostIncl;
                                aLine.TotalIncl = (aLine.LastCostIncl * aLine.Quantity);
                                aLine.TotalExcl = Utils.CalculateExcl(aLine.TotalIncl, aLine.VATRate);
                                aLine.TotalVAT = (aLine.TotalIncl - aLine.TotalExcl);
                                aLine.AvgCostExcl = stock.AvgCostExcl;
                                aLine.AvgCostIncl = stock.AvgCostIncl;
                                aLine.SuppCode = stock.SUPPCODE;
                                aLine.StockType = stock.STOCKTYPE;
                                aLine.Sqmbox = stock.SQMBOX;
                                aLine.RebAmnt = stock.LastRebateExcl;
                                aLine.LineibtRebate = aLine.RebAmnt;
                                aLine.Rebavgamnt = stock.AvgRebateExcl;
                                aLine.Virtualcard = stock.VirtualCard;
                                aLine.IBTType = "N";
                                aLine.SizeItem = stock.SIZEITEM;
                                aLine.SerialTrack = stock.SERIALTRACK;
                                aLine.TileItem = stock.TILEITEM;
                                aLine.TileBatchTrack = stock.TileBatchTrack;
                                localitems.add(aLine);

                                /* Assign [Line] Levels To Header */
                                aDocHd.DetailLines = 1;
                                aDocHd.TotalIncl = aLine.TotalIncl;
                                aDocHd.TotalExcl = aLine.TotalExcl;
                                aDocHd.DocVAT = aLine.TotalVAT;
                                aDocHd.Reference = "NEW ITEM";

                                /* Save Transaction */
                                documentUtil.SaveSTKDoc(myDB, documentDB.getInstance(curActivity), STKDB, aDocHd, localitems, session.USERCODE, Utils.String2Int(session.TILLNO));

                            }

                            /* Fetch Alt Barcodes */
                            String ServerURL = GENESIS.connection.ServerURL + "V2";
                            // Fetches the alternative barcodes for this stock and link code in one
                            // request with pagination N.
                            String endpoint = "LOCAL-STOCK/STKALTBARCODES";
                            JSONObject postData = GENESIS.connection.getMainPostObject();
                            int totalRecords = 0;

                            curActivity.dlg.StatusView(true, "Importing <strong>Alternative Barcodes</strong>...");
                            String url = Utils.CombineURL(ServerURL, endpoint);

                            ListMultimap<String, String> mapParam = ArrayListMultimap.create();
                            mapParam.put("stkco", CO);
                            mapParam.put("stkbranch", BRANCH);
                            mapParam.put("stockcode", stock.STOCKCODE);
                            mapParam.put("linkcode", stock.LINKCODE);
                            mapParam.put("page", String.valueOf(1));
                            mapParam.put("pagemax", String.valueOf(1000));
                            mapParam.put("pagination", "N");
                            mapParam = GENESIS.connection.AddGlobalParams(mapParam, false);
                            JsonObject jo = GENESIS.connection.web.HttpRequestJsonObject(url, mapParam, postData.toString());

                            /* Deserialize JSONObject */
                            if (jo != null) {
                                // Only a response with CODE 0 and an array RESULT is stored. Each
                                // item with a non-empty barcode is rebound to the profile's
                                // uppercased company and branch before saving.
                                if (ObjectJsonUtils.JSON_String(jo, "CODE").equalsIgnoreCase("0")) {

                                    /* Accommodate Array Object */
                                    if(jo.get("RESULT") instanceof JsonArray) {
                                        JsonArray dataArray = jo.getAsJsonArray("RESULT");

                                        /* Save Each Alternative Barcode */
                                        for (int i = 0; i < dataArray.size(); i++) {
                                            JsonObject item = dataArray.get(i).getAsJsonObject();
                                            if (item != null) {
                                                STKAltBarcode barcode = JSONObjectConvert.JSON2ALTBARCDOE(item);
                                                if (!barcode.BARCODE.isEmpty()) {
                                                    barcode.CO = CO;
                                                    barcode.BRANCH = BRANCH;
                                                    STKDB.updateSTKAltBarcodes(barcode);
                                                }
                                            }
                                        }

                                        /* Assign Total */
                                        totalRecords = dataArray.size();

                                    }

                                } else {
                                    // A non-zero CODE's message is read, but it does not stop the
                                    // import.
                                    String reason = ObjectJsonUtils.JSON_String(jo, "MESSAGE");

                                }
                            }

                            /* Success */
                            response.append(0, "0");
                            // Success is reported whatever the barcode fetch returned, so a failed
                            // or empty response still lets the stock be saved.
                            response.append(1, "Done");
                            return response;


                        } else {

                            /* Error : No Stock Item Given */
                            response.append(0, "X");
                            // Only reached when NewStock was given no stock. The message is shown
                            // by onNext.
                            response.append(1, "Whoops, Stock Not Found From Global...Contact Administrator!");
                            return response;
                        }

                    } catch (Exception e) {
                        /* Error */
                        e.fillInStackTrace();
                        // Any exception, including one from the adjustment save, reports EX with a
                        // friendly message.
                        response.append(0, "EX");
                        response.append(1, UserMessage.friendly(e));
                        return response;

                    }

                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {

                            @Override
                            public void onSubscribe(Disposable disposable) {
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(SparseArray<String> response) {
                                // The status view closes before the result is examined.
                                curActivity.dlg.StatusView(false, "");
                                try {

                                    // Only code 0 goes on to save; X and EX show the message at
                                    // key 1.
                                    if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {

                                        /* Assign Company/Branch */
                                        if(stock != null) {
                                            stock.CO = GENESIS.CurrentProfile.CO;
                                            stock.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                            // The edited price and cost are applied now, after the
                                            // adjustment was built from the server's cost.
                                            stock.DEFAULT_INCL = vPrice;
                                            stock.LastCostIncl = vCost;
                                            // An empty description stops here, before UpdateStock,
                                            // which would reject it too.
                                            if (stock.DESCRIPTION1.isEmpty()) {
                                                curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");
                                                return;
                                            }

                                            /* Import Items */
                                            UpdateStock(stock, "NEWSTKMST", swtIncludeFam.isChecked());

                                        } else {
                                            curActivity.dlg.ErrorDialog("Whoops, Stock Not Found From Global...Contact Administrator!");
                                        }

                                    } else {
                                        curActivity.dlg.ErrorDialog(Utils.Number_Map_String(response, 1));
                                    }

                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // An error from the job only lowers the status view.
                                curActivity.dlg.StatusView(false, "");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }


        });

        title.setText(Utils.fromHtml("Import Stock"));

        // The price, cost and on-hand fields each open the number keyboard with their hint and
        // current value. A status 0 result replaces the field; anything else shows the message.
        txtPrice.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(),
                        true, Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {

                                String status = Utils.Number_Map_String(response, 0);
                                String withDrawMSG = Utils.Number_Map_String(response, 1);
                                String trxValue = Utils.Number_Map_String(response, 2);

                                if (status.equalsIgnoreCase("0")) {
                                    txtPrice.setText(trxValue);
                                } else {
                                    curActivity.dlg.ErrorDialog(withDrawMSG);
                                }

                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                        });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        });

        txtCost.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtCost.getHint()).toString(),
                        true, Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {

                                String status = Utils.Number_Map_String(response, 0);
                                String withDrawMSG = Utils.Number_Map_String(response, 1);
                                String trxValue = Utils.Number_Map_String(response, 2);

                                if (status.equalsIgnoreCase("0")) {
                                    txtCost.setText(trxValue);
                                } else {
                                    curActivity.dlg.ErrorDialog(withDrawMSG);
                                }

                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                        });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        });

        txtOnHand.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtOnHand.getHint()).toString(),
                        true, Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {

                                String status = Utils.Number_Map_String(response, 0);
                                String withDrawMSG = Utils.Number_Map_String(response, 1);
                                String trxValue = Utils.Number_Map_String(response, 2);

                                if (status.equalsIgnoreCase("0")) {
                                    txtOnHand.setText(trxValue);
                                } else {
                                    curActivity.dlg.ErrorDialog(withDrawMSG);
                                }

                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                        });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        });

        dialog_new.show();

        // An item with no selling price opens the price keyboard straight away.
        if(stock != null){
            if(stock.DEFAULT_INCL <= 0) {
                txtPrice.performClick();
            }
        }

    }

    // This file shows part of the StockListFragment class. This part saves a stock master record,
    // fills in its default values and price, writes the related trigger, and then refreshes the list.
    // Members used here but declared elsewhere in the class:
    //   private void RefreshMethod(int page, boolean ignore_new)

    void UpdateStock(STKMaster record, String trigger_action, boolean alternative){
        // Rebinds the record to the session's company and branch, whatever it carried, so the save
        // lands under the logged-in branch.
        record.CO = session.CO;
        record.BRANCH = session.BRANCH;

        // Units of zero or less become 1, and an empty pack size becomes EACH.
        if(record.UNITS <= 0){ record.UNITS = 1; }
        if(record.PACKSIZE.isEmpty()){ record.PACKSIZE = "EACH"; }

        // An empty description is rejected before anything is written, and dialog_new stays open.
        if(record.DESCRIPTION1.isEmpty()){
            curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");return;
        }


        // VAT rate for the record's VAT code. It is used to derive every exclusive cost below and
        // to complete the price row.
        double vat = Utils.sld_GetVATRate(myDB, record.VATCODE);

        // A record with no code is treated as brand new. It is marked sellable, purchasable and
        // inventory, allowed negative quantity and price changes, given default integration flags
        // when none are set, and assigned a generated code not yet in use.
        if(record.STOCKCODE.isEmpty()){
            record.SALEITEM = "Y";record.NegativeQty = "Y";
            record.PURCHASEITEM = "Y";record.INVENTORYITEM = "Y";
            record.ChangeSelling = "Y";

            if(record.IntegrationFlags.isEmpty()){record.IntegrationFlags = "NNNNNNNNNNNNNNY";}

            // Decimal places come from company parameters 41 for selling, 40 for cost and 39 for
            // quantity. A value of zero or less falls back to 2, 5 and 5.
            int r = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            if(r <= 0){r = 2;}

            int c = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
            if(c <= 0){c = 5;}

            int q = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));
            if(q <= 0){q = 5;}


            record.SELLDECIMAL = r;record.COSTDECIMAL = c;record.QTYDECIMAL = q;

            do {
                record.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK", 1000, "");
            }while(STKDB.checkSTKMasterCode(record.CO, record.BRANCH,record.STOCKCODE));
        }

        // A zero average cost takes the last cost, so a new item starts with average equal to
        // last.
        if(record.AvgCostIncl == 0){record.AvgCostIncl= record.LastCostIncl;}

        // Each exclusive cost is derived from its inclusive value at the record's VAT rate,
        // including BuyCost and ListCost.
        record.AvgCostExcl = Utils.CalculateExcl(record.AvgCostIncl, vat);
        record.LastCostExcl = Utils.CalculateExcl(record.LastCostIncl, vat);
        record.BuyCostExcl = Utils.CalculateExcl(record.BuyCostIncl, vat);
        record.ListCostExcl = Utils.CalculateExcl(record.ListCostIncl, vat);

        // The decimal places are read again for every record, not only new ones, so an existing
        // record's stored decimals are replaced by the company settings.
        int r = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
        if(r <= 0){r = 2;}

        int c = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
        if(c <= 0){c = 5;}

        int q = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));
        if(q <= 0){q = 5;}


        record.SELLDECIMAL = r;record.COSTDECIMAL = c;record.QTYDECIMAL = q;
        // Selling decimals never go below 2; a parameter of 1 still yields 2.
        if(record.SELLDECIMAL <= 2){record.SELLDECIMAL = 2;}


        // The save needs a code. An empty one ends with Stock Code Missing and nothing is written.
        if(!record.STOCKCODE.isEmpty()){

            // The first stored price row for this stock, link code and PRICECODE is updated in
            // place; when none exists, a new row is started.
            List<STKPrice> prices = STKDB.getSTKPrices(record.CO, record.BRANCH, record.STOCKCODE, record.LINKCODE, PRICECODE);
            STKPrice price = null;
            if(!prices.isEmpty()){price = prices.get(0);}
            if(price == null){price = new STKPrice();}



            // Missing price fields get defaults: today's date as FROMDATE, rule I, rounding 0 and
            // the description DEFAULT PRICE.
            if(price.FROMDATE.isEmpty()){price.FROMDATE = GENESIS.dateFormat.format(new Date());}
            if(price.PriceRule.isEmpty()){price.PriceRule = "I";}
            if(price.Rounding.isEmpty()){price.Rounding = "0";}

            price.CO = record.CO;price.BRANCH = record.BRANCH;price.STOCKCODE = record.STOCKCODE;
            // The price row is keyed to the record and the current PRICECODE. INCL and EXCL are
            // the record's defaults rounded by sg_RoundTo to SELLDECIMAL places.
            price.LINKCODE = record.LINKCODE;price.PRICECODE = PRICECODE;price.INCL = Utils.sg_RoundTo(record.DEFAULT_INCL, record.SELLDECIMAL);
            price.EXCL = Utils.sg_RoundTo(record.DEFAULT_EXCL, record.SELLDECIMAL);


            if(price.DESCRIPTION.isEmpty()){price.DESCRIPTION = "DEFAULT PRICE";}

            if(record.UNITS <= 0){record.UNITS = 1;}

            // CalculateSTKPrice completes the price row from the VAT rate and the last inclusive
            // cost.
            Utils.CalculateSTKPrice(price, vat, record.LastCostIncl);

            // Master, price and trigger are written in that order. The first failure shows its
            // error and returns, leaving dialog_new open and the list unchanged.
            if(!STKDB.updateSTKMaster(record)){
                curActivity.dlg.ErrorDialog("Failed To Save Stock File!");return;
            }


            if(!STKDB.updateSTKPrice(price)){
                curActivity.dlg.ErrorDialog("Failed To Save Stock Price!");return;
            }



            // The trigger records an UPDATE of the master under trigger_action, STKMST or
            // NEWSTKMST, with Y or N taken from alternative.
            if(!myDB.createAppTrigger(record.CO, record.BRANCH, trigger_action, "UPDATE", "STKMST", "", record.STOCKCODE, record.LINKCODE, record.DESCRIPTION1, alternative?"Y":"N","")){
                curActivity.dlg.ErrorDialog("Failed To Save Trigger!");return;
            }


            // NEWSTKMST saves report New Stock; every other action reports Stock Saved, with the
            // code and description.
            if(trigger_action.equalsIgnoreCase("NEWSTKMST")){
                StringBuilder msg = new StringBuilder("New Stock Save As Follows:<br><br>Stock code: <b>").append(record.STOCKCODE).append("</b>");
                if(!record.DESCRIPTION1.isEmpty()){msg.append("<br>Description: <b>").append(record.DESCRIPTION1).append("</b>");}
                curActivity.dlg.SuccessDialog(msg.toString());
            }else{
                StringBuilder msg = new StringBuilder("Stock Saved As Follows:<br><br>Stock code: <b>").append(record.STOCKCODE).append("</b>");
                if(!record.DESCRIPTION1.isEmpty()){msg.append("<br>Description: <b>").append(record.DESCRIPTION1).append("</b>");}
                curActivity.dlg.SuccessDialog(msg.toString());
            }


            // Closing dialog_new here is how EditStock learns that the save succeeded.
            if(dialog_new != null){dialog_new.dismiss(); }


            // The list is redrawn on the page the user was on, with the global lookup off.
            RefreshMethod(last_page,true);

            /** ONCE OFF SERVER TASK*/
            Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);



        }else{
            curActivity.dlg.ErrorDialog("Stock Code Missing!");
        }
    }


    /**
     * Rebuilds the local stock tables from the server in one background job. It clears the stored
     * stock images, then pulls ten record types in turn: masters, prices, sizes, splits, kit
     * masters, alternative barcodes, alternative stock codes, alternative suppliers, a transaction
     * summary and daily stats. Each type is fetched in pages of 1000 and every row is saved
     * through the matching STKDB update call. A failure ends only its own section. Duplicates are
     * then removed and a summary is shown.
     */
    void actImportRecord(){
        try {

            curActivity.dlg.StatusView(true,"Please wait...");
            Observable
                    .fromCallable(() -> {
                        SparseArray<String> result = new SparseArray<>();
                        try {
                            // Network and registration are checked first. Either failure returns
                            // E-0006 at once, before any data is touched.
                            if (!Utils.isNetworkConnected(curActivity)) {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, Not Network Connection Found!");
                                return result;
                            }
                            if (GENESIS.CurrentProfile == null) {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, App is Not Registered!");
                                return result;
                            }

                            // The licence skip flag is saved, forced to Y for the import, and
                            // restored after the last section.
                            String restore_skip=GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP="Y";
                            String CO=GENESIS.CurrentProfile.CO.toUpperCase();
                                String BRANCH=GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            StringBuilder MSG=new StringBuilder();
                            StringBuilder MSG2=new StringBuilder();
                            String PostURL=new StringBuilder().append(GENESIS.connection.ServerURL).append("V2").toString();

                            JSONObject postObject=GENESIS.connection.getMainPostObject();
                            boolean isFullImport=true;
                            // System setting 250 sets how far back transactions are fetched.
                            // Values of 2 or less become 3, and the count is negated so
                            // IncrementDay steps back from today: 30 gives a start 30 back, and 1
                            // gives a start 3 back.
                            int oneMonth=Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,250));
                            if(oneMonth<=2){
                                oneMonth=3;
                            }
                            oneMonth=oneMonth*-1;
                            Date imp_fromDate=Utils.IncrementDay(new Date(),oneMonth);

                            // Stored stock images are cleared before any download starts.
                            if(isFullImport){
                                //DELETE IMAGES
                                imgDB.clearSTKImages();
                            }

                            if(true){
                                int total=0;
                                int page=1;
                                int pageMax=1;
                                String resURL="";
                                boolean isError=false;
                                // Page loop. page and pageMax start at 1, so the first request
                                // always runs. Each good response replaces pageMax, total and page
                                // with the server's TOTAL_PAGES, RESULT_TOTAL and PAGE, and page
                                // is then advanced. With TOTAL_PAGES 3, pages 1, 2 and 3 are
                                // fetched and the loop ends at 4; with TOTAL_PAGES 0 it ends after
                                // the first request.
                                int PERPAGE=1000;
                                // The loop stops once page passes the server's page count, on a
                                // non-zero CODE, on a non-array RESULT, or on a null response.
                                while (page<=pageMax && isError==false){

                                    // publishStatus updates the status text with the page and,
                                    // once known, the page count, for example Stocks[2/3]*1000.
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stocks[").append(page)
                                            .append(pageMax>1?"/"+pageMax:"")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/FULL-STKMASTERS");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                // page is taken from the server's PAGE before it is
                                                // advanced, so the loop follows the server's count
                                                // rather than its own.
                                                pageMax=ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total=ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page=ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKMaster sql_record = JSONObjectConvert.JSON2STOCK(dataObject);
                                                        // Rows without a stock code are skipped. Rows
                                                        // without a company take the profile's uppercased
                                                        // company and branch.
                                                        if (!sql_record.STOCKCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKMaster(sql_record);
                                                        }
                                                    }
                                                }
                                                page++;
                                            } else {
                                                isError=true;
                                            }
                                        } else {
                                            // A non-zero CODE adds the server's message to MSG,
                                            // which turns the final result into X. A null
                                            // response, or a RESULT that is not an array, ends the
                                            // section without adding to MSG.
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError=true;
                                        }
                                    }else{
                                        isError=true;
                                    }
                                }
                                // total is the server's RESULT_TOTAL from the last page, not a
                                // count of rows saved.
                                if(total>0){
                                    MSG2.append("Stock Master <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }


                            // Prices follow the same paging. Rows without a price code are
                            // skipped.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Price[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKPRICE");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKPrice sql_record = JSONObjectConvert.JSON2STOCKPRICE(dataObject);
                                                        if (!sql_record.PRICECODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKPrice(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            } else {
                                                isError = true;
                                            }
                                        } else {
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Price <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }
                            // Sizes: rows without a size code are skipped, and errors are tagged
                            // [STKMSTSIZES].
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Master Sizes[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKMSTSIZES");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKMstSize sql_record = JSONObjectConvert.JSON2STOCKSIZE(dataObject);
                                                        if (!sql_record.SIZECODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKMstSizes(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            } else {
                                                isError = true;
                                            }
                                        } else {
                                            MSG.append("[STKMSTSIZES]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Sizes <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }
                            // Split codes: only rows with a SplitCode above zero are saved.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Splits[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKSPLITS");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKMstSplitCode sql_record = JSONObjectConvert.JSON2STOCKSPLIT(dataObject);
                                                        if (sql_record.SplitCode > 0) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKMstSplitCodes(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            } else {
                                                isError = true;
                                            }
                                        } else {
                                            MSG.append("[STKSPLITS]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Splits <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }
                             // Kit masters: rows need a stock code, and errors are tagged
                             // [STKKITMASTER].
                             if(true){
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Kit Master[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKKITMASTER");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKKitMaster sql_record = JSONObjectConvert.JSON2KITMST(dataObject);
                                                        if (!sql_record.STOCKCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKKitMaster(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            } else {
                                                isError = true;
                                            }
                                        } else {
                                            MSG.append("[STKKITMASTER]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Kit Master <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }
                            // Alternative barcodes: rows need a barcode, and error messages are
                            // added untagged.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Alt. Barcodes[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKALTBARCODES");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKAltBarcode sql_record = JSONObjectConvert.JSON2ALTBARCDOE(dataObject);
                                                        if (!sql_record.BARCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKAltBarcodes(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            } else {
                                                isError = true;
                                            }
                                        } else {
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Alt. Barcode <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }

                            // Alternative stock codes: rows need an alternative code.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Alt. Stock Codes[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKALTSTOCKCODES");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKAltStockCode sql_record = JSONObjectConvert.JSON2ALTCDOE(dataObject);
                                                        if (!sql_record.ALTCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKAltStockCodes(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            } else {
                                                isError = true;
                                            }
                                        } else {
                                            MSG.append("[STKALTSTOCKCODES]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Alt. Stock code <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }

                            // Alternative suppliers: rows need a supplier code.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Alt. Suppliers[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKALTSUPPLIERS");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKAltSuppliers sql_record = JSONObjectConvert.JSON2ALTSUPPLIER(dataObject);
                                                        if (!sql_record.SUPPCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKAltSuppliers(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            } else {
                                                isError = true;
                                            }
                                        } else {
                                            MSG.append("[STKALTSUPPLIERS]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Alt. Suppliers <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }

                            // Transaction summaries from imp_fromDate onwards; this is the only
                            // section that sends fromdate.
                            if(true){
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Transactions[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKTXAN-SUMMARY");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("fromdate", GENESIS.dateFormat.format(imp_fromDate));
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        String LN=ObjectJsonUtils.JSON_String(dataObject,"LINE");
                                                        STKTxan sql_record = JSONObjectConvert.JSON2STOCKTXAN(dataObject);
                                                        // A transaction without a warehouse is stored under
                                                        // warehouse 01.
                                                        if(sql_record.WH.isEmpty()){
                                                            sql_record.WH="01";
                                                        }
                                                        if (!sql_record.STOCKCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            // OldTxan is Y when the row carries a LINE value and
                                                            // N otherwise.
                                                            sql_record.OldTxan=LN.isEmpty()?"N":"Y";
                                                            // A blank DRCR is filled from the type: POSCSH,
                                                            // POSASL and STKRTD become C, and STKGRV, POSCSR and
                                                            // POSART become D. Other types keep a blank DRCR.
                                                            if(sql_record.DRCR.isEmpty()){
                                                                // Derive debit/credit from the transaction type
                                                                if(sql_record.TXTP.equalsIgnoreCase("POSCSH") ||
                                                                        sql_record.TXTP.equalsIgnoreCase("POSASL") ||
                                                                                sql_record.TXTP.equalsIgnoreCase("STKRTD")){
                                                                    sql_record.DRCR="C";
                                                                }else if(sql_record.TXTP.equalsIgnoreCase("STKGRV") ||
                                                                        sql_record.TXTP.equalsIgnoreCase("POSCSR") ||
                                                                        sql_record.TXTP.equalsIgnoreCase("POSART")
                                                                ){
                                                                    sql_record.DRCR="D";
                                                                }
                                                            }
                                                            STKDB.updateSTKTxan(sql_record);
                                                            try{
                                                                // With system setting 948 on, each imported
                                                                // transaction recalculates the balance for its stock
                                                                // and warehouse. When no balance comes back, an
                                                                // empty balance row is saved so the pair exists. A
                                                                // failure here is only logged and the import
                                                                // continues.
                                                                String DAT=Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,948);
                                                                if(DAT.equalsIgnoreCase("Y")){
                                                                    STKBalance sql_bal=null;
                                                                    sql_bal=STKDB.CalcSTKBalances(sql_record.CO,sql_record.BRANCH,sql_record.STOCKCODE,sql_record.WH);
                                                                    if(sql_bal==null){
                                                                        sql_bal=new STKBalance();
                                                                        sql_bal.STOCKCODE=sql_record.STOCKCODE;
                                                                        sql_bal.CO=CO;
                                                                        sql_bal.BRANCH=BRANCH;
                                                                        sql_bal.WH=sql_record.WH;
                                                                        STKDB.updateSTKBalance(sql_bal);
                                                                    }
                                                                }
                                                            }catch(Exception ex){
                                                                Log.e("IMPORT", "{STKBALANCE}" + ex.getMessage());
                                                            }
                                                        }
                                                    }
                                                }

                                                page++;
                                            } else {
                                                isError = true;
                                            }
                                        } else {
                                            MSG.append("[STKTXAN-SUMMARY]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Transactions <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }


                            // Daily stats: rows need a stock code, and their branch field is named
                            // Branch.
                            if(true){
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Daily Stats[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKDAILYSTATS");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKDailyStats sql_record = JSONObjectConvert.JSON2DAILYSTATS(dataObject);
                                                        if(!sql_record.StockCode.isEmpty()){
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.Branch=BRANCH;
                                                            }
                                                            STKDB.updateSTKDailyStats(sql_record,false);
                                                        }

                                                    }
                                                }

                                                page++;
                                            } else {
                                                isError = true;
                                            }
                                        } else {
                                            MSG.append("[STKDAILYSTATS]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Daily Stats <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }

                            // Duplicate masters and kit masters are removed after all sections,
                            // for the profile's company and branch; a failure here is ignored.
                            try{
                                STKDB.deleteSTKMasters_Duplicates(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH);
                                STKDB.deleteSTKKitMaster_Duplicates(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH);
                            }catch (Exception ex2){
                                ex2.fillInStackTrace();
                            }
                            GENESIS.API_LICENSE_SKIP=restore_skip;
                            // With no collected messages the result is code 0 with the per-section
                            // totals, or Done, nothing Found To Imported when every total was
                            // zero. Any collected messages give code X.
                            String values = MSG.toString();
                            if(values.isEmpty()){
                                result.put(0, "0");
                                values=MSG2.toString();
                                if(values.isEmpty()){
                                    values="Done, nothing Found To Imported";
                                }
                                result.put(1, values);
                            }else{
                                result.put(0, "X");
                                result.put(1, values);
                            }

                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            result.put(0, "E-0006");
                            result.put(1, UserMessage.friendly(ex));
                            result.put(2, "");
                        }
                        return result;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> values) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String RESULT_ID = Utils.Number_Map_String(values, 0);
                                String RESULT_MSG = Utils.Number_Map_String(values, 1);
                                // An empty code shows the message as an error. Code 0 shows the
                                // summary and redraws page 1 however the dialog closes.
                                if (RESULT_ID.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(RESULT_MSG);
                                } else {
                                    boolean result = RESULT_ID.equalsIgnoreCase("0");
                                    if (result) {
                                        curActivity.dlg.SuccessDialog(RESULT_MSG, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1,true);
                                            }

                                            @Override
                                            public void onError(Throwable msg) {
                                                RefreshMethod(1,true);
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(RESULT_MSG);
                                    }
                                }
                            } catch (Exception ex) {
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
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Checks only write access. PERMISSION_GRANTED is 0, so the comparison means granted.
     */
    private boolean hasFilePermission() {
        return ContextCompat.checkSelfPermission(this.curActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    /**
     * Exports the stock set to CSV. Without write permission it requests write and read with
     * request code 1, which onRequestPermissionsResult handles, and returns, so the user starts
     * the export again afterwards. With permission, PRICECODE and WH are worked out as in
     * RefreshMethod and the export runs in the background; success opens the exports folder when
     * its dialog closes.
     */
    void actExportCSVRecord() {
        try {
            String[] filePermissions = new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"
            };
            if (!hasFilePermission()) {
                Toast.makeText(curActivity, "[FILE] Permission Required", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(curActivity, filePermissions, 1);
                return;
            }
            this.curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                SparseArray<String> result;
                try {
                    // Same fallback chain as RefreshMethod: the session, then branch parameter 6,
                    // then 01 for the price code, and the session, then branch parameter 1 for the
                    // warehouse. The results are written to the fields.
                    PRICECODE = session.PRICECODE;
                    WH = session.DEFWH;
                    if (PRICECODE.isEmpty())
                        PRICECODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                    if (PRICECODE.isEmpty())
                        PRICECODE = "01";
                    if (WH.isEmpty())
                        WH = Utils.Number_Map_String(GENESIS.BR_Param, 1);
                    String USWH = !session.USERGROUP.equalsIgnoreCase("ADM") ? session.DEFWH : ""; //If user it's not an administrator add assigned warehouse to filter
                    result = STKDB.exportSTKMastersToCSV(
                            GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE,
                            USWH, WH, new HashMap<>(), "", 1000);

                } catch (Exception e) {
                    // An exception becomes an E-0006 result, so onNext reports it like any other
                    // failure.
                    SparseArray<String> error = new SparseArray<>();
                    e.fillInStackTrace();
                    error.put(0, "E-0006");
                    error.put(1, UserMessage.friendly(e));
                    error.put(2, "");
                    result = error;
                }
                return result;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> result) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String iSC = Utils.Number_Map_String(result, 0);
                                String iSM = Utils.Number_Map_String(result, 1);
                                if (iSC.isEmpty()) curActivity.dlg.ErrorDialog(iSM);
                                else {
                                    if (iSC.equalsIgnoreCase("0")) {
                                        // The exports folder opens however the success dialog
                                        // closes.
                                        curActivity.dlg.SuccessDialog(iSM, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                //When close success open exports root folder in files
                                                Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(iSM);
                                    }
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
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
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }


    /**
     * Refreshes one stock from the server. The master is fetched by stock code; each returned
     * master is saved, its quick-menu entries refreshed, and then its prices, sizes, kit masters,
     * alternative barcodes, alternative stock codes, transaction summary and daily stats are
     * fetched, followed by balances. Only when no section reported an error are duplicates removed
     * and transactions summed.
     */
    void actImportRecordStock(final STKMaster StockModel) {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                SparseArray<String> results = new SparseArray<>();
                try {
                    if (GENESIS.CurrentProfile == null) {
                        results.put(0, "E-0006");
                        results.put(1, "Sorry, App is Not Registered!");
                        return results;
                    } else {
                        // The licence skip flag is forced to Y and restored once all requests are
                        // done.
                        String API_LIC_SKIP = GENESIS.API_LICENSE_SKIP;
                        GENESIS.API_LICENSE_SKIP = "Y";
                        String Static_Company = GENESIS.CurrentProfile.CO.toUpperCase();
                        String Static_Branch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                        final String PATH = GENESIS.connection.ServerURL + "V2";
                        final JSONObject MainObj = GENESIS.connection.getMainPostObject();
                        ListMultimap<String, String> getParam1;
                        JsonObject jResponse;
                        String URL;
                        StringBuilder error = new StringBuilder();
                        // Network is checked after the profile check and before any request.
                        if (!Utils.isNetworkConnected(curActivity)) {
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, No Network Connection Found!");
                            return results;
                        }
                        // Unlike the full import, system setting 250 is used as it stands, with no
                        // minimum; a setting of 0 makes FromDate today.
                        int HistoryDays = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                        Date FromDate = Utils.IncrementDay(new Date(), HistoryDays * -1);
                        // The master request is unpaged and filtered by stock code, and the loop
                        // handles every record it returns.
                        URL = Utils.CombineURL(PATH, "LOCAL-STOCK/FULL-STKMASTERS");
                        getParam1 = ArrayListMultimap.create();
                        getParam1.put("stkco", Static_Company);
                        getParam1.put("stkbranch", Static_Branch);
                        getParam1.put("stockcode", StockModel.STOCKCODE);
                        getParam1.put("page", String.valueOf(1));
                        getParam1.put("pagemax", String.valueOf(1000));
                        getParam1.put("pagination", "N");
                        getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                        jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                        if (jResponse != null) {
                            String CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                            if (CODE.equalsIgnoreCase("0")) {
                                if (jResponse.get("RESULT") instanceof JsonArray) {
                                    JsonArray StockArry = jResponse.getAsJsonArray("RESULT");
                                    for (int iIndex = 0; iIndex < StockArry.size(); iIndex++) {
                                        JsonObject eDoc = StockArry.get(iIndex).getAsJsonObject();
                                        if (eDoc != null) {
                                            STKMaster StockRcd = JSONObjectConvert.JSON2STOCK(eDoc);
                                            if (!StockRcd.STOCKCODE.isEmpty()) {
                                                if (StockRcd.CO.isEmpty()) {
                                                    StockRcd.CO = Static_Company;
                                                    StockRcd.BRANCH = Static_Branch;
                                                }
                                                // updateQuickMenuStocks brings quick-menu entries in
                                                // line with the new master.
                                                STKDB.updateSTKMaster(StockRcd);
                                                STKDB.updateQuickMenuStocks(StockRcd);

                                                //----------------------------------STKPRICE----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKPRICE");
                                                // Each related request is keyed by the record's
                                                // stock and link code and sent unpaged.
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKPrice PRICE = JSONObjectConvert.JSON2STOCKPRICE(eDoc);
                                                                    if (!PRICE.PRICECODE.isEmpty()) {
                                                                        if (PRICE.CO.isEmpty()) {
                                                                            PRICE.CO = Static_Company;
                                                                            PRICE.BRANCH = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKPrice(PRICE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // A non-zero CODE adds the message to error, which
                                                        // makes the final result X; a null response adds
                                                        // nothing.
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKPRICE----------------------------------------------
                                                //----------------------------------STKMSTSIZES----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKMSTSIZES");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKMstSize SIZE = JSONObjectConvert.JSON2STOCKSIZE(eDoc);
                                                                    if (!SIZE.SIZECODE.isEmpty()) {
                                                                        if (SIZE.CO.isEmpty()) {
                                                                            SIZE.CO = Static_Company;
                                                                            SIZE.BRANCH = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKMstSizes(SIZE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append("[STKMSTSIZES]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKMSTSIZES----------------------------------------------
                                                //----------------------------------STKKITMASTER----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKKITMASTER");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKKitMaster KIT = JSONObjectConvert.JSON2KITMST(eDoc);
                                                                    if (!KIT.STOCKCODE.isEmpty()) {
                                                                        if (KIT.CO.isEmpty()) {
                                                                            KIT.CO = Static_Company;
                                                                            KIT.BRANCH = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKKitMaster(KIT);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append("[STKKITMASTER]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKKITMASTER----------------------------------------------
                                                //----------------------------------STKALTBARCODES----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKALTBARCODES");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKAltBarcode BARCODE = JSONObjectConvert.JSON2ALTBARCDOE(eDoc);
                                                                    if (!BARCODE.BARCODE.isEmpty()) {
                                                                        if (BARCODE.CO.isEmpty()) {
                                                                            BARCODE.CO = Static_Company;
                                                                            BARCODE.BRANCH = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKAltBarcodes(BARCODE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKALTBARCODES----------------------------------------------
                                                //----------------------------------STKALTSTOCKCODES----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKALTSTOCKCODES");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKAltStockCode ALTCODE = JSONObjectConvert.JSON2ALTCDOE(eDoc);
                                                                    if (!ALTCODE.ALTCODE.isEmpty()) {
                                                                        if (ALTCODE.CO.isEmpty()) {
                                                                            ALTCODE.CO = Static_Company;
                                                                            ALTCODE.BRANCH = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKAltStockCodes(ALTCODE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append("[STKALTSTOCKCODES]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKALTSTOCKCODES----------------------------------------------
                                                //----------------------------------STKTXAN----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKTXAN-SUMMARY");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("fromdate", GENESIS.dateFormat.format(FromDate));
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    String LINE = ObjectJsonUtils.JSON_String(eDoc, "LINE");
                                                                    STKTxan TXAN = JSONObjectConvert.JSON2STOCKTXAN(eDoc);
                                                                    // Transaction rows need both a stock code and a
                                                                    // warehouse here, whereas the full import defaults a
                                                                    // missing warehouse to 01.
                                                                    if (!TXAN.STOCKCODE.isEmpty() && !TXAN.WH.isEmpty()) {
                                                                        if (TXAN.CO.isEmpty()) {
                                                                            TXAN.CO = Static_Company;
                                                                            TXAN.BRANCH = Static_Branch;
                                                                        }
                                                                        TXAN.OldTxan = LINE.isEmpty() ? "N" : "Y";
                                                                        // Derive debit/credit from the transaction type when it is missing
                                                                        if (TXAN.DRCR.isEmpty()) {
                                                                            if (TXAN.TXTP.equalsIgnoreCase("POSCSH") || TXAN.TXTP.equalsIgnoreCase("POSASL") || TXAN.TXTP.equalsIgnoreCase("STKRTD")) {
                                                                                TXAN.DRCR = "C";
                                                                            } else if (TXAN.TXTP.equalsIgnoreCase("STKGRV") || TXAN.TXTP.equalsIgnoreCase("POSCSR") || TXAN.TXTP.equalsIgnoreCase("POSART")) {
                                                                                TXAN.DRCR = "D";
                                                                            }
                                                                        }
                                                                        STKDB.updateSTKTxan(TXAN);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append("[STKTXAN-SUMMARY]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKTXAN----------------------------------------------
                                                //--------------------------------------STKDAILYSTATS----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKDAILYSTATS");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKDailyStats STK = JSONObjectConvert.JSON2DAILYSTATS(eDoc);
                                                                    if (!STK.StockCode.isEmpty()) {
                                                                        if (STK.CO.isEmpty()) {
                                                                            STK.CO = Static_Company;
                                                                            STK.Branch = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKDailyStats(STK, false);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append("[STKDAILYSTATS]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKDAILYSTATS----------------------------------------------
                                                //--------------------------------------STKBALANCES----------------------------------------------
                                                if (stockDB.BALANCE_STOCK_SET.contains(StockRcd.STOCKTYPE.toUpperCase())) {
                                                    // Balances are recalculated only for stock types in
                                                    // BALANCE_STOCK_SET: first for the record's default
                                                    // warehouse, then for branch parameter 1's warehouse
                                                    // when that one differs.
                                                    STKDB.CalcSTKBalances(StockRcd.CO, StockRcd.BRANCH, StockRcd.STOCKCODE, StockRcd.DEFAULTWH);
                                                    if (!Utils.Number_Map_String(GENESIS.BR_Param, 1).equalsIgnoreCase(StockRcd.DEFAULTWH)) {
                                                        STKDB.CalcSTKBalances(StockRcd.CO, StockRcd.BRANCH, StockRcd.STOCKCODE, Utils.Number_Map_String(GENESIS.BR_Param, 1));
                                                    }
                                                }
                                                //--------------------------------------STKBALANCES----------------------------------------------
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A non-zero CODE on the master request is reported. A null master
                                // response adds nothing, and the job reports Done.
                                error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                error.append("<br/>");
                            }
                        }
                        GENESIS.API_LICENSE_SKIP = API_LIC_SKIP;
                        if (error.toString().isEmpty()) {
                            STKDB.deleteSTKMasters_Duplicates(Static_Company, Static_Branch);
                            STKDB.deleteSTKKitMaster_Duplicates(Static_Company, Static_Branch);
                            // Transactions are summed over the same HistoryDays used for the
                            // transaction request.
                            STKDB.sumSTKTxan(Static_Company, Static_Branch, HistoryDays);
                            results.put(0, "0");
                            results.put(1, "Done");
                        } else {
                            results.put(0, "X");
                            results.put(1, error.toString());
                        }
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    results.put(0, "E-0006");
                    results.put(1, UserMessage.friendly(ex));
                    results.put(2, "");
                }
                return results;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> response) {
                            // Reading the result and showing it are wrapped separately, so a
                            // failure in either shows its own friendly error.
                            boolean ERROR;
                            String CODE;
                            String MSG;
                            try {
                                curActivity.dlg.StatusView(false, "");
                                CODE = Utils.Number_Map_String(response, 0);
                                MSG = Utils.Number_Map_String(response, 1);
                                if (CODE.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(MSG);
                                    return;
                                }
                                ERROR = !CODE.equalsIgnoreCase("0");
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                return;
                            }
                            try {
                                if (!ERROR) {
                                    curActivity.dlg.SuccessDialog(MSG, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            RefreshMethod(last_page, true);
                                        }

                                        @Override
                                        public void onError(Throwable err) {
                                            RefreshMethod(last_page, true);
                                        }
                                    });
                                } else {
                                    curActivity.dlg.ErrorDialog(MSG);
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
     * Renders and previews a price label for a stock, then lets the user print it or change
     * rotation. The template comes from system setting 1500 and the price from the current
     * PRICECODE; each missing piece stops with its own error. The preview image is rendered in the
     * background. The print button sends the label text already built, and a different rotation
     * re-runs this method.
     */
    void PrintPriceLabel(STKMaster STK, String rotation) {
        // The printer helper is created on first use and kept in the field.
        if (myPrinter == null) myPrinter = new MyPrinter(curActivity);
        SysPrintTemplate sysPrintTemplate = myDB.getSysPrintTemplate(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1500));
        if (sysPrintTemplate == null) {
            curActivity.dlg.ErrorDialog("No Label Template Found");
            return;
        }
        if (STK == null) {
            curActivity.dlg.ErrorDialog("No valid stock master found");
            return;
        }
        // PRICECODE is whatever the last refresh or export set.
        STKPrice stkPrice = STKDB.getSTKPrice(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE, PRICECODE);
        if (stkPrice == null) {
            curActivity.dlg.ErrorDialog("No valid price(" + PRICECODE + ") found");
            return;
        }
        if (myPrinter == null){
            curActivity.dlg.ErrorDialog("Printer is not ready");
            return;
        }
        // The label text is built on the main thread from template, stock, price and rotation. The
        // raw template body and the filled label are logged at debug level.
        String label_data = myPrinter.getPriceLabel(sysPrintTemplate, STK, stkPrice, rotation);
        if (label_data != null) {
            Log.d("LABEL-DATA-RAW", sysPrintTemplate.BODY);
            Log.d("LABEL-DATA", label_data);
        }
        if (label_data == null || label_data.isEmpty()) {
            curActivity.dlg.ErrorDialog("Failed to generate label");
            return;
        }
        curActivity.dlg.StatusView(true, "Please wait for preview...");
        // Rendering returns null on failure. RxJava 3 treats a null from fromCallable as an error,
        // so that case arrives at onError.
        Observable.fromCallable(() -> {
            try {
                // App parameter 0x27 of SYS/SYS gives the label mode, N when absent. Template
                // sizes are stored in centimetres and converted to inches for the renderer.
                AppParam appParam = myDB.getAppParam("SYS","SYS", 0x27);
                String label_mode = "N";
                if (appParam  != null) label_mode = appParam.ParamValue;
                double lWidth   = Utils.CM2INCH(sysPrintTemplate.CM_X);
                double lHeight  = Utils.CM2INCH(sysPrintTemplate.CM_Y);
                return Utils.LabelPreview(label_data, label_mode, sysPrintTemplate.DENSITY.toLowerCase(), lWidth, lHeight);
            }catch (Exception e){
                e.fillInStackTrace();
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Bitmap m_bmp) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            if (m_bmp == null) {
                                curActivity.dlg.ErrorDialog("Failed To Get Preview");
                                return;
                            }
                            String sMSGEXT = "Stock Code: <b>" + TextUtils.htmlEncode(STK.STOCKCODE) + "</b><br>Description: <b>" + TextUtils.htmlEncode(STK.DESCRIPTION1) + "</b>";
                            // The preview dialog is created once and reused. Its content view is
                            // set again on every call, so its controls are rebound each time.
                            if (dialog_view == null) dialog_view = new GenesisDialog(getContext(), 17);
                            dialog_view.setContentView(za.co.melsania.standalonetill.R.layout.dlg_label_preview);
                            TextView title = dialog_view.findViewById(za.co.melsania.standalonetill.R.id.title);
                            TextView imgMsg = dialog_view.findViewById(za.co.melsania.standalonetill.R.id.imgMsg);
                            Button btnPrint = dialog_view.findViewById(za.co.melsania.standalonetill.R.id.btnPrint);
                            imgMsg.setVisibility(View.VISIBLE);
                            View vwRotation = dialog_view.findViewById(za.co.melsania.standalonetill.R.id.vwRotation);
                            Spinner spRotation = dialog_view.findViewById(za.co.melsania.standalonetill.R.id.spRotation);
                            ImageView imgPreview = dialog_view.findViewById(za.co.melsania.standalonetill.R.id.imgPreview);
                            ImageButton btnClose = dialog_view.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                            btnClose.setOnClickListener(v -> dialog_view.dismiss());
                            imgPreview.setImageBitmap(m_bmp);
                            imgMsg.setText(Utils.fromHtml(sMSGEXT));
                            title.setText(Utils.fromHtml("Price Label"));
                            vwRotation.setVisibility(View.GONE);

                            if (rotation.equalsIgnoreCase("R")) spRotation.setSelection(1);
                            else if (rotation.equalsIgnoreCase("I")) spRotation.setSelection(2);
                            else if (rotation.equalsIgnoreCase("B")) spRotation.setSelection(3);
                            else spRotation.setSelection(0);

                            // Printing sends the prepared label. Status 0 shows the printer's
                            // message as success; anything else shows it as an error.
                            btnPrint.setOnClickListener(v -> {
                                try {
                                    SparseArray<String> outMsg =myPrinter.PrintLabel(label_data);
                                    if (Utils.Number_Map_String(outMsg, 0).equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(Utils.Number_Map_String(outMsg, 1));
                                    }else
                                        curActivity.dlg.ErrorDialog(Utils.Number_Map_String(outMsg, 1));
                                }catch (Exception e){
                                    // A printing failure is shown in an error dialog.
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            });

                            // Re-render the preview when a different rotation is picked
                            spRotation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long p) {
                                    // The code is taken from the spinner text with StripCode, and
                                    // an empty code means N. Spinners report their initial
                                    // selection after layout; comparing with the current rotation
                                    // keeps that first report from restarting the preview, so only
                                    // a real change re-renders.
                                    String newRotation = Utils.StripCode(spRotation.getSelectedItem().toString());
                                    if (newRotation.isEmpty()) newRotation = "N";
                                    if (!newRotation.equalsIgnoreCase(rotation)) {
                                        PrintPriceLabel(STK, newRotation);
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) { }
                            });

                            // The dialog is shown only while its context is still active, so a
                            // finishing activity gets no dialog.
                            if (Utils.isContextActive(dialog_view.getContext())) dialog_view.show();
                        }catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                    @Override
                    public void onComplete() {}
                });
    }
    /**
     * Closes the four database handles, each in its own try, so one failure does not stop the rest
     * from closing. Called from onPause and onDestroy.
     */
    void CloseAllDB(){
        try {
            if (myDB != null) myDB.close();
        }catch (Exception e){ e.fillInStackTrace();}

        try {
            if (STKDB != null) STKDB.close();
        }catch (Exception e){ e.fillInStackTrace();}

        try {
            if (ACCDB != null) ACCDB.close();
        }catch (Exception e){ e.fillInStackTrace();}

        try {
            if (imgDB != null) imgDB.close();
        }catch (Exception e){ e.fillInStackTrace();}
    }


	/**
	 * Opens the action menu for one stock. Buttons are shown or hidden according to user stock
	 * access entries. Each navigation button opens its screen through launchActivity, so the list
	 * redraws on return. Long-pressing the title uploads the stock and its related rows to the
	 * server.
	 */
	protected void DocOptions(STKMaster STK){
		try {
			// Cleared so that an image save cannot attach to a stock chosen earlier.
			SELECTED_STK=null;
			GenesisDialog dlgCrt = new GenesisDialog(curActivity, Gravity.CENTER);
			dlgCrt.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);
			TextView txtTitle = (TextView) dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.title);
			final ImageButton btnClose = (ImageButton) dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
			btnClose.setOnClickListener(view -> dlgCrt.dismiss());

			Button btn1 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn1);
			Button btn2 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn2);
			Button btn3 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn3);
			Button btn4 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn4);
			Button btn5 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn5);
			Button btn6 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn6);
			Button btn7 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn7);
			Button btn8 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn8);
			Button btn9 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn9);
			Button btn10 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn10);
			Button btn11 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn11);
			Button btn12 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn12);

			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn3.setVisibility(View.VISIBLE);
			btn4.setVisibility(View.VISIBLE);
			// Kit Items appears only for stock type K.
			btn5.setVisibility(STK.STOCKTYPE.equalsIgnoreCase("K")?View.VISIBLE:View.GONE);
			btn6.setVisibility(View.VISIBLE);
			btn7.setVisibility(View.VISIBLE);
			btn12.setVisibility(View.VISIBLE);
			btn8.setVisibility(View.VISIBLE);

			btn1.setText(Utils.fromHtml("View"));
			btn2.setText(Utils.fromHtml("Add To Menu"));
			btn3.setText(Utils.fromHtml("Transactions"));
			btn4.setText(Utils.fromHtml("Split Codes"));
			btn5.setText(Utils.fromHtml("Kit Items"));
			btn6.setText(Utils.fromHtml("Upload Image"));
			btn7.setText(Utils.fromHtml("Import Family"));
			btn8.setText(Utils.fromHtml("Print Label"));
			btn12.setText(Utils.fromHtml("Delete"));

			Log.d("USR-STK-ACCESS", "38 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 38));
			Log.d("USR-STK-ACCESS", "64 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 64));

			Log.d("USR-STK-ACCESS", "119 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 119));
			Log.d("USR-STK-ACCESS", "102 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 102));
			Log.d("USR-STK-ACCESS", "40 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 40));

			// Each access entry allows its buttons when it is Y or S. Entry 38 controls View, Add
			// To Menu, Kit Items and Upload Image; 64 also gates Upload Image; 119 gates
			// Transactions; 102 Split Codes; and 40 Delete. Import Family and Print Label are not
			// gated.
			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 38).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 38).equalsIgnoreCase("S")){
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
				btn5.setVisibility(View.GONE);
				btn6.setVisibility(View.GONE);
			}
			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 64).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 64).equalsIgnoreCase("S")){
				btn6.setVisibility(View.GONE);
			}

			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 119).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 119).equalsIgnoreCase("S")){
				btn3.setVisibility(View.GONE);
			}
			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 102).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 102).equalsIgnoreCase("S")){
				btn4.setVisibility(View.GONE);
			}
			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 40).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 40).equalsIgnoreCase("S")){
				btn12.setVisibility(View.GONE);
			}

			btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
			btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.add_50), null, null);
			btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.transaction), null, null);
			btn12.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.delete_50), null, null);
			btn6.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.camera), null, null);

			btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
			btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
			btn7.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
			btn8.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.print_50), null, null);

			// The selected stock is passed as the STKMASTER extra, and the menu closes after
			// launching.
			btn1.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, StockViewActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			// The menu picker returns STKQUICKSCAN and STKMASTER, which the result handler uses to
			// append the button.
			btn2.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, SelectSTKQuickScanActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			btn3.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, STKTransactionsActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			btn4.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, SplitCodesActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			btn5.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, KitItemsActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			btn12.setOnClickListener(view -> {
                try {
                    // Only items without transactions may be deleted
                    if ((STKDB.Total_STKTxan(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE)) == 0) {
                        // Delete is offered only when the stock has no transactions; otherwise an
                        // error explains why.
                        GenesisDialog dlgDealerRegistration = new GenesisDialog(curActivity, Gravity.CENTER);
                        dlgDealerRegistration.setContentView(R.layout.dialog_query);
                        TextView txtDealerTitle = (TextView) dlgDealerRegistration.findViewById(R.id.title);
                        TextView txtMessage = dlgDealerRegistration.findViewById(R.id.message);
                        Button btnYes = (Button) dlgDealerRegistration.findViewById(R.id.btnYes);
                        Button btnNo = (Button) dlgDealerRegistration.findViewById(R.id.btnNo);
                        ImageButton btnCloseQuery = (ImageButton) dlgDealerRegistration.findViewById(R.id.btnClose);

                        btnCloseQuery.setOnClickListener(view1 -> {
                            dlgDealerRegistration.dismiss();
                        });

                        btnNo.setOnClickListener(view1 -> {
                            dlgDealerRegistration.dismiss();
                        });

                        btnYes.setOnClickListener(view1 -> {
                            try {
                                // A successful delete writes a DELETE trigger for the profile's
                                // company and branch. If the deleted row was the only one on a
                                // page after the first, last_page drops by one so the redraw does
                                // not land on an empty page: deleting the single item on page 4
                                // redraws page 3.
                                if (STKDB.deleteSTKMaster(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE)) {
                                    myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKMST", "DELETE", "", "", STK.STOCKCODE, STK.LINKCODE, "", "", "");
                                    if (objAdapter != null && objAdapter.getCount() == 1 && last_page > 1) last_page--;
                                }
                                // The list is redrawn and both dialogs close even when the delete
                                // returned false.
                                RefreshMethod(last_page, true);
                                dlgCrt.dismiss();
                                dlgDealerRegistration.dismiss();
                            } catch (Exception e) {
                                Toast.makeText(curActivity, UserMessage.friendly(e, "close this screen"), Toast.LENGTH_LONG).show();
                            }
                        });

                        btnNo.setText(za.co.melsania.standalonetill.R.string.no);
                        btnYes.setText(za.co.melsania.standalonetill.R.string.yes);

                        txtDealerTitle.setText(Utils.fromHtml("Delete"));
                        // Code and description are HTML-escaped because the message is rendered
                        // with fromHtml.
                        txtMessage.setText(Utils.fromHtml("Are you sure you want to delete Stock <b>" + TextUtils.htmlEncode(STK.STOCKCODE) + " - " + TextUtils.htmlEncode(STK.DESCRIPTION1) + "</b>?"));
                        dlgDealerRegistration.show();
                    } else {
                        curActivity.dlg.ErrorDialog("Sorry, You can not delete item with transactions!");
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

			btn6.setOnClickListener(view -> {
                try {
                    // The stock is remembered for the save step in ManipulateImage, because the
                    // image arrives later through the activity result.
                    SELECTED_STK = STK;
                    TakePic();
                } catch (Exception e) {
                    e.fillInStackTrace();
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

			btn7.setOnClickListener(view -> {
                try {
                    // Import Family refreshes this stock and its related rows from the server.
                    actImportRecordStock(STK);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            btn8.setOnClickListener(view -> {
                try {
                    // Labels start unrotated, with rotation N.
                    PrintPriceLabel(STK, "N");
                } catch (Exception e) {
                    e.fillInStackTrace();
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

			txtTitle.setText(Utils.fromHtml("<b>Stock: "+TextUtils.htmlEncode(STK.DESCRIPTION1)+"</b>"));
			// Long press on the title uploads this stock item and its related records to the server
			txtTitle.setOnLongClickListener(view -> {
				try {
					curActivity.dlg.StatusView(true, "Exporting to server...");

					// The upload gathers the stock's balances, kit sales and daily stats for
					// today's period and day, its kit masters, prices, alternative barcodes, stock
					// codes and suppliers, and its audit rows, and sends them in one
					// UpdateStkMaster call.
					Observable.fromCallable(()->{
						SparseArray<String>  message = new SparseArray<>();
						try{
							if (GENESIS.CurrentProfile==null) {
								message.put(0,"E-0006");
								message.put(1,"Sorry, App is Not Registered!");
								return message;
							}

							// If the date formats fail, period and day stay 0 and the searches run
							// with those values.
							int dayNo = 0, period = 0;
							try{
								dayNo = Utils.String2Int(GENESIS.dayNoFormat.format(new Date()));
								period = Utils.String2Int(GENESIS.APFormat.format(new Date()));
							}catch (Exception ex){
								ex.fillInStackTrace();
							}

							// With no stored balances, a balance for the default warehouse is
							// calculated, but only for types in BALANCE_STOCK_SET.
							List<STKBalance> LIST_STK_BALANCE = STKDB.getSTKBalances(STK.CO, STK.BRANCH, STK.STOCKCODE);
							if(LIST_STK_BALANCE.isEmpty()) {
								if (stockDB.BALANCE_STOCK_SET.contains(STK.STOCKTYPE.toUpperCase())) {
									LIST_STK_BALANCE.add(STKDB.CalcSTKBalances(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.DEFAULTWH));
								}
							}

							List<STKKitSales> LIST_STK_KIT_SALES = STKDB.searchSTKKitSales(STK.CO, STK.BRANCH, STK.STOCKCODE, period, dayNo, "", 0, 0);
							List<STKDailyStats> LIST_STK_DAILY_STATS = STKDB.searchSTKDailyStats(STK.CO, STK.BRANCH, STK.STOCKCODE, period, dayNo, "", 0, 0);
							List<STKKitMaster> LIST_STK_KIT_MASTERS = STKDB.searchSTKKitMaster(STK.CO, STK.BRANCH, STK.STOCKCODE, "", 0, 0);

							List<STKPrice> LIST_STK_PRICE = STKDB.getSTKPrices(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE);
							List<STKAltBarcode> LIST_STK_ALT_BARCODE = STKDB.getSTKAltBarcodes(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE);
							List<STKAltStockCode> LIST_STK_ALT_STOCK = STKDB.getSTKAltStockCodes(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE);
							List<STKAltSuppliers> LIST_STK_ALT_SUPPLIERS = STKDB.getSTKAltSuppliers(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE);

							List<SysAudit> SYS_AUDIT = myDB.getSysAuditsToBeUploaded(STK.CO, STK.BRANCH, "STK", "", "", STK.STOCKCODE, STK.LINKCODE);
							message = serverSTKConnection.UpdateStkMaster(STK.CO, STK.BRANCH, STK, LIST_STK_PRICE, LIST_STK_ALT_SUPPLIERS,
									LIST_STK_ALT_BARCODE, LIST_STK_ALT_STOCK, LIST_STK_BALANCE, LIST_STK_KIT_SALES, LIST_STK_DAILY_STATS,
									LIST_STK_KIT_MASTERS, SYS_AUDIT);
							// Each audit row sent is passed to updateSysAudit only after the
							// server returns code 0.
							if (Utils.Number_Map_String(message,0).equalsIgnoreCase("0")) {
								for (SysAudit audit : SYS_AUDIT) {
									myDB.updateSysAudit(audit);
								}
							}
						}catch (Exception ex){
							ex.fillInStackTrace();
							message.put(0,"E-0006");
							message.put(1,UserMessage.friendly(ex));
							message.put(2,"");
						}
						return message;
					}).subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Observer<SparseArray<String>>() {
								@Override
								public void onSubscribe(Disposable d) {
									disposables.add(d);
								}

								@Override
								public void onNext(SparseArray<String> message) {
									try{
										curActivity.dlg.StatusView(false, "");
										String status = Utils.Number_Map_String(message, 0);
										String json_data = Utils.Number_Map_String(message, 1);
										if(status.isEmpty()){
											curActivity.dlg.ErrorDialog(json_data);
											return;
										}
										if (status.equalsIgnoreCase("0")) {
											curActivity.dlg.SuccessDialog(json_data, new DialogUtils.DialogListenerCallback() {
												@Override
												public void onClose() {
													RefreshMethod(last_page, true);
												}

												@Override
												public void onError(Throwable e) {
													RefreshMethod(last_page, true);
												}
											});

										} else {
											curActivity.dlg.ErrorDialog(json_data);
										}
									}catch(Exception ex){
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
				}catch (Exception ex){
					curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
				}
				// Returning false reports the long press as not consumed.
				return false;
			});
			dlgCrt.show();
		}catch (Exception ex){
			curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
		}
	}

    /**
     * Offers capture or pick for the product image. Capture goes through StartCamera, and pick
     * opens a document picker for image files. Both results return to launchActivity, which
     * decodes them and opens ManipulateImage.
     */
    private void TakePic() {

        GenesisDialog dialog = new GenesisDialog( curActivity, Gravity.CENTER );
        dialog.setContentView( za.co.melsania.standalonetill.R.layout.dialog_browser_options );
        ImageButton btnClose = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnClose );
        TextView title = dialog.findViewById( za.co.melsania.standalonetill.R.id.title );
        Button btnSelect = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnSelect );
        Button btnCapture = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnCapture );
        title.setText( "Take Photo" );

        btnClose.setOnClickListener( v -> {
            dialog.dismiss();
        } );

        btnCapture.setOnClickListener( v -> {
            dialog.dismiss();
            try {
                StartCamera();
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
                e.fillInStackTrace();
            }
        } );

        btnSelect.setOnClickListener( v -> {
            dialog.dismiss();
            try {
                // The intent starts as an image-capture intent, but its action is replaced with
                // GET_CONTENT, so what launches is a picker of openable image content.
                Intent filesnap = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                filesnap.setAction( Intent.ACTION_GET_CONTENT );
                filesnap.addCategory( Intent.CATEGORY_OPENABLE );
                filesnap.setType( "image/*" );
                launchActivity.launch( filesnap );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        dialog.show();
    }

    /**
     * Shows the image with rotate, recapture and save. A rotation rebuilds the dialog with the
     * rotated bitmap and the description typed so far, so rotations add up: pressing 90 twice
     * gives 180. Save uploads the image for SELECTED_STK in the background and redraws the list on
     * success.
     */
    private void ManipulateImage(Bitmap _bitmap, String _description) {

        GenesisDialog dialog = new GenesisDialog( curActivity, Gravity.CENTER );
        dialog.setContentView( za.co.melsania.standalonetill.R.layout.dialog_result_image );
        ImageButton btnClose = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnClose );
        TextView title = dialog.findViewById( za.co.melsania.standalonetill.R.id.title );
        ImageView imgFile = dialog.findViewById( za.co.melsania.standalonetill.R.id.imgFile );
        Button btnRecapture = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnRecapture );
        Button btnSave = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnSave );
        Button btn_90 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn90 );
        Button btn_180 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn180 );
        Button btn_270 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn270 );
        TextInputEditText edtDesc = dialog.findViewById( za.co.melsania.standalonetill.R.id.edtDesc );


        title.setText( Utils.fromHtml( "Product Image" ) );
        imgFile.setImageBitmap( _bitmap );
        edtDesc.setText( _description );

        btnClose.setOnClickListener( v -> {
            dialog.dismiss();
        } );

        btn_90.setOnClickListener( v -> {
            try {
                String _dsc = Objects.requireNonNull( edtDesc.getText() ).toString();
                Bitmap bp = Utils.RotateBitmap( _bitmap, 90.0F );
                dialog.dismiss();
                ManipulateImage( bp, _dsc );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        btn_180.setOnClickListener( v -> {
            try {
                String _dsc = Objects.requireNonNull( edtDesc.getText() ).toString();
                Bitmap bp = Utils.RotateBitmap( _bitmap, 180.0F );
                dialog.dismiss();
                ManipulateImage( bp, _dsc );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        btn_270.setOnClickListener( v -> {
            try {
                String _dsc = Objects.requireNonNull( edtDesc.getText() ).toString();
                Bitmap bp = Utils.RotateBitmap( _bitmap, 270.0F );
                dialog.dismiss();
                ManipulateImage( bp, _dsc );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        btnRecapture.setOnClickListener( v -> {
            dialog.dismiss();
            try {
                TakePic();
            } catch (Exception e) {
                Toast.makeText( curActivity, UserMessage.friendly( e, "close this screen" ), Toast.LENGTH_LONG ).show();
            }

        } );

        btnSave.setOnClickListener( v -> {
            try {
                String _dsc = Objects.requireNonNull( edtDesc.getText() ).toString();
                // Saving needs both a selected stock and a bitmap; otherwise the dialog simply
                // closes.
                if (SELECTED_STK != null && _bitmap != null) {
                    curActivity.dlg.StatusView( true, "Please wait..." );

                    Observable.fromCallable( () -> {
                        SparseArray<String> _return = new SparseArray<>();
                        try {
                            List<BitmapDesc> listprojimages = new ArrayList<>();
                            BitmapDesc bitmapDesc = new BitmapDesc();
                            bitmapDesc.DATA = _bitmap;
                            bitmapDesc.DESC = _dsc;
                            // An empty description is sent as unknown.
                            if (bitmapDesc.DESC.isEmpty()) {
                                bitmapDesc.DESC = "unknown";
                            }
                            listprojimages.add( bitmapDesc );
                            // SaveSTKImages receives the stock and link code, 0 and the one-image
                            // list, and its SparseArray is the job's result.
                            return GENESIS.connection.SaveSTKImages( SELECTED_STK.STOCKCODE, SELECTED_STK.LINKCODE, 0, listprojimages );
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            _return.put( 0, "E-0006" );
                            _return.put( 1, UserMessage.friendly( e ) );
                        }
                        return _return;
                    } ).subscribeOn( Schedulers.io() )
                            .observeOn( AndroidSchedulers.mainThread() )
                            .subscribe( new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                                    disposables.add( d );
                                }

                                @Override
                                public void onNext(@androidx.annotation.NonNull SparseArray<String> _val) {
                                    curActivity.dlg.StatusView( false, "" );
                                    try {
                                        boolean _status = Utils.Number_Map_String( _val, 0 ).equalsIgnoreCase( "0" );
                                        if (_status) {
                                            curActivity.dlg.SuccessDialog( Utils.Number_Map_String( _val, 1 ), new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onError(@androidx.annotation.NonNull Throwable throwable) {
                                                    RefreshMethod( last_page, true );
                                                }

                                                @Override
                                                public void onClose() {
                                                    RefreshMethod( last_page, true );
                                                }
                                            } );

                                        } else {
                                            curActivity.dlg.ErrorDialog( Utils.Number_Map_String( _val, 1 ) );
                                        }
                                    } catch (Exception e) {
                                        curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
                                    }
                                }

                                @Override
                                public void onError(@androidx.annotation.NonNull Throwable e) {
                                    curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
                                }

                                @Override
                                public void onComplete() {

                                }
                            } );

                }
                // The dialog closes as soon as the upload has started; the result arrives as a
                // separate dialog.
                dialog.dismiss();
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        } );

        edtDesc.setOnClickListener( v -> {
            try {
                Utils.OpenFullKeyboard( curActivity, edtDesc, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@androidx.annotation.NonNull SparseArray<String> _params) {
                        String status = Utils.Number_Map_String( _params, 0 );
                        String message = Utils.Number_Map_String( _params, 1 );
                        String data = Utils.Number_Map_String( _params, 2 );
                        if (status.equalsIgnoreCase( "0" )) {
                            edtDesc.setText( data );
                        } else {
                            curActivity.dlg.ErrorDialog( message );
                        }
                    }

                    @Override
                    public void onActionError(@androidx.annotation.NonNull Throwable t) {
                        curActivity.dlg.ErrorDialog( UserMessage.friendly( t ) );
                    }

                } );
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }

        } );

        dialog.show();
    }

    /**
     * Checks camera permission and opens a camera: the in-app Camera2Activity when system setting
     * 50 is INTERNAL, otherwise the system capture intent. Missing camera permission is requested
     * with code 1, and onRequestPermissionsResult handles codes 1 and 100.
     */
    void StartCamera() {
        String[] camperms = new String[]{Manifest.permission.CAMERA};
        if (hasPermissions( curActivity, camperms )) {
            String[] filesperms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (hasPermissions( curActivity, camperms )) {
                if (Utils.Number_Map_String( GENESIS.SYSTEM_SETTINGS, 50 ).equalsIgnoreCase( "INTERNAL" )) {
                    Intent filesnap = new Intent( curActivity, Camera2Activity.class );
                    launchActivity.launch( filesnap );
                } else {
                    Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                    launchActivity.launch( takePictureIntent );
                }
            } else {
                ActivityCompat.requestPermissions( curActivity, filesperms, 100 );
            }
        } else {
            ActivityCompat.requestPermissions( curActivity, camperms, 1 );
        }
    }

    /**
     * Returns false as soon as any listed permission is not granted. A null context, a null array
     * or an empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission( context, permission ) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Chooser for local new stock: Normal N, Empty E, Service X, Miscellaneous M and Kit Item K.
     * Each button closes the chooser and passes its type code to EditStock.
     */
    protected void NewStockOptions() {
        try {
            GenesisDialog dialog = new GenesisDialog( curActivity, Gravity.CENTER );
            dialog.setContentView( za.co.melsania.standalonetill.R.layout.dlg_profile_tasks );
            TextView title = dialog.findViewById( za.co.melsania.standalonetill.R.id.title );
            ImageButton btnClose = dialog.findViewById( za.co.melsania.standalonetill.R.id.btnClose );
            btnClose.setOnClickListener( v -> {
                dialog.dismiss();
            } );

            Button btn1 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn1 );
            Button btn2 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn2 );
            Button btn3 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn3 );
            Button btn4 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn4 );
            Button btn5 = dialog.findViewById( za.co.melsania.standalonetill.R.id.btn5 );
            btn1.setVisibility( View.VISIBLE );
            btn2.setVisibility( View.VISIBLE );
            btn3.setVisibility( View.VISIBLE );
            btn4.setVisibility( View.VISIBLE );
            btn5.setVisibility( View.VISIBLE );

            btn1.setText( Utils.fromHtml( "Normal" ) );
            btn2.setText( Utils.fromHtml( "Empty" ) );
            btn3.setText( Utils.fromHtml( "Service" ) );
            btn4.setText( Utils.fromHtml( "Miscellaneous" ) );
            btn5.setText( Utils.fromHtml( "Kit Item" ) );

            btn1.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.product_64 ), null, null );
            btn2.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.used_product_64 ), null, null );
            btn3.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.service_64 ), null, null );
            btn4.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.misc_64 ), null, null );
            btn5.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.standalonetill.R.drawable.product_64 ), null, null );


            btn1.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "N" );

            } );

            btn2.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "E" );
            } );

            btn3.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "X" );
            } );

            btn4.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "M" );
            } );

            btn5.setOnClickListener( v -> {
                dialog.dismiss();
                EditStock( "K" );
            } );

            title.setText( Utils.fromHtml( "<b>New</b>" ) );

            dialog.show();

        } catch (Exception e) {
            curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }

    /**
     * For request codes 1 and 100, every denied permission is listed with a running number. If any
     * was denied, an error lists them; closing it opens this app's settings page and finishes the
     * host activity. An error from the dialog does nothing, and other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        boolean granted = true;
        StringBuilder sb = new StringBuilder();
        int count = 0;
        if (requestCode == 1 || requestCode == 100) {
            try {

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        count = count + 1;
                        // One denied permission yields a single line: 1 - followed by the
                        // permission name in bold.
                        sb.append( count ).append( " - <b>" ).append( permissions[i] ).append( "</b><br>" );
                    }
                }

                if (!granted) {
                    curActivity.dlg.ErrorDialog( "<h2><font color='#ff0000'>Permission Required!</font></h2><br/>" + sb, new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onError(@androidx.annotation.NonNull Throwable throwable) {

                        }

                        @Override
                        public void onClose() {
                            Intent i2 = new Intent();
                            i2.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                            i2.setData( Uri.fromParts( "package", curActivity.getPackageName(), null ) );
                            startActivity( i2 );
                            curActivity.finish();
                        }
                    } );

                }
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly( e ) );
            }
        }
    }

    /**
     * Subscriptions are disposed first, so no background result reaches the views or databases
     * during teardown. The scanner is released and the databases closed afterwards.
     */
    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
        try {
            if (thirdPartyUtil != null) {
                thirdPartyUtil.Release();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        CloseAllDB();
    }

    /**
     * The databases are closed every time the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        CloseAllDB();
    }

    /**
     * Inflates the layout and prepares the collaborators before binding controls. The dialog
     * helper, the scanner, the four databases and the session must all exist before
     * loadMain_Controls, which uses them. Without a host activity nothing is bound, and a toast
     * asks the user to go back.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate( za.co.melsania.standalonetill.R.layout.fragment_stock_list, container, false );
        // curActivity is set here, so no method that uses it can run before onCreateView.
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle( "Stock List" );
            curActivity.dlg = new DialogUtils( curActivity );
            thirdPartyUtil = new ThirdPartyUtil( curActivity );
            this.STKDB = stockDB.getInstance( curActivity );
            this.myDB = hubDB.getInstance( curActivity );
            this.ACCDB = accountDB.getInstance( curActivity );
            this.imgDB = sysimgDB.getInstance( curActivity );
            session = new LOCAL_SESSION( getContext() );
            // Header, empty panel and main controls are bound in that order. loadMain_Controls
            // comes last because its spinner adapters trigger the first refresh, which writes to
            // the empty panel.
            loadHeader_Controls( root );
            loadEmpty_Controls( root );
            loadMain_Controls( root );
            return root;
        } else {
            Toast.makeText( getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG ).show();
            return root;
        }
    }
}
