/*
 * Builds a SELECT statement string from a ReportTemplate, or returns its raw query unchanged when
 * the build type is RAW. build assembles columns, JSON-described joins, a WHERE clause and
 * optional GROUP BY, HAVING, ORDER BY and LIMIT clauses. Both WHERE and HAVING conditions come
 * from buildFilterSql, which turns a JSON filter array into SQL through GenerateFilter, and
 * appendParams adds up to five equality conditions from the caller's arguments.
 * assignGlobalVariables separately substitutes @-prefixed variables into a finished SQL string.
 */
package za.co.melsania.genesissystems.control;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.model.ReportTemplate;

public class SQLReportBuilder {

    /**
     * Turns HTML-escaped comparison operators back into SQL symbols, so "&gt;=" becomes ">="; any
     * other operator passes through unchanged.
     */
    private static String normalizeOp(String op) {
        switch (op) {
            case "&lt;&gt;": return "<>";
            case "&gt;": return ">";
            case "&lt;": return "<";
            case "&gt;=": return ">=";
            case "&lt;=": return "<=";
            default:
                return op;
        }
    }

    /**
     * Because && binds tighter than ||, this reads (not a number and not JOIN) or STRING: "5" with
     * type INT stays bare, "abc" is quoted, "5" with type STRING is quoted, and a JOIN value such
     * as "T1.ID" stays bare so it compares against a column.
     */
    private static boolean shouldQuote(String value, String valueDataType) {
        return !Utils.isNumber(value) && !valueDataType.equalsIgnoreCase("JOIN") || valueDataType.equalsIgnoreCase("STRING");
    }

    /**
     * Appends one condition followed by a space; an operator that matches no case appends nothing
     * at all.
     */
    private static void GenerateFilter(StringBuilder filters, String op, String field, String value, String valueDataType) {
        op = normalizeOp(op);

        switch (op) {
            // These operators take value as a complete SQL fragment and ignore field.
            case "RAW":
            case "BETWEEN":
            case "EXISTS":
            case "NOT_EXISTS":
                filters.append(value).append(' ');
                return;

            case "IS_NULL":
                filters.append(field).append(" IS NULL ");
                return;

            case "IS_NOT_NULL":
                filters.append(field).append(" IS NOT NULL ");
                return;

            case "END_WITH":
                filters.append(field).append(" LIKE '%").append(Utils.escapeSql(value)).append("' ");
                return;

            case "START_WITH":
                filters.append(field).append(" LIKE '").append(Utils.escapeSql(value)).append("%' ");
                return;

            case "LIKE":
                filters.append(field).append(" LIKE '%").append(Utils.escapeSql(value)).append("%' ");
                return;

            case "<":
            case "=":
            case ">":
            case "<=":
            case "<>":
            case ">=":
                filters.append(field).append(' ').append(op).append(' ').append(shouldQuote(value, valueDataType) ? Utils.QuotedStr(value) : value).append(' ');
                return;

            case "IN":
            case "NOT_IN":
                // Splits on commas and checks each piece on its own: numbers stay bare unless the
                // type is STRING, everything else is quoted, so "A,3" gives the quoted A followed
                // by a bare 3 inside the parentheses.
                String[] parts = value.split(",");
                StringBuilder inValues = new StringBuilder();

                for (String val : parts) {
                    if (inValues.length() > 0) inValues.append(',');
                    inValues.append((Utils.isNumber(val) && !valueDataType.equalsIgnoreCase("STRING")) ? val : Utils.QuotedStr(val));
                }

                String inOperator = op.equals("NOT_IN") ? "NOT IN" : "IN";
                filters.append(field).append(' ').append(inOperator).append(" (").append(inValues).append(") ");
        }
    }

