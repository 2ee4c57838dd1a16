package za.co.melsania.genesissystems.views;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SVMJobDetails;
import za.co.melsania.genesissystems.model.SVMJobHeader;
import za.co.melsania.genesissystems.model.SVMJobImages;
import za.co.melsania.genesissystems.model.SVMJobTeam;
import za.co.melsania.genesissystems.model.SVMLineOfBusMst;
import za.co.melsania.genesissystems.model.SVMProjectMst;
import za.co.melsania.genesissystems.model.SVMTechBillCodes;
import za.co.melsania.genesissystems.model.SVMTechMaster;
import za.co.melsania.genesissystems.model.SVMTimeSheetCats;
import za.co.melsania.genesissystems.widgets.CoreActivity;

/**
 * Imports SVM reference data and job records from the server into the local
 * database, reporting progress and collecting errors along the way.
 */
public class ServerImportActivity extends CoreActivity{

    final String API_URL;
    String FullURL;
    ListMultimap<String, String> params;
    JsonObject jsonObj;
    JsonArray RESULT;
    String mainPostBody;
    JsonObject obj_result;
    private String CO;
    private String BRANCH;
    /**
     * Messages are built as HTML fragments ending in <br/>, while server MESSAGE text is appended
     * as it comes.
     */
    StringBuilder import_errors;
    StringBuilder import_success;
    boolean remove_old_data;

