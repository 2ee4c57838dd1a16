/*
 * Hosts a WebView browser screen whose start address and toolbar visibility come from the launch
 * extras, and bridges the loaded page back to native code. onCreate runs loadHeader_Controls and
 * then loadMain_Controls. The second reads the extras, configures the WebView, its two clients and
 * the AndroidInterface script bridge, and loads whatever the address field holds. MyBrowser sends
 * file-like links to downloads or external viewers. After each page it refreshes the title,
 * navigation buttons and address bar, then injects script that reports the body's CSS back so the
 * background and status bar colour can follow the page. Page location requests wait in
 * mGeoLocationCallback until the runtime permission result arrives, and the caller receives Status
 * "9" or "XX" when the screen closes.
 */
package za.co.melsania.genesissystems.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.CssColorConverter;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.widgets.CoreActivity;

public class WebActivity extends CoreActivity {
    private WebView wv1;
    private TextInputEditText edtURL;
    /**
     * Address last loaded: first taken from the URL extra, then overwritten by LoadURL with
     * whatever the address field holds.
     */
    private String MainURL;
    /**
     * Shows the address and navigation toolbar; DB_INI forces it on when no start URL is supplied
     * so the user can type one.
     */
    private boolean VIEW_TOOLS;
    private ImageButton btnBack, btnForward;
    private View pageTop, pageFULL;
    /**
     * Pending WebView geolocation callback and its origin, held only while the runtime location
     * permission request is outstanding.
     */
    GeolocationPermissions.Callback mGeoLocationCallback;
    String mGeoLocationRequestOrigin;
    TextView txtHeader;
    /**
     * Captures the text after "background-color:" up to the next semicolon; a declaration with no
     * trailing semicolon does not match.
     */
    private static final Pattern BG_COLOR_PATTERN =
            Pattern.compile("background-color\\s*:\\s*([^;]+);");