    /**
     * Ungrouped filters are joined in input order by each filter's own relation, defaulting to
     * AND. Filters that share a group name are joined inside that group by each later filter's
     * group_relation, and the group keeps the relation of its first filter to link it to the rest.
     * JSON that is not valid yields an empty builder; if parsing fails part-way, what was built so
     * far is kept and the groups are still appended.
     */
    private static StringBuilder buildFilterSql(String filtersJson, String logTag) {
        Map<String, StringBuilder> groups = new HashMap<>();
        Map<String, String> groupRelations = new HashMap<>();
        StringBuilder filterSql = new StringBuilder();

        try {
            if (!ObjectJsonUtils.isValidJson(filtersJson)) {
                return filterSql;
            }

            JSONArray array = new JSONArray(filtersJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj == null)
                    continue;

                String relationName = ObjectJsonUtils.JSON_String(obj, "relation");
                if (relationName.isEmpty()) {
                    relationName = "AND";
                }

                String groupName = ObjectJsonUtils.JSON_String(obj, "group");
                String groupRelation = ObjectJsonUtils.JSON_String(obj, "group_relation");
                if (groupRelation.isEmpty()) {
                    groupRelation = "AND";
                }
                String filterType = ObjectJsonUtils.JSON_String(obj, "type");
                String field = ObjectJsonUtils.JSON_String(obj, "field");
                String value = ObjectJsonUtils.JSON_String(obj, "value");
                String valueDataType = ObjectJsonUtils.JSON_String(obj, "value_data_type");

                if (!groupName.isEmpty()) {
                    StringBuilder group = groups.get(groupName);
                    if (group == null) {
                        group = new StringBuilder();
                    }
                    // The separator comes from the filter being added: for group filters A then B,
                    // where B has group_relation OR, the group text is A OR B.
                    if (group.length() > 0) {
                        group.append(' ').append(groupRelation).append(' ');
                    }

                    GenerateFilter(group, filterType, field, value, valueDataType);
                    groups.put(groupName, group);
                    if (!groupRelations.containsKey(groupName)) {
                        groupRelations.put(groupName, relationName);
                    }
                } else {
                    if (filterSql.length() > 0) {
                        filterSql.append(' ').append(relationName).append(' ');
                    }

                    GenerateFilter(filterSql, filterType, field, value, valueDataType);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }

        // Groups follow all ungrouped filters in HashMap order, not input order. With ungrouped X
        // and a group with relation OR holding A OR B, the result is X OR (A OR B); when no text
        // precedes a group, its relation is dropped.
        for (String groupName : groups.keySet()) {
            String gr = groupRelations.get(groupName);
            if (gr == null || gr.isEmpty()) {
                gr = "AND";
            }
            if (filterSql.length() > 0) {
                filterSql.append(' ').append(gr);
            }
            filterSql.append(" (").append(groups.get(groupName)).append(") ");
        }

        return filterSql;
    }

    /**
     * Adds " AND column='value'" for each parameter column the template sets whose matching
     * argument is non-empty; isEmpty is called on the argument, so it must not be null when the
     * column is set.
     */
    private static void appendParams(StringBuilder query, ReportTemplate rpt, String param1, String param2, String param3, String param4, String param5) {
        if (rpt.PARAM1 != null && !rpt.PARAM1.isEmpty() && !param1.isEmpty()) {
            query.append(" AND ").append(rpt.PARAM1).append('=').append(Utils.QuotedStr(param1));
        }
        if (rpt.PARAM2 != null && !rpt.PARAM2.isEmpty() && !param2.isEmpty()) {
            query.append(" AND ").append(rpt.PARAM2).append('=').append(Utils.QuotedStr(param2));
        }
        if (rpt.PARAM3 != null && !rpt.PARAM3.isEmpty() && !param3.isEmpty()) {
            query.append(" AND ").append(rpt.PARAM3).append('=').append(Utils.QuotedStr(param3));
        }
        if (rpt.PARAM4 != null && !rpt.PARAM4.isEmpty() && !param4.isEmpty()) {
            query.append(" AND ").append(rpt.PARAM4).append('=').append(Utils.QuotedStr(param4));
        }
        if (rpt.PARAM5 != null && !rpt.PARAM5.isEmpty() && !param5.isEmpty()) {
            query.append(" AND ").append(rpt.PARAM5).append('=').append(Utils.QuotedStr(param5));
        }
    }

    public static String build(ReportTemplate rpt, String param1, String param2, String param3, String param4, String param5) {
        if (rpt.BuildType.equalsIgnoreCase("RAW")) {
            return rpt.RawQuery;
        }

        StringBuilder cols = new StringBuilder();
        try {
            // COLUMNS may be a JSON array, whose elements are joined with commas using toString,
            // or a plain comma-separated list; if an exception occurs, the columns gathered so far
            // are kept.
            if (ObjectJsonUtils.isValidJson(rpt.COLUMNS)) {
                JSONArray jsonCols = new JSONArray(rpt.COLUMNS);

                for (int i = 0; i < jsonCols.length(); i++) {
                    Object oCol = jsonCols.get(i);

                    if (oCol != null) {
                        String col = oCol.toString();
                        if (cols.length() > 0) cols.append(',');
                        cols.append(col);
                    } else {
                        Log.e("SQL_REPORT_COLUMNS", "NOT COLUMN FOUND");
                    }
                }
            } else {
                for (String newCol : rpt.COLUMNS.split(",")) {
                    if (cols.length() > 0) cols.append(',');
                    cols.append(newCol);
                }
            }
        } catch (Exception e) {
            Log.e("SQL_REPORT_COLUMNS", e.getMessage());
        }

        StringBuilder joins = new StringBuilder();
        try {
            // Each join object becomes "<type> JOIN <table> <table_prefix> ON <on> ", so LEFT,
            // ITEMS, T1 and T0.ID=T1.ID give LEFT JOIN ITEMS T1 ON T0.ID=T1.ID; the conditions can
            // refer to the base table as T0.
            if (ObjectJsonUtils.isValidJson(rpt.JOINS)) {
                JSONArray array = new JSONArray(rpt.JOINS);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj == null) continue;

                    joins.append(ObjectJsonUtils.JSON_String(obj, "type")).append(" JOIN ").append(ObjectJsonUtils.JSON_String(obj, "table")).append(' ').append(ObjectJsonUtils.JSON_String(obj, "table_prefix")).append(" ON ").append(ObjectJsonUtils.JSON_String(obj, "on")).append(' ');
                }
            }
        } catch (Exception e) {
            Log.e("SQL_REPORT_JOINS", e.getMessage());
        }

