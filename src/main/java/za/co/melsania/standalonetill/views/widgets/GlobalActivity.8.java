package za.co.melsania.standalonetill.views.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.TerminalActivity;

/**
 * Base activity for till screens. It holds the session, the database handles, the current user,
 * till and debtor, and the dialogs shared by its subclasses.
 */
public class GlobalActivity extends MyAppActivity {
    /**
     * Replaced wholesale with a new LOCAL_SESSION in every import and open path below, so any
     * reference held elsewhere to the old object goes stale.
     */
    public LOCAL_SESSION session;
    public hubDB myDB;
    public accountDB ACCDB;
    public documentDB DOCDB;
    public SysUser curUser;
    public DEBMaster curDebtor;
    public SysUserGroup curUserGroup;
    public POSTillMaster curPOSTill;
    /**
     * dialog_view_doc is created once and reused across ViewOrder calls. dialog_main is rebuilt
     * each time a query prompt is needed.
     */
    public GenesisDialog dialog_query, dialog_browser, dialog_view_doc, dialog_main;
    public MyAppActivity curActivity;

    /**
     * Being final, this must be assigned exactly once during construction. Every open path in
     * ViewOrder launches TerminalActivity through it.
     */
    protected final ActivityResultLauncher<Intent> launchGActivity;

