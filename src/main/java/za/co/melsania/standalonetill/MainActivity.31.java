package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.TillHistoryActivity;
import za.co.melsania.genesissystems.views.TillPickUpsActivity;
import za.co.melsania.genesissystems.views.selects.SelectTillActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.CloseTillActivity;
import za.co.melsania.standalonetill.views.OpenTillActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * This is the till's main screen. The cash office menu below starts every till open, close,
 * pick-up, history and print action from here.
 */
public class MainActivity extends GlobalActivity {

    /**
     * This is the user's own till. The "Yes" choices and auto-close read it at click time, not
     * when the menu is built.
     */
    private POSTillMaster curPOSTill;
    /**
     * This is passed unchanged to the open, close and till-picker screens under the key USERGROUP.
     */
    private SysUserGroup curUserGroup;

    //==================================================================================================================
    // Shows the cash office menu dialog and wires its buttons to the till open, close, pick-up,
    // history and print actions. Users with supervisor-only access are asked for a supervisor sign-in first.
    void StartCashUpManager() {
        try {
            // The field is about to point to a new dialog, so a menu still on screen is closed
            // first. Otherwise it could no longer be dismissed through this field.
            if (dialog_sub_menu != null && dialog_sub_menu.isShowing()) dialog_sub_menu.dismiss();

            // The menu opens when either the signed-in user or a signed-in supervisor has "Y" for
            // cash-office access number 1. A user value of "S" falls through to the supervisor
            // sign-in branch. Any other value is refused.
            if (Utils.Number_Map_String(GENESIS.USER_COF_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_COF_Access, 1).equalsIgnoreCase("Y")) {

                dialog_sub_menu = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_sub_menu.setContentView(R.layout.dialog_till_manager);

                TextView title = dialog_sub_menu.findViewById(R.id.title);
                TextView message = dialog_sub_menu.findViewById(R.id.message);

                ImageButton btnClose = dialog_sub_menu.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> dialog_sub_menu.dismiss());

                Button btnOpenTill = dialog_sub_menu.findViewById(R.id.btnOpenTilL);
                Button btnCloseTill = dialog_sub_menu.findViewById(R.id.btnCloseTilL);
                Button btnPickUp = dialog_sub_menu.findViewById(R.id.btnPickUp);
                Button btnCloseTillBlind = dialog_sub_menu.findViewById(R.id.btnCloseTilLBlind);
                Button btnAutoClose = dialog_sub_menu.findViewById(R.id.btnAutoClose);
                Button btnTillHistory = dialog_sub_menu.findViewById(R.id.btnTillHistory);
                Button btnPrintOpenSlip = dialog_sub_menu.findViewById(R.id.btnPrintOpenSlip);

                // Only one close button is ever visible, and setting 950 decides which. When it is
                // "Y", the blind close replaces the normal close.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 950).equalsIgnoreCase("Y")) {
                    btnCloseTillBlind.setVisibility(View.VISIBLE);
                    btnCloseTill.setVisibility(View.GONE);
                } else {
                    btnCloseTillBlind.setVisibility(View.GONE);
                    btnCloseTill.setVisibility(View.VISIBLE);
                }

                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 926).equalsIgnoreCase("Y")) {
                    btnPickUp.setVisibility(View.VISIBLE);
                } else {
                    btnPickUp.setVisibility(View.GONE);
                }

                // Only the auto-close button is null-checked, so it may be left out of the layout.
                // The other buttons are used without a check and must exist in
                // dialog_till_manager.
                if (btnAutoClose != null) {
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 106).equalsIgnoreCase("Y")) {
                        btnAutoClose.setVisibility(View.VISIBLE);
                    } else {
                        btnAutoClose.setVisibility(View.GONE);
                    }
                    btnAutoClose.setOnClickListener(view -> {
                        try {
                            // The cash-up number is read once, on the UI thread, when the button
                            // is clicked. The background callable and the result handler then use
                            // the same value, even if curPOSTill is replaced while auto-close
                            // runs.
                            final long cashUpNo = curPOSTill.CASHUPNO;
                            dlg.StatusFullView(true, "Please Wait...");

                            // The subscription is added to disposables so it is held with the
                            // activity's other subscriptions and not left unreferenced.
                            disposables.add(Observable.fromCallable(() -> {
                                        SparseArray<String> AUTO_CLOSE_STATUS = Utils.AutoClose(curPOSTill, myDB, DOCDB);
                                        POSTillMaster postTill = null;
                                        // Key 0 equal to "0" means auto-close succeeded. The
                                        // history record is fetched only on success and only when
                                        // the cash-up number is above zero. For example, a cash-up
                                        // number of 0 skips the lookup, and nothing is printed.
                                        if (Utils.Number_Map_String(AUTO_CLOSE_STATUS, 0).equalsIgnoreCase("0") && cashUpNo > 0) {
                                            postTill = myDB.getPOSTillHistory(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, cashUpNo);
                                        }
                                        // The pair is wrapped in an array because an RxJava
                                        // fromCallable must not return null, and postTill stays
                                        // null when auto-close fails or there is no cash-up
                                        // number. Index 0 is the status map and index 1 is the
                                        // till history record or null.
                                        return new Object[]{AUTO_CLOSE_STATUS, postTill};
                                    }).subscribeOn(Schedulers.io()) // do the work on a background thread
                                    .observeOn(AndroidSchedulers.mainThread()) // push results back to UI
                                    .subscribe(AUTO_CLOSE_CHECKED -> {
                                        // The wait overlay is removed before any error dialog or
                                        // printing, so nothing is drawn underneath it.
                                        dlg.StatusFullView(false, "");
                                        try {
                                            SparseArray<String> AUTO_CLOSE_STATUS = (SparseArray<String>) AUTO_CLOSE_CHECKED[0];
                                            if (Utils.Number_Map_String(AUTO_CLOSE_STATUS, 0).equalsIgnoreCase("0")) {

                                                RegisterOnceService();

                                                // A cash-up number of 0 has no history record to
                                                // print, so the user is signed out straight away.
                                                // That path still goes through the loader restart.
                                                if (cashUpNo > 0) {
                                                    POSTillMaster posTill = (POSTillMaster) AUTO_CLOSE_CHECKED[1];
                                                    // Printing does not decide what happens next.
                                                    // Whether it completes or errors, the user is signed
                                                    // out and the loader is restarted, so a printer
                                                    // failure cannot keep a closed till signed in.
                                                    Print_TILL_Options(posTill, new ActionListenerCallback() {
                                                        @Override
                                                        public void onActionComplete(SparseArray<String> RESULT) {
                                                            GENESIS.SignOut(MainActivity.this.curActivity, myDB, new ActionListenerCallback() {
                                                                @Override
                                                                public void onActionComplete(SparseArray<String> RESULT) {
                                                                    Intent i = new Intent(MainActivity.this.curActivity, LoaderActivity.class);
                                                                    i.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                                    i.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                                    startActivity(i);
                                                                    // Finishing here means Back cannot return to the
                                                                    // till screen after sign-out. The same restart runs
                                                                    // whether SignOut reports completion or an error.
                                                                    MainActivity.this.curActivity.finish();
                                                                }

                                                                @Override
                                                                public void onActionError(Throwable ex) {
                                                                    Intent i = new Intent(MainActivity.this.curActivity, LoaderActivity.class);
                                                                    i.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                                    i.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                                    startActivity(i);
                                                                    MainActivity.this.curActivity.finish();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onActionError(Throwable ex) {
                                                            GENESIS.SignOut(MainActivity.this.curActivity, myDB, new ActionListenerCallback() {
                                                                @Override
                                                                public void onActionComplete(SparseArray<String> RESULT) {
                                                                    Intent i = new Intent(MainActivity.this.curActivity, LoaderActivity.class);
                                                                    i.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                                    i.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                                    startActivity(i);
                                                                    MainActivity.this.curActivity.finish();
                                                                }

                                                                @Override
                                                                public void onActionError(Throwable ex) {
                                                                    Intent i = new Intent(MainActivity.this.curActivity, LoaderActivity.class);
                                                                    i.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                                    i.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                                    startActivity(i);
                                                                    MainActivity.this.curActivity.finish();
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                        @Override
                                                        public void onActionComplete(SparseArray<String> RESULT) {
                                                            Intent i = new Intent(MainActivity.this.curActivity, LoaderActivity.class);
                                                            i.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            i.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                            startActivity(i);
                                                            MainActivity.this.curActivity.finish();
                                                        }

                                                        @Override
                                                        public void onActionError(Throwable ex) {
                                                            Intent i = new Intent(MainActivity.this.curActivity, LoaderActivity.class);
                                                            i.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            i.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                            startActivity(i);
                                                            MainActivity.this.curActivity.finish();
                                                        }
                                                    });
                                                }
                                            } else {
                                                // On failure, key 1 of the status map holds the
                                                // message shown to the user.
                                                dlg.ErrorDialog(Utils.Number_Map_String(AUTO_CLOSE_STATUS, 1));
                                            }
                                        } catch (Exception ex) {
                                            Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                                        }
                                        // The sub-menu is dismissed after both success and
                                        // failure. Its dismiss listener then calls RefreshWindow.
                                        dialog_sub_menu.dismiss();
                                    }, error -> {
                                        dlg.StatusFullView(false, "");
                                        Log.e("GENESIS-SYSTEMS", "Error", error);
                                        Toast.makeText(curActivity, UserMessage.friendly(error, "close this screen"), Toast.LENGTH_LONG).show();
                                        // A failure in the background work also clears the overlay
                                        // and closes the sub-menu, so the screen is never left
                                        // blocked.
                                        dialog_sub_menu.dismiss();
                                    }
                            ));
                        } catch (Exception ex) {
                            // Failures while the auto-close request is being set up are only
                            // logged. Failures from the request itself are handled by the
                            // subscriber above.
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                    });
                }

                btnOpenTill.setOnClickListener(view -> {
                    try {
                        Intent intent = new Intent(curActivity, OpenTillActivity.class);
                        intent.putExtra("POSTILL", curPOSTill);
                        intent.putExtra("USERGROUP", curUserGroup);
                        intent.putExtra("TILLUSER", TILL_USER);
                        // Screens are started through launchActivity so their result comes back to
                        // this activity. The menu closes at once, and its dismiss listener
                        // refreshes the window.
                        launchActivity.launch(intent);
                        dialog_sub_menu.dismiss();
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                });

                btnPickUp.setOnClickListener(view -> {
                    try {
                        // dialog_query is shared by every sub-action, so a question dialog that is
                        // still open is closed before the field is reused.
                        if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_query.setContentView(R.layout.dialog_query);

                        TextView q_title = dialog_query.findViewById(R.id.title);
                        TextView q_message = dialog_query.findViewById(R.id.message);
                        ImageButton q_btnClose = dialog_query.findViewById(R.id.btnClose);
                        q_btnClose.setOnClickListener(onQuestionDialogClose -> dialog_query.dismiss());

                        Button q_btnYes = dialog_query.findViewById(R.id.btnYes);
                        Button q_btnNo = dialog_query.findViewById(R.id.btnNo);

                        // In these question dialogs, "No" is relabelled "[SELECT TILL]" and opens
                        // the till picker. The close button is the only way to cancel.
                        q_btnNo.setOnClickListener(onSelect -> {
                            Intent intent = new Intent(curActivity, SelectTillActivity.class);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("TILLUSER", TILL_USER);
                            intent.putExtra("STATUS_GROUP", "OPEN");
                            // SelectTillActivity receives TASK as a plain string, so PICKUP,
                            // CLOSE, CLOSE_BLIND, PRINT_OPEN and TILL_HISTORY must match the
                            // values it checks. STATUS_GROUP OPEN limits the picker to open tills.
                            intent.putExtra("TASK", "PICKUP");
                            launchActivity.launch(intent);
                            dialog_query.dismiss();
                            // Both dialogs are closed after the picker is launched, so the refresh
                            // from the sub-menu's dismiss listener runs too.
                            dialog_sub_menu.dismiss();
                        });

                        q_btnYes.setOnClickListener(onSelect -> {
                            try {
                                Intent intent = new Intent(curActivity, TillPickUpsActivity.class);
                                // "Yes" acts on the user's own till, curPOSTill. Pick-up and
                                // history pass it under the key POSTILLMASTER, while open and
                                // close use POSTILL.
                                intent.putExtra("POSTILLMASTER", curPOSTill);
                                launchActivity.launch(intent);
                                dialog_sub_menu.dismiss();
                                dialog_query.dismiss();
                            } catch (Exception ex) {
                                Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                            }
                        });
                        q_btnNo.setText("[SELECT TILL]");
                        q_btnYes.setText(getString(R.string.yes));
                        q_title.setText(Utils.fromHtml("Pick-up Till"));
                        q_message.setText(Utils.fromHtml("Do you want to pick-up on your own TILL?"));
                        dialog_query.show();
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                });

                btnCloseTill.setOnClickListener(view -> {
                    try {
                        if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_query.setContentView(R.layout.dialog_query);

                        TextView q_title = dialog_query.findViewById(R.id.title);
                        TextView q_message = dialog_query.findViewById(R.id.message);
                        ImageButton q_btnClose = dialog_query.findViewById(R.id.btnClose);
                        q_btnClose.setOnClickListener(onQuestionDialogClose -> dialog_query.dismiss());

                        Button q_btnYes = dialog_query.findViewById(R.id.btnYes);
                        Button q_btnNo = dialog_query.findViewById(R.id.btnNo);

                        q_btnNo.setOnClickListener(onSelectTill -> {
                            Intent intent = new Intent(curActivity, SelectTillActivity.class);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("TILLUSER", TILL_USER);
                            intent.putExtra("STATUS_GROUP", "OPEN");
                            intent.putExtra("TASK", "CLOSE");
                            launchActivity.launch(intent);
                            dialog_query.dismiss();
                            dialog_sub_menu.dismiss();
                        });

                        q_btnYes.setOnClickListener(onSelect -> {
                            try {
                                Intent intent = new Intent(curActivity, CloseTillActivity.class);
                                intent.putExtra("POSTILL", curPOSTill);
                                intent.putExtra("USERGROUP", curUserGroup);
                                intent.putExtra("TILLUSER", TILL_USER);
                                // The blind flag is read from setting 950 at click time. This
                                // button is only visible when that setting is not "Y", so this
                                // normally sends false.
                                intent.putExtra("BLIND_CASHUP", Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 950).equalsIgnoreCase("Y"));
                                launchActivity.launch(intent);
                            } catch (Exception ex) {
                                Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                            }
                            // Both dialogs are closed even when starting the close screen throws,
                            // so a failed launch still refreshes the window.
                            dialog_query.dismiss();
                            dialog_sub_menu.dismiss();
                        });
                        q_btnNo.setText("[SELECT TILL]");
                        q_btnYes.setText(getString(R.string.yes));
                        q_title.setText(Utils.fromHtml("Close Till"));
                        q_message.setText(Utils.fromHtml("Do you want to close your own TILL?"));
                        dialog_query.show();
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                });

                btnCloseTillBlind.setOnClickListener(view -> {
                    try {
                        if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_query.setContentView(R.layout.dialog_query);

                        TextView q_title = dialog_query.findViewById(R.id.title);
                        TextView q_message = dialog_query.findViewById(R.id.message);
                        ImageButton q_btnClose = dialog_query.findViewById(R.id.btnClose);
                        q_btnClose.setOnClickListener(onQuestionDialogClose -> dialog_query.dismiss());

                        Button q_btnYes = dialog_query.findViewById(R.id.btnYes);
                        Button q_btnNo = dialog_query.findViewById(R.id.btnNo);

                        q_btnNo.setOnClickListener(onSelect -> {
                            Intent intent = new Intent(curActivity, SelectTillActivity.class);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("TILLUSER", TILL_USER);
                            intent.putExtra("STATUS_GROUP", "OPEN");
                            intent.putExtra("TASK", "CLOSE_BLIND");
                            launchActivity.launch(intent);
                            dialog_query.dismiss();
                            dialog_sub_menu.dismiss();
                        });

                        q_btnYes.setOnClickListener(onSelect -> {
                            try {
                                Intent intent = new Intent(curActivity, CloseTillActivity.class);
                                intent.putExtra("POSTILL", curPOSTill);
                                intent.putExtra("USERGROUP", curUserGroup);
                                intent.putExtra("TILLUSER", TILL_USER);
                                // The blind-close path always requests a blind cash-up, whatever
                                // the setting says at click time.
                                intent.putExtra("BLIND_CASHUP", true);
                                launchActivity.launch(intent);
                            } catch (Exception ex) {
                                Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                            }
                            dialog_query.dismiss();
                            dialog_sub_menu.dismiss();
                        });
                        q_btnNo.setText("[SELECT TILL]");
                        q_btnYes.setText(getString(R.string.yes));
                        q_title.setText(Utils.fromHtml("Close Till"));
                        q_message.setText(Utils.fromHtml("Do you want to close your own TILL?"));
                        dialog_query.show();
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                });

                btnTillHistory.setOnClickListener(onClick -> {
                    try {
                        // Till history needs its own right, number 26, on the user. There is no
                        // supervisor fallback here, so "S" is treated the same as no access.
                        if (Utils.Number_Map_String(GENESIS.USER_COF_Access, 26).equalsIgnoreCase("Y")) {
                            if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                            dialog_query.setContentView(R.layout.dialog_query);

                            TextView q_title = dialog_query.findViewById(R.id.title);
                            TextView q_message = dialog_query.findViewById(R.id.message);
                            ImageButton q_btnClose = dialog_query.findViewById(R.id.btnClose);
                            q_btnClose.setOnClickListener(onClickQClose -> dialog_query.dismiss());

                            Button q_btnYes = dialog_query.findViewById(R.id.btnYes);
                            Button q_btnNo = dialog_query.findViewById(R.id.btnNo);

                            q_btnNo.setOnClickListener(onSelect -> {
                                Intent intent = new Intent(curActivity, SelectTillActivity.class);
                                intent.putExtra("USERGROUP", curUserGroup);
                                intent.putExtra("TILLUSER", TILL_USER);
                                // Unlike the other tasks, the history picker is given no
                                // STATUS_GROUP.
                                intent.putExtra("TASK", "TILL_HISTORY");
                                launchActivity.launch(intent);
                                dialog_query.dismiss();
                                dialog_sub_menu.dismiss();
                            });

                            q_btnYes.setOnClickListener(onSelect -> {
                                try {
                                    Intent intent = new Intent(curActivity, TillHistoryActivity.class);
                                    intent.putExtra("POSTILLMASTER", curPOSTill);
                                    launchActivity.launch(intent);
                                    dialog_menu.dismiss();
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                dialog_query.dismiss();
                                dialog_sub_menu.dismiss();
                            });
                            q_btnNo.setText("[SELECT TILL]");
                            q_btnYes.setText(getString(R.string.yes));
                            q_title.setText(Utils.fromHtml("Till History"));
                            q_message.setText(Utils.fromHtml("Do you want to view your own TILL?"));
                            dialog_query.show();
                        } else {
                            // The refusal names the user group, user code, module COF and right
                            // number 26, so the right that is missing can be identified.
                            String errMsg = "You Don't Have Access Rights For Management Till History<br/>" +
                                    "<h2>Access Error</h2>" +
                                    "Usergroup: " + "<strong>" + session.USERGROUP + "</strong><br/>" +
                                    "Usercode: " + "<strong>" + session.USERCODE + "</strong><br/>" +
                                    "Module: " + "<strong>" + "COF" + "</strong><br/>" +
                                    "Number: " + "<strong>" + "26" + "</strong><br/>";
                            dlg.ErrorDialog(errMsg);
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                });

                btnPrintOpenSlip.setOnClickListener(view -> {
                    try {
                        if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_query.setContentView(R.layout.dialog_query);

                        TextView q_title = dialog_query.findViewById(R.id.title);
                        TextView q_message = dialog_query.findViewById(R.id.message);
                        ImageButton q_btnClose = dialog_query.findViewById(R.id.btnClose);
                        q_btnClose.setOnClickListener(onQuestionDialogClose -> dialog_query.dismiss());

                        Button q_btnYes = dialog_query.findViewById(R.id.btnYes);
                        Button q_btnNo = dialog_query.findViewById(R.id.btnNo);

                        q_btnNo.setOnClickListener(onSelectTill -> {
                            Intent intent = new Intent(curActivity, SelectTillActivity.class);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("TILLUSER", TILL_USER);
                            intent.putExtra("STATUS_GROUP", "OPEN");
                            intent.putExtra("TASK", "PRINT_OPEN");
                            launchActivity.launch(intent);
                            dialog_query.dismiss();
                            dialog_sub_menu.dismiss();
                        });

                        q_btnYes.setOnClickListener(onSelect -> {
                            try {
                                // The own-till open slip is printed directly, without leaving this
                                // screen.
                                PrintingTIllOpen(curPOSTill);
                            } catch (Exception ex) {
                                Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                            }
                            dialog_query.dismiss();
                            dialog_sub_menu.dismiss();
                        });
                        q_btnNo.setText("[SELECT TILL]");
                        q_btnYes.setText(getString(R.string.yes));
                        q_title.setText(Utils.fromHtml("Print Open Slip"));
                        q_message.setText(Utils.fromHtml("Do you want to print Open Slip For?"));
                        dialog_query.show();
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                });

                // Every way the menu closes triggers a refresh, including the close button and any
                // child action that dismisses it. This keeps the screen in step after a till is
                // opened, closed or picked up.
                dialog_sub_menu.setOnDismissListener(getData -> RefreshWindow());
                title.setText(Utils.fromHtml("Cash Office"));
                message.setText(Utils.fromHtml("Please select Method:"));
                dialog_sub_menu.show();
            } else if (Utils.Number_Map_String(GENESIS.USER_COF_Access, 1).equalsIgnoreCase("S")) {
                // Access needs a supervisor: retry once the supervisor has signed in
                GENESIS.SupervisorSignIn(this, myDB, "", "COF", 1, null, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> RESULT) {
                        if (Utils.Number_Map_String(RESULT, 0).equalsIgnoreCase("0")) {
                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_COF_Access, 1).equalsIgnoreCase("Y")) {
                                // Calling this method again takes the first branch above, because
                                // SUPERVISOR_COF_Access now grants "Y". If the supervisor signs in
                                // but lacks "Y", the method returns without showing anything.
                                MainActivity.this.StartCashUpManager();
                            }
                            return;
                        }
                        // Any non-zero result code means the override failed, and key 1 carries
                        // the reason. onActionError below shows nothing.
                        MainActivity.this.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(RESULT, 1)));
                    }

                    @Override
                    public void onActionError(Throwable ex) {
                    }
                });
                // SupervisorSignIn reports back through the callback, so the wait overlay is
                // cleared now rather than left showing while the sign-in runs.
                curActivity.dlg.StatusFullView(false, "");
            } else {
                // The same refusal format is used for cash-office right number 1.
                String errMsg = "You Don't Have Access Rights For <b>Cash Office</b><br/>" +
                        "<h2>Access Error</h2>" +
                        "Usergroup: " + "<strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: " + "<strong>" + session.USERCODE + "</strong><br/>" +
                        "Module: " + "<strong>" + "COF" + "</strong><br/>" +
                        "Number: " + "<strong>" + "1" + "</strong><br/>";
                dlg.ErrorDialog(errMsg);
                curActivity.dlg.StatusFullView(false, "");
            }
        } catch (Exception ex) {
            // Any exception while the menu is being built is shown as a friendly error instead of
            // leaving a half-built dialog.
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }
    //==================================================================================================================
}
