package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.DEBMstAddresses;

/**
 * Data access for the DEBMstAddresses and CRDMaster tables over one SQLiteDatabase. Each public
 * method calls open() first when the handle is null, closed or locked by the current thread.
 * Exceptions are logged and turned into the method's default result: false, an empty or partial
 * list, or no effect.
 */
public class accountDB 
{	
    // Database fields
    private SQLiteDatabase database;
    
 	/**
 	 * Paging state set by searchDEBMstAddresses and read by callers after it returns. It is shared
 	 * by every call on this instance, so each search overwrites the previous one's values.
 	 */
 	public int TOTAL_RECORDS = 0;
	public int TOTAL_PAGES = 0;
	public int PAGE_NUM = 0;
	public int PAGE_POS = 0;
	
    
	/************************************ DEBMstAddresses ********************************************************************************/
	
	/**
	 * Update a DEBMstAddresses record, creating it when it does not exist.
	 * return true if successful
	 */
	public boolean updateDEBMstAddresses(DEBMstAddresses address)
	{
		boolean ret = false;

		try
		{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

			if (address!=null)
			{ 
				// When no matching record exists, the address is inserted instead, and the insert
				// result is returned.
				if(!checkDEBMstAddresses(address))
				{
					//Create
					ret= createDEBMstAddresses(address);
					return ret; 
				}


				ContentValues values = new ContentValues();        	
				values.put("CO", address.CO);
				values.put("BRANCH", address.Branch);
				values.put("ACCOUNT", address.Account);
				values.put("Description", address.Description);
				values.put("Surname", address.Surname);
				values.put("FirstName", address.FirstName);
				values.put("Company", address.Company);
				values.put("Telephone", address.Telephone);
				values.put("Cellphone", address.Cellphone);
				values.put("Address1", address.Address1);
				values.put("Address2", address.Address2);
				values.put("Address3", address.Address3);
				values.put("Address4", address.Address4);
				values.put("PostCode", address.PostCode);
				values.put("CityCode", address.CityCode);
				values.put("VATNumber", address.VATNumber);
				values.put("RegNo", address.RegNo);
				values.put("Longitude", address.Longitude);
				values.put("Latitude", address.Latitude);
				values.put("TravelDistance", address.TravelDistance);
				values.put("BillingAddr", address.BillingAddr);
				values.put("ShippingAddr", address.ShippingAddr);
				values.put("DTODate", address.DTODATE);
				values.put("DTOTime", address.DTOTIME);
				values.put("DTOUser", address.DTOUSER);
				values.put("DTOMacID", address.DTOMACID);


				// Rows are matched on CO, BRANCH, ACCOUNT, Description, Surname, FirstName and
				// Company. These same columns are also written back, so the matched rows keep
				// their key. Every row matching all seven values is updated.
				int iRet = database.update("DEBMstAddresses", // table 
						values, 
						"CO='" + Utils.escapeSql(address.CO) +"' "
						+  "AND BRANCH='" + Utils.escapeSql(address.Branch) + "'  "
						+  "AND ACCOUNT='" + Utils.escapeSql(address.Account) + "'   "
						+  "AND Description='" + Utils.escapeSql(address.Description) + "' "
						+  "AND Surname='" + Utils.escapeSql(address.Surname) + "'  "
						+  "AND FirstName='" + Utils.escapeSql(address.FirstName) + "'  "
						+  "AND Company='" + Utils.escapeSql(address.Company) + "'  "
						, null);
				// True when at least one row changed. A null address returns false.
				ret= (iRet > 0);
			}
		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("accountDB","updateDEBMstAddresses failed",ex);
		}
		return ret;
	}
	
