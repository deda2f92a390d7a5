/*
 * Holds the title and three click listeners for the account share dialog, and keeps a reference to
 * the dialog bound to it. The dialog reads these values only in its bindViewModel, so changes made
 * through the setters reach the screen only after rebinding. The reference is set either through
 * bindUi or by the dialog itself when it binds, and both getDialogUI and getUi return it.
 */
package com.velrizo.moment.vm;

import android.content.DialogInterface;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.vm.abs.DialogUIProvider;
import com.velrizo.moment.widget.MomentAccountShareDialog;

public class MomentAccountShareDialogVM implements IViewModel, DialogUIProvider{

    private MomentAccountShareDialog dialog;
    private CharSequence title;
    private View.OnClickListener primaryListener;
    private View.OnClickListener secondaryListener;
    private View.OnClickListener tertiaryListener;

    @Override
    public void bindUi(IUI ui) {
        // Because of the cast, any UI other than a MomentAccountShareDialog fails here with a
        // ClassCastException.
        setDialog((MomentAccountShareDialog) ui);
    }

    /**
     * Returns null until a dialog has been bound.
     */
    public DialogInterface getDialogUI() {
        return getDialog();
    }

    @Override
    public IUI getUi() {
        return getDialog();
    }

    public MomentAccountShareDialogVM(CharSequence title, View.OnClickListener primaryListener,
                                      View.OnClickListener secondaryListener, View.OnClickListener tertiaryListener){
        this.title = title;
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
        this.tertiaryListener = tertiaryListener;
    }

    public void setDialog(MomentAccountShareDialog dialog){
        this.dialog = dialog;
    }

    public MomentAccountShareDialog getDialog(){
        return dialog;
    }

    /**
     * Nothing is cleared here, so the dialog reference and the listeners stay held after release.
     */
    @Override
    public void release() {
    }

    public View.OnClickListener getPrimaryListener(){
        return primaryListener;
    }

    public void setPrimaryListener(View.OnClickListener primaryListener) {
        this.primaryListener = primaryListener;
    }

    public View.OnClickListener getSecondaryListener(){
        return secondaryListener;
    }

    public void setSecondaryListener(View.OnClickListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    public View.OnClickListener getTertiaryListener(){
        return tertiaryListener;
    }

    public void setTertiaryListener(View.OnClickListener tertiaryListener) {
        this.tertiaryListener = tertiaryListener;
    }

    public CharSequence getTitle(){
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
