package za.co.melsania.standalonetill.views;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.Samba2FileSystem;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.StkPriceAdapter;

public class StockViewActivity extends MyAppActivity {

    /**
     * Holds the subscriptions from both background tasks.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LOCAL_SESSION session;
    private STKMaster STOCK;
    private MyAppActivity curActivity = null;
    GenesisDialog dialog_;
    hubDB myDB;
    List<STKPrice> prices = new ArrayList<>();

    /**
     * Without a host or share name this shows the network folder setup dialog. Otherwise it lists
     * the prices and writes a pair of PFI files for the chosen one to that share. A successful
     * setup calls this method again, so the list appears once the settings are saved.
     */
    void actExtractPFIFile(){
        CloseActions();
        String host = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 60), "");
        String username = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 61), "");
        String password = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 62), "");
        String domain = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 63), "");
        String shareName = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 64), "");

        // Only host and share name are required; an empty username, password or domain still
        // counts as configured.
        if(host.isEmpty() || shareName.isEmpty()){
            // The setup dialog is created once and reused; setContentView rebuilds its views on
            // each call.
            if(dialog_ == null){
                dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
            }
            dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_samba_setup);

            TextView txtTitle = dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);
            TextInputEditText txtHost = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtHost);
            TextInputEditText txtShareName = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtShareName);
            TextInputEditText txtUsername = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtUsername);
            TextInputEditText txtPassword = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtPassword);
            TextInputEditText txtDomain = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtDomain);
            TextView txtMsg = dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);
            ImageButton btnClose = dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog_.dismiss());
            txtMsg.setText(Utils.fromHtml("Setup PFI Network Folder:"));
            Button button = dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);

            txtHost.setText(host);
            txtShareName.setText(shareName);
            txtUsername.setText(username);
            txtPassword.setText(password);
            txtDomain.setText(domain);
            button.setOnClickListener(vce -> {
                try {
                    String vHost = Objects.requireNonNull(txtHost.getText()).toString();
                    String vUserName = Objects.requireNonNull(txtUsername.getText()).toString();
                    String vPassword = Objects.requireNonNull(txtPassword.getText()).toString();
                    String vDomain = Objects.requireNonNull(txtDomain.getText()).toString();
                    String vShareName = Objects.requireNonNull(txtShareName.getText()).toString();

                    dlg.StatusView(true,"Testing Connections..");

                    Observable.fromCallable(() -> {
                        SparseArray<String> RESULT = new SparseArray<>();
                        try {
                            // The connection is only opened and closed as a test. The five
                            // settings are saved only if this does not throw.
                            Samba2FileSystem sambaFS = new Samba2FileSystem(vHost, vDomain, vUserName, vPassword, vShareName);
                            sambaFS.open();
                            sambaFS.close();

                            myDB.updateAppParam("SYS", "SYS", 60, vHost);
                            myDB.updateAppParam("SYS", "SYS", 61, vUserName);
                            myDB.updateAppParam("SYS", "SYS", 62, vPassword);
                            myDB.updateAppParam("SYS", "SYS", 63, vDomain);
                            myDB.updateAppParam("SYS", "SYS", 64, vShareName);
                            // This runs after all five values are saved and before the retry in
                            // onNext, which reads GENESIS.SYSTEM_SETTINGS again.
                            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                            // Key 0 holds the result code, "0" for success or "E-0006" for
                            // failure, and key 1 holds the message. Exceptions are caught here and
                            // turned into a result, so onNext handles them.
                            RESULT.put(0, "0");
                            RESULT.put(1, "Ready For " + host + "/" + shareName);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            RESULT.put(0, "E-0006");
                            RESULT.put(1, UserMessage.friendly(e));
                        }
                        return RESULT;
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> sparseArray) {
                            dlg.StatusView(false, "");
                            try {
                                String RESULT = Utils.Number_Map_String(sparseArray, 0);
                                String MSG = Utils.Number_Map_String(sparseArray, 1);

                                if (RESULT.equalsIgnoreCase("0")) {
                                    dialog_.dismiss();
                                    // Re-entering the method reaches the price list only if the
                                    // reloaded host and share name are not empty; otherwise the
                                    // setup dialog opens again.
                                    actExtractPFIFile();
                                } else {
                                    dlg.ErrorDialog(MSG);
                                }
                            } catch (Exception e) {
                                dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                    dialog_.dismiss();
                }
            });
            txtTitle.setText(Utils.fromHtml("PFI Folder:"));
            dlg.StatusView(false, "");
            dialog_.show();
        }else{
            // Both files are written first to this app-private folder and then copied from it to
            // the share, so the local copy holds exactly what was uploaded.
            String locationDir = curActivity.getDir("genesis_logs", Context.MODE_PRIVATE).getAbsolutePath();
            Utils.check_dir(locationDir, true);
            GenesisDialog dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_browser.setContentView(za.co.melsania.standalonetill.R.layout.dialog_list);

            TextView txtTitle = dialog_browser.findViewById(za.co.melsania.standalonetill.R.id.title);
            ListView lstResults = dialog_browser.findViewById(za.co.melsania.standalonetill.R.id.lstResults);
            ImageButton btnClose = dialog_browser.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog_browser.dismiss());
            StkPriceAdapter adapter = new StkPriceAdapter(curActivity, prices);
            lstResults.setAdapter(adapter);
            adapter.setOnBtnClickListener((text, position) -> {
                try {
                    // The position indexes the same list that was handed to the adapter.
                    STKPrice lastPrice = prices.get(position);

                    if(lastPrice != null){
                        Date current = new Date();
                        // Time of day in seconds, padded with "0" to 6 characters. For 13:05:09
                        // that is 47109, so the names become PS047109.M1, .I1 and .R1. The largest
                        // value, 86399, fits in five digits. Runs within the same second get the
                        // same three names.
                        String timeText = Utils.FullSizeString( String.valueOf(Utils.getTimeInSeconds(GENESIS.timeFormat.format(current))), "0", 6);
                        String mFileName = "PS" + timeText + "." + "M1";
                        String iFileName = "PS" + timeText + "." + "I1";
                        String rFileName = "PS" + timeText + "." + "R1";
                        dlg.StatusView(true, "Please Wait...");

                        Observable.fromCallable(() -> {
                            SparseArray<String> RESULT = new SparseArray<>();
                            try {
                                // quotes are doubled so the values stay inside their SQL string literals
                                String sCO = String.valueOf(STOCK.CO).replace("'", "''");
                                String sBranch = String.valueOf(STOCK.BRANCH).replace("'", "''");
                                String sCode = String.valueOf(STOCK.STOCKCODE).replace("'", "''");

                                dlg.publishStatus("Getting Onhand...");
                                String sql = "SELECT " +
                                        " SUM(Onhand) AS Onhand, " +
                                        " SUM(PurOrder) AS PurOrder, " +
                                        " SUM(SalesOrder) AS SalesOrder, " +
                                        " SUM(Dispatch) AS Dispatch, " +
                                        " SUM(Laybye) AS Laybye ";
                                sql += " FROM STKBalance WITH (NOLOCK) ";
                                sql += " WHERE CO = '" + sCO + "' ";
                                sql += " AND Branch = '" + sBranch + "' ";
                                sql += " AND StockCode = '" + sCode + "'";
                                JSONObject RS = GENESIS.connection.GetSQLResult(sql, session.USERCODE);
                                double iRESULT = 0;
                                if (RS != null) {
                                    if (RS.getString("CODE").equalsIgnoreCase("0")) {
                                        if (RS.get("RESULT") instanceof JSONArray) {
                                            JSONArray jRS = RS.getJSONArray("RESULT");

                                            // The query sums into one row. If the loop met several
                                            // rows, the last one would win. A null result, a
                                            // non-zero CODE or a non-array RESULT leaves the
                                            // quantity at 0.
                                            for (int i = 0; i < jRS.length(); i++) {
                                                JSONObject jItem = jRS.getJSONObject(i);

                                                if (jItem != null)
                                                    iRESULT = ObjectJsonUtils.JSON_Float(jItem, "Onhand");
                                            }
                                        }
                                    }
                                }
                                // Negative stock is written as 0. The value is rounded to a whole
                                // number in the record.
                                if (iRESULT < 0) iRESULT = 0;

                                dlg.publishStatus("Getting Paths...");

                                Utils.check_dir(locationDir, true);

                                // These Windows-style paths are written into the M1 file as they
                                // are and are never opened on this device. Branch parameters 125
                                // and 126 replace the defaults when not empty.
                                String sourceDir = "C:\\Pricer\\PFIFiles\\DataFiles\\";
                                if (!Utils.Number_Map_String(GENESIS.BR_Param, 125).isEmpty())
                                    sourceDir = Utils.Number_Map_String(GENESIS.BR_Param, 125);
                                String resultDir = "C:\\Pricer\\PFIFiles\\Resultfiles\\";
                                if (!Utils.Number_Map_String(GENESIS.BR_Param, 126).isEmpty())
                                    resultDir = Utils.Number_Map_String(GENESIS.BR_Param, 126);

                                dlg.publishStatus("Getting PFI Sign...");
                                // Check numbers above 9999 set the STKPFI counter row back to 0
                                // and use 1. This keeps the number within the four digits it is
                                // padded to in both files.
                                int CheckNum = Utils.String2Int(GENESIS.connection.GENERATE_NUMBER
                                        (myDB, STOCK.CO, STOCK.BRANCH, "STK", "STKPFI"));
                                if(CheckNum > 9999){
                                    sql = "UPDATE SysNumbers SET ";
                                    sql += " [Number] = 0 ";
                                    sql += " WHERE CO = '" + sCO + "' ";
                                    sql += " AND Branch = '" + sBranch + "' ";
                                    sql += " AND ModCode = 'STK'";
                                    sql += " AND TxTp = 'STKPFI'";
                                    GENESIS.connection.ExecuteSQLResult(sql, session.USERCODE, "");
                                    CheckNum = 1;
                                }

                                String mFileLogDir = new File(locationDir, mFileName).getAbsolutePath();
                                String iFileLogDir = new File(locationDir, iFileName).getAbsolutePath();
                                StringBuilder ErrorMsg = new StringBuilder();

                                dlg.publishStatus("Getting Pricer Contents...");
                                StringBuilder fPCntnts = new StringBuilder();

                                // Amounts go out as cents, rounded to two decimals first. A price
                                // of 12.35 becomes 1235; the text is whatever String.valueOf gives
                                // for that product.
                                String sTampPrice1 = String.valueOf(Utils.sg_RoundTo(lastPrice.EXCL,2)*100);
                                String sTampPrice2 = String.valueOf(Utils.sg_RoundTo(lastPrice.INCL,2)*100);
                                // VAT is the inclusive price minus the exclusive price, e.g. 14.20
                                // - 12.35 = 1.85, written as 185.
                                String sVAT = String.valueOf(Utils.sg_RoundTo(lastPrice.INCL - lastPrice.EXCL,2)*100);

                                String sStockCode = STOCK.STOCKCODE;
                                // A non-empty link code replaces the stock code in the record. The
                                // on-hand query above still uses STOCKCODE.
                                if(!STOCK.LINKCODE.isEmpty()) sStockCode = STOCK.LINKCODE;

                                // One record: the four-digit check number, the stock code, then
                                // "<field> 0 |value|" pairs, ending with " ,". The field numbers
                                // are kept exactly as they are.
                                fPCntnts.append(Utils.FullSizeString( String.valueOf(CheckNum), "0", 4) + " " +
                                        sStockCode + " " +
                                        " 7 0 |" + STOCK.DESCRIPTION1.trim() + "|" +
                                        " 4 0 |" + STOCK.BARCODE.trim() + "|" +
                                        " 6 0 |" + STOCK.DEPTCODE.trim() + "|" +
                                        " 12 0 |" + STOCK.PACKSIZE.trim() + "|" +
                                        " 44 0 |" + Math.round(iRESULT) + "|" +
                                        " 23 0 |" + sTampPrice2 + "|" +
                                        " 28 0 |" + sVAT + "|" +
                                        " 81 0 |" + lastPrice.FROMDATE + "|" +
                                        " 85 0 |" + sTampPrice1 + "|" +
                                        " 121 0 |NORMAL|" +
                                        " ,");

                                // I1 is written and uploaded before M1, so the M1 that names it
                                // never reaches the share ahead of it.
                                dlg.publishStatus("Writing I1 File...");
                                File iFileLog = new File(iFileLogDir);
                                if (iFileLog.exists()) iFileLog.delete();
                                FileOutputStream fos = new FileOutputStream(iFileLog);
                                PrintWriter pw = new PrintWriter(fos);
                                pw.write(fPCntnts.toString());
                                pw.flush();
                                pw.close();
                                fos.close();

                                dlg.publishStatus("Writing M1 File...");
                                File mFileLog = new File(mFileLogDir);
                                if (mFileLog.exists()) mFileLog.delete();

                                fos = new FileOutputStream(mFileLog);
                                pw = new PrintWriter(fos);
                                // A single line in the form UPDATE,<check>,,<sourceDir><I1
                                // name>,<resultDir><R1 name>, for example
                                // UPDATE,0042,,C:\Pricer\PFIFiles\DataFiles\PS047109.I1,C:\Pricer\PFIFiles\Resultfiles\PS047109.R1,
                                // and the third field is left empty. Only the R1 name is written;
                                // no R1 file is created here.
                                pw.write("UPDATE,"+Utils.FullSizeString( String.valueOf(CheckNum), "0", 4)+","+
                                        ","+sourceDir+
                                        iFileName+","+resultDir+rFileName+","
                                );
                                pw.flush();
                                pw.close();
                                fos.close();
                                // This connects with the settings read when the method started,
                                // not with values edited in the setup dialog.
                                Samba2FileSystem sambaFS = new Samba2FileSystem(host, domain, username, password, shareName);
                                sambaFS.open();

                                // The share copy is read back from the local file, not from the
                                // builder, so both copies match.
                                String cnts = Utils.getFileContent(new File(iFileLogDir),"");
                                OutputStream os = sambaFS.createFile(iFileName);
                                pw = new PrintWriter(os);
                                pw.write(cnts);
                                pw.flush();
                                pw.close();
                                os.close();
                                // Each missing file adds a line to ErrorMsg rather than stopping,
                                // so one message can report both.
                                if(!sambaFS.exists(iFileName)) ErrorMsg.append("Failed To Create File[").append(iFileName).append("].<br/>");

                                cnts = Utils.getFileContent(new File(mFileLogDir),"");
                                os = sambaFS.createFile(mFileName);
                                pw = new PrintWriter(os);
                                pw.write(cnts);
                                pw.flush();
                                pw.close();
                                os.close();
                                if(!sambaFS.exists(mFileName)) ErrorMsg.append("Failed To Create File[").append(mFileName).append("].<br/>");

                                sambaFS.close();

                                // The result is success only when both files exist on the share.
                                if(ErrorMsg.toString().isEmpty()){
                                    RESULT.put(0, "0");
                                    RESULT.put(1, "PFI Files Extracted To " + host + "/" +shareName);
                                }else{
                                    RESULT.put(0, "E-0006");
                                    RESULT.put(1, ErrorMsg.toString());
                                }
                            }catch (Exception e){
                                e.fillInStackTrace();
                                RESULT.put(0, "E-0006");
                                RESULT.put(1, UserMessage.friendly(e));
                            }
                            return RESULT;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> sparseArray) {
                                dlg.StatusView(false,"");
                                try {
                                    String RESULT = Utils.Number_Map_String(sparseArray, 0);
                                    String MSG = Utils.Number_Map_String(sparseArray, 1);

                                    if (RESULT.equalsIgnoreCase("0")) {
                                        // The price list stays open after a failure so another
                                        // price can be tried.
                                        dialog_browser.dismiss();
                                        dlg.SuccessDialog(MSG);
                                    } else {
                                        dlg.ErrorDialog(MSG);
                                    }
                                } catch (Exception e) {
                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            });
            txtTitle.setText(Utils.fromHtml("Prices:"));
            dlg.StatusView(false, "");
            dialog_browser.show();
        }
    }
}
