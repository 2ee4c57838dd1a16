/*
 * Shows the combo promotion headers from the local stock database as a paged, searchable list, and
 * lets the user create, edit or delete a header, open its lines screen, or import headers and
 * price lines from the server. `query`, `last_page` and the active switch are the shared state
 * that every reload reads through RefreshMethod, which browses on a background thread and then
 * rebuilds the adapter and the pager from STKDB's TOTAL_PAGES and PAGE_NUM. onCreateView must set
 * curActivity, its dialog helper and the database handles before loadMain_Controls, because that
 * method ends with the first RefreshMethod(1). Every RxJava subscription is kept in `disposables`,
 * which onDestroy disposes before it closes the databases.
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
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTenderTypeAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerPROMO_COMBO_HDRAdapter;

public class ComboPromoFragment extends CoreFragment {

    /**
     * Collects the import subscription and every list-load subscription so that onDestroy can
     * cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the most recent list-load subscription. RefreshMethod disposes it before starting a
     * new load, so an older, slower load cannot deliver its rows over a newer one.
     */
    private Disposable searchDisposable;

    //Main Variables
    int last_page = 1;
    /**
     * Rows requested per page from browserPROMO_COMBO_HDRs. With 10, page 3 asks for the 21st to
     * 30th matching headers, as counted by the database helper.
     */
    final int page_max = 10;
    /**
     * Search text used by every reload. It is updated from edtWords on Enter or Search, when the
     * active switch changes, and when the on-screen keyboard returns a value.
     */
    String query = "";

    //Empty Controls
    private View EmptyView;
    /**
     * Text inside the empty view. ShowRecords rewrites it on every load.
     */
    private TextView MessageEmpty;

    //Header Controls
    private TextInputEditText edtWords;

    /**
     * Its checked state is read on the main thread at the start of each RefreshMethod and passed
     * as the active filter. Toggling it reloads from page 1.
     */
    private Switch swtActivePromotions;
    /**
     * Rows of headers. The adapter is replaced on every load rather than updated in place.
     */
    private RecyclerView listDoc;
    /**
     * Adapter from the latest load. DeleteHDR reads its item count to decide whether to step back
     * one page after a delete.
     */
    RecyclerPROMO_COMBO_HDRAdapter objAdapter;

    //PAGINATION
    private LinearLayout vwPager;
    /**
     * Shows "page/total" when the database reports pages, or the record count otherwise.
     */
    TextView txtFooter;

    /**
     * Pull-to-refresh reloads the page last requested, not page 1.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    //----------------------------- BEGIN START UPDATE FRAGMENT ---------------------------------//
    void loadEmpty_Controls(View rootView) {
        // Binds the view shown in place of the list when a load returns no rows.
        EmptyView = rootView.findViewById(R.id.EmptyForm);
        MessageEmpty = rootView.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the list, search, switch, pager and refresh controls and wires their listeners, then
     * triggers the first load. Any exception during setup is shown as a long toast instead of
     * crashing the screen.
     */
    void loadMain_Controls(View rootView) {
        try {
            //Button -> Menu
            ImageButton btnMenu = rootView.findViewById(za.co.melsania.genesissystems.R.id.btnMenu);
            // The menu button opens the New / Import options dialog.
            btnMenu.setOnClickListener(view -> PageOptions());

            edtWords = rootView.findViewById(R.id.edtWords);

            swtActivePromotions = rootView.findViewById(R.id.swtActivePromotions);

            listDoc = rootView.findViewById(R.id.lstEvents);

            swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);

            vwPager = rootView.findViewById(R.id.pagePager);
            txtFooter = rootView.findViewById(R.id.txtFooter);

            // use a linear layout manager
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            // The default animator animates row changes. Each load still swaps in a new adapter.
            listDoc.setItemAnimator(new DefaultItemAnimator());

            //Drag to reorder
            new ItemTouchHelper(new ItemTouchHelper.Callback() {
                // Only vertical drags are allowed. The swipe flags are zero, so rows cannot be
                // swiped away.
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    // Adapter positions of the dragged row and of the row it is over.
                    final int fromPos = viewHolder.getAdapterPosition();
                    final int toPos = target.getAdapterPosition();

                    // A move is accepted only for neighbouring positions, such as 3 to 4, and only
                    // when the attached adapter is a RecyclerTenderTypeAdapter. A jump such as 3
                    // to 5, or any other adapter type, returns false and nothing moves.
                    if (Math.abs(fromPos - toPos) == 1 && recyclerView.getAdapter() instanceof RecyclerTenderTypeAdapter adapter) {
                        adapter.swapItems(fromPos, toPos);
                        return true;
                    }

                    return false;
                }

                @Override
                public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // Resets the row to full opacity once the drag interaction ends.
                    viewHolder.itemView.setAlpha(1.0f);
                }

                // Left empty; with swipe flags of zero no swipe is ever started.
                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                }
            }).attachToRecyclerView(listDoc);

            // The pull spinner is hidden straight away. RefreshMethod shows its own status view
            // while loading, and it reloads last_page so the user stays on the same page.
            swipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        swipeRefreshLayout.setRefreshing(false);
                        RefreshMethod(last_page);
                    }
            );

            // Only the key-down event of Enter, numpad Enter or Search runs a search. Other keys,
            // and all key-up events, return false so the text field still handles them normally.
            edtWords.setOnKeyListener((view, keyCode, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            // The trimmed text becomes the new query, and the search restarts at
                            // page 1 because the old page number may not exist in the new result.
                            query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                            RefreshMethod(1);
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            });

            // A filter change alters the page count, so the list goes back to page 1. The query is
            // re-read from the field in case it was typed but not submitted.
            swtActivePromotions.setOnCheckedChangeListener((compoundButton, b) -> {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            });

            // Puts the retained query back in the field, then loads page 1 with it.
            edtWords.setText(query);
            RefreshMethod(1);

            // Tapping the field opens the app's full keyboard. Its result array carries a code at
            // key 0, a message at key 1 and the typed value at key 2.
            edtWords.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionResult) {
                            String strCode = Utils.Number_Map_String(actionResult, 0);
                            String strMSG = Utils.Number_Map_String(actionResult, 1);
                            String strValue = Utils.Number_Map_String(actionResult, 2);

                            // Code "0" means the value was accepted. It becomes the query and page
                            // 1 is reloaded; any other code shows the returned message as an
                            // error.
                            if (strCode.equalsIgnoreCase("0")) {
                                edtWords.setText(strValue);
                                query = strValue;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMSG);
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

            // Focuses the search field so a hardware keyboard can type into it directly.
            edtWords.requestFocus();

        } catch (Exception ex) {
            // Only refreshes the stack trace; the user sees a friendly toast naming the failed
            // action.
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the screen menu from a shared four-button dialog layout. Only the first two buttons
     * are shown: New opens an empty edit dialog, and Import downloads promotions.
     */
    protected void PageOptions() {
        //-----------------------------------------------------COMMON PAGE OBJECTS
        try {

            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);

            // Set dialog title
            TextView title = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);

            ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog.dismiss());

            Button btnNew = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btnImport = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn4);

            btnNew.setVisibility(View.VISIBLE);
            btnImport.setVisibility(View.VISIBLE);
            // The third and fourth buttons of the shared layout are hidden.
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btnNew.setText(Utils.fromHtml("New " + getString(R.string.combo_promotion)));
            btnImport.setText(Utils.fromHtml("Import Promotions"));

            btnNew.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
            btnImport.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);

            // The menu is closed before the edit dialog opens. EditHDR(null) means a new header.
            btnNew.setOnClickListener(view -> {
                dialog.dismiss();
                EditHDR(null);
            });

            // A normal tap imports without the mem-reset parameter.
            btnImport.setOnClickListener(view -> {
                dialog.dismiss();
                actImportRecord(false);
            });

            // A long press runs the same import but adds mem-reset=Y to every request. Returning
            // true stops the tap from firing as well.
            btnImport.setOnLongClickListener(view -> {
                dialog.dismiss();
                actImportRecord(true);
                return true;
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();

        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }
    //----------------------------- END START UPDATE FRAGMENT -----------------------------------//

    //----------------------------- BEGIN DATA ACTIONS ------------------------------------------//
    void actImportRecord(boolean memreset) {

        try {
            // Shows the busy overlay before any background work starts. onNext hides it once the
            // import result arrives.
            curActivity.dlg.StatusView(true, "Please wait...");

            // Runs on an io thread and returns a SparseArray. Key 0 holds "0" for success, "X" for
            // server-reported errors, or "E-0006" for a missing profile, no network or an
            // exception; key 1 holds the message.
            Observable.fromCallable(() -> {
                SparseArray<String> actionResult = new SparseArray<>();
                StringBuilder errMsg = new StringBuilder();
                StringBuilder result_msg = new StringBuilder();

                // Paging counters shared by the header loop and the detail loop. They are reset
                // between the two loops.
                int page = 1;
                int pagemax = 1000;

                int total_pages = 1;
                int total_rec = 0;
                int status = 0;

                try {

                    // Without a registered profile there is no company or branch to import for, so
                    // the import stops before any request.
                    if (GENESIS.CurrentProfile == null) {
                        actionResult.put(0, "E-0006");
                        actionResult.put(1, "Sorry, App is Not Registered!");
                        return actionResult;
                    }

                    // The current API_LICENSE_SKIP value is saved and set to "Y" during the
                    // requests. It is restored after both loops finish.
                    String api_skip = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";

                    // Upper-cased company and branch are sent as stkco and stkbranch, and are
                    // filled into any imported record whose CO is blank.
                    String fCO = GENESIS.CurrentProfile.CO.toUpperCase();
                    String fBRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                    // Checked on the worker thread before any request; without a connection the
                    // import returns E-0006.
                    if (!Utils.isNetworkConnected(curActivity)) {
                        actionResult.put(0, "E-0006");
                        actionResult.put(1, "Sorry, No Network Connection Found!");
                        return actionResult;
                    }

                    // Both endpoints below are combined onto this base URL.
                    String Url = GENESIS.connection.ServerURL + "V2";

                    //-------------------------------- PROMO_COMBO_HDR
                    GENESIS.connection.getMainPostObject();
                    // Every request is sent with an empty body; the parameters travel in
                    // queryParams.
                    String str_post = "";
                    page = 1;
                    pagemax = 1000;
                    // The labelled loop fetches one page of headers per pass. It stops after the
                    // last page, on a RESULT that is not an array, or on any failure.
                    check:
                    while (true) {
                        // Progress text. The first request shows "[1]*1000" because total_pages
                        // starts at 1; later pages show values such as "[2/5]*1000" once the
                        // server has reported the total.
                        curActivity.dlg.publishStatus("Importing <strong>Combo Promotion Headers [" + page + (total_pages > 1 ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");

                        String local_url = Utils.CombineURL(Url, "LOCAL-STOCK/STKCOMBOHDR");

                        // The parameter map is built anew for each page so that the page value is
                        // never duplicated across passes.
                        ListMultimap<String, String> queryParams = ArrayListMultimap.create();
                        queryParams.put("stkco", fCO);
                        queryParams.put("stkbranch", fBRANCH);
                        queryParams.put("page", String.valueOf(page));
                        queryParams.put("pagemax", String.valueOf(pagemax));
                        queryParams.put("pagination", "Y");
                        if (memreset) {
                            queryParams.put("mem-reset", "Y");
                        }
                        // AddGlobalParams returns the map that is sent, so its result replaces the
                        // local one.
                        queryParams = GENESIS.connection.AddGlobalParams(queryParams, false);

                        // A null response is treated as a failure in the branch below.
                        JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(local_url, queryParams, str_post);
                        if (response != null) {

                            String codeRes = ObjectJsonUtils.JSON_String(response, "CODE");
                            // CODE "0" means the page was served. Any other code is recorded as an
                            // error and ends the loop.
                            if (codeRes.equalsIgnoreCase("0")) {
                                // A successful response without a RESULT array ends the header
                                // loop quietly, without adding an error.
                                if (response.get("RESULT") instanceof JsonArray) {

                                    JsonArray list = response.getAsJsonArray("RESULT");

                                    // The page counters follow the server's reply. If the reply
                                    // says PAGE 3 of TOTAL_PAGES 3, page becomes 4 after the
                                    // increment below, and the check at the end of the pass stops
                                    // the loop.
                                    total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                    total_rec = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                    page = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                    // Rows with an empty COMBONO are skipped. BRANCH is filled
                                    // from the profile only when CO is blank, so a row with its
                                    // own CO keeps its own BRANCH.
                                    for (int x = 0; x < list.size(); x++) {
                                        JsonObject item = list.get(x).getAsJsonObject();
                                        if (item != null) {
                                            PROMO_COMBO_HDR Model = JSONObjectConvert.JSON2PROMO_COMBO_HDR(item);
                                            if (!Model.COMBONO.isEmpty()) {
                                                if (Model.CO.isEmpty()) {
                                                    Model.CO = fCO;
                                                    Model.BRANCH = fBRANCH;
                                                }
                                                // Each row is written through updatePROMO_COMBO_HDR,
                                                // and its return value is not checked here.
                                                STKDB.updatePROMO_COMBO_HDR(Model);
                                            }
                                        }
                                    }

                                    page++;
                                } else {
                                    break check;
                                }

                            } else {
                                // Server errors are collected with an endpoint tag, so both loops
                                // can report into one message, and status 1 ends this loop.
                                status = 1;
                                errMsg.append("[STKCOMBOHDR]").append(ObjectJsonUtils.JSON_String(response, "MESSAGE")).append("<br/>");
                            }

                        } else {
                            // No response at all sets the failure flag without adding any message
                            // text.
                            status = 1;
                        }

                        // Ends the loop after the last page or on failure. Page is one past the
                        // page just read, so with 2 pages it stops when page reaches 3.
                        if (page > total_pages || status == 1) {
                            break check;
                        }
                    }

                    // RESULT_TOTAL from the last successful page is the reported count; rows are
                    // not counted locally.
                    if (total_rec > 0) {
                        result_msg.append("Combo Promotion Headers <strong>").append(total_rec).append("</strong> Imported!<br/>");
                    }

                    //-------------------------------- PROMO_COMBO_PRICE
                    page = 1;
                    // The detail loop starts clean. Otherwise the header loop's leftovers, such as
                    // status 1 or page 6 of 5, would stop it at once.
                    pagemax = 1000;
                    status = 0;
                    total_pages = 1;
                    total_rec = 0;
                    check:
                    while (true) {
                        // Progress text for the price-line pages, in the same format as the header
                        // loop.
                        curActivity.dlg.publishStatus("Importing <strong>Combo Promotion Details [" + page + (total_pages > 1 ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");

                        // Same paging protocol as the header loop, but against the detail
                        // endpoint.
                        String local_url = Utils.CombineURL(Url, "LOCAL-STOCK/STKCOMBODET");

                        ListMultimap<String, String> queryParams = ArrayListMultimap.create();
                        queryParams.put("stkco", fCO);
                        queryParams.put("stkbranch", fBRANCH);
                        queryParams.put("page", String.valueOf(page));
                        queryParams.put("pagemax", String.valueOf(pagemax));
                        queryParams.put("pagination", "Y");
                        if (memreset) {
                            queryParams.put("mem-reset", "Y");
                        }
                        queryParams = GENESIS.connection.AddGlobalParams(queryParams, false);

                        JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(local_url, queryParams, str_post);
                        if (response != null) {

                            String codeRes = ObjectJsonUtils.JSON_String(response, "CODE");
                            if (codeRes.equalsIgnoreCase("0")) {
                                if (response.get("RESULT") instanceof JsonArray) {

                                    JsonArray list = response.getAsJsonArray("RESULT");

                                    total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                    total_rec = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                    page = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                    // Each price line needs a COMBONO; the company fallback works
                                    // the same way as for headers.
                                    for (int x = 0; x < list.size(); x++) {
                                        JsonObject item = list.get(x).getAsJsonObject();
                                        if (item != null) {
                                            PROMO_COMBO_PRICE Model = JSONObjectConvert.JSON2PROMO_COMBO_PRICE(item);
                                            if (!Model.COMBONO.isEmpty()) {
                                                if (Model.CO.isEmpty()) {
                                                    Model.CO = fCO;
                                                    Model.BRANCH = fBRANCH;
                                                }
                                                STKDB.updatePROMO_COMBO_PRICE(Model);
                                            }
                                        }
                                    }

                                    // Asks for the page after the one the server just reported.
                                    page++;
                                } else {
                                    break check;
                                }
                            } else {
                                status = 1;
                                // Detail errors are tagged separately so the user can tell which
                                // endpoint failed.
                                errMsg.append("[STKCOMBODET]").append(ObjectJsonUtils.JSON_String(response, "MESSAGE")).append("<br/>");
                            }

                        } else {
                            status = 1;
                        }

                        if (page > total_pages || status == 1) {
                            break check;
                        }
                    }

                    // Adds the detail count only when the server reported rows.
                    if (total_rec > 0) {
                        result_msg.append("Combo Promotion Details <strong>").append(total_rec).append("</strong> Imported!<br/>");
                    }

                    // Restores the license-skip value saved before the loops.
                    GENESIS.API_LICENSE_SKIP = api_skip;


                    // Any collected error text makes the result "X" with that text. Otherwise the
                    // result is "0" with the counts, or a "nothing found" note when neither loop
                    // reported rows.
                    if (!errMsg.toString().isEmpty()) {
                        actionResult.put(0, "X");
                        actionResult.put(1, errMsg.toString());
                    } else {
                        actionResult.put(0, "0");
                        if (result_msg.toString().isEmpty()) {
                            actionResult.put(1, "Done, nothing Found To Imported");
                        } else {
                            actionResult.put(1, result_msg.toString());
                        }
                    }

                } catch (Exception ex) {
                    // Any exception becomes E-0006 with a friendly message, and key 2 is cleared.
                    ex.fillInStackTrace();
                    actionResult.put(0, "E-0006");
                    actionResult.put(1, UserMessage.friendly(ex));
                    actionResult.put(2, "");
                }

                // Always returns the array; errors are reported in it rather than thrown to
                // onError.
                return actionResult;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Tracked so that onDestroy can stop delivery to a destroyed screen.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> actionResult) {
                            try {
                                // Clears the busy overlay before showing any result dialog.
                                curActivity.dlg.StatusView(false, "");

                                String strCode = Utils.Number_Map_String(actionResult, 0);
                                String strMSG = Utils.Number_Map_String(actionResult, 1);

                                // A result without a code is shown as an error with whatever
                                // message it carries.
                                if (strCode.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(strMSG);
                                    return;
                                }

                                if (strCode.equalsIgnoreCase("0")) {
                                    // On success, page 1 is reloaded when the success dialog
                                    // closes, even if closing it fails, so newly imported headers
                                    // appear.
                                    curActivity.dlg.SuccessDialog(strMSG, new DialogUtils.DialogListenerCallback() {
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
                                    curActivity.dlg.ErrorDialog(strMSG);
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached only for errors outside the callable's own catch, such as
                            // failures in delivery.
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            // Covers failures while setting up the subscription itself.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Switches between the list and the empty view. The empty text is set either way so it is
     * ready when needed.
     */
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No <b>" + getString(R.string.combo_promotion) + "</b> found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the footer and the pager from STKDB's paging fields set by the last browse. Page 3
     * of 7 gives "<< 2 [3] 4 >>", page 1 of 7 gives "[1] 2 >>", and page 7 of 7 gives "<< 6 [7]".
     * When TOTAL_PAGES is 0 or less, the footer shows the row count instead.
     */
    private void ShowPagination(int page, List<PROMO_COMBO_HDR> dataList) {
        if (STKDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));

            // Old buttons are removed first; otherwise buttons from earlier loads would pile up.
            vwPager.removeAllViews();

            LinearLayout.LayoutParams lLayout;
            lLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same layout params, with 5-pixel margins, are shared by every pager button.
            lLayout.setMargins(5, 5, 5, 5);

            if (STKDB.TOTAL_PAGES > 0) {
                // A single page gets the "1/1" footer but no buttons.
                if (STKDB.TOTAL_PAGES != 1) {
                    // If the requested page is past the total, for example after rows were
                    // removed, only the footer is updated.
                    if (page <= STKDB.TOTAL_PAGES) {
                        // The upper bound is exclusive, so the loop after the current button adds
                        // just page + 1.
                        int last = page + 2;
                        // Stays true only on page 1, where no back buttons are added.
                        boolean pRight = true;

                        if (page > 1) {
                            pRight = false;
                            Button btnPage = new Button(curActivity);
                            btnPage.setLayoutParams(lLayout);
                            // Each button's tag holds its target page, which the shared click
                            // lambda reads back.
                            btnPage.setTag(1);
                            btnPage.setText("<<");
                            btnPage.setHint("First Page");

                            btnPage.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                            vwPager.addView(btnPage);

                            // Runs once, for x = page - 1, which is at least 1 here because page >
                            // 1.
                            for (int x = page - 1; x < page; x++) {
                                if (x > 0) {
                                    btnPage = new Button(curActivity);
                                    btnPage.setLayoutParams(lLayout);
                                    btnPage.setTag(x);
                                    btnPage.setText(String.valueOf(x));
                                    btnPage.setHint("Page " + x);
                                    btnPage.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                                    vwPager.addView(btnPage);
                                }
                            }
                        }


                        // Receives the accent style id inline so the same id styles both the
                        // wrapper theme and the button.
                        int resID;

                        // In every branch the current page gets an accent-styled button with no
                        // click listener, so it marks the position and cannot be tapped.
                        if (!pRight) {
                            Button btnPage = new Button(new ContextThemeWrapper(curActivity, resID = R.style.buttonAccent), null, resID);
                            btnPage.setLayoutParams(lLayout);
                            btnPage.setTag(page);
                            btnPage.setText(String.valueOf(page));
                            btnPage.setHint("Page " + page);
                            vwPager.addView(btnPage);
                        } else {
                            if (page == STKDB.TOTAL_PAGES) {
                                Button btnPage = new Button(new ContextThemeWrapper(curActivity, resID = R.style.buttonAccent), null, resID);
                                btnPage.setLayoutParams(lLayout);
                                btnPage.setTag(page);
                                btnPage.setText(String.valueOf(page));
                                btnPage.setHint("Page " + page);
                                vwPager.addView(btnPage);
                            } else {
                                Button btnPage = new Button(new ContextThemeWrapper(curActivity, resID = R.style.buttonAccent), null, resID);
                                btnPage.setLayoutParams(lLayout);
                                btnPage.setTag(page);
                                btnPage.setText(String.valueOf(page));
                                btnPage.setHint("Page " + page);
                                vwPager.addView(btnPage);
                            }
                        }


                        // Adds the next page when it exists; on the last page nothing is added.
                        for (int x = page + 1; x < last; x++) {
                            if (x <= STKDB.TOTAL_PAGES) {
                                Button btnPage = new Button(curActivity);
                                btnPage.setLayoutParams(lLayout);
                                btnPage.setTag(x);
                                btnPage.setText(String.valueOf(x));
                                btnPage.setHint("Page " + x);
                                btnPage.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                                vwPager.addView(btnPage);
                            }
                        }
                        // The ">>" button jumps to the last page and appears only when a later
                        // page exists.
                        if (page < STKDB.TOTAL_PAGES) {
                            Button btnPage = new Button(curActivity);
                            btnPage.setLayoutParams(lLayout);
                            btnPage.setTag(STKDB.TOTAL_PAGES);
                            btnPage.setText(">>");
                            btnPage.setHint("Last Page");
                            btnPage.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                            vwPager.addView(btnPage);
                        }
                    }
                }
            }
        } else {
            // With no page count, the footer shows how many rows the load returned, and stale
            // pager buttons are removed.
            txtFooter.setText(Utils.fromHtml("Records <b>" + dataList.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Loads one page of headers and rebuilds the list. The page is stored in last_page first, so
     * swipe-refresh, saves and returns from the lines screen reload the same page.
     */
    private void RefreshMethod(int page) {

        last_page = page;

        // The switch is read here on the main thread; the callable runs on another thread and only
        // captures the value.
        boolean active = swtActivePromotions.isChecked();
        // Cancels the previous load so that its rows cannot arrive after this one's.
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading Records...");

        //Load records on a background thread
        Observable.fromCallable(() -> {
            // Starts empty so that a failed browse still yields a list, which onNext shows as the
            // empty view.
            List<PROMO_COMBO_HDR> dataList = new ArrayList<>();

            try {
                HashMap<String, String> mapStrings = new HashMap<>();
                // Failures are only recorded in the stack trace here; database errors reach the
                // user through STKDB.DBERROR, which onNext checks.
                dataList = STKDB.browserPROMO_COMBO_HDRs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, mapStrings, active, query, page, page_max);
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

            // The single scheduler runs loads one at a time in order.
            return dataList;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PROMO_COMBO_HDR>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        // Kept so that the next RefreshMethod can dispose this load.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<PROMO_COMBO_HDR> dataList) {
                        // Hides the loading overlay before the views are updated.
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // The pager is rebuilt from the paging fields left by the browse that
                            // produced these rows.
                            ShowPagination(page, dataList);

                            // A new adapter is made on every load. The click callbacks capture
                            // this dataList, so a position always indexes the rows that are
                            // currently shown.
                            objAdapter = new RecyclerPROMO_COMBO_HDRAdapter(dataList);
                            listDoc.setAdapter(objAdapter);

                            objAdapter.setOnClickListner(new RecyclerPROMO_COMBO_HDRAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    PROMO_COMBO_HDR model = dataList.get(position);
                                    if (model != null) {
                                        try {
                                            Intent objForm;
                                            // Opens the lines screen for the tapped header. Its
                                            // result returns through launchActivity, which reloads
                                            // the list.
                                            objForm = new Intent(curActivity, PromotionLinesActivity.class);

                                            objForm.putExtra("PROMO_COMBO_HDR", model);
                                            launchActivity.launch(objForm);

                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                    PROMO_COMBO_HDR model = dataList.get(position);
                                    if (model != null) {
                                        try {
                                            // Deletion asks for confirmation first; nothing is
                                            // removed on this tap.
                                            DeleteHDR(model);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }

                                @Override
                                public void onEditClick(View view, int position) {
                                    PROMO_COMBO_HDR model = dataList.get(position);
                                    if (model != null) {
                                        try {
                                            // Editing passes the list's own object, so the dialog
                                            // changes it in place.
                                            EditHDR(model);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }
                            });

                            // Shows the empty view when the page has no rows.
                            ShowRecords((!dataList.isEmpty()));

                            // A non-empty DBERROR from the browse is shown even though the rows,
                            // possibly none, are already displayed.
                            if (!STKDB.DBERROR.isEmpty()) {
                                curActivity.dlg.ErrorDialog(STKDB.DBERROR);
                            }

                        } catch (Exception ex) {
                            // If building the list fails, the empty view is shown along with the
                            // error.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Reached only for errors raised outside the callable's own catch.
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Opens the header edit dialog. A null Record creates a new header; otherwise the fields are
     * filled from Record, and saving writes back into that same object. After a successful save,
     * the line prices are spread over the new combo price and the list is reloaded.
     */
    void EditHDR(PROMO_COMBO_HDR Record) {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_edit_combo_promotion_hdr);

            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);

            //Controls
            Button button = dialog.findViewById(R.id.button);

            TextInputEditText txtDesc = dialog.findViewById(R.id.txtDesc);
            TextInputEditText txtDateTo = dialog.findViewById(R.id.txtDateTo);
            TextInputEditText txtDateFrom = dialog.findViewById(R.id.txtDateFrom);
            TextInputEditText txtIncl = dialog.findViewById(R.id.txtIncl);

            Spinner cboActive = dialog.findViewById(R.id.spStatus);
            SwitchCompat swtBees = dialog.findViewById(R.id.swtBeesStatus);
            SwitchCompat swtCostOverride = dialog.findViewById(R.id.swtCostOverride);
            TextInputEditText txtPROMOCOLOUR = dialog.findViewById(R.id.txtPROMOCOLOUR);

            // The colour field takes free text from the full keyboard; code "0" accepts the value.
            txtPROMOCOLOUR.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtPROMOCOLOUR, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionResult) {
                            String strCode = Utils.Number_Map_String(actionResult, 0);
                            String strMSG = Utils.Number_Map_String(actionResult, 1);
                            String strValue = Utils.Number_Map_String(actionResult, 2);

                            if (strCode.equalsIgnoreCase("0")) {
                                txtPROMOCOLOUR.setText(strValue);
                            } else {
                                curActivity.dlg.ErrorDialog(strMSG);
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

            // Set spinners
            String[] spinAstatus = new String[]{
                    "A - Active",
                    "E - EXPIRED",
                    "D - DELETED"
            };

            // The first letter of each entry is the stored status code. The order must match the
            // indices used when loading: A is 0, E is 1, D is 2.
            ArrayAdapter<String> aStatus = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, spinAstatus);
            cboActive.setAdapter(aStatus);

            // Opens the number keyboard seeded with the field's current value parsed as a float.
            // The field's hint is passed as the keyboard's label.
            txtIncl.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtIncl.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionResult) {
                            String strCode = Utils.Number_Map_String(actionResult, 0);
                            String strMSG = Utils.Number_Map_String(actionResult, 1);
                            String strValue = Utils.Number_Map_String(actionResult, 2);

                            if (strCode.equalsIgnoreCase("0")) {
                                txtIncl.setText(strValue);
                            } else {
                                curActivity.dlg.ErrorDialog(strMSG);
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

            // The maximum-per-customer field uses the same number keyboard, seeded from its own
            // text.
            TextInputEditText txtMAXQty = dialog.findViewById(R.id.txtMAXQty);
            txtMAXQty.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtMAXQty.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtMAXQty.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionResult) {
                            String strCode = Utils.Number_Map_String(actionResult, 0);
                            String strMSG = Utils.Number_Map_String(actionResult, 1);
                            String strValue = Utils.Number_Map_String(actionResult, 2);

                            if (strCode.equalsIgnoreCase("0")) {
                                txtMAXQty.setText(strValue);
                            } else {
                                curActivity.dlg.ErrorDialog(strMSG);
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

            // Closing discards the edits; fields are copied into the record only on save.
            btnClose.setOnClickListener(view -> dialog.dismiss());

            // For an existing header, the stored dates are parsed as yyyy/MM/dd and shown in
            // GENESIS.dateFormat.
            if (Record != null) {
                //Set Initial Values
                txtDesc.setText(Record.DESCRIPTION);
                Date dateFrom = Utils.String2Date("yyyy/MM/dd", Record.FROMDATE);
                Date dateTo = Utils.String2Date("yyyy/MM/dd", Record.TODATE);
                txtDateFrom.setText(GENESIS.dateFormat.format(dateFrom));
                txtDateTo.setText(GENESIS.dateFormat.format(dateTo));
                txtIncl.setText(Utils.formatDecimal(Record.SELLINCL));
                txtMAXQty.setText(Utils.formatWeight(Record.MAXCUST));
                // Maps the stored status to a spinner index; any code other than E or D selects
                // Active.
                switch (Record.STATUS.toUpperCase()) {
                    case "E":
                        cboActive.setSelection(1);
                        break;
                    case "D":
                        cboActive.setSelection(2);
                        break;
                    default:
                        cboActive.setSelection(0);
                        break;
                }

                // "Y" in either flag turns its switch on; any other value leaves it off.
                swtBees.setChecked(Record.BEESIND.equalsIgnoreCase("Y"));
                swtCostOverride.setChecked(Record.CostOverride.equalsIgnoreCase("Y"));
                txtPROMOCOLOUR.setText(Record.PROMOCOLOUR);
            }

            //Events
            button.setOnClickListener(view -> {
                try {

                    // The VAT code at key 9 of the company parameters selects the rate used for
                    // every incl/excl conversion in this save.
                    String vCode = Utils.Number_Map_String(GENESIS.CO_Param, 9);
                    double vVatRate = Utils.sld_GetVATRate(myDB, vCode);

                    // Editing reuses the passed object, so the row in the current list changes
                    // even before the database write.
                    PROMO_COMBO_HDR hdrRecord;
                    if (Record == null) {
                        hdrRecord = new PROMO_COMBO_HDR();
                    } else {
                        hdrRecord = Record;
                    }
                    // Company and branch always come from the current profile, even for an
                    // existing record.
                    hdrRecord.CO = GENESIS.CurrentProfile.CO;
                    hdrRecord.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    hdrRecord.DESCRIPTION = Objects.requireNonNull(txtDesc.getText()).toString();
                    hdrRecord.FROMDATE = Objects.requireNonNull(txtDateFrom.getText()).toString();
                    hdrRecord.TODATE = Objects.requireNonNull(txtDateTo.getText()).toString();
                    // Only the VAT-inclusive price is entered; the exclusive price is derived from
                    // it at the current VAT rate.
                    hdrRecord.SELLINCL = Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString());
                    hdrRecord.SELLEXCL = Utils.CalculateExcl(hdrRecord.SELLINCL, vVatRate);
                    hdrRecord.MAXCUST = Utils.String2Int(Objects.requireNonNull(txtMAXQty.getText()).toString());

                    // Only a new header, whose COMBONO is still empty, gets a number; existing
                    // headers keep theirs.
                    if (hdrRecord.COMBONO.isEmpty()) {
                        boolean strDocExist = true;

                        // Keep generating until the number is not already in use
                        while (strDocExist) {
                            // Draws numbers until one is not already used for this company and
                            // branch. An empty number stops the save, leaving the dialog open with
                            // an error.
                            hdrRecord.COMBONO = myDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKCMP", "STK", 30000, "");
                            if (hdrRecord.COMBONO.isEmpty()) {
                                curActivity.dlg.ErrorDialog("Failed to generate promotion number");
                                return;
                            }

                            if (STKDB.checkPROMO_COMBO_HDR_CodeExist(hdrRecord.CO, hdrRecord.BRANCH, hdrRecord.COMBONO)) {
                                strDocExist = true;
                            } else {
                                strDocExist = false;
                            }
                        }
                    }

                    // The selected spinner text is passed through StripCode to become the status
                    // value.
                    hdrRecord.STATUS = Utils.StripCode(Objects.requireNonNull(cboActive.getSelectedItem()).toString());
                    hdrRecord.BEESIND = swtBees.isChecked() ? "Y" : "N";
                    hdrRecord.CostOverride = swtCostOverride.isChecked() ? "Y" : "N";

                    // Stamps the date, time, user and device of this change on the header.
                    hdrRecord.DTODATE = GENESIS.dateFormat.format(new Date());
                    hdrRecord.DTOTIME = GENESIS.timeFormat.format(new Date());
                    hdrRecord.DTOUSER = GENESIS.CURRENT_USERCODE;
                    hdrRecord.DTOMACID = GENESIS.DEVICE_ID;

                    // Only after the header is saved are its price lines re-priced and the totals
                    // written back.
                    if (STKDB.updatePROMO_COMBO_HDR(hdrRecord)) {

                        try {
                            HashMap<String, String> mapStrings = new HashMap<>();
                            // Loads every price line of this combo to rebuild the header totals.
                            List<PROMO_COMBO_PRICE> itemList = STKDB.browserPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, String.valueOf(hdrRecord.COMBONO), mapStrings, "", 0, 0);

                            // Totals are rebuilt from zero, not adjusted, so repeated saves never
                            // double-count.
                            hdrRecord.DEFSELLEXCL = 0;
                            hdrRecord.DEFSELLINCL = 0;
                            hdrRecord.COSTEXCL = 0;
                            hdrRecord.COSTINCL = 0;
                            // Sums the lines' default sell and cost totals into the header.
                            for (PROMO_COMBO_PRICE model : itemList) {

                                hdrRecord.DEFSELLEXCL = hdrRecord.DEFSELLEXCL + model.TOTALEXCL;
                                hdrRecord.DEFSELLINCL = hdrRecord.DEFSELLINCL + model.TOTALINCL;
                                hdrRecord.COSTEXCL = hdrRecord.COSTEXCL + model.TOTCOSTEXCL;
                                hdrRecord.COSTINCL = hdrRecord.COSTINCL + model.TOTCOSTINCL;
                            }

                            // Spread the combo price over the lines by their share of the default total
                            for (PROMO_COMBO_PRICE model : itemList) {
                                // Each line gets its share of the default total. Lines at 30 and
                                // 70 of 100 become 30% and 70%, and a combo price of 80 then gives
                                // 24.00 and 56.00. Rounding the shares to 2 places can leave a
                                // small gap: three equal lines get 33.33% each, so 100 splits into
                                // 99.99.
                                model.PERCOFTOTAL = Utils.sg_RoundTo(((model.TOTALEXCL / hdrRecord.DEFSELLEXCL) * 100), 2);
                                model.SELLEXCL = Utils.sg_RoundTo(hdrRecord.SELLEXCL * (model.PERCOFTOTAL / 100), 2);
                                // The line's inclusive price is derived from its rounded exclusive
                                // share at the same VAT rate.
                                model.SELLINCL = Utils.CalculateIncl(model.SELLEXCL, vVatRate);

                                STKDB.updatePROMO_COMBO_PRICE(model);
                            }

                            // A second header write stores the freshly summed default and cost
                            // totals.
                            STKDB.updatePROMO_COMBO_HDR(hdrRecord);

                        } catch (Exception ex) {
                            // A failure while re-pricing is swallowed; the header saved above
                            // stays saved.
                            ex.fillInStackTrace();
                        }

                        // Queues an app trigger for the updated header after the save.
                        myDB.createAppTrigger(hdrRecord.CO, hdrRecord.BRANCH, "COMBOHDR", "UPDATE", "", hdrRecord.COMBONO, "", "", "", "", "");
                        // Reloads the page the user was on, so the edited row shows its new
                        // values.
                        RefreshMethod(last_page);
                    } else {
                        curActivity.dlg.ErrorDialog("Failed to update promotion");
                    }

                    // The dialog closes after both a successful and a failed update; exceptions
                    // and a failed number draw leave it open.
                    dialog.dismiss();
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // The description is typed through the full keyboard; code "0" accepts it.
            txtDesc.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionResult) {
                            String strCode = Utils.Number_Map_String(actionResult, 0);
                            String strMSG = Utils.Number_Map_String(actionResult, 1);
                            String strValue = Utils.Number_Map_String(actionResult, 2);

                            if (strCode.equalsIgnoreCase("0")) {
                                txtDesc.setText(strValue);
                            } else {
                                curActivity.dlg.ErrorDialog(strMSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // The date picker is seeded by parsing the field as yyyy/MM/dd, and its returned text
            // replaces the field.
            txtDateTo.setOnClickListener(view -> {
                try {
                    Date date = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtDateTo.getText()).toString());

                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(txtDateTo.getHint()).toString(), "", date, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionResult) {
                            String strCode = Utils.Number_Map_String(actionResult, 0);
                            String strMSG = Utils.Number_Map_String(actionResult, 1);
                            String strValue = Utils.Number_Map_String(actionResult, 2);

                            if (strCode.equalsIgnoreCase("0")) {
                                txtDateTo.setText(strValue);
                            } else {
                                curActivity.dlg.ErrorDialog(strMSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Same picker flow for the start date.
            txtDateFrom.setOnClickListener(view -> {
                try {
                    Date date = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtDateFrom.getText()).toString());

                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(txtDateFrom.getHint()).toString(), "", date, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionResult) {
                            String strCode = Utils.Number_Map_String(actionResult, 0);
                            String strMSG = Utils.Number_Map_String(actionResult, 1);
                            String strValue = Utils.Number_Map_String(actionResult, 2);

                            if (strCode.equalsIgnoreCase("0")) {
                                txtDateFrom.setText(strValue);
                            } else {
                                curActivity.dlg.ErrorDialog(strMSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // The title shows the promotion number when editing and a plain label for a new one.
            if (Record != null) {
                title.setText(Utils.fromHtml("Edit Promotion: #" + Record.COMBONO));
            } else {
                title.setText(Utils.fromHtml("New Promotion"));
            }

            dialog.show();
        } catch (Exception e) {
            // Clears any overlay and reports setup failures of the dialog.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Asks for confirmation, then deletes the header by RECID and its price lines by company,
     * branch and combo number. A null record does nothing.
     */
    void DeleteHDR(PROMO_COMBO_HDR Record) {
        if (Record != null) {
            try {
                GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);

                // Set dialog title
                TextView title = dialog.findViewById(R.id.title);
                TextView message = dialog.findViewById(R.id.message);

                ImageButton btnClose = dialog.findViewById(R.id.btnClose);

                btnClose.setOnClickListener(view -> dialog.dismiss());

                Button btnYes = dialog.findViewById(R.id.btnYes);
                Button btnNo = dialog.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(view -> dialog.dismiss());
                btnYes.setOnClickListener(view -> {
                    // The dialog is dismissed before the delete runs, so it closes whatever the
                    // outcome.
                    dialog.dismiss();

                    // Price lines are removed only after the header delete succeeds, followed by a
                    // DELETE trigger for the combo.
                    if (STKDB.deletePROMO_COMBO_HDR(Record.RECID)) {
                        STKDB.deletePROMO_COMBO_PRICE(Record.CO, Record.BRANCH, Record.COMBONO);
                        myDB.createAppTrigger(Record.CO, Record.BRANCH, "COMBOHDR", "DELETE", "", String.valueOf(Record.COMBONO), "", "", "", "", "");
                        // If the deleted row was the only one on a page after the first, the
                        // previous page is loaded. On page 4 with one row left it loads page 3; on
                        // page 1 it stays on page 1.
                        RefreshMethod(objAdapter != null && objAdapter.getItemCount() == 1 && last_page > 1 ? last_page - 1 : last_page);
                    } else {
                        curActivity.dlg.ErrorDialog("Whoops, the promotion could not be deleted. Please try again.");
                    }
                });

                // Brackets are added around the Yes and No labels.
                btnNo.setText("[" + "No" + "]");
                btnYes.setText("[" + "Yes" + "]");
                title.setText(Utils.fromHtml("Remove Promotion"));

                // The confirmation names the promotion by its description in bold.
                message.setText(Utils.fromHtml("Are you sure you want to delete promotion <strong>" + Record.DESCRIPTION + "</strong>?"));

                dialog.show();
            } catch (Exception e) {
                curActivity.dlg.StatusView(false, "");
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        }
    }
    //----------------------------- BEGIN ACTION ACTIVITIES -------------------------------------//
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Results are read only when the launched screen returns RESULT_OK with data. "MSG" is
        // checked after "Message", so it wins when both are present.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // There are no request codes
            Intent data = result.getData();
            if (data != null) {
                // Extract name value from result extras
                String Status = "";
                String Message = "";

                //Check if any data was passed in
                Bundle extra = data.getExtras();
                if (extra != null) {
                    if (extra.containsKey("Status")) {
                        Status = extra.getString("Status");
                    }
                    if (extra.containsKey("Message")) {
                        Message = extra.getString("Message");
                    }
                    if (extra.containsKey("MSG")) {
                        Message = extra.getString("MSG");
                    }
                }
                // Status "0" shows the message as a success, "1" as an error, and both stay silent
                // when the message is empty. "XX" passes "XX" on to this screen's own caller and
                // finishes the activity; any other value does nothing.
                switch (Objects.requireNonNull(Status).trim()) {
                    case "0":
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            curActivity.dlg.SuccessDialog(Message);
                        }
                        break;
                    case "1":
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                        break;
                    case "XX":
                        Intent intent = new Intent();
                        intent.putExtra("Status", "XX");
                        intent.putExtra("Message", "");
                        curActivity.setResult(Activity.RESULT_OK, intent);
                        curActivity.finish();
                        break;
                }
            }
        }

        // The list reloads after every return, whatever the result code, so changes made on the
        // lines screen appear.
        RefreshMethod(last_page);
    });
    //----------------------------- END ACTION ACTIVITIES  -------------------------------------//

    //----------------------------- END DATA ACTIONS --------------------------------------------//

    //----------------------------- BEGIN OVERRIDES ---------------------------------------------//
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each step depends on the one before it: the activity, its dialog helper and the database
        // handles must exist before the controls are bound, because loadMain_Controls starts the
        // first load.
        View rootView = inflater.inflate(R.layout.fragment_promotions_header, container, false);
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {

            curActivity.setTitle(getString(R.string.combo_promotion));
            curActivity.dlg = new DialogUtils(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);

            // Reloads the local parameters when GENESIS reports that they need it, so that the
            // company parameters read when saving are current.
            if (GENESIS.NeedsParamRestart()) {
                GENESIS.LoadLocalParameters(curActivity);
            }

            loadHeader_Controls(rootView);

            loadEmpty_Controls(rootView);
            loadMain_Controls(rootView);

        } else {
            // Without a host activity, nothing is bound and the empty layout is returned.
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {

        // Subscriptions are disposed first, so no pending load or import delivers results to views
        // that are gone.
        disposables.dispose();

        super.onDestroy();
        try {
            // Each database is closed in its own try, so a failure closing one still lets the
            // other close.
            myDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        try {
            STKDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }
    //----------------------------- END OVERRIDES -----------------------------------------------//
}
