package za.co.melsania.standalonetill.views;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.ServerPOSConnection;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.TerminalDisplayActivity;
import za.co.melsania.standalonetill.views.widgets.SortableVoucherPayTableView;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.model.VIPTxan;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GridSysDeviceAdapter;
import za.co.melsania.standalonetill.views.widgets.SortableVoucherPayYoyoTableView;
import za.co.melsania.standalonetill.views.widgets.VoucherPayTableDataAdapter;
import za.co.melsania.standalonetill.views.widgets.YOYOVoucherPayTableDataAdapter;

public class PayTerminalActivity extends MyAppActivity {
    private accountDB ACCDB;

    documentDB DOCDB;

    final CompositeDisposable disposables = new CompositeDisposable();

    GenesisDialog dialogYOYO;
    GenesisDialog dialogYOYO_Token;


    hubDB mDB;
    private LOCAL_SESSION session;
    private SQLliteDB myDB;
    MyPrinter myPrinter;
    ThirdPartyUtil thirdPartyUtil;


    private Button btnYOYO;

    private EditText edDue;

    private EditText edCheques;
    private EditText edCard;
    private EditText edVouchers;

    private EditText edBalance;

    private Button btnTender1;
    private Button btnTender2;
    private Button btnTender3;
    private Button btnTender4;

    private Switch swtAddToCash;
    private Button btnDone;

    private View vwTender1;
    private View vwTender2;
    private View vwTender3;
    private View vwTender4;

    private GenesisDialog actDialog;

    private ImageView btnR1;
    private ImageView btnR2;
    private ImageView btnR5;
    private ImageView btnR10;
    private ImageView btnR20;
    private ImageView btnR50;
    private ImageView btnR100;
    private ImageView btnR200;

    private Button btnRedeem;
    private EditText edtRedeem;

    private EditText edTransfer;
    private EditText edCash;
    private EditText edTender1;
    private EditText edTender2;
    private EditText edTender3;
    private EditText edTender4;

    private View vwCash;
    private View vwTransfer;
    private View vwCard;

    private SortableVoucherPayTableView tblOtherVouchers;
    private boolean activate_secondary_screen = true;


    private View vwCheques;

    private View vwVouchers;

    private View rowYOYO;

    private View rowRedeem;

    private View EmptyView;
    private TextView MessageEmpty;

    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;
    private SysUser curUser;
    private VIPMember curVIPMember;

    String PAY_REF = "";
    private String SCAN_TYPE = "";
    String WORKING_TENDERTYPE = "";
    EditText WORKING_TenderTotal;
    double WORKING_AMOUNT;
    String YOYO_PROGRAM_NAME = "";
    private String SHOPCODE = "";

    private boolean allowCash;
    private boolean allowCard;
    private boolean allowTransfer;
    private boolean allowVouchers;
    private boolean allow_more_than_trans = false;
    private boolean allowTender1;
    private boolean allowTender2;
    private boolean allowTender3;
    private boolean allowTender4;
    private boolean allowCheques;
    private int print_line = 0;


    ServerPOSConnection serverPOSConnection;

    PayUtils payUtils;
    boolean WIZZIT_ACTIVE = false;


    final HashMap<String, StringBuilder> mySlips = new HashMap<>();

    private boolean IGNORE_SLIP = false;

    private boolean HAS_CASHBACK = false;
    SysBranch curBranch;
    private List<SysCardDevice> Shop2ShopDevices = new ArrayList<>();
    private List<SysCardDevice> AddPayDevices = new ArrayList<>();
    private List<SysCardDevice> CardDevices = new ArrayList<>();
    MyAppActivity curActivity = null;
    private GenesisDialog yoyoDialog;
    TemplateStore mTEMPLATE;

    private View myMain;

    private List<SysTender> sysTenders = new ArrayList<>();

    private TextInputEditText edtVoucher_DG;
    private TextInputEditText edtVoucherDue_DG;
    private TextInputEditText edtBalance_DG;
    private TextInputEditText edtTendered_DG;

//*****************************************DisplayUtilities*****************************************************************

    private DisplayManager displayManager;
    private TerminalDisplayActivity presentation;

    /**
     * The running totals below are what updateDisplays shows; nothing in this method recalculates
     * them.
     */
    private double total_cash = 0;
    private double total_transfer = 0;
    private double total_card = 0;
    private double total_vouchers = 0;
    private double total_voucher_yoyo = 0;
    private double total_wallets = 0;
    private double total_vip_voucher = 0;

    private double total_cheques = 0;
    private double total_tender1 = 0;
    private double total_tender2 = 0;
    private double total_tender3 = 0;
    private double total_tender4 = 0;
    private double total_change = 0;



    private int sCentRound = 0;
    private double total_tendered = 0;
    private double total_balance = 0;
    private double total_roundDown = 0;
    private double total_roundUp = 0;
    private double total_price = 0;


    private String T1_Type = "T1";
    private String T2_Type = "T2";
    private String T3_Type = "T3";
    private String T4_Type = "T4";

    /**
     * Transaction-type codes that DB_INI fills. Returns and sales decide the header colour, and on
     * tablets a return also hides the cash shortcuts.
     */
    private final List<String> transSales = new ArrayList<>();
    private final List<String> transReturns = new ArrayList<>();

    private final List<String> transPayments = new ArrayList<>();

    private DisplayManager.DisplayListener displayListener;

    /**
     * Binds a customer-facing presentation to the display that DisplayUtils picks as type
     * "CUSTOMER", then refreshes every output. With the secondary screen off, no listener is
     * registered, but the LCD and status outputs are still refreshed.
     */
    void SetupSecondaryDisplay() {
        if(!activate_secondary_screen) {
            updateDisplays();
            return;
        }
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                updateDisplays();
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                updateDisplays();
            }

            @Override
            public void onDisplayChanged(int displayId) {
                updateDisplays();
            }
        };
        // A null handler means the callbacks arrive on the calling thread's looper. Each callback
        // only refreshes content on the current presentation; it does not pick a display again.
        displayManager.registerDisplayListener(displayListener, null);
        Display[] displays = displayManager.getDisplays();
        Display d = DisplayUtils.getSystemDisplayOfType(hubDB.getInstance(this),displays,"CUSTOMER");

        // Three outcomes: no presentation yet, so create one if a customer display exists; the
        // customer display has a different id, so replace it; no customer display, so dismiss it
        // and clear the field.
        if (presentation == null) {
            if (d != null) {
                presentation = new TerminalDisplayActivity(this, d);
                presentation.show();
            }
        } else {
            if (d != null) {
                if (presentation.getDisplay().getDisplayId() != d.getDisplayId()) {
                    presentation.dismiss();
                    presentation = new TerminalDisplayActivity(this, d);
                    presentation.show();
                }
            }
            else {
                presentation.dismiss();
                presentation = null;
            }

        }
        updateDisplays();

    }

   /**
    * Reads the total_* fields, so set them before calling this. The pole LCD line below runs even
    * when the secondary screen is off, and needs curActivity to be set.
    */
   final void updateDisplays()
   {
      if(activate_secondary_screen) {
          if (presentation != null) {

              presentation.updateTotal(Utils.fromHtml("Due: <strong>" + Utils.format2Decimal(total_balance) + "</strong>"));
              presentation.updateTitle(Utils.fromHtml("Total Due: <strong>" + Utils.format2Decimal(total_price) + "</strong>"));

              presentation.updateTitle(Utils.fromHtml("Tendered: <strong>" + Utils.format2Decimal(total_tendered) + "</strong>"));
              // Change is shown only when it is strictly positive. At 0.00 the line is hidden, and
              // at 0.01 it is shown.
              if (total_change > 0) {

                  presentation.updateChange(Utils.fromHtml("Change: <strong>" + Utils.format2Decimal(total_change) + "</strong>"));
              } else {
                  presentation.hideChange();
              }

              // The 360 image is pushed only when system setting 905 equals "Y", in any case. Any
              // other value, including empty, leaves the image as it is.
              if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                  presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
              }
              // Called on every refresh, not only when the presentation is first created.
              presentation.show();

          }

      }
       curActivity.lcd.SetLCDTextLines(new String[]{"DUE:",Utils.format2Decimal(total_balance )});

       try {
           // Third-party LCD text is sent only once there is a positive total. It reads
           // curDocument, so a null document falls into the catch and is logged instead of
           // stopping the refresh.
           if (total_price > 0) {

               String s = "Document #" + this.curDocument.DocNo + "\n"
                       + "Total: " + Utils.format2Decimal(total_price) + "\n"
                       + "DUE: " + Utils.format2Decimal(total_balance) + "\n"
                       + "TENDERED: " + Utils.format2Decimal(total_tendered) + "\n"
                       + "CHANGE: " + Utils.format2Decimal(total_change) + "";
               thirdPartyUtil.showLCDText(s);
           }

       } catch (Exception ex) {
           Log.e("GENESIS-SYSTEMS", "showLCDText failed", ex);
       }

       dlg.StatusView(false,"");

   }
    void Out()
    {
       // Close current screen
       curActivity.finish();
    }


    /**
     * The lists are cleared before they are filled, so calling this again does not duplicate the
     * codes. Codes are matched in upper case elsewhere.
     */
    void DB_INI() {

        transSales.clear();
        transSales.addAll(Arrays.asList("POSCSH", "POSASL"));

        transReturns.clear();
        transReturns.addAll(Arrays.asList("POSCSR", "POSART"));

        transPayments.clear();
        transPayments.addAll(Arrays.asList("DEBPMX", "DEBPMT", "DEBPMR"));

        // Each extra is optional. A missing key leaves the field unchanged, so curDocument can
        // stay null and later header code will fail on it. IGNORE_SLIP stays false unless it is
        // passed.
        Bundle bBundle = getIntent().getExtras();
        if (bBundle != null) {
            if (bBundle.containsKey("POSTILL")) {
                curPOSTill = (POSTillMaster) bBundle.get("POSTILL");
            }
            if (bBundle.containsKey("USERGROUP")) {
                curUserGroup = (SysUserGroup) bBundle.get("USERGROUP");
            }
            if (bBundle.containsKey("USER")) {
                curUser = (SysUser) bBundle.get("USER");
            }
            if (bBundle.containsKey("VIPMEMBER")) {
                curVIPMember = (VIPMember) bBundle.get("VIPMEMBER");
            }
            if (bBundle.containsKey("DOCUMENT")) {
                curDocument = (DOCHeader) bBundle.get("DOCUMENT");
            }

            if (bBundle.containsKey("IGNORE_SLIP")) {
                IGNORE_SLIP = bBundle.getBoolean("IGNORE_SLIP");

            }

        }

        // Re-initialisation reads session and curActivity, so both must be assigned before this
        // method runs.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);

        }
    }


    /**
     * shw shows the switch and the cash shortcut buttons and hides the empty view; false does the
     * reverse. On a phone layout nothing changes. EmptyView and MessageEmpty may be null here.
     */
    private void ShowCashRecords(boolean shw) {

        try {
            // Cash shortcut buttons only exist on the tablet layout
            if (Utils.isTablet(this)) {
                if (MessageEmpty != null) {
                    MessageEmpty.setText(Utils.fromHtml(""));
                }


                try {
                    if (shw) {
                        swtAddToCash.setVisibility(View.VISIBLE);
                        btnR1.setVisibility(View.VISIBLE);
                        btnR2.setVisibility(View.VISIBLE);
                        btnR5.setVisibility(View.VISIBLE);
                        btnR10.setVisibility(View.VISIBLE);
                        btnR20.setVisibility(View.VISIBLE);
                        btnR50.setVisibility(View.VISIBLE);
                        btnR100.setVisibility(View.VISIBLE);
                        btnR200.setVisibility(View.VISIBLE);
                        if (EmptyView != null) {
                            EmptyView.setVisibility(View.GONE);
                        }

                    } else {

                        swtAddToCash.setVisibility(View.GONE);
                        btnR1.setVisibility(View.GONE);
                        btnR2.setVisibility(View.GONE);
                        btnR5.setVisibility(View.GONE);
                        btnR10.setVisibility(View.GONE);
                        btnR20.setVisibility(View.GONE);
                        btnR50.setVisibility(View.GONE);
                        btnR100.setVisibility(View.GONE);
                        btnR200.setVisibility(View.GONE);

                        if (EmptyView != null) {
                            EmptyView.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);

        }
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    /**
     * curDocument must be non-null here, because Details is read outside the try block.
     */
    void loadHeader_Controls()
    {

        View vTop=  findViewById(R.id.pageTop);
        TextView txtHeader =        findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("<b>"+ curDocument.Details+"</b>"));
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(v -> Process());


        Button btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(v -> {
            Out();
        });

        try
        {
            // TXTP is upper-cased before lookup, so the stored case does not matter. Returns get a
            // red header, sales get a green one, and any other type keeps the layout's colours.
            if (transReturns.contains(curDocument.TXTP.toUpperCase())) {
                UIUtils.StatusTextColor(curActivity,Utils.getColorHex(curActivity,R.color.colorRed));
                vTop.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                txtHeader.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));
                // On tablets the btnR* fields must already be bound. If they are not, the
                // exception is caught after the header has already been recoloured, and the
                // buttons stay visible.
                if (Utils.isTablet(this)) {
                    btnR1.setVisibility(View.GONE);
                    btnR2.setVisibility(View.GONE);
                    btnR5.setVisibility(View.GONE);
                    btnR10.setVisibility(View.GONE);
                    btnR20.setVisibility(View.GONE);
                    btnR50.setVisibility(View.GONE);
                    btnR100.setVisibility(View.GONE);
                    btnR200.setVisibility(View.GONE);
                }
            }
            else  if (transSales.contains(curDocument.TXTP.toUpperCase()))
            {
                UIUtils.StatusTextColor(curActivity,Utils.getColorHex(curActivity,R.color.colorGreen));
                vTop.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                txtHeader.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));
            }
        }
        catch (Exception ex)
        {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

    }

    /**
     * Payment screen for a document. It keeps per-tender running totals and derives balance, change
     * and the Done button state from them.
     */

    /**
     * Binds controls and wires listeners. Any exception lands in the outer catch and is only
     * logged, so every step after the failing one is skipped.
     */
    void loadMain_Controls()
    {
        try{
            swtAddToCash = findViewById(R.id.swtAddToCash);

            btnR1 = findViewById(R.id.btnR1);
            btnR2 = findViewById(R.id.btnR2);
            btnR5 = findViewById(R.id.btnR5);
            btnR10 = findViewById(R.id.btnR10);
            btnR20 = findViewById(R.id.btnR20);
            btnR50 = findViewById(R.id.btnR50);
            btnR100 = findViewById(R.id.btnR100);
            btnR200 = findViewById(R.id.btnR200);
            myMain = findViewById(R.id.pageMain);
            edDue = findViewById(R.id.dueCost);
            edBalance = findViewById(R.id.balanceCost);

            btnRedeem = findViewById(R.id.btnRedeem);
            rowRedeem = findViewById(R.id.rowRedeem);
            edtRedeem = findViewById(R.id.RedeemCost);

            btnYOYO = findViewById(R.id.btnYOYO);
            rowYOYO = findViewById(R.id.rowYOYO);
            edtYOYO = findViewById(R.id.edtYOYO);

            // Empty scan codes are ignored, and only the YOYO scan type is acted on.
            setOnScanListener((resCode, resMessage) -> {
                if(!resCode.isEmpty())
                    if (SCAN_TYPE.equalsIgnoreCase("YOYO"))
                        popUpYoyo(false, resCode);
            });

            Button btnClear = findViewById(R.id.btnClear);
            btnClear.setOnClickListener(v -> ResetPayments());

            // Nested try, so a failure while scaling the tablet panel is logged and the rest of
            // setup still runs.
            try {

                if(Utils.isTablet(this)){

                    View rootView = findViewById(R.id.pnlMoney);
                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();

                            rootView.getWindowVisibleDisplayFrame(rect);
                            int screenHeight = rect.height();
                            int viewHeight = rootView.getHeight();

                            // Scale the panel down when it is taller than the visible frame
                            if (viewHeight > screenHeight) {
                                // Only ever shrinks, never enlarges. A 1000px panel in an 800px
                                // visible frame scales to 0.8 on both axes, so it stays
                                // proportional.
                                float scaleFactor = (float) screenHeight / viewHeight;
                                rootView.setScaleX(scaleFactor);
                                rootView.setScaleY(scaleFactor);
                            }

                            // Remove the listener after use to avoid continuous callbacks
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });


                }

            } catch (Exception ex) {
                Log.e("GENESIS-SYSTEMS", "Error", ex);
            }

            // curDocument must be non-null by the next block, or TXTP throws and no cash button
            // gets a listener.
            SetupPage();

            if (Utils.isTablet(this)) {

                // Hidden first so the panel shows only when cash is allowed and the type is not in
                // transReturns.
                ShowCashRecords(false);

                if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                    ShowCashRecords(true);
                }

                btnR1.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        // Switch on adds the denomination. Switch off subtracts it but floors at
                        // zero, so 30 minus R50 gives 0, not -20. Each button repeats this with
                        // its own amount.
                        total_cash = swtAddToCash.isChecked()? total_cash +=1 : total_cash -1 < 0?  total_cash = 0 : (total_cash -= 1);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        // Tendered must be recomputed before Process so the refresh reads the new
                        // cash total.
                        setTendered();
                        Process();
                    }
                });

                btnR2.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=2 : total_cash -2 < 0?  total_cash = 0 : (total_cash -= 2);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR5.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=5 : total_cash -5 < 0?  total_cash = 0 : (total_cash -= 5);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR10.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=10 : total_cash -10 < 0?  total_cash = 0 : (total_cash -= 10);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR20.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=20 : total_cash -20 < 0?  total_cash = 0 : (total_cash -= 20);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR50.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=50 : total_cash -50 < 0?  total_cash = 0 : (total_cash -= 50);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR100.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=100 : total_cash -100 < 0?  total_cash = 0 : (total_cash -= 100);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR200.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=200 : total_cash -200 < 0?  total_cash = 0 : (total_cash -= 200);
                        Log.e("ADD_CASH", "TOTAL:" + Utils.formatDecimal(total_cash));
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });
            }

        }catch (Exception ex){
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * Rebuilds all displayed figures from the totals. The caller must update total_tendered first.
     * Optional tender fields are null-checked, but edDue, edBalance, btnDone and curDocument must
     * exist.
     */
    void RefreshMethod() {

        try {
            if (edCash != null){edCash.setText(Utils.formatDecimal(total_cash));}
            if (edTransfer != null){edTransfer.setText(Utils.formatDecimal(total_transfer));}
            if (edCard != null){edCard.setText(Utils.formatDecimal(total_card));}
            if (edVouchers != null){edVouchers.setText(Utils.formatDecimal(total_vouchers));}
            if (edCheques != null){edCheques.setText(Utils.formatDecimal(total_cheques));}

            if (edTender1 != null){edTender1.setText(Utils.formatDecimal(total_tender1));}
            if (edTender2 != null){edTender2.setText(Utils.formatDecimal(total_tender2));}
            if (edTender3 != null){edTender3.setText(Utils.formatDecimal(total_tender3));}
            if (edTender4 != null){edTender4.setText(Utils.formatDecimal(total_tender4));}

            if (edtYOYO != null){edtYOYO.setText(Utils.formatDecimal(total_voucher_yoyo));}

            edDue.setText(Utils.format2Decimal(total_price));

            total_balance = total_price - total_tendered;

            // Overpayment leaves a balance of zero and goes to change instead. A price of 95 with
            // 100 tendered gives balance 0 and change 5.
            total_balance = total_balance < 0 ? 0.00 : total_balance;

            // When this parameter is N, any round-up amount is ignored for change.
            if(Utils.Number_Map_String(GENESIS.CO_Param, 2).equalsIgnoreCase("N")){
                total_roundUp = 0.00;
            }

            total_change = 0.00;

            // POSLBS documents never show change.
            if(!curDocument.TXTP.trim().equalsIgnoreCase("POSLBS")){

                total_change = Utils.sg_RoundTo((total_tendered - total_price), 2);
                total_change = total_change < 0 ? 0.00 : total_change;

                // Tendering 100 on 94.98 with a round-down of 0.02 gives 5.02 + 0.02 = 5.04.
                if(total_roundDown > 0){ total_change += total_roundDown; }
                // When both amounts are positive, the round-down added above cancels out, leaving
                // change minus the round-up. For example, 5.02 - 0.03 = 4.99.
                if(total_roundUp > 0){ total_change -= (total_roundUp + total_roundDown); }
            }

            // Rounded again because the round-down and round-up adjustments reintroduce
            // floating-point residue.
            total_change = Utils.sg_RoundTo(total_change, 2);

            edBalance.setText(Utils.format2Decimal(total_balance));

            // The exact double compare succeeds whenever tendered reaches the price, since the
            // clamp above assigns a literal 0.00.
            if (total_balance == 0.00) {
                Drawable rightDrawable = Utils.getDrawable(curActivity, R.drawable.done_32);
                btnDone.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                btnDone.setEnabled(true);
            } else {
                Drawable rightDrawable = Utils.getDrawable(curActivity, R.drawable.unavailable);
                btnDone.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                btnDone.setEnabled(false);
            }

            // Done is made visible once anything is tendered, and nothing here hides it again.
            if (total_tendered > 0) {
                btnDone.setVisibility(View.VISIBLE);
            }

            updateDisplays();
            dlg.StatusView(false, "");
        }catch (Exception ex){
            // Errors are reported through curActivity, which must be set before a refresh.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Payment screen for the current till document. It keeps a running total per tender type and
     * mirrors each total in its own input field.
     */

    /**
     * Reverses any YOYO and VIP payments already taken on the current document, then clears its
     * stored payments and resets every tender total and field. The clearing happens only if every
     * reversal succeeded; any error leaves the stored payments as they were and shows the
     * collected messages.
     */
    void ResetPayments() {

        try {
            // Dialog
            curActivity.dlg.StatusView(true, "Resetting...");

            // Reverse YOYO and VIP payments in the background; result code at key 0, message at key 1
            Observable<SparseArray<String>> mObservable = Observable.fromCallable(() -> {
                SparseArray<String> map = new SparseArray<>();
                try {

                    Date dt = new Date();

                    List<TempPayments> RES = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                    StringBuilder err = new StringBuilder();
                    // Failures are collected rather than thrown, so one bad payment does not stop
                    // the remaining reversals.
                    for (TempPayments ITM : RES) {

                        if (ITM.CCTerminalID.equalsIgnoreCase("YOYO")) {

                            JsonObject YOYO_RES = payUtils.yoyo_Advice("REVERSE", Utils.String2Int(ITM.CCSessionID), "PAYMENT", ITM.DOCNO, ITM.CHEQNO, curPOSTill.CASHIERID, curDocument.TillNo);
                            if (YOYO_RES != null) {
                                String VALIDATE_MESSAGE = ObjectJsonUtils.JSON_String(YOYO_RES, "MESSAGE");
                                StringBuilder RESP = new StringBuilder();
                                String res_code = ObjectJsonUtils.JSON_String(YOYO_RES, "responseCode");
                                String res_desc = ObjectJsonUtils.JSON_String(YOYO_RES, "responseDesc");
                                // Only a response code of "-1" adds nothing to the error text; any
                                // other code, including a blank one, is reported with its
                                // description.
                                if (!res_code.equalsIgnoreCase("-1")) {
                                    RESP.append("<br/><b>Code</b><br/>").append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(res_code).append("</i></font><br/>");
                                    RESP.append("<br/><b>Message</b><br/>").append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(res_desc).append("</i></font><br/>");
                                }
                                ObjectJsonUtils.JSON_Int(YOYO_RES, "wiTrxId");

                                // A MESSAGE from YOYO takes precedence over the code and
                                // description; either one marks this payment as failed.
                                if (!VALIDATE_MESSAGE.isEmpty()) {
                                    err.append("[ID:").append(ITM.CCSessionID).append("]").append(VALIDATE_MESSAGE);
                                    continue;
                                } else if (!RESP.toString().isEmpty()) {
                                    err.append("[ID:").append(ITM.CCSessionID).append("]").append(RESP.toString());
                                    continue;
                                }

                            } else {
                                err.append("[ID:").append(ITM.CCSessionID).append("]").append("Failed to get result from YOYO").append("<br/>");
                                continue;
                            }

                        }


                        if (ITM.CCTerminalID.equalsIgnoreCase("VIP")) {

                            POSVoucher voucher = DOCDB.getPOSVoucher(curDocument.CO, curDocument.BRANCH, ITM.VOUCHERNO);
                            if (voucher == null) {
                                voucher = serverPOSConnection.GetPOSVoucher(ITM.VOUCHERNO);
                            }
                            if (voucher != null) {

                                voucher.STATUS = "X";
                                voucher.DESCRIPTION = "LOYALTY POINTS REDEEMED";
                                // Clears every paid-against link in one chained assignment, so the
                                // voucher no longer points at this till, document or reference.
                                voucher.PAIDDATE = voucher.PAIDTILLNO = voucher.PAIDTXTP = voucher.PAIDDOCNO = voucher.ReferenceNo = "";
                                voucher.CASHED = "N";
                                voucher.DTODATE = GENESIS.dateFormat.format(dt);
                                voucher.DTOTIME = GENESIS.timeFormat.format(dt);
                                voucher.DTOUSER = curUser.USERCODE;
                                voucher.DTOMACID = GENESIS.DEVICE_ID;
                                // The trigger and the VIP transaction are only written once the
                                // voucher update has succeeded, so a failed update leaves the
                                // member's points untouched.
                                if (DOCDB.updatePOSVoucher(voucher, false)) {

                                    mDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSVOUCHER", "UPDATE", voucher.VOUCHERTXTP, voucher.VOUCHERNO, "", "", "", "", "");


                                    VIPTxan txan = new VIPTxan();
                                    txan.CO = curDocument.CO;
                                    txan.SourceBranch = curDocument.BRANCH;
                                    txan.TxTp = "POSVRR";
                                    txan.DocNo = curDocument.DocNo;
                                    txan.VIPNo = curVIPMember.VIPNo;
                                    txan.TranDate = GENESIS.dateFormat.format(dt);
                                    txan.Details = "[Reversal] Rewards Redeemed  on Voucher: " + ITM.VOUCHERNO;
                                    txan.Reference = ITM.VOUCHERNO;
                                    // Debit entry, recorded against the POSVRR transaction type
                                    // for this document.
                                    txan.DrCr = "D";
                                    txan.DTOMacID = GENESIS.DEVICE_ID;
                                    txan.DTOUser = curUser.USERCODE;
                                    txan.DTOTime = GENESIS.timeFormat.format(dt);
                                    txan.DTODate = GENESIS.dateFormat.format(dt);
                                    // Points are the amount in cents, truncated by the cast; for
                                    // example, 12.50 gives 1250.
                                    txan.Points = (int) (ITM.AMOUNT * 100);

                                    if (ACCDB.updateVIPTxan(txan)) {
                                        mDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "VIP", "UPDATE", "", String.valueOf(txan.VIPNo), "", "", "", "", "");
                                    } else {
                                        err.append("[ID:").append(ITM.VOUCHERNO).append("]").append("Failed update VIP Txan").append("<br/>");
                                    }

                                } else {
                                    err.append("[ID:").append(ITM.VOUCHERNO).append("]").append("Failed update Voucher from VIP").append("<br/>");

                                }
                            } else {
                                err.append("[ID:").append(ITM.VOUCHERNO).append("]").append("Failed VIP Voucher Not Found").append("<br/>");

                            }
                        }
                    }

                    // Result codes: "0" means all reversals succeeded, "E-0001" means one or more
                    // failed, with the HTML error list as the message, and "EX" means an exception
                    // was raised.
                    if (err.toString().isEmpty()) {
                        map.put(0, "0");
                        map.put(1, "Done");
                    } else {
                        map.put(0, "E-0001");
                        map.put(1, err.toString());
                    }


                } catch (Exception e) {
                    // append falls back to put when the key is not larger than the last one, so
                    // this still yields keys 0 and 1.
                    map.append(0, "EX");
                    map.append(1, UserMessage.friendly(e));
                }
                return map;
            });
            // Database and network work runs on the io scheduler; the result is delivered on the
            // main thread because onNext updates views and dialogs.
            mObservable = mObservable.subscribeOn(Schedulers.io());
            mObservable = mObservable.observeOn(AndroidSchedulers.mainThread());
            mObservable.subscribe(new Observer<SparseArray<String>>() {

                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so the subscription can be disposed with the others.
                    disposables.add(d);
                }

                @Override
                public void onNext(SparseArray<String> result) {
                    // close dialog
                    curActivity.dlg.StatusView(false, "");

                    try {

                        String resultID = Utils.Number_Map_String(result, 0);
                        String resultDes = Utils.Number_Map_String(result, 1);

                        // A missing or blank code is treated as an error, the same as any code
                        // other than "0".
                        if (resultID.isEmpty()) {
                            curActivity.dlg.ErrorDialog(resultDes);
                        } else if (resultID.equalsIgnoreCase("0")) {
                            DOCDB.clearDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                            // Cheque and tender1 to tender4 are zeroed further down;
                            // total_vouchers is zeroed here so the re-added voucher amount below
                            // starts from 0.
                            total_cash = total_transfer = total_card = total_vouchers = total_voucher_yoyo = total_vip_voucher = 0;

                            // Only for POSCSR documents: when till parameters 82 and 46 are both
                            // "Y", the value of trolley lines with StockType "E" is paid again as
                            // a "VC" voucher payment after the reset. For example, two such lines
                            // of 50 and 25 give a 75 VC payment.
                            if (curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                                List<TrolleyItem> items = myDB.getTrolleyItems("DESC", false);
                                boolean voucher_sale = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 82).equalsIgnoreCase("Y");
                                if (voucher_sale) {
                                    boolean voucher_payment = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 46).equalsIgnoreCase("Y");
                                    double VC_AMOUNT = 0;
                                    for (TrolleyItem ITM : items) {
                                        if (ITM.StockType.equalsIgnoreCase("E")) {
                                            VC_AMOUNT = VC_AMOUNT + ITM.LineTotal;
                                        }
                                    }
                                    if (voucher_payment && VC_AMOUNT > 0) {
                                        // Reuses an existing VC payment row for this document if
                                        // there is one. Otherwise a new row starts at LINENO 0.
                                        TempPayments vc_payment = DOCDB.getVoucherPayment(curDocument.CO, curDocument.TXTP, curDocument.DocNo, "", "VC");
                                        if (vc_payment == null) {
                                            vc_payment = new TempPayments();
                                            vc_payment.LINENO = 0;
                                        }

                                        vc_payment.AMOUNT = VC_AMOUNT;
                                        vc_payment.VOUCHAMOUNT = VC_AMOUNT;
                                        vc_payment.STATUS = "0";
                                        vc_payment.VOUCHERNO = "";
                                        vc_payment.VOUCHERTYPE = "E";
                                        vc_payment.VOUCHERBRANCH = curDocument.BRANCH;
                                        vc_payment.CO = curDocument.CO;
                                        vc_payment.BRANCH = curDocument.BRANCH;
                                        vc_payment.DOCNO = curDocument.DocNo;
                                        vc_payment.TILLNO = curPOSTill.TILLNO;
                                        vc_payment.TXTP = curDocument.TXTP;
                                        vc_payment.PAYCODE = "VC";

                                        DOCDB.updateDOCPayments_Voucher(vc_payment);
                                        // The only way total_vouchers can end the reset above 0,
                                        // which is why its field shows the total rather than "0".
                                        total_vouchers = total_vouchers + VC_AMOUNT;

                                    }
                                }
                            }
                            total_cheques = total_tender1 = total_tender2 = total_tender3 = total_tender4 = 0;

                            // A field that was never bound stays null and is skipped.
                            if (edCash != null) {
                                edCash.setText("0");
                            }

                            if (edTransfer != null) {
                                edTransfer.setText("0");
                            }

                            if (edCard != null) {
                                edCard.setText("0");
                            }

                            if (edCheques != null) {
                                edCheques.setText("0");
                            }

                            if (edTender1 != null) {
                                edTender1.setText("0");
                            }

                            if (edVouchers != null) {
                                edVouchers.setText(Utils.formatDecimal(total_vouchers));
                            }

                            if (edtYOYO != null) {
                                edtYOYO.setText(Utils.formatDecimal(total_voucher_yoyo));
                            }

                            if (edtRedeem != null) {
                                edtRedeem.setText(Utils.formatDecimal(total_vip_voucher));
                            }

                            if (edTender2 != null) {
                                edTender2.setText("0");
                            }


                            if (edTender3 != null) {
                                edTender3.setText("0");
                            }


                            if (edTender4 != null) {
                                edTender4.setText("0");
                            }


                            setTendered();


                        } else {
                            curActivity.dlg.ErrorDialog(resultDes);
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
            Log.e("GENESIS-SYSTEMS", "Error", e);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets get their own layout; both layouts must provide the views Binding expects.
        if (Utils.isTablet(this)) {
            setContentView(R.layout.activity_pay_tablet);
        } else {
            setContentView(R.layout.activity_pay_terminal);
        }

        try {

            // Views are bound before the databases and helpers are created, and curActivity is set
            // before the helpers that receive it.
            Binding();
            serverPOSConnection = new ServerPOSConnection();
            curActivity = this;
            myDB = SQLliteDB.getInstance(this);
            DOCDB = documentDB.getInstance(curActivity);
            mDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            session = new LOCAL_SESSION(curActivity);
            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            myPrinter = new MyPrinter(curActivity);
            payUtils = new PayUtils(curActivity);
            DB_INI();
            // Both settings are read before SetupSecondaryDisplay and the control loaders, which
            // run after them.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            allow_more_than_trans = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 982).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();
            // The template store is loaded before the control loaders below.
            mTEMPLATE = mDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);

            loadEmpty_Controls();
            loadMain_Controls();
            loadHeader_Controls();

            configWizzitTerminal();

        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }


    @Override
    public void onBackPressed() {
        // Back and the toolbar's up arrow both leave through Out(), so the two exits behave the
        // same.
        Out();
    }

    @Override
    public boolean onSupportNavigateUp() {
        Out();
        return true;
    }

    // This file is an excerpt of PayTerminalActivity. It covers the tendered totals, the
    // voucher dialog and the voucher table. The members below are declared elsewhere in the class
    // and are used by this code:
    //   void RefreshMethod()
    //   void ShowPayment(TempPayments selectedItem)
    //   void Write_CardPayment(String s, double d)
    //   void ClearTempPayments(String s)
    //   void Process()
    //   private void ValidateVoucher(String voucherNO)

    /**
     * Rebuilds every tender total from its input field, then works out tendered, balance and cash
     * rounding, and brings the temporary payment rows into line with them. Each total is reset
     * first, so a field that is null adds nothing.
     */
    void setTendered(){
        total_transfer = 0;
        total_cash = 0;
        total_card = 0;
        total_cheques = 0;
        total_vouchers = 0;
        total_tender1 = 0;
        total_tender2 = 0;
        total_tender3 = 0;
        total_tender4 = 0;
        total_vip_voucher=0;
        total_voucher_yoyo=0;

        if (edTransfer != null) {
            total_transfer = Utils.String2Double(edTransfer.getText().toString());
            total_transfer = Utils.sg_RoundTo(total_transfer, 2);
            // For DEBPMT and POSCSR, transfer, card, cheques and vouchers are capped at
            // total_balance. That value is still the one left by the previous call, because it is
            // only recomputed after all fields have been read.
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (!allow_more_than_trans) {
                    if (total_transfer > total_balance) {
                        total_transfer = Utils.sg_RoundTo(total_balance, 2);
                    }
                }
            }
        }
        if (edCash != null) {
            total_cash = Utils.String2Double(edCash.getText().toString());
            total_cash = Utils.sg_RoundTo(total_cash, 2);
            Log.e("ADD_CASH_SET",Utils.format2Decimal(total_cash));
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                    // Cash and the T1 to T4, redeem and YOYO tenders are capped at the full
                    // price, not at the remaining balance.
                    if (total_cash > total_price) {
                        total_cash = Utils.sg_RoundTo(total_price, 2);
                        Log.e("ADD_CASH_SET_RE",Utils.format2Decimal(total_cash));
                    }
            }
        }
        if (edCard != null) {
            total_card = Utils.String2Double(edCard.getText().toString());
            total_card = Utils.sg_RoundTo(total_card, 2);
            // Card is only adjusted when cash is also entered. It is then forced to equal the
            // previous balance, so card covers exactly what was left.
            if (total_card > 0 && total_cash != 0) {
                if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {

                    if (total_card > total_balance||total_card<total_balance) {
                        total_card = Utils.sg_RoundTo(total_balance, 2);
                    }
                }
            }
        }
        if (edCheques != null) {
            total_cheques = Utils.String2Double(edCheques.getText().toString());
            total_cheques = Utils.sg_RoundTo(total_cheques, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_cheques > total_balance) {
                    total_cheques = Utils.sg_RoundTo(total_balance, 2);
                }
            }
        }
        if (edTender1 != null) {
            total_tender1 = Utils.String2Double(edTender1.getText().toString());
            total_tender1 = Utils.sg_RoundTo(total_tender1, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_tender1 > total_price) {
                    total_tender1 = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        if (edTender2 != null) {
            total_tender2 = Utils.String2Double(edTender2.getText().toString());
            total_tender2 = Utils.sg_RoundTo(total_tender2, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_tender2 > total_price) {
                    total_tender2 = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        if (edTender3 != null) {
            total_tender3 = Utils.String2Double(edTender3.getText().toString());
            total_tender3 = Utils.sg_RoundTo(total_tender3, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_tender3 > total_price) {
                    total_tender3 = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        if (edTender4 != null) {
            total_tender4 = Utils.String2Double(edTender4.getText().toString());
            total_tender4 = Utils.sg_RoundTo(total_tender4, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_tender4 > total_price) {
                    total_tender4 = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        if (edVouchers != null) {
            total_vouchers = Utils.String2Double(edVouchers.getText().toString());
            total_vouchers = Utils.sg_RoundTo(total_vouchers, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_vouchers > total_balance) {
                    total_vouchers = Utils.sg_RoundTo(total_balance, 2);
                }
            }
        }
        if (edtRedeem != null) {
            total_vip_voucher += Utils.sg_RoundTo(Utils.String2Double(edtRedeem.getText().toString()), 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_vip_voucher > total_price) {
                    total_vip_voucher = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        if (edtYOYO != null) {
            total_voucher_yoyo += Utils.sg_RoundTo(Utils.String2Double(edtYOYO.getText().toString()), 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_voucher_yoyo > total_price) {
                    total_voucher_yoyo = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        total_roundDown = 0;
        total_roundUp = 0;
        // Cent rounding applies only to pure cash payments
        if (total_cash > 0 &&
                total_cheques == 0 &&
                total_card == 0 &&
                total_voucher_yoyo == 0&&
                total_vip_voucher == 0&&
                total_vouchers == 0&&
                total_transfer == 0 &&
                total_tender1 == 0 &&
                total_tender2 == 0 &&
                total_tender3 == 0 &&
                total_tender4 == 0) {
            // The fraction is rounded before it becomes a string, so the rightmost character is
            // the cent digit.
            String cents = Utils.sg_RoundTo(total_price - (int) total_price, 2) + "";
            int sc = 4;
            if (cents.trim().length() < sc) {
                cents = Utils.AddChar_String(cents.trim(), '0', sc);
            }
            double last_digit = Utils.String2Double(Utils.RightStr(cents.trim(), 1));
            double difference = sCentRound - last_digit;
            if (difference < 0) {
                total_roundDown = (-1 * difference);
                total_roundUp = sCentRound - total_roundDown;
            }
            if (difference > 0) {
                if ((int) (difference) != sCentRound) {
                    total_roundUp = difference;
                    total_roundDown = sCentRound - difference;
                }
            }
            total_roundDown = total_roundDown / 100;
            total_roundDown = Utils.sg_RoundTo(total_roundDown, 2);
            total_roundUp = total_roundUp / 100;
            total_roundUp = Utils.sg_RoundTo(total_roundUp, 2);
        }

        total_tendered = total_cash + total_vouchers +total_voucher_yoyo+total_vip_voucher + total_card + total_transfer + total_cheques + total_tender1 + total_tender2 + total_tender3 + total_tender4;
        total_tendered = Utils.sg_RoundTo(total_tendered, 2);

        // Balance is negative when more is tendered than the price.
        total_balance = total_price - total_tendered;
        total_balance = Utils.sg_RoundTo(total_balance, 2);

        // When a card-type tender is present and the payment overshoots the price, the card and T1
        // to T4 fields on screen are set to zero.
        if(total_card>0||total_tender2>0||total_tender1>0||total_tender3>0||total_tender4>0){
            if(total_balance<0){
                if(edCard!=null) {
                    edCard.setText(Utils.formatDecimal(0.0F));
                }
                if(edTender1!=null) {
                    edTender1.setText(Utils.formatDecimal(0.0F));
                }
                if(edTender2!=null) {
                    edTender2.setText(Utils.formatDecimal(0.0F));
                }
                if(edTender3!=null) {
                    edTender3.setText(Utils.formatDecimal(0.0F));
                }
                if(edTender4!=null) {
                    edTender4.setText(Utils.formatDecimal(0.0F));
                }
                total_tendered = total_cash + total_vouchers +total_voucher_yoyo+total_vip_voucher + total_card + total_transfer + total_cheques + total_tender1 + total_tender2 + total_tender3 + total_tender4;
                total_tendered = Utils.sg_RoundTo(total_tendered, 2);

                total_balance = total_price - total_tendered;
                total_balance = Utils.sg_RoundTo(total_balance, 2);
            }
        }

        // An exact payment needs no rounding, so any amounts worked out above are dropped.
        if (total_price == total_tendered) {
            total_roundUp = 0;
            total_roundDown = 0;
        }

        // Each card-type tender writes its temporary payment row when positive and clears it
        // otherwise, so the rows follow the fields on every call.
        if(total_card> 0){
            Write_CardPayment("CR",total_card);
        }else {
            ClearTempPayments("CR");
        }
        if(total_tender1> 0){
            Write_CardPayment(T1_Type,total_tender1);
        } else {
            ClearTempPayments(T1_Type);
        }
        if(total_tender2>0){
            Write_CardPayment(T2_Type,total_tender2);
        }else {
            ClearTempPayments(T2_Type);
        }
        if(total_tender3>0){
            Write_CardPayment(T3_Type,total_tender3);
        }else {
            ClearTempPayments(T3_Type);
        }
        if(total_tender4> 0){
            Write_CardPayment(T4_Type,total_tender4);
        }else {
            ClearTempPayments(T4_Type);
        }
        // Cheque and transfer rows are only cleared here, never written.
        if(total_cheques==0){
            ClearTempPayments("CQ");
        }
        if(total_transfer==0){
            ClearTempPayments("TR");
        }
        total_balance = Utils.sg_RoundTo(total_balance, 2);
        // Runs after all totals are final, so the screen shows the values just computed.
        RefreshMethod();
    }

    /**
     * Loads the "VC" payments for the current document, sums them into total_vouchers and fills
     * the voucher field and dialog views. The dialog views are null until ShowVouchers has built
     * them, hence the null checks. Any exception is only logged, and the previous values stay on
     * screen.
     */
    void RefreshVoucherTable() {
        try {
            List<TempPayments> curPayments;
            double vouchers = 0;
            curPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC",new String[]{"VIP"},new String[]{});
            for (TempPayments pMent : curPayments) {
                vouchers += pMent.AMOUNT;
            }
            total_vouchers = vouchers;
            if (edVouchers != null) {
                edVouchers.setText(Utils.formatDecimal(vouchers));
            }
            if (edtVoucherDue_DG != null) {
                edtVoucherDue_DG.setText(Utils.format2Decimal(total_vouchers));
            }
            if (edtTendered_DG != null) {
                edtTendered_DG.setText(Utils.format2Decimal(vouchers));
            }
            // total_vouchers was just set to this same sum.
            double voucherBalance = vouchers - total_vouchers;
            if (edtBalance_DG != null) {
                edtBalance_DG.setText(Utils.format2Decimal(voucherBalance));
            }
            if (tblOtherVouchers != null) {
                // A new adapter and click listener are made on every refresh, and the old ones are
                // replaced.
                VoucherPayTableDataAdapter tableDataAdapter = new VoucherPayTableDataAdapter(this, curPayments,mDB);
                tblOtherVouchers.setDataAdapter(tableDataAdapter);
                tblOtherVouchers.setSwipeToRefreshEnabled(false);

                // tapping a row shows that payment
                tableDataAdapter.setOnClickListener(new VoucherPayTableDataAdapter.ClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position, int rowId, TempPayments item) {
                        ShowPayment(item);
                    }

                    @Override
                    public void onItemLongClick(View itemView, int position, int rowId, TempPayments item) {
                    }
                });
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error",ex);
        }
    }

    /**
     * Opens the voucher dialog. The Add button is the single path to ValidateVoucher: the keyboard
     * result, IME Done and the Enter key all call performClick on it.
     */
    void ShowVouchers() {

        try {
            actDialog = new GenesisDialog(curActivity, Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actDialog.setContentView(R.layout.dialog_redeem_voucher);
            TextView limate = actDialog.findViewById(R.id.title);
            limate.setText("Vouchers:");
            ImageButton btnClose = actDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> actDialog.dismiss());
            Button btnAddVoucher = actDialog.findViewById(R.id.btnAdd);
            Button button = actDialog.findViewById(R.id.button);
            button.setOnClickListener(view -> actDialog.dismiss());

            // The dialog fields must be assigned before RefreshVoucherTable runs, or it skips them
            // and the dialog opens empty.
            edtVoucher_DG = actDialog.findViewById(R.id.edtVoucherNo);
            edtVoucher_DG.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtVoucher_DG, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> resulstArray) {
                            String setError = Utils.Number_Map_String(resulstArray, 0);
                            String errorMessage = Utils.Number_Map_String(resulstArray, 1);
                            String qrScan = Utils.Number_Map_String(resulstArray, 2);
                            // Index 0 holds "0" on success. Index 2 then carries the entered or
                            // scanned text and index 1 the error text otherwise.
                            if (setError.equalsIgnoreCase("0")) {
                                edtVoucher_DG.setText(qrScan);
                                // A successful entry submits straight away, without a second tap
                                // on Add.
                                btnAddVoucher.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(errorMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly( error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly( ex));
                }
            });
            edtVoucherDue_DG = actDialog.findViewById(R.id.edtVoucherDue);
            edtTendered_DG = actDialog.findViewById(R.id.edtTendered);
            edtBalance_DG = actDialog.findViewById(R.id.edtBalance);
            tblOtherVouchers = actDialog.findViewById(R.id.tblOtherVouchers);
            RefreshVoucherTable();
            edtVoucher_DG.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        btnAddVoucher.performClick();
                    } catch (Exception ex) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly( ex));
                    }
                    return true;
                }
                return false;
            });
            btnAddVoucher.setOnClickListener(view -> {
                try {
                    // The text is trimmed, so input made only of spaces counts as empty and never
                    // reaches ValidateVoucher.
                    String tmpVoucher = Objects.requireNonNull(edtVoucher_DG.getText()).toString().trim();
                    if (tmpVoucher.trim().isEmpty()) {
                        edtVoucher_DG.setError("Please enter voucher no.");
                        edtVoucher_DG.requestFocus();
                        return;
                    }
                    // The status view is shown before validation starts.
                    curActivity.dlg.StatusView(true, "Getting Voucher...");
                    ValidateVoucher(tmpVoucher);
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly( ex));
                }
            });
            edtVoucher_DG.requestFocus();
            // Both close buttons end here. The table is refreshed first so edVouchers holds the
            // new voucher sum before setTendered reads it back, and Process runs last, on the
            // recomputed totals.
            actDialog.setOnDismissListener(dialogInterface -> {
                try {
                    RefreshVoucherTable();
                    setTendered();
                    RefreshMethod();
                    Process();
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error",ex);
                }
            });
            // Enter from a hardware keyboard is consumed and treated as Add. Other keys pass
            // through.
            actDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
                try {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        btnAddVoucher.performClick();
                        return true;
                    }
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS","Error", ex);
                }
                return false;
            });
            actDialog.show();
        } catch (Throwable e) {
            Log.e("GENESIS-SYSTEMS","Error", e);
            curActivity.dlg.ErrorDialog(UserMessage.friendly( e));
        }
    }

    /**
     * Payment screen logic for listing and reversing stored payments and for sending a tender to
     * Shop2Shop, AddPay or a card device.
     */

    private EditText edtYOYO = null;

    /**
     * Shows one stored payment as an HTML summary with a confirm button that removes it. Yoyo
     * payments are reversed remotely first; all others are only deleted locally. A null text field
     * makes isEmpty throw, which the outer catch turns into an error dialog, and the summary is
     * not shown.
     */
    void ShowPayment(TempPayments temppayment){
        try {
            StringBuilder mMessage = new StringBuilder();

            // A CCTerminalID of "YOYO", in any case, marks a Yoyo payment. For these, the card and
            // cheque fields carry the Yoyo name, campaign, wiCode, transaction and basket IDs.
            if (temppayment.CCTerminalID.equalsIgnoreCase("YOYO")){
                mMessage.append("Pay :  <b>Yoyo Rewards</b>").append("<br>");
                if (!temppayment.CCEMVAppLabel.isEmpty()){
                    mMessage.append("Name:  <b>").append(temppayment.CCEMVAppLabel).append("</b><br>");
                }
                if (!temppayment.CHEQNAME.isEmpty()){
                    mMessage.append("Campaign:  <b>").append(temppayment.CHEQNAME).append("</b><br>");
                }
                if (!temppayment.IDNO.isEmpty()){
                    mMessage.append("wiCode:  <b>").append(temppayment.IDNO).append("</b><br>");
                }
                if (!temppayment.CCSessionID.isEmpty()){
                    mMessage.append("Trans. ID:  <b>").append(temppayment.CCSessionID).append("</b><br>");
                }
                if (!temppayment.CHEQNO.isEmpty()){
                    mMessage.append("Basket ID:  <b>").append(temppayment.CHEQNO).append("</b><br>");
                }
                mMessage.append("VSP Trans. ID:  <b>").append(temppayment.CCTxanID).append("</b><br>");
                // In the Yoyo branch VOUCHAMOUNT is shown as a handling fee and AMOUNT as the
                // amount. In the other branch VOUCHAMOUNT is the amount. Zero values are left out.
                if (temppayment.VOUCHAMOUNT != 0){
                    mMessage.append("Handle Fee:  <b>").append(Utils.formatDecimal(temppayment.VOUCHAMOUNT)).append("</b><br>");
                }
                if (temppayment.AMOUNT != 0){
                    mMessage.append("AMOUNT:  <b>").append(Utils.formatDecimal(temppayment.AMOUNT)).append("</b><br>");
                }
            }else{
                mMessage.append("Pay Code:  <b>").append(temppayment.PAYCODE).append("</b><br>");
                if (!temppayment.VOUCHNAME.isEmpty()){
                    mMessage.append("Name:  <b>").append(temppayment.VOUCHNAME).append("</b><br>");
                }
                if (!temppayment.VOUCHERNO.isEmpty()){
                    mMessage.append("Voucher No:  <b>").append(temppayment.VOUCHERNO).append("</b><br>");
                }
                if (!temppayment.VOUCHEREXPDATE.isEmpty()){
                    mMessage.append("Expiry Date:  <b>").append(temppayment.VOUCHEREXPDATE).append("</b><br>");
                }
                if (!temppayment.VOUCHERBRANCH.isEmpty()){
                    // Falls back to the raw branch code when no branch record is found.
                    SysBranch sysBranch = mDB.getSysBranch(temppayment.CO, temppayment.VOUCHERBRANCH);
                    if (sysBranch != null){
                        mMessage.append("Generated at Branch:  <b>").append(sysBranch.BRName).append("</b><br>");
                    }else{
                        mMessage.append("Generated at Branch:  <b>").append(temppayment.VOUCHERBRANCH).append("</b><br>");
                    }
                }
                if (!temppayment.STATUS.isEmpty()){
                    // Upper-cased so lowercase codes match too. Codes other than P, U, H and R add
                    // no status line.
                    switch (temppayment.STATUS.toUpperCase()){
                        case "P":
                            mMessage.append("Status:  <b>Paid</b><br>");
                            break;
                        case "U":
                            mMessage.append("Status:  <b>Un-Paid</b><br>");
                            break;
                        case "H":
                            mMessage.append("Status:  <b>On Hold</b><br>");
                            break;
                        case "R":
                            mMessage.append("Status:  <b>Reversed</b><br>");
                            break;

                    }
                }
                if (temppayment.VOUCHAMOUNT != 0){
                    mMessage.append("AMOUNT:  <b>").append(Utils.formatDecimal(temppayment.VOUCHAMOUNT)).append("</b><br>");
                }
            }

            final GenesisDialog mQuestion = new GenesisDialog(curActivity, Gravity.CENTER);
            mQuestion.setContentView(R.layout.dialog_payment_view);

            TextView title = mQuestion.findViewById(R.id.title);
            title.setText("Payment");
            ImageButton btnClose = mQuestion.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> mQuestion.dismiss());

            TextView message = mQuestion.findViewById(R.id.message);
            Button btnYes = mQuestion.findViewById(R.id.btnYes);

            message.setText(Utils.fromHtml(mMessage.toString()));

            btnYes.setOnClickListener(view -> {
                try {
                    if (temppayment.CCTerminalID.equalsIgnoreCase("YOYO")){
                        curActivity.dlg.StatusView(true, "Reverse Token...");

                        Observable.fromCallable(() -> {
                            // Key 0 holds the result code and key 1 holds the message. onNext
                            // reads both by these keys.
                            SparseArray<String> results = new SparseArray<>();

                            try {
                                new Date();

                                // CCSessionID is converted to an int before it is sent with the
                                // REVERSE advice.
                                final JsonObject yoyoResult = payUtils.yoyo_Advice("REVERSE", Utils.String2Int(temppayment.CCSessionID), "PAYMENT", temppayment.DOCNO, temppayment.CHEQNO,
                                        curPOSTill.CASHIERID, curDocument.TillNo);

                                if (yoyoResult != null) {
                                    Log.e("Yoyo-RES", yoyoResult.toString());
                                    String replyCode = ObjectJsonUtils.JSON_String(yoyoResult, "CODE");
                                    String replyMessage = ObjectJsonUtils.JSON_String(yoyoResult, "MESSAGE");

                                    StringBuilder responseMessage = new StringBuilder();

                                    String responseCode = ObjectJsonUtils.JSON_String(yoyoResult, "responseCode");
                                    String responseDesc = ObjectJsonUtils.JSON_String(yoyoResult, "responseDesc");

                                    // Any responseCode other than "-1", including an empty one,
                                    // builds the red Code/Message block. That block then makes the
                                    // reversal count as failed unless MESSAGE is present.
                                    if (!responseCode.equalsIgnoreCase("-1")){
                                        responseMessage.append("<br/><b>Code</b><br/><font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseCode).append("</i></font><br/><br/><b>Message</b><br/><font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>")
                                                .append(responseDesc).append("</i></font><br/>");
                                    }

                                    JsonObject originalTrx = ObjectJsonUtils.JSON_JSONObject(yoyoResult, "originalTrx");

                                    if (originalTrx != null){
                                        ObjectJsonUtils.JSON_Int(originalTrx, "wiTrxId");
                                    }

                                    ObjectJsonUtils.JSON_Int(yoyoResult, "wiTrxId");
                                    // Precedence of the reply: a non-empty MESSAGE wins with its
                                    // CODE; otherwise any response detail becomes code "YOYO",
                                    // which is not "0" and so shows as an error. "0" / "Token
                                    // Reversed" is reached only when MESSAGE is empty and
                                    // responseCode is "-1".
                                    if (!replyMessage.isEmpty()){
                                        results.append(0, replyCode);
                                        results.append(1, replyMessage);
                                    }else{
                                        if (!responseMessage.toString().isEmpty()){
                                            results.append(0, "YOYO");
                                            results.append(1, responseMessage.toString());
                                        }else{
                                            results.append(0, "0");
                                            results.append(1, "Token Reversed");
                                        }
                                    }
                                }else{
                                    // A null reply from the advice call is reported as code "1",
                                    // so it is never treated as success.
                                    results.append(0, "1");
                                    results.append(1, "Failed to get result from YOYO");
                                }

                            } catch (Exception ex) {
                                // Exceptions are turned into an "EX" result instead of being
                                // thrown. onNext then shows them through the same error path, and
                                // onError is left for stream-level failures.
                                results.append(0, "EX");
                                results.append(1, UserMessage.friendly(ex));
                            }
                            return results;
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Kept so the pending reversal can be disposed together
                                        // with the activity's other subscriptions.
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> results) {
                                        // Hidden first so the status view is cleared whatever the
                                        // result turns out to be.
                                        curActivity.dlg.StatusView(false, "");

                                        try {
                                            String ackCode = Utils.Number_Map_String(results, 0);
                                            String ackMessage = Utils.Number_Map_String(results, 1);

                                            // An empty code means no usable result and is reported
                                            // as an error with whatever message came back.
                                            if (!ackCode.isEmpty()) {
                                                if (ackCode.equalsIgnoreCase("0")) {
                                                    // The local payment row is removed only after the
                                                    // reversal returns code "0". Any other outcome keeps
                                                    // the row so it still matches the Yoyo side.
                                                    DOCDB.deleteDOCPayments(temppayment.RecID);

                                                    // Recomputes the remaining Yoyo total from the
                                                    // stored "WL" payments filtered to "YOYO" after the
                                                    // delete. The local variable shadows the field, so
                                                    // it is copied back explicitly below.
                                                    List<TempPayments> yoyoPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP,curDocument.DocNo, "WL", new String[]{}, new String[]{"YOYO"});

                                                    double total_voucher_yoyo = 0;
                                                    for (TempPayments suspended : yoyoPayments) {
                                                        total_voucher_yoyo += suspended.AMOUNT;
                                                    }
                                                    PayTerminalActivity.this.total_voucher_yoyo = total_voucher_yoyo;

                                                    if (edtYOYO != null){
                                                        edtYOYO.setText(Utils.formatDecimal(total_voucher_yoyo));
                                                    }
                                                    // Dismissing here fires the dismiss listener, which
                                                    // refreshes the voucher table before the Yoyo
                                                    // voucher list is shown again.
                                                    mQuestion.dismiss();
                                                    ShowVouchersYoyo();

                                                } else {
                                                    curActivity.dlg.ErrorDialog(ackMessage);
                                                }
                                            } else {
                                                curActivity.dlg.ErrorDialog(ackMessage);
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
                    }else{
                        // Non-Yoyo payments are deleted locally with no remote call.
                        DOCDB.deleteDOCPayments(temppayment.RecID);
                        mQuestion.dismiss();
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            // Runs for every dismissal: the close button, a Yoyo reversal that succeeded, and a
            // local delete. The voucher table is therefore refreshed in each case.
            mQuestion.setOnDismissListener(view -> {
                try {
                    RefreshVoucherTable();
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
            mQuestion.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * setTendered runs before a device is chosen. With no card devices nothing happens and no
     * message is shown. With one device it goes straight to CheckCard; with several a picker is
     * shown.
     */
    void ShowCards(String tenderType, EditText myTenderTotal) {
        try {
            setTendered();

            if (!CardDevices.isEmpty()) {
                if (CardDevices.size() > 1){
                    final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog.setContentView(R.layout.dialog_quick_menu);

                    final TextView title = dialog.findViewById(R.id.title);
                    final GridView lstPrinters = dialog.findViewById(R.id.lstEvents);
                    ImageButton btnClose = dialog.findViewById(R.id.btnClose);

                    btnClose.setOnClickListener(view -> dialog.dismiss());
                    final GridSysDeviceAdapter Adapter = new GridSysDeviceAdapter(curActivity, CardDevices);
                    lstPrinters.setAdapter(Adapter);

                    // The balance is read when a device is picked, so it reflects any change made
                    // while the picker was open.
                    lstPrinters.setOnItemClickListener((parent, v, position, id) -> {
                        try {
                            SysCardDevice selectedItem = Adapter.getItem(position);

                            if (selectedItem != null) {
                                dialog.dismiss();
                                CheckCard(total_balance, selectedItem, tenderType, myTenderTotal);
                            } else {
                                curActivity.dlg.ErrorDialog("Invalid Device");
                            }
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                        }
                    });
                    title.setText(Utils.fromHtml("Card <strong>Devices</strong>"));
                    dlg.StatusView(false,"");
                    dialog.show();
                } else {
                    SysCardDevice cardDevice = CardDevices.get(0);
                    //Doing 1 card device. Just pass on to card reader
                    CheckCard(total_balance, cardDevice, tenderType, myTenderTotal);
                }
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * The intent flow has no card device or extra reference, so null and an empty string are
     * passed.
     */
    void PickShop2ShopCardIntent(SysTender sysTender, EditText myTenderTotal) {
        CheckShop2Shop("INTENT", total_balance, sysTender, null, myTenderTotal, "");

    }

    /**
     * Routes a tender by a case-insensitive substring of TENDERTYPE. "ss" is tested before "ap",
     * so a type containing both opens the Shop2Shop options. Anything else goes to card devices.
     */
    void ShowTenderForm(SysTender sysTender, EditText myTenderTotal){
        try{
            setTendered();

            if(sysTender.TENDERTYPE.toLowerCase().contains("ss")){
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_shop2shop_options);

                TextView title = dialog.findViewById(R.id.title);
                TextView message = dialog.findViewById(R.id.message);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dialog.dismiss());

                Button btnQRScan = dialog.findViewById(R.id.btnQRScan);
                Button btnTapPay = dialog.findViewById(R.id.btnTapPay);
                Button btnTapPayIntent = dialog.findViewById(R.id.btnTapPayIntent);
                Button btnRecon = dialog.findViewById(R.id.btnRecon);

                // Each Shop2Shop option is shown only when its system setting is "Y", in any case.
                // With none set, the dialog offers only the close button.
                btnTapPay.setVisibility(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 729).equalsIgnoreCase("Y") ? android.view.View.VISIBLE : android.view.View.GONE);
                btnQRScan.setVisibility(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 730).equalsIgnoreCase("Y") ? android.view.View.VISIBLE : android.view.View.GONE);
                btnRecon.setVisibility(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 731).equalsIgnoreCase("Y") ? android.view.View.VISIBLE : android.view.View.GONE);
                btnTapPayIntent.setVisibility(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 728).equalsIgnoreCase("Y") ? android.view.View.VISIBLE : android.view.View.GONE);

                btnQRScan.setOnClickListener(v -> {
                    // total_balance is read when the button is tapped, not when the dialog is
                    // built.
                    CheckShop2Shop("QR", total_balance, sysTender, null, myTenderTotal,"");
                    dialog.dismiss();
                });

                btnRecon.setOnClickListener(v -> {
                    CheckShop2Shop("RECON", total_balance, sysTender, null, myTenderTotal,"");
                    dialog.dismiss();
                });

                btnTapPay.setOnClickListener(v -> {
                    PickShop2ShopCard(sysTender, myTenderTotal, false);
                    dialog.dismiss();
                });

                btnTapPayIntent.setOnClickListener(v -> {
                    PickShop2ShopCardIntent(sysTender, myTenderTotal);
                    dialog.dismiss();
                });

                // The amount due is rounded to 2 decimals for display only; the unrounded balance
                // is what gets passed on.
                message.setText(Utils.fromHtml("<h1>"
                        + "DUE <b>" + Utils.format2Decimal(Utils.sg_RoundTo(total_balance, 2)) + "</b>"
                        + "</h1>"));
                message.setVisibility(View.VISIBLE);
                title.setText(Utils.fromHtml("<b>"
                        + sysTender.TENDERDESC
                        + "</b>"));
                dialog.show();
            }else if(sysTender.TENDERTYPE.toLowerCase().contains("ap")){
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_addpay_options);

                TextView title = dialog.findViewById(R.id.title);
                TextView message = dialog.findViewById(R.id.message);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dialog.dismiss());

                Button btnQRScan = dialog.findViewById(R.id.btnQRScan);
                Button btnTapPay = dialog.findViewById(R.id.btnTapPay);
                Button btnRecon = dialog.findViewById(R.id.btnRecon);

                // Tap-to-pay is always shown for AddPay. QR and Recon keep whatever visibility the
                // layout gives them.
                btnTapPay.setVisibility(android.view.View.VISIBLE);

                btnQRScan.setOnClickListener(v -> {
                    CheckAddPay("QR", total_balance, sysTender, null, myTenderTotal);
                    dialog.dismiss();
                });

                btnRecon.setOnClickListener(v -> {
                    CheckAddPay("RECON", total_balance, sysTender, null, myTenderTotal);
                    dialog.dismiss();
                });

                btnTapPay.setOnClickListener(v -> {
                    PickAddPayCard(sysTender, myTenderTotal, false);
                    dialog.dismiss();
                });

                message.setText(Utils.fromHtml("<h1>"
                        + "DUE <b>" + Utils.format2Decimal(Utils.sg_RoundTo(total_balance, 2)) + "</b>"
                        + "</h1>"));
                message.setVisibility(View.VISIBLE);
                title.setText(Utils.fromHtml("<b>"
                        + sysTender.TENDERDESC
                        + "</b>"));
                dialog.show();
            }else{
                // Same device selection as ShowCards, but the tender's own TENDERTYPE is passed as
                // the tender type.
                if (!CardDevices.isEmpty()) {
                    if (CardDevices.size() > 1){
                        final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog.setContentView(R.layout.dialog_quick_menu);

                        final TextView title = dialog.findViewById(R.id.title);
                        final GridView lstPrinters = dialog.findViewById(R.id.lstEvents);
                        ImageButton btnClose = dialog.findViewById(R.id.btnClose);

                        btnClose.setOnClickListener(view -> dialog.dismiss());
                        final GridSysDeviceAdapter Adapter = new GridSysDeviceAdapter(curActivity, CardDevices);
                        lstPrinters.setAdapter(Adapter);

                        lstPrinters.setOnItemClickListener((parent, v, position, id) -> {
                            try {
                                SysCardDevice selectedItem = Adapter.getItem(position);

                                if (selectedItem != null) {
                                    dialog.dismiss();
                                    CheckCard(total_balance, selectedItem, sysTender.TENDERTYPE, myTenderTotal);
                                } else {
                                    curActivity.dlg.ErrorDialog("Invalid Device");
                                }
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                        });
                        title.setText(Utils.fromHtml("Card <strong>Devices</strong>"));
                        dlg.StatusView(false,"");
                        dialog.show();
                    } else {
                        SysCardDevice cardDevice = CardDevices.get(0);
                        //Doing 1 card device. Just pass on to card reader
                        CheckCard(total_balance, cardDevice, sysTender.TENDERTYPE, myTenderTotal);
                    }
                }
            }
        }catch (Exception ex){
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * Picks the Shop2Shop card device for a tender and starts a TAP payment for total_balance.
     * With no devices and isDevices false, it imports terminals in the background and calls itself
     * again with isDevices true. With no devices and isDevices true, it returns without a dialog.
     * Several devices open a picker; exactly one is used directly.
     */
    void PickShop2ShopCard(SysTender tender, EditText myTenderTotal, boolean isDevices){

        try {
            // The list is reloaded only when it already holds entries. An empty list skips the
            // reload and goes straight to the import branch.
            if (!this.Shop2ShopDevices.isEmpty()) {
                this.Shop2ShopDevices = mDB.getSysCardDevice_ByIssuer(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.DEVICE_ID, new String[]{"SHOP2SHOP"});
            }

            if (this.Shop2ShopDevices.isEmpty()) {
                // isDevices stops the import from repeating. The retry after a successful import
                // passes true, so a second empty list returns below instead of importing again.
                if (!isDevices) {
                    // Import the terminals, then retry with the refreshed device list
                    this.dlg.StatusView(true, "Importing Card Devices....");
                    // Runs on the io scheduler. Every failure inside is caught and folded into the
                    // returned map, so failures reach onNext, not onError. Key 0 holds the code
                    // ("0" on success, "E-0006" on failure) and key 1 holds the message.
                    Observable.fromCallable(() -> {
                        SparseArray<String> returnError = new SparseArray<>();
                        try {
                            SparseArray<String> ipData = this.payUtils.S2S_GetTerminals(this.mDB, "");
                            String rc = Utils.Number_Map_String(ipData, 0);

                            // Anything other than "0" from the terminal import counts as a
                            // failure. Its message is prefixed with "[ERROR]" before it is shown.
                            if (!rc.equalsIgnoreCase("0")) {
                                returnError.put(0, "E-0006");
                                returnError.put(1, "[ERROR]" + Utils.Number_Map_String(ipData, 1));
                                return returnError;
                            }


                            // The field is reassigned here, on the io thread, before the result is
                            // emitted. The empty check in onNext reads this refreshed list.
                            this.Shop2ShopDevices = mDB.getSysCardDevice_ByIssuer(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.DEVICE_ID, new String[]{"SHOP2SHOP"});
                            returnError.put(0, "0");
                            returnError.put(1, "");
                            return returnError;
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                            returnError.put(0, "E-0006");
                            returnError.put(1, UserMessage.friendly(e));
                            return returnError;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept in disposables so this import can be disposed together with the
                            // activity's other subscriptions.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> payTerminal) {
                            curActivity.dlg.StatusView(false, "");
                            try {

                                // The zero total is checked before the import result. A zero
                                // total_price closes the screen through Out(), even when the
                                // import succeeded.
                                if (total_price == 0) {
                                    curActivity.dlg.ErrorDialog("No Amount Due Passed!!", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Out();
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }
                                    });


                                    return;
                                }

                                String rc = Utils.Number_Map_String(payTerminal, 0);
                                String rx = Utils.Number_Map_String(payTerminal, 1);

                                // An empty code is also treated as a failure and gets the same
                                // bypass dialog as a non-zero code.
                                if (rc.isEmpty()) {
                                    // The payment error dialog lets the cashier bypass the
                                    // terminal. The bypass passes PAY_REF and total_balance to
                                    // ByPass3rdParty. On close or error, the displays are
                                    // refreshed, SSE_WINDOW is dismissed if showing, and the
                                    // tender form is reopened.
                                    curActivity.dlg.PaymentErrorDialog(rx, mDB, new DialogUtils.PayDialogListenerCallback() {
                                        @Override
                                        public void onBypass(String remarks) {
                                            try {
                                                ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }

                                        @Override
                                        public void onClose() {
                                            updateDisplays();

                                            try {

                                                // A failure while dismissing is only logged, so
                                                // ShowTenderForm below still runs.
                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);

                                        }
                                    });
                                    return;
                                }

                                if (!rc.equalsIgnoreCase("0")) {
                                    curActivity.dlg.PaymentErrorDialog(rx, mDB, new DialogUtils.PayDialogListenerCallback() {
                                        @Override
                                        public void onBypass(String remarks) {
                                            try {
                                                ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }

                                        @Override
                                        public void onClose() {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }
                                    });
                                    return;
                                }

                                // The import succeeded, but no Shop2Shop device is linked to the
                                // current CO, BRANCH and DEVICE_ID.
                                if (Shop2ShopDevices.isEmpty()) {
                                    curActivity.dlg.PaymentErrorDialog("No Card Device Linked", mDB, new DialogUtils.PayDialogListenerCallback() {
                                        @Override
                                        public void onBypass(String remarks) {
                                            try {
                                                ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }

                                        @Override
                                        public void onClose() {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }
                                    });

                                    return;
                                }

                                // Re-enters with isDevices true. A still-empty list therefore ends
                                // the flow quietly instead of importing again.
                                PickShop2ShopCard(tender, myTenderTotal, true);


                            } catch (Exception e) {
                                // Exceptions thrown while handling the result get the same bypass,
                                // close and error handling as a failed import.
                                curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), mDB, new DialogUtils.PayDialogListenerCallback() {
                                    @Override
                                    public void onBypass(String remarks) {
                                        try {
                                            ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }

                                    @Override
                                    public void onClose() {
                                        updateDisplays();

                                        try {

                                            if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                curActivity.SSE_WINDOW.dismiss();
                                            }
                                        } catch (Exception ee) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ee);
                                        }

                                        ShowTenderForm(tender, myTenderTotal);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        updateDisplays();

                                        try {

                                            if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                curActivity.SSE_WINDOW.dismiss();
                                            }
                                        } catch (Exception ee) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ee);
                                        }

                                        ShowTenderForm(tender, myTenderTotal);
                                    }
                                });
                            }


                        }

                        // Reached only if something escapes the callable. It is handled like an
                        // import failure, with a bypass option.
                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), mDB, new DialogUtils.PayDialogListenerCallback() {
                                @Override
                                public void onBypass(String remarks) {
                                    try {
                                        ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                    } catch (Exception e1) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e1));
                                    }
                                }

                                @Override
                                public void onClose() {
                                    updateDisplays();

                                    try {

                                        if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                            curActivity.SSE_WINDOW.dismiss();
                                        }
                                    } catch (Exception ee) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ee);
                                    }

                                    ShowTenderForm(tender, myTenderTotal);

                                }

                                @Override
                                public void onError(Throwable error) {
                                    updateDisplays();

                                    try {

                                        if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                            curActivity.SSE_WINDOW.dismiss();
                                        }
                                    } catch (Exception ee) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ee);
                                    }


                                    ShowTenderForm(tender, myTenderTotal);
                                }
                            });

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                }

                // Reached right after the import starts, with its result handled later in onNext.
                // Also reached when a retry still finds no devices.
                return;
            }


            // The picker is shown only when there is a choice. A single device skips it.
            if (this.Shop2ShopDevices.size() > 1) {

                GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_quick_menu);
                final TextView mTitle = (TextView) dialog.findViewById(R.id.title);
                GridView ListView = (GridView) dialog.findViewById(R.id.lstEvents);

                ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btnClose);


                closeBtn.setOnClickListener(v -> dialog.dismiss());


                GridSysDeviceAdapter deviceAdapter = new GridSysDeviceAdapter(this.curActivity, this.Shop2ShopDevices);

                ListView.setAdapter(deviceAdapter);


                ListView.setOnItemClickListener((parent, view, position, id) -> {
                    try {


                        SysCardDevice row = deviceAdapter.getItem(position);
                        // A null row leaves the picker open so another device can be chosen.
                        if (row == null) {

                            this.curActivity.dlg.ErrorDialog("Invalid Device");
                            return;
                        }

                        // The picker is dismissed before the payment starts, so it does not stay
                        // over the payment flow.
                        dialog.dismiss();


                        // total_balance is read when the device is tapped, not when the picker
                        // opened.
                        CheckShop2Shop("TAP", this.total_balance, tender, row, myTenderTotal,"");


                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });


                mTitle.setText(Utils.fromHtml("Shop2Shop Card <strong>Devices</strong>"));

                // The import status view is hidden before the picker appears.
                this.dlg.StatusView(false, "");

                dialog.show();

                return;
            }

            // Exactly one device is present here, since the empty and multi-device cases returned
            // above.
            SysCardDevice mDevice = this.Shop2ShopDevices.get(0);

            CheckShop2Shop("TAP", this.total_balance, tender, mDevice, myTenderTotal,"");


        } catch (Exception e) {
            // Failures are only logged. The caller gets no signal and no dialog is shown.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }
  
    
    /**
     * Picks the AddPay card device for a tender, in the same order as PickShop2ShopCard: import
     * when empty, retry once, picker for several devices, and a direct TAP for one. Failures here
     * show a plain error dialog with no bypass, and closing it does not reopen the tender form.
     */
    void PickAddPayCard(SysTender tender, EditText myTenderTotal, boolean isDevices){

        try {
            // As in the Shop2Shop path, the list is reloaded only when it already holds entries.
            // An empty list goes to the import branch.
            if (!this.AddPayDevices.isEmpty()) {
                this.AddPayDevices = mDB.getSysCardDevice_ByIssuer(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.DEVICE_ID, new String[]{"ADDPAY"});
            }

            if (this.AddPayDevices.isEmpty()) {
                if (!isDevices) {
                    // Import the terminals, then retry with the refreshed device list
                    this.dlg.StatusView(true, "Importing Card Devices....");
                    // Same contract as the Shop2Shop import. Key 0 is "0" or "E-0006", key 1 is
                    // the message, and failures are returned rather than thrown.
                    Observable.fromCallable(() -> {
                        SparseArray<String> returnError = new SparseArray<>();
                        try {
                            // Terminals come from PayCloud_GetTerminals here, rather than
                            // S2S_GetTerminals.
                            SparseArray<String> ipData = this.payUtils.PayCloud_GetTerminals(mDB);
                            String rc = Utils.Number_Map_String(ipData, 0);

                            if (!rc.equalsIgnoreCase("0")) {
                                returnError.put(0, "E-0006");
                                returnError.put(1, "[ERROR]" + Utils.Number_Map_String(ipData, 1));
                                return returnError;
                            }


                            // Refreshed on the io thread so the empty check in onNext sees the
                            // imported devices.
                            this.AddPayDevices = mDB.getSysCardDevice_ByIssuer(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.DEVICE_ID, new String[]{"ADDPAY"});
                            returnError.put(0, "0");
                            returnError.put(1, "");
                            return returnError;
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                            returnError.put(0, "E-0006");
                            returnError.put(1, UserMessage.friendly(e));
                            return returnError;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> payTerminal) {
                            curActivity.dlg.StatusView(false, "");
                            try {

                                // A zero total_price closes the screen through Out() before the
                                // import result is examined.
                                if (total_price == 0) {
                                    curActivity.dlg.ErrorDialog("No Amount Due Passed!!", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Out();
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }
                                    });


                                    return;
                                }

                                String rc = Utils.Number_Map_String(payTerminal, 0);
                                String rx = Utils.Number_Map_String(payTerminal, 1);

                                // An empty code shows only the message, with no bypass or further
                                // action.
                                if (rc.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(rx);
                                    return;
                                }

                                if (!rc.equalsIgnoreCase("0")) {
                                    // Closing this dialog does nothing further. The cashier stays
                                    // on the current screen.
                                    curActivity.dlg.ErrorDialog(rx, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }
                                    });

                                    return;
                                }

                                // The import succeeded, but no AddPay device is linked to the
                                // current CO, BRANCH and DEVICE_ID.
                                if (AddPayDevices.isEmpty()) {
                                    curActivity.dlg.ErrorDialog("No Card Device Linked");

                                    return;
                                }


                                // Retries with isDevices true, so an empty list on this pass
                                // returns without importing again.
                                PickAddPayCard(tender, myTenderTotal, true);




                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached only if something escapes the callable. It shows the error
                            // with no bypass.
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                }

                // Reached right after the import starts, or when a retry still finds no devices.
                return;
            }


            if (this.AddPayDevices.size() > 1) {

                GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_quick_menu);
                final TextView mTitle = (TextView) dialog.findViewById(R.id.title);
                GridView ListView = (GridView) dialog.findViewById(R.id.lstEvents);

                ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btnClose);


                closeBtn.setOnClickListener(v -> dialog.dismiss());


                GridSysDeviceAdapter deviceAdapter = new GridSysDeviceAdapter(this.curActivity, this.AddPayDevices);

                ListView.setAdapter(deviceAdapter);


                ListView.setOnItemClickListener((parent, view, position, id) -> {
                    try {


                        SysCardDevice row = deviceAdapter.getItem(position);
                        // A null row leaves the picker open for another choice.
                        if (row == null) {

                            this.curActivity.dlg.ErrorDialog("Invalid Device");
                            return;
                        }

                        dialog.dismiss();


                        // total_balance is read at tap time, as in the Shop2Shop picker.
                        CheckAddPay("TAP", this.total_balance, tender, row, myTenderTotal);

                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });


                mTitle.setText(Utils.fromHtml("AddPay Card <strong>Devices</strong>"));

                this.dlg.StatusView(false, "");

                dialog.show();

                return;
            }

            // Exactly one device remains here, so it is used without asking.
            SysCardDevice mDevice = this.AddPayDevices.get(0);

            CheckAddPay("TAP", this.total_balance, tender, mDevice, myTenderTotal);

        } catch (Exception e) {
            // Failures are only logged. The caller is not told and no dialog is shown.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Records a payment against curDocument for curTender, by QR, by AddPay reconciliation or by
     * card device. When a flow succeeds, it refreshes txtTenderTotal and continues with
     * setTendered, RefreshMethod and Process.
     */
    void CheckAddPay(String RRN,
                     double PAY_AMOUNT,
                     SysTender curTender,
                     SysCardDevice sysCardDevice,
                     EditText txtTenderTotal) {
        try{
            // The reference is generated only when it is empty, so later calls on this activity
            // reuse the same PAY_REF for QR, card and reconciliation attempts.
            if(PAY_REF.isEmpty())
                PAY_REF = mDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSRRN","POS");
            if(PAY_REF.isEmpty()){
                dlg.ErrorDialog("Failed to generate reference");
                return;
            }
            // The profile's S2SCODE takes precedence. Branch parameter 206 is used only when that
            // is empty, and the payment stops if both are empty.
            SHOPCODE = GENESIS.CurrentProfile.S2SCODE;
            if(SHOPCODE.isEmpty())
                SHOPCODE = Utils.Number_Map_String(GENESIS.SYS_Param, 206);
            if(SHOPCODE.isEmpty()){
                dlg.ErrorDialog("Whoops, Missing <strong>Shop2Shop</strong> Code.<br><br>Branch Parameter <strong>206</strong>");
                return;
            }
            if(PAY_REF.isEmpty()) {
                dlg.ErrorDialog("Whoops, Failed To Generate Payment Reference");
                return;
            }
            final String TENDERED_TO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 707);
            final String TENDERED_ON = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 708);

            // RRN picks the flow, ignoring case. "QR" starts a QR payment, "RECON" asks for an
            // AddPay transaction number to look up, and anything else needs a card device.
            if(RRN.equalsIgnoreCase("QR") ){
                curActivity.dlg.StatusView(true,"Please wait...");
                // The pay call runs on the io scheduler and its result is handled on the main
                // thread. The subscription goes into disposables so it can be disposed together
                // with the others.
                Observable.fromCallable(() -> {
                            // Exceptions from the pay call become a response with "E-0006" at key
                            // 0 and a readable message at key 1. Callers of this stream therefore
                            // see failures through onNext, and onError gets only what escapes the
                            // callable.
                            final SparseArray<String> response = new SparseArray<>();
                            try{
                                return payUtils.PayCloud_QRPay(mDB, PAY_REF, curDocument.Details, PAY_AMOUNT);
                            }
                            catch (Exception ex){
                                Log.e("GENESIS-SYSTEMS", "Error",ex);
                                response.put(0,"E-0006");
                                response.put(1,UserMessage.friendly(ex));
                                response.put(2,"");
                            }
                            return response;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(SparseArray<String> response) {
                                // The status view is hidden before the result is checked, so it
                                // closes on both success and failure.
                                curActivity.dlg.StatusView(false,"");
                                try{
                                    final String RESULT = Utils.Number_Map_String(response, 0);
                                    final String RESPONSE = Utils.Number_Map_String(response, 1);
                                    // On success the displayed total is recalculated from every
                                    // stored payment for this tender type, not taken from
                                    // PAY_AMOUNT. For example, stored payments of 50.00 and 25.50
                                    // show 75.50. This query runs on the main thread.
                                    if(RESULT.equalsIgnoreCase("0")){
                                        double total = 0;
                                        for (TempPayments pay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, curTender.TENDERTYPE)){
                                            total += pay.AMOUNT;
                                        }
                                        txtTenderTotal.setText(Utils.formatDecimal(total));
                                        setTendered();
                                        RefreshMethod();
                                        Process();
                                    }
                                    else
                                        dlg.ErrorDialog(RESPONSE);
                                }
                                catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors that reach onError do not close the status view opened
                                // before the request.
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            else if(RRN.equalsIgnoreCase("RECON")){
                final GenesisDialog alert = new GenesisDialog(curActivity, Gravity.CENTER);
                alert.setContentView(R.layout.dialog_input);
                final TextView title = alert.findViewById(R.id.title);
                final TextView message = alert.findViewById(R.id.message);
                final ImageButton btnClose = alert.findViewById(R.id.btnClose);
                btnClose.setOnClickListener( v -> {
                    alert.dismiss();
                });
                final Button buttonOk = alert.findViewById(R.id.button);
                final TextInputEditText txtInput = alert.findViewById(R.id.txtInput);
                final TextInputLayout vwInput = alert.findViewById(R.id.vwInput);
                // The input cannot take focus, so text only arrives through the full keyboard
                // opened by the click listener below.
                txtInput.setFocusable(false);
                txtInput.setFocusableInTouchMode(false);
                vwInput.setHint("Transaction Number");

                message.setText(Utils.fromHtml("<strong>Please Enter Number From AddPay</strong>"));
                message.setVisibility(View.VISIBLE);
                buttonOk.setOnClickListener(view12 -> {
                    try{
                        // A null Editable makes requireNonNull throw. The surrounding catch shows
                        // that as an error dialog, and no request is sent.
                        final String txnNumber = Objects.requireNonNull(txtInput.getText()).toString();
                        curActivity.dlg.StatusView(true, "Validating AddPay Payment...");
                        Observable.fromCallable(() -> {
                                    final SparseArray<String> response = new SparseArray<>();
                                    try{
                                        final JSONArray results = serverPOSConnection.GetAddPayPayment(txnNumber);
                                        // An empty result array is reported with the same
                                        // "Transaction Not Found" message as a result with no
                                        // completed rows.
                                        if(results.length() > 0){
                                            double totalCollected = 0;
                                            for (int i = 0; i < results.length(); i++) {
                                                JSONObject r = results.getJSONObject(i);
                                                if (r == null)
                                                    continue;
                                                final String TRANSNO = ObjectJsonUtils.JSON_String(r,"TRANSNO");
                                                final String MERCHANT_NO = ObjectJsonUtils.JSON_String(r,"MERCHANT_NO");
                                                final String MERCHANT_ORDER_NO = ObjectJsonUtils.JSON_String(r,"MERCHANT_ORDER_NO");
                                                final String STORE_NO = ObjectJsonUtils.JSON_String(r,"STORE_NO");
                                                final String STATUS = ObjectJsonUtils.JSON_String(r,"STATUS");
                                                final String REF_NO = ObjectJsonUtils.JSON_String(r,"REF_NO");
                                                final String TERMINAL_SN = ObjectJsonUtils.JSON_String(r,"TERMINAL_SN");
                                                final String PAY_USER_ACCOUNT_ID = ObjectJsonUtils.JSON_String(r,"PAY_USER_ACCOUNT_ID");
                                                final String PAY_CHANNEL_TRANS_NO = ObjectJsonUtils.JSON_String(r,"PAY_CHANNEL_TRANS_NO");
                                                final String METHOD = ObjectJsonUtils.JSON_String(r,"METHOD");
                                                final String HTTP_REQUEST_ID = ObjectJsonUtils.JSON_String(r,"HTTP_REQUEST_ID");
                                                final String PAY_METHOD = ObjectJsonUtils.JSON_String(r,"PAY_METHOD");
                                                final String APP_ID = ObjectJsonUtils.JSON_String(r,"APP_ID");
                                                final String PAY_SCENARIO = ObjectJsonUtils.JSON_String(r,"PAY_SCENARIO");
                                                final String AUTH_NO = ObjectJsonUtils.JSON_String(r,"AUTH_NO");
                                                final String PRICE_CURRENCY = ObjectJsonUtils.JSON_String(r,"PRICE_CURRENCY");
                                                final String TRANS_ERROR = ObjectJsonUtils.JSON_String(r,"TRANS_ERROR");
                                                final String TRANS_ERROR_MSG = ObjectJsonUtils.JSON_String(r,"TRANS_ERROR_MSG");
                                                // The payment date comes from PAYTIME if it parses.
                                                // Otherwise it falls back to TIMESTAMP as epoch
                                                // milliseconds, and only if that is null does it use
                                                // the current time. A TIMESTAMP of 0 or less is
                                                // skipped.
                                                Date mDate = Utils.String2Date("yyyy/MM/dd HH:mm:ss", ObjectJsonUtils.JSON_String(r,"PAYTIME"));
                                                final double PAID_AMOUNT = ObjectJsonUtils.JSON_Double(r,"PAID_AMOUNT");
                                                final long TIMESTAMP = ObjectJsonUtils.JSON_Long(r,"TIMESTAMP");
                                                try{
                                                    if(mDate == null && TIMESTAMP > 0) mDate = new Date(TIMESTAMP);
                                                }
                                                catch (Exception ex){
                                                    Log.e("GENESIS-SYSTEMS", "Error",ex);
                                                }
                                                if(mDate == null)
                                                    mDate = new Date();
                                                // Only completed transactions (status 2) are recorded as payments
                                                if(STATUS.equalsIgnoreCase("2")){
                                                    int lineNo = 0;
                                                    for (TempPayments pay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)){
                                                        lineNo = pay.LINENO;
                                                    }
                                                    lineNo++;
                                                    TempPayments mPayment = new TempPayments();
                                                    // Apart from the card fields, the payment copies its
                                                    // company, branch, document, till and cash-up keys
                                                    // from curDocument, so it is attached to the open
                                                    // sale.
                                                    mPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                                    mPayment.CO = curDocument.CO;
                                                    mPayment.SOURCEBRANCH = curDocument.BRANCH;
                                                    mPayment.BRANCH = curDocument.BRANCH;
                                                    mPayment.ACCOUNT = curDocument.Account;
                                                    mPayment.DOCNO = curDocument.DocNo;
                                                    mPayment.TILLNO = curDocument.TillNo;
                                                    mPayment.TXTP = curDocument.TXTP;
                                                    mPayment.PAYCODE = curTender.TENDERTYPE;
                                                    mPayment.LINENO = lineNo;
                                                    // The amount is rounded to two decimals before it is
                                                    // stored and before it is added to totalCollected.
                                                    // That keeps the reported total equal to the sum of
                                                    // the stored amounts.
                                                    mPayment.AMOUNT = Utils.sg_RoundTo(PAID_AMOUNT , 2);

                                                    mPayment.CARDNO = PAY_USER_ACCOUNT_ID;
                                                    mPayment.CCEMVTC = "";
                                                    mPayment.CCEMVAID = APP_ID;
                                                    mPayment.CCEMVAppLabel = "AddPay";
                                                    mPayment.CCEMVTSI = "";
                                                    mPayment.CCEMVTVR = "";

                                                    mPayment.CCPinStatement = "";
                                                    mPayment.CCTerminalID = TERMINAL_SN;
                                                    mPayment.CCAcceptorID = "";
                                                    mPayment.CCAuthID = AUTH_NO;
                                                    mPayment.CCMerchantID = MERCHANT_NO;
                                                    mPayment.CCMerchantRef = MERCHANT_ORDER_NO;
                                                    // CCPOSEntry is set only when a branch is loaded.
                                                    // Otherwise it keeps the default from TempPayments.
                                                    if(curBranch != null)
                                                        mPayment.CCPOSEntry = curBranch.BRName;

                                                    mPayment.CCRRN = "";
                                                    mPayment.CCSessionID = "";
                                                    // TRANSNO is converted to a number for CCTxanID,
                                                    // while the full string is kept in CCUUID when no
                                                    // channel number exists.
                                                    mPayment.CCTxanID = Utils.String2Int(TRANSNO);
                                                    // CCUUID prefers the pay channel's transaction
                                                    // number and falls back to TRANSNO only when that is
                                                    // empty.
                                                    if(PAY_CHANNEL_TRANS_NO.isEmpty())
                                                        mPayment.CCUUID = TRANSNO;
                                                    else
                                                        mPayment.CCUUID = PAY_CHANNEL_TRANS_NO;

                                                    mPayment.CARDNO = "";
                                                    mPayment.CARDBUDGET = 0;
                                                    mPayment.CARDNAME = "QRCODE";
                                                    mPayment.CARDCVC = "";
                                                    mPayment.CARDEXPDATE = "";
                                                    mPayment.CARDTYPE = PAY_METHOD;
                                                    mPayment.Response = TRANS_ERROR_MSG;

                                                    // If formatting throws, only TRANDATE is filled in,
                                                    // using the current time. CASHUPDATE and CASHUPTIME
                                                    // keep whatever the first attempt managed to set.
                                                    try{
                                                        mPayment.TRANDATE = GENESIS.dateFormat.format(mDate);
                                                        mPayment.CASHUPDATE = GENESIS.dateFormat.format(mDate);
                                                        mPayment.CASHUPTIME = GENESIS.timeFormat.format(mDate);
                                                    }
                                                    catch (Exception ex){
                                                        mPayment.TRANDATE = GENESIS.dateFormat.format(new Date());
                                                    }
                                                    // A failed save skips this record completely: it is
                                                    // neither counted in totalCollected nor printed.
                                                    if(!DOCDB.updateDOCPayments(mPayment))
                                                        continue;
                                                    totalCollected += mPayment.AMOUNT;
                                                    // Once the payment is saved, a printing failure is
                                                    // only logged. The payment stays stored and counted,
                                                    // and the result still reports success.
                                                    try{
                                                        PrintingPayments(curDocument, mPayment, TRANS_ERROR, TRANS_ERROR_MSG);
                                                    }
                                                    catch (Exception ex){
                                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                                    }
                                                }
                                            }
                                            // Only saved rows with STATUS 2 add to totalCollected.
                                            // If the server returns rows but none completed, or
                                            // every save failed, the user still sees "Transaction
                                            // Not Found", even though the array was not empty.
                                            if(totalCollected > 0){
                                                response.put(0,"0");
                                                response.put(1,"Amount of <strong>"+Utils.formatDecimal(totalCollected)+"</strong> Is Paid!");
                                            }
                                            else{
                                                response.put(0,"E-0006");
                                                response.put(1,"Transaction Not Found With Number: "+txnNumber);
                                            }
                                        }
                                        else{
                                            response.put(0,"E-0006");
                                            response.put(1,"Transaction Not Found With Number: "+txnNumber);
                                        }
                                    }
                                    catch (Exception ex){
                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        response.put(0,"E-0006");
                                        // This branch shows the raw exception message, while the
                                        // other paths pass errors through UserMessage.friendly.
                                        response.put(1,"Exception: "+ex.getMessage());
                                    }
                                    return response;
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }
                                    @Override
                                    public void onNext(SparseArray<String> response) {
                                        curActivity.dlg.StatusView(false,"");
                                        try{
                                            final String RESULT = Utils.Number_Map_String(response, 0);
                                            final String RESPONSE = Utils.Number_Map_String(response, 1);
                                            if(RESULT.equalsIgnoreCase("0") ){
                                                // The dialog closes only on success, so after a
                                                // failed lookup the user can correct the number and
                                                // try again.
                                                alert.dismiss();
                                                double total = 0;
                                                for (TempPayments pay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, curTender.TENDERTYPE)){
                                                    total += pay.AMOUNT;
                                                }
                                                txtTenderTotal.setText(Utils.formatDecimal(total));
                                                setTendered();
                                                RefreshMethod();
                                                Process();
                                            }
                                            else dlg.ErrorDialog(RESPONSE);
                                        }
                                        catch (Exception ex){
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
                    }
                    catch (Exception ex){
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                });

                txtInput.setOnClickListener(v -> {
                    try{
                        Utils.OpenFullKeyboard(curActivity, txtInput, false, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> sparseArray) {
                                final String RESULT = Utils.Number_Map_String(sparseArray, 0);
                                final String RESPONSE = Utils.Number_Map_String(sparseArray, 1);
                                final String TEXT = Utils.Number_Map_String(sparseArray, 2);
                                // A "0" result from the keyboard writes the text and presses OK
                                // automatically, which starts validation straight away.
                                if(RESULT.equalsIgnoreCase("0")){
                                    txtInput.setText(TEXT);
                                    buttonOk.performClick();
                                }
                                else
                                    dlg.ErrorDialog(RESPONSE);
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    catch (Exception ex){
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });
                // The dialog title shows the tender description in bold.
                title.setText(Utils.fromHtml("<b>"+curTender.TENDERDESC+"</b>"));
                alert.show();
            }
            else if(sysCardDevice != null){
                curActivity.dlg.StatusView(true,"Please wait...");
                Observable.fromCallable(() -> {
                            final SparseArray<String> response = new SparseArray<>();
                            try{
                                return payUtils.PayCloud_CreateOrder(mDB,
                                        sysCardDevice,
                                        PayUtils.PayCloud_TransType.Purchase,
                                        PAY_REF,
                                        "",
                                        curDocument.Details,
                                        PAY_AMOUNT,
                                        0 );
                            }
                            catch (Exception ex){
                                Log.e("GENESIS-SYSTEMS", "Error",ex);
                                response.put(0,"E-0006");
                                response.put(1,UserMessage.friendly(ex));
                                response.put(2,"");
                            }
                            return response;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(SparseArray<String> response) {
                                curActivity.dlg.StatusView(false,"");
                                try{
                                    final String RESULT = Utils.Number_Map_String(response, 0);
                                    final String RESPONSE = Utils.Number_Map_String(response, 1);
                                    if(RESULT.equalsIgnoreCase("0")){
                                        double total = 0;
                                        for (TempPayments pay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, curTender.TENDERTYPE)){
                                            total += pay.AMOUNT;
                                        }
                                        txtTenderTotal.setText(Utils.formatDecimal(total));
                                        setTendered();
                                        RefreshMethod();
                                        Process();
                                    }
                                    else
                                        dlg.ErrorDialog(RESPONSE);
                                }
                                catch (Exception ex){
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
            }
            else
                dlg.ErrorDialog("Whoops, Terminal Device Missing!");
        }
        catch (Exception ex){
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * Stores one payment from the Shop2Shop device's response as a payment line of the working
     * tender (WORKING_TENDERTYPE), read as the manual Shop2Shop check reads it. Only STATUS
     * "SUCCEEDED" is paid; any other status shows its reason and gives null, as does a failed save.
     */
    TempPayments addPayment(JSONObject jsonObject) {
        try {
            String txanid = ObjectJsonUtils.JSON_String(jsonObject, "TXANID");
            String jShopCode = ObjectJsonUtils.JSON_String(jsonObject, "SHOPCODE");
            String jStatus = ObjectJsonUtils.JSON_String(jsonObject, "STATUS");
            String jStatusReason = ObjectJsonUtils.JSON_String(jsonObject, "STATUS_REASON");
            String jReference = ObjectJsonUtils.JSON_String(jsonObject, "REFERENCE");
            String jDeviceSerial = ObjectJsonUtils.JSON_String(jsonObject, "DEVICESERIAL");
            String jPaidTime = ObjectJsonUtils.JSON_String(jsonObject, "PAYTIME");
            if (!jStatus.equalsIgnoreCase("SUCCEEDED")) {
                dlg.ErrorDialog("Transaction Failed<br>Status: <b>" + jStatus + "</b><br>" + jStatusReason);
                return null;
            }
            Date paidTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss", jPaidTime);
            if (paidTime == null) paidTime = new Date();
            double paidAmount = ObjectJsonUtils.JSON_Double(jsonObject, "AMOUNT") + ObjectJsonUtils.JSON_Double(jsonObject, "FEEAMOUNT");
            int payNo = 0;
            for (TempPayments p : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                payNo = p.LINENO;
            }
            TempPayments payment = new TempPayments();
            payment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
            payment.CO = curDocument.CO;
            payment.SOURCEBRANCH = curDocument.BRANCH;
            payment.BRANCH = curDocument.BRANCH;
            payment.ACCOUNT = curDocument.Account;
            payment.DOCNO = curDocument.DocNo;
            payment.TILLNO = curDocument.TillNo;
            payment.TXTP = curDocument.TXTP;
            payment.PAYCODE = WORKING_TENDERTYPE;
            payment.LINENO = payNo + 1;
            payment.AMOUNT = Utils.sg_RoundTo(paidAmount, 2);
            payment.CCEMVAppLabel = "Shop2Shop";
            payment.CCTerminalID = jDeviceSerial;
            payment.CCMerchantID = jShopCode;
            payment.CCMerchantRef = jReference;
            if (curBranch != null) payment.CCPOSEntry = curBranch.BRName;
            payment.CCTxanID = Utils.String2Int(txanid);
            payment.CCUUID = txanid;
            payment.Response = jStatusReason;
            payment.TRANDATE = GENESIS.dateFormat.format(paidTime);
            payment.CASHUPDATE = GENESIS.dateFormat.format(paidTime);
            payment.CASHUPTIME = GENESIS.timeFormat.format(paidTime);
            if (!DOCDB.updateDOCPayments(payment)) {
                dlg.ErrorDialog("Failed To Save The Payment!");
                return null;
            }
            payUtils.S2S_UpdatePaymentDocno(mDB, GENESIS.CurrentProfile.S2SCODE, payment.CCUUID, curDocument.TXTP, curDocument.DocNo, curDocument.TillNo, curDocument.CO, curDocument.BRANCH, GENESIS.DEVICE_ID);
            return payment;
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
            return null;
        }
    }

    protected final ActivityResultLauncher<Intent> launchS2SActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes
                            Intent intentResult = result.getData();
                            if (intentResult == null) {
                                dlg.ErrorDialog("Whoops, No Response Intent...");
                                return;
                            }
                            String S2SCodeResponse = intentResult.getStringExtra("RESPONSE");
                            Log.d("GENESIS-POS", "S2S RESULT: " + S2SCodeResponse);
                            if (S2SCodeResponse == null) {
                                dlg.ErrorDialog("Whoops, No Response..");
                                return;
                            }
                            if (S2SCodeResponse.equalsIgnoreCase("")) {
                                dlg.ErrorDialog("Whoops, No Response Parameters");
                                return;
                            }
                            Log.d("GENESIS-ACTIVITY", "REQUEST DATA: " + S2SCodeResponse);
                            try {
                                JSONObject jData = new JSONObject(S2SCodeResponse);
                                if (!jData.has("TXANID")){
                                    JSONArray jArray = new JSONArray(S2SCodeResponse);
                                    if (jArray.length() > 0){
                                        Log.d("GENESIS-TERMINAL", "JDATA<TXANID> MISSING IN ARRAY");
                                        double totalTendered = 0;
                                        for (int i = 0;i < jArray.length(); i++) {
                                            JSONObject jDataPayment = jArray.getJSONObject(i);
                                            TempPayments curPayment = addPayment(jDataPayment);
                                            if (curPayment == null) continue;
                                            RefreshMethod();
                                            totalTendered += curPayment.AMOUNT;
                                        }
                                        WORKING_TenderTotal.setText(Utils.formatDecimal(totalTendered));//set total tender
                                        setTendered();
                                        RefreshMethod();
                                        Process();
                                    }else{
                                        Log.d("GENESIS-TERMINAL", "RESPONSE JARRAY MISSING.");
                                        dlg.ErrorDialog("Transaction Failed<br>Error: Unable To Extract Transaction Response....");
                                        return;
                                    }
                                }else{
                                    Log.d("GENESIS-TERMINAL", "RESPONSE JSON OBJECT EXISTS");
                                    TempPayments curPayment = addPayment(jData);
                                    if (curPayment == null) return;//failed
                                    RefreshMethod();
                                    WORKING_TenderTotal.setText(Utils.formatDecimal(curPayment.AMOUNT));//set total tender
                                    setTendered();
                                    Process();
                                }

                            } catch (Exception e) {
                                dlg.ErrorDialog("Transaction Failed<br>Error: " + e.getMessage());
                                Toast.makeText(this, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }else{
                            dlg.ErrorDialog("Transaction Failed");
                        }
                    }
            );

    void CheckShop2Shop(String mode, double amount, SysTender sysTender, SysCardDevice cardDevice, EditText myTenderTotal, String resultSource) {
        try{
            if (resultSource.isEmpty()){
                //generate
                if (PAY_REF.isEmpty()){
                    PAY_REF = Utils.createTransactionID();
                }
            }else{
                //use provided
                PAY_REF = resultSource;
            }
            if (PAY_REF.isEmpty()){
                dlg.ErrorDialog("Failed to generate reference");
                return;
            }
            SHOPCODE = GENESIS.CurrentProfile.S2SCODE;
            if (SHOPCODE.isEmpty()) SHOPCODE = Utils.Number_Map_String(GENESIS.SYS_Param, 206);
            if (SHOPCODE.isEmpty()) {
                dlg.ErrorDialog("Whoops, Missing <strong>Shop2Shop</strong> Code.<br><br>Branch Parameter <strong>206</strong>");
                return;
            }
            if (PAY_REF.isEmpty()) {
                dlg.ErrorDialog("Whoops, Failed To Generate Payment Reference");
                return;
            }
            if (mode.equalsIgnoreCase("QR")) {

                this.curActivity.dlg.StatusView(true, "Please wait...");

                Observable<SparseArray<String>> myTerminalIntent = Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        result = payUtils.S2S_QRPay(mDB, GENESIS.CurrentProfile.S2SCODE, PAY_REF, amount);
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                        result.put(0, "E-0006");
                        result.put(1, UserMessage.friendly(e));
                        result.put(2, "");
                    }
                    return result;
                });

                myTerminalIntent.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        // The reply carries the QR link: it is shown and the payment is awaited (SSE) by Shop2ShopQrRequestObserver.
                        .subscribe(new Shop2ShopQrRequestObserver(this, sysTender, amount, myTenderTotal, mode, cardDevice));
            } else if (mode.equalsIgnoreCase("RECON")) {
                GenesisDialog SSE_WINDOW_RECON;
                SSE_WINDOW_RECON = new GenesisDialog(curActivity, Gravity.CENTER);
                SSE_WINDOW_RECON.setContentView(R.layout.dialog_input);

                TextView title;
                TextView message;
                ImageButton btnClose;
                Button btnOk;
                TextInputEditText txtInput;
                TextInputLayout vwInput;

                title = SSE_WINDOW_RECON.findViewById(R.id.title);
                message = SSE_WINDOW_RECON.findViewById(R.id.message);
                btnClose = SSE_WINDOW_RECON.findViewById(R.id.btnClose);
                btnOk = SSE_WINDOW_RECON.findViewById(R.id.button);
                txtInput = SSE_WINDOW_RECON.findViewById(R.id.txtInput);
                vwInput = SSE_WINDOW_RECON.findViewById(R.id.vwInput);
                txtInput.setFocusable(false);
                txtInput.setFocusableInTouchMode(false);
                vwInput.setHint("Transaction ID");
                message.setText(Utils.fromHtml("<strong>Please Enter Transaction ID From Shop2Shop</strong>"));
                message.setVisibility(View.VISIBLE);
                btnClose.setOnClickListener(v -> SSE_WINDOW_RECON.dismiss());

                btnOk.setOnClickListener(v -> {
                    try{
                        String transactionID = Objects.requireNonNull(txtInput.getText()).toString();
                        curActivity.dlg.StatusView(true, "Validating Shop2Shop Payment...");

                        Observable<SparseArray<String>> myTerminalIntent = Observable.fromCallable(() -> {
                            SparseArray<String> result = new SparseArray<>();
                            try {
                                JSONArray jsonArray = serverPOSConnection.GetS2SPayment(transactionID, SHOPCODE);

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    double totalAmount = 0;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        { //iterate in results
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            if (jsonObject != null) {
                                                String txanid = ObjectJsonUtils.JSON_String(jsonObject, "TXANID");
                                                String jShopCode = ObjectJsonUtils.JSON_String(jsonObject, "SHOPCODE");
                                                String jStatus = ObjectJsonUtils.JSON_String(jsonObject, "STATUS");
                                                String jStatusReason = ObjectJsonUtils.JSON_String(jsonObject, "STATUS_REASON");
                                                String jReference = ObjectJsonUtils.JSON_String(jsonObject, "REFERENCE");
                                                String jDeviceSerial = ObjectJsonUtils.JSON_String(jsonObject, "DEVICESERIAL");
                                                String jPaidTime = ObjectJsonUtils.JSON_String(jsonObject, "PAYTIME");

                                                String jBaseTXTP = ObjectJsonUtils.JSON_String(jsonObject, "BASE_TXTP");
                                                String jBaseDOCNO = ObjectJsonUtils.JSON_String(jsonObject, "BASE_DOCNO");
                                                String jBaseCo = ObjectJsonUtils.JSON_String(jsonObject, "CO");
                                                String jBaseBranch = ObjectJsonUtils.JSON_String(jsonObject, "BRANCH");
                                                String jBaseTill = ObjectJsonUtils.JSON_String(jsonObject, "TILL");
                                                String jBaseDto = ObjectJsonUtils.JSON_String(jsonObject, "BASE_DTO");
                                                String jBaseDevice = ObjectJsonUtils.JSON_String(jsonObject, "BASE_DEVICE");

                                                if (!jBaseDOCNO.isEmpty()){
                                                    String sMessage = "Transaction Already Processed.<br/>Document Number: <b>" + jBaseDOCNO + "</b>";
                                                    if (!jBaseTXTP.isEmpty()) {
                                                        sMessage += "<br/>Transaction Type: <b>" + jBaseTXTP + "</b>";
                                                    }
                                                    if (!jBaseTill.isEmpty()) {
                                                        sMessage += "<br/>Transaction Till: <b>" + jBaseTill + "</b>";
                                                    }
                                                    if (!jBaseCo.isEmpty()) {
                                                        sMessage += "<br/>Transaction Company Code: <b>" + jBaseCo + "</b>";
                                                    }
                                                    if (!jBaseBranch.isEmpty()) {
                                                        sMessage += "<br/>Transaction Branch Code: <b>" + jBaseBranch + "</b>";
                                                    }
                                                    if (!jBaseDevice.isEmpty()) {
                                                        sMessage += "<br/>Transaction DEVICE: <b>" + jBaseDevice + "</b>";
                                                    }
                                                    if (!jBaseDto.isEmpty()) {
                                                        sMessage += "<br/>Transaction DTO: <b>" + jBaseDto + "</b>";
                                                    }
                                                    result.put(0, "X");
                                                    result.put(1, sMessage);
                                                    return result;
                                                }

                                                Date paidTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss", jPaidTime);
                                                double sAmount = ObjectJsonUtils.JSON_Double(jsonObject, "AMOUNT");
                                                double sFeeAmount = ObjectJsonUtils.JSON_Double(jsonObject, "FEEAMOUNT");

                                                double paidAmount = sAmount + sFeeAmount;

                                                if (paidTime == null) paidTime = new Date();

                                                if (jStatus.equalsIgnoreCase("SUCCEEDED")) {
                                                    int payNo = 0;
                                                    List<TempPayments> colPayments = DOCDB.getDOCPayments(
                                                            curDocument.CO,
                                                            curDocument.BRANCH,
                                                            curDocument.TXTP,
                                                            curDocument.DocNo
                                                    );
                                                    for (TempPayments p : colPayments) {
                                                        //get the latest line number
                                                        payNo = p.LINENO;
                                                    }
                                                    payNo += 1;

                                                    TempPayments payment = new TempPayments();

                                                    payment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                                    payment.CO = curDocument.CO;
                                                    payment.SOURCEBRANCH = curDocument.BRANCH;
                                                    payment.BRANCH = curDocument.BRANCH;
                                                    payment.ACCOUNT = curDocument.Account;
                                                    payment.DOCNO = curDocument.DocNo;
                                                    payment.TILLNO = curDocument.TillNo;
                                                    payment.TXTP = curDocument.TXTP;
                                                    payment.PAYCODE = sysTender.TENDERTYPE;
                                                    payment.LINENO = payNo;
                                                    payment.AMOUNT = Utils.sg_RoundTo(paidAmount, 2);
                                                    payment.CARDNO = "";
                                                    payment.CCEMVTC = "";
                                                    payment.CCEMVAID = "";
                                                    payment.CCEMVAppLabel = "Shop2Shop";
                                                    payment.CCEMVTSI = "";
                                                    payment.CCEMVTVR = "";
                                                    payment.CCPinStatement = "";
                                                    payment.CCTerminalID = jDeviceSerial;
                                                    payment.CCAcceptorID = "";
                                                    payment.CCAuthID = "";
                                                    payment.CCMerchantID = jShopCode;
                                                    payment.CCMerchantRef = jReference;//REF
                                                    if (curBranch != null) payment.CCPOSEntry = curBranch.BRName;//BRANCH NAME
                                                    payment.CCRRN = "";
                                                    payment.CCSessionID = "";
                                                    payment.CCTxanID = Utils.String2Int(txanid);//shopToshop id
                                                    payment.CCUUID = txanid;//shopToshop id

                                                    payment.CARDNO = "";
                                                    payment.CARDBUDGET = 0;
                                                    payment.CARDNAME = "";
                                                    payment.CARDCVC = "";
                                                    payment.CARDEXPDATE = "";
                                                    payment.CARDTYPE = "";
                                                    payment.Response = jStatusReason;
                                                    try {
                                                        payment.TRANDATE = GENESIS.dateFormat.format(paidTime);
                                                        payment.CASHUPDATE = GENESIS.dateFormat.format(paidTime);
                                                        payment.CASHUPTIME = GENESIS.timeFormat.format(paidTime);
                                                    } catch (Exception e) {
                                                        payment.TRANDATE = GENESIS.dateFormat.format(new Date());
                                                    }


                                                    if (DOCDB.updateDOCPayments(payment)) {
                                                        //update Docno
                                                        totalAmount += payment.AMOUNT;
                                                        payUtils.S2S_UpdatePaymentDocno(mDB, GENESIS.CurrentProfile.S2SCODE, payment.CCUUID, curDocument.TXTP, curDocument.DocNo, curDocument.TillNo, curDocument.CO, curDocument.BRANCH, GENESIS.DEVICE_ID);
                                                        Log.d("SSE", "Save Tender: TRUE");
                                                    } else {
                                                        Log.d("SSE", "Save Tender: FALSE");
                                                    }

                                                }
                                            }
                                        }
                                    }
                                    if (totalAmount > 0) {
                                        result.put(0, "0");
                                        result.put(1, "Amount of <strong>" + Utils.formatDecimal(totalAmount) + "</strong> Is Paid!");
                                    } else {
                                        result.put(0, "E-0006");
                                        result.put(1, "Transaction Not Found With ID: " + transactionID);
                                        return result;
                                    }


                                } else {
                                    result.put(0, "E-0006");
                                    result.put(1, "Transaction Not Found With ID: " + transactionID);//json is null or empty
                                }

                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                result.put(0, "E-0006");
                                result.put(1, "Exception: " + e.getMessage());
                            }
                            return result;
                        });

                        myTerminalIntent.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> result) {
                                        curActivity.dlg.StatusView(false, "");
                                        try {
                                            String sCode = Utils.Number_Map_String(result, 0);
                                            String sMsg = Utils.Number_Map_String(result, 1);
                                            if (sCode.equalsIgnoreCase("0")) {
                                                //transaction complete
                                                SSE_WINDOW_RECON.dismiss();


                                                double totalTendered = 0;

                                                List<TempPayments> colPayments = DOCDB.getDOCPayments(
                                                        curDocument.CO,
                                                        curDocument.BRANCH,
                                                        curDocument.TXTP,
                                                        curDocument.DocNo,
                                                        sysTender.TENDERTYPE
                                                );
                                                for (TempPayments p : colPayments) {
                                                    //sum the tendered amounts
                                                    totalTendered += p.AMOUNT;
                                                }

                                                myTenderTotal.setText(Utils.formatDecimal(totalTendered));//set total tender
                                                setTendered();
                                                RefreshMethod();

                                                Process();

                                            } else {
                                                dlg.ErrorDialog(sMsg);
                                            }
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });


                    }catch (Exception ex){
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }

                });

                txtInput.setOnClickListener(v -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtInput, false, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String sCode = Utils.Number_Map_String(result, 0);
                                String sMsg = Utils.Number_Map_String(result, 1);
                                String sValue = Utils.Number_Map_String(result, 2);
                                if (sCode.equalsIgnoreCase("0")) {
                                    txtInput.setText(sValue);
                                    btnOk.performClick();
                                } else {
                                    dlg.ErrorDialog(sMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, UserMessage.friendly(error), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });

                title.setText(Utils.fromHtml("<b>" + sysTender.TENDERDESC + "</b>"));

                SSE_WINDOW_RECON.show();
            } else if (mode.equalsIgnoreCase("INTENT")) {
                WORKING_TENDERTYPE = sysTender.TENDERTYPE;
                WORKING_AMOUNT = amount;
                WORKING_TenderTotal = myTenderTotal;



                SparseArray<String> payIntentS2S = payUtils.S2S_CardDevice_Intent(GENESIS.CurrentProfile.S2SCODE, PAY_REF, WORKING_AMOUNT, launchS2SActivity);
                String sCode = Utils.Number_Map_String(payIntentS2S, 0);
                String sMsg = Utils.Number_Map_String(payIntentS2S, 1);
                if (sCode.isEmpty()) {
                    curActivity.dlg.ErrorDialog(sMsg);
                    return;
                }
                if (!sCode.equalsIgnoreCase("0")) {
                    curActivity.dlg.ErrorDialog(sMsg);
                    return;
                }

            } else {
                if (cardDevice == null) {
                    dlg.ErrorDialog("Whoops, Terminal Device Missing!");
                    return;
                }

                curActivity.SSE_WINDOW = new GenesisDialog(curActivity, Gravity.CENTER);

                curActivity.SSE_WINDOW.setContentView(za.co.melsania.genesissystems.R.layout.dialog_sse_check);

                TextView title;
                TextView message;
                ImageButton btnClose;
                Button btnPrint;
                Button btnRetransmit;
                ProgressBar vwProgress;

                title = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.title);
                message = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.message);
                btnClose = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                btnPrint = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.btnPrint);
                btnRetransmit = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.btnRetransmit);
                vwProgress = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.progressBar);

                btnRetransmit.setOnClickListener(v -> {
                    payUtils.CancelNetRequest();
                    validate_S2S_CARD(sysTender, GENESIS.CurrentProfile.S2SCODE, cardDevice, curDocument.DocNo, PAY_REF, amount, myTenderTotal);
                });

                btnClose.setOnClickListener(view -> curActivity.SSE_WINDOW.dismiss());

                curActivity.SSE_WINDOW_Message_timer = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.message_timer);
                curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);

                message.setText(Utils.fromHtml("<strong>Please Tap/Swipe/Insert Card</strong><br/><h2>"
                        + Utils.format2Decimal(Utils.sg_RoundTo(amount, 2)) + "</h2><br>Terminal: <b>" + cardDevice.DEVICEID + "</b><br>Document No.: <b>" + curDocument.DocNo + "</b>"));
                message.setVisibility(View.VISIBLE);

                btnPrint.setVisibility(View.GONE);

                title.setText(Utils.fromHtml("<b>Shop2Shop</b>"));

                btnPrint.setOnClickListener(view -> {
                });

                curActivity.SSE_WINDOW.setOnDismissListener(dialog -> payUtils.CancelNetRequest());

                curActivity.SSE_WINDOW.setOnShowListener(dialog -> validate_S2S_CARD(sysTender, GENESIS.CurrentProfile.S2SCODE, cardDevice, curDocument.DocNo, PAY_REF, amount, myTenderTotal));
                if (curActivity != null) {
                    if (!curActivity.isDestroyed()) curActivity.SSE_WINDOW.show();
                }
            }
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }

    }

    /**
     * Activity for taking payment through a card terminal; the method shown runs one card-device sale
     * and records its result against the current document.
     */

    /**
     * Sends the amount to the card device off the UI thread, then shows the outcome on the main
     * thread. On success, myTenderTotal is reset to the saved total for this tender; on failure it
     * is passed on to the bypass and tender-form handlers.
     */
    void validate_S2S_CARD(SysTender sysTender, String TxnCode, SysCardDevice s2sDevice, String AuthUser, String AuthHash, double amnt, EditText myTenderTotal) {

        Observable.fromCallable(() -> {

                    // Key 0 holds the result code and key 1 the message shown to the cashier. Key
                    // 2 is only set on error paths and is not read by the handler here. Codes are
                    // "0" for success, "1" for a declined status, "X" for an already-processed
                    // transaction, "E-X" for no reply, "E-0006" for an exception, or else the
                    // server's own CODE.
                    SparseArray<String> RESPONSE = new SparseArray<>();
                    try {
                        //Send
                        JsonObject send_response = payUtils.S2S_CardDevice_Genesis(s2sDevice, TxnCode, AuthUser, AuthHash, amnt);

                        if (send_response == null) {
                            RESPONSE.put(0, "E-X");
                            RESPONSE.put(1, "Failed to get response");
                            RESPONSE.put(2, "");
                            return RESPONSE;
                        }
                        Log.e("PAY", send_response.toString());
                        String CODE = ObjectJsonUtils.JSON_String(send_response, "CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(send_response, "MESSAGE");
                        if (CODE.equalsIgnoreCase("0")) {
                            String TXANID = ObjectJsonUtils.JSON_String(send_response, "TXANID");
                            String SHOPCODE = ObjectJsonUtils.JSON_String(send_response, "SHOPCODE");
                            String STATUS = ObjectJsonUtils.JSON_String(send_response, "STATUS");
                            String STATUS_REASON = ObjectJsonUtils.JSON_String(send_response, "STATUS_REASON");
                            String REFERENCE = ObjectJsonUtils.JSON_String(send_response, "REFERENCE");
                            String DEVICESERIAL = ObjectJsonUtils.JSON_String(send_response, "DEVICESERIAL");
                            String TXTYPE = ObjectJsonUtils.JSON_String(send_response, "BASE_TXTP");
                            String DOCNO = ObjectJsonUtils.JSON_String(send_response, "BASE_DOCNO");
                            String CO = ObjectJsonUtils.JSON_String(send_response, "CO");
                            String BRANCH = ObjectJsonUtils.JSON_String(send_response, "BRANCH");
                            String TILL = ObjectJsonUtils.JSON_String(send_response, "TILL");
                            String TXDTO = ObjectJsonUtils.JSON_String(send_response, "BASE_DTO");
                            String BASE_DEVICE = ObjectJsonUtils.JSON_String(send_response, "BASE_DEVICE");
                            // A non-empty BASE_DOCNO ends this branch with only a message. Nothing
                            // is posted, saved or printed, so the same transaction is not recorded
                            // twice.
                            if (!DOCNO.isEmpty()) {
                                String MsgTxt = "Transaction Already Processed.<br/>Document Number: <b>" + DOCNO + "</b>";
                                if (!TXTYPE.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction Type: <b>" + TXTYPE + "</b>";
                                }
                                if (!TILL.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction Till: <b>" + TILL + "</b>";
                                }
                                if (!CO.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction Company Code: <b>" + CO + "</b>";
                                }
                                if (!BRANCH.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction Branch Code: <b>" + BRANCH + "</b>";
                                }
                                if (!BASE_DEVICE.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction DEVICE: <b>" + BASE_DEVICE + "</b>";
                                }
                                if (!TXDTO.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction DTO: <b>" + TXDTO + "</b>";
                                }

                                // "X" is neither empty nor "0", so the handler shows it in the
                                // payment error dialog, and closing that dialog reopens the tender
                                // form.
                                RESPONSE.put(0, "X");
                                RESPONSE.put(1, MsgTxt);
                            } else {
                                String PAYDATE = ObjectJsonUtils.JSON_String(send_response, "PAYTIME");
                                Date theDate = Utils.String2Date("yyyy/MM/dd HH:mm:ss", PAYDATE);
                                double Amnt = ObjectJsonUtils.JSON_Double(send_response, "AMOUNT");
                                double FeeAmnt = ObjectJsonUtils.JSON_Double(send_response, "FEEAMOUNT");
                                // The payment line records the amount plus the fee. For example,
                                // 100.00 + 2.50 gives 102.50, while the two parts are posted
                                // separately below.
                                double Totl = Amnt + FeeAmnt;
                                String ERROR_MESSAGE;

                                // A PAYTIME that String2Date returns as null falls back to the
                                // time of this call.
                                if (theDate == null) {
                                    theDate = new Date();
                                }
                                // The status is compared ignoring case; any other value, including
                                // an empty one, goes down the declined path.
                                if (STATUS.equalsIgnoreCase("SUCCEEDED")) {
                                    // Both postings happen before the payment line is saved. If a
                                    // later step throws, the outer catch reports E-0006, but these
                                    // postings remain in place.
                                    PostCardAmount(Amnt, GENESIS.dateFormat.format(theDate), "Shop2Shop Tx Amount", TXANID, REFERENCE, "CARD_DEVICE");
                                    PostBankFee(FeeAmnt, GENESIS.dateFormat.format(theDate), "Shop2Shop Fee", TXANID, REFERENCE, "CARD_DEVICE");

                                    // The new payment line follows the last line already on the document
                                    int LineNo = 0;
                                    // This reads every payment on the document, not only this
                                    // tender type, because line numbers are shared across tenders.
                                    for (TempPayments payments : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                                        LineNo = payments.LINENO;
                                    }
                                    // With no payments yet, the first line is 1. If the lines come
                                    // back as 1, 2, 3, the new line is 4.
                                    LineNo++;

                                    TempPayments tempPayments = new TempPayments();
                                    tempPayments.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                    tempPayments.CO = curDocument.CO;
                                    tempPayments.SOURCEBRANCH = curDocument.BRANCH;
                                    tempPayments.BRANCH = curDocument.BRANCH;
                                    tempPayments.ACCOUNT = curDocument.Account;
                                    tempPayments.DOCNO = curDocument.DocNo;
                                    tempPayments.TILLNO = curDocument.TillNo;
                                    tempPayments.TXTP = curDocument.TXTP;
                                    tempPayments.PAYCODE = sysTender.TENDERTYPE;
                                    tempPayments.LINENO = LineNo;
                                    tempPayments.AMOUNT = Utils.sg_RoundTo(Totl, 2);
                                    tempPayments.CARDNO = "";
                                    tempPayments.CCEMVTC = "";
                                    tempPayments.CCEMVAID = "";
                                    tempPayments.CCEMVAppLabel = "Shop2Shop";
                                    tempPayments.CCEMVTSI = "";
                                    tempPayments.CCEMVTVR = "";
                                    tempPayments.CCPinStatement = "";
                                    tempPayments.CCTerminalID = DEVICESERIAL;
                                    tempPayments.CCAcceptorID = "";
                                    tempPayments.CCAuthID = "";
                                    tempPayments.CCMerchantID = SHOPCODE;
                                    tempPayments.CCMerchantRef = REFERENCE;

                                    // Without a current branch, CCPOSEntry keeps its default
                                    // value.
                                    if (curBranch != null)
                                        tempPayments.CCPOSEntry = curBranch.BRName;
                                    tempPayments.CCRRN = "";
                                    tempPayments.CCSessionID = "";
                                    tempPayments.CCTxanID = Utils.String2Int(TXANID);
                                    tempPayments.CCUUID = TXANID;
                                    tempPayments.CARDNO = "";
                                    tempPayments.CARDBUDGET = 0;
                                    tempPayments.CARDNAME = "";
                                    tempPayments.CARDCVC = "";
                                    tempPayments.CARDEXPDATE = "";
                                    tempPayments.CARDTYPE = "";
                                    tempPayments.Response = STATUS_REASON;
                                    try {
                                        tempPayments.TRANDATE = GENESIS.dateFormat.format(theDate);
                                        tempPayments.CASHUPDATE = GENESIS.dateFormat.format(theDate);
                                        tempPayments.CASHUPTIME = GENESIS.timeFormat.format(theDate);
                                    } catch (Exception ex) {
                                        tempPayments.TRANDATE = GENESIS.dateFormat.format(new Date());
                                    }

                                    // Printing happens only after a successful save. A print
                                    // failure is logged and does not change the result.
                                    if (DOCDB.updateDOCPayments(tempPayments)) {
                                        Log.d("SSE", "Save Tender: TRUE");
                                        try {
                                            PrintingPayments(curDocument, tempPayments, STATUS, STATUS_REASON);
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                    } else {
                                        Log.d("SSE", "Save Tender: FALSE");
                                    }

                                    // This runs and the result is reported as "0" whether or not
                                    // the save above succeeded.
                                    payUtils.S2S_UpdatePaymentDocno(mDB, GENESIS.CurrentProfile.S2SCODE, TXANID, curDocument.TXTP, curDocument.DocNo, curDocument.TillNo, curDocument.CO, curDocument.BRANCH, GENESIS.DEVICE_ID);

                                    RESPONSE.put(0, "0");
                                    RESPONSE.put(1, MESSAGE);
                                } else {
                                    // Prefer the device's own reason; fall back to a generic
                                    // message when it is empty.
                                    if (!STATUS_REASON.isEmpty()) {
                                        ERROR_MESSAGE = STATUS_REASON;
                                    } else {
                                        ERROR_MESSAGE = "Transaction Failed...Please Try Again!";
                                    }
                                    Log.d("SSE", "ERROR_MESSAGE: " + ERROR_MESSAGE);
                                    // A print or link failure here is only logged, so the result
                                    // stays "1" with the decline message.
                                    try {
                                        // This record is never saved. It has no line number or
                                        // dates and is built only so the declined transaction can
                                        // be printed.
                                        TempPayments tempPayments = new TempPayments();
                                        tempPayments.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                        tempPayments.CO = curDocument.CO;
                                        tempPayments.SOURCEBRANCH = curDocument.BRANCH;
                                        tempPayments.BRANCH = curDocument.BRANCH;
                                        tempPayments.ACCOUNT = curDocument.Account;
                                        tempPayments.DOCNO = curDocument.DocNo;
                                        tempPayments.TILLNO = curDocument.TillNo;
                                        tempPayments.TXTP = curDocument.TXTP;
                                        tempPayments.PAYCODE = sysTender.TENDERTYPE;
                                        tempPayments.AMOUNT = Utils.sg_RoundTo(Totl, 2);
                                        tempPayments.CARDNO = "";
                                        tempPayments.CCEMVTC = "";
                                        tempPayments.CCEMVAID = "";
                                        tempPayments.CCEMVAppLabel = "Shop2Shop";
                                        tempPayments.CCEMVTSI = "";
                                        tempPayments.CCEMVTVR = "";
                                        tempPayments.CCPinStatement = "";
                                        tempPayments.CCTerminalID = DEVICESERIAL;
                                        tempPayments.CCAcceptorID = "";
                                        tempPayments.CCAuthID = "";
                                        tempPayments.CCMerchantID = SHOPCODE;
                                        tempPayments.CCMerchantRef = REFERENCE;

                                        if (curBranch != null)
                                            tempPayments.CCPOSEntry = curBranch.BRName;
                                        tempPayments.CCRRN = "";
                                        tempPayments.CCSessionID = "";
                                        tempPayments.CCTxanID = Utils.String2Int(TXANID);
                                        tempPayments.CCUUID = TXANID;
                                        tempPayments.CARDNO = "";
                                        tempPayments.CARDBUDGET = 0;
                                        tempPayments.CARDNAME = "";
                                        tempPayments.CARDCVC = "";
                                        tempPayments.CARDEXPDATE = "";
                                        tempPayments.CARDTYPE = "";
                                        tempPayments.Response = STATUS_REASON;
                                        PrintingPayments(curDocument, tempPayments, STATUS, STATUS_REASON);

                                        payUtils.S2S_UpdatePaymentDocno(mDB, GENESIS.CurrentProfile.S2SCODE, TXANID, curDocument.TXTP, curDocument.DocNo, curDocument.TillNo, curDocument.CO, curDocument.BRANCH, GENESIS.DEVICE_ID);
                                    } catch (Exception ex) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                    }
                                    RESPONSE.put(0, "1");
                                    RESPONSE.put(1, ERROR_MESSAGE);
                                }
                            }
                        } else {
                            // Any CODE other than "0" is passed through unchanged as the result
                            // code. An empty CODE from the server therefore reaches the empty-code
                            // branch of the handler.
                            String ERROR_MESSAGE = MESSAGE;
                            RESPONSE.put(0, CODE);
                            RESPONSE.put(1, ERROR_MESSAGE);
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        // Any exception in the request or the recording steps becomes E-0006, with
                        // a message fit for the cashier.
                        RESPONSE.put(0, "E-0006");
                        RESPONSE.put(1, UserMessage.friendly(ex));
                        RESPONSE.put(2, "");
                    }
                    return RESPONSE;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept with the activity's other subscriptions so it can be disposed
                        // together with them.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> status) {
                        try {
                            // Clears the busy indicator before any dialog appears.
                            curActivity.dlg.StatusView(false, "");
                            String CODE = Utils.Number_Map_String(status, 0);
                            String MESSAGE = Utils.Number_Map_String(status, 1);

                            // An empty code gets the error dialog, but unlike the other failures,
                            // closing it does not reopen the tender form.
                            if (CODE.isEmpty()) {
                                curActivity.dlg.PaymentErrorDialog(MESSAGE, mDB, new DialogUtils.PayDialogListenerCallback() {
                                    @Override
                                    public void onBypass(String _xRemarks) {
                                        try {
                                            ByPass3rdParty(sysTender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, amnt, myTenderTotal);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }

                                    @Override
                                    public void onClose() {
                                        updateDisplays();
                                        try {
                                            if (curActivity.SSE_WINDOW != null) {
                                                if (curActivity.SSE_WINDOW.isShowing()) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        updateDisplays();
                                        try {
                                            if (curActivity.SSE_WINDOW != null) {
                                                if (curActivity.SSE_WINDOW.isShowing()) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                    }
                                });
                                // Stops here so the success and failure branches below are not
                                // also run.
                                return;
                            }
                            if (CODE.equalsIgnoreCase("0")) {
                                // Any failure while dismissing, including a missing window, is
                                // only logged so the totals below still refresh.
                                try {
                                    curActivity.SSE_WINDOW.dismiss();
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }

                                try {
                                    double TempTotal = 0;
                                    // Sums every saved payment of this tender type on the
                                    // document, not just this transaction. For example, 50.00 and
                                    // 30.00 already saved show as 80.00.
                                    for (TempPayments payments : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, sysTender.TENDERTYPE)) {
                                        TempTotal += payments.AMOUNT;
                                    }
                                    myTenderTotal.setText(Utils.formatDecimal(TempTotal));
                                    setTendered();
                                    RefreshMethod();
                                    Process();
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                            } else {
                                curActivity.dlg.PaymentErrorDialog(MESSAGE, mDB, new DialogUtils.PayDialogListenerCallback() {
                                    @Override
                                    public void onBypass(String _xRemarks) {
                                        try {
                                            ByPass3rdParty(sysTender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, amnt, myTenderTotal);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }

                                    @Override
                                    public void onClose() {
                                        updateDisplays();
                                        try {
                                            if (curActivity.SSE_WINDOW != null) {
                                                if (curActivity.SSE_WINDOW.isShowing()) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                        // Reopens the tender form so the cashier can retry or pick
                                        // another tender.
                                        ShowTenderForm(sysTender, myTenderTotal);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        updateDisplays();
                                        try {
                                            if (curActivity.SSE_WINDOW != null) {
                                                if (curActivity.SSE_WINDOW.isShowing()) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                        ShowTenderForm(sysTender, myTenderTotal);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // This covers exceptions thrown while handling the result outside the
                            // inner try blocks; the cashier still gets the bypass option.
                            curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(ex), mDB, new DialogUtils.PayDialogListenerCallback() {
                                @Override
                                public void onBypass(String _xRemarks) {
                                    try {
                                        ByPass3rdParty(sysTender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, amnt, myTenderTotal);
                                    } catch (Exception ex) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }

                                @Override
                                public void onClose() {
                                    updateDisplays();
                                    try {
                                        if (curActivity.SSE_WINDOW != null) {
                                            if (curActivity.SSE_WINDOW.isShowing()) {
                                                curActivity.SSE_WINDOW.dismiss();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                    }
                                    ShowTenderForm(sysTender, myTenderTotal);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    updateDisplays();
                                    try {
                                        if (curActivity.SSE_WINDOW != null) {
                                            if (curActivity.SSE_WINDOW.isShowing()) {
                                                curActivity.SSE_WINDOW.dismiss();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                    }
                                    ShowTenderForm(sysTender, myTenderTotal);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The callable catches every Exception and returns a result, so this is
                        // reached only by throwables that are not Exceptions or by failures
                        // outside the callable.
                        curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(error), mDB, new DialogUtils.PayDialogListenerCallback() {
                            @Override
                            public void onBypass(String _xRemarks) {
                                try {
                                    ByPass3rdParty(sysTender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, amnt, myTenderTotal);
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onClose() {
                                updateDisplays();
                                try {
                                    if (curActivity.SSE_WINDOW != null) {
                                        if (curActivity.SSE_WINDOW.isShowing()) {
                                            curActivity.SSE_WINDOW.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                ShowTenderForm(sysTender, myTenderTotal);
                            }

                            @Override
                            public void onError(Throwable error) {
                                updateDisplays();
                                try {
                                    if (curActivity.SSE_WINDOW != null) {
                                        if (curActivity.SSE_WINDOW.isShowing()) {
                                            curActivity.SSE_WINDOW.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                ShowTenderForm(sysTender, myTenderTotal);
                            }
                        });
                    }

                    // fromCallable emits one result and then completes; all the work is done in
                    // onNext.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Payment screen for the current document. It records tenders, posts card amounts and fees to the
     * GL, and drives the secondary displays.
     */

    // Records a card payment without going through the third-party terminal
    void ByPass3rdParty(final String TENDER, final String AUTH_ID, final String CARD_NAME, final String CARD_NO, double AMOUNT, final EditText editPayCash) {
        try {
            Date timeStamp = new Date();

            final String S2S_MERCHANT_CODE = GENESIS.CurrentProfile.S2SCODE;
            WORKING_AMOUNT = AMOUNT;
            // An amount of zero means pay the whole outstanding balance.
            if (WORKING_AMOUNT == 0.00) {
                WORKING_AMOUNT = total_balance;
            }

            // The negated greater-than rejects zero, negative and NaN amounts alike.
            if (!(WORKING_AMOUNT > 0.00)) {
                this.curActivity.dlg.ErrorDialog("Sorry, ZERO Payment Cannot Be Saved");
            } else {
                // WORKING_AMOUNT is an instance field that another call can overwrite before a
                // queued block runs, so the lambda gets this fixed copy.
                final double finalWorkingAmount = WORKING_AMOUNT;
                double Totalcash = 0.00 + WORKING_AMOUNT;
                int curDocPayNo = 0;
                // The new line number is one past the LINENO of the last row returned, so it is
                // the highest only if rows come back in line order. With no payments it is 1.
                List<TempPayments> DOCsPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                for (TempPayments curDoc : DOCsPayments) {
                    curDocPayNo = curDoc.LINENO;
                }
                curDocPayNo += 1;
                TempPayments thisPayment = new TempPayments();
                thisPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                thisPayment.CO = curDocument.CO;
                thisPayment.SOURCEBRANCH = curDocument.BRANCH;
                thisPayment.BRANCH = curDocument.BRANCH;
                thisPayment.ACCOUNT = curDocument.Account;
                thisPayment.DOCNO = curDocument.DocNo;
                thisPayment.TILLNO = curDocument.TillNo;
                thisPayment.TXTP = curDocument.TXTP;
                thisPayment.PAYCODE = TENDER;
                thisPayment.LINENO = curDocPayNo;
                thisPayment.AMOUNT = Utils.sg_RoundTo(Totalcash, 2);
                thisPayment.CARDNO = "";
                thisPayment.CCEMVTC = "";
                thisPayment.CCEMVAID = "";
                thisPayment.CCEMVAppLabel = AUTH_ID;
                thisPayment.CCEMVTSI = "";
                thisPayment.CCEMVTVR = "";
                // The BYPASS markers here, in CCAuthID and in Response tag the row as not
                // authorised by the terminal.
                thisPayment.CCPinStatement = "BYPASS";
                thisPayment.CCTerminalID = "";
                thisPayment.CCAcceptorID = "";
                thisPayment.CCAuthID = "BYPASS";
                thisPayment.CCMerchantID = S2S_MERCHANT_CODE;
                thisPayment.CCMerchantRef = CARD_NO;
                if (curBranch != null) {
                    thisPayment.CCPOSEntry = curBranch.BRName;
                }
                thisPayment.CCRRN = "";
                thisPayment.CCSessionID = "";
                thisPayment.CCTxanID = Utils.String2Int("000000000000000");
                thisPayment.CCUUID = "000000000000000";
                thisPayment.CARDNO = "";
                thisPayment.CARDBUDGET = 0;
                thisPayment.CARDNAME = CARD_NAME;
                thisPayment.CARDCVC = "";
                thisPayment.CARDEXPDATE = "";
                thisPayment.CARDTYPE = "";
                thisPayment.Response = "BYPASS";
                // If formatting fails, only TRANDATE is set; CASHUPDATE and CASHUPTIME keep
                // whatever TempPayments gives them.
                try {
                    thisPayment.TRANDATE = GENESIS.dateFormat.format(timeStamp);
                    thisPayment.CASHUPDATE = GENESIS.dateFormat.format(timeStamp);
                    thisPayment.CASHUPTIME = GENESIS.timeFormat.format(timeStamp);
                } catch (Exception e) {
                    String TheDate = GENESIS.dateFormat.format(new Date());
                    thisPayment.TRANDATE = TheDate;
                }

                // The slip prints only when the row was saved. A print failure is logged and does
                // not stop the GL postings.
                if (DOCDB.updateDOCPayments(thisPayment)) {
                    try {
                        PrintingPayments(curDocument, thisPayment, "SUCCEEDED", "BYPASS");
                    } catch (Exception printVoucher) {
                        Log.e("GENESIS-SYSTEMS", "Error", printVoucher);
                    }
                }

                // This keeps the caller's AMOUNT, not the working amount. It is the display
                // fallback when no saved rows for this tender are found.
                double finalAMOUNT1 = AMOUNT;
                // runOnUiThread runs this block at once when already on the UI thread and
                // otherwise queues it, so the GL postings and field update may happen before or
                // after the S2S update below.
                runOnUiThread(() -> {
                    try {
                        PostCardAmount(finalWorkingAmount, GENESIS.dateFormat.format(timeStamp), "[BYPASS]" + AUTH_ID + " Tx Amount", "000000000000000", CARD_NO, CARD_NAME);

                        // A bypass has no terminal fee, so a zero fee is posted.
                        PostBankFee(0.00, GENESIS.dateFormat.format(timeStamp), "[BYPASS]" + AUTH_ID + " Fee", "000000000000000", CARD_NO, CARD_NAME);

                        // This sums every saved row for this tender, so the cash field shows the
                        // tender's running total, not only this payment. For example, rows of
                        // 50.00 and 30.00 show 80.00.
                        List<TempPayments> DOCsPayments1 = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, TENDER);
                        double PAYAMT = 0.00;
                        for (TempPayments curDoc : DOCsPayments1) {
                            PAYAMT += curDoc.AMOUNT;
                        }
                        PAYAMT = PAYAMT == 0.00 ? finalAMOUNT1 : PAYAMT;
                        Log.e("BYPASS", "VALUE:" + PAYAMT);

                        if (editPayCash != null) {
                            editPayCash.setText(Utils.formatDecimal(PAYAMT));
                            setTendered();
                            RefreshMethod();
                            Process();
                        } else {
                            curActivity.dlg.ErrorDialog("Sorry, Invalid Input Type");
                        }
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }

                });

                payUtils.S2S_UpdatePaymentDocno(mDB, GENESIS.CurrentProfile.S2SCODE, "000000000000000",
                        curDocument.TXTP, curDocument.DocNo, curDocument.TillNo,
                        curDocument.CO, curDocument.BRANCH, GENESIS.DEVICE_ID);
            }
        } catch (Exception e) {
            // Any failure above is shown to the user as a friendly message. The displays and the
            // SSE window are still handled below.
            this.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

        // This runs whether the payment was saved, rejected as zero or failed.
        updateDisplays();
        try {
            if (curActivity.SSE_WINDOW != null) {
                curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    /**
     * Posts a bank fee to the GL account number held in system setting 1010. A setting of zero or
     * less posts nothing. Errors are logged and never reach the caller.
     */
    void PostBankFee(double value, String TxDate, String Details, String Ref1, String Ref2, String Ref3) {
        try {
            int CHARGE_ACCOUNT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1010));
            if (CHARGE_ACCOUNT > 0) {
                Log.e("GL_POST", CHARGE_ACCOUNT + "");
                GLGAccMaster charge_account = DOCDB.getGLGAccMaster(GENESIS.CurrentProfile.CO, CHARGE_ACCOUNT);
                // A missing fee account is created as an admin expense. The sync trigger is raised
                // only if that save succeeds.
                if (charge_account == null) {
                    charge_account = new GLGAccMaster();
                    charge_account.CO = GENESIS.CurrentProfile.CO;
                    charge_account.AccType = "E";
                    charge_account.GLCategory = "AdminExp";
                    charge_account.Description = "Bank Charges - Service fees";
                    charge_account.GLAccNo = CHARGE_ACCOUNT;
                    charge_account.AllowJnls = "Y";
                    charge_account.AllowVAT = "Y";
                    charge_account.VATCode = "S";
                    charge_account.ControlAcc = "N";
                    charge_account.GroupDescription = "";
                    if (DOCDB.updateGLGAccMaster(charge_account, false)) {
                        mDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GLACC", "UPDATE", "", "" + CHARGE_ACCOUNT, "", "", "", "", "");
                    }
                }
                GLGPosting glg = new GLGPosting();

                glg.CO = curDocument.CO;
                glg.TxTp = "CONTO";
                glg.TranDate = TxDate;
                glg.AP = curDocument.AP;
                // Inclusive and exclusive amounts are equal and tax is zero, so no VAT split is
                // made.
                glg.AmntIncl = value;
                glg.AmntExcl = value;
                glg.AmntCost = 0.00;
                glg.AmntTax = 0.00;
                glg.AmntExempt = 0.00;
                glg.SourceBranch = curDocument.BRANCH;
                glg.GLAccNo = CHARGE_ACCOUNT;
                // The posting and contra account are the same account, on the credit side.
                glg.ContraAccNo = CHARGE_ACCOUNT;
                glg.ContraAmount = value;
                glg.ContraDrCr = "C";
                glg.DocNo = curDocument.DocNo;
                glg.DocTxTp = curDocument.TXTP;
                glg.Details = Utils.WrapText(curDocument.Details, 50);
                glg.Remarks = Utils.WrapText(Details, 50);
                glg.Ref1 = Utils.WrapText(Ref1, 50);
                glg.Ref2 = Utils.WrapText(Ref2, 50);
                glg.Ref3 = Utils.WrapText(Ref3, 50);

                SparseArray<String> GL_MESSAGE = glg.PostGL(mDB, DOCDB);
                // The GL trigger is raised only when PostGL's message maps to "0" at index 0.
                if (Utils.Number_Map_String(GL_MESSAGE, 0).equalsIgnoreCase("0")) {
                    mDB.createAppTrigger(curDocument.CO,
                            curDocument.BRANCH, "GL", "UPDATE", curDocument.TXTP, curDocument.DocNo, "", "", "",
                            String.valueOf(glg.GLTrace), "");
                }
            } else {
                Log.e("GL_POST", "Unknown GL Account");
            }
        } catch (Exception loadGL) {
            Log.e("GENESIS-SYSTEMS", "Error", loadGL);
        }
    }

    /**
     * Works like PostBankFee but uses system setting 1012 and creates a card clearing account.
     * Keep the two in step when changing either.
     */
    void PostCardAmount(double value, String TxDate, String Details, String Ref1, String Ref2, String Ref3) {
        try {
            int CHARGE_ACCOUNT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1012));
            if (CHARGE_ACCOUNT > 0) {
                Log.e("GL_POST", CHARGE_ACCOUNT + "");
                GLGAccMaster charge_account = DOCDB.getGLGAccMaster(GENESIS.CurrentProfile.CO, CHARGE_ACCOUNT);
                if (charge_account == null) {
                    charge_account = new GLGAccMaster();
                    charge_account.CO = GENESIS.CurrentProfile.CO;
                    charge_account.AccType = "E";
                    charge_account.GLCategory = "Clearing";
                    charge_account.Description = " Debit/Credit Card Clearing";
                    charge_account.GLAccNo = CHARGE_ACCOUNT;
                    charge_account.AllowJnls = "Y";
                    charge_account.AllowVAT = "Y";
                    charge_account.VATCode = "S";
                    charge_account.ControlAcc = "N";
                    charge_account.GroupDescription = "";
                    if (DOCDB.updateGLGAccMaster(charge_account, false)) {
                        mDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GLACC", "UPDATE", "", "" + CHARGE_ACCOUNT, "", "", "", "", "");
                    }
                }
                GLGPosting glg = new GLGPosting();

                glg.CO = curDocument.CO;
                glg.TxTp = "CONTO";
                glg.TranDate = TxDate;
                glg.AP = curDocument.AP;
                glg.AmntIncl = value;
                glg.AmntExcl = value;
                glg.AmntCost = 0.00;
                glg.AmntTax = 0.00;
                glg.AmntExempt = 0.00;
                glg.SourceBranch = curDocument.BRANCH;
                glg.GLAccNo = CHARGE_ACCOUNT;
                glg.ContraAccNo = CHARGE_ACCOUNT;
                glg.ContraAmount = value;
                glg.ContraDrCr = "C";
                glg.DocNo = curDocument.DocNo;
                glg.DocTxTp = curDocument.TXTP;
                glg.Details = Utils.WrapText(curDocument.Details, 50);
                glg.Remarks = Utils.WrapText(Details, 50);
                glg.Ref1 = Utils.WrapText(Ref1, 50);
                glg.Ref2 = Utils.WrapText(Ref2, 50);
                glg.Ref3 = Utils.WrapText(Ref3, 50);

                SparseArray<String> GL_MESSAGE = glg.PostGL(mDB, DOCDB);
                if (Utils.Number_Map_String(GL_MESSAGE, 0).equalsIgnoreCase("0")) {
                    mDB.createAppTrigger(curDocument.CO,
                            curDocument.BRANCH, "GL", "UPDATE", curDocument.TXTP, curDocument.DocNo, "", "", "",
                            String.valueOf(glg.GLTrace), "");
                }
            } else {
                Log.e("GL_POST", "Unknown GL Account");
            }
        } catch (Exception loadGL) {
            Log.e("GENESIS-SYSTEMS", "Error", loadGL);
        }
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are disposed before the databases below are closed.
        disposables.dispose();

        mySlips.clear();

        try {
            SharedPreferences.Editor editor = this.getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
            // Clears the IN_TRANSACTION flag that onResume sets.
            editor.putBoolean("IN_TRANSACTION", false);
            editor.apply();
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }

        // These share one try, so if myDB.close throws, the other closes and the listener removal
        // are skipped.
        try {
            myDB.close();
            mDB.close();
            DOCDB.close();
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(displayListener);
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }

        try {
            thirdPartyUtil.Release();
        } catch (Exception ignored) {
        }

        try {
            if (myPrinter != null) {
                myPrinter.closeAll();
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            SharedPreferences.Editor editor = this.getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
            editor.putBoolean("IN_TRANSACTION", true);
            editor.apply();
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }

        try {
            // Global state is reloaded with this session's app id and module when GENESIS reports
            // it needs a restart.
            if (GENESIS.NeedsRestart()) {
                GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                GENESIS.LoadLocalParameters(curActivity);
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }

        try {
            // A new ThirdPartyUtil is built on every resume, and onDestroy releases only the last
            // one. If the constructor throws, updateDisplays is skipped.
            thirdPartyUtil = new ThirdPartyUtil(curActivity);

            updateDisplays();
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (presentation != null) {
                // The secondary-display presentation is dismissed while paused.
                presentation.dismiss();
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    void Write_CardPayment(String TENDER, double AMOUNT) {
        try {
            TempPayments thisPayment = null;
            List<TempPayments> DOCsPayments_Filtered = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, TENDER);
            if (!DOCsPayments_Filtered.isEmpty()) {
                thisPayment = DOCsPayments_Filtered.get(0);
            }

            // A saved row for this tender with a RecID of at least 1 is reused, so repeated calls
            // overwrite its amount instead of adding lines. Only AMOUNT changes on a reused row.
            if (thisPayment == null || thisPayment.RecID < 1) {
                int curDocPayNo = 0;
                List<TempPayments> DOCsPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                for (TempPayments curClick : DOCsPayments) {
                    curDocPayNo = curClick.LINENO;
                }

                curDocPayNo += 1;
                thisPayment = new TempPayments();
                thisPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                thisPayment.CO = curDocument.CO;
                thisPayment.SOURCEBRANCH = curDocument.BRANCH;
                thisPayment.BRANCH = curDocument.BRANCH;
                thisPayment.ACCOUNT = curDocument.Account;
                thisPayment.DOCNO = curDocument.DocNo;
                thisPayment.TILLNO = curDocument.TillNo;
                thisPayment.TXTP = curDocument.TXTP;
                thisPayment.PAYCODE = TENDER;
                thisPayment.LINENO = curDocPayNo;
                thisPayment.TRANDATE = GENESIS.dateFormat.format(new Date());
            }
            thisPayment.AMOUNT = Utils.sg_RoundTo(AMOUNT, 2);

            // A failed save is only logged; the caller is not told.
            boolean is_written = DOCDB.updateDOCPayments_PayCode(thisPayment);
            if (!is_written) {
                Log.e("TEST", "Failed To Save Payment");
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    /**
     * Deletes only this tender's rows for the current document.
     */
    void ClearTempPayments(String TENDER) {
        try {
            DOCDB.clearDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, TENDER);
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    /**
     * Takes a payment of this amount off the current document: the last payment line holding it
     * is deleted, then the callback is told.
     */
    void RemoveAmount(double AMOUNT, DialogUtils.RWBalanceCallBack callBack) {
        TempPayments found = null;
        for (TempPayments p : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
            if (Utils.sg_RoundTo(p.AMOUNT, 2) == Utils.sg_RoundTo(AMOUNT, 2)) found = p;
        }
        if (found != null) DOCDB.deleteDOCPayments(found.RecID);
        callBack.onDone(found != null ? "0" : "");
    }

    Drawable getDrawableForTender(String tender_type, String tender_name) {
        // A name containing shop2shop, in any case, wins over the tender type.
        if (tender_name.toLowerCase().contains("shop2shop")) {
            return Utils.getDrawable(this.curActivity, R.drawable.s2s_icon_48);
        }

        // The type must match exactly after upper-casing; anything else gets the cash icon.
        switch (tender_type.toUpperCase()) {
            case "AP": {
                return Utils.getDrawable(this.curActivity, R.drawable.addpay_48);
            }
            case "CR": {
                return Utils.getDrawable(this.curActivity, R.drawable.credit_card_48);
            }
            case "SS": {
                return Utils.getDrawable(this.curActivity, R.drawable.s2s_icon_48);
            }
        }
        return Utils.getDrawable(this.curActivity, R.drawable.money_cash_48);
    }

    /**
     * Returns true for names containing addpay or shop2shop, or types containing cr, ss or ap, all
     * case-insensitive. Matching is by substring, so a type of "CRD" also counts. A null name
     * falls back to the type, and both null gives false.
     */
    boolean getShowTenderForm(String tender_type, String tender_name) {
        if (tender_name != null) {
            if (tender_name.toLowerCase().contains("addpay")) {
                return true;
            } else if (tender_name.toLowerCase().contains("shop2shop")) {
                return true;
            } else if (tender_type != null) {
                if (tender_type.toLowerCase().contains("cr")) {
                    return true;
                } else if (tender_type.toLowerCase().contains("ss")) {
                    return true;
                } else if (tender_type.toLowerCase().contains("ap")) {
                    return true;
                }
            }
        } else if (tender_type != null) {
            if (tender_type.toLowerCase().contains("cr")) {
                return true;
            } else if (tender_type.toLowerCase().contains("ss")) {
                return true;
            } else if (tender_type.toLowerCase().contains("ap")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Settles the tender totals onto curDocument, saves its cash and voucher payment lines, and
     * returns the document to the calling activity as the result.
     */

    /**
     * Runs when btnDone exists. With a balance still owing it only updates the button. Otherwise
     * it writes the payment, sets the result and finishes curActivity. Any exception is only
     * logged.
     */
    void Process(){
        try {

            if (btnDone != null) {

                btnDone.setVisibility(View.GONE);

                if (total_balance > 0) {
                    btnDone.setVisibility(View.VISIBLE);
                    btnDone.setEnabled(true);
                } else {   //there are no outstanding of balance to pay then display the change

                    // Unless allow_more_than_trans is set, change must come out of cash. For
                    // example, change 50.00 against cash 20.00 shows the error and saves nothing.
                    if (!allow_more_than_trans) {
                        // Both sides are compared at 2 decimals, so tiny double differences cannot
                        // trigger the error.
                        if (Utils.sg_RoundTo(total_change, 2) > Utils.sg_RoundTo(total_cash, 2)) {
                            String errmsg = "Whoops, Change cannot be more than CASH Tendered!";
                            dlg.ErrorDialog(errmsg);
                            return;
                        }
                    }

                    String[] arr = new String[2];
                    arr[0] = "Change: ";
                    arr[1] = Utils.formatDecimal(total_change);
                    curActivity.lcd.SetLCDTextLines(arr);

                    boolean doNotRound = false;
                    // Only the value "N" turns off round-up. Round-down is always stored.
                    String RoundPays = Utils.Number_Map_String(GENESIS.CO_Param, 2);

                    if (RoundPays.equalsIgnoreCase("N")) {
                        doNotRound = true;
                    }

                    if (doNotRound) {
                        curDocument.RoundingUp = 0;
                    } else {
                        curDocument.RoundingUp = Utils.sg_RoundTo(total_roundUp, 2);
                    }

                    curDocument.RoundingDown = Utils.sg_RoundTo(total_roundDown, 2);
                    curDocument.Cash = Utils.sg_RoundTo(total_cash, 2);
                    curDocument.Cheques = Utils.sg_RoundTo(total_cheques, 2);
                    curDocument.CreditCards = Utils.sg_RoundTo(total_card, 2);
                    // Yoyo vouchers are stored together with wallets, and VIP vouchers together
                    // with vouchers.
                    curDocument.Wallets = Utils.sg_RoundTo(total_voucher_yoyo + total_wallets, 2);
                    curDocument.Vouchers = Utils.sg_RoundTo(total_vouchers + total_vip_voucher, 2);
                    curDocument.Transfers = Utils.sg_RoundTo(total_transfer, 2);

                    curDocument.TenderAmount1 = Utils.sg_RoundTo(total_tender1, 2);
                    curDocument.TenderAmount2 = Utils.sg_RoundTo(total_tender2, 2);
                    curDocument.TenderAmount3 = Utils.sg_RoundTo(total_tender3, 2);
                    curDocument.TenderAmount4 = Utils.sg_RoundTo(total_tender4, 2);

                    curDocument.Tendered = Utils.sg_RoundTo(total_tendered, 2);
                    curDocument.TenderChange = Utils.sg_RoundTo(total_change, 2);

                    if (curVIPMember != null) {    //assign VIP Number where VIP detected
                        curDocument.Vipno = String.valueOf(curVIPMember.VIPNo);
                    } else {
                        curDocument.Vipno = "";
                    }

                    // With other tenders mixed in, the cash kept is cash less change. For example,
                    // cash 100, card 50 and change 20 give cash 80.
                    if (total_tendered > total_cash) {   //Reduce the cash amount by change
                        double total_less_change = curDocument.Cash - curDocument.TenderChange;

                        curDocument.Cash = Utils.sg_RoundTo(total_less_change, 2);
                    }

                    // This test uses the cash value after the step above. For an all-cash sale,
                    // such as tendered 100 with change 20, cash becomes 80.
                    if (curDocument.Cash == curDocument.Tendered) {   //take the change off the cash paid
                        double total_with_change = curDocument.Tendered - curDocument.TenderChange;

                        curDocument.Cash = Utils.sg_RoundTo(total_with_change, 2);
                    }

                    if (curDocument.Cash != 0) {  //Update the Cash payment record for the document

                        // An existing "CA" line is updated in place, so running this again does
                        // not add a second cash line.
                        TempPayments DOCPayment = DOCDB.getDOCPayment(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "CA", "0");
                        if (DOCPayment == null) {   //create new payment line for the cash
                            DOCPayment = new TempPayments();

                            int LINENO = 0;
                            List<TempPayments> payments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                            for (TempPayments pay : payments) {
                                LINENO = pay.LINENO;
                            }
                            LINENO = LINENO + 1;
                            DOCPayment.LINENO = LINENO;
                        }

                        DOCPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                        DOCPayment.CO = curDocument.CO;
                        DOCPayment.SOURCEBRANCH = curDocument.BRANCH;
                        DOCPayment.BRANCH = curDocument.BRANCH;
                        DOCPayment.ACCOUNT = curDocument.Account;
                        DOCPayment.DOCNO = curDocument.DocNo;
                        DOCPayment.TILLNO = curDocument.TillNo;
                        DOCPayment.TXTP = curDocument.TXTP;
                        DOCPayment.PAYCODE = "CA";
                        DOCPayment.CCTxanID = 0;
                        DOCPayment.TRANDATE = curDocument.TranDate;
                        DOCPayment.AMOUNT = curDocument.Cash;

                        // On a failed save the activity stays open and no result is set.
                        if (!DOCDB.updateDOCPayments(DOCPayment)) {
                            dlg.ErrorDialog("Failed to save cash record");
                            return;
                        }

                    } //curDocument.Cash

                    //Update the Voucher payment record for the document
                    if (curDocument.Vouchers != 0 && curDocument.TXTP.equalsIgnoreCase("POSCSR")) {

                        // Voucher lines are written only for POSCSR documents.
                        TempPayments DOCPayment = DOCDB.getDOCPayment(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC", "0");
                        if (DOCPayment == null) {   //create new payment line for the voucher
                            DOCPayment = new TempPayments();

                            int LINENO = 0;
                            List<TempPayments> payments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                            for (TempPayments pay : payments) {
                                LINENO = pay.LINENO;
                            }
                            LINENO = LINENO + 1;
                            DOCPayment.LINENO = LINENO;
                        }

                        DOCPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                        DOCPayment.CO = curDocument.CO;
                        DOCPayment.SOURCEBRANCH = curDocument.BRANCH;
                        DOCPayment.BRANCH = curDocument.BRANCH;
                        DOCPayment.ACCOUNT = curDocument.Account;
                        DOCPayment.DOCNO = curDocument.DocNo;
                        DOCPayment.TILLNO = curDocument.TillNo;
                        DOCPayment.TXTP = curDocument.TXTP;
                        DOCPayment.PAYCODE = "VC";
                        DOCPayment.CCTxanID = 0;
                        DOCPayment.TRANDATE = curDocument.TranDate;
                        DOCPayment.AMOUNT = curDocument.Vouchers;

                        if (!DOCDB.updateDOCPayments(DOCPayment)) {
                            dlg.ErrorDialog("Failed to save Voucher record");
                            return;
                        }

                    }//curDocument.Vouchers

                    double totalPayments = 0;

                    // Round-up is subtracted and round-down added. Wallets and transfers are not
                    // part of this sum.
                    totalPayments = curDocument.Cash + curDocument.CreditCards + curDocument.Cheques +
                            curDocument.Vouchers + curDocument.TenderAmount1 + curDocument.TenderAmount2 +
                            curDocument.TenderAmount3 + curDocument.TenderAmount4 - curDocument.RoundingUp + curDocument.RoundingDown;

                    totalPayments = Utils.sg_RoundTo(totalPayments, 2);

                    double diff = Utils.sg_RoundTo(totalPayments - curDocument.TotalIncl, 2);

                    // The database is closed before the activity finishes.
                    myDB.close();

                    Intent intent = new Intent();
                    intent.putExtra("Status", "0");
                    // Types listed in transPayments are returned as "PAY". All other types are
                    // returned as "SALE".
                    if (transPayments.contains(curDocument.TXTP)) {
                        intent.putExtra("CODE", "PAY");
                    } else {
                        intent.putExtra("CODE", "SALE");
                    }
                    intent.putExtra("DOCHEADER", curDocument);
                    intent.putExtra("IGNORE_SLIP", IGNORE_SLIP);
                    curActivity.setResult(RESULT_OK, intent);

                    curActivity.finish();
                }

                // This block runs on both paths and overrides the enable done earlier. A balance
                // of 0.004 passes the > 0 test but rounds to 0 here, so the button is enabled. A
                // balance of 5.00 leaves it visible but dimmed and disabled.
                if (Utils.sg_RoundTo(total_balance, 2) == 0) {
                    Drawable d;
                    d = Utils.getDrawable(curActivity, R.drawable.done_32);
                    btnDone.setTextColor(ContextCompat.getColor(curActivity,R.color.colorBlack));
                    btnDone.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    btnDone.setEnabled(true);
                    btnDone.setVisibility(View.VISIBLE);
                } else {
                    btnDone.setTextColor(ContextCompat.getColor(curActivity,R.color.colorDim));
                    Drawable d = Utils.getDrawable(curActivity, R.drawable.unavailable);
                    btnDone.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    btnDone.setEnabled(false);
                    btnDone.setVisibility(View.VISIBLE);
                }

            }///btnDone != null
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * This opens the loyalty redeem dialog for the current VIP member. Redeem issues a voucher,
     * writes a VIP credit transaction and adds a "VC" payment line. Reset reverses every such
     * line. Both run in the background, then update the tendered amount and call Process.
     */
    void RedeemPoints() {
        try {
            if (curVIPMember != null) {
                double av_points,
                        curPoints;
                String VIP_PURCHASE_TX = Utils.Number_Map_String(GENESIS.VIP_Param, 2),
                        VIP_NAME = Utils.Number_Map_String(GENESIS.VIP_Param, 1);

                // An empty name parameter falls back to "VIP Loyalty" for the dialog title.
                VIP_NAME = VIP_NAME.isEmpty() ? "VIP Loyalty" : VIP_NAME;


                curPoints = ACCDB.getVIPMemberPoints(GENESIS.CurrentProfile.CO, curVIPMember.VIPNo);
                // The percentage parameter is read as an integer, and dividing by 100.0D keeps the
                // result fractional. For example, 500 points at "10" gives 500 * 0.10 = 50.0, plus
                // any value already redeemed on this document.
                av_points = (curPoints * (Utils.String2Int(VIP_PURCHASE_TX)
                        / 100.0D)) + total_vip_voucher;

                final double points_value = av_points;
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_vip_redeem);
                TextView title = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
                final TextView message = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);
                ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                final Button button = dialog.findViewById(R.id.button);
                final Button buttonReset = dialog.findViewById(R.id.buttonReset);
                final NoImeEditText edtMyPoints = dialog.findViewById(R.id.edtMyPoints);
                final NoImeEditText edtRedeem = dialog.findViewById(R.id.edtRedeem);
                TextInputLayout vwInput = dialog.findViewById(za.co.melsania.genesissystems.R.id.vwInput);

                btnClose.setOnClickListener((dialogInterface) -> dialog.dismiss());

                message.setVisibility(View.GONE);
                edtMyPoints.setText(Utils.formatDecimal(av_points));
                // The default offer is the smaller of the available value and the outstanding
                // balance.
                if (av_points > total_balance) {
                    edtRedeem.setText(Utils.formatDecimal(total_balance));
                } else {
                    edtRedeem.setText(Utils.formatDecimal(av_points));
                }
                vwInput.setHint("Redeem Value");
                edtRedeem.setOnClickListener((dialogInterface) -> {
                    try {
                        // While any VIP voucher value is already applied, the keyboard never
                        // opens. The field is also disabled below, so only a reset can change the
                        // amount.
                        if (total_vip_voucher <= 0)
                            Utils.OpenFullKeyboard(curActivity, edtRedeem, true, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> data) {
                                    String Command, Error, tmp;

                                    Command = Utils.Number_Map_String(data, 0);
                                    Error = Utils.Number_Map_String(data, 1);
                                    tmp = Utils.Number_Map_String(data, 2);
                                    // A command of "0" is the keyboard's success code. Any other
                                    // value carries an error text in key 1.
                                    if (Command.equalsIgnoreCase("0")) {
                                        double form_value = Utils.String2Double(tmp);
                                        // Only an over-limit entry is clamped. With points_value
                                        // 50 and total_balance 30, typing 80 gives 30. With
                                        // points_value 20 and total_balance 30, typing 80 gives
                                        // 20.
                                        if (form_value > points_value && points_value > total_balance) {
                                            edtRedeem.setText(Utils.formatDecimal(total_balance));

                                        } else if (form_value > points_value && points_value < total_balance) {
                                            edtRedeem.setText(Utils.formatDecimal(points_value));

                                        } else {
                                            edtRedeem.setText(Utils.formatDecimal(form_value));
                                        }

                                    } else {
                                        dlg.ErrorDialog(Error);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {

                                }

                            });
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                button.setOnClickListener((dialogInterface) -> {
                    try {
                        // An empty or missing field throws here. The outer catch only logs it, so
                        // the dialog stays open.
                        final double redeem_value = Utils.String2Double(Objects.requireNonNull(edtRedeem.getText()).toString());
                        // Only the upper bound is checked, against the value computed when the
                        // dialog opened.
                        if (redeem_value > points_value) {
                            edtRedeem.setError(Utils.fromHtml("Sorry, you can only redeem <b>" + Utils.formatDecimal(points_value) +
                                    "</b> or Less!!"));
                            edtRedeem.requestFocus();
                            return;
                        }
                        // The status view is cleared at the start of onNext.
                        curActivity.dlg.StatusView(true,
                                "Redeeming...");

                        // The work runs off the main thread. Success or failure is encoded in the
                        // returned array: key 0 holds "0" or "EX", and key 1 holds the message.
                        // Exceptions inside the callable arrive through onNext as "EX", not
                        // through onError.
                        Observable.fromCallable(() -> {
                                    SparseArray<String> data = new SparseArray<>();

                                    try {
                                        Date mDate = new Date();


                                        // The voucher number is drawn from the "POSVNO" sequence
                                        // for the current company and branch before anything is
                                        // saved.
                                        String VoucherNo = mDB.GenerateDocNo(GENESIS.CurrentProfile.CO,
                                                GENESIS.CurrentProfile.BRANCH, "POSVNO",
                                                "POS");


                                        POSVoucher curVoucher;
                                        VIPTxan curVIPTxan;
                                        TempPayments curPayment;
                                        // The expiry date is taken from the same instant as the
                                        // creation date, so both hold the same day.
                                        String voucher_expiry_date = GENESIS.dateFormat.format(mDate);
                                        curVoucher = new POSVoucher();
                                        curVoucher.CO = curDocument.CO;
                                        curVoucher.VOUCHERBRANCH = curDocument.BRANCH;
                                        curVoucher.VOUCHERNO = VoucherNo;
                                        curVoucher.VOUCHERTYPE = "V";
                                        curVoucher.DATECREATED = GENESIS.dateFormat.format(mDate);
                                        curVoucher.VOUCHEREXPDATE = voucher_expiry_date;
                                        curVoucher.AMOUNT = redeem_value;
                                        curVoucher.VOUCHERTXTP = "POSVRR";
                                        curVoucher.DOCTXTP = curDocument.TXTP;
                                        curVoucher.DOCNO = curDocument.DocNo;
                                        curVoucher.STATUS = "P";
                                        curVoucher.TILLNO = curDocument.TillNo;
                                        curVoucher.ACCOUNT = curDocument.Account;
                                        curVoucher.NAME = curVIPMember.Name;
                                        curVoucher.PHONE = "";
                                        curVoucher.IDNO = String.valueOf(curVIPMember.VIPNo);
                                        curVoucher.DESCRIPTION = "LOYALTY POINTS REDEEMED";
                                        curVoucher.PAIDDATE = "";
                                        curVoucher.PAIDTILLNO = "";
                                        curVoucher.PAIDTXTP = "";
                                        curVoucher.PAIDDOCNO = "";
                                        curVoucher.ReferenceNo = curVIPMember.VIPCardNo;
                                        curVoucher.CASHED = "N";
                                        curVoucher.DTODATE = GENESIS.dateFormat.format(mDate);
                                        curVoucher.DTOTIME = GENESIS.timeFormat.format(mDate);
                                        curVoucher.DTOUSER = curUser.USERCODE;
                                        curVoucher.DTOMACID = GENESIS.DEVICE_ID;

                                        // Each stage runs only if the one before it saved. A later
                                        // failure does not undo earlier saves: the voucher stays
                                        // written if the VIP transaction fails, and both stay if
                                        // the payment fails.
                                        if (DOCDB.updatePOSVoucher(curVoucher, false)) {

                                            mDB.createAppTrigger(GENESIS.CurrentProfile.CO,
                                                    GENESIS.CurrentProfile.BRANCH,
                                                    "POSVOUCHER",
                                                    "UPDATE",
                                                    curVoucher.VOUCHERTXTP, curVoucher.VOUCHERNO,
                                                    "", "", "", "", "");


                                            try {
                                                // This callable runs on an io thread, so printing is
                                                // posted to the UI thread. The save chain carries on
                                                // without waiting for the print.
                                                runOnUiThread(() -> {
                                                    try {
                                                        PrintingVoucher(curDocument, curVoucher);
                                                    } catch (Exception e) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                                    }
                                                });

                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            curVIPTxan = new VIPTxan();
                                            curVIPTxan.CO = curDocument.CO;
                                            curVIPTxan.SourceBranch = curDocument.BRANCH;
                                            curVIPTxan.TxTp = "POSVRR";
                                            curVIPTxan.DocNo = curDocument.DocNo;
                                            curVIPTxan.VIPNo = curVIPMember.VIPNo;
                                            curVIPTxan.TranDate = GENESIS.dateFormat.format(mDate);
                                            curVIPTxan.Details = "Rewards Redeemed on Voucher: " + VoucherNo;
                                            curVIPTxan.Reference = VoucherNo;
                                            // "C" marks the redeem. The reset writes the matching
                                            // "D" reversal with the same TxTp and the voucher
                                            // number as reference.
                                            curVIPTxan.DrCr = "C";
                                            curVIPTxan.DTOMacID = GENESIS.DEVICE_ID;
                                            curVIPTxan.DTOUser = curUser.USERCODE;
                                            curVIPTxan.DTOTime = GENESIS.timeFormat.format(mDate);
                                            curVIPTxan.DTODate = GENESIS.dateFormat.format(mDate);
                                            // The cast truncates, so 12.50 becomes 1250 points
                                            // while 0.015 becomes 1.
                                            curVIPTxan.Points = (int) (redeem_value * 100.0D);// 100 points per unit redeemed

                                            if (ACCDB.updateVIPTxan(curVIPTxan)) {

                                                mDB.createAppTrigger(GENESIS.CurrentProfile.CO,
                                                        GENESIS.CurrentProfile.BRANCH,
                                                        "VIP",
                                                        "UPDATE",
                                                        "", String.valueOf(curVIPTxan.VIPNo),
                                                        "", "", "", "", "");

                                                // Next line number after the last existing payment line
                                                int lineNo = 0;
                                                // lineNo ends as the LINENO of the last row returned
                                                // plus one. This is the highest number only if rows
                                                // come back in ascending LINENO order. With no
                                                // existing payments it becomes 1.
                                                for (TempPayments payments : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH,
                                                        curDocument.TXTP, curDocument.DocNo)) {
                                                    lineNo = payments.LINENO;
                                                }
                                                lineNo++;

                                                // GetPayment builds the row from the voucher. The
                                                // document fields below then overwrite whatever it
                                                // filled in.
                                                curPayment = Utils.GetPayment(curVoucher);
                                                curPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                                curPayment.CO = curDocument.CO;
                                                curPayment.SOURCEBRANCH = curDocument.BRANCH;
                                                curPayment.BRANCH = curDocument.BRANCH;
                                                curPayment.ACCOUNT = curDocument.Account;
                                                curPayment.DOCNO = curDocument.DocNo;
                                                curPayment.TILLNO = curDocument.TillNo;
                                                curPayment.TXTP = curDocument.TXTP;
                                                // The "VC" pay code and the "VIP" terminal id match
                                                // the values passed to getDOCPayments in onNext and
                                                // in the reset. If either changes, this payment
                                                // drops out of the redeemed total and out of the
                                                // reversal.
                                                curPayment.PAYCODE = "VC";
                                                curPayment.CCTerminalID = "VIP";
                                                curPayment.CCTxanID = curVIPMember.VIPNo;
                                                curPayment.LINENO = lineNo;
                                                if (DOCDB.updateDOCPayments(curPayment)) {


                                                    // "0" in key 0 tells onNext to close the dialog and
                                                    // refresh the payment totals.
                                                    data.append(0, "0");
                                                    data.append(1, "Done");

                                                    try {
                                                        runOnUiThread(() -> {
                                                            try {
                                                                PrintingPayments(curDocument, curPayment, "", "");
                                                            } catch (Exception e) {
                                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                                            }
                                                        });

                                                    } catch (Exception e) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                                    }


                                                } else {
                                                    data.append(0, "EX");
                                                    data.append(1, ("Failed To Save Payment " +
                                                            "Transaction"));
                                                }

                                            } else {
                                                data.append(0, "EX");
                                                data.append(1, ("Failed To Save Redeem Transaction"));
                                            }

                                        } else {
                                            data.append(0, "EX");
                                            data.append(1, ("Failed To Generate Redeem Voucher"));
                                        }
                                    } catch (Exception e) {
                                        data.append(0, "EX");
                                        data.append(1, UserMessage.friendly(e));
                                    }
                                    return data;
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription is tracked so it can be disposed
                                        // together with the activity's other work.
                                        disposables.add(d);

                                    }

                                    @Override
                                    public void onNext(SparseArray<String> data) {
                                        curActivity.dlg.StatusView(false, "");
                                        try {
                                            String Command, Error;
                                            Command = Utils.Number_Map_String(data, 0);
                                            Error = Utils.Number_Map_String(data, 1);
                                            // An empty command means key 0 was never written,
                                            // which is treated as a failure.
                                            if (!Command.isEmpty()) {
                                                if (Command.equalsIgnoreCase("0")) {
                                                    try {
                                                        dialog.dismiss();

                                                        double tmp_amount = 0;
                                                        for (TempPayments curPay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP,
                                                                curDocument.DocNo, "VC",
                                                                new String[]{},
                                                                new String[]{"VIP"})) {
                                                            tmp_amount += curPay.AMOUNT;
                                                        }

                                                        // This is the activity's field, not the dialog's
                                                        // local edtRedeem that the lambdas above capture
                                                        // under the same name. It is set to the sum of all
                                                        // stored VIP voucher payments, recomputed from the
                                                        // database rather than from redeem_value.
                                                        PayTerminalActivity.this.edtRedeem.setText(Utils.formatDecimal(tmp_amount));
                                                        setTendered();
                                                        RefreshMethod();
                                                        Process();

                                                    } catch (Exception e) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                                    }

                                                } else {
                                                    curActivity.dlg.ErrorDialog(Error);
                                                }

                                            } else {
                                                curActivity.dlg.ErrorDialog(Error);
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
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                // Reset reverses every VIP voucher payment on the document, whatever amount is
                // shown in the field.
                buttonReset.setOnClickListener((dialogInterface) -> {
                    try {
                        curActivity.dlg.StatusView(true,
                                "Resetting Redeem Points ...");

                        Observable.fromCallable(() -> {
                                    SparseArray<String> data = new SparseArray<>();

                                    try {
                                        POSVoucher curVoucher;
                                        VIPTxan curVIPTxan;
                                        Date mDate = new Date();


                                        for (TempPayments curXPayments : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC",
                                                new String[]{},
                                                new String[]{"VIP"})) {

                                            curVoucher = DOCDB.getPOSVoucher(curDocument.CO,
                                                    curDocument.BRANCH, curXPayments.VOUCHERNO);
                                            if (curVoucher == null) {
                                                // The local copy is preferred, and the server is
                                                // asked only when this device holds no record of the
                                                // voucher.
                                                curVoucher = serverPOSConnection.GetPOSVoucher(curXPayments.VOUCHERNO);
                                            }
                                            if (curVoucher == null) {
                                                // A voucher found neither locally nor on the server
                                                // is skipped, and its payment row stays in place.
                                                continue;
                                            }

                                            // "X" replaces the "P" status set at redeem.
                                            // ReferenceNo is cleared, which detaches the voucher
                                            // from the member's card number.
                                            curVoucher.STATUS = "X";
                                            curVoucher.DESCRIPTION = "LOYALTY POINTS REDEEMED";
                                            curVoucher.PAIDDATE = "";
                                            curVoucher.PAIDTILLNO = "";
                                            curVoucher.PAIDTXTP = "";
                                            curVoucher.PAIDDOCNO = "";
                                            curVoucher.ReferenceNo = "";
                                            curVoucher.CASHED = "N";
                                            curVoucher.DTODATE = GENESIS.dateFormat.format(mDate);
                                            curVoucher.DTOTIME = GENESIS.timeFormat.format(mDate);
                                            curVoucher.DTOUSER = curUser.USERCODE;
                                            curVoucher.DTOMACID = GENESIS.DEVICE_ID;

                                            if (DOCDB.updatePOSVoucher(curVoucher, false)) {

                                                mDB.createAppTrigger(GENESIS.CurrentProfile.CO,
                                                        GENESIS.CurrentProfile.BRANCH,
                                                        "POSVOUCHER",
                                                        "UPDATE",
                                                        curVoucher.VOUCHERTXTP, curVoucher.VOUCHERNO,
                                                        "", "", "", "", "");


                                                curVIPTxan = new VIPTxan();
                                                curVIPTxan.CO = curDocument.CO;
                                                curVIPTxan.SourceBranch = curDocument.BRANCH;
                                                curVIPTxan.TxTp = "POSVRR";
                                                curVIPTxan.DocNo = curDocument.DocNo;
                                                curVIPTxan.VIPNo = curVIPMember.VIPNo;
                                                curVIPTxan.TranDate = GENESIS.dateFormat.format(mDate);
                                                curVIPTxan.Details = "[Reversal] Rewards Redeemed " +
                                                        " on Voucher: " + curXPayments.VOUCHERNO;
                                                curVIPTxan.Reference = curXPayments.VOUCHERNO;
                                                curVIPTxan.DrCr = "D";
                                                curVIPTxan.DTOMacID = GENESIS.DEVICE_ID;
                                                curVIPTxan.DTOUser = curUser.USERCODE;
                                                curVIPTxan.DTOTime = GENESIS.timeFormat.format(mDate);
                                                curVIPTxan.DTODate = GENESIS.dateFormat.format(mDate);
                                                // The reversal uses the payment row's AMOUNT, not
                                                // the voucher's, with the same truncating cast as
                                                // the redeem.
                                                curVIPTxan.Points = (int) (curXPayments.AMOUNT *
                                                        100.0D);// 100 points per unit redeemed

                                                if (ACCDB.updateVIPTxan(curVIPTxan)) {

                                                    mDB.createAppTrigger(GENESIS.CurrentProfile.CO,
                                                            GENESIS.CurrentProfile.BRANCH,
                                                            "VIP",
                                                            "UPDATE",
                                                            "", String.valueOf(curVIPTxan.VIPNo),
                                                            "", "", "", "", "");

                                                    // The payment row is deleted only after both the
                                                    // voucher update and the debit transaction save. On
                                                    // any earlier failure the row remains and is picked
                                                    // up again by the next reset.
                                                    DOCDB.deleteDOCPayments(curXPayments.RecID);
                                                }
                                            }
                                        }

                                        // Done is reported even when vouchers were skipped or
                                        // failed to update. Only an exception thrown in the loop
                                        // yields "EX".
                                        data.append(0, "0");
                                        data.append(1, "Done");
                                        return data;
                                    } catch (Exception e) {
                                        data.append(0, "EX");
                                        data.append(1, UserMessage.friendly(e));
                                    }
                                    return data;
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);

                                    }

                                    @Override
                                    public void onNext(SparseArray<String> data) {
                                        curActivity.dlg.StatusView(false, "");
                                        try {
                                            String Command, Error;
                                            Command = Utils.Number_Map_String(data, 0);
                                            Error = Utils.Number_Map_String(data, 1);
                                            if (!Command.isEmpty()) {
                                                if (Command.equalsIgnoreCase("0")) {
                                                    try {
                                                        dialog.dismiss();
                                                        double tmp_amount = 0;
                                                        for (TempPayments curPay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP,
                                                                curDocument.DocNo, "VC",
                                                                new String[]{},
                                                                new String[]{"VIP"})) {
                                                            tmp_amount += curPay.AMOUNT;
                                                        }

                                                        PayTerminalActivity.this.edtRedeem.setText(Utils.formatDecimal(tmp_amount));
                                                        setTendered();
                                                        RefreshMethod();
                                                        Process();
                                                    } catch (Exception e) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                                    }
                                                } else {
                                                    curActivity.dlg.ErrorDialog(Error);
                                                }

                                            } else {
                                                curActivity.dlg.ErrorDialog(Error);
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
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                message.setText(Utils.fromHtml("Name: <b>" + curVIPMember.Name + "</b>"));

                message.setVisibility(View.VISIBLE);
                // With a redemption already on the document, only Reset is offered. This allows
                // one redemption at a time until it is reversed.
                if (total_vip_voucher > 0) {
                    button.setVisibility(View.GONE);
                    buttonReset.setVisibility(View.VISIBLE);
                    edtRedeem.setEnabled(false);
                } else {
                    button.setVisibility(View.VISIBLE);
                    buttonReset.setVisibility(View.GONE);
                    edtRedeem.setEnabled(true);
                }
                title.setText(Utils.fromHtml(VIP_NAME));


                dialog.show();
                // Focus goes to the dialog's own redeem field, not to the activity's field of the
                // same name.
                edtRedeem.requestFocus();

            } else {
                // No member is selected, so no points can be looked up.
                dlg.ErrorDialog("Missing Profile");

            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
            dlg.ErrorDialog(UserMessage.friendly(e));

        }
    }

    /**
     * Payment screen for the current document. It lets the user split the amount across cash, card,
     * cheques, transfers, vouchers, VIP redeem, YOYO and up to four configurable tenders, and
     * recalculates through setTendered after each entry.
     */

    //region LOCAL VARIABLES
    //endregion

    void loadTenders() {
        // Builds the payment screen for curDocument. It wires each tender row's labels, icons,
        // keypads and limit checks, and makes rows visible according to the allow flags. Any
        // exception that escapes the inner per-tender catches ends here and is shown to the user
        // as a friendly error. By then only part of the screen may have been wired.
        try {
            myMain.setVisibility(View.VISIBLE);
            //ADD VIP REDEEM POINTS
            if (Utils.Number_Map_String(GENESIS.CO_Param, 73).equalsIgnoreCase("Y") && curVIPMember != null && total_balance > 0) {
                // The rating is an integer percentage of points that may be redeemed, read from
                // the VIP parameters.
                int redeem_value_rating = Utils.String2Int(Utils.Number_Map_String(GENESIS.VIP_Param, 2));
                // Dividing by 100.0 keeps the division in floating point. Integer division by 100
                // would give 0 for any rating under 100. Example: 1500 points at rating 10 gives
                // 1500 * 0.10 = 150.0 redeemable.
                double redeem_value_points = ACCDB.getVIPMemberPoints(GENESIS.CurrentProfile.CO, curVIPMember.VIPNo) * (redeem_value_rating / 100.0);
                //SETUP VIP PAYMENT AMOUNT
                List<TempPayments> payments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC", new String[]{}, new String[]{"VIP"});
                // Reset before summing so that a second call to loadTenders does not add the same
                // payments twice.
                total_vip_voucher = 0;
                for (TempPayments temp : payments) {
                    total_vip_voucher += temp.AMOUNT;
                }

                // Plain concatenation shows Java's default double text, for example "150.0", not
                // the formatDecimal style used by the other fields.
                edtRedeem.setText(total_vip_voucher + "");

                // Both outcomes show the row and attach RedeemPoints to the field and the button,
                // so the row appears whenever the outer condition holds.
                if (curDocument.TXTP.equalsIgnoreCase("POSCSH") && redeem_value_points > 0) {
                    rowRedeem.setVisibility(View.VISIBLE);
                    edtRedeem.setOnClickListener(v -> RedeemPoints());
                    btnRedeem.setOnClickListener(v -> RedeemPoints());
                } else {
                    rowRedeem.setVisibility(View.VISIBLE);
                    edtRedeem.setOnClickListener(v -> RedeemPoints());
                    btnRedeem.setOnClickListener(v -> RedeemPoints());
                }
            } else {
                // Hidden when the parameter is not "Y", when there is no VIP member, or when
                // nothing is left to pay.
                rowRedeem.setVisibility(View.GONE);
            }

            // POSCSR documents get a reduced screen: only the return-voucher row (control sequence
            // 2) and the cash row (control sequence 1). The method returns early, so the YOYO row,
            // the tender loop, the tender 1–4 rows and the shared limit listeners below are never
            // set up for them.
            if (curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                btnDone.setVisibility(View.VISIBLE);
                try {
                    // The voucher row is built if vouchers were already tendered or if vouchers
                    // are allowed. When only an amount exists, the row is visible but its controls
                    // are disabled.
                    if (total_vouchers > 0 || allowVouchers) {
                        vwVouchers = getControlBySeq(2, "VIEW");
                        Button btnDesc = (Button) getControlBySeq(2, "DESC");

                        // The assignment inside the condition stores the EditText in the field.
                        // Every later voucher listener reads edVouchers, so this must succeed
                        // before any listener is attached.
                        if (btnDesc != null && (edVouchers = (EditText) getControlBySeq(2, "COST")) != null) {
                            btnDesc.setText("Return Voucher");
                            btnDesc.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.icons8_gift_card_48px), null, null, null);
                            edVouchers.setText(Utils.formatDecimal(total_vouchers));
                            // The keypad is seeded with the amount currently in the field. Only
                            // result code "0" writes the new amount back and recalculates. Any
                            // other code shows the message at index 1.
                            btnDesc.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, "Voucher", false, Utils.String2Double(edVouchers.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edVouchers.setText(amt);
                                        setTendered();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            }));

                            edVouchers.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, "Voucher", false, Utils.String2Double(edVouchers.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edVouchers.setText(amt);
                                        setTendered();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            }));
                            // Disabling both the button and the field stops edits while keeping
                            // the existing amount visible.
                            if (allowVouchers) {
                                btnDesc.setEnabled(true);
                                edVouchers.setEnabled(true);
                            } else {
                                btnDesc.setEnabled(false);
                                edVouchers.setEnabled(false);
                            }
                            // Non-focusable, so a tap goes straight to the click listener and the
                            // keypad rather than to the soft keyboard.
                            edVouchers.setFocusable(false);
                            edVouchers.setFocusableInTouchMode(false);

                            vwVouchers.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                //ADD CASH
                try {
                    // Run before the cash row is built. It is run again with false after the
                    // normal tender rows are built.
                    ShowCashRecords(false);
                    vwCash = getControlBySeq(1, "VIEW");
                    Button btnDesc = (Button) getControlBySeq(1, "DESC");
                    if (btnDesc != null && (edCash = (EditText) getControlBySeq(1, "COST")) != null) {
                        btnDesc.setText("CASH");
                        btnDesc.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.money_cash_48), null, null, null);
                        // The cash button is disabled on this path. Tapping the cash field still
                        // opens the keypad through the field's own listener.
                        btnDesc.setEnabled(false);
                        btnDesc.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, "Cash", false, Utils.String2Double(edCash.getText().toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String errNo = Utils.Number_Map_String(result, 0);
                                String errMsg = Utils.Number_Map_String(result, 1);
                                String amt = Utils.Number_Map_String(result, 2);
                                if (errNo.equalsIgnoreCase("0")) {
                                    edCash.setText(amt);
                                    setTendered();
                                } else {
                                    curActivity.dlg.ErrorDialog(errMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable err) {
                                Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                            }
                        }));

                        edCash.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, "Cash", false, Utils.String2Double(edCash.getText().toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String errNo = Utils.Number_Map_String(result, 0);
                                String errMsg = Utils.Number_Map_String(result, 1);
                                String amt = Utils.Number_Map_String(result, 2);
                                if (errNo.equalsIgnoreCase("0")) {
                                    edCash.setText(amt);
                                    setTendered();
                                } else {
                                    curActivity.dlg.ErrorDialog(errMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable err) {
                                Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                            }
                        }));

                        // Cash limit: when the group's LimitCash is below 1.0, the limit falls
                        // back to total_price + 500. Example: total_price 120.00 with LimitCash 0
                        // gives a limit of 620.00. With LimitCash 200 it gives 320.00.
                        if (edCash != null) {
                            edCash.setOnEditorActionListener((v, actionId, event) -> {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    double entered = Utils.String2Double(edCash.getText().toString());
                                    double limit = curUserGroup.LimitCash < 1.0 ? (total_price + 500d) : (total_price + curUserGroup.LimitCash);
                                    if (entered <= limit) {
                                        setTendered();
                                    } else {
                                        curActivity.dlg.ErrorDialog("Cash Limit EXCEEDED - Contact the Supervisor");
                                    }
                                    // Returning true consumes the DONE action whether or not the
                                    // limit passed. This stops the default IME handling.
                                    return true;
                                }
                                return false;
                            });
                        }

                        edCash.setText(Utils.formatDecimal(total_cash));
                        vwCash.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }

                // Recalculates totals from the seeded field values before the early return,
                // because none of the code below runs for POSCSR.
                setTendered();
                return;
            }

            // The YOYO row depends only on the system parameter. It does not depend on the tender
            // list or the allow flags.
            boolean yoyoEnabled = Utils.Number_Map_String(GENESIS.SYS_Param, 275).equalsIgnoreCase("Y");
            if (yoyoEnabled) {
                rowYOYO.setVisibility(View.VISIBLE);
                edtYOYO.setEnabled(true);
                // Non-focusable, so taps open ShowVouchersYoyo directly. The focus-loss listener
                // only fires if focus is gained some other way.
                edtYOYO.setFocusable(false);
                edtYOYO.setFocusableInTouchMode(false);
                btnYOYO.setText(Utils.fromHtml(YOYO_PROGRAM_NAME));
                btnYOYO.setOnClickListener(v -> {
                    edtYOYO.requestFocus();
                    ShowVouchersYoyo();
                });

                edtYOYO.setOnClickListener(v -> ShowVouchersYoyo());
                edtYOYO.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        setTendered();
                    }
                });

                double totalYOYO = 0;
                // Totals the VC payments recorded under the YOYO filter, so a reopened screen
                // shows the amount already applied.
                List<TempPayments> payments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC", new String[]{}, new String[]{"YOYO"});
                for (TempPayments temp : payments) {
                    totalYOYO += temp.AMOUNT;
                }
                // Kept in total_voucher_yoyo as well as shown in the field, presumably for use by
                // setTendered.
                total_voucher_yoyo = totalYOYO;
                if (edtYOYO != null) {
                    edtYOYO.setText(Utils.formatDecimal(totalYOYO));
                }
            } else {
                rowYOYO.setVisibility(View.GONE);
            }

            // tenderIndex walks sysTenders. displayedTenderCount is the control sequence used to
            // find each row's VIEW, DESC and COST controls.
            int tenderIndex = 0;
            int displayedTenderCount = 0;
            boolean hasTenders = false;
            // Each record is wrapped in its own try, so one bad tender is logged and skipped while
            // the rest are still wired.
            while (tenderIndex < sysTenders.size()) {
                try {
                    SysTender record = sysTenders.get(tenderIndex);
                    if (record != null) {
                        // The count goes up for every non-null record, including ones skipped for
                        // cash back. So the nth non-null tender always maps to control sequence n,
                        // and a skipped tender simply leaves its row unpopulated.
                        displayedTenderCount++;
                        if (record.TENDERTYPE.equalsIgnoreCase("CA")) {
                            // Under cash back, cash, cheque, transfer and voucher tenders are not
                            // wired. Only card tenders and card-form unknown tenders are.
                            if (!HAS_CASHBACK) {
                                hasTenders = true;
                                // If several CA records exist, each one overwrites vwCash and
                                // edCash. Only the last one is shown by the allowCash step and
                                // checked by the cash limit listener.
                                this.vwCash = getControlBySeq(displayedTenderCount, "VIEW");
                                Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                                Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                                if (btnDesc != null && (edCash = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                    btnDesc.setText(record.TENDERDESC);
                                    btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.money_cash_48), null, null);
                                    btnDesc.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, Utils.String2Double(edCash.getText().toString()), new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> result) {
                                            String errNo = Utils.Number_Map_String(result, 0);
                                            String errMsg = Utils.Number_Map_String(result, 1);
                                            String amt = Utils.Number_Map_String(result, 2);
                                            if (errNo.equalsIgnoreCase("0")) {
                                                edCash.setText(amt);
                                                setTendered();
                                                // On this path a confirmed keypad amount both
                                                // recalculates and immediately calls Process, unlike
                                                // the POSCSR path, which only recalculates.
                                                Process();
                                            } else {
                                                curActivity.dlg.ErrorDialog(errMsg);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable err) {
                                            Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                        }
                                    }));

                                    edCash.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, Utils.String2Double(edCash.getText().toString()), new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> result) {
                                            String errNo = Utils.Number_Map_String(result, 0);
                                            String errMsg = Utils.Number_Map_String(result, 1);
                                            String amt = Utils.Number_Map_String(result, 2);
                                            if (errNo.equalsIgnoreCase("0")) {
                                                edCash.setText(amt);
                                                setTendered();
                                                Process();
                                            } else {
                                                curActivity.dlg.ErrorDialog(errMsg);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable err) {
                                            Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                        }
                                    }));

                                    // Recalculates when focus leaves the field, which covers
                                    // amounts entered without the keypad.
                                    edCash.setOnFocusChangeListener((v, hasFocus) -> {
                                        if (!hasFocus) {
                                            setTendered();
                                        }
                                    });
                                }
                            }
                        } else if (record.TENDERTYPE.equalsIgnoreCase("CQ")) {
                            if (!HAS_CASHBACK) {
                                hasTenders = true;
                                this.vwCheques = getControlBySeq(displayedTenderCount, "VIEW");
                                Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                                Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                                if (btnDesc != null && (edCheques = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                    btnDesc.setText(record.TENDERDESC);
                                    btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.money_cash_48), null, null);
                                    btnDesc.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, Utils.String2Double(edCheques.getText().toString()), new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> result) {
                                            String errNo = Utils.Number_Map_String(result, 0);
                                            String errMsg = Utils.Number_Map_String(result, 1);
                                            String amt = Utils.Number_Map_String(result, 2);
                                            if (errNo.equalsIgnoreCase("0")) {
                                                edCheques.setText(amt);
                                                setTendered();
                                                Process();
                                            } else {
                                                curActivity.dlg.ErrorDialog(errMsg);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable err) {
                                            Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                        }
                                    }));

                                    edCheques.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, Utils.String2Double(edCheques.getText().toString()), new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> result) {
                                            String errNo = Utils.Number_Map_String(result, 0);
                                            String errMsg = Utils.Number_Map_String(result, 1);
                                            String amt = Utils.Number_Map_String(result, 2);
                                            if (errNo.equalsIgnoreCase("0")) {
                                                edCheques.setText(amt);
                                                setTendered();
                                                Process();
                                            } else {
                                                curActivity.dlg.ErrorDialog(errMsg);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable err) {
                                            Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                        }
                                    }));

                                    edCheques.setOnFocusChangeListener((v, hasFocus) -> {
                                        if (!hasFocus) {
                                            setTendered();
                                        }
                                    });
                                }
                            }
                        } else if (record.TENDERTYPE.equalsIgnoreCase("CR")) {
                            // Card tenders are wired even under cash back, which makes card the
                            // only built-in type available for cash back.
                            hasTenders = true;
                            this.vwCard = getControlBySeq(displayedTenderCount, "VIEW");
                            Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                            Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                            if (btnDesc != null && (edCard = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                btnDesc.setText(record.TENDERDESC);
                                btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.credit_card_48), null, null);
                                // With card devices configured, the amount is taken through
                                // ShowCards. Without devices, it is typed on the keypad.
                                if (!CardDevices.isEmpty()) {
                                    btnDesc.setEnabled(true);
                                    btnDesc.setOnClickListener(v -> ShowCards("CR", edCard));
                                    edCard.setOnClickListener(v -> ShowCards("CR", edCard));
                                } else {
                                    btnDesc.setOnClickListener(v -> {
                                        edCard.requestFocus();
                                        // The keypad is seeded with the current card amount plus
                                        // the outstanding balance, each rounded to 2 places.
                                        // Example: field 50.00 and balance 30.004 give 50.00 +
                                        // 30.00 = 80.00, so one tap can settle the rest.
                                        double total = Utils.sg_RoundTo(Utils.String2Double(edCard.getText().toString()), 2) + Utils.sg_RoundTo(total_balance, 2);
                                        Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, total, new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> result) {
                                                String errNo = Utils.Number_Map_String(result, 0);
                                                String errMsg = Utils.Number_Map_String(result, 1);
                                                String amt = Utils.Number_Map_String(result, 2);
                                                if (errNo.equalsIgnoreCase("0")) {
                                                    // This button path only recalculates. The field's
                                                    // click path below also calls Process.
                                                    edCard.setText(amt);
                                                    setTendered();
                                                } else {
                                                    curActivity.dlg.ErrorDialog(errMsg);
                                                }
                                            }

                                            @Override
                                            public void onActionError(Throwable err) {
                                                Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    });

                                    edCard.setOnClickListener(v -> {
                                        double total = Utils.sg_RoundTo(Utils.String2Double(edCard.getText().toString()), 2) + Utils.sg_RoundTo(total_balance, 2);
                                        Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, total, new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> result) {
                                                String errNo = Utils.Number_Map_String(result, 0);
                                                String errMsg = Utils.Number_Map_String(result, 1);
                                                String amt = Utils.Number_Map_String(result, 2);
                                                if (errNo.equalsIgnoreCase("0")) {
                                                    edCard.setText(amt);
                                                    setTendered();
                                                    Process();
                                                } else {
                                                    curActivity.dlg.ErrorDialog(errMsg);
                                                }
                                            }

                                            @Override
                                            public void onActionError(Throwable err) {
                                                Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    });
                                }
                            }
                        } else if (record.TENDERTYPE.equalsIgnoreCase("TR")) {
                            if (!HAS_CASHBACK) {
                                hasTenders = true;
                                this.vwTransfer = getControlBySeq(displayedTenderCount, "VIEW");
                                Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                                Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                                if (btnDesc != null && (edTransfer = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                    // The label is always "EFT", whatever TENDERDESC says. Entry
                                    // goes through ProcessTenderManual, not the keypad.
                                    btnDesc.setText(Utils.fromHtml("EFT"));
                                    btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.icons8_card_exchange_48px), null, null);
                                    btnDesc.setOnClickListener(v -> ProcessTenderManual(record, edTransfer));
                                    edTransfer.setOnClickListener(v -> ProcessTenderManual(record, edTransfer));

                                    edTransfer.setOnFocusChangeListener((v, hasFocus) -> {
                                        if (!hasFocus) {
                                            setTendered();
                                        }
                                    });
                                }
                            }
                        } else if (record.TENDERTYPE.equalsIgnoreCase("VC")) {
                            if (!HAS_CASHBACK) {
                                hasTenders = true;
                                this.vwVouchers = getControlBySeq(displayedTenderCount, "VIEW");
                                Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                                Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                                if (btnDesc != null && (edVouchers = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                    btnDesc.setText(record.TENDERDESC);
                                    btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.icons8_gift_card_48px), null, null);

                                    btnDesc.setEnabled(true);
                                    edVouchers.setEnabled(true);
                                    // Vouchers are picked through ShowVouchers, so the field is
                                    // made non-focusable to route taps to the click listener.
                                    edVouchers.setFocusable(false);
                                    edVouchers.setFocusableInTouchMode(false);
                                    btnDesc.setOnClickListener(v -> {
                                        edVouchers.requestFocus();
                                        ShowVouchers();
                                    });
                                    edVouchers.setOnClickListener(v -> ShowVouchers());

                                    edVouchers.setOnFocusChangeListener((v, hasFocus) -> {
                                        if (!hasFocus) {
                                            setTendered();
                                        }
                                    });
                                }
                            }
                        } else {
                            Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);

                            // An SS tender with no TenderForm is treated as a card form. This lets
                            // it pass the cash-back filter below.
                            if (record.TenderForm.isEmpty()) {
                                if (record.TENDERTYPE.equalsIgnoreCase("SS")) {
                                    record.TenderForm = "CR";
                                }
                            }
                            //ONLY ALLOW CARD TENDER FORMS AS CASH BACK
                            if (!HAS_CASHBACK || record.TenderForm.equalsIgnoreCase("CR")) {
                                // Unknown tender types fill the first of slots 1 to 4 whose view
                                // is still null. When all four are taken, the record is not
                                // placed.
                                if (this.vwTender1 == null) {
                                    hasTenders = true;
                                    loadUnknownControls(1, displayedTenderCount);
                                } else if (this.vwTender2 == null) {
                                    hasTenders = true;
                                    loadUnknownControls(2, displayedTenderCount);
                                } else if (this.vwTender3 == null) {
                                    hasTenders = true;
                                    loadUnknownControls(3, displayedTenderCount);
                                } else if (this.vwTender4 == null) {
                                    hasTenders = true;
                                    loadUnknownControls(4, displayedTenderCount);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // e.getMessage() may be null for some exceptions. requireNonNull then throws
                    // inside the catch, and the full stack log on the next line is not reached.
                    Log.e("SYSTENDER", String.valueOf(e.getMessage()));
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                tenderIndex++;
            }

            // Fires when the loop wired no tender at all. Closing the dialog leaves the screen
            // through Out.
            if (!hasTenders) {
                curActivity.dlg.ErrorDialog("No Tender Options Found!!", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        Out();
                    }

                    @Override
                    public void onError(Throwable err) {

                    }
                });
            }

            // Tracks whether any tender row ends up visible
            boolean tendersShown = false;
            if (allowTransfer && vwTransfer != null) {
                tendersShown = true;
                vwTransfer.setVisibility(View.VISIBLE);
            }
            if (allowCash && vwCash != null) {
                tendersShown = true;
                vwCash.setVisibility(View.VISIBLE);
            }
            if (allowCard && vwCard != null) {
                tendersShown = true;
                vwCard.setVisibility(View.VISIBLE);
            }
            if (allowCheques && vwCheques != null) {
                tendersShown = true;
                vwCheques.setVisibility(View.VISIBLE);
            }
            if (allowVouchers && vwVouchers != null) {
                tendersShown = true;
                vwVouchers.setVisibility(View.VISIBLE);
            }
            if (allowTender1 && vwTender1 != null && btnTender1 != null && edTender1 != null) {
                tendersShown = true;
                // Tender type resolution order: user, then user group, then template, then branch
                // parameter. Null and empty both count as unset at each level.
                String TenderType = curUser.TenderType1;
                if (TenderType == null || TenderType.isEmpty()) {
                    TenderType = curUserGroup.TenderType1;
                }
                if (TenderType == null || TenderType.isEmpty()) {
                    if (mTEMPLATE != null) {
                        TenderType = mTEMPLATE.Tender1Type;
                    } else {
                        TenderType = Utils.Number_Map_String(GENESIS.BR_Param, 10);
                    }
                }
                SysTender sysTender = mDB.getSysTender(GENESIS.CurrentProfile.CO, TenderType);
                // If the resolved type is not found, the slot stays as it was and T1_Type keeps
                // its placeholder, although tendersShown is already true.
                if (sysTender != null) {
                    vwTender1.setVisibility(View.VISIBLE);
                    T1_Type = sysTender.TENDERTYPE;
                    btnTender1.setText(sysTender.TENDERDESC);
                    btnTender1.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForTender(sysTender.TENDERTYPE, sysTender.TENDERDESC), null, null);
                    // Starts disabled, and is enabled only when the tender has a form. The field's
                    // click listener uses isEnabled to choose between the form and the keypad.
                    btnTender1.setEnabled(false);
                    boolean canShowForm = getShowTenderForm(sysTender.TENDERTYPE, sysTender.TENDERDESC);
                    if (canShowForm) {
                        btnTender1.setEnabled(true);
                        final SysTender tender = sysTender;
                        btnTender1.setOnClickListener(v -> ShowTenderForm(tender, edTender1));
                    } else {
                        btnTender1.setOnClickListener(v -> {
                            edTender1.requestFocus();
                            // Normalises the field to a 2-decimal amount before the keypad reads
                            // it back as its starting value.
                            total_tender1 = Utils.sg_RoundTo(Utils.String2Double(edTender1.getText().toString()), 2);
                            if (total_tender1 == 0) {
                                total_tender1 = Utils.sg_RoundTo(total_tender1, 2);
                            }
                            edTender1.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_tender1, 2)));
                            Utils.OpenNumberKeyboard(curActivity, 18, sysTender.TENDERDESC, false, Utils.String2Double(edTender1.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender1.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                    }

                    final SysTender tender = sysTender;
                    edTender1.setOnClickListener(v -> {
                        // Button enabled means this tender has a form, so the field opens the same
                        // form. Otherwise it falls back to the keypad.
                        if (btnTender1.isEnabled()) {
                            ShowTenderForm(tender, edTender1);
                        } else {
                            Utils.OpenNumberKeyboard(curActivity, 18, tender.TENDERDESC, false, Utils.String2Double(edTender1.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender1.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
            if (allowTender2 && vwTender2 != null && btnTender2 != null && edTender2 != null) {
                tendersShown = true;
                // Same resolution order as tender 1, with its own fields and branch parameter
                // index.
                String TenderType = curUser.TenderType2;
                if (TenderType == null || TenderType.isEmpty()) {
                    TenderType = curUserGroup.TenderType2;
                }
                if (TenderType == null || TenderType.isEmpty()) {
                    if (mTEMPLATE != null) {
                        TenderType = mTEMPLATE.Tender2Type;
                    } else {
                        TenderType = Utils.Number_Map_String(GENESIS.BR_Param, 11);
                    }
                }
                // The lookup company comes from session.CO here, whereas tender 1 uses the current
                // profile's CO.
                SysTender sysTender = mDB.getSysTender(session.CO, TenderType);
                if (sysTender != null) {
                    vwTender2.setVisibility(View.VISIBLE);
                    T2_Type = sysTender.TENDERTYPE;
                    btnTender2.setText(sysTender.TENDERDESC);
                    btnTender2.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForTender(sysTender.TENDERTYPE, sysTender.TENDERDESC), null, null);
                    btnTender2.setEnabled(false);
                    boolean canShowForm = getShowTenderForm(sysTender.TENDERTYPE, sysTender.TENDERDESC);
                    if (canShowForm) {
                        btnTender2.setEnabled(true);
                        final SysTender tender = sysTender;
                        btnTender2.setOnClickListener(v -> ShowTenderForm(tender, edTender2));
                    } else {
                        btnTender2.setOnClickListener(v -> {
                            edTender2.requestFocus();
                            total_tender2 = Utils.sg_RoundTo(Utils.String2Double(edTender2.getText().toString()), 2);
                            if (total_tender2 == 0) {
                                total_tender2 = Utils.sg_RoundTo(total_tender2, 2);
                            }
                            edTender2.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_tender2, 2)));
                            Utils.OpenNumberKeyboard(curActivity, 18, sysTender.TENDERDESC, false, Utils.String2Double(edTender2.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender2.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                    }

                    final SysTender tender = sysTender;
                    edTender2.setOnClickListener(v -> {
                        if (btnTender2.isEnabled()) {
                            ShowTenderForm(tender, edTender2);
                        } else {
                            Utils.OpenNumberKeyboard(curActivity, 18, tender.TENDERDESC, false, Utils.String2Double(edTender2.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender2.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
            if (allowTender3 && vwTender3 != null && btnTender3 != null && edTender3 != null) {
                tendersShown = true;
                // Same resolution order as tender 1, with its own fields and branch parameter
                // index.
                String TenderType = curUser.TenderType3;
                if (TenderType == null || TenderType.isEmpty()) {
                    TenderType = curUserGroup.TenderType3;
                }
                if (TenderType == null || TenderType.isEmpty()) {
                    if (mTEMPLATE != null) {
                        TenderType = mTEMPLATE.Tender3Type;
                    } else {
                        TenderType = Utils.Number_Map_String(GENESIS.BR_Param, 12);
                    }
                }
                SysTender sysTender = mDB.getSysTender(session.CO, TenderType);
                if (sysTender != null) {
                    vwTender3.setVisibility(View.VISIBLE);
                    T3_Type = sysTender.TENDERTYPE;
                    btnTender3.setText(sysTender.TENDERDESC);
                    btnTender3.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForTender(sysTender.TENDERTYPE, sysTender.TENDERDESC), null, null);
                    btnTender3.setEnabled(false);
                    boolean canShowForm = getShowTenderForm(sysTender.TENDERTYPE, sysTender.TENDERDESC);
                    if (canShowForm) {
                        btnTender3.setEnabled(true);
                        final SysTender tender = sysTender;
                        btnTender3.setOnClickListener(v -> ShowTenderForm(tender, edTender3));
                    } else {
                        btnTender3.setOnClickListener(v -> {
                            edTender3.requestFocus();
                            total_tender3 = Utils.sg_RoundTo(Utils.String2Double(edTender3.getText().toString()), 2);
                            if (total_tender3 == 0) {
                                total_tender3 = Utils.sg_RoundTo(total_tender3, 2);
                            }
                            edTender3.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_tender3, 2)));
                            Utils.OpenNumberKeyboard(curActivity, 18, sysTender.TENDERDESC, false, Utils.String2Double(edTender3.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender3.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                    }

                    final SysTender tender = sysTender;
                    edTender3.setOnClickListener(v -> {
                        if (btnTender3.isEnabled()) {
                            ShowTenderForm(tender, edTender3);
                        } else {
                            Utils.OpenNumberKeyboard(curActivity, 18, tender.TENDERDESC, false, Utils.String2Double(edTender3.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender3.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
            if (allowTender4 && vwTender4 != null && btnTender4 != null && edTender4 != null) {
                tendersShown = true;
                // Same resolution order as tender 1, with its own fields and branch parameter
                // index.
                String TenderType = curUser.TenderType4;
                if (TenderType == null || TenderType.isEmpty()) {
                    TenderType = curUserGroup.TenderType4;
                }
                if (TenderType == null || TenderType.isEmpty()) {
                    if (mTEMPLATE != null) {
                        TenderType = mTEMPLATE.Tender4Type;
                    } else {
                        TenderType = Utils.Number_Map_String(GENESIS.BR_Param, 13);
                    }
                }
                SysTender sysTender = mDB.getSysTender(session.CO, TenderType);
                if (sysTender != null) {
                    vwTender4.setVisibility(View.VISIBLE);
                    T4_Type = sysTender.TENDERTYPE;
                    btnTender4.setText(sysTender.TENDERDESC);
                    btnTender4.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForTender(sysTender.TENDERTYPE, sysTender.TENDERDESC), null, null);
                    btnTender4.setEnabled(false);
                    boolean canShowForm = getShowTenderForm(sysTender.TENDERTYPE, sysTender.TENDERDESC);
                    if (canShowForm) {
                        btnTender4.setEnabled(true);
                        final SysTender tender = sysTender;
                        btnTender4.setOnClickListener(v -> ShowTenderForm(tender, edTender4));
                    } else {
                        btnTender4.setOnClickListener(v -> {
                            edTender4.requestFocus();
                            total_tender4 = Utils.sg_RoundTo(Utils.String2Double(edTender4.getText().toString()), 2);
                            if (total_tender4 == 0) {
                                total_tender4 = Utils.sg_RoundTo(total_tender4, 2);
                            }
                            edTender4.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_tender4, 2)));
                            Utils.OpenNumberKeyboard(curActivity, 18, sysTender.TENDERDESC, false, Utils.String2Double(edTender4.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender4.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                    }

                    final SysTender tender = sysTender;
                    edTender4.setOnClickListener(v -> {
                        if (btnTender4.isEnabled()) {
                            ShowTenderForm(tender, edTender4);
                        } else {
                            Utils.OpenNumberKeyboard(curActivity, 18, tender.TENDERDESC, false, Utils.String2Double(edTender4.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender4.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }

            // This replaces any earlier editor listener on edCash. The limit is computed when DONE
            // is pressed, so later changes to total_price or the user group are taken into
            // account.
            if (edCash != null) {
                edCash.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edCash.getText().toString());
                        double limit = curUserGroup.LimitCash < 1.0 ? (total_price + 500d) : (total_price + curUserGroup.LimitCash);
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            curActivity.dlg.ErrorDialog("Cash Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edCheques != null) {
                edCheques.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edCheques.getText().toString());
                        // No fallback here, unlike cash. A LimitCheques of 0 allows exactly
                        // total_price. Example: total 120.00 and limit 0 reject 120.01.
                        double limit = total_price + curUserGroup.LimitCheques;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            curActivity.dlg.ErrorDialog("Cheques Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTransfer != null) {
                edTransfer.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTransfer.getText().toString());
                        // The limit is total_price plus the group's transfer allowance, with no
                        // minimum.
                        double limit = total_price + curUserGroup.LimitTransfers;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            curActivity.dlg.ErrorDialog("Transfers Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edVouchers != null) {
                edVouchers.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edVouchers.getText().toString());
                        // The limit is total_price plus the group's voucher allowance, with no
                        // minimum.
                        double limit = total_price + curUserGroup.LimitVouchers;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            curActivity.dlg.ErrorDialog("Vouchers Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTender1 != null) {
                edTender1.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTender1.getText().toString());
                        // The limit uses the group's tender 1 allowance, whichever level supplied
                        // the tender type.
                        double limit = total_price + curUserGroup.LimitTenderType1;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            // The description for the error message is looked up from the type
                            // resolved earlier for the slot.
                            SysTender sysTender = mDB.getSysTender(session.CO, T1_Type);
                            curActivity.dlg.ErrorDialog(sysTender.TENDERDESC + " Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTender2 != null) {
                edTender2.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTender2.getText().toString());
                        double limit = total_price + curUserGroup.LimitTenderType2;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            // The description for the error message is looked up from the type
                            // resolved earlier for the slot.
                            SysTender sysTender = mDB.getSysTender(session.CO, T2_Type);
                            curActivity.dlg.ErrorDialog(sysTender.TENDERDESC + " Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTender3 != null) {
                edTender3.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTender3.getText().toString());
                        double limit = total_price + curUserGroup.LimitTenderType3;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            // The description for the error message is looked up from the type
                            // resolved earlier for the slot.
                            SysTender sysTender = mDB.getSysTender(session.CO, T3_Type);
                            curActivity.dlg.ErrorDialog(sysTender.TENDERDESC + " Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTender4 != null) {
                edTender4.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTender4.getText().toString());
                        double limit = total_price + curUserGroup.LimitTenderType4;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            // The description for the error message is looked up from the type
                            // resolved earlier for the slot.
                            SysTender sysTender = mDB.getSysTender(session.CO, T4_Type);
                            curActivity.dlg.ErrorDialog(sysTender.TENDERDESC + " Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edCard != null) {
                edCard.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Card is the only tender that stores its amount here on DONE. It has no
                        // limit check.
                        total_card = Utils.String2Double(edCard.getText().toString());
                        setTendered();
                        return true;
                    }
                    return false;
                });
            }

            // A second guard: tenders may have been wired while none is allowed, leaving nothing
            // visible. Both this and the earlier check can raise the same dialog.
            if (!tendersShown) {
                curActivity.dlg.ErrorDialog("No Tender Options Found!!", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        Out();
                    }

                    @Override
                    public void onError(Throwable err) {

                    }
                });
            } else {
                // Called with false first. Cash records are then shown only when cash is allowed
                // and the document type is not listed in transReturns.
                ShowCashRecords(false);
                if (!transReturns.contains(curDocument.TXTP.toUpperCase())) {
                    if (allowCash) {
                        ShowCashRecords(true);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Payment screen for a document: up to four tender slots, a card payment through the Wizzit
     * terminal and redemption of YOYO wiCodes.
     */

    /**
     * Binds tender slot tdr to layout row uk_control. tdr 1 to 3 fill those slots and any other
     * value fills slot 4, so two calls with an unexpected tdr overwrite each other in slot 4.
     */
    void loadUnknownControls(int tdr, int uk_control) {
        switch (tdr) {
            case 1:
                vwTender1 = getControlBySeq(uk_control, "VIEW");
                btnTender1 = (Button) getControlBySeq(uk_control, "DESC");
                edTender1 = (EditText) getControlBySeq(uk_control, "COST");
                break;
            case 2:
                vwTender2 = getControlBySeq(uk_control, "VIEW");
                btnTender2 = (Button) getControlBySeq(uk_control, "DESC");
                edTender2 = (EditText) getControlBySeq(uk_control, "COST");
                break;
            case 3:
                vwTender3 = getControlBySeq(uk_control, "VIEW");
                btnTender3 = (Button) getControlBySeq(uk_control, "DESC");
                edTender3 = (EditText) getControlBySeq(uk_control, "COST");
                break;
            default:
                vwTender4 = getControlBySeq(uk_control, "VIEW");
                btnTender4 = (Button) getControlBySeq(uk_control, "DESC");
                edTender4 = (EditText) getControlBySeq(uk_control, "COST");
                break;
        }
    }

    /**
     * Looks up the row, label or amount field of tender row seq. The type is matched
     * case-insensitively, and a null or unknown type returns null. Any seq outside 1 to 9,
     * including 0 or negative values, resolves to row 10.
     */
    View getControlBySeq(int seq, String type) {
        if (type == null)
            return null;

        switch (type.toUpperCase()) {
            case "DESC":
                switch (seq) {
                    case 1:
                        return findViewById(R.id.tender1Desc);
                    case 2:
                        return findViewById(R.id.tender2Desc);
                    case 3:
                        return findViewById(R.id.tender3Desc);
                    case 4:
                        return findViewById(R.id.tender4Desc);
                    case 5:
                        return findViewById(R.id.tender5Desc);
                    case 6:
                        return findViewById(R.id.tender6Desc);
                    case 7:
                        return findViewById(R.id.tender7Desc);
                    case 8:
                        return findViewById(R.id.tender8Desc);
                    case 9:
                        return findViewById(R.id.tender9Desc);
                    default:
                        return findViewById(R.id.tender10Desc);
                }

            case "COST":
                switch (seq) {
                    case 1:
                        return findViewById(R.id.tender1Cost);
                    case 2:
                        return findViewById(R.id.tender2Cost);
                    case 3:
                        return findViewById(R.id.tender3Cost);
                    case 4:
                        return findViewById(R.id.tender4Cost);
                    case 5:
                        return findViewById(R.id.tender5Cost);
                    case 6:
                        return findViewById(R.id.tender6Cost);
                    case 7:
                        return findViewById(R.id.tender7Cost);
                    case 8:
                        return findViewById(R.id.tender8Cost);
                    case 9:
                        return findViewById(R.id.tender9Cost);
                    default:
                        return findViewById(R.id.tender10Cost);
                }

            case "VIEW":
                switch (seq) {
                    case 1:
                        return findViewById(R.id.rowTender1);
                    case 2:
                        return findViewById(R.id.rowTender2);
                    case 3:
                        return findViewById(R.id.rowTender3);
                    case 4:
                        return findViewById(R.id.rowTender4);
                    case 5:
                        return findViewById(R.id.rowTender5);
                    case 6:
                        return findViewById(R.id.rowTender6);
                    case 7:
                        return findViewById(R.id.rowTender7);
                    case 8:
                        return findViewById(R.id.rowTender8);
                    case 9:
                        return findViewById(R.id.rowTender9);
                    default:
                        return findViewById(R.id.rowTender10);
                }
        }

        return null;
    }

    /**
     * Reset first so the terminal counts as inactive when setting 715 is not "Y", or when
     * configure never reports success.
     */
    void configWizzitTerminal() {
        WIZZIT_ACTIVE = false;

        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 715).equalsIgnoreCase("Y")) {
            Map<String, Object> params = new HashMap<>();
            params.put("countryCode", Utils.Number_Map_String(GENESIS.BR_Param, 164));
            params.put("currencyCode", Utils.Number_Map_String(GENESIS.BR_Param, 165));
            params.put("currencyExponent", Utils.Number_Map_String(GENESIS.BR_Param, 166));
            params.put("readerLimit", Utils.Number_Map_String(GENESIS.BR_Param, 167));
            params.put("enforcePINCVM", Utils.Number_Map_String(GENESIS.BR_Param, 169));
            params.put("mockStatusCode", "00");

            // WIZZIT_ACTIVE is set later from this callback, not when configure returns, so it can
            // still read false straight after this call.
            com.wizzitdigital.emv.sdk.indent.Indent.Companion.configure(this, params, response -> {
                try {
                    WIZZIT_ACTIVE = Utils.Map_boolean_Any(response, "success");
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }

                return null;
            });
        }
    }

    /**
     * Runs one card sale for the outstanding balance on the given device. pCode becomes the
     * payment's PAYCODE, and an empty code is saved as "CR".
     */
    void ShowWizzit(SysCardDevice device, String pCode) {
        try {
            // Refresh the tender totals before reading total_balance, so the charge matches what
            // is still owed.
            setTendered();

            // The reference is generated before the sale so the same value is sent to the terminal
            // and stored as CCMerchantRef.
            String ref_id = mDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSRRN", "POS");
            // The terminal takes the amount in cents: a balance of 123.456 becomes
            // Math.round(12345.6) = 12346.
            int amount = (int) Math.round(total_balance * 100);
            Map<String, Object> params = new HashMap<>();
            params.put("amount", amount);
            params.put("acquireTip", Utils.Number_Map_String(GENESIS.BR_Param, 168).equalsIgnoreCase("Y") ? true : false);
            params.put("ref_id", ref_id);
            params.put("transactionType", "00");
            params.put("merchantName", Utils.Number_Map_String(GENESIS.BR_Param, 162));
            params.put("mid", Utils.Number_Map_String(GENESIS.BR_Param, 163));

            params.put("tid", device.DEVICEID);

            // Everything below runs in the SDK response callback, after the card sale has
            // finished.
            com.wizzitdigital.emv.sdk.indent.Indent.Companion.doTransaction(this, params, response -> {
                try {
                    String ttimetxt = GENESIS.dateFormat.format(new Date());
                    int cnt_pays = 0;
                    // cnt_pays ends as the LINENO of the last payment in the returned order, and
                    // the new line is one more. With no payments yet the new line is 1.
                    for (TempPayments oPay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                        cnt_pays = oPay.LINENO;
                    }
                    cnt_pays = cnt_pays + 1;

                    TempPayments payment = new TempPayments();
                    payment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                    payment.CASHUPDATE = GENESIS.dateFormat.format(new Date());
                    payment.CASHUPTIME = GENESIS.timeFormat.format(new Date());

                    payment.CO = curDocument.CO;
                    payment.SOURCEBRANCH = curDocument.BRANCH;
                    payment.BRANCH = curDocument.BRANCH;
                    payment.ACCOUNT = curDocument.Account;
                    payment.DOCNO = curDocument.DocNo;
                    payment.TILLNO = curDocument.TillNo;
                    payment.TXTP = curDocument.TXTP;
                    payment.PAYCODE = pCode;
                    payment.TRANDATE = ttimetxt;
                    payment.LINENO = cnt_pays;
                    // The stored amount is the balance rounded to 2 places, while the terminal was
                    // sent whole cents.
                    payment.AMOUNT = Utils.sg_RoundTo(total_balance, 2);

                    payment.CCMerchantRef = ref_id;
                    payment.CARDNO = Utils.Map_String_Any(response, "sessionData:panId");
                    payment.CCMerchantID = Utils.Map_String_Any(response, "sessionData:mid");
                    payment.CCRRN = Utils.Map_String_Any(response, "sessionData:rrn");

                    payment.CCTerminalID = Utils.Map_String_Any(response, "sessionData:tid");
                    payment.CCAcceptorID = "Wizzit";
                    payment.CARDNAME = Utils.Map_String_Any(response, "sessionData:issuer");

                    String reason = Utils.Map_String_Any(response, "reason");
                    String statusCode = Utils.Map_String_Any(response, "statusCode");
                    boolean isSuccessful = Utils.Map_boolean_Any(response, "isSuccessful");
                    String meta = Utils.Map_String_Any(response, "sessionData:meta");
                    String exception = Utils.Map_String_Any(response, "exception");

                    // Values in the meta JSON replace the sessionData ones only when they are
                    // non-empty. If meta is missing or not valid JSON, the error is logged and the
                    // sessionData values are kept.
                    try {
                        JSONObject obj = new JSONObject(meta);
                        String refid = ObjectJsonUtils.JSON_String(obj, "ref_id");
                        String mid = ObjectJsonUtils.JSON_String(obj, "mid");
                        String tid = ObjectJsonUtils.JSON_String(obj, "tid");
                        String labelapp = ObjectJsonUtils.JSON_String(obj, "merchantName");
                        ObjectJsonUtils.JSON_String(obj, "fi");
                        String aid = ObjectJsonUtils.JSON_String(obj, "aid");

                        if (!refid.isEmpty())
                            payment.CCMerchantRef = refid;

                        if (!mid.isEmpty())
                            payment.CCMerchantID = mid;

                        if (!tid.isEmpty())
                            payment.CCTerminalID = tid;

                        if (!aid.isEmpty())
                            payment.CCEMVAID = aid;

                        if (!labelapp.isEmpty())
                            payment.CCEMVAppLabel = labelapp;
                    } catch (Exception err) {
                        Log.e("GENESIS-SYSTEMS", "Error", err);
                    }

                    // An SDK exception only shows an error. Nothing is saved or printed, and the
                    // screen is not refreshed.
                    if (!exception.isEmpty()) {
                        dlg.ErrorDialog("<h3>Wizzit</h3>" + exception);
                    } else {
                        if (isSuccessful) {
                            if (payment.PAYCODE.isEmpty())
                                payment.PAYCODE = "CR";

                            // Only a successful sale is written to the document's payments.
                            DOCDB.updateDOCPayments(payment);

                            try {
                                // The slip is printed on the UI thread because this callback may
                                // come from the SDK on another thread.
                                runOnUiThread(() -> {
                                    try {
                                        PrintingPayments(curDocument, payment, "", "");
                                    } catch (Exception e5) {
                                        Log.e("GENESIS-SYSTEMS", "Error", e5);
                                    }
                                });
                            } catch (Exception e3) {
                                Log.e("GENESIS-SYSTEMS", "Error", e3);
                            }
                        } else {
                            // A declined sale is not saved, but a slip is still printed with the
                            // status code and reason.
                            StringBuilder message = new StringBuilder();
                            message.append("CODE: ").append(statusCode).append("<br/>");
                            if (!reason.isEmpty())
                                message.append(reason);

                            dlg.ErrorDialog("<h3>Wizzit</h3>" + message);

                            try {
                                PrintingPayments(curDocument, payment, statusCode, reason);
                            } catch (Exception e7) {
                                Log.e("GENESIS-SYSTEMS", "Error", e7);
                            }
                        }

                        //Refresh all values and information
                        setTendered();
                        // Recalculate the balance and tenders after the sale, whether it was
                        // approved or declined.
                        RefreshMethod();
                        Process();
                    }

                    for (Map.Entry<?, ?> entry : response.entrySet()) {
                        System.out.println(entry.getKey() + "/" + entry.getValue().toString());
                    }
                } catch (Exception e2) {
                    dlg.ErrorDialog(UserMessage.friendly(e2));
                }

                return null;
            });

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Asks for a YOYO wiCode. It applies only to POSCSH documents that still have a balance and
     * only when setting 275 is "Y". A non-empty wicode is submitted at once, without waiting for a
     * tap.
     */
    void popUpYoyo(boolean isLast, String wicode) {
        try {
            if (curDocument.TXTP.equalsIgnoreCase("POSCSH") && total_balance > 0 && Utils.Number_Map_String(GENESIS.SYS_Param, 275).equalsIgnoreCase("Y")) {
                // On the last tender, any YOYO voucher ("VC") already redeemed against this
                // document skips the prompt. The redeemed total is kept in total_voucher_yoyo
                // either way.
                if (isLast) {
                    //Check if we Redemeed anything...
                    double yoyo_tot = 0;
                    for (TempPayments oPay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC", new String[]{}, new String[]{"YOYO"})) {
                        yoyo_tot = yoyo_tot + oPay.AMOUNT;
                    }

                    total_voucher_yoyo = yoyo_tot;

                    if (edtYOYO != null)
                        edtYOYO.setText(Utils.formatDecimal(yoyo_tot));

                    if (yoyo_tot > 0)
                        return;
                }

                // The dialog is built once and reused. Its listeners are set again on every call,
                // so each call replaces the previous handlers.
                if (dialogYOYO == null) {
                    dialogYOYO = new GenesisDialog(curActivity, 17);
                    dialogYOYO.setContentView(R.layout.dialog_yoyo_redeem);
                }

                final TextView title = (TextView) dialogYOYO.findViewById(za.co.melsania.genesissystems.R.id.title);
                final TextView message = (TextView) dialogYOYO.findViewById(R.id.message);
                final ImageButton btnClose = (ImageButton) dialogYOYO.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                final Button buttonOkSub = (Button) dialogYOYO.findViewById(R.id.button);
                final Button buttonScan = (Button) dialogYOYO.findViewById(R.id.buttonScan);
                final NoImeEditText edtCode = (NoImeEditText) dialogYOYO.findViewById(R.id.edtCode);
                final TextInputLayout vwCode = (TextInputLayout) dialogYOYO.findViewById(R.id.vwCode);

                btnClose.setOnClickListener(v -> dialogYOYO.dismiss());

                // Closing the dialog in any way stops the external scanner, so it does not keep
                // reading after the prompt is gone.
                dialogYOYO.setOnDismissListener(dialogInterface -> thirdPartyUtil.stopScanning());

                message.setVisibility(View.GONE);

                vwCode.setHint("wiCode");
                edtCode.setText(wicode);

                edtCode.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtCode.getHint()).toString(), false, Utils.String2Int(Objects.requireNonNull(edtCode.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String btnClicked = Utils.Number_Map_String(result, 0);
                                String message = Utils.Number_Map_String(result, 1);
                                String numVal = Utils.Number_Map_String(result, 2);

                                // Result 0 means the keypad was confirmed. The entered value is
                                // submitted straight away; any other result shows the returned
                                // message.
                                if (btnClicked.equalsIgnoreCase("0")) {
                                    edtCode.setText(numVal);
                                    buttonOkSub.performClick();
                                } else {
                                    curActivity.dlg.ErrorDialog(message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, UserMessage.friendly(error), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                buttonScan.setOnClickListener(view -> {
                    try {
                        if (Utils.isCameraAvailable(curActivity)) {
                            // SCAN_TYPE tells the shared camera-scan result which field the code
                            // belongs to.
                            SCAN_TYPE = "YOYO";
                            curActivity.ScanBarcode(new String[]{"QR"});

                        } else {
                            // Any scan already running is stopped before a new one starts, and
                            // again once a result arrives.
                            thirdPartyUtil.stopScanning();
                            thirdPartyUtil.scanCode(barcodeResult -> curActivity.runOnUiThread(() -> {
                                thirdPartyUtil.stopScanning();
                                if (barcodeResult != null) {
                                    if (barcodeResult.code() != null && !barcodeResult.code().isEmpty()) {
                                        edtCode.setText(barcodeResult.code());

                                        Log.d("RESULT", "codeType=" + barcodeResult.codeType() +
                                                " valueType=" + barcodeResult.valueType() +
                                                " code=" + barcodeResult.code());
                                    }
                                }
                                // The display is refreshed even when the scan returned no code.
                                updateDisplays();
                            }));
                        }
                    } catch (Throwable err) {
                        Log.e("GENESIS-SYSTEMS", "Error", err);
                        dlg.ErrorDialog(UserMessage.friendly(err));
                    }
                });

                buttonOkSub.setOnClickListener(view -> {
                    try {
                        String code = Objects.requireNonNull(edtCode.getText()).toString();

                        if (code.isEmpty()) {
                            edtCode.setError(Utils.fromHtml("Sorry, Code Missing!!"));
                            edtCode.requestFocus();

                        } else {
                            // The dialog closes before the code is processed, and the field is
                            // cleared afterwards so a reused dialog starts empty.
                            dialogYOYO.dismiss();

                            // The code is passed as an int, so leading zeros are dropped.
                            pop_wiCode(Utils.String2Int(code));
                            edtCode.setText("");
                        }
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                title.setText(Utils.fromHtml(YOYO_PROGRAM_NAME));

                dialogYOYO.show();
                edtCode.requestFocus();

                if(!wicode.isEmpty())
                    buttonOkSub.performClick();
            }
        } catch (Exception e) {
            Log.e("YOYO", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Payment screen for a till document. pop_wiCode looks up a YOYO wiCode, shows its details, and on
     * Pay redeems it and records the result as a payment line on curDocument.
     */

    /**
     * Looks up wiCode on the io scheduler and shows the result in a reused dialog. Pay then
     * redeems it in a second background call. Requires curActivity, payUtils, curDocument,
     * curPOSTill, myDB and DOCDB to be set, since all of them are dereferenced without checks.
     */
    void pop_wiCode(int wiCode) {
        try {
            curActivity.dlg.StatusView(true, "getting token info...");

            // Exceptions from the lookup are turned into a response object here rather than an
            // error signal. A failed lookup therefore still reaches onNext and is shown in the
            // dialog.
            Observable<JsonObject> tokenObservable = Observable.fromCallable(() -> {
                try {


                    return payUtils.yoyo_TokenInfo(wiCode, String.valueOf(curDocument.CashUpnumber), curPOSTill.CASHIERID, curDocument.TillNo, curDocument.DocNo);
                } catch (Exception e) {
                    return ObjectJsonUtils.JsonResponseJson("1", e.getMessage());

                }
            });

            // The network call runs on io and the dialog work on the main thread. Both
            // subscriptions go into disposables so they can be cleared together.
            tokenObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull JsonObject jSon) {
                    curActivity.dlg.StatusView(false, "");
                    try {

                        // The dialog and its layout are created once and reused for later wiCodes.
                        // The listeners below are set again on every call, so they always act on
                        // the current wiCode.
                        if (dialogYOYO_Token == null) {
                            dialogYOYO_Token = new GenesisDialog(curActivity, Gravity.CENTER);
                            dialogYOYO_Token.setContentView(R.layout.dialog_yoyo_token);
                        }
                        TextView tvTitle = (TextView) dialogYOYO_Token.findViewById(za.co.melsania.genesissystems.R.id.title);
                        TextView tvMessage = (TextView) dialogYOYO_Token.findViewById(R.id.message);
                        ImageButton imBtnClose = (ImageButton) dialogYOYO_Token.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                        Button btnPay = (Button) dialogYOYO_Token.findViewById(R.id.button);
                        Button btnCancel = (Button) dialogYOYO_Token.findViewById(R.id.buttonCancel);

                        // Close and Cancel behave the same: popUpYoyo(false, "") and then dismiss.
                        imBtnClose.setOnClickListener(v -> {
                            popUpYoyo(false, "");
                            dialogYOYO_Token.dismiss();
                        });

                        btnCancel.setOnClickListener(v -> {
                            popUpYoyo(false, "");
                            dialogYOYO_Token.dismiss();
                        });

                        // Pay stays hidden unless the vsp block reports at least one redeemable
                        // type (see the check further down).
                        btnPay.setVisibility(View.GONE);
                        tvMessage.setVisibility(View.VISIBLE);

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("<b>wiCode</b><br/>");
                        stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(wiCode).append("</i></font><br/>");

                        if (jSon == null) {
                            stringBuilder.append("<b>Failed to get token information</b>");
                            btnPay.setVisibility(View.GONE);
                        } else {

                            // hasVoucher, hasCoupon and hasWallet are only assigned and read
                            // inside the vsp branch, so they need no default.
                            boolean hasVoucher, hasCoupon, hasWallet, hasGiftCard = false;
                            String responseCode = ObjectJsonUtils.JSON_String(jSon, "responseCode");
                            String responseDesc = ObjectJsonUtils.JSON_String(jSon, "responseDesc");

                            // "-1" is treated as the no-error code. Any other responseCode is
                            // shown in red with its description.
                            if (!responseCode.equalsIgnoreCase("-1")) {
                                stringBuilder.append("<br/><b>Code</b><br/>");
                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseCode).append("</i></font><br/>");

                                stringBuilder.append("<br/><b>Message</b><br/>");
                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseDesc).append("</i></font><br/>");
                            }

                            // Without a vsp block only the wiCode and any error code are shown,
                            // and Pay stays hidden.
                            JsonObject vspObj = ObjectJsonUtils.JSON_JSONObject(jSon, "vsp");
                            if (vspObj == null) {
                                btnPay.setVisibility(View.GONE);
                            } else {
                                int id = ObjectJsonUtils.JSON_Int(vspObj, "id");
                                String name = ObjectJsonUtils.JSON_String(vspObj, "name");
                                // Each flag is true only for a case-insensitive "true". Any other
                                // value, including an empty one, counts as false.
                                hasVoucher = ObjectJsonUtils.JSON_String(vspObj, "hasVoucher").equalsIgnoreCase("true");
                                hasCoupon = ObjectJsonUtils.JSON_String(vspObj, "hasCoupon").equalsIgnoreCase("true");
                                hasWallet = ObjectJsonUtils.JSON_String(vspObj, "hasWallet").equalsIgnoreCase("true");
                                hasGiftCard = ObjectJsonUtils.JSON_String(vspObj, "hasGiftCard").equalsIgnoreCase("true");


                                if (!name.isEmpty()) {
                                    stringBuilder.append("<br/><b>Name</b><br/>");
                                    stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(name).append("</i></font><br/>");
                                }

                                JsonObject couponsObj = ObjectJsonUtils.JSON_JSONObject(vspObj, "coupons");
                                if (couponsObj != null) {
                                    JsonArray couponObjArray = ObjectJsonUtils.JSON_JSONArray(couponsObj, "coupon");
                                    for (int i = 0; i < couponObjArray.size(); i++) {
                                        JsonObject couponObj = couponObjArray.get(i).getAsJsonObject();
                                        if (couponObj != null) {
                                            String couponName = ObjectJsonUtils.JSON_String(couponObj, "name");
                                            int discount = ObjectJsonUtils.JSON_Int(couponObj, "discount");

                                            if (!couponName.isEmpty()) {
                                                stringBuilder.append("<br/><b>Campaign</b><br/>");
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(couponName).append("</i></font><br/>");
                                            }
                                            if (discount > 0) {
                                                stringBuilder.append("<br/><b>Discount</b><br/>");
                                                // Discounts arrive in cents, e.g. 1250 is shown as
                                                // 12.50. Zero or negative discounts are not shown.
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(Utils.format2Decimal(discount / 100.00)).append("</i></font><br/>");

                                            }

                                            JsonArray couponProducts = ObjectJsonUtils.JSON_JSONArray(couponObj, "product");
                                            StringBuilder SKUs = new StringBuilder();
                                            for (int p = 0; p < couponProducts.size(); p++) {
                                                JsonObject couponProduct = couponProducts.get(p).getAsJsonObject();
                                                if (couponProduct != null) {
                                                    String skuCode = ObjectJsonUtils.JSON_String(couponProduct, "id");
                                                    if (!skuCode.isEmpty()) {
                                                        // The separator goes in only before the second and
                                                        // later SKUs, giving "A, B, C" with no leading
                                                        // comma.
                                                        if (!SKUs.toString().isEmpty()) SKUs.append(", ");
                                                        SKUs.append(skuCode);
                                                    }
                                                }
                                            }

                                            if (!SKUs.toString().isEmpty()) {
                                                stringBuilder.append("<br/><b>Applicable SKUs</b><br/>");
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(SKUs).append("</i></font><br/>");
                                            }

                                        }
                                    }
                                }

                                JsonObject balancesObj = ObjectJsonUtils.JSON_JSONObject(vspObj, "balances");
                                if (balancesObj != null) {
                                    JsonArray balanceObjArray = ObjectJsonUtils.JSON_JSONArray(balancesObj, "balance");

                                    for (int i = 0; i < balanceObjArray.size(); i++) {
                                        JsonObject balanceObj = balanceObjArray.get(i).getAsJsonObject();
                                        if (balanceObj != null) {
                                            String campaignName = ObjectJsonUtils.JSON_String(balanceObj, "name");
                                            String type = ObjectJsonUtils.JSON_String(balanceObj, "type");
                                            int value = ObjectJsonUtils.JSON_Int(balanceObj, "value");

                                            if (!campaignName.isEmpty()) {
                                                stringBuilder.append("<br/><b>Campaign</b><br/>");
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(campaignName).append("</i></font><br/>");
                                            }
                                            if (value > 0) {
                                                // Only CENT-type balances show a value, converted
                                                // from cents the same way as discounts. Other types
                                                // show just the campaign name and SKUs.
                                                if (type.equalsIgnoreCase("CENT")) {
                                                    stringBuilder.append("<br/><b>Value</b><br/>");
                                                    stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(Utils.format2Decimal(value / 100.00)).append("</i></font><br/>");
                                                }
                                            }

                                            JsonArray couponProducts = ObjectJsonUtils.JSON_JSONArray(balanceObj, "product");
                                            StringBuilder SKUs = new StringBuilder();
                                            for (int p = 0; p < couponProducts.size(); p++) {
                                                JsonObject couponProduct = couponProducts.get(p).getAsJsonObject();
                                                if (couponProduct != null) {
                                                    String skuCode = ObjectJsonUtils.JSON_String(couponProduct, "id");
                                                    if (!skuCode.isEmpty()) {
                                                        if (!SKUs.toString().isEmpty())
                                                            SKUs.append(", ");
                                                        SKUs.append(skuCode);
                                                    }
                                                }
                                            }

                                            if (!SKUs.toString().isEmpty()) {
                                                stringBuilder.append("<br/><b>Applicable SKUs</b><br/>");
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(SKUs).append("</i></font><br/>");
                                            }

                                        }
                                    }
                                }

                                // Pay is offered only when at least one of the four flags is true.
                                if (!hasVoucher && !hasCoupon && !hasWallet && !hasGiftCard) {
                                    btnPay.setVisibility(View.GONE);
                                } else {
                                    btnPay.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                        tvMessage.setText(Utils.fromHtml(stringBuilder.toString()));
                        // The handler is attached even when Pay is hidden, so it must not assume
                        // the vsp checks passed.
                        btnPay.setOnClickListener(v -> {
                            try {
                                // The token dialog is closed before redeeming because the same
                                // instance is shown again on the next lookup.
                                dialogYOYO_Token.dismiss();

                                curActivity.dlg.StatusView(true, "Redeeming...");
                                // Result shape: key 0 holds a code and key 1 a message. "0" means
                                // a payment was saved. "1", "EX", "YOYO" or the server's CODE mean
                                // something failed. An empty code is still treated as an error.
                                Observable<SparseArray<String>> Y_Redeem = Observable.fromCallable(() -> {
                                    SparseArray<String> sparse = new SparseArray<>();
                                    try {

                                        final Date _date = new Date();

                                        // YOYO amounts are in cents
                                        int _total_balance = (int) Math.round(Utils.sg_RoundTo(total_balance, 2) * 100);
                                        // Rounding before the cast matters. 0.29 * 100 is
                                        // 28.999999999999996 in double, which a plain int cast
                                        // would make 28, while Math.round gives 29.
                                        int _total_price = (int) Math.round(Utils.sg_RoundTo(total_price, 2) * 100);

                                        // The current trolley lines are sent with the redeem call
                                        // together with both cent totals.
                                        List<TrolleyItem> trolleyItems = myDB.getTrolleyItems("DESC", false);
                                        JsonObject responseObj = payUtils.yoyo_TokenRedeem(wiCode, String.valueOf(curDocument.CashUpnumber), curPOSTill.CASHIERID, curDocument.TillNo, curDocument.DocNo, trolleyItems,  _total_balance, _total_price);

                                        if (responseObj == null) {
                                            sparse.append(0, "1");
                                            sparse.append(1, "Failed to get result from YOYO");
                                        } else {
                                            Log.e("Yoyo-RES", responseObj.toString());

                                            String fn_code = ObjectJsonUtils.JSON_String(responseObj, "CODE");
                                            String fn_message = ObjectJsonUtils.JSON_String(responseObj, "MESSAGE");
                                            StringBuilder data = new StringBuilder();


                                            String responseCode = ObjectJsonUtils.JSON_String(responseObj, "responseCode");
                                            String responseDesc = ObjectJsonUtils.JSON_String(responseObj, "responseDesc");
                                            // The same "-1" rule as the lookup. Any other code is
                                            // collected into data, and that blocks the payment
                                            // from being saved below.
                                            if (!responseCode.equalsIgnoreCase("-1")) {
                                                data.append("<br/><b>Code</b><br/>");
                                                data.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseCode).append("</i></font><br/>");

                                                data.append("<br/><b>Message</b><br/>");
                                                data.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseDesc).append("</i></font><br/>");
                                            }

                                            JsonObject storeTrxDetailsObj = ObjectJsonUtils.JSON_JSONObject(responseObj, "storeTrxDetails");
                                            // With no storeTrxDetails block, both values fall back
                                            // to empty strings that are stored in the payment line
                                            // as they are.
                                            String YOYO_cashierName = (storeTrxDetailsObj != null) ? ObjectJsonUtils.JSON_String(storeTrxDetailsObj, "basketId") : "";
                                            String YOYO_storeNumber = (storeTrxDetailsObj != null) ? ObjectJsonUtils.JSON_String(storeTrxDetailsObj, "retailerId") : "";

                                            JsonObject responseVspObj = ObjectJsonUtils.JSON_JSONObject(responseObj, "vsp");
                                            String YOYOVspName = "";
                                            String YOYOVspRef = "";
                                            int YOYOVspTrxId = 0;
                                            if (responseVspObj != null) {
                                                YOYOVspName = ObjectJsonUtils.JSON_String(responseVspObj, "name");
                                                YOYOVspRef = ObjectJsonUtils.JSON_String(responseVspObj, "vspRef");
                                                YOYOVspTrxId = ObjectJsonUtils.JSON_Int(responseVspObj, "trxId");


                                                String vspResponseCode = ObjectJsonUtils.JSON_String(responseVspObj, "responseCode");
                                                String vspResponseDesc = ObjectJsonUtils.JSON_String(responseVspObj, "responseDesc");
                                                // A VSP code is reported only when present and not
                                                // "-1". An empty code adds nothing.
                                                if (!vspResponseCode.isEmpty()) {
                                                    if (!vspResponseCode.equalsIgnoreCase("-1")) {
                                                        data.append("<br/><b>VSP Code</b><br/>");
                                                        data.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(vspResponseCode).append("</i></font><br/>");

                                                        data.append("<br/><b>VSP Message</b><br/>");
                                                        data.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(vspResponseDesc).append("</i></font><br/>");
                                                    }
                                                }
                                            }

                                            JsonArray discountObjs = ObjectJsonUtils.JSON_JSONArray(responseObj, "discount");
                                            StringBuilder YOYOdiscounts = new StringBuilder();
                                            // Names are joined with ", ", e.g. "A, B". Entries
                                            // that are not JSON objects are not filtered here.
                                            for (int z = 0; z < discountObjs.size(); z++) {
                                                JsonObject discountObj = discountObjs.get(z).getAsJsonObject();
                                                if (discountObj != null) {
                                                    if (!YOYOdiscounts.toString().isEmpty())
                                                        YOYOdiscounts.append(", ");
                                                    YOYOdiscounts.append(ObjectJsonUtils.JSON_String(discountObj, "name"));
                                                }
                                            }

                                            JsonArray giftVouchers = ObjectJsonUtils.JSON_JSONArray(responseObj, "redemptions");
                                            StringBuilder Y_giftVouchers = new StringBuilder();
                                            for (int z = 0; z < giftVouchers.size(); z++) {
                                                JsonObject voucher = giftVouchers.get(z).getAsJsonObject();
                                                if (voucher != null) {
                                                    if (!Y_giftVouchers.toString().isEmpty())
                                                        Y_giftVouchers.append(", ");
                                                    Y_giftVouchers.append(ObjectJsonUtils.JSON_String(voucher, "name"));
                                                }
                                            }

                                            int YOYOWITrxId = ObjectJsonUtils.JSON_Int(responseObj, "wiTrxId");
                                            int YOYOTotalAmountProcessed = ObjectJsonUtils.JSON_Int(responseObj, "totalAmountProcessed");
                                            int YOYOAmountToSettle = ObjectJsonUtils.JSON_Int(responseObj, "amountToSettle");

                                            // Cents become currency units, e.g. 1500 gives 15.00.
                                            // Zero or negative values give 0.00.
                                            double YOYOTotalAmountProcessed_dbl = (YOYOTotalAmountProcessed > 0) ? Utils.sg_RoundTo((YOYOTotalAmountProcessed / 100.00), 2) : 0.00;
                                            double YOYOAmountToSettle_dbl = (YOYOAmountToSettle > 0) ? Utils.sg_RoundTo((YOYOAmountToSettle / 100.00), 2) : 0.00;


                                            // Order of precedence: a server MESSAGE wins first,
                                            // then any YOYO or VSP error text. Only when neither
                                            // is present is a payment written, and then only if
                                            // something was actually processed.
                                            if (!fn_message.isEmpty()) {
                                                sparse.append(0, fn_code);
                                                sparse.append(1, fn_message);
                                            } else if (!data.toString().isEmpty()) {
                                                sparse.append(0, "YOYO");
                                                sparse.append(1, data.toString());
                                            } else {
                                                if (YOYOTotalAmountProcessed_dbl > 0.00) {
                                                    int lineNumber = 0;
                                                    for (TempPayments tmp1 : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                                                        lineNumber = tmp1.LINENO;
                                                    }
                                                    lineNumber = lineNumber + 1;


                                                    TempPayments obj = new TempPayments();
                                                    obj.AMOUNT = YOYOTotalAmountProcessed_dbl;
                                                    obj.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                                    obj.CO = curDocument.CO;
                                                    obj.SOURCEBRANCH = curDocument.BRANCH;
                                                    obj.BRANCH = curDocument.BRANCH;
                                                    obj.ACCOUNT = curDocument.Account;
                                                    obj.DOCNO = curDocument.DocNo;
                                                    obj.TILLNO = curDocument.TillNo;
                                                    obj.TXTP = curDocument.TXTP;
                                                    // The success handler totals YOYO payments by
                                                    // PAYCODE "WL" and CCTerminalID "YOYO". Changing
                                                    // either value drops this line from that total.
                                                    obj.PAYCODE = "WL";
                                                    obj.CCTerminalID = "YOYO";
                                                    obj.CCMerchantRef = String.valueOf(wiCode);
                                                    obj.IDNO = String.valueOf(wiCode);
                                                    obj.CCTxanID = YOYOVspTrxId;
                                                    obj.CCSessionID = String.valueOf(YOYOWITrxId);
                                                    // The cheque fields are reused to hold the YOYO
                                                    // basket, VSP reference and retailer values.
                                                    obj.CHEQNO = YOYO_cashierName;
                                                    obj.CHEQBANK = YOYOVspRef;
                                                    obj.CHEQACCNO = YOYO_storeNumber;
                                                    // VOUCHAMOUNT holds amountToSettle, while AMOUNT
                                                    // holds totalAmountProcessed. The two can differ.
                                                    obj.VOUCHAMOUNT = YOYOAmountToSettle_dbl;
                                                    obj.CCEMVAppLabel = YOYOVspName;
                                                    // Discount names take priority over redemption
                                                    // names. If both are empty, CHEQNAME is left unset.
                                                    if (!YOYOdiscounts.toString().isEmpty()) {
                                                        obj.CHEQNAME = YOYOdiscounts.toString();
                                                    } else if (!Y_giftVouchers.toString().isEmpty()) {
                                                        obj.CHEQNAME = Y_giftVouchers.toString();
                                                    }
                                                    obj.LINENO = lineNumber;
                                                    // The raw redeem response is kept with the payment
                                                    // line.
                                                    obj.Response = responseObj.toString();

                                                    if (DOCDB.updateDOCPayments(obj)) {
                                                        sparse.append(0, "0");
                                                        sparse.append(1, "Done");

                                                        try {
                                                            // Printing must run on the UI thread because this
                                                            // callable runs on io. Print failures are only
                                                            // logged and do not change the "0" result, since the
                                                            // payment is already saved.
                                                            runOnUiThread(() -> {
                                                                try {
                                                                    PrintingPayments(curDocument, obj, "", "");
                                                                } catch (Exception e) {
                                                                    Log.e("GENESIS-SYSTEMS", "Error", e);

                                                                }
                                                            });
                                                        } catch (Exception e1) {
                                                            Log.e("GENESIS-SYSTEMS", "Error", e1);

                                                        }

                                                    } else {
                                                        // "EX" covers both a failed save and an exception,
                                                        // so the user sees the message text to tell them
                                                        // apart.
                                                        sparse.append(0, "EX");
                                                        sparse.append(1, "Failed To Save Payment Transaction");
                                                    }
                                                } else {
                                                    sparse.append(0, "1");
                                                    sparse.append(1, "Nothing Redeemed");
                                                }
                                            }
                                        }


                                    } catch (Exception e) {
                                        // Any exception becomes an "EX" result rather than an
                                        // error signal, so onError is normally not reached for
                                        // redeem failures.
                                        sparse.append(0, "EX");
                                        sparse.append(1, UserMessage.friendly(e));

                                    }

                                    return sparse;
                                });
                                Y_Redeem = Y_Redeem.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                                Y_Redeem.subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> resp) {
                                        curActivity.dlg.StatusView(false, "");
                                        try {


                                            String code = Utils.Number_Map_String(resp, 0);
                                            String msg = Utils.Number_Map_String(resp, 1);

                                            // A result with an empty code (for example a server
                                            // MESSAGE without a CODE) is shown as an error.
                                            if (code.isEmpty()) {
                                                curActivity.dlg.ErrorDialog(msg);
                                            } else if (code.equalsIgnoreCase("0")) {

                                                try {
                                                    // Sums every YOYO wallet payment on the document,
                                                    // not just this one. For example, earlier
                                                    // redemptions of 10.00 and 5.50 put 15.50 in
                                                    // edtYOYO.
                                                    double temp_y_total = 0;

                                                    List<TempPayments> list = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo,  "WL");
                                                    for (TempPayments item : list) {
                                                        if (item.CCTerminalID.equalsIgnoreCase("YOYO")) {
                                                            temp_y_total += item.AMOUNT;
                                                        }
                                                    }

                                                    edtYOYO.setText(Utils.formatDecimal(temp_y_total));
                                                    // The other YOYO dialog is closed only if it is
                                                    // open. It may never have been created.
                                                    if (yoyoDialog != null && yoyoDialog.isShowing()) yoyoDialog.dismiss();

                                                    // These run after edtYOYO holds the new YOYO total.
                                                    setTendered();
                                                    RefreshMethod();
                                                    Process();

                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);

                                                }
                                            } else {
                                                curActivity.dlg.ErrorDialog(msg);
                                            }

                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }

                                    }

                                    @Override
                                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                        });
                        // The title is rendered as HTML. With the default empty program name the
                        // title is blank.
                        tvTitle.setText(Utils.fromHtml(YOYO_PROGRAM_NAME));


                        dialogYOYO_Token.show();

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

                // Reached when yoyo_TokenInfo returns null, because RxJava 3 signals an error for
                // a null from fromCallable. Thrown exceptions were already converted into a
                // response.
                @Override
                public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            // Only catches failures while building the chain. Errors during the lookup arrive
            // asynchronously in onError.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Payment screen for the current document. It works out tender permissions, payment totals,
     * rounding and card devices before tendering starts.
     */

    //------------------------------------------------
    //------------------------------------------------

    /**
     * Shows the wallet payments fetched with the "YOYO" terminal filter, sums them into edtYOYO,
     * and lets the user open, add or close them.
     */
    void ShowVouchersYoyo() {

        try {

            List<TempPayments> cPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "WL", new String[]{}, new String[]{"YOYO"});

            double RM = 0.0;
            for (TempPayments pm : cPayments) {
                RM += pm.AMOUNT;
            }
            // edtYOYO may not exist yet. The dialog is still shown without the total.
            if (edtYOYO != null)
                edtYOYO.setText(Utils.formatDecimal(RM));

            // The dialog is built once and reused. setContentView replaces its views on every
            // call, so every listener below is bound again each time.
            if (yoyoDialog == null) {
                yoyoDialog = new GenesisDialog(curActivity, Gravity.TOP, -1, -1);
            }
            yoyoDialog.setContentView(R.layout.dialog_yoyo_vouchers);

            TextView title = yoyoDialog.findViewById(R.id.title);
            title.setText(YOYO_PROGRAM_NAME);

            ImageButton btnClose = yoyoDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v1 -> yoyoDialog.dismiss());

            Button buttonAdd = yoyoDialog.findViewById(R.id.buttonAdd);
            Button button = yoyoDialog.findViewById(R.id.button);
            button.setOnClickListener(v1 -> yoyoDialog.dismiss());
            SortableVoucherPayYoyoTableView tblVouchers = yoyoDialog.findViewById(R.id.tblVouchers);

            YOYOVoucherPayTableDataAdapter dataAdapter = new YOYOVoucherPayTableDataAdapter(this, cPayments);
            tblVouchers.setDataAdapter(dataAdapter);
            tblVouchers.setSwipeToRefreshEnabled(false);

            dataAdapter.setOnClickListener(new YOYOVoucherPayTableDataAdapter.ClickListener() {
                @Override
                public void onItemClick(View view, int columnIndex, int rowIndex, TempPayments clickedData) {
                    ShowPayment(clickedData);
                }

                @Override
                public void onItemLongClick(View view, int columnIndex, int rowIndex, TempPayments clickedData) {

                }
            });
            buttonAdd.setOnClickListener(v1 -> {
                try {
                    // Errors from adding are shown in a dialog so the click does not end the
                    // voucher dialog flow.
                    popUpYoyo(false, "");
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Every way of closing the dialog passes through here, so tendered totals and the
            // screen are recomputed after vouchers are added or opened.
            yoyoDialog.setOnDismissListener(dialog -> {
                setTendered();
                RefreshMethod();
            });
            yoyoDialog.show();

        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Loads permissions, existing payments, totals, tenders and card devices on an IO thread, then
     * handles the result on the main thread. The SparseArray carries the code under key 0 and the
     * message under key 1. "0" means success, "X" means no document number, and "E-0006" means an
     * exception.
     */
    private void SetupPage() {
        curActivity.dlg.StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {

                // Reset before scanning so an earlier result is not kept. Only POSCSH documents
                // are checked for CASHBACK trolley items.
                HAS_CASHBACK = false;
                if (curDocument.TXTP.equalsIgnoreCase("POSCSH")) {
                    List<TrolleyItem> trKItems = myDB.getTrolleyItems("DESC", false);
                    for (TrolleyItem t : trKItems) {
                        if (t.PinType.equalsIgnoreCase("CASHBACK")) {
                            HAS_CASHBACK = true;
                            break;
                        }

                    }
                }
                curBranch = mDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                allowCash = Utils.String2Boolean(curUser.AllowCash);
                allowTransfer = Utils.String2Boolean(curUser.AllowTransfers);
                allowCheques = Utils.String2Boolean(curUser.AllowCheques);
                allowVouchers = Utils.String2Boolean(curUser.AllowVouchers);
                allowCard = Utils.String2Boolean(curUser.AllowCreditCards);
                allowTender1 = Utils.String2Boolean(curUser.AllowTenderType1);
                allowTender2 = Utils.String2Boolean(curUser.AllowTenderType2);
                allowTender3 = Utils.String2Boolean(curUser.AllowTenderType3);
                allowTender4 = Utils.String2Boolean(curUser.AllowTenderType4);
                // With cashback on the trolley, cash, transfer, cheques and vouchers are all
                // forced off through the chained assignments. Card and tender types 1 to 4 keep
                // the user's own permissions.
                if (HAS_CASHBACK) {
                    allowCash = false;
                    allowTransfer = allowCash;
                    allowCheques = allowCash;
                    allowVouchers = allowCash;
                }
                //-------------------------------------------------
                YOYO_PROGRAM_NAME = Utils.Number_Map_String(GENESIS.SYS_Param, 274);
                // System parameter 274 names the program. An empty value falls back to "Yoyo" for
                // the dialog title.
                if (YOYO_PROGRAM_NAME.isEmpty()) {
                    YOYO_PROGRAM_NAME = "Yoyo";
                }

                String tndtype = "NONE";
                if (curDocument.TXTP.length() > 3) {
                    tndtype = curDocument.TXTP.substring(0, 3);
                }
                // This runs on the IO thread, so status updates must be posted to the UI thread.
                runOnUiThread(() -> dlg.publishStatus("Getting Temp Payments..."));
                //TOTAL PAYMENTS
                List<TempPayments> cPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                // Each payment is added onto the existing total fields, which start at 0.0. VC
                // splits by terminal "VIP" and WL splits by terminal "YOYO". CQ, CR and TR each
                // have one bucket, and any other pay code is ignored.
                for (TempPayments pm : cPayments) {
                    if (pm.PAYCODE.equalsIgnoreCase("VC")) {
                        if (pm.CCTerminalID.equalsIgnoreCase("VIP"))
                            total_vip_voucher = total_vip_voucher + pm.AMOUNT;
                        else
                            total_vouchers = total_vouchers + pm.AMOUNT;
                    }
                    if (pm.PAYCODE.equalsIgnoreCase("WL")) {
                        if (pm.CCTerminalID.equalsIgnoreCase("YOYO"))
                            total_voucher_yoyo = total_voucher_yoyo + pm.AMOUNT;
                        else
                            total_wallets = total_wallets + pm.AMOUNT;
                    }
                    if (pm.PAYCODE.equalsIgnoreCase("CQ")) {
                        total_cheques = total_cheques + pm.AMOUNT;
                    }
                    if (pm.PAYCODE.equalsIgnoreCase("CR")) {
                        total_card = total_card + pm.AMOUNT;
                    }
                    if (pm.PAYCODE.equalsIgnoreCase("TR")) {
                        total_transfer = total_transfer + pm.AMOUNT;
                    }
                }
                //PROCESS ROUNDING
                boolean cRound = true;
                if (cRound) {
                    //CALC DECIMAL VALUE xxx.30
                    if (Utils.isNumber(Utils.Number_Map_String(GENESIS.CO_Param, 63))) {
                        if (Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 63)) > 0) {
                            sCentRound = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 63));
                        }
                    }
                    double tRound = total_price;
                    total_roundDown = 0;
                    total_roundUp = 0;
                    tRound = Utils.sg_RoundTo(tRound, 2);

                    //GET IF IS CASH
                    if (total_cash > 0) {

                        //GET AMOUNT FRACTIONS
                        double dnum = Utils.sg_RoundTo(tRound - (int) Math.round(total_price), 2);
                        String fStr = String.valueOf(dnum);
                        if (fStr.trim().length() < 4)
                            fStr = Utils.AddChar_String(fStr.trim(), '0', 4);

                        double cents = Utils.String2Double(Utils.RightStr(fStr.trim(), 1));
                        double vr = sCentRound - cents;

                        // When the last digit is above sCentRound, for example digit 7 against 5,
                        // vr is -2. That gives a round-down of 2 and a round-up of 3.
                        if (vr < 0) {
                            //ROUND UP
                            total_roundDown = -1.0 * vr;
                            total_roundUp = sCentRound - total_roundDown;
                        }
                        // A last digit of 0 makes vr equal sCentRound, so both roundings stay 0
                        // and the amount is already on a step.
                        if (vr > 0 && vr != sCentRound) {
                            total_roundUp = vr;
                            total_roundDown = sCentRound - vr;
                        }

                        // Converts the cent counts into currency units.
                        total_roundDown = total_roundDown / 100;
                        total_roundUp = total_roundUp / 100;
                    }
                }
                // The balance starts at the full document total including tax. Tendered amounts
                // are not subtracted here.
                total_price = curDocument.TotalIncl;
                //------------------------------------------------------
                total_tendered = total_cash + total_vouchers + total_wallets + total_voucher_yoyo + total_vip_voucher + total_card + total_transfer + total_cheques + total_tender1 + total_tender2 + total_tender3 + total_tender4;

                if (cRound) {
                    total_balance = total_price;
                } else {
                    total_balance = curDocument.TotalIncl;
                }
                //------------------------------------------------------
                runOnUiThread(() -> dlg.publishStatus("Getting Tender Options..."));
                //GET-TENDERS
                sysTenders = mDB.getSysTenders(session.CO);
                Log.i("TENDER_CASH", allowCash ? "Y" : "N");
                Log.i("TENDER_TRANSFER", allowTransfer ? "Y" : "N");
                Log.i("TENDER_CHEQUES", allowCheques ? "Y" : "N");
                Log.i("TENDER_VOUCHER", allowVouchers ? "Y" : "N");
                Log.i("TENDER_CARDS", allowCard ? "Y" : "N");
                Log.i("TENDER_TENDER1", allowTender1 ? "Y" : "N");
                Log.i("TENDER_TENDER2", allowTender2 ? "Y" : "N");
                Log.i("TENDER_TENDER3", allowTender3 ? "Y" : "N");
                Log.i("TENDER_TENDER4", allowTender4 ? "Y" : "N");
                SysTender T;
                // Each default tender is seeded only if the user may use it and no matching
                // SysTender for this company and type is already listed. It joins the in-memory
                // list, with an app trigger, only when updateSysTender reports success. DisplaySeq
                // 110 to 114 keeps these in a fixed order.
                if (allowCash && !sysTenders.contains(new SysTender(session.CO, "CA"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "CA";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "CASH";
                    T.GLACNO = "4550";
                    T.CodeType = "N";
                    T.DisplaySeq = 110;
                    T.TenderForm = "";
                    if (mDB.updateSysTender(T)) {
                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }
                if (allowTransfer && !sysTenders.contains(new SysTender(session.CO, "TR"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "TR";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "TRANSFER";
                    T.GLACNO = "";
                    T.CodeType = "N";
                    T.DisplaySeq = 111;
                    T.TenderForm = "";
                    if (mDB.updateSysTender(T)) {
                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }
                if (allowCard && !sysTenders.contains(new SysTender(session.CO, "CR"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "CR";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "CREDIT CARD";
                    T.GLACNO = "";
                    T.CodeType = "N";
                    T.DisplaySeq = 112;
                    T.TenderForm = "CR";
                    if (mDB.updateSysTender(T)) {
                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }
                if (allowCheques && !sysTenders.contains(new SysTender(session.CO, "CQ"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "CQ";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "CHEQUES";
                    T.GLACNO = "";
                    T.CodeType = "N";
                    T.DisplaySeq = 113;
                    T.TenderForm = "";
                    if (mDB.updateSysTender(T)) {
                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }
                if (allowVouchers && !sysTenders.contains(new SysTender(session.CO, "VC"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "VC";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "VOUCHER";
                    T.GLACNO = "";
                    T.CodeType = "N";
                    T.DisplaySeq = 114;
                    T.TenderForm = "";
                    if (mDB.updateSysTender(T)) {

                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }

                Shop2ShopDevices = mDB.getSysCardDevice_ByIssuer(session.CO, session.BRANCH, GENESIS.DEVICE_ID, new String[]{"SHOP2SHOP"});
                //------------------------------------------------
                AddPayDevices = mDB.getSysCardDevice_ByIssuer(session.CO, session.BRANCH, GENESIS.DEVICE_ID, new String[]{"ADDPAY"});
                //------------------------------------------------
                //------------------------------------------------
                String[] issurs;
                // The profile group picks which card issuers are loaded. "TJ" is always included,
                // and any group not listed gets every issuer.
                switch (GENESIS.CurrentProfile.PROFILE_GROUP) {
                    case "THRIVE":
                        issurs = new String[]{"TJ", "WIZZIT"};
                        break;
                    case "NEDBANK":
                        issurs = new String[]{"TJ", "NEDBANK"};
                        break;
                    case "FNB":
                        issurs = new String[]{"TJ", "FNB"};
                        break;
                    case "S2S":
                        issurs = new String[]{"TJ"};
                        break;
                    case "CAPITEC":
                        issurs = new String[]{"TJ", "CAPITEC"};
                        break;
                    default:
                        issurs = new String[]{"TJ", "WIZZIT", "NEDBANK", "FNB", "CAPITEC"};
                        break;
                }
                CardDevices = mDB.getSysCardDevice_ByIssuer(session.CO, session.BRANCH, GENESIS.DEVICE_ID, issurs);
                //------------------------------------------------

                if (curDocument.DocNo.isEmpty()) {
                    response.put(0, "X");
                    response.put(1, "Document Does Not have Valid Number!");
                    return response;
                }
                response.put(0, "0");
                response.put(1, "Done");
                return response;
            } catch (Exception ex) {
                // Exceptions become an "E-0006" response instead of an Rx error, so load failures
                // arrive in onNext, not onError.
                Log.e("POS-SYSTEM", "Error", ex);
                response.put(0, "E-0006");
                response.put(1, UserMessage.friendly(ex));
                return response;
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept in the composite so the subscription can be disposed with the activity.
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                curActivity.dlg.StatusView(false, "");
                try {

                    // Checked before the result code. If loading throws before total_price is set
                    // from TotalIncl, total_price stays 0, so the user gets this message and
                    // leaves rather than seeing the load error.
                    if (total_price == 0) {
                        curActivity.dlg.ErrorDialog("No Amount Due Passed!!", new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                Out();
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
                        return;
                    }
                    String rCode = Utils.Number_Map_String(result, 0), rMsg = Utils.Number_Map_String(result, 1);

                    // An empty code leaves the screen open with only the message shown.
                    if (rCode.isEmpty()) {
                        curActivity.dlg.ErrorDialog(rMsg);
                        return;
                    }
                    boolean validResp = rCode.equalsIgnoreCase("0");
                    // Only code "0" continues: the Yoyo popup first, then the tenders, then a
                    // refresh.
                    if (validResp) {
                        popUpYoyo(true, "");
                        loadTenders();
                        RefreshMethod();
                    } else {
                        // Any other code closes the screen once the error dialog is dismissed. An
                        // empty message is replaced with a generic card-machine text.
                        curActivity.dlg.ErrorDialog(rMsg.isEmpty()
                                ? "Whoops, the payment did not go through and the terminal did not say why. Please check the card machine, then try again."
                                : UserMessage.friendly(rMsg), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                Out();
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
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
    }

    /**
     * Payment screen for the current document. Voucher tenders are looked up off the main thread and
     * recorded as "VC" payment lines against curDocument.
     */

	/**
	 * Vouchers need the network, so the check comes before any lookup or status view is shown.
	 */
	private void ValidateVoucher(final String voucherNO) {
		if (!Utils.isNetworkConnected(this)) {
			dlg.ErrorDialog("You need a network connection to use <b>VOUCHERS</b>.");
            return;
        }
		
		curActivity.dlg.StatusView(true, "Validating Voucher...");

		// Look up the voucher locally first, then fall back to the server
		Observable<POSVoucher> voucherExecutor = Observable.fromCallable(() -> {
			    POSVoucher curVoucher = null;

                try {
                    // The local database is tried first. The server is asked only when the voucher
                    // is not found locally. Any exception is logged and leaves the result null.
                    curVoucher = DOCDB.getPOSVoucher(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, voucherNO);

                    if(curVoucher == null){
                        curVoucher = serverPOSConnection.GetPOSVoucher(voucherNO);
                    }
                }catch (Exception e){
                    Log.e("GENESIS-SYSTEMS","Error",e);
                }

                return curVoucher;
        });

		voucherExecutor.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<POSVoucher>() {
						@Override
						public void onSubscribe(Disposable d) {
							// Kept in the activity's CompositeDisposable so the subscription can
							// be disposed together with the others.
							disposables.add(d);
						}
						@Override
						public void onNext(POSVoucher curVoucher) {
							curActivity.dlg.StatusView(false, "");

							try {
								if (curVoucher != null) {
									// Pension vouchers need the pension card number before they can be added
									if (curVoucher.VOUCHERTYPE.equalsIgnoreCase("P")) {
										final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
										dialog.setContentView(R.layout.dialog_input);

										final TextView title = (TextView) dialog.findViewById(R.id.title);
										final TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
										final EditText edtQTY_IN = (EditText) dialog.findViewById(R.id.txtInput);
										final Button btnAccept = (Button) dialog.findViewById(R.id.button);
										final ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);

										title.setText("Search:");
										btnClose.setOnClickListener(v -> dialog.dismiss());

										txtMessage.setText("Enter Pension Card No");

										btnAccept.setOnClickListener(v -> {
											try {
												// This local voucherNO holds the entered pension
												// card number, not the voucher number from the outer
												// parameter.
												String voucherNO = edtQTY_IN.getText().toString();

												if (voucherNO.isEmpty()) {
													edtQTY_IN.setError("Please enter Pension Card No!!");
													edtQTY_IN.requestFocus();
												} else {
													curActivity.dlg.StatusView(true, "Getting Voucher...");
													AddVoucher(curVoucher, voucherNO);
													dialog.dismiss();
												}
											} catch (Exception ex) {
												curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
											}
										});

										// The keyboard Done action repeats the Accept button
										// logic. An empty entry keeps the dialog open in both
										// paths.
										edtQTY_IN.setOnEditorActionListener((v, actionId, event) -> {
											if (actionId == EditorInfo.IME_ACTION_DONE) {
												try {
													String voucherNO = edtQTY_IN.getText().toString();

													if (voucherNO.isEmpty()) {
														edtQTY_IN.setError("Please enter Pension Card No!!");
														edtQTY_IN.requestFocus();
													} else {
														curActivity.dlg.StatusView(true, "Getting Voucher...");
														AddVoucher(curVoucher, voucherNO);
														dialog.dismiss();
													}
												} catch (Exception ex) {
													curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
												}

												return true;
											}

											return false;
										});

										dialog.show();
									} else {
										curActivity.dlg.StatusView(true, "Getting Voucher...");
										AddVoucher(curVoucher, "");
									}
								} else
									curActivity.dlg.ErrorDialog("Voucher[<b>" + voucherNO + "</b>] Not Found!!");
							} catch (Exception e) {curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
						}
				        @Override
				        public void onError(Throwable e) {curActivity.dlg.ErrorDialog("Voucher[<b>" + voucherNO + "</b>] Not Found!!");}
				        @Override
				        public void onComplete() {}});
	}
	
	/**
	 * Records the voucher as a payment on curDocument once its status, pension card, expiry and
	 * minimum-buy checks pass.
	 */
	private void AddVoucher(final POSVoucher curVoucher, final String pensionCardNO) {
		curActivity.dlg.StatusView(true, "Adding Voucher...");

		// Result: index 0 holds the result code ("0" on success), index 1 the message
		Observable<SparseArray<String>> voucherExecutor = Observable.fromCallable(() -> {
            SparseArray<String> ObjResult = new SparseArray<>();

            try {
                int LineNO = 0;

                for (TempPayments item : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                    LineNO = item.LINENO;
                }

                LineNO = LineNO + 1;

                final TempPayments curVoucherPayment = DOCDB.getVoucherPayment(curDocument.CO, curDocument.TXTP, curDocument.DocNo, curVoucher.VOUCHERNO, "VC");

                // A voucher already stored as a "VC" payment with RecID of 1 or more is rejected
                // as a duplicate.
                if (curVoucherPayment == null || curVoucherPayment.RecID < 1) {
                    if (curVoucher.VOUCHERNO == null || curVoucher.VOUCHERNO.isEmpty() == true) {
                        ObjResult.put(0, "E-0004");
                        ObjResult.put(1, "VOUCHER ENTERED WAS NOT FOUND ON DATABASE");
                    } else {
                        if (curVoucher.STATUS.equalsIgnoreCase("U")) {
                            if (curVoucher.PENSIONNO.equalsIgnoreCase(pensionCardNO)) {
                                if (!curVoucher.VOUCHEREXPDATE.isEmpty()) {
                                    // The expiry string is parsed as yyyy/MM/dd. An empty expiry
                                    // date skips the check.
                                    Date EXdate = Utils.String2Date("yyyy/MM/dd", curVoucher.VOUCHEREXPDATE);
                                    Date curDate = new Date();

                                    int Days = Utils.daysBetween_sign(curDate, EXdate);

                                    // Any non-negative day count from daysBetween_sign(now,
                                    // expiry) is reported as expired.
                                    if (Days >= 0) {
                                        ObjResult.put(0, "E-0004");
                                        ObjResult.put(1, "Voucher has <b>EXPIRED</b> on: <b>" + curVoucher.VOUCHEREXPDATE + "</b>");
                                        return ObjResult;
                                    }
                                }

                                // A POSVVO voucher based on "MINBUY" needs total_balance of at
                                // least BASEVOUCHERAMNT. A balance of 80.00 against 100.00 is
                                // rejected. total_balance is read here on the io thread.
                                if (curVoucher.DOCTXTP.equalsIgnoreCase("POSVVO") && curVoucher.BASEVOUCHERNO.equalsIgnoreCase("MINBUY") && total_balance < curVoucher.BASEVOUCHERAMNT) {
                                    ObjResult.put(0, "E-0004");
                                    ObjResult.put(1, "Checkout for minimum buy value of <b>" + Utils.format2Decimal(curVoucher.BASEVOUCHERAMNT) + "</b> only!");
                                    return ObjResult;
                                }

                                TempPayments curPayment = Utils.GetPayment(curVoucher);

                                curPayment.CO = curDocument.CO;
                                curPayment.BRANCH = curDocument.BRANCH;
                                curPayment.DOCNO = curDocument.DocNo;
                                curPayment.TILLNO = curPOSTill.TILLNO;
                                curPayment.TXTP = curDocument.TXTP;
                                curPayment.PAYCODE = "VC";
                                curPayment.LINENO = LineNO;
                                // The payment is written only after every check has passed. Each
                                // rejection above returns or falls through without writing.
                                DOCDB.updateDOCPayments(curPayment);

                                ObjResult.put(0, "0");
                                ObjResult.put(1, "Done!!");
                            } else {
                                ObjResult.put(0, "E-0004");
                                ObjResult.put(1, "Pension Card Could not be Validated");
                            }
                        } else if (curVoucher.STATUS.equalsIgnoreCase("P")) {
                            ObjResult.put(0, "E-0004");
                            ObjResult.put(1, "VOUCHER ENTERED IS PAID, Please Check with Supervisor!!");
                        } else if (curVoucher.STATUS.equalsIgnoreCase("H")) {
                            ObjResult.put(0, "E-0004");
                            ObjResult.put(1, "VOUCHER ENTERED IS ON-HOLD, Please Check with Supervisor!!");
                        } else if (curVoucher.STATUS.equalsIgnoreCase("R")) {
                            ObjResult.put(0, "E-0004");
                            ObjResult.put(1, "Voucher has been Reversed, Please Check With Supervisor!!");
                        } else {
                            ObjResult.put(0, "E-0004");
                            ObjResult.put(1, "EVEN ME I DON'T KNOW ABOUT VOUCHER!!");
                        }
                    }
                } else {
                    ObjResult.put(0, "E-0004");
                    ObjResult.put(1, "Voucher Already Added'");
                }
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                ObjResult.put(0, "E-0006");
                ObjResult.put(1, UserMessage.friendly(e));
            }

            return ObjResult;
        });

		voucherExecutor.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
						@Override
						public void onSubscribe(Disposable d) {
							disposables.add(d);
						}
						@Override
						public void onNext(SparseArray<String> ObjResult) {
							curActivity.dlg.StatusView(false, "");

							try {
								String ResultCode = Utils.Number_Map_String(ObjResult, 0), Message = Utils.Number_Map_String(ObjResult, 1);

								// An empty code means no result was put. The message, possibly
								// empty too, is shown as an error.
								if(ResultCode.isEmpty()){
									curActivity.dlg.ErrorDialog(Message);
									return;
								}

								if(ResultCode.equalsIgnoreCase("0")) {
									edtVoucher_DG.setText("");
									RefreshVoucherTable();
                                    setTendered();
									RefreshMethod();

									// Closes the payment dialog only when nothing remains
									// outstanding, including overpayment.
									if(total_balance <= 0){
										if(actDialog != null)
											actDialog.dismiss();
									}
								}else{
									curActivity.dlg.ErrorDialog(Message);
								}
							} catch (Exception e) {curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
						}
				        @Override
				        public void onError(Throwable e) {curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
				        @Override
				        public void onComplete() {}});
	}

    private void CheckCard(final double dueAmount,final SysCardDevice sysCardDevice,final String sCurTender,final EditText editBox) {
        if((sysCardDevice.ISSUER.equalsIgnoreCase("WIZZIT"))&&(WIZZIT_ACTIVE)) {
            // CHECK CARD
            ShowWizzit(sysCardDevice,sCurTender);
            return;
        }

        curActivity.dlg.StatusView(true,"Please Wait...");

        Observable.fromCallable(() -> {
            SparseArray<String> responseArray = new SparseArray<>();
            JSONObject jObjPost;
            JSONObject jObjResponse = null;
            String curDate = GENESIS.dateFormat.format(new Date());
            String sRequestId = "";
            String sPOSID = "";
            String sSTOREID = "";
            String sDescription = "";
            int nTimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.BR_Param, 124));
            if (nTimeOut == 0) {
                nTimeOut = 70;
            }

            SysTender curTender = mDB.getSysTender(session.CO,sCurTender);
            // AMOUNT IN CENTS
            int nAmount = (int) Math.round((dueAmount) * 100d);

            switch (sysCardDevice.ISSUER) {
                case "TJ": {

                    // CHECK SETTINGS
                    String sHostAddress = sysCardDevice.HOSTADDRESS;
                    if (sHostAddress.isEmpty()) {
                        sHostAddress = Utils.Number_Map_String(GENESIS.BR_Param, 144);
                    }

                    sSTOREID = Utils.Number_Map_String(GENESIS.BR_Param, 145); // TJ STORE ID
                    sPOSID = sysCardDevice.DEVICEID;

                    if (sHostAddress.isEmpty()) {
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "Failed To Find Host Address For The Card Device!!");
                        responseArray.put(2, "");
                        responseArray.put(3, "");
                        responseArray.put(4, "");


                        return responseArray;
                    }

                    if (!Utils.isNetworkConnected(curActivity)) {
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "NO NETWORK CONNECTION FOUND!!");
                        responseArray.put(2, "");
                        responseArray.put(3, "");
                        responseArray.put(4, "");
                        return responseArray;
                    }

                    int nLineNo = 0;
                    for (TempPayments iPayment : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                        nLineNo = iPayment.LINENO;
                    }

                    nLineNo = nLineNo + 1;
                    TempPayments CurPayment = new TempPayments();
                    CurPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                    CurPayment.CASHUPDATE = GENESIS.dateFormat.format(new Date());
                    CurPayment.CASHUPTIME = GENESIS.timeFormat.format(new Date());
                    CurPayment.CO = curDocument.CO;
                    CurPayment.SOURCEBRANCH = curDocument.BRANCH;
                    CurPayment.BRANCH = curDocument.BRANCH;
                    CurPayment.ACCOUNT = curDocument.Account;
                    CurPayment.DOCNO = curDocument.DocNo;
                    CurPayment.TILLNO = curDocument.TillNo;
                    CurPayment.TXTP = curDocument.TXTP;
                    CurPayment.PAYCODE = sCurTender;
                    CurPayment.TRANDATE = curDate;
                    CurPayment.LINENO = nLineNo;
                    ////////////////////////////////////////////////////////////////
                    // CAPTURE CARD DETAILS
                    final String sURL = sHostAddress + "/card";
                    String sTxType = "10";
                    if (curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                        sTxType = "20";
                    }
                    // NEW REQUEST ID
                    sRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                    sRequestId = Utils.FullSizeString(sRequestId, "0", 10);

                    if (sRequestId.equalsIgnoreCase("0") || sRequestId.isEmpty()) {
                        // ERROR
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "No Transaction ID Numbers Defined [POSRRN]");
                        responseArray.put(2, "");
                        responseArray.put(3, "");
                        responseArray.put(4, "");


                        return responseArray;
                    }

                    byte[] trnNoBytes = sRequestId.getBytes();
                    UUID trnUUID = UUID.nameUUIDFromBytes(trnNoBytes);

                    jObjPost = new JSONObject();
                    jObjPost.put("tran", sTxType);
                    jObjPost.put("store", sSTOREID);
                    jObjPost.put("chain", "");
                    jObjPost.put("pos", sPOSID);
                    jObjPost.put("reference", trnUUID);
                    jObjPost.put("amount", nAmount);
                    OkHttpClient client = Utils.getUnsafeOkHttpClient(nTimeOut);
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(JSON, jObjPost.toString());
                    Request request = new Request.Builder().url(sURL).post(body).build();
                    String strResponseBody = "";
                    try {
                        if (curTender != null) {
                            if (((curTender.TENDERDESC != null)) && (!curTender.TENDERDESC.isEmpty())) {
                                dlg.publishStatus("<h3>Please Insert/Swipe " + curTender.TENDERDESC + "...</h3>", nTimeOut);
                            } else {
                                dlg.publishStatus("<h3>Please Insert/Swipe Card...</h3>", nTimeOut);
                            }

                        } else {
                            dlg.publishStatus("<h3>Please Insert/Swipe Card...</h3>", nTimeOut);
                        }

                        Response response = client.newCall(request).execute();
                        dlg.publishStatus("Getting Transaction Details...");
                        strResponseBody = Objects.requireNonNull(response.body()).string();
                        mDB.createAPILogs("TJ", "TJ CARD", sURL, jObjPost.toString(), strResponseBody);

                        if (!strResponseBody.isEmpty()) {
                            try {
                                jObjResponse = new JSONObject(strResponseBody);
                            } catch (Throwable e) {
                                try {
                                    jObjResponse = new JSONObject("{\"CODE\": \"13.3\"," +
                                            "\"MESSAGE\": \"JSON ERROR: <br>" + e.getMessage() + "\"}");
                                } catch (Throwable e1) {
                                    // the response stays empty
                                }
                            }
                        } else {
                            try {
                                jObjResponse = new JSONObject("{\"CODE\": " +
                                        "\"13.4\",\"MESSAGE\": \"Empty HTTP Response\"}");
                            } catch (Throwable e) {
                                // the response stays empty
                            }
                        }

                    } catch (IOException e) {
                        jObjResponse = new JSONObject("{\"CODE\": " +
                                "\"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + e.getMessage() + "\"}");
                    }

                    String sCode = ObjectJsonUtils.JSON_String(jObjResponse, "CODE");
                    String sMessage = ObjectJsonUtils.JSON_String(jObjResponse, "MESSAGE");

                    if ((sCode.equalsIgnoreCase("0")) || (sCode.isEmpty())) {
                        JSONObject jsonResult = ObjectJsonUtils.JSON_JSONObject(jObjResponse, "Result");

                        if (jsonResult != null) {
                            sCode = ObjectJsonUtils.JSON_String(jsonResult, "Code");
                            sDescription = ObjectJsonUtils.JSON_String(jsonResult, "Description");

                            responseArray.put(0, sCode);
                            responseArray.put(1, sDescription);
                            responseArray.put(2, "");
                            responseArray.put(3, "");
                        } else {
                            sCode = ObjectJsonUtils.JSON_String(jObjResponse, "response_code");
                            sDescription = ObjectJsonUtils.JSON_String(jObjResponse, "response_text");

                            String reference = ObjectJsonUtils.JSON_String(jObjResponse, "reference");
                            String sRRN = ObjectJsonUtils.JSON_String(jObjResponse, "rrn");
                            String sCardNo = ObjectJsonUtils.JSON_String(jObjResponse, "card");
                            String Acc_Type = ObjectJsonUtils.JSON_String(jObjResponse, "acc_type");
                            String CardName = ObjectJsonUtils.JSON_String(jObjResponse, "card_name");
                            String POSEntryMode = ObjectJsonUtils.JSON_String(jObjResponse, "card_entry");
                            String PinStatement = ObjectJsonUtils.JSON_String(jObjResponse, "pin_statement");
                            String Cryptogram = ObjectJsonUtils.JSON_String(jObjResponse, "cryptogram_type");

                            String CCEMVAppLabel = ObjectJsonUtils.JSON_String(jObjResponse, "apl");
                            String CCEMVTSI = ObjectJsonUtils.JSON_String(jObjResponse, "tsi");
                            String CCEMVTVR = ObjectJsonUtils.JSON_String(jObjResponse, "tvr");
                            String CCEMVAID = ObjectJsonUtils.JSON_String(jObjResponse, "aid");
                            String Signature = ObjectJsonUtils.JSON_String(jObjResponse, "sign");

                            double dbAmount = Utils.sg_RoundTo(Utils.String2Float(ObjectJsonUtils.JSON_String(jObjResponse, "amount")) / 100f, 2);

                            CurPayment.AMOUNT = dbAmount;
                            CurPayment.CCMerchantID = sSTOREID;
                            CurPayment.CCTerminalID = sPOSID;
                            CurPayment.CCEMVAppLabel = CCEMVAppLabel;
                            CurPayment.CCPinStatement = PinStatement;
                            CurPayment.CCMerchantRef = reference;
                            CurPayment.CARDNO = sCardNo;
                            CurPayment.CARDNAME = CardName;
                            CurPayment.CARDTYPE = Acc_Type;
                            CurPayment.CCPOSEntry = POSEntryMode;
                            CurPayment.CCRRN = sRRN;
                            CurPayment.CCEMVTSI = CCEMVTSI;
                            CurPayment.CCEMVTVR = CCEMVTVR;
                            CurPayment.CCEMVAID = CCEMVAID;
                            CurPayment.CCEMVTC = Cryptogram;
                            CurPayment.Signature = Signature;
                            if (jObjResponse != null) {
                                CurPayment.Response = jObjResponse.toString();
                            }
                        }
                    } else {
                        sDescription = sMessage;

                        responseArray.put(0, sCode);
                        responseArray.put(1, sDescription);
                        responseArray.put(2, "");
                        responseArray.put(3, "");
                        responseArray.put(4, "");

                        // reverse
                        try {
                            dlg.publishStatus("VOID Transaction...");
                            // NEW REQUEST ID
                            String sReversalRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                            byte[] rTrnNoBytes = sReversalRequestId.getBytes();
                            UUID rTrnUUID = UUID.nameUUIDFromBytes(rTrnNoBytes);
                            JSONObject rjObjPost = new JSONObject();
                            rjObjPost.put("reference", rTrnUUID);
                            rjObjPost.put("original_reference", trnUUID);
                            OkHttpClient rclient = Utils.getUnsafeOkHttpClient(nTimeOut);
                            RequestBody rbody = RequestBody.create(JSON, rjObjPost.toString());
                            Request rrequest = new Request.Builder().url(sHostAddress + "/reverse").post(rbody).build();
                            String rResponse = Objects.requireNonNull(rclient.newCall(rrequest).execute().body()).string();
                            mDB.createAPILogs("TJ", "TJ VOID", sHostAddress + "/reverse", rjObjPost.toString(), rResponse);
                        } catch (Exception e) {
                            Log.e("POS-TILL", "Error", e);
                        }


                        return responseArray;
                    }

                    ////////////////////////////////////////////////////////////////

                    if (((sCode.equalsIgnoreCase("XXX1")))) {
                        // FAILED
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "Failed To Connect To Card Device!!<br>" + sHostAddress);
                        responseArray.put(2, sCode);
                        responseArray.put(3, sDescription);
                        responseArray.put(4, "");

                        // reverse
                        try {
                            dlg.publishStatus("VOID Transaction...");
                            // NEW REQUEST ID
                            String sReversalRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                            byte[] rTrnNoBytes = sReversalRequestId.getBytes();
                            UUID rTrnUUID = UUID.nameUUIDFromBytes(rTrnNoBytes);
                            JSONObject rjObjPost = new JSONObject();
                            rjObjPost.put("reference", rTrnUUID);
                            rjObjPost.put("original_reference", trnUUID);
                            OkHttpClient rclient = Utils.getUnsafeOkHttpClient(nTimeOut);
                            RequestBody rbody = RequestBody.create(JSON, rjObjPost.toString());
                            Request rrequest = new Request.Builder().url(sHostAddress + "/reverse").post(rbody).build();
                            String rResponse = Objects.requireNonNull(rclient.newCall(rrequest).execute().body()).string();
                            mDB.createAPILogs("TJ", "TJ VOID", sHostAddress + "/reverse", rjObjPost.toString(), rResponse);
                        } catch (Exception e) {
                            Log.e("POS-TILL", "Error", e);
                        }
                    } else {
                        if (!((sCode.equalsIgnoreCase("0"))
                                || (sCode.equalsIgnoreCase("00")))) {
                            String sErr = "";
                            switch (sCode.toUpperCase()) {
                                case "-1":
                                case "1":
                                    sErr = "<b>What Can Be The Problem?</b><br>*There was no reply from the card holders issuer.<br>*Request was not processed within an expected time period.";
                                    break;
                                case "-9":
                                case "9":
                                    sErr = "<b>What Can Be The Problem?</b><br>*The connection between Transaction Junction and the acquirer is down.<br>*The Transaction Junction Gateway is offline for maintenance.";
                                    break;
                                case "-255":
                                case "255":
                                    sErr = "<b>What Can Be The Problem?</b><br>*The ApplicationID has been suspended.<br>*Could not establish a connection to the Transaction Junction Gateway due to no network connection from the client..<br>*The merchant code is calling the Transaction Junction Gateway incorrectly.";
                                    break;
                            }
                            // FAILED
                            responseArray.put(0, "E-0006");
                            responseArray.put(1, "RESPONSE CODE: <b>" + sCode + "</b><br><h3>" + sDescription + "</h3>");
                            responseArray.put(2, "");
                            responseArray.put(3, "");
                            responseArray.put(4, sErr);
                            // reverse
                            try {
                                dlg.publishStatus("VOID Transaction...");
                                // NEW REQUEST ID
                                String sReversalRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                                byte[] rTrnNoBytes = sReversalRequestId.getBytes();
                                UUID rTrnUUID = UUID.nameUUIDFromBytes(rTrnNoBytes);
                                JSONObject rjObjPost = new JSONObject();
                                rjObjPost.put("reference", rTrnUUID);
                                rjObjPost.put("original_reference", trnUUID);
                                OkHttpClient rclient = Utils.getUnsafeOkHttpClient(nTimeOut);
                                RequestBody rbody = RequestBody.create(JSON, rjObjPost.toString());
                                Request rrequest = new Request.Builder().url(sHostAddress + "/reverse").post(rbody).build();
                                String rResponse = Objects.requireNonNull(rclient.newCall(rrequest).execute().body()).string();
                                mDB.createAPILogs("TJ", "TJ VOID", sHostAddress + "/reverse", rjObjPost.toString(), rResponse);
                            } catch (Exception e) {
                                Log.e("POS-TILL", "Error", e);
                            }

                            return responseArray;
                        } else {
                            CurPayment.PAYCODE = sCurTender;
                            if (CurPayment.PAYCODE.isEmpty()) {
                                CurPayment.PAYCODE = "CR";
                            }

                            DOCDB.updateDOCPayments(CurPayment);

                            PostCardAmount(CurPayment.AMOUNT, CurPayment.TRANDATE, "TJ Tx Amount", "" + CurPayment.CCTxanID, CurPayment.CCMerchantRef, "CARD_DEVICE");
                            responseArray.put(0, "0");
                            responseArray.put(1, "Done!!");
                            responseArray.put(2, sCode);
                            responseArray.put(3, sDescription);
                            TempPayments finalCurPayment = CurPayment;


                            // PRINT THE PAYMENT
                            try {
                                runOnUiThread(() -> {
                                    try {
                                        PrintingPayments(curDocument,finalCurPayment,"","");
                                    } catch (Exception e) {
                                        Log.e("POS-TILL", "Error", e);
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("POS-TILL", "Error", e);
                            }
                        }
                    }

                    break;
                }
                case "NEDBANK": {
                    // GET URL FROM BR_PARAM
                    String sURLX = Utils.Number_Map_String(GENESIS.BR_Param, 108);

                    try {
                        if (sURLX.isEmpty()) {
                            responseArray.put(0, "E-0006");
                            responseArray.put(1, "Failed To Find URL For The Card Device!!<br><h3>TIP:</h3>Please check Parameter: <b>108</b> On Branch.");
                            return responseArray;
                        }

                        if (!Utils.isNetworkConnected(curActivity)) {
                            responseArray.put(0, "E-0006");
                            responseArray.put(1, "NO NETWORK CONNECTION FOUND!!");
                            return responseArray;
                        }

                        int nLineNo = 0;
                        for (TempPayments iPayment : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                            nLineNo = iPayment.LINENO;
                        }

                        nLineNo = nLineNo + 1;
                            TempPayments curPayment = new TempPayments();
                            curPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                            curPayment.CASHUPDATE = GENESIS.dateFormat.format(new Date());
                            curPayment.CASHUPTIME = GENESIS.timeFormat.format(new Date());
                            curPayment.CO = curDocument.CO;
                            curPayment.SOURCEBRANCH = curDocument.BRANCH;
                            curPayment.BRANCH = curDocument.BRANCH;
                            curPayment.ACCOUNT = curDocument.Account;
                            curPayment.DOCNO = curDocument.DocNo;
                            curPayment.TILLNO = curDocument.TillNo;
                            curPayment.TXTP = curDocument.TXTP;
                            curPayment.PAYCODE = sCurTender;
                            curPayment.TRANDATE = curDate;
                            curPayment.LINENO = nLineNo;
                            ////////////////////////////////////////////////////////////////
                            // CAPTURE CARD DETAILS
                            dlg.publishStatus("Getting Transaction ID...");
                            sRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                            sRequestId = Utils.FullSizeString(sRequestId, "0", 10);
                            if (sRequestId.equalsIgnoreCase("0") || sRequestId.isEmpty()) {
                                // ERROR
                                responseArray.put(0, "E-0006");
                                responseArray.put(1, "No Transaction ID Numbers Defined [POSRRN]");
                                return responseArray;
                            }

                            jObjPost = new JSONObject();
                            String Command = "Debit";
                            if (curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                                Command = "Credit";
                            }
                            sPOSID = sysCardDevice.SERIALNO;
                            jObjPost.put("Command", Command);
                            jObjPost.put("DeviceSerialNumber", sPOSID);
                            jObjPost.put("MerchantReference", sRequestId);
                            jObjPost.put("Amount", nAmount);

                            OkHttpClient client = Utils.getUnsafeOkHttpClient(nTimeOut);
                            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                            RequestBody body = RequestBody.create(JSON, jObjPost.toString());
                            Request request = new Request.Builder().url(sURLX).post(body).build();

                            String strResponseBody = "";
                            jObjResponse = null;
                        try {
                            if (curTender != null) {
                                if (((curTender.TENDERDESC != null)) && (!curTender.TENDERDESC.isEmpty())) {
                                    dlg.publishStatus("<h3>Please Insert/Swipe " + curTender.TENDERDESC + "...</h3>In " + nTimeOut + " Seconds It Will Timeout.");
                                } else {
                                    dlg.publishStatus("<h3>Please Insert/Swipe Card...</h3>In " + nTimeOut + " Seconds It Will Timeout.");
                                }
                            } else {
                                dlg.publishStatus("<h3>Please Insert/Swipe Card...</h3>In " + nTimeOut + " Seconds It Will Timeout.");
                            }
                            Response response = client.newCall(request).execute();

                            dlg.publishStatus("Getting Transaction Details...");

                            strResponseBody = Objects.requireNonNull(response.body()).string();

                            if (!strResponseBody.isEmpty()) {
                                try {
                                    jObjResponse = new JSONObject(strResponseBody);
                                } catch (Throwable e) {
                                    try {
                                        jObjResponse = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + e.getMessage() + "\"}");
                                    } catch (Throwable e1) {
                                        // the response stays empty
                                    }
                                }
                            } else {
                                try {
                                    jObjResponse = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"Empty HTTP Response\"}");
                                } catch (Throwable e) {
                                    // the response stays empty
                                }
                            }

                        } catch (IOException e) {
                            jObjResponse = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + e.getMessage() + "\"}");
                        }

                        String sCode = ObjectJsonUtils.JSON_String(jObjResponse, "CODE");
                        String sMessage = ObjectJsonUtils.JSON_String(jObjResponse, "MESSAGE");

                        if (!(sCode.equalsIgnoreCase("0")) && !(sCode.isEmpty())) {
                            responseArray.put(0, sCode);
                            responseArray.put(1, sMessage);

                            // reverse
                            try {
                                dlg.publishStatus("VOID Transaction...");
                                jObjPost = new JSONObject();
                                jObjPost.put("Command", "Void");
                                jObjPost.put("DeviceSerialNumber", sPOSID);
                                jObjPost.put("MerchantReference", sRequestId);
                                client = Utils.getUnsafeOkHttpClient(nTimeOut);
                                body = RequestBody.create(JSON, jObjPost.toString());
                                request = new Request.Builder().url(sURLX).post(body).build();
                                String rResponse = Objects.requireNonNull(client.newCall(request).execute().body()).string();
                                mDB.createAPILogs(sysCardDevice.ISSUER, sysCardDevice.ISSUER + " VOID", sURLX, jObjPost.toString(), rResponse);
                            } catch (Exception e) {
                                Log.e("POS-TILL", "Error", e);
                            }

                            return responseArray;
                        }

                        ////////////////////////////////////////////////////////////////
                        JSONObject jsonResult = ObjectJsonUtils.JSON_JSONObject(jObjResponse, "Result");
                        sCode = ObjectJsonUtils.JSON_String(jsonResult, "Code");
                        sDescription = ObjectJsonUtils.JSON_String(jsonResult, "Description");
                        String sAuthorisationCode = ObjectJsonUtils.JSON_String(jObjResponse, "AuthorisationCode");
                        String sTransactionStatusInformation = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionStatusInformation");
                        String sMerchantReference = ObjectJsonUtils.JSON_String(jObjResponse, "MerchantReference");
                        String sDisplayCashAmount = ObjectJsonUtils.JSON_String(jObjResponse, "DisplayCashAmount");
                        String sCardAcceptorID = ObjectJsonUtils.JSON_String(jObjResponse, "CardAcceptorID");
                        String sProduct = ObjectJsonUtils.JSON_String(jObjResponse, "Product");
                        String sTransactionDateTime = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionDateTime");

                        String sDeviceSerialNumber = ObjectJsonUtils.JSON_String(jObjResponse, "DeviceSerialNumber");
                        String sPANSequenceNumber = ObjectJsonUtils.JSON_String(jObjResponse, "PANSequenceNumber");
                        String sCardholderName = ObjectJsonUtils.JSON_String(jObjResponse, "CardholderName");
                        String sCardHolderVerificationMethod = ObjectJsonUtils.JSON_String(jObjResponse, "CardHolderVerificationMethod");
                        String sSignatureRequired = ObjectJsonUtils.JSON_String(jObjResponse, "SignatureRequired");
                        String sTransactionTypeDescription = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionTypeDescription");
                        String sMerchantName = ObjectJsonUtils.JSON_String(jObjResponse, "MerchantName");
                        String sTerminalVerificationResult = ObjectJsonUtils.JSON_String(jObjResponse, "TerminalVerificationResult");
                        String sVersion = ObjectJsonUtils.JSON_String(jObjResponse, "Version");
                        String sTransactionIndex = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionIndex");
                        String sAuthorisationRequestCryptogram = ObjectJsonUtils.JSON_String(jObjResponse, "AuthorisationRequestCryptogram");
                        String sTransactionCertificate = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionCertificate");
                        String sApplicationLabel = ObjectJsonUtils.JSON_String(jObjResponse, "ApplicationLabel");
                        float fAmount = Utils.String2Float(ObjectJsonUtils.JSON_String(jObjResponse, "Amount"));
                        String sApplicationIdentifier = ObjectJsonUtils.JSON_String(jObjResponse, "ApplicationIdentifier");

                        String sMerchantTrace = ObjectJsonUtils.JSON_String(jObjResponse, "MerchantTrace");
                        String sCryptogramInformationData = ObjectJsonUtils.JSON_String(jObjResponse, "CryptogramInformationData");
                        String sDisplayAmount = ObjectJsonUtils.JSON_String(jObjResponse, "DisplayAmount");
                        String sCommand = ObjectJsonUtils.JSON_String(jObjResponse, "Command");
                        String sAcquirerReference = ObjectJsonUtils.JSON_String(jObjResponse, "AcquirerReference");
                        String sPAN = ObjectJsonUtils.JSON_String(jObjResponse, "PAN");

                        curPayment.AMOUNT = Utils.sg_RoundTo(dueAmount, 2);
                        curPayment.CARDNO = sPAN;
                        curPayment.CCEMVTC = sTransactionCertificate;
                        curPayment.CCEMVAID = sApplicationIdentifier;
                        curPayment.CCEMVAppLabel = sApplicationLabel;
                        curPayment.CCEMVTSI = sTransactionStatusInformation;
                        curPayment.CCEMVTVR = sTerminalVerificationResult;
                        curPayment.CCPinStatement = sSignatureRequired;
                        curPayment.CCTerminalID = sPOSID;
                        curPayment.CCAcceptorID = sCardAcceptorID;
                        curPayment.CCAuthID = sAuthorisationCode;
                        curPayment.CCMerchantID = sMerchantReference;
                        curPayment.CCMerchantRef = sMerchantTrace;
                        curPayment.CCPOSEntry = "";
                        curPayment.CCRRN = "";
                        curPayment.CCSessionID = sRequestId;
                        curPayment.CCTxanID = 0;
                        curPayment.CCUUID = sTransactionIndex;
                        curPayment.CARDNO = sPAN;
                        curPayment.CARDBUDGET = 0;
                        curPayment.CARDNAME = sCardholderName;
                        curPayment.CARDCVC = "";
                        curPayment.CARDEXPDATE = "";
                        curPayment.CARDTYPE = "";
                            ////////////////////////////////////////////////////////////////

                            if (((sCode.equalsIgnoreCase("XXX1")))) {
                            // FAILED
                            responseArray.put(0, "E-0006");
                            responseArray.put(1, "Failed To Connect To Card Device!!<br>" + sURLX);
                            responseArray.put(2, sCode);
                            responseArray.put(3, sDescription);
                            responseArray.put(4, "");

                            // reverse
                            try {
                                dlg.publishStatus("VOID Transaction...");
                                jObjPost = new JSONObject();
                                jObjPost.put("Command", "Void");
                                jObjPost.put("DeviceSerialNumber", sPOSID);
                                jObjPost.put("MerchantReference", sRequestId);
                                client = Utils.getUnsafeOkHttpClient(nTimeOut);
                                body = RequestBody.create(JSON, jObjPost.toString());
                                request = new Request.Builder().url(sURLX).post(body).build();
                                String rResponse = Objects.requireNonNull(client.newCall(request).execute().body()).string();
                                mDB.createAPILogs(sysCardDevice.ISSUER, sysCardDevice.ISSUER + " VOID", sURLX, jObjPost.toString(), rResponse);
                            } catch (Exception e) {
                                Log.e("POS-TILL", "Error", e);
                            }
                        } else {
                            if (!((sCode.equalsIgnoreCase("0"))
                                    || (sCode.equalsIgnoreCase("00")))) {
                                        String sErr = "";
                                switch (sCode.toUpperCase()) {
                                            case "-1":
                                            case "1":
                                                sErr = "<b>What Can Be The Problem?</b><br>*There was no reply from the card holders issuer.<br>*Request was not processed within an expected time period.";
                                                break;
                                            case "-9":
                                            case "9":
                                                sErr = "<b>What Can Be The Problem?</b><br>*The connection between Transaction Junction and the acquirer is down.<br>*The Transaction Junction Gateway is offline for maintenance.";
                                                break;
                                            case "-255":
                                            case "255":
                                                sErr = "<b>What Can Be The Problem?</b><br>*The ApplicationID has been suspended.<br>*Could not establish a connection to the Transaction Junction Gateway due to no network connection from the client..<br>*The merchant code is calling the Transaction Junction Gateway incorrectly.";
                                                break;
                                        }
                                // FAILED
                                responseArray.put(0, "E-0006");
                                responseArray.put(1, "RESPONSE CODE: <b>" + sCode + "</b><br><h3>" + sDescription + "</h3>");
                                responseArray.put(2, "");
                                responseArray.put(3, "");
                                responseArray.put(4, sErr);
                                // reverse
                                try {
                                    dlg.publishStatus("VOID Transaction...");
                                    jObjPost = new JSONObject();
                                    jObjPost.put("Command", "Void");
                                    jObjPost.put("DeviceSerialNumber", sPOSID);
                                    jObjPost.put("MerchantReference", sRequestId);
                                    client = Utils.getUnsafeOkHttpClient(nTimeOut);
                                    body = RequestBody.create(JSON, jObjPost.toString());
                                    request = new Request.Builder().url(sURLX).post(body).build();
                                    String rResponse = Objects.requireNonNull(client.newCall(request).execute().body()).string();
                                    mDB.createAPILogs(sysCardDevice.ISSUER, sysCardDevice.ISSUER + " VOID", sURLX, jObjPost.toString(), rResponse);
                                } catch (Exception e) {
                                    Log.e("POS-TILL", "Error", e);
                                }

                                return responseArray;
                            } else {

                                curPayment.PAYCODE = sCurTender;
                                if (curPayment.PAYCODE.isEmpty()) {
                                    curPayment.PAYCODE = "CR";
                                }

                                DOCDB.updateDOCPayments(curPayment);

                                PostCardAmount(curPayment.AMOUNT, curPayment.TRANDATE, "Nedbank Tx Amount", "" + curPayment.CCTxanID, curPayment.CCMerchantRef, "CARD_DEVICE");
                                responseArray.put(0, "0");
                                responseArray.put(1, "Done!!");
                                responseArray.put(2, sCode);
                                responseArray.put(3, sDescription);
                                TempPayments finalCurPayment = curPayment;


                                // PRINT THE PAYMENT
                                try {
                                    runOnUiThread(() -> {
                                        try {
                                            PrintingPayments(curDocument,finalCurPayment,"","");
                                        } catch (Exception e) {
                                            Log.e("POS-TILL", "Error", e);
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e("POS-TILL", "Error", e);
                                }
                            }
                        }
                    } catch(Exception err) {
                        Log.e("POS-TILL", "Error", err);
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "Exception: " + err.getMessage());
                        try {

                            dlg.publishStatus("VOID Transaction...");

                            jObjPost = new JSONObject();
                            jObjPost.put("Command", "Void");
                            jObjPost.put("DeviceSerialNumber", sPOSID);
                            jObjPost.put("MerchantReference", sRequestId);
                            OkHttpClient client = Utils.getUnsafeOkHttpClient(nTimeOut);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jObjPost.toString());
                            Request request = new Request.Builder().url(sURLX).post(body).build();
                            String rResponse = Objects.requireNonNull(client.newCall(request).execute().body()).string();
                            mDB.createAPILogs(sysCardDevice.ISSUER, sysCardDevice.ISSUER + " VOID", sURLX, jObjPost.toString(), rResponse);

                        } catch (Exception e) {
                            Log.e("POS-TILL", "Error", e);
                        }

                    }
                    break;
                }
                default:
                    responseArray.put(0, "E-0006");
                    responseArray.put(1, "NOT SUPPORTED[" + sysCardDevice.ISSUER + "]");
                    break;
                }

            return responseArray;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {disposables.add(d);}

            @Override
            public void onNext(SparseArray<String> values) {
                curActivity.dlg.StatusView(false,"");
                try {
                    String respCode = Utils.Number_Map_String(values, 0);
                    String respDesc = Utils.Number_Map_String(values, 1);
                    String ploneCode = Utils.Number_Map_String(values, 2);
                    String plineDesc = Utils.Number_Map_String(values, 3);
                    String TXT = Utils.Number_Map_String(values, 4);

                    if (!respCode.isEmpty()) {
                        if (respCode.equalsIgnoreCase("0")) {
                            // TOTAL THE PAYMENTS FOR THIS TENDER
                            double dbTXNAmount = 0;

                            for (TempPayments iPayment : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, sCurTender)) {
                                dbTXNAmount = dbTXNAmount + iPayment.AMOUNT;
                            }

                            editBox.setText(Utils.formatDecimal(dbTXNAmount));
                            setTendered();
                            // PROCESS THE CART
                            Process();
                            RefreshMethod();
                            return;
                        } else {
                            StringBuilder respData = new StringBuilder();
                            String sErr = "";
                            if (!respDesc.isEmpty()) {
                                respData.append(respDesc);
                                respData.append("<br>");
                            }

                            switch (ploneCode.toUpperCase()) {
                                case "1":
                                case "-1":
                                    sErr = "<b>What Can Be The Problem?</b><br>*There was no reply from the card holders issuer.<br>*Request was not processed within an expected time period.";
                                    break;
                                case "-9":
                                case "9":
                                    sErr = "<b>What Can Be The Problem?</b><br>*The connection between iVeri and the acquirer is down.<br>*The iVeri Gateway is offline for maintenance.";
                                    break;
                                case "-255":
                                case "255":
                                    sErr = "<b>What Can Be The Problem?</b><br>*The ApplicationID has been suspended.<br>*Could not establish a connection to the iVeri Gateway due to no network connection from the client..<br>*The merchant code is calling the iVeri Gateway incorrectly.";
                                    break;
                            }
                            respData.append(sErr);


                            if (!plineDesc.isEmpty()) {
                                respData.append("<br>");
                                respData.append(plineDesc);
                            }

                            if (!TXT.isEmpty()) {
                                respData.append("<br>");
                                respData.append(TXT);
                            }

                            curActivity.dlg.ErrorDialog(respData.toString());
                            return;
                        }
                    }
                    StringBuilder respData = new StringBuilder();
                    String sErr = "";
                    if (!respDesc.isEmpty()) {
                        respData.append(respDesc);
                        respData.append("<br>");
                    }

                    switch (ploneCode.toUpperCase()) {
                        case "1":
                        case "-1":
                            sErr = "<b>What Can Be The Problem?</b><br>*There was no reply from the card holders issuer.<br>*Request was not processed within an expected time period.";
                            break;
                        case "-9":
                        case "9":
                            sErr = "<b>What Can Be The Problem?</b><br>*The connection between iVeri and the acquirer is down.<br>*The iVeri Gateway is offline for maintenance.";
                            break;
                        case "-255":
                        case "255":
                            sErr = "<b>What Can Be The Problem?</b><br>*The ApplicationID has been suspended.<br>*Could not establish a connection to the iVeri Gateway due to no network connection from the client..<br>*The merchant code is calling the iVeri Gateway incorrectly.";
                            break;
                    }
                    respData.append(sErr);


                    if (!plineDesc.isEmpty()) {
                        respData.append("<br>");
                        respData.append(plineDesc);
                    }

                    if (!TXT.isEmpty()) {
                        respData.append("<br>");
                        respData.append(TXT);
                    }

                    curActivity.dlg.ErrorDialog(respData.toString());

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


    }

    /**
     * Takes a manual payment for one tender against curDocument, saves it, and prints the payment or
     * voucher slip on the io scheduler.
     */

    //region "Classes"

    //endregion


    // region "Allow Payment More Than Transaction"

    //endregion

    // region <<PRIVATE>>VARIABLES

    DOCHeader
            curDocument = null;


    //endregion


    void ProcessTenderManual(SysTender tenderInfo, EditText edtAmount) {
        try {

            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_eft);

            TextView
                    eftTitle = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView
                    eftMsg = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);
            ImageButton
                    eftClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);

            Button
                    buttonOk = dialog.findViewById(za.co.melsania.genesissystems.R.id.button);

            NoImeEditText
                    edtReference = dialog.findViewById(R.id.edtRef);
            NoImeEditText
                    edtAmount_eft = dialog.findViewById(R.id.edtAmount);

            TextInputLayout
                    vwInput = dialog.findViewById(R.id.vwInput);

            TextInputLayout
                    vwRef = dialog.findViewById(R.id.vwRef);

            // Tender type "TR" gets EFT labels, and every other tender uses its own description.
            if (tenderInfo.TENDERTYPE.equalsIgnoreCase("TR")) {
                vwRef.setHint("EFT Reference");
                vwInput.setHint("EFT Amount");

            } else {
                vwRef.setHint(tenderInfo.TENDERDESC + "'s Reference");
                vwInput.setHint(tenderInfo.TENDERDESC + "'s Amount");

            }

            eftClose.setOnClickListener(view -> dialog.dismiss());

            eftMsg.setVisibility(View.GONE);


            //SET AMOUNT: sum of what is already paid with this tender
            total_transfer = 0;

            List<TempPayments>
                    eftPayments = DOCDB.getDOCPayments(curDocument.CO,
                    curDocument.BRANCH,
                    curDocument.TXTP,
                    curDocument.DocNo,
                    tenderInfo.TENDERTYPE);


            for (TempPayments pay : eftPayments) {
                total_transfer += pay.AMOUNT;
            }

            edtAmount_eft.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_transfer, 2)));


            edtReference.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,
                            edtReference,
                            true,
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String
                                            error_code = Utils.Number_Map_String(result, 0);
                                    String
                                            error_msg = Utils.Number_Map_String(result, 1);
                                    String
                                            input_keyboard = Utils.Number_Map_String(result, 2);

                                    // An error code of "0" means the keyboard returned input, and
                                    // that input sits at index 2.
                                    if (error_code.equalsIgnoreCase("0")) {

                                        edtReference.setText(input_keyboard);

                                        buttonOk.performClick();

                                    } else {
                                        PayTerminalActivity.this.dlg.ErrorDialog(error_msg);
                                    }

                                }

                                @Override
                                public void onActionError(Throwable e) {
                                }
                            });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }

            });

            edtAmount_eft.setOnClickListener(view -> {
                try {
                    // The field hint becomes the keypad title and the current amount its starting
                    // value. A missing hint throws, and the exception is only logged.
                    Utils.OpenNumberKeyboard(curActivity,
                            18,
                            Objects.requireNonNull(edtAmount_eft.getHint()).toString(),
                            false,
                            Utils.String2Double(Objects.requireNonNull(edtAmount_eft.getText()).toString()),
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String
                                            error_code = Utils.Number_Map_String(result, 0);
                                    String
                                            error_msg = Utils.Number_Map_String(result, 1);
                                    String
                                            input_keyboard = Utils.Number_Map_String(result, 2);

                                    if (error_code.equalsIgnoreCase("0")) {
                                        double
                                                input_amount = Utils.String2Double(input_keyboard);
                                        // Caps typed amounts at the outstanding balance unless
                                        // overpayment is allowed. With a balance of 120.456 and an
                                        // input of 200, the field shows 120.46.
                                        if (!allow_more_than_trans && input_amount > total_balance) {
                                            input_amount = Utils.sg_RoundTo(total_balance, 2);
                                        }
                                        edtAmount_eft.setText(Utils.formatDecimal(input_amount));
                                        //switch to Eft Ref for entering

                                        edtReference.performClick();
                                    } else {
                                        curActivity.dlg.ErrorDialog(error_msg);
                                    }


                                }

                                @Override
                                public void onActionError(Throwable e) {
                                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                                }
                            });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);

                }

            });
            buttonOk.setOnClickListener(view -> {
                try {
                    double
                            approved_amount;


                    String reference;

                    reference = Objects.requireNonNull(edtReference.getText()).toString();
                    approved_amount = Utils.String2Double(Objects.requireNonNull(edtAmount_eft.getText()).toString());


                    edtAmount_eft.setError(null);
                    edtReference.setError(null);

                    // mustn't allow payment more than actual transaction-this is just for good measure/assurance
                    if (!allow_more_than_trans) {
                        // The amount is capped again here because the field may hold a value typed
                        // before the balance changed. Rounding to 2 decimals happens when it is
                        // stored.
                        if (approved_amount >= total_balance) {
                            approved_amount = total_balance;
                        }
                    }


                    // This runs after capping, so a balance of zero or less also blocks saving
                    // while overpayment is off.
                    if (approved_amount <= 0) {
                        //user tries approving transaction on zero amount...don't allow
                        edtAmount_eft.setError("Amount cannot be ZERO!");
                        return;
                    }

                    if (reference.isEmpty()) {
                        edtReference.setError("Reference cannot be EMPTY!");
                        return;
                    }

                    TempPayments
                            eftPayment = null;

                    List<TempPayments>
                            tenderPayments = DOCDB.getDOCPayments(curDocument.CO,
                            curDocument.BRANCH,
                            curDocument.TXTP,
                            curDocument.DocNo,
                            tenderInfo.TENDERTYPE);

                    // Only the first stored row for this tender is reused. Its AMOUNT and
                    // reference are overwritten with the new entry, not added to.
                    if (!tenderPayments.isEmpty())
                        eftPayment = tenderPayments.get(0);


                    int lineno = 0;

                    // A row with RecID below 1 counts as unsaved, so a new line is numbered and
                    // filled in.
                    if (eftPayment == null || eftPayment.RecID < 1) {
                        // no payment with this tender yet...get lineno for next payment
                        List<TempPayments>
                                mPayments = DOCDB.getDOCPayments(curDocument.CO,
                                curDocument.BRANCH,
                                curDocument.TXTP,
                                curDocument.DocNo);
                        // The loop keeps the LINENO of the last row in list order, not the highest
                        // one. Rows numbered 1 and 2 give a new line of 3, and no rows give 1.
                        for (TempPayments payment : mPayments
                        ) lineno = payment.LINENO;

                        //append
                        eftPayment = new TempPayments();
                        // The cash-up number is stored as text on the payment row.
                        eftPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                        eftPayment.CO = curDocument.CO;
                        eftPayment.SOURCEBRANCH = curDocument.BRANCH;
                        eftPayment.BRANCH = curDocument.BRANCH;
                        eftPayment.ACCOUNT = curDocument.Account;
                        eftPayment.DOCNO = curDocument.DocNo;
                        eftPayment.TILLNO = curDocument.TillNo;
                        eftPayment.TXTP = curDocument.TXTP;
                        eftPayment.PAYCODE = tenderInfo.TENDERTYPE;

                        eftPayment.LINENO = (lineno + 1);
                        // Only new rows get the current date, so a reused row keeps its original
                        // TRANDATE.
                        eftPayment.TRANDATE = GENESIS.dateFormat.format(new Date());

                    }

                    eftPayment.CCMerchantRef = reference;
                    eftPayment.AMOUNT = Utils.sg_RoundTo(approved_amount, 2);

                    // On a failed save, nothing is printed or refreshed and the dialog stays open
                    // for another try.
                    if (!DOCDB.updateDOCPayments_PayCode(eftPayment)) {
                        dlg.ErrorDialog("Failed To Save Payment");
                        return;
                    }

                    // Branch and code are passed empty to the payment slip builder.
                    PrintingPayments(curDocument,
                            eftPayment,
                            "",
                            "");


                    // reflect changes in UI
                    double tendered = 0;

                    // Reads back from storage so the caller's field shows the saved total for this
                    // tender, not the typed value.
                    List<TempPayments>
                            mPayments = DOCDB.getDOCPayments(curDocument.CO,
                            curDocument.BRANCH,
                            curDocument.TXTP,
                            curDocument.DocNo,
                            tenderInfo.TENDERTYPE);
                    for (TempPayments payment : mPayments
                    ) tendered += payment.AMOUNT;

                    edtAmount.setText(Utils.formatDecimal(tendered));

                    // The dialog is closed before the screen totals are recalculated.
                    dialog.dismiss();

                    setTendered();
                    RefreshMethod();
                    Process();

                } catch (Exception ex) {
                    dlg.ErrorDialog(UserMessage.friendly(ex));
                    Log.e("GENESIS-SYSTEMS", "Error", ex);

                }
            });

            eftMsg.setVisibility(View.GONE);

            // The title follows the same rule: "TR" shows EFT, anything else its description.
            if (tenderInfo.TENDERTYPE.equalsIgnoreCase("TR"))
                eftTitle.setText(Utils.fromHtml("EFT"));
            else eftTitle.setText(Utils.fromHtml(tenderInfo.TENDERDESC));

            dialog.show();

            // Opening the amount keypad starts the chain: amount OK clicks the reference field,
            // and reference OK clicks the save button.
            edtAmount_eft.performClick();

        } catch (Exception ex) {
            Log.e("MANUAL_TENDER", String.valueOf(ex.getMessage()));
        }
    }

    // region "PRINT"

    final void PrintingPayments(DOCHeader dochdr,
                                TempPayments payment,
                                String branch,
                                String code) {
        curActivity.dlg.StatusView(true, "Printing Payments...");
        // The map is cleared before the IGNORE_SLIP check, so a skipped print cannot leave an
        // older slip behind.
        mySlips.clear();
        if (IGNORE_SLIP) return;
        // Each call builds its slip in its own map and hands it to mySlips on the main thread, so
        // a slip printed straight after another (a VIP redeem's voucher, then its payment) does
        // not replace the other under the same key.
        final HashMap<String, StringBuilder> slips = new HashMap<>();

        // Slip building runs on the io scheduler. Failures are turned into code "E-PRINT" rather
        // than an error signal, so onNext always runs.
        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            SparseArray<String> ret_map = new SparseArray<>();
            try {
                if (dochdr != null) {
                    StringBuilder
                            payment_slip = PrintUtil.Payment_Slip(mDB, null, dochdr, payment, branch, code);
                    // The key is the document type plus number plus "_0", for example "INV1001_0".
                    slips.put(dochdr.TXTP + dochdr.DocNo + "_0", payment_slip);
                }
                ret_map.put(0, "0");
                ret_map.put(1, "Ready");
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                ret_map.put(0, "E-PRINT");
                ret_map.put(1, "Exception: " + e.getMessage());
            }


            return ret_map;
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Every subscription goes into the shared CompositeDisposable so all of
                        // them can be disposed together.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> sparseArray) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            String code = Utils.Number_Map_String(sparseArray, 0);
                            // Printing starts only when the slip was built with code "0". Any
                            // other code just hides the status view.
                            if (code.equalsIgnoreCase("0")) {
                                //slip prepared, so start printing from the first one
                                mySlips.clear();
                                mySlips.putAll(slips);
                                print_line = 0;
                                PrintLoop();
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Same flow as PrintingPayments, but the slip is built from the voucher alone, without mDB.
     */
    private void PrintingVoucher(DOCHeader dochdr, POSVoucher voucher) {
        curActivity.dlg.StatusView(true, "Printing Voucher...");
        mySlips.clear();
        if (IGNORE_SLIP) return;
        final HashMap<String, StringBuilder> slips = new HashMap<>();

        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            SparseArray<String> ret_map = new SparseArray<>();
            try {
                if (dochdr != null) {
                    StringBuilder voucher_slip = PrintUtil.Voucher_Slip(null, voucher);
                    slips.put(dochdr.TXTP + dochdr.DocNo + "_0", voucher_slip);
                }
                ret_map.put(0, "0");
                ret_map.put(1, "Ready");
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                ret_map.put(0, "E-PRINT");
                ret_map.put(1, "Exception: " + e.getMessage());
            }


            return ret_map;
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> sparseArray) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            String code = Utils.Number_Map_String(sparseArray, 0);
                            if (code.equalsIgnoreCase("0")) {
                                //slip prepared, so start printing from the first one
                                mySlips.clear();
                                mySlips.putAll(slips);
                                print_line = 0;
                                PrintLoop();
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    //endregion

    private void PrintLoop() {

        // Stops once print_line reaches or passes the slip count. This also covers an empty map
        // after IGNORE_SLIP.
        if (mySlips.size() <= print_line) {
            return; //printing loop ended
        }


        // Slips are picked by their position in the HashMap key set, whose order is not insertion
        // order. Each print call clears the map and stores a single "_0" slip, so position 0 is
        // that slip.
        String slip_name = mySlips.keySet().toArray()[print_line].toString();

        StringBuilder slip_text = mySlips.get(slip_name);


        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            // The printer is created on first use on the io thread and reused for later slips.
            if (myPrinter == null) myPrinter = new MyPrinter(curActivity);
            return PrintUtil.Print(curActivity, myPrinter, slip_text, slip_name);
        });


        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    // The print result map is not inspected, so a failed print shows nothing to
                    // the user.
                    @Override
                    public void onNext(@NonNull SparseArray<String> sparseArray) {
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