	/**
	 * Update a DEBMstAddresses based on RECID
	 * return true on success
	 */
	public boolean updateDEBMstAddresses_ID(DEBMstAddresses address)
	{
		boolean ret = false;

		try
		{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

			if (address!=null)
			{ 
				// The existence check goes through checkDEBMstAddresses_ID. When it reports no
				// record, a new row is created rather than updated.
				if(!checkDEBMstAddresses_ID(address))
				{
					//Create
					ret= createDEBMstAddresses(address);
					return ret; 
				}
				
				
				ContentValues values = new ContentValues();        	
				values.put("CO", address.CO);
				values.put("BRANCH", address.Branch);
				values.put("ACCOUNT", address.Account);
				values.put("Description", address.Description);
				values.put("Surname", address.Surname);
				values.put("FirstName", address.FirstName);
				values.put("Company", address.Company);
				values.put("Telephone", address.Telephone);
				values.put("Cellphone", address.Cellphone);
				values.put("Address1", address.Address1);
				values.put("Address2", address.Address2);
				values.put("Address3", address.Address3);
				values.put("Address4", address.Address4);
				values.put("PostCode", address.PostCode);
				values.put("CityCode", address.CityCode);
				values.put("VATNumber", address.VATNumber);
				values.put("RegNo", address.RegNo);
				values.put("Longitude", address.Longitude);
				values.put("Latitude", address.Latitude);
				values.put("TravelDistance", address.TravelDistance);
				values.put("BillingAddr", address.BillingAddr);
				values.put("ShippingAddr", address.ShippingAddr);
				values.put("DTODate", address.DTODATE);
				values.put("DTOTime", address.DTOTIME);
				values.put("DTOUser", address.DTOUSER);
				values.put("DTOMacID", address.DTOMACID);
				
                
				// RECID is not among the written values, so the row keeps its id while every other
				// column is replaced.
				int iRet = database.update("DEBMstAddresses", // table 
						values, 
						"RECID='" + address.recID +"' " 
						, null);
				ret= (iRet > 0);
			}
		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("accountDB","updateDEBMstAddresses_ID failed",ex);
		}
		return ret;
	}	

	/**
	 * Create a DEBMstAddresses object from a Cursor  
	 */
	private DEBMstAddresses cursorToDEBMstAddresses(Cursor cursor) 
	{
		DEBMstAddresses deliveryAddress = new DEBMstAddresses();
		
		try 
		{
			
	        deliveryAddress.recID= Utils.getCursorINT(cursor, "RECID");
			deliveryAddress.CO= Utils.getCursorString(cursor, "CO");
			deliveryAddress.Branch= Utils.getCursorString(cursor, "BRANCH");
			deliveryAddress.Account= Utils.getCursorString(cursor, "ACCOUNT");
			deliveryAddress.Description= Utils.getCursorString(cursor, "Description");
			deliveryAddress.Surname= Utils.getCursorString(cursor, "Surname");
			deliveryAddress.FirstName= Utils.getCursorString(cursor, "FirstName");
			deliveryAddress.Company= Utils.getCursorString(cursor, "Company");
			deliveryAddress.Telephone= Utils.getCursorString(cursor, "Telephone");
			deliveryAddress.Cellphone= Utils.getCursorString(cursor, "Cellphone");
			deliveryAddress.Address1= Utils.getCursorString(cursor, "Address1");
			deliveryAddress.Address2= Utils.getCursorString(cursor, "Address2");
			deliveryAddress.Address3= Utils.getCursorString(cursor, "Address3");
			deliveryAddress.Address4= Utils.getCursorString(cursor, "Address4");
			deliveryAddress.PostCode= Utils.getCursorString(cursor, "PostCode");
			deliveryAddress.CityCode= Utils.getCursorString(cursor, "CityCode");
			deliveryAddress.VATNumber= Utils.getCursorString(cursor, "VATNumber");
			deliveryAddress.RegNo= Utils.getCursorString(cursor, "RegNo");
			deliveryAddress.Longitude= Utils.getCursorString(cursor, "Longitude");
			deliveryAddress.Latitude= Utils.getCursorString(cursor, "Latitude");
			deliveryAddress.TravelDistance= Utils.getCursorDouble(cursor, "TravelDistance");
			
			deliveryAddress.BillingAddr= Utils.getCursorString(cursor, "BillingAddr");
			deliveryAddress.ShippingAddr= Utils.getCursorString(cursor, "ShippingAddr");

			deliveryAddress.DTODATE= Utils.getCursorString(cursor, "DTODate");
			deliveryAddress.DTOTIME= Utils.getCursorString(cursor, "DTOTime");
			deliveryAddress.DTOUSER= Utils.getCursorString(cursor, "DTOUser");
			deliveryAddress.DTOMACID= Utils.getCursorString(cursor, "DTOMacID");
        
			
		} 
		catch (Exception ex) 
		{
			ex.fillInStackTrace();
			Log.e("accountDB","cursorToDEBMstAddresses failed",ex);
		}
		

	    return deliveryAddress;
	}
	
