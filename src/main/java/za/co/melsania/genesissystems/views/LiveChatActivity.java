/*
 * Runs a support live chat for one stored ticket: it starts or reopens the ticket, shows its
 * messages, and sends text and files. onCreate builds the views, and then GenerateTicket either
 * reloads the stored ticket's history through RefreshMethod or registers a new ticket, from a form
 * or from the caller's details. Sent text and files appear at once as pending bubbles with local
 * timestamps; each is confirmed in place or removed when its background call returns. While the
 * screen is resumed, chatsReceiver merges broadcasts from GenChatService and starts over when the
 * ticket closes. chatsAdapter stays null until a history load succeeds, and that gates sending.
 * local_session is rebuilt at each point where the stored session may have changed.
 */
package za.co.melsania.genesissystems.views;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.genchat_CHATS;
import za.co.melsania.genesissystems.services.GenChatNotifier;
import za.co.melsania.genesissystems.services.GenChatService;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerChatsAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Live chat screen: registers for a ticket, shows its messages and sends text and files.
 */
public class LiveChatActivity extends CoreActivity {

    /**
     * Header title; it reads "#NEW" until a ticket exists, then shows the ticket number set by
     * RefreshMethod.
     */
    TextView txtLogo;
    private RecyclerView listDoc;
    /**
     * Null until RefreshMethod's load succeeds, and reset to null when a session ends; sending,
     * uploading and the receiver's merging all return early while it is null.
     */
    private RecyclerChatsAdapter chatsAdapter;

    private TextInputEditText txtMSG;
    private ImageButton btnSend;
    private Button btnEnd;
    /**
     * Jump-to-newest button. It is shown only when messages from others arrive while the user is
     * scrolled up, and hidden by scrollToBottom or on reaching the bottom.
     */
    private TextView btnNewMessages;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Composer row. Besides showChatViews, its visibility also gates focusMessage, so the composer
     * is not focused while no ticket is open.
     */
    private View pageBottom;
    /**
     * Root view that takes the inset padding from applyKeyboardInsets and the downloaded page
     * background from SetupPage.
     */
    private View pageMain;

    /**
     * Rebuilt with new LOCAL_SESSION(curActivity) in the receiver, on resume and after a session
     * is cleared, so those paths compare against the current ticket rather than one held here.
     */
    private LOCAL_SESSION local_session;
    // Details passed in by the caller; when both are set the chat starts without asking.
    private String DEF_PHONE = "";
    private String DEF_NAME = "";
    /**
     * The registration form while it is open; it blocks a second form and is set back to null by
     * the form's dismiss listener.
     */
    private GenesisDialog regDialog;
    /**
     * Once true, GenerateTicket shows the form even when the caller supplied both details, so
     * those details register a ticket automatically only on the first try. For example, if a
     * caller-driven registration fails, closing the error sets this flag and reopens the form
     * instead of retrying in a loop.
     */
    private boolean force_dialog = false;

    /**
     * Ids of downloads queued by DownloadFile; onComplete acts only on these and removes each one
     * after opening it, so other completed downloads are ignored.
     */
    private final List<Long> DownloadIDs = new ArrayList<>();

    /**
     * False during the first onResume, so that resume does not repeat the load SetupPage has
     * already started; set by onPause.
     */
    private boolean pausedOnce = false;
    /**
     * Per activity instance, so the notification prompt is tried at most once per screen even
     * though RefreshMethod runs many times.
     */
    private boolean askedNotifications = false;
    /** GENCHAT_LASTID seen at the last pause; a different value on resume means new
     * messages arrived while the screen was away. */
    private long lastIdAtPause = 0L;

    /** Last timestamp (epoch seconds) given to a local pending message, so local stamps
     * keep increasing. */
    private long lastLocalTimestamp = 0L;

    /**
     * Request codes that route onRequestPermissionsResult to the storage branch or the
     * notification branch.
     */
    private static final int REQ_STORAGE = 1;
    private static final int REQ_NOTIFICATIONS = 2;

    // ── Live updates ─────────────────────────────────────────────────────────

