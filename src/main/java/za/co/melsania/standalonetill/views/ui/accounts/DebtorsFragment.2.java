package za.co.melsania.standalonetill.views.ui.accounts;
import android.util.SparseArray;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMstAddresses;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Fragment that pulls debtor accounts and their related tables from the server into local storage.
 */
public class DebtorsFragment extends CoreFragment {

    /**
     * Holds the subscription of each import started from this fragment.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Imports debtor data from the server into the local database on an io thread. Six sections
     * run in a fixed order: master, areas, pre-auths, contacts, addresses and transactions. Each
     * section is fetched in pages of pagemax rows. mem_reset adds "mem-reset"="Y" to every
     * section's request except transactions. The outcome is a SparseArray where key 0 holds the
     * code and key 1 the message. The code is "0" on success, "X" when any section reported a
     * server error or a failed save, and "E-0006" for no profile, no network or an exception.
     */
    void actImportRecord(boolean mem_reset) {
        try {
            // The wait status is shown before the background work starts and is hidden in onNext.
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable.fromCallable(() -> {
                SparseArray<String> res = new SparseArray<>();
                try {
                    // With no current profile, nothing is requested and the result reports the app
                    // as not registered.
                    if (GENESIS.CurrentProfile != null) {
                        String org_skip = GENESIS.API_LICENSE_SKIP;
                        // The license-skip flag is forced to "Y" while the import runs. The
                        // earlier value is kept here and put back after the transactions section.
                        GENESIS.API_LICENSE_SKIP = "Y";

                        // Company and branch are upper-cased once and used for every request and
                        // every fallback below.
                        String debtoco = GENESIS.CurrentProfile.CO.toUpperCase();
                        String debtbranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                        int days = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                        // The history window is never shorter than 3 days. A setting of 0, 1 or 2
                        // becomes 3, while a setting of 7 stays 7.
                        days = days <= 2 ? 3 : days;

                        // This is the date "days" days before now, for example 7 days back when
                        // the setting is 7. It is sent only with the transactions request.
                        Date valid_history = Utils.IncrementDay(new Date(), (days * -1));

                        // No request is made without a network connection. This case uses the same
                        // E-0006 code as the other failures.
                        if (!Utils.isNetworkConnected(curActivity)) {
                            res.put(0, "E-0006");
                            res.put(1, "Sorry, No Network Connection Found!");
                        } else {
                            StringBuilder var = new StringBuilder();
                            StringBuilder msg = new StringBuilder();


                            // All six endpoints sit under ServerURL + "V2" and the LOCAL-ACCOUNTS/
                            // path.
                            String url = GENESIS.connection.ServerURL + "V2";
                            String api = "LOCAL-ACCOUNTS/";
                            String url_debtor_master = Utils.CombineURL(url, api + "DEBMASTER");
                            String url_debarea = Utils.CombineURL(url, api + "DEBAREA");
                            String url_debpreauth = Utils.CombineURL(url, api + "DEBPREAUTH");
                            String url_debcontacts = Utils.CombineURL(url, api + "DEBCONTACTS");
                            String url_debmstaddress = Utils.CombineURL(url, api + "DEBMSTADDRESS");
                            String url_debtxan = Utils.CombineURL(url, api + "DEBTXAN_SUMMARY");

                            GENESIS.connection.getMainPostObject();
                            ListMultimap<String, String> values;
                            // The paging state is shared by all six sections and reset before each
                            // one. Each request asks for up to 1000 rows, and attach_url is always
                            // empty.
                            int page = 1;
                            int pagemax = 1000;
                            int total_pages = 1;
                            int act_total = 0;
                            boolean run = true;
                            String attach_url = "";
                            //Debtors Master
                            do {
                                // The status shows the page and, once a response has reported more
                                // than one page, the total. An example is "[2/5]*1000".
                                curActivity.dlg.publishStatus("Importing <strong>Debtors [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                // The master request uses the keys stkco/stkbranch, while every
                                // other section sends co/branch.
                                values.put("stkco", debtoco);
                                values.put("stkbranch", debtbranch);
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                // AddGlobalParams returns the map to send, so the result is
                                // assigned back to values.
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debtor_master, values, attach_url);
                                // A null response ends this section without adding a message. The
                                // later sections still run, and the overall result can still be
                                // "0".
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    // Only CODE "0" counts as success. Any other code adds the
                                    // server MESSAGE to var, tagged with the section name, and
                                    // stops this section.
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            // TOTAL_PAGES and RESULT_TOTAL are overwritten on
                                            // every page, so the summary count is whatever the
                                            // last successful page reported.
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBMaster ObjLocal = JSONObjectConvert.JSON2DEBMASTER(json);
                                                    // Rows with an empty Account are skipped and never
                                                    // saved.
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        // For a master row with no company, both company and
                                                        // branch are taken from the shared branch settings
                                                        // (SHDEBCO/SHDEB), not from the current profile. The
                                                        // other sections fill in the profile's company and
                                                        // branch instead.
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = GENESIS.SHARE_BRANCH.SHDEBCO;
                                                            ObjLocal.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                                                        }
                                                        // A failed save is recorded in var but does not stop
                                                        // the import. Any such entry makes the final code
                                                        // "X".
                                                        boolean update_success = ACCDB.updateDEBMaster(ObjLocal);
                                                        if (!update_success) {
                                                            var.append("Failed Local Save <strong>");
                                                            var.append(ObjLocal.Name);
                                                            var.append("(");
                                                            var.append(ObjLocal.Account);
                                                            var.append(")");
                                                            var.append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            // The next page comes from the PAGE value in the
                                            // response, not from the local counter. For example,
                                            // PAGE 3 leads to a request for page 4, and the loop
                                            // ends once that number passes TOTAL_PAGES.
                                            page = currentpage + 1;
                                        }
                                    } else {
                                        var.append("[DEBMASTER]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            // A section adds a summary line only when the server reported a
                            // non-zero RESULT_TOTAL.
                            if (act_total > 0) {
                                msg.append("Debtors<strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }


                            //Debtors Area
                            page = 1;
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Areas [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debarea, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBArea ObjLocal = JSONObjectConvert.JSON2DEBAREA(json);
                                                    // Area rows with an empty AREA code are skipped.
                                                    if (!ObjLocal.AREA.isEmpty()) {
                                                        // For an area row only the company is filled in. The
                                                        // branch is left as it came from the server.
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                        }
                                                        // Areas are saved through myDB, while every other
                                                        // section saves through ACCDB.
                                                        boolean update_success = myDB.updateDEBArea(ObjLocal);
                                                        if (!update_success) {
                                                            var.append("Failed Local Save <strong>");
                                                            var.append(ObjLocal.DESCRIPTION);
                                                            var.append("(");
                                                            var.append(ObjLocal.AREA);
                                                            var.append(")");
                                                            var.append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        }
                                    } else {
                                        var.append("[DEBAREA]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's Area <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            //Debtors Pre Auth
                            page = 1;
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Pre-Auths [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debpreauth, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBPreAuth ObjLocal = JSONObjectConvert.JSON2DEBPREAUTH(json);
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                            ObjLocal.Branch = debtbranch;
                                                        }
                                                        // The save result is not checked here, so a failed
                                                        // pre-auth save adds nothing to var and does not
                                                        // change the overall code.
                                                        ACCDB.updateDEBPreAuth(ObjLocal);
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        }
                                    } else {
                                        var.append("[DEBPREAUTH]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's PreAuth <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            //Debtors Contacts
                            ACCDB.deleteDEBContacts();
                            page = 1;
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Contacts [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debcontacts, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBContact ObjLocal = JSONObjectConvert.JSON2DEBCONTACT(json);
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                            ObjLocal.Branch = debtbranch;
                                                        }
                                                        // The save result is not checked, so contact save
                                                        // failures are not reported.
                                                        ACCDB.updateDEBContact(ObjLocal);
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        }
                                    } else {
                                        var.append("[DEBCONTACTS]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's Contacts <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            //Debtors Address
                            ACCDB.deleteDEBMstAddresses();
                            page = 1;
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Address [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                if (mem_reset) {
                                    values.put("mem-reset", "Y");
                                }
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debmstaddress, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    DEBMstAddresses ObjLocal = JSONObjectConvert.JSON2DEBMSTADDRESS(json);
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                            ObjLocal.Branch = debtbranch;
                                                        }
                                                        // The save result is not checked, so address save
                                                        // failures are not reported.
                                                        ACCDB.updateDEBMstAddresses(ObjLocal);
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        }
                                    } else {
                                        var.append("[DEBMSTADDRESS]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's Address <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            //Debtors Transactions
                            page = 1;
                            total_pages = 1;
                            act_total = 0;
                            run = true;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Debtor's Transactions [" + page + ((total_pages > 1) ? "/" + total_pages : "") + "]*" + pagemax + "</strong>...");
                                values = ArrayListMultimap.create();
                                values.put("co", debtoco);
                                values.put("branch", debtbranch);
                                // Transactions are limited by the valid_history date, formatted
                                // with GENESIS.dateFormat. This request never sends mem-reset.
                                values.put("valid_history", GENESIS.dateFormat.format(valid_history));
                                values.put("page", String.valueOf(page));
                                values.put("pagemax", String.valueOf(pagemax));
                                values.put("pagination", "Y");
                                values = GENESIS.connection.AddGlobalParams(values, false);
                                JsonObject response = GENESIS.connection.web.HttpRequestJsonObject(url_debtxan, values, attach_url);
                                if (response != null) {
                                    String err_no = ObjectJsonUtils.JSON_String(response, "CODE");
                                    if (err_no.equalsIgnoreCase("0")) {
                                        JsonElement jele = response.get("RESULT");
                                        if (jele instanceof JsonArray) {
                                            JsonArray jsonArrayResult = response.getAsJsonArray("RESULT");
                                            total_pages = ObjectJsonUtils.JSON_Int(response, "TOTAL_PAGES");
                                            act_total = ObjectJsonUtils.JSON_Int(response, "RESULT_TOTAL");
                                            int currentpage = ObjectJsonUtils.JSON_Int(response, "PAGE");

                                            // The stored transactions for this company and branch
                                            // are cleared only when the response carries rows, so
                                            // an empty result leaves what is already stored in
                                            // place.
                                            if (!jsonArrayResult.isEmpty()) {
                                                ACCDB.deleteDEBTxan(debtoco, debtbranch);
                                            }


                                            for (int ix = 0; ix < jsonArrayResult.size(); ix++) {
                                                JsonElement element = jsonArrayResult.get(ix);
                                                JsonObject json = element.getAsJsonObject();
                                                if (json != null) {
                                                    // LINE is read from the raw JSON because it is used
                                                    // only to set OldTxan.
                                                    String line = ObjectJsonUtils.JSON_String(json, "LINE");
                                                    DEBTxan ObjLocal = JSONObjectConvert.JSON2DEBTXAN(json);
                                                    if (!ObjLocal.Account.isEmpty()) {
                                                        if (ObjLocal.CO.isEmpty()) {
                                                            ObjLocal.CO = debtoco;
                                                            ObjLocal.Branch = debtbranch;
                                                        }
                                                        // OldTxan is "Y" when the row has a non-empty LINE
                                                        // field and "N" when LINE is empty or absent.
                                                        ObjLocal.OldTxan = (line.isEmpty()) ? "N" : "Y";
                                                        boolean update_success = ACCDB.updateDEBTxan(ObjLocal);
                                                        if (!update_success) {
                                                            // A transaction failure is identified by recID and
                                                            // Account, not by a name.
                                                            var.append("Failed Local Save <strong>");
                                                            var.append(ObjLocal.recID);
                                                            var.append("(");
                                                            var.append(ObjLocal.Account);
                                                            var.append(")");
                                                            var.append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            page = currentpage + 1;
                                        }
                                    } else {
                                        var.append("[DEBTXAN_SUMMARY]");
                                        var.append(ObjectJsonUtils.JSON_String(response, "MESSAGE"));
                                        var.append("<br/>");
                                        run = false;
                                        break;
                                    }
                                } else {
                                    run = false;
                                    break;
                                }
                            } while (page <= total_pages && run);
                            if (act_total > 0) {
                                msg.append("Debtor's Transactions <strong>");
                                msg.append(act_total);
                                msg.append("</strong> Imported!<br/>");
                            }

                            // This restores the license-skip flag captured before the import
                            // started.
                            GENESIS.API_LICENSE_SKIP = org_skip;
                            // Any entry in var turns the whole result into "X", with var as the
                            // message. The success summary in msg is then dropped, even though the
                            // later sections still ran.
                            if (var.toString().isEmpty()) {
                                res.put(0, "0");
                                if (msg.toString().isEmpty()) {
                                    res.put(1, "Done, nothing Found To Imported");
                                } else {
                                    res.put(1, msg.toString());
                                }

                            } else {
                                res.put(0, "X");
                                res.put(1, var.toString());
                            }
                        }

                    } else {
                        res.put(0, "E-0006");
                        res.put(1, "Sorry, App is Not Registered!");
                    }

                } catch (Exception e) {
                    e.fillInStackTrace();
                    // Any exception in the import becomes code E-0006 with a readable message, and
                    // key 2 is set to an empty string.
                    res.put(0, "E-0006");
                    res.put(1, UserMessage.friendly(e));
                    res.put(2, "");
                }
                // fromCallable emits this single result once and then completes.
                return res;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is kept in disposables so it can be disposed
                            // together with the others held there.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> res) {
                            try {
                                // The wait status is hidden before any dialog is shown.
                                curActivity.dlg.StatusView(false, "");
                                String ERRNO = Utils.Number_Map_String(res, 0);
                                String ERRMSG = Utils.Number_Map_String(res, 1);
                                // An empty code shows the message as an error.
                                if (!ERRNO.isEmpty()) {
                                    // Only "0" counts as success. Both "X" and "E-0006" go to the
                                    // error dialog.
                                    boolean success = (ERRNO.equalsIgnoreCase("0"));
                                    if (success) {
                                        // The view is refreshed whether the success dialog closes
                                        // normally or reports an error.
                                        curActivity.dlg.SuccessDialog(ERRMSG, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                RefreshMethod(1);
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(ERRMSG);
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(ERRMSG);
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            // This catches failures while showing the status or building the subscription, before
            // any background work runs.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
