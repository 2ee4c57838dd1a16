package za.co.melsania.genesissystems.views;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.HashSet;
import java.util.Set;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.widgets.mlkit.barcodescanner.BarcodeScannerProcessor;
import za.co.melsania.genesissystems.widgets.mlkit.vision.CameraSource;
import za.co.melsania.genesissystems.widgets.mlkit.vision.CameraSourcePreview;
import za.co.melsania.genesissystems.widgets.mlkit.vision.GraphicOverlay;
import za.co.melsania.genesissystems.widgets.mlkit.vision.preference.PreferenceUtils;

/**
 * Camera barcode scanner (ML Kit), opened by MyAppActivity.ScanBarcode_MLKIT.
 * In: BARCODE_FORMATS, the formats to accept as scanner settings name them ("EAN13, QR", see
 * setting 28); empty accepts every format.
 * Out: RESULT_OK with SCAN_CODE (the value read) and SCAN_FORMAT (its format by the same names);
 * RESULT_CANCELED when the user cancels, the camera permission is refused or the camera fails.
 * Settings: 22 beep on scan, 23 lock orientation, 24 prompt.
 */
public class MLKITActivity extends AppCompatActivity {

    private static final String TAG = "MLKITActivity";
    private static final int REQUEST_CAMERA_PERMISSION = 1001;

    private static final String[] FORMAT_NAMES = {"EAN13", "CODE39", "CODE128", "CODE93", "QR", "EAN8", "PDF417", "UPC_E", "UPC_A", "CODABAR", "DATAMATRIX"};
    private static final int[] FORMAT_CODES = {Barcode.FORMAT_EAN_13, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_93,
            Barcode.FORMAT_QR_CODE, Barcode.FORMAT_EAN_8, Barcode.FORMAT_PDF417, Barcode.FORMAT_UPC_E, Barcode.FORMAT_UPC_A,
            Barcode.FORMAT_CODABAR, Barcode.FORMAT_DATA_MATRIX};

    private CameraSource cameraSource = null;
    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;
    private ToneGenerator toneGenerator;
    private final Set<Integer> acceptedFormats = new HashSet<>();
    private boolean beepOnScan = false;
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mlkit);

        String formats = getIntent().getStringExtra("BARCODE_FORMATS");
        if (formats != null) {
            for (String format : formats.split(",")) {
                int code = formatCode(format.trim());
                if (code != Barcode.FORMAT_UNKNOWN) acceptedFormats.add(code);
            }
        }

        beepOnScan = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 22).equalsIgnoreCase("Y");
        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 23).equalsIgnoreCase("Y")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        preview = findViewById(R.id.preview_view);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        TextView txtPrompt = findViewById(R.id.txtPrompt);
        txtPrompt.setText(Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 24), "Scan a Barcode/QRCode"));

        ToggleButton facingSwitch = findViewById(R.id.facing_switch);
        facingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (cameraSource != null) {
                cameraSource.setFacing(isChecked ? CameraSource.CAMERA_FACING_FRONT : CameraSource.CAMERA_FACING_BACK);
            }
            preview.stop();
            startCameraSource();
        });

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> cancel());

        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        } catch (RuntimeException e) {
            Log.w(TAG, "No tone generator: " + e.getMessage());
        }
    }

    /** Barcode.FORMAT_* for a format name of the scanner settings; FORMAT_UNKNOWN for others. */
    static int formatCode(String name) {
        for (int i = 0; i < FORMAT_NAMES.length; i++) {
            if (FORMAT_NAMES[i].equalsIgnoreCase(name)) return FORMAT_CODES[i];
        }
        return Barcode.FORMAT_UNKNOWN;
    }

    /** The scanner settings' name of a Barcode.FORMAT_*; "" for one they do not name. */
    static String formatName(int code) {
        for (int i = 0; i < FORMAT_CODES.length; i++) {
            if (FORMAT_CODES[i] == code) return FORMAT_NAMES[i];
        }
        return "";
    }

    private void createCameraSource() {
        if (cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
        }
        try {
            ZoomSuggestionOptions.ZoomCallback zoomCallback = null;
            if (PreferenceUtils.shouldEnableAutoZoom(this)) {
                zoomCallback = zoomRatio -> cameraSource != null && cameraSource.setZoom(zoomRatio);
            }
            BarcodeScannerProcessor barcodeProcessor = new BarcodeScannerProcessor(this, "", zoomCallback);
            barcodeProcessor.setOnResultCallback((result, barcode, code) -> {
                if (done || barcode.isEmpty()) return;
                if (!acceptedFormats.isEmpty() && !acceptedFormats.contains(code)) return;
                done = true;
                if (beepOnScan && toneGenerator != null) {
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                }
                Intent intent = new Intent();
                intent.putExtra("SCAN_CODE", barcode);
                intent.putExtra("SCAN_FORMAT", formatName(code));
                setResult(Activity.RESULT_OK, intent);
                finish();
            });
            cameraSource.setMachineLearningFrameProcessor(barcodeProcessor);
        } catch (RuntimeException e) {
            Log.e(TAG, "Barcode scanner not available", e);
            fail("The barcode scanner is not available: " + e.getMessage());
        }
    }

    private void startCameraSource() {
        if (cameraSource == null) return;
        try {
            preview.start(cameraSource, graphicOverlay);
        } catch (Exception e) {
            Log.e(TAG, "Unable to start camera source.", e);
            cameraSource.release();
            cameraSource = null;
            fail("Unable to start the camera.");
        }
    }

    private void fail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        cancel();
    }

    private void cancel() {
        if (done) return;
        done = true;
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (done) return;
        if (Camera.getNumberOfCameras() == 0) {
            fail("No camera found on this device.");
            return;
        }
        createCameraSource();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCameraSource();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraSource();
        } else {
            fail("Camera permission is needed to scan.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) preview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
