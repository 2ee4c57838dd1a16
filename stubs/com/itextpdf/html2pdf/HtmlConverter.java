// Stand-in for iText's html2pdf HtmlConverter (AGPL, not to be used). It hands the HTML on to
// openhtmltopdf (io.github.openhtmltopdf:openhtmltopdf-pdfbox, LGPL) when that library is on the
// class path, reached by reflection so this file compiles without it; when the library is missing
// or cannot read the HTML, it writes a plain PDF of the HTML's text (Helvetica, A4, wrapped and
// paged) itself.
package com.itextpdf.html2pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HtmlConverter {

    public static void convertToPdf(String html, OutputStream pdfStream) throws IOException {
        if (pdfStream == null) {
            throw new IOException("No output stream for the PDF.");
        }
        String source = html == null ? "" : html;
        byte[] rendered = renderWithLibrary(source);
        pdfStream.write(rendered != null ? rendered : plainPdf(htmlToText(source)));
        pdfStream.flush();
    }

    /** The PDF made by openhtmltopdf, or null when the library is absent or fails. */
    private static byte[] renderWithLibrary(String html) {
        try {
            Class<?> builderClass = Class.forName("com.openhtmltopdf.pdfboxout.PdfRendererBuilder");
            Object builder = builderClass.getConstructor().newInstance();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            builderClass.getMethod("useFastMode").invoke(builder);
            builderClass.getMethod("withHtmlContent", String.class, String.class).invoke(builder, html, null);
            builderClass.getMethod("toStream", OutputStream.class).invoke(builder, out);
            builderClass.getMethod("run").invoke(builder);
            return out.size() > 0 ? out.toByteArray() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** The text of the HTML: tags dropped, block ends as line breaks, common entities decoded. */
    static String htmlToText(String html) {
        String s = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", "");
        s = s.replaceAll("(?i)<br\\s*/?>", "\n");
        s = s.replaceAll("(?i)</(p|div|tr|h[1-6]|li|table)>", "\n");
        s = s.replaceAll("(?i)</t[dh]>", "  ");
        s = s.replaceAll("(?s)<[^>]*>", "");
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        StringBuilder out = new StringBuilder();
        for (String line : s.split("\n")) {
            String t = line.replaceAll("[ \\t\\r]+", " ").trim();
            if (!t.isEmpty() || (out.length() > 0 && out.charAt(out.length() - 1) != '\n')) {
                out.append(t).append('\n');
            }
        }
        return out.toString();
    }

    private static String pdfString(String s) {
        StringBuilder b = new StringBuilder("(");
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\').append(c);
            else if (c < 32 || c > 255) b.append('?');
            else b.append(c);
        }
        return b.append(')').toString();
    }

    /** A PDF of the text: A4 pages of 60 lines of up to 95 characters, 10 pt Helvetica. */
    static byte[] plainPdf(String text) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            while (line.length() > 95) {
                lines.add(line.substring(0, 95));
                line = line.substring(95);
            }
            lines.add(line);
        }
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i += 60) {
            pages.add(lines.subList(i, Math.min(lines.size(), i + 60)));
        }
        if (pages.isEmpty()) pages.add(new ArrayList<>());

        List<String> objects = new ArrayList<>();
        int pageCount = pages.size();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pageCount; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageCount + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pageCount; p++) {
            StringBuilder content = new StringBuilder("BT /F1 10 Tf 12 TL 40 800 Td\n");
            for (String line : pages.get(p)) content.append(pdfString(line)).append(" '\n");
            content.append("ET");
            int len = content.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + len + " >>\nstream\n" + content + "\nendstream");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            out.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        long xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long off : offsets) tail.append(String.format("%010d 00000 n \n", off));
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}
