/*
 * Holds five string fields that default to empty; unlike the other records here, it does not
 * implement Serializable.
 */
package za.co.melsania.genesissystems.model;

public class BioProfile {
    public BioProfile(){
        id = "";
        NAME = "";
        token = "";
        CO = "";
        BRANCH = "";
    }

    /**
     * The parameter order is id, NAME, CO, BRANCH, token, which differs from the order in which
     * the fields are declared.
     */
    public BioProfile(String id, String NAME, String CO, String BRANCH, String token) {
        this.id = id;
        this.NAME = NAME;
        this.CO = CO;
        this.BRANCH = BRANCH;
        this.token = token;
    }

    public String id;
    public String NAME;
    public String token;
    public String CO;
    public String BRANCH;

}
