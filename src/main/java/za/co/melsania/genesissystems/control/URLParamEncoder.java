package za.co.melsania.genesissystems.control;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a value for a URL query parameter: letters, digits and "-._~" stay, every other byte of
 * its UTF-8 form becomes %XX (a space becomes %20, "#FF0000" becomes "%23FF0000").
 */
public class URLParamEncoder {

    private URLParamEncoder() {
    }

    public static String encode(String input) {
        if (input == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : input.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') {
                sb.append((char) c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return sb.toString();
    }
}
