/*
 * Wraps one preset tip amount and passes it to a commit listener when clicked. getUi returns what
 * getView gives, which here is always null. bindUi casts the UI to TipPresetAmountView and hands
 * it to bindView, which does nothing.
 */
package com.velrizo.detail.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.widget.TipPresetAmountView;

public class TipPresetAmountViewModel implements View.OnClickListener, IViewModel {

    private int amount;

    private TipDialogViewModel.OnTipPayCommitListener commitListener;

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void bindUi(IUI ui) {
        bindView((TipPresetAmountView) ui);
    }

    @Override
    public void release() {

    }

    public TipPresetAmountViewModel(int amount, TipDialogViewModel.OnTipPayCommitListener commitListener) {
        this.amount = amount;
        this.commitListener = commitListener;
    }

    public void bindView(TipPresetAmountView view) {

    }

    public TipPresetAmountView getView() {
        return null;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public void onClick(View v) {
        // With a null listener a click does nothing; otherwise the amount current at click time is
        // sent, including any change made through setAmount.
        if (commitListener != null)
            commitListener.onCommit(amount);
    }
}
