/*
 * Lists the customer (debtor) accounts held in the local account database as a paged, filterable
 * list, and runs the actions on them: bulk import from the server, create, edit and delete,
 * statement PDFs, statements sent over WhatsApp, profile links, virtual cards and authenticator
 * codes shown as QR codes. onCreateView opens the two database helpers and may restrict the screen
 * to one sales rep through SALE_REP. loadMain_Controls then wires the search box and the area and
 * rep spinners, and every filter change ends in RefreshMethod. Network and database jobs run in
 * RxJava fromCallable blocks on background schedulers, hand their results to the main thread, and
 * register with disposables so onDestroy can cancel them. Child screens report back through the
 * single launchActivity launcher.
 */
package za.co.melsania.standalonetill.views.ui.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.textfield.TextInputEditText;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.adapter.SpSaleRepsAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerDebtorAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spDEBAreaAdapter;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Switch;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.Callable;
import okhttp3.Request;
import okhttp3.Response;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.ServerConnection;
import za.co.melsania.genesissystems.control.UnsafeOkHttpClient;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMstAddresses;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.views.MapActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.adapter.spSysCodeMasterAdapter;

/**
 * The fields curActivity, myDB, ACCDB and the method loadHeader_Controls are used throughout but
 * not declared here, so they come from CoreFragment or one of its ancestors. curActivity also
 * carries the dlg dialog helper and the lcd display that most methods report through.
 */
public class DebtorsFragment extends CoreFragment {
    /**
     * Every subscription started in this fragment is added here in its onSubscribe, so the single
     * dispose call in onDestroy cancels any running import, search, download, save, link or delete
     * job. RxJava disposes straight away anything added after the composite itself has been
     * disposed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds only the most recent list search, apart from the composite. RefreshMethod disposes it
     * before starting a new search, so a slow earlier search cannot deliver an older page on top
     * of a newer one.
     */
    private Disposable searchDisposable;
    /**
     * Page number passed to the last RefreshMethod call. Pull-to-refresh and a successful save
     * reload this page instead of page 1, so the user stays where they were; a filter or search
     * change resets it to 1.
     */
    int last_page = 1;
    final int page_max = 10;
    /**
     * The coordinate fields of the edit dialog are held as fields, not locals, because
     * launchActivity's result callback writes the coordinates picked on the map into them after
     * EditItem has returned. They stay null until EditItem has opened a dialog once.
     */
    private TextInputEditText txtDEBLatitude;
    private TextInputEditText txtDEBLongitude;
    /**
     * Container for the page buttons that ShowPagination clears and rebuilds after every search.
     */
    private LinearLayout vwPager;
    private RecyclerView listDoc;
    private Spinner spSalesRep;
    private Spinner spArea;
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The empty-state view and its message replace the list when a search returns no rows. See
     * ShowRecords.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Shows "page/total" when the search reported a page count, or "Records n" when it did not.
     */
    TextView txtFooter;

    private MyPrinter myPrinter;
    /**
     * Template for the profile's template company and branch, loaded once in loadMain_Controls.
     * When its MaxDebtors is non-zero it caps debtor creation in PageOptions and EditItem; when
     * the template is null, no cap is checked.
     */
    TemplateStore mTEMPLATE;
    ThirdPartyUtil thirdPartyUtil;
    /**
     * Last search text from edtWords. It is null until RefreshMethod first runs and turns it into
     * an empty string; it survives view re-creation, so the box is refilled with it.
     */
    String query;
    /**
     * SEL_AREA and SEL_SALESREP are the filter codes RefreshMethod rebuilds from the spinners on
     * every call. A non-empty SALE_REP, set in onCreateView, pins the list, the filter spinner and
     * the edit form to that single rep.
     */
    String SEL_AREA, SEL_SALESREP = "", SALE_REP = "";
    /**
     * Account code read from slot 76 of GENESIS.CO_Param in loadMain_Controls. The debtor with
     * this code cannot be edited, and tapping it opens no options menu; the list adapter also
     * receives it.
     */
    String DEF_CASH_ACCOUNT = "";
    /**
     * Replaced by a new adapter each time a search result arrives, so it always matches the latest
     * items list.
     */
    RecyclerDebtorAdapter objAdapter;
    /**
     * Puts the idle welcome text back on both customer-facing displays. The QR dialogs call it
     * when they close, so a QR code pushed to those displays does not stay there. Each display is
     * updated in its own try block, so a failure on the third-party display does not stop the
     * built-in one.
     */
    public void updateDisplays() {
        try {
            if (GENESIS.CurrentProfile != null) {
                String lcdStr = "Welcome To " + GENESIS.CurrentProfile.Name;
                // Builds two lines for the third-party display: for a profile named "Main" with
                // S2SCODE "S01" the text is "Welcome To Main" and "Shop Code: S01".
                String LCDMsg = lcdStr + "\n" + "Shop Code: " + GENESIS.CurrentProfile.S2SCODE;
                thirdPartyUtil.showLCDText(LCDMsg);
            }
        } catch (Throwable t) {
            Log.e("GENESIS-SYSTEMS", "Error", t);
        }

        try {
            // The built-in display takes a separate header and body line, so here the greeting and
            // the shop code go in as a two-element array instead of one joined string.
            if (GENESIS.CurrentProfile != null && curActivity != null) {
                String header = "Welcome";
                String body = "Shop: " + GENESIS.CurrentProfile.S2SCODE;
                curActivity.lcd.SetLCDTextLines(new String[]{header, body});
            }
        } catch (Throwable t) {
            Log.e("GENESIS-SYSTEMS", "Error", t);
        }
    }

