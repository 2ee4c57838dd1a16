package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import za.co.melsania.genesissystems.control.encoder.VideoEncoder;

public class ScreenCaptureManager {
    private final MediaProjection projection;
    private final VideoEncoder encoder;

    public ScreenCaptureManager(Context context, int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        encoder = new VideoEncoder();
    }

    public void start() {
        projection.createVirtualDisplay(
                "RemoteDesk", 1080, 1920, 320,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                encoder.getInputSurface(), null, null);
        encoder.start();
    }
}
