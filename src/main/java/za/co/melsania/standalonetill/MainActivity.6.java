package za.co.melsania.standalonetill;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerMainEventsAdapter;

public class MainActivity extends GlobalActivity
{
    private SysUser curUser;
    private SysBranch curBranch;


    /**
     * Builds the pending-events dialog from up to five sources: parked sales, GRVs, orders, pick
     * slips and today's diary. A null or empty Filter includes every source. Otherwise only the
     * source whose tag matches, ignoring case, is added. ORDERS and CUTTING both select the order
     * source.
     */
    void MoreEvents(String Filter)
    {
        try
        {
            // All dialog and view work is posted to the UI thread, so this method may be called
            // from any thread. Errors inside the runnable are caught and logged there, not by the
            // outer catch.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Without a current profile nothing is built or shown, and no message is
                        // given.
                        if (GENESIS.CurrentProfile != null)
                        {
                            // The dialog is created once and reused. setContentView re-inflates
                            // the layout on every call, so the views and listeners below are new
                            // each time.
                            if (dialog_browser == null) dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
                            dialog_browser.setContentView(R.layout.dialog_event_list);
                            TextView title = (TextView)dialog_browser.findViewById(R.id.title);
                            RecyclerView browser = (RecyclerView)dialog_browser.findViewById(R.id.lstResults);
                            ImageButton btnClose = (ImageButton)dialog_browser.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog_browser.dismiss();
                                }
                            });
                            browser.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                            browser.setItemAnimator(new DefaultItemAnimator());
                            List<ComboItem> itms = new ArrayList<ComboItem>();
                            // Parked sales also need flag 48 of USER_TIL_Access to be "Y". The
                            // search is limited to the user's default sales rep.
                            if ((Filter == null || Filter.isEmpty() || Filter.equalsIgnoreCase("PARK")) && Utils.Number_Map_String(GENESIS.USER_TIL_Access, 48).equalsIgnoreCase("Y"))
                            {
                                HashMap<String, String> pxn_maps = new HashMap<String, String>();
                                pxn_maps.put("SalesRep", curUser.DEFSALESREP);
                                // When setting 948 is "Y", the results are also limited to the
                                // user's default warehouse. Every section below applies the same
                                // rule.
                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y"))
                                {
                                    pxn_maps.put("WH", curUser.DEFWH);
                                }
                                // Every search passes the same trailing 1, 10, so each source adds
                                // a bounded number of rows.
                                List<DOCHeader> hdrs = DOCDB.searchParkDOCHeaders(session.CO, new String[]
                                                {
                                                        "A"
                                                }, "", pxn_maps,
                                        1, 10);
                                for (DOCHeader h : hdrs)
                                {
                                    ComboItem itm = new ComboItem();
                                    // subtext1 is the kind tag that onMainClick dispatches on.
                                    // subtext2 and subtext3 carry the type and number passed to
                                    // the view methods.
                                    itm.subtext1 = "PARK";
                                    itm.subtext2 = h.TXTP;
                                    itm.subtext3 = h.DocNo;
                                    if (!h.Details.isEmpty()) itm.title = h.Details;
                                    else
                                        itm.title = "PARK SALE #" + h.DocNo;
                                    itm.description = "Number: <b>" + h.DocNo + "</b>";
                                    if (!h.Name.isEmpty())
                                        itm.description += "<br/>Name: <b>" + h.Name + "</b>";
                                    if (!h.TranDate.isEmpty())
                                        itm.description += "<br/>Date: <b>" + h.TranDate + " " + h.TranTime + "</b>";
                                    itms.add(itm);
                                }
                            }
                            // GRVs need setting 924 and flag 2 of USER_STK_Access to be "Y".
                            // onMainClick checks the same access flag again before opening a GRV.
                            if ((Filter == null || Filter.isEmpty() || Filter.equalsIgnoreCase("GRV")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 924).equalsIgnoreCase("Y") && Utils.Number_Map_String(GENESIS.USER_STK_Access, 2).equalsIgnoreCase("Y"))
                            {
                                HashMap<String, String> pxn_maps = new HashMap<String, String>();
                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y"))
                                {
                                    pxn_maps.put("WH", curUser.DEFWH);
                                }
                                List<STKGRVHEAD> hdrs = DOCDB.searchSTKGRVHEADs(session.CO, GENESIS.CurrentProfile.BRANCH, new String[0], new String[] { "5", "X","0","O" }, "", pxn_maps, 1, 10);
                                for (STKGRVHEAD h : hdrs)
                                {
                                    // The supplier is looked up once per row, using today's date
                                    // formatted with APFormat and converted to an int. If no
                                    // record is found, the titles show the raw account code
                                    // instead of a name.
                                    CRDMaster cus = ACCDB.getCRDMaster(h.CO, h.Branch, h.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                                    ComboItem itm = new ComboItem();
                                    itm.subtext1 = "GRV";
                                    itm.subtext2 = h.TXTP;
                                    itm.subtext3 = h.GRVNO;
                                    // Any TXTP other than exactly "STKGRV" is labelled as a stock
                                    // return.
                                    String header =  !h.TXTP.equals("STKGRV") ? "Stock Return":"GRV";
                                    // The search asks for statuses 5, X, 0 and O. Only X and O
                                    // have their own labels, so 5 and 0 rows fall to the default
                                    // title, which has no status word and no return label.
                                    switch (h.GRVSTATUS.toUpperCase())
                                    {
                                        case "X":
                                            itm.title = "<b>PARKED</b> " + header + " From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                        case "O":itm.title = "<b>OPEN</b> " + header + " From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                        case "S":itm.title = "<b>SCANNING</b> " + header + " From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                        case "P":itm.title = "<b>PIN IMPORTED</b> " + header + " From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                        case "W":itm.title = "<b>WAITING PINS</b> " + header + " From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                        case "V":itm.title = "<b>PIN VERIFIED</b> " + header + " From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                        case "T":itm.title = "<b>SCAN DONE/OPEN</b> " + header + " From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                        case "C":itm.title = "<b>AUTHORIZED</b> " + header + " From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                        case "R":itm.title = "<b>READY.Auth</b> " + header + " From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                        default:itm.title = "GRV From <b>" + (cus != null ? cus.Name : h.Account) + "</b>";break;
                                    }
                                    itm.description = "Number: <b>" + h.GRVNO + "</b>";
                                    itm.description += "<br/>Type: <b>" + h.TXTP + "</b>";
                                    if (!h.DocNo.isEmpty()) itm.description += "<br/>Invoice No.: <b>" + h.DocNo + "</b>";
                                    if (!h.DOCREFERENCE.isEmpty())
                                        itm.description += "<br/>Reference: <b>" + h.DOCREFERENCE + "</b>";
                                    if (!h.DOCDATE.isEmpty()) itm.description += "<br/>Invoice Date: <b>" + h.DOCDATE + "</b>";
                                    if (!h.GRVDATE.isEmpty()) itm.description += "<br/>Date: <b>" + h.GRVDATE + "</b>";
                                    itms.add(itm);
                                }
                            }
                            // This section checks curUser for null and needs setting 935 and flag
                            // 21 of USER_TIL_Access to be "Y". It searches only DEBSOR and DEBQOT
                            // documents with status 0, 3 or 5.
                            if ((Filter == null || Filter.isEmpty() || Filter.equalsIgnoreCase("ORDERS") || Filter.equalsIgnoreCase("CUTTING")) && curUser != null && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 935).equalsIgnoreCase("Y") && Utils.Number_Map_String(GENESIS.USER_TIL_Access, 21).equalsIgnoreCase("Y"))
                            {
                                HashMap<String, String> pxn_maps = new HashMap<String, String>();
                                pxn_maps.put("SalesRep", curUser.DEFSALESREP);
                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y"))
                                {
                                    pxn_maps.put("WH", curUser.DEFWH);
                                }
                                // For CUTTING, the Filter text itself is passed as the UField3
                                // criterion. It goes through with whatever letter case the caller
                                // used.
                                if (Filter != null && Filter.equalsIgnoreCase("CUTTING"))
                                    pxn_maps.put("UField3", Filter);
                                List<DOCHeader> hdrs = DOCDB.searchORDHeaders(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[] { "DEBSOR", "DEBQOT" }, new String[] { "0", "3","5" }, "", pxn_maps, 1, 10);
                                for (DOCHeader h : hdrs)
                                {
                                    ComboItem itm = new ComboItem();
                                    itm.subtext1 = "ORD";
                                    itm.subtext2 = h.TXTP;
                                    itm.subtext3 = h.DocNo;
                                    itm.subtext4 = h.Status;
                                    itm.subtext5 = h.DocOrigin;
                                    // Every order row carries the branch's GENCHATCO in subtext6,
                                    // so curBranch must be set before this runs.
                                    itm.subtext6 = curBranch.GENCHATCO;
                                    itm.subtext7 = h.UField3;
                                    // Title priority: a CUTTING UField3 first, then the document
                                    // type, then Details. If none applies, the title is left
                                    // unset.
                                    if (h.UField3.equalsIgnoreCase("CUTTING"))
                                        itm.title = "CUTTING ORDER #" + h.DocNo;
                                    else if (h.TXTP.equalsIgnoreCase("DEBSOR"))
                                        itm.title = "SALES ORDER #" + h.DocNo;
                                    else if (h.TXTP.equalsIgnoreCase("DEBQOT"))
                                        itm.title = "SALES QUOTATION #" + h.DocNo;
                                    else if (!h.Details.isEmpty())
                                        itm.title = h.Details;
                                    itm.description = "Number: <b>" + h.DocNo + "</b>";
                                    // Sales orders and quotations use one status table and other
                                    // types use a second. The order table ends each status with an
                                    // extra break. Unknown codes are shown as they are.
                                    if (h.TXTP.equalsIgnoreCase("DEBSOR") || h.TXTP.equalsIgnoreCase("DEBQOT"))
                                    {
                                        switch (h.Status)
                                        {
                                            case "0":itm.description += "<br>Status: <b>OPEN</b><br>"; break;
                                            case "1":itm.description += "<br>Status: <b>READY TO PICK</b><br>"; break;
                                            case "2":itm.description += "<br>Status: <b>PICKING</b><br>"; break;
                                            case "3":itm.description += "<br>Status: <b>INVOICING</b><br>"; break;
                                            case "8":itm.description += "<br>Status: <b>DELETED</b><br>"; break;
                                            case "9":itm.description += "<br>Status: <b>CLOSED</b><br>"; break;
                                            case "5":itm.description += "<br>Status: <b>PARTIAL INV.</b><br>"; break;
                                            case "6":itm.description += "<br>Status: <b>On Delivery</b><br>"; break;
                                            default:itm.description += "<br>Status: <b>" + h.Status + "</b>"; break;
                                        }
                                    }
                                    else
                                    {
                                        switch (h.Status)
                                        {
                                            case "A":itm.description += "<br>Status: <b>ACTIVE</b>"; break;
                                            case "9":itm.description += "<br>Status: <b>CLOSED</b>"; break;
                                            case "I":itm.description += "<br>Status: <b>IMPORTED</b>"; break;
                                            case "5":itm.description += "<br>Status: <b>PARTIAL INVOICE</b>"; break;
                                            case "0":itm.description += "<br>Status: <b>OPEN</b>"; break;
                                            case "1":itm.description += "<br>Status: <b>PICKING</b>"; break;
                                            case "2":itm.description += "<br>Status: <b>INVOICING</b>"; break;
                                            default:itm.description += "<br>Status: <b>" + h.Status + "</b>"; break;
                                        }
                                    }
                                    if (!h.Name.isEmpty()) itm.description += "<br/>Name: <b>" + h.Name + "</b>";
                                    if (!h.DocOrigin.isEmpty()) itm.description += "<br/>Doc. Origin: <b>" + h.DocOrigin + "</b>";
                                    if (!h.DocOriginRef.isEmpty()) itm.description += "<br/>Doc. Origin Ref: <b>" + h.DocOriginRef + "</b>";
                                    if (!h.TranDate.isEmpty()) itm.description += "<br/>Date: <b>" + h.TranDate + " " + h.TranTime + "</b>";
                                    itms.add(itm);
                                }
                            }
                            // Pick slips are listed when flag 139 of USER_TIL_Access is "Y" or "S"
                            // and setting 955 is "Y". Only slips with status 0 are searched.
                            if ((Filter == null || Filter.isEmpty() || Filter.equalsIgnoreCase("ORDPICK"))&& (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("Y")  || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 955).equalsIgnoreCase("Y"))
                            {
                                HashMap<String, String> pxn_maps = new HashMap<String, String>();
                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y"))
                                {
                                    pxn_maps.put("WH", curUser.DEFWH);
                                }
                                List<ORDPickSlipHdr> hdrs = DOCDB.searchORDPickSlipHdrs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[0], new String[] { "0" }, "", pxn_maps, 1, 10);
                                for (ORDPickSlipHdr h : hdrs)
                                {
                                    ComboItem itm = new ComboItem();
                                    itm.subtext1 = "ORDPICK";
                                    // Unlike the other kinds, subtext2 here holds the pick slip
                                    // number rather than a type. ViewPickSlip receives it as a
                                    // string.
                                    itm.subtext2 = h.PickSlipNo + "";
                                    itm.subtext3 = h.DocNo;
                                    itm.subtext4 = h.Status;
                                    itm.title = "PICKING SLIP FOR " + h.DocNo;
                                    itm.description = "Number: <b>" + h.PickSlipNo + "</b>";
                                    switch (h.Status)
                                    {
                                        case "0":itm.description += "<br>Status: <b>OPEN</b>"; break;
                                        case "5":itm.description += "<br>Status: <b>CLOSED</b>"; break;
                                        case "9":itm.description += "<br>Status: <b>INVOICED</b>"; break;
                                        default:itm.description += "<br>Status: <b>" + h.Status + "</b>"; break;
                                    }
                                    if (!h.CreateDate.isEmpty()) itm.description += "<br/>Time: <b>" + h.CreateDate + " " + h.CreateTime + "</b>";

                                    itms.add(itm);
                                }
                            }

                            if (Filter == null || Filter.isEmpty() || Filter.equalsIgnoreCase("DIARY"))
                            {
                                // The from and to dates are both today's date in dateFormat, so
                                // only today's diary entries are listed. No permission flag
                                // applies to this section.
                                List<SYSDIARY> diries = myDB.searchSYSDIARY(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.dateFormat.format(new Date()), GENESIS.dateFormat.format(new Date()), "", 1, 10);
                                for (SYSDIARY d : diries)
                                {
                                    ComboItem itm = new ComboItem();
                                    itm.subtext1 = "DIARY";
                                    itm.subtext2 = d.ACCOUNT;
                                    itm.subtext3 = d.USERCODE;
                                    itm.subtext4 = d.ENTRYDATE;
                                    itm.subtext5 = d.DUEDATE;
                                    itm.title = d.TITLE;
                                    // The note text is wrapped at 100 before the account and
                                    // module lines are appended.
                                    itm.description = Utils.WrapText(d.NOTEPAD, 100);
                                    if (!d.ACCOUNT.isEmpty()) itm.description += "<br/>Account: <b>" + d.ACCOUNT + "</b>";
                                    if (!d.MODCODE.isEmpty()) itm.description += "<br/>Module Code: <b>" + d.MODCODE + "</b>";
                                    itms.add(itm);
                                }
                            }

                            RecyclerMainEventsAdapter adapter = new RecyclerMainEventsAdapter(MainActivity.this, itms);
                            browser.setAdapter(adapter);
                            adapter.setOnItemClickListener(new RecyclerMainEventsAdapter.ItemClickListener()
                            {
                                @Override
                                public void onItemClick(View view, ComboItem itm)
                                {
                                    try
                                    {
                                        // The dialog is dismissed only after OpenEventItem
                                        // returns. If opening throws, the error is logged and the
                                        // dialog stays open.
                                        OpenEventItem(itm);
                                        if (dialog_browser != null) dialog_browser.dismiss();
                                    }
                                    catch (Throwable t)
                                    {
                                        Log.e("GENESIS-SYSTEMS", "Error", t);
                                    }
                                }
                                @Override
                                public void onMainClick(View view, ComboItem itm)
                                {
                                    if (itm.subtext1.equalsIgnoreCase("PARK"))
                                    {
                                        // parked sales have no main action
                                    }
                                    else if (itm.subtext1.equalsIgnoreCase("GRV"))
                                    {
                                        // Access is checked again at click time. On failure, an
                                        // error naming the user group, user code, module STK and
                                        // number 2 is shown, and the dialog stays open.
                                        if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 2).equalsIgnoreCase("Y"))
                                        {
                                            String txt = "You don't have <b>Access Rights</b> for <b>Stock Receipts (GRVs)</b>";
                                            txt += "<br/><h2>Access Error</h2>";
                                            txt += "Usergroup: <strong>" + session.USERGROUP + "</strong>" + "<br/>Usercode: <strong>" + session.USERCODE + "</strong>";
                                            txt += "<br/>Module: <strong>STK</strong>";
                                            txt += "<br/>Number: <strong>2</strong>";
                                            txt += "<br/>";
                                            dlg.ErrorDialog(txt);
                                        }
                                        else
                                        {
                                            // ViewGRV receives the GRV type and number from
                                            // subtext2 and subtext3.
                                            ViewGRV(itm.subtext2, itm.subtext3);
                                            if (dialog_browser != null) dialog_browser.dismiss();
                                        }
                                    }
                                    else if (itm.subtext1.equalsIgnoreCase("DIARY"))
                                    {
                                        // diary entries have no main action
                                    }
                                    else if (itm.subtext1.equalsIgnoreCase("ORD"))
                                    {
                                        // ViewOrder receives the document type and number. The
                                        // other order fields in subtext4 to subtext7 are not used
                                        // by this click.
                                        ViewOrder(itm.subtext2, itm.subtext3);
                                        if (dialog_browser != null) dialog_browser.dismiss();
                                    }
                                    else if (itm.subtext1.equalsIgnoreCase("ORDPICK"))
                                    {
                                        ViewPickSlip(itm.subtext2);
                                        if (dialog_browser != null) dialog_browser.dismiss();
                                    }
                                }
                            });
                            // The title switch is case-sensitive, while the filtering above
                            // ignores case. A filter such as "grv" lists GRVs but gets the default
                            // "Pending: grv" title.
                            if (Filter != null && !Filter.isEmpty())
                            {
                                switch (Filter)
                                {
                                    case "GRV":title.setText(Utils.fromHtml("Parked: <b>GRV</b>")); break;
                                    case "PARK":title.setText(Utils.fromHtml("Parked: <b>Sales</b>")); break;
                                    case "CUTTING":title.setText(Utils.fromHtml("Pending: <b>Cutting Orders</b>")); break;
                                    case "ORDERS":title.setText(Utils.fromHtml("Pending: <b>Orders</b>")); break;
                                    default:title.setText(Utils.fromHtml("Pending: <b>" + Filter + "</b>"));break;
                                }
                            }
                            else
                            {
                                title.setText(Utils.fromHtml("Pending: <b>Events</b>"));
                            }

                            // The full-screen status view is cleared before the dialog appears.
                            dlg.StatusFullView(false, "");
                            // Because the dialog is reused, show is called only when it is not
                            // already visible. An open dialog is refreshed in place.
                            if (!dialog_browser.isShowing()) dialog_browser.show();
                        }
                    }
                    catch (Throwable t)
                    {
                        Log.e("GENESIS-SYSTEMS", "Error", t);
                    }
                }
            });
        }
        catch (Throwable t)
        {
            Log.e("GENESIS-SYSTEMS", "Error", t);
        }
    }
}
