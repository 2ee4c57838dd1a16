package za.co.melsania.genesissystems.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The rules of control.Utils that the databases, documents, slips and screens rest on: reading
 * numbers and dates from text, rounding and VAT, SQL quoting, barcode document numbers, list codes,
 * slip columns, and reading a real SQLite cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void string2Int_readsWholeNumbersAndGivesZeroForAnythingElse() {
        assertEquals(42, Utils.String2Int("42"));
        assertEquals(-7, Utils.String2Int(" -7 "));
        assertEquals(12, Utils.String2Int("12.9"));
        assertEquals(0, Utils.String2Int(""));
        assertEquals(0, Utils.String2Int(null));
        assertEquals(0, Utils.String2Int("abc"));
        assertEquals(0, Utils.String2Int("99999999999"));
        assertEquals(99999999999L, Utils.String2Long("99999999999"));
    }

    @Test
    public void string2Double_readsPointOrCommaDecimals() {
        assertEquals(12.5, Utils.String2Double("12.5"), 0);
        assertEquals(12.5, Utils.String2Double("12,5"), 0);
        assertEquals(1234.5, Utils.String2Double("1,234.50"), 0);
        assertEquals(0, Utils.String2Double("n/a"), 0);
        assertEquals(0, Utils.String2Double(null), 0);
        assertEquals(2.5f, Utils.String2Float("2.5"), 0);
        assertTrue(Utils.isNumber("-3.25"));
        assertFalse(Utils.isNumber("3.2.1"));
        assertFalse(Utils.isNumber(""));
    }

    @Test
    public void roundingVatAndFormatting() {
        assertEquals(2.68, Utils.sg_RoundTo(2.675, 2), 0);
        assertEquals(3.0, Utils.sg_RoundTo(2.5, 0), 0);
        assertEquals(2.68, Utils.sg_RoundTo(2.675, -2), 0);
        assertEquals(100.0, Utils.sg_RoundTo(Utils.CalculateExcl(115, 15), 2), 0);
        assertEquals(115.0, Utils.sg_RoundTo(Utils.CalculateIncl(100, 15), 2), 0);
        assertEquals("5.00", Utils.format2Decimal(5));
        assertEquals("0.00", Utils.format2Decimal(-0.001));
        assertEquals("1234.50", Utils.formatDecimal(1234.5));
        assertEquals("5", Utils.formatDecimalSmart(5.0));
        assertEquals("5.5", Utils.formatDecimalSmart(5.50));
        assertEquals("2", Utils.formatWeight(2.0));
        assertEquals("1.235", Utils.formatWeight(1.2345));
        assertEquals(0.0, Utils.FixNegZERO(-0.0001), 0);
        assertEquals(3.0, Utils.RoundLevel(2.99, 0.02), 0);
        assertEquals(2.9, Utils.RoundLevel(2.9, 0.02), 0);
    }

    @Test
    public void trolleyLineTotalsTakeVatOutOfTheInclusiveTotal() {
        za.co.melsania.genesissystems.model.TrolleyItem line = new za.co.melsania.genesissystems.model.TrolleyItem();
        line.Price = 115;
        line.Quantity = 2;
        line.VATRate = 15;
        line.LinkCode = "L1";
        line.Units = 6;
        line.CostExcl = 50;
        line.CostIncl = 57.5;
        Utils.CalculateLineTotal_LITE(line);
        assertEquals(230, line.LineTotalIncl, 0);
        assertEquals(30, line.LineVAT, 0);
        assertEquals(200, line.LineTotalExcl, 0);
        assertEquals(12, line.LinkQty, 0);
        assertEquals(100, line.LineTotalCostExcl, 0);
        assertEquals(100, line.Profit, 0);

        line.VATRate = 0;
        line.LinkCode = "";
        Utils.CalculateLineTotal_LITE(line);
        assertEquals(230, line.LineTotalExcl, 0);
        assertEquals(0, line.LineVAT, 0);
        assertEquals(2, line.LinkQty, 0);
    }

    @Test
    public void datesAreReadMovedAndCompared() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Date d = Utils.String2Date("yyyy/MM/dd", "2024/02/28");
        assertEquals("2024/02/28", f.format(d));
        assertNull(Utils.String2Date("yyyy/MM/dd", "28-02-2024"));
        assertNull(Utils.String2Date("yyyy/MM/dd", ""));
        assertEquals("2024/03/01", f.format(Utils.IncrementDay(d, 2)));
        assertEquals("2024/02/21", f.format(Utils.IncrementDay(d, -7)));
        assertNull(Utils.IncrementDay(null, 1));
        assertEquals("2023/02/28", f.format(Utils.IncrementYear(d, -1)));
        assertEquals("2024/02/29", f.format(Utils.getLastDateOfMonth(d)));
        // (today, expiry): 0 or more once the expiry day has come, negative before it.
        assertEquals(0, Utils.daysBetween_sign(d, f.parse("2024/02/28")));
        assertEquals(3, Utils.daysBetween_sign(f.parse("2024/03/02"), d));
        assertEquals(-2, Utils.daysBetween_sign(d, f.parse("2024/03/01")));
        assertEquals(13, Utils.getHour("13:45:00"));
        assertEquals(3723, Utils.getTimeInSeconds("01:02:03"));
    }

    @Test
    public void sqlTextIsQuotedAndEscaped() {
        assertEquals("'O''Brien'", Utils.QuotedStr("O'Brien"));
        assertEquals("''", Utils.QuotedStr((String) null));
        assertEquals("'12'", Utils.QuotedStr(12));
        assertEquals("'7'", Utils.QuotedStr(Integer.valueOf(7)));
        assertEquals("it''s", Utils.escapeSql("it's"));
        assertEquals("", Utils.escapeSql((String) null));
        assertEquals("5", Utils.escapeSql(5));
        assertEquals("", Utils.buildFuzzyKeywordBlock("  ", "T0.Name"));
        String block = Utils.buildFuzzyKeywordBlock("acme o'neil", "T0.Name", "T0.Code");
        assertTrue(block.startsWith(" AND ("));
        assertEquals(2, block.split(" AND \\(").length - 1);
        assertTrue(block.contains("o''neil"));
        assertFalse(block.contains("o'neil"));
    }

    @Test
    public void quotedAndFuzzyWhereMatchRowsInSqlite() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE T (Name TEXT)");
        db.execSQL("INSERT INTO T (Name) VALUES (?)", new Object[]{"O'Brien Hardware"});
        db.execSQL("INSERT INTO T (Name) VALUES (?)", new Object[]{"Acme Tiles"});
        try (Cursor c = db.rawQuery("SELECT Name FROM T T0 WHERE 1=1" + Utils.buildFuzzyKeywordBlock("brien hard", "T0.Name"), null)) {
            assertEquals(1, c.getCount());
        }
        try (Cursor c = db.rawQuery("SELECT Name FROM T WHERE Name=" + Utils.QuotedStr("O'Brien Hardware"), null)) {
            assertEquals(1, c.getCount());
        }
        db.close();
    }

    @Test
    public void stripDocNoCutsTheNumberOutOfABarcode() {
        assertEquals("1234", Utils.StripDocNo("ABC12345", 4, 3));
        assertEquals("AB", Utils.StripDocNo("AB", 4, 3));
        assertEquals("", Utils.StripDocNo(null, 4, 3));
        assertEquals("6100001234", Utils.StripDocNo("6100001234", 20, 0));
    }

    @Test
    public void listCodesAndResultMaps() {
        assertEquals("MLKIT", Utils.StripCode("MLKIT=ML KIT"));
        assertEquals("STOCK", Utils.StripCode("STOCK - Stock Control"));
        assertEquals("ALL", Utils.StripCode(" ALL "));
        assertEquals("", Utils.StripCode(null));
        String[] items = {"ALL - ALL", "STOCK - Stock Control"};
        assertEquals(1, Utils.getIndex(items, "stock"));
        assertEquals(0, Utils.getIndex(items, "missing"));
        SparseArray<String> map = new SparseArray<>();
        map.put(0, "0");
        assertEquals("0", Utils.Number_Map_String(map, 0));
        assertEquals("", Utils.Number_Map_String(map, 1));
        assertEquals("", Utils.Number_Map_String((SparseArray<String>) null, 0));
        assertEquals("POS", Utils.StripModuleCode("POSASL"));
    }

    @Test
    public void slipColumnsArePaddedAndCut() {
        assertEquals("0000012345", Utils.FullSizeString("12345", "0", 10));
        assertEquals("ADD  ", Utils.FullSizeString_END("ADD", " ", 5));
        assertEquals(" AB  ", Utils.FullSizeString_CENTER("AB", " ", 5));
        assertEquals("ABCDEF", Utils.FullSizeString("ABCDEF", " ", 3));
        assertEquals("-----", Utils.CharReplicate("-", 5));
        assertEquals("0.50", Utils.AddChar_String("0.5", '0', 4));
        assertEquals("5", Utils.RightStr("12345", 1));
        assertEquals("abc", Utils.WrapText("abcdef", 3));
        assertEquals("", Utils.WrapText(null, 3));
        assertEquals("http://h/V2/LOCAL-GET/COMPANY", Utils.CombineURL("http://h/V2/", "/LOCAL-GET/COMPANY"));
    }

    @Test
    public void cursorGettersReadRealRowsAndTreatNullAndMissingColumnsAsEmpty() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE R (S TEXT, I INTEGER, D REAL, L INTEGER, B BLOB, N TEXT)");
        db.execSQL("INSERT INTO R (S, I, D, L, B, N) VALUES (?, ?, ?, ?, ?, NULL)",
                new Object[]{"abc", 7, 2.5, 9876543210L, new byte[]{1, 2, 3}});
        try (Cursor c = db.rawQuery("SELECT * FROM R", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("abc", Utils.getCursorString(c, "S"));
            assertEquals(7, Utils.getCursorINT(c, "I"));
            assertEquals(2.5, Utils.getCursorDouble(c, "D"), 0);
            assertEquals(2.5f, Utils.getCursorFloat(c, "D"), 0);
            assertEquals(9876543210L, Utils.getCursorLONG(c, "L"));
            assertArrayEquals(new byte[]{1, 2, 3}, Utils.getCursorBLOB(c, "B"));
            assertEquals("", Utils.getCursorString(c, "N"));
            assertEquals(0, Utils.getCursorINT(c, "N"));
            assertEquals(0, Utils.getCursorDouble(c, "N"), 0);
            assertEquals(0, Utils.getCursorBLOB(c, "N").length);
            assertEquals("", Utils.getCursorString(c, "NOPE"));
            assertEquals(0, Utils.getCursorLONG(c, "NOPE"));
        }
        try (Cursor c = db.rawQuery("SELECT SUM(D) AS TOT FROM R WHERE I = ?", new String[]{"-1"})) {
            assertTrue(c.moveToFirst());
            assertEquals(0, Utils.getCursorDouble(c, "TOT"), 0);
        }
        db.close();
    }

    @Test
    public void stringUtilsStringToIntCutsADecimalToItsWholePart() {
        assertEquals(3, StringUtils.stringToInt("3.7"));
        assertEquals(1234, StringUtils.stringToInt("1,234.50"));
    }
}
