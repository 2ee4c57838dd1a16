/*
 * Serializable record of one distance band, FROMKM to TOKM, with the rate for that band, per
 * company and branch.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SVMTripRate implements Serializable {

    public int RecID;

    public String CO = "";
    public String BRANCH = "";
    public double FROMKM = 0;
    public double TOKM = 0;
    public double RATE = 0;
    public String DTO = "";
}
