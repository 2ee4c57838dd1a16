package za.co.melsania.genesissystems.views.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.BlueMeterStock;
import za.co.melsania.genesissystems.model.BlueStock;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.adapter.ItemCardHolder;

/**
 * The code masters, transaction types, card devices, BlueLabel vouchers, meter tokens or stores
 * (the company's branches) that hubDB holds, opened from the settings dashboard (nav_codemaster,
 * nav_txtp, nav_card_devices, nav_bluelabel_voucher, nav_bluelabel_meter, nav_stores; the graph's
 * LIST argument says which). The codes and stores come from the server import and the vouchers from
 * sales, and no dialog of the app edits them, so the list only shows them.
 */
public class SystemListFragment extends CoreFragment {

    private RecyclerView listDoc;

    /** Each row as its card's title and body. */
    private List<String[]> rows(String list) {
        List<String[]> rows = new ArrayList<>();
        String CO = GENESIS.CurrentProfile.CO;
        if (list.equals("CODEMASTER")) {
            for (SysCodeMaster c : myDB.getSysCodeMasters(CO)) {
                rows.add(new String[]{"<b>" + c.CODETYPE + " " + c.CODE + "</b> - " + c.DESCRIPTION,
                        "GL Account: <b>" + c.GLAccNo + " " + c.GLSUBACCNO + "</b><br>Allow VAT: <b>" + c.ALLOWVAT + "</b>"});
            }
        } else if (list.equals("TXTP")) {
            for (SysTxTp t : myDB.getSysTxtps()) {
                rows.add(new String[]{"<b>" + t.ModCode + " " + t.TxTp + "</b> - " + t.TxTpDesc,
                        "Type: <b>" + t.TxTpType + "</b> Dr/Cr: <b>" + t.DrCr + "</b><br>Tax: <b>" + t.ApplyTax + "</b> GL: <b>" + t.AllowGL + "</b> Discount: <b>" + t.ALLOWDISCOUNT + "</b>"});
            }
        } else if (list.equals("STORES")) {
            for (SysBranch b : myDB.getSysBranches(CO)) {
                rows.add(new String[]{"<b>" + b.Branch + "</b> - " + b.BRName,
                        "Tel: <b>" + b.BRTel + "</b> Email: <b>" + b.BREmail + "</b><br>" + b.BRBusAddress1 + " " + b.BRBusAddress2});
            }
        } else if (list.equals("BLUE_VOUCHER")) {
            for (BlueStock b : myDB.getBlueStocks(CO, GENESIS.CurrentProfile.BRANCH)) {
                rows.add(new String[]{"<b>" + b.Reference + "</b> - " + b.TextHeader,
                        "Serial: <b>" + b.Serial + "</b> Trans Ref: <b>" + b.TransRef + "</b><br>Paid: <b>" + b.PAID + "</b>"});
            }
        } else if (list.equals("BLUE_METER")) {
            for (BlueMeterStock m : myDB.getBlueMeterStocks(CO, GENESIS.CurrentProfile.BRANCH)) {
                rows.add(new String[]{"<b>" + m.MeterNum + "</b> - " + m.CustomerName,
                        "Token: <b>" + m.Token_Number + "</b> Amount: <b>" + Utils.formatDecimal(m.Amount) + "</b><br>Paid: <b>" + m.PAID + "</b>"});
            }
        } else {
            for (SysCardDevice d : myDB.getSysCardDevices(CO, GENESIS.CurrentProfile.BRANCH)) {
                rows.add(new String[]{"<b>" + d.ISSUER + "</b> - " + d.DEVICEID,
                        "Serial No: <b>" + d.SERIALNO + "</b> Bank: <b>" + d.BANKNAME + "</b><br>Host: <b>" + d.HOSTADDRESS + "</b> Device: <b>" + d.DEFAULTMACID + "</b>"});
            }
        }
        return rows;
    }

    private void RefreshMethod(String list) {
        curActivity.dlg.StatusView(true, "Loading records...");
        Observable.fromCallable(() -> rows(list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lstRows -> {
                    curActivity.dlg.StatusView(false, "");
                    listDoc.setAdapter(new RecyclerView.Adapter<ItemCardHolder>() {
                        @NonNull
                        @Override
                        public ItemCardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, null);
                            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            return new ItemCardHolder(itemView);
                        }

                        @Override
                        public void onBindViewHolder(@NonNull ItemCardHolder holder, int pos) {
                            holder.txtTitle.setText(Utils.fromHtml(lstRows.get(pos)[0]));
                            holder.txtBody.setText(Utils.fromHtml(lstRows.get(pos)[1]));
                        }

                        @Override
                        public int getItemCount() {
                            return lstRows.size();
                        }
                    });
                    MessageEmpty.setText(Utils.fromHtml("No records found."));
                    listDoc.setVisibility(lstRows.isEmpty() ? View.GONE : View.VISIBLE);
                    EmptyView.setVisibility(lstRows.isEmpty() ? View.VISIBLE : View.GONE);
                }, e -> {
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(e.getMessage());
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String list = requireArguments().getString("LIST", "");
        String title = list.equals("CODEMASTER") ? "Code Master" : list.equals("TXTP") ? "Transaction Types"
                : list.equals("STORES") ? "Stores" : list.equals("BLUE_VOUCHER") ? "BlueLabel Vouchers" : list.equals("BLUE_METER") ? "BlueLabel Meter Tokens" : "Card Devices";
        View view = SetupListScreen(inflater, container, R.layout.fragment_sales_reps, title);
        if (curActivity != null) {
            view.findViewById(R.id.btnMenu).setVisibility(View.GONE);
            listDoc = view.findViewById(R.id.lstEvents);
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());
            EmptyView = view.findViewById(R.id.EmptyForm);
            MessageEmpty = view.findViewById(R.id.txtEmpty);
            RefreshMethod(list);
        }
        return view;
    }
}
