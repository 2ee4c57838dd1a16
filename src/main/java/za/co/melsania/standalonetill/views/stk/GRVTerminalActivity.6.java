package za.co.melsania.standalonetill.views.stk;
import android.util.SparseArray;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;

public class GRVTerminalActivity extends GlobalTerminal {

    private STKGRVHEAD curHEADER;
    private List<STKGRVDETL> resultItems;

    // Enrolls every stock item of the current goods received voucher, creating or updating
    // stock masters and prices as needed, and then reports the outcome to the user.
    private void AutoEnrollmentAll(boolean show_success) {

        //#################################### INIT OBJECTS #####################################
        if (serverSTKConnection == null) {
            // Created once and then reused by later calls.
            serverSTKConnection = new ServerSTKConnection();
        }
        //#######################################################################################

        curActivity.dlg.StatusView(true, "Looking For Stocks...");
        // The callable runs on the io scheduler and assigns resultItems from that thread. The
        // observer below runs on the main thread.
        Observable.fromCallable(() -> {
            //FIRE OFF ASYNC REQUEST............................
            SparseArray<String> retArray = new SparseArray<>();
            String tempStkMstLicenseGate;
            String tempDocCode;

            StringBuilder customMessage_Server = new StringBuilder();


            try {

                resultItems = DOCDB.getSTKGRVDETLs(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);

                // With no detail lines the result is "0" with an empty message. onNext then shows
                // no dialog but still refreshes the list.
                if (resultItems.isEmpty()) {
                    retArray.put(0, "0");
                    retArray.put(1, ""); //INFO MESSAGE>>>
                    return retArray;//end prematurely, no point to keep going..
                }


                //LET US LOGIN USING THE SYSTEM USER..........................................
                tempStkMstLicenseGate = GENESIS.API_LICENSE_SKIP;//remember
                tempDocCode = GENESIS.CURRENT_USERCODE;//remember

                //we force SYSTEM, if not yet supplied...
                GENESIS.API_LICENSE_SKIP = "Y";
                if (GENESIS.CURRENT_USERCODE.isEmpty()) {
                    GENESIS.CURRENT_USERCODE = "T";
                }
                //END SYSTEM USER LOGIN.........................................................


                for (STKGRVDETL aParsedItem : resultItems) {

                    // Reset for each line so a master found for an earlier item cannot carry over.
                    STKMaster aSTKMaster = null;
                    if (aParsedItem == null) {
                        continue;
                    }
                    //############ SAVE STOCK MASTER ###############################################
                    //#############################################################################
                    //ALREADY ON THE LOCAL STOCK FILE > SKIP...>>
                    if (!aParsedItem.STOCKCODE.isEmpty()) {
                        aSTKMaster = STKDB.getSTKMaster(aParsedItem.CO, aParsedItem.Branch, aParsedItem.STOCKCODE, aParsedItem.LINKCODE);
                        if (aSTKMaster != null) {
                            continue;
                        }
                    }


                    //NO MATCH, CONNECT TO SEVER AND SEE IF REALLY NO INFO............................
                    if (!aParsedItem.STOCKCODE.isEmpty()) {
                        aSTKMaster = serverSTKConnection.SearchStkMaster(STKDB, aParsedItem.STOCKCODE, aParsedItem.LINKCODE);
                    }

                    //WE PROBE BY THE SUPPLIER CODE, VERY LIKELY TO FIND A TRULY UNKNOWN ITEM........
                    if (aSTKMaster == null && !aParsedItem.SUPPCODE.isEmpty()) {
                        // The supplier code lookup is scoped by the voucher line's account.
                        aSTKMaster = serverSTKConnection.SearchStkMasterSuppcode(STKDB, aParsedItem.SUPPCODE, aParsedItem.Account);
                    }

                    //NO RECORDS,A DEEPER LEVEL WE ATTEMPT CHECK ON THE BARCODE, LAST ATTEMPT............
                    if (aSTKMaster == null && !aParsedItem.BARCODE.isEmpty()) {
                        //////////////// HERE WE CONNECT TO THE SERVER /////////////////////////////
                        //#################################################################
                        aSTKMaster = serverSTKConnection.SearchStkMaster(aParsedItem.BARCODE, PRICECODE);

                        //on failure ... we try again on General Stock Master
                        if (aSTKMaster == null) {
                            aSTKMaster = serverSTKConnection.SearchGSMMaster(aParsedItem.BARCODE, PRICECODE);

                            if(aSTKMaster != null) {
                                // This flag marks a master that came from the General Stock
                                // Master. Later it selects the "NEWSTKMST" trigger instead of
                                // "STKMST".
                                aSTKMaster.GSM = true;
                            }
                        }
                    }


                        //let us complete the basics in order to save this thing...........................
                    if (aSTKMaster != null) {
                        // Company and branch come from the current profile, not the voucher line,
                        // so the master, its price and its trigger are all saved under the current
                        // profile.
                        aSTKMaster.CO = GENESIS.CurrentProfile.CO;//alway attach to current company, not originial
                        aSTKMaster.BRANCH = GENESIS.CurrentProfile.BRANCH;//alway attach to current company, not originial

                        //calculate VAT RATE.........................
                        //###################################################
                        double rateVAT;
                        rateVAT = Utils.sld_GetVATRate(myDB, aSTKMaster.VATCODE);

                        //the default cost from VOUCHER.................
                        aSTKMaster.LastCostExcl = aParsedItem.RECVPRICE;
                        // Last cost comes from the voucher's received price. The Incl value is
                        // derived from it at the item's VAT rate.
                        aSTKMaster.LastCostIncl = Utils.CalculateIncl(aSTKMaster.LastCostExcl, rateVAT);

                        //LETS SET some defaults here....
                        //##################################
                        if (aSTKMaster.UNITS <= 0) {
                            aSTKMaster.UNITS = 1;
                        }
                        if (aSTKMaster.PACKSIZE.isEmpty()) {
                            aSTKMaster.PACKSIZE = "EACH";
                        }
                        if (aSTKMaster.DESCRIPTION1.isEmpty()) {
                            aSTKMaster.DESCRIPTION1 = "Unknown Product";
                        }


                        //WE ONLY GENERATE THIS IF THIS ITEM WAS NOT YET SAVED BEFORE?
                        //########################
                        if (aSTKMaster.STOCKCODE.isEmpty()) {

                            aSTKMaster.SALEITEM = "Y";
                            aSTKMaster.NegativeQty = "Y";
                            aSTKMaster.PURCHASEITEM = "Y";
                            aSTKMaster.INVENTORYITEM = "Y";
                            aSTKMaster.ChangeSelling = "Y";
                            if(aSTKMaster.IntegrationFlags.isEmpty()) {
                                aSTKMaster.IntegrationFlags = "NNNNNNNNNNNNNNY";
                            }

                            aSTKMaster.COSTDECIMAL = 5;
                            aSTKMaster.SELLDECIMAL = 2;
                            aSTKMaster.QTYDECIMAL = 0;

                            // Loops until myDB.GenerateDocNo returns a code that
                            // checkSTKMasterCode does not find in the local stock file for this
                            // company and branch. It exits only on such a code, so if codes keep
                            // colliding it keeps asking for new ones.
                            while (true) {

                                //KEEP VERIFYING UNTIL UNIQUE ENOUGH....................
                                //##########################################################
                                aSTKMaster.STOCKCODE = myDB.GenerateDocNo(aSTKMaster.CO, aSTKMaster.BRANCH, "STKMST", "STK", 30000, "");

                                if (!STKDB.checkSTKMasterCode(aSTKMaster.CO, aSTKMaster.BRANCH, aSTKMaster.STOCKCODE)) {
                                    break;
                                }

                            } // loop until DOCNO is unique
                        }//end stockcode exist check..................

                        //#################################################################
                        //WE RESET THE BUYING COST, BLAME EVERYTHING ON THE LAST-COST..........
                        //#################################################################
                        if (aSTKMaster.AvgCostIncl == 0) {
                            aSTKMaster.AvgCostIncl = aSTKMaster.LastCostIncl;
                        }
                        aSTKMaster.AvgCostExcl = (Utils.CalculateExcl(aSTKMaster.AvgCostIncl, rateVAT));
                        aSTKMaster.BuyCostExcl = (Utils.CalculateExcl(aSTKMaster.BuyCostIncl, rateVAT));
                        aSTKMaster.ListCostExcl = (Utils.CalculateExcl(aSTKMaster.ListCostIncl, rateVAT));

                        //to help prevent invalid entry.....
                        if (aSTKMaster.SELLDECIMAL <= 2) {
                            aSTKMaster.SELLDECIMAL = 2;
                        }

                        // An empty stock code at this point is reported as "Stock Code Missing",
                        // and nothing is saved for the item.
                        if (!aSTKMaster.STOCKCODE.isEmpty()) {
                            //WE PULL THE PRICE FROM THE LOCAL PRICING FIRST.....................
                            //########################################################
                            List<STKPrice> startPRICEs = STKDB.getSTKPrices(aSTKMaster.CO, aSTKMaster.BRANCH, aSTKMaster.STOCKCODE, aSTKMaster.LINKCODE, PRICECODE);
                            STKPrice aSTKPrice = null;
                            // The first local price for this stock, link and price code is used as
                            // the base. Blank date, rule, rounding and description fields get
                            // defaults, and other fields keep their stored values.
                            if (!startPRICEs.isEmpty()) {
                                aSTKPrice = startPRICEs.get(0);
                            }
                            if (aSTKPrice == null) {
                                aSTKPrice = new STKPrice();
                            }

                            //.........DATE.........................
                            if (aSTKPrice.FROMDATE.isEmpty()) {
                                aSTKPrice.FROMDATE = GENESIS.dateFormat.format(new Date());
                            }
                            if (aSTKPrice.PriceRule.isEmpty()) {
                                aSTKPrice.PriceRule = "I";
                            }
                            if (aSTKPrice.Rounding.isEmpty()) {
                                aSTKPrice.Rounding = "0";
                            }


                            //we need to set this bad boy.........................
                            aSTKPrice.CO = aSTKMaster.CO;
                            aSTKPrice.BRANCH = aSTKMaster.BRANCH;
                            aSTKPrice.STOCKCODE = aSTKMaster.STOCKCODE;
                            aSTKPrice.LINKCODE = aSTKMaster.LINKCODE;
                            // The same global PRICECODE is used to read the price above and to
                            // save it here, so an existing price row is reused rather than
                            // duplicated.
                            aSTKPrice.PRICECODE = PRICECODE;//use global price code...


                            //copy from the stock master..........
                            aSTKPrice.INCL = Utils.sg_RoundTo(aSTKMaster.DEFAULT_INCL, aSTKMaster.SELLDECIMAL);
                            aSTKPrice.EXCL = Utils.sg_RoundTo(aSTKMaster.DEFAULT_EXCL, aSTKMaster.SELLDECIMAL);


                            //optional description
                            if (aSTKPrice.DESCRIPTION.isEmpty()) {
                                aSTKPrice.DESCRIPTION = "DEFAULT PRICE";
                            }

                            if (aSTKMaster.UNITS <= 0) {
                                aSTKMaster.UNITS = 1;
                            }
                            Utils.CalculateSTKPrice(aSTKPrice, rateVAT, aSTKMaster.LastCostIncl);


                            //##################SAVE STKMST###########################################
                            if (!STKDB.updateSTKMaster(aSTKMaster)) {
                                customMessage_Server.append("[").append(aParsedItem.DESCRIPTION1).append("]Failed To Save Stock File!<br>");
                            }//on error.................
                            else {//hook up the item.................
                                //PRICE..................
                                if (!STKDB.updateSTKPrice(aSTKPrice)) {
                                    customMessage_Server.append("[").append(aParsedItem.DESCRIPTION1).append("]Failed To Save Stock Price!<br>");
                                } else {

                                    // ###### ATTACH APP TRIGGER FOR SYNC LATER ######
                                    //#############################################################
                                    if (aSTKMaster.GSM) {
                                        if (!myDB.createAppTrigger(aSTKMaster.CO, aSTKMaster.BRANCH, "NEWSTKMST", "UPDATE", "STKMST", "", aSTKMaster.STOCKCODE, aSTKMaster.LINKCODE, aSTKMaster.DESCRIPTION1, "N", "")) {
                                            customMessage_Server.append("[").append(aParsedItem.DESCRIPTION1).append("]Failed To enrollment Trigger!<br>");
                                            continue;//skip...
                                        }
                                    } else {
                                        if (!myDB.createAppTrigger(aSTKMaster.CO, aSTKMaster.BRANCH, "STKMST", "UPDATE", "STKMST", "", aSTKMaster.STOCKCODE, aSTKMaster.LINKCODE, aSTKMaster.DESCRIPTION1, "N", "")) {
                                            customMessage_Server.append("[").append(aParsedItem.DESCRIPTION1).append("]Failed To enrollment Trigger!<br>");
                                            continue;//skip...
                                        }
                                    }
                                    ///#######################################################################

                                    //WE MUST RESET TO AVOID DUPLICATE ENTRIES..................
                                    aParsedItem.STOCKCODE = aSTKMaster.STOCKCODE;
                                    aParsedItem.LINKCODE = aSTKMaster.LINKCODE;
                                    aParsedItem.BARCODE = aSTKMaster.BARCODE;
                                    aParsedItem.DESCRIPTION1 = aSTKMaster.DESCRIPTION1;
                                    DOCDB.updateSTKGRVDETL_ID(aParsedItem);
                                }
                            }
                        }//stockcode missing.............
                        else {
                            customMessage_Server.append("Stock Code Missing:").append("<br>");
                            customMessage_Server.append("Barcode: <b>").append(aParsedItem.BARCODE).append("</b><br>");
                            customMessage_Server.append("Description: <b>").append(aParsedItem.DESCRIPTION1).append("</b><br>");
                            customMessage_Server.append("***********************").append("<br><br>");
                        }

                    }//stock not found................
                    else {
                        customMessage_Server.append("Stock Not Found From GLOBAL:").append("<br>");
                        customMessage_Server.append("Barcode: <b>").append(aParsedItem.BARCODE).append("</b><br>");
                        customMessage_Server.append("Description: <b>").append(aParsedItem.DESCRIPTION1).append("</b><br>");
                        customMessage_Server.append("***********************").append("<br><br>");
                    }
                }//end loop


                //LAST THING FOR NOW, revert back the login...
                GENESIS.API_LICENSE_SKIP = tempStkMstLicenseGate;//remember
                GENESIS.CURRENT_USERCODE = tempDocCode;//remember


                //POPULATE SERVER MESSAGES..................................
                if (customMessage_Server.toString().isEmpty()) {
                    retArray.put(0, "0");
                    retArray.put(1, "Auto-enroll completed successfully"); //INFO MESSAGE>>>
                    return retArray;
                }
                //ELSE>>>> RETURN OUR ERRORS.............
                //##################################
                retArray.put(0, "X");
                retArray.put(1, customMessage_Server.toString()); //INFO MESSAGE>>>
                return retArray;


            } catch (Exception e) {
                e.fillInStackTrace();
                retArray.put(0, "X");
                retArray.put(1, UserMessage.friendly(e)); //INFO MESSAGE>>>
                return retArray;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept so the owner can dispose it and stop dialogs
                        // from being shown later.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> callBackResult) {
                        //SHUTDOWN THE STATUS DISPLAY INDICATOR>>>
                        curActivity.dlg.StatusView(false, "");

                        try {
                            String errorMessage;
                            String infoMessage;
                            if (callBackResult != null) {
                                errorMessage = Utils.Number_Map_String(callBackResult, 0);
                                infoMessage = Utils.Number_Map_String(callBackResult, 1);

                                // Key 0 holds "0" for success. Any other value shows key 1 as an
                                // error.
                                if (errorMessage.equalsIgnoreCase("0")) {

                                    // Success is shown only when there is a message and the caller
                                    // asked for it.
                                    if (!infoMessage.isEmpty() && show_success) {
                                        curActivity.dlg.SuccessDialog(infoMessage);
                                    }
                                } else {//we have an error....

                                    curActivity.dlg.ErrorDialog(false, infoMessage, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                        }

                                        @Override
                                        public void onError(Throwable tr) {
                                        }
                                    });
                                }

                                //REFRESH LIST>>>
                                RefreshMethod();

                                //submit any outstanding triggers
                                Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                            } else {
                                curActivity.dlg.ErrorDialog("Whoops, the GRV could not be processed and the system did not say why. Please try again - if it keeps happening, contact your administrator.");
                            }
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        //SHUTDOWN THE STATUS DISPLAY INDICATOR>>>
                        curActivity.dlg.StatusView(false, "");
                        // Reached only for errors raised outside the callable's try block.
                        curActivity.dlg.ErrorDialog("Failed to enroll all...");
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

}
