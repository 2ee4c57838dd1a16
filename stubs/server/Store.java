/*
 * Stand-in for the database behind the app's own server (not to be had): an embedded H2 database
 * in SQL Server mode. Every table is made on first use from the records the app sends (one column
 * per JSON key, numbers as DECIMAL, the rest as text), with a RecID of its own; records are
 * upserted on the key columns of their table, read back filtered and paged, and the app's remote
 * T-SQL runs on the same tables.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    private static final AtomicInteger COUNT = new AtomicInteger();

    /** Key columns of the tables whose records are replaced rather than added. */
    static final Map<String, String[]> KEYS = new LinkedHashMap<>();

    static {
        key("Customer", "CUSTOMER");
        key("SysCompany", "CO");
        key("SysBranch", "CO", "BRANCH");
        key("SYSBRSHARE", "CO", "BRANCH");
        key("SysUser", "CO", "USERCODE");
        key("SysUserGroup", "CO", "USERGROUP");
        key("DEBMaster", "CO", "ACCOUNT");
        key("DEBBalance", "CO", "BRANCH", "ACCOUNT");
        key("CRDMaster", "CO", "ACCOUNT");
        key("CRDBalance", "CO", "BRANCH", "ACCOUNT");
        key("POSVIPMembers", "CO", "VIPNO");
        key("STKMaster", "CO", "BRANCH", "STOCKCODE", "LINKCODE");
        key("STKPrice", "CO", "BRANCH", "STOCKCODE", "LINKCODE", "PRICECODE");
        key("STKBalance", "CO", "BRANCH", "STOCKCODE", "LINKCODE", "WH");
        key("STKAltBarcode", "CO", "BRANCH", "BARCODE");
        key("DOCHeader", "CO", "BRANCH", "TXTP", "DOCNO");
        key("DOCDetails", "CO", "BRANCH", "TXTP", "DOCNO", "LINENO");
        key("POSParkHeader", "CO", "BRANCH", "TXTP", "DOCNO");
        key("POSParkDetails", "CO", "BRANCH", "TXTP", "DOCNO", "LINENO");
        key("ORDHeader", "CO", "BRANCH", "TXTP", "DOCNO");
        key("ORDDetails", "CO", "BRANCH", "TXTP", "DOCNO", "LINENO");
        key("STKGRVHEAD", "CO", "BRANCH", "TXTP", "GRVNO");
        key("STKGRVDETL", "CO", "BRANCH", "TXTP", "GRVNO", "LINENO");
        key("POSVoucher", "CO", "VOUCHERNO");
        key("GLGAccMaster", "CO", "GLACCNO");
        key("STKCPRHDR", "CO", "BRANCH", "CPRNO");
        key("SysParameter", "CO", "BRANCH", "MODCODE", "PARAMNO");
        key("AppParam", "CO", "MODCODE", "PARAMNO");
        key("SysTillReg", "CO", "BRANCH", "TILLMACID");
        key("SysNumbers", "CO", "BRANCH", "MODCODE", "TXTP");
        key("LinkSession", "CLIENT", "DEVICEID");
        key("ShopDevice", "SHOPCODE", "DEVICEID");
    }

    private static void key(String table, String... cols) {
        KEYS.put(table.toUpperCase(Locale.ROOT), cols);
    }

    private final Connection db;

    /** The columns (TABLE.COLUMN) the app sent an array or object in: only theirs come back as JSON. */
    private final Set<String> jsonColumns = new HashSet<>();

    public Store() throws SQLException {
        db = DriverManager.getConnection("jdbc:h2:mem:stubserver" + COUNT.incrementAndGet()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1");
    }

    public synchronized void close() {
        try {
            db.close();
        } catch (SQLException ignored) {
        }
    }

    /* ── tables ──────────────────────────────────────────────────── */

    private Map<String, Integer> columns(String table) throws SQLException {
        Map<String, Integer> cols = new LinkedHashMap<>();
        DatabaseMetaData md = db.getMetaData();
        try (ResultSet rs = md.getColumns(null, null, table, null)) {
            while (rs.next()) cols.put(rs.getString("COLUMN_NAME").toUpperCase(Locale.ROOT), rs.getInt("DATA_TYPE"));
        }
        return cols;
    }

    /** The stored name of the table, whatever the case asked; null when there is no such table. */
    public synchronized String table(String name) throws SQLException {
        try (ResultSet rs = db.getMetaData().getTables(null, null, null, new String[]{"TABLE"})) {
            while (rs.next()) {
                String t = rs.getString("TABLE_NAME");
                if (t.equalsIgnoreCase(name)) return t;
            }
        }
        return null;
    }

    private String ensure(String name, JsonObject row) throws SQLException {
        String table = table(name);
        if (table == null) {
            try (Statement st = db.createStatement()) {
                st.execute("CREATE TABLE " + q(name) + " (" + q("RecID") + " INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY)");
            }
            table = name;
        }
        Map<String, Integer> cols = columns(table);
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            String col = e.getKey();
            if (isRecId(col) || cols.containsKey(col.toUpperCase(Locale.ROOT))) continue;
            String type = e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber() ? "DECIMAL(28,8)" : "VARCHAR";
            try (Statement st = db.createStatement()) {
                st.execute("ALTER TABLE " + q(table) + " ADD COLUMN " + q(col) + " " + type);
            }
            cols.put(col.toUpperCase(Locale.ROOT), 0);
        }
        return table;
    }

    private static boolean isRecId(String col) {
        return col.equalsIgnoreCase("RecID");
    }

    static String q(String name) {
        return "\"" + name.replace("\"", "") + "\"";
    }

    private static Object value(JsonElement v) {
        if (v == null || v.isJsonNull()) return null;
        if (v.isJsonPrimitive()) {
            JsonPrimitive p = v.getAsJsonPrimitive();
            if (p.isNumber()) return p.getAsBigDecimal();
            if (p.isBoolean()) return p.getAsBoolean() ? "Y" : "N";
            return p.getAsString();
        }
        return v.toString();
    }

    /**
     * Stores a record: it replaces the record with the same key columns (the table's keys, or
     * the given ones), or is added. Without keys, a record equal in every field is not added twice.
     */
    public synchronized void upsert(String name, JsonObject row, String... keys) throws SQLException {
        String table = ensure(name, row);
        String[] k = keys != null && keys.length > 0 ? keys : KEYS.get(table.toUpperCase(Locale.ROOT));
        List<String> names = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (isRecId(e.getKey())) continue;
            if (e.getValue().isJsonArray() || e.getValue().isJsonObject()) jsonColumns.add((table + "." + e.getKey()).toUpperCase(Locale.ROOT));
            names.add(e.getKey());
            vals.add(value(e.getValue()));
        }
        if (names.isEmpty()) return;
        List<String> where = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        if (k != null) {
            for (String c : k) {
                JsonElement v = get(row, c);
                if (v == null) continue;
                where.add(q(stored(table, c)) + "=?");
                args.add(value(v));
            }
        } else {
            for (int i = 0; i < names.size(); i++) {
                where.add(vals.get(i) == null ? q(names.get(i)) + " IS NULL" : q(names.get(i)) + "=?");
                if (vals.get(i) != null) args.add(vals.get(i));
            }
        }
        if (!where.isEmpty()) {
            try (PreparedStatement ps = db.prepareStatement("DELETE FROM " + q(table) + " WHERE " + String.join(" AND ", where))) {
                bind(ps, args);
                ps.executeUpdate();
            }
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(q(table)).append(" (");
        for (int i = 0; i < names.size(); i++) sql.append(i > 0 ? "," : "").append(q(stored(table, names.get(i))));
        sql.append(") VALUES (").append("?,".repeat(names.size() - 1)).append("?)");
        try (PreparedStatement ps = db.prepareStatement(sql.toString())) {
            bind(ps, vals);
            ps.executeUpdate();
        }
    }

    private String stored(String table, String col) throws SQLException {
        try (ResultSet rs = db.getMetaData().getColumns(null, null, table, null)) {
            while (rs.next()) if (rs.getString("COLUMN_NAME").equalsIgnoreCase(col)) return rs.getString("COLUMN_NAME");
        }
        return col;
    }

    static JsonElement get(JsonObject row, String key) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
        return null;
    }

    private static void bind(PreparedStatement ps, List<Object> args) throws SQLException {
        for (int i = 0; i < args.size(); i++) {
            Object a = args.get(i);
            if (a == null) ps.setNull(i + 1, Types.VARCHAR);
            else ps.setObject(i + 1, a);
        }
    }

    /* ── reads ───────────────────────────────────────────────────── */

    /** One page of a table's records that match the filters (column = value, case-blind on names). */
    public static final class Page {
        public final JsonArray rows = new JsonArray();
        public int total;
        public int page = 1;
        public int pages;
    }

    public synchronized Page select(String name, Map<String, List<String>> filters, String keyword, int page, int pageMax) throws SQLException {
        Page out = new Page();
        String table = table(name);
        if (table == null) return out;
        Map<String, Integer> cols = columns(table);
        List<String> where = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, List<String>> f : filters.entrySet()) {
            String col = f.getKey().toUpperCase(Locale.ROOT);
            if (!cols.containsKey(col) || f.getValue().isEmpty()) continue;
            List<String> ors = new ArrayList<>();
            for (String v : f.getValue()) {
                ors.add("CAST(" + q(stored(table, col)) + " AS VARCHAR)=?");
                args.add(cols.get(col) == Types.DECIMAL || cols.get(col) == Types.NUMERIC ? number(v) : v);
            }
            where.add("(" + String.join(" OR ", ors) + ")");
        }
        if (keyword != null && !keyword.isEmpty()) {
            List<String> likes = new ArrayList<>();
            for (String c : cols.keySet()) {
                if (c.equals("RECID")) continue;
                likes.add("UPPER(CAST(" + q(stored(table, c)) + " AS VARCHAR)) LIKE ?");
                args.add("%" + keyword.toUpperCase(Locale.ROOT) + "%");
            }
            where.add("(" + String.join(" OR ", likes) + ")");
        }
        String w = where.isEmpty() ? "" : " WHERE " + String.join(" AND ", where);
        try (PreparedStatement ps = db.prepareStatement("SELECT COUNT(*) FROM " + q(table) + w)) {
            bind(ps, args);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                out.total = rs.getInt(1);
            }
        }
        if (pageMax <= 0) pageMax = Math.max(out.total, 1);
        out.pages = (int) Math.ceil(out.total / (double) pageMax);
        out.page = Math.max(page, 1);
        String sql = "SELECT * FROM " + q(table) + w + " ORDER BY " + q("RecID") + " OFFSET " + ((out.page - 1) * pageMax) + " ROWS FETCH NEXT " + pageMax + " ROWS ONLY";
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            bind(ps, args);
            try (ResultSet rs = ps.executeQuery()) {
                rows(rs, out.rows);
            }
        }
        return out;
    }

    private static String number(String v) {
        try {
            return new BigDecimal(v.trim()).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return v;
        }
    }

    private void rows(ResultSet rs, JsonArray into) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            JsonObject o = new JsonObject();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Object v = rs.getObject(i);
                String label = md.getColumnLabel(i);
                if (v == null) o.add(label, JsonNull.INSTANCE);
                else if (v instanceof BigDecimal) o.addProperty(label, ((BigDecimal) v).stripTrailingZeros().scale() <= 0
                        ? (Number) ((BigDecimal) v).longValue() : (Number) ((BigDecimal) v).doubleValue());
                else if (v instanceof Number) o.addProperty(label, (Number) v);
                else if (v instanceof Boolean) o.addProperty(label, (Boolean) v);
                else if (jsonColumns.contains((md.getTableName(i) + "." + md.getColumnName(i)).toUpperCase(Locale.ROOT))) o.add(label, text(v.toString()));
                else o.addProperty(label, v.toString());
            }
            into.add(o);
        }
    }

    /** An array or object the app sent inside a record (kept as its JSON text) comes back as JSON. */
    private static JsonElement text(String v) {
        String t = v.trim();
        if ((t.startsWith("[") && t.endsWith("]")) || (t.startsWith("{") && t.endsWith("}"))) {
            try {
                return com.google.gson.JsonParser.parseString(t);
            } catch (Exception ignored) {
            }
        }
        return new JsonPrimitive(v);
    }

    /** Deletes the table's records that match every filter on a column the table has; the count deleted. */
    public synchronized int delete(String name, Map<String, String> filters) throws SQLException {
        String table = table(name);
        if (table == null) return 0;
        Map<String, Integer> cols = columns(table);
        List<String> where = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, String> f : filters.entrySet()) {
            String col = f.getKey().toUpperCase(Locale.ROOT);
            if (!cols.containsKey(col)) continue;
            where.add("CAST(" + q(stored(table, col)) + " AS VARCHAR)=?");
            args.add(cols.get(col) == Types.DECIMAL ? number(f.getValue()) : f.getValue());
        }
        if (where.isEmpty()) return 0;
        try (PreparedStatement ps = db.prepareStatement("DELETE FROM " + q(table) + " WHERE " + String.join(" AND ", where))) {
            bind(ps, args);
            return ps.executeUpdate();
        }
    }

    /* ── the app's remote SQL ────────────────────────────────────── */

    private static final Pattern NOLOCK = Pattern.compile("(?i)\\bWITH\\s*\\(\\s*NOLOCK\\s*\\)");
    private static final Pattern QUOTED_ALIAS = Pattern.compile("(?i)\\bAS\\s+'([^']*)'");

    /** The app's T-SQL as H2 runs it: table hints dropped, quoted aliases as identifiers. */
    static String tsql(String sql) {
        String s = NOLOCK.matcher(sql).replaceAll("");
        Matcher m = QUOTED_ALIAS.matcher(s);
        s = m.replaceAll(r -> "AS \"" + Matcher.quoteReplacement(r.group(1)) + "\"");
        s = s.trim();
        while (s.endsWith(";")) s = s.substring(0, s.length() - 1).trim();
        return s;
    }

    /** Runs a query; a table the server has never been sent answers as an empty result. */
    public synchronized JsonArray query(String sql) throws SQLException {
        JsonArray out = new JsonArray();
        try (Statement st = db.createStatement()) {
            String s = tsql(sql);
            boolean isQuery = st.execute(s);
            if (isQuery) {
                try (ResultSet rs = st.getResultSet()) {
                    rows(rs, out);
                }
            }
            while (st.getMoreResults() || st.getUpdateCount() != -1) {
                ResultSet rs = st.getResultSet();
                if (rs != null) {
                    out = new JsonArray();
                    rows(rs, out);
                }
            }
        } catch (SQLException e) {
            if (e.getErrorCode() == org.h2.api.ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1
                    || e.getErrorCode() == org.h2.api.ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1
                    || e.getErrorCode() == org.h2.api.ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2) {
                if (sql.toUpperCase(Locale.ROOT).contains("COUNT(")) {
                    JsonObject zero = new JsonObject();
                    Matcher m = Pattern.compile("(?i)COUNT\\([^)]*\\)\\s+AS\\s+'?\"?([A-Za-z_0-9]+)").matcher(sql);
                    zero.addProperty(m.find() ? m.group(1) : "TOT", 0);
                    out.add(zero);
                }
                return out;
            }
            throw e;
        }
        return out;
    }

    /** Runs a statement that changes data; the count of records changed. */
    public synchronized int execute(String sql) throws SQLException {
        try (Statement st = db.createStatement()) {
            return st.executeUpdate(tsql(sql));
        }
    }
}
