/*
 * Holds a serializable address record; its constructor sets every string to empty and
 * TravelDistance to 0, while recID keeps its Java default of 0.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class DEBMstAddresses implements Serializable {

    public int recID;
    public String CO ;
    public String Branch ;
    public String Account ;
    public String Description ;
    public String Surname ;
    public String FirstName ;
    public String  Company ;
    public String Telephone ;
    public String Cellphone ;
    public String Address1 ;
    public String Address2 ;
    public String Address3 ;
    public String Address4 ;
    public String PostCode ;
    public String CityCode  ;
    public String VATNumber ;
    public String RegNo ;
    /**
     * Longitude and Latitude are stored as strings and TravelDistance as a double, so any numeric
     * use of the coordinates needs parsing first.
     */
    public String Longitude ;
    public String Latitude  ;
    public double TravelDistance  ;
    /**
     * BillingAddr and ShippingAddr are plain strings that start empty; nothing in this class
     * limits their values.
     */
    public String BillingAddr  ;
    public String ShippingAddr  ;
    public String DTODATE ;
    public String DTOTIME ;
    public String DTOUSER  ;
    public String DTOMACID  ;


    /**
     * Leaves recID unset; a new string field must be given a default here too or it starts as
     * null.
     */
    public DEBMstAddresses(){
        CO = "";
        Branch = "";
        Account = "";
        Description = "";
        Surname = "";
        FirstName = "";
        Company = "";
        Telephone  = "";
        Cellphone  = "";
        Address1 = "";
        Address2 = "";
        Address3 = "";
        Address4 = "";
        PostCode = "";
        CityCode = "";
        VATNumber = "";
        RegNo = "";
        Longitude = "";
        Latitude = "";
        TravelDistance = 0;
        BillingAddr = "";
        ShippingAddr = "";
        DTODATE = "";
        DTOTIME = "";
        DTOUSER = "";
        DTOMACID = "";
    }

}
