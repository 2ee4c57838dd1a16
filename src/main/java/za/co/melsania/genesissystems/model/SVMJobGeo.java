/*
 * Serializable record placing a technician's longitude and latitude, held as text, against a job
 * by company, branch and job number.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMJobGeo implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public long JOBNO;
    public String TECHCODE = "";
    public String Longitude = "";
    public String Latitude = "";
    public String DTO = "";
}
