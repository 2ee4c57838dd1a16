package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;

/**
 * Database Interface
 */
@SuppressWarnings("ALL")
public class documentDB {
    private SQLiteDatabase database; // to hold database instance

    // Checks whether the ORDPickSlipSerials table contains a unique identified record
    public boolean checkORDPickSlipSerials_ID(ORDPickSlipSerials orderDocSerial) {
        boolean bChecked = false;
        String table = "ORDPickSlipSerials"; //name of the table
        String selectStmnt;

        try {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }
            if (orderDocSerial != null) {
                selectStmnt = "RECID=" + Utils.QuotedStr(orderDocSerial.RECID);

                Cursor cursor = database.query(table,new String[]{"RECID"}, selectStmnt, null, null, null, null);
                try {
                    bChecked = cursor.moveToFirst();
                } catch (Throwable throwable) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable exception) {
                            throwable.addSuppressed(exception);
                        }
                    }
                    throw throwable;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkORDPickSlipSerials_ID failed", e);
        }
        return bChecked;
    }

    // Converts a Order Document Serial Object to ContentValues and Inserts the record in the table
    public boolean createORDPickSlipSerials(ORDPickSlipSerials orderDocSerial) {
        boolean bCreated = false;
        String table = "ORDPickSlipSerials"; //name of the table

        try {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            if (orderDocSerial != null)
            {
                ContentValues values = new ContentValues();
                values.put("CO", orderDocSerial.CO);
                values.put("BRANCH", orderDocSerial.BRANCH);
                values.put("TxTp", orderDocSerial.TxTp);
                values.put("DocNo", orderDocSerial.DocNo);
                values.put("PickSlipNo", orderDocSerial.PickSlipNo);
                values.put("StockCode", orderDocSerial.StockCode);
                values.put("LinkCode", orderDocSerial.LinkCode);
                values.put("Account", orderDocSerial.Account);
                values.put("SerialNo", orderDocSerial.SerialNo);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                long lId = database.insert(table, null, values);
                if (lId > 0) {
                    bCreated = true;
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createORDPickSlipSerials failed", e);
        }
        return bCreated;
    }

    // Updates ORDPickSlipSerials record details in the SQLite Database
    public boolean updateORDPickSlipSerials(ORDPickSlipSerials orderDocSerial) {
        boolean bUpdated = false;
        String table = "ORDPickSlipSerials";
        long lId;
        String selectStmnt;

        try {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            if (orderDocSerial != null) {
                if (!checkORDPickSlipSerials(orderDocSerial))
                {
                    bUpdated = createORDPickSlipSerials(orderDocSerial);
                    return bUpdated;
                }
                ContentValues values = new ContentValues();

                values.put("CO", orderDocSerial.CO);
                values.put("BRANCH", orderDocSerial.BRANCH);
                values.put("TxTp", orderDocSerial.TxTp);
                values.put("DocNo", orderDocSerial.DocNo);
                values.put("PickSlipNo", orderDocSerial.PickSlipNo);
                values.put("StockCode", orderDocSerial.StockCode);
                values.put("LinkCode", orderDocSerial.LinkCode);
                values.put("Account", orderDocSerial.Account);
                values.put("SerialNo", orderDocSerial.SerialNo);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                selectStmnt =
                        "CO="   + Utils.QuotedStr(orderDocSerial.CO)
                                + " AND BRANCH="   + Utils.QuotedStr(orderDocSerial.BRANCH)
                                + " AND  TxTp LIKE '" + Utils.WrapText(orderDocSerial.TxTp,5) + "%'"
                                + " AND DocNo="   + Utils.QuotedStr(orderDocSerial.DocNo)
                                + "  AND StockCode=" + Utils.QuotedStr(orderDocSerial.StockCode)
                                + " AND LinkCode=" + Utils.QuotedStr(orderDocSerial.LinkCode)
                                + " AND PickSlipNo=" + Utils.QuotedStr(orderDocSerial.PickSlipNo)
                        ;

                lId = database.update(table, values, selectStmnt,null);
                if (lId > 0) {
                    bUpdated = true;
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDPickSlipSerials failed", e);
        }
        return bUpdated;
    }

    // Updates ORDPickSlipSerials record details based in the SQLite Database based on unique id
    public boolean updateORDPickSlipSerials_ID(ORDPickSlipSerials orderDocSerial) {
        boolean bUpdated = false;
        String table = "ORDPickSlipSerials";
        long lId;
        String selectStmnt;

        try {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            if (orderDocSerial != null) {
                if (!checkORDPickSlipSerials_ID(orderDocSerial))
                {
                    bUpdated = createORDPickSlipSerials(orderDocSerial);
                    return bUpdated;
                }
                ContentValues values = new ContentValues();

                values.put("CO", orderDocSerial.CO);
                values.put("BRANCH", orderDocSerial.BRANCH);
                values.put("TxTp", orderDocSerial.TxTp);
                values.put("DocNo", orderDocSerial.DocNo);
                values.put("PickSlipNo", orderDocSerial.PickSlipNo);
                values.put("StockCode", orderDocSerial.StockCode);
                values.put("LinkCode", orderDocSerial.LinkCode);
                values.put("Account", orderDocSerial.Account);
                values.put("SerialNo", orderDocSerial.SerialNo);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                selectStmnt = "RECID=" + Utils.QuotedStr(orderDocSerial.RECID);

                lId = database.update(table, values, selectStmnt,null);
                if (lId > 0) {
                    bUpdated = true;
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDPickSlipSerials_ID failed", e);
        }
        return bUpdated;
    }

    // Returns ORDPickSlipSerials Objects From the Cursor Object
    private ORDPickSlipSerials cursorToORDPickSlipSerials(Cursor cursor) {
        ORDPickSlipSerials orderDocSerial = new ORDPickSlipSerials();
        try {
            //To get the fields from the ORDPickSlipSerials table
            orderDocSerial.RECID = Utils.getCursorINT(cursor, "RECID");
            orderDocSerial.CO = Utils.getCursorString(cursor, "CO");
            orderDocSerial.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            orderDocSerial.TxTp = Utils.getCursorString(cursor, "TxTp");
            orderDocSerial.DocNo = Utils.getCursorString(cursor, "DocNo");
            orderDocSerial.PickSlipNo = Utils.getCursorINT(cursor, "PickSlipNo");
            orderDocSerial.StockCode = Utils.getCursorString(cursor, "StockCode");
            orderDocSerial.LinkCode = Utils.getCursorString(cursor, "LinkCode");
            orderDocSerial.Account = Utils.getCursorString(cursor, "Account");
            orderDocSerial.SerialNo = Utils.getCursorString(cursor, "SerialNo");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToORDPickSlipSerials failed", e);
        }//end try
        return orderDocSerial;
    }

    // Read ORDPickSlipSerials Details Records from the SQLite Database based on unique key; returns the last match
    public ORDPickSlipSerials getORDPickSlipSerials(String Co, String Branch, int PickSlipNo, String TxTp, String DocNo, String StkCode, String LinkCode) {
        ORDPickSlipSerials orderDocSerials = null;
        String table = "ORDPickSlipSerials"; //name of the table
        String selectStmnt;

        try
        {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            selectStmnt =
                    "CO=? AND BRANCH=? "
                    + " AND PickSlipNo='" + PickSlipNo + "' "
                    + " AND TxTp LIKE '" + Utils.WrapText(TxTp,5) + "%'"
                    + " AND DocNo=" + Utils.QuotedStr(DocNo)
                    + " AND   StockCode=? AND LinkCode=? "
                        ;
            String[] selectArgs = new String[]{String.valueOf(Co), String.valueOf(Branch), String.valueOf(StkCode), String.valueOf(LinkCode)};
            String orderBy = " RECID ASC";

            // Query the table based on the where clause and order by clause
            try (Cursor cursor = database.query(table, null, selectStmnt, selectArgs, null, null, orderBy)) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    //To get the fields from the table
                    orderDocSerials = cursorToORDPickSlipSerials(cursor);
                    //To move to the next record
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipSerials failed", e);
        }//end try
        return orderDocSerials;
    }

    // Read ORDPickSlipSerials Details Records from the SQLite Database based on co, branch, txtp and docno
    public List<ORDPickSlipSerials> getORDPickSlipSerials(String Co, String Branch, String TxTp, String DocNo) {
        List<ORDPickSlipSerials> orderDocSerialList = new ArrayList<ORDPickSlipSerials>();
        ORDPickSlipSerials orderDocSerials = null;
        String table = "ORDPickSlipSerials"; //name of the table
        String selectStmnt;

        try
        {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            selectStmnt =
            "CO=? AND BRANCH=?"
            + " AND TxTp LIKE '" + Utils.WrapText(TxTp,5) + "%'"
            + " AND DocNo=" + Utils.QuotedStr(DocNo) + "  "
            ;
            String[] selectArgs = new String[]{String.valueOf(Co), String.valueOf(Branch)};
            String orderBy = " RECID ASC";

            // Query the table based on the where clause and order by clause
            try (Cursor cursor = database.query(table, null, selectStmnt, selectArgs, null, null, orderBy)) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    //To get the fields from the table
                    orderDocSerials = cursorToORDPickSlipSerials(cursor);
                    orderDocSerialList.add(orderDocSerials);
                    //To move to the next record
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipSerials failed", e);
        }//end try
        return orderDocSerialList;
    }

    // Read ORDPickSlipSerials Details Records from the SQLite Database based on co, branch, txtp, docno, stockcode and linkcode
    public List<ORDPickSlipSerials> getORDPickSlipSerials(String Co, String Branch, String TxTp, String DocNo, String StkCode, String LinkCode) {
        List<ORDPickSlipSerials> orderDocSerialList = new ArrayList<ORDPickSlipSerials>();
        ORDPickSlipSerials orderDocSerials = null;
        String table = "ORDPickSlipSerials"; //name of the table
        String selectStmnt;

        try
        {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            selectStmnt =
                    "CO=? AND BRANCH=?"
                            + " AND TxTp LIKE '" + Utils.WrapText(TxTp,5) + "%'"
                            + " AND DocNo=" + Utils.QuotedStr(DocNo) + " "
                            + " AND   StockCode=? AND LinkCode=? "
            ;
            String[] selectArgs = new String[]{String.valueOf(Co), String.valueOf(Branch), String.valueOf(StkCode), String.valueOf(LinkCode)};
            String orderBy = " RECID ASC";

            // Query the table based on the where clause and order by clause
            try (Cursor cursor = database.query(table, null, selectStmnt, selectArgs, null, null, orderBy)) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    //To get the fields from the table
                    orderDocSerials = cursorToORDPickSlipSerials(cursor);
                    orderDocSerialList.add(orderDocSerials);
                    //To move to the next record
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipSerials failed", e);
        }//end try
        return orderDocSerialList;
    }

    // Read ORDPickSlipSerials Details Records from the SQLite Database based on co, branch, pickslipno, stockcode and linkcode
    public List<ORDPickSlipSerials> getORDPickSlipSerials(String Co, String Branch, int PickSlipNo, String StkCode, String LinkCode) {
        List<ORDPickSlipSerials> orderDocSerialList = new ArrayList<ORDPickSlipSerials>();
        ORDPickSlipSerials orderDocSerials = null;
        String table = "ORDPickSlipSerials"; //name of the table
        String selectStmnt;

        try
        {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            selectStmnt =
                    "CO=? AND BRANCH=?"
                            + " AND  PickSlipNo=" + Utils.QuotedStr(PickSlipNo)
                            + "  AND   StockCode=? AND LinkCode=? "
            ;
            String[] selectArgs = new String[]{String.valueOf(Co), String.valueOf(Branch), String.valueOf(StkCode), String.valueOf(LinkCode)};
            String orderBy = " RECID ASC";

            // Query the table based on the where clause and order by clause
            try (Cursor cursor = database.query(table, null, selectStmnt, selectArgs, null, null, orderBy)) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    //To get the fields from the table
                    orderDocSerials = cursorToORDPickSlipSerials(cursor);
                    orderDocSerialList.add(orderDocSerials);
                    //To move to the next record
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipSerials failed", e);
        }//end try
        return orderDocSerialList;
    }

    // Read ORDPickSlipSerials Details Records from the SQLite Database based on co, branch, pickslip
    public List<ORDPickSlipSerials> getORDPickSlipSerials(String Co, String Branch, int PickSlipNo) {
        List<ORDPickSlipSerials> orderDocSerialList = new ArrayList<ORDPickSlipSerials>();
        ORDPickSlipSerials orderDocSerials = null;
        String table = "ORDPickSlipSerials"; //name of the table
        String selectStmnt;

        try
        {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            selectStmnt =
                    "CO=? AND BRANCH=?"
                            + " AND PickSlipNo=" + Utils.QuotedStr(PickSlipNo) + "  "
            ;
            String[] selectArgs = new String[]{String.valueOf(Co), String.valueOf(Branch)};
            String orderBy = " RECID ASC";

            // Query the table based on the where clause and order by clause
            try (Cursor cursor = database.query(table, null, selectStmnt, selectArgs, null, null, orderBy)) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    //To get the fields from the table
                    orderDocSerials = cursorToORDPickSlipSerials(cursor);
                    orderDocSerialList.add(orderDocSerials);
                    //To move to the next record
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipSerials failed", e);
        }//end try
        return orderDocSerialList;
    }

    // Deletes a record from the SQLite database by the Primary KEY value
    public void deleteORDPickSlipKitItems(int RECID) {
        String table = "ORDPickSlipKitItems";
        String whereClause = "RECID='" + RECID + "'";

        try {
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            database.delete(table, whereClause, null);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteORDPickSlipKitItems failed", e);
        }
    }

    public void deleteORDPickSlipKitItems(String CO, String BRANCH, int PickSlipNo) {
        String table = "ORDPickSlipKitItems";
        String whereClause = "CO=?"
                + " AND BRANCH=?"
                + " AND PickSlipNo='" + PickSlipNo + "'"
                + " ";
        String[] whereArgs = new String[]{String.valueOf(CO), String.valueOf(BRANCH)};

        try {
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            database.delete(table, whereClause, whereArgs);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteORDPickSlipKitItems failed", e);
        }
    }



    // Checks whether the ORDPickSlipKitItems table contains the order document.
    public boolean checkORDPickSlipKitItems(ORDPickSlipKitItems documentModel) {
        boolean bChecked = false;
        String table = "ORDPickSlipKitItems"; //name of the table
        String selectStmnt;

        try {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }
            if (documentModel != null) {
                selectStmnt =
                        "CO=" + Utils.QuotedStr(documentModel.CO)
                                + " AND BRANCH=" + Utils.QuotedStr(documentModel.BRANCH)
                                + " AND  TxTp LIKE '" + Utils.WrapText(documentModel.TxTp,5) + "%'"
                                + " AND DocNo=" + Utils.QuotedStr(documentModel.DocNo)
                                + "  AND StockCode=" + Utils.QuotedStr(documentModel.StockCode)
                                + " AND LinkCode=" + Utils.QuotedStr(documentModel.LinkCode)
                                + " AND PickSlipNo=" + Utils.QuotedStr(documentModel.PickSlipNo)
                                + " AND   KitStockCode=?"
                                + " AND KitLinkCode=? "
                ;
                String[] selectArgs = new String[]{String.valueOf(documentModel.KitStockCode), String.valueOf(documentModel.KitLinkCode)};

                Cursor cursor = database.query(table,new String[]{"RECID"}, selectStmnt, selectArgs, null, null, null);
                try {
                    bChecked = cursor.moveToFirst();
                } catch (Throwable throwable) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable exception) {
                            throwable.addSuppressed(exception);
                        }
                    }
                    throw throwable;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkORDPickSlipKitItems failed", e);
        }
        return bChecked;
    }


    // Checks whether the ORDPickSlipKitItems table contains a unique identified record
    public boolean checkORDPickSlipKitItems_ID(ORDPickSlipKitItems documentModel) {
        boolean bChecked = false;
        String table = "ORDPickSlipKitItems"; //name of the table
        String selectStmnt;

        try {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }
            if (documentModel != null) {
                selectStmnt = "RECID=" + Utils.QuotedStr(documentModel.RECID);

                Cursor cursor = database.query(table,new String[]{"RECID"}, selectStmnt, null, null, null, null);
                try {
                    bChecked = cursor.moveToFirst();
                } catch (Throwable throwable) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable exception) {
                            throwable.addSuppressed(exception);
                        }
                    }
                    throw throwable;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkORDPickSlipKitItems_ID failed", e);
        }
        return bChecked;
    }

    // Converts a Pick Document Model Object to ContentValues and Inserts the record in the table
    public boolean createORDPickSlipKitItems(ORDPickSlipKitItems documentModel) {
        boolean bCreated = false;
        String table = "ORDPickSlipKitItems"; //name of the table

        try {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            if (documentModel != null)
            {
                ContentValues values = new ContentValues();
                values.put("CO", documentModel.CO);
                values.put("BRANCH", documentModel.BRANCH);
                values.put("TxTp", documentModel.TxTp);
                values.put("DocNo", documentModel.DocNo);
                values.put("PickSlipNo", documentModel.PickSlipNo);
                values.put("StockCode", documentModel.StockCode);
                values.put("LinkCode", documentModel.LinkCode);
                values.put("Account", documentModel.Account);
                values.put("Description1", documentModel.Description1);
                values.put("KitStockCode", documentModel.KitStockCode);
                values.put("KitLinkCode", documentModel.KitLinkCode);
                values.put("PickQty", documentModel.PickQty);
                values.put("OrdQty", documentModel.OrdQty);
                values.put("AlreadyPicked", documentModel.AlreadyPicked);
                values.put("Unit", documentModel.Unit);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                long lId = database.insert(table, null, values);
                if (lId > 0) {
                    bCreated = true;
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createORDPickSlipKitItems failed", e);
        }
        return bCreated;
    }

    // Updates ORDPickSlipKitItems record details in the SQLite Database
    public boolean updateORDPickSlipKitItems(ORDPickSlipKitItems documentModel) {
        boolean bUpdated = false;
        String table = "ORDPickSlipKitItems";
        long lId;
        String selectStmnt;

        try {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            if (documentModel != null) {
                if (!checkORDPickSlipKitItems(documentModel))
                {
                    bUpdated = createORDPickSlipKitItems(documentModel);
                    return bUpdated;
                }
                ContentValues values = new ContentValues();

                values.put("CO", documentModel.CO);
                values.put("BRANCH", documentModel.BRANCH);
                values.put("TxTp", documentModel.TxTp);
                values.put("DocNo", documentModel.DocNo);
                values.put("PickSlipNo", documentModel.PickSlipNo);
                values.put("StockCode", documentModel.StockCode);
                values.put("LinkCode", documentModel.LinkCode);
                values.put("Account", documentModel.Account);
                values.put("Description1", documentModel.Description1);
                values.put("KitStockCode", documentModel.KitStockCode);
                values.put("KitLinkCode", documentModel.KitLinkCode);
                values.put("PickQty", documentModel.PickQty);
                values.put("OrdQty", documentModel.OrdQty);
                values.put("AlreadyPicked", documentModel.AlreadyPicked);
                values.put("Unit", documentModel.Unit);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                selectStmnt =
                           "CO="   + Utils.QuotedStr(documentModel.CO)
                        +  " AND BRANCH="   + Utils.QuotedStr(documentModel.BRANCH)
                        +  " AND  TxTp LIKE '" + Utils.WrapText(documentModel.TxTp,5) + "%'"
                        +  " AND DocNo="   + Utils.QuotedStr(documentModel.DocNo)
                        +  "  AND StockCode=" + Utils.QuotedStr(documentModel.StockCode)
                        +  " AND LinkCode=" + Utils.QuotedStr(documentModel.LinkCode)
                        +  " AND PickSlipNo=" + Utils.QuotedStr(documentModel.PickSlipNo)
                        +  " AND   KitStockCode=?"
                        +  " AND KitLinkCode=? "
                        ;
                String[] selectArgs = new String[]{String.valueOf(documentModel.KitStockCode), String.valueOf(documentModel.KitLinkCode)};

                lId = database.update(table, values, selectStmnt, selectArgs);
                if (lId > 0) {
                    bUpdated = true;
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDPickSlipKitItems failed", e);
        }
        return bUpdated;
    }

    // Updates ORDPickSlipKitItems record details based in the SQLite Database based on unique id
    public boolean updateORDPickSlipKitItems_ID(ORDPickSlipKitItems documentModel) {
        boolean bUpdated = false;
        String table = "ORDPickSlipKitItems";
        long lId;
        String selectStmnt;

        try {
            // check if the database is open
            if ((database==null) || ((database!=null) && (!database.isOpen())) || (database.isDbLockedByCurrentThread()))
            {
                open();
            }

            if (documentModel != null) {
                if (!checkORDPickSlipKitItems_ID(documentModel))
                {
                    bUpdated = createORDPickSlipKitItems(documentModel);
                    return bUpdated;
                }
                ContentValues values = new ContentValues();

                values.put("CO", documentModel.CO);
                values.put("BRANCH", documentModel.BRANCH);
                values.put("TxTp", documentModel.TxTp);
                values.put("DocNo", documentModel.DocNo);
                values.put("PickSlipNo", documentModel.PickSlipNo);
                values.put("StockCode", documentModel.StockCode);
                values.put("LinkCode", documentModel.LinkCode);
                values.put("Account", documentModel.Account);
                values.put("Description1", documentModel.Description1);
                values.put("KitStockCode", documentModel.KitStockCode);
                values.put("KitLinkCode", documentModel.KitLinkCode);
                values.put("PickQty", documentModel.PickQty);
                values.put("OrdQty", documentModel.OrdQty);
                values.put("AlreadyPicked", documentModel.AlreadyPicked);
                values.put("Unit", documentModel.Unit);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                selectStmnt = "RECID=" + Utils.QuotedStr(documentModel.RECID);

                lId = database.update(table, values, selectStmnt,null);
                if (lId > 0) {
                    bUpdated = true;
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDPickSlipKitItems_ID failed", e);
        }
        return bUpdated;
    }

}
