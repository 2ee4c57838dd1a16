package za.co.melsania.genesissystems.control.printers;

import za.co.melsania.genesissystems.control.devices.DeviceConnection;
import za.co.melsania.genesissystems.model.MyPrintJob;

/**
 * What EscPosPrintHandler prints in one pass: the connection and paper of the printer, and the
 * texts and queued jobs to send to it.
 */
public class AsyncEscPosPrinter {
    /**
     * Milliseconds given to the printer after each block it is sent.
     */
    public static final int PRINTER_WAIT_PERIOD = 200;

    private final DeviceConnection printerConnection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;
    private String[] textsToPrint = new String[0];
    private MyPrintJob[] jobsToPrint = new MyPrintJob[0];

    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerConnection = printerConnection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public DeviceConnection getPrinterConnection() {
        return this.printerConnection;
    }

    public int getPrinterDpi() {
        return this.printerDpi;
    }

    public float getPrinterWidthMM() {
        return this.printerWidthMM;
    }

    public int getPrinterNbrCharactersPerLine() {
        return this.printerNbrCharactersPerLine;
    }

    public AsyncEscPosPrinter setTextsToPrint(String... textsToPrint) {
        this.textsToPrint = textsToPrint;
        return this;
    }

    public AsyncEscPosPrinter setJobsToPrint(MyPrintJob... jobsToPrint) {
        this.jobsToPrint = jobsToPrint;
        return this;
    }

    public String[] getTextsToPrint() {
        return this.textsToPrint;
    }

    public MyPrintJob[] getJobsToPrint() {
        return this.jobsToPrint;
    }
}
