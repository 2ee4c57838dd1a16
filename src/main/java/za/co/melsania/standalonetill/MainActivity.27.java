package za.co.melsania.standalonetill;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {
	final ServerSTKConnection SRV_STK = new ServerSTKConnection();
    String SCAN_MODE = "";
    GenesisDialog enrol_dialog;

	// Stock Enrollment Process
	void StartStockEnroll() {
		// Index 37 of the STK access maps governs this screen. "Y" for either the user or the
		// supervisor opens the dialog, and "S" for the user asks for supervisor sign-in first. Any
		// other value shows the access error.
		if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 37).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 37).equalsIgnoreCase("Y")) {
			// User Has Access
			GENESIS.ResetSupervisor();
			// Close Existing Barcode Dialog
			if(enrol_dialog != null) {
				// Only one enrollment dialog is kept; an open one is dismissed before its
				// reference is replaced.
				if(enrol_dialog.isShowing()) {
					enrol_dialog.dismiss();
				}
			}
			// Cleared again when the dialog is dismissed and when CheckGlobal starts, so "ENROLL"
			// only holds while this dialog is open.
			SCAN_MODE = "ENROLL";
			enrol_dialog = new GenesisDialog(curActivity, Gravity.CENTER);
			enrol_dialog.setContentView(R.layout.dialog_input);

			TextView title = enrol_dialog.findViewById(R.id.title);
			TextView message = enrol_dialog.findViewById(R.id.message);
			ImageButton btnClose = enrol_dialog.findViewById(R.id.btnClose);
			btnClose.setOnClickListener(view -> enrol_dialog.dismiss());

			Button buttonOk = enrol_dialog.findViewById(R.id.button);
			Button buttonAction = enrol_dialog.findViewById(R.id.btnAct1);
			TextInputEditText txtInput = enrol_dialog.findViewById(R.id.txtInput);
			TextInputLayout vwInput = enrol_dialog.findViewById(R.id.vwInput);

			buttonAction.setVisibility(View.VISIBLE);
			buttonAction.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.barcode_reader), null, null);
			buttonAction.setText(Utils.fromHtml("Scan"));

			vwInput.setHint("Barcode");
			message.setText(Utils.fromHtml("<strong>Please Enter Barcode</strong>"));
			message.setVisibility(View.VISIBLE);

			buttonOk.setOnClickListener(v -> {
				try {
					// A null text throws here and ends up in the error dialog instead of crashing
					// the click.
					String curInput = Objects.requireNonNull(txtInput.getText()).toString().trim();
					// Input of 4 characters or fewer is ignored without a message, and the dialog
					// stays open.
					if(curInput.length() > 4) {
						// Look Up Stock

                        CheckGlobal(curInput);

						// Close Dialog
                        enrol_dialog.dismiss();
					}
				} catch (Exception ex) {
					dlg.ErrorDialog(UserMessage.friendly(ex));
				}
			});
			buttonAction.setOnClickListener(view -> runOnUiThread(() -> {
                try {
                	txtInput.requestFocus();
                    SCAN_MODE = "ENROLL";

                    // Any running scan is stopped before a new one starts. It is stopped again
                    // when a result arrives.
                    thirdPartyUtil.stopScanning();
                    thirdPartyUtil.scanCode(result -> runOnUiThread(() -> {
						thirdPartyUtil.stopScanning();
                        // Handle This Barcode
                        if (result != null) {
                            if (result.code() != null) {
                                // Null or empty scan results are dropped and the dialog stays open
                                // for another try.
                                if (!result.code().isEmpty()) {
                                    // Lookup
                                    CheckGlobal(result.code());
                                    // Close Dialog
                                    if(enrol_dialog != null) {
                                        if(enrol_dialog.isShowing()) {
                                            enrol_dialog.dismiss();
                                        }
                                    }

                                }
                            }
                        }
                    }));

                } catch (Throwable ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                    dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            }));
			txtInput.setOnClickListener(v -> {
				try {
					Utils.OpenFullKeyboard(curActivity, txtInput, false, new ActionListenerCallback() {
						@Override
						public void onActionComplete(SparseArray<String> RESP) {
							// Handle Response
							String RESULT_ERROR = Utils.Number_Map_String(RESP, 0);
							String RESULT_MESSAGE = Utils.Number_Map_String(RESP, 1);
							String RESULT_INPUT = Utils.Number_Map_String(RESP, 2);
							// Slot 0 of the keyboard response is "0" on success. The typed value
							// is then submitted through the same path as the OK button.
							if (RESULT_ERROR.equalsIgnoreCase("0")) {
								// Set Value
								txtInput.setText(RESULT_INPUT);
								buttonOk.performClick();
							} else {
								dlg.ErrorDialog(RESULT_MESSAGE);
							}
						}
						@Override
						public void onActionError(Throwable RESULT_ERROR) {
							// Show Error
							Toast.makeText(curActivity, UserMessage.friendly(RESULT_ERROR), Toast.LENGTH_LONG).show();
						}
					});
				} catch(Exception ex) {
					Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
				}
			});
			txtInput.setOnKeyListener((view, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            // Enter or Search on key down submits the input. Returning true
                            // consumes the key so it is not handled again.
                            buttonOk.performClick(); // Click
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            });

			title.setText(Utils.fromHtml("<b>Stock Enrollment</b>"));
			enrol_dialog.setOnDismissListener(dialog -> SCAN_MODE = "");
			enrol_dialog.show();

			txtInput.requestFocus();
		} else if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 37).equalsIgnoreCase("S")) {
			// Need To Auth Supervisor
			GENESIS.SupervisorSignIn(MainActivity.this, myDB, "", "STK", 37, null, new ActionListenerCallback() {
				@Override
				public void onActionComplete(SparseArray<String> RESP) {
					// Handle
					String RESULT_ERROR = Utils.Number_Map_String(RESP, 0);
					String RESULT_MESSAGE = Utils.Number_Map_String(RESP, 1);
					// A successful sign-in restarts enrollment only when the supervisor map grants
					// "Y" for 37. Otherwise nothing is shown.
					if (RESULT_ERROR.equalsIgnoreCase("0")) {
						// Allowed //
						if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 37).equalsIgnoreCase("Y")) {
							// Start
							StartStockEnroll();
						}
					} else {
						// Failed
						dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(RESULT_MESSAGE));
					}
				}

				@Override
				public void onActionError(Throwable RESULT_ERROR) {

				}
			});
			curActivity.dlg.StatusFullView(false, "");
		} else {
			// Error
			String MSG = "You Don't Have Access Rights For <b>Stock Master - Add Item</b><br/>" +
					"<h2>Access Error</h2>" +
					"Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
					"Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
					"Module: <strong>" + "STK" + "</strong><br/>" +
					"Number: <strong>" + 37 + "</strong><br/>";
			dlg.ErrorDialog(MSG);
		}
	}

    /**
     * Asks whether to search for the barcode. On "Yes" it checks local stock, then the server
     * stock master, then the global stock master, and falls back to manual enrollment when nothing
     * is found.
     */
    void CheckGlobal(String barc) {
        try {
            // Clears the enrollment scan mode so later scans are not treated as enrollment.
            SCAN_MODE = "";
            final String code = barc;

            String message = "It seems like you do not have stock with barcode <b>" + code + "</b>.<br/>" +
                    "<h4>Do you like to look for it on Global?</h4>";

            if (dialog_query != null) {
                if (dialog_query.isShowing()) {
                    dialog_query.dismiss();
                }
            }
            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_query.setContentView(R.layout.dialog_query);

            TextView title = dialog_query.findViewById(R.id.title);
            TextView message_txt = dialog_query.findViewById(R.id.message);
            ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> {
                dialog_query.dismiss();
            });
            Button btnYes = dialog_query.findViewById(R.id.btnYes);
            Button btnNo = dialog_query.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(view -> {
                dialog_query.dismiss();
            });
            btnYes.setOnClickListener(v -> {
                try {
                    curActivity.dlg.StatusView(true, "Looking For Stock <strong>" + barc + "</strong>");
                    Observable.fromCallable(() -> {
                        STKMaster ITEM = null;
                        try {
                            // The license skip flag and the user code are changed only for the
                            // lookup and restored afterwards. The user code gets "T" only when it
                            // is empty.
                            String API_LICENSE_SKIP = GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP = "Y";
                            String TMP_USER = GENESIS.CURRENT_USERCODE;
                            if (TMP_USER.isEmpty()) {
                                GENESIS.CURRENT_USERCODE = "T";
                            }
                            // Look up record
                            ITEM = STKDB.getSTKMaster_Code(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE,
                            session.DEFWH, session.DEFWH, code);
                            if (ITEM == null) {
                                // Server and global lookups run only with a network connection;
                                // offline, only the local record is checked.
                                if (Utils.isNetworkConnected(curActivity)) {
                                    // Look For Stock On The Server
                                    ITEM = SRV_STK.SearchStkMaster(code, PRICECODE);
                                    if (ITEM == null) {
                                        // Check Global Stock Master
                                        ITEM = SRV_STK.SearchGSMMaster(code, PRICECODE);
                                        if (ITEM != null) {
                                            // Marks items that came from the global stock master
                                            // rather than from this company's stock.
                                            ITEM.GSM = true;
                                        }
                                    }
                                }
                            }
                            GENESIS.API_LICENSE_SKIP = API_LICENSE_SKIP;
                            GENESIS.CURRENT_USERCODE = TMP_USER;
                        } catch (Exception ex) {
                            // Lookup exceptions are only logged, so a failed lookup ends the same
                            // way as an item that was not found.
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        return ITEM;
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<STKMaster>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    // The subscription is kept in disposables with the screen's
                                    // other subscriptions.
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(STKMaster RESULT) {
                                    curActivity.dlg.StatusView(false, "");
                                    try {
                                        if (RESULT != null) {
                                            // A found item is stamped with the current profile's
                                            // company and branch and the entered barcode before it
                                            // is added as new stock.
                                            RESULT.CO = GENESIS.CurrentProfile.CO;
                                            RESULT.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                            RESULT.BARCODE = code;
                                            NewStock(RESULT);
                                        } else {
                                            ManualEnrollment_Code(code);
                                        }
                                    } catch (Exception ex) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    curActivity.dlg.StatusView(false, "");
                                    // RxJava 3 does not allow a null emission, so a null from the
                                    // callable reaches here as a NullPointerException. A missing
                                    // item therefore also leads to manual enrollment.
                                    ManualEnrollment_Code(code);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                }
                // The question closes as soon as the lookup starts; the status view shows progress
                // until a result arrives.
                dialog_query.dismiss();
            });
            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));
            title.setText(Utils.fromHtml("Looking For Stock"));
            message_txt.setText(Utils.fromHtml(message));
            dialog_query.show();
        } catch(Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

}
