package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.TempPayments;

/**
 * Writes TempPayments rows into the DOCPayments table. Each method maps the same full set of
 * payment fields to columns. The methods differ only in how the target row is found and whether a
 * missing row is inserted.
 */
public class documentDB {

    /**
     * Stays null until the first call reaches open(). Every method checks it before use instead of
     * assuming a live connection.
     */
    private SQLiteDatabase database;


    /**
     * Upsert keyed on the card transaction. It updates the matching row when checkDOCPayments_txID
     * reports one and otherwise inserts the payment. Returns false for a null payment or any
     * exception.
     */
    public boolean updateDOCPayments(TempPayments payment) {
        try {
            // open() is called when there is no usable connection, and also when the current
            // thread already holds the database lock. So a call made from inside a transaction
            // running on this thread goes through open() first.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            // A null payment returns false without logging, but only after the connection step
            // above has already run.
            if (payment != null) {
                // When the check finds nothing, the insert result is returned directly and none of
                // the column mapping below runs.
                if (!checkDOCPayments_txID(payment))
                    return createDOCPayments(payment);
                // Every column is written on update. A field that is null on the payment
                // overwrites the stored value with NULL instead of keeping it.
                ContentValues initialValues = new ContentValues();
                initialValues.put("CO", payment.CO);
                initialValues.put("BRANCH", payment.BRANCH);
                initialValues.put("TXTP", payment.TXTP);
                initialValues.put("TillNo", payment.TILLNO);
                initialValues.put("DocNo", payment.DOCNO);
                initialValues.put("Account", payment.ACCOUNT);
                initialValues.put("PayCode", payment.PAYCODE);
                initialValues.put("CheqNo", payment.CHEQNO);
                initialValues.put("CheqDate", payment.CHEQDATE);
                initialValues.put("CheqAccNo", payment.CHEQACCNO);
                initialValues.put("CheqName", payment.CHEQNAME);
                initialValues.put("CheqBank", payment.CHEQBANK);
                initialValues.put("CardNo", payment.CARDNO);
                initialValues.put("CardType", payment.CARDTYPE);
                initialValues.put("CardExpDate", payment.CARDEXPDATE);
                initialValues.put("CardCVC", payment.CARDCVC);
                initialValues.put("CardName", payment.CARDNAME);
                initialValues.put("Phone", payment.PHONE);
                initialValues.put("IDNo", payment.IDNO);
                initialValues.put("AuthCode", payment.AUTHCODE);
                initialValues.put("BatchNo", payment.BATCHNO);
                initialValues.put("Supervisor", payment.SUPERVISOR);
                initialValues.put("Status", payment.STATUS);
                initialValues.put("VoucherType", payment.VOUCHERTYPE);
                initialValues.put("VoucherNo", payment.VOUCHERNO);
                initialValues.put("VoucherBranch", payment.VOUCHERBRANCH);
                initialValues.put("VoucherExpDate", payment.VOUCHEREXPDATE);
                initialValues.put("VouchDate", payment.VOUCHDATE);
                initialValues.put("VouchName", payment.VOUCHNAME);
                initialValues.put("CashUpNumber", payment.CASHUPNUMBER);
                initialValues.put("CashUpDate", payment.CASHUPDATE);
                initialValues.put("CashUpTime", payment.CASHUPTIME);
                initialValues.put("TranDate", payment.TRANDATE);
                initialValues.put("SourceBranch", payment.SOURCEBRANCH);
                initialValues.put("CCTerminalID", payment.CCTerminalID);
                initialValues.put("CCSessionID", payment.CCSessionID);
                initialValues.put("CCAcceptorID", payment.CCAcceptorID);
                initialValues.put("CCAuthID", payment.CCAuthID);
                initialValues.put("CCRRN", payment.CCRRN);
                initialValues.put("CCMerchantID", payment.CCMerchantID);
                initialValues.put("CCMerchantRef", payment.CCMerchantRef);
                initialValues.put("CCUUID", payment.CCUUID);
                initialValues.put("CCPOSEntry", payment.CCPOSEntry);
                initialValues.put("CCPinStatement", payment.CCPinStatement);
                initialValues.put("CCEMVAppLabel", payment.CCEMVAppLabel);
                initialValues.put("CCEMVAID", payment.CCEMVAID);
                initialValues.put("CCEMVTVR", payment.CCEMVTVR);
                initialValues.put("CCEMVTSI", payment.CCEMVTSI);
                initialValues.put("CCEMVTC", payment.CCEMVTC);
                initialValues.put("ReconNo", payment.ReconNo);
                initialValues.put("CCYCode", payment.CCYCode);
                initialValues.put("CCYRateDate", payment.CCYRateDate);
                initialValues.put("Response", payment.Response);
                initialValues.put("Signature", payment.Signature);
                initialValues.put("BPNumber", payment.BPNumber);
                initialValues.put("CCYAmount", payment.CCYAmount);
                initialValues.put("CCYChange", payment.CCYChange);
                initialValues.put("VouchAmount", payment.VOUCHAMOUNT);
                initialValues.put("Amount", payment.AMOUNT);
                initialValues.put("LineNo", payment.LINENO);
                initialValues.put("CardBudget", payment.CARDBUDGET);
                initialValues.put("CCTxanID", payment.CCTxanID);
                // DTO is never copied from the payment. It is stamped with the current time,
                // formatted by GENESIS.DTO, on every update.
                initialValues.put("DTO", GENESIS.DTO.format(new Date()));
                // The row is matched on CO, TXTP, DocNo, PayCode, CCTxanID and CCUUID. Those same
                // columns are also in the value set with the same values, so the update never
                // moves a row to a different key. Values are inlined through Utils.QuotedStr and
                // no whereArgs are passed, so any new key column has to be quoted the same way.
                String strWhere = "CO=" + Utils.QuotedStr(payment.CO)
                        + " AND TXTP=" + Utils.QuotedStr(payment.TXTP)
                        + " AND DocNo=" + Utils.QuotedStr(payment.DOCNO)
                        + " AND PayCode=" + Utils.QuotedStr(payment.PAYCODE)
                        + " AND CCTxanID=" + Utils.QuotedStr(payment.CCTxanID)
                        + " AND  CCUUID=" + Utils.QuotedStr(payment.CCUUID);

                // True when at least one row changed. If several rows share all six key values,
                // every one of them receives these values.
                return database.update("DOCPayments", initialValues, strWhere, null) > 0;
            } else
                return false;
        } catch (Exception ex) {

            ex.fillInStackTrace();
            // Every failure ends here and is reported as false, whether it happens in open(), the
            // existence check, the insert or the update. That is the same result as a null payment
            // or no matching row.
            Log.e("documentDB", "updateDOCPayments failed", ex);
            return false;
        }

    }

