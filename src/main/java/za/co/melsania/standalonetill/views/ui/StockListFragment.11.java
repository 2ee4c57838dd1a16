package za.co.melsania.standalonetill.views.ui;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKKitSales;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.StockViewActivity;
import za.co.melsania.standalonetill.views.selects.SelectSTKQuickScanActivity;
import za.co.melsania.standalonetill.views.stk.KitItemsActivity;
import za.co.melsania.standalonetill.views.stk.SplitCodesActivity;

/**
 * Stock list screen whose per-item options dialog opens related stock screens, deletes unused
 * items, uploads images, prints labels and exports an item to the server.
 */
public class StockListFragment extends CoreFragment{

	/**
	 * Stock item chosen for an image upload; it is set only by the Upload Image button just before
	 * TakePic and cleared each time the options dialog opens.
	 */
	STKMaster SELECTED_STK;

	private final CompositeDisposable disposables = new CompositeDisposable();
	private final ServerSTKConnection serverSTKConnection = new ServerSTKConnection();
	/**
	 * Page passed to RefreshMethod after a delete or export so the list reloads where the user
	 * was.
	 */
	int last_page = 1;
	protected final ActivityResultLauncher<Intent> launchActivity;

	/**
	 * Builds and shows the options dialog for one stock item; each button is shown only if the
	 * item type and the user's stock access codes allow it.
	 */
	protected void DocOptions(STKMaster STK){
		try {
			// Cleared so an earlier image selection cannot carry over to this item unless Upload
			// Image is pressed again.
			SELECTED_STK=null;
			GenesisDialog dlgCrt = new GenesisDialog(curActivity, Gravity.CENTER);
			dlgCrt.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);
			TextView txtTitle = (TextView) dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.title);
			final ImageButton btnClose = (ImageButton) dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
			btnClose.setOnClickListener(view -> dlgCrt.dismiss());

