package za.co.melsania.genesissystems.control.printers;

/**
 * The Java charset used to turn text into bytes, paired with the printer's own code-page number
 * that selects the same table on the printer (ESC t n).
 */
public class EscPosCharsetEncoding {
    private final String charsetName;
    private final byte[] charsetCommand;

    /**
     * charsetName is a Java charset name such as "windows-1252"; escPosCharsetId is the code-page
     * number the printer uses for it (16 is WPC1252 on most printers).
     */
    public EscPosCharsetEncoding(String charsetName, int escPosCharsetId) {
        this.charsetName = charsetName;
        this.charsetCommand = new byte[]{0x1B, 0x74, (byte) escPosCharsetId};
    }

    public String getName() {
        return this.charsetName;
    }

    public byte[] getCommand() {
        return this.charsetCommand;
    }
}
