/*
 * Holds the text for one description item on the early-rise punch-in success screen: a title and a
 * subtitle, plus an optional tip and a description. bindUi casts the given IUI to
 * GetupEarlyPunchInSuccessDescItemView and forwards it to bind, and getUi returns whatever getView
 * returns.
 */
package com.velrizo.detail.vm.getupearly;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.widget.GetupEarlyPunchInSuccessDescItemView;

/**
 * Desc: 早起 - 打卡成功描述项viewmodel
 */

public class GetupEarlyPunchInSuccessDescItemVM implements IViewModel {
    private String title;
    private String subtitle;
    private String tip;
    /**
     * Typed as CharSequence rather than String, so it can carry a Spanned with styling, unlike the
     * other text fields.
     */
    private CharSequence desc;

    @Override
    public void bindUi(IUI ui){
        // The cast throws ClassCastException if any other IUI implementation is passed in.
        bind((GetupEarlyPunchInSuccessDescItemView)ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    /**
     * Leaves tip and desc null; readers of getTip and getDesc must handle that.
     */
    public GetupEarlyPunchInSuccessDescItemVM(String title, String subtitle){
        this.title = title;
        this.subtitle = subtitle;
    }

    public GetupEarlyPunchInSuccessDescItemVM(String title, String subtitle, String tip, CharSequence desc) {
        this.title = title;
        this.subtitle = subtitle;
        this.tip = tip;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTip() {
        return tip;
    }

    public void bind(GetupEarlyPunchInSuccessDescItemView ui){

    }

    public GetupEarlyPunchInSuccessDescItemView getView(){
        return null;
    }

    @Override
    public void release() {

    }

    public CharSequence getDesc() {
        return desc;
    }

    public void setDesc(CharSequence desc) {
        this.desc = desc;
    }
}