	/**
	 * Paginated DEBMstAddresses Search.
	 */
	public List<DEBMstAddresses> searchDEBMstAddresses(String CO,String Branch,String ACCOUNT,String KEYWORD,int pageID,int pageSize)
	{
		List<DEBMstAddresses> LIST = new ArrayList<>();
		
		String sqlSelect="";
		String KEY ="";
		
		try
		{		
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}
			
			// A null KEYWORD is passed on as an empty string, so buildDEBAddressKeywordWhere
			// always receives a non-null value.
			if (KEYWORD !=null)
			{
				KEY = KEYWORD;
			}
			
			
			
			// The paging fields are reset on every call. When pageSize <= 0 they stay 0, except
			// PAGE_NUM, which is set to pageID unchanged.
			TOTAL_PAGES = 0;
			PAGE_NUM = pageID;
			PAGE_POS = 0;
			TOTAL_RECORDS = 0;
			
			// One WHERE clause is shared by the count query and the row query, so TOTAL_RECORDS
			// matches the rows that can be paged through.
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(" WHERE  T0.CO").append("=").append(Utils.QuotedStr(CO))
			.append("   AND  T0.BRANCH").append("=").append(Utils.QuotedStr(Branch))
			.append("   AND  T0.ACCOUNT").append("=").append(Utils.QuotedStr(ACCOUNT))
			.append("  ")
			.append(buildDEBAddressKeywordWhere(KEY));
			
			StringBuilder sql = new StringBuilder();
	        sql.append(" SELECT T0.*  ")
			.append(" FROM DEBMstAddresses T0  ")
			.append(whereClause)
			.append(" ORDER BY T0.Description ASC ")
			.append(",T0.Surname ASC ")
			.append(",T0.FirstName ASC")
			.append(",T0.Company ASC ")
			;
			
			sqlSelect = sql.toString();
			
			if (pageSize > 0)
			{
				StringBuilder countSql = new StringBuilder();
				countSql.append(" SELECT COUNT(T0.RECID) AS 'TOT' ")
				.append(" FROM DEBMstAddresses T0  ")
				.append(whereClause);
				
				String countSelect = countSql.toString();//Get total number records
        		
    			try (Cursor cursor = database.rawQuery(countSelect,null))
    			{
    				cursor.moveToFirst();
    				
    				// Only the first row of the count result is read; the break leaves the loop
    				// after one pass.
    				while (!cursor.isAfterLast()) 
    				{
    					TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
    					break;
    				}
    			}
    			

        		// Dividing as a double keeps the fraction for ceil. For example, 45 records with
        		// pageSize 20 gives 2.25, which rounds up to 3 pages.
        		double no_pages = (TOTAL_RECORDS / (double) pageSize);//Get Total number of pages available    
        		TOTAL_PAGES = (int) Math.ceil(no_pages);
        		// Zero-based offset of the first row on the page. Page 2 with pageSize 20 starts
        		// at 20. A pageID of 0 or less gives a negative offset and is clamped to page 1.
        		PAGE_POS = (PAGE_NUM-1)*pageSize;
        		if (PAGE_POS<0)
        		{
        			PAGE_NUM = 1;
        			PAGE_POS = 0;
        		}
			}
			
			
			// Restrict the result to the requested page
        	if(pageSize>0)
        	{
        		// SQLite "LIMIT offset,count". This uses PAGE_NUM after the clamp, so the offset
        		// equals PAGE_POS. A page past the last one returns an empty list.
        		sqlSelect += " LIMIT " +  ((PAGE_NUM-1)*pageSize) + "," + pageSize;
        	}
			
	        try (Cursor cursor = database.rawQuery(sqlSelect,null))
			{
		        cursor.moveToFirst();
		        
		        while (!cursor.isAfterLast()) 
				{
		        	// If building an address fails part way, the partly filled object is still
		        	// added.
		        	DEBMstAddresses deliveryAddress = cursorToDEBMstAddresses(cursor);
		            LIST.add(deliveryAddress);
		            cursor.moveToNext();
		        }
	        }
		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("accountDB","searchDEBMstAddresses failed",ex);
		}
		
