/*
 * Adapts activity layouts to small phones and small tablets by rescaling views, text and padding,
 * and drives content on secondary displays: one-off images and videos, plus a remote advert feed.
 * The feed runs from SecondaryDisplayDeck on a single background thread into
 * SecondaryDisplayDeckSync. That method gets a session through DisplayDeckInfo and
 * DisplayDeckAuthLogin, provisions and claims each advert display, and stores the records in
 * hubDB. SecondaryDisplayDeckCurrentPlaying then opens one MovieActivity per device id on the main
 * thread and schedules SecondaryDisplayDeckCampaign every 60 seconds, which mirrors the current
 * campaign's items into sysimgDB and reloads the presentation. These steps share the static maps
 * of presentations and refresh tasks, and StopSecondaryDisplayDeck empties them, while tokens and
 * registrations persist in app params and database rows between runs.
 */
package za.co.melsania.genesissystems.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DisplayDeckDisplay;
import za.co.melsania.genesissystems.model.DisplayDeckMedia;
import za.co.melsania.genesissystems.model.SystemDisplay;
import za.co.melsania.genesissystems.views.ui.secondarydisplay.MovieActivity;

/**
 * All members are static, so the executors, HTTP client and presentation maps below live for the
 * whole process and are shared by every caller.
 */
public class DisplayUtils {
     private static final String TAG = "DISPLAY-UTILS";
     /**
      * One client serves every remote call in this class. Each call is executed synchronously, so
      * callers must already be off the main thread, which the executors and Schedulers.io() below
      * arrange.
      */
     private static final OkHttpClient httpClient = new OkHttpClient().newBuilder().build();
     /**
      * A single worker thread, so overlapping SecondaryDisplayDeck requests run their sync passes
      * one after another, and two passes never register the same display at once.
      */
     private static final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
     /**
      * One thread runs every repeating campaign refresh. Each run only builds and subscribes an Rx
      * request and returns, so slow network work occupies an io thread rather than this one.
      */
     private static final ScheduledExecutorService displayDeckScheduler = Executors.newScheduledThreadPool(1);
     /**
      * Presentations keyed by the remote device id. Entries are added on the main thread in
      * SecondaryDisplayDeckCurrentPlaying, so a device id already present reuses its presentation
      * instead of opening a second one.
      */
     private static final Map<Integer, MovieActivity> displayDeckPresentations = new ConcurrentHashMap<>();
     /**
      * Repeating campaign refresh per device id, cancelled together by StopSecondaryDisplayDeck.
      */
     private static final Map<Integer, ScheduledFuture<?>> displayDeckRefreshTasks = new ConcurrentHashMap<>();
     /**
      * The presentation last shown by SecondaryDisplay_Image.
      */
     private static MovieActivity imagePresentation;
     /**
      * Picks a shrink factor from the shorter screen side in dp, so rotation does not change the
      * answer. For example, 1080 x 1920 px at density 3 is 360 dp and gets 1.0, while 320 px at
      * density 1 is 320 dp and gets 0.90. The Context overload below uses a different table.
      */
     public static float getScaleFactor(Resources resources) {
          DisplayMetrics metrics = resources.getDisplayMetrics();
          float dpWidth = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
          float scaleFactor;
          if (dpWidth < 300) { scaleFactor = 0.80f; }
          else if (dpWidth < 320) { scaleFactor = 0.85f; }
          else if (dpWidth < 360) { scaleFactor = 0.90f; }
          else { scaleFactor = 1.0f; }
          return scaleFactor;
     }

     /**
      * Only screens whose shorter side is under 320 dp are touched, and the layout factor is
      * proportional: 300 dp gives 300/320 = 0.9375. Text is always cut by a fixed 15% in
      * adjustTextSizes, however small the screen is.
      */
     public static void adjustForSmallScreen(Activity activity) {
          try {
               DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
               float screenWidthPixels = metrics.widthPixels;
               float screenHeightPixels = metrics.heightPixels;
               float screenWidthDp = Math.min(screenWidthPixels, screenHeightPixels) / metrics.density;

               if (screenWidthDp < 320) {
                    float scaleFactor = screenWidthDp / 320f;
                    ViewGroup rootView = activity.findViewById(android.R.id.content);
                    scaleLayout(rootView, scaleFactor);
                    adjustTextSizes(activity);
               }
          } catch (Exception exception) {
               // Any failure is swallowed: fillInStackTrace only refreshes the trace on the
               // exception object, nothing is logged or rethrown, and the layout may be left
               // partly scaled.
               exception.fillInStackTrace();
          }
     }

