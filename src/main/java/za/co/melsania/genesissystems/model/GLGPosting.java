package za.co.melsania.genesissystems.model;

import android.util.SparseArray;
import java.io.Serializable;
import java.util.List;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;

/**
 * One GL journal to post: the document amounts, and optionally a contra entry and a document
 * discount. PostGL writes it as GLGAccTxans rows that share one GLTrace number.
 * Text starts as "" and numbers as 0.
 */
public class GLGPosting implements Serializable {
    public String CO = "";
    public String TxTp = "";
    public String TranDate = "";
    public String Details = "";
    public double AmntIncl;
    public double AmntExcl;
    public double AmntCost;
    public double AmntTax;
    public double AmntExempt;
    public String SourceBranch = "";
    public String Account = "";
    public String DocNo = "";
    public String DocTxTp = "";
    public String Remarks = "";
    public double DocDiscount;
    public int DiscAccNo;
    public double DocDiscVAT;
    public int GLTrace;
    public String Ref1 = "";
    public String Ref2 = "";
    public int ContraAccNo;
    public double ContraAmount;
    public String ContraDrCr = "";
    public int AP;
    public String VATCode = "";
    public int GLAccNo;
    public String Ref3 = "";

    /**
     * Posts this journal under a new trace number (GLTrace, unused in CO and SourceBranch):
     * <ul>
     * <li>one entry per GL link of TxTp (GLGTxTpLinks), on the link's account and side, of the
     * amount the link's AmountType names (INCL, EXCL, TAX, COST, EXEMPT or DISC);</li>
     * <li>a contra entry of ContraAmount on ContraAccNo, side ContraDrCr, when ContraAccNo is set;</li>
     * <li>a debit of DocDiscount on DiscAccNo, when both are set.</li>
     * </ul>
     * A negative amount is posted as its size on the other side; zero amounts are skipped.
     * Returns 0: "0" when every entry was written and at least one was, else "1"; 1: a message.
     */
    public SparseArray<String> PostGL(hubDB hub, documentDB documentDB) {
        SparseArray<String> result = new SparseArray<>();
        try {
            do {
                GLTrace = Utils.String2Int(hub.GenerateDocNo(CO, SourceBranch, "GLGTRC", "GLG"));
            } while (documentDB.checkGLGAccTxans_CodeExist(CO, SourceBranch, GLTrace));

            int entries = 0;
            boolean ok = true;
            List<GLGTxTpLinks> links = documentDB.searchGLGTxTpLinks(CO, TxTp);
            for (GLGTxTpLinks link : links) {
                double amount = amountOf(link.AmountType);
                if (amount == 0) continue;
                ok &= post(documentDB, link.GLAccNo, link.DrCr, amount);
                entries++;
            }
            if (ContraAccNo != 0 && ContraAmount != 0) {
                ok &= post(documentDB, ContraAccNo, ContraDrCr, ContraAmount);
                entries++;
            }
            if (DiscAccNo != 0 && DocDiscount != 0) {
                ok &= post(documentDB, DiscAccNo, "D", DocDiscount);
                entries++;
            }

            if (entries == 0) {
                result.put(0, "1");
                result.put(1, "No GL entries for " + TxTp);
            } else if (!ok) {
                result.put(0, "1");
                result.put(1, "GL trace " + GLTrace + " was not fully posted");
            } else {
                result.put(0, "0");
                result.put(1, "GL trace " + GLTrace + " posted");
            }
        } catch (Exception e) {
            result.put(0, "1");
            result.put(1, String.valueOf(e.getMessage()));
        }
        return result;
    }

    private double amountOf(String amountType) {
        String type = amountType == null ? "" : amountType.trim().toUpperCase();
        if (type.startsWith("INCL")) return AmntIncl;
        if (type.startsWith("EXCL")) return AmntExcl;
        if (type.startsWith("TAX") || type.startsWith("VAT")) return AmntTax;
        if (type.startsWith("COST")) return AmntCost;
        if (type.startsWith("EXEMPT")) return AmntExempt;
        if (type.startsWith("DISC")) return DocDiscount;
        return 0;
    }

    private boolean post(documentDB documentDB, int accNo, String drCr, double amount) {
        String side = drCr == null || drCr.isEmpty() ? "D" : drCr;
        if (amount < 0) {
            amount = -amount;
            side = side.equalsIgnoreCase("D") ? "C" : "D";
        }
        return documentDB.postGL(accNo, GLTrace, AP, CO, SourceBranch, side, TranDate, TxTp, DocTxTp,
                DocNo, Account, Details, Ref1, amount);
    }
}
