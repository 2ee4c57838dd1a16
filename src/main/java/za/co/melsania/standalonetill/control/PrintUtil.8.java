package za.co.melsania.standalonetill.control;

import android.content.Context;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;

/**
 * Static helpers that build a document as one HTML string and hand it to ReportUtils to render as
 * a PDF file. They hold no state, and every call builds its HTML from scratch.
 */
public class PrintUtil {
    
    
    
    
    
        /**
         * Builds the picking slip PDF. details must be non-null, because the for-each loop
         * dereferences it. An empty list gives the column headings with no rows. The header blocks
         * tolerate a null head, but naming the file does not (see below).
         */
        public static File GeneratePICKSLIP_PDF(Context context, SysBranch sysBranch_Current,String Path ,DEBMaster debmast, ORDPickSlipHdr head, List<ORDPickSlipDet> details){

            // Initial capacity of 16 * 1024 = 16384 chars avoids early regrowth for typical slips.
            // The builder still grows past this when needed.
            StringBuilder sb_html = new StringBuilder(1024*16);

            // One outer table holds everything. thead carries the branch header and the
            // customer/slip block, tbody carries the line items, and tfoot follows. Opening and
            // closing tags are appended in matching order, so any new block must close its own
            // tags before the next section starts.
            sb_html.append("<table style='width:100%'>");
            sb_html.append("<thead>");
            sb_html.append("<tr>");
            sb_html.append("<td>");
            sb_html.append(ReportUtils.Get_FILE_HEADER(sysBranch_Current, "ORDER PICKING",""));
            sb_html.append("</td>");
            sb_html.append("</tr>");
            // The customer and slip block is only written when head is present. Its row and cell
            // are closed again at the end of this if.
            if(head!=null){
                sb_html.append("<tr>");
                sb_html.append("<td>");
                //LEFT RIGHT Side
                sb_html.append("<table style='width:100%'>");
                sb_html.append("<tr >");
                sb_html.append("<td class='col-6  left  p-1'>");
                //LEFT
                try {
                    // Any exception while building the barcode is swallowed so the rest of the PDF
                    // is still produced. The <br/> is inside the try, so it is skipped together
                    // with the barcode. The slip number goes through Utils.FullSizeString with "0"
                    // and 10, and "61" is put in front of the result.
                    sb_html.append(ReportUtils.GenerateBarcode("61" + Utils.FullSizeString(head.PickSlipNo + "", "0", 10), 200, 50));
                    sb_html.append("<br/>");
                }catch(Exception e){e.fillInStackTrace();}

                if(debmast != null) {
                    // Every debtor field is dereferenced with isEmpty(), so each must be a
                    // non-null string. An empty field drops its whole line, label included,
                    // instead of printing a blank value.
                    if (!debmast.Name.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.Name);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.Account.isEmpty()) {
                        sb_html.append("Account: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.Account);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.BusAddress1.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.BusAddress1);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.BusAddress2.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.BusAddress2);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.BusAddress3.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.BusAddress3);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.BusPostCode.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.BusPostCode);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.Telephone.isEmpty()) {
                        sb_html.append("Telephone: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.Telephone);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.Fax.isEmpty()) {
                        sb_html.append("Fax: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.Fax);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.Email.isEmpty()) {
                        sb_html.append("Email: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.Email);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.CORegNo.isEmpty()) {
                        sb_html.append("Reg No: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.CORegNo);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.VATNumber.isEmpty()) {
                        sb_html.append("VAT Number: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.VATNumber);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                }
                sb_html.append("</td>");
                sb_html.append("<td class='col-6 right p-1'>");
                //RIGHT
                sb_html.append("<table class='bordered' style='width:100%'>");
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Slip No. :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.PickSlipNo);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");

                // DocNo must be non-null. When it is empty the Invoice No. row is left out
                // entirely.
                if(!head.DocNo.isEmpty()) {
                    sb_html.append("<tr >");
                    sb_html.append("<td class='right'>Invoice No. :</td>");
                    sb_html.append("<td class='right'><b>");
                    sb_html.append(head.DocNo);
                    sb_html.append("</b></td>");
                    sb_html.append("</tr>");
                }
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Created :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.CreateDate);
                sb_html.append(" ");
                sb_html.append(head.CreateTime);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");

                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Print DTO :</td>");
                sb_html.append("<td class='right'><b>");
                // The print timestamp and user code come from the moment of printing, not from the
                // slip, so two prints of the same slip differ here.
                sb_html.append(GENESIS.DTO.format(new Date()));
                sb_html.append(" U: ");
                sb_html.append(GENESIS.CURRENT_USERCODE);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");

                sb_html.append("</table>");

                sb_html.append("</td>");
                sb_html.append("</tr>");
                sb_html.append("</table>");
                sb_html.append("</td>");
                sb_html.append("</tr>");
            }

            sb_html.append("</thead>");
            sb_html.append("<tbody>");
            sb_html.append("<tr>");
            sb_html.append("<td>");
            sb_html.append("<table class='bordered' style='width:100%'>");
            sb_html.append("<thead class='border'>");
            sb_html.append("<tr >");
            sb_html.append("<th class='left bg-light-gray p-1'>Stock Code</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Description</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Units</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Order Qty.</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Already Picked</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Picked Qty</th>");
            sb_html.append("</tr>");
            sb_html.append("</thead>");
            sb_html.append("<tbody>");

            for(ORDPickSlipDet det : details){

                String stockcode = det.StockCode;
                // A non-empty LinkCode replaces StockCode in the printed code column. An empty
                // LinkCode keeps StockCode.
                if(!det.LinkCode.isEmpty())stockcode = det.LinkCode;

                String description = det.Description1;

                // Order, unit, already-picked and pick quantities all go through
                // Utils.formatWeight, so every quantity column uses the same number format.
                String qty = Utils.formatWeight(det.OrdQty);

                sb_html.append("<tr >");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(stockcode );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(description );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(Utils.formatWeight( det.Unit) );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(qty );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(Utils.formatWeight( det.AlreadyPicked) );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(Utils.formatWeight( det.PickQty) );
                sb_html.append("</td>");
                sb_html.append("</tr>");
            }

            sb_html.append("</tbody>");
            sb_html.append("</table>");
            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("</tbody>");
            // The footer row is only added when head is present, and it is written with an empty
            // cell.
            if(head!=null) {
                sb_html.append("<tfoot>");

                sb_html.append("<tr>");
                sb_html.append("<td>");

                sb_html.append("</td>");
                sb_html.append("</tr>");

                sb_html.append("</tfoot>");
            }
            sb_html.append("</table>");

            // A null or empty Path falls through to the overload without a path, so ReportUtils
            // decides the location. Both branches pass the same name and HTML.
            if(Path != null && !Path.isEmpty()){
                // head is required here even though the blocks above skip it when null.
                // Objects.requireNonNull throws NullPointerException for a null head, and only
                // after the whole HTML has been built. The file name is "PICK_" followed by the
                // slip number.
                return ReportUtils.createPdfFromHtml_file(context,"PICK_"+ Objects.requireNonNull(head).PickSlipNo, Path, sb_html.toString());
            }else{
                return ReportUtils.createPdfFromHtml_file(context,"PICK_"+ Objects.requireNonNull(head).PickSlipNo, sb_html.toString());
            }
        }
    
    
        /**
         * Builds the park sale PDF. head must be non-null, because it is dereferenced from the
         * barcode step onward with no check. till, debmast and rep may each be null, in which case
         * the matching values from head are printed instead. details must be non-null.
         */
        public static File GenerateParkSales_PDF(Context context,SysBranch sysBranch_Current,String Path ,POSTillMaster till,DEBMaster debmast,SysSalesRep rep,DOCHeader head,List<DOCDetails> details){
            
            StringBuilder sb_html = new StringBuilder(1024*16);

            sb_html.append("<table style='width:100%'>");
            sb_html.append("<thead>");
            sb_html.append("<tr>");
            sb_html.append("<td>");
            sb_html.append(ReportUtils.Get_FILE_HEADER(sysBranch_Current, "PARK SALE",""));
            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("<tr>");
            sb_html.append("<td>");
            //LEFT RIGHT Side
            sb_html.append("<table style='width:100%'>");
            sb_html.append("<tr >");
            sb_html.append("<td class='col-6  left  p-1'>");

            //LEFT
            try {
                // The same swallow-and-continue rule as the picking slip barcode applies here.
                // DocNo is passed to FullSizeString directly, so it must be a String.
                sb_html.append(ReportUtils.GenerateBarcode("61" + Utils.FullSizeString(head.DocNo,"0",10), 200, 50));
                sb_html.append("<br/>");
            }catch(Exception e){e.fillInStackTrace();}

            // The debtor record takes priority over the header's own customer fields. Only one of
            // the two sets is ever printed.
            if (debmast != null) {
                if (!debmast.Name.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.Name);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.Account.isEmpty()) {
                    sb_html.append("Account: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.Account);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.BusAddress1.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.BusAddress1);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.BusAddress2.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.BusAddress2);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.BusAddress3.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.BusAddress3);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.BusPostCode.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.BusPostCode);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.Telephone.isEmpty()) {
                    sb_html.append("Telephone: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.Telephone);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.Fax.isEmpty()) {
                    sb_html.append("Fax: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.Fax);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.Email.isEmpty()) {
                    sb_html.append("Email: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.Email);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if(!debmast.CORegNo.isEmpty()) {
                    sb_html.append("Reg No: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.CORegNo);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.VATNumber.isEmpty()) {
                    sb_html.append("VAT Number: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.VATNumber);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
            }else{
                //No debtor: use the details stored on the document header
                if (!head.Name.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Name);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Account.isEmpty()) {
                    sb_html.append("Account: ");
                    sb_html.append("<b>");
                    sb_html.append(head.Account);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Address1.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Address1);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Address2.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Address2);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Address3.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Address3);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Address4.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Address4);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Telephone.isEmpty()) {
                    sb_html.append("Telephone: ");
                    sb_html.append("<b>");
                    sb_html.append(head.Telephone);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Fax.isEmpty()) {
                    sb_html.append("Fax: ");
                    sb_html.append("<b>");
                    sb_html.append(head.Fax);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if(!head.RegNo.isEmpty()) {
                    sb_html.append("Reg No: ");
                    sb_html.append("<b>");
                    sb_html.append(head.RegNo);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }

                if(!head.VATNumber.isEmpty()) {
                    sb_html.append("VAT Number: ");
                    sb_html.append("<b>");
                    sb_html.append(head.VATNumber);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
            }

            sb_html.append("</td>");
            sb_html.append("<td class='col-6 right p-1'>");
            //RIGHT
            sb_html.append("<table class='bordered' style='width:100%'>");
            sb_html.append("<tr >");
            sb_html.append("<td class='right'>Document No. :</td>");
            sb_html.append("<td class='right'><b>");
            sb_html.append(head.DocNo);
            sb_html.append("</b></td>");
            sb_html.append("</tr>");

            // This row shows head.TillNo whenever it is non-empty, regardless of till. When till
            // is null, the same value appears again in the Till row below.
            if(!head.TillNo.isEmpty()) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Till No. :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.TillNo);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");
            }

            // A supplied rep prints as code plus name in brackets. Without a rep, head.SalesRep is
            // printed alone, and nothing is printed if that is empty.
            if(rep != null){
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Rep :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(rep.RepCode);
                sb_html.append(" [");
                sb_html.append(rep.RepName );
                sb_html.append("]</b></td>");
                sb_html.append("</tr>");
            }else{
                if(!head.SalesRep.isEmpty()) {
                    sb_html.append("<tr >");
                    sb_html.append("<td class='right'>Rep :</td>");
                    sb_html.append("<td class='right'><b>");
                    sb_html.append(head.SalesRep);
                    sb_html.append("</b></td>");
                    sb_html.append("</tr>");
                }
            }

            // A supplied till prints as TILLNO plus NAME in brackets. Otherwise head.TillNo is
            // used if non-empty.
            if(till!=null) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Till :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(till.TILLNO);
                sb_html.append(" [");
                sb_html.append(till.NAME);
                sb_html.append("]</b></td>");
                sb_html.append("</tr>");
            }else{
                if(!head.TillNo.isEmpty()) {
                    sb_html.append("<tr >");
                    sb_html.append("<td class='right'>Till :</td>");
                    sb_html.append("<td class='right'><b>");
                    sb_html.append(head.TillNo);
                    sb_html.append("</b></td>");
                    sb_html.append("</tr>");
                }
            }
            
            // Only positive cash-up numbers are shown. Zero and negatives leave the row out.
            if(head.CashUpnumber>0) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Cash-Np Number :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.CashUpnumber);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");
            }
            
            if(!head.Reference.isEmpty()) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Reference :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.Reference);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");
            }

            if(!head.Details.isEmpty()) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Details :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.Details);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");
            }


