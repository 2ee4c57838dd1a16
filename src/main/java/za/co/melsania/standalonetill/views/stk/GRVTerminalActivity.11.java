package za.co.melsania.standalonetill.views.stk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;
import androidx.activity.result.ActivityResultLauncher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;

/**
 * Goods-received (GRV) terminal. It loads or creates a GRV header for the current supplier and
 * adds scanned stock items to it as received lines.
 */
public class GRVTerminalActivity extends GlobalTerminal {
    
    private boolean ForceLineInput= false;
	private boolean gHUnAllocated= false;
    private STKGRVHEAD curHEADER;
    private CRDMaster curSUPPLIER;

	List<SysTax> TAXES;	

    protected final ActivityResultLauncher<Intent> launchActivity;

    private void SetupPage()
	{
		dlg.StatusView(true, "Loading GRV Screen...");
		
		final Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
			SparseArray<String> itemResult = new SparseArray<>();
			//Run You Heavy Task here
			try {
				// Profile init is attempted only when none is loaded. The check below catches an
				// init that still produced no profile.
				if (GENESIS.CurrentProfile == null) {
					GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
				}

				if (GENESIS.CurrentProfile == null) {
					itemResult.put(0, "X");
					itemResult.put(1, "App Profile NOT FOUND");
					return itemResult;
				}


				// Line input is forced only when system setting 900 is "Y", case-insensitive.
				ForceLineInput = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 900).equalsIgnoreCase("Y");

				TAXES= myDB.getSysTAXes(new String[] {"Z","S","C"});	
				
				dlg.publishStatus("Loading Header...");
				if(!session.GRV_NO.isEmpty()) {
					curHEADER = DOCDB.getSTKGRVHEAD(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.GRV_TXTP, session.GRV_NO);
					// A header with a null or empty GRV number is treated the same as one that was
					// not found.
					if(curHEADER == null || curHEADER.GRVNO == null || curHEADER.GRVNO.isEmpty())
					{
						itemResult.put(0, "E-0013");
						itemResult.put(1, "GRV #" + session.GRV_NO + " was not found. It may have been deleted or not yet created.");
						return itemResult;
					}

					curTxTp = myDB.getSysTxtp("STK", curHEADER.TXTP);
					curSUPPLIER = ACCDB.getCRDMaster(curHEADER.CO, curHEADER.Branch, curHEADER.Account, curHEADER.AP);

					itemResult.put(0, "0");
					itemResult.put(1, "GRV loaded successfully");
					// Only reached when no GRV number is in the session. It offers an import only
					// if no flag blocks it, a supplier and transaction type are already set, and
					// that type is STKRTD.
					return itemResult;
				} else if(!gHUnAllocated && (curSUPPLIER != null) && (curTxTp != null) && (curTxTp.TxTp.equalsIgnoreCase("STKRTD")))
				{
					itemResult.put(0, "2");
					itemResult.put(1, "No open GRV found. Would you like to import from an existing GRV?");
					return itemResult;
				} else {
					itemResult.put(0, "E-0013");
					itemResult.put(1, "No open GRV found. Please create a new GRV to continue.");
					return itemResult;
				}


			} catch (Exception e) {

				e.fillInStackTrace();
				itemResult.put(0, "E-0006");
				itemResult.put(1, UserMessage.friendly(e));
				return itemResult;
			} 
			
		});
			
		// Run on a background thread
		observable.subscribeOn(Schedulers.io())
		// Be notified on the main thread
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Observer<SparseArray<String>>() {
		                 
			     // The subscription is added to disposables, so it can be disposed together with
			     // the activity's other work.
			     @Override
			     public void onSubscribe(@NonNull Disposable d) {

					disposables.add(d);

				}
		                 
		                @Override
		                public void onNext(@NonNull SparseArray<String> itemResult) {
							
							dlg.StatusView(false, "");
							
							try {

								String key = Utils.Number_Map_String(itemResult, 0);
								String message = Utils.Number_Map_String(itemResult, 1);

								if(key.isEmpty())
									dlg.ErrorDialog(message);
								else if(key.equalsIgnoreCase("0"))
								{
									// A "0" key is only produced after curHEADER has loaded, so it
									// is non-null here. Only STKGRV documents trigger
									// auto-enrolment; other types just refresh.
									if(curHEADER.TXTP.equalsIgnoreCase("STKGRV"))
                                        AutoEnrollmentAll(false);
                                    else
                                        RefreshMethod();
								}
								else if(key.equalsIgnoreCase("2"))
                                {
									Intent intent = new Intent(curActivity, SelectDocumentActivity.class);
									intent.putExtra("USERCODE", session.USERCODE);
									intent.putExtra("SHOW_RESET", true);
									intent.putExtra("ACCOUNT", curSUPPLIER.Account);
									intent.putExtra("DOC_TYPE", "GRV");
									launchActivity.launch(intent);

                                }

								else
                                {
                                    dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
											Intent returnIntent = new Intent();
											returnIntent.putExtra("Status", "1");
											returnIntent.putExtra("DEBMASTER", new DEBMaster());
											curActivity.setResult(Activity.RESULT_OK, returnIntent);

											curActivity.finish();
                                        }

										@Override
										public void onError(Throwable e) {

										}
                                    });
                                }

							} catch (Exception e) {
								
								dlg.ErrorDialog(UserMessage.friendly(e));
								
							}

		                }
		                 
		                @Override
		                public void onError(@NonNull Throwable e) {
		                		
		                	dlg.ErrorDialog(UserMessage.friendly(e));
		                }
		                 
		                @Override
		                public void onComplete() {
		                }
		});


    }

    private void ImportReturnDocument(STKGRVHEAD oldHeader)
    {
    	if(oldHeader != null) {
			dlg.StatusView(true, "Importing Return Document...");

			final Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
				SparseArray<String> errorResult = new SparseArray<>();

				//Run You Heavy Task here
				try {

					dlg.publishStatus("Getting Lines...");

					List<STKGRVDETL> OldDetls= DOCDB.getSTKGRVDETLs(
							oldHeader.CO, oldHeader.Branch, oldHeader.TXTP, oldHeader.GRVNO);

					// A new header is started when none is loaded or it has no GRV number. It
					// takes company, branch and type from the supplier and current transaction
					// type.
					if((curHEADER == null) || curHEADER.GRVNO.isEmpty()) {
						curHEADER = new STKGRVHEAD();

						curHEADER.CO = curSUPPLIER.CO;
						curHEADER.Branch = curSUPPLIER.Branch;
						curHEADER.TXTP = curTxTp.TxTp;
					}



					// Lines from the old document are re-keyed to the new header before saving.
					// curHEADER.GRVNO is its value at this point, before SaveGRV runs.
					for(STKGRVDETL gd : OldDetls)
					{
						gd.GRVNO = curHEADER.GRVNO;
						gd.TXTP = curHEADER.TXTP;

						DOCDB.getSTKGRVDDISC(oldHeader.CO, oldHeader.Branch,
								oldHeader.TXTP, oldHeader.GRVNO,
								gd.STOCKCODE, gd.LINKCODE);

					}

					//----- Header details -----
					//get info from supplier master record
					curHEADER.Account = curSUPPLIER.Account;
					curHEADER.Name = curSUPPLIER.Name;
					curHEADER.DOCTYPE = curSUPPLIER.GRVDocType;

					// An empty supplier document type falls back to stock parameter 107. An empty
					// VAT indicator falls back to stock parameter 13.
					if(curHEADER.DOCTYPE.isEmpty())
						curHEADER.DOCTYPE = Utils.Number_Map_String(GENESIS.STK_Param, 107);

					curHEADER.TAXINDICATOR = curSUPPLIER.GRVVATInd;
					if(curHEADER.TAXINDICATOR.isEmpty())
						curHEADER.TAXINDICATOR = Utils.Number_Map_String(GENESIS.STK_Param, 13);

					// Warehouse fallback: session default, then stock parameter 104, then branch
					// parameter 2. If all are empty, the header keeps its current WH.
					String s = session.DEFWH;
					if(s.isEmpty())
						s = Utils.Number_Map_String(GENESIS.STK_Param, 104);

					if(s.isEmpty())
						s = Utils.Number_Map_String(GENESIS.BR_Param, 2);

					if(!s.isEmpty())
						curHEADER.WH = s;

					// Creation stamps are written only once. Importing again into an existing
					// header keeps the original creator, date and device.
					if(curHEADER.CREATEDATE.isEmpty())
					{
						curHEADER.CREATEDATE = GENESIS.dateFormat.format(new Date());
						curHEADER.CREATETIME = GENESIS.timeFormat.format(new Date());
						curHEADER.CREATEUSER = session.USERCODE;
						curHEADER.CREATEMACID = GENESIS.DEVICE_ID;
					}
					// Due and invoice dates are reset to the document date on every import.
					curHEADER.DUEDATE = curHEADER.INVDATE = curHEADER.DOCDATE;
					// GRVSTATUS is set to open only for a header with no GRV date yet. An existing
					// header keeps its status.
					if(curHEADER.GRVDATE.isEmpty())
					{
						curHEADER.GRVDATE = GENESIS.dateFormat.format(new Date());
						curHEADER.GRVSTATUS = "O";
					}

					// This overwrites the supplier's CO and Branch set above. The saved header
					// always belongs to the current profile.
					curHEADER.CO = GENESIS.CurrentProfile.CO;
					curHEADER.Branch = GENESIS.CurrentProfile.BRANCH;

					SparseArray<String> saveResult = docUtil.SaveGRV(
							myDB, DOCDB, STKDB, ACCDB,
							curSUPPLIER,
							GENESIS.TILL_PROFILE.TillNo,
							curHEADER,
							OldDetls, // line items taken over from the old document
							session.USERCODE,
							Utils.String2Int(session.TILLNO));

					String _error_num= Utils.Number_Map_String(saveResult, 0);

					// Discounts are moved only after a successful save, so a failed save leaves
					// them on the old document.
					if(_error_num.equalsIgnoreCase("0")) {
						//copy discounts
						for(STKGRVDETL d : OldDetls)
						{

							// Discounts are looked up under the old document's keys, per stock
							// code and link code, then re-pointed to the new header.
							List<STKGRVDDISC> ODISCs = DOCDB.getSTKGRVDDISC(oldHeader.CO, oldHeader.Branch,
									oldHeader.TXTP, oldHeader.GRVNO,
									d.STOCKCODE, d.LINKCODE);

							for(STKGRVDDISC o : ODISCs)
							{
								o.GRVNO = curHEADER.GRVNO;
								o.TXTP = curHEADER.TXTP;
								DOCDB.updateSTKGRVDDISC(o);
							}

						}


						// Stores the new GRV number and type so the GRV can be found again from
						// these preferences. apply() writes in the background.
						SharedPreferences MyWorkbook = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), Context.MODE_PRIVATE);
						SharedPreferences.Editor WorkbookEditor = MyWorkbook.edit();
						WorkbookEditor.putString("GRV_NO", curHEADER.GRVNO);
						WorkbookEditor.putString("GRV_TXTP", curHEADER.TXTP);
						WorkbookEditor.putString("PROCESS_TYPE", "GRV");

						WorkbookEditor.apply();

						errorResult.put(0, "0");
						errorResult.put(1, "Done");
						return errorResult;
					}
					else
						return saveResult;
					

				} catch (Exception e) {
					errorResult.put(0, "E-0006");
					errorResult.put(1,UserMessage.friendly(e));
					return errorResult;
				}
				
			});

			// Run on a background thread
			observable.subscribeOn(Schedulers.io())
					// Be notified on the main thread
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<SparseArray<String>>() {

						@Override
						public void onSubscribe(@NonNull Disposable d) {

							disposables.add(d);

						}

						@Override
						public void onNext(@NonNull SparseArray<String> errorResult) {

							dlg.StatusView(false, "");

							try {

								String key = Utils.Number_Map_String(errorResult, 0);
								String message = Utils.Number_Map_String(errorResult, 1);

								if (key.isEmpty())
									dlg.ErrorDialog(message);
								else if (key.equalsIgnoreCase("0")) {
									RefreshMethod();
								} else {

									dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
										@Override
										public void onClose() {
											Intent returnIntent = new Intent();
											returnIntent.putExtra("Status", "1");
											returnIntent.putExtra("DEBMASTER", new DEBMaster());
											curActivity.setResult(Activity.RESULT_OK, returnIntent);

											curActivity.finish();
										}

										@Override
										public void onError(Throwable e) {

										}

									});
								}

							} catch (Exception e) {

								dlg.ErrorDialog(UserMessage.friendly(e));
							}

						}

						@Override
						public void onError(@NonNull Throwable e) {

							dlg.ErrorDialog(UserMessage.friendly(e));
						}

						@Override
						public void onComplete() {
						}
					});

		}
    	else
		{
			dlg.ErrorDialog("Document Number Missing!",  new DialogUtils.DialogListenerCallback() {
				@Override
				public void onClose() {

				}

				@Override
				public void onError(Throwable e) {

				}
			});
		}
		
    }
	 
	private void ScanRecords(final String Word) {
		    	
		dlg.StatusView(true, "Searching Stock Items...");

		// start a timer . .. 
		long start_time= System.currentTimeMillis();
		
		final Observable<List<STKMaster>> observable = Observable.fromCallable(() -> {
			
			List<STKMaster> RECS= new ArrayList<>();
			
			//Run You Heavy Task here
			try {

				dlg.publishStatus("Searching '" + Word + "'...");

				HashMap<String, String> attributes= new HashMap<>();

				RECS = STKDB.searchSTKMasters(new String[] {"N","C","X","E"},
							false,  false, false, 
							GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
							PRICECODE, session.DEFWH,  curHEADER.WH,
							attributes, Word, new String[] {}, 0, 0);
			
			} catch (Exception e) {
				
				e.fillInStackTrace();

			} 
			
			// An exception leaves RECS as the empty list, so a failed search is reported through
			// the not-found path below.
			return RECS;
			
		});
			
		// Run on a background thread
		observable.subscribeOn(Schedulers.io())
		// Be notified on the main thread
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Observer<List<STKMaster>>() {

			@Override
			public void onSubscribe(@NonNull Disposable d) {

				disposables.add(d);

			}

			@Override
			public void onNext(@NonNull List<STKMaster> RECS) {
				dlg.StatusView(false, "");
				try {

					if(RECS == null) {
						
						ShowRecords(false);						
						dlg.StatusView(false, "");
						dlg.ErrorDialog(
								"Oops, that record could not be found." +
										"<br/><br/>" +
										"Please refresh and try again.");
					} 
					else if(RECS.size()==1)
					{
						STKMaster stk = RECS.get(0);
						Add2Cart(stk);
						
					} 
					else if(RECS.size()>1)
					{
						StockBrowser(RECS, Word);
						edtStockcode.requestFocus();
					} 
					else
					{

						edtStockcode.setText("");
						
						if(Word.isEmpty()) {
							dlg.ErrorDialog(
									"Sorry, Product[" + Word + "] Not Found!!");
						} 
						else  if(Utils.isNumber(Word))
						{
                            CheckGlobal(Word);
						}
						else
						{
							
							dlg.ErrorDialog(
									"Sorry, Product[" + Word + "] Not Found!!");
						}
					}
					
				} catch (Exception e) {
					dlg.ErrorDialog(UserMessage.friendly(e));
				}
				
				edtStockcode.requestFocus();
			}

			@Override
			public void onError(@NonNull Throwable e) {

				dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
					@Override
					public void onClose() {

						edtStockcode.requestFocus();

					}

					@Override
					public void onError(Throwable e) {

					}
				});
			}

			@Override
			public void onComplete() {
			}
		});
			
    }

    private void Add2Cart(STKMaster stk)
    {
        if(stk == null || stk.STOCKCODE.isEmpty())
            return;

	    // All three checks run even after one fails, so an item can raise more than one error
	    // dialog.
	    boolean ready_to_add= true;
	    
	    double buyQty= 0;
	    
	    if(stk.STATUS.equalsIgnoreCase("H"))
	    {
	    	ready_to_add= false;
	    	
	    	edtStockcode.setText("");
	    	dlg.ErrorDialog(
	    			"The Stock Item[" + stk.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
	    	
	    }
	    
	    if(stk.STATUS.equalsIgnoreCase("X"))
	    {
	    	ready_to_add= false;
	    	
	    	edtStockcode.setText("");
	    	dlg.ErrorDialog(
	    			"The Stock Item[" + stk.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
	    }
	    
	    // When branch parameter 101 is "Y", the code in branch parameter 107 is kept for airtime
	    // and cannot be received here.
	    if(Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y"))
	    {
	    	if(Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(
	    																stk.STOCKCODE))
	    	{
	    		ready_to_add= false;
	    		
	    		edtStockcode.setText("");
	    		dlg.ErrorDialog(
	    				"This Item Code is reserved for AIRTIME Sales ONLY");
	    	}
	    }
	    
	    if(ready_to_add)
	    {

			STKGRVDETL line_item= null;
	    	// Scale items skip the lookup of an existing line, so each scan of one starts a new
	    	// line.
	    	if(stk.SCALEITEM.equalsIgnoreCase("Y") == false)
	    	{
		    	// already in our cart ?
		    	line_item = DOCDB.getSTKGRVDETL(
						curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO,
		    										stk.STOCKCODE, stk.LINKCODE); // get by unique ID
		    	
		    	if(line_item != null && line_item.recID > 0)
		    		buyQty = line_item.RECVQTY;
	    	}

	    	if(line_item == null)
				line_item= TILL_UTIL.GetTrolleyItem(myDB, stk, Utils.Number_Map_String(
																GENESIS.CO_Param, 3),
		        											curHEADER.TAXINDICATOR, buyQty);
				// Because the if above has no braces, this runs for both new and existing lines.
				// For example, an existing line with RECVQTY 3 reaches EditItem with 4.
				line_item.RECVQTY += 1.0; // add one to the received quantity
	    	
	    	line_item.Account = curHEADER.Account;
	    	
	    	//---- clear the search list if this view is visible ----
	    	if(dialog_browser != null && dialog_browser.isShowing()) {
				dialog_browser.dismiss();
			}
	    	
	    	EditItem(line_item, false);
	    	
	    }// eligible to add
    }
    
}
