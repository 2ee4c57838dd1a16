/*
 * Holds a serializable record with an integer RecID and four string fields, all starting as empty
 * strings or zero.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class AITask implements Serializable {
    public AITask(){
        RecID = 0;
        TASK = "";
        INTENT = "";
        REQUEST = "";
        DTO = "";
    }

    public int RecID;
    public String TASK ;
    public String INTENT ;
    public String REQUEST ;
    public String DTO;
}
