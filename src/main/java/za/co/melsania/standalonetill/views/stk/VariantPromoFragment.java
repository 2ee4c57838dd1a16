/*
 * Shows the variant promotion headers kept in the local stock database as a paged list that the
 * user can search, filter and edit. onCreateView gets the session and database singletons, then
 * wires the controls; loadMain_Controls ends by calling RefreshMethod(1). RefreshMethod reads one
 * page on a background scheduler, then on the main thread rebuilds the list adapter, the pager
 * buttons (ShowPagination) and the empty view (ShowRecords). The fields query and last_page carry
 * the search text and current page between these calls. The menu can also import headers and their
 * price rows from the server in paged HTTP calls, with GENESIS.API_LICENSE_SKIP held at "Y" for
 * the length of the import.
 */
package za.co.melsania.standalonetill.views.stk;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSVIPProgress;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTenderTypeAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerPROMO_VARIANT_HDRAdapter;
import za.co.melsania.standalonetill.views.widgets.spPOSVIPProgressAdapter;

/**
 * A fragment that needs curActivity, session, STKDB, myDB and ACCDB set in onCreateView before any
 * list, dialog or import method runs, because each of those methods uses them without a null
 * check.
 */
public class VariantPromoFragment extends CoreFragment {
    /**
     * The list of header rows. It gets a new adapter after each completed RefreshMethod.
     */
    private RecyclerView listDoc;
    /**
     * The layout shown in place of listDoc when a page comes back with no rows. ShowRecords
     * switches between the two.
     */
    private View EmptyView;

    /**
     * When checked, RefreshMethod passes true to the browse query so that only active promotions
     * are listed. A change always reloads from page 1.
     */
    private Switch swtActivePromotions;
    private TextView MessageEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vwPager;
    /**
     * Shows "page/total" when the database reports pages, or the row count of the current result
     * when it does not.
     */
    TextView txtFooter;
    /**
     * last_page is the page most recently requested from RefreshMethod, and refresh, save and
     * delete reload it. page_max is the number of rows asked for per page.
     */
    int last_page = 1, page_max = 10;

    // Disposable to avoid memory leak
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The subscription of the latest browse call. RefreshMethod disposes it before starting a new
     * one, so only the newest query's rows reach the list.
     */
    private Disposable searchDisposable;
    /**
     * The adapter for the current page. DeleteHDR reads its item count to decide whether to step
     * back one page.
     */
    RecyclerPROMO_VARIANT_HDRAdapter objAdapter;
    /**
     * The search text used by every browse. It is a field, so it survives a rebuilt view and is
     * put back into edtWords in loadMain_Controls.
     */
    String query = "";
    private TextInputEditText edtWords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned even when the activity is missing, but then none of the
        // controls get listeners and no data is loaded.
        View view = inflater.inflate(R.layout.fragment_promotions_header, container, false);

        // (MyAppActivity) Parent Activity
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle(getString(R.string.variant_promotion));
            curActivity.dlg = new DialogUtils(curActivity);
            session = new LOCAL_SESSION(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            // Parameters are reloaded before the controls are built because the first browse,
            // started inside loadMain_Controls, reads GENESIS.CurrentProfile.
            if (GENESIS.NeedsParamRestart()) {
                GENESIS.LoadLocalParameters(curActivity);
            }
            loadHeader_Controls(view);
            // The empty-view controls must be found before loadMain_Controls, whose call to
            // RefreshMethod(1) ends in ShowRecords, and ShowRecords uses EmptyView and
            // MessageEmpty.
            loadEmpty_Controls(view);
            loadMain_Controls(view);
        } else {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }

