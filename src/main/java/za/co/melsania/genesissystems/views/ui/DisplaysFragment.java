/*
 * Lists the saved display records of one type, and lets the user add, edit, delete or auto-detect
 * them. onCreateView sets up the activity, its dialog helper and the database. It reloads
 * parameters on a background executor, then builds the controls on the main thread. Choosing a
 * type in the spinner stores it in CurType and calls RefreshMethod, which queries the database on
 * an io thread and binds a new adapter on the main thread. Every write (auto-add, save, delete)
 * runs on an io thread and ends by calling RefreshMethod again. The list and empty-view controls
 * must be loaded before any refresh reaches ShowRecords.
 */
package za.co.melsania.genesissystems.views.ui;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.SystemDisplay;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerSystemDisplayAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Uses curActivity, myDB, bgExecutor and mainHandler, which are not declared here and so come from
 * CoreFragment.
 */
public class DisplaysFragment extends CoreFragment {

    //Define data objects
    //==================================================
    //List Controls
    //-----------------------------------
    private View EmptyView;
    /**
     * Text inside the empty view; ShowRecords sets it on every call.
     */
    private TextView MessageEmpty;
    /**
     * Holds the display list; each RefreshMethod call gives it a new adapter.
     */
    private RecyclerView listDoc;
    /**
     * Type filter at the top of the screen; EditItem declares its own local spinner with the same
     * name, which does not affect this one.
     */
    private Spinner spType;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced on every refresh; the delete handler reads the clicked row from whatever adapter is
     * stored here at click time.
     */
    private RecyclerSystemDisplayAdapter objAdapter;


    //-----------------------------------
    //General Data Objects
    //-----------------------------------
    private final String[] TYPES = {"CUSTOMER", "POS","ADVERT", "KITCHEN"};
    /**
     * Matched by exact string against stored values and against
     * DisplayUtils.getDisplayOrientation; any other value falls back to index 0, "Landscape".
     */
    private final String[] ORIENTATIONS = {"Landscape", "Portrait"};
    /**
     * Current filter, starting at "CUSTOMER" (TYPES[0]); read by RefreshMethod for the query and
     * by AutoAddDisplays as the type for non-default displays.
     */
    private String CurType = TYPES[0];



    //Standard overrides (Core Methods)
    //==================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_displays, container, false);

        // getActivity can return null when the fragment is not attached; then only a toast is
        // shown and the bare inflated layout is returned with no controls wired.
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle("Displays");

            // A new DialogUtils is created on each view creation; every status, error and success
            // dialog in this fragment goes through it.
            curActivity.dlg = new DialogUtils(curActivity);
            myDB = hubDB.getInstance(curActivity);

