package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMasterSum;

/**
 * Database class to access account related data such as the Debtor Master.
 */
public class accountDB {
    // Database object
    private SQLiteDatabase database;

    //Debtor Master Methods....

    /**
     * Verify whether a debtors master record exists or not.
     *
     * @param debMaster object to verify.
     */
    public boolean checkDEBMaster(DEBMaster debMaster) {
        // The method stays false for a null argument, no match, or any exception, so callers
        // cannot tell a failure from an absent record.
        boolean dataFound = false;

        try {
            // open() is called before any query when there is no database, when it is closed, or
            // when the current thread holds its lock. Otherwise the existing handle is reused.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // A null argument returns false without touching the table, the same answer as "not
            // found".
            if (debMaster != null) {
                // The record is identified by CO plus Account only. Both values are passed through
                // Utils.escapeSql because they are concatenated into the clause rather than bound
                // as arguments.
                String whereClause = "CO='"
                        + Utils.escapeSql(debMaster.CO) + "' AND "
                        + "Account='" + Utils.escapeSql(debMaster.Account) + "' ";
                // Only RECID is fetched because the caller needs existence, not the row.
                // try-with-resources closes the cursor even when moveToFirst throws.
                try (Cursor cursor = database.query(
                        "DEBMaster", new String[] {"RECID"}, whereClause, null, null, null, null)) {
                    // Any matching row counts, so duplicate keys still report true.
                    if (cursor.moveToFirst()) {
                        dataFound = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            // The failure is logged and then swallowed, so the caller only sees the false return.
            Log.e("accountDB", "checkDEBMaster failed", e);
        }

        return dataFound;
    }

    /**
     * Create a debtors master record.
     *
     * @param debmaster A debtors master object to be created.
     */
    public boolean createDEBMaster(DEBMaster debmaster) {
        // The method returns false for a null argument, a failed insert, or an exception raised
        // while building or inserting the row.
        boolean resultOK = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (debmaster != null) {
                //Enforce BEES for users in the BEES profile group
                if ((GENESIS.CurrentProfile != null && GENESIS.CurrentProfile.PROFILE_GROUP != null
                        && GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("BEES")
                        && !debmaster.BEESInd.equalsIgnoreCase("Y"))) {
                    debmaster.BEESInd = "Y";
                }

                // Column names here must stay in step with updateDEBMaster and cursorToDEBMaster.
                // Some Java field names differ from their columns: IdNo maps to IDNo, DebDeal to
                // DEBDEAL and Branch to BRANCH. RECID is not set, so its value comes from the
                // table.
                ContentValues debMasterValues = new ContentValues();
                debMasterValues.put("CO",    				debmaster.CO);
                debMasterValues.put("BRANCH",				debmaster.Branch);
                debMasterValues.put("Account",   			debmaster.Account);
                debMasterValues.put("DebtorType",   		debmaster.DebtorType );
                debMasterValues.put("TradeName",   			debmaster.TradeName);
                debMasterValues.put("Telephone",   			debmaster.Telephone );
                debMasterValues.put("Name",   				debmaster.Name);
                debMasterValues.put("BusAddress1",   		debmaster.BusAddress1);
                debMasterValues.put("BusAddress2",   		debmaster.BusAddress2);
                debMasterValues.put("BusAddress3",   		debmaster.BusAddress3);
                debMasterValues.put("BusAddress4",   		debmaster.BusAddress4);
                debMasterValues.put("BusPostCode",   		debmaster.BusPostCode);
                debMasterValues.put("CellPhone",    		debmaster.CellPhone);
                debMasterValues.put("Email",    			debmaster.Email);
                debMasterValues.put("Contact",    			debmaster.Contact);
                debMasterValues.put("AccountType",    		debmaster.AccountType);
                debMasterValues.put("SaleType",    			debmaster.SaleType);
                debMasterValues.put("VATIndicator",    		debmaster.VATIndicator);
                debMasterValues.put("Interest",    			debmaster.Interest);
                debMasterValues.put("Status",    			debmaster.Status);
                debMasterValues.put("LimitChk",    			debmaster.LimitChk);
                debMasterValues.put("TermCode",    			debmaster.TermCode);
                debMasterValues.put("Salesrep",    			debmaster.Salesrep);
                debMasterValues.put("Area",    				debmaster.Area);
                debMasterValues.put("Region",    			debmaster.Region);
                debMasterValues.put("Route",    			debmaster.Route);
                debMasterValues.put("CommsMthd",    		debmaster.CommsMthd);
                debMasterValues.put("Inhouse",    			debmaster.Inhouse);
                debMasterValues.put("BlockReturns",    		debmaster.BlockReturns);
                debMasterValues.put("Category2",    		debmaster.Category2);
                debMasterValues.put("PriceCat",    			debmaster.PriceCat);
                debMasterValues.put("CostPlusCode",    		debmaster.CostPlusCode);
                debMasterValues.put("AllowPromo",    		debmaster.AllowPromo);
                debMasterValues.put("SellPlusPromo",    	debmaster.SellPlusPromo);
                debMasterValues.put("SellMinusPromo",   	debmaster.SellMinusPromo);
                debMasterValues.put("DeptPrice",    		debmaster.DeptPrice);
                debMasterValues.put("LastPrice",    		debmaster.LastPrice);
                debMasterValues.put("AltCode",    			debmaster.AltCode);
                debMasterValues.put("CreateDate",    		debmaster.CreateDate);
                debMasterValues.put("CreateTime",    		debmaster.CreateTime);
                debMasterValues.put("CreateUser",    		debmaster.CreateUser);
                debMasterValues.put("CreateMacID",    		debmaster.CreateMacID);
                debMasterValues.put("DTODate",    			debmaster.DTODate);
                debMasterValues.put("DTOTime",    			debmaster.DTOTime);
                debMasterValues.put("DTOUser",    			debmaster.DTOUser);
                debMasterValues.put("DTOMacID",    			debmaster.DTOMacID);
                debMasterValues.put("VATNumber",    		debmaster.VATNumber);
                debMasterValues.put("BPNumber",				debmaster.BPNumber);
                debMasterValues.put("LegalName",    		debmaster.LegalName);
                debMasterValues.put("BEESInd",    			debmaster.BEESInd);
                debMasterValues.put("GroupType",    		debmaster.GroupType);
                debMasterValues.put("PayMthd",    			debmaster.PayMthd);
                debMasterValues.put("Currency",    			debmaster.Currency);
                debMasterValues.put("Category",    			debmaster.Category);
                debMasterValues.put("GroupCode",    		debmaster.GroupCode);
                debMasterValues.put("DefBranch",    		debmaster.DefBranch);
                debMasterValues.put("MailInd",    			debmaster.MailInd);
                debMasterValues.put("SMSInd",    			debmaster.SMSInd);
                debMasterValues.put("StokvelInd",    		debmaster.StokvelInd);
                debMasterValues.put("CORegNo",    			debmaster.CORegNo);
                debMasterValues.put("ECommInd",    			debmaster.ECommInd);
                debMasterValues.put("CgsLimit",    			debmaster.CgsLimit);
                debMasterValues.put("SellMinus",    		debmaster.SellMinus);
                debMasterValues.put("SellPlus",    			debmaster.SellPlus);
                debMasterValues.put("CostPlusF",    		debmaster.CostPlusF);
                debMasterValues.put("CostPlus",    			debmaster.CostPlus);
                debMasterValues.put("Balance",    			debmaster.Balance);
                debMasterValues.put("TempCRLimit",    		debmaster.TempCRLimit);
                debMasterValues.put("CreditLimit",    		debmaster.CreditLimit);
                debMasterValues.put("IDNo",    				debmaster.IdNo);
                debMasterValues.put("DEBDEAL",    			debmaster.DebDeal);
                debMasterValues.put("GENESIS_API_SHOPCODE",	debmaster.GENESIS_API_SHOPCODE);
                debMasterValues.put("GENESIS_API_CLIENT",  	debmaster.GENESIS_API_CLIENT);
                debMasterValues.put("GENESIS_API_CO",    	debmaster.GENESIS_API_CO);
                debMasterValues.put("GENESIS_API_BRANCH",   debmaster.GENESIS_API_BRANCH);
                debMasterValues.put("PreAuthInd",    		debmaster.PreAuthInd);
                debMasterValues.put("ECommPswd",    		debmaster.ECommPswd);
                debMasterValues.put("StokvelPswd",    		debmaster.StokvelPswd);
                debMasterValues.put("BeesAccountID",    	debmaster.BeesAccountID);
               	debMasterValues.put("CRMAccNo",    			debmaster.CRMAccNo);
                debMasterValues.put("Longitude",    		debmaster.Longitude);
                debMasterValues.put("Latitude",    			debmaster.Latitude);
                debMasterValues.put("LicenseExpDate",    	debmaster.LicenseExpDate);
                debMasterValues.put("LicenseNo",    		debmaster.LicenseNo);
                debMasterValues.put("LicenseDescription",   debmaster.LicenseDescription);
                debMasterValues.put("LicenseType",    		debmaster.LicenseType);
                debMasterValues.put("LicenseExpAction",     debmaster.LicenseExpAction);
                debMasterValues.put("Channel",    			debmaster.Channel);
                debMasterValues.put("HasEmptiesLoan",    	debmaster.HasEmptiesLoan);
                debMasterValues.put("PickupAllowed",    	debmaster.PickupAllowed);

                // insert returns the new row id, or -1 on failure. Only a positive id counts as
                // success here.
                if (database.insert("DEBMaster", null, debMasterValues) > 0) {
                    resultOK = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            // The exception does not propagate. Callers must check the returned boolean to detect
            // a failed insert.
            Log.e("accountDB", "createDEBMaster failed", e);
        }

        return resultOK;
    }

    /**
     * Update a debtors master record.
     *
     * @param debmaster A debtors master object to be updated.
     */
    public boolean updateDEBMaster(DEBMaster debmaster) {
        // The method returns false when the argument is null, when no row matched the update, or
        // on any exception. The insert path returns its own result instead.
        boolean resultOK = false;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (debmaster != null) {
                //Enforce BEES for users in the BEES profile group
                if ((GENESIS.CurrentProfile != null && GENESIS.CurrentProfile.PROFILE_GROUP != null
                        && GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("BEES")
                        && !debmaster.BEESInd.equalsIgnoreCase("Y"))) {
                    debmaster.BEESInd = "Y";
                }

                //Perform an insert if the record does not exist
                if (!checkDEBMaster(debmaster)) {
                    // The result of createDEBMaster is returned directly, so resultOK is never
                    // consulted on this path. createDEBMaster applies the BEES rule again, which
                    // has no further effect because BEESInd is already "Y" by now.
                    return createDEBMaster(debmaster);
                } else {
                    // This must match the key used in checkDEBMaster, or the existence check and
                    // the update could target different rows. CO and Account are also written back
                    // in the values below, so the key columns keep the same values they were
                    // matched on.
                    String whereClause = "CO='"
                            + Utils.escapeSql(debmaster.CO) + "' AND "
                            + "Account='" + Utils.escapeSql(debmaster.Account) + "' ";

                    // Every column is written, including the Create* audit fields. The object must
                    // therefore carry the full record, not just the changed fields, because fields
                    // left null on the object are stored as NULL.
                    ContentValues debMasterValues = new ContentValues();
                    debMasterValues.put("CO",    				debmaster.CO);
                    debMasterValues.put("BRANCH",    			debmaster.Branch);
                    debMasterValues.put("Account",   			debmaster.Account);
                    debMasterValues.put("DebtorType",   		debmaster.DebtorType );
                    debMasterValues.put("TradeName",   			debmaster.TradeName);
                    debMasterValues.put("Telephone",   			debmaster.Telephone );
                    debMasterValues.put("Name",   				debmaster.Name);
                    debMasterValues.put("BusAddress1",   		debmaster.BusAddress1);
                    debMasterValues.put("BusAddress2",   		debmaster.BusAddress2);
                    debMasterValues.put("BusAddress3",   		debmaster.BusAddress3);
                    debMasterValues.put("BusAddress4",   		debmaster.BusAddress4);
                    debMasterValues.put("BusPostCode",   		debmaster.BusPostCode);
                    debMasterValues.put("CellPhone",    		debmaster.CellPhone);
                    debMasterValues.put("Email",    			debmaster.Email);
                    debMasterValues.put("Contact",    			debmaster.Contact);
                    debMasterValues.put("AccountType",    		debmaster.AccountType);
                    debMasterValues.put("SaleType",    			debmaster.SaleType);
                    debMasterValues.put("VATIndicator",    		debmaster.VATIndicator);
                    debMasterValues.put("Interest",    			debmaster.Interest);
                    debMasterValues.put("Status",    			debmaster.Status);
                    debMasterValues.put("LimitChk",    			debmaster.LimitChk);
                    debMasterValues.put("TermCode",    			debmaster.TermCode);
                    debMasterValues.put("Salesrep",    			debmaster.Salesrep);
                    debMasterValues.put("Area",    				debmaster.Area);
                    debMasterValues.put("Region",    			debmaster.Region);
                    debMasterValues.put("Route",    			debmaster.Route);
                    debMasterValues.put("CommsMthd",    		debmaster.CommsMthd);
                    debMasterValues.put("Inhouse",    			debmaster.Inhouse);
                    debMasterValues.put("BlockReturns",    		debmaster.BlockReturns);
                    debMasterValues.put("Category2",    		debmaster.Category2);
                    debMasterValues.put("PriceCat",    			debmaster.PriceCat);
                    debMasterValues.put("CostPlusCode",    		debmaster.CostPlusCode);
                    debMasterValues.put("AllowPromo",    		debmaster.AllowPromo);
                    debMasterValues.put("SellPlusPromo",    	debmaster.SellPlusPromo);
                    debMasterValues.put("SellMinusPromo",   	debmaster.SellMinusPromo);
                    debMasterValues.put("DeptPrice",    		debmaster.DeptPrice);
                    debMasterValues.put("LastPrice",    		debmaster.LastPrice);
                    debMasterValues.put("AltCode",    			debmaster.AltCode);
                    debMasterValues.put("CreateDate",    		debmaster.CreateDate);
                    debMasterValues.put("CreateTime",    		debmaster.CreateTime);
                    debMasterValues.put("CreateUser",    		debmaster.CreateUser);
                    debMasterValues.put("CreateMacID",    		debmaster.CreateMacID);
                    debMasterValues.put("DTODate",    			debmaster.DTODate);
                    debMasterValues.put("DTOTime",    			debmaster.DTOTime);
                    debMasterValues.put("DTOUser",    			debmaster.DTOUser);
                    debMasterValues.put("DTOMacID",    			debmaster.DTOMacID);
                    debMasterValues.put("VATNumber",    		debmaster.VATNumber);
                    debMasterValues.put("BPNumber",				debmaster.BPNumber);
                    debMasterValues.put("LegalName",    		debmaster.LegalName);
                    debMasterValues.put("BEESInd",    			debmaster.BEESInd);
                    debMasterValues.put("GroupType",    		debmaster.GroupType);
                    debMasterValues.put("PayMthd",    			debmaster.PayMthd);
                    debMasterValues.put("Currency",    			debmaster.Currency);
                    debMasterValues.put("Category",    			debmaster.Category);
                    debMasterValues.put("GroupCode",    		debmaster.GroupCode);
                    debMasterValues.put("DefBranch",    		debmaster.DefBranch);
                    debMasterValues.put("MailInd",    			debmaster.MailInd);
                    debMasterValues.put("SMSInd",    			debmaster.SMSInd);
                    debMasterValues.put("StokvelInd",    		debmaster.StokvelInd);
                    debMasterValues.put("CORegNo",    			debmaster.CORegNo);
                    debMasterValues.put("ECommInd",    			debmaster.ECommInd);
                    debMasterValues.put("CgsLimit",    			debmaster.CgsLimit);
                    debMasterValues.put("SellMinus",    		debmaster.SellMinus);
                    debMasterValues.put("SellPlus",    			debmaster.SellPlus);
                    debMasterValues.put("CostPlusF",    		debmaster.CostPlusF);
                    debMasterValues.put("CostPlus",    			debmaster.CostPlus);
                    debMasterValues.put("Balance",    			debmaster.Balance);
                    debMasterValues.put("TempCRLimit",    		debmaster.TempCRLimit);
                    debMasterValues.put("CreditLimit",    		debmaster.CreditLimit);
                    debMasterValues.put("IDNo",    				debmaster.IdNo);
                    debMasterValues.put("DEBDEAL",    			debmaster.DebDeal);
                    debMasterValues.put("GENESIS_API_SHOPCODE",	debmaster.GENESIS_API_SHOPCODE);
                    debMasterValues.put("GENESIS_API_CLIENT",  	debmaster.GENESIS_API_CLIENT);
                    debMasterValues.put("GENESIS_API_CO",    	debmaster.GENESIS_API_CO);
                    debMasterValues.put("GENESIS_API_BRANCH",    debmaster.GENESIS_API_BRANCH);
                    debMasterValues.put("PreAuthInd",    		debmaster.PreAuthInd);
                    debMasterValues.put("ECommPswd",    		debmaster.ECommPswd);
                    debMasterValues.put("StokvelPswd",    		debmaster.StokvelPswd);
                    debMasterValues.put("BeesAccountID",    	debmaster.BeesAccountID);
                    debMasterValues.put("CRMAccNo",    			debmaster.CRMAccNo);
                    debMasterValues.put("Longitude",    		debmaster.Longitude);
                    debMasterValues.put("Latitude",    			debmaster.Latitude);
                    debMasterValues.put("LicenseExpDate",    	debmaster.LicenseExpDate);
                    debMasterValues.put("LicenseNo",    		debmaster.LicenseNo);
                    debMasterValues.put("LicenseDescription",   debmaster.LicenseDescription);
                    debMasterValues.put("LicenseType",    		debmaster.LicenseType);
                    debMasterValues.put("LicenseExpAction",     debmaster.LicenseExpAction);
                    debMasterValues.put("Channel",    			debmaster.Channel);
                    debMasterValues.put("HasEmptiesLoan",    	debmaster.HasEmptiesLoan);
                    debMasterValues.put("PickupAllowed",    	debmaster.PickupAllowed);

                    // update returns the number of rows changed, so true means at least one row
                    // matched. If several rows share the same CO and Account, all of them are
                    // overwritten with these values.
                    if (database.update("DEBMaster", debMasterValues, whereClause, null) > 0) {
                        resultOK = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            // This includes failures from the existence check or the insert path only if they
            // throw here. Those methods catch their own exceptions and return false instead.
            Log.e("accountDB", "updateDEBMaster failed", e);
        }
        return resultOK;
    }

    /**
     * Create a DEBMaster object from the Cursor.
     *
     * @param cursor The Cursor to create the DEBMaster object from.
     * @return A DEBMaster instance
     */
    private DEBMaster cursorToDEBMaster(Cursor cursor) {
        // A new object is always returned, even if a read fails. Fields assigned before the
        // failure keep their values and the rest keep the DEBMaster defaults.
        DEBMaster debmaster = new DEBMaster();

        try {
            // The cursor must already be positioned on a row. This method does not move it.
            debmaster.recID 			= Utils.getCursorINT(cursor, "RECID");
            debmaster.CO           		= Utils.getCursorString(cursor, "CO");
            debmaster.DebDeal           = Utils.getCursorString(cursor, "DEBDEAL");
            debmaster.Branch   			= Utils.getCursorString(cursor, "BRANCH");
            debmaster.Account   		= Utils.getCursorString(cursor, "Account");
            debmaster.DebtorType   		= Utils.getCursorString(cursor, "DebtorType" );
            debmaster.TradeName   		= Utils.getCursorString(cursor, "TradeName");
            debmaster.Telephone   		= Utils.getCursorString(cursor, "Telephone" );
            debmaster.Name   			= Utils.getCursorString(cursor, "Name");
            debmaster.BusAddress1   	= Utils.getCursorString(cursor, "BusAddress1");
            debmaster.BusAddress2   	= Utils.getCursorString(cursor, "BusAddress2");
            debmaster.BusAddress3   	= Utils.getCursorString(cursor, "BusAddress3");
            debmaster.BusAddress4   	= Utils.getCursorString(cursor, "BusAddress4");
            debmaster.BusPostCode   	= Utils.getCursorString(cursor, "BusPostCode");
            debmaster.IdNo   			= Utils.getCursorString(cursor, "IDNo");
            debmaster.CellPhone   		= Utils.getCursorString(cursor, "CellPhone");
            debmaster.Email   			= Utils.getCursorString(cursor, "Email");
            debmaster.Contact   		= Utils.getCursorString(cursor, "Contact");
            debmaster.AccountType   	= Utils.getCursorString(cursor, "AccountType");
            debmaster.SaleType   		= Utils.getCursorString(cursor, "SaleType");
            debmaster.VATIndicator   	= Utils.getCursorString(cursor, "VATIndicator");
            debmaster.Interest   		= Utils.getCursorString(cursor, "Interest");
            debmaster.Status   			= Utils.getCursorString(cursor, "Status");
            debmaster.LimitChk   		= Utils.getCursorString(cursor, "LimitChk");
            debmaster.TermCode   		= Utils.getCursorString(cursor, "TermCode");
            debmaster.Salesrep   		= Utils.getCursorString(cursor, "Salesrep");
            debmaster.Area   			= Utils.getCursorString(cursor, "Area");
            debmaster.Region   			= Utils.getCursorString(cursor, "Region");
            debmaster.Route   			= Utils.getCursorString(cursor, "Route");
            debmaster.CommsMthd   		= Utils.getCursorString(cursor, "CommsMthd");
            debmaster.Inhouse   		= Utils.getCursorString(cursor, "Inhouse");
            debmaster.BlockReturns   	= Utils.getCursorString(cursor, "BlockReturns");
            debmaster.Category2   		= Utils.getCursorString(cursor, "Category2");
            debmaster.PriceCat   		= Utils.getCursorString(cursor, "PriceCat");
            debmaster.CostPlusCode   	= Utils.getCursorString(cursor, "CostPlusCode");
            debmaster.AllowPromo   		= Utils.getCursorString(cursor, "AllowPromo");
            debmaster.SellPlusPromo   	= Utils.getCursorString(cursor, "SellPlusPromo");
            debmaster.SellMinusPromo   	= Utils.getCursorString(cursor, "SellMinusPromo");
            debmaster.DeptPrice   		= Utils.getCursorString(cursor, "DeptPrice");
            debmaster.LastPrice   		= Utils.getCursorString(cursor, "LastPrice");
            debmaster.AltCode   		= Utils.getCursorString(cursor, "AltCode");
            debmaster.CreateDate  		= Utils.getCursorString(cursor, "CreateDate");
            debmaster.CreateTime  		= Utils.getCursorString(cursor, "CreateTime");
            debmaster.CreateUser   		= Utils.getCursorString(cursor, "CreateUser");
            debmaster.CreateMacID   	= Utils.getCursorString(cursor, "CreateMacID");
            debmaster.DTODate   		= Utils.getCursorString(cursor, "DTODate");
            debmaster.DTOTime   		= Utils.getCursorString(cursor, "DTOTime");
            debmaster.DTOUser   		= Utils.getCursorString(cursor, "DTOUser");
            debmaster.DTOMacID   		= Utils.getCursorString(cursor, "DTOMacID");
            debmaster.VATNumber   		= Utils.getCursorString(cursor, "VATNumber");
            debmaster.BPNumber  		= Utils.getCursorString(cursor, "BPNumber");
            debmaster.LegalName   		= Utils.getCursorString(cursor, "LegalName");
            debmaster.BEESInd   		= Utils.getCursorString(cursor, "BEESInd");
            debmaster.GroupType   		= Utils.getCursorString(cursor, "GroupType");
            debmaster.PayMthd   		= Utils.getCursorString(cursor, "PayMthd");
            debmaster.Currency   		= Utils.getCursorString(cursor, "Currency");
            debmaster.Category   		= Utils.getCursorString(cursor, "Category");
            debmaster.GroupCode   		= Utils.getCursorString(cursor, "GroupCode");
            debmaster.DefBranch   		= Utils.getCursorString(cursor, "DefBranch");
            debmaster.MailInd   		= Utils.getCursorString(cursor, "MailInd");
            debmaster.SMSInd   			= Utils.getCursorString(cursor, "SMSInd");
            debmaster.StokvelInd   		= Utils.getCursorString(cursor, "StokvelInd");
            debmaster.CORegNo   		= Utils.getCursorString(cursor, "CORegNo");
            debmaster.ECommInd   		= Utils.getCursorString(cursor, "ECommInd");
            // These columns are read as doubles, while every other mapped column here is read as a
            // string, apart from RECID.
            debmaster.CgsLimit   		= Utils.getCursorDouble(cursor, "CgsLimit");
            debmaster.SellMinus   		= Utils.getCursorDouble(cursor, "SellMinus");
            debmaster.SellPlus   		= Utils.getCursorDouble(cursor, "SellPlus");
            debmaster.CostPlusF   		= Utils.getCursorDouble(cursor, "CostPlusF");
            debmaster.CostPlus   		= Utils.getCursorDouble(cursor, "CostPlus");
            debmaster.Balance   		= Utils.getCursorDouble(cursor, "Balance");
            debmaster.TempCRLimit   	= Utils.getCursorDouble(cursor, "TempCRLimit");
            debmaster.CreditLimit   	= Utils.getCursorDouble(cursor, "CreditLimit");
            // This must be read before the Balance fallback below, which depends on it.
            debmaster.DEFAULT_BALANCE   = Utils.getCursorDouble(cursor, "DEFAULT_BALANCE");
            debmaster.GENESIS_API_SHOPCODE 	= Utils.getCursorString(cursor, "GENESIS_API_SHOPCODE");
            debmaster.GENESIS_API_CLIENT  	= Utils.getCursorString(cursor, "GENESIS_API_CLIENT");
            debmaster.GENESIS_API_CO   		= Utils.getCursorString(cursor, "GENESIS_API_CO");
            debmaster.GENESIS_API_BRANCH   	= Utils.getCursorString(cursor, "GENESIS_API_BRANCH");
            debmaster.PreAuthInd   			= Utils.getCursorString(cursor, "PreAuthInd");
            debmaster.ECommPswd   			= Utils.getCursorString(cursor, "ECommPswd");
            debmaster.StokvelPswd   		= Utils.getCursorString(cursor, "StokvelPswd");
            debmaster.CRMAccNo   			= Utils.getCursorString(cursor, "CRMAccNo");
            debmaster.BeesAccountID 		= Utils.getCursorString(cursor, "BeesAccountID");
            debmaster.Longitude   			= Utils.getCursorString(cursor, "Longitude");
            debmaster.Latitude   			= Utils.getCursorString(cursor, "Latitude");
            debmaster.LicenseExpDate  		= Utils.getCursorString(cursor, "LicenseExpDate");
            debmaster.LicenseNo   			= Utils.getCursorString(cursor, "LicenseNo");
            debmaster.LicenseDescription	= Utils.getCursorString(cursor, "LicenseDescription");
            debmaster.LicenseType   		= Utils.getCursorString(cursor, "LicenseType");
            debmaster.LicenseExpAction 		= Utils.getCursorString(cursor, "LicenseExpAction");
            debmaster.Channel   			= Utils.getCursorString(cursor, "Channel");
            debmaster.HasEmptiesLoan   		= Utils.getCursorString(cursor, "HasEmptiesLoan");
            debmaster.PickupAllowed  		= Utils.getCursorString(cursor, "PickupAllowed");

            // A stored Balance of exactly 0 is replaced by DEFAULT_BALANCE, so a real zero balance
            // cannot be told apart from an unset one. For example, Balance 0 with DEFAULT_BALANCE
            // 150.5 yields 150.5, while Balance -20 stays -20. Neither createDEBMaster nor
            // updateDEBMaster writes DEFAULT_BALANCE, so its value comes only from whatever
            // already sits in that column.
            if (debmaster.Balance == 0 ){
                debmaster.Balance = debmaster.DEFAULT_BALANCE;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            // A failed read still yields the partly filled object returned below.
            Log.e("accountDB", "cursorToDEBMaster failed", e);
        }

        return debmaster;
    }

    /**
     * Create a DEBMasterSum object from the Cursor.
     *
     * @param cursor The Cursor to create the DEBMasterSum object from.
     * @return A DEBMasterSum instance
     */
    private DEBMasterSum cursorToDEBMasterSum(Cursor cursor) {
        // The same rule applies as in cursorToDEBMaster: a fresh object is returned on failure,
        // and the cursor must already be on a row. TOTAL is read from the cursor, but the
        // DEBMaster insert and update never write it.
        DEBMasterSum debSum = new DEBMasterSum();
        try {
            debSum.recID         = Utils.getCursorINT(cursor, "RECID");
            debSum.CO       	 = Utils.getCursorString(cursor, "CO");
            debSum.Branch       = Utils.getCursorString(cursor, "BRANCH");
            debSum.Account      = Utils.getCursorString(cursor, "Account");
            debSum.DebtorType   = Utils.getCursorString(cursor, "DebtorType");
            debSum.Name         = Utils.getCursorString(cursor, "Name");
            // TOTAL is the only numeric value in the summary. The other fields identify the
            // debtor.
            debSum.TOTAL        = Utils.getCursorDouble(cursor, "TOTAL");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBMasterSum failed", e);
        }
        return debSum;
    }


}
