/*
 * Holds one row of the summary form: a title, a short title, a hint, the content text, and display
 * settings such as the limit, the editable flag and the screen type. bindUi stores the given IUI
 * as is. The owner hears about the row only through the ConcreteHandler: onItemClick calls
 * onDetailChanged with this item, and release forwards to the handler's release, so each item that
 * shares one handler triggers that call once per release.
 */
package com.velrizo.feed.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

public class SummaryDetailItemViewModel implements IViewModel {
    public interface ConcreteHandler {
        void onDetailChanged(SummaryDetailItemViewModel summaryDetailItemViewModel);

        void release();
    }

    private CharSequence mTitle;
    private String mSimplifiedTitle;
    private String mHint;
    private String mContent;
    private ConcreteHandler mConcreteHandler;
    /**
     * Stays VIEW until an owner calls setType; SummaryActivityViewModel sets it on every item it
     * wires.
     */
    private SummaryActivityViewModel.Type mType = SummaryActivityViewModel.Type.VIEW;
    /**
     * SummaryActivityViewModel.applyTitleType changes this to 16 for title items outside VIEW.
     */
    private int limit = -1;
    private boolean mIsEditable = true;
    private IUI ui;

    public SummaryDetailItemViewModel(CharSequence title,
                                      String simplifiedTitle,
                                      String hint,
                                      String content) {
        mTitle = title;
        mSimplifiedTitle = simplifiedTitle;
        mHint = hint;
        mContent = content;
    }

    @Override
    public void bindUi(IUI ui) {
        this.ui = ui;
    }

    @Override
    public IUI getUi() {
        return ui;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    @Override
    public void release() {
        // With no handler set, release does nothing.
        if (mConcreteHandler != null) {
            mConcreteHandler.release();
        }
    }

    public void onItemClick() {
        notifyHandler();
    }

    /**
     * No-op when no handler is set, so clicks on rows that were never wired are ignored.
     */
    private void notifyHandler() {
        if (mConcreteHandler != null) {
            mConcreteHandler.onDetailChanged(this);
        }
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * The setter takes a String while the field and getter use CharSequence, so a styled title can
     * only come in through the constructor.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSimplifiedTitle() {
        return mSimplifiedTitle;
    }

    public void setSimplifiedTitle(String mSimplifiedTitle) {
        this.mSimplifiedTitle = mSimplifiedTitle;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String hint) {
        this.mHint = hint;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public ConcreteHandler getHandler() {
        return mConcreteHandler;
    }

    public void setHandler(ConcreteHandler mConcreteHandler) {
        this.mConcreteHandler = mConcreteHandler;
    }

    public SummaryActivityViewModel.Type getType() {
        return mType;
    }

    public void setType(SummaryActivityViewModel.Type mType) {
        this.mType = mType;
    }

    /**
     * Has the same effect as setContent.
     */
    public void updateContent(String content) {
        this.mContent = content;
    }

    /**
     * save logs the item list, so this output carries the user's content and hint.
     */
    @Override
    public String toString() {
        return "SummaryDetailItemViewModel{" +
                "mTitle='" + mTitle + '\'' +
                ", mSiplifiedTitle='" + mSimplifiedTitle + '\'' +
                ", mHint='" + mHint + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mConcreteHandler=" + mConcreteHandler +
                '}';
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public void setEditable(boolean editable) {
        this.mIsEditable = editable;
    }
}
