package za.co.melsania.genesissystems.views;
import android.util.Log;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.CommonSysParams;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.CoreActivity;

/**
 * Screen that pulls system parameters, user and usergroup access, and user and usergroup
 * parameters from the server into the local database, one paged section at a time.
 */
public class ServerImportActivity extends CoreActivity {


    JsonObject obj_result, jsonObj;
    JsonArray RESULT;
    JSONObject MainPost;

    final String API_URL;
    private String BRANCH, CO;

    final String PAGE_MAX_STR;
    int page_no;
    int TOTAL_PAGES, RESULT_TOTAL;
    boolean has_erros;
    /**
     * True means all parameter and access tables are cleared first and rows are bulk-inserted.
     * False means each row is updated in place.
     */
    boolean remove_old_data;
    private boolean mem_reset;

    ListMultimap<String,String> params;
    StringBuilder import_errors,import_success;
    String mainPostBody, FullURL;
    boolean optParametersAndAccess;
    /**
     * Imports each section in a fixed order: system parameters, then user access and user
     * parameters, then usergroup access and usergroup parameters, then default group access. Every
     * section resets page_no, TOTAL_PAGES, RESULT_TOTAL and has_erros before paging.
     */
    private void import_Parameters() {
        if (optParametersAndAccess) {
            // Clearing happens before any request. If the import then fails, the tables stay empty
            // or partly filled.
            if (remove_old_data) {
                myDB.clearSysUserGroupAccess();
                myDB.clearSysUserAccess();
                myDB.clearSysUserParam();
                myDB.clearSysParams();
            }
            import_errors = new StringBuilder();
            import_success = new StringBuilder();

            //PARAMETERS
            page_no = 1;
            // TOTAL_PAGES starts at 1 so the do-while runs at least once. The status line shows
            // "/N" only after the server has reported more than one page.
            TOTAL_PAGES = 1;
            RESULT_TOTAL = 0;
            has_erros = false;
            do {
                dlg.publishStatus("Importing <strong>Parameters [" +
                        (page_no) + (TOTAL_PAGES > 1 ? "/"+TOTAL_PAGES : "") +
                        "]*" + 1000 + "</strong>...");
                FullURL = Utils.CombineURL(API_URL,"LOCAL-GET/SYS-PARAMETERS");

                // A fresh multimap is built for every request. ArrayListMultimap appends on put,
                // so reusing it would send "page" and the other keys once per earlier page.
                params = ArrayListMultimap.create();
                params.put("co_code",CO);
                params.put("branch_code",BRANCH);
                params.put("page", String.valueOf(page_no));
                params.put("pagemax", PAGE_MAX_STR);
                params.put("pagination", "Y");
                // "mem-reset" is only sent when mem_reset is set. When it is unset, the key is
                // omitted rather than sent as "N".
                if (mem_reset) params.put("mem-reset", "Y");
                params = GENESIS.connection.AddGlobalParams(params,false);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                        params, mainPostBody);
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                            RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                            // The next page comes from the server's reported PAGE, not a local
                            // counter. For example, PAGE 2 with TOTAL_PAGES 3 becomes page_no 3
                            // after the increment below, so page 3 is fetched next.
                            page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                            List<SysParameter> systemParameters = new ArrayList<>();
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj == null) continue;
                                String MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                int PARAMNO = ObjectJsonUtils.JSON_Int(jsonObj, "PARAMNO");
                                String PARAMVALUE = ObjectJsonUtils.JSON_String(jsonObj, "PARAMVALUE");
                                String PARAMNAME = ObjectJsonUtils.JSON_String(jsonObj, "PARAMNAME");
                                // APP rows never reach the system parameter tables. They only
                                // update an app parameter that already exists under SYS/SYS,
                                // whatever CO and BRANCH are. Unknown numbers are dropped.
                                if (MODCODE.equalsIgnoreCase("APP")) {
                                    // Numbers listed in GENESIS.bad_app_param are never
                                    // overwritten from the server.
                                    if (Arrays.stream(GENESIS.bad_app_param).anyMatch(item -> item == PARAMNO))
                                        continue;
                                    AppParam appParam = myDB.getAppParam("SYS", "SYS", PARAMNO);
                                    if (appParam != null) {
                                        // Rows flagged as system (IsSystem "Y") keep their local
                                        // value. Only the other rows take the server value.
                                        if (!appParam.IsSystem.equalsIgnoreCase("Y"))
                                            myDB.updateAppParam("SYS", "SYS", PARAMNO, PARAMVALUE);
                                    }
                                    continue;
                                }
                                SysParameter parameter = new SysParameter();
                                // Top-level parameters keep the CO and BRANCH sent in each row.
                                // The other sections stamp the local CO and BRANCH instead.
                                parameter.CO = ObjectJsonUtils.JSON_String(jsonObj, "CO");
                                parameter.Branch = ObjectJsonUtils.JSON_String(jsonObj, "BRANCH");
                                parameter.MODCODE = MODCODE;
                                parameter.paramNO = PARAMNO;
                                parameter.paramValue = PARAMVALUE;
                                parameter.paramName = PARAMNAME;
                                // Rows with a parameter number of 0 or less are dropped after the
                                // object is built, so none of them is stored.
                                if (parameter.paramNO <= 0) continue;
                                if (remove_old_data)
                                    systemParameters.add(parameter);
                                else
                                    myDB.updateSysParameter(parameter);

                            }
                            // Parameters are bulk-inserted once per page. Pages stored before a
                            // later failing page stay in the cleared tables.
                            if (remove_old_data) myDB.createSysParameter(systemParameters);
                            page_no++;
                        }
                    } else {
                        // A CODE other than "0" stops the section and records the server's
                        // MESSAGE. A null response stops it with no message text.
                        has_erros = true;
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                    }
                } else {
                    has_erros = true;
                }
            } while (page_no <= TOTAL_PAGES && !has_erros);
            // RESULT_TOTAL is the server's figure from the last successful page. It is not a count
            // of rows stored, because APP rows and rows with non-positive numbers are skipped.
            if (RESULT_TOTAL > 0) import_success.append("Parameters <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            //USERS
            List<SysUser> systemUsers = myDB.getSysUsers();
            List<SysAccess> systemAccesses = new ArrayList<>();
            List<SysParameter> systemParameters = new ArrayList<>();
            // User codes come from the local user table. If there are no local users, both user
            // sections are skipped entirely.
            JSONArray codesString = new JSONArray();
            for (SysUser systemUser : systemUsers) {
                codesString.put(systemUser.USERCODE);
            }
            if (codesString.length() > 0) {
                //User Access
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    // User and usergroup sections catch any exception per page and turn it into an
                    // import error. The parameters section above has no such guard.
                    try {
                        dlg.publishStatus("Importing <strong>User Access [" +
                                (page_no) + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") +
                                "]*" + 1000 + "</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USER-ACCESS");

                        params = ArrayListMultimap.create();
                        params.put("co_code", CO);
                        params.put("branch_code", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        if (mem_reset) params.put("mem-reset", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        MainPost = GENESIS.connection.getMainPostObject();
                        MainPost.put("usercodes", codesString);
                        mainPostBody = mainPostBody;
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                                params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    // As above, paging follows the server's PAGE value.
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null) continue;
                                        SysAccess access = new SysAccess();
                                        access.CO = CO;
                                        access.Branch = BRANCH;
                                        access.MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                        access.USERCODE = ObjectJsonUtils.JSON_String(jsonObj, "USERCODE");
                                        // A blank USERGROUP marks this as a user-level access row.
                                        access.USERGROUP = "";
                                        access.AccessNO = ObjectJsonUtils.JSON_Int(jsonObj, "ACCESSNO");
                                        access.AccessValue = ObjectJsonUtils.JSON_String(jsonObj, "OPTIONS");
                                        // An empty OPTIONS value is stored as "N" rather than an
                                        // empty string.
                                        if (access.AccessValue.isEmpty()) access.AccessValue = "N";
                                        // Access numbers of 0 or less are skipped.
                                        if (access.AccessNO <= 0) continue;
                                        if (remove_old_data)
                                            systemAccesses.add(access);
                                        else
                                            myDB.updateSysUserAccess(access, true);

                                    }
                                    page_no++;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    }catch (Exception ex){
                        has_erros = true;
                        import_errors.append(ex.getMessage()).append("<br/>");
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                // The success line is added before the bulk insert below.
                if (RESULT_TOTAL > 0)
                    import_success.append("User Access <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                // Runs after paging ends, including after an error, so rows from pages fetched
                // before the failure are still written.
                if (remove_old_data) myDB.createSysUserAccess(systemAccesses);

                //USER PARAMETERS
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {

                    try {
                        dlg.publishStatus("Importing <strong>User Parameters [" +
                                (page_no) + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") +
                                "]*" + 1000 + "</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USER-PARAMETERS");

                        params = ArrayListMultimap.create();
                        params.put("co_code", CO);
                        params.put("branch_code", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        if (mem_reset) params.put("mem-reset", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        MainPost = GENESIS.connection.getMainPostObject();
                        MainPost.put("usercodes", codesString);
                        mainPostBody = mainPostBody;
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                                params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null) continue;
                                        SysParameter parameter = new SysParameter();
                                        parameter.CO = CO;
                                        parameter.Branch = BRANCH;
                                        parameter.MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                        parameter.USERCODE = ObjectJsonUtils.JSON_String(jsonObj, "USERCODE");
                                        parameter.USERGROUP = "";
                                        parameter.paramNO = ObjectJsonUtils.JSON_Int(jsonObj, "PARAMNO");
                                        parameter.paramValue = ObjectJsonUtils.JSON_String(jsonObj, "PARAMVALUE");
                                        // User parameter numbers of 0 or less are skipped.
                                        if (parameter.paramNO <= 0) continue;
                                        if (remove_old_data)
                                            systemParameters.add(parameter);
                                        else
                                            myDB.updateSysUserParam(parameter, true);


                                    }
                                    page_no++;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    }catch (Exception ex){
                        has_erros = true;
                        import_errors.append(ex.getMessage()).append("<br/>");
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("User Parameters <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                // Only rows gathered from pages that succeeded are inserted.
                if (remove_old_data) myDB.createSysUserParam(systemParameters);
            }

            //USERGROUPS
            systemAccesses = new ArrayList<>();
            systemParameters = new ArrayList<>();
            // Only active usergroups of the current CO are sent. With none, both usergroup
            // sections are skipped.
            List<SysUserGroup> sysUserGroups = myDB.getSysUserGroups_Active(CO);
            JSONArray codesStringGrp = new JSONArray();
            for (SysUserGroup sysUserGroup : sysUserGroups) {
                codesStringGrp.put(sysUserGroup.USERGROUP);
            }
            if (codesStringGrp.length() > 0) {
                //Usergroup Access
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {

                    try {
                        dlg.publishStatus("Importing <strong>Usergroup Access [" +
                                (page_no) + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") +
                                "]*" + 1000 + "</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USERGROUP-ACCESS");

                        params = ArrayListMultimap.create();
                        params.put("co_code", CO);
                        params.put("branch_code", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        if (mem_reset) params.put("mem-reset", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        MainPost = GENESIS.connection.getMainPostObject();
                        MainPost.put("usergroups", codesStringGrp);
                        mainPostBody = mainPostBody;
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                                params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    // As above, paging follows the server's PAGE value.
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null) continue;
                                        SysAccess access = new SysAccess();
                                        access.CO = CO;
                                        access.Branch = BRANCH;
                                        access.MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                        // A blank USERCODE marks this as a group-level access row,
                                        // the mirror of the user access section.
                                        access.USERCODE = "";
                                        access.USERGROUP = ObjectJsonUtils.JSON_String(jsonObj, "USERGROUP");
                                        access.AccessName = ObjectJsonUtils.JSON_String(jsonObj, "ACCESSNAME");
                                        access.AccessNO = ObjectJsonUtils.JSON_Int(jsonObj, "ACCESSNO");
                                        access.AccessValue = ObjectJsonUtils.JSON_String(jsonObj, "OPTIONS");
                                        if (access.AccessValue.isEmpty()) access.AccessValue = "N";
                                        // Access numbers of 0 or less are skipped.
                                        if (access.AccessNO <= 0) continue;
                                        if (remove_old_data)
                                            systemAccesses.add(access);
                                        else
                                            myDB.updateSysUserGroupAccess(access, true);

                                    }
                                    page_no++;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    }catch (Exception ex){
                        has_erros = true;
                        import_errors.append(ex.getMessage()).append("<br/>");
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Usergroup Access <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                // Written after paging ends, even when a page failed part way.
                if (remove_old_data) myDB.createSysUserGroupAccess(systemAccesses);
                //USERGROUP PARAMETERS
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    try {
                        dlg.publishStatus("Importing <strong>Usergroup Parameters [" +
                                (page_no) + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") +
                                "]*" + 1000 + "</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USERGROUP-PARAMETERS");

                        params = ArrayListMultimap.create();
                        params.put("co_code", CO);
                        params.put("branch_code", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        if (mem_reset) params.put("mem-reset", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        MainPost = GENESIS.connection.getMainPostObject();
                        MainPost.put("usergroups", codesStringGrp);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                                params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    // As above, paging follows the server's PAGE value.
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null) continue;
                                        SysParameter parameter = new SysParameter();
                                        parameter.CO = CO;
                                        parameter.Branch = BRANCH;
                                        parameter.MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                        parameter.USERCODE = "";
                                        // The name starts empty and is filled from the local
                                        // common parameter table when a match exists.
                                        parameter.paramName = "";
                                        parameter.USERGROUP = ObjectJsonUtils.JSON_String(jsonObj, "USERGROUP");
                                        parameter.paramNO = ObjectJsonUtils.JSON_Int(jsonObj, "PARAMNO");
                                        parameter.paramValue = ObjectJsonUtils.JSON_String(jsonObj, "PARAMVALUE");
                                        // Parameter numbers of 0 or less are skipped before the
                                        // name lookup.
                                        if (parameter.paramNO <= 0) continue;
                                        // A failed name lookup is only logged. The parameter is
                                        // still stored, with an empty name.
                                        try {
                                            CommonSysParams cParam = myDB.getSysCommonParameter("U", parameter.MODCODE, parameter.paramNO);
                                            if (cParam != null) {
                                                parameter.paramName = cParam.PARMNAME;
                                            }
                                        } catch (Exception ex) {
                                            Log.e("IMPORT", "{COMMON-PARAMETERS}" + ex.getMessage());
                                        }
                                        if (remove_old_data)
                                            systemParameters.add(parameter);
                                        else
                                            myDB.updateSysUserGroupParam(parameter, true);


                                    }
                                    page_no++;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    }catch (Exception ex){
                        has_erros = true;
                        import_errors.append(ex.getMessage()).append("<br/>");
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Usergroup Parameters <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                // Written after paging ends, even when a page failed part way.
                if (remove_old_data) myDB.createSysUserGroupParam(systemParameters);
            }

            // Default access is generated for every active group from the SYS/SYS/SYS/APP
            // template. This runs whether or not the group imports above succeeded, and whether or
            // not old data was removed.
            List<SysAccess> defAccess = myDB.getSysUserGroupAccesses("SYS", "SYS", "SYS", "APP");
            for (SysUserGroup usergroup : sysUserGroups) {
                Utils.GenerateDefaultAccess(myDB, CO, BRANCH, usergroup.USERGROUP, defAccess);
            }
        }else {
            // Nothing is imported when optParametersAndAccess is off. Only this message is
            // reported.
            import_success.append("Skip Imported!<br/>");
        }
        // Errors and successes from every section are reported together at the end. The HTML
        // fragments are joined with "<br/>".
        StatusUpdate(2, import_errors.toString(), import_success.toString());
    }

}
