package za.co.melsania.standalonetill.views.ui;

import android.util.SparseArray;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.HashMap;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

public class StockListFragment extends CoreFragment {


    String PRICECODE, WH;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private boolean hasFilePermission() {
        return ContextCompat.checkSelfPermission(this.curActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    void actExportCSVRecord() {
        try {
            String[] filePermissions = new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"
            };
            // Only the write permission is checked. If it is missing, the request is made and the
            // export stops, so the user has to start the export again once it is granted.
            if (!hasFilePermission()) {
                Toast.makeText(curActivity, "[FILE] Permission Required", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(curActivity, filePermissions, 1);
                return;
            }
            this.curActivity.dlg.StatusView(true, "Please wait...");
            // The export runs on the io scheduler, and its result comes back on the main thread
            // because every handler below shows dialogs.
            Observable.fromCallable(() -> {
                SparseArray<String> result;
                try {
                    PRICECODE = session.PRICECODE;
                    WH = session.DEFWH;
                    // The price code falls back in order: the session value, then entry 6 of the
                    // branch parameters, then "01".
                    if (PRICECODE.isEmpty())
                        PRICECODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                    if (PRICECODE.isEmpty())
                        PRICECODE = "01";
                    // The warehouse has only one fallback, entry 1 of the branch parameters, so it
                    // can stay empty.
                    if (WH.isEmpty())
                        WH = Utils.Number_Map_String(GENESIS.BR_Param, 1);
                    String USWH = !session.USERGROUP.equalsIgnoreCase("ADM") ? session.DEFWH : ""; //If user it's not an administrator add assigned warehouse to filter
                    result = STKDB.exportSTKMastersToCSV(
                            GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE,
                            USWH, WH, new HashMap<>(), "", 1000);

                } catch (Exception e) {
                    // Failures are returned in the same shape as a normal result (0 = code, 1 =
                    // message, 2 = empty), so onNext handles both. "E-0006" is not "0", so it
                    // always gets the error dialog.
                    SparseArray<String> error = new SparseArray<>();
                    e.fillInStackTrace();
                    error.put(0, "E-0006");
                    error.put(1, UserMessage.friendly(e));
                    error.put(2, "");
                    result = error;
                }
                return result;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> result) {
                            try {
                                // The wait indicator is closed before any result dialog is shown.
                                curActivity.dlg.StatusView(false, "");
                                String iSC = Utils.Number_Map_String(result, 0);
                                String iSM = Utils.Number_Map_String(result, 1);
                                // An empty code means entry 0 was absent, so the message is shown
                                // as an error.
                                if (iSC.isEmpty()) curActivity.dlg.ErrorDialog(iSM);
                                else {
                                    // Only code "0" counts as success. Any other code shows the
                                    // message as an error.
                                    if (iSC.equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(iSM, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                //When close success open exports root folder in files
                                                Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                            }

                                            // The exports folder opens whether the success dialog
                                            // closes normally or fails.
                                            @Override
                                            public void onError(Throwable e) {
                                                Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(iSM);
                                    }
                                }
                            } catch (Exception e) {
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
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