    /**
     * Binds the empty-state views. onCreateView runs this before loadMain_Controls because
     * ShowRecords writes to both views and can be reached as soon as the filter listeners are set.
     */
    void loadEmpty_Controls(View v) {
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the list and filter widgets, loads the template, removes duplicate rows, sets all
     * listeners and fills the two filter spinners. It never calls RefreshMethod itself, so the
     * first page is loaded by the spinner selection listeners once their adapters and selection
     * are set.
     */
    void loadMain_Controls(View v) {
        try {
            ImageButton btnMenu = v.findViewById(R.id.btnMenu);
            // The menu button opens PageOptions, the list-wide menu for new, import and
            // profile-link actions.
            btnMenu.setOnClickListener(view -> PageOptions());

            edtWords = v.findViewById(R.id.edtWords);
            listDoc = v.findViewById(R.id.lstEvents);
            spSalesRep = v.findViewById(za.co.melsania.standalonetill.R.id.spSalesRep);
            spArea = v.findViewById(za.co.melsania.standalonetill.R.id.spArea);
            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
            vwPager = v.findViewById(R.id.pagePager);
            txtFooter = v.findViewById(R.id.txtFooter);

            // Reads GENESIS.CurrentProfile without a null check. With no profile this throws, the
            // catch at the end shows a toast, and every listener below this point is left unset.
            mTEMPLATE = myDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);

            // A vertical LinearLayoutManager is required before RecyclerView can show the adapters
            // RefreshMethod sets later.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());


            // The pull gesture's own spinner is hidden at once because RefreshMethod shows the
            // status overlay instead. It reloads last_page, not page 1, so the user keeps their
            // position.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            // Duplicate master and balance rows for the profile's company are removed before any
            // list query runs, so each account should appear once in the list and in the counts.
            // This happens every time the view is created.
            ACCDB.deleteDEBMaster_Duplicates(GENESIS.CurrentProfile.CO);
            ACCDB.deleteDEBBalance_Duplicates(GENESIS.CurrentProfile.CO);

            spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int selected_area, long arg3) {
                    // Any area change re-reads the search box and restarts at page 1, because the
                    // old page number may be past the last page of the newly filtered result.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            spSalesRep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int selected_sales_reps, long arg3) {
                    // Same handling as the area spinner: a rep change takes the current search
                    // text and reloads from page 1.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });


            edtWords.setOnKeyListener((View.OnKeyListener) (view, keyCode, keyEvent) -> {
                // Searches only on ACTION_DOWN of Enter, numpad Enter or Search, so one key press
                // runs one search. Returning true keeps that key-down from being handled further
                // by the field, and every other key is passed through by returning false.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // Perform action on key press
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Refills the box with the previous search when the view is recreated; on first
            // creation query is still null.
            edtWords.setText(query);

            // Tapping the box opens the app's full on-screen keyboard. Its callback SparseArray
            // carries a status in slot 0, an error message in slot 1 and the entered text in slot
            // 2, the same layout used by every keyboard, number-pad and date-picker callback in
            // this fragment.
            edtWords.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {

                        @Override
                        public void onActionComplete(SparseArray<String> arrayRet) {
                            String recCode = Utils.Number_Map_String(arrayRet, 0);
                            String recMsg = Utils.Number_Map_String(arrayRet, 1);
                            String recData = Utils.Number_Map_String(arrayRet, 2);

                            // Only status "0" accepts the text: it becomes the query, the list
                            // restarts at page 1, and focus returns to the box. Any other status
                            // shows the message from slot 1.
                            if (recCode.equalsIgnoreCase("0")) {
                                edtWords.setText(recData);
                                query = recData;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(recMsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });

            // Loaded once per view. EditItem and DocOptions compare account codes against this
            // value case-insensitively.
            DEF_CASH_ACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);

            List<DEBArea> ITEMS1;
            // The area filter lists the profile company's areas, with an "All" entry carrying an
            // empty AREA code inserted at position 0. RefreshMethod passes that empty code on when
            // "All" is chosen.
            ITEMS1 = myDB.getDEBAreas(GENESIS.CurrentProfile.CO);

            ITEMS1.add(0, new DEBArea(GENESIS.CurrentProfile.CO, "", "All"));

            List<SysSalesRep> ITEMS2 = new ArrayList<>();
            // Without a rep restriction the rep filter offers every rep of the profile's branch
            // behind a leading "All" entry with an empty code. With SALE_REP set, it holds a
            // single "Default" entry carrying that rep, so no other rep can be chosen.
            if (SALE_REP.isEmpty()) {
                ITEMS2 = myDB.getSalesReps(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                ITEMS2.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", "All"));
            } else {
                ITEMS2.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SALE_REP, "Default"));
            }

            spDEBAreaAdapter mAdapter1 = new spDEBAreaAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, ITEMS1);
            spArea.setAdapter(mAdapter1);


            SpSaleRepsAdapter mAdapter2 = new SpSaleRepsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, ITEMS2);
            spSalesRep.setAdapter(mAdapter2);


            // Selects "All" for the area filter; the initial selection is what triggers the first
            // search through the listener above.
            spArea.setSelection(0);

            edtWords.requestFocus();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * List-wide menu built on the shared dlg_profile_tasks layout, with three of its buttons used
     * and the fourth hidden. The customer total is counted once, when the menu opens, and is used
     * both for the text shown and for the limit check on New.
     */
    protected void PageOptions() {

        try {
            //create dialog from class
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);

            //set dialog layout
            dialog.setContentView(R.layout.dlg_profile_tasks);

            //setup custom dialog for current account
            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            Button btnNew = dialog.findViewById(R.id.btn1);
            Button btnImport = dialog.findViewById(R.id.btn2);
            Button btnProfileLink = dialog.findViewById(R.id.btn3);
            Button btnExtra = dialog.findViewById(R.id.btn4); // not use
            btnNew.setVisibility(View.VISIBLE);
            btnImport.setVisibility(View.VISIBLE);
            btnProfileLink.setVisibility(View.VISIBLE);
            btnExtra.setVisibility(View.GONE);

            btnNew.setText(Utils.fromHtml("New " + getString(za.co.melsania.standalonetill.R.string.debtor)));

            btnImport.setText(Utils.fromHtml("Import " + getString(za.co.melsania.standalonetill.R.string.debtors)));
            btnProfileLink.setText(Utils.fromHtml("New Profile Link"));

            TextView message = dialog.findViewById(R.id.message);

            StringBuilder strMessage = new StringBuilder("Template Name : <b>");
            // The count uses company and branch from the current profile and SALE_REP as its rep
            // argument, which is empty for an unrestricted user.
            int total = ACCDB.Total_DEBMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SALE_REP, new String[]{}, new String[]{});

            // Template details are shown only when a template was loaded; the max and total lines
            // are added only when the template sets a non-zero MaxDebtors.
            if (mTEMPLATE != null) {
                strMessage.append(mTEMPLATE.Name).append("</b><br/>");
                strMessage.append("Template Code : <b>").append(mTEMPLATE.Code).append("</b><br/>");

                if (mTEMPLATE.MaxDebtors != 0) {
                    strMessage.append("MAX Customers : <b>").append(mTEMPLATE.MaxDebtors).append("</b><br/>");
                    strMessage.append("Total Customers : <b>").append(total).append("</b><br/>");
                }

                message.setText(Utils.fromHtml(strMessage.toString()));
                message.setVisibility(View.VISIBLE);
            } else {
                message.setVisibility(View.GONE);
            }

            btnNew.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50) , null, null);
            btnImport.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50) , null, null);
            btnProfileLink.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50) , null, null);

            btnNew.setOnClickListener(v -> {
                dialog.dismiss();

                // Creation is blocked once the count taken when the menu opened has reached the
                // cap: with MaxDebtors 50, a total of 50 shows "Max Customers Reached!", while 49
                // goes on to EditItem(null). A MaxDebtors of zero or less skips the check.
                if (mTEMPLATE != null) {

                    if (mTEMPLATE.MaxDebtors > 0) {
                        if (mTEMPLATE.MaxDebtors <= total) {
                            curActivity.dlg.ErrorDialog("Max Customers Reached!");
                            return;
                        }
                    }
                }

                EditItem(null);
            });

            // A short tap imports normally. A long press passes true, which adds "mem-reset" = "Y"
            // to the master, area, pre-auth, contact and address requests, but not to the
            // transaction request.
            btnImport.setOnClickListener(v -> {
                dialog.dismiss();

                actImportRecord(false);
            });

            btnImport.setOnLongClickListener(v -> {
                dialog.dismiss();

                actImportRecord(true);
                return true;
            });

            // Starts the registration-link flow for a debtor who does not exist yet, as opposed to
            // the per-account links offered in DocOptions.
            btnProfileLink.setOnClickListener(v -> {
                dialog.dismiss();

                GenerateNewProfileLink();
            });

            btnClose.setOnClickListener(view -> dialog.dismiss());

            title.setText(Utils.fromHtml("<b>Menu</b>"));

            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Single launcher for every child screen started here: account transactions, contacts, the
     * map, and the PDF viewer handed to Utils.OpenPDF. It is created in the field initializer
     * because the Activity Result API requires registration while the fragment is being
     * constructed. Only RESULT_OK results with an Intent are examined.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                if (data != null) {
                    Bundle mBundle = data.getExtras();
                    // The three values start as empty strings, so a missing bundle or key gives an
                    // empty status, which matches none of the cases below and is ignored.
                    String recText = "";
                    String recStatus = "";
                    String recMessage = "";

                    if (mBundle != null) {
                        if (mBundle.containsKey("Text")) {
                            recText = mBundle.getString("Text");
                        }
                        if (mBundle.containsKey("Status")) {
                            recStatus = mBundle.getString("Status");
                        }
                        if (mBundle.containsKey("Message")) {
                            recMessage = mBundle.getString("Message");
                        }
                        // When both "Message" and "MSG" are present, "MSG" wins because it is read
                        // last.
                        if (mBundle.containsKey("MSG")) {
                            recMessage = mBundle.getString("MSG");
                        }
                    }
                    // "0" shows any message as success and may carry coordinates from the map, "1"
                    // shows any message as an error, and "XX" closes this screen's host activity.
                    // Every other status, including empty, does nothing.
                    switch (Objects.requireNonNull(recStatus).trim()) {
                        case "0":
                            if (!Objects.requireNonNull(recMessage).isEmpty()) {
                                curActivity.dlg.SuccessDialog(recMessage);
                            }

                            try {
                                // Coordinates come from the map picker started in EditItem and
                                // fill the coordinate fields of that dialog. If no edit dialog was
                                // ever opened, those fields are null and the exception is
                                // swallowed here.
                                if (mBundle.containsKey("LATITUDE") && mBundle.containsKey("LONGITUDE")) {
                                    double latitude = mBundle.getDouble("LATITUDE");
                                    double longitude = mBundle.getDouble("LONGITUDE");
                                    txtDEBLatitude.setText(String.valueOf(latitude));
                                    txtDEBLongitude.setText(String.valueOf(longitude));
                                }
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }
                            break;
                        case "1":
                            if (!Objects.requireNonNull(recMessage).isEmpty()) {
                                curActivity.dlg.ErrorDialog(recMessage);
                            }
                            break;
                        case "XX": {

                            // Passes "XX" on to the host activity's own caller with an empty
                            // message and finishes it, so a close request from a child screen
                            // unwinds one more level.
                            Intent intent = new Intent();
                            intent.putExtra("Status", "XX");
                            intent.putExtra("Message", "");

                            curActivity.setResult(Activity.RESULT_OK, intent);
                            curActivity.finish();
                            break;
                        }
                    }
                }
            }
        }
    });


    /**
     * Pulls six record sets from the server's LOCAL-ACCOUNTS endpoints in a fixed order (debtor
     * masters, areas, pre-auths, contacts, addresses and transaction summaries), each in pages of
     * 1000 rows, and writes them to the local databases. It runs on the io scheduler behind the
     * status overlay; after the success dialog closes, the list reloads from page 1.
     */
    void actImportRecord(boolean mem_reset) {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable.fromCallable(() -> {
                SparseArray<String> res = new SparseArray<>();
                try {
                    if (GENESIS.CurrentProfile != null) {
                        // API_LICENSE_SKIP is switched to "Y" while the requests run, and the
                        // saved value is written back once all six sets have been processed.
                        String org_skip = GENESIS.API_LICENSE_SKIP;
                        GENESIS.API_LICENSE_SKIP = "Y";

                        // Company and branch are sent in upper case as the filter for every
                        // request in this import.
                        String debtoco = GENESIS.CurrentProfile.CO.toUpperCase();
                        String debtbranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                        // System setting 250 is used as a number of days of transaction history.
                        // Values of 2 or less become 3, so 0 gives a cutoff three days back and 10
                        // gives ten days back. Only the transaction request sends this cutoff.
                        int days = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                        days = days <= 2 ? 3 : days;

                        Date valid_history = Utils.IncrementDay(new Date(), (days * -1));

                        // The network is checked before any request; without it the job returns
                        // code E-0006 and nothing is imported or deleted.
                        if (!Utils.isNetworkConnected(curActivity)) {
                            res.put(0, "E-0006");
                            res.put(1, "Sorry, No Network Connection Found!");
                        } else {
                            // var collects failures as HTML and msg collects the per-set counts. A
                            // non-empty var turns the whole result into status "X", even when most
                            // rows were saved.
                            StringBuilder var = new StringBuilder();
                            StringBuilder msg = new StringBuilder();


                            // Each endpoint URL is ServerURL plus "V2", joined by Utils.CombineURL
                            // with "LOCAL-ACCOUNTS/" and the set name.
                            String url = GENESIS.connection.ServerURL + "V2";
                            String api = "LOCAL-ACCOUNTS/";
                            String url_debtor_master = Utils.CombineURL(url, api + "DEBMASTER");
                            String url_debarea = Utils.CombineURL(url, api + "DEBAREA");
                            String url_debpreauth = Utils.CombineURL(url, api + "DEBPREAUTH");
                            String url_debcontacts = Utils.CombineURL(url, api + "DEBCONTACTS");
                            String url_debmstaddress = Utils.CombineURL(url, api + "DEBMSTADDRESS");
                            String url_debtxan = Utils.CombineURL(url, api + "DEBTXAN_SUMMARY");

                            GENESIS.connection.getMainPostObject();
                            ListMultimap<String, String> values;
                            // Paging state shared by all six loops and reset before each one.
                            // total_pages starts at 1 so the do-while always sends at least the
                            // first request, and act_total keeps the RESULT_TOTAL of the last good
                            // page for the summary.
                            int page = 1;
                            int pagemax = 1000;
                            int total_pages = 1;
                            int act_total = 0;
                            boolean run = true;
                            String attach_url = "";
                            //Debtors Master
                            do {
                                // Progress text shows the page, the page count once a reply has
                                // reported it, and the page size, for example "Importing Debtors
                                // [2/3]*1000". The other five loops follow the same steps: post
                                // the page parameters, read TOTAL_PAGES, RESULT_TOTAL and PAGE
                                // from a good reply, save the rows, then ask for PAGE + 1.
                                curActivity.dlg.publishStatus("Importing <strong>Debtors [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("stkco", debtoco);
                                values.put("stkbranch", debtbranch);
                                // Page number, page size and "pagination" = "Y" are sent as
                                // strings in a multimap, with a fresh map for every request.
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                // AddGlobalParams returns the map to send, so the result replaces
                                // values instead of the original being sent.
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debtor_master, values, attach_url);
                                // There are three ways out. A non-zero CODE records "[DEBMASTER]"
                                // and the server's MESSAGE in var and stops; a null response stops
                                // without recording anything; a RESULT that is not an array just
                                // breaks out. Only the first counts as a failure in the final
                                // status.
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            // Traced example: replies with PAGE 1, 2 and 3 and
                                            // TOTAL_PAGES 3 lead to requests for pages 1, 2 and 3;
                                            // after PAGE 3 the next page is 4, which fails page <=
                                            // total_pages, and the loop ends.
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBMaster ObjLocal = JSONObjectConvert.JSON2DEBMASTER(json);
                                                    // Rows without an account code are skipped. Rows
                                                    // without a company are assigned the shared debtor
                                                    // company and branch from GENESIS.SHARE_BRANCH,
                                                    // whereas the other five sets fall back to the
                                                    // profile's own company and branch.
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = GENESIS.SHARE_BRANCH.SHDEBCO;
                                                            ObjLocal.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                                                        }
                                                        // A failed local save is listed by name and account,
                                                        // and the import moves on to the next row.
                                                        boolean update_success = ACCDB.updateDEBMaster(ObjLocal);
                                                        if (!update_success) {
                                                            var.append("Failed Local Save <strong>");
                                                            var.append(ObjLocal.Name);
                                                            var.append("(");
                                                            var.append(ObjLocal.Account);
                                                            var.append(")");
                                                            var.append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            // The next request follows the PAGE number the server
                                            // echoes, not a local counter.
                                            page = currentpage + 1;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        var.append("[DEBMASTER]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            // A count line is added only when the server reported a positive
                            // RESULT_TOTAL, so a set with no rows leaves no line in the summary.
                            if (act_total > 0) {
                                msg.append("Debtors<strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }


                            //Debtors Area
                            page = 1;
                            // Area import: the same loop, but the request keys are "co" and
                            // "branch" instead of the "stkco" and "stkbranch" used for masters.
                            // The other four sets use these keys too.
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Areas [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debarea, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBArea ObjLocal = JSONObjectConvert.JSON2DEBAREA(json);
                                                    // Areas without an AREA code are skipped. Areas
                                                    // without a company get the profile company, and
                                                    // they are saved through myDB, not ACCDB.
                                                    if (!ObjLocal.AREA.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                        }
                                                        boolean update_success = myDB.updateDEBArea(ObjLocal);
                                                        if (!update_success) {
                                                            var.append("Failed Local Save <strong>");
                                                            var.append(ObjLocal.DESCRIPTION);
                                                            var.append("(");
                                                            var.append(ObjLocal.AREA);
                                                            var.append(")");
                                                            var.append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        var.append("[DEBAREA]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's Area <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            //Debtors Pre Auth
                            page = 1;
                            // Pre-auth import: the same loop against DEBPREAUTH.
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Pre-Auths [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debpreauth, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBPreAuth ObjLocal = JSONObjectConvert.JSON2DEBPREAUTH(json);
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                            ObjLocal.Branch = debtbranch;
                                                        }
                                                        // Only the master, area and transaction saves report
                                                        // failures. Pre-auth, contact and address saves do
                                                        // not affect var or the final status.
                                                        ACCDB.updateDEBPreAuth(ObjLocal);
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        var.append("[DEBPREAUTH]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's PreAuth <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            //Debtors Contacts
                            boolean contacts_cleared = false;
                            // Contacts are replaced wholesale; contacts_cleared makes sure the
                            // local wipe happens once, not on every page.
                            page = 1;
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Contacts [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debcontacts, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");
                                            // All local contacts are deleted on the first page
                                            // that returns a RESULT array, just before its rows
                                            // are saved. A failed first request therefore leaves
                                            // existing contacts in place, while a successful reply
                                            // with zero rows still clears them. deleteDEBContacts
                                            // takes no company argument.
                                            if (!contacts_cleared) {
                                                ACCDB.deleteDEBContacts();
                                                contacts_cleared = true;
                                            }

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBContact ObjLocal = JSONObjectConvert.JSON2DEBCONTACT(json);
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                            ObjLocal.Branch = debtbranch;
                                                        }
                                                        ACCDB.updateDEBContact(ObjLocal);
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        var.append("[DEBCONTACTS]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's Contacts <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            //Debtors Address
                            ACCDB.deleteDEBMstAddresses();
                            // Address import: the local addresses were wiped just before this,
                            // ahead of the first request, so unlike contacts they are cleared even
                            // when the server call fails.
                            page = 1;
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Address [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debmstaddress, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBMstAddresses ObjLocal = JSONObjectConvert.JSON2DEBMSTADDRESS(json);
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                            ObjLocal.Branch = debtbranch;
                                                        }
                                                        ACCDB.updateDEBMstAddresses(ObjLocal);
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        var.append("[DEBMSTADDRESS]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's Address <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            //Debtors Transactions
                            boolean txan_cleared = false;
                            // Transaction import: it sends the valid_history cutoff and never
                            // sends "mem-reset", even on a long press.
                            page = 1;
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Transactions [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                // The cutoff is formatted with GENESIS.dateFormat before sending.
                                values.put("valid_history", GENESIS.dateFormat.format(valid_history));
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debtxan, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            // Local transactions for this company and branch are
                                            // deleted only when the first page that actually holds
                                            // rows arrives, so an empty reply keeps the local
                                            // history.
                                            if (!jsonArrayResult.isEmpty() && !txan_cleared) {
                                                ACCDB.deleteDEBTxan(debtoco, debtbranch);
                                                txan_cleared = true;
                                            }


                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    String line = ObjectJsonUtils.JSON_String(json, "LINE");
                                                    DEBTxan ObjLocal = JSONObjectConvert.JSON2DEBTXAN(json);
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                            ObjLocal.Branch = debtbranch;
                                                        }
                                                        // Rows with a non-empty LINE value are saved with
                                                        // OldTxan "Y", all others with "N".
                                                        ObjLocal.OldTxan = (line.isEmpty()) ? "N" : "Y";
                                                        boolean update_success = ACCDB.updateDEBTxan(ObjLocal);
                                                        if (!update_success) {
                                                            var.append("Failed Local Save <strong>");
                                                            var.append(ObjLocal.recID);
                                                            var.append("(");
                                                            var.append(ObjLocal.Account);
                                                            var.append(")");
                                                            var.append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        var.append("[DEBTXAN_SUMMARY]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's Transactions <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            // Restores the license-skip flag saved before the requests.
                            GENESIS.API_LICENSE_SKIP = org_skip;
                            // With no failures, status "0" carries the counts or, when nothing was
                            // counted, "Done, nothing Found To Imported". With any failure, status
                            // "X" carries the failure list.
                            if (var.toString().isEmpty()) {
                                res.put(0, "0");
                                if (msg.toString().isEmpty()) {
                                    res.put(1, "Done, nothing Found To Imported");
                                } else {
                                    res.put(1, msg.toString());
                                }

                            } else {
                                res.put(0, "X");
                                res.put(1, var.toString());
                            }
                        }

                    } else {
                        // Without a current profile, no request is sent and the app is reported as
                        // not registered.
                        res.put(0, "E-0006");
                        res.put(1, "Sorry, App is Not Registered!");
                    }

                } catch (Exception e) {
                    // Any exception ends the whole import: slot 0 gets E-0006, slot 1 a
                    // user-friendly message and slot 2 an empty string.
                    e.fillInStackTrace();
                    res.put(0, "E-0006");
                    res.put(1, UserMessage.friendly(e));
                    res.put(2, "");
                }
                return res;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> res) {
                            try {
                                // The overlay is hidden first. Only status "0" shows a success
                                // dialog, and both its close and its error callback reload page 1
                                // so imported rows appear; any other status, including empty, is
                                // shown as an error.
                                curActivity.dlg.StatusView(false, "");
                                String ERRNO = Utils.Number_Map_String(res, 0);
                                String ERRMSG = Utils.Number_Map_String(res, 1);
                                if (!ERRNO.isEmpty()) {
                                    boolean success = (ERRNO.equalsIgnoreCase("0"));
                                    if (success) {
                                        curActivity.dlg.SuccessDialog(ERRMSG, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                RefreshMethod(1);
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(ERRMSG);
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(ERRMSG);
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

    @SuppressLint("SetTextI18n")
    private void ShowRecords(boolean show){
        MessageEmpty.setText(Utils.fromHtml("No Customer Found!!"));
        if(show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the footer and page buttons from the page count that ACCDB exposes after
     * searchDEBMasters runs, plus the page that was requested. With pages reported, at most five
     * buttons appear: "<<", the previous page, the current page, the next page and ">>". For page
     * 3 of 7 the row is << 2 [3] 4 >>, for page 1 of 7 it is [1] 2 >>, and for page 7 of 7 it is
     * << 6 [7].
     */
    private void ShowPagination(int pageNum, List<DEBMaster> data){
        if(ACCDB.TOTAL_PAGES >0){
            // The footer shows ACCDB.PAGE_NUM rather than pageNum, so it follows what the database
            // reports.
            txtFooter.setText(Utils.fromHtml("<b>"+ACCDB.PAGE_NUM+"/"+ACCDB.TOTAL_PAGES+"</b>"));
            vwPager.removeAllViews();
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            // Buttons are added only when there is more than one page and the requested page is
            // within range; with a single page only the footer appears and the pager stays empty.
            if(ACCDB.TOTAL_PAGES >0 && ACCDB.TOTAL_PAGES!=1 && pageNum <= ACCDB.TOTAL_PAGES) {
                // end is pageNum + 2, so the forward loop below adds exactly one following page.
                int end = pageNum + 2;
                boolean show_ellipse = true;
                // Back controls appear from page 2 on: "<<" is tagged 1, and the loop runs once,
                // for pageNum - 1. show_ellipse then turns false, but both branches below build
                // the same current-page button.
                if (pageNum > 1) {
                    Button btn_first = new Button(curActivity);
                    btn_first.setLayoutParams(params);
                    btn_first.setTag(1);
                    btn_first.setText("<<");
                    btn_first.setHint("First Page");
                    // Each button carries its target page as an Integer tag, and the shared
                    // listener reloads that page; the cast back to Integer matches the boxed int
                    // stored by setTag.
                    btn_first.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(btn_first);
                    for (int i = pageNum - 1; i < pageNum; i++) {
                        if (i > 0) {
                            Button btn_y = new Button(curActivity);
                            btn_y.setLayoutParams(params);
                            btn_y.setTag(i);
                            btn_y.setText(String.valueOf(i));
                            btn_y.setHint("Page " + i);
                            btn_y.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(btn_y);
                        }
                    }
                    show_ellipse = false;
                }
                if (show_ellipse) {
                    // The current page gets the accent style and no click listener, so tapping it
                    // does nothing.
                    Button btn_exy = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    btn_exy.setLayoutParams(params);
                    btn_exy.setTag(pageNum);
                    btn_exy.setText(String.valueOf(pageNum));
                    btn_exy.setHint("Page " + pageNum);
                    vwPager.addView(btn_exy);
                } else {
                    if (pageNum == ACCDB.TOTAL_PAGES) {
                        Button btn_exy = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btn_exy.setLayoutParams(params);
                        btn_exy.setTag(pageNum);
                        btn_exy.setText(String.valueOf(pageNum));
                        btn_exy.setHint("Page " + pageNum);
                        vwPager.addView(btn_exy);
                    } else {
                        Button btn_exy = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btn_exy.setLayoutParams(params);
                        btn_exy.setTag(pageNum);
                        btn_exy.setText(String.valueOf(pageNum));
                        btn_exy.setHint("Page " + pageNum);
                        vwPager.addView(btn_exy);
                    }
                }
                // Adds the next page only when it exists; on the last page the loop adds nothing.
                for (int i = pageNum + 1; i < end; i++) {
                    if (i <= ACCDB.TOTAL_PAGES) {
                        Button btn_y = new Button(curActivity);
                        btn_y.setLayoutParams(params);
                        btn_y.setTag(i);
                        btn_y.setText(String.valueOf(i));
                        btn_y.setHint("Page " + i);
                        btn_y.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(btn_y);
                    }
                }
                // ">>" is tagged with the total page count and appears only when there is a later
                // page.
                if (pageNum < ACCDB.TOTAL_PAGES) {
                    Button btn_end = new Button(curActivity);
                    btn_end.setLayoutParams(params);
                    btn_end.setTag(ACCDB.TOTAL_PAGES);
                    btn_end.setText(">>");
                    btn_end.setHint("Last Page");
                    btn_end.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(btn_end);
                }
            }
        }else{
            // Without a page count, the footer shows how many rows this search returned, for
            // example "Records 4", and the pager is emptied.
            txtFooter.setText(Utils.fromHtml("Records <b>"+data.size()+"</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Closes both database helpers, each in its own try block, so a failure closing one still lets
     * the other close. onPause and onDestroy both call it.
     */
    void CloseAllDB(){
        try{
            if(ACCDB!=null){
                ACCDB.close();
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
        try{
            if(myDB !=null){
                myDB.close();
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    private void RefreshMethod(int mPage) {
        // Stored before the search so pull-to-refresh and post-save reloads can come back to this
        // page.
        last_page = mPage;
        SEL_AREA = "";
        SEL_SALESREP = "";
        // The first call turns a null query into an empty string, so the search always receives a
        // string.
        if (query == null) {
            query = "";
        }
        // Spinner entries with an empty or null code leave the filter empty; for example, the
        // "All" rep entry gives an empty SEL_SALESREP.
        if (spSalesRep.getSelectedItem() != null) {
            SysSalesRep _SysSalesRep = (SysSalesRep) spSalesRep.getSelectedItem();
            if (_SysSalesRep != null) {
                if (_SysSalesRep.RepCode != null) {
                    SEL_SALESREP = _SysSalesRep.RepCode;
                }
            }
        }
        if (spArea.getSelectedItem() != null) {
            DEBArea _DEBArea = (DEBArea) spArea.getSelectedItem();
            if (_DEBArea != null) {
                if (_DEBArea.AREA != null) {
                    SEL_AREA = _DEBArea.AREA;
                }
            }
        }
        // Cancels a search that is still running, so its result can no longer reach onNext.
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true,"Loading Records...");
        // Runs on Schedulers.single(), one shared worker thread, so searches queue up and run one
        // at a time in the order they started.
        Observable.fromCallable(()->{
            List<DEBMaster> items=new ArrayList<>();
            try {
                // A rep restriction overrides whatever the rep spinner shows, inside the
                // background job just before the query.
                if (!SALE_REP.isEmpty()) {
                    SEL_SALESREP = SALE_REP;
                }
                // Today's date, formatted with GENESIS.APFormat and parsed to an int, is passed
                // along with the filters.
                int today_date= Utils.String2Int(GENESIS.APFormat.format(new Date()));
                // The search always uses the shared debtor company and branch from
                // GENESIS.SHARE_BRANCH, requests page mPage, and asks for a page size of 10.
                items = ACCDB.searchDEBMasters(true, GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, SEL_SALESREP, SEL_AREA, "", "", new String[]{}, new String[]{}, today_date, query, mPage, 10);
            }catch (Exception e){
                e.fillInStackTrace();
            }
            return items;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DEBMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription goes into the composite for onDestroy and into
                        // searchDisposable so the next call can cancel it.
                        disposables.add(d);
                        searchDisposable = d;
                    }
                    @Override
                    public void onNext(List<DEBMaster> items) {
                        curActivity.dlg.StatusView(false,"");
                        try{
                            // Pagination is drawn first because it reads the page counts from
                            // ACCDB that this search left behind.
                            ShowPagination(mPage, items);
                            // A new adapter per page; it receives ACCDB and the cash account code
                            // along with the rows.
                            objAdapter= new RecyclerDebtorAdapter(ACCDB, DEF_CASH_ACCOUNT, true,items);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerDebtorAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Positions index the same items list that was handed to the
                                    // adapter, so a tap maps to the row that was drawn.
                                    DEBMaster OBJ=items.get(position);
                                    if(OBJ!=null){
                                        try{
                                            DocOptions(OBJ);
                                        }catch (Exception ex){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }
                                @Override
                                public void onItemLongClick(View view, int position) {
                                }
                                @Override
                                public void onEditClick(View view, int position) {
                                    DEBMaster OBJ=items.get(position);
                                    if(OBJ!=null){
                                        try{
                                            EditItem(OBJ);
                                        }catch (Exception ex){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }
                                @Override
                                public void onClick01(View view, DEBMaster OBJ) {
                                    if(OBJ!=null){
                                        try {
                                            // The first extra action opens the account's
                                            // transaction screen with the whole DEBMaster object.
                                            // Its result comes back through launchActivity; the
                                            // remaining extra actions do nothing.
                                            Intent i = new Intent(curActivity, AccountTxansActivity.class);
                                            i.putExtra("DEBMASTER", OBJ);
                                            launchActivity.launch(i);
                                        }catch (Exception e){
                                            e.fillInStackTrace();
                                        }
                                    }
                                }
                                @Override
                                public void onClick03(View view, DEBMaster OBJ) {
                                }
                                @Override
                                public void onClick04(View view, DEBMaster OBJ) {

                                }
                                @Override
                                public void onClick05(View view, DEBMaster OBJ) {

                                }
                            });
                            // Shows the empty-state view when the page has no rows.
                            ShowRecords(!items.isEmpty());
                            // A non-empty ACCDB.DBERROR is shown after the list is drawn, which
                            // makes failed searches visible.
                            if (!ACCDB.DBERROR.isEmpty()) {
                                curActivity.dlg.ErrorDialog(ACCDB.DBERROR);
                            }
                        } catch (Exception e) {
                            // If drawing fails, the empty state is shown along with the error.
                            ShowRecords(false);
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
     * Small menu offering the account's statement as a WhatsApp message or as a PDF; the layout's
     * third and fourth buttons are hidden.
     */
    protected void StatementOptions(final DEBMaster OBJ){
        try{
            final GenesisDialog dlg= new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);
            TextView title=dlg.findViewById(za.co.melsania.standalonetill.R.id.title);
            ImageButton close = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            close.setOnClickListener(v -> dlg.dismiss());
            final Button btn1 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            final Button btn2 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            final Button btn3 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            final Button btn4 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("WhatsApp"));
            btn2.setText(Utils.fromHtml("PDF"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.whatsapp), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.pdf_50),null,null);

            btn1.setOnClickListener(v -> {
                // Both choices pass today's date, as the APFormat integer, as both the start and
                // the end of the statement period.
                WhatsAppRecord(OBJ, Utils.String2Int(GENESIS.APFormat.format(new Date())), Utils.String2Int(GENESIS.APFormat.format(new Date())));
                dlg.dismiss();
            });

            btn2.setOnClickListener(v -> {
                OpenPDFRecord(OBJ, Utils.String2Int(GENESIS.APFormat.format(new Date())), Utils.String2Int(GENESIS.APFormat.format(new Date())));
                dlg.dismiss();
            });

            title.setText(Utils.fromHtml("Statement <b>"+OBJ.Account+"</b>"));
            dlg.show();
        }catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @SuppressLint("CheckResult")
    private void OpenPDFRecord(final DEBMaster OBJ, int DateFrom, int DateTo){
        curActivity.dlg.StatusView(true,"Downloading...");
        // The file name is DEB_ plus account, start date, end date and the current time in
        // timeFileFormat, with a .pdf extension, in GENESIS.PDF_DIR.
        final File pdffile =new File(GENESIS.PDF_DIR, "DEB_" +OBJ.Account+"_"+DateFrom+"_"+DateTo+"_"+ GENESIS.timeFileFormat.format(new Date())+".pdf");
        Observable.fromCallable(()->{
            SparseArray<String> resp=new SparseArray<>();
            try{
                if(GENESIS.CurrentProfile==null){
                    resp.put(0,"E-0006");
                    resp.put(1,"Sorry, App is Not Registered!");
                    return resp;
                }
                // Statement URL: V2/LOCAL-DEBSTATEMENT/ followed by app id, account and both
                // dates, with output=D, usercode, client, co and branch as query parameters.
                String url=GENESIS.connection.ServerURL+"V2/LOCAL-DEBSTATEMENT/"+ GENESIS.CURRENT_APPID+"/"+OBJ.Account+"/"+DateFrom+"/"+DateTo+"?output=D&usercode="+ GENESIS.CURRENT_USERCODE;
                    url += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                try {
                    // A file left over under the same name is deleted first; a failed delete is
                    // only logged, and the download then writes over it.
                    if (pdffile.exists()) {
                        if (pdffile.delete()) {
                            Log.i("GENESIS-SYSTEMS", "file deleted :" + pdffile.getPath());
                        } else {
                            Log.e("GENESIS-SYSTEMS", "file not deleted :" + pdffile.getPath());
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                URL url2 = new URL(url);
                // A blocking GET with OkHttp, acceptable here because this code runs on the io
                // scheduler.
                Response response = UnsafeOkHttpClient.getUnsafeOkHttpClient().newCall(new Request.Builder().url(url2).build()).execute();
                // Anything other than HTTP 200 gives status "1" together with the HTTP status
                // message, and the response is closed before returning.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    resp.put(0,"1");
                    resp.put(1,"Oops, Failed to generate file." + ("<br/>" + response.message()));
                    response.close();
                    return resp;
                }
                // The body is copied to the file in 4096-byte chunks. Both streams close through
                // try-with-resources, and an IOException gives status "1".
                try (InputStream inputstream = response.body().byteStream()) {
                    try (FileOutputStream outputStream = new FileOutputStream(pdffile)) {
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = inputstream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                    }
                    // Success is judged by the file existing after the copy. The "Invoice" text
                    // goes in slot 1, but onNext opens the file instead of showing it.
                    if (pdffile.exists()) {
                        resp.put(0,"0");
                        resp.put(1,"Invoice");
                    } else {
                        resp.put(0,"1");
                        resp.put(1,"Oops, Failed to generate file[Tracker]!!");
                    }
                } catch (IOException e) {
                    resp.put(0,"1");
                    resp.put(1,"Oops, Error saving file." + ("<br/>" + response.message()));
                }
            }catch (Exception e){
                e.fillInStackTrace();
                resp.put(0,"E-0006");
                resp.put(1,UserMessage.friendly(e));
                resp.put(2,"");
            }
            return resp;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(SparseArray<String> resp) {
                        try{
                            curActivity.dlg.StatusView(false,"");
                            String errCode= Utils.Number_Map_String(resp,0);
                            String errMsg=Utils.Number_Map_String(resp,1);
                            if(errCode.isEmpty()){
                                curActivity.dlg.ErrorDialog(errMsg);
                                return;
                            }
                            // Only "0" opens the PDF. launchActivity is passed along, so the
                            // viewer's result returns to the same handler as the other child
                            // screens.
                            boolean ok=errCode.equalsIgnoreCase("0");
                            if(ok){
                                Utils.OpenPDF(curActivity,pdffile,launchActivity);
                            }else{
                                curActivity.dlg.ErrorDialog(errMsg);
                            }
                        }catch (Exception ex){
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
     * Shows a send dialog with the account's status and credit summary, a recipient and a message,
     * and on send downloads the statement PDF and passes it to GenChatUtil.SendPrepaidPDF. Errors
     * while building the dialog are swallowed.
     */
    private void WhatsAppRecord(final DEBMaster DEBMaster, final int Date_From, final int Date_To) {
        try {
            // The branch record is fetched up front because its BRName is the first argument to
            // SendPrepaidPDF.
            final SysBranch SysBranch = myDB.getSysBranch(
                    GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            final GenesisDialog MessageDialog = new GenesisDialog(curActivity,
                    Gravity.CENTER);
            MessageDialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_send_message);
            TextView tv_title = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.title);
            TextView tv_bus_name = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.message);
            ImageButton btnClose = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(view -> {
                MessageDialog.dismiss();
            });
            final NoImeEditText txtTo = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try {
                    // Keyboard results fill the recipient field from slot 2; keyboard errors are
                    // ignored in this dialog.
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String key = Utils.Number_Map_String(result, 0);
                            String data = Utils.Number_Map_String(result, 1);
                            String message = Utils.Number_Map_String(result, 2);
                            if (key.equalsIgnoreCase("0")) {
                                txtTo.setText(message);
                            } else {
                                curActivity.dlg.ErrorDialog(data);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();

                }
            });
            final NoImeEditText txtMessage = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String key = Utils.Number_Map_String(result, 0);
                            String data = Utils.Number_Map_String(result, 1);
                            String message = Utils.Number_Map_String(result, 2);
                            if (key.equalsIgnoreCase("0")) {
                                txtMessage.setText(message);
                            } else {
                                curActivity.dlg.ErrorDialog(data);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();

                }
            });

            final Button button = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.button);
            // Open-to-buy is the credit limit minus DEFAULT_BALANCE: a limit of 5000 with 1200
            // owing shows 3800, and an account over its limit shows a negative figure.
            double Available = DEBMaster.CreditLimit -
                    DEBMaster.DEFAULT_BALANCE;

            String message = "CREDIT  LIMIT: <b>" + Utils.format2Decimal(DEBMaster.CreditLimit) + "</b><br>";
            message += "BALANCE OWING: <b>" + Utils.format2Decimal(DEBMaster.DEFAULT_BALANCE) + "</b><br>";
            message += "OPEN TO BUY: <b>" + Utils.format2Decimal(Available) + "</b><br>";

            StringBuilder moreInfo = new StringBuilder();
            if (!DEBMaster.Name.isEmpty())
                moreInfo.append("Name: <b>").append(DEBMaster.Name).append("</b><br>");
            if (!DEBMaster.TradeName.isEmpty())
                moreInfo.append("Trade Name: <b>").append(DEBMaster.TradeName).append("</b><br>");
            // Status codes map to text and colour: "O" green OPEN, "H" red ON-HOLD, "X" red
            // REMOVED; any other code is shown as it is, in black. An empty status adds no line.
            if (!DEBMaster.Status.isEmpty()) {
                switch (DEBMaster.Status) {
                    case "O":
                        moreInfo.append("<font color='").append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen)).append("'>Status: <b>OPEN</b></font><br>");
                        break;
                    case "H":
                        moreInfo.append("<font color='").append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed)).append("'>Status: <b>ON-HOLD</b></font><br>");
                        break;
                    case "X":
                        moreInfo.append("<font color='").append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed)).append("'>Status: <b>REMOVED</b></font><br>");
                        break;
                    default:
                        moreInfo.append("<font color='").append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorBlack)).append("'>Status: <b>").append(DEBMaster.Status).append("</b></font><br>");
                }
            }
            // Only "Y", in any case, shows YES; every other value, including empty, shows NO.
            moreInfo.append("Allow Promotion: <b>").append(DEBMaster.AllowPromo.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b><br>");
            moreInfo.append("Allow Debtor Deals: <b>").append(DEBMaster.DebDeal.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b><br>");

            // The name, status and flags block goes above the credit figures.
            message = moreInfo + "<br/>" + message;

            tv_bus_name.setText(Utils.fromHtml(message));
            // The recipient defaults to the account's cellphone, and the message to a fixed
            // covering line.
            txtTo.setText(DEBMaster.CellPhone);
            txtMessage.setText("Please find attached document.");
            final GenesisDialog dialog = MessageDialog;
            button.setOnClickListener(v -> {
                // Recipient and message are read on the main thread, before the background job
                // starts.
                final String TO = Objects.requireNonNull(txtTo.getText()).toString();
                final String MESSAGE = Objects.requireNonNull(txtMessage.getText()).toString();
                curActivity.dlg.StatusView(true, "Sending...");

                // Download the statement PDF from the server, then send it through genChat
                Observable.fromCallable(new Callable<SparseArray<String>>() {
                    @Override
                    public SparseArray<String> call() {
                        SparseArray<String> results = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile == null) {
                                results.put(0, "E-0006");
                                results.put(1, "Sorry, App is Not Registered!");
                                return results;
                            }

                            // Sending needs a prepaid account with a non-empty ACCOUNT; otherwise
                            // nothing is downloaded.
                            genChatPrepaid genChatPrepaid = GenChatUtil.getAccount();
                            if (genChatPrepaid == null || genChatPrepaid.ACCOUNT.isEmpty()) {
                                results.put(0, "E-0006");
                                results.put(1, "Sorry, genChat Account not found!");
                                return results;
                            }
                            // The balance must cover two message charges: with a rate of 3, a
                            // balance of 10 leaves 7 and proceeds, while a balance of 5 leaves 2,
                            // which is below 3, and is refused.
                            double Remaining_Units_Balance = genChatPrepaid.BALANCE - genChatPrepaid.CHAT_RATE;
                            if (Remaining_Units_Balance < genChatPrepaid.CHAT_RATE) {
                                results.put(0, "E-0006");
                                results.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                return results;
                            }
                            // Makes sure a GENESIS/PDF folder exists under the public Downloads
                            // directory; the statement itself is written to GENESIS.PDF_DIR below.
                            File genesisDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GENESIS/PDF");

                            if (!genesisDir.exists()) {
                                genesisDir.mkdirs();

                            }
                            // Same statement URL and file naming as OpenPDFRecord.
                            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-DEBSTATEMENT/" + GENESIS.CURRENT_APPID + "/" + DEBMaster.Account + "/" + Date_From + "/" + Date_To + "?output=D&usercode=" + GENESIS.CURRENT_USERCODE;
                            URL += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                            File fBarcode = new File(GENESIS.PDF_DIR, "DEB_" + DEBMaster.Account + "_" + Date_From + "_" + Date_To + "_" + GENESIS.timeFileFormat.format(new Date()) + ".pdf");
                            try {
                                if (fBarcode.exists()) {
                                    boolean deleted = fBarcode.delete();
                                    if (deleted)
                                        Log.i("GENESIS-SYSTEMS", "file deleted :" + fBarcode.getPath());
                                    else
                                        Log.e("GENESIS-SYSTEMS", "file not deleted :" + fBarcode.getPath());
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                            }
                            URL url = new URL(URL);
                            Request.Builder request = new Request.Builder()
                                    .url(url);
                            Response response;
                            response = UnsafeOkHttpClient.getUnsafeOkHttpClient().newCall(request.build()).execute();
                            // On HTTP 200 the body is saved; if the file exists afterwards, the
                            // SparseArray returned by SendPrepaidPDF replaces results, so its
                            // status and message are what the user sees.
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                try (InputStream inputStream = response.body().byteStream()) {
                                    try (FileOutputStream outputStream = new FileOutputStream(fBarcode)) {
                                        byte[] buffer = new byte[4096];
                                        int bytesRead;

                                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                                            outputStream.write(buffer, 0, bytesRead);
                                        }
                                        if (fBarcode.exists()) {
                                            results = GenChatUtil.SendPrepaidPDF(SysBranch.BRName, TO, "Statement", MESSAGE, fBarcode);
                                        } else {
                                            results.put(0, "1");
                                            results.put(1, "Oops, Failed to generate file[Tracker]!!");
                                        }
                                    }
                                } catch (IOException ex) {
                                    results.put(0, "1");
                                    results.put(1, "Oops, Error saving file.<br/>" + response.message());
                                }
                            } else {
                                results.put(0, "1");
                                results.put(1, "Oops, Failed to generate file.<br/>" + response.message());
                            }
                            // The response is closed after either branch.
                            response.close();
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            results.put(0, "E-0006");
                            results.put(1, UserMessage.friendly(e));
                            results.put(2, "");
                        }
                        return results;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> results) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    String key = Utils.Number_Map_String(results, 0);
                                    String message = Utils.Number_Map_String(results, 1);
                                    if (key.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(message);
                                        return;
                                    }
                                    if (key.equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(message);
                                    } else {
                                        curActivity.dlg.ErrorDialog(message);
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
                // The send dialog closes as soon as the job is subscribed; the outcome is shown
                // later through the status overlay and the success or error dialog.
                dialog.dismiss();
            });
            tv_title.setText(Utils.fromHtml("WhatsApp <b>" + DEBMaster.Account + "</b>"));
            MessageDialog.show();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }


    /**
     * Opens the full-screen create/edit form: a null OBJ creates a new debtor, otherwise OBJ is
     * edited in place and saved. It fills the spinners from local code tables, checks the template
     * limit for new records, validates on save, and writes through ACCDB on the io scheduler, then
     * reloads the current page.
     */
    void EditItem(DEBMaster OBJ) {
        try {
            if (OBJ != null) {
                if (OBJ.Account != null) {
                    // The cash account's record cannot be edited; the status overlay is cleared
                    // before the error is shown.
                    if (OBJ.Account.equalsIgnoreCase(DEF_CASH_ACCOUNT)) {
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog("Whoops, Not Allowed To Edit Cash Account!");
                        return;
                    }
                }
            }
            // The form opens as a full-screen dialog anchored to the top.
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.TOP, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dlg.setContentView(za.co.melsania.standalonetill.R.layout.dialog_edit_debtors);
            final TextView title = dlg.findViewById(za.co.melsania.standalonetill.R.id.title);
            final ImageButton btnClose = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            final Button btnSave = dlg.findViewById(za.co.melsania.standalonetill.R.id.button);
            final TextInputEditText txtAccount = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAccount);
            // Every text field follows one pattern: a tap opens the app's keyboard, status "0"
            // writes slot 2 into the field and focuses it, and anything else shows slot 1 as an
            // error.
            txtAccount.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAccount, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAccount.setText(where);
                                txtAccount.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtName = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtName);
            final TextInputEditText txtTradeName = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtTradeName);
            txtTradeName.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTradeName, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtTradeName.setText(where);
                                txtTradeName.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtContact = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtContact);
            txtContact.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtContact, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtContact.setText(where);
                                txtContact.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtCellNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtCellNo);
            txtCellNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCellNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtCellNo.setText(where);
                                txtCellNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtEmail = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
            txtEmail.setOnClickListener(view -> {
                try {
                    // The email field passes false as the third argument where every other
                    // full-keyboard field in this form passes true.
                    Utils.OpenFullKeyboard(curActivity, txtEmail, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtEmail.setText(where);
                                txtEmail.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtIDno = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtIDno);
            txtIDno.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtIDno, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtIDno.setText(where);
                                txtIDno.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtRegNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtRegNo);
            txtRegNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtRegNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtRegNo.setText(where);
                                txtRegNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtVATNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtVATNo);
            txtVATNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtVATNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtVATNo.setText(where);
                                txtVATNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtAddress1 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress1);
            txtAddress1.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress1, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAddress1.setText(where);
                                txtAddress1.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtAddress2 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress2);
            txtAddress2.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress2, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAddress2.setText(where);
                                txtAddress2.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtAddress3 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress3);
            txtAddress3.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress3, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAddress3.setText(where);
                                txtAddress3.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtAddress4 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress4);
            txtAddress4.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress4, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAddress4.setText(where);
                                txtAddress4.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtPostCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtPostCode);
            txtPostCode.setOnClickListener(view -> {
                try {
                    // The postcode uses the numeric pad instead of the full keyboard; its hint
                    // text is passed in and its current text is parsed to an int as the starting
                    // value.
                    Utils.OpenNumberKeyboard(curActivity, 5, Objects.requireNonNull(txtPostCode.getHint()).toString(), true, Utils.String2Int(Objects.requireNonNull(txtPostCode.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtPostCode.setText(where);
                                txtPostCode.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtLicenseNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLicenseNo);
            txtLicenseNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtLicenseNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtLicenseNo.setText(where);
                                txtLicenseNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtLicenseDesc = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLicenseDesc);
            txtLicenseDesc.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtLicenseDesc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtLicenseDesc.setText(where);
                                txtLicenseDesc.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtLicenseExpDate = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLicenseExpDate);
            txtLicenseExpDate.setOnClickListener(view -> {
                try {
                    // The expiry date in the field is parsed with the pattern yyyy/MM/dd and
                    // handed to the date picker as its starting date; errors from the picker are
                    // ignored.
                    Date edt = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtLicenseExpDate.getText()).toString());
                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(txtLicenseExpDate.getHint()).toString(), "", edt, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtLicenseExpDate.setText(where);
                                txtLicenseExpDate.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtLimit = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLimit);
            txtLimit.setOnClickListener(view -> {
                try {
                    // Credit limit, sell-plus, sell-minus and cost-plus use the numeric pad with
                    // the field's current text parsed as a float.
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtLimit.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtLimit.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtLimit.setText(where);
                                txtLimit.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtSellPlus = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtSellPlus);
            txtSellPlus.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 3, Objects.requireNonNull(txtSellPlus.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtSellPlus.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtSellPlus.setText(where);
                                txtSellPlus.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtSellMinus = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtSellMinus);
            txtSellMinus.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 3, Objects.requireNonNull(txtSellMinus.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtSellMinus.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtSellMinus.setText(where);
                                txtSellMinus.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtCostPlus = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtCostPlus);
            txtCostPlus.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 3, Objects.requireNonNull(txtCostPlus.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtCostPlus.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtCostPlus.setText(where);
                                txtCostPlus.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtCRMAccNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtCRMAccNo);
            txtCRMAccNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCRMAccNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtCRMAccNo.setText(where);
                                txtCRMAccNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final TextInputEditText txtBeesAccountID = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtBeesAccountID);
            txtBeesAccountID.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtBeesAccountID, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtBeesAccountID.setText(where);
                                txtBeesAccountID.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            // Assigned to the fields, not to locals, so launchActivity can fill them with
            // coordinates picked on the map.
            txtDEBLongitude = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLongitude);
            txtDEBLongitude.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDEBLongitude, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtDEBLongitude.setText(where);
                                txtDEBLongitude.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            txtDEBLatitude = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLatitude);
            txtDEBLatitude.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDEBLatitude, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtDEBLatitude.setText(where);
                                txtDEBLatitude.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            final Spinner spCostPlusCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.spCostPlusCode);
            final Spinner spStatus = dlg.findViewById(za.co.melsania.standalonetill.R.id.spStatus);
            final Spinner spVAT = dlg.findViewById(za.co.melsania.standalonetill.R.id.spVAT);
            final Spinner spSalesRep = dlg.findViewById(za.co.melsania.standalonetill.R.id.spSalesRep);
            final Spinner spArea = dlg.findViewById(za.co.melsania.standalonetill.R.id.spArea);
            final Spinner spPriceCat = dlg.findViewById(za.co.melsania.standalonetill.R.id.spPriceCat);
            final Spinner spLicenseType = dlg.findViewById(za.co.melsania.standalonetill.R.id.spLicenseType);
            final Spinner spLicenseExpAction = dlg.findViewById(za.co.melsania.standalonetill.R.id.spLicenseExpAction);
            final Spinner spChannel = dlg.findViewById(za.co.melsania.standalonetill.R.id.spChannel);
            final Switch swtPreAuthInd = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtPreAuthInd);
            final Switch swtBEESInd = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtBEESInd);
            final Switch swtAllowDebtorDeals = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtAllowDebtorDeals);
            final Switch swtAllowPromotion = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtAllowPromotion);
            final Switch swtPickupAllowed = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtPickupAllowed);
            final Switch swtHasEmptiesLoan = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtHasEmptiesLoan);
            // The name field opens the keyboard for the account name.
            txtName.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtName, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtName.setText(where);
                                txtName.requestFocus();
                                // new debtors continue straight on to the cellphone entry
                                if (OBJ == null) {
                                    txtCellNo.performClick();
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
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
            Button btnMyLocation = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnMyLocation);
            // Copies the device position held in GENESIS into the coordinate fields.
            btnMyLocation.setOnClickListener(v -> {
                txtDEBLongitude.setText(String.valueOf(GENESIS.LONGITUDE));
                txtDEBLatitude.setText(String.valueOf(GENESIS.LATITUDE));
            });
            Button btnMapLocation = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnMapLocation);
            // Opens the map in pick mode for a debtor; when editing, the account is passed as
            // PICK_CODE. The chosen coordinates come back as LATITUDE and LONGITUDE through
            // launchActivity.
            btnMapLocation.setOnClickListener(v -> {
                Intent intent = new Intent(curActivity, MapActivity.class);
                intent.putExtra("ADD_DEBTOR_MAKERS", false);
                intent.putExtra("ADD_STORE_MAKERS", false);
                intent.putExtra("CREATE_NEW_DEBTOR", false);
                intent.putExtra("PICK_TYPE", "DEBTOR");
                if (OBJ != null) {
                    intent.putExtra("PICK_CODE", OBJ.Account);
                }
                launchActivity.launch(intent);
            });
            btnClose.setOnClickListener(view -> dlg.dismiss());
            // Five tabs switch between five sections: tab position 0 to 4 shows the matching
            // section and hides the other four.
            final LinearLayout tabGeneral = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabGeneral);
            final LinearLayout tabAddress = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabAddress);
            final LinearLayout tabFinancial = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabFinancial);
            final LinearLayout tabSales = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabSales);
            final LinearLayout tabBees = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabBees);
            TabLayout tabLayout = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText("General"));
            tabLayout.addTab(tabLayout.newTab().setText("Address"));
            tabLayout.addTab(tabLayout.newTab().setText("Financial"));
            tabLayout.addTab(tabLayout.newTab().setText("Sales"));
            tabLayout.addTab(tabLayout.newTab().setText("Bees"));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tabGeneral.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                    tabAddress.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
                    tabFinancial.setVisibility(tab.getPosition() == 2 ? View.VISIBLE : View.GONE);
                    tabSales.setVisibility(tab.getPosition() == 3 ? View.VISIBLE : View.GONE);
                    tabBees.setVisibility(tab.getPosition() == 4 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // Channel choices come from the DEBSCH code table. When it is empty, a single "N/A"
            // entry with an empty code is added; it is created under the SYSPRC group, but only
            // its empty code reaches the save.
            List<SysCodeMaster> listChannel = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "DEBSCH");
            if (listChannel.isEmpty()) {
                SysCodeMaster mo = new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", "");
                mo.DESCRIPTION = "N/A";
                listChannel.add(mo);
            }
            spSysCodeMasterAdapter spChannelAdapter = new spSysCodeMasterAdapter(curActivity, za.co.melsania.standalonetill.R.layout.combo_item, za.co.melsania.standalonetill.R.id.txtTitle, listChannel);
            spChannel.setAdapter(spChannelAdapter);
            // Price categories come from SYSPRC. When the table is empty, a single "Default" entry
            // with code "01" is added, so the required price category can still be satisfied.
            List<SysCodeMaster> listPrice = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "SYSPRC");
            if (listPrice.isEmpty()) {
                SysCodeMaster mo = new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", "01");
                mo.DESCRIPTION = "Default";
                listPrice.add(mo);
            }
            spSysCodeMasterAdapter spPriceAdapter = new spSysCodeMasterAdapter(curActivity, za.co.melsania.standalonetill.R.layout.combo_item, za.co.melsania.standalonetill.R.id.txtTitle, listPrice);
            spPriceCat.setAdapter(spPriceAdapter);
            // The area list gets a leading "N/A" entry with an empty code, which a debtor may
            // keep.
            List<DEBArea> listArea = myDB.getDEBAreas(GENESIS.CurrentProfile.CO);
            listArea.add(0, new DEBArea(GENESIS.CurrentProfile.CO, "", "N/A"));
            List<SysSalesRep> listSalesReps = new ArrayList<>();
            // The rep list mirrors the filter spinner: all branch reps behind an "N/A" entry with
            // an empty code, or only the restricted rep as "Default". "N/A" fails the sales rep
            // check on save.
            if (SALE_REP.isEmpty()) {
                listSalesReps = myDB.getSalesReps(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                listSalesReps.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", "N/A"));
            } else {
                listSalesReps.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SALE_REP, "Default"));
            }
            spDEBAreaAdapter adapterArea = new spDEBAreaAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, listArea);
            spArea.setAdapter(adapterArea);
            SpSaleRepsAdapter adapterSRP = new SpSaleRepsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, listSalesReps);
            spSalesRep.setAdapter(adapterSRP);
            if (OBJ != null) {
                // The account code is locked for existing records because it identifies the row
                // that updateDEBMaster writes back.
                txtAccount.setEnabled(false);
                txtAccount.setText(OBJ.Account);
                txtName.setText(OBJ.Name);
                txtTradeName.setText(OBJ.TradeName);
                txtContact.setText(OBJ.Contact);
                txtCellNo.setText(OBJ.CellPhone);
                txtEmail.setText(OBJ.Email);
                txtIDno.setText(OBJ.IdNo);
                txtAddress1.setText(OBJ.BusAddress1);
                txtAddress2.setText(OBJ.BusAddress2);
                txtAddress3.setText(OBJ.BusAddress3);
                txtAddress4.setText(OBJ.BusAddress4);
                txtPostCode.setText(OBJ.BusPostCode);
                txtLicenseNo.setText(OBJ.LicenseNo);
                txtLicenseExpDate.setText(OBJ.LicenseExpDate);
                txtLicenseDesc.setText(OBJ.LicenseDescription);
                txtRegNo.setText(OBJ.CORegNo);
                txtVATNo.setText(OBJ.VATNumber);
                txtBeesAccountID.setText(OBJ.BeesAccountID);
                txtCRMAccNo.setText(OBJ.CRMAccNo);
                txtDEBLongitude.setText(OBJ.Longitude);
                txtDEBLatitude.setText(OBJ.Latitude);
                txtCostPlus.setText(Utils.formatDecimal(OBJ.CostPlus));
                txtSellMinus.setText(Utils.formatDecimal(OBJ.SellMinus));
                txtSellPlus.setText(Utils.formatDecimal(OBJ.SellPlus));
                // Cost-plus codes L, B, A and S select entries 0 to 3. Any other code leaves the
                // spinner on its layout default, which the save then reads back.
                switch (OBJ.CostPlusCode) {
                    case "L":
                        spCostPlusCode.setSelection(0);
                        break;
                    case "B":
                        spCostPlusCode.setSelection(1);
                        break;
                    case "A":
                        spCostPlusCode.setSelection(2);
                        break;
                    case "S":
                        spCostPlusCode.setSelection(3);
                        break;
                }
                txtLimit.setText(Utils.formatDecimal(OBJ.CreditLimit));
                swtAllowDebtorDeals.setChecked(OBJ.DebDeal.equalsIgnoreCase("Y"));
                swtAllowPromotion.setChecked(OBJ.AllowPromo.equalsIgnoreCase("Y"));
                swtBEESInd.setChecked(OBJ.BEESInd.equalsIgnoreCase("Y"));
                swtPreAuthInd.setChecked(OBJ.PreAuthInd.equalsIgnoreCase("Y"));
                swtHasEmptiesLoan.setChecked(OBJ.HasEmptiesLoan.equalsIgnoreCase("Y"));
                swtPickupAllowed.setChecked(OBJ.PickupAllowed.equalsIgnoreCase("Y"));
                // If the record's rep is not in the list (by SysSalesRep's own equality), it is
                // appended under its code as the label, so the spinner can select it; the area is
                // handled the same way below.
                SysSalesRep srObj = new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, OBJ.Salesrep, OBJ.Salesrep);
                if (!listSalesReps.contains(srObj)) {
                    listSalesReps.add(srObj);
                }
                spSalesRep.setSelection(listSalesReps.indexOf(srObj));
                DEBArea areaObj = new DEBArea(GENESIS.CurrentProfile.CO, OBJ.Area, OBJ.Area);
                if (!listArea.contains(areaObj)) {
                    listArea.add(areaObj);
                }
                spArea.setSelection(listArea.indexOf(areaObj));
                // The price category and channel are found with indexOf on an equal SysCodeMaster.
                // An empty code selects the first entry.
                if (!OBJ.PriceCat.isEmpty()) {
                    SysCodeMaster pcMaster = new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", OBJ.PriceCat);
                    spPriceCat.setSelection(listPrice.indexOf(pcMaster));
                } else {
                    spPriceCat.setSelection(0);
                }
                if (!OBJ.Channel.isEmpty()) {
                    SysCodeMaster pcMaster = new SysCodeMaster(GENESIS.CurrentProfile.CO, "DEBSCH", OBJ.Channel);
                    spChannel.setSelection(listChannel.indexOf(pcMaster));
                } else {
                    spChannel.setSelection(0);
                }
                // Status "O" selects 0 and "H" selects 1; VAT "I", "E" and "N" select 0, 1 and 2.
                // Other values pass -1.
                if (OBJ.Status.equalsIgnoreCase("O")) {
                    spStatus.setSelection(0);
                } else if (OBJ.Status.equalsIgnoreCase("H")) {
                    spStatus.setSelection(1);
                } else {
                    spStatus.setSelection(-1);
                }
                if (OBJ.VATIndicator.equalsIgnoreCase("I")) {
                    spVAT.setSelection(0);
                } else if (OBJ.VATIndicator.equalsIgnoreCase("E")) {
                    spVAT.setSelection(1);
                } else if (OBJ.VATIndicator.equalsIgnoreCase("N")) {
                    spVAT.setSelection(2);
                } else {
                    spVAT.setSelection(-1);
                }
                // Licence expiry action "W" selects 1 and "I" selects 2; anything else selects 0.
                // Licence type TEMPORARY selects 1 and WHOLESALER selects 2; anything else selects
                // 0.
                switch (OBJ.LicenseExpAction) {
                    case "W":
                        spLicenseExpAction.setSelection(1);
                        break;
                    case "I":
                        spLicenseExpAction.setSelection(2);
                        break;
                    default:
                        spLicenseExpAction.setSelection(0);
                        break;
                }
                switch (OBJ.LicenseType) {
                    case "TEMPORARY":
                        spLicenseType.setSelection(1);
                        break;
                    case "WHOLESALER":
                        spLicenseType.setSelection(2);
                        break;
                    default:
                        spLicenseType.setSelection(0);
                        break;
                }
            } else {
                // New records get an editable account field, which may be left blank to have a
                // number generated on save.
                txtAccount.setEnabled(true);
                if (mTEMPLATE != null) {
                    // Here the count covers all reps, and creation is refused only when it already
                    // exceeds MaxDebtors: with a cap of 100, a total of 101 stops the form before
                    // it is shown, while 100 lets it open.
                    if (mTEMPLATE.MaxDebtors != 0) {
                        int TotalCustomers = ACCDB.Total_DEBMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", new String[]{}, new String[]{});
                        if (mTEMPLATE.MaxDebtors < TotalCustomers) {
                            curActivity.dlg.ErrorDialog("Maximum Records Reached!");
                            return;
                        }
                    }
                }
                // New records start on the first price category.
                spPriceCat.setSelection(0);
            }
            // Copies the form into the record, generates an account code when blank, validates,
            // then saves in the background. Each validation failure returns before dlg.dismiss, so
            // the form stays open with its values.
            btnSave.setOnClickListener(view -> {
                // Edits change the DEBMaster passed in, which is the same object the list adapter
                // holds.
                DEBMaster debObj = OBJ;
                if (OBJ == null) {
                    debObj = new DEBMaster();
                }
                // A blank status becomes "O"; the status spinner below then overwrites it.
                if (debObj.Status.isEmpty()) {
                    debObj.Status = "O";
                }
                // Saved records always belong to the shared debtor company and branch, whatever
                // company they were loaded with.
                debObj.CO = GENESIS.SHARE_BRANCH.SHDEBCO;
                debObj.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                debObj.Account = Objects.requireNonNull(txtAccount.getText()).toString();
                debObj.Name = Objects.requireNonNull(txtName.getText()).toString();
                debObj.TradeName = Objects.requireNonNull(txtTradeName.getText()).toString();
                debObj.Contact = Objects.requireNonNull(txtContact.getText()).toString();
                debObj.CellPhone = Objects.requireNonNull(txtCellNo.getText()).toString();
                debObj.Email = Objects.requireNonNull(txtEmail.getText()).toString();
                debObj.IdNo = Objects.requireNonNull(txtIDno.getText()).toString();
                debObj.CORegNo = Objects.requireNonNull(txtRegNo.getText()).toString();
                debObj.VATNumber = Objects.requireNonNull(txtVATNo.getText()).toString();
                debObj.BusAddress1 = Objects.requireNonNull(txtAddress1.getText()).toString();
                debObj.BusAddress2 = Objects.requireNonNull(txtAddress2.getText()).toString();
                debObj.BusAddress3 = Objects.requireNonNull(txtAddress3.getText()).toString();
                debObj.BusAddress4 = Objects.requireNonNull(txtAddress4.getText()).toString();
                debObj.BusPostCode = Objects.requireNonNull(txtPostCode.getText()).toString();
                debObj.CreditLimit = Utils.String2Float(Objects.requireNonNull(txtLimit.getText()).toString());
                debObj.CostPlus = Utils.String2Float(Objects.requireNonNull(txtCostPlus.getText()).toString());
                debObj.SellPlus = Utils.String2Float(Objects.requireNonNull(txtSellPlus.getText()).toString());
                debObj.SellMinus = Utils.String2Float(Objects.requireNonNull(txtSellMinus.getText()).toString());
                // Cost-plus code, status and VAT indicator come from Utils.StripCode applied to
                // the selected spinner text.
                debObj.CostPlusCode = Utils.StripCode(Objects.requireNonNull(spCostPlusCode.getSelectedItem()).toString());
                debObj.Status = Utils.StripCode(Objects.requireNonNull(spStatus.getSelectedItem()).toString());
                debObj.VATIndicator = Utils.StripCode(Objects.requireNonNull(spVAT.getSelectedItem()).toString());
                debObj.AllowPromo = swtAllowPromotion.isChecked() ? "Y" : "N";
                debObj.DebDeal = swtAllowDebtorDeals.isChecked() ? "Y" : "N";
                debObj.BEESInd = swtBEESInd.isChecked() ? "Y" : "N";
                debObj.PreAuthInd = swtPreAuthInd.isChecked() ? "Y" : "N";
                debObj.HasEmptiesLoan = swtHasEmptiesLoan.isChecked() ? "Y" : "N";
                debObj.PickupAllowed = swtPickupAllowed.isChecked() ? "Y" : "N";
                debObj.BeesAccountID = Objects.requireNonNull(txtBeesAccountID.getText()).toString();
                debObj.CRMAccNo = Objects.requireNonNull(txtCRMAccNo.getText()).toString();
                debObj.Longitude = Objects.requireNonNull(txtDEBLongitude.getText()).toString();
                debObj.Latitude = Objects.requireNonNull(txtDEBLatitude.getText()).toString();
                debObj.LicenseNo = Objects.requireNonNull(txtLicenseNo.getText()).toString();
                debObj.LicenseDescription = Objects.requireNonNull(txtLicenseDesc.getText()).toString();
                debObj.LicenseExpDate = Objects.requireNonNull(txtLicenseExpDate.getText()).toString();
                // generate account numbers until an unused one is found
                if (debObj.Account.isEmpty()) {
                    // When no account was typed, codes are drawn from GenerateDocNo under the
                    // DEBMSA/DEB keys, repeating while checkDEBMasterNo returns true for the
                    // shared company. This happens before the name and cellphone checks, so a
                    // rejected form has still drawn a number.
                    do {
                        debObj.Account = myDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "DEBMSA", "DEB", 210000, "");
                    } while (ACCDB.checkDEBMasterNo(debObj.CO, debObj.Account));
                }
                // The account can only still be empty here if the generator itself returned an
                // empty code.
                if (debObj.Account.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Account Number is required");
                    return;
                }
                if (debObj.Name.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Account Name is required");
                    return;
                }
                if (debObj.CellPhone.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Cellphone is required");
                    return;
                }
                // For a profile group of "BEES" the indicator is forced to "Y" whatever the switch
                // shows, and the account ID on that tab becomes mandatory.
                if (GENESIS.CurrentProfile != null) {
                    if (GENESIS.CurrentProfile.PROFILE_GROUP != null) {
                        if (GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("BEES")) {
                            if (!debObj.BEESInd.equalsIgnoreCase("Y")) {
                                debObj.BEESInd = "Y";
                            }
                            if (debObj.BeesAccountID.isEmpty()) {
                                curActivity.dlg.ErrorDialog("BEES Acc.ID is required");
                                return;
                            }
                        }
                    }
                }
                // Spinner values are copied only when something is selected; otherwise the record
                // keeps its earlier value.
                if (spLicenseExpAction.getSelectedItem() != null) {
                    debObj.LicenseExpAction = Utils.StripCode(spLicenseExpAction.getSelectedItem().toString());
                }
                if (spLicenseType.getSelectedItem() != null) {
                    debObj.LicenseType = Utils.StripCode(spLicenseType.getSelectedItem().toString());
                }
                if (spSalesRep.getSelectedItem() != null) {
                    SysSalesRep srObj = ((SysSalesRep) spSalesRep.getSelectedItem());
                    if (srObj != null) {
                        debObj.Salesrep = srObj.RepCode;
                    }
                }
                if (spPriceCat.getSelectedItem() != null) {
                    SysCodeMaster pcObj = ((SysCodeMaster) spPriceCat.getSelectedItem());
                    if (pcObj != null) {
                        debObj.PriceCat = pcObj.CODE;
                    }
                }
                if (spChannel.getSelectedItem() != null) {
                    SysCodeMaster pcObj = ((SysCodeMaster) spChannel.getSelectedItem());
                    if (pcObj != null) {
                        debObj.Channel = pcObj.CODE;
                    }
                }
                if (spArea.getSelectedItem() != null) {
                    DEBArea dbObj = ((DEBArea) spArea.getSelectedItem());
                    if (dbObj != null) {
                        debObj.Area = dbObj.AREA;
                    }
                }
                // Rep and price category are checked after copying, so choosing the "N/A" rep
                // entry, whose code is empty, is refused here.
                if ((debObj.Salesrep == null) || (debObj.Salesrep.isEmpty())) {
                    curActivity.dlg.ErrorDialog("Sales rep. is required");
                    return;
                }
                if ((debObj.PriceCat == null) || (debObj.PriceCat.isEmpty())) {
                    curActivity.dlg.ErrorDialog("Price Category is required");
                    return;
                }
                curActivity.dlg.StatusView(true, "Please Wait...");
                DEBMaster finalDebObj = debObj;
                // The save and its change trigger run on the io scheduler. finalDebObj exists
                // because the lambda needs an effectively final reference.
                Observable.fromCallable(() -> {
                    SparseArray<String> ressp = new SparseArray<>();
                    try {
                        if (ACCDB.updateDEBMaster(finalDebObj)) {
                            // After a successful save, an app trigger records a DEBTOR UPDATE with
                            // the account code and the record's recID; a failed save writes no
                            // trigger.
                            myDB.createAppTrigger(finalDebObj.CO, finalDebObj.Branch, "DEBTOR", "UPDATE", "", finalDebObj.Account, "", "", finalDebObj.Account, String.valueOf(finalDebObj.recID), "");
                            ressp.append(0, "0");
                            ressp.append(1, "Done");
                        } else {
                            ressp.append(0, "EX");
                            ressp.append(1, "Failed To Update Debtor!");
                        }
                    } catch (Exception e) {
                        ressp.append(0, "EX");
                        ressp.append(1, UserMessage.friendly(e));
                    }
                    return ressp;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> ressp) {
                        curActivity.dlg.StatusView(false, "");
                        String code = "";
                        try {
                            code = Utils.Number_Map_String(ressp, 0);
                            String msg = Utils.Number_Map_String(ressp, 1);
                            if (code.isEmpty()) {
                                curActivity.dlg.ErrorDialog(msg);
                            } else if (code.equalsIgnoreCase("0")) {
                                // failures while refreshing after a successful save are ignored
                                try {
                                    RefreshMethod(last_page);
                                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        } catch (Exception ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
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
                // The form closes as soon as the save is queued; success is silent apart from the
                // refresh, and failures appear as error dialogs.
                dlg.dismiss();
            });
            if (OBJ != null) {
                title.setText(Utils.fromHtml("Edit Customer: " + OBJ.Name));
            } else {
                title.setText(Utils.fromHtml("New Customer"));
            }
            dlg.show();
            // For a new record, the name keyboard opens immediately after the form is shown,
            // starting the name-then-cellphone sequence.
            if (OBJ == null) {
                txtName.performClick();
            }
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }


    /**
     * Options menu for one tapped debtor: statement, map, contacts, edit profile link, virtual
     * card, authenticator code and delete. Each button closes the menu after starting its action.
     */
    protected void DocOptions(final DEBMaster master) {
        try {

            // The cash account gets no menu; the tap is ignored.
            if (DEF_CASH_ACCOUNT.equalsIgnoreCase(master.Account)) {
                return;
            }

            final GenesisDialog dlgOpt = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgOpt.setContentView(R.layout.dlg_profile_tasks);
            final TextView title = dlgOpt.findViewById(R.id.title);
            final ImageButton btnClose = dlgOpt.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlgOpt.dismiss());

            final Button btnHistory = dlgOpt.findViewById(R.id.btn1);
            final Button btnMap = dlgOpt.findViewById(R.id.btn2);
            final Button btnContacts = dlgOpt.findViewById(R.id.btn3);
            final Button btnEdit = dlgOpt.findViewById(R.id.btn4);
            final Button btnCard = dlgOpt.findViewById(R.id.btn5);
            final Button btnAuth = dlgOpt.findViewById(R.id.btn6);
            final Button btnDelete = dlgOpt.findViewById(R.id.btn7);

            btnHistory.setVisibility(View.VISIBLE);
            btnMap.setVisibility(View.VISIBLE);
            btnContacts.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            btnCard.setVisibility(View.VISIBLE);
            btnAuth.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);

            btnHistory.setText(Utils.fromHtml("Statement"));
            btnMap.setText(Utils.fromHtml("Map"));
            btnContacts.setText(Utils.fromHtml("Contacts"));
            btnEdit.setText(Utils.fromHtml("Edit Profile Link"));
            btnCard.setText(Utils.fromHtml("Virtual Card"));
            btnAuth.setText(Utils.fromHtml("Generate<br/>Authenticator Code"));
            btnDelete.setText(Utils.fromHtml("Delete"));

            btnHistory.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnMap.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnContacts.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnEdit.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnCard.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnDelete.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.delete_50), null, null);
            btnAuth.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.genauth_50x50), null, null);

            btnHistory.setOnClickListener(v -> {
                try {
                    StatementOptions(master);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                dlgOpt.dismiss();
            });

            btnMap.setOnClickListener(v -> {
                try {
                    // Joins the non-empty address lines and the postcode with ", ". For an empty
                    // first line, "Main Rd" as the second and "2000" as the postcode, the address
                    // is "Main Rd, 2000".
                    String address = master.BusAddress1;
                    if (!master.BusAddress2.isEmpty()) {
                        if (!address.isEmpty()) {
                            address += ", ";
                        }
                        address += master.BusAddress2;
                    }
                    if (!master.BusAddress3.isEmpty()) {
                        if (!address.isEmpty()) {
                            address += ", ";
                        }
                        address += master.BusAddress3;
                    }
                    if (!master.BusAddress4.isEmpty()) {
                        if (!address.isEmpty()) {
                            address += ", ";
                        }
                        address += master.BusAddress4;
                    }
                    if (!master.BusPostCode.isEmpty()) {
                        if (!address.isEmpty()) {
                            address += ", ";
                        }
                        address += master.BusPostCode;
                    }

                    // Opens the map in view mode with the debtor's name, joined address and stored
                    // coordinates. Missing activities are reported separately from other failures.
                    Intent intent = new Intent(curActivity, MapActivity.class);
                    intent.putExtra("ADD_DEBTOR_MAKERS", false);
                    intent.putExtra("ADD_STORE_MAKERS", false);
                    intent.putExtra("CREATE_NEW_DEBTOR", false);
                    intent.putExtra("TARGET_NAME", master.Name);
                    intent.putExtra("ADDRESS", address);
                    intent.putExtra("TARGET_LAT", master.Latitude);
                    intent.putExtra("TARGET_LNG", master.Longitude);
                    launchActivity.launch(intent);
                } catch (ActivityNotFoundException e) {
                    curActivity.dlg.ErrorDialog("Whoops, No Map Application Found");
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog("Whoops, failed to open location");
                    e.fillInStackTrace();
                }
                dlgOpt.dismiss();
            });

            btnContacts.setOnClickListener(v -> {
                try {
                    // Contacts open in their own screen with the whole DEBMaster object as an
                    // extra.
                    Intent addNewContactIntent = new Intent(curActivity, DEBContactsActivity.class);
                    addNewContactIntent.putExtra("DEBMASTER", master);
                    launchActivity.launch(addNewContactIntent);
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    e.fillInStackTrace();
                }
                dlgOpt.dismiss();
            });

            //generate authenticator code
            btnAuth.setOnClickListener(v -> {
                try {
                    GenerateAuthLinkCode(master);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
                dlgOpt.dismiss();
            });

            //edit
            btnEdit.setOnClickListener(v -> {
                try {
                    GenerateProfileLink("EDIT", master);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
                dlgOpt.dismiss();
            });

            //card
            btnCard.setOnClickListener(v -> {
                try {
                    GenerateProfileLink("CARD", master);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
                dlgOpt.dismiss();
            });

            //delete
            btnDelete.setOnClickListener(v -> {
                try {
                    DeleteItem(master);
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    e.fillInStackTrace();
                }
                dlgOpt.dismiss();
            });

            title.setText(Utils.fromHtml("<b>" + master.Name + "</b>"));
            dlgOpt.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Asks for a cellphone, an email and delivery channels, then asks the server for a profile
     * link for the account: "EDIT" gives an editing link, any other task (such as "CARD") a
     * virtual card. A returned link is shown as a QR code on screen and on the customer displays,
     * with share and print options.
     */
    void GenerateProfileLink(String p_task, DEBMaster USR) {
        try {
            // The printer is created here when missing, because the print option below needs it.
            if (myPrinter == null) {
                myPrinter = new MyPrinter(curActivity);
            }

            if (USR != null) {
                //bring up a dialog to ask for the number and email of the patron to send the link
                try {
                    final GenesisDialog dialogX = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialogX.setContentView(za.co.melsania.standalonetill.R.layout.dialog_profile_link);
                    final TextView title = dialogX.findViewById(za.co.melsania.standalonetill.R.id.title);
                    final ImageButton btnClose = dialogX.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                    final Button btnGenerate = dialogX.findViewById(za.co.melsania.standalonetill.R.id.button);
                    final TextInputEditText txtCellphone = dialogX.findViewById(za.co.melsania.standalonetill.R.id.txtCellphone);
                    final TextInputEditText txtEmail = dialogX.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
                    final Switch swtSMS = dialogX.findViewById(za.co.melsania.standalonetill.R.id.swtSendSMS);
                    final Switch swtWApp = dialogX.findViewById(za.co.melsania.standalonetill.R.id.swtSendWhatsApp);
                    final Switch swtEmail = dialogX.findViewById(za.co.melsania.standalonetill.R.id.swtSendEMAIL);

                    btnClose.setOnClickListener(v -> dialogX.dismiss());
                    // The contact fields start from the account's stored cellphone and email.
                    txtCellphone.setText(USR.CellPhone);
                    txtEmail.setText(USR.Email);

                    btnGenerate.setOnClickListener(v -> {
                        try {
                            curActivity.dlg.StatusView(true, "Please wait...");
                            Observable.fromCallable((Callable<SparseArray<String>>) () -> {
                                final SparseArray response_data = new SparseArray<>();
                                try {
                                    String cellphone = Objects.requireNonNull(txtCellphone.getText()).toString();
                                    String email = Objects.requireNonNull(txtEmail.getText()).toString();
                                    boolean sendWhatsapp = swtWApp.isChecked();
                                    boolean sendSMS = swtSMS.isChecked();
                                    boolean sendEMAIL = swtEmail.isChecked();

                                    // Edit links are requested with a 60-minute expiry; every
                                    // other task passes 0.
                                    int link_expiry_minutes = 0;
                                    if (p_task.equalsIgnoreCase("EDIT")) {
                                        link_expiry_minutes = 60;
                                    }
                                    // Without a current profile the empty response_data is
                                    // returned, which then has no link in slot 2 and shows "failed
                                    // to generate link".
                                    return GENESIS.CurrentProfile != null ?
                                            GENESIS.connection.GenerateProfileLink(GENESIS.CurrentProfile, p_task, "DEB",
                                                USR.Account, GENESIS.CurrentProfile.PROFILE_GROUP, cellphone, email,
                                                sendWhatsapp, sendSMS, sendEMAIL, link_expiry_minutes,
                                                new ServerConnection.ProgressListener() {
                                                    @Override
                                                    public void onProgressMessage(String p_progress) {
                                                    }
                                                }) : response_data;
                                } catch (Exception ex) {
                                    response_data.put(0, "13");
                                    response_data.put(1, "Something went wrong");
                                }
                                return response_data;
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(SparseArray<String> data) {
                                    try {
                                        // Slot 2 of the server reply holds the link and slot 1 the
                                        // text shown beneath the QR code.
                                        final String response_link = Utils.Number_Map_String(data, 2);
                                        final String profile_link = Utils.Number_Map_String(data, 1);

                                        dialogX.dismiss();
                                        curActivity.dlg.StatusView(false, "");

                                        // Any non-empty link counts as success; the reply's status
                                        // slot is not checked.
                                        if (!response_link.isEmpty()) {
                                            Bitmap finalImgQR = null;
                                            try {
                                                // The QR image is 300 by 300. If it cannot be made,
                                                // the image stays null and image sharing is skipped.
                                                finalImgQR = Utils.GenerateQRCode(response_link, 300, 300);
                                            } catch (Exception e) {
                                                e.fillInStackTrace();
                                            }

                                            //show on front display
                                            try {
                                                // The link also goes to the third-party display, and
                                                // the bitmap to the built-in display; updateDisplays
                                                // restores both when the dialog closes.
                                                thirdPartyUtil.showLCDQRcode(response_link);
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            try {
                                                if (GENESIS.CurrentProfile != null) {
                                                    curActivity.lcd.SetLCDImage(finalImgQR);
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            // The dialog text shows account and name in bold,
                                            // followed by the server's text.
                                            String details = "Account: <b>" + USR.Account + "</b><br>Name: <b>" + USR.Name + "</b><br>" + profile_link;

                                            final String mTitle = p_task.equalsIgnoreCase("EDIT") ? "Edit Profile Link" : "Virtual Card";

                                            final Bitmap finalImgQR1 = finalImgQR;

                                            curActivity.dlg.ImageDialog(mTitle, finalImgQR, details, true, true, new DialogUtils.DialogImageListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    updateDisplays();
                                                }

                                                @Override
                                                public void onShareText() {
                                                    try {
                                                        // Sharing reports an error dialog when no app
                                                        // accepts the share; exceptions inside these
                                                        // callbacks are rethrown unchecked.
                                                        if (!Utils.ShareText(curActivity, mTitle, response_link)) {
                                                            curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                        }
                                                    } catch (Exception e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                }

                                                @Override
                                                public void onShareImage() {
                                                    try {
                                                        if (finalImgQR1 != null) {
                                                            if (!Utils.ShareImage(curActivity, "genLink" + p_task + "_DEB_" + USR.Account, finalImgQR1)) {
                                                                curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                }

                                                @Override
                                                public void onPrint() {
                                                    try {
                                                        // Prints a QR slip with account and name below the
                                                        // code. Only print status "0" counts as success.
                                                        String textData = "Account: " + USR.Account + "\n" +
                                                            "name: " + USR.Name;
                                                        StringBuilder strData = MyPrinter.QR_CODE_Slip(null, null, response_link, mTitle, textData);
                                                        String print_code = Utils.Number_Map_String(myPrinter.PrintSlip(curActivity,
                                                            "genLink" + p_task + "_DEB_" + USR.Account, strData), 0);

                                                        if (!print_code.equalsIgnoreCase("0")) {
                                                            curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                                                        }
                                                    } catch (Exception e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable ex) {
                                                    updateDisplays();
                                                    curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                                }
                                            });
                                        } else {
                                            curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                        }
                                    } catch (Exception ex) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    dialogX.dismiss();
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                                }

                                @Override
                                public void onComplete() {}
                            });
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                    txtCellphone.setOnClickListener(v -> {
                        try {
                            Utils.OpenFullKeyboard(curActivity, txtCellphone, true, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(final SparseArray<String> result) {
                                    final String status = Utils.Number_Map_String(result, 0);
                                    final String message = Utils.Number_Map_String(result, 1);
                                    final String value = Utils.Number_Map_String(result, 2);

                                    if (status.equalsIgnoreCase("0")) {
                                        txtCellphone.setText(value);
                                    } else {
                                        curActivity.dlg.ErrorDialog(message);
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

                    txtEmail.setOnClickListener(v -> {
                        try {
                            Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(final SparseArray<String> result) {
                                    final String status = Utils.Number_Map_String(result, 0);
                                    final String message = Utils.Number_Map_String(result, 1);
                                    final String value = Utils.Number_Map_String(result, 2);

                                    if (status.equalsIgnoreCase("0")) {
                                        txtEmail.setText(value);
                                    } else {
                                        curActivity.dlg.ErrorDialog(message);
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

                    // The dialog title follows the task: "Edit Profile Link" for EDIT, "Virtual
                    // Card" otherwise.
                    title.setText(Utils.fromHtml(p_task.equalsIgnoreCase("EDIT") ? "Edit Profile Link" : "Virtual Card"));
                    dialogX.show();
                } catch (Exception e) {
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            } else {
                // A null account shows "Invalid User Record!" and no dialog opens.
                curActivity.dlg.ErrorDialog("Invalid User Record!");
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Same flow as GenerateProfileLink, but for registering a new debtor: the task is "REGISTER",
     * no account is passed and no expiry is set. The QR dialog, share and print steps are the
     * same.
     */
    void GenerateNewProfileLink() {
        try {
            if(myPrinter == null)
                myPrinter = new MyPrinter(curActivity);

            try {
                //===STEP:::Build the profile link dialog
                GenesisDialog dialog_SalaryData = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_SalaryData.setContentView(za.co.melsania.standalonetill.R.layout.dialog_profile_link);

                TextView title = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.title);
                ImageButton btnClose = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                Button button = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.button);
                TextInputEditText txtCellphone = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.txtCellphone);
                TextInputEditText txtEmail = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
                Switch swtSendSMS = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.swtSendSMS);
                Switch swtSendWhatsApp = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.swtSendWhatsApp);
                Switch swtSendEMAIL = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.swtSendEMAIL);

                //===STEP:::Close Dialog
                btnClose.setOnClickListener(v -> dialog_SalaryData.dismiss());

                button.setOnClickListener(v -> {
                    try{
                        //===STEP:::Show Wait Dialog
                        curActivity.dlg.StatusView(true, "Please wait...");

                        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
                            //===STEP:::Define Output
                            SparseArray<String> map = new SparseArray<>();
                            try {
                                //===STEP:::Gather Data
                                String cellphone = Objects.requireNonNull(txtCellphone.getText()).toString();
                                String email = Objects.requireNonNull(txtEmail.getText()).toString();
                                boolean sendWA = swtSendWhatsApp.isChecked();
                                boolean sendSMS = swtSendSMS.isChecked();
                                boolean sendEmail = swtSendEMAIL.isChecked();

                                // Without a current profile the empty map is returned, which ends
                                // in the "failed to generate link" error.
                                if (GENESIS.CurrentProfile != null) {
                                    //=======CALL Generate New Profile Link
                                    return GENESIS.connection.GenerateProfileLink(GENESIS.CurrentProfile, "REGISTER", "DEB", "", GENESIS.CurrentProfile.PROFILE_GROUP, cellphone, email, sendWA, sendSMS, sendEmail, 0, new ServerConnection.ProgressListener() {
                                        @Override
                                        public void onProgressMessage(String message) {
                                        }
                                    });
                                }
                                return map;
                            }
                            catch (Exception e) {
                                map.put(0, "13");
                                map.put(1, "Something went wrong");
                                return map;
                            }
                        });

                        observable.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> map) {
                                        try {
                                            //===STEP:::Define output variables
                                            String response_link = Utils.Number_Map_String(map, 2);
                                            // Slot 1 of the reply is shown under the "New Profile
                                            // Link" heading in the dialog.
                                            String status_message = Utils.Number_Map_String(map, 1);

                                            //===STEP:::Close the dialog
                                            dialog_SalaryData.dismiss();

                                            //===STEP:::Hide Dialog
                                            curActivity.dlg.StatusView(false, "");

                                            if (!response_link.isEmpty()) {//===STEP:::RESPONSE Contains Data
                                                //===STEP:::Generate QR Code
                                                Bitmap imgQR = null;
                                                try {
                                                    imgQR = Utils.GenerateQRCode(response_link, 300, 300);
                                                } catch (Exception e) {
                                                    e.fillInStackTrace();
                                                }
                                                //===STEP:::Show QR Code On Third Party Display
                                                try {
                                                    thirdPartyUtil.showLCDQRcode(response_link);
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }
                                                //===STEP:::Upload To LCD Display
                                                try {
                                                    if (GENESIS.CurrentProfile != null) {
                                                        curActivity.lcd.SetLCDImage(imgQR);
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }

                                                //===STEP:::Print/Display Response QR Code
                                                String dlg_DisplayMSG = "New Profile Link" + "<br>" + status_message;
                                                Bitmap finalImgQR = imgQR;
                                                curActivity.dlg.ImageDialog("New Profile Link", imgQR, dlg_DisplayMSG, true, true, new DialogUtils.DialogImageListenerCallback() {
                                                    @Override
                                                    public void onClose() {
                                                        updateDisplays();
                                                    }

                                                    @Override
                                                    public void onError(Throwable error) {
                                                        updateDisplays();
                                                        curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                                    }

                                                    @Override
                                                    public void onShareText() {
                                                        try {
                                                            if (!Utils.ShareText(curActivity, "New Profile Link", response_link)) {
                                                                //===STEP:::Share Text Error
                                                                curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                            }
                                                        } catch (Exception e) {
                                                            throw new RuntimeException(e);
                                                        }
                                                    }

                                                    @Override
                                                    public void onShareImage() {
                                                        try {
                                                            if (finalImgQR != null) {
                                                                if (!Utils.ShareImage(curActivity, "genLinkNew_DEB", finalImgQR)) {
                                                                    //===STEP:::Share Image Error
                                                                    curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            throw new RuntimeException(e);
                                                        }
                                                    }

                                                    @Override
                                                    public void onPrint() {
                                                        try {
                                                            StringBuilder SB = MyPrinter.QR_CODE_Slip(null, null, response_link, "New Profile Link", "New Profile Link" + "\n");
                                                            SparseArray<String> Print = myPrinter.PrintSlip(curActivity, "genLinkNew_DEB", SB);
                                                            if (!Utils.Number_Map_String(Print, 0).equalsIgnoreCase("0")) {
                                                                curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                                                            }
                                                        } catch (Exception e) {
                                                            throw new RuntimeException(e);
                                                        }
                                                    }
                                                });
                                            } else {
                                                //===STEP:::RESPONSE Contains No Link
                                                curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                            }
                                        } catch (Exception obt) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(obt));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        dialog_SalaryData.dismiss();
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                        return;
                    }
                    catch(Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                //===STEP:::Open QWERTY Keyboard for the cellphone number
                txtCellphone.setOnClickListener(v -> {
                    try{
                        Utils.OpenFullKeyboard(curActivity, txtCellphone, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> map) {
                                String Code = Utils.Number_Map_String(map, 0);
                                String Data1 = Utils.Number_Map_String(map, 1);
                                String Data2 = Utils.Number_Map_String(map, 2);

                                //===STEP:::On SUCCESS (0) populate the field, otherwise show the error
                                if(Code.equalsIgnoreCase("0")){
                                    txtCellphone.setText(Data2);
                                }else{
                                    curActivity.dlg.ErrorDialog(Data1);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                        return;
                    }
                    catch(Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                //===STEP:::Open QWERTY Keyboard for the e-mail address
                txtEmail.setOnClickListener(v -> {
                    try{
                        Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> map) {
                                String Code = Utils.Number_Map_String(map, 0);
                                String Data1 = Utils.Number_Map_String(map, 1);
                                String Data2 = Utils.Number_Map_String(map, 2);

                                //===STEP:::On SUCCESS (0) populate the field, otherwise show the error
                                if(Code.equalsIgnoreCase("0")){
                                    txtEmail.setText(Data2);
                                }else{
                                    curActivity.dlg.ErrorDialog(Data1);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                        return;
                    }
                    catch(Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                title.setText(Utils.fromHtml("New Profile Link"));
                dialog_SalaryData.show();
            } catch (Exception sd) {
                curActivity.dlg.StatusView(false, "");
                curActivity.dlg.ErrorDialog(UserMessage.friendly(sd));
            }
        }
        catch(Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * Asks the server for an authenticator setup code for the account and shows the code as a QR
     * code with share and print options. The job returns the code alone, as a String, with an
     * empty string meaning failure.
     */
    void GenerateAuthLinkCode(DEBMaster USR) {
        try {
            if(USR != null) {
                //===STEP:::Define Printer IF NULL
                if (myPrinter == null) {
                    myPrinter = new MyPrinter(curActivity);
                }

                //===STEP:::Show Status dialog
                curActivity.dlg.StatusView(true, "Please wait...");

                Observable<String> observable = Observable.fromCallable(() -> {
                    try {
                        String Status_Message = "";
                        if(GENESIS.CurrentProfile != null) {
                            // The branch name is sent along; when the branch record is missing, an
                            // empty name is sent instead.
                            SysBranch BR = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                            SparseArray<String> map = GENESIS.connection.GenerateAppAuthCode(GENESIS.CurrentProfile, "GENESIS", "DEBTOR", "", USR.Account, BR != null ? BR.BRName : "");
                            //===STEP:::Retrieve the auth code
                            Status_Message = Utils.Number_Map_String(map, 2);
                        }
                        return Status_Message;
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    //===STEP:::EMPTY STATUS MESSAGE
                    return "";
                });

                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(String ST_MESSAGE) {
                                try {
                                    //===STEP:::Dismiss loading dialog
                                    curActivity.dlg.StatusView(false, "");

                                    // An empty code shows the "failed to generate auth code" error
                                    // instead of a dialog.
                                    if (!ST_MESSAGE.isEmpty()) {
                                        //===STEP:::QR Image OBJECT
                                        Bitmap Receipt_QR_Image = null;

                                        //===STEP:::Make QR Code Image
                                        try {
                                            Receipt_QR_Image = Utils.GenerateQRCode(ST_MESSAGE, 300, 300);
                                        } catch (Exception e) {
                                            e.fillInStackTrace();
                                        }

                                        //===STEP:::Show QR Code On Third Party Display
                                        try {
                                            thirdPartyUtil.showLCDQRcode(ST_MESSAGE);
                                        } catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }

                                        //===STEP:::UPLOADING QR ON LCD SCREEN
                                        try {
                                            if(GENESIS.CurrentProfile != null) {
                                                curActivity.lcd.SetLCDImage(Receipt_QR_Image);
                                            }
                                        } catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }

                                        //===STEP:::Display QR Code
                                        String dlg_DisplayMSG = "Account: <b>" + USR.Account + "</b>" + "<br>" + "Name: <b>" + USR.Name + "</b>";
                                        Bitmap finalReceipt_QR_Image = Receipt_QR_Image;
                                        curActivity.dlg.ImageDialog("Setup Code", Receipt_QR_Image, dlg_DisplayMSG, true, true, new DialogUtils.DialogImageListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                updateDisplays();
                                            }

                                            @Override
                                            public void onError(Throwable error) {
                                                updateDisplays();
                                                curActivity.dlg.ErrorDialog("Whoops, failed to generate auth code! Try Again Later");
                                            }

                                            @Override
                                            public void onShareText() {
                                                try {
                                                    if (!Utils.ShareText(curActivity, "Genesis Authenticator Code", ST_MESSAGE)) {
                                                        //===STEP:::Share Text Error
                                                        curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                    }
                                                } catch (Exception e) {
                                                    throw new RuntimeException(e);
                                                }
                                            }

                                            @Override
                                            public void onShareImage() {
                                                try {
                                                    if (finalReceipt_QR_Image != null) {
                                                        if (!Utils.ShareImage(curActivity, "genAuthCode_DEB_" + USR.Account, finalReceipt_QR_Image)) {
                                                            //===STEP:::Share Image Error
                                                            curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    throw new RuntimeException(e);
                                                }
                                            }

                                            @Override
                                            public void onPrint() {
                                                try {
                                                    //===STEP:::Slip details
                                                    String Additional = "Account: " + USR.Account + "\n" +
                                                            "name: " + USR.Name;

                                                    //===STEP:::Build the QR code slip
                                                    StringBuilder SB = MyPrinter.QR_CODE_Slip(null, null, ST_MESSAGE, "Genesis Authenticator Code", Additional);

                                                    //===STEP:::Write to Printer
                                                    SparseArray<String> Print = myPrinter.PrintSlip(curActivity, "genAuthCode_DEB_" + USR.Account, SB);
                                                    if (!Utils.Number_Map_String(Print, 0).equalsIgnoreCase("0")) {
                                                        curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                                                    }
                                                } catch (Exception e) {
                                                    throw new RuntimeException(e);
                                                }
                                            }
                                        });
                                    } else {
                                        //===STEP:::No auth code returned
                                        curActivity.dlg.ErrorDialog("Whoops, failed to generate auth code! Try Again Later");
                                    }
                                }catch(Exception ee){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ee));
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                curActivity.dlg.ErrorDialog("Invalid User Record!");
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
    }


    /**
     * Asks for confirmation, then, on the io scheduler, asks the server how many transaction rows
     * the account has. The local debtor is deleted only when that count is zero, and the change is
     * recorded as a DEBTOR DELETE trigger. After a successful delete, the list reloads from page
     * 1.
     */
    void DeleteItem(DEBMaster debItem)
    {
        try
        {
            //Confirm Delete
            GenesisDialog btd = new GenesisDialog(curActivity, Gravity.CENTER);
            btd.setContentView(R.layout.dialog_query);

            TextView title= (TextView)  btd.findViewById(R.id.title);
            TextView message= (TextView)  btd.findViewById(R.id.message);
            ImageButton btnClose =  btd.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(v -> {

                // Close dialog
                btd.dismiss();

            });

            Button btnYes = btd.findViewById(R.id.btnYes);
            Button btnNo = btd.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(v -> {

                // Close dialog
                btd.dismiss();

            });
            btnYes.setOnClickListener(v -> {

                // Close dialog
                btd.dismiss();
                try
                {
                    // The confirmation dialog is dismissed first, then the status overlay covers
                    // the server check.
                    curActivity.dlg.StatusView(true, "Please wait...");

                    //========================================================================
                    Observable<SparseArray<String>> cache3 = Observable.fromCallable(() -> {

                        SparseArray<String> oReturn = new SparseArray<>();
                        try
                        {
                            // Without a current profile nothing is checked or deleted.
                            if (GENESIS.CurrentProfile == null) {
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, App is Not Registered!");
                                return  oReturn;
                            }
                            //Save Current Skip Mode
                            String _OLD_FLAG=GENESIS.API_LICENSE_SKIP;
                            // The license-skip flag is saved and set to "Y" while the server query
                            // runs, and written back once the delete decision is made.
                            GENESIS.API_LICENSE_SKIP="Y";//Skip Mode
                            //================================
                            String _CO=GENESIS.CurrentProfile.CO.toUpperCase();
                            String _BRANCH=GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            //Get Days From Settings
                            int _DAYS_VALUE = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,250));
                            // The same day setting and minimum as the import: values of 2 or less
                            // become 3, and the cutoff is that many days before now.
                            if (_DAYS_VALUE<=2)
                                _DAYS_VALUE=3;
                            //Current Date
                            Date _CurrentDate = new Date();
                            //.................................
                            Date _MinSearchDate = Utils.IncrementDay(_CurrentDate, _DAYS_VALUE*-1);
                            //================================
                            //Check Connection
                            if (!Utils.isNetworkConnected(curActivity)) {
                                // Without a network the delete is refused outright; the server
                                // check is required.
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, No Network Connection Found!");
                                return  oReturn;
                            }
                            //Recent Transactions Plus Older Credit/Debit Totals Of The Profile
                            String _WITH_CLAUSE_TXAN= " WITH ACC_TXAN AS "+
                                    "( "+
                                    "( "+
                                    "SELECT '' AS [LINE],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH],T0.[TXNO],T0.[TRANDATE],T0.[AP],T0.[DOCTYPE],T0.[DOCNO],T0.[REFERENCE],T0.[TXTP],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0.[VATAMOUNT],T0.[VATRATE],T0.[VATCODE],T0.[BALANCE],T0.[DCURR],T0.[D030],T0.[D060],T0.[D090],T0.[D120],T0.[D150],T0.[D180],T0.[DOVER],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[DISCOUNT],T0.[DISCVATRATE],T0.[DISCVATAMOUNT],T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMENTREF],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCTYPE],T0.[TARGETDOCNO],T0.[PAYMENTDATE],T0.[NOTEPAD],T0.[PAYMENTBANK],T0.[GLACCNO],T0.[POSTINGDATE],T0.[PRODUCTIONDATE],T0.[REASONCODE],T0.[DEALRANGEDAYS],T0.[GLSUBACCNO] "+
                                    " FROM [DEBTxan] T0 WITH(NOLOCK) "+
                                    " WHERE EXISTS (SELECT 1 FROM [DEBMaster] S0 WITH (NOLOCK) WHERE "+
                                    "S0.[CO]=T0.[CO] AND S0.[ACCOUNT]=T0.[ACCOUNT] AND ISNULL(S0.[STATUS],'')<> 'X') " +
                                    " AND T0.[ACCOUNT]="+Utils.QuotedStr(debItem.Account)+" "+
                                    " AND T0.[TranDate]>="+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" ";
                            //===========================================================================
                            if (!_CO.isEmpty())
                            {
                                // The company and branch filter applies only when both are
                                // non-empty; with either missing, every company's rows for the
                                // account code are considered.
                                if (!_BRANCH.isEmpty())
                                    _WITH_CLAUSE_TXAN+=" AND T0.[CO]="+Utils.QuotedStr(_CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(_BRANCH)+" ";
                            }
                            // The first part of ACC_TXAN keeps the account's individual rows dated
                            // on or after the cutoff, limited to accounts whose master status is
                            // not "X".
                            _WITH_CLAUSE_TXAN+=") ";
                            _WITH_CLAUSE_TXAN+="UNION ALL";
                            // The second part adds one grouped 'CREDIT' row summing the account's
                            // credit rows from before the cutoff, dated at the cutoff.
                            _WITH_CLAUSE_TXAN+="("+
                                    "SELECT 'CREDIT' AS [LINE],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],"+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" AS [TRANDATE],MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],AVG(T0.[VATRATE]) AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE],'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ";
                            _WITH_CLAUSE_TXAN+=" FROM [DEBTxan] T0 WITH(NOLOCK) ";
                            _WITH_CLAUSE_TXAN+=" WHERE EXISTS (SELECT 1 FROM [DEBMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[ACCOUNT]=T0.[ACCOUNT] AND ISNULL(S0.[STATUS],'')<> 'X') ";
                            _WITH_CLAUSE_TXAN+=" AND T0.[DRCR]='C' AND T0.[ACCOUNT]="+Utils.QuotedStr(debItem.Account)+" ";
                            _WITH_CLAUSE_TXAN+=" AND T0.[TranDate]<"+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" ";
                            //..................................
                            if (!_CO.isEmpty()) {
                                if (!_BRANCH.isEmpty())
                                    _WITH_CLAUSE_TXAN+=" AND T0.[CO]="+Utils.QuotedStr(_CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(_BRANCH)+" ";
                            }
                            //-------------------------------------
                            _WITH_CLAUSE_TXAN+=" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ";
                            _WITH_CLAUSE_TXAN+=") ";
                            _WITH_CLAUSE_TXAN+="UNION ALL";
                            // The third part adds the matching grouped 'DEBIT' row for older debit
                            // rows. An account whose rows are all older than the cutoff still
                            // yields one or two rows here, so any history at all blocks the
                            // delete.
                            _WITH_CLAUSE_TXAN+="("+
                                    "SELECT 'DEBIT' AS [LINE],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],"+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" AS [TRANDATE],MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],AVG(T0.[VATRATE]) AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE],'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ";
                            _WITH_CLAUSE_TXAN+=" FROM [DEBTxan] T0 WITH(NOLOCK) ";
                            _WITH_CLAUSE_TXAN+=" WHERE EXISTS (SELECT 1 FROM [DEBMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[ACCOUNT]=T0.[ACCOUNT] AND ISNULL(S0.[STATUS],'')<> 'X') ";
                            _WITH_CLAUSE_TXAN+=" AND T0.[DRCR]='D' AND T0.[ACCOUNT]="+Utils.QuotedStr(debItem.Account)+" AND T0.[TranDate]<"+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" ";
                            //..................................
                            if (!_CO.isEmpty()) {
                                if (!_BRANCH.isEmpty())
                                    _WITH_CLAUSE_TXAN+=" AND T0.[CO]="+Utils.QuotedStr(_CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(_BRANCH)+" ";
                            }
                            //-------------------------------------
                            _WITH_CLAUSE_TXAN+=" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ";
                            _WITH_CLAUSE_TXAN+=") ";
                            _WITH_CLAUSE_TXAN+=")";

                            //DATASET
                            String sqlDataSet=_WITH_CLAUSE_TXAN+" SELECT COUNT(1) AS 'TOT'   FROM [ACC_TXAN] Z0 WITH(NOLOCK)";
                            JsonObject results = GENESIS.connection.GetSQLResultJsonBody(sqlDataSet, "T", "");
                            // A null reply is treated as a failed check, and the delete is
                            // refused.
                            if (results == null) {
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, Failed To Check Profile Transactions...Try Again!");
                                return  oReturn;
                            }
                            // Check Response Status
                            boolean bRetry=false;
                            String strCode = ObjectJsonUtils.JSON_String(results, "CODE");
                            int iCount = 0;
                            // A non-zero CODE or a RESULT that is not an array also counts as a
                            // failed check.
                            if (strCode.equalsIgnoreCase("0")) {
                                //Check Json Array
                                if (results.get("RESULT") instanceof JsonArray) {

                                    JsonArray resultArr = results.getAsJsonArray("RESULT");
                                    // iCount becomes 9999 once a result array arrives, then takes
                                    // each row's TOT. An empty array therefore leaves 9999 and
                                    // refuses the delete, while one row with TOT 0 lets it
                                    // through.
                                    iCount=9999;
                                    for (int r=0; r < resultArr.size(); r++) {
                                        JsonObject objResp = resultArr.get(r).getAsJsonObject();
                                        if (objResp != null)
                                        {
                                            iCount = ObjectJsonUtils.JSON_Int(objResp, "TOT");
                                        }
                                    }
                                } else {
                                    bRetry = true;
                                }
                            } else {
                                bRetry = true;
                            }
                            if (bRetry) {
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, Failed To Check Profile Transactions...Try Again!");
                                return  oReturn;
                            }
                            if (iCount>0) {
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, Profile Has Transactions!");
                            }
                            else
                            {
                                // The master row is deleted by company and account. The trigger
                                // records the DELETE so the change can be synced, and it is
                                // written only when the local delete succeeded.
                                if (ACCDB.deleteDEBMaster(debItem.CO, debItem.Account)) {

                                    //Create Trigger
                                    myDB.createAppTrigger(debItem.CO, debItem.Branch, "DEBTOR", "DELETE", "", debItem.Account, "", "", debItem.Account, "", "");

                                    oReturn.put(0,"0");
                                    oReturn.put(1,"Profile Deleted!");
                                } else {
                                    oReturn.append(0,"EX");//Error
                                    oReturn.append(1, "Failed To Delete Profile!");

                                }
                            }
                            //Restore Mode
                            GENESIS.API_LICENSE_SKIP=_OLD_FLAG;
                        }
                        catch(Exception ex)
                        {
                            ex.fillInStackTrace();
                            // Any exception refuses the delete with a user-friendly message.
                            oReturn.put(0,"E-0006");
                            oReturn.put(1, UserMessage.friendly(ex));
                            oReturn.put(2, "");
                            return  oReturn;
                        }
                        return  oReturn;
                    });
                    cache3.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(SparseArray<String> result)
                                {
                                    try
                                    {
                                        curActivity.dlg.StatusView(false, "");

                                        String Status = Utils.Number_Map_String(result,0);
                                        String msg = Utils.Number_Map_String(result,1);

                                        // An empty status shows the message as an error; only "0"
                                        // gets the success dialog, whose close or error callback
                                        // reloads page 1 so the deleted row disappears.
                                        if (Status.isEmpty()) {

                                            curActivity.dlg.ErrorDialog(msg);

                                            return;
                                        }

                                        if (Status.equalsIgnoreCase("0")) {


                                            curActivity.dlg.SuccessDialog(msg, new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {

                                                    RefreshMethod(1);

                                                }

                                                @Override
                                                public void onError(Throwable throwable) {

                                                    RefreshMethod(1);

                                                }
                                            });

                                        } else {
                                            curActivity.dlg.ErrorDialog(msg);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }

                                @Override
                                public void onError(Throwable e)
                                {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }

                                @Override
                                public void onComplete() { }
                            });
                    //==========================================================================
                }
                catch (Exception ex)
                {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }


            });

            btnNo.setText(za.co.melsania.standalonetill.R.string.no);
            btnYes.setText(za.co.melsania.standalonetill.R.string.yes);
            String sTitle="Delete";
            title.setText(Utils.fromHtml(sTitle));
            // The question names the account code and name in bold so the user can confirm the
            // right record.
            String sMsg="Are you sure you want to delete Profile <b>" + debItem.Account+" - "+debItem.Name    + "</b>?";

            message.setText(Utils.fromHtml(sMsg));


            //========================================================================
            btd.show();

        }catch (Exception ex)
        {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}
    /**
     * Inflates the layout, opens the database helpers, display helper and printer, works out any
     * sales-rep restriction, then binds the header, the empty state and the main controls, in that
     * order. Without a host activity it shows a toast and returns the bare layout.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_debtors, container, false);
        curActivity = (MyAppActivity) getActivity();
        if (curActivity == null) {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
            return root;
        }
        curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.debtors));
        // A new dialog helper is attached to the activity; every curActivity.dlg call in this
        // fragment goes through it.
        curActivity.dlg = new DialogUtils(curActivity);
        // Both database helpers come from getInstance on the activity, so they are reacquired each
        // time the view is created after onPause has closed them.
        ACCDB = accountDB.getInstance(curActivity);
        myDB = hubDB.getInstance(curActivity);
        thirdPartyUtil = new ThirdPartyUtil(curActivity);
        myPrinter= new MyPrinter(curActivity);

        //Restrict Current SAles Rep If Mode is ON|Y
        String _REST_FLAG= Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,959);
        // When system setting 959 is "Y", the user's default sales rep from their user record
        // becomes SALE_REP, unless that user is in group "ADM".
        if (_REST_FLAG.equalsIgnoreCase("Y"))
        {
            LOCAL_SESSION _LOCAL_SESSION = new LOCAL_SESSION(curActivity);
            SysUser _User=myDB.getSysUser(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,_LOCAL_SESSION.USERCODE);
            if (_User!=null)
            {
                if ((_User.DEFSALESREP!=null)&&(_User.USERGROUP!=null))
                {
                    if (!_User.USERGROUP.equalsIgnoreCase("ADM"))
                        SALE_REP=_User.DEFSALESREP;
                }
            }
            //Double Check - Incase Sales Rep Is Empty
            if (((SALE_REP==null)||(SALE_REP.isEmpty()))&&(!_LOCAL_SESSION.USERGROUP.equalsIgnoreCase("ADM")))
            {
                // If that left SALE_REP empty and the session user is not "ADM", the session's own
                // sales rep is used instead.
                SALE_REP=_LOCAL_SESSION.SALESREP;
            }
        }

        // loadEmpty_Controls must precede loadMain_Controls, because the main controls' listeners
        // can reach ShowRecords, which needs the empty-state views.
        loadHeader_Controls(root);
        loadEmpty_Controls(root);
        loadMain_Controls(root);

        return root;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        disposables.dispose();
        CloseAllDB();
    }
    @Override
    public void onPause(){
        super.onPause();
        CloseAllDB();
    }
}
