/*
 * Creates or upgrades an SQLite database from an XML asset whose name is passed in at
 * construction. On create or upgrade, performUpdate parses that asset and runs three steps in one
 * transaction. processTables adds missing tables and columns and rebuilds each table's indexes.
 * processInitialRecords then inserts seed rows only where a matching row is absent. On upgrade
 * only, processUpgradeRecords also refreshes descriptive fields of existing parameter and
 * group-access rows. onConfigure turns on write-ahead logging before either path runs.
 */
package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;

public class DBSETUP extends SQLiteOpenHelper {

    private final Context context;
    private final String DB_FILE;
    private final String DB_NAME;

    /**
     * databaseName is passed to SQLiteOpenHelper as the file name and is also kept as the log tag;
     * dbfile is a path inside the app's assets, opened on every create or upgrade. The cursor
     * factory is null, so the default one is used.
     */
    public DBSETUP(Context context, String databaseName, int databaseVersion, String dbfile) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
        this.DB_FILE = dbfile;
        this.DB_NAME = databaseName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.w(DB_NAME, "Creating database...");
        // false skips the refresh of existing rows, since a new database has none to refresh.
        performUpdate(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DB_NAME, "Upgrading database from version " + oldVersion + " to " + newVersion);
        performUpdate(db, true);
        // This runs after performUpdate has committed, so a failure here is only logged and does
        // not undo the schema or seed changes.
        if (this.DB_NAME.equalsIgnoreCase("core.db")) {
            try {
                // Removes the AppTrigger rows whose TASK is APP_PARAM, for the database named
                // core.db in any letter case.
                db.delete("AppTrigger", "TASK='APP_PARAM'", null);
            } catch (Exception e) {
                Log.e(DB_NAME, "Error deleting AppTrigger", e);
            }
        }
    }

    /**
     * Orchestrates the update process: reading XML and delegating to helper methods.
     */
    private void performUpdate(SQLiteDatabase db, boolean isUpgrade) {
        // Schema changes and seed rows commit or roll back together. An exception is logged and
        // rethrown, so the calling create or upgrade fails and the version is not bumped.
        db.beginTransaction();
        // The stream is closed by try-with-resources before the finally block ends the
        // transaction.
        try (InputStream myInput = context.getAssets().open(DB_FILE)) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(myInput);
            XPath xPath = XPathFactory.newInstance().newXPath();

            // Pre-fetch all record blocks to pass to different processors
            NodeList allRecords = (NodeList) xPath.evaluate("//DATABASE/RECORDS", document, XPathConstants.NODESET);

            // Tables and columns must exist before seed rows are inserted into them, so this step
            // comes first.
            processTables(db, document, xPath);
            processInitialRecords(db, allRecords);

            if (isUpgrade) {
                processUpgradeRecords(db, allRecords);
            }

            // Without this mark, endTransaction in the finally block rolls back everything done
            // above.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(DB_NAME, "Database update failed", e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Table, column and index names come from the XML and are concatenated straight into the SQL.
     */
    private void processTables(SQLiteDatabase db, Document document, XPath xPath) throws Exception {
        NodeList tablesNodeList = (NodeList) xPath.evaluate("//DATABASE/TABLES/TABLE", document, XPathConstants.NODESET);
        for (int i = 0; i < tablesNodeList.getLength(); i++) {
            Element table = (Element) tablesNodeList.item(i);
            String tableName = table.getAttribute("name");
            // A TABLE element without a name attribute is skipped entirely, including its columns
            // and indexes.
            if (tableName.isEmpty()) continue;

            Log.w(DB_NAME, "Updating Table [" + tableName + "]...");
            // Ensure base table exists
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(RECID INTEGER PRIMARY KEY AUTOINCREMENT);");
            
            // Names are lowercased here and compared lowercased below, so a column differing only
            // in case is not added twice.
            Set<String> existingColumns = getColumnNames(db, tableName);
            
            // Sync Columns
            NodeList columns = table.getElementsByTagName("COLUMN");
            for (int j = 0; j < columns.getLength(); j++) {
                Element col = (Element) columns.item(j);
                String colName = col.getAttribute("name");
                // Columns are only ever added. An existing column keeps its type even if the XML
                // datatype changes, and columns missing from the XML are not dropped.
                if (!existingColumns.contains(colName.toLowerCase())) {
                    String sqliteType = mapDataType(col.getAttribute("datatype"));
                    // For example, name NAME with datatype nvarchar on table X becomes "ALTER
                    // TABLE X ADD COLUMN NAME TEXT;".
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + colName + " " + sqliteType + ";");
                }
            }
            
            // Sync Indexes
            deleteAllIndexes(db, tableName);
            NodeList indexes = table.getElementsByTagName("INDEX");
            for (int j = 0; j < indexes.getLength(); j++) {
                Element idxNode = (Element) indexes.item(j);
                String idxName = idxNode.getAttribute("name");
                // Only "Y" in any case makes a UNIQUE index; an empty or other value gives a plain
                // index.
                String uniq = idxNode.getAttribute("is_unique");
                
                NodeList idxCols = idxNode.getElementsByTagName("INDEX_COLUMN");
                // Column names are joined in document order; INDEX_COLUMN elements CO then MODCODE
                // give "CO, MODCODE".
                StringBuilder colNames = new StringBuilder();
                for (int k = 0; k < idxCols.getLength(); k++) {
                    Element ic = (Element) idxCols.item(k);
                    if (colNames.length() > 0) colNames.append(", ");
                    colNames.append(ic.getAttribute("name"));
                }
                // An INDEX with no INDEX_COLUMN children creates nothing.
                if (colNames.length() > 0) {
                    // Because there is no IF NOT EXISTS, a name already held by any index in the
                    // database makes this throw and roll back the whole update.
                    db.execSQL("CREATE " + (uniq.equalsIgnoreCase("Y") ? "UNIQUE " : "") + "INDEX " + idxName + " ON " + tableName + " (" + colNames + ");");
                }
            }
        }
    }

    private void processInitialRecords(SQLiteDatabase db, NodeList allRecords) {
        // The timestamps are computed once, so every row seeded in one run carries the same stamp.
        Date currentDate = new Date();
        String dtoFull = GENESIS.DTO.format(currentDate);
        String dtoDate = GENESIS.dateFormat.format(currentDate);
        String dtoTime = GENESIS.timeFormat.format(currentDate);

        for (int i = 0; i < allRecords.getLength(); i++) {
            NodeList children = allRecords.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                if (child.getNodeType() != Node.ELEMENT_NODE) continue;
                
                // The section element's name, such as TEMP_PARAMS, selects which insert handles
                // each of its child elements. Text and whitespace nodes are skipped at both
                // levels.
                String type = child.getNodeName();
                NodeList records = child.getChildNodes();
                for (int k = 0; k < records.getLength(); k++) {
                    Node recordNode = records.item(k);
                    if (recordNode.getNodeType() != Node.ELEMENT_NODE) continue;
                    Element el = (Element) recordNode;

                    // Sections with any other name are ignored.
                    switch (type) {
                        case "TEMP_PARAMS":
                            // Seed parameters are stored under company SYS and stamped with user
                            // SYS.
                            insertParam(db, el, "SYS", dtoDate, dtoTime, "SYS");
                            break;
                        case "TEMP_GROUP_ACCESS":
                            insertGroupAccess(db, el, "SYS", dtoFull);
                            break;
                        case "TEMP_TEMPLATES":
                            insertTemplate(db, el, dtoFull);
                            break;
                        case "TEMP_NEWS_TEXTS":
                            insertNews(db, el, dtoFull);
                            break;
                        case "TEMP_AI_TASK":
                            insertAiTask(db, el, dtoFull);
                            break;
                    }
                }
            }
        }
    }

    /**
     * The INSERT ... SELECT ... WHERE NOT EXISTS form makes each insert a no-op when a row with
     * key (CO, MODCODE, ParamNo) exists. Rerunning on upgrade therefore keeps stored values.
     * Absent attributes arrive as empty strings, and an empty num skips the record.
     */
    private void insertParam(SQLiteDatabase db, Element el, String co, String dtoDate, String dtoTime, String dtoUser) {
        String paramNo = el.getAttribute("num");
        if (paramNo.isEmpty()) return;
        
        String mod = el.getAttribute("mod"), name = el.getAttribute("name"), value = el.getAttribute("value");
        String ft = el.getAttribute("fieldtype"), fd = el.getAttribute("fielddetails"), is = el.getAttribute("issystem");
        
        String sql = "INSERT INTO APPParam (CO, MODCODE, ParamNo, ParamName, ParamValue, FieldType, FieldDetails, IsSystem, DTODate, DTOTime, DTOUser) " +
                     "SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
                     "WHERE NOT EXISTS (SELECT 1 FROM APPParam WHERE CO = ? AND MODCODE = ? AND ParamNo = ?)";
        
        // The first eleven arguments fill the inserted columns in order; the last three repeat the
        // key for the NOT EXISTS check.
        db.execSQL(sql, new Object[]{co, mod, paramNo, name, value, ft, fd, is, dtoDate, dtoTime, dtoUser, co, mod, paramNo});
    }

    private void insertGroupAccess(SQLiteDatabase db, Element el, String co, String dto) {
        String accessNo = el.getAttribute("num");
        if (accessNo.isEmpty()) return;
        
        // The options attribute is stored as ACCESSVALUE.
        String mod = el.getAttribute("mod"), name = el.getAttribute("name"), val = el.getAttribute("options");
        
        String sql = "INSERT INTO SysGroupAccess (CO, BRANCH, USERGROUP, MODCODE, ACCESSNO, ACCESSNAME, ACCESSVALUE, DTO) " +
                     "SELECT ?, ?, ?, ?, ?, ?, ?, ? " +
                     "WHERE NOT EXISTS (SELECT 1 FROM SysGroupAccess WHERE CO = ? AND BRANCH = ? AND USERGROUP = ? AND MODCODE = ? AND ACCESSNO = ?)";
        
        // co fills CO, BRANCH and USERGROUP alike, so seeded access rows all use SYS for these
        // three.
        db.execSQL(sql, new Object[]{co, co, co, mod, accessNo, name, val, dto, co, co, co, mod, accessNo});
    }

    private void insertTemplate(SQLiteDatabase db, Element el, String dto) {
        String code = el.getAttribute("code");
        if (code.isEmpty()) return;
        
        String type = el.getAttribute("type"), den = el.getAttribute("density"), desc = el.getAttribute("description");
        String x = el.getAttribute("x"), y = el.getAttribute("y"), sys = el.getAttribute("issystem"), body = el.getAttribute("body");
        
        String sql = "INSERT INTO SysPrintTemplate (CODE, DESCRIPTION, BODY, TYPE, DENSITY, IsSystem, CM_X, CM_Y, DTO) " +
                     "SELECT ?, ?, ?, ?, ?, ?, ?, ?, ? " +
                     "WHERE NOT EXISTS (SELECT 1 FROM SysPrintTemplate WHERE CODE = ?)";
        // CODE alone is the existence key, so a changed body for an existing code is not written
        // here.
        db.execSQL(sql, new Object[]{code, desc, body, type, den, sys, x, y, dto, code});
    }

    private void insertNews(SQLiteDatabase db, Element el, String dto) {
        String body = el.getAttribute("body");
        if (body.isEmpty()) return;
        
        String cat = el.getAttribute("category"), type = el.getAttribute("type"), lang = el.getAttribute("language");
        
        String sql = "INSERT INTO NewsTexts (CATEGORY, TYPE, BODY, LANGUAGE, DTO) " +
                     "SELECT ?, ?, ?, ?, ? " +
                     "WHERE NOT EXISTS (SELECT 1 FROM NewsTexts WHERE CATEGORY = ? AND TYPE = ? AND LANGUAGE = ? AND BODY = ?)";
        // BODY is part of the key, so an edited body text inserts an extra row instead of
        // replacing the old one.
        db.execSQL(sql, new Object[]{cat, type, body, lang, dto, cat, type, lang, body});
    }

    private void insertAiTask(SQLiteDatabase db, Element el, String dto) {
        String task = el.getAttribute("task");
        if (task.isEmpty()) return;
        
        String request = el.getAttribute("request");
        String intent = el.getAttribute("intent");

        String sql = "INSERT INTO AITask (REQUEST, INTENT, TASK, DTO) " +
                     "SELECT ?, ?, ?, ? " +
                     "WHERE NOT EXISTS (SELECT 1 FROM AITask WHERE REQUEST = ? AND INTENT = ? AND TASK = ?)";
        // Rows are matched on REQUEST, INTENT and TASK together; DTO is stamped only on insert.
        db.execSQL(sql, new Object[]{request, intent, task, dto, request, intent, task});
    }

    /**
     * Only TEMP_PARAMS and TEMP_GROUP_ACCESS records are refreshed; the other sections are handled
     * by inserts alone.
     */
    private void processUpgradeRecords(SQLiteDatabase db, NodeList allRecords) {
        Date today = new Date();
        String dtoDate = GENESIS.dateFormat.format(today);
        String dtoTime = GENESIS.timeFormat.format(today);
        String dto = GENESIS.DTO.format(today);

        for (int i = 0; i < allRecords.getLength(); i++) {
            NodeList children = allRecords.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                if (child.getNodeType() != Node.ELEMENT_NODE) continue;

                String type = child.getNodeName();
                NodeList records = child.getChildNodes();
                for (int k = 0; k < records.getLength(); k++) {
                    Node recordNode = records.item(k);
                    if (recordNode.getNodeType() != Node.ELEMENT_NODE) continue;
                    Element el = (Element) recordNode;

                    if ("TEMP_PARAMS".equals(type)) updateParam(db, el, dtoDate, dtoTime);
                    else if ("TEMP_GROUP_ACCESS".equals(type)) updateGroupAccess(db, el, dto);
                }
            }
        }
    }

    private void updateParam(SQLiteDatabase db, Element el, String dtoDate, String dtoTime) {
        // num passes through Utils.String2Int and back through String.valueOf, so the row matched
        // is keyed by that integer's text rather than the raw attribute.
        int pNo = Utils.String2Int(el.getAttribute("num"));
        ContentValues v = new ContentValues();
        v.put("FieldType", el.getAttribute("fieldtype"));
        v.put("FieldDetails", el.getAttribute("fielddetails"));
        v.put("IsSystem", el.getAttribute("issystem"));
        // ParamName and ParamValue are not in the update, so stored values survive an upgrade. The
        // user stamp here is GENESIS.CURRENT_USERCODE, not SYS as on insert.
        v.put("DTODate", dtoDate); v.put("DTOTime", dtoTime); v.put("DTOUser", GENESIS.CURRENT_USERCODE);
        // CO is fixed to SYS, matching the rows insertParam creates.
        db.update("APPParam", v, "CO = 'SYS' AND MODCODE = ? AND ParamNo = ?", new String[]{el.getAttribute("mod"), String.valueOf(pNo)});
    }

    private void updateGroupAccess(SQLiteDatabase db, Element el, String dto) {
        int aNo = Utils.String2Int(el.getAttribute("num"));
        ContentValues v = new ContentValues();
        v.put("ACCESSNAME", el.getAttribute("name")); v.put("DTO", dto);
        // Only ACCESSNAME and DTO change; a stored ACCESSVALUE is kept.
        db.update("SysGroupAccess", v, "CO = 'SYS' AND BRANCH = 'SYS' AND USERGROUP = 'SYS' AND MODCODE = ? AND ACCESSNO = ?", 
                  new String[]{el.getAttribute("mod"), String.valueOf(aNo)});
    }

    private Set<String> getColumnNames(SQLiteDatabase db, String tableName) {
        Set<String> colNames = new HashSet<>();
        // Returns lowercased names. If the query fails, the set is returned empty or partial after
        // logging, and processTables then treats the missing columns as new.
        try (Cursor cur = db.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
            int nameIdx = cur.getColumnIndex("name");
            // If the name column cannot be found, the set stays empty.
            if (nameIdx != -1) {
                while (cur.moveToNext()) colNames.add(cur.getString(nameIdx).toLowerCase());
            }
        } catch (Exception e) { 
            Log.e(DB_NAME, "Error getting columns for " + tableName, e); 
        }
        return colNames;
    }

    public void deleteAllIndexes(SQLiteDatabase db, String tableName) {
        try (Cursor cur = db.rawQuery("PRAGMA index_list(" + tableName + ");", null)) {
            int nameIdx = cur.getColumnIndex("name");
            if (nameIdx != -1) {
                while (cur.moveToNext()) {
                    db.execSQL("DROP INDEX IF EXISTS " + cur.getString(nameIdx) + ";");
                }
            }
        } catch (Exception e) { 
            Log.e(DB_NAME, "Error deleting indexes for " + tableName, e); 
        }
    }

    private String mapDataType(String dt) {
        // A missing datatype defaults to TEXT.
        if (dt == null || dt.isEmpty()) return "TEXT";
        String l = dt.toLowerCase();
        // Matching ignores case: "NVarChar" becomes TEXT and "DECIMAL" becomes REAL.
        if (l.equals("varchar") || l.equals("nvarchar") || l.equals("varbinary") || l.equals("nvarbinary")) return "TEXT";
        if (l.equals("float") || l.equals("double") || l.equals("decimal")) return "REAL";
        // Any other name, such as int, is returned exactly as written and left to SQLite's
        // type-affinity rules.
        return dt;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs before onCreate and onUpgrade, so write-ahead logging is already on
        // during the update transaction.
        db.enableWriteAheadLogging();
    }
}