            sb_html.append("<tr >");
            sb_html.append("<td class='right'>Date :</td>");
            sb_html.append("<td class='right'><b>");
            // TranDate is printed exactly as stored on the header, while the print time below is
            // formatted with GENESIS.DTO.
            sb_html.append(head.TranDate);
            sb_html.append("</b></td>");
            sb_html.append("</tr>");

            sb_html.append("<tr >");
            sb_html.append("<td class='right'>Print DTO :</td>");
            sb_html.append("<td class='right'><b>");
            sb_html.append(GENESIS.DTO.format(new Date()));
            sb_html.append(" U: ");
            sb_html.append(GENESIS.CURRENT_USERCODE);
            sb_html.append("</b></td>");
            sb_html.append("</tr>");


            sb_html.append("</table>");

            sb_html.append("</td>");
            sb_html.append("</tr>");
            sb_html.append("</table>");
            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("</thead>");
            sb_html.append("<tbody>");
            sb_html.append("<tr>");
            sb_html.append("<td>");

            sb_html.append("<table class='bordered' style='width:100%'>");

            sb_html.append("<thead class='border'>");
            sb_html.append("<tr >");
            sb_html.append("<th class='left bg-light-gray p-1'>Stock Code</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Description</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Units</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Qty</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Price</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>VAT</th>");
            sb_html.append("<th class='font-size-9 right bg-light-gray p-1'>Total</th>");
            sb_html.append("</tr>");
            sb_html.append("</thead>");
            sb_html.append("<tbody>");

