/*
 * Lists stored peripheral records (printer, scale or LCD pole entries) a page at a time, with a
 * search box, and opens a dialog to add, edit or copy one. onCreateView builds the shared helpers
 * and reloads parameters on a background executor. It then binds the empty view and the list
 * controls on the main thread, and that binding starts the first load of page 1. RefreshMethod
 * queries myDB off the main thread and rebuilds the adapter, page buttons and empty view from the
 * rows. The page buttons, swipe gesture, search box, delete action and a successful save all lead
 * back to RefreshMethod. The fields query and last_page hold the search text and the page shown,
 * while cachedBTDevices and cachedUSBDevices back the dialog's device spinners.
 */
package za.co.melsania.genesissystems.views.ui.printersettings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.control.printers.bluetooth.BluetoothConnection;
import za.co.melsania.genesissystems.control.printers.bluetooth.BluetoothPrintersConnections;
import za.co.melsania.genesissystems.control.printers.usb.UsbConnection;
import za.co.melsania.genesissystems.control.printers.usb.UsbPrintersConnections;
import za.co.melsania.genesissystems.control.serialports.SerialPortFinder;
import za.co.melsania.genesissystems.model.DevPeripheral;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerPrintDeviceAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spBTDevices;
import za.co.melsania.genesissystems.widgets.adapter.spFileAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spUsbDevices;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class PrinterListFragment extends CoreFragment {

    private View EmptyView;
    private TextView MessageEmpty;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vwPager;
    /**
     * Backs the Bluetooth spinner in the edit dialog. Each rebuild puts null at index 0, so the
     * first spinner row yields no device and listed devices start at index 1. Saved devices are
     * found again with lastIndexOf on this list.
     */
    private List<BluetoothDevice> cachedBTDevices = new ArrayList<>();
    /**
     * Backs the USB spinner in the edit dialog, built the same way as cachedBTDevices with a null
     * first entry, so listed devices start at index 1.
     */
    private List<UsbDevice> cachedUSBDevices = new ArrayList<>();
    MyPrinter mPRINT;
    TextView txtFooter;
    /**
     * Page number of the most recent load request. It is set at the start of RefreshMethod, before
     * the query finishes, and swipe-to-refresh, delete and save all reload this page.
     */
    int last_page = 1;
    /**
     * Subscription of the running page search. RefreshMethod disposes it before starting another,
     * so an older, slower result cannot replace a newer page.
     */
    private Disposable searchDisposable;
    /**
     * Rows per page passed to each search.
     */
    final int page_max = 10;
    /**
     * Trimmed search text sent with every page query; loadMain_Controls writes it back into the
     * search box when the controls are bound.
     */
    String query = "";
    LOCAL_SESSION session;
    UsbPrintersConnections usbPrintersConnections;
    BluetoothPrintersConnections btPrintersConnections;
    /**
     * Adapter for the page currently shown; replaced on every load, and the delete handler reads
     * its row from it.
     */
    RecyclerPrintDeviceAdapter objAdapter;


    /**
     * Must run before the first load completes, because ShowRecords, called from RefreshMethod's
     * result handler, uses both of these views.
     */
    void loadEmpty_Controls(View fragView){
        EmptyView = fragView.findViewById(R.id.EmptyForm);
        MessageEmpty = fragView.findViewById(R.id.txtEmpty);
    }
    /**
     * Binds the list, search box, swipe refresh and pager views, hooks their input to
     * RefreshMethod, then loads page 1. An exception during setup is shown as a long toast instead
     * of propagating, leaving any listeners already set in place.
     */
    void loadMain_Controls(View fragView) {
        try {
            ImageButton btnMenu = fragView.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());

            this.edtWords = fragView.findViewById(R.id.edtWords);
            this.listDoc = fragView.findViewById(R.id.lstEvents);

            this.swipeRefreshLayout = fragView.findViewById(R.id.swiperefresh);
            this.vwPager = fragView.findViewById(R.id.pagePager);
            this.txtFooter= fragView.findViewById(R.id.txtFooter);


            this.listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            this.listDoc.setItemAnimator(new DefaultItemAnimator());

            // The swipe spinner is stopped at once; loading is shown by StatusView inside
            // RefreshMethod instead. This reloads the last requested page rather than page 1.
            this.swipeRefreshLayout.setOnRefreshListener(() -> {
                // Do work to refresh the list here.
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });


            this.edtWords.setOnKeyListener((v, keyCode, event) -> {

                // Only the key-down half of Enter, numpad Enter or Search starts a search, so one
                // press runs one query. Returning true consumes it; other keys fall through to
                // default handling.
                if ( ( (event.getAction() == KeyEvent.ACTION_DOWN)&&(
                        (keyCode == KeyEvent.KEYCODE_ENTER) ||
                                (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)||
                                (keyCode == KeyEvent.KEYCODE_SEARCH)
                ) )) {

                    // A new search restarts at page 1, since the old page number may be past the
                    // end of the new result.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Puts the stored query back in the box, so a rebuilt view shows the last search.
            this.edtWords.setText(query);
            // Tapping opens the app's full keyboard. In its callback, slot 0 holds a status where
            // "0" means accepted, slot 1 an error text and slot 2 the typed value. An accepted
            // value becomes the query and reloads from page 1; any other status shows slot 1 as an
            // error.
            this.edtWords.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,edtWords,true,new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Params) {
                            String msgSTATUS = Utils.Number_Map_String(Params,0);
                            String msgERROR = Utils.Number_Map_String(Params,1);
                            String msgValue = Utils.Number_Map_String(Params,2);
                            if (msgSTATUS.equalsIgnoreCase("0")) {
                                edtWords.setText(msgValue);
                                query = msgValue;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            }else {
                                curActivity.dlg.ErrorDialog(msgERROR);
                            }
                        }

                        @Override
                        public void onActionError(Throwable tr) {
                            curActivity.dlg.ErrorDialog(tr.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());}});
            // The initial load runs only after every listener above is attached.
            RefreshMethod(1);
            edtWords.requestFocus();

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(),"Window Error: " +ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a menu built from the shared four-button task layout with only btn1 visible, labelled
     * New Device. It dismisses the menu and opens EditItem with neither a record to edit nor one
     * to copy.
     */
    protected void PageOptions(){
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);

            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);
            Button btn4 = dialog.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);
            btn1.setText(Utils.fromHtml("New Device"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);
            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                EditItem(null,null);
            });
            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        }catch (Exception e){curActivity.dlg.ErrorDialog(e.getMessage());}
    }
    /**
     * Switches between the list and the empty view. The empty message is set on every call, so it
     * always shows the same text whichever branch runs.
     */
    private void ShowRecords(boolean shown){
        MessageEmpty.setText(Utils.fromHtml("No peripheral found."));
        if(shown){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);}
    }
    /**
     * Rebuilds the pager row from myDB's paging counters. With TOTAL_PAGES at zero, the footer
     * shows the row count and no buttons. Otherwise the footer shows PAGE_NUM/TOTAL_PAGES. With
     * one page, or a page_no past the total, the row is left empty. In every other case it holds
     * at most five buttons: "<<", the previous page, the current page in the accent style, the
     * next page and ">>".
     */
    private void ShowPagination(int page_no, List<DevPeripheral> results) {
        if(myDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>"+myDB.PAGE_NUM+"/"+ myDB.TOTAL_PAGES +"</b>"));
            vwPager.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 5, 5, 5);
            if (myDB.TOTAL_PAGES > 0) {
                // Returns after the footer is set and the old buttons are removed, so a single
                // page shows only its footer with an empty button row.
                if ((myDB.TOTAL_PAGES == 1) || (page_no > myDB.TOTAL_PAGES)) {
                    return;
                }
                // Stays true only on page 1, where no back buttons are drawn; it picks which
                // branch draws the current page.
                boolean isZero = true;
                // Example with TOTAL_PAGES 5 and page_no 3: "<<" tagged 1, then "2", an accent
                // "3", "4", and ">>" tagged 5. On page 1 the row is an accent "1", then "2" and
                // ">>". On page 5 it is "<<", "4" and an accent "5".
                if (page_no > 1) {
                    Button btnOut = new Button(curActivity);
                    btnOut.setLayoutParams(lp);
                    btnOut.setTag(1);
                    btnOut.setText("<<");
                    btnOut.setHint("First Page");
                    // Each button keeps its target page as an Integer tag, and the shared lambda
                    // casts the tag back to int, so tags must stay Integers.
                    btnOut.setOnClickListener(v -> RefreshMethod((int)v.getTag()));
                    vwPager.addView(btnOut);
                    // The range holds only page_no - 1, so exactly one previous page is offered; i
                    // > 0 always holds here because page_no is above 1.
                    for (int i = (page_no - 1); i < page_no; i++) {
                        if (i > 0) {
                            Button btnIn = new Button(curActivity);
                            btnIn.setLayoutParams(lp);
                            btnIn.setTag(i);
                            btnIn.setText(String.valueOf(i));
                            btnIn.setHint("Page " + String.valueOf(i));
                            btnIn.setOnClickListener(v -> RefreshMethod((int)v.getTag()));
                            vwPager.addView(btnIn);
                        }
                    }
                    isZero = false;
                }

                // The current page uses the accent style and gets no click listener, so tapping it
                // does nothing. All three branches build the same button.
                int themeID = R.style.buttonAccent;
                if (isZero) {
                    Button btnFirst = new Button(new ContextThemeWrapper(curActivity, themeID), null, themeID);
                    btnFirst.setLayoutParams(lp);
                    btnFirst.setTag(page_no);
                    btnFirst.setText(String.valueOf(page_no));
                    btnFirst.setHint("Page " + String.valueOf(page_no));
                    vwPager.addView(btnFirst);
                } else if (page_no == myDB.TOTAL_PAGES) {
                    Button btnLast = new Button(new ContextThemeWrapper(curActivity, themeID), null, themeID);
                    btnLast.setLayoutParams(lp);
                    btnLast.setTag(page_no);
                    btnLast.setText(String.valueOf(page_no));
                    btnLast.setHint("Page " + String.valueOf(page_no));
                    vwPager.addView(btnLast);
                } else {
                    Button btnCurrent = new Button(new ContextThemeWrapper(curActivity, themeID), null, themeID);
                    btnCurrent.setLayoutParams(lp);
                    btnCurrent.setTag(page_no);
                    btnCurrent.setText(String.valueOf(page_no));
                    btnCurrent.setHint("Page " + String.valueOf(page_no));
                    vwPager.addView(btnCurrent);
                }


                // The loop runs once, for page_no + 1, and adds that button only if the page
                // exists.
                for (int i = (page_no + 1); i < (page_no + 2); i++) {
                    if (i <= myDB. TOTAL_PAGES) {
                        Button btnOut = new Button(curActivity);
                        btnOut.setLayoutParams(lp);
                        btnOut.setTag(i);
                        btnOut.setText(String.valueOf(i));
                        btnOut.setHint("Page " + String.valueOf(i));
                        btnOut.setOnClickListener(v -> RefreshMethod((int)v.getTag()));
                        vwPager.addView(btnOut);
                    }
                }

                // ">>" carries TOTAL_PAGES as its tag and appears on every page before the last.
                if (page_no < myDB.TOTAL_PAGES) {
                    Button btnEnd = new Button(curActivity);
                    btnEnd.setLayoutParams(lp);
                    btnEnd.setTag(myDB.TOTAL_PAGES);
                    btnEnd.setText(">>");
                    btnEnd.setHint("Last Page");
                    btnEnd.setOnClickListener(v -> RefreshMethod((int)v.getTag()));
                    vwPager.addView(btnEnd);
                }
            }
        }else{
            // Without paging, the footer reports how many rows the search returned.
            txtFooter.setText(Utils.fromHtml("Records <b>"+results.size()+"</b>"));
            vwPager.removeAllViews();}
    }
    /**
     * Loads one page for the current query and redraws the list, pager and empty view. Any earlier
     * search still running is disposed first, so only the latest request reaches the screen. The
     * status overlay shown here is hidden again in onNext or onError.
     */
    private void RefreshMethod(final int page_no){
        // Stored before the query, so a later delete or save reloads this page even if this load
        // fails.
        last_page = page_no;
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true,"Loading records...");

        // The search runs on the io scheduler and the result is handled on the main thread. A
        // failing search is passed on to onError, which reports it.
        Observable.fromCallable(() -> {
            List<DevPeripheral> results = new ArrayList<>();
            try {
                // Passes GENESIS.CurrentProfile.CO, an empty second filter, the query, the page
                // and page_max. An exception is rethrown so it reaches onError instead of
                // producing an empty list.
                results = myDB.searchPeripherals(GENESIS.CurrentProfile.CO,"",query,page_no,page_max);
            }catch (Exception e){e.fillInStackTrace(); throw e;}
            return results; })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DevPeripheral>>() {
                    @Override
                    public void onSubscribe(Disposable d) { searchDisposable = d; }

                    @Override
                    public void onNext(List<DevPeripheral> results) {
                        curActivity.dlg.StatusView(false,"");
                        try {
                            // The pager is drawn from the counters myDB holds after this search,
                            // before the new adapter replaces the list.
                            ShowPagination(page_no,results);
                            // A new adapter is made for each page. The handlers below capture this
                            // page's results, so every position indexes into the rows now on
                            // screen.
                            objAdapter = new RecyclerPrintDeviceAdapter(results);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerPrintDeviceAdapter.ClickListener() {

                                @Override
                                public void onEditClick(View v, int position) {
                                    DevPeripheral card = (results.get(position));
                                    if (card != null) {
                                        try {
                                            // Editing passes the row as OBJ, so a save writes into
                                            // this same object.
                                            EditItem(card, null);
                                        } catch (Exception e) {curActivity.dlg.ErrorDialog(e.getMessage());}
                                    }
                                }

                                @Override
                                public void onDuplicateClick(View v, int position) {
                                    DevPeripheral card = (results.get(position));
                                    if (card != null) {
                                        try {
                                            // Copying passes the row as OLD_CARD. The dialog is
                                            // prefilled from it, but saving creates a new
                                            // DevPeripheral.
                                            EditItem(null, card);
                                        } catch (Exception e) {curActivity.dlg.ErrorDialog(e.getMessage());}
                                    }
                                }

                                @Override
                                public void onDeleteClick(View v, int position) {
                                    // The delete runs on the main thread, and the same page number
                                    // is then reloaded. If the only row on a page after the first
                                    // is removed, the previous page is loaded instead.
                                    DevPeripheral card = objAdapter.getItem(position);
                                    myDB.deletePeripheral(card.recID);
                                    RefreshMethod((results.size() == 1 && last_page > 1) ? last_page - 1 : last_page);}

                                @Override
                                public void onItemClick(View v, int position) {}

                                @Override
                                public void onMovedItem(int fromPosition, int toPosition) {}
                            });

                            // The empty view replaces the list when the page returned no rows.
                            ShowRecords(!results.isEmpty());

                        } catch (Exception e) {
                            // Any failure while building the list hides it behind the empty view
                            // and shows the error.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(e.getMessage());}}

                    @Override
                    public void onError(Throwable e) {
                        curActivity.dlg.StatusView(false,"");
                        curActivity.dlg.ErrorDialog(e.getMessage());}

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Add, edit or copy dialog. With OBJ set it edits: every field is filled from OBJ and saving
     * writes back into it. With only OLD_CARD set it copies: name, host, port, types and device
     * choices are prefilled, code and sequence are left blank, and saving creates a new record.
     * With both null the form opens empty. Both records are read again by the connection-type
     * listener when it rebuilds a device spinner.
     */
    void EditItem(final DevPeripheral OBJ, final DevPeripheral OLD_CARD) {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_edit_print_device);
            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            Button button = dialog.findViewById(R.id.button);
            final Spinner spDeviceTypes = dialog.findViewById(R.id.spDeviceTypes);
            final Spinner spComTypes = dialog.findViewById(R.id.spComTypes);
            final TextInputEditText edtHost = dialog.findViewById(R.id.edtDeviceIP);
            // Uses the same keyboard callback contract as the search box: only status "0" writes
            // slot 2 into the field, otherwise slot 1 is shown as an error.
            edtHost.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,edtHost,true,new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Params) {
                            String msgSTATUS = Utils.Number_Map_String(Params,0);
                            String msgERROR = Utils.Number_Map_String(Params,1);
                            String msgValue = Utils.Number_Map_String(Params,2);
                            if (msgSTATUS.equalsIgnoreCase("0")) {
                                edtHost.setText(msgValue);
                            }else {
                                curActivity.dlg.ErrorDialog(msgERROR);
                            }
                        }

                        @Override
                        public void onActionError(Throwable tr) {
                            curActivity.dlg.ErrorDialog(tr.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());}});

            final TextInputEditText edtPort = dialog.findViewById(R.id.edtDevicePort);
            edtPort.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,edtPort,true,new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Params) {
                            String msgSTATUS = Utils.Number_Map_String(Params,0);
                            String msgERROR = Utils.Number_Map_String(Params,1);
                            String msgValue = Utils.Number_Map_String(Params,2);
                            if (msgSTATUS.equalsIgnoreCase("0")) {
                                edtPort.setText(msgValue);
                            }else {
                                curActivity.dlg.ErrorDialog(msgERROR);
                            }
                        }

                        @Override
                        public void onActionError(Throwable tr) {
                            curActivity.dlg.ErrorDialog(tr.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());}});

            final Spinner EdtBT = dialog.findViewById(R.id.edtBT);
            final Spinner edtSerial = dialog.findViewById(R.id.edtSerial);
            final Spinner edtSerialBaudrate = dialog.findViewById(R.id.edtSerialBaudrate);
            final Spinner edtUSB = dialog.findViewById(R.id.edtUSB);
            final View vwUSB = dialog.findViewById(R.id.vwUSB);
            final View vwSerialBaudrate = dialog.findViewById(R.id.vwSerialBaudrate);
            final View vwSerial = dialog.findViewById(R.id.vwSerial);
            final View vwBT = dialog.findViewById(R.id.vwBT);
            final View vwDeviceHost_Cover = dialog.findViewById(R.id.vwDeviceIP);
            final View vwDevicePort_Cover = dialog.findViewById(R.id.vwDevicePort);

            // Each entry pairs a stored code before "=" with its label. Saved DEVICE_TYPE,
            // COM_TYPE and baud values are looked up in these arrays, and the switch below
            // compares StripCode of the selected entry with the codes.
            final String[] arrDevices = {"PRINTER=Printer", "SCALE=Scale Device","LCD=LCD Pole"};
            final String[] arrCOMType = {"NET=Network Printer", "BT=Bluetooth Printer","USB=USB Printer","SUNMI=Sunmi Printer(InnerPrinter)","SERIAL=Serial Device"};
            final String[] arrBaudrate = {"115200=115200 Rate", "57600=57600 Rate","38400=38400 Rate","19200=19200 Rate","9600=9600 Rate","4800=4800 Rate","2400=2400 Rate"};

            Utils.SetInputType(curActivity,spDeviceTypes,arrDevices);
            Utils.SetInputType(curActivity,spComTypes,arrCOMType);


            // Shows only the panels for the chosen connection type. For Bluetooth, USB and serial,
            // it also rebuilds that spinner's adapter and reselects the device stored in OBJ or
            // OLD_CARD. A spinner also reports its first selection, so this runs when the dialog
            // lays out as well as on each later change.
            spComTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String mType = Utils.StripCode(spComTypes.getSelectedItem().toString());
                        switch (mType) {
                            case "BT":
                                // All panels are hidden first and the wanted one is shown last, so
                                // switching type never leaves an earlier panel visible.
                                vwDeviceHost_Cover.setVisibility(View.GONE);
                                vwDevicePort_Cover.setVisibility(View.GONE);
                                vwBT.setVisibility(View.GONE);
                                vwUSB.setVisibility(View.GONE);
                                vwSerial.setVisibility(View.GONE);
                                vwSerialBaudrate.setVisibility(View.GONE);
                                vwBT.setVisibility(View.VISIBLE);

                                // The permission request is only started here; the device list
                                // below is built at once, without waiting for the user's answer.
                                if (!MyPrinter.hasBluetoothPermissions(curActivity)) {
                                    MyPrinter.checkBluetoothPermissions(curActivity);
                                }
                                cachedBTDevices = new ArrayList<>();
                                BluetoothConnection[] list = btPrintersConnections.getList(curActivity);
                                // The null entry has to go in before the real devices; see
                                // cachedBTDevices.
                                cachedBTDevices.add(null);
                                for (BluetoothConnection printer : list) {
                                    cachedBTDevices.add(printer.getDevice());}

                                spBTDevices spBTDevices = new spBTDevices(curActivity, R.layout.combo_item, R.id.txtTitle, cachedBTDevices);
                                EdtBT.setAdapter(spBTDevices);

                                try {
                                    // With the calls made in this file, at most one of OBJ and
                                    // OLD_CARD is set, so only one of these two blocks acts.
                                    if ((OBJ != null)&&(OBJ.DEVICE_MACID != null)&&(!OBJ.DEVICE_MACID.isEmpty())) {
                                        BluetoothDevice selectedDevice = Utils.getBT_Device(curActivity,OBJ.DEVICE_MACID);
                                        // The saved MAC is resolved to a device and found by list
                                        // equality. A device missing from the list gives -1, which
                                        // is passed to setSelection as it is.
                                        int selected = cachedBTDevices.lastIndexOf(selectedDevice);
                                        EdtBT.setSelection(selected);

                                    }
                                    if ((OLD_CARD != null)&&(OLD_CARD.DEVICE_MACID != null)&&(!OLD_CARD.DEVICE_MACID.isEmpty())) {
                                        BluetoothDevice selectedDevice = Utils.getBT_Device(curActivity,OLD_CARD.DEVICE_MACID);
                                        int selected = cachedBTDevices.lastIndexOf(selectedDevice);
                                        EdtBT.setSelection(selected);}
                                }catch (Exception ex){
                                    // Lookup errors are only logged, so the panel still shows with
                                    // the spinner's default row.
                                    Log.e("PRINTERS",ex.getMessage());}

                                break;

                            case "USB":
                                vwDeviceHost_Cover.setVisibility(View.GONE);
                                vwDevicePort_Cover.setVisibility(View.GONE);
                                vwBT.setVisibility(View.GONE);
                                vwUSB.setVisibility(View.GONE);
                                vwSerial.setVisibility(View.GONE);
                                vwSerialBaudrate.setVisibility(View.GONE);
                                vwUSB.setVisibility(View.VISIBLE);

                                cachedUSBDevices = new ArrayList<>();
                                cachedUSBDevices.add(null);
                                UsbConnection[] Usblist = usbPrintersConnections.getAllList();
                                for (UsbConnection printer : Usblist) {
                                    cachedUSBDevices.add(printer.getDevice());}

                                spUsbDevices spUSBDevices = new spUsbDevices(curActivity, R.layout.combo_item, R.id.txtTitle, cachedUSBDevices);
                                edtUSB.setAdapter(spUSBDevices);
                                try {
                                    // A zero product or vendor ID counts as no stored USB device,
                                    // so both must be non-zero before a lookup is tried.
                                    if((OBJ != null)&&(OBJ.DEVICE_PRODUCT_ID != 0)&&(OBJ.DEVICE_VENDOR_ID != 0)) {
                                        UsbDevice selectedDevice = Utils.getUSB_Device(curActivity,String.valueOf(OBJ.DEVICE_PRODUCT_ID),String.valueOf(OBJ.DEVICE_VENDOR_ID));
                                        int selected = cachedUSBDevices.lastIndexOf(selectedDevice);
                                        edtUSB.setSelection(selected);

                                    }
                                    if((OLD_CARD != null)&&(OLD_CARD.DEVICE_PRODUCT_ID != 0)&&(OLD_CARD.DEVICE_VENDOR_ID != 0)) {
                                        UsbDevice selectedDevice = Utils.getUSB_Device(curActivity,String.valueOf(OLD_CARD.DEVICE_PRODUCT_ID),String.valueOf(OLD_CARD.DEVICE_VENDOR_ID));
                                        int selected = cachedUSBDevices.lastIndexOf(selectedDevice);
                                        edtUSB.setSelection(selected);
                                    }
                                }catch (Exception ex){
                                    Log.e("PRINTERS",ex.getMessage());}
                                break;

                            // For these codes every connection panel is hidden, leaving only the
                            // fields common to all types.
                            case "SUNMI":
                            case "WEB":
                            case "A4":
                            case "AP80":
                            case "SERVICE":
                                vwDeviceHost_Cover.setVisibility(View.GONE);
                                vwDevicePort_Cover.setVisibility(View.GONE);
                                vwBT.setVisibility(View.GONE);
                                vwUSB.setVisibility(View.GONE);
                                vwSerial.setVisibility(View.GONE);
                                vwSerialBaudrate.setVisibility(View.GONE);
                                break;

                            case "SERIAL":
                                vwDeviceHost_Cover.setVisibility(View.GONE);
                                vwDevicePort_Cover.setVisibility(View.GONE);
                                vwBT.setVisibility(View.GONE);
                                vwUSB.setVisibility(View.GONE);
                                vwSerial.setVisibility(View.VISIBLE);
                                vwSerialBaudrate.setVisibility(View.VISIBLE);

                                try {
                                    // The baud spinner is refilled each time serial is chosen; a
                                    // failure here is swallowed and the spinner keeps whatever
                                    // adapter it had.
                                    Utils.SetInputType(curActivity,edtSerialBaudrate,arrBaudrate);
                                }catch (Exception ex){ex.fillInStackTrace(); }

                                List<File> ports = new ArrayList<>();
                                SerialPortFinder serialPortFinder = new SerialPortFinder();
                                try {
                                    // If port enumeration fails, the spinner gets an empty list.
                                    ports = serialPortFinder.getAllDevices();
                                }catch (Exception ex){}
                                spFileAdapter spinnerAdapter = new spFileAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, ports);
                                edtSerial.setAdapter(spinnerAdapter);
                                if (OBJ != null) {
                                    if ((OBJ.DEVICE_SERIAL_PATH != null)&&(!OBJ.DEVICE_SERIAL_PATH.isEmpty())) {
                                        int selected = Utils.getIndex(ports,OBJ.DEVICE_SERIAL_PATH);
                                        edtSerial.setSelection(selected);
                                    }
                                    if (OBJ.DEVICE_BAUD_RATE != 0) {
                                        Utils.SetInputType(curActivity,edtSerialBaudrate,arrBaudrate);
                                        int selected = Utils.getIndex(arrBaudrate,String.valueOf(OBJ.DEVICE_BAUD_RATE));
                                        edtSerialBaudrate.setSelection(selected);
                                    }

                                }
                                if (OLD_CARD != null) {
                                    if ((OLD_CARD.DEVICE_SERIAL_PATH != null)&&(!OLD_CARD.DEVICE_SERIAL_PATH.isEmpty())) {
                                        int selected = Utils.getIndex(ports,OLD_CARD.DEVICE_SERIAL_PATH);
                                        edtSerial.setSelection(selected);
                                    }
                                    if (OLD_CARD.DEVICE_BAUD_RATE != 0) {
                                        Utils.SetInputType(curActivity,edtSerialBaudrate,arrBaudrate);
                                        int selected = Utils.getIndex(arrBaudrate,String.valueOf(OLD_CARD.DEVICE_BAUD_RATE));
                                        edtSerialBaudrate.setSelection(selected);
                                    }
                                }
                                break;

                            case "NET":
                                vwDeviceHost_Cover.setVisibility(View.VISIBLE);
                                vwDevicePort_Cover.setVisibility(View.VISIBLE);
                                vwBT.setVisibility(View.GONE);
                                vwUSB.setVisibility(View.GONE);
                                vwSerial.setVisibility(View.GONE);
                                vwSerialBaudrate.setVisibility(View.GONE);

                                // Defaults go only into empty fields, so a host and port loaded
                                // from OBJ or OLD_CARD are kept.
                                if(Objects.requireNonNull(edtPort.getText()).toString().isEmpty()){
                                    edtPort.setText("9100");}
                                if(Objects.requireNonNull(edtHost.getText()).toString().isEmpty()){
                                    edtHost.setText("192.168.100.206");}
                        }

                    }catch (Exception ex){ex.fillInStackTrace();}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            final TextInputEditText txtCode = dialog.findViewById(R.id.txtCode);
            txtCode.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,txtCode,true,new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Params) {
                            String msgSTATUS = Utils.Number_Map_String(Params,0);
                            String msgERROR = Utils.Number_Map_String(Params,1);
                            String msgValue = Utils.Number_Map_String(Params,2);
                            if (msgSTATUS.equalsIgnoreCase("0")) {
                                txtCode.setText(msgValue);
                            }else {
                                curActivity.dlg.ErrorDialog(msgERROR);
                            }
                        }

                        @Override
                        public void onActionError(Throwable tr) {
                            curActivity.dlg.ErrorDialog(tr.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());}});
            final TextInputEditText txtName = dialog.findViewById(R.id.txtName);
            txtName.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,txtName,true,new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Params) {
                            String msgSTATUS = Utils.Number_Map_String(Params,0);
                            String msgERROR = Utils.Number_Map_String(Params,1);
                            String msgValue = Utils.Number_Map_String(Params,2);
                            if (msgSTATUS.equalsIgnoreCase("0")) {
                                txtName.setText(msgValue);
                            }else {
                                curActivity.dlg.ErrorDialog(msgERROR);
                            }
                        }

                        @Override
                        public void onActionError(Throwable tr) {
                            curActivity.dlg.ErrorDialog(tr.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());}});

            final TextInputEditText txtSEQ = dialog.findViewById(R.id.txtSEQ);
            txtSEQ.setOnClickListener(v -> {
                try {
                    // Opens the numeric keyboard titled "Sequence No." and seeds it with the
                    // current text parsed as a float.
                    Utils.OpenNumberKeyboard(curActivity,3,"Sequence No.",false, Utils.String2Float(txtSEQ.getText().toString()),new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Params) {
                            String msgSTATUS = Utils.Number_Map_String(Params,0);
                            String msgERROR = Utils.Number_Map_String(Params,1);
                            String msgValue = Utils.Number_Map_String(Params,2);
                            if (msgSTATUS.equalsIgnoreCase("0")) {
                                txtSEQ.setText(msgValue);
                            }else {
                                curActivity.dlg.ErrorDialog(msgERROR);
                            }
                        }

                        @Override
                        public void onActionError(Throwable tr) {
                            curActivity.dlg.ErrorDialog(tr.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());}});

            View.OnClickListener btnCloseListener = v -> dialog.dismiss();
            btnClose.setOnClickListener(btnCloseListener);

            // Edit prefill. The Bluetooth, USB and serial spinners are filled here as well as in
            // the listener above. Each step has its own try, so a failing lookup is only logged
            // and the rest of the form still fills.
            if (OBJ != null) {
                txtSEQ.setText(String.valueOf(OBJ.SEQ));
                txtCode.setText(OBJ.DEVICE_CODE);
                txtName.setText(OBJ.DEVICE_NAME);
                edtHost.setText(OBJ.DEVICE_HOST);
                edtPort.setText(OBJ.DEVICE_PORT);

                if ((OBJ.DEVICE_TYPE != null)&&(!OBJ.DEVICE_TYPE.isEmpty())) {
                    try {
                        Utils.SetInputType(curActivity,edtSerialBaudrate,arrBaudrate);
                        int selected = Utils.getIndex(arrDevices,String.valueOf(OBJ.DEVICE_TYPE));
                        spDeviceTypes.setSelection(selected);
                    }catch (Exception ex){
                        Log.e("PRINTERS",ex.getMessage());}}

                if ((OBJ.COM_TYPE != null)&&(!OBJ.COM_TYPE.isEmpty())) {
                    try {
                        Utils.SetInputType(curActivity,edtSerialBaudrate,arrBaudrate);
                        int selected = Utils.getIndex(arrCOMType,String.valueOf(OBJ.COM_TYPE));
                        // Setting the connection type here triggers the listener above once the
                        // spinner reports the selection, and that rebuilds the matching device
                        // spinner from OBJ again.
                        spComTypes.setSelection(selected);
                    }catch (Exception ex){
                        Log.e("PRINTERS",ex.getMessage());}}

                try {
                    cachedBTDevices = new ArrayList<>();
                    BluetoothConnection[] list = btPrintersConnections.getList(curActivity);
                    cachedBTDevices.add(null);
                    for (BluetoothConnection printer : list) {
                        cachedBTDevices.add(printer.getDevice());}
                    EdtBT.setAdapter(new spBTDevices(curActivity, R.layout.combo_item, R.id.txtTitle, cachedBTDevices));
                }catch (Exception ex){
                    Log.e("PRINTERS",ex.getMessage());}
                try {
                    if ((OBJ.DEVICE_MACID != null)&&(!OBJ.DEVICE_MACID.isEmpty())) {
                        BluetoothDevice selectedDevice = Utils.getBT_Device(curActivity,OBJ.DEVICE_MACID);
                        int selected = cachedBTDevices.lastIndexOf(selectedDevice);
                        EdtBT.setSelection(selected);}
                }catch (Exception ex){
                    Log.e("PRINTERS",ex.getMessage());}

                try {
                    cachedUSBDevices = new ArrayList<>();
                    cachedUSBDevices.add(null);
                    UsbConnection[] list2 = usbPrintersConnections.getAllList();
                    for (UsbConnection printer : list2) {
                        cachedUSBDevices.add(printer.getDevice());
                    }
                    edtUSB.setAdapter(new spUsbDevices(curActivity,R.layout.combo_item,R.id.txtTitle, cachedUSBDevices));

                    if((OBJ.DEVICE_PRODUCT_ID != 0)&&(OBJ.DEVICE_VENDOR_ID != 0)){
                        UsbDevice selectedDevice = Utils.getUSB_Device(curActivity,String.valueOf(OBJ.DEVICE_PRODUCT_ID),String.valueOf(OBJ.DEVICE_VENDOR_ID));
                        int selected = cachedUSBDevices.lastIndexOf(selectedDevice);
                        edtUSB.setSelection(selected);}
                }catch (Exception ex){
                    Log.e("PRINTERS",ex.getMessage());}

                try {
                    List<File> ports = new ArrayList<>();
                    SerialPortFinder serialPortFinder = new SerialPortFinder();
                    try {
                        ports = serialPortFinder.getAllDevices();
                    }catch (Exception ex){
                        Log.e("PRINTERS",ex.getMessage());}

                    spFileAdapter adapter = new spFileAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, ports);
                    edtSerial.setAdapter(adapter);

                    if ((OBJ.DEVICE_SERIAL_PATH != null)&&(!OBJ.DEVICE_SERIAL_PATH.isEmpty())) {
                        int selected = Utils.getIndex(ports,OBJ.DEVICE_SERIAL_PATH);
                        edtSerial.setSelection(selected);}

                    if (OBJ.DEVICE_BAUD_RATE != 0) {
                        Utils.SetInputType(curActivity,edtSerialBaudrate,arrBaudrate);
                        int selected = Utils.getIndex(arrBaudrate,String.valueOf(OBJ.DEVICE_BAUD_RATE));
                        edtSerialBaudrate.setSelection(selected);
                    }
                }catch (Exception ex){Log.e("PRINTERS",ex.getMessage());}

            }else if(OLD_CARD != null){
                // Copy prefill. The code and sequence fields are not copied, and these steps share
                // the method's outer try: an exception from the Bluetooth or USB listing jumps
                // there, shows an error and skips dialog.show().
                txtName.setText(OLD_CARD.DEVICE_NAME);
                edtHost.setText(OLD_CARD.DEVICE_HOST);
                edtPort.setText(OLD_CARD.DEVICE_PORT);

                if ((OLD_CARD.DEVICE_TYPE != null)&&(!OLD_CARD.DEVICE_TYPE.isEmpty())) {
                    Utils.SetInputType(curActivity,edtSerialBaudrate,arrBaudrate);
                    int selected = Utils.getIndex(arrDevices,String.valueOf(OLD_CARD.DEVICE_TYPE));
                    spDeviceTypes.setSelection(selected);}

                if ((OLD_CARD.COM_TYPE != null)&&(!OLD_CARD.COM_TYPE.isEmpty())){
                    Utils.SetInputType(curActivity,edtSerialBaudrate,arrBaudrate);
                    int selected = Utils.getIndex(arrCOMType,String.valueOf(OLD_CARD.COM_TYPE));
                    spComTypes.setSelection(selected);}

                cachedBTDevices = new ArrayList<>();
                BluetoothConnection[] list = btPrintersConnections.getList(curActivity);
                cachedBTDevices.add(null);
                for (BluetoothConnection printer : list) {
                    cachedBTDevices.add(printer.getDevice());}
                EdtBT.setAdapter(new spBTDevices(curActivity, R.layout.combo_item, R.id.txtTitle, cachedBTDevices));


                try {
                    if ((OLD_CARD.DEVICE_MACID != null)&&(!OLD_CARD.DEVICE_MACID.isEmpty())) {
                        BluetoothDevice selectedDevice = Utils.getBT_Device(curActivity,OLD_CARD.DEVICE_MACID);
                        int selected = cachedBTDevices.lastIndexOf(selectedDevice);
                        EdtBT.setSelection(selected);}
                }catch (Exception ex){
                    Log.e("PRINTERS",ex.getMessage());}

                cachedUSBDevices = new ArrayList<>();
                cachedUSBDevices.add(null);
                UsbConnection[] list2 = usbPrintersConnections.getAllList();
                for (UsbConnection printer : list2) {
                    cachedUSBDevices.add(printer.getDevice());
                }
                edtUSB.setAdapter(new spUsbDevices(curActivity,R.layout.combo_item,R.id.txtTitle, cachedUSBDevices));

                try {
                    if((OLD_CARD.DEVICE_PRODUCT_ID != 0)&&(OLD_CARD.DEVICE_VENDOR_ID != 0)){
                        UsbDevice selectedDevice = Utils.getUSB_Device(curActivity,String.valueOf(OLD_CARD.DEVICE_PRODUCT_ID),String.valueOf(OLD_CARD.DEVICE_VENDOR_ID));
                        int selected = cachedUSBDevices.lastIndexOf(selectedDevice);
                        edtUSB.setSelection(selected);}
                }catch (Exception ex){
                    Log.e("PRINTERS",ex.getMessage());}


                List<File> ports = new ArrayList<>();
                SerialPortFinder serialPortFinder = new SerialPortFinder();
                try {
                    ports = serialPortFinder.getAllDevices();
                }catch (Exception ex){
                    Log.e("PRINTERS",ex.getMessage());}

                spFileAdapter adapter = new spFileAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, ports);
                edtSerial.setAdapter(adapter);

                if ((OLD_CARD.DEVICE_SERIAL_PATH != null)&&(!OLD_CARD.DEVICE_SERIAL_PATH.isEmpty())) {
                    int selected = Utils.getIndex(ports,OLD_CARD.DEVICE_SERIAL_PATH);
                    edtSerial.setSelection(selected);}

                if (OLD_CARD.DEVICE_BAUD_RATE != 0) {
                    Utils.SetInputType(curActivity,edtSerialBaudrate,arrBaudrate);
                    int selected = Utils.getIndex(arrBaudrate,String.valueOf(OLD_CARD.DEVICE_BAUD_RATE));
                    edtSerialBaudrate.setSelection(selected);
                }
            }

            // Builds the record from the form on the main thread, writes it on the io scheduler,
            // and handles the result back on the main thread.
            View.OnClickListener btnSaveListener = v -> {

                DevPeripheral peripheral;

                // Editing reuses OBJ, so fields the form does not show, such as recID, stay as
                // loaded.
                if (OBJ != null){peripheral = OBJ;}else{peripheral = new DevPeripheral();}

                peripheral.DEVICE_TYPE = Utils.StripCode(spDeviceTypes.getSelectedItem() != null ? spDeviceTypes.getSelectedItem().toString() : "");

                peripheral.SEQ = Utils.String2Int(Objects.requireNonNull(txtSEQ.getText()).toString());
                // Example: if the entered sequence parses to 0 and the highest stored SEQ for this
                // device type is 4, the record is saved with SEQ 5. This lookup runs on the main
                // thread before the background write.
                if (peripheral.SEQ <= 0) peripheral.SEQ = myDB.lastPeripheral_SEQ(peripheral.DEVICE_TYPE) + 1;

                peripheral.DEVICE_CODE = Objects.requireNonNull(txtCode.getText()).toString();
                peripheral.DEVICE_NAME = Objects.requireNonNull(txtName.getText()).toString();

                peripheral.COM_TYPE = Utils.StripCode(spComTypes.getSelectedItem() != null ? spComTypes.getSelectedItem().toString() : "");

                // Only the chosen connection type's fields are written. An edited record keeps its
                // earlier values for the other types, such as its MAC ID after switching from BT
                // to NET.
                if (peripheral.COM_TYPE.equalsIgnoreCase("NET")) {
                    peripheral.DEVICE_HOST = Objects.requireNonNull(edtHost.getText()).toString();
                    peripheral.DEVICE_PORT = Objects.requireNonNull(edtPort.getText()).toString();
                }

                if (peripheral.COM_TYPE.equalsIgnoreCase("BT")) {
                    BluetoothDevice selectedDevice = null;
                    try {
                        selectedDevice = (BluetoothDevice) EdtBT.getSelectedItem();
                    }catch (Exception ex){ex.fillInStackTrace();}

                    // With the null first row selected, DEVICE_MACID is left unchanged; the USB
                    // IDs below follow the same rule.
                    if (selectedDevice != null) {
                        peripheral.DEVICE_MACID = selectedDevice.getAddress();}
                }

                if (peripheral.COM_TYPE.equalsIgnoreCase("USB")) {
                    UsbDevice selectedDevice = null;
                    try{
                        selectedDevice = (UsbDevice) edtUSB.getSelectedItem();
                    }catch (Exception ex){ex.fillInStackTrace();}

                    if (selectedDevice != null) {
                        peripheral.DEVICE_PRODUCT_ID = selectedDevice.getProductId();
                        peripheral.DEVICE_VENDOR_ID = selectedDevice.getVendorId();}
                }

                if (peripheral.COM_TYPE.equalsIgnoreCase("SERIAL")) {
                    // With no port selected, the serial path is saved as an empty string.
                    peripheral.DEVICE_SERIAL_PATH = edtSerial.getSelectedItem() != null ? ((File) edtSerial.getSelectedItem()).getAbsolutePath() : "";
                    peripheral.DEVICE_BAUD_RATE = Utils.String2Int(Utils.StripCode(edtSerialBaudrate.getSelectedItem() != null ? edtSerialBaudrate.getSelectedItem().toString() : ""));
                }

                // The code is the only required field. An empty code shows an error and leaves the
                // dialog open, because dismiss runs only in the save branch.
                if (peripheral.DEVICE_CODE.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please enter a code.");
                }else {
                    curActivity.dlg.StatusView(true,"Please wait...");
                    Observable.fromCallable(() -> {
                        // Both a false return and an exception become status "EX" with a message
                        // in slot 1, so every outcome of the write arrives in onNext.
                        SparseArray<String> params = new SparseArray<>();
                        try {
                            if (myDB.updatePeripheral(peripheral)) {
                                params.append(0, "0");
                                params.append(1, "Done");
                            } else {
                                params.append(0, "EX");
                                params.append(1, "Couldn't save Device. Please try again.");
                            }
                            return params;

                        } catch (Exception e) {
                            params.append(0, "EX");
                            params.append(1, e.getMessage());
                            return params;
                        } })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {}

                                @Override
                                public void onNext(SparseArray<String> params) {
                                    curActivity.dlg.StatusView(false,"");
                                    try {

                                        String msgSTATUS = Utils.Number_Map_String(params,0);
                                        String msgERROR = Utils.Number_Map_String(params,1);

                                        // An empty status is treated as an error and shown as one.
                                        if (msgSTATUS.isEmpty()){
                                            curActivity.dlg.ErrorDialog(msgERROR);
                                            return;
                                        }

                                        // On success the list reloads last_page so the saved row
                                        // shows in place; no message is shown.
                                        if(msgSTATUS.equalsIgnoreCase("0")) {
                                            try {
                                                RefreshMethod(last_page);
                                            }catch (Exception ex){
                                                try {
                                                    ex.fillInStackTrace();
                                                }catch (Exception ex1){
                                                    curActivity.dlg.ErrorDialog(ex1.getMessage());}
                                            }
                                        }else{
                                            try {
                                                curActivity.dlg.ErrorDialog(msgERROR);
                                            }catch (Exception ex){
                                                curActivity.dlg.ErrorDialog(ex.getMessage());}
                                        }

                                    } catch (Exception e) {
                                        curActivity.dlg.ErrorDialog(e.getMessage());}}

                                @Override
                                public void onError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                }

                                @Override
                                public void onComplete() {}
                            });
                    // The dialog closes as soon as the write starts, without waiting for its
                    // result. The outcome arrives later through StatusView and the activity's
                    // dialogs.
                    dialog.dismiss();}
            };
            button.setOnClickListener(btnSaveListener);
            if (OBJ != null) {
                // The title shows the code of the record being edited; both copies and new devices
                // read New Device.
                title.setText(Utils.fromHtml("Edit Device: "+OBJ.DEVICE_CODE));
            }else {
                title.setText(Utils.fromHtml("New Device"));
            }

            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false,"");
            curActivity.dlg.ErrorDialog(e.getMessage());}

    }

    /**
     * Created as a field initializer because result launchers must be registered before the
     * fragment starts. Status "XX" is passed up: the host activity finishes with that status and
     * an empty message. Status "1" shows the message as an error, "0" shows it as a success, and
     * any other status does nothing. A "MSG" extra overrides "Message" when both are present.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // A result without data is ignored.
                        if (data == null) return;
                        Bundle b = data.getExtras();
                        String mStatus="";
                        String mMessage="";

                        if (b != null) {
                            if (b.containsKey("Text")) b.getString("Text");
                            if (b.containsKey("Status")) mStatus = b.getString("Status");
                            if (b.containsKey("Message")) mMessage = b.getString("Message");
                            if (b.containsKey("MSG")) mMessage = b.getString("MSG");}
                        switch (Objects.requireNonNull(mStatus).trim()){
                            case "XX":
                                Intent intent = new Intent();
                                intent.putExtra("Status","XX");
                                intent.putExtra("Message","");
                                curActivity.setResult(Activity.RESULT_OK, intent);
                                curActivity.finish();
                                break;

                            case "1":
                                if(!Objects.requireNonNull(mMessage).isEmpty()){curActivity.dlg.ErrorDialog(mMessage);}
                                break;

                            case "0":
                                if(!Objects.requireNonNull(mMessage).isEmpty()){curActivity.dlg.SuccessDialog(mMessage);}}}}});

    // ==== Handle the result ====
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. For request codes 1 to 4, the cached Bluetooth
        // list is rebuilt, but an open dialog's spinner keeps its current adapter until the
        // connection-type listener rebuilds it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 0:
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        try {
                        cachedBTDevices = new ArrayList<>();
                        BluetoothConnection[] list = btPrintersConnections.getList(curActivity);
                        cachedBTDevices.add(null);
                        for (BluetoothConnection printer : list) {
                        cachedBTDevices.add(printer.getDevice());}
                        }catch (Exception ignored){}

                }}
        }catch (Exception ex){
            curActivity.dlg.ErrorDialog(ex.getMessage());}
    }

    // ==== Cleanup ====
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closes the database helper when the fragment is destroyed; a failure to close is
            // ignored.
            myDB.close();
        }catch (Exception e){
            e.fillInStackTrace();}
    }

    public PrinterListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Without a host activity, the bare layout is returned with no controls bound and no data
        // loaded.
        View fragView = inflater.inflate(R.layout.fragment_printer_list, container, false);
        curActivity = (MyAppActivity) getActivity();
        if (curActivity == null) {
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
            return fragView;
        }
        curActivity.setTitle("Peripherals");
        // The dialog helper, myDB and both connection helpers must exist before loadMain_Controls
        // runs, since its first RefreshMethod call uses curActivity.dlg and myDB.
        curActivity.dlg = new DialogUtils(curActivity);
        myDB = hubDB.getInstance(curActivity);
        session = new LOCAL_SESSION(getContext());
        mPRINT = new MyPrinter(curActivity);
        usbPrintersConnections = new UsbPrintersConnections(curActivity);
        btPrintersConnections = new BluetoothPrintersConnections();

        // Load Parameters
        bgExecutor.execute(() -> {
            // Load PARAMETERS
            if (GENESIS.NeedsParamRestart()) GENESIS.ReLoadLocalParameters(myDB, session);

            // Parallel load without freezing UI
            mainHandler.post(() -> {
                // The fragment may be detached while parameters reload, and then the views are
                // left unbound. Otherwise header, empty view and main controls are bound in that
                // order, and binding the main controls starts the first page load.
                if (!isAdded() || getActivity() == null) return;
                loadHeader_Controls(fragView);
                loadEmpty_Controls(fragView);
                loadMain_Controls(fragView);
            });
        });
        return fragView;
    }

}
