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
import za.co.melsania.standalonetill.views.widgets.spDEBAreaAdapter;

/**
 * Lists debtors filtered by area, sales rep and search text, and shows a menu with template limits
 * for adding, importing and profile links.
 */
public class DebtorsFragment extends CoreFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Page number used by pull-to-refresh. It starts at 1.
     */
    int last_page = 1;
    final int page_max = 10;
    private TextInputEditText txtDEBLatitude;
    private TextInputEditText txtDEBLongitude;
    private LinearLayout vwPager;
    private RecyclerView listDoc;
    private Spinner spSalesRep;
    private Spinner spArea;
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View EmptyView;
    private TextView MessageEmpty;
    TextView txtFooter;

    private MyPrinter myPrinter;
    TemplateStore mTEMPLATE;
    ThirdPartyUtil thirdPartyUtil;
    String query;
    String SEL_AREA, SEL_SALESREP = "", SALE_REP = "";
    String DEF_CASH_ACCOUNT = "";
    RecyclerDebtorAdapter objAdapter;
    /**
     * Two separate try blocks, so a failure on the third-party display still lets the activity's
     * own LCD update.
     */
    public void updateDisplays() {
        try {
            if (GENESIS.CurrentProfile != null) {
                String lcdStr = "Welcome To " + GENESIS.CurrentProfile.Name;
                String LCDMsg = lcdStr + "\n" + "Shop Code: " + GENESIS.CurrentProfile.S2SCODE;
                thirdPartyUtil.showLCDText(LCDMsg);
            }
        } catch (Throwable t) {
            Log.e("GENESIS-SYSTEMS", "Error", t);
        }

        try {
            if (GENESIS.CurrentProfile != null && curActivity != null) {
                String header = "Welcome";
                String body = "Shop: " + GENESIS.CurrentProfile.S2SCODE;
                curActivity.lcd.SetLCDTextLines(new String[]{header, body});
            }
        } catch (Throwable t) {
            Log.e("GENESIS-SYSTEMS", "Error", t);
        }
    }

    void loadEmpty_Controls(View v) {
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    void loadMain_Controls(View v) {
        try {
            ImageButton btnMenu = v.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(view -> PageOptions());

            edtWords = v.findViewById(R.id.edtWords);
            listDoc = v.findViewById(R.id.lstEvents);
            spSalesRep = v.findViewById(za.co.melsania.standalonetill.R.id.spSalesRep);
            spArea = v.findViewById(za.co.melsania.standalonetill.R.id.spArea);
            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
            vwPager = v.findViewById(R.id.pagePager);
            txtFooter = v.findViewById(R.id.txtFooter);

            // Reads CurrentProfile without a null check. Any exception in this method goes to the
            // outer catch, which shows a toast and leaves later controls unset.
            mTEMPLATE = myDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());


            swipeRefreshLayout.setOnRefreshListener(() -> {
                // The spinner is hidden at once. The reload keeps the current page, while filter
                // and search changes go back to page 1.
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            // Duplicates are removed before the spinner adapters are set, because setting them
            // triggers the first onItemSelected and with it the first load.
            ACCDB.deleteDEBMaster_Duplicates(GENESIS.CurrentProfile.CO);
            ACCDB.deleteDEBBalance_Duplicates(GENESIS.CurrentProfile.CO);

            spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int selected_area, long arg3) {
                    // Any area change reloads from page 1 with the current search text.
                    // requireNonNull throws if the field has no Editable.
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
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });


            edtWords.setOnKeyListener((View.OnKeyListener) (view, keyCode, keyEvent) -> {
                // Only the key-down of Enter, numpad Enter or Search runs the search. Returning
                // true consumes that event, and every other key passes through.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // Perform action on key press
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Puts back the query kept on the fragment when the view is rebuilt. A null query
            // shows an empty field.
            edtWords.setText(query);

            edtWords.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {

                        @Override
                        public void onActionComplete(SparseArray<String> arrayRet) {
                            String recCode = Utils.Number_Map_String(arrayRet, 0);
                            String recMsg = Utils.Number_Map_String(arrayRet, 1);
                            String recData = Utils.Number_Map_String(arrayRet, 2);

                            // Code "0" is success and the keyboard text becomes the query. Any
                            // other code shows the returned message instead.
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

            DEF_CASH_ACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);

            List<DEBArea> ITEMS1;
            ITEMS1 = myDB.getDEBAreas(GENESIS.CurrentProfile.CO);

            // getDEBAreas must return a mutable list, or this add throws and the outer catch shows
            // a toast. The "All" entry has an empty code and sits at position 0.
            ITEMS1.add(0, new DEBArea(GENESIS.CurrentProfile.CO, "", "All"));

            List<SysSalesRep> ITEMS2 = new ArrayList<>();
            // With no fixed rep, the spinner lists every rep of the branch behind an "All" entry.
            // With a fixed rep, it holds only that rep as "Default", so no other rep can be
            // picked.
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


            // Position 0 is the "All" area added above.
            spArea.setSelection(0);

            edtWords.requestFocus();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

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
            // Counted once when the menu opens and filtered by SALE_REP, so a set rep limits the
            // count to that rep's debtors. The New button checks against this snapshot.
            int total = ACCDB.Total_DEBMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SALE_REP, new String[]{}, new String[]{});

            if (mTEMPLATE != null) {
                strMessage.append(mTEMPLATE.Name).append("</b><br/>");
                strMessage.append("Template Code : <b>").append(mTEMPLATE.Code).append("</b><br/>");

                // A MaxDebtors of 0 hides the max and total lines.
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

                if (mTEMPLATE != null) {

                    if (mTEMPLATE.MaxDebtors > 0) {
                        // The limit applies only when MaxDebtors is positive. For example, with
                        // MaxDebtors 50 a total of 50 blocks the new debtor and 49 allows it. A
                        // negative value shows the counts but never blocks.
                        if (mTEMPLATE.MaxDebtors <= total) {
                            curActivity.dlg.ErrorDialog("Max Customers Reached!");
                            return;
                        }
                    }
                }

                EditItem(null);
            });

            btnImport.setOnClickListener(v -> {
                dialog.dismiss();

                actImportRecord(false);
            });

            // A long press starts the import with true, a normal click with false.
            btnImport.setOnLongClickListener(v -> {
                dialog.dismiss();

                actImportRecord(true);
                return true;
            });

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
     * Registered as a field initialiser so registration happens before the fragment is created,
     * which the result API requires.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                if (data != null) {
                    Bundle mBundle = data.getExtras();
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
                        // "MSG" is read after "Message", so when both keys are present "MSG" wins.
                        if (mBundle.containsKey("MSG")) {
                            recMessage = mBundle.getString("MSG");
                        }
                    }
                    // recStatus defaults to "", so a result without a status matches no case and
                    // does nothing. A "Status" key holding null makes requireNonNull throw here.
                    switch (Objects.requireNonNull(recStatus).trim()) {
                        case "0":
                            if (!Objects.requireNonNull(recMessage).isEmpty()) {
                                curActivity.dlg.SuccessDialog(recMessage);
                            }

                            try {
                                // mBundle is never null here: without extras recStatus stays ""
                                // and no case matches, so case "0" is only reached when the bundle
                                // exists. The coordinates are written only when both keys are
                                // present, and any failure is swallowed.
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
                        // Status "XX" is passed up to the hosting activity with an empty message,
                        // and that activity is then closed.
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
        }
    });
}
