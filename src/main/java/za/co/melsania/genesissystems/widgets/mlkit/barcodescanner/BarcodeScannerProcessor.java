package za.co.melsania.genesissystems.widgets.mlkit.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import za.co.melsania.genesissystems.widgets.mlkit.vision.GraphicOverlay;

/**
 * Reads barcodes from camera frames with ML Kit, outlines them on the overlay and reports each
 * one's value. The same value is not reported again until another value is read or
 * REPEAT_DELAY_MS have passed, so a barcode held in front of the camera counts as one scan.
 */
public class BarcodeScannerProcessor {

    private static final String TAG = "BarcodeProcessor";
    private static final long REPEAT_DELAY_MS = 2000;

    /**
     * A barcode was read: result is ML Kit's barcode, barcode its raw value ("" when it has none),
     * code its format (one of Barcode.FORMAT_*).
     */
    public interface OnResultCallback {
        void onResult(Barcode result, String barcode, int code);
    }

    private final BarcodeScanner barcodeScanner;
    private final String prefix;
    private OnResultCallback onResultCallback;
    private String lastValue = "";
    private long lastReportTime;
    private boolean stopped;

    /**
     * Only values that begin with prefix are reported ("" reports every value). A zoom callback,
     * when given, lets ML Kit zoom the camera in on a barcode too small to read.
     */
    public BarcodeScannerProcessor(Context context, String prefix, ZoomSuggestionOptions.ZoomCallback zoomCallback) {
        this.prefix = prefix != null ? prefix : "";
        BarcodeScannerOptions.Builder builder = new BarcodeScannerOptions.Builder();
        if (zoomCallback != null) {
            builder.setZoomSuggestionOptions(new ZoomSuggestionOptions.Builder(zoomCallback).build());
        }
        barcodeScanner = BarcodeScanning.getClient(builder.build());
    }

    public void setOnResultCallback(OnResultCallback onResultCallback) {
        this.onResultCallback = onResultCallback;
    }

    /**
     * Reads one NV21 frame; done runs when the frame's buffer may be reused, whatever the outcome.
     */
    public void processByteArray(byte[] data, int width, int height, int rotationDegrees, GraphicOverlay overlay, Runnable done) {
        if (stopped) {
            done.run();
            return;
        }
        InputImage image;
        try {
            image = InputImage.fromByteArray(data, width, height, rotationDegrees, InputImage.IMAGE_FORMAT_NV21);
        } catch (RuntimeException e) {
            Log.e(TAG, "Bad frame: " + e);
            done.run();
            return;
        }
        barcodeScanner.process(image)
                .addOnSuccessListener(barcodes -> {
                    if (stopped) return;
                    if (overlay != null) {
                        overlay.clear();
                        for (Barcode barcode : barcodes) {
                            overlay.add(new BarcodeGraphic(overlay, barcode));
                        }
                    }
                    for (Barcode barcode : barcodes) {
                        report(barcode);
                    }
                })
                .addOnFailureListener(e -> Log.e(TAG, "Barcode detection failed: " + e))
                .addOnCompleteListener(task -> done.run());
    }

    private void report(Barcode barcode) {
        String value = barcode.getRawValue() != null ? barcode.getRawValue() : "";
        if (!value.startsWith(prefix)) return;
        long now = SystemClock.elapsedRealtime();
        if (value.equals(lastValue) && now - lastReportTime < REPEAT_DELAY_MS) {
            lastReportTime = now;
            return;
        }
        lastValue = value;
        lastReportTime = now;
        if (onResultCallback != null) {
            onResultCallback.onResult(barcode, value, barcode.getFormat());
        }
    }

    /**
     * Closes the detector; frames handed in afterwards are skipped.
     */
    public void stop() {
        stopped = true;
        barcodeScanner.close();
    }

    /**
     * The outline of a barcode on the overlay.
     */
    private static class BarcodeGraphic extends GraphicOverlay.Graphic {
        private final Barcode barcode;
        private final Paint paint = new Paint();

        BarcodeGraphic(GraphicOverlay overlay, Barcode barcode) {
            super(overlay);
            this.barcode = barcode;
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4.0f);
        }

        @Override
        public void draw(Canvas canvas) {
            if (barcode.getBoundingBox() == null) return;
            canvas.drawRect(translateRect(new RectF(barcode.getBoundingBox())), paint);
        }
    }
}