        StringBuilder query = new StringBuilder("SELECT ");
        // With no columns, every column of the base table, aliased T0, is selected.
        if (cols.length() == 0)
            query.append("T0.* ");
        else
            query.append(cols).append(' ');
        query
                .append("FROM ").append(rpt.BASE_TABLE).append(" T0 ")
                .append(joins).append(' ');

        StringBuilder filterSQL = buildFilterSql(rpt.FILTERS, "SQL_REPORT_FILTERS");
        // Starting from 1=1 lets filters and parameters be appended with a leading AND whether or
        // not anything precedes them.
        StringBuilder groupFilterSQL = new StringBuilder("WHERE 1=1");
        if (filterSQL.length() > 0) {
            groupFilterSQL.append(" AND ").append(filterSQL);
        }
        appendParams(groupFilterSQL, rpt, param1, param2, param3, param4, param5);
        query.append(groupFilterSQL).append(' ');

        if (rpt.GROUP_BY != null && !rpt.GROUP_BY.isEmpty()) {
            query
                .append("GROUP BY ").append(rpt.GROUP_BY).append(' ');

            if (rpt.GROUP_BY_FILTERS != null && !rpt.GROUP_BY_FILTERS.isEmpty()) {
                // HAVING is built only when GROUP_BY is set, and the same parameter equalities
                // used in WHERE are repeated there.
                StringBuilder havingSQL = buildFilterSql(rpt.GROUP_BY_FILTERS, "SQL_REPORT_HAVING");
                StringBuilder havingSQLFilter = new StringBuilder("HAVING 1=1");
                if (havingSQL.length() > 0) {
                    havingSQLFilter.append(" AND ").append(havingSQL);
                }
                appendParams(havingSQLFilter, rpt, param1, param2, param3, param4, param5);
                query.append(havingSQLFilter).append(' ');
            }
        }

        if (rpt.ORDER_BY != null && !rpt.ORDER_BY.isEmpty())
            query.append("ORDER BY ").append(rpt.ORDER_BY).append(' ');

        // A LIMITS value of zero or less adds no LIMIT clause.
        if (rpt.LIMITS > 0)
            query.append("LIMIT ").append(rpt.LIMITS).append(' ');

        return query.toString();
    }


    private static void assignGlobalVariable(String[] SQL, String Var, String value) {
        if (!Var.startsWith("@")) {
            Var = "@" + Var;
        }
        SQL[0] = SQL[0].replaceAll(Pattern.quote(Var) + "(?!\\w)", Matcher.quoteReplacement(value));
    }

    /**
     * Applies the variables in the map's iteration order, so a value that contains another
     * variable's name can be replaced again by a later entry.
     */
    public static String assignGlobalVariables(String sql, Map<String, String> varList) {
        String[] SQL = { sql };

        for (Map.Entry<String, String> entry : varList.entrySet()) {
            assignGlobalVariable(SQL, entry.getKey(), entry.getValue());
        }

        return SQL[0];
    }
}
