package za.co.melsania.genesissystems.control.printers;

import java.nio.charset.StandardCharsets;

/**
 * ESC/POS commands used inside slip text. The ones returned as String are appended straight into a
 * slip (their bytes are all below 0x80, so they survive any single-byte charset); the byte[] ones
 * are turned into text by the caller with the slip's charset.
 */
public class PrinterCommands {
    public static final byte ESC = 0x1B;
    public static final byte GS = 0x1D;
    public static final byte LF = 0x0A;

    private static String text(int... codes) {
        byte[] bytes = new byte[codes.length];
        for (int i = 0; i < codes.length; i++) bytes[i] = (byte) codes[i];
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * ESC @: clears the printer's styles and alignment.
     */
    public static String RESET() {
        return text(ESC, 0x40);
    }

    /**
     * ESC a n: 0 left, 1 centre, 2 right.
     */
    public static String V_ALIGN(int align) {
        if (align < 0 || align > 2) align = 0;
        return text(ESC, 0x61, (byte) align);
    }

    /**
     * GS V 66 0: feeds to the cutter and cuts.
     */
    public static String CUT_PAPER() {
        return text(GS, 0x56, 0x42, 0x00);
    }

    /**
     * ESC p 0 t1 t2: a pulse on drawer pin 2 (on 50 ms, off 240 ms), which opens the cash drawer.
     */
    public static String OPEN_CASHDRAWER() {
        return text(ESC, 0x70, 0x00, 0x19, 0x78);
    }

    /**
     * GS B n: 1 prints white on black, 0 back to black on white.
     */
    public static String BACKGROUND_MODE(int mode) {
        return text(GS, 0x42, (byte) (mode == 1 ? 1 : 0));
    }

    public static byte[] boldOn() {
        return new byte[]{ESC, 0x45, 0x01};
    }

    public static byte[] boldOff() {
        return new byte[]{ESC, 0x45, 0x00};
    }

    /**
     * ESC d n: prints the buffer and feeds n lines.
     */
    public static byte[] nextLine(int lines) {
        if (lines < 0) lines = 0;
        if (lines > 255) lines = 255;
        return new byte[]{ESC, 0x64, (byte) lines};
    }

    /**
     * A barcode: GS h height, GS w module width, GS H text position (0 none, 1 above, 2 below,
     * 3 both), then GS k type data NUL. type is the ESC/POS symbology number 0 to 6 (0 UPC-A,
     * 1 UPC-E, 2 EAN13, 3 EAN8, 4 CODE39, 5 ITF, 6 CODABAR).
     */
    public static byte[] getPrintBarCode(String data, int type, int height, int width, int textPosition) {
        byte[] code = data.getBytes(StandardCharsets.ISO_8859_1);
        if (height < 1) height = 1;
        if (height > 255) height = 255;
        if (width < 2) width = 2;
        if (width > 6) width = 6;
        if (textPosition < 0 || textPosition > 3) textPosition = 0;
        if (type < 0 || type > 6) type = 4;
        byte[] out = new byte[12 + code.length + 1];
        int i = 0;
        out[i++] = GS; out[i++] = 0x68; out[i++] = (byte) height;
        out[i++] = GS; out[i++] = 0x77; out[i++] = (byte) width;
        out[i++] = GS; out[i++] = 0x48; out[i++] = (byte) textPosition;
        out[i++] = GS; out[i++] = 0x6B; out[i++] = (byte) type;
        System.arraycopy(code, 0, out, i, code.length);
        out[i + code.length] = 0x00;
        return out;
    }

    /**
     * A QR code (model 2): GS ( k with module size 1 to 16 and error correction 0 (L) to 3 (H),
     * the data stored, then printed.
     */
    public static byte[] getPrintQRCode(String data, int size, int errorCorrection) {
        byte[] code = data.getBytes(StandardCharsets.UTF_8);
        if (size < 1) size = 1;
        if (size > 16) size = 16;
        if (errorCorrection < 0 || errorCorrection > 3) errorCorrection = 0;
        int storeLen = code.length + 3;
        byte[] head = {
                GS, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00,           // model 2
                GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) size,            // module size
                GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + errorCorrection),
                GS, 0x28, 0x6B, (byte) (storeLen % 256), (byte) (storeLen / 256), 0x31, 0x50, 0x30};
        byte[] print = {GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
        byte[] out = new byte[head.length + code.length + print.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(code, 0, out, head.length, code.length);
        System.arraycopy(print, 0, out, head.length + code.length, print.length);
        return out;
    }
}