     /**
      * Recurses down to the leaves. Containers keep their own padding, size and margins, and only
      * non-ViewGroup views change. Each value is truncated to int, so padding 10 at 0.9375 becomes
      * 9.
      */
     public static void scaleLayout(View view, float scaleFactor) {
          if (view instanceof ViewGroup) {
               ViewGroup group = (ViewGroup) view;
               for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    scaleLayout(child, scaleFactor);
               }
          } else {
               view.setPadding(
                       (int) (view.getPaddingLeft() * scaleFactor),
                       (int) (view.getPaddingTop() * scaleFactor),
                       (int) (view.getPaddingRight() * scaleFactor),
                       (int) (view.getPaddingBottom() * scaleFactor)
               );
               ViewGroup.LayoutParams params = view.getLayoutParams();
               if (params != null) {
                    // Only explicit pixel sizes are scaled. MATCH_PARENT (-1), WRAP_CONTENT (-2)
                    // and 0 all fail the > 0 test and stay as they are.
                    if (params.width > 0) params.width = (int) (params.width * scaleFactor);
                    if (params.height > 0) params.height = (int) (params.height * scaleFactor);
                    // Margins are scaled only when the params carry them, and the existing params
                    // object is changed in place.
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                         ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                         marginParams.leftMargin = (int) (marginParams.leftMargin * scaleFactor);
                         marginParams.topMargin = (int) (marginParams.topMargin * scaleFactor);
                         marginParams.rightMargin = (int) (marginParams.rightMargin * scaleFactor);
                         marginParams.bottomMargin = (int) (marginParams.bottomMargin * scaleFactor);
                    }
               }
          }
     }

     /**
      * Starts the 85% text reduction from the activity's content frame.
      */
     public static void adjustTextSizes(Activity activity) {
          ViewGroup rootView = activity.findViewById(android.R.id.content);
          adjustTextSizes(rootView);
     }

     /**
      * Shrinks every TextView in the subtree to 85% of its current pixel size. Repeated calls on
      * the same tree compound: 20 px becomes 17 px, then 14.45 px.
      */
     public static void adjustTextSizes(ViewGroup group) {
          for (int i = 0; i < group.getChildCount(); i++) {
               View child = group.getChildAt(i);
               if (child instanceof ViewGroup) {
                    adjustTextSizes((ViewGroup) child);
               } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    float textSize = textView.getTextSize();
                    // COMPLEX_UNIT_PX matches getTextSize, which returns pixels. With the default
                    // sp unit the product would be multiplied again by density and font scale.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.85f);
               }
          }
     }

     /**
      * Computes the diagonal in inches from pixel counts over the physical dpi of each axis. For
      * example, 1200 x 1920 px at about 283 dpi gives 4.24 and 6.78 inches, a diagonal near 8.0,
      * so the result is true. 7.0 is included and 8.9 excluded.
      */
     public static boolean isSmallTablet(Context context) {
          DisplayMetrics metrics = context.getResources().getDisplayMetrics();
          float widthInches = metrics.widthPixels / metrics.xdpi;
          float heightInches = metrics.heightPixels / metrics.ydpi;
          double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
          return diagonalInches >= 7.0 && diagonalInches < 8.9;
     }

     /**
      * Enlarges text, clickable targets and padding over the content tree in three separate
      * passes, but only on small tablets. Other devices return at once, and failures are swallowed
      * as in adjustForSmallScreen.
      */
     public static void adjustForSmallTablet(Activity activity) {
          try {
               if (!isSmallTablet(activity)) return;

               View rootView = activity.findViewById(android.R.id.content);
               scaleTextViews(rootView, 1.15f); // Increase text size by 15%
               increaseClickableArea(rootView, 1.2f); // Increase clickable area by 20%
               adjustPadding(rootView, 1.25f); // Increase padding by 25%
          } catch (Exception ex) {
               ex.fillInStackTrace();
          }
     }

     /**
      * Same walk as adjustTextSizes but with a caller-supplied factor: 20 px text at 1.15 becomes
      * 23 px.
      */
     private static void scaleTextViews(View view, float scaleFactor) {
          if (view instanceof ViewGroup) {
               ViewGroup group = (ViewGroup) view;
               for (int i = 0; i < group.getChildCount(); i++) {
                    scaleTextViews(group.getChildAt(i), scaleFactor);
               }
          } else if (view instanceof TextView) {
               TextView textView = (TextView) view;
               float textSize = textView.getTextSize();
               textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scaleFactor);
          }
     }

     /**
      * Grows clickable leaves that have explicit positive sizes and margin params, and takes the
      * growth out of the margins on both sides so the footprint stays the same. For example, at
      * 1.2 a width of 100 grows to 120 with widthDiff 10, so margins of 16 become 6. A margin of 4
      * floors at 0, so that side's footprint grows by 6.
      */
     private static void increaseClickableArea(View view, float scaleFactor) {
          if (view instanceof ViewGroup) {
               ViewGroup group = (ViewGroup) view;
               for (int i = 0; i < group.getChildCount(); i++) {
                    increaseClickableArea(group.getChildAt(i), scaleFactor);
               }
          } else if (view.isClickable()) {
               ViewGroup.LayoutParams params = view.getLayoutParams();
               // A clickable view whose params carry no margins is skipped entirely, size
               // included.
               if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                    if (params.width > 0) {
                         int widthDiff = (int) (params.width * (scaleFactor - 1) / 2);
                         params.width = (int) (params.width * scaleFactor);
                         marginParams.leftMargin = Math.max(0, marginParams.leftMargin - widthDiff);
                         marginParams.rightMargin = Math.max(0, marginParams.rightMargin - widthDiff);
                    }
                    if (params.height > 0) {
                         int heightDiff = (int) (params.height * (scaleFactor - 1) / 2);
                         params.height = (int) (params.height * scaleFactor);
                         marginParams.topMargin = Math.max(0, marginParams.topMargin - heightDiff);
                         marginParams.bottomMargin = Math.max(0, marginParams.bottomMargin - heightDiff);
                    }
                    // Reassigning the params here is what applies the new size and margins at the
                    // next layout.
                    view.setLayoutParams(params);
               }
          }
     }

     /**
      * Unlike scaleLayout, this scales padding on containers as well as leaves, children first. At
      * 1.25, padding 16 becomes 20, and padding 10 becomes 12 after 12.5 is truncated.
      */
     private static void adjustPadding(View view, float scaleFactor) {
          if (view instanceof ViewGroup) {
               ViewGroup group = (ViewGroup) view;
               for (int i = 0; i < group.getChildCount(); i++) adjustPadding(group.getChildAt(i), scaleFactor);
          }

          view.setPadding(
                  (int) (view.getPaddingLeft() * scaleFactor),
                  (int) (view.getPaddingTop() * scaleFactor),
                  (int) (view.getPaddingRight() * scaleFactor),
                  (int) (view.getPaddingBottom() * scaleFactor)
          );
     }

     /**
      * Context overload with its own table, which enlarges by 1.05 at 720 dp and up. The 360 dp
      * phone that gets 1.0 from the Resources overload gets 0.92 here, and a 1920 x 1200 px screen
      * at density 1.5 (800 dp) gets 1.05.
      */
     public static float getScaleFactor(Context context) {
          DisplayMetrics metrics = context.getResources().getDisplayMetrics();
          float dpWidth = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;

          float scaleFactor;
          if (dpWidth < 300) { scaleFactor = 0.85f;}
          else if (dpWidth < 480) { scaleFactor = 0.92f; }
          else if (dpWidth < 600) { scaleFactor = 0.95f; }
          else if (dpWidth < 720) { scaleFactor = 1.0f; }
          else { scaleFactor = 1.05f; }
          return scaleFactor;
     }

     /**
      * Passing an Activity resolves to the Context overload of getScaleFactor, not the Resources
      * one. Scale and translation are view transforms on the content view, so its children are not
      * re-measured.
      */
     public static void applyGlobalScale(Activity activity) {
          float scaleFactor = getScaleFactor(activity);
          View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

          rootView.setScaleX(scaleFactor);
          rootView.setScaleY(scaleFactor);

          // Scale from the top-left corner
          rootView.setPivotX(0);
          rootView.setPivotY(0);

          // Screen size used to centre the scaled content
          DisplayMetrics displayMetrics = new DisplayMetrics();
          // Screen size comes from the default display's metrics, while the content size is read
          // later from the view itself.
          activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
          int screenWidth = displayMetrics.widthPixels;
          int screenHeight = displayMetrics.heightPixels;

          // Posted so width and height are read after layout, since they can be 0 before the first
          // pass. getWidth ignores scale, so the scaled size is computed by hand. For example,
          // 1920 x 1128 content on a 1920 x 1200 screen at 1.05 scales to 2016 x 1184.4, giving
          // translations of -48 and 7.8 around the top-left pivot.
          rootView.post(() -> {
               int contentWidth = rootView.getWidth();
               int contentHeight = rootView.getHeight();

               float scaledWidth = contentWidth * scaleFactor;
               float scaledHeight = contentHeight * scaleFactor;

               float translationX = (screenWidth - scaledWidth) / 2f;
               float translationY = (screenHeight - scaledHeight) / 2f;

               rootView.setTranslationX(translationX);
               rootView.setTranslationY(translationY);
          });
     }

     /**
      * Signs in with the given user and password and returns the session token, or an empty string
      * on any failure. On success it writes app params 753 to 756 with the token, refresh token,
      * organisation id and login time, then reloads SYSTEM_SETTINGS so DisplayDeckInfo sees them
      * at once. A non-200 answer or a non-object body writes nothing.
      */
     @SuppressLint("CheckResult")
     public static String DisplayDeckAuthLogin(hubDB hubDB, String apiURL, String username, String password) {
          String authToken = "";
          try {
               JsonObject json = new JsonObject();
               // Null credentials are sent as empty strings rather than omitted from the body.
               json.add("Email", new JsonPrimitive(Objects.requireNonNullElse(username, "")));
               json.add("Password", new JsonPrimitive(Objects.requireNonNullElse(password, "")));

               RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
               // Try-with-resources closes the response, releasing the connection on every status
               // code as well as on exceptions.
               try(Response response = httpClient.newCall(new Request.Builder()
                               .url(Utils.CombineURL(apiURL, "auth/login"))
                               .method("POST", body)
                               .addHeader("Content-Type", "application/json")
                               .build()).execute()) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                         // A missing body makes requireNonNull throw, which lands in the catch
                         // below, so the method returns an empty token.
                         JsonElement rs = JsonParser.parseString(Objects.requireNonNull(response.body()).string());
                         if (rs instanceof JsonObject) {
                              JsonObject jsonResult = rs.getAsJsonObject();
                              authToken = ObjectJsonUtils.JSON_String(jsonResult, "Token");
                              String refreshToken = ObjectJsonUtils.JSON_String(jsonResult, "RefreshToken");
                              JsonObject userObj = ObjectJsonUtils.JSON_JSONObject(jsonResult, "User");
                              String organizationId = "";
                              // A missing User object leaves the organisation id empty, and that
                              // empty value is still stored.
                              if (userObj != null) organizationId = ObjectJsonUtils.JSON_String(userObj, "OrganizationId");

                              hubDB.updateAppParam("SYS", "SYS", 753, authToken);
                              hubDB.updateAppParam("SYS", "SYS", 754, refreshToken);
                              hubDB.updateAppParam("SYS", "SYS", 755, organizationId);
                              // The login time is stored with GENESIS.DTO, and DisplayDeckInfo
                              // parses this value back to decide when the token is too old.
                              hubDB.updateAppParam("SYS", "SYS", 756, GENESIS.DTO.format(new Date()));

                              GENESIS.SYSTEM_SETTINGS = hubDB.getAppParamArray("SYS", "SYS");
                         }
                    }
               }
          } catch (Exception exception) {
               Log.e("DisplayDeckAuthLogin Error", exception.getMessage());
          }
          return authToken;
     }

     /**
      * Requests a provisioning token for one hardware id, sending the session token in
      * X-Auth-Token. It returns the ProvisioningToken field, or an empty string on failure or any
      * status other than 200.
      */
     @SuppressLint("CheckResult")
     public static String DisplayDeckProvisioning(String apiURL, String authToken, String hardwareID) {
          String provisioningToken = "";
          try {
               JsonObject json = new JsonObject();
               json.add("HardwareId", new JsonPrimitive(Objects.requireNonNullElse(hardwareID, "")));

               RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
               try(Response response = httpClient.newCall(new Request.Builder()
                       .url(Utils.CombineURL(apiURL, "device/provisioning/token"))
                       .method("POST", body)
                       .addHeader("X-Auth-Token", authToken)
                       .addHeader("Content-Type", "application/json")
                       .build()).execute()) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                         JsonElement rs = JsonParser.parseString(Objects.requireNonNull(response.body()).string());
                         if (rs instanceof JsonObject) {
                              JsonObject jsonResult = rs.getAsJsonObject();
                              provisioningToken = ObjectJsonUtils.JSON_String(jsonResult, "ProvisioningToken");
                         }
                    }
               }
          } catch (Exception exception) {
               Log.e("DisplayDeckProvisioning Error", exception.getMessage());
          }
          return provisioningToken;
     }

     /**
      * Claims a display for the organisation with the provisioning token already placed in
      * display.TOKEN, so DisplayDeckProvisioning must run first. Null name and orientation fall
      * back to fixed defaults. It returns the new Id as a string, empty on failure, and leaves the
      * display object unchanged.
      */
     @SuppressLint("CheckResult")
     public static String DisplayDeckClaimDisplay(String apiURL, String authToken, String organizationId, DisplayDeckDisplay display) {
          String deviceID = "";
          try {
               JsonObject json = new JsonObject();
               json.add("ProvisioningToken", new JsonPrimitive(Objects.requireNonNullElse(display.TOKEN, "")));
               json.add("Name", new JsonPrimitive(Objects.requireNonNullElse(display.NAME, "Ads Display")));
               json.add("Orientation", new JsonPrimitive(Objects.requireNonNullElse(display.ORIENTATION, "Landscape")));

               RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
               try(Response response = httpClient.newCall(new Request.Builder()
                       .url(Utils.CombineURL(apiURL, "organizations/" + organizationId + "/displays/claim"))
                       .method("POST", body)
                       .addHeader("X-Auth-Token", authToken)
                       .addHeader("Content-Type", "application/json")
                       .build()).execute()) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                         JsonElement rs = JsonParser.parseString(Objects.requireNonNull(response.body()).string());
                         if (rs instanceof JsonObject) {
                              JsonObject jsonResult = rs.getAsJsonObject();
                              deviceID = ObjectJsonUtils.JSON_String(jsonResult, "Id");
                         }
                    }
               }
          } catch (Exception exception) {
               Log.e("DisplayDeckClaimDisplay Error", exception.getMessage());
          }
          return deviceID;
     }

     /**
      * Gathers what a remote call needs into a SparseArray. Key 0 is "0" when ready or "X" when
      * off or failed, key 1 is a message, and keys 2 to 5 hold the API URL, session token, refresh
      * token and organisation id. A stale or missing token triggers a login, so every caller here
      * runs it on a background thread.
      */
     public static SparseArray<String> DisplayDeckInfo(hubDB hubDB) {
          SparseArray<String> info = new SparseArray<>();
          try {
               String displayDeckEnabled = Utils.Number_Map_String(GENESIS.BR_Param, 228);
               // Unless param 228 is Y (any case), the result is X with no network call.
               if (!displayDeckEnabled.equalsIgnoreCase("Y")) {
                    info.put(0, "X");
                    info.put(1, "Not Active");
                    return info;
               }

               String apiUsername = Utils.Number_Map_String(GENESIS.BR_Param, 226);
               String apiPassword = Utils.Number_Map_String(GENESIS.BR_Param, 227);
               String apiURL = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 752);
               String authToken = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 753);
               String refreshToken = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 754);
               String organizationId = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 755);

               // Default API is empty use default
               if (apiURL.isEmpty()) { apiURL = "https://api.displaydeck.co.za/api"; }

               // Discard the token when its login time is missing or older than 30 days
               Date authDTO = Utils.String2Date("yyyy/MM/dd HH:mm:ss", Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 756));
               if (authDTO != null) {
                    // 30 days is 2,592,000,000 ms. The comparison is strict, so a login exactly
                    // that old still keeps its token.
                    long diff = System.currentTimeMillis() - authDTO.getTime();
                    long millisInDays = 30L * 24L * 60L * 60L * 1000L;
                    if (diff > millisInDays) authToken = "";
               } else { authToken = ""; }

               // No authentication token from system, log in to DisplayDeck
               if (authToken.isEmpty()) {
                    // After a login, the refresh token and organisation id are re-read from the
                    // SYSTEM_SETTINGS that DisplayDeckAuthLogin just reloaded. If the login fails,
                    // the token is empty but key 0 is still "0", so callers must test the token
                    // itself, as SecondaryDisplayDeckSync does.
                    authToken = DisplayUtils.DisplayDeckAuthLogin(hubDB, apiURL, apiUsername, apiPassword);
                    refreshToken = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 754);
                    organizationId = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 755);
               }
               info.put(0, "0");
               info.put(1, "Ready");
               info.put( 2, apiURL);
               info.put( 3, authToken);
               info.put( 4, refreshToken);
               info.put( 5, organizationId);
          } catch (Exception exception) {
               info.put(0, "X");
               info.put(1, exception.getMessage());
          }
          return info;
     }

     /**
      * getRealMetrics gives the full physical size, including areas taken by system decorations. A
      * square display counts as Landscape.
      */
     public static String getDisplayOrientation(Display display) {
          DisplayMetrics metrics = new DisplayMetrics();
          display.getRealMetrics(metrics);
          if (metrics.widthPixels >= metrics.heightPixels) return "Landscape";
          return "Portrait";
     }

     /**
      * Calls Display.getUniqueId through reflection. When the method is missing, throws or returns
      * null, it falls back to the device id joined to the display id, such as the device id
      * followed by "-2" for display 2. This string keys hubDB system display records and is
      * matched against HARDWAREID later, so both sides must come from this method.
      */
     public static String getDisplayUniqueId(Display display) {
          try {
               Method getUniqueId = Display.class.getMethod("getUniqueId");
               Object uniqueId = getUniqueId.invoke(display);
               if (uniqueId != null) return (String) uniqueId;
          } catch (Exception exception) {
               Log.e(TAG, "getDisplayUniqueId: " + exception.getMessage());
          }
          return  GENESIS.DEVICE_ID + "-" +  display.getDisplayId();
     }

     /**
      * Returns the first display whose stored SystemDisplay type matches displayType, ignoring
      * case. It returns null when nothing matches, when either argument is null, or when a lookup
      * throws.
      */
     public static Display getSystemDisplayOfType(hubDB hubDB, Display[] displays, String displayType) {
          if (hubDB == null || displays == null) return null;
          try {
               for (Display display : displays) {
                    // Id 0 is the default display, so only the other displays are considered.
                    if (display.getDisplayId() > 0) {
                         SystemDisplay systemDisplay = hubDB.getSystemDisplay(getDisplayUniqueId(display));
                         if (systemDisplay != null) {
                              if (systemDisplay.TYPE != null && systemDisplay.TYPE.equalsIgnoreCase(displayType)) return display;
                         }
                    }
               }
          } catch (Exception exception) {
               Log.e(TAG, "getSystemDisplayOfType: " + exception.getMessage());
          }
          return null;
     }

     /**
      * Same filter as getSystemDisplayOfType, but collects every match in array order. An
      * exception midway returns the matches found so far, and null arguments give an empty array
      * rather than null.
      */
     public static Display[] getSystemDisplayOfTypes(hubDB hubDB, Display[] displays, String displayType) {
          List<Display> currentDisplays = new ArrayList<>();
          if (hubDB == null || displays == null) return currentDisplays.toArray(new Display[0]);
          try {
               for (Display display : displays) {
                    if (display.getDisplayId() > 0) {
                         SystemDisplay systemDisplay = hubDB.getSystemDisplay(getDisplayUniqueId(display));
                         if (systemDisplay != null) {
                              if (systemDisplay.TYPE != null && systemDisplay.TYPE.equalsIgnoreCase(displayType)) currentDisplays.add(display);
                         }
                    }
               }
          } catch (Exception exception) {
               Log.e(TAG, "getSystemDisplayOfTypes: " + exception.getMessage());
          }
          return currentDisplays.toArray(new Display[0]);
     }

     /**
      * Always shows the bitmap on the second display in the list, whatever its stored type. Each
      * call dismisses the previous image presentation, then creates and shows a new MovieActivity.
      */
     public static void SecondaryDisplay_Image(Context context, DisplayManager displayManager, Bitmap bitmap) {
          try {
               if (displayManager != null) {
                    Display[] displays = displayManager.getDisplays();
                    if (displays.length > 1) {
                         Display itemDisplay = displays[1];
                         if (imagePresentation != null) imagePresentation.dismiss();
                         MovieActivity movieActivity = new MovieActivity(context, itemDisplay);
                         imagePresentation = movieActivity;
                         movieActivity.show();
                         movieActivity.updateImage(bitmap);
                    } else { Log.e(TAG, "No Displays"); }
               } else {
                    Log.e(TAG, "Whoops...no manager");
               }
          } catch (Exception exception) {
               exception.fillInStackTrace();
               Log.e(TAG, exception.getMessage());
          }
     }

     /**
      * Cancels the refresh tasks first so no new campaign run starts, then stops and dismisses
      * every deck presentation and empties both maps, so the next SecondaryDisplayDeck creates
      * fresh ones. cancel(false) lets a run already in progress finish. Presentations opened by
      * the image and video methods are not in these maps and stay open.
      */
     public static void StopSecondaryDisplayDeck() {
          try {
               for (ScheduledFuture<?> task : displayDeckRefreshTasks.values()) task.cancel(false);
               displayDeckRefreshTasks.clear();
               if (!displayDeckPresentations.isEmpty()) {
                    for (MovieActivity movieActivity : displayDeckPresentations.values()) {
                         try {
                              movieActivity.stopLoopAds();
                              movieActivity.dismiss();
                         } catch (Exception exception) {
                              // A failure on one presentation is only logged, and the loop goes on
                              // closing the rest.
                              Log.e(TAG, "StopSecondaryDisplayDeck: " + exception.getMessage());

                         }
                    }
                    displayDeckPresentations.clear();
               }
          } catch (Exception exception) {
               Log.e(TAG, "StopSecondaryDisplayDeck: " + exception.getMessage());
          }
     }

     /**
      * Entry point for the advert feed. With at least two displays it hands the array to the
      * background thread and returns at once, leaving all registration and playback setup to
      * SecondaryDisplayDeckSync. With only one display or no manager, it only logs.
      */
     public static void SecondaryDisplayDeck(Context context, DisplayManager displayManager) {
          try {
               if (displayManager != null) {
                    Display[] displays = displayManager.getDisplays();
                    if (displays.length > 1) {
                         bgExecutor.execute(() -> DisplayUtils.SecondaryDisplayDeckSync(context, displays));
                    } else { Log.e(TAG, "No Displays"); }
               } else {
                    Log.e(TAG, "Whoops...no manager");
               }
          } catch (Exception exception) {
               exception.fillInStackTrace();
               Log.e(TAG, exception.getMessage());
          }
     }

     /**
      * Runs on bgExecutor. It stops quietly unless param 228 is Y and at least one attached
      * display is stored as ADVERT. It then gets the session through DisplayDeckInfo, registers
      * each advert display lacking a fresh provisioning token, and hands the advert displays to
      * SecondaryDisplayDeckCurrentPlaying.
      */
     private static void SecondaryDisplayDeckSync(Context context, Display[] displays) {
          try {
               String displayDeckEnabled = Utils.Number_Map_String(GENESIS.BR_Param, 228);
               if (!displayDeckEnabled.equalsIgnoreCase("Y")) return;

               hubDB hubDB = za.co.melsania.genesissystems.control.db.hubDB.getInstance(context);
               Display[] advertDisplays = DisplayUtils.getSystemDisplayOfTypes(hubDB, displays, "ADVERT");
               if (advertDisplays.length > 0) {
                    SparseArray<String> info =  DisplayUtils.DisplayDeckInfo(hubDB);
                    String apiURL = Utils.Number_Map_String(info, 2);
                    String apiToken = Utils.Number_Map_String(info, 3);
                    String refreshToken = Utils.Number_Map_String(info, 4);
                    String organizationID = Utils.Number_Map_String(info, 5);
                    // Without a session token nothing is provisioned or played, not even displays
                    // registered on earlier runs.
                    if (apiToken.isEmpty()) {
                         Log.e(TAG, "No Display Deck Token");
                         return;
                    }

                    // Loop through the Displays, they must be set for advert
                    for (Display display : advertDisplays) {
                         if (display.getDisplayId() > 0) {
                              // Look up the system display and any stored DisplayDeck registration
                              String displayUID =  DisplayUtils.getDisplayUniqueId(display);
                              SystemDisplay systemDisplay = hubDB.getSystemDisplay(displayUID);
                              DisplayDeckDisplay displayDeckDisplay = hubDB.getDisplayDeckDisplays(displayUID);
                              // With no stored record, a new one takes its name and orientation
                              // from the SystemDisplay, or from the Display itself when none is
                              // stored. Its HARDWAREID is the same unique id used for lookup, so a
                              // later run finds the saved record.
                              if (displayDeckDisplay == null) {
                                   displayDeckDisplay = new DisplayDeckDisplay();
                                   if (systemDisplay != null) {
                                        displayDeckDisplay.NAME = systemDisplay.NAME;
                                        displayDeckDisplay.ORIENTATION = systemDisplay.ORIENTATION;
                                   } else {
                                        displayDeckDisplay.NAME = display.getName();
                                        displayDeckDisplay.ORIENTATION =  DisplayUtils.getDisplayOrientation(display);
                                   }
                                   displayDeckDisplay.HARDWAREID =  DisplayUtils.getDisplayUniqueId(display);
                              }

                              // Clear the token when it is older than one hour
                              Date tokenDTO = Utils.String2Date("yyyy/MM/dd HH:mm:ss", displayDeckDisplay.TOKEN_DTO);
                              // One hour is 3,600,000 ms, so a token stamped 61 minutes ago is
                              // cleared and the display is provisioned and claimed again below.
                              // Unlike the session check in DisplayDeckInfo, a missing or
                              // unparseable time keeps the token.
                              if (tokenDTO != null) {
                                   long diff = System.currentTimeMillis() - tokenDTO.getTime();
                                   long millisInDays = 1L * 60L * 60L * 1000L;
                                   if (diff > millisInDays) displayDeckDisplay.TOKEN = "";
                              }

                              // No token from system or expired, get provisioning Token
                              if (displayDeckDisplay.TOKEN.isEmpty()) {
                                   // Provisioning comes before the claim because the claim sends
                                   // the token just placed in TOKEN. The record is saved only
                                   // after the claim returns an id, so if provisioning works but
                                   // the claim fails, nothing is stored and the next run
                                   // provisions again.
                                   String provisioningToken =  DisplayUtils.DisplayDeckProvisioning(apiURL, apiToken, displayDeckDisplay.HARDWAREID);
                                   if (!provisioningToken.isEmpty()) {
                                        displayDeckDisplay.TOKEN = provisioningToken;
                                        displayDeckDisplay.TOKEN_DTO = GENESIS.DTO.format(new Date());
                                        String deviceId =  DisplayUtils.DisplayDeckClaimDisplay(apiURL, apiToken, organizationID, displayDeckDisplay);
                                        if (!deviceId.isEmpty()) {
                                             // The claimed id becomes DEVICEID, which keys the
                                             // presentations, the refresh tasks and the stored
                                             // media rows.
                                             displayDeckDisplay.DEVICEID = Utils.String2Int(deviceId);
                                             hubDB.updateDisplayDeckDisplay(displayDeckDisplay);
                                        }
                                   }
                              }
                         }
                    }
                    // Runs even when every registration above failed, so displays with records
                    // from earlier runs can still play.
                    SecondaryDisplayDeckCurrentPlaying(context, hubDB, advertDisplays);
               }
          } catch (Exception exception) {
               exception.fillInStackTrace();
               Log.e(TAG, exception.getMessage());
          }
     }

     /**
      * Pairs every stored deck record with an attached advert display by comparing HARDWAREID to
      * getDisplayUniqueId, ignoring case, and skips records whose display is not attached. For
      * each pair it posts main-thread work that opens one presentation per DEVICEID and starts or
      * nudges its campaign refresh.
      */
     private static void SecondaryDisplayDeckCurrentPlaying(Context context, hubDB hubDB, Display[] displays) {
          try {
               // Get Advert Displays That are Linked to Display Deck
               List<DisplayDeckDisplay> displayDeckDisplays = hubDB.getDisplayDeckDisplays();

               for (DisplayDeckDisplay displayDeckDisplay : displayDeckDisplays) {
                    Display myDisplay = null;
                    for (Display display : displays) {
                         String displayUID =  DisplayUtils.getDisplayUniqueId(display);
                         if (displayDeckDisplay.HARDWAREID.equalsIgnoreCase(displayUID)) {
                              myDisplay = display;
                              break;
                         }
                    }
                    if (myDisplay != null) {
                         Display finalMyDisplay = myDisplay;
                         // The caller runs on the background executor, so MovieActivity
                         // construction and show() are posted to the main looper. This also means
                         // the presentation map is only written from that thread.
                         new Handler(Looper.getMainLooper()).post(() -> {
                              try {
                                   // computeIfAbsent does not report whether it created the value,
                                   // and a lambda cannot assign a plain local, so the mapping
                                   // function sets this flag.
                                   AtomicBoolean newMovie = new AtomicBoolean(false);
                                   MovieActivity movieActivity = displayDeckPresentations.computeIfAbsent(displayDeckDisplay.DEVICEID, id -> {
                                        newMovie.set(true);
                                        MovieActivity newActivity = new MovieActivity(context, finalMyDisplay);
                                        newActivity.show();
                                        return newActivity;
                                   });

                                   // A new presentation gets a repeating refresh that starts at
                                   // once and then runs 60 seconds after each run ends. An
                                   // existing one gets a single immediate refresh, since its task
                                   // is already scheduled. For example, two SecondaryDisplayDeck
                                   // calls for one display open one presentation and one task,
                                   // plus an extra refresh from the second call.
                                   if (newMovie.get()) {
                                        displayDeckRefreshTasks.put(displayDeckDisplay.DEVICEID, displayDeckScheduler.scheduleWithFixedDelay(() -> SecondaryDisplayDeckCampaign(
                                                context,
                                                movieActivity,
                                                displayDeckDisplay
                                        ), 0, 60, TimeUnit.SECONDS));
                                   } else {
                                        // Called here on the main thread,
                                        // SecondaryDisplayDeckCampaign only builds the Rx chain;
                                        // its network and database work still runs on
                                        // Schedulers.io().
                                        SecondaryDisplayDeckCampaign(
                                                context,
                                                movieActivity,
                                                displayDeckDisplay
                                        );
                                   }
                              } catch (Exception exception) {
                                   exception.fillInStackTrace();
                                   Log.e(TAG, exception.getMessage());
                              }
                         });
                    }
               }
          } catch (Exception exception) {
               exception.fillInStackTrace();
               Log.e(TAG, exception.getMessage());
          }
     }

     /**
      * Asks which media file is playing on this device, resolves its download URL and shows it in
      * movieActivity. Once the image load succeeds or fails, it sends a heartbeat with that
      * campaign and media id. Keys 1 to 6 of the map hold the current-playing fields and key 0 the
      * download URL, which is empty whenever a step fails.
      */
     private static void SecondaryDisplayDeckCurrentPlayingCheck(Context context, MovieActivity movieActivity, DisplayDeckDisplay displayDeckDisplay) {
          hubDB hubDB = za.co.melsania.genesissystems.control.db.hubDB.getInstance(context);
          try {
               Observable<SparseArray<String>> request = Observable.fromCallable(() -> {
                    SparseArray<String> update = new SparseArray<>();
                    String mediaURL = "";
                    try {
                         String displayDeckEnabled = Utils.Number_Map_String(GENESIS.BR_Param, 228);
                         if (!displayDeckEnabled.equalsIgnoreCase("Y")) update.put(0, "");

                         SparseArray<String> info = DisplayDeckInfo(hubDB);
                         String apiURL = Utils.Number_Map_String(info, 2);
                         String apiToken = Utils.Number_Map_String(info, 3);

                         try (Response response = httpClient.newCall(new Request.Builder()
                                 .url(Utils.CombineURL(apiURL, "displays/" + displayDeckDisplay.DEVICEID + "/current-playing"))
                                 .get()
                                 .addHeader("X-Auth-Token", apiToken)
                                 .build()).execute()) {
                              if (response.code() == HttpURLConnection.HTTP_OK) {
                                   JsonElement rs = JsonParser.parseString(Objects.requireNonNull(response.body()).string());
                                   if (rs instanceof JsonObject) {
                                        JsonObject jsonResult = rs.getAsJsonObject();
                                        String mediaFileID = ObjectJsonUtils.JSON_String(jsonResult, "MediaFileId");
                                        String campaignID = ObjectJsonUtils.JSON_String(jsonResult, "CampaignId");
                                        String contentType = ObjectJsonUtils.JSON_String(jsonResult, "MediaFileType");
                                        String campaignDTO = ObjectJsonUtils.JSON_String(jsonResult, "PlaybackTimestamp");
                                        String campaignName = ObjectJsonUtils.JSON_String(jsonResult, "CampaignName");
                                        String fileName = ObjectJsonUtils.JSON_String(jsonResult, "MediaFileName");
                                        // Without a MediaFileId no download URL is requested, so
                                        // key 0 stays empty and onNext logs and stops.
                                        if (!mediaFileID.isEmpty()) {
                                             update.put(1, mediaFileID);
                                             update.put(2, campaignID);
                                             update.put(3, campaignName);
                                             update.put(4, fileName);
                                             update.put(5, contentType);
                                             update.put(6, campaignDTO);

                                             String urlURL = Utils.CombineURL(apiURL, "media-files/" + mediaFileID + "/download-url");
                                             try (Response urlResponse = httpClient.newCall(new Request.Builder()
                                                             .url(urlURL)
                                                             .get()
                                                             .addHeader("X-Auth-Token", apiToken)
                                                             .build()).execute()) {
                                                  if (urlResponse.code() == HttpURLConnection.HTTP_OK) {
                                                       JsonElement urls = JsonParser.parseString(Objects.requireNonNull(urlResponse.body()).string());
                                                       if (urls instanceof JsonObject) {
                                                            JsonObject urlObject = urls.getAsJsonObject();
                                                            mediaURL = ObjectJsonUtils.JSON_String(urlObject, "DownloadUrl");
                                                       }
                                                  }
                                             }
                                        }
                                   }
                              }
                         }
                    } catch (Exception exception) {
                         Log.e( "SecondaryDisplayDeckCurrentPlaying", exception.getMessage());
                    }
                    // Written after the try, so key 0 always ends up as the download URL or an
                    // empty string, whatever was put there earlier.
                    update.put(0, mediaURL);
                    return update;
               });
               request.subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {}

                            @Override
                            public void onNext(@NonNull SparseArray<String> info) {
                                 String mediaURL = Utils.Number_Map_String(info, 0);
                                 // The ids are passed unchanged to the heartbeat, which leaves any
                                 // that are not positive out of the playback log.
                                 int campaignID = Utils.String2Int(Utils.Number_Map_String(info, 2));
                                 int mediaFileID = Utils.String2Int(Utils.Number_Map_String(info, 1));
                                 if (mediaURL.isEmpty()) {
                                      Log.e("SecondaryDisplayDeckCurrentPlaying","No File");
                                      return;
                                 }
                                 if (movieActivity != null) {
                                      // Both callbacks send the same heartbeat, so the heartbeat
                                      // and playback log go out whether or not the image loaded.
                                      movieActivity.updateImage(mediaURL, new ActionListenerCallback() {
                                           @Override
                                           public void onActionComplete(SparseArray<String> info) {
                                                DisplayUtils.SecondaryDisplayDeckHeartBeat(
                                                        context,
                                                        displayDeckDisplay.DEVICEID,
                                                        displayDeckDisplay.TOKEN,
                                                        displayDeckDisplay.HARDWAREID,
                                                        campaignID,
                                                        mediaFileID,
                                                        0);
                                           }

                                           @Override
                                           public void onActionError(Throwable e) {
                                                DisplayUtils.SecondaryDisplayDeckHeartBeat(
                                                        context,
                                                        displayDeckDisplay.DEVICEID,
                                                        displayDeckDisplay.TOKEN,
                                                        displayDeckDisplay.HARDWAREID,
                                                        campaignID,
                                                        mediaFileID,
                                                        0);
                                           }
                                      });
                                 }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {}

                            @Override
                            public void onComplete() {}
                       });
          } catch (Exception exception) {
               // Errors thrown while building or subscribing the chain are rethrown unchecked to
               // the caller. Errors inside the callable are caught there and never reach onError.
               throw new RuntimeException(exception);
          }
     }

     /**
      * Repeating refresh for one device. It reads the current campaign, downloads its item list,
      * upserts one media row per item with a fresh download URL, and deletes that campaign's rows
      * no longer listed. It then asks the presentation on the main thread to reload through
      * updateDisplayDeck. The work runs on Schedulers.io(), so the scheduler thread returns at
      * once.
      */
     private static void SecondaryDisplayDeckCampaign(Context context, MovieActivity movieActivity, DisplayDeckDisplay displayDeckDisplay) {
          hubDB hubDB = za.co.melsania.genesissystems.control.db.hubDB.getInstance(context);
          sysimgDB sysimgDB = za.co.melsania.genesissystems.control.db.sysimgDB.getInstance(context);
          try {
               Observable<SparseArray<String>> request = Observable.fromCallable(() -> {
                    SparseArray<String> update = new SparseArray<>();
                    try {
                         String displayDeckEnabled = Utils.Number_Map_String(GENESIS.BR_Param, 228);
                         // With param 228 not Y, the map carries X, no request is made and onNext
                         // skips the reload.
                         if (!displayDeckEnabled.equalsIgnoreCase("Y")) {
                              update.put(0, "X");
                              return update;
                         }

                         SparseArray<String> info = DisplayDeckInfo(hubDB);
                         String apiURL = Utils.Number_Map_String(info, 2);
                         String apiToken = Utils.Number_Map_String(info, 3);

                         try(Response response = httpClient.newCall(new Request.Builder()
                                 .url(Utils.CombineURL(apiURL, "displays/" + displayDeckDisplay.DEVICEID + "/current-playing"))
                                 .get()
                                 .addHeader("X-Auth-Token", apiToken)
                                 .build()).execute()) {
                              if (response.code() == HttpURLConnection.HTTP_OK) {
                                   JsonElement rs = JsonParser.parseString(Objects.requireNonNull(response.body()).string());
                                   if (rs instanceof JsonObject) {
                                        JsonObject jsonResult = rs.getAsJsonObject();
                                        String mediaFileID = ObjectJsonUtils.JSON_String(jsonResult, "MediaFileId");
                                        String campaignID = ObjectJsonUtils.JSON_String(jsonResult, "CampaignId");
                                        String contentType = ObjectJsonUtils.JSON_String(jsonResult, "MediaFileType");
                                        String campaignDTO = ObjectJsonUtils.JSON_String(jsonResult, "PlaybackTimestamp");
                                        String campaignName = ObjectJsonUtils.JSON_String(jsonResult, "CampaignName");
                                        String fileName = ObjectJsonUtils.JSON_String(jsonResult, "MediaFileName");
                                        // Items are fetched only when a campaign id came back.
                                        // Keys 1 to 6 are only carried along, because onNext reads
                                        // key 0 alone.
                                        if (!campaignID.isEmpty()) {
                                             update.put(1, mediaFileID);
                                             update.put(2, campaignID);
                                             update.put(3, campaignName);
                                             update.put(4, fileName);
                                             update.put(5, contentType);
                                             update.put(6, campaignDTO);

                                             String campaignURL = Utils.CombineURL(apiURL, "campaigns/" + campaignID + "/items");
                                             try(Response itemsResponse = httpClient.newCall(new Request.Builder()
                                                     .url(campaignURL)
                                                     .get()
                                                     .addHeader("X-Auth-Token", apiToken)
                                                     .build()).execute()) {
                                                  if (itemsResponse.code() == HttpURLConnection.HTTP_OK) {
                                                       JsonElement itemsRS = JsonParser.parseString(Objects.requireNonNull(itemsResponse.body()).string());
                                                       if (itemsRS instanceof JsonObject) {
                                                            JsonObject itemsObject = itemsRS.getAsJsonObject();
                                                            // The items arrive under "value". An element that is
                                                            // not an object makes getAsJsonObject throw, which
                                                            // ends the pass at the catch below and skips later
                                                            // items and the cleanup for this run.
                                                            JsonArray items = ObjectJsonUtils.JSON_JSONArray(itemsObject, "value");

                                                            Set<Integer> mediaFilesIDs = new HashSet<>();
                                                            for (int resultIndex = 0; resultIndex < items.size(); resultIndex++) {
                                                                 JsonObject jsonItem = items.get(resultIndex).getAsJsonObject();
                                                                 if (jsonItem != null) {
                                                                      mediaFileID = ObjectJsonUtils.JSON_String(jsonItem, "MediaFileId");
                                                                      // Each listed id enters the set before its download
                                                                      // URL is requested, so an item whose URL request
                                                                      // fails keeps its stored row rather than being
                                                                      // deleted by the cleanup.
                                                                      mediaFilesIDs.add(Utils.String2Int(mediaFileID));
                                                                      String menuID = ObjectJsonUtils.JSON_String(jsonItem, "MenuId");
                                                                      String itemID = ObjectJsonUtils.JSON_String(jsonItem, "Id");
                                                                      String displayOrder = ObjectJsonUtils.JSON_String(jsonItem, "DisplayOrder");
                                                                      String duration = ObjectJsonUtils.JSON_String(jsonItem, "Duration");
                                                                      String mediaUpdateAt = ObjectJsonUtils.JSON_String(jsonItem, "MediaUpdatedAt");
                                                                      String itemType = ObjectJsonUtils.JSON_String(jsonItem, "ItemType");

                                                                      String urlURL = Utils.CombineURL(apiURL, "media-files/" + mediaFileID + "/download-url");
                                                                      try (Response urlResponse = httpClient.newCall(new Request.Builder()
                                                                                      .url(urlURL)
                                                                                      .get()
                                                                                      .addHeader("X-Auth-Token", apiToken)
                                                                                      .build()).execute()) {
                                                                           if (urlResponse.code() == HttpURLConnection.HTTP_OK) {
                                                                                JsonElement urls = JsonParser.parseString(Objects.requireNonNull(urlResponse.body()).string());
                                                                                if (urls instanceof JsonObject) {
                                                                                     JsonObject urlObject = urls.getAsJsonObject();
                                                                                     String mediaURL = ObjectJsonUtils.JSON_String(urlObject, "DownloadUrl");

                                                                                     // item file details
                                                                                     DisplayDeckMedia displayDeckMedia = sysimgDB.getDisplayDeckMedia(displayDeckDisplay.DEVICEID,
                                                                                             Utils.String2Int(campaignID), Utils.String2Int(mediaFileID));
                                                                                     // Rows are looked up by device, campaign and media
                                                                                     // file id. An existing row is updated in place,
                                                                                     // otherwise a new one is filled, and the URL and
                                                                                     // timestamps are refreshed on every run.
                                                                                     if (displayDeckMedia == null) displayDeckMedia = new DisplayDeckMedia();

                                                                                     displayDeckMedia.DURATION = Utils.String2Int(duration);
                                                                                     displayDeckMedia.ID = Utils.String2Int(itemID);
                                                                                     displayDeckMedia.MENUID = Utils.String2Int(menuID);
                                                                                     displayDeckMedia.MEDIAFILEID = Utils.String2Int(mediaFileID);
                                                                                     displayDeckMedia.CAMPAIGNID = Utils.String2Int(campaignID);
                                                                                     displayDeckMedia.DISPLAYORDER = Utils.String2Int(displayOrder);
                                                                                     displayDeckMedia.DTODATE = GENESIS.dateFormat.format(new Date());
                                                                                     displayDeckMedia.DTOTIME = GENESIS.timeFormat.format(new Date());
                                                                                     displayDeckMedia.DTOUSER = GENESIS.CURRENT_USERCODE;
                                                                                     displayDeckMedia.DTOMACID = GENESIS.DEVICE_ID;
                                                                                     displayDeckMedia.ITEMTYPE = itemType;
                                                                                     displayDeckMedia.DISPLAYID = displayDeckDisplay.DEVICEID;
                                                                                     displayDeckMedia.MEDIAUPDATEAT = mediaUpdateAt;
                                                                                     displayDeckMedia.FILEURL = mediaURL;
                                                                                     sysimgDB.updateDisplayDeckMedia(displayDeckMedia);
                                                                                }
                                                                           }
                                                                      }
                                                                 }
                                                            }

                                                            // Double Check and remove items that are not in current campaign
                                                            int campaignIDInt = Utils.String2Int(campaignID);
                                                            // Rows of other campaigns are always kept, and only
                                                            // rows of the current campaign whose media id is
                                                            // missing from the set are deleted. For example,
                                                            // stored ids 5, 6 and 7 for campaign 12 and a new
                                                            // list of 5 and 7 deletes only 6.
                                                            List<DisplayDeckMedia> displayDeckMedias = sysimgDB.searchDisplayDeckMedia_ByDisplay(displayDeckDisplay.DEVICEID, "", 0, 0);
                                                            for (DisplayDeckMedia displayDeckMedia : displayDeckMedias) {
                                                                 if (displayDeckMedia.CAMPAIGNID != campaignIDInt) continue;
                                                                 if (!mediaFilesIDs.contains(displayDeckMedia.MEDIAFILEID)) {
                                                                      sysimgDB.deleteDisplayDeckMedias(displayDeckMedia.DISPLAYID, displayDeckMedia.CAMPAIGNID, displayDeckMedia.MEDIAFILEID);
                                                                 }
                                                            }
                                                       }
                                                  }
                                             }
                                        }
                                   }
                              }
                         }
                    } catch (Exception exception) {
                         Log.e( "SecondaryDisplayDeckCurrentPlaying", exception.getMessage());
                    }
                    // The map is returned even after a failure, so onNext always runs and, unless
                    // the feature is off, the presentation reloads from whatever is stored.
                    return update;
               });
               request.subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {}

                            @Override
                            public void onNext(@NonNull SparseArray<String> info) {
                                 if ("X".equals(Utils.Number_Map_String(info, 0))) return;
                                 if (movieActivity != null) {
                                      // Both callbacks are empty, so the outcome of the reload is
                                      // not reported anywhere.
                                      movieActivity.updateDisplayDeck(displayDeckDisplay, new ActionListenerCallback() {
                                           @Override
                                           public void onActionComplete(SparseArray<String> info) {}

                                           @Override
                                           public void onActionError(Throwable e) {}
                                      });
                                 }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {}

                            @Override
                            public void onComplete() {}
                       });
          } catch (Exception exception) {
               // Rethrown unchecked like in SecondaryDisplayDeckCurrentPlayingCheck. When it
               // reaches the repeating task, ScheduledExecutorService suppresses that task's later
               // runs.
               throw new RuntimeException(exception);
          }
     }

     /**
      * Reports liveness for one display, and posts a playback log entry when the server answers
      * success. The Boolean result goes to an observer that ignores it, so callers learn nothing
      * of the outcome.
      */
     public static void SecondaryDisplayDeckHeartBeat(Context context, int displayID, String provisioningToken, String hardwareID, int playingCampaignID, int playingMediaID, int menuID) {
          hubDB hubDB = za.co.melsania.genesissystems.control.db.hubDB.getInstance(context);
          try {
               Observable<Boolean> request = Observable.fromCallable(() -> {
                    boolean connected = false;
                    try {
                         String displayDeckEnabled = Utils.Number_Map_String(GENESIS.BR_Param, 228);
                         if (!displayDeckEnabled.equalsIgnoreCase("Y")) return false;

                         SparseArray<String> info = DisplayDeckInfo(hubDB);
                         String apiURL = Utils.Number_Map_String(info, 2);
                         String apiToken = Utils.Number_Map_String(info, 3);

                         JsonObject json = new JsonObject();
                         json.add("displayId", new JsonPrimitive(Objects.requireNonNullElse(displayID, 0)));
                         json.add("deviceToken", new JsonPrimitive(Objects.requireNonNullElse(provisioningToken, "")));
                         json.add("appVersion", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.APP_VERSION, "")));

                         RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
                         try (Response response = httpClient.newCall(new Request.Builder()
                                 .url(Utils.CombineURL(apiURL, "displays/heartbeat"))
                                 .method("POST", body)
                                 .addHeader("X-Auth-Token", apiToken)
                                 .addHeader("Content-Type", "application/json")
                                 .build()).execute()) {
                              if (response.code() == HttpURLConnection.HTTP_OK) {
                                   JsonElement rs = JsonParser.parseString(Objects.requireNonNull(response.body()).string());
                                   if (rs instanceof JsonObject) {
                                        JsonObject jsonResult = rs.getAsJsonObject();
                                        // The playback log is sent only when String2Boolean reads
                                        // the success field as true. A non-200 answer leaves
                                        // connected false.
                                        connected = Utils.String2Boolean(ObjectJsonUtils.JSON_String(jsonResult, "success"));
                                        Log.d("SecondaryDisplayDeckCurrentPlaying", "Heartbeat: " + connected);
                                   }
                              }
                         }

                         if (connected) {
                              json = new JsonObject();
                              json.add("HardwareId", new JsonPrimitive(Objects.requireNonNullElse(hardwareID, "")));
                              json.add("ProvisioningToken", new JsonPrimitive(Objects.requireNonNullElse(provisioningToken, "")));
                              // Ids that are not positive are left out. For example, campaign 12,
                              // media 0 and menu 0 send HardwareId, ProvisioningToken and
                              // CampaignId only.
                              if (playingCampaignID > 0) json.add("CampaignId", new JsonPrimitive(Objects.requireNonNullElse(playingCampaignID, 0)));
                              if (playingMediaID > 0) json.add("MediaFileId", new JsonPrimitive(Objects.requireNonNullElse(playingMediaID, 0)));
                              if (menuID > 0) json.add("MenuId", new JsonPrimitive(Objects.requireNonNullElse(menuID, 0)));

                              body = RequestBody.create(MediaType.parse("application/json"), json.toString());
                              try (Response recordResponse = httpClient.newCall(new Request.Builder()
                                      .url(Utils.CombineURL(apiURL, "device/playback-log"))
                                      .method("POST", body)
                                      .addHeader("X-Auth-Token", apiToken)
                                      .addHeader("Content-Type", "application/json")
                                      .build()).execute()) {
                                   // The playback-log status is only logged and does not change
                                   // the returned value.
                                   Log.d("SecondaryDisplayDeckCurrentPlaying", "playback-log: " + recordResponse.code());
                              }
                         }
                    } catch (Exception exception) {
                         Log.e("SecondaryDisplayDeckCurrentPlaying", exception.getMessage());
                    }
                    return connected;
               });
               request.subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {}

                            @Override
                            public void onNext(@NonNull Boolean connected) { }

                            @Override
                            public void onError(@NonNull Throwable e) {}

                            @Override
                            public void onComplete() {}
                       });
          } catch (Exception exception) {
               throw new RuntimeException(exception);
          }
     }

     /**
      * Shows the image URI on the second display in a new MovieActivity, dismissing the previous
      * image presentation. Completion and errors from the load are ignored.
      */
     public static void SecondaryDisplay_Image(Context context, DisplayManager displayManager, String uri) {
          try {
               if (displayManager != null) {
                    Display[] displays = displayManager.getDisplays();
                    if (displays.length > 1) {
                         Display itemDisplay = displays[1];
                         if (imagePresentation != null) imagePresentation.dismiss();
                         MovieActivity movieActivity = new MovieActivity(context, itemDisplay);
                         imagePresentation = movieActivity;
                         movieActivity.show();
                         movieActivity.updateImage(uri, 0, new ActionListenerCallback() {
                              @Override
                              public void onActionComplete(SparseArray<String> info) {}

                              @Override
                              public void onActionError(Throwable e) {}
                         });
                    } else { Log.e(TAG, "No Displays"); }
               } else {
                    Log.e(TAG, "Whoops...no manager");
               }
          } catch (Exception exception) {
               exception.fillInStackTrace();
               Log.e(TAG, exception.getMessage());
          }
     }

     /**
      * Plays the video in a new presentation on the second display and forwards its completion and
      * errors to callback. A missing second display or manager is reported through
      * onActionComplete with X at key 0 and a message at key 1, and only exceptions go to
      * onActionError. The presentation is not stored, so neither StopSecondaryDisplayDeck nor the
      * image methods dismiss it.
      */
     public static void SecondaryDisplay_Video(Context context, DisplayManager displayManager, String uri, ActionListenerCallback callback) {
          try {
               if (displayManager != null) {
                    Display[] displays = displayManager.getDisplays();
                    if (displays.length > 1) {
                         Display itemDisplay = displays[1];
                         MovieActivity movieActivity = new MovieActivity(context, itemDisplay);
                         movieActivity.show();
                         movieActivity.updateVideo(uri, new ActionListenerCallback() {
                              @Override
                              public void onActionComplete(SparseArray<String> info) { callback.onActionComplete(info); }

                              @Override
                              public void onActionError(Throwable e) { callback.onActionError(e); }
                         });
                    } else {
                         SparseArray<String> info = new SparseArray<>();
                         info.put(0, "X");
                         info.put(1, "No Displays");
                         callback.onActionComplete(info);
                    }
               } else {
                    SparseArray<String> info = new SparseArray<>();
                    info.put(0, "X");
                    info.put(1, "No Display Manger");
                    callback.onActionComplete(info);
               }
          } catch (Exception exception) {
               exception.fillInStackTrace();
               Log.e(TAG, exception.getMessage());
               callback.onActionError(exception);
          }
     }

     /**
      * Opens a new untracked presentation on each call, passing true to updateVideo with no
      * callback, and only logs failures.
      */
     public static void SecondaryDisplay_Video(Context context, DisplayManager displayManager, String uri) {
          try {
               if (displayManager != null) {
                    Display[] displays = displayManager.getDisplays();
                    if (displays.length > 1) {
                         Display itemDisplay = displays[1];
                         MovieActivity movieActivity = new MovieActivity(context, itemDisplay);
                         movieActivity.show();
                         movieActivity.updateVideo(uri, true);
                    } else { Log.e(TAG, "No Displays"); }
               } else {
                    Log.e(TAG, "Whoops...no manager");
               }
          } catch (Exception exception) {
               exception.fillInStackTrace();
               Log.e(TAG, exception.getMessage());
          }
     }

     /**
      * Same as the String overload, but takes a Uri.
      */
     public static void SecondaryDisplay_Video(Context context, DisplayManager displayManager, Uri uri) {
          try {
               if (displayManager != null) {
                    Display[] displays = displayManager.getDisplays();
                    if (displays.length > 1) {
                         Display itemDisplay = displays[1];
                         MovieActivity movieActivity = new MovieActivity(context, itemDisplay);
                         movieActivity.show();
                         movieActivity.updateVideo(uri, true);
                    } else { Log.e(TAG, "No Displays"); }
               } else {
                    Log.e(TAG, "Whoops...no manager");
               }
          } catch (Exception exception) {
               exception.fillInStackTrace();
               Log.e(TAG, exception.getMessage());
          }
     }

     /**
      * Uri counterpart of the callback variant, reporting missing displays through the same X map
      * on onActionComplete.
      */
     public static void SecondaryDisplay_Video(Context context, DisplayManager displayManager, Uri uri, ActionListenerCallback callback) {
          try {
               if (displayManager != null) {
                    Display[] displays = displayManager.getDisplays();
                    if (displays.length > 1) {
                         Display itemDisplay = displays[1];
                         MovieActivity movieActivity = new MovieActivity(context, itemDisplay);
                         movieActivity.show();
                         movieActivity.updateVideo(uri, new ActionListenerCallback() {
                              @Override
                              public void onActionComplete(SparseArray<String> info) { callback.onActionComplete(info); }

                              @Override
                              public void onActionError(Throwable e) { callback.onActionError(e); }
                         });
                    } else {
                         SparseArray<String> info = new SparseArray<>();
                         info.put(0, "X");
                         info.put(1, "No Displays");
                         callback.onActionComplete(info);
                    }
               } else {
                    SparseArray<String> info = new SparseArray<>();
                    info.put(0, "X");
                    info.put(1, "No Display Manger");
                    callback.onActionComplete(info);
               }
          } catch (Exception exception) {
               exception.fillInStackTrace();
               Log.e(TAG, exception.getMessage());
               callback.onActionError(exception);
          }
     }
}
