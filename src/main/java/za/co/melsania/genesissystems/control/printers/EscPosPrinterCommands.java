package za.co.melsania.genesissystems.control.printers;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Character size commands and the raster image command for ESC/POS printers.
 */
public class EscPosPrinterCommands {
    /**
     * GS ! n: normal size, and double width and height.
     */
    public static final byte[] TEXT_SIZE_NORMAL = new byte[]{0x1D, 0x21, 0x00};
    public static final byte[] TEXT_SIZE_BIG = new byte[]{0x1D, 0x21, 0x11};

    /**
     * Turns the bitmap into one GS v 0 raster image, 1 bit a dot, rows padded to whole bytes.
     * With gradient the grey levels are spread over neighbouring dots (error diffusion); without
     * it each dot is black when darker than half.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean gradient) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesByLine = (width + 7) / 8;
        int[][] grey = new int[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = bitmap.getPixel(x, y);
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                // Transparent dots print as paper.
                grey[y][x] = Color.alpha(c) < 128 ? 255 : lum;
            }
        }
        byte[] image = new byte[8 + bytesByLine * height];
        image[0] = 0x1D;
        image[1] = 0x76;
        image[2] = 0x30;
        image[3] = 0x00;
        image[4] = (byte) (bytesByLine % 256);
        image[5] = (byte) (bytesByLine / 256);
        image[6] = (byte) (height % 256);
        image[7] = (byte) (height / 256);
        int i = 8;
        for (int y = 0; y < height; y++) {
            for (int bx = 0; bx < bytesByLine; bx++) {
                int b = 0;
                for (int k = 0; k < 8; k++) {
                    int x = bx * 8 + k;
                    if (x < width) {
                        int old = grey[y][x];
                        boolean black = old < 128;
                        if (black) b |= (0x80 >> k);
                        if (gradient) {
                            int err = old - (black ? 0 : 255);
                            if (x + 1 < width) grey[y][x + 1] += err * 7 / 16;
                            if (y + 1 < height) {
                                if (x > 0) grey[y + 1][x - 1] += err * 3 / 16;
                                grey[y + 1][x] += err * 5 / 16;
                                if (x + 1 < width) grey[y + 1][x + 1] += err / 16;
                            }
                        }
                    }
                }
                image[i++] = (byte) b;
            }
        }
        return image;
    }
}
