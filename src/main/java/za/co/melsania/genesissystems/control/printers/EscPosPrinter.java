package za.co.melsania.genesissystems.control.printers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import za.co.melsania.genesissystems.control.devices.DeviceConnection;
import za.co.melsania.genesissystems.control.exceptions.EscPosBarcodeException;
import za.co.melsania.genesissystems.control.exceptions.EscPosConnectionException;
import za.co.melsania.genesissystems.control.exceptions.EscPosEncodingException;
import za.co.melsania.genesissystems.control.exceptions.EscPosParserException;

/**
 * Sends slip text to an ESC/POS printer over an open connection. The text already carries its
 * printer commands (alignment, bold, barcodes, images, cut, drawer) as characters; it is encoded
 * with the printer's charset, its commands are checked so a cut-off command never reaches the
 * printer, and the bytes are sent as one block.
 */
public class EscPosPrinter {
    private final DeviceConnection printerConnection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;
    private final EscPosCharsetEncoding charsetEncoding;
    private final int waitPeriod;
    private boolean useEscAsteriskCommand = false;

    /**
     * waitPeriod is the time in milliseconds given to the printer after each block it is sent.
     */
    public EscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine, EscPosCharsetEncoding charsetEncoding, int waitPeriod) {
        this.printerConnection = printerConnection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
        this.charsetEncoding = charsetEncoding != null ? charsetEncoding : new EscPosCharsetEncoding("windows-1252", 16);
        this.waitPeriod = waitPeriod;
    }

    /**
     * With true, raster images (GS v 0) in the text are sent as ESC * bands instead, for printers
     * that only know the older image command.
     */
    public EscPosPrinter useEscAsteriskCommand(boolean enable) {
        this.useEscAsteriskCommand = enable;
        return this;
    }

    public int getPrinterDpi() {
        return this.printerDpi;
    }

    public float getPrinterWidthMM() {
        return this.printerWidthMM;
    }

    public int getPrinterNbrCharactersPerLine() {
        return this.printerNbrCharactersPerLine;
    }

    /**
     * Prints the text, then feeds feedPaperMM millimetres of paper (ESC J), so the end of the
     * print clears the tear bar. The data of each barcode (GS k) is checked against its symbology
     * before anything is sent.
     */
    public EscPosPrinter printFormattedText(String text, int feedPaperMM) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        if (text == null) {
            throw new EscPosParserException("There is no text to print.");
        }
        Charset charset;
        try {
            charset = Charset.forName(this.charsetEncoding.getName());
        } catch (Exception e) {
            throw new EscPosEncodingException("Charset " + this.charsetEncoding.getName() + " is not supported.");
        }
        byte[] bytes = text.getBytes(charset);
        byte[] out = this.parse(bytes);
        if (!this.printerConnection.isConnected()) {
            this.printerConnection.connect();
        }
        this.printerConnection.write(this.charsetEncoding.getCommand());
        this.printerConnection.write(out);
        if (feedPaperMM > 0) {
            int dots = Math.round(feedPaperMM * this.printerDpi / 25.4f);
            while (dots > 0) {
                int step = Math.min(dots, 255);
                this.printerConnection.write(new byte[]{0x1B, 0x4A, (byte) step});
                dots -= step;
            }
        }
        this.printerConnection.send(this.waitPeriod);
        return this;
    }

    private static int u(byte b) {
        return b & 0xFF;
    }

    private static void need(byte[] b, int pos, int count) throws EscPosParserException {
        if (pos + count > b.length) {
            throw new EscPosParserException("Printer command at byte " + pos + " is cut off.");
        }
    }

    /**
     * Walks the commands in the bytes, checks each is complete (and each barcode's data) and
     * copies it out. After each
     * ESC @ (which resets the code page) the charset command is sent again.
     */
    private byte[] parse(byte[] b) throws EscPosParserException, EscPosBarcodeException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(b.length + 16);
        int i = 0;
        while (i < b.length) {
            int c = u(b[i]);
            if (c == 0x1B) {
                need(b, i, 2);
                int cmd = u(b[i + 1]);
                int len;
                switch (cmd) {
                    case 0x40: // ESC @
                        out.write(b, i, 2);
                        out.write(this.charsetEncoding.getCommand(), 0, 3);
                        i += 2;
                        continue;
                    case 0x70: // ESC p m t1 t2
                        len = 5;
                        break;
                    case 0x2A: { // ESC * m nL nH data
                        need(b, i, 5);
                        int m = u(b[i + 2]);
                        int n = u(b[i + 3]) + u(b[i + 4]) * 256;
                        len = 5 + (m >= 32 ? 3 * n : n);
                        break;
                    }
                    case 0x32: // ESC 2
                        len = 2;
                        break;
                    default: // ESC E n, ESC a n, ESC d n, ESC t n, ESC ! n, ESC - n, ESC 3 n ...
                        len = 3;
                        break;
                }
                need(b, i, len);
                out.write(b, i, len);
                i += len;
            } else if (c == 0x1D) {
                need(b, i, 2);
                int cmd = u(b[i + 1]);
                int len;
                if (cmd == 0x56) { // GS V m [n]
                    need(b, i, 3);
                    len = u(b[i + 2]) >= 65 ? 4 : 3;
                } else if (cmd == 0x6B) { // GS k m ...
                    need(b, i, 3);
                    int m = u(b[i + 2]);
                    if (m <= 6) {
                        int end = i + 3;
                        while (end < b.length && b[end] != 0) end++;
                        if (end >= b.length) {
                            throw new EscPosParserException("Barcode at byte " + i + " has no end.");
                        }
                        checkBarcode(m, b, i + 3, end);
                        len = end + 1 - i;
                    } else {
                        need(b, i, 4);
                        len = 4 + u(b[i + 3]);
                        if (u(b[i + 3]) == 0) {
                            throw new EscPosBarcodeException("Barcode at byte " + i + " is empty.");
                        }
                    }
                } else if (cmd == 0x28) { // GS ( fn pL pH data
                    need(b, i, 5);
                    len = 5 + u(b[i + 3]) + u(b[i + 4]) * 256;
                } else if (cmd == 0x76) { // GS v 0 m xL xH yL yH data
                    need(b, i, 8);
                    int xBytes = u(b[i + 4]) + u(b[i + 5]) * 256;
                    int rows = u(b[i + 6]) + u(b[i + 7]) * 256;
                    len = 8 + xBytes * rows;
                    need(b, i, len);
                    if (this.useEscAsteriskCommand) {
                        writeEscAsterisk(out, b, i + 8, xBytes, rows);
                        i += len;
                        continue;
                    }
                } else { // GS ! n, GS B n, GS h n, GS w n, GS H n ...
                    len = 3;
                }
                need(b, i, len);
                out.write(b, i, len);
                i += len;
            } else {
                out.write(c);
                i++;
            }
        }
        return out.toByteArray();
    }

    private static void checkBarcode(int type, byte[] b, int from, int to) throws EscPosBarcodeException {
        int n = to - from;
        if (n == 0) throw new EscPosBarcodeException("Barcode is empty.");
        String allowed;
        switch (type) {
            case 0: // UPC-A
            case 1: // UPC-E
            case 2: // EAN13
            case 3: // EAN8
            case 5: // ITF
                allowed = "0123456789";
                break;
            case 4: // CODE39
                allowed = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./";
                break;
            default: // CODABAR
                allowed = "0123456789ABCDabcd$+-./:";
                break;
        }
        for (int k = from; k < to; k++) {
            if (allowed.indexOf((char) u(b[k])) < 0) {
                throw new EscPosBarcodeException("Barcode data has a character its type cannot hold.");
            }
        }
        if ((type == 0 && (n < 11 || n > 12)) || (type == 2 && (n < 12 || n > 13)) || (type == 3 && (n < 7 || n > 8)) || (type == 5 && n % 2 != 0)) {
            throw new EscPosBarcodeException("Barcode data has the wrong length for its type.");
        }
    }

    /**
     * Sends a raster image as 24-dot ESC * bands (double density), with the line spacing set to
     * the band height while it prints.
     */
    private static void writeEscAsterisk(ByteArrayOutputStream out, byte[] b, int data, int xBytes, int rows) {
        int width = xBytes * 8;
        out.write(0x1B); out.write(0x33); out.write(24);
        for (int top = 0; top < rows; top += 24) {
            out.write(0x1B); out.write(0x2A); out.write(33);
            out.write(width % 256); out.write(width / 256);
            for (int x = 0; x < width; x++) {
                for (int slice = 0; slice < 3; slice++) {
                    int v = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + slice * 8 + bit;
                        if (y < rows && (b[data + y * xBytes + x / 8] & (0x80 >> (x % 8))) != 0) {
                            v |= 0x80 >> bit;
                        }
                    }
                    out.write(v);
                }
            }
            out.write(0x0A);
        }
        out.write(0x1B); out.write(0x32);
    }
}
