/*
 * A text field that, when the back key closes the soft keyboard, also drops its own focus and
 * tells a registered OnKeyboardHidden listener, so the screen can react to the keyboard going
 * away.
 */
package com.velnetro.sousvide.Tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class EditTextOverWrite extends EditText {
    public EditTextOverWrite(Context context) {
        super(context);
    }

    public EditTextOverWrite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextOverWrite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextOverWrite(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface OnKeyboardHidden {
        void onKeyboardHidden();
    }

    private OnKeyboardHidden mOnKeyboardHidden;

    public void setOnKeyboardHidden(OnKeyboardHidden action) {
        this.mOnKeyboardHidden = action;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key before the input method consumes it; checking only
        // ACTION_UP runs this once per press rather than on both the down and the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && KeyEvent.ACTION_UP == event.getAction())//隐藏键盘
        {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            clearFocus();
            // Expects a listener from setOnKeyboardHidden; after this the event still goes on to
            // super for the default handling.
            mOnKeyboardHidden.onKeyboardHidden();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
