/*
 * Lets the user pick one contact of a creditor account and hands it back to the launching screen
 * through setResult, with Status "0", the contact under CRDCONTACT, and the TXTP and ACTION_TYPE
 * values passed along unchanged. onCreate runs in a fixed order: base-class binding, then INI to
 * read the launch extras and resolve the creditor, then the header, empty-view and main controls,
 * and the main controls start the first list load. RefreshMethod searches the local account
 * database ten contacts per page. A swipe first refreshes the account's contacts from the server,
 * and an empty local search falls back to a server query. A long press on Reset runs
 * actImportRecord, a full background sync of share branches, creditors and creditor contacts into
 * the local databases. All RxJava subscriptions go into one CompositeDisposable that onDestroy
 * disposes before the account database is closed.
 */
package za.co.melsania.genesissystems.views.selects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.SelectActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerCRDContactSelAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Screen state is shared between the UI thread and the background loaders: ACCOUNT and query are
 * read inside the callables, so they must be set before RefreshMethod subscribes.
 */
public class SelectCRDContactActivity extends SelectActivity {
    /**
     * Passed straight back in the result intent so the caller can tell which of its actions this
     * selection answers; stays empty when the extra is absent.
     */
    String ACTION_TYPE = "";
    /**
     * Account whose contacts are listed. INI fills it from the extras, and RefreshMethod falls
     * back to CREDITOR.Account when it is still empty; with no account at all RefreshMethod calls
     * Out().
     */
    String ACCOUNT = "";
    /**
     * Either received in the extras or looked up by INI; it decides the header text and whether
     * the Use Main button is shown.
     */
    CRDMaster CREDITOR;
    /**
     * Copied into the result intent under TXTP next to the chosen contact.
     */
    SysTxTp curTXTP;
    private accountDB ACCDB;
    /**
     * Replaced with a fresh adapter on every load result rather than updated in place.
     */
    private RecyclerCRDContactSelAdapter objAdapter;
    /**
     * Defaults to true when the extra is missing; in this class it only changes the note text
     * above the list.
     */
    private boolean IGNORE_MAIN = true;
    /**
     * Collects every subscription made here so onDestroy can stop delivery of pending results to
     * views that no longer exist.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Points at the latest list load; RefreshMethod disposes it before starting another so an
     * older, slower load cannot overwrite newer results.
     */
    private Disposable searchDisposable;
    /**
     * Result handler for child screens started through this launcher. Status "0" shows the message
     * as a success, "1" shows it as an error, and "XX" is passed on to this screen's own caller
     * before finishing, so a cancel-all travels back up the chain. Any other status is ignored,
     * and an empty message shows no dialog.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent ret = result.getData();
                    if (ret != null) {
                        Bundle extras = ret.getExtras();
                        String Status = "";
                        String Message = "";
                        if (extras != null) {
                            if (extras.containsKey("Status")) {
                                Status = extras.getString("Status");
                            }
                            if (extras.containsKey("Message")) {
                                Message = extras.getString("Message");
                            }
                            // Checked after "Message", so when a child sends both keys the MSG
                            // text wins.
                            if (extras.containsKey("MSG")) {
                                Message = extras.getString("MSG");
                            }
                        }
                        // Trimmed so a padded status such as " 0 " still matches the cases below.
                        Status = Objects.requireNonNull(Status).trim();
                        switch (Status) {
                            case ("0"):
                                if (!Objects.requireNonNull(Message).isEmpty()) {
                                    dlg.SuccessDialog(Message);
                                }
                                break;
                            // Returns an empty message with the same XX status, so every screen
                            // between here and the origin closes in turn.
                            case ("XX"): {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("Status", "XX");
                                resultIntent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, resultIntent);
                                curActivity.finish();
                                break;
                            }
                            case ("1"):
                                if (!Objects.requireNonNull(Message).isEmpty()) {
                                    dlg.ErrorDialog(Message);
                                }
                                break;
                        }
                    }
                }
            });

    /**
     * Reads the launch extras and prepares the global session before any control is built. The
     * creditor lookup needs CurrentProfile, so the GENESIS restart check must run first.
     */
    void INI() {
        /* -----------------------------------------------
        00. Check Parameters passed
         * -------------------------------------------- */
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ACCOUNT")) {
                ACCOUNT = extras.getString("ACCOUNT", "");
            }
            if (extras.containsKey("ACTION_TYPE")) {
                ACTION_TYPE = extras.getString("ACTION_TYPE");
            }
            if (extras.containsKey("CREDITOR")) {
                // The creditor arrives as a serialized or parcelable object and is cast directly,
                // so the caller must put a CRDMaster under this key.
                CREDITOR = (CRDMaster) extras.get("CREDITOR");
            }
            if (extras.containsKey("IGNORE_MAIN")) {
                // The default of true keeps the field's initial value when the key maps to nothing
                // usable.
                IGNORE_MAIN = extras.getBoolean("IGNORE_MAIN", true);
            }
        }
        // Cater for null
        if (query == null) {
            query = "";
        }
        // Rebuilds the global session (profile, connection) when it was lost, for example after
        // the process was recreated, using the stored app id and module.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        // Loads the creditor from the local account database only when none was passed in but an
        // account code was. Today's date, formatted with APFormat and turned into an int, is
        // passed as the date argument.
        if (CREDITOR == null && !ACCOUNT.isEmpty() && GENESIS.CurrentProfile != null) {
            CREDITOR = ACCDB.getCRDMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())));
        }
        // Without a profile there is no company or branch to query, so the screen exits.
        if (GENESIS.CurrentProfile == null) {
            this.Out();
        }
    }

    /**
     * Header title priority: creditor name first, then the raw account code, then a generic label.
     * Each is rendered as HTML so "Contact" appears bold.
     */
    void loadHeader_Controls() {
        // Header
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        if (CREDITOR != null && !CREDITOR.Name.isEmpty()) {
            txtHeader.setText(Utils.fromHtml(CREDITOR.Name + " <b>Contact</b>"));
        } else if (ACCOUNT != null && !ACCOUNT.isEmpty()) {
            txtHeader.setText(Utils.fromHtml(ACCOUNT + " <b>Contact</b>"));
        } else {
            txtHeader.setText(Utils.fromHtml("Creditor Contact"));
        }
        // The power icon leaves the screen through Out().
        btnPower.setOnClickListener(arg01 -> Out());
    }
    //endregion -----------------------------------------------------

    //region   EMPTY  LOAD-------------------------------
    private void ShowRecords(boolean isRecords) {
        // Switches between the list and the empty placeholder. The placeholder text is set on
        // every call so it is ready whenever the list comes back empty.
        MessageEmpty.setText(Utils.fromHtml("No contact found."));
        if (isRecords) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the search both in the field and in query, then reloads page 1 from local data only
     * (isNetwork false).
     */
    protected void ResetSearch() {
        try {
            query = "";
            edtWords.setText("");
            RefreshMethod(1, false);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
    //endregion   MAIN  LOAD--------------------------------

    void loadMain_Controls() {

        // A short tap resets the search. A long press starts the full server sync, and returning
        // true consumes the long press so the short-tap handler does not also fire.
        Button btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(arg0 -> ResetSearch());
        btnReset.setOnLongClickListener(arg0 -> {
            actImportRecord();
            return true;
        });

        // Catch EditText
        edtWords = findViewById(R.id.edtWords);

        // These views come from the layout. listDoc, vwPager, swipeRefreshLayout, txtFooter and
        // edtWords are fields of the base class used by the load and paging code below.
        TextView lblNotes = findViewById(R.id.lblNotes);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);
        Button btnUseMain = findViewById(R.id.btnUseMain);
        if (IGNORE_MAIN) {
            lblNotes.setText(Utils.fromHtml("NOTE: <b>Main</b> contact will not be shown on the list"));
        }
        // Use Main only makes sense when creditor details are available to build the contact from.
        if (CREDITOR != null) {
            btnUseMain.setVisibility(View.VISIBLE);
        } else {
            btnUseMain.setVisibility(View.GONE);
        }

        // Builds a contact from the creditor's own phone, cell and email with designation "MAIN
        // ACCOUNT". It is not saved to the database but is returned in the same shape as a contact
        // picked from the list.
        btnUseMain.setOnClickListener(v -> {
            if (CREDITOR != null) {
                CRDContact contact = new CRDContact();
                contact.CO = GENESIS.CurrentProfile.CO;
                contact.Branch = GENESIS.CurrentProfile.BRANCH;
                contact.Account = ACCOUNT;
                contact.DESIGNATION = "MAIN ACCOUNT";
                contact.CONTACTNAME = CREDITOR.Name;
                contact.TELPHONE = CREDITOR.Telephone;
                contact.CELLPHONE = CREDITOR.CellPhone;
                contact.EMAIL = CREDITOR.Email;

                Intent ret = new Intent();
                ret.putExtra("Status", "0");
                ret.putExtra("CRDCONTACT", contact);
                ret.putExtra("TXTP", curTXTP);
                ret.putExtra("ACTION_TYPE", ACTION_TYPE);
                setResult(RESULT_OK, ret);
                curActivity.finish();
            }
        });

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The swipe spinner is cleared at once because StatusView shows progress instead. It
        // reloads the current page with isNetwork true, which first refreshes the whole contact
        // list of this account from the server.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page, true);
        });

        // Reacts only on ACTION_DOWN so the matching key-up does not start a second load.
        // Returning true stops the Enter key from reaching the field.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1, false);
                return true;
            }
            return false;
        });

        // Restores any query carried over from the base class so the field and the search agree.
        edtWords.setText(query);
        // Opens the app's full keyboard helper instead of typing in place. Its callback map holds
        // the status at index 0, the message at 1 and the typed value at 2.
        edtWords.setOnClickListener(arg0 -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {

                    @Override
                    public void onActionComplete(SparseArray<String> actionState) {

                        String Status = Utils.Number_Map_String(actionState, 0);
                        String Message = Utils.Number_Map_String(actionState, 1);
                        String Value = Utils.Number_Map_String(actionState, 2);

                        // Is Success
                        if (Status.equalsIgnoreCase("0")) {
                            edtWords.setText(Value);
                            query = Value;
                            RefreshMethod(1, false);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        });

        // First load happens here, after all views and listeners exist, reading page 1 from the
        // local database only.
        RefreshMethod(1, false);
        edtWords.requestFocus();
    }

    //region   ACTIONS  LOAD--------------------------------
    void actImportRecord() {
        try {
            curActivity.dlg.StatusView(true, "Syncing database...");
            Observable.fromCallable(() -> {
                SparseArray<String> Resolve = new SparseArray<>();
                String Message = "";
                try {
                    if (GENESIS.CurrentProfile == null) {
                        Resolve.put(0, "E-0006");
                        Resolve.put(1, "This app is not registered.");
                        return Resolve;
                    }
                    // The license-skip flag is switched to "Y" for the duration of the sync and
                    // put back to its stored value before the result is built.
                    String StoreAPI_SKIP = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";
                    StringBuilder sbMessage = new StringBuilder();
                    boolean isError;
                    String url;
                    JsonObject response;
                    String co = GENESIS.CurrentProfile.CO.toUpperCase();
                    String branch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                    // Get Master data
                    url = GENESIS.connection.ServerURL + "V2";
                    // Request body for the share-branch call. The creditor and contact calls below
                    // send an empty body instead.
                    JSONObject mainObject = GENESIS.connection.getMainPostObject();
                    //region  SHARE BRANCHES
                    // Load Share Branches
                    if (GENESIS.SHARE_BRANCH == null) {
                        curActivity.dlg.publishStatus("Importing <strong>Share Branch</strong>...");
                        // url is ServerURL plus "V2" at this point, so the path is appended to
                        // that base.
                        url = Utils.CombineURL(url, "LOCAL-GET/SHAREDBRANCH");
                        ListMultimap<String, String> params = ArrayListMultimap.create();
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        params.put("co", co);
                        params.put("branch", branch);
                        response = GENESIS.connection.web.HttpRequestJsonObject(url, params, mainObject.toString());

                        if (response != null) {
                            String Tag = ObjectJsonUtils.JSON_String(response, "CODE");
                            // A CODE other than "0" adds the server message. The sync still goes
                            // on, but the final result becomes "X" because the message buffer is
                            // no longer empty.
                            if (Tag.equalsIgnoreCase("0")) {

                                if (response.get("RESULT") instanceof JsonArray) {
                                    JsonArray jsonArray = response.getAsJsonArray("RESULT");
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JsonObject object = jsonArray.get(i).getAsJsonObject();
                                        if (object != null) {
                                            SYSBRSHARE SHARE = JSONObjectConvert.JSON2SYSBRSHARE(object);
                                            // Rows without a company are skipped rather than
                                            // stored.
                                            if (!SHARE.CO.isEmpty()) {
                                                // Local save
                                                myDB.updateSysBrShare(SHARE);
                                            }
                                        }
                                    }
                                }
                            } else {
                                sbMessage.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                sbMessage.append("<br/>");
                            }
                        }
                        // Check Share Insert
                        GENESIS.SHARE_BRANCH = myDB.getSysBrShare(co, branch);
                        if (GENESIS.SHARE_BRANCH == null) {
                            GENESIS.SHARE_BRANCH = new SYSBRSHARE();
                            GENESIS.SHARE_BRANCH.CO = co;
                            GENESIS.SHARE_BRANCH.BRANCH = branch;
                            GENESIS.SHARE_BRANCH.SHSTK = branch;
                            GENESIS.SHARE_BRANCH.SHCRD = branch;
                            GENESIS.SHARE_BRANCH.SHDEB = branch;
                            GENESIS.SHARE_BRANCH.SHGLG = branch;
                            GENESIS.SHARE_BRANCH.SHPUR = branch;
                            GENESIS.SHARE_BRANCH.SHVIP = branch;
                            GENESIS.SHARE_BRANCH.SHSTKCO = co;
                            GENESIS.SHARE_BRANCH.SHCRDCO = co;
                            GENESIS.SHARE_BRANCH.SHDEBCO = co;
                            GENESIS.SHARE_BRANCH.SHGLGCO = co;
                            GENESIS.SHARE_BRANCH.SHPURCO = co;
                            GENESIS.SHARE_BRANCH.SHVIPCO = co;
                        }
                    }
                    //endregion
                    isError = false;
                    // Server page size for both paged imports. It also appears in the progress
                    // text, for example "Creditors [2/3]*1000".
                    int max = 1000;
                    String MAXS = String.valueOf(max);
                    int totalPages = 1;
                    int currentPage = 1;

                    //region  Get CREDITORS
                    do {
                        curActivity.dlg.publishStatus("Importing <strong>Creditors [" + currentPage + ((totalPages > 1) ? ("/" + totalPages) : "") + "]*" + max + "</strong>...");
                        url = Utils.CombineURL(GENESIS.connection.ServerURL + "V2", "LOCAL-ACCOUNTS/CREDITORS");
                        ListMultimap<String, String> params = ArrayListMultimap.create();
                        params.put("co", co);
                        params.put("branch", branch);
                        params.put("page", String.valueOf(currentPage));
                        params.put("pagemax", MAXS);
                        params.put("pagination", "Y");
                        // Global parameters are added after the paging keys; the multimap keeps
                        // all of them.
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        response = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");

                        if (response != null) {
                            String Tag = ObjectJsonUtils.JSON_String(response, "CODE");
                            if (Tag.equalsIgnoreCase("0")) {
                                // A successful reply whose RESULT is not an array ends paging
                                // without recording an error.
                                if (response.get("RESULT") instanceof JsonArray) {
                                    JsonArray jsonArray = response.getAsJsonArray("RESULT");
                                    totalPages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                    ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                    currentPage = ObjectJsonUtils.JSON_Int(response, "PAGE");
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JsonObject object = jsonArray.get(i).getAsJsonObject();
                                        if (object != null) {
                                            CRDMaster master = JSONObjectConvert.JSON2CRDMASTER(object);
                                            if (!master.Account.isEmpty()) {
                                                // Records sent without a company are stamped with
                                                // the profile's company and branch so local queries
                                                // by those keys find them.
                                                if (master.CO.isEmpty()) {
                                                    master.CO = co;
                                                    master.Branch = branch;
                                                }
                                                // Local save
                                                if (!ACCDB.updateCRDMaster(master)) {
                                                    sbMessage.append("Failed Local Save <strong>");
                                                    sbMessage.append(master.Name);
                                                    sbMessage.append("(");
                                                    sbMessage.append(master.Account);
                                                    sbMessage.append(")");
                                                    sbMessage.append("</strong>!<br/>");
                                                }
                                            }
                                        }
                                    }
                                    currentPage++;
                                } else {
                                    break;
                                }
                            } else {
                                // A server error stops the creditor paging and is tagged
                                // [CREDITORS] in the combined message.
                                isError = true;
                                sbMessage.append("[CREDITORS]");
                                sbMessage.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                sbMessage.append("<br/>");
                                break;
                            }
                        } else {
                            isError = true;
                        }
                    } while ((currentPage <= totalPages) && !isError);
                    //endregion

                    // Clean Contacts
                    ACCDB.deleteCRDContacts();

                    //region  Get CREDITOR CONTACTS
                    isError = false;
                    totalPages = 1;
                    currentPage = 1;
                    do {
                        curActivity.dlg.publishStatus("Importing <strong>Creditor Contacts [" + currentPage + ((totalPages > 1) ? ("/" + totalPages) : "") + "]*" + max + "</strong>...");
                        url = Utils.CombineURL(GENESIS.connection.ServerURL + "V2", "LOCAL-ACCOUNTS/CRDCONTACTS");
                        ListMultimap<String, String> params = ArrayListMultimap.create();
                        params.put("co", co);
                        params.put("branch", branch);
                        params.put("page", String.valueOf(currentPage));
                        params.put("pagemax", MAXS);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        response = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");

                        if (response != null) {
                            String Tag = ObjectJsonUtils.JSON_String(response, "CODE");
                            if (Tag.equalsIgnoreCase("0")) {
                                if (response.get("RESULT") instanceof JsonArray) {
                                    JsonArray jsonArray = response.getAsJsonArray("RESULT");
                                    totalPages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                    ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                    currentPage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JsonObject object = jsonArray.get(i).getAsJsonObject();
                                        if (object != null) {
                                            CRDContact contact = JSONObjectConvert.JSON2CRDCONTACT(object);
                                            if (!contact.Account.isEmpty()) {
                                                // Same company and branch stamping as for creditors.
                                                if (contact.CO.isEmpty()) {
                                                    contact.CO = co;
                                                    contact.Branch = branch;
                                                }
                                                // Local save
                                                ACCDB.updateCRDContact(contact);
                                            }
                                        }
                                    }
                                    currentPage++;
                                } else {
                                    break;
                                }
                            } else {
                                isError = true;
                                sbMessage.append("[CRDCONTACTS]");
                                sbMessage.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                sbMessage.append("<br/>");
                                break;
                            }
                        } else {
                            // A null reply ends contact paging and is reported, so the sync
                            // finishes as "X".
                            isError = true;
                            sbMessage.append("[CRDCONTACTS]No response received.<br/>");
                        }
                    } while ((currentPage <= totalPages) && !isError);
                    //endregion

                    GENESIS.API_LICENSE_SKIP = StoreAPI_SKIP;
                    // Any collected message turns the result into "X" carrying the whole text,
                    // even though the rows saved before the problem stay in the database.
                    if (!sbMessage.toString().isEmpty()) {
                        Resolve.put(0, "X");
                        Resolve.put(1, sbMessage.toString());
                        return Resolve;
                    }
                    // Successful------------------------------------------------------
                    Message = "Done";

                } catch (Exception e) {
                    e.fillInStackTrace();
                    Resolve.put(0, "E-0006");
                    Resolve.put(1, e.getMessage());
                    Resolve.put(2, "");
                    return Resolve;
                }
                Resolve.put(0, "0");
                Resolve.put(1, Message);
                return Resolve;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> s) {
                            try {
                                // The status overlay is hidden first so the result dialog is not
                                // covered.
                                curActivity.dlg.StatusView(false, "");
                                // Get The Response
                                String Status = Utils.Number_Map_String(s, 0);
                                String Message = Utils.Number_Map_String(s, 1);
                                // Is Success
                                if (!Status.isEmpty()) {
                                    boolean isDone = Status.equalsIgnoreCase("0");
                                    if (isDone) {
                                        curActivity.dlg.SuccessDialog(Message, new DialogUtils.DialogListenerCallback() {

                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1, false);
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                RefreshMethod(1, false);
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(Message);
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }
    //endregion

    //region   ACTIVITY INTERFACE-------------------------

    // Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_crdcontact);
        try {
            // curActivity is set before anything else because the database instances, dialogs and
            // callbacks below all go through it.
            curActivity = this;

            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);

            // INI must run before the control loaders: they read CREDITOR, ACCOUNT and
            // IGNORE_MAIN, and loadMain_Controls starts the first RefreshMethod.
            this.Binding();
            // Activity parameters
            this.INI();
            // Start Loading Controls
            this.loadHeader_Controls();
            this.loadEmpty_Controls();
            this.loadMain_Controls();

        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
        // Runs even when setup threw, so the status view is initialised in every case.
        this.IniStatus();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are disposed before the account database is closed so no pending result is
        // handled after the database goes away.
        disposables.dispose();
        try {
            ACCDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        super.onDestroy();
    }

    //endregion----------------------------------------

    //region   RECORD METHODS-----------------------------

    // Display paging
    private void ShowPagination(int currentPage, List<CRDContact> listCONTACT) {
        // Paging totals are read from fields on ACCDB rather than from the list itself. When
        // TOTAL_PAGES is 0, for example after the server fallback filled the list, the footer
        // shows only the record count.
        if (ACCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + ACCDB.PAGE_NUM + "/" + ACCDB.TOTAL_PAGES + "</b>"));
            // Remove all buttons in container
            vwPager.removeAllViews();
            //create new rows with the pagers
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            Button pagebutton;
            // One page before and after the current page
            int EndPage = currentPage + 1;
            // With a single page, or a current page beyond the total, no buttons are drawn and
            // only the footer shows the page count.
            if ((ACCDB.TOTAL_PAGES > 0) && (ACCDB.TOTAL_PAGES != 1) && (currentPage <= ACCDB.TOTAL_PAGES)) {
                // *******First button/<<
                // Check if any <<First
                if (currentPage > 1) {
                    pagebutton = new Button(curActivity);
                    pagebutton.setLayoutParams(params);
                    pagebutton.setTag(1);
                    pagebutton.setText("<<");
                    pagebutton.setHint("First Page");
                    pagebutton.setOnClickListener(arg0 -> {
                        int pagenum = (Integer) arg0.getTag();
                        RefreshMethod(pagenum, false);
                    });
                    vwPager.addView(pagebutton);
                    // Previous page
                    for (int i = (currentPage - 1); i < currentPage; i++) {
                        if (i > 0) {
                            pagebutton = new Button(curActivity);
                            pagebutton.setLayoutParams(params);
                            pagebutton.setTag(i);
                            pagebutton.setText(String.valueOf(i));
                            pagebutton.setHint("Page " + i);
                            pagebutton.setOnClickListener(arg0 -> {
                                int pagenum = (Integer) arg0.getTag();
                                RefreshMethod(pagenum, false);
                            });
                            vwPager.addView(pagebutton);
                        }
                    }
                }
                // Current Page
                int CLICK_ON_TEXTURE = R.style.buttonAccent;
                final Button butBlank = new Button(new ContextThemeWrapper(curActivity, CLICK_ON_TEXTURE), null, CLICK_ON_TEXTURE);
                butBlank.setLayoutParams(params);
                butBlank.setTag(currentPage);
                butBlank.setText(String.valueOf(currentPage));
                butBlank.setHint("Page " + currentPage);
                vwPager.addView(butBlank);
                // Next Pages
                for (int i = (currentPage + 1); i < (EndPage + 1); i++) {
                    if (i <= ACCDB.TOTAL_PAGES) {
                        pagebutton = new Button(curActivity);
                        pagebutton.setLayoutParams(params);
                        pagebutton.setTag(i);
                        pagebutton.setText(String.valueOf(i));
                        pagebutton.setHint("Page " + i);
                        pagebutton.setOnClickListener(arg0 -> {
                            int pagenum = (Integer) arg0.getTag();
                            RefreshMethod(pagenum, false);
                        });
                        vwPager.addView(pagebutton);
                    }
                }
                //End/>> button
                if (currentPage < ACCDB.TOTAL_PAGES) {
                    pagebutton = new Button(curActivity);
                    pagebutton.setLayoutParams(params);
                    pagebutton.setTag(ACCDB.TOTAL_PAGES);
                    pagebutton.setText(">>");
                    pagebutton.setHint("Last Page");
                    pagebutton.setOnClickListener(arg0 -> {
                        int pagenum = (Integer) arg0.getTag();
                        RefreshMethod(pagenum, false);
                    });
                    vwPager.addView(pagebutton);
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + listCONTACT.size() + "</b>"));
            // Remove all buttons in container
            vwPager.removeAllViews();
        }
    }

    /**
     * Stamps each contact with the current company, branch and ACCOUNT before saving, so rows link
     * to this account even when the server sent other or blank keys. Blank designations become
     * "Normal". The objects passed in are changed in place, and they are the same ones shown in
     * the list.
     */
    private void saveContactsToDB(List<CRDContact> contacts) {
        String co = GENESIS.CurrentProfile.CO;
        String branch = GENESIS.CurrentProfile.BRANCH;
        for (CRDContact c : contacts) {
            c.CO = co;
            c.Branch = branch;
            c.Account = ACCOUNT; // force linking!
            if (c.DESIGNATION.isEmpty()) {
                c.DESIGNATION = "Normal";
            }
            ACCDB.updateCRDContact(c);
        }
    }

    /**
     * Loads one page of contacts for ACCOUNT matching query and binds it to the list. last_page
     * remembers the page so a swipe reloads the same one.
     */
    private void RefreshMethod(int page, boolean isNetwork) {
        last_page = page;
        // Cancels the previous load's subscription so its result is never delivered after this one
        // starts.
        if (searchDisposable != null) searchDisposable.dispose();
        if (query == null) {
            query = "";
        }
        if (ACCOUNT.isEmpty() && CREDITOR != null) {
            ACCOUNT = CREDITOR.Account;
        }
        if (ACCOUNT.isEmpty()) {
            Out();
        }
        this.dlg.StatusView(true, "Loading records...");

        Observable<List<CRDContact>> fetchContacts = Observable.fromCallable(() -> {
            // The server pull happens only when requested (by swipe) and online: up to 1000
            // contacts of the account with no filter. Local rows are deleted only when the server
            // returned some, so an empty reply leaves local data intact.
            if (isNetwork && Utils.isNetworkConnected(curActivity)) {
                // Fetch full list
                List<CRDContact> networkContacts = GENESIS.connection.GetCRDContacts(
                        GENESIS.CurrentProfile.CO,
                        GENESIS.CurrentProfile.BRANCH,
                        ACCOUNT,
                        "",
                        1,          // start at page 1
                        1000,       // max page size
                        false,
                        false
                );

                if (!networkContacts.isEmpty()) {
                    ACCDB.deleteCRDContacts(
                            GENESIS.CurrentProfile.CO,
                            GENESIS.CurrentProfile.BRANCH,
                            ACCOUNT
                    );
                }

                // DB upsert
                saveContactsToDB(networkContacts);
            }

            // Local pagination + search
            List<CRDContact> contacts = ACCDB.searchCRDContacts(
                    GENESIS.CurrentProfile.CO,
                    GENESIS.CurrentProfile.BRANCH,
                    ACCOUNT,
                    query,
                    page,
                    10
            );

            // fallback: network if no local results
            if (contacts.isEmpty() && Utils.isNetworkConnected(curActivity)) {
                contacts = GENESIS.connection.GetCRDContacts(
                        GENESIS.CurrentProfile.CO,
                        GENESIS.CurrentProfile.BRANCH,
                        ACCOUNT,
                        query,
                        page,
                        10,
                        true,
                        false
                );
                saveContactsToDB(contacts);
            }

            return contacts;
        });

        // The single scheduler runs loads one at a time on one thread, so a load that was not
        // cancelled in time still finishes before the next one starts.
        fetchContacts.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CRDContact>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<CRDContact> listCONTACT) {
                        dlg.StatusView(false, "");
                        try {
                            // Pager and footer are drawn from the page that was requested.
                            ShowPagination(page, listCONTACT);

                            objAdapter = new RecyclerCRDContactSelAdapter(listCONTACT);
                            listDoc.setAdapter(objAdapter);
                            // Tapping a row asks for confirmation. YES returns that contact with
                            // Status "0", TXTP and ACTION_TYPE, then finishes; NO or the close
                            // icon only dismisses the dialog.
                            objAdapter.setOnClickListner((v, position) -> {

                                CRDContact contact = listCONTACT.get(position);
                                if (contact != null) {
                                    try {
                                        final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialog.setContentView(R.layout.dialog_query);

                                        TextView title = dialog.findViewById(R.id.title);
                                        TextView text = dialog.findViewById(R.id.message);
                                        ImageButton dialogButton = dialog.findViewById(R.id.btnClose);
                                        dialogButton.setOnClickListener(v01 -> dialog.dismiss());
                                        Button btnOk = dialog.findViewById(R.id.btnYes);
                                        Button btnCancel = dialog.findViewById(R.id.btnNo);
                                        // if button is clicked, close the custom dialog
                                        btnCancel.setOnClickListener(v01 -> dialog.dismiss());
                                        btnOk.setOnClickListener(v01 -> {
                                            try {
                                                dialog.dismiss();
                                                Intent ret = new Intent();
                                                ret.putExtra("Status", "0");
                                                ret.putExtra("CRDCONTACT", contact);
                                                ret.putExtra("TXTP", curTXTP);
                                                ret.putExtra("ACTION_TYPE", ACTION_TYPE);
                                                setResult(RESULT_OK, ret);
                                                curActivity.finish();
                                            } catch (Exception e) {
                                                Toast.makeText(curActivity, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        btnCancel.setText("[NO]");
                                        btnOk.setText("[YES]");
                                        title.setText(Utils.fromHtml("Customer Contact!"));

                                        text.setText(Utils.fromHtml("You selected Contact: <b>" + contact.CONTACTNAME + "</b>?"));
                                        // now that the dialog is set up, it's time to show it
                                        dialog.show();
                                    } catch (Exception e) {
                                        dlg.ErrorDialog(e.getMessage());
                                    }
                                }
                            });
                            // Shows the empty view when the page has no rows, including when a
                            // search matched nothing.
                            ShowRecords(!listCONTACT.isEmpty());
                            // A database error recorded by the account database during the load is
                            // shown after the list is bound.
                            if (!ACCDB.DBERROR.isEmpty()) {
                                dlg.ErrorDialog(ACCDB.DBERROR);
                            }
                        } catch (Exception e) {
                            // On a binding failure the list is hidden and the overlay cleared so
                            // the screen is not left with a spinner.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    //endregion--------------------------------------------
}
