package za.co.melsania.genesissystems.views;
import android.util.Log;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.FLTVehicles;
import za.co.melsania.genesissystems.model.GLGAccCategory;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccSubMaster;
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.genesissystems.model.GLGBankMaster;
import za.co.melsania.genesissystems.model.GLGTxTpLinks;
import za.co.melsania.genesissystems.model.STKAdjReason;
import za.co.melsania.genesissystems.model.SYSCRDPAYMTHD;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysModule;
import za.co.melsania.genesissystems.model.SysNumbers;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.CoreActivity;

public class ServerImportActivity extends CoreActivity {

    private String BRANCH;
    private String CO;
    int total_pages;
    StringBuilder query;
    int TOTAL_REC;
    JsonObject jsonObj;
    JsonArray RESULT;
    JsonObject obj_result, obj_result_totals;
    String WHERE,TABLES;
    StringBuilder import_errors;
    StringBuilder import_success;
    String FullURL;
    final String API_URL;
    String mainPostBody;
    final Date VALID_HISTORY;
    ListMultimap<String, String> params;
    boolean remove_old_data;
    boolean optCodeMaster,optSalesReps,optFleet,optTenders,optGLHistory,optTransactionTypes,optTax,optGL;

    private void import_OTHERS() {

        if (optGL) {
            if(remove_old_data){
                DOCDB.clearGLGBankMaster(CO);
                DOCDB.clearGLGAccCategories(CO);
                DOCDB.clearGLGAccMasters(CO);
                DOCDB.clearGLGAccSubMasters(CO);
                DOCDB.clearGLGTxTpLinks(CO);
            }

            //BANKS
            TABLES = "  FROM [GLGBankMaster]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Banks [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append(" [RECID], [CO], [BANKCODE], [BANKNAME], [BANKACCNO], [BRANCHCODE], [GLACCNO], [GLSUBACCNO], [LASTCHEQNO], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [PAYFILEFORMAT] ");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGBankMaster upload = JSONObjectConvert.JSON2GLBANK(jsonObj);
                                    if (!upload.BankCode.isEmpty()) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGBankMaster(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.BankName).append("(").append(upload.BankCode).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Bank <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

            //ACCMASTER
            TABLES = "  FROM [GLGAccMaster]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Accounts [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append("  [RECID], [CO], [GLACCNO], [ACCTYPE], [GLCATEGORY], [DESCRIPTION], [ALLOWJNLS], [ALLOWVAT], [VATCODE], [CONTROLACC], [GROUPDESCRIPTION] ");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGAccMaster upload = JSONObjectConvert.JSON2GLACC(jsonObj);
                                    if (upload.GLAccNo!=0) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGAccMaster(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.GLAccNo).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Accounts <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

            //SUBMASTER
            TABLES = "  FROM [GLGAccSubMaster]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Sub Accounts [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append("  [RECID], [CO], [GLACCNO], [GLSUBACCNO], [DESCRIPTION]");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGAccSubMaster upload = JSONObjectConvert.JSON2GLACCSUB(jsonObj);
                                    if (upload.GLAccNo!=0) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGAccSubMaster(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.GLAccNo).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Sub Accounts <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

            //CATEGORIES
            TABLES = "  FROM [GLGAccCategory]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Category [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append("  [RECID], [CO], [ACCTYPE], [GLCATEGORY], [DESCRIPTION], [DISPLAYSEQ], [FROMACCOUNT], [TOACCOUNT] ");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGAccCategory upload = JSONObjectConvert.JSON2GLCAT(jsonObj);
                                    if (!upload.GLCategory.isEmpty()) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGAccCategory(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.GLCategory).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Category <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

            //LINKS
            TABLES = "  FROM [GLGTxTpLinks]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Links [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append("  [RECID], [CO], [MODCODE], [TXTP], [GLACCNO], [DRCR], [AMOUNTTYPE], [GLSUBACCNO], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [VATCODE] ");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGTxTpLinks upload = JSONObjectConvert.JSON2GLLINKS(jsonObj);
                                    if (upload.GLAccNo!=0) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGTxTpLinks(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.GLAccNo).append("(").append(upload.TxTp).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Links <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

        }else{
            import_success.append("Skip Imported!<br/>");
        }

        if (optGLHistory) {
            if(remove_old_data) DOCDB.clearGLGAccTxans(CO,BRANCH);
            int HISTORY_YEAR=Utils.String2Int(GENESIS.APFormat.format(Utils.IncrementMonth(new Date(),-3)));

            // recent transactions as they are, older ones summed into one credit and one debit line per account
            StringBuilder accTxan=new StringBuilder();
            accTxan.append(" WITH ACC_TXAN AS ( ");
            accTxan.append("( SELECT '' AS [LINE],T0.[CO],T0.[GLACCNO],T0.[GLSUBACCNO],T0.[GLTRACE],T0.[AP],T0.[TRANDATE],T0.[TXTP],T0.[DETAILS],T0.[DEBIT],T0.[CREDIT],T0.[AMOUNT],T0.[DRCR],T0.[SOURCEBRANCH],T0.[REMARKS],T0.[ACCOUNT],T0.[DOCNO],T0.[REF1],T0.[REF2],T0.[REF3],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[DOCTXTP],T0.[COSTCENTER],T0.[REVERSAL],T0.[RECON],T0.[RECONDATE],T0.[POSTINGDATE],T0.[VATCODE],T0.[VATAMOUNT],T0.[RECONNO]  FROM [GLGAccTxans] T0 WITH(NOLOCK) ");
            accTxan.append(" WHERE EXISTS (SELECT 1 FROM [GLGAccMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[GLACCNO]=T0.[GLACCNO]) ");
            accTxan.append("  AND T0.[AP]>=").append(Utils.QuotedStr(HISTORY_YEAR)).append(" ");
            accTxan.append(" AND T0.[CO]=").append(Utils.QuotedStr(CO)).append(" AND T0.[SOURCEBRANCH]=").append(Utils.QuotedStr(BRANCH)).append(" ");
            accTxan.append(") ");
            accTxan.append("UNION ALL");
            accTxan.append("(SELECT 'CREDIT' AS [LINE],T0.[CO],T0.[GLACCNO],T0.[GLSUBACCNO],'0' AS [GLTRACE],MAX(T0.[AP]) AS [AP],").append(Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY))).append(" AS [TRANDATE],'' AS [TXTP],CONCAT ('OLD CREDIT FOR #',T0.[GLACCNO]) AS [DETAILS],SUM(T0.[DEBIT]) AS [DEBIT],SUM(T0.[CREDIT]) AS [CREDIT],SUM(T0.[AMOUNT]) AS [AMOUNT],'C' AS [DRCR],T0.[SOURCEBRANCH],'' AS [REMARKS],'' AS [ACCOUNT],'' AS [DOCNO],'' AS [REF1],'' AS [REF2],'' AS [REF3],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [DOCTXTP],'' AS [COSTCENTER],'' AS [REVERSAL],'' AS [RECON],'' AS [RECONDATE],MAX(T0.[POSTINGDATE]) AS [POSTINGDATE],'' AS [VATCODE],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [RECONNO] ");
            accTxan.append(" FROM [GLGAccTxans] T0 WITH(NOLOCK) ");
            accTxan.append(" WHERE EXISTS (SELECT 1 FROM [GLGAccMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[GLACCNO]=T0.[GLACCNO]) ");
            accTxan.append(" AND T0.[DRCR]='C'  AND T0.[AP]<").append(Utils.QuotedStr(HISTORY_YEAR)).append(" ");
            accTxan.append(" AND T0.[CO]=").append(Utils.QuotedStr(CO)).append(" AND T0.[SOURCEBRANCH]=").append(Utils.QuotedStr(BRANCH)).append(" ");
            accTxan.append("  GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[GLACCNO] , T0.[GLSUBACCNO]");
            accTxan.append(") ");
            accTxan.append("UNION ALL");
            accTxan.append("(SELECT 'DEBIT' AS [LINE],T0.[CO],T0.[GLACCNO],T0.[GLSUBACCNO],'0' AS [GLTRACE],MAX(T0.[AP]) AS [AP],").append(Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY))).append(" AS [TRANDATE],'' AS [TXTP],CONCAT ('OLD DEBIT FOR #',T0.[GLACCNO]) AS [DETAILS],SUM(T0.[DEBIT]) AS [DEBIT],SUM(T0.[CREDIT]) AS [CREDIT],SUM(T0.[AMOUNT]) AS [AMOUNT],'D' AS [DRCR],T0.[SOURCEBRANCH],'' AS [REMARKS],'' AS [ACCOUNT],'' AS [DOCNO],'' AS [REF1],'' AS [REF2],'' AS [REF3],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [DOCTXTP],'' AS [COSTCENTER],'' AS [REVERSAL],'' AS [RECON],'' AS [RECONDATE],MAX(T0.[POSTINGDATE]) AS [POSTINGDATE],'' AS [VATCODE],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [RECONNO] ");
            accTxan.append(" FROM [GLGAccTxans] T0 WITH(NOLOCK) ");
            accTxan.append(" WHERE EXISTS (SELECT 1 FROM [GLGAccMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[GLACCNO]=T0.[GLACCNO]) ");
            accTxan.append(" AND T0.[DRCR]='D' AND  T0.[AP]<").append(Utils.QuotedStr(HISTORY_YEAR)).append(" ");
            accTxan.append(" AND T0.[CO]=").append(Utils.QuotedStr(CO)).append(" AND T0.[SOURCEBRANCH]=").append(Utils.QuotedStr(BRANCH)).append(" ");
            accTxan.append("  GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[GLACCNO] , T0.[GLSUBACCNO] ");
            accTxan.append(") ");
            accTxan.append(")");

            TABLES = "  FROM [ACC_TXAN] Z0 WITH(NOLOCK)";
            WHERE ="";
            obj_result_totals = GENESIS.connection.GetSQLResultJsonBody(accTxan.toString()+" SELECT COUNT(1) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>Creditor Transactions [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append(accTxan).append(" SELECT  ");
                query.append("   Z0.[LINE],Z0.[CO],Z0.[GLACCNO],Z0.[GLSUBACCNO],Z0.[GLTRACE],Z0.[AP],Z0.[TRANDATE],Z0.[TXTP],Z0.[DETAILS],Z0.[DEBIT],Z0.[CREDIT],Z0.[AMOUNT],Z0.[DRCR],Z0.[SOURCEBRANCH],Z0.[REMARKS],Z0.[ACCOUNT],Z0.[DOCNO],Z0.[REF1],Z0.[REF2],Z0.[REF3],Z0.[DTODATE],Z0.[DTOTIME],Z0.[DTOUSER],Z0.[DTOMACID],Z0.[DOCTXTP],Z0.[COSTCENTER],Z0.[REVERSAL],Z0.[RECON],Z0.[RECONDATE],Z0.[POSTINGDATE],Z0.[VATCODE],Z0.[VATAMOUNT],Z0.[RECONNO]");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY Z0.[TRANDATE] DESC,Z0.[DTODATE] DESC, Z0.[DTOTIME] DESC ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJsonBody(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    String LINE=ObjectJsonUtils.JSON_String(jsonObj,"LINE");
                                    GLGAccTxans upload = JSONObjectConvert.JSON2GLTXAN(jsonObj);
                                    if (!upload.Account.isEmpty()) {
                                        if (upload.CO.isEmpty()) {
                                            upload.CO = CO;
                                            upload.SourceBranch = BRANCH;
                                        }
                                        upload.OldTxan=LINE.isEmpty()?"N":"Y";
                                        if (!DOCDB.updateGLGAccTxans(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.recID).append("(").append(upload.Account).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Transactions <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }


        }else{
            import_success.append("Skip Imported!<br/>");
        }

        if(optTax){

            if(remove_old_data) myDB.clearSysTax();

            dlg.publishStatus("Importing <strong>TAX Codes</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/TAX");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("source_branch", BRANCH);

            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysTax upload = JSONObjectConvert.JSON2TAX(jsonObj);
                                if (!upload.taxCode.isEmpty()) {
                                    if (!myDB.updateSysTax(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.taxDesc).append("(").append(upload.taxCode).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("TAX Codes <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if (GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS"))
        {

            if(remove_old_data) myDB.clearSYSCRDPAYMTHD();

            dlg.publishStatus("Importing <strong>Payment Methods</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSCRDPAYMTHD");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);

            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SYSCRDPAYMTHD upload = JSONObjectConvert.JSON2SYSPAY(jsonObj);
                                if (!upload.PAYMTHD.isEmpty()) {
                                    upload.CO=CO;
                                    upload.BRANCH=BRANCH;
                                    if (!myDB.updateSYSCRDPAYMTHD(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.PAYMTHD).append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Payment Methods <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }

        dlg.publishStatus("Importing <strong>System Numbers</strong>...");
        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSTEM_NUMBERS");
        params = ArrayListMultimap.create();
        params.put("stkco", CO);
        params.put("stkbranch", BRANCH);
        params = GENESIS.connection.AddGlobalParams(params, false);
        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
        if (obj_result != null) {
            if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                if (obj_result.get("RESULT") instanceof JsonArray) {
                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for (int i = 0; i < RESULT.size(); i++) {
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if (jsonObj != null) {
                            SysNumbers upload = JSONObjectConvert.JSON2NUMBERS(jsonObj);
                            if (!upload.TxTp.isEmpty()) {
                                if (!myDB.updateNumber(upload)) {
                                    import_errors.append("Failed Local Save <strong>").append(upload.FieldCode).append("(").append(upload.TxTp).append(")").append("</strong>!<br/>");
                                }
                            }
                        }
                    }
                    import_success.append("System Numbers<strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            } else {
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
            }
        }


        if(optTransactionTypes){

            if(remove_old_data) myDB.clearSysTxtp();

            dlg.publishStatus("Importing <strong>Transaction Types</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSTXTP");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysTxTp upload = JSONObjectConvert.JSON2TXTP(jsonObj);
                                if (!upload.TxTp.isEmpty()) {
                                    if (!myDB.updateSysTxtp(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.TxTpDesc).append("(").append(upload.TxTp).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Transaction Types <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if(optSalesReps){

            if(remove_old_data) myDB.clearSalesRep();

            dlg.publishStatus("Importing <strong>Sales Rep</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SALEREP");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("source_branch", BRANCH);


            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysSalesRep upload = JSONObjectConvert.JSON2REPS(jsonObj);
                                if (!upload.RepCode.isEmpty()) {
                                    if (upload.CO.isEmpty()) {
                                        upload.CO = CO;
                                        upload.Branch = BRANCH;
                                    }
                                    if (!myDB.updateSalesRep(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.RepName).append("(").append(upload.RepCode).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Sales Reps <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if (optFleet){

            if (remove_old_data) myDB.clearFLTVehicles();
            dlg.publishStatus("Importing <strong>Fleet Masters</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/FLTVEHICLES");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("keyword", "");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                FLTVehicles upload = JSONObjectConvert.JSON2FLTVEHICLES(jsonObj);
                                if (!upload.RegisterNo.isEmpty()) {
                                    upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                    if (!myDB.updateFLTVehicles(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.RegisterNo).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Fleet Vehicles <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if (optCodeMaster) {
            if (remove_old_data) myDB.clearSysCodeMaster();
            dlg.publishStatus("Importing <strong>Code Masters</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/CODEMASTER");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("branch", BRANCH);
            params.put("max_records", "1000");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysCodeMaster upload = JSONObjectConvert.JSON2CODEMASTER(jsonObj);
                                if (!upload.CODE.isEmpty()) {
                                    upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                    if (!myDB.updateSysCodeMaster(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.DESCRIPTION).append("(").append(upload.CODE).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Code Masters <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if (optTenders) {

            if(remove_old_data) myDB.clearSysTender();

            dlg.publishStatus("Importing <strong>System Tenders</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSTENDERS");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("branch", BRANCH);
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysTender upload = JSONObjectConvert.JSON2SYSTENDER(jsonObj);
                                if (!upload.TENDERTYPE.isEmpty()) {
                                    upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                    if (!myDB.updateSysTender(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.TENDERDESC).append("(").append(upload.TENDERTYPE).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("System Tenders <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }


        if (GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS"))
        {
            dlg.publishStatus("Importing <strong>Stock Adjustment</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKADJREASONS");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                STKAdjReason upload = JSONObjectConvert.JSON2STKADJR(jsonObj);
                                if (!upload.Code.isEmpty()) {
                                    upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                    if (!STKDB.updateSTKAdjReasons(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.Code).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Stock Adjustment <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }

        dlg.publishStatus("Importing <strong>Modules</strong>...");
        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/MODULES");
        params = ArrayListMultimap.create();
        params = GENESIS.connection.AddGlobalParams(params, false);
        params.put("co", CO);
        params.put("branch", BRANCH);

        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
        if (obj_result != null) {
            if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                if (obj_result.get("RESULT") instanceof JsonArray) {
                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for (int i = 0; i < RESULT.size(); i++) {
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if (jsonObj != null) {
                            SysModule upload = JSONObjectConvert.JSON2MOD(jsonObj);
                            if (!upload.MODCODE.isEmpty()) {
                                if (!myDB.updateSysModule(upload)) {
                                    import_errors.append("Failed Local Save <strong>").append(upload.MODNAME).append("(").append(upload.MODCODE).append(")").append("</strong>!<br/>");
                                }
                            }
                        }
                    }
                    import_success.append("Modules <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            } else {
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
            }
        }

        if (GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS"))
        {
            FullURL=Utils.CombineURL(API_URL, "LOCAL-GET/SYSDIARY");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("branch", BRANCH);

            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        List<SYSDIARY> items=new ArrayList<>();
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SYSDIARY upload = JSONObjectConvert.JSON2SYSDIARY(jsonObj);
                                if (upload.CO.isEmpty()) {
                                    upload.CO = CO;
                                    upload.BRANCH = BRANCH;
                                }
                                if (remove_old_data) {
                                    items.add(upload);
                                }else {
                                    myDB.updateSYSDIARY(upload);
                                }
                                try {
                                    Date start = Utils.String2Date("yyyy/MM/dd", upload.COMPLETEDATE);
                                    Date end = Utils.String2Date("yyyy/MM/dd", upload.DUEDATE);
                                    Utils.addEventToCalendar(curActivity,myDB, start,end, upload.TITLE, upload.NOTEPAD,upload.MODCODE);
                                }catch (Exception e){Log.e("IMPORT","{EVENTS}"+e.getMessage());}
                            }
                        }
                        if (remove_old_data) {
                            myDB.createSYSDIARY(items);
                        }
                        import_success.append("Diaries <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }

        dlg.publishStatus("Importing <strong>Support Users</strong>...");
        GENESIS.connection.UpdateSupportUsers(myDB, GENESIS.CurrentProfile);


    }

}