            for(DOCDetails det : details){

                String stockcode = det.StockCode;
                if(!det.LinkCode.isEmpty())stockcode = det.LinkCode;

                String description = det.Description1;
                // The barcode goes into the description cell on its own line, so no extra column
                // is needed.
                if(!det.BarCode.isEmpty()){
                    description += "<br>Barcode: <b>"+det.BarCode+"</b>";
                }
                String qty = Utils.formatWeight(det.Quantity);

                sb_html.append("<tr >");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(stockcode );
                sb_html.append("</td>");

                sb_html.append("<td class='left p-1'>");
                sb_html.append(description );
                sb_html.append("</td>");

                sb_html.append("<td class='left p-1'>");
                sb_html.append(Utils.formatWeight( det.Units) );
                sb_html.append("</td>");

                sb_html.append("<td class='left p-1'>");
                sb_html.append(qty );
                sb_html.append("</td>");

                // "E" (any case) selects exclusive figures: PriceExcl and LineTotalExcl. Any other
                // value, including empty, prints Price and LineTotal. LineVAT is printed the same
                // way in both branches. VATIndicator must be non-null.
                if(head.VATIndicator.equalsIgnoreCase("E")) {
                    sb_html.append("<td class='left p-1'>");
                    sb_html.append(Utils.format2Decimal(det.PriceExcl));
                    sb_html.append("</td>");

                    sb_html.append("<td class='left p-1'>");
                    sb_html.append(Utils.format2Decimal( det.LineVAT) );
                    sb_html.append("</td>");

                    sb_html.append("<td class='right p-1'>");
                    sb_html.append(Utils.format2Decimal( det.LineTotalExcl) );
                    sb_html.append("</td>");

                }else{
                    sb_html.append("<td class='left p-1'>");
                    sb_html.append(Utils.format2Decimal( det.Price) );
                    sb_html.append("</td>");

                    sb_html.append("<td class='left p-1'>");
                    sb_html.append(Utils.format2Decimal( det.LineVAT) );
                    sb_html.append("</td>");

                    sb_html.append("<td class='right p-1'>");
                    sb_html.append(Utils.format2Decimal( det.LineTotal) );
                    sb_html.append("</td>");
                }
                sb_html.append("</tr>");

                // Line notes get their own row under the item row they belong to. Items without
                // notes add no row.
                if(!det.LineNotes.isEmpty()){
                    sb_html.append("<tr >");
                    sb_html.append("<td class='left p-1' colspan='6'>");
                    sb_html.append(det.LineNotes);
                    sb_html.append("</td>");
                    sb_html.append("</tr>");
                }
            }

