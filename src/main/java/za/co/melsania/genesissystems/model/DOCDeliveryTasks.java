/*
 * Holds a serializable, cloneable task record whose constructor sets every string to empty and
 * REVIEW_RATE to 0, leaving recID at its Java default of 0; clone gives a field-by-field copy.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Implementing Cloneable is what lets the Object.clone call in clone succeed; without it, that
 * call throws CloneNotSupportedException.
 */
public class DOCDeliveryTasks implements Serializable, Cloneable{
    public int recID;
    public String CO ;
    public String Branch;
    public String TXTP ;
    public String DOCNO ;
    public String APITYPE ;
    public String TASKTYPE ;
    public String TASKID ;
    public String STATUS ;
    public String STATUS_MSG;
    public String PARAM1 ;
    public String PARAM2 ;
    public String PARAM3 ;
    public String PARAM4 ;
    public String PARAM5 ;
    public String SHEETNO ;
    public String TRACKING_LINK ;
    public String WAYBILLNUMBER ;
    public String DUEDATE ;
    public String DUETIME ;
    public String PICKDATE ;
    public String PICKTIME ;
    public String PICK_LONGITUDE ;
    public String PICK_LATITUDE ;
    public String PICK_ADDRESS ;
    public String PICK_ADDRESS_1 ;
    public String PICK_ADDRESS_2 ;
    public String PICK_ADDRESS_3 ;
    public String PICK_ADDRESS_4 ;
    public String DELIVERY_LONGITUDE ;
    public String DELIVERY_LATITUDE ;
    public String DELIVERY_ADDRESS ;
    public String DELIVERY_ADDRESS_1 ;
    public String DELIVERY_ADDRESS_2 ;
    public String DELIVERY_ADDRESS_3 ;
    public String DELIVERY_ADDRESS_4 ;
    /**
     * REVIEW_RATE is an int with no range check here, so it keeps any value a caller stores.
     */
    public int REVIEW_RATE ;
    public String REVIEW_COMMENTS ;
    public String CREATEDATE ;
    public String CREATETIME ;
    public String CREATEUSER ;
    public String NOTES ;
    public String DTO;

    /**
     * Sets defaults for every field except recID; a new String field needs a line here, or it
     * starts as null and clone copies it as null.
     */
    public DOCDeliveryTasks(){
        CO  = "";
        Branch= "";
        TXTP  = "";
        DOCNO  = "";
        APITYPE  = "";
        TASKTYPE  = "";
        TASKID  = "";
        STATUS  = "";
        STATUS_MSG = "";
        PARAM1  = "";
        PARAM2  = "";
        PARAM3  = "";
        PARAM4  = "";
        PARAM5  = "";
        SHEETNO  = "";
        TRACKING_LINK  = "";
        WAYBILLNUMBER  = "";
        DUEDATE  = "";
        DUETIME  = "";
        PICKDATE  = "";
        PICKTIME  = "";
        PICK_LONGITUDE  = "";
        PICK_LATITUDE  = "";
        PICK_ADDRESS  = "";
        PICK_ADDRESS_1  = "";
        PICK_ADDRESS_2  = "";
        PICK_ADDRESS_3  = "";
        PICK_ADDRESS_4  = "";
        DELIVERY_LONGITUDE  = "";
        DELIVERY_LATITUDE  = "";
        DELIVERY_ADDRESS  = "";
        DELIVERY_ADDRESS_1  = "";
        DELIVERY_ADDRESS_2  = "";
        DELIVERY_ADDRESS_3  = "";
        DELIVERY_ADDRESS_4  = "";
        REVIEW_RATE  = 0;
        REVIEW_COMMENTS  = "";
        CREATEDATE  = "";
        CREATETIME  = "";
        CREATEUSER  = "";
        NOTES  = "";
        DTO= "";
    }

    @Override
    public DOCDeliveryTasks clone() {
        try {
            return (DOCDeliveryTasks) super.clone();
        } catch (CloneNotSupportedException e) {
            // This should never happen since we implement Cloneable
            throw new AssertionError();
        }
    }
}