		return LIST;
	}
	
	/**
	 * Delete  ALL CRDMaster Records.
	 */
	public void deleteCRDMaster( ) 
	{		
		try
    	{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}
			
    		// A null where clause removes every row in CRDMaster.
    		database.delete("CRDMaster",null,null);
        }
    	catch(Exception ex)
    	{
    		ex.fillInStackTrace();
    		Log.e("accountDB","deleteCRDMaster failed",ex);
    	}
		
	}
	
	/**
	 * Delete a CRDMaster BY RECID.
	 */
	public void deleteCRDMaster(int RECID) 
	{		
		try
    	{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}
			

    		database.delete("CRDMaster", "RECID='"+RECID+"'",null);
        }
    	catch(Exception ex)
    	{
    		ex.fillInStackTrace();
    		Log.e("accountDB","deleteCRDMaster failed",ex);
    	}
		
	}
	
	/**
	 * Delete a CRDMaster Record
	 *  return true if successful
	 */
	public boolean deleteCRDMaster(String CO,String ACCOUNT) 
	{		
		boolean ret = true;
		try
    	{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}
			

    		// Every row with this CO and Account is removed.
    		database.delete("CRDMaster",
    				"CO='" + Utils.escapeSql(CO) + "'"
    				+ " AND Account='" + Utils.escapeSql(ACCOUNT) + "'  "
    				,null);
        }
    	catch(Exception ex)
    	{
    		ret = false;
    		ex.fillInStackTrace();
    		Log.e("accountDB","deleteCRDMaster failed",ex);
    	}
		// True unless an exception was thrown. Deleting zero rows still returns true.
		return ret;
	}
	
	/**
	 * Delete the Duplicates on CRDMaster, keeping the record with the highest RECID.
	 */
	public void deleteCRDMaster_Duplicates(String CO)
	{		
		 try
	        {		
	            if (database == null || (!database.isOpen() || database.isDbLockedByCurrentThread()))
	            {
	                open();
	            }
	            
	            StringBuilder sqlString = new StringBuilder();
	            List<String> sqlList = new ArrayList<>();

	            StringBuilder WHERE = new StringBuilder();
				WHERE.append(" WHERE ")
				.append(" T0.CO").append("=").append(Utils.QuotedStr(CO))
				.append("  ")
				;
	            
				String sql = "";
	            sql += " SELECT ";
	            sql += " T0.CO,T0.Account,  ";
	            // TOT is only used by the HAVING filter. LAST_ID is the RECID that survives for
	            // each CO and Account pair.
	            sql += " COUNT(1) AS [TOT],MAX(T0.[RECID]) AS [LAST_ID]   ";
	            sql += " FROM CRDMaster T0  ";
	            sql += WHERE;
	            sql += " GROUP BY T0.CO ,T0.Account   ";
	            sql += " HAVING COUNT(1)>1 ";
	            
	           

				String strAccount;
				int iLAST_ID;
	            
	            //Execute the scan query
				try (Cursor cursor = database.rawQuery(sql, null))
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast())
					{
						// Create a new sql Query or Statement
						strAccount  = Utils.getCursorString(cursor, "Account");
						iLAST_ID    = Utils.getCursorINT(cursor, "LAST_ID");

						sqlString.append("DELETE FROM ").append("CRDMaster");
						sqlString.append(" WHERE CO").append("=\'").append(Utils.escapeSql(CO)).append("\'");
						sqlString.append(" AND Account").append("=\'").append(Utils.escapeSql(strAccount)).append("\'");
						sqlString.append(" AND ").append(" RECID<>\'").append(iLAST_ID).append("\'; ");

						// add the statements to list
						sqlList.add(sqlString.toString());
						// The builder is cleared after each statement so the next account starts
						// from an empty string.
						sqlString.setLength(0);

						cursor.moveToNext();
					}
				}
				
				if (!sqlString.toString().isEmpty())
				{
					sqlList.add(sqlString.toString());
					sqlString.setLength(0);
				}
				
				
				// All deletes share one transaction and are committed together.
				database.beginTransaction();
				try
				{
				    for( String s: sqlList)
				    {
				    	// A failing statement is logged and skipped. The transaction is still
				    	// marked successful, so the deletes for other accounts are kept.
				    	try
				    	{
							database.execSQL(s);
				    	}
				    	catch(SQLException ex)
				        {
				    		ex.fillInStackTrace();
							Log.e("accountDB","deleteCRDMaster_Duplicates failed",ex);
				        }
				    }
				    database.setTransactionSuccessful();
				}
				finally
				{
			    	// endTransaction runs even when the loop throws. Without
			    	// setTransactionSuccessful having run, the deletes are rolled back.
			    	database.endTransaction();
			    }

	        }
	        catch(Exception ex)
	        {
	            Log.e("SQLDB", String.valueOf(ex.getMessage()));
	        }
	}
	
	/**
	 * Check If CRDMaster exists.
	 * return true if found
	 */
	public boolean checkCRDMasterNo(String CO,String ACCOUNT)
	{
		// False when no row matches and also when the query throws.
		boolean found = false;
		try
    	{
    		if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

    		try (Cursor cursor = database.query("CRDMaster", new String[] { 
    				"RECID"
    				},
    				"CO='" + Utils.escapeSql(CO) + "'"
    						+ " AND Account='" + Utils.escapeSql(ACCOUNT) + "'  "
    						, null, null, null, null))
    		{
    			// Only whether any row exists matters. The RECID value itself is never read.
    			if (cursor.moveToFirst()) 
    			{	        
    		        if (!found) 
    		        {
    		        	found = true;
    		        }
    		    }
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.fillInStackTrace();
			Log.e("accountDB","checkCRDMasterNo failed",ex);
    	}

		return found;
	}
	
	/**
	 * Check if CRDMaster exists.
	 * return true if found
	 */
	public boolean checkCRDMaster(CRDMaster account)
    {
        boolean found = false;
        try
        {
        	if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

        	// A null account is reported as not found.
        	if (account!=null)
        	{
	            try(Cursor cursor = database.query("CRDMaster", new String[]{
	            		"RECID"
	            },
	                    "CO='" + Utils.escapeSql(account.CO) + "'"
	                            + " AND Account='" + Utils.escapeSql(account.Account) + "' "
	                    , null, null, null, null))
	            {
	                if (cursor.moveToFirst())
	                {
	                    if (!found)
	                    {
	                        found = true;
	                    }
	                }
	            }
        	}
        }
        catch (Exception ex)
        {
        	ex.fillInStackTrace();
			Log.e("accountDB","checkCRDMaster failed",ex);
        }

        return found;
    }
	
	/**
	 * Create a CRDMaster account.
	 * return true if successful
	 */
	public boolean createCRDMaster(CRDMaster account)
	{		
		boolean ret = false;
		
		try
		{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

			// A null account inserts nothing and returns false.
			if (account!=null)
			{ 
				ContentValues values = new ContentValues(); 
				values.put("CO" , account.CO); 
				values.put("BRANCH" , account.Branch); 
				values.put("Account" , account.Account); 
				values.put("Telephone" , account.Telephone); 
				values.put("Name" , account.Name); 
				values.put("BusAddress1" , account.BusAddress1); 
				values.put("BusAddress2" , account.BusAddress2);  
				values.put("BusAddress3" , account.BusAddress3); 
				values.put("BusAddress4" , account.BusAddress4); 
				values.put("BusPostCode" , account.BusPostCode); 
				values.put("CellPhone" , account.CellPhone); 
				values.put("Email" , account.Email); 
				values.put("Contact" , account.Contact); 
				values.put("AccountType" , account.AccountType); 

				values.put("VATIndicator" , account.VATIndicator); 
				values.put("Status" , account.Status); 
				values.put("CreateDate" , account.CreateDate); 
				values.put("CreateTime" , account.CreateTime); 
				values.put("CreateUser" , account.CreateUser); 
				values.put("CreateMacID" , account.CreateMacID); 
				values.put("DTODate" , account.DTODate); 
				values.put("DTOTime" , account.DTOTime); 
				values.put("DTOUser" , account.DTOUser); 
				values.put("DTOMacID" , account.DTOMacID); 
				values.put("VATNumber" , account.VATNumber); 
				values.put("CORegNo" , account.CORegNo); 
				values.put("Currency" , account.Currency); 
				values.put("Balance" , account.Balance); 
				values.put("Fax" , account.Fax); 
				values.put("BANKNAME" , account.BANKNAME); 
				values.put("BANKBRANCHNAME" , account.BANKBRANCHNAME); 
				values.put("BANKBRANCHCODE" , account.BANKBRANCHCODE); 
				values.put("BANKACCNO" , account.BANKACCNO); 
				values.put("BANKACCNAME" , account.BANKACCNAME); 

				values.put("GRVDocType" , account.GRVDocType); 
				values.put("GRVCredPost" , account.GRVCredPost); 
				values.put("GRVVATInd" , account.GRVVATInd); 
				values.put("GRVVATCalc" , account.GRVVATCalc); 
				values.put("GRVAutoGLog" , account.GRVAutoGLog); 
				values.put("GRVProcess" , account.GRVProcess); 
				values.put("Notepad" , account.Notepad); 
				values.put("GENESIS_API_SHOPCODE" , account.GENESIS_API_SHOPCODE); 
				values.put("GENESIS_API_CLIENT" , account.GENESIS_API_CLIENT); 
				values.put("GENESIS_API_CO" , account.GENESIS_API_CO); 
				values.put("GENESIS_API_BRANCH" , account.GENESIS_API_BRANCH); 
				values.put("SUPPACC" , account.SUPPACC); 
				values.put("CATEGORY" , account.CATEGORY); 
				values.put("TRADE" , account.TRADE); 
				values.put("PAYMTHD" , account.PAYMTHD); 
				values.put("COMMSMTHD" , account.COMMSMTHD); 
				values.put("TERMCODE" , account.TERMCODE); 
				values.put("TERMFROMVALUE" , account.TERMFROMVALUE); 
				values.put("TERMFROMTYPE" , account.TERMFROMTYPE); 
				values.put("TERMFROM" , account.TERMFROM); 
				values.put("CRLIMIT" , account.CRLIMIT); 

				values.put("MONTHEND" , account.MONTHEND); 
				values.put("TERMDISCOUNT" , account.TERMDISCOUNT); 
				values.put("BUYER" , account.BUYER); 
				values.put("ALLOWRETURNS" , account.ALLOWRETURNS); 
				values.put("CROSSORDER" , account.CROSSORDER); 
				values.put("ORDERCALENDER" , account.ORDERCALENDER); 
				values.put("DELIVERYCALENDER" , account.DELIVERYCALENDER); 
				values.put("PURCARDRULE" , account.PURCARDRULE); 
				values.put("AvgStkBulk" , account.AvgStkBulk); 
				values.put("AvgStkReplenish" , account.AvgStkReplenish); 
				values.put("Buffer" , account.Buffer); 
				values.put("LeadTime" , account.LeadTime); 
				values.put("MinimumFactor" , account.MinimumFactor); 
				values.put("MaximumFactor" , account.MaximumFactor); 
				values.put("SalesMonths" , account.SalesMonths); 
				values.put("BulkFormula" , account.BulkFormula); 
				values.put("ReplenishFormula" , account.ReplenishFormula); 
				values.put("PeriodDays" , account.PeriodDays); 
				values.put("Periods" , account.Periods); 
				values.put("PeriodOrder" , account.PeriodOrder); 
				values.put("PeriodAvgCalcInd" , account.PeriodAvgCalcInd); 
				values.put("AllowBackOrders" , account.AllowBackOrders); 
				values.put("OrdersEMail" , account.OrdersEMail); 
				values.put("Transporter" , account.Transporter); 
				values.put("BEEExpDate" , account.BEEExpDate); 
				values.put("BEEScore" , account.BEEScore); 
				values.put("BEE" , account.BEE); 
				values.put("HoldingAccount" , account.HoldingAccount); 
				values.put("XPCVendorCode" , account.XPCVendorCode); 
				values.put("BuyGroupAccNo" , account.BuyGroupAccNo); 
				values.put("OrderMandatory" , account.OrderMandatory); 
				values.put("BCPriceIncr" , account.BCPriceIncr); 
				values.put("BCAdjFactor" , account.BCAdjFactor); 
				values.put("BCAdjFrom" , account.BCAdjFrom); 
				values.put("BCAdjTo" , account.BCAdjTo); 
				values.put("ContraDEBAccount" , account.ContraDEBAccount); 
				values.put("DCSUPPLIER" , account.DCSUPPLIER); 
				values.put("DESTCO" , account.DESTCO); 
				values.put("DESTBRANCH" , account.DESTBRANCH); 
				values.put("DEBACCOUNT" , account.DEBACCOUNT); 
				values.put("CRDSELITEMS" , account.CRDSELITEMS); 
				values.put("BILLTOACCOUNT" , account.BILLTOACCOUNT); 
				values.put("PARTIALORDERS" , account.PARTIALORDERS); 
				values.put("GLNO" , account.GLNO); 

				// Inserting Row
				long lRet = database.insert("CRDMaster",null, values);

				// Any id above 0 counts as success.
				ret = (lRet > 0);
			}

		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("accountDB","createCRDMaster failed",ex);
		}
		return ret;
		
	}

}
