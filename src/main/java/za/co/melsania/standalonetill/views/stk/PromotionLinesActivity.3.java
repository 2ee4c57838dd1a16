package za.co.melsania.standalonetill.views.stk;

import android.util.SparseArray;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Activity for the lines of one promotion; the import reads only one of the three header fields,
 * checked in the order CPRHDR, VARHDR, COMBOHDR.
 */
public class PromotionLinesActivity extends MyAppActivity {

    // -- Members

    private MyAppActivity curActivity;
    /**
     * Holds the subscription of each import started here, so those imports can be disposed
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private stockDB STKDB;

    /**
     * At most one header is used per import; if several are set, the standard contract header
     * wins, then the variant header.
     */
    private PROMO_COMBO_HDR COMBOHDR;
    private PROMO_VARIANT_HDR VARHDR;
    private STKCPRHDR CPRHDR;
    

    //-------------------------------------------------------------------------------------------------------------------------------------
    // actImportRecord
    //-------------------------------------------------------------------------------------------------------------------------------------
    void actImportRecord(final boolean reset_members) {

        CloseActions ();

        try {

            // Opened before the background work starts and closed in onNext once a result arrives.
            curActivity.dlg.StatusView(true,"Please wait...");

            // The callable never throws to the stream: every outcome is packed into the array,
            // with key 0 as the code and key 1 as the message. The code is "0" for success, "X"
            // when a server reported an error, and "E-0006" for an abort.
            Observable<SparseArray<String>> observable = Observable.fromCallable(
                new Callable<SparseArray<String>>() {
                    @Override
                    public SparseArray<String> call() {

                        SparseArray<String> Result = new SparseArray<>();

                        try {

                            // Checked before anything reads CurrentProfile.CO and BRANCH below.
                            if (GENESIS.CurrentProfile == null) {
                                Result.put(0, "E-0006");
                                Result.put(1, "Sorry, App is Not Registered!");
                                return Result;
                            }

                            // The previous flag value is kept so it can be put back once every
                            // page of the chosen branch has been fetched.
                            String org_skiplic = GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP = "Y";

                            String API_Result = "";
                            String stkCO = GENESIS.CurrentProfile.CO.toUpperCase();
                            String stkBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                            StringBuilder strMessage = new StringBuilder();
                            StringBuilder strErr = new StringBuilder();
                            boolean isError = false;

                            // Returns before any request when there is no network.
                            if (!Utils.isNetworkConnected(curActivity)) {
                                Result.put(0, "E-0006");
                                Result.put(1, "Sorry, No Network Connection Found!");
                                return Result;
                            }

                            String strApiUrl = GENESIS.connection.ServerURL + "V2";
                            JsonObject jsonResult;
                            // Each branch replaces this map with a fresh one for every page.
                            ListMultimap<String, String> postParam = GENESIS.connection.getMainPostObject();

                            // Page size of 1000 rows, sent as "pagemax" and shown in the status
                            // text.
                            String strApiRec = String.valueOf(1000);

                            if (CPRHDR != null) {
                                //------------------------------------------------------------------------------------------------------------------
                                // STD Contract
                                //------------------------------------------------------------------------------------------------------------------
                                int nPageNo = 1, nPageCount = 1, nApiRY = 0;

                                do {

                                    // Status reads "[1]*1000" before the page count is known, then
                                    // "[2/5]*1000" once it is.
                                    dlg.publishStatus("Importing <strong>" + getString(R.string.standard_promotion) + " Details [" + nPageNo + ((nPageCount>1)?"/"+nPageCount:"") + "]*" + strApiRec + "</strong>...");

                                    String Url = Utils.CombineURL(strApiUrl, "LOCAL-STOCK/STKCPRDET");

                                    // A new map per page, so parameters from the previous page
                                    // never carry over.
                                    postParam = ArrayListMultimap.create();
                                    postParam.put("stkco", stkCO);
                                    postParam.put("stkbranch", stkBranch);
                                    postParam.put("cprno", CPRHDR.CPRNO);
                                    postParam.put("page", String.valueOf(nPageNo));
                                    postParam.put("pagemax", strApiRec);
                                    postParam.put("pagination", "Y");

                                    if (reset_members)
                                        postParam.put("mem-reset", "Y");

                                    // The map returned here is the one sent, so it must be
                                    // reassigned.
                                    postParam = GENESIS.connection.AddGlobalParams(postParam, false);

                                    jsonResult = GENESIS.connection.web.HttpRequestJsonObject(Url, postParam, "");

                                    if (jsonResult != null) {

                                        // Only a CODE of "0" counts as success. Any other code
                                        // records MESSAGE and stops paging.
                                        API_Result = ObjectJsonUtils.JSON_String(jsonResult, "CODE");

                                        if (API_Result.equalsIgnoreCase("0")) {

                                            if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");

                                                nPageCount = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                // The server's overall total, overwritten on each
                                                // page. It is not a count of rows stored here.
                                                nApiRY = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                // The server's page number overrides the local
                                                // counter. For example, if page 3 of 3 returns, it
                                                // becomes 4 and the loop ends.
                                                nPageNo = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");  // Page just returned; advanced below

                                                JsonObject jsonObject;

                                                for (int a = 0; a < jsonArray.size(); a++) {

                                                    jsonObject = jsonArray.get(a).getAsJsonObject();

                                                    if (jsonObject != null) {

                                                        STKCprDet PROMODET = JSONObjectConvert.JSON2STKCPRDET(jsonObject);
                                                        // Rows with an empty CPRNO are skipped.
                                                        if (!PROMODET.CPRNO.isEmpty()) {
                                                            // CO and Branch are filled from the profile
                                                            // together, and only when CO came back blank.
                                                            if (PROMODET.CO.isEmpty()) {
                                                                PROMODET.CO = stkCO;
                                                                PROMODET.Branch = stkBranch;
                                                            }
                                                            STKDB.updatePROMO_CONTRACT_PRICE(PROMODET);
                                                        }
                                                    }
                                                }

                                                nPageNo++;
                                            }

                                        } else {
                                            // Tagged with the endpoint name so several errors stay
                                            // distinguishable in the dialog.
                                            strErr.append("[STKCPRDET]").append(ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE")).append("<br/>");
                                            isError = true;
                                        }
                                    } else
                                        isError = true;

                                } while (nPageNo <= nPageCount && !isError);

                                // The success line is added only when the server reported at least
                                // one row.
                                if (nApiRY > 0)
                                    strMessage.append(getString(R.string.standard_promotion)).append(" Details <strong>").append(nApiRY).append("</strong> Imported!<br/>");
                            } else if (VARHDR != null) {
                                //------------------------------------------------------------------------------------------------------------------
                                // Variant Promotion
                                //------------------------------------------------------------------------------------------------------------------
                                int nPageNo = 1, nPageCount = 1, nApiRY = 0;

                                do {

                                    curActivity.dlg.publishStatus("Importing <strong>Variant Promotion Details [" + nPageNo + ((nPageCount>1)?"/"+nPageCount:"") + "]*" + strApiRec + "</strong>...");

                                    String Url = Utils.CombineURL(strApiUrl, "LOCAL-STOCK/STKVARPROMDET");

                                    postParam = ArrayListMultimap.create();
                                    postParam.put("stkco", stkCO);
                                    postParam.put("stkbranch", stkBranch);
                                    // The variant key is numeric, so it is sent as its string
                                    // form.
                                    postParam.put("varpromno", String.valueOf(VARHDR.VARIANTPROMO));
                                    postParam.put("page", String.valueOf(nPageNo));
                                    postParam.put("pagemax", strApiRec);
                                    postParam.put("pagination", "Y");

                                    if (reset_members)
                                        postParam.put("mem-reset", "Y");

                                    postParam = GENESIS.connection.AddGlobalParams(postParam, false);

                                    jsonResult = GENESIS.connection.web.HttpRequestJsonObject(Url, postParam, "");

                                    if (jsonResult != null) {

                                        API_Result = ObjectJsonUtils.JSON_String(jsonResult, "CODE");

                                        if (API_Result.equalsIgnoreCase("0")) {

                                            if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");

                                                nPageCount = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                nApiRY = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                nPageNo = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");  // Page just returned; advanced below

                                                JsonObject jsonObject;

                                                for (int a = 0; a < jsonArray.size(); a++) {

                                                    jsonObject = jsonArray.get(a).getAsJsonObject();

                                                    if (jsonObject != null) {

                                                        PROMO_VARIANT_PRICE PROMODET = JSONObjectConvert.JSON2PROMO_VARIANT_PRICE(jsonObject);
                                                        // Rows with no positive VARIANTPROMO are skipped.
                                                        if (PROMODET.VARIANTPROMO > 0) {
                                                            // BRANCH is filled only together with CO, when CO
                                                            // came back blank.
                                                            if (PROMODET.CO.isEmpty()) {
                                                                PROMODET.CO = stkCO;
                                                                PROMODET.BRANCH = stkBranch;
                                                            }
                                                            STKDB.updatePROMO_VARIANT_PRICE(PROMODET);
                                                        }
                                                    }
                                                }

                                                nPageNo++;
                                            }

                                        } else {
                                            strErr.append("[STKVARPROMDET]").append(ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE")).append("<br/>");
                                            isError = true;
                                        }
                                    } else
                                        isError = true;

                                } while (nPageNo <= nPageCount && !isError);

                                if (nApiRY > 0)
                                    strMessage.append("Variant Promotion Details <strong>").append(nApiRY).append("</strong> Imported!<br/>");
                            } else if (COMBOHDR != null) {
                                //------------------------------------------------------------------------------------------------------------------
                                // Combo Promotion
                                //------------------------------------------------------------------------------------------------------------------
                                int nPageNo = 1, nPageCount = 1, nApiRY = 0;

                                do {

                                    curActivity.dlg.publishStatus("Importing <strong>Combo Promotion Details [" + nPageNo + ((nPageCount>1)?"/"+nPageCount:"") + "]*" + strApiRec + "</strong>...");

                                    String Url = Utils.CombineURL(strApiUrl, "LOCAL-STOCK/STKCOMBODET");

                                    postParam = ArrayListMultimap.create();
                                    postParam.put("stkco", stkCO);
                                    postParam.put("stkbranch", stkBranch);
                                    // The combo key is sent as its string form.
                                    postParam.put("combono", String.valueOf(COMBOHDR.COMBONO));
                                    postParam.put("page", String.valueOf(nPageNo));
                                    postParam.put("pagemax", strApiRec);
                                    postParam.put("pagination", "Y");

                                    if (reset_members)
                                        postParam.put("mem-reset", "Y");

                                    postParam = GENESIS.connection.AddGlobalParams(postParam, false);

                                    jsonResult = GENESIS.connection.web.HttpRequestJsonObject(Url, postParam, "");

                                    if (jsonResult != null) {

                                        API_Result = ObjectJsonUtils.JSON_String(jsonResult, "CODE");

                                        if (API_Result.equalsIgnoreCase("0")) {

                                            if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");

                                                nPageCount = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                nApiRY = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                nPageNo = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");  // Page just returned; advanced below

                                                JsonObject jsonObject;

                                                for (int a = 0; a < jsonArray.size(); a++) {

                                                    jsonObject = jsonArray.get(a).getAsJsonObject();

                                                    if (jsonObject != null) {

                                                        PROMO_COMBO_PRICE PROMODET = JSONObjectConvert.JSON2PROMO_COMBO_PRICE(jsonObject);
                                                        // Rows with an empty COMBONO are skipped.
                                                        if (!PROMODET.COMBONO.isEmpty()) {
                                                            // BRANCH is filled only together with CO, when CO
                                                            // came back blank.
                                                            if (PROMODET.CO.isEmpty()) {
                                                                PROMODET.CO = stkCO;
                                                                PROMODET.BRANCH = stkBranch;
                                                            }
                                                            STKDB.updatePROMO_COMBO_PRICE(PROMODET);
                                                        }
                                                    }
                                                }

                                                nPageNo++;
                                            }

                                        } else {
                                            strErr.append("[STKCOMBODET]").append(ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE")).append("<br/>");
                                            isError = true;
                                        }
                                    } else
                                        isError = true;

                                } while (nPageNo <= nPageCount && !isError);

                                if (nApiRY > 0)
                                    strMessage.append("Combo Promotion Details <strong>").append(nApiRY).append("</strong> Imported!<br/>");
                            }

                            // Restores the flag saved before the requests.
                            GENESIS.API_LICENSE_SKIP = org_skiplic;

                            // Any recorded server message marks the whole import as "X", even if
                            // earlier pages were stored.
                            if (strErr.toString().isEmpty()) {
                                Result.put(0, "0");  // All was Successful

                                // An empty message means no branch reported rows, or no header was
                                // set.
                                if (strMessage.toString().isEmpty())
                                    Result.put(1, "Done, Nothing Found To Imported");
                                else
                                    Result.put(1, strMessage.toString());
                            } else {
                                Result.put(0, "X");  // There were some errors.
                                Result.put(1, strErr.toString());
                            }
                        } catch (Exception err) {
                            err.fillInStackTrace();
                            Result.put(0, "E-0006");
                            Result.put(1, UserMessage.friendly(err));
                            // Key 2 is set only on this path and is left empty.
                            Result.put(2, "");
                        }

                        return Result;
                    }
                }
            );

            Observer<SparseArray<String>> observer = new Observer<SparseArray<String>>() {

                @Override
                public void onSubscribe(Disposable d) {
                    // Registering here lets the subscription be disposed with the others.
                    disposables.add(d);
                }

                @Override
                public void onError(Throwable e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }

                @Override
                public void onNext(@NonNull SparseArray<String> Result) {
                    try {

                        // Closes the wait view before any dialog is shown.
                        curActivity.dlg.StatusView(false,"");

                        String strCode = Utils.Number_Map_String(Result, 0);
                        String strMessage = Utils.Number_Map_String(Result, 1);

                        // A missing code is treated as failure, and the message is shown as an
                        // error.
                        if (strCode.isEmpty()) {
                            curActivity.dlg.ErrorDialog(strMessage);
                            return;
                        }

                        // Only "0" passes; "X" and "E-0006" both go to the error dialog.
                        boolean isPassed = strCode.equalsIgnoreCase("0");

                        if (isPassed) {
                            curActivity.dlg.SuccessDialog(strMessage, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    // The list refreshes whether the dialog closes normally or
                                    // reports an error.
                                    RefreshMethod(1);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    RefreshMethod(1);
                                }
                            });
                        } else curActivity.dlg.ErrorDialog(strMessage);

                    } catch (Exception err) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(err));
                    }
                }

                @Override
                public void onComplete() {
                }
            };

            // The callable runs on the io scheduler so network and database work stay off the main
            // thread. Results are delivered on the main thread because the dialogs touch views.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

        } catch (Exception err) {
            // This catches only failures while building or subscribing. Failures inside the work
            // arrive through the Result codes.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(err));
        }
    }
}
