// Stand-in for the Bixolon common library's byte helpers (vendor SDK, not served by any registry).
package com.bixolon.commonlib.common;

public class BXLHelper {
    /** size bytes of src (of length srcLength) from offset, fewer when src ends first. */
    public static byte[] Copy(byte[] src, int srcLength, int offset, int size) {
        int n = Math.max(0, Math.min(size, Math.min(srcLength, src.length) - offset));
        byte[] out = new byte[n];
        System.arraycopy(src, offset, out, 0, n);
        return out;
    }

    /** "1A2B" (spaces, colons and dashes ignored) to {0x1A, 0x2B}. */
    public static byte[] HexStr2Hex(String hex) {
        String s = hex == null ? "" : hex.replaceAll("[\\s:\\-]", "");
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The byte as an unsigned value 0 to 255. */
    public static long byteToUint(byte b) {
        return b & 0xFFL;
    }
}
