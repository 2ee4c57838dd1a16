/*
 * Shows the serial numbers already captured against one pick-slip line, lets the user delete them,
 * and shows how many are still needed. onCreate reads the line from the intent extras, restores
 * global state if needed and binds the views. SetupPage then loads local parameters on an io
 * thread, and a result code of "0" leads to RefreshMethod. RefreshMethod queries the serials,
 * rebuilds the list adapter and updates the counter. Typed input (Enter or Search) and hardware
 * scans both go through ScanRecords, whose result uses the same refresh-or-error branch, and both
 * Rx subscriptions sit in one CompositeDisposable that onDestroy disposes.
 */
package za.co.melsania.standalonetill.views.stk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSlipSerialsAdapter;

public class PickSerialsActivity extends MyAppActivity {
	/**
	 * Holds the subscriptions from SetupPage and ScanRecords so onDestroy can cancel them; a
	 * result arriving after the activity is gone would otherwise reach views that no longer exist.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	private MyAppActivity 		curActivity		= null;
	private TextInputEditText edtStockcode;
	/**
	 * The pick-slip line passed in as the "LINE" extra; if it stays null, RefreshMethod closes the
	 * screen instead of loading.
	 */
	private 	ORDPickSlipDet LINE;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView listDoc;

	private TextView txtTotal,MessageEmpty;
	private 	LOCAL_SESSION 		session;
	private View EmptyView;
	private 	documentDB DOCDB;
	/**
	 * Replaced on every RefreshMethod call; the delete listener indexes into it, so it must be the
	 * same list the current adapter was built from.
	 */
	private List<ORDPickSlipSerials> resultSerials=new ArrayList<>();
	private  String query = "";

	void Out(){
		curActivity.finish();
	}
	void DB_Connect(){
		SetupPage();
	}
	/**
	 * Needs curActivity and session to be set first, because the restart path reads session.APP_ID
	 * and session.APP_MODULE.
	 */
	void  DB_INI(){
		Bundle extras;
		extras =  getIntent().getExtras();
		if(extras !=null) {
			if (extras.containsKey("LINE")) {
				LINE = (ORDPickSlipDet) extras.get("LINE");
			}
		}
		if(GENESIS.NeedsRestart())  {
			GENESIS.ini(curActivity,session.APP_ID,session.APP_MODULE);
			GENESIS.LoadLocalParameters(curActivity);
		}
		// finish() only schedules the close, so onCreate still goes on to bind the controls after
		// this.
		if (GENESIS.CurrentProfile==null){curActivity.finish();}
	}
	void loadHeader_Controls(){
		Button btnBack =(Button)findViewById(R.id.btnBack);
		txtLogo    =(TextView)findViewById(R.id.txtHeader);
		btnBack.setOnClickListener(v -> Out());
		if(LINE!=null){	txtLogo.setText(Utils.fromHtml(TextUtils.htmlEncode(LINE.Description1)+"'s Serials"));}
	}
	TextView txtLogo;
	void loadEmpty_Controls(){
		EmptyView =findViewById(R.id.EmptyForm);
		MessageEmpty=(TextView)findViewById(R.id.txtEmpty);
	}
	/**
	 * true shows the list and hides the empty panel; false does the reverse.
	 */
	private void ShowRecords(boolean BoolResult){
		MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
		if(BoolResult) {
			listDoc.setVisibility(View.VISIBLE);
			EmptyView.setVisibility(View.GONE);

		}else{
			listDoc.setVisibility(View.GONE);
			EmptyView.setVisibility(View.VISIBLE);

		}
	}
	/**
	 * Each call re-queries the database and builds a new adapter rather than updating the old one,
	 * so both deletes and scans take effect by calling it again.
	 */
	void RefreshMethod(){
		if(LINE!=null){
			txtLogo.setText(Utils.fromHtml("Serials: #<b>"+TextUtils.htmlEncode(LINE.Description1)+"</b>"));
			resultSerials=DOCDB.getORDPickSlipSerials(LINE.CO,LINE.BRANCH,LINE.PickSlipNo,LINE.StockCode,LINE.LinkCode);
			// The remaining count is the picked quantity minus the captured serials: PickQty 5
			// with 2 serials shows "3 Left", and more serials than PickQty gives a negative count.
			int Left=Math.toIntExact(Math.round(LINE.PickQty-resultSerials.size()));
			txtTotal.setText(Left+" Left");
			RecyclerSlipSerialsAdapter	adapter = new RecyclerSlipSerialsAdapter(curActivity,resultSerials);
			adapter.setOnDeleteClickListner((view, position) -> {
				// This local LINE is the tapped serial row and hides the field of the same name
				// inside the lambda.
				ORDPickSlipSerials LINE = resultSerials.get(position);
				if(LINE!=null){
					DOCDB.deleteORDPickSlipSerials(LINE.RECID);
					// Reloads from the database so the counter and the list both reflect the
					// deleted row.
					RefreshMethod();
				}
			});
			adapter.setOnEditClickListner((view, position) -> {

			});
			listDoc.setAdapter(adapter);
			ShowRecords(!resultSerials.isEmpty());
			edtStockcode.requestFocus();
		}else{
			Out();
		}
	}