    /**
     * Shows a preview dialog for one order or quotation, looked up by transaction type and
     * document number in the current profile's company and branch. From the dialog the user can
     * open it in TerminalActivity, import it, or start picking, each behind its own access check.
     * Problems in the synchronous part end in a Toast. Code inside the click listeners runs later,
     * outside this try.
     */
    public void ViewOrder(String txtp, String docno) {

        try {
            // With no current profile there is nothing to look up, so the method returns without
            // any message.
            if (GENESIS.CurrentProfile == null) return;

            DOCHeader ORD = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, txtp, docno);
            if (ORD == null) {
                Toast.makeText(curActivity, "Order/Quotation " + txtp + "/" + docno + " Not Found", Toast.LENGTH_LONG).show();
                return;
            }

            // Only status 0 or 1 gets past this point. Every other status returns here with just a
            // log line and no dialog.
            switch (ORD.Status) {
                case "0":
                case "1":
                    break;
                default:
                    Log.e("ORDER", "NO POP-UP NEEDED");
                    return;
            }

            // Can be null. It is read only for the GENCHAT logo, which falls back to "SYS" in that
            // case.
            SysBranch sysBranch = myDB.getSysBranch(ORD.CO, ORD.BRANCH);

            if (ORD.Status.equalsIgnoreCase("X"))
                return;

            // Reused across calls. setContentView below replaces the whole layout, so the views,
            // listeners and animation are fresh on each call.
            if (dialog_view_doc == null) {
                dialog_view_doc = new GenesisDialog(curActivity, Gravity.CENTER);
            }

            dialog_view_doc.setContentView(R.layout.dialog_document_view);
            final TextView title = dialog_view_doc.findViewById(R.id.title);
            final TextView txtSub = dialog_view_doc.findViewById(R.id.txtSub);
            final TextView txtDesc = dialog_view_doc.findViewById(R.id.txtDesc);
            final ImageView imgThump = dialog_view_doc.findViewById(R.id.imgThump);
            final Button btnOpen = dialog_view_doc.findViewById(R.id.button);
            final Button btnPick = dialog_view_doc.findViewById(R.id.button2);
            final ImageButton btnClose = dialog_view_doc.findViewById(R.id.btnClose);
            // The thumbnail blinks every 500 ms while the dialog is open. The dismiss listener
            // ends the animation so it does not keep running on a hidden view.
            final ObjectAnimator animOrder = UIUtils.setBlinkAnimation(imgThump, 500, true);
            // This replaces the listener from the previous call, so only the current animation is
            // ended.
            dialog_view_doc.setOnDismissListener(dialog -> {
                try {
                    if (animOrder != null && animOrder.isStarted()) {
                        animOrder.end();
                    }
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
            btnClose.setOnClickListener(view -> {
                dialog_view_doc.dismiss();
            });


            // Built as HTML and rendered through Utils.fromHtml. A null in any string field read
            // with isEmpty() below throws, and the outer catch turns that into a Toast.
            final StringBuilder builder = new StringBuilder();
            String head = ORD.Details.isEmpty() ? "" : ORD.Details;

            // CUTTING in UField3 takes precedence over the transaction type. Types other than
            // DEBSOR and DEBQOT keep Details as the heading, which may be empty.
            if (ORD.UField3.equalsIgnoreCase("CUTTING")) {
                head = "CUTTING ORDER #" + ORD.DocNo;
            } else if (ORD.TXTP.equalsIgnoreCase("DEBSOR")) {
                head = "SALES ORDER #" + ORD.DocNo;
            } else if (ORD.TXTP.equalsIgnoreCase("DEBQOT")) {
                head = "SALES QUOTATION #" + ORD.DocNo;
            }

            builder.append("Number: <b>").append(ORD.DocNo).append("</b>");
            if (!ORD.Name.isEmpty())
                builder.append("<br/>Name: <b>").append(ORD.Name).append("</b>");

            if (!ORD.TranDate.isEmpty())
                builder.append("<br/>Date: <b>").append(ORD.TranDate).append(" ").append(ORD.TranTime).append("</b>");

            if (!ORD.Reference.isEmpty())
                builder.append("<br/>Ref.: <b>").append(ORD.Reference).append("</b>");

            if (!ORD.DocOrigin.isEmpty()) {
                if (!ORD.DocOriginRef.isEmpty())
                    builder.append("<br/>Origin: <b>").append(ORD.DocOrigin).append(" [#").append(ORD.DocOriginRef).append("]</b>");
                else
                    builder.append("<br/>Origin: <b>").append(ORD.DocOrigin).append("</b>");
            }

            // Lines are shown only when the count is positive, so zero hides the row.
            if (ORD.DetailLines > 0)
                builder.append("<br/>Line(s): <b>").append(ORD.DetailLines).append("</b>");

            if (!ORD.BaseRef.isEmpty())
                builder.append("<br/>Base Ref.: <b>").append(ORD.BaseRef).append("</b>");

            if (!ORD.BaseType.isEmpty())
                builder.append("<br/>Base Type: <b>").append(ORD.BaseType).append("</b>");

            // Only the exact indicator "E", compared without case, shows the exclusive total. Any
            // other value, including empty, shows the inclusive total.
            if (ORD.VATIndicator.equalsIgnoreCase("E")) {
                builder.append("<br>Total Excl.: <b>").append(Utils.format2Decimal(ORD.TotalExcl)).append("</b>");
            } else {
                builder.append("<br>Total Incl.: <b>").append(Utils.format2Decimal(ORD.TotalIncl)).append("</b>");
            }
            // Each tender row appears only for a positive amount. Zero and negative amounts are
            // left out.
            if (ORD.Cash > 0)
                builder.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(ORD.Cash)).append("</b>");
            if (ORD.CreditCards > 0)
                builder.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(ORD.CreditCards)).append("</b>");
            if (ORD.Vouchers > 0)
                builder.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(ORD.Vouchers)).append("</b>");
            if (ORD.Cheques > 0)
                builder.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(ORD.Cheques)).append("</b>");
            if (ORD.Transfers > 0)
                builder.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(ORD.Transfers)).append("</b>");

            // The four extra tender slots are summed into one row. For example, 10 + 0 + 5.5 + 0
            // gives 15.5, shown as one "Tendered Other" line. With 10 and -10 the sum is 0 and the
            // row is omitted.
            double tenderOthers = ORD.TenderAmount1 + ORD.TenderAmount2 + ORD.TenderAmount3 + ORD.TenderAmount4;

            if (tenderOthers > 0)
                builder.append("<br>Tendered Other: <b>").append(Utils.format2Decimal(tenderOthers)).append("</b>");

            // Orders and quotations use a different status map from other types. Here "1" reads
            // READY TO PICK and "2" reads PICKING, while the other map reads "1" as PICKING and
            // "2" as INVOICING. Unknown codes print the raw status.
            if (ORD.TXTP.equalsIgnoreCase("DEBSOR") || ORD.TXTP.equalsIgnoreCase("DEBQOT")) {
                switch (ORD.Status) {
                    case "0":
                        builder.append("<br>Status: <b>OPEN</b><br>");
                        break;
                    case "1":
                        builder.append("<br>Status: <b>READY TO PICK</b><br>");
                        break;
                    case "2":
                        builder.append("<br>Status: <b>PICKING</b><br>");
                        break;
                    case "3":
                        builder.append("<br>Status: <b>INVOICING</b><br>");
                        break;
                    case "5":
                        builder.append("<br>Status: <b>PARTIAL INV.</b><br>");
                        break;
                    case "6":
                        builder.append("<br>Status: <b>On Delivery</b><br>");
                        break;
                    case "8":
                        builder.append("<br>Status: <b>DELETED</b><br>");
                        break;
                    case "9":
                        builder.append("<br>Status: <b>CLOSED</b><br>");
                        break;
                    default:
                        builder.append("<br>Status: <b>").append(ORD.Status).append("</b>");
                }

            } else {
                // Non-DEBSOR and non-DEBQOT documents also recognise "A" and "I". Some labels end
                // with a line break and others do not, so spacing varies by status.
                switch (ORD.Status) {
                    case "A":
                        builder.append("<br>Status: <b>ACTIVE</b>");
                        break;
                    case "0":
                        builder.append("<br>Status: <b>OPEN</b>");
                        break;
                    case "1":
                        builder.append("<br>Status: <b>PICKING</b>");
                        break;
                    case "2":
                        builder.append("<br>Status: <b>INVOICING</b>");
                        break;
                    case "5":
                        builder.append("<br>Status: <b>PARTIAL INVOICE</b>");
                        break;
                    case "6":
                        builder.append("<br>Status: <b>On Delivery</b><br>");
                        break;
                    case "8":
                        builder.append("<br>Status: <b>DELETED</b><br>");
                        break;
                    case "9":
                        builder.append("<br>Status: <b>CLOSED</b>");
                        break;
                    case "I":
                        builder.append("<br>Status: <b>IMPORTED</b>");
                        break;
                    default:
                        builder.append("<br>Status: <b>").append(ORD.Status).append("</b>");
                }
            }


            txtSub.setText(Utils.fromHtml(head));
            txtDesc.setText(Utils.fromHtml(builder.toString()));
            // A switch on a String throws NullPointerException when DocOrigin is null, and the
            // outer catch turns that into a Toast. The arrow cases do not fall through.
            switch (ORD.DocOrigin) {
                case "GENCHAT" -> {
                    // If the branch record is missing, the logo request uses "SYS" as the company
                    // segment.
                    String co = sysBranch != null ? sysBranch.GENCHATCO : "SYS";
                    // Throws when there is no connection. The logo is then skipped and the outer
                    // catch shows a Toast, so the dialog is not shown.
                    Objects.requireNonNull(GENESIS.connection);
                    String url = "https://files.company.example/FILE/COMPANY_STORE/" + co + "/" + GENESIS.CurrentProfile.S2SCODE + "/LOGO?h=64";
                    Utils.DisplayImage(curActivity, url, imgThump);
                }
                case "GENESIS" ->
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.power_logo_64));
                case "BEES", "B2B_APP" ->
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.bees));
                case "ONLINE" ->
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.buying));
                // Any other or empty origin picks its icon from the CUTTING flag in UField3.
                default -> {
                    boolean isCutting = ORD.UField3.equalsIgnoreCase("CUTTING");
                    if (isCutting)
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.cutting_table_64));
                    else
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.shopping_cart_64));
                }
            }

            // Status 3 or 5 turns the main button into Import, which runs the import path in the
            // click handler. Every other status gets Open.
            if (ORD.Status.equalsIgnoreCase("3") || ORD.Status.equalsIgnoreCase("5")) {
                btnOpen.setText("Import");
                btnOpen.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.import_32), null, null);
            } else {
                btnOpen.setText("Open");
                btnOpen.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.folder_open_32), null, null);
            }
            btnOpen.setVisibility(View.VISIBLE);

            // The Picking button is configured only when three things hold: the status is in this
            // list, TIL access 139 is "Y" or "S", and system setting 955 is "Y". If any of these
            // fails, this code does not touch its visibility.
            if ((ORD.Status.equalsIgnoreCase("O") || ORD.Status.equalsIgnoreCase("0")
                    || ORD.Status.equalsIgnoreCase("1")
                    || ORD.Status.equalsIgnoreCase("2") || ORD.Status.equalsIgnoreCase("3")
                    || ORD.Status.equalsIgnoreCase("5"))
                    && (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("Y")
                    || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("S"))
                    && (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 955).equalsIgnoreCase("Y"))
            ) {
                btnPick.setText("Picking");
                btnPick.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.shopping_cart_pick_32), null, null);

                // Within that set, "O" and "2" pass the outer test but are hidden here. Only 0, 1,
                // 3 and 5 show the button.
                switch (ORD.Status) {
                    case "0", "1", "3", "5":
                        btnPick.setVisibility(View.VISIBLE);
                        break;
                    default:
                        btnPick.setVisibility(View.GONE);
                }
            }

            // Access is checked again at click time rather than trusting the state from when the
            // dialog was built. Either the user's or the supervisor's 139 being "Y" grants access
            // directly.
            btnPick.setOnClickListener(view -> {

                // The preview is dismissed first, so any prompt or error below appears on its own.
                dialog_view_doc.dismiss();

                // Check access
                if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("Y")
                        || Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y")) {
                    // A picking slip already in the session triggers a confirm prompt. [OPEN] goes
                    // on to ImportOrderPicking, and [CLOSE] or the close icon abandons without
                    // importing.
                    if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                        // A visible dialog_main is dismissed before the field is overwritten, so
                        // it is not left on screen with no reference to it.
                        if (dialog_main != null && dialog_main.isShowing())
                            dialog_main.dismiss();

                        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                        dialog_main.setContentView(R.layout.dialog_query);
                        final TextView txtTitle = dialog_main.findViewById(R.id.title);
                        final TextView message = dialog_main.findViewById(R.id.message);
                        final ImageButton btnCloseQuery = dialog_main.findViewById(R.id.btnClose);
                        btnCloseQuery.setOnClickListener(view1 -> {
                            dialog_main.dismiss();
                        });
                        final Button btnYes = dialog_main.findViewById(R.id.btnYes);
                        final Button btnNo = dialog_main.findViewById(R.id.btnNo);

                        // [CLOSE] also dismisses any open browser dialog. A failure there is only
                        // logged so the prompt still closes.
                        btnNo.setOnClickListener(view12 -> {
                            try {
                                dialog_main.dismiss();
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                        });

                        btnYes.setOnClickListener(view13 -> {
                            try {
                                dialog_main.dismiss();
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                            ImportOrderPicking(ORD);
                        });

                        btnNo.setText("[CLOSE]");
                        btnYes.setText("[OPEN]");

                        txtTitle.setText(Utils.fromHtml("Open Picking Slip"));
                        message.setText(Utils.fromHtml("You have open picking slip with document number <strong>#" + session.CURRENT_PICKING_SLIP + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                        dialog_main.show();
                    } else {
                        ImportOrderPicking(ORD);
                    }

                } else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("S")) {
                    // Get supervisor override
                    GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 139, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> values) {
                            // Index 0 equal to "0" marks a successful sign-in. On failure, index 1
                            // carries the reason shown to the user.
                            if (Utils.Number_Map_String(values, 0).equalsIgnoreCase("0")) {
                                // Even after a successful sign-in, the supervisor's own 139 must
                                // be "Y". Otherwise the callback does nothing further.
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y")) {
                                    // Are we currently busy with transaction
                                    if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                                        if (dialog_main != null && dialog_main.isShowing())
                                            dialog_main.dismiss();

                                        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                                        dialog_main.setContentView(R.layout.dialog_query);
                                        final TextView title = dialog_main.findViewById(R.id.title);
                                        final TextView message = dialog_main.findViewById(R.id.message);
                                        final ImageButton btnClose = dialog_main.findViewById(R.id.btnClose);
                                        btnClose.setOnClickListener(view -> {
                                            dialog_main.dismiss();
                                        });
                                        final Button btnYes = dialog_main.findViewById(R.id.btnYes);
                                        final Button btnNo = dialog_main.findViewById(R.id.btnNo);

                                        btnNo.setOnClickListener(view -> {
                                            try {
                                                dialog_main.dismiss();
                                                if (dialog_browser != null)
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                        });

                                        btnYes.setOnClickListener(view -> {
                                            try {
                                                dialog_main.dismiss();
                                                if (dialog_browser != null)
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ImportOrderPicking(ORD);
                                        });

                                        btnNo.setText("[CLOSE]");
                                        btnYes.setText("[OPEN]");

                                        title.setText(Utils.fromHtml("Open Picking Slip"));
                                        message.setText(Utils.fromHtml("You have open picking slip with document number <strong>#" + session.CURRENT_PICKING_SLIP + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                                        dialog_main.show();
                                    } else {
                                        ImportOrderPicking(ORD);
                                    }

                                }

                            } else {
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(values, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {

                        }
                    });
                } else {
                    String error = "You Don't Have Access Rights For Task";
                    error += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                    error += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                    error += "Module: <strong>" + "TIL" + "</strong><br/>";
                    error += "Number: <strong>139</strong><br/>";
                    dlg.ErrorDialog(error);
                }
            });

            // The main button has two routes. Status 3 or 5 imports into a POSCSH sale. Otherwise
            // it opens the quotation or order in TerminalActivity, depending on ORD.TXTP.
            btnOpen.setOnClickListener(view -> {
                dialog_view_doc.dismiss();

                if (ORD.Status.equalsIgnoreCase("3") || ORD.Status.equalsIgnoreCase("5")) {
                    //region IMPORT DIALOG
                    // Check access
                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 48).equalsIgnoreCase("Y")) {
                        String error = "You Don't Have Access Rights For Cash Sales";
                        error += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                        error += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                        error += "Module: <strong>" + "TIL" + "</strong><br/>";
                        error += "Number: <strong>48</strong><br/>";
                        dlg.ErrorDialog(error);
                        return;
                    }

                    // Are we currently busy with transaction
                    if (!session.CURRENT_DOCNO.isEmpty()) {
                        if (dialog_main != null && dialog_main.isShowing())
                            dialog_main.dismiss();

                        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                        dialog_main.setContentView(R.layout.dialog_query);
                        final TextView txtTitle = dialog_main.findViewById(R.id.title);
                        final TextView message = dialog_main.findViewById(R.id.message);
                        final ImageButton btnCloseQuery = dialog_main.findViewById(R.id.btnClose);
                        btnCloseQuery.setOnClickListener(v -> {
                            dialog_main.dismiss();
                        });
                        final Button btnYes = dialog_main.findViewById(R.id.btnYes);
                        final Button btnNo = dialog_main.findViewById(R.id.btnNo);

                        btnNo.setOnClickListener(v -> {
                            try {
                                dialog_main.dismiss();
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                        });

                        btnYes.setOnClickListener(v -> {
                            // A missing profile returns before the prompt is dismissed, so the
                            // prompt stays on screen.
                            if (GENESIS.CurrentProfile == null) return;
                            try {
                                dialog_main.dismiss();
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                            // reset current session
                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                GENESIS.UpdateTillVoid(myDB, curPOSTill);
                            ResetCurrentDoc();

                            // The new session object is built after the reset and the till-void
                            // check. Later reads of session in this handler see the new one.
                            session = new LOCAL_SESSION(curActivity);

                            // The import always targets POSCSH, whatever the source document's
                            // type.
                            ImportDocument(ORD, ORD.DocNo, ORD.TXTP, "D", "POS", "POSCSH");
                        });

                        btnNo.setText("[CLOSE]");
                        btnYes.setText("[IMPORT]");

                        txtTitle.setText(Utils.fromHtml("Import Document"));
                        message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                        dialog_main.show();
                    } else {
                        if (GENESIS.CurrentProfile == null) return;

                        try {
                            if (dialog_browser != null)
                                dialog_browser.dismiss();
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                        }

                        // reset current session
                        ResetCurrentDoc();
                        // On this path ResetCurrentDoc runs before the till-void check. The
                        // CURRENT_TXTP read here still comes from the old session, because it is
                        // replaced only afterwards.
                        if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                            GENESIS.UpdateTillVoid(myDB, curPOSTill);

                        session = new LOCAL_SESSION(curActivity);

                        ImportDocument(ORD, ORD.DocNo, ORD.TXTP, "D", "POS", "POSCSH");
                    }
                    //endregion
                    return;
                }

                // Opening a quotation needs access 23, labelled Sales Quotation in the error
                // below. "Y" for the user or the supervisor grants it, and "S" asks for a
                // supervisor sign-in.
                if (ORD.TXTP.equalsIgnoreCase("DEBQOT")) {
                    // Check access
                    if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("Y")
                            || Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23).equalsIgnoreCase("Y")) {
                        // Looked up before any prompt so the [OPEN] handler can capture it.
                        SysTxTp txtp1 = myDB.getSysTxtp("DEB", "DEBQOT");

                        // Are we currently busy with transaction
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            if (dialog_main != null && dialog_main.isShowing())
                                dialog_main.dismiss();

                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                            dialog_main.setContentView(R.layout.dialog_query);
                            final TextView txtTitle = dialog_main.findViewById(R.id.title);
                            final TextView message = dialog_main.findViewById(R.id.message);
                            final ImageButton btnCloseQuery = dialog_main.findViewById(R.id.btnClose);
                            btnCloseQuery.setOnClickListener(v -> {
                                dialog_main.dismiss();
                            });
                            final Button btnYes = dialog_main.findViewById(R.id.btnYes);
                            final Button btnNo = dialog_main.findViewById(R.id.btnNo);

                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            });

                            // Same sequence as the direct path further down: reset, till-void
                            // check on the old session, new session, load the debtor, persist the
                            // document keys, then launch TerminalActivity.
                            btnYes.setOnClickListener(v -> {

                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }

                                // reset current session
                                ResetCurrentDoc();
                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                        || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                session = new LOCAL_SESSION(curActivity);

                                // The debtor comes from the shared debtor company and branch, not
                                // from the order's own CO and BRANCH.
                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                // store document session
                                SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                editor.putString("CURRENT_TXTP", ORD.TXTP);
                                editor.putString("CURRENT_MOD", "DEB");
                                editor.putString("ACCOUNT", ORD.Account);
                                // Quotations carry UField3 as PROCESS_TYPE, so a CUTTING quotation
                                // keeps that marker. The DEBSOR paths below store an empty
                                // PROCESS_TYPE.
                                editor.putString("PROCESS_TYPE", ORD.UField3);
                                editor.apply();

                                // The order header, till, user group, debtor and transaction type
                                // travel as extras. UPDATEORDER and IMPORTCSV are both false on
                                // every open path here.
                                Intent intent = new Intent(curActivity, TerminalActivity.class);
                                intent.putExtra("POSTILL", curPOSTill);
                                intent.putExtra("USERGROUP", curUserGroup);
                                intent.putExtra("DOCHEADER", ORD);
                                intent.putExtra("ACCOUNT", curDebtor);
                                intent.putExtra("TXTP", txtp1);
                                intent.putExtra("UPDATEORDER", false);
                                intent.putExtra("IMPORTCSV", false);
                                launchGActivity.launch(intent);
                            });

                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[OPEN]");

                            txtTitle.setText(Utils.fromHtml("Open Document"));
                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_main.show();
                        } else {

                            try {
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                            // reset current session
                            ResetCurrentDoc();
                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                GENESIS.UpdateTillVoid(myDB, curPOSTill);

                            session = new LOCAL_SESSION(curActivity);

                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                            // store document session
                            SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("CURRENT_VIPNO", ORD.Vipno);
                            editor.putString("CURRENT_DOCNO", ORD.DocNo);
                            editor.putString("CURRENT_TXTP", ORD.TXTP);
                            editor.putString("CURRENT_MOD", "DEB");
                            editor.putString("ACCOUNT", ORD.Account);
                            editor.putString("PROCESS_TYPE", ORD.UField3);
                            editor.apply();

                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                            intent.putExtra("POSTILL", curPOSTill);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("DOCHEADER", ORD);
                            intent.putExtra("ACCOUNT", curDebtor);
                            intent.putExtra("TXTP", txtp1);
                            intent.putExtra("UPDATEORDER", false);
                            intent.putExtra("IMPORTCSV", false);
                            launchGActivity.launch(intent);
                        }
                    } else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("S")) {
                        // Get supervisor override
                        GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 23, null, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> values) {
                                if (Utils.Number_Map_String(values, 0).equalsIgnoreCase("0")) {
                                    if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23).equalsIgnoreCase("Y")) {
                                        // Looked up only after a successful sign-in, and captured
                                        // by the [OPEN] handler below.
                                        SysTxTp txtp = myDB.getSysTxtp("DEB", "DEBQOT");
                                        // Are we currently busy with transaction
                                        if (!session.CURRENT_DOCNO.isEmpty()) {
                                            if (dialog_main != null && dialog_main.isShowing())
                                                dialog_main.dismiss();

                                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                                            dialog_main.setContentView(R.layout.dialog_query);
                                            final TextView title = dialog_main.findViewById(R.id.title);
                                            final TextView message = dialog_main.findViewById(R.id.message);
                                            final ImageButton btnClose = dialog_main.findViewById(R.id.btnClose);
                                            btnClose.setOnClickListener(view -> {
                                                dialog_main.dismiss();
                                            });
                                            final Button btnYes = dialog_main.findViewById(R.id.btnYes);
                                            final Button btnNo = dialog_main.findViewById(R.id.btnNo);

                                            btnNo.setOnClickListener(view -> {
                                                try {
                                                    dialog_main.dismiss();
                                                    if (dialog_browser != null)
                                                        dialog_browser.dismiss();
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }
                                            });

                                            btnYes.setOnClickListener(view -> {
                                                try {
                                                    dialog_main.dismiss();
                                                    if (dialog_browser != null)
                                                        dialog_browser.dismiss();
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }

                                                // reset current session
                                                ResetCurrentDoc();
                                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                                        || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                                session = new LOCAL_SESSION(curActivity);

                                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 959).equalsIgnoreCase("Y")
                                                        && (curUser != null && curUser.DEFSALESREP != null ? curUser.DEFSALESREP : "").isEmpty()) {
                                                    String salesRep = session.SALESREP;
                                                }

                                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                                // store document session
                                                SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                                editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                                editor.putString("CURRENT_TXTP", ORD.TXTP);
                                                editor.putString("CURRENT_MOD", "DEB");
                                                editor.putString("ACCOUNT", ORD.Account);
                                                editor.putString("PROCESS_TYPE", ORD.UField3);
                                                editor.apply();

                                                Intent intent = new Intent(curActivity, TerminalActivity.class);
                                                intent.putExtra("POSTILL", curPOSTill);
                                                intent.putExtra("USERGROUP", curUserGroup);
                                                intent.putExtra("DOCHEADER", ORD);
                                                intent.putExtra("ACCOUNT", curDebtor);
                                                intent.putExtra("TXTP", txtp);
                                                intent.putExtra("UPDATEORDER", false);
                                                intent.putExtra("IMPORTCSV", false);
                                                launchGActivity.launch(intent);
                                            });

                                            btnNo.setText("[CLOSE]");
                                            btnYes.setText("[OPEN]");

                                            title.setText(Utils.fromHtml("Open Document"));
                                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                                            dialog_main.show();
                                        } else {
                                            try {
                                                if (dialog_browser != null)
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            // reset current session
                                            ResetCurrentDoc();
                                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                            session = new LOCAL_SESSION(curActivity);

                                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                            // store document session
                                            SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                            editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                            editor.putString("CURRENT_TXTP", ORD.TXTP);
                                            editor.putString("CURRENT_MOD", "DEB");
                                            editor.putString("ACCOUNT", ORD.Account);
                                            editor.putString("PROCESS_TYPE", ORD.UField3);
                                            editor.apply();

                                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                                            intent.putExtra("POSTILL", curPOSTill);
                                            intent.putExtra("USERGROUP", curUserGroup);
                                            intent.putExtra("DOCHEADER", ORD);
                                            intent.putExtra("ACCOUNT", curDebtor);
                                            intent.putExtra("TXTP", txtp);
                                            intent.putExtra("UPDATEORDER", false);
                                            intent.putExtra("IMPORTCSV", false);
                                            launchGActivity.launch(intent);
                                        }
                                    }

                                } else {
                                    dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(values, 1)));
                                }
                            }

                            @Override
                            public void onActionError(Throwable ex) {

                            }
                        });
                    } else {
                        String error = "You Don't Have Access Rights For Sales Quotation";
                        error += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                        error += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                        error += "Module: <strong>" + "TIL" + "</strong><br/>";
                        error += "Number: <strong>23</strong><br/>";
                        dlg.ErrorDialog(error);
                    }
                } else if (ORD.TXTP.equalsIgnoreCase("DEBSOR")) {
                    // Check access
                    if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("Y")
                            || Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22).equalsIgnoreCase("Y")) {
                        // Looked up before any prompt so the [OPEN] handler can capture it.
                        SysTxTp txtp1 = myDB.getSysTxtp("DEB", "DEBSOR");

                        // Are we currently busy with transaction
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            if (dialog_main != null && dialog_main.isShowing())
                                dialog_main.dismiss();

                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                            dialog_main.setContentView(R.layout.dialog_query);
                            final TextView txtTitle = dialog_main.findViewById(R.id.title);
                            final TextView message = dialog_main.findViewById(R.id.message);
                            final ImageButton btnCloseQuery = dialog_main.findViewById(R.id.btnClose);
                            btnCloseQuery.setOnClickListener(v -> {
                                dialog_main.dismiss();
                            });
                            final Button btnYes = dialog_main.findViewById(R.id.btnYes);
                            final Button btnNo = dialog_main.findViewById(R.id.btnNo);

                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            });

                            btnYes.setOnClickListener(v -> {

                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }

                                // reset current session
                                ResetCurrentDoc();
                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                        || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                session = new LOCAL_SESSION(curActivity);

                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                // store document session
                                SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                editor.putString("CURRENT_TXTP", ORD.TXTP);
                                editor.putString("CURRENT_MOD", "DEB");
                                editor.putString("ACCOUNT", ORD.Account);
                                // Sales orders always clear PROCESS_TYPE, even when UField3 holds
                                // CUTTING.
                                editor.putString("PROCESS_TYPE", "");
                                editor.apply();

                                Intent intent = new Intent(curActivity, TerminalActivity.class);
                                intent.putExtra("POSTILL", curPOSTill);
                                intent.putExtra("USERGROUP", curUserGroup);
                                intent.putExtra("DOCHEADER", ORD);
                                intent.putExtra("ACCOUNT", curDebtor);
                                intent.putExtra("TXTP", txtp1);
                                intent.putExtra("UPDATEORDER", false);
                                intent.putExtra("IMPORTCSV", false);
                                launchGActivity.launch(intent);
                            });

                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[OPEN]");

                            txtTitle.setText(Utils.fromHtml("Open Document"));
                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_main.show();
                        } else {

                            try {
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                            // reset current session
                            ResetCurrentDoc();
                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                GENESIS.UpdateTillVoid(myDB, curPOSTill);

                            session = new LOCAL_SESSION(curActivity);

                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                            // store document session
                            SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("CURRENT_VIPNO", ORD.Vipno);
                            editor.putString("CURRENT_DOCNO", ORD.DocNo);
                            editor.putString("CURRENT_TXTP", ORD.TXTP);
                            editor.putString("CURRENT_MOD", "DEB");
                            editor.putString("ACCOUNT", ORD.Account);
                            editor.putString("PROCESS_TYPE", "");
                            editor.apply();

                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                            intent.putExtra("POSTILL", curPOSTill);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("DOCHEADER", ORD);
                            intent.putExtra("ACCOUNT", curDebtor);
                            intent.putExtra("TXTP", txtp1);
                            intent.putExtra("UPDATEORDER", false);
                            intent.putExtra("IMPORTCSV", false);
                            launchGActivity.launch(intent);
                        }
                    } else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("S")) {
                        // Get supervisor override
                        GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 22, null, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> values) {
                                if (Utils.Number_Map_String(values, 0).equalsIgnoreCase("0")) {
                                    if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22).equalsIgnoreCase("Y")) {
                                        SysTxTp txtp = myDB.getSysTxtp("DEB", "DEBSOR");
                                        // Are we currently busy with transaction
                                        if (!session.CURRENT_DOCNO.isEmpty()) {
                                            if (dialog_main != null && dialog_main.isShowing())
                                                dialog_main.dismiss();

                                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                                            dialog_main.setContentView(R.layout.dialog_query);
                                            final TextView title = dialog_main.findViewById(R.id.title);
                                            final TextView message = dialog_main.findViewById(R.id.message);
                                            final ImageButton btnClose = dialog_main.findViewById(R.id.btnClose);
                                            btnClose.setOnClickListener(view -> {
                                                dialog_main.dismiss();
                                            });
                                            final Button btnYes = dialog_main.findViewById(R.id.btnYes);
                                            final Button btnNo = dialog_main.findViewById(R.id.btnNo);

                                            btnNo.setOnClickListener(view -> {
                                                try {
                                                    dialog_main.dismiss();
                                                    if (dialog_browser != null)
                                                        dialog_browser.dismiss();
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }
                                            });

                                            btnYes.setOnClickListener(view -> {
                                                try {
                                                    dialog_main.dismiss();
                                                    if (dialog_browser != null)
                                                        dialog_browser.dismiss();
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }

                                                // reset current session
                                                ResetCurrentDoc();
                                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                                        || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                                session = new LOCAL_SESSION(curActivity);

                                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                                // store document session
                                                SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                                editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                                editor.putString("CURRENT_TXTP", ORD.TXTP);
                                                editor.putString("CURRENT_MOD", "DEB");
                                                editor.putString("ACCOUNT", ORD.Account);
                                                editor.putString("PROCESS_TYPE", "");
                                                editor.apply();

                                                Intent intent = new Intent(curActivity, TerminalActivity.class);
                                                intent.putExtra("POSTILL", curPOSTill);
                                                intent.putExtra("USERGROUP", curUserGroup);
                                                intent.putExtra("DOCHEADER", ORD);
                                                intent.putExtra("ACCOUNT", curDebtor);
                                                intent.putExtra("TXTP", txtp);
                                                intent.putExtra("UPDATEORDER", false);
                                                intent.putExtra("IMPORTCSV", false);
                                                launchGActivity.launch(intent);
                                            });

                                            btnNo.setText("[CLOSE]");
                                            btnYes.setText("[OPEN]");

                                            title.setText(Utils.fromHtml("Open Document"));
                                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                                            dialog_main.show();
                                        } else {
                                            try {
                                                if (dialog_browser != null)
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            // reset current session
                                            ResetCurrentDoc();
                                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                            session = new LOCAL_SESSION(curActivity);

                                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                            // store document session
                                            SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                            editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                            editor.putString("CURRENT_TXTP", ORD.TXTP);
                                            editor.putString("CURRENT_MOD", "DEB");
                                            editor.putString("ACCOUNT", ORD.Account);
                                            editor.putString("PROCESS_TYPE", "");
                                            editor.apply();

                                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                                            intent.putExtra("POSTILL", curPOSTill);
                                            intent.putExtra("USERGROUP", curUserGroup);
                                            intent.putExtra("DOCHEADER", ORD);
                                            intent.putExtra("ACCOUNT", curDebtor);
                                            intent.putExtra("TXTP", txtp);
                                            intent.putExtra("UPDATEORDER", false);
                                            intent.putExtra("IMPORTCSV", false);
                                            launchGActivity.launch(intent);
                                        }
                                    }

                                } else {
                                    dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(values, 1)));
                                }
                            }

                            @Override
                            public void onActionError(Throwable ex) {

                            }
                        });
                    } else {
                        String error = "You Don't Have Access Rights For Sales Orders";
                        error += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                        error += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                        error += "Module: <strong>" + "TIL" + "</strong><br/>";
                        error += "Number: <strong>22</strong><br/>";
                        dlg.ErrorDialog(error);
                    }
                }

            });

            // The title uses the caller's txtp and docno rather than the header fields. CUTTING
            // takes precedence over the quotation check, and everything else is titled Order.
            if (ORD.UField3.equalsIgnoreCase("CUTTING")) {
                title.setText(Utils.fromHtml("Cutting Order: <b>#" + docno + "</b>"));
            } else if (txtp.equalsIgnoreCase("DEBQOT")) {
                title.setText(Utils.fromHtml("Quotation: <b>#" + docno + "</b>"));
            } else {
                title.setText(Utils.fromHtml("Order: <b>#" + docno + "</b>"));
            }

            dlg.StatusFullView(false, "");
            // Shown last, only after every view and listener has been set, so the user never sees
            // a half-filled dialog.
            dialog_view_doc.show();

        } catch (Exception e) {
            // Catches failures from the lookup and the dialog build only. Exceptions thrown later
            // inside the button handlers are not routed here.
            Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
        }
    }

}
