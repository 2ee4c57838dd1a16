/*
 * Lists the saved app profiles for the current app id and lets the user add, edit or delete them,
 * or run one of two background jobs against a profile. onCreateView binds the host activity, its
 * dialog helper and the database, then loads the empty-state views before the list views, because
 * loading the list ends with DisplayResults, which uses both. DisplayResults reads the profiles
 * from the database each time and builds a new adapter whose click handlers work on that same
 * list. SetupActivity results return through launchActivity, which shows a status message and
 * rebuilds the list. Background jobs run on the io scheduler and report on the main thread; their
 * subscriptions are kept in disposables and disposed in onDestroy, which also closes the database.
 */
package za.co.melsania.genesissystems.views.ui.profiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.views.SetupActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerProfilesAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class ProfilesFragment extends CoreFragment {

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * registerForActivityResult requires; the add, edit and item-click paths all launch
     * SetupActivity through it.
     */
    final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Only RESULT_OK is handled: a cancelled SetupActivity leaves the list as
                        // it is and does not rebuild it.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // Both default to empty, so a missing key still reaches the switch: an
                            // empty status matches no case, and the list is rebuilt with no dialog
                            // shown.
                            String Msg = "";
                            String Status = "";

                            // There are no request codes
                            Intent data = result.getData();
                            if (data != null) {
                                Bundle bundle = data.getExtras();

                                // Runs with the current app id and module whenever the result
                                // carries an Intent, even if that Intent has no extras.
                                GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);

                                if (bundle != null) {
                                    if (bundle.containsKey("Status"))
                                        Status = bundle.getString("Status");
                                    if (bundle.containsKey("Message"))
                                        Msg = bundle.getString("Message");
                                    // Checked after "Message", so when both keys are present the
                                    // "MSG" value wins.
                                    if (bundle.containsKey("MSG"))
                                        Msg = bundle.getString("MSG");

                                }

                                // Lower-casing lets "X" match the "x" case. "0" shows a success
                                // dialog and "1" an error dialog, each only for a non-empty
                                // message; "10" and any other status show nothing.
                                switch (Objects.requireNonNull(Status).toLowerCase()) {
                                    case "0":
                                        if (!Objects.requireNonNull(Msg).isEmpty()) {
                                            curActivity.dlg.SuccessDialog(Msg);
                                        }
                                        break;
                                    case "1":
                                        if (!Objects.requireNonNull(Msg).isEmpty()) {
                                            curActivity.dlg.ErrorDialog(Msg);
                                        }
                                        break;
                                    case "x":
                                        // no profiles left for this app, so close the screen
                                        if (myDB.getAppProfiles(GENESIS.CURRENT_APPID).isEmpty()) {
                                            curActivity.finish();
                                        }
                                        break;
                                    case "10":
                                        break;
                                }
                            }
                            //Rebuild the list
                            DisplayResults();
                        }
                    });
    /**
     * Filled by loadEmpty_Controls and shown by ShowRecords in place of the list when there are no
     * profiles.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Gets a fresh adapter on every DisplayResults call instead of updating the old one.
     */
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds every subscription made by the dialog jobs, so onDestroy can dispose them all
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Must run before loadMain_Controls, because that method ends with DisplayResults and
     * ShowRecords reads both of these views.
     */
    void loadEmpty_Controls(View root) {
        EmptyView = root.findViewById(R.id.EmptyForm);
        MessageEmpty = root.findViewById(R.id.txtEmpty);
    }

    /**
     * Any exception here, such as a view missing from the layout, is shown as a long toast instead
     * of crashing the screen, and the list may then stay empty.
     */
    void loadMain_Controls(View root) {
        try {
            listDoc = root.findViewById(R.id.lstEvents);
            swipeRefreshLayout = root.findViewById(R.id.swiperefresh);
            FloatingActionButton btnAdd = root.findViewById(R.id.btnAdd);
            // Launches SetupActivity without a PROFILE extra; the edit and item-click paths pass
            // the chosen profile instead.
            btnAdd.setOnClickListener(v -> {
                Intent i = new Intent(curActivity, SetupActivity.class);
                launchActivity.launch(i);
            });

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator((new DefaultItemAnimator()));
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // The spinner is cleared at once because DisplayResults reads the database on the
                // main thread and returns only after the list is rebuilt.
                swipeRefreshLayout.setRefreshing(false);
                DisplayResults();
            });
            DisplayResults();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the list when Visible is true and the empty view otherwise. The empty text is set
     * again on every call.
     */
    private void ShowRecords(boolean Visible) {
        MessageEmpty.setText(Utils.fromHtml("No profiles found."));
        if (Visible) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each click handler below captures this profileList, so the positions the adapter reports
     * index into the list as it was when this adapter was built. Delete calls DisplayResults
     * again, so later clicks never use a list that still holds the removed profile.
     */
    void DisplayResults() {
        final List<AppProfile> profileList = myDB.getAppProfiles(GENESIS.CURRENT_APPID);

        RecyclerProfilesAdapter recyclerProfilesAdapter = new RecyclerProfilesAdapter(profileList);
        listDoc.setAdapter(recyclerProfilesAdapter);
        recyclerProfilesAdapter.setOnClickListner(new RecyclerProfilesAdapter.ClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Position comes from the adapter built on this same list, so it lines up with
                // profileList as long as the adapter is not rebuilt in between.
                AppProfile profile = profileList.get(position);
                try {
                    if (profile != null) {
                        Intent i = new Intent(curActivity, SetupActivity.class);
                        i.putExtra("PROFILE", profile);
                        launchActivity.launch(i);
                    } else {
                        // StatusView(false, "") clears any status overlay before the error dialog
                        // appears; every failure path below does the same.
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog("This profile is not valid.");
                    }
                } catch (Exception ex) {
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            }

            @Override
            public void onDBClick(View v, int position) {
                AppProfile profile = profileList.get(position);
                try {
                    if (profile != null) {
                        // Each tap builds a new centred dialog from dlg_profile_tasks with up to
                        // four buttons, titled with the profile's ServerCode.
                        final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
                        dlg.setContentView(R.layout.dlg_profile_tasks);
                        TextView lblTitle = dlg.findViewById(R.id.title);
                        ImageButton btnClose = dlg.findViewById(R.id.btnClose);
                        Button btnItem1 = dlg.findViewById(R.id.btn1);
                        Button btnItem2 = dlg.findViewById(R.id.btn2);
                        Button btnItem3 = dlg.findViewById(R.id.btn3);
                        Button btnItem4 = dlg.findViewById(R.id.btn4);

                        btnItem3.setVisibility(View.GONE);

                        lblTitle.setText(profile.ServerCode);
                        btnClose.setOnClickListener(view -> dlg.dismiss());

                        btnItem1.setVisibility(View.VISIBLE);
                        btnItem2.setVisibility(View.GONE);
                        btnItem3.setVisibility(View.VISIBLE);
                        btnItem4.setVisibility(View.GONE);

                        btnItem1.setText("Trigger Setup");
                        btnItem3.setText("Cache Flush");
                        btnItem1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.server, 0, 0);
                        btnItem3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.broom, 0, 0);

                        // The options dialog is dismissed first, then the status overlay stays up
                        // until onNext clears it.
                        btnItem1.setOnClickListener(view -> {
                            dlg.dismiss();
                            curActivity.dlg.StatusView(true, "Setting up database triggers...");
                            // fromCallable runs SETUP_SQL_TRIGGERS on an io thread and sends its
                            // single result to the main thread, where the dialogs may be touched.
                            // An exception thrown by the call goes to onError instead of onNext.
                            Observable.fromCallable(() -> GENESIS.connection.SETUP_SQL_TRIGGERS(profile))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<SparseArray<String>>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {
                                            // Kept so that disposing in onDestroy stops this
                                            // callback from reaching dialogs after the fragment is
                                            // gone.
                                            disposables.add(d);
                                        }

                                        @Override
                                        public void onNext(SparseArray<String> _return) {
                                            curActivity.dlg.StatusView(false, "");
                                            try {
                                                //get message
                                                String ReturnCode = Utils.Number_Map_String(_return, 0);
                                                String Message = Utils.Number_Map_String(_return, 1);
                                                if (!ReturnCode.isEmpty()) {
                                                    if (ReturnCode.equalsIgnoreCase("0")) {
                                                        curActivity.dlg.SuccessDialog(Message);
                                                    } else {
                                                        curActivity.dlg.ErrorDialog(Message);
                                                    }
                                                } else {
                                                    curActivity.dlg.ErrorDialog(Message);
                                                }
                                            } catch (Exception ex) {
                                                curActivity.dlg.ErrorDialog(ex.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            // A failure in the background call arrives here and
                                            // its message is shown as an error dialog.
                                            curActivity.dlg.ErrorDialog(e.getMessage());
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        });

                        btnItem3.setOnClickListener(view -> {
                            dlg.dismiss();
                            curActivity.dlg.StatusView(true, "Clearing cache...");
                            // FixDBIssues runs first and its exceptions are swallowed, so
                            // Admin_DATA_FLUSH still runs after it fails. An exception from the
                            // flush itself goes to onError.
                            Observable.fromCallable(() -> {
                                        try {
                                            GENESIS.connection.FixDBIssues();
                                        } catch (Exception ex) {
                                            ex.fillInStackTrace();
                                        }

                                        return GENESIS.connection.Admin_DATA_FLUSH(profile);

                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<SparseArray<String>>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {
                                            // Kept for disposal in onDestroy, the same as the
                                            // trigger job's subscription.
                                            disposables.add(d);
                                        }

                                        @Override
                                        public void onNext(SparseArray<String> _return) {
                                            curActivity.dlg.StatusView(false, "");
                                            try {
                                                //get message
                                                String ReturnCode = Utils.Number_Map_String(_return, 0);
                                                String Message = Utils.Number_Map_String(_return, 1);
                                                if (!ReturnCode.isEmpty()) {
                                                    if (ReturnCode.equalsIgnoreCase("0")) {
                                                        curActivity.dlg.SuccessDialog(Message);
                                                    } else {
                                                        curActivity.dlg.ErrorDialog(Message);
                                                    }
                                                } else {
                                                    curActivity.dlg.ErrorDialog(Message);
                                                }
                                            } catch (Exception ex) {
                                                curActivity.dlg.ErrorDialog(ex.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            curActivity.dlg.ErrorDialog(e.getMessage());
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        });

                        // Shown only after every button listener is attached.
                        dlg.show();
                    } else {
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog("This profile is not valid.");
                    }
                } catch (Exception ex) {
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            }

            @Override
            public void onEditClick(View v, int position) {
                AppProfile profile = profileList.get(position);
                try {
                    if (profile != null) {
                        // Same launch as onItemClick: the chosen profile goes to SetupActivity as
                        // the PROFILE extra, and the result returns through launchActivity.
                        Intent i = new Intent(curActivity, SetupActivity.class);
                        i.putExtra("PROFILE", profile);
                        launchActivity.launch(i);
                    } else {
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog("This profile is not valid.");
                    }
                } catch (Exception ex) {
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            }

            @Override
            public void onDeleteClick(View v, int position) {
                AppProfile profile = profileList.get(position);
                try {
                    if (profile != null) {
                        // Deletes by RecID with no confirmation. The reload then builds a new
                        // adapter and switches to the empty view if this was the last profile.
                        myDB.deleteAppProfile(profile.RecID);
                        DisplayResults();
                    } else {
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog("This profile is not valid.");
                    }
                } catch (Exception ex) {
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            }
        });

        // Runs after the adapter is set, so the list or the empty view shows the data just loaded.
        ShowRecords(!profileList.isEmpty());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profiles, container, false);

        // If the fragment has no host activity, no controls or database are set up and only a
        // toast appears, but the inflated root is still returned.
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle("Profiles");
            // A dialog helper is created only when the activity has none, and it is then shared
            // with the activity through its dlg field.
            if (curActivity.dlg == null)
                curActivity.dlg = new DialogUtils(curActivity);

            // This instance is closed in onDestroy; the handlers above and launchActivity all read
            // and write profiles through it.
            myDB = hubDB.getInstance(curActivity);
            //Header Controls
            loadHeader_Controls(root);

            loadEmpty_Controls(root);
            loadMain_Controls(root);
        } else {
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy so that pending job callbacks do not show dialogs for a
        // destroyed fragment.
        disposables.dispose();
        super.onDestroy();
        try {
            // A failure while closing the database is caught and ignored, so destruction still
            // finishes.
            myDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }
}
