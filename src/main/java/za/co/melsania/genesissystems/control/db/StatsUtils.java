/*
 * Builds two read-only dashboard reports for one company (CO) and branch. Each report is one large
 * SQLite compound SELECT, and the rows it returns are flattened into String arrays. getDocStats
 * reads document and goods-received tables through DOCDB.RunReport and returns 31 rows. Each row
 * holds a line number, a description and three figures: the report day, the MTD window and the
 * LYMTD window. getSolvencySTKStats reads current stock balances through the raw database of STKDB
 * and returns six valuation rows. Both methods catch and log their own failures, close the cursor
 * in finally and return whatever rows were gathered.
 */
package za.co.melsania.genesissystems.control.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;

/**
 * Holds the database handles the report queries need. Both report methods only build and run
 * SELECT statements against those handles, and they keep no state between calls, so one instance
 * can serve repeated calls with different companies, branches and dates.
 */
public class StatsUtils {
    final private static Logger log = LogManager.getLogger(StatsUtils.class);
    private final Context context;
    private final hubDB myDB;
    /**
     * Handle that runs the whole document statistics statement through RunReport. If it is null,
     * getDocStats fails inside its try block and returns an empty list instead of throwing.
     */
    private final documentDB DOCDB;
    /**
     * Supplies the raw SQLite database through getDb(), which getSolvencySTKStats needs because
     * its statement mixes escaped literals with positional ? placeholders bound by rawQuery.
     */
    private final stockDB STKDB;
    private final accountDB ACCDB;

    /**
     * Stores the handles exactly as given. The parameter names differ from the field names: DBDOC
     * becomes DOCDB, DBSTK becomes STKDB and DBACC becomes ACCDB. Callers must keep the argument
     * order document, stock, account after hubDB.
     */
    public StatsUtils( Context context, hubDB myDB, documentDB DBDOC, stockDB DBSTK, accountDB DBACC  ) {
        this.DOCDB = DBDOC;
        this.myDB = myDB;
        this.STKDB = DBSTK;
        this.ACCDB = DBACC;
        this.context = context;
    }

