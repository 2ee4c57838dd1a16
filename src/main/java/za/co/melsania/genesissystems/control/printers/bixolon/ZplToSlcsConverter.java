package za.co.melsania.genesissystems.control.printers.bixolon;

import android.util.Log;

import com.bixolon.commonlib.emul.SLCSEmul;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts ZPL (Zebra Programming Language) commands into SLCS commands
 * using the {@link SLCSEmul} helper class.
 *
 * <p>Only a subset of ZPL is supported here.  Unsupported commands are
 * silently skipped.</p>
 *
 * <h3>Supported ZPL commands</h3>
 * <pre>
 *  ^XA / ^XZ                   – label start / end (no-op)
 *  ^LHx,y                      – label home position
 *  ^FOx,y                      – field origin (absolute)
 *  ^FTx,y                      – field text origin (absolute)
 *  ^ADr,h,w                    – Font A: rotation, height (dots), width (dots)
 *  ^CFf,h,w                    – Change font by name/code
 *  ^BY[w],[r],[h]              – Barcode defaults: narrow bar width, ratio, height
 *  ^BC/^BA/^BE/…,[o],[h],[f]  – Barcode type: orientation, height, print-text flag
 *  ^BQ,[o],[m],[e],[q]        – QR code: orientation, model, magnification, EC level
 *  ^FD…^FS                     – Field data (text or barcode content)
 *  ^GBw,h,t[,[C][W]]           – Graphic box / line at current position
 *  ^PQq                        – Print quantity
 * </pre>
 */
public class ZplToSlcsConverter {

    private static final String TAG = "ZPL-SLCS";

    // -------------------------------------------------------------------------
    // Barcode type constants
    // -------------------------------------------------------------------------
    private static final int BC_CODE128 = 0;
    private static final int BC_CODE39  = 1;
    private static final int BC_I2OF5   = 4;
    private static final int BC_CODABAR = 6;
    private static final int BC_CODE93  = 7;
    private static final int BC_UPC_A   = 8;
    private static final int BC_UPC_E   = 9;
    private static final int BC_EAN13   = 10;
    private static final int BC_EAN8    = 11;

    // QR model
    private static final int QR_MODEL1 = 1;
    private static final int QR_MODEL2 = 2;

    // -------------------------------------------------------------------------
    // Parser state
    // -------------------------------------------------------------------------
    private int homeX = 0, homeY = 0;
    private int curX  = 0, curY  = 0;

    // Font settings from ^A or ^CF
    private int curRotation  = SLCSEmul.ROTATE_0;
    private int fontHeight   = 30;   // dots
    private int fontWidth    = 0;    // 0 → same as height

    private int printQty = 1;

    // Barcode defaults from ^BY
    private int barcodeNarrow = 2;
    private int barcodeHeight = 80;

    // Pending barcode / QR parameters (set by ^BC/^BA/^BQ, consumed by ^FD)
    private String  pendingType             = null;   // "BARCODE" | "QR" | null
    private int     pendingBarcodeType      = BC_CODE128;
    private int     pendingBarcodeRotation  = SLCSEmul.ROTATE_0;
    private int     pendingBarcodeHeight    = 80;
    private boolean pendingBarcodeHRI       = true;

    private int pendingQrModel    = QR_MODEL2;
    private int pendingQrModule   = 4;
    private int pendingQrEcc      = 1;

    // =========================================================================
    //  Public API
    // =========================================================================

    /**
     * Convert a ZPL label string to a byte array of SLCS commands.
     *
     * @param zpl       raw ZPL text
     * @param copies    number of copies (overrides ^PQ when &gt; 0)
     * @return          SLCS byte array
     */
    public static byte[] convert(String zpl, int copies) {
        // A fresh instance per call means ^LH, ^BY, font and pending settings never carry over
        // from one label to the next.
        return new ZplToSlcsConverter().doConvert(zpl, copies);
    }

    /**
     * Convert a ZPL label string printing a single copy.
     */
    public static byte[] convert(String zpl) {
        return convert(zpl, 1);
    }

    // =========================================================================
    //  Internal
    // =========================================================================

