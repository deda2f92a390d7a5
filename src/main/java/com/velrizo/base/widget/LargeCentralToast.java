/*
 * Shows a large toast in the center of the screen, with a message and a success icon. The inflated
 * layout is held in one instance cached behind a SoftReference. Later calls reuse it, unless the
 * garbage collector has cleared the reference, in which case the layout is inflated again. Each
 * call builds a new Toast around that shared root view.
 */
package com.velrizo.base.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ViewUtils;

import java.lang.ref.SoftReference;

public class LargeCentralToast {

    enum Style {
        SUCCESS,
    }

    private View rootView;
    private TextView messageView;
    private View iconView;


    private LargeCentralToast() {
        initView();
    }

    private void initView() {
        // Inflated with the application context and no parent, because a Toast takes the view as
        // is.
        rootView = LayoutInflater.from(ApplicationUtils.getAppContext()).inflate(R.layout.toast_central_large, null);
        findViews();
    }

    private static SoftReference<LargeCentralToast> cachedToast;

    /**
     * Returns the cached instance while the SoftReference still holds it, and otherwise builds a
     * new one and caches that. The cache is a static field with no locking.
     */
    private static LargeCentralToast getInstance() {
        LargeCentralToast largeCentralToast = null;
        if (cachedToast != null) {
            largeCentralToast = cachedToast.get();
        }
        if (largeCentralToast == null) {
            largeCentralToast = new LargeCentralToast();
            cachedToast = new SoftReference<>(largeCentralToast);
        }
        return largeCentralToast;
    }

    public static void show(String message) {
        getInstance().showToast(message, Style.SUCCESS, Toast.LENGTH_SHORT);
    }

    private void showToast(String message, Style style, int duration) {
        // Calls a helper named setTextIfChanged to set the message text on the reused view.
        ViewUtils.setTextIfChanged(messageView, message);

        // SUCCESS is the only style, and it sets the success drawable as the icon's background.
        switch (style) {
            case SUCCESS:
                iconView.setBackgroundResource(R.drawable.icon_success);
                break;
        }

        Toast toast = new Toast(ApplicationUtils.getAppContext());
        // Centered horizontally and vertically with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(rootView);
        toast.show();
    }


    private void findViews() {
        messageView = (TextView) rootView.findViewById(R.id.tv_message);
        iconView = rootView.findViewById(R.id.v_icon);
    }
}
