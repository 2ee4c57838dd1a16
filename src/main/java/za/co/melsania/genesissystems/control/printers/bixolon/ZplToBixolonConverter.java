package za.co.melsania.genesissystems.control.printers.bixolon;

import android.util.Log;

import com.bixolon.labelprinter.BixolonLabelPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Interprets ZPL II and draws it directly onto a BixolonLabelPrinter buffer.
 *
 * USAGE:
 *   ZplToBixolonConverter.render(printer, zplString, quantity);
 *
 * Supported ZPL commands:
 *   ^XA / ^XZ        – start / end label
 *   ^LH              – label home
 *   ^LL / ^PW / ^MT  – accepted, ignored
 *   ^FO x,y          – field origin (absolute)
 *   ^FT x,y          – field origin (baseline — treated same as ^FO)
 *   ^FS              – field separator (ends current field)
 *   ^FD data^FS      – value for the current field
 *   ^A[o] h,w        – font selection (rotation + height + width)
 *   ^CF font,h,w     – change default font
 *   ^BY mw,r,h       – barcode defaults
 *   ^BC / ^BA / ^BE / ^BU / ^BJ / ^BK / ^B3 – 1D barcodes
 *   ^BN              – accepted, ignored
 *   ^BQ              – QR Code
 *   ^GB w,h,t,c      – Graphic box
 *   ^PQ n            – print quantity
 */
public class ZplToBixolonConverter {

    private static final String TAG = "ZPL-BIXOLON";

    /** Render {@code zpl} into {@code printer}'s buffer and call print(). */
    public static void render(BixolonLabelPrinter printer, String zpl, int qty) {
        // A new instance per call means home, font, ^BY defaults and pending barcode state never
        // carry over between labels.
        new ZplToBixolonConverter().convert(printer, zpl, qty);
    }

    // ── State ─────────────────────────────────────────────────────
    private int  curX, curY, homeX, homeY;
    private int  fontHeight   = 30;
    private int  fontWidth    = 0;
    private int  curRotation  = 0;          // BixolonLabelPrinter rotation 0-3
    private int  printQty     = 1;

    // Barcode defaults (set by ^BY)
    private int barcodeNarrow = 2;
    private int barcodeHeight = 80;

    // Pending barcode/QR state (set by ^BC / ^BQ, consumed on ^FD)
    private String pendingType          = null;           // "BARCODE" | "QR"
    private int    pendingBarcodeType   = 1;
    private int    pendingBarcodeRotation = 0;
    private int    pendingBarcodeHeight = 80;
    private boolean pendingBarcodeHRI    = true;
    private int    pendingQrModule      = 4;
    private int    pendingQrModel       = 2;
    private int    pendingQrEcc         = 1;

    // ── Main entry ────────────────────────────────────────────────

    private void convert(BixolonLabelPrinter p, String zpl, int qty) {
        // This returns before clearBuffer() and print(), so null or empty input leaves the buffer
        // untouched and prints nothing.
        if (zpl == null || zpl.isEmpty()) return;

        p.clearBuffer();

        for (String token : tokenize(zpl)) processToken(p, token);

        // A positive qty overrides ^PQ; otherwise ^PQ decides, defaulting to 1. For example, qty 0
        // with ^PQ3 prints 3 copies.
        int copies = (qty > 0) ? qty : printQty;
        p.print(copies, 1);
    }

    // ── Tokeniser ─────────────────────────────────────────────────

