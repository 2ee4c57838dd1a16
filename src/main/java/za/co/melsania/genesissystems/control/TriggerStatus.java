/*
 * String status codes for triggers: pending, completed, and two error codes.
 */
package za.co.melsania.genesissystems.control;

public class TriggerStatus {
    public static final String ERROR_2 = "2";
    public static final String ERROR_5 = "5";
    public static final String PENDING = "0";
    public static final String COMPLETED = "9";
}
