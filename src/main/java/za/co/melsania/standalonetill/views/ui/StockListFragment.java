package za.co.melsania.standalonetill.views.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import za.co.melsania.standalonetill.views.widgets.SysWHAdapter;

/*
 * Stock list screen: binds the views, fills the warehouse, department,
 * category and brand spinners, and handles the result returned by the
 * scanner or image picker activity.
 */
public class StockListFragment extends CoreFragment {

    private final CompositeDisposable disposables = new CompositeDisposable();
    final DocumentUtil documentUtil = new DocumentUtil();
    String query = "", WH = "", DEF_BRAND = "", DEF_WH, DEF_DEPT, DEF_CAT0, PRICECODE;
    private Spinner spDEPT, spCat0, spWH , spBrand;
    private LinearLayout vwPager;
    private TextInputEditText edtWords;
    private TextView lblNotes;
    private View EmptyView;
    private TextView MessageEmpty;
    TextView txtFooter;
    private GridView listDoc;
    private final ServerSTKConnection serverSTKConnection = new ServerSTKConnection();
    /**
     * Starts at 1. The last page viewed is reused to reload the list after another activity
     * returns.
     */
    int last_page = 1;
    final int page_max = 25;
    /**
     * Decode target for picked or captured images, 1920 by 1080 pixels.
     */
    final int COMPRESS_QUALITY = 90, PHOTO_WIDTH = 1920, PHOTO_HEIGHT = 1080;
    boolean searching = false;
    final ServerSTKConnection conSTK = new ServerSTKConnection();
    GridStockAdapter objAdapter;
    TemplateStore mTEMPLATE;
    STKMaster SELECTED_STK;
    GenesisDialog dialog_new;
    sysimgDB imgDB;
    ThirdPartyUtil thirdPartyUtil;

    void loadEmpty_Controls(View v) {
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the search controls and fills the four filter spinners. In each spinner the "All"
     * entry with an empty code sits at index 0. Any exception leaves the screen partly bound and
     * shows a toast.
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
            this.mTEMPLATE = this.myDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);

            //This will be used to accept the result when the scanner barcode is used
            curActivity.setOnScanListener((text, format) -> {
                query = text;
                RefreshMethod(1, false);
            });

            this.edtWords.setOnKeyListener((v14, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            // Enter, numpad Enter and Search all run the same search from page 1.
                            // Other keys, and key-up events, are not consumed.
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
            edtWords.setOnClickListener(v1 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> mData) {

                            String status = Utils.Number_Map_String(mData, 0);
                            String message = Utils.Number_Map_String(mData, 1);
                            String value = Utils.Number_Map_String(mData, 2);

                            // The keyboard reports "0" for success, and only then are the box and
                            // query updated. Any other status shows the returned message.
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

            spBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {
                    // Every filter change reloads from page 1 using the text currently in the box.
                    // The second argument is true only when that text is empty. A Spinner normally
                    // fires onItemSelected once for its initial selection, so loading the screen
                    // can trigger these reloads.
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

            List<SYSWH> mWH = new ArrayList<>();

            // When setting 948 is "Y", non-ADM users see only their default warehouse and get no
            // "All" entry. Everyone else gets every warehouse of the profile's company and branch,
            // after an "All" entry with an empty code.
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

            List<STKDEPT> mDEPT = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO, "", 0, 0);
            mDEPT.add(0, new STKDEPT(GENESIS.CurrentProfile.CO, "", "All"));

            List<STKCategory0> mCat0 = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO, "", 0, 0);
            mCat0.add(0, new STKCategory0(GENESIS.CurrentProfile.CO, "", "All"));

            List<STKBrand> mBrand = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "", 0, 0);
            mBrand.add(0, new STKBrand(GENESIS.CurrentProfile.CO, "", "All"));

            spSTKDEPTAdapter dp_adapter = new spSTKDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle,
                    mDEPT);
            spDEPT.setAdapter(dp_adapter);

            spSTKCategory0Adapter cat0 = new spSTKCategory0Adapter(curActivity, R.layout.combo_item, R.id.txtTitle,
                    mCat0);
            spCat0.setAdapter(cat0);

