package za.co.melsania.genesissystems.views;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.widgets.CoreActivity;

@SuppressWarnings("unchecked")
public class ServerImportActivity  extends CoreActivity {

    final String API_URL;
    String FullURL;
    JsonObject obj_result;

    StringBuilder import_errors;
    StringBuilder import_success;

    private String CO, BRANCH;

    private boolean mem_reset;

    JsonObject jsonObj;
    JsonArray RESULT;

    String mainPostBody;
    ListMultimap<String, String> params;

    boolean optCompanyAndBranches, remove_old_data, IMPORT_ALL_BRANCHES;


    /**
     * Runs three requests in a fixed order (company, branches, shared branches), reusing the
     * fields params, obj_result, RESULT and jsonObj. All messages collect in import_success and
     * import_errors and are reported once, through StatusUpdate at the end.
     */
    private void import_Store () {

        if (optCompanyAndBranches) {
            // Clearing runs before any request, so if a request fails the company or branch table
            // stays empty. Shared-branch rows are never cleared here, only updated.
            if (remove_old_data) {
                 myDB.clearSysCompany();
                 myDB.clearSysBranch();
            }

            dlg.publishStatus("Importing <strong>Company</strong>...");

            FullURL = Utils.CombineURL(API_URL,"LOCAL-GET/COMPANY");
            // params is rebuilt for each request so that keys such as co_code do not carry over to
            // the next call. AddGlobalParams's return value replaces it.
            params = ArrayListMultimap.create ();
            params = GENESIS.connection.AddGlobalParams (params, false);
            params.put("co_code", CO);
            // The mem-reset flag is sent separately with each of the three requests.
            if (mem_reset) params.put("mem-reset", "Y");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);

            // A null response adds nothing to import_errors, and the next step still runs.
            if (obj_result != null) {

                // Only a CODE of "0" is treated as success; any other code appends the server's
                // MESSAGE.
                if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {

                    // If RESULT is missing or not an array, nothing is imported and no error is
                    // recorded.
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");

                        for (int i = 0; i < RESULT.size(); i++) {
                            // Each RESULT element must be a JSON object, because Gson's
                            // getAsJsonObject throws otherwise.
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysCompany model = JSONObjectConvert.JSON2COMPANY(jsonObj);

                                // Rows with an empty CO are skipped without a message.
                                if (!model.CO.isEmpty()) {
                                    import_success.append("Company <strong>").append(model.CONAME).append("(").append(model.CO).append(")").append("</strong> Imported!<br/>");
                                    myDB.updateSysCompany(model);
                                }
                            }
                        }
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                }
            }

            curActivity.dlg.publishStatus("Importing <strong>Branch</strong>...");

            FullURL = Utils.CombineURL(API_URL,"LOCAL-GET/BRANCHES");
            params = ArrayListMultimap.create ();
            params = GENESIS.connection.AddGlobalParams (params, false);
            // With IMPORT_ALL_BRANCHES set, no co or branch filter is sent.
            if (!IMPORT_ALL_BRANCHES) {
                params.put("co_code", CO);
                params.put("branch_code", BRANCH);
            }
            if (mem_reset) params.put("mem-reset", "Y");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);

            if (obj_result != null) {

                if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {

                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");

                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysBranch model = JSONObjectConvert.JSON2BRANCH(jsonObj);

                                if (!model.CO.isEmpty()) {
                                    import_success.append("Branch <strong>").append(model.BRName).append("(").append(model.CO)
                                            .append("/").append(model.Branch).append(")").append("</strong> Imported!<br/>");

                                    myDB.updateSysBranch(model);
                                }
                            }
                        }
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                 }
            }

            curActivity.dlg.publishStatus("Importing <strong>Share Branch</strong>...");

            FullURL = Utils.CombineURL(API_URL,"LOCAL-GET/SHAREDBRANCH");
            params = ArrayListMultimap.create ();
            params = GENESIS.connection.AddGlobalParams (params, false);
            if (!IMPORT_ALL_BRANCHES) {
                // This endpoint takes the keys "co" and "branch", not "co_code" and "branch_code".
                params.put("co", CO);
                params.put("branch", BRANCH);
            }
            if (mem_reset) params.put("mem-reset", "Y");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);

            if (obj_result != null) {

                if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {

                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");

                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SYSBRSHARE model = JSONObjectConvert.JSON2SYSBRSHARE(jsonObj);

                                if (!model.CO.isEmpty()) {
                                    import_success.append("Branch <strong>").append(model.BRANCH).append("(").append(model.CO)
                                            .append("/").append(model.BRANCH).append(")").append("</strong> Imported!<br/>");

                                    myDB.updateSysBrShare(model);
                                }
                            }
                        }
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                }
            }

        } else
            import_success.append("Skip Imported!<br/>");

        // This runs on both paths, including when the import was skipped.
        StatusUpdate(0, import_errors.toString(), import_success.toString());
    }

}
