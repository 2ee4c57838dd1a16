package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * One advert of the secondary display: what to show (TYPE, URL or LOCAL_PATH) and for how long.
 * Text starts as "" and numbers as 0.
 */
public class AdsDisplay implements Serializable {
    public String DESCRIPTION = "";
    public String TYPE = "";
    public String LIVE = "";
    public String URL = "";
    public int TIMEOUT_SECONDS;
    public String LOCAL_PATH = "";
}