    private List<String> tokenize(String zpl) {
        List<String> out = new ArrayList<>();
        // Line breaks are dropped before splitting, so commands may span lines. Every '^' starts a
        // new token, so field data cannot contain '^', and '~' commands are not recognised. For
        // example, "^XA^FO10,20^FDHi^FS^XZ" gives XA, FO10,20, FDHi, FS, XZ.
        zpl = zpl.replace("\r", "").replace("\n", "");
        for (String t : zpl.split("\\^")) {
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    // ── Dispatch ──────────────────────────────────────────────────

    private void processToken(BixolonLabelPrinter p, String token) {
        if (token == null || token.isEmpty()) return;
        // Matching uses the upper-cased copy, but arguments come from the original token, so ^FD
        // data keeps its case.
        String cmd = token.toUpperCase();
        try {
            // These are prefix tests in order, and the bare "A" test catches every remaining token
            // starting with A. Unmatched tokens are ignored. ^FS drops a pending barcode or QR so
            // it cannot apply to a later ^FD.
            if      (cmd.startsWith("XA") || cmd.startsWith("XZ")) { /* skip */ }
            else if (cmd.startsWith("LH"))  parseLabelHome(token.substring(2));
            else if (cmd.startsWith("LL") || cmd.startsWith("PW") || cmd.startsWith("MT")) { /* ignore */ }
            else if (cmd.startsWith("FO"))  parseFieldOrigin(token.substring(2));
            else if (cmd.startsWith("FT"))  parseFieldOrigin(token.substring(2));  // baseline→origin
            else if (cmd.startsWith("FS"))  pendingType = null;
            else if (cmd.startsWith("FD"))  drawField(p, extractFDData(token.substring(2)));
            else if (cmd.startsWith("CF"))  parseChangeFont(token.substring(2));
            else if (cmd.startsWith("A"))   parseFont(token.substring(1));
            else if (cmd.startsWith("BY"))  parseBarcodeDefaults(token.substring(2));
            // barcode type commands — all accept [o][,h][,fi] suffix
            else if (cmd.startsWith("BC"))  parseBarcodeCmd(token.substring(2), 1);
            else if (cmd.startsWith("BA"))  parseBarcodeCmd(token.substring(2), 0);
            else if (cmd.startsWith("BE"))  parseBarcodeCmd(token.substring(2), 8);
            else if (cmd.startsWith("BN"))  { /* ignore */ }
            else if (cmd.startsWith("BU"))  parseBarcodeCmd(token.substring(2), 5);
            else if (cmd.startsWith("BJ"))  parseBarcodeCmd(token.substring(2), 2);
            else if (cmd.startsWith("BK"))  parseBarcodeCmd(token.substring(2), 3);
            else if (cmd.startsWith("B3"))  parseBarcodeCmd(token.substring(2), 4);
            else if (cmd.startsWith("BQ"))  parseQrCmd(token.substring(2));
            else if (cmd.startsWith("GB"))  parseGraphicBox(p, token.substring(2));
            else if (cmd.startsWith("PQ"))  parsePQ(token.substring(2));
        } catch (Exception e) {
            // A malformed command is logged and skipped, and the rest of the label still renders.
            Log.w(TAG, "Token [" + token + "]: " + e.getMessage());
        }
    }

    // ── Parsers ───────────────────────────────────────────────────

    /** ^LH x,y  — label home */
    private void parseLabelHome(String p) {
        String[] a = split(p, 2);
        homeX = parseInt(a, 0, 0);
        homeY = parseInt(a, 1, 0);
    }

    /** ^FO x,y[,justification]  — field origin (absolute from label home) */
    private void parseFieldOrigin(String p) {
        String[] a = split(p, 3);
        // Offsets are relative to the last ^LH, which must come first to apply. For example,
        // ^LH10,10 then ^FO50,20 gives (60,30). Justification is ignored.
        curX = homeX + parseInt(a, 0, 0);
        curY = homeY + parseInt(a, 1, 0);
    }

    /** ^Af[o][,h[,w]]  — font name, orientation and size */
    private void parseFont(String p) {
        if (p.isEmpty()) return;
        // This skips the font name character and takes a letter right after it as rotation.
        // For example, "0N,30,20" gives rotation 0, height 30 and width 20. With no letter, as in
        // ^A0,30, the rotation stays and the height becomes 30.
        int idx = 1;
        if (idx < p.length() && Character.isLetter(p.charAt(idx))) {
            curRotation = zplRotation(p.charAt(idx));
            idx++;
        }
        if (idx < p.length() && p.charAt(idx) == ',') idx++;
        String[] a = p.substring(idx).split(",", -1);
        if (a.length > 0 && !a[0].trim().isEmpty()) fontHeight = parseInt(a, 0, fontHeight);
        // A width of 0 means "same as height" at draw time.
        if (a.length > 1 && !a[1].trim().isEmpty()) fontWidth  = parseInt(a, 1, 0);
    }

    /** ^CF font[,h[,w]]  — change font */
    private void parseChangeFont(String p) {
        String[] a = split(p, 3);
        fontHeight = parseInt(a, 1, fontHeight);
        // Width resets to 0 when omitted, while an omitted height keeps its old value.
        fontWidth  = parseInt(a, 2, 0);
    }

    /**
     * ^BY w[,r,h]  — barcode defaults
     * w = module width (narrow bar width in dots)
     * r = wide-to-narrow ratio (ignored)
     * h = height in dots
     */
    private void parseBarcodeDefaults(String p) {
        String[] a = split(p, 3);
        barcodeNarrow = parseInt(a, 0, barcodeNarrow); // module width from arg 0
        barcodeHeight = parseInt(a, 2, barcodeHeight); // height (skip arg 1 ratio)
    }

    /**
     * ^BC / ^BA / ^BE / ^B3 etc.  — 1D barcode
     * [o][,h][,fi]  orientation, height, print-interpretation-line
     */
    private void parseBarcodeCmd(String p, int bixType) {
        String[] a = split(p, 4);
        pendingType            = "BARCODE";
        pendingBarcodeType     = bixType;
        pendingBarcodeRotation = a[0].isEmpty() ? 0 : zplRotation(a[0].trim().charAt(0));
        // Code 39 (^B3) and Codabar (^BK) carry a check-digit flag before the height.
        int s = (bixType == 3 || bixType == 4) ? 1 : 0;
        pendingBarcodeHeight   = parseInt(a, 1 + s, barcodeHeight);
        // split() pads to four entries, so HRI is off only when the interpretation-line argument is N. For
        // example, "N,100,Y" gives rotation 0, height 100 and HRI on; a blank height falls back to
        // ^BY.
        pendingBarcodeHRI      = a.length < 3 + s || !"N".equalsIgnoreCase(a[2 + s].trim());
    }

    /** ^BQ [a][,model][,mag][,ecc]  — QR Code */
    private void parseQrCmd(String p) {
        String[] a = split(p, 4);
        pendingType  = "QR";
        int model    = parseInt(a, 1, 2);
        // Any model other than 1 becomes 2. Magnification defaults to 4 and ECC to M. The first
        // ^BQ argument is ignored.
        pendingQrModel = (model == 1) ? 1 : 2;
        pendingQrModule = parseInt(a, 2, 4);
        String eccc  = (a.length > 3) ? a[3].trim() : "M";
        pendingQrEcc = qrEcc(eccc.isEmpty() ? 'M' : eccc.charAt(0));
        // QR shares the barcode rotation field and always draws unrotated.
        pendingBarcodeRotation = 0;
    }

    /**
     * ^GB w,h,t[,c]  — graphic box
     */
    private void parseGraphicBox(BixolonLabelPrinter p, String params) {
        String[] a = split(params, 5);
        int w  = parseInt(a, 0, 1);
        int h  = parseInt(a, 1, 1);
        int t  = parseInt(a, 2, 1);
        // The box is drawn at once at the current origin, not deferred to ^FD. Fill option 1 is
        // used only when the fourth argument is W. For example, ^FO10,10^GB100,50,2 gives a box
        // from (10,10) to (110,60) with thickness 2.
        boolean fill = a.length > 3 && "W".equalsIgnoreCase(a[3].trim());

        // Use drawBlock: (x1,y1,x2,y2, thickness, option)
        p.drawBlock(curX, curY, curX + w, curY + h, t, fill ? 1 : 0);
    }

    /** ^PQ qty[,pause[,replicates[,override]]]  — print quantity */
    private void parsePQ(String p) {
        String[] a = split(p, 1);
        // A missing or non-numeric count means 1, and it is used only when render() gets qty ≤ 0.
        printQty = parseInt(a, 0, 1);
    }

    // ── FD data extractor ─────────────────────────────────────────

    /** Strip trailing ^FS from FD data */
    private String extractFDData(String raw) {
        if (raw.toUpperCase().endsWith("^FS"))
            return raw.substring(0, raw.length() - 3);
        return raw;
    }

    // ── Field draw ────────────────────────────────────────────────

    private void drawField(BixolonLabelPrinter p, String data) {
        if ("BARCODE".equals(pendingType)) {
            // Wide bars are twice the narrow width, so ^BY3 gives 3 and 6. HRI on maps to 2 and
            // off to 0.
            p.draw1dBarcode(
                    data,
                    pendingBarcodeType,
                    curX, curY,
                    pendingBarcodeHeight,
                    barcodeNarrow,                          // narrow bar width
                    barcodeNarrow * 2,                      // wide bar width approximation
                    pendingBarcodeRotation,
                    1,
                    pendingBarcodeHRI ? 2 : 0);
        } else if ("QR".equals(pendingType)) {
            // Field data starts with an error-level/mode prefix such as "QA,".
            String qr = (data.length() > 2 && data.charAt(2) == ',') ? data.substring(3) : data;
            p.drawQrCode(
                    qr,
                    curX, curY,
                    pendingQrModel,
                    pendingQrModule,
                    pendingQrEcc,
                    pendingBarcodeRotation);
        } else {
            // Plain text — use vector font
            int vh = (fontHeight > 0) ? fontHeight : 30;
            // A zero height falls back to 30 and a zero width to the height, so height 40 with
            // width 0 draws 40×40.
            int vw = (fontWidth  > 0) ? fontWidth  : vh;
            p.drawVectorFontText(
                    data,
                    curX, curY,
                    85,
                    vh, vw,
                    curRotation,
                    false, false, false,
                    76,
                    0, 0);
        }
        // A pending barcode or QR applies to one ^FD only; position and font persist for later
        // fields.
        pendingType = null;
    }

    // ── Mapping helpers ───────────────────────────────────────────

    /** ZPL rotation character → BixolonLabelPrinter rotation value */
    private int zplRotation(char r) {
        switch (Character.toUpperCase(r)) {
            case 'R': return 1;
            case 'I': return 2;
            case 'B': return 3;
            // N and any unknown letter map to 0.
            default:  return 0;
        }
    }

    /** QR ECC char → BixolonLabelPrinter ECC value */
    private int qrEcc(char c) {
        switch (Character.toUpperCase(c)) {
            case 'Q': return 2;
            case 'H': return 3;
            case 'M': return 1;
            // Anything other than Q, H or M maps to 0.
            default:  return 0;
        }
    }

    // ── Utilities ─────────────────────────────────────────────────

    private String[] split(String p, int n) {
        String[] a = p.split(",", -1);
        if (a.length >= n) {
            for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
            return a;
        }
        // The result is padded to at least n entries, so callers can index below n without bounds
        // checks. Longer input is kept whole and trimmed.
        String[] r = new String[n];
        for (int i = 0; i < n; i++) r[i] = (i < a.length) ? a[i].trim() : "";
        return r;
    }

    private int parseInt(String[] a, int i, int def) {
        // Blank or non-numeric entries yield def. There is no range check, so negatives pass
        // through.
        if (i >= a.length || a[i].isEmpty()) return def;
        try { return Integer.parseInt(a[i]); } catch (NumberFormatException e) { return def; }
    }
}
