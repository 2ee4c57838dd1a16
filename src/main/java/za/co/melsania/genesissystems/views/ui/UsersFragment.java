/*
 * Lists, searches and edits the users of the current company and branch in a paged list, and runs
 * the per-user tasks offered from its menus: password reset, access and parameter screens,
 * authenticator setup codes, NFC card linking and biometric enrollment. onCreateView binds the
 * activity, dialog helper and databases, then wires the controls on the main thread and loads page
 * 1 through RefreshMethod, which searches the local database off the UI thread and rebuilds the
 * list, pager and empty view. Tapping a row opens DocOptions and the row's edit action opens
 * EditItem, and user or till records saved from these dialogs are followed by an app trigger
 * naming the changed record. The top menu imports users, groups, access rights and parameters from
 * the server in paged requests, or exports the users to CSV. Long work runs in RxJava callables on
 * background schedulers that return a SparseArray holding a status code in entry 0 and a message
 * in entry 1.
 */
package za.co.melsania.genesissystems.views.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.NFCUtils;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.BioProfileDatabase;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.control.security.SecureProfileManager;
import za.co.melsania.genesissystems.model.CommonSysParams;
import za.co.melsania.genesissystems.model.EncryptedProfile;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.views.UserParametersActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerUsersAdapter;
import za.co.melsania.genesissystems.widgets.adapter.SpSaleRepsAdapter;
import za.co.melsania.genesissystems.widgets.adapter.SpSysWHAdapter;
import za.co.melsania.genesissystems.widgets.adapter.TenderTypesAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spPOSTillMasterAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spUserGroupAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class UsersFragment extends CoreFragment {
    /**
     * Receives the result of UserParametersActivity, which DocOptions launches for the access and
     * parameter screens. It is registered as a field initializer because the Activity Result API
     * needs registration before the fragment is created. Only a RESULT_OK result with data is
     * read. MSG is read after Message, so MSG wins when both keys are present. Status 0 shows a
     * non-empty message as a success and status 1 as an error. Status XX hands a Status XX result
     * to this fragment's host activity and finishes it, so a close request from the child screen
     * passes up one more level. Any other status, including the empty default, does nothing.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                String message = "";
                String status = "";
                String text = "";
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (extras.containsKey("Text")) {
                                text = extras.getString("Text");
                            }
                            if (extras.containsKey("Status")) {
                                status = extras.getString("Status");
                            }
                            if (extras.containsKey("Message")) {
                                message = extras.getString("Message");
                            }
                            if (extras.containsKey("MSG")) {
                                message = extras.getString("MSG");
                            }
                        }
                        switch (Objects.requireNonNull(status).trim()) {
                            case "0":
                                if (!Objects.requireNonNull(message).isEmpty()) {
                                    curActivity.dlg.SuccessDialog(message);
                                }
                                break;
                            case "1":
                                if (!Objects.requireNonNull(message).isEmpty()) {
                                    curActivity.dlg.ErrorDialog(message);
                                }
                                break;
                            case "XX":
                                Intent intent = new Intent();
                                intent.putExtra("Status", "XX");
                                intent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, intent);
                                curActivity.finish();
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
    /**
     * FullURL, MainPost and params are scratch fields that actImportRecord rewrites for each
     * request from its background callable, so their values between calls are whatever the last
     * request left there.
     */
    String FullURL;
    JSONObject MainPost;
    ListMultimap<String, String> params;
    /**
     * Default tender types resolved in loadMain_Controls. EditItem uses only their descriptions,
     * to label the four Allow Tender switches, and falls back to TENDER #1 to #4 when a lookup
     * gave null.
     */
    SysTender tender1, tender2, tender3, tender4;
    /**
     * All tenders of the company, with an N/A placeholder inserted at index 0 by
     * loadMain_Controls. One adapter over this list feeds all four tender spinners in EditItem,
     * and user tender types are matched against it with indexOf.
     */
    List<SysTender> tenders = new ArrayList<>();
    /**
     * Warehouses and sales reps of the branch, each with an N/A placeholder at index 0. EditItem
     * appends a user's current warehouse or rep when it is missing so its spinner can select it;
     * those appended entries stay in these lists for later dialogs until loadMain_Controls loads
     * them again.
     */
    List<SYSWH> WHs = new ArrayList<>();
    List<SysSalesRep> SaleReps = new ArrayList<>();
    /**
     * Page most recently passed to RefreshMethod. Swipe-to-refresh and a successful save or
     * password reset reload this page rather than going back to page 1.
     */
    int last_page = 1;
    /**
     * Subscription of the search currently running. RefreshMethod disposes it before starting the
     * next search, so an older query that finishes late cannot overwrite the list with stale rows.
     */
    private Disposable searchDisposable;
    /**
     * Rows requested per page from searchSysUsers by RefreshMethod.
     */
    final int page_max = 50;
    /**
     * Template store for the profile's template company and branch, or null when none is found.
     * When present it supplies the default tenders, caps the number of users, can limit the user
     * groups offered, and decides whether EditItem takes tender settings from the switches or
     * copies them from the template.
     */
    TemplateStore mTEMPLATE;
    private LinearLayout vwPager;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    TextView txtFooter;
    private View EmptyView;
    private TextView MessageEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Biometric profile store and the manager that builds encrypted profiles; both are created in
     * onCreateView and used by DocOptions and the enroll and remove helpers.
     */
    private BioProfileDatabase db_bio;
    private SecureProfileManager manager;
    /**
     * True only when BiometricManager reports that strong biometrics or the device credential can
     * be used; it decides whether DocOptions shows the biometric enroll or disenroll button at
     * all.
     */
    private boolean VALID_BIOMETRIC = false;
    RecyclerUsersAdapter objAdapter;
    /**
     * Base address of the import endpoints: the connection's server URL with V2 appended. It is
     * computed when the fragment object is constructed, so a later change of server URL is not
     * seen by this instance.
     */
    final String API_URL = GENESIS.connection.ServerURL + "V2";
    /**
     * Current search text. The RefreshMethod callable reads it when it runs, and loadMain_Controls
     * writes it back into the search field when the view is built again.
     */
    String query = "";
    /**
     * Printer for the QR print action. GenerateAuthLinkCode builds it on the background executor
     * and assigns it on the main thread.
     */
    private MyPrinter myPrinter;

    /**
     * Finds the empty-state view and its message text. It has to run before loadMain_Controls,
     * whose first RefreshMethod result reaches ShowRecords, which uses both views.
     */
    void loadEmpty_Controls(View v) {
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    /**
     * Wires the search field, list, pager and swipe refresh, loads the lookup lists that EditItem
     * needs, checks biometric support and then loads page 1. Everything sits in one try block, so
     * a failure at any step shows an error dialog and a toast, and none of the later steps run,
     * including the first list load.
     */
    void loadMain_Controls(View v) {
        try {
            ImageButton btnMenu;
            btnMenu = v.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(view -> PageOptions());

            edtWords = v.findViewById(R.id.edtWords);

            listDoc = (RecyclerView) v.findViewById(R.id.lstEvents);
            swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);

            vwPager = (LinearLayout) v.findViewById(R.id.pagePager);
            txtFooter = (TextView) v.findViewById(R.id.txtFooter);
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());
            // The refresh spinner is hidden at once because RefreshMethod shows its own status
            // view; the reload keeps the current page instead of starting over.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });
            // Enter, numpad Enter or Search on key down takes the trimmed text as the new query
            // and searches from page 1. Returning true consumes the key so no newline or second
            // action follows; other keys and key-up events return false and reach the field
            // normally.
            edtWords.setOnKeyListener((view, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            edtWords.setText(query);
            // Tapping the field opens the app's full keyboard instead of the system one. A result
            // whose entry 0 is 0 puts entry 2 into the field and searches from page 1 with it; any
            // other code shows entry 1 as an error and leaves the query unchanged.
            edtWords.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> RESULT) {
                            String error = Utils.Number_Map_String(RESULT, 0);
                            String message = Utils.Number_Map_String(RESULT, 1);
                            String data = Utils.Number_Map_String(RESULT, 2);
                            if (error.equalsIgnoreCase("0")) {
                                edtWords.setText(data);
                                query = data;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(throwable.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            edtWords.requestFocus();

            // Default tenders come from the template's four tender types when a template exists,
            // else from entries 10 to 13 of the branch parameters. EditItem allows for any of
            // these lookups returning null.
            mTEMPLATE = myDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);
            if (mTEMPLATE != null) {
                tender1 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender1Type);
                tender2 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender2Type);
                tender3 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender3Type);
                tender4 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender4Type);
            } else {
                tender1 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 10));
                tender2 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 11));
                tender3 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 12));
                tender4 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 13));
            }
            // Each lookup list gets an N/A placeholder at index 0, so every spinner built from it
            // has a no-choice row at the top and real entries start at index 1.
            tenders = myDB.getSysTenders(GENESIS.CurrentProfile.CO);
            tenders.add(0, new SysTender(GENESIS.CurrentProfile.CO, "", "N/A"));

            WHs = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            WHs.add(0, new SYSWH("", "N/A"));

            SaleReps = myDB.getSalesReps(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            SaleReps.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", "N/A"));

            // With BIOMETRIC_STRONG combined with DEVICE_CREDENTIAL, canAuthenticate returns
            // BIOMETRIC_SUCCESS when either can be used now. Any other code, or an exception from
            // the check, leaves the flag false so the biometric button stays hidden.
            try {
                VALID_BIOMETRIC = false;
                int BioMetricCode = BiometricManager.from(curActivity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
                VALID_BIOMETRIC = (BioMetricCode == BiometricManager.BIOMETRIC_SUCCESS);
            } catch (Exception ex) {
                ex.fillInStackTrace();
                VALID_BIOMETRIC = false;
            }
            // First load of the list, using whatever query was kept in the field.
            RefreshMethod(1);
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
            ex.fillInStackTrace();
            Toast.makeText(getContext(), "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the list-level menu in the shared task dialog layout, with New User, Import Users and
     * Export To CSV and the fourth button hidden. When a template exists its name and code are
     * listed, and the user limit and current count only if the limit is non-zero. The user count
     * is read once when the menu opens and reused by the New User check. A long press on Import
     * passes true to actImportRecord, which then adds the mem-reset parameter to its requests.
     */
    protected void PageOptions() {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView txtHead = dialog.findViewById(R.id.title);
            TextView message = dialog.findViewById(R.id.message);

            ImageButton dlgBtnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
            dlgBtnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);
            Button btn4 = dialog.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New User"));
            StringBuilder note = new StringBuilder();
            int TOTAL_USERS = myDB.Total_SysUsersAll(new String[0]);
            if (mTEMPLATE != null) {
                note.append("Template Name : <b>").append(mTEMPLATE.Name).append("</b><br/>");
                note.append("Template Code : <b>").append(mTEMPLATE.Code).append("</b><br/>");
                if (mTEMPLATE.MaxUsers != 0) {
                    note.append("MAX Users : <b>").append(mTEMPLATE.MaxUsers).append("</b><br/>");
                    note.append("Total Users : <b>").append(TOTAL_USERS).append("</b><br/>");
                }
                message.setText(Utils.fromHtml(note.toString()));
                message.setVisibility(View.VISIBLE);
            } else {
                message.setVisibility(View.GONE);
            }
            btn2.setText(Utils.fromHtml("Import Users"));
            btn3.setText(Utils.fromHtml("Export To CSV"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                // The limit applies only with a template and a positive MaxUsers, and blocks once
                // the count reaches it. Example: MaxUsers 5 with 5 users shows the error; with 4
                // users EditItem opens for a new record.
                if ((mTEMPLATE) != null && (mTEMPLATE.MaxUsers > 0) && (mTEMPLATE.MaxUsers <= TOTAL_USERS)) {
                    curActivity.dlg.ErrorDialog("You have reached the maximum number of users.");
                    return;
                }
                EditItem(null);
            });
            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                actImportRecord(false);
            });
            btn2.setOnLongClickListener(v -> {
                dialog.dismiss();
                actImportRecord(true);
                return true;
            });
            btn3.setOnClickListener(v -> {
                dialog.dismiss();
                actExportCSVRecord();
            });
            txtHead.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Shows the task menu for one user from the list. Security Access and System Parameters open
     * UserParametersActivity with TYPE ACCESS or PARAM and the user, and launchActivity handles
     * what comes back. Authenticator code, Link Card and Reset Password hand off to the helpers
     * below. The biometric button shows only when VALID_BIOMETRIC is true and flips between enroll
     * and disenroll depending on whether a stored profile exists for the user code.
     */
    protected void DocOptions(SysUser USER) {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView txtHead = dialog.findViewById(R.id.title);

            ImageButton dlgBtnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
            dlgBtnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);
            Button btn4 = dialog.findViewById(R.id.btn4);
            Button btn5 = dialog.findViewById(R.id.btn5);
            Button btn6 = dialog.findViewById(R.id.btn6);

            String Current_UTL_ACCESS = Utils.Number_Map_String(GENESIS.USER_UTL_Access, 6);
            // Reset Password is offered when entry 6 of the current user's utility access is Y, or
            // when GENESIS.CURRENT_SYSUSER equals one of three fixed codes, compared ignoring
            // case; otherwise the button is removed from the layout.
            if ((Current_UTL_ACCESS.equalsIgnoreCase("Y")) || (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROBIN")) || (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROOT")) || (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("SYSADMIN"))) {
                btn1.setVisibility(View.VISIBLE);
            } else {
                btn1.setVisibility(View.GONE);
            }
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);
            btn6.setVisibility(View.VISIBLE);

            btn1.setText(Utils.fromHtml("Reset<br/>Password"));
            btn2.setText(Utils.fromHtml("Security<br/>Access"));
            btn3.setText(Utils.fromHtml("System<br/>Parameters"));
            btn4.setText(Utils.fromHtml("Generate<br/>Authenticator Code"));
            btn6.setText(Utils.fromHtml("Link Card"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.genauth_50x50), null, null);
            btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.fingerprint_50), null, null);
            btn6.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.id_card_50), null, null);
            // Each action checks the user for null, catches and shows its own failure, and
            // dismisses the menu afterwards whether or not the action succeeded.
            btn1.setOnClickListener(v -> {
                if (USER != null) {
                    try {
                        ResetItem(USER);
                    } catch (Exception ex) {
                        curActivity.dlg.ErrorDialog(ex.getMessage());
                    }
                }
                dialog.dismiss();
            });
            btn2.setOnClickListener(v -> {
                if (USER != null) {
                    try {
                        Intent i = new Intent(curActivity, UserParametersActivity.class);
                        i.putExtra("TYPE", "ACCESS");
                        i.putExtra("USER", USER);
                        launchActivity.launch(i);
                    } catch (Exception ex) {
                        Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                dialog.dismiss();
            });
            btn3.setOnClickListener(v -> {
                if (USER != null) {
                    try {
                        Intent i = new Intent(curActivity, UserParametersActivity.class);
                        i.putExtra("TYPE", "PARAM");
                        i.putExtra("USER", USER);
                        launchActivity.launch(i);
                    } catch (Exception ex) {
                        Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                dialog.dismiss();
            });
            btn4.setOnClickListener(v -> {
                if (USER != null) {
                    try {
                        GenerateAuthLinkCode(USER, "GENESIS");
                    } catch (Exception ex) {
                        Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                dialog.dismiss();
            });
            btn6.setOnClickListener(v -> {
                if (USER != null) {
                    try {
                        LinkCardProfile(USER);
                    } catch (Exception ex) {
                        Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                dialog.dismiss();
            });
            // The stored-profile lookup runs each time the menu opens. Any failure in this block
            // hides the biometric button instead of failing the whole menu.
            try {
                if (VALID_BIOMETRIC) {
                    EncryptedProfile storedProfile = db_bio.loadProfile(USER.USERCODE);
                    btn5.setVisibility(View.VISIBLE);
                    if (storedProfile != null) {
                        btn5.setText(Utils.fromHtml("Disenroll<br/>Biometric"));
                        btn5.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                        btn5.setOnClickListener(v -> {
                            try {
                                removeBiometricProfile(USER);
                            } catch (Exception ex) {
                                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                        });
                    } else {
                        btn5.setText(Utils.fromHtml("Enroll<br/>Biometric"));
                        btn5.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                        btn5.setOnClickListener(v -> {
                            try {
                                enrollBiometricProfile(USER);
                            } catch (Exception ex) {
                                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                        });
                    }
                } else {
                    btn5.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
                btn5.setVisibility(View.GONE);
            }
            // The title is set last. A null user fails here after the buttons are wired, and the
            // outer catch then shows the error instead of the menu.
            txtHead.setText(Utils.fromHtml("User <b>" + USER.USERNAME + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Printer device setting, read from entry 30 of the system settings each time an authenticator
     * code is requested.
     */
    private String PRINTER_DEVICE = "";

    /**
     * Links an NFC card to the user by putting the activity into NFC reader mode while a prompt
     * dialog is open. The profile JSON is encrypted before the prompt appears, and the tap
     * callback writes it to the tag or, failing that, reads what the card already holds. The
     * chosen value, trimmed and upper-cased, goes to saveCardToUser on the UI thread. Reader mode
     * is turned off when a tag is handled and on close, cancel or dismissal, so it does not stay
     * on after the prompt is gone.
     */
    private void LinkCardProfile(SysUser user) {
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(curActivity);
            // Without an NFC adapter, or with NFC switched off, the user gets an error and no
            // prompt or reader mode is started.
            if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
                curActivity.dlg.ErrorDialog("NFC is not available or disabled on this device.");
                return;
            }

            // dialog_view is one shared dialog slot, so any dialog already showing in it is closed
            // before this prompt takes its place.
            if (dialog_view != null && dialog_view.isShowing()) dialog_view.dismiss();
            dialog_view = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_view.setContentView(R.layout.dialog_query);
            TextView txtHead = dialog_view.findViewById(R.id.title);
            TextView message = dialog_view.findViewById(R.id.message);

            ImageButton dlgBtnClose = (ImageButton) dialog_view.findViewById(R.id.btnClose);
            ImageView imgMain = (ImageView) dialog_view.findViewById(R.id.imgMain);
            Button btnYes = (Button) dialog_view.findViewById(R.id.btnYes);
            Button btnNo = (Button) dialog_view.findViewById(R.id.btnNo);
            imgMain.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.nfc_64));

            txtHead.setText(Utils.fromHtml("Link NFC Card"));
            // Show the existing card number if one is already linked
            String existingCard = "";
            if (user.SUPERCARDNO != null && !user.SUPERCARDNO.isEmpty()) {
                existingCard = "<br/><small>Current card: <b>" + user.SUPERCARDNO + "</b></small>";
            }
            message.setText(Utils.fromHtml(
                    "Tap the NFC card to link to <b>" + user.USERNAME + "</b>. " +
                            "The user profile will be written to the card." + existingCard
            ));

            // Re-purpose the buttons: YES hidden, NO becomes Cancel
            btnYes.setVisibility(View.GONE);
            btnNo.setText(android.R.string.cancel);
            // The card profile names the user's default company and branch, the current profile's
            // server and shop codes, and the user code, with TYPE GENESIS as the first field.
            String profileJson = "{" +
                    "\"TYPE\":\"GENESIS\"," +
                    "\"CO\":\"" + user.DEFCO + "\"," +
                    "\"BRANCH\":\"" + user.DEFBRANCH + "\"," +
                    "\"CLIENT\":\"" + GENESIS.CurrentProfile.ServerCode + "\"," +
                    "\"SHOPCODE\":\"" + GENESIS.CurrentProfile.S2SCODE + "\"," +
                    "\"USERCODE\":\"" + user.USERCODE + "\"" +
                    "}";
            // Encrypt the payload before it is written to the card
            String encryptedPayload;
            // If encryption fails the method returns before the prompt is shown or reader mode is
            // enabled, so there is nothing to turn off.
            try {
                encryptedPayload = NFCUtils.generateCardNo(profileJson);
            } catch (Exception cryptoEx) {
                curActivity.dlg.ErrorDialog("Failed to prepare card data: " + cryptoEx.getMessage());
                return;
            }
            final String payloadToWrite = encryptedPayload;

            // Writes the payload to the tapped card and links the resulting card data to the user
            final NfcAdapter.ReaderCallback readerCallback = tag -> {
                // Try to write to tag if writable
                boolean written = NFCUtils.writeTag(tag, payloadToWrite);
                Log.i("NFC", "write profilePayload ok=" + written);
                // The written payload is linked; a card that can't be written is linked by its current data
                String readResult = payloadToWrite;
                if (!written) {
                    // First try to read NDEF text already on the card
                    String ndefText = NFCUtils.readNdefTag(tag);
                    if (ndefText != null && !ndefText.trim().isEmpty()) {
                        readResult = ndefText;
                        Log.d("CARD", "NDEF data read");
                    } else {
                        // Fallback to tag ID
                        readResult = NFCUtils.readTagId(tag);
                        Log.d("CARD_TAG_ID", "tag ID read");
                    }
                }
                // The lambdas below need effectively final values, hence the chain of final
                // copies. The linked value is trimmed and upper-cased, so a read of " ab12 " is
                // stored as AB12.
                String finalReadResult = readResult;
                boolean finalWritten = written;
                String finalReadResult1 = finalReadResult.trim().toUpperCase();
                // Reader mode is turned off inside the callback before the UI work is posted, so
                // later taps while the prompt is closing are not delivered here.
                nfcAdapter.disableReaderMode(curActivity);
                final String finalResult = finalReadResult1;
                // The reader callback does not run on the UI thread, so dismissal and saving are
                // posted with runOnUiThread. An empty value shows an error and nothing is linked.
                curActivity.runOnUiThread(() -> {
                    dialog_view.dismiss();
                    if (finalResult.isEmpty()) {
                        curActivity.dlg.ErrorDialog("Could not read NFC card data. Please try again.");
                        return;
                    }
                    // Persist the card number on the user record
                    saveCardToUser(user, finalResult, finalWritten);
                });
            };
            // Reader mode listens for NFC-A, B, F and V tags with no extra options; while it is
            // on, tags for this activity arrive in readerCallback.
            nfcAdapter.enableReaderMode(curActivity,
                    readerCallback,
                    NfcAdapter.FLAG_READER_NFC_A |
                            NfcAdapter.FLAG_READER_NFC_B |
                            NfcAdapter.FLAG_READER_NFC_F |
                            NfcAdapter.FLAG_READER_NFC_V,
                    null
            );

            // Cancel button and close button both stop reader mode and dismiss
            dlgBtnClose.setOnClickListener(v -> {
                nfcAdapter.disableReaderMode(curActivity);
                dialog_view.dismiss();
            });
            btnNo.setOnClickListener(v -> {
                nfcAdapter.disableReaderMode(curActivity);
                dialog_view.dismiss();
            });
            // The dismiss listener covers every way the prompt can close, including dismissal from
            // the tag callback, so reader mode is turned off whenever the prompt is gone.
            dialog_view.setOnDismissListener(d -> nfcAdapter.disableReaderMode(curActivity));
            dialog_view.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            curActivity.dlg.ErrorDialog("NFC error: " + ex.getMessage());
        }
    }

    /**
     * Persists the card number on the user record and creates the update trigger.
     *
     * @param user       The user to link the card to
     * @param cardNo     The card data written to or read from the NFC tag
     * @param wroteToTag Whether the profile was written to the card (RW vs read-only)
     */
    private void saveCardToUser(SysUser user, String cardNo, boolean wroteToTag) {
        // Checks and the save run in a callable on the IO scheduler; the result holds 0 or X in
        // entry 0 and the message in entry 1, and onNext shows it as a success or an error.
        curActivity.dlg.StatusView(true, "Linking NFC card...");

        Observable
                .fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    // Check if the card is already assigned to another user
                    SysUser existingUser = myDB.getSysUser_ByCard(
                            GENESIS.CurrentProfile.CO,
                            GENESIS.CurrentProfile.BRANCH,
                            cardNo
                    );
                    // The same card may stay with the same user, so relinking the card a user
                    // already holds passes; only a match on a different user code is refused. The
                    // lookup is limited to the current company and branch.
                    if (existingUser != null && !existingUser.USERCODE.equalsIgnoreCase(user.USERCODE)) {
                        result.put(0, "X");
                        result.put(1, "That card is already linked to another user.");
                        return result;
                    }
                    // Length checks come after the ownership check and allow 4 to 20 characters
                    // inclusive. A 21-character value is refused, and so is a 3-character one.
                    if (cardNo.length() > 20) {
                        result.put(0, "X");
                        result.put(1, "The card ID must be 20 characters or fewer.");
                        return result;
                    }
                    if (cardNo.length() < 4) {
                        result.put(0, "X");
                        result.put(1, "The card ID must be at least 4 characters.");
                        return result;
                    }

                    // The card number is set on the passed SysUser before saving, so that object
                    // keeps the new number even if updateSysUser returns false.
                    user.SUPERCARDNO = cardNo;
                    boolean saved = myDB.updateSysUser(user);
                    // A trigger naming the user by code and record ID is created only for a
                    // successful save made while a current profile exists.
                    if (saved && GENESIS.CurrentProfile != null) {
                        myDB.createAppTrigger(
                                GENESIS.CurrentProfile.CO,
                                GENESIS.CurrentProfile.BRANCH,
                                "USER", "UPDATE", "", user.USERCODE,
                                "", "", "",
                                String.valueOf(user.recID), ""
                        );
                    }
                    if (saved) {
                        // wroteToTag changes only the wording of the success message; the link is
                        // stored either way, with a note when the profile could not be written to
                        // the tag.
                        String writeMsg = wroteToTag
                                ? " Profile written to card."
                                : " <small>(Tag is read-only \u2014 profile not written to card.)</small>";
                        result.put(0, "0");
                        result.put(1, "NFC card linked to <b>" + user.USERNAME + "</b>." + writeMsg);
                    } else {
                        result.put(0, "X");
                        result.put(1, "Couldn't link the NFC card. Please try again.");
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> RESULT) {
                        curActivity.dlg.StatusView(false, "");
                        String error = Utils.Number_Map_String(RESULT, 0);
                        String message = Utils.Number_Map_String(RESULT, 1);
                        if (error.equalsIgnoreCase("0")) {
                            curActivity.dlg.SuccessDialog(message);
                        } else {
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        // onError only appears if the callable itself throws, for example from the
                        // database calls; the status view is cleared before the message is shown.
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog("Error linking NFC card: " + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Requests an authenticator setup code for the user from the server and shows it as a QR image
     * that can be shared as text or as an image, or printed. The printer is built on the
     * background executor and handed to the main thread, while the code request runs on the IO
     * scheduler. The second argument is passed straight to GenerateAppAuthCode. A null user shows
     * an error and nothing is requested.
     */
    void GenerateAuthLinkCode(SysUser USR, String USER) {
        try {
            if (USR != null) {
                // Printing later uses myPrinter, which is set only once this background
                // construction has posted back to the main thread.
                bgExecutor.execute(() -> {
                    MyPrinter tmp_myPrinter = new MyPrinter(curActivity);
                    mainHandler.post(() -> myPrinter = tmp_myPrinter);
                });

                // ── Load printer settings on the UI thread ──
                PRINTER_DEVICE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 30);
                curActivity.dlg.StatusView(true, "Please wait...");

                // ── Request the code on the IO scheduler ──
                Observable.fromCallable(() -> {
                    try {
                        if (GENESIS.CurrentProfile != null) {
                            SysBranch mBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                            String NOTES = "";
                            // The branch name is sent when the branch record is found, otherwise
                            // an empty string.
                            SparseArray<String> result = GENESIS.connection.GenerateAppAuthCode(GENESIS.CurrentProfile, USER, "USER", USR.USERCODE, "", mBranch != null ? mBranch.BRName : "");
                            NOTES = Utils.Number_Map_String(result, 2);
                            return NOTES;
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                    return "";
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                            }

                            @Override
                            public void onNext(@NonNull String NOTES) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    if (!NOTES.isEmpty()) {
                                        Bitmap imgQR = null;
                                        try {
                                            // The QR image is 300 by 300. If it cannot be built
                                            // the dialog still opens with a null image, and Share
                                            // Image then does nothing because it checks for null.
                                            imgQR = Utils.GenerateQRCode(NOTES, 300, 300);
                                        } catch (Exception ex) {
                                            ex.fillInStackTrace();
                                        }
                                        String decription = "Usercode: <b>" + USR.USERCODE + "</b><br>Username: <b>" + USR.USERNAME + "</b>";
                                        final Bitmap FinalImgQR = imgQR;
                                        curActivity.dlg.ImageDialog("Setup Code", imgQR, decription, true, true, new DialogUtils.DialogImageListenerCallback() {
                                            @Override
                                            public void onShareText() {
                                                try {
                                                    // Share text sends the raw code string; a false
                                                    // return means no app accepted the share.
                                                    boolean okText = Utils.ShareText(curActivity, "Genesis Authenticator Code", NOTES);
                                                    if (!okText) {
                                                        curActivity.dlg.ErrorDialog("No app on this device can share text.");
                                                    }
                                                } catch (Exception ex) {
                                                    // Failures inside the share and print actions are
                                                    // rethrown as RuntimeException instead of being
                                                    // shown in a dialog.
                                                    throw new RuntimeException(ex);
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                curActivity.dlg.ErrorDialog("Couldn't generate the authentication code. Please try again.");
                                            }

                                            @Override
                                            public void onClose() {

                                            }

                                            @Override
                                            public void onShareImage() {
                                                try {
                                                    if (FinalImgQR != null) {
                                                        boolean okText = Utils.ShareImage(curActivity, "genAuthCode_" + USR.USERCODE, FinalImgQR);
                                                        if (!okText) {
                                                            curActivity.dlg.ErrorDialog("No app on this device can share text.");
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    throw new RuntimeException(ex);
                                                }
                                            }

                                            @Override
                                            public void onPrint() {
                                                try {
                                                    // The printed slip holds the code as a QR with a
                                                    // fixed title, plus the user code and name as plain
                                                    // text lines. A print result whose entry 0 is not 0
                                                    // shows an error.
                                                    String slip_desc = "Usercode: " + USR.USERCODE + "\n" +
                                                            "Username: " + USR.USERNAME;
                                                    StringBuilder OUTPUT = MyPrinter.QR_CODE_Slip(null, null, NOTES, "Genesis Authenticator Code", slip_desc);
                                                    myPrinter.PrintSlip(curActivity, "genAuthCode" + USR.USERCODE, OUTPUT, RESULT -> {
                                                        String error = Utils.Number_Map_String(RESULT, 0);
                                                        if (!error.equalsIgnoreCase("0")) {
                                                            curActivity.dlg.ErrorDialog("Couldn't print the QR code. Please try again.");
                                                        }
                                                    });
                                                } catch (Exception ex) {
                                                    throw new RuntimeException(ex);
                                                }
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog("Couldn't generate the authentication code. Please try again.");
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                }


                            }

                            @Override
                            public void onError(@NonNull Throwable throwable) {
                                curActivity.dlg.ErrorDialog(throwable.getMessage());
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                curActivity.dlg.ErrorDialog("This user record is not valid.");
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

    }

    /**
     * Replaces the local users and user groups with the server's copies, then downloads access
     * rights and parameters for those users and groups in pages of 1000, and finally generates
     * default access for each active group. All network and database work runs in one callable on
     * the IO scheduler, and progress text is pushed through the dialog helper as each stage
     * starts. Errors from the paged stages collect in LOCAL_IMPORT and turn the result into X; a
     * clean run reports the totals, or Done, and the list reloads from page 1 when the success
     * dialog closes.
     */
    void actImportRecord(boolean MEM_CLEAR) {
        try {
            // The post body is prepared on the calling thread first; a failure here is ignored and
            // leaves the previous MainPost in place.
            MainPost = GENESIS.connection.getMainPostObject();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable
                    .fromCallable(() -> {
                        SparseArray<String> RESULT = new SparseArray<>();
                        String RESULT_MESSAGE = "";
                        String RESULT_OUTPUT = "";
                        try {
                            // Without a registered profile the callable returns E-0006 before
                            // anything is cleared or downloaded.
                            if (GENESIS.CurrentProfile == null) {
                                RESULT.put(0, "E-0006");
                                RESULT.put(1, "This app is not registered.");
                                return RESULT;
                            }
                            // The license-skip flag is forced to Y while the requests run, and the
                            // saved value is written back once the default access has been
                            // generated.
                            String API_LICENSE_SKIP = GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP = "Y";
                            String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                            String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            String PAGE_MAX = String.valueOf(1000);
                            //import common parameters
                            GENESIS.connection.getSysCommonParameters(myDB);
                            // Collects the errors of the paged imports
                            String LOCAL_IMPORT = "";
                            List<SysUser> itemList = new ArrayList<>();

                            // Local users and groups are emptied before the downloads start, so
                            // the tables are refilled only from what the server returns in this
                            // run.
                            myDB.clearSysUser();
                            myDB.clearSysUserGroup();
                            //import users
                            curActivity.dlg.StatusView(true, "Importing <strong>Users</strong>...");
                            // Users and groups come from LOCAL-AUTH endpoints under API_URL, each
                            // in one request with the global parameters, the company and an empty
                            // keyword; MEM_CLEAR adds mem-reset to these requests as well.
                            FullURL = Utils.CombineURL(API_URL, "LOCAL-AUTH/SYSUSERS");
                            params = ArrayListMultimap.create();
                            params = GENESIS.connection.AddGlobalParams(params, false);
                            params.put("co", CO);
                            params.put("branch", BRANCH);
                            params.put("keyword", "");
                            if (MEM_CLEAR) {
                                params.put("mem-reset", "");
                            }
                            JsonObject jsonResult = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                            if (jsonResult != null) {
                                myDB.clearSysUser();
                                String RESULT_CODE = ObjectJsonUtils.JSON_String(jsonResult, "CODE");
                                if (RESULT_CODE.equalsIgnoreCase("0")) {
                                    if (jsonResult.get("RESULT") instanceof JsonArray) {
                                        JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                            if (jsonObject != null) {
                                                SysUser mItem = JSONObjectConvert.JSON2USER(jsonObject);
                                                // Rows without a user code are skipped, and a user
                                                // with no default company gets the current company
                                                // and branch.
                                                if (!mItem.USERCODE.isEmpty()) {
                                                    if (mItem.DEFCO.isEmpty()) {
                                                        mItem.DEFCO = CO;
                                                        mItem.DEFBRANCH = BRANCH;
                                                    }
                                                    boolean itemResult = myDB.updateSysUser(mItem);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    RESULT_MESSAGE = ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE");
                                }
                            }
                            //import user groups
                            curActivity.dlg.StatusView(true, "Importing <strong>User Group</strong>...");
                            FullURL = Utils.CombineURL(API_URL, "LOCAL-AUTH/SYSUSERGROUP");
                            params = ArrayListMultimap.create();
                            params = GENESIS.connection.AddGlobalParams(params, false);
                            params.put("co", CO);
                            params.put("keyword", "");
                            if (MEM_CLEAR) {
                                params.put("mem-reset", "");
                            }
                            jsonResult = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                            if (jsonResult != null) {
                                String RESULT_CODE = ObjectJsonUtils.JSON_String(jsonResult, "CODE");
                                if (RESULT_CODE.equalsIgnoreCase("0")) {
                                    if (jsonResult.get("RESULT") instanceof JsonArray) {
                                        JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                            if (jsonObject != null) {
                                                SysUserGroup mItem = JSONObjectConvert.JSON2USERGROUP(jsonObject);
                                                if (!mItem.USERGROUP.isEmpty()) {
                                                    // Every group saved is stamped with the current
                                                    // company, whatever the server sent.
                                                    mItem.CO = CO;
                                                    boolean itemResult = myDB.updateSysUserGroup(mItem);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    RESULT_MESSAGE = ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE");
                                }
                            }
                            // Paging state shared by the four paged stages; each stage resets it
                            // before its loop.
                            int RESULT_TOTAL = 0;
                            boolean FOUND_CONNECTION_ISSUE = false;
                            int PAGE = 1;
                            int TOTAL_PAGES = 1;
                            // The user code list is built from the table just refilled, so it
                            // holds only the users imported above; when it is empty the two user
                            // stages are skipped entirely.
                            itemList = myDB.getSysUsers();
                            JSONArray jsonUsers = new JSONArray();
                            for (SysUser user : itemList) {
                                jsonUsers.put(user.USERCODE);
                            }
                            if (jsonUsers.length() > 0) {
                                //import user access
                                do {
                                    try {
                                        // The progress text shows the page, the total once more
                                        // than one page is known, and the page size; page 2 of 3
                                        // reads User Access [2/3]*1000.
                                        curActivity.dlg.publishStatus("Importing <strong>User Access [" + PAGE + ((TOTAL_PAGES > 1) ? ("/" + TOTAL_PAGES) : "") + "]*" + PAGE_MAX + "</strong>...");
                                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USER-ACCESS");
                                        params = ArrayListMultimap.create();
                                        params.put("co_code", CO);
                                        params.put("branch_code", BRANCH);
                                        params.put("page", String.valueOf(PAGE));
                                        params.put("pagemax", PAGE_MAX);
                                        params.put("pagination", "Y");
                                        if (MEM_CLEAR) {
                                            params.put("mem-reset", "Y");
                                        }
                                        params = GENESIS.connection.AddGlobalParams(params, false);
                                        MainPost = GENESIS.connection.getMainPostObject();
                                        MainPost.put("usercodes", jsonUsers);
                                        jsonResult = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, "");
                                        if (jsonResult != null) {
                                            String RESULT_CODE = ObjectJsonUtils.JSON_String(jsonResult, "CODE");
                                            if (RESULT_CODE.equalsIgnoreCase("0")) {
                                                if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                    JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");
                                                    // RESULT_TOTAL is overwritten on every page, so the
                                                    // summary line reports the total given on the last
                                                    // page read, not a count of rows saved.
                                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                    PAGE = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");
                                                    for (int i = 0; i < jsonArray.size(); i++) {
                                                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                                        if (jsonObject != null) {
                                                            SysAccess mItem = new SysAccess();
                                                            mItem.CO = CO;
                                                            mItem.Branch = BRANCH;
                                                            mItem.MODCODE = ObjectJsonUtils.JSON_String(jsonObject, "MODCODE");
                                                            mItem.USERCODE = ObjectJsonUtils.JSON_String(jsonObject, "USERCODE");
                                                            mItem.USERGROUP = "";
                                                            mItem.AccessNO = ObjectJsonUtils.JSON_Int(jsonObject, "ACCESSNO");
                                                            mItem.AccessValue = ObjectJsonUtils.JSON_String(jsonObject, "OPTIONS");
                                                            // An access row with no OPTIONS is stored as N, and
                                                            // rows with ACCESSNO 0 or less are not saved.
                                                            if (mItem.AccessValue.isEmpty()) {
                                                                mItem.AccessValue = "N";
                                                            }
                                                            if (mItem.AccessNO > 0) {
                                                                boolean itemResult = myDB.updateSysUserAccess(mItem, true);
                                                            }
                                                        }
                                                    }
                                                }
                                                PAGE++;
                                                continue;
                                            } else {
                                                RESULT_MESSAGE = ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE");
                                                LOCAL_IMPORT += RESULT_MESSAGE + "<br/>";
                                            }
                                        }
                                    } catch (Exception ex) {
                                        LOCAL_IMPORT += ex.getMessage() + "<br/>";
                                    }
                                    // A missing response, an error code or a failed request ends the paging
                                    FOUND_CONNECTION_ISSUE = true;
                                }
                                while (((PAGE <= TOTAL_PAGES) && (!FOUND_CONNECTION_ISSUE)));
                                // Only a positive total adds a summary line to RESULT_OUTPUT.
                                if (RESULT_TOTAL > 0) {
                                    RESULT_OUTPUT += "User Access <strong>" + RESULT_TOTAL + "</strong> Imported!" + "<br/>";
                                }
                                //IMPORT USER PARAMS
                                RESULT_TOTAL = 0;
                                FOUND_CONNECTION_ISSUE = false;
                                PAGE = 1;
                                TOTAL_PAGES = 1;
                                do {
                                    try {
                                        curActivity.dlg.publishStatus("Importing <strong>User Parameters [" + PAGE + ((TOTAL_PAGES > 1) ? ("/" + TOTAL_PAGES) : "") + "]*" + PAGE_MAX + "</strong>...");
                                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USER-PARAMETERS");
                                        params = ArrayListMultimap.create();
                                        params.put("co_code", CO);
                                        params.put("branch_code", BRANCH);
                                        params.put("page", String.valueOf(PAGE));
                                        params.put("pagemax", PAGE_MAX);
                                        params.put("pagination", "Y");
                                        if (MEM_CLEAR) {
                                            params.put("mem-reset", "Y");
                                        }
                                        params = GENESIS.connection.AddGlobalParams(params, false);
                                        MainPost = GENESIS.connection.getMainPostObject();
                                        MainPost.put("usercodes", jsonUsers);
                                        jsonResult = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, "");
                                        if (jsonResult != null) {
                                            String RESULT_CODE = ObjectJsonUtils.JSON_String(jsonResult, "CODE");
                                            if (RESULT_CODE.equalsIgnoreCase("0")) {
                                                if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                    JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");
                                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                    PAGE = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");
                                                    for (int i = 0; i < jsonArray.size(); i++) {
                                                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                                        if (jsonObject != null) {
                                                            SysParameter mItem = new SysParameter();
                                                            mItem.CO = CO;
                                                            mItem.Branch = BRANCH;
                                                            mItem.MODCODE = ObjectJsonUtils.JSON_String(jsonObject, "MODCODE");
                                                            mItem.USERCODE = ObjectJsonUtils.JSON_String(jsonObject, "USERCODE");
                                                            mItem.USERGROUP = "";
                                                            mItem.paramNO = ObjectJsonUtils.JSON_Int(jsonObject, "PARAMNO");
                                                            mItem.paramValue = ObjectJsonUtils.JSON_String(jsonObject, "PARAMVALUE");
                                                            // Parameter rows with PARAMNO 0 or less are not
                                                            // saved.
                                                            if (mItem.paramNO > 0) {
                                                                boolean itemResult = myDB.updateSysUserParam(mItem, true);
                                                            }
                                                        }
                                                    }
                                                }
                                                PAGE++;
                                                continue;
                                            } else {
                                                RESULT_MESSAGE = ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE");
                                                LOCAL_IMPORT += RESULT_MESSAGE + "<br/>";
                                            }
                                        }

                                    } catch (Exception ex) {
                                        LOCAL_IMPORT += ex.getMessage() + "<br/>";
                                    }
                                    FOUND_CONNECTION_ISSUE = true;
                                }
                                while (((PAGE <= TOTAL_PAGES) && (!FOUND_CONNECTION_ISSUE)));
                                if (RESULT_TOTAL > 0) {
                                    RESULT_OUTPUT += "User Parameters <strong>" + RESULT_TOTAL + "</strong> Imported!" + "<br/>";
                                }
                            }
                            // The group stages use the active groups now stored locally; with
                            // none, both group stages are skipped and the default-access loop
                            // below has no groups to process.
                            List<SysUserGroup> listUserGroup = myDB.getSysUserGroups_Active(CO);
                            JSONArray jsonUserGroups = new JSONArray();
                            for (SysUserGroup ug : listUserGroup) {
                                jsonUserGroups.put(ug.USERGROUP);
                            }
                            if (jsonUserGroups.length() > 0) {
                                //IMPORT USERGROUP ACCESS
                                RESULT_TOTAL = 0;
                                FOUND_CONNECTION_ISSUE = false;
                                PAGE = 1;
                                TOTAL_PAGES = 1;
                                do {
                                    try {
                                        curActivity.dlg.publishStatus("Importing <strong>Usergroup Access [" + PAGE + ((TOTAL_PAGES > 1) ? ("/" + TOTAL_PAGES) : "") + "]*" + PAGE_MAX + "</strong>...");
                                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USERGROUP-ACCESS");
                                        params = ArrayListMultimap.create();
                                        params.put("co_code", CO);
                                        params.put("branch_code", BRANCH);
                                        params.put("page", String.valueOf(PAGE));
                                        params.put("pagemax", PAGE_MAX);
                                        params.put("pagination", "Y");
                                        if (MEM_CLEAR) {
                                            params.put("mem-reset", "Y");
                                        }
                                        params = GENESIS.connection.AddGlobalParams(params, false);
                                        MainPost = GENESIS.connection.getMainPostObject();
                                        MainPost.put("usergroups", jsonUserGroups);
                                        jsonResult = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, "");
                                        if (jsonResult != null) {
                                            String RESULT_CODE = ObjectJsonUtils.JSON_String(jsonResult, "CODE");
                                            if (RESULT_CODE.equalsIgnoreCase("0")) {
                                                if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                    JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");
                                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                    PAGE = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");
                                                    for (int i = 0; i < jsonArray.size(); i++) {
                                                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                                        if (jsonObject != null) {
                                                            SysAccess mItem = new SysAccess();
                                                            mItem.CO = CO;
                                                            mItem.Branch = BRANCH;
                                                            mItem.MODCODE = ObjectJsonUtils.JSON_String(jsonObject, "MODCODE");
                                                            mItem.USERCODE = "";
                                                            mItem.USERGROUP = ObjectJsonUtils.JSON_String(jsonObject, "USERGROUP");
                                                            mItem.AccessName = ObjectJsonUtils.JSON_String(jsonObject, "ACCESSNAME");
                                                            mItem.AccessNO = ObjectJsonUtils.JSON_Int(jsonObject, "ACCESSNO");
                                                            mItem.AccessValue = ObjectJsonUtils.JSON_String(jsonObject, "OPTIONS");
                                                            if (mItem.AccessValue.isEmpty()) {
                                                                mItem.AccessValue = "N";
                                                            }
                                                            if (mItem.AccessNO > 0) {
                                                                boolean itemResult = myDB.updateSysUserGroupAccess(mItem, true);
                                                            }
                                                        }
                                                    }
                                                }
                                                PAGE++;
                                                continue;
                                            } else {
                                                RESULT_MESSAGE = ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE");
                                                LOCAL_IMPORT += RESULT_MESSAGE + "<br/>";
                                            }
                                        }
                                    } catch (Exception ex) {
                                        LOCAL_IMPORT += ex.getMessage() + "<br/>";
                                    }
                                    FOUND_CONNECTION_ISSUE = true;
                                }
                                while (((PAGE <= TOTAL_PAGES) && (!FOUND_CONNECTION_ISSUE)));
                                if (RESULT_TOTAL > 0) {
                                    RESULT_OUTPUT += "Usergroup Access <strong>" + RESULT_TOTAL + "</strong> Imported!" + "<br/>";
                                }
                                //IMPORT USERGROUP PARAMS
                                RESULT_TOTAL = 0;
                                FOUND_CONNECTION_ISSUE = false;
                                PAGE = 1;
                                TOTAL_PAGES = 1;
                                do {
                                    try {
                                        curActivity.dlg.publishStatus("Importing <strong>Usergroup Parameters [" + PAGE + ((TOTAL_PAGES > 1) ? ("/" + TOTAL_PAGES) : "") + "]*" + PAGE_MAX + "</strong>...");
                                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USERGROUP-PARAMETERS");
                                        params = ArrayListMultimap.create();
                                        params.put("co_code", CO);
                                        params.put("branch_code", BRANCH);
                                        params.put("page", String.valueOf(PAGE));
                                        params.put("pagemax", PAGE_MAX);
                                        params.put("pagination", "Y");
                                        if (MEM_CLEAR) {
                                            params.put("mem-reset", "Y");
                                        }
                                        params = GENESIS.connection.AddGlobalParams(params, false);
                                        MainPost = GENESIS.connection.getMainPostObject();
                                        MainPost.put("usergroups", jsonUserGroups);
                                        jsonResult = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, "");
                                        if (jsonResult != null) {
                                            String RESULT_CODE = ObjectJsonUtils.JSON_String(jsonResult, "CODE");
                                            if (RESULT_CODE.equalsIgnoreCase("0")) {
                                                if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                    JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");
                                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                    PAGE = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");
                                                    for (int i = 0; i < jsonArray.size(); i++) {
                                                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                                        if (jsonObject != null) {
                                                            SysParameter mItem = new SysParameter();
                                                            mItem.CO = CO;
                                                            mItem.Branch = BRANCH;
                                                            mItem.MODCODE = ObjectJsonUtils.JSON_String(jsonObject, "MODCODE");
                                                            mItem.USERCODE = "";
                                                            mItem.paramName = "";
                                                            mItem.USERGROUP = ObjectJsonUtils.JSON_String(jsonObject, "USERGROUP");
                                                            mItem.paramNO = ObjectJsonUtils.JSON_Int(jsonObject, "PARAMNO");
                                                            mItem.paramValue = ObjectJsonUtils.JSON_String(jsonObject, "PARAMVALUE");
                                                            if (mItem.paramNO > 0) {
                                                                try {
                                                                    // The parameter name is filled from the common
                                                                    // parameter of type U with the same module code and
                                                                    // number; a failed lookup is only logged and the row
                                                                    // is saved with an empty name.
                                                                    CommonSysParams mParam = myDB.getSysCommonParameter("U", mItem.MODCODE, mItem.paramNO);
                                                                    if (mParam != null) {
                                                                        mItem.paramName = mParam.PARMNAME;
                                                                    }
                                                                } catch (Exception ex2) {
                                                                    Log.e("IMPORT", "{COMMON-PARAMETERS}" + ex2.getMessage());
                                                                }
                                                                boolean itemResult = myDB.updateSysUserGroupParam(mItem, true);
                                                            }
                                                        }
                                                    }
                                                }
                                                PAGE++;
                                                continue;
                                            } else {
                                                RESULT_MESSAGE = ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE");
                                                LOCAL_IMPORT += RESULT_MESSAGE + "<br/>";
                                            }
                                        }
                                    } catch (Exception ex) {
                                        LOCAL_IMPORT += ex.getMessage() + "<br/>";
                                    }
                                    FOUND_CONNECTION_ISSUE = true;
                                }
                                while (((PAGE <= TOTAL_PAGES) && (!FOUND_CONNECTION_ISSUE)));

                                if (RESULT_TOTAL > 0) {
                                    RESULT_OUTPUT += "Usergroup Parameters <strong>" + RESULT_TOTAL + "</strong> Imported!" + "<br/>";
                                }
                            }
                            //generate defaults
                            List<SysAccess> listDefaultAccess = myDB.getSysUserGroupAccesses("SYS", "SYS", "SYS", "APP");
                            for (SysUserGroup usergroup : listUserGroup) {
                                Utils.GenerateDefaultAccess(myDB, CO, BRANCH, usergroup.USERGROUP, listDefaultAccess);
                            }
                            GENESIS.API_LICENSE_SKIP = API_LICENSE_SKIP;
                            // Local parameters are loaded again from the database after the
                            // import, using the fragment's session.
                            GENESIS.ReLoadLocalParameters(myDB, session);
                            // Result codes: 0 with the summary or Done when no paged stage
                            // recorded an error, X with the collected errors otherwise, and E-0006
                            // with the exception message when the callable fails or no profile is
                            // registered.
                            if (LOCAL_IMPORT.isEmpty()) {
                                RESULT.put(0, "0");
                                if (RESULT_OUTPUT.isEmpty()) {
                                    RESULT.put(1, "Done");
                                } else {
                                    RESULT.put(1, RESULT_OUTPUT);
                                }
                            } else {
                                RESULT.put(0, "X");
                                RESULT.put(1, LOCAL_IMPORT);
                            }
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            RESULT.put(0, "E-0006");
                            RESULT.put(1, ex.getMessage());
                            RESULT.put(2, "");
                        }
                        return RESULT;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> RESULT) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String ERROR = Utils.Number_Map_String(RESULT, 0);
                                String MESSAGE = Utils.Number_Map_String(RESULT, 1);
                                // A missing code is shown as an error with whatever message came
                                // back.
                                if (ERROR.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(MESSAGE);
                                    return;
                                }
                                if (ERROR.equalsIgnoreCase("0")) {
                                    // The list reloads from page 1 whether the success dialog
                                    // closes normally or reports an error.
                                    curActivity.dlg.SuccessDialog(MESSAGE, new DialogUtils.DialogListenerCallback() {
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
                                    curActivity.dlg.ErrorDialog(MESSAGE);
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {
                            curActivity.dlg.ErrorDialog(throwable.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Request code passed with the storage permission request in actExportCSVRecord.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, although the request below asks for read and write
     * together.
     */
    private boolean hasFilePermission() {
        return ContextCompat.checkSelfPermission(curActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the company and branch users to a CSV file through exportSysUsersToCSV on the IO
     * scheduler, then offers the exports folder. Without the write permission it asks for storage
     * permissions and returns, so the user has to choose Export again after granting. A success
     * code opens GENESIS.EXPORTS_DIR whether the dialog closes normally or reports an error; any
     * other code shows the message as an error.
     */
    void actExportCSVRecord() {
        try {
            final String[] PERMS_STORAGE = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            };
            if (!hasFilePermission()) {
                Toast.makeText(curActivity, "Storage permission is required to continue.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(curActivity, PERMS_STORAGE, REQUEST_CODE);
                return;
            }
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable
                    .fromCallable(() -> {
                        SparseArray<String> RESULT = new SparseArray<>();
                        try {
                            String[] STATUS = new String[]{};
                            // The database helper gets an empty status array, an empty keyword and
                            // a fixed 1000, and its SparseArray is returned as it is.
                            RESULT = myDB.exportSysUsersToCSV(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, STATUS, "", 1000);

                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            // If the export throws, the empty array created above is filled with
                            // E-0006 and the exception message instead.
                            RESULT.put(0, "E-0006");
                            RESULT.put(1, ex.getMessage());
                            RESULT.put(2, "");
                        }
                        return RESULT;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> RESULT) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String ERROR = Utils.Number_Map_String(RESULT, 0);
                                String MESSAGE = Utils.Number_Map_String(RESULT, 1);
                                if (ERROR.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(MESSAGE);
                                    return;
                                }
                                if (ERROR.equalsIgnoreCase("0")) {
                                    curActivity.dlg.SuccessDialog(MESSAGE, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            //open folder
                                            Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            //open folder
                                            Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                        }
                                    });
                                } else {
                                    curActivity.dlg.ErrorDialog(MESSAGE);
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {
                            curActivity.dlg.ErrorDialog(throwable.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Swaps between the list and the empty view. The empty message is set on every call, and focus
     * returns to the search field so a new search can be typed at once.
     */
    private void ShowRecords(boolean hasRecords) {
        MessageEmpty.setText(Utils.fromHtml("No users found."));
        if (hasRecords) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
        edtWords.requestFocus();
    }

    /**
     * Builds the footer and page buttons from the paging values the last search left in myDB. With
     * more than one page it shows First (<<), the page before the current one, the current page in
     * the accent style without a click handler, the page after it, and Last (>>). Example: page 3
     * of 5 gives <<, 2, 3, 4, >>; page 1 of 5 gives 1, 2, >>; page 5 of 5 gives <<, 4, 5. With one
     * page only the footer shows 1/1; with a page count of 0 the footer shows the row count of
     * this result.
     */
    private void ShowPagination(int CURR, List<SysUser> result) {
        int TOTPAGES = myDB.TOTAL_PAGES;
        if (TOTPAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            if ((myDB.TOTAL_PAGES > 0) && (myDB.TOTAL_PAGES != 1)) {
                // A current page beyond the total leaves the button bar empty, with only the
                // footer text set.
                if (CURR <= myDB.TOTAL_PAGES) {
                    boolean active = false;
                    // pageCount 2 makes the loop below add exactly one following page.
                    int pageCount = 2;
                    if (CURR > 1) {
                        Button Page_N = new Button(curActivity);
                        Page_N.setLayoutParams(params);
                        Page_N.setTag(1);
                        Page_N.setText("<<");
                        Page_N.setHint("First Page");
                        // Each button carries its target page in its tag, and the handler reads it
                        // back from the view instead of capturing a loop variable.
                        Page_N.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(Page_N);
                        for (int ii = CURR - 1; ii < CURR; ii++) {
                            if (ii > 0) {
                                Button Page_D = new Button(curActivity);
                                Page_D.setLayoutParams(params);
                                Page_D.setTag(ii);
                                Page_D.setText(String.valueOf(ii));
                                Page_D.setHint("Page " + ii);
                                Page_D.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                                vwPager.addView(Page_D);
                            }
                        }
                    } else {
                        active = true;
                    }
                    if (active) {
                        Button Page_C;
                        if (CURR == myDB.TOTAL_PAGES) {
                            Page_C = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        } else {
                            Page_C = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        }
                        Page_C.setLayoutParams(params);
                        Page_C.setTag(CURR);
                        Page_C.setText(String.valueOf(CURR));
                        Page_C.setHint("Page " + CURR);
                        vwPager.addView(Page_C);
                    } else {
                        if (CURR == myDB.TOTAL_PAGES) {
                            Button Page_C = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                            Page_C.setLayoutParams(params);
                            Page_C.setTag(CURR);
                            Page_C.setText(String.valueOf(CURR));
                            Page_C.setHint("Page " + CURR);
                            vwPager.addView(Page_C);
                        } else {
                            Button Page_C = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                            Page_C.setLayoutParams(params);
                            Page_C.setTag(CURR);
                            Page_C.setText(String.valueOf(CURR));
                            Page_C.setHint("Page " + CURR);
                            vwPager.addView(Page_C);
                        }
                    }
                    for (int ii = CURR + 1; ii < (CURR + pageCount); ii++) {
                        if (ii <= myDB.TOTAL_PAGES) {
                            Button Page_U = new Button(curActivity);
                            Page_U.setLayoutParams(params);
                            Page_U.setTag(ii);
                            Page_U.setText(String.valueOf(ii));
                            Page_U.setHint("Page " + ii);
                            Page_U.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(Page_U);
                        }
                    }
                    if (CURR < myDB.TOTAL_PAGES) {
                        Button Page_M = new Button(curActivity);
                        Page_M.setLayoutParams(params);
                        Page_M.setTag(myDB.TOTAL_PAGES);
                        Page_M.setText(">>");
                        Page_M.setHint("Last Page");
                        Page_M.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(Page_M);
                    }
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + result.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Loads one page of users matching query for the current company and branch and rebinds the
     * list. The search runs on RxJava's single scheduler, so searches execute one after another,
     * and the previous subscription is disposed first so only the newest result is shown. A
     * database error in the search is swallowed and shown as an empty page. Each result gets a new
     * adapter whose row clicks open DocOptions and whose edit clicks open EditItem; the other row
     * actions do nothing here.
     */
    private void RefreshMethod(int page) {
        last_page = page;
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading records...");

        Observable
                .fromCallable(() -> {
                    List<SysUser> result = new ArrayList<>();
                    try {
                        String[] STATUS = new String[]{};
                        // this.query is read when the callable runs, not when RefreshMethod is
                        // called.
                        result = myDB.searchSysUsers(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, STATUS, this.query, page, page_max);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                    return result;
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SysUser>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<SysUser> result) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // Pagination is drawn from the page argument, before the new adapter
                            // is set.
                            ShowPagination(page, result);
                            objAdapter = new RecyclerUsersAdapter(true, result);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerUsersAdapter.ClickListener() {
                                @Override
                                public void onItemLongClick(View v, int position) {
                                }

                                @Override
                                public void onDeleteClick(View v, int position) {
                                }

                                @Override
                                public void onItemClick(View v, int position) {
                                    // position indexes the list captured for this adapter, so each
                                    // row maps to the user it shows.
                                    SysUser USER = result.get(position);
                                    if (USER != null) {
                                        try {
                                            DocOptions(USER);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(ex.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onEditClick(View v, int position) {
                                    SysUser USER = result.get(position);
                                    if (USER != null) {
                                        try {
                                            EditItem(USER);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(ex.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onResetClick(View v, int position) {
                                    SysUser USER = result.get(position);
                                }

                                @Override
                                public void onSysAccessClick(View v, SysUser user) {

                                }

                                @Override
                                public void onSysParamsClick(View v, SysUser user) {

                                }

                            });
                            // The empty view follows the size of the result, and a failure while
                            // binding shows the empty view together with the error.
                            ShowRecords(!result.isEmpty());
                        } catch (Exception ex) {
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        curActivity.dlg.ErrorDialog(throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Opens the full-width user editor for an existing user, or for a new one when User is null.
     * It fills the spinners from the lists loaded in loadMain_Controls and from the database,
     * selects the user's current values, and on Save checks the input, creates a till when none is
     * chosen and writes the user on the IO scheduler. For a new user, a template with a non-zero
     * limit is checked first and the dialog is not shown when the count is over that limit.
     */
    void EditItem(SysUser User) {
        try {
            // The dialog is anchored to the top of the screen, full width with wrap-content
            // height.
            GenesisDialog dialog_edit = new GenesisDialog(curActivity, Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog_edit.setContentView(R.layout.dialog_edit_user);
            TextView txtTitle = dialog_edit.findViewById(R.id.title);
            ImageButton btnClose = (ImageButton) dialog_edit.findViewById(R.id.btnClose);
            Button button = (Button) dialog_edit.findViewById(R.id.button);
            Button btnResetCard = (Button) dialog_edit.findViewById(R.id.btnResetCard);
            TextInputEditText txtCode = (TextInputEditText) dialog_edit.findViewById(R.id.txtCode);
            TextInputEditText txtDesc = (TextInputEditText) dialog_edit.findViewById(R.id.txtDesc);
            TextInputEditText txtPhone = (TextInputEditText) dialog_edit.findViewById(R.id.txtPhone);
            TextInputEditText txtEmail = (TextInputEditText) dialog_edit.findViewById(R.id.txtEmail);
            // Each text field opens the app's full keyboard on tap; a result whose entry 0 is 0
            // puts entry 2 into the field, any other code shows entry 1 as an error.
            txtCode.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> RESULT) {
                            String error = Utils.Number_Map_String(RESULT, 0);
                            String message = Utils.Number_Map_String(RESULT, 1);
                            String data = Utils.Number_Map_String(RESULT, 2);
                            if (error.equalsIgnoreCase("0")) {
                                txtCode.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(throwable.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            txtDesc.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> RESULT) {
                            String error = Utils.Number_Map_String(RESULT, 0);
                            String message = Utils.Number_Map_String(RESULT, 1);
                            String data = Utils.Number_Map_String(RESULT, 2);
                            if (error.equalsIgnoreCase("0")) {
                                txtDesc.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(throwable.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            txtPhone.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtPhone, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> RESULT) {
                            String error = Utils.Number_Map_String(RESULT, 0);
                            String message = Utils.Number_Map_String(RESULT, 1);
                            String data = Utils.Number_Map_String(RESULT, 2);
                            if (error.equalsIgnoreCase("0")) {
                                txtPhone.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(throwable.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            txtEmail.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> RESULT) {
                            String error = Utils.Number_Map_String(RESULT, 0);
                            String message = Utils.Number_Map_String(RESULT, 1);
                            String data = Utils.Number_Map_String(RESULT, 2);
                            if (error.equalsIgnoreCase("0")) {
                                txtEmail.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(throwable.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            Spinner spStatus = (Spinner) dialog_edit.findViewById(R.id.spStatus);
            Spinner spDefTill = (Spinner) dialog_edit.findViewById(R.id.spDefTill);
            Spinner spDefWH = (Spinner) dialog_edit.findViewById(R.id.spDefWH);
            Spinner spDefSALEREP = (Spinner) dialog_edit.findViewById(R.id.spDefSALEREP);
            Spinner spUserGroup = (Spinner) dialog_edit.findViewById(R.id.spUserGroup);
            Spinner spTender1Type = (Spinner) dialog_edit.findViewById(R.id.spTender1Type);
            Spinner spTender2Type = (Spinner) dialog_edit.findViewById(R.id.spTender2Type);
            Spinner spTender3Type = (Spinner) dialog_edit.findViewById(R.id.spTender3Type);
            Spinner spTender4Type = (Spinner) dialog_edit.findViewById(R.id.spTender4Type);

            Switch swtAllowCardTender = (Switch) dialog_edit.findViewById(R.id.swtAllowCardTender);
            Switch swtAllowCashTender = (Switch) dialog_edit.findViewById(R.id.swtAllowCashTender);
            Switch swtAllowVoucherTender = (Switch) dialog_edit.findViewById(R.id.swtAllowVoucherTender);
            Switch swtAllowTransferTender = (Switch) dialog_edit.findViewById(R.id.swtAllowTransferTender);
            Switch swtAllowChequeTender = (Switch) dialog_edit.findViewById(R.id.swtAllowChequeTender);

            Switch swtAllowTender1 = (Switch) dialog_edit.findViewById(R.id.swtAllowTender1);
            Switch swtAllowTender2 = (Switch) dialog_edit.findViewById(R.id.swtAllowTender2);
            Switch swtAllowTender3 = (Switch) dialog_edit.findViewById(R.id.swtAllowTender3);
            Switch swtAllowTender4 = (Switch) dialog_edit.findViewById(R.id.swtAllowTender4);

            Switch swtSupervisor = (Switch) dialog_edit.findViewById(R.id.swtSupervisor);
            Switch swtAllowViewCost = (Switch) dialog_edit.findViewById(R.id.swtAllowViewCost);
            Switch swtAllowViewProfit = (Switch) dialog_edit.findViewById(R.id.swtAllowViewProfit);

            View vwTenders = dialog_edit.findViewById(R.id.vwTenders);

            // All four tender spinners share one adapter over the fragment's tenders list.
            vwTenders.setVisibility(View.VISIBLE);
            TenderTypesAdapter objAdapter_TENDERS = new TenderTypesAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, tenders);
            spTender1Type.setAdapter(objAdapter_TENDERS);
            spTender2Type.setAdapter(objAdapter_TENDERS);
            spTender3Type.setAdapter(objAdapter_TENDERS);
            spTender4Type.setAdapter(objAdapter_TENDERS);
            btnClose.setOnClickListener(view -> dialog_edit.dismiss());
            List<SysUserGroup> listUSERGROUP = new ArrayList<>();
            // A template whose owner group is OWNER limits the choice to two fixed groups, OWNER
            // and TILL; otherwise all groups of the company are offered.
            if (mTEMPLATE != null) {
                if (mTEMPLATE.OwnerUsergroup.equalsIgnoreCase("OWNER")) {
                    listUSERGROUP.add(new SysUserGroup(GENESIS.CurrentProfile.CO, "OWNER", "Shop Owner"));
                    listUSERGROUP.add(new SysUserGroup(GENESIS.CurrentProfile.CO, "TILL", "Till User"));
                } else {
                    listUSERGROUP = myDB.getSysUserGroups(GENESIS.CurrentProfile.CO);
                }
            } else {
                listUSERGROUP = myDB.getSysUserGroups(GENESIS.CurrentProfile.CO);
            }
            spUserGroup.setAdapter(new spUserGroupAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, listUSERGROUP));
            // Tills come from getPOSTillMastersWithNoUser, called with the edited user's code or
            // an empty code for a new user, with an N/A placeholder added at index 0.
            List<POSTillMaster> listTILLS = myDB.getPOSTillMastersWithNoUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, (User != null) ? User.USERCODE : "");
            listTILLS.add(0, new POSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", "N/A"));
            spDefTill.setAdapter(new spPOSTillMasterAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, listTILLS));
            spDefSALEREP.setAdapter(new SpSaleRepsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, SaleReps));
            spDefWH.setAdapter(new SpSysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, WHs));
            // The switch labels use the default tender descriptions, or TENDER #1 to #4 when a
            // default was not found.
            swtAllowTender1.setText(((tender1 != null) ? tender1.TENDERDESC : "TENDER #1") + "?");
            swtAllowTender2.setText(((tender2 != null) ? tender2.TENDERDESC : "TENDER #2") + "?");
            swtAllowTender3.setText(((tender3 != null) ? tender3.TENDERDESC : "TENDER #3") + "?");
            swtAllowTender4.setText(((tender4 != null) ? tender4.TENDERDESC : "TENDER #4") + "?");
            if (User != null) {
                txtDesc.setText(User.USERNAME);
                txtCode.setText(User.USERCODE);
                txtPhone.setText(User.PHONE);
                txtEmail.setText(User.EMAIL);
                // A switch is on only for a Y flag, compared ignoring case; any other value,
                // including an empty one, leaves it off.
                swtAllowCashTender.setChecked(User.AllowCash.equalsIgnoreCase("Y"));
                swtAllowCardTender.setChecked(User.AllowCreditCards.equalsIgnoreCase("Y"));
                swtAllowVoucherTender.setChecked(User.AllowVouchers.equalsIgnoreCase("Y"));
                swtAllowTransferTender.setChecked(User.AllowTransfers.equalsIgnoreCase("Y"));
                swtAllowChequeTender.setChecked(User.AllowCheques.equalsIgnoreCase("Y"));
                swtAllowTender1.setChecked(User.AllowTenderType1.equalsIgnoreCase("Y"));
                swtAllowTender2.setChecked(User.AllowTenderType2.equalsIgnoreCase("Y"));
                swtAllowTender3.setChecked(User.AllowTenderType3.equalsIgnoreCase("Y"));
                swtAllowTender4.setChecked(User.AllowTenderType4.equalsIgnoreCase("Y"));

                swtSupervisor.setChecked(User.SUPERVISOR.equalsIgnoreCase("Y"));
                swtAllowViewCost.setChecked(User.AllowViewCost.equalsIgnoreCase("Y"));
                swtAllowViewProfit.setChecked(User.AllowViewProfit.equalsIgnoreCase("Y"));

                // The user's group is appended when missing so indexOf finds it; this group list
                // lives only for this dialog, unlike the rep and warehouse lists below, which
                // belong to the fragment.
                SysUserGroup SysUG = new SysUserGroup(GENESIS.CurrentProfile.CO, User.USERGROUP);
                if (!listUSERGROUP.contains(SysUG)) {
                    listUSERGROUP.add(SysUG);
                }
                spUserGroup.setSelection(listUSERGROUP.indexOf(SysUG));
                spDefTill.setSelection(listTILLS.indexOf(new POSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, User.DEFTILLNO)));
                // Status A, H and X select spinner rows 0, 1 and 2; any other status passes -1.
                if (User.STATUS.equalsIgnoreCase("A")) {
                    spStatus.setSelection(0);
                } else if (User.STATUS.equalsIgnoreCase("H")) {
                    spStatus.setSelection(1);
                } else if (User.STATUS.equalsIgnoreCase("X")) {
                    spStatus.setSelection(2);
                } else {
                    spStatus.setSelection(-1);
                }
                SysSalesRep rep = new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, User.DEFSALESREP, User.DEFSALESREP);
                if (!SaleReps.contains(rep)) {
                    SaleReps.add(rep);
                }
                spDefSALEREP.setSelection(SaleReps.indexOf(rep));
                SYSWH userWH = new SYSWH(User.DEFWH, User.DEFWH);
                if (!WHs.contains(userWH)) {
                    WHs.add(userWH);
                }
                spDefWH.setSelection(WHs.indexOf(userWH));
                // Tender spinners select the user's tender types by company and type; a type not
                // in the list passes -1.
                spTender1Type.setSelection(tenders.indexOf(new SysTender(GENESIS.CurrentProfile.CO, User.TenderType1)));
                spTender2Type.setSelection(tenders.indexOf(new SysTender(GENESIS.CurrentProfile.CO, User.TenderType2)));
                spTender3Type.setSelection(tenders.indexOf(new SysTender(GENESIS.CurrentProfile.CO, User.TenderType3)));
                spTender4Type.setSelection(tenders.indexOf(new SysTender(GENESIS.CurrentProfile.CO, User.TenderType4)));
                // Reset Card is shown only when the user already has a card number.
                if (User.SUPERCARDNO.isEmpty()) {
                    btnResetCard.setVisibility(View.GONE);
                } else {
                    btnResetCard.setVisibility(View.VISIBLE);
                }
            } else {
                btnResetCard.setVisibility(View.GONE);
                //user template
                if ((mTEMPLATE) != null) {
                    // For a new user only a count above MaxUsers stops the editor. Example:
                    // MaxUsers 5 with 6 users shows the error; with 5 users the editor still
                    // opens, though the PageOptions check would already have refused.
                    if (mTEMPLATE.MaxUsers != 0) {
                        int TOTAL_USERS = myDB.Total_SysUsersAll(new String[0]);
                        if (mTEMPLATE.MaxUsers < TOTAL_USERS) {
                            curActivity.dlg.ErrorDialog("You have reached the maximum number of users.");
                            return;
                        }
                    }
                }
            }
            // Reset Card clears the card number and saves at once on the UI thread, apart from the
            // Save button. It is visible only for an existing user with a card, so User is set
            // whenever this runs.
            btnResetCard.setOnClickListener(view -> {
                User.SUPERCARDNO = "";
                boolean itemResult = myDB.updateSysUser(User);
                if (itemResult) {
                    btnResetCard.setVisibility(View.GONE);
                    myDB.createAppTrigger(User.DEFCO, User.DEFBRANCH, "USER", "UPDATE", "", User.USERCODE, "", "", "", String.valueOf(User.recID), "");
                    curActivity.dlg.SuccessDialog("Done.");
                } else {
                    curActivity.dlg.ErrorDialog("Couldn't save User. Please try again.");
                }
            });
            // Save reuses the SysUser being edited or builds a new one, then fills it from the
            // controls in this order: identity, defaults for a new user, supervisor and view
            // rights, tender settings, required fields, warehouse, rep, till, group and status.
            // The database write starts only after all of these pass.
            button.setOnClickListener(v -> {
                final SysUser Nuser = (User != null) ? User : new SysUser();
                // The code is upper-cased and passed through Utils.CodeFormat before every check
                // and before it is stored.
                String n_code = Utils.CodeFormat(Objects.requireNonNull(txtCode.getText()).toString().toUpperCase());
                // Reserved-code and duplicate checks run only for a new user or a changed code, so
                // an existing user saved under its own code passes.
                if ((User == null) || (!User.USERCODE.equalsIgnoreCase(n_code))) {
                    // Codes listed in GENESIS.bad_user are refused, compared ignoring case.
                    if (java.util.Arrays.stream(GENESIS.bad_user).anyMatch(n_code::equalsIgnoreCase)) {
                        curActivity.dlg.ErrorDialog("That usercode is not allowed. Please choose a different one.");
                        return;
                    }
                    // Duplicates are looked up in the current company and branch.
                    if (myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, n_code) != null) {
                        curActivity.dlg.ErrorDialog("That usercode is already in use.");
                        return;
                    }
                }

                // Company and branch are set from the current profile on every save, so an edited
                // user takes them as its defaults.
                Nuser.DEFCO = GENESIS.CurrentProfile.CO;
                Nuser.DEFBRANCH = GENESIS.CurrentProfile.BRANCH;
                Nuser.USERNAME = Objects.requireNonNull(txtDesc.getText()).toString();
                Nuser.USERCODE = n_code;
                Nuser.PHONE = Objects.requireNonNull(txtPhone.getText()).toString();
                Nuser.EMAIL = Objects.requireNonNull(txtEmail.getText()).toString();
                // A new user starts with the listed allow flags N, no card, not supervisor,
                // ProfitCalcCost D and empty tender forms; the fields set below then overwrite
                // those the dialog controls.
                if (User == null) {
                    Nuser.AllowCheques = "N";
                    Nuser.AllowTenderType1 = "N";
                    Nuser.AllowTenderType2 = "N";
                    Nuser.AllowTenderType3 = "N";
                    Nuser.AllowTenderType4 = "N";
                    Nuser.AllowViewCost = "N";
                    Nuser.AllowViewProfit = "N";
                    Nuser.AllowVouchers = "N";
                    Nuser.AllowTransfers = "N";
                    Nuser.SUPERCARDNO = "";
                    Nuser.SUPERVISOR = "N";
                    Nuser.ProfitCalcCost = "D";
                    Nuser.TenderForm1 = "";
                    Nuser.TenderForm2 = "";
                    Nuser.TenderForm3 = "";
                    Nuser.TenderForm4 = "";
                }
                // Supervisor and both view rights follow the switches for new and existing users
                // alike.
                Nuser.SUPERVISOR = swtSupervisor.isChecked() ? "Y" : "N";

                Nuser.AllowViewCost = swtAllowViewCost.isChecked() ? "Y" : "N";
                Nuser.AllowViewProfit = swtAllowViewProfit.isChecked() ? "Y" : "N";
                // With a template that does not allow tender editing, the tender switches and
                // spinners are ignored and the template's flags and tender types are copied;
                // cheques and transfers are not set on that path.
                if (mTEMPLATE != null) {
                    if (mTEMPLATE.EditTenderTypes.equalsIgnoreCase("Y")) {
                        Nuser.AllowCreditCards = (swtAllowCardTender.isChecked() ? "Y" : "N");
                        Nuser.AllowCash = (swtAllowCashTender.isChecked() ? "Y" : "N");
                        Nuser.AllowVouchers = (swtAllowVoucherTender.isChecked() ? "Y" : "N");
                        Nuser.AllowTransfers = (swtAllowTransferTender.isChecked() ? "Y" : "N");
                        Nuser.AllowCheques = (swtAllowChequeTender.isChecked() ? "Y" : "N");
                        Nuser.AllowTenderType1 = (swtAllowTender1.isChecked() ? "Y" : "N");
                        Nuser.AllowTenderType2 = (swtAllowTender2.isChecked() ? "Y" : "N");
                        Nuser.AllowTenderType3 = (swtAllowTender3.isChecked() ? "Y" : "N");
                        Nuser.AllowTenderType4 = (swtAllowTender4.isChecked() ? "Y" : "N");
                        SysTender s1 = (SysTender) spTender1Type.getSelectedItem();
                        SysTender s2 = (SysTender) spTender2Type.getSelectedItem();
                        SysTender s3 = (SysTender) spTender3Type.getSelectedItem();
                        SysTender s4 = (SysTender) spTender4Type.getSelectedItem();
                        Nuser.TenderType1 = (s1 != null) ? s1.TENDERTYPE : "";
                        Nuser.TenderType2 = (s2 != null) ? s2.TENDERTYPE : "";
                        Nuser.TenderType3 = (s3 != null) ? s3.TENDERTYPE : "";
                        Nuser.TenderType4 = (s4 != null) ? s4.TENDERTYPE : "";
                    } else {
                        Nuser.AllowCreditCards = mTEMPLATE.AllowCreditCard;
                        Nuser.AllowCash = mTEMPLATE.AllowCash;
                        Nuser.AllowVouchers = mTEMPLATE.AllowVoucher;
                        Nuser.AllowTenderType1 = mTEMPLATE.AllowTender1;
                        Nuser.AllowTenderType2 = mTEMPLATE.AllowTender2;
                        Nuser.AllowTenderType3 = mTEMPLATE.AllowTender3;
                        Nuser.AllowTenderType4 = mTEMPLATE.AllowTender4;
                        Nuser.TenderType1 = mTEMPLATE.Tender1Type;
                        Nuser.TenderType2 = mTEMPLATE.Tender2Type;
                        Nuser.TenderType3 = mTEMPLATE.Tender3Type;
                        Nuser.TenderType4 = mTEMPLATE.Tender4Type;
                    }
                } else {
                    Nuser.AllowCreditCards = (swtAllowCardTender.isChecked() ? "Y" : "N");
                    Nuser.AllowCash = (swtAllowCashTender.isChecked() ? "Y" : "N");
                    Nuser.AllowVouchers = (swtAllowVoucherTender.isChecked() ? "Y" : "N");
                    Nuser.AllowCheques = (swtAllowChequeTender.isChecked() ? "Y" : "N");
                    Nuser.AllowTransfers = (swtAllowTransferTender.isChecked() ? "Y" : "N");
                    Nuser.AllowTenderType1 = (swtAllowTender1.isChecked() ? "Y" : "N");
                    Nuser.AllowTenderType2 = (swtAllowTender2.isChecked() ? "Y" : "N");
                    Nuser.AllowTenderType3 = (swtAllowTender3.isChecked() ? "Y" : "N");
                    Nuser.AllowTenderType4 = (swtAllowTender4.isChecked() ? "Y" : "N");
                    SysTender s1 = (SysTender) spTender1Type.getSelectedItem();
                    SysTender s2 = (SysTender) spTender2Type.getSelectedItem();
                    SysTender s3 = (SysTender) spTender3Type.getSelectedItem();
                    SysTender s4 = (SysTender) spTender4Type.getSelectedItem();
                    Nuser.TenderType1 = (s1 != null) ? s1.TENDERTYPE : "";
                    Nuser.TenderType2 = (s2 != null) ? s2.TENDERTYPE : "";
                    Nuser.TenderType3 = (s3 != null) ? s3.TENDERTYPE : "";
                    Nuser.TenderType4 = (s4 != null) ? s4.TENDERTYPE : "";
                }
                // Code, name and phone are required and checked in that order; email may be empty.
                if (Nuser.USERCODE.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please enter a code.");
                    return;
                }
                if (Nuser.USERNAME.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please enter a name.");
                    return;
                }
                if (Nuser.PHONE.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please enter a phone number.");
                    return;
                }
                if (spDefWH.getSelectedItem() != null) {
                    SYSWH wh = (SYSWH) spDefWH.getSelectedItem();
                    if (wh != null) {
                        Nuser.DEFWH = wh.WH;
                    }
                }
                if (spDefSALEREP.getSelectedItem() != null) {
                    SysSalesRep rep = (SysSalesRep) spDefSALEREP.getSelectedItem();
                    if (rep != null) {
                        Nuser.DEFSALESREP = rep.RepCode;
                    }
                }
                // A missing selection, or a selected till with an empty number, leaves DEFTILLNO
                // empty, and a new till is created below.
                if (spDefTill.getSelectedItem() != null) {
                    Nuser.DEFTILLNO = "";
                    POSTillMaster till = (POSTillMaster) spDefTill.getSelectedItem();
                    if (till != null) {
                        Nuser.DEFTILLNO = till.TILLNO;
                    }
                } else {
                    Nuser.DEFTILLNO = "";
                }
                if (Nuser.DEFTILLNO.isEmpty()) {
                    //create a new till for user
                    int LastNumber = myDB.LAST_POSTillMaster_TILLNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                    if ((LastNumber == 0) || (LastNumber >= 999)) {
                        LastNumber = 99;
                    }
                    do {
                        LastNumber++;
                    }
                    while (myDB.checkTillNoExist(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, String.valueOf(LastNumber)));
                    POSTillMaster till = new POSTillMaster();
                    till.CO = GENESIS.CurrentProfile.CO;
                    till.Branch = GENESIS.CurrentProfile.BRANCH;
                    till.NAME = Nuser.USERNAME + " - TILL";
                    till.DefaultName = Nuser.USERNAME + " - TILL";
                    if (LastNumber > 0) {
                        till.TILLNO = String.valueOf(LastNumber);
                    } else {
                        till.TILLNO = "";
                    }
                    // The new till is named after the user, saved with status C, OFFLINETILL Y and
                    // every other listed flag N.
                    till.STATUS = "C";
                    till.ExpressTill = "N";
                    till.SysLock = "N";
                    till.AdminTill = "N";
                    till.RETURNTILL = "N";
                    till.RETURNVOUCHERS = "N";
                    till.ParkSalesOnly = "N";
                    till.TellerTill = "N";
                    till.RELIEFTILL = "N";
                    till.CASHDEVICE = "N";
                    till.OFFLINETILL = "Y";
                    if (till.TILLNO.isEmpty()) {
                        curActivity.dlg.ErrorDialog("Please enter a till number.");
                        return;
                    }
                    // The till is saved and triggered on the UI thread before the user save starts
                    // on the IO scheduler.
                    boolean tillResult = myDB.updatePOSTillMaster(till);
                    if (!tillResult) {
                        curActivity.dlg.ErrorDialog("Couldn't save Till Master. Please try again.");
                        return;
                    }
                    myDB.createAppTrigger(till.CO, till.Branch, "TILL", "UPDATE", "", till.TILLNO, "", "", "", "", "");
                    Nuser.DEFTILLNO = till.TILLNO;
                    try {
                        // The till spinner is refilled for this user afterwards; this save does
                        // not read its selection again.
                        List<POSTillMaster> listTILLS2 = myDB.getPOSTillMastersWithNoUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Nuser.USERCODE);
                        spDefTill.setAdapter(new spPOSTillMasterAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, listTILLS2));
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }
                if (spUserGroup.getSelectedItem() != null) {
                    SysUserGroup group = (SysUserGroup) spUserGroup.getSelectedItem();
                    if (group != null) {
                        Nuser.USERGROUP = group.USERGROUP;
                    }
                }
                if (spStatus.getSelectedItem() != null) {
                    // Status is taken from the spinner text through Utils.StripCode; an empty
                    // result falls back to A.
                    Nuser.STATUS = Utils.StripCode(spStatus.getSelectedItem().toString());
                }
                if (Nuser.STATUS.isEmpty()) {
                    Nuser.STATUS = "A";
                }
                // An empty warehouse falls back to entry 1 of the branch parameters and an empty
                // sales rep to GEN.
                if (Nuser.DEFWH.isEmpty()) {
                    Nuser.DEFWH = Utils.Number_Map_String(GENESIS.BR_Param, 1);
                }
                if (Nuser.DEFSALESREP.isEmpty()) {
                    Nuser.DEFSALESREP = "GEN";
                }
                if (Nuser.DEFTILLNO.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please enter a till number.");
                    return;
                }
                // The status view stays up until onNext; the callable reports 0 for success and EX
                // for any failure.
                curActivity.dlg.StatusView(true, "Please wait...");
                Observable
                        .fromCallable(() -> {
                            SparseArray<String> RESULT = new SparseArray<>();
                            try {
                                boolean USER_PSWD_ISNEW = false;
                                // A user without a password gets a fixed default one, and entry 2
                                // of the result carries a note showing it so the success dialog
                                // can display it; an existing password is kept.
                                if (Nuser.USERPSWD.isEmpty()) {
                                    Nuser.USERPSWD = "ABC123";
                                    USER_PSWD_ISNEW = true;
                                }
                                // An empty default account becomes CASH.
                                if (Nuser.DEFACCOUNT.isEmpty()) {
                                    Nuser.DEFACCOUNT = "CASH";
                                }
                                // A user without an ID gets one drawn as 8 followed by the output
                                // of GenerateRandomNumbersKeys(4), parsed with String2Int,
                                // repeating until checkSysUser_UserExist reports it unused. If
                                // that call returns 0427 the ID is 80427.
                                if (Nuser.USERID <= 0) {
                                    do {
                                        String id = "8" + Utils.GenerateRandomNumbersKeys(4);
                                        Nuser.USERID = Utils.String2Int(id);
                                    }
                                    while (myDB.checkSysUser_UserExist(Nuser.USERID));
                                }
                                // A till held by a different user code in the user's branch stops
                                // the save with EX and names that user; a user keeps its own till.
                                SysUser userTill = myDB.getSysUser_ByTill(Nuser.DEFBRANCH, Nuser.DEFTILLNO);
                                if ((userTill != null) && (!userTill.USERCODE.equalsIgnoreCase(Nuser.USERCODE))) {
                                    String Txt = "Till Number <strong>" + Nuser.DEFTILLNO + "</strong> is used by User <strong>" + userTill.USERCODE + " - " + userTill.USERNAME + "</strong>!";
                                    RESULT.append(0, "EX");
                                    RESULT.append(1, Txt);
                                    return RESULT;
                                }
                                boolean itemResult = myDB.updateSysUser(Nuser);
                                if (itemResult) {
                                    // The trigger carries the user's company, code and record ID
                                    // with an empty branch.
                                    myDB.createAppTrigger(Nuser.DEFCO, "", "USER", "UPDATE", "", Nuser.USERCODE, "", "", "", String.valueOf(Nuser.recID), "");
                                    RESULT.append(0, "0");
                                    RESULT.append(1, "Done");
                                    if (USER_PSWD_ISNEW) {
                                        String Txt = "Password is <strong>" + Nuser.USERPSWD + "</strong>";
                                        RESULT.append(2, Txt);
                                    }
                                } else {
                                    String Txt = "Couldn't save User. Please try again.";
                                    RESULT.append(0, "EX");
                                    RESULT.append(1, Txt);
                                }
                            } catch (Exception ex) {
                                RESULT.append(0, "EX");
                                RESULT.append(1, ex.getMessage());
                            }
                            return RESULT;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> RESULT) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    // Only code 0 closes the editor. EX or an empty code leaves it
                                    // open with the message so the input can be corrected. On
                                    // success the password note, if any, is shown, the current
                                    // page reloads and Utils.RegisterOnceServerWork is called with
                                    // a name built from the app ID.
                                    String Error = Utils.Number_Map_String(RESULT, 0);
                                    String Message = Utils.Number_Map_String(RESULT, 1);
                                    String NOTES = Utils.Number_Map_String(RESULT, 2);
                                    if (!Error.isEmpty()) {
                                        if (Error.equalsIgnoreCase("0")) {
                                            if (!NOTES.isEmpty()) {
                                                curActivity.dlg.SuccessDialog(NOTES);
                                            }
                                            try {
                                                RefreshMethod(last_page);
                                                Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                            } catch (Exception ex) {
                                                ex.fillInStackTrace();
                                            }
                                            dialog_edit.dismiss();
                                        } else {
                                            curActivity.dlg.ErrorDialog(Message);
                                        }
                                    } else {
                                        curActivity.dlg.ErrorDialog(Message);
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable throwable) {
                                curActivity.dlg.ErrorDialog(throwable.getMessage());
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            });
            if (User != null) {
                txtTitle.setText(Utils.fromHtml("Edit User: " + User.USERCODE));
            } else {
                txtTitle.setText(Utils.fromHtml("New User"));
            }
            dialog_edit.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Asks for confirmation, then on YES sets the user's password to the fixed default and its
     * password date to now, saves, writes an audit row and an app trigger, and reports the new
     * password in entry 2. The work runs on the IO scheduler, and the confirmation dialog closes
     * only after a successful save.
     */
    void ResetItem(SysUser CoInfo) {
        try {
            // This local dialog_view hides the field of the same name, so the dismiss calls below
            // close only this prompt.
            GenesisDialog dialog_view = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_view.setContentView(R.layout.dialog_query);
            TextView txtTitle = dialog_view.findViewById(R.id.title);
            TextView message = dialog_view.findViewById(R.id.message);
            ImageButton btnClose = (ImageButton) dialog_view.findViewById(R.id.btnClose);
            Button btnYes = (Button) dialog_view.findViewById(R.id.btnYes);
            Button btnNo = (Button) dialog_view.findViewById(R.id.btnNo);
            btnClose.setOnClickListener(view -> dialog_view.dismiss());
            btnNo.setOnClickListener(view -> dialog_view.dismiss());
            btnYes.setOnClickListener(view -> {
                try {
                    curActivity.dlg.StatusView(true, "Please wait...");
                    Observable
                            .fromCallable(() -> {
                                SparseArray<String> RESULT = new SparseArray<>();
                                try {
                                    // PSWDDATE is the current time formatted with
                                    // GENESIS.dateFormat.
                                    String CurrentDate = GENESIS.dateFormat.format(new Date());
                                    CoInfo.PSWDDATE = CurrentDate;
                                    CoInfo.USERPSWD = "ABC123";
                                    boolean itemResult = myDB.updateSysUser(CoInfo);
                                    if (itemResult) {
                                        // Password values are masked in the audit trail
                                        myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "UTL", "USER", CoInfo.USERCODE, "", "", "UPDATE PASSWORD: " + CoInfo.USERCODE, "USERPSWD", "", "******", "******");
                                        myDB.createAppTrigger(CoInfo.DEFCO, "", "USER", "UPDATE", "", CoInfo.USERCODE, "", "", "", String.valueOf(CoInfo.recID), "");
                                        RESULT.append(0, "0");
                                        RESULT.append(1, "Done");
                                        // Entry 2 carries the new password so onNext can show it
                                        // in a success dialog.
                                        String Txt = "Password is <strong>" + CoInfo.USERPSWD + "</strong>";
                                        RESULT.append(2, Txt);
                                    } else {
                                        String Txt = "Couldn't save User. Please try again.";
                                        RESULT.append(0, "EX");
                                        RESULT.append(1, Txt);
                                    }
                                } catch (Exception ex) {
                                    RESULT.append(0, "EX");
                                    RESULT.append(1, ex.getMessage());
                                }
                                return RESULT;
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                }

                                @Override
                                public void onNext(@NonNull SparseArray<String> RESULT) {
                                    curActivity.dlg.StatusView(false, "");
                                    try {
                                        String Error = Utils.Number_Map_String(RESULT, 0);
                                        String Message = Utils.Number_Map_String(RESULT, 1);
                                        String NOTES = Utils.Number_Map_String(RESULT, 2);
                                        if (!Error.isEmpty()) {
                                            if (Error.equalsIgnoreCase("0")) {
                                                if (!NOTES.isEmpty()) {
                                                    curActivity.dlg.SuccessDialog(NOTES);
                                                }
                                                try {
                                                    RefreshMethod(last_page);
                                                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                                } catch (Exception ex) {
                                                    ex.fillInStackTrace();
                                                }
                                                dialog_view.dismiss();
                                            } else {
                                                curActivity.dlg.ErrorDialog(Message);
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog(Message);
                                        }
                                    } catch (Exception ex) {
                                        curActivity.dlg.ErrorDialog(ex.getMessage());
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable throwable) {
                                    curActivity.dlg.ErrorDialog(throwable.getMessage());
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            btnNo.setText("[NO]");
            btnYes.setText("[YES]");
            txtTitle.setText(Utils.fromHtml("Are You Sure!"));
            message.setText(Utils.fromHtml("Are you sure you want ro reset password for <b>" + CoInfo.USERNAME + "</b>?"));
            dialog_view.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    // ==================================================================================
    // BIOMETRIC PROFILE ENROLLMENT — called from the dialog
    // ==================================================================================
    private void enrollBiometricProfile(SysUser user) {
        // The whole user record goes to JSON and, with its code, name and group, to
        // SecureProfileManager.enrollProfile. The returned profile is saved in the biometric
        // database, which DocOptions then finds by user code; any failure is shown as Not
        // Supported with its message.
        try {
            // Build the profile data that should be encrypted and stored
            JSONObject profileData = ObjectJsonUtils.getJSON(user);

            EncryptedProfile encryptedProfile = manager.enrollProfile(
                    user.USERCODE,
                    user.USERNAME,
                    user.USERGROUP,
                    profileData.toString());

            // Save the encrypted profile
            db_bio.saveProfile(encryptedProfile);

            curActivity.dlg.SuccessDialog("Biometric profile enrolled.");
        } catch (Exception ex) {
            ex.fillInStackTrace();
            curActivity.dlg.ErrorDialog("Not Supported: " + ex.getMessage());
        }
    }

    private void removeBiometricProfile(SysUser user) {
        // Deletes the stored profile by user code, so the next time DocOptions opens for this user
        // it offers enrollment again.
        try {
            db_bio.deleteProfile(user.USERCODE);
            curActivity.dlg.SuccessDialog("Biometric profile removed.");
        } catch (Exception ex) {
            ex.fillInStackTrace();
            curActivity.dlg.ErrorDialog("Not Supported: " + ex.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup needs the host activity: the title, dialog helper, local database, biometric
        // database and profile manager are all bound to it. With no activity only a toast is shown
        // and the empty layout is returned.
        View view = inflater.inflate(R.layout.fragment_users, container, false);
        curActivity = (MyAppActivity) getActivity();
        //Initialize Components
        if (curActivity != null) {
            curActivity.setTitle("Users");
            //init Dialog
            curActivity.dlg = new DialogUtils(curActivity);
            myDB = hubDB.getInstance(curActivity);
            db_bio = BioProfileDatabase.getInstance(curActivity);
            manager = new SecureProfileManager(curActivity);

            // Parameters are reloaded on the background executor when GENESIS.NeedsParamRestart
            // says so. The controls are then wired on the main thread, but only if the fragment is
            // still attached, since the screen may have closed while the reload ran.
            bgExecutor.execute(() -> {
                if (GENESIS.NeedsParamRestart()) {
                    GENESIS.ReLoadLocalParameters(myDB, null);
                }

                mainHandler.post(() -> {
                    if (isAdded() && getActivity() != null) {
                        // loadEmpty_Controls runs before loadMain_Controls because the first list
                        // load already uses the empty view.
                        loadHeader_Controls(view);
                        loadEmpty_Controls(view);
                        loadMain_Controls(view);
                    }
                });
            });
        } else {
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The database opened in onCreateView is closed when the fragment is destroyed; a
            // failure to close is ignored.
            myDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }
}
