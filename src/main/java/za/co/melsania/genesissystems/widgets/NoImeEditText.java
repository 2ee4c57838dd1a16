/*
 * Text input field that can stop the system soft keyboard from showing. init picks the mode once
 * at construction from system setting 939, and the force_system_keyboard string resource overrides
 * it when it is "Y". In own-keyboard mode, focus gain, selection changes, touch release and
 * text-editor checks each call hideKeyboard. In system mode hideKeyboard does nothing, and the
 * field shows the soft keyboard on focus like a normal input.
 */
package za.co.melsania.genesissystems.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;

public class NoImeEditText extends TextInputEditText {

    private static final String TAG = "NoImeEditText";

    /**
     * Stays true if init throws before it reads the setting.
     */
    private boolean activateOwnKeyboard = true;
    private InputMethodManager imm;

    public NoImeEditText(Context context) {
        this(context, null);
    }

    public NoImeEditText(Context context, AttributeSet attrs) {
        // Passes editTextStyle as the default style attribute so the field keeps the usual edit
        // text styling.
        this(context, attrs, R.attr.editTextStyle);
    }

    public NoImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        try {
            imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            activateOwnKeyboard = Utils
                    .Number_Map_String(GENESIS.SYSTEM_SETTINGS, 939)
                    .equalsIgnoreCase("Y");

            // Override if forced by resource
            if (getContext().getString(R.string.force_system_keyboard)
                    .equalsIgnoreCase("Y")) {
                activateOwnKeyboard = false;
            }

            if (activateOwnKeyboard) {
                // Focus no longer opens the soft keyboard, but the field can still take focus and
                // show a cursor.
                setShowSoftInputOnFocus(false); // API 21+
            } else {
                setFocusableInTouchMode(true);
                setFocusable(true);
                setShowSoftInputOnFocus(true);
            }

        } catch (Throwable t) {
            Log.e(TAG, "Error during initialization", t);
        }
    }

    @Override
    protected void onFocusChanged(
            boolean focused,
            int direction,
            Rect previouslyFocusedRect) {

        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused) {
            hideKeyboard();
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // In own-keyboard mode the view still reports itself as a text editor, and any keyboard
        // that opened is hidden.
        if (activateOwnKeyboard) {
            hideKeyboard();
            return true;
        }
        return super.onCheckIsTextEditor();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        hideKeyboard();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the touch first so the cursor is placed, and the keyboard is
        // hidden when the finger lifts.
        boolean result = super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            hideKeyboard();
        }

        return result;
    }

    private void hideKeyboard() {
        try {
            if (activateOwnKeyboard && imm != null) {
                // Flag 0 asks for an unconditional hide of the keyboard for this view's window.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to hide keyboard", t);
        }
    }
}
