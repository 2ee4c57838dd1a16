package za.co.melsania.genesissystems.control.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKLEVEL_SUM;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKTxan;

/**
 * The rules of the stock database that the till, stock and GRV screens rest on: an item saved
 * with its price and balance and read back as the screens read it, barcode and alternative-code
 * lookups, balances per warehouse and the refill and negative-stock lists, keyword search with
 * paging, stock transactions (old ones folded, stock-take adjustments by sub-type) and kit lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StockDBTest {

    private stockDB db;

    @Before
    public void setUp() throws Exception {
        // Each test has its own application and files, so the singleton of an earlier test is
        // dropped.
        Field f = stockDB.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        db = stockDB.getInstance(RuntimeEnvironment.getApplication());
    }

    private static STKMaster item(String code, String link, String barcode, String description, int units) {
        STKMaster m = new STKMaster();
        m.CO = "CO1";
        m.BRANCH = "BR1";
        m.STOCKCODE = code;
        m.LINKCODE = link;
        m.BARCODE = barcode;
        m.DESCRIPTION1 = description;
        m.STOCKTYPE = "N";
        m.UNITS = units;
        m.DEFAULTWH = "W1";
        return m;
    }

    private static STKPrice price(String code, String link, String priceCode, double excl, double incl) {
        STKPrice p = new STKPrice();
        p.CO = "CO1";
        p.BRANCH = "BR1";
        p.STOCKCODE = code;
        p.LINKCODE = link;
        p.PRICECODE = priceCode;
        p.EXCL = excl;
        p.INCL = incl;
        return p;
    }

    private static STKBalance balance(String code, String wh, double onhand) {
        STKBalance b = new STKBalance();
        b.CO = "CO1";
        b.BRANCH = "BR1";
        b.STOCKCODE = code;
        b.WH = wh;
        b.Onhand = onhand;
        return b;
    }

    // ---- an item with its price and balance ----------------------------------------------

    @Test
    public void savedItem_readsBackWithThePriceOfItsCodeAndTheBalanceOfTheWarehouse() {
        assertTrue(db.updateSTKMaster(item("S1", "1", "6001", "Sugar 1kg", 1)));
        assertTrue(db.updateSTKPrice(price("S1", "1", "01", 20.0, 23.0)));
        assertTrue(db.updateSTKPrice(price("S1", "1", "02", 18.0, 20.7)));
        assertTrue(db.updateSTKBalance(balance("S1", "W1", 12)));
        assertTrue(db.updateSTKBalance(balance("S1", "W2", 5)));

        STKMaster m = db.getSTKMaster("CO1", "BR1", "01", "W1", "W2", "S1", "1");
        assertNotNull(m);
        assertEquals("Sugar 1kg", m.DESCRIPTION1);
        assertEquals("01", m.PRICECODE);
        assertEquals(23.0, m.DEFAULT_INCL, 0.0001);
        assertEquals(20.0, m.DEFAULT_EXCL, 0.0001);
        assertEquals(5.0, m.DEFAULT_ONHAND, 0.0001);

        // An empty warehouse reads the default one; another price code gives its own price.
        STKMaster d = db.getSTKMaster("CO1", "BR1", "02", "W1", "", "S1", "1");
        assertEquals(20.7, d.DEFAULT_INCL, 0.0001);
        assertEquals(12.0, d.DEFAULT_ONHAND, 0.0001);

        // An item with no price or balance row reads zero, not nothing.
        db.updateSTKMaster(item("S2", "1", "6002", "Salt", 1));
        STKMaster s = db.getSTKMaster("CO1", "BR1", "01", "W1", "W1", "S2", "1");
        assertNotNull(s);
        assertEquals(0.0, s.DEFAULT_INCL, 0.0);
        assertEquals(0.0, s.DEFAULT_ONHAND, 0.0);

        assertNull(db.getSTKMaster("CO1", "BR1", "01", "W1", "W1", "NOPE", "1"));
        assertTrue(db.checkSTKMasterCode("CO1", "BR1", "S1"));
        assertFalse(db.checkSTKMasterCode("CO1", "BR2", "S1"));
    }

    @Test
    public void savingAgain_updatesTheRowsOfTheSameKeysInsteadOfAddingRows() {
        db.updateSTKMaster(item("S1", "1", "6001", "Sugar", 1));
        STKMaster changed = item("S1", "1", "6001", "Sugar 2kg", 1);
        db.updateSTKMaster(changed);
        db.updateSTKPrice(price("S1", "1", "01", 20.0, 23.0));
        db.updateSTKPrice(price("S1", "1", "01", 30.0, 34.5));
        db.updateSTKBalance(balance("S1", "W1", 3));
        db.updateSTKBalance(balance("S1", "W1", 7));

        assertEquals(1, db.getSTKMasters_Family("CO1", "BR1", "S1").size());
        assertEquals("Sugar 2kg", db.getSTKMaster("CO1", "BR1", "S1", "1").DESCRIPTION1);
        List<STKPrice> prices = db.getSTKPrices("CO1", "BR1", "S1", "1");
        assertEquals(1, prices.size());
        assertEquals(34.5, prices.get(0).INCL, 0.0001);
        assertEquals(34.5, db.getSTKPrice("CO1", "BR1", "S1", "1", "01").INCL, 0.0001);
        List<STKBalance> balances = db.getSTKBalances("CO1", "BR1", "S1");
        assertEquals(1, balances.size());
        assertEquals(7.0, balances.get(0).Onhand, 0.0001);
    }

    @Test
    public void deletingAnItem_removesItsPricesAndCodes() {
        db.updateSTKMaster(item("S1", "1", "6001", "Sugar", 1));
        db.updateSTKPrice(price("S1", "1", "01", 20.0, 23.0));
        STKAltBarcode alt = new STKAltBarcode();
        alt.CO = "CO1";
        alt.BRANCH = "BR1";
        alt.STOCKCODE = "S1";
        alt.LINKCODE = "1";
        alt.BARCODE = "777";
        db.updateSTKAltBarcodes(alt);

        assertTrue(db.deleteSTKMaster("CO1", "BR1", "S1", "1"));
        assertNull(db.getSTKMaster("CO1", "BR1", "S1", "1"));
        assertTrue(db.getSTKPrices("CO1", "BR1", "S1", "1").isEmpty());
        assertTrue(db.getSTKAltBarcodes("CO1", "BR1", "S1", "1").isEmpty());
    }

    // ---- barcode and alternative-code lookups --------------------------------------------

    @Test
    public void barcodeLookup_findsTheItemByItsOwnBarcodeOrAnAlternativeOne() {
        db.updateSTKMaster(item("S1", "1", "6001", "Sugar single", 1));
        db.updateSTKMaster(item("S1", "12", "6001012", "Sugar case", 12));
        db.updateSTKPrice(price("S1", "12", "01", 200.0, 230.0));
        STKAltBarcode alt = new STKAltBarcode();
        alt.CO = "CO1";
        alt.BRANCH = "BR1";
        alt.STOCKCODE = "S1";
        alt.LINKCODE = "12";
        alt.BARCODE = "9990001";
        assertTrue(db.updateSTKAltBarcodes(alt));

        STKMaster own = db.getSTKMaster_Barcode("CO1", "BR1", "01", "W1", "W1", "6001");
        assertEquals("1", own.LINKCODE);
        STKMaster byAlt = db.getSTKMaster_Barcode("CO1", "BR1", "01", "W1", "W1", "9990001");
        assertNotNull(byAlt);
        assertEquals("12", byAlt.LINKCODE);
        assertEquals(230.0, byAlt.DEFAULT_INCL, 0.0001);
        assertNull(db.getSTKMaster_Barcode("CO1", "BR1", "01", "W1", "W1", "0000"));
        // Another branch's barcode is not this branch's.
        assertNull(db.getSTKMaster_Barcode("CO1", "BR2", "01", "W1", "W1", "6001"));
        assertEquals(1, db.getSTKAltBarcodes("CO1", "BR1", "S1", "12").size());
    }

    @Test
    public void codeLookup_triesStockCodeThenBarcodesThenAlternativeStockCodes() {
        db.updateSTKMaster(item("S1", "1", "6001", "Sugar", 1));
        db.updateSTKMaster(item("S2", "1", "6002", "Salt", 1));
        STKAltStockCode alt = new STKAltStockCode();
        alt.CO = "CO1";
        alt.BRANCH = "BR1";
        alt.STOCKCODE = "S2";
        alt.LINKCODE = "1";
        alt.ALTCODE = "SALT-OLD";
        assertTrue(db.updateSTKAltStockCodes(alt));

        assertEquals("S1", db.getSTKMaster_Code("CO1", "BR1", "01", "W1", "W1", "S1").STOCKCODE);
        assertEquals("S2", db.getSTKMaster_Code("CO1", "BR1", "01", "W1", "W1", "6002").STOCKCODE);
        assertEquals("S2", db.getSTKMaster_Code("CO1", "BR1", "01", "W1", "W1", "SALT-OLD").STOCKCODE);
        assertNull(db.getSTKMaster_Code("CO1", "BR1", "01", "W1", "W1", ""));
        assertEquals(1, db.getSTKAltStockCodes("CO1", "BR1", "S2", "1").size());
    }

    // ---- balances ------------------------------------------------------------------------

    @Test
    public void balances_perWarehouse_andTheRefillAndNegativeLists() {
        STKMaster a = item("A1", "1", "1", "Apples", 1);
        a.MinQty = 10;
        db.updateSTKMaster(a);
        STKMaster b = item("B1", "1", "2", "Bread", 1);
        b.MinQty = 2;
        db.updateSTKMaster(b);
        db.updateSTKBalance(balance("A1", "W1", 4));
        db.updateSTKBalance(balance("A1", "W2", 30));
        db.updateSTKBalance(balance("B1", "W1", -3));

        assertEquals(2, db.getSTKBalances("CO1", "BR1", "A1").size());
        assertEquals(30.0, db.CalcSTKBalances("CO1", "BR1", "A1", "W2").Onhand, 0.0001);
        // No row for the warehouse yet: callers start one.
        assertNull(db.CalcSTKBalances("CO1", "BR1", "A1", "W9"));

        List<STKLEVEL_SUM> negative = db.getSTK_Negative("CO1", "BR1", "");
        assertEquals(1, negative.size());
        assertEquals("B1", negative.get(0).STOCKCODE);
        assertEquals(-3.0, negative.get(0).ONHAND, 0.0001);

        List<STKLEVEL_SUM> refills = db.getSTK_Refills("CO1", "BR1", "W1");
        assertEquals(Arrays.asList("A1", "B1"), Arrays.asList(refills.get(0).STOCKCODE, refills.get(1).STOCKCODE));
        assertTrue(db.getSTK_Refills("CO1", "BR1", "W2").isEmpty());

        STKLEVEL_SUM level = db.getSTKLevel("CO1", "BR1", "A1", "W1");
        assertEquals(4.0, level.ONHAND, 0.0001);
        assertEquals(10.0, level.MINQTY, 0.0001);
        assertEquals("Apples", level.DESCRIPTION1);
    }

    // ---- search ----------------------------------------------------------------------------

    @Test
    public void search_everyWordMustMatch_typesFiltersAndPagesAreCounted_altCodesInAFullSearch() {
        for (int i = 1; i <= 5; i++) db.updateSTKMaster(item("P" + i, "1", "70" + i, "Pasta shells " + i, 1));
        STKMaster kit = item("K1", "1", "800", "Pasta kit", 1);
        kit.STOCKTYPE = "K";
        db.updateSTKMaster(kit);

        List<STKMaster> all = db.searchSTKMasters(new String[0], false, false, false, "CO1", "BR1", "01", "W1", "W1", new HashMap<String, String>(), "pasta", new String[0], 0, 0);
        assertEquals(6, all.size());
        List<STKMaster> shells = db.searchSTKMasters(new String[]{"N", "C", "X", "E"}, false, false, false, "CO1", "BR1", "01", "W1", "W1", new HashMap<String, String>(), "pasta shells", new String[]{"P5"}, 0, 0);
        assertEquals(4, shells.size());

        List<STKMaster> page2 = db.searchSTKMasters(new String[0], false, false, false, "CO1", "BR1", "01", "W1", "W1", new HashMap<String, String>(), "", new String[0], 2, 4);
        assertEquals(2, page2.size());
        assertEquals(6, db.TOTAL_RECORDS);
        assertEquals(2, db.TOTAL_PAGES);

        // Alternative codes are searched only in a full search.
        STKAltStockCode alt = new STKAltStockCode();
        alt.CO = "CO1";
        alt.BRANCH = "BR1";
        alt.STOCKCODE = "P1";
        alt.LINKCODE = "1";
        alt.ALTCODE = "FUSILLI";
        db.updateSTKAltStockCodes(alt);
        assertTrue(db.searchSTKMasters(new String[0], false, false, false, "CO1", "BR1", "01", "W1", "W1", new HashMap<String, String>(), "fusilli", new String[0], 0, 0).isEmpty());
        assertEquals(1, db.searchSTKMasters(new String[0], false, false, true, "CO1", "BR1", "01", "W1", "W1", new HashMap<String, String>(), "fusilli", new String[0], 0, 0).size());

        HashMap<String, String> filter = new HashMap<>();
        filter.put("STOCKTYPE", "K");
        assertEquals(1, db.searchSTKMasters(new String[0], false, false, false, "CO1", "BR1", "01", "W1", "W1", filter, "", new String[0], 0, 0).size());
    }

    // ---- stock transactions -----------------------------------------------------------------

    @Test
    public void sumSTKTxan_foldsTransactionsOlderThanTheDaysIntoOneRowPerItemAndWarehouse() {
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_YEAR, -100);
        String oldDate = GENESIS.dateFormat.format(old.getTime());
        String today = GENESIS.dateFormat.format(Calendar.getInstance().getTime());
        STKTxan t1 = txan("1", oldDate, 10);
        STKTxan t2 = txan("2", oldDate, -4);
        STKTxan t3 = txan("3", today, -1);
        db.createSTKTxan(Arrays.asList(t1, t2, t3));
        assertEquals(3, db.Total_STKTxan("CO1", "BR1", "S1", "1"));

        db.sumSTKTxan("CO1", "BR1", 30);

        List<STKTxan> recent = db.searchSTKTxan(false, "CO1", "BR1", "S1", "1", "", "", 0, 0);
        assertEquals(1, recent.size());
        assertEquals("3", recent.get(0).DOCNO);
        List<STKTxan> withOld = db.searchSTKTxan(true, "CO1", "BR1", "S1", "1", "", "", 0, 0);
        assertEquals(2, withOld.size());
        double total = 0;
        for (STKTxan t : withOld) total += t.QTY;
        assertEquals(5.0, total, 0.0001);

        db.deleteSTKTxan("CO1", "BR1", "GRV", "3");
        assertEquals(1, db.Total_STKTxan("CO1", "BR1", "S1", "1"));
    }

    @Test
    public void stockTakeAdjustments_areFoundAndReplacedUnderTheirSubTypes() {
        STKTxan add = txan("55", "2024/01/01", 3);
        add.TXTP = "STKADD";
        STKTxan cut = txan("55", "2024/01/01", -2);
        cut.TXTP = "STKADC";
        STKTxan other = txan("56", "2024/01/01", 1);
        other.TXTP = "STKADD";
        STKTxan grv = txan("55", "2024/01/01", 9);
        db.createSTKTxan(Arrays.asList(add, cut, other, grv));

        assertEquals(2, db.searchSTKTxan_DocSub("CO1", "BR1", "STKAD", "55", "", 0, 0).size());
        db.deleteSTKTxan_SubTXTP("CO1", "BR1", "STKAD", "55");
        assertTrue(db.searchSTKTxan_DocSub("CO1", "BR1", "STKAD", "55", "", 0, 0).isEmpty());
        assertEquals(1, db.searchSTKTxan_DocSub("CO1", "BR1", "STKAD", "56", "", 0, 0).size());
        assertEquals(1, db.searchSTKTxan_Doc("CO1", "BR1", "GRV", "55", "", 0, 0).size());
    }

    // ---- kits ----------------------------------------------------------------------------------

    @Test
    public void kitLines_areKeptPerComponentAndFoundByComponentAndKit() {
        STKKitMaster line = new STKKitMaster();
        line.CO = "CO1";
        line.BRANCH = "BR1";
        line.STOCKCODE = "HAMPER";
        line.KITSTOCKCODE = "S1";
        line.KITLINKCODE = "1";
        line.KITQTY = 2;
        assertTrue(db.updateSTKKitMaster(line));
        line.KITQTY = 3;
        assertTrue(db.updateSTKKitMaster(line));
        STKKitMaster other = new STKKitMaster();
        other.CO = "CO1";
        other.BRANCH = "BR1";
        other.STOCKCODE = "HAMPER";
        other.KITSTOCKCODE = "S2";
        other.KITLINKCODE = "1";
        other.KITQTY = 1;
        db.updateSTKKitMaster(other);

        List<STKKitMaster> lines = db.searchSTKKitMaster("CO1", "BR1", "HAMPER", "", 0, 0);
        assertEquals(2, lines.size());
        STKKitMaster found = db.getSTKKitMaster("CO1", "BR1", "S1", "1", "HAMPER");
        assertEquals(3.0, found.KITQTY, 0.0001);
        assertNull(db.getSTKKitMaster("CO1", "BR1", "S1", "1", "OTHERKIT"));
        assertTrue(db.deleteSTKKitMaster(found.RecID));
        assertEquals(1, db.searchSTKKitMaster("CO1", "BR1", "HAMPER", "", 0, 0).size());
    }

    private static STKTxan txan(String docNo, String date, double qty) {
        STKTxan t = new STKTxan();
        t.CO = "CO1";
        t.BRANCH = "BR1";
        t.STOCKCODE = "S1";
        t.LINKCODE = "1";
        t.WH = "W1";
        t.TXTP = "GRV";
        t.DOCNO = docNo;
        t.TRANDATE = date;
        t.QTY = qty;
        return t;
    }
}