    private void import_SVM(){
        // The whole import runs only while the SVM module is current; for any other module this
        // method does nothing.
        if(GENESIS.CURRENT_MODULE.equalsIgnoreCase("SVM")){

            // All SVM tables are wiped before any request is made, so if a later request fails or
            // returns nothing, that table stays empty until the next import.
            if(remove_old_data){
                myDB.clearSVMTechMaster();
                myDB.clearSVMJobDetails(false);
                myDB.clearSVMJobHeader(false);
                myDB.clearSVMSLA();
                myDB.clearSVMJobGeo();
                myDB.clearSVMLineOfBusMst();
                myDB.clearSVMProjectMst();
                myDB.clearSVMSLARates();
                myDB.clearSVMTechBillCodes();
                myDB.clearSVMTripRate();
                myDB.clearSVMTimeSheetCats();
                myDB.clearSVMTimeSheet(false);
            }

            //Timesheet Categories
            dlg.publishStatus("Importing <strong>Timesheet Categories</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMTIMESHEETCATS");
            // A fresh multimap is needed for each section. ArrayListMultimap.put appends rather
            // than replaces, so reusing it would send "co", "branch" and "keyword" twice.
            params = ArrayListMultimap.create();
            // AddGlobalParams returns the map to use, so its result replaces params before the
            // section's own keys are added.
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            // A CODE of "0" means success. A null response adds nothing to import_errors, so a
            // failed request for this section goes unreported.
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                // If RESULT is missing or not an array, the section is skipped with neither a
                // success nor an error line.
                if(obj_result.get("RESULT") instanceof JsonArray){

                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        // Gson's getAsJsonObject throws on an element that is not an object, which
                        // ends the rest of the import.
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMTimeSheetCats cat_result = JSONObjectConvert.JSON2SVMTimeSheetCats(jsonObj);
                            // Rows with an empty category code are skipped and not saved.
                            if(!cat_result.CATCODE.isEmpty()) {
                                // Categories are stamped with the company only. Technicians, bill
                                // codes and projects also get the branch, while line-of-business
                                // rows get the company only.
                                cat_result.CO = CO;
                                // A failed save is noted and the loop moves on, so one bad row
                                // does not stop the rest.
                                if(!myDB.updateSVMTimeSheetCats(cat_result))
                                    import_errors.append("Failed Local Save <strong>").append(cat_result.DESCRIPTION).append("(").append(cat_result.CATCODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    // The count is the size of the server array, not the number saved. For
                    // example, 10 rows with 2 empty codes and 1 failed save still report 10.
                    import_success.append("Categories <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));


            //Technicians
            dlg.publishStatus("Importing <strong>Technicians</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMTECH");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            // Same success test as for categories: CODE "0" with a non-null response, otherwise
            // the server MESSAGE is appended.
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                if(obj_result.get("RESULT") instanceof JsonArray){

                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMTechMaster tech_result = JSONObjectConvert.JSON2SVMTechMaster(jsonObj);
                            // Technicians with an empty code are skipped. Saved ones are stamped
                            // with both CO and BRANCH.
                            if(!tech_result.TECHCODE.isEmpty()) {
                                tech_result.CO = CO;
                                tech_result.BRANCH = BRANCH;
                                if(!myDB.updateSVMTechMaster(tech_result))
                                    import_errors.append("Failed Local Save <strong>").append(tech_result.TECHNAME).append("(").append(tech_result.TECHCODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    import_success.append("Technicians <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));

            //Bill Codes
            dlg.publishStatus("Importing <strong>Bill Codes</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMTECHBILLCODES");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                if(obj_result.get("RESULT") instanceof JsonArray){

                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMTechBillCodes bill_result = JSONObjectConvert.JSON2SVMTechBillCodes(jsonObj);
                            // Bill codes with an empty code are skipped. Saved ones are stamped
                            // with both CO and BRANCH.
                            if(!bill_result.BILLCODE.isEmpty()) {
                                bill_result.CO = CO;
                                bill_result.BRANCH = BRANCH;
                                if(!myDB.updateSVMTechBillCodes(bill_result))
                                    import_errors.append("Failed Local Save <strong>").append(bill_result.BILLCODE).append("(").append(bill_result.BILLCODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    import_success.append("Bill Codes <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));

            //LOB
            dlg.publishStatus("Importing <strong>Line Of Business</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMLOB");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                if(obj_result.get("RESULT") instanceof JsonArray){
                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMLineOfBusMst busLine_result = JSONObjectConvert.JSON2SVMLineOfBusMst(jsonObj);
                            // Line-of-business rows with an empty code are skipped. Saved ones get
                            // only CO.
                            if(!busLine_result.BUSLINECODE.isEmpty()) {
                                busLine_result.CO = CO;
                                if(!myDB.updateSVMLineOfBusMst(busLine_result))
                                    import_errors.append("Failed Local Save <strong>").append(busLine_result.DESCRIPTION).append("(").append(busLine_result.BUSLINECODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    import_success.append("LOB <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));

            //Projects
            dlg.publishStatus("Importing <strong>Projects</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMPROJECTS");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                if(obj_result.get("RESULT") instanceof JsonArray){
                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMProjectMst project_result = JSONObjectConvert.JSON2SVMProjectMst(jsonObj);
                            // Projects with an empty code are skipped. Saved ones are stamped with
                            // both CO and BRANCH.
                            if(!project_result.PROJCODE.isEmpty()) {
                                project_result.CO = CO;
                                project_result.BRANCH = BRANCH;
                                if(!myDB.updateSVMProjectMst(project_result))
                                    import_errors.append("Failed Local Save <strong>").append(project_result.PROJNAME).append("(").append(project_result.PROJCODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    import_success.append("Projects <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));

            //Now get job data
            for(SVMJobHeader job_head: GENESIS.connection.GetSVMJobHeader(CO,
                    BRANCH,0L,"",false,new String[]{"0","1","2","3","5"},"","",1,10000,false,false)){
                // Only page 1 of job headers is fetched, with a page size of 10000. Each job gets
                // at most 1000 detail, team and image rows. The job-level saves record nothing in
                // import_errors or import_success.
                myDB.updateSVMJobHeader(job_head);

                //Get Details
                for(SVMJobDetails details: GENESIS.connection.GetSVMJobDetails(CO,BRANCH,job_head.JOBNO,0L,"",1,1000,false,false)){
                    myDB.updateSVMJobDetails(details);
                }

                //Get Team
                for(SVMJobTeam team: GENESIS.connection.GetSVMJobTeam(CO,BRANCH,job_head.JOBNO,"","",1,1000,false,false)){
                    myDB.updateSVMJobTeam(team);
                }

                //Get Images
                for(SVMJobImages images : GENESIS.connection.GetSVMJobImages(CO,BRANCH,job_head.JOBNO,0L,0L,"",1,1000,false,false)){
                    // Images are written through IMG_DB rather than myDB, so they land in a
                    // separate store from the job header, detail and team rows.
                    IMG_DB.updateSVMJobImages(images);
                }
            }
        }
    }




}
