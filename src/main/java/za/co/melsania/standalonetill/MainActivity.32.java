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
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSTillAudit;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.OpenTillActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {
    private SysUser curUser;
    private SysUserGroup curUserGroup;
    private POSTillMaster curPOSTill;

    /**
     * Key 0 holds a status code and key 1 a message. "0" means the lock was skipped, "1" means the
     * till is or was already locked. An online till that is not yet locked gets an empty array
     * back.
     */
    SparseArray<String> lockTill() {
        SparseArray<String> result = new SparseArray<>();

        /*Prevent Locking Of Till if Admin Till Is Set and User Is Enabled On The System Screen*/
        String LockTillForAdmin = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 990);
        // With setting 990 at "Y", an admin till stays unlocked for any user group other than TILL
        // and OTL. The result is "0" and no audit row is written.
        if (LockTillForAdmin.equalsIgnoreCase("Y")) {
            if (!session.USERGROUP.equalsIgnoreCase("TILL") && !session.USERGROUP.equalsIgnoreCase("OTL")) {
                if (curPOSTill.AdminTill.equalsIgnoreCase("Y")) {
                    result.put(0, "0");
                    result.put(1, "Done!!");
                    return result;
                }
            }
        }

        // A till whose STATUS is already "X" counts as locked. It reports "1" without a second
        // audit row.
        if (!curPOSTill.STATUS.equalsIgnoreCase("X")) {
            switch (GENESIS.SERVER_RELATIONSHIP) {
                // Locking here only happens when the server relationship is offline. In that case
                // the local till status is marked "X" and the lock is recorded in the till audit.
                case Offline_Manual:
                case Offline_Auto:
                    curPOSTill.STATUS = "X";
                    POSTillAudit obj = new POSTillAudit();
                    obj.CO = GENESIS.CurrentProfile.CO;
                    obj.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    obj.TILLNO = curPOSTill.TILLNO;
                    obj.FUNCTIONCODE = "X";
                    obj.DETAILS = "Lock the Till";
                    obj.UNLOCKKEY = curPOSTill.UNLOCKKEY;
                    obj.DTODATE = GENESIS.dateFormat.format(new Date());
                    obj.DTOTIME = GENESIS.timeFormat.format(new Date());
                    obj.DTOUSER = TILL_USER;
                    obj.DTOMACID = GENESIS.DEVICE_ID;

                    myDB.createPOSTillAudit(obj);

                    result.put(0, "1");
                    result.put(1, "Till Locked!!");
                    return result;
                default:
                    break;
            }
        } else {
            result.put(0, "1");
            result.put(1, "Till Locked!!");
            return result;
        }

        return result;
    }

    void PromptAutoCashup() {
        try {
            // The previous query dialog is dismissed first so two query dialogs are never stacked.
            if (dialog_query != null && dialog_query.isShowing())
                dialog_query.dismiss();
            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_query.setContentView(R.layout.dialog_query);
            TextView Title = dialog_query.findViewById(R.id.title);
            TextView Message = dialog_query.findViewById(R.id.message);
            ImageButton imgBtnClose = dialog_query.findViewById(R.id.btnClose);
            imgBtnClose.setOnClickListener(v -> {
                dialog_query.dismiss();
            });
            Button Yes = dialog_query.findViewById(R.id.btnYes);
            Button No = dialog_query.findViewById(R.id.btnNo);
            No.setOnClickListener(v -> {
                dialog_query.dismiss();
            });
            Yes.setOnClickListener(v -> {
                if (curPOSTill != null) {
                    // A till with STATUS "C" or cashup number 0 counts as not open, so it is
                    // offered for opening. Any other till is offered for closing. No till record
                    // also leads to opening.
                    if (curPOSTill.STATUS.equalsIgnoreCase("C") || curPOSTill.CASHUPNO == 0) {
                        PromptTo_OpenTill();
                    } else {
                        PromptTo_CloseTill();
                    }
                } else {
                    PromptTo_OpenTill();
                }
                dialog_query.dismiss();
            });
            No.setText(getString(R.string.no));
            Yes.setText(getString(R.string.yes));
            Title.setText(Utils.fromHtml("Close Till"));
            Message.setText(Utils.fromHtml("Are you sure you want to auto close till?"));
            // The dialog is shown only while its context is still active, so nothing is shown on
            // an activity that has gone away.
            if (dialog_query != null && Utils.isContextActive(dialog_query.getContext()))
                dialog_query.show();
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    @Override
    public void PromptTo_OpenTill() {
        try {
            // The till is looked up from the user's default till, or from the session's till when
            // there is no user.
            if (curUser != null) {
                /*DEF = DEFAULT TILL*/
                curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
            } else {
                curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
            }
            if (curPOSTill == null) {
                Toast.makeText(curActivity, "Till Not Found", Toast.LENGTH_LONG).show();
                return;
            }
            // STATUS "O" with a cashup number above zero means the till is already open, so no
            // open dialog is shown and on_cashup is cleared.
            if (curPOSTill.STATUS.equalsIgnoreCase("O") && curPOSTill.CASHUPNO > 0) {
                on_cashup = false;
                Toast.makeText(curActivity, "Till Already Open", Toast.LENGTH_LONG).show();
                return;
            }
            String AUTOCLOSE_OPEN = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 106);
            // With setting 106 at "Y", the till is closed and reopened in the background instead
            // of showing the dialog. The return below skips the dialog entirely.
            if (AUTOCLOSE_OPEN.equalsIgnoreCase("Y")) {
                dlg.StatusFullView(true, "Please Wait...");
                disposables.add(
                        Observable.fromCallable(() -> Utils.AutoCloseOpen(curPOSTill, myDB, DOCDB))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                            dlg.StatusFullView(false, "");
                                            // Key 0 of the result is "0" on success. Any other
                                            // value shows the message held at key 1.
                                            if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                                SetupPage(0);
                                                RegisterOnceService();
                                                VALID_TILL = true;
                                            } else {
                                                dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
                                            }
                                        }, error -> {
                                            dlg.StatusFullView(false, "");
                                            Log.e("GENESIS-SYSTEMS", "Error", error);
                                            dlg.ErrorDialog(UserMessage.friendly(error));
                                        }
                                ));
                return;
            }
            dlg.StatusFullView(false, "");
            // Any dialog still open is dismissed with VALID_TILL set to true, so its dismiss
            // listener does not call Out(). The flag is then reset to false for the new dialog.
            if (dialog_main != null && dialog_main.isShowing()) {
                VALID_TILL = true;
                dialog_main.dismiss();
            }
            VALID_TILL = false;
            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER, -1, -1);
            if (GENESIS.IS_TABLET)
                dialog_main.setContentView(R.layout.dlg_till_open);
            else
                dialog_main.setContentView(R.layout.dlg_till_open_mobile);
            TextView Title = dialog_main.findViewById(R.id.title);
            TextView Message = dialog_main.findViewById(R.id.message);
            TextView MessageInfo = dialog_main.findViewById(R.id.messageInfo);
            TextView TillNo = dialog_main.findViewById(R.id.lblTillNo);
            TextView DateLastOpened = dialog_main.findViewById(R.id.lblDateLastOpened);
            TextView TimeLastOpened = dialog_main.findViewById(R.id.lblTimeLastOpened);
            TextView CashupNo = dialog_main.findViewById(R.id.lblCashUpNo);
            TextView Cashier = dialog_main.findViewById(R.id.lblCashier);
            ImageButton imgBtnClose = dialog_main.findViewById(R.id.btnClose);
            imgBtnClose.setOnClickListener(v -> {
                dialog_main.dismiss();
            });
            TillNo.setText(Utils.fromHtml("<strong>" + curPOSTill.TILLNO + "</strong>"));
            CashupNo.setText(Utils.fromHtml("<strong>" + curPOSTill.CASHUPNO + "</strong>"));
            POSTillMaster tillLastOpened = myDB.getPOSTillMasterLastCashup(
                    curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO);
            // The last cashup may be missing, for example for a till that was never cashed up. The
            // date and time labels then keep their layout defaults.
            if (tillLastOpened != null) {
                DateLastOpened.setText(Utils.fromHtml("<strong>" + tillLastOpened.DATECLOSE + "</strong>"));
                TimeLastOpened.setText(Utils.fromHtml("<strong>" + tillLastOpened.TIMECLOSE + "</strong>"));
            }
            Cashier.setText(Utils.fromHtml("<strong>" + curPOSTill.NAME + "</strong>"));
            MessageInfo.setText(Utils.fromHtml(
                    "Till Info"
            ));
            Button autoOpen = dialog_main.findViewById(R.id.btnAutoOpen);
            Button manualOpen = dialog_main.findViewById(R.id.btnManualOpen);
            Button btnContinue = dialog_main.findViewById(R.id.btnContinue);
            String content =
                    "DEVICE ID: <b>" + GENESIS.DEVICE_ID + "</b>" + "<br/>" +
                            "DEVICE NAME: <b>" + GENESIS.DEVICE_NAME + "</b>";

            autoOpen.setOnClickListener(v -> {
                dlg.StatusFullView(true, "Please Wait...");

                disposables.add(
                        Observable.fromCallable(() -> {
                                    SparseArray<String> result;
                                    POSTillMaster OpenedTill;
                                    result = Utils.AutoOpen(curPOSTill, myDB, DOCDB);
                                    if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                        if (curUser != null) {
                                            OpenedTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                                        } else {
                                            OpenedTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                                        }
                                    } else {
                                        OpenedTill = null;
                                    }
                                    return new Object[]{result, OpenedTill};
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(results -> {
                                            dlg.StatusFullView(false, "");
                                            SparseArray<String> result = (SparseArray<String>) results[0];
                                            if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                                // curPOSTill is replaced with the re-read record
                                                // before printing and page setup, so both use the
                                                // till's state after opening.
                                                curPOSTill = (POSTillMaster) results[1];
                                                PrintingTIllOpen(curPOSTill);
                                                SetupPage(0);
                                                RegisterOnceService();
                                                // VALID_TILL is set before dismiss() in the next
                                                // line, so the dismiss listener does not call Out().
                                                VALID_TILL = true;
                                                dialog_main.dismiss();
                                            } else {
                                                dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
                                            }
                                        }, error -> {
                                            dlg.StatusFullView(false, "");
                                            Log.e("GENESIS-SYSTEMS", "Error", error);
                                            dlg.ErrorDialog(UserMessage.friendly(error));
                                        }
                                ));
            });

            manualOpen.setOnClickListener(v -> {
                // VALID_TILL must be set before dismiss(), because the dismiss listener runs on
                // dismissal and would otherwise call Out().
                VALID_TILL = true;
                dialog_main.dismiss();
                // The till is re-read so OpenTillActivity receives the current record rather than
                // the one loaded when the dialog was built.
                if (curUser != null) {
                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO); /*DEF = DEFAULT TILL*/
                } else {
                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                }
                Intent ints = new Intent(curActivity, OpenTillActivity.class);
                ints.putExtra("POSTILL", curPOSTill);
                ints.putExtra("USERGROUP", curUserGroup);
                ints.putExtra("TILLUSER", TILL_USER);
                launchActivity.launch(ints);
            });

            String CanOpenTill = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 104);
            // With setting 104 at "Y", the till must be opened, so the continue button is hidden.
            // Otherwise trading can continue without opening.
            if (CanOpenTill.equalsIgnoreCase("Y")) {
                btnContinue.setVisibility(View.GONE);
                Title.setText(Utils.fromHtml("Open Till"));
            } else {
                Title.setText(Utils.fromHtml("Continue Trading"));
            }

            btnContinue.setOnClickListener(view -> {
                VALID_TILL = true;
                dialog_main.dismiss();
            });
            Message.setText(Utils.fromHtml(content));
            // Every dismissal that has not first set VALID_TILL to true calls Out(). This includes
            // the close button and dismissals from outside the dialog, so leaving without opening
            // or continuing exits.
            dialog_main.setOnDismissListener(dialogInterface -> {
                if (!VALID_TILL) {
                    Out();
                }
            });
            if (dialog_main != null && Utils.isContextActive(dialog_main.getContext())) {
                dialog_main.show();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }
}
