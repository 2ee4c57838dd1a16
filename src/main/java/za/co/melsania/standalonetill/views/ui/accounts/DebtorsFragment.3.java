package za.co.melsania.standalonetill.views.ui.accounts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.UnsafeOkHttpClient;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerDebtorAdapter;

public class DebtorsFragment extends CoreFragment {


    private LinearLayout vwPager;
    private Spinner spSalesRep,spArea;
    int last_page=1;
    String query;
    String SEL_SALESREP,SALE_REP,DEF_CASH_ACCOUNT;

    String SEL_AREA;
    TextView txtFooter;
    private TextView   MessageEmpty;
    private RecyclerView    listDoc;
    private View   EmptyView;

    private final CompositeDisposable disposables = new CompositeDisposable();

    RecyclerDebtorAdapter objAdapter;

    @SuppressLint("SetTextI18n")
    private void ShowRecords(boolean show){
        MessageEmpty.setText(Utils.fromHtml("No Customer Found!!"));
        if(show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    private void ShowPagination(int pageNum, List<DEBMaster> data){
        if(ACCDB.TOTAL_PAGES >0){
            txtFooter.setText(Utils.fromHtml("<b>"+ACCDB.PAGE_NUM+"/"+ACCDB.TOTAL_PAGES+"</b>"));
            vwPager.removeAllViews();
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            if(ACCDB.TOTAL_PAGES >0 && ACCDB.TOTAL_PAGES!=1 && pageNum <= ACCDB.TOTAL_PAGES) {
                int end = pageNum + 2;
                boolean show_ellipse = true;
                if (pageNum > 1) {
                    Button btn_first = new Button(curActivity);
                    btn_first.setLayoutParams(params);
                    btn_first.setTag(1);
                    btn_first.setText("<<");
                    btn_first.setHint("First Page");
                    btn_first.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(btn_first);
                    for (int i = pageNum - 1; i < pageNum; i++) {
                        if (i > 0) {
                            Button btn_y = new Button(curActivity);
                            btn_y.setLayoutParams(params);
                            btn_y.setTag(i);
                            btn_y.setText(String.valueOf(i));
                            btn_y.setHint("Page " + i);
                            btn_y.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(btn_y);
                        }
                    }
                    show_ellipse = false;
                }
                if (show_ellipse) {
                    Button btn_exy = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btn_exy.setLayoutParams(params);
                    btn_exy.setTag(pageNum);
                    btn_exy.setText(String.valueOf(pageNum));
                    btn_exy.setHint("Page " + pageNum);
                    vwPager.addView(btn_exy);
                } else {
                    if (pageNum == ACCDB.TOTAL_PAGES) {
                        Button btn_exy = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btn_exy.setLayoutParams(params);
                        btn_exy.setTag(pageNum);
                        btn_exy.setText(String.valueOf(pageNum));
                        btn_exy.setHint("Page " + pageNum);
                        vwPager.addView(btn_exy);
                    } else {
                        Button btn_exy = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btn_exy.setLayoutParams(params);
                        btn_exy.setTag(pageNum);
                        btn_exy.setText(String.valueOf(pageNum));
                        btn_exy.setHint("Page " + pageNum);
                        vwPager.addView(btn_exy);
                    }
                }
                for (int i = pageNum + 1; i < end; i++) {
                    if (i <= ACCDB.TOTAL_PAGES) {
                        Button btn_y = new Button(curActivity);
                        btn_y.setLayoutParams(params);
                        btn_y.setTag(i);
                        btn_y.setText(String.valueOf(i));
                        btn_y.setHint("Page " + i);
                        btn_y.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(btn_y);
                    }
                }
                if (pageNum < ACCDB.TOTAL_PAGES) {
                    Button btn_end = new Button(curActivity);
                    btn_end.setLayoutParams(params);
                    btn_end.setTag(ACCDB.TOTAL_PAGES);
                    btn_end.setText(">>");
                    btn_end.setHint("Last Page");
                    btn_end.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(btn_end);
                }
            }
        }else{
            txtFooter.setText(Utils.fromHtml("Records <b>"+data.size()+"</b>"));
            vwPager.removeAllViews();
        }
    }

    void CloseAllDB(){
        try{
            if(ACCDB!=null){
                ACCDB.close();
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
        try{
            if(ACCDB !=null){
                ACCDB.close();
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    private void RefreshMethod(int mPage) {
        last_page = mPage;
        SEL_AREA = "";
        SEL_SALESREP = "";
        if (query == null) {
            query = "";
        }
        if (spSalesRep.getSelectedItem() != null) {
            SysSalesRep _SysSalesRep = (SysSalesRep) spSalesRep.getSelectedItem();
            if (_SysSalesRep != null) {
                if (_SysSalesRep.RepCode != null) {
                    SEL_SALESREP = _SysSalesRep.RepCode;
                }
            }
        }
        if (spArea.getSelectedItem() != null) {
            DEBArea _DEBArea = (DEBArea) spArea.getSelectedItem();
            if (_DEBArea != null) {
                if (_DEBArea.AREA != null) {
                    SEL_AREA = _DEBArea.AREA;
                }
            }
        }
        curActivity.dlg.StatusView(true,"Loading Records...");
        Observable.fromCallable(()->{
            List<DEBMaster> items=new ArrayList<>();
            try {
                if (!SALE_REP.isEmpty()) {
                    SEL_SALESREP = SALE_REP;
                }
                int today_date= Utils.String2Int(GENESIS.APFormat.format(new Date()));
                items = ACCDB.searchDEBMasters(true, GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, SEL_SALESREP, SEL_AREA, "", "", new String[]{}, new String[]{}, today_date, query, mPage, 10);
            }catch (Exception e){
                e.fillInStackTrace();
            }
            return items;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DEBMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(List<DEBMaster> items) {
                        curActivity.dlg.StatusView(false,"");
                        try{
                            ShowPagination(mPage, items);
                            objAdapter= new RecyclerDebtorAdapter(ACCDB, DEF_CASH_ACCOUNT, true,items);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerDebtorAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    DEBMaster OBJ=items.get(position);
                                    if(OBJ!=null){
                                        try{
                                            DocOptions(OBJ);
                                        }catch (Exception ex){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }
                                @Override
                                public void onItemLongClick(View view, int position) {
                                }
                                @Override
                                public void onEditClick(View view, int position) {
                                    DEBMaster OBJ=items.get(position);
                                    if(OBJ!=null){
                                        try{
                                            EditItem(OBJ);
                                        }catch (Exception ex){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }
                                @Override
                                public void onClick01(View view, DEBMaster OBJ) {
                                    if(OBJ!=null){
                                        try {
                                            Intent i = new Intent(curActivity, AccountTxansActivity.class);
                                            i.putExtra("DEBMASTER", OBJ);
                                            launchActivity.launch(i);
                                        }catch (Exception e){
                                            e.fillInStackTrace();
                                        }
                                    }
                                }
                                @Override
                                public void onClick03(View view, DEBMaster OBJ) {
                                }
                                @Override
                                public void onClick04(View view, DEBMaster OBJ) {

                                }
                                @Override
                                public void onClick05(View view, DEBMaster OBJ) {

                                }
                            });
                            ShowRecords(!items.isEmpty());
                            if (!ACCDB.DBERROR.isEmpty()) {
                                curActivity.dlg.ErrorDialog(ACCDB.DBERROR);
                            }
                        } catch (Exception e) {
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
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
    }

    protected void StatementOptions(final DEBMaster OBJ){
        try{
            final GenesisDialog dlg= new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dlg_profile_tasks);
            TextView title=dlg.findViewById(R.id.title);
            ImageButton close = dlg.findViewById(R.id.btnClose);
            close.setOnClickListener(v -> dlg.dismiss());
            final Button btn1 = dlg.findViewById(R.id.btn1);
            final Button btn2 = dlg.findViewById(R.id.btn2);
            final Button btn3 = dlg.findViewById(R.id.btn3);
            final Button btn4 = dlg.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("WhatsApp"));
            btn2.setText(Utils.fromHtml("PDF"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity, R.drawable.pdf_50),null,null);

            btn1.setOnClickListener(v -> {
                WhatsAppRecord(OBJ, Utils.String2Int(GENESIS.APFormat.format(new Date())), Utils.String2Int(GENESIS.APFormat.format(new Date())));
                dlg.dismiss();
            });

            btn2.setOnClickListener(v -> {
                OpenPDFRecord(OBJ, Utils.String2Int(GENESIS.APFormat.format(new Date())), Utils.String2Int(GENESIS.APFormat.format(new Date())));
                dlg.dismiss();
            });

            title.setText(Utils.fromHtml("Statement <b>"+OBJ.Account+"</b>"));
            dlg.show();
        }catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @SuppressLint("CheckResult")
    private void OpenPDFRecord(final DEBMaster OBJ, int DateFrom, int DateTo){
        curActivity.dlg.StatusView(true,"Downloading...");
        final File pdffile =new File(GENESIS.PDF_DIR, "DEB_" +OBJ.Account+"_"+DateFrom+"_"+DateTo+"_"+ GENESIS.timeFileFormat.format(new Date())+".pdf");
        Observable.fromCallable(()->{
            SparseArray<String> resp=new SparseArray<>();
            try{
                if(GENESIS.CurrentProfile==null){
                    resp.put(0,"E-0006");
                    resp.put(1,"Sorry, App is Not Registered!");
                    return resp;
                }
                String url=GENESIS.connection.ServerURL+"V2/LOCAL-DEBSTATEMENT/"+ GENESIS.CURRENT_APPID+"/"+OBJ.Account+"/"+DateFrom+"/"+DateTo+"?output=D&usercode="+ GENESIS.CURRENT_USERCODE;
                    url += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                try {
                    if (pdffile.exists()) {
                        if (pdffile.delete()) {
                            Log.i("GENESIS-SYSTEMS", "file deleted :" + pdffile.getPath());
                        } else {
                            Log.e("GENESIS-SYSTEMS", "file not deleted :" + pdffile.getPath());
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                URL url2 = new URL(url);
                Response response = UnsafeOkHttpClient.getUnsafeOkHttpClient().newCall(new Request.Builder().url(url2).build()).execute();
                if (response.code() != 200) {
                    resp.put(0,"1");
                    resp.put(1,"Oops, Failed to generate file." + ("<br/>" + response.message()));
                    response.close();
                    return resp;
                }
                try (InputStream inputstream = response.body().byteStream()) {
                    try (FileOutputStream outputStream = new FileOutputStream(pdffile)) {
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = inputstream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                    }
                    if (pdffile.exists()) {
                        resp.put(0,"0");
                        resp.put(1,"Invoice");
                    } else {
                        resp.put(0,"1");
                        resp.put(1,"Oops, Failed to generate file[Tracker]!!");
                    }
                } catch (IOException e) {
                    resp.put(0,"1");
                    resp.put(1,"Oops, Error saving file." + ("<br/>" + response.message()));
                }
            }catch (Exception e){
                e.fillInStackTrace();
                resp.put(0,"E-0006");
                resp.put(1,UserMessage.friendly(e));
                resp.put(2,"");
            }
            return resp;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(SparseArray<String> resp) {
                        try{
                            curActivity.dlg.StatusView(false,"");
                            String errCode= Utils.Number_Map_String(resp,0);
                            String errMsg=Utils.Number_Map_String(resp,1);
                            if(errCode.isEmpty()){
                                curActivity.dlg.ErrorDialog(errMsg);
                                return;
                            }
                            boolean ok=errCode.equalsIgnoreCase("0");
                            if(ok){
                                Utils.OpenPDF(curActivity,pdffile,launchActivity);
                            }else{
                                curActivity.dlg.ErrorDialog(errMsg);
                            }
                        }catch (Exception ex){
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
    }
    
    protected final ActivityResultLauncher<Intent> launchActivity;
}
