package za.co.melsania.genesissystems.views;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.CoreActivity;

public class ServerImportActivity extends CoreActivity {

    StringBuilder import_errors, import_success;
    boolean has_erros, remove_old_data , optUsers;
    int page_no, TOTAL_PAGES, RESULT_TOTAL;
    private String CO, BRANCH;
    String FullURL;
    final String API_URL;
    final String PAGE_MAX_STR;
    String mainPostBody;
    ListMultimap<String, String> params;
    JsonObject obj_result, jsonObj;
    JsonArray RESULT;

    // --------------------------- [ Import Users ] ---------------------------

    // Pulls users and user groups from the server page by page into the local database
    // and reports the outcome.
    private void import_Users() {
        if(optUsers){
            if (remove_old_data) {
                myDB.clearSysUser();
                myDB.clearSysUserGroup();
            }
            import_errors = new StringBuilder();
            import_success = new StringBuilder();
            page_no = 1;
            // Starting at 1 makes the first request run and keeps the "/total" part out of the
            // status until the server reports a page count.
            TOTAL_PAGES = 1;
            RESULT_TOTAL = 0;
            has_erros = false;

            // The user table is cleared here whatever remove_old_data says, so each run replaces
            // every local user with the server's list.
            myDB.clearSysUser();

            do {
                dlg.publishStatus("Importing <strong>Users [" + page_no + ((TOTAL_PAGES > 1) ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-AUTH/SYSUSERS");

                params = ArrayListMultimap.create();
                params.put("co", CO);
                params.put("branch", BRANCH);
                params.put("keyword", "");
                params.put("page", String.valueOf(page_no));
                params.put("pagemax", PAGE_MAX_STR);
                params.put("pagination", "Y");
                // The map returned here is the one sent, so it replaces the local map.
                params = GENESIS.connection.AddGlobalParams(params, false);

                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                if(obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {

                            RESULT = obj_result.getAsJsonArray("RESULT");
                            TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                            RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                            // The page number comes back from the server and is then incremented,
                            // so the loop follows the server's paging. For example, with
                            // TOTAL_PAGES 3 the reply for page 3 moves page_no to 4 and the loop
                            // stops.
                            page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");

                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    SysUser obj = JSONObjectConvert.JSON2USER(jsonObj);
                                    // Entries with an empty USERCODE are skipped and not reported.
                                    if (!obj.USERCODE.isEmpty()) {
                                        // Only users without a default company take the current
                                        // company and branch. A user with a company keeps its own
                                        // branch too.
                                        if (obj.DEFCO.isEmpty()) {
                                            obj.DEFCO = CO;
                                            obj.DEFBRANCH = BRANCH;
                                        }
                                        import_success.append("User <strong>" + obj.USERNAME + "(" + obj.USERCODE + ")" + "</strong> Imported!<br/>");
                                        myDB.updateSysUser(obj);
                                    }
                                }
                            }
                            page_no++;
                        }
                    } else {
                        // Any CODE other than "0" ends the loop, and the server's MESSAGE is kept
                        // for the report.
                        has_erros = true;
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE") + "<br/>");
                    }
                } else {
                    // A missing response also ends the loop, but no message is added.
                    has_erros = true;
                }
            } while (!(page_no > TOTAL_PAGES) && !has_erros);

            //Usergroups
            page_no = 1;
            TOTAL_PAGES = 1;
            RESULT_TOTAL = 0;
            // Resetting the flag lets the group import run even if the user import failed. The two
            // message builders are kept, so the final report covers both phases.
            has_erros = false;

            // Groups are likewise always cleared before they are imported.
            myDB.clearSysUserGroup();

            do {
                dlg.publishStatus("Importing <strong>Usergroups [" + page_no + ((TOTAL_PAGES > 1) ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-AUTH/SYSUSERGROUP");

                params = ArrayListMultimap.create();
                params.put("co", CO);
                params.put("branch", BRANCH);
                params.put("keyword", "");
                params.put("page", String.valueOf(page_no));
                params.put("pagemax", PAGE_MAX_STR);
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                if(obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {

                            RESULT = obj_result.getAsJsonArray("RESULT");
                            TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                            RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                            page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");

                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    SysUserGroup obj = JSONObjectConvert.JSON2USERGROUP(jsonObj);
                                    if (!obj.USERGROUP.isEmpty()) {
                                        // Every imported group is tied to the current company,
                                        // whatever the server sent.
                                        obj.CO = CO;
                                        import_success.append("Usergroup <strong>" + obj.GROUPDESC + "(" + obj.USERGROUP + ")" + "</strong> Imported!<br/>");
                                        myDB.updateSysUserGroup(obj);
                                    }
                                }
                            }
                            page_no++;
                        }
                    } else {
                        has_erros = true;
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE") + "<br/>");
                    }
                } else {
                    has_erros = true;
                }
            } while (!(page_no > TOTAL_PAGES) && !has_erros);

        }else{
            import_success.append("Skip Imported!<br/>");
        }
        StatusUpdate(1,import_errors.toString(),import_success.toString());
    }

}
