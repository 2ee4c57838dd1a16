/*
 * Hands an existing file on disk to the Android print framework as a document with an unknown page
 * count. The framework calls onLayout first, which reports document info, and then onWrite, which
 * copies the file's bytes into the destination descriptor. Both methods check the cancellation
 * signal and report the result through their callback. The path is fixed at construction and the
 * file is opened afresh on each write.
 */
package za.co.melsania.genesissystems.control.printers;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class PdfDocumentAdapter extends PrintDocumentAdapter {
    final Context context;
    final String pathName;

    public PdfDocumentAdapter(Context context, String pathname) {
       this.context = context;
       this.pathName = pathname;

    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle extras) {
        // Checking cancellation first lets the framework receive a cancel instead of a finished
        // layout.
        if(cancellationSignal.isCanceled()){
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo.Builder docInfo = new PrintDocumentInfo.Builder(" file name");
         docInfo.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();

        // The second argument reports a changed layout only when the new attributes differ from
        // the old ones, so equal attributes let the framework reuse earlier output.
        callback.onLayoutFinished(docInfo.build(), !newAttributes.equals(oldAttributes));

    }

    @Override
    public void onWrite(PageRange[] pages,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        InputStream in = null;
        OutputStream out = null;

        try {
            in = Files.newInputStream(new File(pathName).toPath());
            out = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[16384];
            int bytesRead;

            // A read returns -1 only at end of file. Cancellation is checked after each read, so a
            // chunk that was read after a cancel is never written.
            while ((bytesRead = in.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                out.write(buf, 0, bytesRead);
            }

            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // The whole file is reported as written, whatever pages were requested.
                callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
            }

        } catch (Exception e) {
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Errors from closing are ignored, so they cannot replace the callback result that was
            // already sent.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }


}