    private byte[] doConvert(String zpl, int copies) {
        // Null or empty input returns an empty array without touching the emulator.
        if (zpl == null || zpl.isEmpty()) return new byte[0];

        SLCSEmul emul = SLCSEmul.getInstance();
        emul.BufferClear();

        // Reset state for each label
        curRotation           = SLCSEmul.ROTATE_0;
        pendingBarcodeRotation = SLCSEmul.ROTATE_0;

        List<String> tokens = tokenize(zpl);
        for (String token : tokens) {
            processToken(emul, token);
        }

        // A positive copies argument always wins over ^PQ. The one-argument convert passes 1, so
        // ^PQ only takes effect when copies is zero or negative.
        emul.AddPrints(copies > 0 ? copies : printQty, 1);
        return emul.PopAll();
    }

    // -------------------------------------------------------------------------
    //  Tokeniser  – split on ^ and filter empties
    // -------------------------------------------------------------------------

    private List<String> tokenize(String zpl) {
        List<String> out = new ArrayList<>();
        // Replace newlines / carriage returns so the regex works cleanly
        String norm = zpl.replace("\r", "").replace("\n", "");
        // Splitting on every ^ puts each command with its parameters into its own token, so ^FD
        // and ^FS always arrive as separate tokens.
        for (String part : norm.split("\\^")) {
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }

    // -------------------------------------------------------------------------
    //  Token dispatcher
    // -------------------------------------------------------------------------

    private void processToken(SLCSEmul emul, String token) {
        if (token == null || token.isEmpty()) return;
        // The upper-case copy is used only for matching; parameters are taken from the original
        // token, so field data keeps its case.
        String t = token.toUpperCase();

        try {
            if      (t.startsWith("XA") || t.startsWith("XZ"))  { /* label start/end — no-op */ }
            else if (t.startsWith("LH"))  parseLabelHome(token.substring(2));
            else if (t.startsWith("FO"))  parseFieldOrigin(token.substring(2));
            else if (t.startsWith("FT"))  parseFieldOrigin(token.substring(2));   // treat as absolute
            else if (t.startsWith("CF"))  parseChangeFont(token.substring(2));
            else if (t.startsWith("A"))   parseFont(token.substring(1));
            else if (t.startsWith("BY"))  parseBarcodeDefaults(token.substring(2));
            else if (t.startsWith("BC"))  parseBarcodeCmd(token.substring(2), BC_CODE128);
            else if (t.startsWith("BA"))  parseBarcodeCmd(token.substring(2), BC_CODE39);
            else if (t.startsWith("BE"))  parseBarcodeCmd(token.substring(2), BC_EAN8);
            else if (t.startsWith("BU"))  parseBarcodeCmd(token.substring(2), BC_UPC_A);
            else if (t.startsWith("BJ"))  parseBarcodeCmd(token.substring(2), BC_I2OF5);
            else if (t.startsWith("BK"))  parseBarcodeCmd(token.substring(2), BC_CODABAR);
            else if (t.startsWith("B3"))  parseBarcodeCmd(token.substring(2), BC_CODE93);
            else if (t.startsWith("BQ"))  parseQrCmd(token.substring(2));
            else if (t.startsWith("FD"))  drawField(emul, extractFDData(token.substring(2)));
            else if (t.startsWith("FS"))  { pendingType = null; }
            else if (t.startsWith("GB"))  parseGraphicBox(emul, token.substring(2));
            else if (t.startsWith("PQ"))  parsePQ(token.substring(2));
            // all other ZPL commands are silently ignored
        } catch (Exception e) {
            // A failing token is logged and skipped, and the remaining tokens are still processed.
            Log.w(TAG, "Token [" + token + "]: " + e.getMessage());
        }
    }

    // =========================================================================
    //  Individual command parsers
    // =========================================================================

    /** ^LHx,y */
    private void parseLabelHome(String p) {
        String[] a = split(p, 2);
        homeX = parseInt(a, 0, 0);
        homeY = parseInt(a, 1, 0);
    }

    /** ^FOx,y  /  ^FTx,y  (both treated as absolute) */
    private void parseFieldOrigin(String p) {
        String[] a = split(p, 3);
        // Offsets are added to the ^LH values current at this point, so a later ^LH does not move
        // fields placed before it.
        curX = homeX + parseInt(a, 0, 0);
        curY = homeY + parseInt(a, 1, 0);
    }

    /** ^Ar,h,w  –  Font name/rotation, height (dots), width (dots)
     *  Rotation char: N=0°, R=90°, I=180°, B=270° */
    private void parseFont(String p) {
        if (p.isEmpty()) return;
        int i = 0;
        // Skip the font name character; a letter right after it is the rotation
        i++;
        if (i < p.length() && Character.isLetter(p.charAt(i))) {
            curRotation = zplRotation(p.charAt(i));
            i++;
        }
        // Remaining: ,h,w
        String rest = i < p.length() && p.charAt(i) == ',' ? p.substring(i + 1) : p.substring(i);
        // The -1 limit keeps empty fields, and an empty field leaves the current value as is, so
        // "N,,20" changes only the width.
        String[] a = rest.split(",", -1);
        // Height
        if (a.length > 0 && !a[0].trim().isEmpty()) fontHeight = parseInt(a, 0, fontHeight);
        // Width
        if (a.length > 1 && !a[1].trim().isEmpty()) fontWidth  = parseInt(a, 1, 0);
    }

    /** ^CFname,h,w — change font by ZPL built-in name (ignored, keep current settings but update size) */
    private void parseChangeFont(String p) {
        String[] a = split(p, 3);
        // parts: name, height, width
        fontHeight = parseInt(a, 1, fontHeight);
        // A missing width resets to 0, so the width follows the height again, while a missing
        // height keeps the previous one.
        fontWidth  = parseInt(a, 2, 0);
    }

    /** ^BYw,r,h  */
    private void parseBarcodeDefaults(String p) {
        String[] a = split(p, 3);
        // An empty narrow width or height keeps the previous value.
        barcodeNarrow = parseInt(a, 0, barcodeNarrow);
        // ratio (a[1]) is ignored
        barcodeHeight = parseInt(a, 2, barcodeHeight);
    }

    /**
     * ^BC / ^BA / ^BE / ^BU / ^BJ / ^BK / ^B3  –  barcode symbology
     * Format: ^BCo,h,f,g,e,m   (orientation, height, human-readable, …)
     * We only use: o (orientation), h (height), f (human-readable)
     */
    private void parseBarcodeCmd(String p, int bcType) {
        String[] a = split(p, 4);
        pendingType            = "BARCODE";
        pendingBarcodeType     = bcType;
        // An empty orientation gives ROTATE_0, not the current font rotation.
        pendingBarcodeRotation = a[0].isEmpty() ? SLCSEmul.ROTATE_0
                                  : zplRotation(a[0].trim().charAt(0));
        // An empty height falls back to the ^BY height, so ^BY only affects barcodes that come
        // after it.
        // ^BK and ^B3 (BC_CODABAR and BC_CODE93 here) carry a check-digit flag before the height.
        int s = (bcType == BC_CODABAR || bcType == BC_CODE93) ? 1 : 0;
        pendingBarcodeHeight   = parseInt(a, 1 + s, barcodeHeight);
        // HRI flag: the argument after the height == "N" → no HRI, otherwise yes
        pendingBarcodeHRI      = a.length < 3 + s || !"N".equalsIgnoreCase(a[2 + s].trim());
    }

    /**
     * ^BQ,o,m,e,q  –  QR Code
     * Fields: o=orientation(N/R/I/B), m=model(1/2), e=magnification(1-10), q=ECC(H/Q/M/L)
     */
    private void parseQrCmd(String p) {
        String[] a = split(p, 4);
        pendingType            = "QR";
        // Any model other than 1, including an empty or non-numeric one, becomes model 2.
        pendingQrModel         = parseInt(a, 1, QR_MODEL2) == QR_MODEL1 ? QR_MODEL1 : QR_MODEL2;
        pendingQrModule        = parseInt(a, 2, 4);
        String ecc             = a.length > 3 ? a[3].trim() : "M";
        // A missing or empty level means M, which maps to 1.
        pendingQrEcc           = qrEcc(ecc.isEmpty() ? 'M' : ecc.charAt(0));
        // Orientation (a[0]) is ignored; QR codes are always drawn unrotated
        pendingBarcodeRotation = SLCSEmul.ROTATE_0;
    }

    /**
     * Returns the ^FD field data, without a trailing ^FS if one is present.
     */
    private String extractFDData(String p) {
        // Strip trailing ^FS if the parser didn't already split it.
        String upper = p.toUpperCase();
        if (upper.endsWith("^FS")) p = p.substring(0, p.length() - 3);
        return p;
    }

    /**
     * Emits the field content using whatever barcode/font mode is pending.
     */
    private void drawField(SLCSEmul emul, String data) {
        if ("BARCODE".equals(pendingType)) {
            int hri = pendingBarcodeHRI ? 2 : 0;
            // wideRatio: use 2× narrow as default (consistent with ^BY ratio ignored)
            int wideBar = barcodeNarrow * 2;
            emul.Add1DBarcode(curX, curY,
                              pendingBarcodeType,
                              pendingBarcodeHeight,
                              barcodeNarrow, wideBar,
                              pendingBarcodeRotation,
                              hri,
                              data);
        } else if ("QR".equals(pendingType)) {
            // Field data starts with an error-level/mode prefix such as "QA,".
            String qr = (data.length() > 2 && data.charAt(2) == ',') ? data.substring(3) : data;
            emul.AddQRCode(curX, curY,
                           pendingQrModel,
                           pendingQrModule,
                           pendingQrEcc,
                           pendingBarcodeRotation,
                           qr);
        } else {
            // Plain text via vector font
            int h = fontHeight > 0 ? fontHeight : 30;
            // A width of 0 makes glyphs as wide as they are high, e.g. height 30 gives 30 by 30.
            int w = fontWidth  > 0 ? fontWidth  : h;
            emul.AddVectorFont(curX, curY,
                               (byte) curRotation,
                               SLCSEmul.VF_ASCII,
                               h,
                               data,
                               false, false, false,
                               SLCSEmul.VF_ALIGN_LEFT,
                               (byte) SLCSEmul.CS_1_BYTE,
                               0,
                               "",
                               w);
        }
        // Pending barcode or QR mode lasts for one field only; a later ^FD without a new barcode
        // command prints as text.
        pendingType = null;
    }

    /** ^GBw,h,t,[C],[W]  –  box / line */
    private void parseGraphicBox(SLCSEmul emul, String p) {
        String[] a = split(p, 5);
        int w  = parseInt(a, 0, 1);
        int h  = parseInt(a, 1, 1);
        int t  = parseInt(a, 2, 1);
        // Only a fourth parameter of W sets the fill flag; any other value or none leaves it 0.
        boolean fill = a.length > 3 && "W".equalsIgnoreCase(a[3].trim());
        // The box spans from the field origin by width and height, e.g. origin (50,100) with
        // ^GB200,3,3 gives (50,100) to (250,103).
        int x2 = curX + w;
        int y2 = curY + h;
        emul.AddDrawBlock(curX, curY, x2, y2, t, fill ? 1 : 0);
    }

    /** ^PQq / ^PQq,p,r,o  –  print quantity */
    private void parsePQ(String p) {
        String[] a = split(p, 1);
        // Only the quantity is read; an empty or invalid one resets it to 1.
        printQty = parseInt(a, 0, 1);
    }

    // =========================================================================
    //  Convenience helpers
    // =========================================================================

    /**
     * Map ZPL rotation character to SLCS rotation constant.
     * ZPL: N=0° R=90° I=180° B=270°
     */
    private int zplRotation(char c) {
        switch (Character.toUpperCase(c)) {
            case 'R': return SLCSEmul.ROTATE_90;
            case 'I': return SLCSEmul.ROTATE_180;
            case 'B': return SLCSEmul.ROTATE_270;
            case 'N':
            // Unknown rotation letters fall back to no rotation.
            default:  return SLCSEmul.ROTATE_0;
        }
    }

    /** Map ZPL QR error-correction char to SLCS level (L=0, M=1, Q=2, H=3) */
    private int qrEcc(char c) {
        switch (Character.toUpperCase(c)) {
            case 'H': return 3;
            case 'Q': return 2;
            case 'M': return 1;
            // Any letter other than H, Q or M maps to level 0.
            default:  return 0;
        }
    }

    /**
     * Split a comma-separated parameter string into at least {@code count} elements.
     * Missing trailing fields become empty strings.
     */
    private String[] split(String p, int count) {
        // The -1 limit keeps trailing empty fields. Short input is padded to count, e.g. "10,,5"
        // with count 4 becomes "10", "", "5", "". Longer input keeps its extra fields, and every
        // field is trimmed.
        String[] a = p.split(",", -1);
        if (a.length < count) {
            String[] b = new String[count];
            for (int i = 0; i < count; i++) {
                b[i] = i < a.length ? a[i].trim() : "";
            }
            return b;
        }
        for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
        return a;
    }

    private int parseInt(String[] a, int idx, int def) {
        // An index past the end, an empty field or a non-numeric field returns the default. Values
        // are not range-checked, so negatives pass through.
        if (idx >= a.length || a[idx].isEmpty()) return def;
        try { return Integer.parseInt(a[idx]); }
        catch (NumberFormatException e) { return def; }
    }
}
