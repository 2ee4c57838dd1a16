// Stand-in for the Sunmi printer SDK entry point (vendor SDK, not served by any registry). There
// is no Sunmi printer service here: getInstance gives null, as on a device without one, and
// getPrinter never reports a printer.
package com.sunmi.printerx;

import android.content.Context;
import android.graphics.Bitmap;

import com.sunmi.printerx.enums.Command;

import java.util.List;

public class PrinterSdk {

    public static PrinterSdk getInstance() {
        return null;
    }

    public void getPrinter(Context context, PrinterListen listen) {
    }

    public void destroy() {
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    /** A printer the service reported; none are reported here. */
    public static class Printer {
        private final LcdApi lcd = new LcdApi();

        public LcdApi lcdApi() {
            return lcd;
        }
    }

    /** The customer display of a Sunmi printer. */
    public static class LcdApi {
        public void config(Command command) {
        }

        public void showText(String text, int size, boolean fill) {
        }

        public void showTexts(String[] lines, int[] weights) {
        }

        public void showBitmap(Bitmap bitmap) {
        }
    }
}
