/*
 * Shows a paged, searchable list of creditor accounts from the local accounts database and lets
 * the user create, edit, delete, import and report on them. onCreateView sets the activity, its
 * dialog helper and both database handles, then loadMain_Controls wires the search box and list
 * and makes the first RefreshMethod call. Every later reload goes through RefreshMethod, which
 * searches off the main thread and rebuilds the adapter and page buttons. Menu and row dialogs
 * lead to EditItem, DeleteItem, actImportRecord and the statement actions, and each runs its
 * database or network work in an RxJava callable on a background scheduler. Each callable reports
 * back a SparseArray holding a status code at key 0 and a message at key 1. All pending
 * subscriptions share one CompositeDisposable that onDestroy disposes, and both database handles
 * are closed on pause and on destroy.
 */
package za.co.melsania.standalonetill.views.ui.accounts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.views.MapActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTenderTypeAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerCreditorsAdapter;

/**
 * The methods below read curActivity, curActivity.dlg, ACCDB and myDB directly, so onCreateView
 * must set all of them before loadEmpty_Controls, loadMain_Controls or any dialog runs.
 */
public class CreditorsFragment extends CoreFragment {
    private View EmptyView;
    private TextView MessageEmpty;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vwPager;
    TextView txtFooter;
    RecyclerCreditorsAdapter objAdapter;

    /**
     * Collects every subscription started here (search, import, save, delete, PDF download and
     * WhatsApp send), so the single dispose call in onDestroy cancels them together and their
     * main-thread callbacks stop reaching the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the subscription of the latest list search. RefreshMethod disposes it before starting
     * another, so an older search that finishes late cannot overwrite the list with results for an
     * earlier page or query.
     */
    private Disposable searchDisposable;

