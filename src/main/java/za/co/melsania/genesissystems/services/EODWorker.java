/*
 * Runs the device's end-of-day maintenance as a WorkManager job. doWork lets only one run proceed
 * at a time per process and calls RunTrigger. RunTrigger acts only in the thirty minutes after the
 * configured EOD hour. In that window it queues e-mailed Excel reports, trims and summarises old
 * local data, settles old unpaid stock records through the connection and reports the run to the
 * server. After RunTrigger, doWork registers the mail work, broadcasts a refresh if one is needed
 * and re-registers the next EOD work. The database handles are opened in the constructor and
 * closed after each run or stop.
 */
package za.co.melsania.genesissystems.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.ServiceTask;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.agentDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.BlueMeterStock;
import za.co.melsania.genesissystems.model.BlueStock;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.model.SysBranch;

public class EODWorker extends Worker {
	
	private static final String TAG = "GENESIS-SYSTEMS";
	private static final String TAG_EOD = "EOD_REPORT";
	/**
	 * Static, so every instance in the process shares it; a second run that starts while one is
	 * active returns at once instead of running alongside it.
	 */
	private static final AtomicBoolean isRunning = new AtomicBoolean(false);
	
	private hubDB myDB;
	
	private LOCAL_SESSION session;
	/**
	 * RefreshActivity reads its REFRESH flag to decide whether to broadcast.
	 */
	ServiceTask svrTask;
	
	private stockDB STKDB;
	private documentDB DOCDB;
	private accountDB ACCDB;
	private agentDB AI_DB;
	private sysimgDB img_DB;
	
	private StatsUtils STATS;
	
	/**
	 * All closes share one try, so an exception from one close skips the handles after it. The
	 * fields are not cleared, so later calls close the same handles again.
	 */
	void CloseAllDB(){
		try{
			if(ACCDB != null){
				ACCDB.close();
			}
			if(myDB != null){
				myDB.close();
			}
			if(STKDB != null){
				STKDB.close();
			}
			if(DOCDB != null){
				DOCDB.close();
			}
			if(AI_DB != null){
				AI_DB.close();
			}
			if(img_DB != null){
				img_DB.close();
			}
		}catch (Exception e){
			Log.e(TAG, "CloseAllDB failed", e);
		}
	}
	
