/*
 * Shows GL bank records from the local document database as a searchable, paged list, and imports
 * those records from the server into that database. Typing in the search box or choosing a page
 * calls RefreshMethod, which runs the search off the main thread and then rebuilds the adapter and
 * the pager buttons on the main thread. The menu's import action calls actImportRecord, which
 * requests server pages of 1000 rows, saves each row locally and reloads page 1 when the user
 * closes the success dialog. Tapping a row opens a transactions screen, and that screen's result
 * comes back through launchActivity. onCreateView must set curActivity, its dialog helper and both
 * databases before the controls load, because the first search starts during that load.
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
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.GLGBankMaster;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerGLBankAdapter;

    public class GLBanksFragment extends CoreFragment {

        /**
         * Holds every subscription this fragment starts, both imports and searches, so that
         * onDestroy can cancel them all together.
         */
        private final CompositeDisposable disposables = new CompositeDisposable();
        /**
         * The latest search subscription. RefreshMethod disposes it before it starts a new one, so
         * an older, slower search cannot overwrite the list with stale rows.
         */
        private Disposable searchDisposable;

        private TextInputEditText edtWords;
        private SwipeRefreshLayout swipeRefreshLayout;
        private RecyclerView listDoc;
        private View EmptyView;
        private TextView MessageEmpty;

        /**
         * Replaced with a new adapter on every successful search, and never updated in place.
         */
        RecyclerGLBankAdapter objAdapter;
        private LinearLayout vwPager;
        TextView txtFooter;
        /**
         * The page shown last. Swipe-to-refresh reloads this page and does not jump back to page
         * 1.
         */
        int last_page = 1;
        /**
         * Rows asked for on each local page, passed to searchGLGBankMasters as its page size.
         */
        final int page_max = 10;
        /**
         * The current search text. It is kept as a field, so the text and the results survive a
         * rebuild of the view and are put back into edtWords by loadMain_Controls.
         */
        String query = "";

        /**
         * The launcher is registered in the constructor because registerForActivityResult has to
         * be called before the fragment is created. The final field launchActivity is also
         * assigned here.
         */
        public GLBanksFragment(){

            // Handles the result from GLTxansActivity. It reads a status and a message from the
            // returned extras, and does nothing unless the result code is RESULT_OK and an Intent
            // came back.
            launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                String status = "", Message = "";
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extra = data.getExtras();
                        if (extra != null) {
                            if (extra.containsKey("Text"))
                                extra.getString("Text");

                            if (extra.containsKey("Status"))
                                status = extra.getString("Status");

                            if (extra.containsKey("Message"))
                                Message = extra.getString("Message");

                            // This check runs after the "Message" check, so when both keys are
                            // present the value under "MSG" is the one used.
                            if (extra.containsKey("MSG"))
                                Message = extra.getString("MSG");

                        }

                        // The status defaults to an empty string. Only "0", "1" and "XX" lead to
                        // an action, and any other value is ignored without a message.
                        status = Objects.requireNonNull(status).trim();

                        switch (status) {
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
                            // "XX" passes the same status up one more level: it sets RESULT_OK
                            // with Status "XX" on the host activity and finishes it, which closes
                            // this screen too.
                            case "XX": {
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
            });

        }


        /**
         * Looks up the empty-state panel and its text, which ShowRecords switches with the list.
         * This must run before the first search finishes.
         */
        void loadEmpty_Controls(View v) {
            EmptyView = v.findViewById(R.id.EmptyForm);
            MessageEmpty = v.findViewById(R.id.txtEmpty);
        }

        /**
         * Connects the menu button, the search box, swipe-to-refresh and the list. It then loads
         * page 1. A failure anywhere in this setup shows a toast and leaves the controls that are
         * already wired in place.
         */
        void loadMain_Controls(@NonNull View v){
            try {
                ImageButton btnMenu = v.findViewById(R.id.btnMenu);
                btnMenu.setOnClickListener(v1 -> PageOptions());

                edtWords = v.findViewById(R.id.edtWords);
                listDoc = v.findViewById(R.id.lstEvents);
                swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
                vwPager = v.findViewById(R.id.pagePager);
                txtFooter = v.findViewById(R.id.txtFooter);

                listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
                listDoc.setItemAnimator(new DefaultItemAnimator());

                // The swipe spinner is stopped at once, because RefreshMethod shows its own
                // "Loading Records..." status view.
                swipeRefreshLayout.setOnRefreshListener(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    RefreshMethod(last_page);
                });

                // Runs a search when the key goes down for Enter, numpad Enter or Search. It
                // returns true so the key is consumed and not also handled by the text field. A
                // new search always starts at page 1, because the old page number may not exist
                // for the new text.
                edtWords.setOnKeyListener((v12, keyCode, event) -> {
                    if (event.getAction()==KeyEvent.ACTION_DOWN) {
                        if ((keyCode==KeyEvent.KEYCODE_ENTER)||(keyCode==KeyEvent.KEYCODE_NUMPAD_ENTER)||(keyCode==KeyEvent.KEYCODE_SEARCH)) {
                            query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                            RefreshMethod(1);
                            return true;
                        }
                    }
                    return false;
                });

                // Puts back the earlier search text when the view is recreated, so the box matches
                // the results that RefreshMethod(1) loads below.
                edtWords.setText(query);

                // A tap opens the app's full on-screen keyboard. The typed text comes back through
                // the callback and is not entered directly into the field.
                edtWords.setOnClickListener(view -> {
                    try {

                        Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> Params) {
                                // The keyboard callback returns its result by slot: 0 holds the
                                // return code ("0" means accepted), 1 holds a message, and 2 holds
                                // the entered text.
                                String rCode = Utils.Number_Map_String(Params,0);
                                String Message = Utils.Number_Map_String(Params,1);
                                String TextSearch = Utils.Number_Map_String(Params,2);
                                if (rCode.equalsIgnoreCase("0")) {
                                    edtWords.setText(TextSearch);
                                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                    RefreshMethod(1);
                                    edtWords.requestFocus();
                                } else {
                                    curActivity.dlg.ErrorDialog(Message);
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

                // The first load happens here, so opening the screen shows page 1 for any query
                // that was kept.
                RefreshMethod(1);
                edtWords.requestFocus();
            } catch (Exception ex) {
                ex.fillInStackTrace();
                Toast.makeText(getContext(), UserMessage.friendly(ex,"open this screen"),Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Builds the menu dialog from a shared four-button layout. Only btn2 is shown, so in
         * practice the menu offers the import alone.
         */
        protected void PageOptions() {
            try {

                GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
                dlg.setContentView(R.layout.dlg_profile_tasks);

                TextView vwTitle = dlg.findViewById(R.id.title);
                ImageButton btnCls = dlg.findViewById(R.id.btnClose);


                btnCls.setOnClickListener(v -> dlg.dismiss());

                Button btn1 = dlg.findViewById(R.id.btn1);
                Button btn2 = dlg.findViewById(R.id.btn2);
                Button btn3 = dlg.findViewById(R.id.btn3);
                Button btn4 = dlg.findViewById(R.id.btn4);

                // btn1 keeps its label and its EditItem(null) listener, but it is GONE and so
                // cannot be tapped.
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.GONE);
                btn4.setVisibility(View.GONE);

                btn1.setText(Utils.fromHtml("New " + getString(za.co.melsania.standalonetill.R.string.gl_banks)));
                btn2.setText(Utils.fromHtml("Import " + getString(za.co.melsania.standalonetill.R.string.gl_banks)));


                btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
                btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);


                btn1.setOnClickListener(v -> {
                    dlg.dismiss();
                    EditItem(null);
                });

                // A short tap imports the records without the server reset flag.
                btn2.setOnClickListener(v -> {
                    dlg.dismiss();
                    actImportRecord(false);
                });

                // A long press runs the same import with isReset true, which adds "mem-reset=Y" to
                // every page request. Returning true stops the short-click handler from firing as
                // well.
                btn2.setOnLongClickListener(v-> {
                    dlg.dismiss();
                    actImportRecord(true);
                    return true;
                });


                vwTitle.setText(Utils.fromHtml("<b>Menu</b>"));
                dlg.show();

            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        }



        void EditItem(GLGBankMaster pItem) {

        }

        /**
         * Downloads GL bank records page by page from the server on an io thread and saves each
         * one to the document database. It returns a SparseArray: slot 0 holds the code ("0" means
         * every page saved with no errors, "X" means some errors were collected, "E-0006" means no
         * profile, no network or an exception) and slot 1 holds the text to show.
         */
        void actImportRecord(boolean isReset) {
            try {
                // The status view is opened on the calling main thread. onNext closes it, and the
                // io worker updates its text through publishStatus.
                curActivity.dlg.StatusView(true, "Please wait...");
                Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
                    final SparseArray<String> Params = new SparseArray<>();
                    try {

                        // Without a registered profile there is no company code for the request,
                        // so the import stops before any network work.
                        if (GENESIS.CurrentProfile == null) {
                            Params.put(0, "E-0006");
                            Params.put(1, "Sorry, App is Not Registered!");
                            return Params;
                        }

                        // The old skip-license value is kept so it can be restored after the loop.
                        // While the import runs, the global is set to "Y".
                        String apiLicenseSkip = GENESIS.API_LICENSE_SKIP;
                        GENESIS.API_LICENSE_SKIP = "Y";

                        String CO = GENESIS.CurrentProfile.CO.toUpperCase();

                        StringBuilder sbError = new StringBuilder();
                        StringBuilder sbMessage = new StringBuilder();

                        Utils.IncrementDay(new Date(), -7);

                        if (!Utils.isNetworkConnected(curActivity)) {
                            Params.put(0, "E-0006");
                            Params.put(1, "Sorry, No Network Connection Found!");
                            return Params;
                        }

                        // Each page goes to the "V2" endpoint under the server URL, with the
                        // LOCAL-ACCOUNTS/GLGBANKMASTER path joined onto it by CombineURL.
                        final String phpURL = GENESIS.connection.ServerURL + "V2";
                        final String phpPage = "LOCAL-ACCOUNTS/GLGBANKMASTER";

                        GENESIS.connection.getMainPostObject();


                        // Paging state: in_page is the page to request next, pend_Pages is the
                        // server's total (1 until the first reply arrives), and process_EOF stops
                        // the loop early when a reply is missing, not an array, or carries an
                        // error.
                        int in_page = 1;
                        int pend_Pages = 1;
                        int total_Found = 0;
                        boolean process_EOF = false;
                        int page_Count = 1000;
                        String s_PageCount = String.valueOf(page_Count);


                        // A do-while so at least page 1 is always requested. The status text
                        // shows, for example, "GL Banks [2/3]*1000" once the total is known, and
                        // "GL Banks [1]*1000" before that.
                        do {
                            //Get Data From Server.
                            curActivity.dlg.publishStatus("Importing <strong>GL Banks [" + in_page + ((pend_Pages > 1) ? "/" + pend_Pages : "") + "]*" + page_Count + "</strong>...");

                            String url = Utils.CombineURL(phpURL, phpPage);
                            // A multimap is used because AddGlobalParams takes one and returns the
                            // set that is actually sent. The returned value must replace
                            // dataParams.
                            ListMultimap<String, String> dataParams = ArrayListMultimap.create();
                            dataParams.put("co", CO);
                            dataParams.put("page", String.valueOf(in_page));
                            dataParams.put("pagemax", s_PageCount);
                            dataParams.put("pagination", "Y");

                            // The reset flag goes on every page request of a reset import, not
                            // only on the first one.
                            if (isReset) {
                                dataParams.put("mem-reset", "Y");
                            }

                            dataParams = GENESIS.connection.AddGlobalParams(dataParams, false);


                            final JsonObject jsonObj = GENESIS.connection.web.HttpRequestJsonObject(url, dataParams, "");

                            // A null reply ends the loop quietly: nothing is added to sbError, so
                            // if no earlier page failed the result can still be "0".
                            if (jsonObj != null) {

                                final String rCode = ObjectJsonUtils.JSON_String(jsonObj, "CODE");
                                // The match is case-insensitive, but in practice only the code "0"
                                // counts as success. Any other code adds the server MESSAGE to the
                                // errors and stops.
                                if (rCode.equalsIgnoreCase("0")) {
                                    //Success
                                    if (jsonObj.get("RESULT") instanceof JsonArray) {
                                        final JsonArray arrJson = jsonObj.getAsJsonArray("RESULT");

                                        // The totals are taken again from every reply, so the loop
                                        // follows the server's latest page count.
                                        pend_Pages = ObjectJsonUtils.JSON_Int(jsonObj, "TOTAL_PAGES");
                                        total_Found = ObjectJsonUtils.JSON_Int(jsonObj, "RESULT_TOTAL");

                                        // in_page is reset to the page the server says it sent,
                                        // and then incremented after the rows. If the server
                                        // replies PAGE 1 with TOTAL_PAGES 3, in_page becomes 2 and
                                        // the loop goes on; after PAGE 3 it becomes 4 and the loop
                                        // ends.
                                        in_page = ObjectJsonUtils.JSON_Int(jsonObj, "PAGE");

                                        for (int i = 0; i < arrJson.size(); i++) {
                                            final JsonObject pJson = arrJson.get(i).getAsJsonObject();

                                            if (pJson != null) {
                                                GLGBankMaster mArticle = JSONObjectConvert.JSON2GLBANK(pJson);

                                                // Rows with no BankCode are skipped without a
                                                // message. Rows without a company get the profile's
                                                // company code in upper case before they are saved.
                                                if (!mArticle.BankCode.isEmpty()) {
                                                    if (mArticle.CO.isEmpty()) {
                                                        mArticle.CO = CO;
                                                    }

                                                    // A failed save does not stop the import. The row's
                                                    // name and code are added to sbError, which turns
                                                    // the final code into "X".
                                                    boolean isSaved = DOCDB.updateGLGBankMaster(mArticle, true);
                                                    if (!isSaved) {
                                                        sbError.append("Failed Local Save <strong>").append(mArticle.BankName).append("(").append(mArticle.BankCode).append(")").append("</strong>!<br/>");
                                                    }
                                                }
                                            }
                                        }


                                        //Increment.
                                        in_page++;

                                    } else {
                                        // A success reply without a RESULT array is taken as the
                                        // end of the data.
                                        process_EOF = true;
                                    }
                                } else {
                                    // The server's MESSAGE is kept with a [GLGBANKMASTER] prefix,
                                    // and the loop stops, so later pages are not requested.
                                    sbError.append("[GLGBANKMASTER]").append(ObjectJsonUtils.JSON_String(jsonObj, "MESSAGE")).append("<br/>");
                                    process_EOF = true;
                                }

                            } else {
                                process_EOF = true;
                            }

                        } while ((in_page <= pend_Pages) && (!process_EOF));


                        // total_Found is the RESULT_TOTAL from the last good reply. It is the
                        // server's count, not the number of rows saved here.
                        if (total_Found > 0) {
                            sbMessage.append("GL Bank <strong>").append(total_Found).append("</strong> Imported!<br/>");
                        }


                        // Puts back the skip-license value saved before the loop, once paging has
                        // finished normally.
                        GENESIS.API_LICENSE_SKIP = apiLicenseSkip;

                        // Any collected error makes the whole result "X", even when most rows were
                        // saved. With no errors and no count, the code is still "0", with a
                        // "nothing found" message.
                        if (sbError.toString().isEmpty()) {
                            Params.put(0, "0");
                            //Success
                            if (sbMessage.toString().isEmpty()) {
                                Params.put(1, "Done, nothing Found To Imported");
                            } else {
                                Params.put(1, sbMessage.toString());
                            }
                        } else {
                            Params.put(0, "X");
                            Params.put(1, sbError.toString());
                        }


                    } catch (Exception ex) {
                        // Any exception in the worker becomes an "E-0006" result with a friendly
                        // message, so onNext still runs and closes the status view.
                        ex.fillInStackTrace();
                        Params.put(0, "E-0006");
                        Params.put(1, UserMessage.friendly(ex));
                        Params.put(2, "");
                    }
                    return Params;
                });

                // Subscribe to the observable
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            // Registering the subscription lets onDestroy cancel an import that is
                            // still running.
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                // Add the disposable to the CompositeDisposable
                                disposables.add(disposable);
                            }

                            // Runs on the main thread. It closes the status view first, whatever
                            // the outcome, then chooses the dialog from the return code.
                            @Override
                            public void onNext(SparseArray<String> returnValue) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    String ReturnCode = Utils.Number_Map_String(returnValue, 0);
                                    String ReturnMessage = Utils.Number_Map_String(returnValue, 1);

                                    // An empty code is treated as an error, and the message is
                                    // shown as it is.
                                    if (ReturnCode.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(ReturnMessage);
                                        return;
                                    }

                                    // After a successful import the list reloads at page 1,
                                    // whether the dialog closes normally or reports an error, so
                                    // the new rows appear.
                                    if (ReturnCode.equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(ReturnMessage, new DialogUtils.DialogListenerCallback() {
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
                                        curActivity.dlg.ErrorDialog(ReturnMessage);
                                    }

                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            // Only errors that escape the callable reach here, because the
                            // callable turns its own exceptions into a Params result. The status
                            // view is not closed on this path.
                            @Override
                            public void onError(Throwable throwable) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                            }

                            @Override
                            public void onComplete() {
                                // Handle the completion of the observable
                            }
                        });


            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        }

        /**
         * Shows the list when there are rows, and otherwise the empty panel. The empty text is set
         * on every call so it is always ready.
         */
        private void ShowRecords(boolean visible) {

            MessageEmpty.setText(Utils.fromHtml("No " + getString(za.co.melsania.standalonetill.R.string.gl_banks) + " Found!!"));
            if (visible) {
                listDoc.setVisibility(View.VISIBLE);
                EmptyView.setVisibility(View.GONE);
            } else {
                listDoc.setVisibility(View.GONE);
                EmptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Footer shows "page/total" when the document DB reports pages, otherwise the row count of this
         * page. Pager buttons appear only when there is more than one page and currentpage is
         * within range. On page 4 of 9 they read "<< 3 [4] 5 >>". On page 1 of 9 they read "[1] 2
         * >>", and on page 9 of 9 "<< 8 [9]".
         */
        private void ShowPagination(int currentpage,List<GLGBankMaster> items) {

            if (DOCDB.TOTAL_PAGES>0) {
                txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));
            } else {
                txtFooter.setText(Utils.fromHtml("Records <b>" + items.size() + "</b>"));
            }
            // The pager is rebuilt from scratch on every load, so buttons from the previous page
            // never remain.
            vwPager.removeAllViews();

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);

            // Nothing is drawn when the database reports no pages or a single page. In those cases
            // only the footer text is shown.
            if ((DOCDB.TOTAL_PAGES>0) && (DOCDB.TOTAL_PAGES!=1)){
                if (currentpage<=DOCDB.TOTAL_PAGES) {

                    Button btnCount;
                    int curPageStart = currentpage;
                    // curPageEnd is an exclusive bound, so at most one following page button is
                    // drawn after the current one.
                    int curPageEnd = curPageStart + 2;

                    boolean isFocusable = true;

                    // From page 2 onwards, a "<<" button to page 1 comes first, followed by a
                    // button for the page just before the current one.
                    if (curPageStart>1){
                        isFocusable = false;

                        btnCount = new Button(curActivity);
                        btnCount.setLayoutParams(params);
                        // Each button stores its target page in its tag, and the click handler
                        // reads it back as an int. On "<<" the tag is always 1.
                        btnCount.setTag(1);
                        btnCount.setText(String.valueOf("<<"));
                        btnCount.setHint("First Page");
                        btnCount.setOnClickListener(v -> {
                            int pno = (int) v.getTag();
                            RefreshMethod(pno);
                        });
                        vwPager.addView(btnCount);


                        // This loop runs exactly once, for currentpage-1, which is at least 1 here
                        // because currentpage is above 1.
                        for (int i=currentpage-1; i<currentpage; i++) {
                            if (i>0) {
                                final int pno = i;
                                isFocusable = false;
                                btnCount = new Button(curActivity);
                                btnCount.setLayoutParams(params);
                                btnCount.setTag(pno);
                                btnCount.setText(String.valueOf(pno));
                                btnCount.setHint("Page " + pno);

                                btnCount.setOnClickListener(v -> {
                                    int pno12 = (int) v.getTag();
                                    RefreshMethod(pno12);
                                });
                                vwPager.addView(btnCount);
                            }
                        }
                    }

                    int buttonAccent = za.co.melsania.standalonetill.R.style.buttonAccent;

                    // The current page is drawn with the buttonAccent style and has no click
                    // listener, so tapping it does not reload the page.
                    if (isFocusable) {
                        //Current Page - Focusable
                        btnCount = new Button(new ContextThemeWrapper(curActivity, buttonAccent), null, buttonAccent);
                        btnCount.setLayoutParams(params);
                        btnCount.setTag(currentpage);
                        btnCount.setText(String.valueOf(currentpage));
                        btnCount.setHint("Page " + currentpage);
                        vwPager.addView(btnCount);
                    } else {
                        //Not Focusable
                        if (currentpage == DOCDB.TOTAL_PAGES) {
                            btnCount = new Button(new ContextThemeWrapper(curActivity, buttonAccent), null, buttonAccent);
                            btnCount.setLayoutParams(params);
                            btnCount.setTag(currentpage);
                            btnCount.setText(String.valueOf(currentpage));
                            btnCount.setHint("Page " + currentpage);
                            vwPager.addView(btnCount);
                        } else {
                            btnCount = new Button(new ContextThemeWrapper(curActivity, buttonAccent), null, buttonAccent);
                            btnCount.setLayoutParams(params);
                            btnCount.setTag(currentpage);
                            btnCount.setText(String.valueOf(currentpage));
                            btnCount.setHint("Page " + currentpage);
                            vwPager.addView(btnCount);
                        }
                    }


                    // Adds a button for the next page only if that page exists. On the last page
                    // nothing is added here.
                    for (int i=currentpage+1; i<curPageEnd; i++){
                        if (i<=DOCDB.TOTAL_PAGES) {
                            final int pno = i;
                            btnCount = new Button(curActivity);
                            btnCount.setLayoutParams(params);
                            btnCount.setTag(pno);
                            btnCount.setText(String.valueOf(pno));
                            btnCount.setHint("Page " + pno);

                            btnCount.setOnClickListener(v -> {
                                int pno13 = (int) v.getTag();
                                RefreshMethod(pno13);
                            });
                            vwPager.addView(btnCount);
                        }
                    }

                    // ">>" is shown only when later pages exist, and its tag is the total page
                    // count, so it jumps straight to the last page.
                    if (currentpage<DOCDB.TOTAL_PAGES) {
                        //Last Page
                        btnCount = new Button(curActivity);
                        btnCount.setLayoutParams(params);
                        btnCount.setTag(DOCDB.TOTAL_PAGES);
                        btnCount.setText(">>");
                        btnCount.setHint("Last Page");
                        btnCount.setOnClickListener(v -> {
                            int pno14 = (int) v.getTag();
                            RefreshMethod(pno14);
                        });
                        vwPager.addView(btnCount);
                    }
                }
            }
        }



        /**
         * Loads one page of records that match query for the profile's company. The search runs on
         * the single-thread scheduler, and the results are shown on the main thread through
         * ShowPagination, a new adapter and ShowRecords.
         */
        private void RefreshMethod(int pageNo){

            // The page is recorded before the search starts, so a swipe refresh during a slow load
            // asks for the same page again.
            last_page = pageNo;
            if (query==null)
                query="";

            // Cancelling the previous search means only the most recent request can update the
            // list.
            if (searchDisposable != null) searchDisposable.dispose();
            curActivity.dlg.StatusView(true, "Loading Records...");
            // An exception in the search, including one from a missing current profile, is
            // swallowed and gives an empty list. onNext then shows the empty panel and closes the
            // status view.
            Observable<List<GLGBankMaster>> observable = Observable.fromCallable(() -> {
                List<GLGBankMaster> List = new ArrayList<>();
                try {
                    return DOCDB.searchGLGBankMasters(GENESIS.CurrentProfile.CO, query, pageNo,page_max);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
                return List;
            });


            // Schedulers.single runs searches one after another on one thread, so two database
            // searches for this screen never overlap.
            observable.subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<GLGBankMaster>>() {

                        // The subscription is added to the shared set and also kept as
                        // searchDisposable, so it can be cancelled either by the next search or by
                        // onDestroy.
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                            searchDisposable = d;
                        }

                        @Override
                        public void onNext(List<GLGBankMaster> List) {
                            // The status view closes before the UI is built, so a failure below
                            // still leaves the screen usable.
                            curActivity.dlg.StatusView(false, "");
                            try {
                                ShowPagination(pageNo, List);
                                // A new adapter is built around this result list. The click
                                // handlers below use the same list, so positions match the rows on
                                // screen.
                                objAdapter = new RecyclerGLBankAdapter(DOCDB, false, List);
                                listDoc.setAdapter(objAdapter);
                                objAdapter.setOnClickListener(new RecyclerGLBankAdapter.ClickListener() {


                                    @Override
                                    public void onClick01(View view, GLGBankMaster pItem) {

                                        // Opens the transactions screen with the chosen bank
                                        // record as the "GLGBANKMASTER" extra. Its result is
                                        // handled by the launcher registered in the constructor.
                                        if (pItem != null) {
                                            try {
                                                Intent intent = new Intent(curActivity, GLTxansActivity.class);
                                                intent.putExtra("GLGBANKMASTER", pItem);
                                                launchActivity.launch(intent);
                                            } catch (Exception ex){
                                                ex.fillInStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onItemClick(View view, int position) {

                                    }

                                    @Override
                                    public void onItemLongClick(View view, int position) {
                                    }

                                    // Looks up the record by adapter position in this page's list
                                    // and passes it to EditItem. Any exception is shown as a
                                    // dialog.
                                    @Override
                                    public void onEditClick(View itemView, int position) {
                                        GLGBankMaster pItem = List.get(position);
                                        if (pItem != null) {
                                            try {
                                                EditItem(pItem);
                                            } catch (Exception ex) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                            }
                                        }
                                    }

                                });


                                // Shown after the adapter is set, so the list becomes visible only
                                // once it has its rows.
                                ShowRecords(!List.isEmpty());

                                // The document DB error text is shown after the list, so records and
                                // the error can appear together.
                                if (!DOCDB.DBERROR.isEmpty()){
                                    curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                                }
                            } catch (Exception ex){
                                // If building the page fails, the empty panel is shown, so rows
                                // from the earlier adapter are not left looking current.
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
                            // Handle completion if necessary
                        }
                    });



        }

        /**
         * Closes both database handles. Each close has its own try, so a failure on the first one
         * does not stop the second from closing.
         */
        void CloseAllDB(){
            try {
                if (myDB != null) {
                    myDB.close();
                }
            }catch (Exception ex){
                ex.fillInStackTrace();
            }
            try {
                if (DOCDB != null) {
                    DOCDB.close();
                }
            }catch (Exception ex){
                ex.fillInStackTrace();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        /**
         * Assigned once in the constructor and used by the row click handler to open the
         * transactions screen.
         */
        protected final ActivityResultLauncher<Intent> launchActivity;


        /**
         * Inflates the layout, then sets the host activity and its dialog helper before any
         * control is loaded. If there is no host activity, it shows a toast and returns the bare,
         * unwired view.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            final View rootView = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_g_l_banks, container, false);

            curActivity =  (MyAppActivity) getActivity();
            if (curActivity != null) {
                curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.gl_banks));
                // A new DialogUtils is attached to the activity here. Every status view and dialog
                // on this screen goes through it, including the ones the first search uses.
                curActivity.dlg = new DialogUtils(curActivity);


                //Init DB
                DOCDB = documentDB.getInstance(curActivity);
                myDB = hubDB.getInstance(curActivity);


                // The controls load last, because loadMain_Controls starts the first search, and
                // that search needs DOCDB, curActivity and curActivity.dlg to be set already.
                loadHeader_Controls(rootView);
                loadEmpty_Controls(rootView);
                loadMain_Controls(rootView);

            } else {
                Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.",Toast.LENGTH_LONG).show();
            }
            return rootView;
        }

        /**
         * Disposes every subscription first, so no search or import callback touches views or
         * dialogs after destruction. After that the databases are closed.
         */
        @Override
        public void onDestroy() {
            disposables.dispose();
            super.onDestroy();
            CloseAllDB();
        }

        /**
         * The databases are closed whenever the screen is paused, not only when it is destroyed.
         */
        @Override
        public void onPause() {
            super.onPause();
            CloseAllDB();
        }

    }
