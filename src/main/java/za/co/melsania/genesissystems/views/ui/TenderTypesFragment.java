package za.co.melsania.genesissystems.views.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTenderTypeAdapter;

/**
 * Tender types of the company (SysTender), opened from the settings dashboard, in their display
 * order. Rows are dragged up and down one place at a time; when a drag ends, each tender whose
 * place changed is stored with its new DisplaySeq and a TENDERTYPE upload trigger.
 */
public class TenderTypesFragment extends CoreFragment {

    private RecyclerView listDoc;
    private final List<SysTender> lstTenders = new ArrayList<>();

    void loadMain_Controls(View view) {
        listDoc = view.findViewById(R.id.lstEvents);
        listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (Math.abs(fromPosition - toPosition) == 1) {
                    ((RecyclerTenderTypeAdapter) Objects.requireNonNull(recyclerView.getAdapter())).swapItems(fromPosition, toPosition);
                    return true;
                }
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0f);
                SaveOrder();
            }
        }).attachToRecyclerView(listDoc);
        RefreshMethod();
    }

    private void RefreshMethod() {
        curActivity.dlg.StatusView(true, "Loading records...");
        Observable.fromCallable(() -> myDB.getSysTenders(GENESIS.CurrentProfile.CO))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    curActivity.dlg.StatusView(false, "");
                    lstTenders.clear();
                    lstTenders.addAll(result);
                    listDoc.setAdapter(new RecyclerTenderTypeAdapter(lstTenders));
                    MessageEmpty.setText(Utils.fromHtml("No tender type found."));
                    listDoc.setVisibility(lstTenders.isEmpty() ? View.GONE : View.VISIBLE);
                    EmptyView.setVisibility(lstTenders.isEmpty() ? View.VISIBLE : View.GONE);
                }, e -> {
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(e.getMessage());
                });
    }

    /** Numbers the shown tenders 1, 2, 3...; only those whose number changed are saved and sent. */
    void SaveOrder() {
        List<SysTender> changed = new ArrayList<>();
        List<Integer> oldSeqs = new ArrayList<>();
        for (int i = 0; i < lstTenders.size(); i++) {
            SysTender tender = lstTenders.get(i);
            if (tender.DisplaySeq != i + 1) {
                oldSeqs.add(tender.DisplaySeq);
                tender.DisplaySeq = i + 1;
                changed.add(tender);
            }
        }
        if (changed.isEmpty()) return;
        String BRANCH = GENESIS.CurrentProfile.BRANCH;
        Observable.fromCallable(() -> {
                    List<Integer> failed = new ArrayList<>();
                    for (int j = 0; j < changed.size(); j++) {
                        SysTender tender = changed.get(j);
                        if (myDB.updateSysTender(tender)) {
                            myDB.createAppTrigger(tender.CO, BRANCH, "TENDERTYPE", "UPDATE", "", tender.TENDERTYPE, "", "", "", "", "");
                        } else {
                            failed.add(j);
                        }
                    }
                    return failed;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(failed -> {
                    for (int j : failed) changed.get(j).DisplaySeq = oldSeqs.get(j);
                    RegisterOnceService();
                    if (!failed.isEmpty()) curActivity.dlg.ErrorDialog("Couldn't save the tender order. Please try again.");
                }, e -> {
                    for (int j = 0; j < changed.size(); j++) changed.get(j).DisplaySeq = oldSeqs.get(j);
                    curActivity.dlg.ErrorDialog(e.getMessage());
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = SetupListScreen(inflater, container, R.layout.fragment_tender_types, "Tender Types");
        if (curActivity != null) loadMain_Controls(view);
        return view;
    }
}