    /**
     * Returns one String[5] per report line: LINE, DESCRIPTION, TODAY, MTD and LYMTD, in the order
     * the cursor yields them. TODAY covers only rows dated exactly fromDate. MTD covers
     * MTDfromDate through toDate, and LYMTD covers the pair produced by Utils.IncrementYear. Every
     * branch of the compound query is an aggregate without GROUP BY, so each yields one row even
     * when nothing matches. That gives 31 rows in all, and callers can key each row by its LINE
     * value.
     */
    public List<String[]> getDocStats( String CO, String BRANCH, String fromDate, String toDate) {
        Cursor c = null;
        List<String[]> list = new ArrayList<String[]>(31);
        try {
            // A single clock reading feeds both defaults, so when both dates are empty they name
            // the same day and the MTD and TODAY windows end on the same text.
            Date date =new Date();
            // An empty fromDate means today. A null fromDate throws here, the outer catch handles
            // it and the method returns the still-empty list.
            if (fromDate.isEmpty()) {
                fromDate =  GENESIS.dateFormat.format(date);
            }
            if (toDate.isEmpty()) {
                toDate =  GENESIS.dateFormat.format(date);
            }

            // Despite its name, this value is parsed from fromDate, not toDate. The MTD lower
            // bound is therefore derived from the report day even when the caller passes a later
            // toDate. The text must match the yyyy/MM/dd pattern, otherwise the Utils.String2Date
            // result feeds the formatter below.
            Date toDateDate = Utils.String2Date("yyyy/MM/dd", fromDate) ;
            // The MTD lower bound is fromDate reformatted with GENESIS.dateFormat_FirstDay. That
            // text is parsed again on the next line with yyyy/MM/dd, so the format must produce
            // text that this pattern accepts.
            String MTDfromDate =    GENESIS.dateFormat_FirstDay.format(toDateDate);
            Date MTDfromDateDate = Utils.String2Date("yyyy/MM/dd", MTDfromDate) ;
            // toDate is parsed only to build the LYMTD upper bound. The MTD upper bound further
            // down uses the toDate text itself, unchanged.
            Date LastToDateDate = Utils.String2Date("yyyy/MM/dd", toDate) ;
            // Both LYMTD bounds pass through Utils.IncrementYear with -1 and then back through
            // GENESIS.dateFormat. The year-shifted window is therefore compared as text in the
            // same layout as fromDate and toDate.
            String LYMTDfromDate = GENESIS.dateFormat.format(Utils.IncrementYear(MTDfromDateDate,-1));
            String LYMTDtoDate= GENESIS.dateFormat.format(Utils.IncrementYear(LastToDateDate,-1));
            // Logs the effective report day after any empty value has been replaced with today.
            Log.d("DOC-STATS-FROM", fromDate);

            // Each report line below is one SELECT. Its TODAY column aggregates the outer table
            // for the single report day. Its MTD and LYMTD columns are uncorrelated scalar
            // subqueries over the same table with a date range in place of the day. Every caller
            // value passes through Utils.escapeSql before it is placed between single quotes.
            String SQL = "";
            // This branch fixes the result column names LINE, DESCRIPTION, TODAY, MTD and LYMTD
            // for the whole UNION ALL. Its LINE is the text TOT_TURN_EXCL while every other branch
            // uses an integer, and SQLite keeps each value's own type.
            SQL += "SELECT 'TOT_TURN_EXCL' as [LINE], 'Total Turnover Excl' AS [DESCRIPTION]," ;
            // Signed netting over detail lines: POSCSH and POSASL add LineTotalExcl, POSCSR and
            // POSART subtract it, and any other type adds 0. Example: sale lines of 100.00 and
            // 40.00 with a return line of 15.00 net to 125.00. ROUND keeps two places, and
            // COALESCE turns the NULL SUM of an empty day into 0.
            SQL += "COALESCE(ROUND(SUM(CASE WHEN T1.TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(T1.LineTotalExcl,0) WHEN T1.TXTP IN ('POSCSR', 'POSART') THEN COALESCE(T1.LineTotalExcl,0)*-1 ELSE 0 END),2),0) AS TODAY," ;
            // Uses the same CASE as the TODAY column, but over alias T2 and the MTD window. The
            // scalar subquery yields NULL when no row matches, and the surrounding COALESCE
            // reports that as 0.
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T2.TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(T2.LineTotalExcl,0) WHEN T2.TXTP IN ('POSCSR', 'POSART') THEN COALESCE(T2.LineTotalExcl,0)*-1 ELSE 0 END),2) " ;
            SQL += "FROM DOCDetails T2 " ;
            SQL += " WHERE T2.CO = '" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T2.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            // The range is inclusive at both ends and compared as text. It orders correctly only
            // while stored TranDate values have the same fixed-width layout as the formatted
            // bounds.
            SQL += " AND T2.TranDate >= '" + Utils.escapeSql(MTDfromDate)  + "' AND T2.TranDate <= '" + Utils.escapeSql(toDate) + "'";
            // The TXTP filter limits the scan to the four point-of-sale types. Other types would
            // still contribute 0 through ELSE, so the filter does not change the figure.
            SQL +=" AND T2.TXTP IN ('POSCSH', 'POSASL','POSCSR', 'POSART')),0) AS MTD," ;
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T3.TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(T3.LineTotalExcl,0) WHEN T3.TXTP IN ('POSCSR', 'POSART') THEN COALESCE(T3.LineTotalExcl,0)*-1 ELSE 0 END),2) "  ;
            SQL += " FROM DOCDetails T3 " ;
            SQL += " WHERE T3.CO ='" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T3.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            // The LYMTD subquery repeats the netting over the year-shifted window computed before
            // the statement was built.
            SQL += " AND T3.TranDate >= '" + Utils.escapeSql(LYMTDfromDate)  + "' AND T3.TranDate <= '" + Utils.escapeSql(LYMTDtoDate) + "' "  ;
            SQL +=" AND T3.TXTP IN ('POSCSH','POSASL','POSCSR', 'POSART')),0) AS LYMTD "  ;
            SQL = SQL + "FROM DOCDetails T1 " ;
            SQL += " WHERE T1.CO = '" + Utils.escapeSql(CO) + "' " ;
            SQL += " AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            // The outer row filters only on company, branch and the exact report day, with no TXTP
            // filter. Other document types fall to ELSE 0, and the aggregate still returns one row
            // when the day has no details.
            SQL += " AND T1.TranDate = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL " ;

            SQL += "SELECT 6 as [LINE], ' - Cash Excl' AS [DESCRIPTION]," ;
            SQL += "COALESCE(ROUND(SUM (" ;
            // The unqualified TXTP and LINETOTALEXCL resolve to T1, because the outer FROM has
            // only that table; the subqueries use their own aliases.
            SQL += " CASE WHEN TXTP IN ('POSCSH') THEN COALESCE(LINETOTALEXCL,0) WHEN TXTP IN ('POSCSR') THEN COALESCE(LINETOTALEXCL,0)*-1 ELSE 0 END),2) ,0) AS TODAY," ;
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T2.TXTP IN ('POSCSH') THEN COALESCE(T2.LineTotalExcl,0) WHEN T2.TXTP IN ('POSCSR') THEN COALESCE(T2.LineTotalExcl,0)*-1 ELSE 0 END),2) " ;
            SQL += "FROM DOCDetails T2 " ;
            SQL += " WHERE T2.CO = '" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T2.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T2.TranDate >= '" + Utils.escapeSql(MTDfromDate)  + "' AND T2.TranDate <= '" + Utils.escapeSql(toDate) + "'";
            // This filter differs from the total row and must stay in step with the CASE above.
            // Both name only the two cash types, so the subquery scans cash documents only.
            SQL +=" AND T2.TXTP IN ('POSCSH','POSCSR')),0) AS MTD," ;
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T3.TXTP IN ('POSCSH') THEN COALESCE(T3.LineTotalExcl,0) WHEN T3.TXTP IN ('POSCSR') THEN COALESCE(T3.LineTotalExcl,0)*-1 ELSE 0 END),2) "  ;
            SQL += " FROM DOCDetails T3 " ;
            SQL += " WHERE T3.CO ='" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T3.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T3.TranDate >= '" + Utils.escapeSql(LYMTDfromDate)  + "' AND T3.TranDate <= '" + Utils.escapeSql(LYMTDtoDate) + "' "  ;
            SQL +=" AND T3.TXTP IN ('POSCSH','POSCSR')),0) AS LYMTD "  ;
            SQL = SQL + "FROM DOCDetails T1 " ;
            SQL += " WHERE T1.CO = '" + Utils.escapeSql(CO) + "' " ;
            SQL += " AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T1.TranDate = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL " ;

            SQL += "SELECT 7 as [LINE], ' - Account Excl' AS [DESCRIPTION]," ;
            SQL += "COALESCE(ROUND(SUM(" ;
            SQL += "CASE WHEN T1.TXTP IN ( 'POSASL') THEN COALESCE(T1.LineTotalExcl,0) " ;
            SQL += "WHEN T1.TXTP IN ( 'POSART') THEN COALESCE(T1.LineTotalExcl,0)*-1 ELSE 0 END),2),0) AS TODAY,";
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T2.TXTP IN ( 'POSASL') THEN COALESCE(T2.LineTotalExcl,0) " ;
            SQL += "WHEN T2.TXTP IN ( 'POSART') THEN COALESCE(T2.LineTotalExcl,0)*-1 ELSE 0 END),2) " ;
            SQL += "FROM DOCDetails T2 " ;
            SQL += " WHERE T2.CO = '" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T2.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T2.TranDate >= '" + Utils.escapeSql(MTDfromDate)  + "' AND T2.TranDate <= '" + Utils.escapeSql(toDate) + "'";
            SQL +=" AND T2.TXTP IN ('POSASL','POSART')),0) AS MTD," ;
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T3.TXTP IN ( 'POSASL') THEN COALESCE(T3.LineTotalExcl,0) "  ;
            SQL += "WHEN T3.TXTP IN ('POSART') THEN COALESCE(T3.LineTotalExcl,0)*-1 ELSE 0 END),2) ";
            SQL += " FROM DOCDetails T3 " ;
            SQL += " WHERE T3.CO ='" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T3.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T3.TranDate >= '" + Utils.escapeSql(LYMTDfromDate)  + "' AND T3.TranDate <= '" + Utils.escapeSql(LYMTDtoDate) + "' ";
            SQL +=" AND T3.TXTP IN ('POSASL','POSART')),0) AS LYMTD ";
            SQL = SQL + "FROM DOCDetails T1 ";
            SQL += " WHERE T1.CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND T1.TranDate = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL " ;

            SQL += "SELECT 8 as [LINE], 'Total Turnover Incl' AS [DESCRIPTION]," ;
            SQL += "COALESCE(ROUND(SUM(CASE WHEN T1.TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(T1.LineTotalIncl,0) WHEN T1.TXTP IN ('POSCSR', 'POSART') THEN COALESCE(T1.LineTotalIncl,0)*-1 ELSE 0 END),2),0) AS TODAY," ;
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T2.TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(T2.LineTotalIncl,0) WHEN T2.TXTP IN ('POSCSR', 'POSART') THEN COALESCE(T2.LineTotalIncl,0)*-1 ELSE 0 END),2) " ;
            SQL += "FROM DOCDetails T2 " ;
            SQL += " WHERE T2.CO = '" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T2.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            // Same MTD bounds as the Excl rows: the MTDfromDate text through the unchanged toDate
            // text.
            SQL += " AND T2.TranDate >= '" + Utils.escapeSql(MTDfromDate)  + "' AND T2.TranDate <= '" + Utils.escapeSql(toDate) + "'";
            SQL +=" AND T2.TXTP IN ('POSCSH', 'POSASL','POSCSR', 'POSART')),0) AS MTD," ;
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T3.TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(T3.LineTotalIncl,0) WHEN T3.TXTP IN ('POSCSR', 'POSART') THEN COALESCE(T3.LineTotalIncl,0)*-1 ELSE 0 END),2) "  ;
            SQL += " FROM DOCDetails T3 " ;
            SQL += " WHERE T3.CO ='" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T3.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T3.TranDate >= '" + Utils.escapeSql(LYMTDfromDate)  + "' AND T3.TranDate <= '" + Utils.escapeSql(LYMTDtoDate) + "' "  ;
            SQL +=" AND T3.TXTP IN ('POSCSH','POSASL','POSCSR', 'POSART')),0) AS LYMTD "  ;
            SQL = SQL + "FROM DOCDetails T1 " ;
            SQL += " WHERE T1.CO = '" + Utils.escapeSql(CO) + "' " ;
            SQL += " AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T1.TranDate = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL " ;

            SQL += "SELECT 9 as [LINE], ' - Cash Incl' AS [DESCRIPTION]," ;
            SQL += "COALESCE(ROUND(SUM (" ;
            // Unqualified column names again resolve to the outer DOCDetails alias T1.
            SQL += " CASE WHEN TXTP IN ('POSCSH') THEN COALESCE(LINETOTALINCL,0) WHEN TXTP IN ('POSCSR') THEN COALESCE(LINETOTALINCL,0)*-1 ELSE 0 END),2) ,0) AS TODAY," ;
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T2.TXTP IN ('POSCSH') THEN COALESCE(T2.LineTotalIncl,0) WHEN T2.TXTP IN ('POSCSR') THEN COALESCE(T2.LineTotalIncl,0)*-1 ELSE 0 END),2) " ;
            SQL += "FROM DOCDetails T2 " ;
            SQL += " WHERE T2.CO = '" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T2.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T2.TranDate >= '" + Utils.escapeSql(MTDfromDate)  + "' AND T2.TranDate <= '" + Utils.escapeSql(toDate) + "'";
            SQL +=" AND T2.TXTP IN ('POSCSH','POSCSR')),0) AS MTD," ;
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T3.TXTP IN ('POSCSH') THEN COALESCE(T3.LineTotalIncl,0) WHEN T3.TXTP IN ('POSCSR') THEN COALESCE(T3.LineTotalIncl,0)*-1 ELSE 0 END),2) "  ;
            SQL += " FROM DOCDetails T3 " ;
            SQL += " WHERE T3.CO ='" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T3.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T3.TranDate >= '" + Utils.escapeSql(LYMTDfromDate)  + "' AND T3.TranDate <= '" + Utils.escapeSql(LYMTDtoDate) + "' "  ;
            SQL +=" AND T3.TXTP IN ('POSCSH','POSCSR')),0) AS LYMTD "  ;
            SQL = SQL + "FROM DOCDetails T1 " ;
            SQL += " WHERE T1.CO = '" + Utils.escapeSql(CO) + "' " ;
            SQL += " AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T1.TranDate = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL " ;

            SQL += "SELECT 10 as [LINE], ' - Account Incl' AS [DESCRIPTION]," ;
            SQL += "COALESCE(ROUND(SUM(" ;
            SQL += "CASE WHEN T1.TXTP IN ( 'POSASL') THEN COALESCE(T1.LineTotalIncl,0) " ;
            SQL += "WHEN T1.TXTP IN ( 'POSART') THEN COALESCE(T1.LineTotalIncl,0)*-1 ELSE 0 END),2),0) AS TODAY,";
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T2.TXTP IN ( 'POSASL') THEN COALESCE(T2.LineTotalIncl,0) " ;
            SQL += "WHEN T2.TXTP IN ( 'POSART') THEN COALESCE(T2.LineTotalIncl,0)*-1 ELSE 0 END),2) " ;
            SQL += "FROM DOCDetails T2 " ;
            SQL += " WHERE T2.CO = '" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T2.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T2.TranDate >= '" + Utils.escapeSql(MTDfromDate)  + "' AND T2.TranDate <= '" + Utils.escapeSql(toDate) + "'";
            SQL +=" AND T2.TXTP IN ('POSASL','POSART')),0) AS MTD," ;
            SQL += "COALESCE((SELECT ROUND(SUM(CASE WHEN T3.TXTP IN ( 'POSASL') THEN COALESCE(T3.LineTotalIncl,0) "  ;
            SQL += "WHEN T3.TXTP IN ('POSART') THEN COALESCE(T3.LineTotalIncl,0)*-1 ELSE 0 END),2) ";
            SQL += " FROM DOCDetails T3 " ;
            SQL += " WHERE T3.CO ='" + Utils.escapeSql(CO) + "' "  ;
            SQL += " AND T3.BRANCH = '" + Utils.escapeSql(BRANCH) + "' " ;
            SQL += " AND T3.TranDate >= '" + Utils.escapeSql(LYMTDfromDate)  + "' AND T3.TranDate <= '" + Utils.escapeSql(LYMTDtoDate) + "' ";
            SQL +=" AND T3.TXTP IN ('POSASL','POSART')),0) AS LYMTD ";
            SQL = SQL + "FROM DOCDetails T1 ";
            SQL += " WHERE T1.CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND T1.TranDate = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 11 as [LINE], 'Profit %' AS DESCRIPTION, ";
            // Division runs before the multiplication by 100. Example: with real-valued totals, a
            // profit of 30.00 on TotalExcl 120.00 gives 0.25 times 100, which is 25.0. NULLIF
            // turns a denominator that nets to 0 into NULL, so the division yields NULL and
            // COALESCE reports 0. A 50.00 sale fully returned on the same day is one such case.
            SQL += "COALESCE(ROUND(SUM(CASE WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(Profit,0) WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(Profit,0)*-1 ELSE 0 END) / NULLIF(SUM(CASE WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(TotalExcl,0) " +
                    "WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(TotalExcl,0)*-1\tELSE 0 END),0)*100,4) ,0) AS TODAY,";
            // The MTD percentage is one ratio of window-wide sums, not an average of daily
            // percentages. Example: profit 10 on 100 one day and 30 on 100 another gives 40 over
            // 200, which is 20 percent.
            SQL += "COALESCE((SELECT ";
            SQL +=" ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(Profit,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(Profit,0)*-1 ";
            SQL +=" ELSE 0 END)";
            SQL +=" / ";
            SQL +=" NULLIF ( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(TotalExcl,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(TotalExcl,0)*-1 ";
            SQL +=" ELSE 0 END),0)*100,4) ";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            // DOCHeader also stores its date as TranDate, so the same text comparison and
            // inclusive bounds apply as in the detail rows.
            SQL +=" AND TranDate >=  '" + Utils.escapeSql(MTDfromDate) + "' AND TranDate <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ('POSASL', 'POSCSH', 'POSCSR', 'POSART')),0) AS MTD,";
            SQL +="COALESCE( (SELECT ";
            SQL +=" ROUND( SUM ( CASE";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(Profit,0)";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(Profit,0)*-1";
            SQL +=" ELSE 0 END) /";
            SQL +=" NULLIF ( SUM ( CASE";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(TotalExcl,0)";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(TotalExcl,0)*-1";
            SQL +=" ELSE 0 END),0)*100,4)";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO) + "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            // The LYMTD ratio is built the same way over the year-shifted window and is also 0
            // when that window's exclusive total nets to zero.
            SQL +=" AND TranDate >= '" + Utils.escapeSql(LYMTDfromDate) + "'  AND TranDate <= '" + Utils.escapeSql(LYMTDtoDate) + "' ";
            SQL +=" AND TXTP IN ('POSASL', 'POSCSH', 'POSCSR', 'POSART')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TranDate = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 12 as [LINE], 'Total Profit' AS DESCRIPTION, ";
            SQL +="COALESCE(ROUND( SUM ( CASE ";
            SQL +="WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(PROFIT,0)";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(PROFIT,0)*-1";
            SQL +=" ELSE 0 END),2),0) AS TODAY,";
            SQL +="COALESCE((SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(PROFIT,0)";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(PROFIT,0)*-1";
            SQL +=" ELSE 0 END),2)";
            SQL +=" FROM DOCHeader ";
            // SQLite matches column and table names without regard to case, so TRANDATE here and
            // TranDate above name the same column.
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'   ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)  + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate)+ "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "'";
            SQL +=" AND TXTP IN ('POSASL', 'POSCSH', 'POSCSR', 'POSART')),0) AS MTD,";
            SQL +=" COALESCE( (SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(PROFIT,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(PROFIT,0)*-1 ";
            SQL +=" ELSE 0 END),2) ";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO) + "'   ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)  + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate)+ "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'";
            SQL +=" AND TXTP IN ('POSASL', 'POSCSH', 'POSCSR', 'POSART')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 13 as [LINE], ' - Cash' AS DESCRIPTION, ";
            SQL +="COALESCE(ROUND( SUM ( CASE ";
            SQL +="WHEN TXTP IN ('POSCSH') THEN COALESCE(PROFIT,0)";
            SQL +=" WHEN TXTP IN ('POSCSR') THEN COALESCE(PROFIT,0)*-1";
            SQL +=" ELSE 0 END),2),0) AS TODAY,";
            SQL +="COALESCE((SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH') THEN COALESCE(PROFIT,0)";
            SQL +=" WHEN TXTP IN ('POSCSR') THEN COALESCE(PROFIT,0)*-1";
            SQL +=" ELSE 0 END),2)";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'   ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)  + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate)+ "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "'";
            // The MTD filter lists only the cash pair, matching the CASE above so that account
            // documents are not scanned.
            SQL +=" AND TXTP IN ( 'POSCSH', 'POSCSR')),0) AS MTD,";
            SQL +=" COALESCE( (SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH') THEN COALESCE(PROFIT,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR') THEN COALESCE(PROFIT,0)*-1 ";
            SQL +=" ELSE 0 END),2) ";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO) + "'   ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)  + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate)+ "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'";
            SQL +=" AND TXTP IN ( 'POSCSH', 'POSCSR')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH)  + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";


            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 14 as [LINE], ' - Account' AS DESCRIPTION, ";
            SQL +="COALESCE(ROUND( SUM ( CASE ";
            SQL +="WHEN TXTP IN ('POSASL') THEN COALESCE(PROFIT,0)";
            SQL +=" WHEN TXTP IN ('POSART') THEN COALESCE(PROFIT,0)*-1";
            SQL +=" ELSE 0 END),2),0) AS TODAY,";
            SQL +="COALESCE((SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ( 'POSASL') THEN COALESCE(PROFIT,0)";
            SQL +=" WHEN TXTP IN ( 'POSART') THEN COALESCE(PROFIT,0)*-1";
            SQL +=" ELSE 0 END),2)";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO) + "'   ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "'";
            // Same filter rule as the cash line: the TXTP list names exactly the two types that
            // the CASE weights as plus and minus.
            SQL +=" AND TXTP IN ('POSASL',  'POSART')),0) AS MTD,";
            SQL +=" COALESCE( (SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSASL') THEN COALESCE(PROFIT,0) ";
            SQL +=" WHEN TXTP IN ('POSART') THEN COALESCE(PROFIT,0)*-1 ";
            SQL +=" ELSE 0 END),2) ";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'   ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)  + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate)+ "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'";
            SQL +=" AND TXTP IN ('POSASL', 'POSART')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 15 as [LINE], 'NET Profit %' AS DESCRIPTION, ";
            SQL +="COALESCE(ROUND( SUM ( CASE ";
            // COALESCE wraps the addition, so a header whose TOTALREBAMNT is NULL adds 0 to the
            // numerator even if its PROFIT has a value. Example: profit 20.00 with a NULL rebate
            // adds nothing above the line, while its TOTALEXCL still counts below it.
            SQL +="WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +="WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +="ELSE 0 END) / ";
            SQL +="NULLIF ( SUM ( CASE\t";
            SQL +="WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(TOTALEXCL,0) ";
            SQL +="WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(TOTALEXCL,0)*-1\t";
            SQL +="ELSE 0 END),0)*100,4),0) AS TODAY, ";
            SQL +="COALESCE((SELECT  ";
            SQL +="\tROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" \tWHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" \tELSE 0 END) / ";
            SQL +=" \tNULLIF ( SUM ( CASE ";
            SQL +=" \tWHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(TOTALEXCL,0) ";
            SQL +=" \tWHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(TOTALEXCL,0)*-1 ";
            SQL +=" \tELSE 0 END),0)*100,4)      ";
            SQL +=" \tFROM DOCHeader ";
            SQL +=" \tWHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL +=" \tAND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" \tAND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" \tAND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')),0) AS MTD,";
            SQL +="COALESCE((SELECT ";
            SQL +=" \t\tROUND( SUM ( CASE ";
            SQL +=" \t\tWHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" \t\tWHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" \t\tELSE 0 END) / ";
            SQL +=" \t\tNULLIF( SUM ( CASE ";
            SQL +=" \t\tWHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(TOTALEXCL,0) ";
            SQL +=" \t\tWHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(TOTALEXCL,0)*-1 ";
            SQL +=" \t\tELSE 0 END),0)*100,4)    ";
            SQL +=" \t\tFROM DOCHeader ";
            SQL +=" \t\tWHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" \t\tAND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" \t\tAND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" \t\tAND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 16 as [LINE], 'Total NET Profit' AS DESCRIPTION, ";
            SQL +="COALESCE(ROUND( SUM ( CASE ";
            SQL +="WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +="WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +="ELSE 0 END),2),0) AS TODAY, ";
            SQL +="COALESCE((SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" ELSE 0 END),2) ";
            SQL +=" FROM DOCHEADER ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            // The spacing before the comma is inside the SQL text only and does not change the
            // result.
            SQL +=" AND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')) ,0) AS MTD,";
            SQL +="COALESCE( \t(SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" ELSE 0 END),2) ";
            SQL +=" FROM DOCHEADER ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 17 as [LINE], ' - Cash NET Profit %' AS DESCRIPTION, ";
            SQL +="COALESCE(ROUND( SUM ( CASE ";
            SQL +="WHEN TXTP IN ('POSCSH') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +="WHEN TXTP IN ('POSCSR') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +="ELSE 0 END) / ";
            SQL +="NULLIF ( SUM ( CASE\t";
            SQL +="WHEN TXTP IN ('POSCSH') THEN COALESCE(TOTALEXCL,0) ";
            SQL +="WHEN TXTP IN ('POSCSR') THEN COALESCE(TOTALEXCL,0)*-1\t";
            SQL +="ELSE 0 END),0)*100,4),0) AS TODAY, ";
            SQL +="COALESCE((SELECT  ";
            SQL +="\tROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" \tWHEN TXTP IN ('POSCSR') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" \tELSE 0 END) / ";
            SQL +=" \tNULLIF ( SUM ( CASE ";
            SQL +=" \tWHEN TXTP IN ('POSCSH') THEN COALESCE(TOTALEXCL,0) ";
            SQL +=" \tWHEN TXTP IN ('POSCSR') THEN COALESCE(TOTALEXCL,0)*-1 ";
            SQL +=" \tELSE 0 END),0)*100,4)      ";
            SQL +=" \tFROM DOCHeader ";
            SQL +=" \tWHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL +=" \tAND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" \tAND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            // The cash-only filter keeps the MTD ratio's denominator to cash totals, matching the
            // TODAY column above.
            SQL +=" \tAND TXTP IN ('POSCSH',  'POSCSR')),0) AS MTD,";
            SQL +="COALESCE((SELECT ";
            SQL +=" \t\tROUND( SUM ( CASE ";
            SQL +=" \t\tWHEN TXTP IN ('POSCSH') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" \t\tWHEN TXTP IN ('POSCSR') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" \t\tELSE 0 END) / ";
            SQL +=" \t\tNULLIF( SUM ( CASE ";
            SQL +=" \t\tWHEN TXTP IN ('POSCSH') THEN COALESCE(TOTALEXCL,0) ";
            SQL +=" \t\tWHEN TXTP IN ('POSCSR') THEN COALESCE(TOTALEXCL,0)*-1 ";
            SQL +=" \t\tELSE 0 END),0)*100,4)    ";
            SQL +=" \t\tFROM DOCHeader ";
            SQL +=" \t\tWHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" \t\tAND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" \t\tAND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" \t\tAND TXTP IN ( 'POSCSH','POSCSR')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 18 as [LINE], ' - Cash' AS DESCRIPTION, ";
            SQL +="COALESCE(ROUND( SUM ( CASE ";
            SQL +="WHEN TXTP IN ('POSCSH') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +="WHEN TXTP IN ('POSCSR') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +="ELSE 0 END),2),0) AS TODAY, ";
            SQL +="COALESCE((SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" ELSE 0 END),2) ";
            SQL +=" FROM DOCHEADER ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ('POSCSH',  'POSCSR')) ,0) AS MTD,";
            SQL +="COALESCE( \t(SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" ELSE 0 END),2) ";
            SQL +=" FROM DOCHEADER ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ('POSCSH', 'POSCSR')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate)  + "'";

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 19 as [LINE], ' - Account NET Profit %' AS DESCRIPTION, ";
            SQL +="COALESCE(ROUND( SUM ( CASE ";
            SQL +="WHEN TXTP IN ('POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +="WHEN TXTP IN ('POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +="ELSE 0 END) / ";
            SQL +="NULLIF ( SUM ( CASE\t";
            SQL +="WHEN TXTP IN ('POSASL') THEN COALESCE(TOTALEXCL,0) ";
            SQL +="WHEN TXTP IN ( 'POSART') THEN COALESCE(TOTALEXCL,0)*-1\t";
            SQL +="ELSE 0 END),0)*100,4),0) AS TODAY, ";
            SQL +="COALESCE((SELECT  ";
            SQL +="\tROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" \tWHEN TXTP IN ('POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" \tELSE 0 END) / ";
            SQL +=" \tNULLIF ( SUM ( CASE ";
            SQL +=" \tWHEN TXTP IN ('POSASL') THEN COALESCE(TOTALEXCL,0) ";
            SQL +=" \tWHEN TXTP IN ( 'POSART') THEN COALESCE(TOTALEXCL,0)*-1 ";
            SQL +=" \tELSE 0 END),0)*100,4)      ";
            SQL +=" \tFROM DOCHeader ";
            SQL +=" \tWHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL +=" \tAND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" \tAND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            // Only the account pair is scanned, matching the CASE arms of this ratio.
            SQL +=" \tAND TXTP IN ('POSASL',  'POSART')),0) AS MTD,";
            SQL +="COALESCE((SELECT ";
            SQL +=" \t\tROUND( SUM ( CASE ";
            SQL +=" \t\tWHEN TXTP IN ('POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" \t\tWHEN TXTP IN ('POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" \t\tELSE 0 END) / ";
            SQL +=" \t\tNULLIF( SUM ( CASE ";
            SQL +=" \t\tWHEN TXTP IN ( 'POSASL') THEN COALESCE(TOTALEXCL,0) ";
            SQL +=" \t\tWHEN TXTP IN ( 'POSART') THEN COALESCE(TOTALEXCL,0)*-1 ";
            SQL +=" \t\tELSE 0 END),0)*100,4)    ";
            SQL +=" \t\tFROM DOCHeader ";
            SQL +=" \t\tWHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" \t\tAND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" \t\tAND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" \t\tAND TXTP IN ('POSASL',  'POSART')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate)   + "'";

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 20 as [LINE], ' - Account' AS DESCRIPTION, ";
            SQL +="COALESCE(ROUND( SUM ( CASE ";
            SQL +="WHEN TXTP IN ('POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +="WHEN TXTP IN ( 'POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +="ELSE 0 END),2),0) AS TODAY, ";
            SQL +="COALESCE((SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ( 'POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" WHEN TXTP IN ( 'POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" ELSE 0 END),2) ";
            SQL +=" FROM DOCHEADER ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ('POSASL', 'POSART')) ,0) AS MTD,";
            SQL +="COALESCE( \t(SELECT ROUND( SUM ( CASE ";
            SQL +=" WHEN TXTP IN ( 'POSASL') THEN COALESCE(PROFIT+TOTALREBAMNT,0) ";
            SQL +=" WHEN TXTP IN ( 'POSART') THEN COALESCE(PROFIT+TOTALREBAMNT,0)*-1 ";
            SQL +=" ELSE 0 END),2) ";
            SQL +=" FROM DOCHEADER ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ('POSASL',  'POSART')),0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";

            SQL = SQL + " UNION ALL ";


            SQL += "SELECT 23 as [LINE], 'Total Sales Incl' AS DESCRIPTION, ";
            // The inner COALESCE turns a NULL SUM into 0, and the outer one leaves that 0
            // unchanged. There is no ROUND, so the figure keeps whatever precision the stored
            // amounts sum to.
            SQL +="COALESCE(COALESCE(SUM(LINETOTALINCL),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            // MTD sums the same two sale types over the window, with no sign applied.
            SQL +=" AND TXTP IN ('POSCSH', 'POSASL')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ('POSCSH', 'POSASL'))\t,0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            // This outer TXTP filter is required because no CASE restricts the types in these
            // rows. Without it, TODAY would include every document type dated on the report day.
            SQL += " AND TXTP IN ('POSCSH', 'POSASL')" ;

            SQL = SQL + " UNION ALL ";


            SQL += "SELECT 24 as [LINE], ' - Cash Incl' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(SUM(LINETOTALINCL),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ('POSCSH')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ('POSCSH'))\t,0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ('POSCSH')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 25 as [LINE], ' - Account Incl' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(SUM(LINETOTALINCL),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ( 'POSASL')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ( 'POSASL'))\t,0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ( 'POSASL') " ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 26 as [LINE], 'Total Returns Incl' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(SUM(LINETOTALINCL),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ('POSCSR', 'POSART')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ('POSCSR', 'POSART'))\t,0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ('POSCSR', 'POSART')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 27 as [LINE], ' - Cash Incl' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(SUM(LINETOTALINCL),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ('POSCSR')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ('POSCSR'))\t,0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ('POSCSR')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 28 as [LINE], ' - Account Incl' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(SUM(LINETOTALINCL),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ( 'POSART')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(SUM(LINETOTALINCL),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ( 'POSART'))\t,0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ( 'POSART')" ;

            SQL = SQL + " UNION ALL ";


            SQL += "SELECT 29 as [LINE], 'Debtor Payments' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(SUM(TOTALINCL),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(SUM(TOTALINCL),0) ";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN (  'DEBPMT','DEBPMX')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(SUM(TOTALINCL),0) ";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN (  'DEBPMT','DEBPMX'))\t,0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ( 'DEBPMT','DEBPMX')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 31 as [LINE], 'Creditors GRV' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(SUM(GRVTOTALINCL),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(SUM(GRVTOTALINCL),0) ";
            SQL +=" FROM STKGRVHEAD ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND GRVDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND GRVDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN (    'STKGRV')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(SUM(GRVTOTALINCL),0) ";
            SQL +=" FROM STKGRVHEAD ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND GRVDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND GRVDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN (  'STKGRV'))\t,0) AS LYMTD ";
            SQL +="FROM STKGRVHEAD  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND GRVDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ( 'STKGRV')" ;

            SQL = SQL + " UNION ALL ";
            SQL += "SELECT 32 as [LINE], 'Creditors Returns' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(SUM(GRVTOTALINCL),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(SUM(GRVTOTALINCL),0) ";
            SQL +=" FROM STKGRVHEAD ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND GRVDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND GRVDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN (    'STKRTD')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(SUM(GRVTOTALINCL),0) ";
            SQL +=" FROM STKGRVHEAD ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND GRVDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND GRVDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN (  'STKRTD'))\t,0) AS LYMTD ";
            SQL +="FROM STKGRVHEAD  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND GRVDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ( 'STKRTD')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 33 as [LINE], 'No of Slips' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(COUNT(DISTINCT DOCNO),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(COUNT(DISTINCT DOCNO),0) ";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ( 'POSASL', 'POSCSH', 'POSART', 'POSCSR')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(COUNT(DISTINCT DOCNO),0) ";
            SQL +=" FROM DOCHeader ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ( 'POSASL', 'POSCSH', 'POSART', 'POSCSR'))\t,0) AS LYMTD ";
            SQL +="FROM DOCHeader  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 34 as [LINE], 'No of Till Scans' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(COUNT(*),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(COUNT(*),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ( 'POSASL', 'POSCSH', 'POSART', 'POSCSR')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(COUNT(*),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ( 'POSASL', 'POSCSH', 'POSART', 'POSCSR'))\t,0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 35 as [LINE], 'No of Stock Items' AS DESCRIPTION, ";
            SQL +="COALESCE(COALESCE(COUNT(DISTINCT STOCKCODE),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT COALESCE(COUNT(DISTINCT STOCKCODE),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ( 'POSASL', 'POSCSH', 'POSART', 'POSCSR')) ,0) AS MTD,";
            SQL +="COALESCE( (SELECT COALESCE(COUNT(DISTINCT STOCKCODE),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ( 'POSASL', 'POSCSH', 'POSART', 'POSCSR'))\t,0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO) + "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 36 as [LINE], 'Avg Basket Size' AS DESCRIPTION, ";
            // NULLIF turns a zero document count into NULL, so a day without slips divides to NULL
            // and COALESCE reports 0 instead of failing.
            SQL +="COALESCE(SUM ( CASE WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(LINETOTALINCL,0) WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(LINETOTALINCL,0)*-1 ELSE 0 END)/NULLIF(COALESCE(COUNT(DISTINCT DOCNO),0),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(LINETOTALINCL,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(LINETOTALINCL,0)*-1 ";
            SQL +=" ELSE 0 END)/NULLIF(COALESCE(COUNT(DISTINCT DOCNO),0),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')) ,0) AS MTD,";
            SQL +="COALESCE( \t(SELECT SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH', 'POSASL') THEN COALESCE(LINETOTALINCL,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR', 'POSART') THEN COALESCE(LINETOTALINCL,0)*-1 ";
            SQL +=" ELSE 0 END)/NULLIF(COALESCE(COUNT(DISTINCT DOCNO),0),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')),0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ('POSASL', 'POSCSH', 'POSART', 'POSCSR')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 37 as [LINE], 'Avg Basket Size - Cash Sales' AS DESCRIPTION, ";
            SQL +="COALESCE(SUM ( CASE WHEN TXTP IN ('POSCSH') THEN COALESCE(LINETOTALINCL,0) WHEN TXTP IN ('POSCSR') THEN COALESCE(LINETOTALINCL,0)*-1 ELSE 0 END)/NULLIF(COALESCE(COUNT(DISTINCT DOCNO),0),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH') THEN COALESCE(LINETOTALINCL,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR') THEN COALESCE(LINETOTALINCL,0)*-1 ";
            SQL +=" ELSE 0 END)/NULLIF(COALESCE(COUNT(DISTINCT DOCNO),0),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ( 'POSCSH', 'POSCSR')) ,0) AS MTD,";
            SQL +="COALESCE( \t(SELECT SUM ( CASE ";
            SQL +=" WHEN TXTP IN ('POSCSH') THEN COALESCE(LINETOTALINCL,0) ";
            SQL +=" WHEN TXTP IN ('POSCSR') THEN COALESCE(LINETOTALINCL,0)*-1 ";
            SQL +=" ELSE 0 END)/NULLIF(COALESCE(COUNT(DISTINCT DOCNO),0),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH)+ "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ( 'POSCSH',  'POSCSR')),0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ( 'POSCSH',  'POSCSR')" ;

            SQL = SQL + " UNION ALL ";

            SQL += "SELECT 38 as [LINE], 'Avg Basket Size - Account Sales' AS DESCRIPTION, ";
            SQL +="COALESCE(SUM ( CASE WHEN TXTP IN ( 'POSASL') THEN COALESCE(LINETOTALINCL,0) WHEN TXTP IN ( 'POSART') THEN COALESCE(LINETOTALINCL,0)*-1 ELSE 0 END)/NULLIF(COALESCE(COUNT(DISTINCT DOCNO),0),0),0) AS TODAY, ";
            SQL +="COALESCE((SELECT SUM ( CASE ";
            SQL +=" WHEN TXTP IN ( 'POSASL') THEN COALESCE(LINETOTALINCL,0) ";
            SQL +=" WHEN TXTP IN ( 'POSART') THEN COALESCE(LINETOTALINCL,0)*-1 ";
            SQL +=" ELSE 0 END)/NULLIF(COALESCE(COUNT(DISTINCT DOCNO),0),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(MTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(toDate) + "' ";
            SQL +=" AND TXTP IN ('POSASL',  'POSART')) ,0) AS MTD,";
            SQL +="COALESCE( \t(SELECT SUM ( CASE ";
            SQL +=" WHEN TXTP IN ( 'POSASL') THEN COALESCE(LINETOTALINCL,0) ";
            SQL +=" WHEN TXTP IN ( 'POSART') THEN COALESCE(LINETOTALINCL,0)*-1 ";
            SQL +=" ELSE 0 END)/NULLIF(COALESCE(COUNT(DISTINCT DOCNO),0),0) ";
            SQL +=" FROM DOCDetails ";
            SQL +=" WHERE CO = '" + Utils.escapeSql(CO)+ "'  ";
            SQL +=" AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL +=" AND TRANDATE >= '" + Utils.escapeSql(LYMTDfromDate) + "' AND TRANDATE <= '" + Utils.escapeSql(LYMTDtoDate) + "'  ";
            SQL +=" AND TXTP IN ('POSASL',  'POSART')),0) AS LYMTD ";
            SQL +="FROM DOCDetails  ";
            SQL += " WHERE CO = '" + Utils.escapeSql(CO)+ "' ";
            SQL += " AND BRANCH = '" + Utils.escapeSql(BRANCH) + "' ";
            SQL += " AND TRANDATE = '" + Utils.escapeSql(fromDate) + "'";
            SQL += " AND TXTP IN ('POSASL',  'POSART')" ;

            // The whole compound statement is sent in one call. An SQL error in any branch fails
            // all of it, and the outer catch leaves the list empty.
            c = DOCDB.RunReport(SQL);

        // A null cursor skips reading, and the empty list is returned.
        if ( c != null) {
            if( c.moveToFirst() ) {
                do {
                    try {
                        // Each row's values are read by column name in a fixed order: index 0
                        // LINE, 1 DESCRIPTION, 2 TODAY, 3 MTD, 4 LYMTD. Callers read them by
                        // position.
                        String[] Data = new String[]{
                                Utils.getCursorString(c,"LINE"),
                                Utils.getCursorString(c,"DESCRIPTION"),
                                Utils.getCursorString(c,"TODAY"),
                                Utils.getCursorString(c,"MTD"),
                                Utils.getCursorString(c,"LYMTD")
                        };
                        list.add(Data);
                    }catch(Exception e) {
                        // A row whose columns fail to read is dropped, and the loop moves on to
                        // the next cursor row.
                        e.fillInStackTrace();
                    }

                } while (c.moveToNext());
            }
        }
        }catch (Exception e)
        {
            // Failures while building the dates, running the query or moving the cursor end up
            // here. Rows added before the failure stay in the list.
            e.fillInStackTrace();
            Log.e("GET-STATS",e.getMessage());
        }finally {
            // The cursor is closed on every path, including after a caught exception, so the
            // method never returns with it open.
            if ( c != null) {
                c.close();
            }
        }
        // The list may be shorter than 31, or empty, when a failure occurred; callers should not
        // assume every line is present.
        return list;
    }

    /**
     * Values current stock for one company and branch as six String[3] rows of LINE, DESCRIPTION
     * and AMOUNT. Rows 1 to 3 use average cost including tax and rows 4 to 6 excluding it; within
     * each group, the rows are the whole, the negative part and the positive part. There is no
     * date input: amounts reflect the balances at the time of the call.
     */
    public List<String[]> getSolvencySTKStats(String CO, String BRANCH ){
        Cursor c = null;
        // Only six rows are ever built here; 31 is just the initial capacity.
        List<String[]> list = new ArrayList<String[]>(31);
        try {
            String SQL = "";

            SQL = "SELECT 1 as [LINE], 'Stock Value Incl' AS [DESCRIPTION],COALESCE(ROUND(sum(t1.onhand*T2.AVGcostincl),2),0) AS AMOUNT";
            SQL += "\t FROM STKbalance T1 ";
            // The join matches code, company and branch together, so a master row from another
            // branch never prices this branch's balance.
            SQL += "\t LEFT JOIN STKMASTER T2 ";
            SQL += "\t ON T1.STOCKCODE=T2.STOCKCODE ";
            SQL += "\t AND T1.CO=T2.CO ";
            SQL += "\t AND T1.BRANCH=T2.BRANCH";
            SQL += "\t WHERE T1.CO = '" + Utils.escapeSql(CO) + "'";
            SQL += "\t AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "'";
            // The filter on T2.STOCKTYPE also drops balance rows without a master match, because
            // NULL NOT IN a list is never true. Stock types C, X, M and K are left out of every
            // valuation line.
            SQL += "\t AND T2.STOCKTYPE NOT IN ('C', 'X', 'M', 'K')\t\t\t";

            // UNION ALL keeps all six rows even when two amounts are equal; UNION would merge such
            // duplicates.
            SQL += " UNION ALL ";

            // The Neg line sums the same product as the Stock Value line but keeps only codes
            // whose onhand total in this CO and BRANCH is below 0.
            SQL += "SELECT 2 as [LINE], ' - Neg Stock Value Incl' AS [DESCRIPTION],COALESCE(ROUND(sum(t1.onhand*T2.AVGcostincl),2),0) AS AMOUNT";
            SQL += "\t FROM STKbalance T1 ";
            SQL += "\t LEFT JOIN STKMASTER T2 ";
            SQL += "\t ON T1.STOCKCODE=T2.STOCKCODE ";
            SQL += "\t AND T1.CO=T2.CO ";
            SQL += "\t AND T1.BRANCH=T2.BRANCH";
            SQL += "\t WHERE T1.CO = '" + Utils.escapeSql(CO) + "'";
            SQL += "\t AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "'";
            // This branch holds the first pair of ? placeholders in the statement, so it binds to
            // the first CO and BRANCH of the argument array.
            SQL += "\t AND T2.STOCKTYPE NOT IN ('C', 'X', 'M', 'K')\t\t\t";
            // The negative set is chosen by SUM(onhand) over the STKbalance rows for the stock
            // code in this CO and BRANCH, so other companies and branches don't change the sign.
            // Example: -5 in this branch and +10 in another branch still count this branch's -5
            // here, not in the Pos line.
            SQL += "\tAND T1.STOCKCODE in (SELECT STOCKCODE FROM STKbalance WHERE CO = ? AND BRANCH = ? GROUP BY STOCKCODE HAVING SUM(onhand)<0) ";

            SQL += " UNION ALL ";

            SQL += "SELECT 3 as [LINE], ' - Pos Stock Value Incl' AS [DESCRIPTION],COALESCE(ROUND(sum(t1.onhand*T2.AVGcostincl),2),0) AS AMOUNT";
            SQL += "\t FROM STKbalance T1 ";
            SQL += "\t LEFT JOIN STKMASTER T2 ";
            SQL += "\t ON T1.STOCKCODE=T2.STOCKCODE ";
            SQL += "\t AND T1.CO=T2.CO ";
            SQL += "\t AND T1.BRANCH=T2.BRANCH";
            SQL += "\t WHERE T1.CO = '" + Utils.escapeSql(CO) + "'";
            SQL += "\t AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "'";
            SQL += "\t AND T2.STOCKTYPE NOT IN ('C', 'X', 'M', 'K')\t\t\t";
            // This uses the same per-company, per-branch grouping as the negative line. A code
            // whose total is exactly 0 falls in neither set, so Neg plus Pos can differ from the
            // Stock Value line.
            SQL += "\tAND T1.STOCKCODE in (SELECT STOCKCODE FROM STKbalance WHERE CO = ? AND BRANCH = ? GROUP BY STOCKCODE HAVING SUM(onhand)>0) ";

            SQL += " UNION ALL ";

            SQL += "SELECT 4 as [LINE], 'Stock Value Excl' AS [DESCRIPTION],COALESCE(ROUND(sum(t1.onhand*T2.avgcostexcl),2),0) AS AMOUNT";
            SQL += "\t FROM STKbalance T1 ";
            SQL += "\t LEFT JOIN STKMASTER T2 ";
            SQL += "\t ON T1.STOCKCODE=T2.STOCKCODE ";
            SQL += "\t AND T1.CO=T2.CO ";
            SQL += "\t AND T1.BRANCH=T2.BRANCH";
            SQL += "\t WHERE T1.CO = '" + Utils.escapeSql(CO) + "'";
            SQL += "\t AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "'";
            SQL += "\t AND T2.STOCKTYPE NOT IN ('C', 'X', 'M', 'K')\t\t\t";

            SQL += " UNION ALL ";

            SQL += "SELECT 5 as [LINE], ' - Neg Stock Value Excl' AS [DESCRIPTION],COALESCE(ROUND(sum(t1.onhand*T2.avgcostexcl),2),0) AS AMOUNT";
            SQL += "\t FROM STKbalance T1 ";
            SQL += "\t LEFT JOIN STKMASTER T2 ";
            SQL += "\t ON T1.STOCKCODE=T2.STOCKCODE ";
            SQL += "\t AND T1.CO=T2.CO ";
            SQL += "\t AND T1.BRANCH=T2.BRANCH";
            SQL += "\t WHERE T1.CO = '" + Utils.escapeSql(CO) + "'";
            SQL += "\t AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "'";
            SQL += "\t AND T2.STOCKTYPE NOT IN ('C', 'X', 'M', 'K')\t\t\t";
            SQL += "\tAND T1.STOCKCODE in (SELECT STOCKCODE FROM STKbalance WHERE CO = ? AND BRANCH = ? GROUP BY STOCKCODE HAVING SUM(onhand)<0) ";

            SQL += " UNION ALL ";

            SQL += "SELECT 6 as [LINE], ' - Pos Stock Value Excl' AS [DESCRIPTION],COALESCE(ROUND(sum(t1.onhand*T2.avgcostexcl),2),0) AS AMOUNT";
            SQL += "\t FROM STKbalance T1 ";
            SQL += "\t LEFT JOIN STKMASTER T2 ";
            SQL += "\t ON T1.STOCKCODE=T2.STOCKCODE ";
            SQL += "\t AND T1.CO=T2.CO ";
            SQL += "\t AND T1.BRANCH=T2.BRANCH";
            SQL += "\t WHERE T1.CO = '" + Utils.escapeSql(CO) + "'";
            SQL += "\t AND T1.BRANCH = '" + Utils.escapeSql(BRANCH) + "'";
            SQL += "\t AND T2.STOCKTYPE NOT IN ('C', 'X', 'M', 'K')\t\t\t";
            // The last pair of placeholders takes the seventh and eighth arguments. Adding or
            // removing a placeholder anywhere above shifts every later binding, so the array
            // length must stay at twice the number of pairs.
            SQL += "\tAND T1.STOCKCODE in (SELECT STOCKCODE FROM STKbalance WHERE CO = ? AND BRANCH = ? GROUP BY STOCKCODE HAVING SUM(onhand)>0) ";

            // STKDB runs all six branches as one statement, one row each even when no stock
            // matches. The four sign sets take CO and BRANCH as parameters.
            c = STKDB.getDb().rawQuery(SQL, new String[]{CO, BRANCH, CO, BRANCH, CO, BRANCH, CO, BRANCH});
            // A null cursor leaves the list empty, and it is returned unchanged.
            if ( c != null) {
                if( c.moveToFirst() ) {
                    do {
                        try {
                            // Rows carry three columns: index 0 LINE, 1 DESCRIPTION and 2 AMOUNT
                            // as text from Utils.getCursorString.
                            String[] Data = new String[]{
                                    Utils.getCursorString(c,"LINE"),
                                    Utils.getCursorString(c,"DESCRIPTION"),
                                    Utils.getCursorString(c,"AMOUNT")
                            };
                            list.add(Data);
                        }catch(Exception e) {
                            // A row that fails to read is skipped, and the remaining rows are
                            // still collected.
                            e.fillInStackTrace();
                        }

                    } while (c.moveToNext());
                }
            }
        }catch (Exception e)
        {
            // Any failure in building or running the statement lands here, and the list holds
            // whatever rows were read before it.
            e.fillInStackTrace();
            Log.e("GET-STATS",e.getMessage());
        }finally {
            if ( c != null) {
                c.close();
            }
        }
        // The list holds up to six rows, and fewer only when a failure occurred.
        return list;
    }

}
