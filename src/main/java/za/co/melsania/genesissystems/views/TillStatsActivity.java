/*
 * Shows and refreshes the statistics of one till cashup, which the POSTILLMASTER and TYPE extras
 * choose. TYPE sets the header, whether the report page or the transaction list shows, what the
 * filter spinner offers and which local table RefreshMethod reads. onCreate opens the two local
 * databases, then INI reads the extras before the header and main controls are built, because both
 * read STATS_TYPE and the current profile. A change of spinner selection calls RefreshMethod,
 * which queries on an io thread and binds a new adapter on the main thread. The menu's import
 * copies the cashup's documents, payouts and pickups from the server into the local databases,
 * then refreshes once the success dialog closes.
 */
package za.co.melsania.genesissystems.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerINVTransAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerPOSPayoutAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSysCodeMasterAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Extends CoreActivity, which supplies the curActivity, dlg, myDB, txtHeader, txtFooter and
 * imgLogo members used here, along with helpers such as Binding, Out, IniStatus and
 * SetupSecondaryDisplay.
 */
public class TillStatsActivity extends CoreActivity 
{	
	/**
	 * Document database, opened in onCreate only if still null; the import writes sales, lines,
	 * serials, imports, sizes and payouts through it, and RefreshMethod reads from it.
	 */
	documentDB DOCDB;
	/**
	 * Template for the profile's template company and branch. When it is found, its four tender
	 * types choose tender1 to tender4; otherwise branch parameters 10 to 13 do.
	 */
	TemplateStore mTEMPLATE;
	/**
	 * Tender records whose TENDERDESC labels the TENDER1 to TENDER4 entries of the SALES spinner;
	 * a null tender shows "TENDER #n" instead.
	 */
	SysTender tender1,tender2,tender3,tender4;

	//Layout
	private RecyclerView listDoc;
	/**
	 * Shown in place of listDoc by ShowRecords(false), with MessageEmpty holding its text.
	 */
	private View EmptyView;
	private TextView MessageEmpty;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Mode taken from the TYPE extra. "SALES", "PAYINS" and "PAYOUTS" each get their own header,
	 * spinner list and query. Any other value, including the empty default, gets the "Cashup
	 * Report" header, no spinner adapter and no query in RefreshMethod. Only a value equal to
	 * "REPORT", ignoring case, shows the report page.
	 */
	private String 			STATS_TYPE = "";
	private Spinner			spType;
	/**
	 * Cashup being shown, taken from the POSTILLMASTER extra. Its TILLNO and CASHUPNO filter every
	 * import and refresh query. Its CO and Branch filter the payout and pickup imports and the
	 * sales search.
	 */
	private POSTillMaster	TILL;

	/**
	 * Replaced by a new adapter on every SALES refresh; the payout adapter is replaced the same
	 * way for PAYINS and PAYOUTS.
	 */
	private RecyclerINVTransAdapter objAdapterINV;
	private RecyclerPOSPayoutAdapter objAdapterPAYOUT;

