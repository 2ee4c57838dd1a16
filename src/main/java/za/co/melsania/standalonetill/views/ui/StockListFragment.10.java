package za.co.melsania.standalonetill.views.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysPrintTemplate;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class StockListFragment extends CoreFragment {
    String PRICECODE;
    sysimgDB imgDB;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Checks the label template, stock item, price and printer, then renders a preview off the
     * main thread and shows it with print and rotation controls. Any failed check shows an error
     * and stops.
     */
    void PrintPriceLabel(STKMaster STK, String rotation) {
        if (myPrinter == null) myPrinter = new MyPrinter(curActivity);
        SysPrintTemplate sysPrintTemplate = myDB.getSysPrintTemplate(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1500));
        if (sysPrintTemplate == null) {
            curActivity.dlg.ErrorDialog("No Label Template Found");
            return;
        }
        if (STK == null) {
            curActivity.dlg.ErrorDialog("No valid stock master found");
            return;
        }
        // The price is looked up with the fragment's current PRICECODE.
        STKPrice stkPrice = STKDB.getSTKPrice(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE, PRICECODE);
        if (stkPrice == null) {
            curActivity.dlg.ErrorDialog("No valid price(" + PRICECODE + ") found");
            return;
        }
        if (myPrinter == null){
            curActivity.dlg.ErrorDialog("Printer is not ready");
            return;
        }
        String label_data = myPrinter.getPriceLabel(sysPrintTemplate, STK, stkPrice, rotation);
        if (label_data != null) {
            Log.d("LABEL-DATA-RAW", sysPrintTemplate.BODY);
            Log.d("LABEL-DATA", label_data);
        }
        // A null and an empty label are both treated as a generation failure.
        if (label_data == null || label_data.isEmpty()) {
            curActivity.dlg.ErrorDialog("Failed to generate label");
            return;
        }
        // The status view is cleared in onNext.
        curActivity.dlg.StatusView(true, "Please wait for preview...");
        // Rendering runs on an io thread, and the result comes back on the main thread because
        // onNext touches views.
        Observable.fromCallable(() -> {
            try {
                AppParam appParam = myDB.getAppParam("SYS","SYS", 0x27);
                String label_mode = "N";
                // The label mode stays "N" unless the app parameter exists.
                if (appParam  != null) label_mode = appParam.ParamValue;
                double lWidth   = Utils.CM2INCH(sysPrintTemplate.CM_X);
                double lHeight  = Utils.CM2INCH(sysPrintTemplate.CM_Y);
                return Utils.LabelPreview(label_data, label_mode, sysPrintTemplate.DENSITY.toLowerCase(), lWidth, lHeight);
            }catch (Exception e){
                e.fillInStackTrace();
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is tracked in the fragment's composite so it can be
                        // disposed with the others.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Bitmap m_bmp) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            if (m_bmp == null) {
                                curActivity.dlg.ErrorDialog("Failed To Get Preview");
                                return;
                            }
                            String sMSGEXT = "Stock Code: <b>" + STK.STOCKCODE + "</b><br>Description: <b>" + STK.DESCRIPTION1 + "</b>";
                            // The dialog is created once and reused. setContentView replaces its
                            // layout on each preview.
                            if (dialog_view == null) dialog_view = new GenesisDialog(getContext(), 17);
                            dialog_view.setContentView(R.layout.dlg_label_preview);
                            TextView title = dialog_view.findViewById(R.id.title);
                            TextView imgMsg = dialog_view.findViewById(R.id.imgMsg);
                            Button btnPrint = dialog_view.findViewById(R.id.btnPrint);
                            imgMsg.setVisibility(View.VISIBLE);
                            View vwRotation = dialog_view.findViewById(R.id.vwRotation);
                            Spinner spRotation = dialog_view.findViewById(R.id.spRotation);
                            ImageView imgPreview = dialog_view.findViewById(R.id.imgPreview);
                            ImageButton btnClose = dialog_view.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(v -> dialog_view.dismiss());
                            imgPreview.setImageBitmap(m_bmp);
                            imgMsg.setText(Utils.fromHtml(sMSGEXT));
                            title.setText(Utils.fromHtml("Price Label"));
                            vwRotation.setVisibility(View.GONE);

                            if (rotation.equalsIgnoreCase("R")) spRotation.setSelection(1);
                            else if (rotation.equalsIgnoreCase("I")) spRotation.setSelection(2);
                            else if (rotation.equalsIgnoreCase("B")) spRotation.setSelection(3);
                            else spRotation.setSelection(0);

                            btnPrint.setOnClickListener(v -> {
                                try {
                                    SparseArray<String> outMsg =myPrinter.PrintLabel(label_data);
                                    // Key 0 holds the result code, where "0" means success. Key 1
                                    // holds the message shown either way.
                                    if (Utils.Number_Map_String(outMsg, 0).equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(Utils.Number_Map_String(outMsg, 1));
                                    }else
                                        curActivity.dlg.ErrorDialog(Utils.Number_Map_String(outMsg, 1));
                                }catch (Exception e){
                                    // The checked failure is rethrown unchecked from the click
                                    // handler on the main thread.
                                    throw new RuntimeException(e);
                                }
                            });

                            // Re-render the preview when a different rotation is picked
                            spRotation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long p) {
                                    // An empty code falls back to "N", which matches spinner
                                    // position 0 below.
                                    String newRotation = Utils.StripCode(spRotation.getSelectedItem().toString());
                                    if (newRotation.isEmpty()) newRotation = "N";
                                    // Spinner selection events also fire when the dialog first
                                    // lays out. This guard stops the listener from re-rendering
                                    // the same rotation over and over.
                                    if (!newRotation.equalsIgnoreCase(rotation)) {
                                        // Re-runs the whole flow with the new rotation, reusing
                                        // dialog_view for the new preview.
                                        PrintPriceLabel(STK, newRotation);
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) { }
                            });

                            // The result arrives asynchronously, so the dialog is shown only if
                            // its context is still active.
                            if (Utils.isContextActive(dialog_view.getContext())) dialog_view.show();
                        }catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                    @Override
                    public void onComplete() {}
                });
    }
    /**
     * Each close has its own try, so one failure does not stop the closes after it.
     */
    void CloseAllDB(){
        try {
            if (myDB != null) myDB.close();
        }catch (Exception e){ e.fillInStackTrace();}

        try {
            if (myDB != null) myDB.close();
        }catch (Exception e){ e.fillInStackTrace();}

        try {
            if (imgDB != null) imgDB.close();
        }catch (Exception e){ e.fillInStackTrace();}
    }
}