            // Heavy init off UI thread; build UI on main
            bgExecutor.execute(() -> {
                // Runs off the main thread because the reload reads from the database.
                if (GENESIS.NeedsParamRestart()) GENESIS.ReLoadLocalParameters(myDB, null);
                mainHandler.post(() -> {
                    // The background step may finish after the fragment has been detached;
                    // building controls then would work against a missing activity.
                    if (!isAdded() || getActivity() == null) return;
                    loadHeader_Controls(root);
                    // Loaded before the main controls so that MessageEmpty and EmptyView exist by
                    // the time a refresh calls ShowRecords.
                    loadEmpty_Controls(root);
                    loadMain_Controls(root);
                });
            });

        } else {
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }
        // Returned at once; the controls are found and wired later, once the posted runnable runs.
        return root;
    }


    //GUI Triggers
    void loadEmpty_Controls(View container) {
        EmptyView = container.findViewById(R.id.EmptyForm);
        MessageEmpty = (TextView) container.findViewById(R.id.txtEmpty);
    }

    void loadMain_Controls(View root){
        try {
            ImageButton btnMenu =  root.findViewById(R.id.btnMenu);
            // The menu button only offers adding a display or auto-detecting displays.
            btnMenu.setOnClickListener(v -> PageOptions());

            spType = root.findViewById(R.id.spType);

            listDoc = root.findViewById(R.id.lstEvents);
            swipeRefreshLayout = root.findViewById(R.id.swiperefresh);

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // Pull-to-refresh reloads the list
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // The pull spinner is cleared straight away; progress is shown through StatusView
                // inside RefreshMethod instead.
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod();
            });


            // Spinner positions follow the order of TYPES, so a position maps straight to
            // TYPES[position].
            ArrayAdapter<String> typesAdapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, TYPES);
            typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spType.setAdapter(typesAdapter);
            spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    // For example, picking the third entry gives position 2 and CurType "ADVERT",
                    // and the list reloads with ADVERT displays only.
                    CurType = TYPES[position];
                    RefreshMethod();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Nothing else loads the list when the screen opens, so the first load relies on the
            // spinner reporting this initial selection to the listener above.
            spType.setSelection(0);

        } catch (Exception e) {
            e.fillInStackTrace();
            // Any failure while wiring the controls is reported as a toast, and the screen is left
            // partly wired.
            Toast.makeText(getContext(), "Window Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //--------------------------------------------------
    protected void PageOptions() {
        try {
            // Reuses a generic four-button task layout; only the first two buttons are used here.
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);

            // set the custom dialog components - texts and button
            TextView txtTitle = dialog.findViewById(R.id.title);
            ImageButton dialogButton = dialog.findViewById(R.id.btnClose);
            dialogButton.setOnClickListener(view -> dialog.dismiss());

            Button button1 = dialog.findViewById(R.id.btn1);
            Button button2 = dialog.findViewById(R.id.btn2);
            Button button3 = dialog.findViewById(R.id.btn3);
            Button button4 = dialog.findViewById(R.id.btn4);
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            // Buttons 3 and 4 are hidden because the menu has just two actions.
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);

            //Load all the buttons with what we need
            button1.setText(Utils.fromHtml("New Display"));
            button2.setText(Utils.fromHtml("Auto-Add Displays"));

            button1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            button2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);


            button1.setOnClickListener(view -> {
                // Each action closes the menu before opening its own dialog, so two dialogs are
                // never stacked.
                dialog.dismiss();
                // A null item tells EditItem to create a new record.
                EditItem(null);
            });

            button2.setOnClickListener(view -> {
                dialog.dismiss();
                AutoAddDisplays();
            });

            txtTitle.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }
    //--------------------------------------------------
    private void AutoAddDisplays() {
        try {
            // The status view stays up while detection runs; onNext and the outer catch take it
            // down.
            curActivity.dlg.StatusView(true, "Detecting displays...");
            // Runs on an io thread. The result is packed into a SparseArray: key 0 is the status
            // ("0" on success, "EX" on failure) and key 1 is the message to show.
            Observable.fromCallable(() -> {
                SparseArray<String> sMap = new SparseArray<>();
                try {
                    int added = 0;
                    DisplayManager dm = (DisplayManager) curActivity.getSystemService(Context.DISPLAY_SERVICE);
                    if (dm != null) {
                        // Checks every display the system reports, including the built-in one.
                        for (Display display : dm.getDisplays()) {
                            String uniqueId = DisplayUtils.getDisplayUniqueId(display);
                            // Displays whose unique id is already stored are skipped, so running
                            // auto-add twice adds nothing the second time.
                            SystemDisplay existing = myDB.getSystemDisplay(uniqueId);
                            if (existing == null) {
                                SystemDisplay newDisplay = new SystemDisplay();
                                newDisplay.HARDWAREID = uniqueId;
                                newDisplay.NAME = display.getName();
                                newDisplay.ORIENTATION = DisplayUtils.getDisplayOrientation(display);
                                // Display id 0 is the default (built-in) display and is always
                                // stored as "POS". Any other display takes the current filter; for
                                // example, with ADVERT selected, an external display with id 1
                                // becomes an ADVERT display.
                                if (display.getDisplayId() > 0) {
                                    newDisplay.TYPE = CurType;
                                }else newDisplay.TYPE = "POS";
                                newDisplay.DTO = GENESIS.DTO.format(new Date());

                                // Counts only the rows the database reports as created.
                                if (myDB.createSystemDisplay(newDisplay)) added++;
                            }
                        }
                    }
                    sMap.append(0, "0");
                    // For example, two new rows give "2 display(s) added.", and zero gives "No new
                    // displays found."
                    sMap.append(1, added > 0 ? added + " display(s) added." : "No new displays found.");
                } catch (Exception ex) {
                    // Exceptions are caught inside the callable and turned into an "EX" result, so
                    // they reach onNext as an error message rather than onError.
                    sMap.append(0, "EX");
                    sMap.append(1, ex.getMessage());
                }
                return sMap;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override public void onNext(@NonNull SparseArray<String> results) {
                    curActivity.dlg.StatusView(false, "");
                    // Reads the status and message back from keys 0 and 1 of the map built above.
                    String responseID = Utils.Number_Map_String(results, 0);
                    String responseMsg = Utils.Number_Map_String(results, 1);
                    if (responseID.equalsIgnoreCase("0")) {
                        // The list reloads only after the success dialog is closed; both callbacks
                        // refresh, so the new rows appear either way.
                        curActivity.dlg.SuccessDialog(responseMsg, new DialogUtils.DialogListenerCallback() {
                            @Override public void onClose() { RefreshMethod(); }
                            @Override public void onError(@NonNull Throwable e) { RefreshMethod(); }
                        });
                    } else {
                        curActivity.dlg.ErrorDialog(responseMsg);
                    }
                }
                @Override public void onError(@NonNull Throwable throwable) { curActivity.dlg.ErrorDialog(throwable.getMessage()); }
                @Override public void onComplete() { }
                @Override public void onSubscribe(@NonNull Disposable d) { }
            });
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }
    //--------------------------------------------------
    //Functions
    //---------------------------------------------------
    private void ShowRecords(boolean status) {
        //Show either the list or the empty view
        MessageEmpty.setText(Utils.fromHtml("No displays found."));
        // true shows the list and hides the empty view; false does the reverse.
        if (status) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    //---------------------------------------------------
    private void RefreshMethod() {
        // Both onNext paths clear this status view.
        curActivity.dlg.StatusView(true, "Loading records...");
        Observable.fromCallable(() -> {
            // Starts as an empty list, so a failed query shows the empty view rather than an
            // error.
            List<SystemDisplay> records = new ArrayList<>();
            try {
                // CurType is read on the io thread when the query runs, not when the refresh was
                // requested.
                records = myDB.getSystemDisplays(CurType);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return records;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<SystemDisplay>>() {
            @Override
            public void onNext(@NonNull List<SystemDisplay> result) {
                curActivity.dlg.StatusView(false, "");
                try {
                    // A new adapter is built for each load instead of updating the old one in
                    // place.
                    objAdapter = new RecyclerSystemDisplayAdapter(result);
                    listDoc.setAdapter(objAdapter);

                    objAdapter.setOnClickListener(new RecyclerSystemDisplayAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                        }

                        @Override
                        public void onEditClick(View view, int position) {
                            // Reads the clicked row by position from the list this load returned.
                            SystemDisplay item = result.get(position);
                            if (item != null) {
                                try {
                                    EditItem(item);
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onDeleteClick(View view, int position) {
                            SystemDisplay item = objAdapter.getItem(position);
                            // DeleteItem returns without doing anything when the item is null.
                            DeleteItem(item);
                        }
                    });
                    // An empty result shows the "No displays found." view.
                    ShowRecords(!result.isEmpty());
                } catch (Exception ex) {
                    // If binding fails, the empty view is shown and the error is reported.
                    ShowRecords(false);
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                curActivity.dlg.ErrorDialog(throwable.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }
        });
    }

    //---------------------------------------------------
    void DeleteItem(SystemDisplay item) {
        // A null item opens no dialog.
        if (item == null) return;
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);

            // set the custom dialog components - texts and button
            TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
            TextView txtMsg = (TextView) dialog.findViewById(R.id.message);

            ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.btnClose);
            dialogButton.setOnClickListener(view -> dialog.dismiss());

            Button btnOk = (Button) dialog.findViewById(R.id.btnYes);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnNo);
            btnCancel.setOnClickListener(v -> dialog.dismiss());

            //Data Actions
            btnOk.setOnClickListener(view -> {
                // The confirm dialog closes before the delete starts; progress is then shown
                // through StatusView.
                dialog.dismiss();
                curActivity.dlg.StatusView(true, "Please wait...");
                Observable.fromCallable(() -> {
                    // Deletes by recID. The callable returns true whenever no exception is thrown,
                    // so onNext always refreshes; a thrown exception goes to onError.
                    myDB.deleteSystemDisplay(item.recID);
                    return true;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                    @Override public void onNext(@NonNull Boolean saved) {
                        curActivity.dlg.StatusView(false, "");
                        RefreshMethod();
                    }
                    @Override public void onError(@NonNull Throwable throwable) { curActivity.dlg.ErrorDialog(throwable.getMessage()); }
                    @Override public void onComplete() { }
                    @Override public void onSubscribe(@NonNull Disposable d) { }
                });
            });

            //Data Display
            btnCancel.setText("[NO]");
            btnOk.setText("[YES]");

            txtTitle.setText(Utils.fromHtml("Are You Sure!"));
            // The prompt names the display by NAME, or by HARDWAREID when the name is empty.
            txtMsg.setText(Utils.fromHtml("Are you sure you want to remove display <b>" + (item.NAME.isEmpty() ? item.HARDWAREID : item.NAME) + "</b>?"));

            dialog.show();
        } catch (Exception e) {
            // Clears any status view that may be showing before reporting the error.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }
    //---------------------------------------------------
    void EditItem(SystemDisplay item) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            // One dialog serves both creating and editing; item being null selects the create
            // mode.
            dialog.setContentView(R.layout.dialog_edit_system_display);

            // set the custom dialog components - texts and button
            TextView txtTitle = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            Button button = dialog.findViewById(R.id.button);
            // Fills the hardware id and orientation from the display this activity's window is on.
            Button btnMe = dialog.findViewById(R.id.btnMe);

            TextInputEditText txtDesc = dialog.findViewById(R.id.txtDesc);
            // Tapping opens the app's full keyboard. Its result map holds the status at key 0, the
            // message at key 1 and the entered text at key 2; only status "0" writes the text into
            // the field.
            txtDesc.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> _Map) {
                            String responseID = Utils.Number_Map_String(_Map, 0);
                            String responseMsg = Utils.Number_Map_String(_Map, 1);
                            String responseVal = Utils.Number_Map_String(_Map, 2);
                            if (responseID.equalsIgnoreCase("0")) {
                                txtDesc.setText(responseVal);
                            } else
                                curActivity.dlg.ErrorDialog(responseMsg);
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            TextInputEditText txtCode = dialog.findViewById(R.id.txtCode);
            // Same keyboard flow as the description field, this time for the hardware id.
            txtCode.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> _Map) {
                            String responseID = Utils.Number_Map_String(_Map, 0);
                            String responseMsg = Utils.Number_Map_String(_Map, 1);
                            String responseVal = Utils.Number_Map_String(_Map, 2);
                            if (responseID.equalsIgnoreCase("0")) {
                                txtCode.setText(responseVal);
                            } else
                                curActivity.dlg.ErrorDialog(responseMsg);
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            // Local spinner for the record's type; changing it does not change the list filter
            // CurType.
            Spinner spType = dialog.findViewById(R.id.spType);
            ArrayAdapter<String> typesAdapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, TYPES);
            typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spType.setAdapter(typesAdapter);

            Spinner spOrientation = dialog.findViewById(R.id.spOrientation);
            ArrayAdapter<String> orientationsAdapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, ORIENTATIONS);
            orientationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spOrientation.setAdapter(orientationsAdapter);

            btnClose.setOnClickListener(view -> dialog.dismiss());

            btnMe.setOnClickListener(v -> {
                try {

                    // getDefaultDisplay returns the display the current window is on.
                    Display display = curActivity.getWindowManager().getDefaultDisplay();
                    txtCode.setText(DisplayUtils.getDisplayUniqueId(display));
                    // indexOf returns -1 for an orientation not in ORIENTATIONS; Math.max turns
                    // that into 0, "Landscape".
                    int itemPos = Arrays.asList(ORIENTATIONS).indexOf(DisplayUtils.getDisplayOrientation(display));
                    spOrientation.setSelection(Math.max(itemPos, 0));
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            if (item != null) {
                txtDesc.setText(item.NAME);
                txtCode.setText(item.HARDWAREID);
                // For example, TYPE "KITCHEN" selects index 3, while a value not in TYPES gives -1
                // and so selects 0, "CUSTOMER".
                int itemPos = Arrays.asList(TYPES).indexOf(item.TYPE);
                spType.setSelection(Math.max(itemPos, 0));
                itemPos = Arrays.asList(ORIENTATIONS).indexOf(item.ORIENTATION);
                spOrientation.setSelection(Math.max(itemPos, 0));
            }

            button.setOnClickListener(v -> {
                // When editing, the fields are written onto the same object that came from the
                // list; a new object is made only when creating.
                SystemDisplay _Item = item;
                if (_Item == null) _Item = new SystemDisplay();

                // The text fields' values are taken as they are; the name may be empty, in which
                // case titles and prompts fall back to the hardware id.
                _Item.NAME = Objects.requireNonNull(txtDesc.getText()).toString();
                _Item.HARDWAREID = Objects.requireNonNull(txtCode.getText()).toString();
                _Item.TYPE = spType.getSelectedItem().toString();
                _Item.ORIENTATION = spOrientation.getSelectedItem().toString();
                // Returns before dialog.dismiss, so the dialog stays open and the user can enter
                // the missing hardware id.
                if (_Item.HARDWAREID.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please enter a Hardware ID.");
                    return;
                }
                // The timestamp is set again on every save, including edits.
                _Item.DTO = GENESIS.DTO.format(new Date());

                curActivity.dlg.StatusView(true, "Please wait...");
                SystemDisplay finalUser = _Item;
                Observable.fromCallable(() -> {
                    SparseArray<String> sMap = new SparseArray<>();
                    try {
                        // New and existing records are both saved through updateSystemDisplay; a
                        // false return becomes an "EX" result with a retry message.
                        if (myDB.updateSystemDisplay(finalUser)) {
                            sMap.append(0, "0");
                            sMap.append(1, "Done");
                        } else {
                            sMap.append(0, "EX");
                            sMap.append(1, "Couldn't save Display. Please try again.");
                        }

                    } catch (Exception ex) {
                        sMap.append(0, "EX");
                        sMap.append(1, ex.getMessage());
                    }
                    return sMap;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onNext(@NonNull SparseArray<String> sMap) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            String responseID = Utils.Number_Map_String(sMap, 0);
                            String responseMsg = Utils.Number_Map_String(sMap, 1);
                            // An empty status and any status other than "0" are both shown as
                            // errors.
                            if (!responseID.isEmpty()) {
                                if (responseID.equalsIgnoreCase("0")) {
                                    try {
                                        // A successful save reloads the list without showing a
                                        // success dialog, unlike auto-add.
                                        RefreshMethod();
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                    }
                                } else
                                    curActivity.dlg.ErrorDialog(responseMsg);
                            } else
                                curActivity.dlg.ErrorDialog(responseMsg);
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        curActivity.dlg.ErrorDialog(throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                });
                // Runs right after subscribing, so the dialog closes before the save finishes; the
                // outcome is reported through the activity's dialogs.
                dialog.dismiss();
            });

            // The edit title uses the name, or the hardware id when the name is empty.
            if (item != null)
                txtTitle.setText(Utils.fromHtml("Edit Display: " + (item.NAME.isEmpty() ? item.HARDWAREID : item.NAME)));
            else txtTitle.setText(Utils.fromHtml("New Display"));

            dialog.show();
        } catch (Exception ex) {
            // Clears the status view in case it was showing when building the dialog failed.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }
}
