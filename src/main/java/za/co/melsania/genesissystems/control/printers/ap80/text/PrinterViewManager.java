/*
 * Static entry points for print formatting: setPrinterStyle routes a string key to a setter on a
 * PrinterAttributes, while setAlign and setFontSize have empty bodies.
 */
package za.co.melsania.genesissystems.control.printers.ap80.text;

import za.co.melsania.genesissystems.control.printers.ap80.format.PrinterAttributes;

public class PrinterViewManager {
    private static final String TAG = "PrinterViewManager";

    public static final int ATTRIBUTES_NULL = -1;

    private static final int DEFAULT_INCHES_TWO = 58;
    private static final int DEFAULT_INCHES_THREE = 80;
    private static final int DEFAULT_PAPER_WIDTH = 576;
    private static final int DEFAULT_PAPER_WIDTH2 = 384;
    private static final int DEFAULT_MARGIN = 96;
    private static boolean mIsAttributesNull;



    /**
     * 设置打印格式
     *
     * @param key
     * @param value
     */
    public static void setPrinterStyle(String key, int value) {
        PrinterAttributes attributes  = new PrinterAttributes();
        // Only the two keys below set a value; any other key, such as "key_attributes_align", does
        // nothing, and a null key throws NullPointerException from the String switch.
        switch (key) {
            case "key_attributes_linespace":
                attributes.setLinespace(value);
                break;
            case "key_attributes_typeface":
                attributes.setTypeface(value);
                break;
            default:
                break;

        }
    }

    public static void setAlign(int alignValue){
    }

    public static void setFontSize(int fontsize){
    }

}
