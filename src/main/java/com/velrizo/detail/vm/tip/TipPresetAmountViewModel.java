/*
 * A preset tip amount that, when clicked, reports its amount to the tip dialog's commit listener.
 */
package com.velrizo.detail.vm.tip;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.vm.TipDialogViewModel;
import com.velrizo.detail.widget.TipPresetAmountView;

public class TipPresetAmountViewModel implements View.OnClickListener, IViewModel {
    private int amount;

    private TipDialogViewModel.OnTipPayCommitListener listener;

    @Override
    public void bindUi(IUI ui) {
        bindView((TipPresetAmountView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public TipPresetAmountViewModel(int amount, TipDialogViewModel.OnTipPayCommitListener listener) {
        this.amount = amount;
        this.listener = listener;
    }

    public void bindView(TipPresetAmountView view) {

    }

    public TipPresetAmountView getView() {
        return null;
    }

    @Override
    public void release() {

    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Reads amount at click time, so a value changed through setAmount is the one committed. A
     * null listener makes the click do nothing.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onCommit(amount);
        }
    }
}
