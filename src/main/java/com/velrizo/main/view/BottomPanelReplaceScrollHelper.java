/*
 * Forwards a scrollY value to a replaceable target view through setScrollY(int); setView retargets
 * it without creating a new helper.
 */
package com.velrizo.main.view;

import android.view.View;

import com.velrizo.base.annotation.NoProguard;

public class BottomPanelReplaceScrollHelper {

    private View mView;

    public BottomPanelReplaceScrollHelper(View view){
        mView=view;
    }

    public void setView(View view) {
        mView=view;
    }

    /**
     * 使用这个函数作为动画器使用。
     */
    @NoProguard
    public void setScrollY(int y) {
        mView.setScrollY(y);
    }
}
