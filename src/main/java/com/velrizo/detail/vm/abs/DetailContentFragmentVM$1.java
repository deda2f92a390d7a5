package com.velrizo.detail.vm.abs;

import android.view.View;

class DetailContentFragmentVM$1 implements View.OnClickListener {
    final /* synthetic */ DetailContentFragmentVM vm;

    DetailContentFragmentVM$1(DetailContentFragmentVM vm) {
        this.vm = vm;
    }

    /**
     * The click toggles completion unless the view model is read-only.
     */
    public void onClick(View v) {
        if (!this.vm.isReadOnly()) {
            this.vm.toggleComplete();
        }
    }
}
