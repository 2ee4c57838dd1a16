package za.co.melsania.genesissystems.widgets.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;

/**
 * The in-app camera (setting 50 "INTERNAL"): a Camera2 preview of the back camera and a button
 * that takes one JPEG photo, at most the size of settings 54 x 55 (default 1920 x 1080).
 * Out: RESULT_OK with FILE_IMAGE, the photo's File; RESULT_CANCELED when the user cancels, the
 * camera permission is refused or there is no camera to use.
 */
public class Camera2Activity extends AppCompatActivity {

    private static final String TAG = "Camera2Activity";
    private static final int REQUEST_CAMERA_PERMISSION = 1002;

    private TextureView textureView;
    private Button btnCapture;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewBuilder;
    private ImageReader imageReader;
    private Size previewSize;
    private int sensorOrientation = 0;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private boolean done = false;
    private final Semaphore cameraOpenCloseLock = new Semaphore(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        textureView = findViewById(R.id.texture);
        btnCapture = findViewById(R.id.btnCapture);
        btnCapture.setEnabled(false);
        btnCapture.setOnClickListener(v -> takePicture());
        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> cancel());
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            startPreview();
            cameraOpenCloseLock.release();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            cameraDevice = null;
            cameraOpenCloseLock.release();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            cameraOpenCloseLock.release();
            runOnUiThread(() -> fail("The camera could not be opened (" + error + ")."));
        }
    };

    /** The largest JPEG size within the configured width and height (either way round), else the smallest. */
    private Size pictureSize(Size[] sizes) {
        int maxW = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 54));
        int maxH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 55));
        if (maxW <= 0) maxW = 1920;
        if (maxH <= 0) maxH = 1080;
        int longSide = Math.max(maxW, maxH), shortSide = Math.min(maxW, maxH);
        Size best = null, smallest = null;
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (smallest == null || area < (long) smallest.getWidth() * smallest.getHeight()) smallest = size;
            int l = Math.max(size.getWidth(), size.getHeight()), s = Math.min(size.getWidth(), size.getHeight());
            if (l <= longSide && s <= shortSide
                    && (best == null || area > (long) best.getWidth() * best.getHeight())) best = size;
        }
        return best != null ? best : smallest;
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        if (done) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager != null ? manager.getCameraIdList() : new String[0];
            if (ids.length == 0) {
                fail("No camera found on this device.");
                return;
            }
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation != null ? orientation : 0;
            if (map == null) {
                fail("The camera gives no picture sizes.");
                return;
            }
            Size jpegSize = pictureSize(map.getOutputSizes(ImageFormat.JPEG));
            previewSize = pictureSize(map.getOutputSizes(SurfaceTexture.class));
            imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);
            imageReader.setOnImageAvailableListener(this::savePicture, backgroundHandler);
            cameraOpenCloseLock.acquireUninterruptibly();
            try {
                manager.openCamera(cameraId, stateCallback, backgroundHandler);
            } catch (Exception e) {
                cameraOpenCloseLock.release();
                throw e;
            }
        } catch (Exception e) {
            Log.e(TAG, "openCamera", e);
            fail("The camera could not be opened: " + e.getMessage());
        }
    }

    private void startPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            if (texture == null || cameraDevice == null) return;
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            if (cameraDevice == null) return;
                            captureSession = session;
                            try {
                                previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                session.setRepeatingRequest(previewBuilder.build(), null, backgroundHandler);
                                runOnUiThread(() -> btnCapture.setEnabled(true));
                            } catch (CameraAccessException | IllegalStateException e) {
                                Log.e(TAG, "preview", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            runOnUiThread(() -> fail("The camera preview could not start."));
                        }
                    }, backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, "startPreview", e);
            fail("The camera preview could not start: " + e.getMessage());
        }
    }

    private void takePicture() {
        if (cameraDevice == null || captureSession == null) return;
        try {
            btnCapture.setEnabled(false);
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees = rotation * 90;
            builder.set(CaptureRequest.JPEG_ORIENTATION, (sensorOrientation - degrees + 360) % 360);
            captureSession.capture(builder.build(), null, backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, "takePicture", e);
            btnCapture.setEnabled(true);
            Toast.makeText(this, "The photo could not be taken: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void savePicture(ImageReader reader) {
        try (Image image = reader.acquireLatestImage()) {
            if (image == null) return;
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            File dir = new File(getCacheDir(), "camera");
            if (!dir.exists() && !dir.mkdirs()) throw new IllegalStateException("No folder for the photo");
            File file = new File(dir, "IMG_" + GENESIS.timeFileFormat.format(new Date()) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            runOnUiThread(() -> {
                if (done) return;
                done = true;
                Intent intent = new Intent();
                intent.putExtra("FILE_IMAGE", file);
                setResult(Activity.RESULT_OK, intent);
                finish();
            });
        } catch (Exception e) {
            Log.e(TAG, "savePicture", e);
            runOnUiThread(() -> {
                btnCapture.setEnabled(true);
                Toast.makeText(this, "The photo could not be saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
            });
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (textureView.isAvailable() && backgroundHandler != null) openCamera();
        } else {
            fail("Camera permission is needed to take a photo.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (done) return;
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            if (manager == null || manager.getCameraIdList().length == 0) {
                fail("No camera found on this device.");
                return;
            }
        } catch (CameraAccessException e) {
            fail("The camera could not be opened: " + e.getMessage());
            return;
        }
        backgroundThread = new HandlerThread("Camera2Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceListener);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
        super.onPause();
    }

    private void closeCamera() {
        cameraOpenCloseLock.acquireUninterruptibly();
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        cameraOpenCloseLock.release();
        if (btnCapture != null) btnCapture.setEnabled(false);
    }
}