    /**
     * last_page remembers the page most recently requested, so swipe-to-refresh and a successful
     * save reload that same page. page_max is the number of creditors requested per page, and
     * ShowPagination compares the returned count against it when no page total is known.
     */
    int last_page = 1, page_max = 10;
    /**
     * Template for the profile's template company and branch, loaded in loadMain_Controls. When it
     * is null the menu hides the template summary and neither the menu nor EditItem enforces a
     * creditor limit; a MaxCreditors of 0 also means no limit.
     */
    TemplateStore mTEMPLATE;
    /**
     * Current search text, taken from edtWords when the user presses Enter or accepts the
     * on-screen keyboard. It lives on the fragment instance, so loadMain_Controls writes it back
     * into the box when the view is rebuilt.
     */
    String query = "";
    /**
     * Creditor system parameters keyed by number, loaded from myDB for the profile's company and
     * branch under the code CRD. The field is static, so the values loaded last are shared by
     * every instance; EditItem reads its defaults from it by entry number.
     */
    public static SparseArray<String> CRD_Param = new SparseArray<>();
    /**
     * Shared launcher for every child screen started here (transactions, contacts, map and the PDF
     * viewer), so all their results arrive in this one handler. It is registered as a field
     * initialiser because the Activity Result API requires registration before the fragment is
     * started.
     */
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // The defaults are empty strings, so a result without extras still reaches
                        // the switch with a usable status and simply matches no case.
                        String value = "";
                        String strStatus = "";
                        String strMessage = "";
                        // Cancelled or failed child results are ignored; only RESULT_OK with a
                        // non-null data Intent is inspected.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes
                            Intent data = result.getData();
                            if (data != null) {
                                Bundle extras = data.getExtras();
                                if (extras != null) {
                                    if (extras.containsKey("Text")) {
                                        value = extras.getString("Text");
                                    }
                                    if (extras.containsKey("Status")) {
                                        strStatus = extras.getString("Status");
                                    }
                                    if (extras.containsKey("Message")) {
                                        strMessage = extras.getString("Message");
                                    }
                                    // MSG is read after Message, so when a child sends both keys
                                    // the MSG text is the one shown.
                                    if (extras.containsKey("MSG")) {
                                        strMessage = extras.getString("MSG");
                                    }
                                }

                                // Status 0 shows a success dialog and 1 an error dialog, each only
                                // when a message came back. XX is passed on as the host activity's
                                // own result and the activity finishes, so the close request
                                // travels up one more screen. Any other status, including the
                                // empty default, does nothing.
                                switch (Objects.requireNonNull(strStatus).trim()) {
                                    case "0":
                                        if (!Objects.requireNonNull(strMessage).isEmpty()) {
                                            this.curActivity.dlg.SuccessDialog(strMessage);
                                        }
                                        break;
                                    case "1":
                                        if (!Objects.requireNonNull(strMessage).isEmpty()) {
                                            this.curActivity.dlg.ErrorDialog(strMessage);
                                        }
                                        break;
                                    case "XX":
                                        Intent intent = new Intent();
                                        intent.putExtra("Status", "XX");
                                        intent.putExtra("Message", "");
                                        this.curActivity.setResult(Activity.RESULT_OK, intent);
                                        this.curActivity.finish();
                                        break;
                                }
                            }
                        }
                    });

    /**
     * Binds the empty-state panel and its text, which ShowRecords toggles against the list.
     * onCreateView calls this before loadMain_Controls, so both views exist before the first
     * search result arrives.
     */
    void loadEmpty_Controls(View view) {
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the list controls and starts the first load. The order matters: the template and
     * CRD_Param are read before the menu or the editor can use them, the duplicate clean-up runs
     * before the first search, and RefreshMethod(1) comes only after the list, pager and footer
     * views are bound. Any exception stops the rest of the setup and is reported with a toast.
     */
    void loadMain_Controls(View view) {
        try {
            ImageButton btnMenu;
            btnMenu = view.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());
            edtWords = view.findViewById(R.id.edtWords);
            listDoc = view.findViewById(R.id.lstEvents);
            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            vwPager = view.findViewById(R.id.pagePager);
            txtFooter = view.findViewById(R.id.txtFooter);
            // Looked up with the profile's TEMPLATE_CO and TEMPLATE_BRANCH fields rather than the
            // CO and BRANCH used for the creditor queries further down.
            mTEMPLATE = myDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());
            // Drag support allows only vertical moves and no swipes, because the swipe flags
            // passed to makeMovementFlags are 0, which is also why onSwiped is empty.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                            @NonNull RecyclerView.ViewHolder viewHolder) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView,
                                      @NonNull RecyclerView.ViewHolder source,
                                      @NonNull RecyclerView.ViewHolder target) {

                    // Notify the adapter of the move
                    final int from = source.getAdapterPosition();
                    final int to = target.getAdapterPosition();
                    // onMove accepts a move only between neighbouring positions, for example from
                    // 3 to 4 but not from 3 to 5, and only when the adapter is a
                    // RecyclerTenderTypeAdapter that can swap the two rows; otherwise it returns
                    // false and the row stays put.
                    final int diff = Math.abs(from - to);

                    if (diff == 1 && recyclerView.getAdapter() instanceof RecyclerTenderTypeAdapter adapter) {
                        adapter.swapItems(from, to);
                        return true;
                    }
                    return false;

                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // Restores full opacity once the drag or its settle animation ends, so a row
                    // never stays translucent after release.
                    viewHolder.itemView.setAlpha(1.0f);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }

            });

            //attaching listeners

            itemTouchHelper.attachToRecyclerView(listDoc);
            /**
             * On swipe Refresh List item
             */
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // swipe refresh is performed, reload the current page
                swipeRefreshLayout.setRefreshing(false);
                // The spinner is stopped at once because RefreshMethod shows its own status view.
                // Reloading last_page keeps the user on the page they were viewing instead of
                // jumping back to page 1.
                RefreshMethod(last_page);
            });

            // Loaded before the search box is wired, so EditItem can read its defaults from it
            // from the first tap onward, for example entry 29, which fills the purchase card rule.
            CRD_Param = myDB.getSysParams(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "CRD");

            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // Acting only on ACTION_DOWN means one Enter press triggers one search, not one
                // for the press and another for the release. Enter, numpad Enter and the search
                // key all start from page 1, because page numbers of the old result set do not
                // apply to a new query.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    // Returning true consumes the key so the Enter never reaches the text field as
                    // input.
                    return true;
                }
                return false;
            });

            // Puts the last query back into the box, so the box and the list RefreshMethod loads
            // with the same query agree after the view is rebuilt.
            edtWords.setText(query);
            // Tapping the box opens the app's full on-screen keyboard. Its callback returns a code
            // at key 0, where 0 means accepted, an error message at key 1 and the entered text at
            // key 2; an accepted entry replaces the query and reloads from page 1.
            edtWords.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                edtWords.setText(strData);
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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

            // Both duplicate clean-ups run for the profile company before the first RefreshMethod
            // call, so the initial list is read after them.
            ACCDB.deleteCRDMaster_Duplicates(GENESIS.CurrentProfile.CO);
            ACCDB.deleteCRDBalance_Duplicates(GENESIS.CurrentProfile.CO);

            // Loads page 1 and then leaves focus in the search box so a hardware keyboard can type
            // a query straight away.
            RefreshMethod(1);
            edtWords.requestFocus();

        } catch (Exception ex) {
            ex.fillInStackTrace();

            // Errors here are shown as a toast built from UserMessage.friendly with the action
            // text "open this screen".
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the screen menu from the shared four-button task dialog, showing only the first two
     * buttons: a new creditor and an import. The template summary and the supplier count are
     * computed once when the dialog opens, so the limit check on the first button uses the count
     * from that moment.
     */
    protected void PageOptions() {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView txtTitle = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                dialog.dismiss();
            });
            Button btn1, btn2, btn3, btn4;
            btn1 = dialog.findViewById(R.id.btn1);
            btn2 = dialog.findViewById(R.id.btn2);
            btn3 = dialog.findViewById(R.id.btn3);
            btn4 = dialog.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New " + getString(za.co.melsania.standalonetill.R.string.creditor)));
            btn2.setText(Utils.fromHtml("Import " + getString(za.co.melsania.standalonetill.R.string.creditors)));
            TextView txtMsg = dialog.findViewById(R.id.message);

            StringBuilder Message = new StringBuilder();
            Message.append("Template Name : <b>");
            // Counts creditors for the profile company and branch with empty filter arrays. The
            // same count feeds both the summary text and the limit check on the new-creditor
            // button.
            int totAccounts = ACCDB.Total_CRDMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{}, new String[]{});
            if (mTEMPLATE != null) {
                Message.append(mTEMPLATE.Name);
                Message.append("</b><br/>Template Code : <b>");
                Message.append(mTEMPLATE.Code);
                Message.append("</b><br/>");
                // The MAX and Total lines appear only when the template sets a non-zero
                // MaxCreditors; with 0 the summary shows only the template name and code.
                int lMax = mTEMPLATE.MaxCreditors;
                if (lMax != 0) {
                    Message.append("MAX Suppliers : <b>");
                    Message.append(mTEMPLATE.MaxCreditors);
                    Message.append("</b><br/>Total Suppliers : <b>");
                    Message.append(totAccounts);
                    Message.append("</b><br/>");
                }
                txtMsg.setText(Utils.fromHtml(Message.toString()));

                txtMsg.setVisibility(View.VISIBLE);
            } else {
                txtMsg.setVisibility(View.GONE);
            }
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                // Refuses once the count has reached the template maximum: with MaxCreditors 50,
                // 50 existing creditors show an error while 49 open EditItem(null). A null
                // template or a maximum of 0 never blocks here.
                if (mTEMPLATE != null && mTEMPLATE.MaxCreditors > 0 && mTEMPLATE.MaxCreditors <= totAccounts) {
                    curActivity.dlg.ErrorDialog("Max Suppliers Reached!");
                } else {
                    EditItem(null);
                }

            });

            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                actImportRecord(false);
            });

            // A short tap imports without a reset; a long press passes true, which adds
            // mem-reset=Y to every import request. Returning true from the long-click listener
            // stops the short click from also firing.
            btn2.setOnLongClickListener(v -> {
                dialog.dismiss();
                actImportRecord(true);
                return true;
            });

            txtTitle.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }

    }

    /*Import Records from server in background*/
    void actImportRecord(boolean blnAll) {
        try {
            // The status view stays up until onNext clears it; the publishStatus calls inside the
            // worker change its text as pages arrive.
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
                String event;
                SparseArray<String> result = new SparseArray<>();
                String WS_URL;

                // Checked inside the callable, so a missing registration comes back as an E-0006
                // result for onNext to show rather than as an exception.
                if (GENESIS.CurrentProfile == null) {
                    result.put(0, "E-0006");
                    result.put(1, "Sorry, App is Not Registered!");

                    return result;
                }
                try {
                    boolean blnApiSet = false;
                    JsonObject responseObject;
                    // The current API_LICENSE_SKIP value is saved and the global is forced to Y
                    // while the three stages run; the saved value is put back after the last
                    // stage, just before the result is built.
                    String strAPISkip = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";
                    String strCO = GENESIS.CurrentProfile.CO.toUpperCase();
                    String strBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                    // Entry 250 of the system settings gives how many days of transaction history
                    // to request, and anything of 2 or below is raised to 3. A setting of 7 gives
                    // 7 days, while 0 and 2 both give 3. dtDebFrom is that many days before now.
                    int lDD = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                    lDD = lDD <= 2 ? 3 : lDD;
                    Date dtDebFrom = Utils.IncrementDay(new Date(), -1 * lDD);
                    StringBuilder strException = new StringBuilder();
                    StringBuilder strOKMsg = new StringBuilder();

                    // Without a network connection the whole import is skipped and E-0006 is
                    // returned, so none of the local tables is cleared.
                    if (Utils.isNetworkConnected(curActivity)) {
                        WS_URL = GENESIS.connection.ServerURL + "V2";
                        // getMainPostObject is called once here, before any of the three stages
                        // sends a request.
                        GENESIS.connection.getMainPostObject();

                        try {
                            /*CRDMaster*/
                            boolean blnReset;
                            // The page size of 1000 rows per request is shared by all three stages
                            // and shown in the progress text. PGE, TOT_PAGE and RES_TOT are reset
                            // before each stage.
                            int PGE, TOT_PAGE, RES_TOT, i, PAGE_MAX = 1000;

                            PGE = 1;
                            TOT_PAGE = 1;
                            RES_TOT = 0;
                            blnReset = false;
                            String strAPI = "LOCAL-ACCOUNTS/CREDITORS";
                            String strPageMax = String.valueOf(PAGE_MAX);
                            // Each pass sends page PGE, then takes TOTAL_PAGES, RESULT_TOTAL and
                            // PAGE from the reply and moves PGE one past the page the server says
                            // it returned. With TOTAL_PAGES 3 the pages sent are 1, 2 and 3; after
                            // page 3 PGE becomes 4 and 4 > 3 ends the loop. A null reply, a CODE
                            // other than 0 or a non-array RESULT sets blnReset and ends the stage
                            // after this pass.
                            while (true) {
                                // Before the first reply TOT_PAGE is still 1, so the first
                                // progress line reads [1]*1000; the /total part appears only from
                                // the second pass and only when there is more than one page, e.g.
                                // [2/5]*1000.
                                curActivity.dlg.publishStatus("Importing <strong>Creditors ["
                                        + PGE
                                        + (TOT_PAGE > 1 ? "/" + TOT_PAGE : "") + "]*" + PAGE_MAX + "</strong>...");
                                event = Utils.CombineURL(WS_URL, strAPI);
                                ListMultimap<String, String> mParam = ArrayListMultimap.create();
                                mParam.put("co", strCO);
                                mParam.put("branch", strBranch);
                                mParam.put("page", String.valueOf(PGE));
                                mParam.put("pagemax", strPageMax);
                                mParam.put("pagination", "Y");
                                if (blnAll) {
                                    // mem-reset=Y is added only for the long-press import; every
                                    // other parameter is the same for both kinds of import.
                                    mParam.put("mem-reset", "Y");
                                }
                                // AddGlobalParams returns the map that is actually sent, so its
                                // result replaces mParam; blnApiSet stays false for the whole
                                // import.
                                mParam = GENESIS.connection.AddGlobalParams(mParam,blnApiSet);
                                responseObject = GENESIS.connection.web.HttpRequestJsonObject(event, mParam, "");
                                blnReset = false;
                                if (responseObject != null) {
                                    String strResult = ObjectJsonUtils.JSON_String(responseObject, "CODE");
                                    if (strResult.equalsIgnoreCase("0")) {
                                        /*Wow finally received a valid response*/

                                        if (responseObject.get("RESULT") instanceof JsonArray) {
                                            JsonArray ResultArray = responseObject.getAsJsonArray("RESULT");
                                            // RES_TOT is overwritten on every page with the
                                            // server's RESULT_TOTAL, so the summary line reports
                                            // the server's total for the request rather than a
                                            // count of rows saved here.
                                            TOT_PAGE = ObjectJsonUtils.JSON_Int(responseObject, "TOTAL_PAGES");
                                            RES_TOT = ObjectJsonUtils.JSON_Int(responseObject, "RESULT_TOTAL");
                                            PGE = ObjectJsonUtils.JSON_Int(responseObject, "PAGE");
                                            for (i = 0; i < ResultArray.size(); i++) {
                                                JsonObject jsonObject = ResultArray.get(i).getAsJsonObject();
                                                if (jsonObject != null) {

                                                    CRDMaster sLine = JSONObjectConvert.JSON2CRDMASTER(jsonObject);
                                                    // Rows whose converted account is empty are skipped
                                                    // without any message. Rows without a company get
                                                    // the profile company and branch, upper-cased above.
                                                    if (!sLine.Account.isEmpty()) {
                                                        if (sLine.CO.isEmpty()) {
                                                            sLine.CO = strCO;
                                                            sLine.Branch = strBranch;
                                                        }
                                                        // Each failed local save adds a line naming the
                                                        // creditor and account to strException. The other
                                                        // rows are still kept, but the whole import then
                                                        // reports code X.
                                                        if (!ACCDB.updateCRDMaster(sLine)) {
                                                            strException.append("Failed Local Save <strong>");
                                                            strException.append(sLine.Name);
                                                            strException.append("(");
                                                            strException.append(sLine.Account);
                                                            strException.append(")");
                                                            strException.append("</strong>!");
                                                            strException.append("<br/>");
                                                        }
                                                    }
                                                }
                                            }

                                            // PGE advances from the PAGE echoed by the server
                                            // rather than from the page that was sent, so the loop
                                            // follows whatever page the server reports.
                                            PGE++;


                                        } else {
                                            blnReset = true;
                                        }


                                    } else {
                                        strException.append("[CREDITORS]");
                                        strException.append(ObjectJsonUtils.JSON_String(responseObject, "MESSAGE"));
                                        strException.append("<br/>");
                                        blnReset = true;
                                    }
                                } else {
                                    blnReset = true;
                                }

                                // Ends the stage once the page just received was the last one, or
                                // on any failure in this pass.
                                if ((PGE > TOT_PAGE) || (blnReset)) {
                                    break;
                                }

                            }

                            // A summary line is added only when the server reported a total above
                            // 0, so an empty stage contributes nothing to the success text.
                            if (RES_TOT > 0) {
                                strOKMsg.append("Creditor <strong>");
                                strOKMsg.append(RES_TOT);
                                strOKMsg.append("</strong> Imported!");
                                strOKMsg.append("<br/>");
                            }

                            /*CRDCONTACTS*/
                            boolean blnReset2;
                            PGE = 1;
                            TOT_PAGE = 1;
                            RES_TOT = 0;
                            blnReset2 = false;

                            // Stored contacts are cleared once, through deleteCRDContacts with no
                            // company or branch, on the first reply that carries a RESULT array,
                            // even an empty one, and before any contact row is written. A stage
                            // that never gets a valid reply leaves the existing contacts
                            // untouched.
                            boolean blnContactsCleared = false;
                            strAPI = "LOCAL-ACCOUNTS/CRDCONTACTS";

                            while (true) {
                                curActivity.dlg.publishStatus("Importing <strong>Creditor Contacts ["
                                        + PGE
                                        + (TOT_PAGE > 1 ? "/" + TOT_PAGE : "") + "]*" + PAGE_MAX + "</strong>...");
                                event = Utils.CombineURL(WS_URL, strAPI);
                                ListMultimap<String, String> mParam = ArrayListMultimap.create();
                                mParam.put("co", strCO);
                                mParam.put("branch", strBranch);

                                mParam.put("page", String.valueOf(PGE));
                                mParam.put("pagemax", strPageMax);
                                mParam.put("pagination", "Y");

                                if (blnAll) {
                                    mParam.put("mem-reset", "Y");
                                }
                                mParam = GENESIS.connection.AddGlobalParams(mParam,blnApiSet);
                                responseObject = GENESIS.connection.web.HttpRequestJsonObject(event, mParam, "");
                                blnReset2 = false;
                                if (responseObject != null) {
                                    String strResult = ObjectJsonUtils.JSON_String(responseObject, "CODE");
                                    if (strResult.equalsIgnoreCase("0")) {
                                        /*Wow finally received a valid response*/

                                        if (responseObject.get("RESULT") instanceof JsonArray) {
                                            JsonArray ResultArray = responseObject.getAsJsonArray("RESULT");
                                            TOT_PAGE = ObjectJsonUtils.JSON_Int(responseObject, "TOTAL_PAGES");
                                            RES_TOT = ObjectJsonUtils.JSON_Int(responseObject, "RESULT_TOTAL");
                                            PGE = ObjectJsonUtils.JSON_Int(responseObject, "PAGE");
                                            if (!blnContactsCleared) {
                                                ACCDB.deleteCRDContacts();
                                                blnContactsCleared = true;
                                            }

                                            for (i = 0; i < ResultArray.size(); i++) {
                                                JsonObject jsonObject = ResultArray.get(i).getAsJsonObject();
                                                if (jsonObject != null) {

                                                    CRDContact oData = JSONObjectConvert.JSON2CRDCONTACT(jsonObject);
                                                    if (!oData.Account.isEmpty()) {
                                                        if (oData.CO.isEmpty()) {
                                                            oData.CO = strCO;
                                                            oData.Branch = strBranch;
                                                        }
                                                        // The return value of updateCRDContact is not
                                                        // checked, so a contact that fails to save adds
                                                        // nothing to strException.
                                                        ACCDB.updateCRDContact(oData);
                                                    }
                                                }
                                            }

                                            PGE++;
                                        } else {
                                            blnReset2 = true;
                                        }


                                    } else {
                                        strException.append("[CRDCONTACTS]");
                                        strException.append(ObjectJsonUtils.JSON_String(responseObject, "MESSAGE"));
                                        strException.append("<br/>");
                                        blnReset2 = true;
                                    }
                                } else {
                                    blnReset2 = true;
                                }

                                if ((PGE > TOT_PAGE) || (blnReset2)) {
                                    break;
                                }
                            }

                            if (RES_TOT > 0) {
                                strOKMsg.append("Creditor Contacts <strong>");
                                strOKMsg.append(RES_TOT);
                                strOKMsg.append("</strong> Imported!");
                                strOKMsg.append("<br/>");
                            }


                            /*CRDTXAN*/
                            boolean blnReset3 = false;
                            // Transactions for the profile company and branch are cleared on the
                            // first page that actually contains rows, so an empty history from the
                            // server leaves the local transactions as they were.
                            boolean blnTxanCleared = false;
                            PGE = 1;
                            TOT_PAGE = 1;
                            RES_TOT = 0;
                            strAPI = "LOCAL-ACCOUNTS/CRDTXAN_SUMMARY";
                            // The cut-off date from setting 250, formatted with
                            // GENESIS.dateFormat, is sent as valid_history with every transaction
                            // request.
                            String strDTO = GENESIS.dateFormat.format(dtDebFrom);

                            while (true) {
                                curActivity.dlg.publishStatus("Importing <strong>Creditor's Transactions ["
                                        + PGE
                                        + (TOT_PAGE > 1 ? "/" + TOT_PAGE : "") + "]*" + PAGE_MAX + "</strong>...");
                                event = Utils.CombineURL(WS_URL, strAPI);
                                ListMultimap<String, String> mParam = ArrayListMultimap.create();
                                mParam.put("co", strCO);
                                mParam.put("branch", strBranch);
                                mParam.put("valid_history", strDTO);
                                mParam.put("page", String.valueOf(PGE));
                                mParam.put("pagemax", strPageMax);
                                mParam.put("pagination", "Y");

                                if (blnAll) {
                                    mParam.put("mem-reset", "Y");
                                }
                                mParam = GENESIS.connection.AddGlobalParams(mParam,blnApiSet);
                                responseObject = GENESIS.connection.web.HttpRequestJsonObject(event, mParam, "");
                                blnReset3 = false;
                                if (responseObject != null) {
                                    String strResult = ObjectJsonUtils.JSON_String(responseObject, "CODE");
                                    if (strResult.equalsIgnoreCase("0")) {
                                        /*Wow finally received a valid response*/

                                        if (responseObject.get("RESULT") instanceof JsonArray) {
                                            JsonArray ResultArray = responseObject.getAsJsonArray("RESULT");
                                            TOT_PAGE = ObjectJsonUtils.JSON_Int(responseObject, "TOTAL_PAGES");
                                            PGE = ObjectJsonUtils.JSON_Int(responseObject, "PAGE");
                                            RES_TOT = ObjectJsonUtils.JSON_Int(responseObject, "RESULT_TOTAL");
                                            if (ResultArray.size() > 0 && !blnTxanCleared) {
                                                ACCDB.deleteCRDTxan(strCO, strBranch);
                                                blnTxanCleared = true;
                                            }
                                            for (i = 0; i < ResultArray.size(); i++) {
                                                JsonObject jsonObject = ResultArray.get(i).getAsJsonObject();
                                                if (jsonObject != null) {
                                                    // The LINE field decides OldTxan below: an empty
                                                    // LINE stores N and any non-empty value stores Y.
                                                    String blnDup = ObjectJsonUtils.JSON_String(jsonObject, "LINE");

                                                    CRDTxan oData = JSONObjectConvert.JSON2CRDTXAN(jsonObject);
                                                    if (!oData.Account.isEmpty()) {
                                                        if (oData.CO.isEmpty()) {
                                                            oData.CO = strCO;
                                                            oData.Branch = strBranch;
                                                        }
                                                        oData.OldTxan = blnDup.isEmpty() ? "N" : "Y";
                                                        if (!ACCDB.updateCRDTxan(oData)) {
                                                            strException.append("Failed Local Save <strong>");
                                                            strException.append(oData.recID);
                                                            strException.append("(");
                                                            strException.append(oData.Account);
                                                            strException.append(")");
                                                            strException.append("</strong>!");
                                                            strException.append("<br/>");
                                                        }
                                                    }
                                                }
                                            }

                                            PGE++;
                                        } else {
                                            blnReset3 = true;
                                        }


                                    } else {
                                        strException.append("[CRDTXAN_SUMMARY]");
                                        strException.append(ObjectJsonUtils.JSON_String(responseObject, "MESSAGE"));
                                        strException.append("<br/>");
                                        blnReset3 = true;
                                    }
                                } else {
                                    blnReset3 = true;
                                }

                                if ((PGE > TOT_PAGE) || (blnReset3)) {
                                    break;
                                }
                            }

                            if (RES_TOT > 0) {
                                strOKMsg.append("Creditor's Transactions <strong>");
                                strOKMsg.append(RES_TOT);
                                strOKMsg.append("</strong> Imported!");
                                strOKMsg.append("<br/>");
                            }

                            // Restores the saved API_LICENSE_SKIP before the outcome is decided.
                            // Errors take priority, so a single failed save turns an otherwise
                            // complete import into code X showing only the error lines and no
                            // counts.
                            GENESIS.API_LICENSE_SKIP = strAPISkip;
                            if (strException.toString().isEmpty()) {
                                result.put(0, "0");
                                // With no errors and no stage reporting a total, the user still
                                // gets code 0 together with a nothing-found message.
                                if (strOKMsg.toString().isEmpty()) {
                                    result.put(1, "Done, nothing Found To Imported");
                                } else {
                                    result.put(1, strOKMsg.toString());
                                }
                            } else {
                                result.put(0, "X");
                                result.put(1, strException.toString());
                            }

                            return result;
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            result.put(0, "E-0006");
                            result.put(1, UserMessage.friendly(e));
                            result.put(2, "");
                            return result;
                        }

                    } else {
                        result.put(0, "E-0006");
                        result.put(1, "Sorry, No Network Connection Found!");
                        return result;
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    result.put(0, "E-0006");
                    result.put(1, UserMessage.friendly(e));
                    result.put(2, "");
                    return result;
                }

            });

            // The callable runs on the IO scheduler and the result is delivered on the main
            // thread, where dialogs and the list can be updated.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        // Shared result convention: an empty code at key 0 is shown as an error,
                        // code 0 is success, and any other code such as X or E-0006 is shown as an
                        // error. After a successful import page 1 is reloaded when the success
                        // dialog closes, and also if it reports an error, so the imported rows
                        // appear either way.
                        @Override
                        public void onNext(SparseArray<String> data) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                boolean blnSuccess;
                                String strCode = Utils.Number_Map_String(data, 0);
                                String strMsg = Utils.Number_Map_String(data, 1);
                                if (strCode.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(strMsg);
                                } else {
                                    blnSuccess = strCode.equalsIgnoreCase("0");
                                    if (blnSuccess) {
                                        curActivity.dlg.SuccessDialog(strMsg, new DialogUtils.DialogListenerCallback() {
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
                                        curActivity.dlg.ErrorDialog(strMsg);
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

        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }

    }

    /**
     * Shows the list when blnShow is true, otherwise the empty-state panel with its fixed message;
     * the two views are always set to opposite visibilities.
     */
    private void ShowRecords(boolean blnShow) {
        MessageEmpty.setText(Utils.fromHtml("No Supplier Found!!"));

        if (blnShow) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the footer and the row of page buttons from ACCDB.PAGE_NUM and ACCDB.TOTAL_PAGES as
     * they stand after the search. CurPage is the page that was requested and decides which
     * buttons appear; MAList is used only for the count shown when no page total exists.
     */
    private void ShowPagination(int CurPage, List<CRDMaster> MAList) {
        if (ACCDB.TOTAL_PAGES > 0) {
            // The footer shows the page number and page total in bold, for example 3/10.
            txtFooter.setText(Utils.fromHtml("<b>" + ACCDB.PAGE_NUM + "/" + ACCDB.TOTAL_PAGES
                    + "</b>"));

            // Old buttons are removed first, since this runs on every refresh and the row would
            // otherwise grow with each reload.
            vwPager.removeAllViews();
            Button bt;
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparam.setMargins(5, 5, 5, 5);
            int i;
            boolean isDone = false;
            if (ACCDB.TOTAL_PAGES > 0) {
                // No buttons are drawn when there is only one page or when the requested page lies
                // beyond the last; the footer text above is still set.
                if (!((ACCDB.TOTAL_PAGES == 1) || (CurPage > ACCDB.TOTAL_PAGES))) {
                    // The row holds at most the previous page, the current page and the next page,
                    // plus first and last jumps. Page 3 of 10 gives << 2 [3] 4 >> with << tagged 1
                    // and >> tagged 10; page 1 of 10 gives [1] 2 >>; page 10 of 10 gives << 9
                    // [10].
                    int maxForward = CurPage + 2;
                    if (CurPage > 1) {
                        bt = new Button(curActivity);
                        bt.setLayoutParams(lparam);
                        bt.setTag(1);
                        bt.setText("<<");
                        bt.setHint("First Page");
                        // Each button stores its target page as an Integer tag, and the listener
                        // reloads whatever page the clicked view carries, so no loop variable is
                        // captured.
                        bt.setOnClickListener(v1 -> RefreshMethod((Integer) v1.getTag()));
                        vwPager.addView(bt);
                        // With CurPage above 1 this loop runs exactly once, adding a button for
                        // the previous page.
                        for (i = CurPage - 1; i < CurPage; i++) {
                            if (i > 0) {
                                bt = new Button(curActivity);
                                bt.setLayoutParams(lparam);
                                bt.setTag(i);
                                bt.setText(String.valueOf(i));
                                bt.setHint("Page " + i);
                                bt.setOnClickListener(v1 -> RefreshMethod((Integer) v1.getTag()));
                                vwPager.addView(bt);
                            }

                        }
                        isDone = true;
                    }
                    /*Current Page*/
                    int currentPageStyle = za.co.melsania.standalonetill.R.style.buttonAccent;
                    if (!isDone) {
                        bt = new Button(new ContextThemeWrapper(curActivity,
                                currentPageStyle), null, currentPageStyle);
                        bt.setLayoutParams(lparam);
                        bt.setTag(CurPage);
                        bt.setText(String.valueOf(CurPage));
                        bt.setHint("Page " + CurPage);
                        vwPager.addView(bt);
                    } else {
                        if (CurPage == ACCDB.TOTAL_PAGES) {
                            bt = new Button(new ContextThemeWrapper(curActivity,
                                    currentPageStyle), null, currentPageStyle);
                            bt.setLayoutParams(lparam);
                            bt.setTag(CurPage);
                            bt.setText(String.valueOf(CurPage));
                            bt.setHint("Page " + CurPage);
                            vwPager.addView(bt);
                        } else {
                            bt = new Button(new ContextThemeWrapper(curActivity,
                                    currentPageStyle), null, currentPageStyle);
                            bt.setLayoutParams(lparam);
                            bt.setTag(CurPage);
                            bt.setText(String.valueOf(CurPage));
                            bt.setHint("Page " + CurPage);
                            vwPager.addView(bt);
                        }

                    }
                    /*Forward*/
                    for (i = CurPage + 1; i < maxForward; i++) {
                        if (i <= ACCDB.TOTAL_PAGES) {
                            bt = new Button(curActivity);
                            bt.setLayoutParams(lparam);
                            bt.setTag(i);
                            bt.setText(String.valueOf(i));
                            bt.setHint("Page " + i);
                            bt.setOnClickListener(v1 -> RefreshMethod((Integer) v1.getTag()));
                            vwPager.addView(bt);
                        }

                    }
                    // The last-page jump appears only while the current page is not the last one.
                    if (CurPage < ACCDB.TOTAL_PAGES) {
                        bt = new Button(curActivity);
                        bt.setLayoutParams(lparam);
                        bt.setTag(ACCDB.TOTAL_PAGES);
                        bt.setText(">>");
                        bt.setHint("Last Page");
                        bt.setOnClickListener(v12 -> RefreshMethod((Integer) v12.getTag()));
                        vwPager.addView(bt);
                    }
                }
            }

        } else {
            // Without a page total the footer shows the number of rows returned, whichever side of
            // page_max the count falls, and the page buttons are removed.
            if (MAList.size() >= page_max) {
                txtFooter.setText(Utils.fromHtml("Records <b>" + MAList.size()
                        + "</b>"));
            } else {
                txtFooter.setText(Utils.fromHtml("Records <b>" + MAList.size()
                        + "</b>"));

            }
            vwPager.removeAllViews();
        }
    }

    /**
     * Reloads the list for page CurPage with the current query. last_page is stored first so later
     * refreshes and saves come back here. Searches run on RxJava's single scheduler, so they
     * execute one after another, and any search still subscribed is disposed first so only the
     * newest result is shown.
     */
    private void RefreshMethod(int CurPage) {
        last_page = CurPage;
        // A null query is turned into an empty string before the search reads it.
        if (query == null) {
            query = "";
        }
        curActivity.dlg.StatusView(true, "Loading Records...");
        if (searchDisposable != null) searchDisposable.dispose();
        Observable<List<CRDMaster>> observable = Observable.fromCallable(() -> {
            List<CRDMaster> returnVal = new ArrayList<>();
            try {
                // Searches the shared creditor company and branch from GENESIS.SHARE_BRANCH, not
                // the profile branch, passing CASH in the first filter array, today's date
                // formatted by APFormat and parsed to an int, the query, the page and page_max. A
                // failure here is swallowed and an empty list returned, which shows the empty
                // panel rather than an error.
                return ACCDB.searchCRDMasters(true, GENESIS.SHARE_BRANCH.SHCRDCO, GENESIS.SHARE_BRANCH.SHCRD, new String[]{"CASH"}, new String[]{}, Utils.String2Int(GENESIS.APFormat.format(new Date())), query, CurPage, page_max);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return returnVal;

        });

        observable.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CRDMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    // Runs on the main thread. Pagination is drawn first, then a new adapter is
                    // built for this result list; the listeners below capture the same list, so
                    // every position they receive indexes a row of this page.
                    @Override
                    public void onNext(List<CRDMaster> result) {
                        curActivity.dlg.StatusView(false, "");

                        try {
                            ShowPagination(CurPage, result);
                            objAdapter = new RecyclerCreditorsAdapter(ACCDB, true, result);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerCreditorsAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    CRDMaster tsItem = result.get(position);
                                    if (tsItem != null) {
                                        try {
                                            DocOptions(tsItem);
                                        } catch (Exception ex) {

                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }

                                @Override
                                public void onItemLongClick(View view, int position) {
                                }

                                @Override
                                public void onEditClick(View view, int position) {
                                    CRDMaster tsItem = result.get(position);
                                    if (tsItem != null) {
                                        try {
                                            EditItem(tsItem);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }

                                // Opens the account's transactions screen with the CRDMaster in
                                // the CRDMASTER extra; its result comes back through
                                // launchActivity.
                                @Override
                                public void onClick01(View view, CRDMaster tsItem) {
                                    if (tsItem != null) {
                                        try {
                                            Intent intent = new Intent(curActivity, AccountTxansActivity.class);
                                            intent.putExtra("CRDMASTER", tsItem);
                                            launchActivity.launch(intent);
                                        } catch (Exception e) {
                                            e.fillInStackTrace();

                                        }
                                    }
                                }

                                // Opens the statement choice dialog for the tapped row.
                                @Override
                                public void onClick03(View view, CRDMaster tsItem) {
                                    if (tsItem != null) {
                                        try {
                                            StatementOptions(tsItem);
                                        } catch (Exception e) {
                                            e.fillInStackTrace();

                                        }
                                    }
                                }
                            });

                            // The empty panel is chosen from the returned list alone, so a search
                            // that failed inside the callable looks the same as one with no
                            // matches. A non-empty ACCDB.DBERROR is then shown on top as an error
                            // dialog.
                            ShowRecords(!result.isEmpty());

                            if (!ACCDB.DBERROR.isEmpty()) {
                                curActivity.dlg.ErrorDialog(ACCDB.DBERROR);
                            }
                        } catch (Exception e) {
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
     * Offers the statement as a WhatsApp message or as a PDF. Both buttons pass today's date,
     * formatted by GENESIS.APFormat and parsed to an int, as both the from and the to value, so
     * the two values are always equal.
     */
    protected void StatementOptions(CRDMaster crdItem) {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);
            TextView txtTitle = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
            ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1, btn2, btn3, btn4;
            btn1 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            btn2 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            btn3 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            btn4 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("WhatsApp"));
            btn2.setText(Utils.fromHtml("PDF"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.whatsapp), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.pdf_50), null, null);
            btn1.setOnClickListener(v -> {
                WhatsAppRecord(crdItem,Utils.String2Int(GENESIS.APFormat.format(new Date())),Utils.String2Int(GENESIS.APFormat.format(new Date())));
                dialog.dismiss();
            });

            btn2.setOnClickListener(v -> {
                OpenPDFRecord(crdItem,Utils.String2Int(GENESIS.APFormat.format(new Date())),Utils.String2Int(GENESIS.APFormat.format(new Date())));
                dialog.dismiss();
            });

            txtTitle.setText(Utils.fromHtml("Statement <b>" + crdItem.Account + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Downloads the creditor statement PDF into GENESIS.PDF_DIR and then opens it. The file name
     * joins CRD, the account, the from and to values and a timestamp from GENESIS.timeFileFormat,
     * and is fixed before the download starts so onNext opens the same File object.
     */
    private void OpenPDFRecord(CRDMaster crdItem,int dtoFrom, int dtoTo) {
        curActivity.dlg.StatusView(true, "Downloading...");
        String strName =  "CRD_" +crdItem.Account +"_"+dtoFrom+"_"+dtoTo+"_"+ GENESIS.timeFileFormat.format(new Date())+".pdf";
        File pdffile = new File(GENESIS.PDF_DIR,strName);
        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                /*Open FILE*/
                if (GENESIS.CurrentProfile == null) {
                    response.put(0, "E-0006");
                    response.put(1, "Sorry, App is Not Registered!");

                    return response;
                }

                String strParams;
                // The URL carries the app id, account and both date values in the path, and
                // output=D plus the user code, client server code, shared creditor company and
                // branch and a dto timestamp as query parameters; the values are joined as they
                // are, without URL encoding.
                strParams = GENESIS.connection.ServerURL + "V2/LOCAL-CRDSTATEMENT/" +
                        GENESIS.CURRENT_APPID + "/" +
                        crdItem.Account + "/" +
                        dtoFrom + "/" +
                        dtoTo + "?output=D&usercode=" + GENESIS.CURRENT_USERCODE;
                strParams += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.SHARE_BRANCH.SHCRDCO + "&branch=" + GENESIS.SHARE_BRANCH.SHCRD + "&dto="+GENESIS.DTO.format(new Date());
                Log.e("CRD_URL",strParams);
                try {
                    // An existing file of the same name is deleted first; a failed delete is only
                    // logged and the download still proceeds.
                    if (pdffile.exists()) {
                        if (pdffile.delete()) {
                            Log.i("GENESIS-SYSTEMS", "file deleted :" + pdffile.getPath());
                        } else {
                            Log.e("GENESIS-SYSTEMS", "file not deleted :" + pdffile.getPath());
                        }
                    }
                } catch (Exception ignore) {
                    ignore.fillInStackTrace();
                }

                URL url = new URL(strParams);

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                try (Response sResponse = client.newCall(request).execute()) {
                    // A plain OkHttp GET: any status other than 200 returns code 1 with the HTTP
                    // status message, and the try-with-resources closes the response on every
                    // path.
                    if (sResponse.code() != HttpURLConnection.HTTP_OK) {
                        response.put(0, "1");
                        response.put(1, "Oops, Failed to generate file.<br/>" + sResponse.message());
                        sResponse.close();
                        return response;
                    }

                    try (InputStream input = sResponse.body().byteStream();
                         FileOutputStream output = new FileOutputStream(pdffile)) {

                        // Copies the body into the file in 4096-byte chunks until read returns -1;
                        // the input stream and file are closed when the block exits. An
                        // IOException during the copy returns code 1.
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = input.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                        }

                        /*File received*/
                        if (pdffile.exists()) {


                            // Success is judged by the file existing after the copy. Key 1 is only
                            // a label here, because onNext opens the PDF on code 0 and shows key 1
                            // only for other codes.
                            response.put(0, "0");
                            response.put(1, "Invoice");
                        } else {
                            response.put(0, "1");
                            response.put(1, "Oops, Failed to generate file[Tracker]!!");
                        }
                    } catch (IOException e) {
                        response.put(0, "1");
                        response.put(1, "Oops, Error saving file.<br/>" + sResponse.message());
                        return response;
                    }
                }

                return response;
            } catch (Exception ex) {
                ex.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, UserMessage.friendly(ex));
                response.put(2, "");
                return response;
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
                    public void onNext(SparseArray<String> data) {
                        try {
                            curActivity.dlg.StatusView(false, "");
                            boolean blnSuccess;
                            String strCode = Utils.Number_Map_String(data, 0);
                            String strMsg = Utils.Number_Map_String(data, 1);
                            // Same result convention as the import: an empty or non-zero code
                            // shows the message as an error.
                            if (strCode.isEmpty()) {
                                curActivity.dlg.ErrorDialog(strMsg);
                            } else {
                                blnSuccess = strCode.equalsIgnoreCase("0");
                                if (blnSuccess) {
                                    // OpenPDF receives launchActivity, so the viewer's result also
                                    // lands in the shared result handler.
                                    Utils.OpenPDF(curActivity,pdffile,launchActivity);
                                } else {
                                    curActivity.dlg.ErrorDialog(strMsg);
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

    }

    /**
     * Shows a send dialog pre-filled with the creditor's cell number, a default message and an
     * HTML summary of status and credit figures. Pressing send downloads the statement PDF on the
     * IO thread and passes it to GenChatUtil.SendPrepaidPDF. The profile branch's BRName, read
     * when the dialog opens, is the first argument to that call. Exceptions while building the
     * dialog are only recorded on the exception object.
     */
    private void WhatsAppRecord(CRDMaster crdItem,int dtoFrom, int dtoTo) {
        try {
            SysBranch mBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH);
            GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_send_message);
            TextView txtTitle = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
            TextView txtMessage = dialog.findViewById(za.co.melsania.standalonetill.R.id.message);
            ImageButton btnClose =dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            NoImeEditText txtTo = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtTo);

            // The recipient and message fields open the app keyboard on tap; only an accepted
            // entry with code 0 replaces the text, and keyboard errors are ignored.
            txtTo.setOnClickListener(v ->{
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtTo.setText(strData);
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }

            });

            NoImeEditText txtMessageTxt = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtMessage);

            txtMessageTxt.setOnClickListener(v ->{
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessageTxt, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtMessageTxt.setText(strData);
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }

            });

            Button btnOK = dialog.findViewById(za.co.melsania.standalonetill.R.id.button);
            StringBuilder Message = new StringBuilder();
            // Open-to-buy is the credit limit minus the default balance: a limit of 5000.00 with
            // 1200.00 owing shows 3800.00, and a balance above the limit gives a negative figure.
            double AvailableCredit = crdItem.CRLIMIT - crdItem.DEFAULT_BALANCE;
            Message.append("CREDIT  LIMIT: <b>");
            Message.append(Utils.format2Decimal(crdItem.CRLIMIT));
            Message.append("</b><br>");
            Message.append("BALANCE OWING: <b>");
            Message.append(Utils.format2Decimal(crdItem.DEFAULT_BALANCE));
            Message.append("</b><br>");
            Message.append("OPEN TO BUY: <b>");
            Message.append(Utils.format2Decimal(AvailableCredit));
            Message.append("</b><br>");

            StringBuilder msgStr = new StringBuilder();
            if (!crdItem.Name.isEmpty()) {
                msgStr.append("Name: <b>");
                msgStr.append(crdItem.Name);
                msgStr.append("</b><br>");
            }
            /*Actual caption text*/
            if (!crdItem.Status.isEmpty()) {
                switch (crdItem.Status) {
                    case "X":
                        msgStr.append("<font color='");
                        msgStr.append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed));
                        msgStr.append("'>");
                        msgStr.append("Status: <b>REMOVED</b>");
                        msgStr.append("</font>");
                        msgStr.append("<br>");
                        break;
                    case "H":
                        msgStr.append("<font color='");
                        msgStr.append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed));
                        msgStr.append("'>");
                        msgStr.append("Status: <b>ON-HOLD</b>");
                        msgStr.append("</font>");
                        msgStr.append("<br>");
                        break;

                    case "O":
                        msgStr.append("<font color='");
                        msgStr.append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen));
                        msgStr.append("'>");
                        msgStr.append("Status: <b>OPEN</b>");
                        msgStr.append("</font>");
                        msgStr.append("<br>");
                        break;

                    default:
                        msgStr.append("<font color='");
                        msgStr.append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorBlack));
                        msgStr.append("'>");
                        msgStr.append("Status: <b>" + crdItem.Status + "</b>");
                        msgStr.append("</font>");
                        msgStr.append("<br>");
                        break;
                }
            }
            // The status block comes first, then a blank line, then the credit figures.
            msgStr.append("<br/>");
            msgStr.append(Message);

            txtMessage.setText(Utils.fromHtml(msgStr.toString()));
            txtTo.setText(crdItem.CellPhone);
            txtMessageTxt.setText("Please find attached document.");

            // Recipient and message are read when send is pressed, so edits made in the dialog are
            // what is sent. The dialog closes as soon as the background send is subscribed, and
            // the outcome appears in a separate dialog.
            btnOK.setOnClickListener(v ->{

                String strTo =  Objects.requireNonNull(txtTo.getText()).toString();
                String strMessage = Objects.requireNonNull(txtMessageTxt.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> response = new SparseArray<>();
                    try {
                        /*Open FILE*/
                        if (GENESIS.CurrentProfile == null) {
                            response.put(0, "E-0006");
                            response.put(1, "Sorry, App is Not Registered!");

                            return response;
                        }
                        /*Validate genChat Account*/
                        genChatPrepaid gPrepaid = GenChatUtil.getAccount();
                        // The prepaid chat account must exist and have a non-empty ACCOUNT before
                        // anything is downloaded.
                        if (gPrepaid == null || gPrepaid.ACCOUNT.isEmpty()) {
                            response.put(0, "E-0006");
                            response.put(1, "Sorry, genChat Account not found!");
                            return response;
                        }

                        // The balance check keeps one message's cost in reserve: with BALANCE 10
                        // and CHAT_RATE 3 the available figure is 7, which is enough, but with
                        // BALANCE 5 it is 2, below 3, and the send is refused.
                        double available = gPrepaid.BALANCE - gPrepaid.CHAT_RATE;
                        if (available < gPrepaid.CHAT_RATE) {
                            response.put(0, "E-0006");
                            response.put(1, "Sorry, insufficient funds to send WhatsApp!");
                            return response;
                        }

                        // Makes sure a GENESIS/PDF folder exists under the public Downloads
                        // directory before the download; mkdirs creates any missing parent folders
                        // too.
                        File mydir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GENESIS/PDF");
                        if (!mydir.exists()) {
                            mydir.mkdirs();
                        }



                        String strParams;
                        strParams = GENESIS.connection.ServerURL + "V2/LOCAL-CRDSTATEMENT/" +
                                GENESIS.CURRENT_APPID + "/" +
                                crdItem.Account + "/" +
                                dtoFrom + "/" +
                                dtoTo + "?output=D&usercode=" + GENESIS.CURRENT_USERCODE;
                        strParams += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.SHARE_BRANCH.SHCRDCO + "&branch=" + GENESIS.SHARE_BRANCH.SHCRD;
                        Log.e("CRD_URL",strParams);

                        // The file name and timestamp are built on the worker thread at send time,
                        // in the same pattern as OpenPDFRecord, and the file itself goes into
                        // GENESIS.PDF_DIR.
                        String strName =  "CRD_" +crdItem.Account +"_"+dtoFrom+"_"+dtoTo+"_"+ GENESIS.timeFileFormat.format(new Date())+".pdf";
                        File pdffile = new File(GENESIS.PDF_DIR,strName);

                        try {
                            if (pdffile.exists()) {
                                if (pdffile.delete()) {
                                    Log.i("GENESIS-SYSTEMS", "file deleted :" + pdffile.getPath());
                                } else {
                                    Log.e("GENESIS-SYSTEMS", "file not deleted :" + pdffile.getPath());
                                }
                            }
                        } catch (Exception ignore) {
                            ignore.fillInStackTrace();
                        }

                        URL url = new URL(strParams);

                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder().url(url).build();
                        // Same download steps as OpenPDFRecord: a non-200 status returns code 1,
                        // and the body is copied in 4096-byte chunks.
                        try (Response sResponse = client.newCall(request).execute()) {
                            if (sResponse.code() != HttpURLConnection.HTTP_OK) {
                                response.put(0, "1");
                                response.put(1, "Oops, Failed to generate file.<br/>" + sResponse.message());
                                sResponse.close();
                                return response;
                            }

                            try (InputStream input = sResponse.body().byteStream();
                                 FileOutputStream output = new FileOutputStream(pdffile)) {

                                byte[] buffer = new byte[4096];
                                int bytesRead;
                                while ((bytesRead = input.read(buffer)) != -1) {
                                    output.write(buffer, 0, bytesRead);
                                }

                                /*File received*/
                                if (pdffile.exists()) {

                                    // After a successful download the SparseArray returned by
                                    // SendPrepaidPDF replaces the whole response, so its code and
                                    // message are what onNext shows.
                                    response = GenChatUtil.SendPrepaidPDF(mBranch.BRName,strTo,"Statement",strMessage,pdffile);


                                } else {
                                    response.put(0, "1");
                                    response.put(1, "Oops, Failed to generate file[Tracker]!!");
                                }
                            } catch (IOException e) {
                                response.put(0, "1");
                                response.put(1, "Oops, Error saving file.<br/>" + sResponse.message());
                                return response;
                            }
                        }

                        return response;
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        response.put(0, "E-0006");
                        response.put(1, UserMessage.friendly(ex));
                        response.put(2, "");
                        return response;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> data) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    boolean blnSuccess;
                                    String strCode = Utils.Number_Map_String(data, 0);
                                    String strMsg = Utils.Number_Map_String(data, 1);
                                    if (strCode.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(strMsg);
                                    } else {
                                        blnSuccess = strCode.equalsIgnoreCase("0");
                                        if (blnSuccess) {
                                            curActivity.dlg.SuccessDialog(strMsg);
                                        } else {
                                            curActivity.dlg.ErrorDialog(strMsg);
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
                dialog.dismiss();
            });

            txtTitle.setText(Utils.fromHtml("WhatsApp <b>"+crdItem.Account+"</b>"));
            dialog.show();
        } catch (Exception ex){
            ex.fillInStackTrace();
        }
    }

    /**
     * Opens the full-screen creditor editor for Item, or for a new creditor when Item is null.
     * Every text field opens the app's on-screen keyboard on tap and takes the entered text only
     * when the keyboard reports code 0. Spinners are set from the item's letter codes by fixed
     * positions, so their order must match the spinner entries of the layout; Save reads them back
     * through Utils.StripCode.
     */
    void EditItem(CRDMaster Item) {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.TOP, -1, -1);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_edit_creditor);
            TextView txtTitle = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
            ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            Button btnOK = dialog.findViewById(za.co.melsania.standalonetill.R.id.button);
            TextInputEditText txtLimit = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtLimit);
            txtLimit.setOnClickListener(v -> {
                try {
                    // The credit limit uses the number keyboard, titled with the field's hint and
                    // seeded with the current text parsed as a float.
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtLimit.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtLimit.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtLimit.setText(strData);
                                txtLimit.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtAccount = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtAccount);
            txtAccount.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAccount, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtAccount.setText(strData);
                                txtAccount.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtSuppAcc = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtSuppAcc);
            txtSuppAcc.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSuppAcc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtSuppAcc.setText(strData);
                                txtSuppAcc.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtName = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtName);
            txtName.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtName, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtName.setText(strData);
                                txtName.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtContact = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtContact);
            txtContact.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtContact, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtContact.setText(strData);
                                txtContact.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtCellNo = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtCellNo);
            txtCellNo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCellNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtCellNo.setText(strData);
                                txtCellNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtEmail = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
            txtEmail.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtEmail.setText(strData);
                                txtEmail.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtRegNo = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtRegNo);
            txtRegNo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtRegNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtRegNo.setText(strData);
                                txtRegNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtVATNo = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtVATNo);
            txtVATNo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtVATNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtVATNo.setText(strData);
                                txtVATNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtAddress1 = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtAddress1);
            txtAddress1.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress1, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtAddress1.setText(strData);
                                txtAddress1.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtAddress2 = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtAddress2);
            txtAddress2.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress2, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtAddress2.setText(strData);
                                txtAddress2.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtAddress3 = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtAddress3);
            txtAddress3.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress3, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtAddress3.setText(strData);
                                txtAddress3.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtAddress4 = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtAddress4);
            txtAddress4.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress4, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtAddress4.setText(strData);
                                txtAddress4.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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
            TextInputEditText txtPostCode = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtPostCode);
            txtPostCode.setOnClickListener(v -> {
                try {
                    // The post code also uses the number keyboard, seeded with the current text
                    // parsed as an int rather than a float.
                    Utils.OpenNumberKeyboard(curActivity, 5, Objects.requireNonNull(txtPostCode.getHint()).toString(), true, Utils.String2Int(Objects.requireNonNull(txtPostCode.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtPostCode.setText(strData);
                                txtPostCode.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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

            TextInputEditText txtGenesisAPIClient = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtGenesisAPIClient);
            txtGenesisAPIClient.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtGenesisAPIClient, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtGenesisAPIClient.setText(strData);
                                txtGenesisAPIClient.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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

            TextInputEditText txtGenesisAPIShopCode = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtGenesisAPIShopCode);
            txtGenesisAPIShopCode.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtGenesisAPIShopCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtGenesisAPIShopCode.setText(strData);
                                txtGenesisAPIShopCode.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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

            TextInputEditText txtGenesisAPICO = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtGenesisAPICO);
            txtGenesisAPICO.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtGenesisAPICO, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtGenesisAPICO.setText(strData);
                                txtGenesisAPICO.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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

            TextInputEditText txtGenesisAPIBranch = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtGenesisAPIBranch);
            txtGenesisAPIBranch.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtGenesisAPIBranch, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String strCode = Utils.Number_Map_String(result, 0);
                            String strMsg = Utils.Number_Map_String(result, 1);
                            String strData = Utils.Number_Map_String(result, 2);
                            if (strCode.equalsIgnoreCase("0")) {
                                txtGenesisAPIBranch.setText(strData);
                                txtGenesisAPIBranch.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMsg);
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

            Switch swtCrossOrder = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtCrossOrder);
            Spinner spStatus = dialog.findViewById(za.co.melsania.standalonetill.R.id.spStatus);
            Spinner spPurCardRule = dialog.findViewById(za.co.melsania.standalonetill.R.id.spPurCardRule);
            Spinner spAccountType = dialog.findViewById(za.co.melsania.standalonetill.R.id.spAccountType);
            Spinner spDCSupplier = dialog.findViewById(za.co.melsania.standalonetill.R.id.spDCSupplier);
            Spinner spVAT = dialog.findViewById(za.co.melsania.standalonetill.R.id.spVAT);
            Spinner spGRVVAT = dialog.findViewById(za.co.melsania.standalonetill.R.id.spGRVVAT);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            LinearLayout tabGeneral = dialog.findViewById(za.co.melsania.standalonetill.R.id.tabGeneral);
            LinearLayout tabCompany = dialog.findViewById(za.co.melsania.standalonetill.R.id.tabCompany);
            LinearLayout tabAddress = dialog.findViewById(za.co.melsania.standalonetill.R.id.tabAddress);
            LinearLayout tabAPI = dialog.findViewById(za.co.melsania.standalonetill.R.id.tabAPI);

            TabLayout tabs = dialog.findViewById(za.co.melsania.standalonetill.R.id.tabLayout);
            tabs.addTab(tabs.newTab().setText("General"));
            tabs.addTab(tabs.newTab().setText("Company"));
            tabs.addTab(tabs.newTab().setText("Address"));
            tabs.addTab(tabs.newTab().setText("API"));
            // Each tab shows exactly one of the four panels: position 0 General, 1 Company, 2
            // Address and 3 API; selecting one hides the other three.
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int pos = tab.getPosition();
                    if (pos == 0) {
                        tabGeneral.setVisibility(View.VISIBLE);
                    } else {
                        tabGeneral.setVisibility(View.GONE);
                    }
                    if (pos == 1) {
                        tabCompany.setVisibility(View.VISIBLE);
                    } else {
                        tabCompany.setVisibility(View.GONE);
                    }
                    if (pos == 2) {
                        tabAddress.setVisibility(View.VISIBLE);
                    } else {
                        tabAddress.setVisibility(View.GONE);
                    }
                    if (pos == 3) {
                        tabAPI.setVisibility(View.VISIBLE);
                    } else {
                        tabAPI.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Edit mode locks the account number, which identifies the record for saving and
            // deleting, and copies every stored field into the form.
            if (Item != null) { /*Edit*/
                txtAccount.setEnabled(false);
                txtAccount.setText(Item.Account);
                txtSuppAcc.setText(Item.SUPPACC);
                txtName.setText(Item.Name);
                txtContact.setText(Item.Contact);
                txtCellNo.setText(Item.CellPhone);
                txtEmail.setText(Item.Email);
                txtAddress1.setText(Item.BusAddress1);
                txtAddress2.setText(Item.BusAddress2);
                txtAddress3.setText(Item.BusAddress3);
                txtAddress4.setText(Item.BusAddress4);
                txtPostCode.setText(Item.BusPostCode);
                txtRegNo.setText(Item.CORegNo);
                txtVATNo.setText(Item.VATNumber);

                txtGenesisAPIClient.setText(Item.GENESIS_API_CLIENT);
                txtGenesisAPIShopCode.setText(Item.GENESIS_API_SHOPCODE);
                txtGenesisAPICO.setText(Item.GENESIS_API_CO);
                txtGenesisAPIBranch.setText(Item.GENESIS_API_BRANCH);

                // formatDecimal turns the stored limit into text for the field, and Save parses it
                // back with String2Float.
                String strLMD = Utils.formatDecimal(Item.CRLIMIT);
                txtLimit.setText(strLMD);

                swtCrossOrder.setChecked(Item.CROSSORDER.equalsIgnoreCase("Y"));

                // Account type OI selects position 0 and any other type selects position 1.
                if (Item.AccountType.equalsIgnoreCase("OI")) {
                    spAccountType.setSelection(0);
                } else {
                    spAccountType.setSelection(1);
                }
                // Supplier kind codes C, D, S, B and P select positions 0 to 4; any other code
                // leaves the spinner at its layout default.
                if (Item.DCSUPPLIER.equalsIgnoreCase("C")) {
                    spDCSupplier.setSelection(0);
                } else if (Item.DCSUPPLIER.equalsIgnoreCase("D")) {
                    spDCSupplier.setSelection(1);
                } else if (Item.DCSUPPLIER.equalsIgnoreCase("S")) {
                    spDCSupplier.setSelection(2);
                } else if (Item.DCSUPPLIER.equalsIgnoreCase("B")) {
                    spDCSupplier.setSelection(3);
                } else if (Item.DCSUPPLIER.equalsIgnoreCase("P")) {
                    spDCSupplier.setSelection(4);
                }

                // A blank purchase card rule is first filled on the item from CRD_Param entry 29.
                // P, S, M, X and R then select positions 0 to 4, and any other value also selects
                // position 4.
                if (Item.PURCARDRULE == null || Item.PURCARDRULE.isEmpty()) {
                    Item.PURCARDRULE = Utils.Number_Map_String(CRD_Param, 29);
                }

                if (Item.PURCARDRULE.equalsIgnoreCase("P")) {
                    spPurCardRule.setSelection(0);
                } else if (Item.PURCARDRULE.equalsIgnoreCase("S")) {
                    spPurCardRule.setSelection(1);
                } else if (Item.PURCARDRULE.equalsIgnoreCase("M")) {
                    spPurCardRule.setSelection(2);
                } else if (Item.PURCARDRULE.equalsIgnoreCase("X")) {
                    spPurCardRule.setSelection(3);
                } else if (Item.PURCARDRULE.equalsIgnoreCase("R")) {
                    spPurCardRule.setSelection(4);
                } else {
                    spPurCardRule.setSelection(4);
                }

                // Status O selects position 0 and H position 1; any other status, including X,
                // falls back to position 0.
                if (Item.Status.equalsIgnoreCase("O")) {
                    spStatus.setSelection(0);
                } else if (Item.Status.equalsIgnoreCase("H")) {
                    spStatus.setSelection(1);
                } else {
                    spStatus.setSelection(0);
                }

                // The VAT and GRV VAT indicators map I, E and N to positions 0, 1 and 2; any other
                // value passes -1 to setSelection.
                if (Item.VATIndicator.equalsIgnoreCase("I")) {
                    spVAT.setSelection(0);
                } else if (Item.VATIndicator.equalsIgnoreCase("E")) {
                    spVAT.setSelection(1);
                } else if (Item.VATIndicator.equalsIgnoreCase("N")) {
                    spVAT.setSelection(2);
                } else {
                    spVAT.setSelection(-1);
                }
                if (Item.GRVVATInd.equalsIgnoreCase("I")) {
                    spGRVVAT.setSelection(0);
                } else if (Item.GRVVATInd.equalsIgnoreCase("E")) {
                    spGRVVAT.setSelection(1);
                } else if (Item.GRVVATInd.equalsIgnoreCase("N")) {
                    spGRVVAT.setSelection(2);
                } else {
                    spGRVVAT.setSelection(-1);
                }

            } else { /*New*/
                // A new creditor starts with the purchase card rule from CRD_Param entry 29,
                // mapped to positions the same way as in edit mode.
                String strPRULE = Utils.Number_Map_String(CRD_Param, 29);
                if (strPRULE.equalsIgnoreCase("P")) {
                    spPurCardRule.setSelection(0);
                } else if (strPRULE.equalsIgnoreCase("S")) {
                    spPurCardRule.setSelection(1);
                } else if (strPRULE.equalsIgnoreCase("M")) {
                    spPurCardRule.setSelection(2);
                } else if (strPRULE.equalsIgnoreCase("X")) {
                    spPurCardRule.setSelection(3);
                } else if (strPRULE.equalsIgnoreCase("R")) {
                    spPurCardRule.setSelection(4);
                } else {
                    spPurCardRule.setSelection(4);
                }
                txtAccount.setEnabled(true); /*New*/
                // Checked against a fresh count: with MaxCreditors 50 the editor opens while there
                // are up to 50 creditors and is refused at 51 or more. Returning here leaves the
                // dialog built but never shown.
                if (mTEMPLATE != null) {
                    if (mTEMPLATE.MaxCreditors != 0) {
                        int totAccount = ACCDB.Total_CRDMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{}, new String[]{});

                        if (mTEMPLATE.MaxCreditors < totAccount) {
                            curActivity.dlg.ErrorDialog("Maximum Records Reached!");
                            return;
                        }
                    }
                }

            }
            // Save builds the record to store. When editing it writes into the same CRDMaster
            // object the list row holds, so that object carries the new values at once; a new
            // creditor starts from a fresh CRDMaster.
            View.OnClickListener Save = v1 -> {
                String strCO;
                String strBranch;

                // Company and branch always come from the shared creditor settings in
                // GENESIS.SHARE_BRANCH, so an edited record is saved under them whatever it held
                // before.
                strCO = GENESIS.SHARE_BRANCH.SHCRDCO;
                strBranch = GENESIS.SHARE_BRANCH.SHCRD;

                CRDMaster oData;
                if (Item == null) {
                    oData = new CRDMaster();
                } else {
                    oData = Item;
                }
                if (oData.Status.isEmpty()) {
                    oData.Status = "O";
                }
                // Records never saved, with recID 0, take their stock and period defaults from
                // CRD_Param entries 20, 21, 25, 26, 27 and 31 to 34, with LeadTime fixed at 1;
                // existing records keep their stored values for these fields.
                if (oData.recID == 0) {
                    oData.PURCARDRULE = Utils.Number_Map_String(CRD_Param, 29);
                    oData.AvgStkBulk = Utils.String2Int(Utils.Number_Map_String(CRD_Param, 20));
                    oData.AvgStkReplenish = Utils.String2Int(Utils.Number_Map_String(CRD_Param, 21));
                    oData.SalesMonths = Utils.String2Int(Utils.Number_Map_String(CRD_Param, 25));
                    oData.MinimumFactor = Utils.String2Int(Utils.Number_Map_String(CRD_Param, 26));
                    oData.MaximumFactor = Utils.String2Int(Utils.Number_Map_String(CRD_Param, 27));
                    oData.PeriodDays = Utils.String2Int(Utils.Number_Map_String(CRD_Param, 31));
                    oData.Periods = Utils.String2Int(Utils.Number_Map_String(CRD_Param, 32));
                    oData.PeriodOrder = Utils.String2Int(Utils.Number_Map_String(CRD_Param, 33));
                    oData.PeriodAvgCalcInd = Utils.Number_Map_String(CRD_Param, 34);
                    oData.LeadTime = 1;

                }

                oData.CO = strCO;
                oData.Branch = strBranch;
                // The account, supplier account and name are read before the checks below, so the
                // generator and the required-field checks see what the user typed.
                oData.Account = Objects.requireNonNull(txtAccount.getText()).toString();
                oData.SUPPACC = Objects.requireNonNull(txtSuppAcc.getText()).toString();
                oData.Name = Objects.requireNonNull(txtName.getText()).toString();

                // An empty account number is generated from the CRDMSA sequence for the profile
                // company and branch, drawing again for as long as ACCDB.checkCRDMasterNo returns
                // true for the candidate in the record's company.
                if (oData.Account.isEmpty()) {
                    do {
                        oData.Account = myDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "CRDMSA", "CRD", 210000, "");
                    } while (ACCDB.checkCRDMasterNo(oData.CO, oData.Account));

                }

                // Catches a generator that returns an empty number; the editor stays open so the
                // user can enter one.
                if (oData.Account.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Account Number is required");

                    return;
                }

                // A blank name also stops the save with the editor still open.
                if (oData.Name.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Account Name is required");

                    return;
                }

                if (oData.AccountType.isEmpty()) {
                    oData.AccountType = "BF";
                }
                oData.Contact = Objects.requireNonNull(txtContact.getText()).toString();
                oData.CellPhone = Objects.requireNonNull(txtCellNo.getText()).toString();
                oData.Email = Objects.requireNonNull(txtEmail.getText()).toString();
                oData.CORegNo = Objects.requireNonNull(txtRegNo.getText()).toString();
                oData.VATNumber = Objects.requireNonNull(txtVATNo.getText()).toString();

                oData.BusAddress1 = Objects.requireNonNull(txtAddress1.getText()).toString();
                oData.BusAddress2 = Objects.requireNonNull(txtAddress2.getText()).toString();
                oData.BusAddress3 = Objects.requireNonNull(txtAddress3.getText()).toString();
                oData.BusAddress4 = Objects.requireNonNull(txtAddress4.getText()).toString();
                oData.BusPostCode = Objects.requireNonNull(txtPostCode.getText()).toString();

                // The switch is stored as Y or N.
                oData.CROSSORDER = swtCrossOrder.isChecked() ? "Y" : "N";

                oData.GENESIS_API_CLIENT = Objects.requireNonNull(txtGenesisAPIClient.getText()).toString();
                oData.GENESIS_API_CO = Objects.requireNonNull(txtGenesisAPICO.getText()).toString();
                oData.GENESIS_API_SHOPCODE = Objects.requireNonNull(txtGenesisAPIShopCode.getText()).toString();
                oData.GENESIS_API_BRANCH = Objects.requireNonNull(txtGenesisAPIBranch.getText()).toString();

                // Spinner values are read from the selected item's text through Utils.StripCode,
                // so the codes stored depend on the spinner entries in the layout.
                oData.CRLIMIT = Utils.String2Float(Objects.requireNonNull(txtLimit.getText()).toString());
                oData.Status = Utils.StripCode(Objects.requireNonNull(spStatus.getSelectedItem()).toString());
                oData.VATIndicator = Utils.StripCode(Objects.requireNonNull(spVAT.getSelectedItem()).toString());
                oData.GRVVATInd = Utils.StripCode(Objects.requireNonNull(spGRVVAT.getSelectedItem()).toString());
                oData.PURCARDRULE = Utils.StripCode(Objects.requireNonNull(spPurCardRule.getSelectedItem()).toString());
                oData.DCSUPPLIER = Utils.StripCode(Objects.requireNonNull(spDCSupplier.getSelectedItem()).toString());
                oData.AccountType = Utils.StripCode(Objects.requireNonNull(spAccountType.getSelectedItem()).toString());

                // A purchase card rule that comes back null or empty from the spinner falls back
                // to R.
                if ((oData.PURCARDRULE == null) || oData.PURCARDRULE.isEmpty()) {
                    oData.PURCARDRULE = "R";
                }

                // The status view covers the save. The database write and the CREDITOR UPDATE app
                // trigger run on the IO thread, and the trigger is written only when
                // updateCRDMaster returns true.
                curActivity.dlg.StatusView(true, "Please Wait...");

                Observable.fromCallable(() -> {

                    SparseArray<String> result = new SparseArray<>();
                    try {

                        if (ACCDB.updateCRDMaster(oData)) {
                            myDB.createAppTrigger(oData.CO, oData.Branch, "CREDITOR", "UPDATE", "", oData.Account, "", "", oData.Account, String.valueOf(oData.recID), "");
                            result.append(0, "0");
                            result.append(1, "Done");
                        } else {
                            result.append(0, "EX");
                            result.append(1, "Failed To Update Creditor!");

                        }

                        return result;
                    } catch (Exception e) {
                        result.append(0, "EX");
                        result.append(1, UserMessage.friendly(e));
                        return result;
                    }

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

                                    // Same result convention as elsewhere: an empty code or any
                                    // code other than 0 shows the message as an error.
                                    String strCode = Utils.Number_Map_String(data, 0);
                                    String strMsg = Utils.Number_Map_String(data, 1);
                                    if (strCode.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(strMsg);

                                    } else {

                                        boolean blnSuccess = strCode.equalsIgnoreCase("0");
                                        // On success the current page is reloaded and a one-off
                                        // server work item named after the app id is registered
                                        // through Utils.RegisterOnceServerWork; no success dialog
                                        // is shown, and exceptions here are only recorded on the
                                        // exception object.
                                        if (blnSuccess) {
                                            try {
                                                RefreshMethod(last_page);
                                                /*Register SYNC*/
                                                Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                            } catch (Exception ex) {
                                                ex.fillInStackTrace();

                                            }

                                        } else {
                                            curActivity.dlg.ErrorDialog(strMsg);
                                        }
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
                // The editor closes as soon as the save starts, before its result is known; a
                // failure is reported in a separate error dialog.
                dialog.dismiss();
            };
            btnOK.setOnClickListener(Save);

            if (Item != null) {
                // The title shows the stored name of the item, not any edit made in this dialog.
                txtTitle.setText(Utils.fromHtml("Edit Supplier: " + Item.Name));
            } else {
                txtTitle.setText(Utils.fromHtml("New Supplier"));

            }
            dialog.show();
            // For a new creditor the name field is clicked after show, which opens the keyboard
            // for the name straight away.
            if (Item == null) {
                txtName.performClick();
            }
        } catch (Exception ex) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Row menu with Statement, Map, Contacts and Delete. Each button performs its action and then
     * closes this menu.
     */
    protected void DocOptions(CRDMaster crmItem) {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView txtTitle = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1, btn2, btn3, btn4;
            btn1 = dialog.findViewById(R.id.btn1);
            btn2 = dialog.findViewById(R.id.btn2);
            btn3 = dialog.findViewById(R.id.btn3);
            btn4 = dialog.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);
            btn1.setText(Utils.fromHtml("Statement"));
            btn2.setText(Utils.fromHtml("Map"));
            btn3.setText(Utils.fromHtml("Contacts"));
            btn4.setText(Utils.fromHtml("Delete"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.delete_50), null, null);

            btn1.setOnClickListener(v -> {
                if (crmItem != null) {
                    try {
                        StatementOptions(crmItem);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }
                dialog.dismiss();
            });

            btn2.setOnClickListener(v -> {
                if (crmItem != null) {
                    try {
                        // The map address joins Address1 to Address4 and the post code with
                        // commas, skipping blank parts and adding a comma only after existing
                        // text. The parts 12 Main Rd, blank, Town, blank and 1234 give 12 Main Rd,
                        // Town, 1234, and a blank first line gives no leading comma.
                        String lAddress = crmItem.BusAddress1;
                        if (!crmItem.BusAddress2.isEmpty()) {
                            if (!lAddress.isEmpty()) {
                                lAddress += ", ";
                            }
                            lAddress = lAddress + crmItem.BusAddress2;
                        }
                        if (!crmItem.BusAddress3.isEmpty()) {
                            if (!lAddress.isEmpty()) {
                                lAddress += ", ";
                            }
                            lAddress = lAddress + crmItem.BusAddress3;
                        }
                        if (!crmItem.BusAddress4.isEmpty()) {
                            if (!lAddress.isEmpty()) {
                                lAddress += ", ";
                            }
                            lAddress = lAddress + crmItem.BusAddress4;
                        }
                        if (!crmItem.BusPostCode.isEmpty()) {
                            if (!lAddress.isEmpty()) {
                                lAddress += ", ";
                            }
                            lAddress = lAddress + crmItem.BusPostCode;
                        }
                        // MapActivity is started with all marker and debtor-creation options off,
                        // showing only this creditor's name and joined address; an
                        // ActivityNotFoundException gets its own message.
                        Intent intent = new Intent(curActivity, MapActivity.class);
                        intent.putExtra("ADD_DEBTOR_MAKERS", false);
                        intent.putExtra("ADD_STORE_MAKERS", false);
                        intent.putExtra("CREATE_NEW_DEBTOR", false);
                        intent.putExtra("TARGET_NAME", crmItem.Name);
                        intent.putExtra("ADDRESS", lAddress);
                        launchActivity.launch(intent);
                    } catch (ActivityNotFoundException anfe) {
                        curActivity.dlg.ErrorDialog("Whoops, No Map Application Found");
                    } catch (Exception ex) {
                        curActivity.dlg.ErrorDialog("Whoops, failed to open location");
                        ex.fillInStackTrace();

                    }
                }

                dialog.dismiss();
            });

            btn3.setOnClickListener(v -> {
                if (crmItem != null) {
                    try {
                        // Contacts open in CRDContactsActivity with the creditor in the CRDMASTER
                        // extra, and the result returns through launchActivity.
                        Intent intent = new Intent(curActivity, CRDContactsActivity.class);
                        intent.putExtra("CRDMASTER", crmItem);
                        launchActivity.launch(intent);
                    } catch (Exception ex) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        ex.fillInStackTrace();

                    }
                }

                dialog.dismiss();
            });

            btn4.setOnClickListener(v -> {
                if (crmItem != null) {
                    try {
                        DeleteItem(crmItem);
                    } catch (Exception ex) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        ex.fillInStackTrace();

                    }
                }
                dialog.dismiss();
            });

            // The title shows the creditor's name in bold.
            txtTitle.setText(Utils.fromHtml("<b>" + crmItem.Name + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Asks for confirmation, then deletes the creditor locally only when the server reports no
     * transactions for it. The count query goes through GENESIS.connection.GetSQLResultJsonBody;
     * only a successful reply with a count of 0 lets the delete go ahead, and a successful delete
     * is recorded as a CREDITOR DELETE app trigger.
     */
    void DeleteItem(CRDMaster Item) {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);
            TextView txtTitle = dialog.findViewById(R.id.title);
            TextView txtMessage = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btnYes, btnNo;
            btnNo = dialog.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(v -> dialog.dismiss());
            btnYes = dialog.findViewById(R.id.btnYes);
            // The confirm dialog closes before the work starts, leaving only the status view while
            // the check runs.
            btnYes.setOnClickListener(v -> {
                dialog.dismiss();
                try {
                    curActivity.dlg.StatusView(true, "Please wait...");
                    Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {

                        String strCO;
                        String strBranch;
                        String Account = Item.Account;

                        SparseArray<String> result = new SparseArray<>();

                        if (GENESIS.CurrentProfile == null) {
                            result.put(0, "E-0006");
                            result.put(1, "Sorry, App is Not Registered!");

                            return result;
                        }

                        // API_LICENSE_SKIP is forced to Y for the server query and restored on the
                        // has-transactions path and after the delete attempt.
                        String strAPISKIP = GENESIS.API_LICENSE_SKIP;
                        try {
                            GENESIS.API_LICENSE_SKIP = "Y";
                            strCO = GENESIS.CurrentProfile.CO.toUpperCase();
                            strBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            int lDD = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                            lDD = lDD <= 2 ? 3 : lDD;
                            // The same history window as the import: entry 250 of the system
                            // settings in days, with values of 2 or below raised to 3, counted
                            // back from now.
                            Date dtDebFrom = Utils.IncrementDay(new Date(), -1 * lDD);

                            if (!Utils.isNetworkConnected(curActivity)) {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, No Network Connection Found!");
                                return result;
                            }

                            /*Count the account's transactions on the server*/
                            String strSQL = "";
                            // ACC_TXAN unions three parts for this account, each limited to
                            // creditors whose status is not X: every transaction dated on or after
                            // the cut-off, one summed CREDIT row for older C entries and one
                            // summed DEBIT row for older D entries. An account with only old
                            // debits therefore still yields one row and counts as having
                            // transactions.
                            strSQL += " WITH ACC_TXAN AS ( ";

                            strSQL += " ( ";  /*Transactions*/
                            strSQL += " SELECT '' AS [LINE],";
                            strSQL += "T0.[CO],T0.[BRANCH],T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH],T0.[TXNO],T0.[TRANDATE],T0.[TXTP],T0.[DOCNO],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[AP],T0.[GRVNO],T0.[GRVDATE],T0.[REFERENCE],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0.[VATAMOUNT],T0.[VATCODE],T0.[VATRATE],T0.[DISCOUNT],T0.[DISCVATRATE],T0.[DISCVATAMOUNT],T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMENTREF],T0.[DCURR],T0.[D030],T0.[D060],T0.[D090],T0.[D120],T0.[D150],T0.[D180],T0.[DOVER],T0.[BALANCE],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCTYPE],T0.[TARGETDOCNO],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[NOTEPAD],T0.[REBATECODE],T0.[REBATEPERC],T0.[CLAIMCODE],T0.[OTHERINCOME],T0.[ORIGPAYDATE],T0.[RECONNO],T0.[REBATENO],T0.[TALLYCLAIM],T0.[PAYMENTBANK],T0.[POSTINGDATE],T0.[LINKACCOUNT],T0.[ALLOCNO] ";
                            strSQL += " FROM [CRDTxans] T0 WITH(NOLOCK) ";
                            strSQL += " WHERE EXISTS (SELECT 1 FROM [CRDMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[ACCOUNT]=T0.[ACCOUNT] AND ISNULL(S0.[STATUS],'')<> 'X') ";
                            strSQL += " AND T0.[ACCOUNT]=" + Utils.QuotedStr(Account) + " ";
                            strSQL += " AND T0.[TranDate]>=" + Utils.QuotedStr(GENESIS.dateFormat.format(dtDebFrom)) + " ";
                            // The company and branch filter is added only when both are non-empty;
                            // with either blank the part covers the account in every company and
                            // branch.
                            if (!strCO.isEmpty() && !strBranch.isEmpty()) {
                                strSQL += " AND T0.[CO]=" + Utils.QuotedStr(strCO) + " AND T0.[BRANCH]=" + Utils.QuotedStr(strBranch) + " ";
                            }
                            strSQL += ")";/*Transactions*/

                            strSQL += "UNION ALL";
                            strSQL += "(SELECT 'CREDIT' AS [LINE],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],";
                            strSQL += Utils.QuotedStr(GENESIS.dateFormat.format(dtDebFrom)) + " AS [TRANDATE],";
                            strSQL += "'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],";
                            strSQL += "MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE],'' AS [REFERENCE],";
                            strSQL += "'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],";
                            strSQL += "'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],AVG(T0.[DISCVATRATE]) AS [DISCVATRATE],";
                            strSQL += "SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],";
                            strSQL += "'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],";
                            strSQL += "SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],";
                            strSQL += "'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],";
                            strSQL += "'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],";
                            strSQL += "'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM],'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ";
                            strSQL += " FROM [CRDTxans] T0 WITH(NOLOCK) ";
                            strSQL += " WHERE EXISTS (SELECT 1 FROM [CRDMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[ACCOUNT]=T0.[ACCOUNT] AND ISNULL(S0.[STATUS],'')<> 'X') ";
                            strSQL += " AND T0.[ACCOUNT]=" + Utils.QuotedStr(Account) + " ";
                            // The CREDIT part takes only entries marked C dated before the
                            // cut-off, grouped so each company, branch and account gives at most
                            // one row.
                            strSQL += " AND T0.[DRCR]='C' ";
                            strSQL += " AND T0.[TranDate]<" + Utils.QuotedStr(GENESIS.dateFormat.format(dtDebFrom)) + " ";
                            if (!strCO.isEmpty() && !strBranch.isEmpty()) {
                                strSQL += " AND T0.[CO]=" + Utils.QuotedStr(strCO) + " AND T0.[BRANCH]=" + Utils.QuotedStr(strBranch) + " ";
                            }
                            // Grouping by company, branch and account means the older entries
                            // collapse into one summary row per branch.
                            strSQL += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT]";
                            strSQL += ")";
                            strSQL += "UNION ALL";
                            strSQL += "(SELECT 'DEBIT' AS [LINE],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],";
                            strSQL += Utils.QuotedStr(GENESIS.dateFormat.format(dtDebFrom)) + " AS [TRANDATE],";
                            strSQL += "'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],";
                            strSQL += "MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE],'' AS [REFERENCE],";
                            strSQL += "'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],";
                            strSQL += "'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],AVG(T0.[DISCVATRATE]) AS [DISCVATRATE],";
                            strSQL += "SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],";
                            strSQL += "'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],";
                            strSQL += "SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],";
                            strSQL += "'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],";
                            strSQL += "'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],";
                            strSQL += "'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM],'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ";
                            strSQL += " FROM [CRDTxans] T0 WITH(NOLOCK) ";
                            strSQL += " WHERE EXISTS (SELECT 1 FROM [CRDMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[ACCOUNT]=T0.[ACCOUNT] AND ISNULL(S0.[STATUS],'')<> 'X') ";
                            strSQL += " AND T0.[ACCOUNT]=" + Utils.QuotedStr(Account) + " ";
                            strSQL += " AND T0.[DRCR]='D'";
                            strSQL += " AND  T0.[TranDate]<" + Utils.QuotedStr(GENESIS.dateFormat.format(dtDebFrom)) + " ";
                            if (!strCO.isEmpty() && !strBranch.isEmpty()) {
                                strSQL += " AND T0.[CO]=" + Utils.QuotedStr(strCO) + " AND T0.[BRANCH]=" + Utils.QuotedStr(strBranch) + " ";
                            }
                            strSQL += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT] ";
                            strSQL += ")";


                            // Closes the WITH expression; the count that follows reads from
                            // ACC_TXAN.
                            strSQL += ")";


                            /*Count the lines*/
                            strSQL += " SELECT COUNT(1) AS 'TOT' ";
                            strSQL += "  FROM [ACC_TXAN] Z0 WITH(NOLOCK)";

                            // lCount starts at 9999, so a reply whose RESULT array is empty never
                            // sets it and the delete is refused. Only a row with TOT 0 allows
                            // deletion, and with several rows the last one decides.
                            int lCount = 9999;
                            JsonObject responseObject = GENESIS.connection.GetSQLResultJsonBody(strSQL, "T", "");

                            // A null reply, a CODE other than 0 or a RESULT that is not an array
                            // all return the same retry message without deleting anything.
                            if (responseObject != null) {
                                String strResult = ObjectJsonUtils.JSON_String(responseObject, "CODE");
                                if (strResult.equalsIgnoreCase("0")) {
                                    if (responseObject.get("RESULT") instanceof JsonArray) {
                                        JsonArray ResultArray = responseObject.getAsJsonArray("RESULT");
                                        for (int i = 0; i < ResultArray.size(); i++) {
                                            JsonObject objQR = ResultArray.get(i).getAsJsonObject();
                                            if (objQR != null) {
                                                lCount = ObjectJsonUtils.JSON_Int(objQR, "TOT");

                                            }
                                        }
                                    } else {
                                        result.put(0, "E-0006");
                                        result.put(1, "Sorry, Failed To Check Profile Transactions...Try Again!");
                                        return result;
                                    }
                                } else {
                                    result.put(0, "E-0006");
                                    result.put(1, "Sorry, Failed To Check Profile Transactions...Try Again!");
                                    return result;
                                }

                            } else {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, Failed To Check Profile Transactions...Try Again!");
                                return result;
                            }

                            // Any count above 0, including the 9999 default, refuses the delete
                            // with a message.
                            if (lCount > 0) {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, Profile Has Transactions!");

                                GENESIS.API_LICENSE_SKIP = strAPISKIP;
                                return result;
                            }

                            // Deletes by the item's own CO and account; on success the trigger
                            // records the item's CO, branch and account.
                            if (ACCDB.deleteCRDMaster(Item.CO, Account)) {
                                myDB.createAppTrigger(Item.CO, Item.Branch, "CREDITOR", "DELETE", "", Account, "", "", Account, "", "");
                                result.put(0, "0");
                                result.put(1, "Profile Deleted!");

                            } else {
                                result.append(0, "EX");
                                result.append(1, "Failed To Delete Profile!");

                            }
                            GENESIS.API_LICENSE_SKIP = strAPISKIP;
                            return result;
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            result.put(0, "E-0006");
                            result.put(1, UserMessage.friendly(ex));
                            result.put(2, "");
                            return result;
                        }


                    });

                    observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                // Same result convention as the import: code 0 shows a success
                                // dialog and reloads page 1 when it closes, and anything else
                                // shows the message as an error.
                                @Override
                                public void onNext(SparseArray<String> data) {
                                    try {
                                        curActivity.dlg.StatusView(false, "");
                                        boolean blnSuccess;
                                        String strCode = Utils.Number_Map_String(data, 0);
                                        String strMsg = Utils.Number_Map_String(data, 1);
                                        if (strCode.isEmpty()) {
                                            curActivity.dlg.ErrorDialog(strMsg);
                                        } else {
                                            blnSuccess = strCode.equalsIgnoreCase("0");
                                            if (blnSuccess) {
                                                curActivity.dlg.SuccessDialog(strMsg, new DialogUtils.DialogListenerCallback() {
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
                                                curActivity.dlg.ErrorDialog(strMsg);
                                            }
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
            });
            // The yes and no labels come from string resources.
            btnNo.setText(za.co.melsania.standalonetill.R.string.no);
            btnYes.setText(za.co.melsania.standalonetill.R.string.yes);

            txtTitle.setText(Utils.fromHtml("Delete"));
            // The question names both the account number and the name so the user can confirm the
            // right record.
            txtMessage.setText(Utils.fromHtml("Are you sure you want to delete Profile <b>" + Item.Account + " - " + Item.Name + "</b>?"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Closes both database handles, each in its own try so a failure closing ACCDB does not stop
     * myDB from closing; null handles are skipped.
     */
    void CloseAllDB() {

        // Close database
        try {
            if (ACCDB != null) {
                ACCDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();

        }

        // Close database
        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, then sets curActivity, its dialog helper and both database instances
     * before any loader runs, because the loaders and RefreshMethod use them all. Without an
     * activity nothing is loaded, a toast is shown and the bare layout is returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_creditors, container, false);
        this.curActivity = ((MyAppActivity) getActivity());

        if (curActivity != null) {
            curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.creditors));
            this.curActivity.dlg = new DialogUtils(this.curActivity);
            ACCDB = accountDB.getInstance(this.curActivity);
            myDB = hubDB.getInstance(this.curActivity);
            loadHeader_Controls(root);
            loadEmpty_Controls(root);
            loadMain_Controls(root);
        }else {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every pending subscription before the databases are closed, so no main-thread
        // callback of this fragment runs after it is destroyed.
        disposables.dispose();
        CloseAllDB();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes both database handles each time the fragment pauses, after the superclass pause.
        CloseAllDB();
    }


}
