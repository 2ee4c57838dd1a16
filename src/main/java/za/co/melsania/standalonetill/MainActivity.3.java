package za.co.melsania.standalonetill;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ServerConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.DashboardAdapter;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Dashboard activity. It reloads the profile when needed, refreshes the connection and
 * notification indicators, enforces the user, till and device checks, and builds new debtor
 * registration links.
 */
public class MainActivity extends GlobalActivity {
  private ImageView btnMenu;
  private boolean INI_UPDATE = true;
  private SysUser curUser;
  private POSTillMaster curPOSTill;
  DashboardAdapter widgetAdapter;
  private boolean standalone_cashup_till = false;

  /**
   * Reads the INI_UPDATE extra and re-initialises GENESIS when a restart is needed. If no company
   * or branch is loaded, it signs out to LoaderActivity. Otherwise it decides whether this till
   * does its own cashups.
   */
  void DB_INI() {
    try {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        if (extras.containsKey("INI_UPDATE")) {
          INI_UPDATE = extras.getBoolean("INI_UPDATE");
        }
      }
      // The session is created only when absent, because ini needs its APP_ID and APP_MODULE.
      if (GENESIS.NeedsRestart()) {
        if (session == null) {
          session = new LOCAL_SESSION(curActivity);
        }
        GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
      }
      if (GENESIS.CurrentProfile == null ||
          GENESIS.CurrentProfile.CO == null || GENESIS.CurrentProfile.BRANCH == null) {
        GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
          @Override
          public void onActionComplete(SparseArray<String> data) {
            Intent intent = new Intent(curActivity, LoaderActivity.class);
            intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
            intent.putExtra("APPID", GENESIS.CURRENT_APPID);
            startActivity(intent);
            curActivity.finish();
          }

          @Override
          public void onActionError(Throwable e) {
            Intent intent = new Intent(curActivity, LoaderActivity.class);
            intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
            intent.putExtra("APPID", GENESIS.CURRENT_APPID);
            startActivity(intent);
            curActivity.finish();
          }
        });
        // Returning here skips the cashup flag below, which reads CurrentProfile.PROFILE_GROUP.
        return;
      }
      // Setting 14 equal to "Y" in any case turns the flag on. Any other value leaves it false
      // unless the group check below sets it.
      this.standalone_cashup_till = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 14).equalsIgnoreCase("Y"));
      // Any profile group other than "GENESIS" forces a standalone cashup till, whatever setting
      // 14 holds.
      if (!GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("GENESIS")) {
        this.standalone_cashup_till = true;
      }

    } catch (Exception e) {
      Log.e("GENESIS-SYSTEMS", "Error", e);
    }
  }

  @Override
  public void DisplayNoti() {
    try {
      LoadEvents();
      // This is queried before posting, so the UI lambda only reads the captured result.
      boolean TRIGGERS_FOUND = myDB.hasTriggersByStatus("0");
      runOnUiThread(() -> {
        if (GENESIS.CurrentProfile != null) {
          try {
            if (lblVersion != null) {
              lblVersion.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, (GENESIS.MQTT_STATUS ? R.drawable.mqtt_icon_20 : R.drawable.mqtt_icon_20_red)), null);
              if (ani_Version != null) {
                // The version label pulses while MQTT is down. On reconnect the animation is
                // stopped and the alpha is reset, because the animation may have left the label
                // faded.
                if (!GENESIS.MQTT_STATUS) {
                  ani_Version.start();
                } else {
                  ani_Version.cancel();
                  ani_Version.removeAllListeners();
                  lblVersion.setAlpha(1f);
                }
              }
            }
          } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
          }
          try {
            if (widgetAdapter != null) {
              widgetAdapter.refresh(session);
            }
          } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
          }
        }
        // This runs even without a profile, so the menu icon still reflects pending triggers.
        try {
          if (ani_MenuIcon != null && btnMenu != null) {
            if (TRIGGERS_FOUND) {
              // The isRunning guards stop each refresh from restarting or re-cancelling the
              // animation.
              if (!ani_MenuIcon.isRunning()) {
                ani_MenuIcon.start();
              }
            } else {
              if (ani_MenuIcon.isRunning()) {
                ani_MenuIcon.cancel();
                ani_MenuIcon.removeAllListeners();
                btnMenu.setAlpha(1f);
              }
            }

          }
        } catch (Exception ex) {
          Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
      });
    } catch (Exception e) {
      Log.e("GENESIS-SYSTEMS", "Error", e);
    }

  }

  /**
   * Shows a dialog that collects a cellphone and email plus the SMS, WhatsApp and email switches.
   * Send requests a REGISTER/DEB profile link off the main thread, then shows the link as a QR
   * code on the LCD and in an image dialog.
   */
  void GenerateNewDebtorLink() {
    try {
      if (myPrinter == null) {
        myPrinter = new MyPrinter(curActivity);
      }
      try {
        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_profile_link);
        TextView title = dialog.findViewById(R.id.title);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        Button btnSend = dialog.findViewById(R.id.button);
        TextInputEditText txtCellphone = dialog.findViewById(R.id.txtCellphone);
        TextInputEditText txtEmail = dialog.findViewById(R.id.txtEmail);
        Switch smsSwitch = dialog.findViewById(R.id.swtSendSMS);
        Switch whatsAppSwitch = dialog.findViewById(R.id.swtSendWhatsApp);
        Switch emailSwitch = dialog.findViewById(R.id.swtSendEMAIL);
        btnClose.setOnClickListener((v) -> dialog.dismiss());
        btnSend.setOnClickListener((v) -> {
          try {
            curActivity.dlg.StatusView(true, "Please wait...");
            // The request runs on the io scheduler and the result is delivered on the main thread.
            Observable.fromCallable(() -> {
                  SparseArray<String> out = new SparseArray<>();
                  try {
                    String cellphone = Objects.requireNonNull(txtCellphone.getText()).toString();
                    String email = Objects.requireNonNull(txtEmail.getText()).toString();
                    boolean sendWhatsApp = whatsAppSwitch.isChecked();
                    boolean sendSms = smsSwitch.isChecked();
                    boolean sendEmail = emailSwitch.isChecked();
                    // With no profile, the empty map is returned, and onNext reports a failed
                    // link.
                    if (GENESIS.CurrentProfile != null) {
                      return GENESIS.connection.GenerateProfileLink(GENESIS.CurrentProfile, "REGISTER", "DEB",
                          "", GENESIS.CurrentProfile.PROFILE_GROUP,
                          cellphone, email, sendWhatsApp, sendSms,
                          sendEmail, 0, new ServerConnection.ProgressListener() {
                            @Override
                            public void onProgressMessage(String msg) {

                            }


                          });

                    }
                  } catch (Exception ex) {
                    // Key 2 is never set here, so onNext shows the generic failure, not this
                    // message.
                    out.put(0, "13");
                    out.put(1, "Something went wrong");
                  }
                  return out;

                }
            ).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                  @Override
                  public void onSubscribe(Disposable d) {
                    // The subscription is kept in disposables, so it can be disposed with the
                    // rest.
                    disposables.add(d);
                  }

                  @Override
                  public void onNext(SparseArray<String> response) {
                    try {
                      String response_link = Utils.Number_Map_String(response, 2);
                      String linkMessage = Utils.Number_Map_String(response, 1);
                      /*
                           0 = ResultCode
                           1 = ResultMessage
                           2 = LINK
                      */
                      dialog.dismiss();
                      curActivity.dlg.StatusView(false, "");
                      // A missing or empty key 2 counts as failure, whatever the result code says.
                      if (!response_link.isEmpty()) {
                        Bitmap finalImgQR = null;
                        try {
                          // The QR code is 300 x 300. If generation throws, finalImgQR stays null
                          // and null is passed to the LCD and the image dialog.
                          finalImgQR = Utils.GenerateQRCode(response_link, 300, 300);
                        } catch (Exception ex) {
                          ex.fillInStackTrace();
                        }
                        try {
                          thirdPartyUtil.showLCDQRcode(response_link);
                        } catch (Exception ex) {
                          Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        try {
                          if (GENESIS.CurrentProfile != null) {
                            curActivity.lcd.SetLCDImage(finalImgQR);
                          }
                        } catch (Exception ex) {
                          Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        String s_message = "New Debtor Link" + "<br>" + linkMessage;
                        // finalImgQR is reassigned inside the try, so it is not effectively final.
                        // This copy lets the anonymous listener capture it.
                        Bitmap finalImgQR1 = finalImgQR;
                        curActivity.dlg.ImageDialog("New Debtor Link", finalImgQR, s_message, true, true, new DialogUtils.DialogImageListenerCallback() {
                          @Override
                          public void onClose() {
                            updateDisplays();
                          }

                          @Override
                          public void onError(Throwable e) {
                            updateDisplays();
                            curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");

                          }

                          @Override
                          public void onShareText() {
                            try {
                              if (!Utils.ShareText(curActivity, "New Debtor Link", response_link)) {
                                curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                              }

                            } catch (Exception ex) {
                              // Failures from share and print are rethrown unchecked out of the
                              // dialog callback.
                              throw new RuntimeException(ex);
                            }

                          }

                          @Override
                          public void onShareImage() {
                            try {
                              // Sharing the image does nothing when QR generation failed.
                              if (finalImgQR1 != null) {
                                if (!Utils.ShareImage(curActivity, "genLinkNew_DEB", finalImgQR1)) {
                                  curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                }
                              }


                            } catch (Exception ex) {
                              throw new RuntimeException(ex);
                            }

                          }

                          @Override
                          public void onPrint() {
                            try {
                              StringBuilder sb_Slip = MyPrinter.QR_CODE_Slip(null, null, response_link, "New Debtor Link", "New Profile Link\n");
                              SparseArray<String> resp = myPrinter.PrintSlip(curActivity, "genLinkNew_DEB", sb_Slip);
                              // Only a result code of "0" at key 0 counts as printed.
                              if (!Utils.Number_Map_String(resp, 0).equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                              }

                            } catch (Exception ex) {
                              throw new RuntimeException(ex);
                            }

                          }
                        });
                      } else {
                        curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                      }
                    } catch (Exception ex) {
                      curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                  }

                  @Override
                  public void onError(Throwable e) {
                    dialog.dismiss();
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                  }

                  @Override
                  public void onComplete() {

                  }

                }

            );
          } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
          }
        });
        // Tapping the field opens the full keyboard. Code "0" writes the returned data (key 2)
        // into the field, and any other code shows the message at key 1.
        txtCellphone.setOnClickListener((v) -> {
              try {
                Utils.OpenFullKeyboard(curActivity, txtCellphone, true, new ActionListenerCallback() {
                  @Override
                  public void onActionComplete(SparseArray<String> data) {
                    /*
                     * 0[res=val]
                     * 1[message=val]
                     * 2[data=value]
                     * */
                    String retVAL = Utils.Number_Map_String(data, 0);
                    String retMSG = Utils.Number_Map_String(data, 1);
                    String retDATA = Utils.Number_Map_String(data, 2);
                    if (retVAL.equalsIgnoreCase("0")) {
                      txtCellphone.setText(retDATA);
                    } else {
                      curActivity.dlg.ErrorDialog(retMSG);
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
            }
        );
        txtEmail.setOnClickListener((v) -> {
              try {
                Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                  @Override
                  public void onActionComplete(SparseArray<String> data) {
                    /*
                     * 0[res=val]
                     * 1[message=val]
                     * 2[data=value]
                     * */
                    String retVAL = Utils.Number_Map_String(data, 0);
                    String retMSG = Utils.Number_Map_String(data, 1);
                    String retDATA = Utils.Number_Map_String(data, 2);
                    if (retVAL.equalsIgnoreCase("0")) {
                      txtEmail.setText(retDATA);
                    } else {
                      curActivity.dlg.ErrorDialog(retMSG);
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
            }
        );

        title.setText(Utils.fromHtml("New Debtor Link"));
        dialog.show();
      } catch (Exception e) {
        curActivity.dlg.StatusView(false, "");
        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
      }
    } catch (Exception e) {
      e.fillInStackTrace();
    }

  }

  /**
   * Returns true once a sign-out or error dialog has been started, when no till record exists, or
   * on any exception. Returns false when every check passes. It also returns false early for a
   * user group other than TILL or OTL with NO_CASHUP_SESSION "Y", and for a USERCODE listed in
   * GENESIS.bad_user.
   */
  @Override
  public boolean CheckUserProfile() {
    try {
      if (!session.USERGROUP.equalsIgnoreCase("TILL") &&
          !session.USERGROUP.equalsIgnoreCase("OTL") &&
          session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
        return false;
      }
      for (String s : GENESIS.bad_user) {
        if (s.equalsIgnoreCase(session.USERCODE)) {
          return false;
        }
      }
      // One attempt is made to rebuild the session and reload local parameters before giving up on
      // the profile.
      if (GENESIS.CurrentProfile == null ||
          (GENESIS.CurrentProfile.CO == null || GENESIS.CurrentProfile.BRANCH == null)

      ) {
        session = new LOCAL_SESSION(curActivity);
        GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
        GENESIS.ReLoadLocalParameters(myDB, session);

      }
      // Still no company or branch after the reload, so the user is signed out.
      if (GENESIS.CurrentProfile == null ||
          (GENESIS.CurrentProfile.CO == null || GENESIS.CurrentProfile.BRANCH == null)

      ) {
        signOutAndRedirect();
        return true;
      }
      curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.USERCODE);


      // The user's DEFTILLNO takes precedence, and the session TILLNO is used only when the user
      // record is not found.
      curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, (curUser != null ? curUser.DEFTILLNO : session.TILLNO));
      if (curPOSTill == null) {
        return true;
      }
      // The device checks apply only to standalone cashup tills, or when setting 106 is not "Y".
      // standalone_cashup_till comes from DB_INI and stays false if that never ran.
      if (standalone_cashup_till || !Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 106).equalsIgnoreCase("Y")) {
        GENESIS.TILL_PROFILE = myDB.getSysTillReg_Me(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
        // A missing user is caught only inside this block. Outside it, a null curUser still
        // reaches the final return false.
        if (curUser == null) {
          signOutAndRedirect();
          return true;
        }
        if (!curUser.STATUS.equalsIgnoreCase("A")) {
          // The full-screen status view is hidden first, so the error dialog is visible.
          dlg.StatusFullView(false, "");
          dlg.ErrorDialog("Whoops, your user profile is not <b>active</b>.<br/><br/>Please ask a supervisor to activate it before you sign in.", new DialogUtils.DialogListenerCallback() {
            @Override
            public void onClose() {
              signOutAndRedirect();
              return;
            }

            @Override
            public void onError(Throwable e) {
              signOutAndRedirect();
              return;
            }
          });
          // Returning true here happens at once. The actual sign-out waits until the dialog closes
          // or errors.
          return true;
        }
        // With no till registration, this check is skipped. Otherwise the registered TillMacID
        // must match this device, in any case.
        if (GENESIS.TILL_PROFILE != null && !GENESIS.TILL_PROFILE.TillMacID.equalsIgnoreCase(GENESIS.DEVICE_ID)) {
          dlg.StatusFullView(false, "");
          dlg.ErrorDialog("Till Not Registered For Current Device[" + GENESIS.TILL_PROFILE.TillMacID + "]!", new DialogUtils.DialogListenerCallback() {
            @Override
            public void onClose() {
              signOutAndRedirect();
              return;
            }

            @Override
            public void onError(Throwable e) {
              signOutAndRedirect();
              return;
            }
          });
          return true;
        }
        // A cashup counts as bound to another device only when CASHUPNO > 0 and OTLLICKEY is
        // non-empty and differs from DEVICE_ID. For example, CASHUPNO 5 with another device's key
        // is blocked, while CASHUPNO 0 or an empty key passes.
        if (curPOSTill.CASHUPNO > 0 && !curPOSTill.OTLLICKEY.equalsIgnoreCase(GENESIS.DEVICE_ID) && !curPOSTill.OTLLICKEY.isEmpty()) {
          dlg.StatusFullView(false, "");
          dlg.ErrorDialog("Current Cashup <b>" + curPOSTill.CASHUPNO + "</b> was not opened on the device...was opened from device <b>" + curPOSTill.OTLLICKEY + "</b>!", new DialogUtils.DialogListenerCallback() {
            @Override
            public void onClose() {
              signOutAndRedirect();
              return;
            }

            @Override
            public void onError(Throwable e) {
              signOutAndRedirect();
              return;
            }
          });
          return true;
        }

      }


    } catch (Exception e) {
      // Any failure is treated as not passing, so the caller gets true.
      Log.e("CHECKPROFILE", e.getMessage(), e);
      return true;
    }
    return false;
  }
}