    /** Receives message and status updates from GenChatService for the current ticket. */
    private final BroadcastReceiver chatsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts without an action cannot be routed and are dropped.
                if (intent == null || intent.getAction() == null) return;
                // The session is reloaded first, so the ticket check below and the status check in
                // header_chats use the ticket as currently stored.
                local_session = new LOCAL_SESSION(curActivity);
                if (!local_session.GENCHAT_TICKET.equals(Objects.toString(intent.getStringExtra("ticket"), "")))
                    return; // a different ticket's chat - never patch this one
                switch (intent.getAction()) {
                    case "view_chats":
                        if (chatsAdapter == null) return;
                        {
                            // Captured before any rows are added, because inserting items raises
                            // the item count that isAtBottom compares against and could turn an
                            // at-bottom view into a not-at-bottom one.
                            boolean fullyAtBottom = isAtBottom();
                            boolean hasNew = false;
                            // The chats extra is a JSON array string; malformed JSON throws into
                            // the catch below, and the whole batch is skipped.
                            JSONArray ja_list = new JSONArray(intent.getStringExtra("chats"));
                            for (int i = 0; i < ja_list.length(); i++) {
                                JSONObject obj = ja_list.getJSONObject(i);
                                if (obj == null) continue;
                                genchat_CHATS chat = JSONObjectConvert.JSON2GENCHAT_CHAT(obj);
                                // A confirmed echo of one of our own pending bubbles swaps in
                                // place and must not flag "new messages" - the user just saw it.
                                if (!chatsAdapter.replaceLocal(chat)) {
                                    // Only messages whose FROM differs from this device's id count
                                    // as new; an unmatched echo of our own message is still added
                                    // but raises no button.
                                    if (!chat.FROM.equalsIgnoreCase(GENESIS.DEVICE_ID)) hasNew = true;
                                    chatsAdapter.updateItem(chat);
                                }
                            }
                            // Follow the conversation only if the user was at the bottom;
                            // otherwise leave their place and surface the jump button.
                            if (fullyAtBottom) {
                                scrollToBottom();
                            } else if (hasNew) {
                                btnNewMessages.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case "header_chats":
                        // A missing status becomes "", which also counts as not open and ends the
                        // session.
                        String status = Objects.toString(intent.getStringExtra("status"), "");
                        // A ticket that is no longer open has ended.
                        if (!local_session.GENCHAT_TICKET.isEmpty() && !status.equalsIgnoreCase("O")) {
                            // Clear the stored session, reload it so the ticket reads empty, and
                            // force the form, so GenerateTicket asks for details instead of
                            // reusing the caller's.
                            GenChatService.clearSession(curActivity);
                            local_session = new LOCAL_SESSION(curActivity);
                            Toast.makeText(curActivity, "This chat has ended.", Toast.LENGTH_LONG).show();
                            force_dialog = true;
                            GenerateTicket();
                        }
                        break;
                }
            } catch (Exception e) {
                // Any parsing or UI failure ends this broadcast's handling without showing
                // anything to the user.
                e.fillInStackTrace();
            }
        }
    };

    // ── File downloads ───────────────────────────────────────────────────────

    final BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Downloads not queued from this screen fall through untouched.
            if (DownloadIDs.contains(downloadId)) {
                openDownloadedFile(context, downloadId);
                // Long.valueOf makes this call remove(Object), removing the id value; a bare long
                // would pick the remove(int index) overload.
                DownloadIDs.remove(Long.valueOf(downloadId));
            }
        }
    };

    /**
     * Looks up the finished file's Uri from DownloadManager; a null Uri is treated as a failed
     * download and reported with a toast.
     */
    private void openDownloadedFile(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);

        if (uri != null) {
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setDataAndType(uri, getMimeType(uri));
            // The read grant lets the viewer open the content Uri, and NO_HISTORY keeps the viewer
            // out of the back stack once the user leaves it.
            openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

            // Checking for a handler first avoids an ActivityNotFoundException when no installed
            // app opens this type.
            if (openIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(openIntent);
            } else {
                // No app can open the file: show where it landed.
                Utils.OpenFolder(curActivity, Environment.DIRECTORY_DOWNLOADS);
            }
        } else {
            Toast.makeText(context, "Couldn't download the file. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Content Uris ask the ContentResolver for their type; any other Uri is typed by the extension
     * in its string. Either branch yields null when the type is unknown.
     */
    private String getMimeType(Uri uri) {
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    // ── Sending ──────────────────────────────────────────────────────────────

    final ActivityResultLauncher<Intent> launchActivity =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only an OK result carrying a data Uri starts an upload; a cancelled or empty pick
            // does nothing. The launcher is a field initializer because registerForActivityResult
            // must be called before the activity starts.
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null && result.getData().getData() != null) {
                    Uri selectedFile = result.getData().getData();
                    taskSendFile(selectedFile);
                }
            }
        });

    /**
     * Shared exit: the back button, the back callback and RefreshMethod with no ticket all return
     * Status "9" to the caller through this method.
     */
    @Override
    public void Out() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Status", "9");
        setResult(Activity.RESULT_OK, returnIntent);
        curActivity.finish();
    }

    /**
     * Missing or null PHONE and NAME extras become "", so later isEmpty checks cannot hit null.
     * Global settings are loaded if still empty, before onCreate reads a setting from them.
     */
    void DB_INI() {
        // The calling context can prefill the chat dialog.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("PHONE")) DEF_PHONE = extras.getString("PHONE");
            if (extras.containsKey("NAME")) DEF_NAME = extras.getString("NAME");
        }
        if (DEF_PHONE == null) DEF_PHONE = "";
        if (DEF_NAME == null) DEF_NAME = "";

        // Load the settings if they have not been initialised yet.
        if (GENESIS.SYSTEM_SETTINGS.size() == 0)
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
    }

    /**
     * The End chat button starts hidden and appears only through showChatViews(true), once a
     * ticket is open.
     */
    @Override
    public void loadHeader_Controls(){
        txtLogo = findViewById(R.id.txtHeader);
        txtLogo.setText(Utils.fromHtml("Live Chat: <b>#NEW</b>"));

        btnEnd = findViewById(R.id.btnDone);
        btnEnd.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.close_32), null);
        btnEnd.setVisibility(View.GONE);
        btnEnd.setText("End chat");
        btnEnd.setOnClickListener(view -> EndTicket());

        findViewById(R.id.btnBack).setOnClickListener(view -> Out());
    }

    /**
     * Wires the list, composer and buttons, then ends with SetupPage. The ticket flow therefore
     * starts only after every view it touches has been found.
     */
    void loadMain_Controls(){
        listDoc = findViewById(R.id.lstEvents);
        txtMSG = findViewById(R.id.txtMessage);
        btnSend = findViewById(R.id.btnSend);
        ImageButton btnAttach = findViewById(R.id.btnAttach);
        btnNewMessages = findViewById(R.id.btnNewMessages);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        pageBottom = findViewById(R.id.pageBottom);
        pageMain = findViewById(R.id.pageMain);

        // Pull-to-refresh reloads silently; the layout's own spinner is cleared in both onNext and
        // onError of RefreshMethod.
        swipeRefreshLayout.setOnRefreshListener(() -> RefreshMethod(true));

        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short history against the bottom, next to the composer, as
        // a chat is read.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(false);
        listDoc.setLayoutManager(layoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // GONE-ing the jump button as the user reaches the bottom makes hide-on-arrival
        // automatic, from scrolling and keyboard open/close alike.
        listDoc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Hiding the button here covers every way of reaching the bottom, including
                // scrollToBottom's own scroll.
                if (isAtBottom()) btnNewMessages.setVisibility(View.GONE);
            }
        });

        // Keep the newest messages in view when the list shrinks (e.g. the keyboard opens).
        listDoc.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // A smaller bottom edge means the list shrank. The scroll is posted so it runs after
            // this layout pass, against the new height.
            if (bottom < oldBottom && chatsAdapter != null) listDoc.post(this::scrollToBottom);
        });

        btnNewMessages.setOnClickListener(view -> {
            scrollToBottom();
            // Focus the composer without opening the keyboard.
            focusMessage(false);
        });

        btnSend.setOnClickListener(view -> SendTextMessage());
        btnAttach.setOnClickListener(view -> SendFile());

        // Send button tracks input, and the action-send key fires it
        updateSendButton();
        // Re-evaluated after each edit, including the clear after sending, so the button disables
        // as soon as the field empties.
        txtMSG.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { updateSendButton(); }
        });
        // Keyboard send action; returning true stops the IME from also moving focus or closing.
        txtMSG.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                SendTextMessage();
                return true;
            }
            return false;
        });
        // The list's rows never take focus, so it stays on the composer.
        listDoc.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Losing focus asks for it back without opening the keyboard, so typing always lands in
        // the composer while the chat is shown.
        txtMSG.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) focusMessage(false);
        });
        // A tap on the composer focuses it and opens the keyboard.
        txtMSG.setShowSoftInputOnFocus(true);
        // Returning false lets the EditText still handle the touch, such as placing the cursor;
        // only the focus and keyboard request are added.
        txtMSG.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) focusMessage(true);
            return false;
        });
        // Hardware Enter sends, matching the field's action-send key.
        txtMSG.setOnKeyListener((view, keyCode, event) -> {
            // Only ACTION_DOWN is handled, so one key press sends once rather than again on key
            // up.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_ENTER) {
                SendTextMessage();
                return true;
            }
            return false;
        });

        // Start or open the ticket and load the page background
        SetupPage();
    }

    /**
     * Pads pageMain by the system bars and cutout, with the bottom taking the larger of the bar
     * and the keyboard. For example, a 48px navigation bar with a 300px keyboard gives a bottom
     * pad of 300, and the same bar with the keyboard closed gives 48. The insets are consumed so
     * child views do not pad a second time.
     */
    private void applyKeyboardInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(pageMain, (view, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout());
            Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            view.setPadding(bars.left, bars.top, bars.right, Math.max(bars.bottom, ime.bottom));
            // While the keyboard is visible, the list is re-pinned to the newest message after the
            // padding change lays out.
            if (windowInsets.isVisible(WindowInsetsCompat.Type.ime()) && chatsAdapter != null) {
                listDoc.post(this::scrollToBottom);
            }
            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.requestApplyInsets(pageMain);
    }

    /** Focuses the composer after the current input/layout pass settles. */
    private void focusMessage(boolean openKeyboard) {
        // Skips focusing before the views are bound and while the composer row is hidden because
        // no ticket is open.
        if (txtMSG == null || pageBottom.getVisibility() != View.VISIBLE) return;
        // Posted so the focus and keyboard request run after the current input and layout pass,
        // which could otherwise take focus back.
        txtMSG.post(() -> {
            txtMSG.requestFocus();
            // The cursor goes to the end so restored or partly typed text continues where it left
            // off.
            if (txtMSG.getText() != null) txtMSG.setSelection(txtMSG.getText().length());
            if (openKeyboard) {
                WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(getWindow(), txtMSG);
                controller.show(WindowInsetsCompat.Type.ime());
            }
        });
    }

    /**
     * Whitespace-only input counts as empty. A disabled button is dimmed to 0.4 alpha rather than
     * hidden, so the row keeps its layout.
     */
    private void updateSendButton() {
        boolean canSend = txtMSG.getText() != null
            && !txtMSG.getText().toString().trim().isEmpty();
        btnSend.setEnabled(canSend);
        btnSend.setAlpha(canSend ? 1.0f : 0.4f);
    }

    /** True when the newest message is visible (within the last two rows of tolerance). */
    private boolean isAtBottom() {
        // With no adapter or layout yet, the list counts as at the bottom, so callers scroll
        // rather than show the jump button.
        if (chatsAdapter == null || layoutManager == null) return true;
        int last = layoutManager.findLastVisibleItemPosition();
        // Allows two rows of slack: with 20 items, a last visible position of 18 or 19 counts as
        // the bottom and 17 does not. NO_POSITION, when nothing is laid out, also counts.
        return last == RecyclerView.NO_POSITION || last >= chatsAdapter.getItemCount() - 2;
    }

    private void scrollToBottom() {
        // The jump button is hidden first, even when the list is empty and there is nothing to
        // scroll to.
        btnNewMessages.setVisibility(View.GONE);
        if (chatsAdapter != null && chatsAdapter.getItemCount() > 0) {
            listDoc.scrollToPosition(chatsAdapter.getItemCount() - 1);
        }
    }

    /** Shows or hides the views that only make sense with an open ticket. */
    private void showChatViews(boolean visible) {
        // One flag drives the End chat button, the list and the composer together, so none of them
        // shows while the registration form stands alone.
        int visibility = visible ? View.VISIBLE : View.GONE;
        btnEnd.setVisibility(visibility);
        swipeRefreshLayout.setVisibility(visibility);
        pageBottom.setVisibility(visibility);
        if (!visible) {
            btnNewMessages.setVisibility(View.GONE);
        }
    }

    /** One-time POST_NOTIFICATIONS ask (API 33+), fired after a successful load. */
    private void requestNotificationPermission() {
        // The flag is set before the grant check, so the prompt is tried once per screen even when
        // the permission is already held.
        if (!askedNotifications && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            askedNotifications = true;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_NOTIFICATIONS);
            }
        }
    }

    void RefreshMethod() {
        RefreshMethod(false);
    }

    /** @param silent skip the blocking spinner for background catch-ups - the
     * SwipeRefreshLayout's own indicator is the refresher's feedback instead. */
    void RefreshMethod(boolean silent) {
        // With no stored ticket the screen closes. This is how closing the registration form
        // without registering leaves the chat, because the form's dismiss listener calls this
        // method.
        if (local_session.GENCHAT_TICKET.isEmpty()) {
            Out();
            return;
        }
        showChatViews(true);
        txtLogo.setText(Utils.fromHtml("Live Chat: <b>#" + local_session.GENCHAT_TICKET + "</b>"));

        // Background catch-ups pass silent, so they do not cover the screen with the blocking
        // status view.
        if (!silent) {
            dlg.StatusView(true, "Loading chats...");
        }
        Observable.fromCallable(() -> {
            List<genchat_CHATS> list = new ArrayList<>();
            try{
                // Connection globals are reset before the fetch, and ErrorMessage is read back in
                // onNext. Any exception yields an empty list, so onNext still runs and shows an
                // empty chat.
                GENESIS.connection.ResetGlobals();
                return GENESIS.connection.Get_GenChat_Chats(local_session.GENCHAT_TICKET, 0L, 0L, "");
            }catch(Exception e) {
                e.fillInStackTrace();
            }
            return list;
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<genchat_CHATS>>() {
                @Override public void onSubscribe(Disposable d) { }

                @Override public void onNext(List<genchat_CHATS> list_chats) {
                    dlg.StatusView(false, "");
                    swipeRefreshLayout.setRefreshing(false);
                    try{
                        // Each load replaces the adapter wholesale with the fetched history and
                        // re-attaches the download callback to the new instance.
                        chatsAdapter = new RecyclerChatsAdapter(curActivity, list_chats);
                        listDoc.setAdapter(chatsAdapter);
                        chatsAdapter.setOnClickListner(new RecyclerChatsAdapter.ClickListener() {
                            @Override
                            public void onItemClick(View view, int position) { }
                            @Override
                            public void onDownload(String message_id, String filename) {
                                // The adapter's message_id is passed as the download URL and its
                                // filename as the saved name.
                                DownloadFile(message_id, filename);
                            }
                        });
                        // A fresh load shows the newest end of the history.
                        scrollToBottom();
                        // After a full load the composer is focused with the keyboard open, ready
                        // for a reply.
                        focusMessage(true);
                        // Tell the service the chat is on screen.
                        startService(new Intent(curActivity, GenChatService.class)
                            .setAction("za.co.melsania.genchat.VISIBLE"));
                        // A non-empty connection error message is shown after the list is
                        // displayed, so partial results stay visible behind the dialog.
                        if (!GENESIS.connection.ErrorMessage.toString().isEmpty()) {
                            dlg.ErrorDialog(GENESIS.connection.ErrorMessage.toString());
                        }
                        requestNotificationPermission();
                    }catch(Exception e){
                        dlg.ErrorDialog(e.getMessage());
                    }
                }

                // Errors outside the callable's own try, such as a failure in the Rx chain, land
                // here; both spinners are cleared before the dialog.
                @Override public void onError(Throwable e) {
                    dlg.StatusView(false, "");
                    swipeRefreshLayout.setRefreshing(false);
                    dlg.ErrorDialog("Couldn't load the chat. Please try again.");
                }

                @Override public void onComplete() { }
            });
    }

    // ── Ticket management ────────────────────────────────────────────────────

    /** Opens the chat for the stored ticket, or collects cell and name to start a new one. */
    void GenerateTicket(){
        // The stored ticket takes priority over the form; the read markers are zeroed in prefs
        // before the full reload.
        if (!local_session.GENCHAT_TICKET.isEmpty()) {
            // A ticket exists - reset the stored read position and load the chat.
            showChatViews(true);
            // Preferences file named after the app_name string, the same file that
            // prefillRegistration and submitRegistration use.
            SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("GENCHAT_LASTID", 0);
            editor.putLong("GENCHAT_LAST_TIME", 0);
            editor.apply();
            RefreshMethod();
            return;
        }

        // Blocks a second form, for instance when a header broadcast ends the session while the
        // form is already open.
        if (regDialog != null && regDialog.isShowing()) return;

        // Hides the chat views and resets the title, so nothing from an ended ticket remains
        // visible behind the form.
        showChatViews(false);
        txtLogo.setText(Utils.fromHtml("Live Chat: <b>#NEW</b>"));

        // Caller-supplied details start the chat directly unless the dialog is forced.
        if (force_dialog || DEF_PHONE.isEmpty() || DEF_NAME.isEmpty()) {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            regDialog = dialog;
            dialog.setContentView(R.layout.dialog_genchat_reg);

            TextView message = dialog.findViewById(R.id.message);
            TextInputEditText txtCell = dialog.findViewById(R.id.txtCell);
            TextInputEditText txtName = dialog.findViewById(R.id.txtName);
            ImageView logo = dialog.findViewById(R.id.logo);
            Button submit = dialog.findViewById(R.id.button);
            Button close = dialog.findViewById(R.id.btnClose);

            // The company logo address is keyed by GENCHAT_API_CO and loaded by
            // Utils.DisplayImage.
            String logo_url = "https://chat.support-host.example/FILE/COMPANY/" + GENESIS.connection.GENCHAT_API_CO + "/LOGO?h=64";
            Utils.DisplayImage(curActivity, logo_url, logo);

            prefillRegistration(txtCell, txtName);

            close.setOnClickListener(v -> dialog.dismiss());
            // One submit routine serves the button, the IME actions and the hardware Enter key, so
            // each performs the same validation.
            Runnable attemptSubmit = () -> submitRegistration(dialog, txtCell, txtName);
            txtName.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptSubmit.run();
                    return true;
                }
                return false;
            });
            txtName.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    attemptSubmit.run();
                    return true;
                }
                return false;
            });
            submit.setOnClickListener(v -> attemptSubmit.run());
            message.setText(Utils.fromHtml("Please enter your details to start a chat with support."));
            // Runs on every dismissal, whether from the close button or after a successful
            // registration. RefreshMethod then loads the new ticket if one was stored, or leaves
            // the screen if not.
            dialog.setOnDismissListener(dialogInterface -> {
                regDialog = null;
                RefreshMethod();
            });
            // Keeps the keyboard up and resizes the form's window so its fields stay above it.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            // Focus goes to the first empty field, or to submit when both are filled. For example,
            // a saved cell with no name focuses txtName.
            boolean phoneReady = txtCell.getText() != null && txtCell.getText().length() > 0;
            boolean nameReady = txtName.getText() != null && txtName.getText().length() > 0;
            if (phoneReady && nameReady) submit.requestFocus();
            else (phoneReady ? txtName : txtCell).requestFocus();
            dialog.show();
        }
        else
        {
            submitRegistration(DEF_PHONE, DEF_NAME);
        }
    }

    /**
     * The last-used cell and name fill the form first; caller details override both, but only when
     * the caller gave both.
     */
    private void prefillRegistration(TextInputEditText txtCell, TextInputEditText txtName) {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        String savedCell = prefs.getString("GENCHAT_LAST_CELL", "");
        String savedName = prefs.getString("GENCHAT_LAST_NAME", "");
        if (!savedCell.isEmpty()) txtCell.setText(savedCell);
        if (!savedName.isEmpty()) txtName.setText(savedName);
        if (!DEF_PHONE.isEmpty() && !DEF_NAME.isEmpty()) {
            txtCell.setText(DEF_PHONE);
            txtName.setText(DEF_NAME);
        }
    }

    /**
     * Old errors are cleared first so a fixed field no longer shows its message. Validation stops
     * at the first empty field, cell before name, and focuses it.
     */
    private void submitRegistration(GenesisDialog dialog, TextInputEditText txtCell,
            TextInputEditText txtName) {
        txtCell.setError(null);
        txtName.setError(null);
        String cell_phone = Objects.requireNonNull(txtCell.getText()).toString().trim();
        String full_name = Objects.requireNonNull(txtName.getText()).toString().trim();
        if (cell_phone.isEmpty()) {
            txtCell.setError("Please enter your phone number.");
            txtCell.requestFocus();
            return;
        }
        if (full_name.isEmpty()) {
            txtName.setError("Please enter your name.");
            txtName.requestFocus();
            return;
        }
        submitRegistration(cell_phone, full_name);
    }

    /**
     * These parameters shadow the DEF_PHONE and DEF_NAME fields, so the fields are not changed by
     * this call.
     */
    private void submitRegistration(String DEF_PHONE, String DEF_NAME){
        dlg.StatusView(true, "Starting chat...");
        Observable.fromCallable(() -> {
            SparseArray<String> map = new SparseArray<>();
            try{
                dlg.publishStatus("Generating ticket...");
                map = GENESIS.connection.GenerateGenChatTicket(DEF_PHONE, DEF_NAME);
                // Reply slot 0 holds the status code, with "0" meaning success; slot 2 holds the
                // ticket and slot 1 the message shown on failure.
                if (Utils.Number_Map_String(map, 0).equalsIgnoreCase("0")) {
                    String ticket = Utils.Number_Map_String(map, 2);
                    if (!ticket.isEmpty()) {
                        // Remember the new ticket and the details it was opened with.
                        local_session.GENCHAT_TICKET = ticket;
                        local_session.GENCHAT_CELL = DEF_PHONE;
                        local_session.GENCHAT_NAME = DEF_NAME;
                        SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("GENCHAT_CELL", DEF_PHONE);
                        editor.putString("GENCHAT_NAME", DEF_NAME);
                        // The LAST_ keys feed prefillRegistration; the other keys hold the active
                        // session.
                        editor.putString("GENCHAT_LAST_CELL", DEF_PHONE);
                        editor.putString("GENCHAT_LAST_NAME", DEF_NAME);
                        editor.putString("GENCHAT_TICKET", ticket);
                        editor.putLong("GENCHAT_LASTID", 0);
                        editor.putLong("GENCHAT_LAST_TIME", 0);
                        editor.putBoolean("GENCHAT_READY", false);
                        editor.apply();
                    }else{
                        // A success reply without a ticket is turned into an error, so onNext
                        // shows a message instead of loading nothing.
                        map.put(0, "E-0006"); map.put(1, "That ticket could not be found.");
                    }
                }
            }catch(Exception e){
                e.fillInStackTrace();
                map.put(0, "E-0006"); map.put(1, "Couldn't start the chat. Please try again.");
            }
            return map;
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<SparseArray<String>>() {
                @Override public void onSubscribe(Disposable d) { }

                // On success, exactly one reload happens: dismissing the form triggers its
                // listener's RefreshMethod, and the direct path without a form calls RefreshMethod
                // itself. The flag stops a later GenerateTicket from auto-registering again with
                // the caller's details.
                @Override public void onNext(SparseArray<String> map) {
                    try {
                        if (Utils.Number_Map_String(map, 0).equalsIgnoreCase("0")) {
                            force_dialog = true;
                            if (regDialog != null) regDialog.dismiss();
                            else RefreshMethod();
                        } else {
                            // Closing the error, or a failure in showing it, reopens the form with
                            // the flag set, so the user can correct the details.
                            dlg.ErrorDialog(Utils.Number_Map_String(map, 1), new DialogUtils.DialogListenerCallback() {
                                @Override public void onClose() { force_dialog = true; GenerateTicket(); }
                                @Override public void onError(Throwable e) { force_dialog = true; GenerateTicket(); }
                            });
                        }
                    } catch (Exception e) {
                        dlg.ErrorDialog(e.getMessage(), new DialogUtils.DialogListenerCallback() {
                            @Override public void onClose() { force_dialog = true; GenerateTicket(); }
                            @Override public void onError(Throwable e) { force_dialog = true; GenerateTicket(); }
                        });
                    }
                    // The status view is hidden after the dialog calls, covering the success path,
                    // the error path and the catch path.
                    dlg.StatusView(false, "");
                }

                @Override public void onError(Throwable e) {
                    dlg.StatusView(false, "");
                    dlg.ErrorDialog("Couldn't start the chat. Please try again.", new DialogUtils.DialogListenerCallback() {
                        @Override public void onClose() { force_dialog = true; GenerateTicket(); }
                        @Override public void onError(Throwable e) { force_dialog = true; GenerateTicket(); }
                    });
                }

                @Override public void onComplete() { }
            });
    }

    /** Asks for confirmation before ending the current ticket. */
    void EndTicket(){
        // The server call runs only after Yes; close and No dismiss without contacting the server.
        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);

        TextView title = dialog.findViewById(R.id.title);
        TextView message = dialog.findViewById(R.id.message);
        ImageButton close = dialog.findViewById(R.id.btnClose);
        Button yes = dialog.findViewById(R.id.btnYes);
        Button no = dialog.findViewById(R.id.btnNo);
        close.setOnClickListener(v -> dialog.dismiss());
        no.setOnClickListener(v -> dialog.dismiss());

        yes.setOnClickListener(v -> {
            dialog.dismiss();
            dlg.StatusView(true, "Ending chat...");
            Observable.fromCallable(() -> {
                SparseArray<String> map = new SparseArray<>();
                try{
                    // The ticket is read from local_session when Yes is tapped, not when the
                    // dialog was built.
                    map = GENESIS.connection.GenChat_EndTicket(local_session.GENCHAT_TICKET);
                }catch(Exception e) {
                    e.fillInStackTrace();
                    map.put(0, "E-0006"); map.put(1, "Couldn't end the chat. Please try again.");
                }
                return map;
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override public void onSubscribe(Disposable d) { }

                    @Override public void onNext(SparseArray<String> map) {
                        dlg.StatusView(false, "");
                        try {
                            // Clears the service session and notifications, drops the adapter,
                            // reloads the now-empty session and forces the form, so GenerateTicket
                            // opens the registration form.
                            if (Utils.Number_Map_String(map, 0).equalsIgnoreCase("0")) {
                                // Clear the ended session and go back to the registration dialog.
                                GenChatService.clearSession(curActivity);
                                GenChatNotifier.clear(curActivity);
                                chatsAdapter = null;
                                listDoc.setAdapter(null);
                                local_session = new LOCAL_SESSION(curActivity);
                                force_dialog = true;
                                GenerateTicket();
                            } else {
                                // When the server reports a failure, closing the error still ends
                                // the session on this device with the same cleanup as success.
                                dlg.ErrorDialog(Utils.Number_Map_String(map, 1), new DialogUtils.DialogListenerCallback() {
                                    @Override public void onClose() { GenChatService.clearSession(curActivity); GenChatNotifier.clear(curActivity); chatsAdapter = null; listDoc.setAdapter(null); local_session = new LOCAL_SESSION(curActivity); force_dialog = true; GenerateTicket(); }
                                    @Override public void onError(Throwable e) { GenChatService.clearSession(curActivity); GenChatNotifier.clear(curActivity); chatsAdapter = null; listDoc.setAdapter(null); local_session = new LOCAL_SESSION(curActivity); force_dialog = true; GenerateTicket(); }
                                });
                            }
                        } catch (Exception e) {
                            // Here, a failure during the cleanup itself shows an error and leaves
                            // the session as it is.
                            dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override public void onError(Throwable e) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog("Couldn't end the chat. Please try again.");
                    }

                    @Override public void onComplete() { }
                });
        });

        // The button labels and texts are set after the listeners are wired and before the dialog
        // is shown.
        no.setText("Keep chatting");
        yes.setText("End chat");
        title.setText(Utils.fromHtml("End chat"));
        message.setText(Utils.fromHtml("End this conversation with support?<br>You can start a new chat at any time."));
        dialog.show();
    }

    // ── Sending messages / files ─────────────────────────────────────────────

    /** Builds a pending message from this device for the current ticket; shared by text
     * sends and file-upload placeholders. */
    private genchat_CHATS newLocalMessage(String text) {
        // FROM is this device's id; the receiver relies on it to tell our own echoes from others'
        // messages.
        genchat_CHATS chat = new genchat_CHATS();
        chat.MSG_TEXT = text;
        chat.TICKET = local_session.GENCHAT_TICKET;
        chat.CODE = GENESIS.DEVICE_ID;
        chat.FROM = GENESIS.DEVICE_ID;
        // Epoch seconds, slightly behind the clock and always above the previous local stamp.
        long localSeconds = Math.max((System.currentTimeMillis() - 5000) / 1000,
                lastLocalTimestamp + 1);
        // The stamp is the clock minus five seconds, in whole seconds, but at least one above the
        // last local stamp. For example, at 1,000,010,000 ms the first value is 1,000,005; a
        // second send in the same second gets 1,000,006.
        lastLocalTimestamp = localSeconds;
        chat.TIMESTAMP = localSeconds;
        chat.PENDING = true;
        return chat;
    }

    /**
     * Adds the message to the list before the network call, so it shows at once. With no adapter
     * yet, nothing happens and the text stays in the field.
     */
    void SendTextMessage(){
        try{
            if (chatsAdapter == null) return;
            String text = Objects.requireNonNull(txtMSG.getText()).toString().trim();
            if (text.isEmpty()) return;

            genchat_CHATS new_msg = newLocalMessage(text);
            chatsAdapter.updateItem(new_msg);
            scrollToBottom();
            // Clearing the field triggers the TextWatcher, which disables the send button.
            txtMSG.setText("");
            // Keep the composer ready without summoning the keyboard over the transcript.
            focusMessage(false);

            Observable.fromCallable(() -> {
                SparseArray<String> map = new SparseArray<>();
                try{
                    // The cell and name come from the stored session, not from the registration
                    // form.
                    map = GENESIS.connection.GenChat_SendMessage(new_msg, local_session.GENCHAT_CELL, local_session.GENCHAT_NAME);
                }catch(Exception e) {
                    e.fillInStackTrace();
                    map.put(0, "E-0006"); map.put(1, "Couldn't send your message. Please try again.");
                }
                return map;
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override public void onSubscribe(Disposable d) { }

                    @Override public void onNext(SparseArray<String> map) {
                        if (Utils.Number_Map_String(map, 0).equalsIgnoreCase("0")) {
                            // The same object shown in the list is marked sent and redrawn, so no
                            // new row is added.
                            new_msg.PENDING = false;
                            if (chatsAdapter != null) chatsAdapter.refreshItem(new_msg);
                        } else {
                            sendFailed(new_msg, Utils.Number_Map_String(map, 1));
                        }
                    }

                    @Override public void onError(Throwable e) {
                        sendFailed(new_msg, "Couldn't send your message. Please try again.");
                    }

                    @Override public void onComplete() { }
                });
        }catch(Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
    }

    /** Removes the pending bubble and restores the text to the composer so nothing is lost. */
    private void sendFailed(genchat_CHATS msg, String message) {
        // Removes the failed bubble. Text is restored only for a text message, detected by the
        // upload placeholder's wording, and only into an empty composer, so a newer draft is not
        // overwritten.
        if (chatsAdapter != null) chatsAdapter.deleteItem(msg);
        if (!"Sending file...".equals(msg.MSG_TEXT)
            && (txtMSG.getText() == null || txtMSG.getText().toString().isEmpty())) {
            txtMSG.setText(msg.MSG_TEXT);
            txtMSG.setSelection(msg.MSG_TEXT.length());
        }
        // Refocus the composer without opening the keyboard.
        focusMessage(false);
        // A missing or empty server message falls back to a generic send error.
        dlg.ErrorDialog(message == null || message.isEmpty()
            ? "Couldn't send your message. Please try again." : message);
    }

    /**
     * Any MIME type is accepted; CATEGORY_OPENABLE limits the picker to items that openInputStream
     * can read.
     */
    void SendFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launchActivity.launch(intent);
    }

    /**
     * Queues the download into public Downloads under the given name, then records the id, so
     * onComplete opens the file when it finishes. A bad URI or enqueue failure only shows a toast.
     */
    public void DownloadFile(String MessageFile, String MessageText){
        try{
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(MessageFile));
            request.setDescription("Downloading file...");
            request.setTitle(MessageText);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, MessageText);

            DownloadManager downloadManager = (DownloadManager) curActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadID = downloadManager.enqueue(request);
            DownloadIDs.add(downloadID);

            Toast.makeText(curActivity, "Downloading " + MessageText + "...", Toast.LENGTH_SHORT).show();
        }catch(Exception e){
            Toast.makeText(curActivity, "Couldn't download the file. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    private void taskSendFile(Uri file) {
        // Uploads, like text sends, need a loaded chat; a pick made before that is dropped.
        if (chatsAdapter == null) return;
        try{
            String type = Utils.getMimeType(curActivity, file);
            // The stream is opened here, before any bubble is added, so a file that cannot be
            // opened shows an error without a stray pending bubble.
            InputStream stream = getContentResolver().openInputStream(file);

            // Show a pending bubble while the upload runs; the outcome then confirms it
            // in place or removes it on failure.
            genchat_CHATS new_msg = newLocalMessage("Sending file...");
            chatsAdapter.updateItem(new_msg);
            scrollToBottom();

            Observable.fromCallable(() -> {
                SparseArray<String> map = new SparseArray<>();
                // try-with-resources closes the stream on the worker after the upload, whether it
                // succeeded or threw.
                try(InputStream inputStream = stream) {
                    // The upload uses the placeholder's FROM and TICKET, fixed at pick time, so a
                    // later ticket change does not redirect it.
                    map = GENESIS.connection.GenChat_SendFile(inputStream, type, new_msg.FROM, new_msg.TICKET);
                }catch(Exception e) {
                    e.fillInStackTrace();
                    map.put(0, "E-0006"); map.put(1, "Couldn't send the file. Please try again.");
                }
                return map;
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override public void onSubscribe(Disposable d) { }

                    @Override public void onNext(SparseArray<String> map) {
                        if (Utils.Number_Map_String(map, 0).equalsIgnoreCase("0")) {
                            new_msg.PENDING = false;
                            if (chatsAdapter != null) chatsAdapter.refreshItem(new_msg);
                        } else {
                            sendFailed(new_msg, Utils.Number_Map_String(map, 1));
                        }
                    }

                    @Override public void onError(Throwable e) {
                        sendFailed(new_msg, "Couldn't send the file. Please try again.");
                    }

                    @Override public void onComplete() { }
                });
        }catch(Exception e){
            // Reached when the type lookup, the stream opening or the adapter update throws.
            Log.e("LIVE_CHAT", e.toString());
            dlg.ErrorDialog("Couldn't open that file. Please try again.");
        }
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before Binding, and curActivity must be set before
        // the session, settings and dialogs use it. The header is loaded before the main controls,
        // because loadMain_Controls ends in GenerateTicket, which writes to txtLogo and btnEnd.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat);
        try{
            Binding();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            curActivity = this;

            local_session = new LOCAL_SESSION(curActivity);
            DB_INI();

            // Set from the settings that DB_INI has just made sure are loaded, and before
            // SetupSecondaryDisplay is called.
            activate_secondary_screen =  Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();

            loadHeader_Controls();
            loadMain_Controls();
            applyKeyboardInsets();

            // Storage permission (only requested below API 29)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Below API 29, both storage permissions are requested together whenever either
                // one is missing.
                String[] perms ={Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
                if(!Utils.hasPermissions(this, perms)){
                    ActivityCompat.requestPermissions(this, perms, REQ_STORAGE);
                }
            }

            // From API 33 a receiver must declare whether it is exported; it is exported so the
            // completion broadcast, sent by the download manager outside this app, can arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        }catch(Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "Window Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
        }

        try{
            // Back leaves the screen through Out() on API 33+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and up, back is routed to Out, so the caller receives the Status
                // result.
                getOnBackInvokedDispatcher()
                    .registerOnBackInvokedCallback(android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
            }
        }catch(Exception e){
            e.fillInStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try{
            if(requestCode == REQ_NOTIFICATIONS) {
                // An empty result, as when the prompt is cancelled, shows no toast; only an
                // explicit denial does.
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Notifications are off. You won't be alerted to new replies while the chat is closed.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            if(requestCode == REQ_STORAGE) {
                // Lists each denied permission, numbered by how many were denied so far. For
                // example, both denied gives "1 - WRITE…" then "2 - READ…". Closing the dialog
                // opens this app's settings page and finishes the screen.
                boolean allGood = true;
                int i = 0;
                int denied = 0;
                StringBuilder listPerms = new StringBuilder();
                for (int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED){
                        allGood = false;
                        denied++;
                        listPerms.append(denied).append(" - <b>").append(permissions[i]).append("</b><br>");
                    }
                    i++;
                }
                if(!allGood){
                    dlg.ErrorDialog(false, "<h2><font color='#ff0000'>Permission Required!</font></h2><br/>" + listPerms, new DialogUtils.DialogListenerCallback() {
                        @Override public void onClose() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            curActivity.finish();
                        }

                        @Override public void onError(Throwable e) { }
                    });
                }
            }
        }catch(Exception e){
            dlg.ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction("view_chats");
            filter.addAction("header_chats");
            // Registered on each resume and unregistered on each pause, so chat broadcasts are
            // handled only while the screen is in front. NOT_EXPORTED limits them to broadcasts
            // from this app.
            registerReceiver(chatsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

            // Pending chat notifications are cleared because the conversation is now on screen.
            GenChatNotifier.clear(this);
            focusMessage(true);
            startService(new Intent(this, GenChatService.class)
                .setAction("za.co.melsania.genchat.VISIBLE"));

            if (pausedOnce) {
                // Keep the old ticket before reloading, so a ticket cleared elsewhere while paused
                // can be detected.
                String hadTicket = local_session.GENCHAT_TICKET;
                local_session = new LOCAL_SESSION(curActivity);
                // The ticket was cleared while away: show the new-ticket screen.
                if (!hadTicket.isEmpty() && local_session.GENCHAT_TICKET.isEmpty()) {
                    chatsAdapter = null;
                    listDoc.setAdapter(null);
                    GenerateTicket();
                    return;
                }
                // Only catch up when messages actually arrived while we were away.
                if (!local_session.GENCHAT_TICKET.isEmpty()
                        && local_session.GENCHAT_LASTID != lastIdAtPause) {
                    RefreshMethod(true);
                }
            }
        }catch(Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "Chat resume error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Matches the registration in onResume; updates arriving from now on are not merged
            // into the list.
            unregisterReceiver(chatsReceiver);
            pausedOnce = true;
            // Read from a fresh session so the value compared on resume is the stored one at pause
            // time.
            lastIdAtPause = new LOCAL_SESSION(curActivity).GENCHAT_LASTID;
            // Tell the service the chat is no longer on screen.
            startService(new Intent(this, GenChatService.class)
                .setAction("za.co.melsania.genchat.HIDDEN"));
        }catch(Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "Chat pause error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // In a try, because if onCreate failed before registering, unregistering an unknown
            // receiver throws IllegalArgumentException.
            unregisterReceiver(onComplete);
        }catch(Exception e) {
            e.fillInStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Starts the ticket flow first, then fetches the page background on an IO thread. Any failure
     * is ignored and the layout's own background stays.
     */
    private void SetupPage(){
        // No ticket until the pre-chat dialog succeeds.
        GenerateTicket();

        String BACKGROUND_PAGE_URL = "https://chat.support-host.example/FILE/BACKGROUND/" + GENESIS.connection.GENCHAT_API_CO;
        Observable<Drawable> observable = Observable.fromCallable(() -> {
            OkHttpClient client = new OkHttpClient();
            // requireNonNull turns an unparsable address into an exception, which ends in the
            // ignored onError.
            HttpUrl url_new = Objects.requireNonNull(HttpUrl.parse(BACKGROUND_PAGE_URL)).newBuilder().build();
            Request request = new Request.Builder()
                .url(url_new.toString())
                .header("User-Agent", GENESIS.CURRENT_APPID + "/" + GENESIS.APP_VERSION)
                .build();

            // try-with-resources closes the response once the body has been decoded or rejected.
            try(Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if(response.isSuccessful() && body != null) {
                    Drawable drawable = Drawable.createFromStream(body.byteStream(), GENESIS.connection.GENCHAT_API_CO+"_BACKGROUND");
                    if (drawable != null) return drawable;
                }
            }
            // Reached when the response fails, has no body or cannot be decoded; fromCallable
            // cannot emit null, so it throws instead.
            throw new IllegalStateException("No background");
        });
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Drawable>() {
                @Override
                public void onSubscribe(Disposable d) { }

                @Override
                public void onNext(Drawable drawable) {
                    pageMain.setBackground(drawable);
                }

                @Override
                public void onError(Throwable e) { }

                @Override
                public void onComplete() { }
            });
    }
}