    /**
     * For Vouchers
     */
    public boolean updateDOCPayments_Voucher(TempPayments payment) {
        // Same upsert as updateDOCPayments, but the existing row is located by voucher.
        // checkDOCPayments_Voucher decides between insert and update, and the WHERE uses
        // VoucherType and VoucherNo in place of the card transaction IDs.
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            if (payment != null) {
                if (!checkDOCPayments_Voucher(payment))
                    return createDOCPayments(payment);
                ContentValues initialValues = new ContentValues();
                initialValues.put("CO", payment.CO);
                initialValues.put("BRANCH", payment.BRANCH);
                initialValues.put("TXTP", payment.TXTP);
                initialValues.put("TillNo", payment.TILLNO);
                initialValues.put("DocNo", payment.DOCNO);
                initialValues.put("Account", payment.ACCOUNT);
                initialValues.put("PayCode", payment.PAYCODE);
                initialValues.put("CheqNo", payment.CHEQNO);
                initialValues.put("CheqDate", payment.CHEQDATE);
                initialValues.put("CheqAccNo", payment.CHEQACCNO);
                initialValues.put("CheqName", payment.CHEQNAME);
                initialValues.put("CheqBank", payment.CHEQBANK);
                initialValues.put("CardNo", payment.CARDNO);
                initialValues.put("CardType", payment.CARDTYPE);
                initialValues.put("CardExpDate", payment.CARDEXPDATE);
                initialValues.put("CardCVC", payment.CARDCVC);
                initialValues.put("CardName", payment.CARDNAME);
                initialValues.put("Phone", payment.PHONE);
                initialValues.put("IDNo", payment.IDNO);
                initialValues.put("AuthCode", payment.AUTHCODE);
                initialValues.put("BatchNo", payment.BATCHNO);
                initialValues.put("Supervisor", payment.SUPERVISOR);
                initialValues.put("Status", payment.STATUS);
                initialValues.put("VoucherType", payment.VOUCHERTYPE);
                initialValues.put("VoucherNo", payment.VOUCHERNO);
                initialValues.put("VoucherBranch", payment.VOUCHERBRANCH);
                initialValues.put("VoucherExpDate", payment.VOUCHEREXPDATE);
                initialValues.put("VouchDate", payment.VOUCHDATE);
                initialValues.put("VouchName", payment.VOUCHNAME);
                initialValues.put("CashUpNumber", payment.CASHUPNUMBER);
                initialValues.put("CashUpDate", payment.CASHUPDATE);
                initialValues.put("CashUpTime", payment.CASHUPTIME);
                initialValues.put("TranDate", payment.TRANDATE);
                initialValues.put("SourceBranch", payment.SOURCEBRANCH);
                initialValues.put("CCTerminalID", payment.CCTerminalID);
                initialValues.put("CCSessionID", payment.CCSessionID);
                initialValues.put("CCAcceptorID", payment.CCAcceptorID);
                initialValues.put("CCAuthID", payment.CCAuthID);
                initialValues.put("CCRRN", payment.CCRRN);
                initialValues.put("CCMerchantID", payment.CCMerchantID);
                initialValues.put("CCMerchantRef", payment.CCMerchantRef);
                initialValues.put("CCUUID", payment.CCUUID);
                initialValues.put("CCPOSEntry", payment.CCPOSEntry);
                initialValues.put("CCPinStatement", payment.CCPinStatement);
                initialValues.put("CCEMVAppLabel", payment.CCEMVAppLabel);
                initialValues.put("CCEMVAID", payment.CCEMVAID);
                initialValues.put("CCEMVTVR", payment.CCEMVTVR);
                initialValues.put("CCEMVTSI", payment.CCEMVTSI);
                initialValues.put("CCEMVTC", payment.CCEMVTC);
                initialValues.put("ReconNo", payment.ReconNo);
                initialValues.put("CCYCode", payment.CCYCode);
                initialValues.put("CCYRateDate", payment.CCYRateDate);
                initialValues.put("Response", payment.Response);
                initialValues.put("Signature", payment.Signature);
                initialValues.put("BPNumber", payment.BPNumber);
                initialValues.put("CCYAmount", payment.CCYAmount);
                initialValues.put("CCYChange", payment.CCYChange);
                initialValues.put("VouchAmount", payment.VOUCHAMOUNT);
                initialValues.put("Amount", payment.AMOUNT);
                initialValues.put("LineNo", payment.LINENO);
                initialValues.put("CardBudget", payment.CARDBUDGET);
                initialValues.put("CCTxanID", payment.CCTxanID);
                initialValues.put("DTO", GENESIS.DTO.format(new Date()));

                // CCTxanID and CCUUID are not part of the match here. A voucher row is therefore
                // found and overwritten even if those values changed on the payment.
                String strWhere = "CO=" + Utils.QuotedStr(payment.CO)
                        + " AND TXTP=" + Utils.QuotedStr(payment.TXTP)
                        + " AND DocNo=" + Utils.QuotedStr(payment.DOCNO)
                        + " AND PayCode=" + Utils.QuotedStr(payment.PAYCODE)
                        + " AND VoucherType=" + Utils.QuotedStr(payment.VOUCHERTYPE)
                        + " AND VoucherNo=" + Utils.QuotedStr(payment.VOUCHERNO);

                // All rows with the same company, type, document, pay code and voucher are updated
                // together.
                return database.update("DOCPayments", initialValues, strWhere, null) > 0;
            } else
                return false;
        } catch (Exception ex) {

            ex.fillInStackTrace();
            Log.e("documentDB", "updateDOCPayments_Voucher failed", ex);
            return false;
        }

    }

    /**
     * Upsert with the coarsest key: only CO, TXTP, DocNo and PayCode identify the row.
     * checkDOCPayments_PayCode chooses between insert and update.
     */
    public boolean updateDOCPayments_PayCode(TempPayments payment) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            if (payment != null) {
                if (!checkDOCPayments_PayCode(payment))
                    return createDOCPayments(payment);
                ContentValues initialValues = new ContentValues();
                initialValues.put("CO", payment.CO);
                initialValues.put("BRANCH", payment.BRANCH);
                initialValues.put("TXTP", payment.TXTP);
                initialValues.put("TillNo", payment.TILLNO);
                initialValues.put("DocNo", payment.DOCNO);
                initialValues.put("Account", payment.ACCOUNT);
                initialValues.put("PayCode", payment.PAYCODE);
                initialValues.put("CheqNo", payment.CHEQNO);
                initialValues.put("CheqDate", payment.CHEQDATE);
                initialValues.put("CheqAccNo", payment.CHEQACCNO);
                initialValues.put("CheqName", payment.CHEQNAME);
                initialValues.put("CheqBank", payment.CHEQBANK);
                initialValues.put("CardNo", payment.CARDNO);
                initialValues.put("CardType", payment.CARDTYPE);
                initialValues.put("CardExpDate", payment.CARDEXPDATE);
                initialValues.put("CardCVC", payment.CARDCVC);
                initialValues.put("CardName", payment.CARDNAME);
                initialValues.put("Phone", payment.PHONE);
                initialValues.put("IDNo", payment.IDNO);
                initialValues.put("AuthCode", payment.AUTHCODE);
                initialValues.put("BatchNo", payment.BATCHNO);
                initialValues.put("Supervisor", payment.SUPERVISOR);
                initialValues.put("Status", payment.STATUS);
                initialValues.put("VoucherType", payment.VOUCHERTYPE);
                initialValues.put("VoucherNo", payment.VOUCHERNO);
                initialValues.put("VoucherBranch", payment.VOUCHERBRANCH);
                initialValues.put("VoucherExpDate", payment.VOUCHEREXPDATE);
                initialValues.put("VouchDate", payment.VOUCHDATE);
                initialValues.put("VouchName", payment.VOUCHNAME);
                initialValues.put("CashUpNumber", payment.CASHUPNUMBER);
                initialValues.put("CashUpDate", payment.CASHUPDATE);
                initialValues.put("CashUpTime", payment.CASHUPTIME);
                initialValues.put("TranDate", payment.TRANDATE);
                initialValues.put("SourceBranch", payment.SOURCEBRANCH);
                initialValues.put("CCTerminalID", payment.CCTerminalID);
                initialValues.put("CCSessionID", payment.CCSessionID);
                initialValues.put("CCAcceptorID", payment.CCAcceptorID);
                initialValues.put("CCAuthID", payment.CCAuthID);
                initialValues.put("CCRRN", payment.CCRRN);
                initialValues.put("CCMerchantID", payment.CCMerchantID);
                initialValues.put("CCMerchantRef", payment.CCMerchantRef);
                initialValues.put("CCUUID", payment.CCUUID);
                initialValues.put("CCPOSEntry", payment.CCPOSEntry);
                initialValues.put("CCPinStatement", payment.CCPinStatement);
                initialValues.put("CCEMVAppLabel", payment.CCEMVAppLabel);
                initialValues.put("CCEMVAID", payment.CCEMVAID);
                initialValues.put("CCEMVTVR", payment.CCEMVTVR);
                initialValues.put("CCEMVTSI", payment.CCEMVTSI);
                initialValues.put("CCEMVTC", payment.CCEMVTC);
                initialValues.put("ReconNo", payment.ReconNo);
                initialValues.put("CCYCode", payment.CCYCode);
                initialValues.put("CCYRateDate", payment.CCYRateDate);
                initialValues.put("Response", payment.Response);
                initialValues.put("Signature", payment.Signature);
                initialValues.put("BPNumber", payment.BPNumber);
                initialValues.put("CCYAmount", payment.CCYAmount);
                initialValues.put("CCYChange", payment.CCYChange);
                initialValues.put("VouchAmount", payment.VOUCHAMOUNT);
                initialValues.put("Amount", payment.AMOUNT);
                initialValues.put("LineNo", payment.LINENO);
                initialValues.put("CardBudget", payment.CARDBUDGET);
                initialValues.put("CCTxanID", payment.CCTxanID);
                initialValues.put("DTO", GENESIS.DTO.format(new Date()));
                // No line or transaction column is in the match, so every row of the document
                // sharing this PayCode is overwritten. For example, take two rows with the same
                // PayCode on one document, one with Amount 100 at LineNo 1 and one with Amount 50
                // at LineNo 2. Both end up with this payment's Amount and LineNo.
                String strWhere = "CO=" + Utils.QuotedStr(payment.CO)
                        + " AND TXTP=" + Utils.QuotedStr(payment.TXTP)
                        + " AND DocNo=" + Utils.QuotedStr(payment.DOCNO)
                        + " AND PayCode=" + Utils.QuotedStr(payment.PAYCODE);

                return database.update("DOCPayments", initialValues, strWhere, null) > 0;
            } else
                return false;
        } catch (Exception ex) {

            ex.fillInStackTrace();
            Log.e("documentDB", "updateDOCPayments_PayCode failed", ex);
            return false;
        }

    }

    /**
     * Updates by record id only. Unlike the other methods there is no existence check and no
     * insert, so a RecID with no stored row returns false and nothing is written.
     */
    public boolean updateDOCPayments_ID(TempPayments payment) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            if (payment != null) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("CO", payment.CO);
                initialValues.put("BRANCH", payment.BRANCH);
                initialValues.put("TXTP", payment.TXTP);
                initialValues.put("TillNo", payment.TILLNO);
                initialValues.put("DocNo", payment.DOCNO);
                initialValues.put("Account", payment.ACCOUNT);
                initialValues.put("PayCode", payment.PAYCODE);
                initialValues.put("CheqNo", payment.CHEQNO);
                initialValues.put("CheqDate", payment.CHEQDATE);
                initialValues.put("CheqAccNo", payment.CHEQACCNO);
                initialValues.put("CheqName", payment.CHEQNAME);
                initialValues.put("CheqBank", payment.CHEQBANK);
                initialValues.put("CardNo", payment.CARDNO);
                initialValues.put("CardType", payment.CARDTYPE);
                initialValues.put("CardExpDate", payment.CARDEXPDATE);
                initialValues.put("CardCVC", payment.CARDCVC);
                initialValues.put("CardName", payment.CARDNAME);
                initialValues.put("Phone", payment.PHONE);
                initialValues.put("IDNo", payment.IDNO);
                initialValues.put("AuthCode", payment.AUTHCODE);
                initialValues.put("BatchNo", payment.BATCHNO);
                initialValues.put("Supervisor", payment.SUPERVISOR);
                initialValues.put("Status", payment.STATUS);
                initialValues.put("VoucherType", payment.VOUCHERTYPE);
                initialValues.put("VoucherNo", payment.VOUCHERNO);
                initialValues.put("VoucherBranch", payment.VOUCHERBRANCH);
                initialValues.put("VoucherExpDate", payment.VOUCHEREXPDATE);
                initialValues.put("VouchDate", payment.VOUCHDATE);
                initialValues.put("VouchName", payment.VOUCHNAME);
                initialValues.put("CashUpNumber", payment.CASHUPNUMBER);
                initialValues.put("CashUpDate", payment.CASHUPDATE);
                initialValues.put("CashUpTime", payment.CASHUPTIME);
                initialValues.put("TranDate", payment.TRANDATE);
                initialValues.put("SourceBranch", payment.SOURCEBRANCH);
                initialValues.put("CCTerminalID", payment.CCTerminalID);
                initialValues.put("CCSessionID", payment.CCSessionID);
                initialValues.put("CCAcceptorID", payment.CCAcceptorID);
                initialValues.put("CCAuthID", payment.CCAuthID);
                initialValues.put("CCRRN", payment.CCRRN);
                initialValues.put("CCMerchantID", payment.CCMerchantID);
                initialValues.put("CCMerchantRef", payment.CCMerchantRef);
                initialValues.put("CCUUID", payment.CCUUID);
                initialValues.put("CCPOSEntry", payment.CCPOSEntry);
                initialValues.put("CCPinStatement", payment.CCPinStatement);
                initialValues.put("CCEMVAppLabel", payment.CCEMVAppLabel);
                initialValues.put("CCEMVAID", payment.CCEMVAID);
                initialValues.put("CCEMVTVR", payment.CCEMVTVR);
                initialValues.put("CCEMVTSI", payment.CCEMVTSI);
                initialValues.put("CCEMVTC", payment.CCEMVTC);
                initialValues.put("ReconNo", payment.ReconNo);
                initialValues.put("CCYCode", payment.CCYCode);
                initialValues.put("CCYRateDate", payment.CCYRateDate);
                initialValues.put("Response", payment.Response);
                initialValues.put("Signature", payment.Signature);
                initialValues.put("BPNumber", payment.BPNumber);
                initialValues.put("CCYAmount", payment.CCYAmount);
                initialValues.put("CCYChange", payment.CCYChange);
                initialValues.put("VouchAmount", payment.VOUCHAMOUNT);
                initialValues.put("Amount", payment.AMOUNT);
                initialValues.put("LineNo", payment.LINENO);
                initialValues.put("CardBudget", payment.CARDBUDGET);
                initialValues.put("CCTxanID", payment.CCTxanID);
                initialValues.put("DTO", GENESIS.DTO.format(new Date()));
                // RECID is matched but not included in the values, so the record id itself is
                // never changed by this update.
                String strWhere = "RECID=" + Utils.QuotedStr(payment.RecID);

                return database.update("DOCPayments", initialValues, strWhere, null) > 0;
            } else
                return false;
        } catch (Exception ex) {

            ex.fillInStackTrace();
            Log.e("documentDB", "updateDOCPayments_ID failed", ex);
            return false;
        }

    }
}
