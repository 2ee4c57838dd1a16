package za.co.melsania.genesissystems.control.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

public class VideoEncoder {

    private final MediaCodec codec;
    private final Surface surface;

    public VideoEncoder() {
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1080, 1920);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 4_000_000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // The interval is in seconds, so at 30 fps a key frame comes every 30 frames.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            format.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            );

            // The input surface can only be created after configure and before start, so these two
            // calls must keep this order.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = codec.createInputSurface();
        } catch (Exception e) {
            // Wrapping keeps the constructor unchecked; if it fails, no encoder exists.
            throw new RuntimeException(e);
        }
    }

    public Surface getInputSurface() {
        return surface;
    }

    public void start() {
        codec.start();
    }

    public void release() {
        codec.release();
        surface.release();
    }
}
