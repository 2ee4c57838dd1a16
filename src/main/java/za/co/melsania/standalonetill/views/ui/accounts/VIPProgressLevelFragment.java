/*
 * Shows the company's VIP progress levels from the local account database one page at a time,
 * filtered by a search text, and imports levels and sub-levels from the server. onCreateView looks
 * up the activity and database instances, then binds the views; binding ends with a first search
 * of page 1. RefreshMethod runs each search off the main thread. Its result then goes through
 * ShowPagination, a new list adapter and ShowRecords. actImportRecord pages through two server
 * endpoints on an IO thread, saves each row locally, and afterwards shows one summary dialog and
 * reloads page 1. The query text, the last requested page, the shared subscription container and
 * the paging fields ACCDB exposes after a search are state that several of these methods read and
 * write.
 */
package za.co.melsania.standalonetill.views.ui.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSVIPProgress;
import za.co.melsania.genesissystems.model.POSVIPProgressSub;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerVIPProgressAdapter;

/**
 * Screen fragment that reuses curActivity, ACCDB and myDB from CoreFragment; they are assigned in
 * onCreateView before any other method here touches them.
 */
public class VIPProgressLevelFragment extends CoreFragment {
    /**
     * Every import and search subscription is added here, so onDestroy can cancel them all
     * together and no late result reaches views that no longer exist.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The most recent search subscription; RefreshMethod disposes it before starting another, so
     * an older search result is not drawn over a newer request.
     */
    private Disposable searchDisposable;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View EmptyView;
    private TextInputEditText edtWords;
    private TextView MessageEmpty;
    private LinearLayout vwPager;
    /**
     * Page last asked for by RefreshMethod; a swipe refresh reloads this page instead of jumping
     * back to the first.
     */
    int last_page = 1;
    /**
     * Rows requested per page from the local search.
     */
    final int page_max = 10;
    /**
     * Current search text; the key listener and the keyboard callback set it trimmed, and
     * RefreshMethod turns a null into an empty string before searching.
     */
    String query = "";