            sb_html.append("</tbody>");
            sb_html.append("</table>");
            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("</tbody>");


            // The outer footer wraps a nested totals table that has its own tfoot.
            sb_html.append("<tfoot>");

            sb_html.append("<tr>");
            sb_html.append("<td>");

            sb_html.append("<table class='bordered' style='width:100%'>");

            sb_html.append("<tfoot>");

            // When system setting 943 reads "Y" (any case), Sub-Total (TotalExcl) and V.A.T
            // (TotalVAT) rows are shown above the Total. Otherwise only TotalIncl is shown.
            // Number_Map_String must return a non-null string for the comparison.
            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 943).equalsIgnoreCase("Y")){
                sb_html.append("<tr >");
                sb_html.append("<th class='left bg-light-gray p-1'>Sub-Total</th>");
                sb_html.append("<th class='right p-1'>");
                sb_html.append(Utils.format2Decimal(head.TotalExcl));
                sb_html.append("</th>");
                sb_html.append("</tr>");
                sb_html.append("<tr >");
                sb_html.append("<th class='left bg-light-gray  p-1'>V.A.T</th>");
                sb_html.append("<th class='right  p-1'>");
                sb_html.append(Utils.format2Decimal(head.TotalVAT));
                sb_html.append("</th>");
                sb_html.append("</tr>");
            }
            // TotalIncl is always printed, whatever the setting above.
            sb_html.append("<tr >");
            sb_html.append("<th class='left bg-light-gray p-1'>Total</th>");
            sb_html.append("<th class='right p-1'>");
            sb_html.append(Utils.format2Decimal(head.TotalIncl));
            sb_html.append("</th>");
            sb_html.append("</tr>");
            sb_html.append("</tfoot>");

            sb_html.append("</table>");

            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("</tfoot>");

            sb_html.append("</table>");

            // The file name is head.TXTP, an underscore, then DocNo. A DocNo of 1001 gives a name
            // ending in "_1001". A null or empty Path uses the overload without a path, as for
            // picking slips.
            if(Path != null && !Path.isEmpty()){
                return ReportUtils.createPdfFromHtml_file(context,head.TXTP+"_"+head.DocNo, Path, sb_html.toString());
            }else{
                return ReportUtils.createPdfFromHtml_file(context,head.TXTP+"_"+head.DocNo, sb_html.toString());
            }
            
        }
    
    
}