			Button btn1 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn1);
			Button btn2 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn2);
			Button btn3 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn3);
			Button btn4 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn4);
			Button btn5 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn5);
			Button btn6 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn6);
			Button btn7 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn7);
			Button btn8 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn8);
			Button btn9 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn9);
			Button btn10 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn10);
			Button btn11 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn11);
			Button btn12 = dlgCrt.findViewById(za.co.melsania.standalonetill.R.id.btn12);

			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn3.setVisibility(View.VISIBLE);
			btn4.setVisibility(View.VISIBLE);
			// Kit Items applies only to stock type "K"; the access checks below can only hide
			// buttons, so this type rule must be set before them.
			btn5.setVisibility(STK.STOCKTYPE.equalsIgnoreCase("K")?View.VISIBLE:View.GONE);
			btn6.setVisibility(View.VISIBLE);
			btn7.setVisibility(View.VISIBLE);
			btn12.setVisibility(View.VISIBLE);
			btn8.setVisibility(View.VISIBLE);

			btn1.setText(Utils.fromHtml("View"));
			btn2.setText(Utils.fromHtml("Add To Menu"));
			btn3.setText(Utils.fromHtml("Transactions"));
			btn4.setText(Utils.fromHtml("Split Codes"));
			btn5.setText(Utils.fromHtml("Kit Items"));
			btn6.setText(Utils.fromHtml("Upload Image"));
			btn7.setText(Utils.fromHtml("Import Family"));
			btn8.setText(Utils.fromHtml("Print Label"));
			btn12.setText(Utils.fromHtml("Delete"));

			// Logs the raw access values that drive the visibility rules below.
			Log.d("USR-STK-ACCESS", "38 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 38));
			Log.d("USR-STK-ACCESS", "64 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 64));

			Log.d("USR-STK-ACCESS", "119 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 119));
			Log.d("USR-STK-ACCESS", "102 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 102));
			Log.d("USR-STK-ACCESS", "40 - "+Utils.Number_Map_String(GENESIS.USER_STK_Access, 40));

			// An access code counts as granted only when it maps to "Y" or "S", in any case; any
			// other value, including empty, hides the buttons it covers.
			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 38).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 38).equalsIgnoreCase("S")){
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
				btn5.setVisibility(View.GONE);
				btn6.setVisibility(View.GONE);
			}
			// Upload Image needs both this code and the one above, since either check alone can
			// hide it.
			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 64).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 64).equalsIgnoreCase("S")){
				btn6.setVisibility(View.GONE);
			}

			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 119).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 119).equalsIgnoreCase("S")){
				btn3.setVisibility(View.GONE);
			}
			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 102).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 102).equalsIgnoreCase("S")){
				btn4.setVisibility(View.GONE);
			}
			if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 40).equalsIgnoreCase("Y") 	&& !Utils.Number_Map_String(GENESIS.USER_STK_Access, 40).equalsIgnoreCase("S")){
				btn12.setVisibility(View.GONE);
			}

			btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
			btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.add_50), null, null);
			btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.transaction), null, null);
			btn12.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.delete_50), null, null);
			btn6.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.camera), null, null);

			btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
			btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
			btn7.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
			btn8.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.print_50), null, null);

			// Each screen receives the item as the "STKMASTER" extra and is started through
			// launchActivity, and the options dialog closes once it is launched.
			btn1.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, StockViewActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			btn2.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, SelectSTKQuickScanActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			btn3.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, STKTransactionsActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			btn4.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, SplitCodesActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			btn5.setOnClickListener(view -> {
				Intent iStockNew = new Intent(curActivity, KitItemsActivity.class);
				iStockNew.putExtra("STKMASTER", STK);
				launchActivity.launch(iStockNew);
				dlgCrt.dismiss();
			});

			btn12.setOnClickListener(view -> {
                try {
                    // Only items without transactions may be deleted
                    if ((STKDB.Total_STKTxan(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE)) == 0) {
                        // Asks for confirmation before deleting; the item is passed only because
                        // it had no transactions.
                        GenesisDialog dlgDealerRegistration = new GenesisDialog(curActivity, Gravity.CENTER);
                        dlgDealerRegistration.setContentView(R.layout.dialog_query);
                        TextView txtDealerTitle = (TextView) dlgDealerRegistration.findViewById(R.id.title);
                        TextView txtMessage = dlgDealerRegistration.findViewById(R.id.message);
                        Button btnYes = (Button) dlgDealerRegistration.findViewById(R.id.btnYes);
                        Button btnNo = (Button) dlgDealerRegistration.findViewById(R.id.btnNo);
                        ImageButton btnClose = (ImageButton) dlgDealerRegistration.findViewById(R.id.btnClose);

                        btnClose.setOnClickListener(view1 -> {
                            dlgDealerRegistration.dismiss();
                        });

                        btnNo.setOnClickListener(view1 -> {
                            dlgDealerRegistration.dismiss();
                        });

                        btnYes.setOnClickListener(view1 -> {
                            try {
                                // The delete trigger is recorded only when the delete reports
                                // success, but the list refresh and both dismissals run either
                                // way.
                                if (STKDB.deleteSTKMaster(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE)) {
                                    myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKMST", "DELETE", "", "", STK.STOCKCODE, STK.LINKCODE, "", "", "");
                                }
                                RefreshMethod(last_page, true);
                                dlgCrt.dismiss();
                                dlgDealerRegistration.dismiss();
                            } catch (Exception e) {
                                // On failure both dialogs stay open so the user can retry or
                                // cancel.
                                Toast.makeText(curActivity, UserMessage.friendly(e, "close this screen"), Toast.LENGTH_LONG).show();
                            }
                        });

                        btnNo.setText(za.co.melsania.standalonetill.R.string.no);
                        btnYes.setText(za.co.melsania.standalonetill.R.string.yes);

                        txtDealerTitle.setText(Utils.fromHtml("Delete"));
                        txtMessage.setText(Utils.fromHtml("Are you sure you want to delete Stock <b>" + STK.STOCKCODE + " - " + STK.DESCRIPTION1 + "</b>?"));
                        dlgDealerRegistration.show();
                    } else {
                        // Items with any transactions are never deleted from this dialog.
                        curActivity.dlg.ErrorDialog("Sorry, You can not delete item with transactions!");
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

			btn6.setOnClickListener(view -> {
                try {
                    // Must be set before TakePic so the picture is tied to this item.
                    SELECTED_STK = STK;
                    TakePic();
                } catch (Exception e) {
                    e.fillInStackTrace();
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

			btn7.setOnClickListener(view -> {
                try {
                    actImportRecordStock(STK);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            btn8.setOnClickListener(view -> {
                try {
                    PrintPriceLabel(STK, "N");
                } catch (Exception e) {
                    e.fillInStackTrace();
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

			txtTitle.setText(Utils.fromHtml("<b>Stock: "+STK.DESCRIPTION1+"</b>"));
			// Long press on the title uploads this stock item and its related records to the server
			txtTitle.setOnLongClickListener(view -> {
				try {
					curActivity.dlg.StatusView(true, "Exporting to server...");

					// Runs the database reads and upload on an io thread and delivers the result
					// on the main thread. The result maps key 0 to a status, where "0" means
					// success, and key 1 to the text shown to the user.
					Observable.fromCallable(()->{
						SparseArray<String>  message = new SparseArray<>();
						try{
							// An unregistered app returns an error result without touching the
							// database.
							if (GENESIS.CurrentProfile==null) {
								message.put(0,"E-0006");
								message.put(1,"Sorry, App is Not Registered!");
								return message;
							}

							// If formatting the current date fails, both stay 0 and the kit sales
							// and daily stats searches run with those values.
							int dayNo = 0, period = 0;
							try{
								dayNo = Utils.String2Int(GENESIS.dayNoFormat.format(new Date()));
								period = Utils.String2Int(GENESIS.APFormat.format(new Date()));
							}catch (Exception ex){
								ex.fillInStackTrace();
							}

							List<STKBalance> LIST_STK_BALANCE = STKDB.getSTKBalances(STK.CO, STK.BRANCH, STK.STOCKCODE);
							// With no stored balance rows, a balance is calculated from the
							// default warehouse for stock types in BALANCE_STOCK_SET, so the
							// upload still carries one. Other types send an empty list.
							if(LIST_STK_BALANCE.isEmpty()) {
								if (stockDB.BALANCE_STOCK_SET.contains(STK.STOCKTYPE.toUpperCase())) {
									LIST_STK_BALANCE.add(STKDB.CalcSTKBalances(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.DEFAULTWH));
								}
							}

							List<STKKitSales> LIST_STK_KIT_SALES = STKDB.searchSTKKitSales(STK.CO, STK.BRANCH, STK.STOCKCODE, period, dayNo, "", 0, 0);
							List<STKDailyStats> LIST_STK_DAILY_STATS = STKDB.searchSTKDailyStats(STK.CO, STK.BRANCH, STK.STOCKCODE, period, dayNo, "", 0, 0);
							List<STKKitMaster> LIST_STK_KIT_MASTERS = STKDB.searchSTKKitMaster(STK.CO, STK.BRANCH, STK.STOCKCODE, "", 0, 0);

							List<STKPrice> LIST_STK_PRICE = STKDB.getSTKPrices(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE);
							List<STKAltBarcode> LIST_STK_ALT_BARCODE = STKDB.getSTKAltBarcodes(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE);
							List<STKAltStockCode> LIST_STK_ALT_STOCK = STKDB.getSTKAltStockCodes(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE);
							List<STKAltSuppliers> LIST_STK_ALT_SUPPLIERS = STKDB.getSTKAltSuppliers(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE);

							// Pending audit rows are gathered before the upload and are passed to
							// updateSysAudit only after a "0" status, so a failed upload leaves
							// them to be sent again.
							List<SysAudit> SYS_AUDIT = myDB.getSysAuditsToBeUploaded(STK.CO, STK.BRANCH, "STK", "", "", STK.STOCKCODE, STK.LINKCODE);
							message = serverSTKConnection.UpdateStkMaster(STK.CO, STK.BRANCH, STK, LIST_STK_PRICE, LIST_STK_ALT_SUPPLIERS,
									LIST_STK_ALT_BARCODE, LIST_STK_ALT_STOCK, LIST_STK_BALANCE, LIST_STK_KIT_SALES, LIST_STK_DAILY_STATS,
									LIST_STK_KIT_MASTERS, SYS_AUDIT);
							if (Utils.Number_Map_String(message,0).equalsIgnoreCase("0")) {
								for (SysAudit audit : SYS_AUDIT) {
									myDB.updateSysAudit(audit);
								}
							}
						}catch (Exception ex){
							ex.fillInStackTrace();
							// Errors are returned as a normal result rather than thrown, so onNext
							// shows them and onError is not reached for these.
							message.put(0,"E-0006");
							message.put(1,UserMessage.friendly(ex));
							message.put(2,"");
						}
						return message;
					}).subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Observer<SparseArray<String>>() {
								@Override
								public void onSubscribe(Disposable d) {
									// Stored in disposables so the running export can be disposed
									// with the fragment's other subscriptions.
									disposables.add(d);
								}

								@Override
								public void onNext(SparseArray<String> message) {
									try{
										// The progress view is hidden before any result dialog is
										// shown.
										curActivity.dlg.StatusView(false, "");
										String status = Utils.Number_Map_String(message, 0);
										String json_data = Utils.Number_Map_String(message, 1);
										// A result with no status is treated as a failure and
										// shows the returned text.
										if(status.isEmpty()){
											curActivity.dlg.ErrorDialog(json_data);
											return;
										}
										if (status.equalsIgnoreCase("0")) {
											// The list reloads whether the success dialog closes
											// normally or reports an error.
											curActivity.dlg.SuccessDialog(json_data, new DialogUtils.DialogListenerCallback() {
												@Override
												public void onClose() {
													RefreshMethod(last_page, true);
												}

												@Override
												public void onError(Throwable e) {
													RefreshMethod(last_page, true);
												}
											});

										} else {
											curActivity.dlg.ErrorDialog(json_data);
										}
									}catch(Exception ex){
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
				// Returning false leaves the long press unconsumed.
				return false;
			});
			// Shown only after every button and listener has been set up.
			dlgCrt.show();
		}catch (Exception ex){
			curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
		}
	}

}
