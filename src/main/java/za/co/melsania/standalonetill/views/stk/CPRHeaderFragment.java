/*
 * Lists promotion headers from the local stock database in pages of ten, filtered by a search box
 * and an active-only switch, and lets the user add or edit a header in a dialog, delete one after
 * confirmation, open its lines in another activity, or import headers and their detail prices from
 * the server. onCreateView sets up the dialog helper, session and database handles, then
 * loadMain_Controls wires the controls and starts the first RefreshMethod call. RefreshMethod runs
 * the query off the main thread, then rebuilds the adapter, the pager buttons and the empty panel.
 * The fields query, last_page and searchDisposable carry state between these calls, and every
 * subscription goes into one CompositeDisposable that onDestroy disposes before closing the
 * databases.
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
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSVIPProgress;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTenderTypeAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKCPRHDRAdapter;
import za.co.melsania.standalonetill.views.widgets.spPOSVIPProgressAdapter;

public class CPRHeaderFragment extends CoreFragment {
    /**
     * Holds every subscription made by RefreshMethod and actImportRecord; onDestroy disposes it so
     * results that arrive later are not delivered to a destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The latest list query; RefreshMethod disposes it before starting a new one, so a slower
     * earlier query cannot overwrite the rows of a newer request.
     */
    private Disposable searchDisposable;
    private View EmptyView;
    private TextView MessageEmpty;

    /**
     * Container for the page buttons; ShowPagination clears it and rebuilds it on every refresh.
     */
    private LinearLayout vwPager;
    /**
     * Shows "page/total" when the database reports pages, otherwise the record count of the
     * current result.
     */
    TextView txtFooter;
    private RecyclerView listDoc;
    private TextInputEditText edtWords;
    private Switch swtActivePromotions;
    /**
     * Replaced on every refresh; DeleteHDR reads its item count to decide which page to reload
     * after a delete.
     */
    RecyclerSTKCPRHDRAdapter objAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page most recently requested through RefreshMethod; swipe refresh and a saved edit reload
     * this page, and a delete can step it back by one.
     */
    int last_page = 1;

    /**
     * Rows per page passed to browserSTKCPRHDRs.
     */
    final int page_max=10;

    /**
     * Search text set only by the Enter key, the switch and the on-screen keyboard; it is read
     * inside the background callable when that runs, not copied when RefreshMethod is called.
     */
    String query ="";

    /**
     * Launches the lines activity for a tapped header and handles the status it returns.
     */
    protected final ActivityResultLauncher<Intent> launchActivity;

    public CPRHeaderFragment(){
        // Registered in the constructor because the activity result API requires registration
        // before the fragment reaches the started state; registering later throws.
        launchActivity= registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),result -> {
                    // Both default to empty, so a result with no extras matches no case below and
                    // does nothing.
                    String MSG="",STATUS="";

                    // Cancelled or failed results are ignored entirely; only RESULT_OK with a data
                    // intent is examined.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Rebuilds the session from the host activity before any dialog is shown
                        // for the returned result.
                        session =new LOCAL_SESSION(curActivity);

                        Intent data = result.getData();
                        if (data != null) {
                            Bundle extras = data.getExtras();

                            if(extras!=null){
                                if (extras.containsKey("Status") ) {
                                    STATUS = extras.getString("Status");
                                }
                                if (extras.containsKey("Message") ) {
                                    MSG = extras.getString("Message");
                                }
                                // Read after "Message", so when both keys are present the "MSG"
                                // value is the one shown.
                                if (extras.containsKey("MSG") ) {
                                    MSG = extras.getString("MSG");
                                }
                            }

                            // Only the trimmed codes "0", "1" and "XX" are acted on; any other
                            // status, including the empty default, falls through silently.
                            switch (Objects.requireNonNull(STATUS).trim()) {
                                case "0":
                                    // An empty message suppresses the dialog, so a child may
                                    // report success without interrupting the user.
                                    if(!Objects.requireNonNull(MSG).isEmpty()){
                                        curActivity.dlg.SuccessDialog(MSG);
                                    }
                                    break;
                                case "1":
                                    if(!Objects.requireNonNull(MSG).isEmpty()){
                                        curActivity.dlg.ErrorDialog(MSG);
                                    }
                                    break;
                                // Passes "XX" on to the host activity's own caller with an empty
                                // message and finishes the host, so the exit moves one level
                                // further up the activity stack.
                                case "XX":{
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
    }
    /**
     * Binds the empty-state panel and its message view, which ShowRecords toggles against the
     * list; onCreateView calls this before loadMain_Controls.
     */
    void loadEmpty_Controls(View v) {
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = (TextView) v.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the list screen, wires every listener and then issues the first load; the whole body
     * sits in one try, so a failure part-way shows a toast and leaves the remaining listeners
     * unwired.
     */
    void loadMain_Controls(View v){
        try{

            // The menu button id comes from the shared library's resources, not from this app's R.
            ImageButton btnMenu = v.findViewById(za.co.melsania.genesissystems.R.id.btnMenu);
            btnMenu.setOnClickListener( view -> PageOptions());
            edtWords = v.findViewById(R.id.edtWords);
            swtActivePromotions = v.findViewById(R.id.swtActivePromotions);
            listDoc = v.findViewById(R.id.lstEvents);
            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);

            vwPager = v.findViewById(R.id.pagePager);
            txtFooter = v.findViewById(R.id.txtFooter);
            // A vertical linear layout manager is required before the adapter set in RefreshMethod
            // can display rows.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            /// on card drag listener
            ItemTouchHelper mRearrangeTouchHelper;
            // Allows rows to be dragged up or down but not swiped; the drag result is decided in
            // onMove.
            mRearrangeTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = 0;
                    // swipeFlags of 0 disables swiping, which is why onSwiped below has nothing to
                    // do.
                    return makeMovementFlags(dragFlags, swipeFlags);
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // A swap is accepted only between neighbouring positions and only when the
                    // attached adapter is a RecyclerTenderTypeAdapter; for example moving from 3
                    // to 4 (difference -1) swaps, while 3 to 5 returns false and the row snaps
                    // back.
                    final int fromPosition = viewHolder.getAdapterPosition();
                    final int toPosition = target.getAdapterPosition();

                    if ((fromPosition - toPosition == 1 || fromPosition - toPosition == -1 )
                            && recyclerView.getAdapter() instanceof RecyclerTenderTypeAdapter adapter) {
                        // then its moving one row at a time.
                        // allow swapping

                        adapter.swapItems(fromPosition, toPosition);
                        return true;
                    } else {
                        // if moving more than one row at a time
                        // don't allow swapping
                        return false;
                    }
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // not allowing swiping
                }

                @Override
                public void clearView(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Runs when a drag ends; the alpha is set back to 1 so a row that was faded
                    // while dragged does not stay faded.
                    super.clearView(recyclerView, viewHolder);

                    // reset alpha value
                    float alpha = 1f;
                    viewHolder.itemView.setAlpha(alpha);
                }
            });

            mRearrangeTouchHelper.attachToRecyclerView(listDoc);

            // Pull-to-refresh reloads last_page so the user stays on the page they were viewing.
            swipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        // The spinner is stopped at once because RefreshMethod shows its own
                        // status view while it loads.
                        swipeRefreshLayout.setRefreshing(false);
                        // on requester listener
                        RefreshMethod(last_page);
                    }
            );

            // Only key-down events of Enter, numpad Enter or Search trigger a search; key-up
            // events and other keys return false so the text box still handles them normally.
            edtWords.setOnKeyListener((v12, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            // The trimmed text becomes the query and the search restarts at page
                            // 1, because the old page number may not exist in the filtered result.
                            this.query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                            RefreshMethod(1);
                            // Returning true consumes the key so the box does not also receive it
                            // as input.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            });

            // Toggling the switch re-reads the box too, so text typed but not yet submitted is
            // applied together with the new switch state, again from page 1.
            swtActivePromotions.setOnCheckedChangeListener((compoundButton, b) -> {
                this.query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            });
            // Puts the current query back into the box so the shown text matches the filter used
            // by the first load.
            edtWords.setText(query);
            //on REQUEST FOR MODEL ITEMS!!
            RefreshMethod(1);

            // Tapping the box opens the full on-screen keyboard; its callback returns code at
            // index 0, message at 1 and text at 2, and only code "0" applies the text as a new
            // query on page 1.
            edtWords.setOnClickListener(v1 -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback (){
                        @Override
                        public void onActionComplete(SparseArray<String> o) {
                            String code = Utils.Number_Map_String(o,0);
                            String msg = Utils.Number_Map_String(o,1);
                            String returntext = Utils.Number_Map_String(o,2);

                            if(code.equalsIgnoreCase("0")){
                                edtWords.setText(returntext);
                                query = returntext;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            }else{
                                // Any non-"0" code shows the keyboard's own message and leaves the
                                // current query unchanged.
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable o) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(o));
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            // Focus is requested so hardware key presses reach the key listener above straight
            // away.
            edtWords.requestFocus();
        }catch (Exception ex){
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a menu dialog that uses two of its four buttons: one opens EditHDR with no record to
     * create a header, the other starts an import.
     */
    protected void PageOptions(){
        try{
            GenesisDialog genesisDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            genesisDialog.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);

            TextView title = genesisDialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            ImageButton btnClose = genesisDialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);

            Button btn1 = genesisDialog.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btn2 = genesisDialog.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = genesisDialog.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = genesisDialog.findViewById(za.co.melsania.genesissystems.R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            // The third and fourth buttons of the shared layout are hidden because this screen
            // offers only two actions.
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New "+ getString(R.string.standard_promotion)));
            btn2.setText(Utils.fromHtml("Import Promotions"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null,null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null,null);
            // The dialog is dismissed before the next step so the edit dialog or import status
            // does not appear under it.
            btn1.setOnClickListener(view -> {
                genesisDialog.dismiss();
                EditHDR(null);
            });

            // A short tap imports without the reset flag.
            btn2.setOnClickListener(view -> {
                genesisDialog.dismiss();
                actImportRecord(false);
            });
            // A long press imports with reset set, which adds mem-reset=Y to both server requests;
            // returning true stops the click listener from also firing.
            btn2.setOnLongClickListener(view -> {
                genesisDialog.dismiss();
                actImportRecord(true);
                return true;
            });

            // Closing the menu takes no other action.
            btnClose.setOnClickListener(e -> genesisDialog.dismiss() );

            title.setText(Utils.fromHtml("<b>Menu</b>"));
            genesisDialog.show();
        }catch (Exception exception){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(exception));
        }
    }

    /**
     * Imports headers and then detail prices from the server on an I/O thread, writing each row to
     * the local stock database, and reports one outcome map (code at 0, message at 1) back on the
     * main thread; reset adds the mem-reset flag to every request.
     */
    void actImportRecord(boolean reset){
        try{
            // The status view stays up while the import runs and is hidden in onNext before the
            // outcome dialog is shown.
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable.fromCallable(() -> {
                SparseArray<String> m = new SparseArray<>();
                try{
                    // Without a current profile nothing is requested and the license flag is left
                    // untouched.
                    if(GENESIS.CurrentProfile==null){
                        m.put(0, "E-0006");
                        m.put(1, "Sorry, App is Not Registered!");
                        return m;
                    }

                    // The current license-skip value is saved and replaced with "Y" for the
                    // import, then put back after both loops finish.
                    String licenseSkip = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP="Y";

                    // Company and branch are upper-cased for the request parameters and for
                    // filling rows that arrive without a company.
                    String STKCO =  GENESIS.CurrentProfile.CO.toUpperCase();
                    String STKBRANCH =  GENESIS.CurrentProfile.BRANCH.toUpperCase();
                    ListMultimap<String, String> multimap;

                    StringBuilder sb = new StringBuilder();
                    StringBuilder infoSTK = new StringBuilder();

                    // With no network the outcome is "E-0006" with a message, and no request is
                    // made.
                    if(Utils.isNetworkConnected(curActivity)){
                        String url = GENESIS.connection.ServerURL+"V2";
                        String requrl;
                        GENESIS.connection.getMainPostObject();
                        // Up to 1000 rows per request, so the imports need far fewer round trips
                        // than the ten-row list pages.
                        String PageMax = String.valueOf(1000);
                        int iPage=1;

                        // Starts at 1 so the loop runs at least once; the first good response
                        // replaces it with the server's TOTAL_PAGES.
                        int totalPages = 1;
                        boolean BreakLoop=false;
                        int result_total = 0;
                        int page_number;

                        //===================================
                        //STKCPRHDR
                        //===================================
                        while (iPage <= totalPages) {

                            // Progress text such as "[2/5]*1000"; the "/total" part appears only
                            // once more than one page is known.
                            curActivity.dlg.publishStatus("Importing <strong>"+getString(R.string.standard_promotion)+" Headers ["+iPage +(totalPages>1?"/"+totalPages:"")+"]*"+PageMax+"</strong>...");

                            // The header endpoint is requested page by page with pagination
                            // switched on.
                            requrl = Utils.CombineURL(url, "LOCAL-STOCK/STKCPRHDR");
                            multimap = ArrayListMultimap.create();
                            multimap.put("stkco", STKCO);
                            multimap.put("stkbranch", STKBRANCH);
                            multimap.put("page", String.valueOf(iPage));
                            multimap.put("pagemax", PageMax);
                            multimap.put("pagination", "Y");
                            if(reset)multimap.put("mem-reset", "Y");

                            // Global request parameters are merged in after the local ones, so
                            // every request carries them.
                            multimap = GENESIS.connection.AddGlobalParams(multimap, false);

                            JsonObject POResponse = GENESIS.connection.web.HttpRequestJsonObject(requrl, multimap, "");
                            if (POResponse!=null) {
                                // A CODE other than "0" stops this loop and adds the server
                                // MESSAGE, tagged with the table name, to sb, which later marks
                                // the whole import as failed.
                                if (ObjectJsonUtils.JSON_String(POResponse, "CODE").equalsIgnoreCase("0"))
                                {
                                    // A response whose RESULT is not a JSON array stops the loop
                                    // without adding an error, so the import can still report
                                    // success.
                                    if(POResponse.get("RESULT") instanceof JsonArray rows){
                                        // Totals and the page number are taken from each response,
                                        // and the next page follows the server's PAGE rather than
                                        // the local counter.
                                        totalPages = ObjectJsonUtils.JSON_Int(POResponse, "TOTAL_PAGES");
                                        result_total = ObjectJsonUtils.JSON_Int(POResponse, "RESULT_TOTAL");
                                        page_number = ObjectJsonUtils.JSON_Int(POResponse, "PAGE");

                                        for (int i_row=0; i_row<rows.size(); i_row++) {
                                            JsonObject p = rows.get(i_row).getAsJsonObject();
                                            if(p!=null){
                                                STKCPRHDR record =JSONObjectConvert.JSON2STKCPRHDR(p);
                                                // Rows without a CPRNO are skipped; a row with an
                                                // empty company gets the profile's company and
                                                // branch, while a row that has a company keeps its
                                                // own branch.
                                                if(!record.CPRNO.isEmpty()){
                                                    if(record.CO.isEmpty()){
                                                        record.CO = STKCO;
                                                        record.Branch = STKBRANCH;
                                                    }
                                                    // Each row is written as it is read; a failed write
                                                    // is not counted and does not stop the import.
                                                    STKDB.updateSTKCPRHDR(record);
                                                }
                                            }
                                        }
                                        // Example: with TOTAL_PAGES 3, server PAGE 2 sets iPage to
                                        // 3 and the loop continues; after page 3 iPage is 4, which
                                        // is greater than 3, so the loop ends.
                                        iPage =  (page_number+1);
                                    }else{
                                        BreakLoop =true;
                                    }
                                }else{
                                    BreakLoop =true;
                                    sb.append("[STKCPRHDR]");
                                    sb.append(ObjectJsonUtils.JSON_String(POResponse, "MESSAGE"));
                                    sb.append("<br/>");
                                }
                            }else{
                                // A null response ends the loop without an error message.
                                BreakLoop =true;
                            }
                            // Checked inside the loop as well so the loop ends right after the
                            // last page, before the next progress message would be published.
                            if (iPage > totalPages) {
                                break;
                            }
                            if(BreakLoop)break;
                        }
                        // result_total is the server's RESULT_TOTAL from the last good page, not a
                        // count of rows actually written locally.
                        if(result_total > 0){
                            infoSTK.append(getString(R.string.standard_promotion)).append(" Headers <strong>").append(result_total).append("</strong> Imported!<br/>");
                        }

                        //===================================
                        //STKCPRDET
                        //===================================
                        int iPage2 =1;
                        // The detail loop reuses the same stop flag, so it is cleared first;
                        // otherwise a header failure would end the detail loop after its first
                        // request.
                        BreakLoop=false;
                        int result_total2 = 0;
                        int page_number2;
                        int totalPages2 = 1;
                        // Same paging rules as the header loop, written as a do-while that leaves
                        // only through the two breaks at its end.
                        do{
                            curActivity.dlg.publishStatus("Importing <strong>"+getString(R.string.standard_promotion)+" Details ["+iPage2 +(totalPages2>1?"/"+totalPages2:"")+"]*"+PageMax+"</strong>...");

                            // Detail rows come from a separate endpoint with the same company,
                            // branch and paging parameters.
                            requrl = Utils.CombineURL(url, "LOCAL-STOCK/STKCPRDET");
                            multimap = ArrayListMultimap.create();
                            multimap.put("stkco", STKCO);
                            multimap.put("stkbranch", STKBRANCH);

                            multimap.put("page", String.valueOf(iPage2));
                            multimap.put("pagemax", PageMax);
                            multimap.put("pagination", "Y");
                            if(reset)multimap.put("mem-reset", "Y");

                            multimap = GENESIS.connection.AddGlobalParams(multimap, false);
                            JsonObject POResponse = GENESIS.connection.web.HttpRequestJsonObject(requrl, multimap, "");
                            if (POResponse!=null) {
                                if (ObjectJsonUtils.JSON_String(POResponse, "CODE").equalsIgnoreCase("0"))
                                {
                                    if(POResponse.get("RESULT") instanceof JsonArray rows){
                                        totalPages2 = ObjectJsonUtils.JSON_Int(POResponse, "TOTAL_PAGES");
                                        result_total2 = ObjectJsonUtils.JSON_Int(POResponse, "RESULT_TOTAL");
                                        page_number2 = ObjectJsonUtils.JSON_Int(POResponse, "PAGE");
                                        for (int i_row=0; i_row<rows.size(); i_row++) {
                                            JsonObject p = rows.get(i_row).getAsJsonObject();
                                            if(p!=null){
                                                STKCprDet record =JSONObjectConvert.JSON2STKCPRDET(p);
                                                if(!record.CPRNO.isEmpty()) {
                                                    if(record.CO.isEmpty()){
                                                        record.CO = STKCO;
                                                        record.Branch = STKBRANCH;
                                                    }
                                                    // Detail rows are stored through
                                                    // updatePROMO_CONTRACT_PRICE after the same CPRNO
                                                    // and company checks as headers.
                                                    STKDB.updatePROMO_CONTRACT_PRICE(record);
                                                }
                                            }
                                        }
                                        iPage2 =  (page_number2+1);
                                    }else{
                                        BreakLoop =true;
                                    }
                                }else{
                                    BreakLoop =true;
                                    sb.append("[STKCPRDET]");
                                    sb.append(ObjectJsonUtils.JSON_String(POResponse, "MESSAGE"));
                                    sb.append("<br/>");
                                }
                            }else{
                                BreakLoop =true;
                            }
                            // Example: TOTAL_PAGES2 of 1 with server PAGE 1 gives iPage2 2, so the
                            // loop ends after a single request.
                            if (iPage2 > totalPages2) {
                                break;
                            }
                            if(BreakLoop)break;
                        }while (true);
                        // Like the header total, this is the server's reported count from the last
                        // good page.
                        if(result_total2 > 0){
                            infoSTK.append(getString(R.string.standard_promotion)).append(" Details <strong>").append(result_total2).append("</strong> Imported!<br/>");
                        }
                        GENESIS.API_LICENSE_SKIP=licenseSkip;

                        // Any collected error text makes the outcome "X" with all messages;
                        // otherwise "0" with the per-table counts, or a nothing-found note when
                        // both totals were zero.
                        boolean isOK = sb.toString().isEmpty();
                        if(!isOK){
                            m.put(0, "X");
                            m.put(1, sb.toString());
                        }else {
                            m.put(0, "0");
                            if(infoSTK.toString().isEmpty()){
                                m.put(1, "Done, nothing Found To Imported");
                            }else{
                                m.put(1, infoSTK.toString());
                            }
                        }
                    }else{
                        m.put(0, "E-0006");
                        m.put(1, "Sorry, No Network Connection Found!");
                    }
                }catch (Exception ex){
                    // Any exception becomes an "E-0006" outcome with a readable message, so onNext
                    // still runs and hides the status view.
                    ex.fillInStackTrace();

                    m.put(0, "E-0006");
                    m.put(1, UserMessage.friendly(ex));
                    m.put(2,"");
                }
                return m;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                            // Tracked in disposables so onDestroy can stop delivery of a running
                            // import's result.
                            disposables.add(d);
                        }
                        @Override
                        public void onNext(SparseArray<String> Record) {
                            try{
                                // The status view is hidden first so the outcome dialog is not
                                // covered by it.
                                curActivity.dlg.StatusView(false, "");
                                String statusCode =  Utils.Number_Map_String(Record,0);
                                String message =  Utils.Number_Map_String(Record,1);
                                // An empty code is shown as an error; "0" shows a success dialog
                                // whose close or error both reload page 1 so imported rows appear;
                                // any other code, such as "X" or "E-0006", shows an error dialog.
                                if(statusCode.isEmpty()){
                                    curActivity.dlg.ErrorDialog(message);
                                }else{
                                    switch (statusCode) {
                                        case "0" -> curActivity.dlg.SuccessDialog(message, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1);
                                            }
                                            @Override
                                            public void onError(Throwable o) {
                                                RefreshMethod(1);
                                            }
                                        });
                                        default -> curActivity.dlg.ErrorDialog(message);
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
        }catch (Exception ex){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Switches between the list and the empty panel; the empty message is set on every call so it
     * always uses the current string resource.
     */
    private void ShowRecords(boolean hasRecords){
        MessageEmpty.setText( Utils.fromHtml("No <b>"+ getString(R.string.standard_promotion)+"</b> found!!"));
        if(hasRecords){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the footer and pager from STKDB.TOTAL_PAGES and STKDB.PAGE_NUM, fields held on the
     * database object, together with the requested page number.
     */
    private void ShowPagination(int iPage, List<STKCPRHDR> result){
        // With no page total reported, the footer shows the row count of result and the pager is
        // cleared.
        if(STKDB.TOTAL_PAGES>0){
            txtFooter.setText(Utils.fromHtml("<b>"+ STKDB.PAGE_NUM +"/"+ STKDB.TOTAL_PAGES+"</b>"));
            vwPager.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);

            if(STKDB.TOTAL_PAGES >0){
                //paginator
                if (STKDB.TOTAL_PAGES != 1){
                    // A requested page beyond the total produces no buttons at all.
                    if(iPage <= STKDB.TOTAL_PAGES){
                        boolean disableCurrent =true;
                        // Example: with 5 pages and page 3 requested the row reads "<<", "2", "3"
                        // in accent style, "4", ">>"; page 1 gives "1", "2", ">>"; page 5 gives
                        // "<<", "4", "5".
                        if(iPage>1){
                            disableCurrent =false;
                            Button btn_first = new Button(curActivity);
                            btn_first.setLayoutParams(params);
                            btn_first.setTag(1);
                            btn_first.setText("<<");
                            btn_first.setHint("First Page");
                            btn_first.setOnClickListener((View v)->{
                                // The tag holds the target page as an Integer, cast back here to
                                // request that page.
                                RefreshMethod((int) v.getTag());
                            });
                            //Add button to LinearLayout
                            vwPager.addView(btn_first);
                            //--------------------------------------------------
                            for(int i_page= iPage-1; i_page < iPage; i_page++) {
                                // This loop makes exactly one pass, for page iPage-1, which is at
                                // least 1 because this branch needs iPage greater than 1.
                                if(i_page>0) {
                                    Button btn_prev = new Button(curActivity);
                                    btn_prev.setLayoutParams(params);
                                    btn_prev.setTag(i_page);
                                    btn_prev.setText(String.valueOf(i_page));
                                    btn_prev.setHint("Page " + i_page);
                                    btn_prev.setOnClickListener((View v)->{
                                        RefreshMethod((int) v.getTag());
                                    });
                                    vwPager.addView(btn_prev);
                                }
                            }
                        }
                        //===================================| INDICATES CURRENT DISABLED BUTTON
                        if (disableCurrent) {
                            // Each of the three branches builds the same accent-styled button for
                            // the current page without a click listener, so it marks the position
                            // but cannot be clicked to reload.
                            Button btn_cur = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                            btn_cur.setLayoutParams(params);
                            btn_cur.setTag(iPage);
                            btn_cur.setText(String.valueOf(iPage));
                            btn_cur.setHint("Page " + iPage);
                            vwPager.addView(btn_cur);
                        }
                        else if (iPage == STKDB.TOTAL_PAGES) {
                            Button btn_cur = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                            btn_cur.setLayoutParams(params);
                            btn_cur.setTag(iPage);
                            btn_cur.setText(String.valueOf(iPage));
                            btn_cur.setHint("Page " + iPage);
                            vwPager.addView(btn_cur);
                        }
                        else {
                            Button btn_cur = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                            btn_cur.setLayoutParams(params);
                            btn_cur.setTag(iPage);
                            btn_cur.setText(String.valueOf(iPage));
                            btn_cur.setHint("Page " + iPage);
                            vwPager.addView(btn_cur);
                        }
                        //---------------------------------------------------
                        for(int i_page=(iPage+1);i_page<(iPage+2);i_page++) {
                            // One pass for iPage+1, added only when that page exists.
                            if(i_page<=STKDB.TOTAL_PAGES) {
                                Button btn_next = new Button(curActivity);
                                btn_next.setLayoutParams(params);
                                btn_next.setTag(i_page);
                                btn_next.setText(String.valueOf(i_page));
                                btn_next.setHint("Page " + i_page);
                                btn_next.setOnClickListener((View v)->{
                                    RefreshMethod((int) v.getTag());
                                });
                                vwPager.addView(btn_next);
                            }
                        }
                        //--------------------------------------------------------------------
                        if (iPage < STKDB.TOTAL_PAGES) {
                            Button btn_last = new Button(curActivity);
                            btn_last.setLayoutParams(params);
                            btn_last.setTag(STKDB.TOTAL_PAGES);
                            btn_last.setText(">>");
                            btn_last.setHint("Last Page");
                            btn_last.setOnClickListener((View v)->{
                                RefreshMethod((int) v.getTag());
                            });
                            vwPager.addView(btn_last);
                        }
                    }
                }
            }
        }else{
            txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Loads one page of headers on the single-thread scheduler, so queries run one after another,
     * then on the main thread rebuilds the pager, adapter, click handlers and empty panel.
     */
    private void RefreshMethod(int iPage) {
        // Recorded before loading so swipe refresh, save and delete all return to this page.
        last_page =iPage;
        // The switch is read here on the main thread and copied into a final local because views
        // must not be read from the background thread.
        final boolean snActive = swtActivePromotions.isChecked();
        // Disposing the previous query stops its onNext, so only the newest request updates the
        // list.
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading Records...");

        Observable.fromCallable(() -> {
            List<STKCPRHDR> list = new ArrayList<>();
            try{
                HashMap<String, String> conditions = new HashMap<>();
                // Company and branch come from the current profile; a missing profile or any query
                // failure is caught below and yields an empty list.
                return STKDB.browserSTKCPRHDRs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, conditions, snActive, query, iPage, page_max);
            }catch (Exception ex){
                ex.fillInStackTrace();
            }
            // An exception here becomes an empty list, which the UI shows as the empty panel
            // instead of an error.
            return list;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKCPRHDR>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to disposables for onDestroy and kept in searchDisposable so the
                        // next refresh can cancel it.
                        disposables.add(d);
                        searchDisposable = d;
                    }
                    @Override
                    public void onNext( List<STKCPRHDR> result) {
                        curActivity.dlg.StatusView(false, "");
                        try{
                            // The pager is drawn first from the database's paging fields and the
                            // requested page number.
                            ShowPagination(iPage, result);
                            // A new adapter is built for every result, and the click handlers
                            // below index into this same result list.
                            objAdapter = new RecyclerSTKCPRHDRAdapter(result);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner(new RecyclerSTKCPRHDRAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    STKCPRHDR record = result.get(position);
                                    if(record !=null){
                                        try{
                                            // Tapping a row opens the lines activity with the
                                            // header as an extra; its returned status is handled
                                            // by launchActivity.
                                            Intent intent = new Intent(curActivity, PromotionLinesActivity.class);
                                            intent.putExtra("STKCPRHDR", record);
                                            launchActivity.launch(intent);
                                        }catch (Exception ex){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }
                                @Override
                                public void onDeleteClick(View v, int position) {
                                    STKCPRHDR record = result.get(position);
                                    if(record !=null){
                                        try{
                                            // Delete and edit go through DeleteHDR and EditHDR,
                                            // which each check the access right first.
                                            DeleteHDR(record);
                                        }catch (Exception ex){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }
                                @Override
                                public void onEditClick(View v, int position) {
                                    STKCPRHDR record = result.get(position);
                                    if(record !=null){
                                        try{
                                            EditHDR(record);
                                        }catch (Exception ex){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }
                            });

                            ShowRecords(!result.isEmpty());
                            // A database error text is shown on top of the rows that were loaded,
                            // even when rows are present.
                            if(!STKDB.DBERROR.isEmpty()){
                                curActivity.dlg.ErrorDialog(STKDB.DBERROR);
                            }
                        } catch (Exception ex) {
                            // If building the list fails, the empty panel is shown together with
                            // the error.
                            ShowRecords(false);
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
     * Opens the add/edit dialog for a header, or for a new one when record is null; the user needs
     * access right 57 of the stock module set to "Y", otherwise an error lists their group and
     * code and nothing opens.
     */
    void EditHDR(STKCPRHDR record) {
        try{
            String STKACC = Utils.Number_Map_String(GENESIS.USER_STK_Access,57);
            if(!STKACC.equalsIgnoreCase("Y")){ // Add/Update/Delete
                String sb = "You Don't Have Access Rights For <b>Standard Promotions  - Add/Update/Delete</b>" +
                        "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Module: <strong>STK</strong><br/>" +
                        "Number: <strong>57</strong><br/>";
                curActivity.dlg.ErrorDialog(sb);
                return;
            }
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_edit_promotion_hdr);
            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            Button btnNew = dialog.findViewById(R.id.button);

            TextInputEditText edtDesc = dialog.findViewById(R.id.txtDesc);
            TextInputEditText edtDateTo = dialog.findViewById(R.id.txtDateTo);
            TextInputEditText edtDateFrom = dialog.findViewById(R.id.txtDateFrom);

            Spinner spType = dialog.findViewById(R.id.spType);
            Spinner spVipLevel = dialog.findViewById(R.id.spVIPProgressLevel);
            Spinner spStatus = dialog.findViewById(R.id.spStatus);

            SwitchCompat swtBees = dialog.findViewById(R.id.swtBeesStatus);

            // VIP levels come from the account database with a "None" entry at position 0 whose
            // code is empty, so choosing it saves an empty level.
            final List<POSVIPProgress> list = ACCDB.searchPOSVIPProgress(GENESIS.CurrentProfile.CO,"",0,0);
            list.add(0, new POSVIPProgress(GENESIS.CurrentProfile.CO, "", "None"));
            spVipLevel.setAdapter(new spPOSVIPProgressAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, list));
            // The status choices map by position: 0 Active, 1 Expired, 2 Deleted, matching the
            // selection switch below.
            final String[] options = { "A - Active", "E - EXPIRED","D - DELETED" };
            spStatus.setAdapter(new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, options));

            btnClose.setOnClickListener(view -> dialog.dismiss());

            if(record!=null){
                edtDesc.setText(record.DESCRIPTION);
                // Stored dates are parsed with "yyyy/MM/dd" and shown in GENESIS.dateFormat;
                // FROMDATE fills the from box and TODATE fills the to box.
                Date legTo = Utils.String2Date("yyyy/MM/dd",record.FROMDATE);
                Date legFrom = Utils.String2Date("yyyy/MM/dd",record.TODATE);
                edtDateFrom.setText(GENESIS.dateFormat.format(legTo));
                edtDateTo.setText(GENESIS.dateFormat.format(legFrom));
                // spType gets no adapter here, so its entries come from the layout; D selects
                // index 1, S index 2, C index 3 and any other type index 0.
                switch (record.CPRTYPE.toUpperCase()) {
                    case "D" -> spType.setSelection(1);
                    case "S" -> spType.setSelection(2);
                    case "C" -> spType.setSelection(3);
                    default -> spType.setSelection(0);
                }
                // E selects Expired, D selects Deleted, and any other status falls back to Active.
                switch (record.Status.toUpperCase()) {
                    case "E" -> spStatus.setSelection(1);
                    case "D" -> spStatus.setSelection(2);
                    default -> spStatus.setSelection(0);
                }

                // The level is found with list.indexOf on a probe object built from the company
                // and the record's level code, so the match depends on how POSVIPProgress defines
                // equality.
                spVipLevel.setSelection(list.indexOf(new POSVIPProgress(GENESIS.CurrentProfile.CO, record.VIPProgressLevel,"")));
                swtBees.setChecked(record.BeesStatus.equalsIgnoreCase("Y"));
            }

            // Saving writes into the passed record object itself when editing, or into a new one
            // when adding, then stores it and reloads the current page.
            btnNew.setOnClickListener(view -> {
                try{
                    STKCPRHDR obj =record;
                    if(obj==null){
                        obj = new STKCPRHDR();
                    }

                    obj.CO = GENESIS.CurrentProfile.CO;
                    obj.Branch = GENESIS.CurrentProfile.BRANCH;
                    // Type and status are stored through Utils.StripCode of the selected spinner
                    // text, not the spinner position.
                    obj.CPRTYPE = Utils.StripCode(spType.getSelectedItem().toString());
                    // Appending "" turns the Editable into a String; the dates are stored as the
                    // text shown in the boxes.
                    obj.DESCRIPTION = Objects.requireNonNull(edtDesc.getText()) +"";
                    obj.FROMDATE = Objects.requireNonNull(edtDateFrom.getText()).toString();
                    obj.TODATE = Objects.requireNonNull(edtDateTo.getText()) +"";

                    // Only a record without a number gets one: numbers are generated until one is
                    // found that does not already exist for this company and branch, so duplicates
                    // are skipped.
                    if(obj.CPRNO.isEmpty()){
                        do {
                            obj.CPRNO = myDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                                    "STKCPR", "STK", 30000,"");
                            // An empty generated number aborts the save with an error and leaves
                            // the dialog open.
                            if(obj.CPRNO.isEmpty()){
                                curActivity.dlg.ErrorDialog("Failed to generate promotion number");
                                return;
                            }
                        }while (STKDB.checkSTKCPRHDR_CodeExist(obj.CO, obj.Branch, obj.CPRNO)) ;
                    }

                    // The selected level object supplies its Code; the "None" entry gives an empty
                    // code.
                    POSVIPProgress vipLevel = (POSVIPProgress) spVipLevel.getSelectedItem();
                    if(vipLevel !=null){
                        obj.VIPProgressLevel = vipLevel.Code;
                    }

                    obj.Status = Utils.StripCode(Objects.requireNonNull(spStatus.getSelectedItem()).toString());
                    obj.BeesStatus = swtBees.isChecked() ?"Y":"N";

                    // Audit fields record the save date, time, user and device on every add or
                    // edit.
                    obj.DTODate = GENESIS.dateFormat.format(new Date());
                    obj.DTOTime = GENESIS.timeFormat.format(new Date());
                    obj.DTOUser = GENESIS.CURRENT_USERCODE;
                    obj.DTOMacID = GENESIS.DEVICE_ID;

                    // A successful write also records an app trigger of "CPRHDR"/"UPDATE" keyed by
                    // the promotion number, then reloads last_page.
                    if(STKDB.updateSTKCPRHDR(obj)){
                        myDB.createAppTrigger(obj.CO, obj.Branch,
                                "CPRHDR", "UPDATE", "STKCPR", obj.CPRNO, "", "", "", "", "");
                        RefreshMethod(last_page);
                    }else{
                        curActivity.dlg.ErrorDialog("Failed to update promotion");
                    }
                    // The dialog closes after both a successful and a failed write; only an
                    // exception keeps it open.
                    dialog.dismiss();
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Tapping the description opens the full keyboard; only code "0" writes the returned
            // text into the box.
            edtDesc.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, edtDesc, true, new ActionListenerCallback (){
                        @Override
                        public void onActionComplete(SparseArray<String> o) {
                            String code = Utils.Number_Map_String(o,0);
                            String msg = Utils.Number_Map_String(o,1);
                            String returntext = Utils.Number_Map_String(o,2);

                            if(code.equalsIgnoreCase("0")){
                                edtDesc.setText(returntext);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable o) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(o));
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // The picker starts from the box text parsed as "yyyy/MM/dd" and uses the box hint as
            // its title; only code "0" writes the chosen date back into the box.
            edtDateTo.setOnClickListener(v -> {
                try{
                    Date initDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(edtDateTo.getText()).toString());
                    Utils.OpenDatePicker(curActivity,
                            Objects.requireNonNull(edtDateTo.getHint()).toString(), "", initDate, new ActionListenerCallback (){
                        @Override
                        public void onActionComplete(SparseArray<String> o)
                        {
                            String code = Utils.Number_Map_String(o,0);
                            String msg = Utils.Number_Map_String(o,1);
                            String returntext = Utils.Number_Map_String(o,2);

                            if(code.equalsIgnoreCase("0")){
                                edtDateTo.setText(returntext);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable o) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(o));
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Same picker flow for the from date, writing only into the from box.
            edtDateFrom.setOnClickListener(v -> {
                try{
                    final Date initDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(edtDateFrom.getText()).toString());
                    Utils.OpenDatePicker(curActivity,
                            Objects.requireNonNull(edtDateFrom.getHint()).toString(), "", initDate, new ActionListenerCallback (){
                        @Override
                        public void onActionComplete(SparseArray<String> o)
                        {
                            String code = Utils.Number_Map_String(o,0);
                            String msg = Utils.Number_Map_String(o,1);
                            String returntext = Utils.Number_Map_String(o,2);

                            if(code.equalsIgnoreCase("0")){
                                edtDateFrom.setText(returntext);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable o) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(o));
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // The title shows the promotion number when editing and a plain heading when adding.
            if(record != null){
                title.setText(Utils.fromHtml("Edit Promotion: #"+record.CPRNO));
            }else{
                title.setText(Utils.fromHtml("New Promotion"));
            }
            dialog.show();
        }catch (Exception exception){
            // The status view is cleared in case an earlier step left it showing before the error
            // appears.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(exception));
        }
    }

    /**
     * Asks for confirmation and then deletes a header together with its detail prices; it needs
     * the same access right 57 as EditHDR, and a null record does nothing.
     */
    void DeleteHDR(STKCPRHDR record) {
        try{
            String STKACC = Utils.Number_Map_String(GENESIS.USER_STK_Access,57);
            if(!STKACC.equalsIgnoreCase("Y")){ // Add/Update/Delete
                String sb = "You Don't Have Access Rights For <b>Standard Promotions  - Add/Update/Delete</b>" +
                        "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Module: <strong>STK</strong><br/>" +
                        "Number: <strong>57</strong><br/>";
                curActivity.dlg.ErrorDialog(sb);
                return;
            }
            if(record!=null){
                GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);

                TextView title = dialog.findViewById(R.id.title);
                TextView message = dialog.findViewById(R.id.message);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                Button btnYes = dialog.findViewById(R.id.btnYes);
                Button btnNo = dialog.findViewById(R.id.btnNo);
                btnClose.setOnClickListener(view -> dialog.dismiss());

                // Choosing No or closing the dialog deletes nothing.
                btnNo.setOnClickListener(view -> dialog.dismiss());

                btnYes.setOnClickListener(view -> {
                    dialog.dismiss();
                    // Details are removed only after the header delete by RecID succeeds; a failed
                    // header delete leaves both in place and shows an error.
                    if(STKDB.deleteSTKCPRHDR(record.RecID)){
                        STKDB.deletePROMO_CONTRACT_PRICE_BYCPRNO(record.CO , record.Branch, record.CPRNO);
                        // A "DELETE" app trigger keyed by the promotion number is recorded after
                        // both deletes.
                        myDB.createAppTrigger(record.CO , record.Branch,
                                "CPRHDR", "DELETE", "STKCPR", record.CPRNO, "", "", "", "", "");
                        // The item count is read before the reload, while the adapter still holds
                        // the old rows; example: deleting the only row on page 3 reloads page 2,
                        // while on page 1 it stays on page 1.
                        RefreshMethod(objAdapter != null && objAdapter.getItemCount() == 1 && last_page > 1 ? last_page - 1 : last_page);
                    }else{
                        curActivity.dlg.ErrorDialog("Whoops, the promotion could not be deleted. Please try again.");
                    }
                });

                btnNo.setText("[No]");
                btnYes.setText("[Yes]");
                title.setText(Utils.fromHtml("Remove Promotion"));
                // The confirmation names the promotion by its description.
                message.setText( Utils.fromHtml("Are you sure you want to delete promotion <strong>"+ record.DESCRIPTION +"</strong>?"));
                dialog.show();
            }
        }catch (Exception exception){
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(exception));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed before the databases close so no pending result touches a
        // closed database or a dead view.
        disposables.dispose();
        super.onDestroy();
        // Each close has its own try so a failure closing the hub database does not prevent the
        // stock database from closing.
        try{
            myDB.close();
        }catch (Exception e){
            e.fillInStackTrace();
        }
        try{
            STKDB.close();
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * Inflates the screen and, when the host is available, sets the title, dialog helper, session
     * and database handles before loading the controls, because loadMain_Controls starts a query
     * that uses them at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotions_header, container, false);
        // The host must be a MyAppActivity; every dialog and database call in this class goes
        // through it.
        curActivity = (MyAppActivity) getActivity();

        if(curActivity !=null){
            curActivity.setTitle(getString(R.string.standard_promotion));
            curActivity.dlg = new DialogUtils(curActivity);
            session = new LOCAL_SESSION(curActivity);
            // The database handles come from getInstance and are shared with the rest of the app;
            // onDestroy closes the stock and hub handles.
            STKDB = stockDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);

            // Local parameters are reloaded only when GENESIS reports that they need it.
            if(GENESIS.NeedsParamRestart()){
                GENESIS.LoadLocalParameters(curActivity);
            }

            // Header, empty-panel and main controls are loaded in that order; the main step
            // triggers the first page load.
            loadHeader_Controls(view);
            loadEmpty_Controls(view);
            loadMain_Controls(view);
        }else{
            // Without a host activity only a toast is shown and the view is returned with nothing
            // wired.
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return view;
    }
}
