package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * A GenChat prepaid account: its balance and chat rate.
 * Text starts as "" and numbers as 0.
 */
public class genChatPrepaid implements Serializable {
    public String ACCOUNT = "";
    public double BALANCE;
    public double CHAT_RATE;
    public String NAME = "";
    public String STATUS = "";
    public String JOIN_DTO = "";
    public String RATE_CURRENCY = "";
}
