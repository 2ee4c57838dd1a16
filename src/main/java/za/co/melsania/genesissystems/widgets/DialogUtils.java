/*
 * Builds and shows the app's modal dialogs: a loading overlay with status text, one-button info,
 * success, warning and error popups, a payment-error prompt with a supervised bypass, image
 * previews, diary notes, a new-version prompt and a broadcast composer. Dialog calls post their UI
 * work to the main looper, or read the database on an RxJava io thread and then build the dialog
 * on the main thread. Three popup fields are reused across calls, each call giving them a fresh
 * content view, while the loader is built once and kept until it is discarded. One shared
 * CountDownTimer drives countdowns, and a SoundPool with cached sample ids plays alert tones.
 */
package za.co.melsania.genesissystems.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.SpeechUtil;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.AppNote;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.model.vcAPPDevice;
import za.co.melsania.genesissystems.widgets.adapter.spAppDeviceAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Create one instance per Activity. The constructor builds speech, the loader and the sound pool
 * from that Activity. Every dialog is attached to it, except when dialogX is first built from a
 * method's own activity or context argument.
 */
public class DialogUtils {
    private static final String TAG = "DialogUtils";
    private final Activity contextActivity;
    /**
     * Text-to-speech helper behind the speak buttons. Each popup checks IsReady again and calls
     * ini when it is false.
     */
    final SpeechUtil SPEECH;
    /**
     * Status text, GIF view and progress bar of the loader built last. They are reassigned
     * together with StatusDialog, so publishStatus writes into the newest loader.
     */
    private TextView MessageView;
    private GifImageView imgGif;
    private ProgressBar progressBar;
    /**
     * GIF decoded once from the assets file loader.gif and shared by every loader dialog. Show
     * listeners start it and dismiss listeners stop it. Only CloseDialogs recycles and clears it.
     */
    private GifDrawable cachedGifLoader;
    /**
     * The single countdown slot, used by publishStatus and by auto-closing popups. Each place that
     * starts a timer, or changes the loader, cancels the previous one first so an old countdown
     * stops ticking.
     */
    private CountDownTimer activeTimer;

    /**
     * Dialogs kept between calls: StatusDialog is the loader; dialog_success serves the one-button
     * popups and diary notes; dialog_pay_error serves the payment prompt; dialogX serves image
     * previews, version prompts and broadcasts. Null means the dialog is built on next use. A new
     * popup of the same kind reuses and redraws one that is already open.
     */
    private GenesisDialog StatusDialog = null,
            dialog_success,
            dialogX,
            dialog_pay_error;

    /**
     * Stays null when building it throws; PlaySound then returns without sound.
     */
    private SoundPool soundPool;
    /**
     * Maps a raw resource id to the sample id SoundPool gave it, so each tone is loaded once. A
     * missing key reads as -1.
     */
    private final SparseIntArray soundMap = new SparseIntArray();
    /**
     * Posts work to the main thread so background callers can request dialogs. Posted requests run
     * in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Prepares speech, the loader and the sound pool up front, so the first status or sound call
     * finds them ready.
     */
    public DialogUtils(Activity contextActivity) {
        this.contextActivity = contextActivity;
        SPEECH = new SpeechUtil(contextActivity);
        if (!SPEECH.IsReady()) SPEECH.ini(contextActivity);
        // Returns quietly when the Activity is not active; StatusView then builds the loader on
        // demand later.
        loadStatus_Controls();

        try {
            // Sonification usage and content type mark the tones as short interface sounds.
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // Up to three tones can play at the same time.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(attrs)
                    .build();
        } catch (Throwable e) {
            // Any failure leaves soundPool null instead of failing construction.
            Log.e(TAG, "Error initializing SoundPool", e);
        }
    }

