// Stand-in for the Bixolon common library's SLCS label command builder (vendor SDK, not served by
// any registry). It collects the label's drawing commands as plain text lines of its own, one per
// call, and hands them out with PopAll; it does not produce the vendor's command language.
package com.bixolon.commonlib.emul;

import java.nio.charset.StandardCharsets;

public class SLCSEmul {
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90 = 1;
    public static final int ROTATE_180 = 2;
    public static final int ROTATE_270 = 3;
    public static final int VF_ASCII = 85;
    public static final int VF_ALIGN_LEFT = 76;
    public static final int CS_1_BYTE = 0;

    private static final SLCSEmul INSTANCE = new SLCSEmul();
    private final StringBuilder buffer = new StringBuilder();

    public static SLCSEmul getInstance() {
        return INSTANCE;
    }

    public void BufferClear() {
        buffer.setLength(0);
    }

    public void Add1DBarcode(int x, int y, int type, int height, int narrow, int wide, int rotation, int hri, String data) {
        buffer.append("BARCODE ").append(x).append(',').append(y).append(',').append(type).append(',').append(height)
                .append(',').append(narrow).append(',').append(wide).append(',').append(rotation).append(',').append(hri)
                .append(',').append(data).append("\r\n");
    }

    public void AddQRCode(int x, int y, int model, int module, int ecc, int rotation, String data) {
        buffer.append("QR ").append(x).append(',').append(y).append(',').append(model).append(',').append(module)
                .append(',').append(ecc).append(',').append(rotation).append(',').append(data).append("\r\n");
    }

    public void AddVectorFont(int x, int y, byte rotation, int font, int height, String data, boolean bold, boolean reverse,
                              boolean italic, int align, byte charSize, int rightSpace, String extra, int width) {
        buffer.append("TEXT ").append(x).append(',').append(y).append(',').append(rotation).append(',').append(height)
                .append(',').append(width).append(bold ? ",B" : "").append(reverse ? ",R" : "").append(italic ? ",I" : "")
                .append(',').append(data).append("\r\n");
    }

    public void AddDrawBlock(int x1, int y1, int x2, int y2, int thickness, int option) {
        buffer.append("BLOCK ").append(x1).append(',').append(y1).append(',').append(x2).append(',').append(y2)
                .append(',').append(thickness).append(',').append(option).append("\r\n");
    }

    public void AddPrints(int copies, int sets) {
        buffer.append("PRINT ").append(copies).append(',').append(sets).append("\r\n");
    }

    /** The commands collected so far, as bytes; the buffer is emptied. */
    public byte[] PopAll() {
        byte[] out = buffer.toString().getBytes(StandardCharsets.UTF_8);
        buffer.setLength(0);
        return out;
    }
}
