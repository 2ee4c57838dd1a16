/*
 * Holds one report definition. It keeps the report's identity, target database and platform, and
 * the query parts as text (base table, columns, joins, filters, group-by, group-by filters,
 * order-by), or a raw query with a build type. It also holds five parameters with their labels, a
 * row limit and audit stamps. Templates are identified by CO, BRANCH and CODE, so a set keeps one
 * template per code within a company and branch.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class ReportTemplate implements Serializable {

    /**
     * LIMITS is not set here or in the other constructor, so it starts at 0. RECID also stays 0.
     */
    public ReportTemplate() {
        CO = "";
        BRANCH = "";
        CODE = "";
        REPORT_TYPE = "";
        DATABASE = "";
        DATABASE_SECOND_FILE = "";
        PLATFORM = "";
        STYLE = "";
        NAME = "";
        DESCRIPTION = "";
        BASE_TABLE = "";
        COLUMNS = "";
        JOINS = "";
        FILTERS = "";
        GROUP_BY = "";
        GROUP_BY_FILTERS = "";
        ORDER_BY = "";
        DTODATE = "";
        DTOTIME = "";
        DTOUSER = "";
        IsSystem = "";
        PARAM1 = "";
        PARAM2 = "";
        PARAM3 = "";
        PARAM4 = "";
        PARAM5 = "";
        LABEL_PARAM1 = "";
        LABEL_PARAM2 = "";
        LABEL_PARAM3 = "";
        LABEL_PARAM4 = "";
        LABEL_PARAM5 = "";
        BuildType = "";
        RawQuery = "";
    }

    /**
     * Sets every other String to "" first, then stores the four arguments as passed; null
     * arguments stay null.
     */
    public ReportTemplate(String eCO, String eBRANCH, String eCODE, String eNAME) {
        REPORT_TYPE = "";
        DATABASE = "";
        DATABASE_SECOND_FILE = "";
        PLATFORM = "";
        STYLE = "";
        DESCRIPTION = "";
        BASE_TABLE = "";
        COLUMNS = "";
        JOINS = "";
        FILTERS = "";
        GROUP_BY = "";
        GROUP_BY_FILTERS = "";
        ORDER_BY = "";
        DTODATE = "";
        DTOTIME = "";
        DTOUSER = "";
        IsSystem = "";
        PARAM1 = "";
        PARAM2 = "";
        PARAM3 = "";
        PARAM4 = "";
        PARAM5 = "";
        LABEL_PARAM1 = "";
        LABEL_PARAM2 = "";
        LABEL_PARAM3 = "";
        LABEL_PARAM4 = "";
        LABEL_PARAM5 = "";
        BuildType = "";
        RawQuery = "";

        CO = eCO;
        BRANCH = eBRANCH;
        CODE = eCODE;
        NAME = eNAME;
    }

    public int RECID;
    public String CO;
    public String BRANCH;
    public String CODE;
    public String REPORT_TYPE;
    public String DATABASE;
    public String DATABASE_SECOND_FILE;
    public String PLATFORM;
    /**
     * LIMITS is an int that defaults to 0 in both constructors. This class gives 0 no special
     * meaning.
     */
    public int LIMITS;
    public String STYLE;
    public String NAME;
    public String DESCRIPTION;
    public String BASE_TABLE;
    public String COLUMNS;
    public String JOINS;
    public String FILTERS;
    public String GROUP_BY;
    public String GROUP_BY_FILTERS;
    public String ORDER_BY;
    public String DTODATE;
    public String DTOTIME;
    public String DTOUSER;
    public String IsSystem;
    public String PARAM1;
    public String PARAM2;
    public String PARAM3;
    public String PARAM4;
    public String PARAM5;
    public String LABEL_PARAM1;
    public String LABEL_PARAM2;
    public String LABEL_PARAM3;
    public String LABEL_PARAM4;
    public String LABEL_PARAM5;
    public String BuildType;
    public String RawQuery;

    /**
     * Name, query parts and parameters are ignored. Editing a template's columns leaves it equal
     * to the unedited version.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        ReportTemplate that = (ReportTemplate) o;
        return Objects.equals(CO, that.CO) &&
                Objects.equals(BRANCH, that.BRANCH) &&
                Objects.equals(CODE, that.CODE);
    }

    /**
     * Hashes the same three fields that equals compares. Changing CO, BRANCH or CODE while the
     * template is a HashMap key strands the entry.
     */
    @Override
    public int hashCode() {
        return Objects.hash(CO, BRANCH, CODE);
    }
}
