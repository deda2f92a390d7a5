/*
 * Decorates an OnClickListener so each click first records which view was clicked through
 * CrashUtils.logMessage and then runs the wrapped listener. wrap is the factory that skips
 * wrapping when there is nothing to delegate to.
 */
package com.velrizo.base.debug;

import android.view.View;

import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;

public class WithLogOnclickListener implements View.OnClickListener {
    private static final String TAG_NAME = "WithLogOnclickListener";

    private View.OnClickListener delegate;

    public WithLogOnclickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Logging happens before delegation, so the click is recorded even if the delegate throws.
        logClickedView(v);
        delegate.onClick(v);
    }

    private void logClickedView(View v) {
        // Views without an id are not logged.
        if (v.getId() != View.NO_ID) {
            String fullResourceName = v.getResources().getResourceName(v.getId());
            String msg = null;
            // Names from the app's own package are shortened to the part after "/". For example,
            // "<package>:id/save_button" becomes "save_button", while names from other packages
            // are logged in full.
            if (fullResourceName.startsWith(ApplicationUtils.getAppContext().getPackageName())) {
                String shortResourceName = fullResourceName.substring(fullResourceName.indexOf("/") + 1);
                msg = "OnClick: id=[" + shortResourceName + "]";
            } else {
                msg = "OnClick: id=[" + fullResourceName + "]";
            }
            CrashUtils.logMessage(msg);
        }
    }

    /**
     * Returns null for a null delegate, so a caller can pass the result straight to
     * setOnClickListener and clear the listener, instead of getting a wrapper that would fail on
     * click.
     */
    public static WithLogOnclickListener wrap(View.OnClickListener delegate) {
        if (delegate == null) {
            return null;
        } else {
            return new WithLogOnclickListener(delegate);
        }
    }

}
