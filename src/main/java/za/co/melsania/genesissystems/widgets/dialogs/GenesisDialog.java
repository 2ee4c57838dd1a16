package za.co.melsania.genesissystems.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The app's dialog: no title bar, an opaque window in the app's light background colour, placed
 * by gravity (android.view.Gravity). Without a size it spans the width and wraps its height;
 * width and height take pixels or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT (-1 / -2).
 */
public class GenesisDialog extends Dialog {

    public GenesisDialog(Context context, int gravity) {
        this(context, gravity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public GenesisDialog(Context context, int gravity, int width, int height) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // The decor is made first: making it later resets a floating window to wrap its content.
            window.getDecorView();
            window.setBackgroundDrawableResource(za.co.melsania.genesissystems.R.color.colorBackground);
            window.setGravity(gravity);
            window.setLayout(width, height);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
