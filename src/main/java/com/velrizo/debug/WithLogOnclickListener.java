/*
 * Decorates a click listener so that each click first records the clicked view's resource id
 * through CrashUtils.logMessage and then runs the wrapped listener.
 */
package com.velrizo.debug;

import android.view.View;

import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;

public class WithLogOnclickListener implements View.OnClickListener {

    private static final String TAG = "WithLogOnclickListener";
	private View.OnClickListener delegate;

    public WithLogOnclickListener(View.OnClickListener delegate){
		this.delegate = delegate;
	}
	
	@Override
	public void onClick(View v) {
        logClick(v);
		delegate.onClick(v);
	}
    private void logClick(View v) {
        // Views without an id are skipped because getResourceName cannot resolve them.
        if (v.getId() != View.NO_ID) {
            String idText;
            String name = v.getResources().getResourceName(v.getId());
            // getResourceName returns "package:type/entry", and for the app's own ids only the
            // entry is kept, so "com.velrizo:id/save" logs as "save", while ids from other
            // packages keep their full name.
            if(name.startsWith(ApplicationUtils.getAppContext().getPackageName())){
                idText =  name.substring(name.indexOf("/")+1);
            } else {
                idText = name;
            }
            CrashUtils.logMessage("OnClick: id=["+idText+"]");
        }
    }
	
	public static WithLogOnclickListener wrap(View.OnClickListener delegate){
		// A null delegate gives null, so no wrapper is created when there is no listener to call.
		if(delegate == null){
			return null;
		} else {
			return new WithLogOnclickListener(delegate);
		}
	}
	
}