    // Resolves the raw sound named by a system setting, falling back to the given default.
    private int resolveSoundId(int settingId, String defaultResName, int fallbackResId) {
        try {
            // Reads the string stored under settingId in the settings map. An empty result counts
            // as no choice, and the default name is used.
            String settingName = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, settingId);
            String sourceName = settingName.isEmpty() ? defaultResName : settingName;
            // The name is looked up at run time, so a setting can point at any raw resource
            // packaged with the app.
            int resId = contextActivity.getResources().getIdentifier(sourceName, "raw", contextActivity.getPackageName());
            // getIdentifier yields 0 for an unknown name. For example, a setting of alarm_x with
            // no such raw file falls back to the compiled default id.
            return resId > 0 ? resId : fallbackResId;
        } catch (Throwable ignored) {}
        // Any exception during lookup also ends here with the fallback, so callers never receive
        // 0.
        return fallbackResId;
    }

    /**
     * Tone for warnings and errors: setting 977, with error_tone as the default.
     */
    private int errorSoundId() {
        return resolveSoundId(977, "error_tone", R.raw.error_tone);
    }

    /**
     * Tone for success popups: setting 978, with success_notification_tone as the default.
     */
    private int successSoundId() {
        return resolveSoundId(978, "success_notification_tone", R.raw.success_notification_tone);
    }

    /**
     * Tone for the info popup that takes separate speech text: setting 976, with
     * message_alert_tone as the default.
     */
    private int messageSoundId() {
        return resolveSoundId(976, "message_alert_tone", R.raw.message_alert_tone);
    }

    /**
     * Callback for the one-button popups. showGenericDialog calls onClose from its dismiss
     * listener, whether a button or the countdown closed the popup. It calls onError when building
     * the dialog threw.
     */
    public interface DialogListenerCallback {
        void onClose();
        void onError(Throwable e);
    }

    /**
     * Callback for PaymentErrorDialog. onClose comes only from the Cancel button. onBypass comes
     * with an empty reason once bypass is allowed. onError comes when building fails or the
     * supervisor sign-in reports an error.
     */
    public interface PayDialogListenerCallback {
        void onBypass(String reason);
        void onClose();
        void onError(Throwable e);
    }

    /** A DialogListenerCallback for callers that only act on close; failures are logged. */
    public interface ErrorDialogListener extends DialogListenerCallback {
        @Override
        default void onError(Throwable e) {
            Log.e("GENESIS-SYSTEMS", "Dialog failed", e);
        }
    }

    /** Told when a payment amount has been taken off the document. */
    public interface RWBalanceCallBack {
        void onDone(String data);
    }

    /**
     * Callback for the button form of ImageDialog. onPrint, onShareImage and onShareText are each
     * tied to one button. onClose fires on every dismissal, and onError fires when the dialog
     * cannot be built.
     */
    public interface DialogImageListenerCallback {
        void onClose();
        void onError(Throwable e);
        void onPrint();
        void onShareImage();
        void onShareText();
    }

    /**
     * Builds the HTML footer appended to popup and payment-error messages. Lines follow a fixed
     * order: time, user when CURRENT_USERCODE has text, shop code when the profile has one,
     * version, then device. A device name is added in brackets, so DEVICE_ID D7 with name Till2
     * gives D7(Till2), and an empty name leaves just D7.
     */
    public String getMsgExtras() {
        StringBuilder extras = new StringBuilder();
        // GENESIS.DTO formats the current time. The leading breaks separate the footer from the
        // message above it.
        extras.append("<br/><br/><small>TIME: <b>").append(GENESIS.DTO.format(new Date())).append("</b>");

        // CURRENT_USERCODE and DEVICE_NAME are read with isEmpty, so both are expected to be
        // non-null here.
        if (!GENESIS.CURRENT_USERCODE.isEmpty())
            extras.append("<br/>USER: <b>").append(GENESIS.CURRENT_USERCODE).append("</b>");

        if (GENESIS.CurrentProfile != null && GENESIS.CurrentProfile.S2SCODE != null && !GENESIS.CurrentProfile.S2SCODE.isEmpty()) {
            extras.append("<br/>SHOP CODE: <b>").append(GENESIS.CurrentProfile.S2SCODE).append("</b>");
        }

        extras.append("<br/>VERSION: <b>").append(GENESIS.APP_VERSION).append("</b>");
        extras.append("<br/>DEVICE: <b>").append(GENESIS.DEVICE_ID).append(GENESIS.DEVICE_NAME.isEmpty() ? "" : "(" + GENESIS.DEVICE_NAME + ")").append("</b></small><br/>");

        return extras.toString();
    }

    /**
     * Dismisses only a dialog that exists and is showing. A failure is logged, not thrown, so
     * CloseDialogs can go on to the remaining dialogs.
     */
    private void dismissDialog(GenesisDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable t) {
                Log.e(TAG, "Error dismissing dialog", t);
            }
        }
    }

    /**
     * Cancels the countdown first, so a pending tick or finish cannot touch a dialog that is being
     * dismissed. It then dismisses and forgets each dialog, so the next call of any kind rebuilds
     * it.
     */
    public void CloseDialogs() {
        if (activeTimer != null) {
            activeTimer.cancel();
            activeTimer = null;
        }

        dismissDialog(StatusDialog);
        StatusDialog = null;
        dismissDialog(dialogX);
        dialogX = null;
        dismissDialog(dialog_success);
        dialog_success = null;
        dismissDialog(dialog_pay_error);
        dialog_pay_error = null;

        // Stops and recycles the shared loader GIF, freeing its frames. The next loader that is
        // built decodes loader.gif again.
        try {
            if (cachedGifLoader != null) {
                cachedGifLoader.stop();
                cachedGifLoader.recycle();
                cachedGifLoader = null;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Builds the loader dialog unless a usable one exists, but does not show it; StatusView does
     * that. Every failure is swallowed, so callers cannot tell from here whether StatusDialog was
     * built.
     */
    public void loadStatus_Controls() {
        try {
            if (contextActivity == null || !UIUtils.isContextActive(contextActivity)) return;

            // A dialog whose context is no longer active cannot be shown again. It is forgotten
            // here and rebuilt below.
            if (null != StatusDialog && !Utils.isContextActive(StatusDialog.getContext())) {
                StatusDialog = null;
            }

            if (null == StatusDialog) {
                try {
                    // GENESIS.FULL_SCREEN_LOADER picks a full-window overlay. Otherwise the loader
                    // is a centred compact box using the dialog_loader layout.
                    if (GENESIS.FULL_SCREEN_LOADER) {
                        StatusDialog = new GenesisDialog(contextActivity, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        StatusDialog.setContentView(R.layout.dialog_loader_full);
                    } else {
                        StatusDialog = new GenesisDialog(contextActivity, Gravity.CENTER);
                        StatusDialog.setContentView(R.layout.dialog_loader);
                        View vwBody = StatusDialog.findViewById(R.id.vwBody);
                        // When the transparent_loader string resource reads Y in any case, the
                        // compact body gets the box_normal_80 background instead of the layout's
                        // own.
                        if (contextActivity.getString(R.string.transparent_loader).equalsIgnoreCase("Y"))
                            vwBody.setBackground(Utils.getDrawable(contextActivity, R.drawable.box_normal_80));
                    }

                    // These lookups replace the fields shared with publishStatus, so later status
                    // text goes to this newly built loader.
                    MessageView = StatusDialog.findViewById(R.id.tvStatusMessage);
                    imgGif = StatusDialog.findViewById(R.id.imgGif);
                    progressBar = StatusDialog.findViewById(R.id.progressBar);

                    // Reuses the GIF decoded by any earlier loader. Decoding throws IOException
                    // when the asset cannot be read, and that is rethrown below.
                    GifDrawable gifLoader = cachedGifLoader;
                    if (gifLoader == null) {
                        gifLoader = new GifDrawable(contextActivity.getAssets(), "loader.gif");
                        cachedGifLoader = gifLoader;
                    }

                    // Both indicators start hidden, so at most one is shown: the GIF when setting
                    // 907 is Y, otherwise the progress bar.
                    if (imgGif != null) imgGif.setVisibility(View.GONE);
                    if (progressBar != null) progressBar.setVisibility(View.GONE);

                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 907).equalsIgnoreCase("Y")) {
                        if (imgGif != null) {
                            imgGif.setImageDrawable(gifLoader);
                            imgGif.setVisibility(View.VISIBLE);
                        }
                    } else if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // The close button hides the loader through StatusView. That also cancels a
                    // running countdown and clears StatusDialog.
                    ImageButton btnClose = StatusDialog.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(v -> StatusView(false, ""));

                    final GifDrawable finalGifLoader = gifLoader;
                    // The GIF runs only while the dialog is visible. The captured finalGifLoader
                    // stays the instance this dialog shows even after the cache field changes.
                    StatusDialog.setOnDismissListener(dialog -> {
                        try {
                            finalGifLoader.stop();
                        } catch (Throwable t) {
                            t.fillInStackTrace();
                        }
                        try {
                            if (imgGif != null) imgGif.destroyDrawingCache();
                        } catch (Throwable t) {
                            t.fillInStackTrace();
                        }
                    });

                    StatusDialog.setOnShowListener(dialog -> {
                        try {
                            finalGifLoader.start();
                        } catch (Throwable t) {
                            t.fillInStackTrace();
                        }
                    });
                } catch (IOException e) {
                    // Wrapped so that the outer catch receives it. That catch swallows it, so the
                    // method itself never throws.
                    throw new RuntimeException(e);
                }
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
        }
    }

    /**
     * Same as loadStatus_Controls, but always with the full-window layout and a close button wired
     * to StatusFullView. A live StatusDialog built earlier is kept as it is, so an existing
     * compact loader is not switched to full-window here.
     */
    public void loadFullStatus_Controls() {
        // Checks only isFinishing here, while loadStatus_Controls also asks
        // UIUtils.isContextActive.
        if (contextActivity == null || contextActivity.isFinishing()) return;

        try {
            if (null != StatusDialog && !Utils.isContextActive(StatusDialog.getContext())) {
                StatusDialog = null;
            }

            if (null == StatusDialog) {
                StatusDialog = new GenesisDialog(contextActivity, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                StatusDialog.setContentView(R.layout.dialog_loader_full);

                MessageView = StatusDialog.findViewById(R.id.tvStatusMessage);
                imgGif = StatusDialog.findViewById(R.id.imgGif);
                progressBar = StatusDialog.findViewById(R.id.progressBar);

                // Shares the same cached GIF as the compact loader.
                GifDrawable gifLoader = cachedGifLoader;
                if (gifLoader == null) {
                    gifLoader = new GifDrawable(contextActivity.getAssets(), "loader.gif");
                    cachedGifLoader = gifLoader;
                }

                if (imgGif != null) imgGif.setVisibility(View.GONE);
                if (progressBar != null) progressBar.setVisibility(View.GONE);

                // Same indicator rule as the compact loader: the GIF when setting 907 is Y,
                // otherwise the progress bar.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 907).equalsIgnoreCase("Y")) {
                    if (imgGif != null) {
                        imgGif.setImageDrawable(gifLoader);
                        imgGif.setVisibility(View.VISIBLE);
                    }
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                ImageButton btnClose = StatusDialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> StatusFullView(false, ""));

                final GifDrawable finalGifLoader = gifLoader;
                StatusDialog.setOnDismissListener(dialog -> {
                    try {
                        finalGifLoader.stop();
                    } catch (Throwable ignored) {}
                    try {
                        if (imgGif != null) imgGif.destroyDrawingCache();
                    } catch (Throwable ignored) {}
                });

                StatusDialog.setOnShowListener(dialog -> {
                    try {
                        finalGifLoader.start();
                    } catch (Throwable ignored) {}
                });
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error in loadFullStatus_Controls", t);
        }
    }

    /**
     * Shows the loader with pMessage as its text (ShowMessage true) or hides it. The countdown is
     * cancelled at once on the calling thread, and the rest runs on the main thread. Hiding
     * dismisses the loader and nulls StatusDialog, so the next show builds a fresh one in the
     * layout FULL_SCREEN_LOADER selects at that time.
     */
    public void StatusView(boolean ShowMessage, String pMessage) {
        if (activeTimer != null) {
            activeTimer.cancel();
            activeTimer = null;
        }
        try {
            if (contextActivity == null || !UIUtils.isContextActive(contextActivity)) return;
            mainHandler.post(() -> {
                try {
                    // Builds only on show, so a hide call never creates a dialog just to dismiss
                    // it.
                    if (ShowMessage) {
                        if (GENESIS.FULL_SCREEN_LOADER) loadFullStatus_Controls();
                        else loadStatus_Controls();
                    }

                    // The text is set before the liveness check, so a hide call with an empty
                    // message also blanks the old text.
                    if (MessageView != null) {
                        MessageView.setText(Utils.fromHtml(pMessage));
                    }

                    // With no loader, or a dead one, there is nothing to show or hide, and the
                    // stale reference is dropped.
                    if (null == StatusDialog || !Utils.isContextActive(StatusDialog.getContext())) {
                        StatusDialog = null;
                        return;
                    }

                    if (ShowMessage) {
                        if (!StatusDialog.isShowing()) StatusDialog.show();
                    } else {
                        if (StatusDialog.isShowing()) {
                            StatusDialog.dismiss();
                            StatusDialog = null;
                        }
                    }
                } catch (Throwable ex) {
                    Log.e(TAG, "Error in StatusView UI thread", ex);
                    // Dropping the reference after any error makes the next show rebuild from
                    // scratch.
                    StatusDialog = null;
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "Error in StatusView", t);
        }
    }

    /**
     * Like StatusView, except that a show always goes through loadFullStatus_Controls whatever
     * FULL_SCREEN_LOADER says. The close button of the full-window loader calls back here.
     */
    public void StatusFullView(boolean ShowMessage, String pMessage) {
        if (activeTimer != null) {
            activeTimer.cancel();
            activeTimer = null;
        }

        try {
            if (contextActivity == null || !UIUtils.isContextActive(contextActivity)) return;

            mainHandler.post(() -> {
                try {
                    if (ShowMessage) loadFullStatus_Controls();
                    if (MessageView != null) {
                        MessageView.setText(Utils.fromHtml(pMessage));
                    }
                    if (null == StatusDialog || !Utils.isContextActive(StatusDialog.getContext())) {
                        StatusDialog = null;
                        return;
                    }
                    if (ShowMessage) {
                        if (!StatusDialog.isShowing()) StatusDialog.show();
                    } else {
                        if (StatusDialog.isShowing()) {
                            StatusDialog.dismiss();
                            StatusDialog = null;
                        }
                    }
                } catch (Throwable ex) {
                    Log.e(TAG, "Error in StatusFullView UI thread", ex);
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "Error in StatusFullView", t);
        }
    }

    /**
     * Status text with no countdown.
     */
    public void publishStatus(String pMessage) {
        publishStatus(pMessage, 0);
    }

    /**
     * Changes the text of the current loader without showing it; pair it with StatusView(true,
     * ...) to make it visible. When seconds > 0, a countdown appends the seconds left and hides
     * the loader at the end. Nothing happens while MessageView is still null, so no timer starts
     * either.
     */
    public void publishStatus(final String pMessage, final int seconds) {
        try {
            // An earlier countdown stops first, so its ticks cannot overwrite the new message.
            if (activeTimer != null) {
                activeTimer.cancel();
                activeTimer = null;
            }
        } catch (Throwable ex) {
            Log.e(TAG, "Error in activeTimer", ex);
        }

        try {
            if (contextActivity == null || !UIUtils.isContextActive(contextActivity)) return;
            mainHandler.post(() -> {
                try {
                    if (MessageView != null) {
                        MessageView.setText(Utils.fromHtml(pMessage));
                        if (seconds > 0) {
                            // Runs for seconds*1000 ms with a tick every 1000 ms, and the long
                            // multiply avoids int overflow for large counts. With seconds = 5, a
                            // tick with 3400 ms left shows 3 seconds remaining, and a tick with
                            // under 1000 ms left shows the bare message.
                            activeTimer = new CountDownTimer(seconds * 1000L, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        // Stops counting once the Activity is finishing or the
                                        // loader was hidden or dropped, so a closed loader is
                                        // never written to.
                                        if (contextActivity.isFinishing() || StatusDialog == null || !StatusDialog.isShowing()) {
                                            this.cancel();
                                            return;
                                        }
                                        long secondsRemaining = millisUntilFinished / 1000;
                                        if (secondsRemaining > 0) {
                                            MessageView.setText(Utils.fromHtml(pMessage + "<br/><br/><small><i><b>" + secondsRemaining + " seconds</b> remaining</i></small>"));
                                        } else {
                                            MessageView.setText(Utils.fromHtml(pMessage));
                                        }
                                    } catch (Throwable ex) {
                                        Log.e(TAG, "Error in publishStatus timer tick", ex);
                                    }
                                }
                                @Override
                                public void onFinish() {
                                    // Marks that no countdown is active, then hides the loader,
                                    // which also nulls StatusDialog.
                                    activeTimer = null;
                                    StatusView(false, "");
                                }
                            }.start();
                        }
                    }
                } catch (Throwable ex) {
                    Log.e(TAG, "Error in publishStatus UI thread", ex);
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "Error in publishStatus", t);
        }
    }

    /**
     * Shared builder for the one-button popups. title and message are HTML, and message gets
     * getMsgExtras appended. The speak button reads speech, or the message without the footer when
     * speech is null. iconResId 0 or showIcon false hides the icon, soundResId 0 plays nothing,
     * autoClose lets setting 71 close the popup, and callback may be null.
     */
    private void showGenericDialog(String title, String message, String speech,
                                   int iconResId, int soundResId, boolean showIcon, boolean autoClose,
                                   final DialogListenerCallback callback) {
        // Returns without posting while the Activity is finishing, so the callback is then never
        // called.
        if (contextActivity == null || contextActivity.isFinishing()) return;

        mainHandler.post(() -> {
            try {
                if (!SPEECH.IsReady()) SPEECH.ini(contextActivity);
                // The loader is hidden but its reference is kept, so StatusDialog can be shown
                // again later with its views intact.
                if (null != StatusDialog && StatusDialog.isShowing()) StatusDialog.dismiss();

                // Reusing one dialog means a new popup replaces the content of one already open.
                // setContentView swaps in fresh views, so old button listeners go with the old
                // views.
                if (null == dialog_success) {
                    dialog_success = new GenesisDialog(contextActivity, Gravity.CENTER);
                }
                dialog_success.setContentView(R.layout.dialog_icon_button1);

                TextView MessageView = dialog_success.findViewById(R.id.title);
                TextView MessageBody = dialog_success.findViewById(R.id.message);
                ImageView imgMain = dialog_success.findViewById(R.id.imgMain);
                ImageButton imgBtnClose = dialog_success.findViewById(R.id.btnClose);
                Button Btn1 = dialog_success.findViewById(R.id.btnYes);
                ImageButton imgBtnSpeak = dialog_success.findViewById(R.id.btnSpeak);

                // Both close controls only dismiss. onClose is reported once per dismissal by the
                // dismiss listener below.
                imgBtnClose.setOnClickListener(arg0 -> dialog_success.dismiss());
                Btn1.setText("[Ok]");
                Btn1.setOnClickListener(arg0 -> dialog_success.dismiss());

                if (showIcon && iconResId != 0) {
                    imgMain.setVisibility(View.VISIBLE);
                    imgMain.setImageDrawable(Utils.getDrawable(contextActivity, iconResId));
                } else {
                    imgMain.setVisibility(View.GONE);
                }

                // Kept final so that each countdown tick can rebuild the body from it.
                final String fullMessage = message + getMsgExtras();
                MessageBody.setText(Utils.fromHtml(fullMessage));
                MessageView.setText(Utils.fromHtml(title));

                imgBtnSpeak.setOnClickListener(v -> SPEECH.StartSpeak(speech == null ? message : speech));

                // Covers every way the popup closes, including the countdown's finish. The
                // countdown is cancelled here so it cannot tick against a closed dialog. A
                // throwing onClose is logged rather than passed on.
                dialog_success.setOnDismissListener(dialogInterface -> {
                    if (activeTimer != null) {
                        activeTimer.cancel();
                        activeTimer = null;
                    }
                    if (callback != null) {
                        try {
                            callback.onClose();
                        } catch (Throwable t) {
                            Log.e(TAG, "Error in callback onClose", t);
                        }
                    }
                });

                // Runs each time the dialog is shown. It plays the tone when soundResId is not 0
                // and setting 916 is Y, then starts the auto-close countdown.
                dialog_success.setOnShowListener(dialog -> {
                    if (soundResId != 0 && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 916).equalsIgnoreCase("Y")) {
                        PlaySound(soundResId);
                    }
                    // Setting 71 is the countdown length in seconds, parsed with Utils.String2Int.
                    // A value of 8 gives an 8000 ms timer that shows the whole seconds left under
                    // the message and dismisses the popup at the end.
                    long seconds = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 71));
                    if (autoClose && seconds > 0) {
                        // Replaces any countdown left over from the loader or an earlier popup.
                        if (activeTimer != null) activeTimer.cancel();
                        activeTimer = new CountDownTimer(seconds * 1000L, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    // Stops ticking once the popup is closed or dropped, or the
                                    // Activity is finishing.
                                    if (contextActivity.isFinishing() || dialog_success == null || !dialog_success.isShowing()) {
                                        this.cancel();
                                        return;
                                    }
                                    long secondsRemaining = millisUntilFinished / 1000;
                                    MessageBody.setText(Utils.fromHtml(fullMessage + "<br/><br/><small><i><b>" + secondsRemaining + " seconds</b> remaining</i></small>"));
                                } catch (Throwable t) {
                                    Log.e(TAG, "Error in timer tick", t);
                                }
                            }
                            @Override
                            public void onFinish() {
                                try {
                                    // Dismissing here fires the dismiss listener, so the caller's
                                    // onClose runs after a timeout just as it does after a tap.
                                    if (dialog_success != null && dialog_success.isShowing()) {
                                        dialog_success.dismiss();
                                    }
                                } catch (Throwable t) {
                                    Log.e(TAG, "Error dismissing dialog on timeout", t);
                                }
                            }
                        }.start();
                    }
                });

                // When the dialog's context is no longer active, the popup is skipped silently and
                // onClose is not called.
                if (Utils.isContextActive(dialog_success.getContext())) {
                    dialog_success.show();
                }
            } catch (Throwable t) {
                Log.e(TAG, "Error showing generic dialog", t);
                // Build errors reach the caller through onError when a callback was given.
                if (callback != null) callback.onError(t);
            }
        });
    }

    /**
     * Plays a raw resource through the shared pool at full left and right volume, priority 1, no
     * loop and normal rate. A tone loaded before plays at once through its id in soundMap;
     * otherwise it is loaded first. Does nothing when soundPool is null.
     */
    public void PlaySound(final int rawResId) {
        if (soundPool == null) return;
        try {
            int sampleId = soundMap.get(rawResId, -1);

            if (sampleId != -1) {
                soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
            } else {
                // Loading is asynchronous. Only a load that reports status 0 is cached and played,
                // so a failed load is tried again on the next call.
                soundPool.setOnLoadCompleteListener((sp, loadedId, status) -> {
                    if (status == 0) {
                        soundMap.put(rawResId, loadedId);
                        soundPool.play(loadedId, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                });
                soundPool.load(contextActivity, rawResId, 1);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error playing sound", t);
        }
    }

    /**
     * Info popup with the authorisation icon, no tone and no auto-close. The message itself is
     * what gets spoken.
     */
    public void InfoDialog(String title, String message, DialogListenerCallback callback) {
        showGenericDialog(title, message, message, R.drawable.authorisation, 0, true, false, callback);
    }
    /**
     * Same as InfoDialog, but with the icon hidden.
     */
    public void InfoDialogNoIcon(String title, String message, DialogListenerCallback callback) {
        showGenericDialog(title, message, message, 0, 0, false, false, callback);
    }

    /**
     * Info popup that plays the message tone and speaks speech instead of the message.
     */
    public void InfoDialog(String title, String message, String speech, DialogListenerCallback callback) {
        showGenericDialog(title, message, speech, R.drawable.authorisation, messageSoundId(), true, false, callback);
    }

    /**
     * Success popup titled with the app name, using the success icon and tone. AutoClose lets
     * setting 71 close it.
     */
    public void SuccessDialog(boolean AutoClose, String pMessage, DialogListenerCallback callback) {
        showGenericDialog(contextActivity.getString(R.string.app_name), pMessage, pMessage, R.drawable.good_quality_100px, successSoundId(), true, AutoClose, callback);
    }

    /**
     * Auto-closes by default.
     */
    public void SuccessDialog(String pMessage, DialogListenerCallback callback) {
        SuccessDialog(true, pMessage, callback);
    }

    /**
     * Variant with separate speech text.
     */
    public void SuccessDialog(boolean AutoClose, String pMessage, String speech, DialogListenerCallback callback) {
        showGenericDialog(contextActivity.getString(R.string.app_name), pMessage, speech, R.drawable.good_quality_100px, successSoundId(), true, AutoClose, callback);
    }

    /**
     * Success popup that auto-closes and ignores both close and error.
     */
    public void SuccessDialog(String pMessage) {
        SuccessDialog(true, pMessage, new DialogListenerCallback() {
            @Override public void onClose() {}
            @Override public void onError(Throwable e) {}
        });
    }

    /**
     * Warning popup with the warning icon. It plays the error tone, as there is no separate
     * warning tone.
     */
    public void WarningDialog(boolean AutoClose, String pMessage, DialogListenerCallback callback) {
        showGenericDialog(contextActivity.getString(R.string.app_name), pMessage, pMessage, R.drawable.warning, errorSoundId(), true, AutoClose, callback);
    }

    /**
     * Warning popup with a caller-supplied title.
     */
    public void WarningDialog(boolean AutoClose, String pTitle, String pMessage, DialogListenerCallback callback) {
        showGenericDialog(pTitle, pMessage, pMessage, R.drawable.warning, errorSoundId(), true, AutoClose, callback);
    }

    /**
     * Error popup with the app-name title, the error icon and the error tone.
     */
    public void ErrorDialog(boolean AutoClose, String pMessage, DialogListenerCallback callback) {
        showGenericDialog(contextActivity.getString(R.string.app_name), pMessage, pMessage, R.drawable.error_100px, errorSoundId(), true, AutoClose, callback);
    }

    /**
     * Defaults to auto-close.
     */
    public void ErrorDialog(String pMessage, DialogListenerCallback callback) {
        ErrorDialog(true, pMessage, callback);
    }

    public void ErrorDialog(boolean AutoClose, String pMessage, String speech, DialogListenerCallback callback) {
        showGenericDialog(contextActivity.getString(R.string.app_name), pMessage, speech, R.drawable.error_100px, errorSoundId(), true, AutoClose, callback);
    }

    /**
     * Auto-closing error that ignores the outcome. This class uses it for supervisor and access
     * errors and for failures in the version prompt.
     */
    public void ErrorDialog(String pMessage) {
        ErrorDialog(true, pMessage, new DialogListenerCallback() {
            @Override public void onClose() {}
            @Override public void onError(Throwable e) {}
        });
    }

    /**
     * Auto-closing error that speaks speech instead of the message.
     */
    public void ErrorDialog(String pMessage, String speech) {
        showGenericDialog(contextActivity.getString(R.string.app_name), pMessage, speech, R.drawable.error_100px, errorSoundId(), true, true, new DialogListenerCallback() {
            @Override public void onClose() {}
            @Override public void onError(Throwable e) {}
        });
    }

    public void ErrorDialog(Context c, String pMessage) {
        ErrorDialog(pMessage);
    }

    /**
     * Error popup with a caller-supplied title; it always auto-closes.
     */
    public void ErrorDialog(String pTitle, String pMessage, DialogListenerCallback callback) {
        showGenericDialog(pTitle, pMessage, pMessage, R.drawable.error_100px, errorSoundId(), true, true, callback);
    }

    /**
     * Shows a payment error with Cancel and Bypass buttons. Cancel dismisses and calls onClose,
     * while the close icon only dismisses. Bypass depends on access entry 10 in the user and
     * supervisor access maps, and db is used only for the supervisor sign-in.
     */
    public void PaymentErrorDialog(String pMessage, hubDB db, final PayDialogListenerCallback callback) {
        if (contextActivity == null || contextActivity.isFinishing()) return;

        mainHandler.post(() -> {
            try {
                if (!SPEECH.IsReady()) SPEECH.ini(contextActivity);
                // Hides the loader but keeps its reference for later use.
                if (null != StatusDialog && StatusDialog.isShowing()) StatusDialog.dismiss();

                // This prompt has its own field, so access errors raised from Bypass open in
                // dialog_success on top of it instead of replacing it.
                if (null == dialog_pay_error) {
                    dialog_pay_error = new GenesisDialog(contextActivity, Gravity.CENTER);
                }
                dialog_pay_error.setContentView(R.layout.dialog_icon_button2);

                TextView MessageView = dialog_pay_error.findViewById(R.id.title);
                TextView MessageBody = dialog_pay_error.findViewById(R.id.message);
                ImageView imgMain = dialog_pay_error.findViewById(R.id.imgMain);
                ImageButton imgBtnClose = dialog_pay_error.findViewById(R.id.btnClose);
                Button Btn1 = dialog_pay_error.findViewById(R.id.btn1);
                Button Btn2 = dialog_pay_error.findViewById(R.id.btn2);

                imgBtnClose.setOnClickListener(arg0 -> dialog_pay_error.dismiss());

                Btn1.setText("Cancel");
                Btn2.setText("Bypass");
                Btn1.setVisibility(View.VISIBLE);
                Btn2.setVisibility(View.VISIBLE);

                // Icons are drawn above each button's text.
                Btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(contextActivity, R.drawable.cloud_error_32), null, null);
                Btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(contextActivity, R.drawable.safe_ok32), null, null);
                imgMain.setImageDrawable(Utils.getDrawable(contextActivity, R.drawable.tv_error96));

                Btn1.setOnClickListener(arg0 -> {
                    dialog_pay_error.dismiss();
                    if (callback != null) callback.onClose();
                });

                Btn2.setOnClickListener(arg0 -> {
                    // Entry 10 equal to Y in either map allows the bypass at once (see the else
                    // branch). Otherwise a user entry of S asks a supervisor to sign in, and any
                    // other value shows an access error.
                    if (!Utils.Number_Map_String(GENESIS.USER_APP_Access, 10).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_APP_Access, 10).equalsIgnoreCase("Y")) {
                        if (Utils.Number_Map_String(GENESIS.USER_APP_Access, 10).equalsIgnoreCase("S")) {
                            // The sign-in result arrives in args: code 0 at index 0 means success,
                            // and index 1 holds the text shown on failure.
                            GENESIS.SupervisorSignIn(contextActivity, db, "", "APP", 10, null, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(@NonNull SparseArray<String> args) {
                                    if (Utils.Number_Map_String(args, 0).equalsIgnoreCase("0")) {
                                        // After a successful sign-in, the supervisor map's entry
                                        // 10 must still read Y. If it does not, the prompt stays
                                        // open with no message.
                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_APP_Access, 10).equalsIgnoreCase("Y")) {
                                            dialog_pay_error.dismiss();
                                            if (callback != null) callback.onBypass("");
                                        }
                                    } else ErrorDialog("[Supervisor]::" + Utils.Number_Map_String(args, 1));
                                }
                                @Override
                                public void onActionError(Throwable e) {
                                    if (callback != null) callback.onError(e);
                                }
                            });
                        } else {
                            ErrorDialog("You Don't Have Access Rights For <b>Bypass Payment Verification</b><br/><h2>Access Error</h2>Module: <strong>APP</strong><br/>Number: <strong>10</strong>");
                        }
                    } else {
                        dialog_pay_error.dismiss();
                        if (callback != null) callback.onBypass("");
                    }
                });

                // The body is the message plus the footer, and the title is the app name.
                MessageBody.setText(Utils.fromHtml(pMessage + getMsgExtras()));
                MessageView.setText(Utils.fromHtml(contextActivity.getResources().getString(R.string.app_name)));

                // Same tone rule as the error popups: setting 916 must be Y, and setting 977 names
                // the raw file, with error_tone as the default.
                dialog_pay_error.setOnShowListener(dialog -> {
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 916).equalsIgnoreCase("Y")) {
                        int s_id = 0;
                        try {
                            String name = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 977);
                            if (name.isEmpty()) name = "error_tone";
                            s_id = contextActivity.getResources().getIdentifier(name, "raw", contextActivity.getPackageName());
                            if (s_id <= 0) s_id = R.raw.error_tone;
                        } catch (Throwable t) {
                            Log.e("SOUND_ERROR", t.getMessage());
                        }
                        PlaySound(s_id);
                    }
                });

                if (Utils.isContextActive(dialog_pay_error.getContext())) dialog_pay_error.show();
            } catch (Throwable t) {
                Log.e(TAG, "Error in PaymentErrorDialog", t);
                if (callback != null) callback.onError(t);
            }
        });
    }

    /**
     * Simple preview showing a title and a bitmap, with no caption or buttons. An empty Title
     * shows the app name instead.
     */
    public void ImageDialog(String Title, Bitmap bitmap) {
        if (contextActivity == null) return;

        mainHandler.post(() -> {
            try {
                if (null != StatusDialog && StatusDialog.isShowing()) StatusDialog.dismiss();
                if (null == dialogX) {
                    dialogX = new GenesisDialog(contextActivity, Gravity.CENTER);
                }
                dialogX.setContentView(R.layout.dialog_img);
                // Clears a dismiss listener left on dialogX by an earlier prompt, so closing this
                // preview calls no one else's onClose.
                dialogX.setOnDismissListener(null);
                TextView MessageView = dialogX.findViewById(R.id.title);
                TextView imgMsg = dialogX.findViewById(R.id.imgMsg);
                ImageView imgPreview = dialogX.findViewById(R.id.imgPreview);
                ImageButton imgBtnClose = dialogX.findViewById(R.id.btnClose);
                imgBtnClose.setOnClickListener(arg0 -> dialogX.dismiss());
                imgMsg.setVisibility(View.GONE);
                imgPreview.setImageBitmap(bitmap);
                MessageView.setText(Utils.fromHtml(Title.isEmpty() ? contextActivity.getResources().getString(R.string.app_name) : Title));
                if (Utils.isContextActive(dialogX.getContext())) dialogX.show();
            } catch (Throwable ex) {
                ex.fillInStackTrace();
            }
        });
    }

    /**
     * Preview with the caption Msg and optional action buttons: Share shows both share buttons and
     * Print shows the print button. callback is called directly in each listener and in the catch,
     * so it must not be null.
     */
    public void ImageDialog(String Title, Bitmap bitmap, String Msg, boolean Share, boolean Print, final DialogImageListenerCallback callback) {
        if (contextActivity == null) return;

        mainHandler.post(() -> {
            try {
                if (null != StatusDialog && StatusDialog.isShowing()) StatusDialog.dismiss();
                if (null == dialogX) {
                    dialogX = new GenesisDialog(contextActivity, Gravity.CENTER);
                }
                dialogX.setContentView(R.layout.dialog_img);

                TextView MessageView = dialogX.findViewById(R.id.title);
                TextView imgMsg = dialogX.findViewById(R.id.imgMsg);
                View imgButtons = dialogX.findViewById(R.id.imgButtons);
                Button btnShareImg = dialogX.findViewById(R.id.btnShareImg);
                Button btnShareTxt = dialogX.findViewById(R.id.btnShareText);
                Button btnPrint = dialogX.findViewById(R.id.btnPrint);

                imgMsg.setVisibility(View.VISIBLE);
                imgButtons.setVisibility(View.VISIBLE);
                btnShareImg.setVisibility(Share ? View.VISIBLE : View.GONE);
                btnShareTxt.setVisibility(Share ? View.VISIBLE : View.GONE);
                btnPrint.setVisibility(Print ? View.VISIBLE : View.GONE);

                ImageView imgPreview = dialogX.findViewById(R.id.imgPreview);
                ImageButton imgBtnClose = dialogX.findViewById(R.id.btnClose);

                imgBtnClose.setOnClickListener(arg0 -> dialogX.dismiss());
                imgPreview.setImageBitmap(bitmap);
                imgMsg.setText(Utils.fromHtml(Msg));
                MessageView.setText(Utils.fromHtml(Title.isEmpty() ? contextActivity.getResources().getString(R.string.app_name) : Title));

                // onClose runs on every dismissal of this preview. A throwing onClose is
                // swallowed.
                dialogX.setOnDismissListener(dialog -> {
                    try {
                        callback.onClose();
                    } catch (Throwable t) {
                        t.fillInStackTrace();
                    }
                });

                // The action buttons do not dismiss the preview, so the caller decides whether it
                // stays open.
                btnPrint.setOnClickListener(view -> callback.onPrint());
                btnShareImg.setOnClickListener(view -> callback.onShareImage());
                btnShareTxt.setOnClickListener(view -> callback.onShareText());

                if (Utils.isContextActive(dialogX.getContext())) dialogX.show();
            } catch (Throwable ex) {
                callback.onError(ex);
            }
        });
    }

    /**
     * Shows a diary entry. The HTML body is built on an io thread because DEB and CRD accounts are
     * looked up in db, and the dialog is then built on the main thread. The text fields of data
     * are read with isEmpty, so they must be non-null, and a null data shows nothing.
     */
    public void OpenDiary(SYSDIARY data, accountDB db, DialogListenerCallback callback) {
        if (contextActivity == null || data == null) return;

        Observable.fromCallable(() -> {
            StringBuilder msg = new StringBuilder();

            // Each header line appears only when its field has text. NOTEPAD is always added last
            // as its own paragraph.
            if (!data.DUEDATE.isEmpty()) {
                msg.append("Due Date: <b>").append(data.DUEDATE).append("</b><br/>");
            }

            if (!data.ACCOUNT.isEmpty()) {
                // Today's date, formatted with GENESIS.APFormat and parsed to an int, is the date
                // passed to the master-record lookups.
                final int date = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                // MODCODE picks the lookup: DEB shows the customer name, CRD the supplier name,
                // and any other module the raw account code. A lookup that returns null also falls
                // back to the code.
                switch (data.MODCODE) {
                    case "DEB":
                        DEBMaster macc = db.getDEBMaster(data.CO, data.BRANCH, data.ACCOUNT, date, "");
                        msg.append("Customer: <b>").append((null != macc ? macc.Name : data.ACCOUNT)).append("</b><br/>");
                        break;
                    case "CRD":
                        CRDMaster vacc = db.getCRDMaster(data.CO, data.BRANCH, data.ACCOUNT, date);
                        msg.append("Supplier: <b>").append((null != vacc ? vacc.Name : data.ACCOUNT)).append("</b><br/>");
                        break;
                    default:
                        msg.append("Account: <b>").append(data.ACCOUNT).append("</b><br/>");
                        break;
                }
            }

            if (!data.MODCODE.isEmpty()) {
                msg.append("Module Code: <b>").append(data.MODCODE).append("</b><br/>");
            }

            if (!data.USERCODE.isEmpty()) {
                msg.append("Usercode: <b>").append(data.USERCODE).append("</b><br/>");
            }

            if (!data.CREATEDATE.isEmpty()) {
                msg.append("Created Time: <b>").append(data.CREATEDATE).append(" ").append(data.CREATETIME).append("</b><br/>");
            }

            if (!data.CREATEUSER.isEmpty()) {
                msg.append("Created by: <b>").append(data.CREATEUSER).append("</b><br/>");
            }

            msg.append("<p>").append(data.NOTEPAD).append("</p><br/>");
            return msg.toString();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(msg -> {
                    try {
                        if (!SPEECH.IsReady()) {
                            SPEECH.ini(contextActivity);
                        }
                        // Hides the loader but keeps its reference, as the other popups do.
                        if (null != StatusDialog && StatusDialog.isShowing()) StatusDialog.dismiss();

                        if (null == dialog_success) {
                            dialog_success = new GenesisDialog(contextActivity, Gravity.CENTER);
                        }

                        // Shares dialog_success with the one-button popups, so a diary note
                        // replaces any such popup that is open.
                        dialog_success.setContentView(R.layout.dialog_icon_button1);

                        TextView MessageView = dialog_success.findViewById(R.id.title);
                        TextView MessageBody = dialog_success.findViewById(R.id.message);
                        ImageView imgMain = dialog_success.findViewById(R.id.imgMain);
                        ImageButton imgBtnClose = dialog_success.findViewById(R.id.btnClose);
                        Button Btn1 = dialog_success.findViewById(R.id.btnYes);
                        ImageButton imgBtnSpeak = dialog_success.findViewById(R.id.btnSpeak);

                        imgBtnClose.setOnClickListener(arg0 -> dialog_success.dismiss());
                        Btn1.setText("[Ok]");
                        imgMain.setImageDrawable(Utils.getDrawable(contextActivity, R.drawable.authorisation));
                        Btn1.setOnClickListener(arg0 -> dialog_success.dismiss());
                        // Clears the show listener left by showGenericDialog, so a diary note
                        // plays no tone and starts no auto-close countdown.
                        dialog_success.setOnShowListener(null);
                        MessageBody.setText(Utils.fromHtml(msg));
                        MessageView.setText(Utils.fromHtml(data.TITLE));
                        // The speak button reads the built HTML string as it stands, with no
                        // footer.
                        imgBtnSpeak.setOnClickListener(v -> SPEECH.StartSpeak(msg));

                        // The dismiss listener is set only when the dialog is about to be shown.
                        // callback must be non-null, although a throwing onClose is swallowed.
                        if (Utils.isContextActive(dialog_success.getContext())) {
                            dialog_success.setOnDismissListener(arg0 -> {
                                try {
                                    callback.onClose();
                                } catch (Throwable t) {
                                    t.fillInStackTrace();
                                }
                            });

                            dialog_success.show();
                        }
                    } catch (Throwable ee) {
                        // Errors from this step and from the io step appear as a long Toast
                        // instead of reaching the callback.
                        Toast.makeText(contextActivity, ee.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, error -> Toast.makeText(contextActivity, error.getMessage(), Toast.LENGTH_LONG).show());
    }

    /**
     * Prompts for an app update. versionName is the body text, and versionNotes become the What's
     * New text. storeUrl drives the Google button, and manualUrl with versionName_ go to
     * GENESIS.DownloadApp. Every dismissal calls callback.onClose and failures go to
     * callback.onError, so callback must not be null.
     */
    public void NewVersionDialog(MyAppActivity activity, hubDB db, String versionName, List<AppNote> versionNotes, String versionName_, String storeUrl, String manualUrl, ActivityResultLauncher<Intent> startForResult, DialogListenerCallback callback) {
        if (activity == null) return;
        mainHandler.post(() -> {
            try {
                StringBuilder notes = new StringBuilder();
                // Notes are joined as HTML paragraphs. With no notes the string stays empty, and
                // the What's New button is hidden.
                if (!versionNotes.isEmpty()) notes.append("<br/>");
                for (AppNote note : versionNotes) {
                    notes.append("<p>").append(note.NOTES).append("</p>");
                }

                // The activity argument is used only when dialogX is first built. Drawables still
                // come from this instance's Activity.
                if (null == dialogX) {
                    dialogX = new GenesisDialog(activity, Gravity.CENTER);
                }
                dialogX.setContentView(R.layout.dialog_new_version);

                TextView MessageView = dialogX.findViewById(R.id.title);
                TextView MessageBody = dialogX.findViewById(R.id.message);
                ImageView imgMain = dialogX.findViewById(R.id.imgMain);
                ImageButton imgBtnClose = dialogX.findViewById(R.id.btnClose);
                Button Btn1 = dialogX.findViewById(R.id.btn1);
                Button Btn2 = dialogX.findViewById(R.id.btn2);
                Button Btn3 = dialogX.findViewById(R.id.btnInfo);
                Button Btn4 = dialogX.findViewById(R.id.btnIgnore);
                imgBtnClose.setOnClickListener(view -> dialogX.dismiss());
                Btn2.setText("Google");
                Btn1.setText("Manual");
                Btn3.setText("What's New?");
                Btn4.setText("Ignore");
                Btn3.setVisibility(notes.toString().isEmpty() ? View.GONE : View.VISIBLE);
                Btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(contextActivity, R.drawable.google_play_style_svgrepo_com), null, null);
                Btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(contextActivity, R.drawable.download_accent), null, null);
                imgMain.setImageDrawable(Utils.getDrawable(contextActivity, R.drawable.doc_versions_accent));
                // Tapping the main image opens a Downloads folder. Read and write storage grants
                // decide Access, and from API 30 (R) Access means all-files access instead.
                // Missing grants are requested with request code 786, but the folder opens at once
                // under the current state: the public Downloads when Access is true, otherwise the
                // app's own Downloads directory.
                imgMain.setOnClickListener(view -> {
                    try {
                        boolean Reader = (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                        boolean Writer = (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                        boolean Access = (Reader && Writer);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Access = Environment.isExternalStorageManager();
                        }
                        if (!(Reader && Writer)) {
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
                        }
                        Utils.OpenFolder(activity, (Access ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() : Objects.requireNonNull(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).getPath()));
                    } catch (Throwable e) {
                        ErrorDialog(e.getMessage());
                    }
                });

                Btn1.setVisibility(View.VISIBLE);
                // The store button appears only when a store link exists. It dismisses first,
                // which calls onClose, and then opens storeUrl with ACTION_VIEW through the result
                // launcher.
                Btn2.setVisibility(storeUrl.isEmpty() ? View.GONE : View.VISIBLE);
                Btn2.setOnClickListener(view -> {
                    dialogX.dismiss();
                    try {
                        Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                        startForResult.launch(openBrowserIntent);
                    } catch (Throwable e) {
                        callback.onError(e);
                    }
                });

                // Tap and long-press both download from manualUrl. DownloadApp's first argument is
                // false for a tap and true for a long-press.
                Btn1.setOnClickListener(view -> {
                    try {
                        dialogX.dismiss();
                        GENESIS.DownloadApp(false, activity, manualUrl, versionName_, startForResult);
                    } catch (Throwable e) {
                        callback.onError(e);
                    }
                });

                Btn1.setOnLongClickListener(view -> {
                    try {
                        dialogX.dismiss();
                        GENESIS.DownloadApp(true, activity, manualUrl, versionName_, startForResult);
                    } catch (Throwable e) {
                        callback.onError(e);
                    }
                    // Returning true consumes the long-press, so the tap handler does not also
                    // run.
                    return true;
                });

                // Ignore stores setting 891 as Y both in the database and in the in-memory
                // settings map, so the change holds for this session without reloading settings.
                Btn4.setOnClickListener(view -> {
                    try {
                        dialogX.dismiss();
                        db.updateAppParam("SYS", "SYS", 891, "Y");
                        GENESIS.SYSTEM_SETTINGS.put(891, "Y");
                    } catch (Throwable e) {
                        callback.onError(e);
                    }
                });

                // Marks every note with STATUS 9 and saves each through db, then shows the notes
                // in an info popup. That popup uses dialog_success, so the version prompt stays
                // open beneath it.
                Btn3.setOnClickListener(view -> {
                    try {
                        for (AppNote note : versionNotes) {
                            note.STATUS = "9";
                            db.updateAppNote(note, true);
                        }
                        InfoDialog("What's New", notes.toString(), new DialogListenerCallback() {
                            @Override public void onClose() {}
                            @Override public void onError(Throwable e) {}
                        });
                    } catch (Throwable e) {
                        callback.onError(e);
                    }
                });

                MessageBody.setText(Utils.fromHtml(versionName));
                MessageView.setText(Utils.fromHtml(contextActivity.getResources().getString(R.string.app_name)));

                // The listener is set just before show. When the context is inactive, nothing is
                // shown and onClose is not called.
                if (Utils.isContextActive(dialogX.getContext())) {
                    dialogX.setOnDismissListener(dialog -> callback.onClose());
                    dialogX.show();
                }
            } catch (Throwable e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Opens a composer that broadcasts a text to the shop's devices. Device rows for the current
     * profile's CO and BRANCH load on an io thread, and the dialog is built on the main thread.
     * With isMaximizedInput false, tapping the field opens Utils.OpenFullKeyboard and a confirmed
     * entry is sent at once; with true, the field takes normal soft-keyboard typing.
     */
    public void BroadcastMessage(boolean isMaximizedInput, hubDB db, Context context) {
        if (context == null || contextActivity == null) return;

        Observable.fromCallable(() -> {
            List<vcAPPDevice> appDevices = new ArrayList<>();
            if (null != GENESIS.CurrentProfile) {
                // Without a current profile, the list holds only the All My Devices row.
                appDevices = db.searchAPPDevice(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", 0, 0);
            }
            // The first row has an empty token, and the send button turns that into a shop-wide
            // target.
            appDevices.add(0, new vcAPPDevice("", "All My Devices"));
            return appDevices;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(appDevices -> {
                    try {
                        String ShopCode = "Broadcasting message to connected devices.<br/>";
                        if (null != GENESIS.CurrentProfile) {
                            ShopCode = "Broadcasting message to connected devices.<br/>Shop Code: <b>" + GENESIS.CurrentProfile.S2SCODE + "</b>";
                        }

                        if (null == dialogX) {
                            // The context argument is used only when dialogX does not exist yet.
                            // An existing dialogX is reused with whatever context it was built
                            // with.
                            dialogX = new GenesisDialog(context, Gravity.CENTER);
                        }
                        dialogX.setContentView(R.layout.dlg_broadcast_message);

                        TextView MessageView = dialogX.findViewById(R.id.title);
                        TextView MessageBody = dialogX.findViewById(R.id.message);

                        NoImeEditText txtMessage = dialogX.findViewById(R.id.txtMessage);
                        ImageButton imgBtnClose = dialogX.findViewById(R.id.btnClose);
                        Button Btn1 = dialogX.findViewById(R.id.button);
                        Spinner spTarget = dialogX.findViewById(R.id.spTarget);
                        spTarget.setAdapter(new spAppDeviceAdapter(contextActivity, R.layout.combo_item, R.id.txtTitle, appDevices));

                        imgBtnClose.setOnClickListener(arg0 -> dialogX.dismiss());
                        // Clears a leftover dismiss listener, so closing the composer calls no
                        // earlier onClose.
                        dialogX.setOnDismissListener(null);

                        if (!isMaximizedInput) {
                            txtMessage.setOnClickListener(view -> {
                                try {
                                    Utils.OpenFullKeyboard(context, txtMessage, false, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(@NonNull SparseArray<String> args) {
                                            String _Code = Utils.Number_Map_String(args, 0);
                                            String _Reply = Utils.Number_Map_String(args, 1);
                                            String _Data = Utils.Number_Map_String(args, 2);
                                            // Code 0 means the keyboard returned text at index 2.
                                            // That text goes into the field and is sent straight
                                            // away through the send button's handler. Any other
                                            // code toasts the reply at index 1.
                                            if (_Code.equalsIgnoreCase("0")) {
                                                txtMessage.setText(_Data);
                                                Btn1.performClick();
                                            } else {
                                                Toast.makeText(context, _Reply, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        @Override
                                        public void onActionError(Throwable e) {
                                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } catch (Throwable ex) {
                                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            // Lets the field take typing directly from the soft keyboard.
                            txtMessage.setInputType(InputType.TYPE_CLASS_TEXT);
                            txtMessage.setFocusableInTouchMode(true);
                            txtMessage.setFocusable(true);
                            txtMessage.setShowSoftInputOnFocus(true);
                        }

                        Btn1.setOnClickListener(view -> {
                            try {
                                // A picked device with a token becomes clients/ followed by the
                                // token, so token abc gives clients/abc. Otherwise the target is
                                // the profile's S2SCODE, or empty when there is no profile.
                                String Target = "";
                                if (spTarget.getSelectedItem() != null) {
                                    vcAPPDevice target = (vcAPPDevice) spTarget.getSelectedItem();
                                    if (target != null && !target.TOKEN.isEmpty()) {
                                        Target = "clients/" + target.TOKEN;
                                    }
                                }

                                if (Target.isEmpty()) {
                                    if (null != GENESIS.CurrentProfile)
                                        Target = GENESIS.CurrentProfile.S2SCODE;
                                }

                                String Message = txtMessage.getText().toString();

                                // Empty text is refused with a Toast, and the composer stays open.
                                if (Message.isEmpty()) {
                                    Toast.makeText(context, "There is no message to send.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Publishes only when the messaging helper exists, is enabled and
                                // has its service. Otherwise a Toast explains and nothing is sent.
                                if (null != GENESIS.mqttServiceHelper && GENESIS.mqttServiceHelper.mqtt_enabled && null != GENESIS.mqttServiceHelper.myService) {
                                    // The payload is a flat JSON object: ACTION INFO, the sender
                                    // device, CO and BRANCH when a profile exists, the send time
                                    // from GENESIS.DTO, the message, IS_NOTIFICATION Y, the
                                    // library's app_name as TITLE, the user, the device name and
                                    // the coordinates. Null text becomes an empty string, and a
                                    // null coordinate becomes 0.
                                    JsonObject root = new JsonObject();
                                    root.add("ACTION", new JsonPrimitive("INFO"));
                                    root.add("SENDER_DEVICE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.DEVICE_ID, "")));
                                    if (null != GENESIS.CurrentProfile) {
                                        root.add("CO", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CurrentProfile.CO, "")));
                                        root.add("BRANCH", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CurrentProfile.BRANCH, "")));
                                    }
                                    root.add("TASK_TIME", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.DTO.format(new Date()), "")));
                                    root.add("MESSAGE", new JsonPrimitive(Message));
                                    root.add("IS_NOTIFICATION", new JsonPrimitive("Y"));
                                    root.add("TITLE", new JsonPrimitive(Objects.requireNonNullElse(context.getString(com.sunmi.library.R.string.app_name), "")));
                                    root.add("USERCODE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CURRENT_USERCODE, "")));
                                    root.add("DEVICE_NAME", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.DEVICE_NAME, "")));
                                    root.add("LATITUDE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.LATITUDE, 0)));
                                    root.add("LONGITUDE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.LONGITUDE, 0)));
                                    GENESIS.mqttServiceHelper.publishMessage(Target, root.toString());
                                    // The composer closes only after publishMessage returns. If it
                                    // throws, the composer stays open and shows a Toast.
                                    dialogX.dismiss();
                                } else Toast.makeText(context, "The messaging service is not running.", Toast.LENGTH_LONG).show();
                            } catch (Throwable ex) {
                                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                                ex.fillInStackTrace();
                            }
                        });

                        // The body names the shop code whenever a profile exists.
                        MessageBody.setText(Utils.fromHtml(ShopCode));
                        MessageView.setText(Utils.fromHtml("Broadcast Message"));

                        if (Utils.isContextActive(dialogX.getContext())) {
                            dialogX.show();
                        }
                    } catch (Throwable ee) {
                        ee.fillInStackTrace();
                        Toast.makeText(context, ee.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, error -> Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show());
    }

    /**
     * Same composer, but a non-empty Token addresses one recipient. The database is not read, the
     * target picker is hidden, and the message goes to Token as given, without the clients/
     * prefix. An empty Token behaves like the overload above.
     */
    public void BroadcastMessage(boolean isMaximizedInput, final String Token, hubDB db, Context context) {
        if (context == null || contextActivity == null) return;

        Observable.fromCallable(() -> {
            List<vcAPPDevice> appDevices = new ArrayList<>();
            // Returns the empty list, so the picker is never filled for a direct send.
            if (!Token.isEmpty()) return appDevices;
            if (null != GENESIS.CurrentProfile) {
                appDevices = db.searchAPPDevice(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", 0, 0);
            }
            appDevices.add(0, new vcAPPDevice("", "All My Devices"));
            return appDevices;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(appDevices -> {
                    try {
                        String ShopCode = "Broadcasting message to connected devices.<br/>";
                        if (null != GENESIS.CurrentProfile) {
                            ShopCode = "Broadcasting message to connected devices.<br/>Shop Code: <b>" + GENESIS.CurrentProfile.S2SCODE + "</b>";
                        }

                        if (null == dialogX) {
                            dialogX = new GenesisDialog(context, Gravity.CENTER);
                        }
                        dialogX.setContentView(R.layout.dlg_broadcast_message);

                        TextView MessageView = dialogX.findViewById(R.id.title);
                        TextView MessageBody = dialogX.findViewById(R.id.message);

                        NoImeEditText txtMessage = dialogX.findViewById(R.id.txtMessage);
                        ImageButton imgBtnClose = dialogX.findViewById(R.id.btnClose);
                        Button Btn1 = dialogX.findViewById(R.id.button);
                        Spinner spTarget = dialogX.findViewById(R.id.spTarget);
                        // vwTarget holds the picker and is hidden for a direct send.
                        View vwTarget = dialogX.findViewById(R.id.vwTarget);

                        if (Token.isEmpty()) {
                            spTarget.setAdapter(new spAppDeviceAdapter(contextActivity, R.layout.combo_item, R.id.txtTitle, appDevices));
                            vwTarget.setVisibility(View.VISIBLE);
                        } else {
                            vwTarget.setVisibility(View.GONE);
                        }

                        imgBtnClose.setOnClickListener(arg0 -> dialogX.dismiss());
                        dialogX.setOnDismissListener(null);

                        if (!isMaximizedInput) {
                            txtMessage.setOnClickListener(view -> {
                                try {
                                    Utils.OpenFullKeyboard(context, txtMessage, false, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(@NonNull SparseArray<String> args) {
                                            String _Code = Utils.Number_Map_String(args, 0);
                                            String _Reply = Utils.Number_Map_String(args, 1);
                                            String _Data = Utils.Number_Map_String(args, 2);
                                            if (_Code.equalsIgnoreCase("0")) {
                                                txtMessage.setText(_Data);
                                                Btn1.performClick();
                                            } else {
                                                Toast.makeText(context, _Reply, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        @Override
                                        public void onActionError(Throwable e) {
                                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } catch (Throwable ex) {
                                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            txtMessage.setInputType(InputType.TYPE_CLASS_TEXT);
                            txtMessage.setFocusableInTouchMode(true);
                            txtMessage.setFocusable(true);
                            txtMessage.setShowSoftInputOnFocus(true);
                        }

                        Btn1.setOnClickListener(view -> {
                            try {
                                // Token takes precedence. Only an empty Token falls back to the
                                // picked device and then to the shop code, as in the overload
                                // above.
                                String Target = Token;
                                if (Target.isEmpty()) {
                                    if (spTarget.getSelectedItem() != null) {
                                        vcAPPDevice target = (vcAPPDevice) spTarget.getSelectedItem();
                                        if (target != null && !target.TOKEN.isEmpty()) {
                                            Target = "clients/" + target.TOKEN;
                                        }
                                    }
                                    if (Target.isEmpty()) {
                                        if (null != GENESIS.CurrentProfile)
                                            Target = GENESIS.CurrentProfile.S2SCODE;
                                    }
                                }

                                String Message = txtMessage.getText().toString();
                                if (Message.isEmpty()) {
                                    Toast.makeText(context, "There is no message to send.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Same service checks and payload as the overload above, sent to
                                // the chosen target.
                                if (null != GENESIS.mqttServiceHelper && GENESIS.mqttServiceHelper.mqtt_enabled && null != GENESIS.mqttServiceHelper.myService) {
                                    JsonObject root = new JsonObject();
                                    root.add("ACTION", new JsonPrimitive("INFO"));
                                    root.add("SENDER_DEVICE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.DEVICE_ID, "")));
                                    if (null != GENESIS.CurrentProfile) {
                                        root.add("CO", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CurrentProfile.CO, "")));
                                        root.add("BRANCH", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CurrentProfile.BRANCH, "")));
                                    }
                                    root.add("TASK_TIME", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.DTO.format(new Date()), "")));
                                    root.add("MESSAGE", new JsonPrimitive(Message));
                                    root.add("IS_NOTIFICATION", new JsonPrimitive("Y"));
                                    root.add("TITLE", new JsonPrimitive(Objects.requireNonNullElse(context.getString(com.sunmi.library.R.string.app_name), "")));
                                    root.add("USERCODE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CURRENT_USERCODE, "")));
                                    root.add("DEVICE_NAME", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.DEVICE_NAME, "")));
                                    root.add("LATITUDE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.LATITUDE, 0)));
                                    root.add("LONGITUDE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.LONGITUDE, 0)));
                                    GENESIS.mqttServiceHelper.publishMessage(Target, root.toString());
                                    dialogX.dismiss();
                                } else Toast.makeText(context, "The messaging service is not running.", Toast.LENGTH_LONG).show();
                            } catch (Throwable ex) {
                                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                                ex.fillInStackTrace();
                            }
                        });

                        MessageBody.setText(Utils.fromHtml(ShopCode));
                        MessageView.setText(Utils.fromHtml("Broadcast Message"));

                        if (Utils.isContextActive(dialogX.getContext())) {
                            dialogX.show();
                        }
                    } catch (Throwable ee) {
                        ee.fillInStackTrace();
                        Toast.makeText(context, ee.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, error -> Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show());
    }
}