        return view;
    }


    /**
     * Only looks up the two empty-state views. It must run before any browse result comes back.
     */
    void loadEmpty_Controls(View v) {
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    /**
     * Finds the list, search box, switch and pager, attaches their listeners, then loads page 1.
     * Any exception here is shown as a toast rather than a dialog, since the screen may not be
     * usable yet.
     */
    void loadMain_Controls(View curView) {
        try {
            ImageButton btnMenu = curView.findViewById(za.co.melsania.genesissystems.R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());

            edtWords = curView.findViewById(R.id.edtWords);
            swtActivePromotions = curView.findViewById(R.id.swtActivePromotions);
            listDoc = curView.findViewById(R.id.lstEvents);
            swipeRefreshLayout = curView.findViewById(R.id.swiperefresh);
            vwPager = curView.findViewById(R.id.pagePager);
            txtFooter = curView.findViewById(R.id.txtFooter);

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());
            // The touch helper allows vertical drags only. The swipe direction flags are zero, so
            // rows cannot be swiped away and onSwiped has nothing to do.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    // A move is accepted only between neighbouring rows (positions differing by
                    // exactly 1) and only when the attached adapter is a
                    // RecyclerTenderTypeAdapter. Otherwise false is returned and no swap happens.
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    if (Math.abs(fromPosition - toPosition) == 1 && recyclerView.getAdapter() instanceof RecyclerTenderTypeAdapter adapter) {
                        adapter.swapItems(fromPosition, toPosition);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                }

                @Override
                public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // Alpha is set back to fully opaque when a drag ends, so a row dimmed during
                    // the drag does not stay faded.
                    viewHolder.itemView.setAlpha(1.0f);
                }
            });

            itemTouchHelper.attachToRecyclerView(listDoc);

            swipeRefreshLayout.setOnRefreshListener(() -> {
                // The pull-to-refresh spinner is stopped at once. RefreshMethod shows its own
                // "Loading Records..." status instead, and reloads the page the user is on.
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // Only ACTION_DOWN is handled, so one Enter, numeric-pad Enter or Search press
                // runs a single query rather than one for the press and one for the release.
                // Returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // A new search always starts at page 1, since the old page number may not
                    // exist for the new filter.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            swtActivePromotions.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The text is read again from the box because the user may have typed without
                // pressing Enter. The checked value itself is read inside RefreshMethod.
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            });

            // The saved query is put back into the box before the first load, so the list and the
            // visible search text agree after the view is recreated.
            edtWords.setText(query);
            // This first load must come after every findViewById above, because RefreshMethod and
            // its callbacks use swtActivePromotions, listDoc, txtFooter and vwPager.
            RefreshMethod(1);

            edtWords.setOnClickListener(v -> {
                try {
                    // Tapping the box opens the app's full keyboard. Its callback reports a status
                    // at index 0, a message at index 1 and the typed value at index 2, and status
                    // "0" means the value is usable.
                    Utils.OpenFullKeyboard(curActivity, edtWords, true,
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(@NonNull SparseArray<String> actionObjects) {
                                String Status = Utils.Number_Map_String(actionObjects, 0);
                                String Message = Utils.Number_Map_String(actionObjects, 1);
                                String Value = Utils.Number_Map_String(actionObjects, 2);
                                // On success the box, the query field and the list are updated
                                // together, starting again at page 1. Any other status shows the
                                // message as an error.
                                if(Status.equalsIgnoreCase("0")) {
                                    edtWords.setText(Value);
                                    query = Value;
                                    RefreshMethod(1);
                                    edtWords.requestFocus();
                                }
                                else{
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            edtWords.requestFocus();

        } catch (Exception ex) {
            // fillInStackTrace only resets the exception's trace. It does not log anything, so the
            // toast is the only sign of the failure.
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the menu from a shared four-button dialog layout. Only the first two buttons are
     * shown, one for a new header and one for import.
     */
    protected void PageOptions() {
        try {
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            dlg.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            TextView title = dlg.findViewById(za.co.melsania.genesissystems.R.id.title);
            ImageButton btnClose = dlg.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());

            Button btnAdd   = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btnSearch = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btnEdit = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btnRebuildQueue = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn4);

            // btn3 and btn4 of the shared layout are hidden because this screen has no action for
            // them.
            btnAdd.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.GONE);
            btnRebuildQueue.setVisibility(View.GONE);

            btnAdd.setText(Utils.fromHtml("New "+getString(R.string.variant_promotion)));
            btnSearch.setText(Utils.fromHtml("Import Promotions"));

            btnAdd.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
            btnSearch.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);

            btnAdd.setOnClickListener(v -> {
                dlg.dismiss();
                // Passing null makes EditHDR open an empty form and assign a new promotion number
                // on save.
                EditHDR(null);
            });

            btnSearch.setOnClickListener(v -> {
                dlg.dismiss();
                // A normal tap imports without the "mem-reset" parameter.
                actImportRecord(false);
            });

            btnSearch.setOnLongClickListener(v -> {
                dlg.dismiss();
                // A long press runs the same import but adds "mem-reset"="Y" to each request.
                // Returning true consumes the press, so the normal click does not also fire.
                actImportRecord(true);
                return true;
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dlg.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }


    /** Imports the variant promotion headers and details from the server */
    void actImportRecord(boolean blnResetmem) {
        try {
            // The status view stays up until onNext. Every return path of the callable produces a
            // result, so onNext is reached unless the subscription is disposed first.
            curActivity.dlg.StatusView(true, "Please wait...");

            // The whole import runs inside fromCallable on the io scheduler and reports through a
            // SparseArray. Index 0 is a status ("0" success, "X" server-side errors, "E-0006" no
            // profile, no network or exception) and index 1 is the HTML message.
            Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
                SparseArray<String> actionObjects = new SparseArray<>();
                // The current licence-skip value is saved so that every exit after it is changed
                // can put it back.
                String SkipLicense = GENESIS.API_LICENSE_SKIP;
                try {
                    // This check returns before API_LICENSE_SKIP is changed, so nothing needs
                    // restoring on this path.
                    if (GENESIS.CurrentProfile == null) {
                        actionObjects.put(0,"E-0006");
                        actionObjects.put(1, "Sorry, App is Not Registered!");
                        return actionObjects;
                    }

                    // The flag is set on the shared GENESIS state, so it stays at "Y" for the
                    // whole import. It is restored on the no-network, normal and exception exits.
                    GENESIS.API_LICENSE_SKIP = "Y";

                    StringBuilder strResult = new StringBuilder();
                    StringBuilder strError = new StringBuilder();
                    // Company and branch come from the registered profile in upper case. They are
                    // sent with each request and fill in rows that arrive without a company.
                    String cLicensedCompany = GENESIS.CurrentProfile.CO.toUpperCase();
                    String cLicensedBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                    boolean blnNoConnection = true;
                    if(Utils.isNetworkConnected(curActivity)) {
                        blnNoConnection = false;
                    }

                    if (blnNoConnection) {
                        GENESIS.API_LICENSE_SKIP = SkipLicense;
                        actionObjects.put(0,"E-0006");
                        actionObjects.put(1, "Sorry, No Network Connection Found!");
                        return actionObjects;
                    }

                    String cSeverUrl = GENESIS.connection.ServerURL;
                    // "V2" is appended directly to the server URL before each endpoint path is
                    // combined with it.
                    cSeverUrl += "V2";

                    GENESIS.connection.getMainPostObject();
                    JsonObject PostVariantPromHeadersObj;
                    // CurrentPage starts at 1 and TotalPages at 1 until the first reply says
                    // otherwise. RecordTotal ends up as the RESULT_TOTAL of the last page read.
                    int RecordTotal = 0, TotalPages = 1 ,CurrentPage = 1;
                    int PageMax = 1000;
                    boolean isError = false;
                    //--------------------------------------------------------------
                    do{
                        // The label shows "[page/total]" only once the total is known to be above
                        // 1, followed by the page size. Example: "[2/3]*1000".
                        curActivity.dlg.publishStatus("Importing <strong>Variant Promotion Headers ["+CurrentPage + (TotalPages > 1 ? "/"+TotalPages : "")+"]*" + PageMax+"</strong>...");
                        String urlWcstkhdrhdr = Utils.CombineURL(cSeverUrl, "LOCAL-STOCK/STKVARPROMHDR");
                        ListMultimap<String, String> ParamsList = ArrayListMultimap.create();
                        ParamsList.put("stkco", cLicensedCompany);
                        ParamsList.put("stkbranch", cLicensedBranch);
                        ParamsList.put("page", String.valueOf(CurrentPage));
                        ParamsList.put("pagemax", String.valueOf(PageMax));
                        ParamsList.put("pagination", "Y");
                        if(blnResetmem) {
                            ParamsList.put("mem-reset", "Y");
                        }

                        //Add Global Parameters
                        ParamsList = GENESIS.connection.AddGlobalParams(ParamsList, false);
                        // One request per page. page, pagemax=1000 and pagination=Y ask the server
                        // to split the headers, and the global parameters are merged in last.
                        PostVariantPromHeadersObj = GENESIS.connection.web.HttpRequestJsonObject(urlWcstkhdrhdr, ParamsList, "");
                        if(PostVariantPromHeadersObj != null) {
                            if (ObjectJsonUtils.JSON_String(PostVariantPromHeadersObj, "CODE").equalsIgnoreCase("0")) {
                                // A successful reply whose RESULT is not an array ends the header
                                // paging without an error. The import then moves on to the
                                // details.
                                if(PostVariantPromHeadersObj.get("RESULT") instanceof JsonArray) {
                                    JsonArray ResultData = PostVariantPromHeadersObj.getAsJsonArray("RESULT");
                                    TotalPages = ObjectJsonUtils.JSON_Int(PostVariantPromHeadersObj, "TOTAL_PAGES");
                                    RecordTotal = ObjectJsonUtils.JSON_Int(PostVariantPromHeadersObj, "RESULT_TOTAL");
                                    // The page number is taken from the reply rather than trusted
                                    // from the loop, and then increased by one below. Example:
                                    // TOTAL_PAGES=3 and PAGE=1 give CurrentPage 2, and after page
                                    // 3 it becomes 4, which ends the loop.
                                    CurrentPage = ObjectJsonUtils.JSON_Int(PostVariantPromHeadersObj, "PAGE");

                                    for (int i = 0; i < ResultData.size(); i++) {
                                        JsonElement element = ResultData.get(i);
                                        JsonObject Jobject = element.getAsJsonObject();

                                        if (Jobject != null) {
                                            PROMO_VARIANT_HDR data = JSONObjectConvert.JSON2PROMO_VARIANT_HDR(Jobject);
                                            // Rows with a promotion number of zero or less are
                                            // skipped.
                                            if(data.VARIANTPROMO > 0) {
                                                // A row with an empty company gets both the licensed
                                                // company and branch. A row with a company keeps its
                                                // own branch as well.
                                                if(data.CO.isEmpty()) {
                                                    data.CO = cLicensedCompany;
                                                    data.BRANCH = cLicensedBranch;
                                                }
                                                // Each header is written through
                                                // updatePROMO_VARIANT_HDR, the same call EditHDR
                                                // uses to save a header.
                                                STKDB.updatePROMO_VARIANT_HDR(data);
                                            }
                                        }
                                    }
                                    //Get Next Page
                                    CurrentPage++;
                                } else {
                                    break;
                                }
                            } else {
                                // A non-zero CODE adds the server MESSAGE, tagged with the
                                // endpoint name, to strError. The loop check below then stops the
                                // header paging.
                                isError = true;
                                strError.append("[STKVARPROMHDR]")
                                        .append(ObjectJsonUtils.JSON_String(PostVariantPromHeadersObj,"MESSAGE")).append("<br/>");
                            }
                        } else {
                            // A null response stops paging and adds an error text to strError,
                            // so the call ends with status "X".
                            isError = true;
                            strError.append("[STKVARPROMHDR]No response from server<br/>");
                        }

                        // Paging stops when the next page would be past the reported total, or
                        // after any error. If TOTAL_PAGES comes back as 0, the first page is the
                        // only one read, since 2 > 0.
                        if(CurrentPage > TotalPages){
                            break;
                        } else if(isError) {
                            break;
                        }
                    } while (true);


                    // Nothing is added to the summary when the server reports zero headers, so an
                    // empty import can still end as "nothing Found".
                    if (RecordTotal > 0) {
                        strResult.append("Variant Promotion Headers <strong>").append(RecordTotal).append("</strong> Imported!<br/>");
                    }
                    //------------------- END -----------------------------------------------

                    JsonObject PostVariantPromDetailsObj;
                    // The counters are reset so that the detail paging starts from page 1 with its
                    // own totals and error flag.
                    RecordTotal = 0;
                    CurrentPage = 1;
                    PageMax = 1000;
                    TotalPages = 1;
                    isError = false;
                    do{
                        curActivity.dlg.publishStatus("Importing <strong>Variant Promotion Details ["+CurrentPage + (TotalPages > 1 ? "/"+TotalPages : "")+"]*" + PageMax+"</strong>...");
                        // The details go through the same paging and error rules as the headers,
                        // against the STKVARPROMDET endpoint.
                        String urlWcstkhdrdet = Utils.CombineURL(cSeverUrl, "LOCAL-STOCK/STKVARPROMDET");

                        ListMultimap<String, String> ParamsList = ArrayListMultimap.create();
                        ParamsList.put("stkco", cLicensedCompany);
                        ParamsList.put("stkbranch", cLicensedBranch);
                        ParamsList.put("page", String.valueOf(CurrentPage));
                        ParamsList.put("pagemax", String.valueOf(PageMax));
                        ParamsList.put("pagination", "Y");
                        if(blnResetmem) {
                            ParamsList.put("mem-reset", "Y");
                        }

                        //Add Global Parameters
                        ParamsList = GENESIS.connection.AddGlobalParams(ParamsList, false);
                        // Details are fetched even if the header paging failed. Both sets of
                        // errors end up in the same strError.
                        PostVariantPromDetailsObj = GENESIS.connection.web.HttpRequestJsonObject(urlWcstkhdrdet, ParamsList, "");
                        if(PostVariantPromDetailsObj != null) {
                            if (ObjectJsonUtils.JSON_String(PostVariantPromDetailsObj, "CODE").equalsIgnoreCase("0")) {
                                if(PostVariantPromDetailsObj.get("RESULT") instanceof JsonArray) {
                                    JsonArray ResultData = PostVariantPromDetailsObj.getAsJsonArray("RESULT");
                                    TotalPages = ObjectJsonUtils.JSON_Int(PostVariantPromDetailsObj, "TOTAL_PAGES");
                                    RecordTotal = ObjectJsonUtils.JSON_Int(PostVariantPromDetailsObj, "RESULT_TOTAL");
                                    CurrentPage = ObjectJsonUtils.JSON_Int(PostVariantPromDetailsObj, "PAGE");

                                    for (int i = 0; i < ResultData.size(); i++) {
                                        JsonElement element = ResultData.get(i);
                                        JsonObject Jobject = element.getAsJsonObject();

                                        if (Jobject != null) {
                                            // Each detail row becomes a price record keyed by its
                                            // promotion number. Rows without a positive number are
                                            // skipped, just as headers are.
                                            PROMO_VARIANT_PRICE data = JSONObjectConvert.JSON2PROMO_VARIANT_PRICE(Jobject);
                                            if(data.VARIANTPROMO > 0) {
                                                if(data.CO.isEmpty()) {
                                                    data.CO = cLicensedCompany;
                                                    data.BRANCH = cLicensedBranch;
                                                }
                                                // Price rows are written one at a time as each page
                                                // arrives, so a failure on a later page leaves the
                                                // earlier pages already stored.
                                                STKDB.updatePROMO_VARIANT_PRICE(data);
                                            }
                                        }
                                    }
                                    //Get Next Page
                                    CurrentPage++;
                                } else {
                                    break;
                                }
                            } else {
                                isError = true;
                                strError.append("[STKVARPROMDET]")
                                        .append(ObjectJsonUtils.JSON_String(PostVariantPromDetailsObj,"MESSAGE")).append("<br/>");
                            }
                        } else {
                            isError = true;
                            strError.append("[STKVARPROMDET]No response from server<br/>");
                        }

                        // The same stop rule as for headers: past the last reported page, or on
                        // any error.
                        if(CurrentPage > TotalPages){
                            break;
                        } else if(isError) {
                            break;
                        }
                    } while (true);

                    if (RecordTotal > 0) {
                        strResult.append("Variant Promotion Details <strong>").append(RecordTotal).append("</strong> Imported!<br/>");
                    }
                    //------------------- END -----------------------------------------------

                    //Return To License Skip Status
                    GENESIS.API_LICENSE_SKIP = SkipLicense;
                    // Any collected error turns the whole import into status "X" with the errors
                    // as the message, even if some pages were stored.
                    if(!strError.toString().isEmpty()){
                        actionObjects.put(0, "X");
                        actionObjects.put(1, strError.toString());
                        return actionObjects;
                    } else {
                        actionObjects.put(0, "0");
                        // With no errors and an empty summary, status is still "0" and the message
                        // tells the user nothing was found.
                        if (strResult.toString().isEmpty()) {
                            actionObjects.put(1, "Done, nothing Found To Imported");
                            return actionObjects;
                        } else {
                            actionObjects.put(1, strResult.toString());
                            return actionObjects;
                        }
                    }
                } catch (Exception ex) {
                    // The licence flag is restored here too, so an exception inside the loops does
                    // not leave it at "Y".
                    GENESIS.API_LICENSE_SKIP = SkipLicense;
                    ex.fillInStackTrace();
                    actionObjects.put(0, "E-0006");
                    actionObjects.put(1,UserMessage.friendly(ex));
                    actionObjects.put(2, "");
                    return actionObjects;
                }
            });

            // The work runs on the io scheduler and the result comes back on the main thread,
            // where the dialogs can be shown.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                            // add it to avoid further memory leaks
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> actionObjects) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String Status = Utils.Number_Map_String(actionObjects, 0);
                                String Message = Utils.Number_Map_String(actionObjects, 1);

                                // An empty status is treated as an invalid result and shown as an
                                // error.
                                if(Status.isEmpty()){
                                    //Invalid
                                    curActivity.dlg.ErrorDialog(Message);
                                } else if(Status.equalsIgnoreCase("0")) {
                                    //success
                                    curActivity.dlg.SuccessDialog(Message, new DialogUtils.DialogListenerCallback() {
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
                                    curActivity.dlg.ErrorDialog(Message);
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
                            // nothing
                        }
                    });
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }
    //--------------------------------------------------------------


    private void ShowRecords(boolean Show) {
        // The empty-state message is set on each call so that it always names the current
        // promotion string resource.
        MessageEmpty.setText(Utils.fromHtml("No <b>" + getString(R.string.variant_promotion) + "</b> found!!"));
        if (Show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the pager from the page and total-pages values held on STKDB. The result list is
     * used only for the row count when no page total is reported.
     */
    private void ShowPagination(int Pages, List<PROMO_VARIANT_HDR> result) {
        //STK Table control
        if(STKDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));
            // Old buttons are removed first, so each refresh draws one fresh set.
            vwPager.removeAllViews();
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            btnParams.setMargins(5, 5, 5, 5);
            boolean blnBack = true;
            int buttonAccent = R.style.buttonAccent;

            // Buttons are drawn only when there is more than one page and the requested page is
            // not past the last. With exactly one page the footer shows "1/1" and the pager stays
            // empty.
            if((STKDB.TOTAL_PAGES > 0) && (STKDB.TOTAL_PAGES != 1) && Pages <= STKDB.TOTAL_PAGES) {
                // For any page after the first, a "<<" button to page 1 and a button for the page
                // just before the current one are added. Example: page 3 of 5 gives "<<", "2",
                // then the current page.
                if(Pages > 1) {
                    Button btnNav1 = new Button(curActivity);
                    btnNav1.setLayoutParams(btnParams);
                    btnNav1.setTag(1);
                    btnNav1.setText("<<");
                    btnNav1.setHint("First Page");
                    btnNav1.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(btnNav1);

                    // The loop runs only once, for p = Pages - 1. The p > 0 guard keeps a page-0
                    // button out.
                    for(int p = Pages - 1 ; p < Pages ; p++){
                        if(p > 0){
                            btnNav1 = new Button(curActivity);
                            btnNav1.setLayoutParams(btnParams);
                            btnNav1.setTag(p);
                            btnNav1.setText(String.valueOf(p));
                            btnNav1.setHint("Page "+p);
                            btnNav1.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(btnNav1);
                        }
                    }
                    blnBack = false;
                }

                // Every branch adds the current page as an accent-styled button with no click
                // listener, so the current page is marked but cannot be reloaded from the pager.
                if (blnBack) {
                    Button btnPrev = new Button(new ContextThemeWrapper(curActivity, buttonAccent), null, buttonAccent);
                    btnPrev.setLayoutParams(btnParams);
                    btnPrev.setTag(Pages);
                    btnPrev.setText(String.valueOf(Pages));
                    btnPrev.setHint("Page "+Pages);
                    vwPager.addView(btnPrev);
                } else if (Pages == STKDB.TOTAL_PAGES) {
                    Button btnPrev = new Button(new ContextThemeWrapper(curActivity, buttonAccent), null, buttonAccent);
                    btnPrev.setLayoutParams(btnParams);
                    btnPrev.setTag(Pages);
                    btnPrev.setText(String.valueOf(Pages));
                    btnPrev.setHint("Page "+Pages);
                    vwPager.addView(btnPrev);
                } else {
                    Button btnPrev = new Button(new ContextThemeWrapper(curActivity, buttonAccent), null, buttonAccent);
                    btnPrev.setLayoutParams(btnParams);
                    btnPrev.setTag(Pages);
                    btnPrev.setText(String.valueOf(Pages));
                    btnPrev.setHint("Page "+Pages);
                    vwPager.addView(btnPrev);
                }

                // pageMax is Pages + 2, so the loop adds at most the single next page, and only if
                // that page exists.
                int pageMax = Pages + 2; // show the next page only
                for(int p = Pages + 1; p < pageMax; p++){
                    if(p <= STKDB.TOTAL_PAGES) {
                        Button btnNav = new Button(curActivity);
                        btnNav.setLayoutParams(btnParams);
                        btnNav.setTag(p);
                        btnNav.setText(String.valueOf(p));
                        btnNav.setHint("Page "+p);
                        btnNav.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(btnNav);
                    }
                }

                // show last button
                if(Pages < STKDB.TOTAL_PAGES) {
                    Button btnNext = new Button(curActivity);
                    btnNext.setLayoutParams(btnParams);
                    btnNext.setTag(STKDB.TOTAL_PAGES);
                    btnNext.setText(">>");
                    btnNext.setHint("Last Page");
                    btnNext.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(btnNext);
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));
            vwPager.removeAllViews();
        }
    }

    //---------------------------------------------------------------
    private void RefreshMethod(int page) {
        // last_page is recorded before the load, so refresh, save and delete reload this page even
        // if the load fails.
        last_page = page;
        //Only active promotions when checked
        boolean IsActive = swtActivePromotions.isChecked();
        // Disposing the previous browse means its result is never delivered, so a slow earlier
        // query cannot overwrite the rows of a newer one.
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading Records...");

        Observable<List<PROMO_VARIANT_HDR>> observable = Observable.fromCallable(() -> {
            List<PROMO_VARIANT_HDR> lst = new ArrayList<>();
            try {
                HashMap<String, String> columns = new HashMap<>();
                // An empty column map is passed. page and page_max choose the slice. Example: page
                // 3 with page_max 10 asks for the third group of ten headers.
                return STKDB.browserPROMO_VARIANT_HDRs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, columns, IsActive, query, page, page_max);
            } catch (Exception ex) {
                ex.fillInStackTrace();
                // Any exception in the query yields an empty list, which shows the empty view
                // rather than an error dialog.
                return lst;
            }
        });

        // The single scheduler runs browse queries one at a time on one worker thread.
        observable.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PROMO_VARIANT_HDR>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // add it to avoid further memory leaks
                        disposables.add(d);
                        // Kept separately so the next RefreshMethod call can cancel this
                        // subscription.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<PROMO_VARIANT_HDR> result) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // The pager is drawn before the adapter is replaced, using the page
                            // that was asked for, not the one stored on STKDB.
                            ShowPagination(page, result);
                            // A new adapter is made for each page. Its click handlers look up rows
                            // in this result list by position.
                            objAdapter = new RecyclerPROMO_VARIANT_HDRAdapter(result);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner(new RecyclerPROMO_VARIANT_HDRAdapter.ClickListener() {

                                @Override
                                public void onItemClick(View v, int position) {
                                    PROMO_VARIANT_HDR data = result.get(position);
                                    if (data != null) {
                                        try {
                                            // Opening the lines screen goes through
                                            // launchActivity, so its returned status is handled
                                            // when the user comes back.
                                            Intent mIntent = new Intent(curActivity, PromotionLinesActivity.class);
                                            mIntent.putExtra("PROMO_VARIANT_HDR", data);
                                            launchActivity.launch(mIntent);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }

                                @Override
                                public void onDeleteClick(View v, int position) {
                                    PROMO_VARIANT_HDR data = result.get(position);

                                    if (data != null) {
                                        try {
                                            // DeleteHDR checks access and asks for confirmation
                                            // before anything is removed.
                                            DeleteHDR(data);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }

                                @Override
                                public void onEditClick(View v, int position) {
                                    PROMO_VARIANT_HDR data = result.get(position);
                                    if (data != null) {
                                        try {
                                            EditHDR(data);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }
                            });

                            ShowRecords(!result.isEmpty());
                            // A database error text left on STKDB is shown after the rows are
                            // displayed, even when some rows were returned.
                            if (!STKDB.DBERROR.isEmpty()) {
                                curActivity.dlg.ErrorDialog(STKDB.DBERROR);
                            }
                        } catch (Exception ex) {
                            // If building the list fails, the empty view is shown so that no
                            // half-built list stays on screen.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override public void onError(@NonNull Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                        // nothing
                    }
                });
    }

    /**
     * Opens the header form, filled in from the given header or empty for a new one. On save it
     * writes through STKDB, records an app trigger and reloads last_page.
     */
    void EditHDR(final PROMO_VARIANT_HDR __obj){
        try {
            //Check access rights
            String License = "Variant Promotions - Add/Update/Delete";
            // Right number 61 in the user's STK access map must be "Y". Otherwise the access error
            // dialog is shown and no form opens.
            boolean blnLic = Utils.Number_Map_String(GENESIS.USER_STK_Access, 61).equalsIgnoreCase("Y");
            if(!blnLic) {
                String strMessage = "You Don't Have Access Rights For <b>"+License+"</b><br/><h2>Access Error</h2>";
                strMessage += "Usergroup: <strong>"+ session.USERGROUP +"</strong><br/>" +
                        "Usercode: <strong>"+ session.USERCODE +"</strong><br/>" +
                        "Module: <strong>STK</strong><br/>" +
                        "Number: <strong>"+ 61 +"</strong><br/>";

                curActivity.dlg.ErrorDialog(strMessage);
                return;
            }
            //Show promotion header dialog
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            dlg.setContentView(R.layout.dialog_edit_promotion_hdr);
            TextView title = dlg.findViewById(R.id.title);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            Button btnPost = dlg.findViewById(R.id.button);

            TextInputEditText txtDesc = dlg.findViewById(R.id.txtDesc);
            TextInputEditText txtDateTo = dlg.findViewById(R.id.txtDateTo);
            TextInputEditText txtDateFrom = dlg.findViewById(R.id.txtDateFrom);

            //Spinners
            Spinner spType = dlg.findViewById(R.id.spType);
            Spinner spVIPProgressLevel = dlg.findViewById(R.id.spVIPProgressLevel);
            Spinner spStatus = dlg.findViewById(R.id.spStatus);
            SwitchCompat swtBeesStatus = dlg.findViewById(R.id.swtBeesStatus);

            // VIP progress levels of the current company are listed with 0, 0 paging arguments,
            // and a "None" entry with an empty code is put first so that no level can be chosen.
            List<POSVIPProgress> lstVIPProg = ACCDB.searchPOSVIPProgress(GENESIS.CurrentProfile.CO, "", 0, 0);
            lstVIPProg.add(0, new POSVIPProgress(GENESIS.CurrentProfile.CO, "", "None"));

            spPOSVIPProgressAdapter objVIPProgLevel = new spPOSVIPProgressAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, lstVIPProg);
            spVIPProgressLevel.setAdapter(objVIPProgLevel);

            // Each status option starts with its one-letter code. The save step passes the
            // selected text through Utils.StripCode before storing it in STATUS.
            String[] arStusCOptions = new String[] {"A - Active", "E - EXPIRED", "D - DELETED"};

            ArrayAdapter<String> spStatusAdapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, arStusCOptions);
            spStatus.setAdapter(spStatusAdapter);

            btnClose.setOnClickListener(v -> dlg.dismiss());

            //Fill in the fields when editing
            if(__obj != null) {
                txtDesc.setText(__obj.DESCRIPTION);

                // Stored dates are parsed with the "yyyy/MM/dd" pattern and shown in the app-wide
                // GENESIS.dateFormat.
                Date FDate = Utils.String2Date("yyyy/MM/dd", __obj.FROMDATE);
                Date TDate = Utils.String2Date("yyyy/MM/dd", __obj.TODATE);

                txtDateFrom.setText(GENESIS.dateFormat.format(FDate));
                txtDateTo.setText(GENESIS.dateFormat.format(TDate));

                String strType = __obj.VARPROMTYPE.toUpperCase();
                // Type codes map to fixed spinner positions: D to 1, S to 2, C to 3, and any other
                // code to 0.
                switch(strType){
                    case "D":{
                        spType.setSelection(1);
                        break;
                    }

                    case "S":{
                        spType.setSelection(2);
                        break;
                    }
                    case "C":{
                        spType.setSelection(3);
                        break;
                    }
                    default:{
                        spType.setSelection(0);
                        break;
                    }
                }

                String strStatus = __obj.STATUS.toUpperCase();
                // E selects EXPIRED and D selects DELETED. Any other status, including A, selects
                // Active.
                switch (strStatus){
                    case "E":{
                        spStatus.setSelection(1);
                        break;
                    }
                    case "D":{
                        spStatus.setSelection(2);
                        break;
                    }
                    default:{
                        spStatus.setSelection(0);
                        break;
                    }
                }
                // The lookup object has the header's level code and an empty name, so finding its
                // position relies on POSVIPProgress equality.
                int defPosition = lstVIPProg.indexOf(new POSVIPProgress(GENESIS.CurrentProfile.CO, __obj.VIPProgressLevel, ""));
                spVIPProgressLevel.setSelection(defPosition);
                swtBeesStatus.setChecked(__obj.BeesStatus.equalsIgnoreCase("Y"));
            }

            btnPost.setOnClickListener(v -> {
                try {
                    // When editing, the fields are written onto the same header object that the
                    // list shows, not onto a copy.
                    PROMO_VARIANT_HDR updObj = (__obj == null) ? new PROMO_VARIANT_HDR() : __obj;
                    updObj.CO = GENESIS.CurrentProfile.CO;
                    updObj.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    updObj.VARPROMTYPE = Utils.StripCode(spType.getSelectedItem().toString());
                    updObj.DESCRIPTION = Objects.requireNonNull(txtDesc.getText()).toString();
                    updObj.FROMDATE = Objects.requireNonNull(txtDateFrom.getText()).toString();
                    updObj.TODATE = Objects.requireNonNull(txtDateTo.getText()).toString();
                    // Only a header without a number gets one, so editing an existing header keeps
                    // its promotion number.
                    if(updObj.VARIANTPROMO == 0) {
                        //Generate a new promotion number
                        do {
                            // Numbers come from the "STKVPR" document sequence of module STK (with
                            // 30000 passed as an argument) for the company and branch. The loop
                            // draws again while the number already exists locally.
                            updObj.VARIANTPROMO = Utils.String2Int(myDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKVPR", "STK", 30000, ""));
                            // A number that converts to 0 stops the save with an error. The form
                            // stays open because the dismiss below is never reached.
                            if (updObj.VARIANTPROMO == 0) {
                                curActivity.dlg.ErrorDialog("Failed to generate promotion number");
                                return;
                            }
                        } while (STKDB.checkPROMO_VARIANT_HDR_CodeExist(updObj.CO, updObj.BRANCH, String.valueOf(updObj.VARIANTPROMO)));
                    }

                    // The null check leaves the stored level unchanged when the spinner has no
                    // selection.
                    POSVIPProgress VIPProgressLevel = (POSVIPProgress)spVIPProgressLevel.getSelectedItem();
                    if(VIPProgressLevel != null){
                        updObj.VIPProgressLevel = VIPProgressLevel.Code;
                    }

                    //--------------------------------
                    updObj.STATUS = Utils.StripCode(Objects.requireNonNull(spStatus.getSelectedItem()).toString());
                    updObj.BeesStatus = (swtBeesStatus.isChecked()) ? "Y" : "N";

                    //--------------------------------
                    updObj.DTODATE = GENESIS.dateFormat.format(new Date());
                    updObj.DTOTIME = GENESIS.timeFormat.format(new Date());
                    updObj.DTOUSER = GENESIS.CURRENT_USERCODE;
                    updObj.DTOMACID = GENESIS.DEVICE_ID;

                    //Post to Local
                    if(STKDB.updatePROMO_VARIANT_HDR(updObj)) {
                        //Create app triggers
                        myDB.createAppTrigger(updObj.CO, updObj.BRANCH, "VARHDR", "UPDATE", "", String.valueOf(updObj.VARIANTPROMO), "", "", "","", "");
                        RefreshMethod(last_page);
                    } else {
                        // The form is still dismissed after a failed save, so the user must reopen
                        // it to try again.
                        curActivity.dlg.ErrorDialog("Failed to update promotion");
                    }
                    //---------------------------------
                    dlg.dismiss();
                } catch (Exception ex) {
                    // An exception before dismiss leaves the form open with the user's entries.
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtDesc.setOnClickListener(v -> {
                try {
                    // The description is filled in from the full keyboard. Only status "0"
                    // replaces the text.
                    Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> actionObjects) {
                            String Status = Utils.Number_Map_String(actionObjects, 0);
                            String Message = Utils.Number_Map_String(actionObjects, 1);
                            String Value = Utils.Number_Map_String(actionObjects, 2);

                            if (Status.equalsIgnoreCase("0")) {
                               txtDesc.setText(Value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtDateTo.setOnClickListener(v -> {
                try {
                    // The current field text is parsed with "yyyy/MM/dd" to seed the picker, and
                    // the field's hint becomes the picker's title.
                    Date sDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtDateTo.getText()).toString());
                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(txtDateTo.getHint()).toString(), "", sDate, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> actionObjects) {
                            String Status = Utils.Number_Map_String(actionObjects, 0);
                            String Message = Utils.Number_Map_String(actionObjects, 1);
                            String Value = Utils.Number_Map_String(actionObjects, 2);

                            if (Status.equalsIgnoreCase("0")) {
                                // The picker's value at index 2 is put into the field as is, and
                                // the save step stores that text unchanged.
                                txtDateTo.setText(Value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtDateFrom.setOnClickListener(v -> {
                try {
                    // The same picker flow as the end date, for the start date.
                    Date sDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtDateFrom.getText()).toString());
                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(txtDateFrom.getHint()).toString(), "", sDate, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> actionObjects) {
                            String Status = Utils.Number_Map_String(actionObjects, 0);
                            String Message = Utils.Number_Map_String(actionObjects, 1);
                            String Value = Utils.Number_Map_String(actionObjects, 2);

                            if (Status.equalsIgnoreCase("0")) {
                                txtDateFrom.setText(Value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // The title shows the promotion number when editing and "New Promotion" otherwise.
            if(__obj!=null) {
                title.setText(Utils.fromHtml("Edit Promotion: #" + __obj.VARIANTPROMO));
            } else
                title.setText(Utils.fromHtml("New Promotion"));

            dlg.show();

        } catch (Exception ex) {
            // The status view is hidden on failure in case it is still showing.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Asks for confirmation, then deletes the header and its price rows and records an app
     * trigger. It needs the same access right 61 as editing, and does nothing for a null header.
     */
    void DeleteHDR(final PROMO_VARIANT_HDR __obj) {
        try {
            //Check access rights
            String License = "Variant Promotions - Add/Update/Delete";
            boolean blnLic = Utils.Number_Map_String(GENESIS.USER_STK_Access, 61).equalsIgnoreCase("Y");
            if(!blnLic) {
                String strMessage = "You Don't Have Access Rights For <b>"+License+"</b><br/><h2>Access Error</h2>";
                strMessage += "Usergroup: <strong>"+ session.USERGROUP +"</strong><br/>" +
                        "Usercode: <strong>"+ session.USERCODE +"</strong><br/>" +
                        "Module: <strong>STK</strong><br/>" +
                        "Number: <strong>"+ 61 +"</strong><br/>";

                curActivity.dlg.ErrorDialog(strMessage);
                return;
            }

            if(__obj != null){
                GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                dlg.setContentView(R.layout.dialog_query);
                TextView title = dlg.findViewById(R.id.title);
                TextView message = dlg.findViewById(R.id.message);
                ImageButton btnClose = dlg.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dlg.dismiss());
                Button btnYes = dlg.findViewById(R.id.btnYes);
                Button btnNo = dlg.findViewById(R.id.btnNo);

                btnNo.setOnClickListener(view -> dlg.dismiss());
                btnYes.setOnClickListener(view -> {
                    dlg.dismiss();
                    // The header is deleted by its RECID. Only when that works are the price rows
                    // for the same company, branch and promotion number removed.
                    if(STKDB.deletePROMO_VARIANT_HDR(__obj.RECID)) {

                        STKDB.deletePROMO_VARIANT_PRICE(__obj.CO, __obj.BRANCH, __obj.VARIANTPROMO);
                        // A "VARHDR"/"DELETE" trigger carrying the promotion number is recorded
                        // after the local delete.
                        myDB.createAppTrigger(__obj.CO, __obj.BRANCH, "VARHDR", "DELETE", "", String.valueOf(__obj.VARIANTPROMO), "", "", "","", "");

                        // If the deleted row was the only one on its page and that page is not the
                        // first, the previous page is loaded. Example: deleting the sole row on
                        // page 3 reloads page 2, while deleting one of four rows reloads page 3.
                        RefreshMethod(objAdapter != null && objAdapter.getItemCount() == 1 && last_page > 1 ? last_page - 1 : last_page);
                    } else {
                        curActivity.dlg.ErrorDialog("Whoops, the promotion could not be deleted. Please try again.");
                    }
                });

                btnNo.setText("[No]");
                btnYes.setText("[Yes]");
                title.setText(Utils.fromHtml("Remove Promotion"));
                message.setText(Utils.fromHtml("Are you sure you want to delete promotion <strong>" + __obj.DESCRIPTION+"</strong>?"));


                dlg.show();
            }
        } catch (Exception ex) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }


    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the fragment is created. It handles the result of the lines screen opened from a list row.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                    // Only RESULT_OK is handled. The session is rebuilt because the child screen
                    // may have changed it.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                    session = new LOCAL_SESSION(curActivity);

                    String Status = "", Message = "";

                    // There are no request codes
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle mBundle = data.getExtras();
                        if (mBundle != null) {
                            // Status and Message default to empty strings, and a "MSG" extra takes
                            // the place of "Message" when both are present.
                            Status = (mBundle.containsKey("Status")) ? mBundle.getString("Status") : "";
                            Message = mBundle.containsKey("Message") ? mBundle.getString("Message") : "";
                            //Check for Message
                            Message = mBundle.containsKey("MSG") ? mBundle.getString("MSG") : Message;
                        }

                        // "XX" passes itself on to the host activity with an empty message and
                        // closes it. "0" shows a success message and "1" an error message, each
                        // only when the message is not empty. Any other status does nothing.
                        switch(Objects.requireNonNull(Status).trim()){
                            case "XX":{
                                Intent intent = new Intent();
                                intent.putExtra("Status", "XX");
                                intent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, intent);
                                curActivity.finish();
                                break;
                            }
                            case "0":
                                if (!Objects.requireNonNull(Message).isEmpty())
                                    curActivity.dlg.SuccessDialog(Message);
                                break;
                            case "1":
                                if (!Objects.requireNonNull(Message).isEmpty())
                                    curActivity.dlg.ErrorDialog(Message);
                                break;
                        }
                    }
                }
            });
    //------------------------------------------------------------------------------------------------------------------------------------------------


    @Override
    public void onDestroy() {
        // dispose of RxJava objects
        disposables.dispose();
        // The subscriptions are disposed first, so a browse or import that finishes later cannot
        // touch the views or dialogs of a destroyed fragment.
        super.onDestroy();
        try {
            // Closing the stock database is attempted in its own try block, so a failure there is
            // ignored and does not break the rest of the teardown.
            STKDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            STKDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }
}
