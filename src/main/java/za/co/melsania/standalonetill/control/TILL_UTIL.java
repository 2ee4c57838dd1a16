/*
 * Static helpers for a point-of-sale till. They check whether a till may trade, load category
 * button images, run the customer OTP and pre-authorisation dialogs for account sales, open the
 * cash drawer, and reprice trolley lines for variant, multi-buy, combo and contract promotions.
 * Further helpers build trolley and goods-received lines and compute line totals, VAT and
 * discounts. Results are mostly SparseArray<String> values with key 0 holding a status code ("0"
 * for success) and key 1 a message. Background work runs through RxJava with subscribeOn(io) and
 * observeOn(mainThread), and every subscription is collected in one shared static
 * CompositeDisposable.
 */
package za.co.melsania.standalonetill.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.ButtonImage;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.POSTillAudit;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.PriceGrid;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHDISC;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.model.TrolleyItemSubs;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;

/**
 * Holds no instance state; every member is static, and most methods read and write the global
 * GENESIS fields (current profile, settings maps, till profile, connection) rather than taking
 * them as arguments.
 */
public class TILL_UTIL {

    /**
     * Shared by every Observer created in this class: each onSubscribe adds its Disposable here,
     * so subscriptions from all OTP, pre-auth and message dialogs end up in this one static set.
     */
    private static final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Builds an HTML message for a session that may no longer run till tasks. It embeds the
     * current values of system settings 990, 104, 105 and 14, read from GENESIS.SYSTEM_SETTINGS at
     * call time. Settings 104, 105 and 14 are the same ones CheckTillStatus reads. The text uses
     * <br> and <b>, so the caller must render it as HTML and not as plain text.
     */
    public static String getTillSessionError(){
        return "Your session no longer allows this task.<br><br>* Please sign out and sign in again.<br>" +
                "* Make Sure Till <b>Cashup-No</b> Is Not <b>Empty/ZERO</b> <br>" +
                "* Make Sure Till <b>Do Not</b> Force Safe Mode On Admin Tills(App-990)[<b>Current = "+Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 990)+"</b>].<br>" +
                "* Make Sure Till Force New Cash-Up Per Day(App-104)[<b>Current = "+Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 104)+"</b>].<br>" +
                "* Make Sure Till Prompt Till Summary(App-105)[<b>Current = "+Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105)+"</b>].<br>"+
                "* Make Sure Till Is Standalone Till(App-14)[<b>Current = "+Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 14)+"</b>].<br>";
    }

    /**
     * Picks a built-in icon for a category code, comparing case-insensitively. "cashback" gives
     * the withdrawal icon, and "bluelabel" or "bluemeter" give the bluelabel icon. Every other
     * code, a null code or a null context falls through to folder_accent. DisplayCategoryImage
     * uses the result both as the initial image and as the image shown when loading fails.
     */
    public static Drawable getCategoryDrawable(Context context, String CODE){
        if (context != null && CODE != null) {
            try {
                if (CODE.equalsIgnoreCase("cashback")) {
                    return Utils.getDrawable(context, R.drawable.withdrawal_120);
                } else if (CODE.equalsIgnoreCase("bluelabel") || CODE.equalsIgnoreCase("bluemeter")) {
                    return Utils.getDrawable(context, R.drawable.bluelabel_64);
                }
            }catch (Exception error){
                Log.e("TILL_UTIL", "getCategoryDrawable error", error);
            }
        }
        return Utils.getDrawable(context, R.drawable.folder_accent);
    }

    /**
     * Convenience overload that packs four separate alternate codes into the varargs form. Null or
     * empty entries are allowed because the varargs version skips them, but their position still
     * decides the parameter name they would have used.
     */
    public static void DisplayCategoryImage(Context context, ImageView imageView, sysimgDB sysimgDB, Executor executor, Handler handler, String GROUPCODE, String Code, String ALT_CODE1, String ALT_CODE2, String ALT_CODE3, String ALT_CODE4){
        DisplayCategoryImage(context, imageView, sysimgDB, executor, handler, GROUPCODE, Code, new String[]{ALT_CODE1, ALT_CODE2, ALT_CODE3, ALT_CODE4});
    }

    /**
     * Shows an image for a category button along one of two paths chosen by system setting 987.
     * With "Y" it shows the default icon, then uses a cached ButtonImage from sysimgDB keyed by
     * company, branch and code. On a cache miss it downloads the image on the executor, stores it,
     * and posts the bitmap back through the handler. With any other value it builds a server URL
     * and lets Glide load it, using the default icon on error.
     */
    public static void DisplayCategoryImage(Context context, ImageView imageView, sysimgDB sysimgDB, Executor executor, Handler handler, String GROUPCODE, String Code, String... ALT_CODE){
        // Without a context or a view there is nothing to draw into, so the method returns
        // silently; GROUPCODE, Code, executor and handler are not checked here.
        if(context == null || imageView == null) return;
        // Clearing the tag first means any download started by an earlier call for this same view
        // no longer matches, so a recycled list cell never gets a late bitmap meant for a previous
        // category.
        imageView.setTag(null);
        // Computed once up front because both branches need it: the cache branch shows it
        // immediately, and the Glide branch passes it as the error drawable and as the fallback
        // when the request cannot be built.
        Drawable defaultDrawable = getCategoryDrawable(context, Code);
        // Setting 987 selects the cache-and-download path when it equals "Y" ignoring case; any
        // other value, including an empty lookup result, selects the direct Glide path further
        // down.
        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y")){
            imageView.setImageDrawable(defaultDrawable);

            // With no current profile the cache branch cannot form the lookup key, so only the
            // default icon set above remains on the view.
            if (GENESIS.CurrentProfile != null) {
                //** TRY FROM LOCAL *!
                ButtonImage buttonImage = sysimgDB.getButtonImage(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Code);
                // A cached record counts only when it has at least one byte of image data; an
                // empty byte array is treated like a miss and triggers a fresh download.
                if(buttonImage != null && buttonImage.IMAGEDATA.length > 0){
                    imageView.setImageBitmap(Utils.getImage(buttonImage.IMAGEDATA));
                }else {
                    //*** DOWNLOAD FROM SERVER & SAVE LOCALLY ***!
                    ButtonImage newButtonImage = new ButtonImage();
                    newButtonImage.CO = GENESIS.CurrentProfile.CO;
                    newButtonImage.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    newButtonImage.CODE = Code;

                    // A fresh Object serves as an identity token for this one request. The view's
                    // tag holds it until another call on the same view sets a new token or clears
                    // it, which the posted block checks before drawing.
                    final Object tag = new Object();
                    imageView.setTag(tag);
                    // The download, URL building and database write all run on the supplied
                    // executor, off the calling thread. The handler must post to the UI thread,
                    // because the posted block touches the ImageView.
                    executor.execute(() -> {
                        try {
                            // The URL is built by plain concatenation: only GROUPCODE and Code
                            // pass through Uri.encode, while the server URL, app id and profile
                            // group go in as they are. The height is fixed at 300 here. For
                            // example, group DRINKS and code COKE give ".../GROUPFILES/<profile
                            // group>/DRINKS/COKE?h=300&client=...&co=...&branch=...".
                            StringBuilder strImageURL = new StringBuilder(GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/GROUPFILES/" + GENESIS.CurrentProfile.PROFILE_GROUP + "/" + Uri.encode(GROUPCODE) + "/" + Uri.encode(Code) + "?h=300");
                            strImageURL.append("&client=").append(GENESIS.CurrentProfile.ServerCode).append("&co=").append(newButtonImage.CO).append("&branch=").append(newButtonImage.BRANCH);
                            // Each alternate code becomes its own query parameter named by array
                            // position: index 0 is "alt_code", index 1 is "alt_code2", index 2 is
                            // "alt_code3" and so on. Null or empty entries are skipped without
                            // renumbering, so {null, "X"} sends only alt_code2=X.
                            if(ALT_CODE != null) {
                                for (int i = 0; i < ALT_CODE.length; i++) {
                                    String ALTERNATE = "alt_code";
                                    if (i != 0) {
                                        ALTERNATE = ALTERNATE + (i + 1);
                                    }
                                    if (ALT_CODE[i] != null && !ALT_CODE[i].isEmpty()) {
                                        strImageURL.append("&").append(ALTERNATE).append("=").append(Uri.encode(ALT_CODE[i]));
                                    }
                                }
                            }
                            // The record is saved with whatever the download returned. The posted
                            // block below checks for non-empty data before drawing, so a failed or
                            // empty download leaves the default icon showing.
                            newButtonImage.IMAGEDATA = Utils.downloadFileAsync(strImageURL.toString());
                            sysimgDB.updateButtonImage(newButtonImage);
                            // The bitmap is decoded and applied inside the posted block, so view
                            // work happens on the handler's thread while the network and database
                            // work stay on the executor.
                            handler.post(() -> {
                                //Only apply if the view was not reused for another image
                                if (imageView.getTag() == tag) {
                                    // Empty or missing data leaves the default icon already set,
                                    // so a failed download does not blank the button.
                                    if (newButtonImage.IMAGEDATA != null && newButtonImage.IMAGEDATA.length > 0) {
                                        imageView.setImageBitmap(Utils.getImage(newButtonImage.IMAGEDATA));
                                    }
                                }
                            });
                        }catch (Exception error){
                            Log.e("IMAGE_ERROR", String.valueOf(error.getMessage()));
                        }
                    });
                }
            }
        }else{
            // The direct path needs a profile, a connection and non-empty Code and GROUPCODE,
            // because all of them become path segments; if any is missing, only the default icon
            // is shown.
            if(GENESIS.CurrentProfile != null && GENESIS.connection != null && Code != null && !Code.isEmpty() && GROUPCODE != null && !GROUPCODE.isEmpty()) {
                try {
                    // Uri.Builder encodes each segment added with appendPath, so codes containing
                    // spaces or slashes stay single segments. "V2" goes in through
                    // appendEncodedPath unchanged, and a null profile group becomes an empty
                    // segment. This path asks for height 150 and, unlike the cache path, sends no
                    // co or branch parameters.
                    Uri.Builder builder = Uri.parse(GENESIS.connection.ServerURL).buildUpon()
                            .appendEncodedPath("V2")
                            .appendPath("LOCAL-IMAGE")
                            .appendPath(GENESIS.CURRENT_APPID)
                            .appendPath("GROUPFILES")
                            .appendPath(GENESIS.CurrentProfile.PROFILE_GROUP != null ? GENESIS.CurrentProfile.PROFILE_GROUP : "")
                            .appendPath(GROUPCODE)
                            .appendPath(Code)
                            .appendQueryParameter("h", "150");
                    // Same positional naming as in the cache path: alt_code, alt_code2, alt_code3
                    // and so on, skipping null or empty entries; here the builder encodes the
                    // values.
                    if(ALT_CODE != null) {
                        for (int i = 0; i < ALT_CODE.length; i++) {
                            String ALTERNATE = "alt_code";
                            if (i != 0) {
                                ALTERNATE = ALTERNATE + (i + 1);
                            }
                            if (ALT_CODE[i] != null && !ALT_CODE[i].isEmpty()) {
                                builder.appendQueryParameter(ALTERNATE, ALT_CODE[i]);
                            }
                        }
                    }
                    // The client parameter is always added last, after any alternate codes, and
                    // becomes an empty value when the profile has no ServerCode.
                    builder.appendQueryParameter("client", GENESIS.CurrentProfile.ServerCode != null ? GENESIS.CurrentProfile.ServerCode : "");
                    try {
                        // Glide is bound to the application context, so the request follows the
                        // application lifecycle rather than one activity. error(defaultDrawable)
                        // shows the category icon when the load fails, fitCenter scales it into
                        // the view, and the cross-fade animates the swap.
                        Glide.with(context.getApplicationContext())
                                .load(builder.build())
                                .fitCenter()
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .error(defaultDrawable)
                                .into(imageView);
                    }catch (Throwable ex){
                        Log.e("ACME", "Error", ex);
                    }
                } catch (Throwable e) {
                    Log.e("TILL_UTIL", "DisplayCategoryImage Error", e);
                    imageView.setImageDrawable(defaultDrawable);
                }
            }else{
                // Reached when the direct path is missing a profile, connection, code or group
                // code; the view shows the category icon and no network request is made.
                imageView.setImageDrawable(defaultDrawable);
            }
        }
    }

    /**
     * Decides whether a till may be used and returns key 0 as a code and key 1 as a message. Codes
     * used here are "X" (hard failure), "0" (open), "1" (locked), "2" (not open), "3" (open from
     * another day) and "4" (device mismatch); AutoCloseOpen results pass through unchanged. Side
     * effects are possible: it may create and register GENESIS.TILL_PROFILE, or lock the till by
     * writing an audit row, the till master and an app trigger.
     */
    public static SparseArray<String> CheckTillStatus(Context context, LOCAL_SESSION sessionUtil, POSTillMaster Master, SysUserGroup GroupTask, hubDB hubDB, documentDB documentDB){
        // Later SparseArray.put calls replace earlier values for the same key, so in several
        // branches a code written early is overwritten by a later block before the array is
        // returned.
        SparseArray<String> result = new SparseArray<>();
        boolean STANDALONE = false;

        // A missing till master ends the check at once with code "X".
        if(Master == null){
            result.put(0, "X");
            result.put(1, "NOT FOUND");
            return result;
        }

        // Without an app profile there is no company or branch for audits or registration, so the
        // check stops with "X".
        if(GENESIS.CurrentProfile == null){
            result.put(0, "X");
            result.put(1, "App Profile NOT FOUND");
            return result;
        }

        // A no-cashup session starts out as OPEN, but the checks below still run and may replace
        // this result.
        if(sessionUtil.NO_CASHUP_SESSION.equalsIgnoreCase("Y")){
            result.put(0, "0");
            result.put(1, "OPEN");
        }

        // The till counts as standalone when setting 14 is "Y", and also whenever the profile
        // group is anything other than "GENESIS" (case ignored), whatever setting 14 holds.
        STANDALONE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 14).equalsIgnoreCase("Y");
        if(!GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("GENESIS")){
            STANDALONE = true;
        }

        // The device check runs only for a standalone till in a cashup session with CASHUPNO above
        // zero and a loaded till profile; the registered TillMacID must equal GENESIS.DEVICE_ID,
        // otherwise the check stops with "X" and an HTML message in the colorRed resource.
        if (STANDALONE && !sessionUtil.NO_CASHUP_SESSION.equalsIgnoreCase("Y") && Master.CASHUPNO > 0 && GENESIS.TILL_PROFILE != null) {
            if(!GENESIS.TILL_PROFILE.TillMacID.equalsIgnoreCase(GENESIS.DEVICE_ID)){
                result.put(0, "X");
                result.put(1, "Till Not Registered For Current Device[" + GENESIS.TILL_PROFILE.TillMacID + "]!<br/>" +
                        "<h3><font color='"+Utils.getColorHex(context, R.color.colorRed)+"'>PLEASE USE ADMIN LOGIN TO LOGIN WITHOUT CASHUP NUMBER</font></h3>");
                return result;
            }
        }

        // STATUS "O" is the open state; "X" is handled as locked below and every other status as
        // not open.
        if (Master.STATUS.equalsIgnoreCase("O")) {
            if(STANDALONE) {
                // DATEOPEN is compared as a string against today's date formatted with
                // GENESIS.dateFormat, so it must be stored in that exact format. Any mismatch,
                // even in format alone, counts as a till left open from another day.
                if (!Master.DATEOPEN.equalsIgnoreCase(GENESIS.dateFormat.format(new Date()))) {
                    // A till open from another day is auto-closed only when setting 105 is not "Y"
                    // and setting 104 is "Y". For example, 105="N" and 104="Y" calls
                    // AutoCloseOpen, while 105="N" and 104="N", or 105="Y" with any 104, returns
                    // code "3".
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105).equalsIgnoreCase("Y") || !Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 104).equalsIgnoreCase("Y")) {
                        result.put(0, "3");
                        result.put(1, "NOT CLOSED");
                        return result;
                    }else{
                        // The whole result is replaced by AutoCloseOpen's own array and returned
                        // as is.
                        result = Utils.AutoCloseOpen(Master, hubDB, documentDB);
                        return result;
                    }
                }else{
                    // Same-day open till in a cashup session: the till profile must match the
                    // master's till number, and may be created here when none is loaded.
                    if (!sessionUtil.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                        // Entered when there is no till profile or its TillNo differs from the
                        // master's.
                        if (GENESIS.TILL_PROFILE == null || !GENESIS.TILL_PROFILE.TillNo.equalsIgnoreCase(Master.TILLNO)) {
                            // With no profile, or one with an empty till number, this device
                            // adopts the master's till. A new SysTillReg is built from the current
                            // profile and the master, bound to DEVICE_ID, and registered on the
                            // server with UpdateTILL_REG.
                            if(GENESIS.TILL_PROFILE == null || GENESIS.TILL_PROFILE.TillNo.isEmpty()) {
                                GENESIS.TILL_PROFILE = new SysTillReg();
                                GENESIS.TILL_PROFILE.CO = GENESIS.CurrentProfile.CO;
                                GENESIS.TILL_PROFILE.Branch = GENESIS.CurrentProfile.BRANCH;
                                GENESIS.TILL_PROFILE.TillNo = Master.TILLNO;
                                GENESIS.TILL_PROFILE.AttachScale = "";
                                GENESIS.TILL_PROFILE.PortNo = "";
                                GENESIS.TILL_PROFILE.TillMacID = GENESIS.DEVICE_ID;

                                //*** REGISTER TILL ON THIS DEVICE ***!
                                GENESIS.connection.UpdateTILL_REG(GENESIS.TILL_PROFILE.CO, GENESIS.TILL_PROFILE.Branch, GENESIS.TILL_PROFILE.TillNo, GENESIS.TILL_PROFILE.TillMacID);

                                // This branch does not return here; it falls through to the final
                                // return, so the OPEN result is what the caller gets after
                                // registration.
                                result.put(0, "0");
                                result.put(1, "OPEN");
                            }else{
                                // Here the profile exists with a non-empty till number that
                                // already differs from Master.TILLNO, because of the enclosing
                                // condition, so the test fails and code "4" is returned, naming
                                // the registered device and both till numbers.
                                if(GENESIS.TILL_PROFILE.TillNo.equalsIgnoreCase(Master.TILLNO) && GENESIS.TILL_PROFILE.TillMacID.equalsIgnoreCase(GENESIS.DEVICE_ID)){
                                    result.put(0, "0");
                                    result.put(1, "OPEN");
                                }else {
                                    result.put(0, "4");
                                    result.put(1, "Till Not Registered For Current Device[" + GENESIS.TILL_PROFILE.TillMacID + "][" + GENESIS.TILL_PROFILE.TillNo + "][" + Master.TILLNO + "]!");
                                    return result;
                                }
                            }
                        } else {
                            // The loaded profile already names this till, so the till is open.
                            result.put(0, "0");
                            result.put(1, "OPEN");
                            return result;
                        }
                    } else {
                        // A no-cashup session on a same-day open till skips all registration
                        // checks and is open.
                        result.put(0, "0");
                        result.put(1, "OPEN");
                        return result;
                    }
                }
            }else {
                // Non-standalone handling of an open till. An empty CASHIERID either locks the
                // till (user group type "T") or gives "2". The group block after this one always
                // runs afterwards and can replace that result.
                if (Master.CASHIERID.isEmpty()) {
                    if (GroupTask != null && GroupTask.GroupType.equalsIgnoreCase("T")) {
                        // The lock sequence runs in this order: set STATUS "X" in memory, write a
                        // POSTillAudit with function code "X" carrying the unlock key and who,
                        // when and on which device, save the master, then queue a TILL UPDATE app
                        // trigger with the cashup number.
                        Master.STATUS = "X";
                            POSTillAudit trail = new POSTillAudit();
                            trail.CO = GENESIS.CurrentProfile.CO;
                            trail.BRANCH = GENESIS.CurrentProfile.BRANCH;
                            trail.TILLNO = Master.TILLNO;
                            trail.FUNCTIONCODE = "X";//X=Lock
                            trail.DETAILS = "Lock the Till";
                            trail.UNLOCKKEY = Master.UNLOCKKEY;
                            trail.DTODATE = GENESIS.dateFormat.format(new Date());
                            trail.DTOTIME = GENESIS.timeFormat.format(new Date());
                            trail.DTOUSER = GENESIS.CURRENT_USERCODE;
                            trail.DTOMACID = GENESIS.DEVICE_ID;
                            hubDB.createPOSTillAudit(trail);

                            hubDB.updatePOSTillMaster(Master);

                            //TRIGGER
                            hubDB.createAppTrigger(Master.CO, Master.Branch, "TILL", "UPDATE", "", Master.TILLNO, "", "", "", String.valueOf(Master.CASHUPNO), "");

                            result.put(0, "1");
                            result.put(1, "Till Locked!!");

                    } else {
                        // Note that the group check below still runs, so this "2" is replaced by
                        // "0" OPEN unless that block returns a lock result.
                        result.put(0, "2");
                        result.put(1, "NOT OPEN");
                    }
                }

                // Second group check. For a "T" group with USER_TIL_Param 34 equal to "L" on a
                // non-admin till, the till ends up locked; an admin till gives "0" with "Done!!".
                // Any other group or parameter value gives "0" OPEN, replacing whatever the
                // empty-cashier block stored.
                if (GroupTask != null && GroupTask.GroupType.equalsIgnoreCase("T")) {
                    if (Utils.Number_Map_String(GENESIS.USER_TIL_Param, 34).equalsIgnoreCase("L")) {
                        if (!Master.AdminTill.equalsIgnoreCase("Y")) {//IF NOT ADMIN TILL
                            // If the empty-cashier block above already locked the master, STATUS
                            // is already "X", so this reports the lock without writing a second
                            // audit row or trigger.
                            if(Master.STATUS.equalsIgnoreCase("X")) {
                                result.put(0, "1");
                                result.put(1, "Till Locked!!");
                            }else{
                                    // Same lock sequence as above: set the status, write the
                                    // audit, save the master, queue the trigger, in that order.
                                    Master.STATUS = "X";
                                    POSTillAudit trail = new POSTillAudit();
                                    trail.CO = GENESIS.CurrentProfile.CO;
                                    trail.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                    trail.TILLNO = Master.TILLNO;
                                    trail.FUNCTIONCODE = "X";//X=Lock
                                    trail.DETAILS = "Lock the Till";
                                    trail.UNLOCKKEY = Master.UNLOCKKEY;
                                    trail.DTODATE = GENESIS.dateFormat.format(new Date());
                                    trail.DTOTIME = GENESIS.timeFormat.format(new Date());
                                    trail.DTOUSER = GENESIS.CURRENT_USERCODE;
                                    trail.DTOMACID = GENESIS.DEVICE_ID;
                                    hubDB.createPOSTillAudit(trail);

                                    hubDB.updatePOSTillMaster(Master);

                                    //TRIGGER
                                    hubDB.createAppTrigger(Master.CO, Master.Branch, "TILL", "UPDATE", "", Master.TILLNO, "", "", "", String.valueOf(Master.CASHUPNO), "");

                                    result.put(0, "1");
                                    result.put(1, "Till Locked!!");
                            }
                        } else {
                            result.put(0, "0");
                            result.put(1, "Done!!");
                        }
                    } else {
                        result.put(0, "0");
                        result.put(1, "OPEN");
                    }
                } else {
                    result.put(0, "0");
                    result.put(1, "OPEN");
                }
            }
        }else if(Master.STATUS.equalsIgnoreCase("X")){
            result.put(0, "1");
            result.put(1, "Till Locked!!");
        }else{
            if(STANDALONE && !Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105).equalsIgnoreCase("Y") && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 104).equalsIgnoreCase("Y")) {
                result = Utils.AutoCloseOpen(Master, hubDB, documentDB);
            }else{
                result.put(0, "2");
                result.put(1, "NOT OPEN");
            }
        }

        return result;
    }

    /**
     * Shows the customer OTP dialog for an account document. The cashier can type a code checked
     * against the active pre-authorisation, generate and send an OTP (mode "B" only), or ask a
     * user to approve a pre-authorisation. Results collect in final_result, which the dismiss
     * listener always hands to ResponseEvent.onActionComplete. On success keys 0 and 1 hold "0"
     * and "OK", key 2 the remaining amount, key 3 the pre-auth recID and key 4 an auth number
     * label.
     */
    public static void Show_OTPForm(MyAppActivity curActivity, hubDB hubDB, accountDB accountDB, DOCHeader thisDoc, DEBMaster thisAccount, ActionListenerCallback ResponseEvent){
        try {
            Log.d("OTP", "Getting OTP");
            // Company parameter 74 chooses the mode; only "B" (case ignored, after trimming) shows
            // the Generate OTP button, lets the generate handler run and makes the authorisation
            // button create a new pre-auth first.
            final String mode = Utils.Number_Map_String(GENESIS.CO_Param, 74).trim();
            // One array shared by all handlers and read when the dialog closes. Keys 2 to 4 are
            // written before the code comparison, so they can be present even when key 0 was never
            // set; callers should decide on key 0.
            final SparseArray<String> final_result = new SparseArray<>();
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_otp);
            TextView lbltitle = dialog.findViewById(R.id.title);

            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            // Closing with the X only dismisses; the dismiss listener still reports final_result,
            // which is empty unless a handler filled it earlier.
            btnClose.setOnClickListener(view -> {
                dialog.dismiss();
            });

            Button btnOK = dialog.findViewById(R.id.button);
            Button btnGenerateOTP = dialog.findViewById(R.id.btnGenerateOTP);
            Button btnGenAuthorisation = dialog.findViewById(R.id.btnGenAuth);
            NoImeEditText txtOtp = dialog.findViewById(R.id.txtOTP);

            // Tapping the field opens the on-screen number keypad titled with the field's hint.
            // When the keypad reports code "0", its key 2 value becomes the text and OK is clicked
            // at once, so entry flows straight into validation; otherwise its message is shown as
            // the field error.
            txtOtp.setOnClickListener(view -> {
                try {
                    txtOtp.setError(null);
                    Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtOtp.getHint()).toString(), false, 0, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String ERROR_CODE = Utils.Number_Map_String(result, 0);
                            String MESSAGE = Utils.Number_Map_String(result, 1);
                            String AMOUNT_TO = Utils.Number_Map_String(result, 2);
                            // Keypad errors go onto the field itself, so the dialog stays open for
                            // another try.
                            if (ERROR_CODE.equalsIgnoreCase("0")) {
                                txtOtp.setText(AMOUNT_TO);
                                btnOK.performClick();
                            } else {
                                txtOtp.setError(MESSAGE);
                            }

                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });
                } catch (Exception error) {
                    Log.e("ACME", "Error", error);
                }
            });

            // OK and the authorisation button are always shown; only the generate button depends
            // on the mode.
            btnOK.setVisibility(View.VISIBLE);
            btnGenAuthorisation.setVisibility(View.VISIBLE);
            if (mode.equalsIgnoreCase("B")) {
                btnGenerateOTP.setVisibility(View.VISIBLE);
            } else {
                btnGenerateOTP.setVisibility(View.GONE);
            }

            btnGenerateOTP.setOnClickListener(view -> {
                try {
                    // The mode is checked again inside the click handler, so a hidden button that
                    // is clicked programmatically still refuses to generate outside mode "B".
                    if (mode.equalsIgnoreCase("B")) {
                        try {
                            //** CREATE AUTHORISATION CODE **/
                            curActivity.dlg.StatusView(true, "Validating...");
                            // fromCallable runs GeneratePreAuthOTP on the io scheduler. If it
                            // throws, the callable returns null, and RxJava 3 turns a null return
                            // from fromCallable into an onError signal, so the user sees "OTP NOT
                            // GENERATED" instead of an onNext with null.
                            Observable.fromCallable(() -> {
                                DEBPreAuth callResult = null;
                                try {
                                    callResult = accountDB.GeneratePreAuthOTP(hubDB, thisAccount, "TillOTP: " + thisDoc.TillNo, thisDoc.TXTP);
                                } catch (Exception error) {
                                    Log.e("ACME", "Error", error);
                                }
                                return callResult;
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<DEBPreAuth>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {
                                            disposables.add(d);
                                        }

                                        @Override
                                        public void onNext(@NonNull DEBPreAuth result) {
                                            // onNext runs on the main thread because of observeOn,
                                            // so hiding the status view and opening the next
                                            // dialog are done on the UI thread.
                                            curActivity.dlg.StatusView(false, "");
                                            // Contacts are loaded for the account here, after
                                            // generation succeeded, and passed to the channel
                                            // picker, which reads their OTP flags and addresses to
                                            // choose which send buttons to show.
                                            List<DEBContact> DEBContacts = accountDB.getDEBContacts(thisAccount.CO, thisAccount.Branch, thisAccount.Account);

                                            // Sending opens a second dialog; its outcome is shown
                                            // as a success or error dialog while the OTP dialog
                                            // stays open, so the cashier can then type the code
                                            // the customer receives.
                                            SendOTPMessage(curActivity, hubDB, result, thisAccount, DEBContacts, new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> result) {
                                                    String ERROR_CODE = Utils.Number_Map_String(result, 0);
                                                    String MESSAGE = Utils.Number_Map_String(result, 1);
                                                    if (ERROR_CODE.equalsIgnoreCase("0")) {
                                                        curActivity.dlg.SuccessDialog(MESSAGE);
                                                    } else {
                                                        curActivity.dlg.ErrorDialog(MESSAGE);
                                                    }

                                                }

                                                @Override
                                                public void onActionError(Throwable error) {
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            curActivity.dlg.StatusView(false, "");
                                            curActivity.dlg.ErrorDialog("OTP NOT GENERATED");
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        }catch (Exception error){
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    } else {
                        // Reached only if this handler runs when the mode is not "B", since the
                        // button is hidden in that case.
                        curActivity.dlg.ErrorDialog("You are not allowed to Generate OTP on the Till Point");
                    }
                }catch (Exception error){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                }
            });
            // Authorisation flow in two stages. First a pre-auth record is found: a new one is
            // generated in mode "B", and if that yields nothing, the active local record is used,
            // then the one from the server. Second, a user request is raised and awaited for
            // approval.
            btnGenAuthorisation.setOnClickListener(view -> {
                curActivity.dlg.StatusFullView(true, "Getting Pre.Auth...");
                // A null result from this callable reaches onError, because fromCallable may not
                // return null in RxJava 3, which produces the message telling the user to generate
                // the pre-auth elsewhere.
                Observable.fromCallable(() -> {
                    DEBPreAuth result = null;
                    try {
                        if (mode.equalsIgnoreCase("B")) {
                            //** CREATE AUTHORISATION CODE **/
                            result = accountDB.GeneratePreAuthOTP(hubDB, thisAccount, "TillOTP: " + thisDoc.TillNo, thisDoc.TXTP);
                        }
                        // Reached in every mode: outside "B" result is still null here, so lookup
                        // always starts with the local active record for the document's company,
                        // branch, account, type and transaction date.
                        if (result == null) {
                            result = accountDB.getDEBPreAuth_Active(thisDoc.CO, thisDoc.BRANCH, thisDoc.Account, thisDoc.TXTP, thisDoc.TranDate);
                            if (result == null) {
                                //*** TRY FROM SERVER ***!
                                result = GENESIS.connection.GetDEBPreAuth(thisDoc.CO, thisDoc.BRANCH, thisDoc.Account, thisDoc.TXTP, thisDoc.TranDate, "O");
                            }
                        }
                    } catch (Exception error) {
                        Log.e("ACME", "Error", error);
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DEBPreAuth>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull DEBPreAuth resultAUTH) {
                                curActivity.dlg.StatusFullView(false, "");
                                try {
                                    // The record is known, so a second background job asks a user
                                    // to approve it before the dialog accepts the sale.
                                    if (resultAUTH != null) {
                                        curActivity.dlg.StatusFullView(true, "Please wait...");
                                        Observable.fromCallable(() -> {
                                            SparseArray<String> result = new SparseArray<>();
                                            try {
                                                // With no network the approval cannot be requested,
                                                // so code E-0006 comes back at once with no request
                                                // sent.
                                                if (!Utils.isNetworkConnected(curActivity)) {
                                                    result.put(0, "E-0006");
                                                    result.put(1, "Sorry, No Network Connection Found!");
                                                    return result;
                                                } else {
                                                    // The HTML request text depends on the pre-auth
                                                    // type: POSASL gives a sale request and POSART a
                                                    // return request, both showing the account and
                                                    // OPENTOBUY with two decimals. Any other type leaves
                                                    // just the heading.
                                                    String strMessage = "<h4>Account Request</h4>";
                                                    if (resultAUTH.TxTp.equalsIgnoreCase("POSASL")) {
                                                        strMessage = "<h4>Account Request</h4>" +
                                                                "Acc.Sale Authorisation Request for: <b>" + thisAccount.Account + "</b> - <b>Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultAUTH.OPENTOBUY) + "</b>";
                                                    } else if (resultAUTH.TxTp.equalsIgnoreCase("POSART")) {
                                                        strMessage = "<h4>Account Request</h4>Acc.RETURN Request for: <b>" + thisAccount.Account + "</b> - <b>Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultAUTH.OPENTOBUY) + "</b>";
                                                    }
                                                    // Device id, device name and current user are
                                                    // appended so the approver can see where the request
                                                    // comes from.
                                                    String strMessage_Final = strMessage + "<br/>On <b>device: " + GENESIS.DEVICE_ID + "[" + GENESIS.DEVICE_NAME + "] AS [" + GENESIS.CURRENT_USERCODE + "]</b>";

                                                    curActivity.dlg.StatusFullView(true, "Requesting Authorization...");
                                                    // Raises a user request for the DEBTOR account
                                                    // offering the two answers listed in the options
                                                    // string; a result code other than "0" is passed on
                                                    // unchanged to onNext, so its message is shown and
                                                    // nothing is polled.
                                                    result = GENESIS.connection.GenerateUser_Request(GENESIS.CurrentProfile,
                                                            "DEBTOR",
                                                            "",
                                                            thisAccount.Account,
                                                            0,
                                                            "C",
                                                            strMessage_Final,
                                                            "R=REJECT;A=APPROVE",
                                                            "",
                                                            0);

                                                    if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                                        curActivity.dlg.StatusFullView(true, "Waiting For Authorization...");
                                                        // Only after the request was created does this call
                                                        // wait for an answer; its own failure code also
                                                        // passes through unchanged.
                                                        result = GENESIS.connection.CheckUser_Request(GENESIS.CurrentProfile,
                                                                "DEBTOR",
                                                                "",
                                                                thisAccount.Account,
                                                                120);
                                                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                                            String REQUEST_STATUS = Utils.Number_Map_String(result, 2);
                                                            // Status "A" at key 2 means approved. Any other
                                                            // answer is turned into a rejection with E-0006, so
                                                            // only an explicit approval lets the flow go on.
                                                            if (REQUEST_STATUS.equalsIgnoreCase("A")) {
                                                                result.put(0, "0");
                                                                result.put(1, "APPROVE");
                                                            } else {
                                                                result.put(0, "E-0006");
                                                                result.put(1, "Sorry, request is rejected!");
                                                                return result;
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception error) {
                                                // Any exception in the approval job becomes code
                                                // "X-NULL" with a friendly message instead of an
                                                // onError call.
                                                result.put(0, "X-NULL");
                                                result.put(1, UserMessage.friendly(error));
                                            }
                                            return result;
                                        }).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<SparseArray<String>>() {
                                                    @Override
                                                    public void onSubscribe(@NonNull Disposable d) {
                                                        disposables.add(d);
                                                    }

                                                    @Override
                                                    public void onNext(@NonNull SparseArray<String> result) {
                                                        // The full-screen status is cleared before deciding,
                                                        // so error dialogs below are not hidden behind it.
                                                        curActivity.dlg.StatusFullView(false, "");
                                                        String ERROR_CODE = Utils.Number_Map_String(result, 0);
                                                        String MESSAGE = Utils.Number_Map_String(result, 1);
                                                        if (ERROR_CODE.equalsIgnoreCase("0")) {
                                                            // On approval key 2 gets the remaining amount,
                                                            // OPENTOBUY minus TOTALUSED. For example, 500 open
                                                            // and 120 used gives "380.0", since String.valueOf
                                                            // of a double keeps its decimal.
                                                            final_result.put(2, String.valueOf(resultAUTH.OPENTOBUY - resultAUTH.TOTALUSED));
                                                            final_result.put(3, String.valueOf(resultAUTH.recID));
                                                            final_result.put(4, "Auth.No : " + resultAUTH.AUTHNO);

                                                            String AUTH = "";
                                                            // The code to use is picked by the AUTHNO prefix,
                                                            // uppercased and trimmed: "TILLOTP" prefers OTP,
                                                            // then AUTHNO, then HQAUTHNO; "HQ AUTH" takes
                                                            // HQAUTHNO; any other prefix tries OTP, AUTHNO,
                                                            // HQAUTHNO in turn. The OK handler repeats this
                                                            // order exactly, so the two must change together.
                                                            if (resultAUTH.AUTHNO.toUpperCase().trim().startsWith("TILLOTP")) {
                                                                if (!resultAUTH.OTP.isEmpty()) {
                                                                    AUTH = resultAUTH.OTP;
                                                                } else if (!resultAUTH.AUTHNO.isEmpty()) {
                                                                    AUTH = resultAUTH.AUTHNO;
                                                                } else {
                                                                    AUTH = resultAUTH.HQAUTHNO;
                                                                }
                                                            } else if (resultAUTH.AUTHNO.toUpperCase().trim().startsWith("HQ AUTH")) {
                                                                AUTH = resultAUTH.HQAUTHNO;
                                                            } else if (!resultAUTH.OTP.isEmpty()) {
                                                                AUTH = resultAUTH.OTP;
                                                            } else if (!resultAUTH.AUTHNO.isEmpty()) {
                                                                AUTH = resultAUTH.AUTHNO;
                                                            } else {
                                                                AUTH = resultAUTH.HQAUTHNO;
                                                            }

                                                            // In the approval path the picked code is not
                                                            // compared with any typed value; it only has to be
                                                            // non-empty before the dialog closes with "OK".
                                                            if (!AUTH.isEmpty()) {
                                                                final_result.put(0, "0");
                                                                final_result.put(1, "OK");
                                                                dialog.dismiss();
                                                            } else {
                                                                curActivity.dlg.ErrorDialog("The pre-authorisation could not be saved. Please contact your administrator.");
                                                            }
                                                        } else {
                                                            curActivity.dlg.ErrorDialog(MESSAGE);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(@NonNull Throwable error) {
                                                        curActivity.dlg.StatusFullView(false, "");
                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    } else {
                                        // Message shown when the first stage ends without a
                                        // pre-auth record.
                                        curActivity.dlg.StatusFullView(false, "");
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly("Failed to find pre-auth record"));
                                    }
                                }catch (Exception error){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable error) {
                                curActivity.dlg.StatusFullView(false, "");
                                curActivity.dlg.ErrorDialog("The pre-authorisation could not be saved. Please contact your administrator.<br/>**YOU NEED TO GENERATE PRE-AUTH ON ACME**");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            // Checks the typed code. Empty input only marks the field. Otherwise the active
            // pre-auth is looked up, first locally and then on the server, on the io thread, and
            // the code picked from it is compared with the input.
            btnOK.setOnClickListener(view -> {
                try {
                    // The input is trimmed before comparison, so stray spaces from the keypad or a
                    // scanner do not cause a mismatch.
                    String uCode = Objects.requireNonNull(txtOtp.getText()).toString().trim();
                    if (uCode.isEmpty()) {
                        txtOtp.setError("Please Enter OTP!");
                        txtOtp.requestFocus();
                    } else {
                        //** GET FROM LOCAL ***!
                        try {
                            curActivity.dlg.StatusView(true, "Validating...");
                            // As in the other flows, a lookup that finds nothing returns null from
                            // the callable, which becomes onError and shows the
                            // contact-administrator message.
                            Observable.fromCallable(() -> {
                                DEBPreAuth result = null;
                                try {
                                    result = accountDB.getDEBPreAuth_Active(thisDoc.CO, thisDoc.BRANCH, thisDoc.Account, thisDoc.TXTP, thisDoc.TranDate);
                                    if (result == null) {
                                        //*** TRY FROM SERVER ***!
                                        result = GENESIS.connection.GetDEBPreAuth(thisDoc.CO, thisDoc.BRANCH, thisDoc.Account, thisDoc.TXTP, thisDoc.TranDate, "O");
                                    }
                                } catch (Exception error) {
                                    Log.e("ACME", "Error", error);
                                }
                                return result;
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<DEBPreAuth>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {
                                            disposables.add(d);
                                        }

                                        @Override
                                        public void onNext(@NonNull DEBPreAuth result) {
                                            curActivity.dlg.StatusView(false, "");
                                            try {
                                                // These keys are written before the comparison, so
                                                // an invalid code still leaves amount, recID and
                                                // auth label in final_result while key 0 stays
                                                // unset.
                                                final_result.put(2, String.valueOf(result.OPENTOBUY - result.TOTALUSED));
                                                final_result.put(3, String.valueOf(result.recID));
                                                final_result.put(4, "Auth.No : " + result.AUTHNO);

                                                String AUTH = "";
                                                // Same precedence as the approval path: TILLOTP
                                                // prefix prefers OTP, HQ AUTH takes HQAUTHNO,
                                                // otherwise OTP, AUTHNO, HQAUTHNO.
                                                if (result.AUTHNO.toUpperCase().trim().startsWith("TILLOTP")) {
                                                    if (!result.OTP.isEmpty()) {
                                                        AUTH = result.OTP;
                                                    } else if (!result.AUTHNO.isEmpty()) {
                                                        AUTH = result.AUTHNO;
                                                    } else {
                                                        AUTH = result.HQAUTHNO;
                                                    }
                                                } else if (result.AUTHNO.toUpperCase().trim().startsWith("HQ AUTH")) {
                                                    AUTH = result.HQAUTHNO;
                                                } else if (!result.OTP.isEmpty()) {
                                                    AUTH = result.OTP;
                                                } else if (!result.AUTHNO.isEmpty()) {
                                                    AUTH = result.AUTHNO;
                                                } else {
                                                    AUTH = result.HQAUTHNO;
                                                }

                                                if (!AUTH.isEmpty()) {
                                                    // The match ignores case, so "ab12" accepts "AB12".
                                                    // Success sets "0" and "OK" and dismisses, and the
                                                    // dismiss listener then reports to the caller.
                                                    if (uCode.equalsIgnoreCase(AUTH)) {
                                                        final_result.put(0, "0");
                                                        final_result.put(1, "OK");
                                                        dialog.dismiss();
                                                    } else {
                                                        // A wrong code keeps the dialog open so the cashier
                                                        // can try again; nothing is reported until the
                                                        // dialog is closed.
                                                        curActivity.dlg.ErrorDialog("Authorisation No./ PIN(" + uCode + ") is INVALID");
                                                    }
                                                } else {
                                                    curActivity.dlg.ErrorDialog("The pre-authorisation could not be saved. Please contact your administrator.");
                                                }
                                            } catch (Exception error) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                                            }
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable error) {
                                            curActivity.dlg.StatusView(false, "");
                                            curActivity.dlg.ErrorDialog("The pre-authorisation could not be saved. Please contact your administrator.");
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        } catch (Exception error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    }
                }catch (Exception error){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                }
            });
            // Done, Go, Send, Next or Search on the keyboard all act like OK, so any configured
            // IME action submits the code; returning true consumes the event so focus does not
            // move.
            txtOtp.setOnEditorActionListener((textView, actionid, event) -> {
                if(actionid == EditorInfo.IME_ACTION_DONE || actionid == EditorInfo.IME_ACTION_GO || actionid == EditorInfo.IME_ACTION_SEND || actionid == EditorInfo.IME_ACTION_NEXT || actionid == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        btnOK.performClick();
                    }catch (Exception error){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                    return true;
                }
                return false;
            });
            // The title passes through Utils.fromHtml like the other dialog text.
            lbltitle.setText(Utils.fromHtml("Customer OTP:"));
            // Focus goes to the code field once the dialog is visible, so keyboard or scanner
            // input lands there.
            dialog.setOnShowListener(dialogInterface -> {
                txtOtp.requestFocus();
            });
            // The only place that reports to the caller, whichever way the dialog closes: the
            // successful paths set key 0 to "0" first, while cancelling leaves it unset.
            dialog.setOnDismissListener(dialogInterface -> {
                ResponseEvent.onActionComplete(final_result);
            });
            dialog.show();

            // When generation is not allowed, the keypad opens straight after show(), since typing
            // a code is the only useful step.
            if(!mode.equalsIgnoreCase("B")){
                txtOtp.performClick();
            }
        }catch (Exception ex){
            // Setup failures such as a missing view go to onActionError; the dialog may never have
            // appeared, and onActionComplete is not called on this path.
            ResponseEvent.onActionError(ex);
        }
    }

    /**
     * Shows a picker for delivering resultFinal.OTP to the account's contacts by SMS, email, chat,
     * the authenticator or all of them. Visibility of each channel depends on the contacts' OTP
     * flags and addresses and on company and system parameters. Each channel button dismisses the
     * picker, runs the delivery on the io thread and reports once through ResponseEvent. The close
     * button only dismisses, so that path reports nothing.
     */
    public static void SendOTPMessage(MyAppActivity curActivity, hubDB hubDB, DEBPreAuth resultFinal, DEBMaster thisAccount, List<DEBContact> DEBContacts, ActionListenerCallback ResponseEvent){
        try {
            // The branch record is fetched once up front; its BRName is the sender name for chat
            // messages in both the chat-only path and the "All" path.
            SysBranch SysBranch = hubDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            // The layout and ids come from the shared library's R class, not the till app's R.
            GenesisDialog mainDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            mainDialog.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            TextView lbltitle = mainDialog.findViewById(za.co.melsania.genesissystems.R.id.title);

            ImageButton btnClose = mainDialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(view -> mainDialog.dismiss());

            Button btnSMS = mainDialog.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btneMail = mainDialog.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btnWhatsApp = mainDialog.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btnAUTHENTICATOR = mainDialog.findViewById(za.co.melsania.genesissystems.R.id.btn4);
            Button btnAll = mainDialog.findViewById(za.co.melsania.genesissystems.R.id.btn5);

            // Each flag becomes true when at least one contact has the matching OTP flag "Y" and a
            // non-empty address: a cellphone for SMS and chat, an email for mail.
            boolean SendSMS_Enabled = false;
            boolean SendeMail_Enabled = false;
            boolean SendWhatsApp_Enabled = false;
            for (DEBContact Contact : DEBContacts) {
                if (Contact.SMSOTP.equalsIgnoreCase("Y") && !Contact.CELLPHONE.isEmpty()) {
                    SendSMS_Enabled = true;
                }
                if (Contact.MailOTP.equalsIgnoreCase("Y") && !Contact.EMAIL.isEmpty()) {
                    SendeMail_Enabled = true;
                }
                if (Contact.WhatsAppOTP.equalsIgnoreCase("Y") && !Contact.CELLPHONE.isEmpty()) {
                    SendWhatsApp_Enabled = true;
                }
                // The scan stops early once all three channels are known to be available, since
                // further contacts cannot change the flags.
                if(SendSMS_Enabled && SendeMail_Enabled && SendWhatsApp_Enabled){
                    break;
                }
            }

            // Email stays hidden when company parameter 58 is empty, even if contacts have email
            // addresses and MailOTP set.
            if(Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty()) {
                SendeMail_Enabled = false;
            }

            // Chat is offered only when system parameter 197 is "Y".
            if(!Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y")){
                SendWhatsApp_Enabled = false;
            }

            // SMS needs both system parameter 102 "Y" and a contact with SMSOTP and a cellphone;
            // either missing hides the button.
            btnSMS.setVisibility(!Utils.Number_Map_String(GENESIS.SYS_Param, 102).equalsIgnoreCase("Y") || !SendSMS_Enabled ? View.GONE : View.VISIBLE);
            btneMail.setVisibility(!SendeMail_Enabled ? View.GONE : View.VISIBLE);
            btnWhatsApp.setVisibility(!SendWhatsApp_Enabled ? View.GONE : View.VISIBLE);

            // The authenticator and "All" buttons are always shown, whatever the contacts allow.
            btnAUTHENTICATOR.setVisibility(View.VISIBLE);
            btnAll.setVisibility(View.VISIBLE);

            btnSMS.setText(Utils.fromHtml("SMS"));
            btneMail.setText(Utils.fromHtml("eMail"));
            btnWhatsApp.setText(Utils.fromHtml("WhatsApp"));
            btnAUTHENTICATOR.setText(Utils.fromHtml("Acme Authenticator"));
            btnAll.setText(Utils.fromHtml("All"));

            btnSMS.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.sms_50), null, null);
            btneMail.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.mail_50), null, null);
            btnWhatsApp.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.whatsapp_50), null, null);
            btnAll.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.reply_all_50), null, null);
            btnAUTHENTICATOR.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.genauth_50x50), null, null);

            // The SMS button sends one text per qualifying contact through
            // GENESIS.connection.SendSMS. Failures do not stop the loop; each failure message is
            // appended after "ERROR:" and any failure makes the whole result E-0006 carrying all
            // of them.
            btnSMS.setOnClickListener(view -> {
                // The picker is dismissed before the work starts, so the result is shown by the
                // caller's callback rather than inside this dialog.
                mainDialog.dismiss();
                curActivity.dlg.StatusView(true, "Posting SMS...");
                Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        if (GENESIS.CurrentProfile != null) {
                            String strMessage = "";
                            // The text exists only for POSASL and POSART pre-auths; for any other
                            // type strMessage stays empty and that empty text is what gets sent.
                            if (resultFinal.TxTp.equalsIgnoreCase("POSASL")) {
                                strMessage = "Acc.Sale Authorisation Request for: " + thisAccount.Account + " - Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultFinal.OPENTOBUY) + "  Your OTP is " + resultFinal.OTP;
                            } else if (resultFinal.TxTp.equalsIgnoreCase("POSART")) {
                                strMessage = "Acc.RETURN Request for: " + thisAccount.Account + " - Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultFinal.OPENTOBUY) + "  Your OTP is " + resultFinal.OTP;
                            }

                            SparseArray<String> SERVER_RESULT;
                            StringBuilder strErrorMessage = new StringBuilder();
                            for(DEBContact Contact: DEBContacts){
                                if (Contact.SMSOTP.equalsIgnoreCase("Y") && !Contact.CELLPHONE.isEmpty()) {
                                    SERVER_RESULT = GENESIS.connection.SendSMS(Contact.CELLPHONE, strMessage);
                                    // A send counts as successful only when key 0 of the server
                                    // result is "0".
                                    if (!Utils.Number_Map_String(SERVER_RESULT, 0).equalsIgnoreCase("0")) {
                                        strErrorMessage.append("ERROR:").append(Utils.Number_Map_String(SERVER_RESULT, 1));
                                    }
                                }
                            }
                            if (strErrorMessage.toString().length() > 0) {
                                result.put(0, "E-0006");
                                result.put(1, strErrorMessage.toString());
                            } else {
                                result.put(0, "0");
                                result.put(1, "Done");
                            }
                        } else {
                            result.put(0, "E-0006");
                            result.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception error) {
                        // An exception inside the job becomes an E-0006 result with an empty key
                        // 2, so the caller still gets onActionComplete rather than onActionError.
                        Log.e("ACME", "Error", error);
                        result.put(0, "E-0006");
                        result.put(1, UserMessage.friendly(error));
                        result.put(2, "");
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> SMS_RESULT) {
                                // Hides the status view on the main thread before forwarding, and
                                // turns an exception thrown by the callback into onActionError.
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    ResponseEvent.onActionComplete(SMS_RESULT);
                                }catch (Exception error){
                                    ResponseEvent.onActionError(error);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable error) {
                                ResponseEvent.onActionError(error);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            // The email button does not send mail directly. It saves a MailTrigger addressed to
            // all qualifying contacts and then registers mail work, which processes saved triggers
            // later.
            btneMail.setOnClickListener(view -> {
                mainDialog.dismiss();
                curActivity.dlg.StatusView(true, "Schedule eMail...");
                Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        // Addresses are joined with commas in contact order, with no comma before
                        // the first, e.g. "a@x, b@y" written without spaces.
                        StringBuilder strMailRecipient = new StringBuilder();
                        for(DEBContact Contact: DEBContacts){
                            if(Contact.MailOTP.equalsIgnoreCase("Y") && !Contact.EMAIL.isEmpty()){
                                if(strMailRecipient.length() != 0){
                                    strMailRecipient.append(",");
                                }
                                strMailRecipient.append(Contact.EMAIL);
                            }
                        }
                        // With no address the job returns "X" without saving a trigger.
                        if(strMailRecipient.length() != 0) {
                            String strSubject = "Authorisation Request for: " + thisAccount.Account;
                            String strMessage = "";
                            if (resultFinal.TxTp.equalsIgnoreCase("POSASL")) {
                                strMessage = "Acc.Sale Authorisation Request for: " + thisAccount.Account + "<br/> - Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultFinal.OPENTOBUY) + "<br/>  Your OTP is " + resultFinal.OTP;
                            } else if (resultFinal.TxTp.equalsIgnoreCase("POSART")) {
                                strMessage = "Acc.RETURN Request for: " + thisAccount.Account + "<br/> - Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultFinal.OPENTOBUY) + "<br/>  Your OTP is " + resultFinal.OTP;
                            }

                            // Trigger fields: task "OTP", zero tries, status "0", request date and
                            // time from the GENESIS formatters, the current user, and the account;
                            // stock and link codes stay empty because this mail is not about
                            // stock.
                            MailTrigger trigger = new MailTrigger();
                            trigger.CO = thisAccount.CO;
                            trigger.BRANCH = thisAccount.Branch;
                            trigger.TASK_ACTION = "";
                            trigger.TRIES = 0;
                            trigger.TASK = "OTP";//Action
                            trigger.MAIL_TO = strMailRecipient.toString();
                            trigger.MAIL_BODY = strMessage;
                            trigger.MAIL_SUBJECT = strSubject;
                            trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                            trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                            trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                            trigger.STATUS = "0";
                            trigger.STOCKCODE = "";
                            trigger.LINKCODE = "";
                            trigger.ACCOUNT = thisAccount.Account;
                            //Save to Database
                            boolean success = hubDB.updateMailTrigger(trigger);
                            if (success) {
                                result.put(0, "0");
                                result.put(1, "Mail Trigger Saved");
                            } else {
                                result.put(0, "X");
                                result.put(1, "Failed to create Mail trigger");
                            }
                        }else{
                            result.put(0, "X");
                            result.put(1, "No Valid Email Address Found");
                        }
                    }catch (Exception error){
                        Log.e("ACME", "Error", error);
                        result.put(0, "X");
                        result.put(1, UserMessage.friendly(error));
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> mailTriggerRES) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    // The mail work is registered under a name built from
                                    // GENESIS.CURRENT_APPID on every onNext, including when saving
                                    // the trigger failed, and before the callback runs.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                                    ResponseEvent.onActionComplete(mailTriggerRES);
                                }catch (Exception error){
                                    ResponseEvent.onActionError(error);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable error) {
                                ResponseEvent.onActionError(error);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            // The chat button sends through the genChat prepaid account; a missing account or one
            // with an empty ACCOUNT stops the job with E-0006 before anything is sent.
            btnWhatsApp.setOnClickListener(view -> {
                mainDialog.dismiss();
                curActivity.dlg.StatusView(true, "Posting WhatsApp...");
                Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        if (GENESIS.CurrentProfile != null) {
                            //** GET genChat ACCOUNT **/
                            genChatPrepaid Account = GenChatUtil.getAccount();
                            // Account is the prepaid account object returned by
                            // GenChatUtil.getAccount(); its ACCOUNT field must be non-empty for
                            // sending to go on.
                            if (Account == null || Account.ACCOUNT.isEmpty()) {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, genChat Account not found!");
                                return result;
                            } else {
                                String strMessage = "";
                                if (resultFinal.TxTp.equalsIgnoreCase("POSASL")) {
                                    strMessage = "Acc.Sale Authorisation Request for: " + thisAccount.Account + " - Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultFinal.OPENTOBUY) + "  Your OTP is " + resultFinal.OTP;
                                } else if (resultFinal.TxTp.equalsIgnoreCase("POSART")) {
                                    strMessage = "Acc.RETURN Request for: " + thisAccount.Account + " - Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultFinal.OPENTOBUY) + "  Your OTP is " + resultFinal.OTP;
                                }

                                // The balance must cover at least two message rates: BALANCE -
                                // CHAT_RATE < CHAT_RATE refuses. With a rate of 0.50, a balance of
                                // 0.90 gives 0.40 < 0.50 and is refused, while 1.00 gives 0.50 and
                                // is allowed. The check runs once for the whole contact list, not
                                // per message.
                                if ((Account.BALANCE - Account.CHAT_RATE) < Account.CHAT_RATE) {
                                    result.put(0, "E-0006");
                                    result.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                    return result;
                                }

                                StringBuilder strErrorMessage = new StringBuilder();
                                String strSubject = "Authorisation Request for: " + thisAccount.Account;
                                SparseArray<String> SERVER_RESULT;
                                for(DEBContact Contact: DEBContacts){
                                    if (Contact.WhatsAppOTP.equalsIgnoreCase("Y") && !Contact.CELLPHONE.isEmpty()) {
                                        // Each qualifying contact gets the subject and text from
                                        // the branch name; failures are collected the same way as
                                        // for SMS.
                                        SERVER_RESULT = GenChatUtil.SendPrepaidText(SysBranch.BRName, Contact.CELLPHONE, strSubject, strMessage);
                                        if (!Utils.Number_Map_String(SERVER_RESULT, 0).equalsIgnoreCase("0")) {
                                            strErrorMessage.append("ERROR:").append(Utils.Number_Map_String(SERVER_RESULT, 1));
                                        }
                                    }
                                }
                                if (strErrorMessage.toString().length() > 0) {
                                    result.put(0, "E-0006");
                                    result.put(1, strErrorMessage.toString());
                                } else {
                                    result.put(0, "0");
                                    result.put(1, "Done");
                                }
                            }
                        } else {
                            result.put(0, "E-0006");
                            result.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception error) {
                        Log.e("ACME", "Error", error);
                        result.put(0, "E-0006");
                        result.put(1, UserMessage.friendly(error));
                        result.put(2, "");
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> SMS_RESULT) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    ResponseEvent.onActionComplete(SMS_RESULT);
                                }catch (Exception error){
                                    ResponseEvent.onActionError(error);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable error) {
                                ResponseEvent.onActionError(error);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            // Sends the OTP to the authenticator for the DEBTOR account and forwards the server's
            // result array unchanged as the callback result.
            btnAUTHENTICATOR.setOnClickListener(view -> {
                mainDialog.dismiss();
                curActivity.dlg.StatusView(true, "Posting to Acme Authenticator...");
                Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        if (GENESIS.CurrentProfile != null) {
                            // This early return skips the shared return at the end; only the
                            // not-registered and exception paths build their own array.
                            return GENESIS.connection.GenerateUser_OTP(GENESIS.CurrentProfile,
                                    "DEBTOR",
                                    "",
                                    thisAccount.Account,
                                    "*",
                                    resultFinal.OTP);
                        } else {
                            result.put(0, "E-0006");
                            result.put(1, "Sorry, App is Not Registered!");
                            return result;
                        }
                    } catch (Exception error) {
                        Log.e("ACME", "Error", error);
                        result.put(0, "E-0006");
                        result.put(1, UserMessage.friendly(error));
                        result.put(2, "");
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> result) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    ResponseEvent.onActionComplete(result);
                                }catch (Exception error){
                                    ResponseEvent.onActionError(error);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable error) {
                                ResponseEvent.onActionError(error);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            // The "All" button fires every channel in one job. It sends to the authenticator
            // first, then goes through the contacts for chat and SMS, then queues one email
            // trigger for all addresses. Channel failures are logged into strMessage_LOG instead
            // of stopping the job.
            btnAll.setOnClickListener(view -> {
                mainDialog.dismiss();
                curActivity.dlg.StatusView(true, "Posting All...");
                Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        if (GENESIS.CurrentProfile != null) {
                            // Only key 0 of the authenticator result is kept; it later decides
                            // whether the collected channel failures count as an error.
                            String GENAUTH_RESULT = Utils.Number_Map_String(GENESIS.connection.GenerateUser_OTP(GENESIS.CurrentProfile,
                                    "DEBTOR",
                                    "",
                                    thisAccount.Account,
                                    "*",
                                    resultFinal.OTP), 0);

                            String strMessage_SMS = "";
                            String strMessage_MAIL = "";
                            // Two versions of the text are built: the mail one uses <br/> line
                            // breaks and the SMS and chat one plain spaces; both stay empty for
                            // types other than POSASL and POSART.
                            if (resultFinal.TxTp.equalsIgnoreCase("POSASL")) {
                                strMessage_MAIL = "Acc.Sale Authorisation Request for: " + thisAccount.Account + "<br/> - Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultFinal.OPENTOBUY) + "<br/>  Your OTP is " + resultFinal.OTP;
                                strMessage_SMS = "Acc.Sale Authorisation Request for: "+thisAccount.Account+" - Value = "+GENESIS.CURRENCY+" "+Utils.format2Decimal(resultFinal.OPENTOBUY)+"  Your OTP is "+resultFinal.OTP;
                            } else if (resultFinal.TxTp.equalsIgnoreCase("POSART")) {
                                strMessage_MAIL = "Acc.RETURN Request for: " + thisAccount.Account + "<br/> - Value = " + GENESIS.CURRENCY + " " + Utils.format2Decimal(resultFinal.OPENTOBUY) + "<br/>  Your OTP is " + resultFinal.OTP;
                                strMessage_SMS = "Acc.RETURN Request for: "+thisAccount.Account+" - Value = "+GENESIS.CURRENCY+" "+Utils.format2Decimal(resultFinal.OPENTOBUY)+"  Your OTP is "+resultFinal.OTP;
                            }

                            // Unlike the chat button, a missing or empty prepaid account here does
                            // not fail the job; chat is simply skipped for every contact.
                            genChatPrepaid Account = GenChatUtil.getAccount();
                            String strSubject = "Authorisation Request for: " + thisAccount.Account;

                            StringBuilder strMailRecipient = new StringBuilder();
                            StringBuilder strMessage_LOG = new StringBuilder();

                            SparseArray<String> SERVER_RESULT;
                            // For each contact this loop collects the email address, sends chat if
                            // allowed and then sends SMS if allowed, so one contact can receive
                            // all three.
                            for (DEBContact Contact : DEBContacts) {
                                if(Contact.MailOTP.equalsIgnoreCase("Y") && !Contact.EMAIL.isEmpty()){
                                    if(strMailRecipient.length() != 0){
                                        strMailRecipient.append(",");
                                    }
                                    strMailRecipient.append(Contact.EMAIL);
                                }
                                if (Contact.WhatsAppOTP.equalsIgnoreCase("Y") && !Contact.CELLPHONE.isEmpty() && Account != null && !Account.ACCOUNT.isEmpty()) {
                                    // The balance test runs for each chat contact, so with low
                                    // funds the refusal message is appended once per qualifying
                                    // contact.
                                    if ((Account.BALANCE - Account.CHAT_RATE) < Account.CHAT_RATE) {
                                        strMessage_LOG.append("Sorry, insufficient funds to send WhatsApp!");
                                    } else {
                                        SERVER_RESULT = GenChatUtil.SendPrepaidText(SysBranch.BRName, Contact.CELLPHONE, strSubject, strMessage_SMS);
                                        if (!Utils.Number_Map_String(SERVER_RESULT, 0).equalsIgnoreCase("0")) {
                                            strMessage_LOG.append("ERROR:").append(Utils.Number_Map_String(SERVER_RESULT, 1));
                                        }
                                    }
                                }

                                if (Contact.SMSOTP.equalsIgnoreCase("Y") && !Contact.CELLPHONE.isEmpty()) {
                                    SERVER_RESULT = GENESIS.connection.SendSMS(Contact.CELLPHONE, strMessage_SMS);
                                    if (!Utils.Number_Map_String(SERVER_RESULT, 0).equalsIgnoreCase("0")) {
                                        strMessage_LOG.append("ERROR:").append(Utils.Number_Map_String(SERVER_RESULT, 1));
                                    }
                                }
                            }
                            // One trigger covers all collected addresses; only a failed save adds
                            // to the log.
                            if(strMailRecipient.toString().length() > 0) {
                                MailTrigger trigger = new MailTrigger();
                                trigger.CO = thisAccount.CO;
                                trigger.BRANCH = thisAccount.Branch;
                                trigger.TASK_ACTION = "";
                                trigger.TRIES = 0;
                                trigger.TASK = "OTP";//Action
                                trigger.MAIL_TO = strMailRecipient.toString();
                                trigger.MAIL_BODY = strMessage_MAIL;
                                trigger.MAIL_SUBJECT = strSubject;
                                trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                                trigger.STATUS = "0";
                                trigger.STOCKCODE = "";
                                trigger.LINKCODE = "";
                                trigger.ACCOUNT = thisAccount.Account;
                                //Save to Database
                                boolean success = hubDB.updateMailTrigger(trigger);
                                if (!success) {
                                    strMessage_LOG.append("Failed to create Mail trigger");
                                }
                            }

                            // If nothing was logged, the result is "0" Done. If something was
                            // logged, the authenticator's outcome decides: a failed authenticator
                            // send makes the result E-0006 with the log, and a successful one
                            // keeps "0" and appends the log after "Done<br>". For example, an SMS
                            // failure with a working authenticator still counts as done.
                            if (strMessage_LOG.toString().length() > 0) {
                                if (!GENAUTH_RESULT.equalsIgnoreCase("0")) {
                                    result.put(0, "E-0006");
                                    result.put(1, strMessage_LOG.toString());
                                } else {
                                    result.put(0, "0");
                                    result.put(1, "Done<br>" + strMessage_LOG);
                                }
                            } else {
                                result.put(0, "0");
                                result.put(1, "Done");
                            }
                        } else {
                            result.put(0, "E-0006");
                            result.put(1, "Sorry, App is Not Registered!");
                            return result;
                        }
                    } catch (Exception error) {
                        Log.e("ACME", "Error", error);
                        result.put(0, "E-0006");
                        result.put(1, UserMessage.friendly(error));
                        result.put(2, "");
                    }
                    return result;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> result) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    ResponseEvent.onActionComplete(result);
                                }catch (Exception error){
                                    ResponseEvent.onActionError(error);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable error) {
                                ResponseEvent.onActionError(error);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            // The title shows the account name in bold, passed through fromHtml.
            lbltitle.setText(Utils.fromHtml("Sent OTP <b>"+thisAccount.Name+"</b>"));
            mainDialog.show();
        }catch (Exception ex){
            // Setup failures, including a missing branch or a null contact list, are reported
            // through onActionError and no picker is shown.
            ResponseEvent.onActionError(ex);
        }
    }

    /**
     * Asks PrintUtil to open the cash drawer with NoInternet false. A failure code shows a long
     * toast with the friendly message, but nothing is returned to the caller. The calling thread
     * then sleeps 500 ms, whether or not the drawer opened.
     */
    public static void OpenDrawer_ACTION(MyAppActivity curActivity, MyPrinter MyPOSPrinter){
        // Key 0 of the drawer result is compared with "0" as for the server calls; key 1 carries
        // the failure text.
        SparseArray<String> SERVER_RESULT = PrintUtil.OpenDrawer(curActivity, MyPOSPrinter, false);
        if(!Utils.Number_Map_String(SERVER_RESULT, 0).equalsIgnoreCase("0")){
            final String MESSAGE = "Whoops, the cash drawer did not open. " + UserMessage.friendly(Utils.Number_Map_String(SERVER_RESULT, 1));
            Toast.makeText(curActivity, MESSAGE, Toast.LENGTH_LONG).show();
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to code further up the
            // stack, since the exception itself is swallowed here.
            Thread.currentThread().interrupt();
            Log.e("ACME", "Error", e);
        }
    }

    /**
     * Same as the overload above except that NoInternet is passed through to PrintUtil.OpenDrawer
     * instead of being fixed at false.
     */
    public static void OpenDrawer_ACTION(MyAppActivity curActivity, MyPrinter MyPOSPrinter, boolean NoInternet){
        SparseArray<String> SERVER_RESULT = PrintUtil.OpenDrawer(curActivity, MyPOSPrinter, NoInternet);
        if(!Utils.Number_Map_String(SERVER_RESULT, 0).equalsIgnoreCase("0")){
            final String MESSAGE = "Whoops, the cash drawer did not open. " + UserMessage.friendly(Utils.Number_Map_String(SERVER_RESULT, 1));
            Toast.makeText(curActivity, MESSAGE, Toast.LENGTH_LONG).show();
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e("ACME", "Error", e);
        }
    }

    /**
     * @param VariantActionType = "PLUS/MINUS"
     */
    public static boolean svp_Process_VariantPromo(String VariantActionType, TrolleyItem Item, SQLliteDB trolleyDB, stockDB stockDB, String PriceMode){
        // Reprices every trolley line in Item's variant group against the valid variant price
        // bands. First each band's TOTAL_BUY_QTY is set from the group total and saved. Then the
        // bands are walked in order to pick one price for the whole group, applied through
        // svp_ReValueVariantLines. Finally multi-buy bands that were reached are split with
        // svp_ReValue_MultiLines. Returns true when lines were rewritten, and returns early with
        // true when the first group repricing writes anything.
        boolean refresh = false;
        boolean MultiReached = false;

        // The starting price depends on the action: PLUS starts from the pre-promotion OldExcl and
        // OldIncl, while MINUS starts from the item's current Excl and Incl because the group
        // total has just dropped.
        double PRICEEXCL = Item.OldExcl;
        double PRICEINCL = Item.OldIncl;
        if(VariantActionType.equalsIgnoreCase("MINUS")){//The var total qty has changed
            PRICEEXCL = Item.Excl;
            PRICEINCL = Item.Incl;
        }

        //*** GET VARIANT PRICING ***!
        List<PROMO_VARIANT_PRICE> list = stockDB.getPROMO_VARIANT_PRICE_ITEM_VALID(Item.CO, Item.Branch, Item.Variant);
        // Stage one: each band gets the group total only when it applies, so later loops can tell
        // which bands are active from a non-zero TOTAL_BUY_QTY.
        for (PROMO_VARIANT_PRICE item : list) {
            // On PLUS each band's fallback selling prices are refreshed from the item's old prices
            // before saving, so the second loop has them when no band price applies.
            if(VariantActionType.equalsIgnoreCase("PLUS")){
                item.ORIGSELLEXCL = Item.OldExcl;
                item.ORIGSELLINCL = Item.OldIncl;
            }
            double TOTALQTY = trolleyDB.svp_Sum_Variant_Quantity(Item, PriceMode);
            // Reset first, so a band that no longer applies is saved with zero and is skipped by
            // the multi-buy stage.
            item.TOTAL_BUY_QTY = 0;
            // A multi-buy band (PERQTY above 1) applies once the total reaches TOQTY, and a
            // single-unit band when the total lies between FROMQTY and TOQTY inclusive. For
            // example, with a group total of 4, a band 3 to 5 per 1 records 4 and a band 6 to 10
            // per 1 records 0, while a multi band with TOQTY 3 and PERQTY 3 records 4 and sets
            // MultiReached.
            if(item.PERQTY > 1){
                if(TOTALQTY >= item.TOQTY){
                    item.TOTAL_BUY_QTY = TOTALQTY;
                    MultiReached = true;
                }
            }else{
                if (TOTALQTY >= item.FROMQTY && TOTALQTY <= item.TOQTY){
                    item.TOTAL_BUY_QTY = TOTALQTY;
                }
            }
            // Every band is saved, including those set back to zero, so the stored bands always
            // reflect the latest group total.
            stockDB.updatePROMO_VARIANT_PRICE(item);
        }
        //*** CLEAR EXISTING ***!
        if(MultiReached) {
            // When a multi-buy band is reached and the quantity went down, the whole group is
            // first rewritten at the item's current prices with all promotion fields blank,
            // removing earlier multi-buy pricing before it is recalculated.
            if (VariantActionType.equalsIgnoreCase("MINUS")) {
                svp_Reset_MultiLines(trolleyDB, Item, PriceMode, "", "", "", "", "", "", "");
            }
        }

        // These promotion fields live outside the loop, so a value set by one band stays set while
        // later bands are checked.
        String Promotion = "", PromotionType = "", PromotionNo = "", PromotionDescription = "", PromotionFromDate = "", PromotionToDate = "";
        String PromoType = "";
        // Stage two picks the group price, visiting bands in the order stockDB returns them.
        for (PROMO_VARIANT_PRICE item : list) {
            double FROMQTY = item.FROMQTY;
            double TOQTY = item.TOQTY;
            double TOTALQTY = item.TOTAL_BUY_QTY;

            // A band whose recorded total has reached TOQTY ends this stage. A single band stops
            // only when the total sits exactly on TOQTY, while a reached multi band always stops
            // it, leaving the pricing to stage three.
            if(TOTALQTY >= TOQTY){//LIMITATION REACHED
                break;
            }

            // A band applies once the recorded total reaches FROMQTY: its prices and promotion
            // name, dates and number are taken, and the group is marked as a variant promotion
            // with type "V" and code "VARPR".
            if(TOTALQTY >= FROMQTY){//** BLOCK SETUP
                PRICEEXCL = item.PRICEEXCL;
                PRICEINCL = item.PRICEINCL;
                PromotionDescription = item.VARIANTPROMONAME;
                PromotionFromDate = item.VARIANTFROMDATE;
                PromotionToDate = item.VARIANTTODATE;
                PromotionNo = String.valueOf(item.VARIANTPROMO);

                PromotionType = "VARPR";
                Promotion = "Y";
                PromoType = "V";
            }
            // By default the band's stored original selling prices are used; once a promotion
            // applies, the band price replaces them.
            double ORIGSELLEXCL = item.ORIGSELLEXCL;
            double ORIGSELLINCL = item.ORIGSELLINCL;
            if(Promotion.equalsIgnoreCase("Y")){
                ORIGSELLINCL = PRICEINCL;
                ORIGSELLEXCL = PRICEEXCL;
            }

            // With no band price, the lowest price from the price grid for the item and group
            // quantities is used instead. It also becomes the item's Old prices, and a non-empty
            // promo code marks the line as promoted.
            if(Promotion.isEmpty()) {
                PriceGrid spgResult = Utils.spg_PickLowestPrice(Item.Quantity, TOTALQTY);
                if (spgResult != null) {
                    PromotionType = spgResult.PromoCode;
                    ORIGSELLEXCL = spgResult.PriceExcl;
                    ORIGSELLINCL = spgResult.PriceIncl;
                    Item.OldExcl = spgResult.PriceExcl;
                    Item.OldIncl = spgResult.PriceIncl;
                    //** CHECK SELL PRICE **!
                    if (!PromotionType.isEmpty()) {
                        Promotion = "Y";
                    }
                }
            }

            //***** TOP NODE PROCESSING *****!
            if (svp_ReValueVariantLines(trolleyDB, Item, PriceMode,
                    PromotionDescription,
                    PromotionFromDate,
                    PromotionToDate,
                    PromotionNo,
                    Promotion,
                    PromoType,
                    PromotionType, ORIGSELLEXCL, ORIGSELLINCL, "Y")) {
                // The method returns true as soon as the group repricing writes any line, so the
                // multi-buy stage below runs only when that call wrote nothing, such as for an
                // empty group or one whose first line is a DDEAL.
                return true;
            }
            // Reached only when the group repricing wrote nothing; refresh is still set so the
            // caller redraws.
            refresh = true;
        }

        for (PROMO_VARIANT_PRICE item : list) {
            //** IGNORE SINGLE BUYS, ONLY MULTI-BUYS ARE REVALUED ***!
            if(item.PERQTY == 1){
                // Single-unit bands are priced in stage two only; this stage handles multi-buys.
                continue;
            }else if(item.TOTAL_BUY_QTY <= 0){
                continue;
            }else if(item.TOTAL_BUY_QTY >= item.PERQTY){
                // STATUS "X" is set by svp_ReValue_MultiLines once it has processed a band, so a
                // band seen again is first reset to plain prices and then split afresh.
                if(item.STATUS.equalsIgnoreCase("X")) {
                    svp_Reset_MultiLines(trolleyDB, Item, PriceMode, PromotionDescription, PromotionFromDate, PromotionToDate, PromotionNo, Promotion, PromoType, PromotionType);
                }
                // Splits and prices the group's lines for this band; the band's record is then
                // marked "X" and saved inside that call.
                svp_ReValue_MultiLines(trolleyDB, stockDB, PriceMode, item);
                refresh = true;
            }
        }

        return refresh;
    }

    /**
     * Rewrites every line of the item's variant group at the item's current Excl and Incl with the
     * given promotion fields and Editable "Y". It does nothing for an item without a variant, and
     * the write result is not returned.
     */
    public static void svp_Reset_MultiLines(SQLliteDB trolleyDB, TrolleyItem Item, String PriceMode, String PromoDescription, String PromoFromDate, String PromoToDate, String PromoNO, String PROMOTION, String PromotionType, String PromotionCode) {
        if (!Item.Variant.isEmpty()) {
            svp_ReValueVariantLines(trolleyDB, Item, PriceMode, PromoDescription, PromoFromDate, PromoToDate, PromoNO, PROMOTION, PromotionType, PromotionCode, Item.Excl, Item.Incl, "Y");
        }
    }

    /**
     * Sets every line of item's variant group to one price pair: CostRetail_PRICE is the excl
     * price and CostRetail_PRICE1 the incl price, judging by how they are stored. It stops at the
     * first line coded DDEAL, so lines before it are rewritten and lines after it are not. Returns
     * whether any line was written.
     */
    public static boolean svp_ReValueVariantLines(SQLliteDB trolleyDB, TrolleyItem item, String PriceMode, String PromotionDescription, String PromotionFromDate, String PromotionToDate, String PromotionNO, String Promotion, String PromoType, String PromotionType, double CostRetail_PRICE, double CostRetail_PRICE1, String SizeItem) {
        boolean refresh = false;
        if (!item.Variant.isEmpty()) {
            // Line order is whatever getVariantTrolleyItems returns, which decides which lines
            // come before a DDEAL line.
            List<TrolleyItem> list = trolleyDB.getVariantTrolleyItems(item.Variant);
            for (TrolleyItem trolley : list) {
                // A DDEAL line ends the whole method at once, not just that line.
                if(trolley.PromotionCode.equalsIgnoreCase("DDEAL")){
                    //Stop here
                    return refresh;
                }else{
                    double PRICE = 0;
                    // Price and LineTotal use different tests: Price takes the excl price only for
                    // mode "E", and LineTotal takes the incl total only for mode "I". So for a
                    // mode such as "N", Price is incl while LineTotal is excl.
                    if (PriceMode.equalsIgnoreCase("E")) {
                        PRICE = CostRetail_PRICE;
                    } else {
                        //DEFAULT - INCL
                        PRICE = CostRetail_PRICE1;
                    }
                    //---------------- APPLY AT LINE LEVEL -----------------
                    double LineTotalExcl = (trolley.Quantity * CostRetail_PRICE);
                    // Totals scale with each line's own quantity. For example, quantity 2 at 10.00
                    // excl and 11.50 incl gives 20.00 excl, 23.00 incl, VAT 3.00, and profit 20.00
                    // less the line's existing cost total.
                    double LineTotalIncl = (trolley.Quantity * CostRetail_PRICE1);
                    double LineTotal = 0;
                    if (PriceMode.equalsIgnoreCase("I")) {
                        LineTotal = LineTotalIncl;
                    } else {
                        LineTotal = LineTotalExcl;
                    }
                    // VAT is the difference of the two totals, not a rate calculation, so it
                    // always agrees with the stored totals.
                    double LineVAT = LineTotalIncl - LineTotalExcl;
                    double Profit =LineTotalExcl - trolley.LineTotalCostExcl;

                    trolley.Price = PRICE;
                    trolley.Incl = CostRetail_PRICE1;
                    trolley.Excl = CostRetail_PRICE;
                    trolley.LineVAT = LineVAT;
                    trolley.LineTotal = LineTotal;
                    trolley.LineTotalExcl = LineTotalExcl;
                    trolley.LineTotalIncl = LineTotalIncl;
                    trolley.Profit = Profit;
                    trolley.Promotion = Promotion;
                    // Editable takes the SizeItem argument; every caller in this class passes "Y",
                    // which leaves the lines editable.
                    trolley.Editable = SizeItem;
                    trolley.PromotionCode = PromotionType;
                    trolley.PromotionType = PromoType;
                    trolley.PromotionNo = PromotionNO;
                    trolley.PromotionFromDate = PromotionFromDate;
                    trolley.PromotionToDate = PromotionToDate;
                    trolley.PromotionDescription = PromotionDescription;

                    // Each line is saved by its own id, so lines keep their row ids.
                    trolleyDB.updateTrolleyItem_ID(trolley);
                    refresh = true;
                }
            }
        }

        return refresh;
    }

    /**
     * Turns one trolley line into a priced multi-buy line. It sets Editable "N", the band's incl
     * and excl prices, promotion type "V", code "VARPX" and the band's promotion number. With
     * SplitRemain "Y" the line takes SplitToHereQty and is saved as a split row when SplitRemQty
     * is above zero; with "N" it keeps its original quantity and is saved by id. Any exception is
     * only logged.
     */
    private static void svp_Update_MultiLine(SQLliteDB trolleyDB, TrolleyItem item, String PriceMode, PROMO_VARIANT_PRICE ItemPriced, String SplitRemain, double SplitToHereQty, double SplitRemQty) {
        try {
            // The original quantity is saved first because the next line overwrites Quantity
            // before the SplitRemain check decides which value to keep.
            double ORIGQTY = item.Quantity;
            item.Editable = "N";
            item.Quantity = SplitToHereQty;
            // For example, a line of 5 split at 3 with SplitRemain "Y" keeps 3 here, while "N"
            // restores the saved 5.
            if (SplitRemain.equalsIgnoreCase("Y")) {
                item.Quantity = SplitToHereQty;
            } else {
                item.Quantity = ORIGQTY;
            }
            // Only the band's number, prices and fixed codes are copied; the band's promotion
            // dates and name are not set by this helper.
            item.PromotionNo = String.valueOf(ItemPriced.VARIANTPROMO);
            item.Incl = ItemPriced.PRICEINCL;
            item.Excl = ItemPriced.PRICEEXCL;
            item.Promotion = "Y";
            item.PromotionType = "V";
            item.PromotionCode = "VARPX";
            item.SplitRemQty = SplitRemQty;
            // Totals follow the new price and chosen quantity. Modes "I" and "N" show incl figures
            // and "E" shows excl; any other mode leaves Price and LineTotal as they were.
            item.LineTotalIncl = item.Incl * item.Quantity;
            item.LineTotalExcl = item.Excl * item.Quantity;
            if (PriceMode.equalsIgnoreCase("I")) {
                //*** POS_CASH MODE ***!
                item.LineTotal = item.LineTotalIncl;
                item.Price = ItemPriced.PRICEINCL;
            } else if (PriceMode.equalsIgnoreCase("E")) {
                item.Price = ItemPriced.PRICEEXCL;
                item.LineTotal = item.LineTotalExcl;
            } else if (PriceMode.equalsIgnoreCase("N")) {
                //*** POS_CASH MODE ***!
                item.LineTotal = item.LineTotalIncl;
                item.Price = ItemPriced.PRICEINCL;
            }
            // VAT and profit are recomputed from the new totals and the line's existing cost
            // total.
            item.LineVAT = item.LineTotalIncl - item.LineTotalExcl;
            item.Profit = item.LineTotalExcl - item.LineTotalCostExcl;

            // A split with a remainder goes through updateTrolleyItem with both flags true, the
            // same call used for the remainder half in svp_ReValue_MultiLines; a split with
            // nothing left over is saved by id.
            if (SplitRemain.equalsIgnoreCase("Y")) {
                if(SplitRemQty > 0) {
                    boolean splitBill = true;
                    trolleyDB.updateTrolleyItem(item, true, splitBill);
                }else{
                    trolleyDB.updateTrolleyItem_ID(item);
                }
            } else {
                trolleyDB.updateTrolleyItem_ID(item);
            }
        } catch (Exception e) {
            Log.e("ACME", "Error", e);
        }
    }

    /**
     * Splits and reprices the editable lines of one multi-buy band's variant so quantities inside
     * the band get the band price and the rest keep their old price. DDEAL and price-changed lines
     * are skipped, and lines not marked editable are left untouched. A line that exceeds the
     * quantity budget is split in two; lines within it are cut into chunks of PERQTY and rewritten
     * as new rows. At the end the band is marked STATUS "X" and saved.
     */
    private static void svp_ReValue_MultiLines(SQLliteDB trolleyDB, stockDB stockDB, String PriceMode, PROMO_VARIANT_PRICE ItemPriced) {
        try{
        // Counts units already given multi-buy pricing in the fallback path below, to tell when
        // one complete group of PERQTY units has been filled.
        long iSinglesDone = 0;

        // The quantity budget for band pricing: for multi bands it comes from TOTAL_BUY_QTY and
        // PERQTY, for single bands it starts at TOQTY, and it goes down as lines are priced.
        double TotalPerSingleQty = 0;
        if(ItemPriced != null){
            if (ItemPriced.PERQTY > 1) {
                TotalPerSingleQty = (int) Math.ceil(ItemPriced.TOTAL_BUY_QTY / ItemPriced.PERQTY * ItemPriced.PERQTY);
            } else {
                TotalPerSingleQty = ItemPriced.TOQTY;
            }
        }


        // Both the lines and their total quantity are read for the band's variant with the "Y"
        // filter; VariantQty_Remainder starts at that total and is reduced as chunks and lines are
        // priced.
        List<TrolleyItem> list = trolleyDB.getVariantTrolleyItems(ItemPriced != null ? ItemPriced.VARIANTCODE : null, "Y");
        long VariantQty_Remainder = trolleyDB.getVariantTrolleyItems_Quantity(ItemPriced != null ? ItemPriced.VARIANTCODE : null, "Y");

        boolean ReValued;
            for (TrolleyItem item : list) {
                // Double-deal lines and lines whose price was changed by hand keep their pricing
                // and are not counted against the budget.
                if(item.PromotionCode.equalsIgnoreCase("DDEAL") || item.PriceChange.equalsIgnoreCase("Y")){
                    //Skip
                }else {
                    ReValued = false;
                    // A negative value means this line alone holds more units than the budget
                    // left, so it has to be split.
                    double sngTotalQty = TotalPerSingleQty - item.Quantity;
                    //FIND SPLITS AT HIGHER LEVEL (THE REMAINDER REFLECTS HERE)
                    if (sngTotalQty < 0) {//Negative means the line goes over the multi limit and must be split
                        // The split sends budget units to the band price and the rest back to the
                        // line's existing price. For example, with a budget of 3 and a line of 5,
                        // half B gets 3 at band price and half A gets 2, still editable.
                        double SplitToHereQty = TotalPerSingleQty;
                        double SplitRemQty = item.Quantity - SplitToHereQty;
                        // The split happens only with a positive budget on a band not yet
                        // processed; otherwise nothing is done for an over-budget line, since the
                        // block below needs a non-negative remainder.
                        if(TotalPerSingleQty > 0) {
                            if (!ItemPriced.STATUS.equalsIgnoreCase("X")) {
                                // The original row is deleted before both halves are written, so
                                // the two halves replace it rather than adding to it.
                                trolleyDB.deleteTrolley(item.recID);

                                // clone() may throw CloneNotSupportedException, which the method's
                                // outer catch logs; the band is then not marked processed.
                                TrolleyItem SplitItem_A = (TrolleyItem) item.clone();
                                TrolleyItem SplitItem_B = (TrolleyItem) item.clone();
                                SplitItem_B.Quantity = SplitToHereQty;
                                svp_Update_MultiLine(trolleyDB, SplitItem_B, PriceMode, ItemPriced, "Y", SplitToHereQty, SplitRemQty);

                                // Half A keeps the line's own incl and excl prices; only its
                                // quantity, totals, VAT and profit are recomputed, and it stays
                                // editable so later passes can price it.
                                SplitItem_A.Editable = "Y";
                                SplitItem_A.Quantity = SplitRemQty;
                                SplitItem_A.SplitRemQty = SplitRemQty;
                                SplitItem_A.LineTotalIncl = SplitItem_A.Incl * SplitItem_A.Quantity;
                                SplitItem_A.LineTotalExcl = SplitItem_A.Excl * SplitItem_A.Quantity;
                                if (PriceMode.equalsIgnoreCase("I")) {
                                    SplitItem_A.LineTotal = SplitItem_A.LineTotalIncl;
                                    SplitItem_A.Price = SplitItem_A.Incl;
                                } else if (PriceMode.equalsIgnoreCase("E")) {
                                    SplitItem_A.Price = SplitItem_A.Excl;
                                    SplitItem_A.LineTotal = SplitItem_A.LineTotalExcl;
                                } else if (PriceMode.equalsIgnoreCase("N")) {
                                    //*** POS_CASH MODE ***!
                                    SplitItem_A.LineTotal = SplitItem_A.LineTotalIncl;
                                    SplitItem_A.Price = SplitItem_A.Incl;
                                }
                                SplitItem_A.LineVAT = SplitItem_A.LineTotalIncl - SplitItem_A.LineTotalExcl;
                                SplitItem_A.Profit = SplitItem_A.LineTotalExcl - SplitItem_A.LineTotalCostExcl;
                                boolean splitBill = true;
                                // After a split the loop stops for this band, so later lines are
                                // not revalued in this call.
                                trolleyDB.updateTrolleyItem(SplitItem_A, true, splitBill);

                                //*** EXIT ***
                                break;
                            }
                        }
                    }
                    // How many more units would complete the current group of PERQTY, used only in
                    // the fallback path below.
                    double Split_New_Height_End = 0;
                    // Lines within the budget are cut into chunks and rebuilt, but only when they
                    // are still editable; already priced non-editable lines pass through this
                    // block untouched.
                    if (sngTotalQty >= 0) {//NEGOTIATE ALL LINES IN A MULTI GROUP
                        // Starts as the original row id; replaced below by the id of the last
                        // editable chunk created, so later steps on item act on the row that still
                        // exists.
                        int RunItemCode = item.recID;

                        if (item.Editable.equalsIgnoreCase("Y")) {
                        //SPLIT THE LINE UP IN QUANTITY
                        double minusQty = item.Quantity;
                        // Chunking rule: take PERQTY while the remainder is a multiple of PERQTY
                        // or bigger than it, otherwise take whatever is left. With PERQTY 3, a
                        // line of 7 becomes chunks 3, 3 and 1, a line of 6 becomes 3 and 3, and a
                        // line of 2 stays one chunk of 2. With PERQTY 1 the line stays one chunk.
                        while (minusQty > 0) {
                            double curQty = 0;
                            // For PERQTY 1 the first test is false, so the whole line becomes a
                            // single chunk.
                            if (ItemPriced.PERQTY > 1 && (minusQty % ItemPriced.PERQTY == 0 || minusQty > ItemPriced.PERQTY))
                            {
                                minusQty = minusQty - ItemPriced.PERQTY;
                                curQty = ItemPriced.PERQTY;
                            } else {
                                // single final lines
                                curQty = minusQty;
                                minusQty = 0;
                            }
                            // Each chunk starts as a copy of the line, so cost, stock codes and
                            // old prices carry over, and only the fields below change.
                            TrolleyItem Trolley_New_Item = (TrolleyItem) item.clone();

                            // Java's && binds tighter than ||, so this reads (PERQTY above 1 and
                            // the chunk is exactly PERQTY) or (the chunk equals TOQTY and the band
                            // is not processed). A full multi-buy chunk therefore qualifies even
                            // on a processed band.
                            if(ItemPriced.PERQTY > 1 && ItemPriced.PERQTY == curQty || curQty == ItemPriced.TOQTY && !ItemPriced.STATUS.equalsIgnoreCase("X")) {
                                // A single-unit band whose line quantity differs from TOQTY gets
                                // the band price; the remainder count changes only for multi
                                // bands, so it stays as is here.
                                if(ItemPriced.PERQTY == 1 && item.Quantity != ItemPriced.TOQTY){
                                    Trolley_New_Item.Editable = "N";
                                    Trolley_New_Item.Quantity = curQty;
                                    Trolley_New_Item.SplitRemQty = curQty;
                                    Trolley_New_Item.Incl = ItemPriced.PRICEINCL;
                                    Trolley_New_Item.Excl = ItemPriced.PRICEEXCL;
                                    Trolley_New_Item.PromotionNo = String.valueOf(ItemPriced.VARIANTPROMO);
                                    Trolley_New_Item.Promotion = "Y";
                                    Trolley_New_Item.PromotionType = "V";
                                    Trolley_New_Item.PromotionCode = "VARPX";
                                    Trolley_New_Item.PromotionFromDate = ItemPriced.VARIANTFROMDATE;
                                    Trolley_New_Item.PromotionToDate = ItemPriced.VARIANTTODATE;
                                    Trolley_New_Item.PromotionDescription = ItemPriced.VARIANTPROMONAME;
                                    if(ItemPriced.PERQTY > 1) {
                                        // Inside the single-unit case PERQTY is at most 1, so this
                                        // guard does not lower the remainder here.
                                        VariantQty_Remainder = Math.round(VariantQty_Remainder - curQty);
                                    }
                                    ReValued = true;
                                }else if(!(ItemPriced.PERQTY > 1)){
                                    Trolley_New_Item.Editable = "Y";
                                    Trolley_New_Item.Quantity = curQty;
                                    Trolley_New_Item.SplitRemQty = curQty;
                                    Trolley_New_Item.Incl = Trolley_New_Item.OldIncl;
                                    Trolley_New_Item.Excl = Trolley_New_Item.OldExcl;
                                    Trolley_New_Item.PromotionNo = "";
                                    Trolley_New_Item.Promotion = "";
                                    Trolley_New_Item.PromotionType = "";
                                    Trolley_New_Item.PromotionCode = "";
                                }else{
                                    // A full multi-buy chunk: band price, not editable, full
                                    // promotion details, and the remainder count goes down by the
                                    // chunk size.
                                    Trolley_New_Item.Editable = "N";
                                    Trolley_New_Item.Quantity = curQty;
                                    Trolley_New_Item.SplitRemQty = curQty;
                                    Trolley_New_Item.Incl = ItemPriced.PRICEINCL;
                                    Trolley_New_Item.Excl = ItemPriced.PRICEEXCL;
                                    Trolley_New_Item.PromotionNo = String.valueOf(ItemPriced.VARIANTPROMO);
                                    Trolley_New_Item.Promotion = "Y";
                                    Trolley_New_Item.PromotionType = "V";
                                    Trolley_New_Item.PromotionCode = "VARPX";
                                    Trolley_New_Item.PromotionFromDate = ItemPriced.VARIANTFROMDATE;
                                    Trolley_New_Item.PromotionToDate = ItemPriced.VARIANTTODATE;
                                    Trolley_New_Item.PromotionDescription = ItemPriced.VARIANTPROMONAME;
                                    // Math.round keeps the long remainder whole; for example, 7
                                    // minus a chunk of 3.0 gives 4.
                                    VariantQty_Remainder = Math.round(VariantQty_Remainder - curQty);
                                    ReValued = true;
                                }
                            }else{
                                //Reset to the original values
                                if(ItemPriced.STATUS.equalsIgnoreCase("X")){
                                    // Chunks that do not qualify on a processed band go back to
                                    // their old prices, editable, with promotion fields cleared.
                                    Trolley_New_Item.Editable = "Y";
                                    Trolley_New_Item.Quantity = curQty;
                                    Trolley_New_Item.SplitRemQty = curQty;
                                    Trolley_New_Item.Incl = Trolley_New_Item.OldIncl;
                                    Trolley_New_Item.Excl = Trolley_New_Item.OldExcl;
                                    Trolley_New_Item.PromotionNo = "";
                                    Trolley_New_Item.Promotion = "";
                                    Trolley_New_Item.PromotionType = "";
                                    Trolley_New_Item.PromotionCode = "";
                                }else if(ItemPriced.PERQTY != 1) {//If Not MultiBuys, LOAD ORIG
                                    // Leftover chunks of a multi-buy band, such as the 1 in 3, 3,
                                    // 1, keep old prices and stay editable.
                                    Trolley_New_Item.Editable = "Y";
                                    Trolley_New_Item.Quantity = curQty;
                                    Trolley_New_Item.SplitRemQty = curQty;
                                    Trolley_New_Item.Incl = Trolley_New_Item.OldIncl;
                                    Trolley_New_Item.Excl = Trolley_New_Item.OldExcl;
                                    Trolley_New_Item.PromotionNo = "";
                                    Trolley_New_Item.Promotion = "";
                                    Trolley_New_Item.PromotionType = "";
                                    Trolley_New_Item.PromotionCode = "";
                                }else {
                                    // For a single-unit band a chunk gets the band price only
                                    // while it fits in the remaining group quantity; the budget is
                                    // reduced by the whole line's quantity.
                                    if(curQty <= VariantQty_Remainder) {
                                        Trolley_New_Item.Editable = "N";
                                        Trolley_New_Item.Quantity = curQty;
                                        Trolley_New_Item.SplitRemQty = curQty;
                                        Trolley_New_Item.Incl = ItemPriced.PRICEINCL;
                                        Trolley_New_Item.Excl = ItemPriced.PRICEEXCL;
                                        Trolley_New_Item.PromotionNo = String.valueOf(ItemPriced.VARIANTPROMO);
                                        Trolley_New_Item.Promotion = "Y";
                                        Trolley_New_Item.PromotionType = "V";
                                        Trolley_New_Item.PromotionCode = "VARPX";
                                        Trolley_New_Item.PromotionFromDate = ItemPriced.VARIANTFROMDATE;
                                        Trolley_New_Item.PromotionToDate = ItemPriced.VARIANTTODATE;
                                        Trolley_New_Item.PromotionDescription = ItemPriced.VARIANTPROMONAME;
                                        TotalPerSingleQty -= item.Quantity;
                                        ReValued = true;
                                    }
                                }
                            }

                            //*** UPDATE LINE PRICES ***!
                            Trolley_New_Item.LineTotalIncl = Trolley_New_Item.Incl * curQty;
                            // Totals are computed from the chunk size curQty, not the original
                            // line quantity; "I" and "N" show incl figures and "E" excl.
                            Trolley_New_Item.LineTotalExcl = Trolley_New_Item.Excl * curQty;
                            if (PriceMode.equalsIgnoreCase("I")) {
                                Trolley_New_Item.LineTotal = Trolley_New_Item.LineTotalIncl;
                                Trolley_New_Item.Price = Trolley_New_Item.Incl;
                            } else if (PriceMode.equalsIgnoreCase("E")) {
                                Trolley_New_Item.Price = Trolley_New_Item.Excl;
                                Trolley_New_Item.LineTotal = Trolley_New_Item.LineTotalExcl;
                            } else if (PriceMode.equalsIgnoreCase("N")) {
                                //*** POS_CASH MODE ***!
                                Trolley_New_Item.LineTotal = Trolley_New_Item.LineTotalIncl;
                                Trolley_New_Item.Price = Trolley_New_Item.Incl;
                            }
                            Trolley_New_Item.LineVAT = Trolley_New_Item.LineTotalIncl - Trolley_New_Item.LineTotalExcl;
                            Trolley_New_Item.Profit = Trolley_New_Item.LineTotalExcl - Trolley_New_Item.LineTotalCostExcl;
                            // Each chunk is inserted as a new row; key 1 of a successful result is
                            // read as the new row id.
                            SparseArray<String> RESULT = trolleyDB.createTrolleyItem(Trolley_New_Item);
                            if(Utils.Number_Map_String(RESULT, 0).equalsIgnoreCase("0")) {
                                // Only editable chunks update RunItemCode, so after the loop it
                                // names the last still-editable row, or stays the original id if
                                // every chunk was priced.
                                if (Trolley_New_Item.Editable.equalsIgnoreCase("Y")) {
                                    RunItemCode = Utils.String2Int(Utils.Number_Map_String(RESULT, 1));
                                }
                            }
                        }
                        //Remove Original
                        trolleyDB.deleteTrolley(item.recID);

                        // The original row was just deleted, so item takes the surviving row's id
                        // before the fallback below updates it by id.
                        if(RunItemCode > 0){
                            item.recID = RunItemCode;
                        }

                        // Fallback when no chunk received band pricing: the whole line may still
                        // be priced by svp_Update_MultiLine depending on the band type and the
                        // remainder count.
                        if(!ReValued) {
                            // Single-unit band: the line is priced when more than one unit remains
                            // in the group and the band is not processed, and the budget goes down
                            // by its quantity.
                            if (ItemPriced.PERQTY == 1) {
                                if (VariantQty_Remainder > 1 && !ItemPriced.STATUS.equalsIgnoreCase("X")) {
                                    svp_Update_MultiLine(trolleyDB, item, PriceMode, ItemPriced, "N", 0, 0);
                                    TotalPerSingleQty -= item.Quantity;
                                }
                            } else {
                                // Multi band with at least one full group left: the units count
                                // toward iSinglesDone, and the line is priced when it is smaller
                                // than the remainder.
                                if (VariantQty_Remainder >= ItemPriced.PERQTY) {
                                    iSinglesDone = Math.round(iSinglesDone + item.Quantity);
                                    if (item.Quantity < VariantQty_Remainder) {
                                        svp_Update_MultiLine(trolleyDB, item, PriceMode, ItemPriced, "N", 0, 0);
                                    }
                                    TotalPerSingleQty -= item.Quantity;
                                    // Once more than PERQTY units are counted, the loop goes to
                                    // the next line without lowering the remainder for this one.
                                    if (iSinglesDone > ItemPriced.PERQTY) {
                                        continue;
                                    }
                                } else {
                                    // Not enough left for a full group: this many more units would
                                    // complete the current group.
                                    Split_New_Height_End = ItemPriced.PERQTY - iSinglesDone;
                                    if (Split_New_Height_End > 0) {
                                        // For example, PERQTY 3 with 2 units already done and a
                                        // line of 4 gives a need of 1 and a rest of 3. One unit
                                        // goes to band price through svp_Update_MultiLine, 3 stay
                                        // editable at the old price, and the loop ends.
                                        double SplitToEndQty = Split_New_Height_End;
                                        double SplitRemQty = item.Quantity - SplitToEndQty;

                                        // Splitting needs units left over after filling the group;
                                        // lines smaller or exactly equal are handled in the
                                        // branches below.
                                        if (SplitRemQty > 0) {//Item Qty must still have amount left to split
                                            trolleyDB.deleteTrolley(item.recID);

                                            TrolleyItem SplitItem_A = (TrolleyItem) item.clone();
                                            TrolleyItem SplitItem_B = (TrolleyItem) item.clone();
                                            SplitItem_B.Quantity = SplitToEndQty;
                                            svp_Update_MultiLine(trolleyDB, SplitItem_B, PriceMode, ItemPriced, "Y", SplitToEndQty, SplitRemQty);

                                            SplitItem_A.Editable = "Y";
                                            SplitItem_A.Quantity = SplitRemQty;
                                            SplitItem_A.SplitRemQty = SplitRemQty;
                                            SplitItem_A.LineTotalIncl = SplitItem_A.Incl * SplitItem_A.Quantity;
                                            SplitItem_A.LineTotalExcl = SplitItem_A.Excl * SplitItem_A.Quantity;
                                            if (PriceMode.equalsIgnoreCase("I")) {
                                                SplitItem_A.LineTotal = SplitItem_A.LineTotalIncl;
                                                SplitItem_A.Price = SplitItem_A.Incl;
                                            } else if (PriceMode.equalsIgnoreCase("E")) {
                                                SplitItem_A.Price = SplitItem_A.Excl;
                                                SplitItem_A.LineTotal = SplitItem_A.LineTotalExcl;
                                            } else if (PriceMode.equalsIgnoreCase("N")) {
                                                //*** POS_CASH MODE ***!
                                                SplitItem_A.LineTotal = SplitItem_A.LineTotalIncl;
                                                SplitItem_A.Price = SplitItem_A.Incl;
                                            }
                                            SplitItem_A.LineVAT = SplitItem_A.LineTotalIncl - SplitItem_A.LineTotalExcl;
                                            SplitItem_A.Profit = SplitItem_A.LineTotalExcl - SplitItem_A.LineTotalCostExcl;
                                            boolean splitBill = true;
                                            trolleyDB.updateTrolleyItem(SplitItem_A, true, splitBill);

                                            //*** EXIT ***
                                            break;
                                        }else if(SplitRemQty < 0) {//LOWEND, TAKE REMAINDER AS SEPARATE
                                            // A line smaller than the need counts only when
                                            // earlier lines already started the group; otherwise
                                            // it is skipped so a lone small line is not given band
                                            // pricing.
                                            if(iSinglesDone > 0) {
                                                iSinglesDone = Math.round(iSinglesDone + item.Quantity);
                                                if (item.Quantity <= VariantQty_Remainder) {
                                                    svp_Update_MultiLine(trolleyDB, item, PriceMode, ItemPriced, "N", 0, 0);
                                                }
                                                TotalPerSingleQty -= item.Quantity;
                                                // An exactly completed group falls through to lower
                                                // the remainder; otherwise the loop goes on to
                                                // collect more lines for the same group.
                                                if (iSinglesDone == ItemPriced.PERQTY) {
                                                    //Exit
                                                }else{
                                                    continue;//continue to other items
                                                }
                                            }else {
                                                continue;
                                            }
                                        }else{//Exact Qty
                                            // A line that exactly fills the need follows the same
                                            // rule: it counts only after earlier lines, and the
                                            // group is complete when iSinglesDone reaches PERQTY.
                                            if(iSinglesDone > 0) {
                                                iSinglesDone = Math.round(iSinglesDone + item.Quantity);
                                                if (item.Quantity <= VariantQty_Remainder) {
                                                    svp_Update_MultiLine(trolleyDB, item, PriceMode, ItemPriced, "N", 0, 0);
                                                }
                                                TotalPerSingleQty -= item.Quantity;
                                                if (iSinglesDone == ItemPriced.PERQTY) {
                                                    //Exit
                                                }else{
                                                    continue;//continue to other items
                                                }
                                            }else {
                                                continue;
                                            }
                                        }
                                    }else{
                                        // Nothing is needed to complete a group, so the line is
                                        // left as rebuilt above.
                                        continue;
                                    }
                                }
                                // Lowers the count of group units still to be priced by the whole
                                // line, whether or not the line itself was priced.
                                VariantQty_Remainder = Math.round(VariantQty_Remainder - item.Quantity);
                            }
                        }
                        }
                    }
                }
            }

            //Close to Recalculate
            ItemPriced.STATUS = "X";
            // Setting STATUS "X" just before this save marks the band processed. It is reached
            // after normal completion and after a break, but not after an exception, and
            // svp_Process_VariantPromo uses it to reset the group before the next split.
            stockDB.updatePROMO_VARIANT_PRICE(ItemPriced);
        } catch (Exception e) {
            // Any failure, including a clone failure, is logged and the band stays unmarked; lines
            // already deleted or created before the failure are not rolled back here.
            Log.e("ACME", "Error", e);
        }
    }

    /**
     * Forms combo deals from normal trolley lines. For each valid combo header it matches trolley
     * items to the combo's price rows, using GRIDQTY and STATUS on those rows as scratch tallies.
     * When every row is satisfied, it writes one combo line plus leftover lines, records the
     * consumed items as sub-items and deletes them, then restarts from the first header. Returns
     * true when at least one combo was formed, and false on any exception.
     */
    public static boolean Process_ComboLines(SQLliteDB TrolleyDB, stockDB StockDB, String PriceMode){
        boolean refresh = false;

        try {
            // ActiveOnly is a snapshot of normal lines; it is reloaded after each formed combo
            // because ids change.
            List<TrolleyItem> ActiveOnly = TrolleyDB.getNormalItems();
            List<PROMO_COMBO_HDR> ComboOnly = StockDB.getPROMO_COMBO_HDR_VALID();


            TrolleyItem Item;
            // These three lists are scratch space for one combo attempt: rows to tally, lines to
            // insert, and item ids to consume.
            final List<PROMO_COMBO_PRICE> ComboMasterLines = new ArrayList<>();
            final List<TrolleyItem> NewLineItems = new ArrayList<>();
            final List<Integer> DeletedItemIDs = new ArrayList<>();

            // The outer loop repeats while the previous pass formed a combo, so one trolley can
            // form several combos, the same combo more than once, until none can be formed.
            boolean keepLoop;
            do {
                keepLoop = false;
                for (PROMO_COMBO_HDR ComboHdr : ComboOnly) {
                    // MAXCUST limits how many of this combo one trolley may hold, with 0 meaning
                    // no limit. For example, with MAXCUST 2 and one combo already present the next
                    // is allowed (2 <= 2), while with two present a third is refused (3 > 2).
                    double NEXT_QUANTITY = TrolleyDB.getComboQuantity(ComboHdr.COMBONO) + 1;
                    if (ComboHdr.MAXCUST == 0 || NEXT_QUANTITY <= ComboHdr.MAXCUST) {
                        // Cleared per header so tallies from a failed attempt on another combo do
                        // not leak into this one.
                        ComboMasterLines.clear();
                        NewLineItems.clear();
                        DeletedItemIDs.clear();

                        if (!ActiveOnly.isEmpty()) {
                            if (ComboHdr.COMBONO != null && !ComboHdr.COMBONO.isEmpty()) {
                                for (TrolleyItem Item2 : ActiveOnly) {
                                    // Items without a UUID get one in memory so clones made from
                                    // them, such as leftover lines, carry a transaction id.
                                    if(Item2.UUID == null || Item2.UUID.isEmpty()){
                                        Item2.UUID = Utils.createTransactionID();
                                    }
                                    Item = Item2;
                                    // The row is looked up by combo number plus the item's
                                    // variant, stock and link codes; a null result means the item
                                    // is not part of this combo.
                                    PROMO_COMBO_PRICE ComboItem = StockDB.getPROMO_COMBO_PRICE(ComboHdr.CO, ComboHdr.BRANCH, ComboHdr.COMBONO, Item.Variant, Item.StockCode, Item.LinkCode);
                                    if (ComboItem != null) {
                                        // STATUS "X" on a row means an earlier item already
                                        // satisfied it in this pass, so a second matching item is
                                        // ignored rather than consumed twice.
                                        if (ComboItem.COMBONO != null && !ComboItem.COMBONO.isEmpty() && !ComboItem.STATUS.equalsIgnoreCase("X")) {
                                            if (ComboItem.QUANTITY <= Item.Quantity) {//check Qty Requirements
                                                // A satisfying item adds its full quantity to
                                                // GRIDQTY and claims the row with "X", saved at once
                                                // so the next lookup sees it.
                                                ComboItem.GRIDQTY += Item.Quantity;
                                                ComboItem.STATUS = "X";
                                                StockDB.updatePROMO_COMBO_PRICE(ComboItem);

                                                // Only rows with a variant code are collected for
                                                // the quantity tally done after a combo forms.
                                                if (!ComboItem.VARIANTCODE.isEmpty()) {
                                                    ComboMasterLines.add(ComboItem);
                                                }

                                                //Add Remainder Item
                                                double LeftOverQty = Item.Quantity - ComboItem.QUANTITY;
                                                // For example, a row needing 2 with an item of 5
                                                // leaves 3. Those 3 become a separate editable line
                                                // at the row's default selling prices with promotion
                                                // cleared, written only if the combo forms.
                                                if (LeftOverQty > 0) {
                                                    TrolleyItem Rem_Item = (TrolleyItem) Item.clone();
                                                    Rem_Item.Quantity = LeftOverQty;

                                                    // Price follows the mode ("I" incl, anything else
                                                    // excl), while both incl and excl are always stored.
                                                    if (PriceMode.equalsIgnoreCase("I")) {
                                                        Rem_Item.Price = ComboItem.DEFSELLINCL;
                                                    } else {
                                                        Rem_Item.Price = ComboItem.DEFSELLEXCL;
                                                    }
                                                    Rem_Item.Incl = ComboItem.DEFSELLINCL;
                                                    Rem_Item.Excl = ComboItem.DEFSELLEXCL;

                                                    Rem_Item.Editable = "Y";
                                                    Rem_Item.LineTotalIncl = Rem_Item.Quantity * ComboItem.DEFSELLINCL;
                                                    Rem_Item.LineTotalExcl = Rem_Item.Quantity * ComboItem.DEFSELLEXCL;
                                                    if (PriceMode.equalsIgnoreCase("I")) {
                                                        Rem_Item.LineTotal = Rem_Item.LineTotalIncl;
                                                    } else {
                                                        //Default EXCL
                                                        Rem_Item.LineTotal = Rem_Item.LineTotalExcl;
                                                    }
                                                    Rem_Item.LineVAT = Rem_Item.LineTotalIncl - Rem_Item.LineTotalExcl;
                                                    Rem_Item.Profit = Rem_Item.LineTotalExcl - Rem_Item.LineTotalCostExcl;

                                                    // Promotion "N" and empty codes so the leftover line
                                                    // is treated as a plain line in later pricing
                                                    // passes.
                                                    Rem_Item.PromotionNo = "";
                                                    Rem_Item.Promotion = "N";//Reset/Clear Existing
                                                    Rem_Item.PromotionType = "";
                                                    Rem_Item.PromotionCode = "";
                                                    NewLineItems.add(Rem_Item);
                                                }

                                                // The whole item is queued for consumption; its
                                                // leftover part comes back as the separate line
                                                // above.
                                                DeletedItemIDs.add(Item.recID);
                                            } else {//qty not met
                                                // An item short of the row's quantity still adds to
                                                // GRIDQTY but leaves the row unclaimed, so further
                                                // items can add up to the requirement; it is queued
                                                // for consumption in case the combo completes.
                                                ComboItem.GRIDQTY += Item.Quantity;
                                                ComboItem.STATUS = "";
                                                StockDB.updatePROMO_COMBO_PRICE(ComboItem);

                                                if (!ComboItem.VARIANTCODE.isEmpty()) {
                                                    ComboMasterLines.add(ComboItem);
                                                }
                                                DeletedItemIDs.add(Item.recID);
                                            }
                                        }
                                    }
                                }
                            }

                            // All rows of the combo are reloaded with their updated GRIDQTY, using
                            // the current profile's company and branch.
                            List<PROMO_COMBO_PRICE> ComboLines = StockDB.getPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ComboHdr.COMBONO);
                            double TQTY = 0, TLINES = 0;
                            for (PROMO_COMBO_PRICE Line : ComboLines) {
                                // TQTY sums each row's required quantity cut to a whole number,
                                // and TLINES counts rows whose GRIDQTY reached it. For example,
                                // rows needing 2 and 1 with tallies 3 and 1 give TQTY 3 and TLINES
                                // 2, which equals the row count, so the combo is complete.
                                TQTY += (int) Line.QUANTITY;
                                if (Line.QUANTITY <= Line.GRIDQTY) {
                                    TLINES += 1;
                                }
                            }

                            // A combo with no rows never completes, thanks to the TLINES > 0 test.
                            if (TLINES == ComboLines.size() && TLINES > 0) {//all lines ready
                                // The header's own selling prices are kept before the totals are
                                // rebuilt from the rows, so a configured header price can still
                                // override them.
                                double HDR_COSTINCL = ComboHdr.SELLINCL;
                                double HDR_COSTEXCL = ComboHdr.SELLEXCL;

                                // Header totals are rebuilt as sums over the rows, so values from
                                // an earlier pass are not added twice.
                                ComboHdr.DEFSELLEXCL = 0;
                                ComboHdr.DEFSELLINCL = 0;
                                ComboHdr.COSTEXCL = 0;
                                ComboHdr.COSTINCL = 0;
                                ComboHdr.SELLEXCL = 0;
                                ComboHdr.SELLINCL = 0;
                                for (PROMO_COMBO_PRICE Line : ComboLines) {
                                    ComboHdr.DEFSELLEXCL += Line.TOTALEXCL;
                                    ComboHdr.DEFSELLINCL += Line.TOTALINCL;
                                    ComboHdr.COSTEXCL += Line.TOTCOSTEXCL;
                                    ComboHdr.COSTINCL += Line.TOTCOSTINCL;
                                    ComboHdr.SELLEXCL += Line.SELLEXCL;
                                    ComboHdr.SELLINCL += Line.SELLINCL;
                                }

                                //Header selling price overrides the calculated value
                                if (HDR_COSTINCL > 0) {
                                    // A positive header incl price replaces both summed selling
                                    // prices; the header's excl price is used even if it is zero.
                                    ComboHdr.SELLINCL = HDR_COSTINCL;
                                    ComboHdr.SELLEXCL = HDR_COSTEXCL;
                                }

                                // The combo line is built from the updated header; a header
                                // without a combo number gives an empty PromotionNo and the combo
                                // is not written.
                                Item = GetTrolleyItem(ComboHdr, PriceMode);
                                if (Item != null && !Item.PromotionNo.isEmpty()) {
                                    Item.Editable = "N";
                                    if(Item.UUID == null || Item.UUID.isEmpty()){
                                        Item.UUID = Utils.createTransactionID();
                                    }
                                    Item.PromotionToDate = ComboHdr.TODATE;
                                    Item.PromotionFromDate = ComboHdr.FROMDATE;
                                    Item.PromotionDescription = ComboHdr.DESCRIPTION;
                                    // Sub_QTY and Sub_TotalLines record the required quantity and
                                    // row count on the combo line.
                                    Item.Sub_QTY = TQTY;
                                    Item.Sub_TotalLines = (int) TLINES;
                                    Item.LineTotalIncl = ComboHdr.SELLINCL;
                                    Item.LineTotalExcl = ComboHdr.SELLEXCL;
                                    Item.Incl = ComboHdr.SELLINCL;
                                    Item.Excl = ComboHdr.SELLEXCL;
                                    // Price follows the mode ("I" incl, otherwise excl) and so
                                    // does LineTotal; the combo line quantity is 1, so totals
                                    // equal the unit prices.
                                    if (PriceMode.equalsIgnoreCase("I")) {
                                        Item.Price = ComboHdr.SELLINCL;
                                    } else {
                                        //Default EXCL
                                        Item.Price = ComboHdr.SELLEXCL;
                                    }
                                    if (PriceMode.equalsIgnoreCase("I")) {
                                        Item.LineTotal = Item.LineTotalIncl;
                                    } else {
                                        //Default EXCL
                                        Item.LineTotal = Item.LineTotalExcl;
                                    }
                                    Item.LineVAT = Item.LineTotalIncl - Item.LineTotalExcl;
                                    Item.Profit = Item.LineTotalExcl - Item.LineTotalCostExcl;

                                    // The combo line is added after any leftover lines, so it is
                                    // inserted last.
                                    NewLineItems.add(Item);

                                    //****************************!
                                    //Create TrolleyItem Lines
                                    //****************************!
                                    for (TrolleyItem TrolleyItem : NewLineItems) {
                                        SparseArray<String> spaRESULT = TrolleyDB.createTrolleyItem(TrolleyItem);
                                        if (Utils.Number_Map_String(spaRESULT, 0).equalsIgnoreCase("0")) {
                                            TrolleyItem.recID = Utils.String2Int(Utils.Number_Map_String(spaRESULT, 1));
                                            // Item.recID is overwritten on every successful
                                            // insert, ending as the last one, normally the combo
                                            // line. The sub-item rows below use it as their parent
                                            // id.
                                            Item.recID = TrolleyItem.recID;
                                        }
                                    }

                                    //****************************!
                                    //BASIC TALLY Purchase Grid LINES
                                    //****************************!
                                    for (PROMO_COMBO_PRICE ItemLine : ComboMasterLines) {
                                        // Rows with variant codes get their in-cart quantity added
                                        // to QUANTITY before saving.
                                        PROMO_COMBO_PRICE InCartItemLine = StockDB.getPROMO_COMBO_PRICE(ComboHdr.COMBONO, ItemLine.VARIANTCODE, ItemLine.STOCKCODE, ItemLine.LINKCODE);
                                        if (InCartItemLine != null) {
                                            //*** UPDATE QTY ONLY ***!
                                            ItemLine.QUANTITY += InCartItemLine.QUANTITY;
                                        }
                                        // Each collected row is saved whether or not an in-cart
                                        // row was found.
                                        StockDB.updatePROMO_COMBO_PRICE(ItemLine);
                                    }

                                    //******************************!
                                    //*** DELETE TRUE COMBO ITEMS**!
                                    //******************************!
                                    for (Integer TrolleyItemID : DeletedItemIDs) {
                                        // The consumed line is read before deletion so its stock,
                                        // price, VAT and tile fields can be copied into the
                                        // sub-item.
                                        TrolleyItem TrolleyItem = TrolleyDB.getTrolleyItem_ID(TrolleyItemID);
                                        TrolleyItemSubs SubItem1 = new TrolleyItemSubs();
                                        // Sub-items link to the combo line by its row id and its
                                        // UUID, with type, promo code and number all marked COMBO.
                                        SubItem1.Item_RecID = Item.recID;//<-- PARENT ID ROW IN TrolleyItem
                                        SubItem1.SUBTYPE = "COMBO";
                                        SubItem1.COMBONO = ComboHdr.COMBONO;
                                        SubItem1.PROMOCODE = "COMBO";
                                        SubItem1.PROMONO = ComboHdr.COMBONO;
                                        SubItem1.STATUS = "";
                                        SubItem1.PARENT_UUID = Item.UUID;
                                        SubItem1.STOCKTYPE = TrolleyItem.StockType;
                                        SubItem1.STOCKCODE = TrolleyItem.StockCode;
                                        SubItem1.LINKCODE = TrolleyItem.LinkCode;
                                        SubItem1.SPLITCODE = String.valueOf(TrolleyItem.SplitCode);
                                        SubItem1.VARIANTCODE = TrolleyItem.Variant;
                                        SubItem1.DESCRIPTION1 = TrolleyItem.Description1;
                                        SubItem1.DESCRIPTION2 = TrolleyItem.Description2;
                                        SubItem1.BARCODE = TrolleyItem.Barcode;
                                        SubItem1.PRICECODE = TrolleyItem.PriceCode;
                                        SubItem1.CASES = TrolleyItem.CASES;
                                        SubItem1.PALETTES = TrolleyItem.PALETTES;
                                        SubItem1.WEIGHT = TrolleyItem.WEIGHT;
                                        SubItem1.UNITS = TrolleyItem.Units;
                                        SubItem1.QUANTITY = TrolleyItem.Quantity;
                                        SubItem1.INCL = TrolleyItem.Incl;
                                        SubItem1.EXCL = TrolleyItem.Excl;
                                        SubItem1.COSTINCL = TrolleyItem.CostIncl;
                                        SubItem1.COSTEXCL = TrolleyItem.CostExcl;
                                        SubItem1.VATRATE = TrolleyItem.VATRate;
                                        SubItem1.SQMBOX = TrolleyItem.SQMBOX;
                                        SubItem1.VATCODE = TrolleyItem.VATCode;
                                        SubItem1.TILESIZE = TrolleyItem.TILESIZE;
                                        SubItem1.TILEGRADE = TrolleyItem.TILEGRADE;
                                        SubItem1.NOOFBOX = TrolleyItem.NOOFBOX;


                                        TrolleyDB.updateTrolleyItemSub_UUID(SubItem1);
                                        // The consumed line is deleted only after its sub-item
                                        // copy was written.
                                        TrolleyDB.deleteTrolley(TrolleyItemID);
                                    }

                                    //Close To Recalculate
                                    for (PROMO_COMBO_PRICE ItemLine : ComboLines) {
                                        // Scratch tallies are cleared on every row after a formed
                                        // combo so the next pass starts clean.
                                        ItemLine.GRIDQTY = 0;
                                        ItemLine.STATUS = "";
                                        StockDB.updatePROMO_COMBO_PRICE(ItemLine);
                                    }

                                    //ID Changes - Rebuild
                                    ActiveOnly = TrolleyDB.getNormalItems();

                                    // A formed combo sets both flags and breaks out of the header
                                    // loop, so the next pass starts again from the first header
                                    // with the new trolley state.
                                    refresh = true;
                                    keepLoop = true;
                                    break;
                                }
                            }

                            //RESTORE CONSTRAINTS
                            for (PROMO_COMBO_PRICE ItemLine : ComboLines) {
                                //*** CLEAR GRID ENTIRELY ***!
                                ItemLine.GRIDQTY = 0;
                                // Reached when this combo did not form: every row's tally and
                                // claim are cleared, and any remainders or deletions queued for it
                                // are discarded with the scratch lists.
                                ItemLine.STATUS = "";
                                StockDB.updatePROMO_COMBO_PRICE(ItemLine);
                            }
                        }
                    }
                }
            }while(keepLoop);
        } catch (Exception e) {
            // Any exception ends the whole pass with false, even if combos were already written
            // earlier in the call.
            Log.e("ACME", "Error", e);
            return false;
        }

        return refresh;
    }

    /**
     * Builds a trolley item from a saved document line, for example to load an existing document
     * back into a trolley. Promotion data comes from the line: with Promotion "Y" the promotion
     * number is read from Text1, contract promotions load header dates and free-stock terms, and
     * codes starting "VAR" become type "V". Returns null for a null line or any exception.
     */
    public static TrolleyItem GetTrolleyItem(stockDB stockDB, DOCDetails Line, String DRCR){
        if(Line != null){
            try {
                TrolleyItem item = new TrolleyItem();

                // DispatchID is set here and again further down from the same field; both
                // assignments give the same value.
                item.DispatchID = Line.DispatchID;
                item.LineNo = Line.LineNo;

                item.Price = Line.Price;
                item.Incl = Line.PriceIncl;
                item.Excl = Line.PriceExcl;

                item.SizeItem = Line.SizeItem;
                item.Parent_StockCode = Line.StockCode;
                item.SizeCode = Line.SizeCode;
                item.Pin = "";
                item.PinType = "";
                item.PinHelp = "";
                item.PinFooter = "";
                item.PinBody = "";
                item.PinHeader = "";
                // Reference holds the document line number as text, e.g. "3".
                item.Reference = String.valueOf(Line.LineNo);

                //**************  SERIALS **************/
                item.Serial = "";

                item.DiscountType = Line.DiscountType;

                //**   PROMOTION MODES  *!
                item.PromotionType = "";
                // PromotionType starts empty and is set only for contract or VAR codes below.
                item.Promotion = Line.Promotion;
                item.PromotionCode = Line.PromotionCode;
                try {
                    if (item.Promotion.equalsIgnoreCase("Y")) {
                        // For promoted lines the promotion number is kept in the document line's
                        // Text1.
                        item.PromotionNo = Line.Text1;
                        // CONTR lines are contract pricing: type "C" plus header dates and
                        // description when the header exists.
                        if (item.PromotionCode.equalsIgnoreCase("CONTR")) {
                            item.PromotionType = "C";

                            // A missing contract header is allowed; the dates and description
                            // simply stay unset.
                            STKCPRHDR contractHeader = stockDB.getSTKCPRHDR(Line.CO, Line.BRANCH, item.PromotionNo);
                            if(contractHeader != null) {
                                item.PromotionFromDate = contractHeader.FROMDATE;
                                item.PromotionToDate = contractHeader.TODATE;
                                item.PromotionDescription = contractHeader.DESCRIPTION;
                            }

                            List<STKCprDet> contractDetail = stockDB.getPROMO_CONTRACT_PRICE(Line.CO, Line.BRANCH, item.PromotionNo, Line.StockCode, Line.LinkCode);
                            if(!contractDetail.isEmpty()) {
                                // Only the first matching contract detail row supplies the
                                // free-stock terms: free quantity per FROMQTY units and the free
                                // item's codes and description.
                                STKCprDet contractDetLine = contractDetail.get(0);//***NOT HEADER ***!!!
                                if (contractDetLine != null) {
                                    item.FreePerQty = contractDetLine.FREEQTY;
                                    item.FreeStockQty = contractDetLine.FROMQTY;
                                    item.FreeStockCode = contractDetLine.FREESTOCKCODE;
                                    item.FreeLinkCode = contractDetLine.FREELINKCODE;
                                    item.FreeDescription01 = contractDetLine.FREEDESCRIPTION1;
                                }
                            }
                        } else if (item.PromotionCode.startsWith("VAR")) {
                            // Any code starting with "VAR", such as VARPR or VARPX, is a variant
                            // promotion.
                            item.PromotionType = "V";
                        }
                    } else {
                        // Lines without a promotion get free-stock fields cleared so no free stock
                        // is applied.
                        item.PromotionNo = "";
                        item.FreePerQty = 0;
                        item.FreeStockQty = 0;
                        item.FreeStockCode = "";
                        item.FreeLinkCode = "";
                        item.FreeDescription01 = "";
                    }
                }catch (Exception ex){
                    // A failure while loading contract data clears the free-stock fields and
                    // leaves the rest of the item to be built normally.
                    item.PromotionNo = "";
                    item.FreePerQty = 0;
                    item.FreeStockQty = 0;
                    item.FreeStockCode = "";
                    item.FreeLinkCode = "";
                    item.FreeDescription01 = "";
                    Log.e("STK-ERROR", String.valueOf(ex.getMessage()));
                }

                item.DIMENSIONS = 0;
                item.DRCR = DRCR;
                item.SQMBOX = Line.SqmBox;
                item.NOOFBOX = Line.NoOfBox;

                item.CASES = Line.Cases;
                item.VATCode = Line.VATCode;
                item.VATRate = Line.VATRate;
                // The custom VAT rate starts equal to the line's rate.
                item.CustomVATRate = Line.VATRate;
                item.Quantity = Line.Quantity;
                // MaxQuantity is set to Float.MAX_VALUE, so no quantity cap applies to lines
                // rebuilt from documents.
                item.MaxQuantity = Float.MAX_VALUE;
                item.Units = Line.Units;
                item.StockType = Line.StockType;
                item.StockCode = Line.StockCode;
                item.LinkCode = Line.LinkCode;
                item.WH = Line.Wh;
                item.SplitCode = Line.SplitCode;
                item.Description1 = Line.Description1;
                item.Description2 = Line.Description2;
                item.Barcode = Line.BarCode;
                item.PackSize = Line.PackSize;
                item.SerialTrack = Line.SerialTrack;
                // Decimal places are fixed at 4 for quantity, 2 for selling and 4 for cost,
                // whatever the stock item's own settings.
                item.QtyDecimal = 4;
                item.SellDecimal = 2;
                item.CostDecimal = 4;
                item.DEBDeal = "N";

                item.WEIGHT = Line.Weight;
                item.LineWEIGHT = item.WEIGHT;//init
                item.FreeQuantity = 0;//Not Applied Yet

                // Last pick quantity and boxes are copied only when positive, so a zero on the
                // document leaves the item's defaults.
                if(Line.PickQty > 0){
                    item.LastPickQty = Line.PickQty;
                }
                if(Line.PickBox > 0){
                    item.LastPickBox = Line.PickBox;
                }

                item.SuppCode = "";
                item.ORDERQTY = 0;
                item.ORDERFREEQTY = 0;
                item.ORDERPRICE = 0;
                // Invoice values mirror the document line: quantity, price, discount, VAT, weight
                // and cases.
                item.INVQTY = Line.Quantity;
                item.INVFREEQTY = 0;
                item.INVPRICE = Line.Price;
                item.INVDISCOUNT = Line.LineDiscount;
                item.INVTAX = Line.LineVAT;
                item.Invweight = Line.Weight;
                item.Invcases = Line.Cases;

                item.QTYBalance = Line.QtyBalance;
                item.QTYInvoice = Line.QtyInvoice;
                item.QTYRETURNED = Line.QtyReturned;
                item.CostExcl = Line.CostExcl;
                item.CostIncl = Line.CostIncl;
                item.AvgCostExcl = Line.AvgCostExcl;
                item.AvgCostIncl = Line.AvgCostIncl;
                item.RebAmnt = Line.RebAmnt;
                item.RebAvgAmnt = Line.RebAvgAmnt;
                item.DispatchID = Line.DispatchID;
                item.BasePrice = Line.BasePrice;
                item.BasePriceCode = Line.BasePriceCode;
                item.BASETYPE = Line.BASETYPE;
                item.BASEREF = Line.BASEREF;
                item.BASELINE = Line.BaseLine;
                item.Status = Line.Status;

                item.DispatchBranch = Line.DispatchBranch;
                item.TEXT1 = Line.Text1;
                item.TEXT2 = Line.Text2;
                item.TEXT3 = Line.Text3;
                item.TEXT4 = Line.Text4;
                item.SapDocNo = Line.SapDocNo;

                // A units value of 0 is raised to 1, so totals that multiply by units do not fall
                // to zero.
                if(item.Units == 0){
                    item.Units = 1;
                }

                return item;
            }catch (Exception ex){
                Log.e("ACME", "Error", ex);
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Combo header line
     */
    public static TrolleyItem GetTrolleyItem(PROMO_COMBO_HDR thisHeader, String mode) {
        // Builds the single trolley line that stands for a formed combo: quantity 1, selling
        // prices from the header's SELL totals, default prices from DEFSELL as the "01" and old
        // prices, and average and unit cost from the header's cost totals. Returns null for a null
        // header or on exception.
        if(thisHeader != null) {
            try {
                TrolleyItem COMBI = new TrolleyItem();
                COMBI.TrueMiscItem = "N";
                COMBI.CO = thisHeader.CO;
                COMBI.Branch = thisHeader.BRANCH;

                // ChangeSelling "N" and promotion fields all set to COMBO, so Process_ComboLines
                // and pricing code can recognise the line.
                COMBI.ChangeSelling = "N";
                COMBI.PromotionType = "COMBO";
                COMBI.Promotion = "Y";
                COMBI.PromotionCode = "COMBO";
                COMBI.Reference = "COMBO";
                // DRCR defaults to "D", as for the other built lines.
                COMBI.DRCR = "D";//DEFAULT

                COMBI.PromotionNo = thisHeader.COMBONO;
                COMBI.Quantity = 1;
                COMBI.Description1 = thisHeader.DESCRIPTION;
                // Cost values come from the header totals summed over the combo rows in
                // Process_ComboLines.
                COMBI.AvgCostExcl = thisHeader.COSTEXCL;
                COMBI.AvgCostIncl = thisHeader.COSTINCL;
                COMBI.CostExcl = COMBI.AvgCostExcl;
                COMBI.CostIncl = COMBI.AvgCostIncl;

                COMBI.Incl = thisHeader.SELLINCL;
                COMBI.Excl = thisHeader.SELLEXCL;
                // The "01" and Old prices keep the summed default selling prices, so the line
                // shows the full value alongside the combo price.
                COMBI.Incl01 = thisHeader.DEFSELLINCL;
                COMBI.Excl01 = thisHeader.DEFSELLEXCL;
                COMBI.OldIncl = COMBI.Incl01;
                COMBI.OldExcl = COMBI.Excl01;

                // Mode "I" and any unknown mode use incl prices; only "E" uses excl.
                if (mode.equalsIgnoreCase("I")) {
                    COMBI.Price = COMBI.Incl;
                    COMBI.Price01 = COMBI.Incl01;
                    COMBI.OldPrice = COMBI.OldIncl;
                } else if (mode.equalsIgnoreCase("E")) {
                    COMBI.Price = COMBI.Excl;
                    COMBI.Price01 = COMBI.Excl01;
                    COMBI.OldPrice = COMBI.OldExcl;
                } else {
                    COMBI.Price = COMBI.Incl;
                    COMBI.Price01 = COMBI.Incl01;
                    COMBI.OldPrice = COMBI.OldIncl;
                }
                // A new transaction id is assigned when the new item has no UUID, so sub-items can
                // link to the combo line by PARENT_UUID.
                if (COMBI.UUID == null || COMBI.UUID.isEmpty()) {
                    COMBI.UUID = Utils.createTransactionID();
                }
                return COMBI;
            } catch (Exception ex) {
                Log.e("ACME", "Error", ex);
                return null;
            }
        }
        return null;
    }

    /**
     * Quick-scan menu item
     */
    public static TrolleyItem GetTrolleyItem(hubDB hubDB, STKQuickScan record, String GST_VATCODE, String TaxIndicator, String mode, double QTY){
        // Builds a miscellaneous trolley line for a quick-scan menu button. It is a true misc item
        // (stock type "M") keyed by the menu code, with zero prices for the caller to fill in, a
        // VAT code from GST_VATCODE or "Z" when TaxIndicator is "N", and a VAT rate looked up from
        // that code. Returns null for a null record or on exception.
        if(record == null){return null;}

        try {
            TrolleyItem thisTR = new TrolleyItem();
            thisTR.SizeItem = "N";
            thisTR.Parent_StockCode = record.MENUCODE;
            // TrueMiscItem "Y" with stock type "M" marks this as a misc line, which
            // CalculateLineTotal costs from the selling price.
            thisTR.TrueMiscItem = "Y";

            thisTR.TileItem = "N";
            thisTR.Supplier = "";
            thisTR.GLPostGroup = "";
            thisTR.ScaleItem = "N";
            thisTR.ScaleType = "N";
            thisTR.KitFunction = "";
            // Company and branch both come from the quick-scan record; the department and category
            // versions below leave Branch empty.
            thisTR.CO = record.CO;

            thisTR.Branch = record.BRANCH;
            thisTR.ChangeSelling = "";
            thisTR.NegativeQty = "N";
            thisTR.SellBelow = "N";

            thisTR.MiscGP = 0;
            thisTR.Dept = "";
            thisTR.SubDept = "";
            thisTR.Variant = "";
            thisTR.SerialTrack = "";
            thisTR.BinLocation = "";
            thisTR.RebAvgAmnt = 0;
            thisTR.RebAmnt = 0;

            thisTR.Pin = "";
            thisTR.PinType = "";
            thisTR.PinHelp = "";
            thisTR.PinFooter = "";
            thisTR.PinBody = "";
            thisTR.PinHeader = "";

            // Reference "0" and promotion code "DEFLT" with Promotion "N": a plain line with no
            // promotion.
            thisTR.Reference = "0";
            thisTR.Serial = "";
            thisTR.DiscountType = "";

            thisTR.PromotionType = "";
            thisTR.Promotion = "N";
            thisTR.PromotionCode = "DEFLT";
            thisTR.PromotionNo = "";
            thisTR.FreePerQty = 0;
            thisTR.FreeStockQty = 0;
            thisTR.FreeStockCode = "";
            thisTR.FreeLinkCode = "";
            thisTR.FreeDescription01 = "";

            //** SIZING
            thisTR.SaleGroup = "";
            thisTR.DIMENSIONS = 0;
            // DRCR "D", and cases and pallets set to 1.
            thisTR.DRCR = "D";//Debit = Default
            thisTR.SQMBOX = 0;
            thisTR.TILESIZE = "";
            thisTR.TILEGRADE = "";
            thisTR.NOOFBOX = 0;
            thisTR.CASES = 1;
            thisTR.PALETTES = 1;
            thisTR.WEIGHT = 0;

            // The caller's VAT code is used unless TaxIndicator "N" switches it to "Z" below.
            thisTR.VATCode = GST_VATCODE;
            thisTR.CustomVATRate = 0;
            // The quantity comes from the caller, and MaxQuantity is set to Float.MAX_VALUE so no
            // cap applies.
            thisTR.Quantity = QTY;

            thisTR.MaxQuantity = Float.MAX_VALUE;
            thisTR.Units = 1;
            thisTR.Singles = 1;
            // Stock code equals the menu code, as does Parent_StockCode.
            thisTR.StockType = "M";//Misc
            thisTR.StockCode = record.MENUCODE;
            thisTR.LinkCode = "";
            thisTR.WH = "";
            thisTR.SplitCode = 0;
            thisTR.Description1 = record.ShortName;
            thisTR.Description2 = "";
            thisTR.Barcode = "";
            thisTR.PackSize = "";

            // Quantity has 0 decimals, selling and cost 2 each, and the average cost starts at
            // zero.
            thisTR.QtyDecimal = 0;
            thisTR.SellDecimal = 2;
            thisTR.CostDecimal = 2;
            thisTR.AvgCostExcl = 0;
            thisTR.AvgCostIncl = 0;
            thisTR.LineWEIGHT = 0;

            thisTR.DEBDeal = "N";

            if (mode.equalsIgnoreCase("POSCSH") || mode.equalsIgnoreCase("POSASL") || mode.equalsIgnoreCase("DEBAPI") || mode.equalsIgnoreCase("DEBSOR") || mode.equalsIgnoreCase("DEBQOT")) {
                // For the listed sale, order and quote modes the balance is Quantity minus
                // QTYInvoice; QTYInvoice is not set in this builder, so the TrolleyItem default is
                // used.
                thisTR.QTYBalance = thisTR.Quantity - thisTR.QTYInvoice;
            }

            // Prices start at zero; the caller must set them before line totals are calculated.
            thisTR.Incl = 0;
            thisTR.Excl = 0;

            thisTR.Excl01 = 0;
            thisTR.Incl01 = 0;
            //No tax: zero-rated VAT code
            if (TaxIndicator.equalsIgnoreCase("N")) {
                // A "N" tax indicator forces the zero-rated VAT code "Z" regardless of the code
                // passed in.
                thisTR.VATCode = "Z";
            }

            // VATRate is not assigned earlier in this builder, so this lookup runs unless the
            // TrolleyItem default is non-zero.
            if (thisTR.VATRate == 0) {
                thisTR.VATRate = Utils.sld_GetVATRate(hubDB, thisTR.VATCode);
            }

            // Each new line gets a transaction id when it has none.
            if (thisTR.UUID == null || thisTR.UUID.isEmpty()) {
                thisTR.UUID = Utils.createTransactionID();
            }
            return thisTR;
        }catch (Exception error){
            // Any failure is logged and returns null, so callers must check the result.
            Log.e("ACME", "Error", error);
            return null;
        }
    }

    /**
     * Department
     */
    public static TrolleyItem GetTrolleyItem(hubDB hubDB, STKDEPT record, String GST_VATCODE, String TaxIndicator, String mode, double QTY){
        // Same as the quick-scan builder but keyed by department code and named from the
        // department description; Branch stays empty.
        if(record == null){return null;}

        try {
            TrolleyItem thisTR = new TrolleyItem();
            thisTR.SizeItem = "N";
            // Both Parent_StockCode and StockCode hold the department code, so the department
            // becomes the line's stock code.
            thisTR.Parent_StockCode = record.DEPTCODE;
            thisTR.TrueMiscItem = "Y";

            thisTR.TileItem = "N";
            thisTR.Supplier = "";
            thisTR.GLPostGroup = "";
            thisTR.ScaleItem = "N";
            thisTR.ScaleType = "N";
            thisTR.KitFunction = "";
            thisTR.CO = record.CO;

            // Unlike the quick-scan builder, Branch stays empty here.
            thisTR.Branch = "";
            thisTR.ChangeSelling = "";
            thisTR.NegativeQty = "N";
            thisTR.SellBelow = "N";

            thisTR.MiscGP = 0;
            thisTR.Dept = "";
            thisTR.SubDept = "";
            thisTR.Variant = "";
            thisTR.SerialTrack = "";
            thisTR.BinLocation = "";
            thisTR.RebAvgAmnt = 0;
            thisTR.RebAmnt = 0;

            thisTR.Pin = "";
            thisTR.PinType = "";
            thisTR.PinHelp = "";
            thisTR.PinFooter = "";
            thisTR.PinBody = "";
            thisTR.PinHeader = "";

            thisTR.Reference = "0";
            thisTR.Serial = "";
            thisTR.DiscountType = "";

            thisTR.PromotionType = "";
            thisTR.Promotion = "N";
            thisTR.PromotionCode = "DEFLT";
            thisTR.PromotionNo = "";
            thisTR.FreePerQty = 0;
            thisTR.FreeStockQty = 0;
            thisTR.FreeStockCode = "";
            thisTR.FreeLinkCode = "";
            thisTR.FreeDescription01 = "";

            //** SIZING
            thisTR.SaleGroup = "";
            thisTR.DIMENSIONS = 0;
            thisTR.DRCR = "D";//Debit = Default
            thisTR.SQMBOX = 0;
            thisTR.TILESIZE = "";
            thisTR.TILEGRADE = "";
            thisTR.NOOFBOX = 0;
            thisTR.CASES = 1;
            thisTR.PALETTES = 1;
            thisTR.WEIGHT = 0;

            thisTR.VATCode = GST_VATCODE;
            thisTR.CustomVATRate = 0;
            thisTR.Quantity = QTY;

            thisTR.MaxQuantity = Float.MAX_VALUE;
            thisTR.Units = 1;
            thisTR.Singles = 1;
            thisTR.StockType = "M";//Misc
            thisTR.StockCode = record.DEPTCODE;
            thisTR.LinkCode = "";
            thisTR.WH = "";
            thisTR.SplitCode = 0;
            thisTR.Description1 = record.Description;
            thisTR.Description2 = "";
            thisTR.Barcode = "";
            thisTR.PackSize = "";

            thisTR.QtyDecimal = 0;
            thisTR.SellDecimal = 2;
            thisTR.CostDecimal = 2;
            thisTR.AvgCostExcl = 0;
            thisTR.AvgCostIncl = 0;
            thisTR.LineWEIGHT = 0;

            thisTR.DEBDeal = "N";

            // Same balance rule as the quick-scan builder: Quantity minus the default QTYInvoice
            // for the listed modes.
            if (mode.equalsIgnoreCase("POSCSH") || mode.equalsIgnoreCase("POSASL") || mode.equalsIgnoreCase("DEBAPI") || mode.equalsIgnoreCase("DEBSOR") || mode.equalsIgnoreCase("DEBQOT")) {
                thisTR.QTYBalance = thisTR.Quantity - thisTR.QTYInvoice;
            }

            thisTR.Incl = 0;
            thisTR.Excl = 0;

            thisTR.Excl01 = 0;
            thisTR.Incl01 = 0;
            //No tax: zero-rated VAT code
            if (TaxIndicator.equalsIgnoreCase("N")) {
                // "Z" replaces the caller's VAT code when TaxIndicator is "N", before the rate
                // lookup below.
                thisTR.VATCode = "Z";
            }

            // The VAT rate is looked up from the final code, so a "Z" code gives that code's rate.
            if (thisTR.VATRate == 0) {
                thisTR.VATRate = Utils.sld_GetVATRate(hubDB, thisTR.VATCode);
            }

            if (thisTR.UUID == null || thisTR.UUID.isEmpty()) {
                thisTR.UUID = Utils.createTransactionID();
            }
            return thisTR;
        }catch (Exception error){
            Log.e("ACME", "Error", error);
            return null;
        }
    }

    /**
     * Category-0
     */
    public static TrolleyItem GetTrolleyItem(hubDB hubDB, STKCategory0 record, String GST_VATCODE, String TaxIndicator, String mode, double QTY){
        // Same as the department builder but keyed by the Category0 code, with one difference:
        // QTYInvoice is set equal to Quantity, so for the listed modes the balance becomes zero.
        if(record == null){return null;}

        try {
            TrolleyItem thisTR = new TrolleyItem();
            thisTR.SizeItem = "N";
            thisTR.Parent_StockCode = record.Category0;
            thisTR.TrueMiscItem = "Y";

            thisTR.TileItem = "N";
            thisTR.Supplier = "";
            thisTR.GLPostGroup = "";
            thisTR.ScaleItem = "N";
            thisTR.ScaleType = "N";
            thisTR.KitFunction = "";
            thisTR.CO = record.CO;

            // Branch stays empty, as in the department builder.
            thisTR.Branch = "";
            thisTR.ChangeSelling = "";
            thisTR.NegativeQty = "N";
            thisTR.SellBelow = "N";

            thisTR.MiscGP = 0;
            thisTR.Dept = "";
            thisTR.SubDept = "";
            thisTR.Variant = "";
            thisTR.SerialTrack = "";
            thisTR.BinLocation = "";
            thisTR.RebAvgAmnt = 0;
            thisTR.RebAmnt = 0;

            thisTR.Pin = "";
            thisTR.PinType = "";
            thisTR.PinHelp = "";
            thisTR.PinFooter = "";
            thisTR.PinBody = "";
            thisTR.PinHeader = "";

            thisTR.Reference = "0";
            thisTR.Serial = "";
            thisTR.DiscountType = "";

            thisTR.PromotionType = "";
            thisTR.Promotion = "N";
            thisTR.PromotionCode = "DEFLT";
            thisTR.PromotionNo = "";
            thisTR.FreePerQty = 0;
            thisTR.FreeStockQty = 0;
            thisTR.FreeStockCode = "";
            thisTR.FreeLinkCode = "";
            thisTR.FreeDescription01 = "";

            //** SIZING
            thisTR.SaleGroup = "";
            thisTR.DIMENSIONS = 0;
            thisTR.DRCR = "D";//Debit = Default
            thisTR.SQMBOX = 0;
            thisTR.TILESIZE = "";
            thisTR.TILEGRADE = "";
            thisTR.NOOFBOX = 0;
            thisTR.CASES = 1;
            thisTR.PALETTES = 1;
            thisTR.WEIGHT = 0;

            thisTR.VATCode = GST_VATCODE;
            thisTR.CustomVATRate = 0;
            thisTR.Quantity = QTY;
            // QTYInvoice is set to the full quantity, which the balance rule below then subtracts.
            thisTR.QTYInvoice = thisTR.Quantity;
            thisTR.MaxQuantity = Float.MAX_VALUE;
            thisTR.Units = 1;
            thisTR.Singles = 1;
            thisTR.StockType = "M";//Misc
            thisTR.StockCode = record.Category0;
            thisTR.LinkCode = "";
            thisTR.WH = "";
            thisTR.SplitCode = 0;
            thisTR.Description1 = record.Description;
            thisTR.Description2 = "";
            thisTR.Barcode = "";
            thisTR.PackSize = "";

            thisTR.QtyDecimal = 0;
            thisTR.SellDecimal = 2;
            thisTR.CostDecimal = 2;
            thisTR.AvgCostExcl = 0;
            thisTR.AvgCostIncl = 0;
            thisTR.LineWEIGHT = 0;

            thisTR.DEBDeal = "N";

            // Here QTYInvoice equals Quantity, so the balance for the listed modes is zero; for
            // example, QTY 3 gives invoice 3 and balance 0.
            if (mode.equalsIgnoreCase("POSCSH") || mode.equalsIgnoreCase("POSASL") || mode.equalsIgnoreCase("DEBAPI") || mode.equalsIgnoreCase("DEBSOR") || mode.equalsIgnoreCase("DEBQOT")) {
                thisTR.QTYBalance = thisTR.Quantity - thisTR.QTYInvoice;
            }

            thisTR.Incl = 0;
            thisTR.Excl = 0;

            thisTR.Excl01 = 0;
            thisTR.Incl01 = 0;
            //No tax: zero-rated VAT code
            if (TaxIndicator.equalsIgnoreCase("N")) {
                thisTR.VATCode = "Z";
            }

            if (thisTR.VATRate == 0) {
                // The rate is looked up from the final VAT code, after any switch to "Z".
                thisTR.VATRate = Utils.sld_GetVATRate(hubDB, thisTR.VATCode);
            }

            if (thisTR.UUID == null || thisTR.UUID.isEmpty()) {
                thisTR.UUID = Utils.createTransactionID();
            }
            return thisTR;
        }catch (Exception error){
            Log.e("ACME", "Error", error);
            return null;
        }
    }

    /**
     * Builds a goods-received detail line from a stock master record for a received quantity. It
     * copies item flags, pack, weight and decimals, chooses a receive price from one of four cost
     * columns by CostPriceDefault, and looks up the tax rate from the item's VAT code. Returns
     * null for a null record or on exception.
     */
    public static STKGRVDETL GetTrolleyItem(hubDB hubDB, STKMaster record, String CostPriceDefault, String SellPriceMode, double QTY){
        if(record != null){
            try {
                STKGRVDETL trolley = new STKGRVDETL();
                trolley.SizeItem = record.SIZEITEM;
                trolley.TileItem = record.TILEITEM;
                trolley.ScaleItem = record.SCALEITEM;
                trolley.ScaleType = record.SCALETYPE;
                trolley.CO = record.CO;
                trolley.Branch = record.BRANCH;

                trolley.SerialTrack = record.SERIALTRACK;
                trolley.SQMBOX = record.SQMBOX;
                // Cases come from the item's PackCase, and both invoice and received weight start
                // at the item weight.
                trolley.CASES = record.PackCase;
                trolley.InvWeight = record.WEIGHT;
                trolley.RecvWeight = record.WEIGHT;

                // The received quantity is the caller's QTY.
                trolley.RECVQTY = QTY;
                trolley.UNITS = record.UNITS;

                trolley.STOCKTYPE = record.STOCKTYPE;
                trolley.STOCKCODE = record.STOCKCODE;
                trolley.LINKCODE = record.LINKCODE;
                trolley.WH = record.DEFAULTWH;
                trolley.DESCRIPTION1 = record.DESCRIPTION1;
                trolley.DESCRIPTION2 = record.DESCRIPTION2;
                trolley.BARCODE = record.BARCODE;
                trolley.PACKSIZE = record.PACKSIZE;
                trolley.QtyDecimal = record.QTYDECIMAL;
                trolley.CostDecimal = record.COSTDECIMAL;
                // The code is trimmed and upper-cased first: "L" last cost, "A" average, "S" list,
                // "B" buy, and anything else also last cost. SellPriceMode "E" chooses the excl
                // column and anything else the incl column; for example, " a " gives the average
                // incl cost unless the mode is "E".
                switch (CostPriceDefault.toUpperCase().trim()) {
                    case "L":
                        trolley.RECVPRICE = SellPriceMode.equalsIgnoreCase("E") ? record.LastCostExcl : record.LastCostIncl;
                        break;
                    case "A":
                        trolley.RECVPRICE = SellPriceMode.equalsIgnoreCase("E") ? record.AvgCostExcl : record.AvgCostIncl;
                        break;
                    case "S":
                        trolley.RECVPRICE = SellPriceMode.equalsIgnoreCase("E") ? record.ListCostExcl : record.ListCostIncl;
                        break;
                    case "B":
                        trolley.RECVPRICE = SellPriceMode.equalsIgnoreCase("E") ? record.BuyCostExcl : record.BuyCostIncl;
                        break;
                    default:
                        // Unknown or empty codes fall back to last cost, like "L".
                        trolley.RECVPRICE = SellPriceMode.equalsIgnoreCase("E") ? record.LastCostExcl : record.LastCostIncl;
                        break;
                }

                trolley.RECVTAXCODE = record.VATCODE;
                // The tax rate is looked up from the item's own VAT code, not from the company
                // default.
                trolley.TAXRATE = Utils.sld_GetVATRate(hubDB, record.VATCODE);

                // Zero units become 1 so unit-based cost figures in the GRV totals do not divide
                // by zero.
                if(trolley.UNITS == 0){
                    trolley.UNITS = 1;
                }
                return trolley;
            }catch (Exception ex){
                Log.e("ACME", "Error", ex);
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Contract-Lines
     */
    public static boolean Revalue_MultiContractLines(SQLliteDB TrolleyDB, TrolleyItem Item, String PriceMode){
        // Splits or recombines contract-priced lines for one stock item. If the price grid level
        // for the item is a fixed quantity (FromQty equals ToQty) and the line holds more, one
        // level's worth is written as a separate non-editable line and the rest is repriced,
        // recursing while more levels fit. Otherwise all normal lines for the same stock and link
        // code are merged into the first one. Returns true when either action wrote lines.
        double TotalQty = TrolleyDB.svp_Sum_Item_Quantity(Item);
        // The grid is checked with the trolley total from svp_Sum_Item_Quantity plus this item's
        // own quantity.
        double FinalQty = TotalQty + Item.Quantity;

        TrolleyItem ResetItem;
        boolean ToContinue = false;
        //** CHECK IF CURRENT ITEM QTY SPLITS DOWN TO 1 LEVEL (RESET SPLIT QTY AT CURRENT) **
        PriceGrid spgResult = Utils.spg_PickLowestPrice(Item.Quantity, FinalQty);
        // Without a grid result the method goes straight to recombining lines.
        if(spgResult != null) {
            // Only a fixed-size level, where FromQty equals ToQty, is split off line by line.
            if(spgResult.ToQty == spgResult.FromQty){
                if (spgResult.ToQty - Item.Quantity < 0) {
                    // For example, a level of 2 with a line of 5 leaves 3; 2 are written as the
                    // reset line and the item keeps 3.
                    double LEFTOVER_QTY = Item.Quantity - spgResult.ToQty;
                    if (LEFTOVER_QTY != 0) {
                        //** RESET ITEM SPLIT SELL PRICE WITHIN MIN QTY LEVEL **
                        try {
                            // The clone becomes the level-sized line; the original item object
                            // stays as the remainder.
                            ResetItem = (TrolleyItem) Item.clone();

                            // SPLITQTY is the size of one grid level.
                            double SPLITQTY = spgResult.ToQty;
                            ResetItem.Quantity = SPLITQTY;

                            // The clone is repriced at its own quantity first, then marked
                            // non-editable with the grid level's promotion dates and name.
                            UpdatePricing(TrolleyDB, ResetItem, PriceMode);

                            //***** RESET LINE TO NEGOTIATED 'PriceGRID'
                            ResetItem.Editable = "N";
                            // Promotion dates and description come from the grid result just
                            // picked.
                            ResetItem.PromotionToDate = spgResult.ValidTo;
                            ResetItem.PromotionFromDate = spgResult.ValidFrom;
                            ResetItem.PromotionDescription = spgResult.PromoName;
                            ResetItem.Sub_QTY = 0;
                            ResetItem.Sub_TotalLines = 0;
                            // CalculatePrice treats Price as incl and derives Excl, then
                            // CalculateLineTotal_LITE recomputes the totals.
                            CalculatePrice(ResetItem);
                            Utils.CalculateLineTotal_LITE(ResetItem);
                            // The split line is saved with the original row's id passed alongside;
                            // how that id is used is up to updateTrolleyItem_IgnoreID.
                            TrolleyDB.updateTrolleyItem_IgnoreID(ResetItem, Item.recID, true, true);

                            // The next trolley total is read after the split line was saved, so it
                            // includes that line.
                            double NextQty = TrolleyDB.svp_Sum_Item_Quantity(Item) + Item.Quantity;
                            // The remainder quantity is repriced on the same item object, which is
                            // passed down in the recursion.
                            Item.Quantity = LEFTOVER_QTY;
                            UpdatePricing(TrolleyDB, Item, PriceMode);
                            // Recursion continues while more than one level remains and the
                            // trolley is still under Max_Cust. For example, with a level of 2, a
                            // remainder of 3 recurses and splits again, while a remainder of 2
                            // stops.
                            if (LEFTOVER_QTY > SPLITQTY && NextQty < spgResult.Max_Cust) {
                                Revalue_MultiContractLines(TrolleyDB, Item, PriceMode);
                            }
                            // ToContinue true means a split was done, so lines are not merged
                            // below.
                            ToContinue = true;
                        } catch (CloneNotSupportedException e) {
                            // A clone failure is logged and the method falls through to merging
                            // lines.
                            Log.e("ACME", "Error", e);
                            ToContinue = false;
                        }
                    }
                }
            }
        }

        // No split was done, so lines of the same stock and link code are merged into one line,
        // letting quantities stack for grid pricing.
        if(!ToContinue){//recombine for stacking
            // Only normal lines for this stock and link code are merged.
            List<TrolleyItem> Items = TrolleyDB.getNormalItems(Item.StockCode, Item.LinkCode);
            // With a single line there is nothing to merge, and the method returns false.
            if(Items.size() > 1){
                TrolleyItem FirstItem = Items.get(0);
                double newQty = 0;

                // The first line keeps its row; every other line adds its quantity and is deleted.
                // For example, lines of 2, 1 and 1 become one line of 4.
                for(TrolleyItem Itm: Items){
                    newQty += Itm.Quantity;
                    if(Itm.recID != FirstItem.recID) {
                        TrolleyDB.deleteTrolley(Itm.recID);
                    }
                }
                // The merged quantity is repriced through the price grid before totals are
                // recomputed.
                FirstItem.Quantity = newQty;

                UpdatePricing(TrolleyDB, FirstItem, PriceMode);

                // The merged line stays editable and gets its excl price and totals recomputed
                // before being saved by id.
                FirstItem.Editable = "Y";
                CalculatePrice(FirstItem);
                Utils.CalculateLineTotal_LITE(FirstItem);

                // The merged line is saved by id with both flags true.
                TrolleyDB.updateTrolleyItem_ID(FirstItem, true, true);
                return true;
            }
        }

        // False here means neither a split nor a merge happened.
        return ToContinue;
    }

    /**
     * Price-Grid
     */
    public static TrolleyItem UpdatePricing(SQLliteDB TrolleyDB, TrolleyItem Item, String PriceMode){
        // Applies the best price grid entry for the item's quantity, pulled from
        // Utils.spg_PickLowestPrice, to its prices, promotion fields and free-stock terms.
        // PromotionType and Promotion are then set from the grid code's prefix. Items with a zero
        // price afterwards fall back to their "01" prices, and the same item object is returned.
        double TotalQty = Item.Quantity;
        // A zero quantity is looked up as 1 so an empty line still gets a unit price; the item's
        // own quantity is not changed.
        if(TotalQty == 0){TotalQty = 1;}

        // The grid is searched with the trolley total from svp_Sum_Item_Quantity plus this line's
        // quantity.
        double TotalQtyPunchedSubITEMS = TrolleyDB.svp_Sum_Item_Quantity(Item);
        double FinalQty = TotalQtyPunchedSubITEMS + TotalQty;
        // The lowest price is picked for the line's quantity within the total.
        PriceGrid spgResult = Utils.spg_PickLowestPrice(TotalQty, FinalQty);
        if(spgResult != null){
            Item.Incl = spgResult.PriceIncl;
            Item.Excl = spgResult.PriceExcl;

            // Price always takes the incl price here, in every price mode.
            Item.Price = Item.Incl;

            // The customer-deal flag, promotion number, validity dates and name all come from the
            // grid result, and the sub-line counters are cleared.
            Item.DEBDeal = spgResult.DebDeal;

            Item.PromotionNo = spgResult.PromoNo;
            Item.PromotionToDate = spgResult.ValidTo;
            Item.PromotionFromDate = spgResult.ValidFrom;
            Item.PromotionDescription = spgResult.PromoName;
            Item.Sub_QTY = 0;
            Item.Sub_TotalLines = 0;

            //** SPLIT CHILD FREE STOCK
            Item.PromotionCode = spgResult.Code;
            // Free-stock terms come from the grid, so a grid change also changes what free stock
            // the line earns.
            Item.FreeStockCode = spgResult.FreeStCode;
            Item.FreeLinkCode = spgResult.FreeLCode;
            Item.FreeDescription01 = spgResult.FreeDescr;
            Item.FreePerQty = spgResult.FreePer;
            Item.FreeQuantity = spgResult.FreeQty;

            //-- PRICE LINE TUNE --
            Item.Promotion = "N";

            // Promotion starts at "N" and only the matching prefixes below set it; a code matching
            // none of them leaves PromotionType unchanged.
            if(Item.PromotionCode.equalsIgnoreCase("DDEAL")){
                Item.PromotionType = "D";//Double Deal
                Item.Promotion = "Y";
            }

            // Prefix checks ignore case and compare only the first 4 or 3 characters, so "CONTR"
            // or "Contract" both give type "C".
            if(Item.PromotionCode.regionMatches(true, 0, "CONT", 0, 4)){
                Item.PromotionType = "C";//Contract
                Item.Promotion = "Y";
            }

            if(Item.PromotionCode.equalsIgnoreCase("PROMO")){
                Item.PromotionType = "P";//Promotion
                Item.Promotion = "Y";
            }

            // Selling and cost-plus codes set a type but keep Promotion "N", so they are treated
            // as normal prices, not promotions.
            if(Item.PromotionCode.regionMatches(true, 0, "SELL", 0, 4)){
                Item.PromotionType = "S";//Selling
                Item.Promotion = "N";
            }

            if(Item.PromotionCode.regionMatches(true, 0, "CSTP", 0, 4)){
                Item.PromotionType = "T";//Selling-Cost-Plus
                Item.Promotion = "N";
            }

            // Department ("DEP") and item ("ITM") prefixes compare three characters and mark the
            // line as a promotion.
            if(Item.PromotionCode.regionMatches(true, 0, "DEP", 0, 3)){
                Item.PromotionType = "E";//Department
                Item.Promotion = "Y";
            }

            if(Item.PromotionCode.regionMatches(true, 0, "ITM", 0, 3)){
                Item.PromotionType = "I";//Item
                Item.Promotion = "Y";
            }
        }

        // A zero price after the grid, or when no grid entry exists, falls back to the stored "01"
        // prices, incl and excl included.
        if(Item.Price == 0){
            Item.Price = Item.Price01;
            Item.Incl = Item.Incl01;//# Set correct Incl
            Item.Excl = Item.Excl01;
        }

        return Item;
    }

    /**
     * Treats Price as the VAT-inclusive price and derives Excl from it, rounded to the item's
     * selling decimals. With a VAT rate of 0 or less, both Incl and Excl equal Price.
     */
    public static void CalculatePrice(TrolleyItem Item){
        if(Item.VATRate > 0){
            // For example, price 115.00 at 15% VAT gives 115 / 1.15 = 100.00 excl.
            Item.Excl = Utils.sg_RoundTo(Item.Price / ((Item.VATRate / 100) + 1), Item.SellDecimal);
            Item.Incl = Item.Price;
        }else{
            Item.Incl = Item.Price;
            Item.Excl = Item.Price;
        }
    }

    /**
     * Turns a discount entry into a discount amount for the whole line, or returns -1 after
     * showing an error when the user's limit would be exceeded. Type "P" is a percentage of price
     * times quantity, type "V" a value per unit times quantity, and any other type gives 0.
     */
    public static double CalculateDiscount(@NonNull DialogUtils dlg, TrolleyItem thisItem, double discount, String DISCOUNT_TYPE){
        double Max_Discount_Per_User = 0;
        // The user's limit comes from USER_TIL_Param 55 only when that value is numeric; otherwise
        // it stays 0.
        if(!Utils.Number_Map_String(GENESIS.USER_TIL_Param, 55).isEmpty() && Utils.isNumber(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 55))){
            Max_Discount_Per_User = Utils.String2Float(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 55));
        }
        // Contract and double-deal lines get a limit of 100%.
        if(thisItem.PromotionCode.equalsIgnoreCase("CONTR") || thisItem.PromotionCode.equalsIgnoreCase("DDEAL")){
            Max_Discount_Per_User = 100;
        }

        // A limit of 0 means no cap, because both checks below require a positive limit.
        Double Discounted = 0.00;
        if (DISCOUNT_TYPE.equalsIgnoreCase("P")) {
            // Percentage discounts are checked against the limit before anything is calculated; on
            // failure the error dialog is shown, the status view is hidden, and -1 is returned.
            if(Max_Discount_Per_User > 0 && discount > Max_Discount_Per_User){
                dlg.ErrorDialog("User Profile Cannot Exceed "+Max_Discount_Per_User+"% Discount");
                dlg.StatusView(false, "");
                return -1;
            }
            // For example, price 50.00, quantity 2 and 10% give 100.00 * 10 / 100 = 10.00.
            Discounted = Utils.sg_RoundTo((thisItem.Price * thisItem.Quantity) * discount / 100, 2);
        }else{
            Discounted = 0.00;
        }
        // For a value discount the total is quantity times the per-unit discount; for example,
        // quantity 2 at 5.00 gives 10.00.
        if(DISCOUNT_TYPE.equalsIgnoreCase("V")) {
            Discounted = Utils.sg_RoundTo(thisItem.Quantity * discount, 2);

            // The value discount is converted to a percentage of the line value for the limit
            // check; for example, 10.00 off a 100.00 line is 10%.
            double CurrentDiscountPer = Utils.sg_RoundTo((Discounted / (thisItem.Quantity * thisItem.Price)) * 100, 2);
            if(Max_Discount_Per_User > 0 && CurrentDiscountPer > Max_Discount_Per_User){
                dlg.ErrorDialog("User Profile Cannot Exceed "+Max_Discount_Per_User+"% Discount");
                dlg.StatusView(false, "");
                return -1;
            }
        }

        // A result of -1 signals refusal; a non-negative value is the rounded line discount
        // amount.
        return Discounted;
    }

    /**
     * Recomputes every total on a trolley line from its unit price, quantity, line discount, costs
     * and VAT rate, then rounds all prices, totals and costs to the item's decimals. Tile items
     * first have their quantity and box count reconciled, and misc items derive their cost from
     * the selling price.
     */
    public static void CalculateLineTotal(TrolleyItem Item){
        //****************VALIDATE**************!
        if(Item.TileItem.equalsIgnoreCase("Y")){
            // Tile reconciliation runs only when quantity or box count is zero.
            if((Item.Quantity == 0 || Item.NOOFBOX == 0)){
                // Here the box count is zero. Boxes become the rounded-up SQMBOX times quantity,
                // and quantity is recomputed as boxes divided by SQMBOX. For example, SQMBOX 2 and
                // quantity 3 give 6 boxes and quantity 3.
                if(Item.Quantity != 0){
                    //*** NO OF BOXES ****!!!
                    Item.NOOFBOX = (int) Math.ceil(Item.SQMBOX * Item.Quantity);
                    Item.Quantity = Utils.sg_RoundTo(Item.NOOFBOX / Item.SQMBOX, Item.QtyDecimal);
                }else if(Item.NOOFBOX != 0){
                    Item.Quantity = Utils.sg_RoundTo(Item.NOOFBOX / Item.SQMBOX, Item.QtyDecimal);
                }
            }
        }
        //****************VALIDATE**************!

        double LineTotal = 0;
        double CostTotalExcl = 0;
        double CostTotalIncl = 0;
        double AvgCostExcl = 0;
        double AvgCostIncl = 0;
        double LineTotalExcl = 0;
        double LineTotalIncl = 0;
        double LineVAT = 0;
        double LinkQty = 0;

        // The line total is price times quantity minus the line discount. With a positive VAT rate
        // it is treated as VAT-inclusive below.
        LineTotal = (Item.Price * Item.Quantity) - Item.LineDiscount;

        // Cost defaults to the item's own unit and average costs; only misc items override them
        // below.
        double UnitCostExcl = Item.CostExcl;
        double UnitCostIncl = Item.CostIncl;
        AvgCostExcl = Item.AvgCostExcl;
        AvgCostIncl = Item.AvgCostIncl;

        // Misc items have no stock cost, so their cost starts equal to their selling prices.
        if(Item.StockType.equalsIgnoreCase("M")){
            UnitCostExcl = Utils.sg_RoundTo(Item.Excl, Item.CostDecimal);
            UnitCostIncl = Utils.sg_RoundTo(Item.Incl, Item.CostDecimal);
            AvgCostExcl = Utils.sg_RoundTo(UnitCostExcl, Item.CostDecimal);
            AvgCostIncl = Utils.sg_RoundTo(UnitCostIncl, Item.CostDecimal);

            // A misc gross profit above 0.02 takes that percentage off the excl price to form the
            // cost. For example, excl 100.00 with a GP of 30 gives cost excl 70.00, and at 15% VAT
            // cost incl 80.50.
            if(Item.MiscGP > 0.02){
                UnitCostExcl = Utils.sg_RoundTo(Utils.sg_RoundTo(Item.Excl * Item.MiscGP / 100, 6), Item.CostDecimal);
                UnitCostExcl = Item.Excl - UnitCostExcl;//Get Cost Amount (Cost Excl)
                UnitCostIncl = Utils.sg_RoundTo((UnitCostExcl * (1 + (Item.VATRate / 100))), Item.CostDecimal); //Cost
            }
        }

        //** CALCULATE COST
        CostTotalExcl = Utils.sg_RoundTo((UnitCostExcl * Item.Quantity) - Item.LineDiscount, Item.CostDecimal);
        // The line discount is also taken off the incl cost total.
        CostTotalIncl = Utils.sg_RoundTo((UnitCostIncl * Item.Quantity) - Item.LineDiscount, Item.CostDecimal);

        // LinkQty is the quantity unless there is a link code.
        LinkQty = Item.Quantity;
        // Linked items count link units, quantity times units; for example, 3 packs of 6 give 18.
        if(!Item.LinkCode.isEmpty()){//Set Link Qty
            LinkQty = (Item.Quantity * Item.Units);
        }

        // Without VAT the incl total is simply the line total.
        if(Item.VATRate == 0){
            LineTotalIncl = LineTotal;
        }

        if(Item.VATRate > 0){
            // VAT is taken out of the incl total as rate / (100 + rate): for example, 115.00 at
            // 15% gives 15.00 VAT and 100.00 excl. Both values go through sg_RoundTo with -2 as
            // its digits argument.
            LineVAT = Utils.sg_RoundTo((Item.VATRate / (100 + Item.VATRate)) * LineTotal, -2);
            LineTotalExcl = Utils.sg_RoundTo(LineTotal - LineVAT, -2);//Nett Line
            LineTotalIncl = LineTotal;//Incl Line
        }else{
            LineTotalExcl = LineTotalIncl;
        }

        // Profit is the excl total minus the excl cost total, rounded to selling decimals.
        double ProfitLine = Utils.sg_RoundTo(LineTotalExcl - CostTotalExcl, Item.SellDecimal);

        // All prices and totals are rounded to the item's selling decimals, while cost totals and
        // average costs use its cost decimals.
        Item.Price = Utils.sg_RoundTo(Item.Price, Item.SellDecimal);

        Item.Price01 = Utils.sg_RoundTo(Item.Price01, Item.SellDecimal);

        Item.Excl = Utils.sg_RoundTo(Item.Excl, Item.SellDecimal);
        Item.Incl = Utils.sg_RoundTo(Item.Incl, Item.SellDecimal);
        Item.Excl01 = Utils.sg_RoundTo(Item.Excl01, Item.SellDecimal);
        Item.Incl01 = Utils.sg_RoundTo(Item.Incl01, Item.SellDecimal);
        Item.LineTotal = Utils.sg_RoundTo(LineTotal, Item.SellDecimal);
        Item.LineTotalIncl = Utils.sg_RoundTo(LineTotalIncl, Item.SellDecimal);
        Item.LineTotalExcl = Utils.sg_RoundTo(LineTotalExcl, Item.SellDecimal);
        Item.LineTotalCostIncl = Utils.sg_RoundTo(CostTotalIncl, Item.CostDecimal);
        Item.LineTotalCostExcl = Utils.sg_RoundTo(CostTotalExcl, Item.CostDecimal);
        Item.LineVAT = Utils.sg_RoundTo(LineVAT, Item.SellDecimal);
        Item.LinkQty = Utils.sg_RoundTo(LinkQty, Item.QtyDecimal);
        Item.Profit = Utils.sg_RoundTo(ProfitLine, Item.SellDecimal);
        Item.AvgCostExcl = Utils.sg_RoundTo(AvgCostExcl, Item.CostDecimal);
        Item.AvgCostIncl = Utils.sg_RoundTo(AvgCostIncl, Item.CostDecimal);
    }

    //**************************************************************!
    //** GRV HEADER DISCOUNT **!
    //**************************************************************!
    public static void CalcGRVDiscountLine(hubDB hubDB, STKGRVHDISC DiscountItem, STKGRVHEAD Home){
        // Works out a header-level goods-received discount: percentage type "P" takes that share
        // of the GRV excl total, and any other type is a fixed excl amount. VAT is added at the
        // company default rate, from CO_Param 9, unless the header's tax indicator is "N".
        double TAX_RATE = Utils.sld_GetVATRate(hubDB, Utils.Number_Map_String(GENESIS.CO_Param, 9));

        // The percentage applies to the header's excl total, so line discounts should already be
        // reflected in GRVTOTALEXCL.
        double DiscntVALUE = Home.GRVTOTALEXCL;
        // A DISCVALUE of zero or less leaves DiscountExcl as it already was; only VAT, incl and
        // DISCOUNT are then recomputed from it.
        if(DiscountItem.DISCTYPE.equalsIgnoreCase("P")){
            if(DiscountItem.DISCVALUE > 0){
                DiscountItem.DiscountExcl = Utils.sg_RoundTo(DiscntVALUE * (DiscountItem.DISCVALUE / 100), 2);
            }
        } else {
            if(DiscountItem.DISCVALUE > 0){
                //PRICE = amount
                DiscountItem.DiscountExcl = Utils.sg_RoundTo(DiscountItem.DISCVALUE, 2);
            }
        }

        // For example, a 1000.00 excl total with 5% gives 50.00 excl, and at 15% VAT 7.50, so
        // 57.50 incl.
        DiscountItem.DiscountVAT = 0;
        if(!Home.TAXINDICATOR.equalsIgnoreCase("N")){//Have VAT
            DiscountItem.DiscountVAT = Utils.sg_RoundTo(DiscountItem.DiscountExcl * (TAX_RATE / 100), 2);
        }

        // Incl is the sum of excl and VAT, not rounded further.
        DiscountItem.DiscountIncl = (DiscountItem.DiscountExcl + DiscountItem.DiscountVAT);

        // DISCOUNT stores the excl figure.
        DiscountItem.DISCOUNT = DiscountItem.DiscountExcl;
    }

    //**************************************************************!
    //** GRV LINE DISCOUNT **!
    //**************************************************************!
    public static void CalcGRVDiscountLine(hubDB hubDB, STKGRVDDISC DiscountItem, STKGRVDETL Item, String PriceMode) {
        // Works out a goods-received line discount from the line's received price times quantity.
        // The tax rate uses the line's own VAT code or, when that is empty, the company default
        // from CO_Param 9. A fixed-value discount is read as excl in PriceMode "E" and as incl
        // otherwise.
        String VATCode = Item.RECVTAXCODE;
        if(VATCode.isEmpty()) {
            VATCode = Utils.Number_Map_String(GENESIS.CO_Param, 9);
        }
        double TAX_RATE = Utils.sld_GetVATRate(hubDB, VATCode);

        // The percentage base is the line value rounded to two decimals; for example, 12.50 times
        // 8 gives 100.00, and 10% gives 10.00.
        double DiscntVALUE = Utils.sg_RoundTo(Item.RECVPRICE * Item.RECVQTY, 2);
        if(DiscountItem.DISCTYPE.equalsIgnoreCase("P")){
            if(DiscountItem.DISCVALUE > 0){
                DiscountItem.DiscountExcl = Utils.sg_RoundTo(DiscntVALUE * (DiscountItem.DISCVALUE / 100), 2);
            }
        } else {
            // A DISCVALUE of zero or less leaves DiscountExcl as it already was.
            if(DiscountItem.DISCVALUE > 0){
                //PRICE = amount
                if(PriceMode.equalsIgnoreCase("E")) {
                    DiscountItem.DiscountExcl = Utils.sg_RoundTo(DiscountItem.DISCVALUE, 2);
                }else{//(Default) Incl
                    // Outside "E" the value entered includes VAT, so Utils.CalculateExcl turns it
                    // into excl at the line's rate before rounding.
                    DiscountItem.DiscountExcl = Utils.sg_RoundTo(Utils.CalculateExcl(DiscountItem.DISCVALUE, TAX_RATE), 2);
                }
            }
        }

        // VAT is added unless the line's tax indicator is "N"; incl is then excl plus VAT, and
        // DISCOUNT stores excl.
        DiscountItem.DiscountVAT = 0;
        if(!Item.TAXINDICATOR.equalsIgnoreCase("N")){//Have VAT
            DiscountItem.DiscountVAT = Utils.sg_RoundTo(DiscountItem.DiscountExcl * (TAX_RATE / 100), 2);
        }

        DiscountItem.DiscountIncl = (DiscountItem.DiscountExcl + DiscountItem.DiscountVAT);

        DiscountItem.DISCOUNT = DiscountItem.DiscountExcl;
    }

    /**
     * Recomputes the totals of a goods-received line from received price, quantity, discount and
     * tax mode, copies them to the invoice fields, and then uses the stock master to work out net
     * unit cost, link-code net cost and whole cases. Header type STKRTD marks the line as a
     * return.
     */
    public static void CalculateLineTotal(STKGRVDETL Item, STKGRVHEAD Home, stockDB stockDB){
        // Only STKRTD sets ReturnLine; other types leave it as it was.
        if(Home.TXTP.equalsIgnoreCase("STKRTD")){
            Item.ReturnLine = "Y";
        }

        // The invoice discount mirrors the received discount.
        Item.INVDISCOUNT = Item.RECVDISCOUNT;
        // Set as price minus discount for now; replaced below once the stock master is loaded.
        Item.RECVNETUNIT = Item.RECVPRICE - Item.RECVDISCOUNT;

        Item.RECVTAX = 0;
        Item.INVTAX = 0;
        double INCL_LINE_TOTAL = 0;
        double EXCL_LINE_TOTAL = 0;

        // Tax mode from the header: "I" means prices include VAT, "N" means no VAT, and anything
        // else means prices exclude VAT.
        if(!Home.TAXINDICATOR.equalsIgnoreCase("N")) {//Have VAT
            if(Home.TAXINDICATOR.equalsIgnoreCase("I")) {//Price includes VAT
                // For example, price 115.00 incl at 15% gives 100.00 excl; for quantity 2 the incl
                // total is 230.00, the excl total 200.00 and RECVTAX 30.00.
                INCL_LINE_TOTAL = Item.RECVPRICE;
                EXCL_LINE_TOTAL = Utils.sg_RoundTo(INCL_LINE_TOTAL / ((Item.TAXRATE / 100) + 1), 5);
            }else {//Price excludes VAT
                EXCL_LINE_TOTAL = Item.RECVPRICE;
                INCL_LINE_TOTAL = Utils.sg_RoundTo(EXCL_LINE_TOTAL * ((Item.TAXRATE / 100) + 1), 5);
            }

            //** BUY FORMULA TOTALS ***!!
            Item.RECVTOTALINCL = Utils.sg_RoundTo(INCL_LINE_TOTAL * Item.RECVQTY, 5);
            // Totals are rounded to five decimals, finer than display precision, to keep later
            // unit-cost figures accurate.
            EXCL_LINE_TOTAL = Utils.sg_RoundTo(EXCL_LINE_TOTAL * Item.RECVQTY, 5);

            // Tax is the difference between the incl and excl totals.
            Item.RECVTAX = Item.RECVTOTALINCL - EXCL_LINE_TOTAL;
        }else{
            //*** BUY FORMULA TOTALS ***!!
            Item.RECVTOTALINCL = Utils.sg_RoundTo(Item.RECVPRICE * Item.RECVQTY, 5);
            // Without VAT the excl total equals the incl total.
            EXCL_LINE_TOTAL = Item.RECVTOTALINCL;
        }

        // RECVTOTAL takes the incl total in mode "I" and the excl total otherwise, less
        // RECVDISCOUNT in both cases.
        if(Home.TAXINDICATOR.equalsIgnoreCase("I")) {
            Item.RECVTOTAL = Item.RECVTOTALINCL - Item.RECVDISCOUNT;
        } else {
            Item.RECVTOTAL = EXCL_LINE_TOTAL - Item.RECVDISCOUNT;
        }
        // These two lines log the incl total and the net total under the DISCOUNT tag at error
        // level.
        Log.e("DISCOUNT", Item.RECVTOTALINCL + " Incl");
        Log.e("DISCOUNT", Item.RECVTOTAL + "");
        // The invoice total and tax copy the received values.
        Item.INVTOTAL = Item.RECVTOTAL;

        //*** ASSIGN TOTALS TO INVOICE VALUES ***
        Item.INVTAX = Item.RECVTAX;

        //** Apply document discounts and charges
        double DOCUCOST = Item.RECVPRICE - Item.DocDiscounts + Item.DocCharges;
        // The link-code net cost is first set from the document-adjusted unit cost, then
        // recomputed inside the stock-master block below.
        Item.LINKCODENETCOST = 0;
        if(Item.LINKQTY > 0 && DOCUCOST !=0) {
            Item.LINKCODENETCOST = Utils.sg_RoundTo(DOCUCOST / Item.UNITS, Item.CostDecimal);
        }

        // Tax figures are stored as positive values even when negative quantities make them
        // negative.
        if(Item.RECVTAX < 0){
            Item.RECVTAX = Item.RECVTAX * -1;
        }
        if(Item.INVTAX < 0){
            Item.INVTAX = Item.INVTAX * -1;
        }

        // Link quantities are received or invoiced quantity times units; for example, 4 cases of
        // 12 units give 48.
        Item.LINKQTY = (Item.RECVQTY * Item.UNITS);
        Item.INVLinkQty = (Item.INVQTY * Item.UNITS);

        // Cases stay 0 when the stock master cannot be read or has no PackCase, since the
        // exception below is swallowed.
        int CASES = 0;
        try {
            if (Item.RECVQTY != 0) {
                // The stock master for the line's company, branch, stock and link code supplies
                // pack size, cost decimals and units.
                STKMaster M = stockDB.getSTKMaster(Item.CO, Item.Branch, Item.STOCKCODE, Item.LINKCODE);

                // Whole cases only, because of the int cast: for example, 25 units with PackCase
                // 12 give 2.
                if(Item.RECVQTY != 0 && M.PackCase != 0){
                    CASES = (int) (Item.RECVQTY / M.PackCase);
                }

                double LineDiscount_PER_RECVQTY = 0;
                if(Item.RECVQTY != 0){
                    // The line discount spread per received unit, rounded to the item's cost
                    // decimals.
                    LineDiscount_PER_RECVQTY = Utils.sg_RoundTo(Item.RECVDISCOUNT / Item.RECVQTY, M.COSTDECIMAL);
                }
                // The net unit takes off both the line discount and its per-unit share, then adds
                // document charges; RECVNNET starts as the received total.
                Item.RECVNETUNIT = Item.RECVPRICE - (Item.RECVDISCOUNT + LineDiscount_PER_RECVQTY) + Item.DocCharges;
                Item.RECVNNET = (Item.RECVTOTAL);

                Item.LINKCODENETCOST = 0;
                if(M.UNITS != 0 && Item.RECVNETUNIT != 0){
                    Item.LINKCODENETCOST = Utils.sg_RoundTo(Item.RECVNETUNIT / M.UNITS, M.COSTDECIMAL);
                }
                // With free stock the net unit is the received total spread over paid plus free
                // quantity; for example, 100.00 over 8 paid and 2 free gives 10.00.
                if(Item.RECVFREEQTY > 0){
                    //Net unit over the total quantity including free stock
                    Item.RECVNETUNIT = Utils.sg_RoundTo(Item.RECVTOTAL / (Item.RECVQTY + Item.RECVFREEQTY), M.COSTDECIMAL);

                    // RECVNNET is recomputed only for a non-zero total, which keeps the division
                    // below safe.
                    if(Item.RECVTOTAL != 0){
                        Item.RECVNNET = Utils.sg_RoundTo(((Item.RECVQTY + Item.RECVFREEQTY) / Item.RECVTOTAL), M.COSTDECIMAL);
                    }
                }
            }
        }catch (Exception Ex){
            // Any failure here, such as a missing stock master, is swallowed; the fields set
            // before the failure keep their values.
            Ex.fillInStackTrace();
        }
        // Cases are always written, 0 when nothing was computed.
        Item.CASES = CASES;
    }
}
