package za.co.melsania.standalonetill.views;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServerPOSConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Payment screen for the current document. Voucher tenders are looked up off the main thread and
 * recorded as "VC" payment lines against curDocument.
 */
public class PayTerminalActivity extends MyAppActivity {
    DOCHeader curDocument;
    private POSTillMaster curPOSTill;
    documentDB DOCDB;
    ServerPOSConnection serverPOSConnection;
    final CompositeDisposable disposables = new CompositeDisposable();
    MyAppActivity curActivity = null;
    private GenesisDialog actDialog;

	private TextInputEditText edtVoucher_DG ;
	private double total_balance = 0.00;

	/**
	 * Vouchers need the network, so the check comes before any lookup or status view is shown.
	 */
	private void ValidateVoucher(final String voucherNO) {
		if (!Utils.isNetworkConnected(this)) {
			dlg.ErrorDialog("You need a network connection to use <b>VOUCHERS</b>.");
            return;
        }
		
		curActivity.dlg.StatusView(true, "Validating Voucher...");

		// Look up the voucher locally first, then fall back to the server
		Observable<POSVoucher> voucherExecutor = Observable.fromCallable(() -> {
			    POSVoucher curVoucher = null;

                try {
                    // The local database is tried first. The server is asked only when the voucher
                    // is not found locally. Any exception is logged and leaves the result null.
                    curVoucher = DOCDB.getPOSVoucher(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, voucherNO);

                    if(curVoucher == null){
                        curVoucher = serverPOSConnection.GetPOSVoucher(voucherNO);
                    }
                }catch (Exception e){
                    Log.e("GENESIS-SYSTEMS","Error",e);
                }

                return curVoucher;
        });

		voucherExecutor.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<POSVoucher>() {
						@Override
						public void onSubscribe(Disposable d) {
							// Kept in the activity's CompositeDisposable so the subscription can
							// be disposed together with the others.
							disposables.add(d);
						}
						@Override
						public void onNext(POSVoucher curVoucher) {
							curActivity.dlg.StatusView(false, "");

							try {
								if (curVoucher != null) {
									// Pension vouchers need the pension card number before they can be added
									if (curVoucher.VOUCHERTYPE.equalsIgnoreCase("P")) {
										final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
										dialog.setContentView(R.layout.dialog_input);

										final TextView title = (TextView) dialog.findViewById(R.id.title);
										final TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
										final EditText edtQTY_IN = (EditText) dialog.findViewById(R.id.txtInput);
										final Button btnAccept = (Button) dialog.findViewById(R.id.button);
										final ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);

										title.setText("Search:");
										btnClose.setOnClickListener(v -> dialog.dismiss());

										txtMessage.setText("Enter Pension Card No");

										btnAccept.setOnClickListener(v -> {
											try {
												// This local voucherNO holds the entered pension
												// card number, not the voucher number from the outer
												// parameter.
												String voucherNO = edtQTY_IN.getText().toString();

												if (voucherNO.isEmpty()) {
													edtQTY_IN.setError("Please enter Pension Card No!!");
													edtQTY_IN.requestFocus();
												} else {
													curActivity.dlg.StatusView(true, "Getting Voucher...");
													AddVoucher(curVoucher, voucherNO);
													dialog.dismiss();
												}
											} catch (Exception ex) {
												curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
											}
										});

										// The keyboard Done action repeats the Accept button
										// logic. An empty entry keeps the dialog open in both
										// paths.
										edtQTY_IN.setOnEditorActionListener((v, actionId, event) -> {
											if (actionId == EditorInfo.IME_ACTION_DONE) {
												try {
													String voucherNO = edtQTY_IN.getText().toString();

													if (voucherNO.isEmpty()) {
														edtQTY_IN.setError("Please enter Pension Card No!!");
														edtQTY_IN.requestFocus();
													} else {
														curActivity.dlg.StatusView(true, "Getting Voucher...");
														AddVoucher(curVoucher, voucherNO);
														dialog.dismiss();
													}
												} catch (Exception ex) {
													curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
												}

												return true;
											}

											return false;
										});

										dialog.show();
									} else {
										curActivity.dlg.StatusView(true, "Getting Voucher...");
										AddVoucher(curVoucher, "");
									}
								} else
									curActivity.dlg.ErrorDialog("Voucher[<b>" + voucherNO + "</b>] Not Found!!");
							} catch (Exception e) {curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
						}
				        @Override
				        public void onError(Throwable e) {curActivity.dlg.ErrorDialog("Voucher[<b>" + voucherNO + "</b>] Not Found!!");}
				        @Override
				        public void onComplete() {}});
	}
	
	/**
	 * Records the voucher as a payment on curDocument once its status, pension card, expiry and
	 * minimum-buy checks pass.
	 */
	private void AddVoucher(final POSVoucher curVoucher, final String pensionCardNO) {
		curActivity.dlg.StatusView(true, "Adding Voucher...");

		// Result: index 0 holds the result code ("0" on success), index 1 the message
		Observable<SparseArray<String>> voucherExecutor = Observable.fromCallable(() -> {
            SparseArray<String> ObjResult = new SparseArray<>();

            try {
                int LineNO = 0;

                for (TempPayments item : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                    LineNO = item.LINENO;
                }

                LineNO = LineNO + 1;

                final TempPayments curVoucherPayment = DOCDB.getVoucherPayment(curDocument.CO, curDocument.TXTP, curDocument.DocNo, curVoucher.VOUCHERNO, "VC");

                // A voucher already stored as a "VC" payment with RecID of 1 or more is rejected
                // as a duplicate.
                if (curVoucherPayment == null || curVoucherPayment.RecID < 1) {
                    if (curVoucher.VOUCHERNO == null || curVoucher.VOUCHERNO.isEmpty() == true) {
                        ObjResult.put(0, "E-0004");
                        ObjResult.put(1, "VOUCHER ENTERED WAS NOT FOUND ON DATABASE");
                    } else {
                        if (curVoucher.STATUS.equalsIgnoreCase("U")) {
                            if (curVoucher.PENSIONNO.equalsIgnoreCase(pensionCardNO)) {
                                if (!curVoucher.VOUCHEREXPDATE.isEmpty()) {
                                    // The expiry string is parsed as yyyy/MM/dd. An empty expiry
                                    // date skips the check.
                                    Date EXdate = Utils.String2Date("yyyy/MM/dd", curVoucher.VOUCHEREXPDATE);
                                    Date curDate = new Date();

                                    int Days = Utils.daysBetween_sign(curDate, EXdate);

                                    // Any non-negative day count from daysBetween_sign(now,
                                    // expiry) is reported as expired.
                                    if (Days >= 0) {
                                        ObjResult.put(0, "E-0004");
                                        ObjResult.put(1, "Voucher has <b>EXPIRED</b> on: <b>" + curVoucher.VOUCHEREXPDATE + "</b>");
                                        return ObjResult;
                                    }
                                }

                                // A POSVVO voucher based on "MINBUY" needs total_balance of at
                                // least BASEVOUCHERAMNT. A balance of 80.00 against 100.00 is
                                // rejected. total_balance is read here on the io thread.
                                if (curVoucher.DOCTXTP.equalsIgnoreCase("POSVVO") && curVoucher.BASEVOUCHERNO.equalsIgnoreCase("MINBUY") && total_balance < curVoucher.BASEVOUCHERAMNT) {
                                    ObjResult.put(0, "E-0004");
                                    ObjResult.put(1, "Checkout for minimum buy value of <b>" + Utils.format2Decimal(curVoucher.BASEVOUCHERAMNT) + "</b> only!");
                                    return ObjResult;
                                }

                                TempPayments curPayment = Utils.GetPayment(curVoucher);

                                curPayment.CO = curDocument.CO;
                                curPayment.BRANCH = curDocument.BRANCH;
                                curPayment.DOCNO = curDocument.DocNo;
                                curPayment.TILLNO = curPOSTill.TILLNO;
                                curPayment.TXTP = curDocument.TXTP;
                                curPayment.PAYCODE = "VC";
                                curPayment.LINENO = LineNO;
                                // The payment is written only after every check has passed. Each
                                // rejection above returns or falls through without writing.
                                DOCDB.updateDOCPayments(curPayment);

                                ObjResult.put(0, "0");
                                ObjResult.put(1, "Done!!");
                            } else {
                                ObjResult.put(0, "E-0004");
                                ObjResult.put(1, "Pension Card Could not be Validated");
                            }
                        } else if (curVoucher.STATUS.equalsIgnoreCase("P")) {
                            ObjResult.put(0, "E-0004");
                            ObjResult.put(1, "VOUCHER ENTERED IS PAID, Please Check with Supervisor!!");
                        } else if (curVoucher.STATUS.equalsIgnoreCase("H")) {
                            ObjResult.put(0, "E-0004");
                            ObjResult.put(1, "VOUCHER ENTERED IS ON-HOLD, Please Check with Supervisor!!");
                        } else if (curVoucher.STATUS.equalsIgnoreCase("R")) {
                            ObjResult.put(0, "E-0004");
                            ObjResult.put(1, "Voucher has been Reversed, Please Check With Supervisor!!");
                        } else {
                            ObjResult.put(0, "E-0004");
                            ObjResult.put(1, "EVEN ME I DON'T KNOW ABOUT VOUCHER!!");
                        }
                    }
                } else {
                    ObjResult.put(0, "E-0004");
                    ObjResult.put(1, "Voucher Already Added'");
                }
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                ObjResult.put(0, "E-0006");
                ObjResult.put(1, UserMessage.friendly(e));
            }

            return ObjResult;
        });

		voucherExecutor.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
						@Override
						public void onSubscribe(Disposable d) {
							disposables.add(d);
						}
						@Override
						public void onNext(SparseArray<String> ObjResult) {
							curActivity.dlg.StatusView(false, "");

							try {
								String ResultCode = Utils.Number_Map_String(ObjResult, 0), Message = Utils.Number_Map_String(ObjResult, 1);

								// An empty code means no result was put. The message, possibly
								// empty too, is shown as an error.
								if(ResultCode.isEmpty()){
									curActivity.dlg.ErrorDialog(Message);
									return;
								}

								if(ResultCode.equalsIgnoreCase("0")) {
									edtVoucher_DG.setText("");
									RefreshVoucherTable();
                                    setTendered();
									RefreshMethod();

									// Closes the payment dialog only when nothing remains
									// outstanding, including overpayment.
									if(total_balance <= 0){
										if(actDialog != null)
											actDialog.dismiss();
									}
								}else{
									curActivity.dlg.ErrorDialog(Message);
								}
							} catch (Exception e) {curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
						}
				        @Override
				        public void onError(Throwable e) {curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
				        @Override
				        public void onComplete() {}});
	}

}
