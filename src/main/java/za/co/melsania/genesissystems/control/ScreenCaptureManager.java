/*
 * Mirrors the device screen into a VideoEncoder. The constructor turns the result of a
 * screen-capture permission request into a MediaProjection. start creates a 1080x1920, 320 dpi
 * virtual display that renders into the encoder's input surface and then starts the encoder, and
 * stop releases the display, the projection and the encoder. stop needs the display that start
 * creates, so start must run first.
 */
package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import za.co.melsania.genesissystems.control.encoder.VideoEncoder;

public class ScreenCaptureManager {
    private final MediaProjection projection;
    private final VideoEncoder encoder;
    private VirtualDisplay display;

    public ScreenCaptureManager(Context context, int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        encoder = new VideoEncoder();
    }

    public void start() {
        // Android 14 and later refuse the virtual display unless a callback is registered first.
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        display = projection.createVirtualDisplay(
                "RemoteDesk", 1080, 1920, 320,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                encoder.getInputSurface(), null, null);
        encoder.start();
    }

    public void stop() {
        display.release();
        projection.stop();
        encoder.release();
    }
}
