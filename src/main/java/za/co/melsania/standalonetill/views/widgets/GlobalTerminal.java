/*
 * Shared base activity for till screens. It holds the database helpers, dialogs and session
 * objects, and the current company, branch, till, user and warehouse that subclass screens fill in
 * and use. It also owns one single-thread executor and a main-thread handler for background work.
 * SetupSecondaryDisplay keeps a customer presentation on an extra display in step with what
 * DisplayUtils reports, and registers a listener whose events all go to the empty updateDisplays
 * hook. onDestroy undoes all of this in one place before handing over to the platform.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.TerminalDisplayActivity;

public class GlobalTerminal extends MyAppActivity
{
    public TextInputEditText edtStockcode;
    public TextView txtTotal, txtSubTotal;
    public View vwStockcode;
    public TextView txtLogo,MessageEmpty;
    public Button btnDone;
    public View EmptyView;
    public hubDB myDB;
    public MyPrinter myPrinter;
    public ThirdPartyUtil thirdPartyUtil;
    public DocumentUtil docUtil;
    public accountDB ACCDB;
    public documentDB DOCDB;
    public stockDB STKDB;
    public TextView lblPageTitle;
    public LOCAL_SESSION session;
    public GenesisDialog dialog_main;
    public GenesisDialog dialog_browser,dialog_new,dialog_input,dialog_done,dialog_query,dialog_print_option,dialog_print;
    public ServerSTKConnection serverSTKConnection;
    public SQLliteDB sDB;
    public POSTillMaster curPOSTill;
    public SysBranch curBranch;
    public SysTxTp curTxTp;
    public SysCompany curCompany;
    public SysSalesRep curRep;
    public SysUser curUser;
    public SysUserGroup curUserGroup;
    public SYSWH curWH;
    public MyAppActivity curActivity;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A single thread means background tasks run one at a time in the order they are submitted, so
     * later work can rely on earlier work having finished.
     */
    public final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();// Background work using ExecutorService
    /**
     * Bound to the main looper, so work posted here from bgExecutor runs on the UI thread, where
     * views may be touched.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String COST_METHOD="L";
    public String SALE_REP="";
    public String PRICECODE="01";
    public int sell_decimal=2;
    public int cost_decimal=5;
    public int qty_decimal=0;
    /**
     * Set once when the activity object is built and never refreshed afterwards.
     */
    public final Date TODAY_DATE = new Date();
    public sysimgDB img_db;
    /**
     * Insertion order is kept, so iteration returns slips in the order they were added; the map is
     * cleared in onDestroy.
     */
    public final LinkedHashMap<String, StringBuilder> mySlips = new LinkedHashMap<>();
    /**
     * When false, SetupSecondaryDisplay does nothing, leaving any earlier listener and
     * presentation as they were.
     */
    public boolean activate_secondary_screen=true;
    public DisplayManager displayManager;
    public TerminalDisplayActivity presentation;
    public DisplayManager.DisplayListener displayListener;
    /**
     * Safe to call more than once. The previous listener is unregistered before a new one is
     * registered, so display events reach only one listener from this activity. The presentation
     * is then created, rebuilt or dropped to match the customer display found now.
     */
    public void SetupSecondaryDisplay()
    {
        if(activate_secondary_screen)
        {
            if (displayManager == null)
            {
                displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            }
            if (displayListener != null)
            {
                displayManager.unregisterDisplayListener(displayListener);
            }
            displayListener = new DisplayManager.DisplayListener()
            {
                @Override
                public void onDisplayAdded(int displayId)
                {
                    updateDisplays();
                }

                @Override
                public void onDisplayRemoved(int displayId)
                {
                    updateDisplays();
                }

                @Override
                public void onDisplayChanged(int displayId)
                {
                    updateDisplays();
                }
            };
            // A null handler makes the callbacks run on the looper of the registering thread.
            displayManager.registerDisplayListener(displayListener, null);

            Display[] displays = displayManager.getDisplays();
            // myDB is passed as it stands at call time. DisplayUtils picks the display matching
            // "CUSTOMER" from the full list, and a null result means none was found.
            Display secondary = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");

            if (secondary != null)
            {
                if (presentation == null)
                {
                    presentation = new TerminalDisplayActivity(this, secondary);
                    presentation.show();
                }
                else if (presentation.getDisplay().getDisplayId() != secondary.getDisplayId())
                {
                    // The presentation sits on a different display id than the one now found, so
                    // it is dismissed and rebuilt there; when the ids match it is left showing.
                    presentation.dismiss();
                    presentation = new TerminalDisplayActivity(this, secondary);
                    presentation.show();
                }
            }
            else if (presentation != null)
            {
                // No customer display was found, so any existing presentation is dismissed and
                // cleared, letting a later call create a fresh one.
                presentation.dismiss();
                presentation = null;
            }
        }
    }

    /**
     * Empty hook called by every display add, remove or change event; those events do nothing
     * unless a subclass overrides it.
     */
    protected void updateDisplays()
    {
    }

    @Override
    protected void onDestroy()
    {
        disposables.dispose();   // stops RxJava streams/timers
        mySlips.clear();

        try
        {
            // shutdownNow drops queued tasks and interrupts the running one; a task that ignores
            // interruption can still finish after the activity is gone.
            bgExecutor.shutdownNow();
        }
        catch (Exception e)
        {
            Log.e("Scan-Test", "bgExecutor shutdown failed", e);
        }

        // Each dialog goes through the null-safe helper, so unused dialogs are skipped; a dialog
        // left showing after the activity is destroyed would leak its window.
        dismissDialog(dialog_main);
        dismissDialog(dialog_browser);
        dismissDialog(dialog_new);
        dismissDialog(dialog_input);
        dismissDialog(dialog_done);
        dismissDialog(dialog_query);
        dismissDialog(dialog_print_option);
        dismissDialog(dialog_print);

        // Unregistering stops display events from reaching a destroyed activity, and clearing the
        // field stops SetupSecondaryDisplay from unregistering it again.
        if (displayManager != null && displayListener != null)
        {
            displayManager.unregisterDisplayListener(displayListener);
            displayListener = null;
        }
        if (presentation != null)
        {
            presentation.dismiss();
            presentation = null;
        }

        super.onDestroy();
    }

    /**
     * Skips null and hidden dialogs and swallows any exception from dismiss, so one failing dialog
     * does not stop the rest of onDestroy.
     */
    private static void dismissDialog(GenesisDialog d)
    {
        if (d != null && d.isShowing())
        {
            try
            {
                d.dismiss();
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Finishes curActivity, which need not be this activity. If it is unset, the resulting
     * exception is caught and logged and nothing is finished.
     */
    public void Out()
    {
        try
        {
            curActivity.finish();
        }
        catch (Exception ex)
        {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * Back press goes through Out instead of the default handling.
     */
    @Override
    public void onBackPressed()
    {
        Out();
    }
}
