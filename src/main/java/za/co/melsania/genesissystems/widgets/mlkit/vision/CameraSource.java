package za.co.melsania.genesissystems.widgets.mlkit.vision;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import za.co.melsania.genesissystems.widgets.mlkit.barcodescanner.BarcodeScannerProcessor;

/**
 * Runs the device camera for the scanner: shows its preview on a surface and hands each preview
 * frame (NV21) to the frame processor, one frame at a time. Frames that arrive while the processor
 * is busy are dropped.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = "CameraSource";

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /** The preview size asked for; the supported size nearest to it is used. */
    private static final int REQUESTED_WIDTH = 1280;
    private static final int REQUESTED_HEIGHT = 720;
    /** Buffers the camera fills in turn, so it keeps running while one frame is processed. */
    private static final int FRAME_BUFFERS = 3;

    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    private final Object processorLock = new Object();

    private Camera camera;
    private int facing = CAMERA_FACING_BACK;
    private int rotationDegrees;
    private int previewWidth;
    private int previewHeight;
    private BarcodeScannerProcessor frameProcessor;
    private boolean processing;

    public CameraSource(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
        this.graphicOverlay = overlay;
        if (overlay != null) overlay.clear();
    }

    /**
     * Opens the camera of the chosen facing and starts its preview on the surface. Does nothing
     * when the camera is already open.
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (camera != null) {
            return this;
        }
        camera = createCamera();
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
        return this;
    }

    /**
     * Stops the preview and closes the camera; the frame processor is kept.
     */
    public synchronized void stop() {
        synchronized (processorLock) {
            processing = false;
        }
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e(TAG, "Failed to clear camera preview: " + e);
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Closes the camera and the frame processor for good.
     */
    public void release() {
        stop();
        synchronized (processorLock) {
            if (frameProcessor != null) {
                frameProcessor.stop();
            }
        }
    }

    /**
     * Takes effect the next time the camera starts.
     */
    public synchronized void setFacing(int facing) {
        if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
            throw new IllegalArgumentException("Invalid camera: " + facing);
        }
        this.facing = facing;
    }

    public int getCameraFacing() {
        return facing;
    }

    /** Preview width in camera-sensor orientation; 0 before the camera starts. */
    public int getPreviewWidth() {
        return previewWidth;
    }

    /** Preview height in camera-sensor orientation; 0 before the camera starts. */
    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Replaces the frame processor; the one before is stopped.
     */
    public void setMachineLearningFrameProcessor(BarcodeScannerProcessor processor) {
        synchronized (processorLock) {
            if (graphicOverlay != null) graphicOverlay.clear();
            if (frameProcessor != null && frameProcessor != processor) {
                frameProcessor.stop();
            }
            frameProcessor = processor;
        }
    }

    /**
     * Zooms to the nearest supported ratio at or above zoomRatio (1.0 = no zoom), at most the
     * camera's largest. Returns false when the camera is closed or cannot zoom.
     */
    public synchronized boolean setZoom(float zoomRatio) {
        if (camera == null) return false;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) return false;
            List<Integer> ratios = parameters.getZoomRatios();
            int wanted = Math.round(zoomRatio * 100);
            int index = parameters.getMaxZoom();
            for (int i = 0; i < ratios.size() && i <= parameters.getMaxZoom(); i++) {
                if (ratios.get(i) >= wanted) {
                    index = i;
                    break;
                }
            }
            parameters.setZoom(index);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "Zoom failed: " + e);
            return false;
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = cameraIdFor(facing);
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera newCamera = Camera.open(cameraId);
        Camera.Parameters parameters = newCamera.getParameters();

        Camera.Size size = nearestPreviewSize(parameters.getSupportedPreviewSizes());
        if (size == null) {
            newCamera.release();
            throw new IOException("Could not find suitable preview size.");
        }
        previewWidth = size.width;
        previewHeight = size.height;
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        setRotation(newCamera, parameters, cameraId);
        newCamera.setParameters(parameters);

        // NV21 takes 12 bits a pixel.
        int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        for (int i = 0; i < FRAME_BUFFERS; i++) {
            newCamera.addCallbackBuffer(new byte[bufferSize]);
        }
        newCamera.setPreviewCallbackWithBuffer(this::onPreviewFrame);
        return newCamera;
    }

    /**
     * Hands a frame to the processor unless it is still busy with the one before; the buffer goes
     * back to the camera once the processor is done with it.
     */
    private void onPreviewFrame(byte[] data, Camera frameCamera) {
        BarcodeScannerProcessor processor;
        synchronized (processorLock) {
            processor = frameProcessor;
            if (processor == null || processing) {
                frameCamera.addCallbackBuffer(data);
                return;
            }
            processing = true;
        }
        processor.processByteArray(data, previewWidth, previewHeight, rotationDegrees, graphicOverlay, () -> {
            synchronized (processorLock) {
                processing = false;
            }
            synchronized (CameraSource.this) {
                if (camera == frameCamera) {
                    frameCamera.addCallbackBuffer(data);
                }
            }
        });
    }

    /**
     * Turns the preview upright for the screen's rotation and keeps the rotation the processor
     * must apply to the frames.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int angle;
        int displayAngle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            // The front preview is mirrored, so it turns the other way.
            displayAngle = (360 - angle) % 360;
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        rotationDegrees = angle;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    private static int cameraIdFor(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private static Camera.Size nearestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) return null;
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - REQUESTED_WIDTH) + Math.abs(size.height - REQUESTED_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