	void RunTrigger(){
		try {
			Date date = new Date();
			String today = GENESIS.dateFormat.format(date);
			String nowTime = GENESIS.timeFormat.format(date);
			String dto = GENESIS.DTO.format(date);

			// Runs before every check below, so it happens even when the EOD window has passed or
			// no connection exists.
			myDB.resetAppTriggerOldErrors(1);

			Log.i(TAG, "START: EOD[" + dto + "]");
			// Reinitialises the global state when it is flagged for restart or has no connection;
			// the second check below catches a failed reinitialisation.
			if (GENESIS.NeedsRestart() || GENESIS.connection == null){
				GENESIS.ini(getApplicationContext(), session.APP_ID, session.APP_MODULE);
				CloseAllDB();
			}
			if (GENESIS.connection == null){
				Log.e(TAG, "NO CONNECTION");
			}else{
				if (GENESIS.CurrentProfile == null){
					Log.e(TAG, "Profile Missing");
				} else {
					if (myDB != null) {
						
						// A link session is generated only when the profile has none.
						if(GENESIS.CurrentProfile.LINK_SESSION == null || GENESIS.CurrentProfile.LINK_SESSION.isEmpty()){
							GENESIS.connection.GenerateLinkSession(myDB, GENESIS.CurrentProfile);
						}
						
						String CO = GENESIS.CurrentProfile.CO;
						String BRANCH = GENESIS.CurrentProfile.BRANCH;

						// Setting 934 holds the EOD hour; when it is empty, 21 is used.
						String EOD_Hour = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 934);
						if (EOD_Hour.isEmpty())
							EOD_Hour = "21";
						// The run proceeds only when timeDiff is between 0 and 1800 inclusive; for
						// example 600 passes, while -1 or 1801 logs "EOD Expired" and skips all of
						// the work below.
						long timeDiff = Utils.getTimeAgo_Seconds(today + " " + EOD_Hour + ":00:00", "yyyy/MM/dd HH:mm:ss");
						
						if(timeDiff < 0 || timeDiff > 1800){ //1800 = 30 mins
							Log.e(TAG,"EOD Expired");
						}else{
							myDB.deleteAppTriggerOldSuccess(2);
							
							GENESIS.connection.ReleaseLicenseOld(GENESIS.CurrentProfile, 15);
							
							// The license-skip flag and the user code are saved, forced to "Y" and
							// "T" (when empty) for the maintenance calls, and restored afterwards.
							String LICENSE_SKIP = GENESIS.API_LICENSE_SKIP;
							GENESIS.API_LICENSE_SKIP = "Y";
							
							String EODUser = GENESIS.CURRENT_USERCODE;
							if(EODUser.isEmpty()){
								GENESIS.CURRENT_USERCODE = "T";
							}
							
							GENESIS.connection.FixDBIssues();
							GENESIS.connection.REMOVE_DUPLICATE_TXANS("DEB");
							GENESIS.connection.REMOVE_DUPLICATE_TXANS("CRD");
							GENESIS.connection.REMOVE_DUPLICATE_TXANS("STK");
							svrTask.UploadSysAudit();
							
							GENESIS.API_LICENSE_SKIP = LICENSE_SKIP;
							GENESIS.CURRENT_USERCODE = EODUser;
							
							// Writes this run's timestamp to SYS parameter 17, then reloads
							// SYSTEM_SETTINGS so that later reads in this run see the new value.
							myDB.updateAppParam("SYS", "SYS", 17, dto);
							GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");
							
							// Field 2 of the server's version reply is passed with the last local
							// note line, so CheckVersionNotes can compare the two.
							String appVer = Utils.Number_Map_String(GENESIS.connection.CheckVersion(myDB, GENESIS.CURRENT_APPID), 2);
							int currentVer = myDB.lastAppNotes_LINE(GENESIS.CURRENT_APPID);
							GENESIS.connection.CheckVersionNotes(myDB, GENESIS.CURRENT_APPID, appVer, currentVer);
							
							GENESIS.connection.CheckGenChatShops(myDB, GENESIS.CurrentProfile.ServerCode);
							
							// Retention days come from setting 250; any value of 5 or less is
							// replaced by 14, so "3" gives 14 and "30" stays 30.
							int GEN_DAYS = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
							if (GEN_DAYS <= 5) {
								GEN_DAYS = 14;
							}
							SysBranch SBR = myDB.getSysBranch(CO, BRANCH);
							
							try {
								
								// Skipped when reports are switched off or the branch has no e-mail
								if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 952).equalsIgnoreCase("Y")
										&& !Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty()
										&& SBR != null && !SBR.BREmail.isEmpty()) {
									
									String Mail_Body = "Please find attached reports for <b>" + today + "</b>.";
									// The report is only queued here, with STATUS "0" and TRIES 0;
									// the mail work registered in doWork is expected to send it.
									MailTrigger mail = new MailTrigger();
									mail.CO = SBR.CO;
									mail.BRANCH = SBR.Branch;
									mail.TASK_ACTION = "";
									mail.TRIES = 0;
									mail.TASK = TAG_EOD;
									mail.MAIL_TO = SBR.BREmail;
									mail.MAIL_BODY = Mail_Body;
									mail.MAIL_SUBJECT = "EOD Report: " + SBR.BRName + " (" + today + ")";
									mail.MAIL_TITLE = "End Of Day <b>" + today + "</b>";
									
									mail.REQ_DATE = today;
									mail.REQ_TIME = nowTime;
									mail.REQ_USER = GENESIS.CURRENT_USERCODE;
									
									mail.STATUS = "0";
									mail.STOCKCODE = "";
									mail.LINKCODE = "";
									
									mail.NEEDS_ATTACHMENT = "Y";
									try {
										
										// The name holds the device id and the date, so a second
										// run on the same day reuses the name; the old file is
										// deleted first.
										String excelFileName = "EOD_" + GENESIS.DEVICE_ID + "_" + GENESIS.dateFileFormat.format(date) + "_SHEET.xlsx";
										
										File excelFile = new File(GENESIS.EXCEL_DIR, excelFileName);
										try {
											if (excelFile.exists()) {
												excelFile.delete();
											}
										} catch (Exception e) {
											Log.e(TAG_EOD, "file error", e);
										}
										
										File outputFile = ReportUtils.GenerateDevice_Report_Excel(STATS, myDB, DOCDB, STKDB, ACCDB, excelFile.getPath(), SBR, date);
										// The trigger is still queued when generation returns
										// null, but without an attachment path in PARAM_2.
										if (outputFile != null) {
											mail.PARAM_2 = outputFile.getAbsolutePath();
										}
										myDB.updateMailTrigger(mail);
									} catch (Exception e) {
										Log.e(TAG_EOD, "ERROR", e);
									}
									
								}
							} catch (Exception e) {
								Log.e(TAG_EOD, "ERROR", e);
							}
							
							try {
								// Runs before the auto-report search below, and in its own try so
								// that a failure here does not stop that search.
								myDB.GenerateSystemTemplates(false);
							} catch (Exception e) {
								Log.e(TAG_EOD, "ERROR", e);
							}
							
							try {
								if (SBR != null && !SBR.BREmail.isEmpty()) {
									// Each EOD template gets its own try, so one failing report
									// does not stop the others; all of them go to the branch
									// e-mail.
									ArrayList<ReportTemplate> reports = myDB.searchAutoReports(CO, BRANCH, "EOD", "", 0, 0);
									for (ReportTemplate report : reports) {
										try {
											String Mail_Body = report.DESCRIPTION + "<br/>Please find attached report.";
											MailTrigger mail = new MailTrigger();
											mail.CO = report.CO;
											mail.BRANCH = report.BRANCH;
											mail.TASK_ACTION = "";
											mail.TRIES = 0;
											mail.TASK = "TEMPLATE_REPORT";
											mail.MAIL_TO = SBR.BREmail;
											mail.MAIL_BODY = Mail_Body;
											mail.MAIL_SUBJECT = SBR.Branch + "'s " + report.NAME;
											mail.DOCNO = String.valueOf(report.CODE);
											
											mail.REQ_DATE = today;
											mail.REQ_TIME = nowTime;
											mail.REQ_USER = GENESIS.CURRENT_USERCODE;
											
											mail.STATUS = "0";
											mail.STOCKCODE = "";
											mail.LINKCODE = "";
											mail.ACCOUNT = report.CODE;
											
											mail.NEEDS_ATTACHMENT = "Y";
											// The file name holds the report code and branch, so
											// each run replaces that report's previous sheet.
											String excelFileName = "REPORT_" + report.CODE + "_" + report.BRANCH + "_SHEETS.xlsx";
											File excelFile = new File(GENESIS.EXCEL_DIR, excelFileName);
											try {
												if (excelFile.exists()) {
													excelFile.delete();
												}
											} catch (Exception e) {
												Log.e(TAG_EOD, "file error", e);
											}
											File outputFile = ReportUtils.GenerateReport_Excel(myDB, DOCDB, STKDB, ACCDB, excelFile.getPath(), report, "", "", "", "", "");
											if (outputFile != null) {
												mail.PARAM_2 = outputFile.getAbsolutePath();
											}
											myDB.updateMailTrigger(mail);
										} catch (Exception e) {
											Log.e(TAG_EOD, "ERROR:" + e.getMessage());
										}
									}
									
								}
							} catch (Exception e) {
								Log.e(TAG_EOD, "ERROR", e);
							}
								
							
							try{
								
								// Logs, notifications, daily stats and kit sales use the GEN_DAYS
								// window, while documents, vouchers and payouts use the fixed 60
								// days. One exception here skips the rest of this block, but the
								// later blocks still run.
								myDB.deleteAppLogs_InDays(GEN_DAYS);
								myDB.deleteAppNotifications_InDays(GEN_DAYS);
								myDB.deleteAPILogs_InDays(GEN_DAYS);
								
								STKDB.sumSTKTxan(CO, BRANCH, GEN_DAYS);
								ACCDB.sumCRDTxans(CO, BRANCH, GEN_DAYS);
								ACCDB.sumDEBTxans(CO, BRANCH, GEN_DAYS);
								ACCDB.sumVIPTxans(CO, BRANCH, GEN_DAYS);
								DOCDB.sumGLGAccTxans(CO, BRANCH, GEN_DAYS);
								
								// Duplicates are removed per company, and for the stock masters
								// per company and branch.
								myDB.deleteSysParams_Duplicates(CO);
								STKDB.deleteSTKMasters_Duplicates(CO, BRANCH);
								STKDB.deleteSTKKitMaster_Duplicates(CO, BRANCH);
								ACCDB.deleteCRDMaster_Duplicates(GENESIS.CurrentProfile.CO);
								ACCDB.deleteCRDBalance_Duplicates(GENESIS.CurrentProfile.CO);
								ACCDB.deleteDEBMaster_Duplicates(GENESIS.CurrentProfile.CO);
								ACCDB.deleteDEBBalance_Duplicates(GENESIS.CurrentProfile.CO);
								
								STKDB.deleteSTKDailyStats_Days(GEN_DAYS);
								STKDB.deleteSTKKitSales_Days(GEN_DAYS);
								
								int GEN_DAYS_LONG = 60;
								DOCDB.deleteORDHeader_Days(CO, BRANCH, GEN_DAYS_LONG);
								DOCDB.deleteDOCHeader_Days(CO, BRANCH, GEN_DAYS_LONG);
								DOCDB.deleteParkDOCHeader_Days(CO, BRANCH, GEN_DAYS_LONG);
								
								DOCDB.deletePOSVoucher_Days(CO, GEN_DAYS_LONG);
								DOCDB.deletePOSVIPDocs_Days(CO, BRANCH, GEN_DAYS_LONG);
								DOCDB.deletePOSPayouts_Days(CO, BRANCH, GEN_DAYS_LONG);
								
							}catch (Exception e){
								Log.e(TAG_EOD, "ERROR", e);
							}
							
							try{
								
								// Paid records in the window are deleted directly. Unpaid ones are
								// cancelled first and deleted only when the reply's first field is
								// "0"; any other reply keeps the record for the next run.
								ArrayList<BlueMeterStock> stocks = myDB.searchBlueMeterStocks_InDays(GEN_DAYS,"",0,0);
								for(BlueMeterStock st : stocks){
									
									if (st.PAID.equalsIgnoreCase("Y")) {
										myDB.deleteBlueMeterStock(st.RecID);
									}else{
										String cancelled = GENESIS.connection.CancelBlueLabelMeter(st.TransRef);
										if(Utils.Number_Map_String(cancelled, 0).equalsIgnoreCase("0")){
											myDB.deleteBlueMeterStock(st.RecID);
										}
									}
									
								}
								
								ArrayList<BlueStock> blues = myDB.searchBlueStocks_InDays(GEN_DAYS,"",0,0);
								for(BlueStock st : blues){
									
									if (st.PAID.equalsIgnoreCase("Y")) {
										myDB.deleteBlueStock(st.RecID);
									}else{
										String cancelled = GENESIS.connection.CancelBlueLabelVoucher(st.TransRef, st.Reference);
										if(Utils.Number_Map_String(cancelled, 0).equalsIgnoreCase("0")){
											myDB.deleteBlueStock(st.RecID);
										}
									}
									
								}
								
							}catch (Exception e){
								Log.e(TAG_EOD, "ERROR", e);
							}
							
							// Stock images are fetched only when setting 987 is "Y".
							if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y")) {
								GENESIS.connection.GetStockImages(img_DB, "", "", 800);
							}
							
							myDB.GenerateNewsArticle_ForTips(STKDB, ACCDB, DOCDB, AI_DB);
							
							myDB.removeSysAudits(14);
							// Reports the run's timestamp for this device to the server.
							GENESIS.connection.UpdateShopDeviceEOD(dto, GENESIS.CurrentProfile.S2SCODE);
							
							GENESIS.connection.web.CleanNetRequests();
							
							Log.i(TAG, "DONE: EOD[" + dto + "]");
						}
						
					}
				}
			}
		}catch (Throwable e){
			Log.e(TAG, "RunTrigger failed", e);
		}finally {
			// Runs whether or not the time window matched and after any Throwable, so the handles
			// are released after every run.
			CloseAllDB();
		}
	}
	
	/**
	 * Sends a "server_trigger" broadcast with REFRESH=true and the current timestamp only when the
	 * service task's REFRESH flag is set.
	 */
	void RefreshActivity(){
		try{
			
			if(svrTask.REFRESH){
				String dto = GENESIS.DTO.format(new Date());
				Intent intent = new Intent("server_trigger");
				intent.putExtra("REFRESH", true);
				intent.putExtra("DTO", dto);
				getApplicationContext().sendBroadcast(intent);
				Log.i(TAG, "REFRESH: Server POST[" + dto + "]");
			}else{
				Log.i(TAG, "REFRESH: [NOT NEEDED] Server");
			}
			
		}catch (Exception e){
			Log.e(TAG, "RefreshActivity failed", e);
		}
	}
	
	/**
	 * Gets the shared database instances and builds StatsUtils over them for the device report. If
	 * any step throws, it closes whatever was opened and leaves the rest null, which RunTrigger
	 * checks for myDB.
	 */
	public EODWorker(Context context, WorkerParameters params) {
		super(context, params);
		
		try{
			Context ctx = getApplicationContext();
			
			session = new LOCAL_SESSION(ctx);
			svrTask = new ServiceTask(ctx);
			
			if (myDB == null) { myDB = hubDB.getInstance(ctx); }
			if (STKDB == null) { STKDB = stockDB.getInstance(ctx); }
			if (DOCDB == null) { DOCDB = documentDB.getInstance(ctx); }
			if (ACCDB == null) { ACCDB = accountDB.getInstance(ctx); }
			if (AI_DB == null) { AI_DB = agentDB.getInstance(ctx); }
			if (img_DB == null) { img_DB = sysimgDB.getInstance(ctx); }
			
			STATS = new StatsUtils(ctx, myDB, DOCDB, STKDB, ACCDB);
			
		}catch (Exception e){
			Log.e(TAG, "EODWorker constructor failed", e);
			CloseAllDB();
		}
		
	}
	
	@Override
	public Result doWork() {
		
		// compareAndSet is atomic, so two overlapping calls cannot both see false; the losing call
		// returns success without doing any work.
		if(!isRunning.compareAndSet(false, true)){
			Log.i(TAG, "SKIP: EODWorker already running");
			return Result.success();
		}
		
		try {
			if (!isStopped()) {
				RunTrigger();
				// The work name is built from the tag and the app id, so each app registers its
				// own mail work.
				String serverIP = "MAIL_SERVER_" + TAG + "-" + GENESIS.CURRENT_APPID;
				Utils.RegisterMailWork(getApplicationContext(), serverIP);
				RefreshActivity();
			}

		} catch (Throwable e){
			Log.e(TAG, "doWork failed", e);
		} finally {
			// The flag is cleared in finally, even after a Throwable, so later runs are not
			// skipped for good.
			isRunning.set(false);
			// The TASK_NAME input decides whether the next EOD work is registered; this happens
			// after failures too, and success is always returned, so WorkManager never retries.
			String endpoint = getInputData().getString("TASK_NAME");
			if (endpoint != null && !endpoint.isEmpty()) {
				Utils.RegisterEODServerWork(getApplicationContext(), endpoint);
			}
		}
		
		return Result.success();
	}
	@Override
	public void onStopped() {
		super.onStopped();
		CloseAllDB();
		Log.i(TAG, "END: EOD");
	}
	
}
