/*
 * Serializable master record naming a project code within a company and branch, with a status and
 * DTO-prefixed date, time, user and MACID stamps.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMProjectMst implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public String PROJCODE = "";
    public String PROJNAME = "";
    public String STATUS = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
}
