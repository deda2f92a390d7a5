/*
 * Holds one row's list of member names, its title and its click listener for
 * DetailNewStyleMembersItemView. bindUi casts the UI and passes it to bindView, which is empty.
 * getUi returns createView's null, and release does nothing.
 */
package com.velrizo.detail.vm;

import android.support.annotation.NonNull;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.widget.DetailNewStyleMembersItemView;

import java.util.List;

public class DetailNewStyleMembersItemViewModel implements IViewModel {

    private View.OnClickListener clickListener;

    private List<String> members;
    private String title;

    @Override
    public void bindUi(IUI ui) {
        DetailNewStyleMembersItemView view = (DetailNewStyleMembersItemView) ui;
        bindView(view);
    }

    @Override
    public IUI getUi() {
        return createView();
    }

    public DetailNewStyleMembersItemViewModel(@NonNull List<String> members,
        String title, View.OnClickListener clickListener) {

        this.members = members;
        this.title = title;
        this.clickListener = clickListener;
    }

    public void bindView(DetailNewStyleMembersItemView view) {

    }

    public DetailNewStyleMembersItemView createView() {
        return null;
    }

    @Override
    public void release() {

    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
