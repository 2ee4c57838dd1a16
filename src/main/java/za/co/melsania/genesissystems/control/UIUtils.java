package za.co.melsania.genesissystems.control;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import za.co.melsania.genesissystems.R;

public class UIUtils {

    /**
     * Sets the status bar and navigation bar icon contrast based on the given background colors.
     * Dark background → white icons; light background → dark icons.
     */
    private static void applyBarIconContrast(Activity activity, int statusBarColour, int navBarColour) {

        try {

            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();

            flags = isColorDark(statusBarColour)
                    ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags |  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            flags = isColorDark(navBarColour)
                    ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : flags |  View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

            decorView.setSystemUiVisibility(flags);

        } catch (Exception ex) {

            Log.e("GENESIS-SYSTEMS", ex.getMessage());

        }
    }

    /**
     * Sets the status bar background to @color/colorBackgroundStatus and adjusts
     * icon contrast to match the current status bar colour.
     *
     * @param activity The activity context.
     */
    public static void StatusTextColor(Activity activity) {

        try {

            Window window = activity.getWindow();
            int topcolour = window.getStatusBarColor();
            int statusColour = ContextCompat.getColor(activity, R.color.colorBackgroundStatus);

            if (!isColorDark(topcolour) || !isColorDark(statusColour))
                window.setStatusBarColor(statusColour);
            else
                statusColour = topcolour;

            applyBarIconContrast(activity, statusColour, window.getNavigationBarColor());

        } catch (Exception ex) {

            Log.e("GENESIS-SYSTEMS", ex.getMessage());

        }
    }

    /**
     * Adjusts status and navigation bar icon contrast to match the window
     * background colour, falling back to the current status bar colour.
     *
     * @param activity The activity context.
     */
    public static void StatusTextColorByPage(Activity activity) {

        try {

            Window window = activity.getWindow();
            int topcolour = window.getStatusBarColor();
            Drawable backgroundDrawable = window.getDecorView().getBackground();

            if (backgroundDrawable instanceof ColorDrawable)
                topcolour = ((ColorDrawable) backgroundDrawable).getColor();

            applyBarIconContrast(activity, topcolour, window.getNavigationBarColor());

        } catch (Exception ex) {

            Log.e("GENESIS-SYSTEMS", ex.getMessage());

        }
    }

    /**
     * Sets the status bar background to the given colour string if it is in
     * rgb(r,g,b) form (otherwise keeps the current colour), and adjusts icon contrast accordingly.
     *
     * @param activity The activity context.
     * @param hex      Colour as a CSS rgb() string, e.g. "rgb(233, 227, 211)".
     */
    public static void StatusTextColor(Activity activity, String hex) {

        try {

            Window window = activity.getWindow();
            int statusColour = window.getStatusBarColor();

            if (hex.startsWith("rgb"))
                statusColour = parseRGB(hex);

            window.setStatusBarColor(statusColour);
            applyBarIconContrast(activity, statusColour, window.getNavigationBarColor());

        } catch (Exception ex) {

            Log.e("GENESIS-SYSTEMS", ex.getMessage());

        }
    }