	/**
	 * Status picks the action. The message comes from MSG when present, else from Message, because
	 * MSG is read last. "0" and "1" show a success or error dialog, but only when the message is
	 * non-empty. "XX" returns Status "XX" with RESULT_OK to this activity's caller and finishes,
	 * so the close passes up the chain. Any other code, or a result other than RESULT_OK, does
	 * nothing.
	 */
	protected final ActivityResultLauncher<Intent> launchActivity=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result->{
		if (result.getResultCode() == RESULT_OK) {
			Intent data = result.getData();
			if (data != null) {
				Bundle conData = data.getExtras();
				String statuscode="";
				String statusmsg="";
				if(conData!=null) {
					if(conData.containsKey("Status")){statuscode=conData.getString("Status");}
					if(conData.containsKey("Message")){statusmsg=conData.getString("Message");}
					if(conData.containsKey("MSG")){statusmsg=conData.getString("MSG");}
				}
				// If a key is present but maps to null, getString returns null and requireNonNull
				// throws here.
				switch (Objects.requireNonNull(statuscode).trim()){
					case"0":{if(!Objects.requireNonNull(statusmsg).isEmpty()){dlg.SuccessDialog(statusmsg);}break;}
					case"1":{if(!Objects.requireNonNull(statusmsg).isEmpty()){dlg.ErrorDialog(statusmsg);}break;}
					case"XX":{
						Intent rtnIntent = new Intent();
						rtnIntent.putExtra("Status","XX");
						rtnIntent.putExtra("Message","");
						curActivity.setResult(Activity.RESULT_OK, rtnIntent);
						curActivity.finish();
					}break;
				}
			}
		}
	});
	/**
	 * Filter map shared by the three RefreshMethod queries. Each query clears and fills it inside
	 * synchronized (params) on an io thread, so overlapping refreshes cannot mix their filters.
	 * The import lambda declares its own SparseArray named params, a separate local that hides
	 * this field.
	 */
	private final HashMap<String, String> params = new HashMap<>();

	/**
	 * Must run before the header and main controls are built, since they read STATS_TYPE, TILL and
	 * the current profile. A missing extra leaves TILL null or STATS_TYPE empty.
	 */
	void INI(){
		Bundle extras=getIntent().getExtras();
		if(extras!=null) {
			if(extras.containsKey("POSTILLMASTER")){TILL = (POSTillMaster)extras.get("POSTILLMASTER");}
			if(extras.containsKey("TYPE")){STATS_TYPE = extras.getString("TYPE","");}
		}
		// Re-initialises the shared GENESIS state with the current app id and module when it
		// reports that a restart is needed.
		if(GENESIS.NeedsRestart()){GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);}
		// If no profile is loaded even after that, the activity leaves through Out.
		if(GENESIS.CurrentProfile==null){Out();}
	}//================================================================================INI=End

	@Override
	public void loadHeader_Controls() {
		ImageView imgPower=findViewById(R.id.btnPower);
		txtHeader=findViewById(R.id.txtHeader);

		// Matched case-sensitively, so "REPORT" and any unlisted or lower-case value fall to the
		// default header.
		switch (STATS_TYPE){
			case "PAYOUTS":{txtHeader.setText(Utils.fromHtml("Cashup Pay-out Stats"));break;}
			case "PAYINS":{txtHeader.setText(Utils.fromHtml("Cashup Pay-in Stats"));break;}
			case "SALES":{txtHeader.setText(Utils.fromHtml("Cashup Sales Stats"));break;}
			default:{txtHeader.setText(Utils.fromHtml("Cashup Report"));break;}
		}

		imgPower.setOnClickListener(view -> Out());
		imgLogo=findViewById(R.id.imgLogo);
	}//=================================================================loadHeader_Controls=End

	/**
	 * Must run before any ShowRecords call, since that method uses both views.
	 */
	void loadEmpty_Controls(){
		EmptyView = findViewById(R.id.EmptyForm);
		MessageEmpty=findViewById(R.id.txtEmpty);
	}
	/**
	 * Switches between the list and the empty view. The empty text is set on every call, so it
	 * reads "No stats found." whichever branch runs.
	 */
	private void ShowRecords(boolean hasrecords){
		MessageEmpty.setText(Utils.fromHtml("No stats found."));
		if(hasrecords){
			listDoc.setVisibility(View.VISIBLE);
			EmptyView.setVisibility(View.GONE);
		}else{
			listDoc.setVisibility(View.GONE);
			EmptyView.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Chooses the report or transaction page, resolves the four tenders, wires up the list,
	 * pull-to-refresh and spinner, then fills the spinner for the current mode. The spinner
	 * listener is attached before the adapter is set, so the first load comes from the spinner
	 * reporting its initial selection rather than from a direct RefreshMethod call.
	 */
	@SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
	void loadMain_Controls(){
		ImageButton btnCSMenu=findViewById(R.id.btnMenu);
		btnCSMenu.setOnClickListener(view -> PageOptions());
		spType=findViewById(R.id.spType);

		listDoc=findViewById(R.id.lstEvents);
		View pageReport = findViewById(R.id.pageReport);
		View pageTrans = findViewById(R.id.pageTrans);
		swipeRefreshLayout = findViewById(R.id.swiperefresh);
		txtFooter=findViewById(R.id.txtFooter);

		// Unlike the switches on STATS_TYPE, this test ignores case.
		if(STATS_TYPE.equalsIgnoreCase("REPORT")){
			pageReport.setVisibility(View.VISIBLE);
			pageTrans.setVisibility(View.GONE);
		}else{
			pageReport.setVisibility(View.GONE);
			pageTrans.setVisibility(View.VISIBLE);
		}

		// GENESIS.CurrentProfile must be set by this point, because its template and company
		// fields drive every tender lookup below.
		mTEMPLATE=myDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO,GENESIS.CurrentProfile.TEMPLATE_BRANCH);
		if(mTEMPLATE!=null){
			tender1=myDB.getSysTender(GENESIS.CurrentProfile.CO,mTEMPLATE.Tender1Type);
			tender2=myDB.getSysTender(GENESIS.CurrentProfile.CO,mTEMPLATE.Tender2Type);
			tender3=myDB.getSysTender(GENESIS.CurrentProfile.CO,mTEMPLATE.Tender3Type);
			tender4=myDB.getSysTender(GENESIS.CurrentProfile.CO,mTEMPLATE.Tender4Type);
		}else{
			// Without a template, the tender types come from branch parameters 10 to 13, read as
			// strings from GENESIS.BR_Param.
			tender1=myDB.getSysTender(GENESIS.CurrentProfile.CO,Utils.Number_Map_String(GENESIS.BR_Param,10));
			tender2=myDB.getSysTender(GENESIS.CurrentProfile.CO,Utils.Number_Map_String(GENESIS.BR_Param,11));
			tender3=myDB.getSysTender(GENESIS.CurrentProfile.CO,Utils.Number_Map_String(GENESIS.BR_Param,12));
			tender4=myDB.getSysTender(GENESIS.CurrentProfile.CO,Utils.Number_Map_String(GENESIS.BR_Param,13));
		}
		
		listDoc.setLayoutManager(new LinearLayoutManager(this));
		listDoc.setItemAnimator(new DefaultItemAnimator());

		// The pull indicator is stopped at once; the blocking status view that RefreshMethod shows
		// serves as the busy sign instead.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			swipeRefreshLayout.setRefreshing(false);
			//Pull Data
			RefreshMethod();
		});

		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				RefreshMethod();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) { }
		});

		List<String> types;
		List<SysCodeMaster> combo;
		try{
			// SALES items are strings of the form "CODE - label", and RefreshMethod passes the
			// selected one through Utils.StripCode before searching. PAYINS and PAYOUTS hold
			// SysCodeMaster objects, so RefreshMethod casts getSelectedItem for those modes.
			switch (STATS_TYPE){
				case"SALES":{
					types = new ArrayList<>();
					types.add("ALL");
					types.add("CASH - Cash");
					types.add("CARD - Cards");
					types.add("VOUCHER - Voucher");
					types.add("CHEQUES - Cheques");
					types.add("TRANSFERS - Transfers");
					types.add("WALLETS - Wallets");
					types.add("TENDER1 - "+((tender1!=null)?tender1.TENDERDESC:"TENDER #1"));
					types.add("TENDER2 - "+((tender2!=null)?tender2.TENDERDESC:"TENDER #2"));
					types.add("TENDER3 - "+((tender3!=null)?tender3.TENDERDESC:"TENDER #3"));
					types.add("TENDER4 - "+((tender4!=null)?tender4.TENDERDESC:"TENDER #4"));

					@SuppressLint("ResourceType") ArrayAdapter<String> Lookup = new ArrayAdapter<String>(curActivity, android.R.layout.simple_spinner_item, types);
					Lookup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spType.setAdapter(Lookup);
				}break;
				// Both payout modes list the same POSCPC codes; they differ only in the TXTP that
				// RefreshMethod searches.
				case"PAYINS":{
					combo = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO,"POSCPC");
					// The extra entry is built with an empty third argument and described as
					// "ALL". When the selected entry's CODE is null or empty, RefreshMethod adds
					// no PAYOUTCODE filter, so rows of every code are listed.
					SysCodeMaster csd=new SysCodeMaster(GENESIS.CurrentProfile.CO,"POSCPC","");
					csd.DESCRIPTION="ALL";
					// Inserted at index 0 of the list returned by getSysCodeMasters, so it comes
					// first and is the entry setSelection(0) picks.
					combo.add(0,csd);

					spSysCodeMasterAdapter objCust = new spSysCodeMasterAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, combo);
					spType.setAdapter(objCust);
				}break;
				case"PAYOUTS":{
					combo = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO,"POSCPC");
					SysCodeMaster csd=new SysCodeMaster(GENESIS.CurrentProfile.CO,"POSCPC","");
					csd.DESCRIPTION="ALL";
					combo.add(0,csd);

					spSysCodeMasterAdapter objCust = new spSysCodeMasterAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, combo);
					spType.setAdapter(objCust);
				}break;
			}
			// Selects the first entry, which is "ALL" in every mode that fills the list; in other
			// modes no adapter is set and there is nothing to select.
			spType.setSelection(0);
		}catch (Exception ex){ex.fillInStackTrace();}
		
	}//================================================================loadMain_Controls=End

	/**
	 * Opens the page menu in a centred dialog that reuses the profile tasks layout. Only the first
	 * button, labelled Import Stats, is offered, and tapping it closes the dialog before the
	 * import starts. Any failure while building the dialog shows its message in an error dialog.
	 */
	@SuppressLint({"SetTextI18n", "DefaultLocale"})
	protected void PageOptions() {//==============================================================PageOptions
		try {
			@SuppressLint("InflateParams") final GenesisDialog settingsDialog = new GenesisDialog(curActivity,Gravity.CENTER);
			settingsDialog.setContentView(R.layout.dlg_profile_tasks);

			TextView title=settingsDialog.findViewById(R.id.title);
			ImageButton cmdCancel=settingsDialog.findViewById(R.id.btnClose);
			cmdCancel.setOnClickListener(view -> settingsDialog.dismiss());

			Button  btn1=settingsDialog.findViewById(R.id.btn1);
			Button  btn2=settingsDialog.findViewById(R.id.btn2);
			Button  btn3=settingsDialog.findViewById(R.id.btn3);
			Button  btn4=settingsDialog.findViewById(R.id.btn4);
			Button  btn5=settingsDialog.findViewById(R.id.btn5);

			// The layout holds five buttons; four are hidden here.
			btn1.setVisibility(View.VISIBLE);btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);btn4.setVisibility(View.GONE);
			btn5.setVisibility(View.GONE);

			btn1.setText(Utils.fromHtml("Import Stats"));
			btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);
			btn1.setOnClickListener(view -> {settingsDialog.dismiss();actImportRecord();});

			title.setText(Utils.fromHtml("<b>Menu</b>"));
			settingsDialog.show();//show dialog
		} catch (Exception ex) {
			curActivity.dlg.ErrorDialog(ex.getMessage());
		}
	}//======================================================================================PageOptions=END

	/**
	 * Pulls the cashup's data from the server into the local databases on an io thread, then
	 * reports the outcome on the main thread. The callable returns a SparseArray with a code at
	 * key 0 and a message at key 1. It returns "0" and "Done" when nothing failed, and "X" with
	 * the collected HTML error text when any save or page query failed. It returns "E-0006" when
	 * there is no profile or an exception escaped.
	 */
	void actImportRecord(){
		try{
			curActivity.dlg.StatusView(true,"Please wait...");
			Observable.fromCallable(() -> {
				SparseArray<String> params = new SparseArray<>();
				try{
					if(GENESIS.CurrentProfile!=null) {
						// The skip flag is forced to "Y" for the server calls below and put back
						// before the result is built.
						String origSkip = GENESIS.API_LICENSE_SKIP;
						GENESIS.API_LICENSE_SKIP="Y";
						int cnt=0,level=5,maxlevel=5;
						// Document tables are imported for the profile's company and branch in
						// upper case, while the payout and pickup queries use TILL.CO and
						// TILL.Branch.
						String CO=GENESIS.CurrentProfile.CO.toUpperCase();
						String BR=GENESIS.CurrentProfile.BRANCH.toUpperCase();

						StringBuilder sbErr=new StringBuilder();
						JsonObject JResObject,JObject;JsonArray JArray;

						curActivity.dlg.StatusView(true,"Importing <strong>Sales</strong>...");//START======================================================================START
						StringBuilder query=new StringBuilder();
						// Restricts DOCHeader to this till and cashup; the company and branch test
						// is appended after it.
						String subquery=" WHERE  [TILLNO]="+Utils.QuotedStr(TILL.TILLNO)+" AND  [CashUpnumber]="+Utils.QuotedStr(TILL.CASHUPNO)+" ";

						//DOCHEADER----------------------------------------------------------------------------------------------H
						query=new StringBuilder();
						query.append(subquery);
						query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

						// Putting the COUNT select in front of the same WHERE text turns it into a
						// row count that sizes the paging below.
						query.insert(0, "SELECT COUNT([RecID]) AS 'TOT'   FROM [DOCHeader]  WITH(NOLOCK)");
						// Document queries pass "T" as the second argument, while the payout and
						// pickup queries pass the current user code.
						JResObject=GENESIS.connection.GetSQLResultJson(query.toString(),"T","");

						// cnt takes the TOT of the last result row. A failed or empty count leaves
						// it at 0, and the paging loop then makes no requests. A null response
						// adds an error only here, for the header count.
						cnt=0;
						if(JResObject!=null) {
							if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
								if ((JResObject.get("RESULT") instanceof JsonArray)) {
									JArray = JResObject.getAsJsonArray("RESULT");
									for (int x = 0; x < JArray.size(); x++) {
										JObject = JArray.get(x).getAsJsonObject();
										if (JObject != null) {
											cnt = ObjectJsonUtils.JSON_Int(JObject, "TOT");
										}
									}
								}
							}
						}else{
							sbErr.append("No response from server.<br/>");
						}

						// fetch in pages of 1000 rows
						maxlevel =(int) Math.ceil((double)cnt/1000.00);
						for(level=1;level<=maxlevel;level++) {
							query = new StringBuilder();
							query.append("SELECT    [RECID],[CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [TRANTIME], [NAME], [ADDRESS1], [ADDRESS2], [ADDRESS3], [ADDRESS4], [CONTACT], [TELEPHONE], [FAX], [VATNUMBER], [SALESREP], [REFERENCE], [BASETYPE], [BASEREF], [VATINDICATOR], [DOCDISCOUNT], [TOTALVAT], [TOTALEXCL], [TOTALINCL], [TOTALTAXABLE], [TOTALEXEMPT], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [AP], [WH], [PAYMENTDATE], [DETAILS], [NOTES], [DELIVERYMETHOD], [DELIVERYDATE], [DISPATCH], [CASH], [CHEQUES], [CREDITCARDS], [VOUCHERS], [TRANSFERS], [TENDERAMOUNT1], [TENDERAMOUNT2], [TENDERAMOUNT3], [TENDERAMOUNT4], [TENDERED], [TENDERCHANGE], [ROUNDINGDOWN], [ROUNDINGUP], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [CASHUPNUMBER], [CASHUPDATE], [CASHUPTIME], [UFIELD1], [UFIELD2], [UFIELD3], [UFIELD4], [UNALLOCATED], [RETURNINVOICE], [DEPOSIT], [PAID], [BALANCE], [REFINV], [ORDERBY], [PURCHASEORDER], [TERMDAYS], [STATUS], [PRINTCOUNT], [SBO_TIMESTAMP], [DELIVERYADDRESS1], [DELIVERYADDRESS2], [DELIVERYADDRESS3], [DELIVERYADDRESS4], [EODDATE], [SUPERVISOR], [SAPDOCNO], [SERVERSTATUS], [SERVERDATE], [SERVERTIME], [DCURR], [D030], [D060], [D090], [D120], [D150], [D180], [DOVER], [TOTALLINEDISC], [TOTALREBAMNT], [WEIGHT], [CASES], [PALLETS], [DIMENSIONS], [DRCR], [DETAILLINES], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [VERSION], [SCANUSER], [SCANDATE], [SCANTIME], [SOURCEBRANCH], [INUSE], [CELLPHONE], [DOCDISCVAT], [DROPSAFE], [DISPATCHBRANCH], [ONLINEACCOUNT], [WALLETS], [LOYALTYPNTS], [LICENSENO], [LICENSEEXPDATE], [CASHIERID], [EXPORTDOC], [TRANSPORT], [CCYSALE], [REGNO], [SALLYDISCEXCL], [SALLYDISCINCL], [SALLYDISCVAT], [INUSEPICK], [DOCORIGIN], [DOCORIGINREF]  ");
							query.append(" FROM [DOCHeader]  WITH(NOLOCK)");
							query.append(subquery);
							query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

							query.append(" ORDER BY [RECID] ");
							// For level 3 this appends "OFFSET (3-1)*1000 ROWS FETCH NEXT 1000
							// ROWS ONLY", which is rows 2001 to 3000. SQL Server requires the
							// ORDER BY on RECID for OFFSET, and that ordering keeps successive
							// pages consistent.
							query.append(" OFFSET (").append(level).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

							JResObject = GENESIS.connection.GetSQLResultJson(query.toString(), "T", "");
							if (JResObject != null) {
								if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
									if (JResObject.get("RESULT") instanceof JsonArray) {
										JArray = JResObject.getAsJsonArray("RESULT");
										for (int x = 0; x < JArray.size(); x++) {
											JObject = JArray.get(x).getAsJsonObject();
											if (JObject != null) {
												DOCHeader rData = JSONObjectConvert.JSON2DOCHEAD(JObject);
												// Rows that arrive with an empty CO are stamped with
												// the profile company and branch before saving.
												if (rData.CO.isEmpty()) {
													rData.CO = CO;
													rData.BRANCH = BR;
												}

												// A failed local save does not stop the import: the
												// document number is added to the error text and the
												// next row is tried.
												boolean rtn = DOCDB.updateDOCHeader(rData, true);
												if (!rtn) {
													sbErr.append("Failed Local Save Sale <strong>").append(rData.DocNo).append("</strong>!<br/>");
												}
											}
										}
										int total = JArray.size();
									}
								} else {
									// A server error on a page adds its MESSAGE, and the loop goes
									// on with the next page. A null response for a page is passed
									// over without adding any error.
									sbErr.append(ObjectJsonUtils.JSON_String(JResObject, "MESSAGE"));
									continue;
								}
							}
						}

						//DOCDETAILS-------------------------------------------------------------------------------------------D
						query=new StringBuilder();
						// Detail lines are tied to the same till and cashup through their header,
						// joined on CO, Branch, TxTp and DocNo. TILLNO and CashUpnumber are read
						// from the DOCHeader row S0.
						subquery=" WHERE   EXISTS (SELECT 1 FROM [DOCHeader] S0 WITH (NOLOCK) WHERE S0.[CO]=[DOCDetails].[CO] AND S0.[Branch]=[DOCDetails].[Branch] AND S0.[TxTp]=[DOCDetails].[TxTp] AND S0.[DocNo]=[DOCDetails].[DocNo] AND  S0.[TILLNO]="+Utils.QuotedStr(TILL.TILLNO)+" AND  S0.[CashUpnumber]="+Utils.QuotedStr(TILL.CASHUPNO)+" ) ";
						query.append(subquery);
						query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

						query.insert(0, "SELECT COUNT([RecID]) AS 'TOT'   FROM [DOCDetails]  WITH(NOLOCK)");
						JResObject=GENESIS.connection.GetSQLResultJson(query.toString(),"T","");
						cnt=0;

						if(JResObject!=null) {
							if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
								if ((JResObject.get("RESULT") instanceof JsonArray)) {
									JArray = JResObject.getAsJsonArray("RESULT");
									for (int x = 0; x < JArray.size(); x++) {
										JObject = JArray.get(x).getAsJsonObject();
										if (JObject != null) {
											cnt = ObjectJsonUtils.JSON_Int(JObject, "TOT");
										}
									}
								}
							}
						}

						// Same paging arithmetic as for headers; here, though, a null count
						// response adds no error text.
						maxlevel =(int) Math.ceil((double)cnt/1000.00);
						for(level=1;level<=maxlevel;level++) {
							query = new StringBuilder();
							query.append("SELECT   [RECID],[CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [DESCRIPTION1], [DESCRIPTION2], [QUANTITY], [PRICE], [PRICEEXCL], [PRICEINCL], [DISCOUNTTYPE], [DISCOUNTVALUE], [LINEDISCOUNT], [LINEVAT], [LINETOTAL], [LINETOTALEXCL], [LINETOTALINCL], [LINKQTY], [VATCODE], [VATRATE], [VATINDICATOR], [COSTEXCL], [COSTINCL], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [WH], [SALESREP], [DEPT], [SUBDEPT], [UNITS], [WEIGHT], [STOCKTYPE], [AP], [TEXT1], [TEXT2], [PRICECODE], [PROMOTION], [PROMOTIONTYPE], [PROMOTIONCODE], [AUTHORISECODE], [PACKSIZE], [SERIALTRACK], [SERIALCOUNT], [OLDPRICE], [SQMBOX], [TILESIZE], [TILEGRADE], [NOOFBOX], [CASES], [PALETTES], [DISPATCHQTY], [DISPATCHRETURNS], [DISPATCHBALANCE], [STATUS], [BASETYPE], [BASEREF], [BASELINE], [REBAMNT], [FREELINEIND], [CREDITNOTEREASON], [BARCODE], [EODDATE], [SUPERVISOR], [SAPDOCNO], [QTYINVOICE], [QTYRETURNED], [QTYBALANCE], [BASEDOCAMNT], [BASEDOCBAL], [BASEPAYAMNT], [BASEPAYDISC], [DIMENSIONS], [DRCR], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [ONHAND], [AVGWEEKSALE], [AVGCOSTEXCL], [AVGCOSTINCL], [SUPERVISOR2], [REBAVGAMNT], [VARIANT], [SOURCEBRANCH], [BASEPRICE], [BASEPRICECODE], [PRICECHANGE], [SALEGROUP], [MANQTY], [MANPRICE], [DISPATCHBRANCH], [DISPATCHBOX], [SPLITCODE], [SPLITQTY], [SPLITUNITS], [SPLITPRICEEXCL], [SPLITPRICEINCL], [LOYALTYPNTS], [PICKQTY], [PICKBOX], [SIZEITEM], [SIZECODE], [FABRICITEM], [DELMTHD], [CCYCODE], [CCYRATEDATE], [CCYRATE], [CCYPRICEEXCL], [CCYPRICEINCL], [CCYTOTALEXCL], [CCYTOTALINCL], [CCYTAX], [TEXT3], [TEXT4], [IMPORTTXTP], [IMPORTDOCNO], [IMPORTRECID], [DISPATCHID], [SALLYDISCEXCL], [SALLYDISCINCL], [LINENOTES], [DISPATCHITEM], [POREQUEST], [POREQNO], [POREQQTY] ");
							query.append(" FROM [DOCDetails]  WITH(NOLOCK)");
							query.append(subquery);
							query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

							query.append(" ORDER BY [RECID] ");
							query.append(" OFFSET (").append(level).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

							JResObject = GENESIS.connection.GetSQLResultJson(query.toString(), "T", "");
							if (JResObject != null) {
								if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
									if (JResObject.get("RESULT") instanceof JsonArray) {
										JArray = JResObject.getAsJsonArray("RESULT");
										for (int x = 0; x < JArray.size(); x++) {
											JObject = JArray.get(x).getAsJsonObject();
											if (JObject != null) {
												DOCDetails rData = JSONObjectConvert.JSON2DOCDET(JObject);
												if (rData.CO.isEmpty()) {
													rData.CO = CO;
													rData.BRANCH = BR;
												}

												// Unlike updateDOCHeader, the detail, serial, import
												// and size savers take only the record.
												boolean rtn = DOCDB.updateDOCDetails(rData);
												if (!rtn) {
													sbErr.append("Failed Local Save  Line <strong>").append(rData.DocNo).append("</strong>!<br/>");
												}
											}
										}
										int total = JArray.size();
									}
								} else {
									sbErr.append(ObjectJsonUtils.JSON_String(JResObject, "MESSAGE"));
									continue;
								}
							}
						}

						//DOCSERIALS-------------------------------------------------------------------------------------------D
						query=new StringBuilder();
						// Serials use the same header-based filter as detail lines.
						subquery=" WHERE   EXISTS (SELECT 1 FROM [DOCHeader] S0 WITH (NOLOCK) WHERE S0.[CO]=[DOCSerials].[CO] AND S0.[Branch]=[DOCSerials].[Branch] AND S0.[TxTp]=[DOCSerials].[TxTp] AND S0.[DocNo]=[DOCSerials].[DocNo] AND S0.[TILLNO]="+Utils.QuotedStr(TILL.TILLNO)+" AND  S0.[CashUpnumber]="+Utils.QuotedStr(TILL.CASHUPNO)+" ) ";
						query.append(subquery);
						query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

						query.insert(0, "SELECT COUNT([RecID]) AS 'TOT'   FROM [DOCSerials]  WITH(NOLOCK)");
						JResObject=GENESIS.connection.GetSQLResultJson(query.toString(),"T","");
						cnt=0;

						if(JResObject!=null) {
							if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
								if ((JResObject.get("RESULT") instanceof JsonArray)) {
									JArray = JResObject.getAsJsonArray("RESULT");
									for (int x = 0; x < JArray.size(); x++) {
										JObject = JArray.get(x).getAsJsonObject();
										if (JObject != null) {
											cnt = ObjectJsonUtils.JSON_Int(JObject, "TOT");
										}
									}
								}
							}
						}

						maxlevel =(int) Math.ceil((double)cnt/1000.00);
						for(level=1;level<=maxlevel;level++) {
							query = new StringBuilder();
							query.append("SELECT  ");
							query.append(" [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [SERIALNO], [LINKEDSERIALNO], [NOOFBOX], [DISPATCHNO]");
							query.append("  FROM [DOCSerials]  WITH(NOLOCK)");
							query.append(subquery);
							query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

							query.append(" ORDER BY [RECID] ");
							query.append(" OFFSET (").append(level).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

							JResObject = GENESIS.connection.GetSQLResultJson(query.toString(), "T", "");
							if (JResObject != null) {
								if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
									if (JResObject.get("RESULT") instanceof JsonArray) {
										JArray = JResObject.getAsJsonArray("RESULT");
										for (int x = 0; x < JArray.size(); x++) {
											JObject = JArray.get(x).getAsJsonObject();
											if (JObject != null) {
												TempSerials rData = JSONObjectConvert.JSON2DOCSERIALS(JObject);
												if (rData.CO.isEmpty()) {
													rData.CO = CO;
													rData.BRANCH = BR;
												}

												boolean rtn = DOCDB.updateDOCSerials(rData);
												if (!rtn) {
													sbErr.append("Failed Local Save Line <strong>").append(rData.DOCNO).append("</strong>!<br/>");
												}
											}
										}
										int total = JArray.size();
									}
								} else {
									sbErr.append(ObjectJsonUtils.JSON_String(JResObject, "MESSAGE"));
									continue;
								}
							}
						}

						//DOCIMPORTS-------------------------------------------------------------------------------------------D
						query=new StringBuilder();
						// Document imports use the same header-based filter as detail lines.
						subquery=" WHERE   EXISTS (SELECT 1 FROM [DOCHeader] S0 WITH (NOLOCK) WHERE S0.[CO]=[DOCImports].[CO] AND S0.[Branch]=[DOCImports].[Branch] AND S0.[TxTp]=[DOCImports].[TxTp] AND S0.[DocNo]=[DOCImports].[DocNo] AND  S0.[TILLNO]="+Utils.QuotedStr(TILL.TILLNO)+" AND  S0.[CashUpnumber]="+Utils.QuotedStr(TILL.CASHUPNO)+" ) ";
						query.append(subquery);
						query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

						query.insert(0, "SELECT COUNT([RecID]) AS 'TOT'   FROM [DOCImports]  WITH(NOLOCK)");
						JResObject=GENESIS.connection.GetSQLResultJson(query.toString(),"T","");
						cnt=0;

						if(JResObject!=null) {
							if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
								if ((JResObject.get("RESULT") instanceof JsonArray)) {
									JArray = JResObject.getAsJsonArray("RESULT");
									for (int x = 0; x < JArray.size(); x++) {
										JObject = JArray.get(x).getAsJsonObject();
										if (JObject != null) {
											cnt = ObjectJsonUtils.JSON_Int(JObject, "TOT");
										}
									}
								}
							}
						}

						maxlevel =(int) Math.ceil((double)cnt/1000.00);
						for(level=1;level<=maxlevel;level++) {
							query = new StringBuilder();
							query.append("SELECT  ");
							query.append(" [RECID], [CO], [BRANCH], [TXTP], [DOCNO], [ACCOUNT], [SOURCEBRANCH], [IMPTXTP], [IMPDOCNO], [IMPACCOUNT], [IMPTILLNO], [IMPDOCDATE], [IMPDOCTYPE] ");
							query.append("  FROM [DOCImports]  WITH(NOLOCK)");
							query.append(subquery);
							query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

							query.append(" ORDER BY [RECID] ");
							query.append(" OFFSET (").append(level).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

							JResObject = GENESIS.connection.GetSQLResultJson(query.toString(), "T", "");
							if (JResObject != null) {
								if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
									if (JResObject.get("RESULT") instanceof JsonArray) {
										JArray = JResObject.getAsJsonArray("RESULT");
										for (int x = 0; x < JArray.size(); x++) {
											JObject = JArray.get(x).getAsJsonObject();
											if (JObject != null) {
												DOCImports rData = JSONObjectConvert.JSON2DOCIMPORTS(JObject);
												if (rData.CO.isEmpty()) {
													rData.CO = CO;
													rData.BRANCH = BR;
												}

												boolean rtn = DOCDB.updateDOCImports(rData);
												if (!rtn) {
													sbErr.append("Failed Local Save Line <strong>").append(rData.DOCNO).append("</strong>!<br/>");
												}
											}
										}
										int total = JArray.size();
									}
								} else {
									sbErr.append(ObjectJsonUtils.JSON_String(JResObject, "MESSAGE"));
									continue;
								}
							}
						}

						//DOCSizes-------------------------------------------------------------------------------------------D
						query=new StringBuilder();
						// Size rows use the same header-based filter as detail lines.
						subquery=" WHERE   EXISTS (SELECT 1 FROM [DOCHeader] S0 WITH (NOLOCK) WHERE S0.[CO]=[DOCSizes].[CO] AND S0.[Branch]=[DOCSizes].[Branch] AND S0.[TxTp]=[DOCSizes].[TxTp] AND S0.[DocNo]=[DOCSizes].[DocNo] AND  S0.[TILLNO]="+Utils.QuotedStr(TILL.TILLNO)+" AND  S0.[CashUpnumber]="+Utils.QuotedStr(TILL.CASHUPNO)+" ) ";
						query.append(subquery);
						query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

						query.insert(0, "SELECT COUNT([RecID]) AS 'TOT'   FROM [DOCSizes]  WITH(NOLOCK)");
						JResObject=GENESIS.connection.GetSQLResultJson(query.toString(),"T","");
						cnt=0;

						if(JResObject!=null) {
							if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
								if ((JResObject.get("RESULT") instanceof JsonArray)) {
									JArray = JResObject.getAsJsonArray("RESULT");
									for (int x = 0; x < JArray.size(); x++) {
										JObject = JArray.get(x).getAsJsonObject();
										if (JObject != null) {
											cnt = ObjectJsonUtils.JSON_Int(JObject, "TOT");
										}
									}
								}
							}
						}

						maxlevel =(int) Math.ceil((double)cnt/1000.00);
						for(level=1;level<=maxlevel;level++) {
							query = new StringBuilder();
							query.append("SELECT   [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [SIZECODE], [QUANTITY], [COSTEXCL], [COSTINCL], [SELLEXCL], [SELLINCL], [SEQ]  ");
							query.append(" FROM [DOCSizes]  WITH(NOLOCK)");
							query.append(subquery);
							query.append(" AND [CO]=").append(Utils.QuotedStr(CO)).append(" AND [BRANCH]=").append(Utils.QuotedStr(BR)).append(" ");

							query.append(" ORDER BY [RECID] ");
							query.append(" OFFSET (").append(level).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

							JResObject = GENESIS.connection.GetSQLResultJson(query.toString(), "T", "");
							if (JResObject != null) {
								if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
									if (JResObject.get("RESULT") instanceof JsonArray) {
										JArray = JResObject.getAsJsonArray("RESULT");
										for (int x = 0; x < JArray.size(); x++) {
											JObject = JArray.get(x).getAsJsonObject();
											if (JObject != null) {
												DOCSizes rData = JSONObjectConvert.JSON2DOCSIZE(JObject);
												if (rData.CO.isEmpty()) {
													rData.CO = CO;
													rData.BRANCH = BR;
												}

												boolean rtn = DOCDB.updateDOCSizes(rData);
												if (!rtn) {
													sbErr.append("Failed Local Save Line <strong>").append(rData.DOCNO).append("</strong>!<br/>");
												}
											}
										}
										int total = JArray.size();
									}
								} else {
									sbErr.append(ObjectJsonUtils.JSON_String(JResObject, "MESSAGE"));
									continue;
								}
							}
						}

						//PAYOUTS---------------------------------------------------------------------------------PAYOUTS
						curActivity.dlg.StatusView(true,"Importing <strong>Payouts</strong>...");//START
						// Payouts and pickups are fetched in one request each, without counting or
						// paging.
						query = new StringBuilder();
						query.append("SELECT T0.[CO], T0.[BRANCH], T0.[TILLNO], T0.[DOCNO], T0.[TXTP], T0.[PAYOUTCODE], T0.[PAYDATE], T0.[PAYTIME], T0.[PAYEE], T0.[DETAILS], T0.[REFERENCE], T0.[SUPERVISOR], T0.[AMOUNT], T0.[VATAMOUNT], T0.[GLACNO], T0.[SAPGLACNO], T0.[DTODATE], T0.[DTOTIME], T0.[DTOUSER], T0.[DTOMACID], T0.[CashupNo], T0.[GRVNo]");
						query.append("  FROM [POSPAYOUTS] T0  WITH(NOLOCK)  ");

						subquery="WHERE T0.[CO]="+Utils.QuotedStr(TILL.CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(TILL.Branch)+" ";
						subquery=subquery+"AND T0.[TILLNO]="+Utils.QuotedStr(TILL.TILLNO)+" ";
						subquery=subquery+"AND T0.[CashupNo]="+Utils.QuotedStr(TILL.CASHUPNO)+" ";

						query.append(subquery);
						JResObject = GENESIS.connection.GetSQLResultJson(query.toString(), GENESIS.CURRENT_USERCODE, "");
						if (JResObject != null) {
							if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
								if (JResObject.get("RESULT") instanceof JsonArray) {
									JArray = JResObject.getAsJsonArray("RESULT");
									for (int x = 0; x < JArray.size(); x++) {
										JObject = JArray.get(x).getAsJsonObject();
										if (JObject != null) {
											POSPayout rData = JSONObjectConvert.JSON2POSPAYOUT(JObject);
											if (rData != null) {
												// Each payout not yet saved locally adds its AMOUNT
												// to PAYOUTS and takes it off CASH on the open till
												// master. If that cashup is no longer open, the till
												// history record is changed instead. For example,
												// cash 500 with a payout of 50 becomes cash 450 and
												// payouts +50. A pay-in (POSDBR) moves the money the
												// other way: payouts -50 and cash +50. A payout
												// already saved is counted in the totals and leaves
												// them as they are.
												boolean isNew=!DOCDB.checkPOSPayouts(rData);
												double amount=rData.TXTP.equalsIgnoreCase("POSDBR")?-rData.AMOUNT:rData.AMOUNT;
												POSTillMaster rtn=isNew?myDB.getPOSTillMaster(rData.CO,rData.BRANCH,rData.TILLNO,rData.CASHUPNO):null;
												if(rtn!=null){
													rtn.PAYOUTS+=amount;
													rtn.CASH-=amount;
													myDB.updatePOSTillMaster(rtn);
												}else if(isNew){
													POSTillMaster th=myDB.getPOSTillHistory(rData.CO,rData.BRANCH,rData.TILLNO,rData.CASHUPNO);
													if(th!=null){
														th.PAYOUTS+=amount;
														th.CASH-=amount;
														myDB.updatePOSTillHistory(th);
													}
												}

												// Saved only after the isNew check and the till
												// update. Once the row is stored, checkPOSPayouts
												// would report it as already present, and the totals
												// would never change.
												DOCDB.updatePOSPayouts(rData,true);
											}
										}
									}
								}
							}
						}

						//PICKUPS----------------------------------------------------------------------------PICKUPS
						curActivity.dlg.StatusView(true,"Importing <strong>Pick Ups</strong>...");//START
						// Pickups for this till and cashup replace the locally stored ones.
						query = new StringBuilder();
						query.append("SELECT T0.[RECID], T0.[CO], T0.[BRANCH], T0.[TILLNO], T0.[CASHUPNO], T0.[PICKUPDATE], T0.[PICKUPTIME], T0.[CASH], T0.[CHEQUES], T0.[CREDITCARDS], T0.[VOUCHERS], T0.[TRANSFERS], T0.[TENDERAMOUNT1], T0.[TENDERAMOUNT2], T0.[TENDERAMOUNT3], T0.[TENDERAMOUNT4], T0.[CASHOFFICETILL], T0.[DTODATE], T0.[DTOTIME], T0.[DTOUSER], T0.[DTOMACID], T0.[COFTILLNO], T0.[PICKUPNOTES], T0.[PICKUPCOINS], T0.[WALLETS]");
						query.append("  FROM [POSTILLPICKUPS] T0  WITH(NOLOCK)  ");

						subquery="WHERE T0.[CO]="+Utils.QuotedStr(TILL.CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(TILL.Branch)+" ";
						subquery=subquery+" AND T0.[TILLNO]="+Utils.QuotedStr(TILL.TILLNO)+" ";
						subquery=subquery+" AND T0.[CASHUPNO]="+Utils.QuotedStr(TILL.CASHUPNO)+" ";

						query.append(subquery);
						JResObject = GENESIS.connection.GetSQLResultJson(query.toString(), GENESIS.CURRENT_USERCODE, "");
						if (JResObject != null) {
							if (ObjectJsonUtils.JSON_String(JResObject, "CODE").equalsIgnoreCase("0")) {
								if (JResObject.get("RESULT") instanceof JsonArray) {
									JArray = JResObject.getAsJsonArray("RESULT");
									// Local pickups for the cashup are removed only when the
									// server returned at least one row. An empty or failed reply
									// keeps whatever is already stored.
									if(!JArray.isEmpty()) {
										myDB.deletePOSTillPickup(TILL.CO,TILL.Branch,TILL.TILLNO,TILL.CASHUPNO);
									}
									for (int x = 0; x < JArray.size(); x++) {
										JObject = JArray.get(x).getAsJsonObject();
										if (JObject != null) {
											POSTillPickup rData = JSONObjectConvert.JSON2POSPICKUP(JObject);
											if (rData != null) {
												myDB.updatePOSTillPickup(rData);
											}
										}
									}

								}
							}
						}

						// Restores the saved skip flag before the outcome is decided.
						GENESIS.API_LICENSE_SKIP=origSkip;

						// Any appended error, even a single failed row, turns the result code into
						// "X".
						if(sbErr.toString().isEmpty()){
							params.put(0,"0");
							params.put(1,"Done");
						}else{
							params.put(0,"X");
							params.put(1,sbErr.toString());
						}
					}else{params.put(0,"E-0006");params.put(1,"This app is not registered.");}
				}catch (Exception ex){
					ex.fillInStackTrace();
					// An escaping exception reports its message under the same code as a missing
					// profile, and key 2 is set to empty.
					params.put(0,"E-0006");params.put(1,ex.getMessage());params.put(2,"");
				}
				return params;
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
				@Override
				public void onSubscribe(Disposable d) {}
				@SuppressLint("DefaultLocale")
				@Override
				public void onNext(SparseArray<String> value) {
					try{
						curActivity.dlg.StatusView(false,"");
						boolean rtn;
						// Reads keys 0 and 1 of the result; an empty code shows the message as an
						// error without going further.
						String code = Utils.Number_Map_String(value,0);
						String msg = Utils.Number_Map_String(value,1);
						if(code.isEmpty()){curActivity.dlg.ErrorDialog(msg);return;}else{rtn=code.equalsIgnoreCase("0");}
						// Only code "0" refreshes the list, once the success dialog closes or
						// reports an error; "X" and "E-0006" just show the message.
						if(rtn){curActivity.dlg.SuccessDialog(msg, new DialogUtils.DialogListenerCallback() {
							@Override
							public void onClose() {
								RefreshMethod();
							}
							@Override
							public void onError(Throwable e) {
								RefreshMethod();
							}
						});}else{
							curActivity.dlg.ErrorDialog(msg);
						}
					}catch (Exception ex){curActivity.dlg.ErrorDialog(ex.getMessage());}
				}
				@Override
				public void onError(Throwable e) {
					curActivity.dlg.ErrorDialog(e.getMessage());
				}
				@Override
				public void onComplete() {}
			});
		}catch (Exception ex){curActivity.dlg.ErrorDialog(ex.getMessage());}
	}//actImportRecord=End

	/**
	 * Set-up order matters: the layout, then the databases, then the bound views, then INI, and
	 * only then the controls that depend on the extras and profile.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before Binding and the findViewById calls, which need the
		// inflated layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_till_stats);
		try {
			curActivity=this;
			// Both databases are obtained through getInstance only when not already set.
			if(myDB==null){myDB= hubDB.getInstance(curActivity);}
			if(DOCDB==null){DOCDB= documentDB.getInstance(curActivity);}

			Binding();

			INI();

			// System setting 904 equal to "Y" turns on the secondary display that is set up next.
			activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,904).equalsIgnoreCase("Y");
			SetupSecondaryDisplay();

			loadHeader_Controls();//Header Elements
			loadEmpty_Controls(); //Empty Form Controls
			loadMain_Controls();  //Main Elements

		} catch (Exception ex) {
			// Any exception during set-up shows in an error dialog; the status bar, network
			// status, messaging and back-handling set-up below still run.
			dlg.ErrorDialog(ex.getMessage());
		}
		// setup status bar
		IniStatus();
		NetStatus();

		//Try Rabbit
		registerRabbitMQ();

		//Back navigation on Android 13+
		try{
			// On Android 13 and later, the back gesture calls Out at default priority.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,this::Out);
			}
		}catch (Exception ex){ex.fillInStackTrace();}
	}

	/**
	 * Loads the list for the current mode on an io thread and binds a fresh adapter on the main
	 * thread. SALES searches local document headers for TILL's company, branch, till and cashup,
	 * using the stripped spinner text. PAYINS and PAYOUTS search local payouts with TXTP "POSDBR"
	 * and "POSDBP" for the profile's company and branch, filtered by PAYOUTCODE when one is
	 * chosen. Any other mode does nothing.
	 */
	private void RefreshMethod() {
		try {
			switch (STATS_TYPE){
				case"SALES":{
					// The spinner value is read on the main thread, before the background work
					// starts.
					String type = Utils.StripCode(spType.getSelectedItem().toString());
					curActivity.dlg.StatusView(true,"Loading records...");
					Observable.fromCallable(() -> {
						List<DOCHeader> data= new ArrayList<>();
						try{
							// The field is reused by every refresh, so it is cleared and the
							// search run while the lock is held.
							synchronized (params) {
								params.clear();
								// Empty field and type arrays, an empty string and zeros fill the
								// search's remaining arguments.
								String[] fields={};
								String[] types={};

								return DOCDB.searchDOCHeaders_Till(TILL.CO,TILL.Branch,TILL.TILLNO,TILL.CASHUPNO,type,fields,types,"",params,0,0);
							}
						}catch (Exception ex) {ex.fillInStackTrace();throw ex;}
					}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<DOCHeader>>() {
						@Override
						public void onSubscribe(Disposable d) { }
						@SuppressLint("DefaultLocale")
						@Override
						public void onNext(List<DOCHeader> result) {
							curActivity.dlg.StatusView(false,"");
							try{
								objAdapterINV =new RecyclerINVTransAdapter(result,"I",true,true,false);
								listDoc.setAdapter(objAdapterINV);

								// Every callback is empty, so tapping a row has no effect.
								objAdapterINV.setOnClickListner(new RecyclerINVTransAdapter.ClickListener() {
									@Override
									public void onItemClick(View view, int position) {
									}
									@Override
									public void onEditClick(View view, int position) {
										DOCHeader sd=result.get(position);
									}
									@Override
									public void onUpdateClick(View view, int position, DOCHeader obj) {
										
									}
									@Override
									public void onPrintClick(View view, int position) { }
									@Override
									public void onDeleteClick(View view, int position) {
									}
								});
								// An empty result shows the empty view in place of the list.
								ShowRecords(!result.isEmpty());
								// A non-empty DBERROR on the hub database is shown after the list
								// is bound.
								if(!myDB.DBERROR.isEmpty()){curActivity.dlg.ErrorDialog(myDB.DBERROR);}
							} catch (Exception ex) {
								ShowRecords(false);
								curActivity.dlg.ErrorDialog(ex.getMessage());
							}
						}
						@Override
						public void onError(Throwable e) {
							// The status view is hidden before the error dialog is shown.
							curActivity.dlg.StatusView(false,"");
							curActivity.dlg.ErrorDialog(e.getMessage());
						}
						@Override
						public void onComplete() {}
					});

				}break;
				case"PAYINS":{
					// PAYINS spinner items are SysCodeMaster objects, so the selection is cast
					// rather than stripped as text.
					SysCodeMaster type = (SysCodeMaster)spType.getSelectedItem();
					curActivity.dlg.StatusView(true,"Loading records...");
					Observable.fromCallable(() -> {
						List<POSPayout> data= new ArrayList<>();
						try{
							synchronized (params) {
								params.clear();
								if(type!=null){
									if(type.CODE!=null&&!type.CODE.isEmpty()) {
										params.put("PAYOUTCODE", type.CODE);
									}
								}

								// PAYINS reads "POSDBR" rows, the TXTP that the import treats as
								// pay-ins when it adjusts till totals.
								return DOCDB.searchPOSPayouts(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,TILL.TILLNO,TILL.CASHUPNO,"POSDBR",params,"",0,0);
							}
						}catch (Exception ex) {ex.fillInStackTrace();throw ex;}
					}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<POSPayout>>() {
						@Override
						public void onSubscribe(Disposable d) { }
						@SuppressLint("DefaultLocale")
						@Override
						public void onNext(List<POSPayout> result) {
							curActivity.dlg.StatusView(false,"");
							try{
								objAdapterPAYOUT =new RecyclerPOSPayoutAdapter(result,true);
								listDoc.setAdapter(objAdapterPAYOUT);

								objAdapterPAYOUT.setOnClickListner(new RecyclerPOSPayoutAdapter.ClickListener() {
									@Override
									public void onItemClick(View view, int position) {
									}
									@Override
									public void onEditClick(View view, int position) {
									}
									@Override
									public void onUpdateClick(View view, int position, STKGRVHEAD obj) {
									}
									@Override
									public void onPrintClick(View view, int position) { }
									@Override
									public void onDeleteClick(View view, int position) {
									}
								});
								ShowRecords(!result.isEmpty());
								if(!myDB.DBERROR.isEmpty()){curActivity.dlg.ErrorDialog(myDB.DBERROR);}
							} catch (Exception ex) {
								ShowRecords(false);
								curActivity.dlg.ErrorDialog(ex.getMessage());
							}
						}
						@Override
						public void onError(Throwable e) {
							curActivity.dlg.StatusView(false,"");
							curActivity.dlg.ErrorDialog(e.getMessage());
						}
						@Override
						public void onComplete() {}
					});

				}break;
				case"PAYOUTS":{
					// Same flow as PAYINS, but reading "POSDBP" rows.
					SysCodeMaster type = (SysCodeMaster)spType.getSelectedItem();
					curActivity.dlg.StatusView(true,"Loading records...");
					Observable.fromCallable(() -> {
						List<POSPayout> data= new ArrayList<>();
						try{
							synchronized (params) {
								params.clear();
								if(type!=null){
									if(type.CODE!=null&&!type.CODE.isEmpty()) {
										params.put("PAYOUTCODE", type.CODE);
									}
								}

								// Uses the profile's company and branch, with the till number and
								// cashup number taken from TILL.
								return DOCDB.searchPOSPayouts(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,TILL.TILLNO,TILL.CASHUPNO,"POSDBP",params,"",0,0);
							}
						}catch (Exception ex) {ex.fillInStackTrace();throw ex;}
					}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<POSPayout>>() {
						@Override
						public void onSubscribe(Disposable d) { }
						@SuppressLint("DefaultLocale")
						@Override
						public void onNext(List<POSPayout> result) {
							curActivity.dlg.StatusView(false,"");
							try{
								objAdapterPAYOUT =new RecyclerPOSPayoutAdapter(result,true);
								listDoc.setAdapter(objAdapterPAYOUT);

								objAdapterPAYOUT.setOnClickListner(new RecyclerPOSPayoutAdapter.ClickListener() {
									@Override
									public void onItemClick(View view, int position) {
									}
									@Override
									public void onEditClick(View view, int position) {
									}
									@Override
									public void onUpdateClick(View view, int position, STKGRVHEAD obj) {
									}
									@Override
									public void onPrintClick(View view, int position) { }
									@Override
									public void onDeleteClick(View view, int position) {
									}
								});
								ShowRecords(!result.isEmpty());
								if(!myDB.DBERROR.isEmpty()){curActivity.dlg.ErrorDialog(myDB.DBERROR);}
							} catch (Exception ex) {
								ShowRecords(false);
								curActivity.dlg.ErrorDialog(ex.getMessage());
							}
						}
						@Override
						public void onError(Throwable e) {
							curActivity.dlg.StatusView(false,"");
							curActivity.dlg.ErrorDialog(e.getMessage());
						}
						@Override
						public void onComplete() {}
					});

				}break;
			}
		}catch (Exception ex){ex.fillInStackTrace();}
	}//RefreshMethod=end

}//================================================================================main Class=END
