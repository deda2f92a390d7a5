/*
 * Links a voice-input view to the quick-edit view model set on it. bindUi narrows the generic UI
 * to a VoiceInputView and passes it to bindView.
 */
package com.velrizo.editevent.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.editevent.view.VoiceInputView;

public class VoiceInputViewModel implements IViewModel {


    private QuickEditViewModel quickEdit;

    @Override
    public void bindUi(IUI ui) {

        // Throws ClassCastException for any UI that is not a VoiceInputView.
        VoiceInputView voiceInputView = (VoiceInputView) ui;
        bindView(voiceInputView);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void release() {

    }

    public void bindView(VoiceInputView voiceInputView) {}

    public QuickEditViewModel getQuickEdit() {
        return quickEdit;
    }

    public void setQuickEdit(QuickEditViewModel quickEdit) {
        this.quickEdit = quickEdit;
    }

    public VoiceInputView getView() {
        return null;
    }

}
