/*
 * Holds the content of a tip dialog (title, message and preset amounts) and relays the chosen
 * amount to a listener. The dialog itself is attached afterwards via setDialog and is null until
 * then.
 */
package com.velrizo.detail.vm;

import com.velrizo.detail.widget.TipDialog;

import java.util.List;

public class TipDialogViewModel {
    public TipDialogViewModel(String title, String message, List<Integer> amounts, OnTipPayCommitListener commitListener) {
        this.title = title;
        this.message = message;
        // The list is kept by reference, so later changes by the caller show up here.
        this.amounts = amounts;
        this.commitListener = commitListener;
    }

    private TipDialog dialog;

    /**
     * Not set by the constructor; the owner links the dialog and this model here.
     */
    public void setDialog(TipDialog dialog) {
        this.dialog = dialog;
    }

    public TipDialog getDialog() {
        return dialog;
    }

    private String title;
    private String message;
    private List<Integer> amounts;
    private OnTipPayCommitListener commitListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Integer> getAmounts() {
        return amounts;
    }

    public void setAmounts(List<Integer> amounts) {
        this.amounts = amounts;
    }

    public OnTipPayCommitListener getCommitListener() {
        return commitListener;
    }

    public void setCommitListener(OnTipPayCommitListener commitListener) {
        this.commitListener = commitListener;
    }

    /**
     * Passes the amount (in fen) on exactly as received, with no check against the preset amounts.
     * Without a listener, the commit is ignored.
     */
    public void commitAmount(int amount) {
        // The field is read at call time, so a listener swapped in with setCommitListener receives
        // later commits.
        if (commitListener != null) {
            commitListener.onCommit(amount);
        }
    }

    /**
     * Receives the amount (in fen) chosen in the dialog.
     */
    public interface OnTipPayCommitListener {
        void onCommit(int amount);
    }
}
