package za.co.melsania.standalonetill.views;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKImage;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.views.widgets.STKPriceItemAdapter;

/**
 * Screen showing one stock item: its image, an info grid, sizes, warehouse balances, costs,
 * promotions and a list of editable prices.
 */
public class StockViewActivity extends MyAppActivity {
    //Page Connections
    stockDB stockDB; sysimgDB img_DB; accountDB ACCDB;
    private MyAppActivity curActivity = null;
    /**
     * Image downloads run on this pool, so network and database work stay off the UI thread.
     */
    private Executor bgExecutor = Executors.newCachedThreadPool();
    /**
     * Background tasks post view updates through this handler, because views may only be touched
     * on the main thread.
     */
    private Handler mainHandler;

    //Page CONTROLS
    TextView txtHeader;
    private View pnlAltCodes, pnlBarcodes;
    private View pnlBalances, pnlSize, pnlPrices;
    private TextView lblSize, lblInfo, lblBalances, lblPrices;
    private ListView lstPrices;
    private ImageView picMain;

    //Page Variables
    private STKMaster STOCK;
    /**
     * Read by RefreshMethod to build the size and balance grids; RefreshPrices replaces prices and
     * promos_CPR on every call.
     */
    List<STKMstSize> stocksize = new ArrayList();
    List<STKBalance> balance = new ArrayList();
    List<STKPrice> prices = new ArrayList();
    List<STKCprDet> promos_CPR = new ArrayList();

