package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSVIPRewardHdr table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSVIPRewardHdr implements Serializable {
    public String CO = "";
    public String BRANCH = "";
}