    public VIPProgressLevelFragment() {
        // The launcher is registered in the constructor, while the fragment is still being
        // created, because the AndroidX result API must be registered before the fragment starts.
        // The callback reacts only to RESULT_OK.
        launchActivity = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // There are no request codes
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Each value starts empty, so a missing extra leaves Status matching no
                        // case and nothing happens.
                        String strText = "", Status = "", strMSG = "";
                        Intent data = result.getData();
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null)
                            {
                                if (extras.containsKey("Text"))
                                    strText = extras.getString("Text");

                                if (extras.containsKey("Status"))
                                    Status = extras.getString("Status");

                                if (extras.containsKey("Message"))
                                    strMSG = extras.getString("Message");

                                // The MSG extra is read after Message, so when both are present
                                // MSG is the text shown.
                                if (extras.containsKey("MSG"))
                                    strMSG = extras.getString("MSG");

                            }
                            // Status "1" shows the message as an error and "0" shows it as a
                            // success, each only when the message is not empty; any other status
                            // is ignored apart from XX.
                            switch (Objects.requireNonNull(Status).trim()) {
                                case "1":
                                    if (!Objects.requireNonNull(strMSG).isEmpty())
                                        curActivity.dlg.ErrorDialog(strMSG);

                                    break;
                                case "0":
                                    if (!Objects.requireNonNull(strMSG).isEmpty()) {
                                        curActivity.dlg.SuccessDialog(strMSG);
                                    }

                                    break;
                                // XX is passed upward: the host activity finishes with RESULT_OK
                                // and an Intent carrying Status XX and an empty Message, so
                                // whatever launched it can react the same way.
                                case "XX": {
                                    Intent nIntent = new Intent();
                                    nIntent.putExtra("Status", "XX");
                                    nIntent.putExtra("Message", "");
                                    curActivity.setResult(Activity.RESULT_OK, nIntent);
                                    curActivity.finish();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Used by a row's onClick01 action, so results from the screen it opens come back to the
     * callback set up in the constructor.
     */
    protected final ActivityResultLauncher<Intent> launchActivity;
    TextView txtFooter;
    /**
     * Replaced with a new adapter on every search result rather than updated in place.
     */
    RecyclerVIPProgressAdapter objAdapter;

    /**
     * Must run before the first search result arrives, because ShowRecords writes to MessageEmpty
     * and toggles EmptyView.
     */
    void loadEmpty_Controls(View view) {
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the list, search field, refresh and pager views, wires their listeners and then loads
     * page 1; the layout manager is set before that first load so the adapter has one when results
     * arrive.
     */
    void loadMain_Controls(View view) {
        try {

            ImageButton btnMenu = view.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());

            edtWords = view.findViewById(R.id.edtWords);

            listDoc = view.findViewById(R.id.lstEvents);

            swipeRefreshLayout =  view.findViewById(R.id.swiperefresh);
            vwPager = view.findViewById(R.id.pagePager);
            txtFooter = view.findViewById(R.id.txtFooter);


            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // The swipe spinner is stopped at once, because RefreshMethod shows its own status
            // view while loading; reloading last_page keeps both the current page and the current
            // query.
            swipeRefreshLayout.setOnRefreshListener(() -> {

                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);

            });

            // Reacts only on key down, so one Enter, numpad Enter or Search press runs one search,
            // which restarts at page 1 with the trimmed text. Returning true consumes those keys,
            // and false lets every other key type normally.
            edtWords.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Puts the remembered query back into the field, so a recreated view shows the same
            // filter that the first load uses.
            edtWords.setText(query);

            edtWords.setOnClickListener(v -> {

                try {

                    // Opens the full keyboard helper; its callback returns a SparseArray with the
                    // code at key 0, a message at key 1 and the entered text at key 2.
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> results)
                        {
                            String
                                    strCode = Utils.Number_Map_String(results, 0),
                                    strMessage = Utils.Number_Map_String(results, 1),
                                    strText = Utils.Number_Map_String(results, 2);

                            // Code "0" accepts the text: it replaces the field, becomes the
                            // trimmed query and restarts the search at page 1. Any other code
                            // shows the message as an error.
                            if (strCode.equalsIgnoreCase("0")) {
                                edtWords.setText(strText);
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else
                                curActivity.dlg.ErrorDialog(strMessage);
                        }

                        @Override
                        public void onActionError(@NonNull Throwable ex)
                        {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));

                        }
                    });

                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });

            // Load records
            RefreshMethod(1);

