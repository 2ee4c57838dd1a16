package za.co.melsania.genesissystems.views.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerSalesRepsAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Sales reps of the current branch (SysSalesRep), opened from the settings dashboard: the list,
 * and a new or tapped rep edited in dialog_edit_sales_rep (code and name). Each saved rep queues
 * a SALEREP upload trigger, as the pick terminal does for the reps it adds. The code is the rep's
 * key, so it is fixed once the rep exists.
 */
public class SalesRepsFragment extends CoreFragment {

    private RecyclerView listDoc;

    void loadMain_Controls(View view) {
        ImageButton btnMenu = view.findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(v -> PageOptions());
        listDoc = view.findViewById(R.id.lstEvents);
        listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
        RefreshMethod();
    }

    protected void PageOptions() {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(R.id.btn1);
            dialog.findViewById(R.id.btn2).setVisibility(View.GONE);
            dialog.findViewById(R.id.btn3).setVisibility(View.GONE);
            dialog.findViewById(R.id.btn4).setVisibility(View.GONE);
            btn1.setText(Utils.fromHtml("New Sales Rep"));
            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                EditItem(null);
            });
            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No sales rep found."));
        listDoc.setVisibility(show ? View.VISIBLE : View.GONE);
        EmptyView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void RefreshMethod() {
        curActivity.dlg.StatusView(true, "Loading records...");
        Observable.fromCallable(() -> myDB.getSalesReps(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lstSelected -> {
                    curActivity.dlg.StatusView(false, "");
                    RecyclerSalesRepsAdapter objAdapter = new RecyclerSalesRepsAdapter(true, lstSelected);
                    objAdapter.setOnClickListener(new RecyclerSalesRepsAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            EditItem(lstSelected.get(position));
                        }

                        @Override
                        public void onItemLongClick(View v, int position) {
                        }

                        @Override
                        public void onEditClick(View v, int position) {
                        }

                        @Override
                        public void onResetClick(View v, int position) {
                        }

                        @Override
                        public void onDeleteClick(View v, int position) {
                        }
                    });
                    listDoc.setAdapter(objAdapter);
                    ShowRecords(!lstSelected.isEmpty());
                }, e -> {
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(e.getMessage());
                });
    }

    /** The field's text is typed on the app's own keyboard, as in the other settings dialogs. */
    private void Keyboard(NoImeEditText field) {
        field.setOnClickListener(v -> Utils.OpenFullKeyboard(curActivity, field, true, new ActionListenerCallback() {
            @Override
            public void onActionComplete(SparseArray<String> result) {
                if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                    field.setText(Utils.Number_Map_String(result, 2));
                } else {
                    curActivity.dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
                }
            }

            @Override
            public void onActionError(Throwable e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        }));
    }

    void EditItem(SysSalesRep inObject) {
        try {
            GenesisDialog objDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            objDialog.setContentView(R.layout.dialog_edit_sales_rep);
            Button btnSave = objDialog.findViewById(R.id.button);
            NoImeEditText txtCode = objDialog.findViewById(R.id.txtCode);
            NoImeEditText txtName = objDialog.findViewById(R.id.txtName);
            Keyboard(txtCode);
            Keyboard(txtName);
            if (inObject != null) {
                txtCode.setText(inObject.RepCode);
                txtName.setText(inObject.RepName);
                txtCode.setEnabled(false);
            }
            btnSave.setOnClickListener(v -> {
                String CO = GENESIS.CurrentProfile.CO;
                String BRANCH = GENESIS.CurrentProfile.BRANCH;
                String sCode = Utils.CodeFormat(Objects.requireNonNull(txtCode.getText()).toString());
                if (sCode.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please enter a rep code.");
                    return;
                }
                if (inObject == null && myDB.getSalesRep(CO, BRANCH, sCode) != null) {
                    curActivity.dlg.ErrorDialog("That rep code is already in use.");
                    return;
                }
                SysSalesRep save = (inObject != null) ? inObject : new SysSalesRep(CO, BRANCH, sCode, "");
                save.RepName = Objects.requireNonNull(txtName.getText()).toString().trim();
                objDialog.dismiss();
                curActivity.dlg.StatusView(true, "Please wait...");
                Observable.fromCallable(() -> {
                            // The trigger is queued only for a rep that was stored.
                            boolean isUpdate = myDB.updateSalesRep(save);
                            if (isUpdate) {
                                myDB.createAppTrigger(save.CO, save.Branch, "SALEREP", "UPDATE", "", save.RepCode, "", "", "", "", "");
                            }
                            return isUpdate;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isUpdate -> {
                            curActivity.dlg.StatusView(false, "");
                            if (isUpdate) {
                                RefreshMethod();
                                RegisterOnceService();
                            } else {
                                curActivity.dlg.ErrorDialog("Couldn't save the sales rep. Please try again.");
                            }
                        }, e -> {
                            curActivity.dlg.StatusView(false, "");
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        });
            });
            objDialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = SetupListScreen(inflater, container, R.layout.fragment_sales_reps, "Sales Reps");
        if (curActivity != null) loadMain_Controls(view);
        return view;
    }
}
