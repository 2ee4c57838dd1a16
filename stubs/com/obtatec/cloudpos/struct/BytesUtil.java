// Stand-in for the Obtatec cloud POS SDK's byte helpers (vendor SDK, not served by any registry):
// a 4-byte int in big-endian (true) or little-endian (false) order.
package com.obtatec.cloudpos.struct;

public class BytesUtil {
    public static byte[] int2Bytes(int value, boolean bigEndian) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int shift = 8 * (bigEndian ? 3 - i : i);
            b[i] = (byte) (value >>> shift);
        }
        return b;
    }

    public static int bytes2Int(byte[] b, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < 4 && i < b.length; i++) {
            int shift = 8 * (bigEndian ? 3 - i : i);
            value |= (b[i] & 0xFF) << shift;
        }
        return value;
    }
}
