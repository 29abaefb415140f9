/*
 * Reports every key event that reaches this EditText before the input method handles it to an
 * optional listener. It then returns the standard pre-IME result, so the listener only observes
 * the key and cannot consume it.
 */
package com.galveno.notisave.presentation.lv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class BackPressEditText  extends AppCompatEditText {

    public interface KeyImeListener {
        void onKeyIme(int keyCode, KeyEvent event);
    }

    /**
     * Null until setKeyImeChangeListener is called; passing null there turns reporting off again.
     */
    private KeyImeListener imeListener;

    public BackPressEditText(Context context) {
        super(context);
    }

    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPressEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if( imeListener != null ) {
            imeListener.onKeyIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setKeyImeChangeListener( KeyImeListener listener ) {
        imeListener = listener;
    }
}
