package za.co.melsania.genesissystems.views;
import android.util.Log;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSCashier;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.widgets.CoreActivity;

/**
 * Screen that pulls till-related setup from the server into the local database and reports
 * progress through dlg.
 */
public class ServerImportActivity extends CoreActivity {

    /**
     * When set, each selected section clears its local table before importing; it also decides
     * whether the diary list is written after card devices.
     */
    boolean remove_old_data = false;

    /**
     * These working fields are shared by every section, and each section overwrites them before
     * use.
     */
    String FullURL;
    ListMultimap<String, String> params;
    JsonObject obj_result;
    JsonArray RESULT;
    JsonObject jsonObj;
    StringBuilder query;

    /**
     * Both builders collect HTML fragments using strong and br tags. The method only appends to
     * them and never resets them.
     */
    StringBuilder import_errors;
    StringBuilder import_success;

    boolean optCardDevices = false;
    boolean optCashiers = false;
    boolean optTillMasters = false;

    private String CO;
    private String BRANCH;

    /**
     * API_URL is the base that every LOCAL-GET endpoint path is combined with.
     */
    final String API_URL;
    String mainPostBody;

    /**
     * Builds a client with the platform's default certificate and host name checks,
     * keeping the timeouts of the given client.
     */
    private static OkHttpClient withDefaultTls(OkHttpClient base) {
        // The builder starts empty, so only the connect, read and write timeouts carry over from
        // base. Any other settings on base, such as interceptors or TLS options, do not carry
        // over.
        return new OkHttpClient.Builder()
                .connectTimeout(base.connectTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(base.readTimeoutMillis(), TimeUnit.MILLISECONDS)
                .writeTimeout(base.writeTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Imports card devices, cashiers, till masters and till registrations from the
     * server, and refreshes the till master totals from document data.
     */
    private void import_TIL_DATA(){
        // Card devices, cashiers and till masters are imported only in the POS and TIL modules.
        if(GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL")) {
            if (this.optCardDevices) {
                // The table is cleared before the request is made, so if the request or its parse
                // fails the table is left empty.
                if (this.remove_old_data) {
                    myDB.clearSysCardDevice();
                }
                dlg.publishStatus("Importing <strong>Card Devices</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSCARDDEVICE");

                params = ArrayListMultimap.create();
                params = GENESIS.connection.AddGlobalParams(params, false);
                params.put("co", CO);
                params.put("branch", BRANCH);
                params.put("macid", GENESIS.DEVICE_ID);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                // A null response adds nothing to either import_success or import_errors, so the
                // section appears in neither.
                if (obj_result != null) {
                    String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                    // CODE "0" is success; any other code appends the server MESSAGE to
                    // import_errors.
                    if (CODE.equalsIgnoreCase("0")) {
                        // If RESULT is missing or not an array, nothing is saved and no line is
                        // reported.
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            ArrayList<SYSDIARY> SYSDIARYList = new ArrayList<>();
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    SysCardDevice model = JSONObjectConvert.JSON2CARDDEVICE(jsonObj);
                                    // Rows with an empty DEVICEID are skipped but still counted in
                                    // RESULT.size() below. For example, 5 rows with one empty ID
                                    // still report 5 imported.
                                    if (!model.DEVICEID.isEmpty()) {
                                        model.CO = CO;
                                        model.BRANCH = BRANCH;
                                        if (!myDB.updateSysCardDevice(model)) {
                                            import_errors.append("Failed Local Save <strong>").append(model.BANKNAME).append("(").append(model.DEVICEID).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            if (this.remove_old_data) {
                                myDB.createSYSDIARY(SYSDIARYList);
                            }
                            import_success.append("Card Devices <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                    }
                }
                /*
                 * Second Part import card device from S2S as well
                 */
                try {
                    // The S2S pass runs whenever card devices are selected, whatever the outcome
                    // of the local pass. It needs a current profile with a non-empty S2SCODE.
                    if (GENESIS.CurrentProfile != null) {
                        if (!GENESIS.CurrentProfile.S2SCODE.isEmpty()) {
                            // Parameters are reloaded first so parameter 224 is read from current
                            // values.
                            if (GENESIS.NeedsParamRestart()) {
                                GENESIS.ReLoadLocalParameters(myDB, session);
                            }

                            // Parameter 224 gives the S2S base URL; an empty value falls back to
                            // the fixed default below.
                            String S2S_URL = Utils.Number_Map_String(GENESIS.SYS_Param, 224);
                            if (S2S_URL.isEmpty()) {
                                S2S_URL = "https://qa-card-service.shoptoshop.co.za/";
                            }
                            // A base ending in api/terminal/ is cut back to the part before it,
                            // because the pos path is appended below. The base must end in a
                            // slash, since none is added before api/pos.
                            if (S2S_URL.endsWith("api/terminal/")) {
                                S2S_URL = S2S_URL.replace("api/terminal/", "");
                            }

                            // The bearer token is element 2 of the AuthS2S result. An empty token
                            // skips the S2S pass without any message.
                            String S2S_TOKEN = Utils.Number_Map_String(Utils.AuthS2S(myDB, true), 2);

                            if (!S2S_TOKEN.isEmpty()) {
                                // The client from getUnsafeOkHttpClient only supplies its
                                // timeouts; the request goes through a new client built by
                                // withDefaultTls.
                                OkHttpClient client = withDefaultTls(Utils.getUnsafeOkHttpClient(GENESIS.NET_TIMEOUT));
                                Request request = new Request.Builder()
                                        .url(S2S_URL + "api/pos/shopcode/" + GENESIS.CurrentProfile.S2SCODE + "/terminals")
                                        .addHeader("Authorization", "Bearer " + S2S_TOKEN)
                                        .build();

                                try (Response response = client.newCall(request).execute()) {
                                    // Only status 200 is read; any other status is ignored without
                                    // a message.
                                    if (response.code() == 200) {
                                        // A null body makes requireNonNull throw, which lands in
                                        // the catch below.
                                        JsonElement data = JsonParser.parseString(Objects.requireNonNull(response.body()).string());
                                        if (data instanceof JsonArray) {
                                            RESULT = data.getAsJsonArray();
                                            for (int i = 0; i < RESULT.size(); i++) {
                                                jsonObj = RESULT.get(i).getAsJsonObject();
                                                if (jsonObj != null) {
                                                    SysCardDevice model = JSONObjectConvert.JSON2CARDDEVICE_S2S(jsonObj);
                                                    if (!model.DEVICEID.isEmpty()) {
                                                        model.CO = CO;
                                                        model.BRANCH = BRANCH;
                                                        // S2S devices are also tied to this device through
                                                        // DEFAULTMACID, which the local pass does not set.
                                                        model.DEFAULTMACID = GENESIS.DEVICE_ID;
                                                        if (!myDB.updateSysCardDevice(model)) {
                                                            import_errors.append("Failed Local Save <strong>").append(model.BANKNAME).append("(").append(model.DEVICEID).append(")").append("</strong>!<br/>");
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures in the S2S pass are only logged. They are not added to
                    // import_errors, and the local card device results already recorded stand.
                    Log.e("IMPORT", "{S2S}" + e.getMessage());
                }
            } else {
                // All three skipped sections append the same text, so the summary does not say
                // which one was skipped.
                import_success.append("Skip Imported!<br/>");
            }
            if (this.optCashiers) {
                if (this.remove_old_data) {
                    myDB.clearPOSCashier();
                }
                dlg.publishStatus("Importing <strong>Cashiers</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/POSCASHIERS");
                params = ArrayListMultimap.create();
                params = GENESIS.connection.AddGlobalParams(params, false);
                params.put("co", CO);
                params.put("branch", BRANCH);
                // Card devices and cashiers send macid; the till master and till registration
                // requests do not.
                params.put("macid", GENESIS.DEVICE_ID);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                if (obj_result != null) {
                    String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                    if (CODE.equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    POSCashier model = JSONObjectConvert.JSON2CASHIER(jsonObj);
                                    if (!model.EMPLNO.isEmpty()) {
                                        model.CO = CO;
                                        model.BRANCH = BRANCH;
                                        if (!myDB.updatePOSCashier(model)) {
                                            import_errors.append("Failed Local Save <strong>").append(model.EMPLNAME).append("(").append(model.EMPLNO).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("Cashiers <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                    }
                }
            } else {
                import_success.append("Skip Imported!<br/>");
            }
            if (this.optTillMasters) {
                // Clearing happens only for till masters. The value refresh below still runs even
                // when the server import fails.
                if (this.remove_old_data) {
                    myDB.clearPOSTillMaster();
                }
                dlg.publishStatus("Importing <strong>Till Masters</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/POSTILLMASTER");
                params = ArrayListMultimap.create();
                params = GENESIS.connection.AddGlobalParams(params, false);
                params.put("co", CO);
                params.put("branch", BRANCH);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                if (obj_result != null) {
                    String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                    if (CODE.equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    POSTillMaster model = JSONObjectConvert.JSON2TILL(jsonObj);
                                    if (!model.TILLNO.isEmpty()) {
                                        // CO and Branch from the server are kept. Only when CO
                                        // comes back empty are both CO and Branch set from this
                                        // screen, and then Branch is overwritten even if the
                                        // server gave one.
                                        if (model.CO.isEmpty()) {// keep original data from SERVER
                                            model.CO = CO;
                                            model.Branch = BRANCH;
                                        }
                                        if (!myDB.updatePOSTillMaster(model)) {
                                            import_errors.append("Failed Local Save <strong>").append(model.NAME).append("(").append(model.TILLNO).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("Tills <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                    }
                }
                /*
                 * Second Part , update TillMaster Values from Local Data
                 * */
                dlg.publishStatus("Importing <strong>Till Masters Values</strong>...");
                // The query is built for SQL Server syntax (square brackets, TOP 1, WITH(NOLOCK)).
                query = new StringBuilder();
                query.append("SELECT T0.[RECID], T0.[CO], T0.[BRANCH],T0.[TILLNO], T0.[CASHUPNO]");
                // Document types DEBPMX, DEBPMT, POSCSH and POSASL add to a total and every other
                // type subtracts. For example, a POSCSH with Cash 100 and any other type with Cash
                // 30 give DOC_CASH 70. The same rule is repeated for each tender column below.
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Cash  ELSE (S0.Cash* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_CASH] ");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Cheques  ELSE (S0.Cheques* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_Cheques]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.CreditCards  ELSE (S0.CreditCards* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_CreditCards] ");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Vouchers  ELSE (S0.Vouchers* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_Vouchers] ");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Transfers  ELSE (S0.Transfers* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_Transfers]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Wallets  ELSE (S0.Wallets* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_Wallets]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount1  ELSE (S0.TenderAmount1* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_TenderAmount1]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount2  ELSE (S0.TenderAmount2* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_TenderAmount2]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount3  ELSE (S0.TenderAmount3* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_TenderAmount3]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount4  ELSE (S0.TenderAmount4* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_TenderAmount4]");
                query.append(" , (SELECT  SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.RoundingDown  ELSE (S0.RoundingDown* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_RoundingDown]");
                query.append(" , (SELECT  SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.RoundingUp  ELSE (S0.RoundingUp* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_RoundingUp]");
                // Payouts and pickups are summed as stored, with no sign flip by type.
                query.append(" , (SELECT SUM( S0.AMOUNT) AS TOT FROM [POSPAYOUTS] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashupNo]=T0.[CASHUPNO] ) AS [DOC_POSPAYOUTS]");
                query.append(" , (SELECT SUM( S0.CASH) AS TOT FROM [POSTILLPICKUPS] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashupNo]=T0.[CASHUPNO] ) AS [DOC_POSTILLPICKUPS]");
                // LAST_DOCNO and LAST_TXTP use the same ORDER BY, so both describe the same latest
                // document. DOCNO breaks ties between documents with the same date and time.
                query.append(" , (SELECT TOP 1 S0.[DOCNO] FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ORDER BY S0.[TRANDATE] DESC,S0.[TRANTIME] DESC,S0.[DOCNO] DESC ) AS [LAST_DOCNO] ");
                query.append(", (SELECT TOP 1 S0.[TXTP] FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ORDER BY S0.[TRANDATE] DESC,S0.[TRANTIME] DESC,S0.[DOCNO] DESC ) AS [LAST_TXTP] ");
                query.append(" FROM [POSTillMaster]  T0  WITH(NOLOCK) ");
                // Only tills with a cashup number above zero are refreshed.
                query.append(" WHERE T0.[CASHUPNO]>0 ");
                // CO and BRANCH restrict the totals to this screen's company and branch.
                query.append(" AND T0.[CO]=").append(Utils.QuotedStr(CO)).append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(BRANCH)).append(" ");
                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                    if (CODE.equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    String LAST_TXTP = ObjectJsonUtils.JSON_String(jsonObj, "LAST_TXTP");
                                    String LAST_DOCNO = ObjectJsonUtils.JSON_String(jsonObj, "LAST_DOCNO");
                                    String TILLNO = ObjectJsonUtils.JSON_String(jsonObj, "TILLNO");
                                    long CASHUPNO = ObjectJsonUtils.JSON_Long(jsonObj, "CASHUPNO");
                                    double DOC_CASH = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_CASH");
                                    double DOC_Cheques = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_Cheques");
                                    double DOC_CreditCards = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_CreditCards");
                                    double DOC_Vouchers = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_Vouchers");
                                    double DOC_Transfers = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_Transfers");
                                    double DOC_Wallets = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_Wallets");
                                    double DOC_TenderAmount1 = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_TenderAmount1");
                                    double DOC_TenderAmount2 = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_TenderAmount2");
                                    double DOC_TenderAmount3 = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_TenderAmount3");
                                    double DOC_TenderAmount4 = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_TenderAmount4");
                                    double DOC_RoundingDown = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_RoundingDown");
                                    double DOC_RoundingUp = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_RoundingUp");
                                    double DOC_POSPAYOUTS = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_POSPAYOUTS");
                                    double DOC_POSTILLPICKUPS = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_POSTILLPICKUPS");
                                    // Totals go to the live till master row for this cashup number
                                    // when one exists. Otherwise they go to the matching till
                                    // history row. When neither exists, the row is dropped without
                                    // a message.
                                    POSTillMaster model = myDB.getPOSTillMaster(CO, BRANCH, TILLNO, CASHUPNO);
                                    if (model != null) {
                                        model.LASTTXTP = LAST_TXTP;
                                        model.LASTDOCNO = LAST_DOCNO;
                                        model.CASH = DOC_CASH;
                                        model.CHEQUES = DOC_Cheques;
                                        model.CREDITCARDS = DOC_CreditCards;
                                        model.VOUCHERS = DOC_Vouchers;
                                        model.TRANSFERS = DOC_Transfers;
                                        model.TENDERAMOUNT1 = DOC_TenderAmount1;
                                        model.TENDERAMOUNT2 = DOC_TenderAmount2;
                                        model.TENDERAMOUNT3 = DOC_TenderAmount3;
                                        model.TENDERAMOUNT4 = DOC_TenderAmount4;
                                        model.PICKUPS = DOC_POSTILLPICKUPS;
                                        model.PAYOUTS = DOC_POSPAYOUTS;
                                        model.ROUNDINGUP = DOC_RoundingUp;
                                        model.ROUNDINGDOWN = DOC_RoundingDown;
                                        model.Wallets = DOC_Wallets;
                                        myDB.updatePOSTillMaster(model);
                                    } else {
                                        POSTillMaster model_hist = myDB.getPOSTillHistory(CO, BRANCH, TILLNO, CASHUPNO);
                                        if (model_hist != null) {
                                            model_hist.LASTTXTP = LAST_TXTP;
                                            model_hist.LASTDOCNO = LAST_DOCNO;
                                            model_hist.CASH = DOC_CASH;
                                            model_hist.CHEQUES = DOC_Cheques;
                                            model_hist.CREDITCARDS = DOC_CreditCards;
                                            model_hist.VOUCHERS = DOC_Vouchers;
                                            model_hist.TRANSFERS = DOC_Transfers;
                                            model_hist.TENDERAMOUNT1 = DOC_TenderAmount1;
                                            model_hist.TENDERAMOUNT2 = DOC_TenderAmount2;
                                            model_hist.TENDERAMOUNT3 = DOC_TenderAmount3;
                                            model_hist.TENDERAMOUNT4 = DOC_TenderAmount4;
                                            model_hist.PICKUPS = DOC_POSTILLPICKUPS;
                                            model_hist.PAYOUTS = DOC_POSPAYOUTS;
                                            model_hist.ROUNDINGUP = DOC_RoundingUp;
                                            model_hist.ROUNDINGDOWN = DOC_RoundingDown;
                                            model_hist.Wallets = DOC_Wallets;
                                            myDB.updatePOSTillHistory(model_hist);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                import_success.append("Skip Imported!<br/>");
            }

        }
        // Till registrations also run for the STK module. They are not controlled by any option
        // flag, and remove_old_data never clears them.
        if(GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK") ||GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS")){
            dlg.publishStatus("Importing <strong>Till Registrations</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSTILLREG");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("branch", BRANCH);
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                if (CODE.equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysTillReg model = JSONObjectConvert.JSON2TILLREG(jsonObj);
                                // Rows with an empty TillMacID are skipped but still counted in
                                // the success line.
                                if (!model.TillMacID.isEmpty()) {
                                    model.CO = CO;
                                    model.Branch = BRANCH;
                                    if (!myDB.updateSysTillReg(model)) {
                                        import_errors.append("Failed Local Save <strong>").append(model.TillMacID).append("(").append(model.TillNo).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Till Registrations <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                }
            }
        }
    }
}
