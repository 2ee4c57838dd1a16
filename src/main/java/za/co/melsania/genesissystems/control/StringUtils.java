/*
 * Static helpers that turn numbers into English words, split and join text on newlines, round and
 * format to two decimals, and parse strings to numbers leniently, returning 0 instead of throwing.
 */
package za.co.melsania.genesissystems.control;

import android.util.SparseArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    private static final String[] ones = {"", " one", " two", " three", " four", " five", " six", " seven", " eight", " nine", " ten", " eleven", " twelve", " thirteen", " fourteen", " fifteen", " sixteen", " seventeen", " eighteen", " nineteen"};
    private static final String[] tens = {"", " ten", " twenty", " thirty", " forty", " fifty", " sixty", " seventy", " eighty", " ninety"};
    private static final DecimalFormat df2 = new DecimalFormat("0.00");

    /**
     * Builds the words recursively by splitting off the highest group, and each word carries a
     * leading space; zero yields an empty string, and 1205 gives " one thousand two hundred five".
     */
    public static String numberToWord(final long number) {

        if (number < 0)
            return "minus" + numberToWord(-number);

        if (number <= 19)
            return ones[(int) number];
        else if (number <= 99)
            return tens[(int) number / 10] + numberToWord(number % 10);
        else if (number <= 199)
            return " one hundred" + numberToWord(number % 100);
        else if (number <= 999)
            return numberToWord(number / 100) + " hundred" + numberToWord(number % 100);
        else if (number <= 999999)
            return numberToWord(number / 1000) + " thousand" + numberToWord(number % 1000);
        else if (number <= 999999999)
            return numberToWord(number / 1000000) + " million" + numberToWord(number % 1000000);
        else
            return numberToWord(number / 1000000000) + " billion" + numberToWord(number % 1000000000);
    }

    public static String getMoneyIntoWords(double d, String Currency) {

        // Works in whole cents, so 12.5 becomes 1250, which is 12 units and 50 cents, giving
        // "twelve Rand and fifty cents" after the trim; cents take the absolute value, so only the
        // unit part carries the minus.
        long totalCents = Math.round(d * 100);
        long dollars = totalCents / 100;
        int cents = (int) Math.abs(totalCents % 100);

        String numInWords = numberToWord(dollars) + " " + Currency;
        if (cents > 0) {

            numInWords += " and" + numberToWord(cents) + " cents";

        }

        return numInWords.trim();
    }

    public static List<String> breakString(String str) {

        // split drops trailing empty strings, and Arrays.asList returns a fixed-size list.
        return Arrays.asList(str.split("\n"));
    }

    public static String concat2String(List<String> myList) {

        String toSend = "";

        if (myList == null)
            return toSend;

        StringBuilder allDetails = new StringBuilder();

        for (String oneString : myList) {

            allDetails.append(oneString).append("\n");

        }

        // trim removes the final newline and also any leading or trailing whitespace in the first
        // and last entries.
        return allDetails.toString().trim();
    }

    public static String number_Map_String(SparseArray<String> Question, int number) {

        String ResultText = "";

        if (Question == null)
            return ResultText;

        String val = Question.get(number);

        if (val != null)
            ResultText = val;

        return ResultText;
    }

    /**
     * BigDecimal.valueOf goes through the decimal string form, so 2.675 at two places becomes 2.68
     * under HALF_UP; places of zero or less return the value unrounded.
     */
    public static double roundTo(double value, int places) {

        if (places <= 0 || value == 0)
            return value;

        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);

        return bigDecimal.doubleValue();
    }

    public static float roundTo(float value, int places) {

        if (places <= 0 || value == 0)
            return value;

        BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);

        return bigDecimal.floatValue();
    }

    public static int stringToInt(String value) {

        try {

            if (value == null || value.isEmpty())
                return 0;

            // Removes everything from the first dot on, then every character that is not a digit
            // or minus, so "R1,234.99" becomes 1234; an empty or malformed result throws and falls
            // through to return 0.
            return Integer.parseInt(value.replaceAll("\\..*|[^0-9-]", ""));

        } catch (Exception ignored) { }

        return 0;
    }

    public static double stringToDouble(String value) {

        try {

            if (value == null || value.isEmpty())
                return 0;

            // Keeps only digits, dots and minus signs, so "R 1,234.50" parses as 1234.5; text left
            // with two dots fails to parse and returns 0.
            return Double.parseDouble(value.replaceAll("[^0-9.-]", ""));

        } catch (Exception ignored) { }

        return 0;
    }

    public static String format2Decimal(double value) {

        return df2.format(value);

    }

    public static String format2Decimal(float value) {

        return df2.format(value);

    }

    public static boolean isEmpty(String value) {

        return (value == null || value.trim().isEmpty());

    }

}
