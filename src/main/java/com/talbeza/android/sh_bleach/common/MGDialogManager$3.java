/*
 * Adapter used by showSingleButtonAlertDialogWithTitle that lets a confirm-only listener serve a
 * cancelable dialog: a cancel is reported as onConfirm, and a null listener is ignored.
 */
package com.talbeza.android.sh_bleach.common;

final class MGDialogManager$3 implements MGDialogManager$SingleBtnAlertDlgListenerWithCancel {


    final MGDialogManager$SingleBtnAlertDlgListener listener;

    MGDialogManager$3(MGDialogManager$SingleBtnAlertDlgListener singleBtnAlertDlgListener)
    {
        listener = singleBtnAlertDlgListener;
    }

    @Override
    public final void onConfirm()
    {
        if (listener != null)
            listener.onConfirm();
    }

    @Override
    public final void onCancel()
    {
        onConfirm();
    }
}