            spSTKBrandsAdapter adapter = new spSTKBrandsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle,
                    mBrand);
            spBrand.setAdapter(adapter);

            SysWHAdapter mAdapter = new SysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, mWH);
            spWH.setAdapter(mAdapter);

            // The warehouse spinner is only locked for non-ADM users under setting 948. ADM users
            // can always change it.
            if(!session.USERGROUP.equalsIgnoreCase("ADM")){
                spWH.setEnabled(!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y"));
            }

            // The note uses the same condition as the warehouse list, so the text matches what the
            // user can select.
            String note = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y") && !session.USERGROUP.equalsIgnoreCase("ADM")
                    ? "<b>NOTE:</b> You can view <b>Only</b> Stocks on warehouse <b>" + session.DEFWH + "</b> (should have transaction records)."
                    : "<b>NOTE:</b> You can view All Stocks."
                    ;

            lblNotes.setText(Utils.fromHtml(note));

            edtWords.requestFocus();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex,"open this screen"), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Registered as a field initialiser because AndroidX only accepts registerForActivityResult
     * before the fragment is created. A later registration would throw.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            // The list is reloaded on every return from the launched activity, before the result
            // code is checked, so a cancelled scan or pick still refreshes the current page.
            RefreshMethod(last_page, true);

            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Bundle extras = data.getExtras();

                    // Starts as an empty array rather than null, so the length test below skips
                    // the byte path when the extra is absent. If the key exists but holds null,
                    // getByteArray returns null, which the null check also covers.
                    byte[] FILE_IMAGE = new byte[0];
                    File filename = null;
                    String status = "", message = "";

                    if (extras != null) {
                        status = extras.containsKey("Status") ? extras.getString("Status") : "";
                        message = extras.containsKey("Message") ? extras.getString("Message") : "";
                        // When both keys are present, "MSG" overrides "Message".
                        message = extras.containsKey("MSG") ? extras.getString("MSG") : message;
                        FILE_IMAGE = extras.containsKey("IMAGE") ? extras.getByteArray("IMAGE") : FILE_IMAGE;
                        filename = extras.containsKey("FILE_IMAGE") ? (File) extras.get("FILE_IMAGE") : filename;
                    }

                    // Sources are tried in a fixed order: raw image bytes first, then an image
                    // file, then the Status code. A result carrying bytes never reaches the Status
                    // switch.
                    if(FILE_IMAGE != null && FILE_IMAGE.length > 0){
                        Log.e("FILE_BYTE", FILE_IMAGE.length + " SIZE");

                        Bitmap myBitmap = LocalIMGDB.decodeSampledBitmapFromByteArray(FILE_IMAGE, PHOTO_WIDTH, PHOTO_HEIGHT);

                        //Resize the image when system setting 51 is enabled
                        Bitmap bitmap = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 51).equalsIgnoreCase("Y")
                                ? Utils.resizeImage(myBitmap, 1920, 1080)
                                : myBitmap;

                        // With setting 51 the image is sent through a PNG encode and decode. PNG
                        // is lossless, so Android ignores COMPRESS_QUALITY for this format.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 51).equalsIgnoreCase("Y")) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, bos);
                            InputStream in = new ByteArrayInputStream(bos.toByteArray());
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        // extras cannot be null here. FILE_IMAGE only gets a non-empty value
                        // inside the extras block.
                        String image_type = extras.containsKey("TITLE")
                                ? extras.getString("TITLE") : "";

                        ManipulateImage(bitmap, image_type);
                    } else if (filename != null) {
                        Log.e("FILE_PATH", filename.getAbsolutePath());
                        Bitmap myBitmap = LocalIMGDB.decodeSampledBitmapFromFile(filename.getAbsolutePath(),
                                PHOTO_WIDTH, PHOTO_HEIGHT);
                        String image_type = "";

                        try {
                            // extras is also non-null on this path, because filename is only
                            // assigned when extras exists.
                            image_type = extras.containsKey("TITLE") ? extras.getString("TITLE") : "";
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        ManipulateImage(myBitmap, image_type);
                    } else {
                        switch (Objects.requireNonNull(status).trim()) {
                        // "XX" passes a Status of "XX" back to whichever activity opened the host
                        // activity, then closes it. This screen is not shown again.
                        case "XX":
                            Intent result_back = new Intent();
                            result_back.putExtra("Status", "XX");
                            result_back.putExtra("Message", "");
                            curActivity.setResult(Activity.RESULT_OK, result_back);
                            curActivity.finish();
                            break;
                        case "0":
                            // A success dialog appears only when a non-empty message came back. An
                            // empty message on "0" is silent.
                            if (!Objects.requireNonNull(message).isEmpty())
                                curActivity.dlg.SuccessDialog(message);

                            if(extras.containsKey("STKQUICKSCAN") && extras.containsKey("STKMASTER")){
                                STKQuickScan obj = (STKQuickScan) extras.get("STKQUICKSCAN");
                                STKMaster mstk = (STKMaster) extras.get("STKMASTER");

                                if(obj != null && mstk != null){
                                    STKQuickScan mScan = new STKQuickScan();
                                    mScan.CO = mstk.CO;
                                    mScan.BRANCH = mstk.BRANCH;
                                    // The new button takes the current last sequence for the menu
                                    // plus one, so it lands at the end. For example, a last
                                    // sequence of 7 gives the new button 8.
                                    mScan.BUTTONSEQ = STKDB.LAST_STKQuickScanSubMenu_SEQ(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, obj.MENUCODE);

                                    mScan.BUTTONSEQ++;
                                    mScan.QUANTITY = 1;
                                    mScan.STOCKCODE = mstk.STOCKCODE;
                                    mScan.LINKCODE = mstk.LINKCODE;
                                    mScan.MENUCODE = obj.MENUCODE;
                                    mScan.ShortName = mstk.DESCRIPTION1;
                                    mScan.DESCRIPTION1 = mstk.DESCRIPTION1;
                                    mScan.ITEMTYPE = "S";

                                    // The app trigger is only recorded after the quick scan row is
                                    // saved. A failed save creates no trigger and shows the error
                                    // dialog instead.
                                    boolean is_success = STKDB.updateSTKQuickScanSubMenu(mScan, false);
                                    if(is_success){
                                        myDB.createAppTrigger(mScan.CO, mScan.BRANCH, "STKQCKMENUSUB", "UPDATE", "", "",
                                                mScan.STOCKCODE, mScan.LINKCODE, mScan.MENUCODE, "", "");

                                        curActivity.dlg.SuccessDialog("Stock[" + mstk.DESCRIPTION1 + "] added to <strong>Quick Menu["
                                                + obj.ShortName + "]</strong>!", new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                // The list is refreshed whether the dialog closes
                                                // normally or reports an error, so it never stays
                                                // stale after a quick menu change.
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
                        case "1":
                            if (!Objects.requireNonNull(message).isEmpty())
                                curActivity.dlg.ErrorDialog(message);
                            break;
                        default:
                            // Two fallback sources are tried: a Bitmap under the "data" extra, or
                            // a content Uri. If extras exist but contain no "data" bitmap, the
                            // branch stops there and never looks at the Uri.
                            Bitmap bitmap;
                            try {
                                if (data.getExtras() != null) {
                                    bitmap = (Bitmap) data.getExtras().get("data");
                                    if (bitmap == null)
                                        break;

                                    String image_type = extras != null && extras.containsKey("TITLE")
                                            ? extras.getString("TITLE") : "";
                                    ManipulateImage(bitmap, image_type);
                                } else if (Objects.requireNonNull(data).getData() != null) {
                                        // Read only the image bounds first.
                                        BitmapFactory.Options o1 = new BitmapFactory.Options();
                                        // This first pass reads only outWidth and outHeight and
                                        // allocates no pixels. That lets the sample size be chosen
                                        // before a full-size image is loaded.
                                        o1.inJustDecodeBounds = true;

                                        try (InputStream input = curActivity.getContentResolver().openInputStream(data.getData())) {
                                            BitmapFactory.decodeStream(input, null, o1);
                                        }

                                        // Decode with inSampleSize
                                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                                        o2.inSampleSize = LocalIMGDB.calculateInSampleSize(o1.outWidth, o1.outHeight, PHOTO_WIDTH,
                                                PHOTO_HEIGHT);

                                        // Decode the uri into an input stream.
                                        InputStream input = curActivity.getContentResolver().openInputStream(data.getData());

                                        try {
                                            Bitmap finalBitmap = BitmapFactory.decodeStream(input, null, o2);

                                            if (finalBitmap != null) {
                                                String image_type = extras != null && extras.containsKey("TITLE")
                                                        ? extras.getString("TITLE") : "";
                                                ManipulateImage(finalBitmap, image_type);
                                            }
                                        } catch (Throwable decodeError) {
                                            if (input != null) {
                                                try {
                                                    input.close();
                                                } catch (Throwable closeError) {
                                                    decodeError.addSuppressed(closeError);
                                                }
                                            }
                                            throw decodeError;
                                        }
                                        // The stream is closed on the success path as well.
                                        if (input != null) {
                                                input.close();
                                        }
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                return;
                            }
                            break;
                    }
                    }
                }
            }
        }
    });

}
