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

public class PayTerminalActivity extends MyAppActivity {
    private accountDB ACCDB;

    documentDB DOCDB;

    final CompositeDisposable disposables = new CompositeDisposable();

    DOCHeader curDocument;

    GenesisDialog dialogYOYO;
    GenesisDialog dialogYOYO_Token;


    hubDB mDB;
    private LOCAL_SESSION session;
    private SQLliteDB myDB;
    MyPrinter myPrinter;
    ThirdPartyUtil thirdPartyUtil;


    private EditText edtYOYO;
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
     * Registered while the field is initialised, which is before the activity starts, as the
     * result API requires. The returned result is not used.
     */
    protected final ActivityResultLauncher<Intent> launchS2SActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {

                    }
            );

}
