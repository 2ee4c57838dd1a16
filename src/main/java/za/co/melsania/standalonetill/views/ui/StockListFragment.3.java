package za.co.melsania.standalonetill.views.ui;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.stk.NewStockActivity;
import za.co.melsania.standalonetill.views.widgets.GridStockAdapter;

/**
 * Grid of stock items with warehouse, department, category and brand filters, a paged search, and
 * a remote barcode lookup for items not found locally.
 */
public class StockListFragment extends CoreFragment {

    private Spinner spWH,spDEPT,spCat0,spBrand;
    private TextInputEditText edtWords;
    private GridView listDoc;

    String query;
    boolean searching;//allow only one thread to search
    private final   io.reactivex.rxjava3.disposables.CompositeDisposable disposables           = new CompositeDisposable();
    final ServerSTKConnection conSTK;
    String PRICECODE;
    String WH;
    String DEF_WH;
    String DEF_DEPT;
    String DEF_CAT0;
    String DEF_BRAND;

    GenesisDialog dialog_new;

    protected final ActivityResultLauncher<Intent> launchActivity;

    GridStockAdapter objAdapter;
    int last_page=1;

    /**
     * Loads one page of stock matching the search text and spinner filters into the grid, working
     * on a background thread. ignore_new suppresses the remote barcode lookup when nothing is
     * found.
     */
    private void RefreshMethod(final int page, final boolean ignore_new) {

        // The page is recorded even when a search is already running and this call is dropped.
        last_page=page;

        // searching is set once the background work starts and cleared in onNext or onError.
        // Overlapping refreshes are ignored, not queued.
        if (searching) {
            return;
        }

        // Spinner selections are read here on the main thread. An empty value means that filter is
        // not applied.
        DEF_WH="";
        DEF_DEPT="";
        DEF_CAT0="";
        DEF_BRAND="";

        if (spWH.getSelectedItem()!=null){
            SYSWH s=(SYSWH)spWH.getSelectedItem();
            if (s!=null && s.WH!=null){
                DEF_WH=s.WH;
            }
        }

        if (spDEPT.getSelectedItem()!=null){
            STKDEPT s=(STKDEPT) spDEPT.getSelectedItem();
            if (s!=null && s.DEPTCODE!=null){
                DEF_DEPT=s.DEPTCODE;
            }
        }

        if (spCat0.getSelectedItem()!=null){
            STKCategory0 s=(STKCategory0) spCat0.getSelectedItem();
            if (s!=null && s.Category0!=null){
                DEF_CAT0=s.Category0;
            }
        }

        if (spBrand.getSelectedItem()!=null){
            STKBrand s=(STKBrand) spBrand.getSelectedItem();
            if (s!=null && s.BrandID!=null){
                DEF_BRAND=s.BrandID;
            }
        }

        Log.e("SEARCH","PAGE");

        curActivity.dlg.StatusView(true, "Loading Records...");

        Observable.fromCallable(() -> {

            searching=true;

            List<STKMaster> items=new ArrayList<>();

            try{

                PRICECODE=session.PRICECODE;
                WH=session.DEFWH;

                // The price code falls back from the session, to branch parameter 6, then to "01".
                if (PRICECODE.isEmpty()){
                    PRICECODE=Utils.Number_Map_String(GENESIS.BR_Param,6);
                }

                if (PRICECODE.isEmpty()){
                    PRICECODE="01";
                }

                // The warehouse falls back from the session to branch parameter 1. A warehouse
                // chosen in the spinner overrides both.
                if (WH.isEmpty()){
                    WH=Utils.Number_Map_String(GENESIS.BR_Param,1);
                }

                HashMap<String, String> filter2=new HashMap<>();

                if (DEF_WH!=null && !DEF_WH.isEmpty()){
                    WH=DEF_WH;
                }

                if (DEF_DEPT!=null && !DEF_DEPT.isEmpty()){
                    filter2.put("DEPTCODE",DEF_DEPT);
                }

                if (DEF_CAT0!=null && !DEF_CAT0.isEmpty()){
                    filter2.put("CATEGORY0",DEF_CAT0);
                }

                if (DEF_BRAND!=null && !DEF_BRAND.isEmpty()){
                    filter2.put("BrandID",DEF_BRAND);
                }

                String[] SRCHFLDS = new String[0];

                try{

                    // query.substring(0,1) below is only reached for a non-empty query. Any
                    // exception from the slicing is swallowed here, leaving query as typed.
                    if (!query.isEmpty()){

                        // When the query starts with the configured prefix character (stock
                        // parameter 164, or 165 below), only the code slice is searched. CODESTART
                        // is 1-based: with CODESTART=2 and CODELEN=5, CODEEND=6 and substring(1,6)
                        // keeps characters 2 to 6. That needs a query of at least 7 characters; a
                        // shorter query is searched unchanged.
                        if (!Utils.Number_Map_String(GENESIS.STK_Param,164).isEmpty() && query.substring(0,1).equalsIgnoreCase(Utils.Number_Map_String(GENESIS.STK_Param,164))){

                            int CODESTART=Utils.String2Int(Utils.Number_Map_String(GENESIS.STK_Param,151));
                            int CODELEN=Utils.String2Int(Utils.Number_Map_String(GENESIS.STK_Param,152));
                            int CODEEND= CODESTART + CODELEN -1;

                            String buffer="";

                            if (query.length() > CODESTART) {
                                if (query.length() > CODEEND) {
                                    buffer = query.substring(CODESTART-1, CODEEND);
                                }
                            }

                            if (!buffer.isEmpty()){
                                query = buffer;
                            }

                        }else if(!Utils.Number_Map_String(GENESIS.STK_Param,165).isEmpty() && query.substring(0,1).equalsIgnoreCase(Utils.Number_Map_String(GENESIS.STK_Param,165))){

                            int CODESTART=Utils.String2Int(Utils.Number_Map_String(GENESIS.STK_Param,151));
                            int CODELEN=Utils.String2Int(Utils.Number_Map_String(GENESIS.STK_Param,152));
                            int CODEEND= CODESTART + CODELEN -1;

                            String buffer="";

                            if (query.length() > CODESTART){
                                if (query.length() > CODEEND){
                                    buffer = query.substring(CODESTART -1, CODEEND);
                                }
                            }

                            if (!buffer.isEmpty()){
                                query = buffer;
                            }

                        }
                    }

                }catch (Exception e){
                    e.fillInStackTrace();
                }

                String SHOWQTY="";

                // Non-ADM users get quantities only for their session default warehouse; ADM
                // passes an empty value.
                if (!session.USERGROUP.equalsIgnoreCase("ADM")) {
                    SHOWQTY=session.DEFWH;
                }

                // Fetches one page of 25 items.
                items = STKDB.searchSTKMasters(SRCHFLDS, false, true, false,
                        session.CO, session.BRANCH,
                        PRICECODE, SHOWQTY, WH,
                        filter2, query, new String[0], page, 25);

            }catch (Exception e){
                // Failures are swallowed, so an empty list reaches onNext and the grid shows no
                // records.
                e.fillInStackTrace();
            }

            return items;

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<STKMaster> items) {

                        searching=false;

                        curActivity.dlg.StatusView(false, "");

                        try {

                            ShowPagination(page,items);

                            // A new adapter is built per page; the click listener reads the
                            // current objAdapter field.
                            objAdapter = new GridStockAdapter(true, STKDB, curActivity, WH, items);

                            listDoc.setAdapter(objAdapter);

                            listDoc.setOnItemClickListener((adapterView, view, position, l) -> {

                                try{
                                    STKMaster r=objAdapter.getItem(position);
                                    try{
                                        if (r!=null){
                                            DocOptions(r);
                                        }else{
                                            curActivity.dlg.ErrorDialog("Invalid Quick Menu");
                                        }
                                    }catch (Exception e){
                                        e.fillInStackTrace();
                                    }
                                }catch (Exception e){e.fillInStackTrace();}

                            });

                            ShowRecords(!items.isEmpty());

                            edtWords.setText("");

                            boolean noDbErr = myDB.DBERROR.isEmpty();

                            if (!noDbErr) {
                                curActivity.dlg.ErrorDialog(myDB.DBERROR);
                            } else {
                                // A numeric query with no local match is treated as a barcode and
                                // checked remotely. This is skipped when the caller passed
                                // ignore_new or the database reported an error. query here is the
                                // possibly sliced code, not the raw text.
                                if (!query.isEmpty() && items.isEmpty() && !ignore_new){
                                    if (Utils.isNumber(query)){
                                        CheckGlobal(query);
                                    }
                                }
                            }

                        } catch (Exception e) {

                            ShowRecords(false);

                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

                        }
                    }
                    @Override public void onError(Throwable throwable) {

                        curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));

                        searching=false;
                    }
                    @Override public void onComplete() {  }
                });


    }

    /**
     * Looks a barcode up remotely, then opens it for update, creation or new-stock entry depending
     * on where it was found.
     */
    void CheckGlobal(String barcode){

        curActivity.dlg.StatusView(true, "Looking For Stock <strong>" + barcode + "</strong>");

        Observable.fromCallable(() -> {

            //Do your intensive tasks here will e called in a background thread
            STKMaster s=null;
            try {

                String API_SKIP=GENESIS.API_LICENSE_SKIP;
                // The lookup runs with the global license-skip flag set to "Y". If no user is
                // signed in, it also runs as user code "T". Both globals are put back after the
                // lookup.
                GENESIS.API_LICENSE_SKIP="Y";
                String CUR_USER=GENESIS.CURRENT_USERCODE;

                if (CUR_USER.isEmpty()){
                    GENESIS.CURRENT_USERCODE="T";
                }

                // PRICECODE is the value left by the last RefreshMethod run.
                s = conSTK.SearchStkMaster(barcode,PRICECODE);

                // The local stock master is searched first. Only when it has no match is the GSM
                // catalogue searched, and a hit there is flagged GSM so onNext creates new stock
                // instead of updating.
                if (s==null){
                    s = conSTK.SearchGSMMaster(barcode,PRICECODE);
                    if (s!=null){
                        s.GSM=true;
                    }
                }

                GENESIS.API_LICENSE_SKIP=API_SKIP;
                GENESIS.CURRENT_USERCODE=CUR_USER;

            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return s;

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<STKMaster>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(STKMaster s) {

                        curActivity.dlg.StatusView(false, "");

                        try {

                            edtWords.setText("");

                            // Not found anywhere: open NewStockActivity with the barcode
                            // prefilled.
                            if (s==null){
                                QueryStock(barcode);
                                edtWords.setText("");
                                edtWords.requestFocus();
                            }else{
                                // The found item is stamped with the current profile's company and
                                // branch and the scanned barcode before it is opened.
                                s.CO=GENESIS.CurrentProfile.CO;
                                s.BRANCH=GENESIS.CurrentProfile.BRANCH;
                                s.BARCODE=barcode;

                                if (s.GSM){
                                    NewStock(s);
                                }else{
                                    UpdateStock(s,"STKMST",false);
                                }
                            }

                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    // A failed lookup falls back to the same new-stock screen as a miss.
                    @Override public void onError(Throwable throwable) {
                        curActivity.dlg.StatusView(false, "");
                        QueryStock(barcode);
                        edtWords.setText("");
                        edtWords.requestFocus();
                    }
                    @Override public void onComplete() {  }
                });
    }

    /**
     * Opens the new-stock screen with the barcode passed as the "BARCODE" extra; the result
     * returns through launchActivity.
     */
    void QueryStock(String barcode){

        Intent intent = new Intent(curActivity, NewStockActivity.class);
        intent.putExtra("BARCODE", barcode);
        launchActivity.launch(intent);
    }

    /**
     * Dialog asking for a barcode to check through CheckGlobal.
     */
    void PromptBarcode(){

        dialog_new = new GenesisDialog(curActivity, Gravity.CENTER);

        dialog_new.setContentView(za.co.melsania.standalonetill.R.layout.dialog_input);

        TextView title = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.title);
        TextView message = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.message);
        TextInputLayout vwInput = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwInput);

        TextInputEditText txtInput = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtInput);

        ImageButton btnClose = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(view -> dialog_new.dismiss());

        Button button = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.button);

        message.setVisibility(View.GONE);
        vwInput.setHint("Barcode");

        button.setOnClickListener(btnView -> {
            try {

                // A null text throws here and is shown through the catch below.
                String barcode = Objects.requireNonNull(txtInput.getText()).toString();

                // The dialog stays open on an empty barcode so it can be re-entered.
                if (barcode.isEmpty()){
                    curActivity.dlg.ErrorDialog("Barcode missing!!");
                    return;
                }

                dialog_new.dismiss();
                CheckGlobal(barcode);

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        title.setText(Utils.fromHtml("Check Barcode"));

        txtInput.setOnClickListener(view -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtInput, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        String CODE = Utils.Number_Map_String(results,0);
                        String MESSAGE = Utils.Number_Map_String(results,1);
                        String OUT=Utils.Number_Map_String(results,2);

                        // Keyboard results: index 0 is a status code where "0" means success,
                        // index 1 is the message, and index 2 is the entered text.
                        if (CODE.equalsIgnoreCase("0")){
                            txtInput.setText(OUT);
                        }else{
                            curActivity.dlg.ErrorDialog(MESSAGE);
                        }
                    }

                    @Override
                    public void onActionError(Throwable th) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(th));
                    }
                });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        dialog_new.show();

        txtInput.requestFocus();
    }

}
