package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * An item of a GenChat cart as the dashboard shows it.
 * Text starts as "" and numbers as 0.
 */
public class genChatCartItem implements Serializable {

}
