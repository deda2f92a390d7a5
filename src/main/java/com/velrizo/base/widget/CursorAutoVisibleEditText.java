/*
 * Makes an EditText that handles taps itself while its cursor is hidden: touches are consumed, and
 * lifting the finger focuses the field, shows the cursor and posts opening of the keyboard to the
 * main thread. Once the cursor shows, touches go to the normal EditText handling. setCursorVisible
 * is overridden to track that state, setOnClickListener places the caller's listener behind the
 * internal one, and setInputtable or disableInput switch off key input.
 */
package com.velrizo.base.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ThreadUtils;

/**
 * 光标自动显示的EditText
 */
public class CursorAutoVisibleEditText extends AppCompatEditText {

    public CursorAutoVisibleEditText(Context context) {
        super(context);
        initClickListener();
    }

    public CursorAutoVisibleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public CursorAutoVisibleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
    }

    public void requestFocusAndOpenKeyboard() {
        AppDebugLog.logSummary("requestFocusAndOpenKeyboard() called");
        requestFocus();
        setCursorVisible(true);
        // Focus and cursor are set at once, while the keyboard is shown from a task posted through
        // ThreadUtils.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(CursorAutoVisibleEditText.this);
            }
        });
    }

    private void initClickListener() {
        // Calls the superclass setter directly, bypassing this class's override, so the internal
        // listener is installed without a wrapper.
        super.setOnClickListener(internalClickListener);
    }

    private View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //编辑文本时自动打开键盘
            if (autoOpenKeyboard) {
                requestFocusAndOpenKeyboard();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 隐藏光标
     */
    public void hideCursor() {
        setCursorVisible(false);
    }

    @Override
    public void setCursorVisible(boolean visible) {
        super.setCursorVisible(visible);
        // The flag mirrors the last value passed here, and onTouchEvent uses it to decide who
        // handles touches. It starts false, so a new field intercepts taps until the cursor is
        // shown.
        cursorVisible = visible;
    }

    private boolean cursorVisible;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (cursorVisible) {
            //光标已经显示，交给默认处理
            result = super.onTouchEvent(event);
        } else {
            // Every event is consumed while the cursor is hidden, and only ACTION_UP acts. It
            // calls the external wrapper when one was set, which runs the internal handling first;
            // otherwise it calls the internal listener alone.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    //进行点击的处理
                    if (externalClickListener != null) {
                        externalClickListener.onClick(this);
                    } else {
                        internalClickListener.onClick(this);
                    }
                    break;
                default:
                    //拦截，不进行处理
                    break;
            }
            result = true;
        }
        return result;
    }

    private View.OnClickListener externalClickListener;
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // Each call replaces the previous wrapper; passing null still installs a wrapper that runs
        // only the internal handling.
        externalClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先进行内部的点击处理
                internalClickListener.onClick(v);

                //然后再调用外部监听器
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        super.setOnClickListener(externalClickListener);
    }

    private boolean inputtable = true;
    private KeyListener savedKeyListener;

    /**
     * 设置是否可以输入字符，如果不可以就不响应键盘事件
     */
    public void setInputtable(boolean inputtable) {
        // A call with the current value does nothing, so a second disable cannot overwrite the
        // saved key listener with null.
        if (inputtable != this.inputtable) {
            this.inputtable = inputtable;
            if (!inputtable) {
                savedKeyListener = getKeyListener();
                setKeyListener(null);
            } else {
                if (savedKeyListener != null) {
                    setKeyListener(savedKeyListener);
                }
            }
        }
    }

    /**
     * 禁止输入，包括不可获得焦点、不显示光标、不响应键盘事件
     */
    public void disableInput() {
        // Unlike setInputtable, the key listener is dropped without being saved and the inputtable
        // flag is left as is, so a later setInputtable(true) while that flag is true changes
        // nothing.
        setFocusable(false);
        setEnabled(false);
        setCursorVisible(false);
        setKeyListener(null);
    }

    /**
     * Checked on each internal click; when false, a tap on a field with a hidden cursor runs only
     * the external listener, if one is set.
     */
    private boolean autoOpenKeyboard = true;

    public void setAutoOpenKeyboard(boolean autoOpen) {
        autoOpenKeyboard = autoOpen;
    }

    public boolean isAutoOpenKeyboard() {
        return autoOpenKeyboard;
    }
}
