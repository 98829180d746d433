/*
 * Turns an input method's request to delete one character before the cursor into a delete key
 * press and hands that press to a registered listener instead of editing the text.
 * onCreateInputConnection wraps the normal connection in DelKeyInputConnection, whose sendKeyEvent
 * gives each delete down event to the listener and passes every other event on. With no listener
 * set, both delete events reach the wrapped connection as ordinary keys.
 */
package com.elbezo.shareparking.views.plateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 将输入法的单字符删除转换为{@link KeyEvent#KEYCODE_DEL}事件，并交给删除监听器处理的EditText。
 */

public class ImeDelBugFixedEditText extends EditText {

    private OnDelKeyListener delKeyListener;

    public ImeDelBugFixedEditText(Context context) {
        super(context);

    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public ImeDelBugFixedEditText(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        if (null == connection) {
            return null;
        } else {
            return new DelKeyInputConnection(connection, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling still runs, but returning false leaves the touch unconsumed, so it goes
        // on to the containing view's own onTouchEvent.
        super.onTouchEvent(event);
        return false;
    }

    private class DelKeyInputConnection extends InputConnectionWrapper {

        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (beforeLength == 1 && afterLength == 0) {
                // 删除光标前一个字符时，改为发送删除键的按下和抬起事件
                boolean handled = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                // The up event is sent only if the down event returned true, and the result is
                // true only when both did.
                return handled;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean finishComposingText() {
            // An exception from the wrapped connection is printed and reported as false instead of
            // reaching the input method.
            try {
                return super.finishComposingText();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the down half is consumed when a listener exists, so one press makes one
            // onDelKey call while the up event still reaches the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (null != delKeyListener) {
                    delKeyListener.onDelKey();
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    public void setDelKeyEventListener(OnDelKeyListener l) {
        delKeyListener = l;
    }

    public interface OnDelKeyListener {
        public void onDelKey();
    }
}
