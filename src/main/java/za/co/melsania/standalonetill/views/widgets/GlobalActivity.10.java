package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import androidx.activity.result.ActivityResultLauncher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItem_SUM;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.stk.PickTerminalActivity;

/**
 * Base activity that holds the shared database handles, session, till, user and branch used by the
 * till screens, plus the subscriptions started from them.
 */
public class GlobalActivity extends MyAppActivity {

    /**
     * Every subscription started here is added in onSubscribe, so clearing this container stops
     * work still running for the activity.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected final ActivityResultLauncher<Intent> launchGActivity;
    public hubDB myDB;
    public MyAppActivity curActivity;
    public LOCAL_SESSION session;
    public String SALE_REP = "";
    public POSTillMaster curPOSTill;
    public accountDB ACCDB;
    public documentDB DOCDB;
    public stockDB STKDB;
    public SysUser curUser;
    public SysBranch curBranch;
    public final DocumentUtil documentUtil = new DocumentUtil();

    /**
     * Builds a picking slip from an order on an IO thread and reports back on the main thread. The
     * callable returns key 0 holding "0" on success or an error code, and key 1 holding an HTML
     * message. Exceptions are turned into that same response, so onNext handles both outcomes.
     */
    public void ImportOrderPicking(final DOCHeader docHeader) {
        dlg.StatusFullView(true, "Importing...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                // The shared branch is reloaded when missing or when its SHSTK is empty, because
                // SHSTK is printed in the on-hand failure messages below.
                if (GENESIS.SHARE_BRANCH == null || (GENESIS.SHARE_BRANCH.SHSTK == null || GENESIS.SHARE_BRANCH.SHSTK.isEmpty())) {
                    GENESIS.SHARE_BRANCH = myDB.getSysBrShare(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }
                // A "Y" value allows a second slip for the same document and skips the
                // existing-slip lookup.
                boolean AllowDuplicate = Utils.Number_Map_String(GENESIS.BR_Param, 185).equalsIgnoreCase("Y");
                boolean CheckStock = Utils.Number_Map_String(GENESIS.BR_Param, 183).equalsIgnoreCase("Y");
                ORDPickSlipHdr PickingSlip_Hdr = new ORDPickSlipHdr();
                // The stored slip number is cleared before any work starts, so a failed import
                // never leaves the previous slip's number behind. It is only written again once a
                // valid number exists.
                SharedPreferences.Editor ed = curActivity.getSharedPreferences(curActivity.getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE).edit();
                ed.putString("CURRENT_PICKING_SLIP", "");
                ed.apply();
                PickingSlip_Hdr.CO = docHeader.CO;
                PickingSlip_Hdr.BRANCH = docHeader.BRANCH;
                PickingSlip_Hdr.Account = docHeader.Account;
                PickingSlip_Hdr.DocNo = docHeader.DocNo;
                PickingSlip_Hdr.TxTp = docHeader.TXTP;
                PickingSlip_Hdr.WH = docHeader.WH;
                PickingSlip_Hdr.Picker = GENESIS.CURRENT_USERCODE;
                PickingSlip_Hdr.Status = "0";
                ArrayList<ORDPickSlipDet> orderDocDets = new ArrayList<>();
                ArrayList<ORDPickSlipSerials> serialsDets = new ArrayList<>();
                ArrayList<ORDPickSlipKitItems> kitDets = new ArrayList<>();
                DEBMaster debMaster = ACCDB.getDEBMaster(docHeader.CO, docHeader.BRANCH, docHeader.Account, docHeader.AP, SALE_REP);
                VIPMember vipMember = ACCDB.getVIPMember(docHeader.CO, docHeader.Vipno);
                SYSWH sysWH = myDB.getSysWH(docHeader.CO, docHeader.BRANCH, docHeader.WH);
                SysSalesRep salesRep = myDB.getSalesRep(docHeader.CO, docHeader.BRANCH, docHeader.SalesRep);
                // This stays null when duplicates are allowed, which sends the check below to the
                // import branch.
                List<ORDPickSlipHdr> pickSlipHdrs = null;
                if (!AllowDuplicate) {
                    pickSlipHdrs = DOCDB.searchORDPickSlipHdrs(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo, new String[]{}, "", new HashMap<>(), 0, 0);
                }
                if (pickSlipHdrs != null && !pickSlipHdrs.isEmpty() && !AllowDuplicate) {
                    //Picking Slip Already Exists
                    response.put(0, "E-0001");
                    response.put(1, "We Already Have Picking Slip For Document <strong>#" + docHeader.DocNo + "</strong>.");
                } else {
                    dlg.publishStatus("Getting Items...");
                    List<DOCDetails> DOCDetails = DOCDB.getORDDetails(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo);
                    if (DOCDetails.isEmpty()) {
                        response.put(0, "E-0001");
                        response.put(1, "No Details Found From Selected Order");
                    } else {
                        StringBuilder SBMy_ReStockCodesFound = new StringBuilder();
                        for (DOCDetails det : DOCDetails) {
                            ORDPickSlipDet pickslipDet = null;
                            String MyStockcode = "";
                            dlg.publishStatus("Getting Item[" + det.Description1 + "]...");
                            // The link code is preferred for the code shown in messages, falling
                            // back to the stock code. It only affects the reason text.
                            MyStockcode = det.LinkCode;
                            if (MyStockcode.isEmpty()) {
                                MyStockcode = det.StockCode;
                            }
                            // When this till parameter is not "Y", manual ("M") and service ("S")
                            // lines are skipped. The reason is collected and the remaining lines
                            // are still processed.
                            boolean AllowMS = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 98).equalsIgnoreCase("Y");
                            if (!AllowMS && (det.StockType.equalsIgnoreCase("M") || det.StockType.equalsIgnoreCase("S"))) {
                                SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Is Not Allowed To Be Picked!<br/>");
                                continue;
                            }
                            STKMaster stkMaster = STKDB.getSTKMaster(det.CO, det.BRANCH, det.StockCode, det.LinkCode);
                            // A line without a stock master is reported and left off the slip.
                            // There is no continue, but pickslipDet stays null and nothing is
                            // added.
                            if (stkMaster == null) {
                                SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Is Not Found!<br/>");
                            } else {
                                pickslipDet = new ORDPickSlipDet();
                                pickslipDet.CO = PickingSlip_Hdr.CO;
                                pickslipDet.BRANCH = PickingSlip_Hdr.BRANCH;
                                pickslipDet.Account = PickingSlip_Hdr.Account;
                                pickslipDet.DocNo = PickingSlip_Hdr.DocNo;
                                pickslipDet.TxTp = PickingSlip_Hdr.TxTp;
                                pickslipDet.SerialTrack = det.SerialTrack;
                                pickslipDet.StockType = det.StockType;
                                pickslipDet.StockCode = det.StockCode;
                                pickslipDet.LinkCode = det.LinkCode;
                                pickslipDet.Description1 = det.Description1;
                                pickslipDet.Description2 = det.Description2;
                                pickslipDet.OrdQty = det.Quantity;
                                pickslipDet.Unit = det.Units;
                                try {
                                    pickslipDet.PickBinLoc = stkMaster.BINLOCATION;
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                                // The quantity already picked on earlier slips for this stock and
                                // link code. The outstanding amount is OrdQty minus this, e.g.
                                // ordered 10 with 4 picked leaves 6. PickQty starts at 0 for the
                                // picker to fill in.
                                pickslipDet.AlreadyPicked = DOCDB.getORDPickSlipDet_TotalPicked(det.CO, det.BRANCH, det.TXTP, det.DocNo, det.StockCode, det.LinkCode);
                                pickslipDet.PickQty = 0D;
                                if ((pickslipDet.OrdQty - pickslipDet.AlreadyPicked) > 0D) {
                                    // The stock check applies only when the branch parameter is
                                    // "Y", and never to kit, manual or service lines.
                                    if (CheckStock && !(det.StockType.equalsIgnoreCase("K") || (det.StockType.equalsIgnoreCase("M") || det.StockType.equalsIgnoreCase("S")))) {
                                        try {
                                            // The balance is read from the line's own warehouse.
                                            // If no balance row exists, DEFAULT_ONHAND keeps the
                                            // stock master's value.
                                            STKBalance stockBal = STKDB.getSTKBalance(pickslipDet.CO, pickslipDet.BRANCH, pickslipDet.StockCode, det.Wh);
                                            if (stockBal != null) {
                                                // On-hand is converted to order units, e.g. 24 on
                                                // hand with Units 6 gives 4.
                                                stkMaster.DEFAULT_ONHAND = (stockBal.Onhand / det.Units);
                                            }
                                        } catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }
                                        // Under either setting, a line whose on-hand is zero or
                                        // less is skipped with a reason naming the shared stock
                                        // branch and the warehouse.
                                        boolean CanCheckOnhand = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 96).equalsIgnoreCase("Y");
                                        if (CanCheckOnhand) {
                                            // Manual and service items are not held back by their on-hand quantity
                                            if (!det.StockType.equalsIgnoreCase("M") && (!det.StockType.equalsIgnoreCase("S") && stkMaster.DEFAULT_ONHAND <= 0D)) {
                                                SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Can Not Be Picked...<b>OnHand</b> Is <b>ZERO</b> or Less.<br/>" + "Branch:").append("<strong>").append(GENESIS.SHARE_BRANCH.SHSTK).append("</strong>").append("<br/>" + "Warehouse:").append("<strong>").append(det.Wh).append("</strong>");
                                                continue;
                                            }
                                        } else if (stkMaster.DEFAULT_ONHAND <= 0) {
                                            SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Can Not Be Picked...<b>OnHand</b> Is <b>ZERO</b> or Less.<br/>" + "Branch:").append("<strong>").append(GENESIS.SHARE_BRANCH.SHSTK).append("</strong>").append("<br/>" + "Warehouse:").append("<strong>").append(det.Wh).append("</strong>");
                                            continue;
                                        }
                                        if ((pickslipDet.OrdQty - pickslipDet.AlreadyPicked) <= 0D) {
                                            SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Can Not Be Picked...<b>Nothing Left To be Picked</b>.<br/>");
                                            continue;
                                        }
                                    }
                                    orderDocDets.add(pickslipDet);
                                } else {
                                    // A fully picked line writes its total picked quantity back to
                                    // the order detail. Non-kit lines in this state are not added
                                    // to the slip.
                                    det.PickQty = pickslipDet.AlreadyPicked;
                                    DOCDB.updateORDDetails(det);
                                    // A fully picked kit still goes on the slip together with its
                                    // component lines, so the components can be tracked.
                                    if (det.StockType.equalsIgnoreCase("K")) {
                                        List<STKKitMaster> kitItems = STKDB.searchSTKKitMaster(det.CO, det.BRANCH, det.StockCode, "", 0, 0);
                                        for (STKKitMaster kitItem : kitItems) {
                                            // Returns the quantity of this component already
                                            // picked for the kit. When null, AlreadyPicked keeps
                                            // its default.
                                            ORDPickSlipKitItem_SUM kitItem_SUM = DOCDB.GetPickSlipKitItem_SUM(docHeader.CO, docHeader.BRANCH, 0, docHeader.TXTP, docHeader.DocNo, det.StockCode, det.LinkCode, kitItem.KITSTOCKCODE, kitItem.KITLINKCODE, det.Quantity);
                                            ORDPickSlipKitItems kitLine = new ORDPickSlipKitItems();
                                            kitLine.CO = det.CO;
                                            kitLine.BRANCH = det.BRANCH;
                                            kitLine.TxTp = det.TXTP;
                                            kitLine.DocNo = det.DocNo;
                                            kitLine.StockCode = kitItem.STOCKCODE;
                                            kitLine.LinkCode = "";
                                            kitLine.KitStockCode = kitItem.KITSTOCKCODE;
                                            kitLine.KitLinkCode = kitItem.KITLINKCODE;
                                            kitLine.Description1 = kitItem.DESCRIPTION1;
                                            // Component quantity scales with the kit's ordered
                                            // quantity, e.g. 2 per kit × 3 kits = 6.
                                            kitLine.OrdQty = (kitItem.KITQTY * pickslipDet.OrdQty);
                                            kitLine.PickQty = 0.0D;
                                            kitLine.Unit = kitItem.KITUNITS;
                                            if (kitItem_SUM != null) {
                                                kitLine.AlreadyPicked = kitItem_SUM.PickQty;
                                            }
                                            kitDets.add(kitLine);
                                        }
                                        orderDocDets.add(pickslipDet);
                                    }
                                }
                            }
                        }
                        // An empty slip is reported as E-0006. The collected per-item reasons are
                        // appended only when there are any.
                        if (orderDocDets.isEmpty()) {
                            response.put(0, "E-0006");
                            response.put(1, "No Stock Found On The Order <b>Needing</b> Picking!<br/><br/>" + (!SBMy_ReStockCodesFound.toString().isEmpty() ? "The Following Are Reasons:<br/>" + SBMy_ReStockCodesFound : ""));
                        } else {
                            dlg.publishStatus("Updating Order...");
                            // The save result uses key 0 as status ("0" means success), key 1 as
                            // the failure message and key 2 as the new slip number. No serials are
                            // collected here, so the serial list is always empty.
                            SparseArray<String> pl_status = documentUtil.SaveOrderPicking(myDB, DOCDB, STKDB, ACCDB, false, false, curPOSTill, debMaster, vipMember, sysWH, salesRep, PickingSlip_Hdr,
                                    orderDocDets, serialsDets, kitDets, GENESIS.APP_VERSION, GENESIS.CURRENT_USERCODE, Utils.String2Int(session.TILLNO));
                            if (Utils.Number_Map_String(pl_status, 0).equalsIgnoreCase("0")) {
                                PickingSlip_Hdr.PickSlipNo = Utils.String2Int(Utils.Number_Map_String(pl_status, 2));
                                // A success status with a slip number of zero or less is still
                                // treated as a failure, and the number is not stored.
                                if (PickingSlip_Hdr.PickSlipNo <= 0) {
                                    response.put(0, "E-0001");
                                    response.put(1, "Picking Slip Number Can Not Be ZERO!!");
                                } else {
                                    // Status updates are sent only for orders that originated from
                                    // GENCHAT. Each send has its own try, so a failed send neither
                                    // blocks the other nor fails the import.
                                    boolean isFromGenChat = docHeader.DocOrigin.equalsIgnoreCase("GENCHAT");
                                    if (isFromGenChat) {
                                        //Send Order Status
                                        try {
                                            String OrderText = "[" + curUser.USERNAME + "] is preparing your order.";
                                            String OrdeName = "";
                                            String OrderPickSlipNo = Utils.Number_Map_String(pl_status, 2);
                                            GenChatUtil.PostOrderStatus(curBranch, docHeader.DocOriginRef, "I", OrderText, OrdeName, "", OrderPickSlipNo);
                                        } catch (Exception ee) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ee);
                                        }

                                        //Send Order Status Message
                                        try {
                                            String OrderText = "[" + curUser.USERNAME + "] is preparing your order.";
                                            GenChatUtil.SendOrderText(curBranch, docHeader.DocOriginRef, OrderText);
                                        } catch (Exception ee) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ee);
                                        }
                                    }

                                    SharedPreferences.Editor ed1 = curActivity.getSharedPreferences(curActivity.getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE).edit();
                                    // The new slip number is stored only after it has been checked
                                    // to be positive.
                                    ed1.putString("CURRENT_PICKING_SLIP", String.valueOf(PickingSlip_Hdr.PickSlipNo));
                                    ed1.apply();
                                    response.put(0, "0");
                                    response.put(1, "Done");
                                }
                            } else {
                                response.put(0, "E-0001");
                                response.put(1, "Failed To Create Picking Slip!!<br/>" + Utils.Number_Map_String(pl_status, 1));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception becomes an E-0006 response rather than an error signal, so the
                // busy view is still closed in onNext.
                Log.e("GENESIS-SYSTEMS", "Error", e);
                response.put(0, "E-0006");
                response.put(1, UserMessage.friendly(e));
            }
            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> response) {
                // The busy view is hidden before either the error dialog or the pick terminal is
                // shown.
                dlg.StatusFullView(false, "");
                try {
                    String status = Utils.Number_Map_String(response, 0);
                    String msg = Utils.Number_Map_String(response, 1);
                    if (status.equalsIgnoreCase("0")) {
                        // The pick terminal is opened only on status "0". Every other status shows
                        // the message text as an error.
                        Intent intent = new Intent(curActivity, PickTerminalActivity.class);
                        launchGActivity.launch(intent);
                    } else dlg.ErrorDialog(msg);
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

}
