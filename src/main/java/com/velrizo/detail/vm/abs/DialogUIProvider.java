/*
 * Exposes the dialog, as a DialogInterface, that an implementer provides.
 */
package com.velrizo.detail.vm.abs;

import android.content.DialogInterface;

public interface DialogUIProvider {

    public DialogInterface getDialog();
}
