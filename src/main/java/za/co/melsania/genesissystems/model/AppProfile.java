/*
 * Holds a serializable profile record whose string fields all start empty and whose RecID starts
 * at zero, so reads never meet null unless a caller assigns one. Equality and hashing rest only on
 * the trio AppID, S2SCODE and ServerCode, while toString builds a display label from Name, Account
 * and S2SCODE.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class AppProfile implements Serializable {
    public AppProfile(){
        RecID = 0;
        AppID = "";
        CO = "";
        BRANCH = "";
        S2SCODE = "";
        PROFILE_GROUP = "";
        ServerCode = "";
        Account = "";
        ServerHost = "";
        ServerProtocol = "";
        Name = "";
        Primary_DB_HOST = "";
        Primary_DB_PORT = "";
        Primary_DB_USER = "";
        Primary_DB_PWD = "";
        Primary_DB_NAME = "";
        DTODATE = "";
        DTOTIME = "";
        DTOUSER = "";
        TEMPLATE_CO = "";
        TEMPLATE_BRANCH = "";
        LINK_SESSION = "";
    }
    public int RecID;
    public String AppID ;
    public String CO ;
    public String BRANCH ;
    public String S2SCODE ;
    public String PROFILE_GROUP ;
    public String ServerCode ;
    public String Account;
    public String ServerHost ;
    public String ServerProtocol ;
    public String Name ;
    public String Primary_DB_HOST ;
    public String Primary_DB_PORT ;
    public String Primary_DB_USER ;
    public String Primary_DB_PWD ;
    public String Primary_DB_NAME ;
    public String DTODATE ;
    public String DTOTIME ;
    public String DTOUSER ;
    public String TEMPLATE_CO ;
    public String TEMPLATE_BRANCH ;
    public String LINK_SESSION;

    @Override
    public String toString() {
        // Takes the first rule that fits: Account with Name, then S2SCODE with Name, then Name
        // alone, then Account with a fixed suffix, and otherwise a fixed label. For example, Name
        // "Main", Account "" and S2SCODE "X1" give "X1 - Main". The isEmpty calls need these three
        // fields to be non-null.
        if (!Name.isEmpty() && !Account.isEmpty()) {
            return Account + " - " + Name;
        } else if (!Name.isEmpty() && !S2SCODE.isEmpty()) {
            return S2SCODE + " - " + Name;
        } else if (!Name.isEmpty()) {
            return Name;
        } else if (!Account.isEmpty()) {
            return Account + " - Genesis";
        }
        return "Genesis";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppProfile that = (AppProfile) o;

        // Only these three fields count, so two profiles with different Name or RecID but the same
        // trio are equal, and Objects.equals treats two nulls as a match.
        if (!Objects.equals(AppID, that.AppID)) return false;
        if (!Objects.equals(S2SCODE, that.S2SCODE)) return false;
        return Objects.equals(ServerCode, that.ServerCode);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal profiles hash alike; a null field adds 0,
        // so all three null give 0.
        int result = AppID != null ? AppID.hashCode() : 0;
        result = 31 * result + (S2SCODE != null ? S2SCODE.hashCode() : 0);
        result = 31 * result + (ServerCode != null ? ServerCode.hashCode() : 0);
        return result;
    }
}
