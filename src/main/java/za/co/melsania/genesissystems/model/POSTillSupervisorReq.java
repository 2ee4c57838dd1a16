/*
 * Holds one supervisor request raised at a till: the document it concerns, a temp table name,
 * request stamps and notes, a status, and authorisation stamps and notes. A request is identified
 * by CO, BRANCH and ReqNo, so hash-based collections keep one entry per request number within a
 * company and branch.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class POSTillSupervisorReq implements Serializable {

    /**
     * ReqNo is set to 0 here, while RECID is not set and also defaults to 0.
     */
    public POSTillSupervisorReq() {
        CO = "";
        BRANCH = "";
        ReqNo = 0;
        TxTp = "";
        DocNo = "";
        Account = "";
        TillNo = "";
        TempTableName = "";
        ReqDate = "";
        ReqTime = "";
        ReqUser = "";
        ReqMacID = "";
        ReqType = "";
        ReqNotes = "";
        Status = "";
        AuthNotes = "";
        AuthDate = "";
        AuthTime = "";
        AuthUser = "";
        AuthMacID = "";
    }

    public int RECID;
    public String CO;
    public String BRANCH;
    public int ReqNo;
    public String TxTp;
    public String DocNo;
    public String Account;
    public String TillNo;
    public String TempTableName;
    public String ReqDate;
    public String ReqTime;
    public String ReqUser;
    public String ReqMacID;
    public String ReqType;
    public String ReqNotes;
    public String Status;
    public String AuthNotes;
    public String AuthDate;
    public String AuthTime;
    public String AuthUser;
    public String AuthMacID;

    /**
     * Status, type and the authorisation fields are ignored. A request that has since been
     * authorised still equals its earlier copy. Because ReqNo defaults to 0, two new requests for
     * the same CO and BRANCH compare equal until ReqNo is assigned.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        POSTillSupervisorReq that = (POSTillSupervisorReq) o;
        return ReqNo == that.ReqNo &&
                Objects.equals(CO, that.CO) &&
                Objects.equals(BRANCH, that.BRANCH);
    }

    /**
     * Uses the same three fields that equals compares. ReqNo is boxed by Objects.hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(CO, BRANCH, ReqNo);
    }
}
