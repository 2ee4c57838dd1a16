/*
 * Serializable parameter record keyed by company, branch, module, parameter number, user code and
 * user group, holding a name, a value and display, field-type and SQL settings. Unlike most of
 * these models, its string fields start as null.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysParameter implements Serializable {

    public int recID;
    public String CO;
    public String Branch;
    public String MODCODE;
    public int paramNO;
    public String paramName;
    public String paramValue;
    public String USERCODE;
    public String USERGROUP;
    public String DISPSEQ;
    public String FIELDTYPE;
    public String SQLSTRING;
    public String RUNSQL;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SysParameter that = (SysParameter) o;
        // Calls equals directly on the string keys, so CO, Branch, MODCODE, USERCODE and USERGROUP
        // must all be set before comparing, or a NullPointerException is thrown.
        return paramNO == that.paramNO && CO.equals(that.CO) && Branch.equals(that.Branch) && MODCODE.equals(that.MODCODE) && USERCODE.equals(that.USERCODE) && USERGROUP.equals(that.USERGROUP);
    }

    @Override
    public int hashCode() {
        // Folds the keys together with the 31 multiplier; USERGROUP is left out, which still keeps
        // equal records on the same hash.
        int result = paramNO;
        result = 31 * result + CO.hashCode();
        result = 31 * result + Branch.hashCode();
        result = 31 * result + MODCODE.hashCode();
        result = 31 * result + USERCODE.hashCode();
        return result;
    }
}