    public static void showSystemUI(Activity activity) {

        try {

            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );

        } catch (Exception ex) {

            Log.e("GENESIS-SYSTEMS", ex.getMessage());

        }
    }

    /**
    * Recall that you need to call this function every time your app goes to the foreground,
    * because the user can show the system bars again.
    * <p>
    * This begins the hiding of the status and navigation bars, but note this is not guaranteed
    * to happen synchronously. The system in some cases will introduce an animation to
    * gradually hide the bars, so you should expect at some point for your
    * {@link View#setOnSystemUiVisibilityChangeListener(View.OnSystemUiVisibilityChangeListener)
    * View.OnSystemUiVisibilityChangeListener} callback on your root view to be invoked as the
    * bars are hidden.
    */
    public static void hideSystemUI(Activity activity) {

        Window mWindow = activity.getWindow();
        View mDecorView = mWindow.getDecorView();
        mDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // this will not be visible with the navigation buttons hidden
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // this will not be visible with the status bar hidden
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Determines whether a colour falls below the 50% luminance
     * brightness threshold using the relative luminance formula.
     *
     * @param colour The RGBA colour integer.
     * @return {@code true} if the colour is dark enough to warrant light icons.
     */
    public static boolean isColorDark(int colour) {

        return (0.2126 * Color.red(colour) + 0.7152 * Color.green(colour) + 0.0722 * Color.blue(colour)) / 255 < 0.5;
    }

    /**
     * Parses a CSS-style {@code rgb(r, g, b)} string and converts it
     * to an Android colour integer.
     *
     * @param rgbString The CSS rgb() string to parse, e.g. {@code "rgb(255, 136, 0)"}.
     * @return A {@link Color} integer.
     */
    public static int parseRGB(String rgbString) {

        rgbString = rgbString.replace("rgb(", "").replace(")", "");
        String[] parts = rgbString.split(",");
        return Color.rgb(Integer.parseInt(parts[0].trim()),  // red
                Integer.parseInt(parts[1].trim()),  // green
                Integer.parseInt(parts[2].trim())); // blue
    }

    /**
     * Hide keyboard based on current window focused view
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so you can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so you can grab a window token from it.
        if (view == null)
            view = new View(activity);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 1);
    }

    /**
     * Show keyboard
     *
     * @param activity Context's Activity
     */
    public static void showKeyboard(Activity activity) {

        try {

            if (activity.getCurrentFocus() != null) {

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }

        } catch (Exception ignored) { }
    }

    // used to determine if context is active
    public static boolean isContextActive(Context context) {

        if (context == null)
            return false;

        try {

            if (context instanceof Activity) {

                Activity activity = (Activity) context;
                return !activity.isFinishing() && !activity.isDestroyed();

            }

        } catch (Exception ex) {
            return false;

        }

        return true;
    }

    public static Spanned fromHtml(String html) {

        return html == null ? Html.fromHtml("") : Html.fromHtml(html, 0);
    }

    public static int getColor(Context context, int id) {

        return ContextCompat.getColor(context, id);
    }

    // Method to get a color from a color resource as a hex string (e.g., "#FF0000")
    public static String getColorHex(Context context, int colorResourceId) {
        int color = getColor(context, colorResourceId);
        return String.format("#%06X", (0xFFFFFF & color)); // Drops alpha
    }

    /**
     * Convenience method for callers who don't want to provide theme.
     * <p>
     * Retrieves a drawable with the specified id.
     *
     * @param context the context
     * @param id      The desired resource identifier, as generated by the aapt
     *                tool. This integer encodes the package, type, and resource
     *                entry. The value <code>0</code> is an invalid identifier.
     *                The Drawable class provides a large number of predefined graphics using
     *                the {@link android.R.drawable} resource IDs
     * @return An object that can be used to draw this resource.
     * @throws Resources.NotFoundException if the given ID does not exist.
     */
    public static Drawable getDrawable(Context context, int id) {

        return ContextCompat.getDrawable(context, id);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {

            return ((BitmapDrawable) drawable).getBitmap();

        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicWidth <= 0) intrinsicWidth = 1;
        if (intrinsicHeight <= 0) intrinsicHeight = 1;

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void setSystemUIFlags(Activity activity, boolean fullScreen){

        Window window = activity.getWindow();

        if (fullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    public static ObjectAnimator setBlinkAnimation(final TextView view, int Duration, boolean setHandler){

        ObjectAnimator mBlinkAnimation = null;

        try {

            if (Duration < 500)
                Duration = 500;

            mBlinkAnimation = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            mBlinkAnimation.setDuration(Duration);
            mBlinkAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            mBlinkAnimation.setRepeatCount(ObjectAnimator.INFINITE);

            if (setHandler)
                mBlinkAnimation.start();

        } catch (Exception ex){

            Log.e("ANIMATION", ex.getMessage());
            mBlinkAnimation = null;
        }

        return mBlinkAnimation;
    }

    public static ObjectAnimator setBlinkAnimation(final ImageView view, int Duration, boolean setHandler){

        ObjectAnimator mBlinkAnimation = null;

        try {

            if (Duration < 500)
                Duration = 500;

            mBlinkAnimation = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            mBlinkAnimation.setDuration(Duration);
            mBlinkAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            mBlinkAnimation.setRepeatCount(ObjectAnimator.INFINITE);

            if (setHandler)
                mBlinkAnimation.start();

        } catch (Exception ex){

            Log.e("ANIMATION", ex.getMessage());
            mBlinkAnimation = null;
        }

        return mBlinkAnimation;
    }

}
