/*
 * Drives a customer-facing sub-LCD through SubLcdHelper and turns its scanner replies into
 * ScanResult objects. Display and scan commands run one at a time on a single-thread executor
 * whose first task connects to the service. While a scan is armed, a HandlerThread calls readData
 * every 20 ms. Replies arrive in the callback registered during connection, which strips prefixes,
 * spots timeouts and ignorable update replies, and passes data through quickParse and then
 * enhanceWithMlKit. A caller arms one scan with scanCode and gets at most one result, or null on
 * timeout; after Release, calls that queue LCD work are rejected.
 */
package za.co.melsania.standalonetill.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.android.sublcdlibrary.SubLcdHelper;
import com.android.tools.r8.RecordTag;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ThirdPartyUtil {

    private static final String TAG = "GEN-LCD";

    /**
     * Poll message ids: handlePollMessage has cases only for MSG_REFRESH_SHOWRESULT and
     * MSG_UPGRADING_SYSTEM, while MSG_REFRESH_NO_SHOWRESULT is posted by the display methods and
     * removed by the LCD callback.
     */
    private static final int MSG_REFRESH_SHOWRESULT   = 17;
    private static final int MSG_REFRESH_NO_SHOWRESULT = 18;
    private static final int MSG_UPGRADING_SYSTEM      = 19;

    private final Context context;
    /**
     * Last command value set by a display or scan method on lcdExecutor. The LCD callback compares
     * its cmd argument with it when no scan callback is waiting; volatile so that thread sees the
     * latest write.
     */
    private volatile int cmdflag;

    /**
     * Label of the scan in progress, read only in log lines and cleared together with
     * scanResultCallback.
     */
    private volatile String activeScanType = "";

    private SubLcdHelper subLCD;

    private final HandlerThread mHandlerThread;
    private final Handler mHandler;

    /**
     * Set by initLCD on lcdExecutor and false until then, so display and scan calls made before
     * the connection attempt finishes return without queuing anything.
     */
    private volatile boolean ready_to_use_lcd_service = false;
    /**
     * True once SubLcdHelper.getInstance returned an instance; text, QR and Release check it,
     * while the bitmap and scan sends check only subLCD.
     */
    private boolean lcd_connected = false; // connect flag

    /**
     * One worker thread keeps LCD commands in submission order, and initLCD is the first task it
     * receives.
     */
    private final ExecutorService lcdExecutor    = Executors.newSingleThreadExecutor();
    private final ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();
    private volatile long lastLcdFrameMs = 0L;
    private ProcessCameraProvider cameraProvider;
    private final BarcodeScanner mlKitScanner = BarcodeScanning.getClient();

    // ─────────────────────────────────────────────────────────────────────────
    // Precompiled barcode format patterns (compiled once, reused forever)
    // ─────────────────────────────────────────────────────────────────────────
    private static final Pattern PAT_EAN_13 = Pattern.compile("\\d{13}");
    /**
     * Each pattern must match the whole string, so a 13-digit code never matches the 12- or
     * 8-digit pattern and the order of the checks does not change the outcome.
     */
    private static final Pattern PAT_UPC_A  = Pattern.compile("\\d{12}");
    private static final Pattern PAT_EAN_8  = Pattern.compile("\\d{8}");

    /**
     * Receives one ScanResult per armed scan, or null when the scanner reports a timeout.
     */
    public interface ScanResultCallback { void onScanResult(ScanResult result); }

    public ThirdPartyUtil(Context context) {
        this.context = context;

        // The LCD poll loop runs on its own HandlerThread
        mHandlerThread = new HandlerThread("SubLcdPoll");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        mHandlerThread.start();
        // handlePollMessage runs on the SubLcdPoll thread and always returns true, so
        // Handler.handleMessage is never reached.
        mHandler = new Handler(mHandlerThread.getLooper(), this::handlePollMessage);

        // The connection runs off the caller's thread; callers see its outcome only through
        // ready_to_use_lcd_service.
        lcdExecutor.execute(this::initLCD);
    }

    /**
     * The callback is stored before showScan so that a reply picked up by the poll loop finds it.
     * A second call replaces an earlier callback that has not fired, and the replaced one is never
     * called.
     */
    public void scanCode(ScanResultCallback callback) {
        scanResultCallback = callback;
        activeScanType     = "CODE_SCAN";
        Log.i(TAG, "scanCode: initiating code scan");
        // When the LCD service is absent, showScan returns at once and the stored callback stays
        // set without firing.
        showScan();
    }

    /**
     * State is cleared before anything else, so a late data reply takes the callback's inactive
     * path instead of being delivered. The stop command is queued only when the service was found.
     */
    public void stopScanning() {
        mHandler.removeMessages(MSG_REFRESH_SHOWRESULT);
        scanResultCallback = null;
        activeScanType     = "";
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            cameraProvider = null;
        }
        if (!ready_to_use_lcd_service) return;
        lcdExecutor.execute(() -> {
            try {
                if (subLCD != null) subLCD.doSendDataToSubLcd((byte) 0x32, new byte[]{0x00});
                Log.i(TAG, "stopScanning: stop command sent");
            } catch (Exception e) { Log.e(TAG, "stopScanning failed", e); }
        });
    }

    /**
     * Static, so it works without an instance. It is true when at least one installed service
     * resolves the sub-LCD service action, since queryIntentServices returns the matching
     * services.
     */
    public static boolean isXChengServiceAvailable(Context ctx) {
        Intent intent = new Intent("com.xcheng.sublcdservice.ISubLcdService");
        return !ctx.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }


    /** Display LCD text. Safe to call when LCD is absent — becomes a no-op. */
    public void showLCDText(String text) {
        // The ready flag is read on the caller's thread; the task then checks subLCD and
        // lcd_connected as well, because init can fail after the flag was set.
        if (!ready_to_use_lcd_service) return;
        lcdExecutor.execute(() -> {
            try {
                if (subLCD != null && lcd_connected) {
                    subLCD.sendText(text, Layout.Alignment.ALIGN_CENTER, 60);
                    cmdflag = 33;
                    // Posts MSG_REFRESH_NO_SHOWRESULT without delay, whereas the bitmap and QR
                    // paths post it after 300 ms.
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_NO_SHOWRESULT, 0);
                }
            } catch (Throwable t) { Log.e(TAG, "showLCDText failed", t); }
        });
    }

    /**
     * Sends the bitmap to the LCD and recycles it afterwards.
     * When the LCD is absent the bitmap is recycled right away.
     */
    private void sendLCDBitmapAndRecycle(Bitmap bitmap) {
        // Ownership of the bitmap passes to this method: it is recycled here when nothing can be
        // sent, and otherwise by the task, so callers must not touch it after the call.
        if (!ready_to_use_lcd_service || bitmap == null) {
            if (bitmap != null) bitmap.recycle();
            return;
        }
        lcdExecutor.execute(() -> {
            try {
                if (subLCD != null) {
                    subLCD.sendBitmap(bitmap);
                    cmdflag = 33;
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_NO_SHOWRESULT, 300);
                }
            } catch (Exception e) {
                Log.e(TAG, "showLCDBitmap failed", e);
            } finally {
                // Runs even when subLCD is null or sendBitmap throws, so the bitmap is recycled on
                // every path.
                bitmap.recycle();
            }
        });
    }

    /** Encode a QR code to LCD. Safe to call when LCD is absent — becomes a no-op. */
    public void showLCDQRcode(String text) {
        if (!ready_to_use_lcd_service) return;
        lcdExecutor.execute(() -> {
            try {
                if (subLCD != null && lcd_connected) {
                    subLCD.contentToConvertQRCode(text);
                    cmdflag = 33;
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_NO_SHOWRESULT, 300);
                }
            } catch (Exception e) { Log.e(TAG, "showLCDQRcode failed", e); }
        });
    }

    /**
     * Sets cmdflag to 49 for the callback's comparison and posts MSG_REFRESH_SHOWRESULT at once,
     * which starts readData polling every 20 ms until the callback or stopScanning removes the
     * message.
     */
    public void showScan() {
        if (!ready_to_use_lcd_service) return;
        lcdExecutor.execute(() -> {
            try {
                if (subLCD != null) {
                    subLCD.sendScan();
                    cmdflag = 49;
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_SHOWRESULT, 0);
                }
            } catch (Exception e) { Log.e(TAG, "showScan failed", e); }
        });
    }

    /**
     * Pending handler messages are dropped before the poll thread quits. shutdown lets already
     * queued LCD tasks finish but rejects new ones, so any later call that queues LCD work throws
     * RejectedExecutionException.
     */
    public void Release() {
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quitSafely();
        lcdExecutor.shutdown();
        cameraExecutor.shutdown();
        mlKitScanner.close();
        // Attempted only after getInstance succeeded; any throwable is logged, so Release does not
        // throw from this step.
        try { if (lcd_connected && subLCD != null) subLCD.removeSubCallback(); }
        catch (Throwable t) { Log.e(TAG, "Release failed", t); }
    }

    /**
     * Connects to the sub-LCD service if it is installed and registers the
     * callback that receives scan results and command replies.
     */
    private synchronized void initLCD() {
        try {
            // Steps run in order: check that the service exists, fetch the helper, init it, then
            // register the reply callback. Any throwable clears subLCD, so queued tasks and the
            // poll handler skip the device.
            ready_to_use_lcd_service = isXChengServiceAvailable(context);

            if (!ready_to_use_lcd_service) return;

            subLCD = SubLcdHelper.getInstance();
            if (subLCD == null) {
                return;
            }

            // Set before init, so it stays true even if init or SetCalBack throws afterwards.
            lcd_connected = true;

            subLCD.init(context);

            subLCD.SetCalBack((str, i) -> {
                Log.d(TAG, "cb raw='" + str + "' cmd=" + i
                        + " hasCb=" + (scanResultCallback != null));
                // Null or empty replies are dropped before any state changes.
                if (TextUtils.isEmpty(str)) return;

                String payload = stripScanPrefix(str);

                // The volatile field is read once, so the instance that is checked is the one that
                // is called, even if another thread changes the field meanwhile.
                final ScanResultCallback active = scanResultCallback;
                if (active != null) {
                    // A timeout ends the scan: polling stops and state is cleared before the
                    // callback receives null. Matching ignores case, e.g. a payload of SCANTIMEOUT
                    // counts.
                    if (isScanTimeout(payload)) {
                        Log.i(TAG, "[" + activeScanType + "] timeout → null");
                        mHandler.removeMessages(MSG_REFRESH_SHOWRESULT);
                        ScanResultCallback cb = active;
                        scanResultCallback = null;
                        activeScanType = "";
                        cb.onScanResult(null);
                        return;
                    }
                    // A reply counts as data only if the stripped payload is non-empty and neither
                    // it nor the raw reply is one of the four update replies.
                    if (!payload.isEmpty()
                            && !isNeglectableUpdate(payload)
                            && !isNeglectableUpdate(str)) {
                        mHandler.removeMessages(MSG_REFRESH_SHOWRESULT);
                        ScanResultCallback cb = active;
                        String capturedType = activeScanType;
                        // Cleared before the ML Kit work starts, so a second data reply during
                        // enhancement takes the inactive path rather than reaching cb again.
                        scanResultCallback = null;
                        activeScanType = "";
                        Log.i(TAG, "[" + capturedType + "] payload=" + payload + " cmd=" + i);
                        enhanceWithMlKit(quickParse(payload), cb);
                        return;
                    }
                    Log.i(TAG, "[" + activeScanType + "] ignoring non-data reply='" + str + "' cmd=" + i);
                    return;
                }

                // Inactive path: datatrigger only.
                if (i == cmdflag) {
                    // Only cmd 0 gets the update-reply filter here; for any other cmd equal to
                    // cmdflag, an update reply still cancels the polls below.
                    if (i == 0 && isNeglectableUpdate(str)) {
                        Log.i(TAG, "neglect: " + str); return;
                    }
                    // A reply whose cmd equals cmdflag stops both the scan poll and the pending
                    // display message; nothing reaches callers on this path.
                    mHandler.removeMessages(MSG_REFRESH_SHOWRESULT);
                    mHandler.removeMessages(MSG_REFRESH_NO_SHOWRESULT);
                    Log.i(TAG, "datatrigger result=" + str + " cmd=" + i);
                }
            });

        } catch (Throwable t) {
            Log.e(TAG, "LCD init failed", t);
            subLCD = null;
        }
    }

    /**
     * Poll handler. MSG_REFRESH_SHOWRESULT calls readData() and re-arms
     * itself every 20 ms; MSG_UPGRADING_SYSTEM starts that loop.
     */
    private boolean handlePollMessage(Message msg) {
        try {
            // With no helper, the message is consumed without being re-armed, so the poll loop
            // ends.
            if (subLCD == null) return true;
            switch (msg.what) {
                case MSG_REFRESH_SHOWRESULT:
                    // Removing first keeps exactly one pending poll, even if showScan queued
                    // another. 20 ms is about 50 reads a second. The next poll is armed before
                    // readData so a callback run inside readData can cancel it.
                    mHandler.removeMessages(MSG_REFRESH_SHOWRESULT);
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_SHOWRESULT, 20);
                    subLCD.readData();
                    break;
                case MSG_UPGRADING_SYSTEM:
                    // Posts an immediate poll, which then keeps re-arming itself.
                    mHandler.sendEmptyMessage(MSG_REFRESH_SHOWRESULT);
                    break;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Poll handler error", t);
        }
        // Returning true for every message, including ids with no case, marks it handled.
        return true;
    }

    /**
     * Immutable value for one scan: code text, symbology name and value-type name. equals,
     * hashCode and toString all use the three fields in the same order, so results with equal
     * fields are interchangeable as map keys.
     */
    public static final class ScanResult extends RecordTag {
        private final String code, codeType, valueType;
        public ScanResult(String code, String codeType, String valueType) {
            this.code = code; this.codeType = codeType; this.valueType = valueType;
        }

        public String code() { return code; }
        public String codeType() { return codeType; }
        public String valueType() { return valueType; }

        @Override
        public final boolean equals(final Object o) {
            return recordEquals(o);
        }

        @Override
        public final int hashCode() {
            return ScanResultRecordHelper.hash(code, codeType, valueType);
        }

        @Override
        public final String toString() {
            // The names are one ';'-joined string in the order of recordFieldsAsObjects, giving
            // e.g. ScanResult[code=5012345678900, codeType=EAN_13, valueType=PRODUCT].
            return ScanResultRecordHelper.recordToString(recordFieldsAsObjects(), ScanResult.class, "code" + ';' + "codeType" + ';' + "valueType");
        }

        private boolean recordEquals(final Object o) {
            // Null and any object that is not a ScanResult compare unequal; the fields are
            // compared null-safely.
            if (o instanceof ScanResult) {
                ScanResult that = (ScanResult) o;
                return Objects.equals(code, that.code)
                        && Objects.equals(codeType, that.codeType)
                        && Objects.equals(valueType, that.valueType);
            }
            return false;
        }

        private Object[] recordFieldsAsObjects() {
            return new Object[] {
                    code, codeType, valueType,
            };
        }
    }

    // volatile: set by callers, read and cleared from the LCD callback
    private volatile ScanResultCallback scanResultCallback;

    /**
     * Parse protocol string → ScanResult.
     * A leading "]" symbology identifier selects the code type; otherwise
     * the digit count is used to guess a product barcode.
     */
    private static ScanResult quickParse(String raw) {
        // Protocol: ]<typeLetter><symbologyLetter><data>
        if (raw != null && raw.length() >= 3 && raw.charAt(0) == ']') {
            // The header path needs at least three chars; e.g. ]E05012345678900 gives t='E',
            // sub='0' and data 5012345678900, hence EAN_13. An unlisted header letter falls
            // through to the digit checks, which cannot match because of the leading ']', so it
            // ends as CODE_128 with the header kept in code.
            char t   = raw.charAt(1);
            char sub = raw.charAt(2);
            String data = raw.substring(3);
            // For 'E', only sub '4' selects EAN_8; any other sub letter gives EAN_13.
            if (t=='E') return new ScanResult(data, sub=='4'  ? "EAN_8"    : "EAN_13",       "UNKNOWN");
            if (t=='F') return new ScanResult(data, "CODE_93",   "UNKNOWN");
            if (t=='I') return new ScanResult(data, "ITF",      "UNKNOWN");
            if (t=='L') return new ScanResult(data, "PDF_417",  "UNKNOWN");
            if (t=='Q') return new ScanResult(data, "QR_CODE",  "UNKNOWN");
            if (t=='X') return new ScanResult(data, "DATA_MATRIX",   "UNKNOWN");
            // For 'e', sub '1' gives RSS_EXPANDED and anything else gives RSS_14.
            if (t=='e') return new ScanResult(data, sub=='1' ? "RSS_EXPANDED" : "RSS_14",         "UNKNOWN");
            if (t=='z') return new ScanResult(data, "AZTEC",    "UNKNOWN");
            switch (t) {
                case 'A': return new ScanResult(data, "CODE_39",    "UNKNOWN");
                case 'B': return new ScanResult(data, "CODABAR",         "UNKNOWN");
                case 'C': return new ScanResult(data, "CODE_128",        "UNKNOWN");
                default:  break;
            }
        }
        // No known "]" header — use length as a best-effort symbology guess
        // so callers always have a usable codeType immediately.
        if (raw != null) {
            // Headerless all-digit text maps by exact length: 13 to EAN_13, 12 to UPC_A, 8 to
            // EAN_8, each with valueType PRODUCT; e.g. 96385074 is EAN_8.
            if (PAT_EAN_13.matcher(raw).matches())
                return new ScanResult(raw, "EAN_13", "PRODUCT");
            if (PAT_UPC_A.matcher(raw).matches())
                return new ScanResult(raw, "UPC_A",  "PRODUCT");
            if (PAT_EAN_8.matcher(raw).matches())
                return new ScanResult(raw, "EAN_8",  "PRODUCT");
        }
        // Everything else, including null and digit strings of other lengths such as 10, becomes
        // CODE_128 with UNKNOWN value type.
        return new ScanResult(raw, "CODE_128", "UNKNOWN");
    }

    /**
     * Product barcodes are returned directly with valueType PRODUCT. Any other
     * code is re-encoded in its symbology and run through ML Kit to get the
     * format and value type; on any failure the quick-parse result is returned.
     */
    private void enhanceWithMlKit(ScanResult base, ScanResultCallback cb) {
        // Product codes reach cb at once on the calling thread. On every other path cb is called
        // exactly once: here if encoding throws, or later from whichever ML Kit Task listener
        // runs.
        if (isProductBarcode(base.codeType)) {
            // Sym is already a product symbology — skip encoding entirely
            cb.onScanResult(new ScanResult(base.code, base.codeType, "PRODUCT"));
            return;
        }

        try {
            // Encoding throws for data that the chosen format's writer rejects, and the catch
            // below then returns the quick-parse result unchanged.
            BarcodeFormat zxingFmt = toZxingFormat(base.codeType);
            com.google.zxing.common.BitMatrix matrix = new MultiFormatWriter()
                    .encode(base.code, zxingFmt, 200, 100);
            // The sizes are read back from the matrix rather than assumed to be 200 by 100.
            int w = matrix.getWidth(), h = matrix.getHeight();
            // Row-major fill: module (x, y) goes to pixels[y*w + x], black when set and white
            // otherwise.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            Bitmap qrBmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            mlKitScanner
                    .process(InputImage.fromBitmap(qrBmp, 0))
                    .addOnSuccessListener(barcodes -> {
                        // Only one of the two listeners runs, and each one recycles the bitmap.
                        qrBmp.recycle();
                        if (!barcodes.isEmpty()) {
                            // Only the first detected barcode is used; an empty list falls back to
                            // the quick-parse result.
                            Barcode bc = barcodes.get(0);
                            String codeType  = fromMlKitFormat(bc.getFormat());
                            String valueType = fromMlKitValueType(bc.getValueType());
                            Log.i(TAG, "ML Kit: codeType=" + codeType + " valueType=" + valueType);
                            // Keep the original scanned code; only the types come from ML Kit.
                            cb.onScanResult(new ScanResult(base.code, codeType, valueType));
                        } else {
                            cb.onScanResult(base);
                        }
                    })
                    .addOnFailureListener(e -> {
                        qrBmp.recycle();
                        Log.w(TAG, "ML Kit failed — using quick parse", e);
                        cb.onScanResult(base);
                    });
        } catch (Exception e) {
            Log.w(TAG, "enhanceWithMlKit encode failed — using quick parse", e);
            cb.onScanResult(base);
        }
    }

    /**
     * Throws NullPointerException on null, as any switch on a String does. The four symbologies
     * listed make enhanceWithMlKit skip ML Kit.
     */
    private static boolean isProductBarcode(String sym) {
        switch (sym) {
            case "EAN_8":  case "EAN_13":
            case "UPC_A":  case "UPC_E":
                return true;
            default:
                return false;
        }
    }

    /**
     * Exact, case-sensitive comparison against four fixed replies; the callback applies it to both
     * the stripped payload and the raw reply.
     */
    private static boolean isNeglectableUpdate(String s) {
        return s.equals("updatalogo")
            || s.equals("updatafilenameok")
            || s.equals("updatauImage")
            || s.equals("updataok");
    }

    /**
     * Lowercases with Locale.ROOT so the result does not depend on the device locale; e.g.
     * SCANTIMEOUT and Timeout match, but timeout with a trailing space does not.
     */
    private static boolean isScanTimeout(String s) {
        String lower = s.toLowerCase(java.util.Locale.ROOT);
        return lower.equals("scandatatimeout")
            || lower.equals("scantimeout")
            || lower.equals("timeout");
    }

    /**
     * Prefixes are tested on a lowercased copy but cut from the original, so the data keeps its
     * case. The colon forms come first so the colon is not left behind: ScanDataOK:5012 loses 11
     * chars to give 5012, and scandataok 5012 loses 10 and trims to 5012.
     */
    private static String stripScanPrefix(String raw) {
        final String PREFIX = "scandataok";
        String lower = raw.toLowerCase(java.util.Locale.ROOT);
        if (lower.startsWith("scandataok:")) return raw.substring(PREFIX.length() + 1).trim();
        if (lower.startsWith("scanresult:")) return raw.substring(11).trim();
        if (lower.startsWith(PREFIX))       return raw.substring(PREFIX.length()).trim();
        return raw.trim();
    }


    /**
     * Names with no case, including RSS_14 and RSS_EXPANDED from quickParse, fall to CODE_128.
     */
    private static BarcodeFormat toZxingFormat(String codeType) {
        switch (codeType) {
            case "CODE_39":     return BarcodeFormat.CODE_39;
            case "CODE_93":     return BarcodeFormat.CODE_93;
            case "CODABAR":     return BarcodeFormat.CODABAR;
            case "ITF":         return BarcodeFormat.ITF;
            case "UPC_A":       return BarcodeFormat.UPC_A;
            case "UPC_E":       return BarcodeFormat.UPC_E;
            case "EAN_8":       return BarcodeFormat.EAN_8;
            case "EAN_13":      return BarcodeFormat.EAN_13;
            case "QR_CODE":     return BarcodeFormat.QR_CODE;
            case "PDF_417":     return BarcodeFormat.PDF_417;
            case "DATA_MATRIX": return BarcodeFormat.DATA_MATRIX;
            case "AZTEC":       return BarcodeFormat.AZTEC;
            case "CODE_128":
            default:            return BarcodeFormat.CODE_128;
        }
    }

    /** Maps a ML Kit format constant to our codeType string. */
    private static String fromMlKitFormat(int fmt) {
        // ML Kit format ints become the same names that quickParse and toZxingFormat use; any
        // format not listed becomes UNKNOWN.
        switch (fmt) {
            case Barcode.FORMAT_CODE_128:   return "CODE_128";
            case Barcode.FORMAT_CODE_39:    return "CODE_39";
            case Barcode.FORMAT_CODE_93:    return "CODE_93";
            case Barcode.FORMAT_CODABAR:    return "CODABAR";
            case Barcode.FORMAT_ITF:        return "ITF";
            case Barcode.FORMAT_EAN_13:     return "EAN_13";
            case Barcode.FORMAT_EAN_8:      return "EAN_8";
            case Barcode.FORMAT_UPC_A:      return "UPC_A";
            case Barcode.FORMAT_UPC_E:      return "UPC_E";
            case Barcode.FORMAT_QR_CODE:    return "QR_CODE";
            case Barcode.FORMAT_PDF417:     return "PDF_417";
            case Barcode.FORMAT_DATA_MATRIX: return "DATA_MATRIX";
            case Barcode.FORMAT_AZTEC:      return "AZTEC";
            default:                        return "UNKNOWN";
        }
    }

    /**
     * Each listed value-type int maps to one name, and any other value gives UNKNOWN.
     */
    private static String fromMlKitValueType(int valType) {
        switch (valType) {
            case Barcode.TYPE_PRODUCT:         return "PRODUCT";
            case Barcode.TYPE_URL:             return "URL";
            case Barcode.TYPE_WIFI:            return "WIFI";
            case Barcode.TYPE_PHONE:           return "PHONE";
            case Barcode.TYPE_CONTACT_INFO:    return "CONTACT_INFO";
            case Barcode.TYPE_CALENDAR_EVENT:  return "CALENDAR_EVENT";
            case Barcode.TYPE_EMAIL:           return "EMAIL";
            case Barcode.TYPE_ISBN:            return "ISBN";
            case Barcode.TYPE_SMS:             return "SMS";
            case Barcode.TYPE_GEO:             return "GEO";
            case Barcode.TYPE_DRIVER_LICENSE:  return "DRIVER_LICENSE";
            case Barcode.TYPE_TEXT:            return "TEXT";
            default:                           return "UNKNOWN";
        }
    }
}
