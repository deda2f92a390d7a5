/*
 * Holds a Runnable callback for an SMS reminder content view; bindUi casts the UI to
 * OpenSMSReminderContentView and passes it to bindView.
 */
package com.velrizo.setting.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.setting.widget.include.OpenSMSReminderContentView;

public class OpenSMSReminderContentViewModel implements IViewModel {

    private Runnable callback;

    @Override
    public void bindUi(IUI iui) {
        // The cast throws ClassCastException for any other IUI type.
        bindView((OpenSMSReminderContentView) iui);
    }

    @Override
    public IUI getUi() {
        return createView();
    }

    public Runnable getCallback() {
        return callback;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void bindView(OpenSMSReminderContentView view){

    }

    public OpenSMSReminderContentView createView(){
        return null;
    }
    @Override
    public void release() {

    }

}