	void loadMain_Controls(){
		listDoc = (RecyclerView)findViewById(R.id.lstEvents);
		Button btnBack =(Button)findViewById(R.id.btnBack);
		txtTotal=(TextView)findViewById(R.id.txtTotal);
		swipeRefreshLayout = findViewById(R.id.swiperefresh);
		btnBack.setOnClickListener(v -> {
			curActivity.finish();
		});
		listDoc.setLayoutManager(new LinearLayoutManager(this));
		listDoc.setItemAnimator(new DefaultItemAnimator());
		edtStockcode   = findViewById(R.id.edtStockcode);
		// The spinner is stopped first because RefreshMethod runs synchronously on the main
		// thread.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			swipeRefreshLayout.setRefreshing(false);
			RefreshMethod();
		});
		edtStockcode.setOnKeyListener((view, keyCode, event) -> {
			// Only key-down is handled, so one Enter press scans once instead of once for down and
			// once for up.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return false;
			if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH){
				query =Objects.requireNonNull(edtStockcode.getText()).toString().trim();
				dlg.StatusView(true,"Scanning <strong>"+query+"</strong>..");
				ScanRecords(query);
				return true;
			}
			return false;
		});
		// Scanner input skips the text field: the field is cleared and an empty scan is ignored,
		// whereas a typed Enter passes an empty query on.
		setOnScanListener((s, type) -> {
			query =s;
			edtStockcode.setText("");
			if(!query.isEmpty()) {
				dlg.StatusView(true,"Scanning <strong>"+query+"</strong>..");
				ScanRecords(query);
			}
		});
		// Runs after all the views are bound, because the load ends in RefreshMethod, which uses
		// them.
		DB_Connect();
		edtStockcode.requestFocus();
	}
	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_serials);
		// Setup failures are shown as a friendly dialog instead of crashing. The order matters:
		// DB_INI needs curActivity and session, and loadMain_Controls needs the header and empty
		// views.
		try{
			Binding();
			hubDB.getInstance(this);
			stockDB.getInstance(this);
			DOCDB =documentDB.getInstance(this);
			curActivity=this;
			session =	new LOCAL_SESSION(this);
			DB_INI();
			loadEmpty_Controls();
			loadHeader_Controls();
			loadMain_Controls();
		}catch (Exception E){
			E.fillInStackTrace();
			String err=UserMessage.friendly(E);
			dlg.ErrorDialog(err);
		}


	}
	@Override
	protected void onDestroy() {
		disposables.dispose();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Finishes the activity directly without calling super.
		curActivity.finish();
	}
	private void SetupPage(){
		// Posting to the main looper defers the load until after onCreate has returned.
		new Handler(Looper.getMainLooper()).post(()-> {
			Observable.fromCallable(() -> GENESIS.LoadLocalParameters(curActivity))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<SparseArray<String>>() {
						@Override
						public void onSubscribe(@NonNull Disposable d) {
							disposables.add(d);
						}
						@Override
						public void onNext(@NonNull SparseArray<String> result) {
							dlg.StatusView(false,"");
							try {
								// Slot 0 holds the result code, where "0" means success; any other
								// code shows slot 1 as the error message.
								boolean boolResult = Utils.Number_Map_String(result, 0).equalsIgnoreCase("0");
								if(boolResult){
									RefreshMethod();
								}else {
									dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
								}
							}catch (Exception E){
								String err=UserMessage.friendly(E);
								dlg.ErrorDialog(err);
							}

						}
						@Override
						public void onError(@NonNull Throwable e) {
							String err=UserMessage.friendly(e);
							dlg.ErrorDialog(err);
						}
						@Override
						public void onComplete() {
						}
					});
		});
	}

	/**
	 * Clears the field at once so the next scan starts from an empty input.
	 */
	private void ScanRecords(String query){
		edtStockcode.setText("");
		new Handler(Looper.getMainLooper()).post(()-> {
			// serial lookup always reports "not found"
			Observable.fromCallable(() -> {
						// Returns code "E-0001" with its message, so onNext always takes the error
						// branch and RefreshMethod is never reached from here.
						SparseArray<String> final_result = new SparseArray<>();
						final_result.put(0, "E-0001");
						final_result.put(1, "Serial Number Not Found!!");
						return final_result; })
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<SparseArray<String>>() {
						@Override
						public void onSubscribe(@NonNull Disposable d) {
							disposables.add(d);
						}
						@Override
						public void onNext(@NonNull SparseArray<String> result) {
							dlg.StatusView(false,"");
							try {
								boolean boolResult = Utils.Number_Map_String(result, 0).equalsIgnoreCase("0");
								if(boolResult){
									RefreshMethod();
								}else {
									dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
								}
							}catch (Exception E){
								// On an exception the list is hidden, the status view is closed
								// and focus goes back to the input so the next code can be
								// entered.
								ShowRecords(false);
								dlg.StatusView(false,"");
								String err=UserMessage.friendly(E);
								dlg.ErrorDialog(err);
								edtStockcode.requestFocus();
							}

						}
						@Override
						public void onError(@NonNull Throwable e) {
							String err=UserMessage.friendly(e);
							dlg.ErrorDialog(err);
						}
						@Override
						public void onComplete() {
						}
					});
		});
	}
}