            // Focus goes to the search field, so a physical keyboard can start typing a filter
            // right away.
            edtWords.requestFocus();

        } catch (Exception ex) {
            // Any failure while binding or wiring is reported as a long toast; listeners attached
            // before the failing step stay in place.
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the menu from a generic four-button dialog layout. Only the second button is shown,
     * labelled as the import action; a tap imports normally and a long press imports with memClear
     * set.
     */
    protected void PageOptions()
    {
        try {

            GenesisDialog genesisDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            genesisDialog.setContentView(R.layout.dlg_profile_tasks);
            TextView txtTitle = genesisDialog.findViewById(R.id.title);
            ImageButton btnClose = genesisDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> genesisDialog.dismiss());

            Button btnNew = genesisDialog.findViewById(R.id.btn1);
            Button btnImport = genesisDialog.findViewById(R.id.btn2);
            Button btnBtn3 = genesisDialog.findViewById(R.id.btn3);
            Button btnRprint = genesisDialog.findViewById(R.id.btn4);

            // Only the import button is visible; the first button still gets a label, icon and
            // listener but stays hidden.
            btnNew.setVisibility(View.GONE);
            btnImport.setVisibility(View.VISIBLE);
            btnBtn3.setVisibility(View.GONE);
            btnRprint.setVisibility(View.GONE);

            btnNew.setText(Utils.fromHtml("New " + getString(za.co.melsania.standalonetill.R.string.vip_progress_level)));
            btnImport.setText(Utils.fromHtml("Import " + getString(za.co.melsania.standalonetill.R.string.vip_progress_level)));

            btnNew.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnImport.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            // Closes the menu before acting, so the dialog is gone when the edit or import step
            // starts.
            btnNew.setOnClickListener(v -> {
                genesisDialog.dismiss();
                EditItem(null);

            });

            btnImport.setOnClickListener(v -> {
                genesisDialog.dismiss();
                actImportRecord(false);

            });

            // Returning true consumes the long press, so the ordinary click listener does not also
            // start an import without the reset flag.
            btnImport.setOnLongClickListener(v -> {
                genesisDialog.dismiss();
                actImportRecord(true);
                return true;
            });

            txtTitle.setText(Utils.fromHtml("<b>Menu</b>"));
            genesisDialog.show();
        }
        catch (Exception ex){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }

    }

    /**
     * Imports VIP progress levels and then their sub-levels from the server. When memClear is
     * true, mem-reset=Y is added to every page request of both phases. The work runs on an IO
     * thread and returns a SparseArray with a code at key 0 and a message at key 1; the main
     * thread then turns it into a dialog.
     */
    void actImportRecord(boolean memClear)
    {
        try {

            // The status view stays up while the import runs; onNext hides it before showing the
            // outcome.
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable.fromCallable(()-> {
                SparseArray<String> results = new SparseArray<>();
                // The global license-skip flag is saved here, set to Y for the requests, and
                // written back on the success, no-network and exception paths. The early return
                // for a missing profile happens before the flag is changed, so it needs no
                // restore.
                String prevLicenseSkip = GENESIS.API_LICENSE_SKIP;
                try {

                    // Without a current profile there is no company or branch to send, so the
                    // import stops before any request.
                    if (GENESIS.CurrentProfile == null)
                    {
                        results.put(0,"E-0006");
                        results.put(1, "Sorry, App is Not Registered!");
                        return results;
                    }

                    String postData, response_code;

                    GENESIS.API_LICENSE_SKIP="Y";
                    ListMultimap<String, String> postVar = null;

                    // Company and branch are sent upper-cased, and the same upper-cased company
                    // fills rows that arrive without one.
                    String cCO = GENESIS.CurrentProfile.CO.toUpperCase();
                    String cBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                    StringBuilder jsonErrors = new StringBuilder();
                    StringBuilder jsonSuccess = new StringBuilder();

                    // A system setting gives the history window in days; values of 2 or less
                    // become 3. For example, a setting of 7 gives a date 7 days before today, and
                    // a setting of 1 gives 3 days before today.
                    int cMaxPage = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));

                    if (cMaxPage <= 2)
                        cMaxPage = 3;

                    Date dFromDate = Utils.IncrementDay(new Date(), cMaxPage* -1);

                    if (Utils.isNetworkConnected(curActivity)) {

                        String serviceURL = GENESIS.connection.ServerURL + "V2";
                        JsonObject jsonObjectResponse ;

                        GENESIS.connection.getMainPostObject();

                        // Up to 1000 rows are requested per page. intTotalPage starts at 1 and is
                        // replaced by the server's TOTAL_PAGES after the first successful reply.
                        int iPage_Count = 1000;
                        int intTotalPage = 1, intSuccessCount = 0;
                        int iCounter = 1;
                        boolean isAPIError = false;

                        // One iteration fetches one page. For example, a first reply with
                        // TOTAL_PAGES 3 and PAGE 1 moves the counter to 2, then to 3, then to 4,
                        // which is past 3, so the loop stops. Any error ends this phase after the
                        // current page, but the sub-level phase still runs.
                        do {

                            // The status text shows the page number, adds the total once a reply
                            // has reported more than one page, and ends with the page size.
                            curActivity.dlg.publishStatus("Importing <strong>VIP's Progress [" + iCounter + ( intTotalPage > 1 ? ("/" + intTotalPage) : "") + "]*" + iPage_Count + "</strong>...");

                            postData = Utils.CombineURL(serviceURL, "LOCAL-ACCOUNTS/VIPPROGRESS");

                            postVar = ArrayListMultimap.create();
                            postVar.put("co", cCO);
                            postVar.put("branch", cBranch);
                            postVar.put("valid_history", GENESIS.dateFormat.format(dFromDate));
                            postVar.put("page", String.valueOf(iCounter));
                            postVar.put("pagemax", String.valueOf(iPage_Count));
                            postVar.put("pagination", "Y");

                            if (memClear)
                                postVar.put("mem-reset", "Y");

                            // AddGlobalParams returns the map that is actually posted, so its
                            // result replaces postVar.
                            postVar = GENESIS.connection.AddGlobalParams(postVar, false);
                            jsonObjectResponse = GENESIS.connection.web.HttpRequestJsonObject(postData, postVar, "");

                            // A null response ends this phase as an error and adds a line to
                            // jsonErrors.
                            if (jsonObjectResponse != null) {
                                // Only CODE 0 counts as success; any other code records the
                                // server's MESSAGE under the [VIPPROGRESS] tag and stops paging.
                                response_code = ObjectJsonUtils.JSON_String(jsonObjectResponse, "CODE");

                                if (response_code.equalsIgnoreCase("0")) {

                                    // A CODE 0 reply whose RESULT is not an array stops paging
                                    // without adding an error line, so that alone does not turn
                                    // the final result into a failure.
                                    if (jsonObjectResponse.get("RESULT") instanceof JsonArray) {

                                        JsonArray resultArray = jsonObjectResponse.getAsJsonArray("RESULT");

                                        // intSuccessCount takes the server's RESULT_TOTAL from the
                                        // latest page. It is overwritten on each page, not added
                                        // up from local saves.
                                        intTotalPage = ObjectJsonUtils.JSON_Int(jsonObjectResponse, "TOTAL_PAGES");
                                        intSuccessCount = ObjectJsonUtils.JSON_Int(jsonObjectResponse, "RESULT_TOTAL");
                                        int iCurrentPage = ObjectJsonUtils.JSON_Int(jsonObjectResponse, "PAGE");

                                        for (int i = 0; i < resultArray.size(); i++) {
                                            // Process each object here
                                            JsonObject jsonObject = resultArray.get(i).getAsJsonObject();
                                            if(jsonObject != null)
                                            {
                                                POSVIPProgress itemObj = JSONObjectConvert.JSON2VIPPROGRESSLEVEL(jsonObject);

                                                // Rows with an empty Code are skipped without any
                                                // message.
                                                if (!itemObj.Code.isEmpty())
                                                {

                                                    if (itemObj.CO.isEmpty())
                                                        itemObj.CO = cCO;

                                                    // Each row is saved on its own; a failed save adds
                                                    // an error line and the loop goes on with the next
                                                    // row.
                                                    if(!ACCDB.updatePOSVIPProgress(itemObj))
                                                    {
                                                        jsonErrors.append("Failed Local Save <strong>").append(itemObj.Description).append("(").append(itemObj.Code).append(")").append("</strong>!<br/>");
                                                    }
                                                    else
                                                        jsonSuccess.append("VIP Progress Level <b>").append(itemObj.Code).append("</b> updated.<br/>");

                                                }
                                            }

                                        }

                                        // A positive PAGE from the server resets the counter
                                        // before it is incremented, so paging follows the server's
                                        // numbering; otherwise the local counter just advances by
                                        // one.
                                        if (iCurrentPage > 0)
                                            iCounter = iCurrentPage;

                                        iCounter += 1;

                                    }
                                    else
                                        isAPIError = true;


                                }
                                else
                                {
                                    jsonErrors.append("[VIPPROGRESS]").append(ObjectJsonUtils.JSON_String(jsonObjectResponse, "MESSAGE") ).append("<br/>");
                                    isAPIError = true;

                                }

                            }
                            else
                            {
                                // A null reply adds a no-response line and stops this phase.
                                jsonErrors.append("[VIPPROGRESS]").append("No response from server!").append("<br/>");
                                isAPIError = true;

                            }

                        } while ((iCounter <= intTotalPage) && (!isAPIError));

                        // One summary line per phase is added to the success text, using the
                        // server's total.
                        if (intSuccessCount > 0)
                        {
                            jsonSuccess.append("VIP's Progress <strong>").append(intSuccessCount).append("</strong> Imported!<br/>");

                        }

                        // The counters and error flag are reset so the sub-level phase starts at
                        // page 1 with its own total. Both text builders carry over, so the final
                        // message covers both phases.
                        intTotalPage = 1;
                        iCounter = 1;
                        isAPIError = false;
                        intSuccessCount = 0;

                        do {

                            // Same paging protocol as the level phase, against the sub-level
                            // endpoint and tagged [VIPPROGRESSSUB] in errors.
                            curActivity.dlg.publishStatus("Importing <strong>VIP's Progress Subs [" + iCounter + ( intTotalPage > 1 ? ("/" + intTotalPage) : "") + "]*" + iPage_Count + "</strong>...");

                            postData = Utils.CombineURL(serviceURL, "LOCAL-ACCOUNTS/VIPPROGRESSSUB");

                            postVar = ArrayListMultimap.create();
                            postVar.put("co", cCO);
                            postVar.put("branch", cBranch);
                            postVar.put("valid_history", GENESIS.dateFormat.format(dFromDate));
                            postVar.put("page", String.valueOf(iCounter));
                            postVar.put("pagemax", String.valueOf(iPage_Count));
                            postVar.put("pagination", "Y");

                            if (memClear)
                                postVar.put("mem-reset", "Y");

                            postVar = GENESIS.connection.AddGlobalParams(postVar, false);
                            jsonObjectResponse = GENESIS.connection.web.HttpRequestJsonObject(postData, postVar, "");

                            if (jsonObjectResponse != null) {
                                response_code = ObjectJsonUtils.JSON_String(jsonObjectResponse, "CODE");

                                if (response_code.equalsIgnoreCase("0")) {

                                    if (jsonObjectResponse.get("RESULT") instanceof JsonArray) {

                                        JsonArray resultArray = jsonObjectResponse.getAsJsonArray("RESULT");

                                        intTotalPage = ObjectJsonUtils.JSON_Int(jsonObjectResponse, "TOTAL_PAGES");
                                        intSuccessCount = ObjectJsonUtils.JSON_Int(jsonObjectResponse, "RESULT_TOTAL");
                                        int iCurrentPage = ObjectJsonUtils.JSON_Int(jsonObjectResponse, "PAGE");

                                        for (int i = 0; i < resultArray.size(); i++) {
                                            // Process each object here
                                            JsonObject jsonObject = resultArray.get(i).getAsJsonObject();
                                            if(jsonObject != null)
                                            {
                                                // Sub-level rows follow the same rules as levels:
                                                // rows with an empty Code are skipped, a missing
                                                // company is filled in, and each row is saved
                                                // separately.
                                                POSVIPProgressSub itemObj = JSONObjectConvert.JSON2VIPPROGRESSSUB(jsonObject);

                                                if (!itemObj.Code.isEmpty())
                                                {

                                                    if (itemObj.CO.isEmpty())
                                                        itemObj.CO = cCO;

                                                    if(!ACCDB.updatePOSVIPProgressSub(itemObj))
                                                    {
                                                        jsonErrors.append("Failed Local Save <strong>").append(itemObj.Description).append("(").append(itemObj.Code).append(")").append("</strong>!<br/>");
                                                    }
                                                    else
                                                        jsonSuccess.append("VIP Progress Sub Level <b>").append(itemObj.Code).append("</b> updated.<br/>");

                                                }
                                            }

                                        }

                                        // The same server-driven page numbering as the level phase
                                        // keeps the two loops consistent.
                                        if (iCurrentPage > 0)
                                            iCounter = iCurrentPage;

                                        iCounter += 1;

                                    }
                                    else
                                        isAPIError = true;


                                }
                                else
                                {
                                    jsonErrors.append("[VIPPROGRESSSUB]").append(ObjectJsonUtils.JSON_String(jsonObjectResponse, "MESSAGE") ).append("<br/>");
                                    isAPIError = true;

                                }

                            }
                            else
                            {
                                jsonErrors.append("[VIPPROGRESSSUB]").append("No response from server!").append("<br/>");
                                isAPIError = true;

                            }

                        } while ((iCounter <= intTotalPage) && (!isAPIError));

                        if (intSuccessCount > 0)
                        {
                            jsonSuccess.append("VIP's Progress Sub <strong>").append(intSuccessCount).append("</strong> Imported!<br/>");

                        }

                        // The flag is restored before the result is built, because the returns
                        // below leave the callable.
                        GENESIS.API_LICENSE_SKIP=prevLicenseSkip;
                        // Any error line from either phase makes the code "X" and shows only the
                        // errors, and the success lines are dropped. With no errors the code is
                        // "0" and the message is the success text, or "Done" if nothing was
                        // reported.
                        if (!jsonErrors.toString().isEmpty())
                        {
                            results.put(0,"X");
                            results.put(1, jsonErrors.toString());
                            return results;
                        }
                        else
                        {
                            results.put(0,"0");
                            if (!jsonSuccess.toString().isEmpty())
                                results.put(1, jsonSuccess.toString());
                            else
                                results.put(1, "Done");

                            return results;
                        }

                    }
                    else
                    {
                        // Without a network connection no request is made, and E-0006 is returned
                        // with a message.
                        GENESIS.API_LICENSE_SKIP=prevLicenseSkip;
                        results.put(0,"E-0006");
                        results.put(1, "Sorry, No Network Connection Found!");
                    }

                } catch (Exception ex) {
                    // An exception anywhere in the import restores the flag and returns E-0006
                    // with a readable message, so the main thread still gets a result to show.
                    GENESIS.API_LICENSE_SKIP=prevLicenseSkip;
                    ex.fillInStackTrace();
                    results.put(0,"E-0006");
                    results.put(1, UserMessage.friendly(ex));
                    results.put(2, "");
                }

                // Reached by the no-network and exception paths; the success paths return earlier.
                return results;

            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registered so onDestroy can cancel an import that is still running.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> results) {

                            try {
                                curActivity.dlg.StatusView(false, "");
                                String   strCode = Utils.Number_Map_String(results, 0),
                                        strMessage = Utils.Number_Map_String(results, 1);

                                // An empty code is treated as an error. Code "0" shows the success
                                // dialog and reloads page 1 whether the dialog closes normally or
                                // reports an error. Any other code, such as X or E-0006, shows the
                                // message as an error.
                                if (strCode.isEmpty())
                                    curActivity.dlg.ErrorDialog(strMessage);
                                else
                                {
                                    if (strCode.equalsIgnoreCase("0"))
                                    {
                                        curActivity.dlg.SuccessDialog(strMessage, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1);
                                            }

                                            @Override
                                            public void onError(@NonNull Throwable ex) {
                                                RefreshMethod(1);
                                            }

                                        });
                                    }
                                    else
                                        curActivity.dlg.ErrorDialog(strMessage);

                                }

                            }
                            catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }

                        @Override
                        public void onComplete() {}
                    });

        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly( ex));
        }

    }

    void EditItem(POSVIPProgress itemObj)
    {
    }

    /**
     * Switches between the list and the empty view. The empty-view text is rebuilt on every call
     * from the level label resource.
     */
    private void ShowRecords(boolean showData)
    {
        MessageEmpty.setText(Utils.fromHtml("No " + getString(za.co.melsania.standalonetill.R.string.vip_progress_level) + " Found!!"));

        if (showData) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Draws the footer and the page-button bar from ACCDB.TOTAL_PAGES and ACCDB.PAGE_NUM, so it is
     * called only after the search for this page has finished. With no page count, the footer
     * shows the number of rows on this page and the bar is cleared.
     */
    private void ShowPagination(int page, List<POSVIPProgress> results)
    {
        if (ACCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + ACCDB.PAGE_NUM + "/" + ACCDB.TOTAL_PAGES + "</b>"));

            // The bar is emptied first, so buttons from the previous page are not kept alongside
            // the new ones.
            vwPager.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Every pager button shares these layout params, with 5 pixels of margin on each side.
            int margin = 5;
            params.setMargins(margin, margin, margin, margin);

            // Buttons are added only when there is more than one page and the requested page is in
            // range; a single page shows the footer with an empty bar. For example, page 3 of 5
            // gives the buttons <<, 2, 3, 4 and >>, while page 1 of 5 gives 1, 2 and >>, and page
            // 5 of 5 gives <<, 4 and 5.
            if ((ACCDB.TOTAL_PAGES > 0) && (ACCDB.TOTAL_PAGES != 1) && (page <= ACCDB.TOTAL_PAGES)) {

                int startPage = page;
                int endPage = page + 2;

                boolean isCurrentBT = false;

                // The first-page button appears only when not already on page 1; its tag 1 is the
                // page it loads.
                if (startPage > 1) {

                    Button button = new Button(curActivity);

                    button.setLayoutParams(params);
                    button.setTag(1);
                    button.setText("<<");
                    button.setHint("First Page");
                    // The target page is stored in the tag and read back in the listener, so the
                    // same lambda serves every numbered button.
                    button.setOnClickListener(w -> RefreshMethod((Integer) w.getTag()));

                    vwPager.addView(button);
                }

                // Runs exactly once, for the previous page, and is skipped when that page would be
                // 0.
                for (int xX = page - 1; xX < page; xX++) {

                    if (xX > 0) {

                        Button button = new Button(curActivity);

                        button.setLayoutParams(params);
                        button.setTag(xX);
                        button.setText(String.valueOf(xX));
                        button.setHint("Page " + xX);
                        button.setOnClickListener(w -> RefreshMethod((Integer) w.getTag()));

                        vwPager.addView(button);
                    }

                }

                if (startPage > 1) {
                    isCurrentBT = true;

                }

                Button button2;

                // Current page button, highlighted and without a click action
                if (isCurrentBT) {
                    button2 = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                } else if (page == ACCDB.TOTAL_PAGES) {
                    button2 = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                } else {
                    button2 = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                }

                button2.setLayoutParams(params);
                button2.setTag(page);
                button2.setText(String.valueOf(page));
                button2.setHint("Page " + page);

                vwPager.addView(button2);

                // Since endPage is page plus 2, this runs exactly once, for the next page, and
                // adds nothing past the last page.
                for (int yY = startPage + 1; yY < endPage; yY++) {

                    if (yY <= ACCDB.TOTAL_PAGES) {

                        Button button3 = new Button(curActivity);

                        button3.setLayoutParams(params);
                        button3.setTag(yY);
                        button3.setText(String.valueOf(yY));
                        button3.setHint("Page " + yY);
                        button3.setOnClickListener(w -> RefreshMethod((Integer) w.getTag()));

                        vwPager.addView(button3);
                    }

                }

                // The last-page button appears only before the last page and loads the page count
                // held in its tag.
                if (page < ACCDB.TOTAL_PAGES) {

                    Button button = new Button(curActivity);

                    button.setLayoutParams(params);
                    button.setTag(ACCDB.TOTAL_PAGES);
                    button.setText(">>");
                    button.setHint("Last Page");
                    button.setOnClickListener(w -> RefreshMethod((Integer) w.getTag()));

                    vwPager.addView(button);
                }

            }

        }
        else {
            // A page count of 0 or less means the database reported no paging, so the footer shows
            // this page's row count instead.
            txtFooter.setText(Utils.fromHtml("Records <b>" + results.size() + "</b>"));
            vwPager.removeAllViews();
        }

    }

    /**
     * The page is remembered so that a swipe refresh reloads the same page. The search always runs
     * on the single scheduler's thread.
     */
    private void RefreshMethod(int page) {

        // Saved before the search starts, so a swipe refresh during loading reloads the same page.
        this.last_page = page;

        if (query == null)
            query = "";

        curActivity.dlg.StatusView(true, "Loading Records...");
        // Cancelling the previous search keeps a superseded page from being drawn after the new
        // request.
        if (searchDisposable != null) searchDisposable.dispose();

        // Any exception in the search, including a missing current profile, is caught and gives an
        // empty list, so the screen shows the empty view; ACCDB.DBERROR is checked afterwards for
        // a message.
        Observable.fromCallable(() -> {
            List<POSVIPProgress> posVIPProgresses = new ArrayList<>();

            try {
                // Searches within the current profile's company by the query text, returning at
                // most page_max rows for the given page.
                posVIPProgresses = ACCDB.searchPOSVIPProgress(GENESIS.CurrentProfile.CO, query, page, page_max);

            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

            return posVIPProgresses;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<POSVIPProgress>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        // Kept as the handle that the next call cancels, in addition to the shared
                        // container that onDestroy disposes.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<POSVIPProgress> results) {
                        // The status view is hidden before any rendering, so an exception while
                        // drawing still leaves it closed.
                        curActivity.dlg.StatusView(false, "");
                        try {

                            // Pagination is drawn first, while ACCDB's paging fields still
                            // describe this search.
                            ShowPagination(page, results);
                            objAdapter = new RecyclerVIPProgressAdapter(false, results);

                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerVIPProgressAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {}

                                @Override
                                public void onEditClick(View view, int position)
                                {

                                   // The position indexes the results list captured for this page,
                                   // which is the list the adapter displays.
                                   POSVIPProgress itemObj = results.get(position);

                                    if(itemObj != null) {

                                        try {
                                            EditItem(itemObj);

                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }

                                    }

                                }

                                @Override
                                public void onClick01(View view, POSVIPProgress itemObj)
                                {

                                    // Opens GLTxansActivity with the row under the GLGACCCATEGORY
                                    // extra; it is started through launchActivity so its result
                                    // reaches the constructor's callback. A failure to start it is
                                    // swallowed.
                                    if(itemObj != null) {

                                        try {
                                            Intent intent = new Intent(curActivity, GLTxansActivity.class);
                                            intent.putExtra("GLGACCCATEGORY", itemObj);
                                            launchActivity.launch(intent);

                                        } catch (Exception ex) {
                                            ex.fillInStackTrace();
                                        }

                                    }

                                }

                                @Override
                                public void onItemLongClick(View view, int position) {}

                            });

                            // The empty view appears only when this page has no rows.
                            ShowRecords(!results.isEmpty());

                            // A database error message is shown after the list is drawn, so the
                            // rows that did load stay visible behind the dialog.
                            if(!ACCDB.DBERROR.isEmpty()) {
                                curActivity.dlg.ErrorDialog(ACCDB.DBERROR);
                            }

                        }
                        catch (Exception ex) {
                            // If drawing fails, the list is hidden and the empty view shown along
                            // with the error.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable ex) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_v_i_p_progress_level, container, false);

        // curActivity is null when the fragment is not attached; then nothing is wired and a toast
        // explains that the screen could not open.
        curActivity = (MyAppActivity) getActivity();
        if(curActivity != null) {

            curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.vip_progress_level));
            // A new DialogUtils is bound to the activity, and every dialog and status view in this
            // fragment goes through it.
            curActivity.dlg = new DialogUtils(curActivity);

            // Both databases come from instances keyed on the activity; ACCDB serves searches,
            // saves and paging fields for this screen.
            ACCDB = accountDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);

            // Load Controls
            loadHeader_Controls(view);
            // The empty-view controls are bound before the main controls, because loading the main
            // controls starts the first search, whose result uses them.
            loadEmpty_Controls(view);
            loadMain_Controls(view);

        }
        else
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();

        return view;
    }

    @Override
    public void onDestroy() {
        // Disposing the container cancels any running import or search, and any subscription added
        // to it later is disposed at once, so no callback touches this fragment's views after it
        // is destroyed.
        disposables.dispose();
        super.onDestroy();
    }
}
