/*
 * Lists cage master records from the local stock database in pages of ten, filtered by a search
 * text, and lets the user add, edit, delete or import them from the server. RefreshMethod is the
 * hub: it runs the browse query off the main thread, then rebuilds the page buttons through
 * ShowPagination, sets a new adapter whose click callbacks open the items screen, the edit dialog
 * or the delete confirmation, and switches the empty view through ShowRecords. The fields query
 * and last_page carry the current filter and page between refreshes. Every subscription goes into
 * one CompositeDisposable, which onDestroy disposes before closing the databases. onCreateView
 * must bind the databases, session and dialogs before loadMain_Controls, which starts the first
 * refresh.
 */
package za.co.melsania.standalonetill.views.stk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DevPeripheral;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTenderTypeAdapter;
import za.co.melsania.genesissystems.widgets.adapter.SpPrinterAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSysCodeMasterAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKCageMstAdapter;

/**
 * curActivity, session, STKDB, myDB, ACCDB and RegisterOnceService are used here without being
 * declared, so they come from CoreFragment; onCreateView assigns the five fields before any other
 * method of this class uses them.
 */
public class StockCageFragment extends CoreFragment {

    /**
     * Shown in place of the list when a browse returns no rows; ShowRecords switches between the
     * two.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced with a new adapter on every successful browse; DeleteHDR reads its item count to
     * decide whether the page it deletes from will become empty.
     */
    RecyclerSTKCageMstAdapter objAdapter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Handle of the browse currently in flight, so RefreshMethod can cancel it before starting
     * another and only the latest query updates the list.
     */
    private Disposable searchDisposable;
    /**
     * Page shown by the last RefreshMethod call; swipe refresh, a saved edit and a delete reload
     * this page rather than page 1.
     */
    int last_page = 1;
    private LinearLayout vwPager;
    TextView txtFooter;
    /**
     * Rows per page passed to the browse query; ShowPagination works from the page totals on
     * STKDB, not from this value.
     */
    final int page_max = 10;
    /**
     * Search text applied on every browse; it is set from the Enter key (trimmed) or the on-screen
     * keyboard, and since it is a fragment field it outlives the view, so loadMain_Controls can
     * put it back in the box.
     */
    String query = "";
    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires; it is launched for the cage items screen, and only RESULT_OK
     * results that carry an intent are handled.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {

                    // Rebuilt on every OK result, so session values such as the user group and
                    // code shown in EditHDR's access error are read again after the other screen
                    // returns.
                    session = new LOCAL_SESSION(curActivity);
                    Intent data = result.getData();
                    if (data != null) {

                        Bundle b = data.getExtras();
                        // Both default to empty, so a result without these extras matches no case
                        // below and no dialog is shown.
                        String Status = "";
                        String Message = "";
                        if (b != null) {
                            if (b.containsKey("Status"))
                                Status = b.getString("Status");

                            if (b.containsKey("Message"))
                                Message = b.getString("Message");

                            // MSG is read after Message, so when both keys are present MSG wins.
                            if (b.containsKey("MSG"))
                                Message = b.getString("MSG");

                        }

                        // Bundle.getString returns null when a key holds null, and requireNonNull
                        // then throws here. Status 0 shows a success dialog and 1 an error dialog,
                        // each only if a message came back; XX is passed up to the host with an
                        // empty message and the host activity finishes; any other value does
                        // nothing.
                        switch (Objects.requireNonNull(Status).trim()) {
                            case "0":

                                if (!Objects.requireNonNull(Message).isEmpty())
                                    curActivity.dlg.SuccessDialog(Message);

                                break;
                            case "1":

                                if (!Objects.requireNonNull(Message).isEmpty()) {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                                break;
                            case "XX": {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("Status", "XX");
                                returnIntent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                curActivity.finish();
                            }
                            break;
                        }

                    }

                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed first so a browse or import finishing late cannot call back
        // into dialogs and views that are being torn down.
        disposables.dispose();

        super.onDestroy();
        // Each close has its own try, so a failure closing myDB still lets STKDB close; neither
        // exception is rethrown.
        try {
            myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            STKDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    void loadEmpty_Controls(View v) {

        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stock_cage, container, false);

        // Everything below needs the host as a MyAppActivity; when there is no activity, only a
        // toast is shown and the bare layout is returned with no listeners or data.
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {

            curActivity.setTitle("Cage Master");

            // Each opening replaces the activity's DialogUtils; every status view and dialog in
            // this class goes through curActivity.dlg.
            curActivity.dlg = new DialogUtils(curActivity);
            session = new LOCAL_SESSION(curActivity);
            // Shared database instances from getInstance; onDestroy closes myDB and STKDB.
            STKDB = stockDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);

            // Runs before the controls are built because the first RefreshMethod call, made inside
            // loadMain_Controls, reads GENESIS.CurrentProfile.
            if (GENESIS.NeedsParamRestart())
                GENESIS.LoadLocalParameters(curActivity);

            loadHeader_Controls(v);

            loadEmpty_Controls(v);

            // Binds the list and search box and then calls RefreshMethod(1), so STKDB, session and
            // curActivity.dlg must already be set by the lines above.
            loadMain_Controls(v);

        } else {

            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }

        return v;
    }

    void loadMain_Controls(View v) {
        try {

            // The menu button id comes from the shared library's resources, not from this app's R.
            ImageButton btnMenu = v.findViewById(za.co.melsania.genesissystems.R.id.btnMenu);
            btnMenu.setOnClickListener(v1 -> PageOptions());

            edtWords = v.findViewById(R.id.edtWords);

            listDoc = v.findViewById(R.id.lstEvents);
            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
            vwPager = v.findViewById(R.id.pagePager);
            txtFooter = v.findViewById(R.id.txtFooter);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            listDoc.setLayoutManager(mLayoutManager);
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // Lets rows be dragged up or down; the swipe flags are 0, so swiping never fires.
            ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return makeMovementFlags(dragFlags, 0);
                }

                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    int fromPosition = source.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    // A move is applied only between neighbouring positions and only when the
                    // list's adapter is a RecyclerTenderTypeAdapter; in every other case false is
                    // returned and the row stays put. The pattern variable objAdapter shadows the
                    // field of the same name.
                    if (Math.abs(fromPosition - toPosition) == 1 && recyclerView.getAdapter() instanceof RecyclerTenderTypeAdapter objAdapter) {
                        objAdapter.swapItems(fromPosition, toPosition);

                        return true;
                    } else {
                        return false;
                    }
                }

                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // Restores full opacity when a drag ends, so a row does not keep any alpha
                    // change made during the drag.
                    viewHolder.itemView.setAlpha(1.0f);
                }

                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // Do Nothing
                }
            });

            helper.attachToRecyclerView(listDoc);



            swipeRefreshLayout.setOnRefreshListener(
                    () -> {

                        // The pull spinner is stopped at once because RefreshMethod shows its own
                        // status view; the reload keeps the current query and page.
                        swipeRefreshLayout.setRefreshing(false);
                        RefreshMethod(last_page);
                    }
            );
            edtWords.setOnKeyListener((v1, keyCode, event) -> {
                // Only ACTION_DOWN is handled, so one Enter press runs one search instead of two;
                // Enter, numeric-pad Enter and Search all count.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER)
                                || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                                || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // The search restarts at page 1 because the filtered result can have fewer
                    // pages than the page being viewed; for example, on page 4 a query matching 12
                    // rows gives only 2 pages of 10.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // Puts back the query kept in the field, so a rebuilt view shows the same filter as
            // the rows loaded next.
            edtWords.setText(query);
            RefreshMethod(1);
            // Tapping opens the full on-screen keyboard; its result holds the status in slot 0,
            // the message in 1 and the typed text in 2, and status 0 means the text was accepted.
            // Unlike the Enter path, this text is not trimmed before it becomes the query.
            edtWords.setOnClickListener(v12 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {

                            String Status = Utils.Number_Map_String(result, 0);
                            String Message = Utils.Number_Map_String(result, 1);
                            String InputText = Utils.Number_Map_String(result, 2);

                            if (Status.equalsIgnoreCase("0")) {

                                edtWords.setText(InputText);
                                query = InputText;
                                RefreshMethod(1);
                                edtWords.requestFocus();

                            } else
                                curActivity.dlg.ErrorDialog(Message);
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
            edtWords.requestFocus();

        }
        catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(e, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reuses the shared four-button task dialog, showing only the first two buttons.
     */
    protected void PageOptions() {

        try {
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            final TextView title = dlg.findViewById(za.co.melsania.genesissystems.R.id.title);

            ImageButton btnClose = dlg.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());

            Button btn1 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btn2 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New Cage"));
            btn2.setText(Utils.fromHtml("Import Cages"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);

            // The menu closes before the next dialog opens so the two never stack; EditHDR(null)
            // opens the dialog in create mode.
            btn1.setOnClickListener(view -> {
                dlg.dismiss();
                EditHDR(null);
            });

            btn2.setOnClickListener(view -> {
                dlg.dismiss();
                actImportRecord();
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));

            dlg.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Runs the whole import on an IO thread and reports one outcome: slot 0 holds the status (0
     * for success, X for server errors, E-0006 for no profile, no network or an exception) and
     * slot 1 holds the message.
     */
    void actImportRecord() {

        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                        SparseArray<String> result = new SparseArray<>();
                        try {

                            // Without a registered profile there is no company or branch to import
                            // for, so it stops before any request.
                            if (GENESIS.CurrentProfile == null) {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, App is Not Registered!");
                                return result;
                            }

                            // The global API_LICENSE_SKIP is forced to Y for the requests below;
                            // the old value is put back on the no-network return and after the
                            // loop.
                            String beforeSkip = GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP = "Y";
                            // The upper-cased company and branch are sent as request parameters
                            // and also fill blank company fields on imported rows.
                            String CO = GENESIS.CurrentProfile.CO.toUpperCase(), Branch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            StringBuilder errorsList = new StringBuilder();
                            StringBuilder messagesList = new StringBuilder();
                            if (Utils.isNetworkConnected(curActivity)) {

                                String url = GENESIS.connection.ServerURL + "V2";
                                SparseArray<String> connectDetails = new SparseArray<>();

                                // One post body is built and reused for the cage request and for
                                // every item request.
                                JSONObject postObject = GENESIS.connection.getMainPostObject();

                                url = Utils.CombineURL(url, "LOCAL-STOCK/STKCAGEMST");
                                // A Guava multimap allows repeated keys; AddGlobalParams receives
                                // it, and its return value replaces it.
                                ListMultimap<String, String> params = ArrayListMultimap.create();

                                params.put("stkco", CO);
                                params.put("stkbranch", Branch);
                                params.put("page", String.valueOf(1));
                                // page 1, pagemax 1000 and pagination N are sent on both the cage
                                // request and the item requests.
                                params.put("pagemax", String.valueOf(1000));
                                params.put("pagination", "N");

                                params = GENESIS.connection.AddGlobalParams(params, false);
                                JsonObject postDataJson = GENESIS.connection.web.HttpRequestJsonObject(url, params, postObject.toString());
                                // A null response adds no error, so if nothing else fails the
                                // import still ends as status 0 with Done.
                                if (postDataJson != null) {
                                    // CODE 0 marks success; any other code appends the server
                                    // MESSAGE and a <br/> to errorsList. A RESULT that is not a
                                    // JSON array imports nothing and adds no error.
                                    if (ObjectJsonUtils.JSON_String(postDataJson, "CODE").equalsIgnoreCase("0")) {

                                        if (postDataJson.get("RESULT") instanceof JsonArray) {

                                            JsonArray arrays = postDataJson.getAsJsonArray("RESULT");

                                            for (int index = 0; index < arrays.size(); index++) {

                                                JsonObject DATA = arrays.get(index).getAsJsonObject();
                                                if (DATA != null) {

                                                    STKCageMst STKCAGEMST = JSONObjectConvert.JSON2STKCAGE(DATA);
                                                    // Rows without a cage code are skipped. A row with a
                                                    // blank company takes the current company and
                                                    // branch, while a row that has a company keeps its
                                                    // own branch as well.
                                                    if (!STKCAGEMST.CAGECODE.isEmpty()) {

                                                        if (STKCAGEMST.CO.isEmpty()) {
                                                            STKCAGEMST.CO = CO;
                                                            STKCAGEMST.BRANCH = Branch;
                                                        }

                                                        // The cage is saved before its items are fetched, so
                                                        // a failed item request does not stop the cage row
                                                        // from being written.
                                                        STKDB.updateSTKCageMst(STKCAGEMST);

                                                        // One extra request per cage fetches its items,
                                                        // filtered by that cage code; 20 cages mean 21
                                                        // requests, all made in turn on this one thread.
                                                        String urlCageItems = GENESIS.connection.ServerURL + "V2";
                                                        urlCageItems = Utils.CombineURL(urlCageItems, "LOCAL-STOCK/STKCAGEITM");
                                                        ListMultimap<String, String> paramsItem = ArrayListMultimap.create();

                                                        paramsItem.put("stkco", CO);
                                                        paramsItem.put("stkbranch", Branch);
                                                        paramsItem.put("cagecode", STKCAGEMST.CAGECODE);
                                                        paramsItem.put("page", String.valueOf(1));
                                                        paramsItem.put("pagemax", String.valueOf(1000));
                                                        paramsItem.put("pagination", "N");

                                                        paramsItem = GENESIS.connection.AddGlobalParams(paramsItem, false);
                                                        JsonObject postDataJsonItem = GENESIS.connection.web.HttpRequestJsonObject(urlCageItems, paramsItem, postObject.toString());
                                                        if (postDataJsonItem != null) {
                                                            if (ObjectJsonUtils.JSON_String(postDataJsonItem, "CODE").equalsIgnoreCase("0")) {

                                                                if (postDataJsonItem.get("RESULT") instanceof JsonArray) {

                                                                    JsonArray postDataJsonItemArrays = postDataJsonItem.getAsJsonArray("RESULT");

                                                                    for (int i = 0; i < postDataJsonItemArrays.size(); i++) {

                                                                        JsonObject DATA_ITM = postDataJsonItemArrays.get(i).getAsJsonObject();
                                                                        if (DATA_ITM != null) {

                                                                            STKCageItems STKCAGEITEMS = JSONObjectConvert.JSON2STKCAGEITEM(DATA_ITM);
                                                                            // Items follow the same rules as cages: no cage code
                                                                            // means the item is skipped, and a blank company is
                                                                            // filled from the profile.
                                                                            if (!STKCAGEITEMS.CAGECODE.isEmpty()) {

                                                                                if (STKCAGEITEMS.CO.isEmpty()) {
                                                                                    STKCAGEITEMS.CO = CO;
                                                                                    STKCAGEITEMS.BRANCH = Branch;
                                                                                }
                                                                                STKDB.updateSTKCageItems(STKCAGEITEMS);
                                                                            }
                                                                        }
                                                                    }

                                                                }
                                                            } else {

                                                                // A failing item request is recorded, and the loop
                                                                // moves on to the next cage.
                                                                errorsList.append(ObjectJsonUtils.JSON_String(postDataJsonItem, "MESSAGE"));
                                                                errorsList.append("<br/>");
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        errorsList.append(ObjectJsonUtils.JSON_String(postDataJson, "MESSAGE"));
                                        errorsList.append("<br/>");
                                    }
                                }
                            } else {
                                GENESIS.API_LICENSE_SKIP = beforeSkip;
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, No Network Connection Found!");
                                return result;
                            }

                            GENESIS.API_LICENSE_SKIP = beforeSkip;

                            // Only an empty errorsList gives status 0; otherwise status X carries
                            // every collected message. For example, two failed item requests give
                            // msgA<br/>msgB<br/>, shown together in one error dialog.
                            if (errorsList.toString().isEmpty()) {
                                result.put(0, "0");
                                if (messagesList.toString().isEmpty()) {
                                    result.put(1, "Done");
                                } else {
                                    result.put(1, messagesList.toString());
                                }
                            } else {
                                result.put(0, "X");
                                result.put(1, errorsList.toString());
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            result.put(0, "E-0006");
                            result.put(1, UserMessage.friendly(e));
                            result.put(2, "");
                        }

                        return result;

                    }
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    // Added to the shared composite so onDestroy cancels it; it is not kept in
                    // searchDisposable, so a refresh does not cancel an import.
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull SparseArray<String> data) {
                    try {

                        // The wait view is hidden before any dialog so it does not sit over the
                        // dialog.
                        curActivity.dlg.StatusView(false, "");
                        String Status = Utils.Number_Map_String(data, 0);
                        String Message = Utils.Number_Map_String(data, 1);

                        // An empty status is treated as an error.
                        if (Status.isEmpty()) {
                            curActivity.dlg.ErrorDialog(Message);
                            return;
                        }

                        // After a successful import the list goes back to page 1, whether the
                        // success dialog closes normally or reports an error.
                        if (Status.equalsIgnoreCase("0")) {

                            curActivity.dlg.SuccessDialog(Message, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {

                                    RefreshMethod(1);
                                }

                                @Override
                                public void onError(Throwable error) {

                                    RefreshMethod(1);
                                }
                            });
                        } else {

                            curActivity.dlg.ErrorDialog(Message);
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
    }

    /**
     * The empty text is set on every call, so it is in place before the empty view is shown.
     */
    private void ShowRecords(boolean status) {

        MessageEmpty.setText(Utils.fromHtml("No <b>Cage</b> found!!"));

        if (status) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the footer and a row of page buttons from STKDB.PAGE_NUM and TOTAL_PAGES, so it is
     * called only after browserSTKCageMsts has run for this page. When there is no page total, the
     * footer shows the row count of data instead.
     */
    private void ShowPagination(int page, List<STKCageMst> data) {

        if (STKDB.TOTAL_PAGES > 0) {

            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));

            // Old buttons are removed first, so every refresh rebuilds the row from scratch.
            vwPager.removeAllViews();

            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  //wrap_content

            btnParams.setMargins(5, 5, 5, 5);

            if (STKDB.TOTAL_PAGES <= 0)
                return;

            // A single page, or a page past the end, shows the footer without buttons.
            if (STKDB.TOTAL_PAGES == 1 || page > STKDB.TOTAL_PAGES)
                return;

            // The window is one page back and one page forward around the current one, plus first
            // and last links. Page 3 of 5 gives <<, 2, 3, 4, >>; page 1 of 5 gives 1, 2, >>; page
            // 5 of 5 gives <<, 4, 5.
            int Previous = page - 1;
            int nextPage = page + 2;
            boolean HasPrevious = false;

            if (page > 1) {

                HasPrevious = true;

                Button btnFirstPage = new Button(curActivity);
                btnFirstPage.setLayoutParams(btnParams);
                // Each button stores its target page as its tag, and the listener reads the tag
                // back as an int, so the listener needs no captured variable.
                btnFirstPage.setTag(1);
                btnFirstPage.setText("<<");
                btnFirstPage.setHint("First Page");

                btnFirstPage.setOnClickListener(v -> RefreshMethod((int) v.getTag()));

                vwPager.addView(btnFirstPage);

                for (int i = Previous; i < page; i++) {
                    if (i <= 0)
                        continue;

                    Button btnPre = new Button(curActivity);
                    btnPre.setLayoutParams(btnParams);
                    btnPre.setTag(i);
                    btnPre.setText(String.valueOf(i));
                    btnPre.setHint("Page " + i);
                    btnPre.setOnClickListener(v -> RefreshMethod((int) v.getTag()));

                    vwPager.addView(btnPre);
                }
            }

            // All three branches add the same accent-styled button for the current page, with no
            // click listener, so tapping it does nothing.
            if (HasPrevious) {

                Button btnCurrent = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnCurrent.setLayoutParams(btnParams);
                btnCurrent.setTag(page);
                btnCurrent.setText(String.valueOf(page));
                btnCurrent.setHint("Page " + page);
                vwPager.addView(btnCurrent);
            } else {

                if (page == STKDB.TOTAL_PAGES) {
                    Button btnCurrent = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnCurrent.setLayoutParams(btnParams);
                    btnCurrent.setTag(page);
                    btnCurrent.setText(String.valueOf(page));
                    btnCurrent.setHint("Page " + page);
                    vwPager.addView(btnCurrent);
                } else {
                    Button btnCurrent = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnCurrent.setLayoutParams(btnParams);
                    btnCurrent.setTag(page);
                    btnCurrent.setText(String.valueOf(page));
                    btnCurrent.setHint("Page " + page);
                    vwPager.addView(btnCurrent);
                }
            }

            // Forward pages stop at TOTAL_PAGES; the continue skips numbers past the end.
            for (int i = (page + 1); i < nextPage; i++) {
                if (i > STKDB.TOTAL_PAGES)
                    continue;

                Button btnNext = new Button(curActivity);
                btnNext.setLayoutParams(btnParams);
                btnNext.setTag(i);
                btnNext.setText(String.valueOf(i));
                btnNext.setHint("Page " + i);
                btnNext.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                vwPager.addView(btnNext);
            }
            // The >> link appears only when the current page is not the last.
            if (page < STKDB.TOTAL_PAGES) {
                Button btnLastPage = new Button(curActivity);
                btnLastPage.setLayoutParams(btnParams);
                btnLastPage.setTag(STKDB.TOTAL_PAGES);
                btnLastPage.setText(">>");
                btnLastPage.setHint("Last Page");
                btnLastPage.setOnClickListener(v1 -> RefreshMethod((int) v1.getTag()));
                vwPager.addView(btnLastPage);
            }

        } else {

            // Reached when TOTAL_PAGES is zero or less: no pager, only the count of rows returned.
            txtFooter.setText(Utils.fromHtml("Records <b>" + data.size() + "</b>"));

            vwPager.removeAllViews();
        }
    }

    /**
     * Loads one page of cages for the current query and redraws the list, the pager and the empty
     * view.
     */
    private void RefreshMethod(int page) {

        // Stored before the query runs, so later reloads from swipe, save or delete return to this
        // page.
        last_page = page;

        // Cancels a browse that is still running so an older, slower result cannot replace a newer
        // one; the cancelled browse never reaches onNext.
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading Records...");

        // The query runs on RxJava's single shared background thread, so browses run one at a time
        // in the order they were started; the query field is read when the callable runs, not when
        // it is built.
        Observable.fromCallable(() -> {

                    List<STKCageMst> data = new ArrayList<>();
                    try {

                        HashMap<String, String> conditions = new HashMap<>();
                         // The conditions map is empty, so only company, branch and the query text
                         // filter the rows. A database exception is passed on to onError.
                         data = STKDB.browserSTKCageMsts(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, conditions, query, page, page_max);


                    } catch (Exception ex) {

                        ex.fillInStackTrace();
                        throw ex;
                    }

                    return data;


                }
        ).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKCageMst>>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Added to the composite for onDestroy and also kept as searchDisposable so the
                // next refresh can cancel it.
                disposables.add(d);
                searchDisposable = d;
            }

            @Override
            public void onNext(@NonNull List<STKCageMst> data) {

                // The status view is hidden before the redraw so an exception below still leaves
                // the screen usable.
                curActivity.dlg.StatusView(false, "");
                try {

                    // Pagination is drawn from the totals on STKDB after this browse, and then a
                    // fresh adapter is set for this page's rows.
                    ShowPagination(page, data);

                    objAdapter = new RecyclerSTKCageMstAdapter(data);
                    listDoc.setAdapter(objAdapter);

                    // The callbacks index into the same data list given to the adapter, so a
                    // position maps to the row that is shown.
                    objAdapter.setOnClickListner(new RecyclerSTKCageMstAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {


                            STKCageMst STKCageMST = data.get(position);
                            if (STKCageMST != null) {
                                try {

                                    // Opens the cage's items screen through launchActivity, so its
                                    // result comes back to the handler at the top of the class.
                                    Intent view = new Intent(curActivity, STKCageItemsActivity.class);
                                    view.putExtra("STKCAGEMST", STKCageMST);
                                    launchActivity.launch(view);

                                } catch (Exception e) {

                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                        }


                        @Override
                        public void onDeleteClick(View v, int position) {

                            STKCageMst STKPROMOTIONHDR = data.get(position);
                            if (STKPROMOTIONHDR != null) {
                                try {

                                    // DeleteHDR only asks for confirmation; nothing is removed
                                    // until the user answers Yes.
                                    DeleteHDR(STKPROMOTIONHDR);

                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }

                            }
                        }

                        @Override
                        public void onEditClick(View v, int position) {

                            STKCageMst STKCageMST = data.get(position);
                            if (STKCageMST != null) {
                                try {

                                    EditHDR(STKCageMST);

                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                        }


                    });

                    // An empty page swaps the list for the empty view.
                    ShowRecords(!data.isEmpty());

                    // A non-empty DBERROR on STKDB is shown even when rows were loaded.
                    if (!STKDB.DBERROR.isEmpty())
                        curActivity.dlg.ErrorDialog(STKDB.DBERROR);


                } catch (Exception e) {
                    // When the redraw fails, the empty view is shown rather than a half-built
                    // list.
                    ShowRecords(false);
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // The wait view is hidden first so a failed browse does not leave it on screen.
                curActivity.dlg.StatusView(false, "");
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Opens the add or edit dialog: null data means a new cage; otherwise the given cage is edited
     * in place.
     */
    void EditHDR(STKCageMst data) {

        try {

            // Slot 57 of the user's STK access list must be Y; any other value, including empty,
            // stops here with an error naming the user group, user code, module and number.
            String strResult = Utils.Number_Map_String(GENESIS.USER_STK_Access, 57);
            if (!strResult.equalsIgnoreCase("Y")) {
                String errorMSG = "You Don't Have Access Rights For <b>Standard Promotions  - Add/Update/Delete</b><br/><h2>Access Error</h2>" +
                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Module: <strong>" + "STK" + "</strong><br/>" +
                        "Number: <strong>" + 57 + "</strong><br/>";

                curActivity.dlg.ErrorDialog(errorMSG);

                return;
            }

            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dialog_edit_cage_mst);
            TextView title = dlg.findViewById(R.id.title);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            Button btnOK = dlg.findViewById(R.id.button);
            TextInputEditText txtDesc = dlg.findViewById(R.id.txtDesc);
            TextInputEditText txtCode = dlg.findViewById(R.id.txtCode);
            Spinner spType = dlg.findViewById(R.id.spType);
            Spinner spPrinter = dlg.findViewById(R.id.spPrinter);

            // When no printer is on file, a default printer built from system settings is saved
            // and offered, so the spinner has at least one real printer.
            List<DevPeripheral> printers = myDB.getPeripherals("PRINTER");

            if (printers.isEmpty()) {

                DevPeripheral peripheral = new DevPeripheral();
                peripheral.DEVICE_TYPE = "PRINTER";
                // SEQ is one past the value lastPeripheral_SEQ returns for PRINTER.
                peripheral.SEQ = myDB.lastPeripheral_SEQ(peripheral.DEVICE_TYPE) + 1;
                peripheral.DEVICE_CODE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1200);
                peripheral.DEVICE_NAME = "Default";
                peripheral.COM_TYPE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 30);
                peripheral.DEVICE_HOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 31);
                peripheral.DEVICE_PORT = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 32);
                peripheral.DEVICE_MACID = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 33);
                peripheral.DEVICE_PRODUCT_ID = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 34));
                peripheral.DEVICE_VENDOR_ID = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 35));
                peripheral.DEVICE_SERIAL_PATH = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 45);
                peripheral.DEVICE_BAUD_RATE = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 46));
                myDB.updatePeripheral(peripheral);
                printers.add(peripheral);
            }

            // Inserted at position 0, so a spinner that is left untouched selects this entry.
            DevPeripheral PeripheralItem = new DevPeripheral("", "No Printer Selected");
            printers.add(0, PeripheralItem);

            spPrinter.setAdapter(new SpPrinterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, printers));

            // Cage types are the STKCAG system codes for the company, with a None entry put first.
            List<SysCodeMaster> CageTypes = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "STKCAG");
            SysCodeMaster SysCodeMasterItem = new SysCodeMaster(GENESIS.CurrentProfile.CO, "", "None");
            CageTypes.add(0, SysCodeMasterItem);

            spType.setAdapter(new spSysCodeMasterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, CageTypes));

            btnClose.setOnClickListener(v -> dlg.dismiss());
            int printerPosition = 0;
            int cagesPosition = 0;

            // For an existing cage the code, description, printer and type are filled in; a
            // printer or type that is not found leaves its spinner on the first entry.
            if (data != null) {
                txtDesc.setText(data.DESCRIPTION);
                txtCode.setText(data.CAGECODE);

                DevPeripheral myPrinter = myDB.getPeripheral(data.NETPRINTER);
                if (myPrinter != null) {
                    // lastIndexOf compares with equals, so the match depends on how DevPeripheral
                    // defines equality.
                    printerPosition = printers.lastIndexOf(myPrinter);
                    spPrinter.setSelection(printerPosition);
                }

                SysCodeMaster myCage = myDB.getSysCodeMaster(GENESIS.CurrentProfile.CO, "STKCAG", data.CAGETYPE);
                if (myCage != null) {
                    cagesPosition = CageTypes.lastIndexOf(myCage);
                    spType.setSelection(cagesPosition);
                }
            }

            btnOK.setOnClickListener(view -> {

                try {

                    // When editing, data is the object held by the current list, so its fields are
                    // overwritten here before the save result is known.
                    STKCageMst dataEdt = data;
                    if (dataEdt == null)
                        dataEdt = new STKCageMst();

                    // Only an empty code is rejected; the text is not trimmed, so a code of only
                    // spaces passes.
                    String cageCode = Objects.requireNonNull(txtCode.getText()).toString();
                    if (cageCode.isEmpty()) {
                        curActivity.dlg.ErrorDialog("Missing Cage Code");
                        return;
                    }

                    // Company and branch always come from the current profile, not from the edited
                    // record.
                    dataEdt.CO = GENESIS.CurrentProfile.CO;
                    dataEdt.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    dataEdt.CAGECODE = cageCode;
                    dataEdt.DESCRIPTION = Objects.requireNonNull(txtDesc.getText()).toString();

                    // A null selection keeps the record's previous printer or type.
                    DevPeripheral item = (DevPeripheral) spPrinter.getSelectedItem();
                    if (item != null)
                        dataEdt.NETPRINTER = item.DEVICE_CODE;

                    SysCodeMaster itemCage = (SysCodeMaster) spType.getSelectedItem();
                    if (itemCage != null)
                        dataEdt.CAGETYPE = itemCage.CODE;

                    // The audit fields record when, by whom and on which device the cage was last
                    // saved.
                    dataEdt.DTODate = GENESIS.dateFormat.format(new Date());
                    dataEdt.DTOTime = GENESIS.timeFormat.format(new Date());
                    dataEdt.DTOUser = GENESIS.CURRENT_USERCODE;
                    dataEdt.DTOMacID = GENESIS.DEVICE_ID;
                    // After a good save, an app trigger for CAGEMST UPDATE is recorded with the
                    // cage code, the same page is reloaded and RegisterOnceService is called; any
                    // Throwable from that call is only logged, so the save still completes.
                    if (STKDB.updateSTKCageMst(dataEdt)) {

                        myDB.createAppTrigger(dataEdt.CO, dataEdt.BRANCH, "CAGEMST", "UPDATE", "", dataEdt.CAGECODE, "", "",
                                "", "", "");
                        RefreshMethod(last_page);

                        try {

                            RegisterOnceService();
                        } catch (Throwable e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                        }

                    } else {
                        curActivity.dlg.ErrorDialog("Failed to update promotion");
                    }

                    // The dialog closes whether or not the save succeeded.
                    dlg.dismiss();

                } catch (Exception e) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // Both text fields use the full on-screen keyboard with the same result layout: status
            // 0 writes the text into the field, and anything else shows the message.
            txtDesc.setOnClickListener(view -> {

                try {
                    Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {

                            String Status = Utils.Number_Map_String(result, 0);
                            String Message = Utils.Number_Map_String(result, 1);
                            String InputText = Utils.Number_Map_String(result, 2);

                            if (Status.equalsIgnoreCase("0")) {
                                txtDesc.setText(InputText);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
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

            txtCode.setOnClickListener(view -> {

                try {
                    Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {

                            String Status = Utils.Number_Map_String(result, 0);
                            String Message = Utils.Number_Map_String(result, 1);
                            String InputText = Utils.Number_Map_String(result, 2);

                            if (Status.equalsIgnoreCase("0")) {

                                txtCode.setText(InputText);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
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

            // The title names the cage when editing.
            if (data != null)
                title.setText(Utils.fromHtml("Edit Cage: " + data.DESCRIPTION));
            else
                title.setText(Utils.fromHtml("New Cage"));

            dlg.show();
        } catch (Exception e) {
            // Hides any status view before reporting the failure.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Asks for confirmation, then removes the cage and its items; a null cage does nothing.
     */
    void DeleteHDR(STKCageMst data) {

        if (data == null)
            return;

        try {

            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dialog_query);

            TextView title = dlg.findViewById(R.id.title);
            TextView message = dlg.findViewById(R.id.message);

            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());

            Button btnOK = dlg.findViewById(R.id.btnYes);
            Button btnCancel = dlg.findViewById(R.id.btnNo);

            btnCancel.setOnClickListener(v -> dlg.dismiss());

            btnOK.setOnClickListener(v -> {

                // The confirmation closes before the delete runs so that errors and the reload are
                // not hidden behind it.
                dlg.dismiss();
                // The cage is deleted by RecID. Only after that succeeds are its items cleared by
                // company, branch and cage code and a CAGEITM DELETE trigger recorded.
                if (STKDB.deleteSTKCageMst(data.RecID)) {

                    STKDB.clearSTKCageItems(data.CO, data.BRANCH, data.CAGECODE);
                    myDB.createAppTrigger(data.CO, data.BRANCH, "CAGEITM", "DELETE", "", data.CAGECODE,
                            "", "", "", "", "");
                    // If this was the only row on a later page, the previous page is loaded
                    // instead; for example, deleting the single row on page 3 reloads page 2,
                    // while page 1 always stays at 1.
                    RefreshMethod(last_page > 1 && objAdapter != null && objAdapter.getItemCount() == 1 ? last_page - 1 : last_page);
                } else {
                    curActivity.dlg.ErrorDialog("Whoops, the promotion could not be deleted. Please try again.");
                }
            });

            btnCancel.setText("[No]");
            btnOK.setText("[Yes]");
            title.setText(Utils.fromHtml("Remove Cage"));
            // The description is placed into the HTML markup as it is.
            message.setText(Utils.fromHtml("Are you sure you want to delete cage <strong>" + data.DESCRIPTION + "</strong>?"));

            dlg.show();

        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