    /**
     * Reads the launch extras and must run before loadMain_Controls sets the toolbar visibility
     * and the address field. A missing or empty URL leaves the page blank and turns the toolbar
     * on.
     */
    void DB_INI()
    {
        Bundle Bun = getIntent().getExtras();
        if (Bun != null)
        {
            if (Bun.containsKey("URL"))
                MainURL = Bun.getString("URL");

            if (Bun.containsKey("VIEW_TOOLS"))
                VIEW_TOOLS = Bun.getBoolean("VIEW_TOOLS");
        }

        if (MainURL == null || MainURL.isEmpty())
            VIEW_TOOLS = true;

        // Reinitialisation is handed to the executor rather than run inline, so page loading does
        // not wait for it.
        if (GENESIS.NeedsRestart())
             executor.execute(() -> GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE));
     }
    /**
     * Returns Status "9" with RESULT_OK to the caller and closes. The power button, the EXIT
     * bridge action, the registered back callback and a second back press all use it.
     */
    @Override
    public void Out()
    {
        Intent OutIntent = new Intent();
        OutIntent.putExtra("Status", "9");
        setResult(RESULT_OK, OutIntent);
        curActivity.finish();
    }
    /**
     * Reads the bundled X.509 certificate from raw resources into an in-memory key store, and
     * builds a TLS context whose trust managers accept that CA. Any failure is caught and ignored.
     */
    void TrustCRT ()
     {
         try
         {
             Certificate ca;
             try (InputStream caInput  = this.getResources().openRawResource(R.raw.melsania)) {
                 ca = CertificateFactory.getInstance("X.509").generateCertificate(caInput);
             }


             // Create a KeyStore containing our trusted CAs
             String keyStoreType = KeyStore.getDefaultType();
             KeyStore keyStore = KeyStore.getInstance(keyStoreType);
             // load(null, null) initialises an empty store; without it setCertificateEntry throws
             // because the store is not initialised.
             keyStore.load(null, null);
             keyStore.setCertificateEntry("ca", ca);

             // Create a TrustManager that trusts the CAs in our KeyStore
             String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
             TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
             tmf.init(keyStore);

             SSLContext context = SSLContext.getInstance("TLS");
             context.init(null, tmf.getTrustManagers(), null);


         } catch (Exception ex) {
             ex.fillInStackTrace();
         }
     }


    /**
     * Binds the header views, and the power button closes through Out. txtHeader shows placeholder
     * text until onPageFinished replaces it with the page title.
     */
    @Override
    public void loadHeader_Controls()
    {
        ImageButton Back;

        pageTop = findViewById(R.id.pageTop);

        Back = findViewById(R.id.btnPower);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("..."));

        Back.setOnClickListener(v -> Out());


        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        NetStatus();


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 123 is the request code GeoWebChromeClient uses. The stored callback gets the result for
        // the first requested permission, with retain false so the WebView asks again next time.
        // Clearing the callback stops a later result from answering it twice.
        if (requestCode == 123) {
            if (mGeoLocationCallback != null) {
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                mGeoLocationCallback.invoke(mGeoLocationRequestOrigin, granted, false);
                mGeoLocationCallback = null;
            }
        }
    }
    /**
     * Injects script that gathers every property of each readable style rule whose selector
     * matches body, with later rules overwriting earlier ones. It passes that map as JSON to
     * AndroidInterface.onStylesExtracted. The script runs at once if the page is already complete,
     * otherwise one second after the load event. Sheets whose cssRules cannot be read are skipped
     * with a console error.
     */
    private void extractBodyStyles()
    {
        String jsCode =
                "if(document.readyState==='complete'){extractStyles();}else{" +
                        "window.addEventListener('load',function(){setTimeout(extractStyles,1000);});}" +
                        "function extractStyles(){" +
                        "var body=document.body;var styles={};" +
                        "Array.from(document.styleSheets).forEach(function(sheet){" +
                        "try{Array.from(sheet.cssRules||[]).forEach(function(rule){if(rule.type!==1)return;" +
                        "rule.selectorText.split(',').forEach(function(selector){selector=selector.trim();" +
                        "if(body.matches(selector)){Array.from(rule.style).forEach(function(prop){" +
                        "styles[prop]=rule.style.getPropertyValue(prop);});}" +
                        "});});" +
                        "}catch(e){console.error('Error accessing stylesheet:',e);}});" +
                        "AndroidInterface.onStylesExtracted(JSON.stringify(styles));}";

        wv1.evaluateJavascript(jsCode, null);
    }

    /**
     * Strips double quotes, then returns the trimmed first background-color value, or null if
     * there is none. Example: "color:red; background-color : #fff ;" matches with group "#fff ",
     * which is returned as "#fff".
     */
    public static String getBackgroundFromCss(String css) {
        css = css.replace("\"",""); // Remove quotes for better matching
        Matcher matcher = BG_COLOR_PATTERN.matcher(css);
        if (matcher.find()) {
            return matcher.group(1).trim();  // Extract value of 'background-color'
        }
        return null;
    }

    /**
     * The order matters. DB_INI must set MainURL and VIEW_TOOLS before the toolbar and address
     * field use them. The field must hold MainURL before LoadURL, because LoadURL reads the field,
     * not the variable.
     */
    void loadMain_Controls()
    {
        DB_INI();

        wv1 = (WebView)findViewById(R.id.webView);
        View pageToolbar;

        pageFULL = findViewById(R.id.pageFULL);
        pageFULL.setBackgroundColor(getColor(R.color.colorBackground));
        wv1.setBackgroundColor(getColor(R.color.colorBackground));

        pageToolbar = findViewById(R.id.pageToolbar);
        edtURL = (TextInputEditText)findViewById(R.id.edtURL);
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnForward = (ImageButton)findViewById(R.id.btnForward);
        if (VIEW_TOOLS)
            pageToolbar.setVisibility(View.VISIBLE);
        else
            pageToolbar.setVisibility(View.GONE);

        // Keeps navigation inside this WebView and drives the header, buttons and loading status.
        wv1.setWebViewClient(new MyBrowser());

        WebSettings webSettings = wv1.getSettings();
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath() );
        wv1.setWebChromeClient(new GeoWebChromeClient());
        webSettings.setSafeBrowsingEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        // Page script reaches WebAppInterface as window.AndroidInterface, and the style script
        // from extractBodyStyles calls it by that name.
        wv1.addJavascriptInterface(new WebAppInterface(), "AndroidInterface");

        btnBack.setOnClickListener(v -> wv1.goBack());
        btnForward.setOnClickListener(v -> wv1.goForward());

        // Enter in the address field loads what was typed; other keys are left to the field.
        edtURL.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                LoadURL();
                return true;
            }
            return false;
        });
        edtURL.setText(MainURL);

        TrustCRT();

        LoadURL();
    }

    /**
     * Copies the address field into MainURL and loads it; an empty field loads an empty string.
     */
    void LoadURL()
    {
        MainURL = Objects.requireNonNull(edtURL.getText()).toString();
        wv1.loadUrl(MainURL);
    }

    /**
     * Page script calls these methods off the UI thread, so each one switches to the UI thread
     * before touching views.
     */
    private class WebAppInterface {

        @JavascriptInterface
        public void onStylesExtracted(String stylesJson) {
            Log.d("PAGE_CSS_BODY", stylesJson);
          runOnUiThread(() -> {
              try {
                JsonElement JE = JsonParser.parseString(stylesJson);
                if (JE != null)
                {
                    int color;
                    // The background-color entry is converted and painted on pageFULL and the
                    // status bar. A missing or unconvertible value is caught, so the existing
                    // background stays.
                    String BG = ObjectJsonUtils.JSON_String(JE, "background-color");
                    try {
                        color = CssColorConverter.cssColorToAndroidColor(BG);

                        pageFULL.setBackgroundColor(color);
                        StatusTextColor(BG);
                    }catch (Exception ex){ex.fillInStackTrace();}
                }
              }
              catch (Exception er)
              {
                  Log.e("BODY_STYLES", "Error parsing JSON", er);
              }
          });

        }

        @JavascriptInterface
        public void showToast(String message) {
            runOnUiThread(() -> {
               try
               {
                   Toast.makeText(curActivity, message, Toast.LENGTH_SHORT).show();
               }
               catch (Exception er)
              {
                  Log.e("showToast", "Error parsing JSON", er);
              }
            });

        }

        /**
         * Expects a JSON object with ACTION and MESSAGE. EXIT closes through Out, LOAD hides the
         * header bar, and anything else shows a non-empty MESSAGE as a toast. For example,
         * {"ACTION":"LOAD"} hides pageTop. Input that is not a JSON object is caught and logged.
         */
        @JavascriptInterface
        public void postData(String message) {
            runOnUiThread(() -> {
                try
                {
                    JsonObject JE = JsonParser.parseString(message).getAsJsonObject();
                    String ACTION = ObjectJsonUtils.JSON_String(JE,"ACTION");
                    String MESSAGE = ObjectJsonUtils.JSON_String(JE,"MESSAGE");

                    if (ACTION.equalsIgnoreCase("EXIT"))
                        Out();
                    else if (ACTION.equalsIgnoreCase("LOAD"))
                        pageTop.setVisibility(View.GONE);
                    else if (!MESSAGE.isEmpty())
                        Toast.makeText(curActivity, MESSAGE, Toast.LENGTH_SHORT).show();

                }
                catch (Exception er)
                {
                    Log.e("showToast", "Error parsing JSON", er);
                }
            });

        }

    }

    /**
     * Sets the status bar to the page colour. Strings starting with "rgb" (including "rgba") go to
     * Utils.parseRGB and all others to CssColorConverter. Dark colours get light status icons and
     * light colours get dark ones. If conversion throws, the status bar is left as it was.
     */
    public void StatusTextColor(String CssColor)
    {
        try
        {
            View D = curActivity.getWindow().getDecorView();
            int Current = curActivity.getWindow().getStatusBarColor();
            if (CssColor.startsWith("rgb"))
                 Current = Utils.parseRGB(CssColor);
            else
                 Current = CssColorConverter.cssColorToAndroidColor(CssColor);

            if (Utils.isColorDark(Current))
            { // set status text light
                // Clearing every flag also removes the light-status-bar flag, which gives light
                // icons.
                D.setSystemUiVisibility(0);
            } else {
                // set status text dark
                D.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            curActivity.getWindow().setStatusBarColor(Current);

        }
        catch (Exception ex)
        {
            ex.fillInStackTrace();
        }
    }

    private class MyBrowser extends WebViewClient {

        /**
         * Links ending in .pdf, .apk, .crt, .rar, .zip or .exe (any case) are not shown in the
         * page. If a file name resolves, they go to GENESIS.DownloadFile, with the .apk flag and
         * launchActivity for any result; otherwise they go to an external viewer intent. All other
         * URLs load in this WebView. Returning true means the WebView never navigates on its own;
         * "a.pdf?x=1" does not match the suffix test.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.toLowerCase().endsWith(".pdf") ||
                    url.toLowerCase().endsWith(".apk") ||
                    url.toLowerCase().endsWith(".crt") ||
                    url.toLowerCase().endsWith(".rar") ||
                    url.toLowerCase().endsWith(".zip") ||
                    url.toLowerCase().endsWith(".exe")) {
                Uri source = Uri.parse(url);
                String F = Utils.getFileName(curActivity, source);

                if (!F.isEmpty())
                {
                    GENESIS.DownloadFile(false, curActivity, url.toLowerCase().endsWith(".apk"),
                            url, F, launchActivity);
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, source);
                    startActivity(intent);
                }
                } else {
                view.loadUrl(url);
            }

            return true;
        }

        /**
         * Refreshes the title, back and forward visibility, address field and favicon, then
         * injects the style script and closes the loading status that onPageStarted opened. If
         * reading canGoBack or canGoForward fails, the method returns early and the later steps
         * are skipped.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            try
            {
               runOnUiThread(() -> {
                   try {
                    boolean B;
                    txtHeader.setText(wv1.getTitle());
                    curActivity.setTitle(wv1.getTitle());

                    try
                    {
                        B = wv1.canGoBack();
                    }catch (Exception ex){
                        ex.fillInStackTrace();
                        return;
                    }

                    try
                    {
                        if (B)
                            btnBack.setVisibility(View.VISIBLE);
                        else
                            btnBack.setVisibility(View.GONE);
                        B = wv1.canGoForward();
                    }catch (Exception ex){
                        ex.fillInStackTrace();
                        return;
                    }

                    try
                    {
                        if (B)
                            btnForward.setVisibility(View.VISIBLE);
                        else
                            btnForward.setVisibility(View.GONE);

                        // Shows the URL that actually finished loading, which can differ from what
                        // was typed after a redirect.
                        edtURL.setText(url);

                        try
                        {
                            BitmapDrawable imgIcon = new BitmapDrawable(getResources(), wv1.getFavicon());
                            txtHeader.setCompoundDrawablesWithIntrinsicBounds(imgIcon, null, null, null);
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                        }
                        try
                        {
                            extractBodyStyles();
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                        }
                        dlg.StatusView(false, ".");
                    }catch (Exception ex){ex.fillInStackTrace();}
                }
                catch (Exception ex)
                {
                    ex.fillInStackTrace();
                }
            });
        }catch (Exception ex){
            ex.fillInStackTrace();
         }

        }

        /**
         * Shows the page favicon, which may be null, and opens the loading status that
         * onPageFinished closes.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            try
            {
                BitmapDrawable imgIcon = new BitmapDrawable(getResources(), favicon);
                txtHeader.setCompoundDrawablesWithIntrinsicBounds(imgIcon, null, null, null);

                 }
            catch (Exception ex) {
                ex.fillInStackTrace();
                    }

            dlg.StatusView(true, "Loading...");
        }

        /**
         * Every SSL error cancels the load and shows an error dialog; the user cannot choose to
         * proceed.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // Refuse the insecure connection
            dlg.ErrorDialog( "This connection is not secure.");


        }
    }


    /**
     * Asks the user before a page gets location. On OK without fine location permission, it stores
     * the callback and origin and requests the permission with code 123, so
     * onRequestPermissionsResult finishes the answer. With permission already granted, it allows
     * at once. The dialog cannot be dismissed without a choice.
     */
    private class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            new AlertDialog.Builder(curActivity)
                    .setMessage(origin + " wants to use your location.")
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, (d, w) -> callback.invoke(origin, false, false))
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        if (ActivityCompat.checkSelfPermission(curActivity, Manifest.permission
                                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            mGeoLocationCallback = callback;
                            mGeoLocationRequestOrigin = origin;
                            ActivityCompat.requestPermissions(curActivity,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    123);
                        }
                        else {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .show();
        }
    }


    /**
     * Set by the first back press that has no history to go back to, and cleared 2000 ms later. A
     * second press within that window closes the screen.
     */
    boolean isExitClickedOnce = false;

    /**
     * Receives results from activities started for downloads; registering it as a field
     * initialiser meets the rule that registration precedes the STARTED state. Status "0" shows
     * the message as success, "1" as an error, and "XX" closes this screen and passes "XX" upward.
     * When both message keys are present, MSG overrides Message.
     */
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {

                        try
                        {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent ACTIVITYRESULT_INTENT = result.getData();

                                if (ACTIVITYRESULT_INTENT != null) {
                                    String ActivityStatus = "", MsgStatus="";

                                    Bundle extrasARESULT = ACTIVITYRESULT_INTENT.getExtras();

                                    if (extrasARESULT != null)
                                    {
                                        if (extrasARESULT.containsKey("Status"))
                                            ActivityStatus = extrasARESULT.getString("Status");

                                        if (extrasARESULT.containsKey("Message"))
                                            MsgStatus = extrasARESULT.getString("Message");
                                        if (extrasARESULT.containsKey("MSG"))
                                            MsgStatus = extrasARESULT.getString("MSG");
                                    }
                                    // Any other status only hides the loading status below.
                                    switch (Objects.requireNonNull(ActivityStatus).trim() )
                                    {
                                        case "0":
                                            if (!Objects.requireNonNull(MsgStatus).isEmpty() )
                                                dlg.SuccessDialog(MsgStatus);
                                            break;

                                        case "1":
                                            if (!Objects.requireNonNull(MsgStatus).isEmpty() )
                                                dlg.ErrorDialog(MsgStatus);
                                            break;

                                        case "XX":

                                            Intent OutIntent = new Intent();
                                            OutIntent.putExtra("Status", "XX");
                                            OutIntent.putExtra("Message", "");
                                            curActivity.setResult(RESULT_OK, OutIntent);
                                            curActivity.finish();

                                            break;
                                        }
                                }
                            }
                            dlg.StatusView(false, "");
                        }
                        catch (Exception e)
                        {
                            e.fillInStackTrace();;
                        }

                    }
            );
    /**
     * Setup exceptions are caught, so status setup, messaging registration and back handling still
     * run. curActivity is assigned after Binding but before the two loaders, which use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            setContentView(R.layout.activity_web);

            Binding();

            curActivity = this;

            // Secondary display support is on only when system setting 904 is "Y", in any case.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");

            SetupSecondaryDisplay ();

            loadHeader_Controls();
            loadMain_Controls();
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
        }


        IniStatus();
        registerRabbitMQ();

        try
        {
            // On Android 13 and later, a back callback is registered that calls Out directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);

        }
        catch (Exception e)
        {
            e.fillInStackTrace();;
        }
    }

    /**
     * Back first walks the page history. With no history left, the first press shows a warning and
     * a second press within two seconds closes through Out.
     */
    @Override
    public void onBackPressed()
    {
        if ((wv1 != null) && (wv1.canGoBack()))
            wv1.goBack();
        else if (isExitClickedOnce)
            Out();
        else
        {
            isExitClickedOnce = true;
            Toast.makeText (this, "Press Back again to close the browser.", Toast.LENGTH_SHORT).show();
            new Handler (Looper.getMainLooper()).postDelayed(() -> isExitClickedOnce = false, 2000);
        }

    }
    @Override
    protected void onDestroy()
    {

        // The WebView is torn down before the superclass; with wv1 nulled, onBackPressed skips
        // history.
        if (wv1 != null)
        {
            wv1.removeAllViews();
            wv1.destroy();
            wv1 = null;
        }

        super.onDestroy();
    }
}