    /**
     * Rebuilds every panel from STOCK. When STOCK is null, all panels are left hidden and nothing
     * else changes.
     */
    void RefreshMethod(){
        // Hide every panel first so a refresh with less data leaves no stale panel visible; each
        // section turns its own panel back on only when it has content.
        pnlBarcodes.setVisibility(View.GONE);
        pnlPrices.setVisibility(View.GONE);
        pnlBalances.setVisibility(View.GONE);
        pnlSize.setVisibility(View.GONE);
        pnlAltCodes.setVisibility(View.GONE);
        if (STOCK != null) {
            StringBuilder sb = new StringBuilder();

            txtHeader.setText(Utils.fromHtml("<b>" + STOCK.DESCRIPTION1 + "</b>"));
            picMain.setOnClickListener(view -> ViewStockImages(STOCK.STOCKCODE,STOCK.LINKCODE));
            // With setting 987 set to "Y", the image comes from the local image table and is
            // downloaded and stored only when missing. Otherwise it is loaded straight from the
            // server URL on every refresh.
            if( Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,987).equalsIgnoreCase("Y"))
            {
                // The placeholder stays if there is no cached image or the download fails.
                picMain.setImageDrawable(Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.power_logo_64));
                STKImage img_code = img_DB.getSTKImages( STOCK.CO,STOCK.BRANCH,STOCK.STOCKCODE,STOCK.LINKCODE);
                // A record with an empty byte array counts as missing and triggers a download.
                if (img_code != null && img_code.IMAGEDATA.length > 0 ) {
                    picMain.setImageBitmap(Utils.getImage(img_code.IMAGEDATA));
                }
                else {
                    // The background task captures this record rather than STOCK, so the codes it
                    // uses are fixed at the moment the download is queued.
                    STKImage dloadable = new STKImage();
                    dloadable.CO = STOCK.CO;
                    dloadable.BRANCH= STOCK.BRANCH;
                    dloadable.STOCKCODE = STOCK.STOCKCODE;
                    dloadable.LINKCODE=STOCK.LINKCODE;
                    dloadable.IMAGENO=1;
                    // Without a current profile there is no ServerCode for the URL, so no download
                    // is attempted and the placeholder remains.
                    if (GENESIS.CurrentProfile != null) {
                        // The lambda updates this captured view, not whatever picMain holds when
                        // the download ends.
                        ImageView currentImageView = picMain;
                        bgExecutor.execute(() -> {
                            try {
                                String url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/"+dloadable.STOCKCODE+"/"+dloadable.LINKCODE+"?h=300";
                                url +="&client="+GENESIS.CurrentProfile.ServerCode;
                                url +="&co="+dloadable.CO+"&branch="+dloadable.BRANCH;
                                dloadable.IMAGEDATA = Utils.downloadFileAsync(url);
                                img_DB.updateSTKImage(dloadable);
                                // The decoded image is shown only if the download returned bytes.
                                mainHandler.post(() -> {
                                    if (dloadable.IMAGEDATA != null && dloadable.IMAGEDATA.length > 0)
                                        currentImageView.setImageBitmap(Utils.getImage(dloadable.IMAGEDATA));
                                });
                            } catch (Exception ex) {
                                // Failures are only logged and the placeholder stays.
                                // String.valueOf turns a null message into the text "null".
                                Log.e("IMAGE_ERROR", String.valueOf(ex.getMessage()));
                            }
                        });
                    }
                }
            } else {
                // This URL uses the current profile's company and branch rather than the stock
                // item's, and adds the branch_image flag taken from setting 960.
                String url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/"+STOCK.STOCKCODE+"/"+STOCK.LINKCODE+"?h=300" +
                        "&branch_image="+Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,960).toUpperCase();
                // now add client information!
                url +="&client="+GENESIS.CurrentProfile.ServerCode;
                url +="&co="+GENESIS.CurrentProfile.CO+"&branch="+GENESIS.CurrentProfile.BRANCH;
                Utils.DisplayImage(curActivity, url, picMain);
            }

            //BUILD INFO GRID
            if (!STOCK.STOCKTYPE.isEmpty()) {
                // Each field is prefixed with a break only when something is already in the grid,
                // so the text never starts with an empty line.
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                switch (STOCK.STOCKTYPE) {
                    case "C":
                        sb.append("Stock Type:<br>  \t\t<b>CHILD</b>");
                        break;
                    case "E":
                        sb.append("Stock Type:<br>  \t\t<b>EMPTIES</b>");
                        break;
                    case "K":
                        sb.append("Stock Type:<br>  \t\t<b>KIT</b>");
                        break;
                    case "M":
                        sb.append("Stock Type:<br>  \t\t<b>MISCELLANEOUS</b>");
                        break;
                    case "N":
                        sb.append("Stock Type:<br>  \t\t<b>NORMAL</b>");
                        break;
                    case "P":
                        sb.append("Stock Type:<br>  \t\t<b>PARENT</b>");
                        break;
                    case "X":
                        sb.append("Stock Type:<br>  \t\t<b>SERVICE</b>");
                        break;
                    default:
                        // Unknown type codes are shown as stored.
                        sb.append("Stock Type:<br>  \t\t<b>").append(STOCK.STOCKTYPE).append("</b>");
                        break;
                }
            }

            if (!STOCK.STOCKCODE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Stock Code:<br>  \t\t<b>").append(STOCK.STOCKCODE).append("</b>");
            }
            if (!STOCK.LINKCODE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Link Code:<br>  \t\t<b>").append(STOCK.LINKCODE).append("</b>");
            }
            if (!STOCK.BARCODE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Barcode:<br>  \t\t<b>").append(STOCK.BARCODE).append("</b>");
            }
            if (!STOCK.DESCRIPTION1.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Description #01:<br>  \t\t<b>").append(STOCK.DESCRIPTION1).append("</b>");
            }
            if (!STOCK.DESCRIPTION2.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Description #02:<br>  \t\t<b>").append(STOCK.DESCRIPTION2).append("</b>");
            }
            if (!STOCK.SUPPLIER.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                // Supplier lookup is keyed by today's date, formatted with APFormat and read as an
                // int. If no supplier is found, the raw supplier code is shown instead.
                CRDMaster supp = ACCDB.getCRDMaster(STOCK.CO, STOCK.BRANCH, STOCK.SUPPLIER, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                if (supp != null)
                    sb.append("Supplier:<br>  \t\t<b>").append(supp.Name).append(" [").append(supp.Account).append("]</b>");
                else
                    sb.append("Supplier:<br>  \t\t<b>").append(STOCK.SUPPLIER).append("</b>");
            }
            if (!STOCK.SUPPCODE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Supplier Code:<br>  \t\t<b>").append(STOCK.SUPPCODE).append("</b>");
            }
            if (!STOCK.VARIANT.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Variant Code:<br>  \t\t<b>").append(STOCK.VARIANT).append("</b>");
            }
            if (!STOCK.STOCKTAKEDATE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Last Stock Take Date:<br>  \t\t<b>").append(STOCK.STOCKTAKEDATE).append("</b>");
            }
            if (!STOCK.PACKSIZE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Pack Size:<br>  \t\t<b>").append(STOCK.PACKSIZE).append("</b>");
            }
            if (!STOCK.TILESIZE.isEmpty()) {
                sb.append("<br>Tile Size: <br>  \t\t<b>").append(STOCK.TILESIZE).append("</b>");
                int tiles = Utils.NumberOfTiles(STOCK.SQMBOX, STOCK.TILESIZE, "");
                // The tile count row appears only when NumberOfTiles returns a positive count.
                if( tiles > 0 ) sb.append("<br>Est. Tiles Per Box: <br>  \t\t<b>").append(tiles).append("</b>");
            }
            if (STOCK.SQMBOX > 0) sb.append("<br>Sqm. Box: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.SQMBOX)).append("</b>");
            if (STOCK.UNITS > 0) sb.append("<br>Units: <br>  \t\t<b>").append(STOCK.UNITS).append("</b>");
            if (STOCK.WEIGHT > 0) sb.append("<br>Weight: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.WEIGHT)).append("</b>");
            if (!STOCK.SCALEITEM.isEmpty()) {
                sb.append("<br>Scale Item: <br>  \t\t<b>").append(STOCK.SCALEITEM.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>");
            }
            if (!STOCK.SCALETYPE.isEmpty()) {
                String sc = STOCK.SCALETYPE;
                // sc starts as the raw code, so scale types not listed here are shown unchanged.
                switch (STOCK.SCALETYPE) {
                    case "N": sc = "Non-Scale Item"; break;
                    case "P": sc = "Price Embedded [Calc.Price]"; break;
                    case "Q": sc = "Price Embedded [Fixed.Price]"; break;
                    case "R": sc = "Price Embedded [Pre-Pack]"; break;
                    case "S": sc = "Weight Embedded [Pre-Pack]"; break;
                    case "U": sc = "Variable Weight by Cases"; break;
                    case "V": sc = "Fixed Weight by Cases"; break;
                    case "W": sc = "Weight Embedded [Calc.Price]"; break;
                }
                sb.append("<br>Scale Type: <br>  \t\t<b>").append(sc).append("</b>");
            }

            //OTHER FIELDS
            sb.append("<br>Allow Negative Qty.: <br>  \t\t<b>").append(STOCK.NegativeQty.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>")
                    .append("<br>Sell Below Cost: <br>  \t\t<b>").append(STOCK.SellBelowCost.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>")
                    .append("<br>Min Level: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.MinQty)).append("</b>")
                    .append("<br>Max Level: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.MaxQty)).append("</b>")
                    .append("<br>Qty Decimal: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.QTYDECIMAL)).append("</b>")
                    .append("<br>Sell Decimal: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.SELLDECIMAL)).append("</b>")
                    .append("<br>Cost Decimal: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.COSTDECIMAL)).append("</b>");
            lblInfo.setText(Utils.fromHtml(sb.toString()));

            //BUILD SIZE GRID
            if (!stocksize.isEmpty()) {
                // A fresh builder is used, so the size grid does not repeat the info grid.
                sb = new StringBuilder();
                for (STKMstSize sm : stocksize) {
                    if (!sb.toString().isEmpty()) sb.append("<br/>");
                    if (sm.SIZECODE.isEmpty()) continue;

                    sb.append("<b>").append(sm.SIZECODE).append("</b>")
                            .append("<br/>\t\t Quantity    \t:  \t\t<b>").append(Utils.formatWeight(sm.Quantity)).append("</b>")
                            .append("<br/>\t\t Sell Incl.  \t:  \t\t<b>").append(Utils.formatDecimal(sm.SellIncl)).append("</b>")
                            .append("<br/>\t\t Sell Excl.  \t:  \t\t<b>").append(Utils.formatDecimal(sm.SellExcl)).append("</b>")
                            .append("<br/>\t\t Cost Incl.  \t:  \t\t<b>").append(Utils.formatDecimal(sm.CostIncl)).append("</b>")
                            .append("<br/>\t\t Cost Excl.  \t:  \t\t<b>").append(Utils.formatDecimal(sm.CostExcl)).append("</b>");
                }
                lblSize.setText(Utils.fromHtml(sb.toString()));
                pnlSize.setVisibility(View.VISIBLE);
            }

            //ALTERNATIVE CODES
            RefreshBarcodes();
            RefreshAltCodes();

            //BUILD STOCK LEVELS
            if (!STOCK.STOCKTYPE.equalsIgnoreCase("K") &&
                    !STOCK.STOCKTYPE.equalsIgnoreCase("X") &&
                    !STOCK.STOCKTYPE.equalsIgnoreCase("M") &&
                    !STOCK.STOCKTYPE.equalsIgnoreCase("S") &&
                    !balance.isEmpty()) {
                // Reached only for stock types other than K, X, M and S, and only when balances
                // are loaded.
                sb = new StringBuilder();

                for (STKBalance bal : balance) {
                    if (!sb.toString().isEmpty()) sb.append("<br/>");
                    if (bal.WH.isEmpty()) continue;

                    sb.append("<b>Warehouse - ").append(bal.WH).append("</b>")
                            .append("<br/>\t OnHand        \t :  \t\t<b>").append(Utils.formatWeight(Utils.sg_RoundTo((bal.Onhand / STOCK.UNITS), STOCK.QTYDECIMAL))).append("</b>")
                            .append("<br/>\t Sales Order:  \t\t<b>").append(Utils.formatWeight(Utils.sg_RoundTo((bal.SalesOrder / STOCK.UNITS), STOCK.QTYDECIMAL))).append("</b>");

                    // Available starts from the rounded on-hand figure. Each STK_Param flag (138,
                    // 139, 140, 142) set to "Y" deducts sales orders, lay-byes, in-transit or
                    // dispatch quantities, also divided by UNITS. For example, 24 on hand with 6
                    // on sales order and UNITS 6 gives 4 − 1 = 3.
                    double avail =  Utils.sg_RoundTo((bal.Onhand / STOCK.UNITS), STOCK.QTYDECIMAL);
                    if(Utils.Number_Map_String(GENESIS.STK_Param,138).equalsIgnoreCase("Y")) avail -= (bal.SalesOrder/STOCK.UNITS );
                    if(Utils.Number_Map_String(GENESIS.STK_Param,139).equalsIgnoreCase("Y")) avail -= (bal.Laybye/STOCK.UNITS );
                    if(Utils.Number_Map_String(GENESIS.STK_Param,140).equalsIgnoreCase("Y")) avail -= (bal.Intransit/STOCK.UNITS );
                    if(Utils.Number_Map_String(GENESIS.STK_Param,142).equalsIgnoreCase("Y")) avail -= (bal.Dispatch/STOCK.UNITS );

                    // The deductions are not rounded, so the result is rounded again here. Zero or
                    // less is shown in orange, and anything above zero in green.
                    if( avail <= 0)
                        sb.append("<br/><h3><font color='#EB6E45'>Available\t\t:  \t\t<b>")
                                .append(Utils.formatWeight(Utils.sg_RoundTo(avail, STOCK.QTYDECIMAL))).append("</b></font></h3>");
                    else
                        sb.append("<br/><h3><font color='#57B455'>Available\t\t:  \t\t<b>")
                                .append(Utils.formatWeight(Utils.sg_RoundTo(avail, STOCK.QTYDECIMAL))).append("</b></font></h3>");

                }

                lblBalances.setText(Utils.fromHtml(sb.toString()));
                pnlBalances.setVisibility(View.VISIBLE);
            }

            RefreshPrices();

        }
    }

    /**
     * Reloads prices and contract promotions from the database on each call and reads STOCK
     * without a null check. Here it is only called once RefreshMethod has confirmed STOCK is not
     * null.
     */
    void RefreshPrices(){
        prices = stockDB.getSTKPrices(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.LINKCODE);
        promos_CPR = stockDB.getPROMO_CONTRACT_PRICE( STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.LINKCODE);

        StringBuilder sb = new StringBuilder();
        sb.append("<h3><font color='#0A2645'>Costs:</font></h3>")
                .append("AVG. COST         \t:<br>  \t\t<b>").append(Utils.formatDecimal(STOCK.AvgCostExcl)).append("</b> excl. <font color='#57B455'><b>").append(Utils.formatDecimal(STOCK.AvgCostIncl)).append("</b> incl.</font><br/> ")
                .append("LAST COST         \t:<br>  \t\t<b>").append(Utils.formatDecimal(STOCK.LastCostExcl)).append("</b> excl. <font color='#57B455'><b>").append(Utils.formatDecimal(STOCK.LastCostIncl)).append("</b> incl.</font><br/> ");
        // Buy and list cost rows appear only when their inclusive value is above zero. Average and
        // last cost are always shown.
        if( STOCK.BuyCostIncl > 0)
            sb.append("BUY COST         \t:<br>  \t\t<b>").append(Utils.formatDecimal(STOCK.BuyCostExcl)).append("</b> excl. <font color='#57B455'><b>").append(Utils.formatDecimal(STOCK.BuyCostIncl)).append("</b> incl.</font><br/> ");
        if( STOCK.ListCostIncl > 0)
            sb.append("LIST COST         \t:<br>  \t\t<b>").append(Utils.formatDecimal(STOCK.ListCostExcl)).append("</b> excl. <font color='#57B455'><b>").append(Utils.formatDecimal(STOCK.ListCostIncl)).append("</b> incl.</font><br/> ");

        //PROMOTIONS
        if( !promos_CPR.isEmpty() ){
            sb.append("<h3><font color='#EB6E45'>Promotions:</font></h3>");
            for(STKCprDet mcpr:promos_CPR){
                // A promotion is labelled by its name, or by CPRNO when the name is empty.
                sb.append((mcpr.CPRNONAME.isEmpty()?mcpr.CPRNO:mcpr.CPRNONAME)).append(":<br> \t\t<b>")
                        .append(Utils.formatDecimal(mcpr.PRICEEXCL)).append("</b> excl. ")
                        .append("<b>").append(Utils.formatDecimal(mcpr.PRICEINCL)).append("</b> incl. <br/>");
            }
        }

        if (!prices.isEmpty()) {
            Log.d("PRICES", "" + prices.size());
            // A new adapter is built on each refresh from the same list that the click handlers
            // index, so row positions match prices.
            STKPriceItemAdapter adapter = new STKPriceItemAdapter(curActivity, prices);
            lstPrices.setAdapter(adapter);
            adapter.setOnBtnClickListener(new STKPriceItemAdapter.BtnClickListener() {
                @Override
                public void OnBtnClickListener(View view, int position) {
                    try {
                        STKPrice oldp = prices.get(position);
                        // Rows without a price code ignore taps.
                        if (oldp == null || oldp.PRICECODE.isEmpty()) return;

                        actDeletePrice(oldp);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        dlg.ErrorDialog("Whoops, failed to remove price!");
                    }
                }

                @Override
                public void OnItemClickListener(View view, int position) {
                    try {
                        STKPrice oldp = prices.get(position);
                        if (oldp == null || oldp.PRICECODE.isEmpty()) return;

                        actEditPrice(oldp);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        dlg.ErrorDialog("Whoops, failed to remove price!");
                    }
                }
            });
            lstPrices.setVisibility(View.VISIBLE);
        } else lstPrices.setVisibility(View.GONE);

        // The costs block is always appended above, so this text is never empty and the prices
        // panel is shown on every call.
        if (!sb.toString().isEmpty()) {
            lblPrices.setText(Utils.fromHtml(sb.toString()));
            pnlPrices.setVisibility(View.VISIBLE);
        }
    }

}
