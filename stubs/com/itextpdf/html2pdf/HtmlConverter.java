// Stand-in for iText's html2pdf HtmlConverter (AGPL, not to be used). It hands the work on to served
// packages: jsoup (org.jsoup:jsoup) reads the HTML as a browser does, closing the tags the reports
// leave open, and openhtmltopdf (io.github.openhtmltopdf:openhtmltopdf-pdfbox, LGPL) lays the
// document out and writes the PDF.
package com.itextpdf.html2pdf;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

import java.io.IOException;
import java.io.OutputStream;

public class HtmlConverter {

    public static void convertToPdf(String html, OutputStream pdfStream) throws IOException {
        if (pdfStream == null) {
            throw new IOException("No output stream for the PDF.");
        }
        PdfRendererBuilder builder = new PdfRendererBuilder();
        builder.useFastMode();
        builder.withW3cDocument(new W3CDom().fromJsoup(Jsoup.parse(html == null ? "" : html)), "");
        builder.toStream(pdfStream);
        builder.run();
    }
}
